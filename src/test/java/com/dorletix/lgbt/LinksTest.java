/*
 * Checks how links reach the WebView: deep links and VIEW intents mapped onto the site, links
 * clicked in the page kept or handed to other apps, and the back key walking the history. open
 * sends a new intent to the running activity and advances the looper 200 ms before reading the
 * last loaded URL.
 */
package com.dorletix.lgbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private static final String SITE = "https://community.example";

    @Test
    public void deepLinksOpenTheirPageAndAFeedPostLinkScrolls() {
        MainActivity activity = AppRun.launch("com.dorletix.lgbt://photos/view/3#c2");
        AppRun.advance(200);
        // The app-scheme path and its fragment are carried onto the site unchanged.
        assertEquals(SITE + "/photos/view/3#c2", AppRun.web(activity).getLastLoadedUrl());

        // The www host is folded into the bare host, http becomes https, and a bare path is
        // resolved against the site.
        assertEquals(SITE + "/questions?id=1#a", open(activity, "https://www.community.example/questions?id=1#a"));
        assertEquals(SITE + "/groups/5", open(activity, "http://community.example/groups/5"));
        assertEquals(SITE + "/members?q=x", open(activity, "/members?q=x"));
        // A foreign host loads nothing, so the last URL is still the previous one.
        assertEquals(SITE + "/members?q=x", open(activity, "https://other.example/feed"));

        assertEquals(SITE + "/feed.html", open(activity, "com.dorletix.lgbt://feed.html"));
        // A post fragment on the feed is not loaded as part of the URL; the page is scrolled by a
        // script that looks the element up by id.
        assertEquals(SITE + "/feed.html", open(activity, "com.dorletix.lgbt://feed.html#post-7"));
        assertTrue(AppRun.web(activity).getLastEvaluatedJavascript().contains("getElementById(\"post-7\")"));
        // An id containing an apostrophe must reach the script intact inside its double quotes.
        open(activity, "com.dorletix.lgbt://feed.html#post-Dana's");
        assertTrue(AppRun.web(activity).getLastEvaluatedJavascript().contains("getElementById(\"post-Dana's\")"));
    }

    @Test
    public void pageLinksStayOnTheOwnHostAndOtherLinksLeave() {
        MainActivity activity = AppRun.launch(null);
        WebViewClient client = AppRun.web(activity).getWebViewClient();
        // Returning false lets the WebView load the page itself, for the site's host and for its
        // www form.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request(SITE + "/feed")));
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://www.community.example/x")));
        for (String outside : new String[]{"https://other.example/x", "mailto:team@community.example",
                "https://other.example/app.apk"}) {
            // Each outside link is kept out of the WebView and opened by a VIEW intent carrying
            // the same data string.
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, request(outside)));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(outside, started.getDataString());
        }
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request(SITE + "/downloads/app-latest.apk")));
        // An APK on the site opens the unknown-sources settings screen instead.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("com.dorletix.lgbt://photos")));
        AppRun.advance(200);
        assertEquals(SITE + "/photos", AppRun.web(activity).getLastLoadedUrl());
        // From here on, starting an activity that nothing resolves throws, and the mail link must
        // still be handled with true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:team@community.example")));
    }

    @Test
    public void backGoesThroughTheHistoryThenLeaves() {
        MainActivity activity = AppRun.launch(null);
        AppRun.web(activity).setCanGoBack(true);
        activity.onBackPressed();
        // With history, back goes one page back and the activity stays open; without it the count
        // stays at one and the activity finishes.
        assertEquals(1, AppRun.web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        AppRun.web(activity).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, AppRun.web(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    private static String open(MainActivity activity, String link) {
        AppRun.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AppRun.advance(200);
        return AppRun.web(activity).getLastLoadedUrl();
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture, no headers and no redirect.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
