/*
 * Final pairing screen. It lists the devices stored through MTDeviceDAO with a congratulation line
 * showing how many are connected, and lets the user rename or delete entries. onActivityCreated
 * styles the views, wires the buttons and then calls reloadDatas(true), which also passes the
 * stored devices to MTProductDAO. The list adapter receives this fragment and calls back into
 * deleteAction and showRenommerPopup with a row position. The buttons lead to the dashboard, back
 * through the pairing flow, or to the coaching start screen.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTSynchronisationAppareilsAdapter;
import com.landato.wellnesscoach.models.MTDevice;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTPopupRenommer;

import java.util.ArrayList;

public class MTSynchronisationStep4Fragment extends ListFragment
{
	private MTMainActivity						activity;
	
	private MTSynchronisationAppareilsAdapter	synchroAdapter;
	/**
	 * Devices shown in the list. reloadDatas replaces it on every call, and its indices match the
	 * adapter's row positions.
	 */
	private ArrayList<MTDevice>					items;
	
	private TextView							synchronisationStep4NombreTextView;
	
	private void coachingAction()
	{
		MTCoachingHomeStartFragment coachingFragment = new MTCoachingHomeStartFragment();
		activity.pushFragment(coachingFragment, true);
	}
	
	private void construct()
	{
		//Init navbar
		initNavbar();
		
		//Titre
		TextView synchronisationStep4TitleTextView = (TextView) getView().findViewById(R.id.synchronisationStep4TitleTextView);
		MTUtils.scaleView(activity, synchronisationStep4TitleTextView, MTUtils.LayoutType.LinearLayout);
		synchronisationStep4TitleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		synchronisationStep4NombreTextView = (TextView) getView().findViewById(R.id.synchronisationStep4NombreTextView);
		MTUtils.scaleView(activity, synchronisationStep4NombreTextView, MTUtils.LayoutType.LinearLayout);
		synchronisationStep4NombreTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		//List view
		MTUtils.scaleView(activity, getListView(), MTUtils.LayoutType.LinearLayout);
		
		//Separator
		View synchronisationStep4Separator = getView().findViewById(R.id.synchronisationStep4Separator);
		MTUtils.scaleView(activity, synchronisationStep4Separator, MTUtils.LayoutType.LinearLayout);
		
		//Boutons
		TextView synchronisationStep4AccederTextView = (TextView) getView().findViewById(R.id.synchronisationStep4AccederTextView);
		MTUtils.scaleView(activity, synchronisationStep4AccederTextView, MTUtils.LayoutType.LinearLayout);
		synchronisationStep4AccederTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		// The view id really does begin with a double "s", as in the layout resource.
		TextView synchronisationStep4RelancerTextView = (TextView) getView().findViewById(R.id.ssynchronisationStep4RelancerTextView);
		MTUtils.scaleView(activity, synchronisationStep4RelancerTextView, MTUtils.LayoutType.LinearLayout);
		synchronisationStep4RelancerTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		//Coaching
		LinearLayout synchronisationStep4CoachingLayout = (LinearLayout) getView().findViewById(R.id.synchronisationStep4CoachingLayout);
		MTUtils.scaleView(activity, synchronisationStep4CoachingLayout, MTUtils.LayoutType.LinearLayout);
		
		ImageView synchronisationStep4CoachingImageView = (ImageView) getView().findViewById(R.id.synchronisationStep4CoachingImageView);
		MTUtils.scaleView(activity, synchronisationStep4CoachingImageView, MTUtils.LayoutType.LinearLayout);
		
		TextView synchronisationStep4CoachingTitleTextView = (TextView) getView().findViewById(R.id.synchronisationStep4CoachingTitleTextView);
		MTUtils.scaleView(activity, synchronisationStep4CoachingTitleTextView, MTUtils.LayoutType.LinearLayout);
		synchronisationStep4CoachingTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView synchronisationStep4CoachingDescriptionTextView = (TextView) getView().findViewById(R.id.synchronisationStep4CoachingDescriptionTextView);
		MTUtils.scaleView(activity, synchronisationStep4CoachingDescriptionTextView, MTUtils.LayoutType.LinearLayout);
		synchronisationStep4CoachingDescriptionTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView synchronisationStep4CoachingAccederTextView = (TextView) getView().findViewById(R.id.synchronisationStep4CoachingAccederTextView);
		MTUtils.scaleView(activity, synchronisationStep4CoachingAccederTextView, MTUtils.LayoutType.LinearLayout);
		synchronisationStep4CoachingAccederTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		//Listener
		synchronisationStep4AccederTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				MTDashboardFragment dashboardFragment = new MTDashboardFragment();
				// The dashboard replaces the other fragments through pushFragmentAndRemoveOther,
				// rather than being stacked on top of this screen.
				activity.pushFragmentAndRemoveOther(dashboardFragment, false);
			}
		});
		
		synchronisationStep4RelancerTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// Two back steps are taken in a row to leave this screen, the first with true and
				// the second with false.
				activity.back(true);
				activity.back(false);
			}
		});
		
		synchronisationStep4CoachingAccederTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				coachingAction();
			}
		});
		
		activity.checkExclusivity();
	}
	
	/**
	 * position must be a valid index into items. Otherwise items.get throws. An empty or null list
	 * does nothing.
	 */
	public void deleteAction(int position)
	{
		if (items != null && items.size() > 0)
		{
			MTDevice appareil = items.get(position);
			
			if (appareil != null)
			{
				MTDeviceDAO.deleteDeviceWithId(activity, appareil.getId());
				// Loader 0 is restarted with the activity as its callbacks, so views backed by
				// that loader pick up the deletion.
				activity.getLoaderManager().restartLoader(0, null, activity);
				
				items.remove(appareil);
			}
			
			// Reloads from MTDeviceDAO with false, so the list and count are rebuilt without
			// saving to MTProductDAO again.
			reloadDatas(false);
		}
	}
	
	public void initNavbar()
	{
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackTextView().setVisibility(View.GONE);
		((RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams()).height = MTUtils.getRatioForHeight(activity, 54);
		((RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		construct();
		reloadDatas(true);
	}
	
	@Override
	public void onAttach(Activity arg0)
	{
		super.onAttach(arg0);
		
		activity = (MTMainActivity) arg0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return (inflater.inflate(R.layout.fragment_synchronisation_step_4, null));
	}
	
	/**
	 * Reads every stored device, then resizes the list, rewrites the count text and installs a
	 * fresh adapter. With true and a non-empty result, the devices are also saved through
	 * MTProductDAO. A null result leaves the previous views unchanged.
	 */
	public void reloadDatas(boolean alsoResyncLifesense)
	{
		items = MTDeviceDAO.getAllAppareils(activity);

		if (alsoResyncLifesense && items != null && items.size() > 0)
		{
			MTProductDAO.saveDevices(activity, items);
		}
		
		if (items != null)
		{
			// The list height is one scaled 100 unit per device, so its height grows with the item
			// count. For example, 3 devices give 3 × getRatioForHeight(activity, 100).
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, items.size() * MTUtils.getRatioForHeight(activity, 100));
			
			linearLayoutParams.setMargins(0, MTUtils.getRatioForHeight(activity, 20), 0, 0);
			getListView().setLayoutParams(linearLayoutParams);
			getListView().setPadding(MTUtils.getValueInDP(activity, 10), 0, MTUtils.getValueInDP(activity, 10), 0);
			
			getListView().setDividerHeight(0);
			
			String nombreAppareils = MTUtils.formatString(getResources().getString(R.string.felicitation_synchronisation));
			// The count text uses the plural string only above one device. Zero and one both use
			// the singular form.
			nombreAppareils = String.format(nombreAppareils, items.size() + " " + (items.size() > 1 ? getResources().getString(R.string.appareils_connectes) : getResources().getString(R.string.appareil_connecte)));
			
			SpannableStringBuilder ssBuilder = new SpannableStringBuilder(nombreAppareils);
			// The font boundary is the raw resource length minus 2. For example, with a
			// 30-character resource, 0 to 28 is light and 28 to the end of the formatted text is
			// semibold.
			ssBuilder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), 0, getResources().getString(R.string.felicitation_synchronisation).length() - 2, 0);
			ssBuilder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), getResources().getString(R.string.felicitation_synchronisation).length() - 2, nombreAppareils.length(), 0);
			
			synchronisationStep4NombreTextView.setText(ssBuilder);
			
			//refreshList
			synchroAdapter = new MTSynchronisationAppareilsAdapter(activity, R.layout.adapter_synchronisation_appareils, items, false, this);
			getListView().setAdapter(synchroAdapter);
			
			synchroAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Opens the rename popup for the device at position and passes this fragment to it. Does
	 * nothing when the list is null or empty.
	 */
	public void showRenommerPopup(int position)
	{
		if (items != null && items.size() > 0)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			MTPopupRenommer pv = new MTPopupRenommer(activity, items.get(position), this);
			pv.setLayoutParams(layoutParams);
			
			activity.showPopup(pv);
		}
	}
}
