/*
 * Shows an activity-target popup with a value line, a seek bar that is only laid out here, and an
 * info icon that toggles a help text. construct inflates and scales the views and wires the icon
 * to helpAction, and reloadDatas then writes the value. helpAction expands or collapses the help
 * text over 300 ms and starts OpenTask, which blocks further taps until the same 300 ms have
 * passed. The isAnimationWork and isHelpShown flags are shared between the click handler and the
 * task.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTPopupCible extends MTPopupView {
	
	private MTMainActivity activity;
	
	// View - Layouts
	private TextView popupCibleValueTextView;

	private ImageView popupCibleInfoImageView;
	
	private TextView popupCibleHelpTextView;
				
	private SeekBar popupCibleSeekbar;
	
	// Datas
	private boolean isAnimationWork = false;	
	private boolean isHelpShown = false;				/** To know if the help textView is hidden or shown */
	
	// CONSTRUCTOR
	public MTPopupCible(MTMainActivity mainActivity) {
		super(mainActivity);
		
		activity = mainActivity;
		
		construct();
		reloadDatas();
	}

	public MTPopupCible(MTMainActivity mainActivity, AttributeSet attrs) {
		super(mainActivity, attrs);		

		activity = mainActivity;
		
		construct();
		reloadDatas();
	}

	
	// FUNCTION
	/**
	 * Apply when pressing the help button
	 */
	private void helpAction() {
		if (isAnimationWork) 
			return;
	
		isAnimationWork = true;
		// The task's 300 ms sleep matches the 300 ms duration passed to expand and collapse, so
		// the next tap is accepted only once the animation has had time to finish.
		new OpenTask().startTask();
		
		int resource = 0;
		
		// When the help is shown, it collapses and the icon reverts to the info picture. Otherwise
		// the help expands and the icon becomes a cross. Both animations use a height scaled from
		// 40.
		if (isHelpShown) {
			resource = R.drawable.picto_info_red;
			MTUtils.collapse(popupCibleHelpTextView, MTUtils.getRatioForHeight(activity, 40), 300);
		} else {
			resource = R.drawable.picto_cross;
			MTUtils.expand(popupCibleHelpTextView, MTUtils.getRatioForHeight(activity, 40), 300);
		}
		
		// Flipped after the animation starts, so the next accepted tap takes the other branch.
		isHelpShown = !isHelpShown;
		
		popupCibleInfoImageView.setBackgroundResource(resource);
	}
	
	/**
	 * Load the datas
	 */
	private void reloadDatas() {
        SpannableStringBuilder textSpannable = null;

		// The unit word is lowercased and appended to a fixed 8000. For a unit of "pas", the value
		// is "8000pas" and indexOf returns 4, so the double-size span covers just the four digits.
		String pas = getResources().getString(R.string.pas).toLowerCase();
		String value = "8000" + pas; 
        textSpannable = new SpannableStringBuilder(value);
        
        // Pas
        textSpannable.setSpan(new RelativeSizeSpan(2.0f), 0, value.indexOf(pas), 0);
        
        popupCibleValueTextView.setText(textSpannable);
	}

	/**
	 * Init view
	 */
	@Override
	protected void construct() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_cible, this, true);
		
		// The layout is inflated first so that the base setup and the lookups below find their
		// views.
		super.construct();

		// Bottom
		setButtonsText(getResources().getString(R.string.annuler), getResources().getString(R.string.valider), true);
		
		// Title
		setTitle(getResources().getString(R.string.ma_cible_activite));
		
		// Nav
		getPopupNavLayout().setBackgroundResource(R.layout.corner_header);
		getPopupNavTitleTextView().setTypeface(MTFonts.getOpenSemibold(activity));
		// The size is given in raw pixels scaled from 19, so it follows the screen-height ratio
		// rather than the user's font scale.
		getPopupNavTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 19));
		
		// Layout
		LinearLayout popupCibleLayout = (LinearLayout) findViewById(R.id.popupCibleLayout);
		MTUtils.scaleView(activity, popupCibleLayout, LayoutType.RelativeLayout);

		// Content
		LinearLayout popupCibleContentLayout = (LinearLayout) findViewById(R.id.popupCibleContentLayout);
		MTUtils.scaleView(activity, popupCibleContentLayout, LayoutType.LinearLayout);

		// Question
		TextView popupCibleQuestionTextView = (TextView) findViewById(R.id.popupCibleQuestionTextView);
		MTUtils.scaleView(activity, popupCibleQuestionTextView, LayoutType.LinearLayout);
		popupCibleQuestionTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		// Value
		RelativeLayout popupCibleValueLayout = (RelativeLayout) findViewById(R.id.popupCibleValueLayout);
		MTUtils.scaleView(activity, popupCibleValueLayout, LayoutType.LinearLayout);

		popupCibleValueTextView = (TextView) findViewById(R.id.popupCibleValueTextView);
		MTUtils.scaleView(activity, popupCibleValueTextView, LayoutType.RelativeLayout);
		popupCibleValueTextView.setTypeface(MTFonts.getOpenLight(activity));

		// Info
		popupCibleInfoImageView = (ImageView) findViewById(R.id.popupCibleInfoImageView);
		MTUtils.scaleView(activity, popupCibleInfoImageView, LayoutType.RelativeLayout);
		
		// Seekbar
		popupCibleSeekbar = (SeekBar) findViewById(R.id.popupCibleSeekbar);
		MTUtils.scaleView(activity, popupCibleSeekbar, LayoutType.LinearLayout);
		// Horizontal padding scaled from 11 at both ends of the seek bar, with no vertical
		// padding.
		popupCibleSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 11), 0, MTUtils.getRatioForHeight(activity, 11), 0);
		
		// Help
		popupCibleHelpTextView = (TextView) findViewById(R.id.popupCibleHelpTextView);
		MTUtils.scaleView(activity, popupCibleHelpTextView, LayoutType.LinearLayout);
		popupCibleHelpTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Event
		popupCibleInfoImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				helpAction();
			}
		});
	}
	

	// CLASS
	/**
	 * Task to open the view
	 */
	private class OpenTask extends MTAsyncTask {
		@Override
		protected Void doInBackground(Void... params) {
			// The task does no work besides the wait.
			try {
				// Make a waiting
				SystemClock.sleep(300);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reopens helpAction to taps once the wait is over.
			isAnimationWork = false;
		}
	}
	
}
