package com.renvizo.preview;

import android.graphics.Bitmap;

/** On the UI thread: a cover made for the strip replaces the plain thumbnail, unless the media order changed since. */
public final class CoverBitmapTask implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int index;
    public final Bitmap bitmap;
    public final int version;

    public CoverBitmapTask(ImportEditActivityV2 activity, int index, Bitmap bitmap, int version) {
        this.activity = activity;
        this.index = index;
        this.bitmap = bitmap;
        this.version = version;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.coverAdapter == null || activity.effectExecutor == null
                || version != activity.effectExecutor.version || index >= activity.coverAdapter.items.size()) {
            return;
        }
        activity.coverAdapter.setCover(index, bitmap);
    }
}
