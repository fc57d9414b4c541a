/*
 * Builds a nutrition filter popup: it inflates its layout, scales and styles the child views,
 * shows the last daily recipe's date and energy in the header, and lists one selectable row per
 * nutrient type. Both constructors run construct, then reloadDatas, then constructValues, because
 * each step needs the views or data made by the step before it. Tapping a row restyles every row,
 * pushes the row's index into the fragment's parent graphs view through selectAction and hides the
 * popup. The info image expands or collapses a WebView help panel over 300 ms, and
 * isAnimationWork, cleared by OpenTask, blocks new toggles while the panel is moving.
 */
package com.landato.wellnesscoach.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

/**
 * Listens for clicks on the value rows it creates itself; the header icons and the info image use
 * their own anonymous listeners.
 */
public class MTFilterNutritionView extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Supplies the last daily recipe and the parent graphs view; it stays null with the
	 * AttributeSet constructor, and reloadDatas then shows "-" and 0.
	 */
	private MTDashboardNutritionFragment fragment;
	/**
	 * Used as the context for inflation, fonts and every height-ratio scaling call.
	 */
	private MTMainActivity activity;

	// Views
	private TextView viewFilterNutritionTopDateTextView;
	private TextView viewFilterNutritionValueTopTextView;
	private ImageView viewFilterNutritionModifierImageView;

	private LinearLayout viewFilterNutritionValueLayout;
	private WebView viewFilterNutritionWebView;

	/**
	 * True while the help WebView is expanded; flipped once per accepted helpAction call.
	 */
	private boolean isHelpShown = false;
	/**
	 * Set when a toggle starts and cleared by OpenTask after about 300 ms, so taps during the
	 * animation are ignored.
	 */
	private boolean isAnimationWork = false;
	/**
	 * Index into items of the selected data type; the row whose tag equals it gets the selected
	 * style, and 0 is kept unless the parent graphs view supplies another.
	 */
	private int currentType = 0;
	/**
	 * Row labels in a fixed order; a label's position is the integer sent to setTypeDataInteger.
	 */
	private ArrayList<String> items;

	// Constructors
	public MTFilterNutritionView(MTMainActivity activity, AttributeSet attributeSet) {
		super(activity, attributeSet);

		this.activity = activity;
		// construct must come first because reloadDatas writes into text views it looks up.
		this.construct();
		this.reloadDatas();
		// Runs last because it needs both items and currentType from reloadDatas.
		this.constructValues();
	}
	public MTFilterNutritionView(MTMainActivity activity, MTDashboardNutritionFragment fragment) {
		super(activity);

		this.activity = activity;
		this.fragment = fragment;
		this.construct();
		this.reloadDatas();
		this.constructValues();
	}

	// Construct Process
	private void construct() {

		LayoutInflater mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true makes the layout's children children of this view,
		// which is why findViewById on this finds them.
		mInflater.inflate(R.layout.view_filter_nutrition, this, true);

		final ImageView viewFilterNutritionBackground = (ImageView)findViewById(R.id.viewFilterNutritionBackground);
		MTUtils.scaleView(activity, viewFilterNutritionBackground, MTUtils.LayoutType.RelativeLayout);

		RelativeLayout viewFilterNutritionTopLayout = (RelativeLayout)findViewById(R.id.viewFilterNutritionTopLayout);
		MTUtils.scaleView(activity, viewFilterNutritionTopLayout, MTUtils.LayoutType.LinearLayout);

		TextView viewFilterNutritionTopTextView = (TextView)findViewById(R.id.viewFilterNutritionTopTextView);
		MTUtils.scaleView(activity, viewFilterNutritionTopTextView, MTUtils.LayoutType.LinearLayout);
		viewFilterNutritionTopTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		viewFilterNutritionTopTextView.setText(getResources().getString(R.string.nutrition).toUpperCase());


		viewFilterNutritionTopDateTextView = (TextView)findViewById(R.id.viewFilterNutritionTopDateTextView);
		MTUtils.scaleView(activity, viewFilterNutritionTopDateTextView, MTUtils.LayoutType.LinearLayout);
		viewFilterNutritionTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));

		viewFilterNutritionValueTopTextView = (TextView)findViewById(R.id.viewFilterNutritionValueTopTextView);
		MTUtils.scaleView(activity, viewFilterNutritionValueTopTextView, MTUtils.LayoutType.RelativeLayout);
		viewFilterNutritionValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));

		ImageView viewFilterNutritionTopAccessoryView = (ImageView)findViewById(R.id.viewFilterNutritionTopAccessory);
		MTUtils.scaleView(activity, viewFilterNutritionTopAccessoryView, MTUtils.LayoutType.RelativeLayout);

		ImageView viewFilterNutritionTopFiltreView = (ImageView)findViewById(R.id.viewFilterNutritionTopFiltre);
		MTUtils.scaleView(activity, viewFilterNutritionTopFiltreView, MTUtils.LayoutType.RelativeLayout);

		Drawable drawable = getResources().getDrawable(R.drawable.btn_plus);
		ColorFilter colorFilter = new LightingColorFilter(Color.BLACK, Color.BLACK);
		// mutate gives this drawable its own state, so the filter does not tint other users of the
		// same resource; multiplying and adding black turns every colour channel to zero and keeps
		// alpha.
		drawable.mutate().setColorFilter(colorFilter);
		viewFilterNutritionTopAccessoryView.setImageDrawable(drawable);

		Drawable drawable4 = getResources().getDrawable(R.drawable.picto_filtre);
		ColorFilter colorFilter4 = new LightingColorFilter(getResources().getColor(R.color.red_default), getResources().getColor(R.color.red_default));
		drawable4.mutate().setColorFilter(colorFilter4);
		viewFilterNutritionTopFiltreView.setImageDrawable(drawable4);

		Drawable drawable2 = getContext().getResources().getDrawable(R.drawable.loader_gray);
		ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.BLACK);
		drawable2.mutate().setColorFilter(filter);
		// Places the tinted loader icon to the left of the date text.
		viewFilterNutritionTopDateTextView.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);

		View separator = (View)findViewById(R.id.viewFilterNutritionSeparator);
		MTUtils.scaleView(activity, separator, MTUtils.LayoutType.LinearLayout);

		RelativeLayout viewFilterNutritionModifierLayout = (RelativeLayout)findViewById(R.id.viewFilterNutritionModifierLayout);
		MTUtils.scaleView(activity, viewFilterNutritionModifierLayout, MTUtils.LayoutType.LinearLayout);

		viewFilterNutritionModifierImageView = (ImageView)findViewById(R.id.viewFilterNutritionModifierImageView);
		MTUtils.scaleView(activity, viewFilterNutritionModifierImageView, MTUtils.LayoutType.RelativeLayout);

		TextView viewFilterNutritionModifierTextView = (TextView)findViewById(R.id.viewFilterNutritionModifierTextView);
		MTUtils.scaleView(activity, viewFilterNutritionModifierTextView, MTUtils.LayoutType.RelativeLayout);
		viewFilterNutritionModifierTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		viewFilterNutritionValueLayout = (LinearLayout)findViewById(R.id.viewFilterNutritionValueLayout);
		MTUtils.scaleView(activity, viewFilterNutritionValueLayout, MTUtils.LayoutType.LinearLayout);

		viewFilterNutritionWebView = (WebView)findViewById(R.id.viewFilterNutritionWebView);
		MTUtils.scaleView(activity, viewFilterNutritionWebView, MTUtils.LayoutType.LinearLayout);
		// A fully transparent background lets the popup's own background show behind the HTML.
		viewFilterNutritionWebView.setBackgroundColor(0x00000000);
		// setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= 11) {
			viewFilterNutritionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		String htmlString = getResources().getString(R.string.overlay_modifier_affichage_graphique);
		// The help HTML comes from a string resource and loads with an empty base URL.
		viewFilterNutritionWebView.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", null); // Avec balise HTML

		// Action //
		viewFilterNutritionTopFiltreView.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view)
			{
				fragment.hidePopup(Boolean.FALSE);
			}
		});

		viewFilterNutritionTopAccessoryView.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view)
			{
				fragment.closeFilterAndShowAdd();
			}
		});

		viewFilterNutritionModifierImageView.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view)
			{
				helpAction();
			}
		});
	}
	private void constructValues()
	{
		// Clearing first keeps repeated calls from stacking duplicate rows.
		viewFilterNutritionValueLayout.removeAllViews();
		if(items != null && items.size() > 0)
		{
			// A single LayoutParams is shared by all rows: 300 by 41 scaled units, with a 10-unit
			// top margin and horizontal centring.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 300), MTUtils.getRatioForHeight(activity, 41));
			param.setMargins(0, MTUtils.getRatioForHeight(activity, 10), 0, 0);
			param.gravity = Gravity.CENTER_HORIZONTAL;
			int i = 0;
			for (String string : items)
			{
				TextView textview = new TextView(activity);
				textview.setTextColor(Color.BLACK);
				textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
				textview.setText(string);
				textview.setGravity(Gravity.CENTER);
				textview.setOnClickListener(this);
				// The row index travels as the tag and is unboxed back to an int in onClick.
				textview.setTag(i);
				textview.setLayoutParams(param);

				// With currentType 2, only the third row (glucides) gets the selected style.
				this.updateTextView(textview, i == currentType ? Boolean.TRUE : Boolean.FALSE);

				viewFilterNutritionValueLayout.addView(textview);
				i++;
			}
		}
	}

	// Action
	@SuppressLint("NewApi")
	private void helpAction() {

		// Ignores taps until OpenTask has cleared the flag.
		if(isAnimationWork == true) {
			return;
		}

		isAnimationWork = true;
		// The task's 300 ms sleep matches the 300 ms expand or collapse below.
		new OpenTask().startTask();
		int ressourceInt = 0;
		if(isHelpShown == false) {

			// Opens the panel to 160 scaled units of height.
			MTUtils.expand(viewFilterNutritionWebView, MTUtils.getRatioForHeight(activity, 160), 300);

			ressourceInt = R.drawable.picto_cross;
		}
		else {
			ressourceInt = R.drawable.picto_info_red;
			MTUtils.collapse(viewFilterNutritionWebView, MTUtils.getRatioForHeight(activity, 160), 300);
		}

		isHelpShown = (isHelpShown == true) ? Boolean.FALSE : Boolean.TRUE;
		// Shows a cross while the panel is open and the red info icon while it is closed.
		viewFilterNutritionModifierImageView.setBackgroundResource(ressourceInt);
	}
	private void reloadDatas()
	{
		// Fallback values when there is no fragment or no last daily recipe.
		String date = "-";
		int kcal = 0;
		if(fragment != null && fragment.getLastDailyRecipe() != null)
		{
			date = fragment.getLastDailyRecipe().getFormatDate(activity);
			kcal = fragment.getLastDailyRecipe().getEnergy();
		}
		viewFilterNutritionTopDateTextView.setText(date);

		String kcalEnd = getResources().getString(R.string.kcal).toUpperCase();
		String kcalTotal = kcal + " " + kcalEnd;

		SpannableStringBuilder spantot = new SpannableStringBuilder(kcalTotal);
		// Enlarges everything before the unit: with energy 1850 the text starts with "1850 ",
		// indexOf returns 5, and characters 0 to 4 are drawn at double size.
		spantot.setSpan(new RelativeSizeSpan(2f), 0, kcalTotal.indexOf(kcalEnd), 0);

		viewFilterNutritionValueTopTextView.setText(spantot);

		// Rebuilt on each call with exactly seven entries, replacing any earlier list.
		items = new ArrayList<String>();
		String cal = getResources().getString(R.string.calories); // A METTRE EN MAJUSCULLE
		// Upper-cases only the first character; charAt(0) requires the calories string to be
		// non-empty.
		items.add(Character.toUpperCase(cal.charAt(0)) + cal.substring(1));
		items.add(getResources().getString(R.string.proteines));
		items.add(getResources().getString(R.string.glucides));
		items.add(getResources().getString(R.string.lipides));
		items.add(getResources().getString(R.string.fibres));
		items.add(getResources().getString(R.string.sodium));
		items.add(getResources().getString(R.string.glucides_lipides));

		if(fragment != null && fragment.getParentGraphsView() != null) {
			// Starts the selection on the type the graph already shows.
			currentType = fragment.getParentGraphsView().getTypeDataInteger();
		}
	}
	private void selectAction(int number){
		if(items != null && items.size() > 0)
		{
			// Updates and refreshes the graph only when a different row is picked; the popup is
			// hidden in both branches.
			if(currentType != number) { // On ne fait l'action que si on a choisi un autre nombre
				if(fragment != null && fragment.getParentGraphsView() != null) {
					fragment.getParentGraphsView().setTypeDataInteger(number);
					// Redraws the parent graphs view with its current type after the data index
					// changes.
					fragment.getParentGraphsView().refreshAction(fragment.getParentGraphsView().getType());
				}
				fragment.hidePopup(Boolean.FALSE);
			}
			else {
				fragment.hidePopup(Boolean.FALSE);
			}
		}
	}

	// Update
	private void updateTextView(TextView textView, Boolean selected)
	{
		// Selected rows get the corner_button_gray background and the semibold font, all others
		// get corner_date and the light font.
		int resID = 0;
		Typeface tf = null;
		if(selected)
		{
			resID = R.layout.corner_button_gray;
			tf = MTFonts.getOpenSemibold(activity);
		}
		else
		{
			resID = R.layout.corner_date;
			tf = MTFonts.getOpenLight(activity);
		}

		textView.setTypeface(tf);
		textView.setBackgroundResource(resID);
	}

	// Override
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view)
	{
		// Only the value rows register this listener; all rows are reset first, so exactly the
		// tapped one ends up styled as selected.
		if(view instanceof TextView) {

			for (int i = 0; i < viewFilterNutritionValueLayout.getChildCount(); i++)
			{
				if (viewFilterNutritionValueLayout.getChildAt(i) instanceof TextView)
				{
					TextView textView = (TextView) viewFilterNutritionValueLayout.getChildAt(i);
					this.updateTextView(textView, Boolean.FALSE);
				}
			}

			this.updateTextView((TextView) view, Boolean.TRUE);
			// The tag set in constructValues is an Integer, so this cast unboxes to the row's
			// index.
			this.selectAction((Integer)view.getTag());
		}
	}

	// Async Tasks //
	private class OpenTask extends MTAsyncTask
	{
		/**
		 * Sleeps 300 ms as a timer for the help panel animation; it does no other work.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				SystemClock.sleep(300);
			}
			catch(Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}

			// Nothing to deliver; onPostExecute only clears the animation flag.
			return null;
		}
		@Override
		protected void onPostExecute(Void arg) {
			// Action Post Exec
			isAnimationWork = false;
		}
	}
}
