/*
 * Reacts when the camera display finishes a switch or open: it clears the switching flag, tells
 * the activity the camera is ready, passes the new preview size to PictureFilter, restores the
 * flash mode, refreshes mCameraController and mCameraInfo, and then hands the UI work to
 * CameraChangedRunnable. A failed switch only marks the camera as ready.
 */
package com.renvizo.preview;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.camera.size.Size;
import com.renvizo.preview.utils.PictureFilter;

import support.MiscUtils;

public final class CameraChangedListener implements BaseCameraDisplay.CameraChangedListener {
    public final PreviewActivity previewActivity;
    // Cleared after the first camera change has been handled.
    public boolean initialCallbackPending;

    public CameraChangedListener(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
        this.initialCallbackPending = true;
    }

    @Override
    public final void onChanged(boolean isBack) {
        this.previewActivity.mSwitchingCamera = false;
        this.previewActivity.mIsBackCamera = isBack;
        this.previewActivity.onCameraReady();
        this.previewActivity.onCameraSwitched();
        BaseCameraDisplay cameraDisplay = this.previewActivity.mCameraView.getCameraDisplay();
        Size size;
        if (cameraDisplay.cameraEngine == null) {
            size = null;
        } else {
            size = new Size(cameraDisplay.cameraEngine.previewWidth, cameraDisplay.cameraEngine.previewHeight);
        }
        // The size reaches PictureFilter both as fields and as message 19 carrying a Point of
        // width and height; with no controller nothing is set, and with no handler only the fields
        // are set.
        if (size != null) {
            PictureFilter pictureFilter = this.previewActivity.mPictureFilter;
            int width = size.getWidth();
            int height = size.getHeight();
            pictureFilter.previewWidth = width;
            pictureFilter.previewHeight = height;
            Handler handler = pictureFilter.mainHandler;
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = new Point(width, height);
                message.what = 19;
                pictureFilter.mainHandler.sendMessage(message);
            }
        }
        MiscUtils.logBoolean("onChanged isBack = ", isBack, "PreviewActivity", null);
        PreviewActivity previewActivity = this.previewActivity;
        // With flash on, take mode 1 uses a continuous torch and other modes use "on"; with flash
        // off it is "off".
        if (previewActivity.mFlashOn) {
            if (previewActivity.mTakeMode == 1) {
                previewActivity.mCameraView.setFlashMode("torch");
            } else {
                previewActivity.mCameraView.setFlashMode("on");
            }
        } else {
            previewActivity.mCameraView.setFlashMode("off");
        }
        // Both must be set before CameraChangedRunnable, which reads mCameraController.cameraInfo;
        // if onChanged already runs on the UI thread, runOnUiThread executes the runnable at once,
        // before notifyCameraChanged.
        previewActivity.mCameraController = previewActivity.mCameraView.getCameraDisplay().cameraEngine;
        previewActivity.mCameraInfo = previewActivity.cameraInfoOf(previewActivity.mCameraController);
        previewActivity.runOnUiThread(new CameraChangedRunnable(this, isBack));
        this.previewActivity.notifyCameraChanged(isBack);
    }

    public final void onSwitchFailed() {
        this.previewActivity.onCameraReady();
    }
}
