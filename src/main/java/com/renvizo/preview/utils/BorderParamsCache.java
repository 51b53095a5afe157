package com.renvizo.preview.utils;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.preview.utils.border.FittingCustomParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import logging.AppLogger;

/**
 * The custom params a user confirmed for a border, one cache file per border resource key (the
 * key is the file's name) under the app's files.
 */
public final class BorderParamsCache {
    private static final BorderParamsCache INSTANCE = new BorderParamsCache();

    public static BorderParamsCache getInstance() {
        return INSTANCE;
    }

    public synchronized void save(String resKey, FittingCustomParams customParams) {
        File dir = new File(AppUtils.getAppContext().getFilesDir(), "border_params");
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, resKey)))) {
            out.writeObject(customParams);
        } catch (Exception e) {
            AppLogger.logError("BorderParamsCache", "save " + resKey, e);
        }
    }
}
