package com.renvizo.preview.utils;

import com.renvizo.preview.widget.CollageReturnProgressView;

/**
 * The app's runnables merged into one class, picked by index (4: a collage return overlay's image
 * is ready; the action runs if the overlay still stands for the pending task at that path).
 */
public final class CloudImageReadyCallback implements Runnable {
    public final Object target;
    public final int index;
    public final String tag;
    public final Runnable action;

    public CloudImageReadyCallback(Object target, int index, String tag, Runnable action) {
        this.target = target;
        this.index = index;
        this.tag = tag;
        this.action = action;
    }

    @Override
    public void run() {
        if (index == 4 && ((CollageReturnProgressView) target).matchesPending(tag)) {
            action.run();
        }
    }
}
