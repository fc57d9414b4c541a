/*
 * Shows a page, whose address comes from the url_cgv string resource, in a transparent WebView
 * under a styled title. It sets the main activity's navigation bar to show a back button but no
 * menu icon. No tapped link loads inside the WebView. mailto links open an email chooser, tel
 * links start a phone call, http and https links open in an external viewer, and every other
 * scheme is dropped. onAttach stores the MTMainActivity, onCreateView inflates the layout, and
 * onActivityCreated then runs construct.
 */
package com.landato.wellnesscoach.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.utils.MTFonts;
import com.landato.wellnesscoach.utils.MTUtils;

public class MTCgvFragment extends Fragment {

    private MTMainActivity activity;

    private void construct() {
        initNavbar();

        // Views are looked up through getView(), so this needs onCreateView to have returned the
        // layout.
        TextView cgvTitleTextView = (TextView) getView().findViewById(R.id.cgvTitleTextView);
        MTUtils.scaleView(activity, cgvTitleTextView, MTUtils.LayoutType.LinearLayout);
        cgvTitleTextView.setTypeface(MTFonts.getOpenLight(activity));

        WebView cgvWebView = (WebView) getView().findViewById(R.id.cgvWebView);
        MTUtils.scaleView(activity, cgvWebView, MTUtils.LayoutType.LinearLayout);

        String cgvUrl = getResources().getString(R.string.url_cgv);
        cgvWebView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API 11, so older devices skip software layering and keep
        // their default rendering.
        if (Build.VERSION.SDK_INT >= 11) {
            cgvWebView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        }

        cgvWebView.loadUrl(cgvUrl);
        cgvWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every branch returns true, so the WebView stays on its current page whatever was
                // tapped.
                if (url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // Only the scheme is removed, so "mailto:a@b" gives the recipient "a@b", and
                    // any query part stays in the address.
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:", "")});
                    i.putExtra(Intent.EXTRA_SUBJECT, "");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    // The message/rfc822 type limits the chooser to apps that handle email
                    // messages.
                    i.setType("message/rfc822");

                    startActivity(Intent.createChooser(i, "Email"));
                } else if (url.startsWith("tel:")) {
                    // Spaces are stripped from the number, so "tel:01 23 45" dials "tel:012345".
                    // ACTION_CALL dials at once and needs the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + url.replace("tel:", "").replace(" ", "")));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Any other scheme is neither loaded nor handed to another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
    }

    public void initNavbar() {
        activity.getMainNavBarDashboardLayout().setVisibility(View.GONE);
        activity.getMainNavBarDefaultLayout().setVisibility(View.VISIBLE);
        // Only the default back button is left: the menu icon and the back text are both hidden.
        activity.getNavMenuImageView().setVisibility(View.GONE);
        activity.getNavBackButtonLayout().setVisibility(View.GONE);
        activity.getNavDefaultBackButtonLayout().setVisibility(View.VISIBLE);
        activity.getNavDefaultBackTextView().setVisibility(View.GONE);

        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) activity.getNavLayoutParent().getLayoutParams();
        // The bar and the frame's top margin share the same scaled 54, so the page starts just
        // below the bar.
        parentParams.height = MTUtils.getRatioForHeight(activity, 54);

        RelativeLayout.LayoutParams mainFrameParams = (RelativeLayout.LayoutParams) activity.getMainFrame().getLayoutParams();
        mainFrameParams.topMargin = MTUtils.getRatioForHeight(activity, 54);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        construct();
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
        return inflater.inflate(R.layout.fragment_cgv, null);
    }
}
