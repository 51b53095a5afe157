package m6;

/** Log helper of the app: writes to android.util.Log. */
public final class DensityUtils {
    public static int dp2px(android.content.Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private DensityUtils() {
    }
}
