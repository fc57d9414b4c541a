/*
 * Stand-in for the LifeSense Bluetooth SDK's search callback (com.lifesense.ble.SearchCallback), which no
 * public registry serves. LsBleManager.searchLsDevice reports each matching device in range here.
 */
package com.lifesense.ble;

import com.lifesense.ble.bean.LsDeviceInfo;

public interface SearchCallback {

	void onSearchResults(LsDeviceInfo lsDevice);
}
