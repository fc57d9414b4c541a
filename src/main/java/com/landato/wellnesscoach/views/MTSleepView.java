/*
 * Renders the dashboard sleep card: average sleep duration, average bedtime and average wake time,
 * each shown as "-" when there is nothing to show. The list passed in only decides whether data
 * exists; the figures themselves come from MTSleepDAO averages for the activity's user. Tapping
 * the header records a tracking event, then opens the sleep detail fragment if there is sleep data
 * or a stored device whose reference matches one of three listed values, and otherwise shows a
 * no-data popup. reloadDatas can be called again to refresh the card and replace the stored list.
 */
package com.landato.wellnesscoach.views;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTSleepView extends RelativeLayout {

    private MTMainActivity activity;
    private MTDashboardFragment dashboardFragment;

    /**
     * The last list given to reloadDatas; it is passed on to the detail fragment on tap, and only
     * whether it is empty affects what the card shows.
     */
    private ArrayList<MTSleep> sleeps;

    private TextView viewSleepTimeTextView;
    private TextView viewSleepCoucherValueTextView;
    private TextView viewSleepLeverValueTextView;

    /**
     * Built from XML there is no list, so reloadDatas(null) fills all three values with "-".
     */
    public MTSleepView(MTMainActivity context, AttributeSet attrs) {
        super(context, attrs);

        activity = context;

        construct();

        reloadDatas(sleeps);
    }

    public MTSleepView(MTMainActivity context, ArrayList<MTSleep> sleeps, MTDashboardFragment dashboardFragment) {
        super(context);

        activity = context;
        this.sleeps = sleeps;
        this.dashboardFragment = dashboardFragment;

        construct();

        reloadDatas(sleeps);
    }

    /**
     * Every looked-up view is scaled through MTUtils.scaleView with the LayoutType of its
     * container. Only the three value text views are kept in fields, because only they change
     * after construction.
     */
    private void construct() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_sleep, this, true);

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.viewSleepHeaderLayout);
        MTUtils.scaleView(activity, headerLayout, MTUtils.LayoutType.LinearLayout);

        TextView headerTitleTextView = (TextView) findViewById(R.id.viewSleepHeaderTitleTextView);
        MTUtils.scaleView(activity, headerTitleTextView, MTUtils.LayoutType.LinearLayout);
        headerTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        TextView headerSubtitleTextView = (TextView) findViewById(R.id.viewSleepHeaderSubtitleTextView);
        MTUtils.scaleView(activity, headerSubtitleTextView, MTUtils.LayoutType.LinearLayout);
        headerSubtitleTextView.setTypeface(MTFonts.getOpenLight(activity));

        ImageView headerImageView = (ImageView) findViewById(R.id.viewSleepHeaderAccessory);
        MTUtils.scaleView(activity, headerImageView, MTUtils.LayoutType.RelativeLayout);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.viewSleepContentLayout);
        MTUtils.scaleView(activity, contentLayout, MTUtils.LayoutType.LinearLayout);

        viewSleepTimeTextView = (TextView) findViewById(R.id.viewSleepTimeTextView);
        MTUtils.scaleView(activity, viewSleepTimeTextView, MTUtils.LayoutType.LinearLayout);
        viewSleepTimeTextView.setTypeface(MTFonts.getMisoBold(activity));

        View separatorTop = findViewById(R.id.viewSleepSeparator);
        MTUtils.scaleView(activity, separatorTop, MTUtils.LayoutType.LinearLayout);

        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.viewSleepBottomLayout);
        MTUtils.scaleView(activity, bottomLayout, MTUtils.LayoutType.LinearLayout);

        viewSleepCoucherValueTextView = (TextView) findViewById(R.id.viewSleepCoucherValueTextView);
        MTUtils.scaleView(activity, viewSleepCoucherValueTextView, MTUtils.LayoutType.LinearLayout);
        viewSleepCoucherValueTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        TextView coucherTextView = (TextView) findViewById(R.id.viewSleepCoucherTextView);
        MTUtils.scaleView(activity, coucherTextView, MTUtils.LayoutType.LinearLayout);
        coucherTextView.setTypeface(MTFonts.getOpenLight(activity));

        View separatorBottom = findViewById(R.id.viewSleepSeparatorBottom);
        MTUtils.scaleView(activity, separatorBottom, MTUtils.LayoutType.LinearLayout);

        viewSleepLeverValueTextView = (TextView) findViewById(R.id.viewSleepLeverValueTextView);
        MTUtils.scaleView(activity, viewSleepLeverValueTextView, MTUtils.LayoutType.LinearLayout);
        viewSleepLeverValueTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        TextView leverTextView = (TextView) findViewById(R.id.viewSleepLeverTextView);
        MTUtils.scaleView(activity, leverTextView, MTUtils.LayoutType.LinearLayout);
        leverTextView.setTypeface(MTFonts.getOpenLight(activity));

        headerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sleepAction();
            }
        });
    }

    private void sleepAction() {
        // Recorded on every tap, before either branch runs.
        MTTracking.trackView(activity, "Widget mon sommeil");

        boolean hasDevice = false;
        ArrayList<LsDeviceInfo> devices = MTDeviceDAO.getAllDevices(activity);
        if (devices != null && devices.size() > 0) {
            for (LsDeviceInfo device : devices) {
                // Each device's reference is lower-cased with the current locale so it can be
                // compared with the lower-case values below; the loop stops at the first match.
                String productName = ((String) MTUtils.getDeviceName(activity, device).get("reference")).toLowerCase(MTUtils.getCurrentLocale(activity));
                if (productName.contentEquals("ctw41329bk") ||
                        productName.contentEquals("ctw41320wh") ||
                        productName.contentEquals("ctw41326pr")) {
                    hasDevice = true;
                    break;
                }
            }
        }

        // Stored sleeps or a matching device is enough to open the detail screen, so a user with
        // such a device reaches it even before any sleep is stored.
        if ((sleeps != null && sleeps.size() > 0) || hasDevice) {
            MTDashboardSleepFragment sleepFragment = new MTDashboardSleepFragment();
            sleepFragment.setSleeps(sleeps);
            sleepFragment.setDashboardFragment(dashboardFragment);
            activity.pushFragment(sleepFragment, true);
        } else {
            // The popup fills its container and is set up for sleep before it is shown.
            RelativeLayout.LayoutParams paramsDetail = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            MTPopupNoDatas popupNoDatas = new MTPopupNoDatas(activity, dashboardFragment);
            popupNoDatas.loadWithSleep();
            popupNoDatas.setLayoutParams(paramsDetail);
            activity.showPopup(popupNoDatas);
        }
    }

    /**
     * Must run after construct(), which sets the text views written here. The list is stored even
     * when it is null or empty, so a later header tap sees the same state.
     */
    public void reloadDatas(ArrayList<MTSleep> sleeps) {
        this.sleeps = sleeps;

        if (sleeps != null && sleeps.size() > 0) {
            String hours = getResources().getString(R.string.heures).toLowerCase();
            String minutes = getResources().getString(R.string.minutes).toLowerCase();

            // Averages are read for the activity's user rather than computed from the list.
            // Exactly three entries are expected, in the order total sleep time, bedtime, wake
            // time; any other size shows "-" values.
            ArrayList averages = MTSleepDAO.getAverageSleepsWithIdUser(activity, activity.getUser());
            if (averages != null && averages.size() == 3) {
                double sleepTime = (Double) averages.get(0);
                double sleepBedtime = (Double) averages.get(1);
                double sleepWakeTime = (Double) averages.get(2);

                String sleepTimeString = MTUtils.numberToTimeString(activity, sleepTime, false);
                String sleepBedtimeString = MTUtils.stringWithHourAndMinuteWithNumber(activity, sleepBedtime);
                String sleepWakeTimeString = MTUtils.stringWithHourAndMinuteWithNumber(activity, sleepWakeTime);

                // Unit words used to find where the numbers end. They start as the plural resource
                // strings and lose every "s" when only that shorter form appears.
                String hourFrench   = hours;
                String minuteFrench = minutes;

                // Use the singular unit when the formatted time has no plural form
                if (!sleepTimeString.contains(hours) && sleepTimeString.contains(hours.replace("s", ""))) {
                    hourFrench = hours.replace("s", "");
                }
                if (!sleepTimeString.contains(minutes) && sleepTimeString.contains(minutes.replace("s", ""))) {
                    minuteFrench = minutes.replace("s", "");
                }

                SpannableStringBuilder csb = new SpannableStringBuilder(sleepTimeString);
                // Doubles the size of the hours number, from the start up to the hour unit, and of
                // the minutes number, between the end of the hour unit and the start of the minute
                // unit. For example, with the text "1 hour 5 minutes" and the units "hour" and
                // "minutes", the spans cover 0–2 ("1 ") and 6–9 (" 5 "), so both unit words keep
                // normal size.
                csb.setSpan(new RelativeSizeSpan(2), 0,                                                   sleepTimeString.indexOf(hourFrench), 0);
                csb.setSpan(new RelativeSizeSpan(2), sleepTimeString.indexOf(hourFrench) + hourFrench.length(), sleepTimeString.indexOf(minuteFrench),     0);

                viewSleepTimeTextView.setText(csb);
                viewSleepCoucherValueTextView.setText(sleepBedtimeString);
                viewSleepLeverValueTextView.setText(sleepWakeTimeString);
            } else {
                viewSleepTimeTextView.setText("-");
                viewSleepCoucherValueTextView.setText("-");
                viewSleepLeverValueTextView.setText("-");
            }
        } else {
            // An empty or null list shows placeholders without querying the database.
            viewSleepTimeTextView.setText("-");
            viewSleepCoucherValueTextView.setText("-");
            viewSleepLeverValueTextView.setText("-");
        }
    }
}
