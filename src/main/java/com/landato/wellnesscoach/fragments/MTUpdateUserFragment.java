/*
 * Edits the signed-in user's profile: name, gender, birthday, height, waist, weight, password and
 * avatar photo. onAttach keeps the host MTMainActivity, and onActivityCreated then runs construct,
 * which finds the views, wires the click handlers and seeds the picker fields, followed by
 * reloadDatas, which fills the form from the activity's user. The date, size and weight dialogs
 * write into shared current* fields, and onValueChange routes picker changes by currentPicker.
 * doneAction copies those fields into the user and starts UpdateTask, which sends them to
 * MTWebservices, stores the returned user through MTUserDAO and goes back. Picked or captured
 * photos come back through onActivityResult, are cropped and saved, and then AvatarTask refreshes
 * the avatar.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTCameraActivity;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUnit;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTImageUtils;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTCustomScrollView;
import com.landato.wellnesscoach.views.MTPhotoView;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupPassword;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.views.MTPopupView.MTPopupListener;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements NumberPicker.OnValueChangeListener so that every picker in both the size and the
 * weight dialogs reports to the single onValueChange method.
 */
public class MTUpdateUserFragment extends Fragment implements NumberPicker.OnValueChangeListener {
	private MTMainActivity activity;

	private MTUser user;
	/**
	 * Weight in display units when the form was loaded; UpdateTask posts a new weight entry only
	 * when currentPoids differs from it.
	 */
	private double initPoids;

	private TextView updateUserNomTextView;

	private ImageView updateUserAvatarImageView;
	private ImageView updateUserCrossImageView;
	private EditText updateUserFirstnameEditText;
	private EditText updateUserLastnameEditText;
	private TextView updateUserEmailValueTextView;
	private TextView updateUserDayTextView;
	private TextView updateUserMonthTextView;
	private TextView updateUserYearTextView;
	private ImageButton updateUserGenderBoyPicto;
	private ImageButton updateUserGenderGirlPicto;

	private MTCustomScrollView updateUserScrollView;
	private TextView updateUserSizeTextView;
	private TextView updateUserWeightTextView;
	private TextView updateUserWaistTextView;
	private MTUnit unitSize;

	/**
	 * 0 means no gender is selected, 1 male, 2 female; doneAction sends "M" only for 1.
	 */
	int profilType = 0;
	/**
	 * Birthday being edited; null fails verifyValues, and doneAction formats it for the server.
	 */
	private Date currentDate;
	/**
	 * Destination file for a gallery pick; onActivityResult rebuilds it from
	 * MTUtils.getAvatarImagePath if it is null.
	 */
	private Uri mImageCaptureUri;

	private DatePickerDialog.OnDateSetListener mDatesetListener;
	/**
	 * Request codes that onActivityResult uses to tell the camera screen from the gallery picker.
	 */
	private final int PICK_FROM_CAMERA = 10;
	private final int PICK_FROM_FILE = 3;

	/**
	 * Which dialog is open (0 none, 1 size, 2 waist, 3 weight); onValueChange uses it to decide
	 * which pair of fields a picker change updates, and each dialog's OK button resets it to 0.
	 */
	private int currentPicker = 0;
	private final int PICKER_TAILLE = 1;
	private final int PICKER_TOUR = 2;
	private final int PICKER_POIDS = 3;
	/**
	 * Left and right picker values for height: metres and centimetres in metric mode, e.g. 1 and
	 * 60 for 1.60.
	 */
	private int currentTailleM = 1;
	private int currentTailleCM = 60;
	/**
	 * Height as a single number, left plus right/100, e.g. 1.75; doneAction multiplies it by 100
	 * in metric mode.
	 */
	private double currentTaille;

	private int currentTourM = 0;
	private int currentTourCM = 80;
	private double currentTour;

	/**
	 * Weight picker values: whole units on the left and a tenths digit on the right, e.g. 52 and 2
	 * for 52.2.
	 */
	private int currentPoidsKG = 52;
	private int currentPoidsG = 2;
	/**
	 * Weight as a single number assembled from the two picker values; it must be above 0 to pass
	 * verifyValues.
	 */
	private double currentPoids;

	/**
	 * Builds the birthday listener here, so dateAction can pass the same instance to every
	 * DatePickerDialog it opens.
	 */
	public MTUpdateUserFragment() {
		mDatesetListener = new DatePickerDialog.OnDateSetListener() {
			// called when the date is set
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// Zero-pads month and day so that the string always matches "yyyyMMdd"; the
				// picker's month is 0-based, so March arrives as 2 and becomes "03".
				String month = "";
				String day = "";

				if ((monthOfYear + 1) < 10) {
					month = "0" + String.valueOf(monthOfYear + 1);
				} else {
					month = String.valueOf(monthOfYear + 1);
				}

				if (dayOfMonth < 10) {
					day = "0" + String.valueOf(dayOfMonth);
				} else {
					day = String.valueOf(dayOfMonth);
				}

				// For example, year 1990, month 2, day 5 gives "19900305", which parses to 5 March
				// 1990; if parsing fails, today's date is used instead.
				SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
				try {
					currentDate = formater.parse(String.valueOf(year) + month + day);
				} catch (Exception ex) {
					currentDate = new Date();
					Log.e("WellnessCoach", "exception", ex);
				}
				SimpleDateFormat formater2 = new SimpleDateFormat("dd");
				updateUserDayTextView.setText(formater2.format(currentDate));

				SimpleDateFormat formater3 = new SimpleDateFormat("MMMM");
				// Capitalises the localised month name, so "mars" or "MARCH" is shown as "Mars" or
				// "March".
				updateUserMonthTextView.setText(formater3.format(currentDate).substring(0, 1).toUpperCase() + formater3.format(currentDate).substring(1).toLowerCase());

				SimpleDateFormat formater4 = new SimpleDateFormat("yyyy");
				updateUserYearTextView.setText(formater4.format(currentDate));

			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates without a parent, so the container's layout params are not applied to the root
		// view.
		return inflater.inflate(R.layout.fragment_update_user, null);
	}

	public void reloadUser() {
	}

	/**
	 * Must run after the view exists and after onAttach has set activity, because every lookup
	 * goes through getView() and every scaling call uses activity.
	 */
	private void construct() {

		// unitSize decides throughout the fragment whether lengths are handled as metres and
		// centimetres or as whole inches, by checking whether its indicative is "inch".
		unitSize = MTUnitUtils.getUnitWithName(activity, "Size");

		initNavbar();

		updateUserScrollView = (MTCustomScrollView) this.getView().findViewById(R.id.updateUserScrollView);

		TextView updateUserTitleTextView = (TextView) this.getView().findViewById(R.id.updateUserTitleTextView);
		MTUtils.scaleView(activity, updateUserTitleTextView, LayoutType.LinearLayout);
		updateUserTitleTextView.setTypeface(MTFonts.getOpenLight(activity));

		RelativeLayout updateUserTopLayout = (RelativeLayout) this.getView().findViewById(R.id.updateUserTopLayout);
		MTUtils.scaleView(activity, updateUserTopLayout, LayoutType.LinearLayout);

		updateUserAvatarImageView = (ImageView) this.getView().findViewById(R.id.updateUserAvatarImageView);
		MTUtils.scaleView(activity, updateUserAvatarImageView, LayoutType.RelativeLayout);

		updateUserCrossImageView = (ImageView) this.getView().findViewById(R.id.updateUserCrossImageView);
		MTUtils.scaleView(activity, updateUserCrossImageView, LayoutType.RelativeLayout);

		updateUserNomTextView = (TextView) this.getView().findViewById(R.id.updateUserNomTextView);
		MTUtils.scaleView(activity, updateUserNomTextView, LayoutType.RelativeLayout);
		updateUserNomTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		View updateUserTopSeparator = (View) this.getView().findViewById(R.id.updateUserTopSeparator);
		MTUtils.scaleView(activity, updateUserTopSeparator, LayoutType.LinearLayout);

		LinearLayout updateUserGenderLayout = (LinearLayout) this.getView().findViewById(R.id.updateUserGenderLayout);
		MTUtils.scaleView(activity, updateUserGenderLayout, LayoutType.LinearLayout);

		updateUserGenderBoyPicto = (ImageButton) this.getView().findViewById(R.id.updateUserGenderBoyPicto);
		MTUtils.scaleView(activity, updateUserGenderBoyPicto, LayoutType.LinearLayout);

		updateUserGenderGirlPicto = (ImageButton) this.getView().findViewById(R.id.updateUserGenderGirlPicto);
		MTUtils.scaleView(activity, updateUserGenderGirlPicto, LayoutType.LinearLayout);

		TextView updateUserFirstnameTextView = (TextView) this.getView().findViewById(R.id.updateUserFirstnameTextView);
		MTUtils.scaleView(activity, updateUserFirstnameTextView, LayoutType.LinearLayout);
		updateUserFirstnameTextView.setTypeface(MTFonts.getOpenLight(activity));

		updateUserFirstnameEditText = (EditText) this.getView().findViewById(R.id.updateUserFirstnameEditText);
		MTUtils.scaleView(activity, updateUserFirstnameEditText, LayoutType.LinearLayout);
		updateUserFirstnameEditText.setTypeface(MTFonts.getOpenLight(activity));

		TextView updateUserLastnameTextView = (TextView) this.getView().findViewById(R.id.updateUserLastnameTextView);
		MTUtils.scaleView(activity, updateUserLastnameTextView, LayoutType.LinearLayout);
		updateUserLastnameTextView.setTypeface(MTFonts.getOpenLight(activity));

		updateUserLastnameEditText = (EditText) this.getView().findViewById(R.id.updateUserLastnameEditText);
		MTUtils.scaleView(activity, updateUserLastnameEditText, LayoutType.LinearLayout);
		updateUserLastnameEditText.setTypeface(MTFonts.getOpenLight(activity));

		TextView updateUserEmailTextView = (TextView) this.getView().findViewById(R.id.updateUserEmailTextView);
		MTUtils.scaleView(activity, updateUserEmailTextView, LayoutType.LinearLayout);
		updateUserEmailTextView.setTypeface(MTFonts.getOpenLight(activity));

		updateUserEmailValueTextView = (TextView) this.getView().findViewById(R.id.updateUserEmailValueTextView);
		MTUtils.scaleView(activity, updateUserEmailValueTextView, LayoutType.LinearLayout);
		updateUserEmailValueTextView.setTypeface(MTFonts.getOpenLight(activity));

		RelativeLayout updateUserPasswordLayout = (RelativeLayout) this.getView().findViewById(R.id.updateUserPasswordLayout);
		MTUtils.scaleView(activity, updateUserPasswordLayout, LayoutType.LinearLayout);

		ImageView updateUserPasswordPicto = (ImageView) this.getView().findViewById(R.id.updateUserPasswordPictoImageView);
		MTUtils.scaleView(activity, updateUserPasswordPicto, LayoutType.RelativeLayout);

		ImageView updateUserPasswordAccessory = (ImageView) this.getView().findViewById(R.id.updateUserPasswordAccessoryImageView);
		MTUtils.scaleView(activity, updateUserPasswordAccessory, LayoutType.RelativeLayout);

		TextView updateUserPasswordTextView = (TextView) this.getView().findViewById(R.id.updateUserPasswordTextView);
		MTUtils.scaleView(activity, updateUserPasswordTextView, LayoutType.RelativeLayout);
		updateUserPasswordTextView.setTypeface(MTFonts.getOpenLight(activity));

		RelativeLayout updateUserPhotoLayout = (RelativeLayout) this.getView().findViewById(R.id.updateUserPhotoLayout);
		MTUtils.scaleView(activity, updateUserPhotoLayout, LayoutType.LinearLayout);

		ImageView updateUserPhotoPicto = (ImageView) this.getView().findViewById(R.id.updateUserPhotoPictoImageView);
		MTUtils.scaleView(activity, updateUserPhotoPicto, LayoutType.RelativeLayout);

		ImageView updateUserPhotoAccessory = (ImageView) this.getView().findViewById(R.id.updateUserPhotoAccessoryImageView);
		MTUtils.scaleView(activity, updateUserPhotoAccessory, LayoutType.RelativeLayout);

		TextView updateUserPhotoTextView = (TextView) this.getView().findViewById(R.id.updateUserPhotoTextView);
		MTUtils.scaleView(activity, updateUserPhotoTextView, LayoutType.RelativeLayout);
		updateUserPhotoTextView.setTypeface(MTFonts.getOpenLight(activity));

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int widthPixels = displayMetrics.widthPixels;
		// Margin that lines the section headers up with a centred block 300 units wide after
		// scaling; for example, a 1080-pixel screen with a scaled width of 900 gives 90.
		final int marge = (widthPixels - MTUtils.getRatioForHeight(activity, 300)) / 2;

		TextView updateUserBirthdayTextView = (TextView) this.getView().findViewById(R.id.updateUserBirthdayTextView);
		MTUtils.scaleView(activity, updateUserBirthdayTextView, LayoutType.LinearLayout);
		updateUserBirthdayTextView.setTypeface(MTFonts.getOpenLight(activity));

		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) updateUserBirthdayTextView.getLayoutParams();
		// The layout params object is changed in place, so no setLayoutParams call follows.
		mParams.leftMargin = marge;

		LinearLayout updateUserBirthdayLayout = (LinearLayout) this.getView().findViewById(R.id.updateUserBirthdayLayout);
		MTUtils.scaleView(activity, updateUserBirthdayLayout, LayoutType.LinearLayout);

		RelativeLayout updateUserDayLayout = (RelativeLayout) this.getView().findViewById(R.id.updateUserDayLayout);
		MTUtils.scaleView(activity, updateUserDayLayout, LayoutType.LinearLayout);

		updateUserDayTextView = (TextView) this.getView().findViewById(R.id.updateUserDayTextView);
		MTUtils.scaleView(activity, updateUserDayTextView, LayoutType.RelativeLayout);
		updateUserDayTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView updateUserDayAccessory = (ImageView) this.getView().findViewById(R.id.updateUserDayAccessory);
		MTUtils.scaleView(activity, updateUserDayAccessory, LayoutType.RelativeLayout);

		RelativeLayout updateUserMonthLayout = (RelativeLayout) this.getView().findViewById(R.id.updateUserMonthLayout);
		MTUtils.scaleView(activity, updateUserMonthLayout, LayoutType.LinearLayout);

		updateUserMonthTextView = (TextView) this.getView().findViewById(R.id.updateUserMonthTextView);
		MTUtils.scaleView(activity, updateUserMonthTextView, LayoutType.RelativeLayout);
		updateUserMonthTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView updateUserMonthAccessory = (ImageView) this.getView().findViewById(R.id.updateUserMonthAccessory);
		MTUtils.scaleView(activity, updateUserMonthAccessory, LayoutType.RelativeLayout);

		RelativeLayout updateUserYearLayout = (RelativeLayout) this.getView().findViewById(R.id.updateUserYearLayout);
		MTUtils.scaleView(activity, updateUserYearLayout, LayoutType.LinearLayout);

		updateUserYearTextView = (TextView) this.getView().findViewById(R.id.updateUserYearTextView);
		MTUtils.scaleView(activity, updateUserYearTextView, LayoutType.RelativeLayout);
		updateUserYearTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView updateUserYearAccessory = (ImageView) this.getView().findViewById(R.id.updateUserYearAccessory);
		MTUtils.scaleView(activity, updateUserYearAccessory, LayoutType.RelativeLayout);

		TextView updateUserCaractTextView = (TextView) this.getView().findViewById(R.id.updateUserCaractTextView);
		MTUtils.scaleView(activity, updateUserCaractTextView, LayoutType.LinearLayout);
		updateUserCaractTextView.setTypeface(MTFonts.getOpenLight(activity));

		mParams = (LinearLayout.LayoutParams) updateUserCaractTextView.getLayoutParams();
		mParams.leftMargin = marge;

		LinearLayout updateUserCaractLayout = (LinearLayout) this.getView().findViewById(R.id.updateUserCaractLayout);
		MTUtils.scaleView(activity, updateUserCaractLayout, LayoutType.LinearLayout);

		RelativeLayout updateUserSizeLayout = (RelativeLayout) this.getView().findViewById(R.id.updateUserSizeLayout);
		MTUtils.scaleView(activity, updateUserSizeLayout, LayoutType.LinearLayout);

		updateUserSizeTextView = (TextView) this.getView().findViewById(R.id.updateUserSizeTextView);
		MTUtils.scaleView(activity, updateUserSizeTextView, LayoutType.RelativeLayout);
		updateUserSizeTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView updateUserSizeAccessory = (ImageView) this.getView().findViewById(R.id.updateUserSizeAccessory);
		MTUtils.scaleView(activity, updateUserSizeAccessory, LayoutType.RelativeLayout);

		RelativeLayout updateUserWeightLayout = (RelativeLayout) this.getView().findViewById(R.id.updateUserWeightLayout);
		MTUtils.scaleView(activity, updateUserWeightLayout, LayoutType.LinearLayout);

		updateUserWeightTextView = (TextView) this.getView().findViewById(R.id.updateUserWeightTextView);
		MTUtils.scaleView(activity, updateUserWeightTextView, LayoutType.RelativeLayout);
		updateUserWeightTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView updateUserWeightAccessory = (ImageView) this.getView().findViewById(R.id.updateUserWeightAccessory);
		MTUtils.scaleView(activity, updateUserWeightAccessory, LayoutType.RelativeLayout);

		RelativeLayout updateUserWaistLayout = (RelativeLayout) this.getView().findViewById(R.id.updateUserWaistLayout);
		MTUtils.scaleView(activity, updateUserWaistLayout, LayoutType.LinearLayout);

		updateUserWaistTextView = (TextView) this.getView().findViewById(R.id.updateUserWaistTextView);
		MTUtils.scaleView(activity, updateUserWaistTextView, LayoutType.RelativeLayout);
		updateUserWaistTextView.setTypeface(MTFonts.getOpenLight(activity));

		ImageView updateUserWaistAccessory = (ImageView) this.getView().findViewById(R.id.updateUserWaistAccessory);
		MTUtils.scaleView(activity, updateUserWaistAccessory, LayoutType.RelativeLayout);

		final TextView updateUserDoneTextView = (TextView) this.getView().findViewById(R.id.updateUserDoneTextView);
		MTUtils.scaleView(activity, updateUserDoneTextView, LayoutType.LinearLayout);
		updateUserDoneTextView.setTypeface(MTFonts.getMisoBold(activity));
		updateUserDoneTextView.setText(this.getResources().getString(R.string.terminer).toUpperCase());

		// ACTION

		updateUserCrossImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initAvatar();
			}
		});

		this.updateUserGenderBoyPicto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectProfilAction(true);
			}
		});

		this.updateUserGenderGirlPicto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectProfilAction(false);
			}
		});

		updateUserBirthdayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateAction();
			}
		});

		updateUserPhotoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureAction();
			}
		});

		updateUserPasswordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordAction();
			}
		});

		updateUserDoneTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doneAction();
			}
		});

		updateUserSizeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size and waist handlers set currentPicker before opening the dialog, so
				// onValueChange updates the right pair of fields.
				currentPicker = PICKER_TAILLE;
				int minXY = 0;
				int maxXY = 4;

				// Metric mode offers 0 to 4 on the left picker, i.e. metres, and the right picker
				// adds centimetres; inch mode offers 30 to 300 inches on the left picker.
				if (unitSize.getIndicative().contentEquals("inch")) {
					minXY = 30;
					maxXY = 300;
				}
				showDialogSize(getResources().getString(R.string.taille), minXY, maxXY, updateUserSizeTextView);
			}
		});

		updateUserWaistLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPicker = PICKER_TOUR;
				int minXY = 0;
				int maxXY = 2;

				// Waist uses a narrower range: 0 to 2 metres, or 15 to 78 inches.
				if (unitSize.getIndicative().contentEquals("inch")) {
					minXY = 15;
					maxXY = 78;
				}
				showDialogSize(getResources().getString(R.string.tour_taille), minXY, maxXY, updateUserWaistTextView);
			}
		});

		updateUserWeightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPicker = PICKER_POIDS;
				showDialogWeight();
			}
		});

		// Seeds the picker fields from the stored user; without a user, the field defaults (1.60,
		// waist 0.80, weight 52.2) stay in place.
		if (activity.getUser() != null) {

			// Formats each value with two decimals and swaps a comma for a dot, so that the split
			// on "." below works in locales that use a decimal comma, e.g. "72,46" becomes
			// "72.46".
			String sysPoids = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", activity.getUser().getWeight())).replace(",", ".");
			String sysTour = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Size", activity.getUser().getWaist() / 100.0)).replace(",", ".");
			String sysTaille = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Size", activity.getUser().getSize() / 100.0)).replace(",", ".");

			// Both values are zeroed first, so a string that fails to parse leaves 0 rather than
			// the default.
			currentPoidsKG = 0;
			currentPoidsG = 0;

			try {
				// Left of the dot gives whole units, and only the first digit after it is kept as
				// the tenths, e.g. "72.46" gives 72 and 4.
				currentPoidsKG = Integer.parseInt(sysPoids.substring(0, sysPoids.indexOf(".")));
				currentPoidsG = Integer.parseInt(sysPoids.substring(sysPoids.indexOf(".") + 1, sysPoids.indexOf(".") + 2));
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}

			currentTailleM = 0;
			currentTailleCM = 0;
			try {
				// Splits the two-decimal height, e.g. "1.75" into 1 and 75.
				currentTailleM = Integer.parseInt(sysTaille.substring(0, sysTaille.indexOf(".")));
				currentTailleCM = Integer.parseInt(sysTaille.substring(sysTaille.indexOf(".") + 1, sysTaille.length()));

				// In inch mode the two digits after the dot are moved into the left field and the
				// right field is set to 0.
				if (unitSize.getIndicative().contentEquals("inch")) {
					currentTailleM = currentTailleCM;
					currentTailleCM = 0;
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}

			currentTourM = 0;
			currentTourCM = 0;
			try {
				// Same split and inch handling as for height, applied to the waist.
				currentTourM = Integer.parseInt(sysTour.substring(0, sysTour.indexOf(".")));
				currentTourCM = Integer.parseInt(sysTour.substring(sysTour.indexOf(".") + 1, sysTour.length()));

				if (unitSize.getIndicative().contentEquals("inch")) {
					currentTourM = currentTourCM;
					currentTourCM = 0;
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
		}
	}

	/**
	 * Shows the default navigation bar with the menu icon and the plain back button, then sets its
	 * height to 54 scaled units.
	 */
	public void initNavbar() {
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackTextView().setVisibility(View.GONE);

		android.widget.RelativeLayout.LayoutParams navMenuParams = (android.widget.RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams();
		navMenuParams.height = MTUtils.getRatioForHeight(activity, 54);

		android.widget.RelativeLayout.LayoutParams mainLayoutParams = (android.widget.RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams();
		// Pushes the main frame down by the same 54 scaled units, so content starts below the bar.
		mainLayoutParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}

	/**
	 * Does nothing while offline; otherwise it either shows the missing-fields popup or copies the
	 * form into user and starts UpdateTask.
	 */
	private void doneAction() {
		if (activity.isConnected()) {
			// verifyValues returns true when a field is missing, so this branch is the error case.
			if (verifyValues()) {
				LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				final MTPopupMessage popup = new MTPopupMessage(activity, getString(R.string.erreur), getString(R.string.tous_champs_obligatoires), "", getResources().getString(android.R.string.ok), true);
				popup.setLayoutParams(viewLayoutParams);
				popup.setOnPopupListener(new MTPopupListener() {
					@Override
					public void positiveAction(MTPopupView popupView) {
						// Both popup buttons scroll back to the top, where the name fields are,
						// before closing.
						updateUserScrollView.smoothScrollTo(0, 0);
						popup.close(true);
					}

					@Override
					public void negativeAction(MTPopupView popupView) {
						updateUserScrollView.smoothScrollTo(0, 0);
						popup.close(true);
					}
				});
				activity.showPopup(popup);

			} else {

				// Any value other than 1, including 0 with no gender chosen, is sent as "F".
				this.user.setGender(profilType == 1 ? "M" : "F");
				this.user.setFirstname(updateUserFirstnameEditText.getText().toString());
				this.user.setLastname(updateUserLastnameEditText.getText().toString());
				this.user.setFirstname(updateUserFirstnameEditText.getText().toString());

				// Inch mode stores currentTaille and currentTour as they are, while metric mode
				// turns metres back into centimetres, e.g. 1.75 becomes 175; an empty text view
				// sends 0.
				if (unitSize.getIndicative().contentEquals("inch")) {
					this.user.setSize(updateUserSizeTextView.getText().length() > 0 ? currentTaille : 0);
					this.user.setWaist(updateUserWaistTextView.getText().length() > 0 ? currentTour : 0);

				} else {
					this.user.setSize(updateUserSizeTextView.getText().length() > 0 ? currentTaille * 100 : 0);
					this.user.setWaist(updateUserWaistTextView.getText().length() > 0 ? currentTour * 100 : 0);
				}

				// Weight is stored as currentPoids without a unit conversion here.
				this.user.setWeight(updateUserWeightTextView.getText().length() > 0 ? currentPoids : 0);

				// Fills a missing password from the "landato_password" preference, the same key
				// UpdateTask writes after a successful update.
				if ((this.user.getPassword() == null || this.user.getPassword().length() == 0) && MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0) {
					this.user.setPassword(MTUtils.getSharedPreferenceValue(activity, "landato_password"));
				}

				// Sends the birthday in a fixed English form, e.g. 05-Mar-1990, whatever the
				// device locale.
				SimpleDateFormat formater = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
				String newDate = formater.format(currentDate);
				this.user.setBirthday(newDate);

				// The loading overlay shown here is hidden by UpdateTask.onPostExecute.
				activity.getMainLoadLayout().setVisibility(View.VISIBLE);

				if (activity.isConnected()) {
					new UpdateTask().startTask();
				}
			}
		}
	}

	/**
	 * Hides the loading overlay and shows a generic problem popup that both of its buttons close.
	 */
	private void errorAction() {
		activity.getMainLoadLayout().setVisibility(View.GONE);
		LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		final MTPopupMessage popup = new MTPopupMessage(activity, "", getString(R.string.un_probleme_est_survenu), "", getResources().getString(android.R.string.ok), true);
		popup.setLayoutParams(viewLayoutParams);
		popup.setOnPopupListener(new MTPopupListener() {
			@Override
			public void positiveAction(MTPopupView popupView) {
				popup.close(true);
			}

			@Override
			public void negativeAction(MTPopupView popupView) {
				popup.close(true);
			}
		});
		activity.showPopup(popup);
	}

	/**
	 * Returns to the previous screen, guarded against the fragment having been detached while the
	 * task ran.
	 */
	private void nextAction() {
		if (activity != null) {
			activity.back(true);
		}
	}

	/**
	 * Opens the password popup for the current user; the change itself is handled inside
	 * MTPopupPassword.
	 */
	private void passwordAction() {
		LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		MTPopupPassword popupPhoto = new MTPopupPassword(activity, user);
		popupPhoto.setLayoutParams(viewLayoutParams);
		activity.showPopup(popupPhoto);
	}

	/**
	 * Shows the photo chooser, which offers delete according to user.isAvatarCreated(); new goes
	 * to the camera screen, pick goes to the gallery and delete resets the avatar.
	 */
	private void pictureAction() {
		LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		MTPhotoView popupPhoto = new MTPhotoView(activity, user.isAvatarCreated());
		popupPhoto.setLayoutParams(viewLayoutParams);
		popupPhoto.setOnPhotoViewListener(new MTPhotoView.MTPhotoViewListener() {
			@Override
			public void newAction() {
				photoAction();
			}

			@Override
			public void pickAction() {
				galerieAction();
			}

			@Override
			public void deleteAction() {
				initAvatar();
			}
		});
		activity.showPopup(popupPhoto);
	}

	/**
	 * Opens the date picker on currentDate, or on today if it is null; results arrive in
	 * mDatesetListener.
	 */
	private void dateAction() {
		Calendar calendar = Calendar.getInstance();
		if (currentDate != null) {
			calendar.setTime(currentDate);
		}

		Dialog dateDialog = null;
		// Devices below API 11 get the constructor without a theme argument, since the holo light
		// theme is only passed from API 11 on.
		if (Build.VERSION.SDK_INT < 11) {
			dateDialog = new DatePickerDialog(activity, mDatesetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			dateDialog = new DatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, mDatesetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}
		dateDialog.show();
	}

	/**
	 * Asks for an image from the gallery; onActivityResult later copies the chosen content into
	 * the file named by mImageCaptureUri.
	 */
	private void galerieAction() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		mImageCaptureUri = Uri.fromFile(new File(MTUtils.getAvatarImagePath()));
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			// An exception while launching is logged, and nothing else happens.
			startActivityForResult(intent, PICK_FROM_FILE);
		} catch (Exception ex) {
			Log.e("WellnessCoach", "exception", ex);
		}
	}

	/**
	 * Starts the in-app camera screen with the current user as an extra; its result always leads
	 * to an avatar refresh in onActivityResult.
	 */
	private void photoAction() {
		Intent intent = new Intent().setClass(activity, MTCameraActivity.class);
		intent.putExtra("landato_user", activity.getUser());
		startActivityForResult(intent, PICK_FROM_CAMERA);
		getActivity().overridePendingTransition(R.anim.right_translate, R.anim.left_translate);
	}

	/**
	 * A successful gallery pick is copied to the avatar image file, rotated according to EXIF,
	 * cropped to a 300x300 square, saved as PNG to the square path and then rounded into the
	 * avatar path. Every camera result triggers AvatarTask, whether it succeeded or not, and so
	 * does any successful result with another code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			// Inside this block every failure returns early, so AvatarTask runs only after the
			// whole gallery chain has succeeded.
			if (requestCode == PICK_FROM_FILE) {
				if (data == null) {
					return;
				}

				String capturePath = null;
				if (requestCode == PICK_FROM_FILE) {
					if (mImageCaptureUri == null) {
						mImageCaptureUri = Uri.fromFile(new File(MTUtils.getAvatarImagePath()));
					}
					capturePath = mImageCaptureUri.getPath();
				}
				// With no destination path there is nowhere to copy the image, so the result is
				// dropped.
				if (capturePath == null || capturePath == "") {
					return;
				}

				try {
					// Copies the picked content, 1024 bytes at a time, into capturePath, so that
					// the EXIF and bitmap steps below can work on a plain file.
					Uri imageUrl = data.getData();
					InputStream inputStream = activity.getContentResolver().openInputStream(imageUrl);
					try {
						OutputStream outputStream = new FileOutputStream(capturePath);
						try {
							try {
								byte[] buffer = new byte[1024];
								int length;
								while ((length = inputStream.read(buffer)) != -1) {
									outputStream.write(buffer, 0, length);
								}
								outputStream.flush();
							} finally {
								outputStream.close();
							}
						} catch (Exception ex) {
							Log.e("WellnessCoach", "exception", ex);
							return;
						}
					} finally {
						inputStream.close();
					}

				} catch (Exception ex) {
					Log.e("WellnessCoach", "exception", ex);
					return;
				}

				// Maps the EXIF orientation to degrees, with 0 for normal or unknown values; an
				// unreadable EXIF block leaves 0 and processing continues.
				int rotate = 0;
				try {
					ExifInterface exif = new ExifInterface(capturePath);
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						rotate = 90;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						rotate = 180;

					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						rotate = 270;
					}

				} catch (IOException e) {
					Log.e("WellnessCoach", "exception", e);
				}

				try {
					// Cropping happens only when both sides are at least 300; a smaller image is
					// saved without cropping.
					Bitmap bitmap = MTImageUtils.loadResizedBitmap(capturePath, 300, 300, false);
					int tmpH = bitmap.getHeight();
					int tmpW = bitmap.getWidth();

					// crop a centered 300x300 square
					if (tmpW >= 300 && tmpH >= 300) {
						// Wider than tall: centre horizontally, e.g. 400x300 gives x = 50 and y =
						// 0.
						if (tmpW > tmpH) {
							int x = (bitmap.getWidth() - 300) / 2;
							int tmpY = bitmap.getHeight() - 300;
							int y = 0;
							if (tmpY > 0) {
								y = tmpY / 2;
							}
							bitmap = Bitmap.createBitmap(bitmap, x, y, 300, 300, null, false);

						} else if (tmpW < tmpH) {
							// Taller than wide: centre vertically, e.g. 300x450 gives x = 0 and y
							// = 75.
							int tmpX = bitmap.getWidth() - 300;
							int y = (bitmap.getHeight() - 300) / 2;
							int x = 0;
							if (tmpX > 0) {
								x = tmpX / 2;
							}
							bitmap = Bitmap.createBitmap(bitmap, x, y, 300, 300, null, false);

						} else if (tmpW == tmpH) {
							// Square: both offsets are half the excess, e.g. 360x360 gives x = y =
							// 30.
							int tmpX = bitmap.getWidth() - 300;
							int tmpY = bitmap.getHeight() - 300;
							int y = 0;
							int x = 0;
							if (tmpY > 0) {
								y = tmpY / 2;
							}
							if (tmpX > 0) {
								x = tmpX / 2;
							}
							bitmap = Bitmap.createBitmap(bitmap, x, y, 300, 300, null, false);
						}
					}

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 90 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);

					File destination = new File(user.getAvatarSquarePath());
					// Creates any missing parent folders first, so opening the output stream does
					// not fail on a fresh install.
					destination.getParentFile().mkdirs();
					destination.createNewFile();
					FileOutputStream fo = new FileOutputStream(destination);
					try {
						fo.write(bytes.toByteArray());
					} finally {
						fo.close();
					}

				} catch (Exception ex) {
					Log.e("WellnessCoach", "exception", ex);
					return;
				}

				// Runs only when the crop above succeeded, using the square file just written.
				MTImageUtils.roundBitmap(activity.getUser().getAvatarSquarePath(), activity.getUser().getAvatarPath(), rotate);
			}
			// Runs after a successful gallery chain and also for any other OK result, such as the
			// camera.
			new AvatarTask().startTask();

		} else if (requestCode == PICK_FROM_CAMERA) {
			// Reached when the camera screen returns without RESULT_OK; the avatar is refreshed
			// anyway.
			new AvatarTask().startTask();
		}

	}

	/**
	 * Called from AvatarTask on the UI thread: scrolls up, shows the remove cross, loads the
	 * user's avatar drawable and clears the placeholder background.
	 */
	private void updateAvatar() {
		if (user != null) {
			updateUserScrollView.smoothScrollTo(0, 0);
			updateUserCrossImageView.setVisibility(View.VISIBLE);
			Drawable avatarDrawable = user.getAvatarDrawable(activity);
			updateUserAvatarImageView.setBackgroundResource(0);
			updateUserAvatarImageView.setImageDrawable(avatarDrawable);
			// Also hands the new avatar to MTTrophyUtils for the activity's user.
			MTTrophyUtils trophyUtils = new MTTrophyUtils(activity, activity.getUser());
			trophyUtils.updateAvatar();
		}
	}

	/**
	 * Resets the avatar to the gender placeholder and deletes the stored avatar files.
	 */
	private void initAvatar() {
		if (user != null) {
			// profilType is set to 0 so that the selectProfilAction call below does not return
			// early and redraws both gender icons.
			profilType = 0;
			updateUserCrossImageView.setVisibility(View.GONE);
			updateUserAvatarImageView.setImageDrawable(null);
			updateUserAvatarImageView.setImageResource(0);
			updateUserAvatarImageView.setBackgroundResource(user.getGender().equals("M") ? R.drawable.avatar_homme : R.drawable.avatar_femme);
			selectProfilAction(user.getGender().equals("M"));
			user.deleteAvatars();
		}
	}

	/**
	 * Returns true when something is wrong: an empty first or last name, no birthday, or weight or
	 * height not above 0; the waist is not checked. A null user also counts as an error.
	 */
	private boolean verifyValues() {

		if (user != null) {
			boolean erreur = false;
			if (updateUserFirstnameEditText.getText().length() == 0) {
				erreur = true;
			}

			if (updateUserLastnameEditText.getText().length() == 0) {
				erreur = true;
			}

			if (currentDate == null) {
				erreur = true;
			}

			if (currentPoids <= 0) {
				erreur = true;
			}

			if (currentTaille <= 0) {
				erreur = true;
			}

			return erreur;
		}
		return true;
	}

	/**
	 * Fills the form from activity.getUser() and sets the current* values that doneAction will
	 * send; runs after construct, whose views it writes into.
	 */
	private void reloadDatas() {
		user = activity.getUser();

		if (user != null) {
			updateUserNomTextView.setText(user.getFirstname() + " " + user.getLastname());
			updateUserCrossImageView.setVisibility(user.isAvatarCreated() ? View.VISIBLE : View.GONE);
			updateUserAvatarImageView.setImageDrawable(user.getAvatarDrawable(activity));
			selectProfilAction(user.getGender().equals("M"));
			updateUserFirstnameEditText.setText(user.getFirstname());
			updateUserLastnameEditText.setText(user.getLastname());
			updateUserEmailValueTextView.setText(user.getMail());

			// currentDate must be non-null here, because the three formatters below use it without
			// a check.
			currentDate = MTUtils.getDateFromString(user.getBirthday());

			SimpleDateFormat formater2 = new SimpleDateFormat("dd");
			updateUserDayTextView.setText(formater2.format(currentDate));

			SimpleDateFormat formater3 = new SimpleDateFormat("MMMM");
			updateUserMonthTextView.setText(formater3.format(currentDate).substring(0, 1).toUpperCase() + formater3.format(currentDate).substring(1).toLowerCase());

			SimpleDateFormat formater4 = new SimpleDateFormat("yyyy");
			updateUserYearTextView.setText(formater4.format(currentDate));

			// Baseline weight; UpdateTask compares currentPoids with it, so, for example, a loaded
			// 72.46 changed to 72.4 in the picker counts as a new weight.
			initPoids = MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", user.getWeight());

			String poids = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", activity.getUser().getWeight())).replace(",", ".");
			String poidsUnit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);

			// Waist and height are shown as whole numbers, cut by the int cast, followed by the
			// size unit.
			String tour = String.valueOf((int) MTUnitUtils.recoverValueByStandartUnit(activity, "Size", user.getWaist())) + " ";
			tour += MTUnitUtils.getUnitIndicativeWithName(activity, "Size", false);

			String taille = String.valueOf((int) MTUnitUtils.recoverValueByStandartUnit(activity, "Size", user.getSize())) + " ";
			taille += MTUnitUtils.getUnitIndicativeWithName(activity, "Size", false);

			updateUserSizeTextView.setText(String.valueOf(taille));
			updateUserWeightTextView.setText(poids + " " + poidsUnit);
			updateUserWaistTextView.setText(String.valueOf(tour));

			// Starts currentPoids at the loaded weight, so a user who never opens the weight
			// dialog still passes verifyValues and causes no new weight entry.
			currentPoids = MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", user.getWeight());
			// Stored size and waist are in centimetres. Dividing by 100 gives the metre value that
			// the dialogs and doneAction work with, e.g. 175 becomes 1.75; in inch mode they work
			// with inches.
			boolean inch = unitSize.getIndicative().contentEquals("inch");
			currentTaille = inch ? MTUnitUtils.recoverValueByStandartUnit(activity, "Size", user.getSize()) : user.getSize() / 100.0;
			currentTour = inch ? MTUnitUtils.recoverValueByStandartUnit(activity, "Size", user.getWaist()) : user.getWaist() / 100.0;
		}
	}

	/**
	 * Highlights one gender icon and records profilType; choosing the gender that is already
	 * selected does nothing.
	 */
	private void selectProfilAction(boolean isHomme) {
		int type =  (isHomme ? 1 : 2);
		if (type == profilType) {
			return;
		}

		if (isHomme) {
			profilType = 1;
			updateUserGenderBoyPicto.setBackgroundResource(R.drawable.picto_homme_on);
			updateUserGenderGirlPicto.setBackgroundResource(R.drawable.picto_femme);

		} else {
			profilType = 2;
			updateUserGenderBoyPicto.setBackgroundResource(R.drawable.picto_homme);
			updateUserGenderGirlPicto.setBackgroundResource(R.drawable.picto_femme_on);

		}
	}

	/**
	 * Waits one second in the background and then calls updateAvatar on the UI thread, so the
	 * avatar view refreshes only after the pause.
	 */
	private class AvatarTask extends MTAsyncTask {
		protected Void doInBackground(Void... args) {
			try {
				SystemClock.sleep(1 * 1000);
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			updateAvatar();
		}
	}

	/**
	 * Sends the profile to the server off the UI thread, then saves and shows the result on the UI
	 * thread.
	 */
	private class UpdateTask extends MTAsyncTask {

		boolean success = false;
		boolean reloadWeight = false;

		/**
		 * Reads and replaces the user field from the background thread; any exception is logged
		 * and leaves success false, unless an earlier step had already set it to true.
		 */
		protected Void doInBackground(Void... args) {
			try {
				// Posts a weight entry dated now only for a positive weight that changed, then
				// reloads the weight list into MTWeightDAO; its success is overwritten by the
				// profile update below, so only that update decides the outcome.
				if (currentPoids > 0 && currentPoids != initPoids) {
					reloadWeight = true;
					MTWeight newWeight = new MTWeight();
					newWeight.setIdUser(user.getIdUser());
					newWeight.setWeight(currentPoids);
					success = MTWebservices.addWeightForUser(activity, newWeight, user, new Date());
					if (success) {
						ArrayList<MTWeight> weights = MTWebservices.getWeights(activity, activity.getUser());
						if (weights != null && weights.size() > 0) {
							MTWeightDAO.saveWeights(activity, weights, activity.getUser(), false);
						}
					}

				}
				// If the update succeeds, the accepted password is saved and user is replaced with
				// the server's copy fetched by token, which may be null.
				success = MTWebservices.updateWithUser(activity, user);
				if (success) {
					// The accepted password is the one the next auto sign-in uses.
					MTUtils.setSharedPreferenceValue(activity, "landato_password", user.getPassword());
					user = MTWebservices.currentUser(activity, user.getToken());
				}
			} catch (Exception ex) {
				Log.e("WellnessCoach", "exception", ex);
			}
			return null;
		}

		/**
		 * Hides the overlay in every case; on success it stores the user, reloads it by id,
		 * restores the session token, hands it to the activity and navigates back.
		 */
		protected void onPostExecute(Void result) {
			activity.getMainLoadLayout().setVisibility(View.GONE);
			if (user != null && success) {
				// The token is read from the activity's current user before the DAO round trip,
				// and set again on the reloaded user.
				String token = activity.getUser().getToken();
				String idUser = user.getIdUser();
				MTUserDAO.addUser(activity, user);

				user = MTUserDAO.getUserWithId(activity, idUser);
				if (user != null) {
					user.setToken(token);
					activity.setUser(user);
					activity.reloadUser();
					nextAction();
					activity.reloadWeight();

				} else {
					errorAction();
				}

			} else {
				errorAction();
			}
		}
	}

	/**
	 * The host must be an MTMainActivity; any other activity makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MTMainActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// construct must run before reloadDatas, because reloadDatas writes into views that
		// construct looks up.
		construct();
		reloadDatas();
	}

	/**
	 * Shared dialog for height and waist; currentPicker, set by the caller, decides which fields
	 * seed the pickers and which values the OK button computes.
	 */
	public void showDialogSize(String title, int minXY, int maxXY, final TextView textToChange) {
		LayoutInflater li = activity.getLayoutInflater();
		View dialogview = li.inflate(R.layout.dialog_multiple, null);

		final NumberPicker leftPicker = (NumberPicker) dialogview.findViewById(R.id.dialogMultipleLeftPicker);
		leftPicker.setTag(0);
		leftPicker.setMinValue(minXY);
		leftPicker.setMaxValue(maxXY);
		// The left picker does not wrap, while the right one (0 to 99) does.
		leftPicker.setValue(currentPicker == PICKER_TAILLE ? currentTailleM : currentTourM);
		leftPicker.setWrapSelectorWheel(false);
		leftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		leftPicker.setOnValueChangedListener(this);

		TextView leftText = (TextView) dialogview.findViewById(R.id.dialogMultipleLeftTextView);
		// The left label uses the size unit with its boolean argument set to true in metric mode
		// and false in inch mode; the right label is blank in inch mode.
		leftText.setText(MTUnitUtils.getUnitIndicativeWithName(activity, "Size", !unitSize.getIndicative().contentEquals("inch")));

		final NumberPicker rightPicker = (NumberPicker) dialogview.findViewById(R.id.dialogMultipleRightPicker);
		rightPicker.setTag(1);
		rightPicker.setMinValue(0);
		rightPicker.setMaxValue(99);
		rightPicker.setValue(currentPicker == PICKER_TAILLE ? currentTailleCM : currentTourCM);
		rightPicker.setWrapSelectorWheel(true);
		rightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		rightPicker.setOnValueChangedListener(this);

		TextView rightText = (TextView) dialogview.findViewById(R.id.dialogMultipleRightTextView);
		rightText.setText(unitSize.getIndicative().contentEquals("inch") ? "" : MTUnitUtils.getUnitIndicativeWithName(activity, "Size", false));

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setTitle(title);
		dialog.setView(dialogview);
		dialog.setNeutralButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				String taille = "";
				if (currentPicker == PICKER_TAILLE) {
					// Combines both pickers, e.g. 1 and 75 give 1.75, shown as "175" plus the
					// unit; in inch mode the int cast shows only the left value, e.g. 70.
					currentTaille = currentTailleM + currentTailleCM / 100.0;
					taille = unitSize.getIndicative().contentEquals("inch") ? String.valueOf((int) currentTaille) : String.valueOf(Math.round(currentTaille * 100));
				} else {
					currentTour = currentTourM + currentTourCM / 100.0;
					taille = unitSize.getIndicative().contentEquals("inch") ? String.valueOf((int) currentTour) : String.valueOf(Math.round(currentTour * 100));
				}

				taille += " ";
				taille += MTUnitUtils.getUnitIndicativeWithName(activity, "Size", false);

				textToChange.setText(taille);
				// Only the OK button resets currentPicker; dismissing the dialog leaves it set,
				// and changes already made through onValueChange stay in the fields.
				currentPicker = 0;
			}
		});
		dialog.show();
	}

	/**
	 * Weight dialog: whole units on the left from 1 to 300, a tenths digit on the right.
	 */
	public void showDialogWeight() {
		LayoutInflater li = activity.getLayoutInflater();
		View dialogview = li.inflate(R.layout.dialog_multiple, null);

		final NumberPicker leftPicker = (NumberPicker) dialogview.findViewById(R.id.dialogMultipleLeftPicker);
		leftPicker.setTag(0);
		leftPicker.setMinValue(1);
		leftPicker.setMaxValue(300);
		leftPicker.setValue(currentPoidsKG);
		leftPicker.setWrapSelectorWheel(true);
		leftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		leftPicker.setOnValueChangedListener(this);

		TextView leftText = (TextView) dialogview.findViewById(R.id.dialogMultipleLeftTextView);
		leftText.setText(MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));

		final NumberPicker rightPicker = (NumberPicker) dialogview.findViewById(R.id.dialogMultipleRightPicker);
		rightPicker.setTag(1);
		// The right picker's values run from 0 to 9 but show as 0, 100 … 900, so showing 400
		// stores 4.
		String[] nums = new String[10];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = Integer.toString(i * 100);
		}
		rightPicker.setMinValue(0);
		rightPicker.setMaxValue(9);
		rightPicker.setValue(currentPoidsG);
		rightPicker.setDisplayedValues(nums);
		rightPicker.setWrapSelectorWheel(true);
		rightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		rightPicker.setOnValueChangedListener(this);

		TextView rightText = (TextView) dialogview.findViewById(R.id.dialogMultipleRightTextView);
		rightText.setText(MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", true));

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setTitle(getResources().getString(R.string.poids));
		dialog.setView(dialogview);
		dialog.setNeutralButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Builds the number by text, e.g. 72 and 4 give "72.4", which is 72.4.
				currentPoids = Double.parseDouble(currentPoidsKG + "." + currentPoidsG);

				String poids = String.valueOf(MTUtils.getFormatDouble(currentPoids)) + " ";
				poids += MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);

				updateUserWeightTextView.setText(poids);
				currentPicker = 0;

			}
		});
		dialog.show();
	}

	/**
	 * Routes each picker change by its tag (0 left, 1 right) into the fields of the dialog named
	 * by currentPicker; with currentPicker at 0 the change is ignored.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

		if (picker.getTag() != null) {
			int tag = (Integer) picker.getTag();

			switch (currentPicker) {
			case PICKER_TAILLE: {
				if (tag == 0) {
					currentTailleM = newVal;
				} else {
					currentTailleCM = newVal;
				}
				break;
			}

			case PICKER_TOUR: {
				if (tag == 0) {
					currentTourM = newVal;
				} else {
					currentTourCM = newVal;
				}
				break;
			}

			case PICKER_POIDS: {
				if (tag == 0) {
					currentPoidsKG = newVal;
				} else {
					currentPoidsG = newVal;
				}
				break;
			}
			}

		}

	}

	/**
	 * Mirrors the image left to right, using an x scale of -1 and a y scale of 1 over the full
	 * source rectangle.
	 */
	public Bitmap flipImage(Bitmap src) {
		// create new matrix object
		Matrix matrix = new Matrix();
		// setup matrix scale method
		matrix.preScale(-1.0f, 1.0f);
		// return transformed image
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Looks up the file path column for a media content Uri; the cursor is handed to the activity
	 * through managedQuery, not closed here.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Reads the first row only.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

}
