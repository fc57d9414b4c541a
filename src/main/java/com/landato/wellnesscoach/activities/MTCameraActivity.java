/*
 * Shows a full-screen camera preview, lets the user switch between the front and default camera,
 * and captures one photo. The photo is rotated, mirrored for the front camera, cropped to a
 * centered square, scaled to 300 by 300 and saved as PNG avatar files. The activity owns the
 * single Camera held in the camera field. It is opened in onCreate or onResume and released by
 * stopCamera from onPause, onDestroy, the back button and a camera switch. The preview starts
 * through startCameraPreview once the surface exists, from surfaceCreated or from onResume when
 * the holder is already valid, and orientation is always computed before sizes are applied.
 */
package com.landato.wellnesscoach.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.camera.MTCameraFragmentListener;
import com.landato.wellnesscoach.camera.MTCameraPreview;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTImageUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class MTCameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, MTCameraFragmentListener {
    /**
     * Log tag used only when the preview fails to start; the other errors are logged under a
     * separate tag.
     */
    public static final String TAG = "Mustache/CameraFragment";

    /**
     * The open camera, or null when none is held; stopCamera releases it and nulls it so that
     * onResume knows to reopen one.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private MTCameraPreview cameraSurfaceView;
    private RelativeLayout cameraTakePictureBackground;
    private MTUser user;
    /**
     * supportFront records whether a front camera opened at start. isFront tells which camera is
     * active: it picks the reopen path in onResume and the rotation and mirroring in takeAction.
     * canTake allows only one capture per activity instance.
     */
    private boolean supportFront = true, isFront = true, canTake = true;
    private MTCameraFragmentListener listener;
    /**
     * cameraId is the index passed to Camera.getCameraInfo when computing orientation, so it must
     * match the camera in use. displayOrientation is the last angle computed for the preview and
     * is reused to rotate the captured photo.
     */
    private int cameraId, displayOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // The user is optional; without one, takeAction saves the photo to the temporary avatar
        // paths.
        Bundle b = getIntent().getExtras();
        if(b != null && b.containsKey("landato_user"))
            user = (MTUser) b.getSerializable("landato_user");

        cameraTakePictureBackground = (RelativeLayout) findViewById(R.id.cameraTakePictureBackground);
        ProgressBar cameraTakeProgressBar = (ProgressBar) findViewById(R.id.cameraTakeProgressBar);
        MTUtils.scaleView(this, cameraTakeProgressBar, MTUtils.LayoutType.RelativeLayout);

        RelativeLayout cameraBackButtonLayout = (RelativeLayout) findViewById(R.id.cameraBackButtonLayout);
        MTUtils.scaleView(this, cameraBackButtonLayout, MTUtils.LayoutType.RelativeLayout);
        ImageView cameraBackImageView = (ImageView) findViewById(R.id.cameraBackImageView);
        MTUtils.scaleView(this, cameraBackImageView, MTUtils.LayoutType.RelativeLayout);

        cameraBackButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopCamera();
                finish();
                overridePendingTransition(R.anim.left_translate_back, R.anim.right_translate_back);
            }
        });

        final ImageView cameraChangeImageView = (ImageView) findViewById(R.id.cameraChangeImageView);
        MTUtils.scaleView(this, cameraChangeImageView, MTUtils.LayoutType.RelativeLayout);
        cameraChangeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAction();
            }
        });

        RelativeLayout cameraTakeLayout = (RelativeLayout) findViewById(R.id.cameraTakeLayout);
        MTUtils.scaleView(this, cameraTakeLayout, MTUtils.LayoutType.RelativeLayout);
        ImageView cameraTakeImageView = (ImageView) findViewById(R.id.cameraTakeImageView);
        MTUtils.scaleView(this, cameraTakeImageView, MTUtils.LayoutType.RelativeLayout);
        cameraTakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The background is shown before the capture starts; the capture callback then
                // finishes the activity.
                cameraTakePictureBackground.setVisibility(View.VISIBLE);
                takeAction();
            }
        });

        RelativeLayout cameraParentLayout = (RelativeLayout) findViewById(R.id.cameraParentLayout);
        MTUtils.scaleView(this, cameraParentLayout, MTUtils.LayoutType.RelativeLayout);

        ImageView cameraCadreImageView = (ImageView) findViewById(R.id.cameraCadreImageView);
        MTUtils.scaleView(this, cameraCadreImageView, MTUtils.LayoutType.RelativeLayout);

        // When the preview cannot start, onCameraError is called on this listener, which is this
        // activity's empty handler.
        listener = this;
        cameraSurfaceView = (MTCameraPreview) findViewById(R.id.preview);
        // Surface callbacks drive the preview: surfaceCreated stores the holder and starts the
        // preview.
        cameraSurfaceView.getHolder().addCallback(this);
        cameraSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The front camera is tried first. If none opens, the switch button is hidden and camera
        // stays null until onResume, which tries the front camera again because isFront is still
        // true.
        camera = getCameraFront();

        supportFront = camera != null;
        cameraChangeImageView.setVisibility(supportFront ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onPause has released the camera, the camera that was active is reopened. If the
        // surface already exists, surfaceCreated will not fire again, so the preview is started
        // here; otherwise surfaceCreated starts it.
        if (camera == null) {
            camera = isFront ? getCameraFront() : Camera.open();
            if (surfaceHolder != null && surfaceHolder.getSurface().isValid())
                startCameraPreview();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity; back also applies the slide-back transition.
        back();
    }

    /**
     * Combines the mount angle of camera cameraId with the current display rotation into the
     * preview angle. Front cameras are mirrored, so the sum is negated: sensor 270 at rotation 0
     * gives (270+0)%360=270, then (360-270)%360=90. Back cameras subtract instead: sensor 90 at
     * rotation 90 gives (90-90+360)%360=0. The value is stored even when no camera is open.
     */
    public void determineDisplayOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (cameraInfo.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
        }
        if (camera != null)
            camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * Walks the camera indices and opens the first front-facing camera that opens without error; a
     * failure is logged and the scan goes on to the next front camera. cameraId changes only on
     * success, and null is returned when no front camera can be opened.
     */
    private Camera getCameraFront() {
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    cameraId = camIdx;
                    break;
                } catch (RuntimeException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
        }
        return cam;
    }

    /**
     * Applies the chosen preview and picture sizes, auto focus when supported, and flash off in
     * one setParameters call; does nothing when no camera is open.
     */
    public void setupCamera() {
        final DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        if (camera != null) {
            final Camera.Parameters parameters = camera.getParameters();
            final Camera.Size previewSize = determineBestPreviewSize(parameters);
            final Camera.Size pictureSize = determineBestPictureSize(parameters);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    private Camera.Size determineBestPictureSize(Camera.Parameters parms) {
        final Camera.Size ret = determineBestSize(parms.getSupportedPictureSizes());
        return ret;
    }

    private Camera.Size determineBestPreviewSize(Camera.Parameters parms) {
        final Camera.Size ret = determineBestSize(parms.getSupportedPreviewSizes());
        return ret;
    }

    /**
     * Picks the supported size whose width-to-height ratio is within 0.05 of the screen's
     * long-to-short ratio and whose height is closest to the screen height. For a 1080 by 1920
     * portrait screen the target ratio is 1.78 and reqHeight is 1920, so 1920x1080 (diff 840)
     * beats 1280x720 (diff 1200). If no size matches the ratio, the closest height among all sizes
     * is used. Ties keep the earlier entry, and a null or empty list gives null.
     */
    private Camera.Size determineBestSize(List<Camera.Size> sizes) {
        Camera.Size bestSize = null;
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int reqWidth = dm.widthPixels;
        int reqHeight = dm.heightPixels;
        final double screenAspectRatio = (double) Math.max(reqWidth, reqHeight) / Math.min(reqWidth, reqHeight);
        if (sizes == null) {
            return null;
        }
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            final double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - screenAspectRatio) > 0.05) {
                continue;
            }
            if (Math.abs(size.height - reqHeight) < minDiff) {
                bestSize = size;
                minDiff = Math.abs(size.height - reqHeight);
            }
        }
        if (bestSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - reqHeight) < minDiff) {
                    bestSize = size;
                    minDiff = Math.abs(size.height - reqHeight);
                }
            }
        }
        return bestSize;
    }

    /**
     * Does nothing when no camera is held, so it can run from the back button, onPause and
     * onDestroy in turn. The preview callback is cleared before release, and the field is nulled
     * so that onResume reopens a camera.
     */
    public void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCamera();
    }

    /**
     * Frames are delivered here but not used.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The holder is kept so that onResume and changeAction can restart the preview on the same
        // surface.
        this.surfaceHolder = surfaceHolder;
        startCameraPreview();
        if (camera != null) {
            camera.setPreviewCallback(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @SuppressWarnings("deprecation")
    public void takeAction() {
        if(canTake && camera != null) {
            canTake = false;
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The activity finishes at once with no transition, while the rest of this
                    // callback still runs to decode and save the photo.
                    finish();
                    overridePendingTransition(0, 0);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // The photo is turned by the preview angle, plus 180 for the front camera; for
                    // example, a front preview at 90 gives 270.
                    int rotationAngle = displayOrientation;
                    if(isFront)
                        rotationAngle += 180;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationAngle);

                    Bitmap bitmapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

                    // The front photo is mirrored left to right after rotation.
                    if(isFront)
                        bitmapRotate = flipImage(bitmapRotate);

                    // minSize is the side of the square crop. x is the vertical offset and y the
                    // horizontal one, so the crop is centered: in a 1080 by 1920 bitmap with
                    // minSize 600, y = (1080-600)/2 = 240 and x = (1920-600)/2 = 660.
                    int minSize = MTUtils.getRatioForHeight(MTCameraActivity.this, 261);
                    int x = (bitmapRotate.getHeight() - minSize) / 2;
                    int y = (bitmapRotate.getWidth() - minSize) / 2;

                    // A non-positive side ends the callback without saving anything.
                    if(minSize <= 0)
                        return;

                    int resizeDimension = 300;
                    // createBitmap takes the horizontal offset first, which is why y is passed
                    // before x.
                    Bitmap bitmapResize = Bitmap.createBitmap(bitmapRotate, y, x, minSize, minSize);
                    bitmapResize = Bitmap.createScaledBitmap(bitmapResize, resizeDimension, resizeDimension, false);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 90 does not change the output.
                    bitmapResize.compress(Bitmap.CompressFormat.PNG, 90, stream);

                    String pathSquare, path;
                    if(user != null) {
                        pathSquare = user.getAvatarSquarePath();
                        path = user.getAvatarPath();
                    }
                    else {
                        pathSquare = MTUser.getAvatarSquareTempPath();
                        path = MTUser.getAvatarTempPath();
                    }

                    try {
                        File f = new File(pathSquare);
                        File parentDir = f.getParentFile();
                        // Parent directories are created first; any failure while creating or
                        // writing the file is only logged.
                        parentDir.mkdirs();
                        f.createNewFile();
                        FileOutputStream fo = new FileOutputStream(f);
                        try {
                            fo.write(stream.toByteArray());
                        } finally {
                            fo.close();
                        }
                    }
                    catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                    // Runs even when writing the square file failed, and takes both the square
                    // path and the avatar path.
                    MTImageUtils.roundBitmap(pathSquare, path, 0);
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private void changeAction() {
        stopCamera();
        if (isFront) {
            camera = Camera.open();
            cameraId = 0;
        }
        else
            camera = getCameraFront();
        isFront = !isFront;
        startCameraPreview();
    }

    public void back() {
        finish();
        overridePendingTransition(R.anim.left_translate_back, R.anim.right_translate_back);
    }

    @Override
    public void onCameraError() {

    }

    /**
     * Mirrors left to right by scaling x by -1, returning a new bitmap with filtering on.
     */
    public Bitmap flipImage(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Synchronized on the activity, with orientation applied before the parameters. If attaching
     * the preview display throws IOException, the failure is logged and reported to the listener.
     * With no camera, only the orientation angle is computed.
     */
    private void startCameraPreview() {
        synchronized (this) {
            determineDisplayOrientation();
            setupCamera();
            try {
                if (camera != null) {
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                }
            } catch (IOException e) {
                Log.e(TAG, "Can't start camera preview due to IOException", e);
                listener.onCameraError();
            }
        }
    }
}
