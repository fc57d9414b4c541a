/*
 * Lists the users stored on a device, one row each, with text such as "P1 : name" where the "P<n>
 * : " prefix is drawn in a semibold typeface. Binding a row also writes back into the
 * DeviceUserInfo objects. A null or empty user name is replaced by a numbered default name, and
 * the user number is set to the one-based position. Rows are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lifesense.ble.bean.DeviceUserInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;

/*
 * Adapter per la lista degli utenti del dispositivo
 */
public class MTUserInfoAdapter extends ArrayAdapter<DeviceUserInfo> {
    /**
     * The same list is given to the superclass. getView changes its elements in place, so other
     * code holding this list sees the filled-in names and numbers.
     */
    private List<DeviceUserInfo> items;
    private Activity context;
    private LayoutInflater mInflater;

    public MTUserInfoAdapter(Activity context, int resource, List<DeviceUserInfo> items) {
        super(context, resource, items);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_user_info, null);

            holder = new ViewHolder();
            holder.adapterUserInfoContentLayout = (RelativeLayout) convertView.findViewById(R.id.adapterUserInfoContentLayout);
            MTUtils.scaleView(this.context, holder.adapterUserInfoContentLayout, MTUtils.LayoutType.RelativeLayout);
            holder.adapterUserInfoSeparator = convertView.findViewById(R.id.adapterUserInfoSeparator);
            MTUtils.scaleView(this.context, holder.adapterUserInfoSeparator, MTUtils.LayoutType.RelativeLayout);
            holder.adapterUserInfoListImageView = (ImageView) convertView.findViewById(R.id.adapterUserInfoListImageView);
            MTUtils.scaleView(this.context, holder.adapterUserInfoListImageView, MTUtils.LayoutType.RelativeLayout);
            holder.adapterUserInfoTextView = (TextView) convertView.findViewById(R.id.adapterUserInfoTextView);
            MTUtils.scaleView(this.context, holder.adapterUserInfoTextView, MTUtils.LayoutType.RelativeLayout);
            holder.adapterUserInfoTextView.setTypeface(MTFonts.getOpenLight(this.context));

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null or empty name is replaced with the profil_numero string, formatted with the
        // one-based position. For example, a blank name at position 2 is formatted with 3, and the
        // result is stored back, so later binds find a non-empty name.
        String text = items.get(position).getUserName();
        if (text != null) {

            if (text.length() == 0) {

                // The resource string first goes through MTUtils.formatString, and only then is it
                // given to String.format with the row number as its argument.
                text  = String.format(MTUtils.formatString(this.context.getResources().getString(R.string.profil_numero)), (position + 1));
                items.get(position).setUserName(text);
            }
        }else {

            text  = String.format(MTUtils.formatString(this.context.getResources().getString(R.string.profil_numero)), (position + 1));
            items.get(position).setUserName(text);
        }

        // The number is reassigned on every bind, so it always follows the current list order
        // rather than any value the device reported.
        items.get(position).setUserNumber(position + 1);

        // For example, position 0 gives the prefix "P1 : ".
        String prefix = "P" + (position + 1) + " : ";
        String U = prefix + text;

        if (text != null) {

            SpannableStringBuilder builder = new SpannableStringBuilder(U);
            MTCustomTypefaceSpan section = new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(this.context));
            // The span covers the range from 0 up to prefix.length(), so only the "P<n> : " part
            // gets the semibold face; the name keeps the light typeface set when the row was
            // inflated.
            builder.setSpan(section, 0, prefix.length(), 0);
            holder.adapterUserInfoTextView.setText(builder);
        }

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout adapterUserInfoContentLayout;
        View adapterUserInfoSeparator;
        ImageView adapterUserInfoListImageView;
        TextView adapterUserInfoTextView;
    }
}
