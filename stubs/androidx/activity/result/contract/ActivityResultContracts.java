package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

/** Stand-in (stubs/) for AndroidX's ActivityResultContracts: the one contract the app uses. */
public final class ActivityResultContracts {
    /** Starts the given intent and returns the result code and intent. */
    public static final class StartActivityForResult {
        public Intent createIntent(Context context, Object input) {
            return (Intent) input;
        }

        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }
}
