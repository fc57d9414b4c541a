/*
 * Draws one vertical bar per data item onto the canvas, placing it horizontally by the item's date
 * distance from dateStart in slots that depend on mode, and vertically against maxValue. Bars are
 * shaded by their share of the target, and dashed into stacked segments outside day mode. For each
 * bar drawn, draw records its top-centre point on the item and in pointsArray together with its
 * four corners, then passes the item list to graphFormView. Every value is recomputed on each
 * draw, so setters for width and scale take effect on the next pass.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Canvas;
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

public class MTGraphFormDrawView extends View implements View.OnTouchListener
{
    //Variables members
    private MTMainActivity activity;
    /**
     * Items to plot; draw writes each drawn item's bar top-centre back into it through
     * setStartPoint.
     */
    private ArrayList<MTDataForGraph> datas;
    /**
     * Value that reaches the top y pos10; zero or less flattens every bar onto the baseline.
     */
    private double maxValue;
    /**
     * Target value truncated to int, recomputed on every draw; 0 when there is no target.
     */
    private int cible;
    private int height;
    /**
     * Number of slots; draw splits the usable width into stepCount - 1 gaps, so it must be at
     * least 2.
     */
    private int stepCount;
    private boolean isToday;
    /**
     * Compared as a string with each item's date in day mode; while isToday is set, items whose
     * date sorts after it get no gray bar.
     */
    private String maxHour;
    private int widthGraph;
    /**
     * Only read in month mode: below 2, bars get a left offset of a quarter bar width.
     */
    private float mScaleFactor = 1.f;
    /**
     * Parses each item's date string; a parse failure skips that item.
     */
    private SimpleDateFormat inputdateFormatter;
    /**
     * Origin for horizontal placement: each item's slot is its date's distance from this instant.
     */
    private Date dateStart;
    private MTTarget targetForm;

    private MTNavGraphs.MTTypeGraphs mode;
    /**
     * Hit areas rebuilt on each draw that has data, with at most one entry per item holding its
     * centre point and four corners.
     */
    private ArrayList<MTCustomPoint>  pointsArray;
    /**
     * Receives the item list at the end of every draw; only the long constructor sets it.
     */
    private MTGraphFormView graphFormView=null;

    //Constructeur d'initialisation classique
    public MTGraphFormDrawView(Context context)
    {
        // Sets no fields; data, sizes and graphFormView come only from the other constructor.
        super(context);
    }

    //Constructeur
    public MTGraphFormDrawView(MTMainActivity activity, ArrayList<MTDataForGraph> datas,  int widthGraph, int height, double maxValue,MTTarget targetForm,int stepCount,boolean isToday,String maxHour,SimpleDateFormat inputdateFormatter,Date dateStart,MTNavGraphs.MTTypeGraphs mode,MTGraphFormView graphFormView)
    {
        // Stores references as given; draw reads them each time it runs, so later changes to the
        // list show on the next draw.
        super(activity);

        this.activity = activity;
        this.datas = datas;
        this.widthGraph = widthGraph;
        this.height = height;
        this.maxValue = maxValue;
        this.targetForm = targetForm;
        this.stepCount = stepCount;
        this.isToday = isToday;
        this.maxHour = maxHour;
        this.inputdateFormatter = inputdateFormatter;
        this.dateStart = dateStart;
        this.mode = mode;
        this.graphFormView = graphFormView;
    }

    //Dessin des barres
    @Override
    public void draw(Canvas canvas)
    {
        // Default drawing runs first so the bars paint over the background.
        super.draw(canvas);

        float marginLabel = MTUtils.getRatioForHeight(this.activity,7);
        // Usable height is the view height less a label margin at top and bottom; the margin is
        // truncated to int before doubling.
        int ratioMaxValue = this.height - (int)marginLabel * 2;
        cible = 0;
        if (targetForm!=null)
        {
            cible = (int)targetForm.getValue();
        }

        // The burgundy shades mark a bar's share of the target, full above it, 50 between half and
        // full, 25 below half; the two grays serve day-mode totals and the target lines.
        int colorBurgundy = this.getResources().getColor(R.color.burgundy);
        Paint paint_burgundy = new Paint();
        paint_burgundy.setStyle(Paint.Style.FILL);
        paint_burgundy.setColor(colorBurgundy);
        paint_burgundy.setAntiAlias(true);

        int colorBurgundy50 = this.getResources().getColor(R.color.burgundy_50);
        Paint paint_burgundy50 = new Paint();
        paint_burgundy50.setStyle(Paint.Style.FILL);
        paint_burgundy50.setColor(colorBurgundy50);
        paint_burgundy50.setAntiAlias(true);

        int colorBurgundy25 = this.getResources().getColor(R.color.burgundy_25);
        Paint paint_burgundy25 = new Paint();
        paint_burgundy25.setStyle(Paint.Style.FILL);
        paint_burgundy25.setColor(colorBurgundy25);
        paint_burgundy25.setAntiAlias(true);

        int colorGrayBig = this.getResources().getColor(R.color.gray_big_dark);
        Paint paint_grayBig = new Paint();
        paint_grayBig.setStyle(Paint.Style.FILL);
        paint_grayBig.setColor(colorGrayBig);
        paint_grayBig.setAntiAlias(true);

        int colorGrayMsiumMedium = this.getResources().getColor(R.color.gray_medium);
        Paint paint_graySmiumMedium = new Paint();
        paint_graySmiumMedium.setStyle(Paint.Style.FILL);
        paint_graySmiumMedium.setColor(colorGrayMsiumMedium);
        paint_graySmiumMedium.setAntiAlias(true);

        if (datas !=null && datas.size() > 0)
        {
            // Slot width in px: if the 40-unit margin comes to 40 px, widthGraph 340 and stepCount
            // 11 give (340 - 40) / 10 = 30. Month mode reserves only a 20-unit margin.
            int grid = (widthGraph - MTUtils.getRatioForHeight(this.activity,40)) / (stepCount - 1);
            if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth)
            {
                grid = (widthGraph - MTUtils.getRatioForHeight(this.activity,20)) / (stepCount - 1);
            }
            // Baseline y for value 0, 70 units above the usable bottom; pos10 is the y that
            // maxValue reaches.
            int pos0 = ratioMaxValue - MTUtils.getRatioForHeight(this.activity,70);
            int pos10 = MTUtils.getRatioForHeight(this.activity,10);
            // coef is negative, so larger values map higher up. For example, pos0 400, pos10 10
            // and maxValue 10000 give -0.039 px per unit. A target of 8000 then puts posCible at
            // 88 and posCible50 at 244. A maxValue of 0 gives coef 0, so every bar sits on pos0.
            double coef = maxValue > 0 ? (double)(pos10 - pos0) / maxValue : 0;
            int posCible = (int)(pos0 + cible * coef);
            int posCible50 = (int)(pos0 + cible / 2.0 * coef);

            pointsArray = new ArrayList<>();

            // Previous item's value1, carried across loop passes; only day mode reads and updates
            // it.
            double firstVal = 0;
            for (MTDataForGraph dataForGraph : this.datas)
            {
                // A failure for one item is logged and skips only that item, which then has no
                // entry in pointsArray.
                try
                {
                    int num = 0;
                    int offset2=7;
                    int offset3=12;

                    // Truncated to int; in day mode value2 is stacked on top of it for the gray
                    // bar.
                    int y = (int) dataForGraph.getValue1();

                    // Parsed in every mode, year included, so a date the formatter rejects drops
                    // the item even though year mode reads the month from the raw string.
                    Date fromDate = inputdateFormatter.parse(dataForGraph.getDate());
                    long diff = fromDate.getTime() - dateStart.getTime();

                    //Décalage pour apparaitre au milieu du blocs'il y a des blocs en hauteur
                    int offsetFin = 0;
                    if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay)
                    {
                        // Two-hour slots rounded down: an item 5 h after dateStart has diff
                        // 18,000,000 ms and num 2.
                        int h = 60 * 60 * 1000 * 2;
                        num = (int) (diff / h);
                        offset2 = 4;
                        offset3 = offsetFin;
                    }
                    else if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek)
                    {
                        // Whole days, rounded to nearest: an item 47 h after dateStart lands in
                        // slot 2, not 1.
                        int d = 1000 * 60 * 60 * 24;
                        num = (int) Math.round((double) diff / d);
                        offset2 = 4;
                        offset3 = offsetFin;
                    }
                    else if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth)
                    {
                        int d = 1000 * 60 * 60 * 24;
                        num = (int) Math.round((double) diff / d);
                        offset3=offsetFin;
                        // Same day slots as week mode, with a narrower 2-unit gap.
                        offset2 = 2;
                    }
                    else if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear)
                    {
                        // Slot is the month number from the second dash-separated field: a field
                        // of 3 gives num 2. A string that does not split into exactly two fields,
                        // or a non-numeric field, leaves num at 0.
                        String dateMonth[] = dataForGraph.getDate().split("-");
                        if(dateMonth!=null&&dateMonth.length==2)
                        {
                            try
                            {
                                num = Integer.parseInt(dateMonth[1])-1;
                            }
                            catch (Exception ex)
                            {
                                Log.e("WellnessCoach","exception", ex);
                            }
                        }
                        offset2 = 4;
                        offset3 = offsetFin;
                    }
                    else if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll)
                    {
                        // The L suffix keeps the product in long, since a year in ms exceeds int;
                        // 400 days after dateStart gives num 1.
                        long yj = 1000L * 60 * 60 * 24 * 365;
                        num = (int) (diff / yj);
                        offset2 = 4;
                        offset3=offsetFin;
                    }

                    // Bar width is the slot width less the gap offset2, so gap plus bar equals
                    // grid and each bar starts num grids from the left offset.
                    int dx = grid - MTUtils.getRatioForHeight(this.activity,offset2);

                    if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth)
                    {
                        if (mScaleFactor < 2)
                        {
                            // The left offset becomes a quarter of the bar width and is then
                            // passed through getRatioForHeight like the other unit offsets.
                            offset3 = dx / 4;
                        }
                    }

                    Point startPoint = new Point();
                    // Left x of the bar and the y of its value: with grid 30 and num 3 the bar
                    // starts 90 px right of the left offset. Larger values give smaller y because
                    // coef is negative.
                    startPoint.set(MTUtils.getRatioForHeight(this.activity,offset3) + (MTUtils.getRatioForHeight(this.activity,offset2) + dx) * num, (int) (pos0 + y * coef));

                    Path pPath = null;
                    Paint mainPaint = paint_burgundy;
                    Point centerPoint = null;
                    if (this.mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay)
                    {
                        //Pas de barre grise pour les heures à venir du jour courant
                        if (!this.isToday || this.maxHour.compareTo(dataForGraph.getDate()) >= 0)
                        {
                            // The gray bar reaches value1 + value2 and is drawn first, so the
                            // shaded bar then paints over its lower part.
                            startPoint.set(MTUtils.getRatioForHeight(this.activity,offset3) + (MTUtils.getRatioForHeight(this.activity,offset2) + dx) * num, (int) (pos0 + (y + dataForGraph.getValue2()) * coef));
                            pPath = new Path();
                            pPath.moveTo((float) startPoint.x, (float) startPoint.y);
                            Point endPoint2 = new Point();
                            endPoint2.set(startPoint.x, pos0);
                            pPath.lineTo((float) endPoint2.x, (float) endPoint2.y);
                            Point rightTop = new Point();
                            rightTop.set(startPoint.x + dx, pos0);
                            pPath.lineTo((float) rightTop.x, (float) rightTop.y);
                            Point rightBottom = new Point();
                            rightBottom.set(startPoint.x + dx, startPoint.y);
                            pPath.lineTo((float) rightBottom.x, (float) rightBottom.y);
                            // Top-centre of the bar in screen coordinates, handed back to the item
                            // and used for hits; for the gray bar it sits at the value1 + value2
                            // height.
                            centerPoint = new Point(rightBottom.x - dx / 2, rightBottom.y);
                            dataForGraph.setStartPoint(centerPoint);
                            HashMap<String, Point> mapPoint = new HashMap<>();
                            // Corners are stored under these keys as named, leftBottom holding the
                            // value end of the bar and leftTop the baseline end.
                            mapPoint.put("leftBottom", new Point((int) startPoint.x, (int) startPoint.y));
                            mapPoint.put("leftTop", new Point((int) endPoint2.x, (int) endPoint2.y));
                            mapPoint.put("rightTop", new Point((int) rightTop.x, (int) rightTop.y));
                            mapPoint.put("rightBottom", new Point((int) rightBottom.x, (int) rightBottom.y));
                            pointsArray.add(new MTCustomPoint(centerPoint, dataForGraph, mapPoint));
                            pPath.lineTo((float) startPoint.x, (float) startPoint.y);
                            pPath.close();
                            canvas.drawPath(pPath, paint_graySmiumMedium);
                        }


                        // Shading by share of target: with target 8000, values from 4000 to 7999
                        // get 50 and values below 4000 get 25, while values at or above target
                        // keep full burgundy. With no target, every non-negative value stays full.
                        if (y < cible && y >= cible / 2)
                        {
                            mainPaint = paint_burgundy50;
                        }
                        else if (y < cible / 2)
                        {
                            mainPaint = paint_burgundy25;
                        }



                        // Height is this value minus the previous item's value1: after an item of
                        // 3000, a value of 5000 draws a 2000-unit bar.
                        startPoint.set(MTUtils.getRatioForHeight(this.activity,offset3) + (MTUtils.getRatioForHeight(this.activity,offset2) + dx) * num, (int) (pos0 + (y - firstVal) * coef));
                        pPath = new Path();
                        pPath.moveTo((float) startPoint.x, (float) startPoint.y);
                        Point endPoint2 = new Point();
                        endPoint2.set(startPoint.x, pos0);
                        pPath.lineTo((float) endPoint2.x, (float) endPoint2.y);
                        Point rightTop = new Point();
                        rightTop.set(startPoint.x + dx, pos0);
                        pPath.lineTo((float) rightTop.x, (float) rightTop.y);
                        Point rightBottom = new Point();
                        rightBottom.set(startPoint.x + dx, startPoint.y);
                        pPath.lineTo((float) rightBottom.x, (float) rightBottom.y);
                        // Registers the hit point only if the gray bar did not, so the item gets
                        // one entry.
                        if (centerPoint == null)
                        {
                            centerPoint = new Point(rightBottom.x - dx / 2, rightBottom.y);
                            dataForGraph.setStartPoint(centerPoint);
                            HashMap<String, Point> mapPoint = new HashMap<>();
                            mapPoint.put("leftBottom", new Point((int) startPoint.x, (int) startPoint.y));
                            mapPoint.put("leftTop", new Point((int) endPoint2.x, (int) endPoint2.y));
                            mapPoint.put("rightTop", new Point((int) rightTop.x, (int) rightTop.y));
                            mapPoint.put("rightBottom", new Point((int) rightBottom.x, (int) rightBottom.y));
                            pointsArray.add(new MTCustomPoint(centerPoint, dataForGraph, mapPoint));
                        }
                        pPath.lineTo((float) startPoint.x, (float) startPoint.y);
                        pPath.close();
                        canvas.drawPath(pPath, mainPaint);



                        firstVal = y;

                    }
                    else
                    {
                        //Cas particulier si valeur supérieur à la cible: on dessine la portion au-dessus de la cible
                        if (y > cible)
                        {
                            // Top segment runs from the value down to the target line: with the
                            // numbers above, 9000 gives y 49 and fills 49 to 88. With no target,
                            // posCible and posCible50 equal pos0, so this segment takes the whole
                            // bar and the others have zero height.
                            pPath = new Path();
                            pPath.moveTo((float) startPoint.x, (float) startPoint.y);
                            Point endPoint2 = new Point();
                            endPoint2.set(startPoint.x, posCible);
                            pPath.lineTo((float) endPoint2.x, (float) endPoint2.y);
                            Point rightTop = new Point();
                            rightTop.set(startPoint.x + dx, posCible);
                            pPath.lineTo((float) rightTop.x, (float) rightTop.y);
                            Point rightBottom = new Point();
                            rightBottom.set(startPoint.x + dx, startPoint.y);
                            pPath.lineTo((float) rightBottom.x, (float) rightBottom.y);
                            centerPoint = new Point(rightBottom.x - dx / 2, rightBottom.y);
                            dataForGraph.setStartPoint(centerPoint);
                            HashMap<String, Point> mapPoint = new HashMap<>();
                            mapPoint.put("leftBottom", new Point((int) startPoint.x, (int) startPoint.y));
                            mapPoint.put("leftTop", new Point((int) endPoint2.x, (int) endPoint2.y));
                            mapPoint.put("rightTop", new Point((int) rightTop.x, (int) rightTop.y));
                            mapPoint.put("rightBottom", new Point((int) rightBottom.x, (int) rightBottom.y));
                            pointsArray.add(new MTCustomPoint(centerPoint, dataForGraph, mapPoint));
                            pPath.lineTo((float) startPoint.x, (float) startPoint.y);
                            pPath.close();
                            canvas.drawPath(pPath, paint_burgundy);
                        }

                        //Dessin de la barre demandée
                        if (y > cible / 2)
                        {
                            pPath = new Path();
                            // Middle segment runs from the target line, or the value's y if lower
                            // on screen, down to half target; for 9000 that is 88 to 244.
                            pPath.moveTo((float) startPoint.x, (float) Math.max(startPoint.y, posCible));
                            Point endPoint2 = new Point();
                            endPoint2.set(startPoint.x, posCible50);
                            pPath.lineTo((float) endPoint2.x, (float) endPoint2.y);
                            Point rightTop = new Point();
                            rightTop.set(startPoint.x + dx, posCible50);
                            pPath.lineTo((float) rightTop.x, (float) rightTop.y);
                            Point rightBottom = new Point();
                            rightBottom.set(startPoint.x + dx, Math.max(startPoint.y, posCible));
                            pPath.lineTo((float) rightBottom.x, (float) rightBottom.y);
                            // The first segment drawn for an item supplies its hit point, so a bar
                            // above target is registered at its top.
                            if (centerPoint == null)
                            {
                                centerPoint = new Point(rightBottom.x - dx / 2, rightBottom.y);
                                dataForGraph.setStartPoint(centerPoint);
                                HashMap<String, Point> mapPoint = new HashMap<>();
                                mapPoint.put("leftBottom", new Point((int) startPoint.x, (int) startPoint.y));
                                mapPoint.put("leftTop", new Point((int) endPoint2.x, (int) endPoint2.y));
                                mapPoint.put("rightTop", new Point((int) rightTop.x, (int) rightTop.y));
                                mapPoint.put("rightBottom", new Point((int) rightBottom.x, (int) rightBottom.y));
                                pointsArray.add(new MTCustomPoint(centerPoint, dataForGraph, mapPoint));
                            }
                            pPath.lineTo((float) startPoint.x, (float) Math.max(startPoint.y, posCible));
                            pPath.close();
                            canvas.drawPath(pPath, paint_burgundy50);
                        }

                        // Bottom segment is always drawn, from half target or the value's y,
                        // whichever is lower on screen, to the baseline: 3000 gives y 283 and a
                        // single 25 bar from 283 to 400.
                        pPath = new Path();
                        pPath.moveTo((float) startPoint.x, (float) Math.max(startPoint.y, posCible50));
                        Point endPoint2 = new Point();
                        endPoint2.set(startPoint.x, pos0);
                        pPath.lineTo((float) endPoint2.x, (float) endPoint2.y);
                        Point rightTop = new Point();
                        rightTop.set(startPoint.x + dx, pos0);
                        pPath.lineTo((float) rightTop.x, (float) rightTop.y);
                        Point rightBottom = new Point();
                        rightBottom.set(startPoint.x + dx, Math.max(startPoint.y, posCible50));
                        pPath.lineTo((float) rightBottom.x, (float) rightBottom.y);
                        if (centerPoint == null)
                        {
                            centerPoint = new Point(rightBottom.x - dx / 2, rightBottom.y);
                            dataForGraph.setStartPoint(centerPoint);
                            HashMap<String, Point> mapPoint = new HashMap<>();
                            mapPoint.put("leftBottom", new Point((int) startPoint.x, (int) startPoint.y));
                            mapPoint.put("leftTop", new Point((int) endPoint2.x, (int) endPoint2.y));
                            mapPoint.put("rightTop", new Point((int) rightTop.x, (int) rightTop.y));
                            mapPoint.put("rightBottom", new Point((int) rightBottom.x, (int) rightBottom.y));
                            pointsArray.add(new MTCustomPoint(centerPoint, dataForGraph, mapPoint));
                        }
                        pPath.lineTo((float) startPoint.x, (float) Math.max(startPoint.y, posCible50));
                        pPath.close();
                        canvas.drawPath(pPath, paint_burgundy25);

                    }
                }
                catch (Exception ex)
                {
                    Log.e("WellnessCoach","exception", ex);
                }
            }

            // Target lines are drawn after all bars so they lie on top: dark at the target,
            // lighter at half of it.
            if (cible > 0)
            {
                canvas.drawLine(0, posCible, widthGraph, posCible, paint_grayBig);
                canvas.drawLine(0, posCible50, widthGraph, posCible50, paint_graySmiumMedium);
            }
        }



        // Called on every draw, also with null or empty data, so the companion view receives the
        // items with the start points set above.
        graphFormView.setFormDatas(this.datas);

    }

    /**
     * List from the last draw that had data; null before any such draw.
     */
    public ArrayList<MTCustomPoint> getPointsArray()
    {
        return pointsArray;
    }

    public void setPointsArray(ArrayList<MTCustomPoint> pointsArray)
    {
        this.pointsArray = pointsArray;
    }

    public int getWidthGraph()
    {
        return widthGraph;
    }

    public void setWidthGraph(int widthGraph)
    {
        // Takes effect on the next draw, as does setmScaleFactor.
        this.widthGraph = widthGraph;
    }

    public float getmScaleFactor()
    {
        return mScaleFactor;
    }

    public void setmScaleFactor(float mScaleFactor)
    {
        this.mScaleFactor = mScaleFactor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns false so the touch is not consumed and passes on; this view does no hit testing
        // itself.
        return false;
    }
}
