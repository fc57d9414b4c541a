/*
 * Stand-in for the LifeSense Bluetooth SDK's user slot of a multi-user scale
 * (com.lifesense.ble.bean.DeviceUserInfo), which no public registry serves.
 */
package com.lifesense.ble.bean;

public class DeviceUserInfo {

	private int userNumber;
	private String userName;

	public int getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(int userNumber) {
		this.userNumber = userNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
