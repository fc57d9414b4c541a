/*
 * Declares a single callback, onCameraError, which carries no arguments.
 */
package com.landato.wellnesscoach.camera;

public interface MTCameraFragmentListener {
    void onCameraError();
}
