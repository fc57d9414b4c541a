/*
 * Shows six help categories, each with a localized name, an image and a FAQ page address, under an
 * inflated title header. A tapped category opens its page in an MTFragmentFAQ pushed onto the main
 * activity. The host must be an MTMainActivity, cast in onAttach. onActivityCreated then runs
 * construct, which needs both that activity and the view returned by onCreateView. initNavbar
 * reshapes the activity's navigation bar and moves the main frame below it.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTCategorieAdapter;
import com.landato.wellnesscoach.models.MTCategorie;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class MTAssistFragment extends Fragment{

    /**
     * Rows in display order; list position p (p >= 1) maps to liste.get(p - 1), because the header
     * takes position 0.
     */
    List<MTCategorie> liste;
    private ListView listeViewGategorie;
    private MTMainActivity activity;
    /**
     * When true, initNavbar hides the default back button.
     */
    private boolean fromMenu;

    /**
     * Reads getView() and pulls every string and drawable from activity, so it must run after
     * onCreateView and onAttach, as onActivityCreated ensures.
     */
    private void construct()
    {

        liste = new ArrayList<>();

        MTCategorie categorie = new MTCategorie();
        categorie.setNom(activity.getString(R.string.categorie1));
        categorie.setImage(activity.getResources().getDrawable(R.drawable.categorie_1));
        categorie.setUrl("http://app.maker.example/fr/faq-programme-nutrition-fr");
        liste.add(categorie);

        categorie = new MTCategorie();
        categorie.setNom(activity.getString(R.string.categorie2));
        categorie.setImage(activity.getResources().getDrawable(R.drawable.categorie_2));
        categorie.setUrl("http://app.maker.example/fr/faq-application-fr");
        liste.add(categorie);

        categorie = new MTCategorie();
        categorie.setNom(activity.getString(R.string.categorie3));
        categorie.setImage(activity.getResources().getDrawable(R.drawable.categorie_3));
        categorie.setUrl("http://app.maker.example/fr/faq-pese-personnes-fr");
        liste.add(categorie);

        categorie = new MTCategorie();
        categorie.setNom(activity.getString(R.string.categorie4));
        categorie.setImage(activity.getResources().getDrawable(R.drawable.categorie_4));
        categorie.setUrl("http://app.maker.example/fr/faq-traqueurs-fr");
        liste.add(categorie);

        categorie = new MTCategorie();
        categorie.setNom(activity.getString(R.string.categorie5));
        categorie.setImage(activity.getResources().getDrawable(R.drawable.categorie_5));
        categorie.setUrl("http://app.maker.example/fr/faq-balances-fr");
        liste.add(categorie);

        categorie = new MTCategorie();
        categorie.setNom(activity.getString(R.string.categorie6));
        categorie.setImage(activity.getResources().getDrawable(R.drawable.categorie_6));
        categorie.setUrl("http://app.maker.example/fr/faq-tensiometres-fr");
        liste.add(categorie);

        initNavbar();

        listeViewGategorie = (ListView)getView().findViewById(R.id.listViewCategorieAssistance);

        // The adapter is given the same list instance, so the click handler's index lookup matches
        // the rows shown.
        MTCategorieAdapter adapter = new MTCategorieAdapter(activity, R.layout.adapter_categories, liste);
        // HEADER LAYOUT WORK
        View headerSection = LayoutInflater.from(activity).inflate(R.layout.header_categories, listeViewGategorie, false);

        TextView titleCategories = (TextView)headerSection.findViewById(R.id.titleAssistance);
        // The title is scaled and given its font before the header goes into the list.
        MTUtils.scaleView(activity, titleCategories, MTUtils.LayoutType.LinearLayout);
        titleCategories.setTypeface(MTFonts.getOpenLight(activity));

        listeViewGategorie.addHeaderView(headerSection);
        // Before Android 4.4 a header can only be added before the adapter is set.
        listeViewGategorie.setAdapter(adapter);

        listeViewGategorie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and has no category. For example, tapping the third
                // category arrives as position 3 and reads liste.get(2).
                if (position < 1) {
                    return;
                }
                MTCategorie cat = liste.get(position - 1); //Due to header

                MTFragmentFAQ fragmentFAQ = new MTFragmentFAQ();
                fragmentFAQ.setUrl(cat.getUrl());
                // The activity owns fragment navigation; the FAQ page receives only the category's
                // address.
                activity.pushFragment(fragmentFAQ, true);
            }
        });
    }

    public void initNavbar()
    {
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        activity.getNavMenuImageView().setVisibility(View.VISIBLE);
        activity.getNavBackButtonLayout().setVisibility(View.GONE);
        // The back button is hidden only when fromMenu is true.
        activity.getNavDefaultBackButtonLayout().setVisibility(fromMenu ? View.GONE : View.VISIBLE);

        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams();
        // The bar height and the frame's top margin use the same scaled value of 54, so the
        // content starts just below the bar.
        parentParams.height = MTUtils.getRatioForHeight(activity, 54);

        RelativeLayout.LayoutParams mainFrameParams = (RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams();
        mainFrameParams.topMargin = MTUtils.getRatioForHeight(activity,54);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        construct();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host activity type makes this cast throw ClassCastException.
        this.activity = (MTMainActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_assist, null);
    }
}
