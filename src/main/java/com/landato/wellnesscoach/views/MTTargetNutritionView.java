/*
 * Shows the user's one active nutrition target on a dashboard card, or an error label when no
 * target exists. reloadDatas looks up the stored targets for categories 4 to 9 and keeps the one
 * with the highest priority. It then fills a large styled headline, a title, an advice line and
 * the current daily average computed from the recipe list. construct must run first because it
 * inflates the layout and assigns the text view fields that reloadDatas writes into. Tapping the
 * edit icon opens a full-screen popup built from the selected target, the recipe list and the
 * nutrition fragment reference set through its setter.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTDailyCookingRecipe;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTTargetNutritionView extends RelativeLayout {

    private TextView viewTargetNutritionObjectifTextView;
    private TextView viewTargetNutritionObjectifTitleTextView;
    private TextView viewTargetNutritionObjectifConseilTextView;
    private TextView viewTargetNutritionObjectifValueTextView;
    private TextView viewTargetNutritionErrorTextView;

    private MTDashboardFragment dashboardFragment;
    private MTDashboardNutritionFragment dashboardNutritionFragment;

    /**
     * Target chosen by the latest reloadDatas call, or null when the user has none in categories 4
     * to 9; editAction passes it unchanged to the popup.
     */
    private MTTarget targetNutrition;

    private MTMainActivity activity;
    /**
     * Recipe list from the first constructor. reloadDatas computes its averages from its own
     * argument, so this field is only what editAction hands to the popup, and it stays null with
     * the AttributeSet constructor.
     */
    private ArrayList<MTCookingRecipe> recipes;

    public MTTargetNutritionView(MTMainActivity activity, ArrayList<MTCookingRecipe> recipes, MTDashboardFragment fragment) {
        super(activity);

        this.activity = activity;
        this.recipes = recipes;
        this.dashboardFragment = fragment;

        // construct must come before reloadDatas, which writes into the text view fields that
        // construct assigns; in the reverse order those fields would still be null.
        construct();
        reloadDatas(recipes);
    }

    public MTTargetNutritionView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);

        this.activity = activity;

        construct();
        // The recipes field is still null here, so the averages are computed from a null list in
        // this constructor.
        reloadDatas(recipes);
    }

    private void construct() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this
        // RelativeLayout, so the findViewById calls below can find them.
        inflater.inflate(R.layout.view_target_nutrition, this, true);

        RelativeLayout viewTargetNutritionTopLayout = (RelativeLayout) findViewById(R.id.viewTargetNutritionTopLayout);
        // Each looked-up view is scaled for the screen through MTUtils.scaleView, and the
        // LayoutType argument differs from view to view, so keep each type paired with its view
        // when reordering or editing this sequence.
        MTUtils.scaleView(activity, viewTargetNutritionTopLayout, MTUtils.LayoutType.LinearLayout);

        ImageView viewTargetNutritionTopImageView = (ImageView) findViewById(R.id.viewTargetNutritionTopImageView);
        MTUtils.scaleView(activity, viewTargetNutritionTopImageView, MTUtils.LayoutType.RelativeLayout);

        ImageView viewTargetNutritionTopEditImageView = (ImageView) findViewById(R.id.viewTargetNutritionTopEditImageView);
        MTUtils.scaleView(activity, viewTargetNutritionTopEditImageView, MTUtils.LayoutType.RelativeLayout);

        TextView viewTargetNutritionTopTextView = (TextView) findViewById(R.id.viewTargetNutritionTopTextView);
        MTUtils.scaleView(activity, viewTargetNutritionTopTextView, MTUtils.LayoutType.RelativeLayout);
        viewTargetNutritionTopTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        LinearLayout viewTargetNutritionContentLayout = (LinearLayout) findViewById(R.id.viewTargetNutritionContentLayout);
        MTUtils.scaleView(activity, viewTargetNutritionContentLayout, MTUtils.LayoutType.LinearLayout);

        RelativeLayout viewTargetNutritionObjectifLayout = (RelativeLayout) findViewById(R.id.viewTargetNutritionObjectifLayout);
        MTUtils.scaleView(activity, viewTargetNutritionObjectifLayout, MTUtils.LayoutType.LinearLayout);

        viewTargetNutritionObjectifTextView = (TextView) findViewById(R.id.viewTargetNutritionObjectifTextView);
        MTUtils.scaleView(activity, viewTargetNutritionObjectifTextView, MTUtils.LayoutType.RelativeLayout);

        LinearLayout viewTargetNutritionRightLayout = (LinearLayout) findViewById(R.id.viewTargetNutritionRightLayout);
        MTUtils.scaleView(activity, viewTargetNutritionRightLayout, MTUtils.LayoutType.LinearLayout);

        viewTargetNutritionObjectifTitleTextView = (TextView) findViewById(R.id.viewTargetNutritionObjectifTitleTextView);
        MTUtils.scaleView(activity, viewTargetNutritionObjectifTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewTargetNutritionObjectifTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewTargetNutritionObjectifConseilTextView = (TextView) findViewById(R.id.viewTargetNutritionObjectifConseilTextView);
        MTUtils.scaleView(activity, viewTargetNutritionObjectifConseilTextView, MTUtils.LayoutType.LinearLayout);
        viewTargetNutritionObjectifConseilTextView.setTypeface(MTFonts.getOpenLightItalic(activity));

        viewTargetNutritionObjectifValueTextView = (TextView) findViewById(R.id.viewTargetNutritionObjectifValueTextView);
        MTUtils.scaleView(activity, viewTargetNutritionObjectifValueTextView, MTUtils.LayoutType.LinearLayout);
        viewTargetNutritionObjectifValueTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewTargetNutritionErrorTextView = (TextView) findViewById(R.id.viewTargetNutritionErrorTextView);
        MTUtils.scaleView(activity, viewTargetNutritionErrorTextView, MTUtils.LayoutType.LinearLayout);
        viewTargetNutritionErrorTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // LISTENER
        viewTargetNutritionTopEditImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editAction();
            }
        });
    }

    // ******************************************************************//
    // EVENTS
    private void editAction() {

        // Builds a popup that fills its parent and gives it the current target (null when none was
        // found), this view, the constructor's recipe list and the nutrition fragment, then asks
        // the activity to show it.
        RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        MTPopupTargetNutrition mView = new MTPopupTargetNutrition(activity, targetNutrition, this, recipes, dashboardNutritionFragment);
        mView.setLayoutParams(layParam);
        activity.showPopup(mView);
    }

    // ******************************************************************//
    // UTILS
    private String getUnit(int categoryId) {

        String unit;
        // Category 4 is calories, all other nutrients are in grams
        if (categoryId == 4) {
            unit = getResources().getString(R.string.kcal);
        } else {
            unit = getResources().getString(R.string.g);
        }
        return unit;
    }

    public MTDashboardFragment getDashboardFragment() {
        return dashboardFragment;
    }

    public MTDashboardNutritionFragment getDashboardNutritionFragment() {
        return dashboardNutritionFragment;
    }

    public void reloadDatas(ArrayList<MTCookingRecipe> recipes) {

        // Reset first, so a target removed since the last load does not linger when every lookup
        // below returns null.
        targetNutrition = null;

        // One database lookup per nutrient category, each for the activity's current user; each
        // lookup returns null when the user has no target there.
        MTTarget targetCalories = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 4);
        MTTarget targetProteins = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 5);
        MTTarget targetCarbs = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 6);
        MTTarget targetLipids = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 7);
        MTTarget targetFibers = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 8);
        MTTarget targetSodium = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 9);

        // Last non-null entry wins, so calories take precedence
        ArrayList<MTTarget> targets = new ArrayList<MTTarget>();
        targets.add(targetSodium);
        targets.add(targetFibers);
        targets.add(targetLipids);
        targets.add(targetCarbs);
        targets.add(targetProteins);
        targets.add(targetCalories);

        // Example: with only proteins (5) and fibers (8) set, fibers is assigned first and
        // proteins then overwrites it, so the card shows the protein target.
        for (MTTarget target : targets) {
            if (target != null) {
                targetNutrition = target;
            }
        }

        if (targetNutrition != null) {

            viewTargetNutritionErrorTextView.setVisibility(View.GONE);

            viewTargetNutritionObjectifTextView.setVisibility(View.VISIBLE);
            viewTargetNutritionObjectifTitleTextView.setVisibility(View.VISIBLE);
            viewTargetNutritionObjectifValueTextView.setVisibility(View.VISIBLE);
            viewTargetNutritionObjectifConseilTextView.setVisibility(View.VISIBLE);

            String strMoinsDe = getResources().getString(R.string.moins_de).toUpperCase();
            // The int cast truncates the stored value toward zero, so 1999.9 is shown as 1999; the
            // same truncated text is searched for in the spans below.
            String strTextWithTargetValue = strMoinsDe + " " + String.valueOf((int) targetNutrition.getValue()) + " " + getUnit(targetNutrition.getTargetId());
            String strTargetValue = String.valueOf((int) targetNutrition.getValue());
            SpannableStringBuilder sbBuilder = new SpannableStringBuilder(strTextWithTargetValue);
            int nCurrentStartId = 0;
            // Span ends are exclusive. With an 8-character prefix the text is the prefix, a space
            // at 8, the value 2000 at 9 to 12, a space, then the unit. The first span therefore
            // covers 0 to 8 and leaves the space unstyled, the value span covers 9 to 13, and the
            // tail runs from 13 to the end.
            sbBuilder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), nCurrentStartId, strTextWithTargetValue.indexOf(strTargetValue) - 1, 0);
            sbBuilder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getMisoBold(activity)), strTextWithTargetValue.indexOf(strTargetValue), strTextWithTargetValue.indexOf(strTargetValue) + strTargetValue.length(), 0);
            sbBuilder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), strTextWithTargetValue.indexOf(strTargetValue) + strTargetValue.length(), strTextWithTargetValue.length(), 0);
            // Doubles the size of the numeric part only, over the same range as the Miso bold span
            // above.
            sbBuilder.setSpan(new RelativeSizeSpan(2f), strTextWithTargetValue.indexOf(strTargetValue), strTextWithTargetValue.indexOf(strTargetValue) + strTargetValue.length(), 0);
            viewTargetNutritionObjectifTextView.setText(sbBuilder);


            String strObjectTitle = "";
            String strObjectifConseil = "";

            // The title reuses the prefix in its resource case rather than upper case and ends
            // with the per-day phrase.
            strMoinsDe = getResources().getString(R.string.moins_de);
            strObjectTitle += strMoinsDe + " ";
            strObjectTitle += String.valueOf((int) targetNutrition.getValue()) + " ";
            strObjectTitle += getUnit(targetNutrition.getTargetId()) + " ";
            strObjectTitle += getResources().getString(R.string.par_jour);

            String strVotreNombreDe = getResources().getString(R.string.votre_nombre_de);
            strObjectifConseil += strVotreNombreDe + " ";

            String unitStr = "";
            // Categories 4 to 9 read the average of column (category minus 3) from the recipes
            // passed to this call, truncate it to an int and set the lowercase nutrient name. Any
            // other id leaves the value text as it was and unitStr empty.
            switch (targetNutrition.getTargetId()) {
                case 4: {
                    int calories = (int) MTDailyCookingRecipe.getAvg(recipes, 1);
                    viewTargetNutritionObjectifValueTextView.setText(String.valueOf(calories) + " " + getResources().getString(R.string.kcal));
                    unitStr = getResources().getString(R.string.calories).toLowerCase();
                    break;
                }
                case 5: {
                    int protein = (int) MTDailyCookingRecipe.getAvg(recipes, 2);
                    viewTargetNutritionObjectifValueTextView.setText(String.valueOf(protein) + " " + getResources().getString(R.string.g));
                    unitStr = getResources().getString(R.string.proteines).toLowerCase();
                    break;
                }
                case 6: {
                    int carbs = (int) MTDailyCookingRecipe.getAvg(recipes, 3);
                    viewTargetNutritionObjectifValueTextView.setText(String.valueOf(carbs) + " " + getResources().getString(R.string.g));
                    unitStr = getResources().getString(R.string.glucides).toLowerCase();
                    break;
                }
                case 7: {
                    int lipids = (int) MTDailyCookingRecipe.getAvg(recipes, 4);
                    viewTargetNutritionObjectifValueTextView.setText(String.valueOf(lipids) + " " + getResources().getString(R.string.g));
                    unitStr = getResources().getString(R.string.lipides).toLowerCase();
                    break;
                }
                case 8: {
                    int fibres = (int) MTDailyCookingRecipe.getAvg(recipes, 5);
                    viewTargetNutritionObjectifValueTextView.setText(String.valueOf(fibres) + " " + getResources().getString(R.string.g));
                    unitStr = getResources().getString(R.string.fibres).toLowerCase();
                    break;
                }
                case 9: {
                    int sodium = (int) MTDailyCookingRecipe.getAvg(recipes, 6);
                    // Sodium is labelled in grams here, consistent with getUnit, which treats
                    // every category except 4 as grams.
                    viewTargetNutritionObjectifValueTextView.setText(String.valueOf(sodium) + " " + getResources().getString(R.string.g));
                    unitStr = getResources().getString(R.string.sodium).toLowerCase();
                    break;
                }
            }

            strObjectifConseil += unitStr + " ";
            // The unit from getUnit fills the format placeholder of the per-day average phrase,
            // after MTUtils.formatString has processed the resource text.
            strObjectifConseil += String.format(MTUtils.formatString(getResources().getString(R.string.moyen_par_jour)), getUnit(targetNutrition.getTargetId()));


            viewTargetNutritionObjectifTitleTextView.setText(strObjectTitle);
            viewTargetNutritionObjectifConseilTextView.setText(strObjectifConseil);
        } else {
            // With no target only the error label shows; the four target views are hidden so text
            // from an earlier load does not stay on screen.
            viewTargetNutritionErrorTextView.setVisibility(View.VISIBLE);

            viewTargetNutritionObjectifTextView.setVisibility(View.GONE);
            viewTargetNutritionObjectifTitleTextView.setVisibility(View.GONE);
            viewTargetNutritionObjectifValueTextView.setVisibility(View.GONE);
            viewTargetNutritionObjectifConseilTextView.setVisibility(View.GONE);
        }
    }

    public void setDashboardFragment(MTDashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }

    /**
     * This is the only assignment of dashboardNutritionFragment, so until it is called editAction
     * hands the popup null.
     */
    public void setDashboardNutritionFragment(MTDashboardNutritionFragment dashboardNutritionFragment) {
        this.dashboardNutritionFragment = dashboardNutritionFragment;
    }
}
