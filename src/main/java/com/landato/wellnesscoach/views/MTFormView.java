/*
 * A dashboard card that shows the user's weekly step and calorie totals and today's progress
 * toward a step target. Tapping its header opens a detail fragment or a no-data popup. Both
 * constructors run construct() and then reloadDatas(); that order matters because construct()
 * assigns the text views and progress bar that reloadDatas() writes into. reloadDatas() is public
 * so the card can be refreshed, and it also refills the pedometers list that FormAction() later
 * passes on.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFormFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MTFormView extends RelativeLayout {

	/**
	 * Serves as context for inflation and the DAOs, supplies the current user, and handles
	 * navigation and popups.
	 */
	private MTMainActivity      activity;
	/**
	 * Stays null when the AttributeSet constructor is used; it is handed unchanged to the detail
	 * fragment or the popup.
	 */
	private MTDashboardFragment dashboardFragment;
	/**
	 * Filled by each reloadDatas() call and read by FormAction() on tap, so a tap sees the records
	 * from the most recent reload.
	 */
	private ArrayList<MTPedometer> pedometers;

	/**
	 * Attributs de vue.
	 */
	private TextView viewFormCaloriesValueTextView;
	/**
	 * Assigned in construct() and updated on every reloadDatas() call.
	 */
	private TextView viewFormCibleTextView;
	private TextView viewFormErrorTextView;
	private TextView viewFormPasValueTextView;
	private ProgressBar viewFormProgressBar;
	private TextView viewFormResteTextView;
	private TextView viewFormResultTextView;

	/**
	 * Constructeur de la classe.
	 * 
	 * @param context
	 * @param attrs
	 */
	public MTFormView(MTMainActivity context, AttributeSet attrs) {

		// Inflation-style constructor; dashboardFragment is left null here.
		super(context, attrs);

		activity = context;
		construct();
		reloadDatas();
	}

	/**
	 * Constructeur de la classe.
	 * 
	 * @param context
	 * @param dashboardFragment
	 */
	public MTFormView(MTMainActivity context, MTDashboardFragment dashboardFragment) {

		super(context);

		activity = context;
		this.dashboardFragment = dashboardFragment;
		construct();
		reloadDatas();
	}

	/*
	 * Affichage du dashboard de l'activité.
	 */
	private void FormAction() {

		// Records the tap for tracking before deciding which screen to open.
		MTTracking.trackView(activity, "Widget mon activité");

		// Bracelet connecté ?
		boolean linkedTracker = false;
		// linkedTracker turns true as soon as any stored device's "reference" entry, lowercased
		// with the app's current locale, equals one of three listed references; the break stops
		// the scan at the first match.
		ArrayList<LsDeviceInfo> devices = MTDeviceDAO.getAllDevices(activity);
		if (devices != null && devices.size() > 0) {
			for (LsDeviceInfo ldi : devices) {
				HashMap<String, String> info = MTUtils.getDeviceName(activity, ldi);
				String refString = info.get("reference").toLowerCase(MTUtils.getCurrentLocale(activity));
				if (refString.contentEquals("ctw41329bk") || refString.contentEquals("ctw41320wh") || refString.contentEquals("ctw41326pr")) {
					linkedTracker = true;
					break;
				}
			}
		}

		// Bracelet connecté, l'utilisateur a peut être aucune données
		if ((pedometers != null && pedometers.size() > 0) || linkedTracker) {
			// Données suffisantes
			MTDashboardFormFragment fragment = new MTDashboardFormFragment();
			// The fragment receives the list loaded by the last reloadDatas() call.
			fragment.setPedometers(pedometers);
			fragment.setDashboardFragment(dashboardFragment);
			activity.pushFragment(fragment, true);

		} else {

			// Données insuffisantes (Popup d'explication)
			LayoutParams layoutParamsFull = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			MTPopupNoDatas oPopupNoDatas = new MTPopupNoDatas(activity, dashboardFragment);
			oPopupNoDatas.loadWithForm();
			oPopupNoDatas.setLayoutParams(layoutParamsFull);
			activity.showPopup(oPopupNoDatas);
		}
	}

	/**
	 * Construction.
	 */
	private void construct() {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout to this view, so the findViewById calls below
		// search inside it.
		inflater.inflate(R.layout.view_form, this, true);

		/** Layout Header */
		RelativeLayout headerLayout  = (RelativeLayout) findViewById(R.id.viewFormHeaderLayout);
		MTUtils.scaleView(activity, headerLayout, LayoutType.LinearLayout);

		TextView headerTitleTextView = (TextView) findViewById(R.id.viewFormHeaderTitleTextView);
		MTUtils.scaleView(activity, headerTitleTextView, LayoutType.LinearLayout);
		headerTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		TextView headerSubtitleTextView = (TextView) findViewById(R.id.viewFormHeaderSubtitleTextView);
		MTUtils.scaleView(activity, headerSubtitleTextView, LayoutType.LinearLayout);
		headerSubtitleTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView headerAccessoryImageView = (ImageView) findViewById(R.id.viewFormHeaderAccessory);
		MTUtils.scaleView(activity, headerAccessoryImageView, LayoutType.RelativeLayout);

		/** Layout Content */
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.viewFormContentLayout);
		MTUtils.scaleView(activity, contentLayout, LayoutType.LinearLayout);

		/** Layout Top */
		LinearLayout topLayout = (LinearLayout) findViewById(R.id.viewFormTopLayout);
		MTUtils.scaleView(activity, topLayout, LayoutType.LinearLayout);

		TextView viewFormPasTextView = (TextView) findViewById(R.id.viewFormPasTextView);
		MTUtils.scaleView(activity, viewFormPasTextView, LayoutType.LinearLayout);
		viewFormPasTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		viewFormPasValueTextView = (TextView) findViewById(R.id.viewFormPasValueTextView);
		MTUtils.scaleView(activity, viewFormPasValueTextView, LayoutType.LinearLayout);
		viewFormPasValueTextView.setTypeface(MTFonts.getMisoBold(activity));

		TextView viewFormCaloriesTextView = (TextView) findViewById(R.id.viewFormCaloriesTextView);
		MTUtils.scaleView(activity, viewFormCaloriesTextView, LayoutType.LinearLayout);
		viewFormCaloriesTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		viewFormCaloriesValueTextView = (TextView) findViewById(R.id.viewFormCaloriesValueTextView);
		MTUtils.scaleView(activity, viewFormCaloriesValueTextView, LayoutType.LinearLayout);
		viewFormCaloriesValueTextView.setTypeface(MTFonts.getMisoBold(activity));

		/** Layout Separator */
		View viewFormSeparator = (View) findViewById(R.id.viewFormSeparator);
		MTUtils.scaleView(activity, viewFormSeparator, LayoutType.LinearLayout);

		/** Layout Bottom */
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.viewFormBottomLayout);
		MTUtils.scaleView(activity, bottomLayout, LayoutType.LinearLayout);

		viewFormCibleTextView = (TextView) findViewById(R.id.viewFormCibleTextView);
		MTUtils.scaleView(activity, viewFormCibleTextView, LayoutType.LinearLayout);

		viewFormResultTextView = (TextView) findViewById(R.id.viewFormResultTextView);
		MTUtils.scaleView(activity, viewFormResultTextView, LayoutType.LinearLayout);
		viewFormResultTextView.setTypeface(MTFonts.getMisoBold(activity));

		viewFormProgressBar = (ProgressBar) findViewById(R.id.viewFormProgressBar);
		MTUtils.scaleView(activity, viewFormProgressBar, LayoutType.LinearLayout);
		// A maximum of 100 lets the clamped percentage in reloadDatas() be used directly as
		// progress.
		viewFormProgressBar.setMax(100);
		viewFormProgressBar.setProgress(0);

		viewFormResteTextView = (TextView) findViewById(R.id.viewFormResteTextView);
		MTUtils.scaleView(activity, viewFormResteTextView, LayoutType.LinearLayout);
		viewFormResteTextView.setTypeface(MTFonts.getOpenLight(activity));

		/** Layout Error */
		viewFormErrorTextView = (TextView) findViewById(R.id.viewFormErrorTextView);
		MTUtils.scaleView(activity, viewFormErrorTextView, LayoutType.LinearLayout);
		viewFormErrorTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		/** Listeners */
		headerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				FormAction();
			}
		});
	}

	/**
	 * Rechargement des données.
	 */
	public void reloadDatas() {

		/** Top */
		pedometers = MTPedometerDAO.getPedometersForUser(activity, activity.getUser());
		// Weekly totals up to the current time; the "steps" and "calories" values are cast
		// straight to double.
		HashMap<String, Object> cumul = MTPedometerDAO.getCumulFormWithIdUser(activity, activity.getUser(), "Week", System.currentTimeMillis());
		if (cumul != null && cumul.size() > 0) {

			double steps = (double) cumul.get("steps");
			double calories = (double) cumul.get("calories");
			
			String pas = getResources().getString(R.string.pas).toLowerCase();
			// Steps are truncated to an int and joined to the lowercased unit, e.g. 12345.0 steps
			// gives "12345" followed by the unit. Since digits come first, indexOf(pas) finds
			// where the unit begins, and the span doubles the size of the number only.
			String strPedometers = (int) steps + pas;
			SpannableStringBuilder spannablePedometers = new SpannableStringBuilder(strPedometers);  
			spannablePedometers.setSpan(new RelativeSizeSpan(2f), 0, strPedometers.indexOf(pas), 0);
			viewFormPasValueTextView.setText(spannablePedometers);
			
			String kcal = getResources().getString(R.string.kcal);
			// Two decimals in the default locale, e.g. 312.456 becomes 312.46, with a comma as the
			// separator in some locales. The span again enlarges only the number in front of the
			// unit.
			String strCalories = String.format("%.2f", calories) + kcal;
			SpannableStringBuilder spannableCalories = new SpannableStringBuilder(strCalories);  
			spannableCalories.setSpan(new RelativeSizeSpan(2f), 0, strCalories.indexOf(kcal), 0);
			viewFormCaloriesValueTextView.setText(spannableCalories);
			
		} else {

			// A dash is shown when no weekly totals exist.
			viewFormPasValueTextView.setText("-");
			viewFormCaloriesValueTextView.setText("-");
		}

		/** Bottom */
		MTTarget target = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 2);
		// When a target exists, the progress views are shown and the error text is hidden;
		// otherwise the reverse.
		if (target != null) {

			viewFormResultTextView.setVisibility(View.VISIBLE);
			viewFormProgressBar.setVisibility(View.VISIBLE);
			viewFormResteTextView.setVisibility(View.VISIBLE);
			viewFormCibleTextView.setVisibility(View.VISIBLE);
			viewFormErrorTextView.setVisibility(View.GONE);

			MTPedometer oPedometer = MTPedometerDAO.getLastFormWithIdUser(activity, activity.getUser());
			// reference stays 0, and so does the progress, unless the latest record is dated
			// today.
			int reference = 0;
			if (oPedometer != null) {

				SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
				Date pedometerDate = null;

				try {
					// The stored date uses English month abbreviations; if parsing fails, the
					// error is logged and pedometerDate stays null, which leaves reference at 0.
					pedometerDate = format.parse(oPedometer.getDate());
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception", e);
				}

				// Vérification de la date
				if (pedometerDate != null) {

					// Both dates are formatted as year-month-day in the default time zone, so
					// equal strings mean the same calendar day, whatever the time.
					format = new SimpleDateFormat("yyyy-MM-dd");
					String date = format.format(new Date());
					if (date.contentEquals(format.format(pedometerDate))) {

						reference = oPedometer.getStep();
					}
				}
			}

			// Today's step count is set on the target before delta and percent are derived from
			// it.
			target.setReference(reference);
			// With value 10000 and reference 7500, delta is 2500 and percent is 75. With reference
			// 12000, delta is clamped to 0 and percent goes from 120 to 100.
			double delta = target.getValue() - target.getReference();
			if (delta < 0) {
				delta = 0;
			}
			double percent = ((double) target.getReference() / (double) target.getValue()) * 100;
			if (percent > 100.00) {
				percent = 100.00;
			}
			
			// The string gets the step count and the truncated percentage, and the percent sign is
			// added after formatting.
			String soit = String.format(MTUtils.formatString(getResources().getString(R.string.pas_soit)), (int) target.getReference(), (int) percent);
			String result = soit + "%";
			viewFormResultTextView.setText(result);
			
			viewFormProgressBar.setProgress((int) percent);
			// The bar is hidden whenever the truncated percentage is 0, e.g. 0.8 percent.
			viewFormProgressBar.setVisibility(percent > 0 ? View.VISIBLE : View.GONE);

			// The target value is truncated to an int and followed by a space and the per-day
			// label.
			int pasParJour = (int) target.getValue();
			String strPasParJour = String.valueOf(pasParJour) + " ";
			strPasParJour += getResources().getString(R.string.pas_par_jour);
			String strMacible = getResources().getString(R.string.ma_cible_activite);
			strMacible += " " + strPasParJour;
			SpannableStringBuilder spannable = new SpannableStringBuilder(strMacible);
			// Both spans run from the start of the per-day part to the end, so only "N steps per
			// day" is set in semibold and dark gray, not the label before it.
			spannable.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), strMacible.indexOf(strPasParJour), strMacible.length(), 0);
			spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_dark)), strMacible.indexOf(strPasParJour), strMacible.length(), 0);
			viewFormCibleTextView.setText(spannable);

			// The remaining steps are shown as an int, never negative because delta was clamped
			// above.
			String strMetres = String.format(MTUtils.formatString(getResources().getString(R.string.il_vous_reste_pas)), (int) delta);
			viewFormResteTextView.setText(strMetres);

		} else {

			viewFormResultTextView.setVisibility(View.GONE);
			viewFormProgressBar.setVisibility(View.GONE);
			viewFormResteTextView.setVisibility(View.GONE);
			viewFormCibleTextView.setVisibility(View.GONE);
			viewFormErrorTextView.setVisibility(View.VISIBLE);
		}
	}
}
