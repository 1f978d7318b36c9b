/*
 * Shows a child page that loads one URL in a JavaScript-enabled WebView under a skin-coloured
 * toolbar. A toolbar back item steps back through the WebView history. It is visible only when the
 * page has moved away from the starting URL and has history to return to. Scroll offsets are
 * passed on to onVerticalScrollChanged, and the page is reloaded on each show until a load of the
 * exact starting URL has finished.
 */
package com.gardenor.core.ads.immersive.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardenor.core.ads.immersive.model.Skin;
import com.gardenor.core.ads.immersive.widgets.EasyScrollAwareWebView;
import com.gardenor.core.R;

public class EasyImmersiveWebViewFragment extends EasyImmersiveChildFragment implements EasyScrollAwareWebView.OnScrollListener {

    /**
     * The stored string is loaded as a web address and compared against loaded URLs.
     */
    private static final String URL = "uri";

    private MenuItem mBackMenuItem;

    private EasyScrollAwareWebView mWebview;
    private boolean mLoaded;

    public static EasyImmersiveWebViewFragment newInstance(int position, Skin skin, int childColor, String uri) {
        Bundle args = getBundle(position, skin, childColor);
        args.putString(URL, uri);
        EasyImmersiveWebViewFragment fragment = new EasyImmersiveWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.easy_fragment_immersive_webview, container, false);

        ((Toolbar) view.findViewById(R.id.easy_toolbar)).setBackgroundColor(mSkin.getBackgroundColor());

        final String toLoad = getArguments().getString(URL);
        mWebview = ((EasyScrollAwareWebView) view.findViewById(R.id.easy_webview));
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                updateBackMenuItem();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Exact string match: a redirect or a normalised URL leaves mLoaded false, so the
                // page is loaded again the next time it becomes visible.
                if (TextUtils.equals(url, toLoad)) {
                    mLoaded = true;
                }
                updateBackMenuItem();
            }
        });
        mWebview.setOnScrollListener(this);
        mWebview.loadUrl(toLoad);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mToolbar != null) {
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Returns false when there is no history, leaving the click to other handlers.
                    boolean consumed = false;
                    if (mWebview != null && mWebview.canGoBack()) {
                        mWebview.goBack();
                        consumed = true;
                    }
                    return consumed;
                }
            });
        }
    }

    @Override
    protected void onVisible(boolean visible) {
        super.onVisible(visible);

        if (visible && !mLoaded) {
            mWebview.loadUrl(getArguments().getString(URL));
        }
    }

    @Override
    protected void styleToolbar() {
        super.styleToolbar();
        mToolbar.inflateMenu(R.menu.easy_immersive);
        mBackMenuItem = mToolbar.getMenu().findItem(R.id.easy_webview_back);
        // A "black" skin gets the white arrow icon, and any other value gets the black one.
        mBackMenuItem.setIcon("black".equalsIgnoreCase(mSkin.getColor()) ? R.drawable.ic_arrow_back_white_24dp : R.drawable.ic_arrow_back_black_24dp);
        updateBackMenuItem();
    }

    private void updateBackMenuItem() {
        if (mBackMenuItem != null && mWebview != null) {
            // The item is visible only when the current page is not the starting URL and the
            // WebView can go back.
            mBackMenuItem.setVisible(!TextUtils.equals(mWebview.getOriginalUrl(), getArguments().getString(URL)) && mWebview.canGoBack());
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the vertical offset is passed on.
        onVerticalScrollChanged(t);
    }

}
