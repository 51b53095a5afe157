package lifecycle;

/** Whether the app is in the background, as the flavour module was last told. */
public final class AppLifecycle {
    public static volatile boolean background;

    private AppLifecycle() {
    }
}
