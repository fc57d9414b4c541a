/*
 * Stand-in for the LifeSense Bluetooth SDK's blood pressure reading (com.lifesense.ble.bean.BloodPressureData),
 * which no public registry serves. The date is "yyyy-MM-dd HH:mm:ss", pressures in mmHg.
 */
package com.lifesense.ble.bean;

public class BloodPressureData {

	private String deviceId;
	private String date;
	private float systolic;
	private float diastolic;
	private float pulseRate;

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

	public float getSystolic() {
		return systolic;
	}

	public void setSystolic(float systolic) {
		this.systolic = systolic;
	}

	public float getDiastolic() {
		return diastolic;
	}

	public void setDiastolic(float diastolic) {
		this.diastolic = diastolic;
	}

	public float getPulseRate() {
		return pulseRate;
	}

	public void setPulseRate(float pulseRate) {
		this.pulseRate = pulseRate;
	}
}
