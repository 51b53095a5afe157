package utils;

/** Log helper of the app: writes to android.util.Log. */
public final class DisplayUtils {
    public static int dpToPx(android.content.Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private DisplayUtils() {
    }
}
