/*
 * Builds a popup that lists every stored user plus one extra entry for clearing the association,
 * and highlights the user currently chosen. The constructors run construct to inflate and scale
 * the layout, then reloadDatas to fill the list from MTUserDAO and mark the current user. Each row
 * is an MTAccountView given a reference to this view. When selectAction is called with close set,
 * it navigates back, records the matching row's user and passes it to the owning
 * MTAssociationView. The cancel text only navigates back and leaves the selection unchanged.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.ArrayList;

public class MTPopupAssociationDataView extends RelativeLayout {

	private MTMainActivity activity;

	// Views - Layouts
	private MTAssociationView associationView;
	
	private LinearLayout popupAssociationDatasLayout;
	
	// Datas
	private MTUser currentUser = null;
	/**
	 * Rebuilt on every reload; the removal entry is always appended last, after the stored users.
	 */
	private ArrayList<MTUser> users;


	// CONSTRUCTOR	
	public MTPopupAssociationDataView(MTMainActivity mainActivity, AttributeSet attrs) {
		super(mainActivity, attrs);
		
		activity = mainActivity;
		
		construct();
		// Must follow construct, because it fills popupAssociationDatasLayout, which construct
		// looks up.
		reloadDatas();
	}

	public MTPopupAssociationDataView(MTMainActivity mainActivity, MTAssociationView mtAssociationView, MTUser user) {
		super(mainActivity);
		
		activity = mainActivity;
		associationView = mtAssociationView;
		// Stored before the reload so that the first highlight uses it; a null user makes the
		// reload select the removal entry instead.
		currentUser = user;
		
		construct();
		reloadDatas();
	}


	// FUNCTION	
	/**
	 * Init view
	 */
	private void construct() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_association_data, this, true);
		
		// Linear layout
		LinearLayout popupAssociationDatasContentLayout = (LinearLayout) findViewById(R.id.popupAssociationDatasContentLayout);
		MTUtils.scaleView(activity, popupAssociationDatasContentLayout, LayoutType.RelativeLayout);
		
		// Title
		TextView popupAssociationDatasTitleTextView = (TextView) findViewById(R.id.popupAssociationDatasTitleTextView);
		MTUtils.scaleView(activity, popupAssociationDatasTitleTextView, LayoutType.LinearLayout);
		popupAssociationDatasTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		// Separator
		View popupAssociationDatasSeparator = (View) findViewById(R.id.popupAssociationDatasSeparator);
		MTUtils.scaleView(activity, popupAssociationDatasSeparator, LayoutType.LinearLayout);
		
		// Datas layout
		popupAssociationDatasLayout = (LinearLayout) findViewById(R.id.popupAssociationDatasLayout);
		MTUtils.scaleView(activity, popupAssociationDatasLayout, LayoutType.LinearLayout);

		// Bottom cancel
		TextView popupBottomAssociationDatasTextView = (TextView) findViewById(R.id.popupAssociationDatasCancelTextView);
		MTUtils.scaleView(activity, popupBottomAssociationDatasTextView, LayoutType.LinearLayout);
		popupBottomAssociationDatasTextView.setTypeface(MTFonts.getOpenLight(activity));
		popupBottomAssociationDatasTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.back(true);
			}
		});
	}
	
	/**
	 * Reload the datas
	 */
	private void reloadDatas() {
		// Clears earlier rows so a repeated reload does not add duplicates.
		popupAssociationDatasLayout.removeAllViews();

		// Each row is full width, with a height scaled from 106 and left and right margins scaled
		// from 10 by getRatioForHeight.
		LinearLayout.LayoutParams paramsAccount = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 106));
		paramsAccount.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);
		
		// Load the users
		users = MTUserDAO.getUsers(activity);

		// Add remove information
		MTUser userRemove = new MTUser();
		// Rows are matched by id in selectAction, so this entry is found through the id "0". Its
		// label is carried in the last-name field.
		userRemove.setIdUser("0");
		userRemove.setLastname(getResources().getString(R.string.effacer_cette_donnee));
		users.add(userRemove);
		
		for (MTUser newUser : users) {
			MTAccountView accountView = new MTAccountView(activity, newUser, true, this, false);
			accountView.setLayoutParams(paramsAccount);
			popupAssociationDatasLayout.addView(accountView);
		}
		
		// With no user given, the removal entry becomes currentUser, so getCurrentUser returns
		// that entry rather than null. Both branches pass close as false, so nothing navigates
		// during a reload.
		if (currentUser == null) {
			currentUser = userRemove;
			selectAction(currentUser, false);
		} else {
			selectAction(currentUser, false);
		}
	}

	/**
	 * Return the current selected user
	 */
	public MTUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * Apply the action when pressing a user
	 * @param newUser
	 */
	public void selectAction(MTUser newUser, boolean close) {
		// First clears the highlight on each row, then highlights the row whose id equals
		// newUser's. Ids are compared rather than references, so a user object loaded elsewhere
		// still matches the freshly loaded row. A null newUser leaves every row cleared. Without
		// close, currentUser is not changed.
		for (int i = 0; i < popupAssociationDatasLayout.getChildCount(); i++) {
			if (popupAssociationDatasLayout.getChildAt(i) instanceof MTAccountView) {
				MTAccountView accountView = (MTAccountView) popupAssociationDatasLayout.getChildAt(i);
				accountView.selectAction(false);
				
				if (newUser != null && accountView.getUser().getIdUser().equals(newUser.getIdUser())) {
					
					accountView.selectAction(true);
					
					// Only here does the selection take effect. currentUser becomes the row's own
					// loaded instance rather than the argument, the association view is refreshed
					// if one was given, and the scan stops at the first match.
					if (close) {
						activity.back(true);
						
						currentUser = accountView.getUser();
						
						if (associationView != null)
							associationView.refreshUser(currentUser);

						break;
					}
				}
			}
		}
	}
 	
	/**
	 * Only stores the value and does not refresh the rows; selectAction updates the highlight.
	 */
	public void setCurrentUser(MTUser currentUser) {
		this.currentUser = currentUser;
	}

}
