/*
 * Shows a summary of the user's unlocked trophies for one category inside the main activity.
 * construct inflates view_trophees into this layout, caches its child views, scales each one
 * through MTUtils and sets their fonts. reloadDatas then queries MTTrophyDAO and picks one of
 * three states: a two-trophy row filled by reloadTrophees, a single-trophy card filled by
 * reloadTrophee, or an empty-state image and message. Both constructors run construct before
 * reloadDatas because the reload methods write into the cached views. Tapping the voir text view
 * opens MTTrophiesFragment through tropheesAction.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTTrophiesFragment;
import com.landato.wellnesscoach.models.MTTrophy;
import com.landato.wellnesscoach.sqlite.MTTrophyDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTTrophyView extends LinearLayout {
    private MTMainActivity activity;
    private LinearLayout viewTropheesLayout, viewTropheesContentLayout;
    private LinearLayout viewTropheesLeftLayout;
    private ImageView viewTropheesLeftImageView;
    private TextView viewTropheesLeftTitleTextView, viewTropheesLeftDateTextView;
    private LinearLayout viewTropheesRightLayout;
    private ImageView viewTropheesRightImageView;
    private TextView viewTropheesRightTitleTextView, viewTropheesRightDateTextView;
    private LinearLayout viewTropheesOneParent;
    private ImageView viewTropheesOneImageView;
    private TextView viewTropheesOneNameTextView, viewTropheesOneSubtitleTextView;
    private TextView viewTropheesOneDateTextView;

    private ImageView viewTropheesImageView;
    private LinearLayout viewTropheesNoParent;

    /**
     * Trophies for the two-card row; reloadDatas overwrites this with the DAO result, and only the
     * first two entries are ever displayed.
     */
    private ArrayList<MTTrophy> items;
    /**
     * Trophy for the single card; reloadDatas sets it to the first element when exactly one trophy
     * is unlocked.
     */
    private MTTrophy item;
    /**
     * Category passed to the DAO query; it stays 0 when the view is built through the AttributeSet
     * constructor, so that query runs for category 0.
     */
    private int category = 0;

    /**
     * Used when the view comes with layout attributes; no trophy data is given, so everything
     * shown comes from the query in reloadDatas.
     */
    public MTTrophyView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        construct();
        reloadDatas();
    }

    /**
     * The trophy and list stored here are replaced as soon as reloadDatas runs its own query, so
     * of these arguments only category affects what is shown.
     */
    public MTTrophyView(MTMainActivity activity, MTTrophy trophy, ArrayList<MTTrophy> trophies, int category) {
        super(activity);
        this.activity = activity;
        this.item = trophy;
        this.items = trophies;
        this.category = category;
        construct();
        reloadDatas();
    }

    /**
     * Inflates view_trophees with attachToRoot true, so the layout becomes a child of this
     * LinearLayout and the findViewById calls below search that tree. Every looked-up view is
     * passed to MTUtils.scaleView with a LayoutType argument, and text views get a fixed typeface.
     * Views the reload methods need later are kept in fields, while the rest stay local.
     */
    private void construct() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_trophees, this, true);

        viewTropheesLayout = (LinearLayout) findViewById(R.id.viewTropheesLayout);
        MTUtils.scaleView(activity, viewTropheesLayout, MTUtils.LayoutType.RelativeLayout);

        TextView viewTropheesTitleTextView = (TextView) findViewById(R.id.viewTropheesTitleTextView);
        MTUtils.scaleView(activity, viewTropheesTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewTropheesTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewTropheesContentLayout = (LinearLayout) findViewById(R.id.viewTropheesContentLayout);
        MTUtils.scaleView(activity, viewTropheesContentLayout, MTUtils.LayoutType.LinearLayout);

        viewTropheesLeftLayout = (LinearLayout) findViewById(R.id.viewTropheesLeftLayout);
        MTUtils.scaleView(activity, viewTropheesLeftLayout, MTUtils.LayoutType.LinearLayout);

        viewTropheesLeftImageView = (ImageView) findViewById(R.id.viewTropheesLeftImageView);
        MTUtils.scaleView(activity, viewTropheesLeftImageView, MTUtils.LayoutType.LinearLayout);

        viewTropheesLeftTitleTextView = (TextView) findViewById(R.id.viewTropheesLeftTitleTextView);
        MTUtils.scaleView(activity, viewTropheesLeftTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewTropheesLeftTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewTropheesLeftDateTextView = (TextView) findViewById(R.id.viewTropheesLeftDateTextView);
        MTUtils.scaleView(activity, viewTropheesLeftDateTextView, MTUtils.LayoutType.LinearLayout);
        viewTropheesLeftDateTextView.setTypeface(MTFonts.getOpenLight(activity));

        viewTropheesRightLayout = (LinearLayout) findViewById(R.id.viewTropheesRightLayout);
        MTUtils.scaleView(activity, viewTropheesRightLayout, MTUtils.LayoutType.LinearLayout);

        viewTropheesRightImageView = (ImageView) findViewById(R.id.viewTropheesRightImageView);
        MTUtils.scaleView(activity, viewTropheesRightImageView, MTUtils.LayoutType.LinearLayout);

        viewTropheesRightTitleTextView = (TextView) findViewById(R.id.viewTropheesRightTitleTextView);
        MTUtils.scaleView(activity, viewTropheesRightTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewTropheesRightTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewTropheesRightDateTextView = (TextView) findViewById(R.id.viewTropheesRightDateTextView);
        MTUtils.scaleView(activity, viewTropheesRightDateTextView, MTUtils.LayoutType.LinearLayout);
        viewTropheesRightDateTextView.setTypeface(MTFonts.getOpenLight(activity));

        TextView viewTropheesVoirTextView = (TextView) findViewById(R.id.viewTropheesVoirTextView);
        MTUtils.scaleView(activity, viewTropheesVoirTextView, MTUtils.LayoutType.LinearLayout);
        viewTropheesVoirTextView.setTypeface(MTFonts.getMisoBold(activity));
        // This click is the only path from this card to the full trophy list, and it goes through
        // tropheesAction.
        viewTropheesVoirTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tropheesAction();
            }
        });

        viewTropheesOneParent = (LinearLayout) findViewById(R.id.viewTropheesOneParent);
        MTUtils.scaleView(activity, viewTropheesOneParent, MTUtils.LayoutType.LinearLayout);

        viewTropheesOneImageView = (ImageView) findViewById(R.id.viewTropheesOneImageView);
        MTUtils.scaleView(activity, viewTropheesOneImageView, MTUtils.LayoutType.LinearLayout);

        LinearLayout viewTropheesOneTextLayout = (LinearLayout) findViewById(R.id.viewTropheesOneTextLayout);
        MTUtils.scaleView(activity, viewTropheesOneTextLayout, MTUtils.LayoutType.LinearLayout);

        viewTropheesOneNameTextView = (TextView) findViewById(R.id.viewTropheesOneNameTextView);
        MTUtils.scaleView(activity, viewTropheesOneNameTextView, MTUtils.LayoutType.LinearLayout);
        viewTropheesOneNameTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewTropheesOneSubtitleTextView = (TextView) findViewById(R.id.viewTropheesOneSubtitleTextView);
        MTUtils.scaleView(activity, viewTropheesOneSubtitleTextView, MTUtils.LayoutType.LinearLayout);
        viewTropheesOneSubtitleTextView.setTypeface(MTFonts.getOpenLightItalic(activity));

        viewTropheesOneDateTextView = (TextView) findViewById(R.id.viewTropheesOneDateTextView);
        MTUtils.scaleView(activity, viewTropheesOneDateTextView, MTUtils.LayoutType.LinearLayout);
        viewTropheesOneDateTextView.setTypeface(MTFonts.getOpenLight(activity));

        viewTropheesImageView = (ImageView) findViewById(R.id.viewTropheesImageView);
        MTUtils.scaleView(activity, viewTropheesImageView, MTUtils.LayoutType.RelativeLayout);

        viewTropheesNoParent = (LinearLayout) findViewById(R.id.viewTropheesNoParent);
        MTUtils.scaleView(activity, viewTropheesNoParent, MTUtils.LayoutType.LinearLayout);

        ImageView viewTropheesNoImageView = (ImageView) findViewById(R.id.viewTropheesNoImageView);
        MTUtils.scaleView(activity, viewTropheesNoImageView, MTUtils.LayoutType.LinearLayout);

        TextView viewTropheesNoTextView = (TextView) findViewById(R.id.viewTropheesNoTextView);
        MTUtils.scaleView(activity, viewTropheesNoTextView, MTUtils.LayoutType.LinearLayout);
        viewTropheesNoTextView.setTypeface(MTFonts.getOpenSemibold(activity));
    }

    /**
     * Fills the single-trophy card from item and does nothing when item is null. The date line is
     * the trophees_debloque string, a space and the trophy's formatted date. The image is looked
     * up by name, so a trophy with id 7 needs a drawable called trophy_7.
     */
    private void reloadTrophee() {
        if (item != null) {
            viewTropheesOneNameTextView.setText(item.getName());
            viewTropheesOneSubtitleTextView.setText(item.getDescription());
            viewTropheesOneDateTextView.setText(getResources().getString(R.string.trophees_debloque) + " " + item.getFormatDate());

            // Name and description are set to black each time the card is filled.
            viewTropheesOneSubtitleTextView.setTextColor(Color.BLACK);
            viewTropheesOneNameTextView.setTextColor(Color.BLACK);

            viewTropheesOneImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(activity, "trophy_" + item.getIdTrophy()));
        }
    }


    /**
     * Fills the two-card row, with the first trophy on the left and the second on the right. With
     * a null or empty list the whole row is hidden, and with one item only the right card is
     * hidden. reloadDatas calls this only when the list has more than one entry, so on that path
     * the right card is always shown.
     */
    private void reloadTrophees() {
        if (items != null && items.size() > 0) {
            viewTropheesLayout.setVisibility(VISIBLE);

            viewTropheesLeftTitleTextView.setText(items.get(0).getName());
            viewTropheesLeftDateTextView.setText(getResources().getString(R.string.trophees_debloque) + " " + items.get(0).getFormatDate());
            viewTropheesLeftImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(activity, "trophy_" + items.get(0).getIdTrophy()));

            if (items.size() > 1) {
                viewTropheesRightLayout.setVisibility(VISIBLE);

                viewTropheesRightTitleTextView.setText(items.get(1).getName());
                viewTropheesRightDateTextView.setText(getResources().getString(R.string.trophees_debloque) + " " + items.get(1).getFormatDate());
                viewTropheesRightImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(activity, "trophy_" + items.get(1).getIdTrophy()));
            } else {
                viewTropheesRightLayout.setVisibility(GONE);
            }
        } else {
            viewTropheesLayout.setVisibility(GONE);
        }
    }

    /**
     * Records a tracking view named Trophées before pushing a new MTTrophiesFragment onto the
     * activity.
     */
    private void tropheesAction() {
        MTTracking.trackView(activity, "Trophées");
        MTTrophiesFragment fragment = new MTTrophiesFragment();
        activity.pushFragment(fragment, true);
    }

    /**
     * Public so callers can refresh the card after trophies change. It hides all four sections
     * first and then shows exactly one, so a previous state never stays visible.
     */
    public void reloadDatas() {
        // The query uses the activity's current user and this view's category, and its result
        // decides every branch below.
        items = MTTrophyDAO.getUnlockedTrophiesForUserAndCategory(activity, activity.getUser(), category);

        viewTropheesContentLayout.setVisibility(GONE);
        viewTropheesOneParent.setVisibility(GONE);
        viewTropheesImageView.setVisibility(GONE);
        viewTropheesNoParent.setVisibility(GONE);

        // More than one trophy shows the row with the first two, so three unlocked trophies show
        // items 0 and 1. Exactly one shows the single card, and a null or empty result shows the
        // empty-state image and message.
        if (items != null && items.size() > 1) {
            viewTropheesContentLayout.setVisibility(VISIBLE);
            reloadTrophees();
        } else if (items != null && items.size() > 0) {
            viewTropheesOneParent.setVisibility(VISIBLE);
            // item is reassigned here so that reloadTrophee reads the only unlocked trophy rather
            // than any trophy given to the constructor.
            item = items.get(0);
            reloadTrophee();
        } else {
            viewTropheesImageView.setVisibility(VISIBLE);
            viewTropheesNoParent.setVisibility(VISIBLE);
        }
    }
}
