package com.renvizo.preview;

import com.renvizo.preview.ai.AIRecognitionManager;

/**
 * The AI filter's icon animation on the filter button: while it runs, the old icon's URL is kept
 * to show; the recognition manager tells whether a recommendation is on screen.
 */
public final class AiFilterController {
    public AIRecognitionManager recognitionManager;
    public String pendingOldIconUrl;
}
