/*
 * Shows the current user's saved comments for one category and lets them write a new comment for a
 * chosen date. Each constructor first builds the layout and wires its click listeners in
 * construct(), which ends by selecting today, and then fills the list from MTCommentDAO in
 * reloadDatas(). The date controls write the shared currentDate and isToday fields, and
 * addAction() reads both when it builds the new MTComment. Cancel, and an add with non-empty text,
 * both hide the keyboard and call activity.back(true).
 */
package com.landato.wellnesscoach.views;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTComment;
import com.landato.wellnesscoach.sqlite.MTCommentDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MTCommentView extends RelativeLayout {

	private MTMainActivity activity;

	/**
	 * Mode codes that the click listeners pass to dateAction() to choose today, yesterday or the
	 * picker dialog.
	 */
	private final int TAG_TODAY = 0;
	private final int TAG_YESTERDAY = 1;
	private final int TAG_CALENDAR = 2;
	
	// Data
	private ArrayList<MTComment> comments;

	// View
	private MTCustomScrollView viewCommentScrollView;
	private LinearLayout viewCommentAddLayout;
	private TextView viewCommentErrorTextView;
	private TextView viewCommentDateTodayTextView;
	private TextView viewCommentDateYesterdayTextView;
	private EditText viewCommentEditText;

	/**
	 * Stays 0 when the view is built through the AttributeSet constructor, so comments are then
	 * loaded and saved under category 0.
	 */
	private int categoryId = 0;
	/**
	 * True only after the Today label is chosen. Yesterday or any date from the picker leaves it
	 * false, even if the picked day is today.
	 */
	private boolean isToday = true;
	/**
	 * Date given to the next added comment. construct() sets it to now through
	 * dateAction(TAG_TODAY), so it is non-null before any button can be pressed.
	 */
	private Date currentDate;

	/**
	 * construct() must run before reloadDatas(), because reloadDatas() uses the scroll view, error
	 * label and add layout that construct() looks up.
	 */
	public MTCommentView(MTMainActivity activity, int categoryId) {
		super(activity);

		this.activity = activity;
		this.categoryId = categoryId;

		construct();
		reloadDatas();
	}

	public MTCommentView(MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);

		this.activity = activity;

		construct();
		reloadDatas();
	}

	// Construct view
	private void construct() {
		LinearLayout mainLayout, layout;
		TextView textView;
		EditText editText;
		View separatorView;
		RelativeLayout relativeLayout;
		ImageView imageView;

		// Inflating with attachToRoot true makes the layout's children children of this view,
		// which is why the plain findViewById calls below find them.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_comment, this, true);

		// Content layout
		mainLayout = (LinearLayout) findViewById(R.id.viewCommentContentLayout);
		MTUtils.scaleView(activity, mainLayout, LayoutType.RelativeLayout);

		// Title
		textView = (TextView) findViewById(R.id.viewCommentTitleTextView);
		MTUtils.scaleView(activity, textView, LayoutType.LinearLayout);
		textView.setTypeface(MTFonts.getOpenSemibold(activity));

		// Separator
		separatorView = (View) findViewById(R.id.viewCommentSeparator);
		MTUtils.scaleView(activity, separatorView, LayoutType.LinearLayout);

		// ScrollView
		viewCommentScrollView = (MTCustomScrollView) findViewById(R.id.viewCommentScrollView);
		MTUtils.scaleView(activity, viewCommentScrollView,
				LayoutType.LinearLayout);

		// Error textView
		viewCommentErrorTextView = (TextView) findViewById(R.id.viewCommentErrorTextView);
		MTUtils.scaleView(activity, viewCommentErrorTextView,
				LayoutType.LinearLayout);
		viewCommentErrorTextView.setTypeface(MTFonts
				.getOpenSemibold(activity));

		// Add layout
		viewCommentAddLayout = (LinearLayout) findViewById(R.id.viewCommentAddLayout);
		MTUtils.scaleView(activity, viewCommentAddLayout, LayoutType.FrameLayout);

		// second separatorView
		separatorView = (View) findViewById(R.id.viewCommentSecondViewSeparator);
		MTUtils.scaleView(activity, separatorView, LayoutType.LinearLayout);

		// textView Day
		textView = (TextView) findViewById(R.id.viewCommentDayTextView);
		MTUtils.scaleView(activity, textView, LayoutType.LinearLayout);
		textView.setTypeface(MTFonts.getOpenLight(activity));
		// Date layout
		layout = (LinearLayout) findViewById(R.id.viewCommentDateLayout);
		MTUtils.scaleView(activity, layout, LayoutType.LinearLayout);

		// Date Today
		viewCommentDateTodayTextView = (TextView) findViewById(R.id.viewCommentDateTodayTextView);
		MTUtils.scaleView(activity, viewCommentDateTodayTextView,
				LayoutType.LinearLayout);
		viewCommentDateTodayTextView.setTypeface(MTFonts
				.getOpenLight(activity));

		// Date Yesterday
		viewCommentDateYesterdayTextView = (TextView) findViewById(R.id.viewCommentDateYesterdayTextView);
		MTUtils.scaleView(activity, viewCommentDateYesterdayTextView,
				LayoutType.LinearLayout);
		viewCommentDateYesterdayTextView.setTypeface(MTFonts
				.getOpenLight(activity));

		// Date Calendar
		relativeLayout = (RelativeLayout) findViewById(R.id.viewCommentDateCalendarLayout);
		MTUtils.scaleView(activity, relativeLayout, LayoutType.LinearLayout);
		imageView = (ImageView) findViewById(R.id.viewCommentDateCalendarImageView);
		MTUtils.scaleView(activity, imageView, LayoutType.RelativeLayout);

		// EditText
		editText = (EditText) findViewById(R.id.viewCommentEditText);
		MTUtils.scaleView(activity, editText,
				LayoutType.LinearLayout);
		editText.setTypeface(MTFonts.getOpenLight(activity));
		// Kept in a field because cancelAction() and addAction() read its text and hide the
		// keyboard through it.
		viewCommentEditText = editText;

		// third separatorView
		separatorView = (View) findViewById(R.id.viewCommentThirdViewSeparator);
		MTUtils.scaleView(activity, separatorView, LayoutType.LinearLayout);

		// Bottom layout
		layout = (LinearLayout) findViewById(R.id.viewCommentBottomLayout);
		MTUtils.scaleView(activity, layout, LayoutType.LinearLayout);

		// Bottom Cancel textView
		textView = (TextView) findViewById(R.id.viewCommentBottomCancelTextView);
		MTUtils.scaleView(activity, textView, LayoutType.LinearLayout);
		textView.setTypeface(MTFonts.getOpenLight(activity));

		// Bottom Separator
		separatorView = (View) findViewById(R.id.viewCommentBottomSeparatorView);
		MTUtils.scaleView(activity, separatorView, LayoutType.LinearLayout);

		// Bottom Add textView
		textView = (TextView) findViewById(R.id.viewCommentBottomAddTextView);
		MTUtils.scaleView(activity, textView, LayoutType.LinearLayout);
		textView.setTypeface(MTFonts.getOpenSemibold(activity));

		// Click
		// Close
		textView = (TextView) findViewById(R.id.viewCommentBottomCancelTextView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelAction();
			}
		});
		// Add
		textView = (TextView) findViewById(R.id.viewCommentBottomAddTextView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addAction();
			}
		});
		// Date calendar click
		relativeLayout = (RelativeLayout) findViewById(R.id.viewCommentDateCalendarLayout);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dateAction(TAG_CALENDAR);
			}
		});
		// Date today click
		textView = (TextView) findViewById(R.id.viewCommentDateTodayTextView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dateAction(TAG_TODAY);
			}
		});
		// Date yesterday click
		textView = (TextView) findViewById(R.id.viewCommentDateYesterdayTextView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dateAction(TAG_YESTERDAY);
			}
		});

		// Select today
		dateAction(TAG_TODAY);
	}

	// Date
	private OnDateSetListener mDatesetListener = new OnDateSetListener() {
		// Fields of the listener itself, overwritten on each date selection.
		String dayString;
		String monthString;
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months count from zero, hence the +1. Month 2 and day 5 in year Y give
			// "03" and "05", so Y+"0305" is parsed as the fifth of March at midnight.
			monthString = (month + 1) < 10 ? "0"
					+ String.valueOf(month + 1) : String
					.valueOf(month + 1);
			dayString = day < 10 ? "0" + String.valueOf(day) : String
					.valueOf(day);

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			try {
				currentDate = df.parse(String.valueOf(year) + monthString
						+ dayString);
			} catch (Exception e) {
				currentDate = new Date();
				Log.e("WellnessCoach", "exception", e);
			}
			// Comparing yyyyMMdd strings ignores the time of day, so only the calendar day decides
			// the match.
			String selectedDate = df.format(currentDate);
			String today = df.format(new Date());
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1); 
			String yesterday = df.format(cal.getTime());

			// Only highlights a label. dateAction() cleared both labels before opening the dialog,
			// so any other day leaves neither highlighted.
			if (selectedDate.equals(today)) {
				updateTextView(viewCommentDateTodayTextView, true);
			} else if (selectedDate.equals(yesterday)) {
				updateTextView(viewCommentDateYesterdayTextView, true);
			}
		}
	};

	// Actions
	// Date
	private void dateAction(int mode) {
		// Both labels are reset first, then the switch highlights at most one of them. The
		// calendar case highlights none.
		updateTextView(viewCommentDateTodayTextView, false);
		updateTextView(viewCommentDateYesterdayTextView, false);
		Calendar calendar = Calendar.getInstance();

		isToday = (mode == TAG_TODAY);
		
		switch (mode) {
		case TAG_TODAY:
			updateTextView(viewCommentDateTodayTextView, true);
			currentDate = new Date();
			break;
		case TAG_YESTERDAY:
			updateTextView(viewCommentDateYesterdayTextView, true);
			calendar.add(Calendar.DATE, -1);
			currentDate = calendar.getTime();
			break;
		case TAG_CALENDAR:
			// The dialog opens on the date chosen before. If the dialog is dismissed, currentDate
			// keeps that earlier value.
			if (currentDate != null) {
				calendar.setTime(currentDate);
			}
			Dialog dialog = null;
			// DatePickerDialog.THEME_HOLO_LIGHT and the themed constructor exist only from
			// Honeycomb on, so older releases use the unthemed form.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				dialog = new DatePickerDialog(activity, mDatesetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			else {
				dialog = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT, mDatesetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			dialog.show();
			break;
		}
	}

	// Cancel
	private void cancelAction() {
		MTUtils.hideKeyboard(activity, viewCommentEditText);
		activity.back(true);
	}

	// Add
	private void addAction() {
		// With empty text nothing happens: nothing is saved, no message is shown, and the view
		// stays open.
		if (viewCommentEditText.getText().length() > 0) {
			// For example, 14:07 on the fifth of March is stored as "05/03/<year> - 14h07".
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH'h'mm");
			MTUtils.hideKeyboard(activity, viewCommentEditText);

			MTComment comment = new MTComment();
			comment.setMessage(viewCommentEditText.getText().toString());
			// The time part comes from how the date was picked. Today keeps the moment the label
			// was tapped, yesterday is the current time one day back, and picker dates carry
			// 00h00.
			comment.setDateData(dateFormat.format(currentDate));
			// Stored as 1 for a Today selection and 0 otherwise.
			comment.setDateDay(isToday?1:0);
			comment.setCategoryId(categoryId);
			comment.setUserId(activity.getUser().getIdUser());

			// The comment is stored before navigating back, so the list is not rebuilt here.
			MTCommentDAO.addComment(activity, comment);

			activity.back(true);
		}
	}

	// Reload datas
	private void reloadDatas() {
		// Clears the rows from any earlier load so that comments are not listed twice.
		viewCommentAddLayout.removeAllViews();
		
		comments = MTCommentDAO.getCommentsForUserAndCategory(activity,
				activity.getUser(), categoryId);

		// A null or empty result hides the scroll view and shows the error label instead.
		if (comments != null && comments.size() > 0) {
			viewCommentScrollView.setVisibility(View.VISIBLE);
			viewCommentErrorTextView.setVisibility(View.GONE);

			int index = 0;
			for (MTComment comment : comments) {
				// Each row needs its own LayoutParams instance, so a new one is created on every
				// pass of the loop.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

				// The third argument is false only for the first comment and true for every
				// comment after it.
				MTCommentDetailView view = new MTCommentDetailView(activity,	comment, index>0);
				view.setLayoutParams(lp);
				viewCommentAddLayout.addView(view);
				index++;				
			}
		} else {
			viewCommentScrollView.setVisibility(View.GONE);
			viewCommentErrorTextView.setVisibility(View.VISIBLE);
		}
	}

	// Update textview
	private void updateTextView(TextView view, boolean selected) {
		// A selected label gets the gray corner background and the semibold font. An unselected
		// one gets the corner_date background and the light font.
		int backgroundId = 0;
		Typeface typeFace = null;

		if (selected) {
			backgroundId = R.layout.corner_button_gray;
			typeFace = MTFonts.getOpenSemibold(activity);
		} else {
			backgroundId = R.layout.corner_date;
			typeFace = MTFonts.getOpenLight(activity);
		}

		view.setTypeface(typeFace);
		view.setBackgroundResource(backgroundId);
	}	
}
