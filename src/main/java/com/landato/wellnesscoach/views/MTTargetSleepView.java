/*
 * Shows the user's sleep-duration target on a dashboard card, or an error label when none is
 * stored. reloadDatas reads the category-3 target and writes a two-line headline with the hours
 * enlarged and a title built from a resource template. It also shows the user's average sleep
 * time, but only when that average is positive. construct has to run before reloadDatas, because
 * it inflates the layout and assigns the text view fields. The edit icon opens a full-screen popup
 * that is given the current target and this view.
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
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTTargetSleepView extends RelativeLayout {

    private TextView viewTargetSleepGoalTextView;
    private TextView viewTargetSleepGoalTitleTextView;
    private TextView viewTargetSleepGoalTimeTextView;
    private TextView viewTargetSleepGoalValueTextView;
    private TextView viewTargetSleepGoalErrorTextView;

    private MTDashboardSleepFragment dashboardFragment;
    /**
     * Target from the latest reloadDatas call, or null when none exists; editAction hands it
     * unchanged to the popup.
     */
    private MTTarget targetSleep;

    private MTMainActivity activity;

    public MTTargetSleepView(MTMainActivity activity, MTDashboardSleepFragment fragment) {
        super(activity);

        this.activity = activity;
        this.dashboardFragment = fragment;

        // construct must precede reloadDatas, since reloadDatas writes into the text view fields
        // that construct assigns.
        construct();
        reloadDatas();
    }

    public MTTargetSleepView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);

        this.activity = activity;

        construct();
        reloadDatas();
    }

    private void construct() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated views children of this layout, so the findViewById
        // lookups below resolve against them.
        inflater.inflate(R.layout.view_target_sleep, this, true);

        RelativeLayout viewTargetSleepTopLayout = (RelativeLayout) findViewById(R.id.viewTargetSleepTopLayout);
        // Every looked-up view is scaled through MTUtils.scaleView with its own LayoutType
        // argument; keep that argument with its view when changing this sequence.
        MTUtils.scaleView(activity, viewTargetSleepTopLayout, MTUtils.LayoutType.LinearLayout);

        ImageView viewTargetSleepTopImageView = (ImageView) findViewById(R.id.viewTargetSleepTopImageView);
        MTUtils.scaleView(activity, viewTargetSleepTopImageView, MTUtils.LayoutType.RelativeLayout);

        ImageView viewTargetSleepTopEditImageView = (ImageView) findViewById(R.id.viewTargetSleepTopEditImageView);
        MTUtils.scaleView(activity, viewTargetSleepTopEditImageView, MTUtils.LayoutType.RelativeLayout);

        TextView viewTargetSleepTopTextView = (TextView) findViewById(R.id.viewTargetSleepTopTextView);
        MTUtils.scaleView(activity, viewTargetSleepTopTextView, MTUtils.LayoutType.RelativeLayout);
        viewTargetSleepTopTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        LinearLayout viewTargetSleepContentLayout = (LinearLayout) findViewById(R.id.viewTargetSleepContentLayout);
        MTUtils.scaleView(activity, viewTargetSleepContentLayout, MTUtils.LayoutType.LinearLayout);

        RelativeLayout viewTargetSleepGoalLayout = (RelativeLayout) findViewById(R.id.viewTargetSleepGoalLayout);
        MTUtils.scaleView(activity, viewTargetSleepGoalLayout, MTUtils.LayoutType.LinearLayout);

        viewTargetSleepGoalTextView = (TextView) findViewById(R.id.viewTargetSleepGoalTextView);
        MTUtils.scaleView(activity, viewTargetSleepGoalTextView, MTUtils.LayoutType.RelativeLayout);

        LinearLayout viewTargetSleepRightLayout = (LinearLayout) findViewById(R.id.viewTargetSleepRightLayout);
        MTUtils.scaleView(activity, viewTargetSleepRightLayout, MTUtils.LayoutType.LinearLayout);

        viewTargetSleepGoalTitleTextView = (TextView) findViewById(R.id.viewTargetSleepGoalTitleTextView);
        MTUtils.scaleView(activity, viewTargetSleepGoalTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewTargetSleepGoalTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewTargetSleepGoalTimeTextView = (TextView) findViewById(R.id.viewTargetSleepGoalTimeTextView);
        MTUtils.scaleView(activity, viewTargetSleepGoalTimeTextView, MTUtils.LayoutType.LinearLayout);
        viewTargetSleepGoalTimeTextView.setTypeface(MTFonts.getOpenLightItalic(activity));

        viewTargetSleepGoalValueTextView = (TextView) findViewById(R.id.viewTargetSleepGoalValueTextView);
        MTUtils.scaleView(activity, viewTargetSleepGoalValueTextView, MTUtils.LayoutType.LinearLayout);
        viewTargetSleepGoalValueTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewTargetSleepGoalErrorTextView = (TextView) findViewById(R.id.viewTargetSleepGoalErrorTextView);
        MTUtils.scaleView(activity, viewTargetSleepGoalErrorTextView, MTUtils.LayoutType.LinearLayout);
        viewTargetSleepGoalErrorTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // LISTENER
        viewTargetSleepTopEditImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editAction();
            }
        });
    }

    // ******************************************************************//
    // EVENTS
    private void editAction() {

        RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The popup receives the current target, which may be null, and this view, then the
        // activity shows it over the full parent size.
        MTPopupTargetSleep mView = new MTPopupTargetSleep(activity, targetSleep, this);
        mView.setLayoutParams(layParam);
        activity.showPopup(mView);
    }

    // ******************************************************************//
    // UTILS
    public MTDashboardSleepFragment getDashboardFragment() {
        return dashboardFragment;
    }

    public void reloadDatas() {

        // Category 3 is the sleep target
        targetSleep = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 3);

        // With a target, the error label is hidden and the target views are filled; the else
        // branch reverses this so stale text from an earlier load is not left visible.
        if (targetSleep != null) {

            viewTargetSleepGoalErrorTextView.setVisibility(View.GONE);

            viewTargetSleepGoalTextView.setVisibility(View.VISIBLE);
            viewTargetSleepGoalTitleTextView.setVisibility(View.VISIBLE);
            viewTargetSleepGoalTimeTextView.setVisibility(View.VISIBLE);
            viewTargetSleepGoalValueTextView.setVisibility(View.VISIBLE);

            String strDormir = getResources().getString(R.string.dormir).toUpperCase();
            // Example: a stored value of 7.5 truncates to 7, so the text is the uppercase prefix,
            // a newline, then 7h.
            String strTextWithTargetValue = strDormir + "\n" + (int) targetSleep.getValue() + "h";
            String strTargetValue = String.valueOf((int) targetSleep.getValue()) + "h";
            SpannableStringBuilder sbBuilder = new SpannableStringBuilder(strTextWithTargetValue);
            int nCurrentStartId = 0;
            // The first span ends at the newline (index of the value minus one), so the line break
            // gets no typeface span. The value with its h suffix gets Miso bold at triple size.
            // The last span starts at the string's length, so it covers nothing because the value
            // ends the text.
            sbBuilder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), nCurrentStartId, strTextWithTargetValue.indexOf(strTargetValue) - 1, 0);
            sbBuilder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getMisoBold(activity)), strTextWithTargetValue.indexOf(strTargetValue), strTextWithTargetValue.indexOf(strTargetValue) + strTargetValue.length(), 0);
            sbBuilder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), strTextWithTargetValue.indexOf(strTargetValue) + strTargetValue.length(), strTextWithTargetValue.length(), 0);
            sbBuilder.setSpan(new RelativeSizeSpan(3f), strTextWithTargetValue.indexOf(strTargetValue), strTextWithTargetValue.indexOf(strTargetValue) + strTargetValue.length(), 0);

            viewTargetSleepGoalTextView.setText(sbBuilder);

            // The %@ token in the resource is replaced with the integer hours by plain string
            // replacement, not through String.format.
            String sleepDaysText = getResources().getString(R.string.dormir_au_moins).replace("%@", String.valueOf((int) targetSleep.getValue()));
            viewTargetSleepGoalTitleTextView.setText(sleepDaysText);

            // Only the first element of the returned averages is used below.
            ArrayList<Double> listDaysSleep = MTSleepDAO.getAverageSleepsWithIdUser(activity, activity.getUser());
            // These two views, made visible above, are hidden again here and reappear only when a
            // positive average exists. A null list, an empty list or a zero average leaves just
            // the headline and title shown.
            viewTargetSleepGoalTimeTextView.setVisibility(View.GONE);
            viewTargetSleepGoalValueTextView.setVisibility(View.GONE);
            if (listDaysSleep != null && listDaysSleep.size() > 0) {
                double amountSleep = (double) listDaysSleep.get(0);
                if (amountSleep > 0) {
                    // MTUtils.numberToTimeString turns the first average into the display text
                    // written to the value view.
                    String valueStr = MTUtils.numberToTimeString(activity, amountSleep, false);
                    viewTargetSleepGoalValueTextView.setText(valueStr);
                    viewTargetSleepGoalTimeTextView.setVisibility(View.VISIBLE);
                    viewTargetSleepGoalValueTextView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            viewTargetSleepGoalErrorTextView.setVisibility(View.VISIBLE);

            viewTargetSleepGoalTextView.setVisibility(View.GONE);
            viewTargetSleepGoalTitleTextView.setVisibility(View.GONE);
            viewTargetSleepGoalTimeTextView.setVisibility(View.GONE);
            viewTargetSleepGoalValueTextView.setVisibility(View.GONE);
        }
    }

    public void setDashboardFragment(MTDashboardSleepFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }
}
