/*
 * Stand-in for the LifeSense Bluetooth SDK's pedometer reading (com.lifesense.ble.bean.PedometerData), which no
 * public registry serves. The date is "yyyy-MM-dd HH:mm:ss"; a sleepStatus above 0 (1 bed, 2 asleep, 3 awake)
 * makes it a sleep record with an intensityLevel of 0 to 5.
 */
package com.lifesense.ble.bean;

public class PedometerData {

	private String deviceId;
	private String date;
	private int walkSteps;
	private int runSteps;
	private double calories;
	private int distance;
	private int exerciseTime;
	private int sleepStatus;
	private int intensityLevel;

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

	public int getWalkSteps() {
		return walkSteps;
	}

	public void setWalkSteps(int walkSteps) {
		this.walkSteps = walkSteps;
	}

	public int getRunSteps() {
		return runSteps;
	}

	public void setRunSteps(int runSteps) {
		this.runSteps = runSteps;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getExerciseTime() {
		return exerciseTime;
	}

	public void setExerciseTime(int exerciseTime) {
		this.exerciseTime = exerciseTime;
	}

	public int getSleepStatus() {
		return sleepStatus;
	}

	public void setSleepStatus(int sleepStatus) {
		this.sleepStatus = sleepStatus;
	}

	public int getIntensityLevel() {
		return intensityLevel;
	}

	public void setIntensityLevel(int intensityLevel) {
		this.intensityLevel = intensityLevel;
	}
}
