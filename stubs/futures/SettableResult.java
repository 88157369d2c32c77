package futures;

import async.FutureSupport;
import concurrent.ObservableFuture;
import threads.TaskFuture;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public class SettableResult extends TaskFuture {
    public boolean set(Object result) {
        boolean set = FutureSupport.ATOMIC.compareAndSetValue(this, null, result);
        if (set) {
            FutureSupport.complete(this);
        }
        return set;
    }

    public boolean setFuture(ObservableFuture future) {
        return set(future);
    }

    public boolean cancel(boolean mayInterrupt) {
        return set(new CancelledState());
    }
}
