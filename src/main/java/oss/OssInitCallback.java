/*
 * Tuning shared by the carousel scrollers: how many screen widths' worth of time a full hand
 * swipe lasts, relative to the automatic slide.
 */
package oss;

public final class OssInitCallback {
    public static float slipDurationFactor = 1.0f;

    private OssInitCallback() {
    }
}
