/*
 * Builds a collapsible question-and-answer row. A fixed-height container holds the question title
 * on top and the answer text below it, so only the title shows until the container grows. Tapping
 * the container runs the open listener, which lets the owning fragment close its questions,
 * animates the height up by the answer's text height plus a margin, switches the title to semibold
 * and installs the close listener. The close listener undoes each of those steps. close() lets the
 * fragment collapse a row from outside, and expand and collapse both drive the height through
 * layout params over 500 ms.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.fragments.MTPremiumDetailFragment;
import com.landato.wellnesscoach.models.MTPremiumQuestion;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTQuestionPremiumView extends LinearLayout {

    private MTMainActivity activity;
    private MTPremiumQuestion question;
    private TextView questionTextView;
    /**
     * Container whose layout height is animated; its base height is getRatioForHeight(activity,
     * 52), the same value close() compares against to tell whether the row is open.
     */
    private LinearLayout parent;
    private MTPremiumDetailFragment fragment;
    private View.OnClickListener openListener;
    private View.OnClickListener closeListener;

    public MTQuestionPremiumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be an MTMainActivity; any other context makes this cast throw.
        activity = (MTMainActivity) context;

        construct();
    }

    public MTQuestionPremiumView(Context context, MTPremiumQuestion question, MTPremiumDetailFragment fragment) {
        super(context);

        activity = (MTMainActivity) context;
        this.question = question;
        this.fragment = fragment;

        construct();
    }

    private void construct() {
        int margin = MTUtils.getRatioForHeight(activity, 10);
        int padding = MTUtils.getRatioForHeight(activity, 10);
        int fontSize = MTUtils.getRatioForHeight(activity, 11);

        // A fixed height equal to the title's height keeps the answer view hidden beneath it until
        // expand() raises the height.
        LayoutParams parentParam = new LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 52));
        parentParam.setMargins(0, margin, 0, 0);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 52));
        LinearLayout.LayoutParams paramsAnswer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsAnswer.setMargins(0, margin, 0, 0);

        parent = new LinearLayout(activity);
        parent.setOrientation(VERTICAL);
        parent.setLayoutParams(parentParam);

        questionTextView = new TextView(activity);
        questionTextView.setLayoutParams(textParams);
        questionTextView.setTextColor(Color.BLACK);
        // The size is given in raw pixels because fontSize already comes from getRatioForHeight.
        questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        questionTextView.setTypeface(MTFonts.getOpenLight(activity));
        questionTextView.setText(question.getTitle());
        questionTextView.setBackgroundResource(R.layout.corner_edit_text);
        questionTextView.setPadding(padding, 0, padding, 0);
        questionTextView.setGravity(Gravity.CENTER_VERTICAL);

        parent.addView(questionTextView);

        MTTextView textView = new MTTextView(activity);
        textView.setLayoutParams(paramsAnswer);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textView.setTypeface(MTFonts.getOpenLight(activity));
        textView.setText(question.getContent());
        textView.setPadding(padding, 0, padding, 10);

        parent.addView(textView);

        // closeListener is still null at this point, but the field is read only when a click
        // happens, after it has been assigned below.
        openListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the owning fragment collapse its questions before this one grows; rows
                // built without a fragment skip this.
                if (fragment != null)
                    fragment.closeQuestions();

                // The grow amount is the answer's text height plus a 20-unit allowance, the same
                // figure collapse uses, so the row returns exactly to its base height.
                expand(parent, question.getHeightText() + MTUtils.getRatioForHeight(activity, 20));
                questionTextView.setTypeface(MTFonts.getOpenSemibold(activity));

                // Swapping listeners makes the one tap target toggle between open and closed.
                parent.setOnClickListener (closeListener);
            }
        };

        closeListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(parent, question.getHeightText() + MTUtils.getRatioForHeight(activity, 20));
                questionTextView.setTypeface(MTFonts.getOpenLight(activity));

                parent.setOnClickListener (openListener);
            }
        };

        parent.setOnClickListener (openListener);

        addView(parent);
    }

    public void close() {
        // Any height other than the base means the row is open or mid-animation, so only then does
        // the collapse start; a row that is already closed is left alone.
        if (parent != null && parent.getLayoutParams().height != MTUtils.getRatioForHeight(activity, 52)) {
            collapse(parent, question.getHeightText() + MTUtils.getRatioForHeight(activity, 20));
            questionTextView.setTypeface(MTFonts.getOpenLight(activity));

            parent.setOnClickListener (openListener);
        }
    }

    /**
     * Resets the height to the base first, so the grow always starts from the closed size.
     * Example: with a base of 52 and heightText of 120, the height is 112 at interpolatedTime 0.5
     * and 172 at the end.
     */
    public Animation expand(final View v, final int heightText) {
        int originalHeight = MTUtils.getRatioForHeight(activity, 52);
        v.getLayoutParams().height = originalHeight;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int originalHeight = MTUtils.getRatioForHeight(activity, 52);
                v.getLayoutParams().height = originalHeight + (int) (heightText * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);

        return a;
    }

    /**
     * Mirror of expand: the height runs from base + heightText down to base and is not reset
     * first. With a base of 52 and heightText of 120, it is 112 at 0.5 and 52 at the end.
     */
    public Animation collapse(final View v, final int heightText) {

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int originalHeight = MTUtils.getRatioForHeight(activity, 52);
                v.getLayoutParams().height = originalHeight + heightText - (int) (heightText * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);

        return a;
    }
}
