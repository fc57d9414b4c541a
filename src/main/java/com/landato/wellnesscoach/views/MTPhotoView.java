/*
 * Shows a photo choice popup with "new photo", "pick photo", "delete photo" and cancel rows,
 * inflated from view_photo into this layout. Each child view is scaled with MTUtils.scaleView and
 * given its font, and the three action labels are shown in upper case. A click on an action label
 * calls the matching MTPhotoViewListener method, if one is set, and then closes the popup through
 * the activity. Cancel only closes the popup.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTPhotoView extends RelativeLayout {

	/**
	 * Callbacks for the three action labels. Each one fires on a label click just before the popup
	 * is closed, and only when a listener has been set.
	 */
	public interface MTPhotoViewListener {

		void newAction();

		void pickAction();

		void deleteAction();
	}

	private MTMainActivity activity;
	private MTPhotoViewListener onPhotoViewListener;
	/**
	 * Decides whether the delete row is shown. Only the two-argument constructor sets it, so a
	 * view built through the AttributeSet constructor keeps false and hides that row.
	 */
	private boolean havePhoto;

	public MTPhotoView(MTMainActivity context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = context;
		construct();
	}

	/**
	 * havePhoto must be assigned before construct(), because construct reads it once to set the
	 * delete row's visibility; changing the field later does not update the row.
	 */
	public MTPhotoView(MTMainActivity context, boolean havePhoto) {
		super(context);
		this.activity = context;
		this.havePhoto = havePhoto;
		construct();
	}

	/**
	 * Inflates view_photo with this view as parent and attachToRoot true, so the findViewById
	 * calls below search the inflated children; each child is then scaled with the LayoutType
	 * given for it.
	 */
	private void construct() {
		// Init l'inflater avec le context
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_photo, this, true);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.viewPhotoContentLayout);
		MTUtils.scaleView(activity, contentLayout,
				MTUtils.LayoutType.RelativeLayout);

		TextView choiceTextView = (TextView) findViewById(R.id.viewPhotoChoiceTextView);
		MTUtils.scaleView(activity, choiceTextView,
				MTUtils.LayoutType.LinearLayout);
		choiceTextView.setTypeface(MTFonts.getOpenSemibold(activity));

		RelativeLayout newLayout = (RelativeLayout) findViewById(R.id.viewPhotoNewLayout);
		MTUtils.scaleView(activity, newLayout, MTUtils.LayoutType.LinearLayout);

		final TextView newTextView = (TextView) findViewById(R.id.viewPhotoNewTextView);
		MTUtils.scaleView(activity, newTextView,
				MTUtils.LayoutType.RelativeLayout);
		newTextView.setTypeface(MTFonts.getMisoBold(activity));
		newTextView.setText(getResources().getString(R.string.nouvelle_photo)
				.toUpperCase());

		ImageView newImageView = (ImageView) findViewById(R.id.viewPhotoNewImageView);
		MTUtils.scaleView(activity, newImageView,
				MTUtils.LayoutType.RelativeLayout);

		RelativeLayout pickLayout = (RelativeLayout) findViewById(R.id.viewPhotoPickLayout);
		MTUtils.scaleView(activity, pickLayout, MTUtils.LayoutType.LinearLayout);

		TextView pickTextView = (TextView) findViewById(R.id.viewPhotoPickTextView);
		MTUtils.scaleView(activity, pickTextView,
				MTUtils.LayoutType.RelativeLayout);
		pickTextView.setTypeface(MTFonts.getMisoBold(activity));
		pickTextView.setText(getResources().getString(R.string.choisir_photo)
				.toUpperCase());

		ImageView pickImageView = (ImageView) findViewById(R.id.viewPhotoPickImageView);
		MTUtils.scaleView(activity, pickImageView,
				MTUtils.LayoutType.RelativeLayout);

		RelativeLayout deleteLayout = (RelativeLayout) findViewById(R.id.viewPhotoDeleteLayout);
		MTUtils.scaleView(activity, deleteLayout,
				MTUtils.LayoutType.LinearLayout);

		TextView deleteTextView = (TextView) findViewById(R.id.viewPhotoDeleteTextView);
		MTUtils.scaleView(activity, deleteTextView,
				MTUtils.LayoutType.RelativeLayout);
		deleteTextView.setTypeface(MTFonts.getMisoBold(activity));
		deleteTextView.setText(getResources()
				.getString(R.string.supprimer_photo).toUpperCase());

		ImageView deleteImageView = (ImageView) findViewById(R.id.viewPhotoDeleteImageView);
		MTUtils.scaleView(activity, deleteImageView,
				MTUtils.LayoutType.RelativeLayout);

		// Visibility is decided once here; GONE also removes the row's space from the layout.
		deleteLayout.setVisibility(havePhoto ? VISIBLE : GONE);

		View cancelViewSeparator = (View) findViewById(R.id.viewPhotoCancelViewSeparator);
		MTUtils.scaleView(activity, cancelViewSeparator,
				MTUtils.LayoutType.LinearLayout);

		TextView cancelTextView = (TextView) findViewById(R.id.viewPhotoCancelTextView);
		MTUtils.scaleView(activity, cancelTextView,
				MTUtils.LayoutType.LinearLayout);
		cancelTextView.setTypeface(MTFonts.getOpenLight(activity));

		// Cancel calls no listener method; it only closes the popup.
		cancelTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.hidePopup(true);

			}
		});

		// The listener is read at click time, so setOnPhotoViewListener can be called at any point
		// after construction; the popup closes whether or not a listener is set.
		newTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onPhotoViewListener != null)
					onPhotoViewListener.newAction();

				activity.hidePopup(true);

			}
		});

		pickTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onPhotoViewListener != null)
					onPhotoViewListener.pickAction();

				activity.hidePopup(true);

			}
		});

		deleteTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onPhotoViewListener != null)
					onPhotoViewListener.deleteAction();

				activity.hidePopup(true);

			}
		});
	}

	/**
	 * @return the onPhotoViewListener
	 */
	public MTPhotoViewListener getOnPhotoViewListener() {
		return onPhotoViewListener;
	}

	/**
	 * @param onPhotoViewListener
	 *            the onPhotoViewListener to set
	 */
	public void setOnPhotoViewListener(
			MTPhotoViewListener onPhotoViewListener) {
		// Passing null turns the callbacks off, while clicks still close the popup.
		this.onPhotoViewListener = onPhotoViewListener;
	}
}
