/*
 * Shows one coaching article, fetched by idArticle through MTCoachingDAO, as a card. The card has
 * a title, an image found by the name article_<id>, a subtitle, a type label and an HTML body in a
 * transparent WebView. Callers set idArticle and the new flag before the fragment is shown,
 * because onActivityCreated reads both once. That method runs construct first, which finds, scales
 * and styles the views and caches them in fields. It then runs reloadDatas, which fills those
 * fields from the article; in the reverse order the fields would still be null.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTArticle;
import com.landato.wellnesscoach.sqlite.MTCoachingDAO;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTCoachingCarteFragment extends Fragment {

    private MTMainActivity activity;
    private LinearLayout coachingCarteLayout;
    private ImageView coachingCarteImageView;
    private TextView coachingCarteSubtitleTextView;
    private TextView coachingCarteTypeTextView;
    private TextView coachingCarteNewTextView;
    private WebView coachingCarteDescWebView;
    /**
     * When true, the card shows a "new" label built in reloadDatas instead of the plain type
     * label.
     */
    private boolean isNewArticle = false;
    /**
     * Read only by reloadDatas, so a change after onActivityCreated has no effect on a card
     * already shown.
     */
    private int idArticle;

    /**
     * Must run before reloadDatas, which writes into the view fields cached here.
     */
    private void construct() {
        initNavbar();

        coachingCarteLayout = (LinearLayout) getView().findViewById(R.id.coachingCarteLayout);
        MTUtils.scaleView(activity, coachingCarteLayout, MTUtils.LayoutType.LinearLayout);

        // TITLE
        TextView titleTextView = (TextView) getView().findViewById(R.id.coachingCarteTitleTextView);
        MTUtils.scaleView(activity, titleTextView, MTUtils.LayoutType.LinearLayout);
        titleTextView.setTypeface(MTFonts.getOpenLight(activity));

        // IMAGE
        coachingCarteImageView = (ImageView) getView().findViewById(R.id.coachingCarteImageView);
        MTUtils.scaleView(activity, coachingCarteImageView, MTUtils.LayoutType.LinearLayout);

        // SUBTITLE
        coachingCarteSubtitleTextView = (TextView) getView().findViewById(R.id.coachingCarteSubtitleTextView);
        MTUtils.scaleView(activity, coachingCarteSubtitleTextView, MTUtils.LayoutType.LinearLayout);
        coachingCarteSubtitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // TYPE
        coachingCarteTypeTextView = (TextView) getView().findViewById(R.id.coachingCarteTypeTextView);
        MTUtils.scaleView(activity, coachingCarteTypeTextView, MTUtils.LayoutType.LinearLayout);
        coachingCarteTypeTextView.setTypeface(MTFonts.getOpenLight(activity));

        // IS NEW
        coachingCarteNewTextView = (TextView) getView().findViewById(R.id.coachingCarteNewTextView);
        MTUtils.scaleView(activity, coachingCarteNewTextView, MTUtils.LayoutType.LinearLayout);
        coachingCarteNewTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        // DESCRIPTION
        coachingCarteDescWebView = (WebView) getView().findViewById(R.id.coachingCarteDescWebView);
        coachingCarteDescWebView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API 11; older devices skip software layering.
        if (Build.VERSION.SDK_INT >= 11) {
            coachingCarteDescWebView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        }
        MTUtils.scaleView(activity, coachingCarteDescWebView, MTUtils.LayoutType.LinearLayout);
    }

    private void reloadDatas() {
        // A null article leaves every view with its layout defaults.
        MTArticle content = MTCoachingDAO.getArticleWithId(activity, idArticle);
        if (content != null) {
            // The drawable name comes from the id, so id 12 looks up "article_12". The image is
            // applied only for a positive resource id; otherwise the background stays as it is.
            int drawableRes = MTUtils.getDrawableResourceByName(activity, "article_" + content.getId());
            if (drawableRes > 0) {
                coachingCarteImageView.setBackgroundResource(drawableRes);
            }

            // CSS turns off long-press callouts and text selection and sets black 11px text on a
            // transparent background. The article content is inserted unescaped between this
            // prefix and the closing tags.
            String html = "<html><meta charset=\"utf-8\"><style>*{-webkit-touch-callout:none;-webkit-user-select:none;} a{color:#000000}</style><body style=\"color:#000000;background-color:transparent;font-family:OpenSans;font-size:11px;margin:0px;\">";
            html += content.getContent();
            html += "</body></html>";
            // With a null base URL the page has only this inline markup to work from.
            coachingCarteDescWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

            String type = "";

            // Picks the prefix: the jeu type gets the nouveau string, while illustration and
            // recette get nouvelle. Any other type gets no prefix.
            if (content.getContentType().equals(getResources().getString(R.string.jeu)))
                type += getResources().getString(R.string.nouveau);
            else if (content.getContentType().equals(getResources().getString(R.string.illustration)))
                type += getResources().getString(R.string.nouvelle);
            else if (content.getContentType().equals(getResources().getString(R.string.recette)))
                type += getResources().getString(R.string.nouvelle);

            type += " ";
            // With no matching prefix the label becomes a leading space plus the lowercased type.
            type += content.getContentType().toLowerCase();

            // Exactly one of the two labels is visible; the prefixed label is used only for new
            // articles.
            if (isNewArticle) {
                coachingCarteNewTextView.setVisibility(View.VISIBLE);
                coachingCarteTypeTextView.setVisibility(View.GONE);
                coachingCarteNewTextView.setText(type);
            } else {
                coachingCarteTypeTextView.setVisibility(View.VISIBLE);
                coachingCarteNewTextView.setVisibility(View.GONE);
                coachingCarteTypeTextView.setText(content.getContentType());
            }

            coachingCarteSubtitleTextView.setText(content.getTitle());
            // Sets the plain type label in both branches; for a new article it is filled but stays
            // hidden.
            coachingCarteTypeTextView.setText(content.getContentType());
        }
    }

    public int getIdArticle() {
        return idArticle;
    }

    /**
     * Shows both the menu icon and the default back button, and hides the back text.
     */
    public void initNavbar() {
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        activity.getNavMenuImageView().setVisibility(View.VISIBLE);
        activity.getNavBackButtonLayout().setVisibility(View.GONE);
        activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
        activity.getNavDefaultBackTextView().setVisibility(View.GONE);

        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams();
        // The bar height and the frame's top margin share the same scaled 54, keeping the card
        // just below the bar.
        parentParams.height = MTUtils.getRatioForHeight(activity, 54);

        RelativeLayout.LayoutParams mainFrameParams = (RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams();
        mainFrameParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
    }

    public boolean isNewArticle() {
        return isNewArticle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        construct();
        reloadDatas();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any host that is not an MTMainActivity makes this throw ClassCastException.
        this.activity = (MTMainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_coaching_carte, null);
    }

    public void setIdArticle(int idArticle) {
        this.idArticle = idArticle;
    }

    public void setNewArticle(boolean isNewArticle) {
        this.isNewArticle = isNewArticle;
    }
}
