/*
 * Login screen fragment that checks the typed email and password, signs the user in, and hands
 * control to the host activity's dashboard. construct runs once the view exists: it styles every
 * view, pre-fills saved credentials and wires the click handlers. The connect handler chooses one
 * of four outcomes: an offline login from the local user table, a no-internet popup, an inline
 * validation error, or a background LoginTask. LoginTask fetches a token and the user, uploads
 * recipes kept only on the device, and otherwise looks for older sub-profiles. Its result then
 * opens the dashboard, opens the sub-profile chooser or shows an error popup.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.activities.MTVideoPlayerActivity;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTPopupCharte;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.util.ArrayList;

import org.json.JSONObject;

public class MTConnexionFragment extends Fragment {

	/**
	 * Host activity, assigned in onAttach; every action uses it for navigation, popups, the
	 * loading overlay and the connection state.
	 */
	private MTMainActivity activity;

	/**
	 * Email and password fields, assigned in construct; LoginTask reads them on its background
	 * thread, and nextAction saves their text to shared preferences.
	 */
	private EditText connexionEmailEditText;
	private EditText connexionPasswordEditText;

	/**
	 * Hidden at the start of each connect attempt and shown only when the field validation fails.
	 */
	private TextView connexionErrorTextView;

	/**
	 * Decides whether initNavbar shows the back button and menu icon; it must be set before
	 * onActivityCreated, because that is when initNavbar runs.
	 */
	private boolean fromAddAccount = false;

	// private methods
	
	private void activateConnectivityAction() {
		
		// Starting an activity from a fragment that is not attached throws, and this can be
		// reached from a popup callback after the fragment has gone.
		if (!this.isAdded()) {
			
			return;
		}
		
		// Opens the general system settings screen from the no-internet popup, so the user can
		// turn on a connection.
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		startActivity(intent);
	}

	/**
	 * Shows the charter full screen; both of its buttons just close it.
	 */
	private void charteAction() {

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		final MTPopupCharte popup = new MTPopupCharte(activity);
		popup.setLayoutParams(lp);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener() {

			public void positiveAction(MTPopupView popupView) {

				popup.close(true);
			}

			public void negativeAction(MTPopupView popupView) {

				popup.close(true);
			}
		});

		this.activity.showPopup(popup);
	}

	private void connectAction() {

		MTTracking.trackView(this.activity, "Connexion");

		MTUtils.hideKeyboard(this.activity, this.connexionPasswordEditText);

		this.connexionErrorTextView.setVisibility(View.GONE);

		if (this.activity.isAutoConnect() && !this.activity.isOnline()) {

			this.nextActionWithoutConnexion();
		} else if (!this.activity.isOnline()) {

			this.showPopup();
		} else if (this.connexionEmailEditText.getText().length() > 0 && this.connexionPasswordEditText.getText().length() > 0 && MTUtils.isValidEmailAddress(this.connexionEmailEditText.getText().toString())) {

			this.connexionErrorTextView.setVisibility(View.GONE);

			// The loading overlay is shown only for a manual login; errorAction and olderAction
			// hide it again.
			if (!this.activity.isAutoConnect())
				this.activity.getMainLoadLayout().setVisibility(View.VISIBLE);
			new LoginTask().startTask();
		} else
			this.connexionErrorTextView.setVisibility(View.VISIBLE);
	}

	private void construct() {
	
		// navBarLayout
		this.initNavbar();
	
		// getView() must be non-null here, so construct can only run after onCreateView, which is
		// why onActivityCreated calls it.
		TextView connexionBienvenueTextView = (TextView) this.getView()
				.findViewById(R.id.connexionBienvenueTextView);
		MTUtils.scaleView(this.activity, connexionBienvenueTextView,
				LayoutType.LinearLayout);
		connexionBienvenueTextView.setTypeface(MTFonts
				.getOpenSemibold(this.activity));
	
		LinearLayout connexionContentLayout = (LinearLayout) this.getView()
				.findViewById(R.id.connexionContentLayout);
		MTUtils.scaleView(this.activity, connexionContentLayout,
				LayoutType.LinearLayout);
	
		TextView connexionDescriptionTextView = (TextView) this.getView()
				.findViewById(R.id.connexionDescriptionTextView);
		MTUtils.scaleView(this.activity, connexionDescriptionTextView,
				LayoutType.LinearLayout);
		connexionDescriptionTextView.setTypeface(MTFonts
				.getOpenLight(this.activity));
	
		this.connexionErrorTextView = (TextView) this.getView().findViewById(
				R.id.connexionErrorTextView);
		MTUtils.scaleView(this.activity, this.connexionErrorTextView,
				LayoutType.LinearLayout);
		this.connexionErrorTextView.setTypeface(MTFonts
				.getOpenSemibold(this.activity));
	
		this.connexionEmailEditText = (EditText) this.getView().findViewById(
				R.id.connexionEmailEditText);
		MTUtils.scaleView(this.activity, this.connexionEmailEditText,
				LayoutType.LinearLayout);
		this.connexionEmailEditText.setTypeface(MTFonts
				.getOpenLight(this.activity));
	
		this.connexionPasswordEditText = (EditText) this.getView()
				.findViewById(R.id.connexionPasswordEditText);
		MTUtils.scaleView(this.activity, this.connexionPasswordEditText,
				LayoutType.LinearLayout);
		this.connexionPasswordEditText.setTypeface(MTFonts
				.getOpenLight(this.activity));
	
		// Called only after both fields are looked up, because it writes into them.
		this.reloadDatas();
	
		TextView connexionSeConnecterTextView = (TextView) this.getView()
				.findViewById(R.id.connexionSeConnecterTextView);
		MTUtils.scaleView(this.activity, connexionSeConnecterTextView,
				LayoutType.LinearLayout);
		connexionSeConnecterTextView.setTypeface(MTFonts
				.getMisoBold(this.activity));
	
		TextView connexionPasswordPerduTextView = (TextView) this.getView()
				.findViewById(R.id.connexionPasswordPerduTextView);
		MTUtils.scaleView(this.activity, connexionPasswordPerduTextView,
				LayoutType.LinearLayout);
		connexionPasswordPerduTextView.setTypeface(MTFonts
				.getOpenLight(this.activity));
	
		View connexionSeparatorView = this.getView().findViewById(
				R.id.connexionSeparatorView);
		MTUtils.scaleView(this.activity, connexionSeparatorView,
				LayoutType.LinearLayout);
	
		TextView connexionPasDeCompteTextView = (TextView) this.getView()
				.findViewById(R.id.connexionPasDeCompteTextView);
		MTUtils.scaleView(this.activity, connexionPasDeCompteTextView,
				LayoutType.LinearLayout);
		connexionPasDeCompteTextView.setTypeface(MTFonts
				.getOpenSemibold(this.activity));
	
		TextView connexionCreerTextView = (TextView) this.getView()
				.findViewById(R.id.connexionCreerTextView);
		MTUtils.scaleView(this.activity, connexionCreerTextView,
				LayoutType.LinearLayout);
		connexionCreerTextView.setTypeface(MTFonts.getMisoBold(this.activity));
	
		TextView connexionVideoTextView = (TextView) this.getView()
				.findViewById(R.id.connexionVideoTextView);
		MTUtils.scaleView(this.activity, connexionVideoTextView,
				LayoutType.LinearLayout);
		connexionVideoTextView.setTypeface(MTFonts.getMisoBold(this.activity));
		// The label is upper-cased with the locale given by MTUtils rather than the default one.
		connexionVideoTextView.setText(this.getResources()
				.getString(R.string.decouvrir_video)
				.toUpperCase(MTUtils.getCurrentLocale(this.activity)));
	
		TextView connexionTutoTextView = (TextView) this.getView()
				.findViewById(R.id.connexionTutoTextView);
		MTUtils.scaleView(this.activity, connexionTutoTextView,
				LayoutType.LinearLayout);
		connexionTutoTextView.setTypeface(MTFonts.getMisoBold(this.activity));
		connexionTutoTextView.setText(this.getResources()
				.getString(R.string.revoir_tutoriel)
				.toUpperCase(MTUtils.getCurrentLocale(this.activity)));
	
		TextView connexionCharteTextView = (TextView) this.getView()
				.findViewById(R.id.connexionCharteTextView);
		MTUtils.scaleView(this.activity, connexionCharteTextView,
				LayoutType.LinearLayout);
		connexionCharteTextView.setTypeface(MTFonts
				.getOpenLight(this.activity));
		connexionCharteTextView.setOnClickListener(new OnClickListener() {
	
			public void onClick(View view) {
	
				MTConnexionFragment.this.charteAction();
			}
		});
	
		connexionTutoTextView.setOnClickListener(new OnClickListener() {
	
			public void onClick(View view) {
	
				MTConnexionFragment.this.tutoAction();
			}
		});
	
		connexionVideoTextView.setOnClickListener(new OnClickListener() {
	
			public void onClick(View view) {
	
				MTConnexionFragment.this.videoAction();
			}
		});
	
		connexionSeConnecterTextView.setOnClickListener(new OnClickListener() {
	
			public void onClick(View view) {
	
				MTConnexionFragment.this.connectAction();
			}
		});
	
		connexionPasswordPerduTextView
				.setOnClickListener(new OnClickListener() {
	
					public void onClick(View view) {
	
						MTConnexionFragment.this.forgetAction();
					}
				});
	
		connexionCreerTextView.setOnClickListener(new OnClickListener() {
	
			public void onClick(View view) {
	
				MTConnexionFragment.this.createAction();
			}
		});
		
		// The fields start out not focusable, so a tap goes to the click listener instead of
		// opening the keyboard; the listener enables focus only while online.
		this.connexionEmailEditText.setFocusable(false);
		this.connexionEmailEditText.setFocusableInTouchMode(false);
		
		this.connexionEmailEditText.setOnClickListener(new OnClickListener() {
	
			public void onClick(View view) {
	
				// Focus is turned off again when offline, because an earlier tap made while online
				// may have left the field focusable.
				if (!MTConnexionFragment.this.activity.isOnline()) {
					
					MTConnexionFragment.this.connexionEmailEditText.setFocusable(false);
					MTConnexionFragment.this.connexionEmailEditText.setFocusableInTouchMode(false);	
					
					MTConnexionFragment.this.showPopup();
				} else {
					
					MTConnexionFragment.this.connexionEmailEditText.setFocusable(true);
					MTConnexionFragment.this.connexionEmailEditText.setFocusableInTouchMode(true);
					MTConnexionFragment.this.connexionEmailEditText.requestFocus();
					InputMethodManager keyboard = (InputMethodManager) MTConnexionFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(MTConnexionFragment.this.connexionEmailEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		
		// Same focus gating as the email field: a tap while offline shows the popup and no
		// keyboard appears.
		this.connexionPasswordEditText.setFocusable(false);
		this.connexionPasswordEditText.setFocusableInTouchMode(false);
		
		this.connexionPasswordEditText.setOnClickListener(new OnClickListener() {
	
			public void onClick(View view) {
	
				if (!MTConnexionFragment.this.activity.isOnline()) {
					
					MTConnexionFragment.this.connexionPasswordEditText.setFocusable(false);
					MTConnexionFragment.this.connexionPasswordEditText.setFocusableInTouchMode(false);
					
					MTConnexionFragment.this.showPopup();
				} else {
					
					MTConnexionFragment.this.connexionPasswordEditText.setFocusable(true);
					MTConnexionFragment.this.connexionPasswordEditText.setFocusableInTouchMode(true);
					MTConnexionFragment.this.connexionPasswordEditText.requestFocus();
					InputMethodManager keyboard = (InputMethodManager) MTConnexionFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(MTConnexionFragment.this.connexionPasswordEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		
		
		// Auto-connect starts the login straight away with the credentials reloadDatas has just
		// filled in.
		if (this.activity.isAutoConnect())
			this.connectAction();
	}

	/**
	 * Opens registration step 1 as a normal sign-up, not as an added account; it is allowed only
	 * while online.
	 */
	private void createAction() {

		MTTracking.trackView(this.activity, "Inscription");

		MTUtils.hideKeyboard(this.activity, this.connexionEmailEditText);
		MTUtils.hideKeyboard(this.activity, this.connexionPasswordEditText);

		if (!this.activity.isOnline())
			this.showPopup();
		else {

			MTInscriptionStep1Fragment nxt = new MTInscriptionStep1Fragment();
			nxt.setFromAddAccount(false);
			this.activity.pushFragment(nxt, true);
		}
	}

	private void errorAction(String code) {

		// Called from LoginTask's onPostExecute, by which time the fragment may be detached and
		// getResources would throw.
		if (!this.isAdded()) {
			
			return;
		}

		String message = this.getResources().getString(R.string.un_probleme_est_survenu);

		this.activity.getMainLoadLayout().setVisibility(View.GONE);

		// Only the code "FAIL" picks the email error message; a null, empty or other code keeps
		// the generic message.
		if (code != null && code.length() > 0 && code.contentEquals("FAIL")) {

			message = this.getResources().getString(R.string.votre_email_error);
		}

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Message popup with a single OK button; both callbacks only close it.
		final MTPopupMessage popup = new MTPopupMessage(this.activity, "", message, "", this.getResources().getString(android.R.string.ok), true);
		popup.setLayoutParams(lp);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener() {

			public void positiveAction(MTPopupView popupView) {

				popup.close(true);
			}

			public void negativeAction(MTPopupView popupView) {

				popup.close(true);
			}
		});

		this.activity.showPopup(popup);
	}

	/**
	 * Opens the forgotten-password screen when online; otherwise it shows the no-internet popup.
	 */
	private void forgetAction() {

		MTUtils.hideKeyboard(this.activity, this.connexionEmailEditText);
		MTUtils.hideKeyboard(this.activity, this.connexionPasswordEditText);

		if (!this.activity.isOnline())
			this.showPopup();
		else {

			MTForgetFragment nxt = new MTForgetFragment();
			this.activity.pushFragment(nxt, true);
		}
	}

	/**
	 * Marks the session as online, stores the credentials as typed under the keys reloadDatas
	 * reads, and loads the dashboard. It must follow activity.setUser, which LoginTask does first.
	 */
	private void nextAction() {

		this.activity.setConnected(true);
		this.activity.setConnectedWithInternet(true);

		MTUtils.setSharedPreferenceValue(this.activity, "landato_login", this.connexionEmailEditText.getText().toString());
		MTUtils.setSharedPreferenceValue(this.activity, "landato_password", this.connexionPasswordEditText.getText().toString());

		this.activity.loadDashboard(true);
	}

	/**
	 * Offline path: the user is looked up in the local database by email alone. If no user is
	 * found, nothing else happens and the screen stays as it is.
	 */
	private void nextActionWithoutConnexion() {

		this.activity.setConnected(false);
		this.activity.setConnectedWithInternet(false);

		MTUser user = MTUserDAO.getUserWithEmail(this.activity, this.connexionEmailEditText.getText().toString());
		if (user != null) {

			this.activity.setUser(user);
			this.activity.loadDashboard(false);
		}
	}

	/**
	 * Hides the overlay and pushes the fragment that lists the sub-profiles returned for the old
	 * login.
	 */
	private void olderAction(ArrayList<MTUser> users) {

		this.activity.getMainLoadLayout().setVisibility(View.GONE);

		MTConnexionOlderFragment nxt = new MTConnexionOlderFragment();
		nxt.setUsers(users);
		this.activity.pushFragment(nxt, true);
	}

	/**
	 * Shared no-internet popup: Cancel closes it, and Settings opens the system settings and then
	 * closes it.
	 */
	private void showPopup() {

		MTUtils.hideKeyboard(this.activity, this.connexionEmailEditText);
		MTUtils.hideKeyboard(this.activity, this.connexionPasswordEditText);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		final MTPopupMessage popup = new MTPopupMessage(this.activity, "", this.getResources().getString(R.string.no_internet), this.getResources().getString(R.string.annuler), this.getResources().getString(R.string.reglages), true);

		popup.setLayoutParams(lp);
		popup.setOnPopupListener(new MTPopupView.MTPopupListener() {

			public void positiveAction(MTPopupView popupView) {

				MTConnexionFragment.this.activateConnectivityAction();
				popup.close(true);
			}

			public void negativeAction(MTPopupView popupView) {

				popup.close(true);
			}
		});

		this.activity.showPopup(popup);
	}

	/**
	 * Clears the "tutorial loaded" flag and then asks the activity to start the app flow again, so
	 * the tutorial is played.
	 */
	private void tutoAction() {

		MTUtils.setSharedPreferenceValue(this.activity, "landato_tuto_loaded", false);
		this.activity.startApp();
	}

	private void videoAction() {

		this.startActivity(new Intent().setClass(this.activity,
				MTVideoPlayerActivity.class));
	}

	// public methods

	public void initNavbar() {
		// Switches to the default nav bar; the back button and menu icon appear only when this
		// screen was opened to add an account.
		this.activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
		this.activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);

		this.activity.getNavBackButtonLayout().setVisibility(View.GONE);
		this.activity.getNavDefaultBackButtonLayout().setVisibility(this.fromAddAccount ? View.VISIBLE : View.GONE);
		this.activity.getNavMenuImageView().setVisibility(this.fromAddAccount ? View.VISIBLE : View.GONE);

		// The nav bar height and the main frame's top margin get the same scaled value of 96, so
		// the content begins right below the bar. Both casts need RelativeLayout parents.
		LayoutParams lp = (LayoutParams) this.activity.getNavLayoutParent().getLayoutParams();
		lp.height = MTUtils.getRatioForHeight(this.activity, 96);

		lp = (LayoutParams) this.activity.getMainFrame().getLayoutParams();
		lp.topMargin = MTUtils.getRatioForHeight(this.activity, 96);

		// Changing the LayoutParams in place does not trigger a new layout by itself, so one is
		// requested on each view.
		this.activity.getNavLayoutParent().requestLayout();
		this.activity.getMainFrame().requestLayout();
	}

	public boolean isFromAddAccount() {

		return this.fromAddAccount;
	}

	// activity lifecycle

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Locks the screen to portrait, tracks the view, and builds the screen now that getView()
		// is available.
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		MTTracking.trackView(this.activity, "Login HP");

		this.construct();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// The cast requires the host to be an MTMainActivity; any other host throws here.
		this.activity = (MTMainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null root, so the layout_ attributes on the XML root view are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_connexion, null);

		return view;
	}

	public void reloadDatas() {

		// Fills both fields from the values nextAction saved; it is public so callers can refresh
		// them once construct has set the fields.
		this.connexionEmailEditText.setText(MTUtils.getSharedPreferenceValue(this.activity, "landato_login"));
		this.connexionPasswordEditText.setText(MTUtils.getSharedPreferenceValue(this.activity, "landato_password"));
	}

	public void setFromAddAccount(boolean fromAddAccount) {

		this.fromAddAccount = fromAddAccount;
	}

	/**
	 * 
	 * MTAsyncTask for login
	 * 
	 */
	private class LoginTask extends MTAsyncTask {

		/**
		 * Filled in by doInBackground and read by onPostExecute. code and token start empty, so a
		 * null response ends in the generic error.
		 */
		JSONObject jsonObject = null;

		String code = "";
		String token = "";
		MTUser user = null;
		ArrayList<MTUser> users = null;

		@Override
		protected Void doInBackground(Void... voids) {

			try {

				// The field text is read on the background thread; the response's "data" is the
				// token and its "code" is the status later passed to errorAction.
				this.jsonObject = MTWebservices.loginWithUser(MTConnexionFragment.this.activity, MTConnexionFragment.this.connexionEmailEditText.getText().toString(), MTConnexionFragment.this.connexionPasswordEditText.getText().toString());
				if (this.jsonObject != null) {

					if (this.jsonObject.has("data"))
						this.token = this.jsonObject.getString("data");

					if (this.jsonObject.has("code"))
						this.code = this.jsonObject.getString("code");
				}

				// The current user is fetched only for a non-empty token.
				if (this.token != null && this.token.length() > 0)
					this.user = MTWebservices.currentUser(MTConnexionFragment.this.activity, this.token);

				// Recipe sync: the token is set on the user before any upload. Each unsaved recipe
				// is uploaded, the full list is downloaded and saved, and then the local copies
				// are deleted. Example: 2 unsaved recipes give 2 uploads, 1 download and 2
				// deletions. The deletions run even if the download is empty.
				if (this.token != null && this.user != null) {

					ArrayList<MTCookingRecipe> unsavedRecipes = MTCookingDAO.getUnsavedRecipesForUser(MTConnexionFragment.this.activity, this.user);
					this.user.setToken(this.token);

					if (unsavedRecipes != null && unsavedRecipes.size() > 0) {

						ArrayList<MTCookingRecipe> recipes;

						for (MTCookingRecipe cookingRecipe : unsavedRecipes)
							MTWebservices.addRecipeForUser(MTConnexionFragment.this.activity, cookingRecipe, this.user);

						recipes = MTWebservices.getRecipes(MTConnexionFragment.this.activity, this.user);

						if (recipes != null && recipes.size() > 0)
							MTCookingDAO.saveRecipes(MTConnexionFragment.this.activity, recipes);

						for (MTCookingRecipe cookingRecipe : unsavedRecipes)
							MTCookingDAO.deleteRecipe(MTConnexionFragment.this.activity, cookingRecipe);
					}
				} else if (this.token != null && this.token.length() > 0 && this.user == null)
					this.users = MTWebservices.listExistingSubProfileWithOldLogin(MTConnexionFragment.this.activity, MTConnexionFragment.this.connexionEmailEditText.getText().toString(), MTConnexionFragment.this.connexionPasswordEditText.getText().toString());
			} catch (Exception e) {
				// Any failure is only logged; the fields keep the values they had reached. For
				// example, a failure after the token is set but before the user is fetched ends in
				// errorAction.
				Log.e("WellnessCoach", "exception", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void sResult) {

			// Success path: the user is saved to the local database and read back by id, so the
			// activity gets the stored copy; if the read returns nothing, the error popup is
			// shown. In both cases the temporary avatar is then deleted.
			if (this.user != null && this.token != null && this.token.length() > 0) {

				String idUser = this.user.getIdUser();

				this.user.setToken(this.token);
				MTUserDAO.addUser(MTConnexionFragment.this.activity, this.user);

				this.user = MTUserDAO.getUserWithId(MTConnexionFragment.this.activity, idUser);

				if (this.user != null) {

					MTConnexionFragment.this.activity.setUser(this.user);
					MTConnexionFragment.this.nextAction();
				} else {

					MTConnexionFragment.this.errorAction(this.code);
				}

				MTUser.deleteTempAvatar();
			} else if (this.users != null && this.users.size() > 0) {

				MTConnexionFragment.this.olderAction(this.users);
			} else {

				MTConnexionFragment.this.errorAction(this.code);
			}
		}

	}
}
