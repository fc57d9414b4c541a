/*
 * Shows the coaching home screen for one category. categoryId 1, 2 or 3 picks the title, a picture
 * and a description, with the picture and some descriptions also varying by the user's gender. Two
 * links switch to the other two categories. Tapping a link copies its tag into categoryId and
 * reruns reloadDatas. The start button runs homeAction, which stores the category for the user and
 * works out the weeks since the stored sign-up time and the number of devices. From these it
 * decides whether to schedule a coaching alarm, then opens MTCoachingHomePersoFragment. A premium
 * flag adds a nutritionist view, and the restart text either goes back or opens
 * MTCoachingQuestionFragment depending on how many history entries the activity holds.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.receivers.MTCoachingReceiver;
import com.landato.wellnesscoach.sqlite.MTCoachingDAO;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTNutritionnisteView;

import java.util.ArrayList;
import java.util.Date;

public class MTCoachingHomeFragment extends Fragment implements View.OnClickListener
{
    /**
     * Set in onAttach and used by every lifecycle step, so the fragment must be attached to an
     * MTMainActivity before construct runs.
     */
    private MTMainActivity  activity;

    /**
     * When true, initNavbar hides the default back button layout.
     */
    private boolean alreadyDone = false;
    /**
     * Left at 0, getCategoryTitle falls back to the first category's title, and reloadDatas gives
     * both other-category links tag 0 with that same title.
     */
    private int categoryId      = 0;

    private ImageView coachingHomePictoImageView;
    private TextView coachingHomeTypeTextView,
                     coachingHomeTypeDescTextView,
                     coachingHomeTypeAutreLeftTextView,
                     coachingHomeTypeAutreRightTextView;

    private LinearLayout coachingHomeViewsLayout;

    /**
     * Clears the container first, so only one nutritionist view is ever present. The view is a
     * scaled 300 wide and centered horizontally.
     */
    private void addPremiumView()
    {
        this.coachingHomeViewsLayout.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MTUtils.getRatioForHeight(this.activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, MTUtils.getRatioForHeight(this.activity, 15), 0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        MTNutritionnisteView nutritionnisteView = new MTNutritionnisteView(this.activity);
        nutritionnisteView.setLayoutParams(layoutParams);
        this.coachingHomeViewsLayout.addView(nutritionnisteView);
    }

    private void construct()
    {
        this.initNavbar();

        TextView textView = (TextView) this.getView().findViewById(R.id.coachingHomeTitleTextView);
        MTUtils.scaleView(this.activity, textView, MTUtils.LayoutType.LinearLayout);
        textView.setTypeface(MTFonts.getOpenLight(this.activity));

        textView = (TextView) this.getView().findViewById(R.id.coachingHomeBienvenueTextView);
        MTUtils.scaleView(this.activity, textView, MTUtils.LayoutType.LinearLayout);
        textView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        textView = (TextView) this.getView().findViewById(R.id.coachingHomeDescTextView);
        MTUtils.scaleView(this.activity, textView, MTUtils.LayoutType.LinearLayout);
        textView.setTypeface(MTFonts.getOpenLight(this.activity));

        this.coachingHomePictoImageView             = (ImageView) this.getView().findViewById(R.id.coachingHomePictoImageView);
        MTUtils.scaleView(this.activity, this.coachingHomePictoImageView, MTUtils.LayoutType.LinearLayout);

        this.coachingHomeTypeTextView = (TextView) this.getView().findViewById(R.id.coachingHomeTypeTextView);
        MTUtils.scaleView(this.activity, this.coachingHomeTypeTextView, MTUtils.LayoutType.LinearLayout);
        this.coachingHomeTypeTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        this.coachingHomeTypeDescTextView = (TextView) this.getView().findViewById(R.id.coachingHomeTypeDescTextView);
        MTUtils.scaleView(this.activity, this.coachingHomeTypeDescTextView, MTUtils.LayoutType.LinearLayout);
        this.coachingHomeTypeDescTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        TextView commencerTextView = (TextView) this.getView().findViewById(R.id.coachingHomeCommencerTextView);
        MTUtils.scaleView(this.activity, commencerTextView, MTUtils.LayoutType.LinearLayout);
        commencerTextView.setTypeface(MTFonts.getMisoBold(this.activity));

        textView            = (TextView) this.getView().findViewById(R.id.coachingHomeTypeAutreTextView);
        MTUtils.scaleView(this.activity, textView, MTUtils.LayoutType.LinearLayout);
        textView.setTypeface(MTFonts.getOpenLight(this.activity));

        LinearLayout layout = (LinearLayout) this.getView().findViewById(R.id.coachingHomeTypeAutreLayout);
        MTUtils.scaleView(this.activity, layout, MTUtils.LayoutType.LinearLayout);
        this.coachingHomeTypeAutreLeftTextView = (TextView) this.getView().findViewById(R.id.coachingHomeTypeAutreLeftTextView);
        MTUtils.scaleView(this.activity, this.coachingHomeTypeAutreLeftTextView, MTUtils.LayoutType.LinearLayout);
        this.coachingHomeTypeAutreLeftTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        this.coachingHomeTypeAutreRightTextView = (TextView) this.getView().findViewById(R.id.coachingHomeTypeAutreRightTextView);
        MTUtils.scaleView(this.activity, this.coachingHomeTypeAutreRightTextView, MTUtils.LayoutType.LinearLayout);
        this.coachingHomeTypeAutreRightTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        textView            = (TextView) this.getView().findViewById(R.id.coachingHomeTypeAutreRecommencerTextView);
        MTUtils.scaleView(this.activity, textView, MTUtils.LayoutType.LinearLayout);
        textView.setTypeface(MTFonts.getOpenLight(this.activity));

        this.coachingHomeViewsLayout    = (LinearLayout) this.getView().findViewById(R.id.coachingHomeViewsLayout);
        MTUtils.scaleView(this.activity, this.coachingHomeViewsLayout, MTUtils.LayoutType.LinearLayout);
        // The same premium flag is checked again at the end of construct to set the container's
        // visibility.
        if(MTUtils.getValueWithKey(this.activity, R.string.is_premium))
        {
            this.addPremiumView();
        }

        // textView last points to the recommencer view looked up just above, so this listener
        // belongs to that view and not to the earlier texts that reused the variable.
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the activity's fragment history holds more than 4 entries, the tap goes
                // back. Otherwise it pushes a new question fragment with the back animation.
                if(activity.getHistoryFragment().size() > 4)
                {
                    activity.back(true);
                }
                else
                {
                    MTCoachingQuestionFragment questionFragment = new MTCoachingQuestionFragment();
                    activity.pushFragmentWithBackAnimation(questionFragment, true);
                }
            }
        });

        commencerTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                homeAction();
            }
        });

        if(MTUtils.getValueWithKey(this.activity, R.string.is_premium))
        {
            this.coachingHomeViewsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            this.coachingHomeViewsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any id other than 2 or 3, including 0, gets the first category's title.
     */
    private String getCategoryTitle(int categoryId)
    {
        String categoryTitle = "";
        switch (categoryId)
        {
            case 1:
                categoryTitle = getResources().getString(R.string.forme_vitalite);
                break;
            case 2:
                categoryTitle = getResources().getString(R.string.gestion_ligne);
                break;
            case 3:
                categoryTitle = getResources().getString(R.string.zen);
                break;
            default:
                categoryTitle = getResources().getString(R.string.forme_vitalite);
                break;
        }

        return categoryTitle;
    }

    private void homeAction()
    {
        // Insert categoryId for User
        MTCoachingDAO.setCoachingcategoryIdForUser(this.activity, this.categoryId, this.activity.getUser());

        // The key is per user, for example "coaching_inscription_" followed by the user id. The
        // stored long is used as the start time for all the week arithmetic below.
        String key                          = "coaching_inscription_"+this.activity.getUser().getIdUser();
        long startTime                      = MTUtils.getSharedPreferenceValueLong(this.activity, key);

        int quantityCounters          = 0;
        // A null or empty device list leaves quantityCounters at 0, which selects the no-device
        // rule below.
        ArrayList counters                  = MTDeviceDAO.getAllAppareils(this.activity);
        if(null != counters && counters.size() > 0)
        {
            quantityCounters                = counters.size();
        }

        long currentTime                    = System.currentTimeMillis();
        long deltaTime                      = currentTime - startTime;

        // 604800000 ms = one week
        int weekDelta                       = (int) (deltaTime / 604800000L);

        int articleCount                    = MTCoachingDAO.getArticleForCategory(this.activity, this.activity.getUser(), this.categoryId).size();
        boolean isFinished              = false;

        if(quantityCounters > 0)
        {
            // With devices, the coaching counts as running while both checks hold. For 2 devices,
            // week 1 and 15 articles, check1 is 10 + 2 = 12 < 15, which is true. check2 requires
            // less than 2 + 16 = 18 weeks elapsed. The long literals keep the week products from
            // overflowing int.
            boolean check1                  = ((quantityCounters * 5) + (weekDelta * 2)) < articleCount;
            boolean check2                  = deltaTime < 2L * 604800000L + quantityCounters * 8 * 604800000L;
            isFinished                  = check1 && check2;
        }
        else
        {
            // With no device, the condition holds only during the first week after the start time.
            isFinished = weekDelta == 0;
        }
        if(isFinished)
        {
            // The alarm is set for exactly one week after the stored start time, not one week from
            // now.
            MTCoachingReceiver.activateAlarm(this.activity, new Date(startTime + 604800000L), this.activity.getUser().getIdUser());
        }
        MTCoachingHomePersoFragment homePersoFragment  = new MTCoachingHomePersoFragment();
        // The restart flag is reset to false before the personal home screen is pushed.
        MTUtils.setSharedPreferenceValue(this.activity, "coaching_restart_from_menu", false);
        homePersoFragment.setFromMenu(true);
        this.activity.pushFragmentAndRemoveOther(homePersoFragment, true, 2);
    }

    /**
     * Rebuilds the texts, the picture and the two links for the current categoryId. onClick reruns
     * it after a category change.
     */
    private void reloadDatas()
    {
        String categoryTitle        = this.getCategoryTitle(this.categoryId);
        String coachText            = "coaching_content_";
        // With a user, this becomes for example "coach_2_m". If no drawable has that name, the
        // lookup returns 0 and picto_coaching_1 is used.
        String pictoName            = "coach_"+this.categoryId;

        if(null != this.activity.getUser())
        {
            String genderName     = "f";
            // Only the exact string "M" selects "m". Any other gender value selects "f".
            if(this.activity.getUser().getGender().equals("M"))
            {
                genderName = "m";
            }
            pictoName += "_" + genderName;

            int drawableResource = MTUtils.getDrawableResourceByName(this.activity, pictoName);
            if(drawableResource == 0)
            {
                drawableResource    = R.drawable.picto_coaching_1;
            }

            this.coachingHomePictoImageView.setBackgroundResource(drawableResource);
            // The category suffix is only added when a user exists, and category 1 also gets the
            // gender suffix, as in "coaching_content_1_f". Without a user, the lookup uses the
            // bare prefix.
            coachText += this.categoryId;
            if(this.categoryId == 1)
            {
                coachText += "_" + genderName.toLowerCase();
            }
        }

        this.coachingHomeTypeTextView.setText(categoryTitle.toUpperCase());
        this.coachingHomeTypeDescTextView.setText(MTUtils.getStringResourceByName(this.activity, coachText));

        int autre1                  = 0;
        int autre2                  = 0;

        // Each category links to the other two in ascending order. Any other id leaves both at 0.
        switch (this.categoryId)
        {
            case 1:
                autre1      = 2;
                autre2      = 3;
                break;
            case 2:
                autre1      = 1;
                autre2      = 3;
                break;
            case 3:
                autre1      = 1;
                autre2      = 2;
                break;
            default:
                break;
        }

        // onClick reads these tags back as the new categoryId.
        this.coachingHomeTypeAutreLeftTextView.setTag(autre1);
        this.coachingHomeTypeAutreRightTextView.setTag(autre2);
        this.coachingHomeTypeAutreLeftTextView.setText(this.getCategoryTitle(autre1));
        this.coachingHomeTypeAutreRightTextView.setText(this.getCategoryTitle(autre2));

        // Setting the listener again on each reload only replaces the previous one, since a view
        // holds one click listener.
        this.coachingHomeTypeAutreLeftTextView.setOnClickListener(this);
        this.coachingHomeTypeAutreRightTextView.setOnClickListener(this);
    }


    ///////////////////////////////////////////
    ////////////////////////////// Public /////
    ///////////////////////////////////////////

    public int getCategoryId()
    {
        return categoryId;
    }

    /**
     * The same nav bar setup as the game screen, except the default back button layout is hidden
     * when alreadyDone is true.
     */
    public void initNavbar()
    {
        this.activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        this.activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        this.activity.getNavMenuImageView().setVisibility(View.VISIBLE);
        this.activity.getNavBackButtonLayout().setVisibility(View.GONE);
        this.activity.getNavDefaultBackButtonLayout().setVisibility(this.alreadyDone ? View.GONE : View.VISIBLE);

        RelativeLayout.LayoutParams navBarLayoutParams  = (RelativeLayout.LayoutParams) this.activity.getNavLayoutParent().getLayoutParams();
        navBarLayoutParams.height                       = MTUtils.getRatioForHeight(this.activity, 54);

        RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) this.activity.getMainFrame().getLayoutParams();
        mainLayoutParams.topMargin = MTUtils.getRatioForHeight(this.activity, 54);

    }

    public boolean isAlreadyDone()
    {
        return alreadyDone;
    }

     @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        this.construct();
        this.reloadDatas();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity                       = (MTMainActivity) activity;
    }

     @Override
     public void onClick(View v)
     {
         // Views without a tag are ignored. Tagged ones must hold an Integer for the cast to
         // succeed.
         if(v instanceof TextView && v.getTag() != null)
         {
             TextView textView          = (TextView) v;
             this.categoryId       = (Integer) textView.getTag();
             this.reloadDatas();
         }
     }

     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null root, layout_ parameters on the inflated root view are not applied from a
        // parent.
        return inflater.inflate(R.layout.fragment_coaching_home, null);
    }

    /**
     * Must be set before onActivityCreated for initNavbar to pick it up.
     */
    public void setAlreadyDone(boolean alreadyDone)
    {
        this.alreadyDone = alreadyDone;
    }

    /**
     * Must be set before onActivityCreated, since construct and reloadDatas read it then. Later
     * changes only appear after reloadDatas runs again, as onClick does.
     */
    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }
}
