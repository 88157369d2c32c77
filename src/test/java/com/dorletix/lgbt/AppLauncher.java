package com.dorletix.lgbt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a device would: mvn -q test -Dtest=AppLauncher [-Dlink=...] [-Duser=42]. The
 * community.example stand-in answers the API; -Duser signs that user in there first. Prints the app's
 * log lines and the URL the WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() {
        String user = System.getProperty("user", "");
        if (!user.isEmpty()) {
            AppRun.signIn(Integer.parseInt(user));
        }
        MainActivity activity = AppRun.launch(System.getProperty("link"));
        AppRun.advance(500);
        AppRun.pageFinished(activity, activity.webView.getUrl());
        for (int i = 0; i < 30; i++) {
            AppRun.advance(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("com.dorletix")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("WebView URL: " + activity.webView.getUrl());
    }
}
