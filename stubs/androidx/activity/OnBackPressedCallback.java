package androidx.activity;

/** Stand-in (stubs/) for AndroidX's back-press callback. */
public abstract class OnBackPressedCallback {
    public final boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();
}
