/*
 * Gson model of a composition analysis reply, filled by reflection and then read only through
 * getters. It nests four groups: the chosen method with its guide line and reason; a region given
 * by two corner lists and an origin string; the same region in pixels together with the source
 * image size; and the detected intent with a confidence. Any group or object field missing from
 * the JSON stays null, and any missing primitive stays zero, so callers must check nested objects
 * before using them.
 */
package com.renvizo.preview.ai.composition;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class AICompositionAnalyzeResponse {

    @SerializedName("composition")
    private Composition composition;

    @SerializedName("composition_region")
    private CompositionRegion compositionRegion;

    @SerializedName("composition_region_pixels")
    private CompositionRegionPixels compositionRegionPixels;

    @SerializedName("intent")
    private Intent intent;

    /**
     * Boxed so that a missing key can be told apart from an explicit false.
     */
    @SerializedName("need_crop")
    private Boolean needCrop;

    public Composition getComposition() {
        return composition;
    }

    public CompositionRegion getCompositionRegion() {
        return compositionRegion;
    }

    public CompositionRegionPixels getCompositionRegionPixels() {
        return compositionRegionPixels;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * A missing flag counts as true: null gives true, true gives true, and only an explicit false
     * gives false.
     */
    public boolean isNeedCrop() {
        return needCrop == null || needCrop;
    }

    @Keep
    public static class Composition {

        @SerializedName("guide_line")
        private String guideLine;

        @SerializedName("method")
        private String method;

        @SerializedName("reason")
        private String reason;

        public String getGuideLine() {
            return guideLine;
        }

        public String getMethod() {
            return method;
        }

        public String getReason() {
            return reason;
        }
    }

    /**
     * The corner lists are returned as given, and their length is never checked here, so callers
     * must validate them before indexing.
     */
    @Keep
    public static class CompositionRegion {

        @SerializedName("bottom_left")
        private List<Float> bottomLeft;

        @SerializedName("origin")
        private String origin;

        @SerializedName("top_right")
        private List<Float> topRight;

        public List<Float> getBottomLeft() {
            return bottomLeft;
        }

        public String getOrigin() {
            return origin;
        }

        public List<Float> getTopRight() {
            return topRight;
        }
    }

    /**
     * Pixel form of the region: width and height are floats, while image_width and image_height
     * are ints. A missing number stays 0, so any division by the image size needs a guard.
     */
    @Keep
    public static class CompositionRegionPixels {

        @SerializedName("bottom_left")
        private List<Float> bottomLeft;

        @SerializedName("height")
        private float height;

        @SerializedName("image_height")
        private int imageHeight;

        @SerializedName("image_width")
        private int imageWidth;

        @SerializedName("origin")
        private String origin;

        @SerializedName("top_right")
        private List<Float> topRight;

        @SerializedName("width")
        private float width;

        public List<Float> getBottomLeft() {
            return bottomLeft;
        }

        public float getHeight() {
            return height;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public String getOrigin() {
            return origin;
        }

        public List<Float> getTopRight() {
            return topRight;
        }

        public float getWidth() {
            return width;
        }
    }

    /**
     * confidence is a primitive float, so a missing value reads as 0 rather than null.
     */
    @Keep
    public static class Intent {

        @SerializedName("confidence")
        private float confidence;

        @SerializedName("photo_intent")
        private String photoIntent;

        @SerializedName("subject_type")
        private String subjectType;

        public float getConfidence() {
            return confidence;
        }

        public String getPhotoIntent() {
            return photoIntent;
        }

        public String getSubjectType() {
            return subjectType;
        }
    }
}
