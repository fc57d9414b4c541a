/*
 * Supplies the pages of a ViewPager from a list of MTNutritionInfo entries, each page showing a
 * title, an HTML subtitle and a button text. Pages are inflated fresh in instantiateItem and
 * removed in destroyItem; none are recycled, and no state is saved. The adapter also serves as a
 * page change listener. Selecting a page calls loadAtState on the MTNutritionInfoView given at
 * construction, and tapping a page's button calls actionFromHelp on it, both with the page
 * position.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.models.MTNutritionInfo;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTNutritionInfoView;

import java.util.ArrayList;

public class MTNutritionInfoAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private ArrayList<MTNutritionInfo> items;
    private Activity context;

    public ViewPager viewPager;
    private MTNutritionInfoView infoView;

    public MTNutritionInfoAdapter(Activity context, ArrayList<MTNutritionInfo> items, MTNutritionInfoView v) {
        this.context = context;

        this.items = items;

        infoView = v;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(View collection, final int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.adapter_nutrition_info, null);

        ViewHolder holder = new ViewHolder();

        holder.adapterNutritionInfoTitleTextView = (TextView) view.findViewById(R.id.adapterNutritionInfoTitleTextView);
        MTUtils.scaleView(context, holder.adapterNutritionInfoTitleTextView, MTUtils.LayoutType.LinearLayout);
        holder.adapterNutritionInfoTitleTextView.setTypeface(MTFonts.getOpenSemibold(context));

        holder.adapterNutritionInfoSubtitleTextView = (TextView) view.findViewById(R.id.adapterNutritionInfoSubtitleTextView);
        MTUtils.scaleView(context, holder.adapterNutritionInfoSubtitleTextView, MTUtils.LayoutType.LinearLayout);
        holder.adapterNutritionInfoSubtitleTextView.setTypeface(MTFonts.getOpenLight(context));

        holder.adapterNutritionButtonTextView = (TextView) view.findViewById(R.id.adapterNutritionButtonTextView);
        MTUtils.scaleView(context, holder.adapterNutritionButtonTextView, MTUtils.LayoutType.LinearLayout);
        holder.adapterNutritionButtonTextView.setTypeface(MTFonts.getOpenLight(context));

        MTNutritionInfo item = items.get(position);
        if (item != null) {
            holder.adapterNutritionInfoTitleTextView.setText(item.getTitle());
            // The subtitle is parsed as HTML, so its markup is shown as styled text.
            holder.adapterNutritionInfoSubtitleTextView.setText(Html.fromHtml(item.getSubtitle()));
            holder.adapterNutritionButtonTextView.setText(item.getButton());
        }

        holder.adapterNutritionButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoView != null) {
                    // position is the final parameter captured when the page was built, so each
                    // page reports its own index.
                    infoView.actionFromHelp(position);
                }
            }
        });

        ((ViewPager) collection).addView(view, 0);

        // The page view itself is the key object for the page. That is why isViewFromObject
        // compares by identity and destroyItem casts the object back to View.
        return view;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) arg2);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == ((View) arg1);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as gone when
        // notifyDataSetChanged is called. All pages are then destroyed and rebuilt from the
        // current list.
        return POSITION_NONE;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public void startUpdate(View arg0) {
    }

    static class ViewHolder {
        TextView adapterNutritionInfoTitleTextView;
        TextView adapterNutritionInfoSubtitleTextView;
        TextView adapterNutritionButtonTextView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The ViewPager calls this only when this adapter is registered as its page change listener.
     * It forwards the new position to the info view, if one was given.
     */
    @Override
    public void onPageSelected(int position) {

        if (infoView != null) {
            infoView.loadAtState(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
