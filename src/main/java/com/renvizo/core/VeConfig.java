/*
 * Loads the Config described by config.json in the directory derived from a path, parses it with
 * Gson and memoizes it by that path. Later calls with the same path return the same object without
 * reading the file again.
 */
package com.renvizo.core;

import android.text.TextUtils;

import AppLogger.LogMessageBuilder;
import AppLogger.LogUtils;
import AppLogger.Logger;

import com.google.gson.Gson;
import com.renvizo.common.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public final class VeConfig {
    public static final HashMap cache = new HashMap();
    public static final Gson gson = new Gson();

    public static Config getConfig(String path) {
        Config config = (Config) cache.get(path);
        if (config == null) {
            String configPath = LogUtils.join(LogMessageBuilder.getDir(path), File.separator, "config.json");
            // Relative paths go through the one-argument readText, and absolute ones are read as
            // UTF-8.
            String json = !configPath.startsWith("/") ? FileUtils.readText(configPath) : FileUtils.readText(configPath, "utf-8");
            Logger.debug("VeConfig", LogMessageBuilder.build("json:", json, ",path:", path), null);
            // A failed read is not cached, so the next call with that path tries the file again.
            if (TextUtils.isEmpty(json)) {
                throw new RuntimeException("Resource not found");
            }
            config = gson.fromJson(json, Config.class);
            cache.put(path, config);
        }
        return config;
    }

    public static class Config implements Serializable {

        public String name;
        public String style;
        public String type;
        public String version;
    }
}
