/*
 * Forms one step of a chain over the media list. It writes the border bitmap for the media at
 * index to a new PNG and points that media's fitting config at the file. It then hands index + 1
 * back to the editor's applyConfigsRecursive on the UI thread, which continues the chain up to the
 * callback.
 */
package com.renvizo.preview;

import android.graphics.Bitmap;

import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.utils.border.FittingConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Saves the drawn outer border of one media (a PNG in the editor's cache) as its fitting's
 * custom bitmap, then goes on with the next media on the UI thread.
 */
public final class BitmapSaveRunnable implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int index;
    public final Bitmap bitmap;
    public final FittingConfig config;
    public final List<MediaEffectInfo> list;
    public final List<FittingConfig> configs;
    public final ImportEditActivityV2.CompletionCallback callback;

    public BitmapSaveRunnable(ImportEditActivityV2 activity, int index, Bitmap bitmap, FittingConfig config,
                              List<MediaEffectInfo> list, List<FittingConfig> configs, ImportEditActivityV2.CompletionCallback callback) {
        this.activity = activity;
        this.index = index;
        this.bitmap = bitmap;
        this.config = config;
        this.list = list;
        this.configs = configs;
        this.callback = callback;
    }

    @Override
    public final void run() {
        File dir = new File(activity.getCacheDir(), "out_border");
        // The result of mkdirs is not checked. If the directory is missing, opening the stream
        // throws and the catch below handles it.
        dir.mkdirs();
        // The time stamp plus index keeps names apart across saves; index 3 gives
        // border_<millis>_3.png.
        File file = new File(dir, "border_" + System.currentTimeMillis() + "_" + index + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            config.setCustomBitmapPath(file.getPath());
            config.setIsNewBorder(false);
        } catch (IOException e) {
            logging.AppLogger.logError("ImportEditActivityV2", "save out border failed", e);
        }
        // Runs whether or not the save worked, so one failed border does not stop the remaining
        // media.
        activity.runOnUiThread(() -> activity.applyConfigsRecursive(index + 1, list, configs, callback));
    }
}
