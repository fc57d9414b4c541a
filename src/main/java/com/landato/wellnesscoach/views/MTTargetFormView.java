/*
 * Shows the user's daily step goal as a dashboard card: the goal comes from MTTargetDAO (category
 * 2), and today's step count from the latest pedometer record found by MTPedometerDAO. construct
 * inflates the layout, scales it and keeps the text views and progress bar in fields; reloadDatas,
 * called at the end of each constructor and callable again later, fills them with a large
 * headline, a progress line, a 0–100 bar and either the remaining steps or a goal-reached message.
 * When the user has no goal, only the error text is shown. The edit icon opens an
 * MTPopupTargetForm that receives the goal, this view and the stored pedometer list.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFormFragment;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MTTargetFormView extends RelativeLayout {
	
	//****************Variables****************
	// MTTarget.
	private MTTarget targetForm;
	
	// L'activity.
	private MTMainActivity activity;
	
	// Le fragment parent.
	private MTDashboardFormFragment dashboardFragment;
	
	// Liste des pas effectués par l'utilisateur.
	private ArrayList<MTPedometer> pedometers;
	
	// Conteneur de la barre de progression.
	private RelativeLayout viewTargetFormGoalParentProgressBar;
	
	/**
	 * Its maximum is set to 100 in construct, so the progress values it receives are percentages.
	 */
	private ProgressBar viewTargetFormGoalProgressBar;
	
	// Texte avec les informations d'avancement (progression %, il vous reste x pas).
	private TextView viewTargetFormGoalTextView,
	viewTargetFormGoalTitleTextView,
	viewTargetFormGoalProgressTextView,
	viewTargetFormGoalResteTextView,
	viewTargetFormGoalErrorTextView;
	
	//****************Constructers****************
	public MTTargetFormView(MTMainActivity activity, MTDashboardFormFragment dashboardFragment, ArrayList<MTPedometer> pedometers) {
		// Fields are set before construct because construct needs the activity, and reloadDatas
		// runs last because it writes into the views that construct looks up.
		super(activity);
		
		// Main activity.
		this.activity = activity;
		
		// Liste des pas.
		this.pedometers = pedometers;
		
		// Dashboard fragment parent.
		this.dashboardFragment = dashboardFragment;
		
		// Construct.
		this.construct();
		
		// Reload les pas.
		this.reloadDatas(pedometers);
	}
	
	/**
	 * Here reloadDatas gets the pedometers field, which is still null, and dashboardFragment stays
	 * null until setDashboardFragment is called.
	 */
	public MTTargetFormView(MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		
		// Main activity.
		this.activity = activity;
		
		// Construct.
		this.construct();
		
		// Reload les pas.
		this.reloadDatas(pedometers);
	}
	
	//****************Constructer methods****************
	/**
	 * Construction du view.
	 */
	private void construct() {
		// Inflate du layout.
		LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this RelativeLayout makes the inflated views its children, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.view_target_form, this, true);
		
		// Mise à l'échelle des vues.
		RelativeLayout viewTargetFormTopLayout = (RelativeLayout)this.findViewById(R.id.viewTargetFormTopLayout);
		MTUtils.scaleView(this.activity, viewTargetFormTopLayout, LayoutType.LinearLayout);
		ImageView viewTargetFormTopImageView = (ImageView)this.findViewById(R.id.viewTargetFormTopImageView);
		MTUtils.scaleView(this.activity, viewTargetFormTopImageView, LayoutType.RelativeLayout);
		ImageView viewTargetFormTopEditImageView = (ImageView)this.findViewById(R.id.viewTargetFormTopEditImageView);
		MTUtils.scaleView(this.activity, viewTargetFormTopEditImageView, LayoutType.RelativeLayout);
		TextView viewTargetFormTopTextView = (TextView)this.findViewById(R.id.viewTargetFormTopTextView);
		MTUtils.scaleView(this.activity, viewTargetFormTopTextView, LayoutType.RelativeLayout);
		viewTargetFormTopTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
		LinearLayout viewTargetFormContentLayout = (LinearLayout)this.findViewById(R.id.viewTargetFormContentLayout);
		MTUtils.scaleView(this.activity, viewTargetFormContentLayout, LayoutType.LinearLayout);
		RelativeLayout viewTargetFormGoalLayout = (RelativeLayout)this.findViewById(R.id.viewTargetFormGoalLayout);
		MTUtils.scaleView(this.activity, viewTargetFormGoalLayout, LayoutType.LinearLayout);
		this.viewTargetFormGoalTextView = (TextView)this.findViewById(R.id.viewTargetFormGoalTextView);
		MTUtils.scaleView(this.activity, this.viewTargetFormGoalTextView, LayoutType.RelativeLayout);
		LinearLayout viewTargetFormRightLayout = (LinearLayout)this.findViewById(R.id.viewTargetFormRightLayout);
		MTUtils.scaleView(this.activity, viewTargetFormRightLayout, LayoutType.LinearLayout);
		this.viewTargetFormGoalTitleTextView = (TextView)this.findViewById(R.id.viewTargetFormGoalTitleTextView);
		MTUtils.scaleView(this.activity, this.viewTargetFormGoalTitleTextView, LayoutType.LinearLayout);
		this.viewTargetFormGoalTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
		this.viewTargetFormGoalParentProgressBar = (RelativeLayout)this.findViewById(R.id.viewTargetFormGoalParentProgressBar);
		MTUtils.scaleView(this.activity, this.viewTargetFormGoalParentProgressBar, LayoutType.LinearLayout);
		this.viewTargetFormGoalProgressTextView = (TextView)this.findViewById(R.id.viewTargetFormGoalProgressTextView);
		MTUtils.scaleView(this.activity, this.viewTargetFormGoalProgressTextView, LayoutType.RelativeLayout);
		this.viewTargetFormGoalProgressTextView.setTypeface(MTFonts.getOpenLight(this.activity));
		this.viewTargetFormGoalProgressBar = (ProgressBar)this.findViewById(R.id.viewTargetFormGoalProgressBar);
		MTUtils.scaleView(this.activity, this.viewTargetFormGoalProgressBar, LayoutType.RelativeLayout);
		// With a maximum of 100, the value reloadDatas computes as a percentage maps directly onto
		// the bar.
		this.viewTargetFormGoalProgressBar.setMax(100);
		this.viewTargetFormGoalProgressBar.setProgress(0);
		
		this.viewTargetFormGoalResteTextView = (TextView)this.findViewById(R.id.viewTargetFormGoalResteTextView);
		MTUtils.scaleView(this.activity, this.viewTargetFormGoalResteTextView, LayoutType.LinearLayout);
		this.viewTargetFormGoalResteTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
		this.viewTargetFormGoalErrorTextView = (TextView)this.findViewById(R.id.viewTargetFormGoalErrorTextView);
		MTUtils.scaleView(this.activity, this.viewTargetFormGoalErrorTextView, LayoutType.LinearLayout);
		this.viewTargetFormGoalErrorTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
		
		// Actions listener.
		// Click sur "edit".
		viewTargetFormTopEditImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the edit icon gets a listener; the rest of the card does not react to
				// clicks.
				editAction();
			}
		});
	}
	
	/**
	 * Popup d'édition de l'objectif.
	 */
	private void editAction() {
		// Layout params.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Notre popup.
		MTPopupTargetForm contentPopup = new MTPopupTargetForm(activity, targetForm, this, this.pedometers);
		// The popup fills its parent; it receives this view and the current pedometer list along
		// with the goal.
		contentPopup.setLayoutParams(params);
		
		// Affichage.
		activity.showPopup(contentPopup);
	}
	
	//****************Methods****************
	/**
	 * Fragment parent.
	 */
	public MTDashboardFormFragment getDashboardFragment() {
		return dashboardFragment;
	}
	
	/**
	 * Reload les données (pas) actuelles de notre objectif.
	 */
	public void reloadDatas(ArrayList<MTPedometer> pedometers) {
		this.pedometers = pedometers;
		
		// Récupération de l'objectif (catégorie 2).
		this.targetForm = MTTargetDAO.getTargetForUserAndCategory(activity, activity.getUser(), 2);
		// A null goal sends the card to the else branch, where only the error text stays visible.
		if(this.targetForm != null) {
			this.viewTargetFormGoalErrorTextView.setVisibility(View.GONE);
			this.viewTargetFormGoalTextView.setVisibility(View.VISIBLE);
			this.viewTargetFormGoalTitleTextView.setVisibility(View.VISIBLE);
			this.viewTargetFormGoalResteTextView.setVisibility(View.VISIBLE);
			this.viewTargetFormGoalParentProgressBar.setVisibility(View.VISIBLE);
			
			// Récupérer le dernier pas en date.
			int lastPedometer = 0;
			// The step count starts at 0 and only takes the latest record's steps if that record
			// is dated today, so a stale record from an earlier day shows as 0 steps.
			MTPedometer pedometer = MTPedometerDAO.getLastFormWithIdUser(this.activity, this.activity.getUser());
			if(pedometer != null) {
				// The stored date is parsed with an English locale so that month abbreviations
				// parse the same whatever the device language; if parsing fails the error is
				// logged, date stays null and the count stays 0.
				final SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
				Date date = null;
				try {
					date = format.parse(pedometer.getDate());
				} catch (Exception e) {
					Log.e("WellnessCoach", "exception",e );
				}
				if(date != null) {
					// Both dates are formatted to year-month-day and compared as strings, so any
					// time on the same calendar day matches.
					final SimpleDateFormat toDayFormat = new SimpleDateFormat("yyyy-MM-dd");
					if(toDayFormat.format(new Date()).contentEquals(toDayFormat.format(date))) {
						// This is the only path to a nonzero count; it is written into the goal's
						// reference below, and every later figure is derived from that reference.
						lastPedometer = pedometer.getStep();
					}
				}
			}
			
			// MET A JOUR LE NOMBRE DE PAS POUR CET AVANCEMENT!! Très important.
			this.targetForm.setReference(lastPedometer);
			
			// On récupère les infos.
			String newIntroString = this.getResources().getString(R.string.marcher).toUpperCase();
			// The headline is the uppercased "marcher" text, a line break, the goal as a whole
			// number, then the uppercased "pas" text.
			newIntroString += "\n";
			newIntroString += (int)this.targetForm.getValue();
			newIntroString += this.getResources().getString(R.string.pas).toUpperCase();
			// The goal number is enlarged 3 times, or 2.5 times when it has more than four digits:
			// 8000 gets 3, 10000 gets 2.5.
			float multiplier = 3;
			String sFirstVal = String.valueOf((int)this.targetForm.getValue());
			if(sFirstVal.length() > 4) {
				multiplier = 2.5f;
			} 
            // The text before the number, stopping just before the line break, and the text after
            // it use the semibold font; the number itself uses the bold Miso font and the larger
            // size.
            SpannableStringBuilder ssb = new SpannableStringBuilder(newIntroString);      
            // Polices du texte, la valeur de l'objectif en plus grand.
            ssb.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(this.activity)), 0, newIntroString.indexOf(sFirstVal) - 1, 0);
            ssb.setSpan(new MTCustomTypefaceSpan("", MTFonts.getMisoBold(this.activity)), newIntroString.indexOf(sFirstVal), newIntroString.indexOf(sFirstVal) + sFirstVal.length(), 0); 
            ssb.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(this.activity)), newIntroString.indexOf(sFirstVal) + sFirstVal.length(), newIntroString.length(), 0); 
            ssb.setSpan(new RelativeSizeSpan(multiplier), newIntroString.indexOf(sFirstVal), newIntroString.indexOf(sFirstVal) + sFirstVal.length(), 0);

            this.viewTargetFormGoalTextView.setText(ssb);
            
            // The title fills the "marcher_au_moins" format with the goal and the "pas" text.
            newIntroString = String.format(MTUtils.formatString(this.getResources().getString(R.string.marcher_au_moins)), (int)(this.targetForm.getValue()) + " " + this.getResources().getString(R.string.pas));
            this.viewTargetFormGoalTitleTextView.setText(newIntroString);
            
            // Remaining steps are clamped at 0 when today's count already exceeds the goal.
            double reste = this.targetForm.getValue() - this.targetForm.getReference();
            if(reste < 0) {
    			reste = 0;
    		}
            // Progress is the count divided by the goal, as a percentage capped at 100: 4500 of
            // 6000 gives 75.
            double avancement = ((double)this.targetForm.getReference() / (double)this.targetForm.getValue()) * 100;
            if(avancement > 100) {
            	avancement = 100;
            }
            // The progress line shows the step count and the whole-number percentage, with "%"
            // added after the formatted text.
            newIntroString = String.format(MTUtils.formatString(this.getResources().getString(R.string.pas_soit)), (int)(this.targetForm.getReference()), (int)avancement) + "%";
            this.viewTargetFormGoalProgressTextView.setText(newIntroString);
            
            this.viewTargetFormGoalProgressBar.setProgress((int)avancement);
            // At 0% the bar itself is hidden, while its container stays visible.
            this.viewTargetFormGoalProgressBar.setVisibility((avancement > 0) ? View.VISIBLE : View.GONE);
            
            newIntroString = "";
            // A capped value of 100 shows the goal-reached text; otherwise the remaining steps are
            // shown, for example 1500 for 4500 of 6000.
            if(avancement >= 100) {
            	newIntroString = this.getResources().getString(R.string.cible_atteinte);
            } else {
            	newIntroString = String.format(MTUtils.formatString(this.getResources().getString(R.string.il_vous_reste_pas)), (int)reste);
            }
            this.viewTargetFormGoalResteTextView.setText(newIntroString);
		} else {
			// Without a goal every goal field and the bar container are hidden, so only the error
			// message is shown.
			this.viewTargetFormGoalErrorTextView.setVisibility(View.VISIBLE);
			this.viewTargetFormGoalTextView.setVisibility(View.GONE);
			this.viewTargetFormGoalTitleTextView.setVisibility(View.GONE);
			this.viewTargetFormGoalResteTextView.setVisibility(View.GONE);
			this.viewTargetFormGoalParentProgressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Définition du dashboard parent.
	 * @param dashboardFragment
	 */
	public void setDashboardFragment(MTDashboardFormFragment dashboardFragment) {
		// Used to supply the parent fragment when the view was built through the AttributeSet
		// constructor, which leaves it unset.
		this.dashboardFragment = dashboardFragment;
	}
}
