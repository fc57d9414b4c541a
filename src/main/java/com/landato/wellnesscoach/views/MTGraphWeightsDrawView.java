/*
 * Draws a weight-history line chart onto a canvas from a list of dated entries, with a horizontal
 * target line and one or two coloured series. The constructor takes the entries, the chart size,
 * the value range, the date window, the gradient stops and a parent MTGraphWeightsView. draw()
 * maps each entry's date to an x slot and its value to a y position, then draws the connecting
 * lines first. It then draws the circles on top, so circles always cover the line ends. Each draw
 * rebuilds pointsArray with the plotted points inside the date window, stores each point on its
 * entry, and hands the entries back to the parent view.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCustomPoint;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MTGraphWeightsDrawView extends View implements OnTouchListener {

	/*-------------------
		Local Elements
	-------------------*/

	private MTMainActivity activity;
	private ArrayList<MTDataForGraph> weights;
	/**
	 * Stays null until the first draw(); each draw replaces it with a new list of the circles
	 * drawn inside [dateStart, dateEnd].
	 */
	private ArrayList<MTCustomPoint> pointsArray = null;
	/**
	 * Only read in month mode, where a value under 2 widens the left offset of every point.
	 */
	private float mScaleFactor = 1.f;
	private int widthGraph;
	private int height;
	private int stepCount;
	private double maxValue;
	private double minValue;
	private MTTarget targetWeight;
	/**
	 * 1 to 6 select fixed series colours in getColorForWeight, and only 5 and 6 also plot value2.
	 * Any other value uses the gradient built from colors and locations.
	 */
	private int currentType;
	private SimpleDateFormat inputdateFormatter;
	private Date dateStart;
	private Date dateEnd;
	private MTTypeGraphs mode;
	/**
	 * Parallel to locations: colors.get(i) is the colour at gradient position locations.get(i).
	 */
	private ArrayList<Integer> colors;
	/**
	 * Gradient stops, read as ascending positions between 0 (maxValue) and 1 (minValue).
	 */
	private ArrayList<Double> locations;
	private MTGraphWeightsView graphWeightView = null;

	
	/*------------------------
		Constructor Methods
	------------------------*/

	public MTGraphWeightsDrawView(Context context) {
		super(context);
	}
	
	public MTGraphWeightsDrawView(MTMainActivity activity, ArrayList<MTDataForGraph> weights, int widthGraph, int height, double maxValue, double minValue, MTTarget targetWeight, int stepCount, int currentType, SimpleDateFormat inputdateFormatter, Date start, Date end, ArrayList<Integer> colors, ArrayList<Double> locations, MTTypeGraphs mode, MTGraphWeightsView view) {
		super(activity);
		
		this.activity = activity;
		this.weights = weights;
		this.widthGraph = widthGraph;
		this.height = height;
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.targetWeight = targetWeight;
		this.stepCount = stepCount;
		this.currentType = currentType;
		this.inputdateFormatter = inputdateFormatter;
		this.dateStart = start;
		this.dateEnd = end;
		this.colors = colors;
		this.locations = locations;
		this.mode = mode;
		this.graphWeightView = view;
	}

	
	/*-----------------------
		Accessors Methods
	-----------------------*/

	public ArrayList<MTCustomPoint> getPointsArray() {
		return this.pointsArray;
	}

	public int getWidthGraph() {
		return widthGraph;
	}

	public float getmScaleFactor() {
		return mScaleFactor;
	}

	public void setPointsArray(ArrayList<MTCustomPoint> pointsArray) {
		this.pointsArray = pointsArray;
	}
			
	public void setWidthGraph(int width) {
		widthGraph = width;
	}
	
	public void setmScaleFactor(float mScaleFactor) {
		this.mScaleFactor = mScaleFactor;
	}

	
	/*----------------------
		OnTouch Methods
	----------------------*/

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Returning false leaves the event unconsumed, so touches pass on to other handlers.
		return false;
	}
	
	
	/*------------------------
		Private Methods
	------------------------*/

	private int getColorForWeight(MTDataForGraph weight, int min, int max, boolean first) {
		// The first flag picks the value1 colour (true) or the value2 colour (false) for the
		// two-series types 5 and 6; other fixed types ignore it.
		if(currentType == 1) 
			return getResources().getColor(R.color.poids_graisse);
		else if(currentType == 2) 
			return getResources().getColor(R.color.poids_os);
		else if(currentType == 3) 
			return getResources().getColor(R.color.poids_hydrique);
		else if(currentType == 4) 
			return getResources().getColor(R.color.poids_musculaire);
		else if(currentType == 5) 
			return getResources().getColor(first ? R.color.poids_musculaire : R.color.poids_hydrique);
		else if(currentType == 6) 
			return getResources().getColor(first ? R.color.poids_graisse : R.color.poids_musculaire);
		else {
			//Tricolor
			//Position of the weight in the gradient: 1 at min, 0 at max
			double value = 1.0 / (min - max) * (weight.getValue1() - min) + 1.0;
			// Returned when the position falls outside every stop pair, e.g. below
			// locations.get(0).
			int weightColor = Color.BLACK;


			for(int i = 0 ; i < locations.size() - 1 ; i++) {
				if(value >= locations.get(i) && value <= locations.get(i + 1)) {
					// Two stops at the same position would make the interpolation below divide by
					// zero, so the later colour is used directly.
					if(locations.get(i).doubleValue() == locations.get(i + 1).doubleValue())
						return colors.get(i + 1).intValue();

					int firstColor = colors.get(i).intValue();
					int secondColor = colors.get(i + 1).intValue();
					// Linear weights for the two stop colours, applied per 8-bit RGB channel. With
					// stops [0, 0.5, 1] and value 0.75: i = 1, prop1 = (1 - 0.75) / 0.5 = 0.5,
					// prop2 = 0.5, so an even mix of colors 1 and 2 at full alpha.
					double prop1 = (locations.get(i + 1) - value) / (locations.get(i + 1) - locations.get(i));
					double prop2 = (value - locations.get(i)) / (locations.get(i + 1) - locations.get(i));
					int red = (int)(prop1 * ((firstColor >> 16) & 0xFF) + prop2 * ((secondColor >> 16) & 0xFF));
					int green = (int)(prop1 * ((firstColor >> 8) & 0xFF) + prop2 * ((secondColor >> 8) & 0xFF));
					int blue = (int)(prop1 * (firstColor & 0xFF) + prop2 * (secondColor & 0xFF));
					return Color.argb(255, red, green, blue);
				}
			}

			return weightColor;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// This one size serves as the top and bottom margin, the circle radius, and a left shift
		// of every x position.
		int margeHeight = MTUtils.getRatioForHeight(activity, 3); //3 top and 3 bottom
		int heightMinusMarge = height - (margeHeight * 2);

		/*-----------------
			Init Paint
		-----------------*/

		//Draw lines between points
		Paint circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(Color.BLACK);
		circlePaint.setStrokeWidth(MTUtils.getRatioForHeight(activity, 2));
		circlePaint.setAntiAlias(true);

		//Draw Points
		Paint pointPaint = new Paint();
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setColor(Color.BLACK);
		pointPaint.setAntiAlias(true);

		//Draw White line around points
		Paint roundPaint = new Paint();
		roundPaint.setStyle(Paint.Style.STROKE);
		roundPaint.setColor(Color.WHITE);
		roundPaint.setStrokeWidth(MTUtils.getRatioForHeight(activity, 1));
		roundPaint.setAntiAlias(true);

		//Draw Target
		Paint targetPaint = new Paint();
		targetPaint.setStyle(Paint.Style.FILL);
		targetPaint.setColor(getResources().getColor(R.color.gray_big_dark));
		targetPaint.setAntiAlias(true);

		if(weights != null && weights.size() > 0) {

			/*---------------------
				Create points
			---------------------*/
			
			int step = ((widthGraph) - MTUtils.getRatioForHeight(activity, 40)) / (stepCount - 1); // 20px de décallage a droite et à gauche
			
			if (mode == MTTypeGraphs.MTTypeGraphMonth) {
				step = ((widthGraph) - MTUtils.getRatioForHeight(activity, 20)) / (stepCount - 1); //10px de décallage a droite et à gauche
			}
			else if (mode == MTTypeGraphs.MTTypeGraphAll) {
				step = widthGraph / stepCount;
			}
			
			// Negative, so larger values get smaller y (higher on screen): y = (v - minValue) *
			// ratio + heightMinusMarge. With heightMinusMarge 200, range 60..80 and v = 70: ratio
			// = -10, y = 10 * -10 + 200 = 100; minValue maps to 200 and maxValue to 0.
			double ratio_Value_Height = (-heightMinusMarge) / (maxValue - minValue);
			Point previousStart = null;
			Point previousEnd = null;
			ArrayList<Point> in = new ArrayList<Point>();
			ArrayList<Point> out = new ArrayList<Point>();
			ArrayList<MTDataForGraph> inP = new ArrayList<MTDataForGraph>();
			ArrayList<MTDataForGraph> outP = new ArrayList<MTDataForGraph>();
			int h = 0;
			if(targetWeight != null) {
				// The target is converted by MTUnitUtils before mapping; h stays 0 without a
				// target, and the line is drawn later only when h > 0.
				h = (int)((MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", targetWeight.getValue()) - minValue) * ratio_Value_Height + heightMinusMarge);
			}


			pointsArray = new ArrayList<>();

			// Counts every entry, skipped ones included, so weights.get(index) is always the
			// current entry.
			int index = 0;
			// Entry of the last drawn value1 point, used as the start color of the next line.
			MTDataForGraph previousData = null;
			for(MTDataForGraph data : weights) {
				// Entries without a positive value1 draw nothing, not even value2, and the line
				// continues from the last drawn point.
				if(data.getValue1() > 0) {
					//Points the next lines start from, kept as far as drawing went
					Point lastStart = previousStart;
					Point lastEnd = previousEnd;
					try {
						Date date = inputdateFormatter.parse(data.getDate());

						double difference = date.getTime() - dateStart.getTime();
						int diffenceInt = 0;
						int growRight = 7;
						int growLeft = 12;

						if(mode == MTTypeGraphs.MTTypeGraphWeek) {
							// Whole days since dateStart, rounded rather than truncated so a day
							// boundary shifted by an hour still lands on the right slot.
							diffenceInt = (int) Math.round(difference / (24 * 60 * 60 * 1000.0));
							growRight = 4;
							growLeft = 0;
						} else if(mode == MTTypeGraphs.MTTypeGraphMonth) {
							diffenceInt = (int) Math.round(difference / (24 * 60 * 60 * 1000.0));
							growRight = 2;
							growLeft = 0;
						} else if(mode == MTTypeGraphs.MTTypeGraphYear) {
							// Year mode expects "yyyy-MM" dates: slot = month index 0..11, or
							// 12..23 when the year differs from dateStart's year. Without exactly
							// two parts the month stays 0.
							String[] days = data.getDate().split("-");
							int month = 0;
							if(days != null && days.length == 2) {
								try {
									month = Integer.parseInt(days[1]) - 1;
								}
								catch(Exception exception) {
									Log.e("WellnessCoach", "exception", exception);
								}
							}

							SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
							String year = yearFormat.format(dateStart);

							if(days[0].contentEquals(year))
								diffenceInt = month;
							else
								diffenceInt = month + 12;
							
							growRight = 4;
							growLeft = 0;
						} else if(mode == MTTypeGraphs.MTTypeGraphAll) {
							// Whole years since dateStart, truncated toward zero.
							diffenceInt = (int)(difference / (24 * 60 * 60 * 1000 * 365.0));
							growRight = 4;
							growLeft = 0;
						}
						
						// Because widthTemp + ratio(growRight) equals step, the x below is
						// ratio(growLeft) + step * slot + widthTemp / 2 - margeHeight. With step
						// 50 and ratio(growRight) 4: widthTemp 46, and slot 3 gives
						// ratio(growLeft) + 150 + 23 - margeHeight.
						int widthTemp = step - (MTUtils.getRatioForHeight(activity, growRight));
						if(mode == MTTypeGraphs.MTTypeGraphMonth) {
							
							if(mScaleFactor < 2) {
								// A pixel quarter of the slot width, which is then passed through
								// getRatioForHeight like the fixed offsets.
								growLeft = (widthTemp / 4);
							}
						}

						Point currentPointStart = new Point();
						int weightInt = (int)data.getValue1();
						int startY = (int)((weightInt - minValue) * ratio_Value_Height + heightMinusMarge);
						// A value below 1 truncates to 0 and sits on the baseline; it is pushed
						// slightly lower.
						if(weightInt == 0)
							startY += MTUtils.getRatioForHeight(activity, 1);
						currentPointStart.set(MTUtils.getRatioForHeight(activity, growLeft) + (MTUtils.getRatioForHeight(activity, growRight) + widthTemp) * diffenceInt + (widthTemp / 2) - margeHeight, startY);
						data.setStartPoint(currentPointStart);
						Point previous = previousStart;
						// For the first drawn entry the line has zero length, so it only starts
						// the chain.
						if(previous == null)
							previous = currentPointStart;
						lastStart = previous;

						int startColor = getColorForWeight(data, (int)minValue, (int)maxValue, true);
						int endColor = startColor;
						// With an earlier drawn entry, the gradient runs from that entry's colour
						// to this entry's colour; weights.get(index) is the current entry.
						if(previousData != null) {
							startColor = getColorForWeight(previousData, (int)minValue, (int)maxValue, true);
							endColor = getColorForWeight(weights.get(index), (int)minValue, (int)maxValue, true);
						}

						circlePaint.setShader(new LinearGradient(previous.x, previous.y, currentPointStart.x, currentPointStart.y, startColor, endColor, Shader.TileMode.MIRROR));

						canvas.drawLine(previous.x, previous.y, currentPointStart.x, currentPointStart.y, circlePaint);
						lastStart = currentPointStart;
						previousData = data;

						// Lines are drawn for every entry, but only entries dated within
						// [dateStart, dateEnd], inclusive, get a circle and a pointsArray entry.
						if (date.compareTo(dateStart) >= 0 && date.compareTo(dateEnd) <= 0) {


							in.add(currentPointStart);
							inP.add(data);

							MTCustomPoint customPoint = new MTCustomPoint(currentPointStart, data);
							pointsArray.add(customPoint);
						}

						// Types 5 and 6 draw value2 as a second chain, linked through previousEnd,
						// at the same x as value1.
						if(currentType == 5 || currentType == 6) {
							if(data.getValue2() > 0) {
								Point currentPointEnd = new Point();
								int weightInt2 = (int)data.getValue2();
								int endY = (int)((weightInt2 - minValue) * ratio_Value_Height + heightMinusMarge);
								if(weightInt2 == 0)
									endY += MTUtils.getRatioForHeight(activity, 1);
								currentPointEnd.set(MTUtils.getRatioForHeight(activity, growLeft) + (MTUtils.getRatioForHeight(activity, growRight) + widthTemp) * diffenceInt + (widthTemp / 2) - margeHeight, endY);
								data.setEndPoint(currentPointEnd);

								previous = previousEnd;
								if(previous == null)
									previous = currentPointEnd;
								lastEnd = previous;

								startColor = getColorForWeight(data, (int)minValue, (int)maxValue, false);
								endColor = startColor;
								// The start colour comes from the entry just before in the list,
								// whether or not that entry was drawn.
								if(index > 0) {
									startColor = getColorForWeight(weights.get(index - 1), (int)minValue, (int)maxValue, false);
									endColor = getColorForWeight(weights.get(index), (int)minValue, (int)maxValue, false);
								}

								circlePaint.setShader(new LinearGradient(previous.x, previous.y, currentPointEnd.x, currentPointEnd.y, startColor, endColor, Shader.TileMode.MIRROR));

								canvas.drawLine(previous.x, previous.y, currentPointEnd.x, currentPointEnd.y, circlePaint);
								lastEnd = currentPointEnd;

								if (date.compareTo(dateStart) >= 0 && date.compareTo(dateEnd) <= 0) {
									out.add(currentPointEnd);
									outP.add(data);

									MTCustomPoint customPoint = new MTCustomPoint(currentPointEnd, data);
									pointsArray.add(customPoint);
								}
							}
						}


					} catch(Exception exception) {
						// One bad entry (e.g. an unparsable date) is logged and skipped without
						// stopping the rest of the chart.
						Log.v("MTGraphWeightView", "Error when drawing graph " + exception.getMessage());
					}
					previousStart = lastStart;
					previousEnd = lastEnd;
				}
				index++;
			}

			// inP holds the data of in at the same index; circles come after all lines so they sit
			// on top, with a white ring from roundPaint.
			int i = 0;
			for(Point point : in) {
				MTDataForGraph data = inP.get(i);

				int color = getColorForWeight(data, (int)minValue, (int)maxValue, true);

				pointPaint.setColor(color);
				canvas.drawCircle(point.x, point.y, margeHeight, pointPaint);
				canvas.drawCircle(point.x, point.y, margeHeight, roundPaint);
				i ++;
			}

			if(outP != null && outP.size() > 0) {
				i = 0;
				for(Point point : out) {
					MTDataForGraph data = outP.get(i);

					int color = getColorForWeight(data, (int)minValue, (int)maxValue, false);

					pointPaint.setColor(color);
					canvas.drawCircle(point.x, point.y, margeHeight, pointPaint);
					canvas.drawCircle(point.x, point.y, margeHeight, roundPaint);
					i ++;
				}
			}
			
			if(h > 0) {
				canvas.drawLine(0, h, widthGraph, h, targetPaint);
			}
		}
		
		// Runs even with null or empty weights; the entries now carry the start and end points set
		// above.
		graphWeightView.setWeightDatas(weights);
	}
}
