/*
 * Shows a forgotten-password form for an existing account, with the account holder's name and
 * avatar above an email field. Done hides the keyboard, checks the typed address and, if it
 * passes, shows the activity's loading layer and starts SendTask. SendTask calls the reset web
 * service off the UI thread, then hides the loader and either goes back or shows an error popup.
 * Cancel hands control back to the add-account view that opened this form.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.webservices.MTWebservices;

public class MTForgetView extends LinearLayout{

	private MTMainActivity activity;
	private MTUser user;
	/**
	 * Owner view that cancelAction reports to; null for the XML constructor.
	 */
	private MTAddAccountView addAccountView;
	private ImageView viewForgetPictoImageView;
	private TextView viewForgetUserTextView;
	private EditText viewForgetEmailEditText;
	private TextView viewForgetErrorTextView;
	
	/**
	 * Leaves user null, so reloadDatas keeps the layout's default name and picture.
	 */
	public MTForgetView(MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		construct();
		reloadDatas();
	}

	public  MTForgetView(MTMainActivity activity, MTUser user, MTAddAccountView addAccountView) {
		super(activity);
		this.activity = activity;
		this.user = user;
		this.addAccountView = addAccountView;
		construct();
		reloadDatas();
	}
	
	private void construct(){
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_forget, this, true);

		RelativeLayout viewForgetUserLayout = (RelativeLayout)findViewById(R.id.viewForgetUserLayout);
		MTUtils.scaleView(activity, viewForgetUserLayout,MTUtils.LayoutType.LinearLayout);
		
		View viewForgetUserSeparator = (View)findViewById(R.id.viewForgetUserSeparator);
		MTUtils.scaleView(activity, viewForgetUserSeparator,MTUtils.LayoutType.RelativeLayout);

		viewForgetPictoImageView = (ImageView)findViewById(R.id.viewForgetPictoImageView);
		MTUtils.scaleView(activity, viewForgetPictoImageView,MTUtils.LayoutType.RelativeLayout);
		
		viewForgetUserTextView = (TextView)findViewById(R.id.viewForgetUserTextView);
		MTUtils.scaleView(activity, viewForgetUserTextView,MTUtils.LayoutType.RelativeLayout);
		viewForgetUserTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		TextView viewForgetPasswordTextView = (TextView)findViewById(R.id.viewForgetPasswordTextView);
		MTUtils.scaleView(activity, viewForgetPasswordTextView,MTUtils.LayoutType.LinearLayout);
		viewForgetPasswordTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView viewForgetNoPanicTextView = (TextView)findViewById(R.id.viewForgetNoPanicTextView);
		MTUtils.scaleView(activity, viewForgetNoPanicTextView,MTUtils.LayoutType.LinearLayout);
		viewForgetNoPanicTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		viewForgetEmailEditText = (EditText)findViewById(R.id.viewForgetEmailEditText);
		MTUtils.scaleView(activity, viewForgetEmailEditText,MTUtils.LayoutType.LinearLayout);
		viewForgetEmailEditText.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView viewForgetDoneTextView = (TextView)findViewById(R.id.viewForgetDoneTextView);
		MTUtils.scaleView(activity, viewForgetDoneTextView,MTUtils.LayoutType.LinearLayout);
		viewForgetDoneTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		TextView viewForgetCancelTextView = (TextView)findViewById(R.id.viewForgetCancelTextView);
		MTUtils.scaleView(activity, viewForgetCancelTextView,MTUtils.LayoutType.LinearLayout);
		viewForgetCancelTextView.setTypeface(MTFonts.getOpenLight(activity));

		viewForgetErrorTextView = (TextView)findViewById(R.id.viewForgetErrorTextView);
		MTUtils.scaleView(activity, viewForgetErrorTextView,MTUtils.LayoutType.LinearLayout);
		viewForgetErrorTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		viewForgetCancelTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelAction();
			}
		});

		viewForgetDoneTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doneAction();
			}
		});
	}
	/**
	 * Does nothing when no add-account view was supplied.
	 */
	private void cancelAction(){
		if(addAccountView != null){
			addAccountView.cancelAction();
		}
	}
	
	private void doneAction(){
		
		MTUtils.hideKeyboard(activity, viewForgetEmailEditText);
		
		viewForgetErrorTextView.setVisibility(View.GONE);
		
		if(viewForgetEmailEditText.getText().length() > 0 && MTUtils.isValidEmailAddress(viewForgetEmailEditText.getText().toString()) && viewForgetEmailEditText.getText().toString().contentEquals(user.getMail())){
			viewForgetErrorTextView.setVisibility(View.GONE);
			// The loading layer stays up until SendTask's onPostExecute hides it on both the
			// success and the failure path.
			activity.getMainLoadLayout().setVisibility(View.VISIBLE);
			new SendTask().startTask();
		}
		else{
			viewForgetErrorTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows a single-button popup with the generic problem message; positive and negative actions
	 * both just close it.
	 */
	private void errorAction(){
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		final MTPopupMessage popup = new MTPopupMessage(activity,"", activity.getResources().getString(R.string.un_probleme_est_survenu), "", getResources().getString(android.R.string.ok), true);
		popup.setLayoutParams(params);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener() {

			@Override
			public void positiveAction(MTPopupView popupView) {
				popup.close(true);
			}

			@Override
			public void negativeAction(MTPopupView popupView) {
				popup.close(true);
			}
		});
		activity.showPopup(popup);
	}

	private void reloadDatas(){
		if(user != null){
			// Joins first and last name with one space.
			viewForgetUserTextView.setText(user.getFirstname()+" "+ user.getLastname());
			viewForgetPictoImageView.setImageDrawable(user.getAvatarDrawable(activity));
		}
	}

	private class SendTask extends  MTAsyncTask{
		
		/**
		 * Stays false when the web service throws, so an exception is reported through errorAction
		 * like a refused reset.
		 */
		boolean success = false;

		@Override
		protected Void doInBackground(Void... data) {
			try {
				success = MTWebservices.resetPassword(activity, viewForgetEmailEditText.getText().toString());
			}
			catch(Exception e){
				Log.e("WellnessCoach","exception",e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			activity.getMainLoadLayout().setVisibility(View.GONE);
			if(success){
				// A successful reset leaves the form by navigating back.
				activity.back(true);
			}
			else{
				errorAction();
			}
		}
	}
}
