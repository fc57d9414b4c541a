/*
 * Shows one product's nutrition details: name, grams, energy, kcal per 100 g and five nutrient
 * bars. It also has a help web view that folds open and shut, and two buttons that either add the
 * product and move on or open a popup for another one. The caller sets dashboardNutrition, mode
 * and product before the view is built. onAttach keeps the host activity. onActivityCreated runs
 * construct to bind, scale and wire the views, then reloadDatas to fill them, and reloadDatas ends
 * by building the nutrient bars. The help toggle is debounced by isAnimationWork, which OpenTask
 * clears 300 ms after each tap.
 */
package com.landato.wellnesscoach.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.models.MTNutritionElement;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTHeaderNutritionView;
import com.landato.wellnesscoach.views.MTNutritionElementView;
import com.landato.wellnesscoach.views.MTOtherNutritionView;

import java.util.ArrayList;

public class MTNutritionDetailsProductFragment extends Fragment {
	
	// Elements
	private TextView nutritionDetailsProductAddStepTextView;

	/**
	 * Tapping this image opens or closes the help; its background switches between the info picto
	 * and the cross.
	 */
	private ImageView nutritionDetailsProductImageView;
	/**
	 * Holds the mode's help HTML and is grown or shrunk to heightHelp by helpAction.
	 */
	private WebView nutritionDetailsProductWebView;

	private TextView nutritionDetailsProductNameTextView;

	private TextView nutritionDetailsProductRecapTextView;

	private LinearLayout nutritionDetailsProductProductsLayout;
	private LinearLayout nutritionDetailsProductQuantityLayout;
	private TextView nutritionDetailsProductQuantityValueTextView;
	private LinearLayout nutritionDetailsProductEnergyLayout;
	private TextView nutritionDetailsProductEnergyValueTextView;

	/**
	 * Receives the five nutrient element views, rebuilt from scratch on each constructDetails
	 * call.
	 */
	private LinearLayout nutritionDetailsProductDetailsLayout;

	private TextView nutritionDetailsProductRapportTextView;
	private TextView nutritionDetailsProductAddTextView;
	private TextView nutritionDetailsProductAddOtherTextView;

	private TextView nutritionDetailsProductBottomTextView;

	/**
	 * Set in onAttach and used for scaling, fonts, display metrics and showing popups.
	 */
	private MTMainActivity activity;
	// Datas
	private MTDashboardNutritionFragment dashboardNutrition;
	/**
	 * May be null: reloadDatas then fills only the mode texts and skips the values and bars, but
	 * nextAction still passes it on.
	 */
	private MTCookingProduct product;
	/**
	 * Set by the two button listeners just before nextAction reads it to choose between the popup
	 * and the next screen.
	 */
	private boolean other;
	/**
	 * True while the help web view is open; it decides between collapse and expand and which icon
	 * to show.
	 */
	private boolean isHelpShown = false;
	/**
	 * True from a help tap until OpenTask finishes, so taps in that window are ignored.
	 */
	private boolean isAnimationWork = false;
	/**
	 * 2 is the scan mode and 5 the scale mode; any other value gets no mode texts in reloadDatas
	 * and the product title in nextAction.
	 */
	private int mode = 0;
	/**
	 * Pixel height of the open help, set per mode in reloadDatas; it stays 0 for modes other than
	 * 2 and 5.
	 */
	private int heightHelp = 0;
	
	// Constructor
	public MTNutritionDetailsProductFragment () {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root layout_* attributes are not resolved
		// against container.
		View v = inflater.inflate(R.layout.fragment_nutrition_detail_product, null);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// construct must run first: reloadDatas writes into the view fields it binds, and both
		// rely on getView(), which is available by this callback.
		this.construct();
		this.reloadDatas();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not an MTMainActivity.
		this.activity = (MTMainActivity) activity;
	}
	
	private void construct() {
		
		// Header
		RelativeLayout nutritionDetailsProductHeaderLayout = (RelativeLayout) getView().findViewById(R.id.nutritionDetailsProductHeaderLayout);
		MTUtils.scaleView(activity, nutritionDetailsProductHeaderLayout, LayoutType.LinearLayout);
		// The header height is 50 units converted to pixels by getRatioForHeight, so it scales
		// with the screen.
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 50));
		// The header gets dashboardNutrition as it is now, so setDashboardNutrition must be called
		// before the view is built.
		MTHeaderNutritionView header = new MTHeaderNutritionView(activity, dashboardNutrition);
		header.setLayoutParams(headerParams);
		nutritionDetailsProductHeaderLayout.addView(header);
				
		// Container
		ImageView nutritionDetailsProductBackground = (ImageView) getView().findViewById(R.id.nutritionDetailsProductBackground);
		MTUtils.scaleView(activity, nutritionDetailsProductBackground, LayoutType.RelativeLayout);

		// Layout
		RelativeLayout nutritionDetailsProductLayout = (RelativeLayout) getView().findViewById(R.id.nutritionDetailsProductLayout);
		MTUtils.scaleView(activity, nutritionDetailsProductLayout, LayoutType.LinearLayout);
		
		// AddStep
		nutritionDetailsProductAddStepTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductAddStepTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductAddStepTextView, LayoutType.RelativeLayout);
		nutritionDetailsProductAddStepTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		// Image
		nutritionDetailsProductImageView = (ImageView) getView().findViewById(R.id.nutritionDetailsProductImageView);
		MTUtils.scaleView(activity, nutritionDetailsProductImageView, LayoutType.RelativeLayout);
		nutritionDetailsProductImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				helpAction();
			}
		});
						
		// WebView
		nutritionDetailsProductWebView = (WebView) getView().findViewById(R.id.nutritionDetailsProductWebView);
		MTUtils.scaleView(activity, nutritionDetailsProductWebView, LayoutType.LinearLayout);
		nutritionDetailsProductWebView.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists only from Honeycomb, so older versions skip software rendering and
		// keep just the transparent background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			nutritionDetailsProductWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		// Name
		nutritionDetailsProductNameTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductNameTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductNameTextView, LayoutType.LinearLayout);
		nutritionDetailsProductNameTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		// Separator
		View nutritionDetailsProductSeparator = (View) getView().findViewById(R.id.nutritionDetailsProductSeparator);
		MTUtils.scaleView(activity, nutritionDetailsProductSeparator, LayoutType.LinearLayout);
		
		// Recap
		nutritionDetailsProductRecapTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductRecapTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductRecapTextView, LayoutType.LinearLayout);
		nutritionDetailsProductRecapTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Products
		nutritionDetailsProductProductsLayout = (LinearLayout) getView().findViewById(R.id.nutritionDetailsProductProductsLayout);
		MTUtils.scaleView(activity, nutritionDetailsProductProductsLayout, LayoutType.LinearLayout);
		
		LinearLayout nutritionDetailsProductQuantityEnergyLayout = (LinearLayout) getView().findViewById(R.id.nutritionDetailsProductQuantityEnergyLayout);
		MTUtils.scaleView(activity, nutritionDetailsProductQuantityEnergyLayout, LayoutType.LinearLayout);
		
		// Quantity
		nutritionDetailsProductQuantityLayout = (LinearLayout) getView().findViewById(R.id.nutritionDetailsProductQuantityLayout);
		MTUtils.scaleView(activity, nutritionDetailsProductQuantityLayout, LayoutType.LinearLayout);
		TextView nutritionDetailsProductQuantityTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductQuantityTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductQuantityTextView, LayoutType.LinearLayout);
		nutritionDetailsProductQuantityTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		nutritionDetailsProductQuantityValueTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductQuantityValueTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductQuantityValueTextView, LayoutType.LinearLayout);
		nutritionDetailsProductQuantityValueTextView.setTypeface(MTFonts.getMisoBold(activity));
		// Energy
		nutritionDetailsProductEnergyLayout = (LinearLayout) getView().findViewById(R.id.nutritionDetailsProductEnergyLayout);
		MTUtils.scaleView(activity, nutritionDetailsProductEnergyLayout, LayoutType.LinearLayout);
		TextView nutritionDetailsProductEnergyTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductEnergyTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductEnergyTextView, LayoutType.LinearLayout);
		nutritionDetailsProductEnergyTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		nutritionDetailsProductEnergyValueTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductEnergyValueTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductEnergyValueTextView, LayoutType.LinearLayout);
		nutritionDetailsProductEnergyValueTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		// Details
		nutritionDetailsProductDetailsLayout = (LinearLayout) getView().findViewById(R.id.nutritionDetailsProductDetailsLayout);
		MTUtils.scaleView(activity, nutritionDetailsProductDetailsLayout, LayoutType.LinearLayout);
		
		// Rapport
		nutritionDetailsProductRapportTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductRapportTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductRapportTextView, LayoutType.LinearLayout);
		nutritionDetailsProductRapportTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		// Buttons
		nutritionDetailsProductAddTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductAddTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductAddTextView, LayoutType.LinearLayout);
		nutritionDetailsProductAddTextView.setTypeface(MTFonts.getMisoBold(activity));

		nutritionDetailsProductAddOtherTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductAddOtherTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductAddOtherTextView, LayoutType.LinearLayout);
		nutritionDetailsProductAddOtherTextView.setTypeface(MTFonts.getMisoBold(activity));

		// Listeners
		nutritionDetailsProductAddTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both listeners set other before calling nextAction, which clears it again in the
				// popup branch.
				other = false;
				nextAction();
			}
		});
		nutritionDetailsProductAddOtherTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				other = true;
				nextAction();
			}
		});

		// Bottom Text
		nutritionDetailsProductBottomTextView = (TextView) getView().findViewById(R.id.nutritionDetailsProductBottomTextView);
		MTUtils.scaleView(activity, nutritionDetailsProductBottomTextView, LayoutType.LinearLayout);
		nutritionDetailsProductBottomTextView.setTypeface(MTFonts.getOpenLight(activity));
	}
	
	private void constructDetails () {
		// Clearing first keeps repeated reloads from stacking duplicate bars.
		nutritionDetailsProductDetailsLayout.removeAllViews();
		// Starts at 0 so the first bar has no left margin; every later bar gets 2 units, which
		// leaves gaps only between bars.
		int marginPix = 0;
		
		double proteinValue = product.getProtein();
		double carbohydrateValue = product.getCarbohydrate();
		double lipidValue = product.getLipid();
		double fiberValue = product.getFiber();
		double sodiumValue = product.getSodium();
		// Truncated to whole grams; when reloadDatas found 0, this is already 100.
		int quantity = (int)product.getQuantity();
		
		// The truncated sum is every bar's max, so each bar shows its share of the total. Example:
		// 10.4 + 20.3 + 5.2 + 2.1 + 0.5 = 38.5 becomes 38. If all values are 0, the max is 0.
		int total = (int)(proteinValue+carbohydrateValue+lipidValue+fiberValue+sodiumValue);
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen width minus 40 and 8 scaled units, split evenly five ways with integer division.
		// Example: 1080 px with the units giving 60 and 12 px yields (1080 - 72) / 5 = 201 px per
		// bar.
		int elementWidth = ((metrics.widthPixels-MTUtils.getRatioForHeight(activity, 40)-MTUtils.getRatioForHeight(activity, 8))/5);
		
		MTNutritionElement proteine = new MTNutritionElement();
		proteine.setName(getResources().getString(R.string.proteines));
		proteine.setValue(proteinValue);
		proteine.setMax(total);
		proteine.setQuantity(quantity);
		// The color is passed as a resource id, not a resolved color value.
		proteine.setColor(R.color.orange);
		
		MTNutritionElement glucide = new MTNutritionElement();
		glucide.setName(getResources().getString(R.string.glucides));
		glucide.setValue(carbohydrateValue);
		glucide.setMax(total);
		glucide.setQuantity(quantity);
		glucide.setColor(R.color.brown);
		
		MTNutritionElement lipide = new MTNutritionElement();
		lipide.setName(getResources().getString(R.string.lipides));
		lipide.setValue(lipidValue);
		lipide.setMax(total);
		lipide.setQuantity(quantity);
		lipide.setColor(R.color.yellow);
		
		MTNutritionElement fibre = new MTNutritionElement();
		fibre.setName(getResources().getString(R.string.fibres));
		fibre.setValue(fiberValue);
		fibre.setMax(total);
		fibre.setQuantity(quantity);
		fibre.setColor(R.color.red_light);
		
		MTNutritionElement sodium = new MTNutritionElement();
		sodium.setName(getResources().getString(R.string.sodium));
		sodium.setValue(sodiumValue);
		sodium.setMax(total);
		sodium.setQuantity(quantity);
		sodium.setColor(R.color.violet_light);
		
		// List order is display order, left to right: proteines, glucides, lipides, fibres,
		// sodium.
		ArrayList<MTNutritionElement> list = new ArrayList<MTNutritionElement>();
		list.add(proteine);
		list.add(glucide);
		list.add(lipide);
		list.add(fibre);
		list.add(sodium);
		
		for (MTNutritionElement item : list) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(elementWidth, LayoutParams.WRAP_CONTENT);
			params.setMargins(marginPix, 0, 0 ,0);
			params.gravity = Gravity.CENTER;
			MTNutritionElementView element = new MTNutritionElementView(activity, item);
			element.setLayoutParams(params);
			nutritionDetailsProductDetailsLayout.addView(element);
			// Set after the first add, so only bars after the first are offset.
			marginPix = MTUtils.getRatioForHeight(activity, 2);
		}
	}
	
	private void helpAction () {
		
		// Drops taps while a previous expand or collapse is still inside its 300 ms window.
		if (isAnimationWork)
			return;
		
		// Blocks further taps until the animation delay has elapsed
		isAnimationWork = true;
		(new OpenTask()).startTask();
		
		// Placeholder only; both branches below assign the icon.
		int ressourceId = R.drawable.picto_info_red;

		if (isHelpShown) {
			ressourceId = R.drawable.picto_info_red;
			// Lasts 300 ms, the same time OpenTask waits before allowing the next tap.
			MTUtils.collapse(nutritionDetailsProductWebView, heightHelp, 300);
		}
		else {
			MTUtils.expand(nutritionDetailsProductWebView, heightHelp, 300);
			ressourceId = R.drawable.picto_cross;
		}
		
		// Flipped after the animation starts, so the next tap reverses it.
		isHelpShown = !isHelpShown;
		
		nutritionDetailsProductImageView.setBackgroundResource(ressourceId);
	}
	
	private void nextAction () {

		if (other) {
			// Cleared before building the popup; each button listener sets it again on every tap
			// anyway.
			other = false;
			
			RelativeLayout.LayoutParams phParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			
			String title = "";
			// Mode 5 uses the ajouter_autre_aliment title; every other mode, 2 included, uses
			// ajouter_autre_produit.
			switch (mode) {
				case 2:
					title = getResources().getString(R.string.ajouter_autre_produit);
					break;
				case 5:
					title = getResources().getString(R.string.ajouter_autre_aliment);
					break;
				default:
					title = getResources().getString(R.string.ajouter_autre_produit);
					break;
			}
			
			MTOtherNutritionView phView = new MTOtherNutritionView(activity, dashboardNutrition, title, product);
			phView.setLayoutParams(phParams);
			// The popup is shown over the main activity, and this fragment stays in place beneath
			// it.
			activity.showPopup(phView);
		}
		else {
			// The product is added before the count is checked below, so that count includes it.
			if (dashboardNutrition != null)
				dashboardNutrition.addProducts(product);
			
			// Taken only when the dashboard holds more than one product after the add. Example:
			// the first product gives size 1 and goes to step 2; the second gives size 2 and goes
			// to the summary.
			if (dashboardNutrition != null && dashboardNutrition.getArrayOfProducts() != null && dashboardNutrition.getArrayOfProducts().size() > 0 && dashboardNutrition.getArrayOfProducts().size() > 1) {
				MTNutritionSummaryFragment summaryFragment = new MTNutritionSummaryFragment();
				summaryFragment.setDashboardNutrition(dashboardNutrition);
				summaryFragment.setMode(mode);
				dashboardNutrition.pushFragment(summaryFragment, true);
			}
			else {
				// Also reached when the list is null or holds one item. This branch dereferences
				// dashboardNutrition directly.
				MTNutritionEntryMealStep2Fragment step2 = new MTNutritionEntryMealStep2Fragment();
				step2.setDashboardNutrition(dashboardNutrition);
				step2.setMode(mode);
				dashboardNutrition.pushFragment(step2, true);
			}
		}
	}
	
	// Reload
	private void reloadDatas () {
		
		// Mode scan
		switch (mode) {
			// Mode 2 reads getArrayOfProducts on dashboardNutrition without a null check, so the
			// dashboard must be set.
			case 2:
				nutritionDetailsProductAddOtherTextView.setText(getResources().getString(R.string.ajouter_autre_produit).toUpperCase());
				nutritionDetailsProductWebView.loadDataWithBaseURL("", getResources().getString(R.string.overlay_infos_nutrition_scan), "text/html", "UTF-8", null);
				nutritionDetailsProductAddStepTextView.setText(getResources().getString(R.string.scanner_produit));
				// The scan help is 210 units tall, against 160 in scale mode; this value feeds
				// every expand and collapse in helpAction.
				heightHelp = MTUtils.getRatioForHeight(activity, 210);
				nutritionDetailsProductQuantityLayout.setVisibility(View.VISIBLE);
				nutritionDetailsProductEnergyLayout.setVisibility(View.VISIBLE);
				nutritionDetailsProductBottomTextView.setVisibility(View.GONE);
				
				// Shows ajouter_ce_produit only for an empty, non-null list; a null list or one
				// with items shows finaliser_ma_recette.
				if (dashboardNutrition.getArrayOfProducts() != null && dashboardNutrition.getArrayOfProducts().size() == 0)
					nutritionDetailsProductAddTextView.setText(getResources().getString(R.string.ajouter_ce_produit).toUpperCase());
				else
					nutritionDetailsProductAddTextView.setText(getResources().getString(R.string.finaliser_ma_recette).toUpperCase());
				break;
				
			// Mode scale
			case 5:
				nutritionDetailsProductAddOtherTextView.setText(getResources().getString(R.string.ajouter_autre_aliment).toUpperCase());
				nutritionDetailsProductWebView.loadDataWithBaseURL("", getResources().getString(R.string.overlay_infos_nutrition_balance), "text/html", "UTF-8", null);
				nutritionDetailsProductAddStepTextView.setText(getResources().getString(R.string.utilise_balance));
				heightHelp = MTUtils.getRatioForHeight(activity, 160);
				nutritionDetailsProductQuantityLayout.setVisibility(View.VISIBLE);
				nutritionDetailsProductEnergyLayout.setVisibility(View.VISIBLE);
				nutritionDetailsProductBottomTextView.setVisibility(View.VISIBLE);
				
				if (dashboardNutrition.getArrayOfProducts() != null && dashboardNutrition.getArrayOfProducts().size() == 0)
					nutritionDetailsProductAddTextView.setText(getResources().getString(R.string.ajouter_cet_aliment).toUpperCase());
				else
					nutritionDetailsProductAddTextView.setText(getResources().getString(R.string.finaliser_ma_recette).toUpperCase());
				nutritionDetailsProductRecapTextView.setText(getResources().getString(R.string.informations_nutritives_produit_pese));
				break;
				
			default:
				break;
		}
		
		// With no product, the name, values, ratio and bars keep whatever the layout already
		// holds.
		if (product == null) return;
		
		// Both are truncated to int before display and before the ratio below.
		int quantityValue = (int)product.getQuantity();
		int energyValue = (int)product.getCalories();
		nutritionDetailsProductNameTextView.setText(product.getName());
		String g = getResources().getString(R.string.g);
		SpannableStringBuilder grammes = new SpannableStringBuilder(quantityValue+" "+g);
		Float gramsSize = 1.5f;
		// The span runs from 0 to the first occurrence of the unit string. Example: 250 and "g"
		// give "250 g", so indexOf is 4 and "250 " is drawn 1.5 times larger.
		grammes.setSpan(new RelativeSizeSpan(gramsSize), 0, (quantityValue+" "+g).indexOf(g), 0);
		nutritionDetailsProductQuantityValueTextView.setText(grammes);
		String kcal = getResources().getString(R.string.kcal);
		SpannableStringBuilder kcals = new SpannableStringBuilder(energyValue+" "+kcal);
		Float kcalsSize = 1.5f;
		kcals.setSpan(new RelativeSizeSpan(kcalsSize), 0, (energyValue+" "+kcal).indexOf(kcal), 0);
		nutritionDetailsProductEnergyValueTextView.setText(kcals);
		
		// Runs after the quantity text is set, so the screen still shows 0 g, while the product
		// and the ratio use 100. This also keeps the division below away from zero.
		if (quantityValue == 0) {
			product.setQuantity(100);
			quantityValue = 100;
		}
		
		// Integer division gives whole kcal per 100 g. Example: 130 kcal over 250 g is 13000 / 250
		// = 52; a quantity changed to 100 leaves perGrams equal to the energy.
		int perGrams = (energyValue * 100) / quantityValue;
		// The template is passed through MTUtils.formatString before String.format fills in 100,
		// perGrams and the kcal label, in that order.
		String gramsRapport = String.format(MTUtils.formatString(getResources().getString(R.string.equivalence_pour_grammes)), 100, perGrams, getResources().getString(R.string.kcal));
		nutritionDetailsProductRapportTextView.setText(gramsRapport);
		
		// Runs after the quantity fix, so the bars receive 100 rather than 0.
		constructDetails();
	}
	
	// Tasks
	private class OpenTask extends MTAsyncTask {
		/**
		 * Waits 300 ms in doInBackground, matching the help animation, and onPostExecute then
		 * clears isAnimationWork. The catch logs and still returns null.
		 */
		@SuppressLint("NewApi") @Override
		protected Void doInBackground(Void... params) {
			try {
				SystemClock.sleep(300);
				return null;
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Lets helpAction respond to the next tap.
			isAnimationWork = false;
		}
	}
	
	// Setters / Getters
	public MTDashboardNutritionFragment getDashboardNutrition() {
		return dashboardNutrition;
	}

	/**
	 * Needed before the view is built, since construct passes it to the header and reloadDatas and
	 * nextAction use it.
	 */
	public void setDashboardNutrition(MTDashboardNutritionFragment dashboardNutrition) {
		this.dashboardNutrition = dashboardNutrition;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Read during reloadDatas and passed on to the next fragments, so set it before the view is
	 * built.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public MTCookingProduct getProduct() {
		return product;
	}

	/**
	 * Read only from reloadDatas onward, so a later call does not refresh the shown values.
	 */
	public void setProduct(MTCookingProduct product) {
		this.product = product;
	}
}
