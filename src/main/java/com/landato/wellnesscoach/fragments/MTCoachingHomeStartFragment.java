/*
 * Shows the coaching welcome screen that leads into the questionnaire. When the activity is
 * created, it configures the shared navigation bar, then looks up, scales and sets fonts on its
 * texts and picture. It also wires the start text to push MTCoachingQuestionFragment. fromMenu
 * must be set before onActivityCreated, because initNavbar reads it to decide whether the default
 * back button is visible.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTCoachingHomeStartFragment extends Fragment {

	private MTMainActivity activity;
	/**
	 * Set through setFromMenu by the code that opens this screen; it only affects the back button
	 * in initNavbar.
	 */
	private boolean fromMenu;
	
	private void construct() {
		initNavbar();
		
		TextView titleTextView = (TextView)getView().findViewById(R.id.homeStartTitleTextView);
		MTUtils.scaleView(activity, titleTextView, MTUtils.LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView bienvenueTextView = (TextView)getView().findViewById(R.id.homeStartBienvenueTextView);
		MTUtils.scaleView(activity, bienvenueTextView, MTUtils.LayoutType.LinearLayout);
		bienvenueTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView descTextView = (TextView)getView().findViewById(R.id.homeStartDescTextView);
		MTUtils.scaleView(activity, descTextView, MTUtils.LayoutType.LinearLayout);
		descTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView commencerTextView = (TextView)getView().findViewById(R.id.homeStartCommencerTextView);
		MTUtils.scaleView(activity, commencerTextView, MTUtils.LayoutType.LinearLayout);
		commencerTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		ImageView pictoImageView = (ImageView)getView().findViewById(R.id.homeStartPictoImageView);
		MTUtils.scaleView(activity, pictoImageView, MTUtils.LayoutType.LinearLayout);
		
		// The start text is the only view given a listener; tapping it opens the questionnaire.
		commencerTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				questionAction();
			}
		});
	}
	
	private void questionAction() {
		MTCoachingQuestionFragment fragment = new MTCoachingQuestionFragment();
		// Uses the plain push, unlike the back-animated push used when the personalised home
		// restarts the questionnaire.
		activity.pushFragment(fragment, true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_coaching_home_start, null);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an MTMainActivity, because the navigation bar and fragment pushes go
		// through its methods.
		this.activity = (MTMainActivity)activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Building here relies on getView() being non-null, since onCreateView has already
		// returned the inflated layout.
		construct();
	}
	
	/**
	 * Same bar setup as the personalised home: the default bar is shown, and both the bar height
	 * and the main frame's top margin are set to the scaled 54.
	 */
	public void initNavbar() {
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility((fromMenu? View.GONE:View.VISIBLE));
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		params.height = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		mainParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}

	public boolean isFromMenu() {
		return fromMenu;
	}

	public void setFromMenu(boolean fromMenu) {
		this.fromMenu = fromMenu;
	}
}
