/*
 * Shows one health reading (pedometer, sleep, tension or weight) before it is assigned to a user.
 * The row holds a device picto and name, a date, a value whose number part is drawn at double
 * size, and the avatar of the user it will be assigned to. Each loadWith method stores its
 * reading, fills the row, stamps the reading with the activity's current user id and makes that
 * user currentUser. Tapping the switch area opens MTPopupAssociationDataView with this view and
 * currentUser. refreshUser swaps the avatar, or shows a trash picto for a user whose id is "0".
 * The getters return the loaded reading.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Vue d'une donnée à associer à un user
 */
public class MTAssociationView extends RelativeLayout {

    private MTMainActivity activity;
    /**
     * Each loadWith call sets only its own reading field; the others keep whatever they held
     * before.
     */
    private MTPedometer pedometer;
    private MTSleep sleep;
    private MTTension tension;
    private MTWeight weight;
    /**
     * The user whose avatar is shown and who is handed to the association popup.
     */
    private MTUser currentUser = null;
    /**
     * Built in construct with id "0", the id that refreshUser turns into the trash picto.
     */
    private MTUser poubelleUser = null;

    // Layout
    private ImageView viewAssociationPictoImageView;
    private ImageView viewAssociationAvatarImageView;
    private TextView viewAssociationTextView;
    private TextView viewAssociationDateTextView;
    private TextView viewAssociationValueTextView;


    // Contructeur
    public MTAssociationView(MTMainActivity activity) {
        // Nothing is shown until one of the loadWith methods runs.
        super(activity);
        this.activity = activity;
        construct();
    }

    public MTAssociationView(MTMainActivity activity, AttributeSet attr) {
        super(activity, attr);
        this.activity = activity;
        construct();
    }

    // Construction de la vue
    private void construct() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this lets the findViewById calls below find the inflated children.
        inflater.inflate(R.layout.view_association, this, true);

        RelativeLayout viewAssociationContentLayout = (RelativeLayout)findViewById(R.id.viewAssociationContentLayout);
        MTUtils.scaleView(activity, viewAssociationContentLayout, MTUtils.LayoutType.RelativeLayout);

        viewAssociationPictoImageView = (ImageView)findViewById(R.id.viewAssociationPictoImageView);
        MTUtils.scaleView(activity, viewAssociationPictoImageView, MTUtils.LayoutType.RelativeLayout);

        LinearLayout viewAssociationTextLayout = (LinearLayout)findViewById(R.id.viewAssociationTextLayout);
        MTUtils.scaleView(activity, viewAssociationTextLayout, MTUtils.LayoutType.RelativeLayout);


        viewAssociationTextView = (TextView)findViewById(R.id.viewAssociationTextView);
        MTUtils.scaleView(activity, viewAssociationTextView, MTUtils.LayoutType.LinearLayout);
        viewAssociationTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        viewAssociationDateTextView  = (TextView)findViewById(R.id.viewAssociationDateTextView);
        MTUtils.scaleView(activity, viewAssociationDateTextView, MTUtils.LayoutType.LinearLayout);
        viewAssociationDateTextView.setTypeface(MTFonts.getOpenLight(activity));

        viewAssociationValueTextView  = (TextView)findViewById(R.id.viewAssociationValueTextView);
        MTUtils.scaleView(activity, viewAssociationValueTextView, MTUtils.LayoutType.LinearLayout);
        viewAssociationValueTextView.setTypeface(MTFonts.getMisoBold(activity));

        RelativeLayout viewAssociationSwitchLayout = (RelativeLayout)findViewById(R.id.viewAssociationSwitchLayout);
        MTUtils.scaleView(activity, viewAssociationSwitchLayout, MTUtils.LayoutType.RelativeLayout);

        viewAssociationAvatarImageView = (ImageView)findViewById(R.id.viewAssociationAvatarImageView);
        MTUtils.scaleView(activity, viewAssociationAvatarImageView, MTUtils.LayoutType.RelativeLayout);

        View viewAssociationSeparator = (View)findViewById(R.id.viewAssociationSeparator);
        MTUtils.scaleView(activity, viewAssociationSeparator, MTUtils.LayoutType.RelativeLayout);

        // The whole switch area opens the popup for choosing the user.
        viewAssociationSwitchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dataAction();
            }
        });

        // Poubelle
        poubelleUser = new MTUser();
        // Id "0" is the value refreshUser checks to show the trash picto instead of an avatar.
        poubelleUser.setIdUser("0");
        poubelleUser.setLastname(getResources().getString(R.string.effacer_cette_donnee));
    }

    // Afficher la popup d'association
    private void dataAction() {
        // The popup is sized to fill its parent before the activity shows it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        MTPopupAssociationDataView view = new MTPopupAssociationDataView(activity, this, currentUser);
        view.setLayoutParams(layoutParams);
        activity.showPopup(view);
    }

    // Getter / Setter
    public MTUser getCurrentUser() {
        return currentUser;
    }

    public MTPedometer getPedometer() {
        return pedometer;
    }

    public MTSleep getSleep() {
        return sleep;
    }

    public MTTension getTension() {
        return tension;
    }

    public MTWeight getWeight() {
        return weight;
    }

    // Chargement des données de la vue
    public void loadWithPedometer(MTPedometer _pedometer) {
        pedometer = _pedometer;

        // getDeviceName returns a map read through its "name" and "reference" keys. The reference
        // is lowercased with the app's current locale so it can be used in a drawable name.
        HashMap<String, String> nameIndicative = MTUtils.getDeviceName(activity, pedometer.getDevice());
        String deviceName = nameIndicative.get("name");
        String deviceReference = nameIndicative.get("reference").toLowerCase(MTUtils.getCurrentLocale(activity));

        // These specific references are mapped to the shared "activit_band" name, so they use one
        // picto. Any other reference is kept as is, so a reference "xyz" gives "device_xyz".
        if (deviceReference.contentEquals("ct42332bk") || deviceReference.contentEquals("ct42332pr")) {
            deviceReference = "activit_band";
        }
        else if (deviceReference.contentEquals("ct42332wh")) {
            deviceReference = "activit_band";
        }

        String devicePictoName = "device_" + deviceReference;
        viewAssociationPictoImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(activity, devicePictoName));

        viewAssociationTextView.setText(deviceName);

        // Date
        String dateText;

        // The stored date is parsed as year-month-day and shown again as day/month/year.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try
        {
            date = df.parse(pedometer.getDate());
        }
        catch (Exception e)
        {
            // A parse failure is only logged; date stays null and the raw string is shown instead.
            Log.e("WellnessCoach", "exception", e);
        }

        if (date != null)
        {
            df = new SimpleDateFormat("dd/MM/yyyy");
            dateText = df.format(date);
        }
        else
        {
            dateText = pedometer.getDate();
        }

        viewAssociationDateTextView.setText(dateText);

        // Valeur
        int stepValue = pedometer.getStep();
        String unit = getResources().getString(R.string.pas).toLowerCase();
        // The unit is appended with no space. If the unit reads "pas", 8500 steps give "8500pas",
        // and the span from 0 to the unit's index enlarges just the four digits.
        String stepString = stepValue + unit;
        Spannable spannable = new SpannableStringBuilder(stepString);
        spannable.setSpan(new RelativeSizeSpan(2f), 0, stepString.indexOf(unit), 0);
        viewAssociationValueTextView.setText(spannable);
        viewAssociationValueTextView.setTextColor(getResources().getColor(R.color.red_dark));

        // User
        MTUser user = activity.getUser();
        pedometer.setIdUser(user.getIdUser());
        currentUser = activity.getUser();
        viewAssociationAvatarImageView.setImageDrawable(user.getAvatarDrawable(activity));
    }

    // Chargement des données de la vue
    public void loadWithSleep(MTSleep _sleep) {
        sleep = _sleep;

        String deviceName = "";
        String devicePictoName = "";

        // The device name and picto are looked up only when the sleep has a device; otherwise both
        // stay empty strings.
        if (sleep.getDevice() != null) {
            HashMap<String, String> nameIndicative = MTUtils.getDeviceName(activity, sleep.getDevice());
            deviceName = nameIndicative.get("name");
            devicePictoName = "device_" + nameIndicative.get("reference").toLowerCase(Locale.ROOT);
        }

        viewAssociationPictoImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(activity, devicePictoName));

        viewAssociationTextView.setText(deviceName);

        // Date
        String dateText;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try
        {
            date = df.parse(sleep.getDate());
        }
        catch (Exception e)
        {
            Log.e("WellnessCoach", "exception", e);
        }

        if (date != null)
        {
            df = new SimpleDateFormat("dd/MM/yyyy");
            dateText = df.format(date);
        }
        else
        {
            dateText = sleep.getDate();
        }

        viewAssociationDateTextView.setText(dateText);

        // Valeur
        String heureText = getResources().getString(R.string.heures).toLowerCase();
        String minuteText = getResources().getString(R.string.minutes).toLowerCase();
        double sleepTime = sleep.getSleeptime();
        // The sleep time is formatted as hours and minutes by MTUtils.numberToTimeString.
        String sleepTimeText = MTUtils.numberToTimeString(activity, sleepTime, false);

        String heureUnity = heureText;
        // If the plural unit word is missing from the text but the word with every "s" removed is
        // present, the singular form is used as the marker. For example, with "heures" and the
        // text "1 heure 30 minutes", the marker becomes "heure".
        if (!sleepTimeText.contains(heureText))
            if (sleepTimeText.contains(heureText.replace("s","")))
                heureUnity = heureText.replace("s","");


        String minuteUnity = minuteText;
        if (!sleepTimeText.contains(minuteText))
            if (sleepTimeText.contains(minuteText.replace("s","")))
                minuteUnity = minuteText.replace("s","");

        // Two spans enlarge the numbers: one from the start to the hour word, and one from the end
        // of the hour word to the minute word. In "7 heures 30 minutes" that enlarges "7 " and "
        // 30 ". The hour word must come before the minute word for the second range to be ordered.
        Spannable spannable = new SpannableStringBuilder(sleepTimeText);
        spannable.setSpan(new RelativeSizeSpan(2f), 0, sleepTimeText.indexOf(heureUnity), 0);
        spannable.setSpan(new RelativeSizeSpan(2f), sleepTimeText.indexOf(heureUnity) + heureUnity.length(), sleepTimeText.indexOf(minuteUnity), 0);
        viewAssociationValueTextView.setText(spannable);
        viewAssociationValueTextView.setTextColor(getResources().getColor(R.color.blue_dark_2));

        // User
        MTUser user = activity.getUser();
        sleep.setIdUser(user.getIdUser());
        currentUser = activity.getUser();
        viewAssociationAvatarImageView.setImageDrawable(user.getAvatarDrawable(activity));
    }

    // Chargement des données de la vue
    public void loadWithTension(MTTension _tension) {
        tension = _tension;

        HashMap<String, String> nameIndicative = MTUtils.getDeviceName(activity, tension.getDevice());
        String deviceName = nameIndicative.get("name");
        String devicePictoName = "device_" + nameIndicative.get("reference").toLowerCase(Locale.ROOT);

        viewAssociationPictoImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(activity, devicePictoName));

        viewAssociationTextView.setText(deviceName);

        // Date
        String stringTemp = tension.getFormatDateHour();
        viewAssociationDateTextView.setText(stringTemp);

        // Valeur
        String unity = getResources().getString(R.string.bpm).toLowerCase();
        // With a space before the unit, a reading of 72 gives "72 bpm", and the span enlarges "72
        // ".
        String hearthbeat = tension.getHearthbeat() + " " + unity;
        Spannable spannable = new SpannableStringBuilder(hearthbeat);
        spannable.setSpan(new RelativeSizeSpan(2f), 0, hearthbeat.indexOf(unity), 0);
        viewAssociationValueTextView.setText(spannable);
        viewAssociationValueTextView.setTextColor(getResources().getColor(R.color.green_light));

        // User
        MTUser user = activity.getUser();
        tension.setIdUser(user.getIdUser());
        currentUser = activity.getUser();
        viewAssociationAvatarImageView.setImageDrawable(user.getAvatarDrawable(activity));
    }

    // Chargement des données de la vue
    public void loadWithWeight(MTWeight _weight) {
        weight = _weight;

        HashMap<String, String> nameIndicative = MTUtils.getDeviceName(activity, weight.getDevice());
        String deviceName = nameIndicative.get("name");
        String devicePictoName = "device_" + nameIndicative.get("reference").toLowerCase(Locale.ROOT);

        viewAssociationPictoImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(activity, devicePictoName));

        viewAssociationTextView.setText(deviceName);

        // Date
        String stringTemp = weight.getFormatDateHour();
        viewAssociationDateTextView.setText(stringTemp);

        // Valeur
        String unity = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).toLowerCase();
        double weightValue = MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weight.getWeight());
        // The value has two decimals in the default locale's number format. For example, 70.5
        // gives "70.50" followed by the unit, and only the number part is enlarged.
        String weightString = String.format("%.2f", weightValue) + unity;
        Spannable spannable = new SpannableStringBuilder(weightString);
        spannable.setSpan(new RelativeSizeSpan(2f), 0, weightString.indexOf(unity), 0);
        viewAssociationValueTextView.setText(spannable);
        viewAssociationValueTextView.setTextColor(getResources().getColor(R.color.gray_dark));

        // User
        MTUser user = activity.getUser();
        weight.setIdUser(user.getIdUser());
        currentUser = activity.getUser();
        viewAssociationAvatarImageView.setImageDrawable(user.getAvatarDrawable(activity));
    }

    // Actualiser l'utilisateur
    public void refreshUser(MTUser user) {
        // Both the background and the image are cleared first, so the trash picto (a background)
        // and an avatar (an image) never show together.
        currentUser = user;

        viewAssociationAvatarImageView.setBackgroundResource(0);
        viewAssociationAvatarImageView.setImageDrawable(null);
        if (currentUser.getIdUser().equals("0")) {
            viewAssociationAvatarImageView.setBackgroundResource(R.drawable.picto_poubelle);
        }
        else {
            viewAssociationAvatarImageView.setImageDrawable(user.getAvatarDrawable(activity));
        }
    }

    /**
     * Only stores the user; unlike refreshUser, the avatar is not redrawn.
     */
    public void setCurrentUser(MTUser currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Only stores the reading; the row is not redrawn and no user id is stamped, unlike
     * loadWithPedometer.
     */
    public void setPedometer(MTPedometer pedometer) {
        this.pedometer = pedometer;
    }

    public void setSleep(MTSleep sleep) {
        this.sleep = sleep;
    }

    public void setTension(MTTension tension) {
        this.tension = tension;
    }

    public void setWeight(MTWeight weight) {
        this.weight = weight;
    }
}
