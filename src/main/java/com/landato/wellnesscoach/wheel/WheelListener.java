/*
 * Callback receiving a unit string together with a type string.
 */
package com.landato.wellnesscoach.wheel;

public interface WheelListener {

    void unitChange(String unit, String type);

}
