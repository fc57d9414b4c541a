/*
 * Draws a horizontal scale of four coloured bars, with a circular marker placed along it by the
 * value passed in as imc. The code-built constructor stores imc and size and then calls
 * construct(). construct() inflates and scales the children and already positions the marker;
 * reloadDatas() then sizes the bars from size. The XML constructor leaves both fields at zero, so
 * the marker is hidden and the bars keep their inflated widths. updateImcValue can be called later
 * to move the marker without rebuilding the view.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTImcView extends RelativeLayout {

	private MTMainActivity	activity;
	/**
	 * The four fractions add up to 1.00, so together the bars span size pixels; changing one means
	 * rebalancing the others.
	 */
	private final double	PART_BLUE	= 0.26;
	private final double PART_GREEN = 0.31;
	private final double PART_YELLOW = 0.24;
	private final double PART_RED = 0.19;
	private float imc;
	private float size;
	private ImageView viewImcBlueImageView;
	private ImageView viewImcGreenImageView;
	private ImageView viewImcYellowImageView;
	private ImageView viewImcRedImageView;
	private ImageView viewImcCircleImageView;

	public MTImcView(MTMainActivity activity, float imc, float size)
	{
		super(activity);
		this.activity = activity;
		this.imc = imc;
		this.size = size;
		construct();
		reloadDatas();

	} // Constructeur appelé de code

	public MTImcView(MTMainActivity activity, AttributeSet attrs)
	{
		super(activity, attrs);
		this.activity = activity;
		construct();
        reloadDatas();
	} // Constructeur appelé à partir du xml


	private void construct() {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_imc, this, true);

		viewImcBlueImageView = (ImageView) findViewById(R.id.viewImcBlueImageView);
		MTUtils.scaleView(activity, viewImcBlueImageView, LayoutType.LinearLayout);

		viewImcGreenImageView = (ImageView) findViewById(R.id.viewImcGreenImageView);
		MTUtils.scaleView(activity, viewImcGreenImageView, LayoutType.LinearLayout);

		viewImcYellowImageView = (ImageView) findViewById(R.id.viewImcYellowImageView);
		MTUtils.scaleView(activity, viewImcYellowImageView, LayoutType.LinearLayout);

		viewImcRedImageView = (ImageView) findViewById(R.id.viewImcRedImageView);
		MTUtils.scaleView(activity, viewImcRedImageView, LayoutType.LinearLayout);

		viewImcCircleImageView = (ImageView) findViewById(R.id.viewImcCircleImageView);
		MTUtils.scaleView(activity, viewImcCircleImageView, LayoutType.RelativeLayout);

        // This runs before reloadDatas and uses the size already stored by the code constructor,
        // since the margin depends on it.
        updateImcValue(imc);
	}

    private void reloadDatas()
    {
        // With size zero, as after the XML constructor, the widths stay as inflated.
        if(size > 0)
        {

            // Each cast truncates, so the total can fall a few pixels short: size 333 gives 103 +
            // 86 + 79 + 63 = 331.
            int green_val = (int) (size * PART_GREEN);
            int blue_val = (int) (size * PART_BLUE);
            int yellow_val = (int) (size * PART_YELLOW);
            int red_val = (int) (size * PART_RED);

            LinearLayout.LayoutParams params;

            params = (LinearLayout.LayoutParams)viewImcGreenImageView.getLayoutParams();
            params.width = green_val;

            params = (LinearLayout.LayoutParams)viewImcBlueImageView.getLayoutParams();
            params.width = blue_val;

            params = (LinearLayout.LayoutParams)viewImcYellowImageView.getLayoutParams();
            params.width = yellow_val;

            params = (LinearLayout.LayoutParams)viewImcRedImageView.getLayoutParams();
            params.width = red_val;
        }
    }

	public void updateImcValue(float imc) {

		// Zero or negative values hide the marker instead of placing it.
		if (imc > 0)
		{
			viewImcCircleImageView.setVisibility(VISIBLE);

			// Clamping keeps the marker inside the 13..34 span of the scale. Only the parameter
			// changes; the imc field keeps its constructor value.
			if (imc > 34)
				imc = 34;
			if (imc < 13)
				imc = 13;

			// The 21 units between 13 and 34 share the width left after subtracting
			// MTUtils.getRatioForHeight(activity,10). The per-unit step uses integer division, so
			// if that width is 310 the step is 14, and a value of 20 gives a left margin of 7 * 14
			// = 98.
			int marginCircle = (int) ((imc - 13) * (((int) (size - MTUtils.getRatioForHeight(activity,10)) / 21)));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewImcCircleImageView.getLayoutParams();
			params.leftMargin = marginCircle;
			viewImcCircleImageView.setLayoutParams(params);
		}
		else
			viewImcCircleImageView.setVisibility(GONE);
	}
}
