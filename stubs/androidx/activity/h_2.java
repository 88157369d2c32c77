package androidx.activity;

import androidx.fragment.app.e0_2;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public final class h_2 {
    public final i0_2 listener;
    public final e0_2 host;

    public h_2(i0_2 listener, e0_2 host) {
        this.listener = listener;
        this.host = host;
    }
}
