/*
 * Shows the first step of a premium subscription form, where first and last name are read-only and
 * street, postal code, city and phone can be edited. onAttach keeps the host as MTMainActivity.
 * onActivityCreated logs a visit, then calls construct to look up, scale and style the views and
 * wire the continue button, then calls reloadDatas to fill the names from the current user. A
 * premium passed in through setPremium before that point prefills the form. On continue,
 * nextAction checks the address fields, builds a new MTPremium from the form and the user, and
 * pushes MTPremiumSuscribe2Fragment with it; if the check fails it shows an error popup.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTPremium;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;

public class MTPremiumSuscribe1Fragment extends Fragment {

    /**
     * Set from outside by setPremium and used only to prefill the form in construct; nextAction
     * replaces it with a fresh instance on a successful continue, so getPremium then returns the
     * object handed to step 2.
     */
    private MTPremium premium;

    /**
     * Read only by initNavbar, which runs inside construct, so it must be set before
     * onActivityCreated to affect the back button.
     */
    private boolean fromAddAccount = false;

    // ---------------- VIEWS ----------------
    private TextView premiumSuscribe1FirstnameEditText;
    /**
     * Held as TextView rather than EditText; construct disables them and removes their focus, so
     * their text comes only from insertValues or reloadDatas.
     */
    private TextView premiumSuscribe1LastnameEditText;
    /**
     * The four editable fields are read back in nextAction; street, postal code and city must be
     * non-empty to continue, phone may stay empty.
     */
    private EditText premiumSuscribe1StreetEditText;
    private EditText premiumSuscribe1PostalCodeEditText;
    private EditText premiumSuscribe1CityEditText;
    private EditText premiumSuscribe1PhoneEditText;

    // ---------------- ACTIVITY ----------------
    private MTMainActivity activity;

    // ---------------- CONSTRUCT ----------------
    private void construct() {

        // Navigation bar
        initNavbar();

        // Title
        TextView premiumSuscribe1TitleTextView = (TextView) this.getView().findViewById(R.id.premiumSuscribe1TitleTextView);
        // Each view is scaled by MTUtils.scaleView against the activity with the LinearLayout
        // layout type and then given its typeface; every lookup goes through getView(), so
        // construct only works once onCreateView has returned the inflated layout.
        MTUtils.scaleView(activity, premiumSuscribe1TitleTextView, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1TitleTextView.setTypeface(MTFonts.getOpenLight(activity));

        // Step
        ImageView premiumSuscribe1StepImageView = (ImageView) this.getView().findViewById(R.id.premiumSuscribe1StepImageView);
        MTUtils.scaleView(activity, premiumSuscribe1StepImageView, MTUtils.LayoutType.LinearLayout);

        LinearLayout premiumSuscribe1StepTextLayout = (LinearLayout) this.getView().findViewById(R.id.premiumSuscribe1StepTextLayout);
        MTUtils.scaleView(activity, premiumSuscribe1StepTextLayout, MTUtils.LayoutType.LinearLayout);

        TextView premiumSuscribe1StepInfoTextView = (TextView) this.getView().findViewById(R.id.premiumSuscribe1StepInfoTextView);
        MTUtils.scaleView(activity, premiumSuscribe1StepInfoTextView, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1StepInfoTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        TextView premiumSuscribe1StepRecapTextView = (TextView) this.getView().findViewById(R.id.premiumSuscribe1StepRecapTextView);
        MTUtils.scaleView(activity, premiumSuscribe1StepRecapTextView, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1StepRecapTextView.setTypeface(MTFonts.getOpenLight(activity));

        TextView premiumSuscribe1StepPaiementTextView = (TextView) this.getView().findViewById(R.id.premiumSuscribe1StepPaiementTextView);
        MTUtils.scaleView(activity, premiumSuscribe1StepPaiementTextView, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1StepPaiementTextView.setTypeface(MTFonts.getOpenLight(activity));

        TextView premiumSuscribe1StepConfirmTextView = (TextView) this.getView().findViewById(R.id.premiumSuscribe1StepConfirmTextView);
        MTUtils.scaleView(activity, premiumSuscribe1StepConfirmTextView, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1StepConfirmTextView.setTypeface(MTFonts.getOpenLight(activity));

        // Separator
        View premiumSuscribe1SeparatorView = (View) this.getView().findViewById(R.id.premiumSuscribe1SeparatorView);
        MTUtils.scaleView(activity, premiumSuscribe1SeparatorView, MTUtils.LayoutType.LinearLayout);

        // Text information
        TextView premiumSuscribe1TextView = (TextView) this.getView().findViewById(R.id.premiumSuscribe1TextView);
        MTUtils.scaleView(activity, premiumSuscribe1TextView, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1TextView.setTypeface(MTFonts.getOpenLight(activity));

        // Coordinates
        TextView premiumSuscribe1FirstnameTextView = (TextView) this.getView().findViewById(R.id.premiumSuscribe1FirstnameTextView);
        MTUtils.scaleView(activity, premiumSuscribe1FirstnameTextView, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1FirstnameTextView.setTypeface(MTFonts.getOpenLight(activity));

        premiumSuscribe1FirstnameEditText = (TextView) this.getView().findViewById(R.id.premiumSuscribe1FirstnameEditText);
        MTUtils.scaleView(activity, premiumSuscribe1FirstnameEditText, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1FirstnameEditText.setTypeface(MTFonts.getOpenLight(activity));
        // Disabled and not focusable, so the user cannot change the name that nextAction ignores
        // anyway in favour of the activity's user.
        premiumSuscribe1FirstnameEditText.setEnabled(false);
        premiumSuscribe1FirstnameEditText.setFocusable(false);

        TextView premiumSuscribe1LastnameTextView = (TextView) this.getView().findViewById(R.id.premiumSuscribe1LastnameTextView);
        MTUtils.scaleView(activity, premiumSuscribe1LastnameTextView, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1LastnameTextView.setTypeface(MTFonts.getOpenLight(activity));

        premiumSuscribe1LastnameEditText = (TextView) this.getView().findViewById(R.id.premiumSuscribe1LastnameEditText);
        MTUtils.scaleView(activity, premiumSuscribe1LastnameEditText, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1LastnameEditText.setTypeface(MTFonts.getOpenLight(activity));
        premiumSuscribe1LastnameEditText.setEnabled(false);
        premiumSuscribe1LastnameEditText.setFocusable(false);

        // Contact
        TextView premiumSuscribe1ContactInfoTextView = (TextView) this.getView().findViewById(R.id.premiumSuscribe1ContactInfoTextView);
        MTUtils.scaleView(activity, premiumSuscribe1ContactInfoTextView, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1ContactInfoTextView.setTypeface(MTFonts.getOpenLight(activity));

        premiumSuscribe1StreetEditText = (EditText) this.getView().findViewById(R.id.premiumSuscribe1StreetEditText);
        MTUtils.scaleView(activity, premiumSuscribe1StreetEditText, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1StreetEditText.setTypeface(MTFonts.getOpenLight(activity));

        LinearLayout premiumSuscribe1CityLayout = (LinearLayout) this.getView().findViewById(R.id.premiumSuscribe1CityLayout);
        MTUtils.scaleView(activity, premiumSuscribe1CityLayout, MTUtils.LayoutType.LinearLayout);

        premiumSuscribe1PostalCodeEditText = (EditText) this.getView().findViewById(R.id.premiumSuscribe1PostalCodeEditText);
        MTUtils.scaleView(activity, premiumSuscribe1PostalCodeEditText, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1PostalCodeEditText.setTypeface(MTFonts.getOpenLight(activity));

        premiumSuscribe1CityEditText = (EditText) this.getView().findViewById(R.id.premiumSuscribe1CityEditText);
        MTUtils.scaleView(activity, premiumSuscribe1CityEditText, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1CityEditText.setTypeface(MTFonts.getOpenLight(activity));

        premiumSuscribe1PhoneEditText = (EditText) this.getView().findViewById(R.id.premiumSuscribe1PhoneEditText);
        MTUtils.scaleView(activity, premiumSuscribe1PhoneEditText, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1PhoneEditText.setTypeface(MTFonts.getOpenLight(activity));

        // Continue
        TextView premiumSuscribe1ContinueTextView = (TextView) this.getView().findViewById(R.id.premiumSuscribe1ContinueTextView);
        MTUtils.scaleView(activity, premiumSuscribe1ContinueTextView, MTUtils.LayoutType.LinearLayout);
        premiumSuscribe1ContinueTextView.setTypeface(MTFonts.getMisoBold(activity));
        // The only way forward from this screen; all validation and navigation happen in
        // nextAction.
        premiumSuscribe1ContinueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next action
                nextAction();
            }
        });

        // Insert values
        if (premium != null)
            insertValues();
    }

    // ---------------- INSERT VALUES ----------------
    private void insertValues() {

        // Copies all six fields from premium into the form. Because onActivityCreated calls
        // reloadDatas right after construct, the names set here are overwritten by the current
        // user's names whenever the activity has a user.
        if (premium != null) {
            premiumSuscribe1FirstnameEditText.setText(premium.getPrenom());
            premiumSuscribe1LastnameEditText.setText(premium.getNom());
            premiumSuscribe1CityEditText.setText(premium.getAdresse().getVille());
            premiumSuscribe1PhoneEditText.setText(premium.getTelephone());
            premiumSuscribe1PostalCodeEditText.setText(premium.getAdresse().getCodepostal());
            premiumSuscribe1StreetEditText.setText(premium.getAdresse().getRue());
        }
    }

    // ---------------- NEXT ACTION ----------------
    private void nextAction() {

        // Hide keyboard
        MTUtils.hideKeyboard(activity, premiumSuscribe1CityEditText);
        // Keyboard is hidden for each editable field before validation so it does not stay open
        // over the error popup or the next fragment; the name fields are skipped since they cannot
        // take focus.
        MTUtils.hideKeyboard(activity, premiumSuscribe1PhoneEditText);
        MTUtils.hideKeyboard(activity, premiumSuscribe1PostalCodeEditText);
        MTUtils.hideKeyboard(activity, premiumSuscribe1StreetEditText);

        // Only street, postal code and city are checked, by length alone. Example: street "1 rue
        // X", postal code "75001", city "" fails and shows the error popup; the same with city
        // "Paris" and an empty phone passes.
        if (premiumSuscribe1StreetEditText.getText().length() > 0 && premiumSuscribe1PostalCodeEditText.getText().length() > 0 && premiumSuscribe1CityEditText.getText().length() > 0) {

            // Tracking
            MTTracking.trackView(activity, "Souscription \u00e9tape 1 : clics");

            // Instantiate premium for later
            premium = new MTPremium();
            // The address is filled through getAdresse() on the newly created instance, so
            // MTPremium has to create its address object itself; any premium set earlier is
            // dropped here.
            premium.getAdresse().setRue(premiumSuscribe1StreetEditText.getText().toString());
            premium.getAdresse().setCodepostal(premiumSuscribe1PostalCodeEditText.getText().toString());
            premium.getAdresse().setVille(premiumSuscribe1CityEditText.getText().toString());
            premium.setTelephone(premiumSuscribe1PhoneEditText.getText().toString());
            // Names and user id come from the activity's user, not from the form; the user id is
            // set to the user's mail.
            premium.setPrenom(activity.getUser().getFirstname());
            premium.setNom(activity.getUser().getLastname());
            premium.setUserid(activity.getUser().getMail());

            // Next fragment
            MTPremiumSuscribe2Fragment premiumSuscribe2Fragment = new MTPremiumSuscribe2Fragment();
            // The premium is handed to step 2 before the push, so the next fragment already has it
            // when its own lifecycle runs.
            premiumSuscribe2Fragment.setPremium(premium);
            activity.pushFragment(premiumSuscribe2Fragment, true);
        }
        else {

            // Error
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Full-screen popup built from the error title and the missing-fields message, with
            // the platform's OK label as its button text.
            final MTPopupMessage popup = new MTPopupMessage(activity, getString(R.string.erreur), getString(R.string.un_ou_plusieurs_champs), "", getResources().getString(android.R.string.ok), true);
            popup.setLayoutParams(params);
            // Both popup actions just close it, leaving the form untouched so the user can fill in
            // the missing field.
            popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
                @Override
                public void positiveAction(MTPopupView popupView) {
                    popup.close(true);
                }

                @Override
                public void negativeAction(MTPopupView popupView) {
                    popup.close(true);
                }
            });
            activity.showPopup(popup);
        }
    }

    // ---------------- RELOAD DATAS ----------------
    private void reloadDatas() {

        // Only the names are reloaded here; the address and phone keep whatever insertValues or
        // the user put in them.
        if (activity.getUser() != null) {
            premiumSuscribe1FirstnameEditText.setText(activity.getUser().getFirstname());
            premiumSuscribe1LastnameEditText.setText(activity.getUser().getLastname());
        }
    }

    // ---------------- INIT NAVBAR ----------------
    public void initNavbar() {

        // Switches the host to its default navigation bar: dashboard bar hidden, menu icon shown,
        // and the other back button layout hidden.
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        activity.getNavMenuImageView().setVisibility(View.VISIBLE);
        activity.getNavBackButtonLayout().setVisibility(View.GONE);
        // The default back button is hidden when coming from account creation. After this, the
        // navigation bar height and the main frame's top margin are both set to the same scaled 54
        // value, so the content starts right below the bar.
        activity.getNavDefaultBackButtonLayout().setVisibility(fromAddAccount ? View.GONE : View.VISIBLE);
        ((RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams()).height = MTUtils.getRatioForHeight(activity, 54);
        ((RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 54);
    }

    // ---------------- ACCESSORS ----------------
    public MTPremium getPremium() {
        return premium;
    }
    public boolean isFromAddAccount() {
        return fromAddAccount;
    }
    /**
     * Must be called before the fragment's activity is created for the prefill in construct to
     * happen.
     */
    public void setPremium(MTPremium premium) {
        this.premium = premium;
    }
    /**
     * Like setPremium, only takes effect if called before initNavbar runs from construct.
     */
    public void setFromAddAccount(boolean fromAddAccount) {
        this.fromAddAccount = fromAddAccount;
    }

    // ---------------- LIFECYCLE ----------------
    @Override
    public void onAttach(Activity act) {

        super.onAttach(act);
        // The host must be an MTMainActivity, otherwise this cast throws; every later method uses
        // this field for the user, navigation and popups.
        activity = (MTMainActivity) act;
    }
    /**
     * Inflates with a null parent, so the root view of the layout is not attached to the container
     * here and gets no layout params generated from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate and return the layout
        return inflater.inflate(R.layout.fragment_premium_suscribe_1, null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Order matters: construct must find the views before reloadDatas writes into them, and
        // reloadDatas must run after insertValues so the user's names win.
        super.onActivityCreated(savedInstanceState);

        // Tracking
        MTTracking.trackView(activity, "Souscription \u00e9tape 1 : visite");

        // Construct
        construct();

        // Informations
        reloadDatas();
    }
}
