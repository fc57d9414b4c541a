/*
 * Shows one alarm row: its time, a recurrence label and an on/off clock icon, all read from the
 * MTAlarm it is given. construct inflates view_alarm, scales and styles the children, and wires
 * two taps. Tapping the text asks the owning MTAddAlarmView to edit this alarm. Tapping the icon
 * flips the alarm's active flag, stores it through MTAlarmDAO, then lets the add-alarm view and
 * the main activity refresh. reloadDatas copies the alarm into the views, so it must run after
 * construct has filled the view fields, and updateAlarm reruns it.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTAlarm;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

/**
 * Vue d'une alarme
 */
public class MTAlarmView extends RelativeLayout {

    private MTMainActivity activity;
    private MTAlarm alarm;
    private MTAddAlarmView addAlarmView;

    // Layout
    private TextView viewAlarmDateTextView;
    private TextView viewAlarmRecurrencyTextView;
    private ImageView viewAlarmImageView;

    // Contructeur
    public MTAlarmView(MTMainActivity activity, AttributeSet attr) {
        // Built from XML, the alarm stays null, so reloadDatas leaves the inflated defaults in
        // place.
        super(activity, attr);
        this.activity = activity;
        construct();
        reloadDatas();
    }

    /**
     * The alarm and its owning add-alarm view are stored before construct and reloadDatas, which
     * both read them.
     */
    public MTAlarmView(MTMainActivity activity, MTAlarm _alarm, MTAddAlarmView _addAlarmView) {
        super(activity);
        this.activity = activity;
        alarm = _alarm;
        addAlarmView = _addAlarmView;
        construct();
        reloadDatas();
    }

    // Construction de la vue
    private void construct() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this lets the findViewById calls below find the inflated children.
        inflater.inflate(R.layout.view_alarm, this, true);

        viewAlarmDateTextView = (TextView)findViewById(R.id.viewAlarmDateTextView);
        MTUtils.scaleView(activity, viewAlarmDateTextView, MTUtils.LayoutType.LinearLayout);
        viewAlarmDateTextView.setTypeface(MTFonts.getOpenLight(activity));

        viewAlarmRecurrencyTextView = (TextView)findViewById(R.id.viewAlarmRecurrencyTextView);
        MTUtils.scaleView(activity, viewAlarmRecurrencyTextView, MTUtils.LayoutType.LinearLayout);
        viewAlarmRecurrencyTextView.setTypeface(MTFonts.getOpenLight(activity));

        viewAlarmImageView = (ImageView)findViewById(R.id.viewAlarmImageView);
        MTUtils.scaleView(activity, viewAlarmImageView, MTUtils.LayoutType.RelativeLayout);

        View viewAlarmSeparator = (View)findViewById(R.id.viewAlarmSeparator);
        MTUtils.scaleView(activity, viewAlarmSeparator, MTUtils.LayoutType.RelativeLayout);

        // Modifier l'heure
        LinearLayout alarmTextLayout=(LinearLayout)findViewById(R.id.viewAlarmTextLayout);
        alarmTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an owning add-alarm view the tap is ignored; this row is passed so the
                // editor knows which row shows the alarm.
                if (addAlarmView != null)
                    addAlarmView.modifyAction(alarm, MTAlarmView.this);
            }
        });

        // Activer / désactiver l'alarme
        viewAlarmImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching an inactive alarm on needs isCanAdd() to be true; switching an active
                // one off is always let through. For example, with isCanAdd() false an active
                // alarm still turns off, but an inactive one stays off.
                if (!addAlarmView.isCanAdd() && !alarm.isActive())
                    return;

                alarm.setActive(!alarm.isActive());
                // The icon is reset right after the flip so it matches the new state.
                viewAlarmImageView.setBackgroundResource(alarm.isActive() ? R.drawable.logo_reveil : R.drawable.logo_reveil_off);

                MTAlarmDAO.updateAlarm(activity, alarm);

                // Both refreshes come after the new state has been stored.
                addAlarmView.updateAddAction();
                activity.addAlarm();
            }
        });
    }

    // Recharger les valeurs
    private void reloadDatas() {
        if (alarm != null) {
            viewAlarmDateTextView.setText(alarm.getTime());

            // Every switch branch overwrites this value.
            String recurrencyText = "" ;
            // Repeat codes: 1 gives tous_jour_semaine, 2 gives tous_jour_week_end, 3 gives
            // ne_pas_repeter. Any other code, such as 0, also gives tous_jour_semaine.
            switch (alarm.getRepeat()) {
                case 1:
                    recurrencyText = getResources().getString(R.string.tous_jour_semaine);
                    break;

                case 2:
                    recurrencyText = getResources().getString(R.string.tous_jour_week_end);
                    break;

                case 3:
                    recurrencyText = getResources().getString(R.string.ne_pas_repeter);
                    break;

                default:
                    recurrencyText = getResources().getString(R.string.tous_jour_semaine);
                    break;
            }

            viewAlarmRecurrencyTextView.setText(recurrencyText);
            viewAlarmImageView.setBackgroundResource(alarm.isActive() ? R.drawable.logo_reveil : R.drawable.logo_reveil_off);
        }
    }

    // Mettre l'alarm à jour
    public void updateAlarm(MTAlarm _alarm) {
        // A null alarm is ignored and the row keeps showing the previous one.
        if (_alarm != null) {
            alarm = _alarm;
            reloadDatas();
        }
    }
}
