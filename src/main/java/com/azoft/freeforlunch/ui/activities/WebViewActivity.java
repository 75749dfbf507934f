/*
 * Base for screens that show one web page in mWebView. onCreate reads the saved web view bundle,
 * installs the client and then calls initWebViewLoadUrl, which restores that bundle or loads
 * getViewUrl. Subclasses can replace the URL, the client or the loading step. onSaveInstanceState
 * writes the bundle back under STATE_WEB_VIEW.
 */
package com.azoft.freeforlunch.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.azoft.freeforlunch.R;
import com.mig35.injectorlib.utils.inject.InjectView;

/**
 * A screen around a web page: the URL from EXTRA_URL, or else the user agreement. The page's state
 * is kept across recreation.
 */
public abstract class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "com.azoft.freeforlunch.ui.activities.WebViewActivity.EXTRA_URL";
    private static final String STATE_WEB_VIEW = "WebViewActivity.STATE_WEB_VIEW";

    @InjectView(R.id.wv_content)
    protected WebView mWebView;

    private Bundle mWebViewState;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on a fresh start, which makes initWebViewLoadUrl load the URL.
        mWebViewState = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_WEB_VIEW);
        mWebView.setWebViewClient(createWebViewClient());
        // Runs after the client is set, so redirects from the first load already stay in this
        // view.
        initWebViewLoadUrl();
    }

    protected String getViewUrl() {
        final String url = getIntent().getStringExtra(EXTRA_URL);
        return url == null ? getString(R.string.url_user_agreement) : url;
    }

    protected Bundle getWebViewState() {
        return mWebViewState;
    }

    protected LunchWebViewClient createWebViewClient() {
        return new LunchWebViewClient();
    }

    protected void initWebViewLoadUrl() {
        if (mWebViewState == null) {
            mWebView.loadUrl(getViewUrl());
        } else {
            // Restoring brings back the page history instead of loading the URL again.
            mWebView.restoreState(mWebViewState);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        final Bundle webViewState = new Bundle();
        mWebView.saveState(webViewState);
        outState.putBundle(STATE_WEB_VIEW, webViewState);
    }

    /**
     * Keeps the pages the app opens inside its own web view.
     */
    protected static class LunchWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            view.loadUrl(url);
            // Returning true after loading the URL here keeps every link inside the app's web
            // view.
            return true;
        }
    }
}
