/*
 * Row for entering a weighed quantity for one user, showing an avatar, the full name, an editable
 * value with the weight unit, and a button that opens a kitchen-scale popup. Constructors store
 * their arguments, then construct builds and wires the views and reloadDatas fills in the user
 * data, so fields read by construct, such as separatorVisible, must be set first. Focus changes on
 * the value field are reported through MTQuantityListener.keyboardAction, and two key codes plus
 * the keyboard back key clear that focus. updateWeight writes a weight into the field and tells
 * the nutrition dashboard to stop its kitchen listener.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTExtendedEditText;
import com.landato.wellnesscoach.utils.MTExtendedEditText.EditTextImeBackListener;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTQuantityView extends RelativeLayout implements OnFocusChangeListener,
        OnKeyListener
{
    // Members
    private MTMainActivity activity;
    private MTDashboardNutritionFragment dashboard;

    /**
     * Read by construct to show or hide the top separator. It stays false, so the separator is
     * hidden, with the XML constructor.
     */
    private boolean separatorVisible;
    /**
     * True when this row's user has the same id as the activity's current user. It is set only in
     * reloadDatas.
     */
    private boolean isUser;
    private MTUser user;

    // View
    private ImageView viewQuantityPictoImageView;
    private TextView viewQuantityTextView;
    private ImageView viewQuantityImageView;
    private MTExtendedEditText viewQuantityValueEditText;

    // Listeners
    private MTQuantityListener onQuantityListener;

    // Constructors
    public MTQuantityView(MTMainActivity context, AttributeSet attrs)
    {
        super(context, attrs);

        this.activity = context;

        construct();
        reloadDatas();
    }

    public MTQuantityView(MTMainActivity context, MTUser user, boolean separatorVisible,
                          MTDashboardNutritionFragment dashboard)
    {
        super(context);

        this.activity = context;
        this.user = user;
        // Assigned before construct, because construct reads separatorVisible.
        this.separatorVisible = separatorVisible;
        this.dashboard = dashboard;

        construct();
        reloadDatas();
    }

    // Methods
    private void construct()
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_quantity, this, true);

        View quantityViewSeparator = this.findViewById(R.id.viewQuantitySeparator);
        MTUtils.scaleView(this.activity, quantityViewSeparator, MTUtils.LayoutType.RelativeLayout);
        quantityViewSeparator.setVisibility(this.separatorVisible ? View.VISIBLE : View.GONE);

        this.viewQuantityPictoImageView = (ImageView)this.findViewById(R.id.viewQuantityPictoImageView);
        MTUtils.scaleView(this.activity, this.viewQuantityPictoImageView, MTUtils.LayoutType.RelativeLayout);

        LinearLayout viewQuantityTextsLayout = (LinearLayout)this.findViewById(R.id.viewQuantityTextsLayout);
        MTUtils.scaleView(this.activity, viewQuantityTextsLayout, MTUtils.LayoutType.RelativeLayout);

        this.viewQuantityTextView = (TextView)this.findViewById(R.id.viewQuantityTextView);
        MTUtils.scaleView(this.activity, this.viewQuantityTextView, MTUtils.LayoutType.LinearLayout);
        this.viewQuantityTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        this.viewQuantityImageView = (ImageView)this.findViewById(R.id.viewQuantityImageView);
        MTUtils.scaleView(this.activity, this.viewQuantityImageView, MTUtils.LayoutType.RelativeLayout);

        RelativeLayout viewQuantityLayout = (RelativeLayout)this.findViewById(R.id.viewQuantityLayout);
        MTUtils.scaleView(this.activity, viewQuantityLayout, MTUtils.LayoutType.LinearLayout);
        this.viewQuantityValueEditText = (MTExtendedEditText)this
                .findViewById(R.id.viewQuantityValueEditText);
        MTUtils.scaleView(this.activity, this.viewQuantityValueEditText, MTUtils.LayoutType.RelativeLayout);
        this.viewQuantityValueEditText.setTypeface(MTFonts.getOpenLight(this.activity));
        // The minimum width is 10, scaled first by MTUtils.getRatioForHeight and then by
        // getRatioForWidth.
        this.viewQuantityValueEditText
                .setMinimumWidth(MTUtils.getRatioForWidth(this.activity, MTUtils.getRatioForHeight(this.activity, 10)));
        this.viewQuantityValueEditText.setOnFocusChangeListener(this);
        // This view is the field's focus and key listener; see onFocusChange and onKey.
        this.viewQuantityValueEditText.setOnKeyListener(this);

        EditTextImeBackListener callback = new EditTextImeBackListener()
        {

            @Override
            public void onImeBack(MTExtendedEditText ctrl, String text)
            {
                // Clearing focus when the keyboard's back key is pressed fires onFocusChange with
                // false, so the listener learns that the keyboard is gone.
                ctrl.clearFocus();
            }
        };
        this.viewQuantityValueEditText.setOnEditTextImeBackListener(callback);

        TextView viewQuantityValueTextView = (TextView)this.findViewById(R.id.viewQuantityValueTextView);
        MTUtils.scaleView(this.activity, viewQuantityValueTextView, MTUtils.LayoutType.RelativeLayout);
        viewQuantityValueTextView.setTypeface(MTFonts.getOpenLight(this.activity));
        viewQuantityValueTextView
                .setText(MTUnitUtils.getUnitIndicativeWithName(this.activity, "Weight", true));

        // Actions on views
        this.viewQuantityImageView.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The popup receives the dashboard and this row and is shown full-screen through
                // the activity. With the XML constructor, dashboard is null.
                MTPopupKitchenScale popup = new MTPopupKitchenScale(activity, dashboard,
                        MTQuantityView.this);
                popup.setLayoutParams(newParams);

                activity.showPopup(popup);
            }
        });
    }

    private void reloadDatas()
    {
        if (this.user != null)
        {
            // contentEquals compares the id strings by content, and the activity must already have
            // a current user.
            this.isUser = user.getIdUser().contentEquals(this.activity.getUser().getIdUser());

            this.viewQuantityTextView.setText(user.getFirstname() + " " + user.getLastname());
            this.viewQuantityPictoImageView.setImageDrawable(user.getAvatarDrawable(this.activity));
        }
    }

    /**
     * Moves focus to the avatar image and hides the keyboard, which ends editing without a back
     * press.
     */
    public void clearingFocus()
    {
        this.viewQuantityPictoImageView.requestFocus();
        this.viewQuantityPictoImageView.requestFocusFromTouch();
        MTUtils.hideKeyboard(this.activity, this.viewQuantityValueEditText);
    }

    // Getter & Setter
    public MTQuantityListener getOnQuantityListener()
    {
        return onQuantityListener;
    }

    public void setOnQuantityListener(MTQuantityListener onQuantityListener)
    {
        this.onQuantityListener = onQuantityListener;
    }

    public MTUser getUser()
    {
        return user;
    }

    /**
     * Only stores the user. isUser, the name and the avatar are computed in reloadDatas, which
     * only the constructors call.
     */
    public void setUser(MTUser user)
    {
        this.user = user;
    }

    public boolean isUser()
    {
        return this.isUser;
    }

    public EditText getViewQuantityValueEditText()
    {
        return viewQuantityValueEditText;
    }

    public void setViewQuantityValueEditText(MTExtendedEditText viewQuantityValueEditText)
    {
        this.viewQuantityValueEditText = viewQuantityValueEditText;
    }

    public void updateWeight(double value)
    {
        // Zero or negative values leave the field unchanged. Other values are written with two
        // decimals in the default locale; for example, 1.5 gives 1.50, or 1,50 where a comma is
        // the decimal separator.
        if (value > 0)
        {
            String s = String.format("%.2f", Double.valueOf(value));
            this.viewQuantityValueEditText.setText(s);
        }

        // Runs whatever the value, so the dashboard stops listening even when no weight was
        // written; dashboard must not be null here.
        this.dashboard.stopKitchenListener();
    }

    public void onFocusChange(View v, boolean hasFocus)
    {
        // Gaining focus reports show as true and losing it reports false. With no listener set,
        // the change is ignored.
        if (hasFocus)
        {
            if (this.onQuantityListener != null)
            {
                this.onQuantityListener.keyboardAction(this, true);
            }
        }
        else
        {
            if (this.onQuantityListener != null)
            {
                this.onQuantityListener.keyboardAction(this, false);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Either key code clears focus for every event delivered, key down and key up alike.
        // Returning false leaves the event to the field's own handling.
        switch (keyCode)
        {
            case 0:
            case 66:
                clearingFocus();
                break;
        }

        return false;
    }

    // Listeners
    public static interface MTQuantityListener
    {
        /**
         * Keyboard action
         *
         * @param view
         * @param show
         */
        public void keyboardAction(MTQuantityView view, boolean show);
    }
}
