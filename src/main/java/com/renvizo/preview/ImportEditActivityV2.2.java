package com.renvizo.preview;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.Gson;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.core.CallbackRegistry;
import com.renvizo.core.CameraConfig2;
import com.renvizo.network.client.RetrofitClient;
import com.renvizo.preview.ai.bean.TaskResultResponse;
import com.renvizo.preview.ai.service.AIFilterService;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.ImportPhotoEditDialogFragment;
import com.renvizo.preview.dialog.PhotoEditDialogFragment;
import com.renvizo.preview.fragment.MaterialPickDialogFragment;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.EditHistory;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.widget.CustomTimeBar;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import audio.AudioPlayer;
import effect.EffectExecutor;
import effect.RenderParams;
import media.LiveCoverUtils;
import oss.OssUploader;
import renderer.PreviewRender;

@Route(path = "/preview/ImPortEdit")
public class ImportEditActivityV2 extends BaseFullActivity {

    private static final String TAG = "ImportEditActivityV2";
    private static final float MIN_SCALE = 0.05f;
    private static final float MAX_SCALE = 4f;
    public boolean isFromCamera;
    public ViewGroup itemContainer;
    public int currentIndex;
    public CallbackRegistry coreHolder;
    public ImageView applyAllIcon;
    public ImageView backImage;
    public View rootView;
    public ViewGroup applyAllLayout;
    public View bottomBar;
    public ViewGroup mPreviewContainer;
    public View toolbarView;
    public TextView applyAllText;
    public CommonLoadingView loadingView;
    public View aiTopBar;
    public DelayedTask controller;
    public EffectExecutor effectExecutor;
    public TaskResultResponse aiTaskResult;
    public int aiTaskId;
    public String filePath;
    public String mPlayKey;
    public boolean hasPendingSync;
    public String coverPath;
    public View aiGeneratingOverlay;
    public View aiGeneratingPanel;
    public HashMap fittingMap;
    public TextView aiProgressText;
    public PreviewFilterGLSurfaceView glView;
    public ExoPlayer exoPlayer;
    public boolean pictureMode;
    public boolean isFirstLoad;
    public boolean isCoverShown;
    public volatile boolean isCancelled;
    public ImportEditHelper editHelper;
    public boolean isBusy;
    public ThemeEntity currentTheme;
    public boolean autoSelectLightLeak;
    public OutBorderBean outBorder;
    public CustomTimeBar timeBar;
    public ArrayList coverList;
    public ImageView leftNavIcon;
    public PhotoEditDialogFragment photoEditDialog;
    public GestureDetector gestureDetector;
    public ImageView volumeIcon;
    public ImageView controlButton;
    public View mPreviewPanel;
    public String lastPreviewPath;
    public View audioPanel;
    public String lastEffectType;
    public ImageView centerPlayIcon;
    public AudioPlayer audioManager;
    public View mMaskView;
    public boolean isDragging;
    public int mMediaType;
    public boolean forceSyncFlag;
    public String imagePath;
    public View bubbleView;
    public ImageView mOriginIcon;
    public MediaEffectInfo currentEffectInfo = new MediaEffectInfo();
    public ArrayList<Photo> photos = new ArrayList<>();
    public final HashMap effectInfoMap = new HashMap<>();
    public final float baseZoom;
    public boolean isBorderEnabled;
    public final HashSet generatedCoverPaths;
    public boolean hasPendingEdit;
    public boolean frozenUi;
    public boolean isLiveStatic;
    public boolean isAdjusting;
    public final BorderHelper borderController;
    public final HashMap borderCache;
    public final Gson gson;
    public final CameraConfig2 cameraConfig;
    public final EditHistory cacheHelper;
    public final Handler mainHandler;
    public final CompositeDisposable disposables;
    public int pendingPosition;
    public boolean isExporting;
    public final RefreshTask mRefreshRunnable;

    /**
     * 滤镜同步核心逻辑：
     * 将当前 currentEffectInfo 中的滤镜信息通知给 SimpleThemesResourceFragment。
     */
    public static void syncFilterToFragment(ImportEditActivityV2 activity) {
        // Sync applies only to the import edit dialog. With any other dialog, or none, this does
        // nothing.
        if (!(activity.photoEditDialog instanceof ImportPhotoEditDialogFragment)) return;
        ImportPhotoEditDialogFragment fragment =
                (ImportPhotoEditDialogFragment) activity.photoEditDialog;
        MediaEffectInfo effectInfo = activity.currentEffectInfo;
        // A null effect or theme passes null for both the theme and the key, which clears the
        // selection.
        ThemeEntity filterTheme = (effectInfo != null) ? effectInfo.mThemeEntity : null;
        String filterKey = (filterTheme != null) ? filterTheme.getKey() : null;
        androidx.paging.d.D("[FilterSync] handleMediaChanged: 同步滤镜到 SimpleThemesResourceFragment, filterKey=", filterKey, TAG);
        fragment.updateFilterSelection(filterTheme, filterKey);
        fragment.applyEffectInfo(activity.currentEffectInfo);
    }

    public static float clampScale(float v) {
        // NaN, infinity, zero and negatives all map to the neutral scale 1. Other values are
        // clamped to [0.05, 4]: for example 10 gives 4, 0.01 gives 0.05, and 1.5 is unchanged.
        if (!Float.isFinite(v) || v <= 0f) return 1f;
        return Math.min(MAX_SCALE, Math.max(MIN_SCALE, v));
    }

    /**
     * 应用特效信息并刷新预览
     */
    public final void applyMediaEffect(MediaEffectInfo effectInfo, boolean isNeedResetPreviewMode) {
        Photo photo = getCurrentPhoto();

        // 记录旧的特效信息（用于判断是否需要重新 fitting）
        MediaEffectInfo oldEffectInfo = currentEffectInfo;

        // 保持宫格信息不变
        if (oldEffectInfo != null) effectInfo.setMediaRatio(oldEffectInfo.mMediaRatio);
        currentEffectInfo = effectInfo;
        // Effects are stored per photo path, so re-applying to the same path replaces the earlier
        // entry.
        effectInfoMap.put(photo.path, effectInfo);

        ThemeEntity current = currentEffectInfo != null ? currentEffectInfo.mThemeEntity : null;
        // With no effect, currentTheme becomes null below. The install path is reloaded first.
        if (currentEffectInfo == null) reloadInstallPath();
        currentTheme = current;

        // 同步时间水印模式到 BorderHelper
        if (currentEffectInfo != null && currentEffectInfo.mTimeMarkMills >= 0L) {
            borderController.setTimeMark(currentEffectInfo.mTimeMarkMode, currentEffectInfo.mTimeMarkMills);
        } else if (current != null) {
            long userTimeMills = current.getCustomTimeMarkMills();
            // currentTheme was just set to current, so this reads the same theme that the null
            // check above tested.
            borderController.setTimeMark(currentTheme.getTimeMarkMode(), userTimeMills);
        }

        // The reset is posted to backImage, so it runs after the current layout pass and not
        // inline.
        if (isNeedResetPreviewMode) backImage.post(new RefreshTask(this, 3));

        // ---- 图片模式 ----
        if (pictureMode) {
            boolean isShrink = false;

            // When Glide already shows the image, isShrink suppresses the loading view below.
            if (currentTheme == null) {
                if (backImage.getVisibility() == View.VISIBLE) {
                    com.bumptech.glide.b_2.b(this).e(this).e(getPreviewImagePath(photo, currentEffectInfo)).N(backImage);
                    isShrink = true;
                }
            }

            if (currentTheme != null) {
                if (currentTheme.isNewOrigin() || "default".equals(currentTheme.key)) {
                    reloadInstallPath();
                }
            }
            // 触发主题资源刷新
            glView.getPreviewRender().refreshTheme();
            cn.fly.commons.a0_2.z(new StringBuilder("mCurrThemeEntity = "), currentTheme == null, TAG, null);
            if (currentTheme != null) {
                AppLogger.Logger2.logDebug(TAG, "mCurrThemeEntity key = " + currentTheme.getKey(), null);
            }

            // 已用 Glide 显示原图时不再判断 loading
            if (!isShrink) {
                if (glView.getPreviewRender().resourceLoader.pendingTask != null) {
                    showLoading();
                }
            }
        }
        // ---- 视频模式 ----
        else {
            // 视频模式先在 render 上注册主题目录
            ensureThemeEntity();
            // ensureThemeEntity guarantees currentTheme is non-null here, even when the effect had
            // no theme.
            glView.getPreviewRender().setThemePath(currentTheme.getInstallPath());

            // 从带转场的特效切到不带转场的特效时，不触发 fitting
            boolean isLeavingTransition = oldEffectInfo != null
                    && oldEffectInfo.hasVideoTransitionInfoMap()
                    && currentEffectInfo != null
                    && !currentEffectInfo.hasVideoTransitionInfoMap();

            // Fitting is skipped only when moving from an effect with transitions to one without.
            // Every other change re-fits.
            if (!isLeavingTransition) {
                Map<String, FittingConfig> configs = currentEffectInfo.mFittingConfigMap;
                // A missing fitting map is passed on as an empty one, so applyFitting always
                // receives a map.
                if (configs == null) configs = new HashMap<>();
                // 触发一次重新适配，保证 Native 的 crop matrix 与当前素材/模板参数同步
                applyFitting(configs, true, new Runnable() {
                    @Override
                    public void run() {
                        glView.requestRender();
                    }
                }, false);
            }
            if (glView.getPreviewRender().resourceLoader.pendingTask != null) {
                showLoading();
            }
        }

        // 应用全部按钮状态
        if (currentEffectInfo != null && currentEffectInfo.mApplyAllStatus == true) {
            applyAllIcon.setAlpha(1f);
            applyAllText.setAlpha(1f);
        }

        // 在所有路径下都同步更新导航箭头和应用全部按钮
        updateNavArrowAlpha();
        updateApplyAllState();
    }

    /**
     * 开始 AI 效果加工（type=1 AI修图，其它 AI玩法）
     * 取原图上传 OSS 后提交 AI 任务
     */
    public final void startAiEffect(int type, String selectedKey) {
        AppLogger.Logger2.logInfo(TAG, "startAiEffect: type=" + type + ", selectedKey=" + selectedKey, null);
        if (TextUtils.isEmpty(selectedKey)) {
            AppLogger.Logger2.logInfo(TAG, "startAiEffect failed: selectedKey is empty", null);
            ToastUtils.show(getString(R.string.preview_ai_generate_failed), Toast.LENGTH_SHORT);
            return;
        }
        aiTaskId = type;
        filePath = selectedKey;

        // 校验当前媒体
        if (currentIndex < 0 || currentIndex >= photos.size()) {
            AppLogger.Logger2.logInfo(TAG, "startAiEffect failed: mCurrSelectMediaPos=" + currentIndex
                    + ", mediaList.size=" + photos.size(), null);
            ToastUtils.show(getString(R.string.preview_ai_generate_failed), Toast.LENGTH_SHORT);
            return;
        }
        Photo photo = getCurrentPhoto();

        // AI 使用原图上传（不用合成图）
        // hasPendingSync 时取 coverPath，否则取 getEditSourcePath()，都无效时回退 getPlayablePath()
        String sourcePath = null;
        // The source path is chosen in priority order. With a pending sync, coverPath is used only
        // if it exists and is not a Live video. Otherwise the effect's edit source is used, under
        // the same rules. If neither applies, the playable path is the fallback. A null
        // currentEffectInfo without a pending sync goes straight to the fallback.
        if (hasPendingSync) {
            if (!TextUtils.isEmpty(coverPath)
                    && new File(coverPath).exists()) {
                if (!(photo.isLiveType() && isVideoFile(coverPath))) {
                    sourcePath = coverPath;
                }
            }
        } else if (currentEffectInfo != null) {
            sourcePath = currentEffectInfo.getEditSourcePath();
            if (!TextUtils.isEmpty(sourcePath)
                    && AppLogger.LogUtils.exists(sourcePath)) {
                // Live 的视频源不直接使用
                if (photo.isLiveType() && isVideoFile(sourcePath)) {
                    sourcePath = null;
                }
            } else {
                sourcePath = null;
            }
        }
        if (TextUtils.isEmpty(sourcePath)) {
            sourcePath = getPlayablePath(photo);
        }

        AppLogger.Logger2.logInfo(TAG, "startAiEffect: sourcePath=" + sourcePath
                + ", photo.path=" + photo.path + ", isVideo=" + photo.isVideoType()
                + ", isLive=" + photo.isLiveType(), null);

        if (TextUtils.isEmpty(sourcePath) || !AppLogger.LogUtils.exists(sourcePath)) {
            AppLogger.Logger2.logInfo(TAG, "startAiEffect failed: sourcePath empty or not exists", null);
            ToastUtils.show(getString(R.string.preview_ai_generate_failed), Toast.LENGTH_SHORT);
            return;
        }

        // 视频不支持 AI
        if (photo.isVideoType()) {
            AppLogger.Logger2.logInfo(TAG, "startAiEffect failed: video", null);
            ToastUtils.show(getString(R.string.preview_ai_generate_failed), Toast.LENGTH_SHORT);
            return;
        }
        // 源文件是视频时，改用封面（AI 只接受图片）
        if (isVideoFile(sourcePath)) {
            String aiCoverPath = LiveCoverUtils.getCoverPath(getApplicationContext(), photo.path);
            if (AppLogger.LogUtils.exists(aiCoverPath)) {
                AppLogger.LogUtils.logValue("startAiEffect: sourcePath was video, using cached cover=", aiCoverPath, TAG, null);
            } else if (LiveCoverUtils.extractCover(sourcePath, aiCoverPath)) {
                generatedCoverPaths.add(aiCoverPath);
                AppLogger.Logger2.logInfo(TAG, "startAiEffect: sourcePath was video, extracted cover=" + aiCoverPath, null);
            } else {
                AppLogger.Logger2.logInfo(TAG, "startAiEffect failed: sourcePath is video and cannot extract cover", null);
                ToastUtils.show(getString(R.string.preview_ai_generate_failed), Toast.LENGTH_SHORT);
                return;
            }
            sourcePath = aiCoverPath;
        }

        // 先置取消标志，清理之前可能残留的回调后再复位
        isCancelled = true;
        mainHandler.removeCallbacksAndMessages(null);
        isCancelled = false;

        // 隐藏顶部栏，不遮挡 AI 加工动画区域
        if (aiTopBar != null) {
            aiTopBar.setVisibility(View.GONE);
        }

        // 显示进度文本（仅展示阶段文案，不显示百分比）
        String stageText = getString(R.string.preview_ai_generating_stage_analyzing);
        if (aiProgressText != null && stageText != null) {
            aiProgressText.setText(stageText);
        }

        // 显示 AI 加工提示层（遮罩 + 面板）
        if (aiGeneratingOverlay != null) {
            aiGeneratingOverlay.setVisibility(View.VISIBLE);
        }
        if (aiGeneratingPanel != null) {
            aiGeneratingPanel.setVisibility(View.VISIBLE);
        }

        // 延迟 2 秒执行
        mainHandler.postDelayed(new DelayedTask(this, 1), 2000L);

        // 埋点：点击 AI玩法/AI修图 提交任务
        String tabType = (type == 1) ? "AI修图" : "AI玩法";
        // The tracked style prefers mPlayKey and falls back to selectedKey when mPlayKey is null.
        String styleKey = mPlayKey != null ? mPlayKey : selectedKey;
        HashMap<String, String> aiParam = new HashMap<>(1);
        aiParam.put("play", styleKey);
        AppLogger.Logger2.trackEventWithParams("aiPage_generate_click", aiParam);
        reportEffectSelectStart(tabType, styleKey);

        // 直接上传原图 OSS（AI 链路使用原始图，不用合成图）
        final String compositedImagePath = sourcePath;
        AppLogger.Logger2.logInfo(TAG, "startAiEffect: uploading original image directly, path=" + compositedImagePath, null);
        // Size is read from the photo now, so the consumer gets the values as they were at submit
        // time, even if the selection changes during the upload.
        final int renderWidth = photo.width;
        final int renderHeight = photo.height;
        String ossModel = (type == 1) ? "ai_repair" : "ai_gameplay";
        AppLogger.Logger2.logInfo(TAG, "startOssUpload: ossModel=" + ossModel + ", compositedImagePath="
                + compositedImagePath + ", type=" + type + ", selectedKey=" + selectedKey, null);
        AIFilterService service = RetrofitClient.instance.create(AIFilterService.class);
        OssUploader uploader = OssUploader.getInstance();
        // OSS auth is fetched on the io scheduler, and flatMap then chains the upload. The task
        // result and any error are delivered on the main thread. The subscription is kept in
        // disposables so that clearing the composite cancels an upload still in flight.
        Disposable disposable = service.getOSSAuth(ossModel).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new OssUploadFunction(this, uploader, compositedImagePath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AiTaskConsumer(this, type, selectedKey, renderWidth, renderHeight),
                        new AiErrorConsumer(this, 0));
        disposables.add(disposable);
    }

    /**
     * 构建 render 参数
     * 包含主题、边框、各媒体的特效信息等
     */
    public final RenderParams buildRenderParams() {
        PreviewRender render = glView.getPreviewRender();

        RenderParams p = new RenderParams();
        render.outputSize.get();
        render.outputSize.get();
        p.theme = currentTheme;
        BorderHelper borderHelper = p.borderHelper = borderController;
        p.fittingCache = borderCache;
        // The effect map is copied, so later edits on the UI thread do not change params already
        // handed to the render. borderCache, however, is shared by reference.
        p.effectInfoMap = new HashMap<>(effectInfoMap);

        FittingConfig borderCfg = borderHelper.currentFitting;
        // The fitting config is copied for the same reason. When there is none, the params keep
        // their own default.
        if (borderCfg != null) p.fittingConfig = borderCfg.copy();
        ThemeEntity themeEntity = currentTheme;
        // With a theme set, its camera config is read directly, so a theme passed here must have
        // one.
        if (themeEntity != null) p.thumbnailScaleType = themeEntity.getCameraConfigEntity().getThumbnailScaleTypeInt();
        return p;
    }

    /**
     * 在主线程执行任务
     */
    public final void postRefreshOnUi() {
        // UiTask 7 is posted through runOnUiThread, so on the UI thread it runs at once, and from
        // other threads it is queued.
        runOnUiThread(new UiTask(this, 7));
    }

    public final void cancelDelayedHide() {
        // The controller is cleared after its removal, so repeated calls do nothing until a new
        // task is assigned.
        if (loadingView != null && controller != null) {
            loadingView.removeCallbacks(controller);
            controller = null;
        }
    }

    /**
     * 停止播放 Live 视频
     */
    public final void stopPlayingLiveVideo() {
        // Both flags must be set. Seeking to 0 makes the next play start from the beginning.
        if (isBorderEnabled && hasPendingEdit) {
            AppLogger.Logger2.logDebug(TAG, "stopPlayingLiveVideo", null);
            hasPendingEdit = false;
            if (exoPlayer != null) {
                exoPlayer.pause();
                exoPlayer.seekTo(0L);
            }
        }
    }

    public final void releaseAiTimer() {
        // 1. 移除刷新回调
        glView.removeCallbacks(mRefreshRunnable);

        // 2. 释放音频播放器
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
    }

    /**
     * 将 Live 静态图状态的视频播放器切回图片模式。
     * 此方法会释放视频播放器，并用 Glide 加载静态图。
     */
    public final void switchLiveToPictureMode() {
        AppLogger.Logger2.logDebug(TAG, "switchLiveToPictureMode", null);

        // 1. 释放视频播放器
        releaseVideoPlayer();

        // 2. 设置状态
        pictureMode = true;
        isBorderEnabled = false;
        isLiveStatic = true;
        hasPendingEdit = false;

        // 3. 重建 GLSurfaceView
        recreateGlSurfaceView(true);
        // 设置渲染资源提供者，确保滤镜纹理可用
        glView.setImageRenderResProvider(new ImageResProvider(this));
        // 使用主动拉模式，确保图片纹理渲染
        glView.getPreviewRender().pullMode = true;

        // 4. 使用 Glide 加载静态图显示在 backImage 上
        Photo photo = getCurrentPhoto();
        com.bumptech.glide.b_2.b(this).e(this).e(getPreviewImagePath(photo, currentEffectInfo)).N(backImage);

        // 5. 显示图片视图，隐藏视频相关 UI
        backImage.setVisibility(View.VISIBLE);
        timeBar.setVisibility(View.GONE);
        controlButton.setVisibility(View.GONE);
        volumeIcon.setVisibility(View.GONE);
        audioPanel.setVisibility(View.GONE); // 隐藏音频面板
        updateControlsVisibility(false);

        // 6. 设置滤镜 lock 状态
        if (photoEditDialog instanceof ImportPhotoEditDialogFragment) {
            ((ImportPhotoEditDialogFragment) photoEditDialog).updateTabLockState(false);
        }

        // 7. 编辑模式切回照片模式（直接设置 editMode 字段）
        if (photoEditDialog != null) {
            photoEditDialog.editMode = 0;
        }

        // 8. 请求 render，确保元素被渲染线程主动拉取
        glView.getPreviewRender().refreshTheme();
        glView.requestRender();

        // 9. 渲染就绪后回调
        glView.getPreviewRender().runOnFrameRendered(new DelayedTask(this, 5));
    }

    /**
     * 处理缩略图点击，根据目标模式决定是否切换预览模式。
     *
     * @param photo             当前选中的 Photo
     * @param isTargetPictureMode 是否为静态图模式（true = 静态图 / false = 视频模式）
     * @return true 如果执行了模式切换，否则 false
     */
    public final boolean onThumbnailClick(Photo photo, boolean isTargetPictureMode) {
        // 根据实际媒体类型和转场信息，判断是否按“图片模式”展示
        boolean isPictureShowType = photo != null ? photo.isImageType() : true;
        if (currentEffectInfo != null) {
            isPictureShowType = isPictureShowType ? !currentEffectInfo.hasVideoTransitionInfoMap() : currentEffectInfo.hasAIEffect();
        }
        cn.fly.commons.a0_2.w("onThumbnailClick = isPictureShowType ", isPictureShowType, TAG);
        if (isTargetPictureMode != isPictureShowType) {
            cn.fly.commons.a0_2.w(">>>>>>>>> onThumbnailClick media type not match change previewMode  isPictureShowType = ", isPictureShowType, TAG);
            // 模式变化，需要切换
            if (isPictureShowType) {
                restorePictureMode();
            } else {
                // In video mode, the player is rebuilt on the effect's edit source, so
                // currentEffectInfo is expected to be non-null when this branch is reached.
                String targetPath = currentEffectInfo.getEditSourcePath();
                AppLogger.Logger2.log(TAG, "switchToVideoMode");
                isAdjusting = false;
                pictureMode = false;
                isBorderEnabled = false;
                isLiveStatic = false;
                // The surface is recreated before the theme path is set, so the path is registered
                // on the new render and not on the one just discarded.
                recreateGlSurfaceView(false);
                // This guarantees currentTheme is non-null with an install path before the next
                // line reads it.
                ensureThemeEntity();
                glView.getPreviewRender().setThemePath(currentTheme.getInstallPath());
                initPlayerWithPath(targetPath);
                backImage.setVisibility(View.GONE);
                updateControlsVisibility(false);
                timeBar.setVisibility(View.VISIBLE);
                controlButton.setVisibility(View.VISIBLE);
                volumeIcon.setVisibility(View.VISIBLE);
                isExporting = false;
                setSoundEnabled(false);
                if (isFromKnownSource()) {
                    if (bubbleView != null) bubbleView.setVisibility(View.VISIBLE);
                    if (mOriginIcon != null)
                        mOriginIcon.setImageResource(R.drawable.preivew_ic_show_origin_import_edit);
                    mPreviewPanel.setVisibility(View.GONE);
                    mMaskView.setTranslationZ(10f);
                } else {
                    if (bubbleView != null) bubbleView.setVisibility(View.GONE);
                    mPreviewPanel.setVisibility(View.VISIBLE);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 切到转场视频播放模式
     */
    public final void switchToTransitionVideoMode() {
        AppLogger.Logger2.log(TAG, "switchToTransitionVideoMode");

        // 重置自动适应锁
        isAdjusting = false;

        // 1. 移除刷新回调并释放音频播放器
        releaseAiTimer();
        // 释放副播放器
        releaseSecondaryPlayer();

        // 2. 释放当前主播放器
        releaseVideoPlayer();

        // 3. 重置状态
        pictureMode = false;
        isBorderEnabled = false;
        isLiveStatic = false;
        outBorder = null;

        // 4. 清空 fitting 配置、移除图层并清理缓存
        HashMap<String, FittingConfig> fittingConfigMapRemove = new HashMap<>();
        borderController.setFittingConfigs(fittingConfigMapRemove);
        itemContainer.removeAllViews();

        borderController.layerHolder.layers.clear();

        // 5. 重新创建 GLSurfaceView
        recreateGlSurfaceView(false);

        // 让 glSurfaceView 可见
        glView.setVisibility(View.VISIBLE);

        // 6. 设置模板安装路径
        ensureThemeEntity();

        glView.getPreviewRender().setThemePath(currentTheme.getInstallPath());

        // 7. 用上次的预览路径初始化播放器
        initPlayerWithPath(lastPreviewPath);
        lastPreviewPath = null;

        // 8. 其他 UI
        backImage.setVisibility(View.GONE);
        updateControlsVisibility(false);
        timeBar.setVisibility(View.VISIBLE);
        controlButton.setVisibility(View.VISIBLE);
        volumeIcon.setVisibility(View.VISIBLE);
        isExporting = false;
        setSoundEnabled(false);
        if (isFromKnownSource()) {
            if (bubbleView != null) bubbleView.setVisibility(View.VISIBLE);
            if (mOriginIcon != null)
                mOriginIcon.setImageResource(R.drawable.preivew_ic_show_origin_import_edit);
            mPreviewPanel.setVisibility(View.GONE);
            mMaskView.setTranslationZ(10f);
        } else {
            if (bubbleView != null) bubbleView.setVisibility(View.GONE);
            mPreviewPanel.setVisibility(View.VISIBLE);
        }

        // The picture flag on the view is cleared last, after the player and UI are set up for
        // video.
        glView.setPictureMode(false);
    }

    /**
     * 确保 currentTheme 不为 null，且 installPath 非空。
     * 如果 currentTheme 或 installPath 为空，则创建一个默认主题实体。
     */
    public final void ensureThemeEntity() {
        // A theme with an empty install path is replaced too, not only a null one.
        if (currentTheme == null || TextUtils.isEmpty(currentTheme.getInstallPath())) {
            currentTheme = ThemeEntity.createDefaultTheme();
        }
    }

    /**
     * 打开素材选择弹窗
     */
    public final void openMaterialPicker() {
        // At most 12 items can be selected. The toast text depends on forceSyncFlag, and the same
        // count of 12 is shown in it.
        if (photos.size() >= 12) {
            if (!forceSyncFlag) {
                ToastUtils.show(String.format(getString(R.string.preview_tips_max_select_pic), 12), Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(String.format(getString(R.string.preview_tips_max_select_video), 12), Toast.LENGTH_SHORT);
            }
            return;
        }
        // The paths already selected are passed along, in list order, so the picker can mark them.
        ArrayList<String> selectList = new ArrayList<>();
        for (Photo photo : photos) {
            selectList.add(photo.path);
        }

        // The picker mode is 0 while the cover is shown and 1 otherwise.
        int selectMaterialMode = isCoverShown ? 0 : 1;
        MaterialPickDialogFragment.newInstance(selectList, selectMaterialMode).show(getSupportFragmentManager(), "tag");

        AppLogger.Logger2.trackEvent("Edit_Page_Add_click");
    }
}
