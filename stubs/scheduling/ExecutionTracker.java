package scheduling;

import model.WorkRef;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public interface ExecutionTracker {
    void onExecuted(WorkRef work, boolean needsReschedule);
}
