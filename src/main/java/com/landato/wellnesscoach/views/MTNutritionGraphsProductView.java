/*
 * Renders one product row for a recipe card, showing the product name and its quantity in grams.
 * The constructors store the activity, and the product when given, then call construct to inflate,
 * scale and set fonts. After that, reloadDatas writes the texts only when a product is present.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTNutritionGraphsProductView extends RelativeLayout
{
	private MTMainActivity activity;
	private TextView viewNutritionProductTitleTextView, viewNutritionProductQuantityTextView;
	private MTCookingProduct product;
	
	/**
	 * The product stays null here, so reloadDatas writes nothing and the inflated texts remain.
	 */
	public MTNutritionGraphsProductView(MTMainActivity activity, AttributeSet attrs) 
	{
		super(activity, attrs);
		
		this.activity = activity;
		
		construct();
		reloadDatas();
	}
	
	public MTNutritionGraphsProductView(MTMainActivity activity, MTCookingProduct product)
	{
		super(activity);
		
		this.activity = activity;
		this.product = product;
		
		construct();
		reloadDatas();
	}

	private void construct() 
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_nutrition_graphs_product, this, true);
	
		View viewNutritionProductSeparator = findViewById(R.id.viewNutritionProductSeparator);
		MTUtils.scaleView(activity, viewNutritionProductSeparator, MTUtils.LayoutType.RelativeLayout);
		
		viewNutritionProductTitleTextView = (TextView) findViewById(R.id.viewNutritionProductTitleTextView);
		MTUtils.scaleView(activity, viewNutritionProductTitleTextView, MTUtils.LayoutType.RelativeLayout);
		viewNutritionProductTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		viewNutritionProductQuantityTextView = (TextView) findViewById(R.id.viewNutritionProductQuantityTextView);
		MTUtils.scaleView(activity, viewNutritionProductQuantityTextView, MTUtils.LayoutType.RelativeLayout);
		viewNutritionProductQuantityTextView.setTypeface(MTFonts.getOpenLight(activity));
	}
	
    private void reloadDatas() 
    {
    	if (product != null)
    	{
    		viewNutritionProductTitleTextView.setText(product.getName());
    		// The (int) cast drops any fraction, so a quantity of 12.9 shows as "12" followed by a
    		// space and the grams string.
    		viewNutritionProductQuantityTextView.setText(String.valueOf((int)product.getQuantity()) + " " + getResources().getString(R.string.grammes));
    	}
    }
}
