package com.renvizo.preview.dialog;

/**
 * Keys of the borders whose fitting the panel builds itself: the collage templates, whose key names
 * the collage (as CollageErrorMessages.isCollage reads it).
 */
public final class FittingKeys {

    private FittingKeys() {
    }

    public static boolean contains(String key) {
        return key != null && key.contains("collage");
    }
}
