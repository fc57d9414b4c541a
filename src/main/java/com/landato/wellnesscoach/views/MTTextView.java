package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's plain text view, usable from code and from layouts.
 */
public class MTTextView extends TextView {

	public MTTextView(Context context) {
		super(context);
	}

	public MTTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
