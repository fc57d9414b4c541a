/*
 * Lists trophies in two modes: the user's unlocked trophies, which is the default, and all
 * trophies, chosen by two header texts. reloadDatas loads both lists from MTTrophyDAO, and
 * reloadAdapter picks the list for currentMode, shows either the list or an empty-state layout,
 * and installs a new MTTrophiesAdapter. In "all" mode the unlocked list also goes to the adapter
 * as its fourth argument. construct must run before reloadAdapter, because it assigns the header
 * and empty-state views that reloadAdapter uses. setFromMenu must be called before
 * onActivityCreated, since initNavbar reads fromMenu to hide the back button.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTTrophiesAdapter;
import com.landato.wellnesscoach.models.MTTrophy;
import com.landato.wellnesscoach.sqlite.MTTrophyDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTTrophiesFragment extends ListFragment
{
	// Données du fragment
	private final int	TYPE_MES_trophies	= 0;
	/**
	 * The two mode values stored in currentMode and tested by actionButton and reloadAdapter.
	 */
	private final int	TYPE_TOUS			= 1;
	
	/**
	 * Starts in the unlocked-trophies mode, which matches construct giving trophiesMesTextView the
	 * semibold font and trophiesTousTextView the light one.
	 */
	private int			currentMode			= TYPE_MES_trophies;
	
	/**
	 * Read only by initNavbar; true hides the navbar back button, so the screen opened from the
	 * menu has none.
	 */
	private boolean		fromMenu			= false;

	// Autres
	private MTMainActivity		activity;
	
	// Adapter et datas
	private ArrayList <MTTrophy>		items, itemsDebloques;
	/**
	 * Replaced by a new instance on every reloadAdapter call.
	 */
	private MTTrophiesAdapter	tropheeAdapter;
	
	// Views
	private TextView				trophiesMesTextView, trophiesTousTextView;
	private RelativeLayout			trophiesContentNoLayout;
	
	//
	// Méthodes perso
	
	private void actionButton(int value)
	{
		// Tapping the mode that is already selected does nothing, so there is no restyling and no
		// adapter rebuild.
		if (value != currentMode)
		{
			this.currentMode = value;
			
			if (currentMode == TYPE_MES_trophies)
			{
				trophiesMesTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				trophiesMesTextView.setTextColor(getResources().getColor(R.color.blue));
				
				trophiesTousTextView.setTypeface(MTFonts.getOpenLight(activity));
				trophiesTousTextView.setTextColor(Color.BLACK);
			}
			
			else
			{
				trophiesTousTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				trophiesTousTextView.setTextColor(getResources().getColor(R.color.blue));
				
				trophiesMesTextView.setTypeface(MTFonts.getOpenLight(activity));
				trophiesMesTextView.setTextColor(Color.BLACK);
			}
			
			// Does not fetch data again; it only switches which of the two cached lists is shown.
			reloadAdapter();
		}
	}
	
	private void construct()
	{
		initNavbar();

		
		//
		// Récupération des éléments
		TextView titleTextView = (TextView)getView().findViewById(R.id.trophiesTitleTextView);
		MTUtils.scaleView(activity, titleTextView, MTUtils.LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		LinearLayout buttonsLayout = (LinearLayout)getView().findViewById(R.id.trophiesButtonsLayout);
		MTUtils.scaleView(activity, buttonsLayout, MTUtils.LayoutType.LinearLayout);
		
		trophiesMesTextView = (TextView)getView().findViewById(R.id.trophiesMesTextView);
		MTUtils.scaleView(activity, trophiesMesTextView, MTUtils.LayoutType.LinearLayout);
		trophiesMesTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		trophiesMesTextView.setText(getResources().getString(R.string.mes_trophees).toUpperCase());
		
		View separatorView = (View)getView().findViewById(R.id.trophiesSeparatorView);
		MTUtils.scaleView(activity, separatorView, MTUtils.LayoutType.LinearLayout);
		
		trophiesTousTextView = (TextView)getView().findViewById(R.id.trophiesTousTextView);
		MTUtils.scaleView(activity, trophiesTousTextView, MTUtils.LayoutType.LinearLayout);
		trophiesTousTextView.setTypeface(MTFonts.getOpenLight(activity));
		trophiesTousTextView.setText(getResources().getString(R.string.tous).toUpperCase());
		
		View separatorListeView = (View)getView().findViewById(R.id.trophiesSeparatorListeView);
		MTUtils.scaleView(activity, separatorListeView, MTUtils.LayoutType.LinearLayout);

		// The list view is scaled with LayoutType.RelativeLayout, like the empty-state layout that
		// replaces it.
		MTUtils.scaleView(activity, getListView(), MTUtils.LayoutType.RelativeLayout);
		
		trophiesContentNoLayout = (RelativeLayout)getView().findViewById(R.id.trophiesContentNoLayout);
		MTUtils.scaleView(activity, trophiesContentNoLayout, MTUtils.LayoutType.RelativeLayout);
		
		LinearLayout noLayout = (LinearLayout)getView().findViewById(R.id.trophiesNoParent);
		MTUtils.scaleView(activity, noLayout, MTUtils.LayoutType.RelativeLayout);
		
		ImageView noImageView = (ImageView)getView().findViewById(R.id.trophiesNoImageView);
		MTUtils.scaleView(activity, noImageView, MTUtils.LayoutType.LinearLayout);
		
		TextView noTextView = (TextView)getView().findViewById(R.id.trophiesNoTextView);
		MTUtils.scaleView(activity, noTextView, MTUtils.LayoutType.LinearLayout);
		noTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		
		//
		// Actions
		trophiesTousTextView.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				actionButton(TYPE_TOUS);
				
			}
		});
		
		trophiesMesTextView.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				actionButton(TYPE_MES_trophies);
			}
		});

	}
	
	private void reloadAdapter()
	{
		ArrayList<MTTrophy> itemsAdapter;
		
		if (currentMode == TYPE_MES_trophies)
		{
			itemsAdapter = itemsDebloques;
		}
		
		else
		{
			itemsAdapter = items;
		}

		// Skips all view work when the fragment is not attached, since getListView and the views
		// set in construct are only usable while it is added.
		if (getActivity() != null && isAdded())
		{
			// A null or empty list shows the empty-state layout instead. For example, a user with
			// zero unlocked trophies sees trophiesContentNoLayout in the first mode but the full
			// list in "all" mode.
			if (itemsAdapter != null && itemsAdapter.size() > 0)
			{
				getListView().setVisibility(View.VISIBLE);
				trophiesContentNoLayout.setVisibility(View.GONE);
			}
			
			else
			{
				getListView().setVisibility(View.GONE);
				trophiesContentNoLayout.setVisibility(View.VISIBLE);
			}
			
			// The fourth argument is null in the unlocked mode and itemsDebloques in "all" mode. A
			// new adapter is built here rather than the old one being updated.
			tropheeAdapter = new MTTrophiesAdapter(activity, R.layout.adapter_trophees, itemsAdapter, currentMode == TYPE_MES_trophies ? null : itemsDebloques );
			getListView().setAdapter(tropheeAdapter);
			tropheeAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Switches the activity's shared navigation bar to its default layout with the menu icon. The
	 * navbar height and the frame's top margin use the same ratio of 54, so the list starts right
	 * under the bar.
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
		activity.getNavDefaultBackButtonLayout().setVisibility(fromMenu ? View.GONE : View.VISIBLE);
		
		// Changement des hauteurs des navbar
		((RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams()).height = MTUtils.getRatioForHeight(activity, 54);
		
		// Changement du topMargin du Frame
		((RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 54);		
	}
	
	public boolean isFromMenu()
	{
		return fromMenu;
	}
	
	//
	// Cycle de vie du Fragment
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		construct();
		// Runs after construct, so reloadAdapter finds the header and empty-state views already
		// assigned.
		reloadDatas();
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
		return inflater.inflate(R.layout.fragment_trophies, null);
	}
	
	/**
	 * Queries both lists again on each call and then refreshes the view for the current mode.
	 */
	public void reloadDatas()
	{
		// Récupération des datas
		items = MTTrophyDAO.getAllTrophies(activity);
		itemsDebloques = MTTrophyDAO.getTrophiesWithUser(activity, activity.getUser());
		
		if (itemsDebloques == null)
		{
			// A null result from the DAO becomes an empty list, so itemsDebloques is never null
			// after this. As a result, "all" mode always passes a non-null list to the adapter,
			// and the unlocked mode shows the empty-state layout.
			itemsDebloques = new ArrayList<MTTrophy>();
		}
		
		reloadAdapter();
	}
	
	public void setFromMenu(boolean fromMenu)
	{
		this.fromMenu = fromMenu;
	}

	
}
