/*
 * Callback pair signalling when a wheel's scrolling starts and when it finishes.
 */
package com.landato.wellnesscoach.wheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
