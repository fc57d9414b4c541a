/*
 * Runs a swipeable intro carousel of five or six image and text pages, with a start button that
 * leads to the connection screen and a video button that opens a player activity. onAttach keeps
 * the host activity, and onActivityCreated then picks the page count from the stored language code
 * before construct, initTexts and the layout code read it. Images and texts sit in two horizontal
 * strips, each laid out so that one page is exactly one screen width. The gesture filter is
 * created with this fragment as its listener and handed to the activity. onSwipe calls swipeLeft
 * or swipeRight, which move both strips one screen width with a 500 ms animation and update the
 * page indicator from currentPosition.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.activities.MTVideoPlayerActivity;
import com.landato.wellnesscoach.animations.MTAnimationLeft;
import com.landato.wellnesscoach.gesture.SimpleGestureFilter;
import com.landato.wellnesscoach.gesture.SimpleGestureFilter.SimpleGestureListener;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTCustomTypefaceSpan;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;
import com.landato.wellnesscoach.views.MTPageControlView;

public class MTIntroFragment extends Fragment implements SimpleGestureListener, OnTouchListener {
    /**
     * Set in onAttach. Every other method reads it, so none of them may run before the fragment is
     * attached.
     */
    private MTMainActivity activity;
    private ImageView introBackgroundImageView, introFirstImageView, introSecondImageView, introThirdImageView, introFourthImageView, introFifthImageView, introSixthImageView;
    private RelativeLayout introParent;
    private LinearLayout introContentLayout, introContentTextLayout;
    private TextView introFirstTextView, introSecondTextView, introThirdTextView, introFourthTextView, introFifthTextView, introSixthTextView;

    private SimpleGestureFilter detector;

    private MTPageControlView pageControl;

    /**
     * Set by the start callback of either strip animation and cleared by the end callback of
     * either one. swipeLeft and swipeRight return early while it is true, so a swipe made during a
     * transition is dropped rather than queued.
     */
    private boolean animationWork = false;

    /**
     * Horizontal pixel offsets of the image strip and the text strip. They start at 0 and change
     * by one step per page, so on page n they hold -n * step. They are only updated when an
     * animation ends.
     */
    private int currentLeftImage = 0, currentLeftText = 0;

    /**
     * Distances in pixels that one page move shifts each strip. Both are set to the screen width
     * in positionPagerAction.
     */
    private int stepImage = 0;
    private int stepText = 0;

    /**
     * max is the page count: 5 when the language code is "en", otherwise 6. onActivityCreated
     * overwrites the default before any layout code uses it. currentPosition is the 0-based
     * visible page and stays within 0 to max - 1.
     */
    private int max = 6, currentPosition = 0;

    /**
     * Slides the image strip from one offset to another over 500 ms. currentLeftImage takes the
     * target value only in onAnimationEnd, so the next swipe starts from the settled offset, not
     * from a value partway through the animation.
     */
    private void animateImageAction(final int from, final int to) {
        MTAnimationLeft animation = new MTAnimationLeft(introContentLayout, 500, from, to);
        introContentLayout.startAnimation(animation);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationWork = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationWork = false;
                currentLeftImage = to;
            }
        });
    }

    /**
     * Same as animateImageAction but for the text strip. The text strip has its own offset field,
     * and both animations share the animationWork flag.
     */
    private void animateTextAction(final int from, final int to) {
        MTAnimationLeft animation = new MTAnimationLeft(introContentTextLayout, 500, from, to);
        introContentTextLayout.startAnimation(animation);
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationWork = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationWork = false;
                currentLeftText = to;
            }
        });
    }

    /**
     * Writes "landato_tuto_loaded" as true before switching to the connection fragment. It then
     * asks the activity to show the password popup.
     */
    private void connectAction() {
        MTUtils.setSharedPreferenceValue(activity, "landato_tuto_loaded", true);
        MTConnexionFragment connexionFragment = new MTConnexionFragment();
        activity.pushFragmentAndRemoveAll(connexionFragment, false);
        activity.showPopupPassword();
    }

    /**
     * Needs getView(), so it runs from onActivityCreated after onCreateView has inflated the
     * layout. It looks up, scales and styles each view, then lays out the pager, adds the page
     * indicator and wires the two buttons. The page texts are filled later by initTexts.
     */
    private void construct() {
        initNavbar();

        introParent = (RelativeLayout) getView().findViewById(R.id.introParent);

        introBackgroundImageView = (ImageView) getView().findViewById(R.id.introBackgroundImageView);
        MTUtils.scaleView(activity, introBackgroundImageView, LayoutType.RelativeLayout);

        ImageView introTerrailonImageView = (ImageView) getView().findViewById(R.id.introTerrailonImageView);
        MTUtils.scaleView(activity, introTerrailonImageView, LayoutType.RelativeLayout);

        TextView introStartTextView = (TextView) getView().findViewById(R.id.introStartTextView);
        MTUtils.scaleView(activity, introStartTextView, LayoutType.LinearLayout);
        introStartTextView.setTypeface(MTFonts.getMisoBold(activity));

        TextView introVideoTextView = (TextView) getView().findViewById(R.id.introVideoTextView);
        MTUtils.scaleView(activity, introVideoTextView, LayoutType.LinearLayout);
        introVideoTextView.setTypeface(MTFonts.getMisoBold(activity));
        // The label is upper-cased with the locale returned by MTUtils, not with the JVM default
        // locale.
        introVideoTextView.setText(getResources().getString(R.string.en_video).toUpperCase(MTUtils.getCurrentLocale(activity)));

        introBackgroundImageView.setBackgroundResource(R.drawable.intro_background);

        introContentLayout = (LinearLayout) getView().findViewById(R.id.introContentLayout);
        MTUtils.scaleView(activity, introContentLayout, LayoutType.RelativeLayout);

        introContentTextLayout = (LinearLayout) getView().findViewById(R.id.introContentTextLayout);
        MTUtils.scaleView(activity, introContentTextLayout, LayoutType.RelativeLayout);

        introFirstImageView = (ImageView) getView().findViewById(R.id.introFirstImageView);
        MTUtils.scaleView(activity, introFirstImageView, LayoutType.LinearLayout);

        introSecondImageView = (ImageView) getView().findViewById(R.id.introSecondImageView);
        MTUtils.scaleView(activity, introSecondImageView, LayoutType.LinearLayout);

        introThirdImageView = (ImageView) getView().findViewById(R.id.introThirdImageView);
        MTUtils.scaleView(activity, introThirdImageView, LayoutType.LinearLayout);

        introFourthImageView = (ImageView) getView().findViewById(R.id.introFourthImageView);
        MTUtils.scaleView(activity, introFourthImageView, LayoutType.LinearLayout);

        introFifthImageView = (ImageView) getView().findViewById(R.id.introFifthImageView);
        MTUtils.scaleView(activity, introFifthImageView, LayoutType.LinearLayout);

        introSixthImageView = (ImageView) getView().findViewById(R.id.introSixthImageView);
        MTUtils.scaleView(activity, introSixthImageView, LayoutType.LinearLayout);

        introFirstTextView = (TextView) getView().findViewById(R.id.introFirstTextView);
        MTUtils.scaleView(activity, introFirstTextView, LayoutType.LinearLayout);
        introFirstTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        introSecondTextView = (TextView) getView().findViewById(R.id.introSecondTextView);
        MTUtils.scaleView(activity, introSecondTextView, LayoutType.LinearLayout);
        introSecondTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        introThirdTextView = (TextView) getView().findViewById(R.id.introThirdTextView);
        MTUtils.scaleView(activity, introThirdTextView, LayoutType.LinearLayout);
        introThirdTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        introFourthTextView = (TextView) getView().findViewById(R.id.introFourthTextView);
        MTUtils.scaleView(activity, introFourthTextView, LayoutType.LinearLayout);
        introFourthTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        introFifthTextView = (TextView) getView().findViewById(R.id.introFifthTextView);
        MTUtils.scaleView(activity, introFifthTextView, LayoutType.LinearLayout);
        introFifthTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        introSixthTextView = (TextView) getView().findViewById(R.id.introSixthTextView);
        MTUtils.scaleView(activity, introSixthTextView, LayoutType.LinearLayout);
        introSixthTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // Must come after the six image views and six text views are looked up, because it edits
        // their layout params. It must also come after max is set, because it hides the fifth page
        // when there are five pages.
        positionPagerAction();

        loadPageControl();

        introStartTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                connectAction();
            }
        });

        introVideoTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                videoAction();
            }
        });
    }

    /**
     * Gives each of the six text views a title, a newline and a body. The title range uses the
     * semibold font, and everything from the end of the title onward, newline included, uses the
     * light font. Example: title "Sync" and body "Data" give "Sync\nData" (9 chars), with semibold
     * over 0–4 and light over 4–9. All six views are filled even when only five pages are shown.
     */
    private void initTexts() {
        String longText = getResources().getString(R.string.tuto_synchro_titre) + "\n" + getResources().getString(R.string.tuto_synchro);

        String titleText = getResources().getString(R.string.tuto_synchro_titre);

        Spannable spanText = new SpannableStringBuilder(longText);

        // Span flags of 0 are passed. The two ranges meet at titleText.length() without
        // overlapping.
        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), titleText.length(), longText.length(), 0);
        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, titleText.length(), 0);

        introFirstTextView.setText(spanText);

        longText = getResources().getString(R.string.tuto_coup_oeil_titre) + "\n" + getResources().getString(R.string.tuto_coup_oeil);

        titleText = getResources().getString(R.string.tuto_coup_oeil_titre);

        spanText = new SpannableStringBuilder(longText);

        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), titleText.length(), longText.length(), 0);
        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, titleText.length(), 0);

        introSecondTextView.setText(spanText);

        longText = getResources().getString(R.string.tuto_donnees_titre) + "\n" + getResources().getString(R.string.tuto_donnees);

        titleText = getResources().getString(R.string.tuto_donnees_titre);

        spanText = new SpannableStringBuilder(longText);

        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), titleText.length(), longText.length(), 0);
        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, titleText.length(), 0);

        introThirdTextView.setText(spanText);

        longText = getResources().getString(R.string.tuto_coaching_titre) + "\n" + getResources().getString(R.string.tuto_coaching);

        titleText = getResources().getString(R.string.tuto_coaching_titre);

        spanText = new SpannableStringBuilder(longText);

        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), titleText.length(), longText.length(), 0);
        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, titleText.length(), 0);

        introFourthTextView.setText(spanText);

        longText = getResources().getString(R.string.tuto_premium_titre) + "\n" + getResources().getString(R.string.tuto_premium);

        titleText = getResources().getString(R.string.tuto_premium_titre);

        spanText = new SpannableStringBuilder(longText);

        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), titleText.length(), longText.length(), 0);
        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, titleText.length(), 0);

        introFifthTextView.setText(spanText);

        longText = getResources().getString(R.string.tuto_trophees_titre) + "\n" + getResources().getString(R.string.tuto_trophees);

        titleText = getResources().getString(R.string.tuto_trophees_titre);

        spanText = new SpannableStringBuilder(longText);

        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenLight(activity)), titleText.length(), longText.length(), 0);
        spanText.setSpan(new MTCustomTypefaceSpan("", MTFonts.getOpenSemibold(activity)), 0, titleText.length(), 0);

        introSixthTextView.setText(spanText);
    }

    /**
     * Adds a full-width page indicator with max dots to the bottom of introParent. Its height is
     * the ratio of 7 and its bottom margin the ratio of 80. The indicator uses 1-based states,
     * which is why it starts at 1 and the swipe methods pass currentPosition + 1.
     */
    private void loadPageControl() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, MTUtils.getRatioForHeight(activity, 7));
        params.setMargins(0, 0, 0, MTUtils.getRatioForHeight(activity, 80));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pageControl = new MTPageControlView(activity, max, 1);
        pageControl.setLayoutParams(params);
        introParent.addView(pageControl);
        pageControl.setVisibility(View.VISIBLE);
    }

    /**
     * Centres each image on its own screen-wide page and makes each text view one screen wide, so
     * that shifting a strip by widthPixels reveals exactly the next page.
     */
    private void positionPagerAction() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int imageWidth = MTUtils.getRatioForHeight(activity, 219);

        // Example: screen 1080 px and image 600 px give left = 240. The first image spans 240–840.
        // The second starts at 840 + 480 = 1320, which is 1080 + 240, so it sits in the same spot
        // one screen further along.
        int left = (displayMetrics.widthPixels - imageWidth) / 2;

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) introFirstImageView.getLayoutParams();
        params.leftMargin = left;

        params = (LinearLayout.LayoutParams) introSecondImageView.getLayoutParams();
        // The second through sixth images get twice the left margin, because each gap has to cover
        // the right-hand space of the previous page plus the left-hand space of the current one.
        params.leftMargin = 2 * left;

        params = (LinearLayout.LayoutParams) introThirdImageView.getLayoutParams();
        params.leftMargin = 2 * left;

        params = (LinearLayout.LayoutParams) introFourthImageView.getLayoutParams();
        params.leftMargin = 2 * left;

        params = (LinearLayout.LayoutParams) introFifthImageView.getLayoutParams();
        params.leftMargin = 2 * left;

        params = (LinearLayout.LayoutParams) introSixthImageView.getLayoutParams();
        params.leftMargin = 2 * left;

        introFirstImageView.requestLayout();
        introSecondImageView.requestLayout();
        introThirdImageView.requestLayout();
        introFourthImageView.requestLayout();
        introFifthImageView.requestLayout();
        introSixthImageView.requestLayout();

        currentLeftImage = 0;

        // This equals the screen width only because of the margin scheme above.
        stepImage = displayMetrics.widthPixels;

        LinearLayout.LayoutParams paramsText;

        // Making each text view exactly one screen wide makes the text step equal to the screen
        // width as well.
        paramsText = (LinearLayout.LayoutParams) introFirstTextView.getLayoutParams();
        paramsText.width = displayMetrics.widthPixels;

        paramsText = (LinearLayout.LayoutParams) introSecondTextView.getLayoutParams();
        paramsText.width = displayMetrics.widthPixels;

        paramsText = (LinearLayout.LayoutParams) introThirdTextView.getLayoutParams();
        paramsText.width = displayMetrics.widthPixels;

        paramsText = (LinearLayout.LayoutParams) introFourthTextView.getLayoutParams();
        paramsText.width = displayMetrics.widthPixels;

        paramsText = (LinearLayout.LayoutParams) introFifthTextView.getLayoutParams();
        paramsText.width = displayMetrics.widthPixels;

        paramsText = (LinearLayout.LayoutParams) introSixthTextView.getLayoutParams();
        paramsText.width = displayMetrics.widthPixels;

        currentLeftText = 0;

        stepText = displayMetrics.widthPixels;

        // With five pages, the fifth image and fifth text are set to GONE, so they take no space
        // and their margins drop out. The sixth page then slides into the fifth slot, and every
        // step is still one screen width.
        if (max == 5) {
            introFifthImageView.setVisibility(View.GONE);
            introFifthTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the video player as a separate activity while this fragment stays in place.
     */
    private void videoAction() {
        Intent intent = new Intent().setClass(activity, MTVideoPlayerActivity.class);
        startActivity(intent);
    }

    /**
     * Hides every part of the main navigation bar. It also sets the nav parent height and the main
     * frame top margin to the ratio of 0, so the intro fills the screen. Both params objects are
     * changed in place and are cast to RelativeLayout.LayoutParams.
     */
    public void initNavbar() {
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.GONE);
        activity.getNavBackButtonLayout().setVisibility(View.GONE);
        activity.getNavDefaultBackButtonLayout().setVisibility(View.GONE);
        activity.getNavMenuImageView().setVisibility(View.GONE);

        LayoutParams params = ((LayoutParams) activity.getNavLayoutParent().getLayoutParams());
        params.height = MTUtils.getRatioForHeight(activity, 0);
        params = ((LayoutParams) activity.getMainFrame().getLayoutParams());
        params.topMargin = MTUtils.getRatioForHeight(activity, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The filter is created only once per fragment instance and registered on the activity,
        // which gives this fragment its onSwipe callbacks.
        if (detector == null) {
            detector = new SimpleGestureFilter(activity, this);
            activity.setDetector(detector);
        }

        // max must be chosen before construct, because positionPagerAction and loadPageControl
        // both read it.
        if ("en".contentEquals(MTUserDAO.getLanguageCode(activity))) {
            max = 5;
        } else {
            max = 6;
        }

        construct();

        initTexts();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MTMainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes on the root of fragment_intro
        // are not applied by the inflater.
        return inflater.inflate(R.layout.fragment_intro, null);
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onLongPress() {
    }

    /**
     * Any direction value other than 3 or 4 is ignored.
     */
    @Override
    public void onSwipe(int direction) {
        // 3 = swipe left, 4 = swipe right
        switch (direction) {
        case 3:
            swipeLeft();
            break;
        case 4:
            swipeRight();
            break;
        }
    }

    @Override
    public void onTap() {
    }

    /**
     * ACTION_DOWN returns false without reaching the detector. Every other action is forwarded to
     * the detector and reported as consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            return false;
        }

        detector.onTouchEvent(event);

        return true;
    }

    @Override
    public void onTwoFingersLongPress() {
    }

    /**
     * Moves forward one page, which shifts both strips left by one screen width. Nothing happens
     * while an animation runs or when already on the last page.
     */
    public void swipeLeft() {
        if (animationWork)
            return;

        // Example: with max 5 the last index is 4, so a left swipe on page 4 returns here.
        if (currentPosition >= max - 1) {
            return;
        }

        currentPosition++;
        // The indicator takes the 1-based page number, so page index 1 shows as state 2.
        pageControl.loadAtState(currentPosition + 1);

        animateImageAction(currentLeftImage, currentLeftImage - stepImage);
        animateTextAction(currentLeftText, currentLeftText - stepText);
    }

    /**
     * Moves back one page, which shifts both strips right by one screen width. Nothing happens
     * while an animation runs or when already on the first page.
     */
    public void swipeRight() {
        if (animationWork)
            return;

        if (currentPosition <= 0) {
            return;
        }

        currentPosition--;
        pageControl.loadAtState(currentPosition + 1);

        animateImageAction(currentLeftImage, currentLeftImage + stepImage);
        animateTextAction(currentLeftText, currentLeftText + stepText);
    }
}
