package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorletix.lgbt.MainActivity;

import e.a_2;
import e.b_2;
import h0.c_2;
import p0.i1_2;
import p0.o_2;

public final class MainActivityCallbacks implements o_2, b_2 {
	public final MainActivity activity;

	public MainActivityCallbacks(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(Object result) {
		a_2 activityResult = (a_2) result;
		Uri[] uris = null;
		int resultCode = activityResult.f;
		Intent data = activityResult.g;
		if (resultCode == -1) {
			if (data != null && (data.getDataString() != null || data.getClipData() != null)) {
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
		// The callback is answered once and then cleared. The pending URI is reset in every case.
		if (activity.filePathCallback != null) {
			activity.filePathCallback.onReceiveValue(uris);
			activity.filePathCallback = null;
		}
		activity.pendingUri = null;
	}

	@Override
	public i1_2 c(View view, i1_2 windowInsetsCompat) {
		// type 7: system bars, type 8: keyboard
		c_2 systemBars = windowInsetsCompat.a.f(7);
		c_2 keyboardInsets = windowInsetsCompat.a.f(8);
		view.setPadding(systemBars.a, systemBars.b, systemBars.c, systemBars.d);
		int keyboardHeight = keyboardInsets.d;
		// A bottom inset of 50 or less counts as the keyboard being hidden.
		if (keyboardHeight > 50) {
			if (activity.pendingTask != null) {
				activity.mainHandler.removeCallbacks(activity.pendingTask);
				activity.pendingTask = null;
			}
			// Small changes are ignored. With 800 applied, a new height of 830 is skipped, while
			// 860 is applied.
			if (activity.pendingFlag && Math.abs(activity.pendingCount - keyboardHeight) <= 50) {
				return windowInsetsCompat;
			}
			activity.pendingFlag = true;
			activity.pendingCount = keyboardHeight;
			activity.adjustForKeyboard(keyboardHeight);
		} else if (activity.pendingFlag) {
			if (activity.pendingTask != null) {
				activity.mainHandler.removeCallbacks(activity.pendingTask);
			}
			// Hiding is debounced by 50 ms. A keyboard that reappears first cancels it.
			activity.pendingTask = new MainActivityTask(activity, 0);
			activity.mainHandler.postDelayed(activity.pendingTask, 50L);
		}
		return windowInsetsCompat;
	}
}
