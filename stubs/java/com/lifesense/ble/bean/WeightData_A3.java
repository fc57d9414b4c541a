/*
 * Stand-in for the LifeSense Bluetooth SDK's reading of an A3 scale (com.lifesense.ble.bean.WeightData_A3),
 * which no public registry serves. The date is "yyyy-MM-dd HH:mm:ss"; the body ratios are in percent and
 * boneDensity in kg, as the scale computes them.
 */
package com.lifesense.ble.bean;

public class WeightData_A3 {

	private String deviceId;
	private String date;
	private double weight;
	private float bodyFatRatio;
	private float bodyWaterRatio;
	private float muscleMassRatio;
	private float boneDensity;
	private String deviceSelectedUnit;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public float getBodyFatRatio() {
		return bodyFatRatio;
	}

	public void setBodyFatRatio(float bodyFatRatio) {
		this.bodyFatRatio = bodyFatRatio;
	}

	public float getBodyWaterRatio() {
		return bodyWaterRatio;
	}

	public void setBodyWaterRatio(float bodyWaterRatio) {
		this.bodyWaterRatio = bodyWaterRatio;
	}

	public float getMuscleMassRatio() {
		return muscleMassRatio;
	}

	public void setMuscleMassRatio(float muscleMassRatio) {
		this.muscleMassRatio = muscleMassRatio;
	}

	public float getBoneDensity() {
		return boneDensity;
	}

	public void setBoneDensity(float boneDensity) {
		this.boneDensity = boneDensity;
	}

	public String getDeviceSelectedUnit() {
		return deviceSelectedUnit;
	}
}
