/*
 * Presents the user's quiz statements as a tappable list, allows exactly five of them to be
 * picked, and then opens the coaching home screen for the category that appears most often among
 * the picks. onActivityCreated first binds and styles the fixed views in construct. It then calls
 * constructQuestion, which fills coachingQuestionLayout with one TextView per MTQuizz loaded from
 * MTCoachingDAO. onClick toggles a row and keeps the shared selected counter between 0 and 5.
 * doneAction later reads each row's selected flag back by child index, which works because the
 * rows were added in the same order as reponses.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTQuizz;
import com.landato.wellnesscoach.sqlite.MTCoachingDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTCoachingQuestionFragment extends Fragment implements View.OnClickListener{

    /**
     * Host activity, cast in onAttach; the nav bar, the user and pushFragment are all reached
     * through it, so every method needs the fragment to be attached first.
     */
    private MTMainActivity activity;
    private ScrollView coachingQuestionParent;
    private TextView coachingQuestionErrorTextView;
    private LinearLayout coachingQuestionLayout;
    /**
     * Number of rows currently marked selected; onClick keeps it within 0 to 5, and doneAction
     * resets it to 0 after a valid submission.
     */
    private int selected = 0;
    /**
     * Quiz items in display order; index i here matches child i of coachingQuestionLayout, which
     * is how doneAction maps a selected row back to its item.
     */
    private ArrayList<MTQuizz> reponses;

    /**
     * Binds and styles the fixed views; it must run before constructQuestion and doneAction,
     * because they use the layout, scroll view and error view that it assigns.
     */
    private void construct(){
        initNavbar();
        coachingQuestionParent = (ScrollView) getView().findViewById(R.id.coachingQuestionParent);

        TextView titleTextView = (TextView) getView().findViewById(R.id.coachingQuestionTitleTextView);
        MTUtils.scaleView(activity, titleTextView, MTUtils.LayoutType.LinearLayout);
        titleTextView.setTypeface(MTFonts.getOpenLight(activity));

        TextView bienvenueTextView = (TextView) getView().findViewById(R.id.coachingQuestionBienvenueTextView);
        MTUtils.scaleView(activity, bienvenueTextView, MTUtils.LayoutType.LinearLayout);
        bienvenueTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        TextView descTextView = (TextView) getView().findViewById(R.id.coachingQuestionDescTextView);
        MTUtils.scaleView(activity, descTextView, MTUtils.LayoutType.LinearLayout);
        descTextView.setTypeface(MTFonts.getOpenLight(activity));

        TextView voirTextView = (TextView) getView().findViewById(R.id.coachingQuestionVoirTextView);
        MTUtils.scaleView(activity, voirTextView, MTUtils.LayoutType.LinearLayout);
        voirTextView.setTypeface(MTFonts.getMisoBold(activity));

        ImageView pictoImageView = (ImageView) getView().findViewById(R.id.coachingQuestionPictoImageView);
        MTUtils.scaleView(activity, pictoImageView, MTUtils.LayoutType.LinearLayout);

        coachingQuestionLayout = (LinearLayout) getView().findViewById(R.id.coachingQuestionLayout);
        MTUtils.scaleView(activity, coachingQuestionLayout, MTUtils.LayoutType.LinearLayout);

        coachingQuestionErrorTextView = (TextView) getView().findViewById(R.id.coachingQuestionErrorTextView);
        MTUtils.scaleView(activity, coachingQuestionErrorTextView, MTUtils.LayoutType.LinearLayout);
        coachingQuestionErrorTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // The done button validates the selection and navigates; tapping it with any count other
        // than five only shows the error.
        voirTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneAction();
            }
        });
    }

    private void doneAction(){
        int reponseNbr = 0;
        ArrayList<MTQuizz> reponsesSelected = new ArrayList<MTQuizz>();
        if (reponses != null && reponses.size()>0){
            // Child index equals position in reponses because constructQuestion adds exactly one
            // TextView per item, in list order, and nothing else to this layout.
            for (int i=0; i<coachingQuestionLayout.getChildCount(); i++){
                if (coachingQuestionLayout.getChildAt(i) instanceof TextView){
                    if (((TextView) coachingQuestionLayout.getChildAt(i)).isSelected()){
                        reponseNbr ++;
                        reponsesSelected.add(reponses.get(i));
                    }
                }
            }
        }
        // exactly five answers must be selected
        if (reponseNbr != 5){
            coachingQuestionErrorTextView.setVisibility(View.VISIBLE);
            // Scrolling back to the top brings the error message, which sits above the list, into
            // view.
            coachingQuestionParent.smoothScrollTo(0, 0);
            return;
        }
        else{
            coachingQuestionErrorTextView.setVisibility(View.GONE);
        }
        int categorieA = 0;
        int categorieB = 0;
        int categorieC = 0;

        // Categories other than 1, 2 or 3 are counted nowhere; if none of the five picks match,
        // all counts stay 0, every check below ties at 0, and the result is category 1.
        if (reponsesSelected != null && reponsesSelected.size()>0){
            for (MTQuizz quizz : reponsesSelected){
                if (quizz.getCategory() == 1){
                    categorieA ++;
                }
                else if (quizz.getCategory() == 2){
                    categorieB ++;
                }
                else if(quizz.getCategory() == 3){
                    categorieC ++;
                }
            }
        }

        // the most chosen category wins, ties go to the lower id
        int categorieMax = categorieA;
        if (categorieB>categorieMax){
            categorieMax = categorieB;
        }
        if (categorieC>categorieMax){
            categorieMax = categorieC;
        }

        int categorieId = 0;

        // Example: A=2, B=2, C=1 gives categorieMax 2, and since the A check comes first
        // categorieId is 1; A=1, B=1, C=3 gives categorieId 3.
        if (categorieA == categorieMax){
            categorieId = 1;
        }
        else if (categorieB == categorieMax){
            categorieId = 2;
        }
        else if (categorieC == categorieMax){
            categorieId = 3;
        }
        // Reset so the counter matches a freshly built, unselected list.
        selected = 0;

        MTCoachingHomeFragment f = new MTCoachingHomeFragment();
        f.setCategoryId(categorieId);
        activity.pushFragment(f, true);
    }

    /**
     * Rebuilds the list from scratch, so a second call replaces all rows; when the activity has no
     * user, the layout stays empty and reponses keeps whatever value it had.
     */
    public void constructQuestion(){
        coachingQuestionLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (activity.getUser() != null){
            reponses = MTCoachingDAO.getQuizzForUser(activity, activity.getUser());

            int marginTop = 0;
            int i = 1;
            if (reponses != null && reponses.size() > 0){
                for (MTQuizz quizz : reponses){
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The first row gets no top margin; each later row is spaced by the scaled
                    // value assigned at the end of the loop.
                    params.setMargins(0, marginTop, 0, 0);

                    TextView textView = new TextView(activity);
                    textView.setBackgroundResource(R.layout.corner_edit_text);
                    textView.setTypeface(MTFonts.getOpenLight(activity));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
                    textView.setTextColor(Color.BLACK);
                    textView.setPadding(MTUtils.getRatioForHeight(activity, 11), MTUtils.getRatioForHeight(activity, 15), MTUtils.getRatioForHeight(activity, 11), MTUtils.getRatioForHeight(activity, 15));
                    textView.setLayoutParams(params);
                    // Example: for i 3 and name "Sleep" the text is "3. Sleep"; the first 3
                    // characters get the semibold span and the rest get the light span.
                    String texteQuizz = i +". "+quizz.getName();
                    String headNumber = i+". ";
                    SpannableStringBuilder spanText = new SpannableStringBuilder(texteQuizz);
                    spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), headNumber.length(), texteQuizz.length(), 0);
                    spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, headNumber.length(), 0);
                    textView.setText(spanText);
                    // The tag holds the 1-based position, one more than the row's index in
                    // reponses.
                    textView.setTag(i);
                    textView.setSelected(false);
                    textView.setOnClickListener(this);
                    coachingQuestionLayout.addView(textView);
                    marginTop = MTUtils.getRatioForHeight(activity, 8);
                    i ++;
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        // The cast throws ClassCastException if the host activity is not an MTMainActivity.
        this.activity = (MTMainActivity) activity1;
    }

    public ScrollView getCoachingQuestionParent() {
        return coachingQuestionParent;
    }

    public void setCoachingQuestionParent(ScrollView coachingQuestionParent) {
        this.coachingQuestionParent = coachingQuestionParent;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_coaching_question, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // construct must come first, because constructQuestion clears and fills the
        // coachingQuestionLayout that construct looks up.
        construct();
        constructQuestion();
    }

    /**
     * Shows the default nav bar with its menu icon and default back button, sets the bar's height
     * to the scaled 54, and pushes the main frame down by the same amount so content starts below
     * the bar.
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

    @Override
    public void onClick(View view) {
        // Deselecting a row is always allowed, while selecting is refused once five rows are
        // picked; the background swap shows each row's state, and the clamps below keep the
        // counter within 0 to 5.
        if (view instanceof TextView){
            TextView textView = (TextView) view;
            if (textView.isSelected()){
                textView.setSelected(false);
                textView.setBackgroundResource(R.layout.corner_edit_text);
                selected --;
            }
            else{
                if (selected<5){
                    textView.setSelected(true);
                    textView.setBackgroundResource(R.layout.corner_button_gray);
                    selected++;
                }
            }
            if (selected <0){
                selected = 0;
            }
            if (selected >5){
                selected = 5;
            }
        }
    }
}
