/*
 * Runs the first step of entering a meal product. The user types a name and a portion in grams,
 * sets calories and five gram amounts on seek bars, then taps one of two add buttons. onAttach
 * stores the host activity, onCreateView inflates the layout, and onActivityCreated runs
 * initValues and then construct, which finds, scales and wires every view and takes the seek bar
 * ranges from the values initValues set. Calories bars hold whole kilocalories and the other bars
 * hold tenths of a gram, and updateValues turns a progress into its label. addAction reads and
 * checks the inputs, then either shows an error popup or calls nextAction, which builds an
 * MTCookingProduct and either shows it in an MTOtherNutritionView popup or adds it to the
 * dashboard fragment and pushes the next fragment. The other flag carries which button was tapped
 * from its click handler into nextAction.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTExtendedEditText;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTHeaderNutritionView;
import com.landato.wellnesscoach.views.MTOtherNutritionView;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.views.MTPopupView.MTPopupListener;

/**
 * The fragment itself is the focus and key listener for both edit texts, so onFocusChange and
 * onKey serve the name field and the portion field alike.
 */
public class MTNutritionEntryMealStep1Fragment extends Fragment implements OnFocusChangeListener, OnKeyListener
{
	/**
	 * Tapping this image toggles the help web view, and its background switches between the info
	 * icon and the cross.
	 */
	private ImageView nutritionEntryMeal1ImageView;
	/**
	 * Holds the help HTML, starts collapsed and is expanded or collapsed by helpAction.
	 */
	private WebView nutritionEntryMeal1WebView;
	
	/**
	 * Set in onAttach; every popup, scaling and font call in this class goes through it, so it
	 * must be attached before construct runs.
	 */
	private MTMainActivity activity;
	
	private MTExtendedEditText nutritionEntryMeal1NameEditText, nutritionEntryMeal1PortionsValueEditText;
	private TextView nutritionEntryMeal1CaloriesValueTextView, nutritionEntryMeal1ProteinesValueTextView, nutritionEntryMeal1GlucidesValueTextView, nutritionEntryMeal1LipidesValueTextView, nutritionEntryMeal1FibreValueTextView, nutritionEntryMeal1SodiumValueTextView;
	
	private SeekBar nutritionEntryMeal1CaloriesSeekbar, nutritionEntryMeal1ProteinesSeekbar, nutritionEntryMeal1GlucidesSeekbar, nutritionEntryMeal1LipidesSeekbar, nutritionEntryMeal1FibreSeekbar, nutritionEntryMeal1SodiumSeekbar;
	
	/**
	 * Must be set through setDashboardNutrition before onActivityCreated, because construct reads
	 * its product list and passes it to the header view.
	 */
	private MTDashboardNutritionFragment dashboardNutrition;
	
	/**
	 * Calories in kcal and the other amounts in grams; they are filled from the seek bars only
	 * when addAction runs, not while the bars move.
	 */
	private double currentCalories, currentProteines, currentGlucides, currentLipides, currentFibre, currentSodium;
	/**
	 * currentPortion is the portion in grams as typed, or 0 when the text is not an integer;
	 * maxGrammes counts tenths of a gram, so 1000 means 100.0 g.
	 */
	private int currentPortion, maxGrammes, maxCalories;
	
	/**
	 * isHelpShown tracks the help panel, isAnimationWork blocks taps while it animates, and other
	 * records whether the second add button was tapped.
	 */
	private boolean isHelpShown = false, isAnimationWork = false, other = false;
	
	/**
	 * The separator is the view that takes focus away from the edit texts in clearingFocus; the
	 * bottom view is shown only while an edit text has focus.
	 */
	private View nutritionEntryMeal1Separator, nutritionEntryMealBottomView;
	
	/**
	 * The product most recently built by nextAction.
	 */
	private MTCookingProduct product;

	/**
	 * Shared handler of both add buttons: reads the six bars, checks portion, name and total
	 * grams, then goes on to nextAction or shows an error popup.
	 */
	private void addAction()
	{
		// Calories progress is already whole kcal; the other bars hold tenths, so dividing by 10.0
		// gives grams, e.g. progress 25 gives 2.5 g.
		currentCalories = nutritionEntryMeal1CaloriesSeekbar.getProgress();
		currentGlucides = (double)nutritionEntryMeal1GlucidesSeekbar.getProgress() / 10.0;
		currentProteines = (double)nutritionEntryMeal1ProteinesSeekbar.getProgress() / 10.0;
		currentLipides = (double)nutritionEntryMeal1LipidesSeekbar.getProgress() / 10.0;
		currentFibre = (double) nutritionEntryMeal1FibreSeekbar.getProgress() / 10.0;
		currentSodium = (double) nutritionEntryMeal1SodiumSeekbar.getProgress() / 10.0;
		
		// Each value is then raised by one bar step, 1 kcal or 0.1 g, before it is checked and
		// stored; e.g. calories progress 0 is saved as 1 and glucides progress 25 as 2.6.
		currentCalories += 1;
		currentGlucides += 0.1;
		currentProteines += 0.1;
		currentLipides += 0.1;
		currentFibre += 0.1;
		currentSodium += 0.1;
				
		// Both keyboards are hidden first so neither stays open over the popup or the next
		// fragment.
		MTUtils.hideKeyboard(activity, nutritionEntryMeal1NameEditText);
		MTUtils.hideKeyboard(activity, nutritionEntryMeal1PortionsValueEditText);
		
		// Kept when the portion is not positive or the name is empty; replaced only when those
		// pass but the gram total is too large.
		String message = getString(R.string.un_ou_plusieurs_champs);
		
		if(currentPortion > 0)
		{
			if(nutritionEntryMeal1NameEditText.getText().length() > 0)
			{
				// The five gram amounts, sodium included, may not exceed the portion; e.g. portion
				// 10, glucides 5.1, proteines 4.1 and three values of 0.1 give 9.5, which passes,
				// while portion 9 would show portion_error.
				if(currentGlucides + currentProteines + currentLipides +  currentFibre +  currentSodium <= currentPortion)
				{
					// Returning here skips the error popup that the failing paths fall through to.
					nextAction();
					return;
				}
				else
					message = getResources().getString(R.string.portion_error);
			}
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// Full-screen error popup; both buttons simply close it, so the user stays on this step
		// with every input kept.
		final MTPopupMessage popup = new MTPopupMessage(activity, getString(R.string.erreur),message, "", getResources().getString(android.R.string.ok), true);
		popup.setLayoutParams(params);
		
		popup.setOnPopupListener(new MTPopupListener() 
		{				
			@Override
			public void positiveAction(MTPopupView popupView)
			{
				popup.close(true);
			}
			
			@Override
			public void negativeAction(MTPopupView popupView)
			{
				popup.close(true);				
			}
		});
		
		activity.showPopup(popup);
	}
	
	/**
	 * Needs getView to be non-null, so it can only run after onCreateView, and it relies on
	 * initValues having set maxCalories and maxGrammes before the bars call setMax.
	 */
	private void construct()
	{
		// One listener shared by both edit texts: when the back key closes the keyboard, the field
		// that sent it loses focus.
		MTExtendedEditText.EditTextImeBackListener listener = new MTExtendedEditText.EditTextImeBackListener()
		{
			@Override
			public void onImeBack(MTExtendedEditText ctrl, String text)
			{
				ctrl.clearFocus();
			}
		};
		
		RelativeLayout nutritionEntryMeal1HeaderLayout = (RelativeLayout)getView().findViewById(R.id.nutritionEntryMeal1HeaderLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal1HeaderLayout, LayoutType.LinearLayout);
		
		// The header view is given a height of 50 scaled through getRatioForHeight and spans the
		// full width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 50));
		
		MTHeaderNutritionView headerView = new MTHeaderNutritionView(activity, dashboardNutrition);
		headerView.setLayoutParams(params);
		nutritionEntryMeal1HeaderLayout.addView(headerView);
		
		ImageView nutritionEntryMeal1Background  = (ImageView)getView().findViewById(R.id.nutritionEntryMeal1Background);
		MTUtils.scaleView(activity, nutritionEntryMeal1Background, LayoutType.RelativeLayout);
		
		RelativeLayout nutritionEntryMeal1Layout = (RelativeLayout)getView().findViewById(R.id.nutritionEntryMeal1Layout);
		MTUtils.scaleView(activity, nutritionEntryMeal1Layout, LayoutType.LinearLayout);
		
		TextView nutritionEntryMeal1AddStepTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1AddStepTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1AddStepTextView, LayoutType.RelativeLayout);
		nutritionEntryMeal1AddStepTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		// Fills the ajouter_plat_etape format with 1 and 2.
		nutritionEntryMeal1AddStepTextView.setText(String.format(MTUtils.formatString(getResources().getString(R.string.ajouter_plat_etape)), 1, 2));

		nutritionEntryMeal1ImageView  = (ImageView)getView().findViewById(R.id.nutritionEntryMeal1ImageView);
		MTUtils.scaleView(activity, nutritionEntryMeal1ImageView, LayoutType.RelativeLayout);
		
		nutritionEntryMeal1WebView  = (WebView)getView().findViewById(R.id.nutritionEntryMeal1WebView);
		MTUtils.scaleView(activity, nutritionEntryMeal1WebView, LayoutType.LinearLayout);
		
		nutritionEntryMeal1WebView.setBackgroundColor(Color.TRANSPARENT);
		
		// setLayerType exists only from API level 11, so older devices skip the software layer.
		if(Build.VERSION.SDK_INT >= 11)
			nutritionEntryMeal1WebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				 
		// The help HTML comes from a string resource and is loaded as UTF-8 text/html.
		nutritionEntryMeal1WebView.loadDataWithBaseURL("", getResources().getString(R.string.ajout_plat_prepare_popup), "text/html", "UTF-8", null);
		
		TextView nutritionEntryMeal1NameTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1NameTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1NameTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1NameTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		nutritionEntryMeal1NameEditText = (MTExtendedEditText)getView().findViewById(R.id.nutritionEntryMeal1NameEditText);
		MTUtils.scaleView(activity, nutritionEntryMeal1NameEditText, LayoutType.LinearLayout);
		nutritionEntryMeal1NameEditText.setTypeface(MTFonts.getOpenLight(activity));
		// Focus changes show or hide the bottom view; the key listener clears focus on Enter.
		nutritionEntryMeal1NameEditText.setOnFocusChangeListener(this);
		nutritionEntryMeal1NameEditText.setOnKeyListener(this);
		nutritionEntryMeal1NameEditText.setOnEditTextImeBackListener(listener);
		
		nutritionEntryMeal1Separator  = getView().findViewById(R.id.nutritionEntryMeal1Separator);
		MTUtils.scaleView(activity, nutritionEntryMeal1Separator, LayoutType.LinearLayout);
		
		TextView nutritionEntryMeal1EntryTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1EntryTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1EntryTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1EntryTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView nutritionEntryMeal1PortionsTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1PortionsTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1PortionsTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1PortionsTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		RelativeLayout nutritionEntryMeal1PortionsLayout = (RelativeLayout)getView().findViewById(R.id.nutritionEntryMeal1PortionsLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal1PortionsLayout, LayoutType.LinearLayout);
				
		nutritionEntryMeal1PortionsValueEditText = (MTExtendedEditText)getView().findViewById(R.id.nutritionEntryMeal1PortionsValueEditText);
		MTUtils.scaleView(activity, nutritionEntryMeal1PortionsValueEditText, LayoutType.RelativeLayout);
		nutritionEntryMeal1PortionsValueEditText.setTypeface(MTFonts.getOpenLight(activity));
		nutritionEntryMeal1PortionsValueEditText.setOnFocusChangeListener(this);
		nutritionEntryMeal1PortionsValueEditText.setOnKeyListener(this);
		nutritionEntryMeal1PortionsValueEditText.setOnEditTextImeBackListener(listener);
		
		TextView nutritionEntryMeal1PortionsValueTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1PortionsValueTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1PortionsValueTextView, LayoutType.RelativeLayout);
		nutritionEntryMeal1PortionsValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		nutritionEntryMeal1PortionsValueTextView.setText(getResources().getString(R.string.g));
		
		// The portion is parsed again after every edit, so currentPortion always matches the text;
		// empty or non-integer text such as "12a", or a number beyond int range, is logged and
		// yields 0, which addAction then rejects.
		nutritionEntryMeal1PortionsValueEditText.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				int value = 0;
				try
				{
					value = Integer.parseInt(nutritionEntryMeal1PortionsValueEditText.getText().toString());
				}
				catch(Exception e)
				{
					Log.e("WellnessCoach", "exception", e);
				}
				
				currentPortion = value;
			}
		});
		
		TextView nutritionEntryMeal1CaloriesTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1CaloriesTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1CaloriesTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1CaloriesTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		String calories = getResources().getString(R.string.calories);
		// Only the first character of the calories string is upper-cased for this heading; the
		// rest is kept as is.
		nutritionEntryMeal1CaloriesTextView.setText(Character.toUpperCase(calories.charAt(0)) + calories.substring(1));

		LinearLayout nutritionEntryMeal1CaloriesLayout = (LinearLayout)getView().findViewById(R.id.nutritionEntryMeal1CaloriesLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal1CaloriesLayout, LayoutType.LinearLayout);
		
		nutritionEntryMeal1CaloriesValueTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1CaloriesValueTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1CaloriesValueTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1CaloriesValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		nutritionEntryMeal1CaloriesSeekbar = (SeekBar)getView().findViewById(R.id.nutritionEntryMeal1CaloriesSeekbar);
		MTUtils.scaleView(activity, nutritionEntryMeal1CaloriesSeekbar, LayoutType.LinearLayout);
		// Every seek bar gets the same side padding and thumb offset of 22 scaled units.
		nutritionEntryMeal1CaloriesSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 22), 0, MTUtils.getRatioForHeight(activity, 22), 0);
		nutritionEntryMeal1CaloriesSeekbar.setThumbOffset(MTUtils.getRatioForHeight(activity, 22));
		// Range 0 to 1100 kcal in steps of 1, from initValues.
		nutritionEntryMeal1CaloriesSeekbar.setMax(maxCalories);
		// The listener is not yet registered here, so this call does not set the label; the
		// updateValues calls at the end of construct do that.
		nutritionEntryMeal1CaloriesSeekbar.setProgress((int)currentCalories);
		
		TextView nutritionEntryMeal1ProteinesTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1ProteinesTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1ProteinesTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1ProteinesTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		LinearLayout nutritionEntryMeal1ProteinesLayout = (LinearLayout)getView().findViewById(R.id.nutritionEntryMeal1ProteinesLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal1ProteinesLayout, LayoutType.LinearLayout);
		
		nutritionEntryMeal1ProteinesValueTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1ProteinesValueTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1ProteinesValueTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1ProteinesValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		nutritionEntryMeal1ProteinesSeekbar = (SeekBar)getView().findViewById(R.id.nutritionEntryMeal1ProteinesSeekbar);
		MTUtils.scaleView(activity, nutritionEntryMeal1ProteinesSeekbar, LayoutType.LinearLayout);
		nutritionEntryMeal1ProteinesSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 22), 0, MTUtils.getRatioForHeight(activity, 22), 0);
		nutritionEntryMeal1ProteinesSeekbar.setThumbOffset(MTUtils.getRatioForHeight(activity, 22));
		// Range 0 to 1000 tenths, that is 0.0 to 100.0 g; with the zeros set by initValues every
		// gram bar starts at 0.
		nutritionEntryMeal1ProteinesSeekbar.setMax(maxGrammes);
		nutritionEntryMeal1ProteinesSeekbar.setProgress((int)currentProteines * 10);
		
		TextView nutritionEntryMeal1GlucidesTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1GlucidesTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1GlucidesTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1GlucidesTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		LinearLayout nutritionEntryMeal1GlucidesLayout = (LinearLayout)getView().findViewById(R.id.nutritionEntryMeal1GlucidesLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal1GlucidesLayout, LayoutType.LinearLayout);
		
		nutritionEntryMeal1GlucidesValueTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1GlucidesValueTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1GlucidesValueTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1GlucidesValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		nutritionEntryMeal1GlucidesSeekbar = (SeekBar)getView().findViewById(R.id.nutritionEntryMeal1GlucidesSeekbar);
		MTUtils.scaleView(activity, nutritionEntryMeal1GlucidesSeekbar, LayoutType.LinearLayout);
		nutritionEntryMeal1GlucidesSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 22), 0, MTUtils.getRatioForHeight(activity, 22), 0);
		nutritionEntryMeal1GlucidesSeekbar.setThumbOffset(MTUtils.getRatioForHeight(activity, 22));
		nutritionEntryMeal1GlucidesSeekbar.setMax(maxGrammes);
		nutritionEntryMeal1GlucidesSeekbar.setProgress((int)currentGlucides * 10);
		
		TextView nutritionEntryMeal1LipidesTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1LipidesTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1LipidesTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1LipidesTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		LinearLayout nutritionEntryMeal1LipidesLayout = (LinearLayout)getView().findViewById(R.id.nutritionEntryMeal1LipidesLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal1LipidesLayout, LayoutType.LinearLayout);
		
		nutritionEntryMeal1LipidesValueTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1LipidesValueTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1LipidesValueTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1LipidesValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		nutritionEntryMeal1LipidesSeekbar = (SeekBar)getView().findViewById(R.id.nutritionEntryMeal1LipidesSeekbar);
		MTUtils.scaleView(activity, nutritionEntryMeal1LipidesSeekbar, LayoutType.LinearLayout);
		nutritionEntryMeal1LipidesSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 22), 0, MTUtils.getRatioForHeight(activity, 22), 0);
		nutritionEntryMeal1LipidesSeekbar.setThumbOffset(MTUtils.getRatioForHeight(activity, 22));
		nutritionEntryMeal1LipidesSeekbar.setMax(maxGrammes);
		nutritionEntryMeal1LipidesSeekbar.setProgress((int)currentLipides * 10);
		
		TextView nutritionEntryMeal1FibreTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1FibreTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1FibreTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1FibreTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		LinearLayout nutritionEntryMeal1FibreLayout = (LinearLayout)getView().findViewById(R.id.nutritionEntryMeal1FibreLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal1FibreLayout, LayoutType.LinearLayout);
		
		nutritionEntryMeal1FibreValueTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1FibreValueTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1FibreValueTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1FibreValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		nutritionEntryMeal1FibreSeekbar = (SeekBar)getView().findViewById(R.id.nutritionEntryMeal1FibreSeekbar);
		MTUtils.scaleView(activity, nutritionEntryMeal1FibreSeekbar, LayoutType.LinearLayout);
		nutritionEntryMeal1FibreSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 22), 0, MTUtils.getRatioForHeight(activity, 22), 0);
		nutritionEntryMeal1FibreSeekbar.setThumbOffset(MTUtils.getRatioForHeight(activity, 22));
		nutritionEntryMeal1FibreSeekbar.setMax(maxGrammes);
		nutritionEntryMeal1FibreSeekbar.setProgress((int)currentFibre * 10);
		
		TextView nutritionEntryMeal1SodiumTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1SodiumTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1SodiumTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1SodiumTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		LinearLayout nutritionEntryMeal1SodiumLayout = (LinearLayout)getView().findViewById(R.id.nutritionEntryMeal1SodiumLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal1SodiumLayout, LayoutType.LinearLayout);
		
		nutritionEntryMeal1SodiumValueTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1SodiumValueTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1SodiumValueTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1SodiumValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		nutritionEntryMeal1SodiumSeekbar = (SeekBar)getView().findViewById(R.id.nutritionEntryMeal1SodiumSeekbar);
		MTUtils.scaleView(activity, nutritionEntryMeal1SodiumSeekbar, LayoutType.LinearLayout);
		nutritionEntryMeal1SodiumSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 22), 0, MTUtils.getRatioForHeight(activity, 22), 0);
		nutritionEntryMeal1SodiumSeekbar.setThumbOffset(MTUtils.getRatioForHeight(activity, 22));
		nutritionEntryMeal1SodiumSeekbar.setMax(maxGrammes);
		nutritionEntryMeal1SodiumSeekbar.setProgress((int)currentSodium * 10);
		
		View nutritionEntryMeal1ButtonsSeparator = getView().findViewById(R.id.nutritionEntryMeal1ButtonsSeparator);
		MTUtils.scaleView(activity, nutritionEntryMeal1ButtonsSeparator, LayoutType.LinearLayout);
		
		TextView nutritionEntryMeal1AddTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1AddTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1AddTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1AddTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		
		// A non-null but empty product list gives the ajouter_ce_produit label; a null or
		// non-empty list gives finaliser_ma_recette.
		if(dashboardNutrition.getArrayOfProducts() != null && dashboardNutrition.getArrayOfProducts().size() == 0)
		{
			nutritionEntryMeal1AddTextView.setText(getResources().getString(R.string.ajouter_ce_produit).toUpperCase());
		}
		else
		{
			nutritionEntryMeal1AddTextView.setText(getResources().getString(R.string.finaliser_ma_recette).toUpperCase());
		}
		
		TextView nutritionEntryMeal1AddOtherTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1AddOtherTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1AddOtherTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1AddOtherTextView.setTypeface(MTFonts.getMisoBold(activity));
		nutritionEntryMeal1AddOtherTextView.setText(getResources().getString(R.string.ajouter_autre_produit).toUpperCase());
		
		TextView nutritionEntryMeal1BottomTextView = (TextView)getView().findViewById(R.id.nutritionEntryMeal1BottomTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1BottomTextView, LayoutType.LinearLayout);
		nutritionEntryMeal1BottomTextView.setTypeface(MTFonts.getOpenLight(activity));

		nutritionEntryMealBottomView = getView().findViewById(R.id.nutritionEntryMealBottomView);
		MTUtils.scaleView(activity, nutritionEntryMealBottomView, LayoutType.LinearLayout);
		// Hidden until one of the edit texts gains focus.
		nutritionEntryMealBottomView.setVisibility(View.GONE);
		
		// Both add buttons set other before calling addAction, so nextAction reads the flag of the
		// button just tapped.
		nutritionEntryMeal1AddTextView.setOnClickListener(new OnClickListener() 
		{				
			@Override
			public void onClick(View view)
			{
				other = false;
				addAction();			
			}
		});
		
		nutritionEntryMeal1AddOtherTextView.setOnClickListener(new OnClickListener() 
		{				
			@Override
			public void onClick(View view)
			{
				other = true;
				addAction();			
			}
		});
		
		// The info image toggles the help panel.
		nutritionEntryMeal1ImageView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				helpAction();
			}
		});
		
		nutritionEntryMeal1PortionsLayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				portionsAction();
			}
		});
		
		// Each bar's listener rewrites only its own label on every progress change, with kcal for
		// calories and g for the rest.
		nutritionEntryMeal1CaloriesSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				updateValues(progress, nutritionEntryMeal1CaloriesValueTextView, getResources().getString(R.string.kcal));
			}
		});
		
		nutritionEntryMeal1ProteinesSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				updateValues(progress, nutritionEntryMeal1ProteinesValueTextView, getResources().getString(R.string.g));
			}
		});
		
		nutritionEntryMeal1GlucidesSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				updateValues(progress, nutritionEntryMeal1GlucidesValueTextView, getResources().getString(R.string.g));
			}
		});
		
		nutritionEntryMeal1LipidesSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				updateValues(progress, nutritionEntryMeal1LipidesValueTextView, getResources().getString(R.string.g));
			}
		});
		
		nutritionEntryMeal1FibreSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				updateValues(progress, nutritionEntryMeal1FibreValueTextView, getResources().getString(R.string.g));
			}
		});
		
		nutritionEntryMeal1SodiumSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				updateValues(progress, nutritionEntryMeal1SodiumValueTextView, getResources().getString(R.string.g));
			}
		});
		
		// Sets the starting labels to 0 kcal and 0.0 g, since the setProgress calls above ran
		// before any listener existed.
		updateValues(0, nutritionEntryMeal1CaloriesValueTextView, getResources().getString(R.string.kcal));
		updateValues(0, nutritionEntryMeal1ProteinesValueTextView, getResources().getString(R.string.g));
		updateValues(0, nutritionEntryMeal1GlucidesValueTextView, getResources().getString(R.string.g));
		updateValues(0, nutritionEntryMeal1LipidesValueTextView, getResources().getString(R.string.g));
		updateValues(0, nutritionEntryMeal1FibreValueTextView, getResources().getString(R.string.g));
		updateValues(0, nutritionEntryMeal1SodiumValueTextView, getResources().getString(R.string.g));
	}
	
	private void portionsAction()
	{
		
	}

	/**
	 * Expands or collapses the help web view and swaps the toggle icon; taps during the animation
	 * are ignored.
	 */
	private void helpAction()
	{
		if(isAnimationWork)
			return;
		
		// blocks further taps until the expand/collapse animation is over
		isAnimationWork = true;
		// OpenTask waits the same 300 ms as the animation before it clears isAnimationWork.
		new OpenTask().startTask();
		
		// The info icon stays when collapsing; the cross is set only when expanding.
		int res = R.drawable.picto_info_red;
		
		// Both directions animate over 300 ms, using a height of 120 scaled through
		// getRatioForHeight.
		if(isHelpShown)
			MTUtils.collapse(nutritionEntryMeal1WebView, MTUtils.getRatioForHeight(activity, 120), 300);
		else
		{
			MTUtils.expand(nutritionEntryMeal1WebView, MTUtils.getRatioForHeight(activity, 120), 300);			
			res = R.drawable.picto_cross;
		}
		
		// Flipped after the animation starts, so the next tap takes the opposite direction.
		isHelpShown = !isHelpShown;
		
		nutritionEntryMeal1ImageView.setBackgroundResource(res);
	}
	
	/**
	 * Resets the six values and the portion to zero and sets the bar maxima; it must run before
	 * construct, which reads them.
	 */
	private void initValues()
	{		
		currentCalories = 0;
		currentProteines = 0;
		currentGlucides = 0;
		currentLipides = 0;
		currentFibre = 0;
		currentSodium = 0;
		
		// Calories range over whole kcal up to 1100.
		maxCalories = 1100;
		maxGrammes = 1000;//100g
		currentPortion = 0;
	}
	
	/**
	 * Builds the product from the checked values, then branches on the other flag chosen by the
	 * tapped button.
	 */
	private void nextAction()
	{
		product = new MTCookingProduct();
		product.setName(nutritionEntryMeal1NameEditText.getText().toString());
		product.setCalories(currentCalories);
		product.setCarbohydrate(currentGlucides);		
		product.setQuantity(currentPortion);
		product.setProtein(currentProteines);
		product.setLipid(currentLipides);
		product.setFiber(currentFibre);
		product.setSodium(currentSodium);
		// The user id is empty when the activity has no user.
		product.setIdUser((activity.getUser() != null) ? activity.getUser().getIdUser() : "");
		
		// On the other path the product goes to an MTOtherNutritionView popup and is not added to
		// the dashboard by this method; the flag is reset here.
		if(other)
		{	
			other = false;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			
			MTOtherNutritionView view = new MTOtherNutritionView(activity, dashboardNutrition, getResources().getString(R.string.ajouter_autre_produit), product);
			
			view.setLayoutParams(params);
			activity.showPopup(view);
		}
		else
		{
			// Adds the product before the list is counted, so the count below includes it.
			if(dashboardNutrition != null)
			{
				dashboardNutrition.addProducts(product);
			}
			
			// More than one product leads to the summary fragment in mode 1; exactly one leads to
			// step 2 in mode 4.
			if(dashboardNutrition != null && dashboardNutrition.getArrayOfProducts() != null && dashboardNutrition.getArrayOfProducts().size() > 0)
			{				
				if(dashboardNutrition.getArrayOfProducts().size() > 1)
				{
					MTNutritionSummaryFragment nutritionSummaryView = new MTNutritionSummaryFragment();
				
					nutritionSummaryView.setDashboardNutrition(dashboardNutrition);
					nutritionSummaryView.setMode(1);
				
					dashboardNutrition.pushFragment(nutritionSummaryView, true);
				}
				else
				{
					MTNutritionEntryMealStep2Fragment nutritionStep2View = new MTNutritionEntryMealStep2Fragment();
					
					nutritionStep2View.setDashboardNutrition(dashboardNutrition);
					nutritionStep2View.setMode(4);
				
					dashboardNutrition.pushFragment(nutritionStep2View, true);
				}
				
				
			}
			else
			{
				MTNutritionEntryMealStep2Fragment nutritionStep2View = new MTNutritionEntryMealStep2Fragment();
			
				nutritionStep2View.setDashboardNutrition(dashboardNutrition);
				nutritionStep2View.setMode(4);
			
				dashboardNutrition.pushFragment(nutritionStep2View, true);
			}
		}
	}
	
	/**
	 * Formats a progress by unit: for g it divides by 10, e.g. 25 gives "2.5 g"; for kcal it keeps
	 * the integer, e.g. 120 gives "120 kcal". Any other unit leaves the label empty. The unit is
	 * found by comparing against the resource strings.
	 */
	private void updateValues(int progress, TextView textView, String libelle)
	{	
		String text = "";
		String value = "";
		
		if(libelle.contentEquals(getResources().getString(R.string.g)))
		{
			value = (double)progress / 10.0 + " " + libelle;
			
			text = value;
		}
		else
			if(libelle.contentEquals(getResources().getString(R.string.kcal)))
			{
				value = progress + " " + libelle;
				
				text = value;
			}
			
		textView.setText(text);
	}
	
	/**
	 * Moves focus to the separator and hides the keyboard for both edit texts; onKey calls this on
	 * Enter.
	 */
	public void clearingFocus()
	{
		// Both requests are made so the separator can take focus whether or not the device is in
		// touch mode.
		nutritionEntryMeal1Separator.requestFocus();
		nutritionEntryMeal1Separator.requestFocusFromTouch();
		
		MTUtils.hideKeyboard(activity, nutritionEntryMeal1NameEditText);
		MTUtils.hideKeyboard(activity, nutritionEntryMeal1PortionsValueEditText);
	}
	
	/**
	 * Returns the dashboard fragment given through setDashboardNutrition, or null if none was set.
	 */
	public MTDashboardNutritionFragment getDashboardNutrition()
	{
		return dashboardNutrition;
	}
	
	/**
	 * initValues must come before construct, because construct feeds the maxima and current values
	 * into the seek bars.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		initValues();
		construct();
	}
	
	/**
	 * The cast throws ClassCastException if the host activity is not an MTMainActivity.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		this.activity = (MTMainActivity)activity;
	}
	
	/**
	 * Inflated with a null parent, so the layout_ attributes on the layout's root element are not
	 * applied.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_nutrition_entry_meal_1, null);
	}
	
	/**
	 * The bottom view is visible while the field that sent the event holds focus and gone once it
	 * loses it.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) 
	{
		nutritionEntryMealBottomView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returning false lets the edit text still handle the key after focus is cleared.
	 */
	@Override
	public boolean onKey(View view, int key, KeyEvent event) 
	{
		if (key == KeyEvent.KEYCODE_UNKNOWN || key == KeyEvent.KEYCODE_ENTER) 
		{			
			clearingFocus();
		}
		
		return false;
	}
	
	/**
	 * Must be called before the fragment reaches onActivityCreated, since construct and nextAction
	 * both use this reference.
	 */
	public void setDashboardNutrition(MTDashboardNutritionFragment dashboardNutrition)
	{
		this.dashboardNutrition = dashboardNutrition;
	}
	
	/**
	 * A timer for helpAction: it sleeps 300 ms, the animation length, and then clears
	 * isAnimationWork so the help image responds again.
	 */
	private class OpenTask extends MTAsyncTask
	{
		@Override
		protected Void doInBackground(Void... params)
		{			
			try
			{
				// Kept equal to the 300 ms passed to expand and collapse; changing one without the
				// other lets taps come through early or blocks them for too long.
				SystemClock.sleep(300);
			}
			catch(Exception e)
			{
				Log.e("WellnessCoach", "exception", e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{			
			// Runs once the wait ends and reopens helpAction to taps.
			isAnimationWork = false;
		}
	}
}
