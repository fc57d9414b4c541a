/*
 * Draws a nutrition bar chart onto a canvas from a list of MTDataForGraph items, placing each bar
 * by its date relative to dateStart and sizing it against maxValue. The full constructor only
 * stores the layout and data inputs. draw turns each item into filled rectangles that stand on a
 * shared baseline, painting a yellow value2 bar under the type-coloured main bar, then adds black
 * and gray lines at the target and at half the target. While drawing, it rebuilds pointsArray with
 * bar corners and sets each item's start point, then passes the item list to the given
 * MTGraphNutritionView.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCustomPoint;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * All drawing happens in the draw override; the getters and setters expose layout state to
 * callers, and onTouch returns false so touches pass on to other listeners.
 */
public class MTGraphNutritionDrawView extends View implements View.OnTouchListener {


    /**
     * Used as the context for MTUtils.getRatioForHeight, which scales every layout number in draw.
     */
    private MTMainActivity activity;

    /**
     * Items to chart; a null or empty list draws nothing but is still passed to graphNutritionView
     * at the end of draw.
     */
    private ArrayList<MTDataForGraph> datas;
    /**
     * Total graph width in pixels; bar slots divide it after reserving a margin, and the target
     * lines span all of it.
     */
    private int widthGraph;
    private MTTarget targetNutrition;
    private int height;
    /**
     * Value that maps to the top of the chart; must be positive, since draw divides by it to get
     * the pixels-per-unit scale.
     */
    private double maxValue;
    /**
     * Number of slots on the x axis; draw divides by stepCount - 1, so it must be at least 2.
     */
    private int stepCount;
    /**
     * Together with maxHour, hides the gray day-mode background for hours later than maxHour.
     */
    private boolean isToday;
    /**
     * Parses each item's date string; an item whose date cannot be parsed throws inside the loop
     * and is skipped, in every mode.
     */
    private SimpleDateFormat inputdateFormatter;
    /**
     * Target value truncated to an int and recomputed at the start of each draw; 0 means no target
     * lines.
     */
    private int cible;
    private MTNavGraphs.MTTypeGraphs mode;
    /**
     * Picks the bar colour in getColorWithType and, at 6, the stacked yellow-under-colour layout
     * in day mode.
     */
    private int currentType;
    /**
     * Origin for the date difference that gives each item's slot index in day, week, month and all
     * modes.
     */
    private Date dateStart;
    /**
     * Compared as a string against item dates, so both need the same fixed-width format for string
     * order to match time order.
     */
    private String maxHour;
    /**
     * Zoom level set by callers; draw reads it only in month mode, where a value below 2 changes
     * each bar's left margin.
     */
    private float mScaleFactor = 1.f;
    private MTGraphNutritionView graphNutritionView = null;
    /**
     * Touch regions built by draw, at most one MTCustomPoint per item, each holding four corners
     * keyed leftBottom, leftTop, rightTop and rightBottom. It is null before the first draw and
     * keeps the previous list when datas is null or empty.
     */
    private ArrayList<MTCustomPoint> pointsArray;

    /**
     * Leaves all chart fields unset; only the full constructor below gives draw the inputs it
     * uses.
     */
    public MTGraphNutritionDrawView(Context context) {
        super(context);
    }

    /**
     * Stores the references as given; nothing is computed until draw runs.
     */
    public MTGraphNutritionDrawView(MTMainActivity activity, ArrayList<MTDataForGraph> datas, int width, int height, double maxValue, MTTarget targetNutrition, int stepCount, boolean isToday, String maxHour, SimpleDateFormat inputdateFormatter, Date dateStart, MTNavGraphs.MTTypeGraphs mode, int currentType, MTGraphNutritionView graphNutritionView) {
        super(activity);
        this.activity = activity;
        this.datas = datas;
        this.widthGraph = width;
        this.height = height;
        this.maxValue = maxValue;
        this.targetNutrition = targetNutrition;
        this.stepCount = stepCount;
        this.isToday = isToday;
        this.maxHour = maxHour;
        this.inputdateFormatter = inputdateFormatter;
        this.dateStart = dateStart;
        this.mode = mode;
        this.currentType = currentType;
        this.graphNutritionView = graphNutritionView;
    }

    /**
     * Maps currentType 0 to 6 to a colour resource, and any other type stays black. Types 0 and 4
     * share red, and types 2 and 6 share brown.
     */
    private int getColorWithType()
    {
        int color = Color.BLACK;
        switch (currentType)
        {
            case 0: color = getResources().getColor(R.color.red_default); break;
            case 1: color = getResources().getColor(R.color.orange); break;
            case 2: color = getResources().getColor(R.color.brown); break;
            case 3: color = getResources().getColor(R.color.yellow); break;
            case 4: color = getResources().getColor(R.color.red_default); break;
            case 5: color = getResources().getColor(R.color.violet_light); break;
            case 6: color = getResources().getColor(R.color.brown); break;
        }

        return color;
    }

    /**
     * Recomputes the whole chart from the stored fields on each call, so changes made through the
     * setters show at the next redraw.
     */
    @Override
    public void draw(Canvas c)
    {
        Paint graphPaint;
        Paint targetPaint;
        Paint yellowPaint;
        Paint grayPaint;

        double valueY;

        // offset is subtracted twice below when the baseline is placed.
        int offset = MTUtils.getRatioForHeight(activity,7);
        this.cible = 0;
        // The target is truncated to an int. When there is no target, it is 0, which hides the
        // target lines.
        if (this.targetNutrition != null)
            this.cible = (int)this.targetNutrition.getValue();

        // Four fill paints: the type colour for main values, yellow for value2, black for the
        // target line, and gray for day backgrounds and the half-target line.
        graphPaint = new Paint();
        graphPaint.setStyle(Paint.Style.FILL);
        graphPaint.setColor(getColorWithType());
        graphPaint.setAntiAlias(true);

        yellowPaint = new Paint();
        yellowPaint.setStyle(Paint.Style.FILL);
        yellowPaint.setColor(getResources().getColor(R.color.yellow));
        yellowPaint.setAntiAlias(true);

        targetPaint = new Paint();
        targetPaint.setStyle(Paint.Style.FILL);
        targetPaint.setColor(Color.BLACK);
        targetPaint.setAntiAlias(true);

        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setColor(getResources().getColor(R.color.gray_medium));
        grayPaint.setAntiAlias(true);

        if (datas!=null && datas.size()>0)
        {
            // Width of one slot. Example: widthGraph 1000 px with the 40-unit reserve scaled to 80
            // px and stepCount 10 gives (1000 - 80) / 9 = 102 px per slot.
            int widthBar = (widthGraph-MTUtils.getRatioForHeight(activity,40))/(this.stepCount-1);

            if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth)
            {
                // Month mode reserves only 20 units, which leaves wider slots.
                widthBar = (widthGraph-MTUtils.getRatioForHeight(activity,20))/(this.stepCount-1);
            }

            // Baseline y in pixels and the bottom of every bar, leaving room below it for two
            // offsets and a 70-unit band.
            int yStart = (height)-offset*2 - MTUtils.getRatioForHeight(activity,70);
            // Scale is negative: higher values go up from the baseline
            double tmp = (MTUtils.getRatioForHeight(activity,10))-(yStart);
            // Pixels per unit, negative so that larger values sit higher. Example: yStart 600 and
            // a 10-unit top scaled to 20 px give tmp -580; with maxValue 2000, valueY is -0.29, so
            // a value of 1000 lands at y 310 and maxValue reaches the 20 px top.
            valueY = tmp/this.maxValue;

            // Target line y; with the numbers above, a target of 1500 gives 600 - 435 = 165.
            int yCible = (int)((cible*valueY) + yStart);

            // Half-target line y, drawn in gray after the loop.
            int yMiMax = (int)((cible/2.0 * valueY) + yStart);

            int index;
            int margintotal;
            int marginleft;
            // Running total of the previous bars in day mode
            double previousValue = 0;

            // Rebuilt on each draw so the touch regions match the bars just painted.
            this.pointsArray = new ArrayList<>();

            for (MTDataForGraph data : datas)
            {
                try
                {
                    // Defaults for a mode that matches none of the branches below: slot 0 and
                    // margins of 7 and 12.
                    index = 0;
                    margintotal = 7;
                    marginleft = 12;

                    // The main value is truncated to an int before scaling, while value2 is added
                    // as a double.
                    int value = (int) data.getValue1();
                    // Milliseconds since dateStart; this is parsed in every mode, even year, so an
                    // unparseable date skips the item.
                    long difference = inputdateFormatter.parse(data.getDate()).getTime()-dateStart.getTime();

                    if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay)
                    {
                        // Two-hour slots, truncated: 5 hours after dateStart gives index 2.
                        index = (int)(difference/7200000L);
                        margintotal = 4;
                        marginleft = 0;
                    }
                    else if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek)
                    {
                        // Days rounded to the nearest whole day: 36 hours gives index 2, while 35
                        // hours gives 1.
                        index = (int) Math.round(difference / 86400000.0);
                        margintotal = 4;
                        marginleft = 0;
                    }
                    else if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth)
                    {
                        index = (int) Math.round(difference / 86400000.0);
                        margintotal = 2;
                        marginleft = 0;
                    }
                    else if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear)
                    {
                        // Year mode ignores the difference and takes the month from a two-part
                        // date, so a second part of 03 gives index 2; dates of any other shape
                        // keep index 0.
                        String[] array = data.getDate().split("-");
                        if (array!=null)
                        {
                            try
                            {
                                if (array.length == 2)
                                    index = Integer.parseInt(array[1])-1;
                            }
                            catch (Exception e)
                            {
                                Log.e("WellnessCoach", "exception", e);
                            }
                        }

                        margintotal = 4;
                        marginleft = 0;
                    }
                    else if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll)
                    {
                        // Whole 365-day periods, truncated: 400 days gives index 1.
                        index = (int)(difference/(365L * 86400000L));
                        margintotal = 4;
                        marginleft = 0;
                    }

                    // Bar width is the slot width minus the scaled gap, so tmpWidthBar plus that
                    // gap equals one full slot.
                    int tmpWidthBar = widthBar - MTUtils.getRatioForHeight(activity,margintotal);


                    if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth && this.mScaleFactor<2.f)
                    {
                        // Below zoom 2 in month mode, the left margin becomes a quarter of the bar
                        // width, which is then passed through getRatioForHeight like the other
                        // margins.
                        marginleft = tmpWidthBar/4;

                    }


                    Point startPointBar = new Point();
                    // x is the left margin plus index full slots, and y is the top of a bar for
                    // the main value. Example: 102 px slots and index 3 put the bar at 306 px plus
                    // the scaled margin.
                    startPointBar.set(MTUtils.getRatioForHeight(activity,marginleft) + (tmpWidthBar+MTUtils.getRatioForHeight(activity,margintotal))*index,(int)((value*valueY) + yStart));

                    if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay)
                    {
                        // Hours after the current one are not drawn on today's graph
                        boolean toDraw = true;
                        // On other days every hour gets its background.
                        if (isToday && maxHour.compareTo(data.getDate())<0)
                            toDraw = false;

                        if (toDraw)
                        {
                            // The gray background reaches value plus value2, and in day mode only
                            // this background records the touch region.
                            startPointBar.set(MTUtils.getRatioForHeight(activity,marginleft) + (tmpWidthBar+MTUtils.getRatioForHeight(activity,margintotal))*index,(int)(((value+ data.getValue2())*valueY) + yStart));

                            Path pathBackground = new Path();
                            pathBackground.moveTo(startPointBar.x,startPointBar.y);

                            Point topLeft = new Point();
                            topLeft.set(startPointBar.x,yStart);
                            pathBackground.lineTo(topLeft.x,topLeft.y);

                            Point topRight = new Point();
                            topRight.set(startPointBar.x+tmpWidthBar,yStart);
                            pathBackground.lineTo(topRight.x, topRight.y);

                            Point bottomRight = new Point();
                            bottomRight.set(startPointBar.x+tmpWidthBar,startPointBar.y);
                            pathBackground.lineTo(bottomRight.x, bottomRight.y);

                            // Top centre of the bar, stored on the item and in its MTCustomPoint.
                            Point startGraph = new Point(topRight.x-(tmpWidthBar/2),bottomRight.y);
                            data.setStartPoint(startGraph);
                            HashMap<String,Point> hashPath = new HashMap<String,Point>();
                            hashPath.put("leftBottom",new Point(startPointBar.x,startPointBar.y));
                            hashPath.put("leftTop",new Point(topLeft.x,topLeft.y));
                            hashPath.put("rightTop",new Point(topRight.x,topRight.y));
                            hashPath.put("rightBottom",new Point(bottomRight.x,bottomRight.y));
                            MTCustomPoint pointCustom = new MTCustomPoint(startGraph,data,hashPath);
                            this.pointsArray.add(pointCustom);

                            // Closing back to the first corner completes the rectangle before it
                            // is filled.
                            pathBackground.lineTo(startPointBar.x,startPointBar.y);
                            pathBackground.close();

                            c.drawPath(pathBackground,grayPaint);
                        }

                        // Day items are treated as running totals: each bar shows only the rise
                        // since the previous item, which previousValue tracks even for hours whose
                        // background is hidden.
                        int tempValue;
                        if (this.currentType == 6)
                        {
                            // Example: a first item with value 300 and value2 100 gives tempValue
                            // 400 and previousValue 400, with the yellow top at 500; a second item
                            // with 500 and 100 gives tempValue 600 - 400 = 200, with the yellow
                            // top at 300.
                            tempValue = (int)(value+data.getValue2()-previousValue);
                            previousValue = value+ data.getValue2();
                            startPointBar.set(MTUtils.getRatioForHeight(activity, marginleft) + (tmpWidthBar + MTUtils.getRatioForHeight(activity, margintotal)) * index, (int) ((tempValue + data.getValue2()) * valueY + yStart));
                        }
                        else
                        {
                            // Example: running values 300 and then 500 draw bars of 300 and 200.
                            tempValue = (int)(value-previousValue);
                            previousValue = value;
                            startPointBar.set(MTUtils.getRatioForHeight(activity, marginleft) + (tmpWidthBar + MTUtils.getRatioForHeight(activity, margintotal)) * index, (int) ((tempValue) * valueY + yStart));
                        }

                        Path path = new Path();
                        path.moveTo(startPointBar.x, startPointBar.y);


                        Point topLeft = new Point();
                        topLeft.set(startPointBar.x, yStart);
                        path.lineTo(topLeft.x, topLeft.y);

                        Point topRight = new Point();
                        topRight.set(startPointBar.x + tmpWidthBar, yStart);
                        path.lineTo(topRight.x, topRight.y);

                        Point bottomRight = new Point();
                        bottomRight.set(startPointBar.x + tmpWidthBar, startPointBar.y);
                        path.lineTo(bottomRight.x, bottomRight.y);

                        path.lineTo(startPointBar.x, startPointBar.y);
                        path.close();

                        // Type 6 paints the yellow bar first, then the colour bar for tempValue
                        // over its lower part.
                        if (currentType == 6) {
                            c.drawPath(path, yellowPaint);

                            Point point = new Point();
                            point.set(MTUtils.getRatioForHeight(activity, marginleft) + (tmpWidthBar + MTUtils.getRatioForHeight(activity, margintotal)) * index, (int) ((tempValue) * valueY + yStart));

                            Path pathBis = new Path();
                            pathBis.moveTo(point.x, point.y);

                            Point topLeftBis = new Point();
                            topLeftBis.set(point.x, yStart);
                            pathBis.lineTo(topLeftBis.x, topLeftBis.y);

                            Point topRightBis = new Point();
                            topRightBis.set(point.x + tmpWidthBar, yStart);
                            pathBis.lineTo(topRightBis.x, topRightBis.y);

                            Point bottomRightBis = new Point();
                            bottomRightBis.set(point.x + tmpWidthBar, point.y);
                            pathBis.lineTo(bottomRightBis.x, bottomRightBis.y);

                            pathBis.lineTo(point.x, point.y);
                            pathBis.close();

                            c.drawPath(pathBis, graphPaint);
                        } else
                            c.drawPath(path, graphPaint);
                    }
                    else
                    {
                        // Stays null until a bar records the item's touch region, so each item
                        // gets at most one region.
                        Point startGraph = null;

                        // Outside day mode, a bar is drawn when value2 or the value is positive.
                        // Items with neither leave no bar and no touch point.
                        if (data.getValue2() > 0)
                        {
                            // The yellow bar spans value plus value2 and is painted first, so the
                            // main-value bar below covers its lower part.
                            Point point = new Point();
                            point.set(MTUtils.getRatioForHeight(activity, marginleft) + (tmpWidthBar + MTUtils.getRatioForHeight(activity, margintotal)) * index, (int) ((value + data.getValue2()) * valueY + yStart));

                            Path pathBis = new Path();
                            pathBis.moveTo(point.x, point.y);

                            Point topLeftBis = new Point();
                            topLeftBis.set(point.x, yStart);
                            pathBis.lineTo(topLeftBis.x, topLeftBis.y);

                            Point topRightBis = new Point();
                            topRightBis.set(point.x + tmpWidthBar, yStart);
                            pathBis.lineTo(topRightBis.x, topRightBis.y);

                            Point bottomRightBis = new Point();
                            bottomRightBis.set(point.x + tmpWidthBar, point.y);
                            pathBis.lineTo(bottomRightBis.x, bottomRightBis.y);

                            // The top centre of the taller yellow bar becomes the item's start
                            // point.
                            startGraph = new Point(topRightBis.x-(tmpWidthBar/2),bottomRightBis.y);
                            data.setStartPoint(startGraph);
                            HashMap<String,Point> hashPath = new HashMap<String,Point>();
                            hashPath.put("leftBottom",new Point(point.x,point.y));
                            hashPath.put("leftTop",new Point(topLeftBis.x,topLeftBis.y));
                            hashPath.put("rightTop",new Point(topRightBis.x,topRightBis.y));
                            hashPath.put("rightBottom",new Point(bottomRightBis.x,bottomRightBis.y));
                            MTCustomPoint pointCustom = new MTCustomPoint(startGraph,data,hashPath);
                            this.pointsArray.add(pointCustom);
                            pathBis.lineTo(point.x, point.y);
                            pathBis.close();

                            c.drawPath(pathBis, yellowPaint);
                        }
                        // Main-value bar in the type colour, painted over any yellow bar.
                        if (value > 0)
                        {
                            Path path = new Path();
                            path.moveTo(startPointBar.x, startPointBar.y);


                            Point topLeft = new Point();
                            topLeft.set(startPointBar.x, yStart);
                            path.lineTo(topLeft.x, topLeft.y);

                            Point topRight = new Point();
                            topRight.set(startPointBar.x + tmpWidthBar, yStart);
                            path.lineTo(topRight.x, topRight.y);

                            Point bottomRight = new Point();
                            bottomRight.set(startPointBar.x + tmpWidthBar, startPointBar.y);
                            path.lineTo(bottomRight.x, bottomRight.y);


                            // The main bar supplies the touch region only when no yellow bar was
                            // drawn.
                            if (startGraph == null)
                            {
                                startGraph = new Point(topRight.x - (tmpWidthBar / 2), bottomRight.y);
                                data.setStartPoint(startGraph);
                                HashMap<String, Point> hashPath = new HashMap<String, Point>();
                                hashPath.put("leftBottom", new Point(startPointBar.x, startPointBar.y));
                                hashPath.put("leftTop", new Point(topLeft.x, topLeft.y));
                                hashPath.put("rightTop", new Point(topRight.x, topRight.y));
                                hashPath.put("rightBottom", new Point(bottomRight.x, bottomRight.y));
                                MTCustomPoint point = new MTCustomPoint(startGraph, data, hashPath);
                                this.pointsArray.add(point);
                            }


                            path.lineTo(startPointBar.x, startPointBar.y);
                            path.close();

                            c.drawPath(path, graphPaint);
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure on one item, such as a parse error, is logged and the loop moves
                    // on to the next item.
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            // The target lines are drawn after the bars so they stay visible on top of them.
            if (cible >0){
                c.drawLine(0, yCible, this.widthGraph, yCible, targetPaint);
                c.drawLine(0, yMiMax, this.widthGraph, yMiMax, grayPaint);
            }
        }
        // Runs on every draw, even with no data, passing the same list whose items now carry their
        // start points.
        graphNutritionView.setNutritionDatas(this.datas);
    }

    /**
     * Returns the regions from the most recent draw that built them, or null if none has.
     */
    public ArrayList<MTCustomPoint> getPointsArray() {
        return pointsArray;
    }

    public void setPointsArray(ArrayList<MTCustomPoint> pointsArray) {
        this.pointsArray = pointsArray;
    }

    public int getWidthGraph() {
        return widthGraph;
    }

    public void setWidthGraph(int widthGraph) {
        this.widthGraph = widthGraph;
    }

    public float getmScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Takes effect at the next draw, and only month mode reads it.
     */
    public void setmScaleFactor(float mScaleFactor) {
        this.mScaleFactor = mScaleFactor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
