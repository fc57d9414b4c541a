/*
 * Converts body measurements between a base unit and the unit the user has picked, and returns the
 * label to show for that unit. Each method first finds the user's current unit for a measure name
 * ("Size", "Weight" or "Pressure") through getUnitWithName, which scans the activity's current
 * unit list. The unit's indicative then decides whether the value passes through unchanged or is
 * scaled by one of three coefficients. Going by the branches, the base units are centimetres,
 * kilograms and mmHg, and the alternatives are inches, pounds and kPa. A missing unit or an
 * unknown name gives "" or 0.
 */
package com.landato.wellnesscoach.utils;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUnit;

public class MTUnitUtils {

    /**
     * Multiplying centimetres by this gives inches; dividing inches by it gives centimetres.
     */
    private static final double inchCoeff = 0.393700787;
    /**
     * Multiplying kilograms by this gives pounds.
     */
    private static final double lbsCoeff = 2.20462262;
    /**
     * Multiplying mmHg by this gives kPa.
     */
    private static final double kpaCoeff = 0.133333333;

    /**
     * The name is matched case-sensitively here, so "size" falls through to "" even though
     * getUnitWithName itself ignores case. getOtherDesignation picks the alternate label: metres
     * instead of cm, or foot instead of inch. For Weight it picks g instead of kg, and it has no
     * effect for pounds or for Pressure.
     */
    public static String getUnitIndicativeWithName(MTMainActivity activity, String name, boolean getOtherDesignation) {

        if (name.contentEquals("Size")) {

            MTUnit unit = MTUnitUtils.getUnitWithName(activity, name);

            if (unit != null) {

                if (unit.getIndicative().contentEquals("cm")) {

                    if (getOtherDesignation) {

                        return activity.getResources().getString(R.string.metres);

                    } else {

                        return activity.getResources().getString(R.string.cm);
                    }

                } else {

                    if (getOtherDesignation) {

                        return activity.getResources().getString(R.string.foot);

                    } else {

                        return activity.getResources().getString(R.string.inch);
                    }
                }
            }

        } else if (name.contentEquals("Weight")) {

            MTUnit unit = MTUnitUtils.getUnitWithName(activity, name);

            if (unit != null) {

                if (unit.getIndicative().contentEquals("kg")) {

                    if (getOtherDesignation) {

                        return activity.getResources().getString(R.string.g);

                    } else {

                        return activity.getResources().getString(R.string.kg);
                    }

                } else {

                    return activity.getResources().getString(R.string.livre);
                }
            }

        } else if (name.contentEquals("Pressure")) {

            MTUnit unit = MTUnitUtils.getUnitWithName(activity, name);

            if (unit != null) {

                if (unit.getIndicative().contentEquals("mmhg")) {

                    return activity.getResources().getString(R.string.mmhg);

                } else {

                    return activity.getResources().getString(R.string.kPa);
                }
            }
        }

        return "";
    }

    /**
     * Returns the first unit whose name matches ignoring case, or null when the list is null,
     * empty or has no match. Callers treat null as "no conversion" and return their default.
     */
    public static MTUnit getUnitWithName(MTMainActivity activity, String name) {

        if (activity.getCurrentUnits() != null && activity.getCurrentUnits().size() > 0) {

            for (MTUnit unit : activity.getCurrentUnits()) {

                if (unit.getName().toLowerCase().contentEquals(name.toLowerCase())) {

                    return unit;
                }
            }
        }

        return null;
    }

    /**
     * Maps a value typed in the user's current unit back to the base unit. Example: 70.86 inches /
     * 0.393700787 ≈ 179.98 cm.
     */
    public static double recoverValueByCurrentUnit(MTMainActivity activity, String name, double value) {

        if (name.contentEquals("Size")) {

            MTUnit unit = MTUnitUtils.getUnitWithName(activity, name);

            if (unit != null) {

                if (unit.getIndicative().contentEquals("cm")) {

                    return value;
                }

                // The multiply and divide by 100 cancel each other, so this result keeps full
                // precision, unlike the floor used in recoverValueByStandartUnit.
                return value / inchCoeff * 100 / 100;
            }

        } else if (name.contentEquals("Weight")) {

            MTUnit unit = MTUnitUtils.getUnitWithName(activity, name);

            if (unit != null) {

                if (unit.getIndicative().contentEquals("kg")) {

                    return value;
                }

                return 100 * (value / lbsCoeff) / 100;
            }

        } else if (name.contentEquals("Pressure")) {

            MTUnit unit = MTUnitUtils.getUnitWithName(activity, name);

            if (unit != null) {

                if (unit.getIndicative().contentEquals("mmhg")) {

                    return value;
                }

                // Example: 16 kPa / 0.133333333 ≈ 120 mmHg.
                return value / kpaCoeff;
            }
        }

        return 0;
    }

    /**
     * Handles Weight only; every other name returns 0. Example: 154.32 lbs / 2.20462262 ≈ 70.0 kg.
     */
    public static double recoverValueByCurrentUnitWithoutRound(MTMainActivity activity, String name, double value) {

        if (name.contentEquals("Weight")) {

            MTUnit unit = MTUnitUtils.getUnitWithName(activity, name);

            if (unit != null) {

                if (unit.getIndicative().contentEquals("kg")) {

                    return value;
                }

                return value / lbsCoeff;
            }
        }

        return 0;
    }

    /**
     * Maps a base-unit value to the user's current unit, the inverse of recoverValueByCurrentUnit.
     */
    public static double recoverValueByStandartUnit(MTMainActivity activity, String name, double value) {

        if (name.contentEquals("Size")) {

            MTUnit unit = MTUnitUtils.getUnitWithName(activity, name);

            if (unit != null) {

                if (unit.getIndicative().contentEquals("cm")) {

                    return value;
                }

                // Truncates to two decimals. Example: 180 cm → 70.866141… → floor(7086.61…) = 7086
                // → 70.86 inches.
                return Math.floor(value * inchCoeff * 100) / 100;
            }

        } else if (name.contentEquals("Weight")) {

            MTUnit unit = MTUnitUtils.getUnitWithName(activity, name);

            if (unit != null) {

                if (unit.getIndicative().contentEquals("kg")) {

                    return value;
                }

                // Here too the ×100/100 leaves the value unrounded. Example: 70 kg → 154.3235834
                // lbs.
                return lbsCoeff * value * 100 / 100;
            }

        } else if (name.contentEquals("Pressure")) {

            MTUnit unit = MTUnitUtils.getUnitWithName(activity, name);

            if (unit != null) {

                if (unit.getIndicative().contentEquals("mmhg")) {

                    return value;
                }

                return value * kpaCoeff;
            }
        }

        return 0;
    }

    /**
     * Converts a weight given in unitIndicative into the user's current weight unit; any
     * indicative other than "Kg" (ignoring case) is treated as pounds. Example: with pounds
     * current, 70 "kg" becomes 154.32, and a pound value is returned unchanged. Returns 0 when no
     * Weight unit is set.
     */
    public static double recoverValueByUnit(MTMainActivity activity, double value, String unitIndicative) {

        MTUnit unit = MTUnitUtils.getUnitWithName(activity, "Weight");

        if (unit != null) {

            if (unit.getIndicative().contentEquals("kg")) {

                if (unitIndicative.equalsIgnoreCase("Kg")) {

                    return value;
                }

                return value / lbsCoeff;

            } else {

                if (unitIndicative.equalsIgnoreCase("Kg")) {

                    return value * lbsCoeff;
                }

                return value;
            }
        }

        return 0;
    }

    /**
     * Always yields kilograms, whatever the current unit. Any indicative other than "Kg" is
     * divided as pounds.
     */
    public static double recoverValueByUnitKG(MTMainActivity activity, double value, String unitIndicative) {

        if (unitIndicative.equalsIgnoreCase("Kg")) {

            return value;
        }

        return value / lbsCoeff;
    }
}
