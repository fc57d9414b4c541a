/*
 * Renders daily nutrition entries as list rows, each with a localized day heading, the day's
 * energy in kcal and one MTNutritionGraphsDetailView per recipe. Views are created once per row
 * and cached in a ViewHolder tag, and everything that depends on a non-null entry is rebound on
 * each getView call. A delete flag, set through setDelete, decides whether rows show a cross.
 * Tapping the cross builds an MTDeleteView for that entry, tied to the MTParentGraphs given at
 * construction, and passes it to the main activity's showPopup.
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
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTDailyCookingRecipe;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTDeleteView;
import com.landato.wellnesscoach.views.MTNutritionGraphsDetailView;
import com.landato.wellnesscoach.views.MTParentGraphs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MTNutritionAdapter extends ArrayAdapter<MTDailyCookingRecipe> {

    private LayoutInflater mInflater;
    private List<MTDailyCookingRecipe> items;
    private MTMainActivity context;

    /**
     * Read during getView. Changing it through setDelete affects only rows bound afterwards,
     * because the setter does not refresh the list.
     */
    private boolean delete = false;

    /**
     * Passed to each MTDeleteView created from a cross tap; when it is null, taps on the cross do
     * nothing.
     */
    private MTParentGraphs parentView;

    public MTNutritionAdapter(MTMainActivity context, int textViewResourceId, List<MTDailyCookingRecipe> items, MTParentGraphs v) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);

        this.items = items;

        parentView = v;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_graphs_nutrition, null);
            holder = new ViewHolder();
            holder.adapterGraphsNutritionContentLayout = (RelativeLayout) convertView.findViewById(R.id.adapterGraphsNutritionContentLayout);
            // Each child goes through MTUtils.scaleView once, when the row is inflated. The value
            // view is scaled with the RelativeLayout type, the others with LinearLayout.
            MTUtils.scaleView(context, holder.adapterGraphsNutritionContentLayout, MTUtils.LayoutType.LinearLayout);

            holder.adapterGraphsNutritionCrossImageView = (ImageView) convertView.findViewById(R.id.adapterGraphsNutritionCrossImageView);
            MTUtils.scaleView(context, holder.adapterGraphsNutritionCrossImageView, MTUtils.LayoutType.LinearLayout);

            holder.adapterGraphsNutritionDateTextView = (TextView) convertView.findViewById(R.id.adapterGraphsNutritionDateTextView);
            MTUtils.scaleView(context, holder.adapterGraphsNutritionDateTextView, MTUtils.LayoutType.LinearLayout);
            holder.adapterGraphsNutritionDateTextView.setTypeface(MTFonts.getOpenSemibold(context));

            holder.adapterGraphsNutritionValueTextView = (TextView) convertView.findViewById(R.id.adapterGraphsNutritionValueTextView);
            MTUtils.scaleView(context, holder.adapterGraphsNutritionValueTextView, MTUtils.LayoutType.RelativeLayout);
            holder.adapterGraphsNutritionValueTextView.setTypeface(MTFonts.getMisoBold(context));

            holder.adapterGraphsNutritionDetailsLayout = (LinearLayout) convertView.findViewById(R.id.adapterGraphsNutritionDetailsLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MTDailyCookingRecipe item = items.get(position);

        if (item != null) {

            //Jour
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Date date;
            try {
                // The stored date is expected as English day-month-year text, such as
                // "01-Jan-2015". If it cannot be parsed, the row uses the current date and logs
                // the exception instead of failing the bind.
                date = sdf.parse(item.getDate());
            } catch (Exception e) {
                date = new Date();
                Log.e("WellnessCoach", "exception", e);
            }

            SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMMM yyyy", MTUtils.getCurrentLocale(context));
            String jour = format.format(date);

            // Only the first character of the formatted day is upper-cased: under a French locale,
            // "jeudi 01 janvier 2015" becomes "Jeudi 01 janvier 2015".
            jour = jour.substring(0, 1).toUpperCase() + jour.substring(1, jour.length());

            holder.adapterGraphsNutritionDateTextView.setText(jour);

            String second = context.getResources().getString(R.string.kcal).toUpperCase();
            String spanText = item.getEnergy() + " " + second;

            SpannableStringBuilder ssb = new SpannableStringBuilder(spanText);
            // Enlarges everything before the unit to 1.5 times the text size. With an energy of
            // 1200 and a kcal string of "kcal", the text is "1200 KCAL", indexOf returns 5, and
            // the span covers "1200 ".
            ssb.setSpan(new RelativeSizeSpan(1.5f), 0, spanText.indexOf(second), 0);
            holder.adapterGraphsNutritionValueTextView.setText(ssb);


            // In delete mode the cross takes the left edge and the date's left margin drops to 0.
            // Otherwise the cross is hidden and the date gets the margin from
            // MTUtils.getRatioForHeight(context, 10). The layout params are edited in place, so
            // both branches set the margin to clear any state left on a recycled row.
            if (delete) {
                holder.adapterGraphsNutritionCrossImageView.setVisibility(View.VISIBLE);
                ((LinearLayout.LayoutParams) holder.adapterGraphsNutritionDateTextView.getLayoutParams()).leftMargin = 0;
            } else {
                holder.adapterGraphsNutritionCrossImageView.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) holder.adapterGraphsNutritionDateTextView.getLayoutParams()).leftMargin = MTUtils.getRatioForHeight(context, 10);
            }

            // The listener is replaced on each bind so that it captures the current final item,
            // not the entry the recycled row showed before.
            holder.adapterGraphsNutritionCrossImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parentView != null) {

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        MTDeleteView deleteView = new MTDeleteView(context, parentView);
                        deleteView.setLayoutParams(params);
                        deleteView.loadWithNutrition(item);
                        context.showPopup(deleteView);
                    }
                }
            });

            // The first row gets the top-corner background, and every other row gets the content
            // background.
            if (position == 0) {
                holder.adapterGraphsNutritionContentLayout.setBackgroundResource(R.layout.corner_top_nutrition);
            } else {
                holder.adapterGraphsNutritionContentLayout.setBackgroundResource(R.layout.corner_content_nutrition);
            }

            // Removes detail views left from the entry this row showed before; without this,
            // recipes would pile up as rows are recycled.
            holder.adapterGraphsNutritionDetailsLayout.removeAllViews();

            if (item.getRecipes() != null && item.getRecipes().size() > 0) {
                boolean previous = false;
                // previous is false for the first recipe and true for each later one. It is passed
                // to each MTNutritionGraphsDetailView constructor.
                for (MTCookingRecipe cr : item.getRecipes()) {

                    LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    MTNutritionGraphsDetailView detailView = new MTNutritionGraphsDetailView(context, cr, previous);
                    detailView.setLayoutParams(detailParams);
                    holder.adapterGraphsNutritionDetailsLayout.addView(detailView);
                    previous = true;
                }
            }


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
        RelativeLayout adapterGraphsNutritionContentLayout;
        ImageView adapterGraphsNutritionCrossImageView;
        TextView adapterGraphsNutritionDateTextView;
        TextView adapterGraphsNutritionValueTextView;
        LinearLayout adapterGraphsNutritionDetailsLayout;
    }
}
