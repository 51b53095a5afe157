package com.renvizo.preview;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer2.ExoPlayer;
import com.otaliastudios.zoom.ZoomLayout;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.CacheUtils;
import com.renvizo.common.utils.CollectionUtils;
import com.renvizo.common.utils.ScreenUtils;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.core.CameraConfig;
import com.renvizo.core.CanvasSize;
import com.renvizo.preview.adapter.ImportEditCoverAdapter;
import com.renvizo.preview.ai.bean.TaskResultResponse;
import com.renvizo.preview.bean.CameraExifParams;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.bean.frame.PositionInfo;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.ImportLoadingDialogFragmentV2;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.EditHistory;
import com.renvizo.preview.utils.RatioUtils;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.viewmodel.ImportEditViewModel;
import com.renvizo.preview.widget.CustomTimeBar;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import effect.EffectProcessor;
import effect.EffectTask;
import effect.RenderParams;
import media.LiveCoverUtils;
import render.PreviewRender;
import util.Logger;
import util.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

@Route(path = "/preview/ImPortEdit")
public class ImportEditActivityV2 extends BaseFullActivity
{

    public ViewGroup mPreviewContainer;
    public ViewGroup outerBorderContainer;
    public ImportEditCoverAdapter coverAdapter;
    public ImportEditViewModel viewModel;
    public final BorderHelper borderController;
    public PreviewFilterGLSurfaceView glView;
    public ImageView redoIcon;
    public ImageView originIcon;
    public ImageView leftNavIcon;

    public ArrayList<Photo> photos = new ArrayList<>();
    public int currentIndex;
    public ImportLoadingDialogFragmentV2 loadingDialog;
    public float loadingProgress;

    public final HashSet<String> generatedCoverPaths;
    public boolean isExporting;
    public final EditHistory cacheHelper;
    public ExoPlayer exoPlayer;
    public ExoPlayer secondaryPlayer;
    public CustomTimeBar timeBar;
    public boolean isFromCamera;
    public boolean autoPlay = true;
    public Boolean isEditMode;
    public TaskResultResponse aiTaskResult;
    public String aiSource;
    public boolean isFittingApplied;
    public CommonLoadingView loadingView;
    public final Handler uiHandler;

    public ImageView backImage;

    public View bottomView;

    public boolean pictureMode;
    public boolean isLiveStatic;

    public ImageView volumeIcon;
    public final CameraConfig cameraConfig;
    public final CameraConfig layoutHelper;
    public ViewGroup itemContainer;
    public ImageView indicatorView;
    public ZoomLayout zoomLayout;
    public final float baseZoom;
    public EffectProcessor effectExecutor;
    public boolean isAdjusting;
    public final CompositeDisposable disposables;
    public boolean forceSyncFlag;

    public int aiTaskId;
    public int bottomOffset;

    public CanvasSize canvasSize;

    public int contentSize;
    public String filePath;
    public View aiTopBar;
    public ActivityTask controller;
    public ImageView aiCloseIcon;
    public View aiGeneratingPanel;
    public View bottomBar2;
    public View tipView;
    public EditSession editSession;
    @Nullable
    public Disposable loadDisposable;

    public final PlaybackListener playbackListener;
    public OutBorderBean outBorder;
    public MediaEffectInfo currentEffectInfo = new MediaEffectInfo();
    public int borderIndex;
    public ThemeEntity currentTheme;
    public final HashMap<String, MediaEffectInfo> effectInfoMap = new HashMap<>();
    public boolean hasPendingRender;

    public final ActivityTask frameCallback = new ActivityTask(this, 0);
    public int activePosition;
    public boolean isBusy;
    public int chosenPosition;
    public int mPendingAiType = 0;
    public ImageView controlButton;
    public String mPlayKey;
    public ImageView centerPlayIcon;
    public Observer<Object> controlsListener;


    public final void updateItemLayout()
    {
        int height = glView.getHeight();
        int width = glView.getWidth();

        // The view may not be laid out yet; a zero width would divide by zero below, so the layout
        // is left as it was.
        if (width <= 0)
        {
            Logger.log("ImportEditActivityV2", "updateItemLayoutReal width = " + width, null);
            return;
        }

        // Height-to-width ratio of the GL view; e.g. 1080x1920 gives 1.78. Compared against the
        // ratio chosen for borderIndex to decide which side limits the item container.
        float curRatio = (float) height / width;

        float ratio = RatioUtils.getRatio(borderIndex, 2, false);

        ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
        // View is taller than the target ratio, so width is the limiting side: 1080 wide at ratio
        // 1.33 gives a height of 1436.
        if (curRatio > ratio)
        {
            layoutParams.width = width;
            layoutParams.height = (int) (width * ratio);
        } else
        {
            // View is wider than the target ratio, so height limits and the width is derived from
            // it; e.g. height 1200 at ratio 1.5 gives a width of 800.
            layoutParams.height = height;
            layoutParams.width = (int) (height / ratio);
        }

        itemContainer.requestLayout();
    }

    public final void cancelLoading()
    {
        // The field is cleared even when already disposed, so a later null check means no load is
        // pending.
        if (loadDisposable != null && !loadDisposable.isDisposed())
        {
            loadDisposable.dispose();
        }
        loadDisposable = null;
    }

    public final void updateControlsVisibility(boolean visible)
    {
        if (centerPlayIcon != null)
        {
            centerPlayIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // While the centre play icon shows, all playback and navigation chrome is hidden; when it
        // hides, the time bar, play button and volume come back only for video content in
        // non-picture mode.
        if (visible)
        {
            timeBar.setVisibility(8);
            controlButton.setVisibility(8);
            volumeIcon.setVisibility(8);
            bottomView.setVisibility(8);
            backImage.setVisibility(8);
        } else if (!this.pictureMode && !getCurrentPhoto().isImageType())
        {
            timeBar.setVisibility(0);
            controlButton.setVisibility(0);
            volumeIcon.setVisibility(0);
        }

        if (coverAdapter != null)
        {
            boolean isVisible = !visible;
            // Only the first adapter item depends on controlsShown, so only position 0 is
            // refreshed, and only when the flag actually flips.
            if (coverAdapter.controlsShown != isVisible)
            {
                coverAdapter.controlsShown = isVisible;
                coverAdapter.notifyItemChanged(0);
            }
        }
    }

    public final void submitImport()
    {
        loadingProgress = 0;
        if (exoPlayer != null) exoPlayer.pause();
        isFromCamera = true;

        // Show the loading dialog whenever the import state changes
        if (controlsListener == null)
        {
            controlsListener = new Observer<Object>()
            {
                @Override
                public void onChanged(Object event)
                {
                    // LiveData can deliver after the activity starts finishing, and showing a
                    // dialog fragment then would fail.
                    if (isFinishing() || isDestroyed())
                    {
                        return;
                    }
                    loadingDialog = new ImportLoadingDialogFragmentV2();
                    loadingDialog.progress = loadingProgress;
                    loadingDialog.show(getSupportFragmentManager(), "loading");
                    loadingDialog.destroyCallback = new androidx.camera.core.impl.e_2(this, 20);
                    loadingDialog.cancelCallback = new androidx.appcompat.widget.c_2(this, 23);
                }
            };
            viewModel.resultLiveData.observe(this, controlsListener);
        }

        final HashMap<String, HashMap<String, String>> photoInfoMap = new HashMap<>();
        // isEditMode is a boxed Boolean, so unboxing it here throws if it was never set.
        String fromType = isEditMode ? "edit" : "import";
        for (Photo photo : photos)
        {
            HashMap<String, String> info = new HashMap<>();

            // Determine flags from effectInfoMap
            boolean hasAiEffect = false;
            String aiPlayName = "none";
            String aiEditName = "none";
            String videoTransitionName = "none";

            MediaEffectInfo effectInfo = effectInfoMap.get(photo.path);
            if (effectInfo != null)
            {
                // AI effect check
                Map<String, String> playMap = effectInfo.mAiPlayInfoMap;
                if (playMap != null && !playMap.isEmpty())
                {
                    hasAiEffect = true;
                    // The display name is preferred, then the selected key, then "unknown"; a map
                    // that is present but empty leaves the value at "none".
                    aiPlayName = playMap.getOrDefault("aiDisplayName", playMap.getOrDefault("aiSelectedItemKey", "unknown"));
                }
                Map<String, String> repairMap = effectInfo.mAiRepairInfoMap;
                if (repairMap != null && !repairMap.isEmpty())
                {
                    hasAiEffect = true;
                    aiEditName = repairMap.getOrDefault("aiDisplayName", repairMap.getOrDefault("aiSelectedItemKey", "unknown"));
                }

                // Video transition check
                String videoTransitionKey = effectInfo.getVideoTransitionKey();
                if (videoTransitionKey != null && !videoTransitionKey.isEmpty())
                {
                    videoTransitionName = videoTransitionKey;
                }
            }

            info.put("ai_generation", hasAiEffect ? "on" : "off");
            info.put("aiplay", aiPlayName);
            info.put("aiedit", aiEditName);
            info.put("video_transition", videoTransitionName);

            // phototype: physical file type
            String phototype;
            // phototype describes the source file, while resulttype below describes what the
            // export produces; the two can differ, e.g. a photo with a video transition exports as
            // video.
            if (photo.isOriginLive())
            {
                phototype = "live";
            } else if (photo.originType != null && photo.originType.contains("video"))
            {
                phototype = "video";
            } else
            {
                phototype = "photo";
            }

            // resulttype: final export result
            String resulttype;
            // A video transition makes the result a video
            boolean hasVideoTransition = (effectInfo != null && effectInfo.getVideoTransitionKey() != null);
            if (photo.isVideoType() || hasVideoTransition)
            {
                resulttype = "video";
            } else if (photo.isLiveType() && !isLiveStatic)
            {
                resulttype = "live";
            } else
            {
                resulttype = "photo";
            }

            // Add phototype and resulttype to info map
            info.put("phototype", phototype);
            info.put("resulttype", resulttype);
            info.put("from", fromType);

            photoInfoMap.put(photo.path, info);
        }

        // The import starts only after any new outer borders have been applied, so the recursive
        // path and the direct paths both end in this callback.
        CompletionCallback callback = () ->
        {
            viewModel.startImport(photos, effectInfoMap, this, isLiveStatic, (Map) photoInfoMap);
            Logger.onEvent("importPage_finish_click");
        };

        if (effectInfoMap != null && !effectInfoMap.isEmpty())
        {
            if (outerBorderContainer != null && borderController != null)
            {
                ArrayList<MediaEffectInfo> tasks = new ArrayList<>();
                ArrayList<FittingConfig> items = new ArrayList<>();
                for (MediaEffectInfo entry : effectInfoMap.values())
                {
                    if (entry != null && entry.mFittingConfigMap != null)
                    {
                        for (FittingConfig subEntry : entry.mFittingConfigMap.values())
                        {
                            // Only new outer borders with a resource key need to be rendered
                            // before export. tasks and items stay index-aligned: an effect with
                            // several such configs appears once per config.
                            if (subEntry != null && subEntry.hasOutBorder() && subEntry.isNewBorder() && subEntry.getResKey() != null)
                            {
                                tasks.add(entry);
                                items.add(subEntry);
                            }
                        }
                    }
                }

                if (!items.isEmpty())
                {
                    // Run on the UI thread before the recursive application starts.
                    runOnUiThread(new ActivityTask(this, 6));
                    applyConfigsRecursive(0, tasks, items, callback);
                } else
                {
                    callback.onComplete();
                }
            } else
            {
                callback.onComplete();
            }
        } else
        {
            callback.onComplete();
        }
    }

    public final void applyOutBorder(OutBorderBean borderBean, FittingConfig config, final boolean applyBorderToView)
    {
        outBorder = borderBean;
        outBorder.mPath = borderController.borderPath;
        if (borderBean.isOuterBorder())
        {
            config.setIsNewBorder(true);
            int screenW = ScreenUtils.getScreenWidth();
            // The canvas height is scaled to the screen width at the canvas aspect ratio; a 1080
            // screen with a 3:4 canvas gives 1440. canvasSize.width must not be zero.
            int screenH = screenW * canvasSize.height / canvasSize.width;
            int renderCanvasW = screenW;
            int renderCanvasH = screenH;
            int tempBorderIndex = borderIndex;
            // Clear any earlier border views so only the new border is attached.
            outerBorderContainer.removeAllViews();
            // Give fitting config access to the camera EXIF info
            config.standardProvider = getFittingProvider();
            // add border
            String path = buildBorderPath(config.getTypeId(), config);
            borderController.setBorder(path, config);
            PositionInfo contentFrame = borderBean.mContentFrame;
            // Content-frame sizes are fractions of the canvas; a width of 0.8 on a 1080 canvas
            // gives an 864 px container.
            int containerW = (int) (contentFrame.mWidth * renderCanvasW);
            int containerH = (int) (contentFrame.mHeight * renderCanvasH);
            borderController.attach(outerBorderContainer, containerW, containerH);
            borderController.needsLayout = false;
            borderController.setRatioType(tempBorderIndex);
            // The rest of the outer-border setup waits until the container has been laid out.
            this.runWhenOuterBorderContainerReady(new androidx.transition.a_2(this, borderBean, config));
        } else
        {
            // Inner borders are drawn by the GL renderer instead of views; applyBorderToView
            // suppresses the immediate render for callers that render later.
            glView.getPreviewRender().setOutBorder(borderBean, borderController, currentTheme, false);
            if (!applyBorderToView)
            {
                glView.requestRender();
            }

            config.setIsNewBorder(false);
        }

        PositionInfo outerContentFrame = borderBean.mContentFrame;
        if (outerContentFrame != null && outerContentFrame.mWidth > 0 && outerContentFrame.mHeight > 0)
        {
            PreviewRender renderer = glView.getPreviewRender();
            renderer.contentFrame.get();
            renderer.contentFrame.get();
        }
    }

    public final void fadeInIndicator(int index)
    {
        // Ignored while busy or once the position is no longer active, so a late callback does not
        // show the indicator for another page.
        if (this.isBusy || !isPositionActive(index))
        {
            return;
        }

        View indicator = indicatorView;

        if (indicator != null)
        {
            // Only a visible indicator is faded in; a hidden or gone one stays as it is.
            if (indicator.getVisibility() != 0) return;
            indicator.animate().cancel();
            indicator.animate().alpha(1.0F).setDuration(220L).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
    }


    public final void setPlayIcon(boolean isPlaying)
    {
        controlButton.setImageResource(isPlaying ? R.drawable.preview_ic_pause_film : R.drawable.preview_ic_import_play_film);
    }

    public final void fadeOutIndicator()
    {
        // Drop any pending frame callback so it cannot re-show the indicator after this fade-out.
        uiHandler.removeCallbacks(frameCallback);

        View indicator = indicatorView;

        if (indicator != null && indicator.getVisibility() == View.VISIBLE)
        {
            indicator.animate().cancel();
            indicator.animate().alpha(0.0F).setDuration(220L).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(new ActivityAction(this, 1)).start();
        }
    }

    public final void updateShowOriginState()
    {
        Photo photo = getCurrentPhoto();
        // Half opacity and the disabled icon mark that there is no effect to compare against the
        // original.
        if (currentEffectInfo == null || !currentEffectInfo.hasEffect(photo))
        {
            mPreviewContainer.setAlpha(0.5F);
            originIcon.setImageResource(R.drawable.preivew_ic_show_origin_import_edit_disable);
        } else
        {
            mPreviewContainer.setAlpha(1F);
            originIcon.setImageResource(R.drawable.preivew_ic_show_origin_import_edit);
        }
    }

    public final ExoPlayer getActivePlayer()
    {
        // While adjusting, the secondary player is used when it exists; otherwise the main player.
        return (!isAdjusting || this.secondaryPlayer == null) ? this.exoPlayer : this.secondaryPlayer;
    }

    public final void submitEffectTask()
    {
        String themeKey = glView.getPreviewRender().getThemeKey(currentTheme);
        String outPath = null;
        // With a border set, the effect path comes from the current theme; without theme info the
        // task is skipped entirely.
        if (!TextUtils.isEmpty(borderController.borderPath))
        {
            if (currentEffectInfo == null || currentEffectInfo.mThemeEntity == null)
            {
                return;
            }
            outPath = currentEffectInfo.mThemeEntity.getEffectPath();
        }
        String photoPath = getCurrentPhoto().path;

        RenderParams renderParams = buildRenderParams();

        EffectProcessor executor = this.effectExecutor;

        ExecutorService executorService = executor.getExecutor();
        EffectTask task = new EffectTask(executor, photoPath, themeKey, outPath, renderParams);
        ((ThreadPoolExecutor) executorService).execute(task);
    }

    public final float[] calcPreviewSize(int videoWidth, int videoHeight)
    {
        // Invalid input is clamped to at least 1 so callers never divide by zero.
        if (videoWidth <= 0 || videoHeight <= 0 || glView == null)
            return new float[]{Math.max(1, videoWidth), Math.max(1, videoHeight)};

        PreviewFilterGLSurfaceView renderer = glView;

        PreviewRender previewRender = renderer.getPreviewRender();
        if (previewRender == null)
            return new float[]{videoWidth, videoHeight};

        int viewW = previewRender.getRenderTarget().outputSize.getWidth();
        int viewH = previewRender.getRenderTarget().outputSize.getHeight();
        if (viewW <= 0 || viewH <= 0)
            return new float[]{videoWidth, videoHeight};

        float sizeRatio = viewW * 1.0F / viewH;
        float videoRatio = videoWidth * 1.0F / videoHeight;

        // Guards against NaN or infinite ratios before the crop math.
        if (!Float.isFinite(sizeRatio) || !Float.isFinite(videoRatio))
            return new float[]{videoWidth, videoHeight};

        // Crops the video to the output aspect ratio. A 1920x1080 video on a 1:1 output has
        // sizeRatio 1 and videoRatio 1.78, giving 1080x1080.
        return (sizeRatio > videoRatio) ? new float[]{videoWidth, videoWidth / sizeRatio} : new float[]{videoHeight * sizeRatio, videoHeight};
    }

    public final void updateNavArrowAlpha()
    {
        LinkedList records = cacheHelper.records;
        int undoIndex = currentIndex;
        // Undo is enabled only when the current record holds more than one state, since the first
        // state is the baseline. 51 is about 20% alpha for the disabled look.
        leftNavIcon.setImageAlpha(undoIndex >= 0 && undoIndex < records.size()
                && ((EditHistory.Record) records.get(undoIndex)).states.size() > 1 ? 255 : 51);
        int redoIndex = currentIndex;
        redoIcon.setImageAlpha(redoIndex >= 0 && redoIndex < records.size()
                && !CollectionUtils.isEmpty(((EditHistory.Record) records.get(redoIndex)).redoStates) ? 255 : 51);
    }

    public interface CompletionCallback
    {
        void onComplete();
    }

    public final float getAspectRatio(int rawW)
    {
        // An outer border with a valid frame gives its height/width ratio. Otherwise the ratio
        // comes from rawW, and -1 marks it unknown.
        return outBorder != null && outBorder.isOuterBorder() && outBorder.mContentFrame != null && outBorder.mContentFrame.mWidth > 0 ? outBorder.mContentFrame.mHeight / outBorder.mContentFrame.mWidth : rawW > 0 ? RatioUtils.getRatio(rawW, 2, false) : -1F;
    }

    public final void setSoundEnabled(boolean enable)
    {
        if (exoPlayer != null)
            exoPlayer.setVolume(enable ? 1.0F : 0.0F);
        if (secondaryPlayer != null)
            secondaryPlayer.setVolume(enable ? 1.0F : 0.0F);
        volumeIcon.setImageResource(enable ? R.drawable.preview_ic_volume_import_edit_open : R.drawable.preview_ic_volume_import_edit_close);
    }


    public final void updatePanEnabled()
    {
        if (zoomLayout == null)
            return;
        // A small epsilon keeps float noise at base zoom from turning panning on.
        boolean canPan = zoomLayout.getZoom() > baseZoom + 0.001F;
        zoomLayout.setHorizontalPanEnabled(canPan);
        zoomLayout.setVerticalPanEnabled(canPan);
    }


    public final Photo getCurrentPhoto()
    {
        // currentIndex must be within photos, or this throws.
        return photos.get(currentIndex);
    }

    public final void reloadInstallPath()
    {
        this.ensureThemeEntity();
        glView.playUrl(currentTheme.getInstallPath(), false);
    }

    public final String buildBorderPath(String typeId, FittingConfig config)
    {
        // Outer-border paths get the photo path and a timestamp appended so each application is
        // unique; other borders use the bare type id.
        return config.hasOutBorder() ? StringHelper.builder(typeId, "_")
                .append(getCurrentPhoto().path)
                .append(System.currentTimeMillis()).toString() : typeId;
    }

    public ExifInfoProvider fittingProvider;

    public final ExifInfoProvider getFittingProvider()
    {
        // Created once; the cached EXIF header may be absent, in which case null params are
        // passed.
        if (fittingProvider == null)
        {
            Object cameraParamsObj = CacheUtils.INSTANCE.get("cache_key_header_info", "cache_key_header_info");
            CameraExifParams cachedParams = cameraParamsObj instanceof CameraExifParams ? (CameraExifParams) cameraParamsObj : null;
            fittingProvider = new ExifInfoProvider(this, cachedParams);
        }
        return fittingProvider;
    }

    public final String getPlayablePath(Photo photo)
    {
        if (!photo.isLiveType())
        {
            // The original file is preferred when it still exists on disk; otherwise the edited
            // path is used.
            return !TextUtils.isEmpty(photo.mOriginPath) && new File(photo.mOriginPath).exists()
                    ? photo.mOriginPath : photo.path;
        }
        String videoPath = !TextUtils.isEmpty(photo.mOriginPath) && new File(photo.mOriginPath).exists()
                ? photo.mOriginPath : photo.path;
        String coverPath = LiveCoverUtils.getCoverPath(this.getApplicationContext(), photo.path);
        // For live items a cover frame is extracted; on success it becomes the thumbnail and its
        // path is recorded in generatedCoverPaths.
        if (LiveCoverUtils.extractCover(videoPath, coverPath))
        {
            photo.mThumbPath = coverPath;
            generatedCoverPaths.add(coverPath);
            return coverPath;
        }
        StringHelper.logConcat("getLiveCoverPath: extract failed, fallback to videoPath=", videoPath, "ImportEditActivityV2", null);
        return videoPath;
    }
}
