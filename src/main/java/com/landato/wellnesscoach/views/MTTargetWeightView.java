/*
 * Shows the user's weight goal on the weights dashboard: the goal in large mixed-typeface text, a
 * plain title line, a sentence with the amount still to go, and a percentage progress bar, or only
 * an error label when no goal is stored. construct inflates and scales the layout and keeps
 * references to the labels that change. reloadDatas then loads the goal through MTTargetDAO and
 * recomputes every label from the weights list. The same list and goal are handed to
 * MTPopupTargetWeight when the edit icon is tapped. reloadDatas must come after construct because
 * it writes into the views that construct looks up.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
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
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTTargetWeightView extends RelativeLayout
{

    private MTMainActivity activity;
    private MTDashboardWeightsFragment dashboardFragment;

    private TextView viewTargetWeightGoalTextView;
    private TextView viewTargetWeightGoalResteTextView;
    private TextView viewTargetWeightGoalTitleTextView;
    private TextView viewTargetWeightGoalProgressTextView;
    private RelativeLayout viewTargetWeightGoalParentProgressBar;
    private ProgressBar viewTargetWeightGoalProgressBar;
    private TextView viewTargetWeightGoalErrorTextView;

    /**
     * Weight entries. reloadDatas takes element 0 as the current weight, and the same list is
     * passed to the edit popup.
     */
    private ArrayList<MTWeight> weights;
    /**
     * Goal read on each reloadDatas. Its reference is overwritten in memory with the current
     * weight, so after a reload with data it no longer holds the value read from the DAO.
     */
    private MTTarget targetWeight;


    public MTTargetWeightView(MTMainActivity activity, MTDashboardWeightsFragment dashboardFragment, ArrayList<MTWeight> weights)
    {

        super(activity);
        this.activity = activity;
        this.weights = weights;
        this.dashboardFragment = dashboardFragment;

        this.construct();
        this.reloadDatas(weights);
    }
    /**
     * Layout-inflation constructor. No weights or dashboard fragment are supplied, so the first
     * reload runs with a null list and keeps the goal's stored reference until reloadDatas is
     * called with data.
     */
    public MTTargetWeightView(MTMainActivity activity, AttributeSet as)
    {

        super(activity, as);
        this.activity = activity;

        this.construct();
        this.reloadDatas(this.weights);
    }

    private void construct()
    {
        // Inflates with attach set to true into this view itself, so the findViewById calls below
        // search the inflated children.
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_target_weight, this, true);

        RelativeLayout viewTargetWeightTopLayout = (RelativeLayout) findViewById(R.id.viewTargetWeightTopLayout);
        MTUtils.scaleView(this.activity, viewTargetWeightTopLayout, MTUtils.LayoutType.LinearLayout);

        ImageView viewTargetWeightTopImageView = (ImageView) findViewById(R.id.viewTargetWeightTopImageView);
        MTUtils.scaleView(this.activity, viewTargetWeightTopImageView, MTUtils.LayoutType.RelativeLayout);

        ImageView viewTargetWeightTopEditImageView = (ImageView) findViewById(R.id.viewTargetWeightTopEditImageView);
        MTUtils.scaleView(this.activity, viewTargetWeightTopEditImageView, MTUtils.LayoutType.RelativeLayout);

        TextView viewTargetWeightTopTextView = (TextView) findViewById(R.id.viewTargetWeightTopTextView);
        MTUtils.scaleView(this.activity, viewTargetWeightTopTextView, MTUtils.LayoutType.RelativeLayout);
        viewTargetWeightTopTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        LinearLayout viewTargetWeightContentLayout = (LinearLayout) findViewById(R.id.viewTargetWeightContentLayout);
        MTUtils.scaleView(this.activity, viewTargetWeightContentLayout, MTUtils.LayoutType.LinearLayout);

        RelativeLayout viewTargetWeightGoalLayout = (RelativeLayout) findViewById(R.id.viewTargetWeightGoalLayout);
        MTUtils.scaleView(this.activity, viewTargetWeightGoalLayout, MTUtils.LayoutType.LinearLayout);

        this.viewTargetWeightGoalTextView = (TextView) findViewById(R.id.viewTargetWeightGoalTextView);
        MTUtils.scaleView(this.activity, this.viewTargetWeightGoalTextView, MTUtils.LayoutType.RelativeLayout);

        LinearLayout viewTargetWeightRightLayout = (LinearLayout) findViewById(R.id.viewTargetWeightRightLayout);
        MTUtils.scaleView(this.activity, viewTargetWeightRightLayout, MTUtils.LayoutType.LinearLayout);

        this.viewTargetWeightGoalTitleTextView = (TextView) findViewById(R.id.viewTargetWeightGoalTitleTextView);
        MTUtils.scaleView(this.activity, this.viewTargetWeightGoalTitleTextView, MTUtils.LayoutType.LinearLayout);
        this.viewTargetWeightGoalTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        this.viewTargetWeightGoalParentProgressBar = (RelativeLayout) findViewById(R.id.viewTargetWeightGoalParentProgressBar);
        MTUtils.scaleView(this.activity, this.viewTargetWeightGoalParentProgressBar, MTUtils.LayoutType.LinearLayout);

        this.viewTargetWeightGoalProgressTextView = (TextView) findViewById(R.id.viewTargetWeightGoalProgressTextView);
        MTUtils.scaleView(this.activity, this.viewTargetWeightGoalProgressTextView, MTUtils.LayoutType.RelativeLayout);
        this.viewTargetWeightGoalProgressTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        this.viewTargetWeightGoalProgressBar = (ProgressBar) findViewById(R.id.viewTargetWeightGoalProgressBar);
        MTUtils.scaleView(this.activity, this.viewTargetWeightGoalProgressBar, MTUtils.LayoutType.RelativeLayout);
        // The bar works on a 0–100 scale; reloadDatas multiplies its fraction by 100 to fit it.
        this.viewTargetWeightGoalProgressBar.setMax(100);
        this.viewTargetWeightGoalProgressBar.setProgress(0);

        this.viewTargetWeightGoalResteTextView = (TextView) findViewById(R.id.viewTargetWeightGoalResteTextView);
        MTUtils.scaleView(this.activity, this.viewTargetWeightGoalResteTextView, MTUtils.LayoutType.LinearLayout);
        this.viewTargetWeightGoalResteTextView.setTypeface(MTFonts.getOpenLightItalic(this.activity));

        this.viewTargetWeightGoalErrorTextView = (TextView) findViewById(R.id.viewTargetWeightGoalErrorTextView);
        MTUtils.scaleView(this.activity, this.viewTargetWeightGoalErrorTextView, MTUtils.LayoutType.LinearLayout);
        this.viewTargetWeightGoalErrorTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));


        // The edit icon is the only control given a click listener here; it opens the goal editor.
        viewTargetWeightTopEditImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)

            {
                MTTargetWeightView.this.editAction();
            }
        });
    }

    private void editAction()
    {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The popup receives the loaded goal, which is null when no goal exists, plus this view
        // and the current weights list.
        MTPopupTargetWeight popupTargetWeight = new MTPopupTargetWeight(this.activity, this.targetWeight, this, this.weights);
        popupTargetWeight.setLayoutParams(layoutParams);

        this.activity.showPopup(popupTargetWeight);
    }

    public MTDashboardWeightsFragment getDashboardFragment()
    {
        return dashboardFragment;
    }

    public ArrayList<MTWeight> getWeights()
    {
        return weights;
    }

    /**
     * Replaces the list, reloads the goal and refreshes every label in one call, switching between
     * the goal views and the error label.
     */
    public void reloadDatas(ArrayList<MTWeight> weights)
    {
        this.weights = weights;

        // The goal is read again on every call, for the activity's current user and category 1, so
        // a reload picks up whatever the DAO returns at that moment.
        this.targetWeight = MTTargetDAO.getTargetForUserAndCategory(this.activity,  this.activity.getUser(), 1);

        if (this.targetWeight != null)
        {
            this.viewTargetWeightGoalErrorTextView.setVisibility(View.GONE);
            this.viewTargetWeightGoalTextView.setVisibility(View.VISIBLE);
            this.viewTargetWeightGoalTitleTextView.setVisibility(View.VISIBLE);
            this.viewTargetWeightGoalResteTextView.setVisibility(View.VISIBLE);
            this.viewTargetWeightGoalParentProgressBar.setVisibility(View.VISIBLE);

            // Keeps the stored reference before it is overwritten below; it serves as the starting
            // point of the progress ratio.
            double targetWeightProgress = this.targetWeight.getReference();

            // With weights present, element 0 becomes the goal's reference. With a null or empty
            // list the stored reference stays, so the ratio below comes out as 0 and the bar is
            // hidden.
            if (weights != null && weights.size() > 0)
            {
                MTWeight weightCurrent = weights.get(0);
                this.targetWeight.setReference((float) weightCurrent.getWeight());
            }

            String buffer = "";
            String unitType = "Weight";

            buffer = this.getResources().getString(R.string.atteindre).toUpperCase();
            buffer += " ";
            // The goal is converted by MTUnitUtils and cast to int, which drops any fraction from
            // the displayed goal.
            buffer += (int)MTUnitUtils.recoverValueByStandartUnit(this.activity, unitType, this.targetWeight.getValue());
            buffer += MTUnitUtils.getUnitIndicativeWithName(this.activity, unitType, false).toLowerCase();

            // unitValue is found in buffer with indexOf to split the text into three spans. The
            // first span ends one character before the number, which leaves out the separating
            // space.
            String unitValue = MTUtils.getNumericInString(buffer);

            SpannableStringBuilder weightSpannable = new SpannableStringBuilder(buffer);
            weightSpannable.setSpan (new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(this.activity)), 0, buffer.indexOf(unitValue) - 1, 0);
            weightSpannable.setSpan(new MTCustomTypefaceSpan("", MTFonts.getMisoBold(this.activity)), buffer.indexOf(unitValue), buffer.indexOf(unitValue) + unitValue.length(), 0);
            weightSpannable.setSpan (new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(this.activity)), buffer.indexOf(unitValue) + unitValue.length(), buffer.length(), 0);

            // Only the number is drawn three times larger than the text around it.
            weightSpannable.setSpan(new RelativeSizeSpan(3f), buffer.indexOf(unitValue), buffer.indexOf(unitValue) + unitValue.length(), 0);
            this.viewTargetWeightGoalTextView.setText(weightSpannable);

            // Same text as the goal label, but plain and without spans.
            String titleText = "";
            titleText = this.getResources().getString(R.string.atteindre).toUpperCase();
            titleText += " ";
            titleText += (int)MTUnitUtils.recoverValueByStandartUnit(this.activity, unitType, this.targetWeight.getValue());
            titleText += MTUnitUtils.getUnitIndicativeWithName(this.activity, unitType, false).toLowerCase();
            this.viewTargetWeightGoalTitleTextView.setText(titleText);

            String resteText = "";
            double difference = 0;
            double progress = -1;

            // The direction chooses the message: a goal above the current weight selects the gain
            // text, otherwise the loss text. Either branch leaves difference as the non-negative
            // gap.
            if (this.targetWeight.getValue() > this.targetWeight.getReference())
            {
                difference = this.targetWeight.getValue() - this.targetWeight.getReference();
                resteText = this.getResources().getString(R.string.encore_effort_prendre);
            }
            else
            {
                difference = this.targetWeight.getReference() - this.targetWeight.getValue();
                resteText = this.getResources().getString(R.string.encore_effort_perdre);
            }

            // Fraction of the way from the starting reference to the goal. For example, start 80,
            // goal 70 and current 75 give (75-80)/(70-80) = 0.5, shown as 50%. A current weight of
            // 82 gives -0.2, which hides the bar below.
            progress =  (this.targetWeight.getReference() - targetWeightProgress) / (this.targetWeight.getValue() - targetWeightProgress);

            // An exact match replaces the ratio with 1, so a reached goal shows 100% and the
            // reached-goal text.
            if (difference == 0)
            {
                resteText = this.getResources().getString(R.string.cible_atteinte);
                progress = 1;
            }
            else
            {
                // The %@ placeholder in the chosen string is replaced by the gap, converted to the
                // display unit, with two decimals and the lowercase unit name.
                resteText = resteText.replace("%@", String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(this.activity, unitType, difference)) + " " + MTUnitUtils.getUnitIndicativeWithName(this.activity, unitType, false).toLowerCase());
            }

            // The int casts below truncate, so a fraction of 0.456 shows as 45%.
            progress = progress * 100;
            this.viewTargetWeightGoalProgressTextView.setText(((int)progress) + "%");
            this.viewTargetWeightGoalProgressBar.setProgress((int) progress);
            // Percentage and bar are hidden when progress is 0 or negative, so no change, or a
            // change away from the goal, shows no bar.
            this.viewTargetWeightGoalProgressTextView.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
            this.viewTargetWeightGoalProgressBar.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);

            this.viewTargetWeightGoalResteTextView.setText(resteText);
        }
        else
        {
            // With no stored goal, only the error label stays visible.
            this.viewTargetWeightGoalErrorTextView.setVisibility(View.VISIBLE);
            this.viewTargetWeightGoalTextView.setVisibility(View.GONE);
            this.viewTargetWeightGoalTitleTextView.setVisibility(View.GONE);
            this.viewTargetWeightGoalResteTextView.setVisibility(View.GONE);
            this.viewTargetWeightGoalParentProgressBar.setVisibility(View.GONE);
        }
    }

    public void setDashboardFragment(MTDashboardWeightsFragment dashboardFragment)
    {
        this.dashboardFragment = dashboardFragment;
    }

    /**
     * Replaces the list without touching the labels; only reloadDatas updates the display.
     */
    public void setWeights(ArrayList<MTWeight> weights)
    {
        this.weights = weights;
    }

}
