/*
 * Tests the main screen under Robolectric by building the activity afresh before each test and
 * then driving its web view, floating menu, pull-to-refresh layout and back handling directly.
 * Each test checks the result through the shadow web view's recorded loads, reloads and back
 * calls, or through the view states.
 */
package de.ralvara.wegenerit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private SwipeRefreshLayout refresh;

    @Before
    public void setUp() {
        // setup() runs the activity through its create, start and resume steps, so the start page
        // is already loaded when each test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.mainContent);
        shadowWebView = shadowOf(webView);
        refresh = activity.findViewById(R.id.refresh);
    }

    @Test
    public void startLoadsTheMainPage() {
        assertEquals("https://company-site.example/", shadowWebView.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
    }

    @Test
    public void menuButtonsLoadTheirPagesAndCloseTheMenu() {
        // Clicking with the web view itself, which is no menu button, still leaves the main page
        // as the last load.
        activity.onClick(webView);
        assertEquals("https://company-site.example/", shadowWebView.getLastLoadedUrl());

        FloatingActionMenu menu = activity.findViewById(R.id.floatingMenu);
        int[] buttons = {R.id.fabImprint, R.id.fabPrivacy, R.id.fabSupport};
        String[] pages = {"impressum", "datenschutz", "support"};
        for (int i = 0; i < buttons.length; i++) {
            // The menu opens without animation, and idling the main looper runs queued tasks so
            // the open state and the click handlers settle before the asserts.
            menu.open(false);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.findViewById(buttons[i]).performClick());
            shadowOf(Looper.getMainLooper()).idle();
            // Buttons and pages pair by index; for i = 1 the privacy button must load the base URL
            // plus "datenschutz".
            assertEquals("https://company-site.example/" + pages[i], shadowWebView.getLastLoadedUrl());
            assertFalse(menu.isOpened());
        }
    }

    @Test
    public void spinnerShowsWhileAPageLoads() {
        WebViewClient client = shadowWebView.getWebViewClient();
        client.onPageStarted(webView, "https://company-site.example/", null);
        assertTrue(refresh.isRefreshing());
        client.onPageFinished(webView, "https://company-site.example/");
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void pullToRefreshReloads() {
        // The listener is read from the private mListener field so the refresh can fire without a
        // swipe gesture.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        listener.onRefresh();
        // Exactly one reload is expected because setUp builds a new activity for every test.
        assertEquals(1, shadowWebView.getReloadInvocations());
    }

    @Test
    public void pullIsOnlyEnabledAtTheTop() {
        webView.scrollTo(0, 100);
        // Robolectric draws no frame, so the scroll is dispatched here as the frame would.
        ReflectionHelpers.callInstanceMethod(webView.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertFalse(refresh.isEnabled());
        webView.scrollTo(0, 0);
        ReflectionHelpers.callInstanceMethod(webView.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(refresh.isEnabled());
    }

    @Test
    public void backGoesThroughHistoryThenLeaves() {
        // With history, back steps back once and keeps the activity open; without history it
        // finishes the activity.
        shadowWebView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWebView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
