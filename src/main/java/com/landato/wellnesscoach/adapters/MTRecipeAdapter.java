/*
 * Renders one text row per cooking recipe, reusing recycled rows through a ViewHolder kept in the
 * view's tag. Views are scaled for a LinearLayout parent and given a semibold font once, when a
 * row is inflated. Each call then shows the recipe name and hides the separator on the first row
 * only.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;

// Adapter en charge d'afficher une ligne pour une recette (arborescence)
public class MTRecipeAdapter extends ArrayAdapter<MTCookingRecipe> {

    private Activity context;
    private LayoutInflater mInflater;
    private List<MTCookingRecipe> items;

    private boolean delete = false;

    static class ViewHolder {

        View adapterRecipeItemSeparator;
        TextView adapterRecipeItemTextView;
    }

    public MTRecipeAdapter(Activity context, int layoutResourceId, List<MTCookingRecipe> items) {

        super(context, layoutResourceId, items);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflation, lookup, scaling and font setup happen only for a new row. A recycled row
        // reuses the holder from its tag, so scaling is not applied again.
        if(convertView==null) {

            convertView = mInflater.inflate(R.layout.adapter_recipe_item, null);

            holder = new ViewHolder();

            // separator
            holder.adapterRecipeItemSeparator = convertView.findViewById(R.id.adapterRecipeItemSeparator);
            MTUtils.scaleView(context, holder.adapterRecipeItemSeparator, MTUtils.LayoutType.LinearLayout);

            // text view
            holder.adapterRecipeItemTextView = (TextView) convertView.findViewById(R.id.adapterRecipeItemTextView);
            MTUtils.scaleView(context, holder.adapterRecipeItemTextView, MTUtils.LayoutType.LinearLayout);
            holder.adapterRecipeItemTextView.setTypeface(MTFonts.getOpenSemibold(context));

            convertView.setTag(holder);

        }
        else {

            holder = (ViewHolder) convertView.getTag();

        }

        // The separator is drawn above every row except the first, so dividers appear only between
        // rows. Both visibilities are set because a recycled row may come from any position.
        if(position==0) {

            holder.adapterRecipeItemSeparator.setVisibility(View.GONE);

        }
        else {

            holder.adapterRecipeItemSeparator.setVisibility(View.VISIBLE);

        }

        // Position indexes the same list the ArrayAdapter was built with, so it stays within items
        // while getCount is that list's size.
        MTCookingRecipe currentRecipe = items.get(position);
        holder.adapterRecipeItemTextView.setText(currentRecipe.getName());

        return convertView;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
