/*
 * Holds one sleep record: total sleep, bedtime and sunrise as ints, awakening, light and deep
 * sleep amounts, member id, device and a date string. A record is built empty or from a JSON
 * object whose keys are read one by one over the defaults set by init. The two format methods
 * reparse the stored date into display strings in the app's current locale. dateForSave, timestamp
 * and sended are not read from JSON; after construction they change only through their setters.
 */
package com.landato.wellnesscoach.models;

import android.content.Context;
import android.util.Log;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MTSleep {
    private String idSleep;
    private String date;
    /**
     * Kept apart from date; nothing in this class derives one from the other.
     */
    private String dateForSave;
    private double sleeptime;
    private int bedtime;
    private int sunrise;
    private double awakening;
    private double lightSleep;
    private double deepSleep;
    private String idUser;
    private LsDeviceInfo device;
    private double timestamp;
    private boolean sended;

    public MTSleep() {
        this.sended = false;
        init();
    }

    /**
     * Some JSON keys differ from the field names: sleepTime, bedtimeInt and sunriseInt feed
     * sleeptime, bedtime and sunrise. If a getter throws partway, the fields read before it stay
     * set and the rest keep init's defaults; a null argument leaves every default in place.
     */
    public MTSleep(JSONObject pedometer) {
        super();
        this.sended = false;
        init();
        try {
            String id = pedometer.has("id") ? pedometer.getString("id") : "";
            this.idSleep = id;
            String date = pedometer.has("date") ? pedometer.getString("date") : "";
            this.date = date;
            double sleeptime = pedometer.has("sleepTime") ? pedometer.getDouble("sleepTime") : 0;
            this.sleeptime = sleeptime;
            // getInt throws if the value is not numeric, which ends parsing here and leaves the
            // later keys at their defaults.
            int bedtime = pedometer.has("bedtimeInt") ? pedometer.getInt("bedtimeInt") : 0;
            this.bedtime = bedtime;
            int sunrise = pedometer.has("sunriseInt") ? pedometer.getInt("sunriseInt") : 0;
            this.sunrise = sunrise;
            double awakening = pedometer.has("awakening") ? pedometer.getDouble("awakening") : 0;
            this.awakening = awakening;
            double lightSleep = pedometer.has("lightSleep") ? pedometer.getDouble("lightSleep") : 0;
            this.lightSleep = lightSleep;
            double deepSleep = pedometer.has("deepSleep") ? pedometer.getDouble("deepSleep") : 0;
            this.deepSleep = deepSleep;
            String memberId = pedometer.has("memberId") ? pedometer.getString("memberId") : "";
            this.idUser = memberId;
        } catch (Exception e) {
            Log.v("MTSleep", "Error when parsing sleep " + e.getMessage());
        }
    }

    /**
     * Resets every field except sended, and gives each record its own LsDeviceInfo.
     */
    private void init() {
        this.idSleep = "";
        this.sleeptime = 0;
        this.bedtime = 0;
        this.sunrise = 0;
        this.awakening = 0;
        this.lightSleep = 0;
        this.deepSleep = 0;
        this.date = "";
        this.dateForSave = "";
        this.idUser = "";
        this.timestamp = 0;
        this.device = new LsDeviceInfo();
    }

    public double getAwakening() {
        return awakening;
    }

    public int getBedtime() {
        return bedtime;
    }

    public String getDate() {
        return date;
    }

    public String getDateForSave() {
        return dateForSave;
    }

    public double getDeepSleep() {
        return deepSleep;
    }

    public LsDeviceInfo getDevice() {
        return device;
    }

    /**
     * Expects date in the form yyyy-MM-dd HH:mm:ss and rewrites it as dd/MM/yyyy. If parsing
     * fails, the error is logged and null is returned rather than an empty string.
     */
    public String getFormatDate(Context context) {
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            date = dateFormat.parse(this.date);
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }
        // Only the output uses the app's locale; the input pattern is numeric.
        SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd/MM/yyyy", MTUtils
                .getCurrentLocale(context));
        String dateStr = null;
        if (date != null) {
            dateStr = dateFormatOut.format(date);
        }
        return dateStr;
    }

    /**
     * Parses with a pattern unlike getFormatDate's: day, English month abbreviation and year
     * joined by dashes, then the time. The input locale is fixed to English so month names parse
     * whatever the device language. Output is dd/MM/yyyy - HH:mm in the app's locale, or null if
     * parsing fails.
     */
    public String getFormatDateHour(Context context) {
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale
                .ENGLISH);
        try {
            date = dateFormat.parse(this.date);
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }
        SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd/MM/yyyy - HH:mm", MTUtils
                .getCurrentLocale(context));
        String dateStr = null;
        if (date != null) {
            dateStr = dateFormatOut.format(date);
        }
        return dateStr;
    }

    public String getIdSleep() {
        return idSleep;
    }

    public String getIdUser() {
        return idUser;
    }

    public double getLightSleep() {
        return lightSleep;
    }

    public double getSleeptime() {
        return sleeptime;
    }

    public int getSunrise() {
        return sunrise;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public boolean isSended() {
        return sended;
    }

    public void setAwakening(double awakening) {
        this.awakening = awakening;
    }

    public void setBedtime(int bedtime) {
        this.bedtime = bedtime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateForSave(String dateForSave) {
        this.dateForSave = dateForSave;
    }

    public void setDeepSleep(double deepSleep) {
        this.deepSleep = deepSleep;
    }

    public void setDevice(LsDeviceInfo device) {
        this.device = device;
    }

    public void setIdSleep(String idSleep) {
        this.idSleep = idSleep;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setLightSleep(double lightSleep) {
        this.lightSleep = lightSleep;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    public void setSleeptime(double sleeptime) {
        this.sleeptime = sleeptime;
    }

    public void setSunrise(int sunrise) {
        this.sunrise = sunrise;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }
}
