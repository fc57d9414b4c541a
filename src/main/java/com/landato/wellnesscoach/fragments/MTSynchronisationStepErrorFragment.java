/*
 * Shows an error screen for the synchronisation step and offers three ways out of it. Once the
 * host activity exists, construct sets up the shared navigation bar, scales the layout's views,
 * sets their fonts and wires three click actions. The info button opens an
 * MTSynchronisationInfoView popup through the activity, one text opens the system Bluetooth
 * settings, and another leaves through activity.back(true). onAttach must store the MTMainActivity
 * before onActivityCreated runs construct, and the fragment lifecycle calls them in that order.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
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
import com.landato.wellnesscoach.views.MTSynchronisationInfoView;

public class MTSynchronisationStepErrorFragment extends Fragment
{
	/**
	 * Set in onAttach and used by every other method for scaling, fonts, the navigation bar, the
	 * popup and back navigation, so it must be assigned before construct runs.
	 */
	private MTMainActivity activity;
	
	//
	// Méthodes perso
	
	private void activateBluetoothAction()
	{
		// Starts the system Bluetooth settings as a separate activity; this fragment stays
		// underneath, and the user returns to it with the system back key.
		startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));	
	}
	
	/**
	 * Called only from onActivityCreated, after onCreateView has inflated the layout; getView()
	 * returns null before that, so an earlier call would throw a NullPointerException.
	 */
	private void construct()
	{
		initNavbar();
		
		
		//
		// Récupération des éléments
		TextView titleTextView = (TextView)getView().findViewById(R.id.synchronisationStepErrorTitleTextView);
		MTUtils.scaleView(activity, titleTextView, MTUtils.LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		LinearLayout descriptionLayout = (LinearLayout)getView().findViewById(R.id.synchronisationStepErrorDescriptionLayout);
		MTUtils.scaleView(activity, descriptionLayout, MTUtils.LayoutType.LinearLayout);
		
		TextView descriptionTextView = (TextView)getView().findViewById(R.id.synchronisationStepErrorDescriptionTextView);
		MTUtils.scaleView(activity, descriptionTextView, MTUtils.LayoutType.LinearLayout);
		descriptionTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		ImageButton infoButton = (ImageButton)getView().findViewById(R.id.synchronisationStepErrorInfoButton);
		MTUtils.scaleView(activity, infoButton, MTUtils.LayoutType.LinearLayout);
		
		View separatorView = (View)getView().findViewById(R.id.synchronisationStepErrorSeparatorView);
		MTUtils.scaleView(activity, separatorView, MTUtils.LayoutType.LinearLayout);
		
		RelativeLayout coeurLayout = (RelativeLayout)getView().findViewById(R.id.synchronisationStepErrorCoeurLayout);
		MTUtils.scaleView(activity, coeurLayout, MTUtils.LayoutType.LinearLayout);
		
		//
		// Champs coeurLayout
		ImageView coeurImageView = (ImageView)getView().findViewById(R.id.synchronisationStepErrorCoeurImageView);
		// The two views in the coeurLayout section use LayoutType.RelativeLayout rather than
		// LinearLayout, matching that coeurLayout is a RelativeLayout.
		MTUtils.scaleView(activity, coeurImageView, MTUtils.LayoutType.RelativeLayout);
		
		TextView textView = (TextView)getView().findViewById(R.id.synchronisationStepErrorTextView);
		MTUtils.scaleView(activity, textView, MTUtils.LayoutType.RelativeLayout);
		textView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView merciTextView = (TextView)getView().findViewById(R.id.synchronisationStepErrorMerciTextView);
		MTUtils.scaleView(activity, merciTextView, MTUtils.LayoutType.LinearLayout);
		merciTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView rechercherTextView = (TextView)getView().findViewById(R.id.synchronisationStepErrorRechercherTextView);
		MTUtils.scaleView(activity, rechercherTextView, MTUtils.LayoutType.LinearLayout);
		rechercherTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		TextView verifierTextView = (TextView)getView().findViewById(R.id.synchronisationStepErrorVerifierTextView);
		MTUtils.scaleView(activity, verifierTextView, MTUtils.LayoutType.LinearLayout);
		verifierTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		//
		// Actions
		infoButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				popupAction();	
			}
		});
		
		verifierTextView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				activateBluetoothAction();	
			}
		});
		
		rechercherTextView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Leaves this error screen through the activity's own back handling rather than
				// through the fragment manager.
				activity.back(true);
			}
		});
	}

	private void popupAction()
	{
		// Init View
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
																			  RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// Because of the MATCH_PARENT width and height set above, the popup fills its parent
		// container once showPopup adds it.
		MTSynchronisationInfoView popupView = new MTSynchronisationInfoView(activity);
		popupView.setLayoutParams(rParams);
		
		activity.showPopup(popupView);
	}
	
	/**
	 * Switches the activity's shared navigation bar to its default layout, with the menu icon and
	 * a back button but no back label. The navbar height and the main frame's top margin both use
	 * the ratio of 54, so the content starts right under the bar; the two values must stay equal.
	 */
	public void initNavbar()
	{
		// Navbar top
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		
		// Navbar center
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		
		// Navbar droite
		activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackTextView().setVisibility(View.GONE);
		
		// Changement des hauteurs des navbar
		((RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams()).height = MTUtils.getRatioForHeight(activity, 54);
		
		// Changement du topMargin du Frame
		((RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	//
	// Cycle de vie du Fragment
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		construct();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (MTMainActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent; the fragment manager attaches the returned view to its
		// container.
		return inflater.inflate(R.layout.fragment_synchronisation_step_error, null);
	}
	
}
