/*
 * Builds the premium offer detail screen, which holds a list of question views. After onAttach
 * stores the host activity, onActivityCreated runs three steps in order. construct styles the
 * fixed views and wires their clicks. reloadDatas loads the questions from MTPremiumDAO and lays
 * out each question's content text inside calculHeightLayout so its height can be measured.
 * constructQuestions then adds one MTQuestionPremiumView per question. The measured heights are
 * written back onto the same MTPremiumQuestion objects that the views receive, and closeQuestions
 * closes every question view at once.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTPremiumQuestion;
import com.landato.wellnesscoach.sqlite.MTPremiumDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTQuestionPremiumView;

import java.util.ArrayList;

public class MTPremiumDetailFragment extends Fragment {
	
	/**
	 * Host activity, set in onAttach. Every navbar, font, user and connection call in this class
	 * goes through it, so it must be set before onActivityCreated.
	 */
	private MTMainActivity activity;
	/**
	 * Read only inside construct, so a caller must set it before the fragment's view is built. The
	 * premium home screen sets it to false.
	 */
	private boolean showSignUp = true;
	private LinearLayout calculHeightLayout;
	private LinearLayout premiumDetailContentLayout;
	private ArrayList<MTPremiumQuestion> items;
	
	/**
	 * Needs getView() to be non-null, which holds after onCreateView. It also assigns
	 * calculHeightLayout and premiumDetailContentLayout, which reloadDatas and constructQuestions
	 * use afterwards.
	 */
	private void construct() {
		initNavbar();
		
		calculHeightLayout = (LinearLayout)this.getView().findViewById(R.id.calculHeightLayout);
		
		TextView premiumDetailTitleTextView = (TextView)this.getView().findViewById(R.id.premiumDetailTitleTextView);
		MTUtils.scaleView(activity, premiumDetailTitleTextView, LayoutType.LinearLayout);
		premiumDetailTitleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		RelativeLayout premiumDetailTopLayout = (RelativeLayout)this.getView().findViewById(R.id.premiumDetailTopLayout);
		MTUtils.scaleView(activity, premiumDetailTopLayout, LayoutType.LinearLayout);
		
		ImageView premiumDetailPictoImageView = (ImageView)this.getView().findViewById(R.id.premiumDetailPictoImageView);
		MTUtils.scaleView(activity, premiumDetailPictoImageView, LayoutType.RelativeLayout);
		
		TextView premiumDetailSubtitleTextView = (TextView)this.getView().findViewById(R.id.premiumDetailSubtitleTextView);
		MTUtils.scaleView(activity, premiumDetailSubtitleTextView, LayoutType.LinearLayout);
		premiumDetailSubtitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView premiumDetailDescTextView = (TextView)this.getView().findViewById(R.id.premiumDetailDescTextView);
		MTUtils.scaleView(activity, premiumDetailDescTextView, LayoutType.LinearLayout);
		premiumDetailDescTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		final String underlineText = getResources().getString(R.string.decouvrez_informations_underline);
		String content = getResources().getString(R.string.decouvrez_informations);
		// The underline is applied only when the underline string is found after index 0. If it is
		// missing (-1) or starts the content, the text view keeps its text from the layout.
		// Example: content "abc xyz" with underline "xyz" gives a span from 4 to 7.
		int underlineStart = content.indexOf(underlineText);
		if (underlineStart > 0) {
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			builder.setSpan(new UnderlineSpan(), underlineStart, underlineStart+underlineText.length(), 0);
			premiumDetailDescTextView.setText(builder);
		}
		
		TextView premiumDetailSouscrireTextView = (TextView)this.getView().findViewById(R.id.premiumDetailSouscrireTextView);
		MTUtils.scaleView(activity, premiumDetailSouscrireTextView, LayoutType.LinearLayout);
		premiumDetailSouscrireTextView.setTypeface(MTFonts.getMisoBold(activity));
		premiumDetailSouscrireTextView.setVisibility((showSignUp == true ? View.VISIBLE : View.GONE));
		premiumDetailSouscrireTextView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Subscription opens only when the activity reports a connection; otherwise the
				// tap does nothing.
				if (activity.isConnected()) {
					suscribeAction();
				}
			}
		} );
		
		// HIDE IF PREMIUM
		premiumDetailSouscrireTextView.setVisibility(activity.getUser().isPremium() ? View.GONE : View.VISIBLE);
		
		premiumDetailDescTextView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The underlined string itself is used as the address, prefixed with the http
				// scheme, so the resource is expected to hold a host and path without a scheme.
				MTUtils.loadUrl(activity, "http://"+underlineText);
			}
		}  );
		
		premiumDetailContentLayout = (LinearLayout)this.getView().findViewById(R.id.premiumDetailContentLayout);
		MTUtils.scaleView(activity, premiumDetailContentLayout, LayoutType.LinearLayout);
		
	}
	
	/**
	 * Clears the content layout first, so a repeated call does not duplicate views; with null or
	 * empty items the layout stays empty. Each view spans the full width, wraps its height, and
	 * receives both its question and this fragment.
	 */
	private void constructQuestions() {
		premiumDetailContentLayout.removeAllViews();
		if (items != null && items.size()>0) {
			for (final MTPremiumQuestion p:items) {
				LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				MTQuestionPremiumView question1 = new MTQuestionPremiumView(activity, p, this);
				question1.setLayoutParams(lllp1);
				premiumDetailContentLayout.addView(question1);
			}
		}
	}
	
	/**
	 * Replaces items with a fresh DAO load. It then adds one text view per question to
	 * calculHeightLayout, styled with sizes, margins and padding scaled by getRatioForHeight, so
	 * that the platform measures the content's height. The heights are only known after a layout
	 * pass, which comes later than constructQuestions.
	 */
	private void reloadDatas() {		
		items = MTPremiumDAO.getPremiumContents(activity);
		
		if (items != null && items.size()>0) {
			for (final MTPremiumQuestion p:items) {
				LinearLayout.LayoutParams lllp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				lllp1.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 10), 0);
				final  TextView reponseTextView = new TextView(activity);
				reponseTextView.setLayoutParams(lllp1);
				reponseTextView.setTextColor(0xff000000);
				reponseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
				reponseTextView.setTypeface(MTFonts.getOpenLight(activity));
				reponseTextView.setText(p.getContent());
				reponseTextView.setPadding(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);
				// The text view has to be attached to a parent that gets laid out; before that,
				// getHeight reports 0.
				calculHeightLayout.addView(reponseTextView);
				// The listener is never removed, so the height is copied again on every pre-draw
				// pass. Returning true lets the frame draw normally.
				reponseTextView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
					
					// Records the measured text height on the question before drawing
					public boolean onPreDraw() {
						p.setHeightText(reponseTextView.getHeight());
						return true;
					}
				});
			}
		}
		
		
	}
	
	private void suscribeAction() {
		MTPremiumSuscribe1Fragment fragment = new MTPremiumSuscribe1Fragment();
		activity.pushFragment(fragment, true);
	}
	
	/**
	 * Walks every child of the content layout and closes only MTQuestionPremiumView instances,
	 * skipping any other view type.
	 */
	public void closeQuestions() {
		int i = 0;
		while (i<premiumDetailContentLayout.getChildCount()) {
			if (premiumDetailContentLayout.getChildAt(i) instanceof MTQuestionPremiumView) {
				MTQuestionPremiumView m = (MTQuestionPremiumView)premiumDetailContentLayout.getChildAt(i);
				m.close();
			}
			i++;
		}
	}
	
	/**
	 * Gérer le type de la navbar.
	 */
	public void initNavbar() {		
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackTextView().setVisibility(View.VISIBLE);
		
		LayoutParams defaultNavbarLayoutParams = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		// The navbar height and the main frame's top margin use the same scaled value of 54, so
		// content starts right below the bar. Changing one without the other makes them overlap or
		// leave a gap.
		defaultNavbarLayoutParams.height = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams mainFrameLayoutParams = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		mainFrameLayoutParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	public boolean isShowSignUp() {
		return showSignUp;
	}

	public void setShowSignUp(boolean showSignUp) {
		this.showSignUp = showSignUp;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Order matters: construct assigns the layouts that reloadDatas and constructQuestions
		// use, and constructQuestions needs the items loaded by reloadDatas.
		construct();
		reloadDatas();
		constructQuestions();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		this.activity = (MTMainActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// With a null parent, the root's layout attributes are not resolved against container.
		return inflater.inflate( R.layout.fragment_premium_detail, null);
	}
}
