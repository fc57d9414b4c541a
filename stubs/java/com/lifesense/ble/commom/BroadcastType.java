/*
 * Stand-in for the LifeSense Bluetooth SDK's broadcast filter (com.lifesense.ble.commom.BroadcastType; the
 * package name is spelled so), which no public registry serves.
 */
package com.lifesense.ble.commom;

public enum BroadcastType {
	ALL
}
