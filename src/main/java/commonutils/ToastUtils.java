package commonutils;

/** Log helper of the app: writes to android.util.Log. */
public final class ToastUtils {
    public static void show(CharSequence text, int duration) {
        com.renvizo.common.utils.ToastUtils.show(String.valueOf(text), duration);
    }

    private ToastUtils() {
    }
}
