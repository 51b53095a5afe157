package com.sensetime.renderlib;

/**
 * Loads the render library's native code once per process.
 */
public final class LoadLibraries {
    public static final String LIBRARY = "st_renderlib";
    private static boolean loaded;

    private LoadLibraries() {
    }

    public static synchronized void loadOnce() {
        if (loaded) {
            return;
        }
        System.loadLibrary(LIBRARY);
        loaded = true;
    }
}
