/*
 * Shows an activity summary card with a subtitle and four value rows: steps, calories, elapsed
 * time and distance. construct inflates the layout, scales and styles every child view, and wires
 * the info and share buttons. reloadDatas then fills the subtitle and the four value rows from a
 * map, enlarging the numeric part of each value with a relative size span. It writes "-" in every
 * value view when the map is absent or incomplete. construct must run before reloadDatas, because
 * only construct assigns the text view fields that reloadDatas writes to.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFormFragment;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.HashMap;

public class MTFormActivityView extends RelativeLayout {

    private MTMainActivity              activity;
    /**
     * Only the second constructor sets this, so it stays null for views built from attributes, and
     * the share click checks for that.
     */
    private MTDashboardFormFragment dashboard;

    /**
     * The map last passed to reloadDatas; only a map with exactly five entries is read as real
     * data.
     */
    private HashMap<String, Object> values;

    private TextView viewFormActivityHeaderSubtitleTextView;

    private TextView viewFormActivityPasValueTextView;
    private TextView viewFormActivityCaloriesValueTextView;
    private TextView viewFormActivityPeriodeValueTextView;
    private TextView viewFormActivityDistanceValueTextView;

    /**
     * values has not been assigned when reloadDatas runs here, so this view always starts in the
     * all-dash state.
     */
    public MTFormActivityView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);

        this.activity = activity;

        // Order matters: construct assigns the text view fields that reloadDatas writes to, so
        // reversing these calls would dereference null fields.
        this.construct();
        this.reloadDatas(this.values);
    }

    public MTFormActivityView(MTMainActivity activity, MTDashboardFormFragment dashboard, HashMap<String, Object> values) {
        super(activity);

        this.activity = activity;
        this.dashboard = dashboard;
        this.values = values;

        // Same order as the other constructor; here values comes from the caller, so real data can
        // be shown at once.
        this.construct();
        this.reloadDatas(this.values);
    }

    /**
     * Inflating with attachToRoot true adds the layout's views under this RelativeLayout, which is
     * why findViewById on this finds them. Each child is scaled through MTUtils.scaleView with the
     * layout type given beside it. Labels get the semibold font and value views the Miso bold
     * font.
     */
    private void construct() {
        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_form_activity, this, true);

        RelativeLayout viewFormActivityTopLayout = (RelativeLayout)this.findViewById(R.id.viewFormActivityTopLayout);
        MTUtils.scaleView(activity, viewFormActivityTopLayout, MTUtils.LayoutType.LinearLayout);

        TextView viewFormActivityHeaderTitleTextView = (TextView)this.findViewById(R.id.viewFormActivityHeaderTitleTextView);
        MTUtils.scaleView(activity, viewFormActivityHeaderTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewFormActivityHeaderTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // The subtitle and the four value views are kept in fields because reloadDatas rewrites
        // them; the label views are locals, styled once and not touched again.
        this.viewFormActivityHeaderSubtitleTextView = (TextView)this.findViewById(R.id.viewFormActivityHeaderSubtitleTextView);
        MTUtils.scaleView(activity, this.viewFormActivityHeaderSubtitleTextView, MTUtils.LayoutType.LinearLayout);
        this.viewFormActivityHeaderSubtitleTextView.setTypeface(MTFonts.getOpenLight(activity));

        ImageView viewFormActivityHeaderShareButton = (ImageView)this.findViewById(R.id.viewFormActivityHeaderShareButton);
        MTUtils.scaleView(activity, viewFormActivityHeaderShareButton, MTUtils.LayoutType.RelativeLayout);

        ImageView viewFormActivityHeaderInfosButton = (ImageView)this.findViewById(R.id.viewFormActivityHeaderInfosButton);
        MTUtils.scaleView(activity, viewFormActivityHeaderInfosButton, MTUtils.LayoutType.RelativeLayout);

        LinearLayout viewFormActivityContentLayout = (LinearLayout)this.findViewById(R.id.viewFormActivityContentLayout);
        MTUtils.scaleView(activity, viewFormActivityContentLayout, MTUtils.LayoutType.LinearLayout);

        TextView viewFormActivityPasTextView = (TextView)this.findViewById(R.id.viewFormActivityPasTextView);
        MTUtils.scaleView(activity, viewFormActivityPasTextView, MTUtils.LayoutType.LinearLayout);
        viewFormActivityPasTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        this.viewFormActivityPasValueTextView = (TextView)this.findViewById(R.id.viewFormActivityPasValueTextView);
        MTUtils.scaleView(activity, this.viewFormActivityPasValueTextView, MTUtils.LayoutType.LinearLayout);
        this.viewFormActivityPasValueTextView.setTypeface(MTFonts.getMisoBold(activity));

        TextView viewFormActivityCaloriesTextView = (TextView)this.findViewById(R.id.viewFormActivityCaloriesTextView);
        MTUtils.scaleView(activity, viewFormActivityCaloriesTextView, MTUtils.LayoutType.LinearLayout);
        viewFormActivityCaloriesTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        this.viewFormActivityCaloriesValueTextView = (TextView)this.findViewById(R.id.viewFormActivityCaloriesValueTextView);
        MTUtils.scaleView(activity, this.viewFormActivityCaloriesValueTextView, MTUtils.LayoutType.LinearLayout);
        this.viewFormActivityCaloriesValueTextView.setTypeface(MTFonts.getMisoBold(activity));

        TextView viewFormActivityPeriodeTextView = (TextView)this.findViewById(R.id.viewFormActivityPeriodeTextView);
        MTUtils.scaleView(activity, viewFormActivityPeriodeTextView, MTUtils.LayoutType.LinearLayout);
        viewFormActivityPeriodeTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        this.viewFormActivityPeriodeValueTextView = (TextView)this.findViewById(R.id.viewFormActivityPeriodeValueTextView);
        MTUtils.scaleView(activity, this.viewFormActivityPeriodeValueTextView, MTUtils.LayoutType.LinearLayout);
        this.viewFormActivityPeriodeValueTextView.setTypeface(MTFonts.getMisoBold(activity));

        TextView viewFormActivityDistanceTextView = (TextView)this.findViewById(R.id.viewFormActivityDistanceTextView);
        MTUtils.scaleView(activity, viewFormActivityDistanceTextView, MTUtils.LayoutType.LinearLayout);
        viewFormActivityDistanceTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        this.viewFormActivityDistanceValueTextView = (TextView)this.findViewById(R.id.viewFormActivityDistanceValueTextView);
        MTUtils.scaleView(activity, this.viewFormActivityDistanceValueTextView, MTUtils.LayoutType.LinearLayout);
        this.viewFormActivityDistanceValueTextView.setTypeface(MTFonts.getMisoBold(activity));


        /**
         * Listeners.
         */
        viewFormActivityHeaderInfosButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MTFormActivityView.this.helpAction();
            }
        });

        // The share click is forwarded to the dashboard fragment and does nothing when no
        // dashboard was supplied.
        viewFormActivityHeaderShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dashboard != null) {
                    dashboard.shareAction();
                }
            }
        });
    }

    /**
     * Methods.
     */

    private void helpAction() {
        // The popup fills its parent; its content height is the scaled ratio of 400 from
        // MTUtils.getRatioForHeight.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final MTPopupHelp popup;
        String title    = this.getResources().getString(R.string.aide);
        String content  = this.getResources().getString(R.string.overlay_partage_forme);

        popup = new MTPopupHelp(this.activity, title, content, MTUtils.getRatioForHeight(this.activity, 400));
        popup.setLayoutParams(params);
        // Both the positive and the negative action simply close the popup, so it acts as a
        // dismiss-only help dialog.
        popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
            @Override
            public void positiveAction(MTPopupView popupView) {
                popup.close(true);
            }

            @Override
            public void negativeAction(MTPopupView popupView) {
                popup.close(true);
            }
        });

        // The popup is shown by the host activity rather than added to this view.
        this.activity.showPopup(popup);
    }

    /**
     * The map counts as data only when it is non-null with exactly five entries; key names are not
     * checked. Then "steps", "calories", "distance" and "uptime" must each hold a Double and
     * "date" a String. Otherwise the casts and the unboxing throw.
     */
    public void reloadDatas(HashMap<String, Object> values) {
        // Chosen in each branch and applied to all four value views at the end, so both branches
        // share one set of layout params.
        LinearLayout.LayoutParams paramsText_2;
        this.values = values;

        if(this.values != null && this.values.size() == 5) {
            paramsText_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Value views get a left margin scaled from 10 and wrap their content, so the text
            // sits beside its label.
            paramsText_2.setMargins(MTUtils.getRatioForHeight(this.activity, 10), 0, 0, 0);

            double steps, calories, distance, uptime;
            steps = (Double)this.values.get("steps");
            calories = (Double)this.values.get("calories");
            // Distance is divided by 1000 before it is shown with the km label, e.g. 2500 becomes
            // 2.5. Uptime is divided by 60 before formatting.
            distance = (Double)this.values.get("distance") / 1000;
            uptime = (Double)this.values.get("uptime") / 60;
            String dayMonthyear = (String)this.values.get("date");
            String strFormat = this.getResources().getString(R.string.total_des_donnees_depuis);
            // The resource string passes through MTUtils.formatString and then receives the date
            // string as its argument.
            String text = String.format(MTUtils.formatString(strFormat), dayMonthyear);
            this.viewFormActivityHeaderSubtitleTextView.setText(text);

            // Computed once here and searched below for the hour and minute labels to place the
            // size spans.
            String timeText = MTUtils.numberToTimeString(this.activity, uptime, false);

            if (steps > 0) {
                String pas = this.getResources().getString(R.string.pas).toLowerCase();
                // The int cast truncates, so 1234.9 steps shows as 1234 followed by a space and
                // the lowercase label.
                String text_1 = (int) steps + " " + pas;

                SpannableStringBuilder spanRn = new SpannableStringBuilder(text_1);
                // The span runs from the start up to the label, so only the number and its
                // trailing space are drawn at double size.
                spanRn.setSpan(new RelativeSizeSpan(2f), 0, text_1.indexOf(pas), 0);
                this.viewFormActivityPasValueTextView.setText(spanRn);

            } else {
                // Gravity is set to center only on the dash paths; the numeric path leaves gravity
                // unchanged.
                this.viewFormActivityPasValueTextView.setText("-");
                this.viewFormActivityPasValueTextView.setGravity(Gravity.CENTER);
            }

            if (calories > 0) {
                String kcal = this.getResources().getString(R.string.kcal).toLowerCase();
                // Two decimals in the default locale, e.g. 12.5 becomes "12.50", with the kcal
                // label after it.
                String text_1 = String.format("%.2f", calories) + " " + kcal;

                SpannableStringBuilder spanRn = new SpannableStringBuilder(text_1);
                spanRn.setSpan(new RelativeSizeSpan(2f), 0, text_1.indexOf(kcal), 0);
                this.viewFormActivityCaloriesValueTextView.setText(spanRn);

            } else {
                this.viewFormActivityCaloriesValueTextView.setText("-");
                this.viewFormActivityCaloriesValueTextView.setGravity(Gravity.CENTER);
            }

            if (uptime > 0) {
                // Units may appear in singular form, matched by dropping the plural "s"
                boolean isHours = true;
                boolean isMinutes = true;
                // The label is lowercased to match timeText. String.replace removes every "s" in
                // the label, not only a final one.
                String hours = this.getResources().getString(R.string.heures).toLowerCase();
                if(!timeText.contains(hours)) {
                    if(timeText.contains(hours.replace("s", ""))) {
                        hours = hours.replace("s", "");
                    } else {
                        isHours = false;
                    }
                }

                String minutes = this.getResources().getString(R.string.minutes).toLowerCase();
                if(!timeText.contains(minutes)) {
                    if(timeText.contains(minutes.replace("s", ""))) {
                        minutes = minutes.replace("s", "");
                    } else {
                        isMinutes = false;
                    }
                }

                // If neither unit label occurs in timeText, the period shows "-" without changing
                // its gravity.
                if(!isMinutes && !isHours) {
                    this.viewFormActivityPeriodeValueTextView.setText("-");

                } else {
                    SpannableStringBuilder spanRn = new SpannableStringBuilder(timeText);
                    if(isHours) {
                        // For a text shaped "<n> <hours> <m> <minutes>", this span doubles "<n> "
                        // from the start up to the hours label.
                        spanRn.setSpan(new RelativeSizeSpan(2f), 0, timeText.indexOf(hours), 0);

                        if(isMinutes) {
                            // This span starts right after the hours label and ends at the minutes
                            // label, doubling the minute number between them.
                            spanRn.setSpan(new RelativeSizeSpan(2f), timeText.indexOf(hours) + hours.length(), timeText.indexOf(minutes), 0);
                        }

                    } else if(isMinutes) {
                        // With no hours label found, only the part before the minutes label is
                        // enlarged.
                        spanRn.setSpan(new RelativeSizeSpan(2f), 0, timeText.indexOf(minutes), 0);
                    }
                    this.viewFormActivityPeriodeValueTextView.setText(spanRn);
                }

            } else {
                this.viewFormActivityPeriodeValueTextView.setText("-");
                this.viewFormActivityPeriodeValueTextView.setGravity(Gravity.CENTER);
            }

            if (distance > 0) {
                String km = this.getResources().getString(R.string.km).toLowerCase();
                // Same two-decimal format as calories, e.g. 2.5 becomes "2.50" followed by the km
                // label.
                String text_1 = String.format("%.2f", distance) + " " + km;

                SpannableStringBuilder spanRn = new SpannableStringBuilder(text_1);
                // As with the other values, only the numeric part before the unit label is
                // doubled.
                spanRn.setSpan(new RelativeSizeSpan(2f), 0, text_1.indexOf(km), 0);
                this.viewFormActivityDistanceValueTextView.setText(spanRn);

            } else {
                this.viewFormActivityDistanceValueTextView.setText("-");
                this.viewFormActivityDistanceValueTextView.setGravity(Gravity.CENTER);
            }

        } else {
            // In the empty state the value views span the full width, so the centered dash sits in
            // the middle of its row.
            paramsText_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The subtitle and all four values are reset, so no data from an earlier call stays
            // visible.
            this.viewFormActivityHeaderSubtitleTextView.setText("-");
            this.viewFormActivityPasValueTextView.setText("-");
            this.viewFormActivityDistanceValueTextView.setText("-");
            this.viewFormActivityCaloriesValueTextView.setText("-");
            this.viewFormActivityPeriodeValueTextView.setText("-");

            this.viewFormActivityPasValueTextView.setGravity(Gravity.CENTER);
            this.viewFormActivityDistanceValueTextView.setGravity(Gravity.CENTER);
            this.viewFormActivityCaloriesValueTextView.setGravity(Gravity.CENTER);
            this.viewFormActivityPeriodeValueTextView.setGravity(Gravity.CENTER);
        }

        // Applied after either branch, so each call replaces any layout params set by an earlier
        // call.
        this.viewFormActivityPasValueTextView.setLayoutParams(paramsText_2);
        this.viewFormActivityDistanceValueTextView.setLayoutParams(paramsText_2);
        this.viewFormActivityCaloriesValueTextView.setLayoutParams(paramsText_2);
        this.viewFormActivityPeriodeValueTextView.setLayoutParams(paramsText_2);
    }
}
