/*
 * Binds a list of MTCategorie entries to list rows, each showing a name and an image. getView
 * inflates adapter_categories only when no recycled row is given, caches its two child views in a
 * ViewHolder stored as the row's tag, and on every call fills them from the entry at the requested
 * position.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.models.MTCategorie;
import com.landato.wellnesscoach.utils.MTFonts;

import java.util.List;

public class MTCategorieAdapter extends ArrayAdapter<MTCategorie> {
    private LayoutInflater mInflater;
    private List<MTCategorie> items;
    private Activity context;

    public MTCategorieAdapter(Activity context, int textViewResourceId, List<MTCategorie> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);

        this.items = items;
    }

    /**
     * Recycled rows reuse their tagged holder, so only the typeface, text and drawable are reset
     * here. The entry is read from the same list that was handed to the superclass.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_categories, null);
            holder = new ViewHolder();
            holder.textviewCategorieAdapter = (TextView) convertView.findViewById(R.id.textviewCategorieAdapter);
            holder.imageViewCategorieAdapter = (ImageView) convertView.findViewById(R.id.imageViewCategorieAdapter);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MTCategorie mtCategorie = items.get(position);

        // The typeface is applied on every bind, recycled rows included, not only when the row is
        // created.
        holder.textviewCategorieAdapter.setTypeface(MTFonts.getOpenSemibold(context));

        holder.textviewCategorieAdapter.setText(mtCategorie.getNom());
        holder.imageViewCategorieAdapter.setImageDrawable(mtCategorie.getImage());

        return convertView;
    }

    static class ViewHolder {
        TextView textviewCategorieAdapter;
        ImageView imageViewCategorieAdapter;
    }

}
