// Stands where the build's generated BuildConfig of the preview module would be (no Gradle here).
package com.renvizo.preview;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.renvizo.preview";
    public static final String BUILD_TYPE = "release";

    private BuildConfig() {
    }
}
