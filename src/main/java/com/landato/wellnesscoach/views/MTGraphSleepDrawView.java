/*
 * Draws a sleep chart as filled rectangles on a canvas, one bar per MTDataForGraph entry. Each
 * bar's slot index comes from the entry's date relative to dateStart, and the unit depends on the
 * mode: hours, days, months or 365-day years. Day mode draws one bar per entry, coloured by the
 * largest of the three values, at a fixed height. The other modes stack three overlapping
 * rectangles scaled by maxValue. After every draw the data list is handed to the companion
 * MTGraphSleepView, and the scale factor set from outside changes only the month-mode offset.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each draw recomputes all geometry from the fields, so setters affect only the next draw.
 */
public class MTGraphSleepDrawView extends View implements OnTouchListener {
	private MTMainActivity activity;
	private ArrayList<MTDataForGraph> datas;
	private int widthGraph;
	private int height;
	private int stepHeight;
	private int stepCount;
	/**
	 * Largest value the chart must fit; a bar whose three values sum to this reaches the top of
	 * the plot area.
	 */
	private double maxValue;
	private Date dateStart;
	private SimpleDateFormat inputdateFormatter;
	/**
	 * Only read in month mode, where below 2 it shifts bars by a quarter of their width.
	 */
	private float mScaleFactor = 1.f;
	private MTNavGraphs.MTTypeGraphs mode;
	/**
	 * Receives the data list at the end of every draw.
	 */
	private MTGraphSleepView graphSleepView = null;

	
	public MTGraphSleepDrawView(Context context) {
		super(context);
	}

	public MTGraphSleepDrawView(MTMainActivity activity, 
			ArrayList<MTDataForGraph> datas, int widthGraph, int height,
			int stepHeight, int stepCount, double High,
			SimpleDateFormat inputdateFormatter, 
			Date dateStart, MTNavGraphs.MTTypeGraphs mode,
			MTGraphSleepView graphSleepView_) {
		super(activity);
		this.activity = activity;
		this.datas = datas;
		this.widthGraph = widthGraph;
		this.height = height;
		this.stepHeight = stepHeight;
		this.stepCount = stepCount;
		this.maxValue = High;
		this.inputdateFormatter = inputdateFormatter;
		this.dateStart = dateStart;
		this.mode = mode;
		graphSleepView = graphSleepView_;
	}

	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		// The baseline y0 sits below the bars and leaves twice the padding plus a 70-unit band
		// under it, with each amount converted by MTUtils.getRatioForHeight.
		int strLength = MTUtils.getRatioForHeight(this.activity, 7);
		int xPadding = strLength;
		int y0 = height - xPadding * 2 - MTUtils.getRatioForHeight(this.activity, 70);

		Paint fillFocus = new Paint();
		fillFocus.setStyle(Style.FILL);
		fillFocus.setColor(getResources().getColor(R.color.violet));
		fillFocus.setAntiAlias(true);
		Paint fillFocus_light = new Paint();
		fillFocus_light.setStyle(Style.FILL);
		fillFocus_light.setColor(getResources().getColor(R.color.violet_light_sleep));
		fillFocus_light.setAntiAlias(true);
		Paint fillFocus_dark = new Paint();
		fillFocus_dark.setStyle(Style.FILL);
		fillFocus_dark.setColor(getResources().getColor(R.color.violet_dark));
		fillFocus_dark.setAntiAlias(true);
		if(datas!=null && datas.size() > 0){	
			// Slot width is the usable width split into stepCount-1 gaps; month mode reserves 20
			// units instead of 40.
			int decStep = (widthGraph - MTUtils.getRatioForHeight(this.activity, 40)) / (stepCount-1);
			if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
				decStep = (widthGraph - MTUtils.getRatioForHeight(this.activity, 20)) / (stepCount-1);
			}
			// Pixels per data unit: if y0 is 500, 10 units is 20 pixels and maxValue is 480, dec
			// is 1, so a total of 480 fills the height.
			double dec = (((double)y0) - MTUtils.getRatioForHeight(this.activity, 10)) / this.maxValue * 1.f;			
			
			for(MTDataForGraph data : datas){
				try {
					double value1 = data.getValue1();
					double value2 = data.getValue2();
					double value3 = data.getValue3();
					String tag = data.getDate();

					// decay is the slot index multiplied by the slot pitch to get the bar's x.
					int decay = 0;
					// horizontal offset of the first bar and gap between bars
					int offset = 12;
					int margin = 7;
					// A tag that fails to parse throws here, and the catch below skips that entry.
					long diff =  inputdateFormatter.parse(tag).getTime() - dateStart.getTime();
					long dif = 0;
					long h = 3600000;
					long dayInMilli = 86400000;
					// Zone offset difference between the entry and dateStart, so that days across
					// a daylight-saving change still divide evenly. Three local days after a
					// spring-forward change span 3*86400000-3600000 ms, and adding the +3600000
					// shift gives 3 rather than flooring to 2.
					long dstShift = inputdateFormatter.getTimeZone().getOffset(dateStart.getTime() + diff) - inputdateFormatter.getTimeZone().getOffset(dateStart.getTime());
					if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {
						// Day mode counts whole hours without the daylight-saving correction.
						dif = diff/h;
						decay = (int)dif;
						margin = 4;
						offset = 0;
					} else if(mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek) {
						dif = (diff + dstShift)/dayInMilli;
						decay = (int)dif;
						margin = 4;
						offset = 0;
					} else if(mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth) {
						dif = (diff + dstShift)/dayInMilli;
						decay = (int)dif;
						margin = 2;
						offset = 0;
					} else if(mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear) { 
						// Year mode takes the month from the second part of a two-part dash-split
						// date, giving 0 to 11. A malformed tag leaves month at 0, so the entry
						// lands in the first slot.
						int month = 0;
						String[] stringArray = data.getDate().split("-");
						if (stringArray != null && stringArray.length == 2) {
							try {
								month = Integer.parseInt(stringArray[1]) - 1;
							} catch (Exception e) {
								Log.e("WellnessCoach", "exception", e);
							}
						}
						dif = month;
						decay = (int)dif;
						margin = 4;
						offset = 0;
					} else if(mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll) { 
						// Whole 365-day periods since dateStart, so leap days are not accounted
						// for.
						dif = diff/(365L * dayInMilli);
						decay = (int)dif;
						margin = 4;
						offset = 0;
					}
					
					// Bar width is the slot width minus the mode's margin, and the margin becomes
					// the gap between neighbouring bars.
					int step = decStep - MTUtils.getRatioForHeight(this.activity, margin);
					
					if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth
							&& mScaleFactor < 2)  {
						offset = step / 4;
					}
					
					if (mode == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay) {
						Point pt1 = new Point();
						int value_ = -1;
						int type = 0;
						// Ties go to the first matching branch, so equal value1 and value2 draw
						// violet at one step high. The heights of 1, 3 and 5 steps mark the
						// category, not the amount.
						if (value1 >= value2 && value1 >= value3) {
							value_ = getResources().getColor(R.color.violet); 
							type = stepHeight * 1;
						} else if (value2 >= value1 && value2 >= value3) {
							value_ = getResources().getColor(R.color.violet_light_sleep); 
							type = stepHeight * 3;
						} else if (value3 >= value1 && value3 >= value2) {
							value_ = getResources().getColor(R.color.violet_dark); 
							type = stepHeight * 5;
						}
						// The path goes from the top-left corner down to the baseline, right by
						// step, and back up, closing a rectangle.
						pt1.set(MTUtils.getRatioForHeight(this.activity, offset) + (MTUtils.getRatioForHeight(this.activity, margin) + step) * decay, 
								y0 - (type));
						
						Path pathForArea1 = new Path();
						pathForArea1.moveTo(pt1.x, pt1.y);
						
						Point pt2 = new Point();
						pt2.set(pt1.x, y0);
						pathForArea1.lineTo(pt2.x, pt2.y);
						
						Point pt3 = new Point();
						pt3.set(pt1.x + step, y0);
						pathForArea1.lineTo(pt3.x, pt3.y);
						
						Point pt4 = new Point();
						pt4.set(pt1.x + step, pt1.y);
						pathForArea1.lineTo(pt4.x, pt4.y);
						
						pathForArea1.lineTo(pt1.x, pt1.y);
						pathForArea1.close();
						
						// The paint is chosen by comparing the stored colour with each resource
						// colour again.
						if (value_ == getResources().getColor(R.color.violet_dark)) {
							canvas.drawPath(pathForArea1, fillFocus_dark);
						} else if (value_ == getResources().getColor(R.color.violet_light_sleep)) {
							canvas.drawPath(pathForArea1, fillFocus_light);
						} else if (value_ == getResources().getColor(R.color.violet)) {
							canvas.drawPath(pathForArea1, fillFocus);
						}
					} else {
						// The stack is drawn from tallest to shortest: the sum of all three values
						// in dark, then value1+value2 in light, then value1 in violet. Each later
						// fill covers the lower part of the earlier one, so each band shows only
						// its own share. With values 2, 3 and 1 and dec 10, violet covers the
						// bottom 20 px, light the next 30 px and dark the top 10 px.
						Point pt1 = new Point();
						pt1.set(MTUtils.getRatioForHeight(this.activity, offset) + (MTUtils.getRatioForHeight(this.activity, margin) + step) * decay, 
								(int)(y0 - (value1 + value2 + value3) * dec));
						
						Path pathForArea1 = new Path();
						pathForArea1.moveTo(pt1.x, pt1.y);
						
						Point pt2 = new Point();
						pt2.set(pt1.x, y0);
						pathForArea1.lineTo(pt2.x, pt2.y);
						
						Point pt3 = new Point();
						pt3.set(pt1.x + step, y0);
						pathForArea1.lineTo(pt3.x, pt3.y);
						
						Point pt4 = new Point();
						pt4.set(pt1.x + step, pt1.y);
						pathForArea1.lineTo(pt4.x, pt4.y);
						
						pathForArea1.lineTo(pt1.x, pt1.y);
						pathForArea1.close();
						
						canvas.drawPath(pathForArea1, fillFocus_dark);
						
						// LIGHT
						Point pt1_2 = new Point();
						pt1_2.set(MTUtils.getRatioForHeight(this.activity, offset) + (MTUtils.getRatioForHeight(this.activity, margin) + step) * decay, 
								(int)(y0 - (value1 + value2) * dec));
						
						Path pathForArea2 = new Path();
						pathForArea2.moveTo(pt1_2.x, pt1_2.y);
						
						Point pt2_2 = new Point();
						pt2_2.set(pt1_2.x, y0);
						pathForArea2.lineTo(pt2_2.x, pt2_2.y);
						
						Point pt3_2 = new Point();
						pt3_2.set(pt1_2.x + step, y0);
						pathForArea2.lineTo(pt3_2.x, pt3_2.y);
						
						Point pt4_2 = new Point();
						pt4_2.set(pt1_2.x + step, pt1_2.y);
						pathForArea2.lineTo(pt4_2.x, pt4_2.y);
						
						pathForArea2.lineTo(pt1_2.x, pt1_2.y);
						pathForArea2.close();
						
						canvas.drawPath(pathForArea2, fillFocus_light);
						
						// VIOLET
						Point pt1_3 = new Point();
						pt1_3.set(MTUtils.getRatioForHeight(this.activity, offset) + (MTUtils.getRatioForHeight(this.activity, margin) + step) * decay, 
								(int)(y0 - (value1) * dec));
						
						Path pathForArea3 = new Path();
						pathForArea3.moveTo(pt1_3.x, pt1_3.y);
						
						Point pt2_3 = new Point();
						pt2_3.set(pt1_3.x, y0);
						pathForArea3.lineTo(pt2_3.x, pt2_3.y);
						
						Point pt3_3 = new Point();
						pt3_3.set(pt1_3.x + step, y0);
						pathForArea3.lineTo(pt3_3.x, pt3_3.y);
						
						Point pt4_3 = new Point();
						pt4_3.set(pt1_3.x + step, pt1_3.y);
						pathForArea3.lineTo(pt4_3.x, pt4_3.y);
						
						pathForArea3.lineTo(pt1_3.x, pt1_3.y);
						pathForArea3.close();
						
						canvas.drawPath(pathForArea3, fillFocus);
					}
				}catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}
			}
		}
		// Runs after every draw, even when datas is null or empty.
		graphSleepView.setFormDatas(this.datas);
	}

	/**
	 * Returning false leaves the touch event unconsumed for other handlers.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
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
	 * Does not trigger a redraw, so the new factor applies from the next draw.
	 */
	public void setmScaleFactor(float mScaleFactor) {
		this.mScaleFactor = mScaleFactor;
	}
}
