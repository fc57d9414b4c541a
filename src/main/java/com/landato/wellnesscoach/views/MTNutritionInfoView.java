/*
 * Shows a popup that offers ways to add a meal, as swipeable pages with a row of dots marking the
 * current page. The close label hides the popup through activity.hidePopup(true). Each constructor
 * runs four steps in a fixed order, and each step needs the one before it. construct finds the
 * pager and the dot container. reloadAdapter builds the items and attaches the adapter to the
 * pager. constructPageControl adds one dot per item. loadAtState(0) then highlights the first dot.
 * The adapter is given this view, whose public actionFromHelp and loadAtState methods are
 * available to it.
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
import com.landato.wellnesscoach.adapters.MTNutritionInfoAdapter;
import com.landato.wellnesscoach.fragments.MTNutritionAddMealFragment;
import com.landato.wellnesscoach.models.MTNutritionInfo;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTNutritionInfoView extends RelativeLayout
{
	private MTMainActivity activity;
	/**
	 * Null when the attribute constructor is used; actionFromHelp then does nothing.
	 */
	private MTNutritionAddMealFragment fragment;
	private ViewPager viewNutritionInfoPager;
	private LinearLayout viewNutritionPagerLayout;
	private MTNutritionInfoAdapter nutritionAdapter ;
	/**
	 * The list order sets the page positions: scale, scan (only when enabled), manual entry,
	 * recipe book. That gives three or four pages, and each page after the first shifts down by
	 * one index when scan is off.
	 */
	private ArrayList<MTNutritionInfo> items;
	
	public MTNutritionInfoView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		activity = (MTMainActivity) context;

		construct();
		reloadAdapter();
		constructPageControl();
		loadAtState(0);
	}
	
	public MTNutritionInfoView(Context context, MTNutritionAddMealFragment fragment)
	{
		super(context);

		activity = (MTMainActivity) context;
		this.fragment = fragment;
		
		construct();
		reloadAdapter();
		constructPageControl();
		loadAtState(0);
	}
	
	private void construct() 
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_nutrition_info, this, true);

		LinearLayout viewNutritionInfoContentLayout = (LinearLayout) findViewById(R.id.viewNutritionInfoContentLayout);
		MTUtils.scaleView(activity, viewNutritionInfoContentLayout, MTUtils.LayoutType.RelativeLayout);

		TextView viewNutritionInfoTitleTextView = (TextView) findViewById(R.id.viewNutritionInfoTitleTextView);
		MTUtils.scaleView(activity, viewNutritionInfoTitleTextView, MTUtils.LayoutType.LinearLayout);		
		viewNutritionInfoTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		TextView viewNutritionInfoSubtitleTextView = (TextView) findViewById(R.id.viewNutritionInfoSubtitleTextView);
		MTUtils.scaleView(activity, viewNutritionInfoSubtitleTextView, MTUtils.LayoutType.LinearLayout);
		viewNutritionInfoSubtitleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		RelativeLayout viewNutritionPagerParent = (RelativeLayout) findViewById(R.id.viewNutritionPagerParent);
		MTUtils.scaleView(activity, viewNutritionPagerParent, MTUtils.LayoutType.LinearLayout);
		
		View viewNutritionSeparator = findViewById(R.id.viewNutritionSeparator);
		MTUtils.scaleView(activity, viewNutritionSeparator, MTUtils.LayoutType.LinearLayout);
		
		TextView viewNutritionInfoFermerTextView = (TextView) findViewById(R.id.viewNutritionInfoFermerTextView);
		MTUtils.scaleView(activity, viewNutritionInfoFermerTextView, MTUtils.LayoutType.LinearLayout);
		viewNutritionInfoFermerTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		viewNutritionInfoPager = (ViewPager) findViewById(R.id.viewNutritionInfoPager);
		viewNutritionPagerLayout = (LinearLayout) findViewById(R.id.viewNutritionPagerLayout);
		MTUtils.scaleView(activity, viewNutritionPagerLayout, MTUtils.LayoutType.RelativeLayout);
		
		viewNutritionInfoFermerTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.hidePopup(true);
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void constructPageControl()
	{
		// Clearing first keeps a repeated call from adding extra dots.
		viewNutritionPagerLayout.removeAllViews();
		if (items != null && items.size() > 0)
		{
			// Hardcoded page control
			for (int i = 0; i <= items.size() - 1; i++)
			{
				// Each dot needs its own params, otherwise all share the last margin
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 8), MTUtils.getRatioForHeight(activity, 8));
				ImageView image = new ImageView(activity);
				// Only dots after the first get a left margin, so four items produce margins of 0,
				// 9, 9 and 9 units, which is three gaps between four 8x8 dots.
				params.setMargins(i != 0 ? MTUtils.getRatioForHeight(activity, 9) : 0, 0, 0, 0);
				// Every dot starts in the off state; loadAtState turns on the selected one.
				image.setBackgroundResource(R.drawable.page_control_off);
				image.setLayoutParams(params);
				viewNutritionPagerLayout.addView(image);
			}
		}
	}
	
	private void reloadAdapter()
	{
		items = new ArrayList<MTNutritionInfo>();
		
		MTNutritionInfo nutritionInfo = new MTNutritionInfo();
		nutritionInfo.setTitle(getResources().getString(R.string.utilise_balance));
		nutritionInfo.setSubtitle(getResources().getString(R.string.overlay_peser_aliment));
		nutritionInfo.setButton(getResources().getString(R.string.utilise_balance));
		
		MTNutritionInfo scanInfo = new MTNutritionInfo();
		scanInfo.setTitle(getResources().getString(R.string.scanner_produit));
		scanInfo.setSubtitle(getResources().getString(R.string.overlay_infos_nutrition_scan));
		scanInfo.setButton(getResources().getString(R.string.utiliser_scan));
		
		MTNutritionInfo nutritionInfo2 = new MTNutritionInfo();
		nutritionInfo2.setTitle(getResources().getString(R.string.saisi_manuelle));
		nutritionInfo2.setSubtitle(getResources().getString(R.string.overlay_ajout_plat_prepare));
		nutritionInfo2.setButton(getResources().getString(R.string.utiliser_saisie_manuelle));
		
		MTNutritionInfo recettesInfo = new MTNutritionInfo();
		recettesInfo.setTitle(getResources().getString(R.string.carnet_recettes));
		recettesInfo.setSubtitle(getResources().getString(R.string.overlay_carnet_recette));
		recettesInfo.setButton(getResources().getString(R.string.utiliser_carnet_recettes));
		
		items.add(nutritionInfo);
		
		// The scan page is added only when the is_scan value read through MTUtils.getValueWithKey
		// is true.
		if (MTUtils.getValueWithKey(activity, R.string.is_scan))
			items.add(scanInfo);
		
		items.add(nutritionInfo2);
		items.add(recettesInfo);
		
		nutritionAdapter = new MTNutritionInfoAdapter(activity, items, this);
		// The adapter's viewPager field is assigned directly, before the adapter is attached and
		// registered as the page-change listener.
		nutritionAdapter.viewPager = viewNutritionInfoPager;
		viewNutritionInfoPager.setAdapter(nutritionAdapter);
		viewNutritionInfoPager.setOnPageChangeListener(nutritionAdapter);
	}
	
	/**
	 * Forwards the chosen position to the add-meal fragment when one was given; with no fragment
	 * it does nothing.
	 */
	public void actionFromHelp(int position)
	{
		if (fragment != null)
			fragment.actionFromHelp(position);
	}
	
	@SuppressWarnings("deprecation")
	public void loadAtState(int state)
	{
		if (viewNutritionPagerLayout.getChildCount() > 0)
		{
			for (int i = 0; i <= viewNutritionPagerLayout.getChildCount() - 1; i++)
			{
				if (viewNutritionPagerLayout.getChildAt(i) instanceof ImageView)
				{
					ImageView image = (ImageView) viewNutritionPagerLayout.getChildAt(i);
					// Resetting each dot before checking the index clears whichever dot was
					// highlighted by the previous call.
					image.setBackgroundResource(R.drawable.page_control_off);
					if (i == state)
					{
						image.setBackgroundResource(R.drawable.page_control_on);
					}
				}
			}
		}
	}
}
