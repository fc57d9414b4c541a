/*
 * Shows a list of stored users so one can be picked as the account to update, then opens the first
 * registration step for that user. onActivityCreated styles the views and builds one
 * MTOlderUserView row per entry in users, with the first row preselected. selectAction moves both
 * the highlight and currentUser to another user. doneAction flags every listed user as old, saves
 * all but the selected one through MTUserDAO, and pushes MTInscriptionStep1Fragment with the
 * selected user, while cancel goes back. setUsers must be called before the activity is created,
 * because the rows are built only once, from onActivityCreated.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTOlderUserView;

import java.util.ArrayList;

public class MTConnexionOlderFragment extends Fragment {
    private MTMainActivity activity;

    private LinearLayout connexionOlderUsersLayout;

    /**
     * The selected user. reloadDatas sets it to the first entry of users and selectAction replaces
     * it; it stays null while users is null or empty.
     */
    private MTUser currentUser;

    private ArrayList<MTUser> users;

    // View init
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        construct();
        // Must follow construct, because reloadDatas adds rows to connexionOlderUsersLayout, which
        // construct looks up.
        reloadDatas();
    }

    // Construct
    private void construct() {
        initNavbar();

        TextView connexionOlderUpdateTextView = (TextView) getView().findViewById(R.id.connexionOlderUpdateTextView);
        MTUtils.scaleView(activity, connexionOlderUpdateTextView, MTUtils.LayoutType.LinearLayout);
        connexionOlderUpdateTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        LinearLayout connexionOlderContentLayout = (LinearLayout) getView().findViewById(R.id.connexionOlderContentLayout);
        MTUtils.scaleView(activity, connexionOlderContentLayout, MTUtils.LayoutType.LinearLayout);

        TextView oldTitleTextView = (TextView) getView().findViewById(R.id.connexionOlderTitleTextView);
        MTUtils.scaleView(activity, oldTitleTextView, MTUtils.LayoutType.LinearLayout);
        oldTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        TextView oldDescTextView = (TextView) getView().findViewById(R.id.connexionOlderDescTextView);
        MTUtils.scaleView(activity, oldDescTextView, MTUtils.LayoutType.LinearLayout);
        oldDescTextView.setTypeface(MTFonts.getOpenLight(activity));

        connexionOlderUsersLayout = (LinearLayout) getView().findViewById(R.id.connexionOlderUsersLayout);

        TextView connexionOlderDoneTextView = (TextView) getView().findViewById(R.id.connexionOlderDoneTextView);
        MTUtils.scaleView(activity, connexionOlderDoneTextView, MTUtils.LayoutType.LinearLayout);
        connexionOlderDoneTextView.setTypeface(MTFonts.getMisoBold(activity));
        // Upper-cases the label with the app's current locale rather than the device default.
        connexionOlderDoneTextView.setText(getResources().getString(R.string.mettre_mise_a_jour).toUpperCase(MTUtils.getCurrentLocale(activity)));
        connexionOlderDoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneAction();
            }
        });

        TextView connexionOlderCancelTextView = (TextView) getView().findViewById(R.id.connexionOlderCancelTextView);
        MTUtils.scaleView(activity, connexionOlderCancelTextView, MTUtils.LayoutType.LinearLayout);
        connexionOlderCancelTextView.setTypeface(MTFonts.getOpenLight(activity));
        connexionOlderCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAction();
            }
        });
    }

    // Getters
    public ArrayList<MTUser> getUsers() {
        return users;
    }

    // Action
    private void cancelAction() {
        activity.back(true);
    }

    private void doneAction() {
        ArrayList<MTUser> tmpUsers = new ArrayList<>();
        // Every user gets the old flag, the selected one included. Matching is by idUser, and the
        // selected user goes to the next step instead of being saved. For example, with users A, B
        // and C and B selected, A and C are passed to addUsers and B to step 1.
        for (MTUser user : users) {
            user.setOldUser(true);

            if (user.getIdUser().contentEquals(currentUser.getIdUser())) {
                currentUser.setOldUser(true);
            } else {
                tmpUsers.add(user);
            }
        }

        // Skips the DAO call when the list held only the selected user.
        if (tmpUsers.size() > 0) {
            MTUserDAO.addUsers(activity, tmpUsers, false);
        }

        MTInscriptionStep1Fragment fragment = new MTInscriptionStep1Fragment();
        fragment.setUser(currentUser);
        // Marks the step fragment as opened from this screen.
        fragment.setFromOlder(true);
        activity.pushFragment(fragment, true);
    }

    public void selectAction(MTUser user) {
        // Clears the highlight on every MTOlderUserView row, then highlights the row whose user
        // has the same idUser and stores that user. Children that are not MTOlderUserView are
        // skipped. Passing null clears every row and leaves currentUser unchanged.
        for (int i = 0; i < this.connexionOlderUsersLayout.getChildCount(); i++) {
            if (this.connexionOlderUsersLayout.getChildAt(i) instanceof MTOlderUserView) {
                MTOlderUserView view = (MTOlderUserView) this.connexionOlderUsersLayout.getChildAt(i);
                view.selectAction(false);

                if (user != null && view.getUser().getIdUser().contentEquals(user.getIdUser())) {
                    view.selectAction(true);
                    this.currentUser = user;
                }
            }
        }
    }

    // Setters
    public void setUsers(ArrayList<MTUser> users) {
        this.users = users;
    }

    // Methodes
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout_* attributes of the XML root are not resolved
        // against a parent.
        return inflater.inflate(R.layout.fragment_connexion_older, null);
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        // Casts unconditionally, so the fragment only works when hosted by MTMainActivity; any
        // other host throws ClassCastException.
        activity = (MTMainActivity) _activity;
    }

    // Menu Bar
    public void initNavbar() {
        // Switches to the default nav bar with only the custom back button visible. The bar height
        // and the main frame's top margin both come from getRatioForHeight(96), so the content
        // starts right under the bar.
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        activity.getNavMenuImageView().setVisibility(View.GONE);
        activity.getNavBackButtonLayout().setVisibility(View.VISIBLE);
        activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);

        ((RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams()).height = MTUtils.getRatioForHeight(activity, 96);
        ((RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 96);
    }

    // Reload datas
    private void reloadDatas() {
        // With null or empty users the existing rows are left untouched and no user is selected.
        if (users != null && users.size() > 0) {
            connexionOlderUsersLayout.removeAllViews();

            // A single LayoutParams instance is shared by every row: scaled height 106 with side
            // margins of 10.
            LinearLayout.LayoutParams oldUserViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 106));
            oldUserViewParams.setMargins(MTUtils.getRatioForHeight(activity, 10), 0, MTUtils.getRatioForHeight(activity, 10), 0);
            int index = 0;
            for (MTUser user : users) {
                MTOlderUserView oldUserView = new MTOlderUserView(activity, user, this);
                oldUserView.setLayoutParams(oldUserViewParams);
                connexionOlderUsersLayout.addView(oldUserView);
                // Only index 0 is highlighted, which matches currentUser being set to the first
                // user just below.
                oldUserView.selectAction(index == 0);

                if (index == 0) {
                    currentUser = user;
                }
                index++;
            }
        }
    }
}
