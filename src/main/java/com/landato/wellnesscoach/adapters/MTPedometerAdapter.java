/*
 * Renders pedometer records as list rows showing a localized day, the time of the record and the
 * step count, with a separator above every row except the first. Row views are inflated and scaled
 * once and cached in a ViewHolder tag. Each getView then rebinds the separator, and for a non-null
 * record the texts and delete controls. When the delete flag set through setDelete is on, each row
 * shows a cross. The cross opens an MTDeleteView for that record through the main activity's
 * showPopup, linked to the MTParentGraphs given at construction.
 */
package com.landato.wellnesscoach.adapters;

import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTDeleteView;
import com.landato.wellnesscoach.views.MTParentGraphs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MTPedometerAdapter extends ArrayAdapter<MTPedometer> {

    private LayoutInflater mInflater;
    private List<MTPedometer> items;
    private MTMainActivity context;

    /**
     * Read on each bind. setDelete does not refresh the list, so rows already on screen change
     * only when they are bound again.
     */
    private boolean delete = false;

    /**
     * When this is null, taps on a row's cross do nothing.
     */
    private MTParentGraphs parentView;

    public MTPedometerAdapter(MTMainActivity context, int textViewResourceId, List<MTPedometer> items, MTParentGraphs v) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);

        this.items = items;

        parentView = v;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_graphs_pedometer, null);
            holder = new ViewHolder();
            holder.adapterGraphsPedometerContentLayout = (RelativeLayout) convertView.findViewById(R.id.adapterGraphsPedometerContentLayout);
            MTUtils.scaleView(context, holder.adapterGraphsPedometerContentLayout, MTUtils.LayoutType.RelativeLayout);
            holder.adapterGraphsPedometerSeparator = convertView.findViewById(R.id.adapterGraphsPedometerSeparator);
            MTUtils.scaleView(context, holder.adapterGraphsPedometerSeparator, MTUtils.LayoutType.RelativeLayout);

            holder.adapterGraphsPedometerCrossImageView = (ImageView) convertView.findViewById(R.id.adapterGraphsPedometerCrossImageView);
            MTUtils.scaleView(context, holder.adapterGraphsPedometerCrossImageView, MTUtils.LayoutType.LinearLayout);

            holder.adapterGraphsPedometerTextLayout = (LinearLayout) convertView.findViewById(R.id.adapterGraphsPedometerTextLayout);
            MTUtils.scaleView(context, holder.adapterGraphsPedometerTextLayout, MTUtils.LayoutType.LinearLayout);

            holder.adapterGraphsPedometerDateTextView = (TextView) convertView.findViewById(R.id.adapterGraphsPedometerDateTextView);
            MTUtils.scaleView(context, holder.adapterGraphsPedometerDateTextView, MTUtils.LayoutType.LinearLayout);
            holder.adapterGraphsPedometerDateTextView.setTypeface(MTFonts.getOpenSemibold(context));

            holder.adapterGraphsPedometerHourTextView = (TextView) convertView.findViewById(R.id.adapterGraphsPedometerHourTextView);
            MTUtils.scaleView(context, holder.adapterGraphsPedometerHourTextView, MTUtils.LayoutType.LinearLayout);
            holder.adapterGraphsPedometerHourTextView.setTypeface(MTFonts.getOpenLight(context));

            holder.adapterGraphsPedometerValueTextView = (TextView) convertView.findViewById(R.id.adapterGraphsPedometerValueTextView);
            MTUtils.scaleView(context, holder.adapterGraphsPedometerValueTextView, MTUtils.LayoutType.RelativeLayout);
            holder.adapterGraphsPedometerValueTextView.setTypeface(MTFonts.getMisoBold(context));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MTPedometer item = items.get(position);

        // Rebound every time because a recycled row can move between the first position and a
        // later one.
        if (position == 0) {
            holder.adapterGraphsPedometerSeparator.setVisibility(View.GONE);
        } else {
            holder.adapterGraphsPedometerSeparator.setVisibility(View.VISIBLE);
        }

        // A null record leaves the date, hour, value and cross as the recycled row had them; only
        // the separator is updated.
        if (item != null) {

            //Jour
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            Date date;
            try {
                // Records carry the date and time as English text, such as "01-Jan-2015 08:05:00".
                // An unparsable value falls back to the current date and time, and the exception
                // is logged.
                date = sdf.parse(item.getDate());
            } catch (Exception e) {
                date = new Date();
                Log.e("WellnessCoach", "exception", e);
            }

            SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM yyyy", MTUtils.getCurrentLocale(context));
            String jour = format.format(date);

            // Upper-cases only the first letter of the localized day, so "jeudi 01 janvier 2015"
            // becomes "Jeudi 01 janvier 2015".
            jour = jour.substring(0, 1).toUpperCase() + jour.substring(1, jour.length());

            holder.adapterGraphsPedometerDateTextView.setText(jour);

            //Heure
            SimpleDateFormat sdfHour = new SimpleDateFormat("H'h'mm", MTUtils.getCurrentLocale(context));
            // The pattern H'h'mm prints the hour without padding, a literal h, then two-digit
            // minutes, so 08:05:00 is shown as "8h05".
            holder.adapterGraphsPedometerHourTextView.setText(sdfHour.format(date));

            String second = context.getResources().getString(R.string.pas).toLowerCase();
            String spanText = item.getStep() + " " + second;

            SpannableStringBuilder ssb = new SpannableStringBuilder(spanText);
            // Doubles the size of the step count and the space after it. With 3500 steps and a
            // lowercased pas string of "pas", the text is "3500 pas", indexOf returns 5, and the
            // span covers "3500 ".
            ssb.setSpan(new RelativeSizeSpan(2f), 0, spanText.indexOf(second), 0);

            holder.adapterGraphsPedometerValueTextView.setText(ssb);

            // Both branches set the cross visibility and the text layout's left margin, because a
            // recycled row can carry the other mode's state and the margin object is edited in
            // place.
            if (delete) {
                holder.adapterGraphsPedometerCrossImageView.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) holder.adapterGraphsPedometerTextLayout.getLayoutParams()).leftMargin = 0;
            } else {
                holder.adapterGraphsPedometerCrossImageView.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) holder.adapterGraphsPedometerTextLayout.getLayoutParams()).leftMargin = MTUtils.getRatioForHeight(context, 10);
            }

            // The listener is replaced on every bind so that a click acts on this row's current
            // record, captured as the final item.
            holder.adapterGraphsPedometerCrossImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parentView != null) {

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        MTDeleteView deleteView = new MTDeleteView(context, parentView);
                        deleteView.setLayoutParams(params);
                        deleteView.loadWithPedometer(item);
                        context.showPopup(deleteView);
                    }
                }
            });

        }
        return convertView;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    static class ViewHolder {
        RelativeLayout adapterGraphsPedometerContentLayout;
        View adapterGraphsPedometerSeparator;
        ImageView adapterGraphsPedometerCrossImageView;
        LinearLayout adapterGraphsPedometerTextLayout;
        TextView adapterGraphsPedometerDateTextView;
        TextView adapterGraphsPedometerHourTextView;
        TextView adapterGraphsPedometerValueTextView;
    }
}
