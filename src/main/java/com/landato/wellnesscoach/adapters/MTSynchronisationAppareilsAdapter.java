/*
 * Renders one list row per MTDevice, showing its name, sync date and picto, and sends taps on a
 * row back to the fragment that hosts the list. Each row is inflated once, scaled with
 * MTUtils.scaleView and cached in a ViewHolder stored as the view's tag, so recycled rows skip
 * that work. The synchronisation flag is fixed at construction and decides which controls a row
 * shows: the loader in sync mode, the delete cross otherwise. The runtime type of the host
 * fragment decides the wiring. MTSynchronisationStep4Fragment and MTReglagesFragment get delete on
 * the cross and rename on the text and picto. MTSynchronisationStep3Fragment gets pairing on the
 * loader.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.fragments.MTReglagesFragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep3Fragment;
import com.landato.wellnesscoach.fragments.MTSynchronisationStep4Fragment;
import com.landato.wellnesscoach.models.MTDevice;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

import java.util.List;

/**
 * The adapter is also the shared click listener for rename taps, which is why rows store their
 * position as a view tag.
 */
public class MTSynchronisationAppareilsAdapter extends ArrayAdapter<MTDevice> implements View.OnClickListener {

	/**
	 * Interface graphique
	 */
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * Same list as the one given to super, so get(position) lines up with the row count that
	 * ArrayAdapter reports.
	 */
	private List<MTDevice> items;
	/**
	 * Host whose concrete type selects the row actions; any other fragment type leaves rows with
	 * no click listeners.
	 */
	private Fragment fragment;
	
	/**
	 * Variables
	 */
	private boolean synchronisation;
	
	/**
	 * Constructeur
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public MTSynchronisationAppareilsAdapter(Activity context, int textViewResourceId, List<MTDevice> objects, boolean synchronisation, Fragment fragment) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.items = objects;
		this.synchronisation = synchronisation;
		this.fragment = fragment;
	}
	
	/**
	 * Rebinds a row on every call; only the first call for a new view does inflation, scaling and
	 * fonts.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_synchronisation_appareils, null);
			holder = new ViewHolder();
			
			// Layout de contenu
			holder.adapterSynchronisationAppareilsContentLayout = (RelativeLayout) convertView.findViewById(R.id.adapterSynchronisationAppareilsContentLayout);
			// Scaling happens only on inflation, so a recycled row keeps its scaled sizes without
			// being scaled twice.
			MTUtils.scaleView(this.context, holder.adapterSynchronisationAppareilsContentLayout, LayoutType.RelativeLayout);
			
			// Séparateur
			holder.adapterSynchronisationAppareilsSeparator = (View) convertView.findViewById(R.id.adapterSynchronisationAppareilsSeparator);
			MTUtils.scaleView(this.context, holder.adapterSynchronisationAppareilsSeparator, LayoutType.RelativeLayout);
			
			// Image du picto
			holder.adapterSynchronisationAppareilsPictoImageView = (ImageView) convertView.findViewById(R.id.adapterSynchronisationAppareilsPictoImageView);
			MTUtils.scaleView(this.context, holder.adapterSynchronisationAppareilsPictoImageView, LayoutType.RelativeLayout);
			
			// Layout textuel
			holder.adapterSynchronisationAppareilsTextLayout = (LinearLayout) convertView.findViewById(R.id.adapterSynchronisationAppareilsTextLayout);
			MTUtils.scaleView(this.context, holder.adapterSynchronisationAppareilsTextLayout, LayoutType.RelativeLayout);
			
			// TextView nom de l'objet
			holder.adapterSynchronisationAppareilsTextView = (TextView) convertView.findViewById(R.id.adapterSynchronisationAppareilsTextView);
			MTUtils.scaleView(this.context, holder.adapterSynchronisationAppareilsTextView, LayoutType.LinearLayout);
			holder.adapterSynchronisationAppareilsTextView.setTypeface(MTFonts.getOpenSemibold(context));
			
			// TextView date de la synchronisation
			holder.adapterSynchronisationAppareilsDateTextView = (TextView) convertView.findViewById(R.id.adapterSynchronisationAppareilsDateTextView);
			MTUtils.scaleView(this.context, holder.adapterSynchronisationAppareilsDateTextView, LayoutType.LinearLayout);
			holder.adapterSynchronisationAppareilsDateTextView.setTypeface(MTFonts.getOpenLight(context));
			
			// Loader synchronisation
			holder.adapterSynchronisationAppareilsLoaderImageView = (ImageView) convertView.findViewById(R.id.adapterSynchronisationAppareilsLoaderImageView);
			MTUtils.scaleView(this.context, holder.adapterSynchronisationAppareilsLoaderImageView, LayoutType.RelativeLayout);
			
			// Bouton de suppression
			holder.adapterSynchronisationAppareilsCrossImageView = (ImageView) convertView.findViewById(R.id.adapterSynchronisationAppareilsCrossImageView);
			MTUtils.scaleView(this.context, holder.adapterSynchronisationAppareilsCrossImageView, LayoutType.RelativeLayout);
			
			// Checks de l'interface
			if(synchronisation) {
				holder.adapterSynchronisationAppareilsLoaderImageView.setVisibility(View.VISIBLE);
				holder.adapterSynchronisationAppareilsDateTextView.setVisibility(View.VISIBLE);
				holder.adapterSynchronisationAppareilsCrossImageView.setVisibility(View.GONE);
			} else {
				holder.adapterSynchronisationAppareilsLoaderImageView.setVisibility(View.GONE);
				holder.adapterSynchronisationAppareilsCrossImageView.setVisibility(View.VISIBLE);
				holder.adapterSynchronisationAppareilsDateTextView.setVisibility(View.VISIBLE);
			}
			
			// The holder travels with the view, so the else branch can recover the same child
			// references without calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position courante, lue par onClick (les vues sont recyclées)
		holder.adapterSynchronisationAppareilsPictoImageView.setTag(position);
		holder.adapterSynchronisationAppareilsTextLayout.setTag(position);

		MTDevice device = items.get(position);
		
		// Séparateur
		if(position == 0) {
			// The first row has no separator, so lines appear only between rows.
			holder.adapterSynchronisationAppareilsSeparator.setVisibility(View.GONE);
		} else {
			holder.adapterSynchronisationAppareilsSeparator.setVisibility(View.VISIBLE);
		}
		
		// A null device leaves the text and picto as they are on the view.
		if (device != null) {
			holder.adapterSynchronisationAppareilsTextView.setText(device.getNom());
			holder.adapterSynchronisationAppareilsDateTextView.setText(device.getDateSynchro());
			holder.adapterSynchronisationAppareilsPictoImageView.setBackgroundResource(device.getPicto());
		}
		// Listeners are assigned again on every call because rows are recycled: a view first bound
		// at position 0 and reused for position 7 gets a new listener that captures 7.
		if(fragment instanceof MTSynchronisationStep4Fragment) {
			holder.adapterSynchronisationAppareilsCrossImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(fragment instanceof MTSynchronisationStep4Fragment) {
						((MTSynchronisationStep4Fragment) fragment).deleteAction(position);
					}
				}
			});
			// The text and picto share this adapter's onClick, which reads the position from the
			// tag set just above instead of capturing it.
			holder.adapterSynchronisationAppareilsTextLayout.setOnClickListener(this);
			holder.adapterSynchronisationAppareilsPictoImageView.setOnClickListener(this);
		} else if(fragment instanceof MTReglagesFragment) {
			holder.adapterSynchronisationAppareilsCrossImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(fragment instanceof MTReglagesFragment) {
						((MTReglagesFragment) fragment).deleteAction(position);
					}
				}
			});
			holder.adapterSynchronisationAppareilsTextLayout.setOnClickListener(this);
			holder.adapterSynchronisationAppareilsPictoImageView.setOnClickListener(this);
		} else if(fragment instanceof MTSynchronisationStep3Fragment) {
			// In pairing mode only the loader reacts; the text, picto and cross get no listener
			// from this branch.
			holder.adapterSynchronisationAppareilsLoaderImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(fragment instanceof MTSynchronisationStep3Fragment) {
						((MTSynchronisationStep3Fragment) fragment).pairAction(position);
					}
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Only the text layout and picto reach this method, and both carry an Integer position tag, so
	 * the cast holds; the cross and loader use their own listeners.
	 */
	@Override
	public void onClick(View view) {
		if(fragment instanceof MTSynchronisationStep4Fragment) {
			((MTSynchronisationStep4Fragment) fragment).showRenommerPopup((Integer) view.getTag());
		} else if(fragment instanceof MTReglagesFragment) {
			((MTReglagesFragment) fragment).showRenommerPopup((Integer) view.getTag());
		}
	}
	
	/**
	 * Holder
	 */
	static class ViewHolder {
		RelativeLayout adapterSynchronisationAppareilsContentLayout;
		ImageView adapterSynchronisationAppareilsPictoImageView;
		LinearLayout adapterSynchronisationAppareilsTextLayout;
		TextView adapterSynchronisationAppareilsTextView;
		TextView adapterSynchronisationAppareilsDateTextView;
		ImageView adapterSynchronisationAppareilsLoaderImageView;
		ImageView adapterSynchronisationAppareilsCrossImageView;
		View adapterSynchronisationAppareilsSeparator;
	}
}
