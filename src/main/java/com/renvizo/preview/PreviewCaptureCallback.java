/*
 * Receives the camera pipeline's events for one PreviewActivity and turns them into UI changes,
 * saved media and background jobs, reading and writing the activity's fields directly. Photos take
 * one of two paths: a snapshot is decoded, saved and listed at once, while a full capture is
 * described in a PictureFilter.HandleInfo (effects, size limit, location, exposure data, border)
 * and posted to the PictureFilter handler. A pending AI screenshot request on the EffectController
 * takes priority over both and is answered at most once. Videos pass through
 * onVideoRecordingStart, then onVideoTaken and onVideoRecordingEnd, which hand their file work to
 * single-thread RxJava chains that report back on the main thread.
 */
package com.renvizo.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.renvizo.camera.CameraView;
import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.camera.size.Size;
import com.renvizo.camera.utils.Accelerometer;
import com.renvizo.common.utils.BitmapUtils;
import com.renvizo.common.utils.CommonUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.PathUtils;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.ScreenUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.core.Effect;
import com.renvizo.core.EffectGroup;
import com.renvizo.core.FilterEffect;
import com.renvizo.core.PreviewOnlyEffect;
import com.renvizo.preview.ai.AIRecognitionManager;
import com.renvizo.preview.bean.CameraConfig;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.fragment.BaseSkinFragment;
import com.renvizo.preview.fragment.ShowCameraViewRunnable;
import com.renvizo.preview.utils.ColorwalkHelper;
import com.renvizo.preview.utils.PictureFilter;
import com.renvizo.preview.utils.PreviewUtils;
import com.renvizo.preview.utils.RatioUtils;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.utils.border.FittingStandardProvider;
import com.renvizo.preview.widget.BeautyAdjustLayout;
import com.renvizo.preview.widget.ExpAdjustLayout;
import com.renvizo.preview.widget.RatioSelectView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adjust.AdjustValue;
import capture.CaptureCallback;
import capture.PictureResult;
import capture.RecordingInfo;
import capture.VideoResult;
import recorder.VideoRecorder;
import support.BuilderUtils;
import support.LogUtils;
import support.MiscUtils;

public final class PreviewCaptureCallback extends CaptureCallback {
    public final PreviewActivity previewActivity;

    public PreviewCaptureCallback(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
    }

    /**
     * When a lock engages (locked true), the shutter and ISO adjusters are pinned to their minimums and
     * the panel is refreshed from the camera config before the focus state is updated. Tips change
     * only while the skin fragment is visible.
     */
    @Override
    public final void onLockChanged(boolean locked) {
        PreviewActivity previewActivity = this.previewActivity;
        if (locked) {
            AdjustValue shutterAdjust = previewActivity.mShutterAdjust;
            if (shutterAdjust != null) {
                shutterAdjust.value = shutterAdjust.min;
            }
            AdjustValue isoAdjust = previewActivity.mIsoAdjust;
            if (isoAdjust != null) {
                isoAdjust.value = isoAdjust.min;
            }
            CameraConfig cameraConfig = previewActivity.getCameraConfig();
            previewActivity.mPanelController.applyCameraConfig(cameraConfig);
            PreviewActivity.onFocusStateChanged(previewActivity);
        }
        BaseSkinFragment baseSkinFragment = previewActivity.mSkinFragment;
        if (baseSkinFragment != null && baseSkinFragment.isVisible()) {
            if (locked) {
                View view = previewActivity.mSkinFragment.mLockView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                BaseSkinFragment skinFragment = previewActivity.mSkinFragment;
                int lockStatus = skinFragment.mFocusView.getLockStatus();
                // Lock status 1 shows preview_tips_lockaf, 2 shows preview_tips_lockae, 4 shows
                // preview_tips_lock, and any other status shows an empty tip.
                skinFragment.showTip(lockStatus != 1
                        ? lockStatus != 2 ? lockStatus != 4 ? "" : skinFragment.getString(R.string.preview_tips_lock)
                        : skinFragment.getString(R.string.preview_tips_lockae) : skinFragment.getString(R.string.preview_tips_lockaf),
                        false);
                skinFragment.mLockTipsShown = true;
            } else {
                previewActivity.mSkinFragment.hideTip();
            }
        }
    }

    /**
     * A focus tap clears any lock tip first, but only when the skin fragment is attached, and then
     * lets the activity refresh its focus state.
     */
    @Override
    public final void onFocusClick() {
        LogUtils.trackEvent("shoot_shootPage_focus_click");
        PreviewActivity previewActivity = this.previewActivity;
        BaseSkinFragment baseSkinFragment = previewActivity.mSkinFragment;
        if (baseSkinFragment != null && baseSkinFragment.isAdded()) {
            previewActivity.mSkinFragment.hideTip();
        }
        PreviewActivity.onFocusStateChanged(previewActivity);
    }

    /**
     * Uses the frame frozen during a camera switch as a mask only if it arrived strictly within
     * 300 ms after the switch began. With a start time of 1000 and arrival at 1200 the mask is
     * shown and the camera view made invisible; arrival at 1350 only sets the mask image.
     */
    @Override
    public final void onSwitchCameraBitmapReady(Bitmap bitmap) {
        LogUtils.debug("PreviewActivity", "onSwitchCameraBitmapReady bitmap = " + bitmap, null);
        PreviewActivity previewActivity = this.previewActivity;
        BaseSkinFragment baseSkinFragment = previewActivity.mSkinFragment;
        if (baseSkinFragment != null && baseSkinFragment.isAdded()) {
            BaseSkinFragment baseSkinFragment2 = this.previewActivity.mSkinFragment;
            baseSkinFragment2.getClass();
            baseSkinFragment2.mSwitchBitmapTime = SystemClock.elapsedRealtime();
            ImageView imageView = baseSkinFragment2.mSwitchMaskImage;
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            View view = baseSkinFragment2.mSwitchMask;
            if (view != null) {
                long bitmapTime = baseSkinFragment2.mSwitchBitmapTime;
                long startTime = baseSkinFragment2.mSwitchStartTime;
                if (bitmapTime > startTime && bitmapTime - startTime < 300) {
                    view.setVisibility(View.VISIBLE);
                    CameraView cameraView = baseSkinFragment2.previewActivity.mCameraView;
                    if (cameraView != null) {
                        cameraView.setVisibility(View.INVISIBLE);
                        // While the switch is still in progress, ShowCameraViewRunnable shows the
                        // camera view again after 300 ms.
                        if (!baseSkinFragment2.mSwitchDone) {
                            cameraView.postDelayed(new ShowCameraViewRunnable(baseSkinFragment2, cameraView), 300L);
                        }
                    }
                }
            }
        }
    }

    /**
     * f is a signed fraction: non-negative values scale maxExposure and negative values scale
     * minExposure by -f, so with max 20 and min -20, f = 0.5 gives 10 and f = -0.5 gives -10. When
     * mCameraInfo is null only the tracking event can happen; fromUser decides just whether the
     * adjustment is tracked.
     */
    @Override
    public final void onExposureChanged(float f, boolean fromUser) {
        PreviewActivity previewActivity = this.previewActivity;
        if (previewActivity.mCameraInfo != null) {
            CameraConfig cameraConfig = previewActivity.getCameraConfig();
            if (f >= 0.0f) {
                cameraConfig.setExposureValue((int) (previewActivity.mCameraInfo.maxExposure * f));
            } else {
                cameraConfig.setExposureValue((int) ((-f) * previewActivity.mCameraInfo.minExposure));
            }
            cameraConfig.setExpChanged(true);
            this.previewActivity.mPanelController.setExposureChanged(true);
            AdjustValue exposureAdjust = this.previewActivity.mExposureAdjust;
            if (exposureAdjust != null) {
                exposureAdjust.value = cameraConfig.getExposureValue();
                // progress maps f from [-1, 1] onto [0, 1]: -1 gives 0, 0 gives 0.5 and 1 gives 1.
                // Unlike the ruler text below, f is not clamped here.
                this.previewActivity.mExposureAdjust.progress = (f + 1.0f) / 2.0f;
            }
            PreviewPanelController previewPanelController = this.previewActivity.mPanelController;
            ExpAdjustLayout expAdjustLayout = previewPanelController.mExpAdjustLayout;
            if (expAdjustLayout != null) {
                if (expAdjustLayout.distanceRuler != null) {
                    // f is clamped to [-1, 1] before being mapped to the ruler's 0..1 position, so
                    // f = 1.4 is shown as the ruler value at 1.0.
                    if (f > 1.0f) {
                        f = 1.0f;
                    } else if (f < -1.0f) {
                        f = -1.0f;
                    }
                    String valueText = expAdjustLayout.distanceRuler.updateProgress((f * 0.5f) + 0.5f);
                    expAdjustLayout.currExpText.setText(String.valueOf(valueText));
                    // With the film skin, any exposure change marks the reset icon as not reset.
                    if (SkinUtils.isFilmSkinEnabled()) {
                        ImageView imageView = expAdjustLayout.resetIcon;
                        if (imageView != null) {
                            expAdjustLayout.isReset = false;
                            imageView.setImageResource(R.drawable.preview_ic_reset_film);
                        }
                    }
                }
            }
        }
        if (fromUser) {
            LogUtils.trackEvent("shootPage_EV_viewFinder_adjust");
        }
    }

    /**
     * Clears both recording flags, restores the post-recording UI and ends the live-capture UI in
     * live mode. It then reports the error code, the failing step and whether resolution had been
     * reduced as one tracked event.
     */
    @Override
    public final void onVideoError(VideoRecorder.RecordError recordError) {
        LogUtils.error("PreviewActivity", "onError errorCode = " + recordError.errorCode, null);
        this.previewActivity.mRecordStarted = false;
        PreviewActivity previewActivity = this.previewActivity;
        previewActivity.mIsRecording = false;
        previewActivity.mSkinFragment.getClass();
        this.previewActivity.mSkinFragment.setRecordingState(false);
        this.previewActivity.restoreUiAfterRecording();
        if (this.previewActivity.isLiveMode()) {
            this.previewActivity.mSkinFragment.onLiveCaptureEnd();
        }
        HashMap hashMap = new HashMap();
        hashMap.put("errorCode", recordError.errorCode);
        hashMap.put("step", recordError.step);
        hashMap.put("hasReduceResolution", recordError.hasReduceResolution);
        LogUtils.trackEventWithProps("shoot_video_error", hashMap);
    }

    @Override
    public final void onPictureTaken(@NonNull PictureResult pictureResult) {
        // Results that arrive while the activity is finishing are dropped without touching UI or
        // files.
        if (this.previewActivity.isFinishing()) {
            return;
        }
        PreviewActivity previewActivity = this.previewActivity;
        EffectController effectController = previewActivity.mEffectController;
        boolean aiCapturePending = effectController.aiCapturePending;
        Bitmap bitmap = null;
        // A pending AI screenshot request takes this result instead of a saved photo: the decoded,
        // rotated snapshot goes to the callback, and missing data or any exception reports null.
        if (aiCapturePending && effectController.screenshotCallback != null) {
            LogUtils.debug("PreviewActivity", "handleAICapture: 处理AI截图结果", null);
            // Held in a local so the callback fires only while it is still the current request;
            // the identity checks skip it when another request replaced or cleared it during
            // decoding.
            AIRecognitionManager.ScreenshotCallback screenshotCallback = effectController.screenshotCallback;
            try {
                if (pictureResult.isSnapshot) {
                    byte[] data = pictureResult.data;
                    if (data != null) {
                        Bitmap rotated = BitmapUtils.rotateBitmap(data.length == 0 ? null
                                : BitmapFactory.decodeByteArray(data, 0, data.length), pictureResult.rotation);
                        LogUtils.debug("PreviewActivity", "handleAICapture: 截图成功，尺寸: " + rotated.getWidth() + "x" + rotated.getHeight(), null);
                        if (screenshotCallback != null && screenshotCallback == effectController.screenshotCallback) {
                            screenshotCallback.onScreenshot(rotated);
                            return;
                        } else {
                            LogUtils.warn("PreviewActivity", "AI截图回调已被修改或清空，跳过回调", null);
                            return;
                        }
                    }
                }
                LogUtils.warn("PreviewActivity", "handleAICapture: 截图数据无效", null);
                if (screenshotCallback != null && screenshotCallback == effectController.screenshotCallback) {
                    screenshotCallback.onScreenshot(null);
                } else {
                    LogUtils.warn("PreviewActivity", "AI截图回调已被修改或清空，跳过错误回调", null);
                }
            } catch (Exception e) {
                LogUtils.error("PreviewActivity", "handleAICapture: 处理截图失败", e);
                if (screenshotCallback != null && screenshotCallback == effectController.screenshotCallback) {
                    screenshotCallback.onScreenshot(null);
                } else {
                    LogUtils.warn("PreviewActivity", "AI截图回调已被修改或清空，跳过异常回调", null);
                }
            } finally {
                // The finally block runs on every path, the early returns included, so the request
                // is always cleared and cannot be answered twice.
                effectController.screenshotCallback = null;
                effectController.aiCapturePending = false;
            }
            return;
        }
        // The shot has arrived (a full capture or a snapshot), so the shutter takes the next one.
        previewActivity.mTakingPicture = false;
        LogUtils.debug("appTakePic", "onPictureTaken", null);
        // For the front camera with flash on, the screen-flash overlay is hidden and the
        // brightness raised for it is restored.
        if (!previewActivity.mIsBackCamera && previewActivity.mFlashOn) {
            previewActivity.mScreenFlashView.setVisibility(View.GONE);
            this.previewActivity.restoreScreenBrightness();
        }
        // The flag is read before a full capture resets it to the default, so the HandleInfo below
        // still carries the flag this shot was taken with.
        int captureFlag = previewActivity.mCaptureFlag;
        if (!pictureResult.isSnapshot) {
            int defaultFlag = previewActivity.mDefaultCaptureFlag;
            previewActivity.mCaptureFlag = defaultFlag;
            previewActivity.mCameraView.getCameraDisplay().captureFlag = defaultFlag;
            // With flash on, a full photo capture cancels any pending automatic restart of
            // recording.
            if (previewActivity.mFlashOn) {
                previewActivity.mAutoRestartRecording = false;
            }
        }
        // Names use a 12-hour clock (hh) plus milliseconds; when a name is taken, the loop appends
        // _0, _1 and so on, so KAPI_<time>.jpg becomes KAPI_<time>_0.jpg, then KAPI_<time>_1.jpg.
        String baseName = "KAPI_" + new SimpleDateFormat("yy-MM-dd_hhmmssSSS", Locale.getDefault()).format(new Date());
        String basePath = MiscUtils.appendAll(new StringBuilder(), this.previewActivity.mPictureDir, baseName);
        String suffix = this.previewActivity.mThemeEntity.getCameraConfigEntity().isPictureSave2Png() ? ".png" : ".jpg";
        String picturePath = MiscUtils.join(basePath, suffix);
        int index = 0;
        while (MiscUtils.fileExists(picturePath)) {
            picturePath = basePath + "_" + index + suffix;
            index++;
        }
        // A snapshot is finished here in one step: the rotated bitmap is saved, added to the media
        // list and thumbnail strip and copied to the album, with no PictureFilter work.
        if (pictureResult.isSnapshot) {
            CameraConfigEntity cameraConfigEntity = this.previewActivity.mThemeEntity.getCameraConfigEntity();
            byte[] data = pictureResult.data;
            Bitmap rotated = BitmapUtils.rotateBitmap(data != null && data.length != 0
                    ? BitmapFactory.decodeByteArray(data, 0, data.length) : bitmap, pictureResult.rotation);
            Bitmap.CompressFormat compressFormat = cameraConfigEntity.isPictureSave2Png() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            BitmapUtils.saveBitmap(rotated, FileUtils.getFileByPath(picturePath), compressFormat, true);
            if (this.previewActivity.showNonMemberPreview(picturePath, null)) {
                return;
            }
            Size pictureSize = new Size(pictureResult.width, pictureResult.height);
            MediaEntity mediaEntity = new MediaEntity(picturePath, 0, pictureSize, pictureSize, pictureResult.rotation, null);
            mediaEntity.setThumbnailScaleType(cameraConfigEntity.getThumbnailScaleTypeInt(this.previewActivity.mTakeMode, PreviewActivity.sCurrVideoRatio));
            mediaEntity.setCombineStatus(cameraConfigEntity.getCombineVideo());
            mediaEntity.setPicToVideoPath(picturePath);
            long currentTimeMillis = System.currentTimeMillis();
            mediaEntity.setCaptureTime(currentTimeMillis);
            mediaEntity.setOriginalCaptureTime(currentTimeMillis);
            mediaEntity.setFilterSource(this.previewActivity.mEffectController.getFilterSource());
            mediaEntity.setEditTime(currentTimeMillis);
            this.previewActivity.mMediaList.add(mediaEntity);
            this.previewActivity.onMediaAdded(mediaEntity);
            previewActivity.thumbnailFragment.setMediaList(previewActivity.mMediaList, true);
            String albumPath = BuilderUtils.concatAll(new StringBuilder(), this.previewActivity.mAlbumDir, baseName, suffix);
            this.previewActivity.saveToAlbum(picturePath, false, albumPath, 0L);
            this.previewActivity.mSkinFragment.getClass();
            HashMap hashMap = new HashMap();
            hashMap.put("effect_type", this.previewActivity.getEffectType());
            this.previewActivity.putThemeProps(hashMap);
            this.previewActivity.putFilterProps(hashMap);
            LogUtils.trackEventWithProps("snap_photo_finish", hashMap);
        } else {
            // Outside picture-to-video themes the button comes back at once while fewer than
            // mMaxPendingPictures shots are queued; otherwise it stays disabled here.
            if (!this.previewActivity.mThemeEntity.isPicture2VideoMode()) {
                if (previewActivity.mMaxPendingPictures > previewActivity.mPendingPictures.size()) {
                    View view = this.previewActivity.mSkinFragment.takePictureBtn;
                    if (view != null) {
                        view.setEnabled(true);
                    }
                }
            }
            PictureFilter.HandleInfo handleInfo = new PictureFilter.HandleInfo();
            handleInfo.data = pictureResult.data;
            handleInfo.path = picturePath;
            handleInfo.rotation = pictureResult.rotation;
            handleInfo.facing = pictureResult.facing;
            handleInfo.cameraVideoRenderRotation = this.previewActivity.mCameraView.getCameraDisplay().videoRenderRotation;
            handleInfo.picture2Video = this.previewActivity.mThemeEntity.isPicture2VideoMode();
            BaseSkinFragment baseSkinFragment = this.previewActivity.mSkinFragment;
            effectsReady:
            {
                // The effect list is built one of three ways: with a border filter path, a filter
                // effect for that path plus the border preprocess and copies of the live effects
                // minus preview-only ones and the border effect; otherwise the theme's preprocess
                // plus non-preview-only copies; and with no theme preprocess, copies of every live
                // effect.
                if (baseSkinFragment != null) {
                    BorderHelper borderManager = baseSkinFragment.borderManager;
                    String filterPath = borderManager.getFilterPath();
                    FittingConfig fittingConfig = borderManager.fittingConfig;
                    if (!TextUtils.isEmpty(filterPath)) {
                        String preprocess;
                        if (fittingConfig != null) {
                            preprocess = fittingConfig.getPreProcess();
                            if (preprocess == null) {
                                // A fitting config without a preprocess falls back to
                                // "figure_segment"; with no fitting config at all the preprocess
                                // is null.
                                preprocess = "figure_segment";
                            }
                        } else {
                            preprocess = null;
                        }
                        LogUtils.debug("PreviewActivity", BuilderUtils.startBuilder("preprocess = ", preprocess, ", mOneKeyBeautyIsOpen =").append(this.previewActivity.mOneKeyBeautyIsOpen).toString(), null);
                        EffectGroup effectGroup = new EffectGroup();
                        FilterEffect filterEffect = new FilterEffect();
                        filterEffect.setResPath(filterPath);
                        filterEffect.setParam(1.0f, "filter-intensity");
                        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("mCurrentOrientation = ").append(this.previewActivity.orientation)
                                .append(",mCurrVideoRatio = "), PreviewActivity.sCurrVideoRatio, "PreviewActivity", null);
                        // For an orientation other than 2 the ratio is 3, or 2 when the film skin
                        // is on and the video ratio is not 34, and rotation is 90 for orientation
                        // 0, else 270. For orientation 2 the ratio is 2, or 3 when the film skin
                        // is on and the ratio is 43, and rotation is 180 with mReverseLandscape,
                        // else 0.
                        int orientation = this.previewActivity.orientation;
                        int effectRatio = 3;
                        int rotation;
                        if (2 != orientation) {
                            if (SkinUtils.isFilmSkinEnabled() && PreviewActivity.sCurrVideoRatio != 34) {
                                effectRatio = 2;
                            }
                            rotation = this.previewActivity.orientation == 0 ? 90 : 270;
                        } else {
                            if (!SkinUtils.isFilmSkinEnabled() || PreviewActivity.sCurrVideoRatio != 43) {
                                effectRatio = 2;
                            }
                            rotation = this.previewActivity.mReverseLandscape ? 180 : 0;
                        }
                        androidx.paging.AppHelpers.logInfo("effectRatio = ", effectRatio, "PreviewActivity", null);
                        filterEffect.ratio = effectRatio;
                        filterEffect.rotation = rotation;
                        effectGroup.addEffect(filterEffect);
                        // Added in this order: filter effect, then preprocess, then the copied
                        // live effects.
                        effectGroup.addEffect(PreviewActivity.createPreprocessEffect(this.previewActivity, preprocess));
                        Iterator it = this.previewActivity.mEffectGroup.effects.iterator();
                        while (it.hasNext()) {
                            Effect effect = (Effect) it.next();
                            if (!(effect instanceof PreviewOnlyEffect) && effect != this.previewActivity.mBorderEffect) {
                                // Copies are taken so later edits to the preview group do not
                                // affect this queued picture.
                                effectGroup.addEffect(effect.copy());
                            }
                        }
                        handleInfo.effects = effectGroup.effects;
                        // Leaving the labelled block skips both the theme-preprocess branch and
                        // the picture-to-video filter removal below.
                        break effectsReady;
                    }
                }
                String preprocess = this.previewActivity.mThemeEntity.getPreprocess();
                LogUtils.debug("PreviewActivity", "take pic  get Preprocess = " + preprocess, null);
                if (!TextUtils.isEmpty(preprocess)) {
                    EffectGroup effectGroup2 = new EffectGroup();
                    effectGroup2.addEffect(PreviewActivity.createPreprocessEffect(this.previewActivity, preprocess));
                    Iterator it2 = this.previewActivity.mEffectGroup.effects.iterator();
                    while (it2.hasNext()) {
                        Effect effect2 = (Effect) it2.next();
                        if (!(effect2 instanceof PreviewOnlyEffect)) {
                            effectGroup2.addEffect(effect2.copy());
                        }
                    }
                    handleInfo.effects = effectGroup2.effects;
                } else {
                    EffectGroup currentGroup = this.previewActivity.mEffectGroup;
                    LinkedList<Effect> copies = new LinkedList<>();
                    for (Effect effect3 : currentGroup.effects) {
                        copies.add(effect3.copy());
                    }
                    handleInfo.effects = copies;
                }
                // In picture-to-video themes only the last FilterEffect, found by searching from
                // the end, is removed; a list without one is left unchanged.
                if (this.previewActivity.mThemeEntity.isPicture2VideoMode()) {
                    List<Effect> list = handleInfo.effects;
                    for (int size = list.size() - 1; size >= 0; size--) {
                        if (list.get(size) instanceof FilterEffect) {
                            list.remove(size);
                            break;
                        }
                    }
                }
            }
            BaseCameraDisplay cameraDisplay = this.previewActivity.mCameraView.getCameraDisplay();
            Size previewSize;
            if (cameraDisplay.cameraEngine == null) {
                previewSize = null;
            } else {
                previewSize = new Size(cameraDisplay.cameraEngine.previewWidth, cameraDisplay.cameraEngine.previewHeight);
            }
            // The theme's expected size is used only when it is positive and smaller than the
            // preview's shorter side, capped by maxPictureSize when that is positive; otherwise a
            // positive maxPictureSize is used. With a 1920x1440 preview and a maximum of 4000,
            // 1080 gives 1080 and 2000 gives 4000. A positive mPictureMinSize then overrides both.
            int expectPictureIntSize = this.previewActivity.mThemeEntity.getExpectPictureIntSize();
            androidx.paging.AppHelpers.logInfo("minSize = ", expectPictureIntSize, "PreviewActivity", null);
            int maxPictureSize = this.previewActivity.mCameraView.getCameraDisplay().cameraEngine.maxPictureSize;
            if (expectPictureIntSize > 0 && previewSize != null
                    && expectPictureIntSize < Math.min(previewSize.getHeight(), previewSize.getWidth())) {
                if (maxPictureSize <= 0) {
                    handleInfo.minSize = expectPictureIntSize;
                } else {
                    handleInfo.minSize = Math.min(expectPictureIntSize, maxPictureSize);
                }
            } else if (maxPictureSize > 0) {
                handleInfo.minSize = maxPictureSize;
            }
            if (this.previewActivity.mPictureMinSize > 0) {
                LogUtils.log("Take picture minSiz is :" + this.previewActivity.mPictureMinSize);
                handleInfo.minSize = this.previewActivity.mPictureMinSize;
            }
            handleInfo.latitude = previewActivity.mLatitude;
            handleInfo.longitude = previewActivity.mLongitude;
            handleInfo.locationName = previewActivity.mLocationName;
            handleInfo.pictureWidth = pictureResult.pictureWidth;
            handleInfo.pictureHeight = pictureResult.pictureHeight;
            int format = pictureResult.format;
            handleInfo.format = format;
            // Format 35 is ImageFormat.YUV_420_888; only for it are ISO, focal length and shutter
            // read from the camera and current frame info and stored with the picture.
            if (format == 35) {
                FittingStandardProvider fittingStandardProvider = new FittingStandardProvider();
                fittingStandardProvider.bindCamera(this.previewActivity.mCameraView);
                fittingStandardProvider.bindFrameInfo(this.previewActivity.mCameraView.getCameraDisplay().frameInfo);
                handleInfo.iso = fittingStandardProvider.getISO();
                handleInfo.focalLength = fittingStandardProvider.getFocalLength();
                handleInfo.shutter = fittingStandardProvider.getShutter();
                cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("YUV capture params, iso=").append(handleInfo.iso).append(", focal=")
                        .append(handleInfo.focalLength).append(", shutter="), handleInfo.shutter, "PreviewActivity");
            }
            handleInfo.deviceDirection = Accelerometer.sInstance.getDirection();
            handleInfo.sensorRotation = Accelerometer.getRotation(pictureResult.facing == 1);
            handleInfo.captureFlag = captureFlag;
            // The original is kept unless the theme's camera config is preel.
            handleInfo.saveOriginal = !this.previewActivity.mThemeEntity.getCameraConfigEntity().isPreel();
            handleInfo.name = baseName;
            handleInfo.watermark = this.previewActivity.mWatermark;
            handleInfo.ratio = PreviewActivity.sCurrVideoRatio;
            handleInfo.saveAsPng = this.previewActivity.mThemeEntity.getCameraConfigEntity().isPictureSave2Png();
            // Outer borders are attached only when the skin fragment has a theme with border
            // saving enabled; the bean's mPath is pointed at the border manager's resource path.
            ThemeEntity themeEntity = this.previewActivity.mSkinFragment.themeEntity;
            if (themeEntity == null) {
                LogUtils.info("BaseSkinFragment", "isSaveEleToVideo mCaptureFlag");
            } else {
                if (themeEntity.isSaveBorderOpen()) {
                    // The border the skin kept pending (the preview shows no outer border) is put
                    // in use for this shot.
                    OutBorderController shotBorderController = previewActivity.mOutBorderController;
                    if (shotBorderController.pendingBorder != null) {
                        shotBorderController.applyOutBorder(previewActivity.mSkinFragment.borderManager.resPath, shotBorderController.pendingBorder, null);
                    }
                    OutBorderBean outBorderBean = previewActivity.mOutBorderController.outBorder;
                    handleInfo.outBorder = outBorderBean;
                    if (outBorderBean != null) {
                        BorderHelper borderManager2 = previewActivity.mSkinFragment.borderManager;
                        outBorderBean.mPath = borderManager2.resPath;
                        BorderHelper.BorderItem borderItem = null;
                        // For the film skin with a non-camera border, orientation other than 2 and
                        // a video ratio of 43 or 169, the item is looked up for that orientation
                        // and the border JSON may be reloaded from an out-border-enabled fitting
                        // config; in every other case, and when that lookup returns null, the item
                        // for orientation 2 is used.
                        if (SkinUtils.isFilmSkinEnabled() && !outBorderBean.isNotDefaultVersion()) {
                            int orientation2 = this.previewActivity.orientation;
                            if (orientation2 != 2) {
                                int videoRatio = PreviewActivity.sCurrVideoRatio;
                                if (videoRatio == 43 || videoRatio == 169) {
                                    borderItem = borderManager2.getBorderItem(videoRatio, orientation2);
                                    OutBorderController outBorderController = previewActivity.mOutBorderController;
                                    HashMap fittingConfigs = previewActivity.mFittingConfigs;
                                    OutBorderBean currentOutBorder = outBorderController.outBorder;
                                    FittingConfig outBorderConfig = null;
                                    if (currentOutBorder != null && !currentOutBorder.isNotDefaultVersion()) {
                                        // HashMap iteration order is unspecified, so when several
                                        // configs have the out-border enabled, which one is chosen
                                        // is not fixed.
                                        Iterator it3 = fittingConfigs.entrySet().iterator();
                                        while (it3.hasNext()) {
                                            FittingConfig value = (FittingConfig) ((Map.Entry) it3.next()).getValue();
                                            if (value != null && value.hasOutBorder()) {
                                                outBorderConfig = value;
                                                break;
                                            }
                                        }
                                    }
                                    if (outBorderConfig != null) {
                                        OutBorderBean reloadedBorder = null;
                                        String borderFileName = borderManager2.getBorderFileName(PreviewActivity.sCurrVideoRatio, outBorderController.mPreviewActivity.orientation);
                                        if (borderFileName != null) {
                                            // Read as UTF-8 from the config's directory; a null
                                            // file name skips the reload and keeps the current
                                            // border.
                                            String json = FileUtils.readFileToString(outBorderConfig.getInstallPath() + File.separator + borderFileName, "utf-8");
                                            reloadedBorder = new Gson().fromJson(json, OutBorderBean.class);
                                        }
                                        if (reloadedBorder != null) {
                                            LogUtils.debug("PreviewActivity", "update_outbord", null);
                                            handleInfo.outBorder = reloadedBorder;
                                            reloadedBorder.mPath = borderManager2.resPath;
                                        }
                                    }
                                }
                            }
                            if (borderItem == null) {
                                borderItem = borderManager2.getBorderItem(PreviewActivity.sCurrVideoRatio, 2);
                            }
                        } else {
                            borderItem = borderManager2.getBorderItem(PreviewActivity.sCurrVideoRatio, 2);
                        }
                        if (borderItem != null) {
                            // Camera borders take the item's ratio in orientation 2 and the
                            // rotated video ratio otherwise; non-camera borders always take the
                            // item's ratio.
                            if (outBorderBean.isNotDefaultVersion()) {
                                if (previewActivity.orientation == 2) {
                                    outBorderBean.mRatio = borderItem.ratio;
                                } else {
                                    outBorderBean.mRatio = RatioUtils.rotateRatio(PreviewActivity.sCurrVideoRatio);
                                }
                            } else {
                                handleInfo.outBorder.mRatio = borderItem.ratio;
                            }
                        }
                    }
                }
            }
            OutBorderBean outBorder = handleInfo.outBorder;
            if (outBorder != null) {
                byte[] pictureData = pictureResult.data;
                previewActivity.getClass();
                // Camera borders are drawn through the border view, so this needs that view, at
                // least one frame in mFrameConfig and an out-border fitting entry; without them
                // the block does nothing.
                if (outBorder.isNotDefaultVersion() && previewActivity.mBorderView != null && previewActivity.mFrameConfig.frameCount > 0) {
                    Map.Entry<String, FittingConfig> entry = previewActivity.getOutBorderEntry();
                    if (entry != null) {
                        BorderHelper borderManager3 = previewActivity.mSkinFragment.borderManager;
                        BorderHelper.BorderItem cameraBorderItem = borderManager3.getBorderItem(previewActivity.orientation == 2 ? PreviewActivity.sCurrVideoRatio : RatioUtils.rotateRatio(PreviewActivity.sCurrVideoRatio), 2);
                        // The reloaded bean replaces the border only if it has a content frame,
                        // and it takes over the old path and ratio; read or parse failures are
                        // logged and the current border is kept.
                        if (cameraBorderItem != null && !TextUtils.isEmpty(cameraBorderItem.fileName)) {
                            try {
                                String json2 = FileUtils.readFileToString(outBorder.mPath + File.separator + cameraBorderItem.fileName, "utf-8");
                                if (!TextUtils.isEmpty(json2)) {
                                    OutBorderBean bean = new Gson().fromJson(json2, OutBorderBean.class);
                                    if (bean != null && bean.mContentFrame != null) {
                                        bean.mPath = outBorder.mPath;
                                        bean.mRatio = outBorder.mRatio;
                                        outBorder = bean;
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.error("PreviewActivity", "updateOutBorderCameraItem: failed to reload contentFrame", e);
                            }
                        }
                        handleInfo.outBorder = outBorder;
                        // The task is held by a BorderFilterCallback on the fitting config, the
                        // border manager's ratio is set for the current orientation, and
                        // OutBorderDrawRunnable is posted for the border view's next animation
                        // frame.
                        PictureFilter.FilterTask filterTask = previewActivity.mPictureFilter.createTask(pictureData, handleInfo);
                        entry.getValue().filterCallback = new BorderFilterCallback(previewActivity, filterTask);
                        // A colour-walk border takes its card colours from the shot itself before it
                        // is laid again for the shot.
                        ColorwalkHelper.applyCaptureBytesToColorwalkConfig(pictureData, handleInfo.format, handleInfo.pictureWidth,
                                handleInfo.pictureHeight, handleInfo.rotation, entry.getValue());
                        if (previewActivity.orientation == 2) {
                            borderManager3.updateRatio(PreviewActivity.sCurrVideoRatio);
                        } else {
                            borderManager3.updateRatio(RatioUtils.rotateRatio(PreviewActivity.sCurrVideoRatio));
                        }
                        previewActivity.mBorderView.postOnAnimation(new OutBorderDrawRunnable(previewActivity, handleInfo));
                    }
                }
            }
            this.previewActivity.getClass();
            PictureFilter pictureFilter = this.previewActivity.mPictureFilter;
            pictureFilter.getClass();
            LogUtils.debug("PictureFilter", "filterPicture handleInfo = " + handleInfo, null);
            // The picture is handed over as message 18 on PictureFilter's main handler; without a
            // handler the failure goes straight to the filter callback's onError, with the
            // callback cast to PictureFilterCallback.
            Handler handler = pictureFilter.mainHandler;
            if (handler == null) {
                LogUtils.error("PictureFilter", "filterPicture mMainHandler is null, handleInfo = " + handleInfo, null);
                PictureFilter.Callback callback = pictureFilter.callback;
                if (callback != null) {
                    Throwable throwable = new Throwable("mMainHandler is null");
                    ((PictureFilterCallback) callback).onError(throwable);
                }
            } else {
                Message message = handler.obtainMessage();
                message.what = 18;
                message.obj = handleInfo;
                pictureFilter.mainHandler.sendMessage(message);
            }
            // The processing dialog is shown only for themes that are neither reel nor preel.
            if (!this.previewActivity.mThemeEntity.getCameraConfigEntity().isReel() && !this.previewActivity.mThemeEntity.getCameraConfigEntity().isPreel()) {
                this.previewActivity.mProcessingDialog.show();
            }
            PreviewActivity.reportCapture(this.previewActivity, "photo");
        }
    }

    /**
     * A pending AI screenshot request is answered with null and cleared, and no capture error is
     * reported for it; otherwise the error is reported as "camera_capture" and the UI reset runs
     * as PictureErrorRunnable on the UI handler.
     */
    @Override
    public final void onPictureError(Throwable throwable) {
        PreviewActivity previewActivity = this.previewActivity;
        EffectController effectController = previewActivity.mEffectController;
        if (effectController.aiCapturePending && effectController.screenshotCallback != null) {
            LogUtils.error("PreviewActivity", "AI截图失败", throwable);
            this.previewActivity.mEffectController.screenshotCallback.onScreenshot(null);
            EffectController effectController2 = this.previewActivity.mEffectController;
            effectController2.screenshotCallback = null;
            effectController2.aiCapturePending = false;
            return;
        }
        PreviewActivity.reportError(previewActivity, "camera_capture", throwable);
        this.previewActivity.mUiHandler.post(new PictureErrorRunnable(this));
    }

    /**
     * mRecordStarted is cleared here except when the PreviewUtils device check is true. The live
     * flag captured in onVideoRecordingStart is passed as autoSave, so a mode change during
     * recording does not change how the file is saved.
     */
    @Override
    public final void onVideoRecordingEnd(String path, RecordingInfo recordingInfo) {
        if (!PreviewUtils.isHuaweiDevice()) {
            this.previewActivity.mRecordStarted = false;
        }
        LogUtils.info("PreviewActivity", "onVideoRecordingEnd");
        PreviewActivity previewActivity = this.previewActivity;
        Single.create(new VideoRecordingEndSubscriber(this, recordingInfo, path, previewActivity.mIsLiveRecording)).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LastTimeUpdateConsumer(this));
    }

    @Override
    public final void onVideoRecordingStart() {
        // Captured at start and read back by onVideoRecordingEnd as the autoSave flag.
        this.previewActivity.mIsLiveRecording = this.previewActivity.isLiveMode();
        this.previewActivity.mRecordStarted = true;
        PreviewActivity.reportCapture(this.previewActivity, this.previewActivity.isLiveMode() ? "live" : "video");
        PreviewActivity previewActivity = this.previewActivity;
        // In take mode 3 every pending callback and message on mUiHandler is removed before
        // TorchTimeoutRunnable is posted for 3000 ms. The screen must light when the controller
        // reports no flash and the camera is not the back one; with flash on, torch mode is set
        // and, if the screen must light, brightness goes to 1.0 and the screen-flash overlay
        // appears.
        if (previewActivity.mTakeMode == 3) {
            Handler handler = previewActivity.mUiHandler;
            handler.removeCallbacksAndMessages(null);
            boolean needLightingScreen = (previewActivity.mCameraView.getCameraDisplay().cameraEngine.capability.hasFlash || previewActivity.mIsBackCamera) ? false : true;
            LogUtils.debug("PreviewActivity", "needLightingScreen = " + needLightingScreen, null);
            handler.postDelayed(new TorchTimeoutRunnable(previewActivity, needLightingScreen), 3000L);
            if (previewActivity.mFlashOn) {
                previewActivity.mCameraView.setFlashMode("torch");
                if (needLightingScreen) {
                    LogUtils.info("PreviewActivity", "lightScreen");
                    Window window = previewActivity.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.screenBrightness = 1.0f;
                    window.setAttributes(attributes);
                    previewActivity.mScreenFlashView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Read by VideoTakenConsumer to log the recording's length.
        this.previewActivity.mVideoStartTime = System.currentTimeMillis();
        // The thumbnail strip is hidden during recording except in film-skin live mode.
        if (SkinUtils.isFilmSkinEnabled()) {
            if (this.previewActivity.isLiveMode()) {
                LogUtils.debug("PreviewActivity", "small window is visible on live mode", null);
            } else {
                this.previewActivity.thumbnailFragment.setVisibility(View.INVISIBLE);
                this.previewActivity.thumbnailFragment.cancelAnim();
            }
        } else {
            this.previewActivity.thumbnailFragment.setVisibility(View.INVISIBLE);
            this.previewActivity.thumbnailFragment.cancelAnim();
        }
        // Refreshed at every start; VideoRecordingEndSubscriber reads it to decide whether to run
        // AudioCheckTask.
        this.previewActivity.previewViewModel.hasAudioPermission = PermissionUtils.hasPermission(CommonUtils.getAppContext(), "android.permission.RECORD_AUDIO");
        previewActivity.getClass();
        if (SkinUtils.isFilmSkinEnabled()) {
            previewActivity.ratioController.switchOnVideoRecordingStartUiState();
            PreviewPanelController previewPanelController = previewActivity.mPanelController;
            if (previewPanelController.mFilmPanel != null) {
                previewPanelController.hideFilmPanel();
            }
            previewActivity.mPanelController.hideAllPanels();
        }
        if (previewActivity.isLiveMode()) {
            if (SkinUtils.isFilmSkinEnabled()) {
                LogUtils.debug("PreviewActivity", "switchOnVideoRecordingStartUiState: mIvSwitchCamera2 visible on live mode", null);
            } else {
                previewActivity.mIvSwitchCamera2.setVisibility(View.GONE);
                previewActivity.mRecordTimeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            previewActivity.mIvSwitchCamera2.setVisibility(View.VISIBLE);
            previewActivity.mRecordTimeLayout.setVisibility(View.VISIBLE);
            if (SkinUtils.isFilmSkinEnabled()) {
                ImageView imageView = previewActivity.mIvSwitchCameraFilm;
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
        LogUtils.log("hideZoomLayoutWithAnim(); + switchOnVideoRecordingStartUiState");
        previewActivity.hideZoomLayoutWithAnim();
        if (previewActivity.mAudioManager == null) {
            previewActivity.mAudioManager = (AudioManager) previewActivity.getSystemService(Context.AUDIO_SERVICE);
        }
        // Stream 3 is AudioManager.STREAM_MUSIC and hint 4 is AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
        // the manager is fetched only on first use.
        previewActivity.mAudioManager.requestAudioFocus(previewActivity.mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        previewActivity.mTouchView.setEnableTouchFeedBack(false);
        PreviewPanelController panelController = previewActivity.mPanelController;
        RatioSelectView ratioSelectView = panelController.mRatioSelectView;
        if (ratioSelectView != null && ratioSelectView.isShowing()) {
            panelController.mRatioSelectView.hide();
        }
        if (SkinUtils.isFilmSkinEnabled()) {
            if (previewActivity.isLiveMode()) {
                LogUtils.debug("PreviewActivity", "switchOnVideoRecordingStartUiState: mIvGoImport visible on live mode", null);
            } else {
                previewActivity.mIvGoImport.setVisibility(View.INVISIBLE);
            }
        } else {
            previewActivity.mIvGoImport.setVisibility(View.INVISIBLE);
        }
        panelController.hideExpAdjust();
        BeautyAdjustLayout beautyAdjustLayout = panelController.mBeautyAdjustLayout;
        if (beautyAdjustLayout != null && beautyAdjustLayout.getVisibility() == View.VISIBLE) {
            beautyAdjustLayout.hide();
        }
        if (SkinUtils.isFilmSkinEnabled()) {
            panelController.animatePanel(panelController.mBeautyTab, panelController.mBeautyPanel, false);
        }
        if (SkinUtils.isFilmSkinEnabled()) {
            if (!previewActivity.isLiveMode()) {
                previewActivity.mIvSwitchCamera2.setVisibility(View.INVISIBLE);
            }
            panelController.hideFilmPanel();
        }
        previewActivity.mSkinFragment.onRecordingStart();
        // Film skin outside live mode shows both stop and pause; film skin in live mode leaves
        // these buttons as they are; other skins show stop with pause gone.
        if (SkinUtils.isFilmSkinEnabled()) {
            if (previewActivity.isLiveMode()) {
                LogUtils.debug("PreviewActivity", "switchOnVideoRecordingStartUiState: mIvCaptureButton not visible on live mode", null);
            } else {
                previewActivity.mIvStopRecord.setVisibility(View.VISIBLE);
                previewActivity.mIvPauseRecord.setVisibility(View.VISIBLE);
                panelController.mIvCaptureButton.setVisibility(View.INVISIBLE);
            }
            previewActivity.mShootController.switchOnVideoRecordingStartUiState();
        } else {
            previewActivity.mIvStopRecord.setVisibility(View.VISIBLE);
            previewActivity.mIvPauseRecord.setVisibility(View.GONE);
            panelController.mIvCaptureButton.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(previewActivity.mTvZoom.getText())) {
            previewActivity.mTvZoom.setText(previewActivity.mZoomFormatter.format(previewActivity.mCameraView.getZoomRatio()));
        }
        if (SkinUtils.isFilmSkinEnabled()) {
            float rotation = previewActivity.mIvSwitchCamera2.getRotation();
            previewActivity.mIvRecordIcon.setRotation(rotation);
            previewActivity.mTvRecordTime.setRotation(rotation);
            // Video ratio 916 keeps the record-time layout at its place; otherwise it is moved up
            // so its top sits 14 dp below the capture button. Example: button top 1600 and height
            // 200, layout top 1900, 14 dp = 42 px, so offset = 1900 - 1800 - 42 = 58 and
            // translationY becomes -58; a non-positive offset never moves it down.
            if (PreviewActivity.sCurrVideoRatio == 916) {
                previewActivity.mRecordTimeLayout.setTranslationY(0.0f);
            } else {
                BaseSkinFragment baseSkinFragment = previewActivity.mSkinFragment;
                if (baseSkinFragment != null) {
                    View view = baseSkinFragment.takePictureBtn;
                    if (view != null && view.getWidth() > 0) {
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        int buttonTop = location[1];
                        previewActivity.mRecordTimeLayout.getLocationInWindow(location);
                        int offset = (location[1] - (view.getHeight() + buttonTop)) - ScreenUtils.dp2px(previewActivity, 14.0f);
                        if (offset > 0) {
                            previewActivity.mRecordTimeLayout.setTranslationY(-offset);
                        }
                    }
                }
            }
        }
        // Cancels message 262, which onVideoTaken schedules 300 ms after a recording, when the
        // PreviewUtils device check is true.
        if (PreviewUtils.isHuaweiDevice()) {
            this.previewActivity.mMsgHandler.removeMessages(262);
        }
    }

    @Override
    public final void onVideoTaken(@NonNull VideoResult videoResult) {
        PreviewActivity previewActivity = this.previewActivity;
        // Nothing is saved once the activity is finishing or destroyed.
        if (previewActivity.isFinishing() || previewActivity.isDestroyed()) {
            return;
        }
        LogUtils.info("PreviewActivity", "onVideoTaken");
        if (PreviewUtils.isHuaweiDevice()) {
            previewActivity.mMsgHandler.sendEmptyMessageDelayed(262, 300L);
        }
        previewActivity.mRecordIndicator.reset();
        previewActivity.thumbnailFragment.setVisibility(View.VISIBLE);
        previewActivity.restoreUiAfterRecording();
        // The default capture flag is restored on both the activity and the camera display before
        // the next capture.
        int defaultFlag = previewActivity.mDefaultCaptureFlag;
        previewActivity.mCaptureFlag = defaultFlag;
        previewActivity.mCameraView.getCameraDisplay().captureFlag = defaultFlag;
        File baseDir = PathUtils.baseDir;
        // The thumbnail path is filesDir/thumbnail/picture_<yy-MM-dd_HHmmssSSS>.jpg, using a
        // 24-hour clock with millisecond resolution and no existence check.
        String str = new File(CommonUtils.getAppContext().getFilesDir(), "thumbnail") + "/picture_" + new SimpleDateFormat("yy-MM-dd_HHmmssSSS", Locale.getDefault()).format(new Date()) + ".jpg";
        // Saving runs on Schedulers.single(), and VideoTakenConsumer then runs on the main thread
        // with the same path, so the thumbnail file is written before the entry is listed.
        Single.create(new ThumbnailSaveSubscriber(videoResult, str)).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new VideoTakenConsumer(this, videoResult, str));
    }

    /**
     * Capture is refused while the effect controller reports busy.
     */
    @Override
    public final boolean isCaptureAllowed() {
        return !this.previewActivity.mEffectController.isBusy();
    }
}
