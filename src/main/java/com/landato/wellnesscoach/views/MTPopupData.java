/*
 * Shows a popup with an image and a text; a tap on its clickable area navigates back. When a sleep
 * record has been set with setSleep, detaching the view from the window makes MTTrophyUtils count
 * sleep data and analyse that record's sleep time for the activity's user. setSleep must therefore
 * be called before the popup is removed for the analysis to happen.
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
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTPopupData extends RelativeLayout {
	
	private MTMainActivity activity;
	
	// Datas
	private boolean isSleepData = false;
	private MTSleep sleep;
	
	// CONSTRUCTOR	
	public MTPopupData(MTMainActivity mainActivity) {
		super(mainActivity);
		
		activity = mainActivity;
		
		construct();
	}

	public MTPopupData(MTMainActivity mainActivity, AttributeSet attrs) {
		super(mainActivity, attrs);		

		activity = mainActivity;
		
		construct();
	}

	
	// GETTER - SETTER
	public MTSleep getSleep() {
		return sleep;
	}

	
	// FUNCTION	
	/**
	 * Init view
	 */
	private void construct() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_data, this, true);
	
		// Image
		ImageView popupDataImageView = (ImageView) findViewById(R.id.popupDataImageView);
		MTUtils.scaleView(activity, popupDataImageView, LayoutType.LinearLayout);

		// Text
		TextView popupDataTextView = (TextView) findViewById(R.id.popupDataTextView);
		MTUtils.scaleView(activity, popupDataTextView, LayoutType.LinearLayout);
		popupDataTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Event
		findViewById(R.id.popupDataClickableView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.back(true);
			}
		});
	}
 	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Sleep
		if (isSleepData && sleep != null) {
			// A new MTTrophyUtils is built for the activity's current user; the sleep data are
			// counted before this record is analysed.
			MTTrophyUtils trophy = new MTTrophyUtils(activity, activity.getUser());
			trophy.countSleepDatas();
			trophy.analysisSleeptime(sleep);
		}
	} 
	
	/**
	 * Set the sleep
	 * @param mtSleep
	 */
	public void setSleep(MTSleep mtSleep) {
		// Passing null still sets the flag, but the null check on detach then skips the analysis.
		isSleepData = true;
		sleep = mtSleep;
	}

}
