package androidx.core.content;

import android.content.Context;

/** Stand-in (stubs/) for AndroidX's ContextCompat. */
public final class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return f0.e_2.a(context, permission);
    }
}
