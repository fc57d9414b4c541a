/*
 * Third step of the subscription flow: after styling the step header as step 2 does, it serialises
 * the MTPremium passed in from step 2 to JSON and posts it from a WebView to kServiceOrder,
 * showing a progress bar until the page finishes. The WebViewClient intercepts each navigation the
 * page attempts; a URL containing "ordersuccess" counts as success and any other as failure, and
 * either way nextAction pushes MTPremiumSuscribe4Fragment with that result and the same premium
 * object. The premium must therefore be set before onActivityCreated runs.
 */
package com.landato.wellnesscoach.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTPremium;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import org.apache.http.util.EncodingUtils;

public class MTPremiumSuscribe3Fragment extends Fragment {
	
	//
	// VARIABLES
	//
	
	public static String kServiceOrder = "https://shop.example/mobileapp/order.php";
	
	/**
	 * The host must be MTMainActivity, as in step 2; onAttach casts to it and throws
	 * ClassCastException otherwise.
	 */
	private MTMainActivity activity;
	
	private ProgressBar premiumSuscribe3Loader;
	private WebView premiumSuscribe3WebView;
	
	private MTPremium premium;
	
	
	//
	// GETTERS AND SETTERS
	//
	
	public MTPremium getPremium() {
		return premium;
	}

	public void setPremium(MTPremium premium) {
		this.premium = premium;
	}
	

	//
	// OVERRIDES
	//
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = (MTMainActivity) activity;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_premium_suscribe_3, null);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MTTracking.trackView(activity, "Souscription étape 3 : visite");
		
		construct();
		
	}
	
	
	//
	// METHODS
	//
	
	public void initNavbar() {
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		
		activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackTextView().setVisibility(View.VISIBLE);
		
		LayoutParams navLayoutParams = (LayoutParams) activity.getNavLayoutParent().getLayoutParams();
		navLayoutParams.height = MTUtils.getRatioForHeight(activity, 54);
		
		LayoutParams mainLayoutParams = (LayoutParams) activity.getMainFrame().getLayoutParams();
		mainLayoutParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
		
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void construct() {
		initNavbar();
		
		TextView titleTextView = (TextView) getView().findViewById(R.id.premiumSuscribe3TitleTextView);
		MTUtils.scaleView(activity, titleTextView, LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// steps
		ImageView stepImageView = (ImageView) getView().findViewById(R.id.premiumSuscribe3StepImageView);
		MTUtils.scaleView(activity, stepImageView, LayoutType.LinearLayout);
		
		LinearLayout stepTextLayout = (LinearLayout) getView().findViewById(R.id.premiumSuscribe3StepTextLayout);
		MTUtils.scaleView(activity, stepTextLayout, LayoutType.LinearLayout);
		
		TextView stepInfoTextView = (TextView) getView().findViewById(R.id.premiumSuscribe3StepInfoTextView);
		MTUtils.scaleView(activity, stepInfoTextView, LayoutType.LinearLayout);
		stepInfoTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView stepRecapTextView = (TextView) getView().findViewById(R.id.premiumSuscribe3StepRecapTextView);
		MTUtils.scaleView(activity, stepRecapTextView, LayoutType.LinearLayout);
		stepRecapTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView stepPaiementTextView = (TextView) getView().findViewById(R.id.premiumSuscribe3StepPaiementTextView);
		MTUtils.scaleView(activity, stepPaiementTextView, LayoutType.LinearLayout);
		// Payment is the highlighted step here, set in semibold while the other three labels stay
		// light.
		stepPaiementTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView stepConfirmTextView = (TextView) getView().findViewById(R.id.premiumSuscribe3StepConfirmTextView);
		MTUtils.scaleView(activity, stepConfirmTextView, LayoutType.LinearLayout);
		stepConfirmTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// content
		View separatorView = (View) getView().findViewById(R.id.premiumSuscribe3SeparatorView);
		MTUtils.scaleView(activity, separatorView, LayoutType.LinearLayout);
		
		RelativeLayout contentLayout = (RelativeLayout) getView().findViewById(R.id.premiumSuscribe3ContentLayout);
		MTUtils.scaleView(activity, contentLayout, LayoutType.LinearLayout);
		
		premiumSuscribe3Loader = (ProgressBar) getView().findViewById(R.id.premiumSuscribe3Loader);
		MTUtils.scaleView(activity, premiumSuscribe3Loader, LayoutType.RelativeLayout);
		
		premiumSuscribe3WebView = (WebView) getView().findViewById(R.id.premiumSuscribe3WebView);
		premiumSuscribe3WebView.getSettings().setJavaScriptEnabled(true);
		MTUtils.scaleView(activity, premiumSuscribe3WebView, LayoutType.RelativeLayout);
		
		// Transparent background with software layer rendering; the version check keeps
		// setLayerType, added in Honeycomb, off older devices, and the NewApi suppression covers
		// that call.
		premiumSuscribe3WebView.setBackgroundColor(Color.TRANSPARENT);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			premiumSuscribe3WebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
        premiumSuscribe3WebView.getSettings().setJavaScriptEnabled(true); 
        premiumSuscribe3WebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the loader once a page load completes; it stays visible until then.
				premiumSuscribe3Loader.setVisibility(View.GONE);
				
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Errors are only printed to standard output; the flow neither retries nor leaves
				// this screen.
				System.out.println(failingUrl);
			}
			
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true stops the WebView from loading the new URL itself; each
            	// intercepted navigation pushes a new step 4 fragment, whose result depends only
            	// on whether the URL contains "ordersuccess".
            	nextAction(url.contains("ordersuccess"));
            	return true;
            }        	
        	
        });
        
        // Throws NullPointerException if setPremium was never called.
        String jsonString = premium.toJSON();
        // strip escaping so nested JSON objects are posted as objects, not strings
        if(jsonString != null && jsonString.length() > 0){
        	// For example, {"a":"{\"b\":1}"} first loses its backslashes to become
        	// {"a":"{"b":1}"}, then the quote-brace pairs collapse to give {"a":{"b":1}}; any
        	// backslash inside an ordinary value is dropped too.
        	jsonString = jsonString.replaceAll("\\\\", "").replace("\"{", "{").replace("}\"", "}");
        }
        byte[] jsonBytes = EncodingUtils.getBytes(jsonString, "BASE64");
		// The bytes form the POST body; the response page then drives the redirects handled by
		// shouldOverrideUrlLoading.
		premiumSuscribe3WebView.postUrl(kServiceOrder, jsonBytes);
		
	}
	
	/**
	 * Hands the result and the same premium instance to step 4 and pushes it through the host
	 * activity.
	 */
	private void nextAction(boolean success) {
		MTPremiumSuscribe4Fragment fragment = new MTPremiumSuscribe4Fragment();
		fragment.setSuccess(success);
		fragment.setPremium(premium);
		activity.pushFragment(fragment, true);
		
	}
	
}
