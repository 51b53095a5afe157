package com.renvizo.preview.utils;

import com.renvizo.preview.bean.SizeRatio;

/**
 * Ratio codes as digit pairs, width first (34 is 3:4 portrait, 43 is 4:3, 916 is 9:16, 169 is
 * 16:9, 11 is 1:1, 23 is 2:3, 32 is 3:2, 235 is 2.35:1).
 */
public final class RatioUtils {
    public static final int DEFAULT_TYPE = 0;
    private static final int[] CODES = {34, 43, 916, 169, 11, 23, 32, 235};

    private RatioUtils() {
    }

    /** The same ratio turned by 90 degrees: 34 gives 43, 916 gives 169, 11 stays. */
    public static int rotateRatio(int ratio) {
        switch (ratio) {
            case 34: return 43;
            case 43: return 34;
            case 916: return 169;
            case 169: return 916;
            case 23: return 32;
            case 32: return 23;
            default: return ratio;
        }
    }

    /** Portrait and landscape forms swap; used when the front camera is held sideways. */
    public static int flipRatio(int ratio) {
        return rotateRatio(ratio);
    }

    /** Width over height of a ratio code: 34 gives 0.75, 169 gives 1.78, 235 gives 2.35. */
    public static float widthOverHeight(int ratio) {
        switch (ratio) {
            case 34: return 3f / 4f;
            case 43: return 4f / 3f;
            case 916: return 9f / 16f;
            case 169: return 16f / 9f;
            case 23: return 2f / 3f;
            case 32: return 3f / 2f;
            case 235: return 2.35f;
            default: return 1f;
        }
    }

    /**
     * Height over width of the ratio as shown in the given orientation (2 is portrait, where the
     * code is read as is; other orientations show it turned). With swap the code is turned first.
     */
    public static float getRatio(int ratio, int orientation, boolean swap) {
        int code = swap ? rotateRatio(ratio) : ratio;
        if (orientation != 2) {
            code = rotateRatio(code);
        }
        return 1f / widthOverHeight(code);
    }

    /** The supported ratio nearest to width:height, with that ratio's code. */
    public static SizeRatio fitRatio(int width, int height, int type) {
        float wh = (float) width / height;
        int best = CODES[0];
        for (int code : CODES) {
            if (Math.abs(widthOverHeight(code) - wh) < Math.abs(widthOverHeight(best) - wh)) {
                best = code;
            }
        }
        return new SizeRatio(width, height, best);
    }
}
