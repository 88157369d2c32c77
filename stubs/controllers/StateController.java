package controllers;

import java.util.function.Consumer;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public class StateController {
    public Object lastState;
    public Consumer<Object> listener;

    public void notifyListener(Consumer<Object> listener, Object value) {
        listener.accept(value);
    }
}
