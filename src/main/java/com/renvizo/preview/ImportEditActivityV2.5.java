package com.renvizo.preview;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.gson.Gson;
import com.otaliastudios.zoom.ZoomLayout;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.core.CallbackRegistry;
import com.renvizo.core.CameraConfig2;
import com.renvizo.preview.ai.bean.TaskResultResponse;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.SizeRatio;
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.ImportPhotoEditDialogFragment;
import com.renvizo.preview.dialog.PhotoEditDialogFragment;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.EditHistory;
import com.renvizo.preview.utils.RatioUtils;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.viewmodel.ImportEditViewModel;
import com.renvizo.preview.widget.CustomTimeBar;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import applogger.LogMessageBuilder;
import applogger.LogUtils;
import applogger.Logger2;
import controllog.ControlLog;
import effect.EffectExecutor;
import render.PreviewRender;

@Route(path = "/preview/ImPortEdit")
public class ImportEditActivityV2 extends BaseFullActivity {
    public boolean frozenUi;
    public EffectExecutor effectExecutor;
    public final HashMap builder;
    public ExoPlayer exoPlayer;
    public View mPreviewPanel;
    public ImageView backImage;
    public View bubbleView;
    public View bottomBar;
    public View bottomView;
    public View mMaskView;
    public ZoomLayout zoomLayout;
    public GestureDetector gestureDetector;
    public float downRawX;
    public float downRawY;
    public long downTimeMillis;
    public int contentViewHeight;

    public View aiGeneratingPanel;

    public PreviewFilterGLSurfaceView glView;
    public boolean isBorderEnabledFlag;
    public final PlaybackListener playbackListener;
    public final EditHistory cacheHelper;
    public int currentIndex; // 当前显示的图片索引
    public ArrayList coverList;
    public ThemeEntity currentTheme; // 当前主题
    public PhotoEditDialogFragment photoEditDialog;
    public boolean isExporting = false;
    public boolean isFinished = false;
    public boolean isMuted;
    public boolean isAdjusting = false;
    public View audioPanel;
    public final HashMap effectInfoMap = new HashMap<>();
    public ImportEditViewModel viewModel;
    public final Gson gson;
    public CallbackRegistry coreHolder;
    public boolean hasEdited = false;
    public final CameraConfig2 cameraConfig;
    public CommonLoadingView loadingView;
    public CustomTimeBar timeBar;
    public ImageView controlButton;
    public ImageView volumeIcon;
    public String filePath;
    public int bottomOffset;
    public int contentSize;

    public boolean viewModelEnableState;
    public ImageView indicatorView;
    public boolean autoPlay = false;
    public int activePosition;
    public boolean isImageMode; // 是否是图片编辑模式
    public ArrayList<Photo> photos = new ArrayList<>();
    public final CompositeDisposable disposables;

    public int borderIndex;
    public String lastPreviewPath;
    public final float baseZoom;
    public int chosenPosition;
    public String effectName;
    public boolean isFromCamera;

    public String coverPath;

    public final BorderHelper borderController;
    public boolean isLiveStatic;
    public boolean isCoverShown;
    public String fallbackPath;
    public final HashSet generatedCoverPaths;
    public String aiSource;
    public TaskResultResponse aiTaskResult;
    public boolean isBorderEnabled;

    public PreviewController controller;

    public volatile boolean hasPendingSync;

    public boolean isBusy;

    public HashMap stateMap;
    public HashMap extraStateMap;
    public ViewGroup rootContainer;
    public boolean hasPendingEdit;
    public boolean forceSyncFlag;

    public final boolean isPanelVisible() {
        return aiGeneratingPanel != null && aiGeneratingPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Only these three source names count as known entry points for AI results.
     */
    public final boolean isFromKnownSource() {
        return "PreviewFragmentActivity".equals(aiSource)
                || "MediaControlFragment".equals(aiSource)
                || "PhotoSelectionActivity".equals(aiSource);
    }

    // 计算预览内容在可用区域内的缩放比例
    public final float getScale(int bottomHeight) {
        // Available height is the screen minus a fixed top bar height and the given bottom height.
        // The scale is how much the content fitted in the current view height must shrink to fit
        // in that space; 1 is returned for any zero, negative or non-finite case.
        int availableHeight = ScreenUtils2.getScreenHeight() - DensityUtils.dp2px(59.446156F) - bottomHeight;
        int screenWidth = ScreenUtils2.getScreenWidth();
        if (availableHeight > 0 && screenWidth > 0) {
            int viewHeight = contentViewHeight;
            if (viewHeight > 0) {
                float availableHeightF = availableHeight;
                float viewRatio = screenWidth * 1.0F / availableHeightF;
                float[] targetSize = calcPreviewSize(screenWidth, availableHeight);
                float[] viewSize = calcPreviewSize(screenWidth, contentViewHeight);
                float viewContentWidth = viewSize[0];
                float viewContentHeight = viewSize[1];
                Logger2.i("ImportEditActivityV2",
                        "getScale contentWidthInView : " + viewContentWidth + ", viewRatio = " + viewContentHeight + ", viewScale = "
                        + availableHeightF * 1.0F / viewHeight, null);
                float targetWidth = targetSize[0];
                float targetHeight = targetSize[1];
                PreviewRender previewRender = glView.getPreviewRender();
                // An image size with height 0 gives an infinite or NaN ratio, and NaN is not
                // caught by this check.
                float contentRatio = previewRender.getImageInfo().size.getWidth() * 1.0F
                        / previewRender.getImageInfo().size.getHeight();
                if (contentRatio <= 0.0F) {
                    Logger2.i("ImportEditActivityV2", "getScale contentRatio : " + contentRatio + ", viewRatio = " + viewRatio, null);
                    return 1.0F;
                }
                Logger2.i("ImportEditActivityV2", "getScale contentRatio : " + contentRatio + ", viewRatio = " + viewRatio, null);
                if (!(viewContentWidth <= 0.0F) && !(viewContentHeight <= 0.0F)) {
                    float scaleX = targetWidth / viewContentWidth;
                    float scaleY = targetHeight / viewContentHeight;
                    if (Float.isFinite(scaleX) && Float.isFinite(scaleY)) {
                        // Taking the smaller axis keeps the whole content inside the target. For
                        // example, target 1080x1500 and view 1080x1800 give min(1, 0.833) = 0.833.
                        return Math.min(scaleX, scaleY);
                    }
                }
            }
        }
        return 1.0F;
    }

    /**
     * Runs fitting on the UI thread through ApplyFittingTask; for video, when an effect info and
     * theme exist but the media ratio is still 0 (size not yet known), the request is dropped and
     * the runnable is never run.
     */
    public final void applyFitting(Map<String, FittingConfig> map, boolean reapply, Runnable runnable, boolean immediate) {
        Logger2.d("ImportEditActivityV2", "handleApplyFitting: mapSize=" + (map != null ? map.size() : "null") + ", keys=" + (map != null ? map.keySet() : "null"));
        ApplyFittingTask task = new ApplyFittingTask(this, map, reapply, immediate, runnable);
        // The ratio check applies only outside image mode, since images never get a ratio from
        // handleVideoSizeChanged.
        if (!isImageMode) {
            MediaEffectInfo info = currentEffectInfo;
            if (info != null && currentTheme != null && info.mMediaRatio == 0) {
                Logger2.w("ImportEditActivityV2", "handleApplyBorder mMediaRatio == 0", null);
                return;
            }
        }
        this.runOnUiThread(task);
    }

    /**
     * Switches the preview to the photo at position: resets per-item state, picks the effect info
     * and theme stored for that path, then sets up either picture mode or the video player. The
     * position must be a valid index into photos.
     */
    public final void handleMediaChanged(int position) {
        Logger2.d("ImportEditActivityV2", "handleMediaChanged position = " + position);
        releaseAiTimer();
        // A secondary player from adjusting must be released and the GL view made visible again
        // before the new item is shown.
        if (isAdjusting) {
            releaseSecondaryPlayer();
            clearPreviewSurface();
            isAdjusting = false;
            glView.setAlpha(1f);
            glView.setVisibility(View.VISIBLE);
        }

        String filterKey = null;
        lastEffectValue = null;
        lastEffectType = null;
        // The old index is kept so the edit dialog is synced only when the position actually
        // changed.
        int previous = currentIndex;
        currentIndex = position;
        Photo photo = photos.get(position);
        getFittingProvider().setPhotoTime(normalizeTimestamp(photo));
        if (isImageMode) {
            isBorderEnabled = false;
        } else {
            // In video mode the border flag follows whether the item is a live photo; in image
            // mode it is always off.
            isBorderEnabled = photo.isLiveType();
        }
        hasPendingEdit = false;
        isDragging = false;
        if (!isImageMode) {
            isLiveStatic = false;
        }
        updateControlsVisibility(isBorderEnabled);

        // 重置缩放：仅当当前是缩放状态时才触发
        if (Math.abs(zoomLayout.getZoom() - baseZoom) > 0.001f) {
            glView.getPreviewRender().runOnGlThread(new ZoomResetTask(this));
        }

        MediaEffectInfo info = (MediaEffectInfo) effectInfoMap.get(photo.path);
        currentEffectInfo = info;
        ThemeEntity theme = null;
        if (info != null) {
            theme = info.mThemeEntity;
            if (!isImageMode) {
                int ratio = info.mMediaRatio;
                // A ratio of 0 means the size is unknown, so the previous borderIndex is kept
                // until handleVideoSizeChanged sets it.
                if (ratio > 0) {
                    borderIndex = ratio;
                }
            }
        } else {
            reloadInstallPath();
        }
        currentTheme = theme;

        BorderHelper helper = this.borderController;
        MediaEffectInfo curr = currentEffectInfo;
        long timeMark;
        // A stored time mark of 0 or more on the effect info wins over the theme's custom time
        // mark; negative means unset.
        if (curr != null && (timeMark = curr.mTimeMarkMills) >= 0L) {
            helper.setTimeMark(curr.mTimeMarkMode, timeMark);
        } else if (theme != null) {
            timeMark = theme.getCustomTimeMarkMills();
            helper.setTimeMark(currentTheme.getTimeMarkMode(), timeMark);
        }

        backImage.post(new DelayedActionTask(this, 1));
        // 图片已由 Glide 直接加载到背景图时不再检查待渲染图片
        boolean checkPendingImage = true;
        boolean image = photo.isImageType() || isImageMode;
        // Once an image is met, the activity switches to image mode for good here; nothing in this
        // method switches back.
        if (image) {
            if (!isImageMode) {
                isImageMode = true;
                releaseVideoPlayer();
                clearPreviewSurface();
                glView.setPictureMode(true);
                glView.setImageRenderResProvider(new RenderResProvider(this));
                timeBar.setVisibility(View.GONE);
                controlButton.setVisibility(View.GONE);
                volumeIcon.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                if (bubbleView != null) {
                    bubbleView.setVisibility(View.GONE);
                }
                mPreviewPanel.setVisibility(View.VISIBLE);
                audioPanel.setTranslationZ(0f);
            }

            MediaEffectInfo videoInfo = currentEffectInfo;
            if (videoInfo == null || !videoInfo.hasVideoTransitionInfoMap()) {
                BaseResEntity theme1 = currentTheme;
                boolean render;
                // Without a theme install path, the image is shown straight through Glide when the
                // background image is visible, so the pending image check that follows is skipped.
                if (theme1 == null || TextUtils.isEmpty(theme1.getInstallPath())) {
                    reloadInstallPath();
                    if (backImage.getVisibility() == View.VISIBLE) {
                        com.bumptech.glide.b_2.b(this)
                                .e(this)
                                .e(resolvePath(photo, currentEffectInfo))
                                .N(backImage);
                        render = false;
                    } else {
                        render = true;
                    }
                } else {
                    render = true;
                }
                glView.getPreviewRender().refreshImage();
                checkPendingImage = render;
            }
        } else {
            glView.setPictureMode(false);
            ensureThemeEntity();
            // ensureThemeEntity runs first because currentTheme is dereferenced here in video
            // mode.
            glView.getPreviewRender().setThemePath(currentTheme.getInstallPath());

            String path = resolvePath(photo, currentEffectInfo);
            // The first video builds a player; later ones reuse it. Live items stay paused at the
            // start, while plain videos autoplay muted from 0.
            if (exoPlayer == null) {
                initPlayerWithPath(path);
            } else {
                MediaItem mediaItem = MediaItem.fromUri(path);
                exoPlayer.setMediaItem(mediaItem);
                exoPlayer.prepare();
                if (isBorderEnabled) {
                    exoPlayer.pause();
                    exoPlayer.seekTo(0L);
                } else {
                    exoPlayer.seekTo(0L);
                    exoPlayer.setPlayWhenReady(true);
                    timeBar.setPosition(0L);
                    isMuted = true;
                }
            }

            glView.requestRender();
        }

        if (checkPendingImage && glView.getPreviewRender().imageTask.pendingSource != null) {
            showLoading();
        }

        // Only ImportPhotoEditDialogFragment is synced. The tab lock is on when the item has a
        // transition key, unless forceSyncFlag is set.
        if (previous != position && photoEditDialog instanceof ImportPhotoEditDialogFragment) {
            MediaEffectInfo effectInfo = currentEffectInfo;
            ThemeEntity dialogTheme = null;
            if (effectInfo != null) {
                dialogTheme = effectInfo.mThemeEntity;
            }
            if (dialogTheme != null) {
                filterKey = dialogTheme.getKey();
            }
            androidx.paging.d.D("[FilterSync] handleMediaChanged: 同步滤镜到 SimpleThemesResourceFragment, filterKey=", filterKey, "ImportEditActivityV2");

            ((ImportPhotoEditDialogFragment) photoEditDialog).updateFilterSelection(dialogTheme, filterKey);
            photoEditDialog.applyEffectInfo(currentEffectInfo);
            boolean hasTransition = currentEffectInfo != null && currentEffectInfo.getVideoTransitionKey() != null;
            ((ImportPhotoEditDialogFragment) photoEditDialog).updateTabLockState(!forceSyncFlag && hasTransition);
        }

        updateApplyAllState();
        updateShowOriginState();
        updateNavArrowAlpha();
    }

    public final void handleUpdateBorder(String typeId, FittingConfig config) {
        Logger2.d("ImportEditActivityV2",
                LogMessageBuilder.begin("handleUpdateBorder: typeId=", typeId, ", hasBorder=").append(config.hasBorder())
                .append(", hasFilter=").append(config.hasEffectContentItem()).append(", resKey=").append(config.getResKey()).toString());
        UpdateBorderTask task = new UpdateBorderTask(this, typeId, config);
        this.runOnUiThread(task);
    }

    /**
     * Only sizes with positive width and height are used; anything else, including null, just logs
     * an error. With skipIfSame set, a repeat of the last previewed path updates sizes but does
     * not reapply fitting.
     */
    public final void handleVideoSizeChanged(String videoPath, VideoSize size, boolean skipIfSame, boolean applyNow) {
        if (size != null) {
            if (size.width > 0) {
                if (size.height > 0) {
                    ControlLog.log(LogMessageBuilder.begin("handleVideoSizeChanged path=", videoPath, ", size=").append(size.width).append("x"),
                            size.height, "ImportEditActivityV2");
                    // fitRatio maps the raw video size to one of the supported ratio buckets; the
                    // renderer gets the bucketed size, not the raw pixels, and borderIndex takes
                    // that bucket's ratio id.
                    SizeRatio sizeRatio = RatioUtils.fitRatio(size.width, size.height, RatioUtils.DEFAULT_TYPE);
                    PreviewRender renderer = glView.getPreviewRender();
                    renderer.setContentSize(sizeRatio.mWidth, sizeRatio.mHeight);
                    int renderWidth = sizeRatio.mWidth;
                    int renderHeight = sizeRatio.mHeight;
                    // The render size change is queued onto the GL thread; updateViewport is
                    // called directly only when applyNow is set.
                    glView.queueEvent(new RenderSizeTask(renderer, renderWidth, renderHeight));
                    if (applyNow) {
                        renderer.updateViewport(renderWidth, renderHeight);
                    }
                    borderIndex = sizeRatio.mRatio;
                    runOnUiThread(new RefreshUiTask(this));
                    // Raw width and height are kept in contentSize and bottomOffset as given,
                    // apart from the bucketed render size.
                    contentSize = size.width;
                    bottomOffset = size.height;
                    Photo photo = getCurrentPhoto();
                    if (photo != null) {
                        MediaEffectInfo info = (MediaEffectInfo) effectInfoMap.get(photo.path);
                        if (info != null) {
                            info.setMediaRatio(borderIndex);
                            info.mMediaWidth = size.width;
                            info.mMediaHeight = size.height;
                        }
                    }
                    // lastPreviewPath is only updated past this check, so an empty path never
                    // counts as the same source and always reapplies.
                    if (skipIfSame && !TextUtils.isEmpty(videoPath) && TextUtils.equals(lastPreviewPath, videoPath)) {
                        Logger2.i("ImportEditActivityV2", "handleVideoSizeChanged same source, skip fitting reapply", null);
                        return;
                    } else {
                        lastPreviewPath = videoPath;
                        MediaEffectInfo effectInfo = currentEffectInfo;
                        if (effectInfo != null) {
                            effectInfo.setMediaRatio(borderIndex);
                            Map<String, FittingConfig> fittingConfigMap = currentEffectInfo.mFittingConfigMap;
                            if (fittingConfigMap == null) {
                                // An empty map still goes through applyFitting so
                                // FittingReapplyTask runs after the reapply.
                                fittingConfigMap = new HashMap<>();
                            }
                            Runnable onComplete = new FittingReapplyTask(this, renderer, renderWidth, renderHeight, applyNow);
                            this.applyFitting(fittingConfigMap, true, onComplete, false);
                        } else if (applyNow) {
                            itemContainer.post(new androidx.camera.camera2.interop.a_2(this, renderer, 13));
                        } else {
                            glView.requestRender();
                        }

                    }
                    return;
                }
            }
        }
        LogUtils.error("handleVideoSizeChanged invalid size, path=", videoPath, "ImportEditActivityV2", null);
    }

    public final boolean isPositionActive(int position) {
        return position == activePosition && !isFinishing() && !isDestroyed();
    }

    /**
     * Only video and live items get a player; for other types this does nothing. This player is
     * not released first, unlike in initPlayerWithPath.
     */
    public final void initPlayerForCurrentPhoto() {
        Photo photo = getCurrentPhoto();
        if (photo.isVideoType() || photo.isLiveType()) {
            isMuted = true;
            String path = resolvePath(photo, (MediaEffectInfo) effectInfoMap.get(photo.path));
            // The player starts paused at 0 and muted, with exact seeking so the time bar lands on
            // precise frames.
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(path));
            ExoPlayer player = new ExoPlayer.Builder(getApplicationContext()).build();
            player.setMediaItem(mediaItem);
            player.setPlayWhenReady(false);
            player.prepare();
            player.seekTo(0L);
            setPlayIcon(false);
            glView.setPlayer(player);
            player.addAnalyticsListener(new PlayerAnalyticsListener(this));
            player.addListener(new PhotoPlayerListener(player, this, path));
            player.setSeekParameters(SeekParameters.EXACT);
            exoPlayer = player;
            isExporting = false;
            setSoundEnabled(false);
        }
    }

    @Override
    public final void goBuyVip(String from) {
        try {
            // Navigation errors are caught and only printed, so a failed VIP route leaves the user
            // on this screen.
            z.a_2.c().getClass();
            z.a_2.b("/preview/VIP_BUY").withString("key_from", from)
                    .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in,
                    com.renvizo.base.R.anim.kapi_slide_left_out).navigation(this, 52);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleGoCameraUI() {
        super.handleGoCameraUI();
        // When opened from the camera, going back to the camera cancels the view model's pending
        // task.
        if (isFromCamera) {
            ImportEditViewModel model = viewModel;
            if (model != null) {
                model.taskHelper.cancel();
            }
        }
    }

    public final void loadImage(int position, @Nullable String imagePath, boolean loadFirstFrame) {
        // The load happens only for the active position while the activity is alive; an empty path
        // just fades the indicator in.
        if (!this.isBusy && isPositionActive(position) && indicatorView != null) {
            if (TextUtils.isEmpty(imagePath)) {
                fadeInIndicator(position);
                return;
            }
            com.bumptech.glide.h_2 loadConfig = com.bumptech.glide.b_2.b(this)
                    .e(this)
                    .e(imagePath);
            if (loadFirstFrame) {
                w0.a_2 frameOption = w0.f_2.I(0L);
                frameOption.z(VideoDecoder.e, 2);
                loadConfig = loadConfig.J(frameOption);
            }

            File file = new File(imagePath);
            // The signature includes the file's modification time so an edited file at the same
            // path skips Glide's cache. A missing file uses the current time, so it never hits the
            // cache.
            long lastModified = file.exists() ? file.lastModified() : System.currentTimeMillis();
            w0.a_2 signedConfig = (com.bumptech.glide.h_2) loadConfig.A(new y0.d(imagePath + "_" + lastModified));
            ((com.bumptech.glide.h_2) signedConfig.x(DownsampleStrategy.a,
                    new n0.q_2(),
                    true)).P(new LoadImageCallback(this, position)).N(indicatorView);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // While the UI is frozen, every touch is consumed and children get nothing.
        if (this.frozenUi) {
            Logger2.d("ImportEditActivityV2", "mFrozenUI  ");
            return true;
        }

        // 缩放时单击退出
        if (zoomLayout != null && zoomLayout.getZoom() > 1.001f) {
            switch (ev.getActionMasked()) {
                case 0:
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();
                    downTimeMillis = System.currentTimeMillis();
                    break;
                case 1:
                    float dx = ev.getRawX() - downRawX;
                    float dy = ev.getRawY() - downRawY;
                    long elapsed = System.currentTimeMillis() - downTimeMillis;
                    if (dy * dy + dx * dx < 900f && elapsed < 300L) {
                        zoomLayout.realZoomTo(baseZoom, true);
                        updatePanEnabled();
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void initPlayerWithPath(String videoPath) {
        // 检查路径有效性，避免NPE
        if (TextUtils.isEmpty(videoPath)) {
            Logger2.e("ImportEditActivityV2", "initPlayerWithPath: videoPath is null or empty, skip", null);
            return;
        }

        // 释放旧的ExoPlayer
        releaseVideoPlayer();
        isMuted = true;

        // 创建并配置ExoPlayer
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoPath));
        ExoPlayer player = new ExoPlayer.Builder(this.getApplicationContext()).build();
        player.setMediaItem(mediaItem);
        player.setPlayWhenReady(false);
        player.prepare();
        player.seekTo(0L);
        setPlayIcon(false);
        glView.setPlayer(player);

        // 监听帧率变化，更新UI
        player.addAnalyticsListener(new EventLogger() {
            @Override
            public final void onVideoInputFormatChanged(
                    AnalyticsListener.EventTime eventTime,
                    Format format,
                    @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
                super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
                Logger2.d("ImportEditActivityV2", "onVideoInputFormatChanged frameRate = " + format.frameRate);
                // The loading view is stopped on the UI thread because analytics callbacks may
                // arrive on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        loadingView.stopLoading();
                    }
                });
                // The frame rate is truncated to int for the renderer; for example 29.97 becomes
                // 29.
                glView.getPreviewRender().frameRate = (int) format.frameRate;
            }
        });

        // 设置播放器监听
        player.addListener(new VideoPlayerListener(player, this, videoPath));
        player.setSeekParameters(SeekParameters.EXACT);
        exoPlayer = player;
        isExporting = false;
        setSoundEnabled(false);
    }

    public MediaEffectInfo currentEffectInfo = new MediaEffectInfo();

    public boolean isDragging;
    public View aiTopBar;
    public String lastEffectType;
    public String lastEffectValue;
    public ViewGroup itemContainer;
}
