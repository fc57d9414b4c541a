/*
 * Stand-in for the LifeSense Bluetooth SDK's height ruler reading (com.lifesense.ble.bean.HeightData),
 * which no public registry serves. The app reads none of its members.
 */
package com.lifesense.ble.bean;

public class HeightData {
}
