/*
 * Implements the forgotten-password screen: construct sets up the default nav bar with a back
 * button and wires the send button to sendAction. sendAction checks the email field, shows the
 * activity's loading layer and starts SendTask, which calls the password-reset web service in the
 * background. When the task finishes, the loader is hidden and the result picks the popup: a
 * confirmation that navigates back, or an error message that stays on the screen.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.views.MTPopupView.MTPopupListener;
import com.landato.wellnesscoach.webservices.MTWebservices;

public class MTForgetFragment extends Fragment
{
	private MTMainActivity activity;
	private EditText forgetEmailEditText;
	private TextView forgetErrorTextView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		construct();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		this.activity = (MTMainActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the layout parameters declared on the XML root are not
		// applied.
		return inflater.inflate(R.layout.fragment_forget, null);
	}
	
	private void construct()
	{
		initNavbar();
		
		TextView forgetTitleTextView = (TextView)getView().findViewById(R.id.forgetTitleTextView);
		MTUtils.scaleView(activity, forgetTitleTextView, MTUtils.LayoutType.LinearLayout);
		forgetTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		LinearLayout forgetContentLayout = (LinearLayout)getView().findViewById(R.id.forgetContentLayout);
		MTUtils.scaleView(activity, forgetContentLayout, MTUtils.LayoutType.LinearLayout);
		
		TextView forgetContentTitleTextView = (TextView)getView().findViewById(R.id.forgetContentTitleTextView);
		MTUtils.scaleView(activity, forgetContentTitleTextView, MTUtils.LayoutType.LinearLayout);
		forgetContentTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView forgetContentDescriptionTextView = (TextView)getView().findViewById(R.id.forgetContentDescriptionTextView);
		MTUtils.scaleView(activity, forgetContentDescriptionTextView, MTUtils.LayoutType.LinearLayout);
		forgetContentDescriptionTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		forgetErrorTextView = (TextView)getView().findViewById(R.id.forgetErrorTextView);
		MTUtils.scaleView(activity, forgetErrorTextView, MTUtils.LayoutType.LinearLayout);
		forgetErrorTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		forgetEmailEditText = (EditText)getView().findViewById(R.id.forgetEmailEditText);
		MTUtils.scaleView(activity, forgetEmailEditText, MTUtils.LayoutType.LinearLayout);
		forgetEmailEditText.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView forgetRecupererTextView = (TextView)getView().findViewById(R.id.forgetRecupererTextView);
		MTUtils.scaleView(activity, forgetRecupererTextView, MTUtils.LayoutType.LinearLayout);
		forgetRecupererTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		forgetRecupererTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendAction();
			}
		});
	}
	
	private void errorAction()
	{
		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Both buttons of this message only close it, so the user stays on the form and can try
		// again.
		final MTPopupMessage popup = new MTPopupMessage(activity, "", getString(R.string.mail_incorrect), "", getResources().getString(android.R.string.ok), true);
		popup.setLayoutParams(parameters);
		
		popup.setOnPopupListener(new MTPopupListener()
		{
			@Override
			public void negativeAction(MTPopupView popupView)
			{
				popup.close(true);
			}
			
			@Override
			public void positiveAction(MTPopupView popupView)
			{
				popup.close(true);
			}
		});
		
		activity.showPopup(popup);
	}
	
	private void nextAction()
	{
		RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Either button closes the confirmation and goes back to the previous screen through the
		// activity.
		final MTPopupMessage popup = new MTPopupMessage(activity, "", getString(R.string.email_nouveau_mdp_envoye), "", getResources().getString(android.R.string.ok), false);
		popup.setLayoutParams(parameters);
		
		popup.setOnPopupListener(new MTPopupListener()
		{
			@Override
			public void negativeAction(MTPopupView popupView)
			{
				popup.close(true);
				
				activity.back(true);
			}
			
			@Override
			public void positiveAction(MTPopupView popupView)
			{
				popup.close(true);
				
				activity.back(true);
			}
		});
		
		activity.showPopup(popup);
	}
	
	/**
	 * The keyboard is hidden and any earlier error is cleared before checking. An empty field
	 * fails before the validator is called.
	 */
	private void sendAction()
	{
		MTUtils.hideKeyboard(activity, forgetEmailEditText);
		
		forgetErrorTextView.setVisibility(View.GONE);
		
		if (forgetEmailEditText.getText().length() > 0 && MTUtils.isValidEmailAddress(forgetEmailEditText.getText().toString()))
		{
			forgetErrorTextView.setVisibility(View.GONE);
			// The loading layer stays visible until SendTask's onPostExecute hides it, whatever
			// the outcome.
			activity.getMainLoadLayout().setVisibility(View.VISIBLE);
			
			SendTask mSendTask = new SendTask();
			mSendTask.startTask();
		}
		else
		{
			forgetErrorTextView.setVisibility(View.VISIBLE);
		}
	}
	
	public void initNavbar()
	{
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		
		activity.getNavMenuImageView().setVisibility(View.GONE);
		activity.getNavBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams layoutParameters = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		// The default nav bar uses a scaled height of 96, and the frame's top margin matches it so
		// the content is not covered.
		layoutParameters.height = MTUtils.getRatioForHeight(activity, 96);
		
		RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		parameters.topMargin = MTUtils.getRatioForHeight(activity, 96);
	}
	
	private class SendTask extends MTAsyncTask
	{
		/**
		 * Stays false unless the web service returns true, so an exception leads to the error
		 * popup.
		 */
		boolean success = false;
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				success = MTWebservices.resetPassword(activity, forgetEmailEditText.getText().toString());
			}
			catch (Exception e)
			{
				// The exception is only logged, and the user sees the same error popup as for a
				// rejected address.
				Log.e("WellnessCoach", "exception", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread after doInBackground, hides the loader first, then chooses the
			// popup from success.
			activity.getMainLoadLayout().setVisibility(View.GONE);
			
			if (success)
			{
				nextAction();
			}
			else
			{
				errorAction();
			}
		}
	}
}
