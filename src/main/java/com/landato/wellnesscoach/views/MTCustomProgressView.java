/*
 * A circular progress gauge assembled from plain fields: callers set size, colors, widths,
 * progress, texts and typeface through the setters, then call construct, which builds the children
 * from those values. The result is a vertical stack of an optional uppercase title, a size-by-size
 * square holding an MTCustomWheel with a centred label laid over it, and an optional bottom
 * caption. Setters only store values, so changes made after construct do not reach the built
 * views. Each construct call adds new children without removing earlier ones.
 */
package com.landato.wellnesscoach.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTCustomProgressView extends LinearLayout {
	private MTMainActivity activity;
	
	private int size;
	private String titre;
	private int rimColor;
	private int rimWidth;
	private int progress;
	private int barColor;
	private int barWidth;
	private String text;
	private String textMinus;
	private int textSize;
	private int textColor;
	private Typeface textTypeface;
	private String textBottom;
	private boolean multipleLine;
	
	public int getBarColor() {
		return barColor;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public int getProgress() {
		return progress;
	}

	public int getRimColor() {
		return rimColor;
	}

	public int getRimWidth() {
		return rimWidth;
	}

	public int getSize() {
		return size;
	}

	public String getText() {
		return text;
	}

	public String getTextBottom() {
		return textBottom;
	}

	public int getTextColor() {
		return textColor;
	}

	public String getTextMinus() {
		return textMinus;
	}

	public int getTextSize() {
		return textSize;
	}

	public Typeface getTextTypeface() {
		return textTypeface;
	}

	public String getTitre() {
		return titre;
	}

	public boolean isMultipleLine() {
		return multipleLine;
	}

	public void setBarColor(int barColor) {
		this.barColor = barColor;
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	public void setMultipleLine(boolean multipleLine) {
		this.multipleLine = multipleLine;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
	}

	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextBottom(String textBottom) {
		this.textBottom = textBottom;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextMinus(String textMinus) {
		this.textMinus = textMinus;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextTypeface(Typeface textTypeface) {
		this.textTypeface = textTypeface;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	/**
	 * Builds nothing by itself; construct must be called after the fields are set.
	 */
	public MTCustomProgressView(MTMainActivity activity) {
		super(activity);

		this.activity = activity;
	}
	
	public void construct() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		TextView tvTitre = null;
		// The square holding the wheel and label uses size in both directions, in pixels, since
		// LayoutParams take pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
		// With multipleLine the title row gets a fixed height of getRatioForHeight(activity, 30);
		// otherwise it wraps its text.
		int layoutHeightTitle = multipleLine ? MTUtils.getRatioForHeight(activity, 30) : LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, layoutHeightTitle);
		LinearLayout.LayoutParams layoutParamsTextBottom = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsTextBottom.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParamsTextBottom.setMargins(0, MTUtils.getRatioForHeight(activity, 6), 0, 0);
		
		// A null or empty title adds no title view.
		if (titre != null && titre.length() > 0) {
			layoutParamsTitle.gravity = Gravity.CENTER_HORIZONTAL;
			
			tvTitre = new TextView(activity);
			tvTitre.setTypeface(MTFonts.getOpenSemibold(activity));
			tvTitre.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
			tvTitre.setTextColor(Color.BLACK);
			tvTitre.setGravity(Gravity.CENTER);
			tvTitre.setText(titre.toUpperCase());
			
			// Progress above 100 puts an alert icon to the left of the title and turns it red;
			// exactly 100 does not.
			if (progress > 100) {
				tvTitre.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picto_alert, 0, 0, 0);
				tvTitre.setCompoundDrawablePadding(MTUtils.getValueInDP(activity, 6));
				tvTitre.setTextColor(getResources().getColor(R.color.red_default));
			}
			
			tvTitre.setLayoutParams(layoutParamsTitle);
		}
		
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		relativeLayout.setLayoutParams(layoutParams);
		// One params object, size by size, is given to both the wheel and the label, so the label
		// covers the wheel and its gravity centres the text on it.
		RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(size, size);
		
		MTCustomWheel wheel = new MTCustomWheel(activity);
		wheel.setRimColor(rimColor);
		wheel.setRimWidth(rimWidth);
		wheel.setProgress(progress);
		wheel.setBarColor(barColor);
		wheel.setBarWidth(barWidth);
		wheel.setLayoutParams(layoutParams0);
		
		TextView tvText = new TextView(activity);
		tvText.setTextColor(textColor);
		tvText.setTypeface(textTypeface);
		tvText.setGravity(Gravity.CENTER);
		
		// When text contains textMinus, the base size is halved and the part before the first
		// textMinus is doubled back, so only the tail appears small. Example: textSize 40, text
		// "75%", textMinus "%" shows "75" at 40px and "%" at 20px. text must be non-null once
		// textMinus is non-empty.
		if (textMinus != null && textMinus.length() > 0 && text.contains(textMinus)) {
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / 2);

			final SpannableStringBuilder sb = new SpannableStringBuilder(text);
			sb.setSpan(new RelativeSizeSpan(2), 0, text.indexOf(textMinus), 0);
			
			tvText.setText(sb);
		}
		else {
			tvText.setText(text);
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		
		tvText.setLayoutParams(layoutParams0);
		
		relativeLayout.addView(wheel);
		relativeLayout.addView(tvText);

		// Children are added in display order: title, gauge square, then bottom caption.
		if (tvTitre != null)
			addView(tvTitre);

		TextView tvTextBottom = null;
		// The caption is built only for a non-empty textBottom, and it sits a 6-ratio margin below
		// the gauge, centred horizontally.
		if (textBottom != null && textBottom.length() > 0) {
			tvTextBottom = new TextView(activity);
			tvTextBottom.setTypeface(MTFonts.getOpenLight(activity));
			tvTextBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
			tvTextBottom.setTextColor(getResources().getColor(R.color.gray_light_3));
			tvTextBottom.setGravity(Gravity.CENTER);

			// A caption containing both "h" and "min" is styled in four runs around their first
			// occurrences. For "2h30min", "2" and "30" are black semibold, while "h" and "min"
			// through the end are light gray_light_3.
			if (textBottom.contains("h") && textBottom.contains("min")) {
				
				final SpannableStringBuilder sb = new SpannableStringBuilder(textBottom);
				// black bold
				sb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, textBottom.indexOf("h"), 0);
				sb.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, textBottom.indexOf("h"), 0);
				
				// gray light 3 light
				sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_light_3)), textBottom.indexOf("h"), textBottom.indexOf("h") + "h".length(), 0);
				sb.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), textBottom.indexOf("h"), textBottom.indexOf("h") + "h".length(), 0);
				
				// black bold
				sb.setSpan(new ForegroundColorSpan(Color.BLACK), textBottom.indexOf("h") + "h".length(), textBottom.indexOf("min"), 0);
				sb.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), textBottom.indexOf("h") + "h".length(), textBottom.indexOf("min"), 0);
				
				// gray light 3 light
				sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_light_3)), textBottom.indexOf("min"), textBottom.length(), 0);
				sb.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), textBottom.indexOf("min"), textBottom.length(), 0);
				
				tvTextBottom.setText(sb);
			}
			else {
				tvTextBottom.setText(textBottom);
			}
			
			tvTextBottom.setLayoutParams(layoutParamsTextBottom);
		}
		
		addView(relativeLayout);

		if (tvTextBottom != null)
			addView(tvTextBottom);
	}
}
