package com.renvizo.preview.adapter;

import com.renvizo.preview.ai.AIRecognitionView;

/** Hides the AI recognition result after it has been shown for a while. */
public final class AutoHideTask implements Runnable {
    private final AIRecognitionView view;

    public AutoHideTask(AIRecognitionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.autoHideTask = null;
        view.hideAll();
    }
}
