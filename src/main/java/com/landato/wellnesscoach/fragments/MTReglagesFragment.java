/*
 * Runs a settings screen with three parts: a collapsible panel of unit choices for weight, size
 * and pressure, a list of stored devices, and a list of stored user profiles, plus links that open
 * the device pairing, add-account and mentions screens. The host activity is stored in onAttach
 * and the layout is inflated in onCreateView. onActivityCreated then calls construct to style
 * views and wire listeners, selects default units and loads both lists from the SQLite DAOs
 * through reloadDatas. The panel header relies on the isOpen and isOpening flags, shared with
 * OpenTask, to block taps while the 500 ms expand or collapse runs and to recolour the header
 * afterwards. Both list adapters receive this fragment, and the public delete and rename methods
 * take a position in the current lists.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTSynchronisationAppareilsAdapter;
import com.landato.wellnesscoach.adapters.MTUtilisateursAdapter;
import com.landato.wellnesscoach.models.MTDevice;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupRenommer;
import com.landato.wellnesscoach.views.MTPopupView;

import java.util.ArrayList;

public class MTReglagesFragment extends Fragment
{
	/**
	 * Only views that change after construct() are kept as fields: the unit pills, the panel
	 * header and expand area, and the list parts that reloadDatasAppareils and
	 * reloadDatasUtilisateurs show, hide or resize. The other views are styled once in construct
	 * and stay local there.
	 */
	private TextView reglagesUnitesTitleTextView;
	private ImageView reglagesUnitesAccessory;
	private LinearLayout reglagesUnitesContentLayout;
	private RelativeLayout reglagesUnitesExpandLayout;
	private TextView reglagesUnitesPoidsKgTextView;
	private TextView reglagesUnitesPoidsLivresTextView;
	private TextView reglagesUnitesTailleMetresTextView;
	private TextView reglagesUnitesTaillePiedsTextView;
	private TextView reglagesUnitesPressionmmHgTextView;
	private TextView reglagesUnitesPressionkPaTextView;
	private TextView reglagesAppareilsNonSynchronisesTextView;
	private ListView reglagesAppareilsListView;
	private ListView reglagesUtilisateursListView;
	private View reglagesAppareilsListeSeparator2View;
	private View reglagesUtilisateursListeSeparator2View;
	
	/**
	 * Rebuilt on every reloadDatasAppareils call; itemsAppareils is the list that deleteAction and
	 * showRenommerPopup index by position, so it must match what the adapter shows.
	 */
	private MTSynchronisationAppareilsAdapter synchroAdapter;
	private ArrayList<MTDevice> itemsAppareils;
	
	/**
	 * Same scheme for profiles: rebuilt by reloadDatasUtilisateurs, and itemsProfils is the list
	 * that deleteUtilisateurAction indexes.
	 */
	private MTUtilisateursAdapter utilisateurAdapter;
	private ArrayList<MTUser> itemsProfils;
	
	/**
	 * Choice codes for the weight pills. The current value starts at -1, matching neither code, so
	 * the first initPoids call always applies its styling; the size and pressure pairs below
	 * follow the same rule.
	 */
	private final int POIDS_KG = 0, POIDS_LIVRE = 1;
	private int currentPoids = -1;
	
	private final int TAILLE_METRES = 0, TAILLE_PIEDS = 1;
	private int currentTaille = -1;
	
	private final int PRESSION_MMHG = 0, PRESSION_KPA = 1;
	private int currentPression = -1;
	
	/**
	 * Set in onAttach; almost every method dereferences it, so none of them may run before the
	 * fragment is attached.
	 */
	private MTMainActivity activity;
	/**
	 * isOpen flips as soon as a toggle starts, so it tells the target state of the unit panel.
	 * isOpening makes the header ignore taps until OpenTask finishes.
	 */
	private boolean isOpen = false, isOpening = false;
	
	/**
	 * Each flag is true only while the first pill of its pair (metres, kg, mmHg) is selected;
	 * saveAction turns them into the stored unit strings.
	 */
	private boolean sizeFrench = true;
	private boolean weightFrench = true;
	private boolean pressureFrench = true;
	
	/**
	 * Opens the first registration step, flagged through setFromAddAccount so it adds an account,
	 * by pushing it through the activity.
	 */
	private void addUserAction()
	{
		MTInscriptionStep1Fragment inscriptionStep1Fragment = new MTInscriptionStep1Fragment();
		inscriptionStep1Fragment.setFromAddAccount(true);
		activity.pushFragment(inscriptionStep1Fragment, true);
	}
	
	/**
	 * Needs getView() to be non-null and activity to be set, which onActivityCreated guarantees;
	 * each view is scaled through MTUtils.scaleView with a layout type chosen per view, and fonts
	 * come from MTFonts.
	 */
	private void construct()
	{
		// The shared navigation bar is configured before any of this screen's views are touched.
		initNavbar();
		
		TextView reglagesNavTitleTextView = (TextView)getView().findViewById(R.id.reglagesTitleTextView);
		MTUtils.scaleView(activity, reglagesNavTitleTextView, MTUtils.LayoutType.LinearLayout);
		reglagesNavTitleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// The title row stays local, but it is the view that gets the expand and collapse listener
		// further down.
		RelativeLayout reglagesUnitesTitleLayout = (RelativeLayout)getView().findViewById(R.id.reglagesUnitesTitleLayout);
		MTUtils.scaleView(activity, reglagesUnitesTitleLayout, MTUtils.LayoutType.LinearLayout);
		
		reglagesUnitesTitleTextView = (TextView)getView().findViewById(R.id.reglagesUnitesTitleTextView);
		MTUtils.scaleView(activity, reglagesUnitesTitleTextView, MTUtils.LayoutType.RelativeLayout);
		reglagesUnitesTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		reglagesUnitesAccessory = (ImageView)getView().findViewById(R.id.reglagesUnitesAccessory);
		MTUtils.scaleView(activity, reglagesUnitesAccessory, MTUtils.LayoutType.RelativeLayout);
		
		View reglagesUnitesSeparator = getView().findViewById(R.id.reglagesUnitesSeparator);
		MTUtils.scaleView(activity, reglagesUnitesSeparator, MTUtils.LayoutType.RelativeLayout);
		
		// This is the view whose height the expand and collapse animations drive; its content is
		// the unit pills and the save button.
		reglagesUnitesExpandLayout = (RelativeLayout)getView().findViewById(R.id.reglagesUnitesExpandLayout);
		MTUtils.scaleView(activity, reglagesUnitesExpandLayout, MTUtils.LayoutType.LinearLayout);
		
		reglagesUnitesContentLayout = (LinearLayout)getView().findViewById(R.id.reglagesUnitesContentLayout);
		MTUtils.scaleView(activity, reglagesUnitesContentLayout, MTUtils.LayoutType.RelativeLayout);
		
		TextView reglagesUnitesPoidsTextView = (TextView)getView().findViewById(R.id.reglagesUnitesPoidsTextView);
		MTUtils.scaleView(activity, reglagesUnitesPoidsTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUnitesPoidsTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		LinearLayout reglagesUnitesPoidsContentLayout = (LinearLayout)getView().findViewById(R.id.reglagesUnitesPoidsContentLayout);
		MTUtils.scaleView(activity, reglagesUnitesPoidsContentLayout, MTUtils.LayoutType.LinearLayout);
		
		// The first pill of each pair starts semibold and the second light, the same look
		// initPoids, initTaille and initPression give to a first-pill selection.
		reglagesUnitesPoidsKgTextView = (TextView)getView().findViewById(R.id.reglagesUnitesPoidsKgTextView);
		MTUtils.scaleView(activity, reglagesUnitesPoidsKgTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUnitesPoidsKgTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		reglagesUnitesPoidsLivresTextView = (TextView)getView().findViewById(R.id.reglagesUnitesPoidsLivreTextView);
		MTUtils.scaleView(activity, reglagesUnitesPoidsLivresTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUnitesPoidsLivresTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView reglagesUnitesTailleTextView = (TextView)getView().findViewById(R.id.reglagesUnitesTailleTextView);
		MTUtils.scaleView(activity, reglagesUnitesTailleTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUnitesTailleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		LinearLayout reglagesUnitesTailleContentLayout = (LinearLayout)getView().findViewById(R.id.reglagesUnitesTailleContentLayout);
		MTUtils.scaleView(activity, reglagesUnitesTailleContentLayout, MTUtils.LayoutType.LinearLayout);
		
		reglagesUnitesTailleMetresTextView = (TextView)getView().findViewById(R.id.reglagesUnitesTailleMetreTextView);
		MTUtils.scaleView(activity, reglagesUnitesTailleMetresTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUnitesTailleMetresTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		reglagesUnitesTaillePiedsTextView = (TextView)getView().findViewById(R.id.reglagesUnitesTaillePiedTextView);
		MTUtils.scaleView(activity, reglagesUnitesTaillePiedsTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUnitesTaillePiedsTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView reglagesUnitesPressionTextView = (TextView)getView().findViewById(R.id.reglagesUnitesPressionTextView);
		MTUtils.scaleView(activity, reglagesUnitesPressionTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUnitesPressionTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		LinearLayout reglagesUnitesPressionContentLayout = (LinearLayout)getView().findViewById(R.id.reglagesUnitesPressionContentLayout);
		MTUtils.scaleView(activity, reglagesUnitesPressionContentLayout, MTUtils.LayoutType.LinearLayout);
		
		reglagesUnitesPressionmmHgTextView = (TextView)getView().findViewById(R.id.reglagesUnitesPressionmmHgTextView);
		MTUtils.scaleView(activity, reglagesUnitesPressionmmHgTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUnitesPressionmmHgTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		reglagesUnitesPressionkPaTextView = (TextView)getView().findViewById(R.id.reglagesUnitesPressionkPaTextView);
		MTUtils.scaleView(activity, reglagesUnitesPressionkPaTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUnitesPressionkPaTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView reglagesUnitesEnregistrerTextView = (TextView)getView().findViewById(R.id.reglagesUnitesEnregistrerTextView);
		MTUtils.scaleView(activity, reglagesUnitesEnregistrerTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUnitesEnregistrerTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		View reglagesUnitesSeparatorView = getView().findViewById(R.id.reglagesUnitesSeparatorView);
		MTUtils.scaleView(activity, reglagesUnitesSeparatorView, MTUtils.LayoutType.LinearLayout);
		
		TextView reglagesAppareilsTitleTextView = (TextView)getView().findViewById(R.id.reglagesAppareilsTitleTextView);
		MTUtils.scaleView(activity, reglagesAppareilsTitleTextView, MTUtils.LayoutType.LinearLayout);
		reglagesAppareilsTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		View reglagesAppareilsListeSeparator1View = getView().findViewById(R.id.reglagesAppareilsListeSeparator1View);
		MTUtils.scaleView(activity, reglagesAppareilsListeSeparator1View, MTUtils.LayoutType.LinearLayout);
		
		LinearLayout reglagesAppareilsLayout = (LinearLayout)getView().findViewById(R.id.reglagesAppareilsLayout);
		MTUtils.scaleView(activity, reglagesAppareilsLayout, MTUtils.LayoutType.LinearLayout);
		
		// Shown instead of the device list when no device is stored.
		reglagesAppareilsNonSynchronisesTextView = (TextView)getView().findViewById(R.id.reglagesAppareilsNonSynchronisesTextView);
		MTUtils.scaleView(activity, reglagesAppareilsNonSynchronisesTextView, MTUtils.LayoutType.LinearLayout);
		reglagesAppareilsNonSynchronisesTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		reglagesAppareilsListView = (ListView)getView().findViewById(R.id.reglagesAppareilsListView);
		MTUtils.scaleView(activity, reglagesAppareilsListView, MTUtils.LayoutType.LinearLayout);
		
		reglagesAppareilsListeSeparator2View = getView().findViewById(R.id.reglagesAppareilsListeSeparator2View);
		MTUtils.scaleView(activity, reglagesAppareilsListeSeparator2View, MTUtils.LayoutType.LinearLayout);
		
		TextView reglagesAppareilsAjouterTextView = (TextView)getView().findViewById(R.id.reglagesAppareilsAjouterTextView);
		MTUtils.scaleView(activity, reglagesAppareilsAjouterTextView, MTUtils.LayoutType.LinearLayout);
		reglagesAppareilsAjouterTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		View reglagesAppareilsListeSeparatorView = getView().findViewById(R.id.reglagesAppareilsListeSeparatorView);
		MTUtils.scaleView(activity, reglagesAppareilsListeSeparatorView, MTUtils.LayoutType.LinearLayout);
		
		TextView reglagesUtilisateursTitleTextView = (TextView)getView().findViewById(R.id.reglagesUtilisateursTitleTextView);
		MTUtils.scaleView(activity, reglagesUtilisateursTitleTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUtilisateursTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		View reglagesUtilisateursListeSeparator1View = getView().findViewById(R.id.reglagesUtilisateursListeSeparator1View);
		MTUtils.scaleView(activity, reglagesUtilisateursListeSeparator1View, MTUtils.LayoutType.LinearLayout);
		
		LinearLayout reglagesUtilisateursLayout = (LinearLayout)getView().findViewById(R.id.reglagesUtilisateursLayout);
		MTUtils.scaleView(activity, reglagesUtilisateursLayout, MTUtils.LayoutType.LinearLayout);
		
		reglagesUtilisateursListView = (ListView)getView().findViewById(R.id.reglagesUtilisateursListView);
		MTUtils.scaleView(activity, reglagesUtilisateursListView, MTUtils.LayoutType.LinearLayout);
		
		reglagesUtilisateursListeSeparator2View = getView().findViewById(R.id.reglagesUtilisateursListeSeparator2View);
		MTUtils.scaleView(activity, reglagesUtilisateursListeSeparator2View, MTUtils.LayoutType.LinearLayout);
		
		TextView reglagesUtilisateursAjouterTextView = (TextView)getView().findViewById(R.id.reglagesUtilisateursAjouterTextView);
		MTUtils.scaleView(activity, reglagesUtilisateursAjouterTextView, MTUtils.LayoutType.LinearLayout);
		reglagesUtilisateursAjouterTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		View reglagesUtilisateursListeSeparatorView = getView().findViewById(R.id.reglagesUtilisateursListeSeparatorView);
		MTUtils.scaleView(activity, reglagesUtilisateursListeSeparatorView, MTUtils.LayoutType.LinearLayout);
		
		RelativeLayout reglagesMentionsTitleLayout = (RelativeLayout)getView().findViewById(R.id.reglagesMentionsTitleLayout);
		MTUtils.scaleView(activity, reglagesMentionsTitleLayout, MTUtils.LayoutType.LinearLayout);
		
		TextView reglagesMentionsTitleTextView = (TextView)getView().findViewById(R.id.reglagesMentionsTitleTextView);
		MTUtils.scaleView(activity, reglagesMentionsTitleTextView, MTUtils.LayoutType.RelativeLayout);
		reglagesMentionsTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		ImageView reglagesMentionsAccessory = (ImageView)getView().findViewById(R.id.reglagesMentionsAccessory);
		MTUtils.scaleView(activity, reglagesMentionsAccessory, MTUtils.LayoutType.RelativeLayout);
		
		View reglagesMentionsSeparator = getView().findViewById(R.id.reglagesMentionsSeparator);
		MTUtils.scaleView(activity, reglagesMentionsSeparator, MTUtils.LayoutType.RelativeLayout);
		
		
		
		// Tapping the add-device link does nothing unless activity.isConnected() returns true;
		// synchronisationAction checks the same condition again.
		reglagesAppareilsAjouterTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(activity.isConnected())
					synchronisationAction();
			}
		});
		
		// Each pill passes its own code to initPoids, initTaille or initPression. Tapping the pill
		// already selected changes nothing, and no choice is stored until the save button runs
		// saveAction.
		reglagesUnitesPoidsKgTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initPoids(POIDS_KG);
			}
		});
		
		reglagesUnitesPoidsLivresTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initPoids(POIDS_LIVRE);
			}
		});
		
		reglagesUnitesTailleMetresTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initTaille(TAILLE_METRES);
			}
		});
		
		reglagesUnitesTaillePiedsTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initTaille(TAILLE_PIEDS);
			}
		});
		
		reglagesUnitesPressionmmHgTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initPression(PRESSION_MMHG);
			}
		});
		
		reglagesUnitesPressionkPaTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				initPression(PRESSION_KPA);
			}
		});
		
		// The mentions row opens its screen through mentionsAction, which only acts when the
		// activity reports a connection.
		reglagesMentionsTitleLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mentionsAction();
			}
		});
		
		// A tap while isOpening is true is dropped. Otherwise OpenTask starts, and 500 ms later it
		// clears isOpening and paints the header for the new isOpen value. Opening first runs
		// reloadUnits, which resets the pills to the stored units and drops any unsaved taps. Both
		// directions animate the expand area to or from getRatioForHeight(activity, 308), over the
		// same 500 ms as the task.
		reglagesUnitesTitleLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!isOpening)
				{
					isOpening = true;
					
					(new OpenTask()).startTask();
					
					if(!isOpen)
					{
						reloadUnits();
						isOpen = true;
						expand(reglagesUnitesExpandLayout, MTUtils.getRatioForHeight(activity, 308));
					}
					else
					{
						isOpen = false;
						collapse(reglagesUnitesExpandLayout, MTUtils.getRatioForHeight(activity, 308));
					}
				}
			}
		});
		
		// Saving also closes the panel; see saveAction.
		reglagesUnitesEnregistrerTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveAction();
			}
		});
		
		// Like the add-device link, this only reacts while the activity reports a connection.
		reglagesUtilisateursAjouterTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(activity.isConnected())
					addUserAction();
			}
		});
	}
	
	/**
	 * Selects a weight pill. The chosen pill gets the corner_button_gray background and the
	 * semibold font, the other gets corner_edit_text and the light font, and weightFrench records
	 * the choice. Example: with currentPoids 0 (kg), tapping pounds passes 1, which differs, so
	 * currentPoids becomes 1, the pounds pill is highlighted and weightFrench becomes false; a
	 * second tap on pounds does nothing.
	 */
	private void initPoids(int type)
	{
		if(type != currentPoids)
		{
			currentPoids = type;
			
			// Any code other than POIDS_KG is treated as pounds.
			if(type != POIDS_KG)
			{
				reglagesUnitesPoidsKgTextView.setBackgroundResource(R.layout.corner_edit_text);
				reglagesUnitesPoidsKgTextView.setTypeface(MTFonts.getOpenLight(activity));
				
				reglagesUnitesPoidsLivresTextView.setBackgroundResource(R.layout.corner_button_gray);
				reglagesUnitesPoidsLivresTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				
				weightFrench = false;
			}
			else
			{
				reglagesUnitesPoidsKgTextView.setBackgroundResource(R.layout.corner_button_gray);
				reglagesUnitesPoidsKgTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				
				reglagesUnitesPoidsLivresTextView.setBackgroundResource(R.layout.corner_edit_text);
				reglagesUnitesPoidsLivresTextView.setTypeface(MTFonts.getOpenLight(activity));
				
				weightFrench = true;
			}
		}
	}
	
	/**
	 * Same pattern for pressure: only PRESSION_MMHG highlights the mmHg pill and sets
	 * pressureFrench to true; any other code selects kPa.
	 */
	private void initPression(int type)
	{
		if(type != currentPression)
		{
			currentPression = type;
			
			if(type != PRESSION_MMHG)
			{
				reglagesUnitesPressionmmHgTextView.setBackgroundResource(R.layout.corner_edit_text);
				reglagesUnitesPressionmmHgTextView.setTypeface(MTFonts.getOpenLight(activity));
				
				reglagesUnitesPressionkPaTextView.setBackgroundResource(R.layout.corner_button_gray);
				reglagesUnitesPressionkPaTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				
				pressureFrench = false;
			}
			else
			{
				reglagesUnitesPressionmmHgTextView.setBackgroundResource(R.layout.corner_button_gray);
				reglagesUnitesPressionmmHgTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				
				reglagesUnitesPressionkPaTextView.setBackgroundResource(R.layout.corner_edit_text);
				reglagesUnitesPressionkPaTextView.setTypeface(MTFonts.getOpenLight(activity));
				
				pressureFrench = true;
			}
		}
	}
	
	/**
	 * Same pattern for size: only TAILLE_METRES highlights the metres pill and sets sizeFrench to
	 * true. saveAction stores "cm" for that choice and "inch" for the feet pill.
	 */
	private void initTaille(int type)
	{
		if(type != currentTaille)
		{
			currentTaille = type;
			
			if(type != TAILLE_METRES)
			{
				reglagesUnitesTailleMetresTextView.setBackgroundResource(R.layout.corner_edit_text);
				reglagesUnitesTailleMetresTextView.setTypeface(MTFonts.getOpenLight(activity));
				
				reglagesUnitesTaillePiedsTextView.setBackgroundResource(R.layout.corner_button_gray);
				reglagesUnitesTaillePiedsTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				
				sizeFrench = false;
			}
			else
			{
				reglagesUnitesTailleMetresTextView.setBackgroundResource(R.layout.corner_button_gray);
				reglagesUnitesTailleMetresTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				
				reglagesUnitesTaillePiedsTextView.setBackgroundResource(R.layout.corner_edit_text);
				reglagesUnitesTaillePiedsTextView.setTypeface(MTFonts.getOpenLight(activity));
				
				sizeFrench = true;
			}
		}
	}

	private void mentionsAction()
	{
		if(activity.isConnected())
		{
			MTMentionsFragment mentionsFragment = new MTMentionsFragment();
			activity.pushFragment(mentionsFragment, true);
		}
	}
	
	/**
	 * Sizes the ListView to exactly its rows, count times the scaled 100 height with dividers set
	 * to 0, so every row is laid out at once. Example: 3 devices give a height of 3 *
	 * getRatioForHeight(activity, 100). A null or empty list hides the ListView and its separator
	 * and shows the not-synchronised text. A new adapter is built on each call, so the list always
	 * reflects the latest itemsAppareils.
	 */
	private void reloadDatasAppareils()
	{
		if(itemsAppareils != null && itemsAppareils.size() > 0)
		{
			reglagesAppareilsNonSynchronisesTextView.setVisibility(View.GONE);
			reglagesAppareilsListView.setVisibility(View.VISIBLE);
			reglagesAppareilsListeSeparator2View.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams params;
	        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (itemsAppareils.size() * MTUtils.getRatioForHeight(activity, 100)));
	        reglagesAppareilsListView.setLayoutParams(params);
	        reglagesAppareilsListView.setDividerHeight(0);
	        
	        synchroAdapter = new MTSynchronisationAppareilsAdapter(activity, R.layout.adapter_synchronisation_appareils, itemsAppareils, false, MTReglagesFragment.this);
			reglagesAppareilsListView.setAdapter(synchroAdapter);
			synchroAdapter.notifyDataSetChanged();
		}
		else
		{
			reglagesAppareilsNonSynchronisesTextView.setVisibility(View.VISIBLE);
			reglagesAppareilsListView.setVisibility(View.GONE);
			reglagesAppareilsListeSeparator2View.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same sizing for profiles. With a null or empty list nothing is changed: the ListView keeps
	 * its previous height and adapter.
	 */
	private void reloadDatasUtilisateurs()
	{
		if(itemsProfils != null && itemsProfils.size() > 0)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (itemsProfils.size() * MTUtils.getRatioForHeight(activity, 100)));
			reglagesUtilisateursListView.setLayoutParams(params);
			reglagesUtilisateursListView.setDividerHeight(0);
			
			utilisateurAdapter = new MTUtilisateursAdapter(activity, R.layout.adapter_utilisateurs, itemsProfils, MTReglagesFragment.this);
			reglagesUtilisateursListView.setAdapter(utilisateurAdapter);
			utilisateurAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads each stored unit through MTUnitUtils and selects the matching pill. contentEquals is
	 * an exact, case-sensitive match, so only "cm", "kg" and "mmhg" select the first pill and any
	 * other value selects the second. Example: a stored weight of "lbs" calls
	 * initPoids(POIDS_LIVRE).
	 */
	private void reloadUnits()
	{
		if(MTUnitUtils.getUnitWithName(activity, "Size").getIndicative().contentEquals("cm"))
			initTaille(TAILLE_METRES);
		else
			initTaille(TAILLE_PIEDS);
		
		if(MTUnitUtils.getUnitWithName(activity, "Weight").getIndicative().contentEquals("kg"))
			initPoids(POIDS_KG);
		else
			initPoids(POIDS_LIVRE);
		
		if(MTUnitUtils.getUnitWithName(activity, "Pressure").getIndicative().contentEquals("mmhg"))
			initPression(PRESSION_MMHG);
		else
			initPression(PRESSION_KPA);
	}
	
	/**
	 * Writes the three choices onto the unit objects from MTUnitUtils, collapses the panel,
	 * persists the activity's current units with MTUnitDAO.updateUnits, reads them back into the
	 * activity and asks it to refresh the dashboard. isOpen is cleared before OpenTask starts, so
	 * its onPostExecute paints the header as closed.
	 */
	private void saveAction()
	{
		MTUnitUtils.getUnitWithName(activity, "Pressure").setIndicative(pressureFrench ? "mmhg" : "kpa");
		MTUnitUtils.getUnitWithName(activity, "Weight").setIndicative(weightFrench ? "kg" : "lbs");
		MTUnitUtils.getUnitWithName(activity, "Size").setIndicative(sizeFrench ? "cm" : "inch");
		
		isOpen = false;
		collapse(reglagesUnitesExpandLayout, MTUtils.getRatioForHeight(activity, 308));
		MTUnitDAO.updateUnits(activity, activity.getCurrentUnits());
		activity.setCurrentUnits(MTUnitDAO.getUnits(activity));
		activity.reloadViewsInDashboard();
		
		(new OpenTask()).startTask();
	}
	
	/**
	 * Pushes the first device-pairing step, but only while the activity reports a connection.
	 */
	private void synchronisationAction()
	{
		if(activity.isConnected())
		{
			MTSynchronisationStep1Fragment synchronisationStep1Fragment = new MTSynchronisationStep1Fragment();
			activity.pushFragment(synchronisationStep1Fragment, true);
		}
	}
	
	/**
	 * Shrinks the view's height from heightParam to 0 over 500 ms by rewriting its layout height
	 * on each frame. Example: with heightParam 308 and interpolatedTime 0.5, the height is 308 -
	 * 154 = 154. The last frame sets 0, which stays in the layout params after the animation ends.
	 * The returned Animation is ignored by the callers here.
	 */
	public Animation collapse(final View v, final int heightParam) 
	{

	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) 
	        {
	        	// interpolatedTime has already gone through the animation's interpolator, so the
	        	// height follows that curve rather than strictly linear time.
	        	int newHeight = heightParam - (int)(heightParam * interpolatedTime);
	            v.getLayoutParams().height = newHeight;
	            v.requestLayout();
	        }

	        // Returning true tells the framework the animation changes the view's bounds, since
	        // the height is changed through layout and not through a transform.
	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    a.setDuration( 500 );
	    v.startAnimation(a);
	    
	    return a;
	}
	
	/**
	 * Removes the device at a position in itemsAppareils. The position must be a valid index,
	 * because get throws for anything out of range. The database row is deleted by id, loader 0 is
	 * restarted with the activity as its callbacks, and then reloadDatas re-reads both lists from
	 * the database and rebuilds both adapters.
	 */
	public void deleteAction(int position)
	{
		if(itemsAppareils != null && itemsAppareils.size() > 0)
		{
			MTDevice device = itemsAppareils.get(position);
			
			if(device != null)
			{
				MTDeviceDAO.deleteDeviceWithId(activity, device.getId());
				activity.getLoaderManager().restartLoader(0, null, activity);
				itemsAppareils.remove(device);
			}
			
			reloadDatas();
		}
	}
	
	/**
	 * Asks for confirmation before deleting the profile at the given position; position is
	 * captured when the popup is built but used to index itemsProfils only when the user confirms.
	 */
	public void deleteUtilisateurAction(final int position)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		final MTPopupMessage popup = new MTPopupMessage(activity, getString(R.string.suppression_compte_titre), getString(R.string.etes_vous_certain_supprimer), getString(android.R.string.cancel), getString(R.string.confirmer), true);
		popup.setLayoutParams(params);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener()
		{
			@Override
			public void negativeAction(MTPopupView sender)
			{
				popup.close(true);
			}
			
			@Override
			public void positiveAction(MTPopupView sender)
			{
				if(itemsProfils != null && itemsProfils.size() > 0)
				{
					MTUser user = itemsProfils.get(position);
					
					if(user != null)
					{
						// If the profile is the one logged in, the activity's
						// disconnectAction(true) runs instead of a list refresh. In both branches
						// the database row is deleted afterwards.
						if(user.getIdUser().contentEquals(activity.getUser().getIdUser()))
							activity.disconnectAction(true);
						else
						{
							itemsProfils.remove(position);
							reloadDatasUtilisateurs();
						}
						
						MTUserDAO.deleteUserWithId(activity, user.getIdUser());
					}
				}
				
				popup.close(true);
			}
		});
		activity.showPopup(popup);
	}
	
	/**
	 * Grows the view from 0 to heightParam over 500 ms. The height is set to 0 before the
	 * animation starts so the full content does not show before the first frame. Example: with
	 * heightParam 308 and interpolatedTime 0.25, the height is 77.
	 */
	public Animation expand(final View v, final int heightParam)
	{
		v.getLayoutParams().height = 0;

	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) 
	        {
	            int newHeight = (int)(heightParam * interpolatedTime);
	            v.getLayoutParams().height = newHeight;
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    a.setDuration( 500 );
	    v.startAnimation(a);
	    
	    return a;
	}

	/**
	 * Shows the default navigation bar with the menu icon and hides the dashboard bar and both
	 * back buttons. The bar's parent height and the main frame's top margin both get the scaled
	 * 54, so the content starts right under the bar; both LayoutParams objects are changed in
	 * place.
	 */
	public void initNavbar()
	{
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		params.height = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams paramsMainFrame = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		paramsMainFrame.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	/**
	 * construct must run first, since it fills the fields the next calls use. Because the current
	 * codes start at -1, the three init calls always apply the kg, metres and mmHg styling and set
	 * all three flags true; the stored units replace them only when the panel is opened and
	 * reloadUnits runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		construct();
		
		initPoids(POIDS_KG);
		initTaille(TAILLE_METRES);
		initPression(PRESSION_MMHG);
		reloadDatas();
	}
	
	/**
	 * The cast fails with a ClassCastException if the host activity is not an MTMainActivity.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		this.activity = (MTMainActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		// Inflating with a null parent means the root element's layout_ attributes from the XML
		// are not applied.
		return inflater.inflate(R.layout.fragment_reglages, null);
	}
	
	/**
	 * Reads both lists fresh from the DAOs, replaces the fields and rebuilds both adapters;
	 * onActivityCreated and deleteAction both call it.
	 */
	public void reloadDatas()
	{
		itemsAppareils = MTDeviceDAO.getAllAppareils(activity);
		reloadDatasAppareils();
		
		itemsProfils = MTUserDAO.getUsers(activity);
		reloadDatasUtilisateurs();
	}
	
	/**
	 * Shows a full-screen rename popup for the device at the given position in itemsAppareils,
	 * passing this fragment to it; the position must be a valid index.
	 */
	public void showRenommerPopup(int position)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		MTPopupRenommer renommerPopupView = new MTPopupRenommer(activity, itemsAppareils.get(position), this);
		renommerPopupView.setLayoutParams(params);
		activity.showPopup(renommerPopupView);
	}
	
	/**
	 * Waits off the main thread for the same 500 ms as the expand and collapse animations, then,
	 * back on the main thread, re-enables the panel header and styles it for isOpen: red text with
	 * the accessory_reglages image when open, black text with accessory_date when closed.
	 */
	private class OpenTask extends MTAsyncTask
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				SystemClock.sleep(500);
			}
			catch(Exception e)
			{
				Log.e("WellnessCoach", "exception", e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// The fragment may be detached during the wait, and getResources needs an attached
			// fragment, so nothing is updated then.
			if(!isAdded())
			{
				return;
			}
			
			isOpening = false;
			
			if(isOpen)
			{
				reglagesUnitesTitleTextView.setTextColor(getResources().getColor(R.color.red_default));
				reglagesUnitesAccessory.setBackgroundResource(R.drawable.accessory_reglages);
			}
			else
			{
				reglagesUnitesTitleTextView.setTextColor(Color.BLACK);
				reglagesUnitesAccessory.setBackgroundResource(R.drawable.accessory_date);
			}
		}
	}
}
