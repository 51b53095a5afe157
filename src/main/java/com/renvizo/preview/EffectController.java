package com.renvizo.preview;

import com.renvizo.preview.ai.AIRecognitionManager;

/**
 * The camera screen's effect state: which filter the shots are taken with (their filter source)
 * and a pending AI screenshot request, which takes the next picture result instead of a saved
 * photo. While such a request is pending, capture is refused.
 */
public final class EffectController {
    public volatile boolean aiCapturePending;
    public volatile AIRecognitionManager.ScreenshotCallback screenshotCallback;
    public String filterSource = "";

    public String getFilterSource() {
        return filterSource;
    }

    /** Asks for the next preview picture as a screenshot for the AI recognition. */
    public void requestScreenshot(AIRecognitionManager.ScreenshotCallback callback) {
        screenshotCallback = callback;
        aiCapturePending = callback != null;
    }

    public boolean isBusy() {
        return aiCapturePending && screenshotCallback != null;
    }
}
