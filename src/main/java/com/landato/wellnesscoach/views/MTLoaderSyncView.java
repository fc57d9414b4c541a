/*
 * Shows synchronisation progress as a 0-100 bar plus a label of the form "step/total : data type".
 * After construct() has inflated and styled the children, a caller sets the number of steps with
 * setTotal, reports each step with loadWithState, and fills the bar with endLoading.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTLoaderSyncView extends RelativeLayout {

	private MTMainActivity	activity;
	
	/* Views */
	private ProgressBar		loaderSyncProgressBar;
	private TextView		loaderSyncNumberTextView;
	
	/**
	 * This is zero until setTotal is called, and loadWithState then computes progress as if there
	 * were one step.
	 */
	private int 			total;
	/**
	 * Holds five labels indexed by the text argument of loadWithState, so valid indices are 0 to
	 * 4.
	 */
	private String[]		textArray = null;

	public MTLoaderSyncView(MTMainActivity activity)
	{
		super(activity);
		
		this.activity = activity;
		
		construct();

	}

	public MTLoaderSyncView(MTMainActivity activity, AttributeSet attrs)
	{
		super(activity, attrs);

		this.activity = activity;
		
		construct();
	}

	private void construct()
	{
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_loader_sync, this, true);

		/* Texts */
		this.textArray = new String[]{
				getResources().getString(R.string.donnees_poids),
				getResources().getString(R.string.donnees_tensions),
				getResources().getString(R.string.donnees_formes),
				getResources().getString(R.string.donnees_nutrition),
				getResources().getString(R.string.donnees_sommeil)
		};
		
		/* Views */

		loaderSyncProgressBar = (ProgressBar) findViewById(R.id.loaderSyncProgressBar);
		MTUtils.scaleView(activity, loaderSyncProgressBar, LayoutType.LinearLayout);
		loaderSyncProgressBar.setMax(100);
		loaderSyncProgressBar.setProgress(0);

        RelativeLayout loaderSyncCoeurLayout = (RelativeLayout) findViewById(R.id.loaderSyncCoeurLayout);
        MTUtils.scaleView(activity, loaderSyncCoeurLayout, LayoutType.LinearLayout);

        ProgressBar loaderSyncLoader = (ProgressBar) findViewById(R.id.loaderSyncLoader);
        MTUtils.scaleView(activity, loaderSyncLoader, LayoutType.RelativeLayout);

		TextView loaderSyncTextView = (TextView) findViewById(R.id.loaderSyncTextView);
		MTUtils.scaleView(activity, loaderSyncTextView, LayoutType.LinearLayout);
		loaderSyncTextView.setTypeface(MTFonts.getOpenLight(activity));

		loaderSyncNumberTextView = (TextView) findViewById(R.id.loaderSyncNumberTextView);
        MTUtils.scaleView(activity, loaderSyncNumberTextView, LayoutType.LinearLayout);
        loaderSyncNumberTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
	}
	
	public void endLoading()
	{
		loaderSyncProgressBar.setProgress(100);
	}
	
	/**
	 * text selects a label from textArray; step is 1-based, so the first step leaves the bar at 0.
	 */
	public void loadWithState(int text, int step)
	{

		// total is printed as stored, so before setTotal the label reads "step/0".
		String textToDisplay = getResources().getString(R.string.etape)+" "+step+"/"+total+" : "+textArray[text];
		loaderSyncNumberTextView.setText(textToDisplay);
		int total_, stepLvl;
		
		if(total > 0)
			total_ = total;
		else
			total_ = 1;
		
		// This is integer division. With total 5 each step is worth 20, so step 3 shows 40. With
		// total 3 the step is 33 and the last step shows 66, which is why endLoading sets 100
		// explicitly.
		stepLvl = 100 / total_;
		
		loaderSyncProgressBar.setProgress((step-1)*stepLvl);
		
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
