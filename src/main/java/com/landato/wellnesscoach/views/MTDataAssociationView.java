/*
 * Shows the records waiting to be assigned to a user and lets the person pick an owner for each
 * before saving. reloadDatas queries the weights, pedometers and tensions stored under the
 * placeholder user id "0", plus new sleep records, then sets the counter text and header
 * visibility and adds one MTAssociationView row per record. saveAction walks those rows, keeps the
 * ones whose chosen user is not "0", stamps that user's id on each record, and passes four lists
 * to the activity before closing the navigation view. construct must run before reloadDatas, which
 * relies on the views it looks up.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTDataAssociationView extends RelativeLayout {

    /**
     * Serves both as the context for inflation and resources and as the receiver of the saved
     * records and the navigation call.
     */
    private MTMainActivity activity;

    /**
     * Container for the association rows; saveAction reads its children back, so the rows added by
     * reloadDatas are the only source of what gets saved.
     */
    private LinearLayout viewDataAssociationLayout;
    private TextView viewDataAssociationWaitTextView;
    private RelativeLayout viewDataAssociationTopLayout;

    private View viewDatasAssociationSecondSeparator;
    private RelativeLayout viewDataAssociationSaveLayout;

    public MTDataAssociationView(MTMainActivity activity) {
        super(activity);
        this.activity = activity;

        // construct must come first, because reloadDatas uses the container, counter text and
        // header views looked up there.
        construct();
        reloadDatas();
    }

    public MTDataAssociationView(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;

        construct();
        reloadDatas();
    }

    private void construct() {
        // On récupère l'inflateur
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout is inflated directly inside this
        // RelativeLayout, so the findViewById calls below search it.
        layoutInflater.inflate(R.layout.view_data_association, this, true);

        viewDataAssociationLayout = (LinearLayout) findViewById(R.id.viewDataAssociationLayout);
        MTUtils.scaleView(activity, viewDataAssociationLayout, MTUtils.LayoutType.LinearLayout);

        viewDataAssociationWaitTextView = (TextView) findViewById(R.id.viewDataAssociationWaitTextView);
        MTUtils.scaleView(activity, viewDataAssociationWaitTextView, MTUtils.LayoutType.LinearLayout);
        viewDataAssociationWaitTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        View v = (View)findViewById(R.id.viewDatasAssociationFirstSeparator);
        MTUtils.scaleView(activity, v, MTUtils.LayoutType.LinearLayout);

        viewDataAssociationTopLayout = (RelativeLayout) findViewById(R.id.viewDataAssociationTopLayout);
        MTUtils.scaleView(activity, viewDataAssociationTopLayout, MTUtils.LayoutType.LinearLayout);

        TextView tv = (TextView)findViewById(R.id.viewDataAssociationTopLeftTextView);
        MTUtils.scaleView(activity, tv, MTUtils.LayoutType.RelativeLayout);
        tv.setTypeface(MTFonts.getOpenLight(activity));

        tv = (TextView)findViewById(R.id.viewDataAssociationTopRightTextView);
        MTUtils.scaleView(activity, tv, MTUtils.LayoutType.RelativeLayout);
        tv.setTypeface(MTFonts.getOpenLight(activity));

        viewDatasAssociationSecondSeparator = (View)findViewById(R.id.viewDatasAssociationSecondSeparator);
        MTUtils.scaleView(activity, viewDatasAssociationSecondSeparator, MTUtils.LayoutType.LinearLayout);

        viewDataAssociationSaveLayout = (RelativeLayout)findViewById(R.id.viewDataAssociationSaveLayout);
        MTUtils.scaleView(activity, viewDataAssociationSaveLayout, MTUtils.LayoutType.LinearLayout);

        TextView saveTextView = (TextView)findViewById(R.id.viewDataAssociationSaveTextView);
        MTUtils.scaleView(activity, saveTextView, MTUtils.LayoutType.RelativeLayout);
        saveTextView.setTypeface(MTFonts.getMisoBold(activity));
        // The save text is the only trigger for saveAction.
        saveTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAction();
            }
        });
    }

    private void saveAction() {
        ArrayList<MTWeight> weightsArray = new ArrayList<MTWeight>();
        ArrayList<MTSleep> sleepsArray = new ArrayList<MTSleep>();
        ArrayList<MTPedometer> pedometersArray = new ArrayList<MTPedometer>();
        ArrayList<MTTension> tensionsArray = new ArrayList<MTTension>();

        // Only MTAssociationView children are read; any other view in the container is ignored.
        for (int i=0;i<viewDataAssociationLayout.getChildCount();i++) {
            if (viewDataAssociationLayout.getChildAt(i) instanceof MTAssociationView) {
                MTAssociationView associationView = (MTAssociationView)viewDataAssociationLayout.getChildAt(i);
                // Rows with no user chosen, or still on the placeholder id "0", are skipped and
                // their records are not sent.
                if (associationView.getCurrentUser() != null && !associationView.getCurrentUser().getIdUser().equals("0")) {
                    // The checks run in the order weight, pedometer, sleep, tension, so a row
                    // yields at most one record, of the first non-null kind.
                    if (associationView.getWeight() != null) {
                        //Un poids
                        MTWeight w = associationView.getWeight();
                        // The weight value is passed through
                        // MTUnitUtils.recoverValueByStandartUnit with the "Weight" key and written
                        // back into the same object before it is queued.
                        w.setWeight(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", w.getWeight()));
                        w.setIdUser(associationView.getCurrentUser().getIdUser());
                        weightsArray.add(w);
                    } else if (associationView.getPedometer() != null) {
                        //Un nombre de pas
                        MTPedometer p = associationView.getPedometer();
                        p.setIdUser(associationView.getCurrentUser().getIdUser());
                        pedometersArray.add(p);
                    } else if (associationView.getSleep() != null) {
                        //Un temps de sommeil
                        MTSleep s = associationView.getSleep();
                        s.setIdUser(associationView.getCurrentUser().getIdUser());
                        sleepsArray.add(s);
                    } else if (associationView.getTension() != null) {
                        //Une tension
                        MTTension t = associationView.getTension();
                        t.setIdUser(associationView.getCurrentUser().getIdUser());
                        tensionsArray.add(t);
                    }
                }
            }
        }

        MTUser user = new MTUser();
        user.setIdUser("0");
        user.setLastname(getResources().getString(R.string.effacer_cette_donnee));

        //On sauvegarde les poids etc...
        if (activity != null)
            activity.associatesDatas(weightsArray, sleepsArray, pedometersArray, tensionsArray);

        // Runs after the lists are handed over, so the view closes even when every list was empty.
        activity.removeViewNav();
    }

    public void reloadDatas() {
        // Clearing first lets this method run again without duplicating rows.
        viewDataAssociationLayout.removeAllViews();

        int count = 0;

        // The placeholder user with id "0" is the query key for records not yet assigned; sleeps
        // come from a separate DAO method that takes no user.
        MTUser sender = new MTUser();
        sender.setIdUser("0");

        ArrayList<MTWeight> weightsArray = MTWeightDAO.getWeightForUser(activity, sender);
        ArrayList<MTSleep> sleepsArray = MTSleepDAO.getSleepForNewDatasFoundsWithdUser(activity);
        ArrayList<MTPedometer> pedometersArray = MTPedometerDAO.getNewPedometersForUser(activity, sender);
        ArrayList<MTTension> tensionsArray = MTTensionDAO.getTensionsForUser(activity,  sender);

        // Only non-null, non-empty lists add to the count: two weights and one tension with no
        // sleeps or pedometers give 3.
        if (weightsArray != null && weightsArray.size() > 0) {
            count = count + weightsArray.size();
        }
        if (sleepsArray != null && sleepsArray.size() > 0) {
            count = count + sleepsArray.size();
        }
        if (pedometersArray != null && pedometersArray.size() > 0) {
            count = count + pedometersArray.size();
        }
        if (tensionsArray != null && tensionsArray.size() > 0) {
            count = count + tensionsArray.size();
        }

        //Entête et bouton de sauvegarde seulement si des données sont en attente
        if (count > 0) {
            // The header, save button and second separator are shown only when count is positive;
            // with zero pending records only the counter text remains.
            viewDataAssociationTopLayout.setVisibility(RelativeLayout.VISIBLE);
            viewDataAssociationSaveLayout.setVisibility(RelativeLayout.VISIBLE);
            viewDatasAssociationSecondSeparator.setVisibility(View.VISIBLE);
        } else {
            viewDataAssociationTopLayout.setVisibility(RelativeLayout.GONE);
            viewDataAssociationSaveLayout.setVisibility(RelativeLayout.GONE);
            viewDatasAssociationSecondSeparator.setVisibility(View.GONE);
        }

        // The text is built as the number, a space, the singular or plural word, a space and the
        // pending label. A count of 0 or 1 takes the singular donnee string, and anything above 1
        // takes donnees.
        String str = String.valueOf(count) + " ";
        if (count > 1)
            str += getResources().getString(R.string.donnees);
        else
            str += getResources().getString(R.string.donnee);
        str += " ";
        str += getResources().getString(R.string.en_attente_association);

        viewDataAssociationWaitTextView.setText(str);

        //Si des poids sont trouvés
        if (weightsArray != null && weightsArray.size() > 0) {
            // Rows are added with weights first, then sleeps, tensions and pedometers; saveAction
            // sees them in this order, not the order used in the count above.
            for (MTWeight w : weightsArray) {
                // Each row fills the container width and wraps its content height.
                LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                MTAssociationView associationView = new MTAssociationView(activity);
                associationView.loadWithWeight(w);
                associationView.setLayoutParams(lprams);

                viewDataAssociationLayout.addView(associationView);
            }
        }

        //Si des temps de sommeil sont trouvés
        if (sleepsArray != null && sleepsArray.size() > 0) {
            for (MTSleep s : sleepsArray) {
                LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                MTAssociationView associationView = new MTAssociationView(activity);
                associationView.loadWithSleep(s);
                associationView.setLayoutParams(lprams);

                viewDataAssociationLayout.addView(associationView);
            }
        }

        //Si des tensions sont trouvés
        if (tensionsArray != null && tensionsArray.size() > 0) {
            for (MTTension t : tensionsArray) {
                LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                MTAssociationView associationView = new MTAssociationView(activity);
                associationView.loadWithTension(t);
                associationView.setLayoutParams(lprams);

                viewDataAssociationLayout.addView(associationView);
            }
        }

        //Si des nombres de pas sont trouvés
        if (pedometersArray != null && pedometersArray.size() > 0) {
            for (MTPedometer p : pedometersArray) {
                LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                MTAssociationView associationView = new MTAssociationView(activity);
                associationView.loadWithPedometer(p);
                associationView.setLayoutParams(lprams);

                viewDataAssociationLayout.addView(associationView);
            }
        }
    }
}
