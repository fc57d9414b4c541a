/*
 * Full-screen popup that shows one unlocked trophy, with its name and picture, and lets the user
 * share it. Each constructor stores the hosting MTMainActivity, inflates and scales the layout in
 * construct, and then fills it in reloadDatas, so the views exist before any data is written.
 * Tapping the background asks the activity to hide the popup. Tapping the share icon builds an app
 * chooser in shareAction. When the view leaves the window, the registered MTPopupTrophyListener,
 * if there is one, receives close().
 */
package com.landato.wellnesscoach.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTTrophy;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class MTPopupTrophy extends RelativeLayout
{
    // Members
    private MTMainActivity activity;
    /**
     * Trophy that is shown and shared. It is null when the view is built from XML attributes, and
     * then reloadDatas leaves the views empty.
     */
    private MTTrophy trophy;

    // Views
    private ImageView popupTropheeImageView;
    private TextView popupTropheeNameTextView;

    // Listeners
    private MTPopupTrophyListener onPopupTrophyListener;

    // Constructors
    public MTPopupTrophy(MTMainActivity context, AttributeSet attrs)
    {
        super(context, attrs);

        this.activity = context;

        // construct must run before reloadDatas, because reloadDatas writes into the views that
        // construct looks up.
        construct();

        reloadDatas();
    }

    public MTPopupTrophy(MTMainActivity context, MTTrophy t)
    {
        super(context);

        this.activity = context;
        this.trophy = t;

        construct();

        reloadDatas();
    }

    // Methods
    private void construct()
    {
        // Inflates popup_trophee with this view as the root and attaches it, so the findViewById
        // calls below search the inflated children.
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popup_trophee, this, true);

        this.popupTropheeImageView = (ImageView)this.findViewById(R.id.popupTropheeImageView);
        MTUtils.scaleView(this.activity, this.popupTropheeImageView, MTUtils.LayoutType.LinearLayout);

        TextView popupTropheeTextView = (TextView)this.findViewById(R.id.popupTropheeTextView);
        MTUtils.scaleView(this.activity, popupTropheeTextView, MTUtils.LayoutType.LinearLayout);
        popupTropheeTextView.setTypeface(MTFonts.getOpenLight(activity));

        RelativeLayout popupTropheeShareLayout = (RelativeLayout)this.findViewById(R.id.popupTropheeShareLayout);
        MTUtils.scaleView(this.activity, popupTropheeShareLayout, MTUtils.LayoutType.LinearLayout);

        this.popupTropheeNameTextView = (TextView)this.findViewById(R.id.popupTropheeNameTextView);
        MTUtils.scaleView(this.activity, this.popupTropheeNameTextView, MTUtils.LayoutType.RelativeLayout);
        this.popupTropheeNameTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        ImageView popupTropheeShareImageView = (ImageView)this.findViewById(R.id.popupTropheeShareImageView);
        MTUtils.scaleView(this.activity, popupTropheeShareImageView, MTUtils.LayoutType.RelativeLayout);

        Drawable d = this.getResources().getDrawable(R.drawable.picto_share);
        // LightingColorFilter multiplies each colour channel by the first value and adds the
        // second, clamped to 255. With full white added, every channel saturates, so the icon is
        // drawn white and keeps its alpha. mutate() gives this drawable its own state, so other
        // users of picto_share are not tinted.
        LightingColorFilter mLightingColorFilter = new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF);
        d.mutate().setColorFilter(mLightingColorFilter);
        popupTropheeShareImageView.setImageDrawable(d);

        // Actions on views
        View popupTropheeBackgroundView = this.findViewById(R.id.popupTropheeBackgroundView);
        popupTropheeBackgroundView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The background acts as a dismiss area, and the actual hiding is left to the
                // activity.
                activity.hidePopup(true);
            }
        });

        popupTropheeShareImageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareAction();
            }
        });
    }

    private void reloadDatas()
    {
        if (trophy != null)
        {
            this.popupTropheeNameTextView.setText(this.trophy.getName());

            // The picture is looked up by drawable name; for example, a trophy id of 3 gives
            // trophy_3.
            String s = "trophy_" + this.trophy.getTrophyId();
            this.popupTropheeImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(this.activity, s));
        }
    }

    private void shareAction()
    {
        // The localized template goes through MTUtils.formatString and is then used as a Java
        // format string with the trophy name as its only argument, so a trophy must be set before
        // sharing.
        String s = MTUtils.formatString(this.getResources().getString(R.string.trophy_deblock_share));
        s = String.format(s, this.trophy.getName());

        // Main chooser target: a mail-type send that carries the share text, with the app name as
        // the subject.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, s);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
        sendIntent.setType("message/rfc822");

        PackageManager packageManager = this.activity.getPackageManager();
        // Used only as a query. It lists every activity that accepts plain-text sends, and their
        // package names decide the extra chooser entries below.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Chooser with an empty title that wraps sendIntent. The EXTRA_INITIAL_INTENTS added later
        // put the labeled intents in front of the normal matches.
        Intent openInChooser = Intent.createChooser(sendIntent, "");
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (int i = 0; i < resInfo.size(); i++)
        {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // Packages are matched by substring, and the branches are checked in order. A package
            // whose name contains android.email only pins sendIntent to itself and gets no labeled
            // entry; if several such packages match, the last one found wins.
            if (packageName.contains("android.email"))
            {
                sendIntent.setPackage(packageName);
            }
            else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("android.gm"))
            {
                // Explicit intent aimed at the exact activity returned by the query, so its
                // chooser entry opens that app directly.
                Intent intent = new Intent();
                ComponentName comp = new ComponentName(packageName, ri.activityInfo.name);
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                if (packageName.contains("twitter"))
                {
                    intent.putExtra(Intent.EXTRA_TEXT, s);
                }
                else if (packageName.contains("facebook"))
                {
                    // This entry carries no text extra, only the plain-text type.
                    intent.setType("text/plain");
                }
                else if (packageName.contains("android.gm"))
                {
                    // This entry sends the text as HTML, with the app name as the subject.
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_TEXT, s);
                    intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
                }

                // The label and icon come from the resolved activity. packageName tells the
                // chooser which package the icon resource belongs to.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
            }
        }

        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        // Request code 50 is the value the activity's result callback receives when the chooser
        // returns.
        this.activity.startActivityForResult(openInChooser, 50);
    }

    // Accessors
    public MTPopupTrophyListener getOnPopupTrophyListener()
    {
        return onPopupTrophyListener;
    }

    public void setOnPopupTrophyListener(MTPopupTrophyListener onPopupTrophyListener)
    {
        this.onPopupTrophyListener = onPopupTrophyListener;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Fires whenever the popup is removed from the window, whatever removed it, so close() is
        // the listener's single exit hook.
        if (this.onPopupTrophyListener != null)
        {
            this.onPopupTrophyListener.close();
        }
    }

    public static interface MTPopupTrophyListener
    {
        /**
         * Close action
         */
        public void close();
    }
}
