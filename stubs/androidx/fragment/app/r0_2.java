package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

import e.a_2;

/**
 * Stand-in (stubs/) for AndroidX's renamed activity-result contract; kind 2, the one the app uses, starts
 * the given intent and returns the result code and intent.
 */
public final class r0_2 {
    public final int f;

    public r0_2(int kind) {
        this.f = kind;
    }

    public Intent createIntent(Context context, Object input) {
        return (Intent) input;
    }

    public a_2 parseResult(int resultCode, Intent intent) {
        return new a_2(resultCode, intent);
    }
}
