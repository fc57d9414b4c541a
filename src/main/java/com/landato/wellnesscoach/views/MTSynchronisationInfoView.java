/*
 * Builds a popup panel that pages through a fixed set of product pictures in a ViewPager, with a
 * row of dot indicators beneath it and a "fermer" text that closes the popup through the main
 * activity. Both constructors run the same sequence: inflate and scale the layout, fill the
 * product list and attach the adapter, build one dot per product, then light the first dot. The
 * dots are built from the list that reloadAdapter fills, so reloadAdapter must run before
 * constructPageControl; otherwise items is still null and no dots are created. The adapter is
 * given this view and the pager, and is also registered as the pager's page-change listener, while
 * the public loadAtState takes the index of the dot to light.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTSynchronisationInfoAdapter;
import com.landato.wellnesscoach.models.MTProduct;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.ArrayList;

public class MTSynchronisationInfoView extends RelativeLayout {
	
	//***************Variables***************
	// Main activity.
	private MTMainActivity activity;
	
	// Produits affichés dans la section "Synchronisation info".
	private ArrayList<MTProduct> items;
	
	// L'adapter associé à ce view permettant d'afficher une collection de produits.
	private MTSynchronisationInfoAdapter synchronisationAdapter;
	
	// Layout permettant d'afficher les points blancs dans le viewpager (pager synchronisation info schémas).
	private LinearLayout viewSynchronisationPagerLayout;
	
	// Pager affichage des schémas avec le principe synchronisation.
	private ViewPager viewSynchronisationInfoPager;
	
	//***************Constructer***************
	// Constructer.
	public MTSynchronisationInfoView(Context context) {
		super(context);
		
		// The cast means this view can only be created with an MTMainActivity as its context; any
		// other context throws a ClassCastException here, before anything is inflated.
		this.activity = (MTMainActivity)context;
		
		// Construct.
		this.construct();
		
		// Chargement des données.
		this.reloadAdapter();
		
		// On construit la "page control".
		this.constructPageControl();
		
		// Par défaut on se met en première position.
		this.loadAtState(0);
	}
	
	// Constructer.
	public MTSynchronisationInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.activity = (MTMainActivity)context;
		
		// Construct.
		this.construct();
		
		// Chargement des données.
		this.reloadAdapter();
				
		// On construit la "page control".
		this.constructPageControl();
		
		// Par défaut on se met en première position.
		this.loadAtState(0);
	}
	
	//***************Constructer methods***************
	// Construct.
	private void construct() {
		// Inflate du layout.
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this RelativeLayout makes the inflated views its children, which is why the
		// findViewById calls below are made on this view.
		inflater.inflate(R.layout.view_synchronisation_info, this, true);
		
		// Mise à l'échelle des vues.
		LinearLayout viewSynchronisationInfoContentLayout = (LinearLayout)this.findViewById(R.id.viewSynchronisationInfoContentLayout);
		MTUtils.scaleView(activity, viewSynchronisationInfoContentLayout, LayoutType.RelativeLayout);
		TextView viewSynchronisationInfoTitleTextView = (TextView)this.findViewById(R.id.viewSynchronisationInfoTitleTextView);
		MTUtils.scaleView(activity, viewSynchronisationInfoTitleTextView, LayoutType.LinearLayout);
		viewSynchronisationInfoTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		TextView viewSynchronisationInfoSubtitleTextView = (TextView)this.findViewById(R.id.viewSynchronisationInfoSubtitleTextView);
		MTUtils.scaleView(activity, viewSynchronisationInfoSubtitleTextView, LayoutType.LinearLayout);
		viewSynchronisationInfoSubtitleTextView.setTypeface(MTFonts.getOpenLight(activity));
		RelativeLayout viewSynchronisationPagerParent = (RelativeLayout)this.findViewById(R.id.viewSynchronisationPagerParent);
		MTUtils.scaleView(activity, viewSynchronisationPagerParent, LayoutType.LinearLayout);
		View viewSynchronisationSeparator = (View)this.findViewById(R.id.viewSynchronisationSeparator);
		MTUtils.scaleView(activity, viewSynchronisationSeparator, LayoutType.LinearLayout);
		TextView viewSynchronisationInfoFermerTextView = (TextView)this.findViewById(R.id.viewSynchronisationInfoFermerTextView);
		MTUtils.scaleView(activity, viewSynchronisationInfoFermerTextView, LayoutType.LinearLayout);
		viewSynchronisationInfoFermerTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		// The pager and the dot row are kept in fields because reloadAdapter, constructPageControl
		// and loadAtState reach them after construction; the other views are only needed here.
		viewSynchronisationInfoPager = (ViewPager)this.findViewById(R.id.viewSynchronisationInfoPager);
		viewSynchronisationPagerLayout = (LinearLayout)this.findViewById(R.id.viewSynchronisationPagerLayout);
		MTUtils.scaleView(activity, viewSynchronisationPagerLayout, LayoutType.RelativeLayout);
		
		// Actions listener.
		// Click sur "fermer", ferme la fenêtre.
		viewSynchronisationInfoFermerTextView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Closing is handed to the main activity rather than done by removing this view
				// directly.
				activity.hidePopup(true);
			}
		});
	}
	
	// On construit la "page control".
	private void constructPageControl() {
		// Clearing first means a repeated call rebuilds the dot row instead of adding a second set
		// of dots.
		viewSynchronisationPagerLayout.removeAllViews();
		if(items != null && items.size() > 0) {
			// One dot per product, indices 0 to size - 1; with the six products from reloadAdapter
			// this gives six dots, so dot n matches pager page n.
			for(int n = 0; n <= items.size() - 1; n ++) {
 				// Each dot is a square whose side is getRatioForHeight(activity, 8), so its size
 				// follows the same scaling as the rest of the layout.
 				ImageView imageViewDot = new ImageView(activity);
				// Chaque point a ses propres paramètres de layout.
				LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 8), MTUtils.getRatioForHeight(activity, 8));
 				// Only dots after the first get a left margin, so spacing appears between dots and
 				// not before the row; six dots give five gaps of getRatioForHeight(activity, 9).
 				int margin = 0;
 				if(n != 0) {
 					margin = MTUtils.getRatioForHeight(activity, 9);
 				}
 				layoutParamsImage.setMargins(margin, 0, 0, 0);
 				
				// Every dot starts in the off state; loadAtState is what switches one of them on.
				imageViewDot.setBackgroundResource(R.drawable.page_control_off);
				imageViewDot.setLayoutParams(layoutParamsImage);		
				viewSynchronisationPagerLayout.addView(imageViewDot);
			}
		}
	}
	
	//***************Methods***************
	// On met à jour les nouvelles données.
	private void reloadAdapter() {
		// On récupère les données.
		items = new ArrayList<MTProduct>();
		// A fresh list is built on each call, and the order of the add calls is the page order,
		// not the drawable numbering: the pictures appear as 1, 6, 3, 4, 5, 2.
		MTProduct productSyncWebCoach = new MTProduct();
		productSyncWebCoach.setResPicto(R.drawable.synchronisation_info_1);
		productSyncWebCoach.setName("Activi-T Band");
		productSyncWebCoach.setSummary(getResources().getString(R.string.bracelet_connecte_min));
		productSyncWebCoach.setSpecs(getResources().getString(R.string.bracelet_connecte_time));
		items.add(productSyncWebCoach);
		
		// The variable is reused, but each entry is a new MTProduct, so the list holds six
		// distinct objects.
		productSyncWebCoach = new MTProduct();
		productSyncWebCoach.setResPicto(R.drawable.synchronisation_info_6);
		productSyncWebCoach.setName("Web Coach Easy View");
		productSyncWebCoach.setSummary(getResources().getString(R.string.pesepersonne_connecte_min));
		productSyncWebCoach.setSpecs(getResources().getString(R.string.pesepersonne_connecte_time2));
		items.add(productSyncWebCoach);
		
		productSyncWebCoach = new MTProduct();
		productSyncWebCoach.setResPicto(R.drawable.synchronisation_info_3);
		productSyncWebCoach.setName("Web Coach POP");
		// This entry reuses the summary string of the previous one; only the specs string differs.
		productSyncWebCoach.setSummary(getResources().getString(R.string.pesepersonne_connecte_min));
		productSyncWebCoach.setSpecs(getResources().getString(R.string.pesepersonne_connecte_time));
		items.add(productSyncWebCoach);
		
		productSyncWebCoach = new MTProduct();
		productSyncWebCoach.setResPicto(R.drawable.synchronisation_info_4);
		productSyncWebCoach.setName("Tensio");
		productSyncWebCoach.setSummary(getResources().getString(R.string.tensio_connecte_min));
		productSyncWebCoach.setSpecs(getResources().getString(R.string.tensio_connecte_time));
		items.add(productSyncWebCoach);
		
		productSyncWebCoach = new MTProduct();
		productSyncWebCoach.setResPicto(R.drawable.synchronisation_info_5);
		productSyncWebCoach.setName("TensioScreen");
		productSyncWebCoach.setSummary(getResources().getString(R.string.tensio_connecte_min));
		productSyncWebCoach.setSpecs(getResources().getString(R.string.tensio_connecte_time));
		items.add(productSyncWebCoach);
		
		productSyncWebCoach = new MTProduct();
		productSyncWebCoach.setResPicto(R.drawable.synchronisation_info_2);
		productSyncWebCoach.setName("Activi-T Pod");
		productSyncWebCoach.setSummary(getResources().getString(R.string.podometre_connecte_min));
		productSyncWebCoach.setSpecs(getResources().getString(R.string.podometre_connecte_time));
		items.add(productSyncWebCoach);
		
		// On initialise l'adapter.
		synchronisationAdapter = new MTSynchronisationInfoAdapter(activity, items, this);
		// The pager is given to the adapter through its public field before setAdapter, so the
		// adapter already holds it when the pager starts using it.
		synchronisationAdapter.viewPager = viewSynchronisationInfoPager;
		this.viewSynchronisationInfoPager.setAdapter(this.synchronisationAdapter);
		// The adapter doubles as the page-change listener, so page swipes reach the adapter; this
		// replaces any listener set earlier on the pager.
		this.viewSynchronisationInfoPager.setOnPageChangeListener(this.synchronisationAdapter);
	}
	
	// On met à jour le point à la position n.
	public void loadAtState(int state) {
    	// Every dot is reset to off and only the one whose index equals state is switched on. For
    	// example, state 2 with six dots lights the third dot; a negative state or one of 6 or
    	// more leaves all dots off.
    	if(viewSynchronisationPagerLayout.getChildCount() > 0) {
    		for(int n = 0; n <= viewSynchronisationPagerLayout.getChildCount() - 1; n ++) {
    	    	// Children that are not ImageViews are skipped, though constructPageControl only
    	    	// ever adds ImageViews.
    	    	if(viewSynchronisationPagerLayout.getChildAt(n) instanceof ImageView) { 			
    	    		ImageView currentImageView = (ImageView)viewSynchronisationPagerLayout.getChildAt(n);
    	    		currentImageView.setBackgroundResource(R.drawable.page_control_off);
    	    		if(n == state) {
    	    			currentImageView.setBackgroundResource(R.drawable.page_control_on);
    	    		}
    	    	}
    	    }
    	}
    }
}
