/*
 * A SurfaceView that measures itself to the sizes in its measure specs; its three constructors
 * only pass through to SurfaceView.
 */
package com.landato.wellnesscoach.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MTCameraPreview extends SurfaceView {
    public MTCameraPreview(Context context) {
        super(context);
    }

    public MTCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Takes exactly the size offered by the parent
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored, so AT_MOST is treated like EXACTLY and no aspect ratio is
        // enforced.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

}
