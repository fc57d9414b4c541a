/*
 * Callback notified when a wheel item is clicked, receiving its index.
 */
package com.landato.wellnesscoach.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
