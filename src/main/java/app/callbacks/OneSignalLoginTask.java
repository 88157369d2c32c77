package app.callbacks;

import android.util.Log;

import com.dorletix.lgbt.MainActivity;
import com.onesignal.OneSignal;

/**
 * Logs the user in at OneSignal with the token the server made for them; runs on the UI thread once
 * WebActionTask has checked the token's user id.
 */
public final class OneSignalLoginTask implements Runnable {
    public final MainActivity activity;
    public final String token;
    public final int userId;

    public OneSignalLoginTask(MainActivity activity, String token, int userId) {
        this.activity = activity;
        this.token = token;
        this.userId = userId;
    }

    @Override
    public final void run() {
        OneSignal.login(String.valueOf(userId), token);
        activity.oneSignalTokenAuthenticated = true;
        Log.d("com.dorletix.dev.MainActivity", "✅ OneSignal mit Token angemeldet für User ID: " + userId);
    }
}
