package results;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.p names, in a kind no app code creates: the members p uses, plainest bodies. */
public final class RetryResult {
}
