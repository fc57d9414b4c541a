/*
 * Stand-in for the LifeSense Bluetooth SDK's pedometer alarm settings (com.lifesense.ble.bean.PedometerAlarmClock),
 * which no public registry serves. Four slots; dayN is a weekday bitmask (Monday 1 ... Sunday 64).
 */
package com.lifesense.ble.bean;

public class PedometerAlarmClock {

	private String deviceId;
	private int switch1;
	private int day1;
	private int hour1;
	private int minute1;
	private int switch2;
	private int day2;
	private int hour2;
	private int minute2;
	private int switch3;
	private int day3;
	private int hour3;
	private int minute3;
	private int switch4;
	private int day4;
	private int hour4;
	private int minute4;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setSwitch1(int switch1) {
		this.switch1 = switch1;
	}

	public int getDay1() {
		return day1;
	}

	public void setDay1(int day1) {
		this.day1 = day1;
	}

	public int getHour1() {
		return hour1;
	}

	public void setHour1(int hour1) {
		this.hour1 = hour1;
	}

	public int getMinute1() {
		return minute1;
	}

	public void setMinute1(int minute1) {
		this.minute1 = minute1;
	}

	public void setSwitch2(int switch2) {
		this.switch2 = switch2;
	}

	public void setDay2(int day2) {
		this.day2 = day2;
	}

	public void setHour2(int hour2) {
		this.hour2 = hour2;
	}

	public void setMinute2(int minute2) {
		this.minute2 = minute2;
	}

	public void setSwitch3(int switch3) {
		this.switch3 = switch3;
	}

	public void setDay3(int day3) {
		this.day3 = day3;
	}

	public void setHour3(int hour3) {
		this.hour3 = hour3;
	}

	public void setMinute3(int minute3) {
		this.minute3 = minute3;
	}

	public int getSwitch4() {
		return switch4;
	}

	public void setSwitch4(int switch4) {
		this.switch4 = switch4;
	}

	public void setDay4(int day4) {
		this.day4 = day4;
	}

	public void setHour4(int hour4) {
		this.hour4 = hour4;
	}

	public void setMinute4(int minute4) {
		this.minute4 = minute4;
	}
}
