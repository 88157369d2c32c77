package threads;

import android.os.StrictMode;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.p names, in a kind no app code creates: the members p uses, plainest bodies. */
public class ThreadSettings {
    public int priority;
    public StrictMode.ThreadPolicy threadPolicy;
}
