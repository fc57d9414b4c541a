/*
 * Presents a list of users read from a Lifesense Bluetooth device so that one can be picked, with
 * a cancel action that calls activity.back(true). construct inflates view_user_infos, scales and
 * styles its children and registers this view as the list's click handler. reloadDatas then builds
 * an MTUserInfoAdapter over at most eight entries. A tap hands the matching DeviceUserInfo to the
 * MTUserInfoListener set by the caller.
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

import com.lifesense.ble.bean.DeviceUserInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTUserInfoAdapter;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;

public class MTUserInfosView extends RelativeLayout implements AdapterView.OnItemClickListener {
    private MTMainActivity activity;
    private ListView userInfosListView;

    /**
     * Users shown in the list; the adapter and onItemClick share this same list, so a list
     * position is an index into it.
     */
    private List<DeviceUserInfo> items;
    private MTUserInfoListener userInfoListener;
    private MTUserInfoAdapter adapter;

    public MTUserInfosView(MTMainActivity activity, List<DeviceUserInfo> items) {
        super(activity);
        this.activity = activity;
        this.items = items;
        construct();
        reloadDatas();
    }

    /**
     * Leaves items null, so reloadDatas sets no adapter and the list stays empty.
     */
    public MTUserInfosView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        construct();
        reloadDatas();
    }

    private void construct() {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_user_infos, this, true);

        LinearLayout userInfosContentLayout = (LinearLayout) findViewById(R.id.userInfosContentLayout);
        MTUtils.scaleView(activity, userInfosContentLayout, MTUtils.LayoutType.RelativeLayout);

        TextView userInfosTitleTextView = (TextView) findViewById(R.id.userInfosTitleTextView);
        MTUtils.scaleView(activity, userInfosTitleTextView, MTUtils.LayoutType.LinearLayout);
        userInfosTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        TextView userInfosSubtitleTextView = (TextView) findViewById(R.id.userInfosSubtitleTextView);
        MTUtils.scaleView(activity, userInfosSubtitleTextView, MTUtils.LayoutType.LinearLayout);
        userInfosSubtitleTextView.setTypeface(MTFonts.getOpenLight(activity));

        userInfosListView = (ListView) findViewById(R.id.userInfosListView);
        MTUtils.scaleView(activity, userInfosListView, MTUtils.LayoutType.LinearLayout);
        userInfosListView.setOnItemClickListener(this);

        View userInfosCancelViewSeparator = findViewById(R.id.userInfosCancelViewSeparator);
        MTUtils.scaleView(activity, userInfosCancelViewSeparator, MTUtils.LayoutType.LinearLayout);

        TextView userInfosCancelTextView = (TextView) findViewById(R.id.userInfosCancelTextView);
        MTUtils.scaleView(activity, userInfosCancelTextView, MTUtils.LayoutType.LinearLayout);
        userInfosCancelTextView.setTypeface(MTFonts.getOpenLight(activity));
        userInfosCancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.back(true);
            }
        });
    }

    /**
     * Does nothing for a null or empty list. Above eight entries the list is cut to indices 0 to
     * 7, so twelve users show only the first eight.
     */
    private void reloadDatas() {
        if (items != null && items.size() > 0) {
            // Show at most eight users
            if (items.size() > 8) {
                // subList returns a view over the caller's list rather than a copy, and items is
                // replaced by it so that clicks index the same trimmed entries the adapter shows.
                items = items.subList(0, 8);
            }

            adapter = new MTUserInfoAdapter(activity, R.layout.adapter_user_info, items);
            userInfosListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public MTUserInfoListener getUserInfoListener() {
        return userInfoListener;
    }

    /**
     * Taps are ignored until a listener has been set, so setUserInfoListener has to be called
     * after construction for a selection to have any effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (items != null && items.size() > 0 && userInfoListener != null) {
            userInfoListener.selectionAction(items.get(position));
        }
    }

    public void setUserInfoListener(MTUserInfoListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    /**
     * Callback for the chosen device user; this view only forwards the selection and does not
     * navigate back on its own.
     */
    public interface MTUserInfoListener {
        public void selectionAction(DeviceUserInfo deviceUserInfo);
    }
}
