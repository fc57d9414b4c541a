/*
 * Stand-in for the LifeSense Bluetooth SDK's kitchen scale reading (com.lifesense.ble.bean.KitchenScaleData),
 * which no public registry serves. unit is as the scale shows it ("G", "OZ", "LB OZ", ...); in "LB OZ"
 * sectionWeight holds the pounds and weight the ounces.
 */
package com.lifesense.ble.bean;

public class KitchenScaleData {

	private String deviceId;
	private String unit;
	private double weight;
	private int sectionWeight;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getSectionWeight() {
		return sectionWeight;
	}

	public void setSectionWeight(int sectionWeight) {
		this.sectionWeight = sectionWeight;
	}
}
