/*
 * Drives the app from tests through static helpers: site starts the community server, launch
 * resolves and starts an activity the way the manifest would, and advance, settle and the log
 * queries move and observe Robolectric's main looper. controller keeps the last launched activity
 * so tests can send it new intents, so launch must run before anything that uses it.
 */
package com.dorletix.lgbt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import example.community.CommunityServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The host's part: the community.example stand-in, the app's start from its manifest, the main looper. */
final class AppRun {
    static final String SITE = "https://community.example/";
    static ActivityController<? extends MainActivity> controller;

    static CommunityServer site() {
        try {
            // An IOException from starting the server becomes unchecked so callers need no throws
            // clause.
            return CommunityServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The session cookies the site's login sets. */
    static void signIn(int userId) {
        setCookies(site().login(userId), userId);
    }

    static void setCookies(String sessionToken, int userId) {
        // One setCookie call per cookie; the app's session check reads them back for the site from
        // the same CookieManager.
        CookieManager.getInstance().setCookie(SITE, "queerios_session_token=" + sessionToken);
        CookieManager.getInstance().setCookie(SITE, "userid=" + userId);
    }

    /** Starts the activity that the manifest names for the intent (the launcher's when null), resumed. */
    static MainActivity launch(String link) {
        site();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Without a link the launcher intent is used; with one, a VIEW intent limited to this
        // package lets resolveActivity pick the activity whose filter matches the link.
        Intent intent = link == null ? pm.getLaunchIntentForPackage(pkg)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(pkg);
        String name = pm.resolveActivity(intent, 0).activityInfo.name;
        try {
            // asSubclass throws ClassCastException if the resolved class is not a MainActivity.
            Class<? extends MainActivity> cls = Class.forName(name).asSubclass(MainActivity.class);
            controller = Robolectric.buildActivity(cls, intent).setup();
            // Returns only after the first session check has been applied, so callers see the
            // state after start-up.
            settle(() -> validations() >= 1);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.webView);
    }

    /** The WebView's part: the page has finished loading. */
    static void pageFinished(MainActivity activity, String url) {
        WebView view = activity.webView;
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    static void advance(long millis) {
        // Moves the looper's clock forward, so delayed posts such as the 500 ms notification link
        // run within the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs what is due on the main looper until the condition holds (background threads post there). */
    static void settle(BooleanSupplier condition) {
        // Ten seconds of wall time; the 10 ms sleeps give background threads a chance to post
        // before the next idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** How many session checks the app has applied (SessionStateApplier, or the failed-check opt-out). */
    static long validations() {
        // Counts log lines that mention OneSignal and match the pattern; the notification
        // handler's line about a valid session has no OneSignal in it and is not counted.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains("OneSignal")
                && item.msg.matches(".*(Session (un)?gültig( -|,)|Session-Validierung fehlgeschlagen).*")).count();
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.contains(text));
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }
}
