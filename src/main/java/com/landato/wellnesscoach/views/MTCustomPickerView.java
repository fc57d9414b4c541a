/*
 * A two-wheel hour picker: the left wheel holds one list and the right wheel another, with an "h"
 * label between them, and getFormattedHour joins the two selected positions into text. Each
 * loadWheel call stores its array and starting position and shows or hides its wheel. It also
 * attaches a change listener that records the new position and gives the wheel a fresh adapter, so
 * the styling of the selected row follows the wheel. The inner adapter draws the selected row
 * large and black and every other row smaller and gray.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.wheel.OnWheelChangedListener;
import com.landato.wellnesscoach.wheel.WheelView;
import com.landato.wellnesscoach.wheeladapter.ArrayWheelAdapter;

public class MTCustomPickerView extends RelativeLayout {
	private MTMainActivity activity;
	
	private WheelView wheelRight;
	private WheelView wheelLeft;
	
	public MTCustomPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an MTMainActivity, or this cast throws ClassCastException.
		activity = (MTMainActivity) context;
		
		construct();
	}
	
	private void construct() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_custom_picker, this, true);
		
		wheelRight = (WheelView) this.findViewById(R.id.wheelRight);
		MTUtils.scaleView(activity, wheelRight, LayoutType.LinearLayout);
		
		wheelLeft = (WheelView) this.findViewById(R.id.wheelLeft);
		MTUtils.scaleView(activity, wheelLeft, LayoutType.LinearLayout);
		
		TextView unit = (TextView) this.findViewById(R.id.unit);
		MTUtils.scaleView(activity, unit, LayoutType.LinearLayout);
		unit.setText("h");

		unit.setTypeface(MTFonts.getOpenLight(activity));
	}
	
	/**
	 * Formats the stored wheel positions, not the strings in the arrays, each padded to two
	 * digits: positions 7 and 5 give "07h05". Before any load call both positions are 0, which
	 * gives "00h00".
	 */
	public String getFormattedHour() {
		String hour = "";
		
		if (currentLeft < 10)
			hour += "0";
		hour += String.valueOf(currentLeft);
		
		hour += "h";
		
		if (currentRight < 10)
			hour += "0";
		hour += String.valueOf(currentRight);
		
		return hour;
	}
	
	private String leftValuesArray[];
	private int currentLeft;
	
	public void loadWheelLeftWithArrays(final MTMainActivity activity, final String valuesArray[], int value) {
		this.leftValuesArray = valuesArray;
		this.currentLeft = value;
		
		// A null or empty array hides the wheel with GONE, but the array and position are still
		// stored, and getFormattedHour still uses that position.
		if (valuesArray != null && valuesArray.length > 0) {
			wheelLeft.setVisibility(View.VISIBLE);
			wheelLeft.setViewAdapter(new WheelArrayAdapter(activity, valuesArray, value));
			wheelLeft.setCurrentItem(value);
			
			// on définit le listener pour retailler le texte du CurrentItem
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					currentLeft = newValue;
					// on réassigne un nouvel adapteur pour redessiner les éléments
					wheelLeft.setViewAdapter(new WheelArrayAdapter(activity, leftValuesArray, currentLeft));
				}
			};
			wheelLeft.addChangingListener(listener);
		}
		else wheelLeft.setVisibility(View.GONE);
	}

	private String rightValuesArray[];
	private int currentRight;
	
	/**
	 * Same flow as loadWheelLeftWithArrays, applied to the right wheel and currentRight.
	 */
	public void loadWheelRightWithArrays(final MTMainActivity activity, final String valuesArray[], int value) {
		this.rightValuesArray = valuesArray;
		this.currentRight = value;
		
		if (valuesArray != null && valuesArray.length > 0) {
			wheelRight.setVisibility(View.VISIBLE);
			wheelRight.setViewAdapter(new WheelArrayAdapter(activity, valuesArray, value));
			wheelRight.setCurrentItem(value);
			
			// on définit le listener pour retailler le texte du CurrentItem
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					currentRight = newValue;
					// on réassigne un nouvel adapteur pour redessiner les éléments
					wheelRight.setViewAdapter(new WheelArrayAdapter(activity, rightValuesArray, currentRight));
				}
			};
			wheelRight.addChangingListener(listener);
		}
		else wheelRight.setVisibility(View.GONE);
	}
	
	/**
	 * The adapter's currentValue is fixed at construction, so a new instance is needed whenever
	 * the selected position changes, which is what the change listeners do.
	 */
	private class WheelArrayAdapter extends ArrayWheelAdapter<String> {
		int currentItem;
		int currentValue;
		private MTMainActivity activity;
		
		public WheelArrayAdapter(MTMainActivity activity, String values[], int value) {
			super(activity, values);
			
			this.activity = activity;
			this.currentValue = value;
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			
			String text = view.getText().toString();
			
			view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 70)));
			view.setGravity(Gravity.CENTER);
			
			// Compares the index last recorded by getItem with the selected position. The selected
			// row gets a 50-ratio text size in black, the others a 36-ratio size in dark gray, and
			// every row is 70-ratio high.
			if (currentItem == currentValue) {
				view.setTypeface(MTFonts.getOpenLight(activity));
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 50));
				view.setTextColor(context.getResources().getColor(android.R.color.black));
				view.setText(text);
			}
			else {
				view.setTypeface(MTFonts.getOpenLight(activity));
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 36));
				view.setTextColor(context.getResources().getColor(R.color.gray_dark));
				view.setText(text);
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Stored before delegating, for configureTextView to compare with currentValue.
			this.currentItem = index;

			return super.getItem(index, cachedView, parent);
		}
	}
}
