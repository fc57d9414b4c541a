/*
 * Shows nutrition values as a scrollable, pinch-zoomable graph over a day, week, month, year or
 * multi-year range. The constructors read the user's nutrition target and build the fixed
 * horizontal lines and eight axis labels. loadGraph must then be called with the data and a date
 * range. It picks the mode from the range length, rescales the axis, builds one time label per
 * step and puts the labels and a MTGraphNutritionDrawView inside a horizontal scroll view.
 * onTouchEvent passes every event to the scale detector first. ScaleListener widens the graph, a
 * release re-lays the labels out, and a short quick touch goes to tapAction, which finds the bar
 * under the finger and shows a popup for it.
 */
package com.landato.wellnesscoach.views;

import static com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs.MTTypeGraphAll;
import static com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs.MTTypeGraphDay;
import static com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth;
import static com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek;
import static com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs.MTTypeGraphYear;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.models.MTCustomPoint;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class MTGraphNutritionView extends RelativeLayout implements OnTouchListener{

    // ZOOM
    private ScaleGestureDetector mScaleDetector;
    /**
     * Current zoom; ScaleListener keeps it between 1 and 4. At exactly 1 a one-finger drag changes
     * period or scrolls the parent, and above 1 it pans the graph.
     */
    private float mScaleFactor = 1.f;

    // MAIN
    private MTMainActivity activity;
    /**
     * Pixel size given by the first constructor; the AttributeSet constructor leaves both at 0.
     */
    private int width, height;
    /**
     * The content layout holds the lines, the axis labels and the scroll view. The time layout is
     * only emptied by loadGraph, because time labels go into horizontalParent so they scroll with
     * the graph.
     */
    private RelativeLayout graphNutritionContentLayout, graphNutritionTimeLayout;
    /**
     * Nine horizontal grid lines built once in construct.
     */
    private ArrayList<View> separatorsViews;
    /**
     * legendsTextViews are the eight y-axis labels, top to bottom; timesTextView is rebuilt on
     * each loadGraph with one x-axis label per step.
     */
    private ArrayList<TextView> legendsTextViews, timesTextView;
    /**
     * Created by loadGraph with its own scrolling disabled, so this view moves it with scrollTo
     * while zoomed.
     */
    private MTCustomHorizontalScrollView horizontalScrollView;

    // DATA
	private ArrayList<MTDataForGraph> nutritionDatas;
	/**
	 * Unit text shown after the top axis value and in the popup.
	 */
	private String unite;
    /**
     * Told to move to the previous or next period when an unzoomed horizontal swipe is detected.
     */
    private MTParentGraphs parentGraph;

    // TARGET
    private MTTarget targetNutrition;

    // MODE
    private MTNavGraphs.MTTypeGraphs mode;
    /**
     * Pattern of the data date strings for the current mode, handed to the draw view.
     */
    private SimpleDateFormat inputdateFormatter;
    /**
     * True only in day mode when the start date is today's date.
     */
    private boolean isToday;
    /**
     * Number of time columns; every branch of loadGraph makes it at least 2, so the stepCount-1
     * divisions never divide by zero.
     */
    private int stepCount;
    /**
     * In day mode, the date string of the last two-hour slot where a running total rose; empty
     * otherwise.
     */
    private String maxHour;

    // DATE
    private Date dateStart, dateEnd;

    // POPUP
    private LinearLayout currentPopup;

    // DRAW
    private MTGraphNutritionDrawView graphImageView;
    /**
     * Content of the scroll view: time labels, draw view and the open popup.
     */
    private RelativeLayout horizontalParent;

    /**
     * Graph type passed straight through to the draw view.
     */
    private int currentType = 0;
    private MTDashboardNutritionFragment dashboardFragment;

    /**
     * Finger x and scroll offset saved at ACTION_DOWN, used to pan relative to the start of the
     * gesture.
     */
    private float lastX = 0, currentScrollX = 0;
    /**
     * Vertical drag summed over move events and used to scroll the dashboard's parent scroll view.
     */
    private float lastDistanceY = 0;
    /**
     * Finger y at ACTION_DOWN, used with lastX to measure how far a touch moved for tap detection.
     */
    private float downY = 0;
    /**
     * previousX and previousY hold the coordinates of the last event that reached the end of
     * onTouchEvent.
     */
    private float previousY = 0;

	boolean fromMultitouch = false;
    /**
     * Set after a swipe and cleared one second later by a background thread; volatile so the UI
     * thread sees that write.
     */
    volatile boolean swipeToken = false;
	/**
	 * Set by ScaleListener while pinching and cleared on any release or cancel.
	 */
	boolean onscale = false;
    float previousX = 0;

	/**
	 * Graph width the time labels were last laid out for.
	 */
	int lastWidthGraph=0;
	/**
	 * Unzoomed graph width.
	 */
	int widthGraph=0;
	/**
	 * widthGraph times mScaleFactor.
	 */
	int currentWidthGraph = 0;

    /**
     * Uptime in ms of the last down or release, compared on release to tell a tap.
     */
    private long thisTime = 0;
    /**
     * A tap must end within 450 ms of the previous down or release.
     */
    protected static final long MAX_DELAY = 450l;
    /**
     * Static, so every construct call resets it for all instances; a tap must move less than this.
     */
    protected static int MAX_DISTANCE = 0;
    static final int MIN_DISTANCE = 100;

    /**
     * Reads the target before building the layout; loadGraph must still be called to show data.
     */
    public MTGraphNutritionView(MTMainActivity activity, int width, int height, int type,
            MTDashboardNutritionFragment fragment, MTParentGraphs parentGraphs) {
        super(activity);
        this.activity = activity;
        this.currentType = type;
        this.width = width;
        this.height = height;
        this.dashboardFragment = fragment;
        this.parentGraph = parentGraphs;
        setTarget();
        construct();
    }

    /**
     * Leaves width, height, type, fragment and parent graph at their defaults.
     */
    public MTGraphNutritionView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        setTarget();
        construct();
    }

    /**
     * Builds the tap popup: the value cut to an int plus the unit, then the date line. For
     * example, result 1234.7 with unit "kcal" reads "1234 kcal", with "1234 " drawn at twice the
     * size.
     */
    private LinearLayout addPopup(double result, String date){
        LinearLayout popup = new LinearLayout(activity);
        popup.setOrientation(LinearLayout.VERTICAL);
        popup.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView value = new TextView(activity);
        value.setLayoutParams(params);
        value.setTextColor(getResources().getColor(R.color.gray_big_dark));
        value.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 16));
        value.setTypeface(MTFonts.getMisoBold(activity));

        // The int cast truncates toward zero, so 99.9 shows as 99.
        String text = String.valueOf((int)result) + " " + unite;
        SpannableStringBuilder sps = new SpannableStringBuilder(text);
        // The span ends where the unit starts, so it covers the number and the space after it.
        sps.setSpan(new RelativeSizeSpan(2f), 0, text.indexOf(unite), 0);
        value.setText(sps);
        popup.addView(value);

        TextView dateTextView = new TextView(activity);
        dateTextView.setLayoutParams(params);
        dateTextView.setTextColor(getResources().getColor(R.color.gray_dark));
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 10));
        dateTextView.setTypeface(MTFonts.getOpenLight(activity));
        dateTextView.setText(date);
        popup.addView(dateTextView);

        return popup;
    }

    /**
     * Inflates the layout and places the nine grid lines and the eight axis labels at fixed
     * vertical steps. It also creates the scale detector that onTouchEvent feeds.
     */
    @SuppressLint("InlinedApi")
    private void construct() {
        // Tap tolerance scales with the screen like the other sizes.
        MAX_DISTANCE = MTUtils.getRatioForHeight(activity, 8);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_graph_nutrition, this, true);
        // Height left after two fixed amounts, split into 8 gaps for 9 lines. For example, if
        // those amounts come to 140 and 20 pixels on a 480 pixel view, each gap is (480-160)/8 =
        // 40.
        int marginY = ((height - MTUtils.getRatioForHeight(activity, 140) - MTUtils.getRatioForHeight(activity, 20))/8);

        // SETUP LAYOUT
        graphNutritionContentLayout = (RelativeLayout) findViewById(R.id.graphNutritionContentLayout);
        MTUtils.scaleView(activity, graphNutritionContentLayout, LayoutType.RelativeLayout);
        graphNutritionTimeLayout = (RelativeLayout) findViewById(R.id.graphNutritionTimeLayout);
        MTUtils.scaleView(activity, graphNutritionTimeLayout, LayoutType.RelativeLayout);

        // SETUP SEPARATORS VIEW
        separatorsViews = new ArrayList<View>();
        // The lines sit 7 scaled units below each label, so labels 0 to 7 line up with the first
        // eight lines and the ninth is the baseline.
        for(int i=0; i<9; i++){
            View separatorView = new View(activity);
            RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    MTUtils.getRatioForHeight(activity, 1));
            separatorParams.leftMargin = MTUtils.getRatioForHeight(activity, 10);
            separatorParams.topMargin = i*marginY + MTUtils.getRatioForHeight(activity, 7);
            separatorParams.rightMargin = MTUtils.getRatioForHeight(activity, 10);
            separatorView.setLayoutParams(separatorParams);
            separatorView.setBackgroundColor(getResources().getColor(R.color.gray_medium));
            graphNutritionContentLayout.addView(separatorView);
            separatorsViews.add(separatorView);
        }

        // SETUP LEGENDS TEXTVIEW
        legendsTextViews = new ArrayList<TextView>();
        // loadGraph fills these from the top value down in eighths.
        for(int i=0; i<8; i++){
            TextView legendTextView = new TextView(activity);
            RelativeLayout.LayoutParams legendParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            legendParams.leftMargin = MTUtils.getRatioForHeight(activity, 10);
            legendParams.topMargin = i*marginY;
            legendTextView.setLayoutParams(legendParams);
            // The white background hides the grid line behind the text.
            legendTextView.setBackgroundColor(Color.WHITE);
            legendTextView.setTypeface(MTFonts.getOpenLight(activity));
            legendTextView.setPaintFlags(legendTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            legendTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 9));
            legendTextView.setTextColor(getResources().getColor(R.color.gray_medium_light));
            graphNutritionContentLayout.addView(legendTextView);
            legendsTextViews.add(legendTextView);
        }

        // SETUP DEFAULT PINCHE TO ZOOM ACTION
        mScaleDetector = new ScaleGestureDetector(activity, new ScaleListener());
    }

    /**
     * Reads targets for categories 4 to 9. The list runs from 9 down to 4, and the loop overwrites
     * on each non-null entry, so category 4 wins over 5, 5 over 6, and so on. If all six are null,
     * targetNutrition keeps its previous value, which is null on a new view.
     */
    private void setTarget() {
        MTTarget nutrition1 = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 4);
        MTTarget nutrition2 = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 5);
        MTTarget nutrition3 = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 6);
        MTTarget fat = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 7);
        MTTarget salt = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 8);
        MTTarget sugar = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 9);

        // the last non-null target of this list wins
        ArrayList<MTTarget> targets = new ArrayList<MTTarget>();
        targets.add(sugar);
        targets.add(salt);
        targets.add(fat);
        targets.add(nutrition3);
        targets.add(nutrition2);
        targets.add(nutrition1);

        // Later non-null entries overwrite earlier ones.
        for(MTTarget target:targets){
            if(target != null){
               this.targetNutrition = target;
            }
        }
    }

    public ArrayList<MTDataForGraph> getNutritionDatas() {
        return this.nutritionDatas;
    }

    /**
     * Expects startDate and endDate as dd/MM/yyyy and chooses the mode from their gap. It keeps
     * the given list; in day mode it clears that same list and refills it with twelve running
     * totals, so the caller's list changes. Any exception in the body is logged by the outer
     * catch, and the view stays as far as it was built.
     */
    @SuppressLint("SimpleDateFormat")
    public void loadGraph(ArrayList<MTDataForGraph> nutritionDatas, String unite, int monthNumberOfDays, String startDate, String endDate){

        Locale locale = MTUtils.getCurrentLocale(activity);

        this.unite = unite;
        this.nutritionDatas = nutritionDatas;

        try
        {
            // Cleared only in day mode when value1 adds up to zero; then no draw view is made.
            boolean drawGraph = true;

            // On a parse failure the field keeps its old value. On a first call that value is
            // null, so computing diff throws and the outer catch ends the load.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", locale);
            try {
                this.dateStart = dateFormatter.parse(startDate);
            } catch (ParseException e1) {
                Log.e("WellnessCoach","exception", e1);
            }

            try {
                this.dateEnd = dateFormatter.parse(endDate);
            } catch (ParseException e1) {
                Log.e("WellnessCoach","exception", e1);
            }

            String day1 = "";
            int calendarField = Calendar.DAY_OF_MONTH;
            SimpleDateFormat displayFormatter = null;
            SimpleDateFormat displayFormatter2 = null;
            // labels are shortened to their first letter when set
            boolean makeSecondRow = false;
            Calendar cal = Calendar.getInstance();
            int margin = 4;
            // Gap in ms chooses the mode: under 1 day is Day, under 7 days Week, under 31 days
            // Month, up to 365 days Year, and anything longer All.
            long diff = dateEnd.getTime() - dateStart.getTime();
            isToday = false;
            stepCount = 0;
            // Same start and end date gives diff 0, which lands here.
            if(diff < 86400000L){
                // Day
                isToday = startDate.contentEquals(dateFormatter.format(new Date()));
                stepCount = 12;
                mode = MTTypeGraphDay;
                displayFormatter = new SimpleDateFormat("HH", locale);
                makeSecondRow = false;
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd HH", locale);
                calendarField = Calendar.HOUR_OF_DAY;
                maxHour = "";
                // With an empty list no slots are built and maxHour stays empty.
                if(nutritionDatas.size() > 0){
                    double toTest = 0;
                    for(MTDataForGraph data:nutritionDatas){
                        toTest += data.getValue1();
                    }
                    // Only value1 is tested, so a day with only value2 values is not drawn.
                    if(toTest == 0){
                        drawGraph = false;
                    }
                    // Twelve two-hour slots; sums holds value1 and sums2 holds value2.
                    double[] sums = new double[12];
                    sums[0] = 0;
                    sums[1] = 0;
                    sums[2] = 0;
                    sums[3] = 0;
                    sums[4] = 0;
                    sums[5] = 0;
                    sums[6] = 0;
                    sums[7] = 0;
                    sums[8] = 0;
                    sums[9] = 0;
                    sums[10] = 0;
                    sums[11] = 0;

                    double[] sums2 = new double[12];
                    sums2[0] = 0;
                    sums2[1] = 0;
                    sums2[2] = 0;
                    sums2[3] = 0;
                    sums2[4] = 0;
                    sums2[5] = 0;
                    sums2[6] = 0;
                    sums2[7] = 0;
                    sums2[8] = 0;
                    sums2[9] = 0;
                    sums2[10] = 0;
                    sums2[11] = 0;

                    // group the values into two-hour slots and accumulate them
                    day1 = "";
                    // Each date is expected as "yyyy-MM-dd HH": the first 11 characters, including
                    // the space, are kept as the day prefix, and the rest is the hour. An hour of
                    // 13 goes to slot 6. An hour of 24 or more indexes past slot 11 and throws
                    // into the outer catch. day1 ends up as the prefix of the last entry.
                    for (MTDataForGraph data: nutritionDatas) {
                        day1 = data.getDate().substring(0, 11);
                        int hour2 = Integer.parseInt(data.getDate().substring(11, data.getDate().length()));
                        double valueCal = data.getValue1();
                        double valueProt = data.getValue2();
                        int h = hour2 / 2;
                        sums[h] += valueCal;
                        sums2[h] += valueProt;
                    }

                    // The same list is refilled with running totals labelled by odd hours: slot 0
                    // becomes "01", slot 5 "11", slot 11 "23". For example, 200 at hour 8 and 300
                    // at hour 14 give slots 4 to 6 a total of 200 and slots 7 to 11 a total of
                    // 500.
                    nutritionDatas.clear();
                    for(int i=0; i<12; i++){
                        if(i > 0){
                            sums[i] += sums[i-1];
                        }
                        if(i > 0){
                            sums2[i] += sums2[i-1];
                        }
                        MTDataForGraph data = new MTDataForGraph();
                        // Pads hours under 10 to two digits so the string still parses with
                        // "yyyy-MM-dd HH".
                        String date = day1 + ((i*2)+1 < 10 ? "0" + ((i*2)+1) : ((i*2)+1));
                        data.setDate(date);
                        double value = sums[i];
                        data.setValue1(value);
                        value = sums2[i];
                        data.setValue2(value);
                        nutritionDatas.add(data);
                    }

                    // Walks neighbouring slots and records each slot where either total rose. With
                    // the example above, that is slot 4 and then slot 7, so maxHour ends as day1 +
                    // "15". The first slot is never recorded.
                    Iterator<MTDataForGraph> it = nutritionDatas.iterator();
                    MTDataForGraph firstdata =  it.next();
                    MTDataForGraph data = firstdata;
                    MTDataForGraph nextdata = null;
                    while (it.hasNext()) {
                        nextdata =  it.next();
                        if (data != null && (nextdata.getValue1() > data.getValue1() || (nextdata.getValue2() > data.getValue2()))){
                            maxHour = nextdata.getDate();
                        }
                        data =  nextdata;
                    }
                }
            }
            else if(diff < 7 * 86400000L){
                // Week
                stepCount = (int) Math.round(diff / 86400000.0) + 1;
                // Rounding the day count absorbs 23 or 25 hour days. For example, 01/01 to 07/01
                // is 6 days, which gives 7 steps; a gap of exactly 7 days falls into Month.
                mode = MTTypeGraphWeek;
                // The label is the weekday's first letter in upper case, with the day number on a
                // second line.
                displayFormatter = new SimpleDateFormat("EEEEE", locale);
                displayFormatter2 = new SimpleDateFormat("dd", locale);
                makeSecondRow = true;
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", locale);
                calendarField = Calendar.DAY_OF_MONTH;
                margin = 4;
            }
            else if(diff < 31 * 86400000L){
                // Month
                stepCount = (int) Math.round(diff / 86400000.0) + 1;
                mode = MTTypeGraphMonth;
                // Day numbers only
                displayFormatter = new SimpleDateFormat("dd", locale);
                displayFormatter2 = null;
                makeSecondRow = false;
                margin = 2;
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", locale);
                calendarField = Calendar.DAY_OF_MONTH;
            }
            else if(diff <= 365 * 86400000L){
                // Year
                stepCount = 12;
                // Twelve month columns, each labelled with the first letter of the month name; no
                // second line, because displayFormatter2 is null.
                mode = MTTypeGraphYear;
                displayFormatter = new SimpleDateFormat("MMMMM", locale);
                displayFormatter2 = null;
                makeSecondRow = true;
                inputdateFormatter = new SimpleDateFormat("yyyy-MM", locale);
                calendarField = Calendar.MONTH;
                margin = 4;
            }
            else{
                // All
                mode = MTTypeGraphAll;
                // The number of years is the day count divided by 365, rounded, and at least 2. For
                // example, diff 729 days gives 730 / 365 = 2 steps.
                double v = ((diff / 86400000L) + 1.0) / 365.0;
                // The All branch labels each step with a year, starting at dateStart's year.
                stepCount = Math.max(2, (int)Math.round(v));
                displayFormatter = new SimpleDateFormat("yyyy", locale);
                displayFormatter2 = null;
                makeSecondRow = false;
                inputdateFormatter = new SimpleDateFormat("yyyy", locale);
                calendarField = Calendar.YEAR;
            }

            // All three widths restart at the unzoomed width for the new data.
            int getRealGraphWidth = width - MTUtils.getRatioForHeight(activity, 50);
            this.widthGraph = getRealGraphWidth;
            this.currentWidthGraph = getRealGraphWidth;
            lastWidthGraph = getRealGraphWidth;
            // Label column pitch is the width less a fixed inset, spread over stepCount-1 gaps.
            int valueXSeparators = (getRealGraphWidth - MTUtils.getRatioForHeight(activity, 40)) / (stepCount-1);

            // Only every other month label shows, so the pitch uses stepCount/2 columns; 31 steps
            // give 15.
            if(mode == MTTypeGraphMonth){
                valueXSeparators = (getRealGraphWidth - MTUtils.getRatioForHeight(activity, 20)) / (stepCount / 2);
            }

            // The label is narrower than its column by the margin, which leaves that margin as the
            // gap.
            int timeTextViewWidth = valueXSeparators - MTUtils.getRatioForHeight(activity, margin);

            // The axis top comes from the larger of value1 and value1+value2 across all entries;
            // zero and negative values are ignored.
            double maxValue = 0;
            double minValue = Double.MAX_VALUE;
            for (MTDataForGraph data : nutritionDatas) {
                double v1 = data.getValue1();
                if (v1 > 0) {
                    if (v1 < minValue) {
                        minValue = v1;
                    }
                    if (v1 > maxValue) {
                        maxValue = v1;
                    }
                }
                v1 = data.getValue2();
                if (v1 > 0) {
                    if (v1 < minValue) {
                        minValue = v1 + data.getValue1();
                    }
                    // The compare uses the sum, the same total the popup later shows.
                    if (v1 + data.getValue1() > maxValue) {
                        maxValue = v1 + data.getValue1();
                    }
                }
            }

            // Adds 5% headroom and rounds up, so a max of 100 becomes 105.
            maxValue = Math.ceil(maxValue * 1.05);
            double y1 = maxValue;
            // The axis top is raised to the next value in this list. For example, 105 lies between
            // 80 and 120, so the labels read 120, 105, 90, 75, 60, 45, 30 and 15.
            double[] yvals = {0, 8, 16, 24, 32, 40, 80, 120, 160, 200, 240, 400, 600, 800, 1200, 1600, 4000, 6000, 8000, 12000, 16000};

            for (int i = 0; i < (yvals.length - 1); i++) {
                double v1 = yvals[i];
                double v2 = yvals[i+1];
                // Strict compares leave y1 at maxValue when it equals a list entry exactly (40
                // stays 40), when it is 0, or when it is above 16000.
                if (v1 < maxValue && maxValue < v2) {
                    y1 = v2;
                    break;
                }
            }

            int position = 0;
            for(TextView tv : legendsTextViews){
                // Values are cut to int, and zero or negative ones show as blank text; only the
                // top label gets the unit.
                double axisValue = y1 - (position * (y1 / 8.f));
                int axisValue2 = (int) axisValue;
                tv.setText(((axisValue2 > 0 ? String.valueOf(axisValue2) : "") + " " + (position == 0 ? unite : "") + " "));
                position++;
            }

            // In day mode the first label is dateStart plus one hour. Stepping two hours then
            // gives 01, 03, ..., 23, matching the slot dates built above.
            cal.setTime(dateStart);
            if(mode == MTTypeGraphDay){
                cal.add(calendarField, 1);
            }

            // Old labels are removed here; new ones are added to the new horizontalParent further
            // down.
            graphNutritionTimeLayout.removeAllViews();
            timesTextView = new ArrayList<TextView>();

            for (int j=0; j<stepCount; j++) {
                TextView GraphTextView = new TextView(activity);

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(timeTextViewWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // In month mode labels j=2k and j=2k+1 share one position, and the odd one is
                // hidden below.
                if(mode == MTTypeGraphMonth){
                    int j2 = j;
                    if(j > 0){
                        j2 = j / 2;
                    }
                    param.leftMargin = (j2*(timeTextViewWidth+MTUtils.getRatioForHeight(activity, margin)));
                }
                else{
                    param.leftMargin = (j*(timeTextViewWidth+MTUtils.getRatioForHeight(activity, margin)));
                }

                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                GraphTextView.setLayoutParams(param);
                GraphTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                GraphTextView.setBackgroundColor(Color.TRANSPARENT);
                GraphTextView.setTypeface(MTFonts.getOpenSemibold(activity));
                GraphTextView.setPaintFlags(GraphTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                GraphTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
                GraphTextView.setTextColor(getResources().getColor(R.color.gray_medium_light));

                String text = "";
                // Uses the first character of the formatted text in upper case, as in the week and
                // year modes.
                if (makeSecondRow == true) {
                    text = displayFormatter.format(cal.getTime()).toUpperCase(locale).substring(0, 1);
                }
                else{
                    text = displayFormatter.format(cal.getTime());
                }

                // Week mode adds the day number as a second line.
                if (displayFormatter2 != null) {
                    text += "\n" + displayFormatter2.format(cal.getTime());
                }

                GraphTextView.setText(text);
                if(mode == MTTypeGraphMonth && (j % 2) == 1){
                    GraphTextView.setVisibility(View.GONE);
                }
                else{
                    GraphTextView.setVisibility(View.VISIBLE);
                }

                timesTextView.add(GraphTextView);

                // Day mode steps two hours per label; the other modes step one unit of
                // calendarField.
                if (mode == MTTypeGraphDay) {
                    cal.add(calendarField, 2);
                } else {
                    cal.add(calendarField, 1);
                }
            }

            // The scroll view spans the graph width and starts 40 scaled units in, leaving room
            // for the axis labels. tapAction subtracts the same 40 when hit-testing.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    currentWidthGraph, RelativeLayout.LayoutParams.MATCH_PARENT);

            param.leftMargin = MTUtils.getRatioForHeight(activity, 40);

            horizontalScrollView = new MTCustomHorizontalScrollView(activity);
            horizontalScrollView.setLayoutParams(param);

            horizontalScrollView.setVerticalScrollBarEnabled(false);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            // Scrolling is done by onTouchEvent with scrollTo, only while zoomed.
            horizontalScrollView.setScrollingEnabled(false);

            LayoutParams horizontalScrollViewParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            horizontalParent = new RelativeLayout(activity);
            horizontalParent.setLayoutParams(horizontalScrollViewParams);

            // The draw view is 70 scaled units shorter than this view and gets the scale top y1,
            // the target, the mode data and this view.
            if(drawGraph){
            	graphImageView = new MTGraphNutritionDrawView(activity, nutritionDatas,
                    currentWidthGraph,height-MTUtils.getRatioForHeight(activity, 70),
                    y1, targetNutrition, stepCount, isToday, maxHour,
                    inputdateFormatter, dateStart, mode, currentType, this);

                RelativeLayout.LayoutParams graphimgparam = new RelativeLayout.LayoutParams(
                        currentWidthGraph, height-MTUtils.getRatioForHeight(activity, 70));

                graphImageView.setLayoutParams(graphimgparam);
            }

            // Labels are added before the draw view, so the graph is drawn over them.
            if(timesTextView != null && timesTextView.size() > 0){
                for(TextView tv:timesTextView){
                    horizontalParent.addView(tv);
                }
            }

            // The popup, when shown, is added last and so sits above both.
            if(graphImageView != null) {
                horizontalParent.addView(graphImageView);
            }
            horizontalScrollView.addView(horizontalParent);
            graphNutritionContentLayout.addView(horizontalScrollView);
            // onTouch always returns false, so this listener never consumes an event.
            graphNutritionContentLayout.setOnTouchListener(this);
        }
        catch (Exception e)
        {
            // Any failure is logged at verbose level and loading stops where it failed.
            Log.v("MTNutritionGraph", "Error when loading nutrition graph " + e.getMessage());
        }
    }

	/**
	 * Never consumes touches on the content layout.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

    /**
     * Handles gestures in three states. A drag while zoomed pans the graph. An unzoomed one-finger
     * drag either switches period on a horizontal step or scrolls the parent vertically. A release
     * either re-lays the labels out after a zoom or turns a quick short touch into a tap.
     */
    @SuppressLint({ "NewApi", "ClickableViewAccessibility" })
    public boolean onTouchEvent(MotionEvent event) {
        float distanceXforParent = -1.f;
        int distanceYforParent = -1;
        float distanceX = -1.f;

        // The detector sees every event first, so ScaleListener can set onscale before the move
        // handling below runs.
        mScaleDetector.onTouchEvent(event);

        int X = (int)event.getX();
        int Y = (int)event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A new touch closes any open popup and stops the parent from scrolling until release.
            case MotionEvent.ACTION_DOWN: {
                if(currentPopup != null){
                    horizontalParent.removeView(currentPopup);
                    currentPopup = null;
                }

                thisTime = SystemClock.uptimeMillis();
                if (dashboardFragment != null) {
                    dashboardFragment.getDashboardNutritionParentScroll().setScrollingEnabled(false);
                }
                lastX = event.getX();
                downY = event.getY();
                lastDistanceY = 0;
                // Returning false on ACTION_DOWN before loadGraph means Android sends no further
                // events of this gesture here.
                if(horizontalScrollView == null){
                    return false;
                }

                currentScrollX = horizontalScrollView.getScrollX();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
            	// The pan is measured from the down position. For example, with scroll 200 at down
            	// and the finger 50 px to the left of lastX, the view scrolls to 250.
            	if(mScaleFactor > 1.f && event.getPointerCount() == 1){
            		float currentX = event.getX();
            		distanceX = -(currentX - lastX);

            		horizontalScrollView.scrollTo((int)currentScrollX+(int)distanceX, (int)horizontalScrollView.getY());
            		return true;
            	}
            	else if(onscale || mScaleFactor > 1.f || event.getPointerCount() > 1){
                    return false;
            	}

            	// distanceXforParent is the step since the previous event, not since the down. A
            	// step between 15 and 150 px counts as a swipe; a rightward step of 20 px passes
            	// true to the parent graph.
            	if(event.getPointerCount() == 1 && mScaleFactor == 1.f ){
                    distanceXforParent = X - previousX;
                    distanceYforParent = (int)lastDistanceY + Y - (int)previousY;

                    if(!swipeToken && Math.abs(distanceXforParent) > 15 && Math.abs(distanceXforParent) < 150){
                        if(parentGraph != null) {
                            parentGraph.changePeriodActionWithTag(( distanceXforParent > 0 ? true : false));
                        }
                        // Blocks more swipes and vertical forwarding for one second.
                        swipeToken = true;
                        Thread thread = new Thread(){
                            @Override
                            public void run() {
                                SystemClock.sleep(1000);
                                swipeToken = false;
                            }
                        };
                        thread.start();
                        return false;
                    }
                    else if(!swipeToken && Math.abs(distanceYforParent) > 0 && dashboardFragment != null && dashboardFragment.getDashboardNutritionParentScroll() != null) {
                        int scrollY = dashboardFragment.getDashboardNutritionParentScroll().getScrollY();
                        lastDistanceY = distanceYforParent;
                        dashboardFragment.getDashboardNutritionParentScroll().scrollTo(dashboardFragment.getDashboardNutritionParentScroll().getScrollX(), scrollY-distanceYforParent);
                    }
            	}
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Handles the lift of any finger, not only the last one.
                onscale = false;
                if (dashboardFragment != null) {
                    dashboardFragment.getDashboardNutritionParentScroll().setScrollingEnabled(true);
                }
                int size = widthGraph;
                // If the zoomed width changed since the last layout and is not below the base
                // width, the labels are re-laid out and no tap is checked.
                if (currentWidthGraph == lastWidthGraph || currentWidthGraph < size) {
                }
                else {
                    lastWidthGraph = currentWidthGraph;
                    updateTimesTextView(currentWidthGraph < size ? size : currentWidthGraph);
                    horizontalParent.requestLayout();
                    break;
                }

                float currentX = event.getX();
                float currentY = event.getY();

                // Straight-line distance from the down point to the release point.
                float diff = (float) Math.sqrt(Math.pow(currentX - lastX, 2) + Math.pow(currentY - downY, 2));

                long lastTime = thisTime;
                thisTime = SystemClock.uptimeMillis();
                // A tap must come within 450 ms of the previous down or release and move less than
                // MAX_DISTANCE.
                if (thisTime - lastTime <= MAX_DELAY && diff < MAX_DISTANCE) {
                    // Scroll offset is added so x is in graph-content coordinates.
                    tapAction(X + horizontalScrollView.getScrollX(), Y);
                    return true;
                }
            }
            break;
        }

        // Events that returned early above do not update these.
        previousX = X;
        previousY = Y;

        return true;
    }

    public void setNutritionDatas(ArrayList<MTDataForGraph> nutritionDatas) {
        this.nutritionDatas = nutritionDatas;
    }

    /**
     * Hit-tests the tap against the bar rectangles the draw view exposes and opens a popup for the
     * first match, replacing any open one.
     */
    private void tapAction(int currentX, int currentY) {

        if (currentPopup != null) {
            horizontalParent.removeView(currentPopup);
            currentPopup = null;
        }

        // Removes the 40 unit offset of the scroll view so the point matches the bar coordinates.
        Point selectedPoint = new Point(currentX - MTUtils.getRatioForHeight(activity, 40), currentY);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd'/'MM'/'yyyy");
        cal.setTime(dateStart);

        SimpleDateFormat inputFormat = null;
        SimpleDateFormat displayFormatter = null;

        // The input patterns match the date strings loadGraph produces or expects for each mode.
        // In day mode a slot "11" shows as 11:00. These formatters use the default locale.
        if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {
            displayFormatter = new SimpleDateFormat("dd/MM/yyyy HH:00");
            inputFormat = new SimpleDateFormat("yyyy'-'MM'-'dd' 'HH");
        } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek) {
            displayFormatter = new SimpleDateFormat("dd'/'MM'/'yyyy");
            inputFormat = new SimpleDateFormat("yyyy'-'MM'-'dd");
        } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
            displayFormatter = new SimpleDateFormat("dd'/'MM'/'yyyy");
            inputFormat = new SimpleDateFormat("yyyy'-'MM'-'dd");
        } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear) {
            displayFormatter = new SimpleDateFormat("MM'/'yyyy");
            inputFormat = new SimpleDateFormat("yyyy'-'MM");
        } else {
            displayFormatter = new SimpleDateFormat("yyyy");
            inputFormat = new SimpleDateFormat("yyyy");
        }

        MTCustomPoint nutritionPoint = null;
        // Nothing happens if there is no draw view or it has no points.
        if (graphImageView != null && graphImageView.getPointsArray() != null && graphImageView.getPointsArray().size() > 0) {
            for (MTCustomPoint point : graphImageView.getPointsArray()) {
                Point leftBottom = (Point) point.getBarValues().get("leftBottom");
                Point rightTop = (Point) point.getBarValues().get("rightTop");
                Point rightBottom = (Point) point.getBarValues().get("rightBottom");

                // A hit needs x between leftBottom.x and rightBottom.x and y between leftBottom.y
                // and rightTop.y as stored.
                if (selectedPoint.x >= leftBottom.x && selectedPoint.x <= rightBottom.x
                        && selectedPoint.y >= leftBottom.y && selectedPoint.y <= rightTop.y) {
                    nutritionPoint = point;
                    break;
                }
            }

            // A tap outside every bar leaves no popup open.
            if (nutritionPoint != null) {

                MTDataForGraph data = nutritionPoint.getData();

                int x = data.getStartPoint().x;
                int y = data.getStartPoint().y;
                int width = currentWidthGraph;

                Date date = null;
                try {
                    date = inputFormat.parse(data.getDate());
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }

                // Fixed popup size; the placement below offsets from the bar's start point using
                // it.
                int popupWidth = MTUtils.getRatioForHeight(activity, 158);
                int popupHeight = MTUtils.getRatioForHeight(activity, 82);
                int moveTopValue = MTUtils.getRatioForHeight(activity, 1);
                int moveLeftValue = MTUtils.getRatioForHeight(activity, 1);

                // The popup value is the stacked total value1 + value2.
                LinearLayout popup = addPopup(data.getValue1() + data.getValue2(), displayFormatter.format(date));

                // Near the visible left edge, the popup opens to the right of the point, centred
                // on it vertically. Here width is the zoomed content width, not the view's field.
                if (x - MTUtils.getRatioForHeight(activity, 85) < horizontalScrollView.getScrollX()) {
                    popup.setBackgroundResource(R.drawable.popgraph_left);
                    y = y - (int)(popupHeight / 2);
                } else if ( x + MTUtils.getRatioForHeight(activity, 85) > width) {
                    popup.setBackgroundResource(R.drawable.popgraph_right);
                    x = x - popupWidth;
                    y = y - (int)(popupHeight / 2);
                } else if (y - popupHeight > 0) {
                    popup.setBackgroundResource(R.drawable.popgraph_bottom);
                    x = x - (int)(popupWidth / 2) - MTUtils.getRatioForHeight(activity, 2);
                    y = y - popupHeight;
                } else {
                    // Otherwise it hangs below the point, keeping y.
                    popup.setBackgroundResource(R.drawable.popgraph_top);
                    x = x - (int)(popupWidth / 2) - MTUtils.getRatioForHeight(activity, 2);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popupWidth, popupHeight);
                // Margins are relative to horizontalParent, so the popup scrolls with the graph.
                params.setMargins(x - moveLeftValue, y - moveTopValue, 0, 0);
                popup.setLayoutParams(params);

                // Kept so the next down or tap can remove it.
                currentPopup = popup;
                horizontalParent.addView(currentPopup);

            }
        }
    }

    /**
     * Re-spaces and resizes the existing time labels for graph width size, using the same pitch
     * rules as loadGraph.
     */
    public void updateTimesTextView(int size) {

        // With base width 600 px, an inset of 40 px and 12 steps, the pitch is 560/11 = 50 px per
        // label.
        int valueXSeparators = (size - MTUtils.getRatioForHeight(activity, 40)) / (stepCount-1);
        int spacing = 4;

        // In month mode below 2x zoom, only half the labels show. At 2x or more, all show and use
        // stepCount-1 gaps.
        if(mode == MTTypeGraphMonth){
            if(mScaleFactor < 2){ valueXSeparators = (size - MTUtils.getRatioForHeight(activity, 20)) / (stepCount / 2); }
            else { valueXSeparators = (size - MTUtils.getRatioForHeight(activity, 20)) / (stepCount -1); }
            spacing = 2;
        }

        int timeTextViewWidth = valueXSeparators - MTUtils.getRatioForHeight(activity, spacing);

        if(timesTextView != null && timesTextView.size() > 0){
            int i = 0;
            for(TextView monthlabel:timesTextView){
                // Odd labels are hidden and pairs share the position of index i/2.
                if(mode == MTTypeGraphMonth && mScaleFactor < 2){
                    monthlabel.setVisibility(((i % 2) == 1 ? View.GONE : View.VISIBLE));

                    int param = i;
                    if(i > 0){
                        param = i / 2;
                    }

                    ((RelativeLayout.LayoutParams)monthlabel.getLayoutParams()).leftMargin = param*(timeTextViewWidth + MTUtils.getRatioForHeight(activity, spacing));
                }
                else{
                    // Every label shows at its own column.
                    monthlabel.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams)monthlabel.getLayoutParams()).leftMargin = i*(timeTextViewWidth + MTUtils.getRatioForHeight(activity, spacing));
                }
                ((RelativeLayout.LayoutParams)monthlabel.getLayoutParams()).width = timeTextViewWidth;
                monthlabel.requestLayout();
                i++;
            }
        }
    }

    /**
     * Scales the graph width with the pinch. The draw view is resized and redrawn at once, and the
     * time labels wait for the release in onTouchEvent.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Marks an active pinch so move events are not treated as swipes or pans, and locks
            // the parent scroll.
            onscale = true;
            if (dashboardFragment != null) {
                dashboardFragment.getDashboardNutritionParentScroll().setScrollingEnabled(false);
            }
            mScaleFactor *= detector.getScaleFactor();
            // The factor accumulates across pinches and is kept between 1 and 4.
            mScaleFactor = Math.max(1.f, Math.min(mScaleFactor, 4.0f));
            // For example, a base width of 600 at factor 1.5 gives 900.
            currentWidthGraph = (int)((float)widthGraph * mScaleFactor);
            // Without a draw view, only the factor and width are tracked.
            if(graphImageView == null) {
                return true;
            }
            graphImageView.setWidthGraph(currentWidthGraph);
            graphImageView.setmScaleFactor(mScaleFactor);
            // The draw view is made 1.12 times the graph width, while horizontalParent gets the
            // graph width itself.
            graphImageView.getLayoutParams().width = (int) (currentWidthGraph*1.12);
            horizontalParent.getLayoutParams().width = currentWidthGraph;
            graphImageView.invalidate();
            return true;
        }
    }

}
