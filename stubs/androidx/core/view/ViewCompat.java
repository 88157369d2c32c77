package androidx.core.view;

import android.view.View;

import p0.i1_2;
import p0.o_2;

/** Stand-in (stubs/) for AndroidX's ViewCompat. */
public final class ViewCompat {
    public static void setOnApplyWindowInsetsListener(View view, o_2 listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.c(v, new i1_2(insets)).a.insets);
    }
}
