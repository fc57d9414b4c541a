/*
 * A popup for choosing a nightly sleep target in whole hours with a seek bar, showing the pick as
 * a number followed by an hour unit, and saving it. Each constructor stores the activity and any
 * existing target, then calls construct() to inflate and wire the views, and then reloadDatas() to
 * fill the seek bar. Confirming updates the existing target, or creates a new one and records a
 * trophy step. It then refreshes the owning view and closes unless a trophy was created. The info
 * icon expands or collapses a help web view, guarded by a flag that OpenTask clears after 300 ms.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTTrophyConfigurationDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTPopupTargetSleep  extends MTPopupView {

    /**
     * The seek bar has no minimum of its own, so progress 0..(max - min) is shifted by min to give
     * hours 1..16.
     */
    private int min = 1;
    private int max = 16;

    private MTTarget targetSleep;
    private MTTargetSleepView view;
    private MTMainActivity activity;
    /**
     * The hours last shown in the text view; doneAction() saves this value.
     */
    private int currentValue;

    private TextView popupTargetSleepValueTextView;
    private WebView popupTargetSleepWebView;
    private ImageView popupTargetSleepInfoImageView;

    private SeekBar popupTargetSleepSeekbar;

    /**
     * True while a help expand or collapse is running, so taps during those 300 ms are ignored.
     */
    private boolean isAnimationWork = false;

    private boolean isHelpShown = false;

    public MTPopupTargetSleep(MTMainActivity activity, MTTarget targetSleep, MTTargetSleepView view) {
        super(activity);

        this.activity = activity;
        this.view = view;
        this.targetSleep = targetSleep;

        // construct() must come first because reloadDatas() uses the seek bar and text view that
        // construct() looks up.
        construct();
        reloadDatas();
    }

    /**
     * This constructor leaves targetSleep and view null, so reloadDatas() shows the default and
     * doneAction() always creates a new target and skips the view refresh.
     */
    public MTPopupTargetSleep(MTMainActivity activity, AttributeSet attrs) {
        super(activity, attrs);

        this.activity = activity;

        construct();
        reloadDatas();
    }

    private void reloadDatas()
    {
        // The default shown when there is no target yet.
        int value = 8;

        if(targetSleep != null) {
            // The cast truncates a stored float, so 7.5 shows as 7.
            value = (int)targetSleep.getValue();
        }

        updateValue(value);

        // With min 1 and max 16 this sets max to 15, and a value of 8 gives progress 7.
        popupTargetSleepSeekbar.setMax(max - min);
        popupTargetSleepSeekbar.setProgress(value - min);
        // The listener is attached after setProgress, so that first setProgress does not call
        // onProgressChanged.
        popupTargetSleepSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps progress back to hours, so progress 7 gives 8. fromUser is not checked, so
                // later programmatic changes also update the value.
                int tmpMin = min;
                updateValue(tmpMin + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void updateValue(int value)
    {
        currentValue = value;

        String str = getResources().getString(R.string.heures).toLowerCase();

        // The singular unit is used for any value up to 1, the plural for 2 and above.
        if(value <= 1)
        {
            str = getResources().getString(R.string.heure).toLowerCase();
        }

        String newStr = value + " " + str;

        SpannableStringBuilder sb = new SpannableStringBuilder(newStr);

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(2f);

        // The span runs from the start of the text to where the unit word begins, so for 8 the
        // digit and the space after it are drawn at twice the size.
        sb.setSpan(sizeSpan, 0, newStr.indexOf(str), 0);

        popupTargetSleepValueTextView.setText(sb);
    }

    private void doneAction()
    {
        // This stays false when an existing target is updated, so an update always closes the
        // popup.
        boolean trophyCreated = false;

        if(targetSleep != null) {
            targetSleep.setValue((float)currentValue);

            MTTargetDAO.updateTarget(activity, targetSleep);
        } else {
            MTTarget target = new MTTarget();
            // A new target stores the chosen hours as both its reference and its value.
            target.setReference((float)currentValue);
            target.setTargetId(3);
            target.setValue((float)currentValue);
            target.setUserId(activity.getUser().getIdUser());

            MTTargetDAO.addTarget(activity, target);

            // The trophy counter for target creation is raised before MTTrophyUtils checks for a
            // trophy.
            MTTrophyConfigurationDAO.increaseValue(activity,
                    MTTrophyConfigurationDAO.MTTrophyTargetCreate,
                    activity.getUser().getIdUser());

            MTTrophyUtils utils = new MTTrophyUtils(activity, activity.getUser());
            trophyCreated = utils.targetCreated();
        }

        // view is null when the popup was built from the AttributeSet constructor, so both
        // refreshes are skipped then.
        if(view != null) {
            view.reloadDatas();
        }

        if(view != null) {
            view.getDashboardFragment().refreshSleepsDatas();
        }

        // When a trophy was created, the popup is left open here.
        if(!trophyCreated) {
            close(true);
        }
    }

    private void helpAction()
    {
        if(isAnimationWork) {
            return;
        }

        isAnimationWork = true;

        // Starts the 300 ms timer that clears isAnimationWork, matching the 300 ms duration passed
        // to expand and collapse.
        new OpenTask().startTask();

        int selector;

        // Collapsing restores the red info icon, and expanding shows the cross icon, so the icon
        // always shows what the next tap will do.
        if(isHelpShown)
        {
            selector = R.drawable.picto_info_red;

            MTUtils.collapse(popupTargetSleepWebView, MTUtils.getRatioForHeight(activity,  120), 300);
        } else {

            MTUtils.expand(popupTargetSleepWebView, MTUtils.getRatioForHeight(activity,  120), 300);

            selector = R.drawable.picto_cross;
        }

        isHelpShown = !isHelpShown;

        popupTargetSleepInfoImageView.setBackgroundResource(selector);
    }

    @Override
    protected void construct() {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.popup_target_sleep, this, true);

        super.construct();

        setButtonsText(getResources().getString(R.string.annuler), getResources().getString(R.string.valider), true);
        setTitle(getResources().getString(R.string.votre_cible_sommeil));

        getPopupNavLayout().setBackgroundResource(R.layout.corner_header);

        getPopupNavTitleTextView().setTypeface(MTFonts.getOpenSemibold(activity));
        getPopupNavTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 19));

        LinearLayout popupTargetSleepLayout = (LinearLayout)findViewById(R.id.popupTargetSleepLayout);

        MTUtils.scaleView(activity, popupTargetSleepLayout, MTUtils.LayoutType.RelativeLayout);

        LinearLayout popupTargetSleepContentLayout = (LinearLayout)findViewById(R.id.popupTargetSleepContentLayout);

        MTUtils.scaleView(activity, popupTargetSleepContentLayout, MTUtils.LayoutType.LinearLayout);

        TextView popupTargetSleepQuestionTextView = (TextView)findViewById(R.id.popupTargetSleepQuestionTextView);

        MTUtils.scaleView(activity, popupTargetSleepQuestionTextView, MTUtils.LayoutType.LinearLayout);

        popupTargetSleepQuestionTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        RelativeLayout popupTargetSleepValueLayout = (RelativeLayout)findViewById(R.id.popupTargetSleepValueLayout);

        MTUtils.scaleView(activity, popupTargetSleepValueLayout, MTUtils.LayoutType.LinearLayout);

        popupTargetSleepValueTextView = (TextView)findViewById(R.id.popupTargetSleepValueTextView);

        MTUtils.scaleView(activity, popupTargetSleepValueTextView, MTUtils.LayoutType.RelativeLayout);

        popupTargetSleepValueTextView.setTypeface(MTFonts.getOpenLight(activity));

        popupTargetSleepInfoImageView = (ImageView)findViewById(R.id.popupTargetSleepInfoImageView);

        MTUtils.scaleView(activity, popupTargetSleepInfoImageView, MTUtils.LayoutType.RelativeLayout);

        popupTargetSleepSeekbar = (SeekBar)findViewById(R.id.popupTargetSleepSeekbar);

        MTUtils.scaleView(activity, popupTargetSleepSeekbar, MTUtils.LayoutType.LinearLayout);

        // The same scaled amount is used for the side padding and the thumb offset.
        popupTargetSleepSeekbar.setPadding(MTUtils.getRatioForHeight(activity, 11), 0, MTUtils.getRatioForHeight(activity, 11), 0);
        popupTargetSleepSeekbar.setThumbOffset(MTUtils.getRatioForHeight(activity, 11));

        popupTargetSleepWebView = (WebView)findViewById(R.id.popupTargetSleepWebView);

        MTUtils.scaleView(activity, popupTargetSleepWebView, MTUtils.LayoutType.LinearLayout);

        // A fully transparent background, so the web view shows what is behind it.
        popupTargetSleepWebView.setBackgroundColor(0x00000000);

        // setLayerType exists only from API 11, hence the version check before switching the help
        // view to software rendering.
        if(Build.VERSION.SDK_INT >= 11){
            popupTargetSleepWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The help HTML is loaded once here; helpAction() only changes the web view's height.
        popupTargetSleepWebView.loadDataWithBaseURL("", getResources().getString(R.string.overlay_heure_par_nuit), "text/html", "UTF-8", null);

        popupTargetSleepInfoImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                helpAction();
            }
        });

        // Confirming saves through doneAction(), and cancelling closes without saving.
        setOnPopupListener(new MTPopupListener() {

            @Override
            public void positiveAction(MTPopupView popupView) {

                doneAction();
            }

            @Override
            public void negativeAction(MTPopupView popupView) {

                close(true);
            }
        });
    }

    /**
     * Sleeps 300 ms in the background, then clears isAnimationWork in onPostExecute so the help
     * icon accepts taps again.
     */
    private class OpenTask extends MTAsyncTask
    {
        @Override
        protected Void doInBackground(Void... params) {

            try
            {
                SystemClock.sleep(300);
            }
            catch (Exception e)
            {
                Log.e("WellnessCoach", "exception", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            isAnimationWork = false;
        }
    }

}
