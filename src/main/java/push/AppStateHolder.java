package push;

/**
 * Whether the app is in the background, as push handling reads it.
 */
public final class AppStateHolder {
    public static volatile boolean isBackground;

    private AppStateHolder() {
    }
}
