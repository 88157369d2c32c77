/*
 * Routes two activity events into MainActivity's shared state. onActivityResult turns a picker
 * result into a Uri array, hands it once to the pending filePathCallback, and clears both that
 * callback and pendingUri. onApplyWindowInsets pads the view for the system bars and tracks the
 * on-screen keyboard. A change in keyboard height is applied at once, but hiding is delayed 50 ms
 * through MainActivityTask mode 0, and the next show cancels that delay.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.view.View;
import android.view.WindowInsets;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dorletix.lgbt.MainActivity;

public final class MainActivityCallbacks implements View.OnApplyWindowInsetsListener, ActivityResultCallback<ActivityResult> {
	public final MainActivity activity;

	public MainActivityCallbacks(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onActivityResult(ActivityResult activityResult) {
		// Stays null on a cancelled result or when nothing usable came back, and the callback then
		// receives null.
		Uri[] uris = null;
		Intent data = activityResult.getData();
		if (activityResult.getResultCode() == Activity.RESULT_OK) {
			if (data != null && (data.getDataString() != null || data.getClipData() != null)) {
				// Multiple selections arrive as ClipData and take precedence over the single data
				// string.
				if (data.getClipData() != null) {
					int count = data.getClipData().getItemCount();
					uris = new Uri[count];
					for (int i = 0; i < count; i++) {
						uris[i] = data.getClipData().getItemAt(i).getUri();
					}
				} else if (data.getDataString() != null) {
					uris = new Uri[]{Uri.parse(data.getDataString())};
				}
			} else if (activity.pendingUri != null) {
				uris = new Uri[]{activity.pendingUri};
			}
		}
		if (activity.filePathCallback != null) {
			activity.filePathCallback.onReceiveValue(uris);
			activity.filePathCallback = null;
		}
		activity.pendingUri = null;
	}

	@Override
	public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
		Insets systemBars = windowInsets.getInsets(WindowInsets.Type.systemBars());
		Insets keyboardInsets = windowInsets.getInsets(WindowInsets.Type.ime());
		view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		int keyboardHeight = keyboardInsets.bottom;
		// A bottom IME inset above 50 px counts as the keyboard being shown. Any queued hide is
		// cancelled first, so a brief drop to 0 does not undo the layout.
		if (keyboardHeight > 50) {
			if (activity.pendingTask != null) {
				activity.mainHandler.removeCallbacks(activity.pendingTask);
				activity.pendingTask = null;
			}
			// While already shown, changes of 50 px or less are ignored. For example, 800 then 830
			// skips adjustForKeyboard, but 800 then 900 applies it again.
			if (activity.keyboardVisible && Math.abs(activity.appliedKeyboardHeight - keyboardHeight) <= 50) {
				return windowInsets;
			}
			activity.keyboardVisible = true;
			activity.appliedKeyboardHeight = keyboardHeight;
			activity.adjustForKeyboard(keyboardHeight);
		} else if (activity.keyboardVisible) {
			if (activity.pendingTask != null) {
				activity.mainHandler.removeCallbacks(activity.pendingTask);
			}
			activity.pendingTask = new MainActivityTask(activity, 0);
			activity.mainHandler.postDelayed(activity.pendingTask, 50L);
		}
		return windowInsets;
	}
}
