/*
 * Shows a popup with a single close button and a fixed block of text taken from a string resource,
 * built on the shared MTPopupView frame. Each constructor stores the activity and calls construct,
 * which inflates this popup's layout before running the base setup and then styles the content.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTPopupCharte extends MTPopupView {
	
	private MTMainActivity activity;
	
	// CONSTRUCTOR	
	public MTPopupCharte(MTMainActivity mainActivity) {
		super(mainActivity);
		
		activity = mainActivity;
		
		construct();
	}

	public MTPopupCharte(MTMainActivity mainActivity, AttributeSet attrs) {
		super(mainActivity, attrs);		

		activity = mainActivity;
		
		construct();
	}

	
	// FUNCTION	
	@Override
	protected void construct() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_charte, this, true);
		
		// The layout is inflated into this view first, so the lookups done in super.construct and
		// below run against it.
		super.construct();
		
		// Bottom
		setButtonsText("", getResources().getString(R.string.fermer), false);
		getPopupBottomPositiveTextView().setTypeface(MTFonts.getOpenLight(activity));

		// Title
		setTitle(getResources().getString(R.string.charte_engagement));
		
		// Linear layout
		LinearLayout popupCharteContentLayout = (LinearLayout) findViewById(R.id.popupCharteContentLayout);
		// The content layout is scaled as a child of a RelativeLayout, and the text as a child of
		// a FrameLayout, matching each view's parent type.
		MTUtils.scaleView(activity, popupCharteContentLayout, LayoutType.RelativeLayout);
		
		// TextView
		TextView popupCharteTextView = (TextView) findViewById(R.id.popupCharteTextView);
		MTUtils.scaleView(activity, popupCharteTextView, LayoutType.FrameLayout);
		popupCharteTextView.setTypeface(MTFonts.getOpenLight(activity));
		// The text gets a white background behind it.
		popupCharteTextView.setBackgroundResource(android.R.color.white);
		
		SpannableStringBuilder popupCharteTextSpannable = null;
		getResources().getString(R.string.charte_engagement_titre);
		
		// The resource text is shown as is; no spans are applied to the builder.
		popupCharteTextSpannable = new SpannableStringBuilder(getResources().getString(R.string.charte_engagement_texte));
		popupCharteTextView.setText(popupCharteTextSpannable);
	}
	 	
}
