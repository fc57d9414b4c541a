/*
 * Represents one weight measurement with body-composition values, its owner id, a date string, a
 * timestamp, a device descriptor and a flag for whether it has been sent. The JSON constructor
 * calls init for defaults and then overwrites each value whose key is present; a parse exception
 * is logged and leaves the values not yet read at their defaults. Date formatting for display is
 * delegated to MTUtils.
 */
package com.landato.wellnesscoach.models;

import android.util.Log;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.utils.MTUtils;

import org.json.JSONObject;

public class MTWeight {

	/*==================================================================================================================================================================*/
    /* Fields                                                                                                                                                           */
    /*==================================================================================================================================================================*/
	private String idWeight;
	private String idUser;
	private String date;
	private double weight;
	private double muscle;
	private double fatMass;
    private double boneMass;
    private double bodyWater;
	private double timestamp;
	/**
	 * Set false only by its initializer; init does not reset it and the JSON constructor never
	 * touches it, so every new record starts unsent.
	 */
	private boolean sended = false;
    /**
     * Device descriptor type from the BLE library; init gives each record a fresh instance, so
     * getDevice returns null only after setDevice was given null.
     */
    private LsDeviceInfo device;
	
	/*==================================================================================================================================================================*/
    /* Init                                                                                                                                                             */
    /*==================================================================================================================================================================*/
	
	public MTWeight() {
		
		init();
	}
	
	public MTWeight(JSONObject json) {
		
		init();
		
		try {
			
			idWeight = json.has("id")?json.getString("id"):"";
			date = json.has("date")?json.getString("date"):"";
			weight = json.has("weight")?json.getDouble("weight"):0.0;
			muscle = json.has("muscle")?json.getDouble("muscle"):0.0;
			fatMass = json.has("fatMass")?json.getDouble("fatMass"):0.0;
			boneMass = json.has("boneMass")?json.getDouble("boneMass"):0.0;
            bodyWater = json.has("bodyWater")?json.getDouble("bodyWater"):0.0;
            // The owner id comes from memberId and is read last, so a failure on any earlier key
            // leaves it empty.
            idUser = json.has("memberId")?json.getString("memberId"):"";

		} catch (Exception e) {

			Log.v("MTWeight", "Error when parsing weight " + e.getMessage());
		}
	}
	
	/**
	 * Resets every value except sended, including timestamp, which no JSON key fills.
	 */
	private void init() {
		
		idWeight = "";
		date = "";
		idUser = "";
		weight = 0.0;
		muscle = 0.0;
		fatMass = 0.0;
        boneMass = 0.0;
        bodyWater = 0.0;
        timestamp = 0.0;
        device = new LsDeviceInfo();
	}
	
	/*==================================================================================================================================================================*/
    /* Getter / Setter                                                                                                                                                  */
    /*==================================================================================================================================================================*/

    public LsDeviceInfo getDevice() {
        return device;
    }

    public void setDevice(LsDeviceInfo device) {
        this.device = device;
    }

    public String getDate() {
		
		return date;
	}

    /**
     * Both formatted getters hand the raw date string to MTUtils unchanged, so an unset date
     * reaches it as an empty string.
     */
    public String getFormatDate() {

        return MTUtils.getFormatDate(date);
    }

    public String getFormatDateHour() {

        return MTUtils.getFormatDateHour(date);
    }

	public String getIdUser() {
		
		return idUser;
	}
	
	public String getIdWeight() {
		
		return idWeight;
	}
	
	public double getWeight() {
		
		return weight;
	}
	
	public double getMuscle() {
		
		return muscle;
	}
	
	public double getFatMass() {
		
		return fatMass;
	}

	public double getBoneMass() {

		return boneMass;
	}

    public double getBodyWater() {

		return bodyWater;
	}

	public double getTimestamp() {
		return timestamp;
	}
	
	public void setDate(String date) {
		
		this.date = date;
	}
	
	public void setIdUser(String idUser) {
		
		this.idUser = idUser;
	}
	
	public void setIdWeight(String idWeight) {
		
		this.idWeight = idWeight;
	}
	
	public void setWeight(double weight) {
		
		this.weight = weight;
	}
	
	public void setMuscle(double muscle) {
		
		this.muscle = muscle;
	}
	
	public void setFatMass(double fatMass) {
		
		this.fatMass = fatMass;
	}

	public void setBoneMass(double boneMass) {

		this.boneMass = boneMass;
	}

    public void setBodyWater(double bodyWater) {

		this.bodyWater = bodyWater;
	}

	public void setTimestamp(double timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Nothing in this class sets it to true; callers mark the record through setSended.
	 */
	public boolean isSended() {
		return sended;
	}

	public void setSended(boolean sended) {
		this.sended = sended;
	}
}
