/*
 * Shows one goal card: it inflates view_cible into itself, scales each child with
 * MTUtils.scaleView and sets its font, then fills the texts and progress bar from four strings.
 * Both constructors call construct and then reloadDatas, in that order, because construct assigns
 * the fields that reloadDatas writes. Only the five-argument constructor sets the strings. Tapping
 * the edit icon opens an MTPopupCible through the host activity's showPopup, and the popup's
 * negative action closes it again.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTCibleView extends RelativeLayout {

	/**
	 * Host activity, used as the context for inflation and fonts and as the host that shows the
	 * edit popup.
	 */
	private MTMainActivity activity;

	/**
	 * Raw display texts. They are set only by the five-argument constructor and are read once, in
	 * reloadDatas.
	 */
	private String objectif;
	private String titre;
	private String resultat;
	private String reste;
	
	/**
	 * These children are kept as fields because reloadDatas writes to them after construct. The
	 * other inflated children are only scaled and styled, so they stay local to construct.
	 */
	private TextView viewCibleObjectifTextView;
	private TextView viewCibleObjectifTitleTextView;
	private TextView viewCibleObjectifProgressTextView;
	private ProgressBar viewCibleObjectifProgressBar;
	private TextView viewCibleObjectifResteTextView;
	
	public MTCibleView(MTMainActivity activity, AttributeSet attr) {
		super(activity, attr);
		
		this.activity = activity;
		
		// construct must run before reloadDatas, which would otherwise write to unassigned view
		// fields.
		this.construct();
		this.reloadDatas();
	}
	
	public MTCibleView(MTMainActivity activity, String objectif, String titre, String resultat, String reste) {
		super(activity);
		
		this.activity = activity;
		
		this.objectif = objectif;
		this.titre = titre;
		this.resultat = resultat;
		this.reste = reste;
		
		this.construct();
		this.reloadDatas();
	}
	
	private void construct() {
		LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_cible, this, true);
        
        RelativeLayout viewCibleTopLayout = (RelativeLayout) this.findViewById(R.id.viewCibleTopLayout);
        MTUtils.scaleView(this.activity, viewCibleTopLayout, MTUtils.LayoutType.LinearLayout);
        
        ImageView viewCibleTopImageView = (ImageView) this.findViewById(R.id.viewCibleTopImageView);
        MTUtils.scaleView(this.activity, viewCibleTopImageView, MTUtils.LayoutType.RelativeLayout);
        
        ImageView viewCibleTopEditImageView = (ImageView) this.findViewById(R.id.viewCibleTopEditImageView);
        MTUtils.scaleView(this.activity, viewCibleTopEditImageView, MTUtils.LayoutType.RelativeLayout);
        
        TextView viewCibleTopTextView = (TextView) this.findViewById(R.id.viewCibleTopTextView);
        MTUtils.scaleView(this.activity, viewCibleTopTextView, MTUtils.LayoutType.RelativeLayout);
        viewCibleTopTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
        
        LinearLayout viewCibleContentLayout = (LinearLayout) this.findViewById(R.id.viewCibleContentLayout);
        MTUtils.scaleView(this.activity, viewCibleContentLayout, MTUtils.LayoutType.LinearLayout);
        
        RelativeLayout viewCibleObjectifLayout = (RelativeLayout) this.findViewById(R.id.viewCibleObjectifLayout);
        MTUtils.scaleView(this.activity, viewCibleObjectifLayout, MTUtils.LayoutType.LinearLayout);
        
        this.viewCibleObjectifTextView = (TextView) this.findViewById(R.id.viewCibleObjectifTextView);
        MTUtils.scaleView(this.activity, this.viewCibleObjectifTextView, MTUtils.LayoutType.RelativeLayout);
        
        LinearLayout viewCibleRightLayout = (LinearLayout) this.findViewById(R.id.viewCibleRightLayout);
        MTUtils.scaleView(this.activity, viewCibleRightLayout, MTUtils.LayoutType.LinearLayout);
        
        this.viewCibleObjectifTitleTextView = (TextView) this.findViewById(R.id.viewCibleObjectifTitleTextView);
        MTUtils.scaleView(this.activity, this.viewCibleObjectifTitleTextView, MTUtils.LayoutType.LinearLayout);
        this.viewCibleObjectifTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
        
        RelativeLayout viewCibleObjectifParentProgressBar = (RelativeLayout) this.findViewById(R.id.viewCibleObjectifParentProgressBar);
        MTUtils.scaleView(this.activity, viewCibleObjectifParentProgressBar, MTUtils.LayoutType.LinearLayout);
        
        this.viewCibleObjectifProgressTextView = (TextView) this.findViewById(R.id.viewCibleObjectifProgressTextView);
        MTUtils.scaleView(this.activity, this.viewCibleObjectifProgressTextView, MTUtils.LayoutType.RelativeLayout);
        this.viewCibleObjectifProgressTextView.setTypeface(MTFonts.getOpenLight(this.activity));
        
        this.viewCibleObjectifProgressBar = (ProgressBar) this.findViewById(R.id.viewCibleObjectifProgressBar);
        MTUtils.scaleView(this.activity, this.viewCibleObjectifProgressBar, MTUtils.LayoutType.RelativeLayout);
        // With a range of 0 to 100, progress values read as percentages. The bar starts empty
        // until reloadDatas sets it.
        this.viewCibleObjectifProgressBar.setMax(100);
        this.viewCibleObjectifProgressBar.setProgress(0);
        
        this.viewCibleObjectifResteTextView = (TextView) this.findViewById(R.id.viewCibleObjectifResteTextView);
        MTUtils.scaleView(this.activity, this.viewCibleObjectifResteTextView, MTUtils.LayoutType.LinearLayout);
        this.viewCibleObjectifResteTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
        
        viewCibleTopEditImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				editAction();
			}
		});
	}
	
	/**
	 * Builds an MTPopupCible that fills its parent and hands it to the activity. Only the negative
	 * action closes it, passing true to close.
	 */
	private void editAction() {
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		
        final MTPopupCible popup = new MTPopupCible(this.activity);
		popup.setLayoutParams(params);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
			
			@Override
			public void positiveAction(MTPopupView view) {
			}
			
			@Override
			public void negativeAction(MTPopupView view) {
				
				popup.close(true);
			}
		});
		
		this.activity.showPopup(popup);
	}
	
	/**
	 * Splits objectif around the first occurrence of the digits that MTUtils.getNumericInString
	 * returns: light text before, semibold text at triple size for the number, and light text
	 * after. For example, "Walk 8000 steps" with number "8000" gives indexOf 5. The first light
	 * span covers 0 to 4, which is "Walk", and the minus one leaves the space without a span. The
	 * bold, triple-size span covers 5 to 9, and the last light span covers 9 to the end.
	 */
	private void reloadDatas() {
		String objectif = this.objectif;
		String number = MTUtils.getNumericInString(objectif);
		SpannableStringBuilder objectifString = new SpannableStringBuilder(objectif);
		objectifString.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(this.activity)), 0, objectif.indexOf(number) - 1, 0);
		objectifString.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(this.activity)), objectif.indexOf(number), objectif.indexOf(number) + number.length(), 0);
		objectifString.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(this.activity)), objectif.indexOf(number) + number.length(), objectif.length(), 0);
		objectifString.setSpan(new RelativeSizeSpan(3), objectif.indexOf(number), objectif.indexOf(number) + number.length(), 0);
		this.viewCibleObjectifTextView.setText(objectifString);
		
		this.viewCibleObjectifTitleTextView.setText(this.titre);
		
		this.viewCibleObjectifProgressTextView.setText(this.resultat);
		
		// The bar is set to a fixed 66 out of 100. resultat is shown only as text and is not
		// turned into a progress value.
		this.viewCibleObjectifProgressBar.setProgress(66);
		
		this.viewCibleObjectifResteTextView.setText(this.reste);
	}

}
