/*
 * Runs one of four actions chosen by the code given to its constructor for the activity's
 * WebAppBridge. Code 0 opts out of OneSignal push, 1 opts in when notification permission is
 * granted, 2 calls validateSession, and any other code clears the WebView's cache, form data and
 * history. Exceptions in the push and cache actions are logged, not rethrown.
 */
package app.callbacks;

import android.util.Log;
import android.webkit.CookieManager;

import com.onesignal.OneSignal;
import com.dorletix.lgbt.MainActivity;

public final class WebActionRunnable implements Runnable {
    private static final String LOG_TAG = "com.dorletix.dev.MainActivity";

    public final int action;
    public final MainActivity.WebAppBridge owner;

    public WebActionRunnable(MainActivity.WebAppBridge owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                try {
                    // Opt-out and the call to saveOneSignalManualState(activity, true) happen only
                    // when the user is currently subscribed; an unsubscribed user causes no
                    // change.
                    boolean isSubscribed = OneSignal.getUser().getPushSubscription().getOptedIn();

                    if (isSubscribed) {
                        OneSignal.getUser().getPushSubscription().optOut();
                        MainActivity activity = owner.activity;
                        activity.oneSignalEnabled = false;
                        MainActivity.saveOneSignalManualState(activity, true); // MANUAL DISABLE!
                        Log.d(LOG_TAG, "OneSignal Push-Benachrichtigungen deaktiviert (manuell)");
                    } else {
                        Log.d(LOG_TAG, "OneSignal bereits deaktiviert (keine Änderung)");
                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error disabling push notifications: " + e.getMessage());
                }
                break;

            case 1:
                try {
                    boolean pushEnabled = OneSignal.getNotifications().getPermission();
                    boolean isSubscribed = OneSignal.getUser().getPushSubscription().getOptedIn();

                    // Opting in needs both the notification permission and no current
                    // subscription; unlike code 0, this path does not call
                    // saveOneSignalManualState.
                    if (pushEnabled && !isSubscribed) {
                        OneSignal.getUser().getPushSubscription().optIn();
                        owner.activity.oneSignalEnabled = true;
                        Log.d(LOG_TAG, "OneSignal Push-Benachrichtigungen aktiviert - Session gültig");
                    } else if (!pushEnabled) {
                        Log.d(LOG_TAG, "Push-Berechtigung nicht erteilt - OneSignal bleibt deaktiviert");
                    } else {
                        Log.d(LOG_TAG, "OneSignal bereits aktiviert (keine Änderung)");
                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error enabling push notifications: " + e.getMessage());
                }
                break;

            case 2:
                MainActivity activity = owner.activity;
                activity.validateSession();
                break;

            default:
                // Reuses the activity variable declared in case 2, because all cases of a switch
                // share one scope.
                activity = owner.activity;

                if (activity.webView != null) {
                    try {
                        activity.webView.clearCache(true); // true = inkl. disk cache
                        activity.webView.clearFormData();
                        activity.webView.clearHistory();
                        // Cookies are flushed to storage but not cleared, so login cookies survive
                        // the cache wipe.
                        CookieManager.getInstance().flush(); // Cookies persistieren
                        Log.d(LOG_TAG, "🔧 WebView-Cache manuell geleert (inkl. FormData & History)");
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Fehler beim Leeren des WebView-Caches: " + e.getMessage());
                    }
                }
                break;
        }
    }
}
