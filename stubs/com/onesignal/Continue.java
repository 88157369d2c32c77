package com.onesignal;

import java.util.function.Consumer;

/** Stand-in (stubs/) for OneSignal's Continue: hands a Java consumer the result of an SDK call. */
public final class Continue<R> {
    private final Consumer<ContinueResult<R>> onFinished;

    private Continue(Consumer<ContinueResult<R>> onFinished) {
        this.onFinished = onFinished;
    }

    public static <R> Continue<R> with(Consumer<ContinueResult<R>> onFinished) {
        return new Continue<>(onFinished);
    }

    void resume(R data) {
        onFinished.accept(new ContinueResult<>(true, data, null));
    }
}
