/*
 * Stand-in for the LifeSense Bluetooth SDK's manager (com.lifesense.ble.LsBleManager), which no public
 * registry serves. There is no radio here: a run or test plays the devices with putInRange, clearRange and
 * sendData (see "Device play" below). Callbacks are called at once on the calling thread.
 */
package com.lifesense.ble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

import com.lifesense.ble.bean.BloodPressureData;
import com.lifesense.ble.bean.DeviceUserInfo;
import com.lifesense.ble.bean.KitchenScaleData;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.bean.PedometerAlarmClock;
import com.lifesense.ble.bean.PedometerData;
import com.lifesense.ble.bean.SexType;
import com.lifesense.ble.bean.WeightAppendData;
import com.lifesense.ble.bean.WeightData_A2;
import com.lifesense.ble.bean.WeightData_A3;
import com.lifesense.ble.bean.WeightUserInfo;
import com.lifesense.ble.commom.BroadcastType;
import com.lifesense.ble.commom.DeviceType;

public class LsBleManager {

	private static final int PAIR_SUCCESS = 0;
	private static final int PAIR_FAILED = 1;

	private static LsBleManager instance;

	// devices in range by deviceId, and the user slots of the multi-user scales among them
	private final Map<String, LsDeviceInfo> devicesInRange = new LinkedHashMap<String, LsDeviceInfo>();
	private final Map<String, List<DeviceUserInfo>> deviceUsers = new HashMap<String, List<DeviceUserInfo>>();
	// added measure devices by deviceId
	private final Map<String, LsDeviceInfo> measureDevices = new LinkedHashMap<String, LsDeviceInfo>();

	private SearchCallback searchCallback;
	private List<DeviceType> searchTypes;
	private ReceiveDataCallback receiveCallback;
	private LsDeviceInfo pairingDevice;
	private PairCallback pairingCallback;
	private PedometerAlarmClock pedometerAlarmClock;

	public static synchronized LsBleManager newInstance() {
		if (instance == null) {
			instance = new LsBleManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		// no Bluetooth stack to open
	}

	public void setProductUserInfo(WeightUserInfo userInfo) {
		// the scales here compute nothing from the profile; A2 readings go through parseAdiposeData
	}

	/**
	 * Reports every device in range whose kind is in deviceTypes, now and as more come in range, until
	 * stopSearch. All devices advertise, so BroadcastType.ALL filters nothing.
	 */
	public void searchLsDevice(SearchCallback callback, List<DeviceType> deviceTypes, BroadcastType broadcastType) {
		searchCallback = callback;
		searchTypes = new ArrayList<DeviceType>(deviceTypes);
		for (LsDeviceInfo device : new ArrayList<LsDeviceInfo>(devicesInRange.values())) {
			reportFound(callback, device);
		}
	}

	public void stopSearch() {
		searchCallback = null;
		searchTypes = null;
	}

	/**
	 * A plain device answers PAIR_SUCCESS at once. A multi-user scale first lists its user slots with
	 * onDiscoverUserInfo and answers on the same callback when bindDeviceUser picks one. A device out of
	 * range answers PAIR_FAILED.
	 */
	public void startPairing(LsDeviceInfo device, PairCallback callback) {
		LsDeviceInfo inRange = device == null ? null : devicesInRange.get(device.getDeviceId());
		if (inRange == null) {
			callback.onPairResults(device, PAIR_FAILED);
			return;
		}
		List<DeviceUserInfo> users = deviceUsers.get(inRange.getDeviceId());
		if (users != null && users.size() > 0) {
			pairingDevice = inRange;
			pairingCallback = callback;
			callback.onDiscoverUserInfo(new ArrayList<DeviceUserInfo>(users));
			return;
		}
		callback.onPairResults(inRange, PAIR_SUCCESS);
	}

	/**
	 * Ends the pairing of a multi-user scale: names the chosen slot and pairs the device to it.
	 */
	public void bindDeviceUser(int userNumber, String userName) {
		LsDeviceInfo device = pairingDevice;
		PairCallback callback = pairingCallback;
		pairingDevice = null;
		pairingCallback = null;
		if (callback == null) {
			return;
		}
		List<DeviceUserInfo> users = deviceUsers.get(device.getDeviceId());
		if (users != null && devicesInRange.containsKey(device.getDeviceId())) {
			for (DeviceUserInfo user : users) {
				if (user.getUserNumber() == userNumber) {
					user.setUserName(userName);
					device.setDeviceUserNumber(userNumber);
					callback.onPairResults(device, PAIR_SUCCESS);
					return;
				}
			}
		}
		callback.onPairResults(device, PAIR_FAILED);
	}

	public void addMeasureDevice(LsDeviceInfo device) {
		if (device != null && device.getDeviceId() != null) {
			measureDevices.put(device.getDeviceId(), device);
		}
	}

	public void deleteMeasureDevice(String broadcastId) {
		for (LsDeviceInfo device : new ArrayList<LsDeviceInfo>(measureDevices.values())) {
			if (broadcastId != null && broadcastId.equals(device.getBroadcastID())) {
				measureDevices.remove(device.getDeviceId());
			}
		}
	}

	public void startDataReceiveService(ReceiveDataCallback callback) {
		receiveCallback = callback;
	}

	public void stopDataReceiveService() {
		receiveCallback = null;
	}

	/**
	 * Keeps the clock (null clears it). It is written at once when its pedometer is an added measure device
	 * in range and the receive service runs, which then hears onAlarmClockWriteSuccess.
	 */
	public void setPedometerAlarmClock(PedometerAlarmClock clock) {
		pedometerAlarmClock = clock;
		ReceiveDataCallback callback = receiveCallback;
		if (clock != null && callback != null && isConnected(clock.getDeviceId())) {
			callback.onAlarmClockWriteSuccess(clock.getDeviceId(), "success");
		}
	}

	/**
	 * Body composition from a bioimpedance reading: body fat from the BMI (Deurenberg et al. 1991),
	 * skeletal muscle from height²/resistance (Janssen et al. 2000), water as 73 % of the fat-free mass
	 * and bone mineral as about 5 % of it. Height in metres, resistance in ohms. Returns null when an
	 * input or the result is out of range. The athlete flag changes nothing here.
	 */
	public WeightAppendData parseAdiposeData(SexType sex, double weight, double height, int age, double resistance, boolean athlete) {
		if (sex == null || weight <= 0 || height <= 0 || age <= 0 || resistance <= 0) {
			return null;
		}
		int male = sex == SexType.MALE ? 1 : 0;
		double bmi = weight / (height * height);
		double fat = 1.2 * bmi + 0.23 * age - 10.8 * male - 5.4;
		double heightCm = height * 100;
		double muscleKg = 0.401 * heightCm * heightCm / resistance + 3.825 * male - 0.071 * age + 5.102;
		if (fat <= 0 || fat >= 100 || muscleKg <= 0 || muscleKg >= weight) {
			return null;
		}
		double leanKg = weight * (100 - fat) / 100;
		WeightAppendData data = new WeightAppendData();
		data.setBodyFatRatio(fat);
		data.setBodyWaterRatio((100 - fat) * 0.73);
		data.setMuscleMassRatio(muscleKg * 100 / weight);
		data.setBoneDensity(leanKg * 0.05);
		return data;
	}

	// ---- Device play: what a run or test uses in place of real devices ----

	/**
	 * Brings a device in range (replacing one with the same deviceId). A running search whose kinds
	 * include its deviceType code (see DeviceType.getCode) reports it.
	 */
	public void putInRange(LsDeviceInfo device) {
		devicesInRange.put(device.getDeviceId(), device);
		deviceUsers.remove(device.getDeviceId());
		SearchCallback callback = searchCallback;
		if (callback != null) {
			reportFound(callback, device);
		}
	}

	/**
	 * Brings a multi-user scale in range with its user slots, numbered from 1.
	 */
	public void putInRange(LsDeviceInfo device, List<DeviceUserInfo> users) {
		putInRange(device);
		deviceUsers.put(device.getDeviceId(), new ArrayList<DeviceUserInfo>(users));
	}

	/**
	 * Takes every device out of range.
	 */
	public void clearRange() {
		devicesInRange.clear();
		deviceUsers.clear();
	}

	public PedometerAlarmClock getPedometerAlarmClock() {
		return pedometerAlarmClock;
	}

	/**
	 * Each sendData delivers a reading to the receive callback, as its device would. It arrives only while
	 * the receive service runs and when data.getDeviceId() is an added measure device in range; returns
	 * whether it arrived.
	 */
	public boolean sendData(WeightData_A2 data) {
		ReceiveDataCallback callback = receiverFor(data.getDeviceId());
		if (callback != null) {
			callback.onReceiveWeightDta_A2(data);
		}
		return callback != null;
	}

	public boolean sendData(WeightData_A3 data) {
		ReceiveDataCallback callback = receiverFor(data.getDeviceId());
		if (callback != null) {
			callback.onReceiveWeightData_A3(data);
		}
		return callback != null;
	}

	public boolean sendData(BloodPressureData data) {
		ReceiveDataCallback callback = receiverFor(data.getDeviceId());
		if (callback != null) {
			callback.onReceiveBloodPressureData(data);
		}
		return callback != null;
	}

	public boolean sendData(PedometerData data) {
		ReceiveDataCallback callback = receiverFor(data.getDeviceId());
		if (callback != null) {
			callback.onReceivePedometerData(data);
		}
		return callback != null;
	}

	public boolean sendData(KitchenScaleData data) {
		ReceiveDataCallback callback = receiverFor(data.getDeviceId());
		if (callback != null) {
			callback.onReceiveKitchenScaleData(data);
		}
		return callback != null;
	}

	private void reportFound(SearchCallback callback, LsDeviceInfo device) {
		List<DeviceType> types = searchTypes;
		if (callback != searchCallback || types == null) {
			return;
		}
		for (DeviceType type : types) {
			if (type.getCode().equals(device.getDeviceType())) {
				callback.onSearchResults(device);
				return;
			}
		}
	}

	private boolean isConnected(String deviceId) {
		return deviceId != null && measureDevices.containsKey(deviceId) && devicesInRange.containsKey(deviceId);
	}

	private ReceiveDataCallback receiverFor(String deviceId) {
		return isConnected(deviceId) ? receiveCallback : null;
	}
}
