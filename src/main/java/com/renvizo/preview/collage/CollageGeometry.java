/*
 * Immutable, serializable description of a collage's shape: whether cropping is enabled, whether
 * the original is included, the input and output ratios, and whether a template is required.
 * fromInfo returns a stored geometry or a default one (crop on, original on, 4:3 in, 2:3 out,
 * template required). fromFittingConfig reads the collage settings from a FittingConfig, and any
 * missing or unparseable value falls back to the default. Ratio parses "w:h" text into a reduced,
 * bounded pair, and needsCrop measures how far a source's aspect is from the input ratio.
 */
package com.renvizo.preview.collage;

import androidx.annotation.Nullable;

import com.renvizo.preview.utils.border.FittingConfig;

import java.io.Serializable;

public final class CollageGeometry implements Serializable {
    public static final Ratio DEFAULT_INPUT_RATIO = new Ratio(4, 3);
    public static final Ratio DEFAULT_OUTPUT_RATIO = new Ratio(2, 3);
    public final boolean cropEnabled;
    public final boolean includeOriginal;
    public final Ratio inputRatio;
    public final Ratio outputRatio;
    public final boolean templateRequired;

    public CollageGeometry(boolean cropEnabled, boolean includeOriginal, Ratio inputRatio, Ratio outputRatio, boolean templateRequired) {
        this.cropEnabled = cropEnabled;
        this.includeOriginal = includeOriginal;
        this.inputRatio = inputRatio;
        this.outputRatio = outputRatio;
        this.templateRequired = templateRequired;
    }

    public static CollageGeometry fromInfo(CollageInfo info) {
        return info.geometry != null
                ? info.geometry
                : new CollageGeometry(true, true, DEFAULT_INPUT_RATIO, DEFAULT_OUTPUT_RATIO, true);
    }

    public static CollageGeometry fromFittingConfig(@Nullable FittingConfig config) {
        // The collage config comes from the config's own dependsConfig when present, and otherwise
        // from its template resource's dependsConfig.
        FittingConfig.DependsConfig depends = config == null ? null : config.getDependsConfig();
        if (depends == null && config != null && config.getTemplateResource() != null) {
            depends = config.getTemplateResource().getDependsConfig();
        }
        FittingConfig.CollageConfig collage = depends == null ? null : depends.collage;
        // A template exists when either the config's template URL or the template resource's
        // remote URL is non-blank; a null config means no template.
        boolean hasTemplate = config != null && (CollageGeometry.isNotBlank(config.getTemplateUrl()) || config.getTemplateResource() != null && CollageGeometry.isNotBlank(config.getTemplateResource().getRemoteUrl()));
        // Only an explicit FALSE turns cropping or inclusion off; null, and a missing collage
        // section, keep them on.
        return new CollageGeometry(
                collage == null || !Boolean.FALSE.equals(collage.cropEnabled),
                collage == null || !Boolean.FALSE.equals(collage.includeOriginal),
                CollageGeometry.Ratio.parse(collage == null ? null : collage.inputRatio, DEFAULT_INPUT_RATIO),
                CollageGeometry.Ratio.parse(collage == null ? null : collage.outputRatio, DEFAULT_OUTPUT_RATIO),
                hasTemplate
        );
    }

    /**
     * Deviation is 1 minus the smaller-over-larger aspect ratio. For a 4:3 target, 1920x1080 gives
     * 1 - 1.333/1.778 = 0.25 > 0.1, so it crops, while 4000x3000 gives 0 and doesn't. Unknown
     * sizes keep the deviation at 1, so they always crop when cropping is enabled.
     */
    public final boolean needsCrop(int sourceWidth, int sourceHeight) {
        if (cropEnabled) {
            double targetAspect = inputRatio.getAspect();
            double deviation = 1.0;
            if (sourceWidth > 0 && sourceHeight > 0) {
                double sourceAspect = (double) sourceWidth / sourceHeight;
                deviation = 1.0 - (sourceAspect > targetAspect ? targetAspect / sourceAspect : sourceAspect / targetAspect);
            }
            if (deviation > 0.1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static final class IntTriple {
        public final int first;
        public final int second;
        public final int third;

        public IntTriple(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    public static final class Ratio implements Serializable {
        public final int width;
        public final int height;

        public Ratio(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Needs exactly two integer terms; the -1 split limit keeps a trailing empty part, so "3:"
         * fails on parseInt and "1:2:3" fails the length check. "8:6" is reduced by gcd 2 to 4:3.
         * The result must have both terms at most 2048 and an aspect between 1/32 and 32, or the
         * fallback is returned.
         */
        public static Ratio parse(@Nullable String text, Ratio fallback) {
            if (text != null) {
                String[] parts = text.trim().split(":", -1);
                if (parts.length == 2) {
                    try {
                        int width = Integer.parseInt(parts[0].trim());
                        int height = Integer.parseInt(parts[1].trim());
                        if (width > 0 && height > 0) {
                            int divisor = Ratio.gcd(width, height);
                            width /= divisor;
                            height /= divisor;
                            double aspect = (double) width / height;
                            if (width <= 2048 && height <= 2048 && aspect >= 0.03125 && aspect <= 32.0) {
                                return new Ratio(width, height);
                            }
                        }
                    } catch (NumberFormatException e) {
                        return fallback;
                    }
                }
            }
            return fallback;
        }

        /**
         * Euclid's algorithm; parse only calls it with positive values, so the result is positive.
         */
        private static int gcd(int a, int b) {
            while (b != 0) {
                int next = b;
                b = a % b;
                a = next;
            }
            return a;
        }

        /**
         * Returns the largest whole multiple of this ratio that fits the box. For 4:3 in 1000x700,
         * min(1000/4, 700/3) = min(250, 233) = 233, which gives 932x699. Negative sizes count as
         * 0, and a box smaller than one ratio unit gives 0x0.
         */
        public final int[] fitWithin(int width, int height) {
            int safeWidth = Math.max(0, width);
            int safeHeight = Math.max(0, height);
            int scale = Math.min(safeWidth / this.width, safeHeight / this.height);
            return new int[]{this.width * scale, this.height * scale};
        }

        public final double getAspect() {
            return (double) width / height;
        }
    }
}
