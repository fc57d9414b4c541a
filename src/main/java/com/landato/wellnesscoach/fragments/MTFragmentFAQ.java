/*
 * Shows a web page in a WebView with JavaScript turned on, loading the URL that was stored with
 * setUrl. onAttach keeps the host activity cast to MTMainActivity, and onCreateView inflates the
 * layout. onActivityCreated then calls construct, which styles the title and loads the URL, so
 * setUrl has to be called before the fragment reaches onActivityCreated. initNavbar is public and
 * is not called from inside this class; it switches the host's bar to the default layout.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTFragmentFAQ extends Fragment {
	private MTMainActivity activity;
	/**
	 * Read only once, in construct; changing it after the view is built does not reload the page.
	 */
	private String url;
	private boolean fromMenu;


	/**
	 * Runs from onActivityCreated, when getView() is no longer null and onAttach has already set
	 * activity, which the scaling and font calls need.
	 */
	private void construct() {

		WebView faqWebView = (WebView) getView().findViewById(R.id.webViewFaq);
		faqWebView.getSettings().setJavaScriptEnabled(true);

		TextView assistantTextView = (TextView) getView().findViewById(R.id.titleAssistance);
		MTUtils.scaleView(activity, assistantTextView, MTUtils.LayoutType.LinearLayout);
		assistantTextView.setTypeface(MTFonts.getOpenLight(activity));

		faqWebView.loadUrl(this.url);

	}

	public String getUrl() {
		return url;
	}

	public void initNavbar() {

		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);

		// Navigation Menu
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		// The menu icon is always shown here, while the default back button is shown only when
		// fromMenu is false.
		activity.getNavDefaultBackButtonLayout().setVisibility(fromMenu ? View.GONE : View.VISIBLE);

		// Scale the navigation bar
		((RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams()).height = MTUtils.getRatioForHeight(activity, 54);
		((RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 54);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		construct();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting activity is not an MTMainActivity.
		this.activity = (MTMainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root parameters are not resolved against a
		// container; the fragment manager attaches the returned view.
		return inflater.inflate(R.layout.fragment_faq, null);
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
