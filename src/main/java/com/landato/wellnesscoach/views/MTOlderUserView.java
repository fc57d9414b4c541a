/*
 * Builds one selectable row showing a user's full name and avatar, with a check icon and red
 * semibold text marking the row whose user id matches the activity's current user. Both
 * constructors inflate and scale the child views in construct, then fill them in reloadDatas, so
 * every view exists before any text, colour or icon is set. A tap anywhere on the clickable cell
 * hands the stored user to the owning fragment's selectAction.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTConnexionOlderFragment;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTOlderUserView extends RelativeLayout {
	
	private MTMainActivity		activity;
	private MTUser				user;
	private MTConnexionOlderFragment	fragment;
	private ImageView 	viewOlderUserPictoImageView;
	private TextView	viewOlderUserTextView;
	private ImageView	viewOlderUserImageView;
	private	View		viewOlderUserClickableCell;

	/**
	 * Layout-inflation path: no user or fragment is set here, so reloadDatas changes nothing and
	 * taps are ignored.
	 */
	public MTOlderUserView(MTMainActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
		construct();
		reloadDatas();
	}
	
	/**
	 * Fields are assigned before construct and reloadDatas because the click listener and the
	 * name, avatar and check state all read them.
	 */
	public MTOlderUserView(MTMainActivity activity, MTUser user, MTConnexionOlderFragment fragment) {
		super(activity);
		this.activity = activity;
		this.user = user;
		this.fragment = fragment;
		construct();
		reloadDatas();
	}
	
	private void construct() {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.view_older_user, this, true);
		
		View viewOlderUserSeparator = this.findViewById(R.id.viewOlderUserSeparator);
		MTUtils.scaleView(activity, viewOlderUserSeparator, LayoutType.RelativeLayout);
		
		viewOlderUserPictoImageView = (ImageView) this.findViewById(R.id.viewOlderUserPictoImageView);
		MTUtils.scaleView(activity, viewOlderUserPictoImageView, LayoutType.RelativeLayout);
		
		viewOlderUserTextView = (TextView) this.findViewById(R.id.viewOlderUserTextView);
		MTUtils.scaleView(activity, viewOlderUserTextView, LayoutType.RelativeLayout);
		viewOlderUserTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		viewOlderUserImageView = (ImageView) this.findViewById(R.id.viewOlderUserImageView);
		MTUtils.scaleView(activity, viewOlderUserImageView, LayoutType.RelativeLayout);
		
		viewOlderUserClickableCell = (View) this.findViewById(R.id.viewOlderUserClickableCell);
		MTUtils.scaleView(activity, viewOlderUserClickableCell, LayoutType.RelativeLayout);
		// The listener reads the user field at tap time, not at registration, so a later setUser
		// changes which user is passed to the fragment.
		viewOlderUserClickableCell.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (MTOlderUserView.this.fragment != null) {
					MTOlderUserView.this.fragment.selectAction(user);
				}
				
			}
		});
	}
	
	private void reloadDatas() {
		
		// With no user, as on the attribute constructor, the inflated default text, icon and
		// picture stay as they are.
		if (this.user != null) {
			viewOlderUserTextView.setText(this.user.getFirstname() + " " + this.user.getLastname());
			
			// Without a current user on the activity no row can match, so the row is drawn
			// unselected.
			if (this.activity.getUser() != null) {
				this.selectAction(this.user.getIdUser().equals(this.activity.getUser().getIdUser()));
			} else {
				this.selectAction(false);
			}

			viewOlderUserPictoImageView.setImageDrawable(this.user.getAvatarDrawable(activity));
		}
	}
	
	public MTUser getUser() {
		return this.user;
	}
	
	/**
	 * Applies one of two looks: true gives red text, the check_on icon and the semibold face;
	 * false gives black text, the check_off icon and the light face.
	 */
	public void selectAction(boolean state) {
		if (state) {
			viewOlderUserTextView.setTextColor(this.getResources().getColor(R.color.red_default));
			viewOlderUserImageView.setBackgroundResource(R.drawable.check_on);
			viewOlderUserTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		} else {
			viewOlderUserTextView.setTextColor(Color.BLACK);
			viewOlderUserImageView.setBackgroundResource(R.drawable.check_off);
			viewOlderUserTextView.setTypeface(MTFonts.getOpenLight(activity));
		}
	}
	
	/**
	 * Only stores the user: reloadDatas is private and called only from the constructors, so the
	 * name, avatar and check state keep showing the earlier user while later taps pass the new
	 * one.
	 */
	public void setUser(MTUser user) {
		this.user = user;
	}
	
}
