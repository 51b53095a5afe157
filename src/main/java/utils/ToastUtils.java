/*
 * Routes toasts to the common ToastUtils, turning Integer arguments into string resources and
 * everything else into text.
 */
package utils;

/** Log helper of the app: writes to android.util.Log. */
public final class ToastUtils {
    public static void show(Object text) {
        // An Integer is looked up with the app context's getString, which throws if the value is
        // not a valid string resource id. Other objects, null included, display their
        // String.valueOf text.
        com.renvizo.common.utils.ToastUtils.show(text instanceof Integer ? com.renvizo.common.utils.AppUtils.getContext().getString((Integer) text) : String.valueOf(text));
    }

    public static void show(Object text, int duration) {
        com.renvizo.common.utils.ToastUtils.show(text instanceof Integer ? com.renvizo.common.utils.AppUtils.getContext().getString((Integer) text) : String.valueOf(text), duration);
    }

    public static void showWithDuration(Object text, int duration) {
        // Same as show(text, duration) under another name.
        show(text, duration);
    }

    private ToastUtils() {
    }
}
