/*
 * Collects height, weight and waist for step four of a registration flow through three
 * MTPickerView wheels, then passes them on to MTInscriptionStep5Fragment. The host MTMainActivity
 * is captured in onAttach, and onActivityCreated then runs construct, initPickers and, for a
 * returning profile, reloadDatas, in that order, because each needs both the inflated view and the
 * activity. The base* fields hold the values the wheels start on, and the current* fields hold
 * what was read at the last validation; nextAction compares the two to warn once about untouched
 * fields. The unitChange callback keeps the unit choices of the size and waist pickers in step.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUnit;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTPickerView;
import com.landato.wellnesscoach.wheel.WheelListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All three pickers register this fragment as their WheelListener, so every unit-wheel change
 * comes back through unitChange.
 */
public class MTInscriptionStep4Fragment extends Fragment implements WheelListener {

    private MTPickerView inscriptionStep4SizePicker;
    private MTPickerView inscriptionStep4WeightPicker;
    private MTPickerView inscriptionStep4WaistPicker;
    private MTUnit unitSize;
    private TextView inscriptionStep4ChampsTextView;
    private MTMainActivity activity;
    private MTUser profil;
    /**
     * Set by the caller before the fragment is pushed and forwarded unchanged to step five;
     * fromAddAccount also decides whether the menu icon shows, and fromOlder triggers reloadDatas.
     */
    private boolean fromAddAccount = false;
    private boolean fromOlder = false;

    /**
     * Written only in initPickers; nextAction compares the picked values against them to detect
     * fields the user never moved.
     */
    private double baseWeight;
    private int baseSize;
    private int baseWaist;
    private double currentWeight;
    private int currentSize;
    private int currentWaist;

    /**
     * Cleared on the first Continue press that finds size or weight untouched, so the warning
     * blocks navigation only once.
     */
    private boolean firstValidation = true;
    boolean english;

    public MTInscriptionStep4Fragment() {}

    /**
     * Calls getView() throughout, so it must run after onCreateView has inflated the layout and
     * after onAttach has set activity. It scales and styles the static widgets, then wires
     * Continue to nextAction and Back to activity.back(true).
     */
    private void construct() {
        try {
            // english is true only when the default language is exactly "en"; initPickers uses it
            // to pick the starting units, and any exception from the locale lookup leaves it
            // false.
            if (Locale.getDefault().getLanguage().equals("en")) {
                english = true;
            }
        } catch (Exception e) {
            english = false;
        }
        unitSize = MTUnitUtils.getUnitWithName(activity, "Size");

        initNavbar();

        TextView inscriptionStep4TitleTextView = (TextView) getView().findViewById(R.id.inscriptionStep4TitleTextView);
        MTUtils.scaleView(activity, inscriptionStep4TitleTextView, MTUtils.LayoutType.LinearLayout);
        inscriptionStep4TitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        LinearLayout inscriptionStep4ContentLayout = (LinearLayout) getView().findViewById(R.id.inscriptionStep4ContentLayout);
        MTUtils.scaleView(activity, inscriptionStep4ContentLayout, MTUtils.LayoutType.LinearLayout);

        ImageView inscriptionStep4IndicatorImageView = (ImageView) getView().findViewById(R.id.inscriptionStep4IndicatorImageView);
        MTUtils.scaleView(activity, inscriptionStep4IndicatorImageView, MTUtils.LayoutType.LinearLayout);

        View inscriptionStep4SeparatorView = (View) getView().findViewById(R.id.inscriptionStep4SeparatorView);
        MTUtils.scaleView(activity, inscriptionStep4SeparatorView, MTUtils.LayoutType.LinearLayout);

        View inscriptionStep4Separator1View = (View) getView().findViewById(R.id.inscriptionStep4Separator1View);
        MTUtils.scaleView(activity, inscriptionStep4Separator1View, MTUtils.LayoutType.LinearLayout);

        View inscriptionStep4Separator2View = (View) getView().findViewById(R.id.inscriptionStep4Separator2View);
        MTUtils.scaleView(activity, inscriptionStep4Separator2View, MTUtils.LayoutType.LinearLayout);

        LinearLayout inscriptionStep4ButtonsLayout = (LinearLayout) getView().findViewById(R.id.inscriptionStep4ButtonsLayout);
        MTUtils.scaleView(activity, inscriptionStep4ButtonsLayout, MTUtils.LayoutType.LinearLayout);

        TextView inscriptionStep4ContinuerTextView = (TextView) getView().findViewById(R.id.inscriptionStep4ContinuerTextView);
        MTUtils.scaleView(activity, inscriptionStep4ContinuerTextView, MTUtils.LayoutType.LinearLayout);
        inscriptionStep4ContinuerTextView.setTypeface(MTFonts.getMisoBold(activity));

        TextView inscriptionStep4RetourTextView = (TextView) getView().findViewById(R.id.inscriptionStep4RetourTextView);
        MTUtils.scaleView(activity, inscriptionStep4RetourTextView, MTUtils.LayoutType.LinearLayout);
        inscriptionStep4RetourTextView.setTypeface(MTFonts.getMisoBold(activity));
        inscriptionStep4RetourTextView.setText(getResources().getString(R.string.retour).toUpperCase());

        // Kept in a field because nextAction makes this warning text visible on a first validation
        // with untouched fields.
        inscriptionStep4ChampsTextView = (TextView) getView().findViewById(R.id.inscriptionStep4ChampsTextView);
        MTUtils.scaleView(activity, inscriptionStep4ChampsTextView, MTUtils.LayoutType.LinearLayout);
        inscriptionStep4ChampsTextView.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep4ContinuerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        inscriptionStep4RetourTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.back(true);
            }
        });

    }

    /**
     * Computes the starting values, builds the label arrays and loads each picker with its
     * caption, unit wheel and initial position. The order matters: the current* fields must be set
     * before the wheels are positioned on them.
     */
    private void initPickers() {
        baseSize = (int) MTUnitUtils.recoverValueByStandartUnit(activity,"Size", 160);
        // The int cast truncates before the value is stored in a double, so if the call returns
        // 52.2 unchanged, baseWeight and currentWeight are 52.0.
        baseWeight = (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", 52.2);
        baseWaist = (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Size", 80);
        currentSize = baseSize;
        currentWeight = baseWeight;
        currentWaist = baseWaist;

        inscriptionStep4SizePicker = (MTPickerView) getView().findViewById(R.id.inscriptionStep4SizePicker);
        MTUtils.scaleView(activity, inscriptionStep4SizePicker, MTUtils.LayoutType.LinearLayout);

        ArrayList<String> arrayListSize = new ArrayList<String>();
        // Produces 401 labels, "0" to "400"; the waist wheel below uses 0 to 200.
        for (int i = 0; i <= 400; i++) {
            arrayListSize.add("" + String.valueOf(i));
        }
        String[] arraySize = new String[arrayListSize.size()];
        arrayListSize.toArray(arraySize);


        inscriptionStep4SizePicker.loadLabels(getResources().getString(R.string.creation_taille), MTUnitUtils.getUnitIndicativeWithName(activity, "Size", false), ",");
        inscriptionStep4SizePicker.loadWheelLeftWithArrays(activity, arraySize, currentSize);
        String[] arrayStringUnitSize = new String[2];
        List<String> listUnittSize = new ArrayList<String>();
        listUnittSize.add("cm");
        listUnittSize.add("inch");
        arrayStringUnitSize = listUnittSize.toArray(arrayStringUnitSize);
        // Unit index 0 is "cm" and 1 is "inch", matching the getUnit() mapping in nextAction. The
        // "size" tag is the string that unitChange later receives and checks.
        inscriptionStep4SizePicker.loadUnitWithArray(activity, arrayStringUnitSize, 0, "size");
        inscriptionStep4SizePicker.setOnChangeUnitListener(this);


        // PICKER WEIGHT
        inscriptionStep4WeightPicker = (MTPickerView) getView().findViewById(R.id.inscriptionStep4WeightPicker);
        MTUtils.scaleView(activity, inscriptionStep4WeightPicker, MTUtils.LayoutType.LinearLayout);

        ArrayList<String> arrayListWeight = new ArrayList<String>();
        // Starts at 1, unlike the size and waist lists, so there are 300 labels, "1" to "300".
        for (int i = 1; i <= 300; i++) {
            arrayListWeight.add("" + String.valueOf(i));
        }
        String[] arrayWeight = new String[arrayListWeight.size()];
        arrayListWeight.toArray(arrayWeight);

        final String[] arrayWeightDecimal = new String[10];
        for (int i = 0; i < arrayWeightDecimal.length; i++) {
            // Labels run "0", "100", … "900": each decimal tenth is shown multiplied by 100.
            arrayWeightDecimal[i] = Integer.toString(i*100);
        }

        String[] arrayStringUnitWeight = new String[2];
        List<String> listUnittWeight = new ArrayList<String>();
        listUnittWeight.add("kg");
        listUnittWeight.add("lbs");
        arrayStringUnitWeight = listUnittWeight.toArray(arrayStringUnitWeight);

        inscriptionStep4WeightPicker.loadUnitWithArray(activity, arrayStringUnitWeight, 0, "weight");
        inscriptionStep4WeightPicker.loadLabels(getResources().getString(R.string.creation_poids), MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false), ",");
        // Only the whole part of currentWeight positions the left wheel; the decimal wheel always
        // starts at its first entry.
        inscriptionStep4WeightPicker.loadWheelLeftWithArrays(activity, arrayWeight, (int) currentWeight);
        inscriptionStep4WeightPicker.loadWheelRightWithArrays(activity, arrayWeightDecimal, 0);
        inscriptionStep4WeightPicker.setOnChangeUnitListener(this);


        // PICKER WAIST
        inscriptionStep4WaistPicker = (MTPickerView) getView().findViewById(R.id.inscriptionStep4WaistPicker);
        MTUtils.scaleView(activity, inscriptionStep4WaistPicker, MTUtils.LayoutType.LinearLayout);

        ArrayList<String> arrayListWaist = new ArrayList<String>();
        for (int i = 0; i <= 200; i++) {
            arrayListWaist.add("" + String.valueOf(i));
        }
        String[] arrayWaist = new String[arrayListWaist.size()];
        arrayListWaist.toArray(arrayWaist);

        // The waist picker reuses the size unit array, so its indices also mean 0 = cm and 1 =
        // inch. Its "waist" tag is the other tag that unitChange handles.
        inscriptionStep4WaistPicker.loadUnitWithArray(activity, arrayStringUnitSize, 0, "waist");
        inscriptionStep4WaistPicker.loadLabels(getResources().getString(R.string.creation_tour_taille), MTUnitUtils.getUnitIndicativeWithName(activity, "Size", false), ",");
        inscriptionStep4WaistPicker.loadWheelLeftWithArrays(activity, arrayWaist, currentWaist);
        inscriptionStep4WaistPicker.setOnChangeUnitListener(this);

        // Applied after the wheels are loaded, so English locales start in lbs/inch and all others
        // in kg/cm.
        if (english) {
            inscriptionStep4WeightPicker.setInitUnit("lbs");
            inscriptionStep4WaistPicker.setInitUnit("inch");
            inscriptionStep4SizePicker.setInitUnit("inch");
        } else {
            inscriptionStep4WeightPicker.setInitUnit("kg");
            inscriptionStep4WaistPicker.setInitUnit("cm");
            inscriptionStep4SizePicker.setInitUnit("cm");
        }

    }

    /**
     * Reads the three wheels, maps the unit indices to unit names and either shows the warning or
     * moves to step five.
     */
    private void nextAction() {
        currentSize = (int) inscriptionStep4SizePicker.getValue();
        currentWeight = inscriptionStep4WeightPicker.getValue();
        currentWaist = (int) inscriptionStep4WaistPicker.getValue();

        int sizeUnit = inscriptionStep4SizePicker.getUnit();
        int weightUnit = inscriptionStep4WeightPicker.getUnit();

        String measureKgs = "kg";
        // Any weight index other than 0 means "lbs"; in the same way, any size index other than 0
        // means "inch".
        if (weightUnit == 0) {
            measureKgs = "kg";
        } else {
            measureKgs = "lbs";
        }

        String measureCmtInch = "cm";
        if (sizeUnit == 0) {
            measureCmtInch = "cm";
        } else {
            measureCmtInch = "inch";
        }

        MTInscriptionStep5Fragment inscriptionStep5Fragment = new MTInscriptionStep5Fragment();

        // Only size and weight are checked, and either one left unchanged is enough. Example:
        // pressing Continue with height still at baseSize shows the warning and clears
        // firstValidation; a second press falls to the else branch and proceeds, even with nothing
        // changed.
        if (firstValidation && (currentSize == baseSize || currentWeight == baseWeight)) {
            firstValidation = false;
            inscriptionStep4ChampsTextView.setVisibility(LinearLayout.VISIBLE);
        }
        else {
            // Without a profile, step five is still pushed, but no units are saved and setProfil
            // is not called.
            if (profil != null) {

                // Sets the chosen indicatives on the unit objects, saves the activity's current
                // unit list through MTUnitDAO, then reloads it from the database so the activity
                // holds the stored copy.
                MTUnitUtils.getUnitWithName(activity, "Weight").setIndicative(measureKgs);
                MTUnitUtils.getUnitWithName(activity, "Size").setIndicative(measureCmtInch);
                MTUnitDAO.updateUnits(activity, activity.getCurrentUnits());
                activity.setCurrentUnits(MTUnitDAO.getUnits(activity));

                // Stores the raw picker values rather than the int-truncated current* fields, so a
                // decimal part reaches the profile.
                profil.setSize(inscriptionStep4SizePicker.getValue());
                profil.setWaist(inscriptionStep4WaistPicker.getValue());
                profil.setWeight(inscriptionStep4WeightPicker.getValue());
                inscriptionStep5Fragment.setProfil(profil);
            }
            inscriptionStep5Fragment.setFromOlder(fromOlder);
            inscriptionStep5Fragment.setFromAddAccount(fromAddAccount);
            activity.pushFragment(inscriptionStep5Fragment, true);
        }
    }

    /**
     * Moves the wheels to the saved profile's values after initPickers has built them, splitting
     * the weight into a whole wheel and a decimal wheel.
     */
    private void reloadDatas() {
        if (profil != null) {
            currentSize = (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Size", profil.getSize());
            inscriptionStep4SizePicker.updateCurrentLeft(currentSize);

            currentWeight = MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", profil.getWeight());
            // "%.1f" follows the default locale and may output a comma, so it is turned into a dot
            // before splitting. Example: 72.46 gives "72,5", then "72.5", whole part 72 and
            // decimal part 5, which is passed as 500 to match the decimal labels.
            String scalledWeight = String.format("%.1f", currentWeight);
            scalledWeight = scalledWeight.replace(",", ".");

            String[] splitedWeight = scalledWeight.split("\\.");
            // Any string that does not split into exactly two parts leaves the weight wheels where
            // initPickers put them.
            if (splitedWeight != null && splitedWeight.length == 2) {
                int wholePart = Integer.parseInt(splitedWeight[0]);
                int decimalPart = Integer.parseInt(splitedWeight[1]);
                inscriptionStep4WeightPicker.updateCurrentLeft(wholePart);
                inscriptionStep4WeightPicker.updateCurrentRight(decimalPart * 100);
            }

            currentWaist = (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Size", profil.getWaist());
            inscriptionStep4WaistPicker.updateCurrentLeft(currentWaist);
        }
    }

    /**
     * Getters / Setters
     */
    public MTUser getProfil() {
        return profil;
    }

    /**
     * Shows the default nav bar with its back button and hides the dashboard bar. It then sets the
     * nav height and the main frame's top margin to the same ratio of 96, so the content starts
     * right below the bar.
     */
    public void initNavbar() {
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        activity.getNavBackButtonLayout().setVisibility(View.VISIBLE);
        activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);
        // The menu icon appears only when the fragment was opened from the add-account path.
        activity.getNavMenuImageView().setVisibility((fromAddAccount == true ? View.VISIBLE : View.GONE));

        ((RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams()).height = MTUtils.getRatioForHeight(activity,96);
        ((RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 96);
    }

    public boolean isFromAddAccount() {
        return fromAddAccount;
    }

    public boolean isFromOlder() {
        return fromOlder;
    }

    /**
     * Overrides or inherits methods
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // construct must run before initPickers because it needs activity and the view, and
        // reloadDatas must come last because it moves wheels that initPickers creates.
        construct();
        initPickers();
        if (fromOlder && profil != null) {
            reloadDatas();
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails if the fragment is attached to any activity other than MTMainActivity.
        this.activity = (MTMainActivity) activity;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Nothing happens when a hardware keyboard is hidden. When one is exposed, focus is
        // cleared from all three pickers, which initPickers must already have created.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            // Hardware keyboard is hidden: nothing to do

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            // Hardware keyboard is exposed
            inscriptionStep4WeightPicker.removeAllFocus();
            inscriptionStep4SizePicker.removeAllFocus();
            inscriptionStep4WaistPicker.removeAllFocus();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_inscription_step_4, null);
    }

    public void removeAllFocus() {
        // Does nothing until all three pickers exist, so it can be called before onActivityCreated
        // has run.
        if (inscriptionStep4WeightPicker != null && inscriptionStep4SizePicker != null && inscriptionStep4WaistPicker != null) {
            inscriptionStep4WeightPicker.removeAllFocus();
            inscriptionStep4SizePicker.removeAllFocus();
            inscriptionStep4WaistPicker.removeAllFocus();
        }
    }

    public void setFromAddAccount(boolean fromAddAccount) {
        this.fromAddAccount = fromAddAccount;
    }

    public void setFromOlder(boolean fromOlder) {
        this.fromOlder = fromOlder;
    }

    public void setProfil(MTUser profil) {
        this.profil = profil;
    }

    @Override
    public void unitChange(String stringToChange, String unitSelected) {
        // Keeps the size and waist units in step: a change on the waist wheel is applied to the
        // size picker, and a change on the size wheel to the waist picker. The "weight" tag
        // matches neither branch and is ignored.
        System.out.println("nom : "+stringToChange);
        System.out.println("newValue "+unitSelected);
        if (stringToChange.equals("waist")) {
            System.out.println("setUnitSize  "+ unitSelected);
            inscriptionStep4SizePicker.setUnit(unitSelected);
        } else if (stringToChange.equals("size")) {
            System.out.println("setUnitWaist  "+ unitSelected);
            inscriptionStep4WaistPicker.setUnit(unitSelected);
        }
    }
}
