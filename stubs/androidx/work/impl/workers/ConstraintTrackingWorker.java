package androidx.work.impl.workers;

import concurrent.ObservableFuture;
import futures.SettableResult;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public class ConstraintTrackingWorker {
    public final Object g = new Object();
    public boolean h;
    public SettableResult i_2 = new SettableResult();

    public ObservableFuture getForegroundInfoAsync() {
        return null;
    }
}
