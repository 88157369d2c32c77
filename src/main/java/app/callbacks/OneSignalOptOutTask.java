/*
 * Runnable that opts the OneSignal push subscription out and logs a reason chosen by mode. Modes 0
 * to 2 match the token-fetch failures in WebActionTask: an unsuccessful reply, an HTTP error, and
 * an exception. Modes 3 and 4 log session reasons, and any other mode does nothing. It never
 * updates activity.oneSignalEnabled.
 */
package app.callbacks;

import android.util.Log;

import com.onesignal.OneSignal;

public final class OneSignalOptOutTask implements Runnable {
	public final int mode;

	public OneSignalOptOutTask(int mode) {
		this.mode = mode;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				OneSignal.getUser().getPushSubscription().optOut();
				Log.d("com.dorletix.dev.MainActivity", "OneSignal deaktiviert wegen Token-Fehler");
				break;
			case 1:
				OneSignal.getUser().getPushSubscription().optOut();
				Log.d("com.dorletix.dev.MainActivity", "OneSignal deaktiviert wegen API-Fehler");
				break;
			case 2:
				OneSignal.getUser().getPushSubscription().optOut();
				Log.d("com.dorletix.dev.MainActivity", "OneSignal deaktiviert wegen Exception");
				break;
			case 3:
				OneSignal.getUser().getPushSubscription().optOut();
				Log.d("com.dorletix.dev.MainActivity", "🚫 OneSignal deaktiviert wegen ungültiger Session");
				break;
			case 4:
				OneSignal.getUser().getPushSubscription().optOut();
				Log.d("com.dorletix.dev.MainActivity", "🚫 OneSignal deaktiviert wegen Session-Validierungsfehler");
				break;
			default:
				break;
		}
	}
}
