/*
 * Shows one sleep record as a detail card: total sleep time with enlarged digits, bedtime and wake
 * time, a subtitle chosen by period, and three progress circles giving the share of awake, light
 * and deep sleep. Both constructors inflate and scale the layout in construct(), then call
 * reloadDatas, which fills the text fields and rebuilds the circles through constructCircles.
 * reloadDatas may be called again later with new data. construct() must run before reloadDatas,
 * because it assigns the text view and circle layout fields that reloadDatas writes to. The header
 * info button opens a help popup through the activity, and the share button forwards to the
 * dashboard fragment when one was given.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTDetailsSleepView extends RelativeLayout
{

    /**
     * Serves as the Context for inflation, scaling, fonts and resources, and as the host that
     * displays the help popup.
     */
    private MTMainActivity activity;
    /**
     * Null when the view is built through the attribute constructor; share clicks then do nothing.
     */
    private MTDashboardSleepFragment dashboard;

    /**
     * Only the views that reloadDatas rewrites are kept as fields; every other view found in
     * construct() stays a local variable.
     */
    private TextView viewSleepDetailsHeaderSubtitleTextView;
    private TextView viewSleepDetailsTimeTextView;
    private TextView viewSleepDetailsCoucherValueTextView;
    private TextView viewSleepDetailsLeverValueTextView;
    private LinearLayout viewSleepDetailsCircleLayout;

    /**
     * period and sleep are set only by the four-argument constructor; reloadDatas works from its
     * own parameters and never writes them back to these fields.
     */
    private String period = "";

    private MTSleep sleep;


    /**
     * The attributes go only to the superclass; no sleep, period or dashboard is supplied.
     */
    public MTDetailsSleepView(final MTMainActivity activity, final AttributeSet attrs) {

        super(activity, attrs);

        this.activity = activity;
        construct();

        // At this point sleep is still null and period is empty, so the card shows "-"
        // placeholders and three empty circles.
        reloadDatas(sleep, period);
    }

    /**
     * Fields are stored before construct() so that the share listener can see the dashboard; the
     * given sleep is then displayed at once.
     */
    public MTDetailsSleepView(final MTMainActivity activity, final MTDashboardSleepFragment dashboard, final MTSleep sleep, final String period) {

        super(activity);

        this.activity  = activity;
        this.dashboard = dashboard;
        this.sleep     = sleep;

        this.period = period;

        // construct() must come before reloadDatas, which needs the view fields assigned there.
        construct();

        reloadDatas(sleep, period);
    }

    private void construct() {

        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the inflated children directly under it, so the findViewById
        // calls below search them.
        mInflater.inflate(R.layout.view_sleep_details, this, true);


        RelativeLayout viewSleepDetailsTopLayout = (RelativeLayout) this.findViewById(R.id.viewSleepDetailsTopLayout);
        // Each view is scaled through MTUtils.scaleView; the two header buttons pass
        // LayoutType.RelativeLayout and every other view passes LinearLayout.
        MTUtils.scaleView(activity, viewSleepDetailsTopLayout, MTUtils.LayoutType.LinearLayout);

        TextView viewSleepDetailsHeaderTitleTextView = (TextView) this.findViewById(R.id.viewSleepDetailsHeaderTitleTextView);
        MTUtils.scaleView(activity, viewSleepDetailsHeaderTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewSleepDetailsHeaderTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewSleepDetailsHeaderSubtitleTextView = (TextView) this.findViewById(R.id.viewSleepDetailsHeaderSubtitleTextView);
        MTUtils.scaleView(activity, viewSleepDetailsHeaderSubtitleTextView, MTUtils.LayoutType.LinearLayout);
        viewSleepDetailsHeaderSubtitleTextView.setTypeface(MTFonts.getOpenLight(activity));

        final ImageView viewSleepDetailsHeaderShareButton = (ImageView) this.findViewById(R.id.viewSleepDetailsHeaderShareButton);
        MTUtils.scaleView(activity, viewSleepDetailsHeaderShareButton, MTUtils.LayoutType.RelativeLayout);

        final ImageView viewSleepDetailsHeaderInfosButton = (ImageView) this.findViewById(R.id.viewSleepDetailsHeaderInfosButton);
        MTUtils.scaleView(activity, viewSleepDetailsHeaderInfosButton, MTUtils.LayoutType.RelativeLayout);

        LinearLayout viewSleepDetailsContentLayout = (LinearLayout) this.findViewById(R.id.viewSleepDetailsContentLayout);
        MTUtils.scaleView(activity, viewSleepDetailsContentLayout, MTUtils.LayoutType.LinearLayout);

        viewSleepDetailsTimeTextView = (TextView) this.findViewById(R.id.viewSleepDetailsTimeTextView);
        MTUtils.scaleView(activity, viewSleepDetailsTimeTextView, MTUtils.LayoutType.LinearLayout);
        viewSleepDetailsTimeTextView.setTypeface(MTFonts.getMisoBold(activity));

        View viewSleepDetailsSeparator = this.findViewById(R.id.viewSleepDetailsSeparator);
        MTUtils.scaleView(activity, viewSleepDetailsSeparator, MTUtils.LayoutType.LinearLayout);

        LinearLayout viewSleepDetailsBottomLayout = (LinearLayout) this.findViewById(R.id.viewSleepDetailsBottomLayout);
        MTUtils.scaleView(activity, viewSleepDetailsBottomLayout, MTUtils.LayoutType.LinearLayout);

        viewSleepDetailsCoucherValueTextView = (TextView) this.findViewById(R.id.viewSleepDetailsCoucherValueTextView);
        MTUtils.scaleView(activity, viewSleepDetailsCoucherValueTextView, MTUtils.LayoutType.LinearLayout);
        viewSleepDetailsCoucherValueTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        TextView viewSleepDetailsCoucherTextView = (TextView) this.findViewById(R.id.viewSleepDetailsCoucherTextView);
        MTUtils.scaleView(activity, viewSleepDetailsCoucherTextView, MTUtils.LayoutType.LinearLayout);
        viewSleepDetailsCoucherTextView.setTypeface(MTFonts.getOpenLight(activity));

        View viewSleepDetailsSeparatorBottom = this.findViewById(R.id.viewSleepDetailsSeparatorBottom);
        MTUtils.scaleView(activity, viewSleepDetailsSeparatorBottom, MTUtils.LayoutType.LinearLayout);

        viewSleepDetailsLeverValueTextView = (TextView) this.findViewById(R.id.viewSleepDetailsLeverValueTextView);
        MTUtils.scaleView(activity, viewSleepDetailsLeverValueTextView, MTUtils.LayoutType.LinearLayout);
        viewSleepDetailsLeverValueTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        TextView viewSleepDetailsLeverTextView = (TextView) this.findViewById(R.id.viewSleepDetailsLeverTextView);
        MTUtils.scaleView(activity, viewSleepDetailsLeverTextView, MTUtils.LayoutType.LinearLayout);
        viewSleepDetailsLeverTextView.setTypeface(MTFonts.getOpenLight(activity));

        View viewSleepDetailsCircleSeparator = this.findViewById(R.id.viewSleepDetailsCircleSeparator);
        MTUtils.scaleView(activity, viewSleepDetailsCircleSeparator, MTUtils.LayoutType.LinearLayout);

        viewSleepDetailsCircleLayout = (LinearLayout) this.findViewById(R.id.viewSleepDetailsCircleLayout);
        MTUtils.scaleView(activity, viewSleepDetailsCircleLayout, MTUtils.LayoutType.LinearLayout);


        // The info button opens the help popup, and the share button below only acts when a
        // dashboard fragment was given.
        viewSleepDetailsHeaderInfosButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                helpAction();
            }
        });

        viewSleepDetailsHeaderShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                if (dashboard != null) {
                    dashboard.shareAction();
                }

            }
        });
    }

    /**
     * Rebuilds the three circles from scratch; a null sleep yields all three with progress 0 and
     * label "-".
     */
    private void constructCircles(final MTSleep sleep) {

        // Without clearing first, each reload would append three more circles after the old ones.
        viewSleepDetailsCircleLayout.removeAllViews();

        double percentEveil = 0;
        String stringTextEveil = "-";

        double percentLeger = 0;
        String stringTextLeger = "-";

        double percentProfond = 0;
        String stringTextProfond = "-";

        if (sleep != null) {

            // Each share is the stage value divided by the sum of awakening, deep and light, times
            // 100. The label truncates through the int cast, so a share of 33.9 would show "33%",
            // and the three labels may add up to less than 100. A stage at zero or below keeps
            // progress 0 and "-", and its division is skipped.
            if (sleep.getAwakening() > 0) {
                percentEveil = sleep.getAwakening() / (sleep.getAwakening() + sleep.getDeepSleep() + sleep.getLightSleep()) * 100;
                stringTextEveil = (int) (percentEveil) + "%";
            }

            if (sleep.getLightSleep() > 0) {
                percentLeger = sleep.getLightSleep() / (sleep.getAwakening() + sleep.getDeepSleep() + sleep.getLightSleep()) * 100;
                stringTextLeger = (int) (percentLeger) + "%";
            }

            if (sleep.getDeepSleep() > 0) {
                percentProfond = sleep.getDeepSleep() / (sleep.getAwakening() + sleep.getDeepSleep() + sleep.getLightSleep()) * 100;
                stringTextProfond = (int) (percentProfond) + "%";
            }
        }

        // A single LayoutParams instance, with scaled margins of 10 on the left and right and none
        // vertically, is shared by all three circles.
        LinearLayout.LayoutParams circle_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        circle_params.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);

        // Each circle is configured through setters, and only then built with construct() and
        // added. The three differ only in progress, label, title and bar color; deep sleep uses
        // violet_dark instead of violet.
        MTCustomProgressView circleTypeSleepEveil = new MTCustomProgressView(activity);
        circleTypeSleepEveil.setRimColor(getResources().getColor(R.color.gray_medium));
        circleTypeSleepEveil.setRimWidth(MTUtils.getRatioForHeight(activity, 5));
        circleTypeSleepEveil.setProgress((int) percentEveil);
        circleTypeSleepEveil.setBarColor(getResources().getColor(R.color.violet));
        circleTypeSleepEveil.setBarWidth(MTUtils.getRatioForHeight(activity, 7));
        circleTypeSleepEveil.setText(stringTextEveil);
        circleTypeSleepEveil.setTextMinus(null);
        circleTypeSleepEveil.setTextSize(MTUtils.getRatioForHeight(activity, 17));
        circleTypeSleepEveil.setTextColor(getResources().getColor(R.color.gray_dark));
        circleTypeSleepEveil.setTextTypeface(MTFonts.getMisoBold(activity));
        circleTypeSleepEveil.setSize(MTUtils.getRatioForHeight(activity, 50));
        circleTypeSleepEveil.setTitre(getResources().getString(R.string.eveil));
        circleTypeSleepEveil.setTextBottom("-");
        circleTypeSleepEveil.setMultipleLine(true);
        circleTypeSleepEveil.setLayoutParams(circle_params);
        circleTypeSleepEveil.construct();
        // The circles are added in order: awake, then light, then deep sleep.
        viewSleepDetailsCircleLayout.addView(circleTypeSleepEveil);

        MTCustomProgressView circleTyleSleepLeger = new MTCustomProgressView(activity);
        circleTyleSleepLeger.setRimColor(getResources().getColor(R.color.gray_medium));
        circleTyleSleepLeger.setRimWidth(MTUtils.getRatioForHeight(activity, 5));
        circleTyleSleepLeger.setProgress((int) percentLeger);
        circleTyleSleepLeger.setBarColor(getResources().getColor(R.color.violet));
        circleTyleSleepLeger.setBarWidth(MTUtils.getRatioForHeight(activity, 7));
        circleTyleSleepLeger.setText(stringTextLeger);
        circleTyleSleepLeger.setTextMinus(null);
        circleTyleSleepLeger.setTextSize(MTUtils.getRatioForHeight(activity, 17));
        circleTyleSleepLeger.setTextColor(getResources().getColor(R.color.gray_dark));
        circleTyleSleepLeger.setTextTypeface(MTFonts.getMisoBold(activity));
        circleTyleSleepLeger.setSize(MTUtils.getRatioForHeight(activity, 50));
        circleTyleSleepLeger.setTitre(getResources().getString(R.string.sommeil_leger));
        circleTyleSleepLeger.setTextBottom("-");
        circleTyleSleepLeger.setMultipleLine(true);
        circleTyleSleepLeger.setLayoutParams(circle_params);
        circleTyleSleepLeger.construct();
        viewSleepDetailsCircleLayout.addView(circleTyleSleepLeger);

        MTCustomProgressView circleTypeSleepProfond = new MTCustomProgressView(activity);
        circleTypeSleepProfond.setRimColor(getResources().getColor(R.color.gray_medium));
        circleTypeSleepProfond.setRimWidth(MTUtils.getRatioForHeight(activity, 5));
        circleTypeSleepProfond.setProgress((int) percentProfond);
        circleTypeSleepProfond.setBarColor(getResources().getColor(R.color.violet_dark));
        circleTypeSleepProfond.setBarWidth(MTUtils.getRatioForHeight(activity, 7));
        circleTypeSleepProfond.setText(stringTextProfond);
        circleTypeSleepProfond.setTextMinus(null);
        circleTypeSleepProfond.setTextSize(MTUtils.getRatioForHeight(activity, 17));
        circleTypeSleepProfond.setTextColor(getResources().getColor(R.color.gray_dark));
        circleTypeSleepProfond.setTextTypeface(MTFonts.getMisoBold(activity));
        circleTypeSleepProfond.setSize(MTUtils.getRatioForHeight(activity, 50));
        circleTypeSleepProfond.setTitre(getResources().getString(R.string.sommeil_profond));
        circleTypeSleepProfond.setTextBottom("-");
        circleTypeSleepProfond.setMultipleLine(true);
        circleTypeSleepProfond.setLayoutParams(circle_params);
        circleTypeSleepProfond.construct();
        viewSleepDetailsCircleLayout.addView(circleTypeSleepProfond);
    }

    /**
     * Shows a full-screen help popup with the help title and the sleep sharing overlay text; both
     * the positive and the negative button close it with close(true).
     */
    private void helpAction() {

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        final MTPopupHelp popup = new MTPopupHelp(activity, getResources().getString(R.string.aide), getResources().getString(R.string.overlay_partage_sommeil), MTUtils.getRatioForHeight(activity, 400));
        popup.setLayoutParams(params);
        popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
            @Override
            public void positiveAction(final MTPopupView e) {
                popup.close(true);
            }

            @Override
            public void negativeAction(final MTPopupView e) {
                popup.close(true);
            }
        });
        // The popup is handed to the activity to display, and this view keeps no reference to it.
        activity.showPopup(popup);
    }

    /**
     * Fills the card from sleep and period. A null sleep resets the time, bedtime and wake time to
     * "-" and empties the circles, but leaves the subtitle as it was.
     */
    public void reloadDatas(final MTSleep sleep, final String period) {

        if (sleep != null) {

            // Both unit words are lowercased once, so the built text and the indexOf searches
            // below use the same forms.
            String heuresString = getResources().getString(R.string.heures).toLowerCase();
            String minutesString = getResources().getString(R.string.minutes).toLowerCase();

            String heureString = MTUtils.numberToTimeString(activity, sleep.getSleeptime(), true);

            // String.split drops trailing empty strings, so a result ending in "h" yields one part
            // and falls through to "-"; exactly two parts are needed.
            String[] parts = heureString.split("h");

            if (parts != null && parts.length == 2) {

                int heure = 0;
                int minutes = 0;

                // A part that fails to parse is logged and counted as 0, which only selects the
                // singular unit word below.
                try {
                    heure = Integer.parseInt(parts[0]);

                } catch (Exception exception) {
                    Log.e("WellnessCoach", "exception", exception);
                }

                try {
                    minutes = Integer.parseInt(parts[1]);

                } catch (Exception exception) {
                    Log.e("WellnessCoach", "exception", exception);
                }

                // A zero duration is shown as "-h-"; its counts are both 0, so both unit words
                // take the singular form.
                if (heureString.contentEquals("0h00")) {
                    heureString = "-h-";
                }

                if (heureString.contains("h")) {

                    // Example: "7h05" becomes the hour digits, the lowercased hours word, then
                    // "05" and the minutes word. A unit takes its resource form whenever its count
                    // is above one, and loses every "s" at zero or one.
                    String finalTimeString = heureString.replace("h", " " + (heure > 1 ? heuresString : heuresString.replace("s", "")) + " ") + " " + (minutes > 1 ? minutesString : minutesString.replace("s", ""));

                    // Enlarge the numeric parts, leaving the unit words at normal size
                    SpannableStringBuilder str = new SpannableStringBuilder(finalTimeString);
                    // When a count chose the singular form, the plural word is absent from the
                    // text, so the search word is reduced the same way before the indexOf calls
                    // below.
                    if (!finalTimeString.contains(heuresString))
                        heuresString = heuresString.replace("s", "");
                    if (!finalTimeString.contains(minutesString))
                        minutesString = minutesString.replace("s", "");
                    // Two spans at double size run from the start to the hours word, and from the
                    // end of the hours word to the minutes word. For "7h05" the text is "7 ", the
                    // hours word, " 05 " and the minutes word, so the first span covers indices 0
                    // to 2 and the second the four characters " 05 ".
                    str.setSpan(new RelativeSizeSpan(2f), 0, finalTimeString.indexOf(heuresString), 0);
                    str.setSpan(new RelativeSizeSpan(2f), finalTimeString.indexOf(heuresString) + heuresString.length(), finalTimeString.indexOf(minutesString), 0);

                    viewSleepDetailsTimeTextView.setText(str);

                } else {
                    viewSleepDetailsTimeTextView.setText("-");
                }
            } else {
                viewSleepDetailsTimeTextView.setText("-");
            }

            // Bedtime and wake time are formatted by MTUtils.stringWithHourAndMinuteWithNumber,
            // with no placeholder substitution here.
            final String couchString = MTUtils.stringWithHourAndMinuteWithNumber(activity, sleep.getBedtime());
            final String leverString = MTUtils.stringWithHourAndMinuteWithNumber(activity, sleep.getSunrise());

            viewSleepDetailsCoucherValueTextView.setText(couchString);
            viewSleepDetailsLeverValueTextView.setText(leverString);

            String subtitleString = "";

            // period must be non-null here because contentEquals is called on it. "Day" and
            // "Night" share one subtitle, and any other value leaves the subtitle empty.
            if (period.contentEquals("Day") || period.contentEquals("Night")) {
                subtitleString = getResources().getString(R.string.cumul_nuit);

            } else if (period.contentEquals("Week")) {
                subtitleString = getResources().getString(R.string.donnees_semaine_analyse);

            } else if (period.contentEquals("Month")) {
                subtitleString = getResources().getString(R.string.donnees_mois_analyse);

            } else if (period.contentEquals("Year")) {
                subtitleString = getResources().getString(R.string.donnees_annee_analyse);
            }

            viewSleepDetailsHeaderSubtitleTextView.setText(subtitleString);

            // The circles are rebuilt after the text fields, from the same sleep record.
            constructCircles(sleep);

        } else {

            viewSleepDetailsTimeTextView.setText("-");
            viewSleepDetailsCoucherValueTextView.setText("-");
            viewSleepDetailsLeverValueTextView.setText("-");

            constructCircles(null);
        }
    }
}
