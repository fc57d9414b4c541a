/*
 * Renders each sleep entry as a row with a formatted date, a duration and a delete cross. The date
 * is parsed from yyyy-MM-dd and reformatted in the app's current locale. The duration string from
 * MTUtils.numberToTimeString is split at its "h" into hour and minute parts, labelled with
 * singular or plural words, and shown with enlarged numbers. The delete flag, switched with
 * setDelete, decides whether the cross shows; tapping it opens an MTDeleteView for that entry as a
 * popup over the main activity, tied to the parent graphs view given at construction.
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
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTDeleteView;
import com.landato.wellnesscoach.views.MTParentGraphs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Adapter en charge d'afficher une ligne pour un sommeil
public class MTSleepAdapter extends ArrayAdapter<MTSleep> {

    private MTMainActivity context;
    private LayoutInflater mInflater;
    private List<MTSleep> items;

    /**
     * Only read in getView, so a change shows only on rows drawn after it, for example after the
     * list is refreshed.
     */
    private boolean delete = false;

    // vue parente des graphs
    private MTParentGraphs parentView;

    static class ViewHolder {

        RelativeLayout adapterGraphsSleepContentLayout;
        View adapterGraphsSleepSeparator;
        ImageView adapterGraphsSleepCrossImageView;
        TextView adapterGraphsSleepDateTextView;
        TextView adapterGraphsSleepValueTextView;
    }

    public MTSleepAdapter(MTMainActivity context, int layoutResourceId, List<MTSleep> items, MTParentGraphs p) {

        super(context, layoutResourceId, items);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        this.items = items;
        this.parentView = p;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows are inflated, scaled and given fonts once; recycled rows reuse the holder from
        // their tag.
        if(convertView==null) {

            convertView = mInflater.inflate(R.layout.adapter_graphs_sleep, null);

            holder = new ViewHolder();

            // content layout
            holder.adapterGraphsSleepContentLayout = (RelativeLayout) convertView.findViewById(R.id.adapterGraphsSleepContentLayout);
            MTUtils.scaleView(context, holder.adapterGraphsSleepContentLayout, MTUtils.LayoutType.RelativeLayout);

            // separator
            holder.adapterGraphsSleepSeparator = convertView.findViewById(R.id.adapterGraphsSleepSeparator);
            MTUtils.scaleView(context, holder.adapterGraphsSleepSeparator, MTUtils.LayoutType.RelativeLayout);

            // cross image view
            holder.adapterGraphsSleepCrossImageView = (ImageView) convertView.findViewById(R.id.adapterGraphsSleepCrossImageView);
            MTUtils.scaleView(context, holder.adapterGraphsSleepCrossImageView, MTUtils.LayoutType.LinearLayout);

            // text view
            holder.adapterGraphsSleepDateTextView = (TextView) convertView.findViewById(R.id.adapterGraphsSleepDateTextView);
            MTUtils.scaleView(context, holder.adapterGraphsSleepDateTextView, MTUtils.LayoutType.LinearLayout);
            holder.adapterGraphsSleepDateTextView.setTypeface(MTFonts.getOpenSemibold(context));

            // text view value
            holder.adapterGraphsSleepValueTextView = (TextView) convertView.findViewById(R.id.adapterGraphsSleepValueTextView);
            MTUtils.scaleView(context, holder.adapterGraphsSleepValueTextView, MTUtils.LayoutType.RelativeLayout);
            holder.adapterGraphsSleepValueTextView.setTypeface(MTFonts.getMisoBold(context));

            convertView.setTag(holder);
            
        } 
        else {

            holder = (ViewHolder) convertView.getTag();

        }

        final MTSleep item = items.get(position);

        // Only the first row hides its separator. Both states are set because a recycled row may
        // come from any position.
        if(position==0) {

            holder.adapterGraphsSleepSeparator.setVisibility(View.GONE);

        }
        else {

            holder.adapterGraphsSleepSeparator.setVisibility(View.VISIBLE);

        }

        if(item!=null) {

            // date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date dateDT;
            // A date that is null or doesn't parse is logged and replaced by the current date, so
            // the row still shows a date.
            try {
                dateDT = sdf.parse(item.getDate());
            } catch(Exception e) {
                dateDT = new Date();
                Log.e("WellnessCoach", "exception", e);
            }
            // The yyyy-MM-dd value becomes the full weekday, a two-digit day, the full month name
            // and the year, in the app's current locale.
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE dd MMMM yyyy", MTUtils.getCurrentLocale(context));
            String dateStr = sdf2.format(dateDT);
            // The first letter is upper-cased because some locales write weekday names in lower
            // case.
            dateStr = dateStr.substring(0, 1).toUpperCase() + dateStr.substring(1, dateStr.length());
            holder.adapterGraphsSleepDateTextView.setText(dateStr);

            // value
            String hoursDesk = MTUtils.numberToTimeString(context, item.getSleeptime(), true);
            int hour = 0;
            int min = 0;
            String heures = context.getResources().getString(R.string.heures).toLowerCase();
            String minutes = context.getResources().getString(R.string.minutes).toLowerCase();

            // A string without an "h" is not split into parts, and the row shows a dash instead.
            if(hoursDesk.contains("h")) {

                try {
                    // The text before the first "h" is the hour and the rest is the minutes, so
                    // "7h30" gives 7 and 30. A part that doesn't parse is logged and stays 0.
                    hour = Integer.parseInt(hoursDesk.substring(0, hoursDesk.indexOf("h")));
                } catch(Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }

                try {
                    min = Integer.parseInt(hoursDesk.substring(hoursDesk.indexOf("h") + 1, hoursDesk.length()));
                } catch(Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }

                // singulier
                if(hour<=1) {

                    // A count of 0 or 1 takes the singular, made by removing every lowercase "s"
                    // from the lower-cased label.
                    heures = context.getResources().getString(R.string.heures).toLowerCase().replace("s", "");

                }

                if(min<=1) {

                    minutes = context.getResources().getString(R.string.minutes).toLowerCase().replace("s", "");

                }

                // With hour label H and minute label M, "7h30" becomes "7 H 30 M".
                String hoursDesk2 = hoursDesk.replace("h", " " + heures + " ");
                hoursDesk2 = hoursDesk2 + " " + minutes;

                SpannableStringBuilder spanTxt = new SpannableStringBuilder(hoursDesk2);
                // Two spans double the size of the numbers: one from the start up to the hour
                // label, and one from after the hour label up to the minute label. In the example
                // above these are "7 " and " 30 ", and both labels stay at normal size.
                spanTxt.setSpan(new RelativeSizeSpan(2f), 0, hoursDesk2.indexOf(heures), 0); // set size
                spanTxt.setSpan(new RelativeSizeSpan(2f), hoursDesk2.indexOf(heures) + heures.length(), hoursDesk2.indexOf(minutes), 0); // set size
                holder.adapterGraphsSleepValueTextView.setText(spanTxt);

            }
            else {

                holder.adapterGraphsSleepValueTextView.setText("-");

            }

            // delete
            if(delete==true) {

                // In delete mode the cross takes the space at the left, so the date drops its
                // margin. Otherwise the date gets a scaled margin of 10.
                holder.adapterGraphsSleepCrossImageView.setVisibility(View.VISIBLE);
                // text
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.adapterGraphsSleepDateTextView.getLayoutParams();
                params.leftMargin = 0;
            }
            else {

                holder.adapterGraphsSleepCrossImageView.setVisibility(View.GONE);
                // text
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.adapterGraphsSleepDateTextView.getLayoutParams();
                params.leftMargin = MTUtils.getRatioForHeight(context, 10);
            }

            // The listener is set on every call, so a recycled cross always refers to this row's
            // entry, held in the final item.
            holder.adapterGraphsSleepCrossImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if(parentView!=null) {

                        RelativeLayout.LayoutParams dtLayoutParams
                                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        // Nothing opens when no parent view was given. Otherwise the delete view
                        // is loaded with this entry, sized to fill its parent, and shown through
                        // the activity's showPopup.
                        MTDeleteView deleteView = new MTDeleteView(context, parentView);
                        deleteView.setLayoutParams(dtLayoutParams);
                        deleteView.loadWithSleep(item);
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
}
