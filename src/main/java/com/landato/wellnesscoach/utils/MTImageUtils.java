package com.landato.wellnesscoach.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MTImageUtils {

	/**
	 * Function to get the bitmap from the view passed
	 * @param view
	 * @param totalWidth
	 * @param totalHeight
	 * @return
	 */
	public static Bitmap getBitmapFromView(View view, int totalWidth, int totalHeight) {
		// The bitmap size comes from the arguments, not from the view, so anything beyond it is
		// clipped. The background is drawn first, red if the view has none, and the view is drawn
		// on top.
		Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth,totalHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null)  
			bgDrawable.draw(canvas);   
		else   
			canvas.drawColor(Color.RED);
		view.draw(canvas);
		return returnedBitmap;
	}

	// Rounds the corner of the passed bitmap
	public static Bitmap getRoundCornerBitmap(Bitmap bm, int radius) {
		int width = bm.getWidth(); 
		int height = bm.getHeight(); 

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		final float r = (float) radius;

		paint.setAntiAlias(true);
		// Clears to transparent so the area outside the rounded rectangle stays at alpha 0.
		canvas.drawARGB(0, 0, 0, 0);  
		paint.setColor(color);  
		canvas.drawRoundRect(rectF, r, r, paint);  

		// SRC_IN keeps the picture only where the rounded shape was painted.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, rect, rect, paint);  

		// Repaints everything above the bottom radius strip as a plain rectangle, so only the two
		// bottom corners stay rounded. For example, height 100 with radius 10 squares rows 0 to
		// 89.
		Rect rectBottom = new Rect(0, 0, width, height - radius);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setColor(color);
		canvas.drawRect(rectBottom, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, rect, rect, paint);  

		return output;
	}

	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity  activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Display.getSize exists from API 13. Older devices use getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			return size.x;
		} else {
			return display.getWidth();
		}
	}

	/**
	 * Create a resized bitmap from picture, decoding it with a sample size.
	 * 
	 * @param path
	 *            File path and name to the image
	 * @param width1
	 *            The required final image resize maximum width
	 * @param height1
	 *            The required final image resize maximum height
	 * @param exactScale
	 *            If true, the image will be rescaled to the exact width
	 *            and height. If false, the sampled image is returned as decoded
	 * @return The resized bitmap
	 */
	public static Bitmap loadResizedBitmap(String path, int width1, int height1,
			boolean exactScale) {
		Bitmap scaledPhoto = null;
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		bfOptions.inJustDecodeBounds = true;
		bfOptions.inPurgeable = true;

		BitmapFactory.decodeFile(path, bfOptions);
		// A file with no readable dimensions yields null.
		if (bfOptions.outHeight > 0 && bfOptions.outWidth > 0) {
			bfOptions.inJustDecodeBounds = false;
			// Finds the first sample size at which either side reaches its limit, then steps back
			// one so both sides stay above it. For example, 4000x3000 for 800x600 stops at 5 and
			// decodes at 4, giving 1000x750. An image already smaller ends at 1, which is full
			// size. The decoder may round to a power of two.
			bfOptions.inSampleSize = 2;
			while (bfOptions.outWidth / bfOptions.inSampleSize > width1
					&& bfOptions.outHeight / bfOptions.inSampleSize > height1) {
				bfOptions.inSampleSize++;
			}
			bfOptions.inSampleSize--;
			scaledPhoto = BitmapFactory.decodeFile(path, bfOptions);

			// The exact scale ignores the aspect ratio.
			if ((scaledPhoto != null) && exactScale) {
				scaledPhoto = Bitmap.createScaledBitmap(scaledPhoto, width1,
						height1, false);
			}
		}
		return scaledPhoto;
	}

	/**
	 * Round a bitmap from one picture path and write it (rotated by the given angle) at destination path 
	 * @param bmpPath 
	 * 			Path of the photo to load
	 * @param pathToWrite
	 * 			Path of the destination
	 * @param angleRotate
	 * 			Rotation angle in degrees
	 * @return true if loading and writing work
	 */
	public static boolean roundBitmap(String bmpPath, String pathToWrite, int angleRotate) {
		// A source that cannot be decoded writes nothing and returns false.
		try{
			//load image from the path
			Bitmap bitmap = BitmapFactory.decodeFile(bmpPath);
			if (bitmap!=null) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				Matrix mtx = new Matrix();
				// With a matrix, createBitmap sizes the output to the rotated bounds, so 90
				// degrees swaps w and h.
				mtx.postRotate(angleRotate);

				// Rotating Bitmap & convert to circular bitmap
				Bitmap rotatedBMP = Bitmap.createBitmap(bitmap,0,0,w,h, mtx, true);        
				Bitmap roundBMP = MTUtils.getCroppedBitmap(rotatedBMP);

				//writing the file
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG keeps the transparency outside the circle. The quality value has no effect
				// for PNG.
				roundBMP.compress(Bitmap.CompressFormat.PNG, 100, stream);
				File f = new File(pathToWrite);
				// Parent folders are created first, and an existing file is overwritten.
				f.getParentFile().mkdirs();
				f.createNewFile();
				FileOutputStream fo = new FileOutputStream(f); 
				try {
					fo.write(stream.toByteArray());
				} finally {
					fo.close();
				}
			} else {
				return false;
			}
		}catch(FileNotFoundException  e){
			Log.e("WellnessCoach", "exception", e);
			return false;
		}catch(IOException  e){
			Log.e("WellnessCoach", "exception", e);
			return false;
		}

		return true;
	}
}
