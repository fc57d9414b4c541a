/*
 * Builds a popup form that records a blood-pressure reading: diastolic and systolic values picked
 * in a NumberPicker dialog, and a heart rate set with a SeekBar. construct inflates and scales the
 * layout and wires its listeners, then reloadDatas fills the header from an optional existing
 * tension. Picker and slider changes are kept in the current* fields, and addAction copies them
 * into addTension. AddTensionTask then posts that reading and refetches the list in the
 * background. On the UI thread it stores the list, then refreshes and closes the popup through the
 * dashboard fragment, or shows an error popup. A help panel in a WebView is toggled with a 300 ms
 * guard so that animations don't overlap.
 */
package com.landato.wellnesscoach.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardTensionFragment;
import com.landato.wellnesscoach.fragments.MTProductListFragment;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.util.ArrayList;
import java.util.Date;

/**
 * Also acts as the NumberPicker listener for the dialog opened by showDialog; currentPicker tells
 * onValueChange which of the two pressure fields the wheel is editing.
 */
public class MTAddTensionView extends RelativeLayout implements OnValueChangeListener {
	/**
	 * True while the help panel is expanding or collapsing; set in helpAction and cleared by
	 * OpenTask after 300 ms, so taps in between are ignored.
	 */
	private boolean isAnimationWork;

	private TextView viewAddTensionTopDateTextView,
	viewAddTensionValueTopTextView,
	viewAddTensionMesureDiastoliqueValueTextView,
	viewAddTensionMesureSystoliqueValueTextView,
	viewAddTensionRythmeCardiaqueValueTextView;

	// Reference principale
	private MTMainActivity activity;
	private MTDashboardTensionFragment fragment;
	private ImageView viewAddTensionRythmeCardiaqueImageView;
	private WebView viewAddTensionWebView;
	/**
	 * Tracks whether the help WebView is expanded; it picks both the animation direction and the
	 * icon shown on the help button.
	 */
	private boolean isHelpShown = false;
	private SeekBar viewAddTensionSeekbar;
	/**
	 * Reading built by addAction from the current* fields; AddTensionTask reads it on its
	 * background thread.
	 */
	private MTTension addTension;
	
	/**
	 * Heart rate in bpm; starts at 70 and then follows the SeekBar, whose range maps onto min..max
	 * (30 to 240).
	 */
	private int currentHearthbeat = 70;
	private int min = 30;
	private int max = 240;

	/**
	 * Pressure values shown in the two labels; construct sets both to 9 when the language code is
	 * "en".
	 */
	private int currentDiastolic = 80;
	private int currentSystolic = 120;
	/**
	 * Existing reading shown in the header by reloadDatas; it can be null.
	 */
	private MTTension tension;
	private String language;
	/**
	 * 0 means no dialog is open, or PICKER_DIASTOLIC / PICKER_SYSTOLIC for the field the open
	 * dialog edits; the OK button sets it back to 0.
	 */
	private int currentPicker = 0;
	private int PICKER_DIASTOLIC = 1;
	private int PICKER_SYSTOLIC = 2;

	public MTAddTensionView(MTMainActivity activity, MTDashboardTensionFragment fragment, MTTension tension) {
		super(activity);
		isAnimationWork = false;

		this.activity = activity;
		
		this.fragment = fragment;
		this.tension = tension;

		construct();
		reloadDatas();
	}
	
	/**
	 * Fragment and tension are left null here, so reloadDatas shows "-" in both header fields.
	 */
	public MTAddTensionView(MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		isAnimationWork = false;

		this.activity = activity;

		construct();
		reloadDatas();
	}

	/**
	 * Any value other than PICKER_SYSTOLIC, including 0, sends the new value to the diastolic
	 * field. The label is rewritten at once, so it tracks the wheel before OK is pressed.
	 */
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if(currentPicker == PICKER_SYSTOLIC) {
			currentSystolic = newVal;
			viewAddTensionMesureSystoliqueValueTextView.setText(String.valueOf(currentSystolic) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Pressure", false));
		}
		else {
			currentDiastolic = newVal;
			viewAddTensionMesureDiastoliqueValueTextView.setText(String.valueOf(currentDiastolic) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Pressure", false));
		}
	}

	// Private 
	private void addAction()
	{
		// Shows the "please fill in" popup if either pressure label is empty or the heart rate is
		// not positive.
		if (viewAddTensionMesureDiastoliqueValueTextView.getText().toString().length() <= 0 ||
				viewAddTensionMesureSystoliqueValueTextView.getText().toString().length() <= 0 || currentHearthbeat <= 0)
		{
			errorAction();

			return;
		}

		// Add tension
		if (activity.isConnected())
		{
			addTension = new MTTension();
			addTension.setDiastolic(currentDiastolic);
			addTension.setHearthbeat(currentHearthbeat);
			addTension.setSystolic(currentSystolic);

			// The loading overlay stays visible until AddTensionTask.onPostExecute hides it.
			activity.getMainLoadLayout().setVisibility(View.VISIBLE);
			new AddTensionTask().startTask();
		}
	}

	/**
	 * Must run before reloadDatas, which writes into the text views looked up here.
	 */
	private void construct()
	{
		// Read once here; both the default pressures below and the picker range in showDialog
		// depend on it.
		language = MTUserDAO.getLanguageCode(activity);
		
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_add_tension, this, true);
		
		ImageView viewAddTensionBackground = (ImageView) findViewById(R.id.viewAddTensionBackground);
		MTUtils.scaleView(activity, viewAddTensionBackground, LayoutType.RelativeLayout);

		RelativeLayout viewAddTensionTopLayout = (RelativeLayout) findViewById(R.id.viewAddTensionTopLayout);
		MTUtils.scaleView(activity, viewAddTensionTopLayout, LayoutType.LinearLayout);

		TextView viewAddTensionTopTextView = (TextView) findViewById(R.id.viewAddTensionTopTextView);
		MTUtils.scaleView(activity, viewAddTensionTopTextView, LayoutType.LinearLayout);
		viewAddTensionTopTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		viewAddTensionTopTextView.setText(getResources().getString(R.string.ma_tension).toUpperCase());

		viewAddTensionTopDateTextView = (TextView) findViewById(R.id.viewAddTensionTopDateTextView);
		MTUtils.scaleView(activity, viewAddTensionTopDateTextView, LayoutType.LinearLayout);
		viewAddTensionTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));

		viewAddTensionValueTopTextView = (TextView) findViewById(R.id.viewAddTensionValueTopTextView);
		MTUtils.scaleView(activity, viewAddTensionValueTopTextView, LayoutType.RelativeLayout);
		viewAddTensionValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));

		ImageView viewAddTensionTopCross = (ImageView) findViewById(R.id.viewAddTensionTopCross);
		MTUtils.scaleView(activity, viewAddTensionTopCross, LayoutType.RelativeLayout);

		View viewAddTensionSeparator = (View) findViewById(R.id.viewAddTensionSeparator);
		MTUtils.scaleView(activity, viewAddTensionSeparator, LayoutType.LinearLayout);

		TextView viewAddTensionMesureTextView = (TextView) findViewById(R.id.viewAddTensionMesureTextView);
		MTUtils.scaleView(activity, viewAddTensionMesureTextView, LayoutType.LinearLayout);
		viewAddTensionMesureTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		LinearLayout viewAddTensionMesureLayout = (LinearLayout) findViewById(R.id.viewAddTensionMesureLayout);
		MTUtils.scaleView(activity, viewAddTensionMesureLayout, LayoutType.LinearLayout);

		TextView viewAddTensionMesureDiastoliqueTextView = (TextView) findViewById(R.id.viewAddTensionMesureDiastoliqueTextView);
		MTUtils.scaleView(activity, viewAddTensionMesureDiastoliqueTextView, LayoutType.LinearLayout);
		viewAddTensionMesureDiastoliqueTextView.setTypeface(MTFonts.getOpenLight(activity));

		RelativeLayout viewAddTensionMesureDiastoliqueButtonLayout = (RelativeLayout) findViewById(R.id.viewAddTensionMesureDiastoliqueButtonLayout);
		MTUtils.scaleView(activity, viewAddTensionMesureDiastoliqueButtonLayout, LayoutType.LinearLayout);
		viewAddTensionMesureDiastoliqueButtonLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				currentPicker = PICKER_DIASTOLIC;
				showDialog();
			}
		});

		viewAddTensionMesureDiastoliqueValueTextView = (TextView) findViewById(R.id.viewAddTensionMesureDiastoliqueValueTextView);
		MTUtils.scaleView(activity, viewAddTensionMesureDiastoliqueValueTextView, LayoutType.RelativeLayout);
		viewAddTensionMesureDiastoliqueValueTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView viewAddTensionMesureDiastoliqueAccessory = (ImageView) findViewById(R.id.viewAddTensionMesureDiastoliqueAccessory);
		MTUtils.scaleView(activity, viewAddTensionMesureDiastoliqueAccessory, LayoutType.RelativeLayout);
		
		LinearLayout viewAddTensionMesureSystoliqueLayout = (LinearLayout) findViewById(R.id.viewAddTensionMesureSystoliqueLayout);
		MTUtils.scaleView(activity, viewAddTensionMesureSystoliqueLayout, LayoutType.LinearLayout);

		TextView viewAddTensionMesureSystoliqueTextView = (TextView) findViewById(R.id.viewAddTensionMesureSystoliqueTextView);
		MTUtils.scaleView(activity, viewAddTensionMesureSystoliqueTextView, LayoutType.LinearLayout);
		viewAddTensionMesureSystoliqueTextView.setTypeface(MTFonts.getOpenLight(activity));

		RelativeLayout viewAddTensionMesureSystoliqueButtonLayout = (RelativeLayout) findViewById(R.id.viewAddTensionMesureSystoliqueButtonLayout);
		MTUtils.scaleView(activity, viewAddTensionMesureSystoliqueButtonLayout, LayoutType.LinearLayout);
		viewAddTensionMesureSystoliqueButtonLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				currentPicker = PICKER_SYSTOLIC;
				showDialog();
			}
		});

		viewAddTensionMesureSystoliqueValueTextView = (TextView) findViewById(R.id.viewAddTensionMesureSystoliqueValueTextView);
		MTUtils.scaleView(activity, viewAddTensionMesureSystoliqueValueTextView, LayoutType.RelativeLayout);
		viewAddTensionMesureSystoliqueValueTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView viewAddTensionMesureSystoliqueAccessory = (ImageView) findViewById(R.id.viewAddTensionMesureSystoliqueAccessory);
		MTUtils.scaleView(activity, viewAddTensionMesureSystoliqueAccessory, LayoutType.RelativeLayout);
		
		TextView viewAddTensionRythmeCardiaqueTextView = (TextView) findViewById(R.id.viewAddTensionRythmeCardiaqueTextView);
		MTUtils.scaleView(activity, viewAddTensionRythmeCardiaqueTextView, LayoutType.LinearLayout);
		viewAddTensionRythmeCardiaqueTextView.setTypeface(MTFonts.getOpenLight(activity));

		RelativeLayout viewAddTensionRythmeCardiaqueValueLayout = (RelativeLayout) findViewById(R.id.viewAddTensionRythmeCardiaqueValueLayout);
		MTUtils.scaleView(activity, viewAddTensionRythmeCardiaqueValueLayout, LayoutType.LinearLayout);

		viewAddTensionRythmeCardiaqueValueTextView = (TextView) findViewById(R.id.viewAddTensionRythmeCardiaqueValueTextView);
		MTUtils.scaleView(activity, viewAddTensionRythmeCardiaqueValueTextView, LayoutType.RelativeLayout);
		viewAddTensionRythmeCardiaqueValueTextView.setTypeface(MTFonts.getOpenLight(activity));

		viewAddTensionRythmeCardiaqueImageView = (ImageView) findViewById(R.id.viewAddTensionRythmeCardiaqueImageView);
		MTUtils.scaleView(activity, viewAddTensionRythmeCardiaqueImageView, LayoutType.RelativeLayout);
		
		viewAddTensionSeekbar = (SeekBar) findViewById(R.id.viewAddTensionSeekbar);
		MTUtils.scaleView(activity, viewAddTensionSeekbar, LayoutType.LinearLayout);
		// Horizontal padding of 11 scaled units keeps the thumb inside the bar at both ends.
		viewAddTensionSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 11), 0, MTUtils.getRatioForHeight(activity, 11), 0);
		// The bar runs from 0 to max - min = 210, and progress p means min + p bpm. The starting
		// 70 bpm becomes progress 40.
		viewAddTensionSeekbar.setMax(max - min);
		viewAddTensionSeekbar.setProgress(currentHearthbeat - min);
		viewAddTensionSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example, progress 0 gives 30 bpm and progress 210 gives 240 bpm.
				int newHearthbeat = min + progress;
				currentHearthbeat = newHearthbeat;
				
				updateHearthbeat(newHearthbeat);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		TextView viewAddTensionAjouterTextView = (TextView) findViewById(R.id.viewAddTensionAjouterTextView);
		MTUtils.scaleView(activity, viewAddTensionAjouterTextView, LayoutType.LinearLayout);
		viewAddTensionAjouterTextView.setTypeface(MTFonts.getMisoBold(activity));

		RelativeLayout viewAddTensionProduitLayout = (RelativeLayout) findViewById(R.id.viewAddTensionProduitLayout);
		MTUtils.scaleView(activity, viewAddTensionProduitLayout, LayoutType.LinearLayout);

		TextView viewAddTensionProduitTextView = (TextView) findViewById(R.id.viewAddTensionProduitTextView);
		MTUtils.scaleView(activity, viewAddTensionProduitTextView, LayoutType.RelativeLayout);

		String fulltext = getResources().getString(R.string.decouvrez_tensiometres);
		String subtext = getResources().getString(R.string.decouvrez_tensiometres_bold);

		// The text before subtext is drawn in the light face, and everything from the first
		// occurrence of subtext to the end in the semibold face.
		SpannableStringBuilder str = new SpannableStringBuilder(fulltext);
		int start = fulltext.indexOf(subtext);
		str.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), 0, start, 0);
		str.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), start, fulltext.length(), 0);
		viewAddTensionProduitTextView.setText(str);

		ImageView viewAddTensionProduitPlusImageView = (ImageView) findViewById(R.id.viewAddTensionProduitPlusImageView);
		MTUtils.scaleView(activity, viewAddTensionProduitPlusImageView, LayoutType.RelativeLayout);

		ImageView viewAddTensionProduitImageView = (ImageView) findViewById(R.id.viewAddTensionProduitImageView);
		MTUtils.scaleView(activity, viewAddTensionProduitImageView, LayoutType.RelativeLayout);

		viewAddTensionWebView = (WebView) findViewById(R.id.viewAddTensionWebView);
		MTUtils.scaleView(activity, viewAddTensionWebView, LayoutType.LinearLayout);
		viewAddTensionWebView.setBackgroundColor(Color.TRANSPARENT);
	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			viewAddTensionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		String htmlText = getResources().getString(R.string.overlay_ajout_tension);
		// The help HTML comes from a string resource and is loaded with an empty base URL.
		viewAddTensionWebView.loadDataWithBaseURL("", htmlText, "text/html", "UTF-8", null);
		
		viewAddTensionAjouterTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				addAction();
			}
		});
		
		viewAddTensionRythmeCardiaqueImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				helpAction();
			}
		});

		viewAddTensionProduitLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				produitAction();
			}
		});

		viewAddTensionTopCross.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The close cross dismisses the popup through the dashboard fragment without
				// saving.
				fragment.hidePopup();
			}
		});

		// Default
		if("en".contentEquals(language)) {
			currentDiastolic = 9;
			currentSystolic = 9;
		}
		
		// Both labels show the value followed by the pressure unit's short name from MTUnitUtils.
		viewAddTensionMesureDiastoliqueValueTextView.setText(String.valueOf(currentDiastolic) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Pressure", false));
		viewAddTensionMesureSystoliqueValueTextView.setText(String.valueOf(currentSystolic) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Pressure", false));
	}

	private void errorAction()
	{
		// The message popup is made to fill its parent; both of its buttons just close it.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final MTPopupMessage popup = new MTPopupMessage(activity,
				getResources().getString(R.string.erreur),
				getResources().getString(R.string.veuillez_renseigner),
				"",
				getResources().getString(android.R.string.ok),
				true);
		popup.setLayoutParams(layoutParams);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener() {

			@Override
			public void negativeAction(MTPopupView view) {
				popup.close(true);
			}

			@Override
			public void positiveAction(MTPopupView view) {
				popup.close(true);
			}

		});
		activity.showPopup(popup);
	}

	/**
	 * Shown when the add request fails or throws, with an empty title and a generic problem
	 * message.
	 */
	private void errorAddAction()
	{
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final MTPopupMessage popup = new MTPopupMessage(activity,
				"",
				getResources().getString(R.string.un_probleme_est_survenu),
				"",
				getResources().getString(android.R.string.ok),
				true);
		popup.setLayoutParams(layoutParams);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener() {

			@Override
			public void negativeAction(MTPopupView view) {
				popup.close(true);
			}

			@Override
			public void positiveAction(MTPopupView view) {
				popup.close(true);
			}

		});
		activity.showPopup(popup);
	}
	
	private void helpAction()
	{
		// A second tap during the 300 ms animation is dropped, so expand and collapse never run at
		// once.
		if (isAnimationWork)
			return;

		// Open task
		isAnimationWork = true;
		// OpenTask sleeps for the same 300 ms as the animation below and then clears the flag.
		new OpenTask().startTask();
		
		int resId;

		if (isHelpShown)
		{
			resId = R.drawable.picto_info_red;
			// While help is shown, a tap collapses the 200-unit-high panel and restores the info
			// icon; otherwise it expands the panel and shows a cross.
			MTUtils.collapse(viewAddTensionWebView, MTUtils.getRatioForHeight(activity, 200), 300);
		}
		else
		{
			MTUtils.expand(viewAddTensionWebView, MTUtils.getRatioForHeight(activity, 200), 300);
			resId = R.drawable.picto_cross;
		}

		isHelpShown = !isHelpShown;
		viewAddTensionRythmeCardiaqueImageView.setBackgroundResource(resId);
	}
	
	/**
	 * Runs after a successful add. Data is refreshed first, then the popup is hidden, then the
	 * fragment's add-data view is opened.
	 */
	private void nextAction()
	{
		fragment.refreshTensionDatas();
		
		fragment.hidePopup();
		
		fragment.showAddDataView();
	}

	private void produitAction()
	{
		// Category 2: blood pressure monitors
		ArrayList objects = MTProductDAO.getProductsForCategory(activity, 2);
		MTProductListFragment fragment = new MTProductListFragment();
		fragment.setCategory(2);
		fragment.setItems(objects);
		activity.pushFragment(fragment, true);
	}
	
	private void reloadDatas()
	{
		if (tension != null)
		{
			// The header shows the reading's date and hour, and its heart rate with the number
			// drawn at twice the size of the unit.
			viewAddTensionTopDateTextView.setText(tension.getFormatDateHour());

			String unit = getResources().getString(R.string.bpm).toLowerCase();
			String text = tension.getHearthbeat() + " " + unit;
			SpannableStringBuilder output = new SpannableStringBuilder(text);
			// indexOf(unit) is where the number ends. For example, 72 with a unit gives "72 " plus
			// the unit, and the span covers the first three characters.
			output.setSpan(new RelativeSizeSpan(2), 0, text.indexOf(unit), 0);
			viewAddTensionValueTopTextView.setText(output);

			// The heart-rate row shows currentHearthbeat, not the heart rate of the displayed
			// reading.
			updateHearthbeat(currentHearthbeat);
		}
		else
		{
			viewAddTensionTopDateTextView.setText("-");
			viewAddTensionValueTopTextView.setText("-");
		}
	}
	
	/**
	 * The text comes from currentHearthbeat, with no space before the unit. At 70 the span covers
	 * the two digits, which are drawn twice as large.
	 */
	private void updateHearthbeat(int heartbeat)
	{
		String unit = getResources().getString(R.string.bpm).toLowerCase();
		String text = currentHearthbeat + unit;
		SpannableStringBuilder output = new SpannableStringBuilder(text);
		output.setSpan(new RelativeSizeSpan(2), 0, text.indexOf(unit), 0);
		viewAddTensionRythmeCardiaqueValueTextView.setText(output);
	}

	public void showDialog()
	{
		// Get the layout inflater
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_simple, null);

		// Default range is 40 to 300 when the pressure unit's short name is "mmhg", and 5 to 300
		// for any other unit.
		int mini = 40;
		int max = 300;

		if(MTUnitUtils.getUnitWithName(activity, "Pressure").getIndicative().contentEquals("mmhg")) {
			mini = 40;
		}
		else {
			mini = 5;
		}

		// The "en" language overrides both bounds: the range is 5 to 40 whatever the unit.
		if("en".contentEquals(language)) {
			mini = 5;
			max = 40;
		}

		NumberPicker myPicker = (NumberPicker) view.findViewById(R.id.dialogSimplePicker);
		myPicker.setMinValue(mini);
		myPicker.setMaxValue(max);
		// The wheel opens on the stored value of the field being edited; wrapping lets it roll
		// from max back to mini.
		myPicker.setValue(currentPicker == PICKER_DIASTOLIC? currentDiastolic : currentSystolic);
		myPicker.setWrapSelectorWheel(true);
		// Blocking descendant focus keeps the picker's text field from taking focus, so values are
		// chosen by scrolling only.
		myPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		myPicker.setOnValueChangedListener(this);

		// The title names the systolic field unless the diastolic one is being edited.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity, AlertDialog.THEME_HOLO_LIGHT);

		String newString = getResources().getString(R.string.tension_systolique);
		if(currentPicker == PICKER_DIASTOLIC)
			newString = getResources().getString(R.string.tension_diastolique);

		alertDialogBuilder
		.setTitle(newString)
		.setView(view)
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The field and the label change on every scroll of the wheel, and the label is
				// rewritten again when OK is pressed.
				if(currentPicker == PICKER_DIASTOLIC)
					viewAddTensionMesureDiastoliqueValueTextView.setText(String.valueOf(currentDiastolic) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Pressure", false));
				else
					viewAddTensionMesureSystoliqueValueTextView.setText(String.valueOf(currentSystolic) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Pressure", false));
				// Setting this back to 0 means that, until the next dialog opens, picker changes
				// default to the diastolic field.
				currentPicker = 0;
			}
		})
		.show();
	}


	//
	// Async
	//
	
	private class AddTensionTask extends MTAsyncTask
	{
		/**
		 * Both fields are written in doInBackground and read in onPostExecute on the UI thread.
		 */
		boolean success = false;
		ArrayList<MTTension> tensions = null;

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				addTension.setSystolic(addTension.getSystolic());
				addTension.setDiastolic(addTension.getDiastolic());

				// The reading is posted with the current date and the activity's user; a false
				// result skips the refetch.
				success = MTWebservices.addTensionForUser(activity, addTension, activity.getUser(), new Date());

				if (success)
				{
					// The full list is fetched again so the local store matches the server after
					// the add.
					tensions = MTWebservices.getTensions(activity, activity.getUser());
				}
			}
			catch (Exception e)
			{
				// An exception before success is assigned leaves it false, which leads to the
				// error popup. A failure during the refetch leaves success true and tensions null.
				Log.e("WellnessCoach", "exception", e);
			}

			return null;
		}

		protected void onPostExecute(Void result)
		{
			// The overlay shown by addAction is hidden whatever the outcome.
			activity.getMainLoadLayout().setVisibility(View.GONE);

			if (success)
			{
				// An empty or missing list is not saved, but a successful add still moves on
				// through nextAction.
				if (tensions != null && tensions.size() > 0)
				{
					MTTensionDAO.saveTensions(activity, tensions, activity.getUser());
				}

				// Open data
				nextAction();
			}
			else
			{
				errorAddAction();
			}
		}
	}

	private class OpenTask extends MTAsyncTask
	{		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Matches the 300 ms expand and collapse animations in helpAction.
				SystemClock.sleep(300);
			}
			catch (Exception e)
			{
				Log.e("WellnessCoach", "exception", e);
			}

			return null;
		}

		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread after the sleep, which lets helpAction accept the next tap.
			isAnimationWork = false;
		}
	}
}
