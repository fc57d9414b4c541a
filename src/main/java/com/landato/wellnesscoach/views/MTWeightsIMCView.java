/*
 * Renders a dashboard card with the most recent weight entry, the gap to the user's weight target,
 * and an IMC value with a gauge; tapping the header opens a detail screen. Both constructors call
 * construct() to inflate the layout and cache the text views, then call reloadDatas() to fill
 * them. That order matters because reloadDatas writes into the cached views. The weights field is
 * shared state: reloadDatas replaces it, and the header click handler reads it to choose between
 * the detail fragment and a no-data popup.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTWeightsIMCView extends RelativeLayout {

    /**
     * Hosting activity, used as the Context and as the source of the current user, fragment
     * navigation and popups.
     */
    private MTMainActivity activity = null;

    private TextView viewWeightsImcHeaderDateTextView = null;

    private TextView viewWeightsImcWeightsTextView = null;

    private TextView viewWeightsImcBottomTextView = null;
    private TextView viewWeightsImcTopCibleValueTextView = null;

    /**
     * Latest list handed to reloadDatas, whose element 0 is the entry displayed; it is read again
     * when the header is tapped, so a click reflects the most recent reload.
     */
    private ArrayList<MTWeight> weights = null;

    /**
     * Passed on to the detail fragment and to the no-data popup; it stays null when the view is
     * built through the AttributeSet constructor.
     */
    private MTDashboardFragment dashboardFragment = null;

    /**
     * Gauge created in code by construct(), which receives the raw IMC value on each reload.
     */
    private MTImcView imcView = null;

    /**
     * No weights are supplied here, so the weights field is still null when reloadDatas runs and
     * every row shows "-".
     */
    public MTWeightsIMCView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);

        this.activity = activity;

        construct();
        reloadDatas(weights);
    }

    /**
     * construct() must run before reloadDatas because reloadDatas writes into the text views that
     * construct() looks up and stores in fields.
     */
    public MTWeightsIMCView(MTMainActivity activity, ArrayList<MTWeight> weights, MTDashboardFragment dashboardFragment) {
        super(activity);

        this.activity = activity;

        this.weights = weights;

        this.dashboardFragment = dashboardFragment;

        construct();
        reloadDatas(this.weights);
    }

    /**
     * Inflates view_weights_imc with attachToRoot true so its children are added to this layout
     * and findViewById can reach them; each view is then scaled through MTUtils.scaleView and
     * given its typeface.
     */
    private void construct() {
        //Inflate view
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_weights_imc, this, true);

        //Header
        RelativeLayout viewWeightsImcHeaderLayout = (RelativeLayout)findViewById(R.id.viewWeightsImcHeaderLayout);
        MTUtils.scaleView(activity, viewWeightsImcHeaderLayout, MTUtils.LayoutType.LinearLayout);
        TextView viewWeightsImcHeaderTitleTextView = (TextView)findViewById(R.id.viewWeightsImcHeaderTitleTextView);
        MTUtils.scaleView(activity, viewWeightsImcHeaderTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewWeightsImcHeaderTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
        // The title is upper-cased at runtime rather than in the string resource.
        viewWeightsImcHeaderTitleTextView.setText(getResources().getString(R.string.poids_imc).toUpperCase());
        viewWeightsImcHeaderDateTextView = (TextView)findViewById(R.id.viewWeightsImcHeaderDateTextView);
        MTUtils.scaleView(activity, viewWeightsImcHeaderDateTextView, MTUtils.LayoutType.LinearLayout);
        viewWeightsImcHeaderDateTextView.setTypeface(MTFonts.getOpenLight(activity));
        ImageView popupImageView = (ImageView)findViewById(R.id.viewWeightsImcHeaderAccessory);
        MTUtils.scaleView(activity, popupImageView, MTUtils.LayoutType.RelativeLayout);

        //Content
        LinearLayout viewWeightsImcContentLayout = (LinearLayout)findViewById(R.id.viewWeightsImcContentLayout);
        MTUtils.scaleView(activity, viewWeightsImcContentLayout, MTUtils.LayoutType.LinearLayout);

        //Weights
        RelativeLayout viewWeightsImcContentTopLayout = (RelativeLayout)findViewById(R.id.viewWeightsImcContentTopLayout);
        MTUtils.scaleView(activity, viewWeightsImcContentTopLayout, MTUtils.LayoutType.LinearLayout);
        viewWeightsImcWeightsTextView = (TextView)findViewById(R.id.viewWeightsImcWeightsTextView);
        MTUtils.scaleView(activity, viewWeightsImcWeightsTextView, MTUtils.LayoutType.RelativeLayout);
        viewWeightsImcWeightsTextView.setTypeface(MTFonts.getMisoBold(activity));

        LinearLayout viewWeightsImcTopCibleLayout = (LinearLayout)findViewById(R.id.viewWeightsImcTopCibleLayout);
        MTUtils.scaleView(activity, viewWeightsImcTopCibleLayout, MTUtils.LayoutType.RelativeLayout);

        TextView viewWeightsImcTopCibleTitleTextView = (TextView)findViewById(R.id.viewWeightsImcTopCibleTitleTextView);
        MTUtils.scaleView(activity, viewWeightsImcTopCibleTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewWeightsImcTopCibleTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewWeightsImcTopCibleValueTextView = (TextView)findViewById(R.id.viewWeightsImcTopCibleValueTextView);
        MTUtils.scaleView(activity, viewWeightsImcTopCibleValueTextView, MTUtils.LayoutType.LinearLayout);
        viewWeightsImcTopCibleValueTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        //Separator
        View viewWeightsImcSeparator = (View)findViewById(R.id.viewWeightsImcSeparator);
        MTUtils.scaleView(activity, viewWeightsImcSeparator, MTUtils.LayoutType.LinearLayout);

        //IMC
        RelativeLayout viewWeightsImcBottomLayout = (RelativeLayout)findViewById(R.id.viewWeightsImcBottomLayout);
        MTUtils.scaleView(activity, viewWeightsImcBottomLayout, MTUtils.LayoutType.LinearLayout);
        viewWeightsImcBottomTextView = (TextView)findViewById(R.id.viewWeightsImcBottomTextView);
        MTUtils.scaleView(activity, viewWeightsImcBottomTextView, MTUtils.LayoutType.RelativeLayout);
        viewWeightsImcBottomTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        RelativeLayout imcBarLayout = (RelativeLayout)findViewById(R.id.viewWeightsImcBottomBarLayout);
        MTUtils.scaleView(activity, imcBarLayout, MTUtils.LayoutType.RelativeLayout);
        // The gauge is built in code and given fill-parent params so it occupies the whole bar
        // container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        imcView = new MTImcView(activity, 0, MTUtils.getRatioForHeight(activity, 200));
        imcView.setLayoutParams(params);
        imcBarLayout.addView(imcView);

        //Action
        viewWeightsImcHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightsAction();
            }
        });
    }
    /**
     * Logs a tracking event first. With at least one entry it pushes the weight detail fragment
     * carrying the same list and dashboard; otherwise it shows a no-data popup configured through
     * loadWithWeight().
     */
    private void weightsAction() {
        MTTracking.trackView(activity, "Widget mon poids");

        if (weights != null && weights.size() > 0) {
            MTDashboardWeightsFragment mtDashboardWeightsFragment = new MTDashboardWeightsFragment();
            mtDashboardWeightsFragment.setDashboard(dashboardFragment);
            mtDashboardWeightsFragment.setWeights(weights);
            activity.pushFragment(mtDashboardWeightsFragment, true);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            MTPopupNoDatas mtPopupNoDatas = new MTPopupNoDatas(activity, dashboardFragment);
            mtPopupNoDatas.loadWithWeight();
            mtPopupNoDatas.setLayoutParams(params);
            activity.showPopup(mtPopupNoDatas);
        }
    }
    /**
     * Stores the list, then fills the date, weight, target and IMC rows from its first element; a
     * null or empty list resets all four text views to "-".
     */
    public void reloadDatas(ArrayList<MTWeight> weights) {
        this.weights = weights;

        if (weights != null && weights.size()>0) {
            // Only index 0 is read, so callers must order the list with the entry to display
            // first.
            MTWeight lastWeight = weights.get(0);

            viewWeightsImcHeaderDateTextView.setText(lastWeight.getFormatDateHour());

            //Weight
            String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
            // The stored weight is converted from the standard unit to the user's unit and
            // formatted with two decimals, so a converted value of 72.5 becomes "72.50" followed
            // by the unit label.
            String weightStr = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", lastWeight.getWeight())) + unit;
            SpannableStringBuilder builder = new SpannableStringBuilder(weightStr);
            // Doubles the size of the numeric part only, ending the span where the unit label
            // begins.
            if (weightStr.indexOf(unit) != -1) {
                builder.setSpan(new RelativeSizeSpan(2f), 0, weightStr.indexOf(unit), 0);
            }
            viewWeightsImcWeightsTextView.setText(builder);


            //Cible
            MTTarget cible = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 1);
            if (cible != null) {
                double value = cible.getValue();
                // The difference is in standard units and is positive when the user is above the
                // target.
                double writtenValue = lastWeight.getWeight() - value;

                // The sign shows the change still needed, so it is the inverse of the difference.
                // With a conversion factor of one, weight 80 and target 75 give a difference of 5
                // and read "(- 5.00 ...)", while weight 70 gives -5 and reads "(+ 5.00 ...)". An
                // exact match gets no sign.
                String moreLess = "(";
                if (writtenValue < 0)
                    moreLess += "+ ";
                else if (writtenValue > 0)
                    moreLess += "- ";

                // The magnitude is converted and formatted, and any comma from the locale's
                // decimal separator is replaced by a dot.
                String writeValue = moreLess + String.format("%.2f", Math.abs(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", writtenValue))).replace(",", ".");
                writeValue += " ";
                writeValue += MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();
                writeValue += ")";

                // The full row is the converted target value, the lower-cased unit, then the
                // bracketed difference.
                String cibleStr = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", value)) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase() + " " + writeValue;
                SpannableStringBuilder cibleBuilder = new SpannableStringBuilder(cibleStr);
                // The bracketed part is styled light and red, and the text before it semibold and
                // dark gray; indexOf(writeValue) finds the boundary between the two ranges.
                cibleBuilder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), cibleStr.indexOf(writeValue), cibleStr.length(), 0);
                cibleBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_default)), cibleStr.indexOf(writeValue), cibleStr.length(), 0);
                cibleBuilder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, cibleStr.indexOf(writeValue), 0);
                cibleBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_dark)), 0, cibleStr.indexOf(writeValue), 0);

                viewWeightsImcTopCibleValueTextView.setText(cibleBuilder);
            } else {
                viewWeightsImcTopCibleValueTextView.setText("-");
            }

            //IMC
            String imcStr = String.format("%.1f", MTUtils.imcWithWeightAndSize(lastWeight.getWeight(), activity.getUser().getSize())).replace(",", ".");
            String imcStrFull = getResources().getString(R.string.imc) + " " + imcStr;
            if (imcView != null)
                imcView.updateImcValue(MTUtils.imcWithWeightAndSize(lastWeight.getWeight(), activity.getUser().getSize()));

            SpannableStringBuilder imcBuilder = new SpannableStringBuilder(imcStrFull);
            // The number is shown in dark gray and the label before it in black.
            imcBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_dark)), imcStrFull.indexOf(imcStr), imcStrFull.length(), 0);
            imcBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, imcStrFull.indexOf(imcStr), 0);

            viewWeightsImcBottomTextView.setText(imcBuilder);
        } else {
            viewWeightsImcHeaderDateTextView.setText("-");

            viewWeightsImcWeightsTextView.setText("-");

            viewWeightsImcBottomTextView.setText("-");
            viewWeightsImcTopCibleValueTextView.setText("-");
        }
    }
}
