package async;

import threads.TaskFuture;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public final class FutureSupport {
    public static final Object NULL_RESULT = new Object();
    public static final FutureSupport ATOMIC = new FutureSupport();

    public synchronized boolean compareAndSetValue(TaskFuture future, Object expected, Object value) {
        if (future.value != expected) {
            return false;
        }
        future.value = value;
        return true;
    }

    public static void complete(TaskFuture future) {
        synchronized (future) {
            future.notifyAll();
        }
    }
}
