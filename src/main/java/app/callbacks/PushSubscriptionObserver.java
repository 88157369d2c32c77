/*
 * Observer for OneSignal push subscription changes. It logs the current subscription ID after each
 * change, and null or empty IDs are not logged.
 */
package app.callbacks;

import android.util.Log;

import com.onesignal.user.subscriptions.IPushSubscriptionObserver;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;

public final class PushSubscriptionObserver implements IPushSubscriptionObserver {
	@Override
	public final void onPushSubscriptionChange(PushSubscriptionChangedState pushSubscriptionChangedState) {
		String subscriptionId = pushSubscriptionChangedState.getCurrent().getId();
		if (subscriptionId != null && !subscriptionId.isEmpty()) {
			Log.d("com.dorletix.lgbt.ApplicationClass", "Push subscription ID: " + subscriptionId);
		}
	}
}
