/*
 * Stand-in for the LifeSense Bluetooth SDK's sex enum (com.lifesense.ble.bean.SexType), which no public
 * registry serves.
 */
package com.lifesense.ble.bean;

public enum SexType {
	MALE, FEMALE
}
