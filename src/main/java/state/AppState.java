package state;

/**
 * Process-wide app state: how the process was entered, and flags that screens share.
 */
public final class AppState {
    /** Id of the push message the app was opened from. */
    public static volatile String pushMsgId;
    /** Filter a push deep link asks the camera screen to apply. */
    public static volatile String filterValue;
    public static volatile boolean designerMode;
    public static volatile boolean showKapiLog;
    public static volatile boolean smallWindowOn;

    private static final AppState INSTANCE = new AppState();

    /**
     * -1 until an entry screen (splash, push or deep-link trampoline) sets it to 2; a screen
     * restored from saved state while it is still -1 was restored into a new process.
     */
    public volatile int restartState = -1;

    private AppState() {
    }

    public static AppState getInstance() {
        return INSTANCE;
    }
}
