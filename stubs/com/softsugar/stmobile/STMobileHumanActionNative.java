/*
 * Stand-in for SoftSugar's STMobileHumanActionNative (native face and body detector, not served):
 * detection runs on no model and finds nobody, so every frame yields an empty human action.
 */
package com.softsugar.stmobile;

import com.softsugar.stmobile.model.STHumanAction;

public class STMobileHumanActionNative {
    private STHumanAction lastAction = new STHumanAction();

    /** Detects faces and bodies in an image buffer; returns 0 (success) with nothing found. */
    public int nativeHumanActionDetectPtr(byte[] imageData, int imageFormat, long detectConfig, int rotate,
                                          int imageWidth, int imageHeight) {
        lastAction = new STHumanAction();
        return 0;
    }

    /** Result of the last detection. */
    public STHumanAction getNativeHumanAction() {
        return lastAction;
    }
}
