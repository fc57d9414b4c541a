/*
 * Shows a help overlay for the product scanner. It inflates a layout and scales each part. HTML
 * help text from a string resource is shown in a transparent WebView. Tapping the close label
 * calls helpAction on the scan fragment. The context is cast to MTMainActivity, so the view can
 * only be created inside that activity. The fragment can come from the constructor or from
 * setScanFragment, because the click handler reads the field only when tapped.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTNutritionScanFragment;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTNutritionHelpScanView extends RelativeLayout
{
	private MTMainActivity activity;
	private MTNutritionScanFragment scanFragment;
	
	/**
	 * This constructor leaves scanFragment null, so setScanFragment must be called before the
	 * close label is tapped, or the click throws a NullPointerException.
	 */
	public MTNutritionHelpScanView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		activity = (MTMainActivity) context;

		construct();
	}
	
	public MTNutritionHelpScanView(Context context, MTNutritionScanFragment fragment)
	{
		super(context);

		activity = (MTMainActivity) context;
		scanFragment = fragment;
		
		construct();
	}
	
	private void construct() 
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_help_scan, this, true);

		LinearLayout viewHelpScanContentLayout = (LinearLayout) findViewById(R.id.viewHelpScanContentLayout);
		MTUtils.scaleView(activity, viewHelpScanContentLayout, MTUtils.LayoutType.RelativeLayout);
		
		WebView viewHelpScanWebView = (WebView) findViewById(R.id.viewHelpScanWebView);
		MTUtils.scaleView(activity, viewHelpScanWebView, MTUtils.LayoutType.LinearLayout);
		
		viewHelpScanWebView.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType only exists from API 11, hence the version check; on those versions the
		// WebView is drawn with a software layer.
		if (Build.VERSION.SDK_INT >= 11)
		{
			viewHelpScanWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// The HTML comes from a string resource and is loaded with an empty base URL and no
		// history URL, using the UTF-8 encoding.
		viewHelpScanWebView.loadDataWithBaseURL("", getResources().getString(R.string.overlay_infos_nutrition_scan), "text/html", "UTF-8", null);

		View viewHelpScanViewSeparator = findViewById(R.id.viewHelpScanViewSeparator);
		MTUtils.scaleView(activity, viewHelpScanViewSeparator, MTUtils.LayoutType.LinearLayout);
		
		TextView viewHelpScanCloseTextView = (TextView) findViewById(R.id.viewHelpScanCloseTextView);
		MTUtils.scaleView(activity, viewHelpScanCloseTextView, MTUtils.LayoutType.LinearLayout);
		
		viewHelpScanCloseTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		viewHelpScanCloseTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The field is read at click time, so a fragment set after construction is still
				// used.
				scanFragment.helpAction();
			}
		});
	}

	public MTNutritionScanFragment getScanFragment()
	{
		return scanFragment;
	}

	public void setScanFragment(MTNutritionScanFragment scanFragment)
	{
		this.scanFragment = scanFragment;
	}	
}
