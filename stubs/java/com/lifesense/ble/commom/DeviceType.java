/*
 * Stand-in for the LifeSense Bluetooth SDK's device kinds (com.lifesense.ble.commom.DeviceType), which no
 * public registry serves. Each kind carries the code that LsDeviceInfo.getDeviceType() gives for it; the
 * app knows "09" as the kitchen scale, the other codes are this stand-in's own.
 */
package com.lifesense.ble.commom;

public enum DeviceType {
	WEIGHT_SCALE("01"), FAT_SCALE("02"), HEIGHT_RULER("03"), PEDOMETER("04"), SPHYGMOMANOMETER("05"), KITCHEN_SCALE("09");

	private final String code;

	DeviceType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
