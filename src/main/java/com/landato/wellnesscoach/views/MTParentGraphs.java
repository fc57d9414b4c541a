/*
 * Shows one health dashboard's data as either a chart or an editable list inside a view that also
 * carries a period navigation bar. The `dashboard` fragment's class picks the data kind (tension,
 * form/pedometer, sleep, nutrition or weights) in every branching method. The load methods store a
 * data list and call refreshAction, which resets the chart container and calls one reload method.
 * That method maps the chosen type to a period name, queries its DAO and builds the chart once the
 * view has been measured. Delete requests from the list adapters keep the pending item in a field
 * and start an async task; the task calls the web service, then updates the local tables and asks
 * the dashboard fragment to reload.
 */
package com.landato.wellnesscoach.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.adapters.MTNutritionAdapter;
import com.landato.wellnesscoach.adapters.MTPedometerAdapter;
import com.landato.wellnesscoach.adapters.MTSleepAdapter;
import com.landato.wellnesscoach.adapters.MTTensionAdapter;
import com.landato.wellnesscoach.adapters.MTWeightAdapter;
import com.landato.wellnesscoach.fragments.MTDashboardFormFragment;
import com.landato.wellnesscoach.fragments.MTDashboardNutritionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardSleepFragment;
import com.landato.wellnesscoach.fragments.MTDashboardTensionFragment;
import com.landato.wellnesscoach.fragments.MTDashboardWeightsFragment;
import com.landato.wellnesscoach.models.MTCookingRecipe;
import com.landato.wellnesscoach.models.MTDailyCookingRecipe;
import com.landato.wellnesscoach.models.MTDataForGraph;
import com.landato.wellnesscoach.models.MTDatasForGraphResult;
import com.landato.wellnesscoach.models.MTPedometer;
import com.landato.wellnesscoach.models.MTSleep;
import com.landato.wellnesscoach.models.MTTension;
import com.landato.wellnesscoach.models.MTUnit;
import com.landato.wellnesscoach.models.MTWeight;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.webservices.MTWebservices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A LinearLayout that inflates R.layout.view_parent_graphs into itself and holds the graph state
 * in fields: current type, period name, timestamp, sub-type and delete mode. That state survives
 * between redraws, so the navigation callbacks and the before/after buttons need only change one
 * value and redraw.
 */
public class MTParentGraphs extends LinearLayout {

    //MARK: - members

    private MTMainActivity      activity;

    /**
     * Toggles delete mode. showDeleteAction flips `delete` and pushes it to whichever list adapter
     * exists, then swaps this button's background to match.
     */
    private ImageButton         viewParentGraphsListDeleteButton;

    /**
     * Used only in list mode. Its touch listener turns off scrolling on scrollviewToBlock while a
     * finger is down, so a drag scrolls the list and not the outer view.
     */
    private ListView            viewParentGraphsListView;

    /**
     * Holds the list. Its visibility is always set opposite to
     * viewParentGraphsContentGraphiquesLayout, so only one of the two shows at a time.
     */
    private RelativeLayout      viewParentGraphsContentList;

    /**
     * Created in construct. Each of its callbacks marks a type as selected on the bar and then
     * redraws through refreshAction; setNavgraphs can replace it, which is why the callbacks check
     * it for null.
     */
    private MTNavGraphs         navgraphs;

    /**
     * Outer scroll view whose scrolling is switched off during list touches. It is null when the
     * attribute-set constructor is used, and the touch listener checks for that.
     */
    private MTCustomScrollView  scrollviewToBlock;
    /**
     * Receives the chart view. refreshAction and changePeriodActionWithTag empty it before a
     * reload adds a new chart, so a redraw replaces the previous chart instead of stacking on it.
     */
    private RelativeLayout      viewParentGraphsContentGraphiques;
    /**
     * Parent of the header, chart container and legend. It is shown for every type except the list
     * type.
     */
    private RelativeLayout      viewParentGraphsContentGraphiquesLayout;

    /**
     * Main header line, written by both updateGraphHeader overloads. constructWeightGraph also
     * changes its size and horizontal placement.
     */
    private TextView            viewParentGraphsContentHeaderTitleTextView;
    /**
     * Header subtitle. The three-argument updateGraphHeader leaves it unchanged when the start
     * date is null or empty.
     */
    private TextView            viewParentGraphsContentHeaderDateTextView;

    /**
     * Filled with colours and labels by each construct method. constructNutritionGraph hides it
     * instead.
     */
    private MTGraphLegendView   viewParentGraphsContentLegendView;

    /**
     * Its runtime class selects the branch in refreshAction, changePeriodActionWithTag, the reload
     * methods and the delete tasks. With the attribute-set constructor it stays null, so no branch
     * matches and refreshAction draws nothing.
     */
    private Fragment            dashboard;

    /**
     * Forwarded as-is to the MTNavGraphs constructor.
     */
    private int                 btnList                     = 0;
    /**
     * One of "Day", "Night", "Week", "Month", "Year" or "All", produced by
     * recoverPeriodNameWithIndex. It is null until the first refreshAction. It feeds the DAO
     * queries, the dashboard refresh calls and MTUtils.timestampForPeriod.
     */
    private String              periodString;
    /**
     * Part-of-day code used only for tension. It is passed to the tension DAO query, and
     * constructTensionGraph turns "1" to "4" into a subtitle; "4" is the value used until
     * periodDayAction stores another.
     */
    private String              periodDayString             = "4";
    /**
     * Reference time in milliseconds for the shown period. Zero means "not set yet", and
     * refreshAction then replaces it with the current time; the before/after buttons step it one
     * period at a time.
     */
    private long                timestampNumber             = 0;
    /**
     * Sub-type of the shown data, read by the nutrition and weight queries and by their titles and
     * units (0 to 6). refreshAction resets it to 0 for tension, form and sleep, but keeps it for
     * nutrition and weights, so setTypeDataInteger only lasts for those two.
     */
    private int                 typeDataInteger             = 0;
    /**
     * Current navigation type. It is null until refreshAction or setType runs; the load methods
     * use that null to choose a default type.
     */
    private MTNavGraphs.MTTypeGraphs type;
    /**
     * Forwarded to MTNavGraphs. It is 0 when the attribute-set constructor is used.
     */
    private int                 selectColor                 = 0;
    /**
     * Current delete mode. It is copied into every adapter this class creates, so a rebuilt
     * adapter keeps the mode the user last chose.
     */
    private boolean             delete                      = false;

    /**
     * The data lists are kept by the load methods. The reload methods read them when list mode
     * first builds its adapter.
     */
    private ArrayList<MTWeight> weights;
    private ArrayList<MTPedometer> pedometers;
    private ArrayList<MTSleep>  sleeps;
    private ArrayList<MTTension> tensions;
    private ArrayList<MTDailyCookingRecipe>  recipes;

    /**
     * The adapters are created lazily the first time list mode is shown, or replaced by a load
     * method once they exist. Only the one that matches the dashboard is normally created, since
     * only that dashboard's reload method builds one.
     */
    private MTWeightAdapter     weightAdapter;
    private MTPedometerAdapter  pedometerAdapter;
    private MTSleepAdapter      sleepAdapter;
    private MTTensionAdapter    tensionAdapter;
    private MTNutritionAdapter  nutritionAdapter;
    /**
     * The pending item for each delete task. A delete method sets it just before starting the
     * task, and the task reads it both in the background and in onPostExecute. A second delete of
     * the same kind started before the first task ends therefore overwrites it.
     */
    private MTWeight            weightToDelete;
    private MTPedometer         pedometerToDelete;
    private MTSleep             sleepToDelete;
    private MTTension           tensionToDelete;
    private MTDailyCookingRecipe dailyCookingToDelete;

    /**
     * Told in onDetachedFromWindow that this view left the window. It may be null.
     */
    private MTParentGraphsListener onParentGraphsListener;

    //MARK: - constructors

    public MTParentGraphs(MTMainActivity activity, int selectColorFromParent, int btnListFromParent, MTCustomScrollView pScrollviewToBlock, Fragment pDashboard)
    {
        // MTMainActivity serves as the Context. It is also kept in `activity` for DAO, web service
        // and popup calls.
        super(activity);

        this.activity = activity;
        this.selectColor = selectColorFromParent;
        this.btnList = btnListFromParent;
        scrollviewToBlock = pScrollviewToBlock;
        dashboard = pDashboard;

        // Must run after the fields above are set, because construct reads selectColor, btnList,
        // dashboard and scrollviewToBlock.
        construct();
    }

    public MTParentGraphs(MTMainActivity activity, AttributeSet paramsAttributeSet)
    {
        // Used when inflated from XML. selectColor and btnList stay 0, and dashboard and
        // scrollviewToBlock stay null.
        super(activity, paramsAttributeSet);

        this.activity = activity;

        // With dashboard null, construct shows the navigation bar with its default button set and
        // the message button passes 0.
        construct();
    }

    //MARK: - Swipe

    boolean swipeToken = false;

    //MARK: - manage events

    protected void construct()
    {
        // Inflates with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below find them here.
        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_parent_graphs, this, true);

        RelativeLayout viewParentGraphsTopLayout = (RelativeLayout)findViewById(R.id.viewParentGraphsTopLayout);
        MTUtils.scaleView(activity, viewParentGraphsTopLayout, MTUtils.LayoutType.LinearLayout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Built after the layout is inflated so it can be added to the top layout below. Its
        // callbacks reach viewParentGraphsContentGraphiquesLayout and viewParentGraphsContentList,
        // which are only assigned later in construct; that works because the callbacks only run
        // after construct has finished.
        navgraphs = new MTNavGraphs(activity, selectColor, btnList);
        // Every callback follows the same order: switch the visible container, mark the type on
        // the bar, then redraw. listAction is the only one that shows the list and hides the
        // graphs.
        navgraphs.setOnMTNavGraphsListener(new MTNavGraphs.MTNavGraphsListener() {
            @Override
            public void monthAction() {
                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);

                // navgraphs is a field that setNavgraphs can set to null after construction.
                if (navgraphs != null)
                {
                    navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth);
                }

                refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth);
            }

            @Override
            public void weekAction() {
                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);

                if (navgraphs != null)
                {
                    navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek);
                }

                refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek);
            }

            @Override
            public void yearAction() {
                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);

                if (navgraphs != null)
                {
                    navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphYear);
                }

                refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphYear);
            }

            @Override
            public void allAction() {
                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);

                if (navgraphs != null)
                {
                    navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphAll);
                }

                refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphAll);
            }

            @Override
            public void dayAction() {
                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);

                if (navgraphs != null)
                {
                    navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);
                }

                refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);
            }

            @Override
            public void listAction() {
                viewParentGraphsContentGraphiquesLayout.setVisibility(GONE);
                viewParentGraphsContentList.setVisibility(VISIBLE);

                if (navgraphs != null)
                {
                    navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeList);
                }

                refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeList);
            }

            @Override
            public void periodDayAction(String pPeriod) {
                // Stored before the redraw, because reloadTensionGraph passes periodDayString to
                // the DAO and constructTensionGraph builds the subtitle from it.
                periodDayString = pPeriod;

                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);

                if (navgraphs != null)
                {
                    navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);
                }

                refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);
            }
        });
        navgraphs.setLayoutParams(params);
        // Per-dashboard button set. Tension alone shows the clock, weights alone hides the day
        // button and shows "all", and with a null dashboard the bar keeps whatever MTNavGraphs
        // shows by default.
        if (dashboard instanceof MTDashboardTensionFragment)
        {
            navgraphs.showClock(true);
            navgraphs.showDayButton(true);
            navgraphs.showAllButton(false);
        }
        else if (dashboard instanceof MTDashboardFormFragment)
        {
            navgraphs.showClock(false);
            navgraphs.showDayButton(true);
            navgraphs.showAllButton(false);
        }
        else if (dashboard instanceof MTDashboardSleepFragment)
        {
            navgraphs.showDayButton(true);
            navgraphs.showClock(false);
            navgraphs.showAllButton(false);

            // Sleep relabels the day button with R.string.nuit in upper case. This matches
            // recoverPeriodNameWithIndex(0), which returns "Night" rather than "Day" for sleep.
            navgraphs.getNavGraphsDayTextView().setText(getResources().getString(R.string.nuit).toUpperCase());
        }
        else if (dashboard instanceof MTDashboardNutritionFragment)
        {
            navgraphs.showDayButton(true);
            navgraphs.showClock(false);
            navgraphs.showAllButton(false);
        }
        else if (dashboard instanceof MTDashboardWeightsFragment)
        {
            navgraphs.showDayButton(false);
            navgraphs.showClock(false);
            navgraphs.showAllButton(true);
        }
        viewParentGraphsTopLayout.addView(navgraphs);

        viewParentGraphsContentList                 = (RelativeLayout)findViewById(R.id.viewParentGraphsContentList);

        viewParentGraphsListView                    = (ListView)findViewById(R.id.viewParentGraphsListView);
        MTUtils.scaleView(activity, viewParentGraphsListView, MTUtils.LayoutType.RelativeLayout);
        // On ACTION_DOWN, scrolling on the outer view is switched off; on ACTION_UP or
        // ACTION_CANCEL it is switched back on. Every path returns false, so the ListView still
        // receives all events and scrolls or clicks normally.
        viewParentGraphsListView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (scrollviewToBlock != null)
                    {
                        scrollviewToBlock.setScrollingEnabled(false);
                    }
                    // The down event is passed on to the list.
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    if (scrollviewToBlock != null)
                    {
                        scrollviewToBlock.setScrollingEnabled(true);
                    }
                }
                return false;
            }
        });

        viewParentGraphsContentGraphiquesLayout     = (RelativeLayout)findViewById(R.id.viewParentGraphsContentGraphiquesLayout);
        MTUtils.scaleView(activity, viewParentGraphsContentGraphiquesLayout, MTUtils.LayoutType.RelativeLayout);
        RelativeLayout viewParentGraphsContentHeaderLayout             = (RelativeLayout)findViewById(R.id.viewParentGraphsContentHeaderLayout);
        MTUtils.scaleView(activity, viewParentGraphsContentHeaderLayout, MTUtils.LayoutType.RelativeLayout);
        View viewParentGraphsContentHeaderTopSeparatorView  = findViewById(R.id.viewParentGraphsContentHeaderTopSeparatorView);
        MTUtils.scaleView(activity, viewParentGraphsContentHeaderTopSeparatorView, MTUtils.LayoutType.RelativeLayout);
        ImageButton viewParentGraphsContentHeaderBeforeButton         = (ImageButton)findViewById(R.id.viewParentGraphsContentHeaderBeforeButton);
        MTUtils.scaleView(activity, viewParentGraphsContentHeaderBeforeButton, MTUtils.LayoutType.RelativeLayout);
        // previous = true makes changePeriodActionWithTag step the timestamp back one period.
        viewParentGraphsContentHeaderBeforeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                changePeriodActionWithTag(true);
            }
        });
        RelativeLayout viewParentGraphsContentHeaderTextsLayout         = (RelativeLayout)findViewById(R.id.viewParentGraphsContentHeaderTextsLayout);
        MTUtils.scaleView(activity, viewParentGraphsContentHeaderTextsLayout, MTUtils.LayoutType.RelativeLayout);
        viewParentGraphsContentHeaderTitleTextView                     = (TextView)findViewById(R.id.viewParentGraphsContentHeaderTitleTextView);
        viewParentGraphsContentHeaderTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));
        MTUtils.scaleView(activity, viewParentGraphsContentHeaderTitleTextView, MTUtils.LayoutType.RelativeLayout);
        viewParentGraphsContentHeaderDateTextView                      = (TextView)findViewById(R.id.viewParentGraphsContentHeaderDateTextView);
        viewParentGraphsContentHeaderDateTextView.setTypeface(MTFonts.getOpenLight(activity));
        MTUtils.scaleView(activity, viewParentGraphsContentHeaderDateTextView, MTUtils.LayoutType.RelativeLayout);
        ImageButton viewParentGraphsContentHeaderMessageButton          = (ImageButton)findViewById(R.id.viewParentGraphsContentHeaderMessageButton);
        MTUtils.scaleView(activity, viewParentGraphsContentHeaderMessageButton, MTUtils.LayoutType.RelativeLayout);
        viewParentGraphsContentHeaderMessageButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // Each dashboard class maps to a fixed integer for MTCommentView: tension 2, form
                // 3, sleep 5, nutrition 4, weights 1. With no matching dashboard it stays 0.
                int typeUnitInteger = 0;
                if (dashboard instanceof MTDashboardTensionFragment)
                {
                    typeUnitInteger = 2;
                }
                else if (dashboard instanceof MTDashboardFormFragment)
                {
                    typeUnitInteger = 3;
                }
                else if (dashboard instanceof MTDashboardSleepFragment)
                {
                    typeUnitInteger = 5;
                }
                else if (dashboard instanceof MTDashboardNutritionFragment)
                {
                    typeUnitInteger = 4;
                }
                else if (dashboard instanceof MTDashboardWeightsFragment)
                {
                    typeUnitInteger = 1;
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                MTCommentView commentView = new MTCommentView(activity, typeUnitInteger);
                commentView.setLayoutParams(params);
                // The comment view fills the popup area through MATCH_PARENT layout params before
                // the activity shows it.
                activity.showPopup(commentView);
            }
        });
        ImageButton viewParentGraphsContentHeaderAfterButton          = (ImageButton)findViewById(R.id.viewParentGraphsContentHeaderAfterButton);
        MTUtils.scaleView(activity, viewParentGraphsContentHeaderAfterButton, MTUtils.LayoutType.RelativeLayout);
        viewParentGraphsContentHeaderAfterButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // previous = false steps the timestamp forward one period.
                changePeriodActionWithTag(false);
            }
        });
        View viewParentGraphsContentHeaderBottomSeparatorView           = findViewById(R.id.viewParentGraphsContentHeaderBottomSeparatorView);
        MTUtils.scaleView(activity, viewParentGraphsContentHeaderBottomSeparatorView, MTUtils.LayoutType.RelativeLayout);
        viewParentGraphsContentGraphiques           = (RelativeLayout)findViewById(R.id.viewParentGraphsContentGraphiques);
        MTUtils.scaleView(activity, viewParentGraphsContentGraphiques, MTUtils.LayoutType.RelativeLayout);

        viewParentGraphsListDeleteButton            = (ImageButton)findViewById(R.id.viewParentGraphsListDeleteButton);
        MTUtils.scaleView(activity, viewParentGraphsListDeleteButton, MTUtils.LayoutType.RelativeLayout);
        viewParentGraphsListDeleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // Each click flips delete mode; two clicks return it to its former state.
                showDeleteAction();
            }
        });

        viewParentGraphsContentLegendView           = (MTGraphLegendView)findViewById(R.id.viewParentGraphsContentLegendView);
        MTUtils.scaleView(activity, viewParentGraphsContentLegendView, MTUtils.LayoutType.RelativeLayout);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The superclass is called first, then the listener is told, passing the dashboard and
        // this view so it can tell which graph left.
        super.onDetachedFromWindow();

        if (onParentGraphsListener != null)
        {
            onParentGraphsListener.hideAction(dashboard, this);
        }
    }

    //MARK: - manage actions

    public void refreshAction(MTNavGraphs.MTTypeGraphs pType)
    {
        // Zero means no period has been chosen yet, so the first refresh anchors on the current
        // time. Later refreshes keep the timestamp the user stepped to.
        if (timestampNumber == 0)
        {
            timestampNumber = System.currentTimeMillis();
        }

        // Each branch clears the chart, stores the type and ensures periodString is set, then
        // calls its reload method. The reload method overwrites periodString for graph types. For
        // the list type it leaves periodString alone, so this "Week" default is what the dashboard
        // refresh and DAO query receive.
        if (dashboard instanceof MTDashboardTensionFragment)
        {
            viewParentGraphsContentGraphiques.removeAllViews();

            type = pType;
            typeDataInteger = 0;

            if (periodString == null)
            {
                periodString = recoverPeriodNameWithIndex(1);
            }

            reloadTensionGraph();
        }
        else if (dashboard instanceof MTDashboardFormFragment)
        {
            viewParentGraphsContentGraphiques.removeAllViews();

            type = pType;
            typeDataInteger = 0;

            if (periodString == null)
            {
                periodString = recoverPeriodNameWithIndex(1);
            }

            reloadFormGraph();
        }
        else if (dashboard instanceof MTDashboardSleepFragment)
        {
            viewParentGraphsContentGraphiques.removeAllViews();

            type = pType;
            typeDataInteger = 0;

            if (periodString == null)
            {
                periodString = recoverPeriodNameWithIndex(1);
            }

            reloadSleepGraph();
        }
        else if (dashboard instanceof MTDashboardNutritionFragment)
        {
            // Unlike the branches above, nutrition keeps typeDataInteger, so a sub-type set
            // through setTypeDataInteger survives a change of period type.
            viewParentGraphsContentGraphiques.removeAllViews();

            type = pType;

            if (periodString == null)
            {
                periodString = recoverPeriodNameWithIndex(1);
            }

            reloadNutritionGraph();
        }
        else if (dashboard instanceof MTDashboardWeightsFragment)
        {
            // Weights keeps typeDataInteger as well, but always resets periodString to "Week".
            // reloadWeightGraph then sets it for Month, Year, Week and All; for the day and list
            // types "Week" stays.
            viewParentGraphsContentGraphiques.removeAllViews();

            type = pType;
            periodString = recoverPeriodNameWithIndex(1);

            reloadWeightGraph();
        }
    }

    /**
     * Moves the timestamp back (-1) or forward (+1) by the current period name and redraws without
     * changing the type. The graph container is emptied first, as in refreshAction.
     */
    public void changePeriodActionWithTag(boolean previous)
    {
        // Maps the flag to a step of -1 (previous) or +1 (next). MTUtils.timestampForPeriod then
        // moves timestampNumber by one unit of the current periodString, for example one month
        // back when periodString is "Month".
        int index = 1;
        if (previous)
        {
            index = -1;
        }

        timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, index);

        // type and periodString are left as they are, so the reload redraws the same kind of
        // period at the new timestamp.
        viewParentGraphsContentGraphiques.removeAllViews();

        if (dashboard instanceof MTDashboardTensionFragment)
        {
            reloadTensionGraph();
        }
        else if (dashboard instanceof MTDashboardFormFragment)
        {
            reloadFormGraph();
        }
        else if (dashboard instanceof MTDashboardSleepFragment)
        {
            reloadSleepGraph();
        }
        else if (dashboard instanceof MTDashboardNutritionFragment)
        {
            reloadNutritionGraph();
        }
        else if (dashboard instanceof MTDashboardWeightsFragment)
        {
            reloadWeightGraph();
        }
    }

    //MARK: - manage actions

    private void updateGraphHeader(String pMainTitle, String pSubTitle)
    {
        // Sets both lines as given, with no check for null or empty.
        viewParentGraphsContentHeaderTitleTextView.setText(pMainTitle);
        viewParentGraphsContentHeaderDateTextView.setText(pSubTitle);
    }

    private void updateGraphHeader(String pMainTitle, String pDateStart, String pDateEnd)
    {
        viewParentGraphsContentHeaderTitleTextView.setText(pMainTitle);
        // When the start date is null or empty, the subtitle keeps its previous text. Equal start
        // and end give just the start; start A and a non-empty end B give "A - B". An empty end
        // after a different start gives just A.
        if (pDateStart != null && pDateStart.length() > 0)
        {
            StringBuilder date = new StringBuilder();
            if (pDateStart.contentEquals(pDateEnd))
            {
                date.append(pDateStart);
            }
            else
            {
                date.append(pDateStart);

                if (pDateEnd != null && pDateEnd.length() > 0)
                {
                    date.append(" - ");
                    date.append(pDateEnd);
                }
            }
            viewParentGraphsContentHeaderDateTextView.setText(date.toString());
        }
    }

    /**
     * Converts a period index to the name the DAOs and MTUtils.timestampForPeriod take: 0 gives
     * "Night" for sleep and "Day" otherwise, 1 "Week", 2 "Month", 3 "Year", 4 "All". Any other
     * index gives "".
     */
    private String recoverPeriodNameWithIndex(int pIndex)
    {
        String period = "";

        switch (pIndex)
        {
            case 0:
                if (dashboard instanceof MTDashboardSleepFragment)
                    period = "Night";
                else
                    period = "Day";
                break;
            case 1:
                period = "Week";
                break;
            case 2:
                period = "Month";
                break;
            case 3:
                period = "Year";
                break;
            case 4:
                period = "All";
                break;
            default:
                break;
        }
        return period;
    }

    private Calendar getCalendar(Date date)
    {
        // Uses Locale.US so the Calendar fields read below do not depend on the device locale.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    /**
     * Counts whole years from first to last. It subtracts the year numbers, then removes one if
     * first's day of the year comes later than last's. Example: first on day 200 of year Y, last
     * on day 100 of year Y+30, gives 30 - 1 = 29. constructWeightGraph uses it to get an age from
     * the birthday.
     */
    private int getDiffYears(Date first, Date last)
    {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.DAY_OF_YEAR) > b.get(Calendar.DAY_OF_YEAR))
        {
            diff--;
        }
        return diff;
    }

    /**
     * Reads the date of the first and last data points as integer years and returns a two-item
     * range from 1 January of the first year to 31 December of the last. If either date does not
     * parse, both years become 0. A single year Y widens to Y-1 through Y+1, and two adjacent
     * years Y and Y+1 widen to Y through Y+2. Null or empty input gives an empty list, and the
     * caller then keeps the DAO's own dates.
     */
    private ArrayList<String> recoverStartDateForAllPeriod(MTDatasForGraphResult pDatasForGraphResult)
    {
        ArrayList<String> datas = new ArrayList<String>();
        if (pDatasForGraphResult != null && pDatasForGraphResult.getDatas().size() > 0)
        {
            int date1 = 0;
            int date2 = 0;
            try {
                date1 = Integer.parseInt(((MTDataForGraph) pDatasForGraphResult.getDatas().get(0)).getDate());
                date2 = Integer.parseInt(((MTDataForGraph) pDatasForGraphResult.getDatas().get(pDatasForGraphResult.getDatas().size() - 1)).getDate());
            }
            catch (Exception e)
            {
                date1 = 0;
                date2 = 0;
                Log.e("WellnessCoach", "exception", e);
            }

            if (date2 - date1 == 0)
            {
                date1--;
                date2++;
            }
            else if (date2 - date1 == 1)
            {
                date2++;
            }
            datas.add("01/01/" + date1);
            datas.add("31/12/" + date2);
        }
        return datas;
    }

    private void showDeleteAction()
    {
        // Delete mode goes to the first non-null adapter, in the order tension, pedometer, weight,
        // sleep, nutrition. notifyDataSetChanged makes the list redraw its rows in the new mode.
        delete = !delete;
        viewParentGraphsListDeleteButton.setBackgroundResource(delete ? R.drawable.btn_list_delete_selected : R.drawable.btn_list_delete);

        if (tensionAdapter != null)
        {
            tensionAdapter.setDelete(delete);
            tensionAdapter.notifyDataSetChanged();
        }
        else if (pedometerAdapter != null)
        {
            pedometerAdapter.setDelete(delete);
            pedometerAdapter.notifyDataSetChanged();
        }
        else if (weightAdapter != null)
        {
            weightAdapter.setDelete(delete);
            weightAdapter.notifyDataSetChanged();
        }
        else if (sleepAdapter != null)
        {
            sleepAdapter.setDelete(delete);
            sleepAdapter.notifyDataSetChanged();
        }
        else if (nutritionAdapter != null)
        {
            nutritionAdapter.setDelete(delete);
            nutritionAdapter.notifyDataSetChanged();
        }
    }

    //MARK: - private actions

    private void reloadTensionGraph()
    {
        // Maps the navigation type to a period name through recoverPeriodNameWithIndex. For the
        // list type it builds the adapter instead and leaves periodString as it was.
        if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth)
        {
            periodString = recoverPeriodNameWithIndex(2);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear)
        {
            periodString = recoverPeriodNameWithIndex(3);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek)
        {
            periodString = recoverPeriodNameWithIndex(1);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay)
        {
            periodString = recoverPeriodNameWithIndex(0);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll)
        {
            periodString = recoverPeriodNameWithIndex(4);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeList)
        {
            // The adapter is built only on the first visit to the list type. After that,
            // loadTension replaces it when new data arrives, and this branch does nothing.
            if (tensionAdapter == null)
            {
                // Without loaded data the adapter gets an empty list, so the ListView still has an
                // adapter and delete mode can be applied to it.
                if (tensions != null && tensions.size() > 0)
                {
                    tensionAdapter = new MTTensionAdapter(activity, R.layout.adapter_graphs_tension, tensions, this);
                    tensionAdapter.setDelete(delete);
                    viewParentGraphsListView.setAdapter(tensionAdapter);
                }
                else
                {
                    tensionAdapter = new MTTensionAdapter(activity, R.layout.adapter_graphs_tension, new ArrayList<MTTension>(), this);
                    tensionAdapter.setDelete(delete);
                    viewParentGraphsListView.setAdapter(tensionAdapter);
                }
            }
        }

        // The dashboard fragment gets the same period and timestamp as the chart, so its own views
        // show the same range.
        if (dashboard instanceof MTDashboardTensionFragment)
        {
            ((MTDashboardTensionFragment) dashboard).refreshTensionView(periodString, timestampNumber);
        }

        // Only the tension query takes periodDayString. A null result skips drawing, so the chart
        // container stays empty after refreshAction cleared it.
        final MTDatasForGraphResult tmpChartDatas = MTTensionDAO.getTensionsForChartWithIdUser(activity, activity.getUser(), periodString, periodDayString, timestampNumber);
        if (tmpChartDatas != null)
        {
            // The chart is sized from this view's measured width and height. Before the first
            // layout those are 0, so drawing waits for a global layout pass.
            if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0)
            {
                ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Portrait
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || getMeasuredWidth() >= getMeasuredHeight())
                            {
                                // The listener is removed before building, so the chart is added
                                // once and not on every later layout pass.
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                constructTensionGraph(tmpChartDatas);
                            }
                        }
                    });
                }
            }
            else
            {
                constructTensionGraph(tmpChartDatas);
            }
        }
    }

    /**
     * Same steps as reloadTensionGraph, for pedometer data and MTPedometerAdapter. Its query has
     * no part-of-day argument.
     */
    private void reloadFormGraph()
    {
        if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth)
        {
            periodString = recoverPeriodNameWithIndex(2);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear)
        {
            periodString = recoverPeriodNameWithIndex(3);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek)
        {
            periodString = recoverPeriodNameWithIndex(1);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay)
        {
            periodString = recoverPeriodNameWithIndex(0);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll)
        {
            periodString = recoverPeriodNameWithIndex(4);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeList)
        {
            // Built only on the first visit to the list type. loadPedometer replaces it later.
            if (pedometerAdapter == null)
            {
                if (pedometers != null && pedometers.size() > 0)
                {
                    pedometerAdapter = new MTPedometerAdapter(activity, R.layout.adapter_graphs_pedometer, pedometers, this);
                    pedometerAdapter.setDelete(delete);
                    viewParentGraphsListView.setAdapter(pedometerAdapter);
                }
                else
                {
                    pedometerAdapter = new MTPedometerAdapter(activity, R.layout.adapter_graphs_pedometer, new ArrayList<MTPedometer>(), this);
                    pedometerAdapter.setDelete(delete);
                    viewParentGraphsListView.setAdapter(pedometerAdapter);
                }
            }
        }

        // The form fragment receives the period and timestamp before the chart query runs.
        if (dashboard instanceof MTDashboardFormFragment)
        {
            ((MTDashboardFormFragment) dashboard).refreshActiviteView(periodString, timestampNumber);
        }

        // A null result leaves the chart container empty.
        final MTDatasForGraphResult tmpChartDatas = MTPedometerDAO.getFormsForChartWithIdUser(activity, activity.getUser(), periodString, timestampNumber);
        if (tmpChartDatas != null)
        {
            if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0)
            {
                ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Portrait
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || getMeasuredWidth() >= getMeasuredHeight())
                            {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                constructFormGraph(tmpChartDatas);
                            }
                        }
                    });
                }
            }
            else
            {
                constructFormGraph(tmpChartDatas);
            }
        }
    }

    /**
     * Same steps as reloadTensionGraph, for sleep data. Here the day index gives "Night", because
     * recoverPeriodNameWithIndex checks for the sleep fragment.
     */
    private void reloadSleepGraph()
    {
        if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth)
        {
            periodString = recoverPeriodNameWithIndex(2);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear)
        {
            periodString = recoverPeriodNameWithIndex(3);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek)
        {
            periodString = recoverPeriodNameWithIndex(1);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay)
        {
            periodString = recoverPeriodNameWithIndex(0);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll)
        {
            periodString = recoverPeriodNameWithIndex(4);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeList)
        {
            // The sleep adapter is created once and replaced later by loadSleep.
            if (sleepAdapter == null)
            {
                if (sleeps != null && sleeps.size() > 0)
                {
                    sleepAdapter = new MTSleepAdapter(activity, R.layout.adapter_graphs_sleep, sleeps, this);
                    sleepAdapter.setDelete(delete);
                    viewParentGraphsListView.setAdapter(sleepAdapter);
                }
                else
                {
                    sleepAdapter = new MTSleepAdapter(activity, R.layout.adapter_graphs_sleep, new ArrayList<MTSleep>(), this);
                    sleepAdapter.setDelete(delete);
                    viewParentGraphsListView.setAdapter(sleepAdapter);
                }
            }
        }

        if (dashboard instanceof MTDashboardSleepFragment)
        {
            ((MTDashboardSleepFragment) dashboard).refreshSleepView(periodString, timestampNumber);
        }

        // A null result leaves the chart container empty.
        final MTDatasForGraphResult tmpChartDatas = MTSleepDAO.getSleepsForChartWithIdUser(activity, activity.getUser(), periodString, timestampNumber);
        if (tmpChartDatas != null)
        {
            if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0)
            {
                ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Portrait
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || getMeasuredWidth() >= getMeasuredHeight())
                            {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                // construcSleepGraph runs at most once per listener, because the
                                // listener removes itself first.
                                construcSleepGraph(tmpChartDatas);
                            }
                        }
                    });
                }
            }
            else
            {
                construcSleepGraph(tmpChartDatas);
            }
        }
    }

    /**
     * Same steps as reloadTensionGraph, for recipes. The query also takes typeDataInteger, which
     * refreshAction keeps for nutrition, so the chosen nutrient sub-type survives period changes.
     */
    private void reloadNutritionGraph()
    {
        if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth)
        {
            periodString = recoverPeriodNameWithIndex(2);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear)
        {
            periodString = recoverPeriodNameWithIndex(3);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek)
        {
            periodString = recoverPeriodNameWithIndex(1);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay)
        {
            periodString = recoverPeriodNameWithIndex(0);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll)
        {
            periodString = recoverPeriodNameWithIndex(4);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeList)
        {
            // Built once for the list type and replaced later by loadNutrition.
            if (nutritionAdapter == null)
            {
                if (recipes != null && recipes.size() > 0)
                {
                    nutritionAdapter = new MTNutritionAdapter(activity, R.layout.adapter_graphs_nutrition, recipes, this);
                    nutritionAdapter.setDelete(delete);
                    viewParentGraphsListView.setAdapter(nutritionAdapter);
                }
                else
                {
                    nutritionAdapter = new MTNutritionAdapter(activity, R.layout.adapter_graphs_nutrition, new ArrayList<MTDailyCookingRecipe>(), this);
                    nutritionAdapter.setDelete(delete);
                    viewParentGraphsListView.setAdapter(nutritionAdapter);
                }
            }
        }

        // The nutrition fragment gets the same period and timestamp before the query.
        if (dashboard instanceof MTDashboardNutritionFragment)
        {
            ((MTDashboardNutritionFragment) dashboard).refreshDetailsView(periodString, timestampNumber);
        }

        // A null result leaves the chart container empty.
        final MTDatasForGraphResult tmpChartDatas = MTCookingDAO.getRecipesForChartWithIdUser(activity, typeDataInteger, activity.getUser(), periodString, timestampNumber);
        if (tmpChartDatas != null)
        {
            if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0)
            {
                ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Portrait
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || getMeasuredWidth() >= getMeasuredHeight())
                            {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                constructNutritionGraph(tmpChartDatas);
                            }
                        }
                    });
                }
            }
            else
            {
                constructNutritionGraph(tmpChartDatas);
            }
        }
    }

    /**
     * Has no Day mapping; construct hides the day button for the weights dashboard. Unlike the
     * other reload methods, it calls no dashboard refresh method before querying.
     */
    private void reloadWeightGraph()
    {
        if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphMonth)
        {
            periodString = recoverPeriodNameWithIndex(2);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphYear)
        {
            periodString = recoverPeriodNameWithIndex(3);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek)
        {
            periodString = recoverPeriodNameWithIndex(1);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphAll)
        {
            periodString = recoverPeriodNameWithIndex(4);
        }
        else if (type == MTNavGraphs.MTTypeGraphs.MTTypeList)
        {
            // Built once for the list type and replaced later by loadWeight.
            if (weightAdapter == null)
            {
                if (weights != null && weights.size() > 0)
                {
                    weightAdapter = new MTWeightAdapter(activity, R.layout.adapter_graphs_weight, weights, this);
                    weightAdapter.setDelete(delete);
                    viewParentGraphsListView.setAdapter(weightAdapter);
                }
                else
                {
                    weightAdapter = new MTWeightAdapter(activity, R.layout.adapter_graphs_weight, new ArrayList<MTWeight>(), this);
                    weightAdapter.setDelete(delete);
                    viewParentGraphsListView.setAdapter(weightAdapter);
                }
            }
        }

        // The sub-type, period and timestamp select the points. A null result skips both the
        // header and the chart.
        final MTDatasForGraphResult tmpChartDatas = MTWeightDAO.getWeightsForChartWithIdUser(activity, activity.getUser(), typeDataInteger, periodString, timestampNumber);
        if (tmpChartDatas != null)
        {
            StringBuilder tmpUnitString = new StringBuilder();

            tmpUnitString.append(" ");
            // Sub-types 0, 2, 4, 5 and 6 use the indicative of the "Weight" unit, and 1 and 3 use
            // a plain percent. With an indicative of kg, type 6 gives " %/kg", type 5 gives "
            // kg/%", and type 0 gives " kg". The leading space is always present.
            if (typeDataInteger == 0 || typeDataInteger == 2 || typeDataInteger >= 4)
            {
                // The indicative text of the unit named "Weight" is read from the unit table.
                // Sub-types 1 and 3 skip this lookup.
                MTUnit tmpUnit = MTUnitDAO.getUnitWithName(activity, "Weight");
                if (typeDataInteger == 6)
                {
                    tmpUnitString.append("%/");
                    tmpUnitString.append(tmpUnit.getIndicative());
                }
                else if (typeDataInteger == 5)
                {
                    tmpUnitString.append(tmpUnit.getIndicative());
                    tmpUnitString.append("/%");
                }
                else
                {
                    tmpUnitString.append(tmpUnit.getIndicative());
                }
            }
            else
            {
                tmpUnitString.append("%");
            }

            String tmpDateStart = tmpChartDatas.getStartDateString();
            String tmpDateEnd = tmpChartDatas.getEndDateString();
            // For "All", the DAO's dates are replaced by whole-year bounds from
            // recoverStartDateForAllPeriod, but only when it returned both bounds. With no data
            // the DAO dates stay.
            if (periodString.contentEquals("All"))
            {
                ArrayList<String> datas = recoverStartDateForAllPeriod(tmpChartDatas);
                if (datas.size() == 2)
                {
                    tmpDateStart = datas.get(0);
                    tmpDateEnd = datas.get(1);
                }
            }
            // Final copies, so the layout listener below can capture the chosen dates and unit.
            final String tmpDateStart1 = tmpDateStart;
            final String tmpDateEnd1 = tmpDateEnd;
            final StringBuilder tmpUnitString1 = tmpUnitString;

            if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0)
            {
                ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Portrait
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || getMeasuredWidth() >= getMeasuredHeight())
                            {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                // Passes the end date before the start, matching the order of
                                // constructWeightGraph's parameters.
                                constructWeightGraph(tmpDateEnd1, tmpDateStart1, tmpChartDatas, tmpUnitString1);
                            }
                        }
                    });
                }
            }
            else
            {
                constructWeightGraph(tmpDateEnd1, tmpDateStart1, tmpChartDatas, tmpUnitString1);
            }
        }
    }

    private void constructTensionGraph(MTDatasForGraphResult datas)
    {
        // Casts dashboard to the tension fragment. Only reloadTensionGraph calls this method, and
        // it is reached only from that dashboard's branches.
        final MTGraphTensionView viewForGraph = new MTGraphTensionView(activity, getMeasuredWidth(), getMeasuredHeight(), (MTDashboardTensionFragment)dashboard, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getMeasuredHeight() - MTUtils.getRatioForHeight(activity, 30));
        viewForGraph.setLayoutParams(params);
        // The chart gets the DAO's own start and end strings.
        viewForGraph.loadGraph(datas.getDatas(), datas.getStartDateString(), datas.getEndDateString());
        viewParentGraphsContentGraphiques.addView(viewForGraph);

        // For the day type, the title is the start date string and the subtitle names the part of
        // day stored in periodDayString ("1" to "4"). Any other value gives an empty subtitle.
        if (type == MTNavGraphs.MTTypeGraphs.MTTypeGraphDay)
        {
            String dateStart = "";
            if ("1".contentEquals(periodDayString))
            {
                dateStart = getResources().getString(R.string.matin);
            }
            else if ("2".contentEquals(periodDayString))
            {
                String dateAjust = getResources().getString(R.string.jour);
                // Recases the resource text to a capital first letter and the rest lower case, so
                // "XYZ" becomes "Xyz".
                dateStart = Character.toUpperCase(dateAjust.charAt(0)) + dateAjust.substring(1).toLowerCase();
            }
            else if ("3".contentEquals(periodDayString))
            {
                dateStart = getResources().getString(R.string.nuit);
            }
            else if ("4".contentEquals(periodDayString))
            {
                dateStart = getResources().getString(R.string.toute_la_journee);
            }

            updateGraphHeader(datas.getStartDateString(), dateStart);
        }
        else
        {
            // Other types use the fixed title R.string.ma_tension and the date range, with the
            // range rules of the three-argument updateGraphHeader.
            updateGraphHeader(getResources().getString(R.string.ma_tension), datas.getStartDateString(), datas.getEndDateString());
        }

        // The six colours and six labels are added in matching order, so entry i of one list goes
        // with entry i of the other when passed to loadDatas.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.blue_water));
        colors.add(getResources().getColor(R.color.green_flash));
        colors.add(getResources().getColor(R.color.green_dark));
        colors.add(getResources().getColor(R.color.pink));
        colors.add(getResources().getColor(R.color.pink_semi_dark));
        colors.add(getResources().getColor(R.color.red_dark_3));

        ArrayList<String> labels = new ArrayList<String>();
        labels.add(getResources().getString(R.string.optimale));
        labels.add(getResources().getString(R.string.normale));
        labels.add(getResources().getString(R.string.moderee));
        labels.add(getResources().getString(R.string.haute));
        labels.add(getResources().getString(R.string.elevee));
        labels.add(getResources().getString(R.string.severe));

        viewParentGraphsContentLegendView.loadDatas(colors, labels, getMeasuredWidth());
    }

    /**
     * Same steps as constructTensionGraph with a sleep chart: an upper-cased R.string.sommeil
     * title and a three-entry legend.
     */
    private void construcSleepGraph(MTDatasForGraphResult datas)
    {
        final MTGraphSleepView viewForGraph = new MTGraphSleepView(activity, getMeasuredWidth(), getMeasuredHeight(), (MTDashboardSleepFragment)dashboard, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getMeasuredHeight() - MTUtils.getRatioForHeight(activity, 30));
        viewForGraph.setLayoutParams(params);
        viewForGraph.loadGraph(datas.getDatas(), datas.getStartDateString(), datas.getEndDateString());
        viewParentGraphsContentGraphiques.addView(viewForGraph);

        updateGraphHeader(getResources().getString(R.string.sommeil).toUpperCase(), datas.getStartDateString(), datas.getEndDateString());

        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.violet));
        colors.add(getResources().getColor(R.color.violet_light_sleep));
        colors.add(getResources().getColor(R.color.violet_dark));

        ArrayList<String> labels = new ArrayList<String>();
        labels.add(getResources().getString(R.string.eveil_min));
        labels.add(getResources().getString(R.string.sommeil_leger_min));
        labels.add(getResources().getString(R.string.sommeil_profond_min));

        viewParentGraphsContentLegendView.loadDatas(colors, labels, getMeasuredWidth());
    }

    private void constructFormGraph(MTDatasForGraphResult datas)
    {
        // The cast to the form fragment holds because only reloadFormGraph calls this method.
        final MTGraphFormView viewForGraph = new MTGraphFormView(activity, getMeasuredWidth(), getMeasuredHeight(), (MTDashboardFormFragment)dashboard, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getMeasuredHeight() - MTUtils.getRatioForHeight(activity, 30));
        viewForGraph.setLayoutParams(params);
        // Unlike tension and sleep, the form chart also receives the result's target value.
        viewForGraph.loadGraph(datas.getDatas(), datas.getTarget(), datas.getStartDateString(), datas.getEndDateString());
        viewParentGraphsContentGraphiques.addView(viewForGraph);

        updateGraphHeader(getResources().getString(R.string.nombre_de_pas), datas.getStartDateString(), datas.getEndDateString());

        // Three colours with three labels in matching order.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(getResources().getColor(R.color.burgundy_light));
        colors.add(getResources().getColor(R.color.burgundy_semi_light));
        colors.add(getResources().getColor(R.color.burgundy));

        ArrayList<String> labels = new ArrayList<String>();
        labels.add(getResources().getString(R.string.activite_faible));
        labels.add(getResources().getString(R.string.activite_moyenne));
        labels.add(getResources().getString(R.string.cible_depassee));

        viewParentGraphsContentLegendView.loadDatas(colors, labels, getMeasuredWidth());
    }

    private void constructNutritionGraph(MTDatasForGraphResult datas)
    {
        // The unit is "Kcal" for sub-type 0 and "g" for every other sub-type.
        String unit = "Kcal";
        if (typeDataInteger != 0)
        {
            unit = "g";
        }

        final MTGraphNutritionView viewForGraph = new MTGraphNutritionView(activity, getMeasuredWidth(), getMeasuredHeight(), typeDataInteger, (MTDashboardNutritionFragment)dashboard, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getMeasuredHeight() - MTUtils.getRatioForHeight(activity, 30));
        viewForGraph.setLayoutParams(params);
        // The chart receives the unit and the target, as well as the points and dates.
        viewForGraph.loadGraph(datas.getDatas(), unit, datas.getTarget(), datas.getStartDateString(), datas.getEndDateString());
        viewParentGraphsContentGraphiques.addView(viewForGraph);

        String title = "";
        // The title is chosen by sub-type 0 to 6 and upper-cased with the app's current locale.
        // Any other value leaves the title empty.
        switch (typeDataInteger)
        {
            case 0:
                title = getResources().getString(R.string.calories).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 1:
                title = getResources().getString(R.string.proteines).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 2:
                title = getResources().getString(R.string.glucides).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 3:
                title = getResources().getString(R.string.lipides).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 4:
                title = getResources().getString(R.string.fibres).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 5:
                title = getResources().getString(R.string.sodium).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 6:
                title = getResources().getString(R.string.glucides_lipides).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            default:
                break;
        }

        updateGraphHeader(title, datas.getStartDateString(), datas.getEndDateString());

        // This chart uses no legend. INVISIBLE rather than GONE keeps its space in the layout.
        viewParentGraphsContentLegendView.setVisibility(INVISIBLE);
    }

    private void constructWeightGraph(String pDateEnd, String pDateStart, MTDatasForGraphResult pDatasForGraphResult, StringBuilder pUnitString)
    {
        // Age is computed only for sub-types 1 and 6, from the user's birthday to now using
        // getDiffYears. Every other sub-type passes -1.
        int age = -1;
        if (typeDataInteger == 1 || typeDataInteger == 6)
        {
            Date now = new Date();
            Date dateMTUser = MTUtils.dateByString(activity.getUser().getBirthday(), false);
            age = getDiffYears(dateMTUser, now);
        }
        // The chart's own height is the measured height minus MTUtils.getRatioForHeight(activity,
        // 30), while its layout params take the full measured height. The boolean after `this` is
        // true for sub-types 0, 1 and 6, and the last argument is whether the gender string equals
        // "M".
        MTGraphWeightsView viewForGraph = new MTGraphWeightsView(activity, getMeasuredWidth(), getMeasuredHeight() - MTUtils.getRatioForHeight(activity, 30), typeDataInteger, (MTDashboardWeightsFragment)dashboard, this, (typeDataInteger == 0 || typeDataInteger == 1 || typeDataInteger == 6), age, activity.getUser().getGender().contentEquals("M"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getMeasuredHeight());
        viewForGraph.setLayoutParams(params);
        // The user's size is passed along. The final flag is true only for sub-type 0.
        viewForGraph.loadGraph(pDatasForGraphResult.getDatas(), activity.getUser().getSize(), pUnitString.toString(), pDatasForGraphResult.getTarget(), pDateStart, pDateEnd, typeDataInteger == 0);
        viewParentGraphsContentGraphiques.addView(viewForGraph);

        String title = "";
        // The title's layout params are reused between redraws, so centring, a zero left margin
        // and text size 11 are set again each time. Without this, a title moved by sub-type 5 or 6
        // would stay moved after switching back.
        RelativeLayout.LayoutParams textViewParamsTitle = (RelativeLayout.LayoutParams)viewParentGraphsContentHeaderTitleTextView.getLayoutParams();
        textViewParamsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        textViewParamsTitle.leftMargin = 0;
        viewParentGraphsContentHeaderTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
        switch (typeDataInteger)
        {
            case 0:
                title = getResources().getString(R.string.poids).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 1:
                title = getResources().getString(R.string.masse_graisseuse).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 2:
                title = getResources().getString(R.string.masse_osseuse).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 3:
                title = getResources().getString(R.string.masse_hydrique).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 4:
                title = getResources().getString(R.string.masse_musculaire).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 5:
                // Sub-types 5 and 6 remove the centring, move the title right by a left margin of
                // 52 and shrink the text to size 9.
                textViewParamsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                textViewParamsTitle.leftMargin = MTUtils.getRatioForHeight(activity, 52);
                viewParentGraphsContentHeaderTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 9));
                title = getResources().getString(R.string.masse_musculaire_hydrique).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            case 6:
                textViewParamsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                textViewParamsTitle.leftMargin = MTUtils.getRatioForHeight(activity, 52);
                viewParentGraphsContentHeaderTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 9));
                title = getResources().getString(R.string.masse_graisseuse_musculaire).toUpperCase(MTUtils.getCurrentLocale(activity));
                break;
            default:
                break;
        }

        // The dates passed in may be the whole-year bounds computed for "All".
        updateGraphHeader(title, pDateStart, pDateEnd);

        // Sub-types above 0 fill the legend through loadWeightsDatas. The `colors` list there
        // holds the sub-type numbers 1 to 4 instead of resource colours; sub-type 0 gets four
        // resource colours with labels through loadDatas.
        if (typeDataInteger > 0)
        {
            ArrayList<String> labels = new ArrayList<String>();
            ArrayList<Integer> colors = new ArrayList<Integer>();
            switch (typeDataInteger)
            {
                case 1:
                    // Each label is a mass name followed by a space and a unit string.
                    // String.format fills the " %s" with the unit resource.
                    labels.add(String.format(getResources().getString(R.string.masse_graisseuse) + " %s", getResources().getString(R.string.unite_masse_ratio)));
                    colors.add(1);
                    break;
                case 2:
                    labels.add(String.format(getResources().getString(R.string.masse_osseuse) + " %s", getResources().getString(R.string.unite_masse_kg)));
                    colors.add(2);
                    break;
                case 3:
                    labels.add(String.format(getResources().getString(R.string.masse_hydrique) + " %s", getResources().getString(R.string.unite_masse_ratio)));
                    colors.add(3);
                    break;
                case 4:
                    labels.add(String.format(getResources().getString(R.string.masse_musculaire) + " %s", getResources().getString(R.string.unite_masse_kg)));
                    colors.add(4);
                    break;
                // Combined sub-types add two entries: 5 pairs 4 with 3, and 6 pairs 1 with 4, in
                // the same order as their labels.
                case 5:
                    labels.add(String.format(getResources().getString(R.string.masse_musculaire) + " %s", getResources().getString(R.string.unite_masse_kg)));
                    labels.add(String.format(getResources().getString(R.string.masse_hydrique) + " %s", getResources().getString(R.string.unite_masse_ratio)));
                    colors.add(4);
                    colors.add(3);
                    break;
                case 6:
                    labels.add(String.format(getResources().getString(R.string.masse_graisseuse) + " %s", getResources().getString(R.string.unite_masse_ratio)));
                    labels.add(String.format(getResources().getString(R.string.masse_musculaire) + " %s", getResources().getString(R.string.unite_masse_kg)));
                    colors.add(1);
                    colors.add(4);
                    break;
                default:
                    break;
            }

            viewParentGraphsContentLegendView.loadWeightsDatas(labels, colors, getMeasuredWidth());
        }
        else
        {
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(getResources().getColor(R.color.blue_water));
            colors.add(getResources().getColor(R.color.green_apple_light));
            colors.add(getResources().getColor(R.color.yellow));
            colors.add(getResources().getColor(R.color.red_semi_light));

            ArrayList<String> labels = new ArrayList<String>();
            labels.add(getResources().getString(R.string.sous_poids));
            labels.add(getResources().getString(R.string.normal));
            labels.add(getResources().getString(R.string.surpoids));
            labels.add(getResources().getString(R.string.obesite));

            viewParentGraphsContentLegendView.loadDatas(colors, labels, getMeasuredWidth());
        }
    }

    /**
     * Shows a popup with R.string.un_probleme_est_survenu and an OK button. Both the positive and
     * negative actions just close it.
     */
    private void errorAction()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        final MTPopupMessage popup = new MTPopupMessage(activity, "", getResources().getString(R.string.un_probleme_est_survenu), "", getResources().getString(android.R.string.ok), true);
        popup.setLayoutParams(params);
        popup.setOnPopupListener(new MTPopupView.MTPopupListener() {
            @Override
            public void positiveAction(MTPopupView popupView) {
                popup.close(true);
            }

            @Override
            public void negativeAction(MTPopupView popupView) {
                popup.close(true);
            }
        });
        activity.showPopup(popup);
    }

    //MARK: - delete actions

    public void deleteWeight(MTWeight pWeight)
    {
        // A null item is ignored. Otherwise the item is stored for the task and the main loading
        // layout is shown; the task hides the layout in onPostExecute.
        if (pWeight != null)
        {
            weightToDelete = pWeight;
            activity.getMainLoadLayout().setVisibility(VISIBLE);

            new DeleteWeightTask().startTask();
        }
    }

    public void deletePedometer(MTPedometer pPedometer)
    {
        if (pPedometer != null)
        {
            // Stored before the task starts, because DeletePedometerTask reads the field and not a
            // parameter.
            pedometerToDelete = pPedometer;
            activity.getMainLoadLayout().setVisibility(VISIBLE);

            new DeletePedometerTask().startTask();
        }
    }

    public void deleteSleep(MTSleep pSleep)
    {
        if (pSleep != null)
        {
            // DeleteSleepTask reads only this item's date and removes every sleep row on that day.
            sleepToDelete = pSleep;
            activity.getMainLoadLayout().setVisibility(VISIBLE);

            new DeleteSleepTask().startTask();
        }
    }

    public void deleteTension(MTTension pTension)
    {
        if (pTension != null)
        {
            // Stored before the task starts, because DeleteTensionTask reads the field in the
            // background and again in onPostExecute.
            tensionToDelete = pTension;
            activity.getMainLoadLayout().setVisibility(VISIBLE);

            new DeleteTensionTask().startTask();
        }
    }

    public void deleteNutrition(MTDailyCookingRecipe pCookingRecipe)
    {
        if (pCookingRecipe != null)
        {
            // The task deletes each recipe inside this daily entry.
            dailyCookingToDelete = pCookingRecipe;
            activity.getMainLoadLayout().setVisibility(VISIBLE);

            new DeleteNutritionTask().startTask();
        }
    }

    //MARK: - asynctask

    private class DeleteWeightTask extends MTAsyncTask
    {
        /**
         * success starts false and becomes true only when the server reports the delete. Any
         * exception in the background leaves it as it stood, and the error popup follows.
         */
        boolean success = false;
        ArrayList<MTWeight> weights = null;

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                // Waits 500 ms on the background thread before the web service call.
                SystemClock.sleep(500);

                success = MTWebservices.deleteWeightForUser(activity, weightToDelete, activity.getUser());
                if (success)
                {
                    // After a successful delete, the full weight list is fetched again to refresh
                    // the local table.
                    weights = MTWebservices.getWeights(activity, activity.getUser());
                }

            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            activity.getMainLoadLayout().setVisibility(GONE);
            if (success)
            {
                // On success, deleteWeightData is called on MTTrophyUtils before the local table
                // is touched.
                MTTrophyUtils iTrophyUtils = new MTTrophyUtils(activity, activity.getUser());
                iTrophyUtils.deleteWeightData();

                if (weights != null && weights.size() > 0)
                {
                    // An empty or null fetch result is not saved, so the local rows stay as they
                    // were apart from the delete below.
                    MTWeightDAO.saveWeights(activity, weights, activity.getUser(), false);
                }

                // The local delete runs after saving the fetched list, so the removed entry is
                // gone locally whatever that list held.
                MTWeightDAO.deleteWeight(activity, weightToDelete);

                // The weights fragment reloads its own data once the local table is updated.
                if (dashboard instanceof MTDashboardWeightsFragment)
                {
                    ((MTDashboardWeightsFragment)dashboard).refreshWeightsDatas();
                }

                activity.getMainLoadLayout().setVisibility(GONE);
            }
            else
            {
                errorAction();
            }
        }
    }

    private class DeletePedometerTask extends MTAsyncTask
    {
        /**
         * Only a success flag is kept; this task does not fetch a fresh list.
         */
        boolean success = false;

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                SystemClock.sleep(500);

                success = MTWebservices.deletePedometerForUser(activity, pedometerToDelete, activity.getUser());
                if (success)
                {
                    // The local row is deleted on the background thread, right after the server
                    // confirms.
                    MTPedometerDAO.deletePedometer(activity, pedometerToDelete);
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            activity.getMainLoadLayout().setVisibility(GONE);
            if (success)
            {
                // On success only the form fragment is asked to reload. On failure the error popup
                // is shown.
                if (dashboard instanceof MTDashboardFormFragment)
                {
                    ((MTDashboardFormFragment)dashboard).refreshFormDatas();
                }

                activity.getMainLoadLayout().setVisibility(GONE);
            }
            else
            {
                errorAction();
            }
        }
    }

    private class DeleteTensionTask extends MTAsyncTask
    {
        boolean success = false;
        /**
         * Holds the tension list fetched after a successful delete.
         */
        ArrayList<MTTension> tensions = null;

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                SystemClock.sleep(500);

                success = MTWebservices.deleteTensionForUser(activity, tensionToDelete, activity.getUser());
                if (success)
                {
                    tensions = MTWebservices.getTensions(activity, activity.getUser());
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            activity.getMainLoadLayout().setVisibility(GONE);
            if (success)
            {
                // A non-empty fetched list is saved first, then the deleted tension is removed
                // locally.
                if (tensions != null && tensions.size() > 0)
                {
                    MTTensionDAO.saveTensions(activity, tensions, activity.getUser());
                }

                MTTensionDAO.deleteTension(activity, tensionToDelete);

                // The tension fragment reloads after the local table changes.
                if (dashboard instanceof MTDashboardTensionFragment)
                {
                    ((MTDashboardTensionFragment)dashboard).refreshTensionDatas();
                }

                activity.getMainLoadLayout().setVisibility(GONE);
            }
            else
            {
                errorAction();
            }
        }
    }

    private class DeleteSleepTask extends MTAsyncTask
    {
        boolean success = false;
        ArrayList<MTSleep> sleeps = null;
        /**
         * Identifiers of every local sleep row on the deleted item's day.
         */
        ArrayList<String> sleepsToDelete = null;

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                SystemClock.sleep(500);

                // A non-empty date is cut to its first 10 characters to match a whole day. A
                // shorter non-empty date throws, and the exception is logged with success left
                // false.
                String date = sleepToDelete.getDate();
                if (date.length() > 0)
                {
                    date = sleepToDelete.getDate().substring(0, 10);
                }
                // The local table supplies the identifiers to remove for that day.
                sleepsToDelete = MTSleepDAO.getSleepsForRemoveWithUser(activity, activity.getUser(), date);

                // Each identifier is sent to the server and removed locally only if that request
                // succeeds. success holds the result of the last request, and an empty list leaves
                // it false.
                for (String tmpSleep : sleepsToDelete)
                {
                    success = MTWebservices.deleteSleepForUser(activity, tmpSleep, activity.getUser());

                    if (success)
                    {
                        MTSleepDAO.deleteSleep(activity, tmpSleep);
                    }
                }
                // The sleep list is fetched again after the loop, whatever the individual results
                // were.
                sleeps = MTWebservices.getSleeps(activity, activity.getUser());
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            activity.getMainLoadLayout().setVisibility(GONE);
            if (success)
            {
                // On success, a non-empty fetched list is saved under the user's id before the
                // sleep fragment reloads.
                if (sleeps != null && sleeps.size() > 0)
                {
                    MTSleepDAO.saveSleeps(activity, sleeps, activity.getUser().getIdUser());
                }

                if (dashboard instanceof MTDashboardSleepFragment)
                {
                    ((MTDashboardSleepFragment)dashboard).refreshSleepsDatas();
                }

                activity.getMainLoadLayout().setVisibility(GONE);
            }
            else
            {
                errorAction();
            }
        }
    }

    private class DeleteNutritionTask extends MTAsyncTask
    {
        boolean success = false;
        /**
         * Holds the recipes fetched after every delete succeeded.
         */
        ArrayList<MTCookingRecipe> recipesArray = null;

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                SystemClock.sleep(500);

                // success is true only when every recipe request succeeds. Each recipe the
                // server deleted is deleted here too, so a retry sends only the others.
                // With no recipes it stays false and the error popup is shown.
                if (dailyCookingToDelete.getRecipes() != null && dailyCookingToDelete.getRecipes().size() > 0) {
                    success = true;
                    for (MTCookingRecipe recipe : dailyCookingToDelete.getRecipes())
                    {
                        if (MTWebservices.deleteRecipeForUser(activity, recipe, activity.getUser()))
                            MTCookingDAO.deleteRecipe(activity, recipe);
                        else
                            success = false;
                    }
                }

                if (success)
                {
                    recipesArray = MTWebservices.getRecipes(activity, activity.getUser());
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            activity.getMainLoadLayout().setVisibility(GONE);
            if (success)
            {
                // A non-empty fetched list is saved first. The recipes of the deleted entry are
                // then removed locally again, so they are gone even if the fetched list still held
                // them.
                if (recipesArray != null && recipesArray.size() > 0)
                {
                    MTCookingDAO.saveRecipes(activity, recipesArray);
                }

                if (dailyCookingToDelete.getRecipes() != null && dailyCookingToDelete.getRecipes().size() > 0)
                {
                    for (MTCookingRecipe recipe : dailyCookingToDelete.getRecipes())
                    {
                        MTCookingDAO.deleteRecipe(activity, recipe);
                    }
                }

                if (dashboard instanceof MTDashboardNutritionFragment)
                {
                    ((MTDashboardNutritionFragment)dashboard).refreshNutritionDatas();
                }

                activity.getMainLoadLayout().setVisibility(GONE);
            }
            else
            {
                // The nutrition fragment reloads even on failure, because some recipes may already
                // have been removed on the server and locally in the loop.
                if (dashboard instanceof MTDashboardNutritionFragment)
                {
                    ((MTDashboardNutritionFragment)dashboard).refreshNutritionDatas();
                }
                errorAction();
            }
        }
    }

    //MARK: - public actions

    public MTNavGraphs getNavgraphs() {
        // Returns the bar created in construct, unless setNavgraphs replaced it.
        return navgraphs;
    }

    public void setNavgraphs(MTNavGraphs pNavgraphs) {
        // Only the field changes. The bar already added to the top layout stays there, and later
        // callbacks call selectType on the new value.
        navgraphs = pNavgraphs;
    }

    public MTParentGraphsListener getOnParentGraphsListener() {
        return onParentGraphsListener;
    }

    public void setOnParentGraphsListener(MTParentGraphsListener pOnParentGraphsListener) {
        onParentGraphsListener = pOnParentGraphsListener;
    }

    public long getTimestampNumber() {
        // Returns 0 until the first refreshAction, which sets the current time.
        return timestampNumber;
    }

    public void setTimestampNumber(long pTimestampNumber) {
        // Setting 0 makes the next refreshAction use the current time. No redraw happens here.
        timestampNumber = pTimestampNumber;
    }

    public MTNavGraphs.MTTypeGraphs getType() {
        return type;
    }

    public void setType(MTNavGraphs.MTTypeGraphs pType) {
        // Only stores the type. The load methods read it to choose the container and the type they
        // redraw with.
        type = pType;
    }

    public int getTypeDataInteger() {
        return typeDataInteger;
    }

    public void setTypeDataInteger(int pTypeDataInteger) {
        // Takes effect at the next reload only for nutrition and weights; refreshAction resets it
        // to 0 for the other dashboards.
        typeDataInteger = pTypeDataInteger;
    }

    /**
     * Keeps the list for a later list-mode visit. The adapter is replaced here only when one
     * already exists and the new list is not empty; otherwise reloadWeightGraph creates it lazily.
     */
    public void loadWeight(ArrayList<MTWeight> pWeights) {
        weights = pWeights;

        if (weightAdapter != null && pWeights != null && pWeights.size() > 0)
        {
            weightAdapter = new MTWeightAdapter(activity, R.layout.adapter_graphs_weight, pWeights, this);
            weightAdapter.setDelete(delete);
            viewParentGraphsListView.setAdapter(weightAdapter);
        }

        // With a type already chosen, the matching container is shown and that type is redrawn.
        // With none, weights defaults to the week type, while the other load methods default to
        // the day type.
        if (type != null)
        {
            if (type == MTNavGraphs.MTTypeGraphs.MTTypeList)
            {
                viewParentGraphsContentGraphiquesLayout.setVisibility(GONE);
                viewParentGraphsContentList.setVisibility(VISIBLE);
            }
            else
            {
                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);
            }

            refreshAction(type);

            if (navgraphs != null)
            {
                navgraphs.selectType(type);
            }
        }
        else
        {
            viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
            viewParentGraphsContentList.setVisibility(GONE);
            refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek);

            if (navgraphs != null)
            {
                navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphWeek);
            }
        }
    }

    /**
     * Same flow as loadWeight for tension data. The default type is the day type, which
     * reloadTensionGraph maps to "Day".
     */
    public void loadTension(ArrayList<MTTension> pTensions) {
        tensions = pTensions;

        // An empty or null list leaves the existing adapter and its rows in place.
        if (tensionAdapter != null && pTensions != null && pTensions.size() > 0)
        {
            tensionAdapter = new MTTensionAdapter(activity, R.layout.adapter_graphs_tension, pTensions, this);
            tensionAdapter.setDelete(delete);
            viewParentGraphsListView.setAdapter(tensionAdapter);
        }

        if (type != null)
        {
            if (type == MTNavGraphs.MTTypeGraphs.MTTypeList)
            {
                viewParentGraphsContentGraphiquesLayout.setVisibility(GONE);
                viewParentGraphsContentList.setVisibility(VISIBLE);
            }
            else
            {
                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);
            }

            refreshAction(type);

            if (navgraphs != null)
            {
                navgraphs.selectType(type);
            }
        }
        else
        {
            viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
            viewParentGraphsContentList.setVisibility(GONE);
            // Shows the graphs, then redraws the day type, then marks it on the bar.
            refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);

            if (navgraphs != null)
            {
                navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);
            }
        }
    }

    /**
     * Same flow as loadTension for sleep data. The default day type maps to "Night" for this
     * dashboard.
     */
    public void loadSleep(ArrayList<MTSleep> pSleeps) {
        sleeps = pSleeps;

        if (sleepAdapter != null && pSleeps != null && pSleeps.size() > 0)
        {
            sleepAdapter = new MTSleepAdapter(activity, R.layout.adapter_graphs_sleep, pSleeps, this);
            sleepAdapter.setDelete(delete);
            viewParentGraphsListView.setAdapter(sleepAdapter);
        }

        if (type != null)
        {
            if (type == MTNavGraphs.MTTypeGraphs.MTTypeList)
            {
                viewParentGraphsContentGraphiquesLayout.setVisibility(GONE);
                viewParentGraphsContentList.setVisibility(VISIBLE);
            }
            else
            {
                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);
            }

            refreshAction(type);

            if (navgraphs != null)
            {
                navgraphs.selectType(type);
            }
        }
        else
        {
            viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
            viewParentGraphsContentList.setVisibility(GONE);
            refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);

            if (navgraphs != null)
            {
                navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);
            }
        }
    }

    /**
     * Same flow as loadTension for pedometer data, with the day type as the default.
     */
    public void loadPedometer(ArrayList<MTPedometer> pPedometers) {
        pedometers = pPedometers;

        if (pedometerAdapter != null && pPedometers != null && pPedometers.size() > 0)
        {
            pedometerAdapter = new MTPedometerAdapter(activity, R.layout.adapter_graphs_pedometer, pPedometers, this);
            pedometerAdapter.setDelete(delete);
            viewParentGraphsListView.setAdapter(pedometerAdapter);
        }

        if (type != null)
        {
            if (type == MTNavGraphs.MTTypeGraphs.MTTypeList)
            {
                viewParentGraphsContentGraphiquesLayout.setVisibility(GONE);
                viewParentGraphsContentList.setVisibility(VISIBLE);
            }
            else
            {
                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);
            }

            refreshAction(type);

            if (navgraphs != null)
            {
                navgraphs.selectType(type);
            }
        }
        else
        {
            viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
            viewParentGraphsContentList.setVisibility(GONE);
            refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);

            if (navgraphs != null)
            {
                navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);
            }
        }
    }

    /**
     * Same flow as the other load methods for daily recipe entries.
     */
    public void loadNutrition(ArrayList<MTDailyCookingRecipe> pRecipes) {
        recipes = pRecipes;

        if (nutritionAdapter != null && pRecipes != null && pRecipes.size() > 0)
        {
            nutritionAdapter = new MTNutritionAdapter(activity, R.layout.adapter_graphs_nutrition, pRecipes, this);
            nutritionAdapter.setDelete(delete);
            viewParentGraphsListView.setAdapter(nutritionAdapter);
        }

        if (type != null)
        {
            if (type == MTNavGraphs.MTTypeGraphs.MTTypeList)
            {
                viewParentGraphsContentGraphiquesLayout.setVisibility(GONE);
                viewParentGraphsContentList.setVisibility(VISIBLE);
            }
            else
            {
                viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
                viewParentGraphsContentList.setVisibility(GONE);
            }

            refreshAction(type);

            if (navgraphs != null)
            {
                navgraphs.selectType(type);
            }
        }
        else
        {
            // In this default branch the redraw and bar selection come before the visibility
            // change; the end state matches the other load methods.
            refreshAction(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);

            if (navgraphs != null)
            {
                navgraphs.selectType(MTNavGraphs.MTTypeGraphs.MTTypeGraphDay);
            }
            viewParentGraphsContentGraphiquesLayout.setVisibility(VISIBLE);
            viewParentGraphsContentList.setVisibility(GONE);
        }
    }

    //MARK: - interface

    public interface MTParentGraphsListener
    {
        /**
         * Called from onDetachedFromWindow with the dashboard fragment and this view.
         */
        void hideAction(Fragment dashboard, MTParentGraphs viewGraph);
    }
}
