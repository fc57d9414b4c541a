/*
 * Base popup frame with an optional title bar and one or two bottom buttons, hosted by
 * MTMainActivity. The constructors only store the activity. construct then looks up child views
 * already present in this layout, scales them, hides the title bar and wires both buttons to the
 * MTPopupListener. Those children must therefore be attached before construct is called, and
 * construct must run before setTitle or setButtonsText are used. Button taps are passed to the
 * listener together with this view, and the popup closes only when the listener or a caller
 * invokes close.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTPopupView extends RelativeLayout
{
    // Members
    private MTMainActivity activity;

    // View
    private RelativeLayout popupNavLayout;
    private TextView popupNavTitleTextView;

    private RelativeLayout popupBottomLayout;
    private TextView popupBottomNegativeTextView;
    private TextView popupBottomPositiveTextView;
    private View popupBottomButtonSeparatorView;

    // Listener
    private MTPopupListener onPopupListener;

    // Constructor
    public MTPopupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The cast means this constructor works only when the view is inflated with an
        // MTMainActivity context; any other context throws ClassCastException.
        this.activity = (MTMainActivity)context;
    }

    public MTPopupView(MTMainActivity context)
    {
        super(context);

        // Neither constructor inflates a layout or calls construct, so the view fields stay null
        // until construct runs.
        this.activity = context;
    }

    // Methods
    protected void construct()
    {
        this.popupNavLayout = (RelativeLayout)this.findViewById(R.id.popupNavLayout);
        MTUtils.scaleView(this.activity, this.popupNavLayout, MTUtils.LayoutType.LinearLayout);
        // The title bar starts hidden, and setTitle shows it only for a non-empty title.
        this.popupNavLayout.setVisibility(View.GONE);

        this.popupNavTitleTextView = (TextView)this.findViewById(R.id.popupNavTitleTextView);
        MTUtils.scaleView(this.activity, this.popupNavTitleTextView, MTUtils.LayoutType.RelativeLayout);
        this.popupNavTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
        View popupNavSeparatorView = this.findViewById(R.id.popupNavSeparatorView);
        MTUtils.scaleView(this.activity, popupNavSeparatorView, MTUtils.LayoutType.RelativeLayout);

        this.popupBottomLayout = (RelativeLayout)this.findViewById(R.id.popupBottomLayout);
        MTUtils.scaleView(this.activity, this.popupBottomLayout, MTUtils.LayoutType.LinearLayout);
        View popupBottomSeparatorView = this.findViewById(R.id.popupBottomSeparatorView);
        MTUtils.scaleView(this.activity, popupBottomSeparatorView, MTUtils.LayoutType.RelativeLayout);

        this.popupBottomNegativeTextView = (TextView)this.findViewById(R.id.popupBottomNegativeTextView);
        MTUtils.scaleView(this.activity, this.popupBottomNegativeTextView, MTUtils.LayoutType.LinearLayout);
        this.popupBottomNegativeTextView.setTypeface(MTFonts.getOpenLight(this.activity));
        this.popupBottomButtonSeparatorView = this.findViewById(R.id.popupBottomButtonSeparatorView);
        MTUtils.scaleView(this.activity, this.popupBottomButtonSeparatorView, MTUtils.LayoutType.LinearLayout);
        this.popupBottomPositiveTextView = (TextView)this.findViewById(R.id.popupBottomPositiveTextView);
        MTUtils.scaleView(this.activity, this.popupBottomPositiveTextView, MTUtils.LayoutType.LinearLayout);
        this.popupBottomPositiveTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        // Actions on views
        this.popupBottomPositiveTextView.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Without a listener the buttons do nothing. The listener is read at tap time, so
                // it may be set after construct.
                if (onPopupListener != null)
                {
                    onPopupListener.positiveAction(MTPopupView.this);
                }
            }
        });

        this.popupBottomNegativeTextView.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (onPopupListener != null)
                {
                    onPopupListener.negativeAction(MTPopupView.this);
                }
            }
        });
    }

    public void close(boolean removeView)
    {
        // Hides the popup through the hosting activity, the same call the trophy popup's
        // background makes.
        this.activity.hidePopup(true);
    }

    // Accessors
    public MTPopupListener getOnPopupListener()
    {
        return onPopupListener;
    }

    public void setOnPopupListener(MTPopupListener onPopupListener)
    {
        this.onPopupListener = onPopupListener;
    }

    public RelativeLayout getPopupNavLayout()
    {
        return popupNavLayout;
    }

    /**
     * Replacing a stored view reference does not rewire click listeners or change the layout.
     * setTitle and setButtonsText act on whichever view is stored at the time.
     */
    public void setPopupNavLayout(RelativeLayout popupNavLayout)
    {
        this.popupNavLayout = popupNavLayout;
    }

    public TextView getPopupNavTitleTextView()
    {
        return popupNavTitleTextView;
    }

    public void setPopupNavTitleTextView(TextView popupNavTitleTextView)
    {
        this.popupNavTitleTextView = popupNavTitleTextView;
    }

    public TextView getPopupBottomNegativeTextView()
    {
        return popupBottomNegativeTextView;
    }

    public void setPopupBottomNegativeTextView(TextView popupBottomNegativeTextView)
    {
        this.popupBottomNegativeTextView = popupBottomNegativeTextView;
    }

    public TextView getPopupBottomPositiveTextView()
    {
        return popupBottomPositiveTextView;
    }

    public void setPopupBottomPositiveTextView(TextView popupBottomPositiveTextView)
    {
        this.popupBottomPositiveTextView = popupBottomPositiveTextView;
    }

    public void setTitle(String title)
    {
        // Null and empty titles are treated alike: the title bar is hidden and its old text is
        // left in place.
        if (title != null && title.length() > 0)
        {
            this.popupNavLayout.setVisibility(View.VISIBLE);
            this.popupNavTitleTextView.setText(title);
        }
        else
        {
            this.popupNavLayout.setVisibility(View.GONE);
        }
    }

    public void setButtonsText(String negative, String positive, boolean highlighted)
    {
        // Single-button mode: a null or empty negative label hides the negative button and its
        // separator, and highlighted picks black or red_default for the positive label. This
        // method never makes hidden views visible again, so a later two-button call updates the
        // negative text without showing it.
        if (negative == null || negative.length() == 0)
        {
            this.popupBottomNegativeTextView.setVisibility(View.GONE);
            this.popupBottomButtonSeparatorView.setVisibility(View.GONE);

            this.popupBottomPositiveTextView.setText(positive);

            if (!highlighted)
            {
                this.popupBottomPositiveTextView.setTextColor(Color.BLACK);
            }
            else
            {
                this.popupBottomPositiveTextView.setTextColor(this.getResources().getColor(R.color.red_default));
            }

            return;
        }

        // Both labels must be non-empty to be applied here. With an empty positive label nothing
        // changes, and highlighted has no effect in this branch.
        if (negative.length() > 0 && positive.length() > 0)
        {
            this.popupBottomNegativeTextView.setText(negative);
            this.popupBottomPositiveTextView.setText(positive);
        }
    }

    /**
     * Follows the same rules as the three-argument overload. In addition, bold picks the semibold
     * or the light font for the single positive button, while the two-button case keeps the fonts
     * set by construct.
     */
    public void setButtonsText(String negative, String positive, boolean highlighted, boolean bold)
    {
        if (negative == null || negative.length() == 0)
        {
            this.popupBottomNegativeTextView.setVisibility(View.GONE);
            this.popupBottomButtonSeparatorView.setVisibility(View.GONE);

            this.popupBottomPositiveTextView.setText(positive);
            this.popupBottomPositiveTextView.setTypeface(bold ? MTFonts.getOpenSemibold(this.activity) : MTFonts.getOpenLight(this.activity));

            if (!highlighted)
            {
                this.popupBottomPositiveTextView.setTextColor(Color.BLACK);
            }
            else
            {
                this.popupBottomPositiveTextView.setTextColor(this.getResources().getColor(R.color.red_default));
            }

            return;
        }

        if (negative.length() > 0 && positive.length() > 0)
        {
            this.popupBottomNegativeTextView.setText(negative);
            this.popupBottomPositiveTextView.setText(positive);
        }
    }

    // Listeners
    public static interface MTPopupListener
    {
        /**
         * Positive action
         *
         * @param view
         */
        public void positiveAction(MTPopupView view);

        /**
         * Negative action
         *
         * @param view
         */
        public void negativeAction(MTPopupView view);
    }
}
