/*
 * Stand-in for the LifeSense Bluetooth SDK's weight unit enum (com.lifesense.ble.bean.UnitType), which no
 * public registry serves.
 */
package com.lifesense.ble.bean;

public enum UnitType {
	UNIT_KG
}
