package e;

/** Stand-in (stubs/) for AndroidX's renamed ActivityResultCallback. */
public interface b_2 {
    void a(Object result);
}
