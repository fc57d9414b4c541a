/*
 * Builds the nutrition dashboard header: a title, the date of the last daily recipe and its energy
 * in kcal, and a close cross. Both constructors run construct() and then reloadDatas(). That order
 * matters because construct() inflates the layout and stores the text views that reloadDatas()
 * fills. The header reads everything from the MTDashboardNutritionFragment it was given. The cross
 * asks that fragment to hide its fragments. The attribute constructor leaves the fragment null, so
 * both texts show "-".
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.ArrayList;

public class MTHeaderNutritionView extends RelativeLayout{
	
	/*-------------------
	Local Elements
	-------------------*/
	
	private TextView headerNutritionAddTopDateTextView;
	/**
	 * Receives the energy text, with the number drawn twice as large as the unit.
	 */
	private TextView headerNutritionAddValueTopTextView;
	
	private MTMainActivity activity;
	private MTDashboardNutritionFragment dashboardFragment;
	
	/*------------------------
	Constructor Methods
	------------------------*/
	
	public MTHeaderNutritionView(MTMainActivity context, AttributeSet attrs){
		super(context, attrs);
		
		activity = context;
		
		construct();
		reloadDatas();
	}
	
	public MTHeaderNutritionView(MTMainActivity activity, MTDashboardNutritionFragment fragment) {
		super(activity);
		
		this.activity = activity;
		this.dashboardFragment = fragment;
		
		construct();
		reloadDatas();
	}
	
	/*------------------------
	Private Methods
	------------------------*/
	
	private void construct() {		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot true, so the layout's views become children of this
		// RelativeLayout and findViewById below finds them.
		inflater.inflate(R.layout.view_header_nutrition, this, true);
		
		//Title
		TextView title = (TextView)findViewById(R.id.headerNutritionAddTopTextView);
		// The title is set once here; reloadDatas only updates the date and the value.
		MTUtils.scaleView(activity, title, LayoutType.LinearLayout);
		title.setTypeface(MTFonts.getOpenSemibold(activity));
		title.setText(getResources().getString(R.string.nutrition).toUpperCase());
		
		//Date
		headerNutritionAddTopDateTextView = (TextView)findViewById(R.id.headerNutritionAddTopDateTextView);
		MTUtils.scaleView(activity, headerNutritionAddTopDateTextView, LayoutType.LinearLayout);
		headerNutritionAddTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		//Nutritional Value
		headerNutritionAddValueTopTextView = (TextView)findViewById(R.id.headerNutritionAddValueTopTextView);
		MTUtils.scaleView(activity, headerNutritionAddValueTopTextView, LayoutType.RelativeLayout);
		headerNutritionAddValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		//Cross
		ImageView cross = (ImageView)findViewById(R.id.headerNutritionAddTopCross);
		MTUtils.scaleView(activity, cross, LayoutType.RelativeLayout);
		cross.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Closing is left to the fragment; this header keeps no state of its own about
				// being shown.
				dashboardFragment.hideFragments();
			}
		});
		
		//Separator
		View sepa = findViewById(R.id.headerNutritionAddSeparator);
		MTUtils.scaleView(activity, sepa, LayoutType.RelativeLayout);
	}
	
	
	/*--------------------------------------
		private Methods datas
	-------------------------------------*/
	
	private void reloadDatas() {
		// A missing fragment, or an empty or null recipe list, falls to the "-" branch below.
		ArrayList recipes = dashboardFragment != null ? dashboardFragment.getRecipes() : null;
		
		if(recipes != null && recipes.size() > 0) {			
			// When there are recipes but no last daily recipe, the header shows "-" and "0 KCAL".
			String dateTop = "-";
			int energy = 0;
			if(dashboardFragment != null && dashboardFragment.getLastDailyRecipe() != null){
				dateTop = dashboardFragment.getLastDailyRecipe().getFormatDate(activity);
				energy = dashboardFragment.getLastDailyRecipe().getEnergy();
			}

			headerNutritionAddTopDateTextView.setText(dateTop);
			
			String unite = getResources().getString(R.string.kcal).toUpperCase();
			String textValuePesee = energy + " " + unite;
			SpannableStringBuilder textStyledValuePesee = new SpannableStringBuilder(textValuePesee);
			RelativeSizeSpan sizeValuePesee = new RelativeSizeSpan(2f);
			// The span runs from 0 to where the unit starts, so the number and its trailing space
			// are doubled. For "1850 KCAL", indexOf gives 5 and "1850 " is enlarged.
			textStyledValuePesee.setSpan(sizeValuePesee, 0, textValuePesee.indexOf(unite), 0);
			
			headerNutritionAddValueTopTextView.setText(textStyledValuePesee);
		}
		else {
			headerNutritionAddTopDateTextView.setText("-");
			headerNutritionAddValueTopTextView.setText("-");
		}
	}
}
