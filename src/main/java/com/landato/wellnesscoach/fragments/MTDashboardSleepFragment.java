/*
 * Shows a sleep dashboard screen: the latest sleep entry at the top, and below it a column of
 * panels for graphs, details, a target, an optional premium nutritionist panel, trophies and
 * coaching. onAttach stores the host MTMainActivity, then onActivityCreated runs construct,
 * constructViews and reloadDatas in that order, because each step uses fields the previous one
 * filled. Sleep records come from MTSleepDAO into the sleeps list through refreshSleepsDatas, and
 * from there into the top labels and the child panels. Child views call back into the public
 * methods here to open popups or refresh data. Popups share one overlay layout and one
 * animationWork flag that blocks a show or hide while a fade is running.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTAddAlarmView;
import com.landato.wellnesscoach.views.MTAddSleepView;
import com.landato.wellnesscoach.views.MTCoachingView;
import com.landato.wellnesscoach.views.MTCustomScrollView;
import com.landato.wellnesscoach.views.MTDetailsSleepView;
import com.landato.wellnesscoach.views.MTNutritionnisteView;
import com.landato.wellnesscoach.views.MTParentGraphs;
import com.landato.wellnesscoach.views.MTPopupData;
import com.landato.wellnesscoach.views.MTTargetSleepView;
import com.landato.wellnesscoach.views.MTTrophyView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Child views get this fragment passed in, so the public methods below are their callbacks into
 * the screen.
 */
public class MTDashboardSleepFragment extends Fragment {

    //// UI
    private MTCustomScrollView dashboardSleepParentScroll;
    /**
     * Overlay container for alarm and add-sleep popups; hidePopup empties it and sets it to GONE.
     */
    private RelativeLayout dashboardSleepAddLayout;
    private RelativeLayout dashboardSleepContentLayout;
    private TextView dashboardSleepTopDateTextView;
    private TextView dashboardSleepValueTopTextView;
    private ImageView dashboardSleepTopReveil;
    /**
     * Vertical container that constructViews fills with the dashboard panels in display order.
     */
    private LinearLayout dashboardSleepViewsLayout;

    ////
    private MTDetailsSleepView detailsView;
    private MTParentGraphs parentGraphsView;
    private MTTargetSleepView targetView;
    /**
     * Stays null unless the premium flag is set, which is why reloadNutritionnist checks it first.
     */
    private MTNutritionnisteView nutritionnisteView;
    private MTTrophyView trophyView;

    //// RM
    private MTMainActivity activity;
    /**
     * Filled only through its setter; refreshSleepsDatas notifies it only when it is non-null.
     */
    private MTDashboardFragment dashboardFragment;

    //// VAR
    private boolean openAddView = false;
    /**
     * True while a popup fade runs; showPopup and hidePopup return at once while it is set, so a
     * call made during a fade is dropped, not queued.
     */
    private boolean animationWork = false;
    /**
     * Stays null until refreshSleepsDatas or setSleeps fills it; reloadDatas shows element 0 as
     * the top entry.
     */
    private ArrayList<MTSleep> sleeps;
    /**
     * Holds the period last chosen through refreshSleepView (0 and an empty string until then), so
     * that refreshSleepsDatas can rebuild the details for the same period.
     */
    private long currentTimestamp = 0;
    private String currentPeriod = "";

    //////////////////////////////
    //// LIFECYCLE
    //////////////////////////////

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the activity draws a graph from the current list, which may still be null;
        // in portrait the graph is hidden; any other orientation value changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.showSleepGraph(sleeps, this);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.hideGraph();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_sleep, container, false);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 10 is the request code used by shareAction; the temporary image under external
        // storage is deleted once the share screen returns.
        if (requestCode == 10) {
            File file = new File(Environment.getExternalStorageDirectory() + "/temp", "landato.png");
            if (file.exists()) {
                file.delete();
            }
        }


        // The share counter and trophy check run for every request and result code, including a
        // cancelled share.
        MTTrophyConfigurationDAO.increaseValue(activity, MTTrophyConfigurationDAO.MTTrophyShareCount, activity.getUser().getIdUser());
        MTTrophyUtils trophyUtils = new MTTrophyUtils(activity, activity.getUser());
        trophyUtils.sharingSuccess();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host is not an MTMainActivity; every later step uses
        // this reference.
        this.activity = (MTMainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        construct();
        constructViews();
        reloadDatas();
    }


    //////////////////////////////
    //// BUSINESS LOGIC
    //////////////////////////////

    public void initNavbar() {
        // Shows the dashboard navbar with its back button and hides the logo and the default bar.
        activity.getMainNavBarDashboardLayout().setVisibility(View.VISIBLE);
        activity.getNavDashboardBackButtonLayout().setVisibility(View.VISIBLE);
        activity.getNavDashboardLogoImageView().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams();
        // The nav bar height and the main frame's top margin use the same scaled value of 54, so
        // the content starts just below the bar.
        params.height = MTUtils.getRatioForHeight(activity, 54);
        params = (RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams();
        params.topMargin = MTUtils.getRatioForHeight(activity, 54);
    }

    private void construct() {
        initNavbar();

        //// FIND LAYOUT
        dashboardSleepParentScroll = (MTCustomScrollView) getView().findViewById(R.id.dashboardSleepParentScroll);
        dashboardSleepAddLayout = (RelativeLayout) getView().findViewById(R.id.dashboardSleepAddLayout);
        dashboardSleepContentLayout = (RelativeLayout) getView().findViewById(R.id.dashboardSleepContentLayout);
        RelativeLayout linearLayout = (RelativeLayout) getView().findViewById(R.id.dashboardSleepTopLayout);
        MTUtils.scaleView(activity, linearLayout, MTUtils.LayoutType.LinearLayout);
        TextView textView = (TextView) getView().findViewById(R.id.dashboardSleepTopTextView);
        MTUtils.scaleView(activity, textView, MTUtils.LayoutType.LinearLayout);
        textView.setTypeface(MTFonts.getOpenSemibold(activity));
        dashboardSleepTopDateTextView = (TextView) getView().findViewById(R.id.dashboardSleepTopDateTextView);
        MTUtils.scaleView(activity, dashboardSleepTopDateTextView, MTUtils.LayoutType.LinearLayout);
        dashboardSleepTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));
        dashboardSleepValueTopTextView = (TextView) getView().findViewById(R.id.dashboardSleepValueTopTextView);
        MTUtils.scaleView(activity, dashboardSleepValueTopTextView, MTUtils.LayoutType.RelativeLayout);
        dashboardSleepValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));
        dashboardSleepTopReveil = (ImageView) getView().findViewById(R.id.dashboardSleepTopReveil);
        MTUtils.scaleView(activity, dashboardSleepTopReveil, MTUtils.LayoutType.RelativeLayout);

        dashboardSleepViewsLayout = (LinearLayout) getView().findViewById(R.id.dashboardSleepViewsLayout);
        MTUtils.scaleView(activity, dashboardSleepViewsLayout, MTUtils.LayoutType.LinearLayout);

        //// ACTIONS
        dashboardSleepTopReveil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reveilAction();
            }
        });
    }

    private void constructViews() {
        // Clearing first means a second call rebuilds the panels instead of adding copies.
        dashboardSleepViewsLayout.removeAllViews();

        // One params object is shared by the details, target, nutritionist and coaching panels,
        // and each gets a scaled top margin of 15.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, MTUtils.getRatioForHeight(activity, 15), 0, 0);

        // The graph panel gets a fixed scaled height of 348 and no top margin.
        LinearLayout.LayoutParams linearLayoutParamsHeight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 348));

        //// GRAPHS
        parentGraphsView = new MTParentGraphs(activity, getResources().getColor(R.color.violet_dark), R.drawable.btn_list_sleep, dashboardSleepParentScroll, this);
        parentGraphsView.setLayoutParams(linearLayoutParamsHeight);
        dashboardSleepViewsLayout.addView(parentGraphsView);

        //// SLEEP DETAILS
        detailsView = new MTDetailsSleepView(activity, this, null, "Day");
        detailsView.setLayoutParams(linearLayoutParams);
        dashboardSleepViewsLayout.addView(detailsView);

        //// TARGET
        targetView = new MTTargetSleepView(activity, this);
        targetView.setLayoutParams(linearLayoutParams);
        dashboardSleepViewsLayout.addView(targetView);

        //// NUTRITIONNISTE
        if (MTUtils.getValueWithKey(activity, R.string.is_premium)) {
            nutritionnisteView = new MTNutritionnisteView(activity);
            nutritionnisteView.setLayoutParams(linearLayoutParams);
            dashboardSleepViewsLayout.addView(nutritionnisteView);
        }

        //// TROPHY
        LinearLayout.LayoutParams paramsTrophy = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTrophy.setMargins(0, MTUtils.getRatioForHeight(activity, 15), 0, 0);
        trophyView = new MTTrophyView(activity, null, null, 5);
        trophyView.setLayoutParams(paramsTrophy);
        dashboardSleepViewsLayout.addView(trophyView);

        //// COACHING VIEW
        MTCoachingView coachingView = new MTCoachingView(activity);
        coachingView.setLayoutParams(linearLayoutParams);
        dashboardSleepViewsLayout.addView(coachingView);
    }


    //////////////////////////////
    //// DATAS
    //////////////////////////////

    private void reloadDatas() {
        // With at least one record, the top shows the date and duration of element 0; with none,
        // both labels show "-" and the graph is cleared.
        if (sleeps != null && sleeps.size() > 0) {
            MTSleep sleep = sleeps.get(0);
            dashboardSleepTopDateTextView.setText(sleep.getFormatDateHour(activity));

            // For a string such as "7h30", the spans make "7" and "30" twice the size and leave
            // "h" at normal size; a string with no "h" shows "-". indexOf finds only the first
            // "h".
            String timeString = MTUtils.numberToTimeString(activity, sleep.getSleeptime(), true);
            if (timeString.contains("h")) {
                SpannableStringBuilder str = new SpannableStringBuilder(timeString);
                str.setSpan(new RelativeSizeSpan(2f), 0, timeString.indexOf("h"), 0);
                str.setSpan(new RelativeSizeSpan(2f), timeString.indexOf("h") + "h".length(), timeString.length(), 0);
                dashboardSleepValueTopTextView.setText(str);
            } else {
                dashboardSleepValueTopTextView.setText("-");
            }

            if (parentGraphsView != null) {
                // The graph gets its own list, loaded with the flag set to true, rather than the
                // sleeps field.
                parentGraphsView.loadSleep(MTSleepDAO.getSleepsForUser(activity, activity.getUser(), true));
            }

        } else {
            dashboardSleepTopDateTextView.setText("-");
            dashboardSleepValueTopTextView.setText("-");

            if (parentGraphsView != null) {
                parentGraphsView.loadSleep(null);
            }
        }

    }


    //////////////////////////////
    //// SUITE
    //////////////////////////////

    private void reveilAction() {

        // The alarm popup gets the current sleeps list and fades in on the shared overlay.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        MTAddAlarmView reveilView = new MTAddAlarmView(activity, this, sleeps);
        reveilView.setLayoutParams(layoutParams);
        showPopup(reveilView, true);
    }

    /**
     * Draws the content layout into an ARGB_8888 bitmap at its current size; Bitmap.createBitmap
     * throws IllegalArgumentException if the width or height is 0, for example before layout.
     */
    private Bitmap takeScreenshot() {
        int width = dashboardSleepContentLayout.getWidth();
        int height = dashboardSleepContentLayout.getHeight();

        Bitmap bitmapScreenShot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas triche = new Canvas(bitmapScreenShot);
        dashboardSleepContentLayout.draw(triche);

        return bitmapScreenShot;
    }


    //////////////////////////////
    //// LES POPUPS
    //////////////////////////////

    public void closeReveilAndShowAdd() {
        // Builds the add-sleep view and hands it to hidePopup, so the alarm popup fades out, the
        // overlay is emptied, and only then does the add view fade in.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        MTAddSleepView addView = new MTAddSleepView(activity, this, sleeps);
        addView.setLayoutParams(layoutParams);
        hidePopup(addView);
    }


    //////////////////////////////
    //// POPUP
    //////////////////////////////

    public void hidePopup(final View popup) {
        // A call made while a fade runs is ignored, together with any popup it was asked to show
        // next.
        if (animationWork)
            return;

        Animation hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_hide);
        dashboardSleepAddLayout.startAnimation(hideAnimation);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationWork = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is cleared before showPopup, which would otherwise return early and
                // never show the next popup.
                dashboardSleepAddLayout.setVisibility(View.GONE);
                dashboardSleepAddLayout.removeAllViews();
                animationWork = false;

                // With a null popup the overlay simply closes.
                if (popup != null) {
                    showPopup(popup, true);
                }
            }
        });
    }

    public void showPopup(final View popup, final boolean animation) {
        if (animationWork)
            return;

        // The overlay is not cleared here, so earlier children stay under the new popup until
        // hidePopup removes them all.
        dashboardSleepAddLayout.setVisibility(View.VISIBLE);
        dashboardSleepAddLayout.addView(popup);

        // Without animation the popup appears at once and the flag is never set.
        if (animation) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_show);
            popup.startAnimation(fadeInAnimation);

            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The flag blocks further show or hide calls for the whole duration of the
                    // fade-in.
                    popup.setVisibility(View.VISIBLE);
                    animationWork = true;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationWork = false;
                }
            });
        } else {
            popup.setVisibility(View.VISIBLE);
        }
    }


    //////////////////////////////
    //// UI ACTIONS
    //////////////////////////////

    public MTPopupData showAddDataView() {
        // The popup fills its parent and is shown by the activity's own popup host, not this
        // fragment's overlay; the caller gets it back to fill in.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        MTPopupData data = new MTPopupData(activity);
        data.setLayoutParams(layoutParams);
        activity.showPopup(data);

        return data;
    }


    //////////////////////////////
    //// ACTIONS
    //////////////////////////////

    public void shareAction() {
        // The screenshot covers only the content layout, not the nav bar.
        Bitmap bitmap = takeScreenshot();
        // The subject combines the sleep label with today's date, and the user's mail is passed
        // along with the bitmap.
        Intent send = MTUtils.sendScreenshot(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.dashboard_sommeil) + " " + MTUtils.dateToString(new Date()), activity.getUser().getMail(), bitmap);
        // onActivityResult matches on this request code to delete the temporary image.
        startActivityForResult(send, 10);
    }


    //////////////////////////////
    //// PUBLIED
    //////////////////////////////

    public void refreshSleepsDatas() {
        // Reloads the list with the flag set to false, then redraws the top and graph, rebuilds
        // the details for the stored period and timestamp, and notifies the parent dashboard and
        // the target panel.
        sleeps = MTSleepDAO.getSleepsForUser(activity, activity.getUser(), false);

        reloadDatas();

        if (detailsView != null) {
            // Before any refreshSleepView call this uses period "" and timestamp 0.
            MTSleep sleep = MTSleepDAO.getCumulSleepWithIdUser(activity, activity.getUser(), currentPeriod, currentTimestamp);
            detailsView.reloadDatas(sleep, currentPeriod);
        }

        if (dashboardFragment != null) {
            dashboardFragment.refreshSleepView();
        }

        if (targetView != null) {
            targetView.reloadDatas();
        }
    }

    /**
     * The period and timestamp are stored only when the details panel exists; otherwise the call
     * changes nothing.
     */
    public void refreshSleepView(String currentPeriod, long currentTimestamp) {
        if (detailsView != null) {
            this.currentPeriod = currentPeriod;
            this.currentTimestamp = currentTimestamp;

            MTSleep sleep = MTSleepDAO.getCumulSleepWithIdUser(activity, activity.getUser(), currentPeriod, currentTimestamp);
            detailsView.reloadDatas(sleep, currentPeriod);
        }
    }

    public void refreshTrophyView() {
        // Null checks like this one let the refresh methods be called before constructViews has
        // run.
        if (trophyView != null) {
            trophyView.reloadDatas();
        }
    }

    public void reloadNutritionnist() {
        if (nutritionnisteView != null) {
            nutritionnisteView.reloadDatas();
        }
    }


    //////////////////////////////
    //// GETTER SETTER
    //////////////////////////////

    public boolean isOpenAddView() {
        return openAddView;
    }

    public void setOpenAddView(boolean openAddView) {
        this.openAddView = openAddView;
    }

    public ArrayList<MTSleep> getSleeps() {
        return sleeps;
    }

    /**
     * Nothing is redrawn here; the list shows only at the next reloadDatas, which runs from
     * onActivityCreated or refreshSleepsDatas.
     */
    public void setSleeps(ArrayList<MTSleep> sleeps) {
        this.sleeps = sleeps;
    }

    public MTParentGraphs getParentGraphsView() {
        return parentGraphsView;
    }

    /**
     * Changing this reference does not change the view already in the layout; reloadDatas feeds
     * whichever graph is stored here.
     */
    public void setParentGraphsView(MTParentGraphs parentGraphsView) {
        this.parentGraphsView = parentGraphsView;
    }

    public MTDashboardFragment getDashboardFragment() {
        return dashboardFragment;
    }

    public void setDashboardFragment(MTDashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }

    public MTCustomScrollView getDashboardSleepParentScroll() {
        return dashboardSleepParentScroll;
    }

    public void setDashboardSleepParentScroll(MTCustomScrollView dashboardSleepParentScroll) {
        this.dashboardSleepParentScroll = dashboardSleepParentScroll;
    }

}
