/*
 * Lets the user set a daily step target with a seek bar from min to max in steps of 100, then
 * saves it either as an update to an existing MTTarget or as a new target. The constructors run
 * construct (inflate, style, wire listeners, load the help HTML) and then reloadDatas (initial
 * value and seek bar setup). updateValue keeps currentValue and the label in step. doneAction
 * writes the value, refreshes the form view and dashboard, and closes unless targetCreated
 * returned true. helpAction toggles the help WebView and blocks repeated taps for the 300 ms
 * animation.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.ArrayList;

public class MTPopupTargetForm extends MTPopupView {

	private MTMainActivity activity;
	/**
	 * Null with the AttributeSet constructor; doneAction then skips the refresh calls.
	 */
	private MTTargetFormView view;
	private MTTarget targetForm;
	private ArrayList<MTPedometer> pedometers;
	private TextView popupTargetFormValueTextView;
	private SeekBar popupTargetFormSeekbar;
	private ImageView popupTargetFormInfoImageView;
	private WebView popupTargetFormWebView;
	/**
	 * The value shown in the label and saved by doneAction; it changes only through updateValue.
	 */
	private int currentValue;
	private boolean isHelpShown = false;
	/**
	 * True from a helpAction call until OpenTask's onPostExecute; taps on the info icon are
	 * ignored meanwhile.
	 */
	private boolean isAnimationWork = false;

	/**
	 * The seek bar runs from 0 to max-min, and a progress p maps to the value min+p.
	 */
	private int min = 0;
	private int max = 50000;

	public MTPopupTargetForm(MTMainActivity mainActivity, AttributeSet attrs) {
		super(mainActivity, attrs);
		this.activity = mainActivity;
		construct();
		reloadDatas();
	}

	public MTPopupTargetForm(MTMainActivity mainActivity, MTTarget targetForm, MTTargetFormView view, ArrayList<MTPedometer> pedometers) {
		super(mainActivity);
		this.activity = mainActivity;
		this.view = view;
		this.pedometers = pedometers;
		this.targetForm = targetForm;
		construct();
		reloadDatas();
	}

	// load datas
	private void reloadDatas()  {
		// The default is 8000 when there is no existing target; the int cast drops any fractional
		// part of the stored value.
		int value = 8000;
		if(targetForm != null)
			value = (int) targetForm.getValue();

		// The label shows the exact starting value, e.g. 8050, even when it is not a multiple of
		// 100; snapping starts only when the progress changes.
		updateValue(value);

		popupTargetFormSeekbar.setMax(max-min);
		popupTargetFormSeekbar.setProgress(value-min);
		// Keyboard steps of 100 match the rounding in onProgressChanged.
		popupTargetFormSeekbar.setKeyProgressIncrement(100);
		popupTargetFormSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStartTrackingTouch(SeekBar seekBar) { }
			@Override public void onStopTrackingTouch(SeekBar seekBar) { }
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Integer division rounds down to a multiple of 100, e.g. progress 8049 gives p =
				// 80 and a value of 8000.
				int p = progress/100;
				updateValue(min+(p*100));
			}
		});
	}
	private void updateValue(int value) {
		currentValue = value;
		// The unit is lowercased before it is appended after the number and a space.
		String pas = getResources().getString(R.string.pas).toLowerCase();
		String string = value+" "+pas;
		SpannableStringBuilder sb = new SpannableStringBuilder(string);
		final RelativeSizeSpan bss = new RelativeSizeSpan(2f);
		// The span covers everything before the unit, i.e. the number and the space, drawing it at
		// twice the normal size; for a value of 8000 it spans the first 5 characters.
		sb.setSpan(bss, 0, string.indexOf(pas), 0);
		popupTargetFormValueTextView.setText(sb);
	}
	// doneaction
	private void doneAction() {
		// Stays false on the update path, so editing an existing target always closes the popup.
		boolean finish = false;
		if(targetForm != null){
			// For an existing target only the value changes before it is written back.
			targetForm.setValue(currentValue);
			MTTargetDAO.updateTarget(activity, targetForm);
		}else{
			MTTarget target = new MTTarget();
			// A new target gets the chosen number as both reference and value, target id 2 and the
			// current user's id.
			target.setReference(currentValue);
			target.setTargetId(2);
			target.setValue(currentValue);
			target.setUserId(activity.getUser().getIdUser());
			MTTargetDAO.addTarget(activity, target);
			// The trophy counter is increased before targetCreated is asked, and its result
			// decides whether the popup closes.
			MTTrophyConfigurationDAO.increaseValue(activity, MTTrophyConfigurationDAO.MTTrophyTargetCreate, activity.getUser().getIdUser());
			MTTrophyUtils trophiesUtils = new MTTrophyUtils(activity, activity.getUser());
			finish = trophiesUtils.targetCreated();
		}
		if(view != null) view.reloadDatas(pedometers);
		if(view != null) view.getDashboardFragment().refreshFormDatas();
		// Left open when targetCreated returned true.
		if(!finish) close(true);
	}

	// popup help action
	private void helpAction() {
		if(isAnimationWork) return;
		isAnimationWork = true;
		// OpenTask clears isAnimationWork after 300 ms, matching the 300 passed to collapse and
		// expand.
		new OpenTask().startTask();
		int drawable;
		// When help is shown, it collapses and the info icon returns; otherwise it expands and the
		// icon becomes a cross.
		if(isHelpShown){
			drawable = R.drawable.picto_info_red;
			MTUtils.collapse(popupTargetFormWebView, MTUtils.getRatioForHeight(activity, 120), 300);
		} else{
			MTUtils.expand(popupTargetFormWebView, MTUtils.getRatioForHeight(activity, 120), 300);
			drawable = R.drawable.picto_cross;
		}
		// Flips the state only after the animation for the old state has been started.
		isHelpShown = !isHelpShown ? true : false;
		popupTargetFormInfoImageView.setBackgroundResource(drawable);
	}

	@Override
	protected void construct() {	
		// inflate layout
		LayoutInflater linf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linf.inflate(R.layout.popup_target_form, this, true);
		super.construct();

		// set views
		setButtonsText(getResources().getString(R.string.annuler), getResources().getString(R.string.valider), true);
		setTitle(getResources().getString(R.string.ma_cible_activite));
		getPopupNavLayout().setBackgroundResource(R.layout.corner_header);
		getPopupNavTitleTextView().setTypeface(MTFonts.getOpenSemibold(activity));
		// Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled ratio is used as pixels.
		getPopupNavTitleTextView().setTextSize(0, MTUtils.getRatioForHeight(activity, 19));

		// popup layout
		LinearLayout popupTargetFormLayout = (LinearLayout) findViewById(R.id.popupTargetFormLayout);
		MTUtils.scaleView(activity, popupTargetFormLayout, LayoutType.RelativeLayout);
		// target layout
		LinearLayout popupTargetFormContentLayout = (LinearLayout) findViewById(R.id.popupTargetFormContentLayout);
		MTUtils.scaleView(activity, popupTargetFormContentLayout, LayoutType.LinearLayout);

		// question
		TextView popupTargetFormQuestionTextView = (TextView) findViewById(R.id.popupTargetFormQuestionTextView);
		MTUtils.scaleView(activity, popupTargetFormQuestionTextView, LayoutType.LinearLayout);
		popupTargetFormQuestionTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		// layout value
		RelativeLayout popupTargetFormValueLayout = (RelativeLayout) findViewById(R.id.popupTargetFormValueLayout);
		MTUtils.scaleView(activity, popupTargetFormValueLayout, LayoutType.LinearLayout);
		// value
		popupTargetFormValueTextView = (TextView) findViewById(R.id.popupTargetFormValueTextView);
		MTUtils.scaleView(activity, popupTargetFormValueTextView, LayoutType.RelativeLayout);
		popupTargetFormValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		// switch button
		popupTargetFormInfoImageView = (ImageView) findViewById(R.id.popupTargetFormInfoImageView);
		MTUtils.scaleView(activity, popupTargetFormInfoImageView, LayoutType.RelativeLayout);
		// seekbar
		popupTargetFormSeekbar = (SeekBar) findViewById(R.id.popupTargetFormSeekbar);
		MTUtils.scaleView(activity, popupTargetFormSeekbar, LayoutType.LinearLayout);
		// The padding and the thumb offset use the same scaled amount, so the thumb stays aligned
		// with the ends of the track.
		popupTargetFormSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 11), 0, MTUtils.getRatioForHeight(activity, 11), 0);
		popupTargetFormSeekbar.setThumbOffset(MTUtils.getRatioForHeight(activity, 11));
		
		// webview
		popupTargetFormWebView = (WebView) findViewById(R.id.popupTargetFormWebView);
		MTUtils.scaleView(activity, popupTargetFormWebView, LayoutType.LinearLayout);

		
		// listeners
		popupTargetFormInfoImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				helpAction();
			}
		});
		// The negative action closes without saving; only the positive one reaches doneAction.
		setOnPopupListener(new MTPopupListener() {
			@Override
			public void positiveAction(MTPopupView popupView) {
				doneAction();
			}
			@Override
			public void negativeAction(MTPopupView popupView) {
				close(true);
			}
		});
		
		// webview setup
		popupTargetFormWebView.setBackgroundColor(0x00000000);
		// setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= 11) popupTargetFormWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		// The HTML comes from a string resource and is loaded with an empty base URL.
		popupTargetFormWebView.loadDataWithBaseURL("", getResources().getString(R.string.overlay_pas_par_jour),"text/html", "UTF-8", null);
		
	}

	/**
	 * doInBackground sleeps 300 ms and onPostExecute clears isAnimationWork, which re-enables
	 * helpAction.
	 */
	private class OpenTask extends MTAsyncTask {
		@Override
		protected Void doInBackground(Void... param) {
			try {
				// SystemClock.sleep ignores interrupts, so the full 300 ms always passes.
				SystemClock.sleep(300);
				return null;
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			isAnimationWork = false;
		}
	}
}
