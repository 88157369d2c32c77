package androidx.activity.result;

/** Stand-in (stubs/) for AndroidX's ActivityResultCallback. */
public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
