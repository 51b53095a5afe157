package a4;

import AppLogger.LogMessageBuilder;
import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Logger2 {
    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void info(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void log(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void reportEvent(Object event, Object params) {
        report(event, params);
    }

    /** Saves a live photo (cover image plus its video) to the album under the theme's name. */
    public static void saveMedia(String cover, String videoPath, String themeName) {
        com.renvizo.common.utils.FileUtils.saveLivePhotoToAlbum(themeName, new java.io.File(cover), new java.io.File(videoPath));
    }

    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private Logger2() {
    }
}
