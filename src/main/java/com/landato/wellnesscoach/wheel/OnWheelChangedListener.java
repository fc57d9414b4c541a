/*
 * Callback notified when a wheel's value changes, receiving both old and new values.
 */
package com.landato.wellnesscoach.wheel;

public interface OnWheelChangedListener {
	
    void onChanged(final WheelView wheel, int oldValue, int newValue);
    
}
