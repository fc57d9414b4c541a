/*
 * Shows one article row: a picto, the title, and one of two texts, either a composed "new" label
 * or the plain content type. construct inflates view_article, then scales the children and sets
 * their fonts. reloadDatas fills them from the MTArticle and the isNewArticle flag. reloadDatas is
 * private and only the constructors call it, so the setters change the fields but leave what is
 * already on screen unchanged.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTArticle;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

/**
 * Vue d'un article
 */
public class MTArticleView extends RelativeLayout {

    private MTMainActivity activity;
    private MTArticle article;
    /**
     * Picks which of the two text views is shown: the "new" label or the description.
     */
    private boolean isNewArticle;

    // Layout
    private ImageView articleViewPictoImageView;
    private TextView articleViewNewTextView;
    private TextView articleViewDescTextView;
    private TextView articleViewTitleTextView;

    // Constructeur
    public MTArticleView(MTMainActivity activity, AttributeSet attr) {
        // Built from XML the article is null, so reloadDatas fills nothing.
        super(activity, attr);
        this.activity = activity;
        construct();
        reloadDatas();
    }

    public MTArticleView(MTMainActivity activity, MTArticle _article, boolean _isNew) {
        super(activity);
        this.activity = activity;
        article = _article;
        isNewArticle = _isNew;
        construct();
        reloadDatas();
    }

    // Construction de la vue
    private void construct() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_article, this, true);

        articleViewPictoImageView = (ImageView)findViewById(R.id.articleViewPictoImageView);
        MTUtils.scaleView(activity, articleViewPictoImageView, MTUtils.LayoutType.RelativeLayout);

        LinearLayout articleViewTextLayout=(LinearLayout)findViewById(R.id.articleViewTextLayout);
        MTUtils.scaleView(activity, articleViewTextLayout, MTUtils.LayoutType.RelativeLayout);


        articleViewTitleTextView = (TextView)findViewById(R.id.articleViewTitleTextView);
        MTUtils.scaleView(activity, articleViewTitleTextView, MTUtils.LayoutType.LinearLayout);
        articleViewTitleTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        articleViewDescTextView = (TextView)findViewById(R.id.articleViewDescTextView);
        MTUtils.scaleView(activity, articleViewDescTextView, MTUtils.LayoutType.LinearLayout);
        articleViewDescTextView.setTypeface(MTFonts.getOpenLight(activity));

        articleViewNewTextView = (TextView)findViewById(R.id.articleViewNewTextView);
        MTUtils.scaleView(activity, articleViewNewTextView, MTUtils.LayoutType.LinearLayout);
        articleViewNewTextView.setTypeface(MTFonts.getOpenSemibold(activity));

        ImageView articleViewAccessoryImageView = (ImageView)findViewById(R.id.articleViewAccessoryImageView);
        MTUtils.scaleView(activity, articleViewAccessoryImageView, MTUtils.LayoutType.RelativeLayout);

        View articleViewSeparator = (View)findViewById(R.id.articleViewSeparator);
        MTUtils.scaleView(activity, articleViewSeparator, MTUtils.LayoutType.RelativeLayout);
    }

    // Recharger les valeurs
    private void reloadDatas() {
        if (article != null) {
            String articleTypeText = "";
            // The per-article picto is looked up by name from the article id. For example, id 12
            // gives "article_picto_12", which MTUtils.getDrawableResourceByName resolves.
            String articleViewPictoName = "article_picto_" + article.getId();

            // Content types are compared with localized strings. A game gets a fixed picto and the
            // "nouveau" prefix. An illustration (localized, or the literal "Illustration") or a
            // recipe gets the per-article picto and the "nouvelle" prefix. Any other type keeps
            // the current picto and an empty prefix.
            if (article.getContentType().equals(getResources().getString(R.string.jeu))) {
                articleViewPictoImageView.setBackgroundResource(R.drawable.picto_coaching_jeu);
                articleTypeText = articleTypeText + getResources().getString(R.string.nouveau);
            }
            else if (article.getContentType().equals(getResources().getString(R.string.illustration)) || article.getContentType().equals("Illustration")) {
                articleViewPictoImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(activity, articleViewPictoName));
                articleTypeText = articleTypeText + getResources().getString(R.string.nouvelle);
            }
            else if (article.getContentType().equals(getResources().getString(R.string.recette))) {
                articleViewPictoImageView.setBackgroundResource(MTUtils.getDrawableResourceByName(activity, articleViewPictoName));
                articleTypeText = articleTypeText + getResources().getString(R.string.nouvelle);
            }

            // The label is the prefix, a space and the lowercased type. With no matched type, only
            // the space and the type remain.
            articleTypeText = articleTypeText + " " + article.getContentType().toLowerCase();


            // A new article shows the composed label and hides the description. Any other article
            // shows the raw content type and hides the label.
            if (isNewArticle) {
                articleViewNewTextView.setVisibility(View.VISIBLE);
                articleViewDescTextView.setVisibility(View.GONE);
                articleViewNewTextView.setText(articleTypeText);
            }
            else {
                articleViewDescTextView.setVisibility(View.VISIBLE);
                articleViewNewTextView.setVisibility(View.GONE);
                articleViewDescTextView.setText(article.getContentType());
            }

            articleViewTitleTextView.setText(article.getTitle());
        }
    }

    // Getter / Setter
    public MTArticle getArticle() {
        return article;
    }

    public boolean isNewArticle() {
        return isNewArticle;
    }

    /**
     * Only stores the article; the views keep their old text until they are rebuilt.
     */
    public void setArticle(MTArticle article) {
        this.article = article;
    }

    /**
     * Only stores the flag; which text view is visible does not change here.
     */
    public void setNewArticle(boolean newArticle) {
        isNewArticle = newArticle;
    }
}
