/*
 * Shows a live kitchen-scale weight reading, a switch between solid and liquid food categories,
 * and a help panel that folds open and shut. onActivityCreated runs construct, which styles the
 * views, wires the clicks and calls initDetection to route scale readings into the readout and
 * into the dashboard's current weight; it then calls selectAction(true) to build the solid
 * category list. Each category becomes an MTCookingCategoryView that receives this fragment, and
 * closeCategories closes all of them. The help toggle shares isAnimationWork with the inner
 * OpenTask, which blocks repeated taps for 300 ms.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lifesense.ble.bean.KitchenScaleData;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingCategory;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTCookingCategoryView;
import com.landato.wellnesscoach.views.MTHeaderNutritionView;

import java.util.ArrayList;

public class MTNutritionCategoryFragment extends Fragment
{
	/**
	 * Dashboard used for the header, the category views and the weight; if it is null,
	 * initDetection registers nothing.
	 */
	private MTDashboardNutritionFragment dashboardNutrition;
	/**
	 * Container that constructCategories empties and refills on every solid/liquid switch;
	 * closeCategories walks its children.
	 */
	private LinearLayout nutritionCategoryContentLayout;
	private MTMainActivity activity;
	/**
	 * True for 300 ms after a help toggle starts; it blocks a second toggle while the panel
	 * animates.
	 */
	private boolean isAnimationWork = false;
	
	// *** Information ***
	private ImageView nutritionCategoryImageView;
	private WebView nutritionCategoryWebView;
	/**
	 * Whether the help panel is currently expanded; it decides both the next animation and the
	 * icon.
	 */
	private boolean isHelpShown = false;
	/**
	 * Current category type passed to MTCookingDAO; the solids label selects true and the liquids
	 * label selects false.
	 */
	private boolean solid = false;
	private TextView nutritionCategorySolidesTextView;
	private TextView nutritionCategoryLiquidesTextView;

	/**
	 * Live reading label, rewritten by the scale listener on every update.
	 */
	private TextView nutritionCategoryValueTextView;
	
	/*
	 * Constructor
	 */
	public MTNutritionCategoryFragment()
	{
		
	}
	
	/*
	 * Construct
	 */
	private void construct()
	{
		// *** Header ***
        RelativeLayout nutritionCategoryHeaderLayout = (RelativeLayout) getView().findViewById(R.id.nutritionCategoryHeaderLayout);
        MTUtils.scaleView(activity,  nutritionCategoryHeaderLayout, MTUtils.LayoutType.LinearLayout);
		
        LayoutParams headerNutritionParams = new LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 50));
		MTHeaderNutritionView mtHeaderNutrition = new MTHeaderNutritionView(activity, dashboardNutrition);
		mtHeaderNutrition.setLayoutParams(headerNutritionParams);
		nutritionCategoryHeaderLayout.addView(mtHeaderNutrition);
		
		// *** Background ***
		ImageView nutritionCategoryBackgroundImageView = (ImageView) getView().findViewById(R.id.nutritionCategoryBackground);
		MTUtils.scaleView(activity, (View) nutritionCategoryBackgroundImageView, MTUtils.LayoutType.RelativeLayout);
		
		// *** Menu ***
		RelativeLayout nutritionCategoryLayout = (RelativeLayout) getView().findViewById(R.id.nutritionCategoryLayout);
		MTUtils.scaleView(activity, nutritionCategoryLayout, MTUtils.LayoutType.LinearLayout);
		
		TextView nutritionCategoryTextView = (TextView) getView().findViewById(R.id.nutritionCategoryTextView);
		MTUtils.scaleView(activity, nutritionCategoryTextView, MTUtils.LayoutType.RelativeLayout);
		nutritionCategoryTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		nutritionCategoryImageView = (ImageView) getView().findViewById(R.id.nutritionCategoryImageView);
		MTUtils.scaleView(activity, nutritionCategoryImageView, MTUtils.LayoutType.RelativeLayout);
		
		nutritionCategoryImageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				helpAction();			
			}
		});
		
		nutritionCategoryWebView = (WebView) getView().findViewById(R.id.nutritionCategoryWebView);
		MTUtils.scaleView(activity, nutritionCategoryWebView, MTUtils.LayoutType.LinearLayout);		 
	    nutritionCategoryWebView.setBackgroundColor(Color.TRANSPARENT);
	    
	   /*
	    * Software layer: hardware acceleration is disabled for this WebView.
	    */
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    {
	    	// setLayerType exists only from API 11 (HONEYCOMB), which is why the version check is
	    	// needed.
	    	nutritionCategoryWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
	    
	    String content = getResources().getString(R.string.overlay_infos_nutrition_balance);
	    String contentStr;
	    contentStr = content;
	    	    
	    // The help text is an HTML string resource, rendered as UTF-8.
	    nutritionCategoryWebView.loadDataWithBaseURL("", contentStr, "text/html", "UTF-8", null);
	    
	    TextView nutritionCategoryIngredientTextView = (TextView) getView().findViewById(R.id.nutritionCategoryIngredientTextView);
	    MTUtils.scaleView(activity, nutritionCategoryIngredientTextView, MTUtils.LayoutType.LinearLayout);
	    nutritionCategoryIngredientTextView.setTypeface(MTFonts.getOpenLight(activity));
	    
	    nutritionCategoryValueTextView = (TextView) getView().findViewById(R.id.nutritionCategoryValueTextView);
	    MTUtils.scaleView(activity, nutritionCategoryValueTextView, MTUtils.LayoutType.LinearLayout);
	    nutritionCategoryValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		// Shows zero with the unit string until the first scale update replaces it.
		nutritionCategoryValueTextView.setText("0 " + getResources().getString(R.string.g));
	    
	    View nutritionCategoryFirstSeparator = (View) getView().findViewById(R.id.nutritionCategoryFirstSeparator);
        MTUtils.scaleView(activity, nutritionCategoryFirstSeparator, MTUtils.LayoutType.LinearLayout); 
		
        LinearLayout nutritionCategoryTypeLayout = (LinearLayout) getView().findViewById(R.id.nutritionCategoryTypeLayout);
	    MTUtils.scaleView(activity, nutritionCategoryTypeLayout, MTUtils.LayoutType.LinearLayout);
	    
	    nutritionCategorySolidesTextView = (TextView) getView().findViewById(R.id.nutritionCategorySolidesTextView);
	    MTUtils.scaleView(activity, nutritionCategorySolidesTextView, MTUtils.LayoutType.LinearLayout);
	    nutritionCategorySolidesTextView.setTypeface(MTFonts.getOpenLight(activity));
	    
	    View nutritionCategoryTypeSeparator = (View) getView().findViewById(R.id.nutritionCategoryTypeSeparator);
        MTUtils.scaleView(activity, nutritionCategoryTypeSeparator, MTUtils.LayoutType.LinearLayout); 
	    
	    nutritionCategoryLiquidesTextView = (TextView) getView().findViewById(R.id.nutritionCategoryLiquidesTextView);
	    MTUtils.scaleView(activity, nutritionCategoryLiquidesTextView, MTUtils.LayoutType.LinearLayout);
	    nutritionCategoryLiquidesTextView.setTypeface(MTFonts.getOpenLight(activity));
	    // Only the liquids label gets its text set in code, upper-cased; the solids label keeps
	    // the text from the layout.
	    nutritionCategoryLiquidesTextView.setText(getResources().getString(R.string.aliments_liquides).toUpperCase());
	    
	    View nutritionCategorySecondSeparator = (View) getView().findViewById(R.id.nutritionCategorySecondSeparator);
        MTUtils.scaleView(activity, nutritionCategorySecondSeparator, MTUtils.LayoutType.LinearLayout); 
	    
        nutritionCategoryContentLayout = (LinearLayout) getView().findViewById(R.id.nutritionCategoryContentLayout);
        
        nutritionCategorySolidesTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				selectAction(true);				
			}
		});
        
        nutritionCategoryLiquidesTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				selectAction(false);		
			}
		});															  
        
        // Registration comes last, after the readout field is assigned, because the listener
        // writes into nutritionCategoryValueTextView.
        initDetection();
	}
	
	private void constructCategories()
	{
		// The load overlay is shown while rows are built and hidden at the end; this also hides
		// the overlay that MTNutritionAddMealFragment.balanceAction showed before pushing this
		// screen.
		activity.getMainLoadLayout().setVisibility(View.VISIBLE);
		nutritionCategoryContentLayout.removeAllViews();
		
		ArrayList<MTCookingCategory> itemsArray = null;
		// A null or empty result leaves the container empty, and the overlay is still hidden
		// below.
		itemsArray = MTCookingDAO.getCategoriesWithType(activity, solid);
		if(itemsArray != null && itemsArray.size() > 0) {
			int i = 0;
			for(MTCookingCategory mtCookingCategory : itemsArray) {
				LinearLayout.LayoutParams cookingCategoryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only the first view receives false as its last argument and every later one
				// receives true; for three categories the flags are false, true, true.
				MTCookingCategoryView mtCookingCategoryView = new MTCookingCategoryView(activity, dashboardNutrition, this, mtCookingCategory, (i > 0) ? true : false);
				mtCookingCategoryView.setLayoutParams(cookingCategoryParams);
				nutritionCategoryContentLayout.addView(mtCookingCategoryView);
				i++;
			}
		}
		activity.getMainLoadLayout().setVisibility(View.GONE);
	}

	/*
	 * helpAction
	 */
	private void helpAction()
	{
		// During the 300 ms lock, further taps on the help icon are ignored.
		if(isAnimationWork) return;
		new OpenTask().startTask();
		isAnimationWork = true;
		
		// Opening the panel leaves picto_cross on the icon; closing it switches the icon to
		// picto_info_red.
		int picto = R.drawable.picto_cross;
		
		if(isHelpShown) {
			picto = R.drawable.picto_info_red;
			// Both directions use the same height from getRatioForHeight(activity, 160) and pass
			// 300 to MTUtils, the same figure as the lock's sleep.
			MTUtils.collapse(nutritionCategoryWebView, MTUtils.getRatioForHeight(activity, 160), 300);
		} else {
			MTUtils.expand(nutritionCategoryWebView, MTUtils.getRatioForHeight(activity, 160), 300);
		}
		
		isHelpShown = !isHelpShown;
		
		nutritionCategoryImageView.setBackgroundResource(picto);
	}
	
	/*
	 * selectAction
	 */
	private void selectAction(boolean isSolides)
	{
		// Choosing the type already shown does nothing, so repeated taps do not rebuild the list.
		if(isSolides == solid) return;
		solid = isSolides;
		
		// The selected label turns red_default and semibold, and the other turns black and light;
		// for example, solid true gives red semibold solids and black light liquids.
		nutritionCategoryLiquidesTextView.setTextColor(getResources().getColor(solid ? android.R.color.black : R.color.red_default));
		nutritionCategorySolidesTextView.setTextColor(getResources().getColor(!solid ? android.R.color.black : R.color.red_default));
		
		nutritionCategoryLiquidesTextView.setTypeface(solid ? MTFonts.getOpenLight(activity) : MTFonts.getOpenSemibold(activity));
		nutritionCategorySolidesTextView.setTypeface(!solid ? MTFonts.getOpenLight(activity) : MTFonts.getOpenSemibold(activity));
		
		constructCategories();
	}
	
	/*
	 * closeCategories
	 */
	public void closeCategories()
	{
		// Only children that are MTCookingCategoryView get close(); any other child in the
		// container is skipped.
		for(int i = 0 ; i < nutritionCategoryContentLayout.getChildCount() ; i++)
		{
			if(nutritionCategoryContentLayout.getChildAt(i) instanceof MTCookingCategoryView) {
				((MTCookingCategoryView) (nutritionCategoryContentLayout.getChildAt(i))).close();
			}
		}
	}
	
	/*
	 * Getter
	 */
	public MTDashboardNutritionFragment getDashboardNutrition()
	{
		return dashboardNutrition;
	}
	
	
	public void initDetection() {
		if (dashboardNutrition != null) {
			// The weight is reset to 0 before the listener is set, so no earlier reading stays on
			// the dashboard.
			dashboardNutrition.setCurrentWeight(0);
			activity.setOnUpdateValuesListener(new MTMainActivity.MTKitchenUpdateListener() {
				@Override
				public void updateWeight(KitchenScaleData scaleData) {
					
					// Pound-ounce readings with a nonzero pound part carry pounds in
					// getSectionWeight and ounces in getWeight; total ounces are lb*16+oz, then
					// multiplied by 28.348688873 to get grams. Example: 1 lb and 4.00 oz gives 20
					// oz, about 566.97 g, shown as 1 : 4.00 LB OZ.
					if ("LB OZ".equals(scaleData.getUnit()) && scaleData.getSectionWeight() > 0) {
						int lb = scaleData.getSectionWeight();
						double oz = scaleData.getWeight();
						double gr = (lb * 16d + oz) * 28.348688873;
						dashboardNutrition.setCurrentWeight(gr);
						nutritionCategoryValueTextView.setText((scaleData.getSectionWeight() + " : " + String.format("%.2f", scaleData.getWeight()) + " " + scaleData.getUnit()));
					} else if(scaleData.getUnit().contains("OZ") && ! scaleData.getUnit().toLowerCase().contains("fl")) {
						double gr = scaleData.getWeight() * 28.348688873;
						dashboardNutrition.setCurrentWeight(gr);
						nutritionCategoryValueTextView.setText(String.format("%.2f", scaleData.getWeight()) + " " + "OZ");
					} else {
						// All remaining units, fluid ounces included, pass the weight through
						// unconverted, and the readout shows it with the unit the scale reported.
						dashboardNutrition.setCurrentWeight(scaleData.getWeight());
						nutritionCategoryValueTextView.setText(String.format("%.2f", scaleData.getWeight()) + " " + scaleData.getUnit());
					}
				}
			});
			// Detection is started on the dashboard only after this fragment's listener is in
			// place.
			dashboardNutrition.initDetection();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		construct();
		
		// Builds the solids list first; solid starts false, so this call gets past the equality
		// check in selectAction.
		selectAction(true);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// The host must be MTMainActivity; any other activity makes this cast throw
		// ClassCastException.
		this.activity = (MTMainActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle)
	{		
		View v = inflater.inflate(R.layout.fragment_nutrition_category, null);
		return v;
	}
	
	/*
	 * Setter
	 */
	public void setDashboardNutrition(MTDashboardNutritionFragment dashboardNutrition)
	{
		this.dashboardNutrition = dashboardNutrition;
	}
	
	/**
	 * Help lock timer: sleeps 300 ms off the main thread, then clears isAnimationWork.
	 */
	private class OpenTask extends MTAsyncTask 
	{
        protected Void doInBackground(Void... unused) 
        {
        	try 
        	{
        		long animSleep = 300;

                SystemClock.sleep(animSleep);
          	} 
        	catch (Exception e) 
        	{
        		Log.e("WellnessCoach", "exception", e);
        	}
        	return(null);
        }
        
        protected void onPostExecute(Void unused) 
        {
        	isAnimationWork = false;
        }
    }
}
