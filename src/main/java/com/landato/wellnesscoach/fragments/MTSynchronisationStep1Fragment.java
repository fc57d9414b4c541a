/*
 * First step of the synchronisation flow: shows a description, an info button and a start control.
 * Tapping start checks Bluetooth at that moment. If the default adapter exists and is enabled, it
 * pushes MTSynchronisationStep2Fragment; otherwise it shows a popup whose positive action opens
 * the system Bluetooth settings. The info button shows an MTSynchronisationInfoView through the
 * activity's popup mechanism. Everything here goes through the activity field set in onAttach.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.views.MTSynchronisationInfoView;

public class MTSynchronisationStep1Fragment extends Fragment {
	
	private MTMainActivity activity;

	/**
	 * This only opens the settings screen, and Bluetooth state is not checked again on return. The
	 * user has to tap start once more to move on.
	 */
	private void activateBluetoothAction() {
		// Appeler les reglages pour allumer le BlueTooth
		
		Intent in = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		// startActivity throws ActivityNotFoundException when no activity handles the Bluetooth
		// settings action.
		startActivity(in);
	}
	/**
	 * Construction de la page
	 */
	private void construct() {
		
		initNavbar();
		
		final TextView titleTextView = (TextView) getView().findViewById(R.id.synchronisationStep1TitleTextView);
		MTUtils.scaleView(activity, titleTextView, LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));

		final LinearLayout descriptionLayout = (LinearLayout) getView().findViewById(R.id.synchronisationStep1DescriptionLayout);
		MTUtils.scaleView(activity, descriptionLayout, LayoutType.LinearLayout);

		final TextView descriptionTextView = (TextView) getView().findViewById(R.id.synchronisationStep1DescriptionTextView);
		MTUtils.scaleView(activity, descriptionTextView, LayoutType.LinearLayout);
		descriptionTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		final ImageButton infoButton = (ImageButton) getView().findViewById(R.id.synchronisationStep1InfoButton);
		MTUtils.scaleView(activity, infoButton, LayoutType.LinearLayout);
		
		final View separatorView = getView().findViewById(R.id.synchronisationStep1SeparatorView);
		MTUtils.scaleView(activity, separatorView, LayoutType.LinearLayout);

		final RelativeLayout coeurLayout = (RelativeLayout) getView().findViewById(R.id.synchronisationStep1CoeurLayout);
		MTUtils.scaleView(activity, coeurLayout, LayoutType.LinearLayout);
		
		final ImageView loaderImageView = (ImageView) getView().findViewById(R.id.synchronisationStep1Loader);
		MTUtils.scaleView(activity, loaderImageView, LayoutType.RelativeLayout);

		final TextView demarrerTextView = (TextView) getView().findViewById(R.id.synchronisationStep1DemarrerTextView);
		MTUtils.scaleView(activity, demarrerTextView, LayoutType.LinearLayout);
		demarrerTextView.setTypeface(MTFonts.getMisoBold(activity));
		demarrerTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doneAction();
			}
		});

		infoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupAction();
			}
		});
	}

	/**
	 * Action click sur le bouton demarrer
	 */
	private void doneAction() {

		// The check runs on every tap, so a user who has since turned Bluetooth on goes straight
		// to step 2.
		if (this.getBlueToothOn()) {
			final MTSynchronisationStep2Fragment fragment = new MTSynchronisationStep2Fragment();
			activity.pushFragment(fragment, true);
		} else {
			// Blue tooth n'est pas encore demarre
			// Popup proposant d'ouvrir les parametres
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			

		    // The popup gets an empty title and full-screen layout parameters. The listener below
		    // closes it itself in both actions.
		    final MTPopupMessage popup = new MTPopupMessage(activity, "", getResources().getString(R.string.activation_bluetooth),
		    		getResources().getString(R.string.annuler), getResources().getString(R.string.reglages), true);
		    
			popup.setLayoutParams(params);
			
			popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
				@Override
				public void negativeAction(MTPopupView view) {
					popup.close(true);
				}
				
				@Override
				public void positiveAction(MTPopupView view) {
					
					// Settings are opened first and the popup closed right after, so the popup is
					// gone when the user comes back.
					activateBluetoothAction();
					popup.close(true);
				}
			});
			
			activity.showPopup(popup);
		}
	}

	private boolean getBlueToothOn() {

		// getDefaultAdapter returns null on devices without Bluetooth, so those devices always get
		// the popup and never reach step 2.
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		// Verifie que l'adapter existe et que le bluetooth est active
		if (adapter != null && adapter.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * Action click sur le bouton d'information de popup
	 */
	private void popupAction() {
		
		// Full-screen parameters, as for the Bluetooth popup, so the info view matches its parent
		// in both directions.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		final MTSynchronisationInfoView view = new MTSynchronisationInfoView(activity);
		view.setLayoutParams(params);

		activity.showPopup(view);
	}
	
	// Place tous les elements propres a l'affichage de la navBar
	public void initNavbar() {
		
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		// The back button stays hidden on this step, unlike on the product screens.
		activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);
		
		// Change la taille de la navbar
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		// The same 54-based height and top margin as the other screens keep the main frame
		// directly under the bar.
		params.height = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		params1.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}


	// **********************************
	// LISTENERS
	// **********************************
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// construct() needs both the inflated view and the activity, and both are set by this
		// point.
		this.construct();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if attached to any activity other than MTMainActivity.
		this.activity = (MTMainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A null root means the layout_ attributes on the layout's root are not applied when
		// inflating.
		View view = inflater.inflate(R.layout.fragment_synchronisation_step_1, null);
		return view;
	}

}
