/*
 * Builds the premium offer landing screen, which has two exits. Learn more tracks a view and
 * pushes MTPremiumDetailFragment. Subscribe tracks the same label and pushes
 * MTPremiumSuscribe1Fragment, but only when the activity reports a connection. onAttach captures
 * the host activity, and construct does all the styling and click wiring from onActivityCreated,
 * once the view exists.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTPremiumFragment extends Fragment {
	
	private MTMainActivity activity;
	/**
	 * Affects only the default back button: when true the button is hidden, otherwise it is shown.
	 * It must be set before the view is built, because initNavbar reads it once, from construct.
	 */
	private boolean fromMenu;
	
	/**
	 * Sets up the navbar first, then scales each view with MTUtils.scaleView using the LayoutType
	 * given for that view, applies its font, and finally wires the two buttons.
	 */
	private void construct() {
		initNavbar();
		
		TextView premiumTitleTextView = (TextView)this.getView().findViewById(R.id.premiumTitleTextView);
		MTUtils.scaleView(activity, premiumTitleTextView, LayoutType.LinearLayout);
		premiumTitleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		RelativeLayout premiumTopLayout = (RelativeLayout)this.getView().findViewById(R.id.premiumTopLayout);
		MTUtils.scaleView(activity, premiumTopLayout, LayoutType.LinearLayout);
		
		ImageView premiumPictoImageView = (ImageView)this.getView().findViewById(R.id.premiumPictoImageView);
		MTUtils.scaleView(activity, premiumPictoImageView, LayoutType.RelativeLayout);
		
		TextView premiumSubtitleTextView = (TextView)this.getView().findViewById(R.id.premiumSubtitleTextView);
		MTUtils.scaleView(activity, premiumSubtitleTextView, LayoutType.LinearLayout);
		premiumSubtitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView premiumDescTextView = (TextView)this.getView().findViewById(R.id.premiumDescTextView);
		MTUtils.scaleView(activity, premiumDescTextView, LayoutType.LinearLayout);
		premiumDescTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView premiumSouscrireTextView = (TextView)this.getView().findViewById(R.id.premiumSouscrireTextView);
		MTUtils.scaleView(activity, premiumSouscrireTextView, LayoutType.LinearLayout);
		premiumSouscrireTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		TextView premiumSavoirPlusTextView = (TextView)this.getView().findViewById(R.id.premiumSavoirPlusTextView);
		MTUtils.scaleView(activity, premiumSavoirPlusTextView, LayoutType.LinearLayout);
		premiumSavoirPlusTextView.setTypeface(MTFonts.getMisoBold(activity));
		premiumSavoirPlusTextView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enSavoirPlusAction();
			}
		}  );
		
		premiumSouscrireTextView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a connection the tap is ignored, and nothing is tracked or pushed.
				if (activity.isConnected()) {
					suscribeAction();
				}
			}
		}  );
	}
	
	/**
	 * Logs the same tracking label as suscribeAction before pushing. The detail fragment keeps its
	 * default showSignUp of true.
	 */
	private void enSavoirPlusAction() {
		MTTracking.trackView(activity, "Offre premium HP (abonnement)");
		MTPremiumDetailFragment fragment = new MTPremiumDetailFragment();
		activity.pushFragment(fragment, true);
	}
	
	private void suscribeAction() {
		MTTracking.trackView(activity, "Offre premium HP (abonnement)");
		MTPremiumSuscribe1Fragment fragment = new MTPremiumSuscribe1Fragment();
		activity.pushFragment(fragment, true);
	}
	
	/**
	 * Gérer le type de la navbar.
	 */
	public void initNavbar() {		
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility((fromMenu==true?View.GONE:View.VISIBLE));
		
		LayoutParams defaultNavbarLayoutParams = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		defaultNavbarLayoutParams.height = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams mainFrameLayoutParams = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		mainFrameLayoutParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	public boolean isFromMenu() {
		return fromMenu;
	}

	public void setFromMenu(boolean fromMenu) {
		this.fromMenu = fromMenu;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// construct is the only setup step, run once the view exists.
		construct();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is an MTMainActivity.
		this.activity = (MTMainActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		return inflater.inflate( R.layout.fragment_premium, null);
	}
}
