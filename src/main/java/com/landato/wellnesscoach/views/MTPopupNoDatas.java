/*
 * Builds a popup for a dashboard section that has no data. It offers up to three ways forward:
 * enter data by hand, synchronise, or open a product list. Both constructors inflate the shared
 * layout through construct(), which finds and scales the views and wires the sync and cancel
 * buttons. A caller then picks one loadWith* method to fill the message, the manual-entry button
 * and the product panel for one section. Each navigation first calls activity.back(true), the same
 * call the cancel button makes, and then pushes a new fragment on the activity held in a field.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.fragments.MTDashboardTensionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.fragments.MTProductListFragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep1Fragment;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

/**
 * A RelativeLayout whose children come from R.layout.popup_no_datas. The view fields are filled by
 * construct() and must be set before any loadWith* method runs; both constructors ensure this by
 * calling construct() last.
 */
public class MTPopupNoDatas extends RelativeLayout
{
    // Activity
    private MTMainActivity activity;

    // Fragment
    private MTDashboardFragment dashboardFragment;

    // Text view
    private TextView popupNoDatasTextView;

    // Text view
    private TextView popupNoDatasSaisirTextView;

    // Text view
    private TextView popupNoDatasSynchroniserTextView;

    // Relative layout
    private RelativeLayout popupNoDatasProductLayout;

    /**
     * Opens the nutrition dashboard with its add view requested, linked to the dashboard fragment
     * given at construction. That fragment is null when the popup was built through the
     * AttributeSet constructor.
     */
    private void nutritionAction()
    {
        // Same call as the cancel button; every navigation in this class repeats this
        // back-then-push order.
        activity.back(true);

        MTDashboardNutritionFragment fragment = new MTDashboardNutritionFragment();
        fragment.setDashboardFragment(dashboardFragment);
        fragment.setOpenAddView(true);
        activity.pushFragment(fragment, true);
    }

    /**
     * Reads the products of one category from MTProductDAO and shows them in a product list. The
     * int is the code passed by the loadWith* panels: 1 for weight, 2 for tension, 3 for both form
     * and sleep, and 4 for nutrition. The same value goes to setCategory, so the fragment's
     * category and its items agree.
     */
    private void produitAction(int type)
    {
        activity.back(true);

        // Raw ArrayList as the DAO returns it; the query runs here, before the fragment exists,
        // and the result is handed over through setItems.
        ArrayList items = MTProductDAO.getProductsForCategory(activity, type);

        MTProductListFragment fragment = new MTProductListFragment();
        fragment.setCategory(type);
        fragment.setItems(items);
        activity.pushFragment(fragment, true);
    }

    private void sleepAction()
    {
        activity.back(true);

        MTDashboardSleepFragment fragment = new MTDashboardSleepFragment();
        // The user's sleep records are read before the push, so the fragment gets its data already
        // set. The third argument is passed as false.
        fragment.setSleeps(MTSleepDAO.getSleepsForUser(activity, activity.getUser(), false));
        fragment.setDashboardFragment(dashboardFragment);
        fragment.setOpenAddView(true);
        activity.pushFragment(fragment, true);
    }

    /**
     * Opens the first synchronisation step only when the activity reports a connection. Otherwise
     * the click does nothing: no back step is taken and the popup stays on screen.
     */
    private void syncAction()
    {
        if (activity.isConnected())
        {
            activity.back(true);

            MTSynchronisationStep1Fragment fragment = new MTSynchronisationStep1Fragment();
            activity.pushFragment(fragment, true);
        }
    }

    /**
     * Same pattern as the other dashboard actions. After the back step it pushes a tension
     * dashboard given the dashboard fragment, the user's tensions from MTTensionDAO and a request
     * to open its add view.
     */
    private void tensionAction()
    {
        activity.back(true);

        MTDashboardTensionFragment fragment = new MTDashboardTensionFragment();
        fragment.setDashboard(dashboardFragment);
        fragment.setTensions(MTTensionDAO.getTensionsForUser(activity, activity.getUser()));
        fragment.setOpenAddView(true);
        activity.pushFragment(fragment, true);
    }

    /**
     * Same pattern for weights, reading the user's weights through MTWeightDAO.getWeightForUser
     * before the push.
     */
    private void weightsAction()
    {
        activity.back(true);

        MTDashboardWeightsFragment fragment = new MTDashboardWeightsFragment();
        fragment.setDashboard(dashboardFragment);
        fragment.setWeights(MTWeightDAO.getWeightForUser(activity, activity.getUser()));
        fragment.setOpenAddView(true);
        activity.pushFragment(fragment, true);
    }

    /**
     * Takes layout attributes and leaves dashboardFragment null. The nutrition, sleep, tension and
     * weight actions therefore pass null on to the fragments they push.
     */
    public MTPopupNoDatas(MTMainActivity activity, AttributeSet attrs)
    {
        super(activity, attrs);

        this.activity = activity;

        construct();
    }

    /**
     * Keeps the dashboard fragment, which the dashboard actions hand on to the fragments they
     * push.
     */
    public MTPopupNoDatas(MTMainActivity activity, MTDashboardFragment dashboardFragment)
    {
        super(activity);

        this.activity = activity;

        this.dashboardFragment = dashboardFragment;

        construct();
    }

    /**
     * Inflates the popup layout into this view and caches the views that the loadWith* methods
     * change later. Each view is scaled with MTUtils.scaleView and most text views are given their
     * font here, so loaders only set text, visibility and listeners.
     */
    protected void construct()
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this popup and the
        // findViewById calls below, made on this view, can find them.
        inflater.inflate(R.layout.popup_no_datas, this, true);

        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.popupNoDatasContentLayout);
        // contentLayout is the only view here scaled with the RelativeLayout type; every other
        // view uses LinearLayout.
        MTUtils.scaleView(activity, contentLayout, MTUtils.LayoutType.RelativeLayout);

        TextView titleTextView = (TextView)findViewById(R.id.popupNoDatasTitleTextView);
        MTUtils.scaleView(activity, titleTextView, MTUtils.LayoutType.LinearLayout);
        titleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        View viewSeparator = findViewById(R.id.popupNoDatasViewSeparator);
        MTUtils.scaleView(activity, viewSeparator, MTUtils.LayoutType.LinearLayout);

        ImageView panelImageView = (ImageView)findViewById(R.id.popupNoDatasPanelImageView);
        MTUtils.scaleView(activity, panelImageView, MTUtils.LayoutType.LinearLayout);

        popupNoDatasTextView = (TextView)findViewById(R.id.popupNoDatasTextView);
        MTUtils.scaleView(activity, popupNoDatasTextView, MTUtils.LayoutType.LinearLayout);
        popupNoDatasTextView.setTypeface(MTFonts.getOpenLight(activity));

        popupNoDatasSaisirTextView = (TextView)findViewById(R.id.popupNoDatasSaisirTextView);
        MTUtils.scaleView(activity, popupNoDatasSaisirTextView, MTUtils.LayoutType.LinearLayout);
        popupNoDatasSaisirTextView.setTypeface(MTFonts.getMisoBold(activity));

        popupNoDatasSynchroniserTextView = (TextView)findViewById(R.id.popupNoDatasSynchroniserTextView);
        MTUtils.scaleView(activity, popupNoDatasSynchroniserTextView, MTUtils.LayoutType.LinearLayout);
        popupNoDatasSynchroniserTextView.setTypeface(MTFonts.getMisoBold(activity));

        popupNoDatasProductLayout = (RelativeLayout)findViewById(R.id.popupNoDatasProductLayout);
        MTUtils.scaleView(activity, popupNoDatasProductLayout, MTUtils.LayoutType.LinearLayout);

        // The sync button is wired once here for every section. syncAction checks the connection
        // itself at click time.
        popupNoDatasSynchroniserTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                syncAction();
            }
        });

        View separatorView = findViewById(R.id.popupNoDatasCancelViewSeparator);
        MTUtils.scaleView(activity, separatorView, MTUtils.LayoutType.LinearLayout);

        TextView cancelTextView = (TextView) findViewById(R.id.popupNoDatasCancelTextView);
        MTUtils.scaleView(activity, cancelTextView, MTUtils.LayoutType.LinearLayout);
        cancelTextView.setTypeface(MTFonts.getOpenLight(activity));
        // Cancel takes only the back step and pushes nothing.
        cancelTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.back(true);
            }
        });
    }

    /**
     * Fills the popup for the form section. The manual-entry button is hidden and the product
     * panel shows the bracelet text and image on a red corner background, opening product category
     * 3 on click.
     */
    public void loadWithForm()
    {
        popupNoDatasTextView.setText(getResources().getString(R.string.tableau_de_board_forme));

        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        popupNoDatasSaisirTextView.setVisibility(View.GONE);

        popupNoDatasProductLayout.setBackgroundResource(R.layout.corner_product_red);
        // Removes every child of the panel, so calling a loader more than once does not stack a
        // second set of views. After this the panel holds exactly the three views built below:
        // text, plus icon and product image.
        popupNoDatasProductLayout.removeAllViews();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sizes and margins come from MTUtils.getRatioForHeight and are pixels, since setMargins
        // takes pixels. The text sits 10 design units from the left and 56 down, below the plus
        // icon placed 20 down.
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 56), 0, 0);

        String tmp = getResources().getString(R.string.decouvrez_bracelets);
        String keyword = getResources().getString(R.string.decouvrez_bracelets_bold);

        SpannableStringBuilder builder = new SpannableStringBuilder(tmp);

        // Spans are set only if the keyword occurs in the sentence; otherwise the text keeps the
        // TextView's default typeface. The light span runs from 0 to the keyword's start and the
        // semibold span from there to the end of the string, so text after the keyword is bold
        // too. Example: for sentence "abc KEY def" and keyword "KEY", indexOf gives 4, light
        // covers 0 to 4 and semibold 4 to 11.
        if (tmp.indexOf(keyword) != -1)
        {
            MTCustomTypefaceSpan fontNormal = new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity));
            builder.setSpan(fontNormal, 0, tmp.indexOf(keyword), 0);

            MTCustomTypefaceSpan fontBold = new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity));
            builder.setSpan(fontBold, tmp.indexOf(keyword), tmp.length(), 0);
        }

        TextView textView = new TextView(activity);
        // Size is given in pixels to match the pixel value getRatioForHeight returns for 14 design
        // units, instead of letting TextView read it as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 14));
        textView.setTextColor(Color.WHITE);
        textView.setText(builder);
        textView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(textView);

        // Square plus icon of 29 by 29 units. With no position rule it is placed from the panel's
        // top-left by its margins, at the same left offset as the text.
        layoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 29), MTUtils.getRatioForHeight(activity, 29));
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 20), 0, 0);

        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.picto_plus);
        imageView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(imageView);

        layoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 98), MTUtils.getRatioForHeight(activity, 122));
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 168), 0, 0, 0);
        // The bracelet image is centred vertically and pushed 168 units from the left, clear of
        // the text.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.bracelet);
        imageView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(imageView);

        // Makes the whole panel a button. It replaces any listener from an earlier loadWith* call.
        popupNoDatasProductLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                produitAction(3);
            }
        });
    }

    /**
     * Fills the popup for the nutrition section. The manual-entry button opens the nutrition
     * dashboard, the panel opens category 4, and the sync button is hidden. The sentence spans two
     * lines, which is why its top margin is 66 and the plus icon's is 30, both ten more than in
     * the other sections.
     */
    public void loadWithNutrition()
    {
        popupNoDatasTextView.setText(getResources().getString(R.string.tableau_de_board_nutrition));

        // Only the listener is set; the button keeps whatever text and visibility it already has.
        popupNoDatasSaisirTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nutritionAction();
            }
        });

        popupNoDatasProductLayout.setBackgroundResource(R.drawable.produit_balance_background);
        popupNoDatasProductLayout.removeAllViews();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 66), 0, 0);

        // Two resource strings joined by a newline give the two-line sentence.
        String tmp = getResources().getString(R.string.decouvrez_les) + "\n" + getResources().getString(R.string.balances_connectees);
        // The keyword is the second string in upper case, and indexOf matches case-sensitively.
        // The fonts are therefore applied only when that upper-cased text literally occurs in tmp,
        // for instance when the resource is already written in capitals. toUpperCase() uses the
        // default locale.
        String keyword = getResources().getString(R.string.balances_connectees).toUpperCase();

        SpannableStringBuilder builder = new SpannableStringBuilder(tmp);

        if (tmp.indexOf(keyword) != -1)
        {
            MTCustomTypefaceSpan fontNormal = new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity));
            builder.setSpan(fontNormal, 0, tmp.indexOf(keyword), 0);

            MTCustomTypefaceSpan fontBold = new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity));
            builder.setSpan(fontBold, tmp.indexOf(keyword), tmp.length(), 0);
        }

        TextView textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 14));
        textView.setTextColor(Color.WHITE);
        textView.setText(builder);
        textView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(textView);

        layoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 29), MTUtils.getRatioForHeight(activity, 29));
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 30), 0, 0);

        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.picto_plus);
        imageView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(imageView);

        // The nutrition image is 140 by 96 units and anchored to the panel's bottom-right corner
        // instead of using a left margin.
        layoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 140), MTUtils.getRatioForHeight(activity, 96));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.nutritab);
        imageView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(imageView);

        popupNoDatasProductLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                produitAction(4);
            }
        });

        // Only this loader changes the sync button's visibility; the others leave it as it is.
        popupNoDatasSynchroniserTextView.setVisibility(View.GONE);
    }

    /**
     * Fills the popup for the sleep section with the same bracelet text, image and product
     * category 3 as the form section, on a blue corner background.
     */
    public void loadWithSleep()
    {
        popupNoDatasTextView.setText(getResources().getString(R.string.tableau_de_board_sommeil));

        // The button is hidden but still given a listener, so sleepAction runs only if the button
        // is made visible again elsewhere.
        popupNoDatasSaisirTextView.setVisibility(View.GONE);
        popupNoDatasSaisirTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sleepAction();
            }
        });

        popupNoDatasProductLayout.setBackgroundResource(R.layout.corner_product_blue);
        popupNoDatasProductLayout.removeAllViews();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 56), 0, 0);

        String tmp = getResources().getString(R.string.decouvrez_bracelets);
        String keyword = getResources().getString(R.string.decouvrez_bracelets_bold);

        SpannableStringBuilder builder = new SpannableStringBuilder(tmp);

        if (tmp.indexOf(keyword) != -1)
        {
            MTCustomTypefaceSpan fontNormal = new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity));
            builder.setSpan(fontNormal, 0, tmp.indexOf(keyword), 0);

            MTCustomTypefaceSpan fontBold = new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity));
            builder.setSpan(fontBold, tmp.indexOf(keyword), tmp.length(), 0);
        }

        TextView textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 14));
        textView.setTextColor(Color.WHITE);
        textView.setText(builder);
        textView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(textView);

        layoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 29), MTUtils.getRatioForHeight(activity, 29));
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 20), 0, 0);

        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.picto_plus);
        imageView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(imageView);

        layoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 98), MTUtils.getRatioForHeight(activity, 122));
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 168), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.bracelet);
        imageView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(imageView);

        popupNoDatasProductLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                produitAction(3);
            }
        });
    }

    /**
     * Fills the popup for the tension section. The manual-entry button is relabelled and opens the
     * tension dashboard. The green panel shows the tensiometres text and image and opens category
     * 2.
     */
    public void loadWithTension()
    {
        popupNoDatasTextView.setText(getResources().getString(R.string.tableau_de_board_tension));

        // The label is upper-cased in code with the default locale, rather than taken from the
        // resource as written.
        popupNoDatasSaisirTextView.setText(getResources().getString(R.string.ajouter_donnees).toUpperCase());
        popupNoDatasSaisirTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tensionAction();
            }
        });

        popupNoDatasProductLayout.setBackgroundResource(R.layout.corner_product_green);
        popupNoDatasProductLayout.removeAllViews();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 56), 0, 0);

        String tmp = getResources().getString(R.string.decouvrez_tensiometres);
        String keyword = getResources().getString(R.string.decouvrez_tensiometres_bold);

        SpannableStringBuilder builder = new SpannableStringBuilder(tmp);

        if (tmp.indexOf(keyword) != -1)
        {
            MTCustomTypefaceSpan fontNormal = new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity));
            builder.setSpan(fontNormal, 0, tmp.indexOf(keyword), 0);

            MTCustomTypefaceSpan fontBold = new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity));
            builder.setSpan(fontBold, tmp.indexOf(keyword), tmp.length(), 0);
        }

        TextView textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 14));
        textView.setTextColor(Color.WHITE);
        textView.setText(builder);
        textView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(textView);

        layoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 29), MTUtils.getRatioForHeight(activity, 29));
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 20), 0, 0);

        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.picto_plus);
        imageView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(imageView);

        // The tension image is smaller, 85 by 98 units, but placed like the bracelet image:
        // vertically centred, 168 units from the left.
        layoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 85), MTUtils.getRatioForHeight(activity, 98));
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 168), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.tensiometres);
        imageView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(imageView);

        popupNoDatasProductLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                produitAction(2);
            }
        });
    }

    /**
     * Fills the popup for the weight section. The manual-entry button, relabelled in capitals,
     * opens the weights dashboard. The gray panel shows the peses text and image and opens
     * category 1.
     */
    public void loadWithWeight()
    {
        popupNoDatasTextView.setText(getResources().getString(R.string.tableau_de_board_poids));

        popupNoDatasSaisirTextView.setText(getResources().getString(R.string.saisir_manuellement_donnee).toUpperCase());
        popupNoDatasSaisirTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                weightsAction();
            }
        });

        popupNoDatasProductLayout.setBackgroundResource(R.layout.corner_product_gray);
        popupNoDatasProductLayout.removeAllViews();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 56), 0, 0);

        String tmp = getResources().getString(R.string.decouvrez_peses);
        String keyword = getResources().getString(R.string.decouvrez_peses_bold);

        SpannableStringBuilder builder = new SpannableStringBuilder(tmp);

        if (tmp.indexOf(keyword) != -1)
        {
            MTCustomTypefaceSpan fontNormal = new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity));
            builder.setSpan(fontNormal, 0, tmp.indexOf(keyword), 0);

            MTCustomTypefaceSpan fontBold = new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity));
            builder.setSpan(fontBold, tmp.indexOf(keyword), tmp.length(), 0);
        }

        TextView textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 14));
        textView.setTextColor(Color.WHITE);
        textView.setText(builder);
        textView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(textView);

        layoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 29), MTUtils.getRatioForHeight(activity, 29));
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), MTUtils.getRatioForHeight(activity, 20), 0, 0);

        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.picto_plus);
        imageView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(imageView);

        // 126 by 90 units, aligned to the panel's bottom-right like the nutrition image rather
        // than centred with a margin.
        layoutParams = new RelativeLayout.LayoutParams(MTUtils.getRatioForHeight(activity, 126), MTUtils.getRatioForHeight(activity, 90));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.product_peses);
        imageView.setLayoutParams(layoutParams);
        popupNoDatasProductLayout.addView(imageView);

        popupNoDatasProductLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Category 1 is used only by this panel; the list is loaded when the click
                // happens, not when the popup is filled.
                produitAction(1);
            }
        });
    }
}
