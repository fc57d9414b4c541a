/*
 * Animates a view's left margin from a start value to an end value by rewriting the view's own
 * layout params on each frame and requesting a new layout. The constructor picks which params type
 * to edit and makes the view visible. applyTransformation then writes the interpolated margin
 * until time reaches 1, where the exact end margin is written once.
 */
package com.landato.wellnesscoach.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MTAnimationLeft extends Animation {

    private View mAnimatedView;
    private LinearLayout.LayoutParams linearLayoutParams;
    private RelativeLayout.LayoutParams relativeLayoutParams;
    private boolean mWasEndedAlready = false;
    private int mMarginStart, mMarginEnd;
    private boolean isRelativeLayoutParams = false;

    public MTAnimationLeft(View view, int duration, int marginStart, int marginEnd) {

        setDuration(duration);
        mAnimatedView = view;

        // Params other than RelativeLayout.LayoutParams are cast to LinearLayout.LayoutParams, so
        // the view must carry one of these two types when this animation is built.
        if (mAnimatedView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            relativeLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            isRelativeLayoutParams = true;
        } else {
            linearLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            isRelativeLayoutParams = false;
        }

        mMarginStart = marginStart;
        mMarginEnd = marginEnd;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (isRelativeLayoutParams) {
            if (interpolatedTime < 1.f) {
                // Example: start 0, end 200, time 0.5 gives 0 + (int)(100.0) = 100; the cast
                // truncates toward zero, so start 0, end 5, time 0.5 gives 2.
                relativeLayoutParams.leftMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * (interpolatedTime));
                mAnimatedView.requestLayout();
            } else if (!mWasEndedAlready) {
                relativeLayoutParams.leftMargin = mMarginEnd;
                mAnimatedView.requestLayout();
                mWasEndedAlready = true;
            }
        } else {
            if (interpolatedTime < 1.f) {
                linearLayoutParams.leftMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * (interpolatedTime));
                mAnimatedView.requestLayout();
            } else if (!mWasEndedAlready) {
                linearLayoutParams.leftMargin = mMarginEnd;
                mAnimatedView.requestLayout();
                mWasEndedAlready = true;
            }
        }
    }
}
