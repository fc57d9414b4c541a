/*
 * Shows a blood pressure card with heartbeat, systolic and diastolic values and a date header, in
 * one of two modes chosen by the share flag. Share mode shows the share header and draws from
 * averaged values, where index 0 is heartbeat, 1 is systolic and 2 is diastolic. Normal mode shows
 * the regular header and the first MTTension of the list with its date. Each constructor stores
 * state, calls construct() to inflate the layout and wire the click listeners, then calls
 * reloadDatas(), which callers can run again later to refresh the numbers. Tapping the header
 * opens a detail fragment or a no-data popup, the info button opens a help popup, and the share
 * button hands off to the host fragment.
 */
package com.landato.wellnesscoach.views;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardTensionFragment;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.ArrayList;

public class MTTensionView extends RelativeLayout
{
    /**
     * Host activity, used for inflation, fonts, scaling, popups, tracking and pushing fragments.
     */
    private MTMainActivity activity;
    /**
     * Host fragment. tensionAction() casts it to MTDashboardFragment, and the share button acts
     * only when it is an MTDashboardTensionFragment. The first constructor leaves it null.
     */
    private Fragment fragment;
    
    /**
     * Written only by reloadDatas(), which sets it in normal mode and sets "-" when there is no
     * data.
     */
    private TextView viewTensionHeaderDateTextView;
    
    /**
     * These three value views are kept as fields because reloadDatas() fills them after
     * construct() has looked them up. reloadDatas() must not run before construct().
     */
    private TextView viewTensionRythmeCardiaqueValueTextView;
    private TextView viewTensionSystoliqueValueTextView;
    private TextView viewTensionDiastoliqueValueTextView;
    
    /**
     * Must be set before construct() runs, since construct() reads it to pick the visible header.
     * Only the second constructor can make it true.
     */
    private boolean share = false;
    /**
     * Newest data given to reloadDatas(). tensionAction() reads it to choose between the detail
     * screen and the no-data popup. Normal mode shows only index 0.
     */
    private ArrayList<MTTension> tensions;
    /**
     * Read only in share mode, and only when it holds exactly three entries: heartbeat, systolic,
     * diastolic.
     */
    private ArrayList<Double> avgValues;
    
    /**
     * Leaves share false and both lists null, so the final reloadDatas() call shows "-" in all
     * four text views.
     */
    public MTTensionView(MTMainActivity activity, AttributeSet attrs)
    {
        super(activity, attrs);
        this.activity = activity;
        
        this.construct();
        
        this.reloadDatas(this.tensions, this.avgValues);
    }
    
    /**
     * Fields are assigned before construct(), because construct() reads share and the share button
     * listener reads fragment.
     */
    public MTTensionView(MTMainActivity activity, boolean share, Fragment fragment, ArrayList<MTTension> tensions, ArrayList<Double> avgValues)
    {
        super(activity);
        this.activity = activity;
        this.share = share;
        this.fragment = fragment;
        this.tensions = tensions;
        this.avgValues = avgValues;
        
        this.construct();
        
        this.reloadDatas(this.tensions, this.avgValues);
    }
    
    /**
     * Inflates view_tension into this view, then scales each child with MTUtils.scaleView. The
     * LayoutType passed matches the kind of layout that child is scaled for. Sets fonts and header
     * texts, shows one header, and attaches three click listeners.
     */
    private void construct()
    {
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated children become children of this view, so the
        // findViewById calls below can find them on this.
        inflater.inflate(R.layout.view_tension, this, true);
        
        RelativeLayout viewTensionHeaderLayout = (RelativeLayout) this
                .findViewById(R.id.viewTensionHeaderLayout);
        MTUtils.scaleView(this.activity, viewTensionHeaderLayout, LayoutType.LinearLayout);
        
        TextView viewTensionHeaderTitleTextView = (TextView) this
                .findViewById(R.id.viewTensionHeaderTitleTextView);
        MTUtils.scaleView(this.activity, viewTensionHeaderTitleTextView, LayoutType.LinearLayout);
        viewTensionHeaderTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
        // The title is uppercased at runtime, so the string resource can be stored in normal case.
        viewTensionHeaderTitleTextView.setText(this.getResources().getString(R.string.ma_tension)
                .toUpperCase());
        
        this.viewTensionHeaderDateTextView = (TextView) this
                .findViewById(R.id.viewTensionHeaderDateTextView);
        MTUtils.scaleView(this.activity, this.viewTensionHeaderDateTextView, LayoutType.LinearLayout);
        this.viewTensionHeaderDateTextView.setTypeface(MTFonts.getOpenLight(activity));
        
        ImageView viewTensionHeaderAccessory = (ImageView) this
                .findViewById(R.id.viewTensionHeaderAccessory);
        MTUtils.scaleView(this.activity, viewTensionHeaderAccessory, LayoutType.RelativeLayout);
        
        RelativeLayout viewTensionTopShareLayout = (RelativeLayout) this
                .findViewById(R.id.viewTensionTopShareLayout);
        MTUtils.scaleView(this.activity, viewTensionTopShareLayout, LayoutType.LinearLayout);
        
        TextView viewTensionHeaderShareTitleTextView = (TextView) this
                .findViewById(R.id.viewTensionHeaderShareTitleTextView);
        MTUtils.scaleView(this.activity, viewTensionHeaderShareTitleTextView, LayoutType.LinearLayout);
        viewTensionHeaderShareTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
        
        TextView viewTensionHeaderShareSubtitleTextView = (TextView) this
                .findViewById(R.id.viewTensionHeaderShareSubtitleTextView);
        MTUtils.scaleView(this.activity, viewTensionHeaderShareSubtitleTextView, LayoutType.LinearLayout);
        viewTensionHeaderShareSubtitleTextView.setTypeface(MTFonts.getOpenLight(activity));
        
        ImageView viewTensionHeaderShareButton = (ImageView) this
                .findViewById(R.id.viewTensionHeaderShareButton);
        MTUtils.scaleView(this.activity, viewTensionHeaderShareButton, LayoutType.RelativeLayout);
        
        ImageView viewTensionHeaderShareInfosButton = (ImageView) this
                .findViewById(R.id.viewTensionHeaderShareInfosButton);
        MTUtils.scaleView(this.activity, viewTensionHeaderShareInfosButton, LayoutType.RelativeLayout);
        
        // Exactly one of the two headers is visible. In share mode the regular header is GONE, so
        // its tap handler cannot fire there.
        if (this.share)
        {
            viewTensionTopShareLayout.setVisibility(View.VISIBLE);
            viewTensionHeaderLayout.setVisibility(View.GONE);
        }
        else
        {
            viewTensionHeaderLayout.setVisibility(View.VISIBLE);
            viewTensionTopShareLayout.setVisibility(View.GONE);
        }
        
        LinearLayout viewTensionContentLayout = (LinearLayout) this
                .findViewById(R.id.viewTensionContentLayout);
        MTUtils.scaleView(this.activity, viewTensionContentLayout, LayoutType.LinearLayout);
        
        RelativeLayout viewTensionLeftLayout = (RelativeLayout) this
                .findViewById(R.id.viewTensionLeftLayout);
        MTUtils.scaleView(this.activity, viewTensionLeftLayout, LayoutType.LinearLayout);
        
        TextView viewTensionRythmeCardiaqueTextView = (TextView) this
                .findViewById(R.id.viewTensionRythmeCardiaqueTextView);
        MTUtils.scaleView(this.activity, viewTensionRythmeCardiaqueTextView, LayoutType.LinearLayout);
        viewTensionRythmeCardiaqueTextView.setTypeface(MTFonts.getOpenSemibold(activity));
        viewTensionRythmeCardiaqueTextView.setText(this.getResources().getString(R.string.rythme_saut_cardiaque).toUpperCase());
        
        this.viewTensionRythmeCardiaqueValueTextView = (TextView) this
                .findViewById(R.id.viewTensionRythmeCardiaqueValueTextView);
        MTUtils.scaleView(this.activity, this.viewTensionRythmeCardiaqueValueTextView, LayoutType.LinearLayout);
        this.viewTensionRythmeCardiaqueValueTextView.setTypeface(MTFonts.getMisoBold(activity));
        
        RelativeLayout viewTensionCenterLayout = (RelativeLayout) this
                .findViewById(R.id.viewTensionCenterLayout);
        MTUtils.scaleView(this.activity, viewTensionCenterLayout, LayoutType.LinearLayout);
        
        TextView viewTensionSystoliqueTextView = (TextView) this
                .findViewById(R.id.viewTensionSystoliqueTextView);
        MTUtils.scaleView(this.activity, viewTensionSystoliqueTextView, LayoutType.LinearLayout);
        viewTensionSystoliqueTextView.setTypeface(MTFonts.getOpenSemibold(activity));
        
        this.viewTensionSystoliqueValueTextView = (TextView) this
                .findViewById(R.id.viewTensionSystoliqueValueTextView);
        MTUtils.scaleView(this.activity, this.viewTensionSystoliqueValueTextView, LayoutType.LinearLayout);
        this.viewTensionSystoliqueValueTextView.setTypeface(MTFonts.getMisoBold(activity));
        
        RelativeLayout viewTensionRightLayout = (RelativeLayout) this
                .findViewById(R.id.viewTensionRightLayout);
        MTUtils.scaleView(this.activity, viewTensionRightLayout, LayoutType.LinearLayout);
        
        TextView viewTensionDiastoliqueTextView = (TextView) this
                .findViewById(R.id.viewTensionDiastoliqueTextView);
        MTUtils.scaleView(this.activity, viewTensionDiastoliqueTextView, LayoutType.LinearLayout);
        viewTensionDiastoliqueTextView.setTypeface(MTFonts.getOpenSemibold(activity));
        
        this.viewTensionDiastoliqueValueTextView = (TextView) this
                .findViewById(R.id.viewTensionDiastoliqueValueTextView);
        MTUtils.scaleView(this.activity, this.viewTensionDiastoliqueValueTextView, LayoutType.LinearLayout);
        this.viewTensionDiastoliqueValueTextView.setTypeface(MTFonts.getMisoBold(activity));
        
        View viewTensionSeparatorLeft = (View) this
                .findViewById(R.id.viewTensionSeparatorLeft);
        MTUtils.scaleView(this.activity, viewTensionSeparatorLeft, LayoutType.LinearLayout);
        
        View viewTensionSeparatorRight = (View) this
                .findViewById(R.id.viewTensionSeparatorRight);
        MTUtils.scaleView(this.activity, viewTensionSeparatorRight, LayoutType.LinearLayout);
        
        // The info button opens the help popup.
        viewTensionHeaderShareInfosButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                helpAction();
            }
        });
        
        // A tap anywhere on the regular header runs tensionAction().
        viewTensionHeaderLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tensionAction();
            }
        });
        
        viewTensionHeaderShareButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With any other fragment type, or a null fragment, the share button does nothing.
                if(fragment instanceof MTDashboardTensionFragment)
                {
                    ((MTDashboardTensionFragment) fragment).shareAction();
                }
            }
        });
    }
    
    /**
     * Builds a full-screen MTPopupHelp with the help title and tension info text. Its height comes
     * from MTUtils.getRatioForHeight(activity, 400). The activity shows it as an overlay.
     */
    private void helpAction()
    {
        RelativeLayout.LayoutParams layoutCouple = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        
        final MTPopupHelp popup = new MTPopupHelp(activity,
                getResources().getString(R.string.aide),
                getResources().getString(R.string.overlay_info_tension),
                MTUtils.getRatioForHeight(activity, 400));
        popup.setLayoutParams(layoutCouple);
        // Both positive and negative answers just close the popup; neither changes any state.
        popup.setOnPopupListener(new MTPopupView.MTPopupListener()
        {
            @Override
            public void positiveAction(MTPopupView popupView)
            {
                popup.close(true);
            }
            
            @Override
            public void negativeAction(MTPopupView popupView)
            {
                popup.close(true);
            }
        });
        
        activity.showPopup(popup);
    }
    
    /**
     * Logs a tracking event for the widget first, so every tap is counted whatever branch follows.
     * Needs fragment to be an MTDashboardFragment or null, or the casts below throw
     * ClassCastException.
     */
    private void tensionAction()
    {
        MTTracking.trackView(this.activity, "Widget ma tension");
        
        // A null or empty list falls to the no-data popup instead of an empty detail screen.
        if(this.tensions != null && this.tensions.size() > 0)
        {
            MTDashboardTensionFragment tensionFragment = new MTDashboardTensionFragment();
            tensionFragment
                    .setDashboard((MTDashboardFragment) this.fragment);
            // The detail fragment gets the same list reference this view holds, not a copy.
            tensionFragment.setTensions(this.tensions);
            activity.pushFragment(tensionFragment, true);
        }
        else
        {
            LayoutParams layoutCouple = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The popup receives the dashboard fragment, and loadWithTension() sets it up for the
            // tension case before it is shown.
            final MTPopupNoDatas popupNoDatas = new MTPopupNoDatas(activity, (MTDashboardFragment) this.fragment);
            popupNoDatas.loadWithTension();
            popupNoDatas.setLayoutParams(layoutCouple);
            activity.showPopup(popupNoDatas);
        }
    }
    
    /**
     * Stores the new lists first, so later taps in tensionAction() use them, then renders by mode.
     * Each value is shown as an integer followed by a lowercased unit. A RelativeSizeSpan(2)
     * covers the number, from index 0 up to where the unit starts, so digits draw at twice the
     * unit's size. Example: heartbeat 72.6 with unit u becomes "72" + u, with the span on
     * characters 0 to 2.
     */
    public void reloadDatas(ArrayList<MTTension> tensions, ArrayList<Double> avgValues)
    {
        this.tensions = tensions;
        this.avgValues = avgValues;
        
        if(this.share)
        {
            // Any other list size, including null, shows dashes. When the averages are used, this
            // branch never writes the date view, so it keeps its earlier text.
            if(avgValues != null && avgValues.size() == 3)
            {
                double systolic = (double) avgValues.get(1);
                double diastolic = (double) avgValues.get(2);
                double hearthbeat = (double) avgValues.get(0);
                
                String uppString = this.getResources().getString(R.string.bpm).toLowerCase();
                // Built before the positivity check. The positive branch rebuilds the same text as
                // bpm only to find where the unit starts.
                SpannableStringBuilder builderHearthbeat = new SpannableStringBuilder((int) hearthbeat + uppString);
                // A heartbeat average of zero or less counts as missing and shows "-". The two
                // pressure values below follow the same rule.
                if(hearthbeat > 0)
                {
                    String value = this.getResources().getString(R.string.bpm).toLowerCase();
                    String bpm = (int) hearthbeat + value;
                    builderHearthbeat.setSpan(new RelativeSizeSpan(2), 0,
                            bpm.indexOf(value), 0);
                    this.viewTensionRythmeCardiaqueValueTextView.setText(builderHearthbeat);
                }
                else
                {
                    this.viewTensionRythmeCardiaqueValueTextView.setText("-");
                }
                
                if(systolic > 0)
                {
                    // The unit label comes from the "Pressure" setting. The average is cut to int
                    // before conversion by recoverValueByStandartUnit, and the result is cut to
                    // int again. For example, 121.8 goes in as 121, and any fraction in the
                    // converted value is dropped.
                    String unitIndicative = MTUnitUtils.getUnitIndicativeWithName(
                            activity, "Pressure", false).toLowerCase();
                    String finalValue = (int) MTUnitUtils
                            .recoverValueByStandartUnit(activity,
                                    "Pressure", (int) systolic)
                            + unitIndicative;
                    SpannableStringBuilder builder = new SpannableStringBuilder(finalValue);
                    // The span ends where the unit text begins, so only the number is enlarged.
                    builder.setSpan(new RelativeSizeSpan(2), 0,
                            finalValue.indexOf(unitIndicative), 0);
                    
                    this.viewTensionSystoliqueValueTextView.setText(builder);
                }
                else
                {
                    this.viewTensionSystoliqueValueTextView.setText("-");
                }
                
                if(diastolic > 0)
                {
                    String unitIndicative = MTUnitUtils.getUnitIndicativeWithName(
                            activity, "Pressure", false).toLowerCase();
                    String finalValue = (int) MTUnitUtils
                            .recoverValueByStandartUnit(activity,
                                    "Pressure", (int) diastolic)
                            + unitIndicative;
                    SpannableStringBuilder builder = new SpannableStringBuilder(finalValue);
                    builder.setSpan(new RelativeSizeSpan(2), 0,
                            finalValue.indexOf(unitIndicative), 0);
                    
                    this.viewTensionDiastoliqueValueTextView.setText(builder);
                }
                else
                {
                    this.viewTensionDiastoliqueValueTextView.setText("-");
                }
            }
            else
            {
                this.viewTensionRythmeCardiaqueValueTextView.setText("-");
                this.viewTensionSystoliqueValueTextView.setText("-");
                this.viewTensionDiastoliqueValueTextView.setText("-");
                this.viewTensionHeaderDateTextView.setText("-");
            }
        }
        else
        {
            // Only the first entry is shown, and it is not checked for positive values. A stored
            // zero shows as a number, not a dash.
            if(tensions != null && tensions.size() > 0)
            {
                MTTension tension = tensions.get(0);
                this.viewTensionHeaderDateTextView.setText(tension.getFormatDateHour());
                
                String uppString = this.getResources().getString(R.string.bpm).toLowerCase();
                // The heartbeat is joined as returned by getHearthbeat(), with no int cast, so its
                // text form depends on that getter's type.
                SpannableStringBuilder builderHearthbeat = new SpannableStringBuilder(
                        tension.getHearthbeat() + uppString);
                String bpm = tension.getHearthbeat() + uppString;
                builderHearthbeat.setSpan(new RelativeSizeSpan(2), 0,
                        bpm.indexOf(uppString), 0);
                this.viewTensionRythmeCardiaqueValueTextView
                        .setText(builderHearthbeat);
                
                // Looked up once and shared by systolic and diastolic, so both always show the
                // same pressure unit.
                final String unitIndicative = MTUnitUtils
                        .getUnitIndicativeWithName(activity,
                                "Pressure", false).toLowerCase();
                // Same conversion as in share mode: the stored value is converted through the unit
                // settings, then cut to int before the unit is appended.
                final String finalValueSystolic = (int) MTUnitUtils
                        .recoverValueByStandartUnit(activity,
                                "Pressure",
                                tension.getSystolic()) + unitIndicative;
                final SpannableStringBuilder builderSystolic = new SpannableStringBuilder(finalValueSystolic);
                builderSystolic.setSpan(new RelativeSizeSpan(2), 0,
                        finalValueSystolic.indexOf(unitIndicative), 0);
                this.viewTensionSystoliqueValueTextView
                        .setText(builderSystolic);
                
                final String finalValueDiastolic = (int) MTUnitUtils
                        .recoverValueByStandartUnit(activity,
                                "Pressure",
                                tension.getDiastolic()) + unitIndicative;
                final SpannableStringBuilder builderDiastolic = new SpannableStringBuilder(finalValueDiastolic);
                builderDiastolic.setSpan(new RelativeSizeSpan(2), 0,
                        finalValueDiastolic.indexOf(unitIndicative), 0);
                this.viewTensionDiastoliqueValueTextView
                        .setText(builderDiastolic);
            }
            else
            {
                // No readings: all four views show "-", and a header tap will open the no-data
                // popup.
                this.viewTensionRythmeCardiaqueValueTextView.setText("-");
                this.viewTensionSystoliqueValueTextView.setText("-");
                this.viewTensionDiastoliqueValueTextView.setText("-");
                this.viewTensionHeaderDateTextView.setText("-");
            }
        }
    }
}
