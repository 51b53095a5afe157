package com.renvizo.common.utils;

import android.util.Log;

import com.renvizo.common.global.SPGlobal;

import java.util.Locale;

/**
 * The app's log calls (android.util.Log), plus small helpers R8 merged into this class:
 * crop-view geometry, LUT interpolation, the bearer header value and token expiry check.
 */
public final class LogUtils {
    private LogUtils() {
    }

    // ---------------------------------------------------------------- logging

    public static void v(String tag, Object msg, Throwable t) {
        Log.v(tag, String.valueOf(msg), t);
    }

    public static void verbose(String tag, Object msg, Throwable t) {
        Log.v(tag, String.valueOf(msg), t);
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, Object msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void debug(String tag, Object msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, Object msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, Object msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void w(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Object msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void warn(String tag, Object msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, Object msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, Object msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    // ---------------------------------------------------------------- paywall prices

    /**
     * The price texts the paywall opens with (its first plan, with the trial while unused), from
     * the subscribe-plans service (/subscribe/subscribePlans).
     */
    public static void requestPaywallControlledPriceInfo(android.app.Activity activity, String period,
            pricing.DisplayPriceCallback callback) {
        com.renvizo.common.provider.ISubscribePlansProvider provider = ARouterUtils.getServiceProvider(
                com.renvizo.common.provider.ISubscribePlansProvider.class, "/subscribe/subscribePlans");
        if (provider instanceof pricing.SubscribePlansProviderImpl) {
            ((pricing.SubscribePlansProviderImpl) provider).requestTrialDisplayPriceInfo(activity, period, callback);
        } else if (provider != null) {
            provider.requestDisplayPriceInfo(activity, period, callback);
        } else {
            callback.onError(new IllegalStateException("subscribe plans provider is missing"));
        }
    }

    // ---------------------------------------------------------------- app state

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** Whether the user agreed to the privacy policy on first start. */
    public static boolean hasConsent() {
        return SPGlobal.getNameSPUtils().getBoolean("user_agree_policy_state", false);
    }

    /** The Authentication header value: "scheme token". */
    public static String buildAuthorization(String scheme, String token) {
        return scheme + " " + token;
    }

    /** A token is usable when it is non-empty and its expiry time (ms) is still ahead. */
    public static boolean isTokenValid(long expiresAt, long now, String token) {
        return token != null && !token.isEmpty() && expiresAt > now;
    }

    // ---------------------------------------------------------------- crop geometry

    /** Touch mode 2 (dragging the image) is forwarded to the image view. */
    public static boolean isImageTouchMode(int touchMode) {
        return touchMode == 2;
    }

    /** The scale at which the drawable covers the viewport. */
    public static float fitScale(float drawableWidth, float drawableHeight, float viewportWidth, float viewportHeight) {
        if (drawableWidth <= 0f || drawableHeight <= 0f) {
            return 0f;
        }
        return Math.max(viewportWidth / drawableWidth, viewportHeight / drawableHeight);
    }

    /** Moves a coordinate so the point under the old focus ends up under the new focus at the new scale. */
    public static float scaleAround(float value, float oldScale, float newScale, float oldFocus, float newFocus) {
        if (oldScale == 0f) {
            return value;
        }
        return newFocus + (value - oldFocus) * (newScale / oldScale);
    }

    /**
     * Keeps one axis consistent: the image (centred at {@code translate}, {@code imageSize} long) covers the
     * viewport [viewStart, viewEnd] or is centred in it when shorter, and the window of
     * {@code windowSize} stays inside both image and viewport. Writes translation, window start and
     * window end into {@code out}.
     */
    public static void constrainAxis(float translate, float imageSize, float windowStart, float windowSize,
            float viewStart, float viewEnd, float[] out) {
        float viewSize = viewEnd - viewStart;
        float t = translate - imageSize / 2f;
        if (imageSize <= viewSize) {
            t = viewStart + (viewSize - imageSize) / 2f;
        } else {
            if (t > viewStart) {
                t = viewStart;
            }
            if (t + imageSize < viewEnd) {
                t = viewEnd - imageSize;
            }
        }
        float lo = Math.max(viewStart, t);
        float hi = Math.min(viewEnd, t + imageSize);
        float size = Math.min(windowSize, Math.max(0f, hi - lo));
        float start = windowStart;
        if (start < lo) {
            start = lo;
        }
        if (start + size > hi) {
            start = hi - size;
        }
        out[0] = t + imageSize / 2f;
        out[1] = start;
        out[2] = start + size;
    }

    // ---------------------------------------------------------------- LUT

    public static short[] toShortArray(double[] values) {
        short[] out = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (short) Math.round(values[i]);
        }
        return out;
    }

    /**
     * Linear interpolation of y over x (x ascending) at each query point; points outside x take
     * the end values.
     */
    public static double[] interpolateLut(short[] x, short[] y, double[] query) {
        double[] out = new double[query.length];
        int n = Math.min(x.length, y.length);
        for (int q = 0; q < query.length; q++) {
            double v = query[q];
            if (n == 0) {
                out[q] = 0;
            } else if (v <= x[0]) {
                out[q] = y[0];
            } else if (v >= x[n - 1]) {
                out[q] = y[n - 1];
            } else {
                int i = 1;
                while (i < n && x[i] < v) {
                    i++;
                }
                double x0 = x[i - 1], x1 = x[i];
                out[q] = x1 == x0 ? y[i] : y[i - 1] + (y[i] - y[i - 1]) * (v - x0) / (x1 - x0);
            }
        }
        return out;
    }

    /** y at {@code at}, extended linearly from the last two points of x/y. */
    public static double extrapolateTail(short[] x, short[] y, int at) {
        int n = Math.min(x.length, y.length);
        if (n == 0) {
            return 0;
        }
        if (n == 1 || x[n - 1] == x[n - 2]) {
            return y[n - 1];
        }
        double slope = (double) (y[n - 1] - y[n - 2]) / (x[n - 1] - x[n - 2]);
        return y[n - 1] + slope * (at - x[n - 1]);
    }
}
