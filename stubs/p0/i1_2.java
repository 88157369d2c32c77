package p0;

import android.graphics.Insets;
import android.view.WindowInsets;

import h0.c_2;

/** Stand-in (stubs/) for AndroidX's renamed WindowInsetsCompat; type masks as in WindowInsets.Type. */
public final class i1_2 {
    public final Impl a;

    public i1_2(WindowInsets insets) {
        this.a = new Impl(insets);
    }

    public static final class Impl {
        public final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        public c_2 f(int typeMask) {
            Insets insets = this.insets.getInsets(typeMask);
            return new c_2(insets.left, insets.top, insets.right, insets.bottom);
        }
    }
}
