/*
 * Stand-in for the LifeSense Bluetooth SDK's pairing callback (com.lifesense.ble.PairCallback), which no
 * public registry serves. A pair state of 0 means success; any other value is a failure.
 */
package com.lifesense.ble;

import java.util.List;

import com.lifesense.ble.bean.DeviceUserInfo;
import com.lifesense.ble.bean.LsDeviceInfo;

public interface PairCallback {

	/**
	 * A multi-user scale lists its user slots; the pairing then waits for LsBleManager.bindDeviceUser.
	 */
	void onDiscoverUserInfo(List<DeviceUserInfo> userInfoList);

	void onPairResults(LsDeviceInfo deviceInfo, int pairState);
}
