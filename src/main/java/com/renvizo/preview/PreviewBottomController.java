package com.renvizo.preview;

/**
 * The bottom bar's AI environment mode (normal, or an AI scene the recognition picked). Resetting
 * it clears the camera screen's AI mode.
 */
public final class PreviewBottomController {
    public static final int ENVIRONMENT_MODE_NORMAL = 0;

    public final PreviewActivity activity;
    public int aiMode = ENVIRONMENT_MODE_NORMAL;
    public boolean needResetAiState;

    public PreviewBottomController(PreviewActivity activity) {
        this.activity = activity;
    }

    public void onEnvironmentModeReset() {
        aiMode = ENVIRONMENT_MODE_NORMAL;
        PreviewActivity.currentMode = ENVIRONMENT_MODE_NORMAL;
        needResetAiState = false;
    }
}
