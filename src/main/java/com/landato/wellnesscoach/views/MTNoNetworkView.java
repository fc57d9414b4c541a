/*
 * Fills the no-network popup with a title, a description, a "more" link and a cancel button,
 * applying scaling and fonts when the view is built. Cancel asks the activity to hide the popup.
 * The "more" link builds an MTPopupHelp with detailed text and hands it to the activity's
 * two-argument hidePopup. Both buttons of that help popup also just hide the popup.
 */
package com.landato.wellnesscoach.views;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTNoNetworkView extends RelativeLayout
{
	private MTMainActivity	activity;
	
	public MTNoNetworkView(MTMainActivity activity)
	{
		super(activity);
		this.activity = activity;
		construct();
	}
	
	public MTNoNetworkView(MTMainActivity activity, AttributeSet attrs)
	{
		super(activity, attrs);
		this.activity = activity;
		construct();
	}
	
	private void construct()
	{
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this view, so the findViewById calls below search it.
		layoutInflater.inflate(R.layout.view_no_network, this, true);
		
		TextView noNetworkTitleTextView = (TextView) findViewById(R.id.noNetworkTitleTextView);
		MTUtils.scaleView(activity, noNetworkTitleTextView, MTUtils.LayoutType.LinearLayout);
		noNetworkTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView noNetworkDescTextView = (TextView) findViewById(R.id.noNetworkDescTextView);
		MTUtils.scaleView(activity, noNetworkDescTextView, MTUtils.LayoutType.LinearLayout);
		noNetworkDescTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView noNetworkMoreTextView = (TextView) findViewById(R.id.noNetworkMoreTextView);
		MTUtils.scaleView(activity, noNetworkMoreTextView, MTUtils.LayoutType.LinearLayout);
		noNetworkMoreTextView.setTypeface(MTFonts.getMisoBold(activity));
		noNetworkMoreTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				moreAction();
			}
		});
		
		ImageButton noNetworkCancelButton = (ImageButton) findViewById(R.id.noNetworkCancelButton);
		// The cancel button is scaled with the RelativeLayout type, while the text views use
		// LinearLayout.
		MTUtils.scaleView(activity, noNetworkCancelButton, MTUtils.LayoutType.RelativeLayout);
		noNetworkCancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				activity.hidePopup(true);
			}
		});
	}
	
	/**
	 * Builds the help popup from two string resources, with a height of 300 passed through
	 * getRatioForHeight. The positive and negative actions both call hidePopup(true), so either
	 * button closes it.
	 */
	private void moreAction()
	{
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		MTPopupHelp helpView = new MTPopupHelp(activity, getResources().getString(R.string.reseau_indisponible), getResources().getString(R.string.overlay_reseau_indisponible_details), MTUtils.getRatioForHeight(activity, 300));
		helpView.setLayoutParams(params);
		helpView.setOnPopupListener(new MTPopupView.MTPopupListener() {
			
			@Override
			public void positiveAction(MTPopupView popupView)
			{
				activity.hidePopup(true);
			}
			
			@Override
			public void negativeAction(MTPopupView popupView)
			{
				activity.hidePopup(true);
			}
		});
		
		// The help view goes to the two-argument hidePopup rather than to showPopup. How it
		// replaces the current popup is decided by the activity.
		activity.hidePopup(true, helpView);
	}
}
