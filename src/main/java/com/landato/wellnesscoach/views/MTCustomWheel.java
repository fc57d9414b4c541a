/*
 * Draws a circular progress indicator: a full ring in the rim paint, with an arc in the bar paint
 * laid over it whose sweep follows the progress value. Colors and stroke widths come from built-in
 * defaults, XML attributes or the setters. onSizeChanged turns the new size into padding, bounds
 * and radii through setupBounds, loads the colors and widths into the two Paint objects through
 * setupPaints, and then requests a redraw. onMeasure keeps the content square, and onDraw only
 * reads the prepared bounds, paints and progress, so color or width changes show only after the
 * next size change.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;

public class MTCustomWheel extends View {
    private int barColor;
    private int barLength;
    private int barWidth;
    private RectF barBounds;
    private Paint barPaint;

    private RectF circleBounds;
    private int circleColor;
    private int circleRadius;

    private int fullRadius;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    /**
     * Base padding that setupBounds starts from each time; the padding setters write it as well,
     * so a value set in code survives the next recompute of the effective padding fields above.
     */
    private int basePaddingBottom = 5;
    private int basePaddingLeft = 5;
    private int basePaddingRight = 5;
    private int basePaddingTop = 5;

    /**
     * Sweep of the bar arc in degrees, not percent; setProgress converts a 0 to 100 value, so 100
     * gives a full 360-degree ring.
     */
    int progress;
    private RectF rectBounds;
    private int rimColor;
    private Paint rimPaint;
    private int rimWidth;
    private int viewHeight;
    private int viewWidth;

    /**
     * Inflation constructor: the defaults are applied first so that any attribute missing from the
     * XML keeps its default when parseAttributes falls back to the current field.
     */
    public MTCustomWheel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.viewHeight = 0;
        this.viewWidth = 0;
        this.fullRadius = 100;
        this.circleRadius = 80;
        this.barLength = 60;
        this.barWidth = 20;
        this.rimWidth = 20;
        this.paddingTop = 5;
        this.paddingBottom = 5;
        this.paddingLeft = 5;
        this.paddingRight = 5;
        this.barColor = 0xaa000000;
        this.circleColor = 0;
        this.rimColor = 0xaadddddd;
        this.barPaint = new Paint();
        this.rimPaint = new Paint();
        this.rectBounds = new RectF();
        this.circleBounds = new RectF();
        this.barBounds = new RectF();
        this.progress = 0;
        parseAttributes(context.obtainStyledAttributes(attributeSet, R.styleable.MTCustomWheel));
    }

    /**
     * Code constructor: same defaults as the XML one, but no attributes are read.
     */
    public MTCustomWheel(MTMainActivity activity) {
        super(activity);
        this.viewHeight = 0;
        this.viewWidth = 0;
        this.fullRadius = 100;
        this.circleRadius = 80;
        this.barLength = 60;
        this.barWidth = 20;
        this.rimWidth = 20;
        this.paddingTop = 5;
        this.paddingBottom = 5;
        this.paddingLeft = 5;
        this.paddingRight = 5;
        this.barColor = 0xaa000000;
        this.circleColor = 0;
        this.rimColor = 0xaadddddd;
        this.barPaint = new Paint();
        this.rimPaint = new Paint();
        this.rectBounds = new RectF();
        this.circleBounds = new RectF();
        this.barBounds = new RectF();
        this.progress = 0;
    }

    // Indices into the MTCustomWheel styleable
    private void parseAttributes(TypedArray typedArray) {
        // Each read passes the current field as its fallback, so an absent attribute keeps the
        // constructor default; dimension values are truncated to whole pixels by the int cast.
        this.barWidth = (int) typedArray.getDimension(9, this.barWidth);
        this.rimWidth = (int) typedArray.getDimension(5, this.rimWidth);
        this.barColor = typedArray.getColor(3, this.barColor);
        this.barLength = (int) typedArray.getDimension(10, this.barLength);
        this.rimColor = typedArray.getColor(4, this.rimColor);
        this.circleColor = typedArray.getColor(7, this.circleColor);
        // Recycled after the last read, so the array must not be used past this point.
        typedArray.recycle();
    }

    private void setupBounds() {
        // Centres a square in the view: the surplus along the longer side is split into extra
        // padding on both ends. For 300x200, side is 200 and the width surplus of 100 adds 50 to
        // left and right (55 each), while top and bottom stay at 5.
        int side = Math.min(viewWidth, viewHeight);
        int hc = viewWidth - side;
        int wc = viewHeight - side;
        // The half-surplus is added to the base padding (5 by default), which is kept apart from
        // these fields.
        this.paddingTop = basePaddingTop + (wc / 2);
        this.paddingBottom = basePaddingBottom + (wc / 2);
        this.paddingLeft = basePaddingLeft + (hc / 2);
        this.paddingRight = basePaddingRight + (hc / 2);

        // getWidth and getHeight match the w and h just stored by onSizeChanged.
        int viewSize = getWidth();
        int height = getHeight();

        this.rectBounds = new RectF(paddingLeft,
                paddingTop,
                viewSize - paddingRight,
                height - paddingBottom);

        this.circleBounds = new RectF(paddingLeft + barWidth,
                paddingTop + barWidth,
                viewSize - paddingRight - barWidth,
                height - paddingBottom - barWidth);

        // Unlike the other two rectangles, the bar bounds are inset only by barWidth and not by
        // the padding: at 300x200 with barWidth 20 they span (20,20)-(280,180), while circleBounds
        // spans (75,25)-(225,175).
        this.barBounds = new RectF(barWidth,
                barWidth,
                viewSize - barWidth,
                height - barWidth);

        // At 300 wide, with right padding 55 and barWidth 20, fullRadius is (300-55-20)/2 = 112
        // and circleRadius is 112-20+1 = 93.
        fullRadius = (viewSize - paddingRight - barWidth) / 2;
        circleRadius = fullRadius - barWidth + 1;
    }

    /**
     * Copies the current color and width fields into the paints; this runs only from
     * onSizeChanged, so setter changes reach the paints at the next size change. STROKE style
     * draws the ring outlines rather than filled discs.
     */
    private void setupPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);
    }

    public int getBarColor() {
        return barColor;
    }

    public int getBarLength() {
        return barLength;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getRimColor() {
        return rimColor;
    }

    public int getRimWidth() {
        return rimWidth;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A start angle of 360 with a sweep of 360 draws the whole rim circle; useCenter false
        // keeps both arcs as open strokes rather than wedges.
        canvas.drawArc(this.circleBounds, 360.0F, 360F, false, this.rimPaint);
        // Android measures angles clockwise from the 3 o'clock position, so the bar starts at the
        // bottom and grows clockwise by progress degrees.
        canvas.drawArc(this.barBounds, 90.0F, progress, false, this.barPaint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The padding getters called here are this class's overrides, so the padding fields are
        // subtracted (possibly already enlarged by setupBounds), not the View's own padding.
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        int doubleWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        int doubleHeight = viewHeight - getPaddingTop() - getPaddingBottom();
        // Clamps the content to the smaller side. At 400x300 with 5 padding on every side, the
        // content is 390 and 290, so both sides become 290 + 10 = 300; the result is square only
        // when the horizontal and vertical paddings sum to the same.
        if (doubleWidth > doubleHeight) {
            doubleWidth = doubleHeight;
        }

        setMeasuredDimension(doubleWidth + getPaddingLeft() + getPaddingRight(),
                doubleWidth + getPaddingTop() + getPaddingBottom());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size must be stored before setupBounds, which reads these fields; the paints are
        // rebuilt after it, and invalidate schedules onDraw with the new geometry.
        this.viewWidth = w;
        this.viewHeight = h;
        this.setupBounds();
        this.setupPaints();
        this.invalidate();
    }

    public void resetCount() {
        // Invalidating here makes the emptied ring show at once.
        this.progress = 0;
        this.invalidate();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setPaddingBottom(int padding) {
        // Writing the base value too keeps this padding when setupBounds recomputes the effective
        // padding on a size change.
        this.paddingBottom = padding;
        this.basePaddingBottom = padding;
    }

    public void setPaddingLeft(int padding) {
        this.paddingLeft = padding;
        this.basePaddingLeft = padding;
    }

    public void setPaddingRight(int padding) {
        this.paddingRight = padding;
        this.basePaddingRight = padding;
    }

    public void setPaddingTop(int padding) {
        this.paddingTop = padding;
        this.basePaddingTop = padding;
    }

    public void setProgress(int progress) {
        // Converts a percentage to degrees with integer arithmetic, which truncates: 50 gives 180,
        // and 33 gives 11880/100 = 118. No redraw is requested here, so the arc changes on the
        // next invalidate.
        this.progress = progress * 360 / 100;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
    }
}
