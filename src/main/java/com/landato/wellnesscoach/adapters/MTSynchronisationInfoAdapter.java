/*
 * Supplies the ViewPager pages that present MTProduct entries, one page per product with its
 * picture, name, summary and specs. It also acts as a page-change listener that passes the
 * selected index to an MTSynchronisationInfoView. Pages are inflated from scratch in
 * instantiateItem, added to the pager container and removed again in destroyItem. Because
 * getItemPosition returns POSITION_NONE, every data change rebuilds all pages. No paging state is
 * saved or restored.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.models.MTProduct;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTSynchronisationInfoView;

import java.util.ArrayList;

public class MTSynchronisationInfoAdapter extends PagerAdapter implements OnPageChangeListener {

	/**
	 * Interface graphique
	 */
	private Activity context;
	/**
	 * May be null; onPageSelected checks it before forwarding the page index.
	 */
	private MTSynchronisationInfoView synchornisationView;
	private ArrayList<MTProduct> items;
	public ViewPager viewPager;
	
	/**
	 * Constructeur
	 * 
	 * @param context
	 * @param items
	 * @param synchornisationView
	 */
	public MTSynchronisationInfoAdapter(Activity context, ArrayList<MTProduct> items, MTSynchronisationInfoView synchornisationView) {
		this.context = context;
		this.items = items;
		this.synchornisationView = synchornisationView;
	}
	
	/**
	 * The object is the view returned by instantiateItem, so casting it to View and removing it
	 * from the pager undoes that call.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemPosition(Object object) {
	      // Every page is reported as gone, so notifyDataSetChanged makes the pager destroy and
	      // recreate all pages, and changed product fields show up at the cost of re-inflating.
	      return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
	    LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Each page is inflated afresh with no recycling; the holder below only groups lookups for
	    // this single binding and is not kept.
	    View view = inflater.inflate(R.layout.adapter_synchronisation_info, null);
	    
	    ViewHolder holder = new ViewHolder();
	    
	    // Image 
	    holder.adapterSynchronisationInfoImageView = (ImageView) view.findViewById(R.id.adapterSynchronisationInfoImageView);
	    MTUtils.scaleView(context, holder.adapterSynchronisationInfoImageView, LayoutType.LinearLayout);
	    
	    // Layout textuel
	    holder.adapterSynchronisationInfoTextLayout = (LinearLayout) view.findViewById(R.id.adapterSynchronisationInfoTextLayout);
	    MTUtils.scaleView(context, holder.adapterSynchronisationInfoTextLayout, LayoutType.LinearLayout);
	    
	    // Titre
	    holder.adapterSynchronisationInfoTitleTextView = (TextView) view.findViewById(R.id.adapterSynchronisationInfoTitleTextView);
	    MTUtils.scaleView(context, holder.adapterSynchronisationInfoTitleTextView, LayoutType.LinearLayout);
	    holder.adapterSynchronisationInfoTitleTextView.setTypeface(MTFonts.getOpenSemibold(context));
	    
	    // Sous titre
	    holder.adapterSynchronisationInfoSubtitleTextView = (TextView) view.findViewById(R.id.adapterSynchronisationInfoSubtitleTextView);
	    MTUtils.scaleView(context, holder.adapterSynchronisationInfoSubtitleTextView, LayoutType.LinearLayout);
	    holder.adapterSynchronisationInfoSubtitleTextView.setTypeface(MTFonts.getOpenLight(context));
	    
	    // Temps
	    holder.adapterSynchronisationInfoTimeTextView = (TextView) view.findViewById(R.id.adapterSynchronisationInfoTimeTextView);
	    MTUtils.scaleView(context, holder.adapterSynchronisationInfoTimeTextView, LayoutType.LinearLayout);
	    holder.adapterSynchronisationInfoTimeTextView.setTypeface(MTFonts.getOpenLight(context));
	    
	    MTProduct product = items.get(position);
	    
	    if(product != null) {
		    holder.adapterSynchronisationInfoTitleTextView.setText(product.getName());
		    holder.adapterSynchronisationInfoSubtitleTextView.setText(product.getSummary());
		    holder.adapterSynchronisationInfoTimeTextView.setText(product.getSpecs());
		    holder.adapterSynchronisationInfoImageView.setBackgroundResource(product.getResPicto());
	    }
	    ((ViewPager) container).addView(view, 0);
	    // The returned view is also the key object that the pager later passes to isViewFromObject
	    // and destroyItem.
	    return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Compares by identity, which matches because instantiateItem returns the page view itself
		// as its key.
		if(view == ((View) object)) {
			return true;
		}
		return false;
	}

	@Override
	public void restoreState(Parcelable p, ClassLoader c) {

	}

	@Override
	public Parcelable saveState() {
		// Returns no state, and restoreState ignores what it receives, so page contents come only
		// from items.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Forwards the newly selected index so the info view can show the state for that product;
	 * scroll callbacks are ignored.
	 */
	@Override
	public void onPageSelected(int position) {
		if(synchornisationView != null) {
			synchornisationView.loadAtState(position);
		}
	}
	
	/**
	 * Holder
	 */
	static class ViewHolder {
	    ImageView adapterSynchronisationInfoImageView;
	    LinearLayout adapterSynchronisationInfoTextLayout;
	    TextView adapterSynchronisationInfoTitleTextView;
	    TextView adapterSynchronisationInfoSubtitleTextView;
	    TextView adapterSynchronisationInfoTimeTextView;
	}
}
