/*
 * Builds the weight-and-body-composition filter panel of the weights dashboard: a header with the
 * latest weight and its date, a collapsible help WebView, and one selectable row per measurement
 * type. The constructors run construct, reloadDatas and constructValues in that order, because
 * reloadDatas writes into views that construct looks up, and constructValues needs the items list
 * and currentType that reloadDatas fills. Tapping a row restyles the rows, pushes the chosen index
 * to the fragment's parent graphs view and closes the popup through the fragment. The help toggle
 * and OpenTask share isAnimationWork so that a second tap is ignored while the 300 ms expand or
 * collapse runs.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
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
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTFilterWeightsView extends RelativeLayout implements View.OnClickListener{

	private MTMainActivity activity;
	private ImageView viewFilterWeightsModifierImageView;
	private LinearLayout viewFilterWeightsValueLayout;
	private WebView viewFilterWeightsWebView;
	/**
	 * Set while the help panel is expanding or collapsing; helpAction ignores taps until OpenTask
	 * clears it.
	 */
	private boolean isAnimationWork;
	private boolean isHelpShown = false;
	/**
	 * Row labels in display order; a label's position is the type index used for its tag, its
	 * colour drawable name and currentType.
	 */
	private ArrayList<String> items;
	private MTDashboardWeightsFragment fragment ;
	private ArrayList<MTWeight> weights;
	private TextView viewFilterWeightsTopDateTextView;
	private TextView viewFilterWeightsValueTopTextView;
	/**
	 * Index of the highlighted row, read from the parent graphs view only when there is at least
	 * one weight, otherwise 0.
	 */
	private int currentType = 0;
	
	public MTFilterWeightsView(MTMainActivity activity, MTDashboardWeightsFragment fragment, ArrayList<MTWeight> weights) {
		super(activity);
		isAnimationWork = false;
		this.activity = activity;
		this.fragment = fragment;
		this.weights = weights;
		construct();
		reloadDatas();
		constructValues();
	}

	/**
	 * Used when inflated from XML: fragment and weights stay null, so the header shows "-" and row
	 * 0 is highlighted.
	 */
	public  MTFilterWeightsView(MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		isAnimationWork = false;
		this.activity = activity;
		construct();
		reloadDatas();
		constructValues();
	}

	private void construct(){
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_filter_weights, this, true);
		
		ImageView viewFilterWeightsBackgroundImageView = (ImageView)findViewById(R.id.viewFilterWeightsBackground);
		MTUtils.scaleView(activity, viewFilterWeightsBackgroundImageView,MTUtils.LayoutType.RelativeLayout);
		RelativeLayout viewFilterWeightsTopLayout = (RelativeLayout)findViewById(R.id.viewFilterWeightsTopLayout);
		MTUtils.scaleView(activity, viewFilterWeightsTopLayout,MTUtils.LayoutType.LinearLayout);
		TextView viewFilterWeightsTopTextView = (TextView)findViewById(R.id.viewFilterWeightsTopTextView);
		MTUtils.scaleView(activity, viewFilterWeightsTopTextView,MTUtils.LayoutType.LinearLayout);
		viewFilterWeightsTopTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		viewFilterWeightsTopTextView.setText(getResources().getString(R.string.poids_imc).toUpperCase());
		
		viewFilterWeightsTopDateTextView = (TextView)findViewById(R.id.viewFilterWeightsTopDateTextView);
		MTUtils.scaleView(activity, viewFilterWeightsTopDateTextView,MTUtils.LayoutType.LinearLayout);
		viewFilterWeightsTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));

		viewFilterWeightsValueTopTextView = (TextView)findViewById(R.id.viewFilterWeightsValueTopTextView);
		MTUtils.scaleView(activity, viewFilterWeightsValueTopTextView,MTUtils.LayoutType.RelativeLayout);
		viewFilterWeightsValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		final ImageView viewFilterWeightsTopAccessory = (ImageView)findViewById(R.id.viewFilterWeightsTopAccessory);
		MTUtils.scaleView(activity, viewFilterWeightsTopAccessory,MTUtils.LayoutType.RelativeLayout);

		final ImageView viewFilterWeightsTopFilter = (ImageView)findViewById(R.id.viewFilterWeightsTopFilter);
		MTUtils.scaleView(activity, viewFilterWeightsTopFilter,MTUtils.LayoutType.RelativeLayout);

		// LightingColorFilter multiplies each pixel's RGB by the first colour and adds the second,
		// keeping alpha; black and black turns every pixel black. mutate() keeps the filter off
		// the drawable's shared resource state, so other users of btn_plus are not tinted.
		Drawable colorD = getResources().getDrawable(R.drawable.btn_plus);
		LightingColorFilter lcf = new LightingColorFilter(Color.BLACK, Color.BLACK);
		colorD.mutate().setColorFilter(lcf);
		viewFilterWeightsTopAccessory.setImageDrawable(colorD);

		colorD = getResources().getDrawable(R.drawable.picto_filtre);
		// The same colour as multiplier and addend tints the filter pictogram toward red_default.
		lcf = new LightingColorFilter(getResources().getColor(R.color.red_default), getResources().getColor(R.color.red_default));
		colorD.mutate().setColorFilter(lcf);
		viewFilterWeightsTopFilter.setImageDrawable(colorD);

		colorD = getContext().getResources().getDrawable(R.drawable.loader_gray);
		lcf = new LightingColorFilter(Color.BLACK, Color.BLACK);
		colorD.mutate().setColorFilter(lcf);
		viewFilterWeightsTopDateTextView.setCompoundDrawablesWithIntrinsicBounds(colorD,null,null,null);

		View viewFilterWeightsSeparator = (View)findViewById(R.id.viewFilterWeightsSeparator);
		MTUtils.scaleView(activity, viewFilterWeightsSeparator,MTUtils.LayoutType.LinearLayout);
	
		RelativeLayout viewFilterWeightsModifierLayout = (RelativeLayout)findViewById(R.id.viewFilterWeightsModifierLayout);
		MTUtils.scaleView(activity, viewFilterWeightsModifierLayout,MTUtils.LayoutType.LinearLayout);
		
		viewFilterWeightsModifierImageView = (ImageView)findViewById(R.id.viewFilterWeightsModifierImageView);
		MTUtils.scaleView(activity, viewFilterWeightsModifierImageView,MTUtils.LayoutType.RelativeLayout);
		
		TextView viewFilterWeightsModifierTextView = (TextView)findViewById(R.id.viewFilterWeightsModifierTextView);
		MTUtils.scaleView(activity, viewFilterWeightsModifierTextView,MTUtils.LayoutType.RelativeLayout);
		viewFilterWeightsModifierTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		viewFilterWeightsValueLayout = (LinearLayout)findViewById(R.id.viewFilterWeightsValueLayout);
		MTUtils.scaleView(activity, viewFilterWeightsValueLayout,MTUtils.LayoutType.LinearLayout);
		
		viewFilterWeightsWebView = (WebView)findViewById(R.id.viewFilterWeightsWebView);
		MTUtils.scaleView(activity, viewFilterWeightsWebView,MTUtils.LayoutType.LinearLayout);
		// A colour of 0 is fully transparent, so the panel's background shows through the help
		// HTML.
		viewFilterWeightsWebView.setBackgroundColor(0);
		
		// setLayerType exists only from API 11, so older devices skip it.
		if(Build.VERSION.SDK_INT >= 11){
			viewFilterWeightsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// The help text is an HTML string resource, loaded once here; helpAction only changes the
		// WebView's height.
		viewFilterWeightsWebView.loadDataWithBaseURL("", getResources().getString(R.string.overlay_modifier_affichage_courbe), "text/html","UTF-8",null);
	
		
		viewFilterWeightsTopFilter.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.hidePopup(null);
			}
		});

		viewFilterWeightsTopAccessory.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.closeFilterAndShowAdd();
			}
		});
		
		viewFilterWeightsModifierImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				helpAction();
			}
		});
	
	}

	/**
	 * Rebuilds every row from items; removeAllViews first so that a second call does not add
	 * duplicate rows.
	 */
	private void constructValues(){
		
		viewFilterWeightsValueLayout.removeAllViews();
		
		if(items != null && items.size() > 0){
			
			// One LayoutParams object is shared by every row, so all rows get the same scaled 300
			// x 41 size and top margin of 10.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MTUtils.getRatioForHeight(activity,300),MTUtils.getRatioForHeight(activity,41));
			params.setMargins(0, MTUtils.getRatioForHeight(activity,10), 0, 0);
			params.gravity = Gravity.CENTER_HORIZONTAL;

			int i = 0;
			for (String item : items) {
				String name = "couleur_poids_"+i ;
				// The colour chip is looked up by name from the row index, e.g. row 2 uses
				// couleur_poids_2; it is attached only when the lookup returns a positive id.
				int resId = MTUtils.getDrawableResourceByName(activity, name);
				TextView text = new TextView(activity);
				text.setTextColor(Color.BLACK);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity,11));
				text.setText(item);
				text.setGravity(Gravity.CENTER);
				if(resId > 0){
					text.setCompoundDrawablesWithIntrinsicBounds(null, null, MTUtils.getDrawable(activity, name), null);
				}
				text.setOnClickListener(this);
				// The tag holds the boxed row index that onClick casts back to Integer and passes
				// to selectAction.
				text.setTag(i);
				text.setLayoutParams(params);
				updateTextView(text, i == currentType);
				viewFilterWeightsValueLayout.addView(text);
				i++;
			}
		}
	}
	
	/**
	 * Toggles the help WebView: expands it to a scaled height of 160 and shows picto_cross, or
	 * collapses it and shows picto_info_red. OpenTask sleeps for the same 300 passed to expand and
	 * collapse, so isAnimationWork blocks taps for that long.
	 */
	private void helpAction(){

		if(isAnimationWork){
			return;
		}

		isAnimationWork = true;
		new OpenTask().startTask();
		int contentResId = 0;


		if(isHelpShown){
			contentResId = R.drawable.picto_info_red;
			MTUtils.collapse(viewFilterWeightsWebView, MTUtils.getRatioForHeight(activity, 160), 300);
		}
		else{
			MTUtils.expand(viewFilterWeightsWebView, MTUtils.getRatioForHeight(activity, 160), 300);
			contentResId = R.drawable.picto_cross;
		}
		isHelpShown = !isHelpShown;
		viewFilterWeightsModifierImageView.setBackgroundResource(contentResId);
	}
	
	/**
	 * Fills the header from the first entry of weights and always rebuilds items with seven
	 * labels.
	 */
	private void reloadDatas(){
		if(weights != null && weights.size() > 0){
			MTWeight weight = weights.get(0);
			viewFilterWeightsTopDateTextView.setText(weight.getFormatDateHour());
			String unit  = MTUnitUtils.getUnitIndicativeWithName(activity,"Weight" , false).toLowerCase();
			// The stored weight is converted from the standard unit to the user's unit and printed
			// with two decimals using the default locale. For 72.5 with unit "kg" the text is
			// "72.50 kg"; indexOf("kg") is 6, so the span below doubles the size of "72.50 " and
			// leaves the unit at normal size.
			String value = String.format("%.2f",MTUnitUtils.recoverValueByStandartUnit(activity, "Weight" , weight.getWeight()))+" "+unit;
	        SpannableStringBuilder builder = new SpannableStringBuilder(value);
			RelativeSizeSpan bigSizeSpan = new RelativeSizeSpan(2f);
			builder.setSpan(bigSizeSpan, 0, value.indexOf(unit), 0);
			viewFilterWeightsValueTopTextView.setText(builder);
			if(fragment != null && fragment.getParentGraphsView() != null){		
				currentType = fragment.getParentGraphsView().getTypeDataInteger();
			}
		}
		else{
			viewFilterWeightsTopDateTextView.setText("-");
			viewFilterWeightsValueTopTextView.setText("-");
		}
		
		// Built even without weights, so the rows always appear.
		items = new ArrayList<String>();
		items.add(getResources().getString(R.string.poids));
		items.add(getResources().getString(R.string.masse_graisseuse));
		items.add(getResources().getString(R.string.masse_osseuse));
		items.add(getResources().getString(R.string.masse_hydrique));
		items.add(getResources().getString(R.string.masse_musculaire));
		items.add(getResources().getString(R.string.masse_musculaire_hydrique));
		items.add(getResources().getString(R.string.masse_graisseuse_musculaire));
	}

	/**
	 * Waits 300 ms off the UI thread, then clears isAnimationWork in onPostExecute so helpAction
	 * accepts taps again.
	 */
	private class OpenTask extends MTAsyncTask{
		@Override
		protected Void doInBackground(Void... data) {
			try {
				SystemClock.sleep(300);
			}
			catch(Exception e){
				Log.e("WellnessCoach","exception",e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result){
			isAnimationWork = false;
		}
	}
	
	/**
	 * Pushes a new index to the parent graphs view and refreshes it with that view's current type;
	 * re-selecting the highlighted row only closes the popup.
	 */
	private void selectAction(int index) {
		if(items != null && items.size() > 0 ){
			if(currentType != index){
				
				if(fragment != null && fragment.getParentGraphsView() != null){
					fragment.getParentGraphsView().setTypeDataInteger(index);
					fragment.getParentGraphsView().refreshAction(fragment.getParentGraphsView().getType());
				}
				fragment.hidePopup(null);
			}
			else{
				fragment.hidePopup(null);
			}
		}	
	}
	
	/**
	 * The selected row gets the corner_button_gray background with semibold text; the others get
	 * corner_date with light text.
	 */
	private void updateTextView(TextView text, boolean isSelected){
		int border = 0;
		Typeface font = null;
		if(isSelected){
			border = R.layout.corner_button_gray;
			font = MTFonts.getOpenSemibold(activity);
		}
		else{
			border = R.layout.corner_date;
			font = MTFonts.getOpenLight(activity);
		}
		text.setTypeface(font);
		text.setBackgroundResource(border);
	}
	
	@Override
	public void onClick(View v) {
		if(v instanceof TextView){
			for(int i = 0 ; i <viewFilterWeightsValueLayout.getChildCount(); i++){
				if(viewFilterWeightsValueLayout.getChildAt(i) instanceof  TextView){
					updateTextView(((TextView)viewFilterWeightsValueLayout.getChildAt(i)), false);
				}
			}
			updateTextView((TextView)v, true);
			selectAction((Integer)v.getTag());
		}
	}
}
