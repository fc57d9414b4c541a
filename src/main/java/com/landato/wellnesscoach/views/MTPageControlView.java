/*
 * Draws a row of page-indicator dots, one plain view per page, and lights the dot for the current
 * page. reloadDatas rebuilds all dots from numberOfPages and then highlights currentPage; addView
 * and removeView change the count one dot at a time, and loadAtState moves the highlight.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTPageControlView extends LinearLayout {
	
	private MTMainActivity			activity;
	private LinearLayout			viewPagecontrolParent;
	private int	numberOfPages;
	private int currentPage;
	/**
	 * Size and margins shared by every dot; created in reloadDatas, which both constructors run
	 * before addView can reuse it.
	 */
	private LinearLayout.LayoutParams params;
	
	public MTPageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an MTMainActivity; any other context fails this cast.
		this.activity = (MTMainActivity) context;
		construct();
		reloadDatas();
	}
	
	public MTPageControlView(Context context, int nb, int currentPage) {
		super(context);
		this.activity = (MTMainActivity) context;
		this.numberOfPages = nb;
		this.currentPage = currentPage;
		construct();
		reloadDatas();
	}
	
	private void construct() {
		LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.view_page_control, this, true);
		viewPagecontrolParent = (LinearLayout) this.findViewById(R.id.viewPagecontrolParent);
	}
	
	private void reloadDatas() {
		// Each dot is square, with its side and horizontal margins scaled from the screen height
		// through getRatioForHeight.
		params = new LinearLayout.LayoutParams(MTUtils.getRatioForHeight(this.activity, 7), MTUtils.getRatioForHeight(this.activity, 7));
		params.setMargins(MTUtils.getRatioForHeight(this.activity, 5), 0, MTUtils.getRatioForHeight(this.activity, 5), 0);
		
		// Clears existing dots so a rebuild does not append to them.
		viewPagecontrolParent.removeAllViews();
		for (int i = 0; i < this.numberOfPages; i++) {
			View v = new View(this.activity);

			v.setBackgroundResource(R.drawable.page_control_off);
			v.setLayoutParams(params);
			// Tags hold each dot's zero-based index.
			v.setTag(i);
			viewPagecontrolParent.addView(v);
		}
		this.loadAtState(this.currentPage);
	}
	
	/**
	 * Appends one unlit dot; the highlight is not recomputed, so loadAtState must be called to
	 * light it.
	 */
	public void addView() {
		this.numberOfPages++;
		
		View v = new View(this.activity);
		
		v.setBackgroundResource(R.drawable.page_control_off);
		v.setLayoutParams(params);
		v.setTag(this.numberOfPages - 1);
		viewPagecontrolParent.addView(v);
	}
	
	public int getNumberOfPages() {
		return this.numberOfPages;
	}

	// position is 1-based
	public void loadAtState(int position) {
		// Example: position 2 lights child 1 and turns all others off; position 0 lights none,
		// since i never equals -1.
		for (int i = 0; i <= viewPagecontrolParent.getChildCount(); i++) {
			// getChildAt returns null for an index past the last child, which fails this
			// instanceof test and is skipped.
			if (viewPagecontrolParent.getChildAt(i) instanceof View) {
				if (i != position - 1) {
					(viewPagecontrolParent.getChildAt(i)).setBackgroundResource(R.drawable.page_control_off);
				} else {
					(viewPagecontrolParent.getChildAt(i)).setBackgroundResource(R.drawable.page_control_on);
				}
			}
		}
	}

	public void removeView() {
		viewPagecontrolParent.removeViewAt(viewPagecontrolParent.getChildCount() - 1);
		this.numberOfPages--;
	}

	/**
	 * Only stores the count; dots are not added or removed to match it.
	 */
	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}
}
