/*
 * Shows live weight readings from a kitchen scale in a popup and hands the weighed amount to an
 * MTQuantityView. construct() inflates popup_kitchen_scale, sets Cancel and Validate buttons,
 * styles the title and text views, and installs the button listener. Only when a nutrition
 * fragment was given does it register a weight listener on the activity and then call
 * initDetection() on the fragment. Each reading is stored in currentWeight as grams and shown as
 * received. Validate passes currentWeight to the quantity view, Cancel passes 0, and both close
 * the popup.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lifesense.ble.bean.KitchenScaleData;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTPopupKitchenScale extends MTPopupView {
    private MTMainActivity activity;
    /**
     * Latest reading in grams; it stays 0.0 until a reading arrives, so validating before any
     * reading sends 0.
     */
    private double currentWeight = 0.0;
    /**
     * Only the three-argument constructor sets these two; with the other constructors no scale
     * detection is started.
     */
    private MTDashboardNutritionFragment dashboardNutrition;
    private MTQuantityView view;

    private TextView popupKitchenScaleQuantityTextView;
    private TextView popupKitchenScaleValueTextView;

    /** Listener **/
    public interface MTPopupKitchenListener
    {
        public void doneAction(int value);
        public void cancelAction();
    }
    private MTPopupKitchenListener onEndListener;
    public MTPopupKitchenListener getOnEndListener() {
        return onEndListener;
    }
    public void setOnEndListener(MTPopupKitchenListener onEndListener) {
        this.onEndListener = onEndListener;
    }

    public MTPopupKitchenScale(MTMainActivity activitySetter)
    {
        super(activitySetter);
        activity = activitySetter;
        construct();
    }
    public MTPopupKitchenScale(MTMainActivity activitySetter, AttributeSet attrs)
    {
        super(activitySetter, attrs);
        activity = activitySetter;
        construct();
    }
    public MTPopupKitchenScale(MTMainActivity activitySetter, MTDashboardNutritionFragment dashboardNutritionSetter, MTQuantityView viewSetter)
    {
        super(activitySetter);
        activity = activitySetter;
        dashboardNutrition = dashboardNutritionSetter;
        view = viewSetter;
        construct();
    }
    protected void construct()
    {
        //Récupération du layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popup_kitchen_scale, this, true);
        super.construct();

        //Modification texte des boutons
        setButtonsText(getResources().getString(R.string.annuler), getResources().getString(R.string.valider), true);

        //Style
        getPopupNavLayout().setBackgroundResource(R.layout.corner_header);

        //Mise en forme titre
        getPopupNavTitleTextView().setTypeface(MTFonts.getOpenSemibold(activity));
        getPopupNavTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 19));
        getPopupNavTitleTextView().setText(getResources().getString(R.string.peser_quantite));

        LinearLayout layout = (LinearLayout)findViewById(R.id.popupKitchenScaleLayout);
        // The LayoutType passed to scaleView names the kind of parent layout the view sits in:
        // RelativeLayout here, LinearLayout for the text views below.
        MTUtils.scaleView(activity, layout, MTUtils.LayoutType.RelativeLayout);

        // Quantité
        popupKitchenScaleQuantityTextView = (TextView)findViewById(R.id.popupKitchenScaleQuantityTextView);
        MTUtils.scaleView(activity, popupKitchenScaleQuantityTextView, MTUtils.LayoutType.LinearLayout);
        popupKitchenScaleQuantityTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // Affichage valeur poids
        popupKitchenScaleValueTextView = (TextView)findViewById(R.id.popupKitchenScaleValueTextView);
        MTUtils.scaleView(activity, popupKitchenScaleValueTextView, MTUtils.LayoutType.LinearLayout);
        popupKitchenScaleValueTextView.setTypeface(MTFonts.getOpenLight(activity));
        // Placeholder shown until the first reading replaces it.
        popupKitchenScaleValueTextView.setText("0 " + getResources().getString(R.string.g));

        // Both buttons close the popup after updating the quantity view: positive sends the last
        // reading, negative resets it to 0.
        setOnPopupListener(new MTPopupListener() {
            @Override
            public void positiveAction(MTPopupView popup) {
                view.updateWeight(currentWeight);
                close(true);
            }

            @Override
            public void negativeAction(MTPopupView popup) {
                view.updateWeight(0);
                close(true);
            }
        });

        // The listener is set on the activity before initDetection() is called, so the popup is
        // already listening when detection begins.
        if(dashboardNutrition != null){
            activity.setOnUpdateValuesListener(new MTMainActivity.MTKitchenUpdateListener() {
                @Override
                public void updateWeight(KitchenScaleData data) {

                    // The match is case-sensitive. Ounces are converted with 28.348688873 g per
                    // ounce, so 2.5 OZ stores 70.87 g. Any other unit is taken as grams.
                    if(data.getUnit().contains("OZ")){
                        currentWeight = data.getWeight()*28.348688873;
                    }else{
                        currentWeight = data.getWeight();
                    }
                    // The label shows the scale's own value and unit with two decimals in the
                    // default locale, such as 2.50 OZ, while currentWeight holds the value
                    // converted to grams.
                    popupKitchenScaleValueTextView.setText(String.format("%.2f", data.getWeight()) + " " + data.getUnit());
                }
            });
            dashboardNutrition.initDetection();
        }
    }


}
