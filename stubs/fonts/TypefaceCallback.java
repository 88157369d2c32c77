package fonts;

import android.graphics.Typeface;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public interface TypefaceCallback {
    void deliverTypeface(Typeface typeface);
}
