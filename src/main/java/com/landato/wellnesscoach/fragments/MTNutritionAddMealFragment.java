/*
 * Shows the add-a-meal menu inside the nutrition dashboard and turns each menu choice into a new
 * fragment pushed onto that dashboard. onAttach stores the host activity, onCreateView inflates
 * the layout, and onActivityCreated runs construct, which scales and styles every view and wires
 * the click handlers. The four menu actions can also be reached from the help popup through
 * actionFromHelp. The actions share the isPushing flag with the inner OpenTask: an action sets the
 * flag, and the task clears it 700 ms later, so taps that arrive in between push nothing.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTHeaderNutritionView;
import com.landato.wellnesscoach.views.MTNutritionInfoView;

import java.util.ArrayList;

public class MTNutritionAddMealFragment extends Fragment
{
	/**
	 * Host activity, cast in onAttach; used for scaling, fonts, the load overlay, the help popup
	 * and the product list push.
	 */
	private MTMainActivity activity;
	private ImageView nutritionAddMealImageView;
	/**
	 * Dashboard that receives every pushed step fragment and the header view; it must be set
	 * through setDashboardNutrition before the fragment is shown, because construct and the
	 * actions use it without a null check.
	 */
	private MTDashboardNutritionFragment dashboardNutrition;
	/**
	 * True from the moment a menu action starts until OpenTask finishes its 700 ms wait; while it
	 * is true, all four actions return at once.
	 */
	private boolean isPushing = false;
	
	/*
	 * Constructor
	 */
	public MTNutritionAddMealFragment()
	{
		
	}
	
	/*
	 * balanceAction
	 */
	private void balanceAction()
	{
		// A second tap during the lock window is ignored, so one tap pushes one category fragment.
		if(isPushing) return;
		new OpenTask().startTask();
		isPushing = true;
		// The main load overlay is shown only in this action; the category fragment's
		// constructCategories hides it again once it has built its list, so the overlay covers the
		// move into that screen.
		activity.getMainLoadLayout().setVisibility(View.VISIBLE);
		
		MTNutritionCategoryFragment mtNutritionCategoryFragment = new MTNutritionCategoryFragment();
		// The dashboard is handed on before pushing because the next fragment builds its header
		// from it, and its initDetection does nothing without it.
		mtNutritionCategoryFragment.setDashboardNutrition(dashboardNutrition);
		dashboardNutrition.pushFragment(mtNutritionCategoryFragment, true);		
	}
	
	/*
	 * Construct
	 */
	private void construct()
	{
		// *** Header ***
        RelativeLayout nutritionAddMealHeaderLayout = (RelativeLayout) getView().findViewById(R.id.nutritionAddMealHeaderLayout);
        MTUtils.scaleView(activity,  nutritionAddMealHeaderLayout, MTUtils.LayoutType.LinearLayout);
		// The header is an MTHeaderNutritionView built with the dashboard, added at full width and
		// at the height getRatioForHeight returns for 50.
		LayoutParams headerNutritionParams = new LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 50));
		MTHeaderNutritionView mtHeaderNutrition = new MTHeaderNutritionView(activity, dashboardNutrition);
		mtHeaderNutrition.setLayoutParams(headerNutritionParams);
		nutritionAddMealHeaderLayout.addView(mtHeaderNutrition);
		
		// *** Background ***
		ImageView nutritionAddMealBackgroundImageView = (ImageView) getView().findViewById(R.id.nutritionAddMealBackground);
		MTUtils.scaleView(activity, (View) nutritionAddMealBackgroundImageView, MTUtils.LayoutType.RelativeLayout);
		
		// *** Menu ***
		RelativeLayout nutritionAddMealLayout = (RelativeLayout) getView().findViewById(R.id.nutritionAddMealLayout);
		MTUtils.scaleView(activity, nutritionAddMealLayout, MTUtils.LayoutType.LinearLayout);
		
		TextView nutritionAddMealRepasTextView = (TextView) getView().findViewById(R.id.nutritionAddMealRepasTextView);
		MTUtils.scaleView(activity, nutritionAddMealRepasTextView, MTUtils.LayoutType.RelativeLayout);
		nutritionAddMealRepasTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		nutritionAddMealImageView = (ImageView) getView().findViewById(R.id.nutritionAddMealImageView);
		MTUtils.scaleView(activity, nutritionAddMealImageView, MTUtils.LayoutType.RelativeLayout);
		
		TextView nutritionAddMealChoiceTextView = (TextView) getView().findViewById(R.id.nutritionAddMealChoiceTextView);
		MTUtils.scaleView(activity, nutritionAddMealChoiceTextView, MTUtils.LayoutType.LinearLayout);
		nutritionAddMealChoiceTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView nutritionAddMealBalanceTextView = (TextView) getView().findViewById(R.id.nutritionAddMealBalanceTextView);
		MTUtils.scaleView(activity, nutritionAddMealBalanceTextView, MTUtils.LayoutType.LinearLayout);
		nutritionAddMealBalanceTextView.setTypeface(MTFonts.getMisoBold(activity));
		// Button labels are read from resources and upper-cased in code, so the resource strings
		// can stay in normal case.
		nutritionAddMealBalanceTextView.setText(getResources().getString(R.string.utilise_balance).toUpperCase());
		
		TextView nutritionAddMealScanTextView = (TextView) getView().findViewById(R.id.nutritionAddMealScanTextView);
		MTUtils.scaleView(activity, nutritionAddMealScanTextView, MTUtils.LayoutType.LinearLayout);
		nutritionAddMealScanTextView.setTypeface(MTFonts.getMisoBold(activity));
		nutritionAddMealScanTextView.setText(getResources().getString(R.string.scanner_produit).toUpperCase());
		
		TextView nutritionAddMealManuallyTextView = (TextView) getView().findViewById(R.id.nutritionAddMealManuallyTextView);
		MTUtils.scaleView(activity, nutritionAddMealManuallyTextView, MTUtils.LayoutType.LinearLayout);
		nutritionAddMealManuallyTextView.setTypeface(MTFonts.getMisoBold(activity));
		nutritionAddMealManuallyTextView.setText(getResources().getString(R.string.saisi_manuelle).toUpperCase());
		
		View nutritionAddMealSeparator = (View) getView().findViewById(R.id.nutritionAddMealSeparator);
		MTUtils.scaleView(activity, nutritionAddMealSeparator, MTUtils.LayoutType.LinearLayout);
		
		TextView nutritionAddMealUseTextView = (TextView) getView().findViewById(R.id.nutritionAddMealUseTextView);
		MTUtils.scaleView(activity, nutritionAddMealUseTextView, MTUtils.LayoutType.LinearLayout);
		nutritionAddMealUseTextView.setTypeface(MTFonts.getMisoBold(activity));
		nutritionAddMealUseTextView.setText(getResources().getString(R.string.utiliser_carnet_recettes).toUpperCase());
		
		// The scan option is shown only when the is_scan value read through
		// MTUtils.getValueWithKey is true; otherwise it is GONE and takes no space in the menu.
		if (MTUtils.getValueWithKey(activity, R.string.is_scan)) {
			nutritionAddMealScanTextView.setVisibility(View.VISIBLE);
		} else {
			nutritionAddMealScanTextView.setVisibility(View.GONE);
		}
		
		// *** Product Add ***
		RelativeLayout nutritionAddMealProductLayout = (RelativeLayout) getView().findViewById(R.id.nutritionAddMealProductLayout);
		MTUtils.scaleView(activity, nutritionAddMealProductLayout, MTUtils.LayoutType.LinearLayout);
		
		ImageView nutritionAddMealProductPictoPlus = (ImageView) getView().findViewById(R.id.nutritionAddMealProductPictoPlus);
		MTUtils.scaleView(activity, nutritionAddMealProductPictoPlus, MTUtils.LayoutType.LinearLayout);
				
		// The promo text joins two resource strings on separate lines.
		String discoverMachineStr = getResources().getString(R.string.decouvrez_les) + "\n" + getResources().getString(R.string.balances_connectees);
		String discoverMachineColorStr = getResources().getString(R.string.balances_connectees).toUpperCase();
		SpannableStringBuilder discoverMachineSS = new SpannableStringBuilder(discoverMachineStr);
		// Span bounds come from indexOf of the upper-cased second phrase: everything before that
		// index gets the light face, and everything from it to the end gets the semibold face.
		discoverMachineSS.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), 0, discoverMachineStr.indexOf(discoverMachineColorStr), 0);
		discoverMachineSS.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), discoverMachineStr.indexOf(discoverMachineColorStr), discoverMachineStr.length(), 0);
		
		TextView nutritionAddMealProductTextView = (TextView) getView().findViewById(R.id.nutritionAddMealProductTextView);
		MTUtils.scaleView(activity, nutritionAddMealProductTextView, MTUtils.LayoutType.LinearLayout);
		nutritionAddMealProductTextView.setText(discoverMachineSS);
		
		ImageView nutritionAddMealProductImageView = (ImageView) getView().findViewById(R.id.nutritionAddMealProductImageView);
		MTUtils.scaleView(activity, nutritionAddMealProductImageView, MTUtils.LayoutType.RelativeLayout);
		
		// *** Event ***
		nutritionAddMealProductImageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ArrayList itemsArray = null;
				// This tap loads the products of category 4 through MTProductDAO and pushes the
				// list on the activity, not on the dashboard, and it is not held back by
				// isPushing.
				itemsArray = MTProductDAO.getProductsForCategory(activity, 4);
				MTProductListFragment mtProductSwitchFragment = new MTProductListFragment();
				mtProductSwitchFragment.setCategory(4);
				mtProductSwitchFragment.setItems(itemsArray);
				activity.pushFragment(mtProductSwitchFragment, true);
			}
		});
		
		nutritionAddMealImageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The help icon opens the info popup instead of pushing a fragment.
				helpAction();
			}
		});
		
		nutritionAddMealBalanceTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				balanceAction();
			}
		});
		
		nutritionAddMealScanTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				scanAction();				
			}
		});
		
		nutritionAddMealManuallyTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				manuallyAction();		
			}
		});
				
		nutritionAddMealUseTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				recipesAction();		
			}
		});
	}

	/*
	 * helpAction
	 */
	private void helpAction()
	{
		// The popup fills its container and is given this fragment; actionFromHelp is the public
		// method that maps a chosen row back to one of the four actions.
		LayoutParams nutritionInfoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		MTNutritionInfoView nutritionInfoView = new MTNutritionInfoView(activity, this);
		nutritionInfoView.setLayoutParams(nutritionInfoParams);	
		activity.showPopup(nutritionInfoView);
	}
	
	/*
	 * manuallyAction
	 */
	private void manuallyAction()
	{
		// Same lock as balanceAction, but no load overlay is shown for this push.
		if(isPushing) return;
		new OpenTask().startTask();
		isPushing = true;
		
		MTNutritionEntryMealStep1Fragment mtNutritionEntryMealStep1Fragment = new MTNutritionEntryMealStep1Fragment();
		mtNutritionEntryMealStep1Fragment.setDashboardNutrition(dashboardNutrition);
		dashboardNutrition.pushFragment(mtNutritionEntryMealStep1Fragment, true);			
	}
	
	/*
	 * recipesAction
	 */
	private void recipesAction()
	{
		if(isPushing) return;
		new OpenTask().startTask();
		isPushing = true;
		
		MTNutritionRecipesFragment mtNutritionRecipesFragment = new MTNutritionRecipesFragment();
		mtNutritionRecipesFragment.setDashboardNutrition(dashboardNutrition);
		dashboardNutrition.pushFragment(mtNutritionRecipesFragment, true);	
	}
	
	/*
	 * scanAction
	 */
	private void scanAction()
	{
		if(isPushing) return;
		new OpenTask().startTask();
		isPushing = true;
		
		MTNutritionScanFragment mtNutritionScanFragment;
		mtNutritionScanFragment = new MTNutritionScanFragment();
		mtNutritionScanFragment.setDashboardNutrition(dashboardNutrition);
		dashboardNutrition.pushFragment(mtNutritionScanFragment, true);
	}
	
	/*
	 * actionFromHelp
	 */
	public void actionFromHelp(int position)
	{
		// The popup is hidden first in every case; positions 0 to 3 follow the order of the menu
		// buttons, and any other value only closes the popup.
		activity.hidePopup(true);
		switch (position) {
			case 0:
				// Utilise balance
				balanceAction();
				break;
			case 1:
				// Scanner produit
				scanAction();
				break;
			case 2:
				// Saisie manuelle
				manuallyAction();
				break;
			case 3:
				// Utiliser carnet de recette
				recipesAction();
				break;

			default:
				break;
		}		
	}
	
	/*
	 * Getter
	 */
	public MTDashboardNutritionFragment getDashboardNutrition()
	{
		return dashboardNutrition;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// construct runs here because it needs both getView, available after onCreateView, and the
		// activity stored in onAttach.
		construct();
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
		// Inflated without a parent, so the inflater does not apply root layout params from the
		// XML.
		View v = inflater.inflate(R.layout.fragment_nutrition_add_meal, null);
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
	 * Lock timer: sleeps 700 ms off the main thread and then clears isPushing, which ends the
	 * window in which menu taps are ignored.
	 */
	private class OpenTask extends MTAsyncTask 
	{
        protected Void doInBackground(Void... unused) 
        {
        	try 
        	{
        		long animSleep = 700;
                SystemClock.sleep(animSleep);
          	} 
        	catch (Exception e) 
        	{
        		// A failure during the sleep is only logged; null is still returned, so
        		// onPostExecute still clears the flag.
        		Log.e("WellnessCoach", "exception", e);
        	}
        	return(null);
        }
        
        protected void onPostExecute(Void unused) 
        {
        	isPushing = false;
        }
    }
}
