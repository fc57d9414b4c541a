/*
 * Shows a view that inflates the popup_repas layout, scales and styles its picture and text, and
 * sends a tap on its clickable area to activity.back(true). It extends RelativeLayout directly
 * rather than MTPopupView, so it sets no title or buttons.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTPopupRepas extends RelativeLayout {

	/**
	 * Needed for the inflater, scaling, fonts and the back navigation on tap.
	 */
	private MTMainActivity activity;

	public MTPopupRepas(MTMainActivity mainActivity) {
		super(mainActivity);
		this.activity = mainActivity;
		// Both constructors assign the activity before construct, which depends on it.
		construct();
	}

	public MTPopupRepas(MTMainActivity mainActivity, AttributeSet attrs) {
		super(mainActivity, attrs);
		this.activity = mainActivity;
		construct();
	}

	private void construct() {
		// inflate layout
		LayoutInflater linf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linf.inflate(R.layout.popup_repas, this, true);


		// picto
		ImageView popupRepasImageView = (ImageView) findViewById(R.id.popupRepasImageView);
		MTUtils.scaleView(activity, popupRepasImageView, LayoutType.LinearLayout);
		// text
		TextView popupRepasTextView = (TextView) findViewById(R.id.popupRepasTextView);
		MTUtils.scaleView(activity, popupRepasTextView, LayoutType.LinearLayout);
		popupRepasTextView.setTypeface(MTFonts.getOpenLight(activity));


		// listeners
		findViewById(R.id.popupRepasClickableView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.back(true);
			}
		});
	}

}
