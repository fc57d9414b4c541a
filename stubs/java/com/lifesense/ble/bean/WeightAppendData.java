/*
 * Stand-in for the LifeSense Bluetooth SDK's body composition result (com.lifesense.ble.bean.WeightAppendData),
 * which no public registry serves. Ratios in percent, boneDensity in kg (see LsBleManager.parseAdiposeData).
 */
package com.lifesense.ble.bean;

public class WeightAppendData {

	private double bodyFatRatio;
	private double bodyWaterRatio;
	private double muscleMassRatio;
	private double boneDensity;

	public double getBodyFatRatio() {
		return bodyFatRatio;
	}

	public void setBodyFatRatio(double bodyFatRatio) {
		this.bodyFatRatio = bodyFatRatio;
	}

	public double getBodyWaterRatio() {
		return bodyWaterRatio;
	}

	public void setBodyWaterRatio(double bodyWaterRatio) {
		this.bodyWaterRatio = bodyWaterRatio;
	}

	public double getMuscleMassRatio() {
		return muscleMassRatio;
	}

	public void setMuscleMassRatio(double muscleMassRatio) {
		this.muscleMassRatio = muscleMassRatio;
	}

	public double getBoneDensity() {
		return boneDensity;
	}

	public void setBoneDensity(double boneDensity) {
		this.boneDensity = boneDensity;
	}
}
