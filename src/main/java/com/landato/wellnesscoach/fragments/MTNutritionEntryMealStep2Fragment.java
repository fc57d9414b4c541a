/*
 * Records when and how much of a chosen food or recipe was eaten, then sends it as a meal entry.
 * The user picks a day (today, yesterday or a calendar date), a time, a meal type and one quantity
 * per local user. Those choices are held in currentDate, currentTimeDate, the type text view and
 * the quantity views until doneAction reads them. On submit, AddRecipeTask posts the entry for the
 * signed-in user and refreshes the stored recipe list. It then saves local copies for the other
 * users and shows either a confirmation or an error popup. setDashboardNutrition and setMode must
 * be called before onActivityCreated, because construct and reloadDatas read them there.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTCookingProduct;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTHeaderNutritionView;
import com.landato.wellnesscoach.views.MTNutritionAddedView;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.views.MTPopupView.MTPopupListener;
import com.landato.wellnesscoach.views.MTQuantityView;
import com.landato.wellnesscoach.views.MTQuantityView.MTQuantityListener;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MTNutritionEntryMealStep2Fragment extends Fragment
{
	// Variables
	private MTDashboardNutritionFragment dashboardNutrition;
	
	/**
	 * Entry to submit. When null, doneAction builds a new one from the first dashboard product.
	 * When set through setRecipe, doneAction updates it in place and keeps its name.
	 */
	private MTCookingRecipe recipe;
	/**
	 * Copies of the entry for users other than the signed-in one, rebuilt on every
	 * addRecipesForOtherUser call.
	 */
	private ArrayList<MTCookingRecipe> recipesNoUser;
	
	/**
	 * Set in onAttach by a cast, so the host activity must be an MTMainActivity or attaching
	 * throws ClassCastException.
	 */
	private MTMainActivity activity;

	/**
	 * Help panel whose HTML is loaded by reloadDatas according to mode; helpAction expands and
	 * collapses it to heightHelp.
	 */
	private WebView nutritionEntryMeal2WebView;
	/**
	 * Step caption whose text reloadDatas sets per mode.
	 */
	private TextView nutritionEntryMeal2AddStepTextView;
	
	/**
	 * Help button; helpAction swaps its background between the info and cross pictos.
	 */
	private ImageView nutritionEntryMeal2ImageView;
	/**
	 * Shows the time text built by the time picker listener, such as "14h05".
	 */
	private TextView nutritionEntryMeal2HourValueTextView;
	/**
	 * Holds the chosen meal label; doneAction treats empty text as a missing field.
	 */
	private TextView nutritionEntryMeal2TypeValueTextView;

	/**
	 * Day chips; updateTextView styles the selected one, and both are reset before each new date
	 * choice.
	 */
	private TextView nutritionEntryMeal2DateAujourdhuiTextView;
	private TextView nutritionEntryMeal2DateHierTextView;
	
	/**
	 * Holds one MTQuantityView per local user; doneAction and addRecipesForOtherUser both walk its
	 * children.
	 */
	private LinearLayout nutritionEntryMeal2AddViewLayout;
	
	/**
	 * Whether the help panel is open; flipped by helpAction after each expand or collapse.
	 */
	private boolean isHelpShown = false;
	
	// Là pour animer le bouton (et éviter le spam)
	private boolean isAnimationWork = false;

	// Clavier affiché ou non
	private boolean keyboardOpened = false;
	
	/**
	 * Null until a day is picked, and doneAction refuses to submit while it is null. Set by
	 * dateAction for today and yesterday, or by the date picker listener.
	 */
	private Date currentDate;
	/**
	 * Only its hour and minute are used, since doneAction formats it with "HH:mm:ss". hourAction
	 * fills it with the current time when it is null, so opening the time picker is enough to make
	 * it non-null.
	 */
	private Date currentTimeDate;
	
	// 0: aujourd'hui
	// 1: hier
	// 2: le calendrier
	private final int TAG_TODAY     = 0;
	/**
	 * dateAction switches on the literals 0, 1 and 2, so these values must stay in step with its
	 * cases.
	 */
	private final int TAG_YESTERDAY = 1;
	private final int TAG_CALENDAR  = 2;
	
	// Quel est le mode actuel ? 
	// 2: scan
	// 3: ajout produit
	// 4: ajout plat
	// 5: balance
	private int mode = 0;
	
	// Vue de quantité ayant le focus
	private MTQuantityView currentQuantityView;
	
	// Titre de la popup d'ajout
	private String title;
	
	// Hauteur de l'aide
	private int heightHelp = 0;
	
	// Vue de remplacement pour le clavier
	private View nutritionEntryMealView;
	
	/**
	 * TimePicker
	 */
    private TimePickerDialog.OnTimeSetListener mTimesetListener = new TimePickerDialog.OnTimeSetListener() 
    {
        // Builds "H'h'mm" text: hourOfDay 14, minute 5 gives "14h" + "0" + "5" = "14h05", and 9,
        // 30 gives "9h30". The hour is not zero padded.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
        	String hour = String.valueOf(hourOfDay) + "h";
        	hour += (minute < 10) ? "0" : "";
        	
        	String time = hour + String.valueOf(minute);
        	
        	// Parsing time-only text leaves the date fields at the formatter's defaults. That is
        	// harmless because only hour and minute are read later.
        	SimpleDateFormat formatter = new SimpleDateFormat("HH'h'mm");
        	try 
        	{
        		currentTimeDate = formatter.parse(time);
        	} 
        	catch (Exception e) 
        	{
        		// On a parse failure currentTimeDate keeps its previous value, yet the label below
        		// is still updated.
        		Log.v("Nutrition", "Error when parsing date " + e.getMessage());
        	}
        	
        	// The same text is shown that was parsed, so label and stored time agree.
        	nutritionEntryMeal2HourValueTextView.setText(time);
        }
    };

	/**
	 * Le DateSeter
	 */
	private DatePickerDialog.OnDateSetListener mDatesetListener = new DatePickerDialog.OnDateSetListener() 
	{
		// Rebuilds the picked day as yyyyMMdd text. monthOfYear is zero based, so 2 becomes "03",
		// and day 7 becomes "07".
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			String month;
			
			String day;

			if( monthOfYear + 1 < 10 )
			{
				month = "0" + String.valueOf(monthOfYear + 1);
			}
			else
			{
				month = String.valueOf(monthOfYear + 1);
			}

			if( dayOfMonth < 10 )
			{
				day = "0" + String.valueOf(dayOfMonth);
			}
			else
			{
				day = String.valueOf(dayOfMonth);
			}

			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

			try
			{
				currentDate = formatter.parse(String.valueOf(year) + month + day);
			}
			catch (Exception e)
			{
				// Falls back to the current moment if the built text cannot be parsed.
				currentDate = new Date();

				Log.e("WellnessCoach", "exception", e);;
			}

			// Compares the picked day with today and yesterday as yyyyMMdd strings, so the time of
			// day is ignored.
			String dateText = formatter.format(currentDate);

			String dateNow = formatter.format(new Date());

			Calendar cal = Calendar.getInstance();

			// Calendar.add rolls across month and year boundaries, so the first of a month
			// correctly yields the last day of the previous one.
			cal.add(Calendar.DATE, -1);

			String dateYesterday = formatter.format(cal.getTime());

			// dateAction already reset both chips before opening the picker. Picking any other day
			// therefore leaves neither chip highlighted.
			if( dateText.equals(dateNow) )
			{
				updateTextView(nutritionEntryMeal2DateAujourdhuiTextView, true);
			}
			else
			{
				if( dateText.equals(dateYesterday) )
				{
					updateTextView(nutritionEntryMeal2DateHierTextView, true);
				}
			}
		}
	};
	
	public MTNutritionEntryMealStep2Fragment() 
	{
		
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		// Kept for popups, fonts, the loader and network calls throughout the fragment.
		this.activity = (MTMainActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_nutrition_entry_meal_2, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// construct must run first, because reloadDatas writes into the web view and caption that
		// construct looks up.
		construct();
		reloadDatas();
	}
	
	/**
	 * construct 
	 */
	private void construct()
	{
		// Header
		RelativeLayout nutritionEntryMeal2HeaderLayout = (RelativeLayout) getView().findViewById(R.id.nutritionEntryMeal2HeaderLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal2HeaderLayout, LayoutType.LinearLayout); 

		// The header height is 50 passed through MTUtils.getRatioForHeight, and the header is
		// given the dashboard so it can act on it.
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 50));

		MTHeaderNutritionView headerView = new MTHeaderNutritionView(activity, dashboardNutrition);
		headerView.setLayoutParams(layoutParams);

		nutritionEntryMeal2HeaderLayout.addView(headerView);

		// Background
		ImageView nutritionEntryMeal2Background = (ImageView) getView().findViewById(R.id.nutritionEntryMeal2Background);
		MTUtils.scaleView(activity, nutritionEntryMeal2Background, LayoutType.RelativeLayout); 
		
		// Background second layer
		RelativeLayout nutritionEntryMeal2Layout = (RelativeLayout) getView().findViewById(R.id.nutritionEntryMeal2Layout);
		MTUtils.scaleView(activity, nutritionEntryMeal2Layout, LayoutType.LinearLayout); 
		
		// Action à faire
		nutritionEntryMeal2AddStepTextView = (TextView) getView().findViewById(R.id.nutritionEntryMeal2AddStepTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal2AddStepTextView, LayoutType.RelativeLayout); 
		nutritionEntryMeal2AddStepTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		// Picto d'aide
		// Bouton type aide
		nutritionEntryMeal2ImageView = (ImageView) getView().findViewById(R.id.nutritionEntryMeal2ImageView);
		MTUtils.scaleView(activity, nutritionEntryMeal2ImageView, LayoutType.RelativeLayout);
		nutritionEntryMeal2ImageView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				helpAction();
			}
		});
		
		// WebView pour l'aide
		nutritionEntryMeal2WebView = (WebView) getView().findViewById(R.id.nutritionEntryMeal2WebView);
		MTUtils.scaleView(activity, nutritionEntryMeal2WebView, LayoutType.LinearLayout);
		nutritionEntryMeal2WebView.setBackgroundColor(Color.TRANSPARENT); 
		// setLayerType only exists from API 11, hence the version guard.
		if (Build.VERSION.SDK_INT >= 11) nutritionEntryMeal2WebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		// Titre quand consomme
		TextView nutritionEntryMeal2WhenTextView = (TextView) getView().findViewById(R.id.nutritionEntryMeal2WhenTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal2WhenTextView, LayoutType.LinearLayout); 
		nutritionEntryMeal2WhenTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Selon le nombre de produits, alors ça varie !
		if( dashboardNutrition.getArrayOfProducts() != null && dashboardNutrition.getArrayOfProducts().size() > 0 )
		{
			// plusieurs produits
			if( dashboardNutrition.getArrayOfProducts().size() > 1 )
			{
				// More than one dashboard product uses the recipe wording and exactly one uses the
				// single-product wording. A null or empty list keeps the layout's own text.
				nutritionEntryMeal2WhenTextView.setText(getResources().getString(R.string.quand_consomme_recette));
			}
			else
			{
				nutritionEntryMeal2WhenTextView.setText(getResources().getString(R.string.quand_consomme));
			}
		}
		
		// Layout Datepicker
		LinearLayout nutritionEntryMeal2DateLayout = (LinearLayout) getView().findViewById(R.id.nutritionEntryMeal2DateLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal2DateLayout, LayoutType.LinearLayout);

		// Aujourd'hui
		nutritionEntryMeal2DateAujourdhuiTextView = (TextView) getView().findViewById(R.id.nutritionEntryMeal2DateAujourdhuiTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal2DateAujourdhuiTextView, LayoutType.LinearLayout);
		nutritionEntryMeal2DateAujourdhuiTextView.setTypeface(MTFonts.getOpenLight(activity));

		// hier
		nutritionEntryMeal2DateHierTextView = (TextView) getView().findViewById(R.id.nutritionEntryMeal2DateHierTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal2DateHierTextView, LayoutType.LinearLayout);
		nutritionEntryMeal2DateHierTextView.setTypeface(MTFonts.getOpenLight(activity));

		// Layout CALENDRIER
		RelativeLayout nutritionEntryMeal2DateCalendrierLayout = (RelativeLayout) getView().findViewById(R.id.nutritionEntryMeal2DateCalendrierLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal2DateCalendrierLayout, LayoutType.LinearLayout);

		// Image calendrier
		ImageView nutritionEntryMeal2DateCalendrierImageView = (ImageView) getView().findViewById(R.id.nutritionEntryMeal2DateCalendrierImageView);
		MTUtils.scaleView(activity, nutritionEntryMeal2DateCalendrierImageView, LayoutType.RelativeLayout);

		nutritionEntryMeal2DateCalendrierLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dateAction(TAG_CALENDAR);
			}
		});

		nutritionEntryMeal2DateAujourdhuiTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dateAction(TAG_TODAY);
			}
		});

		nutritionEntryMeal2DateHierTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dateAction(TAG_YESTERDAY);
			}
		});
		
		// Heure
		// Titre Heure
		TextView nutritionEntryMeal2HourTextView = (TextView) getView().findViewById(R.id.nutritionEntryMeal2HourTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal2HourTextView, LayoutType.LinearLayout);
		nutritionEntryMeal2HourTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Layout heure
		RelativeLayout nutritionEntryMeal2HourLayout = (RelativeLayout) getView().findViewById(R.id.nutritionEntryMeal2HourLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal2HourLayout, LayoutType.LinearLayout); 
		
		// Valeur
		nutritionEntryMeal2HourValueTextView = (TextView) getView().findViewById(R.id.nutritionEntryMeal2HourValueTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal2HourValueTextView, LayoutType.RelativeLayout); 
		nutritionEntryMeal2HourValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Accessoire
		ImageView nutritionEntryMeal2HourAccessory = (ImageView) getView().findViewById(R.id.nutritionEntryMeal2HourAccessory);
		MTUtils.scaleView(activity, nutritionEntryMeal2HourAccessory, LayoutType.RelativeLayout); 
		
		// Click
		nutritionEntryMeal2HourLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hourAction();
			}
		});
		
		// Type de repas
		RelativeLayout nutritionEntryMeal2TypeLayout = (RelativeLayout) getView().findViewById(R.id.nutritionEntryMeal2TypeLayout);
		MTUtils.scaleView(activity, nutritionEntryMeal2TypeLayout, LayoutType.LinearLayout); 
		
		// Valeur
		nutritionEntryMeal2TypeValueTextView = (TextView) getView().findViewById(R.id.nutritionEntryMeal2TypeValueTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal2TypeValueTextView, LayoutType.RelativeLayout); 
		nutritionEntryMeal2TypeValueTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Accessoire
		ImageView nutritionEntryMeal2TypeAccessory = (ImageView) getView().findViewById(R.id.nutritionEntryMeal2TypeAccessory);
		MTUtils.scaleView(activity, nutritionEntryMeal2TypeAccessory, LayoutType.RelativeLayout); 
		
		// Click
		nutritionEntryMeal2TypeLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				typeAction();
			}
		});

		// Hr
		View nutritionEntryMeal2Separator = getView().findViewById(R.id.nutritionEntryMeal2Separator);
		MTUtils.scaleView(activity, nutritionEntryMeal2Separator, LayoutType.LinearLayout); 

		// Quantité
		TextView nutritionEntryMeal2QuantityTextView = (TextView) getView().findViewById(R.id.nutritionEntryMeal2QuantityTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal2QuantityTextView, LayoutType.LinearLayout); 
		nutritionEntryMeal2QuantityTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		// Vous pouvez proportionner...
		TextView nutritionEntryMeal1ProportionsTextView = (TextView) getView().findViewById(R.id.nutritionEntryMeal1ProportionsTextView);
		MTUtils.scaleView(activity, nutritionEntryMeal1ProportionsTextView, LayoutType.LinearLayout); 
		nutritionEntryMeal1ProportionsTextView.setTypeface(MTFonts.getOpenLight(activity));

		// Hr
		View nutritionEntryMeal2ButtonsSeparator = getView().findViewById(R.id.nutritionEntryMeal2ButtonsSeparator);
		MTUtils.scaleView(activity, nutritionEntryMeal2ButtonsSeparator, LayoutType.LinearLayout); 

        // Bouton done

        // Add text
        TextView nutritionEntryMeal2AddTextView = (TextView) getView().findViewById(R.id.nutritionEntryMeal2AddTextView);
        MTUtils.scaleView(activity, nutritionEntryMeal2AddTextView, LayoutType.LinearLayout);
        nutritionEntryMeal2AddTextView.setTypeface(MTFonts.getMisoBold(activity));

        // Only exactly one product gets "add this product". Null, empty or several products all
        // fall to the recipe wording, unlike the title logic above.
        if( dashboardNutrition.getArrayOfProducts() != null &&  dashboardNutrition.getArrayOfProducts().size() == 1 ){
            nutritionEntryMeal2AddTextView.setText( getResources().getString( R.string.ajouter_ce_produit ).toUpperCase( ) );
        }
        else{
            nutritionEntryMeal2AddTextView.setText(getResources().getString(R.string.utiliser_recette).toUpperCase( ) );
        }

        nutritionEntryMeal2AddTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doneAction();
            }
        });

		// Liste des utilisateurs
		nutritionEntryMeal2AddViewLayout = (LinearLayout) getView().findViewById(R.id.nutritionEntryMeal2AddViewLayout);

		// Les utilisateurs
		ArrayList<MTUser> users = MTUserDAO.getUsers(activity);
		// Counter so the third MTQuantityView argument is false only for the first user returned
		// by MTUserDAO.getUsers.
		int i = 0;
		for( MTUser user : users )
		{
			// Vue
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 110));
			MTQuantityView quantityView = new MTQuantityView(activity, user, i>0, dashboardNutrition);
			quantityView.setLayoutParams(params);
			quantityView.setOnQuantityListener(new MTQuantityListener() 
			{
				@Override
				public void keyboardAction(MTQuantityView view, boolean isOpened) 
				{
					// Remembering the focused quantity view lets the date, time, type and done
					// actions clear its focus before acting.
					currentQuantityView = view;
					MTNutritionEntryMealStep2Fragment.this.keyboardAction(view, isOpened);
				}
			});
			nutritionEntryMeal2AddViewLayout.addView(quantityView);
			i++;
		}
		
		// Spacer that keyboardAction resizes while the soft keyboard is open.
		nutritionEntryMealView = getView().findViewById(R.id.nutritionEntryMealView);
	}
	
	private void hourAction()
	{
		// Drops quantity focus first so the picker dialog is not fighting an open keyboard field.
		if( currentQuantityView != null )
		{
			currentQuantityView.clearingFocus();
		}
		
		if( currentTimeDate == null )
		{
			// With no time chosen yet the picker opens at the current time. This also makes
			// currentTimeDate non-null even if the dialog is cancelled.
			currentTimeDate = new Date();
		}
		
		int hour = 0;
		int minute = 0;
		
		// Hour and minute are read back through formatting, giving two-digit strings such as "08"
		// and "45". These parse to 8 and 45, and the fallback of 0 only applies on a parse error.
		SimpleDateFormat formatter = new SimpleDateFormat("HH");
		String hourString = formatter.format(currentTimeDate);
		
		formatter = new SimpleDateFormat("mm");
		String minuteString = formatter.format(currentTimeDate);
		
		try
		{
			hour = Integer.parseInt(hourString);
		}
		catch( Exception e )
		{
			Log.e("WellnessCoach", "exception", e);;
		}
		
		try
		{
			minute = Integer.parseInt(minuteString);
		}
		catch( Exception e )
		{
			Log.e("WellnessCoach", "exception", e);;
		}
		
		Dialog dialogTime;
		
		// Only an exact "en" language code gets the 12-hour picker; every other code gets 24-hour.
		boolean isSet24HourView = (MTUserDAO.getLanguageCode(activity).contentEquals("en")) ? false : true;

		// Le constructeur avec thème n'existe qu'à partir de l'API 11
		if( Build.VERSION.SDK_INT < 11 )
		{
			// The themed TimePickerDialog constructor only exists from API 11.
			dialogTime = new TimePickerDialog(activity, mTimesetListener, hour, minute, isSet24HourView);
		}
		else
		{
			dialogTime = new TimePickerDialog(activity, TimePickerDialog.THEME_HOLO_LIGHT, mTimesetListener, hour, minute, isSet24HourView);
		}
		
		dialogTime.show();
	}
	
	/**
	 * Action quand on clic sur la date
	 */
	private void dateAction(int tag)
	{
		// Clears quantity focus before changing the date, as the other actions do.
		if( currentQuantityView != null )
		{
			currentQuantityView.clearingFocus();
		}
		
		// Both chips are reset first so that at most one ends up highlighted by the case below.
		updateTextView(nutritionEntryMeal2DateAujourdhuiTextView, false);
		updateTextView(nutritionEntryMeal2DateHierTextView, false);
		
		Calendar cal = Calendar.getInstance();
		
		Dialog dialogDate;
		
		switch( tag )
		{
		// Aujourd'hui
		case 0:
		{
			updateTextView(nutritionEntryMeal2DateAujourdhuiTextView, true);
			
			// Today is stored with the current time of day; only the day part is used later.
			currentDate = new Date();
			
			break;
		}
		// Hier
		case 1:
		{
			updateTextView(nutritionEntryMeal2DateHierTextView, true);
			
			// Yesterday is computed by Calendar.add, which handles month and year rollover.
			cal.add(Calendar.DATE, -1);
			currentDate = cal.getTime();
			
			break;
		}
		// Calendrier
		case 2:
		{
			// The calendar opens on the day already chosen, or on today if none is.
			if( currentDate != null )
			{
				cal.setTime(currentDate);
			}

			// Le constructeur avec thème n'existe qu'à partir de l'API 11
			if( Build.VERSION.SDK_INT < 11 )
			{
				// The themed DatePickerDialog constructor only exists from API 11. currentDate
				// changes only when the picker's listener fires.
				dialogDate = new DatePickerDialog(activity, mDatesetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
			else
			{
				dialogDate = new DatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, mDatesetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
			
			dialogDate.show();
			
			break;
		}
		}
	}
	
	/**
	 * Update the textView
	 * @param textView
	 * @param isOn
	 */
	private void updateTextView(TextView textView, boolean isOn)
	{
		// Every chip restyle also clears quantity focus, so it happens twice when called from
		// dateAction.
		if( currentQuantityView != null )
		{
			currentQuantityView.clearingFocus();
		}
		
		// These are R.layout resources used as background drawables: the gray rounded button marks
		// a selected chip and the date corner marks an unselected one.
		int drawableId = 0;
		Typeface typeface;
		
		if( isOn )
		{
			drawableId = R.layout.corner_button_gray;
			typeface = MTFonts.getOpenSemibold(activity);
		}
		else
		{
			drawableId = R.layout.corner_date;
			typeface = MTFonts.getOpenLight(activity);
		}
		
		textView.setTypeface(typeface);
		textView.setBackgroundResource(drawableId);
	}
	
	/**
	 * Action quand on clic sur le type
	 */
	private void typeAction()
	{
		if( currentQuantityView != null )
		{
			currentQuantityView.clearingFocus();
		}
		
		// The displayed localized label itself is stored as the meal type, not an index, so the
		// type sent depends on the device language.
		final String[] items = new String[] { 	getResources().getString(R.string.collation),
												getResources().getString(R.string.petit_dejeuner),
												getResources().getString(R.string.dejeuner),
												getResources().getString(R.string.diner) 	};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setItems(items, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	// Replaces any earlier choice; a dismissed dialog leaves the text unchanged.
		    	nutritionEntryMeal2TypeValueTextView.setText(items[item]);
		    }
		});
		
		builder.show();
	}
	
	/**
	 * Action quand on clic sur le "done".
	 */
	private void doneAction()
	{
		// Without a connection the method returns silently, with neither error popup nor loader.
		if( !activity.isConnected() )
		{
			return;
		}
		
		// On enlève le focus
		if( currentQuantityView != null )
		{
			currentQuantityView.clearingFocus();
		}
		
		if( dashboardNutrition != null )
		{
			if( dashboardNutrition.getArrayOfProducts() != null && dashboardNutrition.getArrayOfProducts().size() > 0 )
			{
				// Stays 0 unless a quantity view reports isUser(). If several do, the last one
				// read wins.
				double quantity = 0;
				
				// Le produit primaire
				MTCookingProduct productCooking = dashboardNutrition.getArrayOfProducts().get(0);
				// Every child's keyboard is hidden, but only the signed-in user's value is kept
				// here; the others are read again in addRecipesForOtherUser.
				for( int i=0; i<nutritionEntryMeal2AddViewLayout.getChildCount(); ++i )
				{
					if( nutritionEntryMeal2AddViewLayout.getChildAt(i) instanceof MTQuantityView )
					{
						// On enlève le clavier
						MTUtils.hideKeyboard(activity, ((MTQuantityView) nutritionEntryMeal2AddViewLayout.getChildAt(i)).getViewQuantityValueEditText());
						
						double quantityTmp = 0;
						
						// la valeur par défaut
						try
						{
							// A comma is accepted as decimal separator, so "1,5" gives 1.5. Empty
							// or invalid text leaves 0.
							quantityTmp = Double.parseDouble(((MTQuantityView) nutritionEntryMeal2AddViewLayout.getChildAt(i)).getViewQuantityValueEditText().getText().toString().replace(",", "."));
						}
						catch( Exception e )
						{
							Log.e("WellnessCoach", "exception", e);;
						}
						
						// si l'utilisateur connecté
						if( ((MTQuantityView) nutritionEntryMeal2AddViewLayout.getChildAt(i)).isUser() )
						{
							quantity = quantityTmp;
						}
					}
				}
				
				// Date
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
				
				// Date, time and a non-empty type are all required. Missing any of them falls
				// through to errorAction below.
				if( currentDate != null && currentTimeDate != null )
				{
					String type = nutritionEntryMeal2TypeValueTextView.getText().toString();
					
					// si pas de type, on met un erreur
					if( type.length() > 0 )
					{
						if( recipe == null )
						{
							// Calories
							double calories = productCooking.getCalories() * quantity / productCooking.getQuantity();

							// This changes the product inside the dashboard's list. The JSON built
							// below therefore carries the scaled calories.
							productCooking.setCalories(calories);

							recipe = new MTCookingRecipe();
							recipe.setDayDate(formatter.format(currentDate));

							// The formatter is swapped to a time-only pattern after the day has
							// been formatted, so the order of these calls matters.
							formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
							recipe.setHourDate(formatter.format(currentTimeDate));
							//Right name
							recipe.setName(productCooking.getName());
							// Every dashboard product goes into the JSON, while the name comes
							// only from the first product.
							recipe.setProductsJson(MTCookingRecipe.createProductJSON(dashboardNutrition.getArrayOfProducts()));

							// quantité ici
							recipe.setType(nutritionEntryMeal2TypeValueTextView.getText().toString());
							// The signed-in user's quantity becomes the consumed amount on the
							// entry.
							recipe.setQuantitiesConsumed(quantity);
						}
						else
						{
							// An existing recipe keeps its own name and has no calorie rescaling.
							// Only the day, time, products, type and quantity are rewritten.
							recipe.setDayDate(formatter.format(currentDate));
							
							formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
							recipe.setHourDate(formatter.format(currentTimeDate));
							recipe.setProductsJson(MTCookingRecipe.createProductJSON(dashboardNutrition.getArrayOfProducts()));
							
							// quantité ici
							recipe.setType(nutritionEntryMeal2TypeValueTextView.getText().toString());
							recipe.setQuantitiesConsumed(quantity);
						}
						
						// The loader is shown before the task starts and is hidden in
						// AddRecipeTask.onPostExecute.
						activity.getMainLoadLayout().setVisibility(View.VISIBLE);
	
						// Envoi au serveur
						AddRecipeTask addRecipeTask = new AddRecipeTask();
						// The network work runs in AddRecipeTask; recipe must not be replaced
						// until that task has finished reading it.
						addRecipeTask.startTask();
	
						// Returns so that a valid submission does not also show the missing-field
						// popup.
						return;
					}
				}
			}
		}
		
		// Erreur (quantité, date et hour)
		errorAction();
	}
	
	/**
	 * Erreur quand on ajoute
	 */
	private void errorAddAction()
	{
		// Full-size layout params let the popup cover the whole screen it is added to.
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Generic failure message with an empty title, shown when the server call did not succeed.
		final MTPopupMessage popup = new MTPopupMessage(activity, 
				"", 
				getResources().getString(R.string.un_probleme_est_survenu),
				"", 
				getResources().getString(android.R.string.ok), true );

		popup.setLayoutParams(layoutParams);

		// Both buttons only close the popup, so the user stays on the form with every entry
		// intact.
		popup.setOnPopupListener(new MTPopupListener() 
		{
			@Override
			public void positiveAction(MTPopupView view) 
			{
				popup.close(true);
			}

			@Override
			public void negativeAction(MTPopupView view) 
			{
				popup.close(true);
			}
		});

		activity.showPopup(popup);
	}
	
	/**
	 * Erreur de saisie (un ou plusieurs champs manquants)
	 */
	private void errorAction()
	{
		// Full-size layout params let the popup cover the whole screen it is added to.
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Shown for a missing connection-independent input: no products, date, time or meal type.
		final MTPopupMessage popup = new MTPopupMessage(activity, 
				getString(R.string.erreur), 
				getString(R.string.un_ou_plusieurs_champs),
				"", 
				getResources().getString(android.R.string.ok), true );

		popup.setLayoutParams(layoutParams);

		// Both buttons only close the popup, leaving the form as it was.
		popup.setOnPopupListener(new MTPopupListener() 
		{
			@Override
			public void positiveAction(MTPopupView view) 
			{
				popup.close(true);
			}

			@Override
			public void negativeAction(MTPopupView view) 
			{
				popup.close(true);
			}
		});

		activity.showPopup(popup);
	}
	
	private void helpAction()
	{
		// Ignores taps while the previous 300 ms expand or collapse is still running.
		if( isAnimationWork )
		{
			return;
		}
		
		isAnimationWork = true;
		
		// lance le compte à rebourd
		OpenTask openTask = new OpenTask();
		// OpenTask clears isAnimationWork after the same 300 ms the animation lasts.
		openTask.startTask();
		
		// Default picto; it is replaced below when the panel is opening.
		int drawable = R.drawable.picto_info_red;
		
		if( isHelpShown )
		{
			// heightHelp comes from reloadDatas and stays 0 for a mode other than 2 to 5, so the
			// panel then has nothing to expand to.
			MTUtils.collapse(nutritionEntryMeal2WebView, heightHelp, 300);
			
			drawable = R.drawable.picto_info_red;
		}
		else
		{
			MTUtils.expand(nutritionEntryMeal2WebView, heightHelp, 300);
			
			drawable = R.drawable.picto_cross;
		}
		
		// The flag flips after the animation starts, so it records the state the panel is heading
		// to.
		isHelpShown = !isHelpShown;
		
		// Changement de bouton
		nutritionEntryMeal2ImageView.setBackgroundResource(drawable);
	}
	
	/**
	 * Affiche ou non le clavier pour laisser libre l'affichage des plats.
	 * @param quantityView
	 * @param isOpened
	 */
	private void keyboardAction(MTQuantityView quantityView, boolean isOpened)
	{
		// Repeated notifications of the same keyboard state are ignored, so the spacer is resized
		// only on real changes.
		if( isOpened == keyboardOpened )
		{
			return;
		}
		
		keyboardOpened = isOpened;
		
		// A 250-unit spacer while the keyboard is open, 0 when it is closed, scaled through
		// MTUtils.getRatioForHeight.
		int height = (keyboardOpened) ? 250 : 0;
		height = MTUtils.getRatioForHeight(activity, height);
		
		// Le clavier est affiché, on bouge
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nutritionEntryMealView.getLayoutParams();
		params.height = height;
		
		// The new height takes effect only after requestLayout.
		nutritionEntryMealView.requestLayout();
	}
	
	/**
	 * Affiche la confirmation d'ajout et rafraîchit le tableau de bord
	 */
	private void nextAction(MTCookingRecipe recipe)
	{
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// title was chosen by reloadDatas from the mode, and the popup receives the entry just
		// sent.
		final MTNutritionAddedView popup = new MTNutritionAddedView(activity, title, recipe);

		popup.setLayoutParams(layoutParams);

		activity.showPopup(popup);

		// The dashboard is refreshed before the entry screens are hidden.
		dashboardNutrition.refreshNutritionDatas();
		dashboardNutrition.hideFragments();
	}
	
	/**
	 * Recharge les données (pour le scan ou le balance)
	 */
	private void reloadDatas()
	{
		// Default title; only the product-add mode replaces it with the recipe title.
		title = getResources().getString(R.string.repas_ajoute);
		
		// A mode outside 2 to 5 loads no help content and leaves heightHelp at 0.
		switch( mode )
		{
			// Scan
			case 2:
			{
				// Loads the mode's HTML string with an empty base URL and no history URL.
				nutritionEntryMeal2WebView.loadDataWithBaseURL("", 
						getResources().getString(R.string.overlay_infos_nutrition_scan), 
						"text/html", 
						"UTF-8", 
						null);
				
				nutritionEntryMeal2AddStepTextView.setText(getResources().getString(R.string.scanner_produit));
				
				// Each mode sets its own help panel height, scaled through
				// MTUtils.getRatioForHeight; helpAction reads it.
				heightHelp = MTUtils.getRatioForHeight(activity, 210);
				
				return;
			}
			
			// Ajout produit
			case 3:
			{
				nutritionEntryMeal2WebView.loadDataWithBaseURL("", 
						getResources().getString(R.string.overlay_infos_nutrition_ajout_produit), 
						"text/html", 
						"UTF-8", 
						null);
				
				nutritionEntryMeal2AddStepTextView.setText(getResources().getString(R.string.ajouter_cette_recette));
				
				heightHelp = MTUtils.getRatioForHeight(activity, 120);
				
				title = getResources().getString(R.string.recette_ajoute);
				return;
			}
			
			// Ajout plat
			case 4:
			{
				nutritionEntryMeal2WebView.loadDataWithBaseURL("", 
						getResources().getString(R.string.ajout_plat_prepare_popup), 
						"text/html", 
						"UTF-8", 
						null);
				
				nutritionEntryMeal2AddStepTextView.setText(getResources().getString(R.string.ajouter_plat_etape).replace("%/%", "2/2"));
				
				// The step string is passed through MTUtils.formatString and then filled with 2
				// and 2 by String.format. This final text is what stays on screen.
				nutritionEntryMeal2AddStepTextView.setText(String.format( MTUtils.formatString( getResources().getString(R.string.ajouter_plat_etape) ), 2, 2 ) );
				
				heightHelp = MTUtils.getRatioForHeight(activity, 120);
				
				return;
			}
			
			// Balance
			case 5:
			{
				nutritionEntryMeal2WebView.loadDataWithBaseURL("", 
						getResources().getString(R.string.overlay_infos_nutrition_balance), 
						"text/html", 
						"UTF-8", 
						null);
				
				// On indique que l'on attend la balance
				nutritionEntryMeal2AddStepTextView.setText(getResources().getString(R.string.utilise_balance));
				
				// The balance help panel is 160 units tall before scaling.
				heightHelp = MTUtils.getRatioForHeight(activity, 160);
				
				return;
			}
		}
	}
	
	/**
	 * Anime l'ouverture du message (c'est pour "le bouton")
	 */
	private class OpenTask extends MTAsyncTask
	{
		/**
		 * Waits 300 ms off the UI thread to match the help animation length.
		 */
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				SystemClock.sleep(300);
			}
			catch( Exception e )
			{
				Log.e("WellnessCoach", "exception", e);;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// Runs after the delay and re-enables the help button.
			isAnimationWork = false;
		}
	}
	
	private class AddRecipeTask extends MTAsyncTask
	{
		/**
		 * Stays false if the post fails or throws. onPostExecute uses it to choose between
		 * confirmation and error.
		 */
		boolean success = false;

		/**
		 * Fresh list from the server, fetched only after a successful post.
		 */
		private ArrayList<MTCookingRecipe> recipes;

		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				// Sends the shared recipe field for the signed-in user; doneAction has finished
				// filling it by now.
				success = MTWebservices.addRecipeForUser(activity, recipe, activity.getUser());

				// Les recettes !
				if( success )
				{
					// Only a successful post triggers the refetch of the user's recipes.
					recipes = MTWebservices.getRecipes(activity, activity.getUser());
				}

				// On sauve les recettes
				if( recipes != null && recipes.size() > 0 )
				{
					// A null or empty reply saves nothing locally, which keeps the stored recipes
					// from being written with nothing.
					MTCookingDAO.saveRecipes(activity, recipes);
				}
			}
			catch( Exception e )
			{
				// Any exception is only logged; success keeps whatever value it had reached.
				Log.e("WellnessCoach", "exception", e);;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// Hides the loader shown by doneAction in every case.
			activity.getMainLoadLayout().setVisibility(View.GONE);

			try
			{
				// Other users' copies are saved locally even when the server post failed, and an
				// error there cannot block the popup below.
				addRecipesForOtherUser(recipe);
			}
			catch( Exception e )
			{
				Log.e("WellnessCoach", "exception", e);;
			}
			
			// Success shows the confirmation and refreshes the dashboard; failure shows the
			// generic error popup.
			if( success )
			{
				nextAction(recipe);
			}
			else
			{
				errorAddAction();
			}
		}
	}

	/**
	 * Enregistre les quantités consommées pour les autres utilisateurs
	 * @param recipe
	 */
	private void addRecipesForOtherUser(MTCookingRecipe recipe)
	{
		// Other users' quantities are parsed as decimals here, as in doneAction, so "1,5" or
		// "1.5" gives 1.5. Only views whose isUser() is false are saved,
		// locally only, as a copy of the recipe with id "0" and that view's user id.
		recipesNoUser = new ArrayList<MTCookingRecipe>();

		// Walks the same quantity views as doneAction and hides each one's keyboard again.
		for( int i=0; i<nutritionEntryMeal2AddViewLayout.getChildCount(); ++i )
		{
			if( nutritionEntryMeal2AddViewLayout.getChildAt(i) instanceof MTQuantityView )
			{
				// On enlève le clavier
				MTUtils.hideKeyboard(activity, ((MTQuantityView) nutritionEntryMeal2AddViewLayout.getChildAt(i)).getViewQuantityValueEditText());

				double quantityTmp = 0;

				// la valeur par défaut
				try
				{
					quantityTmp = Double.parseDouble(((MTQuantityView) nutritionEntryMeal2AddViewLayout.getChildAt(i)).getViewQuantityValueEditText().getText().toString().replace(",", "."));
				}
				catch( Exception e )
				{
					Log.e("WellnessCoach", "exception", e);;
				}

				// si ce n'est pas l'utilisateur connecté
				if( !((MTQuantityView) nutritionEntryMeal2AddViewLayout.getChildAt(i)).isUser() )
				{
					MTCookingRecipe recipeForUser = new MTCookingRecipe();
					recipeForUser.setName(recipe.getName());
					recipeForUser.setType(recipe.getType());
					recipeForUser.setProductsJson(recipe.getProductsJson());
					recipeForUser.setDayDate(recipe.getDayDate());
					recipeForUser.setHourDate(recipe.getHourDate());
					// All timing and content fields are copied from the submitted entry, so every
					// user gets the same day, time, type and products.
					recipeForUser.setDate(recipe.getDate());
					recipeForUser.setQuantitiesConsumed(quantityTmp);
					// Each copy carries the user attached to its own quantity view.
					recipeForUser.setIdUser(((MTQuantityView) nutritionEntryMeal2AddViewLayout.getChildAt(i)).getUser().getIdUser());
					recipeForUser.setId("0");

					recipesNoUser.add(recipeForUser);
				}
			}
		}

		// Saves only when at least one other user had a quantity view.
		if( recipesNoUser != null && recipesNoUser.size() > 0 )
		{
			MTCookingDAO.saveRecipes(activity, recipesNoUser);
		}
	}

	public MTDashboardNutritionFragment getDashboardNutrition() 											
	{ 
		return dashboardNutrition; 
	}
	
	/**
	 * Must be set before onActivityCreated, because construct reads the product list and builds
	 * the header and quantity views from it.
	 */
	public void setDashboardNutrition(MTDashboardNutritionFragment dashboardNutrition) 									
	{ 
		this.dashboardNutrition = dashboardNutrition; 
	}
	
	public int getMode() 																					
	{ 
		return mode; 
	}
	
	/**
	 * Must be set before onActivityCreated. reloadDatas reads it once to choose the help text,
	 * caption, help height and title; 2 is scan, 3 product add, 4 dish add and 5 balance.
	 */
	public void setMode(int mode) 																			
	{ 
		this.mode = mode; 
	}

	public MTCookingRecipe getRecipe()
	{
		return recipe;
	}

	/**
	 * A non-null recipe makes doneAction update that entry in place, keeping its name, instead of
	 * building a new one.
	 */
	public void setRecipe(MTCookingRecipe recipe)
	{
		this.recipe = recipe;
	}
}
