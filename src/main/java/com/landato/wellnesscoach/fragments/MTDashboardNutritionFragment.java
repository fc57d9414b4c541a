/*
 * Runs the nutrition part of the dashboard: a top bar with the latest day's energy total, a column
 * of cards (graphs, energy details, targets, an optional nutritionist card, trophies, coaching),
 * and an overlay where meal-entry fragments are stacked. onAttach stores the host activity, and
 * onActivityCreated builds the views, loads the user's recipes, groups them by day and fills the
 * top labels and graph. The historyFragment list acts as a stack that pushFragment, back and
 * hideFragments keep in step with the fragment manager, and the screen is locked to portrait while
 * it holds fragments. The animationWork flag is shared by every fade animation and makes popup
 * requests wait for it. The class also runs a Bluetooth search that hands a matching device to the
 * activity, and it shares a screenshot of the content area.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.SearchCallback;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.commom.BroadcastType;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTDailyCookingRecipe;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTCoachingView;
import com.landato.wellnesscoach.views.MTCustomScrollView;
import com.landato.wellnesscoach.views.MTDetailsEnergieView;
import com.landato.wellnesscoach.views.MTFilterNutritionView;
import com.landato.wellnesscoach.views.MTNavGraphs;
import com.landato.wellnesscoach.views.MTNutritionnisteView;
import com.landato.wellnesscoach.views.MTParentGraphs;
import com.landato.wellnesscoach.views.MTTargetNutritionView;
import com.landato.wellnesscoach.views.MTTrophyView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Relies on its host being MTMainActivity, which supplies the user, the navigation bar views, the
 * Bluetooth manager and the landscape graph.
 */
public class MTDashboardNutritionFragment extends Fragment {

    /**
     * Set in onAttach and used by nearly every method, so none of them can run before the fragment
     * is attached.
     */
    private MTMainActivity activity;

    // Layouts
    private RelativeLayout dashboardNutritionMainLayout;
    /**
     * Overlay container for popups such as the filter view. showPopup fills it and hidePopup
     * empties it.
     */
    private RelativeLayout dashboardNutritionAddLayout;
    /**
     * Scrolling is turned off while the meal-entry overlay is open and turned back on when it
     * closes.
     */
    private MTCustomScrollView dashboardNutritionParentScroll;
    /**
     * The area drawn into the shared screenshot. hidePopup also resets its height.
     */
    private RelativeLayout dashboardNutritionContentLayout;
    /**
     * The top labels show the formatted date and the energy of the first day group, or "-" when no
     * recipe exists.
     */
    private TextView dashboardNutritionTopDateTextView;
    private ImageView dashboardNutritionTopAccessory;
    private ImageView dashboardNutritionTopFiltre;
    private TextView dashboardNutritionValueTopTextView;
    private LinearLayout dashboardNutritionViewsLayout;

    // Parent fragment
    private MTDashboardFragment dashboardFragment;

    // Views
    private MTParentGraphs parentGraphsView;
    /**
     * Card views stay null until constructViews runs, so every refresh method checks them first.
     */
    private MTDetailsEnergieView detailsView;
    private MTTargetNutritionView targetView;
    /**
     * Only created for premium users, so it stays null for everyone else.
     */
    private MTNutritionnisteView nutritionnisteView;
    private MTTrophyView trophyView;

    // Animation
    private boolean animationWork = false;

    // Kitchen scale detection
    private LsBleManager mLsBleManager;
    /**
     * Overwritten by each matching scan result before the device is passed to the activity.
     */
    private LsDeviceInfo kitchenScaleDevice;

    // Opening add view
    private boolean openAddView = false;

    //Temp value
    private double currentWeight = 0;
    /**
     * Stack of the meal-entry fragments currently added to the frame, newest last. It is created
     * in onActivityCreated, and its size decides what back() and onConfigurationChanged do.
     */
    public ArrayList<Fragment> historyFragment;
    /**
     * Products gathered during meal entry. back() drops the last one when returning to step 1.
     */
    private ArrayList<MTCookingProduct> arrayOfProducts;
    private ArrayList<MTCookingRecipe> recipes;
    private MTDailyCookingRecipe lastDailyRecipe;
    /**
     * Day groups built by reloadDatas. They feed the graph card and the landscape graph.
     */
    private ArrayList<MTDailyCookingRecipe> dailyRecipes;
    /**
     * Period and timestamp saved by refreshDetailsView so that refreshNutritionDatas can redraw
     * the same range. Until then the period is "", no graph type matches and null is passed on.
     */
    private long currentTimestamp = 0;
    private String currentPeriod = "";

    /**
    * Init view
    * */
    private void construct(){
        // initNavbar runs first because it resizes the activity's bar and frame. Every lookup
        // below goes through getView(), so this only works once the view exists, as it does when
        // onActivityCreated calls it.
        initNavbar();

        dashboardNutritionAddLayout = (RelativeLayout) getView().findViewById(R.id.dashboardNutritionAddLayout);
        dashboardNutritionParentScroll = (MTCustomScrollView) getView().findViewById(R.id.dashboardNutritionParentScroll);
        dashboardNutritionContentLayout =(RelativeLayout) getView().findViewById(R.id.dashboardNutritionContentLayout);

        RelativeLayout dashboardNutritionTopLayout = (RelativeLayout) getView().findViewById(R.id.dashboardNutritionTopLayout);
        MTUtils.scaleView(this.activity, dashboardNutritionTopLayout, MTUtils.LayoutType.LinearLayout);

        TextView dashboardNutritionTopTextView = (TextView) getView().findViewById(R.id.dashboardNutritionTopTextView);
        MTUtils.scaleView(this.activity, dashboardNutritionTopTextView, MTUtils.LayoutType.LinearLayout);
        dashboardNutritionTopTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
        // The title is upper-cased with the app's chosen locale rather than the device default.
        dashboardNutritionTopTextView.setText(getResources().getString(R.string.nutrition).toUpperCase(MTUtils.getCurrentLocale(this.activity)));

        dashboardNutritionTopDateTextView = (TextView) getView().findViewById(R.id.dashboardNutritionTopDateTextView);
        MTUtils.scaleView(this.activity, dashboardNutritionTopDateTextView, MTUtils.LayoutType.LinearLayout);
        dashboardNutritionTopDateTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        dashboardNutritionValueTopTextView = (TextView) getView().findViewById(R.id.dashboardNutritionValueTopTextView);
        MTUtils.scaleView(this.activity, dashboardNutritionValueTopTextView, MTUtils.LayoutType.RelativeLayout);
        dashboardNutritionValueTopTextView.setTypeface(MTFonts.getMisoBold(this.activity));

        dashboardNutritionTopAccessory = (ImageView) getView().findViewById(R.id.dashboardNutritionTopAccessory);
        MTUtils.scaleView(this.activity, dashboardNutritionTopAccessory, MTUtils.LayoutType.RelativeLayout);

        dashboardNutritionTopFiltre = (ImageView) getView().findViewById(R.id.dashboardNutritionTopFiltre);
        MTUtils.scaleView(this.activity, dashboardNutritionTopFiltre, MTUtils.LayoutType.RelativeLayout);

        dashboardNutritionViewsLayout = (LinearLayout) getView().findViewById(R.id.dashboardNutritionViewsLayout);
        MTUtils.scaleView(this.activity, dashboardNutritionViewsLayout, MTUtils.LayoutType.LinearLayout);

        // The accessory icon opens the meal-entry overlay directly. The filter icon opens the
        // filter popup, which can then lead to the same overlay through closeFilterAndShowAdd.
        dashboardNutritionTopAccessory.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MTDashboardNutritionFragment.this.showFragments();
            }
        });

        dashboardNutritionTopFiltre.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                filterAction();
            }
        });
    }

    /**
     * Construct nutrition  view
     */
    private void constructViews(){
        // Clearing first lets a later call rebuild the cards without stacking duplicates.
        this.dashboardNutritionViewsLayout.removeAllViews();

        // One params object with a scaled top margin of 15 is given to the details, target,
        // nutritionist and coaching cards.
        LinearLayout.LayoutParams treatedViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        treatedViewParams.setMargins(0, MTUtils.getRatioForHeight(this.activity, 15), 0, 0);

        // The graph card gets a fixed height of 348 scaled units instead of wrapping its content.
        LinearLayout.LayoutParams graphParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(this.activity, 348));

        // The graph card receives the red accent colour, the list button drawable, the page scroll
        // view and this fragment.
        this.parentGraphsView = new MTParentGraphs(this.activity,
                getResources().getColor(R.color.red_default),
                R.drawable.btn_list_nutrition,
                this.dashboardNutritionParentScroll,
                this);
        this.parentGraphsView.setLayoutParams(graphParams);
        this.dashboardNutritionViewsLayout.addView(this.parentGraphsView);

        this.detailsView = new MTDetailsEnergieView(this.activity, this, null, null);
        this.detailsView.setLayoutParams(treatedViewParams);
        this.dashboardNutritionViewsLayout.addView(this.detailsView);

        // The target card gets its own recipe load here. Later refreshes pass it the fragment's
        // recipes through reloadDatas.
        this.targetView = new MTTargetNutritionView(this.activity,
                MTCookingDAO.getRecipesForUser(this.activity, this.activity.getUser()),
                this.dashboardFragment);
        this.targetView.setLayoutParams(treatedViewParams);
        this.dashboardNutritionViewsLayout.addView(this.targetView);

        // The premium flag is read once when the cards are built, so a change to it shows only
        // after constructViews runs again.
        if(MTUtils.getValueWithKey(this.activity, R.string.is_premium)){
            this.nutritionnisteView = new MTNutritionnisteView(this.activity);
            this.nutritionnisteView.setLayoutParams(treatedViewParams);
            this.dashboardNutritionViewsLayout.addView(this.nutritionnisteView);
        }

        LinearLayout.LayoutParams trophyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        trophyParams.setMargins(0, MTUtils.getRatioForHeight(this.activity, 15), 0, 0);

        // The trophy card gets its own params with the same 15-unit margin. The last argument, 4,
        // is passed on as it is.
        this.trophyView = new MTTrophyView(this.activity, null, null, 4);
        this.trophyView.setLayoutParams(trophyParams);
        this.dashboardNutritionViewsLayout.addView(this.trophyView);

        // The coaching card is not kept in a field, so no method here refreshes it after it is
        // built.
        MTCoachingView coachingView = new MTCoachingView(this.activity);
        coachingView.setLayoutParams(treatedViewParams);
        this.dashboardNutritionViewsLayout.addView(coachingView);
    }

    /**
     * Open filter view
     */
    private void filterAction(){
        // The filter popup spans the full width and wraps its height. showPopup ignores it if a
        // fade is running.
        RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        MTFilterNutritionView filter = new MTFilterNutritionView(this.activity, this);
        filter.setLayoutParams(filterParams);
        this.showPopup(filter);
    }

    /**
     * Construct navbar
     */
    public void initNavbar(){
        // Switches the activity to the dashboard navigation bar with a back button, and hides the
        // logo and the default bar.
        this.activity.getMainNavBarDashboardLayout().setVisibility(View.VISIBLE);
        this.activity.getNavDashboardBackButtonLayout().setVisibility(View.VISIBLE);
        this.activity.getNavDashboardLogoImageView().setVisibility(View.GONE);
        this.activity.getMainNavBarDefaultLayout().setVisibility(View.GONE);

        RelativeLayout.LayoutParams paramsNavBar = (RelativeLayout.LayoutParams)this.activity.getNavLayoutParent().getLayoutParams();
        // The bar height and the frame's top margin both use 54 scaled units, so the frame starts
        // right under the bar. Both edit the existing layout params in place.
        paramsNavBar.height = MTUtils.getRatioForHeight(this.activity, 54);

        RelativeLayout.LayoutParams paramsFrame = (RelativeLayout.LayoutParams)this.activity.getMainFrame().getLayoutParams();
        paramsFrame.topMargin = MTUtils.getRatioForHeight(this.activity, 54);
    }

    /**
     * arrayOfProducts starts as an empty list here. addProducts and resetProducts do nothing while
     * it is null.
     */
    private void initAddFragments(){
        this.arrayOfProducts = new ArrayList<>();
        // The overlay that showFragments and hideFragments fade in and out.
        this.dashboardNutritionMainLayout = (RelativeLayout) getView().findViewById(R.id.dashboardNutritionMainLayout);
    }

    /**
     * Init kitchen scale detection
     */
    public void initDetection() {

        // Reuses the activity's Bluetooth manager when it has one. Otherwise it creates a new one
        // and initialises it with the application context.
        if(this.activity.getmLsBleManager() != null)
            mLsBleManager = this.activity.getmLsBleManager();
        else {
            mLsBleManager = LsBleManager.newInstance();
            mLsBleManager.initialize(this.activity.getApplicationContext());
        }

        // The data-receive service is stopped before the search starts. Results go to
        // mLsScanCallback, filtered by the list from MTUtils and with every broadcast type
        // accepted.
        mLsBleManager.stopDataReceiveService();
        mLsBleManager.searchLsDevice(mLsScanCallback, MTUtils.getScanDeviceList(), BroadcastType.ALL);
    }

    /**
     * Connect the kitchen scale when detected
     */
    private SearchCallback mLsScanCallback = new SearchCallback() {
        @Override
        public void onSearchResults(final LsDeviceInfo lsDevice) {
            // Results are moved onto the UI thread before fields are written and the activity is
            // called.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a device whose type string equals "09" is used, and every other result
                    // is dropped. Each match replaces the saved device and calls connectDevice
                    // again.
                    if(lsDevice.getDeviceType().contentEquals("09")){
                        MTDashboardNutritionFragment.this.kitchenScaleDevice = lsDevice;
                        Log.v("BluetoothDetection", "Detecting kitchen " + lsDevice.getDeviceName() + " " + lsDevice.getDeviceType());
                        activity.connectDevice(kitchenScaleDevice);
                    }
                }
            });
        }
    };

    /**
     * Clear scale
     */
    public void stopKitchenListener(){
        // Clears the activity's scale device, calls its initSearch, then removes the value-update
        // listener.
        this.activity.setKitchenScaleDevice(null);
        this.activity.initSearch();
        this.activity.setOnUpdateValuesListener(null);
    }

    /**
     * Refresh views
     * @param period
     * @param timestamp
     */
    public void refreshDetailsView(String period, long timestamp){
        // Does nothing until the details card exists and a user is loaded. The period and
        // timestamp are stored only when it proceeds.
        if(this.detailsView != null  && this.activity.getUser() != null) {
            this.currentPeriod = period;
            this.currentTimestamp = timestamp;
            ArrayList datas = MTCookingDAO.getCumulRecipeWithIdUser(this.activity, this.activity.getUser().getIdUser(), period, timestamp);
            MTNavGraphs.MTTypeGraphs graphType = null;
            // Maps the period string to a graph type, for example "Week" to MTTypeGraphWeek. Any
            // other string leaves graphType null, and the details card still receives the data.
            if("Day".contentEquals(period))
                graphType = MTNavGraphs.MTTypeGraphs.MTTypeGraphDay;
            else if("Week".contentEquals(period))
                graphType = MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek;
            else if("Month".contentEquals(period))
                graphType = MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth;
            else if("Year".contentEquals(period))
                graphType = MTNavGraphs.MTTypeGraphs.MTTypeGraphYear;
            else if("All".contentEquals(period))
                graphType = MTNavGraphs.MTTypeGraphs.MTTypeGraphAll;
            this.detailsView.reloadDatasDetailsEnergy(datas, graphType);
        }
    }

    /**
     * Refresh views
     */
    public void refreshNutritionDatas(){
        //Load the nutrition view
        this.recipes = MTCookingDAO.getRecipesForUser(this.activity, this.activity.getUser());
        // reloadDatas reads this.recipes, so the load on the line above must come first.
        this.reloadDatas();

        //Reload views that use nutrition datas
        if(this.detailsView != null){
            // Redraws the details card with the period saved by refreshDetailsView, using the same
            // string-to-type mapping.
            ArrayList datas = MTCookingDAO.getCumulRecipeWithIdUser(this.activity, this.activity.getUser().getIdUser(), currentPeriod, currentTimestamp);
            MTNavGraphs.MTTypeGraphs graphType = null;
            if("Day".contentEquals(currentPeriod))
                graphType = MTNavGraphs.MTTypeGraphs.MTTypeGraphDay;
            else if("Week".contentEquals(currentPeriod))
                graphType = MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek;
            else if("Month".contentEquals(currentPeriod))
                graphType = MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth;
            else if("Year".contentEquals(currentPeriod))
                graphType = MTNavGraphs.MTTypeGraphs.MTTypeGraphYear;
            else if("All".contentEquals(currentPeriod))
                graphType = MTNavGraphs.MTTypeGraphs.MTTypeGraphAll;
            this.detailsView.reloadDatasDetailsEnergy(datas, graphType);
        }

        // After the local views update, the parent dashboard and the target card are refreshed,
        // each only if present.
        if(this.dashboardFragment != null)
            this.dashboardFragment.refreshNutritionView();

        if(this.targetView != null)
            this.targetView.reloadDatas(this.recipes);
    }

    /**
     * Reload nutrition datas
     */
    private void reloadDatas(){
        // Null and empty recipe lists both take the else branch, which clears the cached groups
        // and shows dashes.
        if(this.recipes != null && this.recipes.size() > 0) {
            String date = "-";
            int energy = 0;

            // dailyRecipes is only rebuilt in this branch, so it is null whenever the last load
            // found no recipe. onConfigurationChanged() passes it as is.
            this.dailyRecipes = new ArrayList<>();
            // With an empty date and a null group to start, the first recipe always opens a new
            // group.
            String currentDate = "";
            MTDailyCookingRecipe currentDailyCookingRecipe = null;

            if(recipes != null && recipes.size()>0) {
                // Group consecutive recipes of the same day
                for (MTCookingRecipe recipe : recipes) {
                    // Only adjacent recipes with the same getDayDate are merged. For the days A,
                    // A, B, A this gives three groups: [A, A], [B], [A]. The grouping therefore
                    // depends on the order the DAO returns.
                    if(currentDailyCookingRecipe != null && recipe.getDayDate().contentEquals(currentDate)){
                        currentDailyCookingRecipe.getRecipes().add(recipe);
                    }
                    else{
                        currentDate = recipe.getDayDate();
                        currentDailyCookingRecipe = new MTDailyCookingRecipe();
                        currentDailyCookingRecipe.setDate(currentDate);
                        currentDailyCookingRecipe.getRecipes().add(recipe);
                        this.dailyRecipes.add(currentDailyCookingRecipe);
                    }
                }

                //Get data for last recipe
                if(this.dailyRecipes != null && this.dailyRecipes.size() > 0){
                    // The first group, which starts with the first recipe in the list, supplies
                    // the top date and energy. "-" and 0 remain only if no group was formed.
                    this.lastDailyRecipe = this.dailyRecipes.get(0);
                    date = this.lastDailyRecipe.getFormatDate(this.activity);
                    energy = this.lastDailyRecipe.getEnergy();
                }
            }

            //Init top data
            this.dashboardNutritionTopDateTextView.setText(date);

            // Worked example: energy 540 with kcal "KCAL" gives "540 KCAL". indexOf returns 4, so
            // the span doubles the size of "540 " and leaves the unit at normal size.
            String kcal = getResources().getString(R.string.kcal).toUpperCase(MTUtils.getCurrentLocale(this.activity));
            String text = energy + " " + kcal;

            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new RelativeSizeSpan(2f), 0, text.indexOf(kcal), 0);

            this.dashboardNutritionValueTopTextView.setText(builder);

            if(this.parentGraphsView != null){
                // The graph card receives every day group, not just the first one.
                this.parentGraphsView.loadNutrition(this.dailyRecipes);
            }
        }
        else {
            // With no recipes, both cached values are cleared so that onConfigurationChanged and
            // getLastDailyRecipe see null.
            this.dailyRecipes = null;
            this.lastDailyRecipe = null;
            this.dashboardNutritionTopDateTextView.setText("-");
            this.dashboardNutritionValueTopTextView.setText("-");

            if(this.parentGraphsView != null){
                this.parentGraphsView.loadNutrition(null);
            }
        }
    }

    /**
     * Show fragment for adding meal into history
     */
    private void showFragments(){
        // While the entry overlay is open, the keyboard is hidden and resizing is disabled.
        // hideFragments restores the pan mode.
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // The entry fragment gets a reference back to this fragment. pushFragment records it in
        // the stack and locks the screen to portrait.
        MTNutritionAddMealFragment fragment = new MTNutritionAddMealFragment();
        fragment.setDashboardNutrition(this);
        this.pushFragment(fragment, false);

        Animation a = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_show);
        // The fade-in makes the overlay visible and turns off page scrolling when it starts.
        // animationWork stays true until it ends, which blocks showPopup and hidePopup.
        this.dashboardNutritionMainLayout.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MTDashboardNutritionFragment.this.dashboardNutritionMainLayout.setVisibility(View.VISIBLE);
                MTDashboardNutritionFragment.this.dashboardNutritionParentScroll.setScrollingEnabled(false);
                MTDashboardNutritionFragment.this.animationWork = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                MTDashboardNutritionFragment.this.animationWork = false;
            }
        });
    }

    /**
     * Hide fragment for adding meal into history
     */
    public void hideFragments(){
        // Reverses showFragments: the overlay fades out and, once the fade ends, is hidden and
        // scrolling comes back.
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Animation a = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_hide);
        this.dashboardNutritionMainLayout.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MTDashboardNutritionFragment.this.animationWork = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                MTDashboardNutritionFragment.this.dashboardNutritionMainLayout.setVisibility(View.GONE);
                MTDashboardNutritionFragment.this.animationWork = false;
                MTDashboardNutritionFragment.this.dashboardNutritionParentScroll.setScrollingEnabled(true);

                // Every stacked fragment is removed and the stack is cleared. Products are reset
                // and the orientation lock is released to the sensor. This cleanup runs only when
                // the stack held at least one fragment.
                ArrayList<Fragment> fragments = historyFragment;
                if(fragments != null && fragments.size() > 0){
                    for (Fragment frag:fragments){
                        removeFragment(frag);
                    }
                    MTDashboardNutritionFragment.this.historyFragment.clear();

                    resetProducts();

                    MTDashboardNutritionFragment.this.activity.setRequestedOrientation
                            (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });
    }

    /**
     * Remove fragment
     * @param fragment
     */
    public void removeFragment(Fragment fragment){
        // commitAllowingStateLoss lets the removal go through even after the activity's state has
        // been saved.
        FragmentTransaction fragmentTransaction = this.activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Push fragment into the viewcontroller
     * @param fragment to push
     * @param animated flag
     */
    public void pushFragment(Fragment fragment, boolean animated) {
        // Fragments are added rather than replaced, so the earlier ones stay underneath in
        // dashboardNutritionFrameLayout. The animated flag uses right/left slide animations.
        FragmentTransaction fragmentTransaction = this.activity.getSupportFragmentManager().beginTransaction();

        //Set transition animations
        if (animated) {
            int animationIn = R.anim.right_translate;
            int animationOut = R.anim.left_translate;
            fragmentTransaction.setCustomAnimations(animationIn, animationOut);
        }

        fragmentTransaction.add(R.id.dashboardNutritionFrameLayout, fragment);
        fragmentTransaction.commitAllowingStateLoss();

        // The new fragment is recorded on the stack and the screen is kept in portrait until
        // hideFragments releases it.
        this.historyFragment.add(fragment);
        this.activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Pop to the previous viewcontroller or root viewcontroller
     * @param animated flag
     */
    public void back(boolean animated) {
        // With more than one fragment, the top one is removed from both the manager and the stack.
        // With exactly one, hideFragments closes the whole overlay. An empty stack does nothing.
        if (this.historyFragment.size() > 1) {
            FragmentTransaction fragmentTransaction = this.activity.getSupportFragmentManager().beginTransaction();
            if (animated) {
                int animationIn = R.anim.left_translate_back;
                int animationOut = R.anim.right_translate_back;
                fragmentTransaction.setCustomAnimations(animationIn, animationOut);
            }

            //Init remove fragment
            Fragment fragment = this.historyFragment.get(this.historyFragment.size() - 1);
            fragmentTransaction.remove(fragment);
            this.historyFragment.remove(this.historyFragment.size() - 1);
            // Uses plain commit, unlike pushFragment and removeFragment, which allow state loss.
            fragmentTransaction.commit();

            //Select fragment
            fragment = this.historyFragment.get(this.historyFragment.size() - 1);
            // Returning to step 1 discards the last product added. For example, products [P1, P2]
            // become [P1].
            if(fragment instanceof MTNutritionEntryMealStep1Fragment){
                if(this.arrayOfProducts != null && this.arrayOfProducts.size() > 0){
                    this.arrayOfProducts.remove(this.arrayOfProducts.size() - 1);
                }
            }
            else if(fragment instanceof MTNutritionScanFragment){
                ((MTNutritionScanFragment) fragment).setWait(true);
                ((MTNutritionScanFragment) fragment).onResume();
            }
        }
        else if (this.historyFragment.size() == 1) {
            //Close fragment layout
            this.hideFragments();
        }
    }

    /**
     * Close the filter view and show the add meal view
     */
    public void closeFilterAndShowAdd(){
        // Hides the filter popup with showAdd set, so the meal-entry overlay opens once the
        // fade-out ends.
        this.hidePopup(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reacts only when no entry fragment is stacked. Landscape asks the activity to show the
        // nutrition graph with dailyRecipes, portrait hides it, and any other orientation does
        // nothing.
        super.onConfigurationChanged(newConfig);

        //Don't show if we are into a fragment
        if(this.historyFragment == null || this.historyFragment.size() == 0) {
            //Orientation paysage, afficher le graph!
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.activity.showNutritionGraph(this.dailyRecipes, this);
            }
            //Portrait, masquer le graph!
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.activity.hideGraph();
            }
        }
    }

    /**
     * Show popup window
     * @param viewPupup view
     */
    public void showPopup(final View viewPupup){
        // A request made while any fade is running is dropped, not queued.
        if(this.animationWork)
            return;

        // The container is shown and the popup added before the popup's fade-in begins.
        this.dashboardNutritionAddLayout.setVisibility(View.VISIBLE);
        this.dashboardNutritionAddLayout.addView(viewPupup);
        Animation a = AnimationUtils.loadAnimation(this.activity, R.anim.fade_animation_show);
        viewPupup.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                viewPupup.setVisibility(View.VISIBLE);
                MTDashboardNutritionFragment.this.animationWork = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                MTDashboardNutritionFragment.this.animationWork = false;
            }
        });
    }

    /**
     * Hide popup window
     */
    public void hidePopup(final boolean showAdd){
        // Uses the same guard as showPopup. The whole popup container fades out rather than just
        // its child.
        if(this.animationWork)
            return;

        Animation a = AnimationUtils.loadAnimation(this.activity, R.anim.fade_animation_hide);
        this.dashboardNutritionAddLayout.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MTDashboardNutritionFragment.this.animationWork = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                ((LinearLayout.LayoutParams)dashboardNutritionContentLayout.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                dashboardNutritionContentLayout.requestLayout();
                MTDashboardNutritionFragment.this.dashboardNutritionAddLayout.setVisibility(View.GONE);
                MTDashboardNutritionFragment.this.dashboardNutritionAddLayout.removeAllViews();
                MTDashboardNutritionFragment.this.animationWork = false;
                if(showAdd)
                    showFragments();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MTMainActivity, and any other host throws
        // ClassCastException.
        this.activity = (MTMainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_dashboard_nutrition, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: the stack is created before anything can push to it. construct needs
        // the view, and refreshNutritionDatas needs the top labels and the graph card built by the
        // calls before it.
        this.historyFragment = new ArrayList<>();
        this.construct();
        this.initAddFragments();
        this.constructViews();
        this.refreshNutritionDatas();
        // Opens the entry overlay right away only if setOpenAddView(true) was called before this
        // point.
        if(this.openAddView)
            this.showFragments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 matches shareAction. For it, the temporary PNG under the external
        // storage "temp" folder is deleted if present.
        if (requestCode == 10) {
            File f = new File(Environment.getExternalStorageDirectory()+"/temp", "landato.png");
            if (f.exists())
                f.delete();
        }

        // The share counter is incremented and the sharing trophy logic runs for every result,
        // whatever the request or result code.
        MTTrophyConfigurationDAO.increaseValue(this.activity, MTTrophyConfigurationDAO.MTTrophyShareCount, this.activity.getUser().getIdUser());
        MTTrophyUtils trophyUtils = new MTTrophyUtils(this.activity, this.activity.getUser());
        trophyUtils.sharingSuccess();
    }

    /**
     * Share the current screen
     */
    public void shareAction(){
        // The screenshot and a subject made of the dashboard title and today's date go to MTUtils,
        // which builds the send intent for the user's mail. Code 10 ties the result back to
        // onActivityResult.
        Bitmap screen = takeScreenshot();

        //Send image
        Intent intent = MTUtils.sendScreenshot(this.activity, getResources().getString(R.string.app_name),
                getResources().getString(R.string.dashboard_nutrition) + " " + MTUtils.dateToString(new Date()),
                this.activity.getUser().getMail(), screen);
        startActivityForResult(intent, 10);
    }

    /**
     * Take screenshot of this view
     * @return screenshot
     */
    private Bitmap takeScreenshot() {
        // The bitmap is sized to the laid-out content area. A width or height of 0 makes
        // createBitmap throw. At 4 bytes per pixel, a 1080 × 3000 area takes about 13 MB.
        Bitmap bitmap = Bitmap.createBitmap(this.dashboardNutritionContentLayout.getWidth(),
                this.dashboardNutritionContentLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing into the canvas copies the whole content area, including parts scrolled off
        // screen.
        this.dashboardNutritionContentLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Reset products array
     */
    public void resetProducts(){
        // Does nothing while the list is null, for example before initAddFragments or after
        // setArrayOfProducts(null).
        if(this.arrayOfProducts != null)
            this.arrayOfProducts.clear();
    }

    /**
     * Add products into the array
     * @param product to add
     */
    public void addProducts(MTCookingProduct product){
        // Adds to the end, which is the element that back() removes when returning to step 1.
        if(this.arrayOfProducts != null)
            this.arrayOfProducts.add(product);
    }

    /**
     * Reload trophy view
     */
    public void refreshTrophyView(){
        // Does nothing until the trophy card exists.
        if(this.trophyView != null)
            this.trophyView.reloadDatas();
    }

    /**
     * Reload nutritionist view
     */
    public void reloadNutritionnist(){
        // Does nothing for non-premium users, whose nutritionist card is never created.
        if(this.nutritionnisteView != null)
            this.nutritionnisteView.reloadDatas();
    }

    /**
     * Returns the field itself, so changes made by callers affect the list that back() and
     * resetProducts work on.
     */
    public ArrayList<MTCookingProduct> getArrayOfProducts() {
        return arrayOfProducts;
    }

    public void setArrayOfProducts(ArrayList<MTCookingProduct> arrayOfProducts) {
        this.arrayOfProducts = arrayOfProducts;
    }

    /**
     * Only stored and returned here. No method in this class reads it.
     */
    public double getCurrentWeight() {
        return currentWeight;
    }

    public void setCurrentWeight(double currentWeight) {
        this.currentWeight = currentWeight;
    }

    public MTDashboardFragment getDashboardFragment() {
        return dashboardFragment;
    }

    public void setDashboardFragment(MTDashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }

    public MTCustomScrollView getDashboardNutritionParentScroll() {
        return dashboardNutritionParentScroll;
    }

    public void setDashboardNutritionParentScroll(MTCustomScrollView dashboardNutritionParentScroll) {
        this.dashboardNutritionParentScroll = dashboardNutritionParentScroll;
    }

    /**
     * Returns the live stack, so entry fragments that change it change what back() and
     * hideFragments see.
     */
    public ArrayList<Fragment> getHistoryFragment() {
        return historyFragment;
    }

    /**
     * A list set before onActivityCreated is replaced by the new list created there.
     */
    public void setHistoryFragment(ArrayList<Fragment> historyFragment) {
        this.historyFragment = historyFragment;
    }

    public MTDailyCookingRecipe getLastDailyRecipe() {
        return lastDailyRecipe;
    }

    public void setLastDailyRecipe(MTDailyCookingRecipe lastDailyRecipe) {
        this.lastDailyRecipe = lastDailyRecipe;
    }

    public boolean isOpenAddView() {
        return openAddView;
    }

    /**
     * Read only in onActivityCreated, so it has to be set before the fragment's activity is
     * created.
     */
    public void setOpenAddView(boolean openAddView) {
        this.openAddView = openAddView;
    }

    public MTParentGraphs getParentGraphsView() {
        return parentGraphsView;
    }

    public void setParentGraphsView(MTParentGraphs parentGraphsView) {
        this.parentGraphsView = parentGraphsView;
    }

    public ArrayList<MTCookingRecipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(ArrayList<MTCookingRecipe> recipes) {
        this.recipes = recipes;
    }
}
