package com.renvizo.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** The app's directories: cache, logs, crash files, feedback zips, saved media. */
public final class StorageUtils {
    public static File internalCacheDirectory = null;
    public static File rootDir = null;

    static {
        try {
            internalCacheDirectory = AppUtils.getContext().getCacheDir();
            rootDir = getRoot();
        } catch (RuntimeException ignored) {
            // no context yet (a plain JVM test): the fields stay null
        }
    }

    private StorageUtils() {
    }

    private static Context context() {
        return AppUtils.getContext();
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getRoot() {
        File root = context().getExternalFilesDir(null);
        return root != null ? root : context().getFilesDir();
    }

    public static String getRootPath() {
        return getRoot().getPath();
    }

    public static File getPrimaryCacheDir() {
        return context().getExternalCacheDir();
    }

    public static File getFallbackCacheDir() {
        return context().getCacheDir();
    }

    public static File getCacheDir() {
        File dir = getPrimaryCacheDir();
        return dir != null ? dir : getFallbackCacheDir();
    }

    public static File getCacheDirectory() {
        return getCacheDir();
    }

    public static File getCacheRoot() {
        return getCacheDir();
    }

    public static File getLogDir() {
        return dir(getRoot(), "log");
    }

    public static File getCrashDir() {
        return dir(getRoot(), "crash");
    }

    public static File getFeedbackDir() {
        return dir(getRoot(), "feedback");
    }

    public static File getPermanentDir() {
        return dir(getRoot(), "permanent");
    }

    public static File getTakeShotStateDir() {
        return dir(getRoot(), "take_shot_state");
    }

    public static File getVideoDir() {
        return new File(getRoot(), "video");
    }

    /** Where saved media goes: the camera folder of the shared pictures directory. */
    @SuppressWarnings("deprecation")
    public static File getSaveDir() {
        return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    public static File getStorageDir() {
        return getSaveDir();
    }
}
