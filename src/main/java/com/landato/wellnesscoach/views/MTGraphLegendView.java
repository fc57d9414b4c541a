/*
 * Builds a horizontal row of equal-width legend entries, each pairing a colour marker with a text
 * label, and rebuilds the row from scratch on every load call. loadDatas stacks a coloured strip
 * over a gray text cell, while loadWeightsDatas places a drawable found by name beside a
 * left-aligned label. All sizes go through getRatioForHeight with the stored activity.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTGraphLegendView extends LinearLayout
{
    private MTMainActivity activity;


    public MTGraphLegendView (MTMainActivity context)
    {
        super(context);
        this.activity = context;

        construct();
    }

    public MTGraphLegendView(Context context, AttributeSet set)
    {
        super(context,set);
        // Casts the context, so the view must be inflated inside an MTMainActivity or this throws
        // ClassCastException.
        this.activity = (MTMainActivity)context;

        construct();
    }


    private void construct()
    {
        this.setOrientation(HORIZONTAL);
    }

    /**
     * Takes colors before labels, the reverse of loadWeightsDatas; colors is indexed in step with
     * labels and needs at least as many entries.
     */
    public void loadDatas(ArrayList<Integer> colors, ArrayList<String> labels,int graphMode)
    {
        // Clears earlier entries so repeated calls replace the legend rather than append to it.
        removeAllViews();
        for (int i =0;i<labels.size();i++)
        {
            LinearLayout box = new LinearLayout(activity);
            // Zero width with weight 1 shares the row equally; every box after the first gets a
            // 1-unit left gap.
            LayoutParams params = new LayoutParams(0,LayoutParams.MATCH_PARENT);
            params.weight = 1;
            if (i>0)
                params.leftMargin = MTUtils.getRatioForHeight(this.activity,1);
            box.setLayoutParams(params);
            box.setOrientation(LinearLayout.VERTICAL);
            addView(box);

            //Couleur du haut
            View line1 = new View(activity);
            // A 5-unit strip in the entry's colour sits above the label, which fills the rest of
            // the box.
            line1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,MTUtils.getRatioForHeight(this.activity,5)));
            line1.setBackgroundColor(colors.get(i));
            box.addView(line1);

            //Couleur du bas
            TextView label = new TextView(activity);
            label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            label.setBackgroundColor(this.getResources().getColor(R.color.gray_medium));
            label.setTypeface(MTFonts.getOpenSemibold(activity));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX,MTUtils.getRatioForHeight(this.activity,9));
            label.setPaintFlags(label.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            label.setGravity(Gravity.CENTER);

            label.setText(labels.get(i));
            box.addView(label);
        }
    }

    /**
     * Labels come first here; each colors value only selects a drawable name.
     */
    public void loadWeightsDatas(ArrayList<String> labels, ArrayList<Integer> colors,int graphMode)
    {
        removeAllViews();
        for (int i =0;i<labels.size();i++)
        {
            LinearLayout box = new LinearLayout(activity);
            LayoutParams params = new LayoutParams(0,LayoutParams.MATCH_PARENT);
            params.weight = 1;
            if (i>0)
                params.leftMargin = MTUtils.getRatioForHeight(this.activity,1);
            box.setLayoutParams(params);
            box.setOrientation(LinearLayout.HORIZONTAL);
            addView(box);


            //Couleur du haut
            String imgNamed = "couleur_poids_"+colors.get(i);
            // A value of 3 looks up couleur_poids_3; a lookup returning 0 or less adds no image,
            // and the entry shows text only.
            int id = MTUtils.getDrawableResourceByName(this.activity,imgNamed);
            if (id>0)
            {
                ImageView img = new ImageView(activity);
                LayoutParams paramsImg = new LayoutParams(MTUtils.getRatioForHeight(this.activity,20),MTUtils.getRatioForHeight(this.activity,20));
                paramsImg.gravity = Gravity.CENTER_VERTICAL;
                img.setLayoutParams(paramsImg);
                img.setBackgroundResource(id);
                box.addView(img);
            }


            //Couleur du bas
            TextView label = new TextView(activity);
            label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            label.setTypeface(MTFonts.getOpenSemibold(activity));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX,MTUtils.getRatioForHeight(this.activity,11));
            label.setPaintFlags(label.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            label.setText(labels.get(i));
            box.addView(label);
        }
    }

}
