package androidx.fragment.app;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.p names, in a kind no app code creates: the members p uses, plainest bodies. */
public class e0_2 {
    public Listener f;

    public interface Listener {
        void a(Object value);
    }
}
