/*
 * Shows the weight dashboard: a header with one weight value and its date, a vertical stack of
 * child views (graphs, details, target, an optional nutritionist panel, trophies, coaching), and
 * an overlay layer where the add and filter popups fade in and out. onAttach stores the host
 * activity, then onActivityCreated runs construct, constructViews and reloadDatas in that order,
 * because each step uses views found or built by the step before. The weights list is shared
 * state: it is set from outside through setWeights or reloaded by refreshWeightsDatas, and it is
 * handed to the popups and child views. The animationWork flag makes showPopup and hidePopup
 * ignore calls while a fade is running. Sharing captures the content layout as a bitmap, starts an
 * activity with request code 10, and onActivityResult counts the share for trophies.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTAddWeightsView;
import com.landato.wellnesscoach.views.MTCoachingView;
import com.landato.wellnesscoach.views.MTCustomScrollView;
import com.landato.wellnesscoach.views.MTDetailsWeightsView;
import com.landato.wellnesscoach.views.MTFilterWeightsView;
import com.landato.wellnesscoach.views.MTNutritionnisteView;
import com.landato.wellnesscoach.views.MTParentGraphs;
import com.landato.wellnesscoach.views.MTPopupData;
import com.landato.wellnesscoach.views.MTTargetWeightView;
import com.landato.wellnesscoach.views.MTTrophyView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class MTDashboardWeightsFragment extends Fragment
{
	/**
	 * Set in onAttach; every other member uses it, so none of them may run before the fragment is
	 * attached.
	 */
	private MTMainActivity activity;
	private TextView dashboardWeightsValueTopTextView, dashboardWeightsTopDateTextView;
	private ImageView dashboardWeightsTopAccessory, dashboardWeightsTopFiltre;
	private RelativeLayout dashboardWeightsAddLayout, dashboardWeightsContentLayout;
	private MTCustomScrollView dashboardWeightsParent;
	private MTParentGraphs parentGraphsView;
	private MTDetailsWeightsView detailsWeights;
	private MTTrophyView trophyView;
	private MTTargetWeightView targetView;
	private MTNutritionnisteView nutritionnisteView;
	private LinearLayout dashboardWeightsViewsLayout;
	/**
	 * Parent dashboard; it may stay null, so refreshWeightsDatas only asks it to refresh when it
	 * has been set.
	 */
	private MTDashboardFragment dashboard;
	/**
	 * Null until setWeights or refreshWeightsDatas is called; reloadDatas shows "-" placeholders
	 * while it is null or empty.
	 */
	private ArrayList<MTWeight> weights;
	/**
	 * animationWork is true while a popup fade runs; openAddView must be set before
	 * onActivityCreated to open the add popup when the screen is built.
	 */
	private boolean animationWork = false, openAddView = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		construct();
		constructViews();
		
		reloadDatas();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 10 matches the one passed in shareAction, so only the shared screenshot's
		// temporary file is deleted here.
		if (requestCode == 10)
		{
			File file = new File(Environment.getExternalStorageDirectory() + "/temp", "landato.png");
			
			if (file.exists())
			{
				file.delete();
			}
		}
		
		// The counter increment and trophy check run for every returned request code and result
		// code.
		MTTrophyConfigurationDAO.increaseValue(activity, MTTrophyConfigurationDAO.MTTrophyShareCount, activity.getUser().getIdUser());
		(new MTTrophyUtils(activity, activity.getUser())).sharingSuccess(); // On essaye potentiellement d'avoir un trophée
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		this.activity = (MTMainActivity)activity;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Landscape hands the current weights list to the activity's full-screen graph. Portrait
		// hides that graph again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			activity.showWeightsGraph(weights, this);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			activity.hideGraph();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		return inflater.inflate(R.layout.fragment_dashboard_weights, container, false);
	}
	
	/**
	 * Builds a fresh add view over the current weights list, with anim choosing between a fade-in
	 * and showing it at once.
	 */
	private void addAction(boolean anim)
	{
		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		MTAddWeightsView weightsView = new MTAddWeightsView(activity, this, weights);
		weightsView.setLayoutParams(parameters);
		
		showPopup(weightsView, anim);
	}
	
	private void construct()
	{
		initNavbar();
		
		dashboardWeightsParent = (MTCustomScrollView)getView().findViewById(R.id.dashboardWeightsParent);
		dashboardWeightsAddLayout = (RelativeLayout)getView().findViewById(R.id.dashboardWeightsAddLayout);
		dashboardWeightsContentLayout = (RelativeLayout)getView().findViewById(R.id.dashboardWeightsContentLayout);
		
		// HEADER
		RelativeLayout dashboardWeightsTopLayout = (RelativeLayout)getView().findViewById(R.id.dashboardWeightsTopLayout);
		MTUtils.scaleView(activity, dashboardWeightsTopLayout, MTUtils.LayoutType.LinearLayout);
		
		TextView dashboardWeightsTopTextView = (TextView)getView().findViewById(R.id.dashboardWeightsTopTextView);
		MTUtils.scaleView(activity, dashboardWeightsTopTextView, MTUtils.LayoutType.LinearLayout);
		dashboardWeightsTopTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		dashboardWeightsTopTextView.setText(getResources().getString(R.string.poids_imc).toUpperCase(MTUtils.getCurrentLocale(activity)));
		
		dashboardWeightsTopDateTextView = (TextView)getView().findViewById(R.id.dashboardWeightsTopDateTextView);
		MTUtils.scaleView(activity, dashboardWeightsTopDateTextView, MTUtils.LayoutType.LinearLayout);
		dashboardWeightsTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		dashboardWeightsValueTopTextView = (TextView)getView().findViewById(R.id.dashboardWeightsValueTopTextView);
		MTUtils.scaleView(activity, dashboardWeightsValueTopTextView, MTUtils.LayoutType.RelativeLayout);
		dashboardWeightsValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		dashboardWeightsTopAccessory = (ImageView)getView().findViewById(R.id.dashboardWeightsTopAccessory);
		MTUtils.scaleView(activity, dashboardWeightsTopAccessory, MTUtils.LayoutType.RelativeLayout);
		
		dashboardWeightsTopFiltre = (ImageView)getView().findViewById(R.id.dashboardWeightsTopFiltre);
		MTUtils.scaleView(activity, dashboardWeightsTopFiltre, MTUtils.LayoutType.RelativeLayout);
		
		dashboardWeightsViewsLayout = (LinearLayout)getView().findViewById(R.id.dashboardWeightsViewsLayout);
		MTUtils.scaleView(activity, dashboardWeightsViewsLayout, MTUtils.LayoutType.LinearLayout);
		
		// The header accessory opens the add popup and the filter icon opens the filter popup.
		// Both popups go into the same overlay layer.
		dashboardWeightsTopAccessory.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addAction(true);
			}
		});
		
		dashboardWeightsTopFiltre.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				filterAction();
			}
		});
		
		// Runs after both listeners are set. Without the animation, the add view is already
		// visible once construct returns.
		if (openAddView)
		{
			addAction(false); // Open directly the add view
		}
	}
	
	private void constructViews()
	{
		// Cleared first so that calling it again rebuilds the stack instead of adding a second
		// copy of every view.
		dashboardWeightsViewsLayout.removeAllViews();
		
		LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// This one params object is shared by the details, target, nutritionist and coaching
		// views, so changing it changes all four. The trophy view gets its own copy.
		parameters.setMargins(0, MTUtils.getRatioForHeight(activity, 15), 0, 0);
		
		LinearLayout.LayoutParams parametersTop = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 348));
		parentGraphsView = new MTParentGraphs(activity, getResources().getColor(R.color.gray_dark), R.drawable.btn_list_weight, dashboardWeightsParent, this);
		parentGraphsView.setLayoutParams(parametersTop);
		dashboardWeightsViewsLayout.addView(parentGraphsView);
		
		// The details and target views each run their own DAO query here instead of reading the
		// weights field, which may still be null at this point.
		detailsWeights = new MTDetailsWeightsView(activity, this, MTWeightDAO.getWeightForUser(activity, activity.getUser()));
		detailsWeights.setLayoutParams(parameters);
		dashboardWeightsViewsLayout.addView(detailsWeights);
		
		targetView = new MTTargetWeightView(activity, this, MTWeightDAO.getWeightForUser(activity, activity.getUser()));
		targetView.setLayoutParams(parameters);
		dashboardWeightsViewsLayout.addView(targetView);
		
		// The nutritionist panel exists only when the stored is_premium flag is set. Otherwise
		// nutritionisteView stays null and reloadNutritionnist does nothing.
		if (MTUtils.getValueWithKey(activity, R.string.is_premium))
		{
			nutritionnisteView = new MTNutritionnisteView(activity);
			nutritionnisteView.setLayoutParams(parameters);
			dashboardWeightsViewsLayout.addView(nutritionnisteView);
		}
		
		LinearLayout.LayoutParams trophyParameters = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		trophyParameters.setMargins(0, MTUtils.getRatioForHeight(activity, 15), 0, 0);
		
		trophyView = new MTTrophyView(activity, null, null, 1);
		trophyView.setLayoutParams(trophyParameters);
		dashboardWeightsViewsLayout.addView(trophyView);
		
		MTCoachingView coachingView = new MTCoachingView(activity);
		coachingView.setLayoutParams(parameters);
		dashboardWeightsViewsLayout.addView(coachingView);
	}
	
	private void filterAction()
	{
		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		MTFilterWeightsView filterView = new MTFilterWeightsView(activity, this, weights);
		filterView.setLayoutParams(parameters);
		
		showPopup(filterView, true);
	}
	
	private void reloadDatas()
	{
		if (weights != null && weights.size() > 0)
		{
			// Whatever is at index 0 of the list is treated as the value to display.
			MTWeight weight = weights.get(0);
			
			dashboardWeightsTopDateTextView.setText(weight.getFormatDateHour());
			
			String indicative = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
			indicative = indicative.toLowerCase(MTUtils.getCurrentLocale(activity));
			
			// Converts the stored value to the user's unit and adds the lowercase unit text. For
			// example, if the value is 72.5 and the unit text is "kg", text becomes "72.50 kg",
			// indexOf returns 6, and "72.50 " is drawn at twice the size. The "%.2f" format uses
			// the default locale's decimal separator.
			String text = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weight.getWeight())) + " " + indicative;
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
			spanBuilder.setSpan(new RelativeSizeSpan(2f), 0, text.indexOf(indicative), 0);
			dashboardWeightsValueTopTextView.setText(spanBuilder);
		}
		else
		{
			dashboardWeightsTopDateTextView.setText("-"); // Pas de date
			dashboardWeightsValueTopTextView.setText("-"); // Pas de poid
		}
		
		// The graph view is null until constructViews has run.
		if (parentGraphsView != null)
		{
			parentGraphsView.loadWeight(weights);
		}
	}
	
	private Bitmap takeScreenshot()
	{
		// Draws the content layout at its current size, so it must already be laid out. Android's
		// createBitmap throws if the width or height is zero.
		Bitmap bitmap = Bitmap.createBitmap(dashboardWeightsContentLayout.getWidth(), dashboardWeightsContentLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		dashboardWeightsContentLayout.draw(canvas);

		return bitmap;
	}
	
	/**
	 * Fades out the current overlay first; hidePopup's end callback then shows the new filter
	 * view.
	 */
	public void closeAddAndShowFilter()
	{
		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		MTFilterWeightsView filterView = new MTFilterWeightsView(activity, this, weights);
		filterView.setLayoutParams(parameters);
		
		hidePopup(filterView);
	}
	
	public void closeFilterAndShowAdd()
	{
		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		MTAddWeightsView weightsView = new MTAddWeightsView(activity, this, weights);
		weightsView.setLayoutParams(parameters);
		
		hidePopup(weightsView);
	}
	
	public MTDashboardFragment getDashboard()
	{
		return dashboard;
	}
	
	public MTCustomScrollView getDashboardWeightsParent()
	{
		return dashboardWeightsParent;
	}
	
	public MTParentGraphs getParentGraphsView()
	{
		return parentGraphsView;
	}
	
	public ArrayList<MTWeight> getWeights()
	{
		return weights;
	}
	
	/**
	 * Passing null only closes the overlay. Passing a view chains a fade-in of that view once the
	 * fade-out ends.
	 */
	public void hidePopup(final View popup)
	{
		if (animationWork)
		{
			// Ignored while another fade is running, so a second close or switch started during an
			// animation is dropped.
			return;
		}
		else
		{
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_hide);
			dashboardWeightsAddLayout.startAnimation(animation);
			
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					animationWork = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					// The cast requires the content layout's parent to be a LinearLayout. Setting
					// the height back to wrap content lets the content take its natural height
					// again once the overlay is gone.
					LinearLayout.LayoutParams parameters = (LinearLayout.LayoutParams)(dashboardWeightsContentLayout.getLayoutParams());
					parameters.height = LayoutParams.WRAP_CONTENT;
					dashboardWeightsContentLayout.requestLayout();
		
					dashboardWeightsAddLayout.setVisibility(View.GONE);
					// Removes the old popup so that the next showPopup adds into an empty layer.
					dashboardWeightsAddLayout.removeAllViews();
					
					animationWork = false;
					
					if (popup != null)
					{
						// animationWork was cleared just above, so this showPopup call passes its
						// guard.
						showPopup(popup, true);
					}
				}
			});
		}
	}
	
	public void initNavbar()
	{
		activity.getMainNavBarDashboardLayout().setVisibility(View.VISIBLE);
		activity.getNavDashboardBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDashboardLogoImageView().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams layoutParameters = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		// The nav bar height and the main frame's top margin use the same scaled 54, so the
		// content starts right below the bar.
		layoutParameters.height = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		parameters.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	public boolean isOpenAddView()
	{
		return openAddView;
	}
	
	public void refreshTrophyView()
	{
		if (trophyView != null)
		{
			trophyView.reloadDatas();
		}
	}
	
	/**
	 * Re-queries the DAO, then updates the header and graph data through reloadDatas before
	 * refreshing each child. Each child is skipped if it is still null.
	 */
	public void refreshWeightsDatas()
	{
		weights = MTWeightDAO.getWeightForUser(activity, activity.getUser());
		
		reloadDatas();
			
		if (detailsWeights != null)
		{
			detailsWeights.reloadDatas(weights);
		}
			
		if (targetView != null)
		{
			targetView.reloadDatas(weights);
		}
			
		if (dashboard != null)
		{
			dashboard.refreshWeightsImcView();
		}
			
		if (parentGraphsView != null)
		{
			// Redraws the graph with the chart type that is already selected.
			parentGraphsView.refreshAction(parentGraphsView.getType());
		}
	}
	
	public void reloadNutritionnist()
	{
		if (nutritionnisteView != null)
		{
			nutritionnisteView.reloadDatas();
		}
	}
	
	public void setDashboard(MTDashboardFragment dashboard)
	{
		this.dashboard = dashboard;
	}
	
	public void setDashboardWeightsParent(MTCustomScrollView dashboardWeightsParent)
	{
		this.dashboardWeightsParent = dashboardWeightsParent;
	}
	
	public void setOpenAddView(boolean openAddView)
	{
		this.openAddView = openAddView;
	}
	
	public void setParentGraphsView(MTParentGraphs parentGraphsView)
	{
		this.parentGraphsView = parentGraphsView;
	}
	
	public void setWeights(ArrayList<MTWeight> weights)
	{
		this.weights = weights;
	}
	
	public void shareAction()
	{
		Bitmap screenshot = takeScreenshot();
		// Request code 10 lets onActivityResult delete the temporary image. The subject text is
		// the weights dashboard title followed by today's date.
		startActivityForResult(MTUtils.sendScreenshot(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.dashboard_poids) + " " + MTUtils.dateToString(new Date()), activity.getUser().getMail(), screenshot), 10);
	}
	
	/**
	 * Shown full screen through the activity rather than in this fragment's overlay. The popup is
	 * returned so the caller can work with it.
	 */
	public MTPopupData showAddDataView()
	{
		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		MTPopupData popupData = new MTPopupData(activity);
		popupData.setLayoutParams(parameters);
		
		activity.showPopup(popupData);
		
		return popupData; // La vue est affiché
	}
	
	public void showPopup(final View popup, final boolean anim)
	{
		if (animationWork)
		{
			return;
		}
		else
		{
			dashboardWeightsAddLayout.setVisibility(View.VISIBLE);
			dashboardWeightsAddLayout.addView(popup);
			
			// The popup's visibility and the animationWork flag change only once the fade actually
			// starts, and the flag clears when it ends.
			if (anim) // Simple animation
			{
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_animation_show);
				popup.startAnimation(animation);
			
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						popup.setVisibility(View.VISIBLE);
						animationWork = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						animationWork = false;
					}
				});
			}
			else // Juste affichage de la vue
			{
				popup.setVisibility(View.VISIBLE);
			}
		}
	}
}
