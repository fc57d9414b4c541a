/*
 * Shows a legal-mentions screen: a title plus a WebView that loads a URL from a string resource,
 * with the default navigation bar shown at a height ratio of 54. onAttach keeps the host activity,
 * and onActivityCreated then runs construct. Links tapped inside the page are routed by a
 * WebViewClient. mailto: opens an email chooser, tel: starts a call, http and https links open in
 * an external viewer, and any other link does nothing. Every branch returns true, so the WebView
 * itself never navigates away from the first page.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.MTUtils.LayoutType;

public class MTMentionsFragment extends Fragment {
    private MTMainActivity activity;

    private void construct() {
        initNavbar();

        TextView mentionsTitleTextView = (TextView) getView().findViewById(R.id.mentionsTitleTextView);
        MTUtils.scaleView(activity, mentionsTitleTextView, LayoutType.LinearLayout);
        mentionsTitleTextView.setTypeface(MTFonts.getOpenLight(activity));

        WebView mentionsWebView = (WebView) getView().findViewById(R.id.mentionsWebView);
        MTUtils.scaleView(activity, mentionsWebView, LayoutType.LinearLayout);

        String url = getResources().getString(R.string.url_mentions_legales);

        // The WebView background is made fully transparent. On API 11 and above it is also
        // switched to a software layer.
        mentionsWebView.setBackgroundColor(0x00000000);
        if (Build.VERSION.SDK_INT >= 11) {
            mentionsWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        mentionsWebView.loadUrl(url);
        mentionsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { url.replace("mailto:", "") });
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    intent.setType("message/rfc822");
                    startActivity(Intent.createChooser(intent, "Email"));
                } else if (url.startsWith("tel:")) {
                    // The prefix and every space are removed before rebuilding the URI, so "tel:01
                    // 23 45" becomes "tel:012345". ACTION_CALL places the call directly instead of
                    // opening a dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + url.replace("tel:", "").replace(" ", "")));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Web links open in an external viewer.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // The mailto branch and any unhandled scheme end here. Returning true stops the
                // WebView from loading the link.
                return true;
            }
        });
    }

    /**
     * Shows the default nav bar with the menu icon and the default back button, but hides the back
     * button's text. The nav parent height and the main frame top margin are both set to the ratio
     * of 54, so the content starts below the bar.
     */
    public void initNavbar() {
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        activity.getNavMenuImageView().setVisibility(View.VISIBLE);
        activity.getNavBackButtonLayout().setVisibility(View.GONE);
        activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
        activity.getNavDefaultBackTextView().setVisibility(View.GONE);

        LayoutParams params = ((LayoutParams) activity.getNavLayoutParent().getLayoutParams());
        params.height = MTUtils.getRatioForHeight(activity, 54);
        params = ((LayoutParams) activity.getMainFrame().getLayoutParams());
        params.topMargin = MTUtils.getRatioForHeight(activity, 54);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        construct();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MTMainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the root of fragment_mentions are not
        // applied by the inflater.
        return inflater.inflate(R.layout.fragment_mentions, null);
    }

}
