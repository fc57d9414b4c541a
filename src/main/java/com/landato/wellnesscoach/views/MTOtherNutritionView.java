/*
 * Builds a popup that offers ways to add another item to the nutrition dashboard: balance, scan or
 * manual entry, plus cancel. construct inflates and styles the views, hides the scan choice when
 * the is_scan setting is off, and wires each choice to an action method. Each action closes the
 * popup, hands the product to the dashboard fragment through addProducts, and pushes the matching
 * next fragment onto it. The isPushing flag, cleared by OpenTask about 700 ms later, makes
 * repeated taps within that window return early, so a burst of taps pushes one fragment.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.fragments.MTNutritionCategoryFragment;
import com.landato.wellnesscoach.fragments.MTNutritionEntryMealStep1Fragment;
import com.landato.wellnesscoach.fragments.MTNutritionScanFragment;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTOtherNutritionView extends RelativeLayout {
	
	private MTMainActivity 	activity;
	private String			title;
	/**
	 * True from the first action tap until OpenTask finishes; the three action methods return
	 * immediately while it is set.
	 */
	private boolean 		isPushing = false;
	private MTDashboardNutritionFragment dashboardFragment;
	/**
	 * Product passed to the dashboard fragment by whichever action runs.
	 */
	private MTCookingProduct			product;

	/**
	 * Leaves the dashboard fragment, title and product unset; only the four-argument constructor
	 * supplies them.
	 */
	public MTOtherNutritionView(MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		construct();
	}
	
	/**
	 * Fields are assigned before construct because it shows the title and compares it with string
	 * resources to pick the prompt.
	 */
	public MTOtherNutritionView(MTMainActivity activity, MTDashboardNutritionFragment dashboardFragment, String title, MTCookingProduct product) {
		super(activity);
		this.activity = activity;
		this.dashboardFragment = dashboardFragment;
		this.title = title;
		this.product = product;
		construct();
	}
	
	private void construct() {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.view_other_nutrition, this, true);
		
		LinearLayout otherNutritionViewContentLayout = (LinearLayout) this.findViewById(R.id.otherNutritionViewContentLayout);
		MTUtils.scaleView(activity, otherNutritionViewContentLayout, LayoutType.RelativeLayout);
		
		TextView	otherNutritionViewTitleTextView = (TextView) this.findViewById(R.id.otherNutritionViewTitleTextView);
		MTUtils.scaleView(activity, otherNutritionViewTitleTextView, LayoutType.LinearLayout);
		otherNutritionViewTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		otherNutritionViewTitleTextView.setText(this.title);
		
		View	otherNutritionViewSeparator = (View) this.findViewById(R.id.otherNutritionViewSeparator);
		MTUtils.scaleView(activity, otherNutritionViewSeparator, LayoutType.LinearLayout);
		
		TextView	otherNutritionViewChoiceTextView = (TextView) this.findViewById(R.id.otherNutritionViewChoiceTextView);
		MTUtils.scaleView(activity, otherNutritionViewChoiceTextView, LayoutType.LinearLayout);
		otherNutritionViewChoiceTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView	otherNutritionViewBalanceTextView = (TextView) this.findViewById(R.id.otherNutritionViewBalanceTextView);
		MTUtils.scaleView(activity, otherNutritionViewBalanceTextView, LayoutType.LinearLayout);
		otherNutritionViewBalanceTextView.setTypeface(MTFonts.getMisoBold(activity));
		// Button labels come from string resources and are upper-cased in code with
		// String.toUpperCase(), which follows the default locale.
		otherNutritionViewBalanceTextView.setText(this.getResources().getString(R.string.utilise_balance).toUpperCase());
		
		TextView	otherNutritionViewScanTextView = (TextView) this.findViewById(R.id.otherNutritionViewScanTextView);
		MTUtils.scaleView(activity, otherNutritionViewScanTextView, LayoutType.LinearLayout);
		otherNutritionViewScanTextView.setTypeface(MTFonts.getMisoBold(activity));
		otherNutritionViewScanTextView.setText(this.getResources().getString(R.string.scanner_produit).toUpperCase());
		
		TextView	otherNutritionViewManuallyTextView = (TextView) this.findViewById(R.id.otherNutritionViewManuallyTextView);
		MTUtils.scaleView(activity, otherNutritionViewManuallyTextView, LayoutType.LinearLayout);
		otherNutritionViewManuallyTextView.setTypeface(MTFonts.getMisoBold(activity));
		otherNutritionViewManuallyTextView.setText(this.getResources().getString(R.string.saisi_manuelle).toUpperCase());
		
		View	otherNutritionViewCancelViewSeparator = (View) this.findViewById(R.id.otherNutritionViewCancelViewSeparator);
		MTUtils.scaleView(activity, otherNutritionViewCancelViewSeparator, LayoutType.LinearLayout);

		TextView	otherNutritionViewCancelTextView = (TextView) this.findViewById(R.id.otherNutritionViewCancelTextView);
		MTUtils.scaleView(activity, otherNutritionViewCancelTextView, LayoutType.LinearLayout);
		otherNutritionViewCancelTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Scan entry is only shown when the scan setting is enabled
		if (MTUtils.getValueWithKey(activity, R.string.is_scan)) 
			otherNutritionViewScanTextView.setVisibility(View.VISIBLE);
		else otherNutritionViewScanTextView.setVisibility(View.GONE);
		
		// Cancel only closes the popup; no product is added and no fragment is pushed.
		otherNutritionViewCancelTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.hidePopup(true);
			}
		});
		
		otherNutritionViewBalanceTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MTOtherNutritionView.this.balanceAction();
			}
		});
		
		otherNutritionViewScanTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MTOtherNutritionView.this.scanAction();
			}
		});
		
		otherNutritionViewManuallyTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MTOtherNutritionView.this.manuallyAction();
			}
		});
		
		if (this.title.contentEquals(this.getResources().getString(R.string.ajouter_autre_produit))) {
			otherNutritionViewChoiceTextView.setText(this.getResources().getString(R.string.faites_choix_ajouter_produit));
		} else if (this.title.contentEquals(this.getResources().getString(R.string.ajouter_autre_aliment))) {
			otherNutritionViewChoiceTextView.setText(this.getResources().getString(R.string.faites_choix_ajouter_produit));
		} else {
			otherNutritionViewChoiceTextView.setText(this.getResources().getString(R.string.faites_choix_ajouter_produit));
		}
	}
	
	/**
	 * Closes the popup, adds the product, shows the activity's loading layout, then pushes
	 * MTNutritionCategoryFragment linked back to the same dashboard fragment.
	 */
	private void balanceAction() {
		if (this.isPushing)
			return ;
		// Starts the 700 ms timer whose completion clears isPushing; until then, taps on any of
		// the three choices stop at the guard above.
		new OpenTask().startTask();
		this.isPushing = true;
		activity.hidePopup(true);
		this.dashboardFragment.addProducts(product);
		// Only this action shows the main loading layout; the scan and manual actions push their
		// fragment without it.
		this.activity.getMainLoadLayout().setVisibility(View.VISIBLE);
		MTNutritionCategoryFragment fragment = new MTNutritionCategoryFragment();
		fragment.setDashboardNutrition(dashboardFragment);
		this.dashboardFragment.pushFragment(fragment, true);
	}
	
	/**
	 * Same sequence as balanceAction minus the loading layout, ending on MTNutritionScanFragment;
	 * reachable only when the scan choice is visible.
	 */
	private void scanAction() {
		if (this.isPushing)
			return ;
		new OpenTask().startTask();
		this.isPushing = true;
		activity.hidePopup(true);
		this.dashboardFragment.addProducts(product);
		MTNutritionScanFragment fragment = new MTNutritionScanFragment();
		fragment.setDashboardNutrition(dashboardFragment);
		this.dashboardFragment.pushFragment(fragment, true);
	}
	
	/**
	 * Same sequence again, ending on MTNutritionEntryMealStep1Fragment for manual entry.
	 */
	private void manuallyAction() {
		if (this.isPushing)
			return ;
		new OpenTask().startTask();
		this.isPushing = true;
		activity.hidePopup(true);
		this.dashboardFragment.addProducts(product);
		MTNutritionEntryMealStep1Fragment fragment = new MTNutritionEntryMealStep1Fragment();
		fragment.setDashboardNutrition(dashboardFragment);
		this.dashboardFragment.pushFragment(fragment, true);
	}
	
	/**
	 * Timer that re-enables the action buttons: it sleeps in doInBackground and clears isPushing
	 * in onPostExecute. Example: a tap at 0 ms blocks further taps until roughly 700 ms, when the
	 * flag returns to false.
	 */
	private class OpenTask extends MTAsyncTask {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				SystemClock.sleep(700);
			} catch(Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Writes the outer view's flag, so the next tap on any choice is accepted again.
			MTOtherNutritionView.this.isPushing = false;
		}
	}
}
