/*
 * Shows one nutrition element: its amount per 100 units of quantity, its share of a maximum as a
 * percentage, a colored bar and its name. The amount text and the bar both use the element's color
 * resource. construct finds and styles the views, and reloadDatas fills them, so reloadDatas must
 * follow construct. With a null element, as under the AttributeSet constructor, the views keep
 * their layout defaults.
 */
package com.landato.wellnesscoach.views;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTNutritionElement;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTNutritionElementView extends RelativeLayout
{
	private MTMainActivity	activity;
	
	/**
	 * Source of every displayed value. It is read only in reloadDatas, so changing it later has no
	 * effect on the view.
	 */
	private MTNutritionElement element;
	
	private TextView nutritionElementValueTextView;
	private TextView nutritionElementPourcentTextView;
	private View nutritionElementView;
	private TextView nutritionElementNameTextView;
	
	public MTNutritionElementView(MTMainActivity activity, MTNutritionElement element)
	{
		super(activity);
		this.activity = activity;
		this.element = element;
		construct();
		reloadDatas();
	}
	
	public MTNutritionElementView(MTMainActivity activity, AttributeSet attrs)
	{
		super(activity, attrs);
		this.activity = activity;
		construct();
		reloadDatas();
	}
	
	private void construct()
	{
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_nutrition_element, this, true);
		
		nutritionElementValueTextView = (TextView) this.findViewById(R.id.nutritionElementValueTextView);
		MTUtils.scaleView(activity, nutritionElementValueTextView, MTUtils.LayoutType.LinearLayout);
		nutritionElementValueTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		nutritionElementPourcentTextView = (TextView) this.findViewById(R.id.nutritionElementPourcentTextView);
		MTUtils.scaleView(activity, nutritionElementPourcentTextView, MTUtils.LayoutType.LinearLayout);
		nutritionElementPourcentTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		nutritionElementView = (View) this.findViewById(R.id.nutritionElementView);
		MTUtils.scaleView(activity, nutritionElementView, MTUtils.LayoutType.LinearLayout);
		
		nutritionElementNameTextView = (TextView) this.findViewById(R.id.nutritionElementNameTextView);
		MTUtils.scaleView(activity, nutritionElementNameTextView, MTUtils.LayoutType.LinearLayout);
		nutritionElementNameTextView.setTypeface(MTFonts.getOpenSemibold(activity));
	}
	
	private void reloadDatas()
	{
		if(element != null)
		{
			// Amount per 100 units of quantity. For example, value 2 and quantity 50 give 4.0,
			// shown as "4.00 g". Because this is double division, a zero quantity yields Infinity
			// or NaN rather than an exception.
			double value1 = (100 * (double) element.getValue()) / (double) element.getQuantity();
			// Results below 0.1 show as "<0.1 g" instead of rounding to 0.00; for example, value
			// 0.04 with quantity 100. String.format uses the default locale, so the decimal
			// separator may be a comma.
			if(value1 < 0.1)
				nutritionElementValueTextView.setText("<" + String.format("%.1f", 0.1) + " " + getResources().getString(R.string.g));
			else
				nutritionElementValueTextView.setText(String.format("%.2f", value1) + " " + getResources().getString(R.string.g));
			// element.getColor() is a color resource id, resolved here and again for the bar
			// below.
			nutritionElementValueTextView.setTextColor(getResources().getColor(element.getColor()));
			
			// Fraction of the maximum. For example, value 30 and max 120 give 0.25, shown as
			// "(25%)". The int cast truncates, so 0.999 shows as 99%.
			double value2 = (1.0f * (double) element.getValue()) / (double) element.getMax();
			nutritionElementPourcentTextView.setText("(" + (int) (value2 * 100) + "%)");
			
			nutritionElementView.setBackgroundColor(getResources().getColor(element.getColor()));
			
			nutritionElementNameTextView.setText(element.getName());
		}
	}
}
