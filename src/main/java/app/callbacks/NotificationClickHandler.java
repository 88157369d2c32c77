/*
 * OneSignal notification click listener that moves handling onto the UI thread by wrapping the
 * activity and the click event in a CallbackRunnable with mode 4.
 */
package app.callbacks;

import androidx.activity.CallbackRunnable;

import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;
import com.dorletix.lgbt.MainActivity;

public final class NotificationClickHandler implements INotificationClickListener {
	public final MainActivity activity;

	public NotificationClickHandler(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(INotificationClickEvent event) {
		this.activity.runOnUiThread(new CallbackRunnable(4, activity, event));
	}
}
