/*
 * Shows a change-password popup with three fields (current, new and confirmation) inside the
 * MTPopupView frame. construct inflates the layout, scales and styles each view, and wires the
 * positive button to verifiyValues and the negative one to close. verifiyValues reads the stored
 * password from the landato_password shared preference and checks the fields in a fixed order. It
 * then shows the first error found, or sets the new password on the user and closes. The error
 * view and the three edit texts are assigned in construct and read in verifiyValues, so construct
 * must run before any button action, as both constructors ensure.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTPopupPassword extends MTPopupView {

	private MTMainActivity activity;
	/**
	 * Set only by the second constructor; with the AttributeSet constructor it stays null.
	 */
	private MTUser user;

	private TextView popupPasswordErrorTextView;
	private EditText popupPasswordCurrentEditText;
	private EditText popupPasswordNewEditText;
	private EditText popupPasswordConfirmEditText;

	public MTPopupPassword(MTMainActivity mainActivity, AttributeSet attrs) {
		super(mainActivity, attrs);
		// The activity is assigned before construct because construct needs it for the inflater,
		// scaling, fonts and later the preference lookup.
		this.activity = mainActivity;
		construct();
	}

	public MTPopupPassword(MTMainActivity mainActivity, MTUser user) {
		super(mainActivity);
		this.activity = mainActivity;
		this.user = user;
		construct();
	}

	// Verifications
	private void verifiyValues() {
		// Hidden first so that only the result of the current attempt is shown.
		popupPasswordErrorTextView.setVisibility(View.GONE);
		// Stays empty when the preference has no value; then any non-empty current entry, e.g.
		// "abc", fails the check below with le_mot_de_passe_actuel_error.
		String currentPass = "";
		String errors = "";
		if(MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0){
			currentPass = MTUtils.getSharedPreferenceValue(activity, "landato_password");
		}
		// If any one of the three fields is empty, the veuillez_renseigner message is used and the
		// later checks are skipped.
		if(popupPasswordCurrentEditText.getText().length() == 0 || popupPasswordNewEditText.getText().length() == 0 || popupPasswordConfirmEditText.getText().length() == 0){
			errors = getResources().getString(R.string.veuillez_renseigner);
		}
		// The errors.length() == 0 guard keeps only the first failing check, so the order is empty
		// fields, then current password mismatch, then confirmation mismatch.
		if(errors.length() == 0 && !currentPass.equals(popupPasswordCurrentEditText.getText().toString())){
			errors = getResources().getString(R.string.le_mot_de_passe_actuel_error);
		}
		// String.equals makes this an exact, case-sensitive comparison, so "Abc" and "abc" do not
		// match.
		if(errors.length() == 0 && !popupPasswordConfirmEditText.getText().toString().equals(popupPasswordNewEditText.getText().toString())){
			errors = getResources().getString(R.string.le_mot_de_passe_saisi_error);
		}
		if(errors.length() > 0){// Erreur
			popupPasswordErrorTextView.setText(errors);
			popupPasswordErrorTextView.setVisibility(View.VISIBLE);
		}else{// Modification du mot de pass
			// The confirmation text equals the new text at this point, because the check above
			// passed; the value is set on the MTUser passed to the constructor.
			user.setPassword(popupPasswordConfirmEditText.getText().toString());			
			close(true);
		}
	}

	@Override
	protected void construct() {
		// inflate layout
		LayoutInflater linf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated into this view before super.construct(), so the views looked up by findViewById
		// below are already present.
		linf.inflate(R.layout.popup_password, this, true);
		super.construct();

		// set views
		setButtonsText(getResources().getString(R.string.annuler), getResources().getString(R.string.modifier), true);
		// A null title is passed, so the header text comes from the inflated layout only.
		setTitle(null);

		// content layout
		LinearLayout popupPasswordContentLayout =  (LinearLayout) findViewById(R.id.popupPasswordContentLayout);
		// The content layout is scaled with LayoutType.RelativeLayout, while the views inside it
		// use LayoutType.LinearLayout.
		MTUtils.scaleView(activity, popupPasswordContentLayout, LayoutType.RelativeLayout);

		// password layout
		LinearLayout popupPasswordLayout =  (LinearLayout) findViewById(R.id.popupPasswordLayout);
		MTUtils.scaleView(activity, popupPasswordLayout, LayoutType.LinearLayout);

		// modify password header
		TextView popupPasswordModifyTextView =  (TextView) findViewById(R.id.popupPasswordModifyTextView);
		MTUtils.scaleView(activity, popupPasswordModifyTextView, LayoutType.LinearLayout);
		popupPasswordModifyTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		// instruction
		TextView popupPasswordInsctructionTextView =  (TextView) findViewById(R.id.popupPasswordInsctructionTextView);
		MTUtils.scaleView(activity, popupPasswordInsctructionTextView, LayoutType.LinearLayout);
		popupPasswordInsctructionTextView.setTypeface(MTFonts.getOpenLight(activity));
		// error text
		popupPasswordErrorTextView =  (TextView) findViewById(R.id.popupPasswordErrorTextView);
		MTUtils.scaleView(activity, popupPasswordErrorTextView, LayoutType.LinearLayout);
		popupPasswordErrorTextView.setTypeface(MTFonts.getOpenSemibold(activity));


		// edit texts
		// current password edittext
		popupPasswordCurrentEditText =  (EditText) findViewById(R.id.popupPasswordCurrentEditText);
		MTUtils.scaleView(activity, popupPasswordCurrentEditText, LayoutType.LinearLayout);
		popupPasswordCurrentEditText.setTypeface(MTFonts.getOpenLight(activity));

		// Nouveau mot de passe
		popupPasswordNewEditText =  (EditText) findViewById(R.id.popupPasswordNewEditText);
		MTUtils.scaleView(activity, popupPasswordNewEditText, LayoutType.LinearLayout);
		popupPasswordNewEditText.setTypeface(MTFonts.getOpenLight(activity));

		// confirmation
		popupPasswordConfirmEditText =  (EditText) findViewById(R.id.popupPasswordConfirmEditText);
		MTUtils.scaleView(activity, popupPasswordConfirmEditText, LayoutType.LinearLayout);
		popupPasswordConfirmEditText.setTypeface(MTFonts.getOpenLight(activity));


		// listeners
		setOnPopupListener(new MTPopupListener() {
			@Override
			public void positiveAction(MTPopupView popupView) {
				verifiyValues();
			}
			@Override
			public void negativeAction(MTPopupView popupView) {
				close(true);
			}
		});
	}

}
