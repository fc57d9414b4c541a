/*
 * Builds the coaching entry card: it reads the user's coaching category from the database,
 * inflates view_coaching, and scales and styles its children. Its one action button logs a
 * tracking event and then pushes one of two coaching home fragments, chosen by that category. The
 * category is read only once, at construction, so a later change reaches the card only when a new
 * one is built.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTCoachingHomePersoFragment;
import com.landato.wellnesscoach.fragments.MTCoachingHomeStartFragment;
import com.landato.wellnesscoach.sqlite.MTCoachingDAO;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTCoachingView extends LinearLayout {

    private MTMainActivity activity;
    /**
     * Coaching category id for the activity's current user, as returned by MTCoachingDAO. Zero
     * selects the start screen, and any other value selects the personal home screen.
     */
    private int category;

    public MTCoachingView(MTMainActivity activity) {
        super(activity);

        this.activity = activity;

        this.construct();
    }

    public MTCoachingView(MTMainActivity activity, AttributeSet attr) {
        super(activity, attr);

        this.activity = activity;

        this.construct();
    }

    private void construct() {
        // This is the only place the category is set, and both constructors pass through here, so
        // every instance has it before the button can be tapped.
        this.category = MTCoachingDAO.getCoachingCategoryIdForUser(this.activity, this.activity.getUser());

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_coaching, this, true);

        LinearLayout viewCoachingLayout = (LinearLayout) this.findViewById(R.id.viewCoachingLayout);
        MTUtils.scaleView(this.activity, viewCoachingLayout, MTUtils.LayoutType.LinearLayout);

        ImageView viewCoachingImageView = (ImageView) this.findViewById(R.id.viewCoachingImageView);
        MTUtils.scaleView(this.activity, viewCoachingImageView, MTUtils.LayoutType.LinearLayout);

        TextView viewCoachingTitleTextView = (TextView) this.findViewById(R.id.viewCoachingTitleTextView);
        MTUtils.scaleView(this.activity, viewCoachingTitleTextView, MTUtils.LayoutType.LinearLayout);
        viewCoachingTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        TextView viewCoachingDescriptionTextView = (TextView) this.findViewById(R.id.viewCoachingDescriptionTextView);
        MTUtils.scaleView(this.activity, viewCoachingDescriptionTextView, MTUtils.LayoutType.LinearLayout);
        viewCoachingDescriptionTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        TextView viewCoachingQuestionnaireTextView = (TextView) this
                .findViewById(R.id.viewCoachingQuestionnaireTextView);
        MTUtils.scaleView(this.activity, viewCoachingQuestionnaireTextView, MTUtils.LayoutType.LinearLayout);
        viewCoachingQuestionnaireTextView.setTypeface(MTFonts.getMisoBold(this.activity));

        viewCoachingQuestionnaireTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                coachingAction();
            }
        });
    }

    /**
     * Tracks the "Coaching" view before navigating, then pushes the fragment chosen by category
     * with pushFragment, which keeps the current stack. Both branches call setFromMenu(false)
     * before the push, so the flag is set when the activity adds the fragment.
     */
    private void coachingAction() {
        MTTracking.trackView(this.activity, "Coaching");

        Fragment fragment = null;
        if (this.category == 0) {
            fragment = new MTCoachingHomeStartFragment();
            ((MTCoachingHomeStartFragment) fragment).setFromMenu(false);
        } else {
            fragment = new MTCoachingHomePersoFragment();
            ((MTCoachingHomePersoFragment) fragment).setFromMenu(false);
        }

        if (fragment != null) {
            this.activity.pushFragment(fragment, true);
        }
    }

}
