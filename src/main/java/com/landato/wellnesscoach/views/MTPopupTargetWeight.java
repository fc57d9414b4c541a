/*
 * Shows a popup where the user picks a target weight by sliding a seek bar over IMC values from
 * 13.0 to 34.0. Each slider position is turned into a weight through the user's size and shown
 * next to the matching IMC category. A low-IMC alert panel slides in at 18.5 or below. The
 * constructors set the fields, then call construct to inflate and wire the views, then reloadDatas
 * to fill them, so that order is required. Confirming either updates the existing MTTarget or
 * inserts a new one, checks trophies, refreshes the dashboard widget and closes only when no
 * trophy was created.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.os.Build;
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
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.ArrayList;

public class MTPopupTargetWeight extends MTPopupView {

	//-----VARIABLES-----
	// variables
	private MTMainActivity activity;
	/**
	 * Dashboard widget that is reloaded after saving; it stays null when the attribute-set
	 * constructor is used, and doneAction then skips the refresh.
	 */
	private MTTargetWeightView view;
	/**
	 * First entry of weights, taken as the user's latest weight; null when the list is null or
	 * empty.
	 */
	private MTWeight topWeight;
	/**
	 * Existing target being edited; when null, confirming inserts a new target instead of updating
	 * this one.
	 */
	private MTTarget targetWeight;
	private ArrayList<MTWeight> weights;

	/**
	 * isHelpShown and isAnimationWork track the help web view and its 300 ms guard; isShow and
	 * animationWork track the IMC alert panel and its 100 ms guard.
	 */
	private boolean isHelpShown, isAnimationWork, isShow, animationWork;

	/**
	 * Weight in the standard unit that doneAction saves; reloadDatas overwrites it before the
	 * popup can be confirmed, and every slider move recomputes it.
	 */
	private double currentWeight;
	private double userWeight;

	/**
	 * IMC bounds multiplied by ten: 130 and 340 give a seek bar range of 0 to 210, that is, IMC
	 * 13.0 to 34.0 in steps of 0.1.
	 */
	private int min, max;

	// views
	private RelativeLayout popupTargetWeightImcAlertLayout;
	private TextView popupTargetWeightValueTextView, popupTargetWeightImcResultatTextView,
			popupTargetWeightImcTextView;
	private SeekBar popupTargetWeightSeekbar;
	private ImageView popupTargetWeightInfoImageView, popupTargetWeightPin;
	private LinearLayout popupTargetWeightInfoLayout;
	private WebView popupTargetWeightWebView;

	//-----CONSTRUCTOR-----
	/*
	 * constructor
	 */
	public MTPopupTargetWeight(MTMainActivity activity, MTTarget targetWeight, MTTargetWeightView
			targetWeightView, ArrayList<MTWeight> weights) {
		super(activity);
		this.activity = activity;
		this.isHelpShown = false;
		this.isAnimationWork = false;
		this.min = 130;
		this.max = 340;
		this.currentWeight = 222;

		this.userWeight = 0;
		this.topWeight = null;
		this.animationWork = false;
		this.isShow = false;

		this.targetWeight = targetWeight;
		this.weights = weights;
		this.view = targetWeightView;

		// construct must run before reloadDatas because it looks up the views that reloadDatas
		// writes to, and weights must already be assigned because construct reads it.
		construct();
		reloadDatas();
	}

	/**
	 * Leaves weights, targetWeight and view null, so the user weight comes from the activity's
	 * user, the slider starts at IMC 21, and confirming inserts a new target without refreshing a
	 * widget.
	 */
	public MTPopupTargetWeight(MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		this.isHelpShown = false;
		this.isAnimationWork = false;
		this.min = 130;
		this.max = 340;
		this.currentWeight = 222;

		this.userWeight = 0;
		this.topWeight = null;
		this.animationWork = false;
		this.isShow = false;

		construct();
		reloadDatas();
	}

	//-----METHODS-----
	//---Methods override popup
	/*
	 * construct popup
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void construct() {
		// Only the first list entry is used; with no entries the user's profile weight is the
		// fallback.
		if(weights != null && weights.size() > 0) {
			this.topWeight = this.weights.get(0);
		}

		if(topWeight != null) {
			userWeight = topWeight.getWeight();
		}
		else {
			userWeight = this.activity.getUser().getWeight();
		}

		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this view before super.construct so that the base popup runs
		// after the children exist.
		mInflater.inflate(R.layout.popup_target_weight, this, true);

		super.construct();

		// set buttons title
		setButtonsText(
				getResources().getString(R.string.annuler),
				getResources().getString(R.string.valider),
				true);
		// set title
		setTitle(getResources().getString(R.string.ma_cible_poids));

		// nav layout
		getPopupNavLayout().setBackgroundResource(R.layout.corner_header);
		getPopupNavTitleTextView().setTypeface(MTFonts.getOpenSemibold(activity));
		getPopupNavTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 19));

		// layout
		LinearLayout popupTargetWeightLayout = (LinearLayout) findViewById(R.id.popupTargetWeightLayout);
		MTUtils.scaleView(activity, popupTargetWeightLayout, LayoutType.RelativeLayout);

		// content
		LinearLayout popupTargetWeightContentLayout = (LinearLayout) findViewById(R.id.popupTargetWeightContentLayout);
		MTUtils.scaleView(activity, popupTargetWeightContentLayout, LayoutType.LinearLayout);

		TextView popupTargetWeightQuestionTextView = (TextView) findViewById(R.id.popupTargetWeightQuestionTextView);
		MTUtils.scaleView(activity, popupTargetWeightQuestionTextView, LayoutType.LinearLayout);
		popupTargetWeightQuestionTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		RelativeLayout popupTargetWeightValueLayout = (RelativeLayout) findViewById(R.id.popupTargetWeightValueLayout);
		MTUtils.scaleView(activity, popupTargetWeightValueLayout, LayoutType.LinearLayout);

		popupTargetWeightValueTextView = (TextView) findViewById(R.id.popupTargetWeightValueTextView);
		MTUtils.scaleView(activity, popupTargetWeightValueTextView, LayoutType.RelativeLayout);
		popupTargetWeightValueTextView.setTypeface(MTFonts.getOpenLight(activity));

		popupTargetWeightInfoImageView = (ImageView) findViewById(R.id.popupTargetWeightInfoImageView);
		MTUtils.scaleView(activity, popupTargetWeightInfoImageView, LayoutType.RelativeLayout);

		popupTargetWeightSeekbar = (SeekBar) findViewById(R.id.popupTargetWeightSeekbar);
		MTUtils.scaleView(activity, popupTargetWeightSeekbar, LayoutType.RelativeLayout);
		// Horizontal padding scaled to screen height keeps the thumb inside the track ends at both
		// extremes.
		popupTargetWeightSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 16), 0, MTUtils.getRatioForHeight(activity, 16), 0);

		popupTargetWeightImcResultatTextView = (TextView) findViewById(R.id.popupTargetWeightImcResultatTextView);
		MTUtils.scaleView(activity, popupTargetWeightImcResultatTextView, LayoutType.LinearLayout);
		popupTargetWeightImcResultatTextView.setTypeface(MTFonts.getOpenLight(activity));

		RelativeLayout popupTargetWeightSeekbarParent = (RelativeLayout) findViewById(R.id.popupTargetWeightSeekbarParent);
		MTUtils.scaleView(activity, popupTargetWeightSeekbarParent, LayoutType.LinearLayout);

		RelativeLayout popupTargetWeightBarLayout = (RelativeLayout) findViewById(R.id.popupTargetWeightBarLayout);
		MTUtils.scaleView(activity, popupTargetWeightBarLayout, LayoutType.RelativeLayout);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// The scale value MTUtils.getRatioForHeight(activity, 222) passed here is the same one
		// reloadDatas uses to turn the user's IMC into the pin offset.
		MTImcView imcView = new MTImcView(activity, 0, MTUtils.getRatioForHeight(activity, 222));
		imcView.setLayoutParams(params);

		popupTargetWeightBarLayout.addView(imcView);

		popupTargetWeightPin = (ImageView) findViewById(R.id.popupTargetWeightPin);
		MTUtils.scaleView(activity, popupTargetWeightPin, LayoutType.RelativeLayout);

		popupTargetWeightInfoLayout = (LinearLayout) findViewById(R.id.popupTargetWeightInfoLayout);
		MTUtils.scaleView(activity, popupTargetWeightInfoLayout, LayoutType.LinearLayout);

		View popupTargetWeightLinePin = findViewById(R.id.popupTargetWeightLinePin);
		MTUtils.scaleView(activity, popupTargetWeightLinePin, LayoutType.LinearLayout);

		popupTargetWeightImcTextView = (TextView) findViewById(R.id.popupTargetWeightImcTextView);
		MTUtils.scaleView(activity, popupTargetWeightImcTextView, LayoutType.LinearLayout);
		popupTargetWeightImcTextView.setTypeface(MTFonts.getOpenLight(activity));

		popupTargetWeightImcAlertLayout = (RelativeLayout) findViewById(R.id.popupTargetWeightImcAlertLayout);
		MTUtils.scaleView(activity, popupTargetWeightImcAlertLayout, LayoutType.LinearLayout);
		// Starts hidden to match isShow being false, so the first verifyAlert(true) expands it.
		popupTargetWeightImcAlertLayout.setVisibility(View.GONE);

		ImageView popupTargetWeightImcAlertImageView = (ImageView) findViewById(R.id.popupTargetWeightImcAlertImageView);
		MTUtils.scaleView(activity, popupTargetWeightImcAlertImageView, LayoutType.RelativeLayout);

		LinearLayout popupTargetWeightImcAlertTextLayout = (LinearLayout) findViewById(R.id.popupTargetWeightImcAlertTextLayout);
		MTUtils.scaleView(activity, popupTargetWeightImcAlertTextLayout, LayoutType.RelativeLayout);

		TextView popupTargetWeightImcAlertTitleTextView = (TextView) findViewById(R.id.popupTargetWeightImcAlertTitleTextView);
		MTUtils.scaleView(activity, popupTargetWeightImcAlertTitleTextView, LayoutType.LinearLayout);
		popupTargetWeightImcAlertTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		TextView popupTargetWeightImcAlertDescTextView = (TextView) findViewById(R.id.popupTargetWeightImcAlertDescTextView);
		MTUtils.scaleView(activity, popupTargetWeightImcAlertDescTextView, LayoutType.LinearLayout);
		popupTargetWeightImcAlertDescTextView.setTypeface(MTFonts.getOpenLight(activity));

		// listener
		popupTargetWeightInfoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helpAction();
			}
		});

		// on popup listener
		setOnPopupListener(new MTPopupListener() {

			@Override
			public void positiveAction(MTPopupView popup) {
				doneAction();
			}

			@Override
			public void negativeAction(MTPopupView popup) {
				// Cancelling closes without writing anything.
				close(true);
			}
		});

		popupTargetWeightWebView = (WebView) findViewById(R.id.popupTargetWeightWebView);
		MTUtils.scaleView(activity, popupTargetWeightWebView, LayoutType.LinearLayout);
		// A transparent background and, from API 11, software rendering let the popup show through
		// the help HTML loaded from a string resource.
		popupTargetWeightWebView.setBackgroundColor(0x00000000);
		if (Build.VERSION.SDK_INT >= 11) popupTargetWeightWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		popupTargetWeightWebView.loadDataWithBaseURL("", (String) getResources().getString(R.string.overlay_poids_cible), "text/html", "UTF-8", null);
	}

	//---Methods popup actions
	/*
	 * done action
	 */
	private void doneAction() {
		boolean isTrophyCreate = false;

		MTTrophyUtils trophyUtils = new MTTrophyUtils(activity, activity.getUser());

		if(targetWeight != null) {
			// The target stores a float, so the double weight is narrowed here.
			targetWeight.setValue((float)currentWeight);
			MTTargetDAO.updateTarget(activity, targetWeight);

			// The return value tells whether a trophy was awarded; that decides below whether the
			// popup closes.
			isTrophyCreate = trophyUtils.updateTargetWeight();
		}
		else {
			MTTarget target = new MTTarget();
			// A new target records the user's weight at creation as its reference, next to the
			// chosen value.
			target.setReference((float)userWeight);
			target.setTargetId(1);
			target.setValue((float)currentWeight);
			target.setUserId(activity.getUser().getIdUser());
			MTTargetDAO.addTarget(activity, target);

			// The target-creation counter is increased before the trophy checks so that they see
			// the new count.
			MTTrophyConfigurationDAO.increaseValue(activity, MTTrophyConfigurationDAO.MTTrophyTargetCreate, activity.getUser().getIdUser());

			// Both checks are made as separate statements, so each one runs even when the first
			// already reports a trophy.
			boolean isTargetCreate = trophyUtils.targetCreated();
			boolean isTargetWeightCreate = trophyUtils.firstTargetWeight();

			if(isTargetCreate || isTargetWeightCreate) {
				isTrophyCreate = true;
			}
		}

		// The widget is reloaded with the same weights list the popup received.
		if(view != null) {
			view.reloadDatas(weights);
		}
		if(view != null) {
			view.getDashboardFragment().refreshWeightsDatas();
		}

		// When a trophy was created, the popup is not closed here.
		if(!isTrophyCreate) {
			close(true);
		}
	}

	/*
	 * help action
	 */
	@SuppressWarnings("deprecation")
	private void helpAction() {
		// Taps during the 300 ms expand or collapse are ignored; OpenTask clears the flag
		// afterwards.
		if(isAnimationWork) {
			return;
		}

		isAnimationWork = true;

		OpenTask task = new OpenTask();
		task.startTask();

		int image;

		// The icon is chosen from the state before the toggle: hiding restores the info picture,
		// showing swaps in the cross.
		if(isHelpShown) {
			image = R.drawable.picto_info_red;
		}
		else {
			image = R.drawable.picto_cross;
		}

		// animate view
		if(isHelpShown) {
			MTUtils.collapse(popupTargetWeightWebView, MTUtils.getRatioForHeight(activity, 120), 300);
		}
		else {
			MTUtils.expand(popupTargetWeightWebView, MTUtils.getRatioForHeight(activity, 120), 300);
		}

		isHelpShown=!isHelpShown;
		popupTargetWeightInfoImageView.setBackgroundResource(image);
	}

	/**
	 * Sets the starting IMC from the saved target, or 21 when none exists, and fills the value,
	 * IMC and user-weight texts from it. It then positions the slider, attaches its listener and
	 * offsets the pin marking the user's own IMC.
	 */
	private void reloadDatas() {
		String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();

		float imc;

		if(targetWeight != null) {
			currentWeight =  targetWeight.getValue();

			// IMC is computed from the saved target value and the user's size.
			imc = MTUtils.imcWithWeightAndSize(targetWeight.getValue(), activity.getUser().getSize());
		}
		else {
			// With no target, the weight is derived from IMC 21 and the size, so the slider opens
			// at progress 80.
			currentWeight = MTUtils.weightWithImcAndSize(21d, activity.getUser().getSize());
			imc = 21;
		}

		verifyAlert(imc<=18.5);

		// Weight is converted from the standard unit for display, and a comma from locale
		// formatting becomes a dot before the unit suffix is appended.
		String value = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", currentWeight)).replace(",", ".") + unit;

		float userImc = MTUtils.imcWithWeightAndSize(userWeight, activity.getUser().getSize());

		SpannableStringBuilder valueSp = new SpannableStringBuilder(value);
		// Everything before the unit, that is the number, is drawn at twice the size.
		valueSp.setSpan(new RelativeSizeSpan(2f), 0, value.indexOf(unit), 0);
		popupTargetWeightValueTextView.setText(valueSp);

		String weight = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", userWeight));
		weight += " ";
		weight += MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();

		String userWeightImc = String.format("%.1f", userImc).replace(",", ".");

		// Second text line: the user's current weight with two decimals and its IMC with one, each
		// later set in semibold by locating it with indexOf.
		String str = getResources().getString(R.string.poids_add) + " : " + weight + "\n" + getResources().getString(R.string.imc) + " " + userWeightImc;

		SpannableStringBuilder sp = new SpannableStringBuilder(str);
		sp.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), str.indexOf(weight), str.indexOf(weight)+weight.length(), 0);
		sp.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), str.indexOf(userWeightImc), str.indexOf(userWeightImc)+userWeightImc.length(), 0);
		popupTargetWeightImcTextView.setText(sp);

		String imcStr = String.format(MTUtils.formatString(getResources().getString(R.string.soit_imc_de)), String.format("%.1f", imc).replace(",", "."))
				+ " (" + getStateForImc(imc) + ")";
		popupTargetWeightImcResultatTextView.setText(imcStr);

		popupTargetWeightSeekbar.setMax(max-min);
		// The IMC is truncated to tenths then shifted: IMC 21.37 gives 213 minus 130, which is
		// progress 83.
		popupTargetWeightSeekbar.setProgress(((int) (imc*10))-min);

		popupTargetWeightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is mapped back to IMC times ten: 83 plus 130 is 213, passed on as IMC
				// 21.3.
				float posValuePercent = progress+min;

				updateImcValue(posValuePercent/10f);
			}
		});

		// Offset of the user's IMC along the bar: with IMC 25 and a scale value of 222 px, (250 -
		// 130) * 222 / 210 is about 126.9, truncated to 126, plus 20 dp.
		int margin = (int) (((userImc*10f)-min)*(((double)MTUtils.getRatioForHeight(activity, 222))/(max-min)));
		((RelativeLayout.LayoutParams)popupTargetWeightPin.getLayoutParams()).leftMargin=MTUtils.getValueInDP(activity, 20)+margin;
		// The info layout gets the same offset as the pin so the two stay aligned.
		margin = (int) ((((userImc*10f)-min)*((double)MTUtils.getRatioForHeight(activity, 222))/(max-min)));
		((LinearLayout.LayoutParams)popupTargetWeightInfoLayout.getLayoutParams()).leftMargin=MTUtils.getValueInDP(activity, 20)+margin;
	}

	// update imc value
	private void updateImcValue(float imcValue) {
		// Called for every progress change; it rewrites the IMC text, recomputes currentWeight and
		// re-checks the alert.
		String imc = String.format(MTUtils.formatString(getResources().getString(R.string.soit_imc_de)), String.format("%.1f", imcValue).replace(",", "."))
				+ " (" + getStateForImc(imcValue) + ")";
		popupTargetWeightImcResultatTextView.setText(imc);

		String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();
		// This replaces the weight that doneAction will save, so the saved value always follows
		// the last slider position.
		currentWeight = MTUtils.weightWithImcAndSize(imcValue, activity.getUser().getSize());
		String value = String.format("%.1f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", currentWeight)).replace(",", ".") + unit;

		SpannableStringBuilder valueSp = new SpannableStringBuilder(value);
		valueSp.setSpan(new RelativeSizeSpan(2f), 0, value.indexOf(unit), 0);
		popupTargetWeightValueTextView.setText(valueSp);

		verifyAlert(imcValue<=18.5);
	}

	/*
	 * get state for imc
	 */
	private String getStateForImc(float imc) {
		// The IMC is clamped to 13 through 34 before classification, so values outside the slider
		// range still map to the nearest end category.
		float imcTmp = imc;

		if(imcTmp > 34) {
			imcTmp = 34;
		}
		if(imcTmp < 13) {
			imcTmp = 13;
		}

		// Bands: up to 18.5 gives sous_poids, above 18.5 up to 25 normal, above 25 up to 30
		// surpoids, above 30 obesite; 25.0 is therefore normal.
		if(imcTmp <= 18.5) {
			return getResources().getString(R.string.sous_poids);
		}
		else if(imcTmp > 18.5 && imcTmp <= 25) {
			return getResources().getString(R.string.normal);
		}
		else if(imcTmp > 25 && imcTmp <= 30) {
			return getResources().getString(R.string.surpoids);
		}
		else if(imcTmp > 30) {
			return getResources().getString(R.string.obesite);
		}
		else {
			// Reached only for NaN, which fails every comparison, including the clamps.
			return "";
		}
	}

	/*
	 * verify imc alert
	 */
	private void verifyAlert(boolean show) {
		// Nothing happens when the panel is already in the requested state or is still animating,
		// so a change asked for during the 100 ms guard waits for a later call.
		if(show == isShow || animationWork) {
			return;
		}

		animationWork = true;

		AlertTask task = new AlertTask();
		task.startTask();

		// Collapses to or expands from a height of MTUtils.getRatioForHeight(activity, 60) over
		// 100 ms, and isShow then flips to match.
		if(isShow) {
			MTUtils.collapse(popupTargetWeightImcAlertLayout, MTUtils.getRatioForHeight(activity, 60), 100);
		}
		else {
			MTUtils.expand(popupTargetWeightImcAlertLayout, MTUtils.getRatioForHeight(activity, 60), 100);
		}

		isShow=!isShow;
	}

	//-----CLASS-----
	private class AlertTask extends MTAsyncTask {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The 100 ms sleep matches the alert animation length given to expand and
				// collapse.
				SystemClock.sleep(100);
			}
			catch(Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clears the alert guard once the delay ends, so verifyAlert can animate again.
			animationWork = false;
		}
	}

	private class OpenTask extends MTAsyncTask {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The 300 ms sleep matches the help web view animation length in helpAction.
				SystemClock.sleep(300);
			}
			catch(Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clears the help guard so that the next tap on the info icon is handled.
			isAnimationWork = false;
		}
	}
}
