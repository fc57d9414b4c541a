/*
 * Shows one cooking product as a row with its name and a line of quantity and calories, inflated
 * from a layout and scaled view by view. The constructor flags decide whether the separator and
 * the delete cross appear. A tap on the cross hands the product to the nutrition summary fragment
 * for deletion. construct() must run before reloadDatas() because it looks up the text views that
 * reloadDatas() fills.
 */
package com.landato.wellnesscoach.views;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTNutritionSummaryFragment;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTRecipeProductView extends RelativeLayout {

    private MTMainActivity activity;

    private MTNutritionSummaryFragment summaryFragment;

    private MTCookingProduct product;

    private boolean separatorVisible;
    private boolean deleteVisible;

    private TextView viewRecipeProductNameTextView;
    private TextView viewRecipeProductDescTextView;

    /**
     * Built from XML, the view has no product, fragment or flags, so the separator and cross stay
     * hidden and the texts are left as inflated.
     */
    public MTRecipeProductView(MTMainActivity context, AttributeSet attrs) {
        super(context, attrs);

        activity = context;

        construct();

        reloadDatas();
    }

    public MTRecipeProductView(MTMainActivity context, MTNutritionSummaryFragment summaryFragment, MTCookingProduct product, boolean separatorVisible, boolean deleteVisible) {
        super(context);

        activity = context;
        this.product = product;
        this.summaryFragment = summaryFragment;
        this.separatorVisible = separatorVisible;
        this.deleteVisible = deleteVisible;

        construct();

        reloadDatas();
    }

    private void construct() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the inflated children directly under it, so the findViewById
        // calls below search them.
        inflater.inflate(R.layout.view_recipe_product, this, true);

        View separator = findViewById(R.id.viewRecipeProductSeparator);
        // Each child is scaled with the LayoutType of the container that holds it.
        MTUtils.scaleView(activity, separator, MTUtils.LayoutType.RelativeLayout);
        separator.setVisibility(separatorVisible ? VISIBLE : GONE);

        LinearLayout textsLayout = (LinearLayout) findViewById(R.id.viewRecipeProductTextsLayout);
        MTUtils.scaleView(activity, textsLayout, MTUtils.LayoutType.RelativeLayout);

        viewRecipeProductNameTextView = (TextView) findViewById(R.id.viewRecipeProductNameTextView);
        MTUtils.scaleView(activity, viewRecipeProductNameTextView, MTUtils.LayoutType.LinearLayout);
        viewRecipeProductNameTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewRecipeProductDescTextView = (TextView) findViewById(R.id.viewRecipeProductDescTextView);
        MTUtils.scaleView(activity, viewRecipeProductDescTextView, MTUtils.LayoutType.LinearLayout);
        viewRecipeProductDescTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        ImageView crossImageView = (ImageView) findViewById(R.id.viewRecipeProductCrossImageView);
        MTUtils.scaleView(activity, crossImageView, MTUtils.LayoutType.RelativeLayout);
        crossImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAction();
            }
        });
        crossImageView.setVisibility(deleteVisible ? VISIBLE : GONE);
    }

    private void deleteAction() {
        // Without a fragment the tap does nothing.
        if (summaryFragment != null)
            summaryFragment.deleteAction(product);
    }

    private void reloadDatas() {
        if (product != null) {
            viewRecipeProductNameTextView.setText(product.getName());

            // The casts truncate rather than round: a quantity of 150.7 and 89.9 calories give
            // "150 " + g + " - 89 " + kcal.
            int quantity = (int) product.getQuantity();
            int calories = (int) product.getCalories();
            String text = getResources().getString(R.string.g) + " - " + calories + " " + getResources().getString(R.string.kcal);

            viewRecipeProductDescTextView.setText(quantity + " " + text);
        }
    }
}
