/*
 * Loads typefaces from the app's assets under Fonts and keeps each in a static field, so every
 * caller after the first gets the same Typeface object without reading the file again.
 */
package com.landato.wellnesscoach.utils;

import android.content.Context;
import android.graphics.Typeface;

public class MTFonts {

	/**
	 * Each field stays null until its getter first runs; the context is used only for that first
	 * load and later calls ignore it.
	 */
	private static Typeface GothamBook = null;
	private static Typeface GothamMedium = null;
	private static Typeface MisoBold = null;
	private static Typeface OpenLight = null;
	private static Typeface OpenLightItalic = null;
	private static Typeface OpenSemibold = null;
	private static Typeface OpenSemiboldItalic = null;


	/**
	 * Every getter follows the same check-then-create pattern, so a font costs one asset read for
	 * the life of the process.
	 */
	public static Typeface getGothamBook(Context context) {
		if (GothamBook==null) {
			GothamBook = Typeface.createFromAsset(context.getAssets(),"Fonts/Gotham-Book.ttf");
		}
		return GothamBook;
	}


	public static Typeface getGothamMedium(Context context) {
		if (GothamMedium==null) {
			GothamMedium = Typeface.createFromAsset(context.getAssets(),"Fonts/Gotham-Medium.ttf");
		}
		return GothamMedium;
	}


	/**
	 * Unlike the other fonts here, this one is loaded from an .otf file.
	 */
	public static Typeface getMisoBold(Context context) {
		if (MisoBold==null) {
			MisoBold = Typeface.createFromAsset(context.getAssets(),"Fonts/miso-bold.otf");
		}
		return MisoBold;
	}


	public static Typeface getOpenLight(Context context) {
		if (OpenLight==null) {
			OpenLight = Typeface.createFromAsset(context.getAssets(),"Fonts/OpenSans-Light.ttf");
		}
		return OpenLight;
	}


	public static Typeface getOpenLightItalic(Context context) {
		if (OpenLightItalic==null) {
			OpenLightItalic = Typeface.createFromAsset(context.getAssets(),"Fonts/OpenSans-LightItalic.ttf");
		}
		return OpenLightItalic;
	}


	public static Typeface getOpenSemibold(Context context) {
		if (OpenSemibold==null) {
			OpenSemibold = Typeface.createFromAsset(context.getAssets(),"Fonts/OpenSans-Semibold.ttf");
		}
		return OpenSemibold;
	}


	public static Typeface getOpenSemiboldItalic(Context context) {
		if (OpenSemiboldItalic==null) {
			OpenSemiboldItalic = Typeface.createFromAsset(context.getAssets(),"Fonts/OpenSans-SemiboldItalic.ttf");
		}
		return OpenSemiboldItalic;
	}
}
