/*
 * Lists blood-pressure readings (MTTension). Each row shows a capitalised long date, an hour, and
 * systolic/diastolic values converted into the user's pressure unit. Rows are inflated once,
 * scaled and cached in a ViewHolder tag, then rebound on every getView. A delete flag, changed
 * through setDelete, controls whether each row shows a cross and how its text is indented. Tapping
 * the cross builds an MTDeleteView tied to parentView for that reading and shows it with the
 * activity's showPopup.
 */
package com.landato.wellnesscoach.adapters;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTDeleteView;
import com.landato.wellnesscoach.views.MTParentGraphs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MTTensionAdapter extends ArrayAdapter<MTTension> {
	
	/**
	 * Interface graphique
	 */
	private MTMainActivity context;
	private LayoutInflater mInflater;
	/**
	 * Handed to each MTDeleteView; when it is null, tapping the cross does nothing.
	 */
	private MTParentGraphs parentView;
	private List<MTTension> items;
	
	/**
	 * Variables
	 */
	private boolean delete = false;

	/**
	 * Constructeur
	 * 
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public MTTensionAdapter(MTMainActivity context, int textViewResourceId, List<MTTension> objects, MTParentGraphs parentView) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.items = objects;
		this.parentView = parentView;
	}

	/**
	 * Binds the separator, date, hour, pressure value and delete control for one reading, reusing
	 * the cached holder on recycled views.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_graphs_tension, null);
			holder = new ViewHolder();
			
			// Layout de contenu
			holder.adapterGraphsTensionContentLayout = (RelativeLayout) convertView.findViewById(R.id.adapterGraphsTensionContentLayout);
			MTUtils.scaleView(this.context, holder.adapterGraphsTensionContentLayout, LayoutType.RelativeLayout);
			
			// Séparateur
			holder.adapterGraphsTensionSeparator = (View) convertView.findViewById(R.id.adapterGraphsTensionSeparator);
			MTUtils.scaleView(this.context, holder.adapterGraphsTensionSeparator, LayoutType.RelativeLayout);	
			
			// Bouton de suppression
			holder.adapterGraphsTensionCrossImageView = (ImageView) convertView.findViewById(R.id.adapterGraphsTensionCrossImageView);
			MTUtils.scaleView(this.context, holder.adapterGraphsTensionCrossImageView, LayoutType.LinearLayout);
			
			// Layout textuel
			holder.adapterGraphsTensionTextLayout = (LinearLayout) convertView.findViewById(R.id.adapterGraphsTensionTextLayout);
			MTUtils.scaleView(this.context, holder.adapterGraphsTensionTextLayout, LayoutType.LinearLayout);
			
			// Date
			holder.adapterGraphsTensionDateTextView = (TextView) convertView.findViewById(R.id.adapterGraphsTensionDateTextView);
			MTUtils.scaleView(this.context, holder.adapterGraphsTensionDateTextView, LayoutType.LinearLayout);
			holder.adapterGraphsTensionDateTextView.setTypeface(MTFonts.getOpenSemibold(context));
			
			// Heure
			holder.adapterGraphsTensionHourTextView = (TextView) convertView.findViewById(R.id.adapterGraphsTensionHourTextView);
			MTUtils.scaleView(this.context, holder.adapterGraphsTensionHourTextView, LayoutType.LinearLayout);
			holder.adapterGraphsTensionHourTextView.setTypeface(MTFonts.getOpenLight(context));
			
			// Mesure
			holder.adapterGraphsTensionValueTextView = (TextView) convertView.findViewById(R.id.adapterGraphsTensionValueTextView);
			MTUtils.scaleView(this.context, holder.adapterGraphsTensionValueTextView, LayoutType.RelativeLayout);
			holder.adapterGraphsTensionValueTextView.setTypeface(MTFonts.getMisoBold(context));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the cross listener below captures the reading of this binding rather than a
		// later one.
		final MTTension item = items.get(position);
		
		// Séparateur
		if(position == 0) {
			holder.adapterGraphsTensionSeparator.setVisibility(View.GONE);
		} else {
			holder.adapterGraphsTensionSeparator.setVisibility(View.VISIBLE);
		}
		
		// Contenu
		if (item != null) {
			// Stored dates are read with an English-month pattern (day, abbreviated month, year,
			// 24-hour time), independent of the device locale.
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
			Date startDate = null;
			try {
				startDate = (Date) formatter.parse(item.getDate());
			}catch (Exception e) {
				// A date that cannot be parsed falls back to the current time, so the row still
				// shows something instead of failing.
				startDate = new Date();
				Log.e("WellnessCoach", "exception", e);
			}
			
			String date = new SimpleDateFormat("EEEE dd MMMM yyyy", MTUtils.getCurrentLocale(context)).format(startDate);
			// Upper-cases only the first character of the localised long date, so a weekday name
			// such as "lundi" becomes "Lundi".
			String dateCapitalize = date.substring(0, 1).toUpperCase() + date.substring(1, date.length());
			holder.adapterGraphsTensionDateTextView.setText(dateCapitalize);
			
			// The literal 'h' gives times like 9h05 for 09:05, and H drops the leading zero of the
			// hour.
			SimpleDateFormat hour = new SimpleDateFormat("H'h'mm", MTUtils.getCurrentLocale(context));
			holder.adapterGraphsTensionHourTextView.setText(hour.format(startDate));
			
			String unit = MTUnitUtils.getUnitIndicativeWithName(context, "Pressure", false).toLowerCase();
			// Both values are converted from the stored standard unit and truncated to int, so
			// 120.7 and 80.2 with unit "mmhg" give "120/80 mmhg".
			String text = (int) (MTUnitUtils.recoverValueByStandartUnit(context, "Pressure", item.getSystolic()))+"/"+(int) MTUnitUtils.recoverValueByStandartUnit(context, "Pressure", item.getDiastolic())+" "+unit;
			Spannable spanText = new SpannableStringBuilder(text);
			// The unit's starting index ends the span, so in "120/80 mmhg" characters 0 to 7
			// ("120/80 ") are drawn at double size while the unit keeps normal size.
			int size = text.indexOf(unit);
	        spanText.setSpan(new RelativeSizeSpan(2f),0, size, 0);
			holder.adapterGraphsTensionValueTextView.setText(spanText);
			
			// Gestion de l'affichage de la possibilité de supprimer une valeur
			if(delete) {
				// In delete mode the cross takes the left side, so the text loses its left margin.
				holder.adapterGraphsTensionCrossImageView.setVisibility(View.VISIBLE);
				((LinearLayout.LayoutParams) holder.adapterGraphsTensionTextLayout.getLayoutParams()).leftMargin = 0;
			} else {
				// Without the cross, the text gets a 10-unit left margin scaled through
				// getRatioForHeight.
				holder.adapterGraphsTensionCrossImageView.setVisibility(View.GONE);
				((LinearLayout.LayoutParams) holder.adapterGraphsTensionTextLayout.getLayoutParams()).leftMargin = MTUtils.getRatioForHeight(context, 10);
			}
			// Replaced on every bind so that a recycled row deletes the reading it currently
			// shows.
			holder.adapterGraphsTensionCrossImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(parentView != null) {
						// The confirmation view fills its parent in the popup.
						LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						MTDeleteView deleteView = new MTDeleteView(context, parentView);
						deleteView.setLayoutParams(layout);
						deleteView.loadWithTension(item);
						context.showPopup(deleteView);
					}
				}
			});
		}
		return convertView;
	}
	
	static class ViewHolder {
		RelativeLayout adapterGraphsTensionContentLayout;
		LinearLayout adapterGraphsTensionTextLayout;
		TextView adapterGraphsTensionDateTextView;
		TextView adapterGraphsTensionHourTextView;
		TextView adapterGraphsTensionValueTextView;
		ImageView adapterGraphsTensionCrossImageView;
		View adapterGraphsTensionSeparator;
	}
	
	/**
	 * @return the delete
	 */
	public boolean isDelete() {
		return delete;
	}

	/**
	 * @param delete the delete to set
	 */
	public void setDelete(boolean delete) {
		// Only stores the flag; rows already on screen change the next time getView binds them.
		this.delete = delete;
	}

}
