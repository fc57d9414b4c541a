/*
 * Builds a premium home screen showing the current user's name and avatar, a duration text with
 * part of it in a semibold typeface, and four actions. Call opens the dialer with a number taken
 * from resources. Renew copies the user's name, mail and optional address into an MTPremium and
 * pushes both subscription steps. Activate-other hands off to the activity's accountAction, and
 * learn more pushes the detail screen with showSignUp set to false. Renew and activate-other run
 * only when the activity reports a connection, and every action except learn more logs the same
 * tracking label.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTPremium;
import com.landato.wellnesscoach.models.MTPremiumAddress;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTPremiumHomeFragment extends Fragment {
	
	private MTMainActivity activity;
	
	private void activateOtherAction() {
		// Tracking is logged before control passes to the activity.
		MTTracking.trackView(activity, "Offre premium HP (une fois abonné)");
		activity.accountAction(true);
	}
	
	private void callAction() {
		MTTracking.trackView(activity, "Offre premium HP (une fois abonné)");
		
		try {
			String numero_vert = getResources().getString(R.string.numero_vert);
			// ACTION_DIAL only opens the dialer prefilled with the tel: URI, and the user still
			// has to place the call, so it needs no call permission.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:"+numero_vert));
	        startActivity(callIntent);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
			return;
		}
	}
	
	private void construct() {
		initNavbar();
		
		TextView premiumHomeTextView = (TextView)this.getView().findViewById(R.id.premiumHomeTextView);
		MTUtils.scaleView(activity, premiumHomeTextView, LayoutType.LinearLayout);
		premiumHomeTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView premiumHomeTitleTextView = (TextView)this.getView().findViewById(R.id.premiumHomeTitleTextView);
		MTUtils.scaleView(activity, premiumHomeTitleTextView, LayoutType.LinearLayout);
		premiumHomeTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView premiumHomeDescTextView = (TextView)this.getView().findViewById(R.id.premiumHomeDescTextView);
		MTUtils.scaleView(activity, premiumHomeDescTextView, LayoutType.LinearLayout);
		premiumHomeDescTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Sets the semibold span over the first occurrence of trois_mois inside abonnement_duree,
		// so abonnement_duree must contain it for the index range to be valid. Example: text "for
		// 3 months" with "3 months" spans 4 to 12.
		String trois_mois = getResources().getString(R.string.trois_mois);
		String abonnement_duree = getResources().getString(R.string.abonnement_duree);
		SpannableStringBuilder builder = new SpannableStringBuilder(abonnement_duree);
		builder.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), abonnement_duree.indexOf(trois_mois), abonnement_duree.indexOf(trois_mois)+trois_mois.length(), 0);
		premiumHomeDescTextView.setText(builder);
		
		RelativeLayout premiumHomeUserLayout = (RelativeLayout)this.getView().findViewById(R.id.premiumHomeUserLayout);
		MTUtils.scaleView(activity, premiumHomeUserLayout, LayoutType.LinearLayout);
		
		ImageView premiumHomeUserPictoImageView = (ImageView)this.getView().findViewById(R.id.premiumHomeUserPictoImageView);
		MTUtils.scaleView(activity, premiumHomeUserPictoImageView, LayoutType.RelativeLayout);
		
		TextView premiumHomeUserTextView = (TextView)this.getView().findViewById(R.id.premiumHomeUserTextView);
		MTUtils.scaleView(activity, premiumHomeUserTextView, LayoutType.RelativeLayout);
		premiumHomeUserTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView premiumHomeContactTextView = (TextView)this.getView().findViewById(R.id.premiumHomeContactTextView);
		MTUtils.scaleView(activity, premiumHomeContactTextView, LayoutType.LinearLayout);
		premiumHomeContactTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView premiumHomeCallTextView = (TextView)this.getView().findViewById(R.id.premiumHomeCallTextView);
		MTUtils.scaleView(activity, premiumHomeCallTextView, LayoutType.LinearLayout);
		premiumHomeCallTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		TextView premiumHomeRenewTextView = (TextView)this.getView().findViewById(R.id.premiumHomeRenewTextView);
		MTUtils.scaleView(activity, premiumHomeRenewTextView, LayoutType.LinearLayout);
		premiumHomeRenewTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		TextView premiumHomeActivateOtherTextView = (TextView)this.getView().findViewById(R.id.premiumHomeActivateOtherTextView);
		MTUtils.scaleView(activity, premiumHomeActivateOtherTextView, LayoutType.LinearLayout);
		premiumHomeActivateOtherTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		View premiumHomeSeparatorView = (View)this.getView().findViewById(R.id.premiumHomeSeparatorView);
		MTUtils.scaleView(activity, premiumHomeSeparatorView, LayoutType.LinearLayout);
		
		TextView premiumHomePlusTextView = (TextView)this.getView().findViewById(R.id.premiumHomePlusTextView);
		MTUtils.scaleView(activity, premiumHomePlusTextView, LayoutType.LinearLayout);
		premiumHomePlusTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		premiumHomeCallTextView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callAction();
			}
		}  );
		
		premiumHomeRenewTextView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Renew and activate-other both require a connection; call and learn more are not
				// gated.
				if (activity.isConnected()) {
					renewAction();
				}
			}
		}  );
		
		premiumHomeActivateOtherTextView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (activity.isConnected()) {
					activateOtherAction();
				}
			}
		}  );
		
		// Name and avatar are filled only when a user is present; otherwise the layout's defaults
		// stay.
		if (activity.getUser() != null) {
			premiumHomeUserTextView.setText(activity.getUser().getFirstname()+" "+activity.getUser().getLastname());
			premiumHomeUserPictoImageView.setImageDrawable(activity.getUser().getAvatarDrawable(activity));
		}
		
		premiumHomePlusTextView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enSavoirPlusAction();
			}
		}  );
	}
	
	private void enSavoirPlusAction() {
		MTTracking.trackView(activity, "Offre premium HP (abonnement)");
		MTPremiumDetailFragment fragment = new MTPremiumDetailFragment();
		// Must be set before pushing, because the detail fragment reads it when it builds its
		// view.
		fragment.setShowSignUp(false);
		activity.pushFragment(fragment, true);
	}
	
	/**
	 * Prefills an MTPremium from the current user: first name, last name, and mail as the user id.
	 */
	private void renewAction() {
		MTTracking.trackView(activity, "Offre premium HP (une fois abonné)");
		MTPremium premium = new MTPremium();
		premium.setPrenom(activity.getUser().getFirstname());
		premium.setNom(activity.getUser().getLastname());
		premium.setUserid(activity.getUser().getMail());
		MTPremiumAddress adresse;
		// The stored address string is parsed with toObject only when it is non-null and
		// non-empty; otherwise the premium carries no address.
		if (activity.getUser().getAddress() != null && activity.getUser().getAddress().length()>0) {
			adresse = new MTPremiumAddress();
			adresse.toObject(activity.getUser().getAddress());
			premium.setAdresse(adresse);
		}
		// Both subscription steps are pushed one after the other and given the same MTPremium
		// instance, so step 2 is the last fragment pushed.
		MTPremiumSuscribe1Fragment fragment = new MTPremiumSuscribe1Fragment();
		fragment.setPremium(premium);
		activity.pushFragment(fragment, true);
		
		MTPremiumSuscribe2Fragment fragment2 = new MTPremiumSuscribe2Fragment();
		fragment2.setPremium(premium);
		activity.pushFragment(fragment2, true);
	}
	
	/**
	 * Gérer le type de la navbar.
	 */
	public void initNavbar() {		
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);
		
		LayoutParams defaultNavbarLayoutParams = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		defaultNavbarLayoutParams.height = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams mainFrameLayoutParams = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		mainFrameLayoutParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// construct is the only setup step and needs the view created by onCreateView.
		construct();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is an MTMainActivity.
		this.activity = (MTMainActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// With a null parent, the root's layout attributes are not resolved against container.
		return inflater.inflate( R.layout.fragment_premium_home, null);
	}
}
