/*
 * Shows the outcome of a completed quiz: the article text for idGame, followed by each answered
 * question, its response options with the user's choice highlighted, and feedback that depends on
 * the question type. The caller sets idGame, the new-article flag and the answered questions
 * through the setters before onActivityCreated runs. onActivityCreated binds the views in
 * construct, then renders through reloadDatas and constructQuestions. Each MTQuestion is expected
 * to carry its responses and a selectedResponse index into them. The done button leaves by calling
 * the activity's back method twice.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTCoachingResponseFragment extends Fragment {

    /**
     * Host activity, set in onAttach; used for nav bar access, scaling, fonts and navigation.
     */
    private MTMainActivity activity;
    /**
     * Article id looked up in reloadDatas; it must be set before onActivityCreated.
     */
    private int idGame;
    /**
     * Chooses whether the header shows the new-quizz label or the plain quizz label.
     */
    private boolean isNewArticle = false;
    private TextView coachingResponseNewTextView;
    private TextView coachingResponseTypeTextView;
    private TextView coachingResponseTitleTextView;
    private TextView coachingResponseContentTextView;
    private LinearLayout coachingResponseContentLayout;
    /**
     * Answered questions to render; a null or empty list renders no questions, only the article.
     */
    private ArrayList<MTQuestion> questions;

    /**
     * Binds and styles the static views; reloadDatas and constructQuestions need the fields it
     * assigns, so it runs first.
     */
    private void construct(){
        initNavbar();
        TextView responseTextView = (TextView) getView().findViewById(R.id.coachingResponseTextView);
        MTUtils.scaleView(activity, responseTextView, MTUtils.LayoutType.LinearLayout);
        responseTextView.setTypeface(MTFonts.getOpenLight(activity));

        LinearLayout topLayout = (LinearLayout) getView().findViewById(R.id.coachingResponseTopLayout);
        MTUtils.scaleView(activity, topLayout, MTUtils.LayoutType.LinearLayout);

        coachingResponseTitleTextView = (TextView) getView().findViewById(R.id.coachingResponseTitleTextView);
        MTUtils.scaleView(activity, coachingResponseTitleTextView, MTUtils.LayoutType.LinearLayout);
        coachingResponseTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        coachingResponseTypeTextView = (TextView) getView().findViewById(R.id.coachingResponseTypeTextView);
        MTUtils.scaleView(activity, coachingResponseTypeTextView, MTUtils.LayoutType.LinearLayout);
        coachingResponseTypeTextView.setTypeface(MTFonts.getOpenLight(activity));

        coachingResponseContentTextView = (TextView) getView().findViewById(R.id.coachingResponseContentTextView);
        MTUtils.scaleView(activity, coachingResponseContentTextView, MTUtils.LayoutType.LinearLayout);
        coachingResponseContentTextView.setTypeface(MTFonts.getOpenLight(activity));

        coachingResponseNewTextView = (TextView) getView().findViewById(R.id.coachingResponseNewTextView);
        MTUtils.scaleView(activity, coachingResponseNewTextView, MTUtils.LayoutType.LinearLayout);
        coachingResponseNewTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        coachingResponseContentLayout = (LinearLayout) getView().findViewById(R.id.coachingResponseContentLayout);
        MTUtils.scaleView(activity, coachingResponseContentLayout, MTUtils.LayoutType.LinearLayout);


        TextView doneTextView = (TextView) getView().findViewById(R.id.coachingResponseDoneTextView);
        MTUtils.scaleView(activity, doneTextView, MTUtils.LayoutType.LinearLayout);
        doneTextView.setTypeface(MTFonts.getMisoBold(activity));

        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneAction();
            }
        });
    }

    /**
     * Rebuilds the results list from scratch on each call. For every question it adds the question
     * text and one row per response. True/false questions then get a verdict line, and true/false
     * and simple questions get the chosen response's comment. ABC questions get only their rows,
     * plus one summary comment placed before everything else when the first question is ABC.
     */
    private void constructQuestions(){
        coachingResponseContentLayout.removeAllViews();
        if (questions != null && questions.size()>0){
            for (int iQuestion=0; iQuestion<questions.size(); iQuestion++){

                MTQuestion question = questions.get(iQuestion);

                // for ABC quizzes, show the comment of the most chosen answer letter first
                if (question.getType() == MTQuestion.MTQuestionType.MTQuestionTypeABC && iQuestion == 0){
                    int aResponses = 0;
                    int bResponses = 0;
                    int cResponses = 0;

                    for (MTQuestion q : questions){
                        if (q.getSelectedResponse() == 0){
                            aResponses ++;
                        }
                        if (q.getSelectedResponse() == 1){
                            bResponses ++;
                        }
                        if (q.getSelectedResponse() == 2){
                            cResponses ++;
                        }
                    }

                    LinearLayout.LayoutParams abcLayouParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    abcLayouParams.setMargins(0, MTUtils.getRatioForHeight(activity, 10), 0, 0);
                    TextView responseTextView1 = new TextView(activity);
                    responseTextView1.setTypeface(MTFonts.getOpenLight(activity));
                    responseTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
                    responseTextView1.setTextColor(Color.BLACK);
                    MTResponse responseSelected = null;
                    // Ties go to the earlier letter: with A=1, B=3, C=3 the A check fails and the
                    // B check passes, so the comment of the first question's second response is
                    // shown; the first question needs a response at the chosen index.
                    if (aResponses >=bResponses && aResponses>=cResponses){
                        responseSelected = (MTResponse) question.getResponses().get(0);
                    }
                    else if(bResponses >= aResponses && bResponses>=cResponses){
                        responseSelected = (MTResponse) question.getResponses().get(1);
                    }
                    else{
                        responseSelected = (MTResponse) question.getResponses().get(2);
                    }
                    // The summary uses the first question's response comment and appears once,
                    // above that question's own text.
                    responseTextView1.setText(responseSelected.getComment());
                    responseTextView1.setLayoutParams(abcLayouParams);
                    coachingResponseContentLayout.addView(responseTextView1);
                }


                // Question text is added for every type, in semibold, before its response rows.
                LinearLayout.LayoutParams questionLayouParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                questionLayouParams.setMargins(0, MTUtils.getRatioForHeight(activity, 10), 0, 0);
                TextView questionTextView = new TextView(activity);
                questionTextView.setTypeface(MTFonts.getOpenSemibold(activity));
                questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
                questionTextView.setTextColor(Color.BLACK);
                questionTextView.setText(question.getContent());
                questionTextView.setLayoutParams(questionLayouParams);
                coachingResponseContentLayout.addView(questionTextView);

                MTResponse responseSelected = null;
                if (question.getResponses() != null && question.getResponses().size()>0){
                    for (int iResponse=0; iResponse<question.getResponses().size(); iResponse++){
                        MTResponse response = (MTResponse) question.getResponses().get(iResponse);
                        LinearLayout.LayoutParams responseLayouParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        responseLayouParams.setMargins(0, MTUtils.getRatioForHeight(activity, 10), 0, 0);
                        TextView responseTextView = new TextView(activity);
                        responseTextView.setBackgroundResource(R.layout.corner_edit_text);
                        responseTextView.setTypeface(MTFonts.getOpenLight(activity));
                        responseTextView.setTextColor(Color.BLACK);
                        // The chosen response gets the gray background and a semibold typeface
                        // over its whole text, because it receives the plain string below rather
                        // than the mixed span.
                        if (iResponse == question.getSelectedResponse()){
                            responseTextView.setBackgroundResource(R.layout.corner_button_gray);
                            responseTextView.setTypeface(MTFonts.getOpenSemibold(activity));
                        }

                        // In true/false questions every option is coloured by its own correctness,
                        // not just the chosen one, so the correct answer is visible too.
                        if (question.getType() == MTQuestion.MTQuestionType.MTQuestionTypeTrueFalse){
                            if (response.getValue() == MTResponse.MTResponseValue.MTResponseValueCorrect){
                                responseTextView.setTextColor(getResources().getColor(R.color.green));
                            }
                            else if (response.getValue() == MTResponse.MTResponseValue.MTResponseValueWrong){
                                responseTextView.setTextColor(getResources().getColor(R.color.red_default));
                            }
                        }
                        responseTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
                        responseTextView.setPadding(MTUtils.getRatioForHeight(activity, 11), MTUtils.getRatioForHeight(activity, 15), MTUtils.getRatioForHeight(activity, 11), MTUtils.getRatioForHeight(activity, 15));
                        // Example: iResponse 0 with content "Yes" gives "1. Yes", and its first 3
                        // characters form the number prefix.
                        String texteResponse = (iResponse+1)+". "+response.getContent();
                        String headResponseNumber = (iResponse+1)+". ";

                        // Unchosen rows combine a semibold number with light text.
                        if (iResponse != question.getSelectedResponse()){
                            SpannableStringBuilder spanText = new SpannableStringBuilder(texteResponse);
                            spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), headResponseNumber.length(), texteResponse.length(), 0);
                            spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, headResponseNumber.length(), 0);
                            responseTextView.setText(spanText);
                        }
                        else{
                            responseTextView.setText(texteResponse);
                        }
                        responseTextView.setLayoutParams(responseLayouParams);
                        responseTextView.setSelected(false);
                        coachingResponseContentLayout.addView(responseTextView);
                    }

                    // selectedResponse is used directly as an index, so it must point into this
                    // question's responses.
                    responseSelected = (MTResponse) question.getResponses().get(question.getSelectedResponse());

                    if (question.getType() == MTQuestion.MTQuestionType.MTQuestionTypeTrueFalse){
                        LinearLayout.LayoutParams simpleLayouParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        simpleLayouParams.setMargins(0, MTUtils.getRatioForHeight(activity, 10), 0, 0);
                        TextView responseTextView1 = new TextView(activity);
                        responseTextView1.setTypeface(MTFonts.getOpenSemibold(activity));
                        responseTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
                        // A chosen response whose value is neither correct nor wrong leaves this
                        // line without text and in the default colour.
                        if (responseSelected.getValue() == MTResponse.MTResponseValue.MTResponseValueCorrect){
                            responseTextView1.setTextColor(getResources().getColor(R.color.green));
                            responseTextView1.setText(getResources().getString(R.string.bon_choix));
                        }
                        else if (responseSelected.getValue() == MTResponse.MTResponseValue.MTResponseValueWrong){
                            responseTextView1.setTextColor(getResources().getColor(R.color.red_default));
                            responseTextView1.setText(getResources().getString(R.string.mauvais_choix));
                        }
                        responseTextView1.setLayoutParams(simpleLayouParams);
                        coachingResponseContentLayout.addView(responseTextView1);
                    }

                    // Simple questions get a top margin here; for true/false the comment sits
                    // directly under the verdict line with no gap.
                    if (question.getType() == MTQuestion.MTQuestionType.MTQuestionTypeTrueFalse || question.getType() == MTQuestion.MTQuestionType.MTQuestionTypeSimple){
                        LinearLayout.LayoutParams simpleLayouParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        if (question.getType() == MTQuestion.MTQuestionType.MTQuestionTypeSimple){
                            simpleLayouParams.setMargins(0, MTUtils.getRatioForHeight(activity, 10), 0, 0);
                        }
                        TextView simpleTextView = new TextView(activity);
                        simpleTextView.setTypeface(MTFonts.getOpenLight(activity));
                        simpleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
                        simpleTextView.setTextColor(Color.BLACK);
                        simpleTextView.setText(responseSelected.getComment());
                        simpleTextView.setLayoutParams(simpleLayouParams);
                        coachingResponseContentLayout.addView(simpleTextView);
                    }
                }
            }
        }
    }

    /**
     * Calls the activity's back method twice, first with true and then with false; what each call
     * does is decided by MTMainActivity.
     */
    private void doneAction(){
        activity.back(true);
        activity.back(false);
    }

    /**
     * Nothing is rendered, including the questions, when no article exists for idGame.
     */
    private void reloadDatas(){
        MTArticle article = MTCoachingDAO.getArticleWithId(activity, idGame);
        if (article != null){
            // The header text is the new label and the quizz label joined by a space.
            String newText = ""+getResources().getString(R.string.nouveau);
            String nouveauQuizz = newText + " "+getResources().getString(R.string.quizz);

            // Exactly one of the two header labels is visible at a time.
            if (isNewArticle){
                coachingResponseNewTextView.setVisibility(View.VISIBLE);
                coachingResponseTypeTextView.setVisibility(View.GONE);
                coachingResponseNewTextView.setText(nouveauQuizz);
            }
            else{
                coachingResponseTypeTextView.setVisibility(View.VISIBLE);
                coachingResponseNewTextView.setVisibility(View.GONE);
                coachingResponseTypeTextView.setText(getResources().getString(R.string.quizz));
            }
            coachingResponseTitleTextView.setText(article.getTitle());
            coachingResponseContentTextView.setText(article.getContent());

            constructQuestions();
        }
    }

    public int getIdGame() {
        return idGame;
    }

    public void setIdGame(int idGame) {
        this.idGame = idGame;
    }

    public boolean isNewArticle() {
        return isNewArticle;
    }

    public void setNewArticle(boolean newArticle) {
        isNewArticle = newArticle;
    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        activity = (MTMainActivity) activity1;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_coaching_response, null);
    }
    public ArrayList<MTQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<MTQuestion> questions) {
        this.questions = questions;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the setters have supplied idGame, the flag and the questions; construct binds
        // the views that reloadDatas then fills.
        super.onActivityCreated(savedInstanceState);
        construct();
        reloadDatas();
    }
    /**
     * Shows the default nav bar with its menu icon and default back button, sets its height to the
     * scaled 54, and offsets the main frame by the same height so content starts below the bar.
     */
    public void initNavbar(){
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        activity.getNavMenuImageView().setVisibility(View.VISIBLE);
        activity.getNavBackButtonLayout().setVisibility(View.GONE);

        activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
        activity.getNavDefaultBackTextView().setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)activity.getNavLayoutParent().getLayoutParams());
        params.height = MTUtils.getRatioForHeight(activity, 54);

        RelativeLayout.LayoutParams frameParams = ((RelativeLayout.LayoutParams)activity.getMainFrame().getLayoutParams());
        frameParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
    }

}
