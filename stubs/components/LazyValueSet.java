package components;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import providers.ValueProvider;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.CallbackRunnable names, in a kind no app code creates: the members CallbackRunnable uses, plainest bodies. */
public class LazyValueSet {
    public Set<Object> values;
    public final List<ValueProvider> providers = new ArrayList<>();
}
