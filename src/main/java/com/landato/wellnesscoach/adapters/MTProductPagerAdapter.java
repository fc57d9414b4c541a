/*
 * Supplies a ViewPager with one image page per product and also acts as its page-change listener.
 * Each page is inflated fresh when the pager asks for it, shows a drawable looked up by the
 * product's lowercased reference plus "_1", and is removed again when destroyed. Selecting a page
 * forwards its index to the detail fragment's loadAtState, so the fragment's content follows the
 * swipe; this only happens once the adapter is registered as the pager's listener.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.fragments.MTProductDetailFragment;
import com.landato.wellnesscoach.models.MTProduct;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

// Adapter en charge d'afficher le swipe photo de la page Molitones
public class MTProductPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
   
    public ViewPager viewPager;
    // les photos a afficher dans le swipe
    private ArrayList<MTProduct> items;

    private Activity context;

    // le fragment de la page Molitones associe a la photo
    private MTProductDetailFragment fragment;

    static class ViewHolder {

        ImageView adapterProductPagerImageView;
    }

    // contruteur
    // initialisation des attributs
    public MTProductPagerAdapter(Activity context, ArrayList<MTProduct> items, MTProductDetailFragment fragment) {

        super();
        this.context = context;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {

        // lance l'affichage du contenu relatif a la position du fragment associee a la photo
        if(fragment!=null) {

            // The index passed is the pager position, which is also the index into items, since
            // pages map one to one to the list.
            fragment.loadAtState(i);

        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Uses the View-based PagerAdapter overloads. Nothing is recycled: each call inflates a new
     * page, adds it to the pager, and returns that same view as the page key that isViewFromObject
     * and destroyItem later receive.
     */
    @Override
    public Object instantiateItem(View collection, int position) {

        View view = null;
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.adapter_product_pager, null);

        // content layout
        ViewHolder holder = new ViewHolder();
        holder.adapterProductPagerImageView = (ImageView) view.findViewById(R.id.adapterProductPagerImageView);
        MTUtils.scaleView(context, holder.adapterProductPagerImageView, MTUtils.LayoutType.RelativeLayout);

        MTProduct molitone = items.get(position);
        // The drawable is chosen by name: a reference "AB12" gives the resource name "ab12_1",
        // which MTUtils.getDrawableResourceByName resolves. The reference must be non-null, or
        // toLowerCase throws.
        holder.adapterProductPagerImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(context, molitone.getReference().toLowerCase() + "_1"));

        ((ViewPager) collection).addView(view, 0);
       
        return view;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView((View) arg2);
    }

     @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all live
        // pages, so any change to items is shown, at the cost of rebuilding every page.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Each page is keyed by its own view, so a plain identity check matches a view to its key.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {

        if (arg0 == ((View) arg1)) {

            return true;

        }
        else {

            return false;

        }

    }

    /**
     * No state is saved, and restoreState ignores what it is given, so this adapter carries
     * nothing across a save and restore.
     */
    @Override
    public Parcelable saveState() {

        return null;
    }

    @Override
    public void startUpdate(View view) {
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public void restoreState(Parcelable p, ClassLoader c) {
    }
}
