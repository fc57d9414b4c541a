/*
 * Shows one product out of a list through several parts: a swipeable pager with a row of page
 * dots, the category and product name, and a store notice with a bold part. Two tabs switch
 * between a presentation WebView and a specs WebView. Callers set items, category and
 * currentPosition before onActivityCreated. That method builds the views and dots, shows
 * currentPosition through loadAtState, sets the category name and then attaches the pager adapter.
 * The adapter receives this fragment and serves as the pager's page-change listener, and
 * loadAtState is public so that a product can be shown by index. currentMode records the open tab
 * and is the state that actionButton compares against.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTProductPagerAdapter;
import com.landato.wellnesscoach.models.MTProduct;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.ArrayList;

public class MTProductDetailFragment extends Fragment {
	
	// Constantes
	private final int TYPE_PRESENTATION      = 0;
	private final int TYPE_CARACTERISTIQUES  = 1;
	
	// Propriétés
	private MTMainActivity        activity;
	private ViewPager             produitDetailPager;
	/**
	 * Holds the page dots: constructPageControl adds one ImageView per item, and loadAtState turns
	 * them on or off.
	 */
	private LinearLayout          produitDetailPagerLayout;
	
	private TextView              produitDetailTypeTextView;
	private TextView              produitDetailNomTextView;
	
	private TextView              produitDetailPresentationTextView;
	private TextView              produitDetailCaracteristiquesTextView;
	
	/**
	 * Both WebViews hold the current product's content; the tab only changes which one is visible.
	 */
	private WebView               produitDetailPresentationWebView;
	private WebView               produitDetailCaracteristiquesWebView;
	
	// Adapter Pager -
	private MTProductPagerAdapter produitPagerAdapter;
	
	// Données
	private int                   category;
	/**
	 * Index into items of the shown product; it must be a valid index whenever items is non-empty,
	 * since loadAtState passes it to items.get.
	 */
	private int                   currentPosition;
	private ArrayList<MTProduct>  items;
	/**
	 * Starts at the presentation tab, so the first actionButton(TYPE_PRESENTATION) finds no change
	 * and the tab heights stay as the layout file defines them.
	 */
	private int                   currentMode      = TYPE_PRESENTATION;
		
	// Construction -
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: construct creates the dots that loadAtState colours and the views that
		// reloadDatas and reloadAdapter use.
		construct();
		reloadDatas();
		reloadAdapter();
	}
	
	public void onAttach(Activity act) {
		super.onAttach(act);
		activity = (MTMainActivity)act;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_produit_detail, null);
		return fragmentView;
	}
	
	// Construction
	private void construct() {
		
		initNavbar();
		
		// Vue
		TextView titleTextView = (TextView)getView().findViewById(R.id.produitDetailTitleTextView);
		MTUtils.scaleView(activity, titleTextView, LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		produitDetailTypeTextView = (TextView)getView().findViewById(R.id.produitDetailTypeTextView);
		MTUtils.scaleView(activity, produitDetailTypeTextView, LayoutType.RelativeLayout);
		produitDetailTypeTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		produitDetailNomTextView = (TextView)getView().findViewById(R.id.produitDetailNomTextView);
		MTUtils.scaleView(activity, produitDetailNomTextView, LayoutType.RelativeLayout);
		produitDetailNomTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		RelativeLayout pagerParentLayout = (RelativeLayout)getView().findViewById(R.id.produitDetailPagerParent);
		MTUtils.scaleView(activity, pagerParentLayout, LayoutType.LinearLayout);
		
		produitDetailPager = (ViewPager)getView().findViewById(R.id.produitDetailPager);
		produitDetailPagerLayout = (LinearLayout)getView().findViewById(R.id.produitDetailPagerLayout);
		MTUtils.scaleView(activity, produitDetailPagerLayout, LayoutType.RelativeLayout);
		
		TextView magasinTextView = (TextView)getView().findViewById(R.id.produitDetailMagasinTextView);
		MTUtils.scaleView(activity, magasinTextView, LayoutType.RelativeLayout);
		
		String mainText = getResources().getString(R.string.vous_pouvez_retrouver_produit);
		String boldText = getResources().getString(R.string.vous_pouvez_retrouver_produit_bold);
		
		final SpannableStringBuilder sb = new SpannableStringBuilder(mainText);
		
		// indexOf runs before the contains check, so it is -1 when the bold part is missing, but
		// then no span is set and the text keeps the view's default font. Example: mainText "Find
		// it at STORE" with boldText "STORE" gives index 11, a light span over 0 to 10 and a
		// semibold span over 11 to 16; the character at index 10 gets neither span.
		int index = mainText.indexOf(boldText);
		
		if (mainText.contains(boldText)) {
			sb.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), 0, index - 1, 0);
			sb.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), index, mainText.length(), 0);
		}
		
		magasinTextView.setText(sb);
		
		LinearLayout buttonsLayout = (LinearLayout)getView().findViewById(R.id.produitDetailButtonsLayout);
		MTUtils.scaleView(activity, buttonsLayout, LayoutType.LinearLayout);
		
		produitDetailPresentationTextView = (TextView)getView().findViewById(R.id.produitDetailPresentationTextView);
		MTUtils.scaleView(activity, produitDetailPresentationTextView, LayoutType.LinearLayout);
		produitDetailPresentationTextView.setText(getResources().getString(R.string.presentation).toUpperCase());
		produitDetailPresentationTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		produitDetailCaracteristiquesTextView = (TextView)getView().findViewById(R.id.produitDetailCaracteristiquesTextView);
		MTUtils.scaleView(activity, produitDetailCaracteristiquesTextView, LayoutType.LinearLayout);
		produitDetailCaracteristiquesTextView.setText(getResources().getString(R.string.caracteristique_techniques).toUpperCase());
		produitDetailCaracteristiquesTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		produitDetailPresentationWebView = (WebView)getView().findViewById(R.id.produitDetailPresentationWebView);
		// Colour 0 is fully transparent, so the fragment's background shows through, as the HTML
		// body is transparent too.
		produitDetailPresentationWebView.setBackgroundColor(0);
		
		// setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= 11)
			produitDetailPresentationWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		MTUtils.scaleView(activity, produitDetailPresentationWebView, LayoutType.LinearLayout);
		
		produitDetailCaracteristiquesWebView = (WebView)getView().findViewById(R.id.produitDetailCaracteristiquesWebView);
		produitDetailCaracteristiquesWebView.setBackgroundColor(0);
		
		if (Build.VERSION.SDK_INT >= 11)
			produitDetailCaracteristiquesWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		MTUtils.scaleView(activity, produitDetailCaracteristiquesWebView, LayoutType.LinearLayout);
		
		// Pager
		constructPageControl();
		
		loadAtState(currentPosition);
		
		// Buttons
		produitDetailPresentationTextView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionButton(TYPE_PRESENTATION);
			}
		});
		
		produitDetailCaracteristiquesTextView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				actionButton(TYPE_CARACTERISTIQUES);
			}
		});
	}
	
	// Construction page control
	private void constructPageControl() {
		
		// Cleared first, so calling it again never stacks dots on top of those from an earlier
		// list.
		produitDetailPagerLayout.removeAllViews();
		
		if ((items != null) && (items.size() > 0)) {
			
			for (int i = 0; i <= items.size() - 1; i++) {
				
				// Each dot is 8 by 8 scaled units, with a scaled left margin of 9 on every dot but
				// the first: 3 items give margins 0, 9 and 9.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 8), MTUtils.getRatioForHeight(activity, 8));
				int leftMargin = (i != 0) ? MTUtils.getRatioForHeight(activity, 9) : 0;
				params.setMargins(leftMargin, 0, 0, 0);
				
				ImageView pageView = new ImageView(activity);
				// All dots start off; loadAtState turns on the one for the shown product.
				pageView.setBackgroundResource(R.drawable.page_control_produit_off);
				pageView.setLayoutParams(params);
				
				produitDetailPagerLayout.addView(pageView);
			}
		}
	}
	
	// Action bouton -
	private void actionButton(int buttonId) {
		
		// Does nothing if the tab is already open, so repeated taps cause no layout pass.
		if (buttonId != currentMode) {
			
			currentMode = buttonId;
			
			int presentationHeight;
			int caracteristiquesHeight;
			
			if (currentMode == TYPE_PRESENTATION) {
				
				// The open tab is 48 high with semibold text, and the other tab is 38 high with
				// light text.
				presentationHeight           = MTUtils.getRatioForHeight(activity, 48);
				caracteristiquesHeight       = MTUtils.getRatioForHeight(activity, 38);
				
				produitDetailPresentationTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				produitDetailCaracteristiquesTextView.setTypeface(MTFonts.getOpenLight(activity));
				
				produitDetailPresentationWebView.setVisibility(View.VISIBLE);
				produitDetailCaracteristiquesWebView.setVisibility(View.GONE);
				
			} else {
				
				presentationHeight           = MTUtils.getRatioForHeight(activity, 38);
				caracteristiquesHeight       = MTUtils.getRatioForHeight(activity, 48);
				
				produitDetailPresentationTextView.setTypeface(MTFonts.getOpenLight(activity));
				produitDetailCaracteristiquesTextView.setTypeface(MTFonts.getOpenSemibold(activity));
				
				produitDetailPresentationWebView.setVisibility(View.GONE);
				produitDetailCaracteristiquesWebView.setVisibility(View.VISIBLE);
			}
			
			// The params are changed in place, so the requestLayout calls below are needed for the
			// new heights to take effect.
			LinearLayout.LayoutParams presentationParams = (LinearLayout.LayoutParams)produitDetailPresentationTextView.getLayoutParams();
			presentationParams.height = presentationHeight;
			LinearLayout.LayoutParams caracteristiquesParams = (LinearLayout.LayoutParams)produitDetailCaracteristiquesTextView.getLayoutParams();
			caracteristiquesParams.height = caracteristiquesHeight;
			
			produitDetailPresentationTextView.requestLayout();
			produitDetailCaracteristiquesTextView.requestLayout();
		}
	}
	
	// Datas
	public void loadAtState(int state) {
		
		// Null or empty items leave everything unchanged, currentPosition included.
		if ((items != null) && (items.size() > 0)) {
			
			currentPosition = state;
			
			if (produitDetailPagerLayout.getChildCount() > 0) {
				
				// Each dot is reset to off, and only the one at currentPosition is turned on.
				for (int i = 0; i <= produitDetailPagerLayout.getChildCount() - 1; i++) {
					
					if (produitDetailPagerLayout.getChildAt(i) instanceof ImageView) {
						
						ImageView pageImageView = (ImageView)produitDetailPagerLayout.getChildAt(i);
						pageImageView.setBackgroundResource(R.drawable.page_control_produit_off);
						if (i == currentPosition)
							pageImageView.setBackgroundResource(R.drawable.page_control_produit_on);
					}
				}
			}
			
			produitDetailNomTextView.setText(items.get(currentPosition).getName());
			
			// Loading about:blank first clears the previous product's page before the new HTML
			// arrives.
			produitDetailPresentationWebView.loadUrl("about:blank");
			produitDetailCaracteristiquesWebView.loadUrl("about:blank");
			
			// Présentation
			String style = "*{-webkit-touch-callout:none;-webkit-user-select:none;} a{color:#000000}";
			
			String htmlPresentation = "<html>";
			htmlPresentation += "<meta charset=\"utf-8\">";
			htmlPresentation += "<style>" + style + "</style>";
			htmlPresentation += "<body style=\"color:#000000;background-color:transparent;font-family:OpenSans-Light;font-size:11px;margin:0px;\">";
			// The summary HTML is put inside the body as is; the specs below get the same wrapper.
			htmlPresentation += items.get(currentPosition).getSummary();
			htmlPresentation += "</body></html>";
			
			// Loaded with a null base URL and a null history URL, as UTF-8 HTML.
			produitDetailPresentationWebView.loadDataWithBaseURL(null, htmlPresentation, "text/html", "UTF-8", null);
			
			// Caracteristiques
			String htmlCaracteristiques = "<html>";
			htmlCaracteristiques += "<meta charset=\"utf-8\">";
			htmlCaracteristiques += "<style>" + style + "</style>";
			htmlCaracteristiques += "<body style=\"color:#000000;background-color:transparent;font-family:OpenSans-Light;font-size:11px;margin:0px;\">";
			htmlCaracteristiques += items.get(currentPosition).getSpecs();
			htmlCaracteristiques += "</body></html>";
			
			produitDetailCaracteristiquesWebView.loadDataWithBaseURL(null, htmlCaracteristiques, "text/html", "UTF-8", null);
			
			// Returns to the presentation tab on every product change; on first load this does
			// nothing, since currentMode already equals it.
			actionButton(TYPE_PRESENTATION);
		}
	}
	
	private void reloadAdapter() {
		
		// The adapter gets the items and this fragment, and its viewPager field is set before
		// setAdapter; it is then also registered as the page-change listener.
		produitPagerAdapter = new MTProductPagerAdapter(activity, items, this);
		produitPagerAdapter.viewPager = produitDetailPager;
		produitDetailPager.setAdapter(produitPagerAdapter);
		// Opens the pager on currentPosition, to match what loadAtState has already shown.
		produitDetailPager.setCurrentItem(currentPosition);
		produitDetailPager.setOnPageChangeListener(produitPagerAdapter);
	}
	
	// Navbar
	public void initNavbar() {
		
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
		// The default navbar shows the menu and back button but no back text; the bar height and
		// the main frame top margin both use the scaled value of 54.
		activity.getNavDefaultBackTextView().setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		relativeParams.height = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		marginParams.topMargin  = MTUtils.getRatioForHeight(activity, 54);
	}
	
	// Données
	public void reloadDatas() {
		
		// The category name comes from MTProductDAO by category id, and it is only set when there
		// is a product to show.
		if ((items != null) && (items.size() > 0))
			produitDetailTypeTextView.setText(MTProductDAO.getCategoryName(activity, category));
	}
	
	// Getter
	public int getCategory(){
		return category;
	}
	
	public int getCurrentMode(){
		return currentMode;
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}
	
	public ArrayList<MTProduct> getItems() {
		return items;
	}
	
	// Setter
	public void setCategory(int category) {
		this.category = category;
	}
	
	/**
	 * Sets the mode without touching the views; the next actionButton call compares against this
	 * value.
	 */
	public void setCurrentMode(int currentMode) {
		this.currentMode = currentMode;
	}
	
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	
	/**
	 * Must be set before onActivityCreated; the list reference is stored as given, so later
	 * changes to that list show up here.
	 */
	public void setItems(ArrayList<MTProduct> items) {
		this.items = items;
	}
}
