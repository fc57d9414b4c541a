/*
 * Animates a view's top margin from a start value to an end value by rewriting its layout params
 * each frame and requesting layout. A linear interpolator makes the margin move at a constant rate
 * over the duration. Both margins are read on every frame, so the setters can change them while
 * the animation runs. The constructor chooses RelativeLayout or LinearLayout params and shows the
 * view.
 */
package com.landato.wellnesscoach.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MTAnimationTop extends Animation {

    private View mAnimatedView;
    private LinearLayout.LayoutParams linearLayoutParams;
    private RelativeLayout.LayoutParams relativeLayoutParams;
    private boolean mWasEndedAlready = false;
    private int mMarginStart, mMarginEnd;
    private boolean isRelativeLayoutParams = false;

    public MTAnimationTop(View view, int duration, int marginStart, int marginEnd) {

        setDuration(duration);
        // With LinearInterpolator, interpolatedTime equals the fraction of the duration that has
        // elapsed.
        setInterpolator(new LinearInterpolator());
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
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (isRelativeLayoutParams) {
            // At time 1 the formula gives exactly the end margin, e.g. 50 + (int)((10 - 50) * 1) =
            // 10; the else branch below runs only for times above 1.
            if (interpolatedTime <= 1.f) {
                relativeLayoutParams.topMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * (interpolatedTime));
                mAnimatedView.requestLayout();
            } else if (!mWasEndedAlready) {
                relativeLayoutParams.topMargin = mMarginEnd;
                mAnimatedView.requestLayout();
                mWasEndedAlready = true;
            }
        } else {
            if (interpolatedTime <= 1.f) {
                linearLayoutParams.topMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * (interpolatedTime));
                mAnimatedView.requestLayout();
            } else if (!mWasEndedAlready) {
                linearLayoutParams.topMargin = mMarginEnd;
                mAnimatedView.requestLayout();
                mWasEndedAlready = true;
            }
        }
    }

    /*   GETTERS AND SETTERS */

    public int getmMarginEnd() {
        return mMarginEnd;
    }

    public int getmMarginStart() {
        return mMarginStart;
    }

    public void setmMarginEnd(int mMarginEnd) {
        // Takes effect at the next frame, because applyTransformation reads both margins every
        // time it runs.
        this.mMarginEnd = mMarginEnd;
    }

    public void setmMarginStart(int mMarginStart) {
        this.mMarginStart = mMarginStart;
    }
}
