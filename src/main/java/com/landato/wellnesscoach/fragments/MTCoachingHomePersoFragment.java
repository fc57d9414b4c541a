/*
 * Shows the personalised coaching home for the user's coaching category: a category picture and
 * title, a list of articles revealed five at a time, an optional premium view, and an expiry
 * overlay once the coaching period has run out. When the activity is created, the category id is
 * read from the coaching DAO, construct() looks up, scales and styles the views and wires the
 * buttons, and then reloadDatas() loads the articles and their unblocked subset and builds the
 * first page. The fields items, newItems and index are shared by reloadDatas, constructConseils
 * and the "see more" listener. construct() must run before reloadDatas() because reloadDatas
 * writes into views that construct() looks up. Tapping an article opens a game screen or a card
 * screen, depending on the article's content type.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTArticle;
import com.landato.wellnesscoach.sqlite.MTCoachingDAO;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTArticleView;
import com.landato.wellnesscoach.views.MTCoachingExpireView;
import com.landato.wellnesscoach.views.MTNutritionnisteView;

import java.util.ArrayList;

public class MTCoachingHomePersoFragment extends Fragment implements OnClickListener {
	private MTMainActivity activity;
	/**
	 * Category currently shown; it is written by reloadDatas and passed on by the restart button,
	 * and stays 0 until the first reload.
	 */
	private int categoryId = 0;
	
	private TextView coachingHomePersoTypeTextView;
	private LinearLayout coachingHomePersoConseilsLayout;
	private LinearLayout coachingHomePersoViewsLayout;
	
	private TextView coachingHomePersoVoirConseilsTextView;
	private ImageView coachingHomePersoPictoImageView;
	
	private ArrayList<MTArticle> items;
	private ArrayList<MTArticle> newItems;
	/**
	 * Position in items of the first article of the page appended most recently; the "see more"
	 * tap adds 5 and reloadDatas resets it to 0.
	 */
	private int index = 0;
	/**
	 * Read by initNavbar during construct and by the restart listener at click time, so it must be
	 * set before onActivityCreated runs.
	 */
	private boolean fromMenu;
	/**
	 * One week in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in an int before
	 * it is widened to long.
	 */
	private long weeksTimestamp = 1000 * 60 * 60 * 24 * 7;
	
	private void construct() {
		initNavbar();
		
		TextView titleTextView = (TextView)getView().findViewById(R.id.coachingHomePersoTitleTextView);
		MTUtils.scaleView(activity, titleTextView, MTUtils.LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView bienvenueTextView = (TextView)getView().findViewById(R.id.coachingHomePersoBienvenueTextView);
		MTUtils.scaleView(activity, bienvenueTextView, MTUtils.LayoutType.LinearLayout);
		bienvenueTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView descTextView = (TextView)getView().findViewById(R.id.coachingHomePersoDescTextView);
		MTUtils.scaleView(activity, descTextView, MTUtils.LayoutType.LinearLayout);
		descTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		coachingHomePersoPictoImageView = (ImageView)getView().findViewById(R.id.coachingHomePersoPictoImageView);
		MTUtils.scaleView(activity, coachingHomePersoPictoImageView, MTUtils.LayoutType.LinearLayout);
		
		coachingHomePersoTypeTextView = (TextView)getView().findViewById(R.id.coachingHomePersoTypeTextView);
		MTUtils.scaleView(activity, coachingHomePersoTypeTextView, MTUtils.LayoutType.LinearLayout);
		coachingHomePersoTypeTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView recommencerTextView = (TextView)getView().findViewById(R.id.coachingHomePersoTypeRecommencerTextView);
		MTUtils.scaleView(activity, recommencerTextView, MTUtils.LayoutType.LinearLayout);
		recommencerTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView conseilsTextView = (TextView)getView().findViewById(R.id.coachingHomePersoConseilsTextView);
		MTUtils.scaleView(activity, conseilsTextView, MTUtils.LayoutType.LinearLayout);
		conseilsTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		coachingHomePersoConseilsLayout = (LinearLayout)getView().findViewById(R.id.coachingHomePersoConseilsLayout);
		MTUtils.scaleView(activity, coachingHomePersoConseilsLayout, MTUtils.LayoutType.LinearLayout);
		
		coachingHomePersoVoirConseilsTextView = (TextView)getView().findViewById(R.id.coachingHomePersoVoirConseilsTextView);
		MTUtils.scaleView(activity, coachingHomePersoVoirConseilsTextView, MTUtils.LayoutType.LinearLayout);
		coachingHomePersoVoirConseilsTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		coachingHomePersoViewsLayout = (LinearLayout)getView().findViewById(R.id.coachingHomePersoViewsLayout);
		MTUtils.scaleView(activity, coachingHomePersoViewsLayout, MTUtils.LayoutType.LinearLayout);
		
		// Premium users get the extra view, and the visibility toggle further down shows its
		// container; for other users the container is hidden.
		if (MTUtils.getValueWithKey(activity, R.string.is_premium)) {
			addPremiumView();
		}
		
		coachingHomePersoVoirConseilsTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index moves forward before the rebuild, so constructConseils appends the
				// next page under the views already in the layout rather than replacing them.
				index = index + 5;
				constructConseils();
			}
		});
		
		recommencerTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the menu, a preference flag is set and the category home opens with this
				// category marked as done; otherwise the questionnaire starts again.
				if (fromMenu) {
					MTUtils.setSharedPreferenceValue(activity, "coaching_restart_from_menu", true);
					
					MTCoachingHomeFragment fragment = new MTCoachingHomeFragment();
					fragment.setCategoryId(categoryId);
					fragment.setAlreadyDone(true);
					activity.pushFragmentWithBackAnimation(fragment, true);
				} else {
					MTCoachingQuestionFragment fragment = new MTCoachingQuestionFragment();
					activity.pushFragmentWithBackAnimation(fragment, true);
				}
			}
		});
		
		if (MTUtils.getValueWithKey(activity, R.string.is_premium)) {
			coachingHomePersoViewsLayout.setVisibility(View.VISIBLE);
		} else {
			coachingHomePersoViewsLayout.setVisibility(View.GONE);
		}
	}
	
	private void addPremiumView() {
		// Clearing the container first means repeated calls leave a single premium view.
		coachingHomePersoViewsLayout.removeAllViews();
		
		// Width is 300 units and the top margin is 15, both scaled by the height ratio; the view
		// is centred horizontally.
		LayoutParams vparams = new LayoutParams(MTUtils.getRatioForHeight(activity, 300), LayoutParams.WRAP_CONTENT);
		vparams.setMargins(0, MTUtils.getRatioForHeight(activity, 15), 0, 0);
		vparams.gravity = Gravity.CENTER_HORIZONTAL;
		MTNutritionnisteView view = new MTNutritionnisteView(activity);
		view.setLayoutParams(vparams);
		coachingHomePersoViewsLayout.addView(view);
	}
	
	private void constructConseils() {
		// With a null or empty list nothing is added and the "see more" text keeps its visibility.
		if (items != null && items.size()>0) {
			int max = 5;
			// Trims the last page and hides "see more". Example: 12 items at index 10 gives 15 >
			// 12, so max = 5 - 3 = 2 and items 10 and 11 are shown. With 10 items at index 5 the
			// sum equals the size, so five are shown and the text is hidden.
			if ((index + 5) > items.size()) {
				max = 5 - ((index + 5) - items.size());
				coachingHomePersoVoirConseilsTextView.setVisibility(View.GONE);
			} else if ((index + 5) == items.size()) {
				coachingHomePersoVoirConseilsTextView.setVisibility(View.GONE);
			}
			
			// Les articles
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 105));
			// Each article view carries the article id as its tag, and onClick reads that tag back
			// to open the right detail screen.
			for (int i=index; i < (index + max); i++) {
				MTArticle article = items.get(i);
				
				MTArticleView articleView = new MTArticleView(activity, article, isNew(article));
				articleView.setTag(article.getId());
				articleView.setLayoutParams(params);
				articleView.setOnClickListener(this);
				coachingHomePersoConseilsLayout.addView(articleView);
			}
			
			coachingHomePersoConseilsLayout.requestLayout();
		};
	}
	
	/**
	 * Linear scan that compares ids against the unblocked list; it returns false when that list is
	 * null or empty.
	 */
	private boolean isNew(MTArticle article) {
		boolean found = false;
		if (newItems != null && newItems.size()>0) {
			for (MTArticle news:newItems) {
				if (news.getId() == article.getId()) {
					found = true;
					break;
				}
			}
		}
		
		return found;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_coaching_home_perso, null);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an MTMainActivity, otherwise this cast throws ClassCastException.
		this.activity = (MTMainActivity)activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The category is fetched before construct, but it is applied only afterwards through
		// reloadDatas, once the views exist.
		int catId = MTCoachingDAO.getCoachingCategoryIdForUser(activity, activity.getUser());
		construct();
		reloadDatas(catId);
	}

	@Override
	public void onClick(View v) {
		// Only article views are handled; clicks from any other view are ignored.
		if (v instanceof MTArticleView) {
			MTArticleView articleView = (MTArticleView)v;
			// A content type equal to the literal "Jeu" or to the localised jeu string opens the
			// game screen; every other type opens the card screen. The tag null checks guard views
			// that were never tagged.
			if (articleView.getArticle().getContentType().contentEquals("Jeu") || articleView.getArticle().getContentType().contentEquals(getResources().getString(R.string.jeu))) {
				MTCoachingGameFragment fragment = new MTCoachingGameFragment();
				if (v.getTag() != null) {
					fragment.setIdGame((Integer)v.getTag());
				}
				fragment.setNewArticle(articleView.isNewArticle());
				activity.pushFragment(fragment, true);
			} else {
				MTCoachingCarteFragment fragment = new MTCoachingCarteFragment();
				if (v.getTag() != null) {
					fragment.setIdArticle((Integer)v.getTag());
				}
				fragment.setNewArticle(articleView.isNewArticle());
				activity.pushFragment(fragment, true);
			}
		}
	}

	/**
	 * Switches to the default navigation bar and hides the dashboard bar and the other back
	 * button. The default back button shows only when not opened from the menu. The bar height and
	 * the main frame's top margin are set to the same scaled 54, so the content starts right below
	 * the bar.
	 */
	public void initNavbar() {
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility((fromMenu? View.GONE:View.VISIBLE));
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		params.height = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		mainParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}

	public boolean isFromMenu() {
		return fromMenu;
	}

	public void setFromMenu(boolean fromMenu) {
		this.fromMenu = fromMenu;
	}

	public void reloadDatas(int categoryId) {
		this.categoryId = categoryId;
		String type = getCategoryTitle(categoryId);
		
		int pictoid = 0;
		// Builds a drawable name from the category and gender, for example category 2 with a
		// gender other than "M" gives "coach_2_f". When the lookup returns 0, the generic picto is
		// used.
		String pictoString = "coach_" + categoryId + "_" + ((activity.getUser().getGender().equals("M"))?"m":"f");
		pictoid = MTUtils.getDrawableResourceByName(activity, pictoString);
		if (pictoid == 0) {
			pictoid = R.drawable.picto_coaching_1;
		}
		coachingHomePersoPictoImageView.setBackgroundResource(pictoid);
		coachingHomePersoTypeTextView.setText(type.toUpperCase());
		
		items = MTCoachingDAO.getArticleForUserAndCategory(activity, activity.getUser(), categoryId);
		newItems = MTCoachingDAO.getCurrentUnblockedArticles(activity, activity.getUser(), categoryId);
		ArrayList arrayDevices = MTDeviceDAO.getAllAppareils(activity);
		
		// The registration time is stored per user, so each user on the device has their own
		// coaching period.
		String inscriptioKey = "coaching_inscription_" + activity.getUser().getIdUser();
		
		long inscriptionForDisplay = MTUtils.getSharedPreferenceValueLong(activity, inscriptioKey);
		long inscriptionForDisplayWeek = System.currentTimeMillis() - inscriptionForDisplay;
		// Coaching period: 2 weeks, plus 8 weeks per registered device
		if (arrayDevices != null && arrayDevices.size() > 0) {
			// Example: with 1 device the limit is 8 + 2 = 10 weeks, which is 6,048,000,000 ms, so
			// the overlay appears once more time than that has passed since registration. With no
			// devices the limit is 2 weeks.
			if (inscriptionForDisplayWeek > ((arrayDevices.size() * 8 * weeksTimestamp) + (2 * weeksTimestamp))) {
				showOverlay();
			}
		} else {
			if (inscriptionForDisplayWeek > (1 * (0 + (2 * weeksTimestamp)))) {
				showOverlay();
			}
		}
		
		// Starts again from the first page of the freshly loaded items.
		index = 0;
		constructConseils();
	}

	/**
	 * Ids 1, 2 and 3 map to their titles; any other id falls back to the title for 1.
	 */
	private String getCategoryTitle(int categoryId) {
		switch (categoryId) {
		case 1:
			return getResources().getString(R.string.forme_vitalite);
		case 2:
			return getResources().getString(R.string.gestion_ligne);
		case 3:
			return getResources().getString(R.string.zen);
		}
		
		return getResources().getString(R.string.forme_vitalite);
	}
	
	@SuppressWarnings("deprecation")
	private void showOverlay() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		MTCoachingExpireView view = new MTCoachingExpireView(activity);
		view.setLayoutParams(params);
		activity.showPopup(view);
	}
}
