package de.ralvara.wegenerit;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.clans.fab.FloatingActionMenu;

/**
 * A Activity which handles the main page of this application
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        ViewTreeObserver.OnScrollChangedListener, View.OnClickListener {
    /**
     * Tag String used for logging
     */
    private static final String TAG = "URL";
    /**
     * URL of the index site of the website
     */
    private static final String MAIN_URL = "https://company-site.example/";
    /**
     * URL of the imprint site of the website
     */
    private static final String IMPRINT_URL = "https://company-site.example/impressum";
    /**
     * URL of the privacy site of the website
     */
    private static final String PRIVACY_URL = "https://company-site.example/datenschutz";
    /**
     * URL of the support site of the website
     */
    private static final String SUPPORT_URL = "https://company-site.example/support";
    /**
     * Layout management to refresh the content of the webView
     */
    private SwipeRefreshLayout mLoader;
    /**
     * Floating action button menu
     */
    private FloatingActionMenu mMenu;
    /**
     * WebView to load website content
     */
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mLoader = findViewById(R.id.refresh);
        // The theme-aware getColor overload exists only from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mLoader.setColorSchemeColors(getResources().getColor(R.color.colorAccent, getTheme()));
        } else {
            mLoader.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
        mLoader.setOnRefreshListener(this);

        mWebView = findViewById(R.id.mainContent);
        mWebView.getViewTreeObserver().addOnScrollChangedListener(this);
        // With a client set, links open inside this WebView rather than being passed to another
        // app. It also drives the refresh spinner.
        mWebView.setWebViewClient(new CustomWebViewClient());

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
        mWebView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        // A cached copy is used only while its HTTP headers say it is fresh.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.loadUrl(MAIN_URL);

        mMenu = findViewById(R.id.floatingMenu);
        findViewById(R.id.fabImprint).setOnClickListener(this);
        findViewById(R.id.fabPrivacy).setOnClickListener(this);
        findViewById(R.id.fabSupport).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView history first and leaves the activity only when there is
        // none.
        if (mWebView.canGoBack()) mWebView.goBack();
        else super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        mWebView.reload();
    }

    @Override
    public void onScrollChanged() {
        // The refresh gesture is only enabled while the page is scrolled to the very top.
        // Otherwise a downward swipe inside a scrolled page would trigger a reload instead of
        // scrolling up.
        if (mWebView.getScrollY() == 0) mLoader.setEnabled(true);
        else mLoader.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.fabImprint:
                mWebView.loadUrl(IMPRINT_URL);
                mMenu.close(true);
                break;
            case R.id.fabPrivacy:
                mWebView.loadUrl(PRIVACY_URL);
                mMenu.close(true);
                break;
            case R.id.fabSupport:
                mWebView.loadUrl(SUPPORT_URL);
                mMenu.close(true);
                break;
        }
    }

    /**
     * A custom WebViewClient to handle webView loading and refresh indicator
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The spinner is shown for every page load, including link clicks and menu choices,
            // not only swipes.
            mLoader.setRefreshing(true);
            Log.d(TAG, "load started");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This is the only place the spinner is cleared, including after a swipe-triggered
            // reload.
            mLoader.setRefreshing(false);
            Log.d(TAG, "load finished");
        }
    }
}
