/*
 * Consumer for the push-permission request result that only logs. It reports a grant, a denial (a
 * null result value counts as a denial), or a failed request with the throwable's message, or
 * "Unknown error" when there is none. A grant does not opt in here, because SessionStateApplier
 * opts in only after a valid session check.
 */
package app.callbacks;

import android.util.Log;

import com.onesignal.ContinueResult;

import java.util.function.Consumer;

public final class PermissionResultHandler implements Consumer<ContinueResult<Boolean>> {
	@Override
	public final void accept(ContinueResult<Boolean> continueResult) {
		if (continueResult.isSuccess()) {
			Boolean accepted = continueResult.getData();
			if (accepted != null && accepted) {
				Log.d("com.dorletix.lgbt.ApplicationClass",
						"✅ Push-Berechtigung erteilt - OneSignal bleibt aber deaktiviert bis Session validiert");
			} else {
				Log.d("com.dorletix.lgbt.ApplicationClass", "❌ Push-Berechtigung verweigert");
			}
		} else {
			Log.e("com.dorletix.lgbt.ApplicationClass", "❌ Push-Berechtigung-Anfrage fehlgeschlagen: " +
					(continueResult.getThrowable() != null ? continueResult.getThrowable().getMessage() : "Unknown error"));
		}
	}

}
