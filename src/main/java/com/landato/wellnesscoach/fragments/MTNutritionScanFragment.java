/*
 * Shows a live camera preview, decodes barcodes from its frames with ZBar, looks the code up
 * through an Open Food Facts web service, and pushes a product-details, error or manual-entry
 * fragment onto the nutrition dashboard. Each onResume opens the camera, builds a new scanner and
 * starts a 12-second SearchTask timeout. The preview callback stops the preview on the first
 * decoded frame and starts OpenFoodFactsTask, whose result leads to nextAction or errorAction. The
 * isPushed flag lets only the first of the lookup result and the timeout navigate. onPause cancels
 * the timer and releases the camera, and setDashboardNutrition must be called before
 * onActivityCreated because construct passes the dashboard to the header view.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTHeaderNutritionView;
import com.landato.wellnesscoach.views.MTNutritionHelpScanView;
import com.landato.wellnesscoach.webservices.MTWebservices;
import com.landato.wellnesscoach.zbar.CameraPreview;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class MTNutritionScanFragment extends Fragment {

	/**
	 * Milliseconds SearchTask sleeps before it reports a failed scan, here 12000 ms, so 12 seconds
	 * without a lookup result leads to errorAction.
	 */
	private final int TIME_MAX = 12000;

	/**
	 * Set once navigation away has begun, so that nextAction and errorAction do nothing the second
	 * time; cameraAction clears it on every resume.
	 */
	private boolean		isPushed 					= false;
	/**
	 * Only stored and returned through setWait and isWait in this class.
	 */
	private boolean		wait;
	private String 		eanCode;

	private Runnable 		doAutoFocus;
	private Handler 		autoFocusHandler;
	private Camera.AutoFocusCallback autoFocusCB;

	private MTMainActivity						activity;
	private MTDashboardNutritionFragment		dashboardNutrition;
	private ImageView 							nutritionScanImageView;
	/**
	 * Tracks whether the help popup is open, so helpAction can toggle it and its icon.
	 */
	private boolean								isHelpShown = false;
	/**
	 * True for the 300 ms that OpenTask runs, during which further help taps are ignored.
	 */
	private boolean								isAnimationWork = false;

	/**
	 * Cancelled and set to null before every navigation so its timeout cannot call errorAction
	 * afterwards.
	 */
	public  SearchTask				 searchTask;

	private RelativeLayout 	nutritionScannerLayout;
	private Camera 			mCamera;
	private CameraPreview 	mPreview;
	private ImageScanner 	scanner;

	/**
	 * Gates the autofocus loop: once false, doAutoFocus stops requesting focus.
	 */
	private boolean previewing = true;

	private MTCookingProduct 	openFoodFactsProduct;

	static {
		// Loaded when the class is initialized, before any ZBar ImageScanner is created.
		System.loadLibrary("iconv");
	}

	public MTNutritionScanFragment() {
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
    	View myView = inflater.inflate(R.layout.fragment_nutrition_scan, null);
        return myView;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// doAutoFocus and autoFocusCB form a loop: each completed autofocus posts another request
		// 2000 ms later, until previewing becomes false.
		doAutoFocus = new Runnable() {
			@Override
			public void run() {
				if (previewing) {
					try {
						mCamera.autoFocus(autoFocusCB);
					} catch (Exception e) {
						Log.e("WellnessCoach", "exception", e);
					}
				}
			}
		};

		autoFocusCB = new Camera.AutoFocusCallback() {
			public void onAutoFocus(boolean success, Camera camera) {
				autoFocusHandler.postDelayed(doAutoFocus, 2000);
			}
		};

		// Wraps each raw frame as a Y800 image, which ZBar reads as 8-bit grayscale of the
		// preview's width by height.
		previewCb = new Camera.PreviewCallback() {
			public void onPreviewFrame(byte[] data, Camera camera) {
				Camera.Size 	size 	= camera.getParameters().getPreviewSize(); 
				Image 			barcode = new Image(size.width, size.height, "Y800");
				
				barcode.setData(data);
				
				// A nonzero result means at least one symbol was decoded; the callback is removed
				// and the preview stopped first so no further frames are scanned while the lookup
				// runs.
				if (scanner.scanImage(barcode) != 0) {
					previewing = false;
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					
					SymbolSet syms = scanner.getResults();
					// For each symbol with text, the code is kept in eanCode, the timeout is
					// cancelled, the loading overlay is shown and a lookup task is started.
					for (Symbol sym : syms) {
						if(sym.getData().length() > 0)
						{
							eanCode = sym.getData();
							if(searchTask != null)
							{
								searchTask.cancel(true);
								searchTask = null;
							}

							activity.getMainLoadLayout().setVisibility(View.VISIBLE);
							new OpenFoodFactsTask().startTask();
							
						}
					}
				}
			}
		};
		
		// Runs last because it needs getView, available after onCreateView, and the activity set
		// in onAttach.
		construct();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		cameraAction();
	}
	
	/**
	 * Opens the camera, builds a scanner for this resume, and hands both to initCamera; mCamera is
	 * null when opening failed, so startPreview is guarded.
	 */
	private void cameraAction() {
		mCamera = getCameraInstance();

		scanner = new ImageScanner();
		// Density 3 makes ZBar scan every third pixel line in each direction, trading accuracy for
		// speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		initCamera();
		if (mCamera != null) {
			mCamera.startPreview();
		}
		isPushed = false;
	}

	@Override  
	public void onPause() {
	    super.onPause();
	    // Cancelling the timer before releasing the camera keeps it from pushing the error screen
	    // while the fragment is paused.
	    if(searchTask != null)
	    {
	    	searchTask.cancel(true);
	    	searchTask = null;
	    }
	    stopCamera();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Camera errors here are logged, not rethrown.
		try {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
			}
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
	}

	private Camera.PreviewCallback previewCb;
	
	public static Camera getCameraInstance() { 
		// Returns null when Camera.open throws, for example when another app holds the camera.
		Camera 		c = null;    
		try { 
			c = Camera.open(); 
		} catch (Exception e) { 
			Log.e("WellnessCoach", "exception", e);
		} 
		return c; 
	}   
	
	/**
	 * Replaces any earlier preview view so the scanner container holds exactly one, then starts a
	 * fresh timeout, cancelling the previous one.
	 */
	public void initCamera() {
		autoFocusHandler = new Handler();
		mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);

		nutritionScannerLayout.removeAllViews();
		nutritionScannerLayout.addView(mPreview);
		if (mCamera != null) {
			mCamera.setPreviewCallback(previewCb);
		}
		this.previewing = true;
		try {
			mCamera.autoFocus(autoFocusCB);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		if(searchTask != null)
		{
			searchTask.cancel(true);
		}
		searchTask = new SearchTask();
		searchTask.startTask();
		previewing = true;
	}


	private void stopCamera() {
		try {
			// RemoveTask keeps the current preview view on screen for 2 seconds before removing
			// it; the camera itself is released at once and must be reopened by cameraAction
			// before reuse.
			new RemoveTask().startTask();
			previewing = false;
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
	}
	
	/**
	 * Looks up and scales the header, text, help icon, scanner area and manual-entry button,
	 * sizing the scanner area to the fragment height minus a 54-unit height ratio.
	 */
	private void construct() {
		RelativeLayout headerLayout = (RelativeLayout)getView().findViewById(R.id.nutritionScanHeaderLayout);
		MTUtils.scaleView(activity, headerLayout, LayoutType.LinearLayout);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 50));
		
		MTHeaderNutritionView 	headerNutritionView = new MTHeaderNutritionView(activity, dashboardNutrition);
		headerNutritionView.setLayoutParams(params);
		headerLayout.addView(headerNutritionView);
		
		ImageView background = (ImageView)getView().findViewById(R.id.nutritionScanBackground);
		MTUtils.scaleView(activity, background, LayoutType.RelativeLayout);
		
		RelativeLayout	layout = (RelativeLayout)getView().findViewById(R.id.nutritionScanLayout);
		MTUtils.scaleView(activity, layout, LayoutType.LinearLayout);

		TextView nutritionScanTextView = (TextView)getView().findViewById(R.id.nutritionScanTextView);
		MTUtils.scaleView(activity, nutritionScanTextView, LayoutType.RelativeLayout);
		nutritionScanTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		nutritionScanImageView = (ImageView) getView().findViewById(R.id.nutritionScanImageView);
		MTUtils.scaleView(activity, nutritionScanImageView, LayoutType.RelativeLayout);

		nutritionScanImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				helpAction();
			}
		});

		RelativeLayout	parentLayout = (RelativeLayout) getView().findViewById(R.id.nutritionScanParent);
		MTUtils.scaleView(activity, parentLayout, LayoutType.LinearLayout);
		nutritionScannerLayout = (RelativeLayout)getView().findViewById(R.id.nutritionScannerLayout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nutritionScannerLayout.getLayoutParams();
		layoutParams.height = activity.getHeightFragment()-MTUtils.getRatioForHeight(activity, 54);
		ImageView scannerBackground = (ImageView) getView().findViewById(R.id.nutritionScannerBackground);
		MTUtils.scaleView(activity, scannerBackground, LayoutType.RelativeLayout);
		
		RelativeLayout bottomLayout = (RelativeLayout)getView().findViewById(R.id.nutritionScanBottomLayout);
		MTUtils.scaleView(activity, bottomLayout, LayoutType.LinearLayout);
		
		TextView manuallyTextView = (TextView) getView().findViewById(R.id.nutritionScanManuallyTextView);
		MTUtils.scaleView(activity, manuallyTextView, LayoutType.RelativeLayout);
		manuallyTextView.setTypeface(MTFonts.getMisoBold(activity));
		manuallyTextView.setText(getResources().getString(R.string.saisi_manuelle).toUpperCase());
		// Manual entry stops the camera and sets isPushed so a late lookup result or timeout does
		// not navigate as well.
		manuallyTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopCamera();
				isPushed = true;
				if(searchTask != null)
				{
					searchTask.cancel(true);
					searchTask = null;
				}
				MTNutritionEntryMealStep1Fragment fragment = new MTNutritionEntryMealStep1Fragment();
				fragment.setDashboardNutrition(dashboardNutrition);
				dashboardNutrition.pushFragment(fragment, true);
			}
		});
	}
	
	/**
	 * Toggles the help popup: opening shows MTNutritionHelpScanView and a cross icon, closing
	 * hides the popup and restores the info icon.
	 */
	public void helpAction()	{ 
		if(isAnimationWork)
			return;
		isAnimationWork = true;
		new OpenTask().startTask();
		int resId;
		if(isHelpShown)
		{
			resId = R.drawable.picto_info_red;
			activity.hidePopup(true);
		}
		else
		{
			resId = R.drawable.picto_cross;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			MTNutritionHelpScanView nutritionHelpScanView = new MTNutritionHelpScanView(activity, this);
			nutritionHelpScanView.setLayoutParams(params);
			activity.showPopup(nutritionHelpScanView);
		}
		isHelpShown = !isHelpShown;
		nutritionScanImageView.setBackgroundResource(resId);
	}
	
	/**
	 * Passes the looked-up product to the details fragment in mode 2; the isPushed check prevents
	 * a second push when several lookups finish.
	 */
	private void nextAction() {
		if(isPushed)
			return;
		if(searchTask != null)
		{
			searchTask.cancel(true);
			searchTask = null;
		}
		isPushed = true;
		stopCamera();
		MTNutritionDetailsProductFragment fragment = new MTNutritionDetailsProductFragment();
		fragment.setDashboardNutrition(dashboardNutrition);
		fragment.setProduct(openFoodFactsProduct);
		fragment.setMode(2);
		dashboardNutrition.pushFragment(fragment, true);
	}

	public void setWait(boolean wait) {
		this.wait = wait;
	}

	
	// ----------------------------  Open Food Facts -------------------------- //
	
	private class OpenFoodFactsTask extends MTAsyncTask {
		
		/**
		 * Any failure leaves openFoodFactsProduct null, and onPostExecute routes null to
		 * errorAction.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			openFoodFactsProduct = null;
			try {
				openFoodFactsProduct = MTWebservices.getOpenFoodFactsResult(activity, eanCode);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The loading overlay is hidden whether or not the lookup succeeded.
			activity.getMainLoadLayout().setVisibility(View.GONE);
			if(openFoodFactsProduct != null)
			{
				nextAction();
			}
			else
			{
				errorAction();
			}
		}
	}
	

	/**
	 * Reached both from a failed lookup and from the SearchTask timeout.
	 */
	private void errorAction() { 
		if(isPushed)
			return;
		isPushed = true;
		if(searchTask != null)
		{
			searchTask.cancel(true);
			searchTask = null;
		}
		stopCamera();
		MTNutritionScanErrorFragment fragment = new MTNutritionScanErrorFragment();
		fragment.setDashboardNutrition(dashboardNutrition);
		dashboardNutrition.pushFragment(fragment, true);
	}
	
	private class SearchTask extends MTAsyncTask {
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				SystemClock.sleep(TIME_MAX);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The timeout can finish after the fragment has been removed, so navigation only
			// happens while it is still added.
			if(MTNutritionScanFragment.this.isAdded()) {
				errorAction();
			}
		}
	}
	
	private class RemoveTask extends MTAsyncTask {
		/**
		 * Captured when the task is created, so a newer preview set by a later initCamera is not
		 * the one removed.
		 */
		private final View preview = mPreview;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				SystemClock.sleep(2000);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			nutritionScannerLayout.removeView(preview);
		}
	}
	
	private class OpenTask extends MTAsyncTask {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				SystemClock.sleep(300);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Releases the tap guard set in helpAction 300 ms after the popup toggled.
			isAnimationWork = false;
		}
	}
	
	public void setDashboardNutrition(MTDashboardNutritionFragment dashboardNutrition) {
		this.dashboardNutrition = dashboardNutrition;
	}
	
	public MTDashboardNutritionFragment getDashboardNutrition() {
		return dashboardNutrition;
	}
	
	public boolean isWait() {
		return wait;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an MTMainActivity; any other activity makes this cast throw
		// ClassCastException.
		this.activity = (MTMainActivity) activity;
	}
}
