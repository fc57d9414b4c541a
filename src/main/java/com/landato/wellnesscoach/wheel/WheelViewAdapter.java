package com.landato.wellnesscoach.wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views a WheelView shows.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * The view of the item at index; cachedView, when not null, is an earlier item view that may
	 * be reused.
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

}
