package p0;

import android.view.View;

/** Stand-in (stubs/) for AndroidX's renamed OnApplyWindowInsetsListener. */
public interface o_2 {
    i1_2 c(View view, i1_2 insets);
}
