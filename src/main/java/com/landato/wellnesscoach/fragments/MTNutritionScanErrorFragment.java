/*
 * Shows a scan-error screen that offers a retry or manual meal entry, plus a help panel that
 * expands and collapses. onAttach stores the host activity, and onActivityCreated calls construct,
 * which scales and styles the views, loads the help HTML and wires three click handlers. Retry
 * shows the activity's loading layout and starts CameraTask, which hides it one second later and
 * calls back(true) on the dashboard. Manual entry pushes the first meal-entry step onto the same
 * dashboard. The help icon goes through helpAction and OpenTask, which share the isAnimationWork
 * lock and the isHelpShown state.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTHeaderNutritionView;

public class MTNutritionScanErrorFragment extends Fragment {

	/**
	 * Host activity from onAttach; it must be an MTMainActivity, and the retry flow shows and
	 * hides its loading layout.
	 */
	private MTMainActivity activity;
	/**
	 * Dashboard used by the header, for pushing the manual-entry step and for going back after a
	 * retry; it has to be set before construct runs.
	 */
	private MTDashboardNutritionFragment dashboardNutrition;
	
	private ImageView nutritionScanErrorImageView;
	private WebView nutritionScanErrorWebView;
	
	/**
	 * isAnimationWork blocks help taps until OpenTask ends; isHelpShown is the panel's state after
	 * the last toggle.
	 */
	private boolean isAnimationWork = false, isHelpShown = false;
	
	public MTDashboardNutritionFragment getDashboardNutrition() {
		return dashboardNutrition;
	}

	public void setDashboardNutrition(MTDashboardNutritionFragment dashboardNutrition) {
		this.dashboardNutrition = dashboardNutrition;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so getView() inside construct returns the inflated layout.
		construct();
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MTMainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nutrition_scan_error, null);
	}
	
	private void construct() {
		RelativeLayout headerLayout = (RelativeLayout) getView().findViewById(R.id.nutritionScanErrorHeaderLayout);
		MTUtils.scaleView(activity, headerLayout, LayoutType.LinearLayout);
		// The header spans the full width and is getRatioForHeight(activity, 50) tall, then
		// receives a header view bound to the dashboard.
		LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 50));
		
		MTHeaderNutritionView nutritionHeaderView = new MTHeaderNutritionView(activity, getDashboardNutrition());
		nutritionHeaderView.setLayoutParams(headerParams);
		headerLayout.addView(nutritionHeaderView);
		
		ImageView backgroundImageView = (ImageView) getView().findViewById(R.id.nutritionScanErrorBackground);
		MTUtils.scaleView(activity, backgroundImageView, LayoutType.RelativeLayout);
		
		RelativeLayout mainLayout = (RelativeLayout) getView().findViewById(R.id.nutritionScanErrorLayout);
		MTUtils.scaleView(activity, mainLayout, LayoutType.LinearLayout);
		
		TextView addStepTextView = (TextView) getView().findViewById(R.id.nutritionScanErrorAddStepTextView);
		MTUtils.scaleView(activity, addStepTextView, LayoutType.RelativeLayout);
		addStepTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		nutritionScanErrorImageView = (ImageView) getView().findViewById(R.id.nutritionScanErrorImageView);
		MTUtils.scaleView(activity, nutritionScanErrorImageView, LayoutType.RelativeLayout);
		
		nutritionScanErrorWebView = (WebView) getView().findViewById(R.id.nutritionScanErrorWebView);
		MTUtils.scaleView(activity, nutritionScanErrorWebView, LayoutType.LinearLayout);
		nutritionScanErrorWebView.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists only from API 11, so older devices keep their default layer type.
		if (Build.VERSION.SDK_INT >= 11) nutritionScanErrorWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		nutritionScanErrorWebView.loadDataWithBaseURL("", getResources().getString(R.string.overlay_infos_nutrition_scan), "text/html", "UTF-8", null);
		
		RelativeLayout coeurLayout = (RelativeLayout) getView().findViewById(R.id.nutritionScanErrorCoeurLayout);
		MTUtils.scaleView(activity, coeurLayout, LayoutType.LinearLayout);
		
		ImageView coeurImageView = (ImageView) getView().findViewById(R.id.nutritionScanErrorCoeurImageView);
		MTUtils.scaleView(activity, coeurImageView, LayoutType.RelativeLayout);
		
		TextView titleTextView = (TextView) getView().findViewById(R.id.nutritionScanErrorTextView);
		MTUtils.scaleView(activity, titleTextView, LayoutType.RelativeLayout);
		titleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView retryTextView = (TextView) getView().findViewById(R.id.nutritionScanErrorRetryTextView);
		MTUtils.scaleView(activity, retryTextView, LayoutType.LinearLayout);
		retryTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		TextView firstTextView = (TextView) getView().findViewById(R.id.nutritionScanErrorFirstTextView);
		MTUtils.scaleView(activity, firstTextView, LayoutType.LinearLayout);
		firstTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView secondTextView = (TextView) getView().findViewById(R.id.nutritionScanErrorSecondTextView);
		MTUtils.scaleView(activity, secondTextView, LayoutType.LinearLayout);
		secondTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Button labels come from string resources and are upper-cased with the default locale,
		// replacing whatever text the layout set.
		retryTextView.setText(getResources().getString(R.string.reessayer).toUpperCase());
		
		TextView manuallyTextView = (TextView) getView().findViewById(R.id.nutritionScanErrorManuallyTextView);
		MTUtils.scaleView(activity, manuallyTextView, LayoutType.LinearLayout);
		manuallyTextView.setTypeface(MTFonts.getMisoBold(activity));
		manuallyTextView.setText(getResources().getString(R.string.saisi_manuelle).toUpperCase());
		
		retryTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The loading layout stays visible until CameraTask's onPostExecute hides it.
				activity.getMainLoadLayout().setVisibility(View.VISIBLE);
				new CameraTask().startTask();
			}
		});
		
		manuallyTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MTNutritionEntryMealStep1Fragment nutritionEntryMealStep1 = new MTNutritionEntryMealStep1Fragment();
				// The step fragment is given this dashboard before it is pushed onto it.
				nutritionEntryMealStep1.setDashboardNutrition(dashboardNutrition);
				getDashboardNutrition().pushFragment(nutritionEntryMealStep1, true);
			}
		});
		
		nutritionScanErrorImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				helpAction();
			}
		});
	};
	
	private void helpAction() {
		// Taps are ignored until OpenTask has waited out the 300 ms that match the animation
		// value.
		if (isAnimationWork) return;
		
		// cleared again by OpenTask once the animation is over
		isAnimationWork = true;
		new OpenTask().startTask();
		
		// The same scaled height is used for both expand and collapse.
		int screenHeight = 210;
		
		int pictoID = R.drawable.picto_cross;
		// This uses the state before the tap: an open panel collapses and the info icon returns,
		// and a closed panel expands and shows the cross icon.
		if (isHelpShown) {
			pictoID = R.drawable.picto_info_red;
			MTUtils.collapse(nutritionScanErrorWebView, MTUtils.getRatioForHeight(activity, screenHeight), 300);
		} else {
			MTUtils.expand(nutritionScanErrorWebView, MTUtils.getRatioForHeight(activity, screenHeight), 300);
		}
		// Toggles the state, so true becomes false and false becomes true.
		isHelpShown = !isHelpShown ? true : false;
		
		nutritionScanErrorImageView.setBackgroundResource(pictoID);
	}
	
	private class CameraTask extends MTAsyncTask {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Keeps the loading layout on screen for 1000 ms before onPostExecute hides it and
				// calls back(true).
				SystemClock.sleep(1000);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			activity.getMainLoadLayout().setVisibility(View.GONE);
			// The loader is hidden first, and then the dashboard is asked to go back with true.
			dashboardNutrition.back(true);
		}
	}
	
	private class OpenTask extends MTAsyncTask {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Matches the 300 passed to expand and collapse in helpAction.
				SystemClock.sleep(300);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// This task only releases the lock; unlike the recipe list, this screen has no
			// fast-scroll index to show or hide.
			isAnimationWork = false;
		}
	}
	
}
