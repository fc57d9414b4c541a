/*
 * Builds the side menu: a user header, a dashboard entry, a list of rubrics and two social
 * buttons. construct() inflates and scales every child, gives each rubric TextView an integer tag
 * from the TAG_ constants and routes it to this view's onClick. The header, dashboard and social
 * buttons get their own listeners. onClick maps the tag to a fragment, pushes it on the activity
 * and closes the menu. reloadDatas refreshes the user name and avatar; both constructors run it
 * after construct() because it needs the views construct() looks up.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTAssistFragment;
import com.landato.wellnesscoach.fragments.MTCoachingHomePersoFragment;
import com.landato.wellnesscoach.fragments.MTCoachingHomeStartFragment;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTPremiumFragment;
import com.landato.wellnesscoach.fragments.MTPremiumHomeFragment;
import com.landato.wellnesscoach.fragments.MTProductHomeFragment;
import com.landato.wellnesscoach.fragments.MTReglagesFragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep1Fragment;
import com.landato.wellnesscoach.fragments.MTTrophiesFragment;
import com.landato.wellnesscoach.fragments.MTUpdateUserFragment;
import com.landato.wellnesscoach.sqlite.MTCoachingDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTMenuView extends RelativeLayout implements View.OnClickListener {

    /**
     * reloadDatas replaces this field, and the anonymous listeners read it at click time, so they
     * act on whichever activity was passed last.
     */
    private MTMainActivity activity;
    private ImageView menuUtilisateurPictoImageView;
    private TextView menuUtilisateurTextView;

    public MTMenuView(MTMainActivity activity)
    {
        super(activity);

        this.activity = activity;

        construct();

        reloadDatas(activity);

    } // Constructeur appelé de code

    public MTMenuView(MTMainActivity activity, AttributeSet attrs)
    {
        super(activity, attrs);

        this.activity = activity;

        construct();

        this.reloadDatas(activity);
    } // Constructeur appelé à partir du xml

    /**
     * These are constant variables (final with constant initialisers), which is what lets onClick
     * use them as case labels. Each value has to match the setTag call on its TextView.
     */
    private final int
        TAG_SYNCHRO = 0,
        TAG_TROPHEES = 1,
        TAG_REGLAGES = 2,
        TAG_OFFRES = 3,
        TAG_COACHING = 4,
        TAG_PRODUITS = 5,
        TAG_CONTACT = 6,
        TAG_ASSISTANCE = 7;

    private void construct()
    {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_menu, this, true);

        /* Utilisateur */

        RelativeLayout menuUtilisateurLayout = (RelativeLayout) findViewById(R.id.menuUtilisateurLayout);
        MTUtils.scaleView(activity, menuUtilisateurLayout, LayoutType.LinearLayout);
        // Tapping the header opens the profile editor only when the activity has a user; see
        // updateAction.
        menuUtilisateurLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateAction();
            }
        });

        menuUtilisateurPictoImageView = (ImageView) findViewById(R.id.menuUtilisateurPictoImageView);
        MTUtils.scaleView(activity, menuUtilisateurPictoImageView, LayoutType.RelativeLayout);

        menuUtilisateurTextView = (TextView) findViewById(R.id.menuUtilisateurTextView);
        MTUtils.scaleView(activity, menuUtilisateurTextView, LayoutType.RelativeLayout);
        menuUtilisateurTextView.setTypeface(MTFonts.getOpenLight(activity));

        ImageView menuUtilisateurAccessoryImageView = (ImageView) findViewById(R.id.menuUtilisateurAccessoryImageView);
        MTUtils.scaleView(activity, menuUtilisateurAccessoryImageView, LayoutType.RelativeLayout);

        /* Dashbaord */
        TextView menuDashboardTextView = (TextView) findViewById(R.id.menuDashboardTextView);
        MTUtils.scaleView(activity, menuDashboardTextView, LayoutType.LinearLayout);
        menuDashboardTextView.setTypeface(MTFonts.getMisoBold(activity));

        /* Separateur */

        View menuSeparatorView = findViewById(R.id.menuSeparatorView);
        MTUtils.scaleView(activity, menuSeparatorView, LayoutType.LinearLayout);

        /* Rubriques */

        TextView menuSynchroniserTextView = (TextView) findViewById(R.id.menuSynchroniserTextView);
        MTUtils.scaleView(activity, menuSynchroniserTextView, LayoutType.LinearLayout);
        menuSynchroniserTextView.setTypeface(MTFonts.getOpenLight(activity));
        menuSynchroniserTextView.setTag(TAG_SYNCHRO);
        menuSynchroniserTextView.setOnClickListener(this);

        TextView menuTropheesTextView = (TextView) findViewById(R.id.menuTropheesTextView);
        MTUtils.scaleView(activity, menuTropheesTextView, LayoutType.LinearLayout);
        menuTropheesTextView.setTypeface(MTFonts.getOpenLight(activity));
        menuTropheesTextView.setTag(TAG_TROPHEES);
        menuTropheesTextView.setOnClickListener(this);

        TextView menuReglagesTextView = (TextView) findViewById(R.id.menuReglagesTextView);
        MTUtils.scaleView(activity, menuReglagesTextView, LayoutType.LinearLayout);
        menuReglagesTextView.setTypeface(MTFonts.getOpenLight(activity));
        menuReglagesTextView.setTag(TAG_REGLAGES);
        menuReglagesTextView.setOnClickListener(this);

        TextView menuOffresTextView = (TextView) findViewById(R.id.menuOffresTextView);
        MTUtils.scaleView(activity, menuOffresTextView, LayoutType.LinearLayout);
        menuOffresTextView.setTypeface(MTFonts.getOpenLight(activity));
        menuOffresTextView.setTag(TAG_OFFRES);
        menuOffresTextView.setOnClickListener(this);

        /* Option premium */
        boolean isPremium = MTUtils.getValueWithKey(activity, R.string.is_premium);

        // This visibility follows a stored flag read through MTUtils.getValueWithKey. The click
        // handler instead chooses between the premium fragments from the user's own isPremium.
        if (isPremium)
            menuOffresTextView.setVisibility(VISIBLE);
        else
            menuOffresTextView.setVisibility(GONE);

        TextView menuCoachingTextView = (TextView) findViewById(R.id.menuCoachingTextView);
        MTUtils.scaleView(activity, menuCoachingTextView, LayoutType.LinearLayout);
        menuCoachingTextView.setTypeface(MTFonts.getOpenLight(activity));
        menuCoachingTextView.setTag(TAG_COACHING);
        menuCoachingTextView.setOnClickListener(this);


        TextView menuProduitsTextView = (TextView) findViewById(R.id.menuProduitsTextView);
        MTUtils.scaleView(activity, menuProduitsTextView, LayoutType.LinearLayout);
        menuProduitsTextView.setTypeface(MTFonts.getOpenLight(activity));
        menuProduitsTextView.setTag(TAG_PRODUITS);
        menuProduitsTextView.setOnClickListener(this);

        TextView menuContactTextView = (TextView) findViewById(R.id.menuContactTextView);
        MTUtils.scaleView(activity, menuContactTextView, LayoutType.LinearLayout);
        menuContactTextView.setTypeface(MTFonts.getOpenLight(activity));
        menuContactTextView.setTag(TAG_CONTACT);
        menuContactTextView.setOnClickListener(this);

        /* Rubrique contact active ? */
        if (MTUtils.getValueWithKey(activity, R.string.rubrique_contact))
            menuContactTextView.setVisibility(VISIBLE);
        else
            menuContactTextView.setVisibility(GONE);

        // Assistance is shown or hidden by the same rubrique_contact key as contact.
        TextView menuAssistanceTextView = (TextView) findViewById(R.id.menuAssistanceTextView);
        MTUtils.scaleView(activity, menuAssistanceTextView, LayoutType.LinearLayout);
        menuAssistanceTextView.setTypeface(MTFonts.getOpenLight(activity));
        menuAssistanceTextView.setTag(TAG_ASSISTANCE);
        menuAssistanceTextView.setOnClickListener(this);

        /* Rubrique contact active ? */
        if (MTUtils.getValueWithKey(activity, R.string.rubrique_contact))
            menuAssistanceTextView.setVisibility(VISIBLE);
        else
            menuAssistanceTextView.setVisibility(GONE);

        /* Boutons */

        LinearLayout menuButtonsLayout = (LinearLayout) findViewById(R.id.menuButtonsLayout);
        MTUtils.scaleView(activity, menuButtonsLayout, LayoutType.LinearLayout);

        ImageButton menuFacebookButton = (ImageButton) findViewById(R.id.menuFacebookButton);
        MTUtils.scaleView(activity, menuFacebookButton, LayoutType.LinearLayout);

        ImageButton menuYoutubeButton = (ImageButton) findViewById(R.id.menuYoutubeButton);
        MTUtils.scaleView(activity, menuYoutubeButton, LayoutType.LinearLayout);

        /* Set listeners */

        /* Home */
        menuDashboardTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The dashboard bypasses onClick and calls the two-argument
                // pushFragmentAndRemoveOther before closing the menu. Unlike the rubrics, it does
                // not call removeViewNav.
                MTTracking.trackView(activity, "Accéder au tableau de bord");

                MTDashboardFragment dashboardFragment = new MTDashboardFragment();
                activity.pushFragmentAndRemoveOther(dashboardFragment, false);

                activity.hideMenu();

            }
        });

        /* Facebook */

        menuFacebookButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline, the tap does nothing and the menu stays open; the YouTube button below
                // behaves the same way.
                if (activity.isConnected()) {
                    MTTracking.trackView(activity, "Facebook");
                    String url = getResources().getString(R.string.url_facebook);
                    MTUtils.loadUrl(activity, url);
                }
            }
        });
        /* Youtube */

        menuYoutubeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity.isConnected()) {
                    MTTracking.trackView(activity, "Youtube");
                    String url = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/feed";
                    MTUtils.loadUrl(activity, url);
                }
            }
        });

    }

    /**
     * Avoids repeating the maker when the model already starts with it: manufacturer "abc" with
     * model "abc one" gives "Abc One". Manufacturer "abc" with model "x1" gives "Abc x1", because
     * that model part is not capitalised. The prefix test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases the first letter at the start and the first letter after any whitespace, copying
     * everything else unchanged. Null and empty strings are returned as they are.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            // A non-letter leaves capitalizeNext set, so the next letter is still upper-cased:
            // "2nd gen" becomes "2Nd Gen".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }


    /**
     *   Opens the user profile update screen.
     */
    private void updateAction() {

        // Without a user nothing happens, and the menu stays open.
        if(activity != null && activity.getUser() != null) {
            MTUpdateUserFragment updateUserFragment = new MTUpdateUserFragment();
            activity.pushFragment(updateUserFragment, true);
            activity.hideMenu();
        }
    }

    public void initAvatar()
    {
        // Until a user exists, the picto keeps the image from the layout.
        if(activity.getUser() == null) return;

        menuUtilisateurPictoImageView.setImageDrawable(activity.getUser().getAvatarDrawable(activity));
    }

    @Override
    public void onClick(View v) {

        // Clicks from views without a tag return here without closing the menu.
        if (!(v instanceof TextView) || v.getTag() == null)
            return;

        // setTag stored the TAG_ ints autoboxed, so unboxing through Integer recovers them.
        int pressed = (Integer) v.getTag();

        Fragment fragment = null;

        switch (pressed)
        {
            /* Synchroniser s's appareils */

            case TAG_SYNCHRO:
                // Offline, no fragment is chosen, but the menu still closes below.
                if (activity.isConnected()) {
                    MTTracking.trackView(activity, "Synchroniser mes appareils");
                    fragment = new MTSynchronisationStep1Fragment();
                }
                break;

            /* Trophées */

            case TAG_TROPHEES:
                MTTracking.trackView(activity, "Trophées");
                fragment = new MTTrophiesFragment();
                ((MTTrophiesFragment)fragment).setFromMenu(true);
                break;

            /* Réglages */

            case TAG_REGLAGES:
                MTTracking.trackView(activity, "Réglages");

                fragment = new MTReglagesFragment();
                break;

            /* Premium */

            case TAG_OFFRES:
                MTTracking.trackView(activity, "Offre premium");

                boolean isPremium = false;

                // A missing user counts as non-premium and gets the purchase screen.
                if (activity.getUser() != null)
                    isPremium = activity.getUser().isPremium();

                if (!isPremium)
                {
                    fragment = new MTPremiumFragment();
                    ((MTPremiumFragment)fragment).setFromMenu(true);
                }
                else
                    fragment = new MTPremiumHomeFragment();

                break;

            /** Coaching **/

            case TAG_COACHING:

                MTTracking.trackView(activity, "Coaching Acmefit");

                // A category id of 0 leads to the start fragment; any other id leads to the
                // personal coaching home.
                if (MTCoachingDAO.getCoachingCategoryIdForUser(activity, activity.getUser()) == 0)
                {
                    fragment = new MTCoachingHomeStartFragment();
                    ((MTCoachingHomeStartFragment)fragment).setFromMenu(true);
                }
                else
                {
                    fragment = new MTCoachingHomePersoFragment();
                    ((MTCoachingHomePersoFragment)fragment).setFromMenu(true);
                }

                break;

            /** Produits **/

            case TAG_PRODUITS:

                MTTracking.trackView(activity, "Les produits Acmefit");
                fragment = new MTProductHomeFragment();
                ((MTProductHomeFragment)fragment).setFromMenu(true);
                break;

            /** Contact **/

            case TAG_CONTACT:

                // Contact sends a mail instead of opening a fragment, so fragment stays null and
                // nothing is pushed.
                MTUtils.sendContactMail(activity, false, true);
                break;

            /** Assistance **/

            case TAG_ASSISTANCE:

                fragment = new MTAssistFragment();
                break;

            default:
                break;
        }

        // Every rubric goes through this three-argument push, unlike the dashboard and profile
        // entries.
        if (fragment != null)
            activity.pushFragmentAndRemoveOther(fragment, false, 2);

        // This runs for every tagged click, including when offline synchro or contact left
        // fragment null.
        activity.hideMenu();
        activity.removeViewNav();

    }

    public void reloadDatas(MTMainActivity activity1)
    {
        // Swapping the activity here affects everything that reads the field later, including the
        // click listeners.
        this.activity = activity1;

        if (activity.getUser() != null)
        {
            // Without a user, the previous name text is kept.
            menuUtilisateurTextView.setText(activity.getUser().getFirstname() + " " + activity.getUser().getLastname());
        }

        this.initAvatar();
    }
}
