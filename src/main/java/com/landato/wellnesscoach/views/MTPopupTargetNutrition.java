/*
 * Lets the user pick a daily nutrition target (calories in kcal, or proteins, carbohydrates,
 * lipids, fibres or sodium in grams) with a seek bar, then saves it. construct inflates the layout
 * and wires the listeners once. init(targetId) sets up the range, labels and help text for one
 * target, and the type picker can run it again. The seek bar listener calls updateValue, which
 * records currentValue. doneAction stores that value, then refreshes whichever dashboard views
 * were passed in. A background delay blocks repeated taps on the help toggle while its animation
 * runs.
 */
package com.landato.wellnesscoach.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTPopupTargetNutrition extends MTPopupView
{
	// Layout
	private ImageView popupTargetNutritionInfoImageView;
	/**
	 * Shows the selected target type and its unit; clicking its layout opens the type picker.
	 */
	private TextView popupTargetNutritionTypeValueTextView;
	/**
	 * Shows the chosen value, with the number drawn twice the size of the unit.
	 */
	private TextView popupTargetNutritionValueTextView;
	/**
	 * Progress runs from 0 to max - min; the listener maps it back to a value by adding min.
	 */
	private SeekBar popupTargetNutritionSeekbar;
	/**
	 * Help text for the current target type, expanded and collapsed by helpAction.
	 */
	private android.webkit.WebView popupTargetNutritionWebView;
	private TextView popupTargetNutritionInfoTextView;
	
	// Private
	private MTMainActivity activity;
	/**
	 * Optional; when set, doneAction reloads it with the recipes and refreshes its dashboard
	 * fragment.
	 */
	private MTTargetNutritionView view;
	/**
	 * The stored target being edited, or null. Its value is used only while currentTargetId
	 * matches its target id.
	 */
	private MTTarget targetNutrition;
	private ArrayList<MTCookingRecipe> recipes;
	private MTDashboardNutritionFragment dashboardNutrition;
	/**
	 * True while the help web view is expanded; decides whether the next tap collapses or expands
	 * it.
	 */
	private boolean isHelpShown = false;
	/**
	 * Set while the help animation runs and cleared by OpenTask after 300, so taps in between are
	 * ignored.
	 */
	private boolean isAnimationWork = false;
	
	/**
	 * Expanded height of the help web view, computed in init for each target type.
	 */
	private int height;
	
	/**
	 * Range and step for the current target, overwritten by init: 0 to 20000 in steps of 100 for
	 * calories, 1 to 999 in steps of 1 for the others.
	 */
	private int min = 0;
	private int max = 20000;
	private int step = 100;
	private int initValue = 8000;
	
	// Target ids: 4 calories, 5 proteins, 6 carbohydrates, 7 lipids, 8 fibres, 9 sodium
	private int currentTargetId = 4;
	/**
	 * Last value passed to updateValue; this is what doneAction saves.
	 */
	private int currentValue;
	
	
	/**
	 * Used when built from layout attributes: no stored target, so it starts on calories (4).
	 */
	public MTPopupTargetNutrition(final MTMainActivity activity, AttributeSet attrs)
	{
		super(activity, attrs);
		
		this.activity = activity;
		this.construct();
		
		this.init(4);
	}
	
	/**
	 * Opens on the given target's type and value, or on calories when target is null.
	 */
	public MTPopupTargetNutrition(
			final MTMainActivity activity, MTTarget target, final MTTargetNutritionView view, 
			ArrayList<MTCookingRecipe> recipes, MTDashboardNutritionFragment dashboardNutrition
		)
	{
		super(activity);
		
		this.activity = activity;
		this.view = view;
		this.targetNutrition = target;
		this.recipes = recipes;
		this.dashboardNutrition = dashboardNutrition;
		
		this.construct();
		
		int targetId = 4;
		if (target != null) {
			targetId = target.getTargetId();
		}
		this.init(targetId);
	}

	/**
	 * Runs once per popup. init later only changes the values and texts of the views found here.
	 */
	@Override
	protected void construct()
	{
		// Init view
		LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup layout is inflated into this view before the base setup runs, so the
		// findViewById calls below find its children.
		inflater.inflate(R.layout.popup_target_nutrition, this, true);
		
		// Init popup
		super.construct();
		// The negative button closes the popup and the positive one runs doneAction, through the
		// listener set further down.
		this.setButtonsText(
			this.getResources().getString(R.string.annuler),
			this.getResources().getString(R.string.valider),
			true
		);
		this.setTitle(this.getResources().getString(R.string.votre_cible_nutrition));
		
		// Set layout
		this.getPopupNavLayout().setBackgroundResource(R.layout.corner_header);
		((TextView)this.getPopupNavTitleTextView())
			.setTypeface(MTFonts.getOpenSemibold(this.activity));
		this.getPopupNavTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(this.activity, 19));
		
		LinearLayout nutritionLayout = (LinearLayout)findViewById(R.id.popupTargetNutritionLayout);
		MTUtils.scaleView(this.activity, nutritionLayout, MTUtils.LayoutType.RelativeLayout);
		
		LinearLayout popupTargetNutritionContentLayout = (LinearLayout)findViewById(R.id.popupTargetNutritionContentLayout);
		MTUtils.scaleView(this.activity, popupTargetNutritionContentLayout, MTUtils.LayoutType.LinearLayout);
		
		TextView popupTargetNutritionQuestionTextView = (TextView)findViewById(R.id.popupTargetNutritionQuestionTextView);
		MTUtils.scaleView(this.activity, popupTargetNutritionQuestionTextView, MTUtils.LayoutType.LinearLayout);
		popupTargetNutritionQuestionTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
		
		RelativeLayout popupTargetNutritionValueLayout = (RelativeLayout)findViewById(R.id.popupTargetNutritionValueLayout);
		MTUtils.scaleView(this.activity, popupTargetNutritionValueLayout, MTUtils.LayoutType.LinearLayout);
		popupTargetNutritionValueTextView = (TextView)findViewById(R.id.popupTargetNutritionValueTextView);
		MTUtils.scaleView(this.activity, popupTargetNutritionValueTextView, MTUtils.LayoutType.RelativeLayout);
		popupTargetNutritionValueTextView.setTypeface(MTFonts.getOpenLight(this.activity));		
		popupTargetNutritionInfoImageView = (ImageView)findViewById(R.id.popupTargetNutritionInfoImageView);
		MTUtils.scaleView(this.activity, popupTargetNutritionInfoImageView, MTUtils.LayoutType.RelativeLayout);
		
		popupTargetNutritionSeekbar = (SeekBar)findViewById(R.id.popupTargetNutritionSeekbar);
		MTUtils.scaleView(this.activity, popupTargetNutritionSeekbar, MTUtils.LayoutType.LinearLayout);
		// The side padding and the thumb offset use the same scaled size, so the thumb can reach
		// both ends of the track.
		popupTargetNutritionSeekbar.setPadding(
				MTUtils.getRatioForHeight(this.activity, 11), 
				0, 
				MTUtils.getRatioForHeight(this.activity, 11), 
				0
			);
		popupTargetNutritionSeekbar.setThumbOffset(MTUtils.getRatioForHeight(this.activity, 11));
		
		popupTargetNutritionWebView = (WebView)findViewById(R.id.popupTargetNutritionWebView);
		MTUtils.scaleView(this.activity, popupTargetNutritionWebView, MTUtils.LayoutType.LinearLayout);
		
		// Help action
		popupTargetNutritionInfoImageView.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v) { helpAction(); }
			});
		
		// Add action
		setOnPopupListener(
			new MTPopupView.MTPopupListener()
			{
				@Override
				public void positiveAction(MTPopupView popup) { doneAction(); }
				
				@Override
				public void negativeAction(MTPopupView popup) { close(true); }
			});
		
		popupTargetNutritionWebView.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists only from API 11 (Honeycomb), so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			popupTargetNutritionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		// Loads the calorie help text first; init replaces it with the text for the actual target
		// type.
		popupTargetNutritionWebView.loadDataWithBaseURL(
				"", this.getResources().getString(R.string.overlay_fixer_cible_calorie), "text/html", "UTF-8", null
			);
		
		RelativeLayout popupTargetNutritionTypeButtonLayout = (RelativeLayout)findViewById(R.id.popupTargetNutritionTypeButtonLayout);
		MTUtils.scaleView(this.activity, popupTargetNutritionTypeButtonLayout, MTUtils.LayoutType.LinearLayout);
		popupTargetNutritionTypeValueTextView = (TextView)findViewById(R.id.popupTargetNutritionTypeValueTextView);
		MTUtils.scaleView(this.activity, popupTargetNutritionTypeValueTextView, MTUtils.LayoutType.RelativeLayout);
		popupTargetNutritionTypeValueTextView.setTypeface(MTFonts.getOpenLight(this.activity));
		
		popupTargetNutritionTypeButtonLayout.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) { typeAction(); }
				});
		
		ImageView popupTargetNutritionTypeAccessory = (ImageView)findViewById(R.id.popupTargetNutritionTypeAccessory);
		MTUtils.scaleView(this.activity, popupTargetNutritionTypeAccessory, MTUtils.LayoutType.RelativeLayout);
		
		
		popupTargetNutritionInfoTextView = (TextView)findViewById(R.id.popupTargetNutritionInfoTextView);
		MTUtils.scaleView(this.activity, popupTargetNutritionInfoTextView, MTUtils.LayoutType.LinearLayout);
		popupTargetNutritionInfoTextView.setTypeface(MTFonts.getOpenLight(this.activity));
	}
	
	/*
	 * Init the view for the targeted nutrition
	 */
	private void init(final int targetId)
	{
		// Stays empty if targetId is not 4 to 9, leaving only the unit suffix.
		String typeStr = "";
		
		// Remove listener
		this.popupTargetNutritionSeekbar.setOnSeekBarChangeListener(null);
		
		// Save current target nutrition id
		this.currentTargetId = targetId;
		
		// Calories default to 2000 kcal. Every other type defaults to 100 g within 1 to 999.
		if (targetId == 4) {
			
			this.max = 20000;
			this.min = 0;
			this.step = 100;
			this.initValue = 2000;
			
			this.popupTargetNutritionInfoTextView
				.setText(this.getResources().getString(R.string.apport_pour_un_adulte));
			
			typeStr = this.getResources().getString(R.string.calories);
			// Capitalises the first letter of the resource string; an empty string here would
			// throw.
			typeStr = Character.toUpperCase(typeStr.charAt(0)) + typeStr.substring(1);
			typeStr += " ";
			typeStr += "(" + this.getResources().getString(R.string.en) 
					+ " " + this.getResources().getString(R.string.kcal) + ")";
			
			this.popupTargetNutritionWebView.loadDataWithBaseURL(
					"", this.getResources().getString(R.string.overlay_fixer_cible_calorie), "text/html", "UTF-8", null
				);
			this.height = MTUtils.getRatioForHeight(this.activity, 140);
			
		} else {
			this.max = 999;	
			this.min = 1;
			this.step = 1;
			
			this.popupTargetNutritionInfoTextView
				.setText(this.getResources().getString(R.string.la_valeur_par_defaut));
			this.initValue = 100;
			
			switch (targetId) {

				case 5:
					typeStr = this.getResources().getString(R.string.proteines);
					
					this.popupTargetNutritionWebView.loadDataWithBaseURL(
							"", this.getResources().getString(R.string.overlay_fixer_cible_proteine), "text/html", "UTF-8", null
						);
					this.height = MTUtils.getRatioForHeight(this.activity, 140);
					break;
				
				case 6:
					typeStr = this.getResources().getString(R.string.glucides);
					
					this.popupTargetNutritionWebView.loadDataWithBaseURL(
							"", this.getResources().getString(R.string.overlay_fixer_cible_glucide), "text/html", "UTF-8", null
						);
					this.height = MTUtils.getRatioForHeight(this.activity, 140);
					break;
				
				case 7:
					typeStr = this.getResources().getString(R.string.lipides);
					this.popupTargetNutritionWebView.loadDataWithBaseURL(
							"", this.getResources().getString(R.string.overlay_fixer_cible_lipide), "text/html", "UTF-8", null
						);
					this.height = MTUtils.getRatioForHeight(this.activity, 140);
					break;
				
				case 8:
					typeStr = this.getResources().getString(R.string.fibres);
					this.popupTargetNutritionWebView.loadDataWithBaseURL(
							"", this.getResources().getString(R.string.overlay_fixer_cible_fibre), "text/html", "UTF-8", null
					);
					this.height = MTUtils.getRatioForHeight(this.activity, 140);
					break;
					
				case 9:
					typeStr = this.getResources().getString(R.string.sodium);
					this.popupTargetNutritionWebView.loadDataWithBaseURL(
						"", this.getResources().getString(R.string.overlay_fixer_cible_sodium), "text/html", "UTF-8", null
					);
					this.height = MTUtils.getRatioForHeight(this.activity, 140);
					break;
			}
			
			typeStr += " ";
			typeStr += "(" + this.getResources().getString(R.string.en) 
				+ " " + this.getResources().getString(R.string.g) + ")";
		}
		
		this.popupTargetNutritionTypeValueTextView.setText(typeStr);
		
		// Get current value
		if (this.targetNutrition != null &&this.targetNutrition.getTargetId() == targetId)
			this.initValue = (int)this.targetNutrition.getValue();
		
		// Update view
		this.updateValue(this.initValue, targetId);
		
		// Update seekbar
		this.popupTargetNutritionSeekbar.setMax(this.max - this.min);
		this.popupTargetNutritionSeekbar.setProgress(this.initValue - this.min);
		// Only affects keyboard and D-pad moves; touch drags are snapped in onProgressChanged
		// instead.
		this.popupTargetNutritionSeekbar.setKeyProgressIncrement(this.step);
		
		// Value changed
		this.popupTargetNutritionSeekbar.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) { }
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Snaps progress down to a multiple of step, then shifts by min. For calories,
					// progress 2345 gives 23*100 + 0 = 2300. For grams, progress 49 gives 49 + 1 =
					// 50.
					int val = (progress/MTPopupTargetNutrition.this.step)*MTPopupTargetNutrition.this.step + MTPopupTargetNutrition.this.min;
					
					// targetId is captured by this listener, which is why init removes the
					// previous listener before changing ranges.
					updateValue(val, targetId);
				}
			}
		);
	}
	
	/*
	 * Type change
	 */
	private void typeAction()
	{
		String calorie = this.getResources().getString(R.string.calories);
		calorie = Character.toUpperCase(calorie.charAt(0)) + calorie.substring(1);
		
		String proteine = this.getResources().getString(R.string.proteines);
		String glucides = this.getResources().getString(R.string.glucides);
		String lipides = this.getResources().getString(R.string.lipides);
		String fibres = this.getResources().getString(R.string.fibres);
		String sodium = this.getResources().getString(R.string.sodium);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				// Only one type can be picked at a time. Picking the current type again does
				// nothing, so the value already set is kept.
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Items are listed in target id order, starting at calories (4)
					int targetId = which + 4;
					
					if (targetId == MTPopupTargetNutrition.this.currentTargetId) return;
					
					MTPopupTargetNutrition.this.init(targetId);
				}
			};
		
		builder.setItems(
			new String[] { calorie, proteine, glucides, lipides, fibres, sodium }, 
			listener
		);
		builder.show();
	}
	
	/*
	 * Update view value
	 */
	private void updateValue(int val, int targetId)
	{
		this.currentValue = val;
		
		String target = this.getResources().getString(R.string.kcal).toLowerCase();
		
		if (targetId == 4)
			target = this.getResources().getString(R.string.kcal);
		else 
			target = this.getResources().getString(R.string.g);
		
		String targetValue = val + " " + target;
		SpannableStringBuilder sb = new SpannableStringBuilder(targetValue);
		sb.setSpan(
			new RelativeSizeSpan(2f), 
			0, targetValue.indexOf(target), 
			0
		);
		
		this.popupTargetNutritionValueTextView.setText(sb);
	}
	
	/*
	 * Help action
	 */
	private void helpAction()
	{
		// Blocks re-entry until OpenTask finishes its 300 wait, which matches the duration passed
		// to expand and collapse.
		if (this.isAnimationWork) return;
		
		this.isAnimationWork = true;
		new OpenTask().startTask();
		
		int resId;
		
		if (this.isHelpShown) {
			resId = R.drawable.picto_info_red;
			MTUtils.collapse(this.popupTargetNutritionWebView, this.height, 300);
		}
		else {
			resId = R.drawable.picto_cross;
			MTUtils.expand(this.popupTargetNutritionWebView, this.height, 300);
		}
		
		this.isHelpShown = !this.isHelpShown;
		// The icon shows a cross while help is open and the info picture while it is closed.
		this.popupTargetNutritionInfoImageView.setBackgroundResource(resId);
	}
	
	/*
	 * Add action
	 */
	private void doneAction() 
	{
		boolean shouldClose = true;
		
		// Same type as the stored target: only its value is updated. Any other case, including no
		// stored target, creates a new target.
		if (this.targetNutrition != null && this.targetNutrition.getTargetId() == this.currentTargetId) {
			this.targetNutrition.setValue(this.currentValue);
			MTTargetDAO.updateTarget(this.activity, this.targetNutrition);
		}
		else {
			// Create new target nutrition
			MTTarget target = new MTTarget();
			// The chosen value becomes both the reference and the current value of the new target.
			target.setReference(this.currentValue);
			target.setTargetId(this.currentTargetId);
			target.setValue(this.currentValue);
			target.setUserId(this.activity.getUser().getIdUser());
			
			// Delete existing targets
			MTTargetDAO.deleteTargetForUser(this.activity, 4, this.activity.getUser());
			MTTargetDAO.deleteTargetForUser(this.activity, 5, this.activity.getUser());
			MTTargetDAO.deleteTargetForUser(this.activity, 6, this.activity.getUser());
			MTTargetDAO.deleteTargetForUser(this.activity, 7, this.activity.getUser());
			MTTargetDAO.deleteTargetForUser(this.activity, 8, this.activity.getUser());
			MTTargetDAO.deleteTargetForUser(this.activity, 9, this.activity.getUser());
			
			// Add new target
			MTTargetDAO.addTarget(this.activity, target);
			
			// Only creating a target counts toward the trophy counter; updating one does not.
			MTTrophyConfigurationDAO.increaseValue(
					this.activity, 
					MTTrophyConfigurationDAO.MTTrophyTargetCreate, 
					this.activity.getUser().getIdUser()
				);
			
			// When targetCreated() returns true the popup stays open. When it returns false the
			// popup closes below.
			shouldClose = !new MTTrophyUtils(this.activity, this.activity.getUser()).targetCreated();
		}
		
		// These refreshes run on both paths, after the database writes, so the views read the
		// saved target.
		if (this.view != null) {
			// Refresh nutrition view
			this.view.reloadDatas(this.recipes);
		}
		
		if (this.view != null) {
			this.view.getDashboardFragment().refreshNutritionView();
		}
		
		if (this.dashboardNutrition != null) {
			this.dashboardNutrition.refreshNutritionDatas();
		}
		
		if (shouldClose)
			this.close(true);
    }
	
	/*
	 * Open task
	 */
	private class OpenTask extends MTAsyncTask
	{
		/**
		 * Only waits 300 in the background; onPostExecute then clears isAnimationWork so the help
		 * toggle works again.
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				
				SystemClock.sleep(300);
				
			} catch (Exception e) { Log.e("WellnessCoach", "exception", e); }

            return null;
		}
		
		@Override
		protected void onPostExecute(Void result) { isAnimationWork = false; }
	};
	
}
