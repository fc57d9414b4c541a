/*
 * Shows the third sign-up screen, where the user picks a birth date that is displayed as separate
 * day, month and year labels, and then hands it on to the fourth step. onAttach captures the
 * hosting MTMainActivity, onCreateView inflates the layout, and onActivityCreated builds the
 * screen through construct(). When fromOlder is set and a profile exists, onActivityCreated also
 * replaces the 1 January 1990 default with the profile's stored birthday. currentDate is the
 * shared state: construct seeds it, the date picker listener overwrites it, and nextAction writes
 * it into the profile as ddMMyyyy. Call the setters before the fragment is attached, because the
 * lifecycle methods read the flags and the profile.
 */
package com.landato.wellnesscoach.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The formats below use the default locale, so the month label is written in the device language.
 */
@SuppressLint("SimpleDateFormat")
public class MTInscriptionStep3Fragment extends Fragment {
	/**
	 * Set in onAttach and used for view scaling, fonts, dialogs and navigation, so it is only
	 * valid while the fragment is attached.
	 */
	private MTMainActivity activity;

	/**
	 * Passed on to the next step, and makes initNavbar show the menu icon.
	 */
	private boolean fromAddAccount = false;
	/**
	 * When true, onActivityCreated reloads the date from profil instead of keeping the default.
	 */
	private boolean fromOlder = false;

	/**
	 * Optional; when it is null, nextAction moves on without storing a birthday.
	 */
	private MTUser profil;

	private TextView inscriptionStep3AnneeTextView;
	private TextView inscriptionStep3MoisTextView;
	private TextView inscriptionStep3JourTextView;

	/**
	 * The selected birth date, shared by the picker listener, dateAction, nextAction and
	 * reloadDatas.
	 */
	private Date currentDate;

	/**
	 * Receives the picker result, rebuilds it as a yyyyMMdd string, parses it and refreshes the
	 * three labels.
	 */
	private OnDateSetListener mDatesetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String monthOfYearString;
			String dayOfMonthString;
			// DatePicker months are zero-based, so 1 is added before zero-padding. For example,
			// monthOfYear 0 becomes "01" and monthOfYear 11 becomes "12".
			if (monthOfYear + 1 < 10) {
				monthOfYearString = "0" + String.valueOf(monthOfYear + 1);
			} else {
				monthOfYearString = String.valueOf(monthOfYear + 1);
			}
			if (dayOfMonth < 10) {
				dayOfMonthString = "0" + String.valueOf(dayOfMonth);
			} else {
				dayOfMonthString = String.valueOf(dayOfMonth);
			}

			// With year 1990, monthOfYear 0 and day 5, the string is "19900105", which parses to 5
			// January 1990.
			SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
			try {
				currentDate = formater.parse(String.valueOf(year) + monthOfYearString + dayOfMonthString);
			} catch (Exception e) {
				// If parsing fails, the labels fall back to today's date rather than keeping a
				// stale value.
				currentDate = new Date();
				Log.e("WellnessCoach", "exception", e);
			}

			SimpleDateFormat format = new SimpleDateFormat("dd");
			inscriptionStep3JourTextView.setText(format.format(currentDate));
			format = new SimpleDateFormat("MMMM");
			// Capitalises only the first letter and lowercases the rest. For example, "janvier"
			// becomes "Janvier".
			inscriptionStep3MoisTextView.setText(format.format(currentDate).substring(0, 1).toUpperCase() + format.format(currentDate).substring(1).toLowerCase());
			format = new SimpleDateFormat("yyyy");
			inscriptionStep3AnneeTextView.setText(format.format(currentDate));
		}
	};

	/**
	 * Needs getView(), which is why it runs from onActivityCreated, after onCreateView.
	 */
	private void construct() {
		initNavbar();
		// Acts as the fallback if the 1990 default below fails to parse.
		currentDate = new Date();

		TextView inscriptionStep3TitleTextView = (TextView) getView().findViewById(R.id.inscriptionStep3TitleTextView);
		MTUtils.scaleView(activity, inscriptionStep3TitleTextView, LayoutType.LinearLayout);
		inscriptionStep3TitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		LinearLayout inscriptionStep3ContentLayout = (LinearLayout) getView().findViewById(R.id.inscriptionStep3ContentLayout);
		MTUtils.scaleView(activity, inscriptionStep3ContentLayout, LayoutType.LinearLayout);

		ImageView inscriptionStep3IndicatorImageView = (ImageView) getView().findViewById(R.id.inscriptionStep3IndicatorImageView);
		MTUtils.scaleView(activity, inscriptionStep3IndicatorImageView, LayoutType.LinearLayout);

		TextView inscriptionStep3DescriptionTextView = (TextView) getView().findViewById(R.id.inscriptionStep3DescriptionTextView);
		MTUtils.scaleView(activity, inscriptionStep3DescriptionTextView, LayoutType.LinearLayout);
		inscriptionStep3DescriptionTextView.setTypeface(MTFonts.getOpenLight(activity));

		LinearLayout inscriptionStep3DateLayout = (LinearLayout) getView().findViewById(R.id.inscriptionStep3DateLayout);
		MTUtils.scaleView(activity, inscriptionStep3DateLayout, LayoutType.LinearLayout);

		RelativeLayout inscriptionStep3JourLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep3JourLayout);
		MTUtils.scaleView(activity, inscriptionStep3JourLayout, LayoutType.LinearLayout);
		
		inscriptionStep3JourTextView = (TextView) getView().findViewById(R.id.inscriptionStep3JourTextView);
		MTUtils.scaleView(activity, inscriptionStep3JourTextView, LayoutType.RelativeLayout);
		inscriptionStep3JourTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView inscriptionStep3JourAccessory = (ImageView) getView().findViewById(R.id.inscriptionStep3JourAccessory);
		MTUtils.scaleView(activity, inscriptionStep3JourAccessory, LayoutType.RelativeLayout);

		RelativeLayout inscriptionStep3MoisLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep3MoisLayout);
		MTUtils.scaleView(activity, inscriptionStep3MoisLayout, LayoutType.LinearLayout);
		
		inscriptionStep3MoisTextView = (TextView) getView().findViewById(R.id.inscriptionStep3MoisTextView);
		MTUtils.scaleView(activity, inscriptionStep3MoisTextView, LayoutType.RelativeLayout);
		inscriptionStep3MoisTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView inscriptionStep3MoisAccessory = (ImageView) getView().findViewById(R.id.inscriptionStep3MoisAccessory);
		MTUtils.scaleView(activity, inscriptionStep3MoisAccessory, LayoutType.RelativeLayout);

		RelativeLayout inscriptionStep3AnneeLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep3AnneeLayout);
		MTUtils.scaleView(activity, inscriptionStep3AnneeLayout, LayoutType.LinearLayout);
		
		inscriptionStep3AnneeTextView = (TextView) getView().findViewById(R.id.inscriptionStep3AnneeTextView);
		MTUtils.scaleView(activity, inscriptionStep3AnneeTextView, LayoutType.RelativeLayout);
		inscriptionStep3AnneeTextView.setTypeface(MTFonts.getOpenLight(activity));

		View inscriptionStep3SeparatorView = getView().findViewById(R.id.inscriptionStep3SeparatorView);
		MTUtils.scaleView(activity, inscriptionStep3SeparatorView, LayoutType.LinearLayout);

		LinearLayout inscriptionStep3ButtonsLayout = (LinearLayout) getView().findViewById(R.id.inscriptionStep3ButtonsLayout);
		MTUtils.scaleView(activity, inscriptionStep3ButtonsLayout, LayoutType.LinearLayout);

		TextView inscriptionStep3ContinuerTextView = (TextView) getView().findViewById(R.id.inscriptionStep3ContinuerTextView);
		MTUtils.scaleView(activity, inscriptionStep3ContinuerTextView, LayoutType.LinearLayout);
		inscriptionStep3ContinuerTextView.setTypeface(MTFonts.getMisoBold(activity));

		TextView inscriptionStep3RetourTextView = (TextView) getView().findViewById(R.id.inscriptionStep3RetourTextView);
		MTUtils.scaleView(activity, inscriptionStep3RetourTextView, LayoutType.LinearLayout);
		inscriptionStep3RetourTextView.setTypeface(MTFonts.getMisoBold(activity));
		inscriptionStep3RetourTextView.setText(getResources().getString(R.string.retour).toUpperCase());

		TextView inscriptionStep3ChampsTextView = (TextView) getView().findViewById(R.id.inscriptionStep3ChampsTextView);
		MTUtils.scaleView(activity, inscriptionStep3ChampsTextView, LayoutType.LinearLayout);
		inscriptionStep3ChampsTextView.setTypeface(MTFonts.getOpenLight(activity));

		// Tapping anywhere on the day, month or year row opens the picker.
		inscriptionStep3DateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dateAction();
			}
		});

		inscriptionStep3ContinuerTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nextAction();
			}
		});

		inscriptionStep3RetourTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.back(true);
			}
		});

		// Every new sign-up starts at 01/01/1990. reloadDatas may replace this date afterwards.
		SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
		try {
			currentDate = formater.parse("01/01/1990");
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}

		// In the normal path currentDate is already non-null here, so the labels show the 1990
		// default.
		Date date = new Date();
		if (currentDate != null) {
			date = currentDate;
		}
		SimpleDateFormat format = new SimpleDateFormat("dd");
		inscriptionStep3JourTextView.setText(format.format(date));
		format = new SimpleDateFormat("MMMM");
		inscriptionStep3MoisTextView.setText(format.format(date).substring(0, 1).toUpperCase() + format.format(date).substring(1).toLowerCase());
		format = new SimpleDateFormat("yyyy");
		inscriptionStep3AnneeTextView.setText(format.format(date));
	}

	/**
	 * Opens a picker seeded with currentDate, or with today if it is null. The picker reports back
	 * through mDatesetListener.
	 */
	private void dateAction() {
		Calendar calendar = Calendar.getInstance();
		if (currentDate != null) {
			calendar.setTime(currentDate);
		}
		Dialog dial;
		// The themed constructor and THEME_HOLO_LIGHT exist only from API 11 onward, so older
		// devices get the default dialog.
		if (Build.VERSION.SDK_INT < 11) {
			dial = new DatePickerDialog(activity, mDatesetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			int style = DatePickerDialog.THEME_HOLO_LIGHT;
			dial = new DatePickerDialog(activity, style, mDatesetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}

		dial.show();
	}

	/**
	 * Stores the date in the profile as ddMMyyyy and carries both flags forward. For example, 5
	 * January 1990 is stored as "05011990", which reloadDatas can read back through its
	 * eight-digit branch.
	 */
	private void nextAction() {
		MTInscriptionStep4Fragment fragment = new MTInscriptionStep4Fragment();
		if (profil != null) {
			SimpleDateFormat formater = new SimpleDateFormat("ddMMyyyy");
			profil.setBirthday(formater.format(currentDate));
			fragment.setProfil(profil);
		}
		fragment.setFromAddAccount(fromAddAccount);
		fragment.setFromOlder(fromOlder);
		activity.pushFragment(fragment, true);
	}

	/**
	 * Only called when both fromOlder and profil are set. It runs after construct, so it overrides
	 * the 1990 default.
	 */
	private void reloadDatas() {
		if (profil != null) {
			SimpleDateFormat formater = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

			try {
				// Expects the stored birthday as "ddMMyyyy", as saved by nextAction(), or else as
				// "dd-MMM-yyyy" with English month names, e.g. "05-Jan-1990". If parsing fails,
				// currentDate keeps the default from construct() and the labels are left as they are.
				currentDate = profil.getBirthday().matches("\\d{8}") ? new SimpleDateFormat("ddMMyyyy").parse(profil.getBirthday()) : formater.parse(profil.getBirthday());
			} catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
			}
			if (currentDate != null) {
				SimpleDateFormat format = new SimpleDateFormat("dd");
				inscriptionStep3JourTextView.setText(format.format(currentDate));
				format = new SimpleDateFormat("MMMM");
				inscriptionStep3MoisTextView.setText(format.format(currentDate).substring(0, 1).toUpperCase() + format.format(currentDate).substring(1).toLowerCase());
				format = new SimpleDateFormat("yyyy");
				inscriptionStep3AnneeTextView.setText(format.format(currentDate));
			}
		}
	}

	public MTUser getProfil() {
		return profil;
	}

	/**
	 * Shows the default bar with its back button and hides the dashboard bar. The menu icon
	 * appears only when coming from account creation.
	 */
	public void initNavbar() {
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);
		activity.getNavMenuImageView().setVisibility(fromAddAccount ? View.VISIBLE : View.GONE);

		// The nav bar height and the main frame's top margin get the same scaled value, so the
		// content starts just below the bar. Both parents must use RelativeLayout params, or the
		// casts throw.
		LayoutParams params = (LayoutParams) activity.getNavLayoutParent().getLayoutParams();
		params.height = MTUtils.getRatioForHeight(activity, 96);

		params = (LayoutParams) activity.getMainFrame().getLayoutParams();
		params.topMargin = MTUtils.getRatioForHeight(activity, 96);
	}

	public boolean isFromAddAccount() {
		return fromAddAccount;
	}

	public boolean isFromOlder() {
		return fromOlder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		construct();
		if (fromOlder && profil != null) {
			reloadDatas();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host is not an MTMainActivity.
		this.activity = (MTMainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent; the fragment manager attaches the returned view
		// itself.
		return inflater.inflate(R.layout.fragment_inscription_step_3, null);
	}

	/**
	 * This flag and the next setter must be called before the fragment is attached, because
	 * initNavbar and onActivityCreated read them.
	 */
	public void setFromAddAccount(boolean fromAddAccount) {
		this.fromAddAccount = fromAddAccount;
	}

	public void setFromOlder(boolean fromOlder) {
		this.fromOlder = fromOlder;
	}

	public void setProfil(MTUser profil) {
		this.profil = profil;
	}

}
