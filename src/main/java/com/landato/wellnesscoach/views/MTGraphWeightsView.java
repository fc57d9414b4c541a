/*
 * Builds and drives an interactive weight-history chart. loadGraph chooses a period mode and step
 * count from the date span. It then derives a rounded vertical range from the target and the data,
 * fills six axis labels and one time label per step, and computes coloured band stops from
 * body-size bounds. Finally it places an MTGraphWeightsDrawView inside a horizontal scroll view.
 * Touches on this layout drive pinch zoom, panning while zoomed, period-changing swipes, vertical
 * scrolling of the dashboard, and taps that pop up the value of the nearest point. The constructor
 * and construct must run before loadGraph; until loadGraph has run, ACTION_DOWN returns false.
 * mode, stepCount, the width fields and mScaleFactor are shared between loadGraph, the scale
 * listener, onTouchEvent and updateTimesTextView.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.models.MTCustomPoint;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Serves as the OnTouchListener of graphWeightContentLayout, but onTouch returns false there. All
 * gesture logic lives in onTouchEvent and the inner ScaleListener.
 */
public class MTGraphWeightsView extends RelativeLayout implements OnTouchListener {
    /**
     * Static, so every call to construct overwrites it for all instances. It is the largest finger
     * movement, in pixels, that onTouchEvent still treats as a tap.
     */
    protected static int MAX_DISTANCE = 0;
    static final int MIN_DISTANCE = 100;

    /**
     * The maximum milliseconds between touch down and touch up to be recognized as a tap.
     */
    protected static final long MAX_DELAY = 450;
    private ArrayList<TextView> timesTextView;
    private ArrayList<TextView> legendsTextViews;
    private ArrayList<View> separatorsViews;
    private RelativeLayout horizontalParent, graphWeightContentLayout, graphWeightTimeLayout;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Zoom level, clamped to the range 1 to 4 by ScaleListener. Exactly 1 means unzoomed, which is
     * the only state where swipes and vertical dashboard scrolling are handled.
     */
    private float mScaleFactor = 1.f;
    private SimpleDateFormat inputdateFormatter;
    /**
     * Parsed in loadGraph from its dd/MM/yyyy arguments. Their difference picks the mode.
     */
    private Date dateStart, dateEnd;
    /**
     * -1 means no age was given, so loadGraph keeps its default thresholds instead of calling
     * partsForManAtAge.
     */
    private int age = -1;
    private boolean manGender = false;
    private MTMainActivity activity;
    private ArrayList<Integer> colors;
    /**
     * Parallel lists handed to the draw view. Each location is a fraction of the chart height,
     * where 0 is the top (greaterValue) and 1 is the bottom (minValue).
     */
    private ArrayList<Double> locations;
    private LinearLayout currentPopup;
    /**
     * Holds the bottom of the vertical axis once loadGraph has rounded it.
     */
    private double minValue;
    private ArrayList<MTDataForGraph> weightDatas;
    private int width, height;
    private MTTarget targetWeight = null;
    private MTGraphWeightsDrawView graphImageView;
    private int currentType;
    private MTDashboardWeightsFragment dashboardFragment;
    /**
     * lastX and downY are captured on ACTION_DOWN for tap distance and pan offset. currentScrollX
     * is the scroll position at that moment, which panning is measured from. lastDistanceY is
     * added into the vertical drag delta.
     */
    private float lastX = 0, currentScrollX = 0, lastDistanceY = 0, downY = 0;
    boolean fromMultitouch = false, onscale = false, hideInter = false;
    /**
     * Volatile because a background thread clears it one second after a swipe, while the UI thread
     * reads it.
     */
    volatile boolean swipeToken = false;
    float previousX = 0, previousY = 0;
    private MTCustomHorizontalScrollView horizontalScrollView;
    private int stepCount;
    /**
     * widthGraph is the unzoomed drawing width set by loadGraph. currentWidthGraph is that width
     * times mScaleFactor. lastWidthGraph is the width the time labels were last laid out for.
     */
    int lastWidthGraph = 0, widthGraph = 0, currentWidthGraph = 0;
    /**
     * Uptime of the last ACTION_DOWN. ACTION_UP compares it against MAX_DELAY.
     */
    private long thisTime = 0;
    private String unite;
    private MTNavGraphs.MTTypeGraphs mode;
    private MTParentGraphs parentGraph;

    public MTGraphWeightsView(MTMainActivity activityOld, int inWidth, int inHeight,
                              int inCurrentType, MTDashboardWeightsFragment inDashboardFragment,
                              MTParentGraphs inParentGraph, 
                              boolean resetGraphFromBegining, int inAge, boolean manGenderInit) {
        super(activityOld);
        activity = activityOld;
        currentType = inCurrentType;
        dashboardFragment = inDashboardFragment;
        width = inWidth;
        height = inHeight;
        parentGraph = inParentGraph;
        age = inAge;
        manGender = manGenderInit;
        // Fetches the user's target with category 1. loadGraph uses it to seed the axis range and
        // passes it on to the draw view.
        targetWeight = MTTargetDAO.getTargetForUserAndCategory(
                (MTMainActivity) activity, ((MTMainActivity) activity).getUser(),
                1);
        // Must come after the fields are set, since construct reads activity and height.
        construct();
    }

    public MTGraphWeightsView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;

        targetWeight = MTTargetDAO.getTargetForUserAndCategory((MTMainActivity) activity,
                ((MTMainActivity) activity).getUser(), 1);
        construct();
    }

    /**
     * Builds the tap popup: a vertical pair of a large value line and a small date line. The
     * caller sets its size, background and position.
     */
    private LinearLayout addPopup(final double value, String date) {
        LinearLayout popup = new LinearLayout(activity);
        popup.setOrientation(LinearLayout.VERTICAL);
        popup.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TextView popupEvent = new TextView(activity);
        popupEvent.setLayoutParams(params);
        popupEvent.setTextColor(getResources().getColor(R.color.gray_big_dark));
        popupEvent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MTUtils.getRatioForHeight(activity, 16));
        popupEvent.setTypeface(MTFonts.getMisoBold(activity));
        
        final String unite = this.unite;
        // Converts the stored value with MTUnitUtils for "Weight", keeps one decimal and appends
        // the unit. For example, 72.5 with unit KG gives "72.5 KG".
        final String gVal = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit(activity, 
                        "Weight", value)) + " " + unite;
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(gVal);
        // Doubles the size of everything before the first occurrence of the unit, so in "72.5 KG"
        // the span covers "72.5 " and the unit stays at normal size.
        sBuilder.setSpan(new RelativeSizeSpan(2f), 0, gVal.indexOf(unite), 0);
        popupEvent.setText(sBuilder);
        popup.addView(popupEvent);

        TextView popupDate = new TextView(activity);
        popupDate.setLayoutParams(params);
        popupDate.setTextColor(getResources().getColor(R.color.gray_dark));
        popupDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MTUtils.getRatioForHeight(activity, 10));
        popupDate.setTypeface(MTFonts.getOpenLight(activity));
        popupDate.setText(date);
        popup.addView(popupDate);
        
        return popup;
    }

    /**
     * Averages each RGB channel with integer division and forces full alpha. For example,
     * (255,200,0) and (100,220,0) give (177,210,0).
     */
    private int averageColorBetweenColor1(int color1, int color2) {
        //color info
        int colorR = (int) ((Color.red(color1) + Color.red(color2)) / 2);
        int colorG = (int) ((Color.green(color1) + Color.green(color2)) / 2);
        int colorB = (int) ((Color.blue(color1) + Color.blue(color2)) / 2);
        return Color.argb(255, colorR, colorG, colorB);
    }

    private void construct() {
        // Recomputed per instance from the screen ratio; see the field comment.
        MAX_DISTANCE = MTUtils.getRatioForHeight(activity, 8);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_graph_weights, this, true);

        // Local height shadows the field. The usable area is split into 5 equal gaps between 6
        // lines, so a local height of 500 gives interLines 100.
        int height = this.height - MTUtils.getRatioForHeight(activity, 100)
                - MTUtils.getRatioForHeight(activity, 20);
        int interLines = height / 5;
        int interLinesTmp = 0;


        graphWeightContentLayout = (RelativeLayout) findViewById(R.id.graphWeightContentLayout);
        MTUtils.scaleView(activity, graphWeightContentLayout, MTUtils.LayoutType.RelativeLayout);

        graphWeightTimeLayout = (RelativeLayout) findViewById(R.id.graphWeightTimeLayout);
        MTUtils.scaleView(activity, graphWeightTimeLayout, MTUtils.LayoutType.RelativeLayout);

        separatorsViews = new ArrayList<View>();
        // Six horizontal grid lines, the first at a scaled offset of 7 and each next one
        // interLines lower, inset 10 on both sides.
        for (int i = 0; i < 6; i++) {
            View view = new View(activity);
            RelativeLayout.LayoutParams paramsView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    MTUtils.getRatioForHeight(activity, 1));
            paramsView.leftMargin = MTUtils.getRatioForHeight(activity, 10);
            paramsView.topMargin = MTUtils.getRatioForHeight(activity, 7) + (i * interLines);
            paramsView.rightMargin = MTUtils.getRatioForHeight(activity, 10);

            view.setLayoutParams(paramsView);
            view.setBackgroundColor(getResources().getColor(R.color.gray_medium));
            graphWeightContentLayout.addView(view);
            separatorsViews.add(view);
        }

        legendsTextViews = new ArrayList<TextView>();
        // Six axis labels placed at 0, interLines, 2·interLines and so on. Their text is written
        // later by loadGraph, top value first.
        for (int i = 0; i < 6; i++) {
            TextView text = new TextView(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = MTUtils.getRatioForHeight(activity, 10);
            params.topMargin = interLinesTmp;
            interLinesTmp += interLines;
            text.setLayoutParams(params);
            text.setBackgroundColor(Color.WHITE);
            text.setTypeface(MTFonts.getOpenLight(activity));
            text.setPaintFlags(text.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 9));
            text.setTextColor(getResources().getColor(R.color.gray_medium_light));
            graphWeightContentLayout.addView(text);
            legendsTextViews.add(text);
        }

        // Fed every event from onTouchEvent. Its listener updates mScaleFactor and the drawing
        // width.
        mScaleDetector = new ScaleGestureDetector(activity, new ScaleListener());
    }

    /**
     * Returns three ascending thresholds chosen by gender and by age band (under 30, 30s, 40s,
     * 50s, 60 and over). loadGraph uses the first and last as the low and high band bounds and the
     * middle one to place the blended colour stop.
     */
    private double[] partsForManAtAge(boolean man, int age) {
        double[] parts;

        if (man) {
            if (age < 30) {
                parts = new double[] {13, 20, 23};
            } else if (age < 40) {
                parts = new double[] {14, 21, 24};
            } else if (age < 50) {
                parts = new double[] {16, 23, 26};
            } else if (age < 60) {
                parts = new double[] {17, 24, 27};
            } else {
                parts = new double[] {18, 25, 28};
            }
        } else {
            if (age < 30) {
                parts = new double[] {19, 28, 31};
            } else if (age < 40) {
                parts = new double[] {20, 29, 32};
            } else if (age < 50) {
                parts = new double[] {22, 30, 33};
            } else if (age < 60) {
                parts = new double[] {23, 31, 34};
            } else {
                parts = new double[] {24, 32, 35};
            }
        }

        return parts;
    }

    /**
     * Shows a popup for the plotted point nearest a tap. x arrives in content coordinates because
     * the caller adds the scroll offset. Any earlier popup is removed first, so at most one
     * exists.
     */
    private void tapAction(int x, int y) {
        Calendar calendar = GregorianCalendar.getInstance();
        SimpleDateFormat sdfInput = new SimpleDateFormat("dd'/'MM'/'yyyy");
        calendar.setTime(dateStart);

        SimpleDateFormat sdf = null;
        SimpleDateFormat postParseSdf = null;
        // sdf formats the date shown in the popup. postParseSdf must match the format of
        // MTDataForGraph.getDate for the current mode: day-level for week and month, month-level
        // for year, and year-only for all.
        if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek) {
            sdf = new SimpleDateFormat("dd'/'MM'/'yyyy");
            postParseSdf = new SimpleDateFormat("yyyy'-'MM'-'dd");
        } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
            sdf = new SimpleDateFormat("dd'/'MM'/'yyyy");
            postParseSdf = new SimpleDateFormat("yyyy'-'MM'-'dd");
        } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear) {
            sdf = new SimpleDateFormat("MM'/'yyyy");
            postParseSdf = new SimpleDateFormat("yyyy'-'MM");
        } else {
            sdf = new SimpleDateFormat("yyyy");
            postParseSdf = new SimpleDateFormat("yyyy");
        }


        if (currentPopup != null) {
            horizontalParent.removeView(currentPopup);
            currentPopup = null;
        }

        // The scroll view sits a scaled 40 from the left edge of this layout, so the tap is
        // shifted into the coordinate space of horizontalParent and the draw view.
        x -= MTUtils.getRatioForHeight(activity, 40);
        Point tapedPoint = new Point(x, y);
        ArrayList<MTCustomPoint> points = null;

        if (graphImageView.getPointsArray() != null
                && graphImageView.getPointsArray().size() > 0) {
            ArrayList<MTCustomPoint> pts = new ArrayList<MTCustomPoint>();
            for (MTCustomPoint cPt : graphImageView.getPointsArray()) {
                double distance = Math.sqrt(Math.pow(
                        tapedPoint.x - cPt.getPoint().x, 2) +
                        Math.pow(tapedPoint.y - cPt.getPoint().y, 2));

                DisplayMetrics screen = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(screen);

                // Keeps only points within 100 px of the tap and stores each kept point's distance
                // on the point, so the next step can compare them.
                if (distance <= 100) {
                    cPt.setDistance(distance);
                    pts.add(cPt);
                }
            }


            points = pts;
        }

        MTCustomPoint bestPoint = null;
        if (points != null && points.size() > 0) {
            // With several candidates, the smallest stored distance wins. On equal distances the
            // first in list order is kept.
            if (points.size() == 1) {
                bestPoint = points.get(0);
            } else {
                double distanceMin = Float.MAX_VALUE;
                for (MTCustomPoint cPoint : points) {
                    if (cPoint.getDistance() < distanceMin) {
                        distanceMin = cPoint.getDistance();
                        bestPoint = cPoint;
                    }
                }
            }
            if (bestPoint != null) {
                Point startPoint;
                String day = "";
                Date date = null;
                double value1 = 0;

                MTDataForGraph data = bestPoint.getData();
                startPoint = data.getStartPoint();
                day = data.getDate();
                try {
                    // A parse failure is only logged, and the rest of the method still runs with
                    // date unset.
                    date = postParseSdf.parse(day);
                } catch (Exception exc) {
                    Log.e("WellnessCoach", "exception", exc);
                }
                value1 = data.getValue1();

                // Two values for this entry: show the one nearest to the tap
                if (data.getValue2() > 0 && data.getEndPoint() != null) {
                    double dist1 = Math.sqrt(Math.pow(data.getStartPoint().x - x, 2) + Math.pow(data.getStartPoint().y - y, 2));
                    double dist2 = Math.sqrt(Math.pow(data.getEndPoint().x - x, 2) + Math.pow(data.getEndPoint().y - y, 2));
                    // A tap exactly halfway between the two points keeps value1 and the start
                    // point.
                    if (dist1 > dist2) {
                        value1 = data.getValue2();
                        startPoint = data.getEndPoint();
                    } else {
                        value1 = data.getValue1();
                    }
                }

                if (bestPoint.getData().getStartPoint() != null) {//  display the popup
                    int widthGraph = currentWidthGraph;
                    int popupWidth = MTUtils.getRatioForHeight(activity, 158);
                    int popupHeight = MTUtils.getRatioForHeight(activity, 82);

                    int popupLeft = startPoint.x;
                    int popupTop = startPoint.y;
                    LinearLayout popupText = addPopup(value1, sdf.format(date));

                    // Placement chain. If the point is within a scaled 85 of the visible left
                    // edge, the popup opens to its right with the left-pointing background. If it
                    // is within 85 of the zoomed width, the popup opens to its left. Otherwise it
                    // is centred horizontally on the point.
                    if (startPoint.x - MTUtils.getRatioForHeight(activity, 85) < horizontalScrollView.getScrollX()) {
                        popupText.setBackgroundResource(R.drawable.popgraph_left);
                        popupLeft = startPoint.x;
                        popupTop = startPoint.y - (popupHeight / 2);

                    } else if (startPoint.x + MTUtils.getRatioForHeight(activity, 85) > widthGraph) {
                        popupText.setBackgroundResource(R.drawable.popgraph_right);
                        popupLeft = startPoint.x - popupWidth;
                        popupTop = startPoint.y - (popupHeight / 2);
                    } else {
                        // Centred popups go above the point when a full popup height fits above
                        // it, and below the point otherwise.
                        if (startPoint.y - popupHeight > 0) {
                            popupText.setBackgroundResource(R.drawable.popgraph_bottom);
                            popupLeft = startPoint.x - (popupWidth / 2) - MTUtils.getRatioForHeight(activity, 2);
                            popupTop = startPoint.y - popupHeight;
                        } else {
                            popupText.setBackgroundResource(R.drawable.popgraph_top);
                            popupLeft = startPoint.x - (popupWidth / 2) - MTUtils.getRatioForHeight(activity, 2);
                            popupTop = startPoint.y;
                        }
                    }

                    int marginWidth = MTUtils.getRatioForHeight(activity, 1);
                    int marginHeight = MTUtils.getRatioForHeight(activity, 1);
                    LayoutParams params = new LayoutParams(
                            popupWidth, popupHeight);
                    // The margins are positions inside horizontalParent, pulled back by one scaled
                    // unit so the background's pointer lines up with the point.
                    params.setMargins(popupLeft - marginWidth, popupTop - marginHeight, 0, 0);
                    popupText.setLayoutParams(params);
                    currentPopup = popupText;
                    horizontalParent.addView(currentPopup);
                }
            }
        }
    }

    public ArrayList<MTDataForGraph> getWeightDatas() {
        return weightDatas;
    }

    /**
     * Builds the whole chart for one period. The try block catches and logs any exception, so a
     * bad date string leaves the chart partly built rather than throwing to the caller. The caller
     * must pass startDate and stopDate as dd/MM/yyyy.
     */
    public void loadGraph(ArrayList<MTDataForGraph> collectedWeightDatas, double size,
                          String unite, int eventLength, String startDate,
                          String stopDate, boolean forceGraphUnit){
        final Locale currentLocale = MTUtils.getCurrentLocale(activity);
        // Stored in upper case for addPopup. Axis labels upper-case the parameter separately.
        this.unite = unite.toUpperCase();
        weightDatas = collectedWeightDatas;

        boolean onlyFirstChar = false;
        SimpleDateFormat sdf = null;
        SimpleDateFormat sdf1 = null;
        int calendarKey = Calendar.DATE;
        int textSize = 4;
        try {

            SimpleDateFormat inputSdf = new SimpleDateFormat("dd/MM/yyyy", currentLocale);
            dateStart = (Date) inputSdf.parse(startDate);
            dateEnd = (Date) inputSdf.parse(stopDate);

            long difference = dateEnd.getTime() - dateStart.getTime();

            Calendar calendar = GregorianCalendar.getInstance();

            stepCount = 0;
            // For example, 01/01 to 07/01 differs by 6 days, which gives week mode with 7 steps. A
            // span of 20 days gives month mode with 21 steps. Any span up to 365 days gives year
            // mode with exactly 12 monthly steps.
            if (difference < (7L * 24 * 60 * 60 * 1000)) {
                stepCount = (int) Math.round(difference / (24 * 60 * 60 * 1000.0)) + 1;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek;
                sdf = new SimpleDateFormat("EEEEE", currentLocale);
                sdf1 = new SimpleDateFormat("dd", currentLocale);
                onlyFirstChar = true;
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
            } else if (difference < (31L * 24 * 60 * 60 * 1000)) {
                stepCount = (int) Math.round(difference / (24 * 60 * 60 * 1000.0)) + 1;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth;
                sdf = new SimpleDateFormat("dd", currentLocale);
                textSize = 2;
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
            } else if (difference <= (365L * 24 * 60 * 60 * 1000)) {
                stepCount = 12;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphYear;
                sdf = new SimpleDateFormat("MMMMM", currentLocale);
                onlyFirstChar = true;
                calendarKey = Calendar.MONTH;
                inputdateFormatter = new SimpleDateFormat("yyyy-MM", currentLocale);
            } else {
                // For spans over a year, whole days plus one are divided by 365 and rounded. For
                // example, 1095 days gives (1095+1)/365 ≈ 3.0, so 3 yearly steps.
                stepCount = (int) Math.round(((difference / (24 * 60 * 60 * 1000)) + 1d) / 365);
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphAll;
                sdf = new SimpleDateFormat("yyyy", currentLocale);
                calendarKey = Calendar.YEAR;
                inputdateFormatter = new SimpleDateFormat("yyyy", currentLocale);
            }

            // The drawing is a scaled 50 narrower than the view. Zoom starts from this width.
            widthGraph = width - MTUtils.getRatioForHeight(activity, 50);
            currentWidthGraph = widthGraph;
            lastWidthGraph = widthGraph;
            int widthTimeTextView = (widthGraph - MTUtils.getRatioForHeight(activity, 40))
                    / Math.max(1, stepCount - 1);

            if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
                // In month mode only every other label is shown, so the width is shared among
                // stepCount/2 visible slots. For 21 steps, that is 10 slots.
                widthTimeTextView = (widthGraph - MTUtils.getRatioForHeight(activity, 20)) / (stepCount / 2);
            } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll) {
                widthTimeTextView = widthGraph / stepCount;
            }

            // textSize here is a scaled gap between neighbouring labels, not a font size. It is
            // subtracted from each label width and added back when computing the left margins.
            widthTimeTextView -= MTUtils.getRatioForHeight(activity, textSize);

            double greaterValue = 0f;
            minValue = Double.MAX_VALUE;


            // Seeding both ends with the target keeps the target inside the axis range even when
            // every measurement is above or below it.
            if (targetWeight != null) {
                greaterValue =
                        MTUnitUtils.recoverValueByStandartUnit(activity, "Weight",
                                targetWeight.getValue());
                minValue = MTUnitUtils.recoverValueByStandartUnit(activity, "Weight",
                        targetWeight.getValue());
            }

            // Values of zero or less are treated as absent and do not affect the range.
            for (MTDataForGraph weightData : weightDatas) {
                if (weightData.getValue1() > 0) {
                    if (weightData.getValue1() < minValue) {
                        minValue = weightData.getValue1();
                    }
                    if (weightData.getValue1() > greaterValue) {
                        greaterValue = weightData.getValue1();
                    }
                }
                if (weightData.getValue2() > 0) {
                    if (weightData.getValue2() < minValue) {
                        minValue = weightData.getValue2();
                    }
                    if (weightData.getValue2() > greaterValue) {
                        greaterValue = weightData.getValue2();
                    }
                }
            }

            //  now we can calculate big and small with multiplicator
            final double mult = 1.2d;
            // Widens the range by 20% around its centre, then rounds outward. For example, data
            // from 70 to 80 gives a=6 and m=75, so the range becomes 69 to 81, with the bottom
            // never going below 0.
            double a = (mult * (greaterValue - minValue)) / 2d;
            double m = (minValue + greaterValue) / 2d;
            greaterValue = (Math.ceil(m + a));
            minValue = (Math.max(0, Math.floor(m - a)));

            double basdivision = greaterValue - minValue;

            // Two passes snap the range to a round span. Continuing the example, 69 to 81 (span
            // 12) first becomes 65 to 90. That span of 25 falls in the under-50 branch on the
            // second pass and becomes 60 to 110.
            for (int tmpI = 0; tmpI < 2; tmpI++) {
                // trying to see if it's a clear distance


                if (basdivision < 5f) {
                    minValue = Math.max(0, Math.round(minValue - (((5 - basdivision) / 2))));

                    if (minValue + 5 < greaterValue) {
                        minValue = greaterValue - 5;
                    } else {
                        greaterValue = minValue + 5;
                    }
                } else if (basdivision < 10f) {
                    //  Distance is'nt at 5 represented by the number n*10
                    int dec = (int) minValue % 10;
                    minValue = Math.max(0, minValue - dec);
                    if (minValue + 10 < greaterValue) {
                        minValue = greaterValue - 10;
                    } else {
                        greaterValue = minValue + 10;
                    }
                } else if (basdivision < 25f) {
                    //  Distance is'nt at 25 represented by the number n*5
                    int dec = (int) minValue % 5;
                    minValue = Math.max(0, minValue - dec);
                    if (minValue + 25 < greaterValue) {
                        minValue = greaterValue - 25;
                    } else {
                        greaterValue = minValue + 25;
                    }
                } else if (basdivision < 50f) {
                    //  Distance is'nt at 50 represented by the number n*10
                    int dec = (int) minValue % 10;
                    minValue = Math.max(0, minValue - dec);
                    if (minValue + 50 < greaterValue) {
                        minValue = greaterValue - 50;
                    } else {
                        greaterValue = minValue + 50;
                    }
                } else if (basdivision < 100f) {
                    //  Distance is'nt at 100 represented by the number n*20
                    int dec = (int) minValue % 20;
                    minValue = Math.max(0, minValue - dec);
                    if (minValue + 100 < greaterValue) {
                        minValue = greaterValue - 100;
                    } else {
                        greaterValue = minValue + 100;
                    }
                }
                basdivision = greaterValue - minValue;
            }

            int tmpI = 0;
            for (TextView txtView : legendsTextViews) {
                // Labels step down by a fifth of the span from the top. With 60 to 110 this gives
                // 110, 100, 90, 80, 70, 60, with the unit appended only to the top one.
                final double txtFont = (greaterValue - (tmpI * (basdivision / 5)));
                txtView.setText(String.valueOf((int) txtFont) + (tmpI == 0 ? unite.toUpperCase() :
                        "") +
                        " ");
                tmpI++;
            }

            calendar.setTime(dateStart);

            // Only month mode starts with hidden alternate labels. updateTimesTextView recomputes
            // this on zoom.
            hideInter = mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth;

            graphWeightTimeLayout.removeAllViews();
            timesTextView = new ArrayList<TextView>();
            for (int i = 0; i < stepCount; i++) {
                TextView text = new TextView(activity);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        widthTimeTextView, LayoutParams.WRAP_CONTENT);
                // In month mode, label i uses slot i/2. Odd labels share a slot with the even
                // label before them, and are then made invisible.
                if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
                    int j = i;
                    if (i > 0) {
                        j = i / 2;
                    }
                    params
                            .leftMargin = (MTUtils.getRatioForHeight(activity, textSize) + widthTimeTextView) * j;
                } else {
                    params
                            .leftMargin = (MTUtils.getRatioForHeight(activity, textSize) + widthTimeTextView) * i;
                }
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                text.setLayoutParams(params);
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                text.setBackgroundColor(Color.TRANSPARENT);
                text.setTypeface(MTFonts.getOpenSemibold(activity));
                text.setPaintFlags(text.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        MTUtils.getRatioForHeight(activity, 11));
                text.setTextColor(getResources().getColor(R.color.gray_medium_light));

                StringBuilder builder = new StringBuilder();
                // Week and year modes show only the upper-cased first character of the day or
                // month name. Week mode adds the day of the month on a second line.
                builder.append(onlyFirstChar ?
                        sdf.format(calendar.getTime()).toUpperCase(currentLocale).substring(0, 1) :
                        sdf.format(calendar.getTime()));
                if (sdf1 != null) {
                    builder.append("\n");
                    builder.append(sdf1.format(calendar.getTime()));
                }
                text.setText(builder.toString());

                if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
                    if (i % 2 == 1) {
                        text.setVisibility(View.INVISIBLE);
                    } else {
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    text.setVisibility(View.VISIBLE);
                }

                timesTextView.add(text);
                // Advances the label date by one day, month or year, matching calendarKey for the
                // mode.
                calendar.add(calendarKey, 1);
            }


            colors = new ArrayList<Integer>();
            locations = new ArrayList<Double>();

            // Default thresholds, used when no age is known.
            double[] parts = {18.5, 25, 30};
            if (age != -1) {
                parts = partsForManAtAge(manGender, age);
            }

            // The low and high bounds come from parts[0] and parts[2] combined with size through
            // MTUtils.weightWithImcAndSize, then are converted into the display unit.
            double minRangeWeight = MTUtils.weightWithImcAndSize(parts[0],
                    size);
            double maxRangeWeight = MTUtils.weightWithImcAndSize(parts[2],
                    size);

            double gValDown = minRangeWeight;
            double gValUp = maxRangeWeight;
            gValDown = MTUnitUtils.recoverValueByStandartUnit(activity, 
                    "Weight", gValDown);
            gValUp = MTUnitUtils.recoverValueByStandartUnit(activity, 
                    "Weight", gValUp);
            // Maps a weight to a fraction from the top, computed as 1 - (v -
            // minValue)/(greaterValue - minValue). With an axis of 60 to 90, a bound of 81 maps to
            // 0.3 and a bound of 57 maps to 1.1, which lies beyond the bottom.
            double concurrentYTohref = (1 / (minValue - greaterValue)) * (gValDown - minValue) + 1;
            double concurrentYDohref = (1 / (minValue - greaterValue)) * (gValUp - minValue) + 1;

            // A red stop at the top is added only when the upper bound lies below the top edge,
            // which is when its fraction is positive.
            if (concurrentYDohref > 0) {
                colors.add(getResources().getColor(R.color.red_semi_light));
                locations.add(0d);
            }
            colors.add(getResources().getColor(R.color.yellow_light));
            colors.add(averageColorBetweenColor1(getResources().getColor(R.color.yellow_light),
                    getResources().getColor(R.color.green_apple_light)));
            colors.add(getResources().getColor(R.color.green_apple_light));

            double val1 = parts[0];
            double val2 = parts[1];
            double val3 = parts[2];
            // Relative widths of the two threshold intervals. With 18.5, 25 and 30, percent1 ≈
            // 0.565 and percent2 ≈ 0.435.
            double percent1 = (val2 - val1) / (val3 - val1);
            double percent2 = (val3 - val2) / (val3 - val1);

            locations.add(concurrentYDohref);
            // The blended middle stop is a weighted mix of the two bound fractions. With 1.1 and
            // 0.3 this gives about 1.1·0.435 + 0.3·0.565 ≈ 0.65.
            locations.add(concurrentYTohref * percent2 + concurrentYDohref * percent1);
            locations.add(concurrentYTohref);

            // A blue stop at the bottom is added only when the lower bound sits above the bottom
            // edge.
            if (concurrentYTohref < 1) {
                colors.add(getResources().getColor(R.color.blue_water));
                locations.add(1D);
            }

            RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(widthGraph,
                    LayoutParams.MATCH_PARENT);
            scrollViewParams.leftMargin = MTUtils.getRatioForHeight(activity, 40);
            // Its own scrolling is disabled. Horizontal movement happens only through scrollTo
            // calls in onTouchEvent while zoomed.
            horizontalScrollView = new MTCustomHorizontalScrollView(activity);
            horizontalScrollView.setLayoutParams(scrollViewParams);
            horizontalScrollView.setVerticalScrollBarEnabled(false);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            horizontalScrollView.setScrollingEnabled(false);

            RelativeLayout.LayoutParams scrollLinearParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            horizontalParent = new RelativeLayout(activity);
            horizontalParent.setLayoutParams(scrollLinearParams);
            // Uses the height field minus a scaled 110, not the smaller local height from
            // construct. The draw view also gets this view for callbacks.
            graphImageView = new MTGraphWeightsDrawView(activity, weightDatas, widthGraph,
                    height - MTUtils.getRatioForHeight(activity, 110), (int) greaterValue, (int) minValue, targetWeight, stepCount,
                    currentType, inputdateFormatter, dateStart, dateEnd, colors, locations, mode, this);

            if (timesTextView != null && timesTextView.size() > 0) {
                for (TextView view : timesTextView) {
                    horizontalParent.addView(view);
                }
            }

            RelativeLayout.LayoutParams draweditParams = new RelativeLayout.LayoutParams(widthGraph,
                    (height - MTUtils.getRatioForHeight(activity, 110)));
            graphImageView.setLayoutParams(draweditParams);
            horizontalParent.addView(graphImageView);

            horizontalScrollView.addView(horizontalParent);
            graphWeightContentLayout.addView(horizontalScrollView);

            // onTouch returns false, so events on the content layout are not consumed here.
            graphWeightContentLayout.setOnTouchListener(this);

        } catch (Exception exc) {
            Log.e("WellnessCoach", "exception", exc);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(event);
        // Coordinates are truncated to whole pixels for tap and swipe maths.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Any new touch first dismisses the current popup. Scrolling of the dashboard
                // parent is locked until the gesture ends, so the chart owns the drag.
                if (currentPopup != null) {
                    horizontalParent.removeView(currentPopup);
                    currentPopup = null;
                }

                thisTime = SystemClock.uptimeMillis();
                if (dashboardFragment != null) {
                    dashboardFragment.getDashboardWeightsParent().setScrollingEnabled(false);
                }


                lastX = event.getX();
                downY = event.getY();
                lastDistanceY = 0;
                if (horizontalScrollView != null) {
                    currentScrollX = horizontalScrollView.getScrollX();
                } else {
                    // Before loadGraph there is no scroll view. Returning false here means the
                    // rest of this gesture is not delivered to this view.
                    return false;
                }

                break;
            }

            // Every end of a pointer, cancel included, clears onscale and gives scrolling back to
            // the dashboard.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                onscale = false;
                if (dashboardFragment != null) {
                    dashboardFragment.getDashboardWeightsParent().setScrollingEnabled(true);
                }

                int initialWidth = widthGraph;

                // If a pinch changed the width and it is no smaller than the base width, the time
                // labels are re-laid out for the new width, and the release is not treated as a
                // tap.
                if (currentWidthGraph != lastWidthGraph && currentWidthGraph >= initialWidth) {
                    lastWidthGraph = currentWidthGraph;
                    if (currentWidthGraph >= initialWidth) {
                        initialWidth = currentWidthGraph;
                    }
                    updateTimesTextView(initialWidth);
                    horizontalParent.requestLayout();
                } else {
                    // A tap is a release within 450 ms of the down event that moved less than
                    // MAX_DISTANCE in total from the down point. For example, a release after 200
                    // ms and 5 px of movement opens a popup.
                    float eventX = event.getX();
                    float eventY = event.getY();
                    float distance = (float) Math.sqrt(Math.pow(eventX - lastX, 2) +
                            Math.pow(eventY - downY, 2));


                    long lastTime = thisTime;
                    thisTime = SystemClock.uptimeMillis();

                    if (thisTime - lastTime <= MAX_DELAY && distance < MAX_DISTANCE) {
                        int scrollX = horizontalScrollView.getScrollX();
                        tapAction(scrollX + x, y);
                        return true;
                    }


                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // While zoomed, a single finger pans by the opposite of the horizontal movement
                // since the down event. Dragging 50 px left from scroll position 100 scrolls to
                // 150.
                if (mScaleFactor > 1f) {

                    if (event.getPointerCount() == 1) {
                        float X = event.getX();
                        float MovedBy = X - lastX;
                        MovedBy = -MovedBy;

                        horizontalScrollView.scrollTo((int) currentScrollX + (int) MovedBy, (int) horizontalScrollView.getY());
                        return true;
                    } else {
                        return false;
                    }
                } else if (!onscale && !(mScaleFactor > 1f) && event.getPointerCount() <= 1) {
                    if (event.getPointerCount() == 1 && mScaleFactor == 1f) {
                        final float decalage = x - previousX;
                        final int currentY = (int) lastDistanceY + y;
                        final int realDecalage = currentY - (int) previousY;
                        // A horizontal step between consecutive events of more than 15 px and less
                        // than 150 px counts as a swipe. A positive step, meaning a rightward
                        // move, is passed as true.
                        if (!swipeToken && Math.abs(decalage) > 15f && Math.abs(decalage) < 150f) {
                            if (parentGraph != null) {
                                parentGraph.changePeriodActionWithTag(decalage > 0);
                            }
                            swipeToken = true;
                            // Blocks further swipes and vertical scrolling for one second, so one
                            // drag triggers only one period change.
                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    SystemClock.sleep(1000);
                                    swipeToken = false;
                                }
                            };
                            t.start();
                            return false;
                        } else {
                            // Otherwise the dashboard is scrolled by the vertical change since the
                            // previous event, offset by lastDistanceY.
                            if (!swipeToken && Math.abs(realDecalage) > 0) {
                                if (dashboardFragment.getDashboardWeightsParent() != null) {
                                    int currentYScrollView = dashboardFragment
                                            .getDashboardWeightsParent().getScrollY();
                                    lastDistanceY = realDecalage;

                                    dashboardFragment.getDashboardWeightsParent()
                                            .scrollTo(dashboardFragment.getDashboardWeightsParent().getScrollX(), currentYScrollView - realDecalage);
                                }
                            }
                        }
                    }
                    break;
                } else {
                    return false;
                }
            }
        }
        // Only paths that reach the break update previousX and previousY. The early returns keep
        // the older values for the next swipe delta.
        previousX = x;
        previousY = y;
        return true;
    }

    /**
     * Only replaces the list. Nothing is redrawn until loadGraph builds a new draw view.
     */
    public void setWeightDatas(ArrayList<MTDataForGraph> weightDatasInit) {
        weightDatas = weightDatasInit;
    }

    /**
     * Updates the zoom state on each pinch step and locks dashboard scrolling while it runs.
     */
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            onscale = true;
            if (dashboardFragment != null) {
                dashboardFragment.getDashboardWeightsParent().setScrollingEnabled(false);
            }
            mScaleFactor *= detector.getScaleFactor();

            // Clamps the accumulated factor to the range 1 to 4, so pinching in past 1 stays
            // unzoomed. With widthGraph 600 and factor 2, currentWidthGraph becomes 1200.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 4.0f));
            currentWidthGraph = (int) (widthGraph * mScaleFactor);
            graphImageView.setWidthGraph(currentWidthGraph);
            graphImageView.setmScaleFactor(mScaleFactor);
            // The draw view's layout width is 12% wider than the zoomed graph width, while
            // horizontalParent takes exactly the zoomed width. At 1200 that gives 1344 and 1200.
            graphImageView.getLayoutParams().width = (int) (currentWidthGraph * 1.12);
            horizontalParent.getLayoutParams().width = currentWidthGraph;
            graphImageView.invalidate();
            return true;
        }
    }

    /**
     * Repeats loadGraph's label sizing for a new total width and updates the existing labels'
     * widths, margins and visibility in place. It needs timesTextView, mode and stepCount from
     * loadGraph.
     */
    public void updateTimesTextView(int initialWidth) {

        int widthTimeTextView = (initialWidth - MTUtils.getRatioForHeight(activity, 40))
                / Math.max(1, stepCount - 1);
        int textSize = 4;
        if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
            // Below 2× zoom, month mode still shows every other label. From 2× on, every label
            // gets its own slot, with the width divided by stepCount - 1.
            if (mScaleFactor < 2) {
                widthTimeTextView = (initialWidth - MTUtils.getRatioForHeight(activity, 20)) / (stepCount / 2);
            } else {
                widthTimeTextView = (initialWidth - MTUtils.getRatioForHeight(activity, 20)) / (stepCount - 1);
            }
            textSize = 2;
        } else if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll) {
            widthTimeTextView = initialWidth / stepCount;
        }

        widthTimeTextView -= MTUtils.getRatioForHeight(activity, textSize);

        if (timesTextView != null && timesTextView.size() > 0) {
            int i = 0;
            hideInter = mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth &&
                    mScaleFactor < 2;
            for (TextView view : timesTextView) {
                if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth &&
                        mScaleFactor < 2) {
                    // Hidden month labels are GONE here, whereas loadGraph makes them INVISIBLE.
                    // Both keep their computed margins.
                    view.setVisibility(i % 2 == 1 ? View.GONE : View.VISIBLE);
                    int j = i;
                    if (i > 0) {
                        j = i / 2;
                    }
                    ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin = (j)
                            * ((MTUtils.getRatioForHeight(activity, textSize) + widthTimeTextView));
                } else {
                    view.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin = (i)
                            * ((MTUtils.getRatioForHeight(activity, textSize) + widthTimeTextView));
                }

                ((RelativeLayout.LayoutParams) view.getLayoutParams()).width = widthTimeTextView;
                view.requestLayout();
                i++;
            }
        }
    }

}
