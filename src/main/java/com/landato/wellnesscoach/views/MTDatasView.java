/*
 * Presents a fixed list of three data-entry choices and forwards the one picked to the dashboard.
 * reloadDatas builds MTData items with ids 1, 2 and 4, each with a title string and an icon, and
 * binds them through MTDatasAdapter. A tap closes this view with activity.back(true) and then
 * calls the dashboard fragment's loadWithData with the item at the tapped position, while the
 * cancel text only goes back.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTDatasAdapter;
import com.landato.wellnesscoach.fragments.MTDashboardFragment;
import com.landato.wellnesscoach.models.MTData;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTDatasView extends RelativeLayout implements AdapterView.OnItemClickListener {

    private MTMainActivity activity;
    /**
     * Stays null when the view is built with the AttributeSet constructor, and in that case item
     * taps do nothing.
     */
    private MTDashboardFragment dashboardFragment;

    private ListView datasViewListView;
    private MTDatasAdapter adapter;
    /**
     * The same list the adapter was built on, so a tapped position indexes straight into it.
     */
    private ArrayList<MTData> items;

    public MTDatasView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;

        construct();
        reloadDatas();
    }

    public MTDatasView(MTMainActivity activity, MTDashboardFragment dashboardFragment) {
        super(activity);
        this.activity = activity;
        this.dashboardFragment = dashboardFragment;

        construct();
        reloadDatas();
    }

    private void construct() {
        // On récupère l'inflateur
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_datas, this, true);

        LinearLayout datasViewContentLayout = (LinearLayout)findViewById(R.id.datasViewContentLayout);
        MTUtils.scaleView(activity, datasViewContentLayout, MTUtils.LayoutType.RelativeLayout);

        TextView datasViewTitleTextView = (TextView)findViewById(R.id.datasViewTitleTextView);
        MTUtils.scaleView(activity, datasViewTitleTextView, MTUtils.LayoutType.LinearLayout);
        datasViewTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        View datasViewSeparator = (View)findViewById(R.id.datasViewSeparator);
        MTUtils.scaleView(activity, datasViewSeparator, MTUtils.LayoutType.LinearLayout);

        datasViewListView = (ListView)findViewById(R.id.datasViewListView);
        MTUtils.scaleView(activity, datasViewListView, MTUtils.LayoutType.LinearLayout);
        // This view itself handles list taps in onItemClick.
        datasViewListView.setOnItemClickListener(this);

        View datasViewCancelViewSeparator = (View)findViewById(R.id.datasViewCancelViewSeparator);
        MTUtils.scaleView(activity, datasViewCancelViewSeparator, MTUtils.LayoutType.LinearLayout);

        TextView datasViewCancelTextView = (TextView)findViewById(R.id.datasViewCancelTextView);
        MTUtils.scaleView(activity, datasViewCancelTextView, MTUtils.LayoutType.LinearLayout);
        datasViewCancelTextView.setTypeface(MTFonts.getOpenLight(activity));
        datasViewCancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only goes back; no item is passed to the dashboard.
                activity.back(true);
            }
        });
    }

    private void reloadDatas() {
        // Rebuilt on each call together with a new adapter, so the list always shows these three
        // entries in the order they are added below.
        items = new ArrayList<MTData>();
        MTData poids = new MTData();
        // Each id travels with its item to loadWithData; position and id differ for the third
        // entry, which sits at position 2 with id 4.
        poids.setId(1);
        poids.setTitle(getResources().getString(R.string.poids_add));
        poids.setPictoRes(R.drawable.add_data_gray);

        MTData tension = new MTData();
        tension.setId(2);
        tension.setTitle(getResources().getString(R.string.tension_add));
        tension.setPictoRes(R.drawable.add_data_green);

        MTData nutrition = new MTData();
        nutrition.setId(4);
        nutrition.setTitle(getResources().getString(R.string.nutrition_add));
        nutrition.setPictoRes(R.drawable.add_data_red);

        items.add(poids);
        items.add(tension);
        items.add(nutrition);

        if (items != null && items.size() > 0) {
            adapter = new MTDatasAdapter(activity, R.layout.adapter_datas, items);
            datasViewListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // back(true) runs before loadWithData, so the dashboard receives the item after this view
        // is dismissed; tapping the third row passes the item with id 4.
        if (dashboardFragment != null) {
            activity.back(true);
            dashboardFragment.loadWithData(items.get(i));
        }
    }
}
