package com.landato.wellnesscoach.dragsortlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. Each adapter row is wrapped in an
 * MTDragSortItemView. While a row is dragged, its place stays empty and an image of it (made by
 * the float view manager) follows the finger; on release the drop listener gets the dragged row's
 * position and the position of the row under the finger. Positions exclude header views.
 */
public class MTDragSortListView extends ListView {
	private static final int FLOAT_ALPHA = 200;

	private boolean dragEnabled = true;
	private DropListener dropListener;
	private RemoveListener removeListener;
	private FloatViewManager floatViewManager;

	private int dragPosition = -1;
	private Bitmap floatBitmap;
	private int floatX;
	private int floatY;
	private int touchOffset;
	private Paint floatPaint = new Paint();

	public MTDragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		floatPaint.setAlpha(FLOAT_ALPHA);
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setFloatViewManager(FloatViewManager floatViewManager) {
		this.floatViewManager = floatViewManager;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter != null ? new MTDragSortAdapter(adapter) : null);
	}

	/**
	 * Starts dragging the row at position (without headers), touched y px below the list's top.
	 * Returns false when no drag can start.
	 */
	boolean startDrag(int position, int y) {
		if (!dragEnabled || dragPosition >= 0 || floatViewManager == null) {
			return false;
		}

		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (!(row instanceof MTDragSortItemView)) {
			return false;
		}

		floatBitmap = floatViewManager.onCreateFloatView(position);
		if (floatBitmap == null) {
			return false;
		}

		dragPosition = position;
		touchOffset = y - row.getTop();
		floatX = row.getLeft();
		floatY = y;
		setRowContentVisible((MTDragSortItemView) row, false);

		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	/**
	 * Moves the dragged image to y, scrolling the list when it nears the top or bottom edge.
	 */
	void dragTo(int y) {
		if (dragPosition < 0) {
			return;
		}

		floatY = y;
		int edge = getHeight() / 6;
		if (y < edge) {
			smoothScrollBy(-edge / 2, 100);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge / 2, 100);
		}
		invalidate();
	}

	/**
	 * Ends the drag at y. With drop, the drop listener is told the move; with remove, the remove
	 * listener is told the dragged row instead; with neither the row just returns to its place.
	 */
	void stopDrag(int y, boolean drop, boolean remove) {
		if (dragPosition < 0) {
			return;
		}

		int from = dragPosition;
		int to = getPositionAt(y);

		dragPosition = -1;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof MTDragSortItemView) {
				setRowContentVisible((MTDragSortItemView) getChildAt(i), true);
			}
		}
		floatViewManager.onDestroyFloatView(floatBitmap);
		floatBitmap = null;
		invalidate();

		if (remove && removeListener != null) {
			removeListener.remove(from);
		} else if (drop && dropListener != null && to >= 0) {
			dropListener.drop(from, to);
		}
	}

	/**
	 * The position (without headers) of the row at y. Above the first row it is the first row,
	 * below the last row (over the footers, or past them) the last row; -1 without rows.
	 */
	private int getPositionAt(int y) {
		int count = getAdapter() != null ? getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount() : 0;
		if (count <= 0) {
			return -1;
		}

		int position = getFirstVisiblePosition() + getChildCount() - 1;
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				position = getFirstVisiblePosition() + i;
				break;
			}
		}

		return Math.max(0, Math.min(count - 1, position - getHeaderViewsCount()));
	}

	private void setRowContentVisible(MTDragSortItemView row, boolean visible) {
		if (row.getChildCount() > 0) {
			row.getChildAt(0).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (floatBitmap != null) {
			canvas.drawBitmap(floatBitmap, floatX, floatY - touchOffset, floatPaint);
		}
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	/**
	 * Makes the image that follows the finger while the row at position (without headers) is
	 * dragged, and disposes of it afterwards.
	 */
	public interface FloatViewManager {
		Bitmap onCreateFloatView(int position);

		void onDestroyFloatView(Bitmap floatView);
	}

	/**
	 * Wraps each row of the app's adapter in an MTDragSortItemView, whose content stays hidden
	 * while that row is dragged.
	 */
	private class MTDragSortAdapter extends BaseAdapter {
		private ListAdapter adapter;

		MTDragSortAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MTDragSortItemView itemView;
			View child;

			if (convertView instanceof MTDragSortItemView) {
				itemView = (MTDragSortItemView) convertView;
				View oldChild = itemView.getChildCount() > 0 ? itemView.getChildAt(0) : null;
				child = adapter.getView(position, oldChild, itemView);
				if (child != oldChild) {
					itemView.removeAllViews();
					addRowContent(itemView, child);
				}
			} else {
				itemView = new MTDragSortItemView(getContext());
				child = adapter.getView(position, null, itemView);
				addRowContent(itemView, child);
			}

			child.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
			return itemView;
		}

		private void addRowContent(MTDragSortItemView itemView, View child) {
			// A row inflated without a parent has no layout params: it takes the row's width.
			if (child.getLayoutParams() == null) {
				itemView.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				itemView.addView(child);
			}
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}
	}
}
