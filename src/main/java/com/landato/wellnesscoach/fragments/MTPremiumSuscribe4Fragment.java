/*
 * Shows the last step of the premium subscription flow, in a success layout or a failure layout
 * chosen by the success flag. A caller sets setSuccess and setPremium before the fragment reaches
 * onActivityCreated. This is needed because construct reads success there and, on success, starts
 * UpdateTask, which reads the premium address. UpdateTask marks the activity's user as premium
 * with that address and sends it through MTWebservices. It then fetches the user again by token,
 * stores it through MTUserDAO and hands the stored copy back to the activity. The buttons lead to
 * the dashboard, step back, or open the premium home.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTPremium;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.webservices.MTWebservices;

public class MTPremiumSuscribe4Fragment extends Fragment {
	
	/**
	 * Set in onAttach by casting the host, so the fragment only works inside an MTMainActivity;
	 * every view helper and button action goes through it.
	 */
	private MTMainActivity activity;
	
	/**
	 * Subscription data given by setPremium; UpdateTask reads its address, so it must be set
	 * before a successful screen is built.
	 */
	private MTPremium premium;
	
	/**
	 * Outcome of the payment step, given by setSuccess; construct reads it once, so changing it
	 * later does not change the layout already shown.
	 */
	private boolean success = false;
		
	// Construction -
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the view from onCreateView exists, since construct finds every widget through
		// getView().
		construct();
	}
	
	public void onAttach(Activity act) {
		super.onAttach(act);
		activity = (MTMainActivity)act;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_premium_suscribe_4, null);
		return fragmentView;
	}

	//Construction
	private void construct() {
				
		initNavbar();
		
		TextView titleTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4TitleTextView);
		// Each widget is scaled with the type of its parent layout: the image and texts inside the
		// heart RelativeLayout use RelativeLayout, and everything else, the heart layout included,
		// uses LinearLayout.
		MTUtils.scaleView(activity, titleTextView, LayoutType.LinearLayout);
		titleTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		ImageView stepImageView = (ImageView)getView().findViewById(R.id.premiumSuscribe4StepImageView);
		MTUtils.scaleView(activity, stepImageView, LayoutType.LinearLayout);
		
		LinearLayout stepTextLayout = (LinearLayout)getView().findViewById(R.id.premiumSuscribe4StepTextLayout);
		MTUtils.scaleView(activity, stepTextLayout, LayoutType.LinearLayout);
		
		TextView stepInfoTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4StepInfoTextView);
		MTUtils.scaleView(activity, stepInfoTextView, LayoutType.LinearLayout);
		stepInfoTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView stepRecapTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4StepRecapTextView);
		MTUtils.scaleView(activity, stepRecapTextView, LayoutType.LinearLayout);
		stepRecapTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView stepPaiementTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4StepPaiementTextView);
		MTUtils.scaleView(activity, stepPaiementTextView, LayoutType.LinearLayout);
		stepPaiementTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView stepConfirmTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4StepConfirmTextView);
		MTUtils.scaleView(activity, stepConfirmTextView, LayoutType.LinearLayout);
		stepConfirmTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		View separatorView = getView().findViewById(R.id.premiumSuscribe4SeparatorView);
		MTUtils.scaleView(activity, separatorView, LayoutType.LinearLayout);
		
		RelativeLayout coeurLayout = (RelativeLayout)getView().findViewById(R.id.premiumSuscribe4CoeurLayout);
		MTUtils.scaleView(activity, coeurLayout, LayoutType.LinearLayout);
		
		ImageView coeurImageView = (ImageView)getView().findViewById(R.id.premiumSuscribe4CoeurImageView);
		MTUtils.scaleView(activity, coeurImageView, LayoutType.RelativeLayout);
		
		TextView successTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4SuccessTextView);
		MTUtils.scaleView(activity, successTextView, LayoutType.RelativeLayout);
		successTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView errorTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4ErrorTextView);
		MTUtils.scaleView(activity, errorTextView, LayoutType.RelativeLayout);
		errorTextView.setTypeface(MTFonts.getOpenSemibold(activity));
		
		TextView firstTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4FirstTextView);
		MTUtils.scaleView(activity, firstTextView, LayoutType.LinearLayout);
		firstTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		TextView secondTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4SecondTextView);
		MTUtils.scaleView(activity, secondTextView, LayoutType.LinearLayout);
		secondTextView.setTypeface(MTFonts.getOpenLight(activity));
		
		// Start is shown only on success; restart and cancel are shown only on failure.
		final TextView startTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4StartTextView);
		MTUtils.scaleView(activity, startTextView, LayoutType.LinearLayout);
		startTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		final TextView restartTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4RestartTextView);
		MTUtils.scaleView(activity, restartTextView, LayoutType.LinearLayout);
		restartTextView.setTypeface(MTFonts.getMisoBold(activity));
		
		TextView cancelTextView = (TextView)getView().findViewById(R.id.premiumSuscribe4CancelTextView);
		MTUtils.scaleView(activity, cancelTextView, LayoutType.LinearLayout);
		cancelTextView.setTypeface(MTFonts.getMisoBold(activity));
		cancelTextView.setText(getResources().getString(R.string.annuler).toUpperCase());
		
		// The success branch tracks the visit, shows the success text and start button, and starts
		// the server update; the failure branch shows the error, restart and cancel instead and
		// sends nothing to the server.
		if (success) {
			
			MTTracking.trackView(activity, "Souscription étape 4 : visite (réussite)");
			
			successTextView.setVisibility(View.VISIBLE);
			errorTextView.setVisibility(View.GONE);
			startTextView.setVisibility(View.VISIBLE);
			restartTextView.setVisibility(View.GONE);
			cancelTextView.setVisibility(View.GONE);
			
			firstTextView.setText(getResources().getString(R.string.felicitation_commande_validee));
			secondTextView.setText(getResources().getString(R.string.active_compte_premium));
			
			// A new update starts each time onActivityCreated runs with success set to true.
			UpdateTask task = new UpdateTask();
			task.startTask();
			
		} else {
			
			MTTracking.trackView(activity, "Souscription étape 4 : visite (échec)");
			
			successTextView.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			startTextView.setVisibility(View.GONE);
			restartTextView.setVisibility(View.VISIBLE);
			cancelTextView.setVisibility(View.VISIBLE);
			
			firstTextView.setText(getResources().getString(R.string.commande_non_validee));
			secondTextView.setText(getResources().getString(R.string.compte_non_debite));
		}
		
		// Listeners are set on all three buttons whatever the outcome; a view set to GONE cannot
		// be tapped, so only the visible ones act.
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelAction();
			}
		});
		
		restartTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restartAction();
			}
		});
		
		startTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doneAction();
			}
		});
	}
		
	// Actions boutons -
	private void cancelAction() {
		
		// Opens a new dashboard with false passed to pushFragmentAndRemoveOther, where doneAction
		// passes true.
		MTDashboardFragment dashboardFragment = new MTDashboardFragment();
		activity.pushFragmentAndRemoveOther(dashboardFragment, false);
	}
	
	private void restartAction() {
		
		// Calls the activity's back twice in a row, first with true and then with false.
		activity.back(true);
		activity.back(false);
	}
	
	private void doneAction() {
		
		// Marks the in-memory user as premium at once, so the premium home sees it even if
		// UpdateTask has not finished or has failed.
		activity.getUser().setPremium(true);
		MTPremiumHomeFragment premiumHomeFragment = new MTPremiumHomeFragment();
		activity.pushFragmentAndRemoveOther(premiumHomeFragment, true);
	}
	
	// Getter
	public MTPremium getPremium() {
		return premium;
	}
		
	// Navbar -
	public void initNavbar() {
		
		// Shows the default navbar with its menu icon, default back button and back text, and
		// hides the dashboard bar and the other back button.
		activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
		activity.getNavMenuImageView().setVisibility(View.VISIBLE);
		activity.getNavBackButtonLayout().setVisibility(View.GONE);
		activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
		activity.getNavDefaultBackTextView().setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams();
		// The nav bar height and the main frame top margin both take the scaled value of 54, so
		// the content starts right below the bar.
		relativeParams.height  = MTUtils.getRatioForHeight(activity, 54);
		
		RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams();
		marginParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
	}
	
	// Getter
	public boolean isSuccess() {
		return success;
	}

	// Setter
	public void setPremium(MTPremium premium) {
		this.premium = premium;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	// Inner class : tâche
	private class UpdateTask extends MTAsyncTask {
		
		// Propriétés
		boolean successWS = false;
		/**
		 * Carries the result from doInBackground to onPostExecute together with successWS; it
		 * stays null if getting the user throws.
		 */
		MTUser user = null;
		
		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Works on the activity's own user object, so setPremium and setAddress change it
				// before the server answers, even when the call then fails.
				user = activity.getUser();
				user.setPremium(true);
				user.setAddress(premium.getAdresse().toJSON());
				
				// On true, the user is fetched again with its token, so onPostExecute stores the
				// server's copy.
				successWS = MTWebservices.updateWithUser(activity, user);
				
				if (successWS)
					user = MTWebservices.currentUser(activity, user.getToken());
			} catch(Exception localException) {
				// Any exception is only logged; if it happens before updateWithUser returns,
				// successWS stays false and onPostExecute does no more than hide the loading
				// layout.
				Log.e("WellnessCoach", "exception", localException);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void paramVoid) {
			
			// The loading layout is hidden whatever the outcome.
			activity.getMainLoadLayout().setVisibility(View.GONE);
			
			if ((user != null) && successWS) {
				
				String userId = user.getIdUser();
				// Saves the fetched user, then reads it back by id so the activity gets the stored
				// copy; if that read gives null, the activity keeps its current user, but the
				// nutritionist views are still reloaded.
				MTUserDAO.addUser(activity, user);
				user = MTUserDAO.getUserWithId(activity, userId);
				
				if (user != null)
					activity.setUser(user);
				
				activity.reloadNutritionnistViews();
			}
		}
	};
}
