/*
 * Stand-in for the LifeSense Bluetooth SDK's measurement callback (com.lifesense.ble.ReceiveDataCallback),
 * which no public registry serves. A class with empty bodies, since the app overrides only some methods
 * and calls super in others.
 */
package com.lifesense.ble;

import com.lifesense.ble.bean.BloodPressureData;
import com.lifesense.ble.bean.HeightData;
import com.lifesense.ble.bean.KitchenScaleData;
import com.lifesense.ble.bean.PedometerData;
import com.lifesense.ble.bean.WeightData_A2;
import com.lifesense.ble.bean.WeightData_A3;
import com.lifesense.ble.bean.WeightUserInfo;

public class ReceiveDataCallback {

	public void onAlarmClockWriteSuccess(String deviceId, String result) {
	}

	public void onReceiveBloodPressureData(BloodPressureData pressureData) {
	}

	public void onReceiveHeightData(HeightData heightData) {
	}

	public void onReceiveKitchenScaleData(KitchenScaleData kitScaleData) {
	}

	public void onReceivePedometerData(PedometerData pedometerData) {
	}

	public void onReceiveUserInfo(WeightUserInfo userInfo) {
	}

	public void onReceiveWeightData_A3(WeightData_A3 weightData) {
	}

	public void onReceiveWeightDta_A2(WeightData_A2 weightData) {
	}
}
