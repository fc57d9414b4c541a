/*
 * Shows the latest sleep record in a dashboard panel and lists the user's stored alarms. An
 * hour/minute picker and a repetition dialog let the user add, edit or delete an alarm. Three
 * states are kept in currentState: STATE_LIST, STATE_ADD and STATE_MODIFY. The bottom button goes
 * through addAction, which opens the editor from the list or saves when editing. Each alarm row
 * gets this view and enters editing through modifyAction. After any write through MTAlarmDAO, the
 * code calls activity.addAlarm() and rebuilds the list from the database with constructList, which
 * also resets the editor fields. The constructors must call construct before reloadDatas and
 * constructList, because those two use the child views that construct looks up.
 */
package com.landato.wellnesscoach.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.models.MTAlarm;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MTAddAlarmView extends RelativeLayout {

	private MTMainActivity activity;
	private ArrayList<MTSleep> sleeps;
	private MTDashboardSleepFragment fragment;
	private MTCustomPickerView viewAddAlarmPicker;
	
	/**
	 * Stays 0 until the end of construct sets STATE_LIST. No branch of addAction matches 0.
	 */
	private int currentState = 0;
	/**
	 * Recomputed by updateAddAction: true while the user has fewer than four active alarms. It
	 * controls whether the add/save button is shown.
	 */
	private boolean canAdd = true;
	private final int STATE_LIST = 1;
	private final int STATE_ADD = 2;
	private final int STATE_MODIFY = 3;
	
	private TextView viewAddAlarmTopDateTextView;
	private TextView viewAddAlarmValueTopTextView;
	private LinearLayout viewAddAlarmNoneLayout;
	private LinearLayout viewAddAlarmChooseLayout;
	private LinearLayout viewAddAlarmListLayout;
	private TextView viewAddAlarmRecurrencyValueTextView;
	private TextView viewAddAlarmRecurrencyErrorTextView;
	private TextView viewAddAlarmAddReveilTextView;
	private TextView viewAddAlarmDeleteReveilTextView;
	private TextView viewAddAlarmCancelReveilTextView;
	
	/**
	 * Each label sits at the index equal to its own number ("00" at 0, "23" at 23). So an hour or
	 * minute parsed to an int can be passed directly as the wheel's selected index.
	 */
	private String [] hoursArray;
	private String [] minutesArray;
	
	/**
	 * Set only by modifyAction and cleared by cancelAction and constructList. deleteAction and the
	 * modify branch of addAction do nothing with a null value.
	 */
	private MTAlarm currentAlarm;
	private MTAlarmView currentView;
	private Date currentDate;
	
	/**
	 * 0 means no repetition chosen yet, which blocks saving. 1, 2 and 3 follow the dialog's
	 * entries in order: R.string.tous_jour_semaine, tous_jour_week_end and ne_pas_repeter.
	 */
	private int recurrency = 0;
	
	/**
	 * Alarms loaded by the last constructList. cancelAction reads this cached list, without
	 * querying again, to choose between the list and the empty-state layout.
	 */
	private ArrayList<MTAlarm> items;
	
	/**
	 * The fragment is used by the top icon click listeners, and sleeps supplies the header values.
	 */
	public MTAddAlarmView(MTMainActivity context, MTDashboardSleepFragment fragment, ArrayList<MTSleep> sleeps) {
		super(context);
		this.activity = context;
		this.fragment = fragment;
		this.sleeps = sleeps;
		construct();
		reloadDatas();
		
		constructList();
	}
	
	/**
	 * This constructor leaves fragment and sleeps null, so reloadDatas fills both header fields
	 * with "-".
	 */
	public MTAddAlarmView(MTMainActivity context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = context;
		construct();
		reloadDatas();
		constructList();
	}

	/**
	 * Construction des vues
	 */
	private void construct() {
		// Inflating with attachToRoot true adds the layout as a child of this view. That is why
		// every findViewById below can be called on this.
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_add_alarm, this, true);
		
		//MAJ background
		ImageView viewAddAlarmBackgroundImageView = (ImageView)this.findViewById(R.id.viewAddAlarmBackground);
		MTUtils.scaleView(activity, viewAddAlarmBackgroundImageView, LayoutType.RelativeLayout);
		
		//MAJ titre
		RelativeLayout viewAddAlarmTitleView = (RelativeLayout)this.findViewById(R.id.viewAddAlarmTopLayout);
		MTUtils.scaleView(activity, viewAddAlarmTitleView, LayoutType.LinearLayout);
		
		TextView viewAddAlarmTitleTextview = (TextView)this.findViewById(R.id.viewAddAlarmTopTextView);
		MTUtils.scaleView(activity, viewAddAlarmTitleTextview, LayoutType.LinearLayout);
		viewAddAlarmTitleTextview.setTypeface(MTFonts.getOpenSemibold(activity));
		
		viewAddAlarmTopDateTextView = (TextView)this.findViewById(R.id.viewAddAlarmTopDateTextView);
		MTUtils.scaleView(activity, viewAddAlarmTopDateTextView, LayoutType.LinearLayout);
		viewAddAlarmTopDateTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		viewAddAlarmValueTopTextView = (TextView)this.findViewById(R.id.viewAddAlarmValueTopTextView);
		MTUtils.scaleView(activity, viewAddAlarmValueTopTextView, LayoutType.RelativeLayout);
		viewAddAlarmValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		ImageView viewAddAlarmAddAlarmImageView = (ImageView)this.findViewById(R.id.viewAddAlarmTopCross);
		MTUtils.scaleView(activity, viewAddAlarmAddAlarmImageView, LayoutType.RelativeLayout);
		
		ImageView viewAddAlarmReveilImageView = (ImageView)this.findViewById(R.id.viewAddAlarmTopReveil);
		MTUtils.scaleView(activity, viewAddAlarmReveilImageView, LayoutType.RelativeLayout);
		
		// mutate() gives this drawable its own state, so the colour filter does not tint other
		// views that load the same resource.
		Drawable drawable = getResources().getDrawable(R.drawable.btn_plus);
		// LightingColorFilter multiplies the RGB channels by the first colour and adds the second.
		// Both have zero RGB, so the icon's opaque pixels turn black and alpha is kept.
		LightingColorFilter colorFilter = new LightingColorFilter(0xFF000000, 0xFF000000);
		drawable.mutate().setColorFilter(colorFilter);
		viewAddAlarmAddAlarmImageView.setImageDrawable(drawable);
		
		Drawable drawable_2 = getResources().getDrawable(R.drawable.picto_reveil);
		// Using red_default as both multiplier and addend pushes every channel to at least the
		// red_default value, with clamping. This tints the icon red.
		LightingColorFilter colorFilter_2 = new LightingColorFilter(getResources().getColor(R.color.red_default), getResources().getColor(R.color.red_default));
		drawable_2.mutate().setColorFilter(colorFilter_2);
		viewAddAlarmReveilImageView.setImageDrawable(drawable_2);
		
		Drawable drawable_3 = getContext().getResources().getDrawable(R.drawable.loader_gray);
		LightingColorFilter colorFilter_3 = new LightingColorFilter(0xFF000000, 0xFF000000);
		drawable_3.mutate().setColorFilter(colorFilter_3);
		viewAddAlarmTopDateTextView.setCompoundDrawablesWithIntrinsicBounds(drawable_3, null, null, null);

		View viewAddAlarmSeparatorView = (View)this.findViewById(R.id.viewAddAlarmSeparator);
		MTUtils.scaleView(activity, viewAddAlarmSeparatorView, LayoutType.LinearLayout);
		
		//MAJ noneView
		viewAddAlarmNoneLayout = (LinearLayout)this.findViewById(R.id.viewAddAlarmNoneLayout);
		MTUtils.scaleView(activity, viewAddAlarmNoneLayout, LayoutType.LinearLayout);
		
		ImageView viewAddAlarmNoneImageView = (ImageView)this.findViewById(R.id.viewAddAlarmNoneImageView);
		MTUtils.scaleView(activity, viewAddAlarmNoneImageView, LayoutType.LinearLayout);
		
		TextView viewAddAlarmNoneTextView = (TextView)this.findViewById(R.id.viewAddAlarmNoneTextView);
		MTUtils.scaleView(activity, viewAddAlarmNoneTextView, LayoutType.LinearLayout);
		viewAddAlarmNoneTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		//MAJ viewAddAlarmChooseLayout
		viewAddAlarmChooseLayout = (LinearLayout)this.findViewById(R.id.viewAddAlarmChooseLayout);
		MTUtils.scaleView(activity, viewAddAlarmChooseLayout, LayoutType.LinearLayout);
		
		viewAddAlarmPicker = (MTCustomPickerView)this.findViewById(R.id.viewAddAlarmPicker);
		MTUtils.scaleView(activity, viewAddAlarmPicker, LayoutType.LinearLayout);
		
		// Builds zero-padded labels: i = 7 gives "07", i = 15 gives "15". The minutes loop below
		// does the same for 0 to 59.
		hoursArray = new String[24];
		for (int i = 0 ; i < 24 ; i ++) {
			String temp = "";
			if (i < 10) {
				temp += ""+"0";
			}
			temp += String.valueOf(i);
			hoursArray[i] = temp;
		}
		
		minutesArray = new String[60];
		for (int i = 0 ; i < 60 ; i ++) {
			String temp = "";
			if (i < 10) {
				temp += ""+"0";
			}
			temp += String.valueOf(i);
			minutesArray[i] = temp;
		}
		
		//initialisation des valeurs
		viewAddAlarmPicker.loadWheelLeftWithArrays(activity, hoursArray, 0);
		viewAddAlarmPicker.loadWheelRightWithArrays(activity, minutesArray, 0);
	
		View viewAddAlarmChooseSeparatorView = (View)this.findViewById(R.id.viewAddAlarmChooseSeparator);
		MTUtils.scaleView(activity, viewAddAlarmChooseSeparatorView, LayoutType.LinearLayout);
		
		TextView viewAddAlarmRecurrencyTextView = (TextView)this.findViewById(R.id.viewAddAlarmRecurrencyTextView);
		MTUtils.scaleView(activity, viewAddAlarmRecurrencyTextView, LayoutType.LinearLayout);
		viewAddAlarmRecurrencyTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		RelativeLayout viewAddAlarmRecurrencyButton = (RelativeLayout)this.findViewById(R.id.viewAddAlarmRecurrencyButtonLayout);
		MTUtils.scaleView(activity, viewAddAlarmRecurrencyButton, LayoutType.LinearLayout);
		
		viewAddAlarmRecurrencyValueTextView = (TextView)this.findViewById(R.id.viewAddAlarmRecurrencyValueTextView);
		MTUtils.scaleView(activity, viewAddAlarmRecurrencyValueTextView, LayoutType.RelativeLayout);
		viewAddAlarmRecurrencyValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		ImageView viewAddAlarmRecurrencyArrowImageView = (ImageView)this.findViewById(R.id.viewAddAlarmRecurrencyAccessory);
		MTUtils.scaleView(activity, viewAddAlarmRecurrencyArrowImageView, LayoutType.RelativeLayout);
		
		viewAddAlarmRecurrencyErrorTextView = (TextView)this.findViewById(R.id.viewAddAlarmRecurrencyErrorTextView);
		MTUtils.scaleView(activity, viewAddAlarmRecurrencyErrorTextView, LayoutType.LinearLayout);
		viewAddAlarmRecurrencyErrorTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		viewAddAlarmAddReveilTextView = (TextView)this.findViewById(R.id.viewAddAlarmAddReveilTextView);
		MTUtils.scaleView(activity, viewAddAlarmAddReveilTextView, LayoutType.LinearLayout);
		viewAddAlarmAddReveilTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		// Must run after viewAddAlarmAddReveilTextView is assigned, because updateAddAction sets
		// its visibility.
		updateAddAction();
		
		viewAddAlarmDeleteReveilTextView = (TextView)this.findViewById(R.id.viewAddAlarmDeleteReveilTextView);
		MTUtils.scaleView(activity, viewAddAlarmDeleteReveilTextView, LayoutType.LinearLayout);
		viewAddAlarmDeleteReveilTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		viewAddAlarmCancelReveilTextView = (TextView)this.findViewById(R.id.viewAddAlarmCancelReveilTextView);
		MTUtils.scaleView(activity, viewAddAlarmCancelReveilTextView, LayoutType.LinearLayout);
		viewAddAlarmCancelReveilTextView.setTypeface(MTFonts.getMisoBold(activity));
		viewAddAlarmCancelReveilTextView.setText(getResources().getString(R.string.annuler).toUpperCase());
		
		View viewAddAlarmBottomView = (View)this.findViewById(R.id.viewAddAlarmBottomView);
		MTUtils.scaleView(activity, viewAddAlarmBottomView, LayoutType.LinearLayout);
		
		
		
		//MAJ listLayout
		viewAddAlarmListLayout = (LinearLayout)this.findViewById(R.id.viewAddAlarmListLayout);
		MTUtils.scaleView(activity, viewAddAlarmListLayout, LayoutType.LinearLayout);
		
		
		
		//Listeners
		viewAddAlarmDeleteReveilTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteAction();
			}
		});
		
		viewAddAlarmCancelReveilTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelAction();
			}
		});
		
		viewAddAlarmAddAlarmImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  // Handled by the fragment; this view does not change its own state here.
			  fragment.closeReveilAndShowAdd();
			}
		});
		
		viewAddAlarmReveilImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.hidePopup(null);
			}
		});
		
		viewAddAlarmAddReveilTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addAction();
			}
		});
		
		viewAddAlarmRecurrencyButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recurrencyAction();
			}
		});
		
		//initialisation des valeurs
		currentState = STATE_LIST;
		
	}
	
	
	/**
	 * Gestion du bouton pour ajouter un reveil
	 */
	private void addAction() {
		
		// In an editing state the click saves. In STATE_LIST the same click only opens the editor.
		if(currentState == STATE_ADD || currentState == STATE_MODIFY){
			if(recurrency != 0){
				viewAddAlarmRecurrencyErrorTextView.setVisibility(View.GONE);
				// Turns each "h" into ":" and drops spaces. A value such as "07h30" is stored as
				// "07:30", the form modifyAction later parses after removing the colon.
				String time = viewAddAlarmPicker.getFormattedHour().replace("h", ":").replace(" ", "");

				MTAlarm newAlarm = new MTAlarm();
				newAlarm.setActive(true);
				newAlarm.setRepeat(recurrency);
				newAlarm.setTime(time);
				newAlarm.setUserId(activity.getUser().getIdUser());
				// In modify mode the stored id is reused so the existing row is updated. If
				// currentAlarm or currentView is null, nothing is written, but the refresh steps
				// below still run.
				if(currentState == STATE_MODIFY) {
					if(currentAlarm != null && currentView != null) {
						newAlarm.setIdAlarm(currentAlarm.getIdAlarm());
						MTAlarmDAO.updateAlarm(activity, newAlarm);
					}
				}
				else {
					MTAlarmDAO.addAlarm(activity, newAlarm);
				}
				
				// When the DAO has not given the new object an id, it is read back with getLastId
				// for this user.
				if (newAlarm.getIdAlarm() == 0) {
					newAlarm.setIdAlarm(MTAlarmDAO.getLastId(activity, activity.getUser()));
				}
				// All three content layouts are hidden first. constructList then shows either the
				// list or the empty layout, depending on what the database returns.
				viewAddAlarmChooseLayout.setVisibility(View.GONE);
				viewAddAlarmNoneLayout.setVisibility(View.GONE);
				viewAddAlarmListLayout.setVisibility(View.GONE);
				// Recounts active alarms before the list is rebuilt, so the button's visibility
				// reflects the alarm just saved.
				updateAddAction();
				activity.addAlarm();
				constructList();
				currentState = STATE_LIST;
			}
			else {
				// No repetition was picked. The error label appears and the editor stays open in
				// its current state.
				viewAddAlarmRecurrencyErrorTextView.setVisibility(View.VISIBLE);
			}
		}
		else if(currentState == STATE_LIST) {
			
			viewAddAlarmChooseLayout.setVisibility(View.VISIBLE);
			viewAddAlarmNoneLayout.setVisibility(View.GONE);
			viewAddAlarmListLayout.setVisibility(View.GONE);
			
			// Scrolls the parent to the top so the picker that just appeared is visible.
			fragment.getDashboardSleepParentScroll().smoothScrollTo(0, 0);
			
			currentState = STATE_ADD;
		
			viewAddAlarmCancelReveilTextView.setVisibility(View.VISIBLE);
			viewAddAlarmAddReveilTextView.setText(getResources().getString(R.string.ajouter_un_reveil));
		}
	}
	
	/**
	 * Gestion du bouton pour annuler l'ajout d'un reveil
	 */
	private void cancelAction() {
		
		// Leaves the editor without writing anything. The delete and cancel buttons are hidden
		// again.
		viewAddAlarmChooseLayout.setVisibility(View.GONE);
		viewAddAlarmCancelReveilTextView.setVisibility(View.GONE);
		viewAddAlarmDeleteReveilTextView.setVisibility(View.GONE);
		if (items != null && items.size() > 0) {
			viewAddAlarmNoneLayout.setVisibility(View.GONE);
			viewAddAlarmListLayout.setVisibility(View.VISIBLE);
		}
		else {
			viewAddAlarmNoneLayout.setVisibility(View.VISIBLE);
			viewAddAlarmListLayout.setVisibility(View.GONE);
		}
		// Clears the editing selection so the next add starts without a repetition and without a
		// target alarm.
		recurrency = 0;
		currentAlarm = null;
		currentView = null;
		viewAddAlarmRecurrencyValueTextView.setText("");
		// "HH" gives 00 to 23 and "mm" gives 00 to 59, which match the wheel indexes. At 14:05 the
		// wheels select index 14 and index 5.
		SimpleDateFormat dft = new SimpleDateFormat("HH");
		viewAddAlarmPicker.loadWheelLeftWithArrays(activity, hoursArray, Integer.parseInt(dft.format(new Date())));
		dft = new SimpleDateFormat("mm");
		viewAddAlarmPicker.loadWheelRightWithArrays(activity, minutesArray, Integer.parseInt(dft.format(new Date())));
		
		viewAddAlarmAddReveilTextView.setText(getResources().getString(R.string.ajouter_un_reveil));
		// Uses the stored canAdd instead of recounting, so the limit is the one computed at the
		// last updateAddAction.
		viewAddAlarmAddReveilTextView.setVisibility(canAdd?View.VISIBLE:View.GONE);
		currentState = STATE_LIST;
	}
	
	/**
	 * Gestion du bouton pour supprimer un réveil
	 */
	private void deleteAction() {
		// currentAlarm is set only by modifyAction, so deletion works only while an existing alarm
		// is being edited. The delete runs without a confirmation step.
		if(currentAlarm != null) {
			
			MTAlarmDAO.deleteAlarmForUser(activity, currentAlarm, activity.getUser());
		 
			// constructList clears currentAlarm and the other editing fields. It also reloads rows
			// from the database, so the deleted alarm disappears.
			constructList();
			updateAddAction();
			activity.addAlarm();
			currentState = STATE_LIST;
 		}
	}
	
	/**
	 * Gestion du bouton pour afficher le choix de la repetition
	 */
	private void recurrencyAction() {
		// Array order defines the stored value: the dialog's index plus one. Picking the first
		// entry (which = 0) sets recurrency to 1.
		final String items[] = {getResources().getString(R.string.tous_jour_semaine), getResources().getString(R.string.tous_jour_week_end), getResources().getString(R.string.ne_pas_repeter)};
		   
			AlertDialog.Builder ab=new AlertDialog.Builder(activity);
		    ab.setTitle(getResources().getString(R.string.recurrence));
		    ab.setItems(items, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    		viewAddAlarmRecurrencyValueTextView.setText(items[which]);
		    		// Only the field and label change here. Nothing is saved until addAction runs.
		    		recurrency = which+1;
		      }
		    });
		    
		    ab.show();

	}
	

	/**
	 * MAJ des informations
	 */
	private void reloadDatas() {
		
		// Only the first element of sleeps is shown. An empty or null list puts "-" in both header
		// fields.
		if (sleeps != null && sleeps.size()>0) {
			final MTSleep s = sleeps.get(0);
			viewAddAlarmTopDateTextView.setText(s.getFormatDateHour(activity));
			String recorded = MTUtils.numberToTimeString(activity, s.getSleeptime(), true);
			if(recorded.contains("h")) {
				SpannableStringBuilder str = new SpannableStringBuilder(recorded);
				// Spans cover the text before and after the first "h", drawn at twice the size,
				// while the "h" stays normal size. For "7h30", "7" and "30" are enlarged.
				str.setSpan(new RelativeSizeSpan(2f), 0, recorded.indexOf("h"), 0);
				str.setSpan(new RelativeSizeSpan(2f), recorded.indexOf("h")+"h".length(), recorded.length(), 0);
				viewAddAlarmValueTopTextView.setText(str);
			}
			else {
				// A duration string with no "h" is shown as a single dash instead of being styled.
				viewAddAlarmValueTopTextView.setText("-");
			}
		}
		else {
			viewAddAlarmTopDateTextView.setText("-");
			viewAddAlarmValueTopTextView.setText("-");
		}
		
		SimpleDateFormat dft = new SimpleDateFormat("HH");
		viewAddAlarmPicker.loadWheelLeftWithArrays(activity, hoursArray, Integer.parseInt(dft.format(new Date())));
		dft = new SimpleDateFormat("mm");
		viewAddAlarmPicker.loadWheelRightWithArrays(activity, minutesArray, Integer.parseInt(dft.format(new Date())));
 	
	}
	
	/**
	 * Affichage de la liste des views
	 */
	public void constructList() {
		// Rebuilding also resets the editor: the repetition, target alarm and date are cleared,
		// and the picker returns to the current time.
		recurrency = 0;
		currentAlarm = null;
		currentView = null;
		currentDate = null;
		viewAddAlarmRecurrencyValueTextView.setText("");
		SimpleDateFormat dft = new SimpleDateFormat("HH");
		viewAddAlarmPicker.loadWheelLeftWithArrays(activity, hoursArray, Integer.parseInt(dft.format(new Date())));
		dft = new SimpleDateFormat("mm");
		viewAddAlarmPicker.loadWheelRightWithArrays(activity, minutesArray, Integer.parseInt(dft.format(new Date())));
 		
		viewAddAlarmChooseLayout.setVisibility(View.GONE);
		viewAddAlarmCancelReveilTextView.setVisibility(View.GONE);
		viewAddAlarmDeleteReveilTextView.setVisibility(View.GONE);
		
		viewAddAlarmAddReveilTextView.setText(getResources().getString(R.string.ajouter_un_reveil));
		
		// Old rows are removed first, so repeated calls do not stack duplicate rows.
		viewAddAlarmListLayout.removeAllViews();
		
		// A single LayoutParams object is shared by every row. Height and side margins are scaled
		// by MTUtils.getRatioForHeight from the values 108 and 10.
		LinearLayout.LayoutParams layoutParamsLarge = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 108));
		items = MTAlarmDAO.getAlarmsForUser(activity, activity.getUser());
		layoutParamsLarge.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);
		
		if (items != null && items.size()>0) {
			viewAddAlarmNoneLayout.setVisibility(View.GONE);
			viewAddAlarmListLayout.setVisibility(View.VISIBLE);
			int cpt = 0;
			for (MTAlarm m : items) {
				MTAlarmView item = new MTAlarmView(activity, m, this);
				// Each row's tag is its position in items, counting from 0.
				item.setTag(cpt);
				item.setLayoutParams(layoutParamsLarge);
				
				viewAddAlarmListLayout.addView(item);
				cpt++;
			}
		}
		else {
			viewAddAlarmNoneLayout.setVisibility(View.VISIBLE);
			viewAddAlarmListLayout.setVisibility(View.GONE);
		}
	}
	
	

	public boolean isCanAdd() {
		return canAdd;
	}

	public void setCanAdd(boolean canAdd) {
		this.canAdd = canAdd;
	}

	/**
	 * Counts only active alarms. A null result counts as zero. With 3 active alarms the button
	 * shows; with 4 it is hidden.
	 */
	public void updateAddAction() {
		ArrayList<MTAlarm> items = MTAlarmDAO.getActiveAlarmsForUser(activity, activity.getUser());
	    canAdd = (items == null || items.size() < 4);
	    viewAddAlarmAddReveilTextView.setVisibility(canAdd?View.VISIBLE:View.GONE);
	}
	

	/**
	 * Called by a row with its alarm. It switches this view into editing mode for that alarm.
	 */
	public void modifyAction(MTAlarm alarm, MTAlarmView view) {
		this.currentView = view;
		this.currentAlarm = alarm;
		SimpleDateFormat dft = new SimpleDateFormat("HHmm");
		try {
			// The stored "HH:mm" time loses its colon before parsing: "07:30" becomes "0730" and
			// parses to a Date at 07:30. If parsing fails, the current time is used and the
			// exception is logged.
			currentDate = dft.parse(alarm.getTime().replace(":", ""));
		}
		catch (Exception e) {
			currentDate = new Date();
			Log.e("WellnessCoach", "exception", e);
		}
		currentState = STATE_MODIFY;
		viewAddAlarmChooseLayout.setVisibility(View.VISIBLE);
		viewAddAlarmNoneLayout.setVisibility(View.GONE);
		viewAddAlarmListLayout.setVisibility(View.GONE);
		
		viewAddAlarmAddReveilTextView.setText(getResources().getString(R.string.modifier_reveil));
		// The save button stays visible for an active alarm even when the limit has been reached.
		// An inactive alarm shows it only while canAdd is true.
		viewAddAlarmAddReveilTextView.setVisibility(canAdd || alarm.isActive() ? View.VISIBLE : View.GONE);
		
		if (alarm != null) {
			dft = new SimpleDateFormat("HH");
			// The hour and minute are read back from the parsed date and used as wheel indexes,
			// the same way cancelAction does for the current time.
			viewAddAlarmPicker.loadWheelLeftWithArrays(activity, hoursArray, Integer.parseInt(dft.format(currentDate)));
			dft = new SimpleDateFormat("mm");
			viewAddAlarmPicker.loadWheelRightWithArrays(activity, minutesArray, Integer.parseInt(dft.format(currentDate)));
			
			String recurrencyString = "";
			// Any repeat value other than 1, 2 or 3 gets the first label. recurrency still copies
			// the stored number unchanged.
			switch (alarm.getRepeat()) {
				case 1 : recurrencyString = getResources().getString(R.string.tous_jour_semaine); break;
				case 2 : recurrencyString = getResources().getString(R.string.tous_jour_week_end); break;
				case 3 : recurrencyString = getResources().getString(R.string.ne_pas_repeter); break;
				default : recurrencyString = getResources().getString(R.string.tous_jour_semaine); break;
			}
			recurrency = alarm.getRepeat();
			viewAddAlarmRecurrencyValueTextView.setText(recurrencyString);
		}
		
		// Both buttons are shown only in modify mode. Add mode shows cancel but not delete.
		viewAddAlarmCancelReveilTextView.setVisibility(View.VISIBLE);
		viewAddAlarmDeleteReveilTextView.setVisibility(View.VISIBLE);
	}
	
	
}
