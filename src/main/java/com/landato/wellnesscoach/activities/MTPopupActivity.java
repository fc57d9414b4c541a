/*
 * Shows a title-less dialog with three text buttons over a title-less activity. commentaire sends
 * the contact mail through MTUtils and sets the showed preference. noter opens the store page for
 * this package, sets showed and ends the process. pasMaintenant sets nbAppOpenCount to -5 and ends
 * the process.
 */
package com.landato.wellnesscoach.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTPopupActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		buildPopupAvis();
	}


	private void buildPopupAvis(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(R.layout.dialog_open_app, null);
		dialog.setContentView(view);
		TextView pasMaintenant = (TextView) dialog.findViewById(R.id.pasMaintenantOpenApp);
		TextView commentaire = (TextView) dialog.findViewById(R.id.commentaireOpenApp);
		TextView noter = (TextView) dialog.findViewById(R.id.noterOpenApp);
		commentaire.setOnClickListener(new View.OnClickListener() {
			// This choice leaves the dialog open and the process running.
			public void onClick(View v) {
				MTUtils.sendContactMail(MTPopupActivity.this, true, false);
				MTUtils.setSharedPreferenceValue(MTPopupActivity.this, "showed", true);
			}
		});


		pasMaintenant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MTUtils.setSharedPreferenceValue(MTPopupActivity.this, "nbAppOpenCount", -5);
				// System.exit ends the whole process, not just this activity, so no later
				// lifecycle callbacks run.
				System.exit(1);
			}
		});

		noter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String appPackageName = getPackageName();
				// The store page is addressed by this app's own package name.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				MTUtils.setSharedPreferenceValue(MTPopupActivity.this, "showed", true);
				System.exit(1);
			}
		});
		dialog.show();
	}
}
