/*
 * Shows the last sign-up step: a read-only summary of the profile from earlier steps, an opt-in
 * checkbox and a required consent checkbox, then submits the account. The caller must call
 * setProfil, setFromOlder and setFromAddAccount before the fragment's activity is created, because
 * onActivityCreated reads them at once to build and fill the screen. On submit, doneAction starts
 * either ConvertUserTask (fromOlder) or AddUserTask. Each task calls the web services to create or
 * convert the account, log in, fetch the current user, post a starting weight and cache the
 * returned weights. Both tasks end in postAction, which stores the user locally, copies the
 * temporary avatar, clears it, and then shows either the device-pairing prompt or an error popup.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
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
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTPopupCharte;
import com.landato.wellnesscoach.views.MTPopupMessage;
import com.landato.wellnesscoach.views.MTPopupView;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MTInscriptionStep6Fragment extends Fragment {
    private MTMainActivity activity;

    private ImageView inscriptionStep6AvatarImageView;
    private TextView inscriptionStep6NomTextView;

    private TextView inscriptionStep6EmailValueTextView;
    private TextView inscriptionStep6SexeValueTextView;
    private TextView inscriptionStep6NaissanceValueTextView;
    private TextView inscriptionStep6TailleValueTextView;
    private TextView inscriptionStep6PoidsValueTextView;
    private TextView inscriptionStep6TourValueTextView;

    private ImageView inscriptionStep6RecevoirCheckImageView;

    private ImageView inscriptionStep6CharteCheckImageView;
    private TextView inscriptionStep6CharteErreurTextView;
    /**
     * Consent checkbox state. It starts unchecked on every new instance, and doneAction will not
     * submit while it is false.
     */
    boolean charte = false;
    private TextView inscriptionStep6CharteTextView;
    /**
     * Opt-in checkbox state. recevoirAction copies it into user.setOptin, so the submitted profile
     * carries whatever the box shows.
     */
    boolean recevoir = false;

    /**
     * Picks the submit path in doneAction: true runs ConvertUserTask, false runs AddUserTask.
     */
    private boolean fromOlder = false;
    /**
     * Only used by initNavbar, to show the menu icon.
     */
    private boolean fromAddAccount = false;

    /**
     * Profile built by the earlier steps. If it is null, reloadDatas leaves every field as laid
     * out, and recevoirAction skips the opt-in update.
     */
    private MTUser user;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MTTracking.trackView(activity, "Login étape récapitulative : visite");

        construct();
        reloadDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so layout params on the XML root are not applied
        // against the container.
        View parent = inflater.inflate(R.layout.fragment_inscription_step_6, null);
        return parent;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an MTMainActivity or this cast throws; every later method depends on
        // the navigation, popup and loader accessors of that activity.
        this.activity = (MTMainActivity) activity;
    }

    /**
     * Shows the default nav bar with its back button instead of the dashboard bar. It then sizes
     * the bar's height and the main frame's top margin from the same scaled 96 value, so the
     * content starts just below the bar. It edits the existing LayoutParams objects in place.
     */
    public void initNavbar()
    {
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        activity.getNavBackButtonLayout().setVisibility(View.VISIBLE);
        activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);
        activity.getNavMenuImageView().setVisibility(fromAddAccount ? View.VISIBLE : View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams();
        params.height = MTUtils.getRatioForHeight(activity, 96);

        params = (RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams();
        params.topMargin = MTUtils.getRatioForHeight(activity, 96);
    }

    /**
     * Looks up every view, scales each one with MTUtils.scaleView using the layout type of its
     * parent, sets fonts and wires the click handlers. Only views that later code updates are kept
     * in fields; the rest stay local.
     */
    private void construct() {
        initNavbar();

        // step
        TextView inscriptionStep6TitleTextView = (TextView) getView().findViewById(R.id.inscriptionStep6TitleTextView);
        MTUtils.scaleView(activity, inscriptionStep6TitleTextView, MTUtils.LayoutType.LinearLayout);
        inscriptionStep6TitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        LinearLayout inscriptionStep6ContentLayout = (LinearLayout) getView().findViewById(R.id.inscriptionStep6ContentLayout);
        MTUtils.scaleView(activity, inscriptionStep6ContentLayout, MTUtils.LayoutType.LinearLayout);

        TextView inscriptionStep6DescriptionTextView = (TextView) getView().findViewById(R.id.inscriptionStep6DescriptionTextView);
        MTUtils.scaleView(activity, inscriptionStep6DescriptionTextView, MTUtils.LayoutType.LinearLayout);
        inscriptionStep6DescriptionTextView.setTypeface(MTFonts.getOpenLight(activity));

        // profil
        RelativeLayout inscriptionStep6TopLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep6TopLayout);
        MTUtils.scaleView(activity, inscriptionStep6TopLayout, MTUtils.LayoutType.LinearLayout);

        inscriptionStep6AvatarImageView = (ImageView) getView().findViewById(R.id.inscriptionStep6AvatarImageView);
        MTUtils.scaleView(activity, inscriptionStep6AvatarImageView, MTUtils.LayoutType.RelativeLayout);

        inscriptionStep6NomTextView = (TextView) getView().findViewById(R.id.inscriptionStep6NomTextView);
        MTUtils.scaleView(activity, inscriptionStep6NomTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6NomTextView.setTypeface(MTFonts.getOpenLight(activity));

        // parameters
        RelativeLayout inscriptionStep6EmailLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep6EmailLayout);
        MTUtils.scaleView(activity, inscriptionStep6EmailLayout, MTUtils.LayoutType.LinearLayout);

        TextView inscriptionStep6EmailTextView = (TextView) getView().findViewById(R.id.inscriptionStep6EmailTextView);
        MTUtils.scaleView(activity, inscriptionStep6EmailTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6EmailTextView.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep6EmailValueTextView = (TextView) getView().findViewById(R.id.inscriptionStep6EmailValueTextView);
        MTUtils.scaleView(activity, inscriptionStep6EmailValueTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6EmailValueTextView.setTypeface(MTFonts.getOpenLight(activity));



        RelativeLayout inscriptionStep6SexeLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep6SexeLayout);
        MTUtils.scaleView(activity, inscriptionStep6SexeLayout, MTUtils.LayoutType.LinearLayout);

        TextView inscriptionStep6SexeTextView = (TextView) getView().findViewById(R.id.inscriptionStep6SexeTextView);
        MTUtils.scaleView(activity, inscriptionStep6SexeTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6SexeTextView.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep6SexeValueTextView = (TextView) getView().findViewById(R.id.inscriptionStep6SexeValueTextView);
        MTUtils.scaleView(activity, inscriptionStep6SexeValueTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6SexeValueTextView.setTypeface(MTFonts.getOpenLight(activity));



        RelativeLayout inscriptionStep6NaissanceLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep6NaissanceLayout);
        MTUtils.scaleView(activity, inscriptionStep6NaissanceLayout, MTUtils.LayoutType.LinearLayout);

        TextView inscriptionStep6NaissanceTextView = (TextView) getView().findViewById(R.id.inscriptionStep6NaissanceTextView);
        MTUtils.scaleView(activity, inscriptionStep6NaissanceTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6NaissanceTextView.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep6NaissanceValueTextView = (TextView) getView().findViewById(R.id.inscriptionStep6NaissanceValueTextView);
        MTUtils.scaleView(activity, inscriptionStep6NaissanceValueTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6NaissanceValueTextView.setTypeface(MTFonts.getOpenLight(activity));



        RelativeLayout inscriptionStep6TailleLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep6TailleLayout);
        MTUtils.scaleView(activity, inscriptionStep6TailleLayout, MTUtils.LayoutType.LinearLayout);

        TextView inscriptionStep6TailleTextView = (TextView) getView().findViewById(R.id.inscriptionStep6TailleTextView);
        MTUtils.scaleView(activity, inscriptionStep6TailleTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6TailleTextView.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep6TailleValueTextView = (TextView) getView().findViewById(R.id.inscriptionStep6TailleValueTextView);
        MTUtils.scaleView(activity, inscriptionStep6TailleValueTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6TailleValueTextView.setTypeface(MTFonts.getOpenLight(activity));



        RelativeLayout inscriptionStep6PoidsLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep6PoidsLayout);
        MTUtils.scaleView(activity, inscriptionStep6PoidsLayout, MTUtils.LayoutType.LinearLayout);

        TextView inscriptionStep6PoidsTextView = (TextView) getView().findViewById(R.id.inscriptionStep6PoidsTextView);
        MTUtils.scaleView(activity, inscriptionStep6PoidsTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6PoidsTextView.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep6PoidsValueTextView = (TextView) getView().findViewById(R.id.inscriptionStep6PoidsValueTextView);
        MTUtils.scaleView(activity, inscriptionStep6PoidsValueTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6PoidsValueTextView.setTypeface(MTFonts.getOpenLight(activity));



        RelativeLayout inscriptionStep6TourLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep6TourLayout);
        MTUtils.scaleView(activity, inscriptionStep6TourLayout, MTUtils.LayoutType.LinearLayout);

        TextView inscriptionStep6TourTextView = (TextView) getView().findViewById(R.id.inscriptionStep6TourTextView);
        MTUtils.scaleView(activity, inscriptionStep6TourTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6TourTextView.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep6TourValueTextView = (TextView) getView().findViewById(R.id.inscriptionStep6TourValueTextView);
        MTUtils.scaleView(activity, inscriptionStep6TourValueTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6TourValueTextView.setTypeface(MTFonts.getOpenLight(activity));



        View inscriptionStep6SeparatorView = (View) getView().findViewById(R.id.inscriptionStep6SeparatorView);
        MTUtils.scaleView(activity, inscriptionStep6SeparatorView, MTUtils.LayoutType.LinearLayout);

        RelativeLayout inscriptionStep6RecevoirLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep6RecevoirLayout);
        MTUtils.scaleView(activity, inscriptionStep6RecevoirLayout, MTUtils.LayoutType.LinearLayout);

        inscriptionStep6RecevoirCheckImageView = (ImageView) getView().findViewById(R.id.inscriptionStep6RecevoirCheckImageView);
        MTUtils.scaleView(activity, inscriptionStep6RecevoirCheckImageView, MTUtils.LayoutType.RelativeLayout);

        TextView inscriptionStep6RecevoirTextView = (TextView) getView().findViewById(R.id.inscriptionStep6RecevoirTextView);
        MTUtils.scaleView(activity, inscriptionStep6RecevoirTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6RecevoirTextView.setTypeface(MTFonts.getOpenLight(activity));



        RelativeLayout inscriptionStep6CharteLayout = (RelativeLayout) getView().findViewById(R.id.inscriptionStep6CharteLayout);
        MTUtils.scaleView(activity, inscriptionStep6CharteLayout, MTUtils.LayoutType.LinearLayout);

        inscriptionStep6CharteCheckImageView = (ImageView) getView().findViewById(R.id.inscriptionStep6CharteCheckImageView);
        MTUtils.scaleView(activity, inscriptionStep6CharteCheckImageView, MTUtils.LayoutType.RelativeLayout);

        inscriptionStep6CharteErreurTextView = (TextView) getView().findViewById(R.id.inscriptionStep6CharteErreurTextView);
        MTUtils.scaleView(activity, inscriptionStep6CharteErreurTextView, MTUtils.LayoutType.LinearLayout);
        inscriptionStep6CharteErreurTextView.setTypeface(MTFonts.getOpenLight(activity));

        inscriptionStep6CharteTextView = (TextView) getView().findViewById(R.id.inscriptionStep6CharteTextView);
        MTUtils.scaleView(activity, inscriptionStep6CharteTextView, MTUtils.LayoutType.RelativeLayout);
        inscriptionStep6CharteTextView.setTypeface(MTFonts.getOpenLight(activity));

        String s = getResources().getString(R.string.consentement_cnil);
        String link = getResources().getString(R.string.consentement_cnil_link);
        int startLink = s.indexOf(link);
        if (startLink >= 0) {
            SpannableStringBuilder str = new SpannableStringBuilder(s);
            str.setSpan(new UnderlineSpan(), startLink, startLink + link.length(), 0);
            inscriptionStep6CharteTextView.setText(str);
        }

        // Tapping the consent text only opens the charter popup; both popup buttons just close it,
        // and charte is left unchanged.
        inscriptionStep6CharteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                final MTPopupCharte popup = new MTPopupCharte(activity);
                popup.setLayoutParams(params);
                popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
                    @Override
                    public void positiveAction(MTPopupView p) {
                        popup.close(true);
                    }

                    @Override
                    public void negativeAction(MTPopupView p) {
                        popup.close(true);
                    }
                });
                activity.showPopup(popup);
            }
        });



        View inscriptionStep6Separator2View = (View) getView().findViewById(R.id.inscriptionStep6Separator2View);
        MTUtils.scaleView(activity, inscriptionStep6Separator2View, MTUtils.LayoutType.LinearLayout);

        TextView inscriptionStep6TerminerTextView = (TextView) getView().findViewById(R.id.inscriptionStep6TerminerTextView);
        MTUtils.scaleView(activity, inscriptionStep6TerminerTextView, MTUtils.LayoutType.LinearLayout);
        inscriptionStep6TerminerTextView.setTypeface(MTFonts.getMisoBold(activity));
        // Label is the "suivant" string upper-cased with the app's current locale, so case rules
        // follow that locale rather than the device default.
        inscriptionStep6TerminerTextView.setText(getResources().getString(R.string.suivant).toUpperCase(MTUtils.getCurrentLocale(activity)));
        inscriptionStep6TerminerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneAction();
            }
        });

        // The whole row toggles the opt-in, not just the check image.
        inscriptionStep6RecevoirLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recevoirAction();
            }
        });

        // The whole row toggles consent; this is the only place charte changes.
        inscriptionStep6CharteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charteAction();
            }
        });
    }

    /**
     * Fills the summary from user and does nothing when user is null.
     */
    private void reloadDatas() {
        if (user != null) {
            String name = user.getFirstname() + " " + user.getLastname();
            inscriptionStep6NomTextView.setText(name);

            // The avatar is set after a short delay by AvatarTask instead of here.
            AvatarTask avatarTask = new AvatarTask();
            avatarTask.startTask();

            inscriptionStep6EmailValueTextView.setText(user.getMail());

            // Only the exact value "M" shows the male label; any other value, null included, shows
            // the female label.
            String sex = "M".equals(user.getGender()) ? getResources().getString(R.string.homme) : getResources().getString(R.string.femme);
            inscriptionStep6SexeValueTextView.setText(sex);

            Date date = null;
            try {
                // Birthday is stored as ddMMyyyy, e.g. "05031990" parses to 5 March 1990 and is
                // shown as "05 March 1990" under an English locale. A parse failure is only
                // logged, and the birth row keeps its layout text.
                SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy");
                date = formatter.parse(user.getBirthday());
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
        }
        String dateStr = "";
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMMM yyyy", MTUtils.getCurrentLocale(activity));
            if (date != null)
                dateStr = formatter2.format(date);
        if (date != null)
                inscriptionStep6NaissanceValueTextView.setText(dateStr);

            // Size and waist are cast to int, which truncates: 175.8 shows as "175". Weight is
            // printed with String.valueOf, so a double keeps its decimals. Unit labels are read
            // before the unit store is refreshed below.
            inscriptionStep6TailleValueTextView.setText(String.valueOf((int) user.getSize()) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Size", false));
            inscriptionStep6PoidsValueTextView.setText(String.valueOf(user.getWeight()) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));

            inscriptionStep6TourValueTextView.setText(String.valueOf((int) user.getWaist()) + " " + MTUnitUtils.getUnitIndicativeWithName(activity, "Size", false));

            // Writes the activity's current units to the unit store, then reloads them from the
            // store, so the activity holds what was actually saved.
            MTUnitDAO.updateUnits(activity, activity.getCurrentUnits());
            activity.setCurrentUnits(MTUnitDAO.getUnits(activity));

            // Inverted on purpose: recevoirAction flips it back, so the checkbox ends up matching
            // user.isOptin() and the same value is written back to the user.
            recevoir = !user.isOptin();
            recevoirAction();
        }
    }

    /**
     * Uses the temporary avatar drawable that MTUser builds for this user.
     */
    private void updateAvatar() {
        Drawable img = MTUser.getAvatarTempDrawable(activity, user);
        inscriptionStep6AvatarImageView.setImageDrawable(img);
    }

    /**
     * Flips consent and swaps the check image. Unchecking does not hide an error message already
     * shown by doneAction.
     */
    private void charteAction() {
        if (charte) {
            charte = false;
            inscriptionStep6CharteCheckImageView.setBackgroundResource(R.drawable.check_empty);
        } else {
            charte = true;
            inscriptionStep6CharteCheckImageView.setBackgroundResource(R.drawable.check_on);
        }
    }

    /**
     * Flips opt-in, swaps the check image and mirrors the new value into the profile that the
     * tasks submit.
     */
    private void recevoirAction() {
        if (recevoir) {
            recevoir = false;
            inscriptionStep6RecevoirCheckImageView.setBackgroundResource(R.drawable.check_empty);
        } else {
            recevoir = true;
            inscriptionStep6RecevoirCheckImageView.setBackgroundResource(R.drawable.check_on);
        }
        if (this.user != null)
            this.user.setOptin(recevoir);
    }

    /**
     * Called from a task's onPostExecute; the isAdded guard skips the popup if the fragment was
     * detached while the request ran. It shows a generic error popup, and both buttons only close
     * it.
     */
    private void errorAction() {
        if (!isAdded())
            return;

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        final MTPopupMessage popup = new MTPopupMessage(activity, "", getString(R.string.un_probleme_est_survenu), "", getResources().getString(android.R.string.ok), true);
        popup.setLayoutParams(params);
        popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
            @Override
            public void positiveAction(MTPopupView p) {
                popup.close(true);
            }

            @Override
            public void negativeAction(MTPopupView p) {
                popup.close(true);
            }
        });
        activity.showPopup(popup);
    }

    /**
     * Without consent, it shows the consent error, turns the consent text red and stops without
     * any request. Otherwise it shows the activity's loading overlay, which only postAction hides,
     * and starts the task chosen by fromOlder.
     */
    private void doneAction() {
        if (!charte) {
            inscriptionStep6CharteErreurTextView.setText(getResources().getString(R.string.consentement_cnil_erreur));
            inscriptionStep6CharteErreurTextView.setVisibility(View.VISIBLE);
            inscriptionStep6CharteTextView.setTextColor(getResources().getColor(R.color.red_default));
            return;
        }

        activity.getMainLoadLayout().setVisibility(View.VISIBLE);

        if (fromOlder) {
            ConvertUserTask task = new ConvertUserTask();
            task.startTask();
        } else {
            AddUserTask task = new AddUserTask();
            task.startTask();
        }
    }

    public MTUser getProfil() {
        return user;
    }

    /**
     * Must be called before the fragment is shown; reloadDatas and both tasks read this profile.
     */
    public void setProfil(MTUser user) {
        this.user = user;
    }

    public boolean isFromAddAccount() {
        return fromAddAccount;
    }

    public void setFromAddAccount(boolean fromAddAccount) {
        this.fromAddAccount = fromAddAccount;
    }

    public boolean isFromOlder() {
        return fromOlder;
    }

    /**
     * Must be set before the user taps the button, since doneAction reads it then.
     */
    public void setFromOlder(boolean fromOlder) {
        this.fromOlder = fromOlder;
    }

    /**
     * Sleeps about one second in doInBackground, then calls updateAvatar from onPostExecute.
     * Exceptions from the sleep are only logged.
     */
    private class AvatarTask extends MTAsyncTask {
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                SystemClock.sleep(1000);
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            updateAvatar();
        }
    }

    /**
     * Overwrites dst with the bytes of src in 1024-byte chunks; a 2500-byte file is written as
     * 1024, 1024 and 452 bytes until read returns -1. IOException from opening or copying goes to
     * the caller.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Runs the sign-up steps in order, and each step only runs if the previous one produced a
     * result. Any exception is logged and leaves the fields as they were at that point, so
     * postAction sees a partial result and shows the error.
     */
    private class AddUserTask extends MTAsyncTask {
        boolean success = false;

        JSONObject result = null;

        String token = "";
        MTUser loginUser;


        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // addUser's result gates the login; if it fails, result stays null and token stays
                // empty.
                success = MTWebservices.addUser(activity, user);
                if (success) {
                    result = MTWebservices.loginWithUser(activity, user.getMail(), user.getPassword());
                }

                // The session token is read from the "data" key of the login response. An empty or
                // missing token stops the chain before currentUser.
                if (result != null && result.has("data"))
                    token = result.getString("data");

                if (success && token != null && token.length() > 0)
                    loginUser = MTWebservices.currentUser(activity, token);

                if (loginUser != null) {
                    loginUser.setToken(token);

                    MTWeight weight = new MTWeight();
                    weight.setIdUser(loginUser.getIdUser());
                    weight.setWeight(loginUser.getWeight());
                    // success is replaced by the weight upload result, so postAction treats a
                    // failed starting-weight post as a failed sign-up even though login succeeded.
                    success = MTWebservices.addWeightForUserSignIN(activity, weight, loginUser, new Date());

                    if (success) {
                        ArrayList<MTWeight> weights = MTWebservices.getWeights(activity, loginUser);
                        // An empty or null weight list is not saved; the fourth argument is true
                        // here and false in ConvertUserTask.
                        if (weights != null && weights.size() > 0)
                            MTWeightDAO.saveWeights(activity, weights, loginUser, true);
                    }
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hands the collected state to postAction, which decides between success and error.
            postAction(success, loginUser, token);
        }
    }

    /**
     * Same chain as AddUserTask, except that the first call converts an existing sub-profile into
     * a full account and the cached weights are saved with false.
     */
    private class ConvertUserTask extends MTAsyncTask {
        boolean success = false;

        JSONObject result = null;

        String token = "";
        MTUser loginUser;


        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Its result gates the login exactly as addUser does in AddUserTask.
                success = MTWebservices.convertExistingSubProfileWithUser(activity, user);
                if (success) {
                    result = MTWebservices.loginWithUser(activity, user.getMail(), user.getPassword());
                }

                if (result != null && result.has("data"))
                    token = result.getString("data");

                if (success && token != null && token.length() > 0)
                    loginUser = MTWebservices.currentUser(activity, token);

                if (loginUser != null) {
                    loginUser.setToken(token);

                    MTWeight weight = new MTWeight();
                    weight.setIdUser(loginUser.getIdUser());
                    weight.setWeight(loginUser.getWeight());

                    success = MTWebservices.addWeightForUserSignIN(activity, weight, loginUser, new Date());

                    if (success) {
                        ArrayList<MTWeight> weights = MTWebservices.getWeights(activity, loginUser);
                        if (weights != null && weights.size() > 0)
                            MTWeightDAO.saveWeights(activity, weights, loginUser, false);
                    }
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears the old-account flag and the parent credentials on the fetched user, so
            // postAction stores it as a standalone account.
            if (loginUser != null) {
                loginUser.setOldUser(false);
                loginUser.setParentMail(null);
                loginUser.setParentPassword(null);
            }

            postAction(success, loginUser, token);
        }
    }

    /**
     * Runs only after postAction has stored the user. The isAdded guard covers a fragment that was
     * detached meanwhile.
     */
    private void nextAction() {
        if (!isAdded())
            return;

        // Saves the mail and password from the submitted profile under these preference keys.
        MTUtils.setSharedPreferenceValue(activity, "landato_login", user.getMail());
        MTUtils.setSharedPreferenceValue(activity, "landato_password", user.getPassword());

        MTTracking.trackView(activity, "Login étape récapitulative : clics");

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Asks whether to add a device. "Oui" refreshes the menu and replaces the stack with the
        // first synchronisation step; "plus tard" loads the dashboard.
        final MTPopupMessage popup = new MTPopupMessage(activity, "", getString(R.string.voulez_vous_ajouter_appreil), getString(R.string.plus_tard), getString(R.string.oui), true);
        popup.setLayoutParams(params);
        popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
            @Override
            public void positiveAction(MTPopupView p) {
                activity.getMenu().reloadDatas(activity);
                MTSynchronisationStep1Fragment fragment = new MTSynchronisationStep1Fragment();
                activity.pushFragmentAndRemoveOther(fragment, true);
                popup.close(true);
            }

            @Override
            public void negativeAction(MTPopupView p) {
                activity.loadDashboard(true);
                popup.close(true);
            }
        });
        activity.showPopup(popup);
    }

    /**
     * Always hides the loader first. It continues only when success is true, loginUser is non-null
     * and the token is non-empty; otherwise it shows the error popup.
     */
    private void postAction(boolean success, MTUser loginUser, String token) {
        activity.getMainLoadLayout().setVisibility(View.GONE);

        if (success && loginUser != null && token != null && token.length() > 0) {
            // The id is read before the DAO call so the user can be reloaded from local storage,
            // and the activity then holds the stored copy instead of the web-service object.
            String oldUserId = loginUser.getIdUser();
            loginUser.setToken(token);
            MTUserDAO.addUser(activity, loginUser);
            loginUser = MTUserDAO.getUserWithId(activity, oldUserId);

            // If the stored user cannot be read back, it shows the error popup instead of
            // continuing.
            if (loginUser != null) {
                activity.setUser(loginUser);

                // Copies the temporary avatar to the stored user's avatar path only if one was
                // created. A failed copy is only logged, and sign-up still proceeds.
                if (MTUser.isAvatarTempCreated()) {
                    File profil1 = new File(loginUser.getAvatarPath());
                    File profil2 = new File(MTUser.getAvatarTempPath());
                    try {
                        copy(profil2, profil1);
                    } catch (IOException e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }

                nextAction();
            } else {
                errorAction();
            }
        } else {
            errorAction();
        }

        // Runs on every path, success or error, so the temporary avatar must be copied before this
        // line.
        MTUser.deleteTempAvatar();
    }
}
