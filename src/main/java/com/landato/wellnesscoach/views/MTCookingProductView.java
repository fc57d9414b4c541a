/*
 * Shows one cooking product as a tappable row. The product name is put in a label when the view is
 * built. A tap on the clickable cell scales the product's nutrients to the weight the dashboard
 * currently reports, then opens the product details screen. The dashboard and the product are set
 * only by the second constructor; the attribute-set constructor leaves both null, so its row shows
 * no name and ignores taps.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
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
import com.landato.wellnesscoach.fragments.MTNutritionDetailsProductFragment;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTCookingProductView extends RelativeLayout {
	private MTMainActivity activity;
	private MTCookingProduct product;
	private MTDashboardNutritionFragment dashboardNutrition;
	
	private TextView viewCookingProductTextView;
	
	// Per-100 values read from the product on the first tap
	private double[] baseValues;
	
	public MTCookingProductView(MTMainActivity context, AttributeSet attrs) {
		super(context, attrs);

		this.activity = context;
		
		// On construit la vue
		construct();
		
		// On recharge les informations
		reloadDatas();
	}

	public MTCookingProductView(MTMainActivity activity, MTDashboardNutritionFragment dashboardNutrition, MTCookingProduct product) {
		super(activity);

		this.activity = activity;
		this.product = product;
		this.dashboardNutrition = dashboardNutrition;
		
		// On construit la vue
		construct();
		
		// On recharge les informations
		reloadDatas();
	}
	
	/**
	 * Inflates the row layout into this view itself, scales each child to the screen, and wires
	 * the clickable cell. It must run before reloadDatas, which writes into the label found here.
	 */
	private void construct() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_cooking_product, this, true);
		
		// View Separator
		View viewCookingProductSeparator = (View) this.findViewById(R.id.viewCookingProductSeparator);
		MTUtils.scaleView(activity, viewCookingProductSeparator, LayoutType.RelativeLayout);
		
		// Name
		viewCookingProductTextView = (TextView) this.findViewById(R.id.viewCookingProductTextView);
		MTUtils.scaleView(activity, viewCookingProductTextView, LayoutType.RelativeLayout);
		viewCookingProductTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		ImageView viewCookingProductImageView = (ImageView) this.findViewById(R.id.viewCookingProductImageView);
		MTUtils.scaleView(activity, viewCookingProductImageView, LayoutType.RelativeLayout);
		
		// Clickable
		View viewCookingProductClickableCell = (View) this.findViewById(R.id.viewCookingProductClickableCell);
		MTUtils.scaleView(activity, viewCookingProductClickableCell, LayoutType.RelativeLayout);
		
		viewCookingProductClickableCell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAction();
			}
		});
	}
	
	private void reloadDatas() {
		if (product != null)
			viewCookingProductTextView.setText(product.getName());
	}

	private void selectAction() {
		if (product != null) {
			// The product's quantity becomes the dashboard's current weight, and each nutrient
			// below is its per-100 value times that weight divided by 100.
			product.setQuantity(dashboardNutrition.getCurrentWeight());
			// Caching matters because the setters below overwrite the product's nutrient fields
			// with scaled amounts, so reading them again on a later tap would scale an already
			// scaled value. Example: protein 20 per 100 at weight 250 gives 50; a second tap at
			// weight 100 gives 20 from the cache rather than 50.
			if (baseValues == null)
				baseValues = new double[] { product.getProtein(), product.getCarbohydrate(), product.getLipid(), product.getFiber(), product.getSodium(), product.getCalories() };

			// Calcul des valeurs nutritionnelles calculées
			double calcProtein = baseValues[0] * (double) product.getQuantity() / (double) 100;
			double calcCarbohydrate = baseValues[1] * (double) product.getQuantity() / (double) 100;
			double calcLipid = baseValues[2] * (double) product.getQuantity() / (double) 100;
			double calcFiber = baseValues[3] * (double) product.getQuantity() / (double) 100;
			double calcSodium = baseValues[4] * (double) product.getQuantity() / (double) 100;
			double calcCalories = baseValues[5] * (double) product.getQuantity() / (double) 100;
			
			product.setCalories(calcCalories);
			product.setProtein(calcProtein);
			product.setCarbohydrate(calcCarbohydrate);
			product.setLipid(calcLipid);
			product.setFiber(calcFiber);
			product.setSodium(calcSodium);
			
			// The kitchen listener is stopped before the details fragment is pushed, and by then
			// the product already holds the scaled values the fragment receives.
			dashboardNutrition.stopKitchenListener();
			
			MTNutritionDetailsProductFragment fragment = new MTNutritionDetailsProductFragment();
			fragment.setMode(5);
			fragment.setProduct(product);
			fragment.setDashboardNutrition(dashboardNutrition);
			dashboardNutrition.pushFragment(fragment, true);
		}
	}
}
