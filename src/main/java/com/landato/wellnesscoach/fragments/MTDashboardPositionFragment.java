/*
 * Lets the user reorder dashboard blocs by drag and drop, and turn them on or off, in a list where
 * a placeholder row with a negative idPosition splits active blocs (above it) from inactive ones
 * (below it). onAttach keeps the host activity, and onActivityCreated builds the navbar, list
 * header and footer before reloadDatas loads the user's positions, inserts the placeholder and
 * wires the drag controller. Each drop moves an item through the adapter, recomputes
 * currentBlocOffIndex, toggles the empty-section panels and sends a tracking view. The save button
 * turns the adapter order into numbered, flagged positions, stores them through MTDashboardDAO and
 * asks the dashboard to refresh.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTPositionAdapter;
import com.landato.wellnesscoach.dragsortlistview.MTDragSortController;
import com.landato.wellnesscoach.dragsortlistview.MTDragSortListView;
import com.landato.wellnesscoach.models.MTDashboardPosition;
import com.landato.wellnesscoach.sqlite.MTDashboardDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTDashboardPositionFragment extends Fragment {
	
	// MARK: - Variables
	
	private MTMainActivity activity;
	/**
	 * Owning dashboard, supplied through setDashboard; saveAction refreshes it after storing and
	 * skips that step when it is null.
	 */
	private MTDashboardFragment dashboard;
	
	private MTPositionAdapter adapter;
	private ArrayList<MTDashboardPosition> items;
	/**
	 * Sticky flag: it becomes true the first time a drop lands above the placeholder and never
	 * resets, and saveAction uses it to choose between constructViews and reloadAction.
	 */
	private boolean hasChanges = false;
	
	private MTDragSortListView dashboardPositionListView;
	/**
	 * Footer panel shown only when the placeholder is the last row, that is when no bloc is
	 * inactive.
	 */
	private RelativeLayout elementLayout;
	private View dashboardPositionSeparator;
	/**
	 * Header panel shown only when the placeholder is row 0, that is when no bloc is active.
	 */
	private RelativeLayout elementHeaderLayout;
	private View dashboardPositionHeaderSeparator;
	
	// MARK: - Drag n' Drop
	
	private MTDragSortListView.DropListener onDrop = new MTDragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Ignores drops that do not move anything and source indexes beyond the list, so
			// getItem(from) stays in range.
			if (from != to 
					&& adapter != null 
					&& items != null 
					&& items.size() > 0 
					&& from < items.size()) {
				// Removing the item and then inserting it at the target index performs the move;
				// for example, from 1 to 3 in [A,B,C,D,E] gives [A,C,D,B,E].
				MTDashboardPosition item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);

				// Only the placeholder has a negative idPosition, so this scan finds its new index
				// after the move shifted rows.
				for (int i = 0; i < items.size(); i++) {
					MTDashboardPosition currentItem = adapter.getItem(i);
					if (currentItem.getIdPosition() < 0) {
						currentBlocOffIndex = i;
					}
				}
				
				// to < currentBlocOffIndex means the moved bloc ended in the active section; for
				// example, with the placeholder now at 2, a drop at 1 sets the flag.
				if (!hasChanges) {
					hasChanges = (to < currentBlocOffIndex);
				}
				
				// Builds the tracking name from the lowercased bloc name with spaces turned into
				// underscores, plus _off when the bloc landed below the placeholder and _on
				// otherwise; for example, "Sleep Time" dropped above it gives "sleep_time_on"
				// before accents are removed.
				StringBuilder sb = new StringBuilder();
				sb.append(item.getName().toLowerCase().replace(" ", "_"));
				sb.append("_");
				sb.append((to > currentBlocOffIndex) ? "off" : "on");
				
				MTTracking.trackView(activity, MTUtils.removeAccents(String.format("%s", sb.toString())));
				
				// Same visibility rule as reloadDatas, re-applied because the placeholder may now
				// be first or last.
				elementLayout.setVisibility((currentBlocOffIndex == items.size() - 1) ? View.VISIBLE : View.GONE);
				dashboardPositionSeparator.setVisibility((currentBlocOffIndex == items.size() - 1) ? View.VISIBLE : View.GONE);
				
				elementHeaderLayout.setVisibility((currentBlocOffIndex == 0) ? View.VISIBLE : View.GONE);
				dashboardPositionHeaderSeparator.setVisibility((currentBlocOffIndex == 0) ? View.VISIBLE : View.GONE);
			}
		}
	};
	
	/**
	 * The controller is built with removal disabled, so this listener only matters if removal is
	 * enabled; it drops the row and re-finds the placeholder index.
	 */
	private MTDragSortListView.RemoveListener onRemove = new MTDragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			if (adapter != null 
					&& items != null 
					&& items.size() > 0) {
				MTDashboardPosition item = adapter.getItem(which);
				adapter.remove(item);

				for (int i = 0; i < items.size(); i++) {
					MTDashboardPosition currentItem = adapter.getItem(i);
					if (currentItem.getIdPosition() < 0) {
						currentBlocOffIndex = i;
					}
				}
			}
		}
	};
	
	/**
	 * Index of the placeholder row in the adapter; static, so it is shared by every instance of
	 * this fragment; -1 means not yet located, and reloadDatas resets it.
	 */
	public static int currentBlocOffIndex = -1;
	
	// MARK: - Constructor
	
	private void construct() {
		// Must run before reloadDatas, because getHeader and getFooter assign the panel and
		// separator fields that reloadDatas sets visibility on.
		initNavbar();
		
		dashboardPositionListView = (MTDragSortListView) getView().findViewById(R.id.dashboardPositionListView);
		dashboardPositionListView.addHeaderView(getHeader());
		dashboardPositionListView.addFooterView(getFooter());
	}
	
	// MARK: - Footer
	
	private View getFooter() {
		// Footer stack: the empty-state panel for the inactive section, its separator, then a row
		// holding the cancel and save buttons; every size is scaled with
		// MTUtils.getRatioForHeight.
		AbsListView.LayoutParams absListViewLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(activity);			
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(absListViewLayoutParams);
		
		LinearLayout.LayoutParams linearLayoutChildLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 126));
		linearLayoutChildLayoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);
		elementLayout = new RelativeLayout(activity);
		elementLayout.setBackgroundResource(R.color.gray_light);
		elementLayout.setLayoutParams(linearLayoutChildLayoutParams);
		
		RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 65), MTUtils.getRatioForHeight(activity, 40));
		imageViewLayoutParams.setMargins(0, MTUtils.getRatioForHeight(activity, 28), 0, 0);
		imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView imageView = new ImageView(activity);
		imageView.setBackgroundResource(R.drawable.bloc_mask);
		imageView.setLayoutParams(imageViewLayoutParams);
		
		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.setMargins(0, 0, 0, MTUtils.getRatioForHeight(activity, 20));
		textViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		TextView textView = new TextView(activity);
		textView.setGravity(Gravity.CENTER);
		textView.setText(getResources().getString(R.string.blocs_empty_content));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
		textView.setTypeface(MTFonts.getOpenLight(activity));
		textView.setLayoutParams(textViewLayoutParams);
		
		elementLayout.addView(imageView);
		elementLayout.addView(textView);
		
		linearLayout.addView(elementLayout);
		
		LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 1));
		separatorLayoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);
		separatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		dashboardPositionSeparator = new View(activity);
		dashboardPositionSeparator.setBackgroundResource(R.color.gray_medium);
		dashboardPositionSeparator.setLayoutParams(separatorLayoutParams);
		
		linearLayout.addView(dashboardPositionSeparator);
		
		LinearLayout.LayoutParams linearLayoutButtonsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutButtonsParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 20), MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 10));
		LinearLayout linearLayoutButtons = new LinearLayout(activity);
		linearLayoutButtons.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutButtons.setLayoutParams(linearLayoutButtonsParams);
		
		// Width 0 with weight 1 on both buttons splits the row equally; the save button adds a
		// 20-unit left gap between them.
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, MTUtils.getRatioForHeight(activity, 35), 1.0F);
		TextView buttonAnnuler = new TextView(activity);
		buttonAnnuler.setGravity(Gravity.CENTER);
		buttonAnnuler.setText(getResources().getString(R.string.annuler).toUpperCase());
		buttonAnnuler.setTextColor(Color.BLACK);
		buttonAnnuler.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 16));
		buttonAnnuler.setTypeface(MTFonts.getMisoBold(activity));
		buttonAnnuler.setBackgroundResource(R.layout.corner_button_gray);
		buttonAnnuler.setLayoutParams(buttonLayoutParams);
		
		LinearLayout.LayoutParams buttonEnregistrerLayoutParams = new LinearLayout.LayoutParams(0, MTUtils.getRatioForHeight(activity, 35), 1.0F);
		buttonEnregistrerLayoutParams.setMargins(MTUtils.getRatioForHeight(activity, 20), 0, 0, 0);
		TextView buttonEnregistrer = new TextView(activity);
		buttonEnregistrer.setGravity(Gravity.CENTER);
		buttonEnregistrer.setText(getResources().getString(R.string.enregistrer).toUpperCase());
		buttonEnregistrer.setTextColor(Color.WHITE);
		buttonEnregistrer.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 16));
		buttonEnregistrer.setTypeface(MTFonts.getMisoBold(activity));
		buttonEnregistrer.setBackgroundResource(R.layout.corner_button);
		buttonEnregistrer.setLayoutParams(buttonEnregistrerLayoutParams);
		
		linearLayoutButtons.addView(buttonAnnuler);
		linearLayoutButtons.addView(buttonEnregistrer);
		
		linearLayout.addView(linearLayoutButtons);
		
		// Cancel tracks the tap and leaves through activity.back(true) without writing anything,
		// so any reordering is discarded.
		buttonAnnuler.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MTTracking.trackView(activity, "tbd_bouton_annuler");
				activity.back(true);
			}
		});
		
		// Save delegates to saveAction, which stores the current adapter order.
		buttonEnregistrer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAction();
			}
		});
		
		return linearLayout;
	}
	
	// MARK: - Header
	
	private View getHeader() {
		// Header stack: instruction title, separator, the "on" section label, separator, the
		// empty-state panel for the active section, then a separator toggled together with that
		// panel.
		AbsListView.LayoutParams absListViewLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(activity);			
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(absListViewLayoutParams);
		
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayoutParams.setMargins(MTUtils.getRatioForHeight(activity, 15), MTUtils.getRatioForHeight(activity, 20), MTUtils.getRatioForHeight(activity, 15), 0);
		titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		TextView textViewTitle = new TextView(activity);
		textViewTitle.setGravity(Gravity.CENTER);
		textViewTitle.setText(getResources().getString(R.string.deplacer_blocs));
		textViewTitle.setTextColor(Color.BLACK);
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
		textViewTitle.setTypeface(MTFonts.getOpenLight(activity));
		textViewTitle.setLayoutParams(titleLayoutParams);
		
		linearLayout.addView(textViewTitle);
		
		LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 1));
		separatorLayoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 20), MTUtils.getRatioForHeight(activity, 10), 0);
		separatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		View separator = new View(activity);
		separator.setBackgroundResource(R.color.gray_medium);
		separator.setLayoutParams(separatorLayoutParams);
		
		linearLayout.addView(separator);
		
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MTUtils.getRatioForHeight(activity, 50));
		textViewLayoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, 0, 0);
		TextView textViewBlocsOn = new TextView(activity);
		textViewBlocsOn.setGravity(Gravity.CENTER_VERTICAL);
		textViewBlocsOn.setText(getResources().getString(R.string.blocs_on));
		textViewBlocsOn.setTextColor(Color.BLACK);
		textViewBlocsOn.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 14));
		textViewBlocsOn.setTypeface(MTFonts.getOpenSemibold(activity));
		textViewBlocsOn.setLayoutParams(textViewLayoutParams);
		
		linearLayout.addView(textViewBlocsOn);

		LinearLayout.LayoutParams separatorLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 1));
		separatorLayoutParams2.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);
		separatorLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
		View separator2 = new View(activity);
		separator2.setBackgroundResource(R.color.gray_medium);
		separator2.setLayoutParams(separatorLayoutParams2);
		
		linearLayout.addView(separator2);
		
		LinearLayout.LayoutParams linearLayoutChildLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 126));
		linearLayoutChildLayoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);
		elementHeaderLayout = new RelativeLayout(activity);
		elementHeaderLayout.setBackgroundResource(R.color.gray_light);
		elementHeaderLayout.setLayoutParams(linearLayoutChildLayoutParams);
		
		RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 65), MTUtils.getRatioForHeight(activity, 40));
		imageViewLayoutParams.setMargins(0, MTUtils.getRatioForHeight(activity, 28), 0, 0);
		imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView imageView = new ImageView(activity);
		imageView.setBackgroundResource(R.drawable.bloc_mask);
		imageView.setLayoutParams(imageViewLayoutParams);
		
		RelativeLayout.LayoutParams textViewLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewLayoutParams2.setMargins(0, 0, 0, MTUtils.getRatioForHeight(activity, 20));
		textViewLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textViewLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		TextView textView2 = new TextView(activity);
		textView2.setGravity(Gravity.CENTER);
		textView2.setText(getResources().getString(R.string.blocs_full_content));
		textView2.setTextColor(Color.BLACK);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
		textView2.setTypeface(MTFonts.getOpenLight(activity));
		textView2.setLayoutParams(textViewLayoutParams2);
		
		elementHeaderLayout.addView(imageView);
		elementHeaderLayout.addView(textView2);
		
		linearLayout.addView(elementHeaderLayout);
		
		LinearLayout.LayoutParams separatorLayoutParams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 1));
		separatorLayoutParams3.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);
		separatorLayoutParams3.gravity = Gravity.CENTER_HORIZONTAL;
		dashboardPositionHeaderSeparator = new View(activity);
		dashboardPositionHeaderSeparator.setBackgroundResource(R.color.gray_medium);
		dashboardPositionHeaderSeparator.setLayoutParams(separatorLayoutParams3);
		
		linearLayout.addView(dashboardPositionHeaderSeparator);
		
		return linearLayout;
	}
	
	// MARK: - Reload
	
	private void reloadDatas() {
		// Reset so the loop below can tell whether it found an inactive bloc.
		currentBlocOffIndex = -1;
		
		// Placeholder row separating active blocs from inactive ones
		MTDashboardPosition blocOffItem = new MTDashboardPosition();
		blocOffItem.setName(getResources().getString(R.string.blocs_off));
		// The negative idPosition is what every other method uses to recognise this row;
		// saveAction never stores it.
		blocOffItem.setActif(true);
		blocOffItem.setIdPosition(-1);
		
		// When the DAO returns null or an empty list, nothing below runs: no adapter is set and
		// saveAction later does nothing because adapter stays null.
		items = MTDashboardDAO.getDashboardPositionWithUser(activity, activity.getUser());
		if (items != null && items.size() > 0) {
			int i = 0;
			// Inserts the placeholder before the first inactive bloc; for example, flags
			// [on,on,off,off] put it at index 2 in a list of 5. The break is required because
			// adding to the list while iterating it would throw ConcurrentModificationException on
			// the next step.
			for (MTDashboardPosition item : items) {
				if (!item.isActif()) {
					items.add(i, blocOffItem);
					currentBlocOffIndex = i;
					break;
				}
				i++;
			}
			// All blocs active: the placeholder is appended, so its index equals the old size; for
			// example, 3 blocs give index 3 in a list of 4, which shows the footer panel.
			if (currentBlocOffIndex == -1) {
				currentBlocOffIndex = items.size();
				items.add(blocOffItem);
			}
			
			elementLayout.setVisibility((currentBlocOffIndex == items.size() - 1) ? View.VISIBLE : View.GONE);
			dashboardPositionSeparator.setVisibility((currentBlocOffIndex == items.size() - 1) ? View.VISIBLE : View.GONE);
			
			elementHeaderLayout.setVisibility((currentBlocOffIndex == 0) ? View.VISIBLE : View.GONE);
			dashboardPositionHeaderSeparator.setVisibility((currentBlocOffIndex == 0) ? View.VISIBLE : View.GONE);
			
			adapter = new MTPositionAdapter(activity, R.layout.adapter_position, items);
			dashboardPositionListView.setAdapter(adapter);
			
			dashboardPositionListView.setDropListener(onDrop);
			dashboardPositionListView.setRemoveListener(onRemove);
			
			// The same controller serves as float view manager and touch listener; dragging starts
			// from the row's content layout, sorting is on and removal is off.
			MTDragSortController dragSortController = new MTDragSortController(dashboardPositionListView);
			dragSortController.setDragHandleId(R.id.adapterPositionContentLayout);
			dragSortController.setRemoveEnabled(false);
			dragSortController.setSortEnabled(true);
			dragSortController.setDragInitMode(1);

			dashboardPositionListView.setFloatViewManager(dragSortController);
			dashboardPositionListView.setOnTouchListener(dragSortController);
			dashboardPositionListView.setDragEnabled(true);
			
			// Refreshes the list after the adapter and listeners are in place.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void saveAction() {
		MTTracking.trackView(activity, "tbd_bouton_enregistrer");
		
		if (adapter != null) {
			// Navigates back first and then shows the activity's loading layout while the
			// positions are written and the dashboard refreshes.
			activity.back(true);
			activity.getMainLoadLayout().setVisibility(View.VISIBLE);
			
			ArrayList<MTDashboardPosition> matches = new ArrayList<MTDashboardPosition>();
			boolean actif = true;
			int order = 1;
			
			// Walks the adapter order: rows before the placeholder are stored as active and rows
			// after it as inactive, and the placeholder is skipped, so order runs 1..n without a
			// gap; for example, [A,B,placeholder,C] gives A=1 active, B=2 active, C=3 inactive.
			for (int i = 0; i < items.size(); i++) {
				MTDashboardPosition item = adapter.getItem(i);
				if (item.getIdPosition() < 0) {
					actif = false;
				}
				if (item.getIdPosition() >= 0) {
					// Writes a new MTDashboardPosition carrying the bloc's element, position, name
					// and user ids, so the adapter rows themselves are not changed.
					MTDashboardPosition position = new MTDashboardPosition();
					position.setOrder(order);
					position.setActif(actif);
					position.setElementId(item.getElementId());
					position.setIdPosition(item.getIdPosition());
					position.setName(item.getName());
					position.setUserId(item.getUserId());
					
					matches.add(position);
					
					order++;
				}
			}
			
			MTDashboardDAO.updateDashboardPosition(activity, matches);
			// Without a drop into the active section, the dashboard only rebuilds its views;
			// otherwise reloadAction is called with the activity.
			if (dashboard != null) {
				if (!hasChanges) {
					dashboard.constructViews();
				} else {
					dashboard.reloadAction(activity);
				}
			}
		}
	}
	
	// MARK: - Navbar
	
	public void initNavbar() {
		// Shows the dashboard navbar with its back button, and hides the logo and the default
		// navbar.
		activity.getMainNavBarDashboardLayout().setVisibility(View.VISIBLE);
		activity.getNavDashboardBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDashboardLogoImageView().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.GONE);

		RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams();
		// Navbar height and main frame top margin use the same scaled 54, so the content starts
		// right under the bar.
		navParams.height = MTUtils.getRatioForHeight(activity, 54);

		RelativeLayout.LayoutParams mainFrameParams = (RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams();
		mainFrameParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	// MARK: - Fragment
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dashboard_position, null);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an MTMainActivity; any other activity makes this cast throw
		// ClassCastException.
		this.activity = (MTMainActivity) activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Sends this tracking view each time the fragment's activity is created, before the list
		// is built.
		MTTracking.trackView(activity, "reorganisation_tableau_bord");
		
		construct();
		reloadDatas();
	}
	
	// MARK: - Getters
	
	public MTDashboardFragment getDashboard() {
		return dashboard;
	}
	
	// MARK: - Setters
	
	public void setDashboard(MTDashboardFragment dashboard) {
		// Set this before the user saves; otherwise saveAction stores the order but does not
		// refresh any dashboard.
		this.dashboard = dashboard;
	}
	
}
