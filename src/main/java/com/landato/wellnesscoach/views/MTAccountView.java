/*
 * Shows one row of the account list: the user's name, avatar and a check image whose state follows
 * selectAction. The constructors inflate and look up the child views in construct() before
 * reloadDatas() fills them, because reloadDatas and selectAction write into those views. The row
 * does not act on taps itself; it forwards them to the parent view passed in, which is either an
 * MTAddAccountView (connect panel) or an MTPopupAssociationDataView (selection). The datas and
 * fromPremium flags, together with the selection state, decide which of the modify link and the
 * clickable cell are visible.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTUpdateUserFragment;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTAccountView extends RelativeLayout {

    private ImageView viewAccountPictoImageView;
    private TextView viewAccountTextView;
    private ImageView viewAccountImageView;
    private TextView viewAccountModifyTextView;
    /**
     * Parent container; taps are forwarded only when it is one of the two view types checked
     * below.
     */
    private View view;
    private MTMainActivity activity;
    private MTUser user;
    private View viewAccountClickableCell;
    /**
     * When true, the name text gets a fixed scaled size and both the modify link and the clickable
     * cell stay hidden.
     */
    private boolean datas = false;
    /**
     * Last value given to selectAction; while true, taps on the check image are ignored.
     */
    private boolean select = false;
    /**
     * When true, the modify link stays hidden and the clickable cell stays visible unless datas is
     * set.
     */
    private boolean fromPremium = false;

    /**
     * Create View Account
     *
     * @param activity activity
     * @param attrs    attrs
     */
    public MTAccountView(MTMainActivity activity, AttributeSet attrs) {

        super(activity, attrs);

        this.activity = activity;

        construct();
        // With this constructor user and view are null, so reloadDatas sets no text and changes no
        // visibility.
        reloadDatas();
    }

    /**
     * Create View Account with datas
     *
     * @param activity    activity
     * @param user        user
     * @param datas       datas
     * @param view        parent view
     * @param fromPremium fromPremium
     */
    public MTAccountView(MTMainActivity activity, MTUser user, boolean datas, View view, boolean fromPremium) {

        super(activity);

        this.activity = activity;
        this.user = user;
        this.datas = datas;
        this.fromPremium = fromPremium;
        this.view = view;

        construct();
        reloadDatas();
    }

    /**
     * Connect action
     */
    private void connectAction() {

        // A tap on the signed-in user's own row goes back. Any other user opens the connect panel
        // of the parent add-account view.
        if (user.getIdUser().contentEquals(activity.getUser().getIdUser())) {

            activity.back(true);

        } else if (view instanceof MTAddAccountView) {

            MTAddAccountView addAccountView = (MTAddAccountView) view;
            addAccountView.connectAction(user);
        }
    }

    /**
     * Construct view
     */
    private void construct() {

        // Inflate layout
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_account, this, true);

        // Set layout sizes
        View viewAccountSeparator = findViewById(R.id.viewAccountSeparator);
        MTUtils.scaleView(activity, viewAccountSeparator, MTUtils.LayoutType.RelativeLayout);
        viewAccountPictoImageView = (ImageView) findViewById(R.id.viewAccountPictoImageView);
        MTUtils.scaleView(activity, viewAccountPictoImageView, MTUtils.LayoutType.RelativeLayout);
        LinearLayout viewAccountTextsLayout = (LinearLayout) findViewById(R.id.viewAccountTextsLayout);
        MTUtils.scaleView(activity, viewAccountTextsLayout, MTUtils.LayoutType.RelativeLayout);
        viewAccountTextView = (TextView) findViewById(R.id.viewAccountTextView);
        MTUtils.scaleView(activity, viewAccountTextView, MTUtils.LayoutType.LinearLayout);
        viewAccountTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // Text size is scaled from a base of 14 through the height ratio.
        if (datas) {
            
            viewAccountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 14));
        }

        viewAccountModifyTextView = (TextView) findViewById(R.id.viewAccountModifyTextView);
        MTUtils.scaleView(activity, viewAccountModifyTextView, MTUtils.LayoutType.LinearLayout);
        viewAccountModifyTextView.setTypeface(MTFonts.getOpenLight(activity));
        viewAccountImageView = (ImageView) findViewById(R.id.viewAccountImageView);
        MTUtils.scaleView(activity, viewAccountImageView, MTUtils.LayoutType.RelativeLayout);
        viewAccountClickableCell = findViewById(R.id.viewAccountClickableCell);
        MTUtils.scaleView(activity, viewAccountClickableCell, MTUtils.LayoutType.RelativeLayout);

        // Set listeners
        viewAccountModifyTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                updateAction();
            }
        });

        viewAccountImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only an unselected row reacts. It asks the popup to select this row's user.
                if (!select) {

                    if (view instanceof MTPopupAssociationDataView) {

                        MTPopupAssociationDataView associationDataView = (MTPopupAssociationDataView) view;
                        associationDataView.selectAction(user, true);
                    }
                }
            }
        });

        viewAccountClickableCell.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                connectAction();
            }
        });
    }

    /**
     * Reload datas
     */
    private void reloadDatas() {

        if (user != null) {

            // Builds "First Last", or only the last name when the first name is null or empty.
            String text = "";

            if (user.getFirstname() != null && user.getFirstname().length() > 0) {

                text += user.getFirstname() + " ";
            }

            text += user.getLastname();
            viewAccountTextView.setText(text);

            if (activity.getUser() != null) {

                // The row is selected when its user id equals the signed-in user's id. With nobody
                // signed in, the row is unselected.
                selectAction(user.getIdUser().equals(activity.getUser().getIdUser()));

            } else {

                selectAction(false);
            }

            viewAccountPictoImageView.setImageDrawable(user.getAvatarDrawable(activity));
        }

        // This runs after selectAction, so inside the popup the clickable cell ends up hidden
        // whatever selectAction set.
        if (view instanceof MTPopupAssociationDataView) {

            viewAccountClickableCell.setVisibility(View.GONE);
        }
    }

    /**
     * Update action
     */
    private void updateAction() {

        // Leaves the current screen first, then pushes the profile-edit fragment.
        activity.back(false);
        MTUpdateUserFragment fragment = new MTUpdateUserFragment();
        activity.pushFragment(fragment, true);
    }

    // Getters and setters

    public MTUser getUser() {

        return user;
    }

    /**
     * Visibility follows from the flags. With datas and fromPremium false, a selected row shows
     * the modify link and hides the cell, and an unselected row does the reverse. With datas true,
     * both are hidden. With only fromPremium true, the link is hidden and the cell shown. The
     * second block reads the link visibility set just above, so the two blocks must stay in this
     * order.
     */
    public void selectAction(boolean select) {

        this.select = select;

        if (datas || fromPremium) {

            viewAccountModifyTextView.setVisibility(View.GONE);

        } else {

            viewAccountModifyTextView.setVisibility(select ? View.VISIBLE : View.GONE);
        }

        if (fromPremium || viewAccountModifyTextView.getVisibility() != View.VISIBLE) {
            
            viewAccountClickableCell.setVisibility(datas ? View.GONE : View.VISIBLE);
            
        } else {
            
            viewAccountClickableCell.setVisibility(View.GONE);
        }

        if (select) {

            viewAccountTextView.setTextColor(getResources().getColor(R.color.red_default));
            viewAccountImageView.setBackgroundResource(R.drawable.check_on);
            viewAccountTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        } else {

            viewAccountTextView.setTextColor(Color.BLACK);
            viewAccountImageView.setBackgroundResource(R.drawable.check_off);
            viewAccountTextView.setTypeface(MTFonts.getOpenLight(activity));
        }
    }

    /**
     * Only stores the user; the displayed name, avatar and selection are not refreshed.
     */
    public void setUser(MTUser user) {

        this.user = user;
    }
}
