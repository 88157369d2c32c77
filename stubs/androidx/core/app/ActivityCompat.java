package androidx.core.app;

import android.app.Activity;

/** Stand-in (stubs/) for AndroidX's ActivityCompat. */
public final class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // AndroidX also rejects null or empty permission entries.
        activity.requestPermissions(permissions, requestCode);
    }
}
