/*
 * Stand-in for the LifeSense Bluetooth SDK's user profile for scales (com.lifesense.ble.bean.WeightUserInfo),
 * which no public registry serves. The app only sets it.
 */
package com.lifesense.ble.bean;

public class WeightUserInfo {

	private int age;
	private float height;
	private SexType sex;
	private UnitType unit;
	private float waistline;
	private boolean athlete;
	private int athleteActivityLevel;
	private int productUserNumber;

	public void setAge(int age) {
		this.age = age;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setSex(SexType sex) {
		this.sex = sex;
	}

	public void setUnit(UnitType unit) {
		this.unit = unit;
	}

	public void setWaistline(float waistline) {
		this.waistline = waistline;
	}

	public void setAthlete(boolean athlete) {
		this.athlete = athlete;
	}

	public void setAthleteActivityLevel(int athleteActivityLevel) {
		this.athleteActivityLevel = athleteActivityLevel;
	}

	public void setProductUserNumber(int productUserNumber) {
		this.productUserNumber = productUserNumber;
	}
}
