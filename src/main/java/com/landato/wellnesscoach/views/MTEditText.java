/*
 * EditText that, on the back key, hides the soft keyboard and drops focus instead of letting back
 * pass on.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MTEditText extends EditText
{
	protected final String TAG = this.getClass().getName();
	
	private Context mContext;
	
	public MTEditText(Context context)
	{
		super(context);
		
		mContext = context;
	}
	
	public MTEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = context;
	}
	
	public MTEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		mContext = context;
	}

	/**
	 * Runs before the input method sees the key. Returning true consumes back, and because the key
	 * action is not checked, both press and release run this.
	 */
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			inputManager.hideSoftInputFromWindow(MTEditText.this.getWindowToken(), 0);
			
			MTEditText.this.clearFocus();
			
			return true;
		}
		else
		{
			return false;
		}
	}
}
