/*
 * Shows a confirmation after a recipe is added: an image, the given title and a clickable area
 * that calls the activity's back(true). Its main work runs when the view is detached from the
 * window. On each detach it increments the cooking-recipe trophy counter for the current user,
 * records the creation and the recipe's day through MTTrophyUtils, and launches the trophy popup
 * only when accrosDatas returns true for the recipe.
 */
package com.landato.wellnesscoach.views;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTNutritionAddedView extends RelativeLayout
{
	private MTMainActivity	activity;
	
	private String			title;
	
	private TextView		viewNutritionAddedTextView;
	
	/**
	 * Recipe whose day date and data feed the trophy checks on detach. Only the three-argument
	 * constructor sets it.
	 */
	private MTCookingRecipe	cookingRecipe;
	
	public MTNutritionAddedView(MTMainActivity activity, String title, MTCookingRecipe cookingRecipe)
	{
		super(activity);
		this.activity = activity;
		this.title = title;
		this.cookingRecipe = cookingRecipe;
		construct();
		// reloadDatas writes into the text view that construct found, so it must come after
		// construct.
		reloadDatas();
	}
	
	public MTNutritionAddedView(MTMainActivity activity, AttributeSet attrs)
	{
		super(activity, attrs);
		this.activity = activity;
		construct();
		reloadDatas();
	}
	
	private void construct()
	{
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_nutrition_added, this, true);
		
		ImageView viewNutritionAddedImageView = (ImageView) findViewById(R.id.viewNutritionAddedImageView);
		MTUtils.scaleView(activity, viewNutritionAddedImageView, MTUtils.LayoutType.LinearLayout);
		
		viewNutritionAddedTextView = (TextView) findViewById(R.id.viewNutritionAddedTextView);
		MTUtils.scaleView(activity, viewNutritionAddedTextView, MTUtils.LayoutType.LinearLayout);
		viewNutritionAddedTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		View viewNutritionAddedClickableView = (View) findViewById(R.id.viewNutritionAddedClickableView);
		// The clickable overlay is scaled with the RelativeLayout type, while the image and text
		// use LinearLayout.
		MTUtils.scaleView(activity, viewNutritionAddedClickableView, MTUtils.LayoutType.RelativeLayout);
		viewNutritionAddedClickableView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				activity.back(true);
			}
		});
		
	}
	
	private void reloadDatas()
	{
		viewNutritionAddedTextView.setText(title);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// The trophy work below runs after the framework's own detach handling.
		super.onDetachedFromWindow();
		
		// Runs on every detach, so each time this view leaves the window the counter goes up by
		// one.
		MTTrophyConfigurationDAO.increaseValue(activity, MTTrophyConfigurationDAO.MTTrophyCookingRecipeCount, activity.getUser().getIdUser());
		MTTrophyUtils trophyUtils = new MTTrophyUtils(activity, activity.getUser());
		trophyUtils.recipeCreated();
		trophyUtils.analysisRecipesInDay(cookingRecipe.getDayDate());
		// The popup appears only when accrosDatas returns true. The counter and the two recording
		// calls above run either way.
		if(trophyUtils.accrosDatas(cookingRecipe))
		{
			trophyUtils.launchPopup();
		}
	}
}
