/*
 * Repeats the session check on the activity's session handler.
 */
package app.callbacks;

import android.util.Log;

import com.dorletix.lgbt.MainActivity;

/** Kind 1: the periodic session check, every 10 seconds on the activity's session handler. */
public final class SessionValidationTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public SessionValidationTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                Log.d("com.dorletix.dev.MainActivity", "🕐 Periodische Session-Validierung");
                activity.validateSession();
                // Each run reposts itself 10 000 ms later, so one initial post keeps the checks
                // going on that handler.
                activity.sessionHandler.postDelayed(this, 10000);
                break;
        }
    }
}
