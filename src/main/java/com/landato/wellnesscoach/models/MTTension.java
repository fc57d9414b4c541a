/*
 * Holds one blood-pressure reading: heart rate, systolic and diastolic values as ints, a date
 * string, member id and device. A reading is built empty or from a JSON object read key by key
 * over init's defaults. The static getAvg reduces a list of readings to integer averages keyed by
 * name, and date display is delegated to MTUtils.
 */
package com.landato.wellnesscoach.models;

import android.util.Log;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MTTension {
    private String idTension;
    private String date;
    private int hearthbeat;
    private int systolic;
    private int diastolic;
    private String idUser;
    private LsDeviceInfo device;
    private boolean sended;

    public MTTension() {
        this.sended = false;
        init();
    }

    /**
     * Each key is read on its own, so a missing key keeps its default. A getter that throws stops
     * parsing: earlier fields stay set and later ones keep their defaults. The heart-rate key is
     * spelled hearthbeat, matching the field.
     */
    public MTTension(JSONObject pedometer) {
        super();
        this.sended = false;
        init();
        try {
            String id = pedometer.has("id") ? pedometer.getString("id") : "";
            this.idTension = id;
            String date = pedometer.has("date") ? pedometer.getString("date") : "";
            this.date = date;
            int hearthbeat = pedometer.has("hearthbeat") ? pedometer.getInt("hearthbeat") : 0;
            this.hearthbeat = hearthbeat;
            int systolic = pedometer.has("systolic") ? pedometer.getInt("systolic") : 0;
            this.systolic = systolic;
            int diastolic = pedometer.has("diastolic") ? pedometer.getInt("diastolic") : 0;
            this.diastolic = diastolic;
            String memberId = pedometer.has("memberId") ? pedometer.getString("memberId") : "";
            this.idUser = memberId;
        } catch (Exception e) {
            Log.v("MTTension", "Error when parsing tension " + e.getMessage());
        }
    }

    /**
     * Resets every field except sended, and gives each reading its own LsDeviceInfo.
     */
    private void init() {
        this.idTension = "";
        this.date = "";
        this.hearthbeat = 0;
        this.systolic = 0;
        this.diastolic = 0;
        this.idUser = "";
        this.device = new LsDeviceInfo();
    }

    public String getDate() {
        return date;
    }

    public LsDeviceInfo getDevice() {
        return device;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public String getFormatDate() {
        return MTUtils.getFormatDate(date);
    }

    public String getFormatDateHour() {
        return MTUtils.getFormatDateHour(date);
    }

    public int getHearthbeat() {
        return hearthbeat;
    }

    public String getIdTension() {
        return idTension;
    }

    public String getIdUser() {
        return idUser;
    }

    public int getSystolic() {
        return systolic;
    }

    public boolean isSended() {
        return sended;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDevice(LsDeviceInfo device) {
        this.device = device;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public void setHearthbeat(int hearthbeat) {
        this.hearthbeat = hearthbeat;
    }

    public void setIdTension(String idTension) {
        this.idTension = idTension;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    /**
     * Sums each value over the list and then divides by the count with integer division, so
     * systolic readings of 120 and 125 average to 122. An empty list makes the division throw
     * ArithmeticException, so callers need at least one reading.
     */
    public static HashMap<String, Integer> getAvg(ArrayList<MTTension> tensions) {
        HashMap<String, Integer> hash = new HashMap<String, Integer>();
        int hearthbeat = 0;
        int systolic = 0;
        int diastolic = 0;
        for (MTTension tension : tensions) {
            hearthbeat += tension.getHearthbeat();
            systolic += tension.getSystolic();
            diastolic += tension.getDiastolic();
        }
        hearthbeat = hearthbeat / tensions.size();
        systolic = systolic / tensions.size();
        diastolic = diastolic / tensions.size();
        // The map keys are hearthbeat, systolic and diastolic, matching the JSON keys the
        // constructor reads.
        hash.put("hearthbeat", hearthbeat);
        hash.put("systolic", systolic);
        hash.put("diastolic", diastolic);
        return hash;
    }
}
