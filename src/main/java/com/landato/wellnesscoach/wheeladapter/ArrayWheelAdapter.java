package com.landato.wellnesscoach.wheeladapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landato.wellnesscoach.wheel.WheelViewAdapter;

/**
 * Wheel adapter showing each array element's text in a TextView. Subclasses restyle the view in
 * configureTextView, which runs after the text is set.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	protected Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
		view.setTextColor(0xFF333333);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	}

	/**
	 * Returns null for an index outside the array.
	 */
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (items == null || index < 0 || index >= items.length) {
			return null;
		}

		TextView view = (cachedView instanceof TextView) ? (TextView) cachedView : new TextView(context);
		T item = items[index];
		view.setText(item != null ? item.toString() : "");
		configureTextView(view);

		return view;
	}

	@Override
	public int getItemsCount() {
		return items != null ? items.length : 0;
	}
}
