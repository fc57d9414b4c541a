/*
 * Builds the account-switching screen as a horizontal strip of panels that are each one screen
 * wide: the account list, a connect panel and a forget panel. currentLeft holds the strip offset,
 * 0 for the list, -width for connect and -2 × width for forget. connectAction and forgetAction add
 * their child view and slide one width left, and cancelAction slides one width right.
 * animateAction runs a left-offset animation on a screen-wide spacer plus a fade on the panel
 * being entered or left, and it tears down a panel once it has been left. animationWork makes the
 * three actions do nothing while a slide is running.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.animations.MTAnimationLeft;
import com.landato.wellnesscoach.fragments.MTConnexionFragment;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTAddAccountView extends RelativeLayout {

    private TextView viewAddAccountTextView;
    private LinearLayout viewAddAccountLeftLayout;
    private LinearLayout viewAddAccountLayout;
    private MTMainActivity activity;
    private ArrayList<MTUser> users;
    private LinearLayout viewAddAccountContentLayout;
    private RelativeLayout viewAddAccountConnectLayout;
    private RelativeLayout viewAddAccountForgetLayout;
    private View viewAddAccountLeftTransparentView;
    private DisplayMetrics metrics;
    /**
     * Set in onAnimationStart and cleared in onAnimationEnd of the spacer animation.
     */
    private boolean animationWork = false;
    private MTConnectView connectView;
    private MTForgetView forgetView;
    /**
     * Resting offset of the strip, in steps of metrics.widthPixels: 0, -width or -2 × width.
     */
    private int currentLeft = 0;
    /**
     * Kept in a field so the fade listener can reach the view chosen in the current animateAction
     * call.
     */
    private View viewToAnimate;
    private boolean fromPremium = false;
    /**
     * True whenever the resting offset is not 0. It is recomputed at the end of every slide and
     * can also be forced through setViewOpened.
     */
    private boolean isViewOpened = false;

    /**
     * Create View Add Account
     *
     * @param activity activity
     * @param attrs    attrs
     */
    public MTAddAccountView(MTMainActivity activity, AttributeSet attrs) {

        super(activity, attrs);

        this.activity = activity;

        construct();
        reloadDatas();
    }

    /**
     * Create View Add Account with datas
     *
     * @param activity   activity
     * @param fromPremium fromPremium
     */
    public MTAddAccountView(MTMainActivity activity, boolean fromPremium) {

        super(activity);

        this.activity = activity;
        this.fromPremium = fromPremium;

        construct();
        reloadDatas();
    }

    /**
     * Add user action
     */
    private void addUserAction() {

        // In premium mode the button reads "cancel" and only goes back. Otherwise it opens the
        // login fragment flagged as coming from this screen.
        if (fromPremium) {

            activity.back(true);
            
        } else {

            activity.removeViewNav();
            MTConnexionFragment fragment = new MTConnexionFragment();
            fragment.setFromAddAccount(true);
            activity.pushFragment(fragment, true);
        }
    }

    /**
     * Animate an action
     *
     * @param from from
     * @param to   to
     */
    private void animateAction(final int from, final int to) {

        MTAnimationLeft animationLeft = new MTAnimationLeft(viewAddAccountLeftTransparentView, 300, from, to);
        // The spacer stays invisible until onAnimationStart shows it again.
        viewAddAccountLeftTransparentView.setVisibility(View.INVISIBLE);

        viewAddAccountLeftTransparentView.startAnimation(animationLeft);
        animationLeft.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

                viewAddAccountLeftTransparentView.setVisibility(VISIBLE);
                animationWork = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                viewAddAccountLeftTransparentView.clearAnimation();
                animationWork = false;
                currentLeft = to;

                // Example with a width of 1080: ending at -1080 or -2160 sets this to true, and
                // ending at 0 sets it to false.
                isViewOpened = currentLeft != 0;

                // On a slide back, the panel just left is emptied. Arriving at 0 drops the connect
                // view, and arriving at -width drops the forget view. Example: cancel from -2160
                // arrives at -1080 and clears the forget layout.
                if (to > from) {

                    if (currentLeft == 0) {

                        connectView = null;
                        viewAddAccountConnectLayout.removeAllViews();

                    } else if (currentLeft == -metrics.widthPixels) {

                        forgetView = null;
                        viewAddAccountForgetLayout.removeAllViews();
                    }
                }
            }
        });

        // Other animation
        int animId = to > from ? R.anim.fade_animation_show : R.anim.fade_animation_hide;
        final boolean show = to > from;
        viewToAnimate = null;

        // A slide back fades in its target: the connect panel when arriving at -width, or the list
        // when arriving at 0. A slide forward fades out the panel being left: the list when
        // heading to -width, or the connect panel when heading to -2 × width. viewToAnimate is set
        // only for these offsets.
        if (show) {

            if (to == -metrics.widthPixels) {

                viewToAnimate = viewAddAccountConnectLayout;

            } else if (to == 0) {

                viewToAnimate = viewAddAccountLeftLayout;
            }

        } else {

            if (to == -metrics.widthPixels) {

                viewToAnimate = viewAddAccountLeftLayout;

            } else if (to == -2 * metrics.widthPixels) {

                viewToAnimate = viewAddAccountConnectLayout;
            }
        }

        Animation animation = AnimationUtils.loadAnimation(activity, animId);
        // It is hidden before the fade starts and shown in onAnimationStart only when fading in.
        viewToAnimate.setVisibility(View.INVISIBLE);

        viewToAnimate.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

                if (show) {

                    viewToAnimate.setVisibility(VISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                viewToAnimate.clearAnimation();

                // Faded-out views become GONE, except the connect layout on the way to the forget
                // panel. That layout stays INVISIBLE, so it still takes up its width in the strip.
                if (!show && to != -2 * metrics.widthPixels) {

                    viewToAnimate.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Construct view
     */
    private void construct() {

        // Inflate layout
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_add_account, this, true);

        // Set layout sizes
        viewAddAccountContentLayout = (LinearLayout) findViewById(R.id.viewAddAccountContentLayout);
        MTUtils.scaleView(activity, viewAddAccountContentLayout, MTUtils.LayoutType.RelativeLayout);
        viewAddAccountLeftLayout = (LinearLayout) findViewById(R.id.viewAddAccountLeftLayout);
        MTUtils.scaleView(activity, viewAddAccountLeftLayout, MTUtils.LayoutType.RelativeLayout);
        viewAddAccountLeftTransparentView = findViewById(R.id.viewAddAccountLeftTransparentView);
        MTUtils.scaleView(activity, viewAddAccountLeftTransparentView, MTUtils.LayoutType.LinearLayout);
        viewAddAccountConnectLayout = (RelativeLayout) findViewById(R.id.viewAddAccountConnectLayout);
        MTUtils.scaleView(activity, viewAddAccountConnectLayout, MTUtils.LayoutType.LinearLayout);
        viewAddAccountForgetLayout = (RelativeLayout) findViewById(R.id.viewAddAccountForgetLayout);
        MTUtils.scaleView(activity, viewAddAccountForgetLayout, MTUtils.LayoutType.LinearLayout);
        viewAddAccountLayout = (LinearLayout) findViewById(R.id.viewAddAccountLayout);
        MTUtils.scaleView(activity, viewAddAccountLayout, MTUtils.LayoutType.LinearLayout);
        viewAddAccountTextView = (TextView) findViewById(R.id.viewAddAccountTextView);
        MTUtils.scaleView(activity, viewAddAccountTextView, MTUtils.LayoutType.LinearLayout);
        viewAddAccountTextView.setTypeface(MTFonts.getMisoBold(activity));

        // Set listeners
        viewAddAccountTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The add button does nothing unless the activity reports a connection.
                if (activity.isConnected()) {

                    addUserAction();
                }
            }
        });

        // Set correct width
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewAddAccountLeftTransparentView.getLayoutParams();
        layoutParams.width = metrics.widthPixels;

        layoutParams = (LinearLayout.LayoutParams) viewAddAccountConnectLayout.getLayoutParams();
        layoutParams.width = metrics.widthPixels;

        layoutParams = (LinearLayout.LayoutParams) viewAddAccountForgetLayout.getLayoutParams();
        layoutParams.width = metrics.widthPixels;

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) viewAddAccountLeftLayout.getLayoutParams();
        relativeLayoutParams.width = metrics.widthPixels;

        viewAddAccountConnectLayout.requestLayout();
        viewAddAccountForgetLayout.requestLayout();
        viewAddAccountLeftTransparentView.requestLayout();
    }

    /**
     * Reload datas
     */
    private void reloadDatas() {

        // Clears existing rows before building one row per stored user.
        viewAddAccountLayout.removeAllViews();

        // Params for account views
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 106));
        layoutParams.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);

        // Create account views
        users = MTUserDAO.getUsers(activity);

        if (users != null) {

            for (MTUser user : users) {

                // Passing this as the parent lets a tap on the row call back into connectAction.
                // datas is false, so the row can show its modify link when selected.
                MTAccountView accountView = new MTAccountView(activity, user, false, MTAddAccountView.this, fromPremium);
                accountView.setLayoutParams(layoutParams);
                viewAddAccountLayout.addView(accountView);
            }
        }

        if (fromPremium) {
            
            viewAddAccountTextView.setText(getResources().getString(R.string.annuler).toUpperCase());
            
        } else {
            
            viewAddAccountTextView.setText(getResources().getString(R.string.ajouter_un_utilisateur));
        }
    }

    /**
     * Cancel action
     */
    public void cancelAction() {

        if (animationWork) {

            return;
        }

        // Slides one width back. Example: from -1080 to 0.
        animateAction(currentLeft, currentLeft + metrics.widthPixels);
    }

    /**
     * Connect action
     *
     * @param user user
     */
    public void connectAction(MTUser user) {

        if (animationWork) {

            return;
        }

        // The connect view is added before the slide so that it is already in place when the slide
        // starts.
        LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        connectView = new MTConnectView(activity, user, fromPremium, this);
        connectView.setLayoutParams(layoutParams);
        viewAddAccountConnectLayout.addView(connectView);

        // Example: from 0 to -1080.
        animateAction(currentLeft, currentLeft - metrics.widthPixels);
    }

    /**
     * Forget action
     *
     * @param user user
     */
    public void forgetAction(MTUser user) {

        if (animationWork) {

            return;
        }

        LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        forgetView = new MTForgetView(activity, user, this);
        forgetView.setLayoutParams(layoutParams);
        viewAddAccountForgetLayout.addView(forgetView);

        // Called from the connect panel, so the slide goes from -1080 to -2160.
        animateAction(currentLeft, currentLeft - metrics.widthPixels);
    }

    public boolean isViewOpened() {

        return isViewOpened;
    }

    /**
     * Select a user
     *
     * @param user user
     */
    public void selectAction(MTUser user) {

        // Unselects every account row, then reselects the one whose user id matches. A null user
        // leaves all rows unselected.
        for (int i = 0; i < viewAddAccountLayout.getChildCount(); i++) {

            if (viewAddAccountLayout.getChildAt(i) instanceof MTAccountView) {

                MTAccountView accountView = (MTAccountView) viewAddAccountLayout.getChildAt(i);
                accountView.selectAction(false);

                if (user != null) {

                    if (accountView.getUser().getIdUser().contentEquals(user.getIdUser())) {

                        accountView.selectAction(true);
                    }
                }
            }
        }
    }

    /**
     * Overrides the flag without moving the strip. The next slide end recomputes it.
     */
    public void setViewOpened(boolean isViewOpened) {

        this.isViewOpened = isViewOpened;
    }
}
