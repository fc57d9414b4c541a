/*
 * Builds one row view per dashboard position for a list, reusing recycled rows through a
 * ViewHolder stored as the view's tag. Each child view is scaled with MTUtils.scaleView and the
 * text gets a semibold font only when a row is first inflated. On every call the row's name is
 * written, and the icon visibility and text margin are set from whether the position id is
 * negative.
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
import com.landato.wellnesscoach.models.MTDashboardPosition;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;

// Adapter en charge d'afficher une ligne pour chaque position (dashboard)
public class MTPositionAdapter extends ArrayAdapter<MTDashboardPosition> {

    private Activity context;
    private LayoutInflater mInflater;
    private List<MTDashboardPosition> items;

    static class ViewHolder {

        RelativeLayout adapterPositionContentLayout;
        View adapterPositionSeparator;
        ImageView adapterPositionListImageView;
        TextView adapterPositionTextView;
    }

    public MTPositionAdapter(Activity context, int layoutResourceId, List<MTDashboardPosition> items) {

        super(context, layoutResourceId, items);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up and scaled here. Otherwise the holder saved in the tag gives the
        // same children without another findViewById pass.
        if(convertView==null) {

            convertView = mInflater.inflate(R.layout.adapter_position, null);

            holder = new ViewHolder();

            // content layout
            holder.adapterPositionContentLayout = (RelativeLayout) convertView.findViewById(R.id.adapterPositionContentLayout);
            // Scaling happens only at inflation, so a recycled row is never scaled a second time.
            MTUtils.scaleView(context, holder.adapterPositionContentLayout, MTUtils.LayoutType.RelativeLayout);

            // separator
            holder.adapterPositionSeparator = convertView.findViewById(R.id.adapterPositionSeparator);
            MTUtils.scaleView(context, holder.adapterPositionSeparator, MTUtils.LayoutType.RelativeLayout);

            // list image view
            holder.adapterPositionListImageView = (ImageView) convertView.findViewById(R.id.adapterPositionListImageView);
            MTUtils.scaleView(context, holder.adapterPositionListImageView, MTUtils.LayoutType.RelativeLayout);

            // text view
            holder.adapterPositionTextView = (TextView) convertView.findViewById(R.id.adapterPositionTextView);
            MTUtils.scaleView(context, holder.adapterPositionTextView, MTUtils.LayoutType.RelativeLayout);
            holder.adapterPositionTextView.setTypeface(MTFonts.getOpenSemibold(context));

            // The holder is attached so the else branch can recover it when this view comes back
            // as convertView.
            convertView.setTag(holder);

        }
        else {

            holder = (ViewHolder) convertView.getTag();

        }

        // Rows map one to one onto items, so position indexes the same list the ArrayAdapter was
        // built with.
        MTDashboardPosition currentPosition = items.get(position);
        String nomPos = currentPosition.getName();
        if(nomPos!=null) {
            holder.adapterPositionTextView.setText(nomPos);
        }

        // A negative id hides the icon and pulls the text left to a scaled 10. An id of zero or
        // more shows the icon and indents the text to a scaled 45 to leave room for it. Both
        // branches set the margin because a recycled row may carry the other case's value.
        if(currentPosition.getIdPosition()<0) {

            holder.adapterPositionListImageView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.adapterPositionTextView.getLayoutParams();
            params.leftMargin = MTUtils.getRatioForHeight(context, 10);

        }
        else {

            holder.adapterPositionListImageView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.adapterPositionTextView.getLayoutParams();
            params.leftMargin = MTUtils.getRatioForHeight(context, 45);

        }

        return convertView;
    }
}
