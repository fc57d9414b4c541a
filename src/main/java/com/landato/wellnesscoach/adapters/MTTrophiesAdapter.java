/*
 * Builds one list row per trophy in allItems, showing its name, its description and either an
 * unlocked or a locked look. A trophy counts as unlocked when unblockedItems holds an entry with
 * the same trophy id. An unlocked row shows the unlock date from that matching entry, uses black
 * text and the "trophy_<id>" image. A locked row hides the date, uses gray text and the
 * "trophy_<id>_off" image. When unblockedItems is null, every row is drawn as unlocked using its
 * own date. Row views are recycled, with a ViewHolder kept in each view's tag.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.models.MTTrophy;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;

/*
 * Adapter per la lista delle trophees
 */
public class MTTrophiesAdapter extends ArrayAdapter<MTTrophy> {
    /**
     * The same list is passed to the ArrayAdapter superclass, so it sets the row count, and
     * getView reads its rows from it by position.
     */
    private List<MTTrophy> allItems;
    /**
     * Only searched by trophy id, never indexed by position. A null list means every trophy is
     * shown as unlocked.
     */
    private List<MTTrophy> unblockedItems;
    private Activity context;
    private LayoutInflater mInflater;

    public MTTrophiesAdapter(Activity context, int resource, List<MTTrophy> allItems, List<MTTrophy> unblockedItems) {
        super(context, resource, allItems);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        this.allItems = allItems;
        this.unblockedItems = unblockedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The view lookups, scaling and typefaces run only when a row is inflated; a recycled row
        // reuses the holder from its tag, so these steps happen once per row view.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_trophees, null);

            holder = new ViewHolder();
            holder.adapterTropheesParent = (LinearLayout) convertView.findViewById(R.id.adapterTropheesParent);
            MTUtils.scaleView(this.context, holder.adapterTropheesParent, MTUtils.LayoutType.LinearLayout);
            holder.adapterTropheesImageView = (ImageView) convertView.findViewById(R.id.adapterTropheesImageView);
            MTUtils.scaleView(this.context, holder.adapterTropheesImageView, MTUtils.LayoutType.LinearLayout);
            holder.adapterTropheesTextLayout = (LinearLayout) convertView.findViewById(R.id.adapterTropheesTextLayout);
            MTUtils.scaleView(this.context, holder.adapterTropheesTextLayout, MTUtils.LayoutType.LinearLayout);
            holder.adapterTropheesTitleTextView = (TextView) convertView.findViewById(R.id.adapterTropheesTitleTextView);
            MTUtils.scaleView(this.context, holder.adapterTropheesTitleTextView, MTUtils.LayoutType.LinearLayout);
            holder.adapterTropheesTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.context));
            holder.adapterTropheesSubtitleTextView = (TextView) convertView.findViewById(R.id.adapterTropheesSubtitleTextView);
            MTUtils.scaleView(this.context, holder.adapterTropheesSubtitleTextView, MTUtils.LayoutType.LinearLayout);
            holder.adapterTropheesSubtitleTextView.setTypeface(MTFonts.getOpenLightItalic(this.context));
            holder.adapterTropheesDateTextView = (TextView) convertView.findViewById(R.id.adapterTropheesDateTextView);
            MTUtils.scaleView(this.context, holder.adapterTropheesDateTextView, MTUtils.LayoutType.LinearLayout);
            holder.adapterTropheesDateTextView.setTypeface(MTFonts.getOpenLight(this.context));

            // Storing the holder in the tag is what lets the else branch recover the child views
            // without calling findViewById again.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row's getTrophyId must not be null, because contentEquals is called on it during the
        // search below.
        MTTrophy ligne = allItems.get(position);
        if (ligne != null) {

            holder.adapterTropheesTitleTextView.setText(ligne.getName());
            holder.adapterTropheesSubtitleTextView.setText(ligne.getDescription());

            if (unblockedItems!= null) {

                MTTrophy trophy = null;
                // This is a linear search of unblockedItems for every row bound. If the same id
                // appears more than once, the first match supplies the date.
                for (MTTrophy t : unblockedItems) {

                    if (ligne.getTrophyId().contentEquals(t.getTrophyId())) {

                        trophy = t;
                        break;
                    }
                }

                // Each branch sets the date visibility, both text colors and the image, because a
                // recycled row still carries the previous trophy's state. For example, a view last
                // used for a locked trophy must show its date again when it is reused for an
                // unlocked one.
                if (trophy != null) {

                    // The date comes from the matching unblocked entry, not from the row's own
                    // MTTrophy.
                    holder.adapterTropheesDateTextView.setText(context.getResources().getString(R.string.trophees_debloque) + " " + trophy.getFormatDate());
                    holder.adapterTropheesDateTextView.setVisibility(View.VISIBLE);
                    holder.adapterTropheesSubtitleTextView.setTextColor(Color.BLACK);
                    holder.adapterTropheesTitleTextView.setTextColor(Color.BLACK);

                    // The image name is derived from the id. For example, id "5" looks up the
                    // drawable "trophy_5".
                    int resourceId = MTUtils.getDrawableResourceByName(this.context, "trophy_" + ligne.getTrophyId());
                    holder.adapterTropheesImageView.setBackgroundResource(resourceId);
                }else {

                    holder.adapterTropheesDateTextView.setVisibility(View.GONE);
                    holder.adapterTropheesSubtitleTextView.setTextColor(context.getResources().getColor(R.color.gray_medium_light));
                    holder.adapterTropheesTitleTextView.setTextColor(context.getResources().getColor(R.color.gray_medium_light));

                    // The locked variant appends "_off", so id "5" looks up "trophy_5_off".
                    int resourceId = MTUtils.getDrawableResourceByName(this.context, "trophy_" + ligne.getTrophyId() + "_off");
                    holder.adapterTropheesImageView.setBackgroundResource(resourceId);
                }
            }else {

                // With no unlocked list to check, the row's own getFormatDate supplies the unlock
                // date.
                holder.adapterTropheesDateTextView.setText(context.getResources().getString(R.string.trophees_debloque) + " " + ligne.getFormatDate());
                holder.adapterTropheesDateTextView.setVisibility(View.VISIBLE);
                holder.adapterTropheesSubtitleTextView.setTextColor(Color.BLACK);
                holder.adapterTropheesTitleTextView.setTextColor(Color.BLACK);

                int resourceId = MTUtils.getDrawableResourceByName(this.context, "trophy_" + ligne.getTrophyId());
                holder.adapterTropheesImageView.setBackgroundResource(resourceId);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        LinearLayout adapterTropheesParent;
        ImageView adapterTropheesImageView;
        LinearLayout adapterTropheesTextLayout;
        TextView adapterTropheesTitleTextView;
        TextView adapterTropheesSubtitleTextView;
        TextView adapterTropheesDateTextView;
    }
}
