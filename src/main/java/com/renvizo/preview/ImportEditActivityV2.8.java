package com.renvizo.preview;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import audio.AudioController;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.Gson;
import com.otaliastudios.zoom.ZoomLayout;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.core.CameraConfig2;
import com.renvizo.core.CanvasSize;
import com.renvizo.preview.adapter.ImportEditCoverAdapter;
import com.renvizo.preview.ai.bean.TaskResultResponse;
import com.renvizo.preview.bean.BaseBorderBean;
import com.renvizo.preview.bean.CameraExifParams;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.EditHistory;
import com.renvizo.preview.utils.ExifUtils;
import com.renvizo.preview.utils.border.BorderController;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.utils.border.FittingStandardProvider;
import com.renvizo.preview.widget.CustomTimeBar;
import effect.EffectExecutor;
import effect.EffectWorker;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import logging.AppLogger;
import logging.LogUtils;
import render.PreviewRender;
import state.EditPageState;

@Route(path = "/preview/ImPortEdit")
public class ImportEditActivityV2 extends BaseFullActivity {
    public View mPreviewPanel;
    public View contentView;
    public final Handler progressHandler;
    public View bottomBar;
    public View bottomView;
    public View audioPanel;
    public View bubbleView;
    public ZoomLayout zoomLayout;
    public GestureDetector gestureDetector;
    public PreviewFilterGLSurfaceView glView;
    public ImageView aiCloseIcon;
    public ImageView applyAllIcon;
    public ImageView backImage;
    public ImageView centerPlayIcon;
    public CustomTimeBar timeBar;
    public EditBorderHelper borderHelper;
    public final CameraConfig2 cameraConfig;

    public final EditHistory cacheHelper;
    public ExoPlayer exoPlayer;
    public ViewGroup itemContainer;
    public boolean pictureMode;

    public AudioController audioManager;
    public ImportEditCoverAdapter coverAdapter;
    public ImageView controlButton;
    public CommonLoadingView loadingView;
    public ImageView volumeIcon;
    public int currentIndex;
    public ArrayList<Photo> photos = new ArrayList<>();
    public CanvasSize canvasSize;
    public EffectExecutor effectExecutor;
    public ImportBorderProvider borderProvider;
    public ExifInfoProvider fittingProvider;
    public final Handler mainHandler2;
    public ThemeEntity currentTheme;
    public ThemeEntity defaultTheme;
    public final Gson gson;
    public OutBorderBean outBorder;
    public boolean isBorderEnabled;
    public boolean hasPendingRender;
    public boolean isAdjusting;
    public boolean isBusy;
    public Boolean isEditMode;
    public volatile boolean isCancelled;

    public boolean isCoverShown;
    public HashMap borderCache;
    public int borderIndex;
    public boolean isFromCamera;
    public boolean isLiveStatic;
    public final CompositeDisposable compositeDisposable;
    public final CompositeDisposable disposables;

    public TaskResultResponse aiTaskResult;
    public String coverPath;
    @Nullable
    public Disposable taskDisposable;
    public TextView tipText;
    public String selectPath;
    public ExoPlayer secondaryPlayer;
    public int pendingIndex;
    public MediaEffectInfo currentEffectInfo = new MediaEffectInfo();
    public final HashMap effectInfoMap = new HashMap<>();
    public final BorderController borderController;
    public final HashMap resultCache;
    public int retryCount;

    public static final class ExifInfoProvider extends FittingStandardProvider {
        /**
         * The activity is held weakly so this provider, which FittingConfig entries reference,
         * does not keep a destroyed activity alive; every getter copes with a cleared reference.
         */
        public final WeakReference<ImportEditActivityV2> activityRef;
        public final CameraExifParams cameraParams;

        public ExifInfoProvider(ImportEditActivityV2 activity, CameraExifParams cameraParams) {
            this.activityRef = new WeakReference<>(activity);
            this.cameraParams = cameraParams;
        }

        @Nullable
        public static String getOriginPath(@Nullable ImportEditActivityV2 activity) {
            if (activity == null) return null;

            int originSelectIndex = activity.currentIndex;

            Photo photo = null;
            // The index is bounds-checked because currentIndex may point outside the list, for
            // example when the list is empty; in that case no path is returned.
            if (originSelectIndex >= 0 && originSelectIndex < activity.photos.size()) {
                photo = activity.photos.get(originSelectIndex);
            }
            if (photo == null) {
                return null;
            }

            // A dedicated EXIF source path on the photo takes priority; only when it is empty does
            // the lookup fall back to the current edit path via ExifUtils.
            String originPath = photo.getOriginPath4ReadExif();
            AppLogger.info("ImportEditActivityV2", "originPath4ReadExif = " + originPath, null);
            if (!TextUtils.isEmpty(originPath)) {
                return originPath;
            }
            String currentEditPath = null;
            if (activity.currentEffectInfo != null) {
                currentEditPath = activity.currentEffectInfo.getCurrentEditPath();
            }
            return ExifUtils.resolveExifSource(photo, currentEditPath);
        }

        @Override
        public final String getFilterName() {
            ImportEditActivityV2 activity = activityRef.get();
            if (activity != null && activity.currentTheme != null) {
                String name = activity.currentTheme.name;
                return name != null ? name : "";
            }
            return "";
        }

        @Override
        public final String getFilterKey() {
            ImportEditActivityV2 activity = activityRef.get();
            if (activity != null && activity.currentTheme != null) {
                // The theme key is returned as-is and may be null, unlike getFilterName, which
                // maps a null name to "".
                return activity.currentTheme.key;
            }
            return "";
        }

        @Nullable
        public ExifInterface cachedExif;
        @Nullable
        public String cachedExifPath;

        @Nullable
        public final ExifInterface readExif() {
            // An empty or missing source path clears the cache, so stale EXIF from an earlier
            // photo is never returned for a photo without a readable source.
            String originPath = getOriginPath(activityRef.get());
            if (TextUtils.isEmpty(originPath)) {
                cachedExifPath = null;
                cachedExif = null;
                return null;
            }
            // The cache is reused only when the path is unchanged and a previous read succeeded,
            // so a failed read is retried on the next call rather than cached as null.
            if (originPath.equals(cachedExifPath) && cachedExif != null) {
                return cachedExif;
            }
            cachedExif = null;
            if (!TextUtils.isEmpty(originPath)) {
                try {
                    cachedExif = new ExifInterface(originPath);
                } catch (IOException e) {
                    AppLogger.error("ImportEditActivityV2", "ImportEdit EXIF read failed: " + originPath, e);
                }
            }
            // The path is remembered only together with a successful read; after an IOException
            // both fields stay null and the next call tries the file again.
            cachedExifPath = (cachedExif != null) ? originPath : null;
            return cachedExif;
        }

        public final boolean matchesCaptureParams(@Nullable ImportEditActivityV2 activity) {
            if (activity == null || cameraParams == null) {
                return false;
            }
            String originPath = getOriginPath(activity);
            if (TextUtils.isEmpty(originPath)) {
                return false;
            }
            return ExifUtils.isSameCaptureImage(cameraParams.getCaptureImagePath(), originPath);
        }

        /**
         * Lookup order is the value stored on the current effect info, then the capture parameters
         * when they describe this same image, then the file's EXIF, then the fixed default "24".
         */
        @Override
        public final String getFocalLength() {
            ImportEditActivityV2 activity = activityRef.get();
            if (activity != null && activity.currentEffectInfo != null) {
                String fromInfo = activity.currentEffectInfo.mShootFocalLength;
                if (!TextUtils.isEmpty(fromInfo)) {
                    return fromInfo;
                }
            }
            // Capture parameters are used only when their image path matches the current photo's
            // source, so values from a different capture never leak onto an imported photo.
            if (matchesCaptureParams(activity) && cameraParams != null) {
                String focalLength = cameraParams.getFocalLength();
                if (!TextUtils.isEmpty(focalLength)) return focalLength;
            }
            String exif = ExifUtils.getFocalLength(readExif());
            if (!TextUtils.isEmpty(exif)) return exif;
            return "24";
        }

        /**
         * Same precedence as getFocalLength, with "100" as the final default.
         */
        @Override
        public final String getISO() {
            ImportEditActivityV2 activity = activityRef.get();
            if (activity != null && activity.currentEffectInfo != null) {
                String fromInfo = activity.currentEffectInfo.mShootIso;
                AppLogger.info("ImportEditActivityV2", "getISO: fromInfo = " + fromInfo, null);
                if (!TextUtils.isEmpty(fromInfo)) {
                    return fromInfo;
                }
            }
            if (matchesCaptureParams(activity) && cameraParams != null) {
                String iso = cameraParams.getISO();
                if (!TextUtils.isEmpty(iso)) return iso;
            }
            String exif = ExifUtils.getIso(readExif());
            if (!TextUtils.isEmpty(exif)) return exif;
            return "100";
        }

        /**
         * Same precedence as getFocalLength, with "1/1000" as the final default.
         */
        @Override
        public final String getShutter() {
            ImportEditActivityV2 activity = activityRef.get();
            if (activity != null && activity.currentEffectInfo != null) {
                String fromInfo = activity.currentEffectInfo.mShootShutter;
                AppLogger.info("ImportEditActivityV2", "getShutter: fromInfo = " + fromInfo, null);
                if (!TextUtils.isEmpty(fromInfo)) {
                    return fromInfo;
                }
            }
            if (matchesCaptureParams(activity) && cameraParams != null) {
                String shutter = cameraParams.getShutter();
                if (!TextUtils.isEmpty(shutter)) return shutter;
            }
            String exif = ExifUtils.getShutter(readExif());
            if (!TextUtils.isEmpty(exif)) return exif;
            return "1/1000";
        }
    }


    public interface CompletionCallback {}

    public final void restoreToPictureMode() {
        AppLogger.debug("ImportEditActivityV2", "restoreToPictureMode");

        releaseVideoPlayer();
        resetPreviewState();
        pictureMode = true;
        recreateGlSurfaceView(true);
        this.glView.setImageRenderResProvider(new EditImageResProvider(this));
        glView.getPreviewRender().forceRender = true;

        Photo photo = getCurrentPhoto();
        MediaEffectInfo currentInfo = currentEffectInfo;

        com.bumptech.glide.b_2.b(this).e(this)
                .e(getDisplayPath(photo, currentInfo)).N(backImage);

        backImage.setVisibility(View.VISIBLE);
        timeBar.setVisibility(View.GONE);
        controlButton.setVisibility(View.GONE);
        volumeIcon.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        if (bubbleView != null) bubbleView.setVisibility(View.GONE);
        mPreviewPanel.setVisibility(View.VISIBLE);
        audioPanel.setTranslationZ(0);
        handleMediaChanged(currentIndex);
    }

    public final void applyEffect(int position) {
        cacheHelper.record(currentIndex, currentEffectInfo, position);
        updateNavArrowAlpha();
    }

    public final void setLiveStaticMode(boolean isStatic) {
        // This does nothing unless borders are enabled and the mode actually changes, so repeated
        // calls with the same value do not restart playback.
        if (!isBorderEnabled || isLiveStatic == isStatic) {
            return;
        }
        isLiveStatic = isStatic;
        LogUtils.logFlag("setLiveStaticMode: ", isStatic, "ImportEditActivityV2", null);

        if (isStatic) {
            stopPlayingLiveVideo();
            if (exoPlayer != null) {
                exoPlayer.pause();
                exoPlayer.seekTo(0);
            }
        } else {
            // When leaving static mode the player is rewound and a render is forced, so the live
            // frame is redrawn at once instead of waiting for the next player frame.
            if (exoPlayer != null) {
                exoPlayer.seekTo(0);
            }
            if (glView != null) {
                glView.getPreviewRender().forceRender = true;
                glView.requestRender();
            }
        }
    }

    /**
     * The type is reset to "live" and the origin path is restored from its backup, falling back to
     * path, before the player is rebuilt, so the player and the EXIF lookup see live-photo data
     * again.
     */
    public final void restoreLiveMode(Photo photoItem) {
        photoItem.type = "live";
        photoItem.mOriginPath = !TextUtils.isEmpty(photoItem.mOriginPathBack)
                ? photoItem.mOriginPathBack : photoItem.path;

        MediaEffectInfo currentInfo = (MediaEffectInfo) effectInfoMap.get(photoItem.path);
        // Clearing the stored media type and edit path makes later lookups use the live file
        // instead of a static frame taken from it.
        if (currentInfo != null) {
            currentInfo.setCurrentMediaType(null);
            currentInfo.setCurrentEditPath(null);
        }

        AppLogger.debug("ImportEditActivityV2", "restoreToLiveMode photo.path = " + photoItem.path);
        resetPreviewState();
        setLiveStaticMode(false);
        recreateGlSurfaceView(false);
        initPlayerWithPath(photoItem.path);

        glView.setImageRenderResProvider(new EditImageResProvider(this));

        glView.getPreviewRender().forceRender = true;
        backImage.setVisibility(View.VISIBLE);
        timeBar.setVisibility(View.GONE);
        controlButton.setVisibility(View.GONE);
        volumeIcon.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        handleMediaChanged(currentIndex);
        // These flags are set after setLiveStaticMode(false) and handleMediaChanged. Setting them
        // earlier would make the early-return guard in setLiveStaticMode skip the rewind.
        isBorderEnabled = true;
        isLiveStatic = false;
        updateControlsVisibility(true);
        glView.setPictureMode(false);
    }

    public final void addDefaultRecord(Photo photoItem) {
        MediaEffectInfo newInfo = new MediaEffectInfo();

        // An edit-mode photo with editId of zero or less gets the default theme instead of the
        // page default.
        boolean isOverwrite = Boolean.TRUE.equals(isEditMode)
                && photoItem.editId <= 0;
        if (isOverwrite) {
            newInfo.mThemeEntity = ThemeEntity.createDefaultTheme();
            AppLogger.info("ImportEditActivityV2", "addDefaultRecord: legacy overwrite without editId, use DEFAULT theme", null);
        } else if (Boolean.TRUE.equals(isEditMode) &&
                (photoItem.isVideoType() || photoItem.isLiveType())) {
            newInfo.mThemeEntity = ThemeEntity.createDefaultTheme();
            AppLogger.info("ImportEditActivityV2", "addDefaultRecord: video/live re-edit, use DEFAULT theme to avoid double filter", null);
        } else {
            newInfo.mThemeEntity = defaultTheme;
        }
        newInfo.mFittingConfigMap = new HashMap<>();
        // In edit mode video and live items edit their own path; other items edit mOriginPath when
        // it is set, otherwise the edit path stays unset.
        if (Boolean.TRUE.equals(isEditMode)
                && (photoItem.isVideoType() || photoItem.isLiveType())) {
            newInfo.setCurrentEditPath(photoItem.path);
        } else if (!TextUtils.isEmpty(photoItem.mOriginPath)) {
            newInfo.setCurrentEditPath(photoItem.mOriginPath);
        }
        // Records are keyed by photo path, so adding a record for a path that already has one
        // replaces the earlier record.
        effectInfoMap.put(photoItem.path, newInfo);
    }

    public final void showLoading() {
        cancelDelayedHide();
        AppLogger.debug("ImportEditActivityV2", "showLoading");
        loadingView.startLoading();
        glView.getPreviewRender().queueTask(new EditTaskRunnable(this, 3));
    }

    /**
     * requiresFullRender and requiresStaticRender cover opposite cases for an original live photo:
     * full render in video mode when any AI effect, transition or outer border exists, static
     * render in picture mode when none exists. A null info counts as having no effects.
     */
    public final boolean requiresFullRender(Photo photoItem, MediaEffectInfo mediaInfo) {
        return photoItem.isOriginLive() && !glView.pictureMode &&
                (mediaInfo != null && (mediaInfo.hasAIEffect() || mediaInfo.hasVideoTransitionInfoMap() || mediaInfo.hasOutBorder(photoItem)));
    }

    public final boolean requiresStaticRender(Photo photoItem, MediaEffectInfo mediaInfo) {
        return photoItem.isOriginLive() && glView.pictureMode &&
                (mediaInfo == null || (!mediaInfo.hasAIEffect() && !mediaInfo.hasVideoTransitionInfoMap() && !mediaInfo.hasOutBorder(photoItem)));

    }

    public final void clearBorder() {
        if (borderController != null) borderController.border = null;
        outBorder = null;
        glView.getPreviewRender().setBorder(null, borderController, currentTheme, false);
        PreviewRender previewRender = glView.getPreviewRender();
        previewRender.surfaceRef.get();
        previewRender.surfaceRef.get();
    }


    /**
     * For a border with an outer frame, the index is moved to the nearest supported ratio and the
     * container is fitted inside the surface. Example: a 1080x1920 canvas gives a ratio of 1.777.
     * If the nearest target ratio is 1.25 on a 1080x2000 surface (ratio 1.85), the surface is
     * taller than the target, so the container becomes 1080 wide by 1350 high.
     */
    public final int applyBorderRatio(BaseBorderBean border) {
        int ratioIndex = borderIndex;
        if (border != null && border.hasOutBorder() && canvasSize != null) {
            float ratio = (float) canvasSize.height / canvasSize.width;
            int nearIndex = border.findNearByRatio(ratio);
            float targetRatio = getAspectRatio(nearIndex);
            // A gap under 0.01 is treated as the same ratio and leaves the layout alone. A
            // non-positive target ratio means the index is unknown.
            if (targetRatio > 0 && Math.abs(ratio - targetRatio) >= 0.01) {
                // A nearest index of 0 keeps the current borderIndex while the layout is still
                // refitted.
                if (nearIndex > 0) ratioIndex = nearIndex;
                int targetWidth = glView.getWidth();
                int targetHeight = glView.getHeight();
                // Before layout the surface reports zero size; resizing is skipped then, which
                // also avoids dividing by zero.
                if (targetWidth > 0 && targetHeight > 0) {
                    float surfaceRatio = (float) targetHeight / targetWidth;
                    ViewGroup.LayoutParams params = itemContainer.getLayoutParams();
                    if (surfaceRatio > targetRatio) {
                        params.width = targetWidth;
                        params.height = (int) (targetWidth * targetRatio);
                    } else {
                        params.height = targetHeight;
                        params.width = (int) (targetHeight / targetRatio);
                    }
                    itemContainer.setLayoutParams(params);
                }
            }
            return ratioIndex;
        }
        updateItemLayout();
        return ratioIndex;
    }

    @Override
    public final boolean isQuickCaptureExpandStatus() {
        return false;
    }

    @Override
    public final String getEnterEventName() {
        return "Edit_Page_beginTime";
    }

    @Override
    public final String getLeaveEventName() {
        return "Edit_Page_endTime";
    }

    @Override
    public final boolean enableDurationReport() {
        return true;
    }

    @Override
    public final boolean supportQuickCapture() {
        return true;
    }

    @Override
    public final void initData() {
    }

    @Override
    public final String getUIName() {
        return "Edit_Page";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_preview_edit_v2;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate so that code run during base-class creation
        // already sees the edit page as showing.
        EditPageState.isShowing = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // GL and player resume only happen once isBusy is set. onPause pauses the GL view under
        // the same condition, which keeps the two calls paired.
        if (!isBusy) return;

        AppLogger.debug("ImportEditActivityV2", "resumeGlView");
        glView.onResume();

        // The first resume after the page opens skips the rewind and autoplay below.
        if (isFirstReceive) {
            isFirstReceive = false;
        } else {
            if (exoPlayer != null) {
                exoPlayer.seekTo(0);
                // With a border, playback stays paused after resume. Without one, it autoplays
                // unless the page was opened from the camera.
                if (isBorderEnabled) {
                    exoPlayer.setPlayWhenReady(false);
                } else {
                    exoPlayer.setPlayWhenReady(!isFromCamera);
                }
            }
            Looper.getMainLooper().getQueue()
                    .addIdleHandler(new ResumeIdleHandler(this));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        cancelDelayedHide();
        if (loadingView != null) loadingView.stopLoading();

        if (exoPlayer != null) exoPlayer.pause();

        if (isBusy && glView != null) {
            AppLogger.debug("ImportEditActivityV2", "pauseGlView");
            glView.onPause();
        }

        // The showing flag is cleared only when the activity is really finishing, not on a plain
        // pause.
        if (this.isFinishing()) {
            EditPageState.isShowing = false;
        }
        progressHandler.removeMessages(17);
        AppLogger.info("ImportEditActivityV2", "onPause", null);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        cancelDelayedHide();
        super.onDestroy();
        AppLogger.reportEvent("editPage_close");
        releaseAiTimer();
        resetPreviewState();
        releaseSecondaryPlayer();
        releaseVideoPlayer();

        progressHandler.removeCallbacksAndMessages(null);
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        if (mainHandler2 != null) mainHandler2.removeCallbacksAndMessages(null);
        if (effectExecutor != null) {
            EffectExecutor mEffectExecutor = effectExecutor;
            // The executor is marked released before its pool is shut down and its worker is told
            // to quit with message 19, so queued effect work sees the released state.
            mEffectExecutor.released = true;
            if (mEffectExecutor.threadPool != null) mEffectExecutor.threadPool.shutdown();
            EffectWorker worker = mEffectExecutor.worker;
            if (worker != null) {
                worker.quit = true;
                worker.messageHandler.sendEmptyMessage(19);
            }
        }

        // Clearing the weak reference and the EXIF cache, and unlinking the provider from every
        // FittingConfig, drops references that could otherwise outlive this activity.
        if (fittingProvider != null) {
            fittingProvider.activityRef.clear();
            fittingProvider.cachedExif = null;
            fittingProvider.cachedExifPath = null;
            fittingProvider = null;
        }
        for (MediaEffectInfo info : (Collection<MediaEffectInfo>) effectInfoMap.values()) {
            if (info == null || info.mFittingConfigMap == null) continue;
            for (FittingConfig config : info.mFittingConfigMap.values()) {
                if (config != null) {
                    config.standardProvider = null;
                }
            }
        }
        disposables.dispose();
        disposeTask();
        compositeDisposable.dispose();
    }

    public interface DimensionListener {
        void onSizeReady(int width, int height);
    }

    public boolean adjustBackImage;
    public boolean isLoading;
    public boolean isFirstReceive = true;
    public final Handler uiHandler;
}
