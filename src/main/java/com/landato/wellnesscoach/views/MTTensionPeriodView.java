/*
 * Presents a period picker with four choices (morning, day, night, all) and a cancel entry,
 * highlighting the choice that matches the mode it was created with. construct inflates and scales
 * the layout and wires the click handlers. reloadDatas then resets the four labels and highlights
 * the current one. Picking a choice notifies the MTTensionPeriodListener only when a listener is
 * set and the choice differs from the current mode. Every choice and the cancel entry then call
 * activity.back(true).
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTNavGraphs.MTModeClock;

public class MTTensionPeriodView extends RelativeLayout
{
    private MTMainActivity activity;
    /**
     * Period in force when the picker opened. It drives both the highlight and the check that
     * skips listener calls for an unchanged choice. The attribute constructor leaves it null.
     */
    private MTNavGraphs.MTModeClock mode;
    private TextView viewTensionPeriodMorningTextView;
    private TextView viewTensionPeriodDayTextView;
    private TextView viewTensionPeriodNightTextView;
    private TextView viewTensionPeriodAllTextView;
    /**
     * Read at click time, so it can be set after construction. While it is null, choices still
     * close the picker but notify nobody.
     */
    private MTTensionPeriodView.MTTensionPeriodListener onTensionPeriodListener;

    /**
     * mode is assigned before construct and reloadDatas because reloadDatas reads it to pick the
     * highlighted label.
     */
    public MTTensionPeriodView(MTMainActivity activity, MTNavGraphs.MTModeClock mode)
    {

        super(activity);
        this.activity = activity;
        this.mode = mode;
        this.construct();
        this.reloadDatas();
    }

    /**
     * No mode is given here, so mode stays null: no option is highlighted and every choice passes
     * the differs-from-mode check.
     */
    public MTTensionPeriodView(MTMainActivity activity, AttributeSet as)
    {

        super(activity, as);
        this.activity = activity;
        this.construct();
        this.reloadDatas();
    }

    private void construct()
    {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attach set to true into this view, so findViewById finds the children.
        inflater.inflate(R.layout.view_tension_period, this, true);

        LinearLayout viewTensionPeriodContentLayout = (LinearLayout) findViewById(R.id.viewTensionPeriodContentLayout);
        MTUtils.scaleView(this.activity, viewTensionPeriodContentLayout, MTUtils.LayoutType.RelativeLayout);

        TextView viewTensionPeriodTitleTextView = (TextView) findViewById(R.id.viewTensionPeriodTitleTextView);
        MTUtils.scaleView(this.activity, viewTensionPeriodTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewTensionPeriodTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        View viewTensionPeriodSeparator = (View) findViewById(R.id.viewTensionPeriodSeparator);
        MTUtils.scaleView(this.activity, viewTensionPeriodSeparator, MTUtils.LayoutType.LinearLayout);


        LinearLayout viewTensionPeriodFirstLayout = (LinearLayout) findViewById(R.id.viewTensionPeriodFirstLayout);
        MTUtils.scaleView(this.activity, viewTensionPeriodFirstLayout, MTUtils.LayoutType.LinearLayout);

        LinearLayout viewTensionPeriodMorningLayout = (LinearLayout) findViewById(R.id.viewTensionPeriodMorningLayout);
        MTUtils.scaleView(this.activity, viewTensionPeriodMorningLayout, MTUtils.LayoutType.LinearLayout);

        ImageView viewTensionPeriodMorningImageView = (ImageView) findViewById(R.id.viewTensionPeriodMorningImageView);
        MTUtils.scaleView(this.activity, viewTensionPeriodMorningImageView, MTUtils.LayoutType.LinearLayout);

        this.viewTensionPeriodMorningTextView = (TextView) findViewById(R.id.viewTensionPeriodMorningTextView);
        MTUtils.scaleView(this.activity, this.viewTensionPeriodMorningTextView, MTUtils.LayoutType.LinearLayout);
        this.viewTensionPeriodMorningTextView.setTypeface(MTFonts.getOpenLight(this.activity));


        View viewTensionPeriodFirstSeparator = (View) findViewById(R.id.viewTensionPeriodFirstSeparator);
        MTUtils.scaleView(this.activity, viewTensionPeriodFirstSeparator, MTUtils.LayoutType.LinearLayout);


        LinearLayout viewTensionPeriodDayLayout = (LinearLayout) findViewById(R.id.viewTensionPeriodDayLayout);
        MTUtils.scaleView(this.activity, viewTensionPeriodDayLayout, MTUtils.LayoutType.LinearLayout);

        ImageView viewTensionPeriodDayImageView = (ImageView) findViewById(R.id.viewTensionPeriodDayImageView);
        MTUtils.scaleView(this.activity, viewTensionPeriodDayImageView, MTUtils.LayoutType.LinearLayout);

        this.viewTensionPeriodDayTextView = (TextView) findViewById(R.id.viewTensionPeriodDayTextView);
        MTUtils.scaleView(this.activity, this.viewTensionPeriodDayTextView, MTUtils.LayoutType.LinearLayout);
        this.viewTensionPeriodDayTextView.setTypeface(MTFonts.getOpenLight(this.activity));
        // The day label is recased from its resource, first character upper and the rest lower, so
        // "ABC" would show as "Abc".
        String textTemp = this.getResources().getString(R.string.jour);
        this.viewTensionPeriodDayTextView.setText(("" + Character.toUpperCase(textTemp.charAt(0))) + textTemp.substring(1).toLowerCase());


        View viewTensionPeriodMiddleSeparator = (View) findViewById(R.id.viewTensionPeriodMiddleSeparator);
        MTUtils.scaleView(this.activity, viewTensionPeriodMiddleSeparator, MTUtils.LayoutType.LinearLayout);


        LinearLayout viewTensionPeriodSecondLayout = (LinearLayout) findViewById(R.id.viewTensionPeriodSecondLayout);
        MTUtils.scaleView(this.activity, viewTensionPeriodSecondLayout, MTUtils.LayoutType.LinearLayout);


        LinearLayout viewTensionPeriodNightLayout = (LinearLayout) findViewById(R.id.viewTensionPeriodNightLayout);
        MTUtils.scaleView(this.activity, viewTensionPeriodNightLayout, MTUtils.LayoutType.LinearLayout);

        ImageView viewTensionPeriodNightImageView = (ImageView) findViewById(R.id.viewTensionPeriodNightImageView);
        MTUtils.scaleView(this.activity, viewTensionPeriodNightImageView, MTUtils.LayoutType.LinearLayout);

        this.viewTensionPeriodNightTextView = (TextView) findViewById(R.id.viewTensionPeriodNightTextView);
        MTUtils.scaleView(this.activity, this.viewTensionPeriodNightTextView, MTUtils.LayoutType.LinearLayout);
        this.viewTensionPeriodNightTextView.setTypeface(MTFonts.getOpenLight(this.activity));


        View viewTensionPeriodSecondSeparator = (View) findViewById(R.id.viewTensionPeriodSecondSeparator);
        MTUtils.scaleView(this.activity, viewTensionPeriodSecondSeparator, MTUtils.LayoutType.LinearLayout);

        LinearLayout viewTensionPeriodAllLayout = (LinearLayout) findViewById(R.id.viewTensionPeriodAllLayout);
        MTUtils.scaleView(this.activity, viewTensionPeriodAllLayout, MTUtils.LayoutType.LinearLayout);

        ImageView viewTensionPeriodAllImageView = (ImageView) findViewById(R.id.viewTensionPeriodAllImageView);
        MTUtils.scaleView(this.activity, viewTensionPeriodAllImageView, MTUtils.LayoutType.LinearLayout);

        this.viewTensionPeriodAllTextView = (TextView) findViewById(R.id.viewTensionPeriodAllTextView);
        MTUtils.scaleView(this.activity, this.viewTensionPeriodAllTextView, MTUtils.LayoutType.LinearLayout);
        this.viewTensionPeriodAllTextView.setTypeface(MTFonts.getOpenLight(this.activity));


        View viewTensionPeriodCancelViewSeparator = (View) findViewById(R.id.viewTensionPeriodCancelViewSeparator);
        MTUtils.scaleView(this.activity, viewTensionPeriodCancelViewSeparator, MTUtils.LayoutType.LinearLayout);

        // Cancel only closes the picker and never calls the listener.
        TextView viewProfilCancelTextView = (TextView) findViewById(R.id.viewTensionPeriodCancelTextView);
        MTUtils.scaleView(this.activity, viewProfilCancelTextView, MTUtils.LayoutType.LinearLayout);
        viewProfilCancelTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        viewProfilCancelTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MTTensionPeriodView.this.activity.back(true);
            }
        });

        // Each choice follows the same pattern: notify the listener only if one is set and the
        // choice differs from the current mode, then close with activity.back(true) whether or not
        // anything was notified. Tapping the period already in force therefore just closes the
        // picker.
        viewTensionPeriodMorningLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (MTTensionPeriodView.this.onTensionPeriodListener != null && MTTensionPeriodView.this.mode != MTModeClock.MTModeMorning )
                {
                    MTTensionPeriodView.this.onTensionPeriodListener.morningAction();
                }
                MTTensionPeriodView.this.activity.back(true);
            }
        });

        // Same pattern for day; a tap while mode is MTModeDay only closes the picker.
        viewTensionPeriodDayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (MTTensionPeriodView.this.onTensionPeriodListener != null && MTTensionPeriodView.this.mode != MTModeClock.MTModeDay)
                {
                    MTTensionPeriodView.this.onTensionPeriodListener.dayAction();
                }
                MTTensionPeriodView.this.activity.back(true);
            }
        });

        // Same pattern for night; a tap while mode is MTModeNight only closes the picker.
        viewTensionPeriodNightLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (MTTensionPeriodView.this.onTensionPeriodListener != null && MTTensionPeriodView.this.mode != MTModeClock.MTModeNight)
                {
                    MTTensionPeriodView.this.onTensionPeriodListener.nightAction();
                }
                MTTensionPeriodView.this.activity.back(true);
            }
        });

        // Same pattern for all periods; a tap while mode is MTModeAll only closes the picker.
        viewTensionPeriodAllLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (MTTensionPeriodView.this.onTensionPeriodListener != null && MTTensionPeriodView.this.mode != MTModeClock.MTModeAll)
                {

                    MTTensionPeriodView.this.onTensionPeriodListener.allAction();
                }
                MTTensionPeriodView.this.activity.back(true);
            }
        });
    }

    /**
     * All four labels are first reset to black light text, so at most one ends up green and
     * semibold. A mode that matches none of the branches, including null, leaves every label
     * plain.
     */
    private void reloadDatas()
    {
        this.viewTensionPeriodMorningTextView.setTextColor(Color.BLACK);
        this.viewTensionPeriodDayTextView.setTextColor(Color.BLACK);
        this.viewTensionPeriodNightTextView.setTextColor(Color.BLACK);
        this.viewTensionPeriodAllTextView.setTextColor(Color.BLACK);

        this.viewTensionPeriodMorningTextView.setTypeface(MTFonts.getOpenLight((this.activity)));
        this.viewTensionPeriodDayTextView.setTypeface(MTFonts.getOpenLight((this.activity)));
        this.viewTensionPeriodNightTextView.setTypeface(MTFonts.getOpenLight((this.activity)));
        this.viewTensionPeriodAllTextView.setTypeface(MTFonts.getOpenLight((this.activity)));

        if (this.mode == MTModeClock.MTModeMorning)
        {
            this.viewTensionPeriodMorningTextView.setTextColor(this.getResources().getColor(R.color.green_light));
            this.viewTensionPeriodMorningTextView.setTypeface(MTFonts.getOpenSemibold((this.activity)));
        }
        else if (this.mode == MTModeClock.MTModeDay)
        {
            this.viewTensionPeriodDayTextView.setTextColor(this.getResources().getColor(R.color.green_light));
            this.viewTensionPeriodDayTextView.setTypeface(MTFonts.getOpenSemibold((this.activity)));
        }
        else if (this.mode == MTModeClock.MTModeNight)
        {
            this.viewTensionPeriodNightTextView.setTextColor(this.getResources().getColor(R.color.green_light));
            this.viewTensionPeriodNightTextView.setTypeface(MTFonts.getOpenSemibold((this.activity)));
        }
        else if (this.mode == MTModeClock.MTModeAll)
        {
            this.viewTensionPeriodAllTextView.setTextColor(this.getResources().getColor(R.color.green_light));
            this.viewTensionPeriodAllTextView.setTypeface(MTFonts.getOpenSemibold((this.activity)));
        }
    }

    public MTTensionPeriodListener getOnTensionPeriodListener()
    {
        return onTensionPeriodListener;
    }

    /**
     * Can be called any time after construction, because the click handlers read the field when a
     * tap happens.
     */
    public void setOnTensionPeriodListener(MTTensionPeriodListener onTensionPeriodListener)
    {
        this.onTensionPeriodListener = onTensionPeriodListener;
    }

    /**
     * Callback for a changed period. Each method belongs to one choice and is called at most once
     * per tap, before the picker closes.
     */
    public interface MTTensionPeriodListener
    {
        void morningAction();

        void dayAction();

        void nightAction();

        /**
         * Fired for the all-periods choice, and only when mode is not MTModeAll.
         */
        void allAction();
    }
}
