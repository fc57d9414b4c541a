/*
 * Shows the details of one weigh-in: its date, the weight in the user's unit, an IMC line and bar,
 * and four circular gauges for muscle, fat, water and bone. construct inflates the layout once,
 * scales its views and keeps the ones that change. reloadDatas then fills those views from the
 * first entry of the list and rebuilds the gauges through constructCircles. The info button opens
 * a help popup whose text depends on the dashboard's graph type, and the share button hands off to
 * the dashboard. With no dashboard, sharing does nothing and help shows the weight text; with a
 * null or empty list, every value shows a dash.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.ArrayList;

public class MTDetailsWeightsView extends RelativeLayout
{
	/**
	 * Host activity, used for inflation, scaling, fonts, unit conversion, the user's size and
	 * showing popups.
	 */
	private MTMainActivity activity;
	
	/**
	 * Optional owner; the layout-attribute constructor leaves it null.
	 */
	private MTDashboardWeightsFragment dashboard;
	
	/**
	 * Last list given to reloadDatas; only its first entry is ever displayed.
	 */
	private ArrayList<MTWeight> weights;
	
	/**
	 * Holds the four gauges; it is emptied and refilled on each reload.
	 */
	private LinearLayout viewWeightsDetailsCircleLayout;
	private TextView viewWeightsDetailsValueTopTextView;
	private TextView viewWeightsDetailsTopSubtitleTextView;
	private TextView viewWeightsDetailsTextView;
	
	/**
	 * Bar created in code by construct and kept so that reloadDatas can push new IMC values to it.
	 */
	private MTImcView imcView;
	
	/**
	 * Used when inflated from XML: weights is still null here, so the view shows dashes and empty
	 * gauges until reloadDatas is called with data.
	 */
	public MTDetailsWeightsView(MTMainActivity activity, AttributeSet attrs)
	{
		super(activity, attrs);
		
		this.activity = activity;
		
		// construct must run first, because reloadDatas writes into the text views and the circle
		// layout that construct looks up.
		construct();
		
		reloadDatas(weights);
	}
	
	public MTDetailsWeightsView(MTMainActivity activity, MTDashboardWeightsFragment dashboard, ArrayList<MTWeight> weights)
	{
		super(activity);
		
		this.activity = activity;
		
		this.weights = weights;
		
		this.dashboard = dashboard;
		
		construct();
		
		reloadDatas(weights);
	}
	
	private void construct()
	{
		// Inflates the layout with this view as its root and attaches it, so the findViewById
		// calls below search the inflated children.
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_weights_details, this, true);
		
		// Only views whose content changes later are kept in fields; the rest are scaled and
		// styled here and then dropped.
		RelativeLayout viewWeightsDetailsTopLayout = (RelativeLayout)findViewById(R.id.viewWeightsDetailsTopLayout);
		MTUtils.scaleView(activity, viewWeightsDetailsTopLayout, LayoutType.LinearLayout);
		
		ImageView viewWeightsDetailsTopShareButton = (ImageView)findViewById(R.id.viewWeightsDetailsTopShareButton);
		MTUtils.scaleView(activity, viewWeightsDetailsTopShareButton, LayoutType.RelativeLayout);
		
		ImageView viewWeightsDetailsTopInfosButton = (ImageView)findViewById(R.id.viewWeightsDetailsTopInfosButton);
		MTUtils.scaleView(activity, viewWeightsDetailsTopInfosButton, LayoutType.RelativeLayout);
		
		TextView viewWeightsDetailsTopTitleTextView = (TextView)findViewById(R.id.viewWeightsDetailsTopTitleTextView);
		MTUtils.scaleView(activity, viewWeightsDetailsTopTitleTextView, LayoutType.LinearLayout);
		viewWeightsDetailsTopTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		// The title is set once here and upper-cased using the default locale.
		viewWeightsDetailsTopTitleTextView.setText(this.getResources().getString(R.string.votre_poids).toUpperCase());
		
		viewWeightsDetailsTopSubtitleTextView = (TextView)findViewById(R.id.viewWeightsDetailsTopSubtitleTextView);
		MTUtils.scaleView(activity, viewWeightsDetailsTopSubtitleTextView, LayoutType.LinearLayout);
		viewWeightsDetailsTopSubtitleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		viewWeightsDetailsValueTopTextView = (TextView)findViewById(R.id.viewWeightsDetailsValueTopTextView);
		MTUtils.scaleView(activity, viewWeightsDetailsValueTopTextView, LayoutType.RelativeLayout);
		viewWeightsDetailsValueTopTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		RelativeLayout viewWeightsDetailsLayout = (RelativeLayout)findViewById(R.id.viewWeightsDetailsLayout);
		MTUtils.scaleView(activity, viewWeightsDetailsLayout, LayoutType.LinearLayout);
		
		viewWeightsDetailsTextView = (TextView)findViewById(R.id.viewWeightsDetailsTextView);
		MTUtils.scaleView(activity, viewWeightsDetailsTextView, LayoutType.RelativeLayout);
		viewWeightsDetailsTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		RelativeLayout viewWeightsDetailsBarLayout = (RelativeLayout)findViewById(R.id.viewWeightsDetailsBarLayout);
		MTUtils.scaleView(activity, viewWeightsDetailsBarLayout, LayoutType.RelativeLayout);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// The bar starts at an IMC value of 0 and fills the bar layout; reloadDatas updates it
		// later.
		imcView = new MTImcView(activity, 0.0f, MTUtils.getRatioForHeight(activity, 200));
		imcView.setLayoutParams(layoutParams);
		viewWeightsDetailsBarLayout.addView(imcView);
		
		View viewWeightsDetailsTopSeparator = (View)findViewById(R.id.viewWeightsDetailsSeparator);
		MTUtils.scaleView(activity, viewWeightsDetailsTopSeparator, LayoutType.LinearLayout);
		
		viewWeightsDetailsCircleLayout = (LinearLayout)findViewById(R.id.viewWeightsDetailsCircleLayout);
		MTUtils.scaleView(activity, viewWeightsDetailsCircleLayout, LayoutType.LinearLayout);
		
		viewWeightsDetailsTopInfosButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				helpAction();
			}
		});
		
		viewWeightsDetailsTopShareButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (dashboard != null)
				{
					dashboard.shareAction();
				}
			}
		});
	}
	
	private void constructCircles(MTWeight selectedWeight)
	{
		// A null entry shows the four circles with placeholders.
		// Clears old circles so repeated reloads replace them rather than stack four more each
		// time.
		viewWeightsDetailsCircleLayout.removeAllViews();
		
		// Each gauge starts at progress 0 with a dash, which is what shows for a null entry or for
		// a measure that is zero or negative.
		int progressMuscles = 0;
		String textMuscles = "-";
		
		int progressFat = 0;
		String textFat = "-";
		
		int progressWater = 0;
		String textWater = "-";
		
		int progressBone = 0;
		String textBone = "-";
		
		if (selectedWeight != null)
		{
			if (selectedWeight.getMuscle() > 0)
			{
				// Progress truncates while the label rounds: a muscle value of 30.7 gives progress
				// 30, but the label is built from 31, converted to the user's weight unit, cut to
				// an int and followed by the lower-cased unit name.
				progressMuscles = (int)selectedWeight.getMuscle();
				textMuscles = String.valueOf((int)MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", Math.round(selectedWeight.getMuscle()))) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();
			}
			
			if (selectedWeight.getFatMass() > 0)
			{
				progressFat = (int)selectedWeight.getFatMass();
				// Fat and water are shown as rounded percents: 22.7 gives the label "23%" but
				// progress 22.
				textFat = String.valueOf((int)Math.round(selectedWeight.getFatMass())) + "%";
			}
			
			if (selectedWeight.getBodyWater() > 0)
			{
				progressWater = (int)selectedWeight.getBodyWater();
				textWater = String.valueOf((int)Math.round(selectedWeight.getBodyWater())) + "%";
			}
			
			if (selectedWeight.getBoneMass() > 0)
			{
				progressBone = (int)selectedWeight.getBoneMass();
				textBone = String.valueOf((int)MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", Math.round(selectedWeight.getBoneMass()))) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();
			}
		}
		
		// One LayoutParams instance is shared by all four gauges, so they all get the same side
		// margins, scaled from 10.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);
		
		// Muscles
		int progressValueMuscles = selectedWeight != null ? (int)(progressMuscles * 100 / selectedWeight.getWeight()) : 0;
		MTCustomProgressView viewMuscles = new MTCustomProgressView(activity);
		viewMuscles.setRimColor(this.getResources().getColor(R.color.gray_medium));
		viewMuscles.setRimWidth(MTUtils.getRatioForHeight(activity, 5));
		viewMuscles.setProgress(progressValueMuscles);
		viewMuscles.setBarColor(this.getResources().getColor(R.color.gray_dark));
		viewMuscles.setBarWidth(MTUtils.getRatioForHeight(activity, 7));
		viewMuscles.setText(textMuscles);
		// The mass gauges get the unit name through setTextMinus, while fat and water pass null
		// there.
		viewMuscles.setTextMinus(MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
		viewMuscles.setTextSize(MTUtils.getRatioForHeight(activity, 11));
		viewMuscles.setTextColor(this.getResources().getColor(R.color.gray_dark));
		viewMuscles.setTextTypeface(MTFonts.getMisoBold(activity));
		viewMuscles.setSize(MTUtils.getRatioForHeight(activity, 50));
		viewMuscles.setTitre(this.getResources().getString(R.string.muscles));
		viewMuscles.setLayoutParams(layoutParams);
		viewMuscles.construct();
		viewWeightsDetailsCircleLayout.addView(viewMuscles);
		
		// Fat
		MTCustomProgressView viewFat = new MTCustomProgressView(activity);
		viewFat.setRimColor(this.getResources().getColor(R.color.gray_medium));
		viewFat.setRimWidth(MTUtils.getRatioForHeight(activity, 5));
		viewFat.setProgress(progressFat);
		viewFat.setBarColor(this.getResources().getColor(R.color.gray_dark));
		viewFat.setBarWidth(MTUtils.getRatioForHeight(activity, 7));
		viewFat.setText(textFat);
		viewFat.setTextMinus(null);
		viewFat.setTextSize(MTUtils.getRatioForHeight(activity, 11));
		viewFat.setTextColor(this.getResources().getColor(R.color.gray_dark));
		viewFat.setTextTypeface(MTFonts.getMisoBold(activity));
		viewFat.setSize(MTUtils.getRatioForHeight(activity, 50));
		viewFat.setTitre(this.getResources().getString(R.string.graisse));
		viewFat.setLayoutParams(layoutParams);
		viewFat.construct();
		viewWeightsDetailsCircleLayout.addView(viewFat);
		
		// Water
		MTCustomProgressView viewWater = new MTCustomProgressView(activity);
		viewWater.setRimColor(this.getResources().getColor(R.color.gray_medium));
		viewWater.setRimWidth(MTUtils.getRatioForHeight(activity, 5));
		viewWater.setProgress(progressWater);
		viewWater.setBarColor(this.getResources().getColor(R.color.gray_dark));
		viewWater.setBarWidth(MTUtils.getRatioForHeight(activity, 7));
		viewWater.setText(textWater);
		viewWater.setTextMinus(null);
		viewWater.setTextSize(MTUtils.getRatioForHeight(activity, 11));
		viewWater.setTextColor(this.getResources().getColor(R.color.gray_dark));
		viewWater.setTextTypeface(MTFonts.getMisoBold(activity));
		viewWater.setSize(MTUtils.getRatioForHeight(activity, 50));
		viewWater.setTitre(this.getResources().getString(R.string.eau));
		viewWater.setLayoutParams(layoutParams);
		viewWater.construct();
		viewWeightsDetailsCircleLayout.addView(viewWater);
		
		// Bone
		int progressValueBone = selectedWeight != null ? (int)(progressBone * 100 / selectedWeight.getWeight()) : 0;
		MTCustomProgressView viewBone = new MTCustomProgressView(activity);
		viewBone.setRimColor(this.getResources().getColor(R.color.gray_medium));
		viewBone.setRimWidth(MTUtils.getRatioForHeight(activity, 5));
		viewBone.setProgress(progressValueBone);
		viewBone.setBarColor(this.getResources().getColor(R.color.gray_dark));
		viewBone.setBarWidth(MTUtils.getRatioForHeight(activity, 7));
		viewBone.setText(textBone);
		viewBone.setTextMinus(MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
		viewBone.setTextSize(MTUtils.getRatioForHeight(activity, 11));
		viewBone.setTextColor(this.getResources().getColor(R.color.gray_dark));
		viewBone.setTextTypeface(MTFonts.getMisoBold(activity));
		viewBone.setSize(MTUtils.getRatioForHeight(activity, 50));
		viewBone.setTitre(this.getResources().getString(R.string.os));
		viewBone.setLayoutParams(layoutParams);
		viewBone.construct();
		viewWeightsDetailsCircleLayout.addView(viewBone);
	}
	
	private void helpAction()
	{
		String title = this.getResources().getString(R.string.aide);
		String text;
		
		// The help text follows the type code of the dashboard's parent graphs view, and codes 0
		// to 6 each have their own string. Any other code, or a missing dashboard or graphs view,
		// falls back to the weight help text.
		if (dashboard != null && dashboard.getParentGraphsView() != null)
		{
			switch (dashboard.getParentGraphsView().getTypeDataInteger())
			{
				case 0:
					text = this.getResources().getString(R.string.overlay_poids);
					break;
				case 1:
					text = this.getResources().getString(R.string.overlay_masse_graisseuse);
					break;
				case 2:
					text = this.getResources().getString(R.string.overlay_masse_osseuse);
					break;
				case 3:
					text = this.getResources().getString(R.string.overlay_masse_hybride);
					break;
				case 4:
					text = this.getResources().getString(R.string.overlay_masse_musculaire);
					break;
				case 5:
					text = this.getResources().getString(R.string.overlay_masse_musculaire_hybride);
					break;
				case 6:
					text = this.getResources().getString(R.string.overlay_masse_graisseuse_hybride);
					break;
				default:
					text = this.getResources().getString(R.string.overlay_poids);
					break;
			}
		}
		else
		{
			text = this.getResources().getString(R.string.overlay_poids);
		}
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The popup is sized to fill its parent and is shown through the activity.
		final MTPopupHelp popup = new MTPopupHelp(activity, title, text, MTUtils.getRatioForHeight(activity, 400));
		popup.setLayoutParams(layoutParams);
		
		// Both buttons only close the popup; neither carries any other action.
		popup.setOnPopupListener(new MTPopupView.MTPopupListener()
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
	 * Treats weights.get(0) as the selected weigh-in and ignores the rest of the list. It can be
	 * called repeatedly, since each call overwrites the text views and rebuilds the gauges.
	 */
	public void reloadDatas(ArrayList<MTWeight> weights)
	{
		this.weights = weights;
		
		if (weights != null && weights.size() > 0)
		{
			MTWeight selectedWeight = weights.get(0);
			
			viewWeightsDetailsTopSubtitleTextView.setText(selectedWeight.getFormatDateHour());
			
			String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();
			
			// The weight is converted to the user's unit and formatted with two decimals in the
			// default locale, so 72.5 becomes "72.50", followed by a space and the unit.
			String text = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", selectedWeight.getWeight())) + " " + unit;
			SpannableStringBuilder textSpannable =  new SpannableStringBuilder(text);
			RelativeSizeSpan relativeSizeSpanBig = new RelativeSizeSpan(2.0f);
			
			// Doubles the size of everything before the unit, meaning the number and the trailing
			// space; indexOf finds the first occurrence of the unit text.
			textSpannable.setSpan(relativeSizeSpanBig, 0, text.indexOf(unit), 0);
			
			viewWeightsDetailsValueTopTextView.setText(textSpannable);
			
			// IMC
			String imcValue = String.format("%.1f", MTUtils.imcWithWeightAndSize(selectedWeight.getWeight(), activity.getUser().getSize())).replace(",", ".");
			String imcText = this.getResources().getString(R.string.imc) + " " + imcValue;
			
			if (imcView != null)
			{
				// The bar gets the unformatted value, computed a second time from the same weight
				// and the user's size.
				imcView.updateImcValue(MTUtils.imcWithWeightAndSize(selectedWeight.getWeight(), activity.getUser().getSize()));
			}
			
			SpannableStringBuilder imcSpannable =  new SpannableStringBuilder(imcText);
			
			ForegroundColorSpan foregroundColorSpanGray = new ForegroundColorSpan(this.getResources().getColor(R.color.gray_dark));
			ForegroundColorSpan foregroundColorSpanBlack = new ForegroundColorSpan(Color.BLACK);
			
			// The value part is drawn dark gray and the label before it black, with
			// indexOf(imcValue) marking the boundary.
			imcSpannable.setSpan(foregroundColorSpanGray, imcText.indexOf(imcValue), imcText.length(), 0);
			imcSpannable.setSpan(foregroundColorSpanBlack, 0, imcText.indexOf(imcValue), 0);
			
			viewWeightsDetailsTextView.setText(imcSpannable);
		}
		else
		{
			viewWeightsDetailsTopSubtitleTextView.setText("-");
			viewWeightsDetailsValueTopTextView.setText("-");
			
			String text = this.getResources().getString(R.string.imc) + " " + "-";
			SpannableStringBuilder textSpannable =  new SpannableStringBuilder(text);
			
			ForegroundColorSpan foregroundColorSpanGray = new ForegroundColorSpan(this.getResources().getColor(R.color.gray_dark));
			ForegroundColorSpan foregroundColorSpanBlack = new ForegroundColorSpan(Color.BLACK);
			
			// Empty state: the IMC line is split at the dash with the same gray and black colours.
			textSpannable.setSpan(foregroundColorSpanGray, text.indexOf("-"), text.length(), 0);
			textSpannable.setSpan(foregroundColorSpanBlack, 0, text.indexOf("-"), 0);
			
			viewWeightsDetailsTextView.setText(textSpannable);

		}
		
		// Circles are rebuilt last. An empty list passes null, which constructCircles shows as placeholders.
		constructCircles(weights != null && weights.size() > 0 ? weights.get(0) : null);
	}
}
