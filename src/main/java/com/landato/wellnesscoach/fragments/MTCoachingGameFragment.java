/*
 * Shows a quiz linked to an article and collects one answer per question before moving on to the
 * results screen. After onAttach stores the host activity, onActivityCreated restores idGame and
 * isNewArticle from any saved bundle. It then runs construct, which looks up and styles the views,
 * and reloadDatas, which loads the article and its questions through the DAOs and builds one text
 * view per question and per response. Each response view carries an integer tag encoding its
 * question and response positions. A tap goes through onClick to selectResponse, which decodes
 * that tag, records the choice on the MTQuestion and restyles the question's responses. The done
 * button calls validateAction, which pushes MTCoachingResponseFragment with the same questions
 * only when no question is left unanswered.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTArticle;
import com.landato.wellnesscoach.models.MTQuestion;
import com.landato.wellnesscoach.models.MTResponse;
import com.landato.wellnesscoach.sqlite.MTCoachingDAO;
import com.landato.wellnesscoach.sqlite.MTGameDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.views.MTCustomScrollView;

import java.util.ArrayList;

public class MTCoachingGameFragment extends Fragment implements View.OnClickListener
{
    /**
     * Set in onAttach and used by nearly every method, so none of them can run before the fragment
     * is attached to an MTMainActivity.
     */
    private MTMainActivity activity;
    /**
     * Used both as the article id for MTCoachingDAO and as the content id for MTGameDAO, so one
     * value selects the article and its quiz together.
     */
    private int             idGame;
    private TextView        coachingGameTitleTextView,
                            coachingGameTypeTextView,
                            coachingGameContentTextView,
                            coachingGameNewTextView,
                            coachingGameErrorTextView;
    private LinearLayout    coachingGameContentLayout;
    private MTCustomScrollView coachingGameParent;

    /**
     * Chooses the header: true shows the combined "new quiz" label, false shows only the quiz type
     * label. It is also passed on to the response fragment.
     */
    private boolean isNewArticle = false;
    /**
     * Filled by reloadDatas and updated in place by selectResponse. validateAction then hands it
     * to the response fragment, so the recorded selections travel with it.
     */
    private ArrayList<MTQuestion> questions;

    /**
     * Needs getView() to be non-null, which is why it is only called from onActivityCreated, after
     * onCreateView has returned the inflated layout.
     */
    private void construct()
    {
        initNavbar();
        this.coachingGameParent      = (MTCustomScrollView) getView().findViewById(R.id.coachingGameParent);
        TextView textView            = (TextView) getView().findViewById(R.id.coachingGameTextView);
        MTUtils.scaleView(this.activity, textView, MTUtils.LayoutType.LinearLayout);
        textView.setTypeface(MTFonts.getOpenLight(this.activity));

        LinearLayout coachingGameTopLayout = (LinearLayout) getView().findViewById(R.id.coachingGameTopLayout);
        MTUtils.scaleView(this.activity, coachingGameTopLayout, MTUtils.LayoutType.LinearLayout);

        this.coachingGameTitleTextView = (TextView) getView().findViewById(R.id.coachingGameTitleTextView);
        MTUtils.scaleView(this.activity, this.coachingGameTitleTextView, MTUtils.LayoutType.LinearLayout);
        this.coachingGameTitleTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        this.coachingGameTypeTextView = (TextView) getView().findViewById(R.id.coachingGameTypeTextView);
        MTUtils.scaleView(this.activity, this.coachingGameTypeTextView, MTUtils.LayoutType.LinearLayout);
        this.coachingGameTypeTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        this.coachingGameContentTextView = (TextView) getView().findViewById(R.id.coachingGameContentTextView);
        MTUtils.scaleView(this.activity, this.coachingGameContentTextView, MTUtils.LayoutType.LinearLayout);
        this.coachingGameContentTextView.setTypeface(MTFonts.getOpenLight(this.activity));

        this.coachingGameNewTextView = (TextView) getView().findViewById(R.id.coachingGameNewTextView);
        MTUtils.scaleView(this.activity, this.coachingGameNewTextView, MTUtils.LayoutType.LinearLayout);
        this.coachingGameNewTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        this.coachingGameContentLayout = (LinearLayout) getView().findViewById(R.id.coachingGameContentLayout);
        MTUtils.scaleView(this.activity, this.coachingGameContentLayout, MTUtils.LayoutType.LinearLayout);

        this.coachingGameErrorTextView = (TextView) getView().findViewById(R.id.coachingGameErrorTextView);
        MTUtils.scaleView(this.activity, this.coachingGameErrorTextView, MTUtils.LayoutType.LinearLayout);
        this.coachingGameErrorTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));

        TextView doneTextView = (TextView) getView().findViewById(R.id.coachingGameDoneTextView);
        MTUtils.scaleView(activity, doneTextView, MTUtils.LayoutType.LinearLayout);
        doneTextView.setTypeface(MTFonts.getMisoBold(activity));
        doneTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the error first, so a retry that now passes leaves it hidden. A retry that
                // still fails makes validateAction show it again.
                coachingGameErrorTextView.setVisibility(View.GONE);
                validateAction();
            }
        });
    }

    private void constructQuestions()
    {
        // Clearing first means a second call rebuilds the list instead of appending duplicate
        // question and response views.
        this.coachingGameContentLayout.removeAllViews();
        if(this.questions != null && this.questions.size() > 0)
        {
            for(int q = 0 ; q < this.questions.size() ; q++)
            {
                MTQuestion question = this.questions.get(q);

                LinearLayout.LayoutParams questionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                questionLayoutParams.setMargins(0, MTUtils.getRatioForHeight(this.activity, 20), 0, 0);

                TextView questionTextView = new TextView(this.activity);
                questionTextView.setTypeface(MTFonts.getOpenSemibold(this.activity));
                questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(this.activity, 11));
                questionTextView.setTextColor(Color.BLACK);
                questionTextView.setText(question.getContent());
                // Tags: question = (q + 1) * 1000, its responses = (q + 1) * 1000 + (r + 1)
                questionTextView.setTag((q + 1) * 1000);
                questionTextView.setLayoutParams(questionLayoutParams);

                this.coachingGameContentLayout.addView(questionTextView);

                if(question.getResponses() != null && question.getResponses().size() > 0)
                {
                    for(int r = 0 ; r < question.getResponses().size() ; r++)
                    {
                        // The cast is needed because the elements of getResponses() are read back
                        // as MTResponse here.
                        MTResponse response = (MTResponse) question.getResponses().get(r);

                        LinearLayout.LayoutParams responseLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        responseLayoutParams.setMargins(0, MTUtils.getRatioForHeight(this.activity, 10), 0, 0);

                        TextView responseTextView = new TextView(this.activity);
                        // This is the unselected look. selectResponse swaps between this
                        // background and the gray one to mark the chosen answer.
                        responseTextView.setBackgroundResource(R.layout.corner_edit_text);
                        responseTextView.setTypeface(MTFonts.getOpenLight(this.activity));
                        responseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(this.activity, 11));
                        responseTextView.setTextColor(Color.BLACK);
                        responseTextView.setPadding(
                            MTUtils.getRatioForHeight(this.activity, 11),
                            MTUtils.getRatioForHeight(this.activity, 15),
                            MTUtils.getRatioForHeight(this.activity, 11),
                            MTUtils.getRatioForHeight(this.activity, 15)
                        );
                        // Tags stay unique only while a question has fewer than 1000 responses,
                        // because the response number is added to the question tag.
                        responseTextView.setTag(((q + 1) * 1000) + ( r + 1));
                        // The response is shown with its one-based number. For r = 0 and content
                        // "Yes", fullText is "1. Yes" and numberText is "1. " with length 3.
                        // Characters 3 to 6 get the light font and characters 0 to 3 the semibold
                        // one.
                        String fullText     = (r + 1) + ". " + response.getContent();
                        String numberText   = (r + 1) + ". ";
                        Spannable spannable = new SpannableStringBuilder(fullText);
                        spannable.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(this.activity)), numberText.length(), fullText.length(), 0);
                        spannable.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(this.activity)), 0, numberText.length(), 0);
                        responseTextView.setText(spannable);
                        responseTextView.setLayoutParams(responseLayoutParams);
                        responseTextView.setSelected(false);
                        // Only response views get this listener. Question views have no listener,
                        // so they can't reach selectResponse.
                        responseTextView.setOnClickListener(this);

                        this.coachingGameContentLayout.addView(responseTextView);
                    }
                }
            }
        }
    }

    /**
     * Questions are assigned even when the article lookup returns null, but the header texts and
     * the question views are only filled when the article exists.
     */
    private void reloadDatas()
    {
        MTArticle article   = MTCoachingDAO.getArticleWithId(this.activity, this.idGame);
        this.questions      = MTGameDAO.questionsForContentId(this.activity, this.idGame);
        if(null != article)
        {
            // Joins the two string resources with a space, so this label reads as the "new" word
            // followed by the quiz word.
            String newText   = getResources().getString(R.string.nouveau) + " ";
            newText          += getResources().getString(R.string.quizz);
            if(this.isNewArticle)
            {
                this.coachingGameNewTextView.setVisibility(View.VISIBLE);
                this.coachingGameTypeTextView.setVisibility(View.GONE);
                this.coachingGameNewTextView.setText(newText);
            }
            else
            {
                this.coachingGameTypeTextView.setVisibility(View.VISIBLE);
                this.coachingGameNewTextView.setVisibility(View.GONE);
                this.coachingGameTypeTextView.setText(getResources().getString(R.string.quizz));
            }
            this.coachingGameTitleTextView.setText(article.getTitle());
            this.coachingGameContentTextView.setText(article.getContent());
            constructQuestions();
        }
    }

    private void selectResponse(TextView responseTextView)
    {
        MTQuestion question1    = this.questions.get(0);
        if(null != responseTextView)
        {
            // A view without a tag decodes as tag 0.
            int tag                 = 0;
            if(null != responseTextView.getTag())
            {
                tag                     = (Integer) responseTextView.getTag();
            }
            // Decodes the tag written in constructQuestions. For tag 2003, index = 3 - 1 = 2, and
            // questionIndex = ((2003 - 2) / 1000) - 1 = 2 - 1 = 1. That is the third response of
            // the second question.
            int index               = (tag % 1000) - 1;
            int questionIndex       = ((tag - index)/1000) - 1;

            MTQuestion question = this.questions.get(questionIndex);
            // Stores the zero-based response index. validateAction treats -1 as "no answer yet".
            question.setSelectedResponse(index);

            int q = questionIndex;
            // Rebuilds each tag of this question's responses and restyles every one of them, so
            // choosing a new answer also clears the highlight of the earlier one.
            for(int r = 0; r < question.getResponses().size(); r++)
            {
                int tagToCompare        = ((q + 1) * 1000) + (r + 1);
                TextView responseView   = (TextView) this.coachingGameContentLayout.findViewWithTag(tagToCompare);

                // The tapped response gets the gray background and semibold font. Its siblings go
                // back to the edit-text background and light font.
                if(tag == tagToCompare)
                {
                    responseView.setBackgroundResource(R.layout.corner_button_gray);
                    responseView.setTypeface(MTFonts.getOpenSemibold(this.activity));
                }
                else
                {
                    responseView.setBackgroundResource(R.layout.corner_edit_text);
                    responseView.setTypeface(MTFonts.getOpenLight(this.activity));
                }
            }
        }
    }

    /**
     * A null or empty question list leaves nextStep true, so the results screen opens without any
     * answers checked.
     */
    private void validateAction()
    {
        boolean nextStep     = true;
        if(this.questions != null && this.questions.size() > 0)
        {
            for (MTQuestion question : this.questions)
            {
                // The first question still at -1 stops the scan, and the user stays on this
                // screen.
                if(question.getSelectedResponse() == -1)
                {
                    nextStep = false;
                    break;
                }
            }
        }

        if(nextStep)
        {
            MTCoachingResponseFragment responseFragment = new MTCoachingResponseFragment();
            responseFragment.setIdGame(this.idGame);
            responseFragment.setQuestions(this.questions);
            responseFragment.setNewArticle(this.isNewArticle);

            this.activity.pushFragment(responseFragment, true);
        }
        else
        {
            this.coachingGameErrorTextView.setVisibility(View.VISIBLE);
            // Scrolls the custom scroll view back to its top edge after the error text is shown.
            this.coachingGameParent.smoothScrollTo(0, 0);
        }
    }

    ///////////////////////////////////////////
    ////////////////////////////// Public /////
    ///////////////////////////////////////////

    public int getIdGame()
    {
        return idGame;
    }

    /**
     * Shows the default nav bar with the menu icon and the default back button layout, but hides
     * that layout's back text.
     */
    public void initNavbar()
    {
        this.activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        this.activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        this.activity.getNavMenuImageView().setVisibility(View.VISIBLE);
        this.activity.getNavBackButtonLayout().setVisibility(View.GONE);
        this.activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
        this.activity.getNavDefaultBackTextView().setVisibility(View.GONE);

        RelativeLayout.LayoutParams navBarLayoutParams  = (RelativeLayout.LayoutParams) this.activity.getNavLayoutParent().getLayoutParams();
        // Sets the bar height and the main frame's top margin to the same scaled 54, so the
        // content starts right below the bar.
        navBarLayoutParams.height                       = MTUtils.getRatioForHeight(this.activity, 54);

        RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) this.activity.getMainFrame().getLayoutParams();
        mainLayoutParams.topMargin = MTUtils.getRatioForHeight(this.activity, 54);

    }

    public boolean isNewArticle()
    {
        return isNewArticle;
    }

     @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(null != savedInstanceState)
        {
            // The current field values serve as fallbacks, so values set through the setters
            // survive when the bundle lacks these keys.
            this.idGame         = savedInstanceState.getInt("idGame", this.idGame);
            this.isNewArticle   = savedInstanceState.getBoolean("isNewArticle", this.isNewArticle);
        }
        // construct must come first because reloadDatas writes into the views that construct looks
        // up.
        this.construct();
        this.reloadDatas();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not an MTMainActivity.
        this.activity                       = (MTMainActivity) activity;
    }

     @Override
     public void onClick(View v)
     {
         if(v instanceof TextView)
         {
             TextView textView   = (TextView) v;
             this.selectResponse(textView);
         }
     }

     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null root means any layout_ parameters on the layout's root view are
        // not applied from a parent.
        return inflater.inflate(R.layout.fragment_coaching_game, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onActivityCreated.
        outState.putInt("idGame", this.idGame);
        outState.putBoolean("isNewArticle", this.isNewArticle);
    }

    /**
     * Must be called before the fragment's views are built, since reloadDatas reads this id during
     * onActivityCreated.
     */
    public void setIdGame(int idGame)
    {
        this.idGame = idGame;
    }

    public void setNewArticle(boolean newArticle)
    {
        isNewArticle = newArticle;
    }
}
