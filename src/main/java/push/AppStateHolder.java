package push;

/**
 * Whether the app is in the foreground, as push handling reads it.
 */
public final class AppStateHolder {
    public static volatile boolean isForeground;

    private AppStateHolder() {
    }
}
