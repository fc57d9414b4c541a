/*
 * Fills list rows from a list of MTData entries, each row showing a title, a picto and a separator
 * above every row except the first. When no recycled view is given, getView inflates
 * adapter_datas, runs each child view through MTUtils.scaleView with the RelativeLayout type, sets
 * the title typeface and keeps the views in a ViewHolder tag. Later calls with a recycled view
 * read that holder back and rebind only the data that depends on the position.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.models.MTData;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;

public class MTDatasAdapter extends ArrayAdapter<MTData> {

    private LayoutInflater mInflater;
    private List<MTData> items;
    private Activity context;

    public MTDatasAdapter(Activity context, int textViewResourceId, List<MTData> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);

        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_datas, null);
            holder = new ViewHolder();
            holder.datasAdapterContentLayout = (RelativeLayout) convertView.findViewById(R.id.datasAdapterContentLayout);
            // Scaling and the title typeface happen only here, once per inflated row, so recycled
            // rows are not scaled a second time.
            MTUtils.scaleView(context, holder.datasAdapterContentLayout, MTUtils.LayoutType.RelativeLayout);
            holder.datasAdapterSeparator = convertView.findViewById(R.id.datasAdapterSeparator);
            MTUtils.scaleView(context, holder.datasAdapterSeparator, MTUtils.LayoutType.RelativeLayout);
            holder.datasAdapterPictoImageView = (ImageView) convertView.findViewById(R.id.datasAdapterPictoImageView);
            MTUtils.scaleView(context, holder.datasAdapterPictoImageView, MTUtils.LayoutType.RelativeLayout);
            holder.datasAdapterTitleTextView = (TextView) convertView.findViewById(R.id.datasAdapterTitleTextView);
            MTUtils.scaleView(context, holder.datasAdapterTitleTextView, MTUtils.LayoutType.RelativeLayout);
            holder.datasAdapterTitleTextView.setTypeface(MTFonts.getOpenLight(context));
            holder.datasAdapterAccessoryImageView = (ImageView) convertView.findViewById(R.id.datasAdapterAccessoryImageView);
            MTUtils.scaleView(context, holder.datasAdapterAccessoryImageView, MTUtils.LayoutType.RelativeLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MTData mtData = items.get(position);

        // This is set on every bind because a row first inflated at position 0 can be recycled for
        // a later one. Position 0 hides the separator with GONE, and position 3, for example,
        // shows it.
        holder.datasAdapterSeparator.setVisibility(position > 0 ? View.VISIBLE : View.GONE);

        // A null entry leaves the title and picto as the recycled row had them; only the separator
        // is updated.
        if (mtData != null) {
            holder.datasAdapterTitleTextView.setText(mtData.getTitle());
            // The picto resource id is set as the image view's background, not as its image
            // source.
            holder.datasAdapterPictoImageView.setBackgroundResource(mtData.getPictoRes());
        }

        return convertView;

    }

    static class ViewHolder {
        RelativeLayout datasAdapterContentLayout;
        View datasAdapterSeparator;
        ImageView datasAdapterPictoImageView;
        TextView datasAdapterTitleTextView;
        ImageView datasAdapterAccessoryImageView;

    }

}
