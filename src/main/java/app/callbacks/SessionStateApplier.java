/*
 * Applies the result of MainActivityTask mode 9 to the push subscription on the UI thread. It
 * keeps activity.oneSignalEnabled, a Boolean where null means not yet set, in step with the opt-in
 * calls, so repeated checks with the same outcome change nothing. A valid session opts in only
 * with notification permission and without the manual-disable flag. An invalid session opts out
 * and clears that flag.
 */
package app.callbacks;

import android.util.Log;

import com.onesignal.OneSignal;
import com.dorletix.lgbt.MainActivity;

public final class SessionStateApplier implements Runnable {
	public final MainActivity activity;
	public final boolean success;
	public final boolean valid;

	public SessionStateApplier(MainActivity mainActivity, boolean success, boolean valid) {
		this.activity = mainActivity;
		this.success = success;
		this.valid = valid;
	}

	@Override
	public final void run() {
		// Both flags must be true. Success with valid=false, or valid=true without success, takes
		// the invalid branch.
		if (success && valid) {
			boolean hasPermission = OneSignal.getNotifications().getPermission();
			boolean isOptedIn = OneSignal.getUser().getPushSubscription().getOptedIn();
			Log.d("com.dorletix.dev.MainActivity", "🔍 Session-Validierung Debug: hasPermission=" + hasPermission + ", isOptedIn=" + isOptedIn + ", manuallyDisabled=" + activity.oneSignalManuallyDisabled);

			// A manual disable wins over a valid session and stays set.
			if (activity.oneSignalManuallyDisabled) {
				Log.d("com.dorletix.dev.MainActivity", "ℹ️ Session gültig, aber OneSignal wurde manuell deaktiviert - bleibt deaktiviert");
				return;
			}

			// Null counts as a mismatch in either direction, so the first valid check always calls
			// optIn or optOut.
			if (hasPermission && (activity.oneSignalEnabled == null || !activity.oneSignalEnabled)) {
				OneSignal.getUser().getPushSubscription().optIn();
				activity.oneSignalEnabled = true;
				Log.d("com.dorletix.dev.MainActivity", "✅ Session gültig - OneSignal Push-Benachrichtigungen aktiviert");
			} else if (!hasPermission && (activity.oneSignalEnabled == null || activity.oneSignalEnabled)) {
				OneSignal.getUser().getPushSubscription().optOut();
				activity.oneSignalEnabled = false;
				Log.d("com.dorletix.dev.MainActivity", "⚠️ Session gültig, aber Push-Berechtigung nicht erteilt - OneSignal deaktiviert");
			} else if (hasPermission && activity.oneSignalEnabled) {
				Log.d("com.dorletix.dev.MainActivity", "✅ Session gültig - OneSignal bereits aktiviert (keine Änderung)");
			} else if (!hasPermission && !activity.oneSignalEnabled) {
				Log.d("com.dorletix.dev.MainActivity", "⚠️ Session gültig, aber Push-Berechtigung nicht erteilt - OneSignal bereits deaktiviert (keine Änderung)");
			}
		} else {
			// An already-false state returns early and keeps the manual-disable flag. Otherwise
			// the opt-out also clears it, so the next valid session can opt in again.
			if (activity.oneSignalEnabled != null && !activity.oneSignalEnabled) {
				Log.d("com.dorletix.dev.MainActivity", "❌ Session ungültig - OneSignal bereits deaktiviert (keine Änderung)");
				return;
			}
			OneSignal.getUser().getPushSubscription().optOut();
			activity.oneSignalEnabled = false;
			activity.oneSignalManuallyDisabled = false;
			Log.d("com.dorletix.dev.MainActivity", "❌ Session ungültig - OneSignal Push-Benachrichtigungen deaktiviert");
		}
	}
}
