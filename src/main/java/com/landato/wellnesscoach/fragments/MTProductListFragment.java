/*
 * Lists the products of one category and opens the detail of a tapped product. The caller sets
 * category and items before pushing the fragment. In onActivityCreated, construct() sets up the
 * navigation bar, scales the views and stores the list container and type label; reloadDatas()
 * then fills the container and sets the category title. construct() must run first, since
 * reloadDatas() uses the two fields it assigns. A tap passes the same list, the category and the
 * row's index to MTProductDetailFragment.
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
import android.widget.LinearLayout;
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
import com.landato.wellnesscoach.views.MTProductView;

import java.util.ArrayList;

public class MTProductListFragment extends Fragment implements OnClickListener {

	private MTMainActivity activity;

	/**
	 * This is the list the caller handed in, kept by reference and passed on as is to the detail
	 * fragment. Null or empty gives an empty list on screen.
	 */
	private ArrayList<MTProduct> items;
	/**
	 * Category id from the home screen tile. It stays 0 if setCategory is never called, and
	 * reloadDatas still looks it up by name.
	 */
	private int category;

	private LinearLayout produitListeParent;
	private TextView produitListeTypeTextView;

	private void construct() {
		
		initNavbar();

		final TextView titleTextView = (TextView) getView().findViewById(R.id.produitListeTitleTextView);
		MTUtils.scaleView(activity, titleTextView, LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));

		produitListeParent = (LinearLayout) getView().findViewById(R.id.produitListeParent);
		MTUtils.scaleView(activity, produitListeParent, LayoutType.LinearLayout);

		produitListeTypeTextView = (TextView) getView().findViewById(R.id.produitListeTypeTextView);
		MTUtils.scaleView(activity, produitListeTypeTextView, LayoutType.LinearLayout);

		final View separatorView = getView().findViewById(R.id.produitSeparator);
		MTUtils.scaleView(activity, separatorView, LayoutType.LinearLayout);
	}
	
	// Place tous les elements propres a l'affichage de la navBar
		public void initNavbar() {
			
			activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
			activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
			activity.getNavMenuImageView().setVisibility(View.VISIBLE);
			activity.getNavBackButtonLayout().setVisibility(View.GONE);
			// Unlike the home screen, this screen always shows the back button and hides its text.
			activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
			activity.getNavDefaultBackTextView().setVisibility(View.GONE);
			
			// Change la taille de la navbar
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
			params.height = MTUtils.getRatioForHeight(activity, 54);
			
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
			params1.topMargin = MTUtils.getRatioForHeight(activity, 54);
		}

	private void reloadDatas() {
		// One LayoutParams object, full width with a scaled height of 95, is shared by every row.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 95));

		// Clearing first means a second call rebuilds the rows instead of appending duplicates.
		produitListeParent.removeAllViews();

		if (items != null && items.size() > 0) {
			int i = 0;

			for (MTProduct model : items) {
				final MTProductView view = new MTProductView(activity, model);
				view.setLayoutParams(params);
				// The tag is the row's index in items, which onClick passes to the detail fragment
				// as its current position.
				view.setTag(i);
				view.setOnClickListener(this);

				produitListeParent.addView(view);

				i++;
			}
		}

		String type = MTProductDAO.getCategoryName(activity, category).toUpperCase();
		
		// Suffixe "connectes" ou "connectees" selon le nom de la categorie
		final String connectesText = getResources().getString(R.string.connectes).toUpperCase();
		// The suffix defaults to the connectes string and switches to connectees only when the
		// name lacks the first and contains the second.
		String suffix = connectesText;
		if (!type.contains(connectesText)) {
			if (type.contains(getResources().getString(R.string.connectees).toUpperCase())) {
				suffix = getResources().getString(R.string.connectees).toUpperCase();
			}
		}
		
		// Debut en semibold, suffixe en light
		final SpannableStringBuilder builderSpan = new SpannableStringBuilder(type);
		// Here the start of the name is semibold and the text from the suffix on is light, the
		// reverse of the home screen. If neither suffix is present, no span is set.
		if (type.contains(suffix)) {
			builderSpan.setSpan(
					new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, type.indexOf(suffix), 0);
			builderSpan.setSpan(
					new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), type.indexOf(suffix), type.length(), 0);
		}
		
		produitListeTypeTextView.setText(builderSpan);
	}

	public int getCategory() {
		return category;
	}

	public ArrayList<MTProduct> getItems() {
		return items;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(int category) {
		this.category = category;
	}

	public void setItems(ArrayList<MTProduct> items) {
		this.items = items;
	}

	// **********************************
	// LISTENERS
	// **********************************

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.construct();
		this.reloadDatas();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MTMainActivity) activity;
	}

	@Override
	public void onClick(View v) {

		if (v instanceof MTProductView) {
			if (v.getTag() != null) {
				final MTProductDetailFragment fragment = new MTProductDetailFragment();
				fragment.setItems(items);
				fragment.setCategory(category);
				// The tag was set from the int index, so it is an Integer and the cast holds.
				fragment.setCurrentPosition((Integer) v.getTag());
				
				this.activity.pushFragment(fragment, true);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_produit_liste, null);

		return view;
	}

}
