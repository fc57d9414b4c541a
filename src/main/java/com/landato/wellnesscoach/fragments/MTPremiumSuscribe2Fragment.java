/*
 * Second step of a premium subscription flow hosted by MTMainActivity: it shows a recap of the
 * offer with a price label, a terms checkbox, a link to the sales conditions and continue and
 * cancel buttons. onAttach stores the host, onCreateView inflates the layout, and
 * onActivityCreated tracks the visit and calls construct, which styles the views through MTUtils
 * and MTFonts and wires the click handlers. The check flag, toggled by the checkbox image, gates
 * doneAction: only when it is set does the shared MTPremium object get a price and move on to
 * MTPremiumSuscribe3Fragment; otherwise the terms text turns red and an error line appears.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTPremium;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTPremiumSuscribe2Fragment extends Fragment {
	
	//
	// VARIABLES
	//
	
	private MTMainActivity activity;
	
	/**
	 * Subscription being built across the steps; the caller must set it before the user taps
	 * continue, since doneAction writes its price and forwards this same instance to step 3.
	 */
	private MTPremium premium;
	
	/**
	 * Kept as fields because checkAction swaps this image and doneAction recolors the terms text
	 * after construct has finished.
	 */
	private ImageView premiumSuscribe2TermsCheckImageView;
	private TextView premiumSuscribe2TermsTextView;
	
	private TextView premiumSuscribe2ErrorTextView;
	
	/**
	 * Whether the terms box is ticked; it starts false, so continue fails until the user has
	 * tapped the box an odd number of times.
	 */
	private boolean check = false;
	
	
	//
	// GETTERS AND SETTERS
	//
	
	public MTPremium getPremium() {
		return premium;
	}

	public void setPremium(MTPremium premium) {
		this.premium = premium;
	}
	
	
	//
	// OVERRIDES
	//
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The cast requires the host to be MTMainActivity; any other activity throws
		// ClassCastException here, and every nav bar and pushFragment call below relies on this
		// reference.
		this.activity = (MTMainActivity) activity;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_premium_suscribe_2, null);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MTTracking.trackView(activity, "Souscription étape 2 : visite");
		
		// Runs here rather than in onCreateView because construct reads views through getView(),
		// which only returns the layout after onCreateView has returned it.
		construct();
		
	}
	
	
	//
	// METHODS
	//
	
	public void initNavbar() {
		// Switches the shared navigation bar to its default variant with the menu icon and the
		// default back button, hiding the dashboard bar and the other back button.
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		
		activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackTextView().setVisibility(View.VISIBLE);
		
		// The bar height and the main frame's top margin both use MTUtils.getRatioForHeight for a
		// base of 54, so the content starts where the bar ends; both casts assume these views sit
		// in RelativeLayouts.
		LayoutParams navLayoutParams = (LayoutParams) activity.getNavLayoutParent().getLayoutParams();
		navLayoutParams.height = MTUtils.getRatioForHeight(activity, 54);
		
		LayoutParams mainLayoutParams = (LayoutParams) activity.getMainFrame().getLayoutParams();
		mainLayoutParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
		
	}
	
	private void construct() {
		initNavbar();
		
		TextView titleTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2TitleTextView);
		// Each view is passed to MTUtils.scaleView with the LayoutType of its parent container;
		// views inside a RelativeLayout use LayoutType.RelativeLayout instead.
		MTUtils.scaleView(activity, titleTextView, LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// steps
		ImageView stepImageView = (ImageView) getView().findViewById(R.id.premiumSuscribe2StepImageView);
		MTUtils.scaleView(activity, stepImageView, LayoutType.LinearLayout);
		
		LinearLayout stepTextLayout = (LinearLayout) getView().findViewById(R.id.premiumSuscribe2StepTextLayout);
		MTUtils.scaleView(activity, stepTextLayout, LayoutType.LinearLayout);
		
		TextView stepInfoTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2StepInfoTextView);
		MTUtils.scaleView(activity, stepInfoTextView, LayoutType.LinearLayout);
		stepInfoTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView stepRecapTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2StepRecapTextView);
		MTUtils.scaleView(activity, stepRecapTextView, LayoutType.LinearLayout);
		// The recap label is the only step label set in semibold, marking it as the current step
		// among info, recap, payment and confirm.
		stepRecapTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView stepPaiementTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2StepPaiementTextView);
		MTUtils.scaleView(activity, stepPaiementTextView, LayoutType.LinearLayout);
		stepPaiementTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView stepConfirmTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2StepConfirmTextView);
		MTUtils.scaleView(activity, stepConfirmTextView, LayoutType.LinearLayout);
		stepConfirmTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// content
		TextView textView = (TextView) getView().findViewById(R.id.premiumSuscribe2TextView);
		MTUtils.scaleView(activity, textView, LayoutType.LinearLayout);
		textView.setTypeface(MTFonts.getOpenLight(activity));
		
		View separatorView = (View) getView().findViewById(R.id.premiumSuscribe2SeparatorView);
		MTUtils.scaleView(activity, separatorView, LayoutType.LinearLayout);
		
		LinearLayout textTopLayout = (LinearLayout) getView().findViewById(R.id.premiumSuscribe2TextTopLayout);
		MTUtils.scaleView(activity, textTopLayout, LayoutType.LinearLayout);
		
		RelativeLayout textBottomLayout = (RelativeLayout) getView().findViewById(R.id.premiumSuscribe2TextBottomLayout);
		MTUtils.scaleView(activity, textBottomLayout, LayoutType.LinearLayout);
		
		TextView abonnementTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2AbonnementTextView);
		MTUtils.scaleView(activity, abonnementTextView, LayoutType.LinearLayout);
		abonnementTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView descTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2DescTextView);
		MTUtils.scaleView(activity, descTextView, LayoutType.LinearLayout);
		descTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView montantTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2MontantTextView);
		MTUtils.scaleView(activity, montantTextView, LayoutType.LinearLayout);
		montantTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView tvaTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2TvaTextView);
		MTUtils.scaleView(activity, tvaTextView, LayoutType.LinearLayout);
		tvaTextView.setTypeface(MTFonts.getOpenLightItalic(activity));
		
		TextView valueTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2ValueTextView);
		MTUtils.scaleView(activity, valueTextView, LayoutType.RelativeLayout);
		valueTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		// The price label joins two string resources with a space, amount first and currency
		// second.
		valueTextView.setText(getResources().getString(R.string.montant_premium) + " " + getResources().getString(R.string.devise_premium));
		
		RelativeLayout termsLayout = (RelativeLayout) getView().findViewById(R.id.premiumSuscribe2TermsLayout);
		MTUtils.scaleView(activity, termsLayout, LayoutType.LinearLayout);
		
		premiumSuscribe2TermsCheckImageView = (ImageView) getView().findViewById(R.id.premiumSuscribe2TermsCheckImageView);
		MTUtils.scaleView(activity, premiumSuscribe2TermsCheckImageView, LayoutType.RelativeLayout);
		
		premiumSuscribe2TermsTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2TermsTextView);
		MTUtils.scaleView(activity, premiumSuscribe2TermsTextView, LayoutType.RelativeLayout);
		premiumSuscribe2TermsTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		String coche = getResources().getString(R.string.coche_case_premium);
		String conditions = getResources().getString(R.string.conditions_vente);
		SpannableStringBuilder valueText = new SpannableStringBuilder(coche);
		// Underlines only the conditions phrase inside the checkbox label, which must contain it:
		// with a 30-character label whose phrase starts at index 12 and is 10 characters long, the
		// span covers 12 to 22; if the phrase is absent, indexOf returns -1 and setSpan throws.
		valueText.setSpan(new UnderlineSpan(), coche.indexOf(conditions), coche.indexOf(conditions) + conditions.length(), 0);
		premiumSuscribe2TermsTextView.setText(valueText);
		// Tapping the label opens the conditions screen; ticking the box happens only through the
		// check image.
		premiumSuscribe2TermsTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cgvAction();
				
			}
			
		});
		
		premiumSuscribe2ErrorTextView =(TextView) getView().findViewById(R.id.premiumSuscribe2ErrorTextView);
		MTUtils.scaleView(activity, premiumSuscribe2ErrorTextView, LayoutType.LinearLayout);
		premiumSuscribe2ErrorTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		LinearLayout modeLayout = (LinearLayout) getView().findViewById(R.id.premiumSuscribe2ModeLayout);
		MTUtils.scaleView(activity, modeLayout, LayoutType.LinearLayout);
		
		TextView modeTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2ModeTextView);
		MTUtils.scaleView(activity, modeTextView, LayoutType.LinearLayout);
		modeTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		ImageView visaImageView = (ImageView) getView().findViewById(R.id.premiumSuscribe2VisaImageView);
		MTUtils.scaleView(activity, visaImageView, LayoutType.RelativeLayout);
		
		ImageView cbImageView = (ImageView) getView().findViewById(R.id.premiumSuscribe2CbImageView);
		MTUtils.scaleView(activity, cbImageView, LayoutType.RelativeLayout);
		
		ImageView mastercardImageView = (ImageView) getView().findViewById(R.id.premiumSuscribe2MastercardImageView);
		MTUtils.scaleView(activity, mastercardImageView, LayoutType.RelativeLayout);
		
		TextView continueTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2ContinueTextView);
		MTUtils.scaleView(activity, continueTextView, LayoutType.LinearLayout);
		continueTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		TextView cancelTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2CancelTextView);
		MTUtils.scaleView(activity, cancelTextView, LayoutType.LinearLayout);
		cancelTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		continueTextView.setText(getResources().getString(R.string.continuer).toUpperCase());
		cancelTextView.setText(getResources().getString(R.string.annuler).toUpperCase());
		
		TextView redirectTextView = (TextView) getView().findViewById(R.id.premiumSuscribe2RedirectTextView);
		MTUtils.scaleView(activity, redirectTextView, LayoutType.LinearLayout);
		redirectTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		premiumSuscribe2TermsCheckImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkAction();
				
			}
			
		});
		
		continueTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doneAction();
				
			}
			
		});
		
		cancelTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelAction();
				
			}
			
		});
		
	}
	
	/**
	 * Pushes a new conditions fragment through the host activity.
	 */
	private void cgvAction() {
		MTCgvFragment fragment = new MTCgvFragment();
		activity.pushFragment(fragment, true);
		
	}
	
	private void checkAction() {
		check = !check;
		// Flips the flag and shows the matching drawable, so the image mirrors the current value
		// of check.
		premiumSuscribe2TermsCheckImageView.setBackgroundResource(check ? R.drawable.check_on : R.drawable.check_empty);
		
	}
	
	private void doneAction() {
		MTTracking.trackView(activity, "Souscription étape 2 : clics");
		
		// Clears any earlier error styling first, so a retry after a failed attempt starts from
		// black text and a hidden error line.
		premiumSuscribe2TermsTextView.setTextColor(Color.BLACK);
		premiumSuscribe2ErrorTextView.setVisibility(View.GONE);
		
		if(check){
			MTPremiumSuscribe3Fragment fragment = new MTPremiumSuscribe3Fragment();
			// Sets the price to the fixed string "150" on the shared object before handing it to
			// step 3, which posts it.
			premium.setPrix("150");
			fragment.setPremium(premium);
			activity.pushFragment(fragment, true);
			
		} else{
			// Failure path: the terms text takes the red_default color and the error line stays
			// visible until the next tap on continue.
			premiumSuscribe2TermsTextView.setTextColor(getResources().getColor(R.color.red_default));
			premiumSuscribe2ErrorTextView.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void cancelAction() {
		// Logs the same click event as continue, then goes back through the host activity.
		MTTracking.trackView(activity, "Souscription étape 2 : clics");
		
		activity.back(true);
	}

}
