package com.google.android.gms.tasks;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public class TaskCompletionSource {
    public Object result;
    public Exception exception;

    public void setResult(Object result) {
        this.result = result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
