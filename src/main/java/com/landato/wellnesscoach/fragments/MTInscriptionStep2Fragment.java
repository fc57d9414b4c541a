/*
 * Second step of the sign-up flow: it collects last name, first name and a gender chosen by
 * tapping one of two picture buttons, writes them into the user passed from step 1 and pushes step
 * 3. The gender choice lives in profilType: 0 means none chosen, 1 is stored as "M" and 2 as "F".
 * Callers set the user and flags before attach. onActivityCreated then runs construct and, when
 * fromOlder is set and a user exists, refills the fields and the gender choice. A "retour" label
 * hands control back to the host through activity.back(true).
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
import android.widget.ImageButton;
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

public class MTInscriptionStep2Fragment extends Fragment {
    /**
     * Host activity, set in onAttach.
     */
    private MTMainActivity activity;

    /**
     * User shared with step 1; if it is null, nextAction still pushes step 3 but does not store
     * the names or gender anywhere.
     */
    private MTUser profil;

    /**
     * Chosen by the caller; they control the nav buttons and are forwarded to step 3.
     */
    private boolean fromAddAccount, fromOlder;
    /**
     * Assigned in construct; null before onActivityCreated.
     */
    private EditText inscriptionStep2NomEditText, inscriptionStep2PrenomEditText;
    /**
     * Their backgrounds show which gender is selected; selectProfilAction keeps exactly one of
     * them in its "_on" state.
     */
    private ImageButton inscriptionStep2HommePicto, inscriptionStep2FemmePicto;

    /**
     * Stays 0 until a gender button is tapped or reloadDatas picks one, and nextAction refuses to
     * move on while it is 0.
     */
    private int profilType = 0;

    /**
     * Sets both flags to false, the same as Java's default for boolean fields.
     */
    public MTInscriptionStep2Fragment() {
        super();
        fromOlder = false;
        fromAddAccount = false;
    }

    /**
     * initNavbar runs before scaling, and every listener is attached after the views are looked
     * up.
     */
    private void construct() {

        initNavbar();

        TextView titleTextView = (TextView) getView().findViewById(R.id.inscriptionStep2TitleTextView);
        MTUtils.scaleView(activity, titleTextView, MTUtils.LayoutType.LinearLayout);
        titleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        LinearLayout contentLayout = (LinearLayout) getView().findViewById(R.id.inscriptionStep2ContentLayout);
        MTUtils.scaleView(activity, contentLayout, MTUtils.LayoutType.LinearLayout);

        ImageView indicatorImageView = (ImageView) getView().findViewById(R.id.inscriptionStep2IndicatorImageView);
        MTUtils.scaleView(activity, indicatorImageView, MTUtils.LayoutType.LinearLayout);

        TextView infosTextView = (TextView) getView().findViewById(R.id.inscriptionStep2DescriptionTextView);
        MTUtils.scaleView(activity, infosTextView, MTUtils.LayoutType.LinearLayout);
        infosTextView.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep2NomEditText = (EditText) getView().findViewById(R.id.inscriptionStep2NomEditText);
        MTUtils.scaleView(activity, inscriptionStep2NomEditText, MTUtils.LayoutType.LinearLayout);
        inscriptionStep2NomEditText.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep2PrenomEditText = (EditText) getView().findViewById(R.id.inscriptionStep2PrenomEditText);
        MTUtils.scaleView(activity, inscriptionStep2PrenomEditText, MTUtils.LayoutType.LinearLayout);
        inscriptionStep2PrenomEditText.setTypeface(MTFonts.getOpenLight(activity));

        LinearLayout profilLayout = (LinearLayout) getView().findViewById(R.id.inscriptionStep2ProfilLayout);
        MTUtils.scaleView(activity, profilLayout, MTUtils.LayoutType.LinearLayout);
        inscriptionStep2HommePicto = (ImageButton) getView().findViewById(R.id.inscriptionStep2HommePicto);
        MTUtils.scaleView(activity, inscriptionStep2HommePicto, MTUtils.LayoutType.LinearLayout);
        inscriptionStep2FemmePicto = (ImageButton) getView().findViewById(R.id.inscriptionStep2FemmePicto);
        MTUtils.scaleView(activity, inscriptionStep2FemmePicto, MTUtils.LayoutType.LinearLayout);

        View separatorView = (View) getView().findViewById(R.id.inscriptionStep2SeparatorView);
        MTUtils.scaleView(activity, separatorView, MTUtils.LayoutType.LinearLayout);

        LinearLayout buttonsLayout = (LinearLayout) getView().findViewById(R.id.inscriptionStep2ButtonsLayout);
        MTUtils.scaleView(activity, buttonsLayout, MTUtils.LayoutType.LinearLayout);

        TextView continuerTextView = (TextView) getView().findViewById(R.id.inscriptionStep2ContinuerTextView);
        MTUtils.scaleView(activity, continuerTextView, MTUtils.LayoutType.LinearLayout);
        continuerTextView.setTypeface(MTFonts.getMisoBold(activity));

        TextView retourTextView = (TextView) getView().findViewById(R.id.inscriptionStep2RetourTextView);
        MTUtils.scaleView(activity, retourTextView, MTUtils.LayoutType.LinearLayout);
        retourTextView.setTypeface(MTFonts.getMisoBold(activity));
        // The label is upper-cased with the default locale.
        retourTextView.setText(getResources().getString(R.string.retour).toUpperCase());

        TextView mandatoryTextView = (TextView) getView().findViewById(R.id.inscriptionStep2ChampsTextView);
        MTUtils.scaleView(activity, mandatoryTextView, MTUtils.LayoutType.LinearLayout);
        mandatoryTextView.setTypeface(MTFonts.getOpenLight(activity));

        continuerTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                nextAction();
            }

        });

        // Male button; selectProfilAction(true) sets profilType to 1.
        inscriptionStep2HommePicto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                selectProfilAction(true);
            }

        });

        // Female button; selectProfilAction(false) sets profilType to 2.
        inscriptionStep2FemmePicto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                selectProfilAction(false);
            }

        });

        // Goes back through the host instead of pushing a fragment, leaving the user object as
        // step 1 filled it.
        retourTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.back(true);
            }

        });

    }

    /**
     * Both name fields hide the keyboard, since either could hold focus.
     */
    private void nextAction() {

        MTUtils.hideKeyboard(activity, inscriptionStep2NomEditText);
        MTUtils.hideKeyboard(activity, inscriptionStep2PrenomEditText);

        // Requires both names and a chosen gender. For example, filled names with no gender tapped
        // leave profilType at 0, so the error popup shows.
        if (inscriptionStep2NomEditText.getText().length() > 0 && inscriptionStep2PrenomEditText.getText().length() > 0 && profilType > 0) {
            MTInscriptionStep3Fragment inscriptionStep3Fragment = new MTInscriptionStep3Fragment();
            // Without a user, step 3 is pushed with no user set and the entered values are
            // dropped.
            if (profil != null) {
                profil.setLastname(inscriptionStep2NomEditText.getText().toString());
                profil.setFirstname(inscriptionStep2PrenomEditText.getText().toString());
                // Maps profilType 1 to "M" and any other accepted value (only 2 reaches here) to
                // "F".
                profil.setGender(profilType == 1 ? "M" : "F");

                inscriptionStep3Fragment.setProfil(profil);
            }
            inscriptionStep3Fragment.setFromOlder(fromOlder);
            inscriptionStep3Fragment.setFromAddAccount(fromAddAccount);
            activity.pushFragment(inscriptionStep3Fragment, true);
        } else {

            // The error popup covers the whole parent, and both of its buttons only close it.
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
     * Restores the names and selects the gender picture, so profilType is set again and nextAction
     * can pass without another tap.
     */
    private void reloadDatas() {
        if (profil != null) {
            inscriptionStep2PrenomEditText.setText(profil.getFirstname());
            inscriptionStep2NomEditText.setText(profil.getLastname());
            // The stored gender is upper-cased with the app's current locale before the
            // comparison, so "m" selects male, while "F" or any other value selects female.
            selectProfilAction("M".contentEquals(profil.getGender().toUpperCase(MTUtils.getCurrentLocale(activity))));
        }
    }

    /**
     * Sets profilType and swaps both backgrounds together, so the pictures always match the stored
     * choice.
     */
    private void selectProfilAction(boolean homme) {
        if (homme) {
            profilType = 1;
            inscriptionStep2HommePicto.setBackgroundResource(R.drawable.picto_homme_on);
            inscriptionStep2FemmePicto.setBackgroundResource(R.drawable.picto_femme);
        } else {
            profilType = 2;
            inscriptionStep2HommePicto.setBackgroundResource(R.drawable.picto_homme);
            inscriptionStep2FemmePicto.setBackgroundResource(R.drawable.picto_femme_on);
        }
    }

    public MTUser getProfil() {
        return profil;
    }

    /**
     * Unlike step 1, the back button is always shown here; the menu icon shows only when
     * fromAddAccount is set, and the bar uses the same scaled height of 96.
     */
    public void initNavbar() {
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);

        // Navigation Menu
        activity.getNavBackButtonLayout().setVisibility(View.VISIBLE);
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
        // Runs after construct because it writes into the fields and buttons that construct looks
        // up.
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
        return inflater.inflate(R.layout.fragment_inscription_step_2, null);
    }

    public void setFromAddAccount(boolean fromAddAccount) {
        this.fromAddAccount = fromAddAccount;
    }

    public void setFromOlder(boolean fromOlder) {
        this.fromOlder = fromOlder;
    }

    /**
     * Must be called before onActivityCreated for the fields to be refilled, and before continue
     * is tapped for the input to be stored.
     */
    public void setProfil(MTUser profil) {
        this.profil = profil;
    }
}
