/*
 * First step of a sign-up flow: it collects an email and a password typed twice, checks them,
 * writes them into an MTUser and pushes the second step with that same user and both flags.
 * Callers set the user and flags before the fragment is attached. onActivityCreated then runs
 * construct, which sets up the nav bar, scaling, fonts and the continue listener. When fromOlder
 * is set and a user exists, it also refills the email field. Input that fails the checks shows an
 * error popup and keeps the user on this step.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;

public class MTInscriptionStep1Fragment extends Fragment {
    /**
     * Host activity, set in onAttach and used for scaling, fonts, popups and navigation.
     */
    private MTMainActivity activity;

    /**
     * Looked up in construct, so they stay null until onActivityCreated has run; nextAction and
     * reloadDatas depend on that order.
     */
    private EditText inscriptionStep1ChoosePasswordEditText,
            inscriptionStep1ConfirmPasswordEditText,
            inscriptionStep1EmailEditText;

    /**
     * The user being built, either passed in through setUser or created in nextAction; the same
     * object goes on to step 2 through setProfil, so later steps fill in this one instance.
     */
    private MTUser profil;

    /**
     * Shows the menu icon in initNavbar and is passed on to step 2.
     */
    private boolean fromAddAccount = false;

    /**
     * Shows the back button and makes onActivityCreated refill the email field; it is also passed
     * on to step 2.
     */
    private boolean fromOlder = false;

    /**
     * initNavbar runs first so the bar height and frame margin are set before the content is
     * scaled.
     */
    private void construct() {

        initNavbar();

        TextView titleTextView = (TextView) getView().findViewById(R.id.inscriptionStep1TitleTextView);
        MTUtils.scaleView(activity, titleTextView, MTUtils.LayoutType.LinearLayout);
        titleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        LinearLayout contentLayout = (LinearLayout) getView().findViewById(R.id.inscriptionStep1ContentLayout);
        MTUtils.scaleView(activity, contentLayout, MTUtils.LayoutType.LinearLayout);

        ImageView indicatorImageView = (ImageView) getView().findViewById(R.id.inscriptionStep1IndicatorImageView);
        MTUtils.scaleView(activity, indicatorImageView, MTUtils.LayoutType.LinearLayout);

        TextView infosTextView = (TextView) getView().findViewById(R.id.inscriptionStep1DescriptionTextView);
        MTUtils.scaleView(activity, infosTextView, MTUtils.LayoutType.LinearLayout);
        infosTextView.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep1EmailEditText = (EditText) getView().findViewById(R.id.inscriptionStep1EmailEditText);
        MTUtils.scaleView(activity, inscriptionStep1EmailEditText, MTUtils.LayoutType.LinearLayout);
        inscriptionStep1EmailEditText.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep1ChoosePasswordEditText = (EditText) getView().findViewById(R.id.inscriptionStep1ChoosePasswordEditText);
        MTUtils.scaleView(activity, inscriptionStep1ChoosePasswordEditText, MTUtils.LayoutType.LinearLayout);
        inscriptionStep1ChoosePasswordEditText.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep1ConfirmPasswordEditText = (EditText) getView().findViewById(R.id.inscriptionStep1ConfirmPasswordEditText);
        MTUtils.scaleView(activity, inscriptionStep1ConfirmPasswordEditText, MTUtils.LayoutType.LinearLayout);
        inscriptionStep1ConfirmPasswordEditText.setTypeface(MTFonts.getOpenLight(activity));

        View separatorView = (View) getView().findViewById(R.id.inscriptionStep1SeparatorView);
        MTUtils.scaleView(activity, separatorView, MTUtils.LayoutType.LinearLayout);

        TextView continuerTextView = (TextView) getView().findViewById(R.id.inscriptionStep1ContinuerTextView);
        MTUtils.scaleView(activity, continuerTextView, MTUtils.LayoutType.LinearLayout);
        continuerTextView.setTypeface(MTFonts.getMisoBold(activity));

        TextView mandatoryTextView = (TextView) getView().findViewById(R.id.inscriptionStep1ChampsTextView);
        MTUtils.scaleView(activity, mandatoryTextView, MTUtils.LayoutType.LinearLayout);
        mandatoryTextView.setTypeface(MTFonts.getOpenLight(activity));

        // The continue label is the only control that moves the flow forward from this screen.
        continuerTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                nextAction();
            }

        });

    }

    /**
     * The keyboard is hidden for every field, because focus could be in any one of them when
     * continue is tapped.
     */
    private void nextAction() {

        MTUtils.hideKeyboard(activity, inscriptionStep1EmailEditText);
        MTUtils.hideKeyboard(activity, inscriptionStep1ChoosePasswordEditText);
        MTUtils.hideKeyboard(activity, inscriptionStep1ConfirmPasswordEditText);

        // Accepts only a non-empty email that passes MTUtils.isValidEmailAddress and two non-empty
        // passwords with the same exact characters. For example, "abc" against "abc " fails on the
        // trailing space, and "Abc" against "abc" fails on case.
        if (inscriptionStep1EmailEditText.getText().length() > 0 && MTUtils.isValidEmailAddress(inscriptionStep1EmailEditText.getText().toString())
                && inscriptionStep1ChoosePasswordEditText.getText().length() > 0 && inscriptionStep1ConfirmPasswordEditText.getText().length() > 0 && inscriptionStep1ChoosePasswordEditText.getText().toString().contentEquals(inscriptionStep1ConfirmPasswordEditText.getText().toString())) {
            // A user is created only when none was supplied, so an existing user keeps its other
            // fields and only mail and password are overwritten.
            if (profil == null)
                profil = new MTUser();
            profil.setMail(inscriptionStep1EmailEditText.getText().toString());
            profil.setPassword(inscriptionStep1ChoosePasswordEditText.getText().toString());

            //go to next step
            MTInscriptionStep2Fragment inscriptionStep2Fragment = new MTInscriptionStep2Fragment();
            // Both flags are forwarded so step 2 shows the same navigation buttons.
            inscriptionStep2Fragment.setFromAddAccount(fromAddAccount);
            inscriptionStep2Fragment.setFromOlder(fromOlder);
            inscriptionStep2Fragment.setProfil(profil);
            activity.pushFragment(inscriptionStep2Fragment, true);
        } else {

            // The popup fills its parent.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

            final MTPopupMessage popup = new MTPopupMessage(this.activity,
                    getString(R.string.erreur),
                    getString(R.string.un_ou_plusieurs_champs),
                    "",
                    getResources()
                            .getString(android.R.string.ok), true);
            popup.setLayoutParams(layoutParams);
            // Both buttons only close the popup, so the typed values stay in the fields for
            // correction.
            popup.setOnPopupListener(new MTPopupView.MTPopupListener() {

                @Override
                public void negativeAction(MTPopupView pupop) {
                    popup.close(true);
                }

                @Override
                public void positiveAction(MTPopupView pupop) {
                    popup.close(true);
                }
            });
            activity.showPopup(popup);

        }

    }

    /**
     * Only the email is restored, so the user has to type both password fields again.
     */
    private void reloadDatas() {
        if (profil != null) {
            inscriptionStep1EmailEditText.setText(profil.getMail());
        }
    }

    public MTUser getUser() {
        return profil;
    }

    /**
     * The back button appears only when fromOlder is set and the menu icon only when
     * fromAddAccount is set. The nav bar height and the frame's top margin get the same scaled 96,
     * so the content starts just below a taller bar than the FAQ's 54.
     */
    public void initNavbar() {
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);

        // Navigation Menu
        activity.getNavBackButtonLayout().setVisibility(fromOlder ? View.VISIBLE : View.GONE);
        activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);
        activity.getNavMenuImageView().setVisibility(fromAddAccount ? View.VISIBLE : View.GONE);

        // Scale the navigation bar
        ((RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams()).height = MTUtils.getRatioForHeight(activity, 96);
        ((RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 96);

    }

    public boolean isFromAddAccount() {
        return fromAddAccount;
    }

    public boolean isFromOlder() {
        return fromOlder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        construct();
        // Must come after construct, since reloadDatas writes into the email field that construct
        // looks up.
        if (fromOlder && profil != null) {
            reloadDatas();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not an MTMainActivity.
        this.activity = (MTMainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inscription_step_1, null);
    }

    public void setFromAddAccount(boolean fromAddAccount) {
        this.fromAddAccount = fromAddAccount;
    }

    public void setFromOlder(boolean fromOlder) {
        this.fromOlder = fromOlder;
    }

    /**
     * To take effect on screen, this must be called before onActivityCreated, which decides
     * whether to refill the email field.
     */
    public void setUser(MTUser profil) {
        this.profil = profil;
    }
}
