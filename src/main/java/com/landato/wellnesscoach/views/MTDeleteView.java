/*
 * Shows a confirmation panel for deleting one recorded entry: a weight, a step count, a sleep
 * record, a blood-pressure reading or a nutrition record. Each loadWith method stores its entry in
 * its own field and fills the type label, the date label and the value label, with the number
 * drawn larger than its unit through a RelativeSizeSpan. Confirm passes the stored entry to the
 * matching MTParentGraphs delete method, and both confirm and cancel then return through
 * activity.back(true). construct must run before any loadWith method, because it looks up the text
 * views those methods write to.
 */
package com.landato.wellnesscoach.views;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTDailyCookingRecipe;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MTDeleteView extends RelativeLayout {

	private MTMainActivity activity;
	/**
	 * Receives the delete call on confirm; it stays null when the view is built through the
	 * AttributeSet constructor.
	 */
	private MTParentGraphs parentGraphs;
	
	// View Delete
	private TextView viewDeleteTypeTextView;
	private TextView viewDeleteDateTextView;
	private TextView viewDeleteValueTextView;
	private LinearLayout viewDeleteTypeLayout;
	
	/**
	 * Each entry field is set only by its own loadWith method; if more than one were set,
	 * confirmAction would delete only the first non-null one in the order weight, pedometer,
	 * sleep, tension, cooking.
	 */
	private MTWeight weight;
	private MTPedometer pedometer;
	private MTSleep sleep;
	private MTTension tension;
	private MTDailyCookingRecipe cooking;
	
	/**
	 * Leaves the entry untouched and only navigates back.
	 */
	private void cancelAction() {
		activity.back(true);
	}
	
	/**
	 * With no entry field set, nothing is deleted but the view still navigates back.
	 */
	private void confirmAction() {
		if (weight != null) {
			parentGraphs.deleteWeight(weight);
		}
		else if (pedometer != null) {
			parentGraphs.deletePedometer(pedometer);
		}
		else if (sleep != null) {
			parentGraphs.deleteSleep(sleep);
		}
		else if (tension != null) {
			parentGraphs.deleteTension(tension);
		}
		else if (cooking != null) {
			parentGraphs.deleteNutrition(cooking);
		}
		
		activity.back(true);
	}
	
	/**
	 * Constructor for inflation from XML; no MTParentGraphs is supplied here.
	 */
	public MTDeleteView(MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		
		this.activity = activity;
		
		construct();
	}
	
	public MTDeleteView(MTMainActivity activity, MTParentGraphs parentGraphs) {
		super(activity);
		
		this.activity = activity;
		this.parentGraphs = parentGraphs;
		
		construct();
	}
	
	/**
	 * Inflates view_delete into this layout, then scales every child through MTUtils.scaleView and
	 * applies the fonts. The LayoutType argument varies per view: viewDeleteTypeLayout and
	 * viewDeleteValueTextView use RelativeLayout, which matches the RelativeLayout LayoutParams
	 * that loadWithSleep later casts them to.
	 */
	private void construct() {
		LayoutInflater i = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		i.inflate(R.layout.view_delete, this, true);
		
		// ###################################################################################
		// Big Frame
		LinearLayout viewDeleteContentLayout = (LinearLayout)findViewById(R.id.viewDeleteContentLayout);
		MTUtils.scaleView(activity, viewDeleteContentLayout, LayoutType.RelativeLayout);
		
		// ###################################################################################
		// Top
		LinearLayout viewDeleteTopLayout = (LinearLayout)findViewById(R.id.viewDeleteTopLayout);
		MTUtils.scaleView(activity, viewDeleteTopLayout, LayoutType.LinearLayout);
		
		TextView viewDeleteTextView = (TextView)findViewById(R.id.viewDeleteTextView);
		MTUtils.scaleView(activity, viewDeleteTextView, LayoutType.LinearLayout);
		viewDeleteTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView viewDeleteDataTextView = (TextView)findViewById(R.id.viewDeleteDataTextView);
		MTUtils.scaleView(activity, viewDeleteDataTextView, LayoutType.LinearLayout);
		viewDeleteDataTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		View viewDeleteTopSeparator = findViewById(R.id.viewDeleteTopSeparator);
		MTUtils.scaleView(activity, viewDeleteTopSeparator, LayoutType.LinearLayout);
				
		// ###################################################################################
		// Value Layout
		RelativeLayout viewDeleteDataLayout = (RelativeLayout)findViewById(R.id.viewDeleteDataLayout);
		MTUtils.scaleView(activity, viewDeleteDataLayout, LayoutType.LinearLayout);
		// These four views are kept in fields because the loadWith methods fill or adjust them
		// after construction.
		viewDeleteTypeLayout = (LinearLayout)findViewById(R.id.viewDeleteTypeLayout);
		MTUtils.scaleView(activity, viewDeleteTypeLayout, LayoutType.RelativeLayout);
		viewDeleteTypeTextView = (TextView)findViewById(R.id.viewDeleteTypeTextView);
		MTUtils.scaleView(activity, viewDeleteTypeTextView, LayoutType.LinearLayout);
		viewDeleteTypeTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		viewDeleteDateTextView = (TextView)findViewById(R.id.viewDeleteDateTextView);
		MTUtils.scaleView(activity, viewDeleteDateTextView, LayoutType.LinearLayout);
		viewDeleteDateTextView.setTypeface(MTFonts.getOpenLight(activity));
		viewDeleteValueTextView = (TextView)findViewById(R.id.viewDeleteValueTextView);
		MTUtils.scaleView(activity, viewDeleteValueTextView, LayoutType.RelativeLayout);
		viewDeleteValueTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		// ###################################################################################
		// Bottom
		View viewDeleteBottomSeparator = findViewById(R.id.viewDeleteBottomSeparator);
		MTUtils.scaleView(activity, viewDeleteBottomSeparator, LayoutType.LinearLayout);
		
		LinearLayout viewDeleteBottomLayout = (LinearLayout)findViewById(R.id.viewDeleteBottomLayout);
		MTUtils.scaleView(activity, viewDeleteBottomLayout, LayoutType.LinearLayout);
		
		TextView viewDeleteBottomCancelTextView = (TextView)findViewById(R.id.viewDeleteBottomCancelTextView);
		MTUtils.scaleView(activity, viewDeleteBottomCancelTextView, LayoutType.LinearLayout);
		viewDeleteBottomCancelTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		View viewDeleteBottomSeparatorView = findViewById(R.id.viewDeleteBottomSeparatorView);
		MTUtils.scaleView(activity, viewDeleteBottomSeparatorView, LayoutType.LinearLayout);
		
		TextView viewDeleteBottomConfirmTextView = (TextView)findViewById(R.id.viewDeleteBottomConfirmTextView);
		MTUtils.scaleView(activity, viewDeleteBottomConfirmTextView, LayoutType.LinearLayout);
		viewDeleteBottomConfirmTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		// ###################################################################################
		// Actions
		viewDeleteBottomConfirmTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				confirmAction();
			}
		});
		
		viewDeleteBottomCancelTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				cancelAction();
			}
		});
	}
	
	public void loadWithNutrition(MTDailyCookingRecipe cooking) {
		this.cooking = cooking;
		
		// Records the nutrition entry and fills the labels from its date and energy value.
		viewDeleteTypeTextView.setText(getResources().getString(R.string.nutrition_add).toUpperCase());
		
		Date date = null;
		
		// The stored date is read as day, English month abbreviation and year, then written back
		// out as dd/MM/yyyy in the app's current locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		try {
			date = sdf.parse(cooking.getDate());
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		sdf = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(activity));
		
		String currentDateString = "";
		
		// If parsing failed, date is still null and the date label is left empty, whereas
		// loadWithSleep falls back to today.
		if (date != null) {
			currentDateString = sdf.format(date);
		}
		
		viewDeleteDateTextView.setText(currentDateString);
		
		String unit = getResources().getString(R.string.kcal).toUpperCase();
		
		String valueString = cooking.getEnergy() + " " + unit;
		SpannableStringBuilder spann = new SpannableStringBuilder(valueString);
		// The span runs from 0 to the start of the unit, so it covers the number and its trailing
		// space. With energy 450 and a unit text of KCAL, the string is "450 KCAL" and indices 0
		// to 4 are drawn at 1.5 times the size.
		spann.setSpan(new RelativeSizeSpan(1.5f), 0, valueString.indexOf(unit), 0);
		
		viewDeleteValueTextView.setText(spann);
		viewDeleteValueTextView.setTextColor(getResources().getColor(R.color.red_default));
	}
	
	public void loadWithPedometer(MTPedometer pedometer) {
		this.pedometer = pedometer;
		
		viewDeleteTypeTextView.setText(getResources().getString(R.string.etat_de_forme).toUpperCase());
		// Date text comes from MTUtils.getFormatCompleteDate, not from a local SimpleDateFormat.
		viewDeleteDateTextView.setText(MTUtils.getFormatCompleteDate(pedometer.getDate()));
		
		String unit = getResources().getString(R.string.pas).toLowerCase();
		
		String valueString = pedometer.getStep() + " " + unit;
		SpannableStringBuilder spann = new SpannableStringBuilder(valueString);
		// The step count and the space after it are drawn at twice the size; the unit stays at
		// normal size.
		spann.setSpan(new RelativeSizeSpan(2f), 0, valueString.indexOf(unit), 0);
		
		viewDeleteValueTextView.setText(spann);
		viewDeleteValueTextView.setTextColor(getResources().getColor(R.color.gray_dark));
	}
	
	public void loadWithSleep(MTSleep sleep) {
		this.sleep = sleep;
		
		viewDeleteTypeTextView.setText(getResources().getString(R.string.sommeil).toUpperCase());
		
		// The sleep date is stored as yyyy-MM-dd; if it can't be parsed, the current date is shown
		// instead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		Date date = null;
		
		try {
			date = sdf.parse(sleep.getDate());
		} catch (Exception e) {
			date = new Date();
			Log.e("WellnessCoach", "exception", e);
		}
		
		sdf = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(activity));
		String dateString = sdf.format(date);
		viewDeleteDateTextView.setText(dateString);
		
		// The code treats the text before the first "h" as hours and the text after it as minutes.
		// If either parse fails, that count stays 0 and the error is logged, which also makes that
		// unit singular below.
		String hourString = MTUtils.numberToTimeString(activity, sleep.getSleeptime(), true);
		
		String hourType = getResources().getString(R.string.heures).toLowerCase();
		String minuteType = getResources().getString(R.string.minutes).toLowerCase();
		
		int hours = 0;
		int minutes = 0;
		
		try {
			hours = Integer.parseInt(hourString.substring(0, hourString.indexOf("h")));
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		try {
			minutes = Integer.parseInt(hourString.substring(hourString.indexOf("h") + 1, hourString.length()));
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		// Singular unit names for values of one or less
		if (hours <= 1) {
			// Drops every "s" from the lower-cased word to form the singular.
			hourType = getResources().getString(R.string.heures).toLowerCase().replace("s", "");
		}
		if (minutes <= 1) {
			minuteType = getResources().getString(R.string.minutes).toLowerCase().replace("s", "");
		}
		
		// Trace with unit texts heures and minutes: "7h30" becomes "7 heures 30", and the next two
		// steps make it "7 heures 30 minutes".
		hourString = hourString.replace("h", " " + hourType + " ");
		
		hourString = hourString + " ";
		
		hourString = hourString + minuteType;
		
		SpannableStringBuilder spann = new SpannableStringBuilder(hourString);
		
		// The two spans enlarge the numbers only. In "7 heures 30 minutes", hourType starts at 2,
		// so indices 0 to 2 cover "7 "; the second span runs from 8, the end of "heures", to 12,
		// the start of "minutes", covering " 30 ".
		spann.setSpan(new RelativeSizeSpan(2f), 0, hourString.indexOf(hourType), 0);
		spann.setSpan(new RelativeSizeSpan(2f), hourString.indexOf(hourType) + hourType.length(), hourString.indexOf(minuteType), 0);
		
		viewDeleteValueTextView.setText(spann);
		viewDeleteValueTextView.setTextColor(getResources().getColor(R.color.violet_dark));
		
		((LayoutParams) viewDeleteTypeLayout.getLayoutParams()).leftMargin = MTUtils.getRatioForHeight(activity, 20);
		((LayoutParams) viewDeleteValueTextView.getLayoutParams()).rightMargin = MTUtils.getRatioForHeight(activity, 20);
	}
	
	public void loadWithTension(MTTension tension) {
		this.tension = tension;
		
		viewDeleteTypeTextView.setText(getResources().getString(R.string.tension_add).toUpperCase());
		viewDeleteDateTextView.setText(MTUtils.getFormatCompleteDate(tension.getDate()));
		
		String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Pressure", false).toLowerCase();
		
		// Systolic and diastolic are converted from the standard unit into the display unit and
		// cut to whole numbers, giving text such as "120/80 " followed by the unit; the whole
		// "120/80 " part is enlarged.
		String valueString = (int)MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", tension.getSystolic())+ "/" + (int)MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", tension.getDiastolic()) + " " + unit;
		SpannableStringBuilder spann = new SpannableStringBuilder(valueString);
		spann.setSpan(new RelativeSizeSpan(2f), 0, valueString.indexOf(unit), 0);
		
		viewDeleteValueTextView.setText(spann);
		viewDeleteValueTextView.setTextColor(getResources().getColor(R.color.green_light));
	}
	
	public void loadWithWeight(MTWeight weight) {
		this.weight = weight;
		
		viewDeleteTypeTextView.setText(getResources().getString(R.string.poids_add).toUpperCase());
		viewDeleteDateTextView.setText(MTUtils.getFormatCompleteDate(weight.getDate()));
		
		String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();
		
		// %.2f always keeps two decimals and uses the default locale, so the decimal separator
		// follows the device settings. The span then enlarges everything before the unit.
		String valueString = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weight.getWeight())) + " " + unit;
		SpannableStringBuilder spann = new SpannableStringBuilder(valueString);
		spann.setSpan(new RelativeSizeSpan(2f), 0, valueString.indexOf(unit), 0);
		
		viewDeleteValueTextView.setText(spann);
		viewDeleteValueTextView.setTextColor(getResources().getColor(R.color.gray_dark));
	}
}
