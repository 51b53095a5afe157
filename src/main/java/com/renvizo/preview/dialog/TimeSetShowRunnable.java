package com.renvizo.preview.dialog;

/** After layout, the time-watermark panel slides into the photo edit sheet's sub menu. */
public final class TimeSetShowRunnable implements Runnable {
    public final PhotoEditDialogFragment fragment;
    public final int panelHeight;

    public TimeSetShowRunnable(PhotoEditDialogFragment fragment, int panelHeight) {
        this.fragment = fragment;
        this.panelHeight = panelHeight;
    }

    @Override
    public void run() {
        if (!fragment.isDestroyed) {
            fragment.animateShowSubMenu(panelHeight, fragment.subMenuContainer);
        }
    }
}
