/*
 * Row view for one product that shows its name and a device picture. Each constructor stores the
 * activity and an optional MTProduct, then calls construct to inflate view_product and look up and
 * scale its children, and then calls reloadDatas to fill them. Data is written only when a product
 * was given.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTProduct;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTProductView extends RelativeLayout
{
    //Members
    private MTMainActivity activity;
    /**
     * Null when the view is built from XML attributes, so the row stays empty.
     */
    private MTProduct item;

    // Views
    private RelativeLayout viewProductContentLayout;
    private View viewProductSeparator;
    private ImageView viewProductPictoImageView;
    private TextView viewProductTextView;

    // Constructors
    public MTProductView(MTMainActivity context, AttributeSet attrs)
    {
        super(context, attrs);

        this.activity = context;

        construct();
        reloadDatas();
    }

    public MTProductView(MTMainActivity context, MTProduct item)
    {
        super(context);

        this.activity = context;
        this.item = item;

        construct();
        reloadDatas();
    }

    // Methods
    private void reloadDatas()
    {
        if (this.item != null)
        {
            // Infos
            this.viewProductTextView.setText(item.getName());

            // Picture
            String s = "device_" + item.getReference().toLowerCase(Locale.ROOT);
            // The drawable name comes from the product reference lowercased with Locale.ROOT. For
            // example, a reference of AB12 gives device_ab12 on every device locale, including
            // locales with special case rules.
            this.viewProductPictoImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(this.activity, s));
        }
    }

    /**
     * Each call inflates and attaches another copy of view_product into this layout; the
     * constructors already call it once.
     */
    public void construct()
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_product, this, true);

        this.viewProductContentLayout = (RelativeLayout)findViewById(R.id.viewProductContentLayout);
        MTUtils.scaleView(this.activity, this.viewProductContentLayout, MTUtils.LayoutType.RelativeLayout);

        this.viewProductSeparator = (View)this.findViewById(R.id.viewProductSeparator);
        MTUtils.scaleView(this.activity, this.viewProductSeparator, MTUtils.LayoutType.RelativeLayout);

        this.viewProductPictoImageView = (ImageView)this.findViewById(R.id.viewProductPictoImageView);
        MTUtils.scaleView(this.activity, this.viewProductPictoImageView, MTUtils.LayoutType.RelativeLayout);

        this.viewProductTextView = (TextView)this.findViewById(R.id.viewProductTextView);
        MTUtils.scaleView(this.activity, this.viewProductTextView, MTUtils.LayoutType.RelativeLayout);
        this.viewProductTextView.setTypeface(MTFonts.getOpenLight(activity));
    }
}
