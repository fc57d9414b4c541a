/*
 * Builds a zoomable, horizontally scrolling blood-pressure chart. construct() inflates the layout
 * and adds eight gridlines and eight y-axis labels. loadGraph() turns a date range and a list of
 * two-value readings into a period mode, a padded y-axis range, time-axis labels, gradient stops
 * and a drawing view wrapped in a horizontal scroll view. onTouchEvent feeds a pinch detector that
 * widens the drawing view up to four times; it also pans when zoomed, turns short horizontal
 * swipes into period changes on the parent graph, forwards vertical drags to the dashboard's
 * scroll container, and opens a value popup near the closest plotted point on a quick, short
 * press. loadGraph() must run before touches are handled, since the scroll view, its content
 * layout and the drawing view are only created there.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardTensionFragment;
import com.landato.wellnesscoach.models.MTCustomPoint;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Also acts as a touch listener on the content layout, but that listener consumes nothing, so
 * gestures reach onTouchEvent.
 */
public class MTGraphTensionView extends RelativeLayout implements View.OnTouchListener {

    private MTMainActivity activity;
    private MTDashboardTensionFragment dashboardFragment;

    /**
     * Size handed to the first constructor; the attribute-set constructor leaves both at zero, so
     * construct() then derives the grid spacing from a zero height.
     */
    private int width;
    private int height;
    /**
     * Plot height given to the drawing view: the view height minus two reserved scaled bands and a
     * small margin above and below.
     */
    private int heightGraph;
    private RelativeLayout graphTensionContentLayout;
    private RelativeLayout graphTensionTimeLayout;
    private MTCustomHorizontalScrollView horizontalScrollView;
    /**
     * Content of the scroll view holding the time labels, the drawing view and the popup; its
     * width is enlarged while zooming so the scroll view has room to pan.
     */
    private RelativeLayout horizontalParent;
    private MTGraphTensionDrawView graphImageView;

    private ArrayList<View> separatorsViews;
    private ArrayList<TextView> legendsTextViews;
    private ArrayList<TextView> timesTextView;

    /**
     * Gradient stops for the two curves: colorsN[k] pairs with locationsN[k], and each location is
     * a fraction of the displayed range measured from the top (0) to the bottom (1).
     */
    private ArrayList<Integer> colors1;
    private ArrayList<Double> locations1;
    private ArrayList<Integer> colors2;
    private ArrayList<Double> locations2;

    /**
     * Pattern chosen per mode in loadGraph and passed to the drawing view with the data.
     */
    private SimpleDateFormat inputdateFormatter;
    private Date dateStart;
    private Date dateEnd;
    /**
     * Number of time-axis slots: 1 for a day, the rounded day count plus one for week and month,
     * 12 for a year, the rounded year count otherwise.
     */
    private int stepCount;
    private MTNavGraphs.MTTypeGraphs mode;
    private ArrayList<MTDataForGraph> tensionDatas;
    private String unite;
    /**
     * At most one popup exists, since tapAction and ACTION_DOWN remove the current one before
     * anything else.
     */
    private LinearLayout currentPopup;
    private MTParentGraphs parentGraph;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Pinch zoom accumulated by ScaleListener and clamped to 1..4; at exactly 1 a one-finger drag
     * swipes or scrolls the dashboard, above 1 it pans the chart.
     */
    private float mScaleFactor = 1.f;

    /**
     * Press position from ACTION_DOWN, used both for the tap distance test and as the origin of a
     * pan.
     */
    private float lastX = 0;
    private float downY = 0;
    /**
     * Scroll offset at the press; a pan adds the finger's horizontal travel to this base.
     */
    private float currentScrollX = 0;

    /**
     * Vertical drag carried into the next ACTION_MOVE when the dashboard is scrolled.
     */
    private float lastDistanceY = 0;
    /**
     * A release within 450 ms of the press counts as a tap if the finger also moved less than
     * MAX_DISTANCE.
     */
    protected static final long MAX_DELAY = 450;
    /**
     * Static and reassigned by every construct() from a scaled size, so all instances share the
     * value set by the most recently built one.
     */
    protected static int MAX_DISTANCE = 0;
    float previousY = 0;

    boolean fromMultitouch = false;

    /**
     * Volatile because a background thread clears it one second after a swipe while the UI thread
     * reads it on each move.
     */
    volatile boolean swipeToken = false;

    boolean onscale = false;

    /**
     * Updated at the end of each event that reaches the bottom of onTouchEvent, so a move's delX
     * is measured from the previous event, not from the press.
     */
    float previousX = 0; // Last motion position for scrolling
    static final int MIN_DISTANCE = 100;

    private long thisTime = 0;

    /**
     * widthGraph is the unzoomed width from loadGraph, currentWidthGraph is widthGraph times the
     * zoom, and lastWidthGraph is the width the time labels were last laid out for; finger lift
     * compares them to decide whether labels must move.
     */
    int lastWidthGraph = 0;
    int currentWidthGraph = 0;
    int widthGraph = 0;

    /**
     * Builds the grid immediately from the given size; parentGraph receives period changes from
     * swipes and the fragment's container has its scrolling toggled during gestures, and both are
     * null-checked before most uses.
     */
    public MTGraphTensionView(MTMainActivity activity,int width,int height,MTDashboardTensionFragment fragment,MTParentGraphs parentGraph) {

        super(activity);

        this.activity = activity;
        this.parentGraph = parentGraph;
        this.dashboardFragment = fragment;
        this.width = width;
        this.height = height;

        construct();
    }

    /**
     * Leaves size, fragment and parent graph unset, so swipes and dashboard scrolling do nothing
     * for such an instance.
     */
    public MTGraphTensionView(MTMainActivity activity,AttributeSet attrs){
        super(activity, attrs);

        this.activity = activity;

        construct();
    }

    /**
     * Builds the popup content: a large value line followed by the date line, stacked and centred;
     * the caller supplies position and arrow background.
     */
    private LinearLayout addPopup(double value, String date) {

        // Create layout
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Value texview
        TextView tv = new TextView(activity);
        tv.setLayoutParams(layoutParams);
        tv.setTextColor(getResources().getColor(R.color.gray_big_dark));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 16));
        tv.setTypeface(MTFonts.getMisoBold(activity));
        String unit = unite;
        // The stored value is converted into the user's pressure unit and printed with one
        // decimal; String.format uses the default locale, so the decimal separator follows it.
        String tension = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit(activity,"Pressure",value)) + " " + unit;
        Spannable spanText = new SpannableStringBuilder(tension);
        // Doubles the size of everything before the unit text; for "12.5 X" the span covers "12.5
        // " (indices 0 to 5), leaving the unit at normal size.
        spanText.setSpan(new RelativeSizeSpan(2f), 0, tension.indexOf(unit), 0);
        tv.setText(spanText);
        ll.addView(tv);

        // Time textview
        TextView tvHr = new TextView(activity);
        tvHr.setLayoutParams(layoutParams);
        tvHr.setTextColor(getResources().getColor(R.color.gray_dark));
        tvHr.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 10));
        tvHr.setTypeface(MTFonts.getOpenLight(activity));

        tvHr.setText(date);
        ll.addView(tvHr);

        return ll;
    }


    /**
     * Inflates the layout and lays out the fixed vertical grid, which loadGraph later labels with
     * values.
     */
    private void construct(){

        // Tap tolerance in scaled pixels, compared with the press-to-release distance in
        // onTouchEvent.
        MAX_DISTANCE = MTUtils.getRatioForHeight(activity,8);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_graph_tension, this, true);

        int mCount = 8;
        // Seven equal gaps between eight lines; if height minus the two reserved bands were 700,
        // lines would be 100 apart, at 0, 100, ..., 700 plus a scaled offset of 7.
        int margin = (height - MTUtils.getRatioForHeight(activity,140) - MTUtils.getRatioForHeight(activity,20)) / (mCount-1);

        int marginGraph = MTUtils.getRatioForHeight(activity,3);

        // Same vertical space as the grid, less a scaled margin of 3 on each side.
        heightGraph = height - MTUtils.getRatioForHeight(activity,140) - MTUtils.getRatioForHeight(activity,20) - marginGraph*2;

        // Graph view

        graphTensionContentLayout = (RelativeLayout) findViewById(R.id.graphTensionContentLayout);
        // Rescales the inflated layouts through the project's sizing helper before children are
        // added.
        MTUtils.scaleView(activity, graphTensionContentLayout, MTUtils.LayoutType.RelativeLayout);
        graphTensionTimeLayout = (RelativeLayout) findViewById(R.id.graphTensionTimeLayout);
        MTUtils.scaleView(activity, graphTensionTimeLayout, MTUtils.LayoutType.RelativeLayout);

        // Separator views

        separatorsViews = new ArrayList<View>();

        for (int i =0;i<mCount;i++) {

            View separator = new View(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,MTUtils.getRatioForHeight(activity,1));
            params.leftMargin = MTUtils.getRatioForHeight(activity,10);
            // Offset by a scaled 7 so each line sits just under its legend, which is placed at the
            // unshifted i * margin.
            params.topMargin = i * margin + MTUtils.getRatioForHeight(activity,7);
            params.rightMargin = MTUtils.getRatioForHeight(activity,10);

            separator.setLayoutParams(params);
            separator.setBackgroundColor(getResources().getColor(R.color.gray_medium));
            graphTensionContentLayout.addView(separator);

            separatorsViews.add(separator);
        }

        // Legends textview

        legendsTextViews = new ArrayList<TextView>();

        // One legend per gridline; loadGraph writes the values from top (maximum) to bottom
        // (minimum).
        for (int i =0;i<mCount;i++) {

            TextView legend = new TextView(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = MTUtils.getRatioForHeight(activity,10);
            params.topMargin = i * margin;

            legend.setLayoutParams(params);
            // Added after the separators, so each legend is drawn above its line and the white
            // background hides the line behind the text.
            legend.setBackgroundColor(Color.WHITE);
            legend.setTypeface(MTFonts.getOpenLight(activity));
            legend.setPaintFlags(legend.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            legend.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 9));
            legend.setTextColor(getResources().getColor(R.color.gray_medium_light));

            graphTensionContentLayout.addView(legend);

            legendsTextViews.add(legend);
        }

        // Fed every touch event first in onTouchEvent, before the action switch.
        mScaleDetector = new ScaleGestureDetector(activity, new ScaleListener());
    }

    /**
     * Handles a tap at a point in scroll-content coordinates (the caller adds the scroll offset):
     * finds the nearest plotted point and attaches a popup beside it.
     */
    private void tapAction(int touchX,int touchY){

        SimpleDateFormat sdfDayPopup;
        SimpleDateFormat sdfDateInterne;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfDefault = new SimpleDateFormat("dd'/'MM'/'yyyy");
        cal.setTime(dateStart);

        // The internal pattern must match the data date strings so they parse; week and month use
        // full dates, year uses year-month, and every other mode, including day, uses the year
        // alone.
        if(mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek){
            sdfDayPopup = new SimpleDateFormat("dd'/'MM'/'yyyy");
            sdfDateInterne = new SimpleDateFormat("yyyy-MM-dd");
        }else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth){
            sdfDayPopup = new SimpleDateFormat("dd'/'MM'/'yyyy");
            sdfDateInterne = new SimpleDateFormat("yyyy-MM-dd");
        }else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear){
            sdfDayPopup = new SimpleDateFormat("MM'/'yyyy");
            sdfDateInterne = new SimpleDateFormat("yyyy-MM");
        }else {
            sdfDayPopup = new SimpleDateFormat("yyyy");
            sdfDateInterne = new SimpleDateFormat("yyyy");
        }
        
        // Clears the previous popup even if this tap hits nothing, so tapping empty space
        // dismisses it.
        if (currentPopup != null){
            horizontalParent.removeView(currentPopup);
            currentPopup = null;
        }

        // Cas vers quel points

        touchX -= MTUtils.getRatioForHeight(activity, 40);

        // touchX was just shifted left by the same scaled 40 used as the scroll view's left
        // margin, so the touch is compared in drawing-view coordinates.
        Point touch = new Point(touchX, touchY);
        MTCustomPoint selectedPoint = null;

        if (graphImageView.getPointsArray() != null && graphImageView.getPointsArray().size()>0){

            ArrayList<MTCustomPoint> pointsInRadius = new ArrayList<MTCustomPoint>();
            for (MTCustomPoint point : graphImageView.getPointsArray()) {

                // Straight-line distance in pixels; only points within 100 px are candidates, and
                // the distance is stored on the point for the choice below.
                double value = Math.sqrt(Math.pow(touch.x - point.getPoint().x, 2) + Math.pow(touch.y - point.getPoint().y, 2));
                
                if (value <= 100){
                    point.setDistance(value);
                    pointsInRadius.add(point);
                }
            }
            
            if (pointsInRadius != null && pointsInRadius.size() > 0){

                if (pointsInRadius.size() == 1) {
                    selectedPoint = pointsInRadius.get(0);
                } else {

                    // Keeps the first point with the smallest distance, so ties go to the earlier
                    // point in the list.
                    MTCustomPoint minimalPoint = null;
                    double minimal = Float.MAX_VALUE;
                    for (MTCustomPoint point : pointsInRadius) {
                        if (point.getDistance() < minimal){
                            minimal = point.getDistance();
                            minimalPoint = point;
                        }
                    }
                    selectedPoint = minimalPoint;
                }
            }

            if (selectedPoint != null) {

                MTDataForGraph item = selectedPoint.getData();

                // Start point and value1 are the default; end point and value2 exist only when a
                // second reading is present.
                int selectedPX = item.getStartPoint().x;
                int selectedPY = item.getStartPoint().y;
                
                String selectedPDay = item.getDate();
                Date selectedPDate = null;

                try {
                    // On a parse failure the exception is logged and selectedPDate stays null.
                    selectedPDate = sdfDateInterne.parse(selectedPDay);
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }

                double selectedPWeight = item.getValue1();

                // Cas ou deux points possibles en fonction de la position du doigt

                if (item.getValue2() > 0 && item.getEndPoint() != null) {

                    // Whichever end is closer to the finger wins: start (100,50), end (100,150)
                    // and touch (100,120) give 70 against 30, so value2 and the end point are
                    // shown.
                    double max = Math.sqrt(Math.pow(item.getStartPoint().x - touchX, 2) + Math.pow(item.getStartPoint().y - touchY, 2));
                    double min = Math.sqrt(Math.pow(item.getEndPoint().x - touchX, 2) + Math.pow(item.getEndPoint().y - touchY, 2));

                    if (max > min) {

                        selectedPWeight = item.getValue2();
                        selectedPX = item.getEndPoint().x;
                        selectedPY = item.getEndPoint().y;
                    } else {

                        selectedPWeight = item.getValue1();
                        selectedPX = item.getStartPoint().x;
                        selectedPY = item.getStartPoint().y;
                    }
                }

                if (item.getStartPoint() != null) {

                    int widthGraph = currentWidthGraph;
                    // Popup size in scaled pixels; 85 below is roughly half this width, the room
                    // needed on either side of a centred popup.
                    int widthPopup = MTUtils.getRatioForHeight(activity, 158);
                    int heightPopup = MTUtils.getRatioForHeight(activity, 82);

                    LinearLayout costumPopup = addPopup(selectedPWeight, sdfDayPopup.format(selectedPDate));

                    // Near the left of the visible area the popup opens to the right of the point,
                    // vertically centred on it.
                    if (selectedPX - MTUtils.getRatioForHeight(activity, 85) < horizontalScrollView.getScrollX()) {

                        costumPopup.setBackgroundResource(R.drawable.popgraph_left);
                        selectedPY = selectedPY - heightPopup / 2;
                    } else if (selectedPX + MTUtils.getRatioForHeight(activity, 85) > widthGraph) {

                        costumPopup.setBackgroundResource(R.drawable.popgraph_right);
                        selectedPX = selectedPX - widthPopup;
                        selectedPY = selectedPY - heightPopup / 2;
                    } else if (selectedPY - heightPopup > 0) {

                        costumPopup.setBackgroundResource(R.drawable.popgraph_bottom);
                        selectedPX = selectedPX - widthPopup / 2 - MTUtils.getRatioForHeight(activity, 2);
                        selectedPY = selectedPY - heightPopup;
                    } else {

                        // Not enough room above, so it is centred below the point with y
                        // unchanged.
                        costumPopup.setBackgroundResource(R.drawable.popgraph_top);
                        selectedPX = selectedPX - widthPopup / 2 - MTUtils.getRatioForHeight(activity, 2);
                    }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPopup, heightPopup);
                    // The popup is positioned by top-left margins inside horizontalParent, so it
                    // scrolls with the content.
                    params.setMargins(selectedPX - MTUtils.getRatioForHeight(activity, 1), selectedPY - MTUtils.getRatioForHeight(activity, 1), 0, 0);

                    costumPopup.setLayoutParams(params);
                    
                    currentPopup = costumPopup;
                    
                    horizontalParent.addView(currentPopup);
                }
            }
        }
    }

    // Getters

    public ArrayList<MTDataForGraph> getTensionDatas() {
        // Returns the list from the last loadGraph or setTensionDatas call.
        return tensionDatas;
    }

    // Load function

    public void loadGraph(ArrayList<MTDataForGraph> tensionDatas, String mStartDate, String mEndDate){

        // Date parsing and labels use the app's chosen locale rather than the system default.
        Locale locale = MTUtils.getCurrentLocale(activity);

        // Unit symbol shown in popups.
        this.unite = MTUnitUtils.getUnitWithName(activity,"Pressure").getIndicative();

        this.tensionDatas = tensionDatas;

        try {

            // Both dates must be dd/MM/yyyy; any parse failure lands in the catch at the end,
            // leaving the chart unbuilt and the scroll view null.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", locale);
            dateStart = sdf.parse(mStartDate);
            dateEnd = sdf.parse(mEndDate);
            
            // The span in milliseconds selects the mode; the dates are parsed in the default time
            // zone, so a daylight-saving change can add or remove an hour, which the rounding
            // below absorbs.
            long diffDate = (dateEnd.getTime() - dateStart.getTime());

            SimpleDateFormat sdfDay;
            SimpleDateFormat sdfDayNumber;

            // Calendar field advanced once per time label; days unless changed below.
            int stepField = Calendar.DATE;
            Calendar cal = Calendar.getInstance();

            Boolean changeLabel = false;
            // Scaled gap kept between neighbouring time labels; month labels use 2.
            int margin = 4;

            stepCount = 0;
            if (diffDate < (1 * 24 * 60 * 60 * 1000)) {

                stepCount = 1;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphDay;
                sdfDay = new SimpleDateFormat("EEEEE", locale);
                changeLabel = true;
                sdfDayNumber = new SimpleDateFormat("dd", locale);
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", locale);
            } else if (diffDate < (7 * 24 * 60 * 60 * 1000)) {

                // A span of 6 days gives 7 slots, one per calendar day.
                stepCount = (int) Math.round(diffDate / (1 * 24 * 60 * 60 * 1000.0)) + 1;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek;
                sdfDay = new SimpleDateFormat("EEEEE", locale);
                changeLabel = true;
                sdfDayNumber = new SimpleDateFormat("dd", locale);
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", locale);

            } else if (diffDate < (31L * 24 * 60 * 60 * 1000)) {

                // The 31-day bound above uses a long literal because 31 days in milliseconds
                // exceeds int range; a 30-day span gives 31 slots.
                stepCount = (int) Math.round(diffDate / (1 * 24 * 60 * 60 * 1000.0)) + 1;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth;
                sdfDay = new SimpleDateFormat("dd", locale);
                sdfDayNumber = null;
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", locale);
                margin = 2;

            } else if (diffDate <= (365L * 24 * 60 * 60 * 1000)) {

                // Any span up to 365 days is shown as 12 monthly slots starting at the start
                // month.
                stepField = Calendar.MONTH;
                stepCount = 12;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphYear;

                sdfDay = new SimpleDateFormat("MMMMM", locale);
                sdfDayNumber = null;
                changeLabel = true;
                inputdateFormatter = new SimpleDateFormat("yyyy-MM", locale);

            } else {

                stepField = Calendar.YEAR;
                // Integer day count plus one, divided by 365 and rounded: a 730-day span gives 731
                // / 365, about 2.003, so 2 yearly slots.
                double year = (diffDate / (1 * 24 * 60 * 60 * 1000) + 1.0) / 365.0;
                stepCount = (int) Math.round(year);
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphAll;

                sdfDay = new SimpleDateFormat("yyyy", locale);
                sdfDayNumber = null;
                inputdateFormatter = new SimpleDateFormat("yyyy", locale);
            }


            // Unzoomed content width: the given width minus scaled room for the y-axis.
            widthGraph = width - MTUtils.getRatioForHeight(activity,50);
            currentWidthGraph = widthGraph;
            lastWidthGraph = widthGraph;

            int marginBetweenView = 0;

            // Default spacing spreads slots across the width minus a scaled 40; the guard avoids
            // dividing by zero for a single slot.
            if (stepCount > 1){
             marginBetweenView = (widthGraph - MTUtils.getRatioForHeight(activity,40)) / (stepCount-1);
            }

            // Month labels are shown only every other slot, so spacing is for half the slots: 31
            // slots give (width - 20 scaled) / 15.
            if (mode ==  MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth){
                marginBetweenView = (widthGraph - MTUtils.getRatioForHeight(activity,20)) / (stepCount/2);
            }else if (mode ==  MTNavGraphs.MTTypeGraphs.MTTypeGraphAll){
                marginBetweenView = widthGraph / stepCount;
            }else if (mode ==  MTNavGraphs.MTTypeGraphs.MTTypeGraphDay){
                marginBetweenView = MTUtils.getRatioForHeight(activity,10);
            }

            // Label width fills its slot minus the gap, so label width plus gap equals the
            // spacing.
            int widthTextView = marginBetweenView - MTUtils.getRatioForHeight(activity,margin);
            int i = 0;
            double maxVal = 0;
            double minVal = Double.MAX_VALUE;

            // Readings of zero or less are skipped, so a missing second value never pulls the axis
            // down.
            for (MTDataForGraph data : tensionDatas) {

                if (data.getValue1() > 0){

                    if (data.getValue1() < minVal) {
                        minVal = data.getValue1();
                    }

                    if (data.getValue1() > maxVal) {
                        maxVal = data.getValue1();
                    }
                }

                if (data.getValue2() > 0){

                    if (data.getValue2() < minVal) {
                        minVal = data.getValue2();
                    }

                    if (data.getValue2() > maxVal) {
                        maxVal = data.getValue2();
                    }
                }
            }

            double defaultRange = maxVal - minVal;
            double defaultMoyen = (maxVal + minVal) / 2.0;

            // Widens the data range by 20% around its midpoint, rounding up and down to whole
            // units and never below zero: data 80..140 gives mid 110, range 60, padded 74..146.
            double newMaximum = Math.ceil(defaultMoyen + (1.2 * defaultRange/2));
            double newMinimum = Math.max(0, Math.floor(defaultMoyen - (1.2 * defaultRange/2)));
            double newRange = newMaximum - newMinimum;

            double minDisplay;
            double maxDisplay;

            // Picks the smallest step of 1, 2, 3, 5, 10, 15 or 20 units whose seven intervals
            // cover the padded range; the axis always spans exactly seven steps over the eight
            // gridlines.
            if (newRange < (7 * 1)) {

                maxDisplay = newMaximum;
                // For the small steps the extra space is split evenly below and above: data
                // 118..120 pads to 117..121, min rounds to 116 and the axis becomes 116..123.
                minDisplay = Math.max(0, Math.round(newMinimum - (7 - newRange)/2));

                // If the lowered minimum leaves the padded maximum uncovered, the axis is anchored
                // at the top instead.
                if (minDisplay + 7 < maxDisplay) {
                    minDisplay = newMaximum - 7 * 1;
                    maxDisplay = newMaximum;
                } else {
                    maxDisplay = minDisplay + 7 * 1;
                }

            } else if (newRange < (7 * 2)) {

                maxDisplay = newMaximum;
                minDisplay = Math.max(0, Math.round(newMinimum - ((7 * 2) - newRange)/2));

                if (minDisplay + (7 * 2) < maxDisplay) {
                    minDisplay = newMaximum - (7 * 2);
                    maxDisplay = newMaximum;
                } else {
                    maxDisplay = minDisplay + (7 * 2);
                }

            } else if (newRange < (7 * 3)) {

                maxDisplay = newMaximum;
                minDisplay = Math.max(0, Math.round(newMinimum - ((7 * 3) - newRange)/2));

                if (minDisplay + (7 * 3) < maxDisplay) {
                    minDisplay = newMaximum - (7 * 3);
                    maxDisplay = newMaximum;
                } else {
                    maxDisplay = minDisplay + (7 * 3);
                }

            } else if (newRange < (7 * 5)) {

                maxDisplay = newMaximum;
                // From step 5 up, the minimum is floored to a multiple of the step: padded 74..146
                // falls in the 15 branch, min becomes 60 and the axis 60..165.
                minDisplay = Math.max(0, newMinimum - ((int) newMinimum % 5));

                if (minDisplay + (7 * 5) < maxDisplay) {
                    minDisplay = newMaximum - (7 * 5);
                    maxDisplay = newMaximum;
                } else {
                    maxDisplay = minDisplay + (7 * 5);
                }

            } else if (newRange < (7 * 10)) {

                maxDisplay = newMaximum;
                minDisplay = Math.max(0, newMinimum - ((int) newMinimum % 10));

                if (minDisplay + (7 * 10) < maxDisplay) {
                    minDisplay = newMaximum - (7 * 10);
                    maxDisplay = newMaximum;
                } else {
                    maxDisplay = minDisplay + (7 * 10);
                }

            } else if (newRange < (7 * 15)) {

                maxDisplay = newMaximum;
                minDisplay = Math.max(0, newMinimum - ((int) newMinimum % 15));

                if (minDisplay + (7 * 15) < maxDisplay) {
                    minDisplay = newMaximum - (7 * 15);
                    maxDisplay = newMaximum;
                } else {
                    maxDisplay = minDisplay + (7 * 15);
                }

            } else if (newRange < (7 * 20)) {

                maxDisplay = newMaximum;
                minDisplay = Math.max(0, newMinimum - ((int) newMinimum % 20));

                if (minDisplay + (7 * 20) < maxDisplay) {
                    minDisplay = newMaximum - (7 * 20);
                    maxDisplay = newMaximum;
                } else {
                    maxDisplay = minDisplay + (7 * 20);
                }

            } else {

                // Ranges of 140 or more keep the padded bounds, so legend steps need not be whole
                // numbers and are truncated below.
                maxDisplay = newMaximum;
                minDisplay = newMinimum;
            }

            i = 0;
            for (TextView legend : legendsTextViews) {
                // Top legend shows maxDisplay and each next one a seventh of the range lower;
                // 60..165 gives 165, 150, ..., 60.
                int valueLeg = (int) (maxDisplay -( i * ((maxDisplay-minDisplay)/7.0)));
                String unit = "";

                // Only the top label carries the unit suffix.
                if (i == 0){
                    unit = MTUnitUtils.getUnitIndicativeWithName(activity,"Pressure",false);
                }

                legend.setText(String.valueOf((int)valueLeg)+unit+" ");
                i++;
            }

            // Labels are generated from the start date, advancing stepField once per slot.
            cal.setTime(dateStart);

            graphTensionTimeLayout.removeAllViews();

            timesTextView = new ArrayList<TextView>();
            
            // Day mode creates no time labels, so the list stays empty.
            if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {

            } else {

                for (i=0;i < stepCount;i++) {

                    TextView textView = new TextView(activity);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthTextView, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {

                        // In month mode label i sits at slot i / 2; labels 2 and 3 share a
                        // position and the odd one is hidden below.
                        int iPrime = i;
                        if (i>0){ iPrime = i / 2; }
                        params.leftMargin = (MTUtils.getRatioForHeight(activity, margin)+widthTextView) * iPrime;
                    } else {
                        params.leftMargin = (MTUtils.getRatioForHeight(activity, margin) +widthTextView) * i;
                    }

                    // Labels sit along the bottom of horizontalParent, under the drawing view's
                    // area.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

                    textView.setLayoutParams(params);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setBackgroundColor(Color.TRANSPARENT);
                    textView.setTypeface(MTFonts.getOpenSemibold(activity));
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
                    textView.setTextColor(getResources().getColor(R.color.gray_medium_light));

                    String dayName;

                    // Week and year modes show only the first letter, upper-cased, of the day or
                    // month name; month mode keeps the full two-digit day.
                    if (changeLabel) {
                        dayName = sdfDay.format(cal.getTime()).toUpperCase(locale).substring(0,1);
                    } else {
                        dayName = sdfDay.format(cal.getTime());
                    }

                    StringBuilder builderDate = new StringBuilder();
                    builderDate.append(dayName);

                    // Only day and week modes set a day-number format, adding the date on a second
                    // line.
                    if (sdfDayNumber != null) {
                        builderDate.append("\n");
                        builderDate.append(sdfDayNumber.format(cal.getTime()));
                    }

                    textView.setText(builderDate.toString());

                    if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth && i%2 == 1) {
                        textView.setVisibility(View.INVISIBLE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }

                    timesTextView.add(textView);
                    // Advances after formatting, so label 0 is the start date.
                    cal.add(stepField, 1);
                }
            }

            
            // Construction des graphiques
            
            // Zone de couleur de la courbe 1 (systole)

            colors1 = new ArrayList<Integer>();
            // Stops for the first curve, coloured by the thresholds 180, 160, 140, 130 and 120.
            locations1 = new ArrayList<Double>();

            double value120 = MTUnitUtils.recoverValueByStandartUnit(activity,"Pressure", 120);
            double value180 = MTUnitUtils.recoverValueByStandartUnit(activity,"Pressure",180);
            
            // 1 / (min - max) * (v - min) + 1 equals 1 - (v - min) / (max - min), the fraction of
            // the axis from the top; on 60..165, 120 maps to about 0.43 and 180 to about -0.14.
            double max1 = 1.0 / (minDisplay - maxDisplay) * (value180 - minDisplay) + 1;
            double min1 = 1.0 / (minDisplay - maxDisplay) * (value120 - minDisplay) + 1;
            
            // A dark red stop at the very top is added only when the 180 level lies below the top
            // of the axis.
            if (max1 > 0) {

                colors1.add(getResources().getColor(R.color.red_dark_3));
                locations1.add(0.0);
            }

            colors1.add(getResources().getColor(R.color.pink_semi_dark));
            colors1.add(getResources().getColor(R.color.pink));
            colors1.add(getResources().getColor(R.color.green_dark));
            colors1.add(getResources().getColor(R.color.green_flash));
            colors1.add(getResources().getColor(R.color.blue_water));
            locations1.add(max1);

            // The 160, 140 and 130 levels are used as given, while 120 and 180 go through the unit
            // conversion above.
            locations1.add((1.0 / (minDisplay - maxDisplay) * (160.0 - minDisplay)) + 1);
            locations1.add((1.0 / (minDisplay - maxDisplay) * (140.0 - minDisplay)) + 1 );
            locations1.add((1.0 / (minDisplay - maxDisplay) * (130.0 - minDisplay)) + 1);

            locations1.add(min1);

            // A closing stop at the bottom keeps the last colour when the 120 level lies above the
            // axis bottom, so the list ends at 1.0.
            if (min1 < 1) {

                colors1.add(getResources().getColor(R.color.blue_water));
                locations1.add(1.0);
            }

            // Zone de couleur de la courbe 2 (diastole)
            colors2 = new ArrayList<Integer>();
            // Stops for the second curve, using 110, 100, 90, 85 and 80.
            locations2 = new ArrayList<Double>();

            // max2 is the lower 80 level and min2 the upper 110 level; with the inverted scale
            // min2 is the smaller location.
            double max2 = (1.0 / (minDisplay - maxDisplay) * (80.0 - minDisplay)) + 1;
            double min2 = (1.0 / (minDisplay - maxDisplay) * (110.0 - minDisplay)) + 1;

            // Dark red at the top only when the 110 level lies below it.
            if (min2 > 0) {

                colors2.add(getResources().getColor(R.color.red_dark_3));
                locations2.add(0.0);
            }

            colors2.add(getResources().getColor(R.color.pink_semi_dark));
            colors2.add(getResources().getColor(R.color.pink));
            colors2.add(getResources().getColor(R.color.green_dark));
            colors2.add(getResources().getColor(R.color.green_flash));
            colors2.add(getResources().getColor(R.color.blue_water));

            locations2.add(min2);

            locations2.add((1.0 / (minDisplay - maxDisplay) * (100.0 - minDisplay)) + 1);
            locations2.add((1.0 / (minDisplay - maxDisplay) * (90.0 - minDisplay)) + 1);
            locations2.add((1.0 / (minDisplay - maxDisplay) * (85.0 - minDisplay)) + 1);

            locations2.add(max2);

            if (max2 < 1) {

                colors2.add(getResources().getColor(R.color.blue_water));
                locations2.add(1.0);
            }

            // The scroll view shows an unzoomed width; zooming enlarges its content, which is then
            // panned by the scrollTo calls in onTouchEvent.
            RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(widthGraph, RelativeLayout.LayoutParams.MATCH_PARENT );
            scrollViewParams.leftMargin = MTUtils.getRatioForHeight(activity,40);
            horizontalScrollView = new MTCustomHorizontalScrollView(activity);
            horizontalScrollView.setLayoutParams(scrollViewParams);
            horizontalScrollView.setVerticalScrollBarEnabled(false);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            horizontalScrollView.setScrollingEnabled(false);

            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
            horizontalParent = new RelativeLayout(activity);
            horizontalParent.setLayoutParams(parentParams);

            // The drawing view gets the display bounds as ints, the slot count, the date formatter
            // and the range, and a reference to this view.
            graphImageView = new MTGraphTensionDrawView(activity,tensionDatas,widthGraph,heightGraph,(int)maxDisplay,(int)minDisplay,stepCount,inputdateFormatter,dateStart,dateEnd,mode,this,unite);

            // Labels are added before the drawing view, so the drawing view is drawn on top of
            // them.
            if (timesTextView != null && timesTextView.size() > 0) {

                for(TextView view : timesTextView) {
                    horizontalParent.addView(view);
                }
            }

            // The drawing view is taller than the gridline band, ending a scaled 110 above the
            // bottom.
            RelativeLayout.LayoutParams paramsGraphImageView = new RelativeLayout.LayoutParams(widthGraph, height - MTUtils.getRatioForHeight(activity,110));
            graphImageView.setLayoutParams(paramsGraphImageView);
            horizontalParent.addView(graphImageView);
            horizontalScrollView.addView(horizontalParent);
            graphTensionContentLayout.addView(horizontalScrollView);
            graphTensionContentLayout.setOnTouchListener(this);
            
        } catch (Exception e) {
            // Failures are only logged; views built before the exception stay in place.
            Log.e("WellnessCoach", "exception", e);
        }

    }

    /**
     * Consumes nothing, so touches on the content layout continue to normal dispatch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pinch detector sees every event, including the ones this method later returns false
        // for.
        mScaleDetector.onTouchEvent(ev);

        int x = (int) ev.getX(); // Get current motion x position
        int y = (int) ev.getY(); // Get current motion y position

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        
            case MotionEvent.ACTION_DOWN:{

                if (currentPopup != null){
                    horizontalParent.removeView(currentPopup);
                    currentPopup = null;
                }

                // Press time for the tap test at release.
                thisTime = SystemClock.uptimeMillis();

                if (dashboardFragment != null) {
                    // Turns off the dashboard container's own scrolling for the gesture; release
                    // and pinch handling also set it.
                    dashboardFragment.getDashboardTensionParent().setScrollingEnabled(false);
                }
                
                lastX = ev.getX();
                downY = ev.getY();
                lastDistanceY = 0;

                // Without a scroll view (chart not loaded) returning false on the press means this
                // view gets no more events from the gesture.
                if (horizontalScrollView != null) {
                    currentScrollX = horizontalScrollView.getScrollX();
                } else {
                    return false;
                }
            } break;
            
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger, or a cancel, ends the pinch state and re-enables dashboard
            // scrolling.
            case MotionEvent.ACTION_UP: {

                onscale = false;

                if (dashboardFragment != null) {
                    dashboardFragment.getDashboardTensionParent().setScrollingEnabled(true);
                }
                
                int previousCurrentWidthGraph = widthGraph;
                
                // Zoom never goes below 1, so any width change since the last layout is at least
                // the base width; labels are re-spaced for it and the tap test is skipped.
                if (currentWidthGraph != lastWidthGraph){
                
                    if (currentWidthGraph >= previousCurrentWidthGraph){
                        lastWidthGraph = currentWidthGraph;

                        if (currentWidthGraph >= previousCurrentWidthGraph){

                            previousCurrentWidthGraph = currentWidthGraph;
                        }
                        updateTimesTextView(previousCurrentWidthGraph);
                        horizontalParent.requestLayout();
                        break;
                    }
                }

                float currentX = ev.getX();
                float currentY = ev.getY();

                // Straight-line travel from the press to the release point.
                float d = (float) Math.sqrt(Math.pow(currentX - lastX, 2) + Math.pow(currentY - downY, 2));
                long previousTime = thisTime;
                thisTime = SystemClock.uptimeMillis();

                // A tap must be released within MAX_DELAY and moved less than MAX_DISTANCE; it
                // returns before updating previousX and previousY.
                if ((thisTime - previousTime) <= MAX_DELAY && d < MAX_DISTANCE) {

                    if (horizontalScrollView != null) {
                        // Adds the scroll offset so the tap is in content coordinates.
                        tapAction(horizontalScrollView.getScrollX() + x, y);
                    }
                    return true;
                }
            } break;

            case MotionEvent.ACTION_MOVE:
            {
                // Zoomed with one finger: panning by the total travel since the press; a press at
                // 300 with scroll 200, dragged to 250, scrolls to 250.
                if (mScaleFactor > 1 && ev.getPointerCount()==1){

                    float currentX = ev.getX();
                    float delX = -(currentX - lastX);

                    if (horizontalScrollView != null) {
                         horizontalScrollView.scrollTo((int) currentScrollX + (int)delX, (int) horizontalScrollView.getY());
                    }

                    return true;
                } else {
                
                    // While pinching or zoomed, further moves are not consumed.
                    boolean disableScroll = false;

                    if (onscale){
                        disableScroll = true;
                    }

                    if (mScaleFactor > 1){
                        disableScroll = true;
                    }
                
                    if (ev.getPointerCount() > 1 || disableScroll) {
                        return false;
                    }
                
                    if (ev.getPointerCount() == 1 && mScaleFactor == 1) {
                
                        // delX is the travel since the previous event, not since the press.
                        float delX = x - previousX; //Move in X
                        int delY = (int) lastDistanceY + y - (int) previousY; //Move in Y
                
                        // A move of 15 to 150 px in one event counts as a swipe; positive
                        // (rightward) delX passes true to the parent graph.
                        if (!swipeToken && Math.abs(delX) > 15 && Math.abs(delX) < 150) {
                
                            if (parentGraph != null) {
                                parentGraph.changePeriodActionWithTag(delX > 0);
                            }
                
                            // Locks swipes for one second via a background thread, so a continuing
                            // drag fires only one period change.
                            swipeToken = true;
                
                            // Block further swipes for one second
                
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    SystemClock.sleep(1000);
                                    swipeToken = false;
                                }
                            };
                            thread.start();
                
                            // Returns before previousX is updated, so the next delX is measured
                            // from the move before this swipe.
                            return false;
                        } else if (!swipeToken && Math.abs(delY) > 0 && dashboardFragment != null && dashboardFragment.getDashboardTensionParent() != null) {
                            // Otherwise vertical travel scrolls the dashboard container by the
                            // opposite amount and is kept in lastDistanceY for the next move.
                            int currentY = dashboardFragment.getDashboardTensionParent().getScrollY();

                            lastDistanceY = delY;

                            dashboardFragment.getDashboardTensionParent().scrollTo(dashboardFragment.getDashboardTensionParent().getScrollX(), currentY - delY);
                        }
                    }
                }
            } break;
        }

        // Saved for the next move's delta.
        previousX = x;
        previousY = y;
        return true;

    }
    // Setters

    public void setTensionDatas(ArrayList<MTDataForGraph> tensionDatas) {
        // Replaces the stored list only; the chart is rebuilt only by loadGraph.
        this.tensionDatas = tensionDatas;
    }


    /**
     * Re-spaces and resizes the existing time labels for a new content width; called on finger
     * lift after a zoom change.
     */
    public void updateTimesTextView(int previousCurrentWidthGraph) {

        // Slot gaps; forced to 1 for a single slot to avoid dividing by zero.
        int stepCountPrime = stepCount - 1;

        if (stepCountPrime == 0) {stepCountPrime = 1;}

        int mMarginBetweenView = (previousCurrentWidthGraph - MTUtils.getRatioForHeight(activity,40)) / (stepCountPrime);
        int margin = 4;

        // Month mode below 2x zoom keeps the halved spacing with odd labels gone; at 2x or more
        // every label is shown at full spacing.
        if (mode ==  MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
            margin = 2;

            if (mScaleFactor < 2) {
                if (stepCount == 0) {stepCount = 1;}
                // 31 slots at width 1000 with ratio 1 give (1000 - 20) / 15 = 65, so labels are 63
                // wide with a gap of 2.
                mMarginBetweenView = (previousCurrentWidthGraph - MTUtils.getRatioForHeight(activity,20)) / (stepCount/2);
            } else {
                mMarginBetweenView = (previousCurrentWidthGraph - MTUtils.getRatioForHeight(activity,20)) / (stepCountPrime);
            }

        } else if (mode ==  MTNavGraphs.MTTypeGraphs.MTTypeGraphAll) {

            // Year-count mode spaces by the full width divided by the slot count, as in loadGraph.
            mMarginBetweenView = previousCurrentWidthGraph / stepCount;
        }

        // Label width is the spacing minus the gap, so consecutive labels sit exactly one spacing
        // apart.
        int widthTextView = mMarginBetweenView - MTUtils.getRatioForHeight(activity,margin);
        int i;
        
        if (timesTextView != null && timesTextView.size() > 0){

            i = 0;
            for (TextView view : timesTextView) {

                // Odd month labels are set to GONE here, while loadGraph made them INVISIBLE; both
                // hide them.
                if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth && mScaleFactor < 2) {
                    if (i%2 == 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }

                    int iPrime = i;
                    if (i>0){ iPrime = i/2; }

                    ((RelativeLayout.LayoutParams)view.getLayoutParams()).leftMargin = (iPrime)*(MTUtils.getRatioForHeight(activity,margin)+widthTextView);
                } else {

                    // All other modes, and month at 2x or more, show every label at its own slot.
                    view.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams)view.getLayoutParams()).leftMargin = (i)*(MTUtils.getRatioForHeight(activity,margin)+widthTextView);
                }

                ((RelativeLayout.LayoutParams)view.getLayoutParams()).width = widthTextView;
                // Changes to layout params take effect only after a layout request.
                view.requestLayout();
                i++;
            }
        }
    }

    /**
     * Turns pinch scale changes into a wider drawing view and content layout; time labels are not
     * moved until the fingers lift.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            onscale = true;
            if (dashboardFragment != null) {
                dashboardFragment.getDashboardTensionParent().setScrollingEnabled(false);
            }
            
            // The factor multiplies the running zoom and is clamped to 1..4, so pinching in can
            // never shrink below the loaded width.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(1f, Math.min(mScaleFactor, 4.0f));

            // A base width of 600 at zoom 1.5 gives 900.
            currentWidthGraph = (int) (widthGraph * mScaleFactor);

            graphImageView.setmScaleFactor(mScaleFactor);
            graphImageView.setWidthGraph(currentWidthGraph);
            // Both the drawing view and its parent are widened so the scroll view has content to
            // pan across.
            graphImageView.getLayoutParams().width = currentWidthGraph;

            if (horizontalParent  != null) {
                horizontalParent.getLayoutParams().width = currentWidthGraph;
            }
            
            // Redraws the drawing view at the new zoom.
            graphImageView.invalidate();

            return true;
        }
    }
}
