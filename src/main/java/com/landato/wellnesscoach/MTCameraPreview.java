/*
 * A SurfaceView that always measures itself to the full size its parent's measure specs allow.
 */
package com.landato.wellnesscoach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class MTCameraPreview extends SurfaceView {
    public MTCameraPreview(Context context) {
        super(context);
    }

    public MTCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTCameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored, so an exact spec and an at-most spec both give the spec's
        // size, and no aspect ratio is kept.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
