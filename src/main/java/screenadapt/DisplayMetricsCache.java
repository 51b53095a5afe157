package screenadapt;

import android.util.SparseArray;

import me.jessyan.autosize.DisplayMetricsInfo;

/**
 * Display metrics already computed, keyed by design size and orientation.
 */
public final class DisplayMetricsCache {
    public static final SparseArray<DisplayMetricsInfo> cache = new SparseArray<>();

    private DisplayMetricsCache() {
    }
}
