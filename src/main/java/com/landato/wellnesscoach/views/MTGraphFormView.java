/*
 * Shows a step-count bar graph with a y-axis scale, x-axis time labels, tap popups, pinch zoom and
 * swipe navigation. construct builds the fixed grid and the y-axis labels. loadGraph then parses
 * the date range and picks one of five time modes from its length. It reshapes the data when the
 * range is a single day, fixes the y-axis top and builds the x-axis labels. It also builds a
 * horizontal scroll container that holds a drawing view and the labels. onTouchEvent hands pinches
 * to ScaleListener and turns other gestures into taps, zoomed panning, period changes or dashboard
 * scrolling. On ACTION_DOWN it returns false while loadGraph has not yet built the scroll view.
 */
package com.landato.wellnesscoach.views;

import static com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs.MTTypeGraphAll;
import static com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs.MTTypeGraphDay;
import static com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth;
import static com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek;
import static com.landato.wellnesscoach.views.MTNavGraphs.MTTypeGraphs.MTTypeGraphYear;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFormFragment;
import com.landato.wellnesscoach.models.MTCustomPoint;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * As an OnTouchListener it lets touches pass on unhandled; its own onTouchEvent does the gesture
 * work.
 */
public class MTGraphFormView extends RelativeLayout implements OnTouchListener {

	private com.landato.wellnesscoach.activities.MTMainActivity activity;
	private int width;
	private int height;
	/**
	 * Target for category 2 of the current user, loaded in both constructors and handed to the
	 * drawing view.
	 */
	private MTTarget targetForm;
	private ArrayList<View> separatorsViews;
	private ArrayList<TextView> legendsTextViews;
	private ArrayList<TextView> timesTextView;
	private MTDashboardFormFragment dashboardFragment;
	private SimpleDateFormat inputdateFormatter;
	private String unite;
	private RelativeLayout graphFormContentLayout;
	private RelativeLayout graphFormTimeLayout;
	/**
	 * The single value popup on screen, or null; it is removed before a new one is shown and on
	 * every ACTION_DOWN.
	 */
	private LinearLayout currentPopup;
	private RelativeLayout horizontalParent;
	/**
	 * Bar drawing view whose point list tapAction hit-tests; loadGraph creates it only when
	 * drawTarget holds.
	 */
	private MTGraphFormDrawView graphImageView;
	private Date dateStart;
	private Date dateEnd;
	private boolean isToday;
	/**
	 * In day mode, the "yyyy-MM-dd HH" label of the last two-hour slot whose value rose above the
	 * slot before; empty when none rose.
	 */
	private String maxHour;
	private MTNavGraphs.MTTypeGraphs mode;
	/**
	 * Number of x-axis labels built by loadGraph, and the divisor base for their spacing.
	 */
	private int stepCount;
	private MTParentGraphs parentGraph;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Pinch zoom factor, kept between 1 and 4 by ScaleListener; panning applies only above 1,
	 * swipes only at exactly 1.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * Finger x at ACTION_DOWN, the origin for both the tap distance and zoomed panning.
	 */
	private float lastX=0;
	private float downY=0;
	/**
	 * Scroll offset of the scroll view at ACTION_DOWN; panning adds the finger delta to it.
	 */
	private float currentScrollX=0.f;
	/**
	 * Reset to zero on ACTION_DOWN and added to each vertical delta when scrolling the dashboard
	 * parent.
	 */
	private float lastDistanceY = 0;
	private MTCustomHorizontalScrollView horizontalScrollView;
	/**
	 * Unzoomed width times mScaleFactor, set by ScaleListener and read when placing popups.
	 */
	int currentWidthGraph;
	float previousY = 0;
	boolean fromMultitouch = false;
	/**
	 * Volatile because a background thread clears it one second after a swipe, while the UI thread
	 * reads it.
	 */
	volatile boolean swipeToken = false;
	boolean onscale = false;
	float previousX = 0;
	/**
	 * Width for which the x-axis labels were last laid out; a release relayouts them only when the
	 * zoomed width differs.
	 */
	int lastWidthGraph = 0;
	int widthGraph = 0;
	private ArrayList<MTDataForGraph> formDatas;
	private long thisTime = 0;
	protected static final long MAX_DELAY = 450;	// max duration of a tap
	/**
	 * Static, so construct's value applies to every instance; it is the largest finger travel
	 * still counted as a tap.
	 */
	protected static int MAX_DISTANCE = 0;
	
	
	static final int MIN_DISTANCE = 100;
	
	/**
	 * Keeps the size used by construct and loadGraph, plus the fragment and parent graph used by
	 * the touch handling.
	 */
	public MTGraphFormView(MTMainActivity activity, int width, int height, MTDashboardFormFragment dashboardFragment, MTParentGraphs graph) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;
		this.dashboardFragment = dashboardFragment;
		this.parentGraph = graph;
		this.targetForm = MTTargetDAO.getTargetForUserAndCategory(
						activity,
						activity.getUser(),
						2);
		construct();
	}
	
	/**
	 * Leaves dashboardFragment and parentGraph null, so the branches of the touch handling guarded
	 * by null checks on them are skipped.
	 */
	public MTGraphFormView(com.landato.wellnesscoach.activities.MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		this.targetForm = MTTargetDAO.getTargetForUserAndCategory(
				activity,
				activity.getUser(),
				2);
		construct();
	}

	/**
	 * Builds a vertical popup with the value in integer form followed by the unit, and the date
	 * below it. For 4321.7 the text is "4321 " plus the unit. The RelativeSizeSpan runs from 0 to
	 * the start of the unit, so "4321 " is drawn at twice the base size.
	 */
	private LinearLayout addPopup(double newValue, String date){
		LinearLayout popupLayout = new LinearLayout(activity);
	  	popupLayout.setOrientation(LinearLayout.VERTICAL);
	  	popupLayout.setGravity(Gravity.CENTER);

	  	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		TextView valueTextView = new TextView(activity);
		
		valueTextView.setLayoutParams(params);
	  	valueTextView.setTextColor(getResources().getColor(R.color.gray_big_dark));
	
	  	valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 16));
	  	valueTextView.setTypeface(MTFonts.getMisoBold(activity));
	  	
	  	SpannableStringBuilder builder;
	  	
	  	String suffixe = unite;
	  	
	  	String value = (int)newValue+" "+suffixe;
	  	builder = new SpannableStringBuilder(value);
	  	int start = 0;
	  	int end = value.indexOf(suffixe);
	  	builder.setSpan( new RelativeSizeSpan(2), start, end, 0);
	  	
	  	valueTextView.setText(builder);
	
	  	
	  	popupLayout.addView(valueTextView);
	  	
	  	TextView commentsTextView = new TextView(activity);
	  	
	  	commentsTextView.setLayoutParams(params);
	  	commentsTextView.setTextColor(getResources().getColor(R.color.gray_dark));
	  	commentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 10));
	  	commentsTextView.setTypeface(MTFonts.getOpenLight(activity));
	  	commentsTextView.setText(date);
	  	
	  	popupLayout.addView(commentsTextView);
	  	
	  	return popupLayout;
	}
	/**
	 * Must run before loadGraph, which fills in the legend views created here. Builds 11
	 * horizontal lines and 11 legend labels, one per tick from top to bottom, spaced evenly over
	 * the days area.
	 */
	private void construct(){
		MAX_DISTANCE = MTUtils.getRatioForHeight(activity, 8);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.view_graph_form, this, true);
	    
	    //Graph Form Layout Size
	    int graphLayoutSize = height - MTUtils.getRatioForHeight(activity, 140);
	    
	    //Graph Days Layout Size
	    int graphDaysSize = graphLayoutSize - MTUtils.getRatioForHeight(activity, 20);
	    
	    // 10 intervals need 11 lines, hence the +1 in both loops. For example, if graphDaysSize is
	    // 500, the lines fall 50 apart.
	    int countSeparators = 10;
	    int separatorsInterval = graphDaysSize / countSeparators;
	    
	    this.graphFormContentLayout = (RelativeLayout) findViewById(R.id.graphFormContentLayout);
	    MTUtils.scaleView(activity, this.graphFormContentLayout, MTUtils.LayoutType.RelativeLayout);
	    
	    this.graphFormTimeLayout = (RelativeLayout) findViewById(R.id.graphFormTimeLayout);
	    MTUtils.scaleView(activity, this.graphFormTimeLayout, MTUtils.LayoutType.RelativeLayout);
	    
	    //Draw the horizontal separators
	    separatorsViews = new ArrayList<View>();
	    
	    for(int i = 0; i < countSeparators+ 1; i++){
		    View view = new View(activity);
	        LayoutParams rlp = new LayoutParams(
	                LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 1));
	        rlp.leftMargin = MTUtils.getRatioForHeight(activity, 10);
	        // Each line sits 7 scaled units below the top of its legend label, which shares the
	        // same i * interval offset.
	        rlp.topMargin = (i * separatorsInterval) + MTUtils.getRatioForHeight(activity, 7);
	        rlp.rightMargin = MTUtils.getRatioForHeight(activity, 10);
	        view.setLayoutParams(rlp);
	        view.setBackgroundColor(getResources().getColor(R.color.gray_medium));
	        graphFormContentLayout.addView(view);
	        separatorsViews.add(view);
	    }
	    
	    //Draw the legends
	    legendsTextViews = new ArrayList<TextView>();
	    for(int i = 0; i < countSeparators + 1; i++){
	    	TextView textView = new TextView(activity);
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	params.leftMargin = MTUtils.getRatioForHeight(activity, 10);
	    	params.topMargin = (i * separatorsInterval);
	    	textView.setLayoutParams(params);
	    	textView.setBackgroundColor(Color.WHITE);
	    	textView.setTypeface(MTFonts.getOpenLight(activity));
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 9));
            textView.setTextColor(getResources().getColor(R.color.gray_medium_light));
	    	
	    	graphFormContentLayout.addView(textView);
	    	legendsTextViews.add(textView);
	    }
	    
	    // ScaleListener keeps mScaleFactor and the zoomed widths up to date; onTouchEvent feeds it
	    // every event.
	    mScaleDetector = new ScaleGestureDetector(activity, new ScaleListener());
	    
	}
		
	 /**
	  * x must already include the scroll offset. The point is shifted left by the scroll view's
	  * 40-unit left margin, then matched against the bars' rectangles. A hit adds one popup to
	  * horizontalParent at the bar's start point.
	  */
	 private void tapAction(int x, int y)
	 {
		 Calendar cal = Calendar.getInstance();
		 SimpleDateFormat dateFormatterPopup = new SimpleDateFormat("dd'/'MM'/'yyyy");
			
			cal.setTime(dateStart);
			// dateFormatterXAxisPopup must match the mode's input pattern in loadGraph so that
			// data dates parse; dateFormatterXAxis formats the parsed date for display.
			SimpleDateFormat dateFormatterXAxis = null;
			SimpleDateFormat dateFormatterXAxisPopup = null;
			
			if(mode == MTTypeGraphDay){
				dateFormatterXAxis = new SimpleDateFormat("dd/MM/yyyy HH:00");
				dateFormatterXAxisPopup = new SimpleDateFormat("yyyy'-'MM'-'dd' 'HH");
			}
			else if(mode == MTTypeGraphWeek){
				dateFormatterXAxis = new SimpleDateFormat("dd'/'MM'/'yyyy");
				dateFormatterXAxisPopup =  new SimpleDateFormat("yyyy'-'MM'-'dd");
			}
			else if(mode == MTTypeGraphMonth){
				dateFormatterXAxis = new SimpleDateFormat("dd'/'MM'/'yyyy");
				dateFormatterXAxisPopup =  new SimpleDateFormat("yyyy'-'MM'-'dd");
			}
			else if(mode == MTTypeGraphYear){
				dateFormatterXAxis = new SimpleDateFormat("MM'/'yyyy");
				dateFormatterXAxisPopup = new SimpleDateFormat("yyyy'-'MM");
			}
			else{
				dateFormatterXAxis = new SimpleDateFormat("yyyy");
				dateFormatterXAxisPopup = new SimpleDateFormat("yyyy");
			}
			
		 if(currentPopup != null){
			 horizontalParent.removeView(currentPopup);
			 currentPopup = null;
		 }
		 
		 int startPopupPointX = 0;
		 int startPopupPointY = 0;
		 
		 //Find points in array
		 
		 Point p = new Point(x - MTUtils.getRatioForHeight(activity, 40) , y);

		 if(graphImageView!=null && graphImageView.getPointsArray()!=null && graphImageView.getPointsArray().size() > 0)
		 {
			 boolean found = false;
			 MTCustomPoint selctedPoint = null;
			 // The first bar whose stored x range and y range both contain the point wins; bars
			 // later in the list are not checked.
			 for(MTCustomPoint point : graphImageView.getPointsArray()){
				 Point leftBottom = (Point)point.getBarValues().get("leftBottom");
				 Point rightTop = (Point)point.getBarValues().get("rightTop");
				 Point rightBottom = (Point)point.getBarValues().get("rightBottom");
				
				 if(p.x >= leftBottom.x && p.x <= rightBottom.x){
					if(p.y >= leftBottom.y && p.y <= rightTop.y){
						selctedPoint = point;
						found = true;
						break;
					}
				 }
			}
			
		   	 if(found)
		   	 {
		   		 MTDataForGraph data = selctedPoint.getData();
		   		 startPopupPointX = data.getStartPoint().x;
		   		 startPopupPointY = data.getStartPoint().y;
		   		 Date previousDate = null;
		   		 
		   		 int widthGraph = currentWidthGraph;
		   		 
		   		 int widthPopup = MTUtils.getRatioForHeight(activity, 158);
		   		 int heightPopup = MTUtils.getRatioForHeight(activity, 82);
		   		 
		   		 try {
		   			 previousDate = dateFormatterXAxisPopup.parse(data.getDate());
		   		 } catch (Exception e) {
		   			 Log.e("WellnessCoach", "exception", e);
		   		 }
		   		 
		   		 LinearLayout popup = addPopup(data.getValue1(), dateFormatterXAxis.format(previousDate));
		   		 
		   		// Placement order: near the visible left edge, the popup sits to the right and is
		   		// centred on the point vertically. Near the graph's right end, it sits to the
		   		// left. If there is room above, it goes above, with its horizontal centre shifted
		   		// 2 units. Otherwise it goes below. In the above case x moves left by 158/2 + 2 =
		   		// 81 scaled units.
		   		if(startPopupPointX - MTUtils.getRatioForHeight(activity, 85) < horizontalScrollView.getScrollX()){
		   			
		   			popup.setBackgroundResource(R.drawable.popgraph_left);
		   			
		   			startPopupPointY -= (heightPopup / 2);
		   		}
		   		else if(startPopupPointX + MTUtils.getRatioForHeight(activity, 85) > widthGraph){
		   			
		   			popup.setBackgroundResource(R.drawable.popgraph_right);
		   			
		   			startPopupPointX -= widthPopup;
		   			
		   			startPopupPointY -= (heightPopup / 2);
		   		}
		   		else if(startPopupPointY - heightPopup > 0){
		   			
		   			popup.setBackgroundResource(R.drawable.popgraph_bottom);
		   			
		   			startPopupPointX -= (widthPopup / 2) + MTUtils.getRatioForHeight(activity, 2);
		   			startPopupPointY -= heightPopup;
		   			
		   		}else{
		   			
		   			popup.setBackgroundResource(R.drawable.popgraph_top);
		   			
		   			startPopupPointX -= (widthPopup / 2) + MTUtils.getRatioForHeight(activity, 2);
		   		}
		   		
		   		// One scaled unit is taken from each margin to line the popup's arrow up with the
		   		// point.
		   		int deltaX = MTUtils.getRatioForHeight(activity, 1);
		   		int deltaY = MTUtils.getRatioForHeight(activity, 1);
		   		
			  	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPopup, heightPopup);
				params.setMargins(startPopupPointX - deltaX, startPopupPointY - deltaY, 0, 0);
				popup.setLayoutParams(params);
				
				currentPopup = popup;
				horizontalParent.addView(currentPopup);
		   	 }
		   	
		 }
		 
	 }
	 
	
	 public ArrayList<MTDataForGraph> getFormDatas() {
		return formDatas;
	 }
	
	/**
	 * Rebuilds the graph for a new range. The start and end strings must be "dd/MM/yyyy". Any
	 * exception inside is logged and stops the rest of the build.
	 */
	public void loadGraph(ArrayList<MTDataForGraph> newFormDatas, int width, String dateStartString, String dateEndString){
		
		Locale currentLocale = MTUtils.getCurrentLocale(activity);
		
		boolean drawTarget = true;
		
		unite = getResources().getString(R.string.pas);
				
		// In day mode this same list is cleared and refilled, so the caller's list is changed as
		// well.
		formDatas = newFormDatas;
		
		try{
			SimpleDateFormat dateFormatter = null;
			//On récupère la date de début du graph
			dateFormatter = new SimpleDateFormat("dd/MM/yyyy", currentLocale);
			
			try {
				dateStart = dateFormatter.parse(dateStartString);
			} catch (ParseException e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			//Idem la fin du graph
			try {
				dateEnd = dateFormatter.parse(dateEndString);
			} catch (ParseException e) {
				Log.e("WellnessCoach", "exception", e);
			}
			
			//On récupère la différence en jour pour savoir si c'est un mois/semaine/jour
			long miliSecondeInterval = dateEnd.getTime() - dateStart.getTime();
			
			SimpleDateFormat dateFormatterXAxis = null;
			SimpleDateFormat doubletape = null;
			
			Calendar cal = Calendar.getInstance();
			isToday = false;
			int typeCal;
			int spacing = 4;
			boolean first = false;
			stepCount = 0;
			//Alors on est sur une durée de une journée, donc un affichage sur une journée
			if(miliSecondeInterval < 86400000){
				// Compares the start string with today's date in the same format; the result
				// reaches the drawing view.
				isToday = dateStartString.contentEquals(dateFormatter.format(new Date()));
				
				stepCount = 12;
				mode = MTTypeGraphDay;
				dateFormatterXAxis = new SimpleDateFormat("HH", currentLocale);
				doubletape = null;
				first = false;
				inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd HH", currentLocale);
				typeCal = Calendar.HOUR_OF_DAY;
				maxHour = "";
				
				
					//Reorganisation des données par Tranche Horaire //
					
					 // Step 1 : Trouver le nombre de pas dans la journée //
					if (formDatas.size()>0) {
						// The int total takes each double through compound assignment. A total of
						// zero sets drawTarget false, and then no drawing view is created.
						int nbmesures =0 ;
						for (MTDataForGraph data : formDatas) {
							nbmesures += data.getValue1();
						}
						//si le nombre de pas est = 0, on n'affiche pas le graphe //
					
						if (nbmesures==0)
							drawTarget = false;
						
				     //Step 2 ! prendre la plus grande valeur de tranche de 2heures //
					 double[] briefdata = {0,0,0,0,0,0,0,0,0,0,0,0};
					 String formatedDate = "";
					 // Each date is "yyyy-MM-dd HH". The first 11 characters keep the day plus a
					 // space, and the hour halved picks a two-hour slot: hour 13 gives slot 6.
					 // Each slot keeps its largest value. An hour outside 0–23 would index past
					 // the array.
					 for (MTDataForGraph data : formDatas) {
						
						formatedDate=data.getDate().substring(0, 11);
						int d = Integer.parseInt(data.getDate().substring(11,data.getDate().length()))/2;

						double bufferval = data.getValue1();
						briefdata[d] = Math.max(briefdata[d],bufferval);
						
					}
					formDatas.clear();
					//on créé une nouvelle liste avec les tranches horaires //
						for (int i = 0; i<briefdata.length;i++) {
						// An empty slot after the first copies the slot before it, so values carry
						// forward through hours without data.
						if ( briefdata[i]==0 && i>0)
							briefdata[i] = briefdata[i-1];
						
						// si notre compteur est > au compteur précédent, on met à jour la l'heure de pas max dans maxHour
						if (i>0 && briefdata[i] > briefdata[i-1])
							maxHour = formatedDate+ (((2*i)+1)<10?("0"+String.valueOf((2*i)+1)):String.valueOf((2*i)+1)) ;
						
						MTDataForGraph data= new MTDataForGraph(); 
					 	// Each slot is labelled with its odd hour 2i+1, zero-padded: slot 0 gives
					 	// "01" and slot 6 gives "13". The day comes from the last entry read.
					 	data.setDate(formatedDate+ (((2*i)+1)<10?("0"+String.valueOf((2*i)+1)):String.valueOf((2*i)+1)));
					 	data.setValue1((briefdata[i]));
					 	
					 	formDatas.add(data);
						}
					}
				//Si on est sur 7 jours alors
			}else if(miliSecondeInterval < 604800000){
				// Week mode gives one label per day including both ends: a 6-day span rounds to 6,
				// so there are 7 labels. Each shows the weekday's first letter above the day
				// number.
				stepCount = (int) (Math.round(miliSecondeInterval / 86400000.0) + 1);
				typeCal = Calendar.DATE;
				mode = MTTypeGraphWeek;
				dateFormatterXAxis = new SimpleDateFormat("EEEEE", currentLocale);
				doubletape = new SimpleDateFormat("dd", currentLocale);
				inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
				first = true;
			}
			//Si c'est sur une durée de un mois alors
			else if(miliSecondeInterval < 2678400000L){
				// Month mode also uses one label per day, so a 30-day span gives 31 labels. Only
				// every other one is shown, and spacing is tighter.
				stepCount = (int) (Math.round(miliSecondeInterval / 86400000.0) + 1);
				typeCal = Calendar.DATE;
				mode = MTTypeGraphMonth;
				dateFormatterXAxis = new SimpleDateFormat("dd", currentLocale);
				inputdateFormatter = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
				first = false;
				spacing = 2;
			}
			//Si c'est sur une année alors
			else if(miliSecondeInterval <= 31536000000L){
				stepCount = 12; // 12 mois
				typeCal = Calendar.MONTH;
				mode = MTTypeGraphYear;
				dateFormatterXAxis = new SimpleDateFormat("MMMMM", currentLocale);
				doubletape = null;
				first = true;
				inputdateFormatter = new SimpleDateFormat("yyyy-MM", currentLocale);
			}
			//Sinon plusieurs années
			else{
				// Whole days plus one, divided by 365. A 730-day span gives 731/365 ≈ 2.003, so 2
				// yearly labels; there are never fewer than 2.
				double years = (miliSecondeInterval / 86400000 + 1) / 365.0;
				stepCount = Math.max(2, (int)Math.round(years));
				typeCal = Calendar.YEAR;
				mode = MTTypeGraphAll;
				dateFormatterXAxis = new SimpleDateFormat("yyyy", currentLocale);
				doubletape = null;
				first = false;
				inputdateFormatter = new SimpleDateFormat("yyyy", currentLocale);
			}
					
			// Worked case with a ratio of 1: width 1050 gives widthGraph 1000, and 12 labels give
			// (1000-40)/11 = 87 per step with 83 for the label. Month mode divides by stepCount/2,
			// because only half the labels are visible.
			this.widthGraph = this.width - MTUtils.getRatioForHeight(activity, 50);
			currentWidthGraph = widthGraph;
			lastWidthGraph = widthGraph;
			int stepSize = (this.widthGraph - MTUtils.getRatioForHeight(activity, 40)) / (stepCount-1);
			
			if(mode == MTTypeGraphMonth)
				stepSize = (this.widthGraph - MTUtils.getRatioForHeight(activity, 20)) / (stepCount/2);
			
			int timeWidth = stepSize - MTUtils.getRatioForHeight(activity, spacing);
			
			// Only values above zero count, so zero days don't affect the scale.
			double minValue = Double.MAX_VALUE;
			double maxValue = 0;
			
			//recherche de min et max des values1 et 2
			for (MTDataForGraph data : formDatas) 
			{
				double d = data.getValue1();
				if (d>0) {
					minValue = (d<minValue)?d:minValue;
					maxValue = (d>maxValue)?d:maxValue;
				}
				d = data.getValue2();
				if (d>0) {
					minValue = (d<minValue)?d:minValue;
					maxValue = (d>maxValue)?d:maxValue;
				}
				
			}
			
			// Adds 5% headroom, rounds up, then snaps to the next bound in the table. For example,
			// 7300 becomes 7665 and then 10000. A value equal to a bound, above 1,000,000, or zero
			// stays as it is.
			maxValue *= 1.05;
			maxValue = Math.ceil(maxValue);
			double scaledMaxValue = maxValue;
			double[] intervals = new double[] {
					 // boundaries for 10 intervals
					0, 1000, 2000, 3000, 4000, 5000, 10000,
					20000, 30000, 40000, 50000, 100000, 200000,
					300000, 400000, 500000, 1000000
			};

			for (int i=0; i< intervals.length-1 ; i++)
			{
				double d = intervals[i];
				double e = intervals[i+1];
				if (d<maxValue && maxValue < e) {
					scaledMaxValue=e;
					break;
				}
			}
			maxValue = scaledMaxValue;
			
			int x = 0;
			//Positionne les legendes sur l'axe de y et leurs donnent les bonnes valeurs
			for (TextView view : legendsTextViews) {
				
                // Tenths of the top value from top to bottom, with the unit on the top label only.
                // With 10000 the labels read 10000, 9000, … 1000, and the zero label is left
                // blank.
                int value = (int) (maxValue - (x * (maxValue/ 10)));
                view.setText((value > 0 ? String.valueOf(value):"")+" "+(x==0 ? getResources().getString(R.string.pas):"")+" ");
				
				x += 1;
			}
			
			cal.setTime(dateStart);
			
			//Positionne les dates sous le graph
		    if (mode == MTTypeGraphDay)
		    {
		  		// dateStart is midnight, parsed from a date-only string. Day labels therefore
		  		// start at 01 and step by two hours to 23, matching the odd hours given to the
		  		// slots above.
		  		cal.add(typeCal,1); // decalage 
		    }
			graphFormTimeLayout.removeAllViews();
			timesTextView = new ArrayList<TextView>();
			
			//Boucle sur les dates à afficher
			for (int i = 0; i < stepCount; i++) {
				
				TextView timeTextView = new TextView(activity);
		    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(timeWidth, LayoutParams.WRAP_CONTENT);
		    	
		    	//Le calcule pour placer le droit du texte à la bonne place en x
		    	if(mode == MTTypeGraphMonth){
		    		
		    		// Label i goes in slot i/2, so labels 0 and 1 share slot 0. The odd one is
		    		// made invisible below, leaving even days visible one slot apart.
		    		int newIndex = i;
		    		if(i > 0)
		    			newIndex = i / 2;
		    		
		    		params.leftMargin = newIndex * (timeWidth + MTUtils.getRatioForHeight(activity, spacing));
		    		
		    	}
		    	else
		    		params.leftMargin = i * (timeWidth + MTUtils.getRatioForHeight(activity, spacing));
		    	
		    	params.addRule(ALIGN_PARENT_BOTTOM, 1);
		    	
		    	timeTextView.setLayoutParams(params);
		    	timeTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		    	timeTextView.setBackgroundColor(Color.TRANSPARENT);
		    	timeTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		    	timeTextView.setPaintFlags(timeTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		    	timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
		    	timeTextView.setTextColor(getResources().getColor(R.color.gray_medium_light));
		    	
		    	StringBuilder builder = new StringBuilder();
		    	
		    	// For week and year modes only the upper-cased first letter of the weekday or
		    	// month name is shown.
		    	if(first)
		    		builder.append(dateFormatterXAxis.format(cal.getTime()).toUpperCase(currentLocale).substring(0, 1));
		    	else
		    		builder.append(dateFormatterXAxis.format(cal.getTime()));
		    	
		    	if(doubletape != null){
		    		builder.append("\n");
			    	builder.append(doubletape.format(cal.getTime()));
		    	}
		    	
		    	timeTextView.setText(builder.toString());
		    	
		    	if(mode == MTTypeGraphMonth){
		    		if(i % 2 == 1)
		    			timeTextView.setVisibility(INVISIBLE);
		    		else
		    			timeTextView.setVisibility(VISIBLE);
		    	}else{
		    		timeTextView.setVisibility(VISIBLE);
		    	}
		    	
		    	this.timesTextView.add(timeTextView);
		    	
		    	if(mode == MTTypeGraphDay)
		    	{
		    		cal.add(typeCal, 2);
		    	}
		    	else
		    	{
		    		cal.add(typeCal, 1);
		    	}
		    	
			}
				
		    // The scroll view has its own scrolling disabled; onTouchEvent moves it with scrollTo.
		    // Its 40-unit left margin is the offset that tapAction removes.
		    LayoutParams paramsForScrollView = new RelativeLayout.LayoutParams(currentWidthGraph, LayoutParams.MATCH_PARENT);
		    paramsForScrollView.leftMargin = MTUtils.getRatioForHeight(activity, 40);
            
		    
			horizontalScrollView = new MTCustomHorizontalScrollView(activity);
			horizontalScrollView.setLayoutParams(paramsForScrollView);
			horizontalScrollView.setVerticalScrollBarEnabled(false);
			horizontalScrollView.setHorizontalScrollBarEnabled(false);
			horizontalScrollView.setScrollingEnabled(false);
			
			RelativeLayout.LayoutParams paramsForRelativeLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			horizontalParent = new RelativeLayout(activity);
			horizontalParent.setLayoutParams(paramsForRelativeLayout);
			
			// When drawTarget is false, graphImageView is not replaced here, and any view from an
			// earlier load is still the one added below.
			if(drawTarget){
				graphImageView = new MTGraphFormDrawView(activity, formDatas, currentWidthGraph,  height - MTUtils.getRatioForHeight(activity, 70), maxValue, targetForm, stepCount, isToday, maxHour, inputdateFormatter, dateStart, mode, MTGraphFormView.this);
				RelativeLayout.LayoutParams paramsForImageView = new RelativeLayout.LayoutParams(currentWidthGraph,  height - MTUtils.getRatioForHeight(activity, 70));
				graphImageView.setLayoutParams(paramsForImageView);
			}
			
			if(timesTextView != null && timesTextView.size() > 0){
				for(TextView view : timesTextView){
					horizontalParent.addView(view);
				}
			}
			
			if(graphImageView != null)
				horizontalParent.addView(graphImageView);
			
			horizontalScrollView.addView(horizontalParent);
			
			graphFormContentLayout.addView(horizontalScrollView);
			
			// The content layout's listener returns false, so these touches are left to the views'
			// own touch handling.
			graphFormContentLayout.setOnTouchListener(this);
			
		}catch(Exception e){
			Log.e("WellnessCoach", "exception", e);
		}
	}
	    
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        return false;
	    }
	    
	    /**
	     * Every event reaches the scale detector first, then ACTION_MASK separates pointer actions
	     * from the pointer index.
	     */
	    public boolean onTouchEvent(MotionEvent ev) {
	        // Let the ScaleGestureDetector inspect all events.
	        mScaleDetector.onTouchEvent(ev);
	        
	        final int x= (int)ev.getX();
	        final int y = (int)ev.getY();
	        
	        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	        	
	        	//Pour faire disparaitre le popup quand on recommence à toucher
	        	if(currentPopup != null){
	        		horizontalParent.removeView(currentPopup);
	        		currentPopup = null;
	        	}
	        	
	        	thisTime = SystemClock.uptimeMillis();
			
	        	// The dashboard parent stops scrolling for the gesture; release or cancel turns it
	        	// back on.
	        	if(dashboardFragment != null)
				dashboardFragment.getDashboardFormParent().setScrollingEnabled(false);
				lastX = ev.getX();
				downY = ev.getY();
				lastDistanceY = 0;
				// Returning false on ACTION_DOWN tells Android not to send the rest of this
				// gesture here.
				if (horizontalScrollView!=null) {
					currentScrollX = horizontalScrollView.getScrollX();
				}
				else
					return false;
				
				break;
	        	
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_POINTER_UP:
	        	// ACTION_POINTER_UP also ends up here, so lifting one finger of a pinch can count
	        	// as a tap.
	        	onscale = false;
				
		
				if(dashboardFragment != null)
					dashboardFragment.getDashboardFormParent().setScrollingEnabled(true);
				// After a pinch has changed the width and the width is not below the base width,
				// the labels are relaid out and the release is not treated as a tap.
				if (currentWidthGraph != this.lastWidthGraph && currentWidthGraph>=widthGraph) {
					
					lastWidthGraph = currentWidthGraph;
					 final int wGraph = (currentWidthGraph < widthGraph) ? widthGraph : currentWidthGraph ;
					
					updateTimesTextView(wGraph);
					horizontalParent.requestLayout();
					break;
				}
				
				float x2 = ev.getX();
				float y2 = ev.getY();
				// Straight-line travel from the down point. A tap needs at most 450 ms and less
				// than MAX_DISTANCE travel, and it passes x in content coordinates.
				float distance = (float) Math.sqrt(Math.pow(x2 - lastX, 2) + Math.pow(y2 - downY, 2));
	            long timeDist = MAX_DELAY;
            	long lastTime = thisTime;

            	thisTime = SystemClock.uptimeMillis();
            	timeDist = thisTime - lastTime;
				
	            if (timeDist <= MAX_DELAY && distance<MAX_DISTANCE )
	            {
	            	tapAction(x+horizontalScrollView.getScrollX(), y);
	            	
	            	return true;
	            }
	            break;
	        case MotionEvent.ACTION_MOVE: 
	        {
	            // Move event
	        	if(mScaleFactor > 1 && ev.getPointerCount() == 1){
	        		float scrollFlag = ev.getX();
	        		float dx = scrollFlag - lastX;
	        		dx = -(dx);
	        		horizontalScrollView.scrollTo((int)currentScrollX + (int)dx, (int)horizontalScrollView.getY());
	        		return true;
	        	}
	        	else if(!onscale && !(mScaleFactor > 1) && ev.getPointerCount() <= 1){
	        		if (ev.getPointerCount() == 1 && mScaleFactor == 1) {
						float dx = x - previousX;
						int dy = (int) lastDistanceY + y - (int) previousY;
						                   
						if (!swipeToken && Math.abs(dx) > 15 && Math.abs(dx) < 150 ) 
						{
							// Récupérer le swipe et en fonction du sens de celui ci effectué le cas (changer la date)
							if (parentGraph != null)
								parentGraph.changePeriodActionWithTag(dx >0);

							// Blocks further swipes and dashboard drags until the thread clears
							// the flag one second later.
							swipeToken = true;
							Thread thread = new Thread() {						
								@Override
						        public void run() {
						    		SystemClock.sleep(1000);
									swipeToken = false;
						        }
						    };
						    
						    thread.start();
							return false;
						}else if (!swipeToken && Math.abs(dy) > 0 && dashboardFragment.getDashboardFormParent() != null){
	            			
							
							int currentYPosition = dashboardFragment.getDashboardFormParent().getScrollY();
							lastDistanceY = dy;
							dashboardFragment.getDashboardFormParent().scrollTo(dashboardFragment.getDashboardFormParent().getScrollX(), currentYPosition - dy);
							
						}
					} 
	        	}else{
	        		return false;
	        	}
	                    
	        	break;
	        }
	            
	        }
	        // Kept for every event that reaches here, so the next move's dx and dy are measured
	        // from this one.
	        previousX = x;
			previousY = y;
	        return true;
	    }


	public void setFormDatas(ArrayList<MTDataForGraph> formDatas) {
		this.formDatas = formDatas;
	}
	
	
	/**
	 * Repositions and resizes the x-axis labels for a zoomed width. In month mode below zoom 2,
	 * odd labels are GONE and even ones share slots as in loadGraph. At zoom 2 or more, every
	 * label gets its own step. For example, 31 labels over 2000 gives (2000-20)/30 = 66.
	 */
	public void updateTimesTextView(int wGraph){
		
		int stepSize = (wGraph - MTUtils.getRatioForHeight(activity, 40)) / (stepCount-1);
		int spacing = 4;
		
		if(mode == MTTypeGraphMonth){
			if(mScaleFactor < 2)
				stepSize = (wGraph - MTUtils.getRatioForHeight(activity, 20)) / (stepCount/2);
			else
				stepSize = (wGraph - MTUtils.getRatioForHeight(activity, 20)) / (stepCount-1);
			spacing = 2;
		}
		
		int timeWidth = stepSize - MTUtils.getRatioForHeight(activity, spacing);
		
		if(timesTextView != null && timesTextView.size() > 0){
			
			int i = 0;
			
			for(TextView view : timesTextView){
				
				if(mode == MTTypeGraphMonth  && mScaleFactor < 2){
					
					if(i % 2 == 1){
		    			view.setVisibility(GONE);
		    		}
		    		else{
		    			view.setVisibility(VISIBLE);
		    		}
					
					int newIndex = i;
		    		if(i > 0)
		    			newIndex = i / 2;
		    		
		    		((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin = newIndex * (timeWidth + MTUtils.getRatioForHeight(activity, spacing));
				}else{
					view.setVisibility(VISIBLE);
					((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin = i * (timeWidth + MTUtils.getRatioForHeight(activity, spacing));
				}
				
				((RelativeLayout.LayoutParams) view.getLayoutParams()).width = timeWidth;
				
				view.requestLayout();
				
				i++;
			}
			
			
		}
	}

	/**
	 * Scales the zoom factor by each pinch step, clamps it to 1–4, and resizes the drawing view
	 * and its container. onscale stays set until a finger lifts, which blocks swipes and dashboard
	 * drags.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	        @Override
	        public boolean onScale(ScaleGestureDetector detector) {
	        	onscale = true;
	        	if(dashboardFragment != null)
					dashboardFragment.getDashboardFormParent().setScrollingEnabled(false);
	        	mScaleFactor *= detector.getScaleFactor();

	            // Don't let the object get too small or too large.
	            mScaleFactor = Math.max(1.f, Math.min(mScaleFactor, 4.0f));
	            currentWidthGraph = (int) (widthGraph * mScaleFactor);	
	            if (graphImageView==null) return true;
	           
	            graphImageView.setWidthGraph(currentWidthGraph);
	            graphImageView.setmScaleFactor(mScaleFactor);
	            // The drawing view's layout width is set 12% wider than its container's
	            // currentWidthGraph.
	            graphImageView.getLayoutParams().width = (int) (currentWidthGraph * 1.12);
	            horizontalParent.getLayoutParams().width = currentWidthGraph;
	           
	            graphImageView.invalidate();
	            
	            return true;
	        }
	}

	
}
