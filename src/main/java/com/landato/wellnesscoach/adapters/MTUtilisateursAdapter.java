/*
 * Shows the app's users as rows reading "firstname lastname", with a separator line above every
 * row except the first. Each row's cross icon asks the owning fragment to delete the user at that
 * row's position. This happens only when the fragment is an MTReglagesFragment; with any other
 * fragment, or null, the click does nothing. Rows are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.landato.wellnesscoach.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.fragments.MTReglagesFragment;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;

/*
 * Adapter per la lista degli utilisateurs
 */
public class MTUtilisateursAdapter extends ArrayAdapter<MTUser> {
    private List<MTUser> items;
    private Activity context;
    private LayoutInflater mInflater;
    /**
     * Held only to forward delete requests; it is checked with instanceof at click time, not when
     * the adapter is built.
     */
    private Fragment fragment;

    public MTUtilisateursAdapter(Activity context, int resource, List<MTUser> items, Fragment fragment) {
        super(context, resource, items);
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_utilisateurs, null);

            holder = new ViewHolder();
            holder.adapterUtilisateursContentLayout = (RelativeLayout) convertView.findViewById(R.id.adapterUtilisateursContentLayout);
            MTUtils.scaleView(this.context, holder.adapterUtilisateursContentLayout, MTUtils.LayoutType.RelativeLayout);
            holder.adapterUtilisateursSeparator = convertView.findViewById(R.id.adapterUtilisateursSeparator);
            MTUtils.scaleView(this.context, holder.adapterUtilisateursSeparator, MTUtils.LayoutType.RelativeLayout);
            holder.adapterUtilisateursPictoImageView = (ImageView) convertView.findViewById(R.id.adapterUtilisateursPictoImageView);
            MTUtils.scaleView(this.context, holder.adapterUtilisateursPictoImageView, MTUtils.LayoutType.RelativeLayout);
            holder.adapterUtilisateursTextView = (TextView) convertView.findViewById(R.id.adapterUtilisateursTextView);
            MTUtils.scaleView(this.context, holder.adapterUtilisateursTextView, MTUtils.LayoutType.RelativeLayout);
            holder.adapterUtilisateursTextView.setTypeface(MTFonts.getOpenLight(this.context));
            holder.adapterUtilisateursCrossImageView = (ImageView) convertView.findViewById(R.id.adapterUtilisateursCrossImageView);
            MTUtils.scaleView(this.context, holder.adapterUtilisateursCrossImageView, MTUtils.LayoutType.RelativeLayout);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        MTUser ligne = items.get(position);
        // The separator is hidden on the first row, so lines appear only between rows; both
        // branches are needed because recycled views keep their last visibility.
        if (position == 0) {

            holder.adapterUtilisateursSeparator.setVisibility(View.GONE);
        } else {

            holder.adapterUtilisateursSeparator.setVisibility(View.VISIBLE);
        }

        if (ligne != null) {

            // Java string concatenation renders a null first or last name as the text "null".
            holder.adapterUtilisateursTextView.setText(ligne.getFirstname() + " " + ligne.getLastname());
        }

        // A new listener is set on every bind, so a recycled row deletes the position it currently
        // shows, not the position it was first built for.
        holder.adapterUtilisateursCrossImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // instanceof is false for a null fragment, so a missing fragment simply ignores
                // the click.
                if (fragment instanceof MTReglagesFragment) {
                    ((MTReglagesFragment) fragment).deleteUtilisateurAction(position);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout adapterUtilisateursContentLayout;
        View adapterUtilisateursSeparator;
        ImageView adapterUtilisateursPictoImageView;
        TextView adapterUtilisateursTextView;
        ImageView adapterUtilisateursCrossImageView;
    }
}
