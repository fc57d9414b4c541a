/*
 * Fills a popup-style panel shown when coaching has expired: it inflates view_coaching_expire,
 * scales every child and sets its fonts. The panel offers two text buttons. Both first ask the
 * host activity to hide its popup, then navigate by replacing the fragment stack through
 * pushFragmentAndRemoveOther. Either constructor runs the same construct step, and no state is
 * kept besides the activity reference.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep1Fragment;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTCoachingExpireView extends RelativeLayout {

	private MTMainActivity activity;
	
	public MTCoachingExpireView(MTMainActivity activity) {
		super(activity);
		
		this.activity = activity;
		
		this.construct();
	}
	
	public MTCoachingExpireView(MTMainActivity activity, AttributeSet attr) {
		super(activity, attr);
		
		this.activity = activity;
		
		this.construct();
	}
	
	private void construct() {
		LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_coaching_expire, this, true);
        
        LinearLayout viewCoachingExpireLayout = (LinearLayout) this.findViewById(R.id.viewCoachingExpireLayout);
        MTUtils.scaleView(this.activity, viewCoachingExpireLayout, MTUtils.LayoutType.RelativeLayout);
        
        ImageView viewCoachingExpireImageView = (ImageView) this.findViewById(R.id.viewCoachingExpireImageView);
        MTUtils.scaleView(this.activity, viewCoachingExpireImageView, MTUtils.LayoutType.LinearLayout);
        
        TextView viewCoachingExpireTitleTextView = (TextView) this.findViewById(R.id.viewCoachingExpireTitleTextView);
        MTUtils.scaleView(this.activity, viewCoachingExpireTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewCoachingExpireTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
        
        TextView viewCoachingExpireSubtitleTextView = (TextView) this.findViewById(R.id.viewCoachingExpireSubtitleTextView);
        MTUtils.scaleView(this.activity, viewCoachingExpireSubtitleTextView, MTUtils.LayoutType.LinearLayout);
        viewCoachingExpireSubtitleTextView.setTypeface(MTFonts.getOpenLight(this.activity));
        
        TextView viewCoachingExpireDescTextView = (TextView) this.findViewById(R.id.viewCoachingExpireDescTextView);
        MTUtils.scaleView(this.activity, viewCoachingExpireDescTextView, MTUtils.LayoutType.LinearLayout);
        viewCoachingExpireDescTextView.setTypeface(MTFonts.getOpenLight(this.activity));
        
        final TextView viewCoachingExpireSyncTextView = (TextView) this.findViewById(R.id.viewCoachingExpireSyncTextView);
        MTUtils.scaleView(this.activity, viewCoachingExpireSyncTextView, MTUtils.LayoutType.LinearLayout);
        viewCoachingExpireSyncTextView.setTypeface(MTFonts.getMisoBold(this.activity));
        
        TextView viewCoachingExpireLaterTextView = (TextView) this.findViewById(R.id.viewCoachingExpireLaterTextView);
        MTUtils.scaleView(this.activity, viewCoachingExpireLaterTextView, MTUtils.LayoutType.LinearLayout);
        viewCoachingExpireLaterTextView.setTypeface(MTFonts.getMisoBold(this.activity));
        // Uppercased at runtime with String.toUpperCase, so the default locale's casing rules
        // apply rather than the resource's own casing.
        viewCoachingExpireLaterTextView.setText(this.getResources().getString(R.string.plus_tard).toUpperCase());
        
        viewCoachingExpireSyncTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				syncAction();
			}
		});
        
        viewCoachingExpireLaterTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				laterAction();
			}
		});
	}

	/**
	 * Hides the popup, then replaces the current fragments with a new dashboard. setReload(false)
	 * is applied before the push so the flag is already in place when the activity takes the
	 * fragment.
	 */
	private void laterAction() {
		this.activity.hidePopup(true);
		
		MTDashboardFragment dashboard = new MTDashboardFragment();
		dashboard.setReload(false);
		this.activity.pushFragmentAndRemoveOther(dashboard, false);
	}
	
	/**
	 * The popup is hidden before the connectivity check. When the activity reports no connection,
	 * the user is left on the screen beneath, and this view shows no message and pushes nothing.
	 */
	private void syncAction() {
		this.activity.hidePopup(true);
		
		if (this.activity.isConnected()) {
			MTSynchronisationStep1Fragment synchronisationStep1Fragment = new MTSynchronisationStep1Fragment();
			this.activity.pushFragmentAndRemoveOther(synchronisationStep1Fragment, true);
		}
	}
}
