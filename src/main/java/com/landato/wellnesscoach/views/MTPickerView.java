/*
 * Builds a number picker from up to three scroll wheels (left, right and unit) inflated from
 * view_picker. Callers fill each wheel through its load method, which selects the entry that
 * matches a given number, or hides the wheel's parent when the array is null or empty. Tapping the
 * left or right wheel swaps it for an MTEditText so the user can type the value. getValue reads
 * the typed text when that field is visible and the wheel's selected string otherwise, then joins
 * the two halves with a dot. Unit wheel changes go to an optional WheelListener along with the
 * stored nom.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.wheel.OnWheelChangedListener;
import com.landato.wellnesscoach.wheel.OnWheelClickedListener;
import com.landato.wellnesscoach.wheel.WheelListener;
import com.landato.wellnesscoach.wheel.WheelView;
import com.landato.wellnesscoach.wheeladapter.ArrayWheelAdapter;

public class MTPickerView extends RelativeLayout {

	private MTMainActivity activity;

	/**
	 * relativeParentViewPicker only serves as the focus target in removeAllFocus.
	 */
	private RelativeLayout wheelRightParent, wheelLeftParent, wheelUnitParent,relativeParentViewPicker;

	private WheelView wheelRight, wheelLeft, wheelUnit;
	private MTEditText wheelRightEditText, wheelLeftEditText, wheelUnitEditText;

	/**
	 * Strings shown on each wheel, kept so getValue and the change listeners can map an index back
	 * to its text.
	 */
	private String[] rightValuesArray, leftValuesArray, unitValuesArray;

	private TextView label, separator;
	
	private String nom ;
	
	private WheelListener listener;

	/**
	 * Selected indexes into the matching arrays. The load and update methods and the wheel change
	 * listeners write them; getValue and the adapters read them to pick and highlight the
	 * selection.
	 */
	private int currentRight = 0, currentLeft = 0, currentUnit = 0;

	/**
	 * The context is cast to MTMainActivity, so inflating this view under any other context throws
	 * ClassCastException.
	 */
	public MTPickerView(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.activity = (MTMainActivity) c;
		construct();
	}

	private void construct() {

		 LayoutInflater inflater = (LayoutInflater) activity
		 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 inflater.inflate(R.layout.view_picker, this, true);

		wheelRightParent = (RelativeLayout) findViewById(R.id.wheelRightParent);
		MTUtils.scaleView(activity, wheelRightParent, MTUtils.LayoutType.LinearLayout);
		
		relativeParentViewPicker = (RelativeLayout) findViewById(R.id.relativeParentViewPicker);
		
		wheelRight = (WheelView) findViewById(R.id.wheelRight);
		MTUtils.scaleView(activity, wheelRight, MTUtils.LayoutType.RelativeLayout);

		final ImageView wheelRightBackground = (ImageView) findViewById(R.id.wheelRightBackground);
		MTUtils.scaleView(activity, wheelRightBackground,
				MTUtils.LayoutType.RelativeLayout);

		// Tapping an item shows the edit text and focuses it; the focus listener below then hides
		// the wheel and its background, so the typed field takes the wheel's place.
		OnWheelClickedListener wheelRightClickListener = new OnWheelClickedListener() {

			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {

				wheelRightEditText.setVisibility(VISIBLE);
				wheelRightEditText.requestFocus();


				MTUtils.showKeyboard(activity, wheelRightEditText);
			}
		};
		wheelRight.addClickingListener(wheelRightClickListener);

		wheelRightEditText = (MTEditText) findViewById(R.id.wheelRightEditText);
		MTUtils.scaleView(activity, wheelRightEditText,
				MTUtils.LayoutType.RelativeLayout);
		wheelRightEditText.setTypeface(MTFonts.getOpenLight(activity));
		wheelRightEditText.setVisibility(View.GONE);
		// On focus loss the wheel stays hidden and the field stays visible, so getValue keeps
		// reading the typed text; an empty field then counts as "0".
		wheelRightEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					wheelRightBackground.setVisibility(View.GONE);
					wheelRight.setVisibility(View.GONE);
					wheelRightEditText.setCursorVisible(true);
				} else {

					wheelRightEditText.setCursorVisible(false);
					hideKeyboard(v);
				}
			}
		});

		wheelLeftParent = (RelativeLayout) findViewById(R.id.wheelLeftParent);
		MTUtils.scaleView(activity, wheelLeftParent,
				MTUtils.LayoutType.LinearLayout);

		wheelLeft = (WheelView) findViewById(R.id.wheelLeft);
		MTUtils.scaleView(activity, wheelLeft, MTUtils.LayoutType.RelativeLayout);

		final ImageView wheelLeftBackground = (ImageView) findViewById(R.id.wheelLeftBackground);
		MTUtils.scaleView(activity, wheelLeftBackground,
				MTUtils.LayoutType.RelativeLayout);

		OnWheelClickedListener wheelLeftClickListener = new OnWheelClickedListener() {

			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {

				wheelLeftEditText.setVisibility(VISIBLE);
				wheelLeftEditText.requestFocus();

				MTUtils.showKeyboard(activity, wheelLeftEditText);
			}
		};
		wheelLeft.addClickingListener(wheelLeftClickListener);

		wheelLeftEditText = (MTEditText) findViewById(R.id.wheelLeftEditText);
		MTUtils.scaleView(activity, wheelLeftEditText,
				MTUtils.LayoutType.RelativeLayout);
		wheelLeftEditText.setTypeface(MTFonts.getOpenLight(activity));
		wheelLeftEditText.setVisibility(View.GONE);
		wheelLeftEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					wheelLeftBackground.setVisibility(View.GONE);
					wheelLeft.setVisibility(View.GONE);
					wheelLeftEditText.setCursorVisible(true);
				} else {

					wheelLeftEditText.setCursorVisible(false);
					hideKeyboard(v);
				}
			}
		});

		wheelUnitParent = (RelativeLayout) findViewById(R.id.wheelUnitParent);
		MTUtils.scaleView(activity, wheelUnitParent,
				MTUtils.LayoutType.LinearLayout);

		wheelUnit = (WheelView) findViewById(R.id.wheelUnit);
		MTUtils.scaleView(activity, wheelUnit, MTUtils.LayoutType.RelativeLayout);

		final ImageView wheelUnitBackground = (ImageView) findViewById(R.id.wheelUnitBackground);
		MTUtils.scaleView(activity, wheelUnitBackground,
				MTUtils.LayoutType.RelativeLayout);

		OnWheelClickedListener wheelUnitClickListener = new OnWheelClickedListener() {

			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {

				wheelUnitEditText.setVisibility(VISIBLE);
				wheelUnitEditText.requestFocus();

				MTUtils.showKeyboard(activity, wheelUnitEditText);
			}
		};
		wheelUnit.addClickingListener(wheelUnitClickListener);

		wheelUnitEditText = (MTEditText) findViewById(R.id.wheelUnitEditText);
		MTUtils.scaleView(activity, wheelUnitEditText,
				MTUtils.LayoutType.RelativeLayout);
		wheelUnitEditText.setTypeface(MTFonts.getOpenLight(activity));
		wheelUnitEditText.setVisibility(View.GONE);
		// Unlike the left and right fields, an empty unit field hands the wheel back on blur,
		// while a non-empty one keeps the wheel hidden; the unit background is not hidden here.
		wheelUnitEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					wheelUnit.setVisibility(View.GONE);
				} else {
					if(wheelUnitEditText.getText() != null
							&& wheelUnitEditText.getText().length() != 0) {
						wheelUnit.setVisibility(View.GONE);
					} else {
						wheelUnit.setVisibility(View.VISIBLE);
						wheelUnitEditText.setVisibility(View.GONE);
					}
				}
			}
		});

		label = (TextView) findViewById(R.id.label);
		MTUtils.scaleView(activity, label, MTUtils.LayoutType.LinearLayout);
		label.setTypeface(MTFonts.getOpenLight(activity));

		separator = (TextView) findViewById(R.id.separator);
		MTUtils.scaleView(activity, separator, MTUtils.LayoutType.LinearLayout);
		separator.setTypeface(MTFonts.getOpenLight(activity));
		// The separator stays hidden until loadWheelRightWithArrays receives a non-empty right
		// array.
		separator.setVisibility(GONE);

		wheelLeft.setCyclic(false);
		wheelRight.setCyclic(false);
		wheelUnit.setCyclic(false);

	}


	public String getNom() {
		return nom;
	}


	/**
	 * Returns the unit wheel's index, not its string; map it through the unit array the caller
	 * loaded.
	 */
	public int getUnit() {
		return wheelUnit.getCurrentItem();
	}

	/**
	 * The halves are joined as text, not added. Left wheel on "72" with the right field showing
	 * "5" gives "72.5", so 72.5, while a right value of "05" gives 72.05. With no right array and
	 * a hidden right field the right half stays "0", giving 72.0. Text that is not a number makes
	 * Double.parseDouble throw NumberFormatException.
	 */
	public double getValue() {
		String leftValue = "0";
		String rightValue = "0";
		
		if (wheelLeftEditText.getVisibility() == View.VISIBLE) {
			if (wheelLeftEditText.getText() != null
					&& wheelLeftEditText.getText().length() > 0)
				leftValue = wheelLeftEditText.getText().toString();
		} else
			if(leftValuesArray != null && leftValuesArray.length > 0)
			leftValue = leftValuesArray[currentLeft];
		
		if (wheelRightEditText.getVisibility() == View.VISIBLE) {
			if (wheelRightEditText.getText() != null
					&& wheelRightEditText.getText().length() > 0)
				rightValue = wheelRightEditText.getText().toString();
		} else
			if(rightValuesArray != null && rightValuesArray.length > 0 )
			rightValue = rightValuesArray[currentRight];

		return Double.parseDouble(leftValue + "." + rightValue);
	}

	public void hideKeyboard(View v) {
		// Hides the soft keyboard for the window that holds v; the left and right fields call it
		// when they lose focus.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(MTMainActivity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * A null or empty label hides the label row. A null or empty separatorString leaves the
	 * separator's current text in place.
	 */
	public void loadLabels(String labelString, String fieldsSeparatorString,
			String separatorString) {

		if (labelString != null && labelString.length() > 0) {

			label.setVisibility(View.VISIBLE);
			label.setText(labelString);
		} else {
			label.setVisibility(View.GONE);
		}

		if (separatorString != null && separatorString.length() > 0)
			separator.setText(separatorString);

	}
	
	/**
	 * nom is stored and sent back with every unit change, so the listener receives it together
	 * with the new unit string.
	 */
	public void loadUnitWithArray(final MTMainActivity activity,
			String[] uniArray, int maxValue,String nom ) {

		unitValuesArray = uniArray;
		
		this.nom = nom ;
		
		if (unitValuesArray != null && unitValuesArray.length > 0) {

			// Selects the first entry whose text equals maxValue in decimal form. For example,
			// {"60","61","62"} with 61 gives index 1. If nothing matches, currentUnit keeps its
			// previous value, which starts at 0.
			for (int i = 0; i < unitValuesArray.length; i++) {
				String valueToFind = String.valueOf(maxValue);
				String valueContained = unitValuesArray[i];
				if (valueToFind.contentEquals(valueContained)) {
					currentUnit = i;
					break;
				}
			}

			wheelUnitParent.setVisibility(View.VISIBLE);

			wheelUnit.setViewAdapter(new WheelArrayAdapter(activity,
					unitValuesArray, currentUnit));
			wheelUnit.setCurrentItem(currentUnit);

			// Builds a new adapter on each change so the newly selected row is drawn large and
			// black and the others small and gray. It then passes the string at newValue to the
			// external listener, if one is set.
			OnWheelChangedListener listener = new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					currentUnit = newValue;
					wheelUnit.setViewAdapter(new WheelArrayAdapter(activity,
							unitValuesArray, currentUnit));
					
					System.out.println("listener value");
					if(MTPickerView.this.listener != null){
						System.out.println("listener non vide");
						System.out.println(newValue);
						MTPickerView.this.listener.unitChange(MTPickerView.this.nom,unitValuesArray[newValue]);
					}
					
					
				}
			};
			wheelUnit.addChangingListener(listener);

		} else {
			wheelUnitParent.setVisibility(View.GONE);
		}

		

	}





	/**
	 * Same steps as the unit loader, applied to the left half; changes here notify no external
	 * listener.
	 */
	public void loadWheelLeftWithArrays(final MTMainActivity activity,
			String[] leftArray, int maxValue) {


		leftValuesArray = leftArray;

		if (leftValuesArray != null && leftValuesArray.length > 0) {

			for (int i = 0; i < leftValuesArray.length; i++) {
				String valueToFind = String.valueOf(maxValue);
				String valueContained = leftValuesArray[i];
				if (valueToFind.contentEquals(valueContained)) {
					currentLeft = i;
					break;
				}
			}

			wheelLeftParent.setVisibility(View.VISIBLE);

			wheelLeft.setViewAdapter(new WheelArrayAdapter(activity,
					leftValuesArray, currentLeft));
			wheelLeft.setCurrentItem(currentLeft);

			OnWheelChangedListener listener = new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					currentLeft = newValue;
					wheelLeft.setViewAdapter(new WheelArrayAdapter(activity,
							leftValuesArray, currentLeft));
				}
			};
			wheelLeft.addChangingListener(listener);

		} else {
			wheelLeftParent.setVisibility(View.GONE);
		}


	}


	public void loadWheelRightWithArrays(final MTMainActivity activity,
			String[] rightArray, int maxValue) {


		rightValuesArray = rightArray;

		if (rightValuesArray != null && rightValuesArray.length > 0) {

			for (int i = 0; i < rightValuesArray.length; i++) {
				String valueToFind = String.valueOf(maxValue);
				String valueContained = rightValuesArray[i];
				if (valueToFind.contentEquals(valueContained)) {
					currentRight = i;
					break;
				}
			}

			// The separator appears only together with a right wheel, since getValue places the
			// right value after the dot.
			separator.setVisibility(View.VISIBLE);

			wheelRightParent.setVisibility(View.VISIBLE);

			wheelRight.setViewAdapter(new WheelArrayAdapter(activity,
					rightValuesArray, currentRight));
			wheelRight.setCurrentItem(currentRight);

			OnWheelChangedListener listener = new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					currentRight = newValue;
					wheelRight.setViewAdapter(new WheelArrayAdapter(activity,
							rightValuesArray, currentRight));
				}
			};
			wheelRight.addChangingListener(listener);

		} else {
			wheelRightParent.setVisibility(View.GONE);
		}

		

	}
	
	
	
	
	/**
	 * getHeight() is 0 before the first layout, so the first measure pass always clears the
	 * cursors and focus. Later passes do so whenever the laid-out height is no more than the
	 * height now allowed.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//Get the allowed height
	    int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
	    //Drop the edit focus when the current height fits in the allowed height
	    if ( getHeight() <= maxHeight) {
	    	
	    	wheelRightEditText.setCursorVisible(false);
	    	wheelLeftEditText.setCursorVisible(false);
	    	
	    	removeAllFocus();
	    	
	    }

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Asks the parent layout to take focus away from the edit texts. That runs their focus
	 * listeners, which hide the keyboard and give an empty unit field's wheel back.
	 */
	public void removeAllFocus(){

    	wheelRightEditText.setCursorVisible(false);
    	wheelLeftEditText.setCursorVisible(false);
    	relativeParentViewPicker.requestFocus();
	}
	
	/**
	 * "cm" and "kg" select item 0 and any other value selects item 1, without animation.
	 */
	public void setInitUnit(String value){
		System.out.println("setvaleur " + value);
		
		if(value.equals("cm")) wheelUnit.setCurrentItem(0);
		else if (value.equals("kg")) wheelUnit.setCurrentItem(0);
		else wheelUnit.setCurrentItem(1);
		
	}
	
	public void setOnChangeUnitListener(WheelListener listener){
		this.listener = listener;
	}

	
	/**
	 * Animated variant in which only "cm" maps to item 0, so "kg" selects item 1 here, unlike in
	 * setInitUnit.
	 */
	public void setUnit(String value){
		System.out.println("setvaleur " + value);
		

		if(value.equals("cm")) wheelUnit.setCurrentItem(0, true);
		else wheelUnit.setCurrentItem(1, true);
		
	}
	
	/**
	 * Reselects the left wheel without rebuilding its adapter, using the same first-match search.
	 * The index is kept when nothing matches, and nothing happens when no left array is loaded.
	 */
	public void updateCurrentLeft(int maxValue) {
		if (leftValuesArray != null && leftValuesArray.length > 0) {

			for (int i = 0; i < leftValuesArray.length; i++) {
				String valueToFind = String.valueOf(maxValue);
				String valueContained = leftValuesArray[i];
				if (valueToFind.contentEquals(valueContained)) {
					currentLeft = i;
					break;
				}
			}

			wheelLeft.setCurrentItem(currentLeft);

		}
	}
	
	/**
	 * Right-wheel twin of updateCurrentLeft, with the same first-match search and the same
	 * behaviour on no match or an empty array.
	 */
	public void updateCurrentRight(int maxValue) {
		if (rightValuesArray != null && rightValuesArray.length > 0) {

			for (int i = 0; i < rightValuesArray.length; i++) {
				String valueToFind = String.valueOf(maxValue);
				String valueContained = rightValuesArray[i];
				if (valueToFind.contentEquals(valueContained)) {
					currentRight = i;
					break;
				}
			}

			wheelRight.setCurrentItem(currentRight);

		}
	}

	/**
	 * The simple Array wheel adapter
	 */
	private class WheelArrayAdapter extends ArrayWheelAdapter<String> {

		private MTMainActivity activity;

		/**
		 * currentValue is the selected index, fixed when the adapter is built; currentItem is the
		 * index of the row currently being styled.
		 */
		int currentValue ;
		int currentItem;
		
		/**
		 * Constructor
		 */
		public WheelArrayAdapter(MTMainActivity activity, String[] items,
				int currentValue) {
			super(activity, items);
			this.activity = activity;
			this.currentValue = currentValue;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			String value = view.getText().toString();

			// Row height and text sizes come from the integer quotients 108/3 = 36, 42/3 = 14 and
			// 30/3 = 10, each scaled by MTUtils.getRatioForHeight; text sizes are in pixels
			// (COMPLEX_UNIT_PX).
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					MTUtils.getRatioForHeight(activity, (int) (108 / 3)));

			view.setLayoutParams(params);
			view.setGravity(Gravity.CENTER);
			// The selected row gets the size based on 14 and black text; every other row gets the
			// size based on 10 and the gray_light_2 colour.
			if (currentItem == this.currentValue) {
				
				view.setTypeface(MTFonts.getOpenLight(activity));
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX , MTUtils.getRatioForHeight(activity, (int)(42/3)));
				view.setTextColor(this.context.getResources().getColor(android.R.color.black));
				view.setText(value);

			} else {
				view.setTypeface(MTFonts.getOpenLight(activity));
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX , MTUtils.getRatioForHeight(activity, (int) (30/3)));
				view.setTextColor(this.context.getResources()
						.getColor(R.color.gray_light_2));
				view.setText(value);

			}
		}

		/**
		 * Records the index before delegating, so configureTextView can compare it with
		 * currentValue when styling that row.
		 */
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}

	}

}
