/*
 * Builds the card for one recipe in the nutrition graphs. It inflates a layout, then scales and
 * styles the separator, title, energy label and product container. It then fills an energy line,
 * an "hour - type" title and one row per product. Both constructors assign fields before calling
 * construct, which reads separatorVisible, and then reloadDatas, which fills text only when a
 * recipe is set. reloadDatas ends by rebuilding the product rows through constructProducts.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTNutritionGraphsDetailView extends RelativeLayout
{
	private LinearLayout viewNutritionProductsLayout;
	private MTMainActivity activity;
	private MTCookingRecipe recipe;
	private TextView viewNutritionDetailTitleTextView, viewNutritionDetailEnergyTextView;
	/**
	 * Read only once, inside construct, so it must be assigned before construct runs. With the
	 * attribute constructor it stays false and the separator is GONE.
	 */
	private boolean separatorVisible;
	
	/**
	 * No recipe is set here, so reloadDatas leaves the inflated texts unchanged and adds no
	 * product rows.
	 */
	public MTNutritionGraphsDetailView(MTMainActivity activity, AttributeSet attrs) 
	{
		super(activity, attrs);
		
		this.activity = activity;
		
		construct();
		reloadDatas();
	}
	
	public MTNutritionGraphsDetailView(MTMainActivity activity, MTCookingRecipe recipe, boolean separatorVisible)
	{
		super(activity);
		
		this.activity = activity;
		this.recipe = recipe;
		this.separatorVisible = separatorVisible;
		
		construct();
		reloadDatas();
	}

	private void construct() 
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_nutrition_graphs_detail, this, true);
	
		View viewNutritionDetailSeparator = findViewById(R.id.viewNutritionDetailSeparator);
		MTUtils.scaleView(activity, viewNutritionDetailSeparator, MTUtils.LayoutType.RelativeLayout);
		// GONE removes the separator from layout entirely, so the title moves up instead of
		// leaving an empty gap.
		viewNutritionDetailSeparator.setVisibility(separatorVisible ? View.VISIBLE : View.GONE);
		
		viewNutritionDetailTitleTextView = (TextView) findViewById(R.id.viewNutritionDetailTitleTextView);
		MTUtils.scaleView(activity, viewNutritionDetailTitleTextView, MTUtils.LayoutType.RelativeLayout);
		viewNutritionDetailTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		viewNutritionDetailEnergyTextView = (TextView) findViewById(R.id.viewNutritionDetailEnergyTextView);
		MTUtils.scaleView(activity, viewNutritionDetailEnergyTextView, MTUtils.LayoutType.RelativeLayout);
		viewNutritionDetailEnergyTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		viewNutritionProductsLayout = (LinearLayout) findViewById(R.id.viewNutritionProductsLayout);
		MTUtils.scaleView(activity, viewNutritionProductsLayout, MTUtils.LayoutType.RelativeLayout);
	}
	
	private void constructProducts()
	{
		// Clearing first means a repeated call replaces the rows rather than appending duplicates.
		viewNutritionProductsLayout.removeAllViews();
		
		ArrayList<MTCookingProduct> datas = recipe.getProducts();
		// With a null or empty product list, the container is simply left empty.
		if (datas != null && datas.size() > 0)
		{
			for (MTCookingProduct product : datas)
			{
				// Each row gets its own params, 30 units high with a 15-unit bottom gap, both
				// converted to screen size by MTUtils.getRatioForHeight.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 30));
				params.setMargins(0, 0, 0, MTUtils.getRatioForHeight(activity, 15));
				
				MTNutritionGraphsProductView viewResult = new MTNutritionGraphsProductView(activity, product);
				viewResult.setLayoutParams(params);
				viewNutritionProductsLayout.addView(viewResult);
			}
		}
	}
	
    private void reloadDatas() 
    {
    	if (recipe != null)
    	{
    		String calories = getResources().getString(R.string.kcal).toUpperCase();
    		
    		String calories1 = recipe.getEnergy() + " " + calories;
	    	SpannableStringBuilder str = new SpannableStringBuilder(calories1);
	    	// The span enlarges only the number part. For an energy of 450 and an upper-cased unit
	    	// of "KCAL", the text is "450 KCAL" and indexOf gives 4, so characters 0 to 3 ("450 ")
	    	// are drawn at 1.5 times the size.
	    	str.setSpan(new RelativeSizeSpan(1.5f), 0, calories1.indexOf(calories), 0);
    		
    		viewNutritionDetailEnergyTextView.setText(str);
    		// The title joins the recipe's formatted hour and its type, for example "12:30 - "
    		// followed by the type.
    		String title = recipe.getFormatHour() + " - " + recipe.getType();
    		viewNutritionDetailTitleTextView.setText(title);
    		
    		constructProducts();
    	}
    }
}
