/*
 * Robolectric tests of MainActivity's session handling. One part is logging the cookie user into
 * OneSignal with a token from the server after a page finishes. Another is session validation, at
 * start, on a timer, on resume and through the page bridge, and how it opts the push subscription
 * in or out. The tests also cover the stored manual-disable flag. AppRun.site() answers as the
 * server, AppRun.validations() counts validation requests, and AppRun.settle waits for a condition
 * before asserting. One test points CommunityServer.PORT_PROPERTY at throwaway HttpServers to
 * script failing answers, then restores it.
 */
package com.dorletix.lgbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.CookieManager;

import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;

import example.community.CommunityServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static final String FEED = "https://community.example/feed";

    @Test
    public void finishedPageLogsTheCookieUserInWithTheServersToken() {
        AppRun.signIn(42);
        MainActivity activity = AppRun.launch(null);
        AppRun.pageFinished(activity, FEED);
        AppRun.settle(() -> activity.oneSignalTokenAuthenticated);
        assertEquals("42", OneSignal.getUser().getExternalId());
        // The site maps the JWT handed to OneSignal back to user 42.
        assertEquals(Integer.valueOf(42), AppRun.site().pushTokenUser(OneSignal.getUser().getJwtToken()));
    }

    @Test
    public void tokenMadeForAnotherUserIsRefused() {
        // The session belongs to user 7 while the second cookie value is 42; the mismatch must be
        // refused and leave no external ID.
        AppRun.setCookies(AppRun.site().login(7), 42);
        MainActivity activity = AppRun.launch(null);
        AppRun.pageFinished(activity, FEED);
        AppRun.settle(() -> AppRun.logged("Sicherheitsfehler"));
        assertFalse(activity.oneSignalTokenAuthenticated);
        assertNull(OneSignal.getUser().getExternalId());
    }

    @Test
    public void validationFollowsTheSessionKeepsAManualDisableAndAnInvalidSessionClearsIt() {
        MainActivity activity = AppRun.launch(null);
        MainActivity.WebAppBridge bridge = bridge(activity);
        AppRun.grant(Manifest.permission.POST_NOTIFICATIONS);
        AppRun.signIn(42);
        // Launch already made the first validation request, so the first explicit call here is
        // number 2.
        validate(activity, 2);
        assertTrue(OneSignal.getUser().getPushSubscription().getOptedIn());

        bridge.disablePushNotifications();
        assertFalse(OneSignal.getUser().getPushSubscription().getOptedIn());
        // A manual disable survives validation of a still valid session.
        validate(activity, 3);
        assertTrue(AppRun.logged("manuell deaktiviert - bleibt deaktiviert"));
        assertFalse(OneSignal.getUser().getPushSubscription().getOptedIn());

        bridge.enablePushNotifications();
        assertTrue(OneSignal.getUser().getPushSubscription().getOptedIn());
        // An unknown session opts out and also clears the manual-disable flag.
        AppRun.setCookies("unknown", 42);
        validate(activity, 4);
        assertFalse(OneSignal.getUser().getPushSubscription().getOptedIn());
        assertFalse(activity.oneSignalManuallyDisabled);
    }

    @Test
    public void sessionIsCheckedEveryTenSecondsUntilDestroyed() {
        AppRun.launch(null);
        // Validations come at launch, after 5 s, and then every 10 s. After destroy another 20 s
        // pass with none, so there are 3 in total.
        AppRun.advance(5000);
        AppRun.settle(() -> AppRun.validations() == 2);
        AppRun.advance(10000);
        AppRun.settle(() -> AppRun.validations() == 3);
        AppRun.controller.pause().stop().destroy();
        AppRun.advance(20000);
        assertEquals(3, ShadowLog.getLogs().stream().filter(item -> item.msg.contains("Validiere Session direkt")).count());
    }

    @Test
    public void bridgeMethodsReachTheApp() {
        MainActivity activity = AppRun.launch(null);
        MainActivity.WebAppBridge bridge = bridge(activity);
        assertEquals("{\"hasGalleryPermission\":false,\"hasCameraPermission\":false}", bridge.checkMediaPermissions());
        AppRun.grant(Manifest.permission.CAMERA);
        assertTrue(bridge.checkMediaPermissions().endsWith("\"hasCameraPermission\":true}"));

        // The callback name is evaluated as a JavaScript call that gets the status object.
        bridge.getNotificationStatus("onStatus");
        assertEquals("onStatus({\"enabled\":false,\"permission\":false,\"manuallyDisabled\":false})",
                AppRun.web(activity).getLastEvaluatedJavascript());

        bridge.clearWebViewCache();
        assertTrue(AppRun.web(activity).wasClearCacheCalled() && AppRun.web(activity).wasClearHistoryCalled());

        bridge.validateSessionAndUpdateOneSignal();
        validated(2);
        // This also validates (request 3) and sets userId to 5; the test then waits for the
        // API-error log.
        bridge.updateOneSignalStatus("5");
        validated(3);
        AppRun.settle(() -> AppRun.logged("wegen API-Fehler"));
        assertEquals("5", activity.userId);

        bridge.setUserId("6");
        assertEquals("6", activity.userId);

        // setLoginStatus(true) leaves the flag as it is, while false clears both the flag and
        // userId.
        activity.oneSignalTokenAuthenticated = true;
        bridge.setLoginStatus(true);
        assertTrue(activity.oneSignalTokenAuthenticated);
        bridge.setLoginStatus(false);
        assertFalse(activity.oneSignalTokenAuthenticated);
        assertNull(activity.userId);

        // onUserLoggedIn sets userId and leads to a third API-error log. It also requests
        // POST_NOTIFICATIONS with code 1002.
        bridge.onUserLoggedIn("8");
        AppRun.settle(() -> ShadowLog.getLogs().stream().filter(item -> item.msg.contains("wegen API-Fehler")).count() == 3);
        assertEquals("8", activity.userId);
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Installs are not allowed in this test, so the bridge opens the unknown-sources settings
        // screen.
        bridge.downloadApk("https://community.example/downloads/app-latest.apk");
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void resumeAfterMoreThanTwoMinutesReloadsAFeedPage() {
        MainActivity activity = AppRun.launch(null);
        AppRun.controller.pause();
        AppRun.controller.resume();
        validated(2);
        assertEquals(0, AppRun.web(activity).getReloadInvocations());

        AppRun.controller.pause();
        // Backdating the pause by 121 s, just over two minutes, makes this resume reload the page;
        // the short pause above did not. Each resume also validates.
        activity.pausedAt -= 121000;
        AppRun.controller.resume();
        validated(3);
        assertEquals(1, AppRun.web(activity).getReloadInvocations());
    }

    @Test
    public void startCheckFollowsManualDisableCookiesAndPermission() {
        // The stored manual disable keeps the subscription off at start, despite the permission
        // and a signed-in user.
        RuntimeEnvironment.getApplication().getSharedPreferences("dorletix_prefs", 0).edit()
                .putBoolean("onesignal_manually_disabled", true).commit();
        AppRun.grant(Manifest.permission.POST_NOTIFICATIONS);
        AppRun.signIn(42);
        MainActivity activity = AppRun.launch(null);
        assertTrue(AppRun.logged("bleibt deaktiviert beim App-Start"));
        assertFalse(OneSignal.getUser().getPushSubscription().getOptedIn());

        activity.oneSignalManuallyDisabled = false;
        activity.checkSessionAtStart();
        assertTrue(OneSignal.getUser().getPushSubscription().getOptedIn());

        // Without the permission, oneSignalEnabled becomes false but the existing opt-in is left
        // alone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.checkSessionAtStart();
        assertFalse(activity.oneSignalEnabled);
        assertTrue(OneSignal.getUser().getPushSubscription().getOptedIn());

        // With no cookies an authenticated token keeps push enabled; once the token is
        // unauthenticated as well, the start check opts out.
        CookieManager.getInstance().removeAllCookies(null);
        activity.oneSignalTokenAuthenticated = true;
        activity.checkSessionAtStart();
        assertTrue(activity.oneSignalEnabled);

        activity.oneSignalTokenAuthenticated = false;
        activity.checkSessionAtStart();
        assertFalse(OneSignal.getUser().getPushSubscription().getOptedIn());
    }

    @Test
    public void failedTokenAndSessionAnswersOptOut() throws Exception {
        MainActivity activity = AppRun.launch(null);
        MainActivity.WebAppBridge bridge = bridge(activity);
        activity.oneSignalEnabled = true;
        // Saved so the real server port can be restored after the loop.
        String port = System.getProperty(CommunityServer.PORT_PROPERTY);
        // Each row holds an HTTP status, a body, and the log text expected. Rows whose text starts
        // with wegen go through setUserId, and the last goes through validateSession. All three
        // must leave the subscription opted out.
        for (String[] answer : new String[][]{{"200", "{\"success\":false}", "wegen Token-Fehler"},
                {"500", "{}", "wegen API-Fehler"}, {"200", "<html>", "Session-Validierung fehlgeschlagen - OneSignal deaktiviert"}}) {
            // Port 0 lets the system pick a free loopback port, which is then published through
            // CommunityServer.PORT_PROPERTY.
            HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            fake.createContext("/", exchange -> {
                byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            fake.start();
            System.setProperty(CommunityServer.PORT_PROPERTY, String.valueOf(fake.getAddress().getPort()));
            // Opts in again first, so each row shows its own opt-out.
            OneSignal.getUser().getPushSubscription().optIn();
            if (answer[2].startsWith("wegen")) {
                bridge.setUserId(answer[0]);
            } else {
                activity.validateSession();
            }
            AppRun.settle(() -> AppRun.logged(answer[2]));
            fake.stop(0);
            assertFalse(OneSignal.getUser().getPushSubscription().getOptedIn());
        }
        System.setProperty(CommunityServer.PORT_PROPERTY, port);
        assertFalse(activity.oneSignalEnabled);
    }

    private static MainActivity.WebAppBridge bridge(MainActivity activity) {
        return (MainActivity.WebAppBridge) AppRun.web(activity).getJavascriptInterface("AndroidApp");
    }

    private static void validate(MainActivity activity, int count) {
        activity.validateSession();
        validated(count);
    }

    /**
     * Waits until the site has seen the given total number of validation requests.
     */
    private static void validated(int count) {
        AppRun.settle(() -> AppRun.validations() == count);
    }
}
