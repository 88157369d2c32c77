/*
 * Launches the app with its launcher intent and checks what start-up leaves behind: the
 * application class, push setup, the feed page, the JavaScript bridge and the WebView's settings.
 */
package com.dorletix.lgbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startSetsUpPushAndOpensTheFeedWithBridgeAndUserAgent() throws Exception {
        MainActivity activity = AppRun.launch(null);

        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationClass);
        assertTrue(AppRun.logged("Push-Berechtigung verweigert"));
        assertEquals("https://community.example/feed", AppRun.web(activity).getLastLoadedUrl());
        assertTrue(AppRun.web(activity).getJavascriptInterface("AndroidApp") instanceof MainActivity.WebAppBridge);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // The user agent must end with the app's version name as read from the package manager.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" dorletix-Android/" + version));
        // Index 2 is the third permission of the last request, so this depends on the order in
        // which the activity lists them.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[2]);
    }
}
