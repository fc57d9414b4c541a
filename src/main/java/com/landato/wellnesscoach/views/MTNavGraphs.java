/*
 * Builds a row of period tabs (day, week, month, year, all), a list button and a small clock
 * button, and reports taps to a single MTNavGraphsListener. A tap only swaps the clock icon and
 * notifies the listener. Tab highlighting changes only when the host calls selectType. The clock
 * button opens an MTTensionPeriodView popup, but only while it is in the selected state that
 * updateClockImageView sets. The period picked there is kept in currentMode and passed on as a
 * string code through periodDayAction. Every method relies on the view references that construct
 * fills in, so construct must run first, as both constructors ensure.
 */
package com.landato.wellnesscoach.views;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTNavGraphs extends LinearLayout
{
	/**
	 * Supplies the inflater, fonts, scaling and popup host. Both constructors set it before
	 * construct runs.
	 */
	private MTMainActivity			activity;
	
	private TextView				navGraphsDayTextView;
	private TextView				navGraphsWeekTextView;
	private TextView				navGraphsMonthTextView;
	private TextView				navGraphsYearTextView;
	private TextView				navGraphsAllTextView;
	private LinearLayout			navGraphsDayLayout;
	
	/**
	 * ARGB text color for the highlighted tab. It stays 0 (fully transparent) when the view is
	 * built through the AttributeSet constructor.
	 */
	private int						selectColor			= 0;
	private MTTypeGraphs			currentType;
	
	private ImageButton				navGraphsListButton;
	/**
	 * Drawable resource id shown on the list button while MTTypeList is selected. Under the
	 * AttributeSet constructor it stays 0, and setBackgroundResource(0) removes the background.
	 */
	private int						btnList				= 0;
	
	private ImageButton				navGraphsDayImageButton;
	/**
	 * Clock period chosen in the popup. It survives tab changes: for example, choosing Night, then
	 * Week, then Day shows the night clock again, because only the Day branch redraws from this
	 * field.
	 */
	private MTModeClock				currentMode			= MTModeClock.MTModeAll;
	
	/**
	 * One value for each control that selectType can highlight: MTTypeList is the list button and
	 * the others are the text tabs.
	 */
	public enum MTTypeGraphs
	{
		MTTypeList,
		MTTypeGraphDay,
		MTTypeGraphWeek,
		MTTypeGraphMonth,
		MTTypeGraphYear,
		MTTypeGraphAll
	}
	
	public enum MTModeClock
	{
		MTModeAll,
		MTModeMorning,
		MTModeDay,
		MTModeNight
	}
	
	/**
	 * selectColor is an ARGB color and btnList is a drawable resource id. Both are stored before
	 * construct runs.
	 */
	public MTNavGraphs(MTMainActivity activity, int selectColor, int btnList)
	{
		super(activity);
		
		this.activity = activity;
		this.selectColor = selectColor;
		this.btnList = btnList;
		
		construct();
	}
	
	public MTNavGraphs(MTMainActivity activity, AttributeSet attrs)
	{
		super(activity, attrs);
		
		this.activity = activity;
		
		construct();
	}
	
	protected void construct()
	{
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so this layout becomes the parent of the inflated views and the
		// findViewById calls below find them.
		layoutInflater.inflate(R.layout.nav_graphs, this, true);
		
		navGraphsListButton = (ImageButton) this.findViewById(R.id.navGraphsListButton);
		MTUtils.scaleView(activity, navGraphsListButton, MTUtils.LayoutType.LinearLayout);
		navGraphsListButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// With no listener set, the tap does nothing, including the icon change.
				if(onMTNavGraphsListener != null)
				{
					// List and Day taps show the all-day clock drawable without the off suffix.
					// Week, month, year and all taps use clock_allday_little_off instead.
					navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little);
					onMTNavGraphsListener.listAction();
				}
			}
		});
		
		navGraphsDayImageButton = (ImageButton) this.findViewById(R.id.navGraphsDayImageButton);
		MTUtils.scaleView(activity, navGraphsDayImageButton, MTUtils.LayoutType.LinearLayout);
		
		navGraphsDayImageButton.setSelected(false);
		navGraphsDayImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The popup opens only while the button is selected. The constructor and
				// selectType clear that flag, and only updateClockImageView sets it, so the clock
				// responds only after selectType(MTTypeGraphDay) or a period pick.
				if(navGraphsDayImageButton.isSelected())
				{
					clockAction();
				}
			}
		});
		
		navGraphsDayLayout = (LinearLayout) this.findViewById(R.id.navGraphsDayLayout);
		
		navGraphsDayTextView = (TextView) this.findViewById(R.id.navGraphsDayTextView);
		MTUtils.scaleView(activity, navGraphsDayTextView, MTUtils.LayoutType.LinearLayout);
		navGraphsDayTextView.setTypeface(MTFonts.getOpenLight(activity));
		navGraphsDayTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(onMTNavGraphsListener != null)
				{
					navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little);
					onMTNavGraphsListener.dayAction();
				}
			}
		});
		
		navGraphsWeekTextView = (TextView) this.findViewById(R.id.navGraphsWeekTextView);
		MTUtils.scaleView(activity, navGraphsWeekTextView, MTUtils.LayoutType.LinearLayout);
		navGraphsWeekTextView.setTypeface(MTFonts.getOpenLight(activity));
		navGraphsWeekTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(onMTNavGraphsListener != null)
				{
					navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little_off);
					onMTNavGraphsListener.weekAction();
				}
			}
		});
		
		navGraphsMonthTextView = (TextView) this.findViewById(R.id.navGraphsMonthTextView);
		MTUtils.scaleView(activity, navGraphsMonthTextView, MTUtils.LayoutType.LinearLayout);
		navGraphsMonthTextView.setTypeface(MTFonts.getOpenLight(activity));
		navGraphsMonthTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(onMTNavGraphsListener != null)
				{
					navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little_off);
					onMTNavGraphsListener.monthAction();
				}
			}
		});
		
		navGraphsYearTextView = (TextView) this.findViewById(R.id.navGraphsYearTextView);
		MTUtils.scaleView(activity, navGraphsYearTextView, MTUtils.LayoutType.LinearLayout);
		navGraphsYearTextView.setTypeface(MTFonts.getOpenLight(activity));
		navGraphsYearTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(onMTNavGraphsListener != null)
				{
					navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little_off);
					onMTNavGraphsListener.yearAction();
				}
				
			}
		});
		
		navGraphsAllTextView = (TextView) this.findViewById(R.id.navGraphsAllTextView);
		MTUtils.scaleView(activity, navGraphsAllTextView, MTUtils.LayoutType.LinearLayout);
		navGraphsAllTextView.setTypeface(MTFonts.getOpenLight(activity));
		// Gap between the text and its compound drawable, scaled from 11 through
		// getRatioForHeight.
		navGraphsAllTextView.setCompoundDrawablePadding(MTUtils.getRatioForHeight(activity, 11));
		navGraphsAllTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(onMTNavGraphsListener != null)
				{
					navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little_off);
					onMTNavGraphsListener.allAction();
				}
			}
		});
	}
	
	/**
	 * Resets every control to its unselected look (black text, light font, off clock, btn_list
	 * drawable), then styles only the control that matches type with selectColor and the semibold
	 * font.
	 */
	public void selectType(MTTypeGraphs type)
	{
		if(currentType != type)
		{
			navGraphsListButton.setBackgroundResource(R.drawable.btn_list);
			navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little_off);
			
			navGraphsDayTextView.setTextColor(0xFF000000);
			navGraphsWeekTextView.setTextColor(0xFF000000);
			navGraphsMonthTextView.setTextColor(0xFF000000);
			navGraphsYearTextView.setTextColor(0xFF000000);
			navGraphsAllTextView.setTextColor(0xFF000000);
			
			navGraphsDayTextView.setTypeface(MTFonts.getOpenLight(activity));
			navGraphsWeekTextView.setTypeface(MTFonts.getOpenLight(activity));
			navGraphsMonthTextView.setTypeface(MTFonts.getOpenLight(activity));
			navGraphsYearTextView.setTypeface(MTFonts.getOpenLight(activity));
			navGraphsAllTextView.setTypeface(MTFonts.getOpenLight(activity));
			
			// Clearing the flag here disables the clock popup for every type except Day, whose
			// branch sets it again through updateClockImageView.
			navGraphsDayImageButton.setSelected(false);
			
			if(type == MTTypeGraphs.MTTypeList)
			{
				navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little_off);
				navGraphsListButton.setBackgroundResource(btnList);
			}
			else if(type == MTTypeGraphs.MTTypeGraphDay)
			{
				// Redraws the icon for the last chosen currentMode and re-enables the clock popup.
				updateClockImageView();
				
				navGraphsDayTextView.setTextColor(selectColor);
				navGraphsDayTextView.setTypeface(MTFonts.getOpenSemibold(activity));
			}
			else if(type == MTTypeGraphs.MTTypeGraphWeek)
			{
				navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little_off);
				navGraphsWeekTextView.setTextColor(selectColor);
				navGraphsWeekTextView.setTypeface(MTFonts.getOpenSemibold(activity));
			}
			else if(type == MTTypeGraphs.MTTypeGraphMonth)
			{
				navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little_off);
				navGraphsMonthTextView.setTextColor(selectColor);
				navGraphsMonthTextView.setTypeface(MTFonts.getOpenSemibold(activity));
			}
			else if(type == MTTypeGraphs.MTTypeGraphYear)
			{
				navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little_off);
				navGraphsYearTextView.setTextColor(selectColor);
				navGraphsYearTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				
			}
			else if(type == MTTypeGraphs.MTTypeGraphAll)
			{
				navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little_off);
				navGraphsAllTextView.setTextColor(selectColor);
				navGraphsAllTextView.setTypeface(MTFonts.getOpenSemibold(activity));
			}
		}
		
	}
	
	/**
	 * Replaces only the reference. The new view gets neither the click listener nor the typeface
	 * set in construct, yet selectType and the getter will use it.
	 */
	public void setNavGraphsDayTextView(TextView navGraphsDayTextView)
	{
		this.navGraphsDayTextView = navGraphsDayTextView;
	}
	
	public TextView getNavGraphsDayTextView()
	{
		return navGraphsDayTextView;
	}
	
	// ******************************************************************************************
	// Interface
	// ******************************************************************************************
	
	public interface MTNavGraphsListener
	{
		public void dayAction();
		
		public void weekAction();
		
		public void monthAction();
		
		public void yearAction();
		
		public void allAction();
		
		public void listAction();
		
		/**
		 * Receives "1" for morning, "2" for day, "3" for night or "4" for all, sent from the clock
		 * popup in clockAction.
		 */
		public void periodDayAction(String string);
	}
	
	/**
	 * Single listener. Every tap handler and popup callback checks it for null before calling it.
	 */
	private MTNavGraphsListener	onMTNavGraphsListener;
	
	public void setOnMTNavGraphsListener(MTNavGraphsListener onMTNavGraphsListener)
	{
		this.onMTNavGraphsListener = onMTNavGraphsListener;
	}
	
	public MTNavGraphsListener getOnMTNavGraphsListener()
	{
		return this.onMTNavGraphsListener;
	}
	
	/**
	 * Opens a full-size MTTensionPeriodView through the activity, starting on currentMode. Each
	 * choice stores the new mode, refreshes the icon, then notifies the listener. Nothing here
	 * closes the popup.
	 */
	private void clockAction()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		MTTensionPeriodView v = new MTTensionPeriodView(activity, currentMode);
		v.setLayoutParams(params);
		v.setOnTensionPeriodListener(new MTTensionPeriodView.MTTensionPeriodListener() {
			
			@Override
			public void nightAction()
			{
				// The mode is stored before updateClockImageView reads it, so the icon matches the
				// choice.
				currentMode = MTModeClock.MTModeNight;
				
				updateClockImageView();
				
				if(onMTNavGraphsListener != null)
				{
					onMTNavGraphsListener.periodDayAction("3");
				}
			}
			
			@Override
			public void morningAction()
			{
				currentMode = MTModeClock.MTModeMorning;
				
				updateClockImageView();
				
				if(onMTNavGraphsListener != null)
				{
					onMTNavGraphsListener.periodDayAction("1");
				}
			}
			
			@Override
			public void dayAction()
			{
				currentMode = MTModeClock.MTModeDay;
				
				updateClockImageView();
				
				if(onMTNavGraphsListener != null)
				{
					onMTNavGraphsListener.periodDayAction("2");
				}
			}
			
			@Override
			public void allAction()
			{
				currentMode = MTModeClock.MTModeAll;
				
				updateClockImageView();
				
				if(onMTNavGraphsListener != null)
				{
					onMTNavGraphsListener.periodDayAction("4");
				}
			}
		});
		
		activity.showPopup(v);
	}
	
	/**
	 * Marks the clock button as selected so its next tap reopens the popup, then picks the icon
	 * that matches currentMode.
	 */
	private void updateClockImageView()
	{
		navGraphsDayImageButton.setSelected(true);
		
		if(currentMode == MTModeClock.MTModeMorning)
		{
			navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_morning_little);
		}
		else if(currentMode == MTModeClock.MTModeDay)
		{
			navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_day_little);
		}
		else if(currentMode == MTModeClock.MTModeNight)
		{
			navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_night_little);
		}
		else if(currentMode == MTModeClock.MTModeAll)
		{
			navGraphsDayImageButton.setBackgroundResource(R.drawable.clock_allday_little);
		}
	}
	
	// ******************************************************************************************
	// Show/Hide
	// ******************************************************************************************
	
	public void showDayButton(boolean show)
	{
		// GONE rather than INVISIBLE, so the hidden control takes up no space in the row.
		navGraphsDayLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void showAllButton(boolean show)
	{
		// Hides only the "all" text tab. Its listener stays attached.
		navGraphsAllTextView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void showClock(boolean show)
	{
		// Hiding the clock leaves its selected flag and currentMode unchanged.
		navGraphsDayImageButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
