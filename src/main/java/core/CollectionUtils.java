package core;

/** Null-safe collection checks. */
public final class CollectionUtils {
    /**
     * A null collection counts as empty, so callers need no separate null check.
     */
    public static boolean isEmpty(java.util.Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    private CollectionUtils() {
    }
}
