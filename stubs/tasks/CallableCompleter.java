package tasks;

import futures.SettableResult;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public class CallableCompleter {
    public final SettableResult future = new SettableResult();

    public void fail(Exception e) {
        future.set(e);
    }
}
