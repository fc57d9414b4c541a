package com.landato.wellnesscoach.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.util.Log;
import android.view.SurfaceHolder;

import com.landato.wellnesscoach.camera.MTCameraPreview;

/**
 * Shows the scanner camera's preview in portrait and hands its frames to the preview callback.
 * The camera may be null or already released by its owner: every camera call is then skipped
 * or its failure only logged.
 */
public class CameraPreview extends MTCameraPreview implements SurfaceHolder.Callback {
	private Camera camera;
	private PreviewCallback previewCallback;
	private AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, PreviewCallback previewCallback, AutoFocusCallback autoFocusCallback) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;

		getHolder().addCallback(this);
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null || holder.getSurface() == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
	}

	private void stopPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.stopPreview();
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		stopPreview();
		startPreview(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}
}
