package com.renvizo.preview.utils;

/**
 * Ratio codes as digit pairs (916 for 9:16, 169 for 16:9, 34 for 3:4, 43 for 4:3).
 */
public final class VideoRatioUtils {

    private VideoRatioUtils() {
    }

    /** The ratio the front camera shows in landscape: portrait ratios turn, others stay. */
    public static int getFrontLandRatio(int videoRatio) {
        switch (videoRatio) {
            case 916:
                return 169;
            case 34:
                return 43;
            default:
                return videoRatio;
        }
    }
}
