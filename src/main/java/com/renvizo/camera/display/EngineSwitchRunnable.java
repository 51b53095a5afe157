package com.renvizo.camera.display;

/**
 * Replaces the display's camera engine by one of another type and opens the same camera, lens and
 * frame rate on it.
 */
public final class EngineSwitchRunnable implements Runnable {
    public final BaseCameraDisplay display;
    public final int engineType;
    public final int cameraIndex;
    public final int lensType;
    public final int fps;

    public EngineSwitchRunnable(BaseCameraDisplay display, int engineType, int cameraIndex, int lensType, int fps) {
        this.display = display;
        this.engineType = engineType;
        this.cameraIndex = cameraIndex;
        this.lensType = lensType;
        this.fps = fps;
    }

    @Override
    public void run() {
        display.switchEngine(engineType, cameraIndex, lensType, fps);
    }
}
