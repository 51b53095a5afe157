package tasks;

import com.renvizo.preview.ai.AIRecognitionView;

/** Closes the AI recognition view's limit tip when its time is up. */
public final class DismissTask implements Runnable {
    private final AIRecognitionView view;

    public DismissTask(AIRecognitionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.dismissTask = null;
        view.hideAll();
    }
}
