package com.landato.wellnesscoach.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with an index bar along its right edge instead of the framework's fast-scroll thumb.
 * The bar lists the sections of a SectionIndexer adapter; touching a letter jumps to its section.
 */
public class MTIndexableListView extends ListView {
	private MTIndexScroller mScroller;

	public MTIndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTIndexScroller getmScroller() {
		return mScroller;
	}

	/**
	 * true creates the index bar (shown at once), false removes it.
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		if (enabled) {
			if (mScroller == null) {
				mScroller = new MTIndexScroller(getContext(), this);
				mScroller.setAdapter(getAdapter());
				mScroller.onSizeChanged(getWidth(), getHeight());
			}
		} else {
			mScroller = null;
		}
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (mScroller != null) {
			mScroller.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mScroller != null && mScroller.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mScroller != null && mScroller.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		if (mScroller != null) {
			mScroller.setAdapter(adapter);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (mScroller != null) {
			mScroller.onSizeChanged(w, h);
		}
	}
}
