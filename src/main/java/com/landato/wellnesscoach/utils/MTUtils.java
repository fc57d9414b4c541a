/*
 * Static helpers shared across the app, grouped around a few jobs: turning stored "dd-MMM-yyyy
 * HH:mm:ss" English date strings into French display strings and epoch-millisecond ranges, scaling
 * views and sizes from a 320x568 reference screen, building circular avatar bitmaps, reading and
 * writing the default SharedPreferences, and building device, mail and browser intents. Period
 * names ("Day", "Night", "Week", "Month", "Year") are shared by getTimestampsWithPeriod and
 * timestampForPeriod, and sleep times in "HH:mm:ss" flow through recoverGoodDateWithBedTime into
 * differenceWithTwoDates. Shared state is limited to the baseIsLocked flag taken by lockBase and
 * the accent map that removeAccents builds on its first call.
 */
package com.landato.wellnesscoach.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.commom.BroadcastType;
import com.lifesense.ble.commom.DeviceType;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFormFragment;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.fragments.MTDashboardTensionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.models.MTDevice;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class MTUtils {
	/**
	 * Reference screen size in pixels: getRatioForWidth divides by widthBase and getRatioForHeight
	 * by heightBase, so a design value of 10 becomes 10 * 1136 / 568 = 20 on a portrait screen
	 * 1136 pixels tall.
	 */
	public static int widthBase = 320;
	public static int heightBase = 568;
	private static final String AVATAR_FILE = "avatar.png";
	/**
	 * Built once at class load from the external storage root; initAvatarDirectory creates the
	 * folder on demand before getAvatarImagePath hands out the full file path.
	 */
	private static final String AVATAR_PATH = Environment.getExternalStorageDirectory() + "/landato/avatar/";
	public static final long SECOND_MILLIS = 1000L;
	public static final long MINUTE_MILLIS = 60L * SECOND_MILLIS;
	public static final long HOUR_MILLIS = 60L * MINUTE_MILLIS;
	/**
	 * DAY_MILLIS is 86,400,000; differenceWithDates divides by it and timestampForPeriod
	 * multiplies it by day counts.
	 */
	public static final long DAY_MILLIS = 24L * HOUR_MILLIS;
	/**
	 * Thirty-six symbols, digits first then capitals, so the index equals the base-36 value: index
	 * 10 is "A" and index 35 is "Z".
	 */
	public static final String[] ALPHABET = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	@SuppressLint("SdCardPath")
	public static final String IMAGES_PATH = "/data/data/com.landato.wellnesscoach/images/";

	/**
	 * Volatile so a value written by one thread is seen by a thread polling it in lockBase;
	 * lockBase only ever sets it to true, and since the field is public other code can clear it.
	 */
	public static volatile boolean	baseIsLocked	= false;
	/**
	 * Monitor that makes the test of baseIsLocked and its setting in lockBase one step.
	 */
	private static final Object	baseLock	= new Object();

	/**
	 * Waits until no other DAO call holds baseIsLocked, then sets it. The check and the set run
	 * under one lock, so two threads can't both take the flag.
	 */
	public static void lockBase() {
		synchronized (baseLock) {
			// The thread sleeps in 100 ms steps while still holding baseLock, so other callers of
			// lockBase wait on the monitor rather than on the flag itself.
			while (baseIsLocked)
				SystemClock.sleep(100);
			baseIsLocked = true;
		}
	}

	/**
	 * Tells scaleView which LayoutParams subclass to cast to when scaling margins; GridLayout has
	 * no case there, so its margins keep their values.
	 */
	public enum LayoutType {
		FrameLayout, RelativeLayout, LinearLayout, GridLayout
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed, and any
	 * exception is logged and swallowed, so the caller cannot tell a full copy from a partial one.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			Log.e("WellnessCoach", "exception", ex);
		}
	}
	
	/**
	 * Only the first character is changed, so "hello world" gives "Hello world"; a null or empty
	 * input gives "".
	 */
	public static String capitalize(final String line) {
		if (line == null || line.length() == 0) return "";
		char first = line.charAt(0);
		if (Character.isUpperCase(first)) {
			return line;
		} else {
			return Character.toUpperCase(first) + line.substring(1);
		}
	}

	/**
	 * Shrinks the view's layout height linearly from initial_height to 0 over duration
	 * milliseconds and returns the running animation; with initial_height 200, an interpolated
	 * time of 0.25 sets the height to 200 - 50 = 150.
	 */
	public static Animation collapse(final View v, final int initial_height, int duration) {
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				v.getLayoutParams().height = initial_height - (int) (initial_height * interpolatedTime);
				// requestLayout is needed on each frame because changing the LayoutParams height
				// alone does not make the parent measure the view again.
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the framework this animation changes the view's bounds, not just how it is
				// drawn.
				return true;
			}
		};

		a.setDuration(duration);
		v.startAnimation(a);

		// Once the height reaches 0 the view is set to GONE, so it stays hidden and takes no space
		// after the animation.
		a.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});

		return a;
	}

	/**
	 * Compares dot-separated integer versions and returns 1 when ver2 is higher, -1 when ver1 is
	 * higher and 0 when equal: "1.2" against "1.10" compares 2 with 10 and returns 1. Each part
	 * goes through Integer.parseInt, so a part such as "2b" throws NumberFormatException.
	 */
	public static int compareVersion(String ver1, String ver2) {
		String separator1 = "\\.";
		String separator2 = "\\.";

		String[] vals1 = ver1.split(separator1);
		String[] vals2 = ver2.split(separator2);

		int i = 0;

		// set index to first non-equal ordinal or length of shortest version
		// string
		while (i < vals1.length) {
			if (i < vals2.length) {
				int n1 = Integer.parseInt(vals1[i]);
				int n2 = Integer.parseInt(vals2[i]);
				// n2 is compared against n1, so the sign is the reverse of the usual compare(ver1,
				// ver2) order; Integer.compareTo gives only -1, 0 or 1 here.
				int result = Integer.valueOf(n2).compareTo(n1);

				if (result == 0)
					i++;
				else
					return result;
			} else
				// if second is shorter that 1, the 1 is higher
				return -1;

		}

		// All shared parts matched, so the one with more parts counts as higher: "1.2" against
		// "1.2.0" returns 1 even though the extra part is zero.
		return (i < vals2.length) ? 1 : 0;
	}

	/**
	 * Same chunked copy as CopyStream, but an IOException reaches the caller; neither stream is
	 * closed here.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 into the app cache folder under filename, whatever
	 * its extension; createNewFile does nothing if the file exists, and FileOutputStream then
	 * truncates it.
	 */
	public static void createCachedFile(Context context, String filename, Bitmap bmpMap) throws IOException {
		File cacheFile = new File(context.getCacheDir() + File.separator + filename);
		cacheFile.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cacheFile);
			bmpMap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			// Closing here and again in finally does no harm, since closing a FileOutputStream
			// that is already closed does nothing; the close in finally can still throw
			// IOException to the caller.
			fos.close();
		} catch (FileNotFoundException e) {
			Log.e("WellnessCoach", "exception", e);
		} catch (IOException ioe) {
			Log.e("WellnessCoach", "exception", ioe);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Creates a "temp" folder at the external storage root when it is missing; the result of
	 * mkdirs is not checked.
	 */
	public static void createParentFile() {
		File out = new File(Environment.getExternalStorageDirectory() + "/temp");
		if (!out.exists()) {
			out.mkdirs();
		}
	}

	/**
	 * Tries two patterns in turn, English day-month-abbreviation-year such as "05-Mar-…", then ISO
	 * "yyyy-MM-dd", and returns null only when both fail; a time part after the date is ignored
	 * because parse stops once the pattern is filled.
	 */
	public static Date dateByString(String dc, boolean useSlash) {
		Date d = null;
		// On utilise le format de date anglais
		String dateFormat = "dd-MMM-yyyy";

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
		try {
			d = sdf.parse(dc);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}

		if (d == null) {
			sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			try {
				d = sdf.parse(dc);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
				return null;
			}
		}
		return d;
	}

	/**
	 * Formats as "dd/MM/yyyy" with day and month zero-padded; a null date gives null.
	 */
	public static String dateToString(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
		df = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
		if (date != null) {
			return df.format(date);
		} else {
			return null;
		}
	}

	/**
	 * A null date means now; hour, minute and second are reset in the default time zone.
	 */
	public static Date dateWithoutTime(Date date) {
		if (date == null) {
			date = new Date();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		return calendar.getTime();
	}

	/**
	 * Builds the display model for a scanned Bluetooth device: the id is the device name, the name
	 * and reference come from getDeviceName(context, deviceInfo), the pictogram comes from the
	 * reference, and the sync date comes from the product DAO. deviceInfo must not be null because
	 * getDeviceName is called on it directly.
	 */
	public static MTDevice deviceInfoToAppareil(Context context, LsDeviceInfo deviceInfo) {
		MTDevice obj = new MTDevice();
		obj.setId(deviceInfo.getDeviceName());
		HashMap<String, String> result = MTUtils.getDeviceName(context, deviceInfo);

		String name = result.get("name");
		// getDeviceName already lowercases the reference, so this second lowercase changes
		// nothing; when the DAO has no match the reference is "" and the pictogram lookup below
		// asks for a drawable named "device_".
		String reference = result.get("reference").toLowerCase(Locale.FRANCE);
		final String	CTW41329BK	= "ctw41329bk";
		final String	CTW41320WH	= "ctw41320wh";
		final String	CTW41326PR	= "ctw41326pr";
		// These three references share one fixed pictogram and display name.
		if (reference.contentEquals(CTW41329BK) || reference.contentEquals(CTW41320WH) || reference.contentEquals(CTW41326PR)) {
			// On a une montre
			name = "Activi-T Band";
			obj.setPicto(R.drawable.device_activit_band);
		} else {
			// getDrawableResourceByName returns 0 when no drawable is named "device_" plus the
			// reference, so setPicto can receive 0.
			obj.setPicto(MTUtils.getDrawableResourceByName(context, "device_" + reference));
		}
		obj.setNom(name);
		String deviceDate = MTProductDAO.getDeviceDateWithId(context, deviceInfo.getDeviceName());
		// A device with no stored sync date shows the current time in "dd/MM/yyyy - HH:mm" instead
		// of an empty field.
		if (deviceDate != null && deviceDate.length() != 0) {
			obj.setDateSynchro(deviceDate);
		} else {
			SimpleDateFormat dataFormate = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
			String synchronizationDate = dataFormate.format(new Date());
			obj.setDateSynchro(synchronizationDate);
		}
		return obj;
	}

	/**
	 * Any character that is not a digit ends a run and is used up as the separator, so "1.10"
	 * against "1.9" reads 1 and 1, then 10 and 9, and returns 1. A side that has run out reads as
	 * 0, so "1.0" against "1" returns 0; a positive result means lhs is higher, the reverse of
	 * compareVersion's sign.
	 */
	public static int differenceBetweenVersions(CharSequence lhs, CharSequence rhs) {
		// Compares the numeric parts of both versions one by one and returns the difference of the first unequal pair.
		int li = 0, ri = 0;
		int ln = lhs.length();
		int rn = rhs.length();

		for (;;) {
			int ld = 0, rd = 0;
			char c;

			while (ln-- > 0 && (c = lhs.charAt(li++)) >= '0' && c <= '9')
				ld = ld * 10 + c - '0';

			while (rn-- > 0 && (c = rhs.charAt(ri++)) >= '0' && c <= '9')
				rd = rd * 10 + c - '0';

			// The loop ends at the first unequal pair or once both sequences are used up; if only
			// one side has run out, the loop goes on and reads 0 for that side.
			if (ld != rd || (ln < 0 && rn < 0))
				return ld - rd;
		}
	}

	/**
	 * Counts whole UTC days, date2 minus date1, by integer-dividing each epoch time by DAY_MILLIS;
	 * two times two hours apart on either side of UTC midnight give 1, and a null argument gives
	 * 0.
	 */
	public static int differenceWithDates(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return 0;
		} else {
			long calDiffer = (date2.getTime() / DAY_MILLIS) - (date1.getTime() / DAY_MILLIS);
			return (int) calDiffer;
		}
	}

	/**
	 * Turns a bedtime and a wake time in "HH:mm:ss" into a duration text such as "7h35": for
	 * "23:30:00" to "07:05:00" the start is placed on the previous day, giving 455 minutes, so 7
	 * hours and 35 minutes. Seconds are ignored, and "-" is returned when either time is not in
	 * three colon-separated parts.
	 */
	public static String differenceWithTwoDates(String timeStart, String timeStop) {
		// On regarde si on a une date restituable
		ArrayList<Date> arrayDate = recoverGoodDateWithBedTime(timeStart, timeStop);
		if (arrayDate != null && arrayDate.size() == 2) {
			// On controle les timeStart et timeStop
			String[] arrayTimes = timeStart.split(":");
			if (arrayTimes.length != 3) {
				return null;
			}
			arrayTimes = timeStop.split(":");
			if (arrayTimes.length != 3) {
				return null;
			}

			Date d0 = (Date) arrayDate.get(0);
			Date d1 = (Date) arrayDate.get(1);

			long timeDifference = (d1.getTime() - d0.getTime()) / 1000 / 60;// This will be in units of minutes
			long hours = timeDifference / 60;
			long minutes = timeDifference - 60 * hours;
			String retour = "";
			retour += hours;
			retour += "h";
			// Minutes are padded to two digits by hand, so 65 minutes gives "1h05".
			String temp = minutes < 10L ? "0" : "";
			retour += temp;
			retour += minutes;
			return retour;
		} else {
			return "-";
		}
	}

	/**
	 * Masks everything but the last four characters behind a fixed "XX XX XX X" prefix, so
	 * "0123456789" gives "XX XX XX X6789"; fewer than four characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String displayXX(String num_tel) {
		String quatre_digits = num_tel.substring(num_tel.length() - 4, num_tel.length());
		String num_tel_xx = "XX XX XX X" + quatre_digits;
		return num_tel_xx;
	}

	/**
	 * Grows the view's layout height linearly from 0 to final_height over duration milliseconds;
	 * with final_height 300, an interpolated time of 0.5 sets the height to 150. The height is set
	 * to 0 before the animation starts, so the view does not flash at its old size.
	 */
	public static Animation expand(final View v, final int final_height, int duration) {
		v.getLayoutParams().height = 0;
		Animation a = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				v.getLayoutParams().height = (int) (final_height * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(duration);
		v.startAnimation(a);

		a.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation arg0) {
				// The view is made visible when the animation starts, so a view hidden by collapse
				// can be reopened with this method.
				v.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
			}
		});

		return a;
	}

	/**
	 * Keeps characters strictly between '/' and ':', which are exactly ASCII '0' to '9', so "+33
	 * (0)1" gives "3301"; unlike getNumericInString, digits from other scripts are dropped.
	 */
	public static String extractDigits(final CharSequence in) {
		final StringBuilder out = new StringBuilder(in.length());
		for (int i = 0; i < in.length(); ++i) {
			final char c = in.charAt(i);
			if (c > '/' && c < ':')
				out.append(c);
		}
		return out.toString();
	}

	/**
	 * Wraps msg in a span with the given font family and a bare size with no unit: ("Hi", "Arial",
	 * 12) gives <span style="font-family:Arial; font-size: 12">Hi</span>.
	 */
	public static String fontInHtml(String msg, String font, int size) {
		String fontHtml = "<span style=\"font-family:" + font;
		fontHtml += "; font-size: ";
		fontHtml += String.valueOf(size);
		fontHtml += "\">";
		fontHtml += msg;
		fontHtml += "</span>";
		return fontHtml;
	}

	/**
	 * Rewrites "%i" to "%d" and "%@" to "%s" so text with those placeholders can be passed to
	 * String.format: "%@ a %i ans" becomes "%s a %d ans"; a null input throws
	 * NullPointerException.
	 */
	public static String formatString(String chaine) {
		String res = null;
		res = chaine.replace("%i", "%d");
		res = res.replace("%@", "%s");
		return res;
	}

	public static String getAvatarImagePath() {
		// Creates the avatar folder first so the returned path can be written to at once.
		initAvatarDirectory();
		return AVATAR_PATH + AVATAR_FILE;
	}

	public static BroadcastType getBroadcastType() {
		return BroadcastType.ALL;
	}

	/**
	 * Produces a round avatar whose diameter is the shorter side: the longer side is
	 * center-cropped to a square (400x300 loses 50 pixels on each side, leaving 300x300), a filled
	 * circle is drawn on a transparent canvas, and the square is drawn over it with SRC_IN so only
	 * pixels inside the circle stay.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		// On crop carré si besoin du bitmap
		int widthCrop, heightCrop;
		int size;
		Bitmap initialBitmap;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			widthCrop = bitmap.getWidth() - bitmap.getHeight();
			widthCrop /= 2;
			heightCrop = bitmap.getHeight();
			size = heightCrop;
			initialBitmap = Bitmap.createBitmap(bitmap, widthCrop, 0, heightCrop, heightCrop);
		} else {
			heightCrop = bitmap.getHeight() - bitmap.getWidth();
			heightCrop /= 2;
			widthCrop = bitmap.getWidth();
			size = widthCrop;
			initialBitmap = Bitmap.createBitmap(bitmap, 0, heightCrop, widthCrop, widthCrop);
		}

		// On récupère le bitmap circulaire
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();

		// Je crop le bitmap pour que ça soit un carré
		if (initialBitmap.getWidth() > initialBitmap.getHeight()) {
			widthCrop = initialBitmap.getWidth() - initialBitmap.getHeight();
			widthCrop /= 2;
			heightCrop = initialBitmap.getHeight();
			size = heightCrop;
			initialBitmap = Bitmap.createBitmap(initialBitmap, widthCrop, 0, heightCrop, heightCrop);
		} else {
			heightCrop = initialBitmap.getHeight() - initialBitmap.getWidth();
			heightCrop /= 2;
			widthCrop = initialBitmap.getWidth();
			size = widthCrop;
			initialBitmap = Bitmap.createBitmap(initialBitmap, 0, heightCrop, widthCrop, widthCrop);
		}

		// On redéfinit la taille du carré après le crop
		final Rect srcRect = new Rect(0, 0, size, size);
		final Rect dstRect = new Rect(0, 0, size, size);

		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);

		// Fills the output with fully transparent pixels so the corners outside the circle stay
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		// With SRC_IN only the alpha of this colour matters; its red, green and blue never show in
		// the result.
		paint.setColor(color);
		canvas.drawCircle(size / 2, size / 2, size / 2, paint);

		// SRC_IN keeps each source pixel only where the circle already covers the canvas.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(initialBitmap, srcRect, dstRect, paint);
		return output;
	}

	public static Locale getCurrentLocale(Context context) {
		// The locale carries only the language code stored for the user, with no country part.
		Locale locale = new Locale(MTUserDAO.getLanguageCode(context));
		return locale;
	}

	/**
	 * Parses a date in the English day-month-abbreviation-year form; a string that fails to parse
	 * gives the current date and time rather than null.
	 */
	public static Date getDateFromString(String str) {

		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

		Date date;
		try {
			date = df.parse(str);
		} catch (Exception ex) {
			date = new Date();
			Log.e("WellnessCoach", "exception", ex);
		}
		return date;
	}

	/**
	 * Avoids repeating the brand: when the model already starts with the manufacturer (ignoring
	 * case), only the capitalised model is returned, so "acme" with "ACME X1" gives "ACME X1", and
	 * "acme" with "X1" gives "Acme X1".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.toUpperCase(Locale.FRANCE).startsWith(manufacturer.toUpperCase(Locale.FRANCE))) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Returns a map with the keys "name" and "reference", both "" when the device has no Bluetooth
	 * name or the DAO does not return exactly three entries. Entry 0 is the reference, and the
	 * name is entry 2 when it is non-empty, otherwise entry 1.
	 */
	public static HashMap<String, String> getDeviceName(Context context, LsDeviceInfo deviceInfo) {
		String name = "";
		String reference = "";
		HashMap<String, String> resultat = new HashMap<String, String>();
		if (deviceInfo != null && deviceInfo.getDeviceName() != null && deviceInfo.getDeviceName().length() > 0) {
			// On va récupérer ici les infos à partir de la bdd
			// On va savoir si on sait ou pas quel est le produit voulu
			ArrayList<String> idData = MTProductDAO.getInfosWithIdBt(context, deviceInfo.getDeviceName());
			if (idData != null && idData.size() == 3) {
				// On va créé le nom que l'on va renvoyer
				if (idData.get(2) != null && idData.get(2).length() > 0) {
					name = idData.get(2);
				} else {
					name = idData.get(1);
				}
				reference = idData.get(0);
			}

		}
		resultat.put("name", name);
		resultat.put("reference", reference.toLowerCase(Locale.FRANCE));
		return resultat;
	}

	/**
	 * An unknown name makes getIdentifier return 0, and getDrawable then throws
	 * Resources.NotFoundException.
	 */
	public static Drawable getDrawable(Context context, String myDrawable) {
		int resourceId = context.getResources().getIdentifier(myDrawable, "drawable", context.getPackageName());
		return context.getResources().getDrawable(resourceId);
	}

	/**
	 * Returns 0 when no drawable has that name, which is how deviceInfoToAppareil ends up with
	 * picto 0.
	 */
	public static int getDrawableResourceByName(Context context, String aString) {
		String packageName = context.getPackageName();
		int resId = 0;
		try {
			resId = context.getResources().getIdentifier(aString, "drawable", packageName);
		} catch (Exception ex) {
			Log.e("WellnessCoach", "exception", ex);
		}
		return resId;
	}

	/**
	 * Turns a stored "dd-MMM-yyyy HH:mm:ss" English string into "dd/MM/yyyy - HH:mm", dropping the
	 * seconds (14:05:30 becomes 14:05); a string that fails to parse gives null. getFormatDateHour
	 * below gives the same output.
	 */
	public static String getFormatCompleteDate(String date_time) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

		Date d = null;

		try {
			d = dateFormat.parse(date_time);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}

		SimpleDateFormat listDateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
		if (d != null)
			return listDateFormat.format(d);
		else
			return null;
	}

	/**
	 * Same parsing as getFormatCompleteDate but keeps only the "dd/MM/yyyy" date; a string that
	 * fails to parse gives null.
	 */
	public static String getFormatDate(String date_time) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

		Date d = null;

		try {
			d = dateFormat.parse(date_time);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}

		SimpleDateFormat listDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
		if (d != null)
			return listDateFormat.format(d);
		else
			return null;
	}

	/**
	 * Gives the same "dd/MM/yyyy - HH:mm" output as getFormatCompleteDate for the same input.
	 */
	public static String getFormatDateHour(String date_time) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

		Date d = null;

		try {
			d = dateFormat.parse(date_time);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}

		SimpleDateFormat listDateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
		if (d != null)
			return listDateFormat.format(d);
		else
			return null;
	}

	/**
	 * Always two decimals, rounded: the French locale writes 3.14159 as "3,14", and the comma is
	 * then swapped for a point, so "3.14"; without a grouping flag 1234.5 gives "1234.50".
	 */
	public static String getFormatDouble(double in) {
		String out = String.format(Locale.FRANCE, "%.2f", in);
		return out.replace(",", ".");
	}

	/**
	 * Reformats "HH:mm:ss" as hours, a literal h, and minutes: "07:05:00" gives "07h05"; a string
	 * that fails to parse gives null.
	 */
	public static String getFormatHour(String hours) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

		Date d = null;

		try {
			d = dateFormat.parse(hours);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}

		SimpleDateFormat listDateFormat = new SimpleDateFormat("HH'h'mm", Locale.FRANCE);

		if (d != null)
			return listDateFormat.format(d);
		else
			return null;
	}

	/**
	 * Returns true as soon as any camera reports that it faces the front; a device with no camera
	 * gives false.
	 */
	public static boolean getFrontCamera() {

		Camera.CameraInfo info = new Camera.CameraInfo();
		int count = Camera.getNumberOfCameras();

		for (int i = 0; i < count; i++) {

			Camera.getCameraInfo(i, info);

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Hands out increasing notification ids kept in the default preferences: the first call reads
	 * the default 1000 and returns 1001, and each later call returns one more. commit writes
	 * synchronously, so back-to-back calls on one thread get different ids.
	 */
	public static int getIdNotifCoaching(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int id = settings.getInt("id_notif_coaching", 1000);
		id++;
		Editor editor = settings.edit();
		editor.putInt("id_notif_coaching", id);
		editor.commit();
		return id;
	}

	/**
	 * Reads a string resource and parses it as a long; a missing resource or a value that is not a
	 * whole number gives 0.
	 */
	public static long getLongValueWithKey(Context context, int key) {
		long checkValue;
		try {
			checkValue = Long.parseLong(context.getResources().getString(key));
		} catch (Exception ex) {
			checkValue = 0;
			Log.e("WellnessCoach", "exception", ex);
		}
		return checkValue;
	}

	/**
	 * Epoch milliseconds of local midnight on the first day of the current month, found by setting
	 * the day to 1, formatting the date and parsing it back with "00:00:00"; the value is returned
	 * as a double, and a failed parse gives the current time.
	 */
	public static double getMonthTimestamp() {
		// Date du premier jour du mois
		double timestamp = 0;
		Calendar previousDate = Calendar.getInstance();
		previousDate.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
		Date tcDate = previousDate.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
		String dateText = sdf.format(tcDate) + " " + "00:00:00";

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
		Date date;
		try {
			date = df.parse(dateText);
		} catch (Exception ex) {
			date = new Date();
			Log.e("WellnessCoach", "exception", ex);
		}
		timestamp = date.getTime();
		return timestamp;
	}

	/**
	 * Keeps every character for which Character.isDigit is true, so digits from other scripts stay
	 * too; null gives null and a string with no digits gives "".
	 */
	public static String getNumericInString(String initialString) {
		if (initialString == null) {
			return null;
		}
		StringBuffer intermString = new StringBuffer();
		for (int i = 0; i < initialString.length(); i++) {
			if (Character.isDigit(initialString.charAt(i))) {
				intermString.append(initialString.charAt(i));
			}
		}
		return intermString.toString();
	}

	/**
	 * Scales a design value by screen height over heightBase, with integer division. In portrait
	 * the result is initialSize * height / 568; in landscape it is 1.8 times that, truncated,
	 * unless the top fragment of MTMainActivity's history is not one of the five dashboards, in
	 * which case the larger screen side is used and there is no factor.
	 */
	public static int getRatioForHeight(Activity activity, int initialSize) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		boolean reserverHeight = true;
		if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			reserverHeight = false;
			if (activity instanceof MTMainActivity) {
				MTMainActivity mainActivity = (MTMainActivity) activity;
				if (mainActivity.getHistoryFragment() != null && mainActivity.getHistoryFragment().size() > 0) {
					Fragment fragment = (Fragment) mainActivity.getHistoryFragment().get(mainActivity.getHistoryFragment().size() - 1);

					// Les dashboards gardent le calcul agrandi en paysage
					if (!(fragment instanceof MTDashboardFormFragment) && !(fragment instanceof MTDashboardNutritionFragment)
							&& !(fragment instanceof MTDashboardTensionFragment) && !(fragment instanceof MTDashboardSleepFragment)
							&& !(fragment instanceof MTDashboardWeightsFragment)) {
						// Here the larger side stands in for the height: on a 1920x1080 landscape
						// screen, 10 becomes 10 * 1920 / 568 = 33, while the dashboards give 10 *
						// 1080 / 568 = 19, then 19 * 1.8 = 34.
						if (width > height)
							height = width;
						reserverHeight = true;
					}
				}
			}
		}

		if (reserverHeight) {
			return (initialSize * height / heightBase);
		} else {
			// The integer division runs before the 1.8 factor, so the fraction is dropped twice.
			return (int) ((double) ((initialSize * height / heightBase)) * 1.8);
		}
	}

	/**
	 * Integer-scales a design value by screen width over widthBase: 16 on a 1080-pixel-wide screen
	 * gives 16 * 1080 / 320 = 54.
	 */
	public static int getRatioForWidth(Activity activity, int basicNum) {
		// Le calcul est différent selon l'écran utilisé
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		return (basicNum * width / widthBase);
	}

	/**
	 * Returns a new list of the six device types to scan for each time it is called, so the caller
	 * can change it freely.
	 */
	public static List<DeviceType> getScanDeviceList() {
		List<DeviceType> scanDeviceList = new ArrayList<DeviceType>();
		scanDeviceList.add(DeviceType.SPHYGMOMANOMETER);
		scanDeviceList.add(DeviceType.FAT_SCALE);
		scanDeviceList.add(DeviceType.WEIGHT_SCALE);
		scanDeviceList.add(DeviceType.HEIGHT_RULER);
		scanDeviceList.add(DeviceType.KITCHEN_SCALE);
		scanDeviceList.add(DeviceType.PEDOMETER);
		return scanDeviceList;
	}

	/**
	 * Returns "" when the key is absent.
	 */
	public static String getSharedPreferenceValue(Context context, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String value = settings.getString(key, "");
		return value;
	}

	/**
	 * Returns false when the key is absent.
	 */
	public static boolean getSharedPreferenceValueBoolean(Context context, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean value = settings.getBoolean(key, false);
		return value;
	}

	/**
	 * Returns 0 when the key is absent.
	 */
	public static int getSharedPreferenceValueInt(Context context, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int value = settings.getInt(key, 0);
		return value;
	}

	/**
	 * Returns 0 when the key is absent.
	 */
	public static long getSharedPreferenceValueLong(Context context, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		long value = settings.getLong(key, 0);
		return value;
	}

	/**
	 * Returns the system status bar height in pixels only when hasOnScreenSystemBar finds no
	 * on-screen system bar, otherwise 0; context must be an Activity because that check casts it.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		if (!hasOnScreenSystemBar(context)) {
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = context.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}

	/**
	 * An unknown name gives resource id 0; getString then throws, the exception is logged, and ""
	 * is returned.
	 */
	public static String getStringResourceByName(Context context, String aString) {
		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(aString, "string", packageName);
		try {
			return context.getResources().getString(resId);
		} catch (Exception ex) {
			Log.e("WellnessCoach", "exception", ex);
		}
		return "";
	}

	/**
	 * Epoch milliseconds of a "dd-MMM-yyyy HH:mm:ss" English string, as a double; a string that
	 * fails to parse gives the current time.
	 */
	public static double getTimestamp(String dc) {
		String dateFormat = "dd-MMM-yyyy HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
		Date d = null;
		try {
			d = sdf.parse(dc);
		} catch (Exception ex) {
			d = new Date();
			Log.e("WellnessCoach", "exception", ex);
		}
		double timestamp = d.getTime();
		return timestamp;
	}

	/**
	 * Returns [start, end] in epoch milliseconds for the period that holds initialTimestamp, built
	 * as "dd-MM-yyyy HH:mm:ss" text in the default time zone and parsed back. Starts fall on
	 * 00:00:01 and ends on 23:59:59. An unknown period, or a part of the day that gives no times,
	 * leaves text that cannot be parsed, and the catch returns [0, 0].
	 */
	public static ArrayList<Long> getTimestampsWithPeriod(String period, int timePeriod, long initialTimestamp) {
		try {
			// Récupération de la date correspondant au timestamp initial
			Date initialDate = new Date(initialTimestamp);

			// Définition de l'objet calendar et on le positionne sur la date initiale
			Calendar cal = new GregorianCalendar();
			cal.setTime(initialDate);

			StringBuilder builderTimestamp1 = new StringBuilder();
			StringBuilder builderTimestamp2 = new StringBuilder();
			// La création des timestamsp va être différent selon la périodicité utilisée
			// Une période en jour
			if (period.contentEquals("Day")) {
				builderTimestamp1.append(cal.get(Calendar.DAY_OF_MONTH));
				builderTimestamp1.append("-");
				builderTimestamp1.append(cal.get(Calendar.MONTH) + 1);
				builderTimestamp1.append("-");
				builderTimestamp1.append(cal.get(Calendar.YEAR));
				builderTimestamp1.append(" ");

				// Pour le 2eme timestamp du jour
				builderTimestamp2.append(cal.get(Calendar.DAY_OF_MONTH));
				builderTimestamp2.append("-");
				builderTimestamp2.append(cal.get(Calendar.MONTH) + 1);
				builderTimestamp2.append("-");
				builderTimestamp2.append(cal.get(Calendar.YEAR));
				builderTimestamp2.append(" ");
				// Part of the day 0 is the whole day; 1 to 3 come from
				// recoverTimePeriodNameWithIndex, so index 0 of that table is never reached from
				// here, and any other value leaves a trailing space that fails to parse.
				if (timePeriod == 0) {
					// Tout la journee donc on prend les timestamp 00 a 24h
					builderTimestamp1.append("00:00:01");
					builderTimestamp2.append("23:59:59");
				} else {
					ArrayList<String> resultat = recoverTimePeriodNameWithIndex(timePeriod);
					if (resultat.size() == 2) {
						String builder1 = resultat.get(0);
						builderTimestamp1.append(builder1);
						String builder2 = resultat.get(1);
						builderTimestamp2.append(builder2);
					}
				}
			} else if (period.contentEquals("Night")) {
				// Une période en nuit
				Date todayDate = cal.getTime();
				// A night covers two calendar days, from 00:00:01 the day before the given date to
				// 23:59:59 on that date.
				Date yesterdayDate = new Date(todayDate.getTime() - 1000 * 60 * 60 * 24);
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE);

				String res = dateFormat.format(yesterdayDate) + " 00:00:01";
				builderTimestamp1.append(res);

				res = dateFormat.format(todayDate) + " 23:59:59";
				builderTimestamp2.append(res);

			} else if (period.contentEquals("Week")) {
				// Une période en semaine
				cal.setFirstDayOfWeek(Calendar.MONDAY);
				cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				Date weekstartdate = cal.getTime();
				Date weekenddate = new Date(weekstartdate.getTime() + (6 * 24 * 60 * 60 * 1000));
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE);

				String res = dateFormat.format(weekstartdate) + " 00:00:01";
				builderTimestamp1.append(res);

				res = dateFormat.format(weekenddate) + " 23:59:59";
				builderTimestamp2.append(res);
				System.out.println();

			} else if (period.contentEquals("Month")) {
				// Une période en mois
				int numberDayMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

				// Timestamp 1 = 01/.../...
				builderTimestamp1.append("01-");
				builderTimestamp1.append(cal.get(Calendar.MONTH) + 1);
				builderTimestamp1.append("-");
				builderTimestamp1.append(cal.get(Calendar.YEAR));
				builderTimestamp1.append(" 00:00:01");

				// Timestamp 2 = Le dernier jour du mois
				builderTimestamp2.append(numberDayMonth);
				builderTimestamp2.append("-");
				builderTimestamp2.append(cal.get(Calendar.MONTH) + 1);
				builderTimestamp2.append("-");
				builderTimestamp2.append(cal.get(Calendar.YEAR));
				builderTimestamp2.append(" 23:59:59");
			} else if (period.contentEquals("Year")) {
				// Une période en année
				// Timestamp 1 = 01/01/ anneer
				builderTimestamp1.append("01-01-");
				builderTimestamp1.append(cal.get(Calendar.YEAR));
				builderTimestamp1.append(" 00:00:01");

				// Timestamp 2 = Le dernier jour de l'année
				builderTimestamp2.append("31-12-");
				builderTimestamp2.append(cal.get(Calendar.YEAR));
				builderTimestamp2.append(" 23:59:59");
			}

			// Exécution de la transformation date vers timestamp
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.FRANCE);
			long timestamp1 = sdf.parse(builderTimestamp1.toString()).getTime();
			long timestamp2 = sdf.parse(builderTimestamp2.toString()).getTime();
			ArrayList<Long> result = new ArrayList<Long>();
			result.add(timestamp1);
			result.add(timestamp2);
			return result;
		} catch (Exception ex) {
			Log.e("WellnessCoach", "exception", ex);
			ArrayList<Long> result = new ArrayList<Long>();
			result.add((long) 0);
			result.add((long) 0);
			return result;
		}
	}

	/**
	 * Returns the file "landato.png" in the "images" folder of the app's internal files folder
	 * when type is 1; any other type, or a folder that cannot be created, gives null.
	 */
	public static File getTmpOutputMediaFile(int type, Context context) {
		File imagesDir = new File(context.getFilesDir(), "images");
		if (!imagesDir.exists()) {
			imagesDir.mkdirs();
		}
		File mediaStorageDir = new File(imagesDir.getAbsolutePath());
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Log.d("Landato", "failed to create directory");
		} else if (type == 1) {
			return new File(mediaStorageDir.getPath() + "/landato.png");
		}
		return null;
	}

	/**
	 * Epoch milliseconds of today's local midnight, found by formatting today's date and parsing
	 * it back with "00:00:00"; a failed parse gives the current time.
	 */
	public static double getTodayTimestamp() {
		// Date du jour à minuit
		double timestamp = 0;
		Date tcDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

		String dateText = sdf.format(tcDate) + " " + "00:00:00";

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
		Date date;
		try {
			date = df.parse(dateText);
		} catch (Exception ex) {
			date = new Date();
			Log.e("WellnessCoach", "exception", ex);
		}
		timestamp = date.getTime();
		return timestamp;
	}

	/**
	 * Multiplies the value by the screen density and truncates: 10 at density 3.0 gives 30 pixels,
	 * and 10 at density 1.5 gives 15.
	 */
	public static int getValueInDP(Context context, int pixel) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int fpixels = (int) (pixel * metrics.density);
		return fpixels;
	}

	/**
	 * True only when the string resource parses to exactly 1; a missing or non-numeric value logs
	 * and gives false, and any other number gives false.
	 */
	public static boolean getValueWithKey(Context context, int key) {
		int checkValue;
		try {
			checkValue = Integer.parseInt(context.getResources().getString(key));
		} catch (Exception ex) {
			Log.e("WellnessCoach", "exception", ex);
			return false;
		}

		if (checkValue == 1)
			return true;
		else
			return false;
	}

	/**
	 * Returns the manifest version name, or "0" when the package information cannot be read.
	 */
	public static String getVersion(Context context) {
		// Get the version name of the application.
		PackageInfo pInfo = null;
		String version = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			Log.e("WellnessCoach", "exception", e);
		}
		if (pInfo != null) {
			version = pInfo.versionName;
		} else {
			version = "0";
		}
		return version;
	}

	/**
	 * Epoch milliseconds of local midnight on the Monday of the current Monday-first week, so on a
	 * Sunday it is six days back.
	 */
	public static double getWeekTimestamp() {
		// Date du premier jour de la semaine
		double timestamp = 0;
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		Date tcDate = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

		String dateText = sdf.format(tcDate) + " " + "00:00:00";
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
		Date date;
		try {
			date = df.parse(dateText);
		} catch (Exception ex) {
			date = new Date();
			Log.e("WellnessCoach", "exception", ex);
		}
		timestamp = date.getTime();
		return timestamp;
	}

	/**
	 * Epoch milliseconds of local midnight on the first day of the current year.
	 */
	public static double getYearTimestamp() {
		// Date du premier jour de l'année
		double timestamp = 0;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, 1);

		Date tcDate = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

		String dateText = sdf.format(tcDate) + " " + "00:00:00";

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
		Date date;
		try {
			date = df.parse(dateText);
		} catch (Exception ex) {
			date = new Date();
			Log.e("WellnessCoach", "exception", ex);
		}
		timestamp = date.getTime();
		return timestamp;
	}

	/**
	 * Detects an on-screen navigation bar by comparing the full panel height with the height left
	 * for the app: any positive gap means a bar. getRawHeight is reached through reflection; if
	 * that call fails the raw height stays 0, the gap is negative and the answer is false.
	 */
	private static boolean hasOnScreenSystemBar(Context context) {
		// The cast throws ClassCastException when the context is not an Activity.
		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rawDisplayHeight = 0;
		try {
			Method mGetRawH = Display.class.getMethod("getRawHeight");
			rawDisplayHeight = (Integer) mGetRawH.invoke(display);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		int UIRequestedHeight = 0;
		Point size = new Point();
		display.getSize(size);
		UIRequestedHeight = size.y;
		int diff = rawDisplayHeight - UIRequestedHeight;
		if (diff > 0) {
			return true;
		}

		return false;
	}

	/**
	 * The keyboard is hidden through the field's window token, so the field must be attached to a
	 * window.
	 */
	public static void hideKeyboard(Context activity, EditText editText) {
		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Finds the NumberPicker's inner text field by reflection, taking the declared field whose
	 * type is EditText, and hides the keyboard through its window token. getDeclaredFields reads
	 * only the runtime class itself, so for a subclass of NumberPicker no field is found and
	 * nothing happens.
	 */
	public static void hideKeyboardWithNumberPicker(Context activity, NumberPicker numPicker) {
		EditText editText = null;
		// retrieves all fields from the Number Picker
		Field[] pickerFields = numPicker.getClass().getDeclaredFields();
		// The loop does not stop at the first match, so if several fields are EditText the last
		// one read is used.
		for (Field pf : pickerFields) {
			// find the EditText field in the fields list
			if (EditText.class.equals(pf.getType())) {
				// set access, so you can access it
				try {
					pf.setAccessible(true);
					editText = (EditText) pf.get(numPicker);
				} catch (IllegalAccessException iae) {
					Log.e("WellnessCoach", "exception", iae);
					break;
				}
			}
		}

		// hide keyboard
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Body mass index as weight over height squared, with height given in centimetres: 70 kg at
	 * 175 cm gives 70 / 1.75² = 70 / 3.0625 ≈ 22.86. A height of 0 gives Infinity, not an
	 * exception, since the division is in double.
	 */
	public static float imcWithWeightAndSize(double weight, double sizeBase) {
		// La taille est en cm
		// mais le calcul de l'imc utilise des mètres
		float imc;
		double size;
		double weightToUse = weight;
		double sizeToUse = sizeBase / 100;
		size = sizeToUse;
		imc = (float) (weightToUse / (size * size));
		return imc;
	}

	/**
	 * Creates the avatar folder, with any missing parents, when it does not exist yet; the result
	 * of mkdirs is not checked.
	 */
	private static void initAvatarDirectory() {
		File f = new File(AVATAR_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * The final label must be two letters or more. A null email throws NullPointerException.
	 */
	public static boolean isValidEmailAddress(String email) {
		String ePattern = "[a-zA-Z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
		java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern, Pattern.CASE_INSENSITIVE);
		java.util.regex.Matcher m = p.matcher(email);
		// matches requires the whole string to fit the pattern, so a leading or trailing space
		// makes the address invalid.
		return m.matches();
	}

	public static void loadUrl(Context context, String link) {
		String url = link;

		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}

	/**
	 * Turns fractional hours into text: 1.5 gives hours 1 and minutes 30, so "1h30" with
	 * firstPattern. Otherwise the unit words come from the string resources, lowercased, and every
	 * "s" is removed when the count is 0 or 1. Minutes are truncated, so 1.999 gives 59, not 60.
	 */
	public static String numberToTimeString(Context context, double number, boolean firstPattern) {
		int hours = (int) number;
		int minutes = (int) (60 * (number - hours));

		String hoursString = String.valueOf(hours);
		String minutesString = "";
		if (firstPattern) {
			hoursString += "h";
		} else {
			hoursString += " ";
			if (hours > 1) {
				hoursString += context.getResources().getString(R.string.heures).toLowerCase(Locale.FRANCE);
			} else {
				hoursString += context.getResources().getString(R.string.heures).toLowerCase(Locale.FRANCE).replace("s", "");
			}
			hoursString += " ";
		}

		minutesString = minutes < 10 ? "0" : "";
		minutesString += String.valueOf(minutes);
		if (!firstPattern) {
			minutesString += " ";
			if (minutes > 1) {
				minutesString += context.getResources().getString(R.string.minutes).toLowerCase(Locale.FRANCE);
			} else {
				minutesString += context.getResources().getString(R.string.minutes).toLowerCase(Locale.FRANCE).replace("s", "");
			}
		}

		return hoursString + minutesString;

	}

	/**
	 * Places a bedtime and a wake time in "HH:mm:ss" on real dates: the wake time is always today,
	 * and the bedtime moves to yesterday when it is later than the wake time. For "22:45:00" and
	 * "06:30:00" that gives yesterday 22:45 and today 06:30. It returns null when either string is
	 * not in three colon-separated parts; an hour or minute that fails to parse counts as 0, and
	 * seconds are ignored.
	 */
	public static ArrayList<Date> recoverGoodDateWithBedTime(String timeStart, String timeStop) {
		ArrayList<Date> arrayDate = new ArrayList<Date>();

		// On controle les timeStart et timeStop
		String[] arrayTimes = timeStart.split(":");
		if (arrayTimes.length != 3) {
			return null;
		}
		arrayTimes = timeStop.split(":");
		if (arrayTimes.length != 3) {
			return null;
		}

		// On va voir si c'est pas le meme jour
		Date datePossible = null;
		Date dateBase = dateWithoutTime(new Date());
		int timeStartHour = 0, timeStartMinute = 0;
		int timeStopHour = 0, timeStopMinute = 0;
		try {
			arrayTimes = timeStart.split(":");
			timeStartHour = Integer.parseInt(arrayTimes[0]);
		} catch (Exception ex) {
			timeStartHour = 0;
			Log.e("WellnessCoach", "exception", ex);
		}
		try {
			timeStartMinute = Integer.parseInt(arrayTimes[1]);
		} catch (Exception ex) {
			timeStartMinute = 0;
			Log.e("WellnessCoach", "exception", ex);
		}
		try {
			arrayTimes = timeStop.split(":");
			timeStopHour = Integer.parseInt(arrayTimes[0]);
		} catch (Exception ex) {
			timeStopHour = 0;
			Log.e("WellnessCoach", "exception", ex);
		}
		try {
			timeStopMinute = Integer.parseInt(arrayTimes[1]);
		} catch (Exception ex) {
			timeStopMinute = 0;
			Log.e("WellnessCoach", "exception", ex);
		}

		if (timeStartHour > timeStopHour) {
			// Reveil le lendemain, il faudra enlever un jour a la dateBase pour s'intercaler le temps de la nuit
			datePossible = new Date(dateBase.getTime() - 24 * 60 * 60 * 1000);
		} else if (timeStartHour < timeStopHour) {
			// Reveil le jour meme, il n'y a rien a remodeler
			datePossible = dateBase;
		} else {
			// On regarde au niveau des minutes
			if (timeStartMinute > timeStopMinute) {
				// Reveil le lendemain, il faudra enlever un jour a la dateBase pour s'intercaler le temps de la nuit
				datePossible = new Date(dateBase.getTime() - 24 * 60 * 60 * 1000);
			} else if (timeStartMinute <= timeStopMinute) {
				// Reveil le jour meme, il n'y a rien a remodeler ou on a pris la meme heure de debut qu'arriver
				datePossible = dateBase;
			}
		}

		// The start is offset from datePossible but the stop from dateBase, which is what makes a
		// night cross midnight; equal start and stop give the same instant twice.
		Date date0 = new Date(datePossible.getTime() + (timeStartHour * 60 * 60 * 1000) + (timeStartMinute * 60 * 1000));
		arrayDate.add(date0);
		Date date1 = new Date(dateBase.getTime() + (timeStopHour * 60 * 60 * 1000) + (timeStopMinute * 60 * 1000));
		arrayDate.add(date1);

		// On retourne le tableau
		return arrayDate;
	}

	/**
	 * Maps a part of the day to its start and end times as "HH:mm:ss": 0 is morning, 1 afternoon,
	 * 2 evening and 3 the whole day; any other value gives an empty list, which callers test
	 * through its size.
	 */
	public static ArrayList<String> recoverTimePeriodNameWithIndex(int timePeriod) {
		ArrayList<String> resultat = new ArrayList<String>();
		switch (timePeriod) {
			case 0:
				// 06h - 12h
				resultat.add("06:00:00");
				resultat.add("11:59:59");
				break;
			case 1:
				// 12h - 18h
				resultat.add("12:00:00");
				resultat.add("17:59:59");
				break;
			case 2:
				// 18h-24h
				resultat.add("18:00:00");
				resultat.add("23:59:59");
				break;
			case 3:
				// Reveil donc on prend tout la journée
				resultat.add("00:00:01");
				resultat.add("23:59:59");
				break;

			default:
				break;
		}
		return resultat;
	}

	/**
	 * Built lazily on the first call of removeAccents and kept for the rest of the process; it
	 * holds only single Latin-1 characters.
	 */
	private static Map<Character, Character>	mapNorm;

	/**
	 * Swaps each accented Latin-1 letter, and a few symbols, for one plain character at the same
	 * position, so the length never changes: "Été" becomes "Ete" and "Ç" becomes "C". Characters
	 * not in the map, such as 'Ý', stay as they are, and null gives "".
	 */
	public static String removeAccents(String text) {

		if ((mapNorm == null) || (mapNorm.size() == 0)) {

			mapNorm = new HashMap<Character, Character>();
			mapNorm.put('\u00C0', 'A');
			mapNorm.put('\u00C1', 'A');
			mapNorm.put('\u00C2', 'A');
			mapNorm.put('\u00C3', 'A');
			mapNorm.put('\u00C4', 'A');
			mapNorm.put('\u00C8', 'E');
			mapNorm.put('\u00C9', 'E');
			mapNorm.put('\u00CA', 'E');
			mapNorm.put('\u00CB', 'E');
			mapNorm.put('\u00CD', 'I');
			mapNorm.put('\u00CC', 'I');
			mapNorm.put('\u00CE', 'I');
			mapNorm.put('\u00CF', 'I');
			mapNorm.put('\u00D9', 'U');
			mapNorm.put('\u00DA', 'U');
			mapNorm.put('\u00DB', 'U');
			mapNorm.put('\u00DC', 'U');
			mapNorm.put('\u00D2', 'O');
			mapNorm.put('\u00D3', 'O');
			mapNorm.put('\u00D4', 'O');
			mapNorm.put('\u00D5', 'O');
			mapNorm.put('\u00D6', 'O');
			mapNorm.put('\u00D1', 'N');
			mapNorm.put('\u00C7', 'C');

			// ªº§²³¹

			mapNorm.put('\u00AA', 'A');
			mapNorm.put('\u00BA', 'O');
			mapNorm.put('\u00A7', 'S');
			mapNorm.put('\u00B3', '3');
			mapNorm.put('\u00B2', '2');
			mapNorm.put('\u00B9', '1');

			mapNorm.put('\u00E0', 'a');
			mapNorm.put('\u00E1', 'a');
			mapNorm.put('\u00E2', 'a');
			mapNorm.put('\u00E3', 'a');
			mapNorm.put('\u00E4', 'a');
			mapNorm.put('\u00E8', 'e');
			mapNorm.put('\u00E9', 'e');
			mapNorm.put('\u00EA', 'e');
			mapNorm.put('\u00EB', 'e');
			mapNorm.put('\u00ED', 'i');
			mapNorm.put('\u00EC', 'i');
			mapNorm.put('\u00EE', 'i');
			mapNorm.put('\u00EF', 'i');
			mapNorm.put('\u00F9', 'u');
			mapNorm.put('\u00FA', 'u');
			mapNorm.put('\u00FB', 'u');
			mapNorm.put('\u00FC', 'u');
			mapNorm.put('\u00F2', 'o');
			mapNorm.put('\u00F3', 'o');
			mapNorm.put('\u00F4', 'o');
			mapNorm.put('\u00F5', 'o');
			mapNorm.put('\u00F6', 'o');
			mapNorm.put('\u00F1', 'n');
			mapNorm.put('\u00E7', 'c');
		}

		if (text == null) return "";

		StringBuilder strBuilder = new StringBuilder(text);
		Character c;

		for (int i = 0; i < text.length(); i++) {

			c = mapNorm.get(strBuilder.charAt(i));

			if (c != null) strBuilder.setCharAt(i, c);
		}

		return strBuilder.toString();
	}

	/**
	 * Tags become spaces. A "<" left open at a line end is cut to the newline. A leftover ">"
	 * drops the text before it, for example when the string starts mid-tag. "&nbsp;" and "&amp;"
	 * also become spaces.
	 */
	public static String removeHtml(String chaine) {
		// A null input throws NullPointerException; the replacements run in the order written, so
		// whole tags are removed before the cut up to the first remaining ">".
		return chaine.replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " ").trim();
	}

	/**
	 * Rescales a view built for the reference screen: positive width and height (MATCH_PARENT and
	 * WRAP_CONTENT are negative and skipped), padding except for EditText, margins for the given
	 * layout type, and text size. Every value goes through getRatioForHeight, widths included.
	 * Each call scales again from the current values, so calling it twice on one view scales it
	 * twice.
	 */
	public static void scaleView(Activity activity, View v, LayoutType layoutType) {
		// On change la width / Height
		if (v.getLayoutParams().width > 0)
			v.getLayoutParams().width = getRatioForHeight(activity, v.getLayoutParams().width);
		if (v.getLayoutParams().height > 0)
			v.getLayoutParams().height = getRatioForHeight(activity, v.getLayoutParams().height);

		// On change le padding
		if (!(v instanceof EditText)) {
			int paddingLeft, paddingTop, paddingRight, paddingBottom;
			paddingLeft = v.getPaddingLeft();
			paddingTop = v.getPaddingTop();
			paddingRight = v.getPaddingRight();
			paddingBottom = v.getPaddingBottom();
			paddingLeft = getRatioForHeight(activity, paddingLeft);
			paddingTop = getRatioForHeight(activity, paddingTop);
			paddingRight = getRatioForHeight(activity, paddingRight);
			paddingBottom = getRatioForHeight(activity, paddingBottom);
			v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}

		// layoutType must match the real class of the view's LayoutParams, or the cast throws
		// ClassCastException.
		switch (layoutType) {
			case FrameLayout:
				((FrameLayout.LayoutParams) v.getLayoutParams()).topMargin = getRatioForHeight(activity, ((FrameLayout.LayoutParams) v.getLayoutParams()).topMargin);
				((FrameLayout.LayoutParams) v.getLayoutParams()).bottomMargin = getRatioForHeight(activity,
						((FrameLayout.LayoutParams) v.getLayoutParams()).bottomMargin);
				((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin = getRatioForHeight(activity, ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin);
				((FrameLayout.LayoutParams) v.getLayoutParams()).rightMargin = getRatioForHeight(activity,
						((FrameLayout.LayoutParams) v.getLayoutParams()).rightMargin);
				break;
			case LinearLayout:
				((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin = getRatioForHeight(activity, ((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin);
				((LinearLayout.LayoutParams) v.getLayoutParams()).bottomMargin = getRatioForHeight(activity,
						((LinearLayout.LayoutParams) v.getLayoutParams()).bottomMargin);
				((LinearLayout.LayoutParams) v.getLayoutParams()).leftMargin = getRatioForHeight(activity, ((LinearLayout.LayoutParams) v.getLayoutParams()).leftMargin);
				((LinearLayout.LayoutParams) v.getLayoutParams()).rightMargin = getRatioForHeight(activity,
						((LinearLayout.LayoutParams) v.getLayoutParams()).rightMargin);
				break;
			case RelativeLayout:
				((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin = getRatioForHeight(activity, ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin);
				((RelativeLayout.LayoutParams) v.getLayoutParams()).bottomMargin = getRatioForHeight(activity,
						((RelativeLayout.LayoutParams) v.getLayoutParams()).bottomMargin);
				((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin = getRatioForHeight(activity, ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin);
				((RelativeLayout.LayoutParams) v.getLayoutParams()).rightMargin = getRatioForHeight(activity,
						((RelativeLayout.LayoutParams) v.getLayoutParams()).rightMargin);
				break;
			default:
				break;
		}
		// EditText extends TextView, so an EditText also takes this first branch and gets its text
		// size scaled here.
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
			float sizeText = tv.getTextSize();
			// The text size is in pixels, truncated to an int, scaled, then set back in pixel
			// units so no density conversion is applied a second time.
			sizeText = getRatioForHeight(activity, (int) sizeText);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText);
		} else if (v instanceof EditText) {
			EditText tv = (EditText) v;
			tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
			float sizeText = tv.getTextSize();
			sizeText = getRatioForHeight(activity, (int) sizeText);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText);
		}
	}

	/**
	 * Opens a mail chooser to the support address, with a subject made of a prefix, the device
	 * name, the Android release and the app's version name and code. isContact picks the "Contact
	 * - " prefix and the contact text, otherwise "Avis - " and the error text. When isError is
	 * true the process exits straight after starting the chooser.
	 */
	public static void sendContactMail(Context context, boolean isError, boolean isContact) {
		// Get the version of the application and the current system information.
		String version = "";
		String device = MTUtils.getDeviceName();
		String androidInformation = Build.VERSION.RELEASE;
		String message, subject;
		int versionCode = 0;

		try {
			// If the package information cannot be read, the version stays "" and the code 0 in
			// the subject.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (isContact) {
			subject = "Contact - ";
			subject += device + " Android : " + androidInformation + " WellnessCoach " + version + " (" + versionCode + ")";
			message = context.getString(R.string.texte_email_contact);
		} else {
			subject = "Avis - ";
			subject += device + " Android : " + androidInformation + " WellnessCoach " + version + " (" + versionCode + ")";
			message = context.getString(R.string.texte_email_erreur);
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("plain/text");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@support.example" + "\0" });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);

		context.startActivity(Intent.createChooser(sendIntent, "contact"));

		if (isError) {
			System.exit(1);
		}
	}

	/**
	 * Saves the bitmap to the cache under "landato.png" through createCachedFile, then builds and
	 * returns, without starting it, a send intent carrying the subject, body, one CC address and a
	 * content URI for that file. A failed write is only printed, and the intent is still returned.
	 */
	public static Intent sendScreenshot(Activity activity, String subject, String body, String cc, Bitmap bitmap) {

		try {
			MTUtils.createCachedFile(activity, "landato.png", bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("image/jpeg");
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		email.putExtra(android.content.Intent.EXTRA_TEXT, body);
		String[] ccArray = { cc };
		email.putExtra(Intent.EXTRA_CC, ccArray);
		Uri uri = Uri.parse("content://com.landato.welnesscoach.provider/landato.png");
		email.putExtra(Intent.EXTRA_STREAM, uri);

		// The second setType replaces "image/jpeg", so the intent is offered to mail apps.
		email.setType("message/rfc822");

		return email;
	}

	/**
	 * Writes String, Boolean, Long or Integer values under key and commits synchronously; any
	 * other type, or null, writes nothing, though commit still runs.
	 */
	public static void setSharedPreferenceValue(Context context, String key, Object object) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = settings.edit();

		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		}

		editor.commit();
	}

	public static void showKeyboard(Context activity, EditText editText) {
		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is only a request, so the system can decline to show the keyboard.
		mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Turns seconds since midnight into "HHhMM": 27000 gives "07h30". A value above 86400 loses
	 * one day once, so 90000 gives "01h00", while exactly 86400 is kept and gives "24h00". Seconds
	 * are dropped.
	 */
	public static String stringWithHourAndMinuteWithNumber(Context context, double number) {
		String result = "";
		if (number > 86400)
			number -= 86400;

		int hour = (int) (number / 60 / 60);
		int minute = (int) (number % 3600 / 60);
		result += String.format("%02d", hour) + "h";
		result += String.format("%02d", minute);

		return result;
	}

	/**
	 * Turns "HH:mm:ss", spaces removed first, into seconds from the hours and minutes only:
	 * "07:30:15" gives 27000. A string that is not in three parts gives 0, and a part that is not
	 * a number throws NumberFormatException.
	 */
	public static int timeIntFormatWithString(String time) {
		int value = 0;
		String[] tabTime;
		// On regarde si c'est bien dans le bon format
		time = time.replace(" ", "");
		tabTime = time.split(":");
		if (tabTime != null && tabTime.length == 3) {
			value = Integer.parseInt(tabTime[0]) * 60 * 60 + Integer.parseInt(tabTime[1]) * 60;
		}
		return value;
	}

	/**
	 * Moves a timestamp by a fixed number of whole days: Day and Night use number days, Week 7 per
	 * unit, Month 31 and Year 365, and an unknown non-empty period falls back to days. A Week with
	 * number 2 adds 1,209,600,000 ms; a negative number moves back, and a null or empty period
	 * gives 0.
	 */
	public static long timestampForPeriod(long timestamp_initial, String period, int number) {
		Date initialDate = new Date(timestamp_initial);

		long finalTimestamp = DAY_MILLIS * number;
		if (period != null && period.length() > 0) {
			if (period.contentEquals("Day")) {
				finalTimestamp = DAY_MILLIS * number;
			} else if (period.contentEquals("Night")) {
				finalTimestamp = DAY_MILLIS * number;
			} else if (period.contentEquals("Week")) {
				finalTimestamp = DAY_MILLIS * (long) 7 * number;
			} else if (period.contentEquals("Month")) {
				finalTimestamp = DAY_MILLIS * (long) 31 * number;
			} else if (period.contentEquals("Year")) {
				finalTimestamp = DAY_MILLIS * (long) 365 * number;
			}
			Date finalDate = new Date(initialDate.getTime() + finalTimestamp);
			return finalDate.getTime();
		}
		return 0;
	}

	/**
	 * Inverse of imcWithWeightAndSize, with height in centimetres: an index of 22.86 at 175 cm
	 * gives 22.86 × 1.75² ≈ 70.0 kg.
	 */
	public static float weightWithImcAndSize(double imc, double sizeBase) {
		// La taille est en cm
		// mais le calcul de l'imc utilise des mètres
		float weight;
		double size;
		double sizeToUse = sizeBase / 100;
		size = sizeToUse;
		weight = (float) (size * size * imc);
		return weight;
	}
}
