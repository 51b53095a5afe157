package com.sensetime.renderlib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Log hub of the render library: messages at or above the set level go to every registered
 * callback.
 */
public final class RlLogUtil {
    public static final int LOG_LEVEL_D = 3;
    public static final int LOG_LEVEL_I = 4;
    public static final int LOG_LEVEL_W = 5;
    public static final int LOG_LEVEL_E = 6;

    /** Receives the library's log lines. */
    public interface ILogCallback {
        void onReceiveLog(int logLevel, String tag, String content);
    }

    private static final Map<String, ILogCallback> CALLBACKS = new LinkedHashMap<>();
    private static int logLevel = LOG_LEVEL_I;

    private RlLogUtil() {
    }

    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized int getLogLevel() {
        return logLevel;
    }

    public static synchronized void registerLogCB(String name, ILogCallback callback) {
        CALLBACKS.put(name, callback);
    }

    public static synchronized void unregisterLogCB(String name) {
        CALLBACKS.remove(name);
    }

    /** Hands one log line to the callbacks when its level passes the set level. */
    public static void log(int level, String tag, String content) {
        ILogCallback[] callbacks;
        synchronized (RlLogUtil.class) {
            if (level < logLevel) {
                return;
            }
            callbacks = CALLBACKS.values().toArray(new ILogCallback[0]);
        }
        for (ILogCallback callback : callbacks) {
            callback.onReceiveLog(level, tag, content);
        }
    }
}
