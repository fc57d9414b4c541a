/*
 * Popup for renaming a device user: it shows the current user name in a text field and, on
 * confirm, writes the edited text back into the same DeviceUserInfo object. It then passes that
 * object to the listener. construct inflates the layout, lets MTPopupView set itself up, then
 * styles the views and installs the button handler.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lifesense.ble.bean.DeviceUserInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTEditUserInfosView extends MTPopupView
{
	private MTMainActivity activity;
	
	/**
	 * The user being edited; its name is set in place on confirm, so the caller's object changes
	 * too.
	 */
	private DeviceUserInfo deviceInfo;
	
	/**
	 * Optional; when it is null, confirming still updates the name and closes the popup.
	 */
	private MTEditUserInfoListener onEditUserInfosListener;
	
	private EditText editUserInfosEditText;
	
	public MTEditUserInfosView(MTMainActivity activity, AttributeSet attrs)
	{
		super(activity, attrs);
		
		this.activity = activity;
		
		construct();
	}
	
	public MTEditUserInfosView(MTMainActivity activity, DeviceUserInfo deviceInfo)
	{
		super(activity);
		
		this.activity = activity;
		
		this.deviceInfo = deviceInfo;
		
		construct();
	}
	
	protected void construct()
	{
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated before super.construct() runs, so the parent's setup happens with
		// this content already attached.
		inflater.inflate(R.layout.view_edit_user_infos, this, true);
		
		super.construct();
		
		this.setButtonsText(this.getResources().getString(R.string.annuler), this.getResources().getString(R.string.confirmer), true);
		
		LinearLayout editUserInfosContentLayout = (LinearLayout)findViewById(R.id.editUserInfosContentLayout);
		MTUtils.scaleView(activity, editUserInfosContentLayout, LayoutType.RelativeLayout);
		
		TextView editUserInfosTitleTextView = (TextView)findViewById(R.id.editUserInfosTitleTextView);
		MTUtils.scaleView(activity, editUserInfosTitleTextView, LayoutType.LinearLayout);
		editUserInfosTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView editUserInfosSubtitleTextView = (TextView)findViewById(R.id.editUserInfosSubtitleTextView);
		MTUtils.scaleView(activity, editUserInfosSubtitleTextView, LayoutType.LinearLayout);
		editUserInfosSubtitleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		editUserInfosEditText = (EditText)findViewById(R.id.editUserInfosEditText);
		MTUtils.scaleView(activity, editUserInfosEditText, LayoutType.LinearLayout);
		editUserInfosEditText.setTypeface(MTFonts.getOpenLight(activity));
		
		// With no device info, the field starts empty.
		if (deviceInfo != null)
		{
			editUserInfosEditText.setText(deviceInfo.getUserName());
		}
		
		this.setOnPopupListener(new MTPopupListener()
		{
			@Override
			public void positiveAction(MTPopupView popup)
			{
				deviceInfo.setUserName(editUserInfosEditText.getText().toString());
				
				// The keyboard is hidden before the listener runs and the popup closes.
				MTUtils.hideKeyboard(activity, editUserInfosEditText);
				
				if (onEditUserInfosListener != null)
				{
					onEditUserInfosListener.confirmAction(deviceInfo);
				}
				
				popup.close(true);
			}
			
			@Override
			public void negativeAction(MTPopupView popup)
			{
				// Cancel hides the keyboard and closes without notifying the listener.
				MTUtils.hideKeyboard(activity, editUserInfosEditText);
				
				popup.close(true);
			}
		});
	}
	
	public MTEditUserInfoListener getOnEditUserInfosListener()
	{
		return onEditUserInfosListener;
	}

	public void setOnEditUserInfosListener(MTEditUserInfoListener onEditUserInfosListener)
	{
		this.onEditUserInfosListener = onEditUserInfosListener;
	}
	
	public interface MTEditUserInfoListener
	{
		public void confirmAction(DeviceUserInfo deviceInfo);
		
		public void cancelAction(MTEditUserInfosView view);
	}
}
