// Stand-in for AndroidAutoSize (me.jessyan.autosize, not served here): the display metrics
// computed for one design size.
package me.jessyan.autosize;

/**
 * Keeps the six values given to the constructor and only returns them; this stub has no setters,
 * unlike AndroidAutoSize's class, which has them.
 */
public class DisplayMetricsInfo {
    private final float density;
    private final int densityDpi;
    private final float scaledDensity;
    private final float xdpi;
    private final int screenWidthDp;
    private final int screenHeightDp;

    public DisplayMetricsInfo(float density, int densityDpi, float scaledDensity, float xdpi,
            int screenWidthDp, int screenHeightDp) {
        this.density = density;
        this.densityDpi = densityDpi;
        this.scaledDensity = scaledDensity;
        this.xdpi = xdpi;
        this.screenWidthDp = screenWidthDp;
        this.screenHeightDp = screenHeightDp;
    }

    public float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public float getScaledDensity() {
        return scaledDensity;
    }

    public float getXdpi() {
        return xdpi;
    }

    public int getScreenWidthDp() {
        return screenWidthDp;
    }

    public int getScreenHeightDp() {
        return screenHeightDp;
    }
}
