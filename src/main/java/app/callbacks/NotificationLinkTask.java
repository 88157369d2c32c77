/*
 * Opens a notification's link on the main thread after CallbackRunnable kind 4 has picked it.
 */
package app.callbacks;

import android.net.Uri;

import com.dorletix.lgbt.MainActivity;

/** Kind 1: opens the link of a clicked notification, an app-scheme link as a deep link. */
public final class NotificationLinkTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final String url;
    public final int kind;

    public NotificationLinkTask(MainActivity activity, Uri uri, String url, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                // Links in the app's own scheme go to handleDeepLink; any other link loads in the
                // WebView, and without a WebView nothing happens. Other kind values do nothing.
                if ("com.dorletix.lgbt".equals(uri.getScheme())) {
                    activity.handleDeepLink(uri);
                } else if (activity.webView != null) {
                    activity.webView.loadUrl(url);
                }
                break;
        }
    }
}
