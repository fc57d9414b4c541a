/*
 * Shows a dashboard card about contacting a nutritionist, laid out differently for premium and
 * non-premium users. Both constructors inflate and style the layout in construct(), then call
 * reloadDatas(). reloadDatas() chooses which texts are visible from the activity's current user
 * and sets the contact button's click handler. A tap dials a number taken from resources for
 * premium users and opens MTPremiumFragment for everyone else.
 */
package com.landato.wellnesscoach.views;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTPremiumFragment;
import com.landato.wellnesscoach.tracker.MTTracking;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTNutritionnisteView extends LinearLayout {
    
    /**
     * Host activity; it supplies the user whose premium flag drives both the layout and the tap,
     * as well as the fragment navigation and the dialer start.
     */
    private MTMainActivity activity;

    private ImageView viewNutritionnisteImageView;
    private TextView viewNutritionnisteTitleTextView;
    private TextView viewNutritionnisteDescriptionTextView;
    private TextView viewNutritionnisteOffreTextView;
    private TextView viewNutritionnisteContacterTextView;

    public MTNutritionnisteView(MTMainActivity activity){

        super(activity);

        this.activity = activity;

        this.construct();
        this.reloadDatas();
    }
    
    public MTNutritionnisteView(MTMainActivity activity, AttributeSet attrs) {
        
        super(activity, attrs);

        this.activity = activity;

        this.construct();
        this.reloadDatas();
    }
    
    /**
     * Inflates view_nutritionniste into this view, scales each child with MTUtils.scaleView and
     * sets fonts; the views are kept in fields for reloadDatas().
     */
    private void construct() {

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_nutritionniste, this, true);


        LinearLayout nutritionnisteLayout = (LinearLayout) findViewById(R.id.viewNutritionnisteLayout);
        MTUtils.scaleView(this.activity, nutritionnisteLayout, LayoutType.LinearLayout);


        this.viewNutritionnisteImageView = (ImageView) findViewById(R.id.viewNutritionnisteImageView);
        MTUtils.scaleView(this.activity, this.viewNutritionnisteImageView, LayoutType.LinearLayout);


        this.viewNutritionnisteTitleTextView = (TextView) findViewById(R.id.viewNutritionnisteTitleTextView);
        MTUtils.scaleView(this.activity, this.viewNutritionnisteTitleTextView, LayoutType.LinearLayout);
        this.viewNutritionnisteTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));


        this.viewNutritionnisteDescriptionTextView = (TextView) findViewById(R.id.viewNutritionnisteDescriptionTextView);
        MTUtils.scaleView(this.activity, this.viewNutritionnisteDescriptionTextView, LayoutType.LinearLayout);
        this.viewNutritionnisteDescriptionTextView.setTypeface(MTFonts.getOpenLight(this.activity));


        this.viewNutritionnisteOffreTextView = (TextView) findViewById(R.id.viewNutritionnisteOffreTextView);
        MTUtils.scaleView(this.activity, this.viewNutritionnisteOffreTextView, LayoutType.LinearLayout);
        this.viewNutritionnisteOffreTextView.setTypeface(MTFonts.getOpenLight(this.activity));


        this.viewNutritionnisteContacterTextView = (TextView) findViewById(R.id.viewNutritionnisteContacterTextView);
        MTUtils.scaleView(this.activity, this.viewNutritionnisteContacterTextView, LayoutType.LinearLayout);
        this.viewNutritionnisteContacterTextView.setTypeface(MTFonts.getMisoBold(this.activity));
    }

    // Actions
    private void callAction() {

        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user. Failures, such as no app handling the intent, are caught and logged so the tap
        // does not crash the screen.
        try{

            String phoneNumber = getResources().getString(R.string.numero_vert);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            this.activity.startActivity(intent);
        }

        catch (Exception e) {

            Log.e("WellnessCoach", "exception", e);
        }
    }

    /**
     * Non-premium path of the contact tap.
     */
    private void premiumAction() {

        MTPremiumFragment premiumFragment = new MTPremiumFragment();
        this.activity.pushFragment(premiumFragment, true);
    }

    // Datas
    public void reloadDatas() {

        // With no user, visibility stays as inflated; the button text is the same in both
        // branches.
        if (this.activity.getUser() != null) {

            // Premium users see only the offer text and the contact button; the others see the
            // image, title and description instead of the offer.
            if(this.activity.getUser().isPremium()) {

                this.viewNutritionnisteContacterTextView.setText(getResources().getString(R.string.contacter_nutritionniste));

                this.viewNutritionnisteTitleTextView.setVisibility(GONE);
                this.viewNutritionnisteDescriptionTextView.setVisibility(GONE);
                this.viewNutritionnisteImageView.setVisibility(GONE);
                this.viewNutritionnisteOffreTextView.setVisibility(VISIBLE);
            }
            else {

                this.viewNutritionnisteContacterTextView.setText(getResources().getString(R.string.contacter_nutritionniste));

                this.viewNutritionnisteOffreTextView.setVisibility(GONE);
                this.viewNutritionnisteImageView.setVisibility(VISIBLE);
                this.viewNutritionnisteTitleTextView.setVisibility(VISIBLE);
                this.viewNutritionnisteDescriptionTextView.setVisibility(VISIBLE);
            }
        }

        // Listeners

        this.viewNutritionnisteContacterTextView.setOnClickListener(new View.OnClickListener() {

            // Each reload replaces the previous listener, and the premium flag is read again at
            // tap time, so a status change after the last reload still picks the matching action.
            public void onClick(View v) {

                MTTracking.trackView(activity, "Programme personnalisé");

                if(activity.getUser().isPremium())
                    callAction();

                else
                    premiumAction();
            }
        });
    }
}
