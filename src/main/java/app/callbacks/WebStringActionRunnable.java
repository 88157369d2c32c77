package app.callbacks;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorletix.lgbt.MainActivity;
import com.onesignal.OneSignal;

/**
 * The bridge's calls that carry a string, on the UI thread. Kind 0 reports the push status to a page
 * callback, 1 downloads an APK, 2 updates the user id and validates the session, 3 updates the user id,
 * 4 updates the user id after a login and asks for the push permission where it is missing.
 */
public final class WebStringActionRunnable implements Runnable {
    private static final String LOG_TAG = "com.dorletix.dev.MainActivity";

    public final MainActivity.WebAppBridge owner;
    public final String value;
    public final int kind;

    public WebStringActionRunnable(MainActivity.WebAppBridge owner, String value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = owner.activity;
        switch (kind) {
            case 0:
                String status = "{\"enabled\":" + OneSignal.getUser().getPushSubscription().getOptedIn()
                        + ",\"permission\":" + OneSignal.getNotifications().getPermission()
                        + ",\"manuallyDisabled\":" + activity.oneSignalManuallyDisabled + "}";
                activity.webView.evaluateJavascript(value + "(" + status + ")", new ScriptResultCallback());
                break;
            case 1:
                MainActivity.startApkDownload(activity, value);
                break;
            case 2:
                activity.updateUserId(value);
                activity.validateSession();
                break;
            case 3:
                activity.updateUserId(value);
                break;
            default:
                activity.updateUserId(value);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.d(LOG_TAG, "Frage Push-Berechtigung nach dem Login an");
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            MainActivity.NOTIFICATION_PERMISSION_REQUEST_CODE);
                }
                break;
        }
    }
}
