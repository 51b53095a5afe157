package kapi;

/** Log helper of the app: writes to android.util.Log. */
public final class LogModes {
    public static int modeOne() {
        return 1;
    }

    public static int modeTwo() {
        return 2;
    }

    private LogModes() {
    }
}
