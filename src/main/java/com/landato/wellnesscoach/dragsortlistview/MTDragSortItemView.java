/*
 * Wraps one child view as a full-width, wrap-content list row whose own height can differ from the
 * child's, pinning the child to the top or bottom edge. onMeasure measures the child with an
 * unbounded height; when the parent gives no height limit, the row takes its fixed layout height
 * if one is set, else the child's height. onLayout then places the child according to the stored
 * gravity.
 */
package com.landato.wellnesscoach.dragsortlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class MTDragSortItemView extends ViewGroup {

    private int mGravity = Gravity.TOP;

    public MTDragSortItemView(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public int getGravity() {
        return mGravity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);

        if (child == null) {
            return;
        }

        // Any gravity other than TOP anchors the child to the bottom edge, leaving empty space
        // above it in a taller row.
        if (mGravity == Gravity.TOP) {
            child.layout(0, 0, getMeasuredWidth(), child.getMeasuredHeight());
        } else {
            // For example, a row 120 tall with a child 80 tall places the child from 40 to 120.
            child.layout(0, getMeasuredHeight() - child.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);

        View child = getChildAt(0);

        if (child == null) {
            // A row with no child takes no vertical space.
            setMeasuredDimension(width, 0);
            return;
        } else {
            if (child.isLayoutRequested()) {
                // With UNSPECIFIED height the child reports its natural height whatever the row's
                // height; if no layout was requested, its earlier measurement is reused.
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }

            // With EXACTLY or AT_MOST the row takes the spec size, not the child's height.
            if (mode == MeasureSpec.UNSPECIFIED) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams.height > 0) {
                    height = layoutParams.height;
                } else {
                    height = child.getMeasuredHeight();
                }
            }
        }

        setMeasuredDimension(width, height);
    }

    public void setGravity(int gravity) {
        this.mGravity = gravity;
    }
}
