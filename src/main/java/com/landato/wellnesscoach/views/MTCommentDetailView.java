/*
 * Shows one comment as a date line and a message, with an optional separator above. construct
 * inflates view_comment_detail, scales and styles the children, and decides the separator's
 * visibility. reloadDatas then writes the comment's fields into the two text views. The order
 * matters because construct both reads showSeparator and assigns the text view fields.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTComment;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTCommentDetailView extends RelativeLayout {

	private MTMainActivity activity;
	
	/**
	 * Defaults to true, so the AttributeSet constructor always shows the separator.
	 */
	private boolean showSeparator = true;
	
	private MTComment comment;

	private TextView viewCommentDetailDateTextView;
	private TextView viewCommentDetailDescTextView;
	
	public MTCommentDetailView(MTMainActivity activity, AttributeSet attr) {
		super(activity, attr);
		
		this.activity = activity;
		
		this.construct();
		this.reloadDatas();
	}
	
	public MTCommentDetailView(MTMainActivity activity, MTComment comment, boolean showSeparator) {
		super(activity);
		
		this.activity = activity;
		
		this.comment = comment;
		// Must be set before construct, which reads it once to choose between VISIBLE and GONE.
		this.showSeparator = showSeparator;
		
		this.construct();
		this.reloadDatas();
	}
	
	private void construct() {
		LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_comment_detail, this, true);
        
        View viewCommentDetailSeparator = (View) this.findViewById(R.id.viewCommentDetailSeparator);
        MTUtils.scaleView(this.activity, viewCommentDetailSeparator, MTUtils.LayoutType.RelativeLayout);
        viewCommentDetailSeparator.setVisibility((this.showSeparator ? View.VISIBLE : View.GONE));
        
        this.viewCommentDetailDateTextView = (TextView) this.findViewById(R.id.viewCommentDetailDateTextView);
        MTUtils.scaleView(this.activity, this.viewCommentDetailDateTextView, MTUtils.LayoutType.LinearLayout);
        this.viewCommentDetailDateTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
        
        this.viewCommentDetailDescTextView = (TextView) this.findViewById(R.id.viewCommentDetailDescTextView);
        MTUtils.scaleView(this.activity, this.viewCommentDetailDescTextView, MTUtils.LayoutType.LinearLayout);
        this.viewCommentDetailDescTextView.setTypeface(MTFonts.getOpenLight(this.activity));
	}
	
	/**
	 * Does nothing when comment is null, as with the AttributeSet constructor, which leaves the
	 * layout's own text in place. A getDateDay value of 1 shows getDateData whole. Any other value
	 * keeps only the first 10 characters, so in that case the date string must hold at least 10
	 * characters or substring throws StringIndexOutOfBoundsException.
	 */
	private void reloadDatas() {
		if (this.comment != null) {
			if (this.comment.getDateDay() == 1) {
				this.viewCommentDetailDateTextView.setText(this.comment.getDateData());
			} else {
				this.viewCommentDetailDateTextView.setText(this.comment.getDateData().substring(0, 10));
			}
			
			this.viewCommentDetailDescTextView.setText(this.comment.getMessage());
		}
	}

}
