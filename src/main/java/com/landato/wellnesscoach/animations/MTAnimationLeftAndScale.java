/*
 * Animates a view's left margin and its uniform scale together. Each frame, the margin is
 * interpolated into the view's layout params, the same fraction drives setScaleX and setScaleY,
 * and a layout is requested. The constructor stores both ranges, chooses between RelativeLayout
 * and LinearLayout params, and makes the view visible. Once time reaches 1, the end margin and end
 * scale are applied exactly, guarded by a flag so this happens once per instance.
 */
package com.landato.wellnesscoach.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MTAnimationLeftAndScale extends Animation {

    private View mAnimatedView;
    private LinearLayout.LayoutParams linearLayoutParams;
    private RelativeLayout.LayoutParams relativeLayoutParams;
    /**
     * Never reset, so running this same instance a second time skips the final exact write.
     */
    private boolean mWasEndedAlready = false;
    private int mMarginStart, mMarginEnd;
    private boolean isRelativeLayoutParams = false;
    private float scaleStart, scaleEnd;

    public MTAnimationLeftAndScale(View view, int duration, int marginStart, int marginEnd, float scaleStart, float scaleEnd) {

        setDuration(duration);
        mAnimatedView = view;

        if (mAnimatedView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            relativeLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            isRelativeLayoutParams = true;
        } else {
            linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            isRelativeLayoutParams = false;
        }

        mMarginStart = marginStart;
        mMarginEnd = marginEnd;
        this.scaleStart = scaleStart;
        this.scaleEnd = scaleEnd;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (isRelativeLayoutParams) {
            if (interpolatedTime < 1.f) {
                relativeLayoutParams.leftMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * (interpolatedTime));
                // Scale stays a float and is not truncated; for example, scale 1 to 0.5 at time
                // 0.5 gives 1 + (-0.5 × 0.5) = 0.75.
                float scaleFactor = scaleStart + (scaleEnd - scaleStart) * interpolatedTime;
                mAnimatedView.setScaleX(scaleFactor);
                mAnimatedView.setScaleY(scaleFactor);
                // Scale is a render property and needs no layout pass; this request is for the
                // changed margin in the params.
                mAnimatedView.requestLayout();
            } else if (!mWasEndedAlready) {
                relativeLayoutParams.leftMargin = mMarginEnd;
                mAnimatedView.setScaleX(scaleEnd);
                mAnimatedView.setScaleY(scaleEnd);
                mAnimatedView.requestLayout();
                mWasEndedAlready = true;
            }
        } else {
            if (interpolatedTime < 1.f) {
                linearLayoutParams.leftMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * (interpolatedTime));
                float scaleFactor = scaleStart + (scaleEnd - scaleStart) * interpolatedTime;
                mAnimatedView.setScaleX(scaleFactor);
                mAnimatedView.setScaleY(scaleFactor);
                mAnimatedView.requestLayout();
            } else if (!mWasEndedAlready) {
                linearLayoutParams.leftMargin = mMarginEnd;
                mAnimatedView.setScaleX(scaleEnd);
                mAnimatedView.setScaleY(scaleEnd);
                mAnimatedView.requestLayout();
                mWasEndedAlready = true;
            }
        }
    }
}
