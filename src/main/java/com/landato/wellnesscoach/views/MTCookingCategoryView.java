/*
 * A collapsible row for one food category in a nutrition list. Each tap that opens it asks the
 * owning category fragment to close other rows; the first open also loads the category's products
 * from the local database and builds one 48-unit row per product. The content layout's height is
 * then animated from 0 to the scaled total, and the next tap animates it back to 0. OpenTask
 * sleeps for the 500 ms the animation lasts and keeps isOpening true, so taps during an animation
 * are ignored. close lets the fragment collapse this row from outside.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.fragments.MTNutritionCategoryFragment;
import com.landato.wellnesscoach.models.MTCookingCategory;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTCookingCategoryView extends LinearLayout {

    /*
	 * Private properties
	 */

    private MTMainActivity activity;
    private MTCookingCategory category;
    private MTNutritionCategoryFragment categoryFragement;
    private MTDashboardNutritionFragment dashboardNutrition;
    /**
     * Whether the product list is shown; drives the title color and accessory icon in
     * updateCategory.
     */
    private boolean isOpen = false;
    /**
     * Set on tap and cleared by OpenTask after 500 ms; while true, further taps are ignored.
     */
    private boolean isOpening = false;
    private boolean separatorVisible;
    private ArrayList<MTCookingProduct> products;

    /**
     * Unscaled content height, products × 48; stays 0 when no products load, so opening and
     * closing animate to and from 0.
     */
    private int height = 0;

    private LinearLayout viewCookingCategoryContentLayout;
    private ImageView viewCookingCategoryImageView;
    private TextView viewCookingCategoryTextView;

    /*
	 * Asynk Tasks
	 */

    // Blocks further toggles while the open/close animation runs
    private class OpenTask extends MTAsyncTask {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Matches the 500 ms duration set in collapse and expand, so the guard lifts when
                // the animation ends.
                SystemClock.sleep(500);
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Re-enables taps on the header.
            isOpening = false;
        }
    }

    /*
	 * Constructors
	 */

    public MTCookingCategoryView(MTMainActivity activity, MTDashboardNutritionFragment dashboardNutrition, MTNutritionCategoryFragment categoryFragement, MTCookingCategory category, boolean separatorVisible) {
        super(activity);
        this.activity = activity;
        this.category = category;
        this.categoryFragement = categoryFragement;
        this.dashboardNutrition = dashboardNutrition;
        this.separatorVisible = separatorVisible;

        construct();
        reloadDatas();
    }

    public MTCookingCategoryView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;

        construct();
        reloadDatas();
    }

    /*
	 * Private
	 */

    private void construct() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_cooking_category, this, true);

        RelativeLayout viewCookingHeaderLayout = (RelativeLayout) findViewById(R.id.viewCookingHeaderLayout);
        MTUtils.scaleView(activity, viewCookingHeaderLayout, MTUtils.LayoutType.LinearLayout);

        View viewCookingCategorySeparator = (View) findViewById(R.id.viewCookingCategorySeparator);
        MTUtils.scaleView(activity, viewCookingCategorySeparator, MTUtils.LayoutType.RelativeLayout);
        // Separator visibility is fixed at construction.
        viewCookingCategorySeparator.setVisibility(separatorVisible ? VISIBLE : GONE);

        viewCookingCategoryTextView = (TextView) findViewById(R.id.viewCookingCategoryTextView);
        MTUtils.scaleView(activity, viewCookingCategoryTextView, MTUtils.LayoutType.RelativeLayout);
        viewCookingCategoryTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewCookingCategoryImageView = (ImageView) findViewById(R.id.viewCookingCategoryImageView);
        MTUtils.scaleView(activity, viewCookingCategoryImageView, MTUtils.LayoutType.RelativeLayout);

        View viewCookingCategoryClickableCell = (View) findViewById(R.id.viewCookingCategoryClickableCell);
        MTUtils.scaleView(activity, viewCookingCategoryClickableCell, MTUtils.LayoutType.RelativeLayout);

        viewCookingCategoryContentLayout = (LinearLayout) findViewById(R.id.viewCookingCategoryContentLayout);
        MTUtils.scaleView(activity, viewCookingCategoryContentLayout, MTUtils.LayoutType.LinearLayout);

        viewCookingCategoryClickableCell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard is raised before the task starts, so a second tap before it clears
                // does nothing.
                if (!isOpening) {
                    isOpening = true;
                    new OpenTask().startTask();

                    if (isOpen) {
                        isOpen = false;
                        collapse(viewCookingCategoryContentLayout, MTUtils.getRatioForHeight(activity, height));
                    }
                    else {
                        // initLayout runs while isOpen is still false, so a close() call reaching
                        // this row during it does nothing.
                        initLayout();
                        isOpen = true;
                        expand(viewCookingCategoryContentLayout, MTUtils.getRatioForHeight(activity, height));
                    }
                    // Refreshes title color and icon to match the new isOpen.
                    updateCategory();
                }
            }
        });
    }

    private void constructProducts() {
        // Clears existing rows so a rebuild never duplicates them.
        viewCookingCategoryContentLayout.removeAllViews();
        if (products != null && products.size() > 0) {
            for(MTCookingProduct product : products){
                // Each row's height is scaled from 48, the same unit used for height, so the
                // expanded layout fits every row.
                LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 48));
                MTCookingProductView productView = new MTCookingProductView(activity, dashboardNutrition, product);
                productView.setLayoutParams(linearLayout);
                viewCookingCategoryContentLayout.addView(productView);
            }
        }
    }

    private void initLayout() {
        if (categoryFragement != null) {
            categoryFragement.closeCategories();
        }

        // Products are queried only while the list is null; an empty list is kept, so it is not
        // queried again and height stays 0.
        if (products == null && category != null) {
            products = MTCookingDAO.getCiqualProductsWithCategory(activity, category);
            if (products != null && products.size() > 0) {
                // E.g. 5 products give 240 units, scaled by getRatioForHeight before the
                // animation.
                height = products.size() * 48;
                constructProducts();
            }
        }
    }

    private void reloadDatas() {
        if (category != null) {
            viewCookingCategoryTextView.setText(category.getName());
        }
    }

    private void updateCategory() {
        if (isOpen) {
            viewCookingCategoryTextView.setTextColor(this.getResources().getColor(R.color.red_default));
            viewCookingCategoryImageView.setBackgroundResource(R.drawable.accessory_reglages);
        }
        else {
            viewCookingCategoryTextView.setTextColor(Color.BLACK);
            viewCookingCategoryImageView.setBackgroundResource(R.drawable.accessory_date);
        }
    }

    /*
	 * Public
	 */

    public void close() {
        // Collapses only if open, so calling it on a closed row changes nothing.
        if (isOpen) {
            isOpen = false;
            collapse(viewCookingCategoryContentLayout, MTUtils.getRatioForHeight(activity, height));
            updateCategory();
        }
    }

    /**
     * Shrinks the view linearly from _Hei to 0 over 500 ms; e.g. with _Hei 240 at interpolatedTime
     * 0.25 the height is 240 - 60 = 180.
     */
    public Animation collapse(final View v, final int _Hei) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int mCurrentHeight = (int) (_Hei * interpolatedTime);
                v.getLayoutParams().height = _Hei - mCurrentHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation system the view's bounds change each frame.
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);

        return a;
    }

    public Animation expand(final View v, final int _Hei) {
        // Height is reset to 0 before the animation starts, so the content does not show at full
        // size before the first frame; e.g. with _Hei 240 at interpolatedTime 0.5 it is 120.
        v.getLayoutParams().height = 0;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int mCurrentHeight = (int) (_Hei * interpolatedTime);
                v.getLayoutParams().height = mCurrentHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
        return a;
    }
}
