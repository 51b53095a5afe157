/*
 * Overwrites the density fields of an activity's display metrics and its application's display
 * metrics, so that one design unit maps to a fixed share of the screen. Each computed set of
 * values is cached by design size and axis.
 */
package density;

import android.app.Activity;
import android.util.DisplayMetrics;

import me.jessyan.autosize.DisplayMetricsInfo;
import screenadapt.DisplayMetricsCache;
import screenadapt.ScreenAdaptConfig;

/**
 * Scales a screen to its design size: with a design width of 414 dp, the screen's width in pixels
 * is 414 dp whatever the device's own density.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static void adaptDensity(Activity activity, float designSize, boolean baseOnWidth) {
        ScreenAdaptConfig config = ScreenAdaptConfig.getInstance();
        // An initDensity of -1 makes init run on the application before the config's screen sizes
        // and initial densities are read.
        if (config.initDensity == -1.0F) {
            config.init(activity.getApplication());
        }
        // Packs the design size, in tenths, and the axis into one int: 414 on width gives 4140*2+1
        // = 8281, and 414 on height gives 8280.
        int key = Math.round(designSize * 10) * 2 + (baseOnWidth ? 1 : 0);
        DisplayMetricsInfo info = DisplayMetricsCache.cache.get(key);
        if (info == null) {
            // A 1080-pixel-wide screen with design width 414 gives density 2.6087 and densityDpi
            // 417 (417.39 truncated); scaledDensity keeps the initial ratio of scaledDensity to
            // density.
            float density = (baseOnWidth ? config.screenWidth : config.screenHeight) / designSize;
            float scaledDensity = density * (config.initScaledDensity / config.initDensity);
            int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
            info = new DisplayMetricsInfo(density, densityDpi, scaledDensity, config.initXdpi,
                    (int) (config.screenWidth / density), (int) (config.screenHeight / density));
            DisplayMetricsCache.cache.put(key, info);
        }
        // Both resource sets get the same values.
        apply(activity.getResources().getDisplayMetrics(), info);
        apply(activity.getApplication().getResources().getDisplayMetrics(), info);
    }

    private static void apply(DisplayMetrics metrics, DisplayMetricsInfo info) {
        metrics.density = info.getDensity();
        metrics.densityDpi = info.getDensityDpi();
        metrics.scaledDensity = info.getScaledDensity();
    }
}
