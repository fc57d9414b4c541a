package com.landato.wellnesscoach.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that draws and measures its text with the given Typeface (for example one of the fonts
 * of MTFonts) instead of a font family name.
 */
public class MTCustomTypefaceSpan extends TypefaceSpan {
	private final Typeface typeface;

	public MTCustomTypefaceSpan(String family, Typeface typeface) {
		super(family);
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setTypeface(typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(typeface);
	}
}
