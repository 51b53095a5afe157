package com.renvizo.preview.utils;

import android.content.Context;

import com.renvizo.common.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the camera module keeps its files, under the app's files directory: downloaded
 * resources by type and key, the bundled default theme, and the in-app album.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** The module's root folder. */
    public static String getRootPath() {
        return dir(new File(AppUtils.getAppContext().getFilesDir(), "preview")).getPath();
    }

    /** The folder of a downloaded resource: {@code root/resource/<type>/<key>}. */
    public static File getResourceDir(String type, String key) {
        return new File(new File(new File(getRootPath(), "resource"), type), key);
    }

    /** The folder of the built-in default theme. */
    public static String getDefaultThemePath() {
        return getResourceDir("theme", "default").getPath();
    }

    /** The folder of the in-app album's files. */
    public static File getAlbumDir() {
        return dir(new File(getRootPath(), "album"));
    }

    /** Copies the bundled asset NAME to TARGET. */
    public static void copyAsset(Context context, String name, File target) throws IOException {
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static File dir(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
