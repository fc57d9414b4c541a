/*
 * Shows weight measurements as rows. Each row has a capitalized localized date, an hour, the
 * weight converted to the user's unit with the number drawn at double size, and a colored
 * indicator for the BMI band, computed from the row's weight and the current user's size. When the
 * delete flag is on, each row shows a cross icon and shifts its text left. Tapping the cross
 * builds an MTDeleteView for that entry and shows it through the activity's showPopup. setDelete
 * changes only a field, and rows pick the new value up when they are next bound.
 */
package com.landato.wellnesscoach.adapters;

import android.graphics.drawable.GradientDrawable;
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
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTDeleteView;
import com.landato.wellnesscoach.views.MTParentGraphs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * Adapter per la lista dei weight
 */
public class MTWeightAdapter extends ArrayAdapter<MTWeight> {

    private List<MTWeight> items;
    /**
     * Typed as MTMainActivity rather than a plain Activity, because getView needs its getUser for
     * the BMI and its showPopup for delete confirmation.
     */
    private MTMainActivity activity;
    private LayoutInflater mInflater;
    /**
     * Passed into each MTDeleteView; when it is null, tapping the cross does nothing.
     */
    private MTParentGraphs parentView;
    /**
     * Read on every bind to choose the cross visibility and the text margin; it starts as false.
     */
    private boolean delete = false;

    public MTWeightAdapter(MTMainActivity activity, int resource, List<MTWeight> items, MTParentGraphs parentView) {
        super(activity, resource, items);
        this.activity = activity;
        this.mInflater = LayoutInflater.from(this.activity);
        this.items = items;
        this.parentView = parentView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_graphs_weight, null);

            holder = new ViewHolder();
            holder.adapterGraphsWeightContentLayout = (RelativeLayout) convertView.findViewById(R.id.adapterGraphsWeightContentLayout);
            MTUtils.scaleView(this.activity, holder.adapterGraphsWeightContentLayout, MTUtils.LayoutType.RelativeLayout);
            holder.adapterGraphsWeightSeparator = convertView.findViewById(R.id.adapterGraphsWeightSeparator);
            MTUtils.scaleView(this.activity, holder.adapterGraphsWeightSeparator, MTUtils.LayoutType.RelativeLayout);
            holder.adapterGraphsWeightCrossImageView = (ImageView)convertView.findViewById(R.id.adapterGraphsWeightCrossImageView);
            MTUtils.scaleView(this.activity, holder.adapterGraphsWeightCrossImageView, MTUtils.LayoutType.LinearLayout);
            holder.adapterGraphsWeightTextLayout = (LinearLayout)convertView.findViewById(R.id.adapterGraphsWeightTextLayout);
            MTUtils.scaleView(this.activity, holder.adapterGraphsWeightTextLayout, MTUtils.LayoutType.LinearLayout);
            holder.adapterGraphsWeightDateTextView = (TextView)convertView.findViewById(R.id.adapterGraphsWeightDateTextView);
            MTUtils.scaleView(this.activity, holder.adapterGraphsWeightDateTextView, MTUtils.LayoutType.LinearLayout);
            holder.adapterGraphsWeightDateTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
            holder.adapterGraphsWeightHourTextView = (TextView)convertView.findViewById(R.id.adapterGraphsWeightHourTextView);
            MTUtils.scaleView(this.activity, holder.adapterGraphsWeightHourTextView, MTUtils.LayoutType.LinearLayout);
            holder.adapterGraphsWeightHourTextView.setTypeface(MTFonts.getOpenLight(this.activity));
            holder.adapterGraphsWeightValueTextView = (TextView)convertView.findViewById(R.id.adapterGraphsWeightValueTextView);
            MTUtils.scaleView(this.activity, holder.adapterGraphsWeightValueTextView, MTUtils.LayoutType.RelativeLayout);
            holder.adapterGraphsWeightValueTextView.setTypeface(MTFonts.getMisoBold(this.activity));
            holder.adapterGraphsWeightImcView = convertView.findViewById(R.id.adapterGraphsWeightImcView);
            MTUtils.scaleView(this.activity, holder.adapterGraphsWeightImcView, MTUtils.LayoutType.RelativeLayout);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MTWeight item = items.get(position);
        if (position == 0) {

            holder.adapterGraphsWeightSeparator.setVisibility(View.GONE);
        } else {

            holder.adapterGraphsWeightSeparator.setVisibility(View.VISIBLE);
        }

        if (item != null) {

            Date date;
            // Stored dates are parsed with an English-locale pattern, so month abbreviations must
            // be in English whatever the device locale is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

            try {

                date = dateFormat.parse(item.getDate());
            } catch (Exception e) {

                // When parsing fails, the row shows the current time instead of failing, and the
                // exception is logged.
                date = new Date();
                Log.e("WellnessCoach","exception",e);
            }

            //data standard
            dateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy", MTUtils.getCurrentLocale(this.activity));
            // The date is formatted with the app's current locale, so the weekday and month names
            // follow that language.
            String s = dateFormat.format(date);
            // The first character is upper-cased because some locales write weekday names in
            // lowercase; the formatted string always begins with the weekday, so it is never
            // empty.
            s = s.substring(0,1).toUpperCase()+s.substring(1,s.length());

            holder.adapterGraphsWeightDateTextView.setText(s);

            //ora standard
            dateFormat = new SimpleDateFormat("H'h'mm", MTUtils.getCurrentLocale(this.activity));
            // The "H'h'mm" pattern gives an hour without a leading zero, a literal h and two-digit
            // minutes, for example 7h05.
            holder.adapterGraphsWeightHourTextView.setText(dateFormat.format(date));

            // The unit is lowercased here so that the indexOf below can find it inside the value
            // text.
            String unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();
            // %.2f uses the default locale, so the decimal separator may be a comma. The stored
            // weight is converted from the standard unit before formatting.
            String value = String.format("%.2f", MTUnitUtils.recoverValueByStandartUnit(this.activity, "Weight", item.getWeight())) + " " + unit;
            SpannableStringBuilder builder = new SpannableStringBuilder(value);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2f);
            // The span runs from 0 up to where the unit starts. For example, in "72.50 kg",
            // indexOf("kg") is 6, so "72.50 " is drawn at twice the normal size and "kg" stays at
            // normal size.
            builder.setSpan(sizeSpan, 0, value.indexOf(unit), 0);

            holder.adapterGraphsWeightValueTextView.setText(builder);

            // Showing the cross sets the text block's left margin to 0; hiding it restores a
            // margin of getRatioForHeight(10). Both cases are set because recycled rows keep their
            // last layout parameters.
            if (delete) {

                holder.adapterGraphsWeightCrossImageView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) holder.adapterGraphsWeightTextLayout.getLayoutParams();
                layout.leftMargin = 0;
            }else {

                holder.adapterGraphsWeightCrossImageView.setVisibility(View.GONE);
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) holder.adapterGraphsWeightTextLayout.getLayoutParams();
                layout.leftMargin = MTUtils.getRatioForHeight(this.activity, 10);
            }

            // colore dell'indicatore secondo la fascia dell'IMC
            double imc = MTUtils.imcWithWeightAndSize(item.getWeight(), this.activity.getUser().getSize());
            int color = 0;
            // IMC bands: up to 18.5 blue, above 18.5 up to 25 green, above 25 up to 30 yellow, above
            // 30 red. A boundary value belongs to the lower band, so exactly 25 is green.
            if (imc <= 18.5) {

                color = R.color.blue_imc;
            }
            else if (imc > 18.5 && imc <= 25) {

                color = R.color.green_imc;
            }
            else if (imc > 25 && imc <= 30) {

                color = R.color.yellow_imc;
            }
            else if (imc > 30) {

                color = R.color.red_imc;
            }

            // The indicator's background must be a GradientDrawable (a shape) for this cast to
            // work. It is recolored, set back on the view and invalidated so the new color is
            // drawn.
            GradientDrawable drawable = (GradientDrawable) holder.adapterGraphsWeightImcView.getBackground();
            drawable.setColor((this.activity.getResources().getColor(color)));
            holder.adapterGraphsWeightImcView.setBackgroundDrawable(drawable);
            holder.adapterGraphsWeightImcView.invalidate();

            // The listener captures the final item, so the popup loads the weight this row
            // currently shows; it is set again on every bind.
            holder.adapterGraphsWeightCrossImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (parentView != null) {

                        // Both -1 arguments mean MATCH_PARENT, so the delete view fills the popup
                        // area.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                        MTDeleteView view = new MTDeleteView(activity, parentView);
                        view.setLayoutParams(layoutParams);
                        view.loadWithWeight(item);
                        activity.showPopup(view);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Reports whether rows are currently drawn in delete mode.
     */
    public boolean isDelete() {
        return delete;
    }

    /**
     * Only stores the flag; rows already on screen change when they are next bound.
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    static class ViewHolder {
        RelativeLayout adapterGraphsWeightContentLayout;
        View adapterGraphsWeightSeparator;
        ImageView adapterGraphsWeightCrossImageView;
        LinearLayout adapterGraphsWeightTextLayout;
        TextView adapterGraphsWeightDateTextView;
        TextView adapterGraphsWeightHourTextView;
        TextView adapterGraphsWeightValueTextView;
        View adapterGraphsWeightImcView;
    }
}
