package screenadapt;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * The device's own display metrics, taken once at start, from which screens are scaled to their
 * design size.
 */
public final class ScreenAdaptConfig {
    private static final ScreenAdaptConfig INSTANCE = new ScreenAdaptConfig();

    /** -1 until init ran. */
    public float initDensity = -1.0F;
    public int initDensityDpi;
    public float initScaledDensity;
    public float initXdpi;
    public int screenWidth;
    public int screenHeight;
    /** Whether every screen is scaled automatically; when false only screens that ask are. */
    public boolean adaptEnabled = true;

    private ScreenAdaptConfig() {
    }

    public static ScreenAdaptConfig getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        initDensity = metrics.density;
        initDensityDpi = metrics.densityDpi;
        initScaledDensity = metrics.scaledDensity;
        initXdpi = metrics.xdpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
