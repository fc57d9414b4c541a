/*
 * Renames a device from a popup that shows its current name, synchronisation date and pictogram.
 * construct inflates and styles the views, then calls reloadDatas to fill them from the device.
 * The positive action writes the edited name back to the device, saves it through MTProductDAO,
 * asks the calling fragment to reload and closes. The negative action closes without saving.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTReglagesFragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep4Fragment;
import com.landato.wellnesscoach.models.MTDevice;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTPopupRenommer extends MTPopupView {

	/**
	 * The device being renamed; it is null with the AttributeSet constructor, and then reloadDatas
	 * leaves the views as inflated.
	 */
	private MTDevice appareil;
	private MTMainActivity activity;
	/**
	 * Used only to choose which reload method to call after saving; for any fragment other than
	 * the two types checked below, no reload is triggered.
	 */
	private Fragment fragment;

	private EditText popupRenommerEditText;
	private TextView popupRenommerDateTextView;
	private TextView popupRenommerTextView;
	private ImageView popupRenommerPictoImageView;

	public MTPopupRenommer(MTMainActivity mainActivity, AttributeSet attrs) {
		super(mainActivity, attrs);
		this.activity = mainActivity;
		construct();
	}

	public MTPopupRenommer(MTMainActivity mainActivity, MTDevice appareil, Fragment fragment) {
		super(mainActivity);
		this.activity = mainActivity;
		// Set before construct, because construct calls reloadDatas, which reads this field.
		this.appareil = appareil;
		this.fragment = fragment;
		construct();
	}


	// reload datas
	private void reloadDatas() {
		// Guards every field copy, so a null device leaves the edit text, labels and pictogram
		// unchanged.
		if(appareil != null){
			// Prefilled with the current name, so confirming without editing stores the same name
			// again.
			popupRenommerEditText.setText(appareil.getNom());
			popupRenommerDateTextView.setText(appareil.getDateSynchro());
			popupRenommerTextView.setText(appareil.getNom());
			// getPicto is used as a drawable resource id for the background.
			popupRenommerPictoImageView.setBackgroundResource(appareil.getPicto());
		}
	}

	@Override
	protected void construct() {
		// inflate layout
		LayoutInflater linf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linf.inflate(R.layout.popup_renommer, this, true);
		super.construct();

		// set views
		setButtonsText(getResources().getString(R.string.annuler), getResources().getString(R.string.modifier), true);
		setTitle(getResources().getString(R.string.renommer_appareil));

		// main layout
		LinearLayout popupRenommerContentLayout = (LinearLayout) findViewById(R.id.popupRenommerContentLayout);
		MTUtils.scaleView(activity, popupRenommerContentLayout, LayoutType.RelativeLayout);
		// content layout
		RelativeLayout popupRenommerRelativeLayout = (RelativeLayout) findViewById(R.id.popupRenommerRelativeLayout);
		MTUtils.scaleView(activity, popupRenommerRelativeLayout, LayoutType.LinearLayout);

		// pictogramme
		popupRenommerPictoImageView = (ImageView) findViewById(R.id.popupRenommerPictoImageView);
		// Views whose parent is a RelativeLayout are scaled with LayoutType.RelativeLayout, and
		// the views inside the text layout use LayoutType.LinearLayout.
		MTUtils.scaleView(activity, popupRenommerPictoImageView, LayoutType.RelativeLayout);
		// textes
		LinearLayout popupRenommerTextLayout = (LinearLayout) findViewById(R.id.popupRenommerTextLayout);
		MTUtils.scaleView(activity, popupRenommerTextLayout, LayoutType.RelativeLayout);
		// mon appareil
		popupRenommerEditText = (EditText) findViewById(R.id.popupRenommerEditText);
		MTUtils.scaleView(activity, popupRenommerEditText, LayoutType.LinearLayout);
		popupRenommerEditText.setTypeface(MTFonts.getOpenLight(activity));
		// mon appareil
		popupRenommerTextView = (TextView) findViewById(R.id.popupRenommerTextView);
		MTUtils.scaleView(activity, popupRenommerTextView, LayoutType.LinearLayout);
		popupRenommerTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		// date de synchronisation
		popupRenommerDateTextView = (TextView) findViewById(R.id.popupRenommerDateTextView);
		MTUtils.scaleView(activity, popupRenommerDateTextView, LayoutType.LinearLayout);
		popupRenommerDateTextView.setTypeface(MTFonts.getOpenLight(activity));


		// activate datas
		reloadDatas();


		// listeners
		setOnPopupListener(new MTPopupListener() {
			@Override
			public void positiveAction(MTPopupView popupView) {
				// The name is saved exactly as typed, with no trimming.
				String nom = popupRenommerEditText.getText().toString();
				appareil.setNom(nom);
				// The device is updated before the fragment reload runs, so the reload happens
				// after the write.
				MTProductDAO.updateDevice(activity, appareil);
				// MTSynchronisationStep4Fragment is reloaded with false as its argument, and
				// MTReglagesFragment through its no-argument reloadDatas.
				if(fragment instanceof MTSynchronisationStep4Fragment){ 		((MTSynchronisationStep4Fragment)fragment).reloadDatas(false); 
				}else if(fragment instanceof MTReglagesFragment){ 				((MTReglagesFragment)fragment).reloadDatas(); 
				}
				// Closes only after the save and the reload have run.
				close(true);
			}
			@Override
			public void negativeAction(MTPopupView popupView) {
				close(true);
			}
		});
	}

}
