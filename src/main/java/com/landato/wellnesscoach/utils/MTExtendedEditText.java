/*
 * EditText that reports the hardware Back key to a listener before the input method handles it, so
 * a screen can react when the user closes the keyboard with Back.
 */
package com.landato.wellnesscoach.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class MTExtendedEditText extends EditText {

	/**
	 * Listener interface to receive the IME Back Action event.
	 */
	public interface EditTextImeBackListener {
		public abstract void onImeBack(MTExtendedEditText ctrl, String text);
	}

	/**
	 * Null until set; with no listener, Back behaves as a plain EditText would.
	 */
	private EditTextImeBackListener mOnImeBack;

	public MTExtendedEditText(Context context) {
		super(context);
	}

	public MTExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fires only on key release, so one Back press notifies once; the event is then passed to
	 * dispatchKeyEvent whatever the listener does, and that result is returned.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {

			if (mOnImeBack != null) {
				mOnImeBack.onImeBack(this, getText().toString());
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}

}
