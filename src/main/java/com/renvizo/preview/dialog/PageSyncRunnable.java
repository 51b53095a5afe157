package com.renvizo.preview.dialog;

/** After the tabs are rebuilt and laid out, the pages show the fittings applied now. */
public final class PageSyncRunnable implements Runnable {
    public final PhotoEditDialogFragment fragment;

    public PageSyncRunnable(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isDestroyed) {
            fragment.applyEffectInfo(fragment.mediaEffectInfo);
        }
    }
}
