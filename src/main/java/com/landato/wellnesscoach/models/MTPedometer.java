/*
 * Holds one pedometer record (steps, calories, distance, uptime, member id and device) and totals
 * lists of such records. A record is built empty or from a JSON object, with init supplying the
 * default for every key the JSON lacks; setters then fill or change it. The static helpers walk a
 * list once: steps, distance and calories are plain sums, while uptime is summed as whole seconds
 * and rendered as an hours-and-minutes label from localized string resources, which is why that
 * helper needs a Context.
 */
package com.landato.wellnesscoach.models;

import android.content.Context;
import android.util.Log;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MTPedometer {
    private String idPedometer;
    private String date;
    private int step;
    private double calories;
    private double distance;
    /**
     * Seconds of activity; getAllUptime divides the total by 3600 and 60 to get hours and minutes.
     */
    private double uptime;
    private String idUser;
    private LsDeviceInfo device;
    private long timestamp;
    /**
     * Starts false, is left alone by init and changes only through setSended.
     */
    private boolean sended;

    public MTPedometer() {
        this.sended = false;
        init();
    }

    /**
     * Keys are read one at a time after init, so an absent key keeps its default. If a getter
     * throws, for example because step is not numeric, the fields already read stay set and the
     * rest keep their defaults. A null argument makes has throw, which is caught, so every field
     * stays at its default.
     */
    public MTPedometer(JSONObject pedometer) {
        super();
        this.sended = false;
        init();
        try {
            String id = pedometer.has("id") ? pedometer.getString("id") : "";
            this.idPedometer = id;
            String date = pedometer.has("date") ? pedometer.getString("date") : "";
            this.date = date;
            int step = pedometer.has("step") ? pedometer.getInt("step") : 0;
            this.step = step;
            double calories = pedometer.has("calories") ? pedometer.getDouble("calories") : 0;
            this.calories = calories;
            double distance = pedometer.has("distance") ? pedometer.getDouble("distance") : 0;
            this.distance = distance;
            double uptime = pedometer.has("uptime") ? pedometer.getDouble("uptime") : 0;
            this.uptime = uptime;
            String memberId = pedometer.has("memberId") ? pedometer.getString("memberId") : "";
            this.idUser = memberId;
        } catch (Exception e) {
            Log.v("MTPedometer", "Error when parsing pedometer " + e.getMessage());
        }
    }

    /**
     * Resets every field except sended, and gives each record its own LsDeviceInfo, so getDevice
     * returns non-null until setDevice is passed null.
     */
    private void init() {
        this.idPedometer = "";
        this.date = "";
        this.step = 0;
        this.calories = 0;
        this.distance = 0;
        this.uptime = 0;
        this.idUser = "";
        this.device = new LsDeviceInfo();
        this.timestamp = 0;
    }

    public double getCalories() {
        return calories;
    }

    public String getDate() {
        return date;
    }

    public LsDeviceInfo getDevice() {
        return device;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Formatting is left to MTUtils and works on the raw date string.
     */
    public String getFormatDate() {
        return MTUtils.getFormatDate(date);
    }

    public String getFormatDateHour() {
        return MTUtils.getFormatDateHour(date);
    }

    public String getIdPedometer() {
        return idPedometer;
    }

    public String getIdUser() {
        return idUser;
    }

    public int getStep() {
        return step;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getUptime() {
        return uptime;
    }

    public boolean isSended() {
        return sended;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDevice(LsDeviceInfo device) {
        this.device = device;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setIdPedometer(String idPedometer) {
        this.idPedometer = idPedometer;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUptime(double uptime) {
        this.uptime = uptime;
    }

    /**
     * Pads to two characters: 0 gives "00", 7 gives "07" and 42 gives "42".
     */
    private static String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * An empty list gives 0; a null list or a null element throws NullPointerException.
     */
    public static int getAllSteps(ArrayList<MTPedometer> pedometers) {
        int steps = 0;
        for (MTPedometer pediometer : pedometers) {
            steps += pediometer.getStep();
        }
        return steps;
    }

    public static double getAllDistance(ArrayList<MTPedometer> pedometers) {
        double distance = 0;
        for (MTPedometer pedometer : pedometers) {
            distance += pedometer.getDistance();
        }
        return distance;
    }

    public static double getAllCalories(ArrayList<MTPedometer> pedometers) {
        double calories = 0;
        for (MTPedometer pedometer : pedometers) {
            calories += pedometer.getCalories();
        }
        return calories;
    }

    /**
     * Example: records with uptime 3000 and 2400 total 5400 seconds, so h is 1 and m is 30. The
     * result is "1" plus the singular hour word, then " 30" plus the minutes word.
     */
    public static String getAllUptime(Context context, ArrayList<MTPedometer> pedometers) {
        int uptime = 0;
        for (MTPedometer pedometer : pedometers) {
            // uptime is an int, so the compound assignment truncates the running sum to an int
            // after each record is added.
            uptime += pedometer.getUptime();
        }
        // A zero or negative total, including the total of an empty list, goes straight to "-".
        if (uptime > 0) {
            int m = (int)(uptime % 3600) / 60;
            int h = (int)(uptime / 3600);
            String result = "";
            if (h > 0) {
                result += h;
                if (h > 1) {
                    result += context.getResources().getString(R.string
                            .heures).toLowerCase();
                } else {
                    // The singular form is made by deleting every lowercase s in the localized
                    // word, not only a trailing one.
                    result += context.getResources().getString(R.string.heures).toLowerCase()
                            .replace("s", "");
                }
            }
            // The separating space is added even when no hours were written, so a total under one
            // hour starts with a space.
            if (m > 0) {
                result += " ";
                result += MTPedometer.twoDigitString(m);
                if (m > 1) {
                    result += context.getResources().getString(R.string.minutes).toLowerCase();
                } else {
                    result += context.getResources().getString(R.string.minutes).toLowerCase()
                            .replace("s", "");
                }
            }
            // Reached when the total is 1 to 59 seconds: both parts are 0, so nothing was
            // appended.
            if (h == 0 && m == 0) {
                result = "-";
            }
            return result;
        }
        return "-";
    }
}
