package components;

import providers.ValueProvider;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public class DeferredProvider {
    public static final ValueProvider UNSET = () -> null;

    public ValueProvider delegate = UNSET;
    public DeferredHandler handler;
}
