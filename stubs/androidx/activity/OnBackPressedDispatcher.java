package androidx.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for AndroidX's back-press dispatcher: the newest enabled callback handles back, else
 * the activity's own back behaviour runs. Each activity owns its dispatcher, so its callbacks end with it.
 */
public final class OnBackPressedDispatcher {
    private final Runnable fallback;
    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void addCallback(Activity owner, OnBackPressedCallback callback) {
        callbacks.add(callback);
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).enabled) {
                callbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        fallback.run();
    }
}
