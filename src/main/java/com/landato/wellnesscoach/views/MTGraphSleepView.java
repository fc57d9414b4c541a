/*
 * Draws a sleep graph: the constructor adds three horizontal separators and three row legends, and
 * loadGraph then parses a start and end date, picks a day, week, month, year or all-time mode from
 * their span, counts the time steps, finds the tallest stacked value and builds the time labels
 * plus an MTGraphSleepDrawView inside an MTCustomHorizontalScrollView. A pinch changes the zoom
 * factor between 1 and 4 and widens the drawing. A one-finger move scrolls the graph when zoomed;
 * unzoomed, it either changes the period on a horizontal swipe or scrolls the dashboard fragment's
 * parent scroll view vertically. When fingers lift, the labels are laid out again for the new
 * width. loadGraph must run before touches, since the move and lift branches use the views it
 * creates.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import java.text.ParseException;
import android.os.SystemClock;
import android.util.AttributeSet;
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
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MTGraphSleepView extends RelativeLayout implements OnTouchListener {

    protected static final long MAX_DELAY = 450;
    /**
     * Static, so it is shared by every instance and recomputed on each construct call.
     */
    protected static int MAX_DISTANCE;
    static final int MIN_DISTANCE = 100;
    /**
     * Coordinates of the previous event, stored at the end of every onTouchEvent; unzoomed moves
     * measure their deltas from them.
     */
    float previousX;
    float previousY;
    /**
     * X of the ACTION_DOWN; with currentScrollX, the scroll offset at that moment, a zoomed drag
     * scrolls to the offset at the down plus the distance moved since.
     */
    private float lastX = 0;
    private float currentScrollX = 0;
    /**
     * Running vertical offset since ACTION_DOWN: each move adds its per-event delta to it, and the
     * parent is scrolled by the whole sum, so moves of 3 px then 2 px scroll it back by 3 and then
     * by 5 more.
     */
    private float lastDistanceY = 0;
    //Graph Sleep
    private ArrayList<TextView> legendsTextViews;
    /**
     * Holds the three separators made for rows 0, 2 and 4.
     */
    private ArrayList<View> separatorsViews;
    /**
     * One label per time step, rebuilt by loadGraph and repositioned by updateTimesTextView.
     */
    private ArrayList<TextView> timesTextView;
    private RelativeLayout graphSleepContentLayout;
    private RelativeLayout graphSleepTimeLayout;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Zoom factor kept between 1 and 4; exactly 1 means unzoomed, which decides how ACTION_MOVE is
     * handled.
     */
    private float mScaleFactor = 1.f;
    private MTCustomHorizontalScrollView horizontalScrollView;
    private RelativeLayout horizontalParent;
    private MTMainActivity activity;
    private int height;
    private int width;
    private ArrayList<MTDataForGraph> sleepDatas;
    private MTNavGraphs.MTTypeGraphs mode;
    private LinearLayout currentPopup;
    private MTGraphSleepDrawView graphImageView;
    private Date dateEnd;
    private Date dateStart;
    private MTDashboardSleepFragment dashboardFragment;
    private SimpleDateFormat inputdateFormatter;
    private MTParentGraphs parentGraph;
    /**
     * Vertical size of one row band; separators and legends sit at multiples of it.
     */
    private int stepHeight;
    /**
     * Number of time labels and columns; loadGraph makes it at least 2 so the divisions by
     * stepCount - 1 never divide by zero.
     */
    private int stepCount;
    // graph
    int widthGraph = 0;
    int currentWidthGraph = 0;
    int lastWidthGraph = 0;

    boolean fromMultitouch = false;


    //constructor
    public MTGraphSleepView(MTMainActivity context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        construct();
    }

    /**
     * Size, fragment and parent are stored before construct, because construct derives stepHeight
     * from height.
     */
    public MTGraphSleepView(MTMainActivity context, int w, int h, MTDashboardSleepFragment fragment, MTParentGraphs parent) {
        super(context);
        activity = context;
        width = w;
        height = h;
        dashboardFragment = fragment;
        parentGraph = parent;
        construct();
    }

    private void construct() {
        MAX_DISTANCE = MTUtils.getRatioForHeight(activity, 8);
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this view, so the findViewById calls below find the inflated children.
        inflater.inflate(R.layout.view_graph_sleep, this, true);

        // The height left after the scaled 140 and 20 offsets is split into five bands; with 660
        // px height and offsets of 140 and 20 px, stepHeight is 100.
        stepHeight = (height - MTUtils.getRatioForHeight(activity, 140) - MTUtils.getRatioForHeight(activity, 20)) / 5;

        graphSleepContentLayout = (RelativeLayout) findViewById(R.id.graphSleepContentLayout);
        MTUtils.scaleView(activity, graphSleepContentLayout, MTUtils.LayoutType.RelativeLayout);

        graphSleepTimeLayout = (RelativeLayout) findViewById(R.id.graphSleepTimeLayout);
        MTUtils.scaleView(activity, graphSleepTimeLayout, MTUtils.LayoutType.RelativeLayout);

        separatorsViews = new ArrayList<View>();
        // Only even i creates a separator, giving three lines at 0, 2 and 4 bands, each shifted
        // down by 7 scaled units.
        for (int i = 0; i < 6; i++) {
            if (i % 2 == 0) {

                View separator = new View(activity);
                RelativeLayout.LayoutParams SeparatorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 1));
                SeparatorParams.topMargin = (stepHeight * i) + MTUtils.getRatioForHeight(activity, 7);
                SeparatorParams.rightMargin = MTUtils.getRatioForHeight(activity, 10);
                separator.setLayoutParams(SeparatorParams);
                separator.setBackgroundColor(getResources().getColor(R.color.gray_medium));
                graphSleepContentLayout.addView(separator);
                separatorsViews.add(separator);
            }

        }

        legendsTextViews = new ArrayList<TextView>();
        // Three legends at bands 0, 2 and 4; each 36-unit-wide box gets its words on separate
        // lines, with at most two lines shown.
        for (int i = 0; i < 6; i++) {
            if (i % 2 == 0) {
                TextView legends = new TextView(activity);
                LayoutParams params = new LayoutParams(MTUtils.getRatioForHeight(activity, 36), LayoutParams.WRAP_CONTENT);
                legends.setGravity(Gravity.RIGHT);
                legends.setMaxLines(2);
                legends.setLayoutParams(params);
                legends.setBackgroundColor(Color.WHITE);
                legends.setTypeface(MTFonts.getOpenLight(activity));
                legends.setPaintFlags(legends.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                legends.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 9));
                legends.setTextColor(getResources().getColor(R.color.gray_medium_light));
                if (i == 0) {
                    legends.setText(getResources().getString(R.string.sommeil_profond_min).replace(" ", "\n"));
                    params.topMargin = 0;
                }
                if (i == 2) {
                    legends.setText(getResources().getString(R.string.sommeil_leger_min).replace(" ", "\n"));
                    // The middle legend is raised by 6 scaled units relative to its band.
                    params.topMargin = (stepHeight * i) - MTUtils.getRatioForHeight(activity, 6);
                }
                if (i == 4) {
                    legends.setText(getResources().getString(R.string.eveil_min).replace(" ", "\n"));
                    params.topMargin = stepHeight * i;
                }

                graphSleepContentLayout.addView(legends);
                legendsTextViews.add(legends);
            }

        }

        // Fed every touch event from onTouchEvent; ScaleListener updates the zoom.
        mScaleDetector = new ScaleGestureDetector(activity, new ScaleListener());

    }

    public ArrayList<MTDataForGraph> getFormDatas() {
        return sleepDatas;
    }

    /**
     * Resets all layout state from the data and the dd/MM/yyyy bounds; any exception is logged by
     * the outer catch and the graph is left unbuilt.
     */
    public void loadGraph(ArrayList<MTDataForGraph> datas, String start, String end) {
        Locale locale = MTUtils.getCurrentLocale(activity);
        try {
            sleepDatas = datas;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", locale);
            try {
                // A failed parse leaves the date as it was (null on first call), and the
                // subtraction below then throws into the outer catch.
                dateStart = format.parse(start);
            } catch (ParseException e) {
                Log.e("WellnessCoach", "exception", e);
            }
            try {
                dateEnd = format.parse(end);
            } catch (ParseException e) {
                Log.e("WellnessCoach", "exception", e);
            }

            // Starts above zero, so the maximum passed to the drawing view stays positive with no
            // data or only zero values; day mode keeps this value.
            double MaxValue = 0.1;


            long diff = dateEnd.getTime() - dateStart.getTime();

            // preparing graph

            Calendar calendarTemp = Calendar.getInstance();
            int calendarMode = 0;
            SimpleDateFormat dateFormat = null;
            SimpleDateFormat dateFormat2 = null;
            boolean FirstLetter = false;
            int marginGraphs = 0;
            stepCount = 0;

            // 86400000 ms is one day, so a span of at most one day selects the hourly graph.
            if (diff <= 86400000L) {
                // Day graph
                stepCount = 1;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphDay;
                dateFormat = new SimpleDateFormat("HH", locale);
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd HH", locale);
                calendarMode = Calendar.HOUR_OF_DAY;
                marginGraphs = 4;
                // With data, the range is reset to the first and last points' hours and one step
                // is counted per hour inclusive: points at hour 22 and hour 6 the next day span 8
                // hours, so stepCount is 9.
                if (datas.size() > 0) {
                    MTDataForGraph dataFirst = datas.get(0);
                    MTDataForGraph dataLast = datas.get(datas.size() - 1);
                    dateStart = inputdateFormatter.parse(dataFirst.getDate());
                    dateEnd = inputdateFormatter.parse(dataLast.getDate());
                    diff = dateEnd.getTime() - dateStart.getTime();
                    stepCount = (int) (diff / 3600000);
                    stepCount++;
                }
            } else if (diff < 7.0 * 86400000L) {
                // Week graph
                marginGraphs = 4;
                // Whole days in the span, rounded, plus one for the start day: a 6-day span gives
                // 7 steps.
                stepCount = (int) Math.round(diff / 86400000.0);
                stepCount++;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek;
                // Combined with FirstLetter this keeps one capital letter of the weekday;
                // dateFormat2 adds the day of month on a second line.
                dateFormat = new SimpleDateFormat("EEEEE", locale);
                dateFormat2 = new SimpleDateFormat("dd", locale);
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", locale);
                calendarMode = Calendar.DATE;
                FirstLetter = true;
            } else if (diff < 31.0 * 86400000L) {
                // Month Graph
                stepCount = (int) Math.round(diff / 86400000.0);
                stepCount++;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth;
                dateFormat = new SimpleDateFormat("dd", locale);
                inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", locale);
                calendarMode = Calendar.DATE;
                marginGraphs = 2;
            } else if (diff <= 365.0 * 86400000L) {
                // Year Graph
                stepCount = 12;
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphYear;
                dateFormat = new SimpleDateFormat("MMMMM", locale);
                inputdateFormatter = new SimpleDateFormat("yyyy-MM", locale);
                calendarMode = Calendar.MONTH;
                marginGraphs = 4;
                FirstLetter = true;
            } else {
                // All graph: number of years from the whole days in the range
                double stepCountTemp = diff / 86400000L;
                stepCountTemp = stepCountTemp + 1;
                stepCountTemp = stepCountTemp / 365.0;
                stepCount = (int) Math.round(stepCountTemp);
                mode = MTNavGraphs.MTTypeGraphs.MTTypeGraphAll;
                dateFormat = new SimpleDateFormat("yyyy", locale);
                inputdateFormatter = new SimpleDateFormat("yyyy", locale);
                calendarMode = Calendar.YEAR;
                marginGraphs = 4;
            }

            // Same base width is stored as the current and last-laid-out width, so a fresh graph
            // starts unzoomed.
            widthGraph = width - MTUtils.getRatioForHeight(activity, 50);
            currentWidthGraph = widthGraph;
            lastWidthGraph = widthGraph;
            // A single step, e.g. a day with one data point, becomes 2.
            if (stepCount <= 1) {
                stepCount++;
            }

            // The width less 40 units is shared among stepCount - 1 slots minus the gap: with 600
            // px width, 40 and 4 scaling to 40 and 4 px, and 7 steps, (560 / 6) - 4 = 89.
            int textViewMonwidth = ((widthGraph - MTUtils.getRatioForHeight(activity, 40)) / (stepCount - 1)) - MTUtils.getRatioForHeight(activity, marginGraphs);
            if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
                // Month mode divides by half the steps, because only every other label is visible.
                textViewMonwidth = ((widthGraph - MTUtils.getRatioForHeight(activity, 20)) / (stepCount / 2)) - MTUtils.getRatioForHeight(activity, marginGraphs);
            }

            // stupid algo to find the best Max of the graph


            if (mode != MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {
                // Each entry's positive values are summed, so MaxValue is the tallest stacked bar;
                // negative values add nothing.
                for (MTDataForGraph sleepData : datas) {
                    double value = 0;
                    double bval1 = sleepData.getValue1();
                    double bval2 = sleepData.getValue2();
                    double bval3 = sleepData.getValue3();
                    if (bval1 > 0) {
                        value = value + bval1;
                    }
                    if (bval2 > 0) {
                        value = value + bval2;
                    }
                    if (bval3 > 0) {
                        value = value + bval3;
                    }
                    if (value > MaxValue) {
                        MaxValue = value;
                    }
                }
            }

            //creation textView.

            calendarTemp.setTime(dateStart);
            graphSleepTimeLayout.removeAllViews();
            timesTextView = new ArrayList<TextView>();
            for (int i = 0; i < stepCount; i++) {
                TextView timeTextView = new TextView(activity);
                // These are RelativeLayout params, as this class is a RelativeLayout, so
                // updateTimesTextView can cast them back.
                LayoutParams params = new LayoutParams(textViewMonwidth, LayoutParams.WRAP_CONTENT);

                // In month mode, label i > 0 goes to slot i / 2, so labels 2k and 2k+1 share a
                // slot and, with odd ones hidden, visible labels sit in consecutive slots: label 4
                // lands in slot 2.
                if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
                    int index = i;
                    if (i > 0) {
                        index = i / 2;
                    }
                    params.leftMargin = (MTUtils.getRatioForHeight(activity, marginGraphs) + textViewMonwidth) * index;
                } else {
                    params.leftMargin = (MTUtils.getRatioForHeight(activity, marginGraphs) + textViewMonwidth) * i;
                }
                params.addRule(ALIGN_PARENT_BOTTOM, 1);
                timeTextView.setLayoutParams(params);
                timeTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                timeTextView.setBackgroundColor(Color.TRANSPARENT);
                timeTextView.setTypeface(MTFonts.getOpenSemibold(activity));
                timeTextView.setPaintFlags(timeTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
                timeTextView.setTextColor(getResources().getColor(R.color.gray_medium_light));

                StringBuilder strHour = new StringBuilder();
                if (FirstLetter == true) {
                    // Keeps the first character of the uppercased name.
                    strHour.append(dateFormat.format(calendarTemp.getTime()).toUpperCase(locale).substring(0, 1));

                } else {
                    strHour.append(dateFormat.format(calendarTemp.getTime()));
                }

                if (dateFormat2 != null) {
                    strHour.append("\n");
                    strHour.append(dateFormat2.format(calendarTemp.getTime()));
                }
                timeTextView.setText(strHour.toString());

                if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
                    if (i % 2 == 1) {
                        timeTextView.setVisibility(View.INVISIBLE);
                    } else {
                        timeTextView.setVisibility(View.VISIBLE);
                    }
                }
                timesTextView.add(timeTextView);
                // Advances only after the label is written, so the first label shows dateStart
                // itself.
                calendarTemp.add(calendarMode, 1);
            }
            // Offset 40 units past the legend column; scrolling is disabled, so only the scrollTo
            // calls in onTouchEvent move it.
            RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(currentWidthGraph, LayoutParams.MATCH_PARENT);
            timeLayoutParams.leftMargin = MTUtils.getRatioForHeight(activity, 40);
            horizontalScrollView = new MTCustomHorizontalScrollView(activity);
            horizontalScrollView.setLayoutParams(timeLayoutParams);
            horizontalScrollView.setVerticalScrollBarEnabled(false);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            horizontalScrollView.setScrollingEnabled(false);
            LayoutParams horizontalParentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            horizontalParent = new RelativeLayout(activity);
            horizontalParent.setLayoutParams(horizontalParentParams);
            // The drawing view gets the data, its size, the row and step geometry, the maximum,
            // the formatter matching the data's date strings, the start date and the mode.
            graphImageView = new MTGraphSleepDrawView(activity, sleepDatas, currentWidthGraph, height - MTUtils.getRatioForHeight(activity, 70), stepHeight, stepCount, MaxValue, inputdateFormatter, dateStart, mode, this);

            if (timesTextView != null) {
                if (timesTextView.size() > 0) {
                    for (TextView text : timesTextView) {
                        horizontalParent.addView(text);
                    }
                }
            }
            RelativeLayout.LayoutParams drawParams = new RelativeLayout.LayoutParams(currentWidthGraph, height - MTUtils.getRatioForHeight(activity, 70));
            graphImageView.setLayoutParams(drawParams);
            horizontalParent.addView(graphImageView);
            // Hierarchy is scroll view, then horizontalParent, then the labels and the drawing
            // view, so scrolling moves labels and bars together.
            horizontalScrollView.addView(horizontalParent);
            graphSleepContentLayout.addView(horizontalScrollView);
            graphSleepContentLayout.setOnTouchListener(this);

        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events are not consumed here; gestures are handled in onTouchEvent.
        return false;
    }

    /**
     * Set after a swipe changes the period and cleared by a background thread one second later,
     * blocking further swipes and vertical forwarding meanwhile; volatile because that thread
     * writes it.
     */
    volatile boolean swipeToken = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Runs before the switch so a pinch has already updated mScaleFactor and onscale when the
        // move is classified.
        mScaleDetector.onTouchEvent(ev);
        int ev_x = (int) ev.getX();
        int ev_y = (int) ev.getY();
        // Masking removes the pointer index, so a second finger's lift still matches
        // ACTION_POINTER_UP.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                lastDistanceY = 0;
                if (currentPopup != null) {
                    horizontalParent.removeView(currentPopup);
                    currentPopup = null;
                }
                if (dashboardFragment != null) {
                    // Stops the parent scroll view from scrolling while a finger is down; the lift
                    // branch turns it back on.
                    dashboardFragment.getDashboardSleepParentScroll().setScrollingEnabled(false);
                }
                lastX = ev.getX();
                if (horizontalScrollView != null) {
                    currentScrollX = horizontalScrollView.getScrollX();
                } else {
                    // Returning false on a down with no loaded graph declines the gesture, so its
                    // later events are not delivered here.
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Zoomed drag: down at x 300 with scroll 100, then x 250, gives DiffX 50 and
                // scroll 150.
                if (mScaleFactor > 1 && ev.getPointerCount() == 1) {
                    float currentX = ev.getX();
                    float DiffX = -(currentX - lastX);
                    horizontalScrollView.scrollTo(((int) currentScrollX + (int) DiffX), (int) horizontalScrollView.getY());
                    return true;
                } else if (onscale == true || mScaleFactor > 1 || ev.getPointerCount() > 1) {
                    return false;
                } else if (ev.getPointerCount() == 1 && mScaleFactor == 1) {
                    float currentX = ev_x - previousX;
                    int deltaY = (int) lastDistanceY + ev_y - (int) previousY;
                    // A horizontal step between 15 and 150 px in one event counts as a swipe;
                    // moving right, as in a step of 40 px, passes true.
                    if (swipeToken == false && Math.abs(currentX) > 15 && Math.abs(currentX) < 150) {
                        if (parentGraph != null) {
                            parentGraph.changePeriodActionWithTag(currentX > 0);
                        }
                        swipeToken = true;
                        Thread wait = new Thread() {
                            @Override
                            public void run() {
                                SystemClock.sleep(1000);
                                swipeToken = false;
                            }
                        };
                        wait.start();
                        return false;
                    } else if (swipeToken == false && Math.abs(deltaY) > 0) {
                        if (dashboardFragment.getDashboardSleepParentScroll() != null) {
                            int currentYScroll = dashboardFragment.getDashboardSleepParentScroll().getScrollY();
                            lastDistanceY = (int) deltaY;
                            dashboardFragment.getDashboardSleepParentScroll().scrollTo(dashboardFragment.getDashboardSleepParentScroll().getScrollX(), currentYScroll - (int) deltaY);
                        }
                        break;
                    }
                    break;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // On lift, cancel or a second finger rising, the pinch ends and parent scrolling
                // is restored.
                onscale = false;
                if (dashboardFragment != null) {
                    dashboardFragment.getDashboardSleepParentScroll().setScrollingEnabled(true);
                }
                // Labels are laid out again only when the zoomed width changed since the last
                // layout and is not below the base width.
                if (currentWidthGraph != lastWidthGraph && currentWidthGraph >= widthGraph) {
                    lastWidthGraph = currentWidthGraph;
                    if (currentWidthGraph >= widthGraph) {
                        updateTimesTextView(currentWidthGraph);
                    } else {
                        updateTimesTextView(widthGraph);
                    }
                    // Applies the widths ScaleListener set on the layout params.
                    horizontalParent.requestLayout();
                }
                break;
        }
        // Stored for the next move's deltas; returning true keeps the rest of the gesture coming
        // here.
        previousX = ev_x;
        previousY = ev_y;
        return true;
    }

    public void setFormDatas(ArrayList<MTDataForGraph> datas) {
        sleepDatas = datas;
    }

    /**
     * True from the first onScale until a finger lifts; it makes ACTION_MOVE yield.
     */
    boolean onscale = false;

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            onscale = true;
            if (dashboardFragment != null) {
                dashboardFragment.getDashboardSleepParentScroll().setScrollingEnabled(false);
            }
            // The step factor is multiplied in, then clamped: 1.5 then 3.0 gives 4.5, kept at 4.
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1.f, Math.min(mScaleFactor, 4.0f));
            // With base width 600 and factor 2 the graph is 1200 wide and the drawing view 1344,
            // 12 percent wider; the parent takes the graph width.
            currentWidthGraph = (int) (widthGraph * mScaleFactor);
            graphImageView.setWidthGraph(currentWidthGraph);
            graphImageView.setmScaleFactor(mScaleFactor);
            graphImageView.getLayoutParams().width = (int) (currentWidthGraph * 1.12);
            horizontalParent.getLayoutParams().width = currentWidthGraph;
            // Redraws now; the new sizes take effect at the next layout, which the finger-lift
            // branch requests.
            graphImageView.invalidate();
            return true;
        }
    }

    /**
     * Repeats loadGraph's label sizing for a zoomed width; in month mode below 2x zoom odd labels
     * are removed from layout and the rest packed in pairs of slots, and from 2x every label shows
     * in its own slot.
     */
    public void updateTimesTextView(int currentWidthGraph) {
        int textViewMonwidth = ((currentWidthGraph - MTUtils.getRatioForHeight(activity, 40)) / (stepCount - 1)) - MTUtils.getRatioForHeight(activity, 4);
        if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
            if (mScaleFactor < 2) {
                textViewMonwidth = ((currentWidthGraph - MTUtils.getRatioForHeight(activity, 20)) / (stepCount / 2)) - MTUtils.getRatioForHeight(activity, 2);
            } else {
                textViewMonwidth = ((currentWidthGraph - MTUtils.getRatioForHeight(activity, 20)) / (stepCount - 1)) - MTUtils.getRatioForHeight(activity, 2);
            }
        }
        // Gap matches loadGraph's, 2 units in month mode and 4 otherwise.
        int marginGraphs = (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) ? 2 : 4;
        int leftMargin = 0;
        if (timesTextView != null) {
            if (timesTextView.size() > 0) {
                int i = 0;
                for (TextView text : timesTextView) {
                    if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
                        if (mScaleFactor < 2) {
                            if (i % 2 == 1) {
                                text.setVisibility(View.GONE);
                            } else {
                                text.setVisibility(View.VISIBLE);
                            }
                            int index = i;
                            if (i > 0) {
                                index = i / 2;
                            }
                            leftMargin = (MTUtils.getRatioForHeight(activity, marginGraphs) + textViewMonwidth) * index;
                        } else {
                            text.setVisibility(View.VISIBLE);
                            leftMargin = (MTUtils.getRatioForHeight(activity, marginGraphs) + textViewMonwidth) * i;
                        }
                    } else {
                        text.setVisibility(View.VISIBLE);
                        leftMargin = (MTUtils.getRatioForHeight(activity, marginGraphs) + textViewMonwidth) * i;
                    }

                    ((RelativeLayout.LayoutParams) text.getLayoutParams()).leftMargin = leftMargin;
                    ((RelativeLayout.LayoutParams) text.getLayoutParams()).width = textViewMonwidth;
                    // Each label is laid out again so its new margin and width take effect.
                    text.requestLayout();
                    i++;
                }
            }
        }
    }
}
