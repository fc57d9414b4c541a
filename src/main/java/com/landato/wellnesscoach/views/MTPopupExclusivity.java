/*
 * Asks for an offer code in a popup and checks it against a string resource, ignoring case. The
 * first taps on the positive button validate the code. A match shows a success message, reduces
 * the bottom bar to one close button and sends a promo request in the background. A mismatch shows
 * an error and allows a retry. Once a code has matched, isClose makes the same button hide the
 * popup. The negative button hides the popup at any time, and both buttons hide the keyboard
 * first.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.webservices.MTWebservices;

public class MTPopupExclusivity extends RelativeLayout {
	
	private MTMainActivity activity;
	
	// View - Layouts
	private TextView popupBottomNegativeTextView;
	private TextView popupBottomPositiveTextView;
	
	private View popupBottomButtonSeparatorView;
	
	private TextView popupExclusivityInfoTextView;

	private EditText popupExclusivityEditText;
		
	/**
	 * Stays false until a correct code is entered, and is never reset afterwards.
	 */
	private boolean isClose = false;
	
	// CONSTRUCTOR	
	public MTPopupExclusivity(MTMainActivity mainActivity) {
		super(mainActivity);
		
		activity = mainActivity;
		
		construct();
	}

	public MTPopupExclusivity(MTMainActivity mainActivity, AttributeSet attrs) {
		super(mainActivity, attrs);		

		activity = mainActivity;
		
		construct();
	}


	// FUNCTION	
	/**
	 * Set the text of the textView button
	 * @param negativeText
	 * @param positiveText
	 */
	public void setButtonsText(String negativeText, String positiveText, boolean isPositiveAction) {
		// Both buttons
		if (negativeText != null && negativeText.length() != 0) {
			if (negativeText.length() > 0 && positiveText.length() > 0) {
				popupBottomNegativeTextView.setText(negativeText);
				popupBottomPositiveTextView.setText(positiveText);
			}
		} 
		// Positive button only
		else {
			popupBottomNegativeTextView.setVisibility(View.GONE);
			popupBottomButtonSeparatorView.setVisibility(View.GONE);
			
			popupBottomPositiveTextView.setText(positiveText);
			
			if (!isPositiveAction)
				popupBottomPositiveTextView.setTextColor(Color.BLACK);
			else
				popupBottomPositiveTextView.setTextColor(getResources().getColor(R.color.red_default));
		}
	}
	
	/**
	 * Init view
	 */
	protected void construct() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_exclusivity, this, true);

		// Bottom layout
		RelativeLayout popupBottomLayout = (RelativeLayout) findViewById(R.id.popupBottomLayout);
		MTUtils.scaleView(activity, popupBottomLayout, LayoutType.LinearLayout);

		// Separator
		View popupBottomSeparatorView = (View) findViewById(R.id.popupBottomSeparatorView);
		MTUtils.scaleView(activity, popupBottomSeparatorView, LayoutType.RelativeLayout);

		// Button negative
		popupBottomNegativeTextView = (TextView) findViewById(R.id.popupBottomNegativeTextView);
		MTUtils.scaleView(activity, popupBottomNegativeTextView, LayoutType.LinearLayout);
		popupBottomNegativeTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Button separator
		popupBottomButtonSeparatorView = (View) findViewById(R.id.popupBottomButtonSeparatorView);
		MTUtils.scaleView(activity, popupBottomButtonSeparatorView, LayoutType.LinearLayout);
		
		// Button positive
		popupBottomPositiveTextView = (TextView) findViewById(R.id.popupBottomPositiveTextView);
		MTUtils.scaleView(activity, popupBottomPositiveTextView, LayoutType.LinearLayout);
		popupBottomPositiveTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		// Set the text
		setButtonsText(getResources().getString(R.string.offre_no_code), getResources().getString(R.string.valider), true);
		
		// Layout view
		LinearLayout popupExclusivityContentLayout = (LinearLayout) findViewById(R.id.popupExclusivityContentLayout);
		MTUtils.scaleView(activity, popupExclusivityContentLayout, LayoutType.RelativeLayout);
		
		// Texts
		TextView popupExclusivityTitleTextView = (TextView) findViewById(R.id.popupExclusivityTitleTextView);
		MTUtils.scaleView(activity, popupExclusivityTitleTextView, LayoutType.LinearLayout);
		popupExclusivityTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		popupExclusivityInfoTextView = (TextView) findViewById(R.id.popupExclusivityInfoTextView);
		MTUtils.scaleView(activity, popupExclusivityInfoTextView, LayoutType.LinearLayout);
		popupExclusivityInfoTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		// Edit code
		popupExclusivityEditText = (EditText) findViewById(R.id.popupExclusivityEditText);
		MTUtils.scaleView(activity, popupExclusivityEditText, LayoutType.LinearLayout);
		popupExclusivityEditText.setTypeface(MTFonts.getOpenLight(activity));
	
		TextView popupExclusivityTextView = (TextView) findViewById(R.id.popupExclusivityTextView);
		MTUtils.scaleView(activity, popupExclusivityTextView, LayoutType.LinearLayout);
		popupExclusivityTextView.setTypeface(MTFonts.getOpenLight(activity));
	
		// Event
		popupBottomPositiveTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide keyboard
				MTUtils.hideKeyboard(activity, popupExclusivityEditText);
				
				// Once a code has matched, this button only closes; the code is not checked again.
				if (isClose) {
					activity.hidePopup(true, true);
				} else {
					// Check password
					boolean rightPassword = popupExclusivityEditText.getText().toString().toLowerCase().contentEquals(getResources().getString(R.string.offre_password).toLowerCase());
					// The message is shown for both outcomes; after a mismatch, isClose stays
					// false, so the next tap checks again.
					popupExclusivityInfoTextView.setVisibility(View.VISIBLE);
					popupExclusivityInfoTextView.setText(getResources().getString(rightPassword ? R.string.offre_ok : R.string.offre_error));
					popupExclusivityInfoTextView.setTextColor(getResources().getColor(rightPassword ? R.color.green_validation : R.color.red_default));

					if (rightPassword) {
						isClose = rightPassword;
						
						// Change button
						setButtonsText(null, activity.getResources().getString(R.string.fermer), false);

						// Send promo
						new PromoTask().startTask();
					}
				}
			}
		});
		
		popupBottomNegativeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide keyboard
				MTUtils.hideKeyboard(activity, popupExclusivityEditText);

				activity.hidePopup(true, true);
			}
		});
	}
	

	// CLASS
	/**
	 * Task to send the promo
	 */
	private class PromoTask extends MTAsyncTask {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception is only logged, so the popup shows success whatever the request's
				// outcome.
				MTWebservices.promo(activity, activity.getUser());
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

}
