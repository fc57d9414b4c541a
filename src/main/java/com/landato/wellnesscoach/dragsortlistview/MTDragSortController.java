package com.landato.wellnesscoach.dragsortlistview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Starts, moves and ends the drags of an MTDragSortListView from the touches on it, and makes the
 * image of the dragged row. A drag starts on a row's drag handle (the view with the drag handle
 * id, or the whole row without one): at once in drag init mode 0, otherwise once the finger moves.
 * With removal enabled, a row dragged sideways by more than half the list's width is removed
 * instead of moved.
 */
public class MTDragSortController implements View.OnTouchListener, MTDragSortListView.FloatViewManager {
	private static final int DRAG_ON_DOWN = 0;

	private MTDragSortListView listView;
	private int dragHandleId = 0;
	private boolean removeEnabled = false;
	private boolean sortEnabled = true;
	private int dragInitMode = 1;

	private int touchSlop;
	private int downPosition = -1;
	private int downX;
	private int downY;
	private boolean isDragging = false;

	public MTDragSortController(MTDragSortListView listView) {
		this.listView = listView;
		this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	public void setDragHandleId(int dragHandleId) {
		this.dragHandleId = dragHandleId;
	}

	public void setDragInitMode(int dragInitMode) {
		this.dragInitMode = dragInitMode;
	}

	public void setRemoveEnabled(boolean removeEnabled) {
		this.removeEnabled = removeEnabled;
	}

	public void setSortEnabled(boolean sortEnabled) {
		this.sortEnabled = sortEnabled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isDragging = false;
			downX = x;
			downY = y;
			downPosition = getHandlePositionAt(x, y);
			if (downPosition >= 0 && dragInitMode == DRAG_ON_DOWN) {
				return startDrag(event);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (isDragging) {
				listView.dragTo(y);
				return true;
			}
			if (downPosition >= 0 && (Math.abs(y - downY) > touchSlop || Math.abs(x - downX) > touchSlop)) {
				return startDrag(event);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downPosition = -1;
			if (isDragging) {
				isDragging = false;
				boolean released = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
				boolean remove = released && removeEnabled && Math.abs(x - downX) > listView.getWidth() / 2;
				listView.stopDrag(y, released && sortEnabled, remove);
				return true;
			}
			break;
		}

		return false;
	}

	/**
	 * Starts the drag of the touched row. The list is sent a cancel so that it neither scrolls
	 * nor clicks for this gesture.
	 */
	private boolean startDrag(MotionEvent event) {
		int position = downPosition;
		downPosition = -1;

		if ((!sortEnabled && !removeEnabled) || !listView.startDrag(position, downY)) {
			return false;
		}

		isDragging = true;
		listView.dragTo((int) event.getY());

		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		listView.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	/**
	 * The position (without headers) of the adapter row whose drag handle is at x, y; -1 if none.
	 */
	private int getHandlePositionAt(int x, int y) {
		if (!listView.isDragEnabled()) {
			return -1;
		}

		int listPosition = listView.pointToPosition(x, y);
		int position = listPosition - listView.getHeaderViewsCount();
		int count = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
		if (listPosition < 0 || position < 0 || position >= count) {
			return -1;
		}

		View row = listView.getChildAt(listPosition - listView.getFirstVisiblePosition());
		if (row == null) {
			return -1;
		}

		View handle = (dragHandleId != 0) ? row.findViewById(dragHandleId) : row;
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return -1;
		}

		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		listView.offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y) ? position : -1;
	}

	@Override
	public Bitmap onCreateFloatView(int position) {
		View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
		if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	public void onDestroyFloatView(Bitmap floatView) {
		if (floatView != null) {
			floatView.recycle();
		}
	}
}
