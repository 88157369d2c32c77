package app.callbacks;

import android.util.Log;

import com.dorletix.lgbt.MainActivity;

/**
 * The page's login status. A logout ends the token login of the user who left, so the next login fetches
 * a fresh token and a later start does not keep push on.
 */
public final class LoginStatusRunnable implements Runnable {
    private static final String LOG_TAG = "com.dorletix.dev.MainActivity";

    public final MainActivity.WebAppBridge owner;
    public final boolean loggedIn;

    public LoginStatusRunnable(MainActivity.WebAppBridge owner, boolean loggedIn) {
        this.owner = owner;
        this.loggedIn = loggedIn;
    }

    @Override
    public final void run() {
        if (loggedIn) {
            Log.d(LOG_TAG, "Login-Status: angemeldet");
            return;
        }
        MainActivity activity = owner.activity;
        activity.userId = null;
        activity.oneSignalTokenAuthenticated = false;
        Log.d(LOG_TAG, "Login-Status: abgemeldet - OneSignal-Token-Anmeldung beendet");
    }
}
