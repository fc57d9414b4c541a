/*
 * Builds the fitness dashboard page. It shows the date and step count of the first pedometer entry
 * in a header and stacks a graph, an activity-totals view, a target view, an optional nutritionist
 * view, a trophy view and a coaching view in one vertical layout. onActivityCreated runs construct
 * to look up and scale views, then constructViews to create the child views, then reloadDatas to
 * fill the header and graph from pedometers, which is given through setPedometers.
 * refreshFormDatas re-reads pedometers from MTPedometerDAO and pushes the data to each child view
 * and to the parent dashboard fragment. refreshActiviteView records a period and timestamp that
 * later refreshes reuse. Turning to landscape asks the activity to show the form graph and
 * portrait hides it. shareAction renders the content layout to a bitmap and sends it. On the
 * result, a temp image is removed and a share is counted for trophies.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTCoachingView;
import com.landato.wellnesscoach.views.MTCustomScrollView;
import com.landato.wellnesscoach.views.MTFormActivityView;
import com.landato.wellnesscoach.views.MTNutritionnisteView;
import com.landato.wellnesscoach.views.MTParentGraphs;
import com.landato.wellnesscoach.views.MTTargetFormView;
import com.landato.wellnesscoach.views.MTTrophyView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MTDashboardFormFragment extends Fragment
{
    private MTMainActivity activity;

    private MTCustomScrollView dashboardFormParent;
    private RelativeLayout dashboardFormContentLayout;

    private TextView dashboardFormTopDateTextView;
    private TextView dashboardFormValueTopTextView;

    private LinearLayout dashboardFormViewsLayout;

    private MTDashboardFragment dashboardFragment;

    private ArrayList<MTPedometer> pedometers;

    private MTParentGraphs parentGraphsView;
    private MTFormActivityView activiteView;
    private MTTargetFormView targetView;
    private MTNutritionnisteView nutrionnisteView;
    private MTTrophyView trophyView;

    /**
     * Period format and timestamp last passed to refreshActiviteView. They stay "" and 0 until
     * then, and refreshFormDatas reuses them so a refresh keeps the chosen range.
     */
    private String currentPeriod;
    private long currentTimestamp;

    public MTDashboardFormFragment()
    {
        currentTimestamp = 0;
        currentPeriod = "";
    }

    // View init
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        construct();
        constructViews();
        // The order matters. constructViews needs dashboardFormViewsLayout and dashboardFormParent
        // from construct, and reloadDatas feeds parentGraphsView, which constructViews creates.
        reloadDatas();
    }

    // Construct
    private void construct()
    {
        initNavbar();

        dashboardFormParent = (MTCustomScrollView) getView().findViewById(R.id.dashboardFormParent);
        dashboardFormContentLayout = (RelativeLayout) getView().findViewById(R.id.dashboardFormContentLayout);

        RelativeLayout dashboardFormTopLayout = (RelativeLayout) getView().findViewById(R.id.dashboardFormTopLayout);
        MTUtils.scaleView(activity, dashboardFormTopLayout, MTUtils.LayoutType.LinearLayout);

        TextView dashboardFormTopTextView = (TextView) getView().findViewById(R.id.dashboardFormTopTextView);
        MTUtils.scaleView(activity, dashboardFormTopTextView, MTUtils.LayoutType.LinearLayout);
        dashboardFormTopTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        dashboardFormTopDateTextView = (TextView) getView().findViewById(R.id.dashboardFormTopDateTextView);
        MTUtils.scaleView(activity, dashboardFormTopDateTextView, MTUtils.LayoutType.LinearLayout);
        dashboardFormTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));

        dashboardFormValueTopTextView = (TextView) getView().findViewById(R.id.dashboardFormValueTopTextView);
        MTUtils.scaleView(activity, dashboardFormValueTopTextView, MTUtils.LayoutType.RelativeLayout);
        dashboardFormValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));

        dashboardFormViewsLayout = (LinearLayout) getView().findViewById(R.id.dashboardFormViewsLayout);
        MTUtils.scaleView(activity, dashboardFormViewsLayout, MTUtils.LayoutType.LinearLayout);
    }

    private void constructViews()
    {
        // Clearing first keeps a repeated build from stacking duplicate views.
        dashboardFormViewsLayout.removeAllViews();

        // This LayoutParams instance is shared by the activity, target, nutritionist and coaching
        // views, each with a scaled top margin of 15.
        LinearLayout.LayoutParams podometerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        podometerParams.setMargins(0, MTUtils.getRatioForHeight(activity, 15), 0, 0);

        LinearLayout.LayoutParams graphViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 348));
        parentGraphsView = new MTParentGraphs(activity, getResources().getColor(R.color.red_dark), R.drawable.btn_list_podometre, dashboardFormParent, this);
        parentGraphsView.setLayoutParams(graphViewParams);
        dashboardFormViewsLayout.addView(parentGraphsView);

        // Created without totals; they arrive through reloadDatas from refreshActiviteView or
        // refreshFormDatas.
        activiteView = new MTFormActivityView(activity, this, null);
        activiteView.setLayoutParams(podometerParams);
        dashboardFormViewsLayout.addView(activiteView);

        // Loads its own pedometer list from the DAO instead of using the pedometers field, which
        // is still unset at this point if setPedometers was not called.
        targetView = new MTTargetFormView(activity, this, MTPedometerDAO.getPedometersForUser(activity, activity.getUser()));
        targetView.setLayoutParams(podometerParams);
        dashboardFormViewsLayout.addView(targetView);

        // The nutritionist view exists only when the is_premium flag is set. Otherwise
        // nutrionnisteView stays null and reloadNutritionnist does nothing.
        if (MTUtils.getValueWithKey(activity, R.string.is_premium))
        {
            nutrionnisteView = new MTNutritionnisteView(activity);
            nutrionnisteView.setLayoutParams(podometerParams);
            dashboardFormViewsLayout.addView(nutrionnisteView);
        }

        LinearLayout.LayoutParams trophyViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        trophyViewParams.setMargins(0, MTUtils.getRatioForHeight(activity, 15), 0, 0);
        trophyView = new MTTrophyView(activity, null, null, 3);
        trophyView.setLayoutParams(trophyViewParams);
        dashboardFormViewsLayout.addView(trophyView);

        MTCoachingView coachingView = new MTCoachingView(activity);
        coachingView.setLayoutParams(podometerParams);
        dashboardFormViewsLayout.addView(coachingView);
    }

    // Getters
    public MTCustomScrollView getDashboardFormParent()
    {
        return dashboardFormParent;
    }

    public MTDashboardFragment getDashboardFragment()
    {
        return dashboardFragment;
    }

    public MTParentGraphs getParentGraphsView()
    {
        return parentGraphsView;
    }

    public ArrayList<MTPedometer> getPedometers()
    {
        return pedometers;
    }

    // Setters
    public void setDashboardFormParent(MTCustomScrollView dashboardFormParent)
    {
        this.dashboardFormParent = dashboardFormParent;
    }

    public void setDashboardFragment(MTDashboardFragment dashboardFragment)
    {
        this.dashboardFragment = dashboardFragment;
    }

    public void setParentGraphsView(MTParentGraphs parentGraphsView)
    {
        this.parentGraphsView = parentGraphsView;
    }

    public void setPedometers(ArrayList<MTPedometer> pedometers)
    {
        this.pedometers = pedometers;
    }

    // Methodes
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated against container without attaching, so the fragment manager adds the view
        // itself.
        return inflater.inflate(R.layout.fragment_dashboard_form, container, false);
    }

    @Override
    public void onAttach(Activity _activity)
    {
        super.onAttach(_activity);
        activity = (MTMainActivity) _activity;
    }

    // Configurations
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape and portrait, such as undefined, change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            activity.showFormGraph(pedometers, this);
        }
        else
        {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                activity.hideGraph();
            }
        }
    }

    // Reload datas
    public void reloadNutritionnist()
    {
        if (nutrionnisteView != null)
        {
            nutrionnisteView.reloadDatas();
        }
    }

    /**
     * With a step value of 1234, text is "1234 " followed by the word, and indexOf of the word is
     * 5. The 2x span therefore covers indices 0 to 5, the digits and the space, and leaves the
     * word at normal size.
     */
    private void reloadDatas()
    {
        if (pedometers != null && pedometers.size() > 0)
        {
            MTPedometer pedometer = pedometers.get(0);
            dashboardFormTopDateTextView.setText(pedometer.getFormatDateHour());

            String pas = getResources().getString(R.string.pas).toLowerCase(MTUtils.getCurrentLocale(activity));
            String text = pedometer.getStep() + " " + pas;
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new RelativeSizeSpan(2f), 0, text.indexOf(pas), 0);
            dashboardFormValueTopTextView.setText(str);
        }
        else
        {
            // Null or empty pedometers shows "-" in both header fields. The graph below is still
            // called with the same, possibly null, list.
            dashboardFormTopDateTextView.setText("-");
            dashboardFormValueTopTextView.setText("-");
        }

        if (parentGraphsView != null)
        {
            parentGraphsView.loadPedometer(pedometers);
        }
    }

    public void refreshFormDatas()
    {
        // Replaces whatever list setPedometers supplied with fresh DAO data before any view is
        // refreshed, so every child gets the same list.
        pedometers = MTPedometerDAO.getPedometersForUser(activity, activity.getUser());
        reloadDatas();

        if (activiteView != null)
        {
            // Queries with the stored period and timestamp, which are "" and 0 if
            // refreshActiviteView has not run yet.
            HashMap cumuls = MTPedometerDAO.getCumulFormWithIdUser(activity, activity.getUser(), currentPeriod, currentTimestamp);

            activiteView.reloadDatas(cumuls);
        }

        if (targetView != null)
        {
            targetView.reloadDatas(pedometers);
        }

        if (dashboardFragment != null)
        {
            dashboardFragment.refreshFormeView();
        }

        if (parentGraphsView != null)
        {
            // Refreshes the graph with its current type so the selected graph mode is kept.
            parentGraphsView.refreshAction(parentGraphsView.getType());
        }
    }

    public void refreshActiviteView(String format, long timestamp)
    {
        // When activiteView is null, the new period and timestamp are not stored either.
        if (activiteView != null)
        {
            currentPeriod = format;
            currentTimestamp = timestamp;

            HashMap cumuls = MTPedometerDAO.getCumulFormWithIdUser(activity, activity.getUser(), format, timestamp);
            activiteView.reloadDatas(cumuls);
        }
    }

    public void refreshTrophyView()
    {
        if (trophyView != null)
        {
            trophyView.reloadDatas();
        }
    }

    // Screenshot
    private Bitmap takeScreenshot()
    {
        // Draws the content layout at its laid-out size. Bitmap.createBitmap throws if the width
        // or height is 0, so this needs the layout to be measured first.
        Bitmap bitmap = Bitmap.createBitmap(dashboardFormContentLayout.getWidth(), dashboardFormContentLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        dashboardFormContentLayout.draw(canvas);

        return bitmap;
    }

    // Menu Bar
    public void initNavbar()
    {
        activity.getMainNavBarDashboardLayout().setVisibility(View.VISIBLE);
        activity.getNavDashboardBackButtonLayout().setVisibility(View.VISIBLE);
        activity.getNavDashboardLogoImageView().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.GONE);

        ((RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams()).height = MTUtils.getRatioForHeight(activity, 54);
        ((RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 54);
    }

    public void shareAction()
    {
        Bitmap sharingBitmap = takeScreenshot();

        Intent sendIntent = MTUtils.sendScreenshot(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.dashboard_forme) + " " + MTUtils.dateToString(new Date()), activity.getUser().getMail(), sharingBitmap);
        // Request code 10 is the one onActivityResult checks to clean up the temp image.
        startActivityForResult(sendIntent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the temp-file deletion depends on request code 10. The share counter increment and
        // sharingSuccess below run for every result this fragment receives, whatever the request
        // or result code.
        if (requestCode == 10)
        {
            File sharingScreenshotFile = new File(Environment.getExternalStorageDirectory() + "/temp", "landato.png");
            if (sharingScreenshotFile.exists())
            {
                sharingScreenshotFile.delete();
            }
        }

        // Trophy Sharing Event
        MTTrophyConfigurationDAO.increaseValue(activity, MTTrophyConfigurationDAO.MTTrophyShareCount, activity.getUser().getIdUser());
        // Runs after the share count is increased, so the trophy check sees the updated value.
        MTTrophyUtils trophyUtils = new MTTrophyUtils(activity, activity.getUser());
        trophyUtils.sharingSuccess();
    }
}
