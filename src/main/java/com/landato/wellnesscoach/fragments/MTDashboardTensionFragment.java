/*
 * Shows a user's blood-pressure readings (systolic over diastolic) as a dashboard screen, with a
 * latest-value header, a graph, a readings view, trophies and coaching. onAttach keeps the host
 * activity, onCreateView inflates the layout, and onActivityCreated then runs construct,
 * constructViews and reloadDatas in that order, since each step needs the views found by the one
 * before. The readings list in tensions is shared by the header, the graph, the readings view and
 * the landscape graph, and refreshTensionDatas reloads it from the DAO. Popups go into an overlay
 * layout that is shown and hidden with fade animations. Sharing draws the content layout into a
 * bitmap, and the result bumps a share trophy counter.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTAddAccountView;
import com.landato.wellnesscoach.views.MTAddTensionView;
import com.landato.wellnesscoach.views.MTCoachingView;
import com.landato.wellnesscoach.views.MTCustomScrollView;
import com.landato.wellnesscoach.views.MTParentGraphs;
import com.landato.wellnesscoach.views.MTPopupData;
import com.landato.wellnesscoach.views.MTTensionView;
import com.landato.wellnesscoach.views.MTTrophyView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class MTDashboardTensionFragment extends Fragment {
	
	/**
	 * Set in onAttach by casting the host, so the fragment must be attached to an MTMainActivity.
	 */
	private MTMainActivity activity;
	private RelativeLayout dashboardTensionAddLayout, dashboardTensionContentLayout;
	private MTDashboardFragment dashboard;
	private MTCustomScrollView dashboardTensionParent;
	private LinearLayout dashboardTensionViewsLayout;
	private MTParentGraphs parentGraphsView;
	private MTTensionView tensionView;
	private MTAddAccountView accountView;
	private MTTrophyView trophyView;
	private ArrayList<MTTension> tensions;
	private TextView dashboardTensionTopDateTextView, dashboardTensionValueTopTextView;
	/**
	 * When true before onActivityCreated, construct opens the add form right away without
	 * animation.
	 */
	private boolean openAddView;
	/**
	 * Period and timestamp last passed to refreshTensionView; refreshTensionDatas reuses them, and
	 * until then they keep the constructor values "" and 0.
	 */
	private long currentTimestamp;
	private String currentPeriod;
	
	/**
	 * Default constructor of MTDashboardTensionFragment
	 */
	public MTDashboardTensionFragment() {
		openAddView = false;
		currentTimestamp = 0;
		currentPeriod = "";
	}
	
	
	/**
	 * Builds the add-reading form, seeded with the first element of tensions, or null when the
	 * list is null or empty, and shows it in the overlay.
	 */
	private void addAction(boolean animation){
		MTTension lastTension = null;
		if(tensions != null && tensions.size()>0){
			lastTension = tensions.get(0);
		}
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		MTAddTensionView addView = new MTAddTensionView(activity, this, lastTension);
		addView.setLayoutParams(layoutParams);
		
		showPopup(addView,animation); 
	}
	
	/**
	 * Construct MTDashboardTensionFragment
	 */
	private void construct() {
		// Uses getView, so this only works after onCreateView has returned the inflated layout.
		initNavbar();
		dashboardTensionParent = (MTCustomScrollView)getView().findViewById(R.id.dashboardTensionParent);
		dashboardTensionAddLayout = (RelativeLayout)getView().findViewById(R.id.dashboardTensionAddLayout);
		dashboardTensionContentLayout = (RelativeLayout)getView().findViewById(R.id.dashboardTensionContentLayout);
		
		RelativeLayout dashboardTensionTopLayout = (RelativeLayout)getView().findViewById(R.id.dashboardTensionTopLayout);
		MTUtils.scaleView(activity,dashboardTensionTopLayout,MTUtils.LayoutType.LinearLayout);
		
		TextView dashboardTensionTopTextView = (TextView)getView().findViewById(R.id.dashboardTensionTopTextView);
		MTUtils.scaleView(activity,dashboardTensionTopTextView,MTUtils.LayoutType.LinearLayout);
		dashboardTensionTopTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		dashboardTensionTopTextView.setText(getResources().getString(R.string.ma_tension).toUpperCase(MTUtils.getCurrentLocale(activity)));
		
		dashboardTensionTopDateTextView = (TextView)getView().findViewById(R.id.dashboardTensionTopDateTextView);
		MTUtils.scaleView(activity,dashboardTensionTopDateTextView,MTUtils.LayoutType.LinearLayout);
		dashboardTensionTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));

		dashboardTensionValueTopTextView = (TextView)getView().findViewById(R.id.dashboardTensionValueTopTextView);
		MTUtils.scaleView(activity,dashboardTensionValueTopTextView,MTUtils.LayoutType.RelativeLayout);
		dashboardTensionValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		ImageView dashboardTensionTopAccessory = (ImageView)getView().findViewById(R.id.dashboardTensionTopAccessory);
		MTUtils.scaleView(activity,dashboardTensionTopAccessory,MTUtils.LayoutType.RelativeLayout);
		
		dashboardTensionViewsLayout = (LinearLayout)getView().findViewById(R.id.dashboardTensionViewsLayout);
		MTUtils.scaleView(activity,dashboardTensionViewsLayout,MTUtils.LayoutType.LinearLayout);
		
		// The header accessory opens the add form with the fade-in animation.
		dashboardTensionTopAccessory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addAction(true);
			}
		});
		
		if(openAddView){
			addAction(false);
		}
	}
	
	/**
	 * Construct all views
	 */
	private void constructViews() {
		// Clears old children first, so calling this again rebuilds the stack instead of adding
		// duplicates.
		dashboardTensionViewsLayout.removeAllViews();
		// One params instance is shared by the readings view and the coaching view, so changing it
		// changes both.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, MTUtils.getRatioForHeight(activity,15), 0, 0);
		
		LinearLayout.LayoutParams graphParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity,348));
		
		parentGraphsView = new MTParentGraphs(activity, getResources().getColor(R.color.green_light), R.drawable.btn_list_tension, dashboardTensionParent,this);
		parentGraphsView.setLayoutParams(graphParams);
		dashboardTensionViewsLayout.addView(parentGraphsView);
		
		// Receives the current tensions list, which may still be null on first build if no setter
		// ran before.
		tensionView = new MTTensionView(activity,true, this,tensions,null);
		tensionView.setLayoutParams(layoutParams);
		dashboardTensionViewsLayout.addView(tensionView);
		
		// The trophy view gets its own params with the same 15-unit top margin as the shared
		// params.
		LinearLayout.LayoutParams trophyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		trophyParams.setMargins(0, MTUtils.getRatioForHeight(activity,15), 0, 0);
		
		trophyView = new MTTrophyView(activity, null, null, 2);
		trophyView.setLayoutParams(trophyParams);
		dashboardTensionViewsLayout.addView(trophyView);
		
		MTCoachingView coachingView = new MTCoachingView(activity);
		coachingView.setLayoutParams(layoutParams);
		dashboardTensionViewsLayout.addView(coachingView);
	}
	
	private void reloadDatas(){
		// The header shows the first element of the list; an empty or null list shows "-" for both
		// date and value.
		if(tensions!=null && tensions.size()>0){
			MTTension lastTension = tensions.get(0);
			dashboardTensionTopDateTextView.setText(lastTension.getFormatDateHour());
			String extension = MTUnitUtils.getUnitIndicativeWithName(activity, "Pressure", false).toLowerCase(MTUtils.getCurrentLocale(activity));
			
			// Both values are truncated to int, not rounded: 120.7 and 80.2 become "120/80"
			// followed by a space and the unit text.
			double systolicValue = MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", lastTension.getSystolic());
			double diastolicValue = MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", lastTension.getDiastolic());
			String desc = (int)(systolicValue) + "/" +(int)(diastolicValue) + " " + extension;
			SpannableStringBuilder ssb = new SpannableStringBuilder(desc);
			// Double-size span runs from index 0 up to the first occurrence of the unit text, so
			// with "120/80 " it enlarges those seven characters and leaves the unit at normal
			// size.
			ssb.setSpan(new RelativeSizeSpan(2f), 0, desc.indexOf(extension), 0);		
			dashboardTensionValueTopTextView.setText(ssb);
		} else {
			dashboardTensionTopDateTextView.setText("-");
			dashboardTensionValueTopTextView.setText("-");
		}
		// The graph is loaded only once constructViews has created it.
		if(parentGraphsView!=null){
			parentGraphsView.loadTension(tensions);
		}
	}
	
    /*
	 * Capture the content layout into a bitmap
	 */
    private Bitmap takeScreenshot() {
        // Needs a laid-out view; with zero width or height, Bitmap.createBitmap throws
        // IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(dashboardTensionContentLayout.getWidth(), dashboardTensionContentLayout.getHeight(), Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// draw renders the layout and its children onto the canvas, which is backed by the
		// ARGB_8888 bitmap.
		dashboardTensionContentLayout.draw(c);
		return b;
    }
    
	/**
	 * Getter - Setter
	 */
	public MTDashboardFragment getDashboard() {
		return dashboard;
	}	

	public MTCustomScrollView getDashboardTensionParent() {
		return dashboardTensionParent;
	}	
	
	public MTParentGraphs getParentGraphsView() {
		return parentGraphsView;
	}

	public ArrayList<MTTension> getTensions() {
		return tensions;
	}

	/**
	 * Hide the popup and remove all views inside this view
	 */
	public void hidePopup() {
		Animation a = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_hide);
		// The listener is set right after starting; it still fires because the animation runs on
		// later frames.
		dashboardTensionAddLayout.startAnimation(a);
		
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			// Children are removed only when the fade ends, so the popup stays visible during the
			// hide animation.
			@Override public void onAnimationEnd(Animation animation) {
				dashboardTensionAddLayout.setVisibility(View.GONE);
				dashboardTensionAddLayout.removeAllViews();
				
				if(accountView!=null) {
					accountView = null;
				}
			}
		});
	}
	
	/**
	 * Initialization of the navbar
	 */
	public void initNavbar(){
		activity.getMainNavBarDashboardLayout().setVisibility(View.VISIBLE);
		activity.getNavDashboardBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDashboardLogoImageView().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.GONE);
		
		// The nav parent height and the main frame top margin are both set to the same scaled 54
		// value, keeping them equal.
		RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		parentParams.height = MTUtils.getRatioForHeight(activity, 54);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();		
		lp.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	public boolean isOpenAddView() {
		return openAddView;
	}

	/**
	 * LifeCylce - onActivityCreated
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		// Order matters: constructViews uses dashboardTensionParent and the views layout found by
		// construct, and reloadDatas fills the graph that constructViews creates.
		construct();
		constructViews();
		reloadDatas();
	}
	
	/**
	 * LifeCylce - onActivityResult
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 10 matches the one used by shareAction; the temporary capture file under
		// external storage is deleted once the share activity returns.
		if(requestCode== 10) {
			File f = new File(Environment.getExternalStorageDirectory()+"/temp","capture.png");
			if(f.exists()) {
				f.delete();
			}
		}
		
		// Runs for every request and result code, increasing the user's share count and then
		// letting MTTrophyUtils process the share.
		MTTrophyConfigurationDAO.increaseValue(activity, MTTrophyConfigurationDAO.MTTrophyShareCount, activity.getUser().getIdUser());
		MTTrophyUtils trophyUtils = new MTTrophyUtils(activity, activity.getUser());
		trophyUtils.sharingSuccess();
	}
	
	/**
	 * LifeCylce - onAttach
	 */
	@Override
	public void onAttach(Activity mainActivity) {
		super.onAttach(mainActivity);
		// Throws ClassCastException if the host is any other Activity type.
		this.activity = (MTMainActivity) mainActivity;
	}
	
	/**
	 * LifeCylce - onConfigurationChanged 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		
		// Landscape hands the current readings to the activity's full graph and portrait hides it;
		// other orientation values do nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.showTensionGraph(tensions,this);
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			activity.hideGraph();
		}
	}
	
	/**
	 * LifeCylce - onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_dashboard_tension, container, false);
	}
	
	/**
	 * A method call to refresh tensions and the tension view (Add, remove, ...)
	 */
	public void refreshTensionDatas(){
		// Replaces the shared list, then updates the header and graph, then reloads the readings
		// view with averages for the stored period and timestamp.
		tensions = MTTensionDAO.getTensionsForUser(activity,activity.getUser());
		reloadDatas();
		if(tensionView!=null){
			ArrayList<Double> averageTensions = MTTensionDAO.getAverageTensionsWithIdUser(activity,activity.getUser(),currentPeriod,currentTimestamp);
			tensionView.reloadDatas(tensions,averageTensions);
		}
		// Also lets the parent dashboard refresh its own tension summary when one was set.
		if(dashboard!=null){
			dashboard.refreshTensionView();
		}
	}
	
	/**
	 * Refresh the tension view for a specific period and timestamp
	 * @param period
	 * @param timestamp
	 */
	public void refreshTensionView(String period, long timestamp){
		// Period and timestamp are stored only when the readings view exists, so calls made before
		// constructViews are dropped entirely.
		if(tensionView!=null){
			currentPeriod = period;
			currentTimestamp = timestamp;
			ArrayList<Double> averageTensions = MTTensionDAO.getAverageTensionsWithIdUser(activity,activity.getUser(),period,timestamp);
			// Passes null for the readings list and only new averages for the chosen period.
			tensionView.reloadDatas(null,averageTensions);
		}
	}
	
	/**
	 * Refresh the trophy view
	 * Reload the data inside and drawing again
	 */
	public void refreshTrophyView(){
		// Does nothing before constructViews has created the trophy view.
		if(trophyView!=null){
			trophyView.reloadDatas();
		}
	}
	
	/**
	 * Setter - Dashboard
	 * @param dashboard
	 */
	public void setDashboard(MTDashboardFragment dashboard) {
		this.dashboard = dashboard;
	}

	public void setDashboardTensionParent(MTCustomScrollView dashboardTensionParent) {
		this.dashboardTensionParent = dashboardTensionParent;
	}
	
	/**
	 * Setter - Open add view
	 * @param openAddView
	 */
	public void setOpenAddView(boolean openAddView) {
		this.openAddView = openAddView;
	}

	public void setParentGraphsView(MTParentGraphs parentGraphsView) {
		this.parentGraphsView = parentGraphsView;
	}

	public void setTensions(ArrayList<MTTension> tensions) {
		this.tensions = tensions;
	}
	
	/**
	 * A method call to share action
	 */
	public void shareAction(){
    	// Captures the content layout before building the intent, so it must be called while that
    	// layout is on screen.
    	Bitmap screenshotBitmap = takeScreenshot();
    	// Subject is the app name and the body is the dashboard title plus the current date,
    	// addressed to the user's mail.
    	Intent shareIntent = MTUtils.sendScreenshot(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.dashboard_tension) + " " + MTUtils.dateToString(new Date()), activity.getUser().getMail(), screenshotBitmap);
        // Request code 10 lets onActivityResult delete the capture file.
        startActivityForResult(shareIntent, 10);
    }
	
	/**
	 * A method call to show add data view
	 * @return popup
	 */
	public MTPopupData showAddDataView(){
		// Unlike showPopup, this popup goes to the activity's own popup container, and the caller
		// gets it back to fill in.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		MTPopupData addDataView = new MTPopupData(activity);
		addDataView.setLayoutParams(layoutParams);
		activity.showPopup(addDataView); 
		return addDataView;
	}
	
	/**
	 * Show the popup (popup param) with or without animation
	 * @param popup
	 * @param animation
	 */
	public void showPopup(final View popup, boolean animation){
		// The overlay is made visible before the popup is added, and hidePopup later hides it and
		// removes its children.
		dashboardTensionAddLayout.setVisibility(View.VISIBLE);
		dashboardTensionAddLayout.addView(popup);
		
		// With animation the popup becomes visible when the fade-in starts; without it, visibility
		// is set at once.
		if(animation){
			Animation a = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_show);
	        popup.startAnimation(a);
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {
					popup.setVisibility(View.VISIBLE);
				}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {}
			});
		} else {
			popup.setVisibility(View.VISIBLE);
		}
	}
}
