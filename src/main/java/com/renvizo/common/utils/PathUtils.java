package com.renvizo.common.utils;

import java.io.File;

/** The app's base directory for captured files. */
public final class PathUtils {
    public static File baseDir = null;

    static {
        try {
            baseDir = AppUtils.getContext().getFilesDir();
        } catch (RuntimeException ignored) {
            // no context yet
        }
    }

    private PathUtils() {
    }
}
