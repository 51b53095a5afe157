/*
 * Refreshes the camera-dependent UI and settings on the UI thread after CameraChangedListener
 * reports a camera change. It records the new facing in CameraState, updates the flash buttons
 * and, only when the facing differs from the view model's, re-applies the stored exposure, ISO,
 * shutter and colour settings to the new camera. On the listener's first change it also applies
 * the controller's settings once the controller is open. It relies on CameraChangedListener having
 * set mCameraController and mCameraInfo before posting it.
 */
package com.renvizo.preview;

import android.content.res.ColorStateList;
import android.view.View;

import com.renvizo.camera.CameraView;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.bean.CameraConfig;
import com.renvizo.preview.fragment.BaseSkinFragment;
import com.renvizo.preview.fragment.FocusViewRefreshRunnable;
import com.renvizo.preview.utils.CameraState;
import com.renvizo.preview.viewmodel.PreviewViewModel;

import adjust.AdjustValue;
import camerainfo.CameraInfo;
import support.BuilderUtils;
import com.renvizo.camera.engine.CameraEngine;
import support.LogUtils;

public final class CameraChangedRunnable implements Runnable {
    public final CameraChangedListener listener;
    public final boolean isBack;

    public CameraChangedRunnable(CameraChangedListener listener, boolean isBack) {
        this.listener = listener;
        this.isBack = isBack;
    }

    @Override
    public final void run() {
        // The shared CameraState is updated before any UI refresh below.
        CameraState.Holder.INSTANCE.isBack = this.isBack;
        this.listener.previewActivity.refreshCameraUi();
        BaseSkinFragment baseSkinFragment = this.listener.previewActivity.mSkinFragment;
        // The UI part is skipped while the skin fragment is missing or detached; the first-change
        // settings at the end still run.
        if (baseSkinFragment != null && baseSkinFragment.isAdded()) {
            PreviewActivity previewActivity = this.listener.previewActivity;
            CameraEngine cameraController = previewActivity.mCameraController;
            CameraInfo cameraInfo = previewActivity.cameraInfoOf(cameraController);
            PreviewPanelController previewPanelController = previewActivity.mPanelController;
            previewPanelController.getClass();
            int cameraType = cameraController.getEngineType();
            boolean shutterAdjustable = true;
            // Flash is disabled when cameraType is 0 and the current facing lacks flash: facing 1
            // checks backFlashSupported and facing 2 checks frontFlashSupported. Disabled buttons
            // get the disabled tint and getFlashIcon(true); otherwise they are enabled and redrawn
            // from mFlashOn.
            if (cameraType == 0 && cameraController.facing == 1 && !cameraController.capability.hasFlash || cameraType == 0 && cameraController.facing == 2 && !cameraController.capability.hasFlash) {
                ColorStateList disabledTint = ColorStateList.valueOf(previewPanelController.getColor(R.color.preview_func_item_disabled));
                View flashButton = previewPanelController.mIvFlash;
                if (flashButton != null) {
                    flashButton.setEnabled(false);
                    previewPanelController.mIvFlash.setImageTintList(disabledTint);
                    previewPanelController.mIvFlash.setImageResource(PreviewPanelController.getFlashIcon(true));
                }
                View flashButton2 = previewPanelController.mIvFlash2;
                if (flashButton2 != null) {
                    flashButton2.setEnabled(false);
                    previewPanelController.mIvFlash2.setImageTintList(disabledTint);
                    previewPanelController.mIvFlash2.setImageResource(PreviewPanelController.getFlashIcon(true));
                }
            } else {
                View flashButton = previewPanelController.mIvFlash;
                if (flashButton != null) {
                    flashButton.setEnabled(true);
                }
                View flashButton2 = previewPanelController.mIvFlash2;
                if (flashButton2 != null) {
                    flashButton2.setEnabled(true);
                }
                previewPanelController.updateFlashState(previewPanelController.mPreviewActivity.mFlashOn);
            }
            this.listener.previewActivity.mSkinFragment.onCameraSwitched();
            // The view model stores 0 when isBack is true and 1 otherwise; the settings block runs
            // only when this differs from the stored value, so a repeated report for the same
            // camera skips it.
            int facing = !this.isBack ? 1 : 0;
            PreviewViewModel previewViewModel = previewActivity.previewViewModel;
            if (facing != previewViewModel.cameraFacing) {
                previewViewModel.cameraFacing = facing;
                previewActivity.mCameraInfo = cameraInfo;
                CameraConfig cameraConfig = previewActivity.getCameraConfig();
                CameraInfo currentInfo = previewActivity.mCameraInfo;
                if (currentInfo != null) {
                    cameraConfig.setCameraInfo(currentInfo);
                }
                // Falls back to the display's controller when mCameraController is null.
                CameraEngine controller = previewActivity.mCameraController;
                if (controller == null) {
                    controller = previewActivity.mCameraView.getCameraDisplay().cameraEngine;
                }
                // A non-default exposure that differs from the controller's compensation is turned
                // back into a ratio: positive values divide by maxExposure, others by minExposure
                // with the sign flipped. A maxExposure of 0 or less becomes 20 and a minExposure
                // of 0 or more becomes -20, so 10 gives 0.5 and -10 gives -0.5, the inverse of
                // PreviewCaptureCallback.onExposureChanged.
                if (!cameraConfig.isExposureDefault() && Float.compare(cameraConfig.getExposureValue(), controller.exposureIndex) != 0) {
                    long exposureValue = cameraConfig.getExposureValue();
                    CameraEngine controller2 = previewActivity.mCameraController;
                    if (controller2 == null) {
                        controller2 = previewActivity.mCameraView.getCameraDisplay().cameraEngine;
                    }
                    CameraInfo info = previewActivity.cameraInfoOf(controller2);
                    int maxExposure = info.maxExposure;
                    int minExposure = info.minExposure;
                    if (maxExposure <= 0) {
                        maxExposure = 20;
                    }
                    if (minExposure >= 0) {
                        minExposure = -20;
                    }
                    if (exposureValue > 0) {
                        controller2.setExposureBias(((float) exposureValue) / maxExposure);
                    } else {
                        controller2.setExposureBias(-(((float) exposureValue) / minExposure));
                    }
                }
                // ISO and shutter are re-applied only when the facing differs from
                // mCameraInfo.lastFacing, ISO is not auto and manual exposure is supported.
                if (facing != previewActivity.mCameraInfo.lastFacing && !cameraConfig.isISOAuto() && previewActivity.previewViewModel.manualExposureSupported) {
                    LogUtils.info("PreviewActivity", "onCameraChanged apply ISO mCameraConfig " + cameraConfig.getISOFractionValue());
                    cameraConfig.onCameraChanged();
                    AdjustValue isoAdjust = previewActivity.mIsoAdjust;
                    PreviewPanelController panelController = previewActivity.mPanelController;
                    if (isoAdjust != null) {
                        isoAdjust.value = cameraConfig.getISOValue();
                        CameraInfo info2 = previewActivity.mCameraInfo;
                        long minIso = isoAdjust.min = info2.minIso;
                        long maxIso = isoAdjust.max = info2.maxIso;
                        PreviewViewModel viewModel = previewActivity.previewViewModel;
                        boolean isoAdjustable;
                        // Manual exposure stays supported only if both ISO limits are positive; a
                        // limit of 0 disables it and skips the ISO update.
                        if (minIso > 0L && maxIso > 0L) {
                            isoAdjustable = true;
                        } else {
                            isoAdjustable = false;
                        }
                        viewModel.manualExposureSupported = isoAdjustable;
                        if (isoAdjustable) {
                            PreviewPanelController.ValueListener valueListener = panelController.getValueAdjustListener();
                            long isoValue = isoAdjust.value;
                            valueListener.updateIsoValue(isoValue, false);
                        }
                    }
                    AdjustValue shutterAdjust = previewActivity.mShutterAdjust;
                    if (shutterAdjust != null) {
                        shutterAdjust.value = cameraConfig.getShutterSpeedValue();
                        shutterAdjust.min = previewActivity.mCameraInfo.minShutter;
                        long maxShutter = shutterAdjust.max = previewActivity.mCameraInfo.maxShutter;
                        PreviewViewModel viewModel = previewActivity.previewViewModel;
                        // The shutter check builds on the ISO result: manual exposure must still
                        // be supported and both shutter limits positive, else it becomes
                        // unsupported; shutterAdjustable starts as true above.
                        if (!viewModel.manualExposureSupported || shutterAdjust.min <= 0L || maxShutter <= 0L) {
                            shutterAdjustable = false;
                        }
                        viewModel.manualExposureSupported = shutterAdjustable;
                        if (shutterAdjustable) {
                            BuilderUtils.appendAndLog(new StringBuilder("iso value = "), shutterAdjust.value, "PreviewActivity", null);
                            PreviewPanelController.ValueListener valueListener = panelController.getValueAdjustListener();
                            long shutterValue = shutterAdjust.value;
                            valueListener.updateShutterValue(shutterValue, false);
                        }
                    }
                }
                // Colour temperature and tone are re-applied for any non-auto colour mode.
                if (!cameraConfig.isColorModeAuto()) {
                    previewActivity.applyColorTemperature(cameraConfig.getColorTemperatureValue());
                    previewActivity.applyTone(cameraConfig.getToneValue());
                }
                // After this, lastFacing equals facing, so the ISO and shutter block runs once per
                // facing change.
                previewActivity.mCameraInfo.lastFacing = facing;
            }
            BaseSkinFragment baseSkinFragment2 = this.listener.previewActivity.mSkinFragment;
            baseSkinFragment2.getClass();
            // With the film skin the focus view refreshes 200 ms later through
            // FocusViewRefreshRunnable; otherwise it is reset and updated at once.
            if (SkinUtils.isFilmSkinEnabled()) {
                View focusView = baseSkinFragment2.mFocusView;
                if (focusView != null) {
                    focusView.postDelayed(new FocusViewRefreshRunnable(baseSkinFragment2), 200L);
                }
            } else if (baseSkinFragment2.mFocusView != null) {
                baseSkinFragment2.resetFocusView();
                baseSkinFragment2.updateFocusView();
            }
            BaseSkinFragment baseSkinFragment3 = previewActivity.mSkinFragment;
            if (baseSkinFragment3.mShowWatermark) {
                baseSkinFragment3.updateWatermark(previewActivity.mWatermark);
            }
        }
        CameraChangedListener cameraChangedListener = this.listener;
        // Runs only on this listener's first change: the flag is cleared before applying, and
        // settings are applied only if the controller is already open, with no retry here when it
        // is not.
        if (cameraChangedListener.initialCallbackPending) {
            cameraChangedListener.initialCallbackPending = false;
            PreviewActivity previewActivity = cameraChangedListener.previewActivity;
            CameraEngine displayEngine = previewActivity.mCameraView.getCameraDisplay().cameraEngine;
            if (displayEngine.opened) {
                previewActivity.applyCameraSettings(displayEngine);
            }
        }
    }
}
