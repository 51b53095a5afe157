package com.renvizo.preview;

import com.renvizo.preview.ai.AIRecognitionManager;

/**
 * The camera-function sheet (AI filter recommendation over the preview): whether it shows, its
 * recognition manager, and whether the lens labels turn with the device.
 */
public final class CameraFuncController {
    public AIRecognitionManager aiRecognitionManager;
    public boolean labelsRotatable = true;
    public boolean showing;
}
