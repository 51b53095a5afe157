package com.renvizo.camera.display;

import com.renvizo.camera.engine.CameraEngine;

/**
 * Run as a render task after an engine switch: when the new engine has the same camera open, the
 * old zoom, exposure index, exposure time and exposure lock are put back on it.
 */
public final class EngineSettingsRunnable implements Runnable {
    public final BaseCameraDisplay display;
    public final String cameraId;
    public final float previewZoom;
    public final float zoomValue;
    public final boolean autoExposureLock;
    public final int exposureIndex;
    public final long exposureTimeMicro;

    public EngineSettingsRunnable(BaseCameraDisplay display, String cameraId, float previewZoom, float zoomValue,
                                  boolean autoExposureLock, int exposureIndex, long exposureTimeMicro) {
        this.display = display;
        this.cameraId = cameraId;
        this.previewZoom = previewZoom;
        this.zoomValue = zoomValue;
        this.autoExposureLock = autoExposureLock;
        this.exposureIndex = exposureIndex;
        this.exposureTimeMicro = exposureTimeMicro;
    }

    @Override
    public void run() {
        CameraEngine engine = display.cameraEngine;
        if (engine == null || !engine.opened) {
            return;
        }
        if (cameraId != null && engine.cameraId != null && !cameraId.equals(engine.cameraId)) {
            return;
        }
        engine.exposureTimeMicro = exposureTimeMicro;
        engine.setZoom(zoomValue, null);
        engine.setExposureIndex(exposureIndex);
        if (autoExposureLock) {
            engine.setAutoExposureLock(true);
        }
    }
}
