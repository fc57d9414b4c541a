/*
 * A horizontal scroll view whose scrolling stays off until setScrollingEnabled(true) is called.
 * While it is off, the view neither intercepts nor handles touches, so they stay with its
 * children. It also offers no focusable views and reports focus as handled without passing it
 * down, so focus changes do not make it scroll. A multitouch listener can be stored and read back.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class MTCustomHorizontalScrollView extends HorizontalScrollView {
	private boolean mScrollable = false;
  	private MultitouchListener onMultitouchListener;

	public MTCustomHorizontalScrollView(Context context) { 
	    super(context); 
	} 
	   
	public MTCustomHorizontalScrollView(Context context, AttributeSet attrs) { 
	    super(context, attrs); 
	} 
	   
	@Override public boolean onInterceptTouchEvent(MotionEvent ev) { 
	    if (!mScrollable) return false; 
	    else return super.onInterceptTouchEvent(ev); 
	}

	@Override public boolean onTouchEvent(MotionEvent ev) {
	    if (!mScrollable) return false; 
	    else return super.onTouchEvent(ev);
	}
	
	public void setScrollingEnabled(boolean enabled) { 
	    mScrollable = enabled; 
	} 

	public boolean isScrollable() { 
	    return mScrollable; 
	}
	
	@Override public ArrayList<View> getFocusables(int direction){
		// Aucune vue focusable : empêche le déplacement automatique du focus
		return new ArrayList<View>();
	}
	
	/**
	 * Returning true claims the focus request was met, so no child is asked to take focus.
	 */
	@Override protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect){
		return true;
	}
	
	public static interface MultitouchListener{
  		public void onMultiplePointers();
  	}
  	   
  	public void setOnMultitouchListener(MultitouchListener onMultitouchListener){
  		this.onMultitouchListener = onMultitouchListener;
  	}

  	public MultitouchListener getOnMultitouchListener(){
  		return this.onMultitouchListener;
  	}
}
