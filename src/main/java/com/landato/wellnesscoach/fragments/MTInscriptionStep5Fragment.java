/*
 * Runs step 5 of a sign-up flow hosted by MTMainActivity, where the user takes a photo with
 * MTCameraActivity, picks an image from the gallery, or skips. onAttach stores the host activity,
 * and onActivityCreated then lays out the screen, so the activity must be set before construct
 * runs. galerieAction stores the avatar file URI in mImageCaptureUri, and a successful gallery
 * result copies the picked image into that file. It then reads its EXIF rotation, center-crops it
 * to 300x300, saves it as a PNG and hands it to MTImageUtils.roundBitmap. Camera and cancelled
 * results, and a finished gallery result, push step 6 with the profile and the two flags.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTCameraActivity;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTImageUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MTInscriptionStep5Fragment extends Fragment{

	/**
	 * Set in onAttach by a cast, so hosting this fragment in any other activity throws there;
	 * construct, initNavbar, nextAction and onActivityResult all rely on it.
	 */
	private MTMainActivity activity;

	//Var
	private final int PICK_FROM_CAMERA = 2;
	/**
	 * Request codes for startActivityForResult; onActivityResult processes images only for
	 * PICK_FROM_FILE, and a camera result just advances to step 6.
	 */
	private final int PICK_FROM_FILE = 3;
	/**
	 * Destination of the gallery copy, set in galerieAction before the picker opens and rebuilt in
	 * onActivityResult if it is null.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Both flags are only forwarded to step 6; fromAddAccount also decides whether initNavbar
	 * shows the menu icon.
	 */
	private boolean fromAddAccount = false;
	private boolean fromOlder = false;
	private MTUser profil;

	//Constructor
	public MTInscriptionStep5Fragment() {
		super();
	}

	/**
	 * Needs getView() and activity, which is why it is called from onActivityCreated. Each widget
	 * is scaled with the LayoutType of its parent, and the three listeners are attached last.
	 */
	private void construct() {
		// Nav bar
		this.initNavbar();


		//Widgets
		TextView titre = (TextView)getView().findViewById(R.id.inscriptionStep5TitleTextView);
		MTUtils.scaleView(this.activity, titre, LayoutType.LinearLayout);
		titre.setTypeface(MTFonts.getOpenSemibold(this.activity));
		
		LinearLayout contner = (LinearLayout)getView().findViewById(R.id.inscriptionStep5ContentLayout);
		MTUtils.scaleView(this.activity, contner, LayoutType.LinearLayout);

		ImageView imageView = (ImageView)getView().findViewById(R.id.inscriptionStep5IndicatorImageView);
		MTUtils.scaleView(this.activity, imageView, LayoutType.LinearLayout);

		TextView description = (TextView)getView().findViewById(R.id.inscriptionStep5DescriptionTextView);
		MTUtils.scaleView(this.activity, description, LayoutType.LinearLayout);
		description.setTypeface(MTFonts.getOpenLight(this.activity));

		RelativeLayout photoLayout = (RelativeLayout)getView().findViewById(R.id.inscriptionStep5PhotoLayout);
		MTUtils.scaleView(this.activity, photoLayout, LayoutType.LinearLayout);
		ImageView photoImageView = (ImageView)getView().findViewById(R.id.inscriptionStep5PhotoPictoImageView);
		// The picto and label sit inside the photo RelativeLayout, so they are scaled as
		// RelativeLayout children, unlike their container.
		MTUtils.scaleView(this.activity, photoImageView, LayoutType.RelativeLayout);
		TextView photoTextView = (TextView)getView().findViewById(R.id.inscriptionStep5PhotoTextView);
		MTUtils.scaleView(this.activity, photoTextView, LayoutType.RelativeLayout);
		photoTextView.setTypeface(MTFonts.getMisoBold(this.activity));

		RelativeLayout galerieLayout = (RelativeLayout)getView().findViewById(R.id.inscriptionStep5GalerieLayout);
		MTUtils.scaleView(this.activity, galerieLayout, LayoutType.LinearLayout);
		ImageView galerieImageView = (ImageView)getView().findViewById(R.id.inscriptionStep5GaleriePictoImageView);
		MTUtils.scaleView(this.activity, galerieImageView, LayoutType.RelativeLayout);
		TextView galerieTextView = (TextView)getView().findViewById(R.id.inscriptionStep5GalerieTextView);
		MTUtils.scaleView(this.activity, galerieTextView, LayoutType.RelativeLayout);
		galerieTextView.setTypeface(MTFonts.getMisoBold(this.activity));

		View separator = getView().findViewById(R.id.inscriptionStep5SeparatorView);
		MTUtils.scaleView(this.activity, separator, LayoutType.LinearLayout);

		TextView passerTextView = (TextView)getView().findViewById(R.id.inscriptionStep5PasserTextView);
		MTUtils.scaleView(this.activity, passerTextView, LayoutType.LinearLayout);
		passerTextView.setTypeface(MTFonts.getMisoBold(this.activity));

		
		// Skipping goes straight to step 6 without any picture.
		passerTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MTInscriptionStep5Fragment.this.nextAction();
				
			}
		});
		
		//Listeners
		galerieLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTInscriptionStep5Fragment.this.galerieAction();
			}
		});
		
		photoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTInscriptionStep5Fragment.this.photoAction();
			}
		});
		
		
		
	}
	
	/**
	 * The avatar URI is stored before launching, because onActivityResult copies into that file.
	 * It reads only data.getData(), not any returned bitmap extra. If launching fails, the error
	 * is logged and the user stays on this step.
	 */
	private void galerieAction(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");

		mImageCaptureUri = Uri.fromFile(new File(MTUtils.getAvatarImagePath()));

		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_FROM_FILE);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
	}
	
	/**
	 * The profile is forwarded only when set, while both flags are always passed, so step 6 sees
	 * the same context as this step.
	 */
	private void nextAction(){
		MTInscriptionStep6Fragment fragment = new MTInscriptionStep6Fragment();
		if(this.profil != null)
			fragment.setProfil(this.profil);
		fragment.setFromOlder(this.fromOlder);
		fragment.setFromAddAccount(this.fromAddAccount);
		this.activity.pushFragment(fragment, true);
	}
	
	/**
	 * The camera result is not read here; onActivityResult just moves to step 6 when the request
	 * code is PICK_FROM_CAMERA.
	 */
	private void photoAction(){
		Intent intent = new Intent();
		intent.setClass(this.activity, MTCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
		
		((Activity)this.getActivity()).overridePendingTransition(R.anim.right_translate, R.anim.left_translate);
	}

	/**
	 * Mirrors the bitmap left to right with a scale of -1 on x, returning a new bitmap of the same
	 * size with filtering on.
	 */
	public Bitmap flipImage(Bitmap src) {
		// create new matrix for transformation
		Matrix matrix = new Matrix();
		// if vertical axis
		matrix.preScale(-1.0f, 1.0f);
		// return transformed image
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);			
	}


	public MTUser getProfil() {
		return this.profil;
	}

	/**
	 * Returns the DATA column of the first row for the URI, or null when the query yields no
	 * cursor.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);

		if (cursor == null) {
			return null;
		}
		else {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
	}

	/**
	 * Switches the host to the default bar with the custom back button. The bar height and the
	 * main frame's top margin both use the same scaled 96, so content starts right below the bar.
	 * The casts require both parents to be RelativeLayouts.
	 */
	public void initNavbar() {
		this.activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		this.activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		this.activity.getNavBackButtonLayout().setVisibility(View.VISIBLE);
		this.activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);
		this.activity.getNavMenuImageView().setVisibility(this.fromAddAccount ? View.VISIBLE : View.GONE);

		LayoutParams paramsDefault = (LayoutParams)this.activity.getNavLayoutParent().getLayoutParams();
		paramsDefault.height = MTUtils.getRatioForHeight(this.activity, 96);

		LayoutParams params = (LayoutParams)this.activity.getMainFrame().getLayoutParams();
		params.topMargin = MTUtils.getRatioForHeight(this.activity, 96);
	}

	public boolean isFromAddAccount() {
		return this.fromAddAccount;
	}

	public boolean isFromOlder() {
		return this.fromOlder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.construct();
	}

	/**
	 * Any result other than RESULT_OK skips all image work and only advances.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			String path = null;

			if (requestCode == PICK_FROM_FILE) {
				if (data == null) {
					return;
				}

				if (requestCode == PICK_FROM_FILE) {
					// The copy target is the avatar file chosen in galerieAction, not the returned
					// intent. It is rebuilt from the same avatar path if the fragment was
					// recreated while the picker was open.
					if (mImageCaptureUri == null) {
						mImageCaptureUri = Uri.fromFile(new File(MTUtils.getAvatarImagePath()));
					}
					path = mImageCaptureUri.getPath();
				}

				if (path == null || path == "") {
					return;
				}

				try {
					// Copies the picked content into the avatar file in 1024-byte chunks. If the
					// output file cannot be opened, the input is closed and the error rethrown to
					// the outer catch. A failed copy logs and returns without advancing to step 6.
					InputStream in = null;
					Uri originalUri = data.getData();
					in = activity.getContentResolver().openInputStream(originalUri);

					OutputStream out;
					try {
						out = new FileOutputStream(path);
					} catch (IOException e) {
						in.close();
						throw e;
					}

					try {
						try {
							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
							out.flush();
						} finally {
							out.close();
						}
					} catch (Exception e) {
						Log.e("WellnessCoach", "exception", e);
						in.close();
						return;
					}
					try {
						in.close();
					} catch (Exception e) {
						Log.e("WellnessCoach", "exception", e);
					}
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
					return;
				}

				// If the EXIF data cannot be read, orientation stays normal and degrees stays 0.
				ExifInterface exif = null;
				boolean isRotate = false;
				try {
					exif = new ExifInterface(path);
					isRotate = true;
				} catch (IOException e1) {
					Log.e("WellnessCoach", "exception", e1);
				}

				int orientation = ExifInterface.ORIENTATION_NORMAL;

				if (isRotate) {
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				}

				// Only the three rotation tags map to degrees, for example ROTATE_90 gives 90; any
				// other value, flips included, gives 0. The angle is applied later by roundBitmap,
				// not to this crop.
				int degrees = 0;

				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					degrees = 90;
				}
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					degrees = 180;
				}
				else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					degrees = 270;
				}

				try {
					// Only a bitmap at least 300 pixels on both sides is cropped; a smaller one is
					// saved whole.
					Bitmap bitmap = MTImageUtils.loadResizedBitmap(path, 300, 300, false);
					
					int heightBitmap = bitmap.getHeight();
					int widhtBitmap = bitmap.getWidth();

					// Takes a centered 300x300 window. For 400x300, x=(400-300)/2=50 and y=0; for
					// 300x500, x=0 and y=100; for 400x400, x=y=50; an exact 300x300 gives 0,0.
					if(widhtBitmap >= 300 && heightBitmap >= 300){
						// couper juste le milieu
						
						if(widhtBitmap > heightBitmap){
							//widht > height
							
							int x = (bitmap.getWidth() - 300) / 2;
							int y = bitmap.getHeight() - 300;
							if (y > 0) {
								y = y / 2;
							} else {
								y = 0;
							} 
							
							bitmap = Bitmap.createBitmap(bitmap, x, y, 300, 300, null, false);
						} else if(widhtBitmap < heightBitmap){
							int x = bitmap.getWidth() - 300;
							int y = (bitmap.getHeight() - 300) / 2;
							if (x > 0) {
								x = x / 2;
							} else {
								x = 0;
							}
							bitmap = Bitmap.createBitmap(bitmap, x, y, 300, 300, null, false);
						} else if(widhtBitmap == heightBitmap){
							int x = bitmap.getWidth() - 300;
							int y = bitmap.getHeight() - 300;
							if (y > 0) {
								y = y / 2;
							} else {
								y = 0;
							} 

							if (x > 0) {
								x = x / 2;
							} else {
								x = 0;
							} 
							bitmap = Bitmap.createBitmap(bitmap, x, y, 300, 300, null, false);
						}
					}
					
					
					
					// The bitmap is saved to the square temp path, creating its parent folders;
					// PNG is lossless, so the quality value of 90 has no effect.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);
					File f = new File(MTUser.getAvatarSquareTempPath());
					f.getParentFile().mkdirs();
					f.createNewFile();
					FileOutputStream fo = new FileOutputStream(f);
					fo.write(bytes.toByteArray());
					fo.close();
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
					return;
				}

				// This runs only when the crop step succeeded. It works from the file just
				// written at the square temporary path.
				MTImageUtils.roundBitmap(MTUser.getAvatarSquareTempPath(), MTUser.getAvatarTempPath(), degrees);

			} 
		}
		// This runs for every result, including a cancelled picker and any camera result, so the
		// user moves on to step 6. Only the early returns in the gallery branch skip
		// it.
		this.nextAction();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails for a host that is not MTMainActivity.
		this.activity = (MTMainActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_inscription_step_5, null);
	}

	/**
	 * The setters must be called before the fragment is shown, since initNavbar and nextAction
	 * read these values.
	 */
	public void setFromAddAccount(boolean fromAddAccount) {
		this.fromAddAccount = fromAddAccount;
	}

	public void setFromOlder(boolean b) {
		this.fromOlder = b;
	}

	public void setProfil(MTUser profil) {
		this.profil = profil;
	}

}
