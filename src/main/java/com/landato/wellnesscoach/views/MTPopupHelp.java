/*
 * Builds a help popup that shows an HTML message in a WebView under a title, with only a close
 * button. Each constructor stores its arguments in fields before calling construct(), because
 * construct() reads title, message, height and alignTop. construct() inflates popup_help into this
 * view, runs the base popup setup, then styles the content, sizes and fills the WebView, and sets
 * the font sizes. With alignTop set, the content is pinned to the top and the background view is
 * hidden instead of the content being centred.
 */
package com.landato.wellnesscoach.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTPopupHelp extends MTPopupView {
    private MTMainActivity activity;
    private String title;
    private String message;
    /**
     * WebView height in pixels, applied as-is to the WebView's layout params.
     */
    private int height;
    /**
     * Only the five-argument constructor can set this; the other constructors keep the centred
     * layout.
     */
    private boolean alignTop = false;

    public MTPopupHelp(MTMainActivity activitySetter,String titleSetter, String messageSetter, int heightSetter)
    {
        super(activitySetter);
        activity = activitySetter;
        title = titleSetter;
        height = heightSetter;
        message = messageSetter;
        construct();
    }

    public MTPopupHelp(MTMainActivity activitySetter,String titleSetter, String messageSetter, int heightSetter, boolean alignHelp)
    {
        super(activitySetter);
        activity = activitySetter;
        title = titleSetter;
        height = heightSetter;
        message = messageSetter;
        alignTop = alignHelp;
        construct();
    }

    public MTPopupHelp(MTMainActivity activitySetter, AttributeSet  attrs)
    {
        super(activitySetter, attrs);
        activity = activitySetter;
        construct();
    }

    /** Initialisation **/
    protected void construct()
    {
        //Récupération du layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this popup lets findViewById below find popup_help's views, so this must
        // run before super.construct() and the lookups.
        inflater.inflate(R.layout.popup_help, this, true);
        super.construct();

        //Modification texte des boutons
        setButtonsText("", getResources().getString(R.string.fermer), false);

        //Ajout titre
        setTitle(title);

        // Mise en forme contenu
        View backgroundView = (View)findViewById(R.id.popupHelpBackgroundView);
        LinearLayout layout = (LinearLayout)findViewById(R.id.popupHelpContentLayout);
        MTUtils.scaleView(activity, layout, MTUtils.LayoutType.RelativeLayout);
        // CENTER_IN_PARENT is cleared by setting it to 0, otherwise it would still centre the
        // layout despite ALIGN_PARENT_TOP.
        if (alignTop)
        {
            backgroundView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)layout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout.LayoutParams)layout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            ((RelativeLayout.LayoutParams)layout.getLayoutParams()).topMargin = MTUtils.getRatioForHeight(activity, 10);
            // The layout params were changed in place, so a new layout pass is requested for them
            // to take effect.
            layout.requestLayout();
        }
        //Mise à jour taille WebView 
        WebView webView = (WebView)findViewById(R.id.popupHelpWebView);
        // The caller's height is assigned after scaling, so it is the height the WebView ends up
        // with.
        MTUtils.scaleView(activity, webView, MTUtils.LayoutType.LinearLayout);
        ((LinearLayout.LayoutParams)webView.getLayoutParams()).height = height;

        //Modification background webView
        webView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API 11, so older devices skip the software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // Ajout message WebView
        if (title.length() > 0)
            webView.setBackgroundResource(android.R.color.white);
        else
            webView.setBackgroundResource(R.layout.corner_nav_header);
        // The background picked just above replaces the transparent colour: white under a title,
        // the corner_nav_header resource when the title is empty. The message is loaded as UTF-8
        // HTML with an empty base URL.
        webView.loadDataWithBaseURL("", message, "text/html", "UTF-8", null);

        //Fonts
        getPopupNavTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 19));
        // Sizes are raw pixels from getRatioForHeight, so text scales with screen height: 19 for
        // the title, 11 for the close button.
        getPopupBottomPositiveTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, MTUtils.getRatioForHeight(activity, 11));
        getPopupBottomPositiveTextView().setTypeface(MTFonts.getOpenLight(activity));
    }


}
