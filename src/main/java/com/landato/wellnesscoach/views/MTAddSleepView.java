/*
 * Builds the popup for entering one night of sleep: a bed time and a wake time picked in time
 * dialogs, and a day picked through today and yesterday toggles or a date dialog. The picker
 * callbacks store their results in the shared fields currentSleepDate, currentWakeDate and
 * currentDate. The add button reads those fields in a background task that posts the entry through
 * MTWebservices, refetches the user's sleeps and caches them with MTSleepDAO. A time button must
 * set currentTimePicker before timeAction runs, since both the dialog's start time and the field
 * the callback fills depend on it.
 */
package com.landato.wellnesscoach.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.fragments.MTProductHomeFragment;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MTAddSleepView extends RelativeLayout{
	
	/**
	 * True while the help text is expanded; helpAction flips it after each expand or collapse and
	 * uses it to pick the icon.
	 */
	private boolean isHelpShown = false;
	
	private MTMainActivity activity;
	/**
	 * Receives hidePopup, refreshSleepsDatas and showAddDataView calls from the close button and
	 * from the success path.
	 */
	private MTDashboardSleepFragment fragment;
	
	private TextView viewAddSleepTopDateTextView;
	private TextView viewAddSleepValueTopTextView;
	
	private TextView viewAddSleepAjouterTextView;
	private ImageView viewAddSleepAjouterImageView;
	private TextView viewAddSleepHelpTextView;
	
	private TextView viewAddSleepCoucherValueTextView;
	private TextView viewAddSleepLeverValueTextView;
	
	private TextView viewAddSleepDateAujourdhuiTextView;
	private TextView viewAddSleepDateHierTextView;
	
	/**
	 * Lock that blocks a second help toggle while the 300 ms expand or collapse animation is still
	 * running; OpenTask releases it.
	 */
	private boolean isAnimationWork = false;
	
	private final int TAG_TODAY = 0;
	private final int TAG_YESTERDAY = 1;
	private final int TAG_CALENDAR = 2;
	/**
	 * Day the new sleep is filed under. It stays null until a today, yesterday or calendar choice
	 * sets it, and AddSleepTask passes it as it is to the webservice.
	 */
	private Date currentDate;
	
	/**
	 * Holds TAG_WAKE or TAG_SLEEP between a time button click and the picker callback, and is
	 * reset to -1 after each callback.
	 */
	private int currentTimePicker = 0;
	private final int TAG_WAKE = 3;
	private final int TAG_SLEEP = 4;
	
	/**
	 * Existing sleep list from the fragment; only its first entry is read, to fill the top
	 * summary.
	 */
	private ArrayList<MTSleep> sleeps;
	/**
	 * Bed and wake times of day from the picker; reloadDatas sets both to the current moment, so
	 * the first dialog opens at the current time.
	 */
	private Date currentSleepDate;
	private Date currentWakeDate;
		
	// - Public
	
	public MTAddSleepView(MTMainActivity activity, MTDashboardSleepFragment fragment, ArrayList<MTSleep> sleeps) {
		// Inflation in construct must run before reloadDatas, because reloadDatas writes into the
		// text views that construct looks up.
		super(activity);
		this.activity = activity;
		this.fragment = fragment;
		this.sleeps = sleeps;
		this.construct();
		this.reloadDatas();
	}
	
	/**
	 * Here sleeps is never assigned, so reloadDatas takes its empty branch and the top summary
	 * shows "-" twice.
	 */
	public MTAddSleepView(MTMainActivity activity, AttributeSet set) {
        super(activity, set);
        this.activity = activity;
		this.construct();
		this.reloadDatas();
    }
	
	// - Private
	
	private void reloadDatas(){
		
		// Resetting both times here means a later reload also drops any times picked earlier,
		// though the labels keep their text.
		currentSleepDate = new Date();
		currentWakeDate = new Date();
		
		if(sleeps != null && sleeps.size() > 0){
			
			MTSleep sleep = sleeps.get(0);
			viewAddSleepTopDateTextView.setText(sleep.getFormatDate(activity));
			
			// If the formatted duration contains an "h", the digits before and after it are drawn
			// at twice the size and the "h" at normal size. For a string such as "7h30", "7" and
			// "30" are enlarged. A string without an "h" is replaced by "-".
			String sleepTime = MTUtils.numberToTimeString(activity, sleep.getSleeptime(), true);
			
			if(sleepTime.contains("h")){
				
				SpannableStringBuilder builder = new SpannableStringBuilder(sleepTime);
		        builder.setSpan(new RelativeSizeSpan(2.0f), 0, sleepTime.indexOf("h"), 0);
		        builder.setSpan(new RelativeSizeSpan(2.0f), sleepTime.indexOf("h") + "h".length(), sleepTime.length(), 0);
		        
				viewAddSleepValueTopTextView.setText(builder);
			}
			
			else
				viewAddSleepValueTopTextView.setText("-");
		}
		
		else{
			viewAddSleepTopDateTextView.setText("-");
			viewAddSleepValueTopTextView.setText("-");
		}
	}

	private OnDateSetListener mDatesetListener = new OnDateSetListener() {

        @SuppressLint("SimpleDateFormat")
		@Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so 1 is added and single digits are zero-padded. A month
            // value of 2 and a day of 5 give "03" and "05", which make a yyyyMMdd string that the
            // same formatter parses back.
            String month = (monthOfYear + 1 < 10) ? "0" + String.valueOf(monthOfYear + 1) : String.valueOf(monthOfYear + 1);
            String day = (dayOfMonth < 10) ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            
            try {
                currentDate = simpleDateFormat.parse(String.valueOf(year) + month + day);
            } catch (Exception e) {
                // If the parse fails, the day falls back to the current moment instead of keeping
                // the old choice.
                currentDate = new Date();

                Log.e("WellnessCoach", "exception", e);
            }
            
            // Days are compared as yyyyMMdd strings, so the time of day is ignored. dateAction has
            // already switched both toggles off before this dialog opened, so a day that is
            // neither today nor yesterday leaves both off.
            String fullDate = simpleDateFormat.format(currentDate);
            String todayDate = simpleDateFormat.format(new Date());
            
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            String yesterday = simpleDateFormat.format(cal.getTime());
            
            if(fullDate.equals(todayDate))
            	updateTextView(viewAddSleepDateAujourdhuiTextView, true);
            
            else if(fullDate.equals(yesterday))
            	updateTextView(viewAddSleepDateHierTextView, true);
        }
    };
    
    private OnTimeSetListener mTimesetListener = new OnTimeSetListener() {
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			// The label text is built without padding the hour, so hour 7 and minute 5 give
			// "7h05". The "HH'h'mm" pattern still reads the hour up to the literal h. The parsed
			// Date carries only this time of day.
			String date = "";
			
			date = String.valueOf(hourOfDay) + "h";
			date += ((minute < 10) ? "0" : "") + String.valueOf(minute);
			
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH'h'mm");
			
			if(currentTimePicker == TAG_WAKE){
				
				// If parsing fails, the previous wake time is kept, yet the label below still
				// shows the new text.
				try {
					currentWakeDate = simpleDateFormat.parse(date);
				} 
				
				catch (Exception e) {
					Log.v("AddSleep", "Error when parsing date " + e.getMessage());
				}
				
				viewAddSleepLeverValueTextView.setText(date);
			}
			
			else if(currentTimePicker == TAG_SLEEP){
				
				try {
					currentSleepDate = simpleDateFormat.parse(date);
				} 
				
				catch (Exception e) {
					Log.v("AddSleep", "Error when parsing date " + e.getMessage());
				}
				
				viewAddSleepCoucherValueTextView.setText(date);
			}
			
			// Clearing the tag makes a later callback without a fresh button click change neither
			// field.
			currentTimePicker = -1;
		}
	};
	
	// Construct
	
	@SuppressLint("InflateParams")
	private void construct(){

		// The layout is inflated straight into this RelativeLayout, so the findViewById calls
		// below search its own children.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_add_sleep, this, true);
		
		ImageView viewAddSleepBackground = (ImageView)findViewById(R.id.viewAddSleepBackground);
		MTUtils.scaleView(activity, viewAddSleepBackground, LayoutType.RelativeLayout);
		
		RelativeLayout viewAddSleepTopLayout = (RelativeLayout)findViewById(R.id.viewAddSleepTopLayout);
		MTUtils.scaleView(activity, viewAddSleepTopLayout, LayoutType.LinearLayout);
		
		TextView viewAddSleepTopTextView = (TextView)findViewById(R.id.viewAddSleepTopTextView);
		MTUtils.scaleView(activity, viewAddSleepTopTextView, LayoutType.LinearLayout);
		viewAddSleepTopTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		viewAddSleepTopDateTextView = (TextView)findViewById(R.id.viewAddSleepTopDateTextView);
		MTUtils.scaleView(activity, viewAddSleepTopDateTextView, LayoutType.LinearLayout);
		viewAddSleepTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		viewAddSleepValueTopTextView = (TextView)findViewById(R.id.viewAddSleepValueTopTextView);
		MTUtils.scaleView(activity, viewAddSleepValueTopTextView, LayoutType.RelativeLayout);
		viewAddSleepValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		ImageView viewAddSleepTopCross = (ImageView)findViewById(R.id.viewAddSleepTopCross);
		MTUtils.scaleView(activity, viewAddSleepTopCross, LayoutType.RelativeLayout);
		
		ImageView viewAddSleepTopReveil = (ImageView)findViewById(R.id.viewAddSleepTopReveil);
		MTUtils.scaleView(activity, viewAddSleepTopReveil, LayoutType.RelativeLayout);
		Drawable reveil = getResources().getDrawable(R.drawable.picto_reveil);
		// A LightingColorFilter built from black and black multiplies every RGB channel by zero
		// and adds zero. The icon is therefore drawn solid black in its own shape and keeps its
		// alpha. mutate() gives this view its own drawable state, so other users of the same
		// resource keep their colours.
		LightingColorFilter filterGray = new LightingColorFilter(Color.BLACK, Color.BLACK);
		reveil.mutate().setColorFilter(filterGray);
		viewAddSleepTopReveil.setImageDrawable(reveil);
		
		Drawable intimate = getContext().getResources().getDrawable(R.drawable.loader_gray);
		LightingColorFilter filterIntimate = new LightingColorFilter(Color.BLACK, Color.BLACK);
		intimate.mutate().setColorFilter(filterIntimate);
		viewAddSleepTopDateTextView.setCompoundDrawablesWithIntrinsicBounds(intimate, null, null, null);
		
		View viewAddSleepSeparator = (View)findViewById(R.id.viewAddSleepSeparator);
		MTUtils.scaleView(activity, viewAddSleepSeparator, LayoutType.LinearLayout);
		
		RelativeLayout viewAddSleepAjouterLayout = (RelativeLayout)findViewById(R.id.viewAddSleepAjouterLayout);
		MTUtils.scaleView(activity, viewAddSleepAjouterLayout, LayoutType.LinearLayout);
		
		viewAddSleepAjouterTextView = (TextView)findViewById(R.id.viewAddSleepAjouterTextView);
		MTUtils.scaleView(activity, viewAddSleepAjouterTextView, LayoutType.RelativeLayout);
		viewAddSleepAjouterTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		viewAddSleepAjouterImageView = (ImageView)findViewById(R.id.viewAddSleepAjouterImageView);
		MTUtils.scaleView(activity, viewAddSleepAjouterImageView, LayoutType.RelativeLayout);
		
		viewAddSleepHelpTextView = (TextView)findViewById(R.id.viewAddSleepHelpTextView);
		MTUtils.scaleView(activity, viewAddSleepHelpTextView, LayoutType.LinearLayout);
		viewAddSleepHelpTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		LinearLayout viewAddSleepHeuresLayout = (LinearLayout)findViewById(R.id.viewAddSleepHeuresLayout);
		MTUtils.scaleView(activity, viewAddSleepHeuresLayout, LayoutType.LinearLayout);
		
		TextView viewAddSleepCoucherTextView = (TextView)findViewById(R.id.viewAddSleepCoucherTextView);
		MTUtils.scaleView(activity, viewAddSleepCoucherTextView, LayoutType.LinearLayout);
		viewAddSleepCoucherTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		RelativeLayout viewAddSleepCoucherButtonLayout = (RelativeLayout)findViewById(R.id.viewAddSleepCoucherButtonLayout);
		MTUtils.scaleView(activity, viewAddSleepCoucherButtonLayout, LayoutType.LinearLayout);
		
		viewAddSleepCoucherValueTextView = (TextView)findViewById(R.id.viewAddSleepCoucherValueTextView);
		MTUtils.scaleView(activity, viewAddSleepCoucherValueTextView, LayoutType.RelativeLayout);
		viewAddSleepCoucherValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		ImageView viewAddSleepCoucherAccessory = (ImageView)findViewById(R.id.viewAddSleepCoucherAccessory);
		MTUtils.scaleView(activity, viewAddSleepCoucherAccessory, LayoutType.RelativeLayout);
		
		View viewAddSleepHeureSeparator = (View)findViewById(R.id.viewAddSleepHeureSeparator);
		MTUtils.scaleView(activity, viewAddSleepHeureSeparator, LayoutType.LinearLayout);
		
		TextView viewAddSleepLeverTextView = (TextView)findViewById(R.id.viewAddSleepLeverTextView);
		MTUtils.scaleView(activity, viewAddSleepLeverTextView, LayoutType.LinearLayout);
		viewAddSleepLeverTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		RelativeLayout viewAddSleepLeverButtonLayout = (RelativeLayout)findViewById(R.id.viewAddSleepLeverButtonLayout);
		MTUtils.scaleView(activity, viewAddSleepLeverButtonLayout, LayoutType.LinearLayout);
		
		viewAddSleepLeverValueTextView = (TextView)findViewById(R.id.viewAddSleepLeverValueTextView);
		MTUtils.scaleView(activity, viewAddSleepLeverValueTextView, LayoutType.RelativeLayout);
		viewAddSleepLeverValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		ImageView viewAddSleepLeverAccessory = (ImageView)findViewById(R.id.viewAddSleepLeverAccessory);
		MTUtils.scaleView(activity, viewAddSleepLeverAccessory, LayoutType.RelativeLayout);
		
		TextView viewAddSleepDateTextView = (TextView)findViewById(R.id.viewAddSleepDateTextView);
		MTUtils.scaleView(activity, viewAddSleepDateTextView, LayoutType.LinearLayout);
		viewAddSleepDateTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		LinearLayout viewAddSleepDateLayout = (LinearLayout)findViewById(R.id.viewAddSleepDateLayout);
		MTUtils.scaleView(activity, viewAddSleepDateLayout, LayoutType.LinearLayout);
		
		viewAddSleepDateAujourdhuiTextView = (TextView)findViewById(R.id.viewAddSleepDateAujourdhuiTextView);
		MTUtils.scaleView(activity, viewAddSleepDateAujourdhuiTextView, LayoutType.LinearLayout);
		viewAddSleepDateAujourdhuiTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		viewAddSleepDateHierTextView = (TextView)findViewById(R.id.viewAddSleepDateHierTextView);
		MTUtils.scaleView(activity, viewAddSleepDateHierTextView, LayoutType.LinearLayout);
		viewAddSleepDateHierTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		RelativeLayout viewAddSleepDateCalendrierLayout = (RelativeLayout)findViewById(R.id.viewAddSleepDateCalendrierLayout);
		MTUtils.scaleView(activity, viewAddSleepDateCalendrierLayout, LayoutType.LinearLayout);
		
		ImageView viewAddSleepDateCalendrierImageView = (ImageView)findViewById(R.id.viewAddSleepDateCalendrierImageView);
		MTUtils.scaleView(activity, viewAddSleepDateCalendrierImageView, LayoutType.RelativeLayout);
		
		TextView viewAddSleepAjouterMesureTextView = (TextView)findViewById(R.id.viewAddSleepAjouterMesureTextView);
		MTUtils.scaleView(activity, viewAddSleepAjouterMesureTextView, LayoutType.LinearLayout);
		viewAddSleepAjouterMesureTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		RelativeLayout viewAddSleepProduitLayout = (RelativeLayout)findViewById(R.id.viewAddSleepProduitLayout);
		MTUtils.scaleView(activity, viewAddSleepProduitLayout, LayoutType.LinearLayout);
		
		TextView viewAddSleepProduitTextView = (TextView)findViewById(R.id.viewAddSleepProduitTextView);
		MTUtils.scaleView(activity, viewAddSleepProduitTextView, LayoutType.RelativeLayout);
		
		// The bold string must occur inside the info string. If it does not, indexOf returns -1
		// and setSpan rejects the range. The semibold span runs from the bold text's start to the
		// end of the info string.
		String info = getResources().getString(R.string.decouvrez_bracelets);
		String bold = getResources().getString(R.string.decouvrez_bracelets_bold);
 		
        SpannableStringBuilder SS = new SpannableStringBuilder(info);
        SS.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), 0, info.indexOf(bold), 0);
        SS.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), info.indexOf(bold), info.length(), 0);
          
		viewAddSleepProduitTextView.setText(SS);
		
		ImageView viewAddSleepProduitPlusImageView = (ImageView)findViewById(R.id.viewAddSleepProduitPlusImageView);
		MTUtils.scaleView(activity, viewAddSleepProduitPlusImageView, LayoutType.RelativeLayout);
		
		ImageView viewAddSleepProduitImageView = (ImageView)findViewById(R.id.viewAddSleepProduitImageView);
		MTUtils.scaleView(activity, viewAddSleepProduitImageView, LayoutType.RelativeLayout);
		
		// Each button below only forwards to one action method; the two time buttons first store
		// which field the picker will fill.
		viewAddSleepTopCross.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.hidePopup(null);
			}
		});
		
		viewAddSleepAjouterImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				helpAction();
			}
		});
		
		viewAddSleepProduitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				produitAction();
			}
		});
		
		viewAddSleepDateCalendrierLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateAction(TAG_CALENDAR);
			}
		});
		
		viewAddSleepDateAujourdhuiTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateAction(TAG_TODAY);
			}
		});
		
		viewAddSleepDateHierTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateAction(TAG_YESTERDAY);
			}
		});
		
		viewAddSleepAjouterMesureTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addAction();
			}
		});
		
		viewAddSleepLeverButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag must be set before timeAction, which reads it to choose the dialog's
				// start time.
				currentTimePicker = TAG_WAKE;
				timeAction();
			}
		});
		
		viewAddSleepCoucherButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentTimePicker = TAG_SLEEP;
				timeAction();
			}
		});
	}
	
	// - Events
	
	// Add action
	
	private class AddSleepTask extends MTAsyncTask{
		
		/**
		 * Written in the background step and read in onPostExecute; success stays false when any
		 * exception is thrown, which routes to the error popup.
		 */
		boolean success = false;
		ArrayList<MTSleep> sleepsArray = null;
		MTSleep sleep;
		double timeSleep = 0.0;

		/**
		 * Runs the whole save in the background. It formats both times as HH:mm:ss, computes the
		 * duration, posts the sleep, and on success fetches the user's full sleep list.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
				
				String sleepDate = simpleDateFormat.format(currentSleepDate);
				String wakeUpDate = simpleDateFormat.format(currentWakeDate);
				
				sleep = new MTSleep();
				
				ArrayList<Date> dates = MTUtils.recoverGoodDateWithBedTime(sleepDate, wakeUpDate);
				
				// The helper's two dates are bed and wake instants, and their millisecond gap is
				// turned into hours. A gap of 28,800,000 ms gives 8.0. When the helper returns
				// null or a list of another size, the duration stays 0.0.
				if(dates != null && dates.size() == 2)
					timeSleep = ((dates.get(1).getTime() - dates.get(0).getTime()) / 1000.0f ) / 60.0f / 60.0f ;
				
				sleep.setSleeptime(timeSleep);
				// As the tracker path: a bed time up to 19:00 counts on the next day, and so
				// does a wake time before the bed time.
				int bedTime = MTUtils.timeIntFormatWithString(sleepDate);
				// The 19:00 limit in the comment matches 68400 seconds and a day is 86400. Bed
				// 23:00 (82800) stays as it is, and a wake time of 07:00 (25200) is below it and
				// becomes 111600. Bed 01:00 (3600) becomes 90000, and the same wake time again
				// becomes 111600.
				if (bedTime <= 68400) {
					bedTime += 86400;
				}
				int sunRise = MTUtils.timeIntFormatWithString(wakeUpDate);
				if (sunRise < bedTime) {
					sunRise += 86400;
				}
				sleep.setBedtime(bedTime);
				sleep.setSunrise(sunRise);
				
				success = MTWebservices.addSleepForUser(activity, sleep, activity.getUser(), currentDate);
				
				// The refetch runs only after a successful post. If it throws, success is already
				// true, so the success path still runs with a null list.
				if(success)
					sleepsArray = MTWebservices.getSleeps(activity, activity.getUser());
				
				return null;
			} 

			catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
				return null;
			}
		}
		
		protected void onPostExecute(Void item){
			
			// Hides the loader that addAction showed, on both the success and the error path.
			activity.getMainLoadLayout().setVisibility(View.GONE);
			
			if(success){
				
				// The local cache is overwritten only when the refetch returned at least one
				// sleep, so a null or empty result leaves it untouched.
				if(sleepsArray != null && sleepsArray.size() > 0){
					
					MTSleepDAO.saveSleeps(activity, sleepsArray, activity.getUser().getIdUser());
				}
				
				nextAction(sleep);
			}
			
			else
				errorAddAction();
		}
	}
	
	/**
	 * Shows a one-button message popup; both popup callbacks just close it, so dismissing it
	 * leaves the form as it was for another try.
	 */
	private void errorAddAction(){
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		final MTPopupMessage popup = new MTPopupMessage(activity, "", getResources().getString(R.string.un_probleme_est_survenu), "", getResources().getString(android.R.string.ok), true);
		popup.setLayoutParams(params);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
			
			@Override
			public void positiveAction(MTPopupView popupMessage) {
				popup.close(true);
			}
			
			@Override
			public void negativeAction(MTPopupView popupMessage) {
				popup.close(true);
			}
		});
		
		activity.showPopup(popup);
	}
	
	private void addAction(){
		
		// With no connection nothing happens: no loader, no task and no message.
		if(activity.isConnected()){
			activity.getMainLoadLayout().setVisibility(View.VISIBLE);
			new AddSleepTask().startTask();
		}
	}

	
	/**
	 * Order matters: the fragment reloads its data, closes this popup, and only then opens the
	 * add-data view that receives the saved sleep.
	 */
	private void nextAction(MTSleep sleep){
		
		fragment.refreshSleepsDatas();
		fragment.hidePopup(null);
		fragment.showAddDataView().setSleep(sleep);
	}
	
	// Help action
	
	// Releases the help animation lock once the expand/collapse duration has elapsed
	private class OpenTask extends MTAsyncTask{

		@Override
		protected Void doInBackground(Void... params) {

			try {
				SystemClock.sleep(300);
				return null;
			} 
			
			catch (Exception e) {
				Log.e("WellnessCoach", "exception", e);
				return null;
			}
		}
		
		protected void onPostExecute(Void item){
			isAnimationWork = false;
		}
	}
	
	/**
	 * A second tap within 300 ms is ignored. The OpenTask delay matches the 300 ms animation
	 * below, so the lock lifts when the animation ends.
	 */
	private void helpAction(){
		
		if(isAnimationWork)
			return;
		
		isAnimationWork = true;
		new OpenTask().startTask();
		
		int resource = R.drawable.picto_cross;
		
		// When the help is showing, it collapses and the info icon returns. Otherwise it expands
		// and the cross icon marks the way to close it.
		if(isHelpShown){
			resource = R.drawable.picto_info_red;
			MTUtils.collapse(viewAddSleepHelpTextView, MTUtils.getRatioForHeight(activity, 40), 300);
		}
		
		else
			MTUtils.expand(viewAddSleepHelpTextView, MTUtils.getRatioForHeight(activity, 40), 300);
		
		isHelpShown = !isHelpShown ? true : false;
		viewAddSleepAjouterImageView.setBackgroundResource(resource);
	}
	
	// Date action
	
	@SuppressLint("NewApi")
	private void updateTextView(TextView gradientTextView, boolean isOn){
		
		// Sets the highlighted or plain look of a day toggle. isOn picks the gray button
		// background with the semibold font, otherwise the plain date background with the light
		// font.
		int back = R.layout.corner_date;
		Typeface typeface = MTFonts.getOpenLight(activity);
		
		if(isOn){
			back = R.layout.corner_button_gray;
			typeface = MTFonts.getOpenSemibold(activity);
		}
		
        gradientTextView.setTypeface(typeface);
        gradientTextView.setBackgroundResource(back);
	}
	
	/**
	 * Both toggles are switched off first, so at most one is highlighted after a choice. The
	 * calendar case leaves both off until onDateSet matches the picked day to today or yesterday.
	 */
	@SuppressLint("NewApi")
	private void dateAction(int tag){
		
		updateTextView(viewAddSleepDateAujourdhuiTextView, false);
		updateTextView(viewAddSleepDateHierTextView, false);
		
		Calendar cal = Calendar.getInstance();
		
		switch (tag) {
		
			case TAG_TODAY:
				
				updateTextView(viewAddSleepDateAujourdhuiTextView, true);
				currentDate = new Date();
				
				break;
				
			case TAG_YESTERDAY:
	
				updateTextView(viewAddSleepDateHierTextView, true);

				// Yesterday is the current moment minus one calendar day, so it keeps the current
				// time of day.
				cal.add(Calendar.DATE, -1);
				currentDate = cal.getTime();
				
				break;
				
			case TAG_CALENDAR:
					
				// The dialog opens on the last chosen day, or on today when none has been chosen
				// yet.
				if(currentDate != null)
					cal.setTime(currentDate);
				
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
				
				DatePickerDialog dialog;
				
				// Before Honeycomb the dialog is built without a theme; later versions get the
				// light Holo theme.
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
					dialog = new DatePickerDialog(activity, mDatesetListener, year, month, dayOfMonth);
				
				else
					dialog = new DatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, mDatesetListener, year, month, dayOfMonth);

				dialog.show();

				break;
		}
	}
	
	// Produit action
	
	private void produitAction(){
		
		// Pushes a new product fragment on the activity. This local variable shadows the fragment
		// field within this method.
		MTProductHomeFragment fragment = new MTProductHomeFragment();
		activity.pushFragment(fragment, true);
	}
	
	// Time action
	
	private void timeAction(){

		// Hour and minute default to 0 and stay 0 if formatting gives text that does not parse.
		int hour = 0;
		int minute = 0;
		
		SimpleDateFormat simpleDateFormatHour = new SimpleDateFormat("HH");
		SimpleDateFormat simpleDateFormatMinutes = new SimpleDateFormat("mm");
		
		String hourString;
		String minuteString;
		
		// Any tag other than TAG_WAKE opens the dialog on the bed time.
		if(currentTimePicker == TAG_WAKE){
			hourString = simpleDateFormatHour.format(currentWakeDate);
			minuteString = simpleDateFormatMinutes.format(currentWakeDate);
		}
		
		else{
			hourString = simpleDateFormatHour.format(currentSleepDate);
			minuteString = simpleDateFormatMinutes.format(currentSleepDate);
		}
		
		try {
			hour = Integer.parseInt(hourString);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		try {
			minute = Integer.parseInt(minuteString);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
		// The dialog uses a 24-hour clock for every stored language code except "en".
		final boolean mDateTime24Hour = !MTUserDAO.getLanguageCode(activity).contentEquals("en") ? true : false;
		
		TimePickerDialog dialog;
		
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			dialog = new TimePickerDialog(activity, mTimesetListener, hour, minute, mDateTime24Hour);
		
		else
			dialog = new TimePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, mTimesetListener, hour, minute, mDateTime24Hour);
		
		dialog.show();
	}
}
