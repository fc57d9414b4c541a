package com.landato.wellnesscoach.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Vertical picker showing the adapter's item views, the current item centred. Dragging or
 * flinging moves the items and changes the current item as they pass the centre; when the
 * motion ends the nearest item settles in the centre. A tap reports the tapped item.
 */
public class WheelView extends ViewGroup {
	private static final int DEFAULT_VISIBLE_ITEMS = 3;
	private static final int SETTLE_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	/**
	 * How far, in px, the items are shifted down from their resting place (negative: up).
	 */
	private int scrollingOffset = 0;
	private int itemHeight = 0;

	// Item views and their place relative to the current item, in the same order.
	private ArrayList<View> itemViews = new ArrayList<View>();
	private ArrayList<Integer> itemPlaces = new ArrayList<Integer>();

	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private Scroller scroller;
	private int lastScrollerY;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float downY;
	private float lastTouchY;
	private boolean isDragging = false;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemsCount() {
		return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
	}

	/**
	 * Installs a new adapter and shows its items around the current item (kept, or moved to the
	 * last item when the new adapter has fewer). No change listener is called.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;

		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}

		buildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		buildItems();
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Moves to the item at index (wrapped on a cyclic wheel, otherwise kept within the items).
	 * Animated, the items scroll there and each item passed is reported to the change listeners;
	 * otherwise the listeners are told of the one change.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}

		index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index == currentItem) {
			return;
		}

		if (animated && itemHeight > 0) {
			scroller.forceFinished(true);
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, (currentItem - index) * itemHeight - scrollingOffset, SETTLE_DURATION * 2);
			invalidate();
		} else {
			scroller.forceFinished(true);
			scrollingOffset = 0;
			changeCurrentItem(index);
		}
	}

	private void changeCurrentItem(int index) {
		int count = getItemsCount();
		if (isCyclic && count > 0) {
			index = ((index % count) + count) % count;
		}

		int oldItem = currentItem;
		currentItem = index;
		buildItems();

		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldItem, index);
		}
	}

	/**
	 * Rebuilds the item views around the current item, enough to cover the wheel's height while
	 * it scrolls.
	 */
	private void buildItems() {
		removeAllViewsInLayout();
		itemViews.clear();
		itemPlaces.clear();

		int count = getItemsCount();
		if (count > 0) {
			int visible = (itemHeight > 0 && getHeight() > 0) ? (getHeight() + itemHeight - 1) / itemHeight : DEFAULT_VISIBLE_ITEMS;
			int around = visible / 2 + 1;

			for (int place = -around; place <= around; place++) {
				int index = currentItem + place;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}

				View view = viewAdapter.getItem(index, null, this);
				if (view == null) {
					continue;
				}

				LayoutParams params = view.getLayoutParams();
				if (params == null) {
					params = generateDefaultLayoutParams();
				}
				addViewInLayout(view, -1, params, true);
				itemViews.add(view);
				itemPlaces.add(place);
			}
		}

		if (getWidth() > 0) {
			for (View view : itemViews) {
				measureItem(view, getWidth() - getPaddingLeft() - getPaddingRight());
			}
			layoutItems();
		} else {
			requestLayout();
		}
		invalidate();
	}

	private void measureItem(View view, int width) {
		LayoutParams params = view.getLayoutParams();
		int heightSpec = (params != null && params.height > 0) ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightSpec);
	}

	private void layoutItems() {
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int centerTop = (getHeight() - itemHeight) / 2 + scrollingOffset;

		for (int i = 0; i < itemViews.size(); i++) {
			View view = itemViews.get(i);
			int top = centerTop + itemPlaces.get(i) * itemHeight + (itemHeight - view.getMeasuredHeight()) / 2;
			view.layout(left, top, right, top + view.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int maxItemWidth = 0;
		int maxItemHeight = 0;
		for (View view : itemViews) {
			if (widthMode == MeasureSpec.UNSPECIFIED) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				maxItemWidth = Math.max(maxItemWidth, view.getMeasuredWidth());
			}
		}
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			width = maxItemWidth + getPaddingLeft() + getPaddingRight();
		}

		for (View view : itemViews) {
			measureItem(view, width - getPaddingLeft() - getPaddingRight());
			maxItemHeight = Math.max(maxItemHeight, view.getMeasuredHeight());
		}
		itemHeight = maxItemHeight;

		int wantedHeight = itemHeight * DEFAULT_VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			height = wantedHeight;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, wantedHeight);
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The number of items needed to cover the height may have changed.
		post(new Runnable() {
			@Override
			public void run() {
				buildItems();
			}
		});
	}

	/**
	 * Shifts the items by delta px, moving the current item on each time an item crosses the
	 * centre. A non-cyclic wheel stops at its first and last items.
	 */
	private void scrollItems(int delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}

		scrollingOffset += delta;
		int half = itemHeight / 2;

		while (scrollingOffset > half && (isCyclic || currentItem > 0)) {
			scrollingOffset -= itemHeight;
			changeCurrentItem(currentItem - 1);
		}
		while (scrollingOffset < -half && (isCyclic || currentItem < getItemsCount() - 1)) {
			scrollingOffset += itemHeight;
			changeCurrentItem(currentItem + 1);
		}

		if (!isCyclic && ((currentItem <= 0 && scrollingOffset > 0) || (currentItem >= getItemsCount() - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}

		layoutItems();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			if (delta != 0) {
				scrollItems(delta);
			}
			invalidate();
		} else if (!isDragging && scrollingOffset != 0) {
			// Settles the nearest item in the centre.
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downY = event.getY();
			lastTouchY = downY;
			isDragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (!isDragging && Math.abs(event.getY() - downY) > touchSlop) {
				isDragging = true;
				lastTouchY = event.getY();
			}
			if (isDragging) {
				int delta = (int) (event.getY() - lastTouchY);
				if (delta != 0) {
					lastTouchY += delta;
					scrollItems(delta);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isDragging) {
				isDragging = false;
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollerY = 0;
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				}
				invalidate();
			} else {
				itemClicked(event.getY());
			}
			releaseVelocityTracker();
			break;

		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			invalidate();
			releaseVelocityTracker();
			break;
		}

		return true;
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void itemClicked(float y) {
		int count = getItemsCount();
		if (itemHeight <= 0 || count == 0) {
			return;
		}

		int place = Math.round((y - getHeight() / 2f - scrollingOffset) / itemHeight);
		int index = currentItem + place;
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}

		for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
			listener.onItemClicked(this, index);
		}
	}
}
