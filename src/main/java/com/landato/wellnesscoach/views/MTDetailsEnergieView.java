/*
 * Inflates a nutrition details panel into this RelativeLayout, scales and styles its child views,
 * then fills them from a six-value nutrition array. The first value is shown as an energy total
 * and as a percentage of 2000, both as text and as a progress view. The other five values become
 * progress views split over two rows. Both constructors run construct() before
 * reloadDatasDetailsEnergy(), and that order is required because the reload writes into the view
 * fields construct() assigns. The reload can be called again with new data; it clears the progress
 * views from earlier calls before adding fresh ones. The header buttons open a help popup or pass
 * sharing on to the dashboard fragment when one is set.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTDetailsEnergieView extends RelativeLayout {

    /**
     * Holds the overall progress view, always inserted at index 0, next to the current-percentage
     * text view.
     */
    private LinearLayout viewEnergieDetailsCurrentLayout;
    /**
     * Rows emptied and refilled on each reload; they hold only progress views, which lets
     * removeAllViews clear them without touching anything else.
     */
    private LinearLayout viewEnergieDetailsMultipleTopLayout;
    private LinearLayout viewEnergieDetailsMultipleBottomLayout;
    private TextView viewEnergieDetailsEnergieTextView;
    private TextView viewEnergieDetailsCurrentTextView;
    private TextView viewEnergieDetailsHeaderSubtitleTextView;

    /**
     * Used for inflation, scaling ratios, fonts and showing popups, so it must not be null.
     */
    private MTMainActivity activity;
    /**
     * Stays null when the view is built through the AttributeSet constructor; the share listener
     * checks for that.
     */
    private MTDashboardNutritionFragment dashboard;

    /**
     * Last chart type and data passed to reloadDatasDetailsEnergy; the reload reads its parameters
     * directly, not these fields.
     */
    private MTNavGraphs.MTTypeGraphs type;
    private ArrayList<Double> periodNutritionArray;

    /**
     * Here periodNutritionArray and type are still null when the reload runs. The reload therefore
     * takes its placeholder branch and shows "-" texts and zero-progress views until data is
     * supplied.
     */
    public MTDetailsEnergieView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);

        this.activity = activity;
        this.construct();
        this.reloadDatasDetailsEnergy(periodNutritionArray, type);
    }

    public MTDetailsEnergieView(MTMainActivity activity, MTDashboardNutritionFragment dashboard, ArrayList<Double> periodNutritionArray, MTNavGraphs.MTTypeGraphs type) {
        super(activity);

        this.activity = activity;
        this.dashboard = dashboard;
        this.type = type;
        this.periodNutritionArray = periodNutritionArray;

        // construct() must come first, since the reload dereferences the text and layout fields it
        // assigns and would throw on null otherwise.
        this.construct();
        this.reloadDatasDetailsEnergy(periodNutritionArray, type);
    }

    /**
     * Inflates with attachToRoot set to true, so the layout's views become children of this view
     * and the findViewById calls below can resolve them.
     */
    private void construct() {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_energie_details, this, true);

        // initialize
        RelativeLayout viewEnergieDetailsTopLayout = (RelativeLayout) this.findViewById(R.id.viewEnergieDetailsTopLayout);
        // Every found view is passed to MTUtils.scaleView. The LayoutType argument is LinearLayout
        // for most of them and RelativeLayout only for the share and info buttons.
        MTUtils.scaleView(this.activity, viewEnergieDetailsTopLayout, MTUtils.LayoutType.LinearLayout);

        TextView viewEnergieDetailsHeaderTitleTextView = (TextView) this.findViewById(R.id.viewEnergieDetailsHeaderTitleTextView);
        MTUtils.scaleView(this.activity, viewEnergieDetailsHeaderTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewEnergieDetailsHeaderTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
        // Only the title gets fixed text here; the subtitle, energy and current-percentage texts
        // are filled by reloadDatasDetailsEnergy.
        viewEnergieDetailsHeaderTitleTextView.setText(this.getResources().getString(R.string.mes_apports_nutritionnels));

        this.viewEnergieDetailsHeaderSubtitleTextView = (TextView) this.findViewById(R.id.viewEnergieDetailsHeaderSubtitleTextView);
        MTUtils.scaleView(this.activity, this.viewEnergieDetailsHeaderSubtitleTextView, MTUtils.LayoutType.LinearLayout);
        this.viewEnergieDetailsHeaderSubtitleTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        ImageView viewEnergieDetailsHeaderShareButton = (ImageView) this.findViewById(R.id.viewEnergieDetailsHeaderShareButton);
        MTUtils.scaleView(this.activity, viewEnergieDetailsHeaderShareButton, MTUtils.LayoutType.RelativeLayout);

        ImageView viewEnergieDetailsHeaderInfosButton = (ImageView) this.findViewById(R.id.viewEnergieDetailsHeaderInfosButton);
        MTUtils.scaleView(this.activity, viewEnergieDetailsHeaderInfosButton, MTUtils.LayoutType.RelativeLayout);

        LinearLayout viewEnergieDetailsContentLayout = (LinearLayout) this.findViewById(R.id.viewEnergieDetailsContentLayout);
        MTUtils.scaleView(this.activity, viewEnergieDetailsContentLayout, MTUtils.LayoutType.LinearLayout);

        this.viewEnergieDetailsEnergieTextView = (TextView) this.findViewById(R.id.viewEnergieDetailsEnergieTextView);
        MTUtils.scaleView(this.activity, this.viewEnergieDetailsEnergieTextView, MTUtils.LayoutType.LinearLayout);
        this.viewEnergieDetailsEnergieTextView.setTypeface(MTFonts.getMisoBold(this.activity));

        View viewEnergieDetailsSeparator = this.findViewById(R.id.viewEnergieDetailsSeparator);
        MTUtils.scaleView(this.activity, viewEnergieDetailsSeparator, MTUtils.LayoutType.LinearLayout);

        this.viewEnergieDetailsCurrentLayout = (LinearLayout) this.findViewById(R.id.viewEnergieDetailsCurrentLayout);
        MTUtils.scaleView(this.activity, this.viewEnergieDetailsCurrentLayout, MTUtils.LayoutType.LinearLayout);

        this.viewEnergieDetailsCurrentTextView = (TextView) this.findViewById(R.id.viewEnergieDetailsCurrentTextView);
        MTUtils.scaleView(this.activity, this.viewEnergieDetailsCurrentTextView, MTUtils.LayoutType.LinearLayout);
        this.viewEnergieDetailsCurrentTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        View viewEnergieDetailsMultipleSeparator = this.findViewById(R.id.viewEnergieDetailsMultipleSeparator);
        MTUtils.scaleView(this.activity, viewEnergieDetailsMultipleSeparator, MTUtils.LayoutType.LinearLayout);

        this.viewEnergieDetailsMultipleTopLayout = (LinearLayout) this.findViewById(R.id.viewEnergieDetailsMultipleTopLayout);
        MTUtils.scaleView(this.activity, this.viewEnergieDetailsMultipleTopLayout, MTUtils.LayoutType.LinearLayout);

        this.viewEnergieDetailsMultipleBottomLayout = (LinearLayout) this.findViewById(R.id.viewEnergieDetailsMultipleBottomLayout);
        MTUtils.scaleView(this.activity, this.viewEnergieDetailsMultipleBottomLayout, MTUtils.LayoutType.LinearLayout);

        // Only scaled and given a font here; none of the code below sets its text.
        TextView viewEnergieDetailsDescTextView = (TextView) this.findViewById(R.id.viewEnergieDetailsDescTextView);
        MTUtils.scaleView(this.activity, viewEnergieDetailsDescTextView, MTUtils.LayoutType.LinearLayout);
        viewEnergieDetailsDescTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        // listener
        viewEnergieDetailsHeaderInfosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MTDetailsEnergieView.this.helpAction();
            }
        });

        // Sharing is delegated to the fragment, so without a dashboard the button does nothing.
        viewEnergieDetailsHeaderShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dashboard != null) {
                    MTDetailsEnergieView.this.dashboard.shareAction();
                }
            }
        });
    }

    /**
     * Builds one configured progress view. All sizes come from MTUtils.getRatioForHeight, and
     * construct() is called only after every setter has run. The label is the progress followed by
     * "%", so 45 shows "45%". The title is null for the overall view and an upper-cased nutrient
     * name for the others.
     */
    private MTCustomProgressView constructProgressView(int progress, int color, String title, LinearLayout.LayoutParams layoutParams) {
        MTCustomProgressView mtProgressView = new MTCustomProgressView(this.activity);
        mtProgressView.setRimColor(this.getResources().getColor(R.color.gray_medium));
        mtProgressView.setRimWidth(MTUtils.getRatioForHeight(this.activity, 5));
        mtProgressView.setProgress(progress);
        mtProgressView.setBarColor(color);
        mtProgressView.setMultipleLine(false);
        mtProgressView.setBarWidth(MTUtils.getRatioForHeight(this.activity, 7));
        mtProgressView.setText(progress + "%");
        mtProgressView.setTextMinus(null);
        mtProgressView.setTextSize(MTUtils.getRatioForHeight(this.activity, 15));
        mtProgressView.setTextColor(color);
        mtProgressView.setTextTypeface(MTFonts.getMisoBold(this.activity));
        mtProgressView.setSize(MTUtils.getRatioForHeight(this.activity, 50));
        mtProgressView.setTitre(title);
        mtProgressView.setLayoutParams(layoutParams);
        mtProgressView.construct();

        return mtProgressView;
    }

    /**
     * Shows a full-screen help popup through the activity; both its negative and its positive
     * action just close it.
     */
    private void helpAction() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        final MTPopupHelp popup = new MTPopupHelp(this.activity, this.getResources().getString(R.string.aide), this.getResources().getString(R.string.overlay_partage_nutrition), MTUtils.getRatioForHeight(this.activity, 400));
        popup.setLayoutParams(params);
        popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
            public void negativeAction(MTPopupView viewPopup) {
                popup.close(true);
            }

            public void positiveAction(MTPopupView viewPopup) {
                popup.close(true);
            }
        });
        this.activity.showPopup(popup);
    }

    /**
     * Stores its arguments, then draws one of two states. A non-null list of exactly six values is
     * read in order as energy, proteins, carbohydrates, fats, fibre and sodium. Null, or any other
     * size, leads to placeholder texts and zero-progress views instead.
     */
    public void reloadDatasDetailsEnergy(ArrayList<Double> periodNutritionArray, MTNavGraphs.MTTypeGraphs type) {

        this.periodNutritionArray = periodNutritionArray;
        this.type = type;

        if (periodNutritionArray != null && periodNutritionArray.size() == 6) {

            double energie = periodNutritionArray.get(0);
            double proteines = periodNutritionArray.get(1);
            double glucides = periodNutritionArray.get(2);
            double lipides = periodNutritionArray.get(3);
            double fibres = periodNutritionArray.get(4);
            double sodium = periodNutritionArray.get(5);


            // KCal
            String kcal = this.getResources().getString(R.string.kcal);
            // The cast truncates toward zero, so 1834.7 becomes "1834" followed by the kcal
            // string. The size span runs from 0 to the start of that unit, doubling the number and
            // the space but not the unit.
            String energieDescription = String.valueOf((int) energie) + " " + kcal;
            SpannableStringBuilder builderEnergieDescription = new SpannableStringBuilder(energieDescription);
            builderEnergieDescription.setSpan(new RelativeSizeSpan(2f), 0, energieDescription.indexOf(kcal), 0);
            this.viewEnergieDetailsEnergieTextView.setText(builderEnergieDescription);

            // AJR
            double percentAjr = (energie / 2000d) * 100d;
            String ajr = (int) percentAjr + "%";
            String aTeindre = this.getResources().getString(R.string.vous_avez_atteint) + "\n" + ajr + " " + this.getResources().getString(R.string.vos_ajr);
            SpannableStringBuilder builderCurrentDescription = new SpannableStringBuilder(aTeindre);
            // Both spans start at the first occurrence of the percentage text and run to the end.
            // They cover the percentage and the string after it, leaving the first line in the
            // default style.
            builderCurrentDescription.setSpan(new ForegroundColorSpan(Color.BLACK), aTeindre.indexOf(ajr), aTeindre.length(), 0);
            builderCurrentDescription.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(this.activity)), aTeindre.indexOf(ajr), aTeindre.length(), 0);
            this.viewEnergieDetailsCurrentTextView.setText(builderCurrentDescription);

            // AJR Bar
            LinearLayout.LayoutParams layoutParamsAjr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsAjr.setMargins(MTUtils.getRatioForHeight(this.activity, 10), 0, MTUtils.getRatioForHeight(this.activity, 10), 0);
            // Removes the progress view from a previous reload so repeated calls do not stack
            // overall views. The replacement is then inserted at index 0, ahead of the text view.
            for (int i = 0; i < this.viewEnergieDetailsCurrentLayout.getChildCount(); i++) {
                if (this.viewEnergieDetailsCurrentLayout.getChildAt(i) instanceof MTCustomProgressView) {
                    this.viewEnergieDetailsCurrentLayout.removeView(this.viewEnergieDetailsCurrentLayout.getChildAt(i));
                }
            }
            this.viewEnergieDetailsCurrentLayout.addView(this.constructProgressView((int) percentAjr, this.getResources().getColor(R.color.red_default), null, layoutParamsAjr), 0);

            // Multiples Bar
            double percentProteines = proteines / 50d;
            double percentGlucides = glucides / 270d;
            double percentLipides = lipides / 70d;
            double percentSodium = sodium / 2.4d;
            double percentFibres = fibres / 25d;

            // One fixed-width LayoutParams object is shared by all five nutrient views, giving
            // them equal width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MTUtils.getRatioForHeight(this.activity, 100), LinearLayout.LayoutParams.WRAP_CONTENT);

            this.viewEnergieDetailsMultipleTopLayout.removeAllViews();
            this.viewEnergieDetailsMultipleBottomLayout.removeAllViews();

            // Proteins and carbohydrates go in the top row; fats, fibre and sodium go in the
            // bottom row. The placeholder branch keeps the same order and colours.
            this.viewEnergieDetailsMultipleTopLayout.addView(this.constructProgressView((int) (percentProteines * 100d), this.getResources().getColor(R.color.orange), this.getResources().getString(R.string.proteines).toUpperCase(), layoutParams));
            this.viewEnergieDetailsMultipleTopLayout.addView(this.constructProgressView((int) (percentGlucides * 100d), this.getResources().getColor(R.color.brown), this.getResources().getString(R.string.glucides).toUpperCase(), layoutParams));
            this.viewEnergieDetailsMultipleBottomLayout.addView(this.constructProgressView((int) (percentLipides * 100d), this.getResources().getColor(R.color.yellow), this.getResources().getString(R.string.lipides).toUpperCase(), layoutParams));
            this.viewEnergieDetailsMultipleBottomLayout.addView(this.constructProgressView((int) (percentFibres * 100d), this.getResources().getColor(R.color.red_default), this.getResources().getString(R.string.fibres).toUpperCase(), layoutParams));
            this.viewEnergieDetailsMultipleBottomLayout.addView(this.constructProgressView((int) (percentSodium * 100d), this.getResources().getColor(R.color.violet_light), this.getResources().getString(R.string.sodium).toUpperCase(), layoutParams));

            // Only the day type selects the daily cumulative subtitle; any other type, null
            // included, selects the text about averaging the displayed curve.
            if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {
                this.viewEnergieDetailsHeaderSubtitleTextView.setText(this.getResources().getString(R.string.cumul_journee));
            } else {
                this.viewEnergieDetailsHeaderSubtitleTextView.setText(this.getResources().getString(R.string.moyenne_donnees_affichees_courbe));
            }

        } else {
            // The placeholder branch rebuilds the same structure as the data branch with every
            // progress set to 0, so the panel keeps its shape when data is missing.
            this.viewEnergieDetailsMultipleTopLayout.removeAllViews();
            this.viewEnergieDetailsMultipleBottomLayout.removeAllViews();

            // A single dash replaces the subtitle, energy and percentage texts, which also drops
            // any spans set by an earlier data reload.
            this.viewEnergieDetailsHeaderSubtitleTextView.setText("-");
            this.viewEnergieDetailsEnergieTextView.setText("-");
            this.viewEnergieDetailsCurrentTextView.setText("-");

            LinearLayout.LayoutParams layoutParamsAjr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsAjr.setMargins(MTUtils.getRatioForHeight(this.activity, 10), 0, MTUtils.getRatioForHeight(this.activity, 10), 0);
            // Same cleanup as in the data branch, so switching from data to no data still leaves a
            // single overall view.
            for (int i = 0; i < this.viewEnergieDetailsCurrentLayout.getChildCount(); i++) {
                if (this.viewEnergieDetailsCurrentLayout.getChildAt(i) instanceof MTCustomProgressView) {
                    this.viewEnergieDetailsCurrentLayout.removeView(this.viewEnergieDetailsCurrentLayout.getChildAt(i));
                }
            }
            // The overall placeholder shows "0%" in the same red colour as the data version.
            this.viewEnergieDetailsCurrentLayout.addView(this.constructProgressView(0, this.getResources().getColor(R.color.red_default), null, layoutParamsAjr), 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MTUtils.getRatioForHeight(this.activity, 100), LinearLayout.LayoutParams.WRAP_CONTENT);

            this.viewEnergieDetailsMultipleTopLayout.addView(this.constructProgressView(0, this.getResources().getColor(R.color.orange), this.getResources().getString(R.string.proteines).toUpperCase(), layoutParams));
            this.viewEnergieDetailsMultipleTopLayout.addView(this.constructProgressView(0, this.getResources().getColor(R.color.brown), this.getResources().getString(R.string.glucides).toUpperCase(), layoutParams));
            this.viewEnergieDetailsMultipleBottomLayout.addView(this.constructProgressView(0, this.getResources().getColor(R.color.yellow), this.getResources().getString(R.string.lipides).toUpperCase(), layoutParams));
            this.viewEnergieDetailsMultipleBottomLayout.addView(this.constructProgressView(0, this.getResources().getColor(R.color.red_default), this.getResources().getString(R.string.fibres).toUpperCase(), layoutParams));
            this.viewEnergieDetailsMultipleBottomLayout.addView(this.constructProgressView(0, this.getResources().getColor(R.color.violet_light), this.getResources().getString(R.string.sodium).toUpperCase(), layoutParams));

        }
    }
}
