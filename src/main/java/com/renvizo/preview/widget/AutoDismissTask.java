package com.renvizo.preview.widget;

import android.view.View;

/** Hides the scroll thumb once it has been left alone for a while (not while dragged). */
public class AutoDismissTask implements Runnable {
    public final ScrollIndicatorView view;

    public AutoDismissTask(ScrollIndicatorView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!view.dragging && view.autoHideEnabled) {
            view.setVisibility(View.GONE);
        }
    }
}
