/*
 * A vertical scroll view that scrolls by default and can be frozen with
 * setScrollingEnabled(false).
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MTCustomScrollView extends ScrollView {
	private boolean mScrollable = true;
	
	public MTCustomScrollView(Context context) { 
	    super(context); 
	} 
	   
	public MTCustomScrollView(Context context, AttributeSet attrs) { 
	    super(context, attrs); 
	} 

	@Override public boolean onInterceptTouchEvent(MotionEvent ev) { 
	    if (!mScrollable) return false; 
	    else return super.onInterceptTouchEvent(ev); 
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
	    // When frozen, intercepts are refused and ACTION_DOWN returns false, so the view is not
	    // sent the rest of that gesture; other actions still reach ScrollView.
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN: 
	        	if (mScrollable) return super.onTouchEvent(event); 
	    	    else return mScrollable;
	        default:
	            return super.onTouchEvent(event);
	    }
	}
	
	public void setScrollingEnabled(boolean enabled) { 
	    mScrollable = enabled; 
	} 

	public boolean isScrollable() { 
	    return mScrollable; 
	}
}
