package com.renvizo.preview;

import android.graphics.Bitmap;

/** On the UI thread: a cover made for the old import editor's strip is shown, unless the media order changed since. */
public final class BitmapResultRunnable implements Runnable {
    public final ImportEditActivity activity;
    public final int position;
    public final Bitmap bitmap;
    public final int version;

    public BitmapResultRunnable(ImportEditActivity activity, int position, Bitmap bitmap, int version) {
        this.activity = activity;
        this.position = position;
        this.bitmap = bitmap;
        this.version = version;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing() && version == activity.coverController.version && position < activity.mCoverAdapter.items.size()) {
            activity.mCoverAdapter.setCover(position, bitmap);
        }
    }
}
