/*
 * Builds the product home screen and sends the user on to a category list. Once the host activity
 * exists, construct() sets up the navigation bar, scales each view with MTUtils.scaleView, applies
 * fonts, and builds spanned titles in which the part matching a second string resource is semibold
 * and the rest light. The four category tiles carry integer tags. onClick reads the tapped tile's
 * tag, loads that category's products through MTProductDAO and pushes an MTProductListFragment
 * holding both. The activity field is set in onAttach, which the fragment lifecycle runs before
 * onActivityCreated, so construct() can rely on it.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTProduct;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.ArrayList;

/**
 * The fragment is the one click listener for all four category tiles, so onClick can tell them
 * apart only by the tag each tile carries.
 */
public class MTProductHomeFragment extends Fragment implements
		OnClickListener {

	/**
	 * Host activity, cast in onAttach. It is null until then, and construct(), initNavbar() and
	 * onClick all dereference it.
	 */
	private MTMainActivity activity;
	
	// A TRUE, le bouton de back de la navbar est masque
	private boolean fromMenu;

	/**
	 * Construction de la page
	 */
	private void construct() {
		
		// Initialisation de la page
		initNavbar();
		
		// Titre
		final TextView titleTextView = (TextView) getView().findViewById(R.id.produitHomeTitleTextView);
		MTUtils.scaleView(activity, titleTextView, LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));
			
		final RelativeLayout pesePersonneLayout = (RelativeLayout) getView().findViewById(R.id.produitHomePesePersonneImageView);
		MTUtils.scaleView(activity, pesePersonneLayout, LayoutType.LinearLayout);

		final ImageView pesePersonnePlusImageView = (ImageView) getView().findViewById(R.id.produitHomePesePersonnePlusImageView);
		MTUtils.scaleView(activity, pesePersonnePlusImageView, LayoutType.RelativeLayout);

		final TextView pesePersonneTextView = (TextView) getView().findViewById(R.id.produitHomePesePersonneTextView);
		MTUtils.scaleView(activity, pesePersonneTextView, LayoutType.RelativeLayout);
		// This semibold face is replaced by the light face further down, before the spanned text
		// is set, so only the span keeps part of the text semibold.
		pesePersonneTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		final RelativeLayout contentLayout = (RelativeLayout) getView().findViewById(R.id.produitHomeContentLayout);
		MTUtils.scaleView(activity, contentLayout, LayoutType.LinearLayout);
		
		final RelativeLayout braceletsLayout = (RelativeLayout) getView().findViewById(R.id.produitHomeBraceletsLayout);
		MTUtils.scaleView(activity, braceletsLayout, LayoutType.RelativeLayout);

		final ImageView braceletsImageView = (ImageView) getView().findViewById(R.id.produitHomeBraceletsImageView);
		MTUtils.scaleView(activity, braceletsImageView, LayoutType.RelativeLayout);
		
		final ImageView braceletsPlusImageView = (ImageView) getView().findViewById(R.id.produitHomeBraceletsPlusImageView);
		MTUtils.scaleView(activity, braceletsPlusImageView, LayoutType.RelativeLayout);
		
		final TextView braceletsTextView = (TextView) getView().findViewById(R.id.produitHomeBraceletsTextView);
		MTUtils.scaleView(activity, braceletsTextView, LayoutType.RelativeLayout);
		// As with the weighing text, the light face set below replaces this one, and the span
		// supplies the semibold part.
		braceletsTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		final RelativeLayout tensiometresLayout = (RelativeLayout) getView().findViewById(R.id.produitHomeTensiometresLayout);
		MTUtils.scaleView(activity, tensiometresLayout, LayoutType.RelativeLayout);
		
		final ImageView tensiometresPlusImageView = (ImageView) getView().findViewById(R.id.produitHomeTensiometresPlusImageView);
		MTUtils.scaleView(activity, tensiometresPlusImageView, LayoutType.RelativeLayout);
		
		final ImageView tensiometresImageView = (ImageView) getView().findViewById(R.id.produitHomeTensiometresImageView);
		MTUtils.scaleView(activity, tensiometresImageView, LayoutType.RelativeLayout);
		
		final TextView tensiometresTextView = (TextView) getView().findViewById(R.id.produitHomeTensiometresTextView);
		MTUtils.scaleView(activity, tensiometresTextView, LayoutType.RelativeLayout);
		tensiometresTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		final RelativeLayout linkLayout = (RelativeLayout) getView().findViewById(R.id.produitHomeLinkLayout);
		MTUtils.scaleView(activity, linkLayout, LayoutType.RelativeLayout);
		// The page opened is the tous_nos_produits_bold string lowercased, so that resource's text
		// also serves as the address passed to MTUtils.loadUrl. Rewording it changes where the
		// link goes.
		linkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ouvre le site
				MTUtils.loadUrl(activity, getResources().getString(R.string.tous_nos_produits_bold).toLowerCase());
			}
		});
		
		final ImageView balanceImageView = (ImageView) getView().findViewById(R.id.produitHomeBalanceImageView);
		MTUtils.scaleView(activity, balanceImageView, LayoutType.RelativeLayout);

		final TextView balanceTextView = (TextView) getView().findViewById(R.id.produitHomeBalanceTextView);
		MTUtils.scaleView(activity, balanceTextView, LayoutType.RelativeLayout);
		// Semibold is the face the balance text keeps wherever no span covers it. That is the
		// whole text when the highlight is not found below.
		balanceTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		final RelativeLayout balanceLayout = (RelativeLayout) getView().findViewById(R.id.produitHomeBalanceLayout);
		MTUtils.scaleView(activity, balanceLayout, LayoutType.RelativeLayout);
		
		final ImageView balanceAccessoryImageView = (ImageView) getView().findViewById(R.id.produitHomeBalanceAccessoryImageView);
		MTUtils.scaleView(activity, balanceAccessoryImageView, LayoutType.RelativeLayout);

		final ImageView linkImageView = (ImageView) getView().findViewById(R.id.produitHomeLinkImageView);
		MTUtils.scaleView(activity, linkImageView, LayoutType.RelativeLayout);
		
		final TextView linkTextView = (TextView) getView().findViewById(R.id.produitHomeLinkTextView);
		MTUtils.scaleView(activity, linkTextView, LayoutType.RelativeLayout);
		// The link text keeps this semibold face on any character that no span covers, such as the
		// one just before the bold part.
		linkTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		// Titles and highlight strings are uppercased the same way, so the contains and indexOf
		// checks below compare like with like. When a highlight is missing from its title, no span
		// is set and the title shows in the view's own face.
		final String peseConnectesTitle = getResources().getString(R.string.peses_connectes_bold).toUpperCase();
		final String decouvrezTensiometresTitle = getResources().getString(R.string.decouvrez_tensiometres_bold).toUpperCase();
		final String braceletsTitle = getResources().getString(R.string.bracelets_podometres_connectes).toUpperCase();
		final String allProductsTitle = getResources().getString(R.string.tous_nos_produits).toUpperCase();
		final String allProductsBoldText = getResources().getString(R.string.tous_nos_produits_bold).toUpperCase();
		final String pesePersonnesText = getResources().getString(R.string.peses_personnes).toUpperCase();
		
		// Texte en light, seule la partie mise en avant est en semibold
		pesePersonneTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// The semibold span runs from the first occurrence of the highlight to its end. With the
		// highlight at index 4 and 15 characters long, the span covers indices 4 to 19, end
		// exclusive.
		final SpannableStringBuilder builderSpan3 = new SpannableStringBuilder(peseConnectesTitle);
		
		if (peseConnectesTitle.contains(pesePersonnesText)) {
			builderSpan3.setSpan(
					new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 
					peseConnectesTitle.indexOf(pesePersonnesText), 
					peseConnectesTitle.indexOf(pesePersonnesText) + pesePersonnesText.length(), 0);
		}

		pesePersonneTextView.setText(builderSpan3);
		
		final String tensiometresText = getResources().getString(R.string.tensiometres).toUpperCase();

		tensiometresTextView.setTypeface(MTFonts.getOpenLight(activity));

		final SpannableStringBuilder builderSpan2 = new SpannableStringBuilder(decouvrezTensiometresTitle);
		
		if (decouvrezTensiometresTitle.contains(tensiometresText)) {
			builderSpan2.setSpan(
					new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 
					decouvrezTensiometresTitle.indexOf(tensiometresText), decouvrezTensiometresTitle.indexOf(tensiometresText) + tensiometresText.length(), 0);
		}

		tensiometresTextView.setText(builderSpan2);
		
		final String braceletsPodometresText = getResources().getString(R.string.bracelets_podometres).toUpperCase();

		braceletsTextView.setTypeface(MTFonts.getOpenLight(activity));

		final SpannableStringBuilder builderSpan1 = new SpannableStringBuilder(braceletsTitle);
		
		if (braceletsTitle.contains(braceletsPodometresText)) {
			builderSpan1.setSpan(
					new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 
					braceletsTitle.indexOf(braceletsPodometresText), 
					braceletsTitle.indexOf(braceletsPodometresText) + braceletsPodometresText.length(), 0);
		}

		braceletsTextView.setText(builderSpan1);

		// Balance
		final String balanceTitle = getResources().getString(R.string.decouvrez_les) + "\n" + getResources().getString(R.string.balances_connectees);
		// Only the highlight is uppercased here, and the spans below are set only when it occurs
		// in balanceTitle as built. When decouvrez_les has n characters and does not contain the
		// highlight, the match starts at n + 1, just past the line break. The first line is then
		// light, and everything from the match to the end is semibold.
		final String balancesConnecteesText = getResources().getString(R.string.balances_connectees).toUpperCase();

		final SpannableStringBuilder builderSpan6 = new SpannableStringBuilder(balanceTitle);

		if (balanceTitle.contains(balancesConnecteesText)) {
			builderSpan6.setSpan(
					new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), 0, balanceTitle.indexOf(balancesConnecteesText), 0);
			builderSpan6.setSpan(
					new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), balanceTitle.indexOf(balancesConnecteesText), balanceTitle.length(), 0);
		}
		balanceTextView.setText(builderSpan6);
		
		final SpannableStringBuilder builderSpan7 = new SpannableStringBuilder(allProductsTitle);
		if (allProductsTitle.contains(allProductsBoldText)) {
			// With the bold text at position 5, the light span covers indices 0 to 3. Index 4, the
			// assumed space, gets no span and shows in the view's semibold face.
			final int position = allProductsTitle.indexOf(allProductsBoldText);

			// Attention : suppose un caractere (espace) juste avant le texte en gras
			builderSpan7.setSpan(
					new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), 0, 
					position - 1, 0);
			builderSpan7.setSpan(
					new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 
					position, allProductsTitle.length(), 0);
		}
		linkTextView.setText(builderSpan7);

		// Set Tag (categorie de produits)
		pesePersonneLayout.setTag(1);
		// Tags are category ids passed unchanged to MTProductDAO.getProductsForCategory and
		// MTProductListFragment.setCategory. They are autoboxed Integers, which is what the casts
		// in onClick expect.
		braceletsLayout.setTag(3);
		tensiometresLayout.setTag(2);
		balanceLayout.setTag(4);

		// The link tile is not in this list: it has no tag and its own listener, so it never
		// reaches onClick.
		pesePersonneLayout.setOnClickListener(this);
		braceletsLayout.setOnClickListener(this);
		tensiometresLayout.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);
	}
	
	// Place tous les elements propres a l'affichage de la navBar
	public void initNavbar() {
		
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		// fromMenu is read only here, when construct() runs in onActivityCreated. setFromMenu must
		// therefore be called before the fragment is pushed for the back button to be hidden.
		activity.getNavDefaultBackButtonLayout().setVisibility(fromMenu == true ? View.GONE : View.VISIBLE);
		
		// Change la taille de la navbar
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		// The nav bar height and the main frame's top margin use the same 54-based ratio, so
		// content starts right under the bar. Changing one without the other makes them overlap or
		// leaves a gap.
		params.height = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		params1.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}

	/**
	 * @return the fromMenu
	 */
	public boolean isFromMenu() {
		return fromMenu;
	}

	/**
	 * @param fromMenu the fromMenu to set
	 */
	public void setFromMenu(boolean fromMenu) {
		this.fromMenu = fromMenu;
	}

	// **********************************
	// LISTENERS
	// **********************************
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// construct() calls getView(), which is non-null only after onCreateView has returned, so
		// it cannot move earlier, for example into onAttach.
		this.construct();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		this.activity = (MTMainActivity) activity;
	}

	@Override
	public void onClick(View v) {

		// Views without a tag are ignored; only the four tiles are wired to this listener.
		if (v.getTag() != null) {
			// Products are queried here, at click time, and handed to the list fragment, which
			// shows them without querying again. The same tag becomes its category, so its title
			// matches the list.
			final ArrayList<MTProduct> items = MTProductDAO.getProductsForCategory(activity, (Integer)v.getTag());
			
			MTProductListFragment fragment = new MTProductListFragment();
			fragment.setCategory((Integer)v.getTag());
			fragment.setItems(items);
	
			this.activity.pushFragment(fragment, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with a null root means the inflater does not apply the layout_ attributes on
		// the layout's root.
		View view = inflater.inflate(R.layout.fragment_produit_home, null);

		return view;
	}

}
