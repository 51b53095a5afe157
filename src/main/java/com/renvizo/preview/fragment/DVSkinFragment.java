/*
 * Runs the DV-style camera skin. It binds and wires the shooting controls, sizes the preview,
 * video and camera containers for the current ratio and orientation, and turns a captured picture
 * into a short exported video plus a thumbnail. Layout requests from onVideoSizeChanged, the
 * rotate callbacks and showNormalUi go to setDvContainerLayout. That method records the
 * orientation and ratio it laid out for, then calls updateCameraAndRelativeView, which picks a
 * fixed-width path, a full-width short path or setDvContainerLayoutLongRatio. Film-skin mode
 * (SkinUtils.isFilmSkinEnabled) changes the layout resource, which controls are enabled and
 * whether SkinLayoutHelper receives the camera location. The static
 * PreviewActivity.sCurrVideoRatio is read by these methods and overwritten by onVideoSizeChanged.
 */
package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.renvizo.camera.SmallWindowView;
import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.camera.size.Size;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.BitmapUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.CollectionUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.CustomGuideHelper;
import com.renvizo.core.FilterEffect;
import com.renvizo.core.VeVideoClip;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.CameraFuncController;
import com.renvizo.preview.GuideManager;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.SkinLayoutHelper;
import com.renvizo.preview.SkinObserver;
import com.renvizo.preview.SkinTouchListener;
import com.renvizo.preview.ai.AIRecognitionManager;
import com.renvizo.preview.ai.AIRecognitionView;
import com.renvizo.preview.bean.BaseBorderBean;
import com.renvizo.preview.bean.Fraction;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.smart.PictureConvertor;
import com.renvizo.preview.utils.RatioUtils;
import com.renvizo.preview.utils.border.BaseBorder;
import com.renvizo.preview.viewmodel.PreviewViewModel;
import com.renvizo.preview.widget.CameraScaleLayout;
import com.renvizo.preview.widget.FilterIconView;
import com.renvizo.preview.widget.ModeClickListener;
import com.renvizo.preview.widget.ModeLongClickListener;
import com.renvizo.preview.widget.TakePictureBtn;
import com.renvizo.preview.widget.TouchFeedbackHelper;
import com.renvizo.preview.widget.TransformLayout;
import com.renvizo.preview.widget.VideoPicSelectedLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import config.DeviceConfig;
import export.VideoExporter;
import logging.AppLogger;
import com.alibaba.android.arouter.launcher.ARouter;
import listener.ScaleChangedListener;
import trace.TraceLog;

/**
 * DV拍摄-皮肤
 */
public class DVSkinFragment extends BaseSkinFragment {

    public static final int defaultZero = 0;

    /**
     * This view and thumbnailView stay null until the first onSwitchTheme inflates the stub4Anim
     * ViewStub. Later calls reuse them, so the stub is inflated just once.
     */
    public View masterView;//复杂模板暗淡背景
    public ImageView thumbnailView;//复杂模板动效缩略图

    /**
     * Bound in the same lazy block as masterView, with its height set to the screen height minus
     * 220 dp. Every theme switch hides it and restores its alpha to 1.
     */
    public View previewMasterView;

    /**
     * Replaced on each onSwitchTheme, and the previous bitmap is recycled first, so nothing else
     * should keep a reference to it across theme switches.
     */
    public Bitmap thumbnailBitmap;
    /**
     * Assigned at the start of onSwitchTheme and then read for the frame count, the export size,
     * the thumbnail size and the animation timings.
     */
    public CameraConfigEntity cameraConfig;
    public View communityView;//社区入口
    /**
     * True from startRecordProgress until resetRecordProgress. While it is set, tapping the
     * community entry shows a progress toast instead of leaving the screen.
     */
    public boolean resumed;
    /**
     * Looked up in onViewCreated. Each use in this class null-checks it first.
     */
    public ImageView redDotView2;
    public View AIRecognitionMask;
    /**
     * lastOrientation, lastRatio and initialSizePending are written together by
     * setDvContainerLayout. onVideoSizeChanged skips one call while the flag is set and both
     * values match. The flag is cleared by that skip or by the first setDvContainerLayout,
     * whichever comes first.
     */
    public int lastOrientation = -1;
    public int lastRatio = -1;
    public boolean initialSizePending = true;

    //长宽比
    public int outWidth = 1080;
    /**
     * These are the export dimensions. onSwitchTheme overwrites both from the camera config before
     * it builds the exporter. Later in that method, locals with the same names shadow them for the
     * thumbnail size.
     */
    public int outHeight = 1440;

    public ImageView backIconView;
    public TextView lensLabelView;
    public TextView filmLabelView;
    public ImageView moreIconView;
    public ViewGroup cameraFuncContainer;
    public ViewGroup previewContainer;
    public View topMaskView;
    public View bottomMaskView;
    /**
     * Drives the 300 ms resize of moreIconView in setDvContainerLayoutLongRatio. A run still in
     * progress has its listeners removed and is cancelled before a new one is created.
     */
    public ValueAnimator rotateAnimator;
    /**
     * When positive, getDvContainerWidth returns it directly, and updateCameraAndRelativeView can
     * take its fixed-width branches. At zero, the out-border path falls back to
     * setDvContainerLayoutLongRatio, and setDvContainerLayout clears the outer border image.
     */
    public int dvContainerWidth;
    /**
     * Read in setDvContainerLayoutLongRatio. A hidden cameraFuncContainer is made visible when
     * lastUpdateTime falls within 300 ms after startTime.
     */
    public long startTime;
    public long lastUpdateTime;
    /**
     * Set to true when the moreIconView resize animation starts.
     */
    public boolean pendingFlag;

    @Override
    public final void onPreviewStop() {
        // Stopping the preview resets the theme state through the base class.
        onThemeReset();
    }

    @Override
    public final void onPreviewStart() {
        // Returns early when previewContainer has not been bound yet, meaning before initView.
        View videoView = previewContainer;
        if (videoView == null) return;
        // Copies the camera view's translation and size onto previewContainer so the overlay
        // covers the same area as the camera preview.
        videoView.setTranslationY(cameraView.getTranslationY());
        videoView.setTranslationX(cameraView.getTranslationX());
        ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
        ViewGroup.LayoutParams cameraParams = cameraView.getLayoutParams();
        videoParams.width = cameraParams.width;
        videoParams.height = cameraParams.height;
        videoView.setLayoutParams(videoParams);

        int targetRatio = PreviewActivity.sCurrVideoRatio;
        float ratioFloat = getTranslationRatioForCamera(targetRatio);
        // Calls the base implementation with -1 directly. Calling this class's override would
        // re-enter the layout logic.
        super.onVideoSizeChanged(-1, targetRatio);
        // Offsets previewParent and videoContainer by the part of the height difference that the
        // ratio factor leaves. For example, a factor of 0.5 with a camera height of 1600 and a
        // parent height of 1200 gives 0.5 × 400 / 2 = 100 px.
        float translationY = (1 - ratioFloat) * (cameraParams.height - previewParent.getLayoutParams().height) / 2;
        previewParent.setTranslationY(translationY);
        videoContainer.setTranslationY(translationY);
    }

    @Override
    public final void refreshCommunityEntry() {
        // Recomputes the community entry's visibility using the same guide and gray-switch rules
        // as after preparation.
        showUiAfterPrepared();
    }

    /**
     * @param outputPath      拍摄结果
     * @param cameraConfig    主题的相机配置
     */
    @Override
    public final void onSwitchTheme(String outputPath, CameraConfigEntity cameraConfig) {
        // The sequence runs as follows: store the config, lazily inflate the overlay, reset its
        // state, play the white-to-dark fade, start the video export, then synchronously decode
        // and write the thumbnail. All steps after the overlay reset run only while the fragment
        // is attached.
        this.cameraConfig = cameraConfig;

        //缩略图位置
        Fraction fraction;
        // A non-positive thumbnail width or height falls back to Fraction(1, 1) for sizing the
        // animated thumbnail.
        if (cameraConfig.getThumbnailOutWidth() <= 0 || cameraConfig.getThumbnailOutHeight() <= 0)
        {
            fraction = new Fraction(1, 1);
        }
        else
        {
            fraction = new Fraction(cameraConfig.getThumbnailOutWidth(), cameraConfig.getThumbnailOutHeight());
        }
        if (masterView == null) {
            // Inflates the stub only on the first call. After inflation the ViewStub is removed
            // from the hierarchy, so a second inflate would fail.
            ViewStub stub = (ViewStub) findViewById(R.id.stub4Anim);
            View inflate = stub.inflate();
            masterView = inflate.findViewById(R.id.master1);
            previewMasterView = findViewById(R.id.preview_master);
            ViewGroup.LayoutParams params = previewMasterView.getLayoutParams();
            // For example, a 2400 px tall screen at density 3 gives 2400 − 660 = 1740 px.
            params.height = ScreenUtils2.getScreenHeight() - DensityUtils.dip2px(getContext(), 220);
            previewMasterView.setLayoutParams(params);
            thumbnailView = (ImageView) inflate.findViewById(R.id.viewmaster_thumbnail);
            View theme = previewActivity.mCameraView;
            int themeWidth = theme.getWidth();
            ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
            lp.width = themeWidth;
            // The thumbnail matches the camera view's width, and its height comes from the
            // fraction applied to that width, passed through alignPreviewSize.
            lp.height = alignPreviewSize(fraction.multiply(themeWidth));
            AppLogger.debug("DVSkinFragment", "mThumbnail height = " + lp.height + ", fraction = " + fraction, null);
            thumbnailView.setLayoutParams(lp);

            int[] loc = new int[2];
            theme.getLocationOnScreen(loc);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = loc[1] + getGridOffset(1) + (theme.getHeight() - lp.height) / 2;
            }
        }

        // Clears what the previous switch's animation left behind. The thumbnail is emptied and
        // unscaled, and masterView is set back to transparent so the fade-in starts from zero.
        previewMasterView.setVisibility(View.GONE);
        previewMasterView.setAlpha(1f);
        thumbnailView.setImageBitmap(null);
        thumbnailView.setAlpha(1f);
        thumbnailView.setScaleX(1f);
        thumbnailView.setScaleY(1f);
        thumbnailView.setTranslationY(0);

        masterView.setAlpha(0);
        // getResources needs an attached fragment. When detached, none of what follows runs,
        // neither the animation nor the export.
        if (isAdded() && (getContext() != null)) {
            masterView.setBackgroundColor(getResources().getColor(R.color.preview_white));
            // Marks the activity as compiling before the export below is started.
            previewActivity.isCompiling = true;
            if (isAdded() && (getContext() != null)) {
                // A clickable, focusable view consumes touches, so taps during the animation do
                // not reach the preview underneath.
                masterView.setClickable(true);
                masterView.setFocusable(true);
                int alphaInTime = 0, alphaOutTime = 0;
                // Combined-video themes fade in over 360 ms and dim over 600 ms. Other themes use
                // 250 ms and 288 ms.
                if (this.cameraConfig.isCombineVideo()) {
                    alphaInTime = 360;
                    alphaOutTime = 600;
                } else {
                    alphaInTime = 250;
                    alphaOutTime = 288;
                }
                Animator alphaIn = ObjectAnimator.ofFloat(masterView, "alpha", 0.0f, 1.0f).setDuration(alphaInTime);
                ObjectAnimator alphaOut = ObjectAnimator.ofFloat(masterView, "alpha", 1.0f, 0.65f).setDuration(alphaOutTime);
                ObjectAnimator colorAnim = ObjectAnimator.ofArgb(masterView, "backgroundColor", getResources().getColor(R.color.preview_white), getResources().getColor(R.color.preview_black)).setDuration(288);
                List<Animator> animList = new ArrayList<>();
                animList.add(alphaOut);
                animList.add(colorAnim);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animList);
                List<Animator> animList2 = new ArrayList<>();
                AnimatorSet animatorSet2 = new AnimatorSet();
                animList2.add(alphaIn);
                animList2.add(animatorSet);
                // Plays alphaIn first, then dims to 0.65 alpha while the colour moves from white
                // to black. The total is 250 + 288 = 538 ms for ordinary themes and 360 + 600 =
                // 960 ms for combined-video themes.
                animatorSet2.playSequentially(animList2);
                animatorSet2.start();
                // MasterFadeInListener follows the fade-in alone, and MasterFadeOutListener
                // follows the dim and colour set that comes after it.
                alphaIn.addListener(new MasterFadeInListener(this));
                animatorSet.addListener(new MasterFadeOutListener(this));
            }

            int frameNum = this.cameraConfig.getFrameNum();
            TraceLog.log("onPictureTaken frame num = ", frameNum, "DVSkinFragment");
            // A non-positive frame count throws here. By then the overlay animation has started
            // and isCompiling is already set.
            if (frameNum <= 0) {
                throw new IllegalArgumentException("frameNum " + frameNum);
            }
            // Clip length scales linearly with the frame count. For example, 3 frames give 3 ×
            // 33333 = 99999.
            VeVideoClip clip = new VeVideoClip(outputPath, frameNum * 33333L);
            // outputPath must contain a dot, because lastIndexOf returning −1 would make substring
            // throw. For example, "/d/KAPI_1.jpg" gives "/d/KAPI_1_tmp.mp4" as the export target
            // and "/d/KAPI_1.mp4" as the final path, both handed to the callback.
            String temp = outputPath.substring(0, outputPath.lastIndexOf("."));
            String outputVideoPathTmp = temp + "_tmp.mp4";
            String outputVideoPath = temp.replace("KAPI_", "KAPI_") + ".mp4";
            // The theme's "effect_video" entry becomes the export filter. When the entry is
            // absent, the clip is exported without a filter.
            String effectInstallUrl = (String) themeEvent.effectMap.get("effect_video");
            // This local shadows the field and is passed to the callback along with the three
            // paths.
            long startTime = SystemClock.elapsedRealtime();
            VideoCompileCallback callback = new VideoCompileCallback(this, startTime, outputVideoPathTmp, outputVideoPath, outputPath);
            outWidth = this.cameraConfig.getOutWidth();
            outHeight = this.cameraConfig.getOutHeight();
            AppLogger.info("DVSkinFragment", "compileVideo outWidth = " + outWidth + ", effectInstallUrl:" + effectInstallUrl);
            // Picture clips are mirrored horizontally and saved beside the original, so
            // "/d/KAPI_1.jpg" becomes "/d/KAPI_1.jpg_flip.jpg". The export then reads the flipped
            // copy, while the thumbnail below still decodes the original outputPath.
            if (clip.isPicture()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap newBitmap = BitmapFactory.decodeFile(clip.getFilePath(), options);
                newBitmap = BitmapUtils.flipHorizontal(newBitmap, true);
                String picPath = clip.getFilePath() + "_flip.jpg";
                BitmapUtils.saveBitmap(newBitmap, picPath);
                clip.setFilePath(picPath);
            }
            VideoExporter exporter = new VideoExporter();
            exporter.outputPath = outputVideoPathTmp;
            // The export is video-only, with both audio and background music off, at the config's
            // output size.
            exporter.orientation = 1;
            exporter.enableAudio = false;
            exporter.enableBgm = false;
            exporter.outWidth = outWidth;
            exporter.outHeight = outHeight;
            List<VeVideoClip> clips = new ArrayList<>();
            clips.add(clip);

            // Clearing first leaves the exporter with exactly this one clip, even if its list
            // already held entries.
            exporter.clips.clear();
            exporter.clips.addAll(clips);

            if (effectInstallUrl != null) {
                FilterEffect filterEffect = new FilterEffect();
                filterEffect.setInstallPath(effectInstallUrl);
                filterEffect.setParam("filter-name", "effect_video");
                exporter.filterEffect = filterEffect;
            }

            //导出监听器
            exporter.listener = callback;
            // Any exception from prepare or start is routed to callback.onComplete with −1 and the
            // exception message, so failure reaches the same completion path as a finished export.
            try {
                exporter.prepare();
                exporter.start();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onComplete(-1, e.getMessage());
            }

            // The thumbnail effect is optional. When "effect_thumbnail" is absent, null is passed
            // to convertWithEffects.
            String effectThumbInstallUrl = (String) themeEvent.effectMap.get("effect_thumbnail");
            FilterEffect thumbEffect = null;
            if (effectThumbInstallUrl != null) {
                thumbEffect = new FilterEffect();
                thumbEffect.setInstallPath(effectThumbInstallUrl);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(outputPath);
            // The old thumbnail is recycled before being replaced, which frees its pixels at once.
            if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                thumbnailBitmap.recycle();
            }
            int outHeight = this.cameraConfig.getThumbnailOutHeight();
            int outWidth = this.cameraConfig.getThumbnailOutWidth();
            // Unlike the Fraction check above, only negative values fall back to 480 × 480. Zero
            // reaches Size unchanged.
            if (outWidth < 0 || outHeight < 0) {
                outHeight = 480;
                outWidth = 480;
            }
            // Converts the capture to the thumbnail size with the optional effect, writes it as
            // JPEG to FileUtils.toThumbnailPath(outputPath), then recycles the decoded source.
            thumbnailBitmap = PictureConvertor.convertWithEffects(bitmap, null, thumbEffect, new Size(outWidth, outHeight));
            BitmapUtils.compressToFile(thumbnailBitmap, FileUtils.toThumbnailPath(outputPath), Bitmap.CompressFormat.JPEG, false);
            bitmap.recycle();
        }
    }

    @Override
    public final void onVideoSizeChanged(float ratioFloat, int targetRatio) {
        PreviewActivity activity = previewActivity;
        // The static ratio is updated before the skip check, so even a skipped call leaves
        // sCurrVideoRatio at the new value. The ratioFloat argument is not used by this override.
        PreviewActivity.sCurrVideoRatio = targetRatio;
        if (initialSizePending
                && activity.orientation == lastOrientation
                && targetRatio == lastRatio) {
            AppLogger.debug("DVSkinFragment", "onVideoSizeChanged: Fragment 刚创建且方向比例未变化，跳过此次调用", null);
            initialSizePending = false;
            return;
        }
        // takePictureBtn has width 0 before its first layout pass. Calls made earlier only record
        // the ratio and do not lay out the containers.
        int heightPx = takePictureBtn.getWidth();
        if (heightPx > 0) {
            setDvContainerLayout();
        }
    }

    @Override
    public final void resetPreviewLayout() {
        // Re-runs the layout without the border relayout, then clears the translation that
        // onPreviewStart copied from the camera view.
        updateCameraAndRelativeView(false);
        View videoView = previewContainer;
        if (videoView != null) {
            videoView.setTranslationY(0);
            previewContainer.setTranslationX(0);
        }
    }

    /**
     * 拍摄模式更改
     */
    @Override
    public final void onTakeModeChanged(int mode) {
        takePictureBtn.setTakeMode(mode);
    }

    @Override
    public final void showUiAfterPrepared() {
        // The community entry appears when the gray switch allows it, unless the community guide
        // is showing or the filter guide is both showing and active. communityView must already be
        // bound by initView.
        if (GraySwitch.getEnableCommunity()) {
            PreviewActivity activity = previewActivity;
            if (activity != null) {
                GuideManager guideManager = activity.guideManager;
                if (guideManager != null) {
                    CustomGuideHelper communityGuide = guideManager.communityGuide;
                    if (communityGuide != null && communityGuide.showing) {
                        communityView.setVisibility(View.GONE);
                        return;
                    }
                    CustomGuideHelper filterGuide = guideManager.filterGuide;
                    if (filterGuide != null && filterGuide.showing && guideManager.filterGuideActive) {
                        communityView.setVisibility(View.GONE);
                        return;
                    }
                }
            }
            communityView.setVisibility(View.VISIBLE);
        } else {
            communityView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onShootUiHide() {
        // Resetting the base to now before starting makes the chronometer count from zero for each
        // recording.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    @Override
    public final void startRecordProgress() {
        super.startRecordProgress();
        // While this flag is set, onClick blocks navigation to the community page.
        resumed = true;
    }

    @Override
    public final void onShootUiShow() {
        // Stops the timer and resets its base so the next recording starts from zero.
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
    }

    @Override
    public final void resetRecordProgress() {
        super.resetRecordProgress();
        resumed = false;
    }

    @Override
    public final void rotateLeftLand(boolean force) {
        super.rotateLeftLand(force);
        // The containers are resized only while not recording, so the preview keeps its size
        // during a recording. The front-ratio icon and red-dot placement are still refreshed.
        if (previewActivity == null || !previewActivity.mIsRecording) {
            setDvContainerLayout();
        }
        onSkinReady();
        animateRedDot(Gravity.BOTTOM | Gravity.END);
    }

    /**
     * 显示日常UI
     */
    @Override
    public final void showNormalUi() {
        // In film skin this re-enables the controls that hideCameraUi disabled and refreshes the
        // front-ratio icon before the base class restores the rest.
        if(SkinUtils.isFilmSkinEnabled()){
            themeIconView.setEnabled(true);
            videoPicLayout.setEnabled(true);
            communityView.setEnabled(true);
            onSkinReady();
        }
        super.showNormalUi();
        if(!SkinUtils.isFilmSkinEnabled()) {
            themeIconView.setVisibility(View.VISIBLE);
        }
        if (GraySwitch.getEnableCommunity()) {
            communityView.setVisibility(View.VISIBLE);
        } else {
            communityView.setVisibility(View.GONE);
        }
        // The second red dot appears only when the "new_year_is_showed_red_dot" preference is
        // still false and the view model's new-year data has a value.
        if (redDotView2 != null && !SPGlobal.getNameSPUtils().preferences.getBoolean("new_year_is_showed_red_dot", false)) {
            if (previewActivity != null) {
                PreviewViewModel viewModel = previewActivity.previewViewModel;
                if (viewModel != null && viewModel.newYearLiveData.getValue() != null) {
                    redDotView2.setVisibility(View.VISIBLE);
                }
            }
        }
        // If the orientation has changed since the last layout, the containers are laid out again
        // for the new orientation.
        if(lastOrientation!=previewActivity.orientation){
            AppLogger.info("DVSkinFragment", "orientation not matching1122");
            setDvContainerLayout();
        }
    }

    @Override
    public final void hideCameraUi() {
        if (auxIcon != null) {
            auxIcon.setVisibility(View.GONE);
        }
        if (extraIcon != null) {
            extraIcon.setVisibility(View.GONE);
        }
        if (redDotView2 != null) {
            redDotView2.setVisibility(View.GONE);
        }
        // In film skin the theme, mode and community controls are disabled. In live mode the
        // method returns here, so super.hideCameraUi and the visibility changes below are skipped.
        if(SkinUtils.isFilmSkinEnabled()){
            themeIconView.setEnabled(false);
            videoPicLayout.setEnabled(false);
            communityView.setEnabled(false);
            if(previewActivity.isLiveMode()){
                return;
            }
        }
        super.hideCameraUi();
        themeIconView.setVisibility(View.GONE);
        if(SkinUtils.isFilmSkinEnabled()){
            if(!previewActivity.isLiveMode()) {
                communityView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void rotateToPortrait() {
        super.rotateToPortrait();
        if (previewActivity == null || !previewActivity.mIsRecording) {
            setDvContainerLayout();
        }
        onSkinReady();
        animateRedDot(Gravity.TOP | Gravity.END);
    }

    @Override
    public final void rotateRightLand(boolean force) {
        super.rotateRightLand(force);
        if (previewActivity == null || !previewActivity.mIsRecording) {
            setDvContainerLayout();
        }
        onSkinReady();
        animateRedDot(Gravity.TOP | Gravity.START);
    }

    /**
     * 设置拍摄按钮的录制状态
     */
    @Override
    public final void setRecordingState(boolean isRecording) {
        super.setRecordingState(isRecording);
        TakePictureBtn btn = takePictureBtn;
        // Starting a normal recording morphs the button from 0 to morphRange in square mode.
        // Stopping morphs it back, unless a long press started the recording, in which case
        // stopLongPressRecording handles it. A recording that starts with a long press needs no
        // morph here.
        if (isRecording) {
            if (!btn.longPressRecording) {
                btn.squareMode = true;
                btn.pendingAction = null;
                btn.startMorphAnim(0.0F, btn.morphRange);
            }
        } else if (btn.longPressRecording) {
            btn.stopLongPressRecording();
        } else {
            btn.squareMode = false;
            btn.pendingAction = null;
            btn.startMorphAnim(btn.morphRange, 0.0F);
        }
    }

    @Override
    public final int getContentView() {
        // Film skin uses its own layout. The view lookups in initView null-check several optional
        // views because of this.
        if (SkinUtils.isFilmSkinEnabled()) {
            return R.layout.preview_fragment_skin_dv_film;
        }
        return R.layout.preview_fragment_skin_dv;
    }

    @Override
    public final void onBorderChanged() {
        // Visibility starts from the activity's own hidden flag and is then turned off by each
        // blocking state in turn. These are the func-themes panel, plus in film skin the fittings
        // dialog and an AI recognition pass that hides the top menu.
        if (cameraScaleLayout != null) {
            PreviewActivity activity = previewActivity;
            if (activity != null) {
                boolean visible = !activity.isCameraScaleHidden();
                if (visible && previewActivity.funcThemesHelper.isCameraFuncThemesShowing()) {
                    AppLogger.debug("DVSkinFragment",
                            "updateCameraScaleLayoutVisibility: CameraFuncThemesFragment is showing, keep hidden", null);
                    visible = false;
                }
                if (visible && SkinUtils.isFilmSkinEnabled() && previewActivity.isFittingDialogShowing()) {
                    AppLogger.debug("DVSkinFragment", "updateCameraScaleLayoutVisibility: fitting dialog show, hide icon",
                            null);
                    visible = false;
                }
                if (visible && SkinUtils.isFilmSkinEnabled()) {
                    CameraFuncController controller = previewActivity.funcThemesHelper.funcController;
                    if (controller != null) {
                        AIRecognitionManager recognitionManager = controller.aiRecognitionManager;
                        if (recognitionManager != null) {
                            AIRecognitionView recognitionView = recognitionManager.recognitionView;
                            if (recognitionView != null && recognitionView.shouldHideTopMenu()) {
                                AppLogger.debug("DVSkinFragment",
                                        "updateCameraScaleLayoutVisibility: AI滤镜执行中，hide icon", null);
                                visible = false;
                            }
                        }
                    }
                }
                // In film skin with the top menu gone, the scale layout stays visible only during
                // recording.
                if (visible && SkinUtils.isFilmSkinEnabled() && !previewActivity.mMenuController.isTopMenuVisible()) {
                    visible = previewActivity.mIsRecording;
                    if (!visible) {
                        AppLogger.debug("DVSkinFragment", "updateCameraScaleLayoutVisibility: top menu gone, hide icon", null);
                    }
                }
                cameraScaleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public final void initData() {
        super.initData();
    }

    /**
     * 初始化布局
     */
    @Override
    public final void initView(View view, LayoutInflater inflater) {
        // Views are bound first, then listeners and orientation rotations, then theme-dependent
        // setup, the small-window state and community entry, and finally super.initView and the
        // restore of saved film-skin layout params.
        tipView = (TextView) findViewById(R.id.tvLock);
        lensLabelView = (TextView) findViewById(R.id.tvTryVip);
        tryFilterLayout = (ViewGroup) findViewById(R.id.layoutTryVip);
        ImageView adjustView = (ImageView) findViewById(R.id.ivCameraAdjust);
        adjustView.setOnClickListener(new com.renvizo.preview.widget.CameraAdjustClickListener(view));
        ImageView previewView = (ImageView) findViewById(R.id.ivPreview);
        backIconView = (ImageView) findViewById(R.id.tvTrial);
        if(SkinUtils.isFilmSkinEnabled()){
            pauseRecordButton = (ImageView) findViewById(R.id.ivPauseVideoRecord);
            // In film skin, filmLabelView and recordHintText refer to the same TextView.
            filmLabelView = recordHintText = (TextView) findViewById(R.id.tvTipsPauseVideo);
        }
        outerBorderView = (ImageView) findViewById(R.id.layoutOutBorder);
        cameraScaleLayout = (CameraScaleLayout) findViewById(R.id.layoutCameraScale);
        wideScaleView = (TextView) cameraScaleLayout.findViewById(R.id.tvWideScale);
        scaleOneView = (TextView) cameraScaleLayout.findViewById(R.id.tvNormalScale);
        scaleTwoView = (TextView) cameraScaleLayout.findViewById(R.id.tvNormalScaleSecond);
        scaleThreeView = (TextView) cameraScaleLayout.findViewById(R.id.tvNormalScaleThird);
        // The original text size is captured once and only while savedTextSize is not positive, so
        // re-running initView does not overwrite it with a changed size.
        if(scaleOneView!=null && savedTextSize<=0f) {
            savedTextSize=scaleOneView.getTextSize();
        }
        teleScaleView = (TextView) cameraScaleLayout.findViewById(R.id.tvTeleScale);
        if(previewActivity!=null){
            CameraFuncController controller = previewActivity.funcThemesHelper.funcController;
            // Scale labels are pre-rotated only when the controller allows it and orientation is
            // not 2. Orientation 0 turns them to 90° and any other value to −90°.
            if(controller!=null && controller.labelsRotatable){
                int orientation=previewActivity.orientation;
                if(orientation!=2){
                    float targetAngle=orientation==0?90f:-90f;
                    wideScaleView.setRotation(targetAngle);
                    scaleOneView.setRotation(targetAngle);
                    scaleTwoView.setRotation(targetAngle);
                    scaleThreeView.setRotation(targetAngle);
                    teleScaleView.setRotation(targetAngle);
                }
            }
        }
        cameraFuncContainer = (ViewGroup) findViewById(R.id.layoutChangeRatioBlur);
        moreIconView = (ImageView) findViewById(R.id.ivChangeRatioBlur);
        if(moreIconView!=null){
            int dp6= DensityUtils.dip2px(getContext(), 6);
            AppLogger.setRoundOutline(dp6,moreIconView);
        }
        // If the func-themes panel is already open during init, the scale layout starts hidden.
        if (cameraScaleLayout != null && previewActivity != null && previewActivity.funcThemesHelper.isCameraFuncThemesShowing()) {
            cameraScaleLayout.setVisibility(View.GONE);
            AppLogger.debug("BaseSkinFragment", "initView: CameraFuncThemesFragment is showing, hiding layoutCameraScale after init", null);
        }
        takePictureBtn = (TakePictureBtn) findViewById(R.id.takeButton);
        takePictureBtn.setHostFragment(this);
        transformLayout = (TransformLayout) findViewById(R.id.layoutComposeFilterSwitch);
        cameraScaleLayout.setRunOnMove(new ScaleMoveRunnable(this));
        transformLayout.setRotateListener(new ComposeRotateListener(this));
        // Resetting the labels and then restoring zoomText and currentZoom makes a re-created view
        // show the zoom state from before.
        resetScaleLabels();
        if(!TextUtils.isEmpty(zoomText)){
            wideScaleView.setText(zoomText);
        }
        applyZoom(currentZoom);
        ThemeEntity resourceEntity = previewActivity.mThemeEntity;
        // A "break themeSetup" leaves this labelled block when the fragment is detached. The theme
        // icon, filter icon, red dot, camera filter callback and scale listeners are then skipped,
        // but everything after the block still runs.
        themeSetup:
        {
            if (resourceEntity != null) {
                // For non-VIP users on a trial filter, the trial layout is hidden and the label
                // shows "Free:" followed by the remaining count for the activity's tryCountKey.
                if (!TokenRequest.isVip()) {
                    if (resourceEntity.isTryFilter()) {
                        tryFilterLayout.setVisibility(View.GONE);
                        int sum = resourceEntity.getTryCount(previewActivity.tryCountKey);
                        lensLabelView.setText("Free:" + sum);
                    }
                    resourceEntity.needVip();
                }
                // Compose themes pass the current sub-filter index and one switch icon per
                // sub-theme to the take button. Outside film skin, the button is resized to
                // preview_xhalf_btn_size with an 86 dp bottom margin.
                if (resourceEntity.isComposeTheme()) {
                    takePictureBtn.setSubFilterIndex(resourceEntity.getCurrSubFilterIndex());
                    takePictureBtn.setComposeMode(true);
                    List<ThemeEntity> subThemeList = resourceEntity.getSubThemeList();
                    if (!CollectionUtils.isEmpty(subThemeList)) {
                        ArrayList<String> switchList = new ArrayList<>();
                        for (ThemeEntity entity : subThemeList) {
                            switchList.add(entity.getSwitchIcon());
                        }
                        takePictureBtn.setSwitchList(switchList);
                    }
                    if(SkinUtils.isFilmSkinEnabled()){
                        AppLogger.debug("BaseSkinFragment","x-half", null);
                    }else{
                        ViewGroup.LayoutParams lp = takePictureBtn.getLayoutParams();
                        if (lp instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
                            if (!isAdded() || getContext() == null) {
                                break themeSetup;
                            }
                            int btnSize = (int) getResources().getDimension(R.dimen.preview_xhalf_btn_size);
                            marginLp.bottomMargin = (int) getResources().getDimension(R.dimen.common_86dp);
                            marginLp.width = btnSize;
                            marginLp.height = btnSize;
                        }
                    }
                    transformLayout.setVisibility(View.VISIBLE);
                }
            }
            themeIconView = (ImageView) findViewById(R.id.switchThemeButton);
            themeIconView.setOnTouchListener(new TouchFeedbackHelper());
            filterIconView = (FilterIconView) findViewById(R.id.filterIconView);
            if(filterIconView!=null){
                filterIconView.setOnClickListener(this);
                filterIconView.setOnTouchListener(new TouchFeedbackHelper());
            }
            if(previewActivity!=null){
                // Orientation 0 turns these icons to 90°, 1 to −90° and anything else back to 0°.
                switch (previewActivity.orientation){
                    case 0:
                        themeIconView.setRotation(90f);
                        if(filterIconView!=null) {
                            filterIconView.setRotation(90);
                        }
                        if(auxIcon!=null){
                            auxIcon.setRotation(90);
                        }
                        break;
                    case 1:
                        themeIconView.setRotation(-90f);
                        if(filterIconView!=null) {
                            filterIconView.setRotation(-90);
                        }
                        if(auxIcon!=null){
                            auxIcon.setRotation(-90);
                        }
                        break;
                    default:
                        themeIconView.setRotation(0f);
                        if(filterIconView!=null){
                            filterIconView.setRotation(0);
                        }
                        if(auxIcon!=null) {
                            auxIcon.setRotation(0);
                        }
                        break;
                }
            }
            //红点
            redDotView = (ImageView) findViewById(R.id.ivRedDot);
            // The red dot uses this fragment's resourceEntity field, which is separate from the
            // activity's mThemeEntity read above.
            ThemeEntity entity = this.resourceEntity;
            if (entity != null) {
                showRedDot(entity);
            }

            // Falls back to the host activity's camera view when the base class has not supplied
            // one.
            if (cameraView == null && getActivity() instanceof PreviewActivity) {
                cameraView = ((PreviewActivity) getActivity()).mCameraView;
            }
            this.cameraView = cameraView;
            updateLensButtons();

            // Installs the camera filter callback and resets both filter indexes to 0 in
            // "cameraFilter" mode.
            if (cameraView != null && cameraView.getCameraDisplay() != null)
            {
                BaseCameraDisplay temp = cameraView.getCameraDisplay();
                temp.filterCallback = new CameraFilterCallback(this);
                temp.filterIndex = 0;
                temp.subFilterIndex = 0;
                temp.filterMode = "cameraFilter";
            }

            // Each of the five scale labels gets its own click and long-click listener bound to
            // this fragment.
            wideScaleView.setOnClickListener(new WideScaleClickListener(this));
            wideScaleView.setOnLongClickListener(new WideScaleLongClickListener(this));
            scaleOneView.setOnClickListener(new NormalScaleClickListener(this));
            scaleOneView.setOnLongClickListener(new NormalScaleLongClickListener(this));
            scaleTwoView.setOnClickListener(new SecondScaleClickListener(this));
            scaleTwoView.setOnLongClickListener(new SecondScaleLongClickListener(this));
            scaleThreeView.setOnClickListener(new ThirdScaleClickListener(this));
            scaleThreeView.setOnLongClickListener(new ThirdScaleLongClickListener(this));
            teleScaleView.setOnClickListener(new TeleScaleClickListener(this));
            teleScaleView.setOnLongClickListener(new TeleScaleLongClickListener(this));
            if(pauseRecordButton!=null){
                pauseRecordButton.setOnClickListener(new PauseRecordClickListener(this));
            }
        }
        AIRecognitionMask = view.findViewById(R.id.iv_log_icon);

        previewParent = (ViewGroup) findViewById(R.id.dv_video_item);
        cameraScaleLayout = (CameraScaleLayout) findViewById(R.id.layoutCameraScale);

        // The scale-layout visibility rules are applied once the views they depend on are bound.
        onBorderChanged();
        //设置图片拍照
        if(!SkinUtils.isFilmSkinEnabled()){
            // Outside film skin, a tap on the enlarged area is forwarded to
            // takePictureBtn.performClick, so it goes through the same click handler as the
            // button.
            View takeMask = findViewById(R.id.viewExpandTake);
            if (takeMask != null) {
                takeMask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        takePictureBtn.performClick();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
        focalLengthText = (TextView) findViewById(R.id.tvFocusLength);
        smallWindowView = (SmallWindowView) findViewById(R.id.viewScale);
        focalLengthText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once, after focalLengthText has
                // been measured.
                focalLengthText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateScaleIndicator(smallWindowView.getScale());
            }
        });
        smallWindowView.setCameraView(cameraView);
        smallWindowView.scaleChangedListener = new ScaleChangedListener() {
            @Override
            public void onScaleChanged(float scale) {
                setScaleDisplay(scale);
            }

            @Override
            public void onScaleDismissed(float scale) {
                setScaleDisplay(scale);
                // Dismissing persists the scale under "small_window_value", which initView reads
                // back later with a default of 0.657.
                spUtils.putFloat("small_window_value", scale);
            }
        };

        chronometer = (Chronometer) findViewById(R.id.recordingLabel);
        recordingLayout = (ViewGroup) findViewById(R.id.skin_ll_chronometer);
        videoPicLayout = (VideoPicSelectedLayout) findViewById(R.id.skin_selected_take_mode);
        bottomBarView = findViewById(R.id.switchThemeButtonContainer);
        previewContainer = (ViewGroup) findViewById(R.id.dv_bg_container);
        // videoContainer belongs to the activity and is shared with it. The layout methods resize
        // it with the fragment's own containers.
        videoContainer = previewActivity.videoContainer;
        topMaskView = findViewById(R.id.skin_bottom_layout);
        bottomMaskView = findViewById(R.id.secondFlex);
        maskView = findViewById(R.id.toCommunityLayout);
        noMicIcon = (ImageView) findViewById(R.id.ivNoMic);
        noMicIcon.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Tapping the no-mic icon asks the activity to request microphone permission. Its
                // visibility is then checked against the current state.
                previewActivity.requestMicPermission();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        checkNoMicIconVisibility();

        // AI滤镜
        auxIcon = (ImageView) findViewById(R.id.ivAIFilter);
        // The AI filter icon may be absent from the layout. When present, it forwards to the
        // func-themes helper and syncs its visibility.
        if (auxIcon != null) {
            auxIcon.setOnClickListener(new View.OnClickListener() {

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (previewActivity != null) {
                        previewActivity.funcThemesHelper.onClickAIFilter();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            checkAIFilterIconVisibility();
        }

        previewParent.setClipToOutline(true);
        previewParent.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is recomputed from the view's current size each time it is
                // requested, so the rounded clip follows resizes. The radius is 6.36 dp in film
                // skin and 12.73 dp otherwise.
                float dv_bg_container_corner_d = SkinUtils.isFilmSkinEnabled() ? 6.36f : 12.73f;
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dip2px(getContext(), dv_bg_container_corner_d));
            }
        });

        countdownView = (TextView) findViewById(R.id.tvCountDown);
        // The optional front-ratio icon toggles portrait-by-land through the ratio controller.
        // onSkinReady decides whether it is shown.
        extraIcon = (ImageView) findViewById(R.id.ivSwitchFrontRatio);
        if (extraIcon != null) {
            extraIcon.setOnClickListener(new View.OnClickListener() {

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (previewActivity != null) {
                        previewActivity.ratioController.onClickSwitchFrontRatio();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        fittingsIcon = (ImageView) findViewById(R.id.ivSkinFittings);
        if (fittingsIcon != null) {
            fittingsIcon.setOnClickListener(new View.OnClickListener() {

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // A fast repeated tap is ignored. An icon with alpha at or below 0.01 counts
                    // as hidden and only logs. In live mode while recording or processing, a toast
                    // is shown. Otherwise the fittings dialog opens for the current theme. Every
                    // exit path still reports the click to analytics.
                    if (ClickUtils.isFastClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (fittingsIcon.getAlpha() > 0.01) {
                        if (previewActivity != null && previewActivity.isLiveMode() && (previewActivity.mIsRecording || previewActivity.isProcessing)) {
                            ToastUtils.showToast(getString(R.string.preview_live_progress_hint),0);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (previewActivity != null) {
                            ThemeEntity themeEntity = previewActivity.mThemeEntity;
                            if (themeEntity != null) {
                                previewActivity.showFittingsDialog(themeEntity);
                                AppLogger.trackEvent("shootPage_accessory_click");
                            }
                        }
                    } else {
                        AppLogger.info("DVSkinFragment", "in reel or preel return");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The 12 dp touch expansion enlarges the tap target without changing the icon's drawn
            // size.
            ClickUtils.expandTouchArea(DensityUtils.dp2px(12.0F), fittingsIcon);
            syncFittingsIconState();
        }

        flashIcon = (ImageView) findViewById(R.id.ivSkinSwitchFlash);
        if (flashIcon!= null) {
            flashIcon.setOnClickListener(new View.OnClickListener() {

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Flash is blocked with the same live-mode progress toast. Otherwise it
                    // toggles through the activity, and the icon's selected state starts from
                    // mFlashOn.
                    if (previewActivity != null && previewActivity.isLiveMode() && (previewActivity.mIsRecording || previewActivity.isProcessing)) {
                        ToastUtils.showToast(getString(R.string.preview_live_progress_hint),0);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (previewActivity != null) {
                        previewActivity.switchFlash(true);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ClickUtils.expandTouchArea(DensityUtils.dp2px(12.0F), flashIcon);
            if (flashIcon != null) {
                if (previewActivity != null) {
                    flashIcon.setSelected(previewActivity.mFlashOn);
                }
            }
        }

        setSmallWindowEnabled(smallWindowOn);
        // The saved scale defaults to 0.657 when nothing has been stored.
        float smallWindowValue = spUtils.preferences.getFloat("small_window_value", 0.657F);
        ThemeEntity currentTheme = previewActivity.mThemeEntity;
        if (currentTheme != null) {
            CameraConfigEntity cameraConfigEntity = currentTheme.getCameraConfigEntity();
            // The small window is enabled only in take mode 0 with a theme that requests it, on
            // devices that support it. The camera zoom is then reset to 0 and the saved scale is
            // used. Every other case leaves the activity scale at 1.0.
            if (previewActivity.mTakeMode == 0 && cameraConfigEntity.isSmallWindowOn()) {
                if (DeviceConfig.smallWindowSupported) {
                    setSmallWindowEnabled(true);
                    smallWindowOn = true;
                    cameraView.setZoom(0.0F, null, false);
                    previewActivity.mSmallWindowScale = smallWindowValue;
                } else {
                    previewActivity.mSmallWindowScale = 1.0F;
                }
            } else {
                cameraView.setGridScale2(1.0F);
                previewActivity.mSmallWindowScale = 1.0F;
            }
        } else {
            previewActivity.mSmallWindowScale = 1.0F;
        }
        // The small window view receives the saved scale even when the feature is off, and the
        // focal-length label is derived from that same value.
        smallWindowView.setScale(smallWindowValue);
        focalLengthText.setText(computeFocalLength(smallWindowValue) + "mm");
        communityView = findViewById(R.id.iv_to_community);
        // communityView must be bound before this call, which dereferences it.
        showUiAfterPrepared();
        // Clicks on the take button, theme icon and community entry all go to this fragment's
        // onClick.
        takePictureBtn.setOnClickListener(this);
        takePictureBtn.setOnLongClickListener(this);
        takePictureBtn.setOnTouchListener(new SkinTouchListener(this, 3));
        videoPicLayout.setOnTakeModeChangeListener(this);
        chronometer.setOnChronometerTickListener(this);
        themeIconView.setOnClickListener(this);
        ClickUtils.expandTouchArea(DensityUtils.dp2px(12.0F), communityView);
        communityView.setOnClickListener(this);
        if (previewActivity != null) {
            // Orientation 0 rotates the side icons to 90° and 1 to −90°, while other values keep
            // 0°. In film skin the take button rotates with them.
            float rotation = 0.0F;
            int orientation = previewActivity.orientation;
            if (orientation == 0) {
                rotation = 90.0F;
            } else if (orientation == 1) {
                rotation = -90.0F;
            }
            noMicIcon.setRotation(rotation);
            if (auxIcon != null) {
                auxIcon.setRotation(rotation);
            }
            focalLengthText.setRotation(rotation);
            if (extraIcon != null) {
                extraIcon.setRotation(rotation);
            }
            if (fittingsIcon != null) {
                fittingsIcon.setRotation(rotation);
            }
            if (flashIcon != null) {
                flashIcon.setRotation(rotation);
            }
            if (SkinUtils.isFilmSkinEnabled()) {
                if (takePictureBtn != null) {
                    takePictureBtn.setRotation(rotation);
                }
            }
        }

        // The base initView runs only after all the views above are bound.
        super.initView(view, inflater);
        // Saved film-skin params are stored under each view's id as a string. They restore the top
        // margin of maskView, the weight and height of bottomMaskView, and the height of
        // topMaskView. The bundle is cleared afterwards so they are applied once.
        if (SkinUtils.isFilmSkinEnabled() && previewActivity != null && previewActivity.skinLayoutHelper.savedLayoutParams != null) {
            SkinLayoutHelper layoutHelper = previewActivity.skinLayoutHelper;
            AppLogger.debug("PreviewActivity", "onRestoreSkinLayoutParams: " + DVSkinFragment.this, null);
            if (maskView != null) {
                String idStr = maskView.getId() + "";
                Bundle bundle = layoutHelper.savedLayoutParams.getBundle(idStr);
                if (bundle != null) {
                    ViewGroup.LayoutParams params = maskView.getLayoutParams();
                    if (params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
                        if (bundle.containsKey("topMargin")) {
                            linearLayoutParams.topMargin = bundle.getInt("topMargin");
                        }
                    }
                }
            }
            if (bottomMaskView != null) {
                String idStr = bottomMaskView.getId() + "";
                Bundle bundle = layoutHelper.savedLayoutParams.getBundle(idStr);
                if (bundle != null) {
                    ViewGroup.LayoutParams params = bottomMaskView.getLayoutParams();
                    if (params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
                        if (bundle.containsKey("weight")) {
                            linearLayoutParams.weight = bundle.getFloat("weight");
                        }
                        if (bundle.containsKey("height")) {
                            linearLayoutParams.height = bundle.getInt("height");
                        }
                    }
                }
            }
            if (topMaskView != null) {
                String idStr = topMaskView.getId() + "";
                Bundle bundle = layoutHelper.savedLayoutParams.getBundle(idStr);
                if (bundle != null) {
                    ViewGroup.LayoutParams params = topMaskView.getLayoutParams();
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams linearLayoutParams = (ViewGroup.MarginLayoutParams) params;
                        if (bundle.containsKey("height")) {
                            linearLayoutParams.height = bundle.getInt("height");
                        }
                    }
                }
            }
            layoutHelper.savedLayoutParams.clear();
        }

    }

    @Override
    public final void onSkinReady() {
        // The front-ratio icon is hidden while recording, while the func-themes panel is open, or
        // in film skin while the fittings dialog, an AI recognition pass or a hidden top menu is
        // present. If the feature is disabled but portrait-by-land mode is still on, that mode is
        // cancelled first.
        if (extraIcon != null) {
            if (previewActivity != null) {
                boolean visible = previewActivity.ratioController.isPortraitByLandEnabled();
                if (!visible && previewActivity.ratioController.getPortraitByLandRatioMode()) {
                    AppLogger.warn("DVSkinFragment", "updateSwitchFrontRatioIcon: cancel portrait by land ratio mode",
                            null);
                    previewActivity.ratioController.cancelPortraitByLand();
                }
                if (visible && previewActivity.mIsRecording) {
                    AppLogger.debug("DVSkinFragment", "updateSwitchFrontRatioIcon: is recording, keep hidden",
                            null);
                    visible = false;
                }
                if (visible && previewActivity.funcThemesHelper.isCameraFuncThemesShowing()) {
                    AppLogger.debug("DVSkinFragment", "updateSwitchFrontRatioIcon: CameraFuncThemesFragment is showing, keep hidden", null);
                    visible = false;
                }
                if (visible && SkinUtils.isFilmSkinEnabled() && previewActivity.isFittingDialogShowing()) {
                    AppLogger.debug("DVSkinFragment",
                            "updateSwitchFrontRatioIcon: fitting dialog show, hide icon", null);
                    visible = false;
                }
                if (visible && SkinUtils.isFilmSkinEnabled()) {
                    CameraFuncController themes = previewActivity.funcThemesHelper.funcController;
                    if (themes != null
                            && themes.aiRecognitionManager != null
                            && themes.aiRecognitionManager.recognitionView != null
                            && themes.aiRecognitionManager.recognitionView.shouldHideTopMenu()) {
                        AppLogger.debug("DVSkinFragment", "updateSwitchFrontRatioIcon: AI滤镜执行中，隐藏竖屏横拍", null);
                        visible = false;
                    }
                }
                if (visible && SkinUtils.isFilmSkinEnabled() && !previewActivity.mMenuController.isTopMenuVisible()) {
                    AppLogger.debug("DVSkinFragment",
                            "updateSwitchFrontRatioIcon: top menu gone, hide icon", null);
                    visible = false;
                }
                extraIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                // The icon shows the state the tap would switch to. With portrait-by-land on,
                // orientation 2 gets the portrait icon and other orientations the land icon. With
                // the mode off, this is reversed.
                if (visible) {
                    if (previewActivity.ratioController.getPortraitByLandRatioMode()) {
                        if (previewActivity.orientation == 2) {
                            extraIcon.setImageResource(R.drawable.preview_ic_front_switch_portrait);
                        } else {
                            extraIcon.setImageResource(R.drawable.preview_ic_front_switch_land);
                        }
                    } else {
                        if (previewActivity.orientation == 2) {
                            extraIcon.setImageResource(R.drawable.preview_ic_front_switch_land);
                        } else {
                            extraIcon.setImageResource(R.drawable.preview_ic_front_switch_portrait);
                        }
                    }
                }
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.iv_to_community) {
            // While recording, the entry shows a toast. Otherwise, when launched with
            // ACTION_CHANGE_FILTER, it only logs. In all other cases it tracks the click, sets the
            // guide flag and routes to "/community/main". In both non-recording branches the
            // activity then finishes with the slide transition.
            if (resumed) {
                if (isAdded() && (getContext() != null)) {
                    ToastUtils.showShort(getResources().getString(R.string.preview_live_progress_hint));
                }
            } else if (isVisible() && getActivity() != null) {
                Activity cx = requireActivity();
                if (cx.getIntent() != null && "ACTION_CHANGE_FILTER".equals(cx.getIntent().getAction())) {
                    AppLogger.debug("DVSkinFragment", "back to community", null);
                } else {
                    AppLogger.trackEvent("shootPage_community_click");
                    SPGlobal.getNameSPUtils().putBoolean("preview_enter_community_guide", true);
                    ARouter.getInstance().build("/community/main")
                            .withTransition(com.renvizo.base.R.anim.kapi_slide_down_up, com.renvizo.base.R.anim.kapi_slide_up_down)
                            .navigation(cx);
                }
                cx.finish();
                cx.overridePendingTransition(com.renvizo.base.R.anim.kapi_slide_down_up, com.renvizo.base.R.anim.kapi_slide_up_down);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the take-mode selector once. Items are added only when childItems is empty, so a
        // re-created view does not add duplicates.
        takePictureBtn.setTakeMode(previewActivity.mTakeMode);
        VideoPicSelectedLayout layout = this.videoPicLayout;
        PreviewActivity activity = previewActivity;
        int takeMode = activity.mTakeMode;
        List<String> shootList = activity.mThemeEntity.getShootList();
        // Button width and spacing are computed only on the first pass, when btnWidth is still
        // unset.
        if (layout.btnWidth <= 0) {
            Context context = layout.getContext();
            layout.itemSpacing = DensityUtils.dip2px(context, 4.2F);
            layout.btnWidth = (int) context.getResources().getDimension(R.dimen.preview_video_btn_width);
        }
        if (shootList == null) {
            shootList = new ArrayList<>();
        }
        layout.mode = takeMode;
        // An empty shoot list falls back to video, picture and live. The defaults are added to the
        // list returned by getShootList when that list exists but is empty.
        if (shootList.isEmpty()) {
            shootList.add("video");
            shootList.add("picture");
            shootList.add("live");
        }
        ArrayList items = layout.childItems;
        if (CollectionUtils.isEmpty(items)) {
            LayoutInflater inflater = LayoutInflater.from(layout.getContext());
            int index = 0;
            for (String mode : shootList) {
                View itemView;
                if (SkinUtils.isFilmSkinEnabled()) {
                    itemView = inflater.inflate(R.layout.preview_item_take_mode_film, layout, false);
                } else {
                    itemView = inflater.inflate(R.layout.preview_item_take_mode, layout, false);
                }
                TextView nameView = (TextView) itemView.findViewById(R.id.tvName);
                ImageView iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
                VideoPicSelectedLayout.ChildItem item = new VideoPicSelectedLayout.ChildItem();
                // "picture" maps to type 0 and "live" to type 3. Any other string, including
                // "video", maps to type 1.
                switch (mode) {
                    case "picture":
                        item.label = layout.getResources().getString(R.string.preview_pic);
                        item.type = 0;
                        break;
                    case "live":
                        item.label = layout.getResources().getString(R.string.preview_live);
                        item.type = 3;
                        break;
                    default:
                        item.label = layout.getResources().getString(R.string.preview_video);
                        item.type = 1;
                        break;
                }
                if (nameView != null) {
                    ViewGroup.LayoutParams layoutParams = nameView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                        params.width = layout.btnWidth;
                        // Every item except the first gets itemSpacing as its left margin. For
                        // example, three items get margins of 0, s and s.
                        if (index != 0) {
                            params.leftMargin = layout.itemSpacing;
                        }
                        nameView.setLayoutParams(params);
                    }
                    nameView.setText(item.label);
                }
                item.textView = nameView;
                if (iconView != null) {
                    if (item.type == 0) {
                        iconView.setImageResource(R.drawable.preview_ic_take_mode_pic);
                    } else if (item.type == 3) {
                        iconView.setImageResource(R.drawable.preview_ic_take_mode_live);
                    } else {
                        iconView.setImageResource(R.drawable.preview_ic_take_mode_video);
                    }
                }
                item.imageView = iconView;
                // An item starts selected when its type equals the activity's current take mode.
                boolean selected = takeMode == item.type;
                if (nameView != null) {
                    nameView.setSelected(selected);
                }
                if (iconView != null) {
                    iconView.setSelected(selected);
                }
                // Film skin adds and binds the icon view, and other skins the text view. The other
                // view is kept on the item but not attached.
                if (SkinUtils.isFilmSkinEnabled()) {
                    layout.addView(iconView);
                } else {
                    layout.addView(nameView);
                }
                View clickView;
                if (SkinUtils.isFilmSkinEnabled()) {
                    clickView = item.imageView;
                } else {
                    clickView = item.textView;
                }
                if (clickView == null) {
                    AppLogger.warn("VideoPicSelectedLayout", "bindListener: view is null", null);
                } else {
                    clickView.setOnClickListener(new ModeClickListener(layout, item));
                    clickView.setOnLongClickListener(new ModeLongClickListener(layout));
                    clickView.setOnTouchListener(layout.helper);
                }
                index++;
                items.add(item);
            }
            // In film skin the background depends on the item count: separate drawables for one
            // and two items, and the default for three or more.
            if (SkinUtils.isFilmSkinEnabled()) {
                int size = shootList.size();
                if (size == 1) {
                    layout.setBackgroundResource(R.drawable.preview_bg_selected_take_mode_1);
                } else if (size == 2) {
                    layout.setBackgroundResource(R.drawable.preview_bg_selected_take_mode_2);
                } else {
                    layout.setBackgroundResource(R.drawable.preview_bg_selected_take_mode);
                }
            }
        }
        if (previewActivity != null) {
            int orientation = previewActivity.orientation;
            if (orientation == 0) {
                videoPicLayout.setLeftLandRotation();
            } else if (orientation == 1) {
                videoPicLayout.setRightLandRotation();
            } else {
                videoPicLayout.setPortraitRotation();
            }
        }
        // This is the first layout request after creation, using the current static ratio, and it
        // is subject to the initialSizePending skip.
        onVideoSizeChanged(-1.0F, PreviewActivity.sCurrVideoRatio);
        onSkinReady();
        redDotView2 = (ImageView) view.findViewById(R.id.viewSwitchThemeRedDot);
        if (previewActivity != null) {
            // The observer is bound to the view's lifecycle, so it stops receiving updates once
            // the view is destroyed.
            previewActivity.previewViewModel.newYearLiveData.observe(getViewLifecycleOwner(), new SkinObserver(this, 1));
        }
        if (redDotView2 != null && previewActivity != null) {
            // The initial red-dot placement follows the same orientation-to-gravity mapping as
            // rotateLeftLand, rotateRightLand and rotateToPortrait.
            switch (previewActivity.orientation) {
                case 0:
                    animateRedDot(Gravity.BOTTOM | Gravity.END);
                    break;
                case 1:
                    animateRedDot(Gravity.TOP | Gravity.START);
                    break;
                default:
                    animateRedDot(Gravity.TOP | Gravity.END);
                    break;
            }
        }
        if (AIRecognitionMask != null) {
            AIRecognitionMask.setVisibility(showLogIcon?View.VISIBLE:View.GONE);
        }
        if (previewActivity != null) {
            checkSkinFittingsIconVisibility();
            checkSkinSwitchFlashIconVisibility();
        }
    }

    @Override
    public final void updateVideoDecoration() {
        // The decoration counts as a bridge when any non-null border has a non-empty inner blend
        // shader. The container update is posted to the main handler. Without a bridge, the
        // renderer is rebound and its blend effect cleared right away, before the posted runnable
        // runs.
        FrameLayout container = videoContainer;
        AppLogger.debug("BaseSkinFragment", "updateVideoDecoration", null);
        boolean isBridge = false;
        container.setVisibility(View.VISIBLE);
        for (Map.Entry entry : (Set<Map.Entry>) (Set) borderManager.borderLayout.borderMap.entrySet()) {
            BaseBorder it = (BaseBorder) entry.getValue();
            if (it == null) {
                continue;
            }
            BaseBorderBean contentBean = it.getContentBean();
            if (contentBean != null && !TextUtils.isEmpty(contentBean.getInnerBlendFS())) {
                isBridge = true;
                break;
            }
        }
        mainHandler.post(new VideoDecorationRunnable(this, container, isBridge));
        if (!isBridge) {
            PreviewActivity activity = previewActivity;
            activity.surfaceManager.bind(activity.previewRenderer);
            activity.previewRenderer.setBlendEffect(null);
        }
    }

    @Override
    public final void onZoomChanged() {
        if (isVisible() && communityView != null) {
            // While visible, a zoom change clicks the community entry, which goes through
            // onClick's community branch.
            communityView.performClick();
        }
    }

    @Override
    public final View getExtraView() {
        return  communityView;
    }

    public final int getDvContainerWidth() {
        // A positive cached width is returned as is. Otherwise picture-to-video themes use the
        // full screen width, and other themes use 278 dp passed through alignPreviewSize, which is
        // 834 px before alignment at density 3.
        if (dvContainerWidth > 0) {
            return dvContainerWidth;
        }

        if (previewActivity == null) {
            return alignPreviewSize(DensityUtils.dip2px(previewActivity, 278));
        }
        //拼接全屏宽度铺满
        if (previewActivity.mThemeEntity.isPicture2VideoMode()) {
            return ScreenUtils2.getScreenWidth();
        } else {
            return alignPreviewSize(DensityUtils.dip2px(previewActivity, 278));
        }
    }

    public final void setDvContainerLayout() {
        int orientation = previewActivity.orientation;
        int targetRatio = PreviewActivity.sCurrVideoRatio;
        AppLogger.debug("DVSkinFragment", "setDvContainerLayout: 执行布局更新（orientation=" + orientation + ", ratio=" + targetRatio + "）", null);
        // Records the layout state first, so later onVideoSizeChanged and showNormalUi calls can
        // compare against it.
        lastOrientation = orientation;
        lastRatio = targetRatio;
        initialSizePending = false;
        //关闭 new dv 边框
        if (dvContainerWidth == 0) {
            if (SkinUtils.isPreviewShowOutBorder()) {
                outerBorderView.setImageDrawable(null);
                previewActivity.skinLayoutHelper.clearOutBorder();
            }
        }
        // 更新参数
        updateCameraAndRelativeView(true);
        // The decoration update waits until takePictureBtn has been measured, the same readiness
        // check that onVideoSizeChanged uses.
        int heightPx = takePictureBtn.getWidth();
        if (heightPx > 0) {
            updateVideoDecoration();
        }
    }

    @Override
    public final int getTakeMode() {
        return videoPicLayout.getCurrentMode();
    }

    public final void updateCameraAndRelativeView(boolean animate) {
        // Without the out border, or with a zero container width, or when take mode is not 0, the
        // long-ratio layout is used. The full-width short branch is reached only outside film skin
        // with ratio 169 in orientation 2. Every other case takes the fixed-width branch.
        if (!SkinUtils.isPreviewShowOutBorder()) {
            setDvContainerLayoutLongRatio(animate);
        } else {
            if (dvContainerWidth > 0) {
                if (previewActivity == null || previewActivity.mTakeMode == 0) {
                    AppLogger.debug("DVSkinFragment", "updateCameraAndRelativeView1 =" + PreviewActivity.sCurrVideoRatio, null);
                    if (SkinUtils.isFilmSkinEnabled()
                            || (SkinUtils.isFilmSkinEnabled() && previewActivity.ratioController.isPortraitByLandEnabled())
                            || PreviewActivity.sCurrVideoRatio != 169
                            || previewActivity.orientation != 2) {
                        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) previewContainer.getLayoutParams();

                        int previewW = getDvContainerWidth();
                        boolean portrait = previewActivity.orientation == 2;
                        int targetRatio = PreviewActivity.sCurrVideoRatio;
                        // In landscape, ratio 43 is replaced by 34 outside film skin. In film skin
                        // both branches apply the current ratio unchanged.
                        if (!portrait && PreviewActivity.sCurrVideoRatio == 43) {
                            if (SkinUtils.isFilmSkinEnabled() && previewActivity.ratioController.getPortraitByLandRatioMode()) {
                                previewActivity.applyRatio(PreviewActivity.sCurrVideoRatio);
                                targetRatio = PreviewActivity.sCurrVideoRatio;
                            } else if (SkinUtils.isFilmSkinEnabled()) {
                                previewActivity.applyRatio(PreviewActivity.sCurrVideoRatio);
                                targetRatio = PreviewActivity.sCurrVideoRatio;
                            } else {
                                previewActivity.applyRatio(34);
                                targetRatio = 34;
                            }
                        } else {
                            previewActivity.applyRatio(PreviewActivity.sCurrVideoRatio);
                            targetRatio = PreviewActivity.sCurrVideoRatio;
                        }

                        int portraitTopMargin = previewStartY;
                        // The container is 16/9 times its width. For example, 834 px gives 13344 /
                        // 9 = 1482 px before alignment.
                        int previewH = alignPreviewSize(previewW * 16 / 9);
                        previewParams.width = previewW;
                        previewParams.height = previewH;
                        previewParams.startToStart = R.id.preview_dv_parent;
                        previewParams.topToTop = R.id.preview_dv_parent;
                        previewParams.endToEnd = R.id.preview_dv_parent;
                        previewParams.topMargin = portraitTopMargin;
                        previewContainer.setLayoutParams(previewParams);

                        ViewGroup.MarginLayoutParams videoParams = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
                        videoParams.width = previewW;
                        videoParams.height = previewH;
                        videoParams.topMargin = previewParams.topMargin;
                        videoContainer.setLayoutParams(videoParams);
                        // The camera view gets fresh params of the same size, anchored to
                        // preview_parent with the same top margin, so it lines up with
                        // previewContainer.
                        ConstraintLayout.LayoutParams parentParams = new ConstraintLayout.LayoutParams(previewW, previewH);
                        parentParams.startToStart = R.id.preview_parent;
                        parentParams.topToTop = R.id.preview_parent;
                        parentParams.endToEnd = R.id.preview_parent;
                        parentParams.topMargin = portraitTopMargin;
                        previewActivity.mCameraView.setLayoutParams(parentParams);

                        super.onVideoSizeChanged(-1, targetRatio);

                        if (SkinUtils.isFilmSkinEnabled()) {
                            float maxHeight = getPreviewMaxHeight();
                            float areaRatio = maxHeight / previewWidth;
                            float ratioFloat = previewActivity.ratioToFloat(targetRatio);
                            int portraitTopMargin2;
                            // Film skin refits the preview into the available height. For example,
                            // with a max height of 1600 and a width of 1080 the area ratio is
                            // 1.48. A ratio factor of 1.333 fits, giving a height of 1440 and an
                            // offset of (1600 − 1440) / 2 = 80. Ratio 916 gets offset 0, and 34 is
                            // centred like any other ratio.
                            if (ratioFloat > areaRatio) {
                                previewW = alignPreviewSize((int) (maxHeight / ratioFloat));
                                portraitTopMargin2 = 0;
                            } else {
                                previewW = previewWidth;
                                int height = alignPreviewSize((int) (previewW * ratioFloat));
                                if (targetRatio != 916 && targetRatio != 34) {
                                    portraitTopMargin2 = (getPreviewMaxHeight() - height) / 2;
                                } else if (SkinUtils.isFilmSkinEnabled() && targetRatio != 916) {
                                    portraitTopMargin2 = (getPreviewMaxHeight() - height) / 2;
                                    AppLogger.debug("DVSkinFragment",
                                            "getPreviewMaxHeight1 = " + getPreviewMaxHeight() + ",h, " + height + ",\nratioToFloat" + ratioFloat
                                            + ",targetRatio = " + targetRatio, null);
                                } else {
                                    portraitTopMargin2 = 0;
                                }
                            }
                            previewH = alignPreviewSize((int) (previewW * ratioFloat));
                            if (previewActivity.ratioController.getPortraitByLandRatioMode()) {
                                updatePortraitByLandCameraViewLocation();
                                previewActivity.skinLayoutHelper.updateCameraLocation(previewW, previewH, portraitTopMargin, portraitTopMargin2);
                            } else {
                                SkinLayoutHelper layoutHelper = previewActivity.skinLayoutHelper;
                                layoutHelper.portraitByLandHeight = 0;
                                layoutHelper.portraitByLandTopMargin = 0;
                                layoutHelper.portraitByLandOffset = 0;
                                layoutHelper.updateCameraLocation(previewW, previewH, portraitTopMargin, portraitTopMargin2);
                            }
                            AppLogger.debug("DVSkinFragment",
                                    "updateCameraAndRelativeView1 "
                                    + "w = " + previewW
                                    + ", h = " + previewH
                                    + ",\n portraitTopMargin = " + portraitTopMargin
                                    + ",\n portraitTopMargin2 = " + portraitTopMargin2
                                    + ",\n previewMaxHeight = " + getPreviewMaxHeight()
                                    + ",\n targetRatio = " + targetRatio, null);
                        }
                        // The border layout is updated only when the caller asks for animation.
                        // resetPreviewLayout passes false and skips it.
                        if (animate) {
                            borderManager.borderLayout.updateLayout(PreviewActivity.sCurrVideoRatio, previewActivity.orientation, previewActivity.isFrontCamera());
                        }
                    } else {
                        int previewW = alignPreviewSize(ScreenUtils2.getScreenWidth());
                        int previewH;
                        float ratioFloat;
                        // For example, a 1080 px width gives 810 px for ratio 43 and 1080 × 9 / 16
                        // = 607 px otherwise, both before alignment.
                        if (PreviewActivity.sCurrVideoRatio == 43) {
                            previewH = previewW * 3 / 4;
                            ratioFloat = 0.75f;
                        } else {
                            previewH = previewW * 9 / 16;
                            ratioFloat = 0.5625f;
                        }
                        AppLogger.debug("DVSkinFragment", "setDvContainerLayout short ratio ratioFloat = " + ratioFloat, null);
                        previewH = alignPreviewSize(previewH);
                        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) previewContainer.getLayoutParams();
                        // Clears every anchor and margin so none left over from the fixed-width
                        // branch remain before the container is re-anchored to preview_dv_parent.
                        previewParams.startToStart = -1;
                        previewParams.topToTop = -1;
                        previewParams.endToEnd = -1;
                        previewParams.bottomToBottom = -1;
                        previewParams.topMargin = 0;
                        previewParams.leftMargin = 0;
                        previewParams.rightMargin = 0;
                        previewParams.bottomMargin = 0;
                        previewParams.reset();
                        previewParams.width = previewW;
                        previewParams.height = previewH;
                        previewParams.startToStart = R.id.preview_dv_parent;
                        previewParams.topToTop = R.id.preview_dv_parent;
                        previewParams.endToEnd = R.id.preview_dv_parent;
                        //短方向定位显示区域
                        int topMargin = getGridOffset(ratioFloat);
                        // In this branch the vertical position comes from getGridOffset for the
                        // short ratio rather than previewStartY.
                        previewParams.topMargin = topMargin;
                        previewContainer.setLayoutParams(previewParams);

                        ConstraintLayout.LayoutParams parentParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        parentParams.startToStart = R.id.preview_parent;
                        parentParams.topToTop = R.id.preview_parent;
                        parentParams.endToEnd = R.id.preview_parent;
                        // The camera view spans the full width, with a height of screen width × 16
                        // / 9 and a 51 dp top margin. A 1080 px screen gives a height of 1920.
                        parentParams.height = ScreenUtils2.getScreenWidth() * 16 / 9;
                        parentParams.topMargin = DensityUtils.dip2px(previewActivity, 51);
                        previewActivity.mCameraView.setLayoutParams(parentParams);

                        ViewGroup.MarginLayoutParams mediaParams = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
                        mediaParams.width = previewW;
                        mediaParams.height = previewH;
                        mediaParams.topMargin = previewParams.topMargin;
                        videoContainer.setLayoutParams(mediaParams);

                        ViewGroup.LayoutParams layoutParams1 = previewParent.getLayoutParams();
                        layoutParams1.width = previewW;
                        layoutParams1.height = previewH;
                        previewParent.setLayoutParams(layoutParams1);
                        if (SkinUtils.isFilmSkinEnabled()) {
                            ViewGroup.LayoutParams videoParams = previewParent.getLayoutParams();
                            if (previewActivity.ratioController.getPortraitByLandRatioMode()) {
                                updatePortraitByLandCameraViewLocation();
                                // In this branch the helper receives previewParent's current
                                // translationY as the second offset.
                                previewActivity.skinLayoutHelper.updateCameraLocation(videoParams.width, videoParams.height, topMargin, (int) previewParent.getTranslationY());
                            } else {
                                SkinLayoutHelper layoutHelper = previewActivity.skinLayoutHelper;
                                layoutHelper.portraitByLandHeight = 0;
                                layoutHelper.portraitByLandTopMargin = 0;
                                layoutHelper.portraitByLandOffset = 0;
                                layoutHelper.updateCameraLocation(videoParams.width, videoParams.height, topMargin, (int) previewParent.getTranslationY());
                            }
                        }
                        if (animate) {
                            // 更新边框容器尺寸
                            borderManager.borderLayout.updateLayout(PreviewActivity.sCurrVideoRatio, previewActivity.orientation, previewActivity.isFrontCamera());
                        }
                    }
                } else {
                    setDvContainerLayoutLongRatio(animate);
                }
            } else {
                setDvContainerLayoutLongRatio(animate);
            }
        }
        if (previewActivity != null) {
            previewActivity.onPreviewLayoutUpdated();
        }
    }

    public final void setDvContainerLayoutLongRatio(boolean animate) {
        // Maps the ratio to a portrait form for landscape outside film skin: 43 becomes 34 and 169
        // becomes 916. 32 becomes 23 in landscape in either skin. The area is then fitted and
        // every container is resized to match.
        float maxHeight = getPreviewMaxHeight();
        float areaRatio = maxHeight / previewWidth;
        AppLogger.debug("DVSkinFragment", "new setDvContainerLayout long ratio , areaRatio = " + areaRatio, null);
        ConstraintLayout.LayoutParams previewParams = (ConstraintLayout.LayoutParams) previewContainer.getLayoutParams();
        getDvContainerWidth();

        boolean portrait = previewActivity.orientation == 2;
        int targetRatio = PreviewActivity.sCurrVideoRatio;
        if (!portrait && PreviewActivity.sCurrVideoRatio == 43) {
            if (SkinUtils.isFilmSkinEnabled() && previewActivity.ratioController.getPortraitByLandRatioMode()) {
                previewActivity.applyRatio(PreviewActivity.sCurrVideoRatio);
                targetRatio = PreviewActivity.sCurrVideoRatio;
            } else if (SkinUtils.isFilmSkinEnabled()) {
                previewActivity.applyRatio(PreviewActivity.sCurrVideoRatio);
                targetRatio = PreviewActivity.sCurrVideoRatio;
            } else {
                previewActivity.applyRatio(34);
                targetRatio = 34;
            }
        } else if (!portrait && PreviewActivity.sCurrVideoRatio == 169) {
            if (SkinUtils.isFilmSkinEnabled() && previewActivity.ratioController.getPortraitByLandRatioMode()) {
                previewActivity.applyRatio(PreviewActivity.sCurrVideoRatio);
                targetRatio = PreviewActivity.sCurrVideoRatio;
            } else if (SkinUtils.isFilmSkinEnabled()) {
                previewActivity.applyRatio(PreviewActivity.sCurrVideoRatio);
                targetRatio = PreviewActivity.sCurrVideoRatio;
            } else {
                previewActivity.applyRatio(916);
                targetRatio = 916;
            }
        } else {
            if(!portrait&&PreviewActivity.sCurrVideoRatio==32){
                previewActivity.applyRatio(23);
                targetRatio = 23;
            }else {
                previewActivity.applyRatio(PreviewActivity.sCurrVideoRatio);
                targetRatio = PreviewActivity.sCurrVideoRatio;
            }
        }

        int portraitTopMargin = previewStartY;
        float ratioFloat = previewActivity.ratioToFloat(targetRatio);
        int previewW;
        int portraitTopMargin2 = 0;
        // If the ratio is taller than the area, the width shrinks to maxHeight / ratio and the
        // offset stays 0. Otherwise the full previewWidth is used and the preview is centred
        // vertically. Ratio 916 gets 0, and ratio 34 is centred only in film skin.
        if (ratioFloat > areaRatio) {
            previewW = (int) (maxHeight / ratioFloat);
            previewW = alignPreviewSize(previewW);
            AppLogger.debug("DVSkinFragment", "111", null);
        } else {
            previewW = previewWidth;
            int previewH = alignPreviewSize((int) (previewW * ratioFloat));
            portraitTopMargin2 = (getPreviewMaxHeight() - previewH) / 2;
            if (targetRatio == 916 || targetRatio == 34) {
                if (SkinUtils.isFilmSkinEnabled() && targetRatio != 916) {
                    portraitTopMargin2 = (getPreviewMaxHeight() - previewH) / 2;
                } else {
                    portraitTopMargin2 = 0;
                }
            }
            AppLogger.debug("DVSkinFragment", "222", null);
        }

        // The containers themselves stay at width × 16 / 9. The ratio-specific offset is applied
        // as translationY on videoContainer and previewParent below.
        int previewH2 = alignPreviewSize(previewW * 16 / 9);

        previewParams.width = previewW;
        previewParams.height = previewH2;
        previewParams.startToStart = R.id.preview_dv_parent;
        previewParams.topToTop = R.id.preview_dv_parent;
        previewParams.endToEnd = R.id.preview_dv_parent;
        previewParams.topMargin = portraitTopMargin;
        previewContainer.setLayoutParams(previewParams);

        ViewGroup.MarginLayoutParams videoParams = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
        videoParams.width = previewW;
        videoParams.height = previewH2;
        videoParams.topMargin = portraitTopMargin;
        videoContainer.setTranslationY(portraitTopMargin2);
        videoContainer.setLayoutParams(videoParams);

        ViewGroup.LayoutParams layoutParams1 = previewParent.getLayoutParams();
        layoutParams1.width = previewW;
        layoutParams1.height = previewH2;
        previewParent.setTranslationY(portraitTopMargin2);
        previewParent.setLayoutParams(layoutParams1);

        ConstraintLayout.LayoutParams parentParams = new ConstraintLayout.LayoutParams(previewW, previewH2);
        parentParams.startToStart = R.id.preview_parent;
        parentParams.topToTop = R.id.preview_parent;
        parentParams.endToEnd = R.id.preview_parent;
        parentParams.topMargin = portraitTopMargin;
        previewActivity.mCameraView.setLayoutParams(parentParams);

        // Unlike the other layout paths, this one passes the real ratio factor to the base class
        // instead of −1.
        super.onVideoSizeChanged(ratioFloat, targetRatio);
        if (cameraFuncContainer != null) {
            lastUpdateTime = SystemClock.elapsedRealtime();
            if (cameraFuncContainer.getVisibility() != View.VISIBLE) {
                // A hidden cameraFuncContainer is shown when this update comes less than 300 ms
                // after startTime.
                if (lastUpdateTime > startTime && lastUpdateTime - startTime < 300) {
                    cameraFuncContainer.setVisibility(View.VISIBLE);
                }
            }
            if (cameraFuncContainer.getVisibility() != View.VISIBLE) {
                AppLogger.debug("DVSkinFragment", "performChangeBlurLayoutAnim 1", null);
                // With the container hidden, moreIconView snaps to previewParent's size plus 1 px
                // and is shifted up by 1 px, so it overlaps the preview edge on both sides.
                ViewGroup.LayoutParams videoParams2 = previewParent.getLayoutParams();
                ViewGroup.MarginLayoutParams maskViewLayoutParams = (ViewGroup.MarginLayoutParams) moreIconView.getLayoutParams();
                maskViewLayoutParams.width = videoParams2.width;
                maskViewLayoutParams.height = videoParams2.height + 1;
                maskViewLayoutParams.topMargin = portraitTopMargin;
                moreIconView.setTranslationY(portraitTopMargin2 - 1);
                moreIconView.setLayoutParams(maskViewLayoutParams);
            } else {
                ViewGroup.LayoutParams videoParams2 = previewParent.getLayoutParams();
                ViewGroup.MarginLayoutParams maskViewLayoutParams = (ViewGroup.MarginLayoutParams) moreIconView.getLayoutParams();
                maskViewLayoutParams.width = videoParams2.width;
                int oldTopMargin = maskViewLayoutParams.topMargin;
                int oldHeight = moreIconView.getHeight();
                float oldTranslationY = moreIconView.getTranslationY();
                moreIconView.setLayoutParams(maskViewLayoutParams);
                // Removing the listeners before cancelling keeps the old animation's end callback
                // from running against the new layout.
                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                    AppLogger.debug("DVSkinFragment", "changeBlurSizeAnimator is running, cancel it", null);
                    rotateAnimator.removeAllListeners();
                    rotateAnimator.removeAllUpdateListeners();
                    rotateAnimator.cancel();
                }
                rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
                // 隐藏容器外的范围
                previewActivity.mCameraView.setVisibility(View.INVISIBLE);
                outerBorderView.setVisibility(View.INVISIBLE);
                previewActivity.mCameraView.setVisibility(View.INVISIBLE);
                pendingFlag = true;
                rotateAnimator.setInterpolator(new FastOutSlowInInterpolator());
                AppLogger.debug("DVSkinFragment", "preHeight " + oldHeight + ",preTop = " + oldTopMargin + "\n,portraitTopMargin = " + portraitTopMargin + ",portraitTopMargin2 = " + portraitTopMargin2, null);
                int borderPadding = (int) (getResources().getDimension(R.dimen.preview_camera_view_finder_border_padding));
                rotateAnimator.addUpdateListener(
                        new BlurSizeUpdateListener(this, maskViewLayoutParams, portraitTopMargin, borderPadding));
                rotateAnimator.addListener(new BlurSizeAnimListener(this));
                rotateAnimator.setDuration(300L);
                rotateAnimator.start();
            }
        }
        if (SkinUtils.isFilmSkinEnabled()) {
            ViewGroup.LayoutParams videoParams2 = previewParent.getLayoutParams();
            AppLogger.debug("DVSkinFragment",
                    "updateCameraAndRelativeViewNew "
                    + ", portraitTopMargin = " + portraitTopMargin
                    + "\n, portraitTopMargin2 =" + portraitTopMargin2
                    + "\n, previewMaxHeight =" + getPreviewMaxHeight()
                    + "\n, ratioToFloat = " + ratioFloat, null);
            // In film skin, portrait-by-land mode first computes the flipped-ratio location.
            // Otherwise the helper's portrait-by-land fields are zeroed before the camera location
            // is passed on.
            if (previewActivity.ratioController.getPortraitByLandRatioMode()) {
                updatePortraitByLandCameraViewLocation();
                previewActivity.skinLayoutHelper.updateCameraLocation(videoParams2.width, videoParams2.height, portraitTopMargin, portraitTopMargin2);
            } else {
                SkinLayoutHelper layoutHelper = previewActivity.skinLayoutHelper;
                layoutHelper.portraitByLandHeight = 0;
                layoutHelper.portraitByLandTopMargin = 0;
                layoutHelper.portraitByLandOffset = 0;
                layoutHelper.updateCameraLocation(videoParams2.width, videoParams2.height, portraitTopMargin, portraitTopMargin2);
            }
        }
        if (animate) {
            // 更新边框容器尺寸
            borderManager.borderLayout.updateLayout(PreviewActivity.sCurrVideoRatio, previewActivity.orientation, previewActivity.isFrontCamera());
        }
    }

    public final void updatePortraitByLandCameraViewLocation() {
        // Computes where the preview would sit with the flipped ratio, using the same fitting and
        // centring rules as the long-ratio layout. It only stores the results in SkinLayoutHelper
        // and does not resize any view.
        float maxHeight = getPreviewMaxHeight();
        float areaRatio = maxHeight / previewWidth;
        AppLogger.debug("DVSkinFragment", "updatePortraitByLandCameraAndRelativeViewLocation , areaRatio = " + areaRatio, null);
        getDvContainerWidth();
        int targetRatio = RatioUtils.flipRatio(PreviewActivity.sCurrVideoRatio);

        int portraitTopMargin = previewStartY;
        float ratioFloat = previewActivity.ratioToFloat(targetRatio);
        int previewW;
        int portraitTopMargin2 = 0;
        if (ratioFloat > areaRatio) {
            previewW = (int) (maxHeight / ratioFloat);
            previewW = alignPreviewSize(previewW);
        } else {
            previewW = previewWidth;
            int previewH = alignPreviewSize((int) (previewW * ratioFloat));
            portraitTopMargin2 = (getPreviewMaxHeight() - previewH) / 2;
            if (targetRatio == 916 || targetRatio == 34) {
                if (SkinUtils.isFilmSkinEnabled() && targetRatio != 916) {
                    portraitTopMargin2 = (getPreviewMaxHeight() - previewH) / 2;
                } else {
                    portraitTopMargin2 = 0;
                }
            }
        }

        int previewH2 = alignPreviewSize((int) (previewW * (ratioFloat < 0.0F ? previewActivity.ratioToFloat(targetRatio) : ratioFloat)));

        // The helper's portrait-by-land fields are filled only in film skin and zeroed otherwise.
        if (SkinUtils.isFilmSkinEnabled()) {
            SkinLayoutHelper layoutHelper = previewActivity.skinLayoutHelper;
            AppLogger.debug("PreviewActivity",
                    "setPortraitByLandCameraAndRelativeViewLocation: " + previewW + "x" + previewH2 + ", " + portraitTopMargin + "," + portraitTopMargin2, null);
            layoutHelper.portraitByLandHeight = previewH2;
            layoutHelper.portraitByLandTopMargin = portraitTopMargin;
            layoutHelper.portraitByLandOffset = portraitTopMargin2;
        } else {
            SkinLayoutHelper layoutHelper = previewActivity.skinLayoutHelper;
            layoutHelper.portraitByLandHeight = 0;
            layoutHelper.portraitByLandTopMargin = 0;
            layoutHelper.portraitByLandOffset = 0;
        }
    }

    @Override
    public final void onViewReady() {
        // The community entry starts hidden once the view is ready.
        communityView.setVisibility(View.GONE);
    }

    public final void animateRedDot(int gravity) {
        // Sets the dot's gravity and 2 dp margins immediately, then animates rotation and
        // translation over 250 ms. TOP|END gives 0° at (21 dp, −17 dp). BOTTOM|END gives 90° at
        // (34 dp, 4 dp). TOP|START gives −90° at (−34 dp, −4 dp). Any other gravity returns the
        // dot to 0° at the origin.
        if (redDotView2 == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) redDotView2.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.gravity = gravity;
            int margin = getResources().getDimensionPixelSize(R.dimen.common_2dp);
            layoutParams.setMargins(margin, margin, margin, margin);
            redDotView2.setLayoutParams(layoutParams);
        }

        int posXValue = DensityUtils.dip2px(getContext(), 17);
        int paddingValue = DensityUtils.dip2px(getContext(), 4);

        float toRotation = 0f;
        float posX = 0f;
        float posY = 0f;

        if (gravity == (Gravity.TOP | Gravity.END)) {
            toRotation = 0f;
            posX = (posXValue + paddingValue);
            posY = (-posXValue);
        } else if (gravity == (Gravity.BOTTOM | Gravity.END)) {
            toRotation = 90f;
            posX = (float) posXValue + posXValue;
            posY = (float) paddingValue;
        } else if (gravity == (Gravity.TOP | Gravity.START)) {
            toRotation = -90f;
            posX = (float) -posXValue - posXValue;
            posY = (float) -paddingValue;
        }

        final int animDuration = 250;
        redDotView2.animate()
                .rotation(toRotation)
                .translationX(posX)
                .translationY(posY)
                .setDuration(animDuration)
                .start();
    }
}
