/*
 * A sign-in panel for a known account that shows its name, avatar and greeting, then asks for the
 * password or, for accounts flagged as old, for an e-mail plus a password typed twice. The Done
 * button picks the path. The regular path runs LoginTask, which ends the current session, logs in
 * and fetches the profile, then saves it locally and hands it to the activity before nextAction
 * routes to the dashboard or a premium screen. The old-account path copies the typed mail and
 * password into the user and opens the second sign-up step. Cancel and forgotten-password clicks
 * go to the owning add-account view; construct must bind the child views before reloadDatas fills
 * them.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTInscriptionStep2Fragment;
import com.landato.wellnesscoach.fragments.MTPremiumHomeFragment;
import com.landato.wellnesscoach.fragments.MTPremiumSuscribe1Fragment;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.webservices.MTWebservices;

import org.json.JSONObject;

public class MTConnectView extends LinearLayout {

    /*
	 * Private properties
	 */

    private MTMainActivity activity;
    /**
     * Owner that receives the cancel and forgotten-password clicks; when null, as with the XML
     * constructor, those buttons do nothing.
     */
    private MTAddAccountView addAccountView;
    /**
     * When true, nextAction sends the signed-in user to premium screens instead of the dashboard.
     */
    private boolean fromPremium;
    /**
     * Account being signed in; after a successful login it is replaced by the server profile and
     * then by the copy read back from the database. Null from the XML constructor, in which case
     * reloadDatas sets no texts and Done always takes the regular login path.
     */
    private MTUser user;

    private TextView viewConnectErrorTextView;
    private TextView viewConnectForgetTextView;
    private TextView viewConnectHelloTextView;
    private EditText viewConnectMailEditText;
    private EditText viewConnectPasswordConfirmEditText;
    private EditText viewConnectPasswordEditText;
    private TextView viewConnectPasswordTextView;
    private ImageView viewConnectPictoImageView;
    private TextView viewConnectUserTextView;

    /*
	 * Asynk Tasks
	 */

    private class LoginTask extends MTAsyncTask {
        /**
         * Server "code" field, passed to errorAction on failure; stays empty when the response has
         * none.
         */
        String code = "";
        JSONObject result = null;
        /**
         * Server "data" field used as the session token; an empty value at the end of the task is
         * what marks the login as failed.
         */
        String token = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Ends the session of the user currently held by the activity before logging in
                // with this view's account; an exception anywhere in this block is only logged,
                // leaving token empty so onPostExecute reports an error.
                MTWebservices.logoutWithToken(activity, activity.getUser().getToken());

                // Logs in with the mail of the displayed account and the password typed in the
                // field.
                result = MTWebservices.loginWithUser(activity, user.getMail(), viewConnectPasswordEditText.getText().toString());

                if (result != null) {
                    if (result.has("data")) { token = result.getString("data"); }
                    if (result.has("code")) { code = result.getString("code"); }
                }

                // The profile is fetched only for a non-empty token, and a failed fetch clears the
                // token so the task still ends as a failure.
                if (token != null && token.length() > 0) {
                    MTUser currentUser = MTWebservices.currentUser(activity, token);
                    if (currentUser != null) {
                        user = currentUser;
                    }
                    else {
                        token = "";
                    }
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Success needs both a user and a non-empty token; e.g. a response with code "FAIL"
            // and no data leaves token empty and shows the mail error message.
            if (user != null && token != null && token.length() > 0) {
                // The id is kept before saving so the stored copy can be read back afterwards.
                String idUser = user.getIdUser();
                user.setToken(token);
                MTUserDAO.addUser(activity, user);

                // The activity is given the copy read from the database; if it cannot be found,
                // the login is reported as an error.
                user = MTUserDAO.getUserWithId(activity, idUser);
                if (user != null) {
                    activity.setUser(user);
                    nextAction();
                }
                else{
                    errorAction(code);
                }

            }
            else{
                errorAction(code);
            }
        }
    }

    /*
	 * Constructors
	 */

    public MTConnectView(MTMainActivity activity, MTUser user, boolean fromPremium, MTAddAccountView addAccountView) {
        super(activity);
        this.activity = activity;
        this.user = user;
        this.addAccountView = addAccountView;
        this.fromPremium = fromPremium;

        // construct binds the child views that reloadDatas writes to, so it must run first.
        construct();
        reloadDatas();
    }

    /**
     * Layout constructor: user and addAccountView stay null and fromPremium stays false.
     */
    public MTConnectView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;

        construct();
        reloadDatas();
    }

    /*
	 * Private
	 */

    private void cancelAction() {
        if (addAccountView != null) {
            addAccountView.cancelAction();
        }
    }

    private void connectAction() {
        MTUtils.hideKeyboard(activity, viewConnectPasswordEditText);

        viewConnectErrorTextView.setVisibility(GONE);

        // An empty password only shows the inline error text; no request is sent.
        if (viewConnectPasswordEditText.getText().length() > 0) {
            viewConnectErrorTextView.setVisibility(GONE);

            // The loading overlay shown here is hidden by errorAction on failure and by nextAction
            // in the premium flow.
            activity.getMainLoadLayout().setVisibility(VISIBLE);
            new LoginTask().startTask();
        }
        else {
            viewConnectErrorTextView.setVisibility(VISIBLE);
        }
    }

    private void connectOldAction() {
        MTUtils.hideKeyboard(activity, viewConnectMailEditText);
        MTUtils.hideKeyboard(activity, viewConnectPasswordEditText);
        MTUtils.hideKeyboard(activity, viewConnectPasswordConfirmEditText);

        // Five checks must all pass: mail non-empty and valid, both passwords non-empty and equal;
        // e.g. passwords "abc" and "abd" fail the last check and show the popup.
        if (viewConnectMailEditText.getText().length() > 0 && MTUtils.isValidEmailAddress(viewConnectMailEditText.getText().toString()) &&
                viewConnectPasswordEditText.getText().length() > 0 && viewConnectPasswordConfirmEditText.getText().length() > 0 && viewConnectPasswordEditText.getText().toString().contentEquals(viewConnectPasswordConfirmEditText.getText().toString())) {
            // The typed values are written into the user object, which becomes the profile of the
            // sign-up step below.
            user.setMail(viewConnectMailEditText.getText().toString());
            user.setPassword(viewConnectPasswordEditText.getText().toString());

            activity.removeViewNav();
            MTInscriptionStep2Fragment inscriptionStep2 = new MTInscriptionStep2Fragment();
            // Marks the step as coming from an old account and not from the add-account flow.
            inscriptionStep2.setFromOlder(true);
            inscriptionStep2.setProfil(user);
            inscriptionStep2.setFromAddAccount(false);
            activity.pushFragment(inscriptionStep2, true);
        }
        else {
            // The popup fills its parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            final MTPopupMessage popup = new MTPopupMessage(activity, activity.getResources().getString(R.string.erreur),
                    activity.getResources().getString(R.string.un_ou_plusieurs_champs), "", this.getResources().getString(android.R.string.ok), true);
            popup.setLayoutParams(layoutParams);
            // Both popup buttons only close it.
            popup.setOnPopupListener(new MTPopupView.MTPopupListener() {

                @Override
                public void negativeAction(MTPopupView v) {
                    popup.close(true);
                }

                @Override
                public void positiveAction(MTPopupView v) {
                    popup.close(true);
                }
            });
            activity.showPopup(popup);
        }
    }

    private void construct() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view makes its children reachable through
        // findViewById below.
        layoutInflater.inflate(R.layout.view_connect, this,true);

        RelativeLayout viewConnectUserLayout = (RelativeLayout) findViewById(R.id.viewConnectUserLayout);
        // Each view is scaled for the screen through MTUtils and given its typeface; only the
        // views read later are kept in fields.
        MTUtils.scaleView(activity, viewConnectUserLayout, MTUtils.LayoutType.LinearLayout);

        View viewConnectUserSeparator = (View) findViewById(R.id.viewConnectUserSeparator);
        MTUtils.scaleView(activity, viewConnectUserSeparator, MTUtils.LayoutType.RelativeLayout);

        viewConnectPictoImageView = (ImageView) findViewById(R.id.viewConnectPictoImageView);
        MTUtils.scaleView(activity, viewConnectPictoImageView, MTUtils.LayoutType.RelativeLayout);

        viewConnectUserTextView = (TextView) findViewById(R.id.viewConnectUserTextView);
        MTUtils.scaleView(activity, viewConnectUserTextView, MTUtils.LayoutType.RelativeLayout);
        viewConnectUserTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewConnectHelloTextView = (TextView) findViewById(R.id.viewConnectHelloTextView);
        MTUtils.scaleView(activity, viewConnectHelloTextView, MTUtils.LayoutType.LinearLayout);
        viewConnectHelloTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewConnectPasswordTextView = (TextView) findViewById(R.id.viewConnectPasswordTextView);
        MTUtils.scaleView(activity, viewConnectPasswordTextView, MTUtils.LayoutType.LinearLayout);
        viewConnectPasswordTextView.setTypeface(MTFonts.getOpenLight(activity));

        viewConnectPasswordEditText = (EditText) findViewById(R.id.viewConnectPasswordEditText);
        MTUtils.scaleView(activity, viewConnectPasswordEditText, MTUtils.LayoutType.LinearLayout);
        viewConnectPasswordEditText.setTypeface(MTFonts.getOpenLight(activity));

        viewConnectMailEditText = (EditText) findViewById(R.id.viewConnectMailEditText);
        MTUtils.scaleView(activity, viewConnectMailEditText, MTUtils.LayoutType.LinearLayout);
        viewConnectMailEditText.setTypeface(MTFonts.getOpenLight(activity));

        viewConnectPasswordConfirmEditText = (EditText) findViewById(R.id.viewConnectPasswordConfirmEditText);
        MTUtils.scaleView(activity, viewConnectPasswordConfirmEditText, MTUtils.LayoutType.LinearLayout);
        viewConnectPasswordConfirmEditText.setTypeface(MTFonts.getOpenLight(activity));

        viewConnectErrorTextView = (TextView) findViewById(R.id.viewConnectErrorTextView);
        MTUtils.scaleView(activity, viewConnectErrorTextView, MTUtils.LayoutType.LinearLayout);
        viewConnectErrorTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        TextView viewConnectDoneTextView = (TextView) findViewById(R.id.viewConnectDoneTextView);
        MTUtils.scaleView(activity, viewConnectDoneTextView, MTUtils.LayoutType.LinearLayout);
        viewConnectDoneTextView.setTypeface(MTFonts.getMisoBold(activity));

        LinearLayout viewConnectBottomLayout = (LinearLayout) findViewById(R.id.viewConnectBottomLayout);
        MTUtils.scaleView(activity, viewConnectBottomLayout, MTUtils.LayoutType.LinearLayout);

        TextView viewConnectCancelTextView = (TextView) findViewById(R.id.viewConnectCancelTextView);
        MTUtils.scaleView(activity, viewConnectCancelTextView, MTUtils.LayoutType.LinearLayout);
        viewConnectCancelTextView.setTypeface(MTFonts.getOpenLight(activity));

        viewConnectForgetTextView = (TextView) findViewById(R.id.viewConnectForgetTextView);
        MTUtils.scaleView(activity, viewConnectForgetTextView, MTUtils.LayoutType.LinearLayout);
        viewConnectForgetTextView.setTypeface(MTFonts.getOpenLight(activity));

        viewConnectDoneTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Old accounts take the registration path; any other account, or a null user,
                // takes the password login.
                if (user != null && user.isOldUser()) {
                    connectOldAction();
                }
                else {
                    connectAction();
                }
            }
        });

        viewConnectCancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAction();
            }
        });

        viewConnectForgetTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forgetAction();
            }
        });
    }

    private void errorAction(String code) {
        // Hides the loading overlay shown by connectAction before the message appears.
        activity.getMainLoadLayout().setVisibility(GONE);

        String message = getResources().getString(R.string.un_probleme_est_survenu);
        // Only the exact code "FAIL" selects the mail/password message; an empty or any other code
        // gets the generic problem message.
        if (code != null && code.length() > 0 && code.contentEquals("FAIL")) {
            message = getResources().getString(R.string.votre_email_error);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The message popup has no title and a single OK button.
        final MTPopupMessage popup = new MTPopupMessage(activity, "", message, "", this.getResources().getString(android.R.string.ok), true);
        popup.setLayoutParams(layoutParams);
        popup.setOnPopupListener(new MTPopupView.MTPopupListener() {

            @Override
            public void negativeAction(MTPopupView v) {
                popup.close(true);
            }

            @Override
            public void positiveAction(MTPopupView v) {
                popup.close(true);
            }
        });
        activity.showPopup(popup);
    }

    private void forgetAction() {
        if (addAccountView != null) {
            addAccountView.forgetAction(user);
        }
    }

    private void nextAction() {
        // After a successful login the mail and typed password are stored in shared preferences
        // under these two keys.
        MTUtils.setSharedPreferenceValue(activity, "landato_login", user.getMail());
        MTUtils.setSharedPreferenceValue(activity, "landato_password", viewConnectPasswordEditText.getText().toString());

        activity.removeViewNav();
        // Refreshes the side menu for the user just set on the activity.
        activity.getMenu().reloadDatas(activity);
        if (!fromPremium) {
            // Outside the premium flow: if the last fragment in history is not a dashboard, the
            // stack is replaced with a new one; if it is, that dashboard reloads. With a null or
            // empty history nothing is pushed.
            if (activity.getHistoryFragment() != null && activity.getHistoryFragment().size() > 0) {
                if (!(activity.getHistoryFragment().get(activity.getHistoryFragment().size()-1) instanceof MTDashboardFragment)) {
                    MTDashboardFragment dashboard = new MTDashboardFragment();
                    activity.pushFragmentAndRemoveOther(dashboard, false);
                }
                else {
                    MTDashboardFragment dashboard = (MTDashboardFragment) activity.getHistoryFragment().get(activity.getHistoryFragment().size() - 1);
                    dashboard.reloadAction(activity);
                }
            }
        }
        else {
            // In the premium flow the overlay is hidden here, then non-premium users go to the
            // first subscription step and premium users to the premium home.
            activity.getMainLoadLayout().setVisibility(GONE);
            if (!activity.getUser().isPremium()) {
                MTPremiumSuscribe1Fragment premiumSuscribe1 = new MTPremiumSuscribe1Fragment();
                premiumSuscribe1.setFromAddAccount(true);
                activity.pushFragmentAndRemoveOther(premiumSuscribe1, false);
            }
            else {
                MTPremiumHomeFragment premiumHomeFragment = new MTPremiumHomeFragment();
                activity.pushFragmentAndRemoveOther(premiumHomeFragment, false);
            }
        }
    }

    private void reloadDatas() {
        if (user != null) {
            viewConnectUserTextView.setText(user.getFirstname() + " " + user.getLastname());
            viewConnectPictoImageView.setImageDrawable(user.getAvatarDrawable(activity));
            viewConnectHelloTextView.setText(this.getResources().getString(R.string.bonjour) + " " + user.getFirstname() + " !");
            // Old accounts see the mail and confirmation fields and no forgotten-password link;
            // other accounts see the reverse.
            viewConnectPasswordTextView.setText(user.isOldUser() ? this.getResources().getString(R.string.rassurez_vous_donne) : this.getResources().getString(R.string.saisissez_mdp_connecter));
            viewConnectMailEditText.setVisibility(user.isOldUser() ? VISIBLE : GONE);
            viewConnectPasswordConfirmEditText.setVisibility(user.isOldUser() ? VISIBLE : GONE);
            viewConnectForgetTextView.setVisibility(user.isOldUser() ? GONE : VISIBLE);
        }
    }
}
