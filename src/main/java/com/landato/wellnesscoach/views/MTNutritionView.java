/*
 * Builds a dashboard card that sums up the user's nutrition: energy from this week's recorded
 * recipes, plus progress toward a single daily nutrition target. Both constructors inflate and
 * style the layout in construct(), then fill it through reloadDatas(). reloadDatas() reads recipes
 * and targets for the activity's current user through MTCookingDAO and MTTargetDAO, and it can be
 * called again to refresh the card. Tapping the header either shows a no-data popup or pushes a
 * detail fragment, depending on whether the user has any recipes. The activity field must be set
 * before construct() runs, because every lookup, scaling and font step uses it.
 */
package com.landato.wellnesscoach.views;

import android.app.Service;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.ArrayList;

public class MTNutritionView extends RelativeLayout  {

    /**
     * Host activity; it supplies the current user, resources for scaling and fonts, and the popup
     * and fragment navigation used by the header tap.
     */
    private MTMainActivity			activity;
    /**
     * Passed on to the no-data popup and to the nutrition detail fragment; only the three-argument
     * constructor assigns it.
     */
    private MTDashboardFragment		dashboardFragment;
    /**
     * Last list handed to reloadDatas(); it is only stored, and the card's figures come from the
     * DAOs instead.
     */
    private ArrayList<MTCookingRecipe> recipes;

    /**
     * Child views filled by reloadDatas(); they are looked up once in construct(), so construct()
     * has to run before any reload.
     */
    private TextView                viewNutritionKcalTextView;
    private TextView                viewNutritionCibleTextView;
    private TextView                viewNutritionResultTextView;
    private ProgressBar             viewNutritionProgressBar;
    private TextView                viewNutritionResteTextView;
    /**
     * Shown in place of the target rows when none of the target categories queried in
     * reloadDatas() returns a target.
     */
    private TextView                viewNutritionErrorTextView;
    
    /**
     * Stores the activity and the dashboard fragment before construct(), which needs the activity,
     * then loads the card.
     */
    public MTNutritionView(MTMainActivity activity, MTDashboardFragment dashboardFragment, ArrayList<MTCookingRecipe> recipes) {

        super(activity);

        this.activity           = activity;
        this.dashboardFragment	= dashboardFragment;

        this.construct();
        this.reloadDatas(recipes);
    }
    
    /**
     * Inflation constructor: the dashboard fragment stays null here, and reloadDatas() receives
     * this.recipes, which has not been assigned yet, so it gets null; the figures still come from
     * the DAOs.
     */
    public MTNutritionView(MTMainActivity activity, AttributeSet attrs) {
    	
        super(activity, attrs);
    	
        this.activity = activity;
    	
        construct();
        reloadDatas(this.recipes);
    }
    
    /**
     * Inflates view_nutrition with attachToRoot true, so its children become children of this view
     * and findViewById on this view finds them. Each child is scaled by MTUtils.scaleView with the
     * LayoutType given for it, and fonts are set once here rather than on every reload.
     */
    private void construct() {

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_nutrition, this, true);


        // Header

        RelativeLayout viewNutritionHeaderLayout = (RelativeLayout) findViewById(R.id.viewNutritionHeaderLayout);
        MTUtils.scaleView(this.activity, viewNutritionHeaderLayout, LayoutType.LinearLayout);


        TextView viewNutritionHeaderTitleTextView = (TextView) findViewById(R.id.viewNutritionHeaderTitleTextView);
        MTUtils.scaleView(this.activity, viewNutritionHeaderTitleTextView, LayoutType.LinearLayout);
        viewNutritionHeaderTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
        viewNutritionHeaderTitleTextView.setText(getResources().getString(R.string.ma_nutrition).toUpperCase());


        TextView viewNutritionHeaderSubtitleTextView = (TextView) findViewById(R.id.viewNutritionHeaderSubtitleTextView);
        MTUtils.scaleView(this.activity, viewNutritionHeaderSubtitleTextView, LayoutType.LinearLayout);
        viewNutritionHeaderSubtitleTextView.setTypeface(MTFonts.getOpenLight(this.activity));


        ImageView viewNutritionHeaderAccessory = (ImageView) findViewById(R.id.viewNutritionHeaderAccessory);
        MTUtils.scaleView(this.activity, viewNutritionHeaderAccessory, LayoutType.RelativeLayout);


        // Content

        LinearLayout viewNutritionContentLayout = (LinearLayout) findViewById(R.id.viewNutritionContentLayout);
        MTUtils.scaleView(this.activity, viewNutritionContentLayout, LayoutType.LinearLayout);


        this.viewNutritionKcalTextView = (TextView) findViewById(R.id.viewNutritionKcalTextView);
        MTUtils.scaleView(this.activity, this.viewNutritionKcalTextView, LayoutType.LinearLayout);
        this.viewNutritionKcalTextView.setTypeface(MTFonts.getMisoBold(this.activity));


        View viewNutritionSeparator = (View) findViewById(R.id.viewNutritionSeparator);
        MTUtils.scaleView(this.activity, viewNutritionSeparator, LayoutType.LinearLayout);


        LinearLayout viewNutritionBottomLayout = (LinearLayout) findViewById(R.id.viewNutritionBottomLayout);
        MTUtils.scaleView(this.activity, viewNutritionBottomLayout, LayoutType.LinearLayout);


        this.viewNutritionCibleTextView = (TextView) findViewById(R.id.viewNutritionCibleTextView);
        MTUtils.scaleView(this.activity, this.viewNutritionCibleTextView, LayoutType.LinearLayout);


        this.viewNutritionResultTextView = (TextView) findViewById(R.id.viewNutritionResultTextView);
        MTUtils.scaleView(this.activity, this.viewNutritionResultTextView, LayoutType.LinearLayout);
        this.viewNutritionResultTextView.setTypeface(MTFonts.getMisoBold(this.activity));


        this.viewNutritionProgressBar = (ProgressBar) findViewById(R.id.viewNutritionProgressBar);
        MTUtils.scaleView(this.activity, this.viewNutritionProgressBar, LayoutType.LinearLayout);
        // A maximum of 100 lets reloadDatas() pass the target percentage straight to
        // setProgress(); ProgressBar clamps larger values to a full bar.
        this.viewNutritionProgressBar.setMax(100);
        this.viewNutritionProgressBar.setProgress(0);


        this.viewNutritionResteTextView = (TextView) findViewById(R.id.viewNutritionResteTextView);
        MTUtils.scaleView(this.activity, this.viewNutritionResteTextView, LayoutType.LinearLayout);
        this.viewNutritionResteTextView.setTypeface(MTFonts.getOpenLight(this.activity));


        this.viewNutritionErrorTextView = (TextView) findViewById(R.id.viewNutritionErrorTextView);
        MTUtils.scaleView(this.activity, this.viewNutritionErrorTextView, LayoutType.LinearLayout);
        this.viewNutritionErrorTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        // Listeners

        viewNutritionHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole header acts as the entry point to the nutrition detail.
                MTViewNutritionAction();
            }
        });
    }
    // Actions

    private void MTViewNutritionAction(){

        // Records the view, then routes on whether the user has any recorded recipes at all, not
        // only this week's.
        MTTracking.trackView(this.activity, "Widget mon alimentation");

        ArrayList<MTCookingRecipe> userCookingRecipes = MTCookingDAO.getRecipesForUser(this.activity, this.activity.getUser());

        // A null or empty list shows MTPopupNoDatas loaded for nutrition, instead of opening a
        // detail screen with nothing in it.
        if (userCookingRecipes == null || userCookingRecipes.size() <= 0) {

            // MATCH_PARENT on both axes makes the popup fill the area it is shown in.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            MTPopupNoDatas popup = new MTPopupNoDatas(this.activity, dashboardFragment);
            popup.loadWithNutrition();
            popup.setLayoutParams(params);

            this.activity.showPopup(popup);
        }
        else{

            MTDashboardNutritionFragment mtDashboardNutritionFragment = new MTDashboardNutritionFragment();
            // The detail fragment is given the same dashboard fragment reference this card holds.
            mtDashboardNutritionFragment.setDashboardFragment(dashboardFragment);
            this.activity.pushFragment(mtDashboardNutritionFragment, true);
        }
    }

    // Datas
    public void reloadDatas(ArrayList<MTCookingRecipe> recipes) {

        // Only stored; every call recomputes the card from the database for the current user.
        this.recipes = recipes;

        // Datas

        ArrayList<MTCookingRecipe> userWeekCookingRecipes = MTCookingDAO.getRecipesForUserWithTimestamp(this.activity, this.activity.getUser(), MTUtils.getWeekTimestamp());

        // The headline shows the energy of the recipes since MTUtils.getWeekTimestamp(), or "-"
        // when the query returns null or an empty list.
        if(userWeekCookingRecipes != null && userWeekCookingRecipes.size() > 0) {

            int energy = MTCookingRecipe.getEnergy(userWeekCookingRecipes);

            String kcal = getResources().getString(R.string.kcal).toLowerCase();

            String string = String.valueOf(energy) + kcal;

            SpannableStringBuilder spannable = new SpannableStringBuilder(string);
            // Enlarges only the number: if energy is 1850 and the kcal string is "kcal", the text
            // is "1850kcal", indexOf gives 4, and span 0..4 covers "1850".
            spannable.setSpan(new RelativeSizeSpan(2f), 0, string.indexOf(kcal), 0);

            this.viewNutritionKcalTextView.setText(spannable);
        }
        else {

            this.viewNutritionKcalTextView.setText("-");
        }

        // Loads the user's target for each of categories 4 to 9; any of them may be null, which
        // the loop below allows for.
        MTTarget targetKcal = MTTargetDAO.getTargetForUserAndCategory(this.activity, this.activity.getUser(), 4);
        MTTarget targetProtein = MTTargetDAO.getTargetForUserAndCategory(this.activity, this.activity.getUser(), 5);
        MTTarget targetGlucid = MTTargetDAO.getTargetForUserAndCategory(this.activity, this.activity.getUser(), 6);
        MTTarget targetLipid = MTTargetDAO.getTargetForUserAndCategory(this.activity, this.activity.getUser(), 7);
        MTTarget targetFiber = MTTargetDAO.getTargetForUserAndCategory(this.activity, this.activity.getUser(), 8);
        MTTarget targetSodium = MTTargetDAO.getTargetForUserAndCategory(this.activity, this.activity.getUser(), 9);

        // The list runs from category 9 down to 4, and the loop keeps the last non-null entry, so
        // at most one target is shown, with priority 4 first and 9 last. For example, with targets
        // in categories 5 and 9, the loop takes 9 first and then replaces it with 5.
        ArrayList<MTTarget> allTargets = new ArrayList<MTTarget>();
        allTargets.add(targetSodium);
        allTargets.add(targetFiber);
        allTargets.add(targetLipid);
        allTargets.add(targetGlucid);
        allTargets.add(targetProtein);
        allTargets.add(targetKcal);

        MTTarget userTarget = null;

        for (MTTarget target: allTargets) {

            if(target != null)
                userTarget = target;
        }

        // With a target, the error text is hidden and the target rows are shown; the progress
        // bar's visibility is decided again at the end from the percentage.
        if(userTarget != null) {

            String cible = "";
            String result = "";
            String reste = "";
            double percentage = 0;

            this.viewNutritionErrorTextView.setVisibility(GONE);
            this.viewNutritionCibleTextView.setVisibility(VISIBLE);
            this.viewNutritionResultTextView.setVisibility(VISIBLE);
            this.viewNutritionProgressBar.setVisibility(VISIBLE);
            this.viewNutritionResteTextView.setVisibility(VISIBLE);

            // Branches on the target's getTargetId(): id 4 uses its own energy strings, and the
            // other ids share the gram layout.
            if (userTarget.getTargetId() == 4) {

                int target = (int) userTarget.getValue();
                String targetString = String.valueOf(target);

                cible = String.format(MTUtils.formatString(getResources().getString(R.string.kcal_par_jour)), targetString);

                // Progress counts only recipes since MTUtils.getTodayTimestamp(), unlike the
                // weekly headline above.
                ArrayList<MTCookingRecipe> todayCookingRecipes = MTCookingDAO.getRecipesForUserWithTimestamp(this.activity, this.activity.getUser(), MTUtils.getTodayTimestamp());

                int energy = MTCookingRecipe.getEnergy(todayCookingRecipes);
                int difference = (int)userTarget.getValue() - energy;

                // The remaining amount never goes negative: a target of 2000 with 2300 consumed
                // gives -300, which is shown as 0.
                if (difference < 0)
                    difference = 0;

                // Share of the target reached; the (int) casts below drop its fraction for the
                // text and for the progress bar.
                percentage = energy / userTarget.getValue() * 100;

                reste = String.format(MTUtils.formatString(getResources().getString(R.string.kcal_restant)), String.valueOf(difference));
                // kcal_soit takes the energy and the percentage as ints, and the percent sign is
                // appended after formatting.
                result = String.format(MTUtils.formatString(getResources().getString(R.string.kcal_soit)), energy, (int) percentage) + "%";
            }
            else {

                // Each branch sums today's recipes for one nutrient and computes the shortfall and
                // percentage as in the energy branch. An id outside 5 to 9 leaves result and
                // categoryText empty and diff at 0.
                String categoryText = "";
                int diff = 0;

                if (userTarget.getTargetId() == 5) {

                    int proteins = MTCookingRecipe.getProteins(MTCookingDAO.getRecipesForUserWithTimestamp(this.activity, this.activity.getUser(), MTUtils.getTodayTimestamp()));
                    diff = (int)userTarget.getValue() - proteins;
                    percentage = proteins / userTarget.getValue() * 100;

                    // Here both format arguments are strings, and the percent sign is already part
                    // of the second one.
                    result = String.format(MTUtils.formatString(getResources().getString(R.string.g_soit)), String.valueOf(proteins), (int) percentage + "%");
                    categoryText = getResources().getString(R.string.proteines).toLowerCase();
                }
                else if (userTarget.getTargetId() == 6) {

                    int glucids = MTCookingRecipe.getGlucids(MTCookingDAO.getRecipesForUserWithTimestamp(this.activity, this.activity.getUser(), MTUtils.getTodayTimestamp()));
                    diff = (int)userTarget.getValue() - glucids;
                    percentage = glucids / userTarget.getValue() * 100;

                    result = String.format(MTUtils.formatString(getResources().getString(R.string.g_soit)), String.valueOf(glucids), (int) percentage + "%");
                    categoryText = getResources().getString(R.string.glucides).toLowerCase();
                }
                else if (userTarget.getTargetId() == 7) {

                    int lipids = MTCookingRecipe.getLipids(MTCookingDAO.getRecipesForUserWithTimestamp(this.activity, this.activity.getUser(), MTUtils.getTodayTimestamp()));
                    diff = (int)userTarget.getValue() - lipids;
                    percentage = lipids / userTarget.getValue() * 100;

                    result = String.format(MTUtils.formatString(getResources().getString(R.string.g_soit)), String.valueOf(lipids), (int) percentage + "%");
                    categoryText = getResources().getString(R.string.lipides).toLowerCase();
                }
                else if (userTarget.getTargetId() == 8) {

                    int fiber = MTCookingRecipe.getFibers(MTCookingDAO.getRecipesForUserWithTimestamp(this.activity, this.activity.getUser(), MTUtils.getTodayTimestamp()));
                    diff = (int)userTarget.getValue() - fiber;
                    percentage = fiber / userTarget.getValue() * 100;

                    result = String.format(MTUtils.formatString(getResources().getString(R.string.g_soit)), String.valueOf(fiber), (int) percentage + "%");
                    categoryText = getResources().getString(R.string.fibres).toLowerCase();
                }
                else if (userTarget.getTargetId() == 9) {

                    int sodium = MTCookingRecipe.getSodium(MTCookingDAO.getRecipesForUserWithTimestamp(this.activity, this.activity.getUser(), MTUtils.getTodayTimestamp()));
                    diff = (int)userTarget.getValue() - sodium;
                    percentage = sodium / userTarget.getValue() * 100;

                    result = String.format(MTUtils.formatString(getResources().getString(R.string.g_soit)), String.valueOf(sodium), (int) percentage + "%");
                    categoryText = getResources().getString(R.string.sodium).toLowerCase();
                }

                int target = (int) userTarget.getValue();

                String targetString = String.valueOf(target);

                // Built by concatenation: the value, the gram unit and the per-day text, separated
                // by spaces.
                cible = targetString + " " + getResources().getString(R.string.g) + " " + getResources().getString(R.string.par_jour);

                // Shortfall clamped to 0, as in the energy branch.
                if (diff < 0)
                    diff = 0;

                // The remaining line reuses the g_soit format, filled with the shortfall and the
                // lowercase nutrient name.
                reste = String.format(MTUtils.formatString(getResources().getString(R.string.g_soit)), String.valueOf(diff), categoryText);
            }

            // The prefix is styled light in gray_light_3 and the target part semibold in
            // gray_dark. The split point is indexOf(cible), the first place the target text
            // appears in the combined string.
            String votreCible = getResources().getString(R.string.votre_cible_nutrition) + " " + cible;
            SpannableStringBuilder spannableBold = new SpannableStringBuilder(votreCible);
            spannableBold.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(this.activity)), 0, votreCible.indexOf(cible), 0);
            spannableBold.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_light_3)), 0, votreCible.indexOf(cible), 0);
            spannableBold.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(this.activity)), votreCible.indexOf(cible), votreCible.length(), 0);
            spannableBold.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_dark)), votreCible.indexOf(cible), votreCible.length(), 0);

            this.viewNutritionCibleTextView.setText(spannableBold);
            this.viewNutritionResultTextView.setText(result);
            this.viewNutritionResteTextView.setText(reste);
            this.viewNutritionProgressBar.setProgress((int) percentage);
            // Overrides the VISIBLE set above: with zero intake today, or an unmatched target id,
            // the percentage is 0 and the bar is hidden.
            this.viewNutritionProgressBar.setVisibility((percentage > 0) ? VISIBLE : GONE);
        }
        else {

            // No target in any queried category: only the error text is shown.
            this.viewNutritionErrorTextView.setVisibility(VISIBLE);
            this.viewNutritionCibleTextView.setVisibility(GONE);
            this.viewNutritionResultTextView.setVisibility(GONE);
            this.viewNutritionProgressBar.setVisibility(GONE);
            this.viewNutritionResteTextView.setVisibility(GONE);
        }
    }
}
