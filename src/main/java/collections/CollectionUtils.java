package collections;

/** Log helper of the app: writes to android.util.Log. */
public final class CollectionUtils {
    public static boolean isEmpty(java.util.Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    private CollectionUtils() {
    }
}
