package com.renvizo.preview;

import com.renvizo.preview.fragment.MaterialPickDialogFragment;

import applog.AppLogger;

/** The import picker opened from the large-image viewer: tells the log when it shows and hides. */
public final class ImportPickCallback implements MaterialPickDialogFragment.PickStateListener {
    public final LargeImageActivity activity;

    public ImportPickCallback(LargeImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
        AppLogger.info("LargeImageActivity", "import picker shown", null);
    }

    @Override
    public void onHidden() {
        AppLogger.info("LargeImageActivity", "import picker hidden, finishing = " + activity.isFinishing(), null);
    }
}
