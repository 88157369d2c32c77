/*
 * Robolectric tests of push notification handling through OneSignal. They cover observer logging
 * after a page load finishes, and whether a received notification is shown or prevented depending
 * on the session cookies. They also cover which URL a clicked notification loads in the WebView,
 * and the dialogs shown after the notification permission result. OneSignal.receive and
 * OneSignal.click feed notifications in directly. AppRun.settle waits for a condition before the
 * assertions run.
 */
package com.dorletix.lgbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.onesignal.OneSignal;
import com.onesignal.notifications.Notification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String FEED = "https://community.example/feed.html";

    @Test
    public void startRegistersTheObserversThatSeeLoginAndSubscription() {
        AppRun.grant(Manifest.permission.POST_NOTIFICATIONS);
        AppRun.signIn(42);
        MainActivity activity = AppRun.launch(null);
        AppRun.pageFinished(activity, FEED);
        // Waits for the external ID 42 in the log, then expects the subscription ID to be logged
        // as well.
        AppRun.settle(() -> AppRun.logged("External user ID: 42"));
        assertTrue(AppRun.logged("Push subscription ID: " + OneSignal.getUser().getPushSubscription().getId()));
    }

    @Test
    public void notificationIsShownOnlyWithAValidSession() {
        AppRun.signIn(42);
        AppRun.launch(null);
        OneSignal.WillDisplayEvent shown = OneSignal.receive(new JSONObject());
        AppRun.settle(() -> AppRun.logged("Push-Benachrichtigung wird angezeigt"));
        assertFalse(shown.isPrevented());

        // With session cookie "expired" for user 42, the next notification is prevented and the
        // subscription ends up opted out.
        AppRun.setCookies("expired", 42);
        OneSignal.getUser().getPushSubscription().optIn();
        OneSignal.WillDisplayEvent prevented = OneSignal.receive(new JSONObject());
        AppRun.settle(() -> !OneSignal.getUser().getPushSubscription().getOptedIn());
        assertTrue(prevented.isPrevented());
    }

    @Test
    public void clickedNotificationOpensItsLinkInTheApp() throws Exception {
        MainActivity activity = AppRun.launch(null);
        // A relative url is resolved against the site and keeps its fragment.
        assertEquals(FEED + "#post-5", click(activity, new JSONObject().put("url", "/feed.html#post-5")));
        assertEquals("https://community.example/photos/1", click(activity, new JSONObject().put("web_url", "https://community.example/photos/1")));
    }

    @Test
    public void clickedLinkIsChosenByPriorityAndKeepsTheFragmentOfUrl() throws Exception {
        MainActivity activity = AppRun.launch(null);
        // The four clicks trace the priority: app_url beats url, web_url beats app_url,
        // deep_link_url beats web_url, and url alone is used as is.
        JSONObject data = new JSONObject().put("url", FEED + "?u").put("app_url", FEED + "?a");
        assertEquals(FEED + "?a", click(activity, data));
        assertEquals(FEED + "?w", click(activity, data.put("web_url", FEED + "?w")));
        assertEquals(FEED + "?d", click(activity, data.put("deep_link_url", FEED + "?d")));
        assertEquals(FEED + "?u", click(activity, new JSONObject().put("url", FEED + "?u")));
        // The chosen web_url has no fragment, so the #post-3 fragment of url is carried over.
        assertEquals(FEED + "?w#post-3", click(activity, new JSONObject().put("web_url", FEED + "?w").put("url", "/x#post-3")));
    }

    @Test
    public void grantedNotificationPermissionOptsInAndOffersTheNotificationSettings() {
        MainActivity activity = AppRun.launch(null);
        // 1002 is the request code the activity uses for POST_NOTIFICATIONS, as SessionTest also
        // asserts.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(OneSignal.getUser().getPushSubscription().getOptedIn());
        Intent settings = clickDialogButton(activity, "Push Notifications", AlertDialog.BUTTON_NEUTRAL);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void deniedNotificationPermissionOffersTheAppDetails() {
        MainActivity activity = AppRun.launch(null);
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = clickDialogButton(activity, "Notifications Disabled", AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    /**
     * Lets 700 ms pass after the click before reading the last URL the WebView loaded.
     */
    private static String click(MainActivity activity, JSONObject data) {
        OneSignal.click(new Notification(data));
        AppRun.advance(700);
        return AppRun.web(activity).getLastLoadedUrl();
    }

    /**
     * Checks the latest dialog's title, clicks the given button, runs the main looper, and returns
     * the activity that started.
     */
    private static Intent clickDialogButton(MainActivity activity, String title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
