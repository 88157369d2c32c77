/*
 * OneSignal user-state observer that logs the current external user ID each time the user state
 * changes, skipping null or empty IDs.
 */
package app.callbacks;

import android.util.Log;

import com.onesignal.user.state.IUserStateObserver;
import com.onesignal.user.state.UserChangedState;

public final class ExternalIdObserver implements IUserStateObserver {
	@Override
	public final void onUserStateChange(UserChangedState userChangedState) {
		String externalId = userChangedState.getCurrent().getExternalId();
		if (externalId != null && !externalId.isEmpty()) {
			Log.d("com.dorletix.lgbt.ApplicationClass", "External user ID: " + externalId);
		}
	}
}
