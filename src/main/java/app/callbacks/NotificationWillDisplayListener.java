/*
 * Logs each push notification that is about to be displayed and hands the event to a
 * CallbackRunnable with code 5 on a new thread, so onWillDisplay returns at once.
 */
package app.callbacks;

import android.util.Log;

import androidx.activity.CallbackRunnable;

import com.onesignal.notifications.INotificationLifecycleListener;
import com.onesignal.notifications.INotificationWillDisplayEvent;
import com.dorletix.lgbt.MainActivity;

public final class NotificationWillDisplayListener implements INotificationLifecycleListener {
    private static final String LOG_TAG = "com.dorletix.dev.MainActivity";

    public final MainActivity activity;

    public NotificationWillDisplayListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onWillDisplay(INotificationWillDisplayEvent event) {
        Log.d(LOG_TAG, "📱 Push-Benachrichtigung empfangen - prüfe Session-Status...");
        new Thread(new CallbackRunnable(5, this, event)).start();
    }
}
