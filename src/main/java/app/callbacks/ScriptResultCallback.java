/*
 * Receives the result of an evaluateJavascript call and logs it under a notification-status
 * message; null results are ignored.
 */
package app.callbacks;

import android.util.Log;
import android.webkit.ValueCallback;

public final class ScriptResultCallback implements ValueCallback<String> {
    private static final String LOG_TAG = "com.dorletix.dev.MainActivity";

    public ScriptResultCallback() {
    }

    @Override
    public final void onReceiveValue(String result) {
        if (result != null) {
            Log.d(LOG_TAG, "🔔 getNotificationStatus: JavaScript ausgeführt, Ergebnis: " + result);
        }
    }
}
