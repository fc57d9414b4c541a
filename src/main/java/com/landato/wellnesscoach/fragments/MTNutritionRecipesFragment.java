/*
 * Shows the current user's recipes as a fast-scrollable list split into letter sections, with a
 * help panel above it that can be toggled open and closed. After onAttach stores the host
 * activity, onActivityCreated builds and scales the views in construct and then loads and groups
 * the recipes in reloadDatas. Tapping a recipe row pushes a summary fragment onto the dashboard
 * given through setDashboardNutrition. The help icon runs helpAction, which animates the panel and
 * starts OpenTask. isAnimationWork blocks further taps until that task clears it, and isHelpShown
 * decides which way the next tap goes.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTRecipeAdapter;
import com.landato.wellnesscoach.adapters.MTSeparatedListAdapter;
import com.landato.wellnesscoach.listview.MTIndexableListView;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTHeaderNutritionView;

import java.util.ArrayList;
import java.util.List;

public class MTNutritionRecipesFragment extends ListFragment {

	/**
	 * Host activity, assigned in onAttach; the cast there throws ClassCastException unless the
	 * host is an MTMainActivity.
	 */
	private MTMainActivity activity;
	/**
	 * Dashboard used by the header view and for pushing the summary fragment, so it has to be set
	 * before onActivityCreated runs.
	 */
	private MTDashboardNutritionFragment dashboardNutrition;
	
	/**
	 * isAnimationWork is a tap lock held while the help panel animates; isHelpShown is the panel's
	 * state after the last toggle.
	 */
	private boolean isAnimationWork = false, isHelpShown = false;
	
	/**
	 * Recipe list from the last reloadDatas call; it may be null when the DAO returns nothing.
	 */
	private ArrayList<MTCookingRecipe> recipes;
	private MTSeparatedListAdapter sectionAdapter;
	private MTIndexableListView nutritionRecipesListView;
	
	private ImageView nutritionRecipesImageView;
	private WebView nutritionRecipesWebView;
	
	public MTDashboardNutritionFragment getDashboardNutrition() {
		return dashboardNutrition;
	}

	public void setDashboardNutrition(MTDashboardNutritionFragment dashboardNutrition) {
		this.dashboardNutrition = dashboardNutrition;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// construct reads getView(), which is available here because onCreateView has already run;
		// reloadDatas then attaches its adapter to the list view configured there.
		construct();
		reloadDatas();
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MTMainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_nutrition_recipes, null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Only a position whose adapter item is an MTCookingRecipe opens a summary; any other item
		// from the sectioned adapter is ignored.
		if (sectionAdapter.getItem(position) instanceof MTCookingRecipe) {
			MTCookingRecipe item = (MTCookingRecipe) sectionAdapter.getItem(position);
			if (recipes != null && recipes.size() > 0) {
				MTNutritionSummaryFragment nutritionSummary = new MTNutritionSummaryFragment();
				nutritionSummary.setRecipe(item);
				nutritionSummary.setMode(6);
				nutritionSummary.setDashboardNutrition(getDashboardNutrition());
				// The summary is pushed onto this fragment's own dashboard, so
				// getDashboardNutrition() must be non-null here.
				getDashboardNutrition().pushFragment(nutritionSummary, true);
			}
		}
	};
	
	private void construct() {
		RelativeLayout headerLayout = (RelativeLayout) getView().findViewById(R.id.nutritionRecipesHeaderLayout);
		MTUtils.scaleView(activity, headerLayout, LayoutType.LinearLayout);
		LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 50));
		
		MTHeaderNutritionView nutritionHeaderView = new MTHeaderNutritionView(activity, getDashboardNutrition());
		nutritionHeaderView.setLayoutParams(headerParams);
		headerLayout.addView(nutritionHeaderView);
		
		ImageView backgroundImageView = (ImageView) getView().findViewById(R.id.nutritionRecipesBackground);
		MTUtils.scaleView(activity, backgroundImageView, LayoutType.RelativeLayout);
		
		RelativeLayout mainLayout = (RelativeLayout) getView().findViewById(R.id.nutritionRecipesLayout);
		MTUtils.scaleView(activity, mainLayout, LayoutType.LinearLayout);
		
		TextView titleTextView = (TextView) getView().findViewById(R.id.nutritionRecipesTextView);
		MTUtils.scaleView(activity, titleTextView, LayoutType.RelativeLayout);
		titleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		nutritionRecipesImageView = (ImageView) getView().findViewById(R.id.nutritionRecipesImageView);
		MTUtils.scaleView(activity, nutritionRecipesImageView, LayoutType.RelativeLayout);
		nutritionRecipesImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				helpAction();
			}
		});
		
		nutritionRecipesWebView = (WebView) getView().findViewById(R.id.nutritionRecipesWebView);
		MTUtils.scaleView(activity, nutritionRecipesWebView, LayoutType.LinearLayout);
		nutritionRecipesWebView.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists only from API 11, so older devices keep their default layer type.
		if (Build.VERSION.SDK_INT >= 11) nutritionRecipesWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		// Loads the help text from a string resource as inline HTML with an empty base URL.
		nutritionRecipesWebView.loadDataWithBaseURL("", getResources().getString(R.string.overlay_infos_nutrition_carnet_recettes), "text/html", "UTF-8", null);
		
		TextView choiceTextView = (TextView) getView().findViewById(R.id.nutritionRecipesChoiceTextView);
		MTUtils.scaleView(activity, choiceTextView, LayoutType.LinearLayout);
		choiceTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// The layout's list must be an MTIndexableListView or this cast throws; OpenTask later
		// shows or hides its scroller.
		nutritionRecipesListView = (MTIndexableListView) getListView();
		MTUtils.scaleView(activity, nutritionRecipesListView, LayoutType.LinearLayout);
		nutritionRecipesListView.setFastScrollEnabled(true);
		nutritionRecipesListView.getmScroller().setState(1);
	};
	
	private void helpAction() {
		// Taps that arrive while the previous toggle's OpenTask is still waiting are dropped.
		if (isAnimationWork) return;
		
		// cleared again by OpenTask once the animation is over
		isAnimationWork = true;
		new OpenTask().startTask();
		
		// The same scaled height feeds both expand and collapse.
		int screenHeight = 150 + 10;
		
		int pictoID = R.drawable.picto_cross;
		// isHelpShown still holds the state before this tap: if the panel is open it collapses and
		// the info icon returns; if closed it expands and the cross icon is shown.
		if (isHelpShown) {
			pictoID = R.drawable.picto_info_red;
			MTUtils.collapse(nutritionRecipesWebView, MTUtils.getRatioForHeight(activity, screenHeight), 300);
		} else {
			MTUtils.expand(nutritionRecipesWebView, MTUtils.getRatioForHeight(activity, screenHeight), 300);
		}
		// Flips the state; for example, false before the first tap becomes true, so OpenTask then
		// hides the fast-scroll index.
		isHelpShown = !isHelpShown ? true : false;
		
		nutritionRecipesImageView.setBackgroundResource(pictoID);
	}
	
	private void reloadDatas() {
		// Queries the recipes for the activity's user; every call builds a new adapter, which
		// replaces the previous one.
		recipes = MTCookingDAO.getRecipesForUser(activity, activity.getUser());
		sectionAdapter = new MTSeparatedListAdapter(activity, R.layout.list_header);
		// With a null or empty result the loop is skipped, and an adapter with no sections is
		// still set, so the list is empty.
		if (recipes != null && recipes.size() > 0) {
			// Sections follow the order of MTUtils.ALPHABET, and a letter with no matching recipe
			// gets no section. For example, with letters "A" and "B" and recipes "avocado toast",
			// "Banana bread" and "apple pie", names are upper-cased in the app's current locale.
			// "A" then gets avocado toast and apple pie in list order, and "B" gets Banana bread.
			// A name that starts with no ALPHABET entry is left out.
			for (String letter : MTUtils.ALPHABET) {
				List<MTCookingRecipe> myObjects = new ArrayList<MTCookingRecipe>();
				for (MTCookingRecipe rec : recipes) {
					if (rec.getName().toUpperCase(MTUtils.getCurrentLocale(activity)).startsWith(letter)) myObjects.add(rec);
				}
				if (myObjects.size() > 0) {
					MTRecipeAdapter recipeAdapter = new MTRecipeAdapter(activity, R.layout.adapter_recipe_item, myObjects);
					sectionAdapter.addSection(letter, recipeAdapter);
				}
			}
		}
		setListAdapter(sectionAdapter);
	}
	
	private class OpenTask extends MTAsyncTask {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits 300 ms, the same figure passed to expand and collapse, before
				// onPostExecute releases the lock.
				SystemClock.sleep(300);
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// helpAction has already flipped isHelpShown, so the fast-scroll index comes back once
			// help is closed and is hidden while it is open.
			if (!isHelpShown) nutritionRecipesListView.getmScroller().show(); else nutritionRecipesListView.getmScroller().hide();
			isAnimationWork = false;
		}
	}
	
}
