package router;

/**
 * Whether the application has finished starting up.
 */
public final class AppGlobals {
    public volatile boolean ready;

    private AppGlobals() {
    }

    public static final class Holder {
        public static final AppGlobals INSTANCE = new AppGlobals();

        private Holder() {
        }
    }
}
