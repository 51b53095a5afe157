package com.renvizo.preview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.otaliastudios.zoom.ZoomLayout;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.camera.size.Size;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.DeviceIdUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.core.CallbackRegistry;
import com.renvizo.core.VideoUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.adapter.ImportEditCoverAdapter;
import com.renvizo.preview.ai.bean.TaskResultResponse;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.EditEffectEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.db.repository.EditEffectRepository;
import com.renvizo.preview.dialog.ImportLoadingDialogFragmentV2;
import com.renvizo.preview.dialog.ImportPhotoEditDialogFragment;
import com.renvizo.preview.dialog.PhotoEditDialogFragment;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.EditHistory;
import com.renvizo.preview.utils.ExifUtils;
import com.renvizo.preview.utils.ImportEditUtils;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.viewmodel.ImportEditViewModel;
import com.renvizo.preview.widget.CustomTimeBar;

import applog.AppLogger;
import applog.LogUtils;
import applog.StringUtils;
import clicks.SimpleClickListener;
import controllog.ControlLog;
import coverloader.EffectExecutor;
import coverloader.EffectExecutorTask;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import livecover.LiveCoverUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

@Route(path = "/preview/ImPortEdit")
public class ImportEditActivityV2 extends BaseFullActivity {

    public static final int DEFAULT_STATE;
    public boolean frozenUi;
    public int currentIndex;
    public CallbackRegistry callbackRegistry;
    public ImageView backImage;
    public View bottomBar;
    public ViewGroup applyAllLayout;
    public View mBottomBar;
    public ViewGroup mPreviewContainer;
    public View mMaskView;
    public TextView applyAllText;
    public ZoomLayout zoomLayout;
    public View glContainer;
    public int bottomOffset;
    public int contentSize;
    public CommonLoadingView loadingView;
    public EditActionRunnable pendingCallback;
    public EffectExecutor effectExecutor;
    public TaskResultResponse taskResult;
    public ImportLoadingDialogFragmentV2 loadingDialog;
    public String fromPage;
    public ImportEditViewModel viewModel;
    public float loadingProgress;
    public String selectedThemeKey;
    public View guideView;
    public TextView tipsText;
    public PreviewFilterGLSurfaceView glView;
    public ImageView tipsIcon;
    public ExoPlayer exoPlayer;
    public boolean pictureMode;
    public boolean released;
    public ImportEditHelper editHelper;
    public String taskId;
    public ThemeEntity currentTheme;
    public boolean hasAppliedEffect;
    public OutBorderBean outBorderBean;
    public Boolean isEditMode;
    public HashMap cacheMap;
    public CustomTimeBar timeBar;
    public ArrayList coverList;
    public PhotoEditDialogFragment photoEditDialog;
    public ImageView volumeIcon;
    public ImageView controlButton;
    public View mPreviewPanel;
    public String lastEffectType;
    public String lastEffectValue;
    public View seekbarLayout;
    public ImageView leftNavIcon;
    public ImageView redoIcon;
    public ExoPlayer secondaryPlayer;
    public boolean firstFrameShown;
    public RecyclerView coverList2;
    public int savedWidth;
    public ThemeEntity lastTheme;
    public int playbackState;
    public int savedHeight;
    public boolean isPaused;
    public ViewGroup bottomContainer;
    public String lastPreviewPath;
    public View bubbleView;
    public ImportEditCoverAdapter coverAdapter;
    public ImageView guideImage;
    public View.OnTouchListener effectListener;
    public boolean firstLoad = true;
    public MediaEffectInfo currentEffectInfo = new MediaEffectInfo();
    public ArrayList<Photo> photos = new ArrayList<>();
    public final HashMap effectInfoMap = new HashMap<>();
    public final EditActionRunnable defaultCallback = new EditActionRunnable(this, 0);
    public final float baseZoom;
    public boolean isLiveMode;
    public boolean isLiveStatic;
    public boolean isAdjusting;
    public final BorderHelper borderHelper;
    public final HashMap taskCache;
    public final Gson gson;
    public int retryCount;
    public final EditHistory cacheHelper;
    public final CompositeDisposable disposables;
    public int currentMediaType;
    public boolean soundEnabled;

    @Override
    public final void initListener() {
        // ================= 1. 基础交互事件 =================
        // 点击预览区域：切换底部进度栏显示/隐藏
        glContainer.setOnClickListener(v -> {
            // Toggles between VISIBLE and INVISIBLE rather than GONE, so the progress bar keeps
            // its space and the preview does not jump when it hides.
            seekbarLayout.setVisibility(seekbarLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        });

        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            // Drops a second tap inside the double-click window so onBackPressed is not run twice.
            if (ClickUtils.isFastDoubleClick()) return;
            onBackPressed();
            AppLogger.trackEvent("Edit_Page_back");
        });

        // 播放/暂停控制
        controlButton.setOnClickListener(v -> {
            // While an adjustment is in progress the button drives secondaryPlayer; the main
            // exoPlayer is left untouched.
            if (isAdjusting) {
                if (secondaryPlayer != null) {
                    if (secondaryPlayer.isPlaying()) {
                        secondaryPlayer.pause();
                    } else {
                        secondaryPlayer.setPlayWhenReady(true);
                    }
                }
            } else {
                if (exoPlayer != null) {
                    if (exoPlayer.isPlaying()) {
                        exoPlayer.pause();
                        // A paused GL view does not redraw by itself, so one render is requested
                        // to keep the last frame on screen.
                        glView.requestRender();
                    } else {
                        // After playback has ended, setPlayWhenReady alone does not restart it, so
                        // the position is reset to the start first.
                        if (playbackState == Player.STATE_ENDED) {
                            exoPlayer.seekTo(0);
                        }
                        exoPlayer.setPlayWhenReady(true);
                    }
                }
            }
        });

        // 声音开关
        volumeIcon.setOnClickListener(v -> {
            // The field is flipped first and then passed on, so the field and the players always
            // hold the same sound state.
            soundEnabled = !soundEnabled;
            setSoundEnabled(soundEnabled);
        });

        // 按住预览区域时显示原图，松开后恢复效果
        effectListener = (v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A video transition cannot be toggled inside the renderer, so the original is
                    // loaded as a still image over a hidden GL view instead.
                    if (!pictureMode) {
                        MediaEffectInfo item = currentEffectInfo;
                        if (item != null && item.getVideoTransitionKey() != null) {
                            if (exoPlayer != null) {
                                exoPlayer.setPlayWhenReady(false);//暂停播放
                            }
                            // The current size is saved so ACTION_UP can put it back; the
                            // container is stretched to screen width by contentSize so the
                            // original fills the preview area.
                            savedWidth = glContainer.getLayoutParams().width;
                            savedHeight = glContainer.getLayoutParams().height;
                            ViewGroup.LayoutParams layoutParams = glContainer.getLayoutParams();
                            layoutParams.width = ScreenUtils2.getScreenWidth();
                            layoutParams.height = contentSize;
                            glContainer.setLayoutParams(layoutParams);
                            glView.setVisibility(View.INVISIBLE);
                            Photo photo = getCurrentPhoto();
                            String path = photo.mOriginPath;
                            // Falls back to path when there is no separate original, as happens
                            // for media that were never replaced.
                            if (TextUtils.isEmpty(photo.mOriginPath)) path = photo.path;
                            com.bumptech.glide.b_2.b(this).e(this).e(path).N(backImage);
                            backImage.setVisibility(View.VISIBLE);
                            return true;
                        }
                    }
                    if (pictureMode) {
                        MediaEffectInfo item = currentEffectInfo;
                        // An AI result is a separate image rather than a shader effect, so the
                        // original is overlaid the same way instead of calling showOriginal.
                        if (item != null && item.hasAIEffect()) {
                            Photo photo = getCurrentPhoto();
                            String path = photo.mOriginPath;
                            if (TextUtils.isEmpty(photo.mOriginPath)) path = photo.path;
                            com.bumptech.glide.b_2.b(this).e(this).e(path).N(backImage);
                            backImage.setVisibility(View.VISIBLE);
                            glView.setVisibility(View.INVISIBLE);
                            return true;
                        }
                    }
                    // For plain effects the renderer draws the original itself; requestRender is
                    // needed because the view does not redraw on its own.
                    if (glView.getPreviewRender() != null) {
                        glView.getPreviewRender().showOriginal();
                        glView.requestRender();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!pictureMode) {
                        MediaEffectInfo item = currentEffectInfo;
                        if (item != null && item.getVideoTransitionKey() != null) {
                            backImage.setVisibility(View.GONE);
                            glView.setVisibility(View.VISIBLE);
                            if (exoPlayer != null) {
                                exoPlayer.setPlayWhenReady(true);//开始播放
                            }
                            // A size is restored only if ACTION_DOWN saved a positive one, so a
                            // cancel that never went through the DOWN branch cannot shrink the
                            // container to 0.
                            if (savedWidth > 0 && savedHeight > 0) {
                                ViewGroup.LayoutParams layoutParams = glContainer.getLayoutParams();
                                layoutParams.width = savedWidth;
                                layoutParams.height = savedHeight;
                                glContainer.setLayoutParams(layoutParams);
                            }
                            return true;
                        }
                    }
                    if (pictureMode) {
                        MediaEffectInfo item = currentEffectInfo;
                        if (item != null && item.hasAIEffect()) {
                            backImage.setVisibility(View.GONE);
                            glView.setVisibility(View.VISIBLE);
                            return true;
                        }
                    }

                    if (glView.getPreviewRender() != null) {
                        glView.getPreviewRender().showEffect();
                        glView.requestRender();
                    }
                    break;
                default:
                    break;
            }
            return true;
        };
        mPreviewPanel.setOnTouchListener(effectListener);
        // bubbleView is optional in the layout, so it is only given the same hold-to-compare
        // listener when it exists.
        if (null != bubbleView) {
            bubbleView.setOnTouchListener(effectListener);
        }

        timeBar.addListener(new CustomTimeBar.TimeBarListener() {
        });
        // ================= 2. 封面列表与核心交互 (Cover & Core) =================
        // 封面切换点击
        coverAdapter.setOnItemClickListener(new ImportEditCoverAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 切换媒体
                handleMediaChanged(position);
                // handleMediaChanged must run before onThumbnailClick so that currentIndex and
                // state already refer to the new item; the spinner starts only if it is not
                // already animating.
                if (onThumbnailClick(photos.get(position), glView.isPictureMode)) {
                    if (loadingView.animator == null || !loadingView.animator.isRunning()) {
                        showLoading();
                    }
                }
            }

            @Override
            public void onItemLongClick(View targetDeleteView) {
                // The last remaining item cannot be deleted, so no delete bubble is shown for it.
                if (photos.size() == 1) {
                    return;
                }
                // 长按显示删除气泡
                bottomBar.setVisibility(View.VISIBLE);
                mBottomBar.setVisibility(View.VISIBLE);

                int[] pos = new int[2];
                targetDeleteView.getLocationInWindow(pos);
                final int widthR = bottomBar.getWidth() / 2;
                // The bubble is centred over the long-pressed thumbnail. Example: thumbnail at
                // x=300 and 100px wide, bubble 80px wide: translationX = 300 + 50 - 40 = 310.
                int finalX = pos[0] + (targetDeleteView.getWidth() / 2);

                bottomBar.setTranslationX(finalX - widthR);
            }
        });
        coverAdapter.onOrderChanged = this::onCoverListChanged;

        // 应用全局 Apply All 按钮
        applyAllLayout.setOnClickListener(v -> {
            // An alpha below 0.98 marks the button as disabled, so taps are ignored then; the
            // index check guards getCurrentPhoto after deletions.
            if (!(applyAllText.getAlpha() < 0.98f) && currentIndex < photos.size()) {
                Photo currentPhoto = getCurrentPhoto();
                if (null != currentEffectInfo && (currentEffectInfo.hasAIEffect() || currentEffectInfo.hasVideoTransitionInfoMap())) {
                    // AI effects and video transitions get a different toast from ordinary
                    // effects.
                    ToastUtils.show(getString(R.string.common_apply_all_tips), 0, DensityUtils.dp2px(this, 96.0f), Gravity.TOP);
                } else {
                    ToastUtils.show(getString(R.string.preview_effect_applied), 0, DensityUtils.dp2px(this, 96.0f), Gravity.TOP);
                }
                Set entrySet = effectInfoMap.entrySet();
                AppLogger.info("ImportEditActivityV2", "mPreviewMap size = " + effectInfoMap.size(), null);
                for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // The current photo is skipped because it is the source of the effect.
                    if (currentPhoto.path.equals(entry.getKey())) {
                        continue;
                    }
                    MediaEffectInfo oldItem = (MediaEffectInfo) entry.getValue();

                    // Each target gets a fresh copy of the current effect, and then
                    // copyToExcludeEffect brings back the target's own non-effect state.
                    // effectInfoMap.put only replaces the value of an existing key while
                    // iterating, so the iteration stays valid.
                    MediaEffectInfo item = currentEffectInfo.copyEffectWhenApplyAll(null, oldItem);
                    item.mApplyAllStatus = false;
                    if (null != oldItem) {
                        oldItem.copyToExcludeEffect(item);
                    }
                    effectInfoMap.put((String) entry.getKey(), item);
                    AppLogger.info("ImportEditActivityV2", "handleApplyAll hasOutBorder" + item.hasOutBorder(null), null);
                }
                refreshAfterApplyAll();

                // History is skipped only when the source has a video transition and nothing but
                // an out border; in every other case each other page gets an entry of type 0.
                if (currentEffectInfo == null || !currentEffectInfo.hasVideoTransitionInfoMap() || !currentEffectInfo.onlyHasOutBorder()) {
                    MediaEffectInfo sourceInfo = currentEffectInfo;
                    int currentPos = currentIndex;
                    List<Photo> currentPhotoList = photos;
                    EditHistory currentHelper = cacheHelper;
                    // Histories are indexed by position in photos, so cacheHelper.pages must stay
                    // in step with that list.
                    for (int i = 0; i < currentPhotoList.size(); i++) {
                        if (i == currentPos) continue;
                        String filePath = currentPhotoList.get(i).path;
                        MediaEffectInfo info = (MediaEffectInfo) effectInfoMap.get(filePath);
                        // 源效果只有外边框，而目标有视频转场时，不为目标记录历史
                        if (null != sourceInfo && (sourceInfo.onlyHasOutBorder()) && null != info && info.hasVideoTransitionInfoMap()) {
                            continue;
                        }
                        currentHelper.push(i, info, 0);
                    }
                }
            }
            AppLogger.trackEvent("Edit_Page_AllApply_click");
        });
        // ================= 3. 顶部/底部全局功能 =================
        // 提交/保存按钮
        findViewById(R.id.ivSave).setOnClickListener(v -> {
            if (ClickUtils.isFastDoubleClick()) return;
            HashMap map = new HashMap();
            map.put("deviceId", DeviceIdUtils.getDeviceId());
            map.put("isVip", TokenRequest.isVip() ? "true" : "false");
            AppLogger.trackEventWithParams("KAPI_NotProUploadApply", map);
            // A VIP theme blocks non-VIP users here; request code 52 lets the result come back
            // from the purchase screen. prepareForSubmit and the rest do not run in that case.
            if (!TokenRequest.isVip() && currentTheme != null && currentTheme.needVip()) {
                Intent intent = new Intent(this, BuyVipActivity.class);
                intent.putExtra("key_from", "import");
                startActivityForResult(intent, 52);
                return;
            }
            prepareForSubmit();

            //-------------------提交时 处理视频转场的确定状态
            for (Photo photo : photos) {
                MediaEffectInfo item = (MediaEffectInfo) effectInfoMap.get(photo.path);
                if (item != null && item.getVideoTransitionKey() != null) {
                    String editSourcePath = item.getEditSourcePath();
                    // A transition whose rendered file is gone is cleared, so the item is saved
                    // without it instead of pointing at a missing file.
                    if (TextUtils.isEmpty(editSourcePath) || !LogUtils.fileExists(editSourcePath)) {
                        // 转场文件不在了，清除转场信息
                        item.clearVideoTransitionInfo();
                        item.setCurrentEditPath(null);
                        continue;
                    }
                    item.setCurrentEditPath(editSourcePath);
                    // The item now stands for the rendered video, so its type and duration are
                    // changed. The duration is stored in seconds: 5300 from getDuration becomes 5,
                    // as the division suggests milliseconds.
                    photo.type = "video";
                    if (photo.duration <= 0) {
                        photo.duration = (long) (VideoUtils.getDuration(editSourcePath) / 1000.0f);
                    }
                }
            }

            //-----timemark自定义时间值 透传下去
            for (Photo photo : photos) {
                MediaEffectInfo effect = (MediaEffectInfo) effectInfoMap.get(photo.path);
                // A negative mTimeMarkMills means no custom time. The theme is copied before
                // setting it so a ThemeEntity shared with other items is not changed.
                if (effect != null && effect.mTimeMarkMills >= 0) {
                    ThemeEntity themeEntity = effect.mThemeEntity;
                    if (themeEntity != null) {
                        ThemeEntity copy = themeEntity.copy();
                        copy.setCustomTimeMarkMills(effect.mTimeMarkMills);
                        copy.setTimeMarkMode(effect.mTimeMarkMode);
                        effect.mThemeEntity = copy;
                    }
                }
            }
            lastEffectType = null;

            // 编辑模式下记录原图路径，供后续替换与清理
            if (isEditMode) {
                cacheMap = new HashMap();
                coverList = new ArrayList();
                for (Photo photo : photos) {
                    coverList.add(photo.path);
                    String thumbPath = photo.mThumbPath;
                    String livePhotoFirstFramePath = LiveCoverUtils.getFirstFramePath(photo.path);
                    // For live items the generated first-frame thumbnail is also listed so it can
                    // be cleaned up; duplicates are skipped.
                    if (photo.isLiveType() && !TextUtils.isEmpty(thumbPath) && thumbPath.equals(livePhotoFirstFramePath) && !coverList.contains(thumbPath)) {
                        coverList.add(thumbPath);
                    }
                    // cacheMap maps the current path to the original path; the photos observer
                    // uses it later to restore originals.
                    cacheMap.put(photo.path, photo.mOriginPath);
                }
            }

            // effectInfoMap is final and never null here, so only the empty case leads straight to
            // submit.
            if (effectInfoMap == null || effectInfoMap.isEmpty()) {
                submitImport();
                return;
            }

            List<EditEffectEntity> updateList = new ArrayList<>();
            List<EditEffectEntity> insertList = new ArrayList<>();
            List<Photo> insertPhotos = new ArrayList<>();
            List<Long> allDeleteEditIds = new ArrayList<>();

            try {
                for (Photo photo : photos) {
                    // Video and live items are not stored as edit effects; in edit mode any old
                    // effect row they had is queued for deletion and editId is reset to 0.
                    if (photo.isVideoType() || photo.isLiveType()) {
                        if (isEditMode && photo.editId > 0) {
                            allDeleteEditIds.add(photo.editId);
                            photo.editId = 0;
                        }
                        continue;
                    }
                    MediaEffectInfo info = (MediaEffectInfo) effectInfoMap.get(photo.path);
                    if (info == null) {
                        if (isEditMode && photo.editId > 0) {
                            allDeleteEditIds.add(photo.editId);
                            photo.editId = 0;
                        }
                        continue;
                    }

                    EditEffectEntity entity = ImportEditUtils.INSTANCE.mediaEffectInfo2DbEntity(photo, info);
                    // An editId above 0 means the row already exists, so it is updated; otherwise
                    // it is inserted and its photo kept in step by index.
                    if (isEditMode && photo.editId > 0) {
                        updateList.add(entity);
                    } else {
                        insertList.add(entity);
                        insertPhotos.add(photo);
                    }
                }

                // Nothing to write, so the import is submitted straight away.
                if (updateList.isEmpty() && insertList.isEmpty() && allDeleteEditIds.isEmpty()) {
                    submitImport();
                } else {
                    EditActionRunnable callback = new EditActionRunnable(this, 3);
                    // deleteRunnable performs the deletes and then continues through callback, so
                    // every branch below ends with it.
                    androidx.camera.core.p_2 deleteRunnable = new androidx.camera.core.p_2(this, 6, allDeleteEditIds, callback);

                    // 串联逻辑：确保更新和插入都执行完毕后再跳转
                    if (!updateList.isEmpty() && !insertList.isEmpty()) {
                        // 都有：先更新，成功后插入，再跳转
                        EditEffectRepository.INSTANCE.updateAll(updateList, new AutoDismissTask(deleteRunnable, insertList, insertPhotos));
                    } else if (!updateList.isEmpty()) {
                        // 只更新：成功后跳转
                        EditEffectRepository.INSTANCE.updateAll(updateList, new UpdateAllCallback(deleteRunnable, 0));
                    } else if (!insertList.isEmpty()) {
                        // 只插入：成功后跳转
                        EditEffectRepository.INSTANCE.insertAll(insertList, new InsertAllCallback(0, deleteRunnable, insertPhotos));
                    } else {
                        deleteRunnable.run();
                    }
                }
            } catch (Error error) {
                AppLogger.error("ImportEditActivityV2", error, null);
            }
        });
        // 重置按钮
        mPreviewContainer.setOnClickListener(v -> {
            if (ClickUtils.isFastDoubleClick()) return;
            // An alpha below 0.99 marks reset as unavailable.
            if (mPreviewContainer.getAlpha() < 0.99f) return;
            Photo photo = getCurrentPhoto();
            // Storing null rather than removing the key keeps the photo in the map, so apply-all
            // still loops over it.
            effectInfoMap.put(photo.path, null);
            currentTheme = ThemeEntity.createDefaultTheme();
            currentEffectInfo = new MediaEffectInfo();
            // 重置流程在此处以 NullPointerException 结束
            throw null;
        });

        // 监听数据加载结果
        viewModel.photosLiveData.observe(this, new Observer<List<Photo>>() {
            @Override
            public void onChanged(List<Photo> photos) {
                // The dialog is dismissed only when it is attached, to avoid an error on a
                // fragment that was never added or is already gone.
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                ArrayList<MediaEntity> mediaEntities = new ArrayList<>();
                // baseTime + i gives each entity a distinct, ordered timestamp, for example 1000,
                // 1001, 1002 for three items.
                long baseTime = System.currentTimeMillis();
                for (int i = 0; i < photos.size(); i++) {
                    final Photo photo = photos.get(i);
                    String mOriginPath = photo.mOriginPath;
                    // Items without mOriginPath are left out of the result entirely.
                    if (mOriginPath == null) {
                        continue;
                    }
                    // Effects are looked up first by original path, then by current path, since
                    // either may be the map key.
                    MediaEffectInfo effectInfo = (MediaEffectInfo) effectInfoMap.get(mOriginPath);

                    if (effectInfo == null) {
                        effectInfo = (MediaEffectInfo) effectInfoMap.get(photo.path);
                    }

                    ThemeEntity effect = null;
                    String themeType = "theme_Origin";
                    CameraConfigEntity camera;
                    boolean isPicture2Video = false;
                    int thumbnailScaleType = 0;
                    int combineStatus = 0;
                    if (effectInfo != null) {
                        effect = effectInfo.mThemeEntity;
                        if (effect != null) {
                            themeType = effect.getKey();
                            camera = effect.getCameraConfigEntity();
                            isPicture2Video = effect.isPicture2VideoMode();
                            // Assumes every theme with a key has a camera config; a null one would
                            // throw here.
                            thumbnailScaleType = camera.getThumbnailScaleTypeInt();
                            combineStatus = camera.isCombineVideo() ? 1 : 0;
                        }
                    }

                    boolean isVideo = photo.isVideoType();
                    boolean isLive = photo.isLiveType();

                    // 静态模式下的 Live 图按普通图片处理
                    int mediaType;
                    // mediaType is 3 for live, 1 for video and 0 for picture; a live item in
                    // static mode counts as 0.
                    if (!isLive || !isLiveStatic) {
                        if (isLive) {
                            mediaType = 3;
                        } else if (isVideo) {
                            mediaType = 1;
                        } else {
                            mediaType = 0;
                        }
                    } else {
                        mediaType = 0;
                    }

                    String originPath = photo.path;
                    String coverPath;

                    // A picture-to-video result has a cover only when combined; a live item uses
                    // its thumbnail only if the file exists; everything else uses its own path.
                    if (isPicture2Video) {
                        if (combineStatus != 0) {
                            coverPath = photo.mThumbPath;
                        } else {
                            coverPath = null;
                        }
                    } else if (isLive && !isLiveStatic && !TextUtils.isEmpty(photo.mThumbPath)
                            && new File(photo.mThumbPath).exists()) {
                        coverPath = photo.mThumbPath;
                    } else {
                        coverPath = originPath;
                    }

                    MediaEntity mediaEntity = new MediaEntity(
                            originPath,
                            mediaType,
                            new Size(photo.width, photo.height),
                            new Size(photo.width, photo.height),
                            0,
                            coverPath
                    );

                    if (!isVideo && (!isLive || isLiveStatic)) {
                        mediaEntity.setPicToVideoPath(originPath);
                    }
                    if (isLive && !isLiveStatic) {
                        mediaEntity.setPicToVideoPath(originPath);
                        cn.fly.commons.a0_2.y(new StringBuilder("Building Live MediaEntity: path=").append(originPath)
                                .append(",mFirstFramePath = "), photo.mFirstFramePath, "ImportEditActivityV2", null);
                        if (!TextUtils.isEmpty(photo.mFirstFramePath)) {
                            mediaEntity.setFirstFramePath(photo.mFirstFramePath);
                        }
                    }
                    mediaEntity.setThumbnailScaleType(thumbnailScaleType);
                    mediaEntity.setCombineStatus(combineStatus);
                    mediaEntity.setThemeKey(themeType);

                    // Duration is stored in milliseconds: a known duration in seconds is
                    // multiplied by 1000, and getDuration is used when it is unknown.
                    if (photo.duration <= 0 && (photo.isVideoType() || photo.isLiveType())) {
                        mediaEntity.setDuration((long) VideoUtils.getDuration(originPath));
                    } else {
                        mediaEntity.setDuration(photo.duration * 1000L);
                    }
                    mediaEntity.setThemeType(themeType);
                    mediaEntity.setWidth(photo.width);
                    mediaEntity.setHeight(photo.height);
                    mediaEntity.setEditId(photo.editId);
                    if (effectInfo != null && effectInfo.getVideoTransitionKey() != null) {
                        mediaEntity.setOriginPath(originPath);
                    } else if (effectInfo != null && effectInfo.hasAIEffect()) {
                        // AI 结果复制到持久目录，作为原图保存
                        String resultLocalPath = effectInfo.getAiLocalPath();
                        String permanentPath = null;
                        // The AI result is copied under a unique timestamped name, keeping the
                        // extension, so it survives cleanup of temporary files; if the copy fails,
                        // mOriginPath is used.
                        if (!TextUtils.isEmpty(resultLocalPath)) {
                            File sourceFile = new File(resultLocalPath);
                            if (sourceFile.exists()) {
                                File permanentDir = StorageUtils.getPermanentDir();
                                if (!permanentDir.exists()) {
                                    permanentDir.mkdirs();
                                }
                                String fileName = sourceFile.getName();
                                int dotIndex = fileName.lastIndexOf('.');
                                String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
                                File destFile = new File(permanentDir, "effect_origin_" + System.currentTimeMillis() + extension);
                                if (FileUtils.copyFile(sourceFile, destFile, false)) {
                                    AppLogger.info("ImportEditActivityV2",
                                            StringUtils.concat("saveEffectResultToPermanentStorage: ", resultLocalPath, " -> ")
                                                    .append(destFile.getAbsolutePath()).toString(), null);
                                    permanentPath = destFile.getAbsolutePath();
                                } else {
                                    LogUtils.logConcat("saveEffectResultToPermanentStorage: copy failed, source=",
                                            resultLocalPath, "ImportEditActivityV2", null);
                                }
                            }
                        }
                        if (permanentPath != null && !TextUtils.isEmpty(photo.mOriginPath)) {
                            // EXIF is copied from the original so the saved result keeps the
                            // capture metadata.
                            ExifUtils.copyExif(photo.mOriginPath, permanentPath);
                        }
                        mediaEntity.setOriginPath(permanentPath != null ? permanentPath : photo.mOriginPath);
                    } else {
                        mediaEntity.setOriginPath(photo.mOriginPath);
                    }
                    mediaEntity.setCaptureTime(baseTime + i);
                    long timeToUse = ImportEditActivityV2.normalizeTimestamp(photo);
                    // If no valid capture time is found, the ordered import time is used.
                    if (timeToUse <= 0) {
                        timeToUse = baseTime + i;
                    }
                    mediaEntity.setOriginalCaptureTime(timeToUse);
                    mediaEntity.setEditTime(baseTime + i);

                    Map<String, String> aiPlayInfoMap;

                    // When the AI gameplay map exists it takes priority, even if it has no id;
                    // repair info and light-leak checks apply only without it.
                    if (effectInfo != null && (aiPlayInfoMap = effectInfo.mAiPlayInfoMap) != null) {
                        String gid = aiPlayInfoMap.get("aiGameplayID");
                        if (!TextUtils.isEmpty(gid)) {
                            mediaEntity.setPlayTypeKey(3);
                            mediaEntity.setPlayGameId(gid);
                        }
                    } else {
                        Map<String, String> aiRepairInfoMap;
                        if (effectInfo != null && (aiRepairInfoMap = effectInfo.mAiRepairInfoMap) != null) {
                            String aiSelectedItemKey = aiRepairInfoMap.get("aiSelectedItemKey");
                            if (!TextUtils.isEmpty(aiSelectedItemKey)) {
                                mediaEntity.setPlayTypeKey(3);
                                mediaEntity.setPlayGameId(aiSelectedItemKey);
                            }
                        } else if ((effect == null || "default".equals(effect.getKey())) && effectInfo != null) {
                            Map<String, FittingConfig> fittingConfigMap = effectInfo.mFittingConfigMap;
                            if (fittingConfigMap != null) {
                                for (FittingConfig config : fittingConfigMap.values()) {
                                    if (config == null) continue;
                                    FittingConfig.DependsConfig dependsConfig = config.getDependsConfig();
                                    if (dependsConfig != null) {
                                        FittingConfig.DependsEditConfig checkEdit = dependsConfig.editConfig;
                                        if (checkEdit != null && checkEdit.isLightLeakage()) {
                                            mediaEntity.setPlayTypeKey(2);
                                            mediaEntity.setPlayGameId("34");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    mediaEntities.add(mediaEntity);

                }
                if (isEditMode && cacheMap != null) {
                    Map<String, String> replacePathToOriginMap = new HashMap<>();
                    for (Photo photo : photos) {
                        // In edit mode the saved original paths are restored, then any original
                        // that was replaced is queued in coverList for deletion.
                        String originalPath = (String) cacheMap.get(photo.mOriginPath);
                        if (originalPath != null) {
                            replacePathToOriginMap.put(photo.path, originalPath);
                        }
                    }
                    for (MediaEntity mediaEntity : mediaEntities) {
                        String currentOriginPath = mediaEntity.getOriginPath();
                        // Only a null originPath, or one that was itself a replaced path, is
                        // overwritten, so a fresh AI permanent path stays.
                        if (currentOriginPath == null || cacheMap.containsKey(currentOriginPath)) {
                            String replaced = replacePathToOriginMap.get(mediaEntity.getPath());
                            if (replaced != null) {
                                mediaEntity.setOriginPath(replaced);
                            }
                        }
                    }
                    // 被替换掉的旧原图路径加入待删除列表
                    for (MediaEntity mediaEntity : mediaEntities) {
                        String currentOriginPath = mediaEntity.getOriginPath();
                        String replacedPath = replacePathToOriginMap.get(mediaEntity.getPath());
                        if (replacedPath != null && !replacedPath.equals(currentOriginPath) && !coverList.contains(replacedPath)) {
                            coverList.add(replacedPath);
                            AppLogger.info("ImportEditActivityV2", "overwrite: will delete replaced originPath=".concat(replacedPath), null);
                        }
                    }
                }
                // Blocks the UI until the entities finish building off the main thread.
                frozenUi = true;
                Single.create(new BuildMediaEntitiesTask(this, mediaEntities)).compose(SchedulerTransformer.ioMain)
                        .subscribe(new MediaEntitiesSubscriber(this, mediaEntities), new MediaEntitiesErrorHandler(this));
            }
        });

        viewModel.progressLiveData.observe(this, progress -> {
            if (progress != null) {
                loadingProgress = progress;
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.setProgress(progress);
                }
            }
        });

        // 删除按钮
        bottomBar.setOnClickListener(v -> {
            // Removals are made at the same index in photos, the history pages, the executor and
            // the adapter, to keep them aligned.
            Photo removed = photos.remove(currentIndex);
            int position = currentIndex;

            // 同步删除对应的编辑历史栈，确保后续索引正确对应
            LinkedList pages = cacheHelper.pages;
            if (position < pages.size()) {
                pages.remove(position);
            }
            if (removed != null) {
                bottomBar.setVisibility(View.INVISIBLE);
                mBottomBar.setVisibility(View.GONE);
                androidx.camera.core.impl.o_2.a(new StringBuilder("mCurrSelectMediaPos = "), currentIndex,
                        "ImportEditActivityV2", null);
                effectExecutor.removeAt(currentIndex);

                effectInfoMap.remove(removed.path);

                coverAdapter.items.remove(currentIndex);

                // Selection always moves to the first item after a delete.
                handleMediaChanged(0);
                currentIndex = 0;

                // 重置封面列表 Adapter 状态
                int newEffectPosition = coverAdapter.findPosition(0);
                if (coverAdapter.selectedPosition != newEffectPosition) {
                    coverAdapter.selectedPosition = newEffectPosition;
                }
                coverAdapter.notifyDataSetChanged();
                if (null != coverList2) {
                    coverList2.invalidateItemDecorations();// 重新计算间距，避免 ItemDecoration 缓存了旧位置
                }

                boolean isPictureMode = glView.isPictureMode;
                if (onThumbnailClick(getCurrentPhoto(), isPictureMode)) {
                    showLoading();
                }
            }
            AppLogger.trackEvent("Edit_Page_delete_click");
        });

        // 点击空白隐藏删除气泡
        mBottomBar.setOnClickListener(v -> {
            bottomBar.setVisibility(View.INVISIBLE);
            mBottomBar.setVisibility(View.INVISIBLE);
        });

        mMaskView.setOnClickListener(new SimpleClickListener(5));

        CopyOnWriteArrayList<String> paths = new CopyOnWriteArrayList<>();
        for (Photo item : photos) {
            paths.add(item.path);
        }

        // ================= 5. 底部工具栏 (Undo / Redo) =================
        leftNavIcon.setOnClickListener(v -> {
            // Undo restores the state below the top of the undo stack and moves the top onto redo;
            // the bottom entry is the base state, so at least two entries are needed.
            if (ClickUtils.isFastClick()) return;

            int position = currentIndex;
            LinkedList pages = cacheHelper.pages;
            boolean needLoading = true;
            EditHistory.EditHistoryEntry undoEntry;
            if (position >= 0 && position < pages.size()) {
                EditHistory.PageHistory pageHistory = (EditHistory.PageHistory) pages.get(position);
                Stack undoStack = pageHistory.undoStack;
                if (undoStack.size() > 1) {
                    AppLogger.debug("EditHistoryManager", "undo size = " + undoStack.size());
                    EditHistory.EditHistoryEntry popped = (EditHistory.EditHistoryEntry) undoStack.pop();
                    pageHistory.redoStack.push(popped);
                    EditHistory.EditHistoryEntry top = (EditHistory.EditHistoryEntry) undoStack.peek();
                    MediaEffectInfo topInfo = top.info;
                    // A copy is applied so later edits cannot change the stored history entry.
                    MediaEffectInfo copy = topInfo != null ? topInfo.copy() : null;
                    undoEntry = new EditHistory.EditHistoryEntry(top.type, copy);
                    undoEntry.revertedType = popped.type;
                } else {
                    AppLogger.error("EditHistoryManager", "undo mUndoList null", null);
                    undoEntry = null;
                }
            } else {
                AppLogger.error("EditHistoryManager",
                        LogUtils.concat("undo pos illegal pos = ", position, ", size = ").append(pages.size()).toString(), null);
                undoEntry = null;
            }

            if (undoEntry != null) {
                AppLogger.debug("ImportEditActivityV2", "handleUndo mOperationType = " + undoEntry.revertedType + ",mPictureMode = " + pictureMode + ",mIsLiveMode = " + isLiveMode + ",mIsLiveStaticMode = " + isLiveStatic);
                Photo photo = getCurrentPhoto();
                int operationType = undoEntry.revertedType;
                MediaEffectInfo item = undoEntry.info;

                // 根据撤销的操作类型，恢复到上一步状态
                if (operationType == 0) {
                    if (requiresStaticRender(photo, item)) {
                        restoreLiveMode(photo);
                        backImage.setVisibility(View.GONE);
                    } else if (photo.isOriginLive() && !glView.isPictureMode && item != null && (item.hasAIEffect() || (item.hasOutBorder(photo) && !item.hasVideoTransitionInfoMap()))) {
                        restorePictureMode();
                    }
                    applyMediaEffect(item, true);
                } else if (operationType == 2) {
                    applyMediaEffect(item, false);
                    currentEffectInfo = item;
                    effectInfoMap.put(photo.path, item);
                    if (requiresStaticRender(photo, currentEffectInfo)) {
                        restoreLiveMode(photo);
                        backImage.setVisibility(View.GONE);
                    }
                } else if (operationType == 1) {
                    applyMediaEffect(item, false);

                    MediaEffectInfo effInfo = currentEffectInfo;
                    boolean plainMedia = !(effInfo != null && (effInfo.hasAIEffect() || currentEffectInfo.hasVideoTransitionInfoMap() || currentEffectInfo.hasOutBorder(photo)));
                    if (photo.isOriginLive() && plainMedia) {
                        restoreLiveMode(photo);
                    } else if (photo.isOriginLive() && !plainMedia) {
                        restorePictureMode();
                    } else {
                        String originType = photo.originType;
                        // A non-image source with an active transition stays in video mode and
                        // skips the spinner.
                        if (originType == null || !originType.contains("image")) {
                            if (currentEffectInfo != null && currentEffectInfo.hasVideoTransitionInfoMap()) {
                                needLoading = false;
                            } else {
                                restorePictureMode();
                            }
                        } else {
                            restorePictureMode();
                        }
                    }
                    if (null != currentEffectInfo) {
                        currentEffectInfo.clearVideoTransitionInfo();
                    }
                    lastEffectValue = null;

                    refreshEffectPanel();
                    if (needLoading) {
                        if (loadingView.animator == null || !loadingView.animator.isRunning()) {
                            showLoading();
                        }
                    }
                    if (photoEditDialog instanceof ImportPhotoEditDialogFragment) {
                        ((ImportPhotoEditDialogFragment) photoEditDialog).updateTabLockState(false);
                    }
                }
            }
            updateNavArrowAlpha();
            ImportEditActivityV2.syncFilterToFragment(this);
        });

        redoIcon.setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) return;

            int position = currentIndex;
            LinkedList pages = cacheHelper.pages;
            EditHistory.EditHistoryEntry redoEntry;
            // Redo moves the redo top back onto undo and applies a copy of it.
            if (position >= 0 && position < pages.size()) {
                EditHistory.PageHistory pageHistory = (EditHistory.PageHistory) pages.get(position);
                Stack<EditHistory.EditHistoryEntry> redoStack = pageHistory.redoStack;
                if (!redoStack.isEmpty()) {
                    EditHistory.EditHistoryEntry popped = redoStack.pop();
                    ControlLog.logValue(new StringBuilder("redo mOperationType = "), popped.type, "EditHistoryManager");
                    pageHistory.undoStack.push(popped);
                    MediaEffectInfo poppedInfo = popped.info;
                    MediaEffectInfo copy = poppedInfo != null ? poppedInfo.copy() : null;
                    redoEntry = new EditHistory.EditHistoryEntry(popped.type, copy);
                } else {
                    AppLogger.error("EditHistoryManager", "redoList null", null);
                    redoEntry = null;
                }
            } else {
                AppLogger.error("EditHistoryManager",
                        LogUtils.concat("back pos illegal pos = ", position, ", size = ").append(pages.size()).toString(), null);
                redoEntry = null;
            }

            if (redoEntry != null) {

                Photo photo = getCurrentPhoto();
                int operationType = redoEntry.type;
                AppLogger.debug("ImportEditActivityV2", "handleRedo mOperationType = " + operationType + ",mPictureMode = " + pictureMode + ",GL pictureMode = " + glView.isPictureMode + ",\nmIsLiveStaticMode = " + isLiveStatic + ",isOriginLive() = " + photo.isOriginLive());
                MediaEffectInfo item = redoEntry.info;

                // 根据重做的操作类型，应用该状态
                if (operationType == 0) {
                    boolean b;
                    currentEffectInfo = item;
                    // Switching render mode needs a reload, so the spinner is shown unless it is
                    // already running.
                    if (requiresFullRender(photo, item)) {
                        switchLiveToPictureMode();
                        glView.setPictureMode(true);
                        b = true;
                    } else if (!requiresStaticRender(photo, item)) {
                        b = false;
                    } else {
                        restoreLiveMode(photo);
                        glView.setPictureMode(false);
                        b = true;
                    }
                    applyMediaEffect(item, true);
                    if (b) {
                        if (loadingView.animator == null || !loadingView.animator.isRunning()) {
                            backImage.setVisibility(View.VISIBLE);
                            showLoading();
                        }
                    }
                } else if (operationType == 2) {
                    currentEffectInfo = item;
                    effectInfoMap.put(photo.path, item);
                    if (requiresFullRender(photo, item)) {
                        switchLiveToPictureMode();
                    }
                    glView.getPreviewRender().refreshEffect();

                } else if (operationType == 1) {
                    applyMediaEffect(item, true);
                    AppLogger.info("ImportEditActivityV2", "getVideoTransitionKey = " + currentEffectInfo.getVideoTransitionKey(), null);
                    // currentEffectInfo is dereferenced before this null check, so the log line
                    // above would throw first if it were null.
                    if (currentEffectInfo != null && currentEffectInfo.getVideoTransitionKey() != null) {
                        // 恢复视频转场状态
                        String sourcePath = currentEffectInfo.getEditSourcePath();
                        if (sourcePath != null) {
                            lastEffectType = sourcePath;
                            lastEffectValue = currentEffectInfo.getVideoTransitionKey();
                            currentEffectInfo.setVideoTransitionInfo(lastEffectValue, lastEffectType);
                            lastPreviewPath = null;
                            switchToTransitionVideoMode();
                            if (photoEditDialog instanceof ImportPhotoEditDialogFragment) {
                                ((ImportPhotoEditDialogFragment) photoEditDialog).updateTabLockState(true);
                            }
                        }
                    }
                }

            }
            updateNavArrowAlpha();
            ImportEditActivityV2.syncFilterToFragment(this);
        });
        // Created after the listeners but before the background task starts, using the paths
        // captured above.
        effectExecutor = new EffectExecutor(paths, this, pictureMode);

        effectExecutor.callback = new EffectExecutor.Callback() {
            @Override
            public void onCoverReady(Bitmap bitmap, int index, int version) {
                // Covers arrive on worker threads and are posted to the UI thread; version lets a
                // stale result be told apart.
                CoverBitmapTask coverBitmapTask = new CoverBitmapTask(this, index, bitmap, version);
                ImportEditActivityV2.this.runOnUiThread(coverBitmapTask);
            }
        };
        if (effectExecutor.mediaPaths != null) {
            ExecutorService service = effectExecutor.getExecutor();
            EffectExecutorTask task = new EffectExecutorTask(effectExecutor);
            ((ThreadPoolExecutor) service).execute(task);
        }
    }
}
