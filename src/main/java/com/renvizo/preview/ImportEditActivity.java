/*
 * Drives the multi-media import editing screen, in picture mode or video mode, the mode being
 * chosen by the type of the first item. Each item's effect state lives in mPreviewMap under its
 * path, where a null value means no effect. handleMediaChanged loads one entry into
 * mCurrMediaEffectInfo and mCurrTheme, which most other methods read. Border and fitting changes
 * go through handleApplyBorder to ApplyBorderTask and ApplyBorderCallback, ending in
 * applyBorderToItem, which adds overlay effects to the GL renderer's registry. Thumbnails and
 * effect renders are queued on the EffectExecutor's thread pool. Saving starts an import in
 * ImportEditViewModel, turns its result into MediaEntity records, and freezes touches while they
 * are stored. initListener uses views, the adapter and mViewModel that initView assigns, so
 * initView must run first.
 */
package com.renvizo.preview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.gson.Gson;
import com.otaliastudios.zoom.ZoomLayout;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.camera.size.Size;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.DeviceIdUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.core.CallbackRegistry;
import com.renvizo.core.CameraConfig2;
import com.renvizo.core.CanvasSize;
import com.renvizo.core.FilterEffect;
import com.renvizo.core.VideoUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.adapter.ImportEditCoverAdapter;
import com.renvizo.preview.bean.BaseBorderBean;
import com.renvizo.preview.bean.BordBean;
import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.EditEffectEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.db.repository.EditEffectRepository;
import com.renvizo.preview.dialog.ImportLoadingDialogFragmentV2;
import com.renvizo.preview.fragment.MaterialPickDialogFragment;
import com.renvizo.preview.fragment.ThemesResourceFragment;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.PathUtils;
import com.renvizo.preview.utils.StickerRenderer;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.BaseBorder;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.viewmodel.ImportEditViewModel;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import render.PreviewRenderer;
import provider.ImageRenderResProvider;
import coverloader.EffectExecutor;
import effect.RenderParams;
import effect.EffectWorker;
import effect.EffectTask;
import effects.RenderTask;
import coverloader.EffectExecutorTask;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logger.AppLogger;
import dialog.TipDialog;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * ClassName: ImportEditActivity
 * Description: 导入编辑界面（支持多媒体）
 */
public class ImportEditActivity extends BaseFullActivity implements ImageRenderResProvider.Source {
    /**
     * Package-visible so that ApplyBorderTask logs under the same tag.
     */
    static final String TAG = "ImportEditActivity";

    /**
     * Index selected in picture mode at start, and again after an item is deleted.
     */
    public static final int DEFAULT_POSITION = 0;

    public View deleteLayout;
    public View maskView;
    public ZoomLayout zoomLayout;
    /**
     * Set in initView from the first item only; it decides picture versus video handling
     * throughout the class.
     */
    public boolean mIsPictureMode;
    public ViewGroup itemContainer;
    public CallbackRegistry mFiltersAndStickers;
    public ImageView originImage;
    public ViewGroup applyAllLayout;
    public ViewGroup resetLayout;
    public TextView applyAllText;
    public int mViewWidth;
    public int mSelectTextColor;
    /**
     * The renderer's canvas size; applyBorderToItem uses its width as the output width when
     * scaling overlays.
     */
    public CanvasSize previewRenderer;
    public int mUnSelectTextColor;
    public int mLastLoadImageViewId;
    public CommonLoadingView loadingView;
    public EffectExecutor coverController;
    public SpUtils mCacheManager;
    public ImportLoadingDialogFragmentV2 mLoadingDialog;
    public PreviewFilterGLSurfaceView previewView;
    /**
     * Created on the first save only and registered on resultLiveData then, so repeated saves do
     * not stack observers.
     */
    public HapticFeedbackHelper mThemeObserver;
    public ExoPlayer mPlayer;
    public ImportEditViewModel mViewModel;
    /**
     * Set once a save starts; onResume then leaves the player paused, and handleGoCameraUI cancels
     * the running import.
     */
    public boolean mIsFrozenAfterSave;
    public float mProgressValue;
    public ThemesResourceFragment mFragment;
    public String mCallerIdText;
    public ThemesCallback mFilterOnCheckListener;
    /**
     * Set by ApplyBorderTask after it has copied the current effect to all other items.
     */
    public boolean mHasApplyAll;
    public ThemeEntity mCurrTheme;
    /**
     * Request flag that the next ApplyBorderTask consumes and clears.
     */
    public boolean mPendingApplyAll;
    public OutBorderBean mOutBorderBean;
    public View maskEffectPanel;
    public DefaultTimeBar timeBar;
    public TextView currPositionText;
    public TextView durationText;
    public ImageView playStatusImage;
    public View originLayout;
    public ImageView showOriginImage;
    public RecyclerView coverRecycler;
    /**
     * Compared with Player.STATE_ENDED so that pressing play after the end restarts from position
     * 0.
     */
    public int mPlayState;
    public String mCallerId;
    public ImportEditCoverAdapter mCoverAdapter;
    /**
     * While true, dispatchTouchEvent swallows every touch; it is set before the media entities are
     * saved.
     */
    public boolean mFrozenUI;
    /**
     * Index into mAllPhotos of the item being edited; getEditSource and the render methods read
     * the item at this index.
     */
    public int mCurrentPosition;
    public ImageView applyAllIcon;
    /**
     * Lets onResume tell the first resume apart from returns to the screen.
     */
    public boolean mIsFirstResume = true;
    /**
     * Can become null when handleMediaChanged reads a path whose map value is null, so readers
     * check for null.
     */
    public MediaEffectInfo mCurrMediaEffectInfo = new MediaEffectInfo();
    public ArrayList<Photo> mAllPhotos = new ArrayList<>();
    /**
     * Keyed by media path. initView puts every path in with a null value, and reset writes null
     * back for one item.
     */
    public final HashMap<String, MediaEffectInfo> mPreviewMap = new HashMap<>();
    public final Handler mUIHandler = new Handler();
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());
    public final BorderHelper mBorderHelper = new BorderHelper();
    /**
     * Fitting effects currently in the render registry, keyed by media path; ApplyBorderTask
     * removes them all and clears this map before adding new ones.
     */
    public final HashMap<String, FilterEffect> mFittingRenders = new HashMap<>();
    public final Gson mFittingGson = new Gson();
    /**
     * Ratio passed to the border helper and the outer border lookup; in video mode it is replaced
     * by the item's mMediaRatio when that is above 0.
     */
    public int mCurrVideoRatio = 34;
    /**
     * Overlay effects reused across calls of applyBorderToItem: itemBitmap carries borders without
     * an inner blend shader and itemBitmap2 the one that has one, unless the two are merged.
     */
    public final CameraConfig2 itemBitmap = new CameraConfig2();
    public final CameraConfig2 itemBitmap2 = new CameraConfig2();

    /**
     * On message 17 it copies the player position into the label and time bar, then schedules
     * itself again 16 ms later, so updates go on until onPause or onDestroy removes the message.
     */
    public final Handler mPositionHandler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 17) {
                if (mPlayer != null) {
                    long position = mPlayer.getCurrentPosition();
                    String time = AppLogger.formatTime(position);
                    currPositionText.setText(time);
                    timeBar.setPosition(position);
                }
                mPositionHandler.sendEmptyMessageDelayed(17, 16L);
            }
            return true;
        }
    });
    /**
     * Holds the theme lookup subscription so onDestroy can dispose it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_preview_edit;
    }

    @Override
    public final boolean supportQuickCapture() {
        return true;
    }

    @Override
    public final boolean isQuickCaptureExpandStatus() {
        return false;
    }

    @Override
    public final boolean enableDurationReport() {
        return true;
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
    public final String getUIName() {
        return "Edit_Page";
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A fast repeat tap is still reported to the click tracker but does not open the
                // discard dialog.
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                onBackPressed();
                AppLogger.trackEvent("Edit_Page_back");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        originLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Holding the button shows the unprocessed image and releasing or cancelling
                // brings the effect back; returning true keeps the gesture so the up event arrives
                // here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        previewView.getPreviewRender().showOriginal();
                        previewView.requestRender();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        previewView.getPreviewRender().showEffect();
                        previewView.requestRender();
                        break;
                }
                return true;
            }
        });
        playStatusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                        previewView.requestRender();
                    } else {
                        // Once playback has ended, play restarts from the start instead of staying
                        // at the end.
                        if (mPlayState == Player.STATE_ENDED) {
                            mPlayer.seekTo(0L);
                        }
                        mPlayer.setPlayWhenReady(true);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Scrubbing pauses playback and seeks on each callback; a null player ignores all three
        // callbacks.
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public final void onScrubStart(TimeBar timeBar, long position) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.pause();
                mPlayer.seekTo(position);
            }

            @Override
            public final void onScrubMove(TimeBar timeBar, long position) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.seekTo(position);
            }

            @Override
            public final void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                // Like the start and move callbacks, this does nothing until a player exists.
                if (mPlayer == null) {
                    return;
                }
                mPlayer.seekTo(position);
            }
        });
        mCoverAdapter.setOnItemClickListener(new ImportEditCoverAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                handleMediaChanged(position);
            }

            @Override
            public final void onItemLongClick(View view) {
                // With a single item left, the long press shows no delete option, so the list
                // cannot become empty.
                if (mAllPhotos.size() == 1) {
                    return;
                }
                deleteLayout.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                int[] location = new int[2];
                view.getLocationInWindow(location);
                // Moves the delete panel to the pressed cover's x position in the window.
                deleteLayout.setTranslationX(location[0]);
            }
        });
        mCoverAdapter.onAddClick = new Runnable() {
            @Override
            public final void run() {
                ArrayList<String> pathList = new ArrayList<>();
                for (Photo photo : mAllPhotos) {
                    pathList.add(photo.path);
                }
                // The picker receives the current paths and a mode flag of 1 in video mode and 0
                // in picture mode.
                MaterialPickDialogFragment.newInstance(pathList, !mIsPictureMode ? 1 : 0)
                        .show(getSupportFragmentManager(), "tag");
                AppLogger.trackEvent("Edit_Page_Add_click");
            }
        };
        applyAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The label's alpha doubles as the enabled state: 0.5 means disabled and the click
                // only gets tracked, while 1 passes the 0.98 check.
                if (applyAllText.getAlpha() < 0.98f) {
                } else if (mCurrentPosition < mAllPhotos.size()) {
                    Photo photo = mAllPhotos.get(mCurrentPosition);
                    ToastUtils.showToast(getString(R.string.preview_tips_import_tips),
                            Toast.LENGTH_SHORT, DensityUtils.dp2px(ImportEditActivity.this, 96f), Gravity.TOP);
                    // Values are replaced only for keys already present, which is not a structural
                    // change to a HashMap, so the entry set can be iterated while doing so.
                    Set<Map.Entry<String, MediaEffectInfo>> set = mPreviewMap.entrySet();
                    AppLogger.i(TAG, "mPreviewMap size = " + mPreviewMap.size(), null);
                    for (Map.Entry<String, MediaEffectInfo> entry : set) {
                        if (photo.path.equals(entry.getKey())) {
                            continue;
                        }
                        MediaEffectInfo copy = mCurrMediaEffectInfo.copyTheme(null);
                        // Copies are marked without apply-all status, so selecting one of those
                        // items shows the button as disabled.
                        copy.mApplyAllStatus = false;
                        mPreviewMap.put(entry.getKey(), copy);
                    }
                    renderItemBitmap();
                    // After applying to all, the button is dimmed until markApplyAllEnabled turns
                    // it back on.
                    applyAllIcon.setAlpha(0.5f);
                    applyAllText.setAlpha(0.5f);
                }
                AppLogger.trackEvent("Edit_Page_AllApply_click");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.ivSave).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", DeviceIdUtils.getDeviceId());
                params.put("isVip", TokenRequest.isVip() ? "true" : "false");
                AppLogger.trackEventWithParams("KAPI_NotProUploadApply", params);
                // Saving goes ahead for VIP users, when there is no theme, or when the theme does
                // not need VIP; otherwise the purchase screen opens with request code 52, which
                // onActivityResult checks.
                if (TokenRequest.isVip() || mCurrTheme == null || !mCurrTheme.needVip()) {
                    mProgressValue = 0f;
                    if (mPlayer != null) {
                        mPlayer.pause();
                    }
                    mIsFrozenAfterSave = true;
                    if (mThemeObserver == null) {
                        mThemeObserver = new HapticFeedbackHelper(ImportEditActivity.this);
                        mViewModel.resultLiveData.observe(ImportEditActivity.this, mThemeObserver);
                    }
                    // The import runs over all items with their per-path effect info; progress and
                    // results arrive through the view model's LiveData.
                    mViewModel.startImport(mAllPhotos, mPreviewMap, ImportEditActivity.this, false, null);
                    AppLogger.trackEvent("importPage_finish_click");
                } else {
                    Intent intent = new Intent(ImportEditActivity.this, BuyVipActivity.class);
                    intent.putExtra("key_from", "import");
                    startActivityForResult(intent, 52);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Reset works only while its alpha is 1; handleMediaChanged and
                // markApplyAllEnabled set 1, and reset itself sets 0.5.
                if (resetLayout.getAlpha() < 0.99f) {
                } else {
                    Photo photo = mAllPhotos.get(mCurrentPosition);
                    // Null marks the item as having no effect, the same as the initial state.
                    mPreviewMap.put(photo.path, null);
                    mCurrTheme = null;
                    mCurrMediaEffectInfo = new MediaEffectInfo();
                    // Clearing both the highlight and the selection leaves the free themes list
                    // with no chosen item.
                    mFragment.mFreeThemesAdapter.highlightedPosition = -1;
                    mFragment.mFreeThemesAdapter.setSelectedPosition(-1);
                    previewView.playUrl(PathUtils.getRootPath(), false);
                    renderMediaEffect();
                    HashMap<String, FittingConfig> hashMap = new HashMap<>();
                    // An empty map makes ApplyBorderTask remove every fitting effect and give the
                    // border helper no configs, and needRemoveView clears the border views;
                    // ResetCallback runs after the overlays are redone.
                    handleApplyBorder(hashMap, true, new ResetCallback(ImportEditActivity.this), false);
                    if (mFragment != null && mFragment.isAdded()) {
                        mFragment.selectTheme(null, null);
                    }
                    markApplyAllEnabled();
                    resetLayout.setAlpha(0.5f);
                    showOriginImage.setAlpha(0.3f);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mViewModel.photosLiveData.observe(this, new Observer() {
            @Override
            public final void onChanged(Object value) {
                // Each imported photo is looked up in mPreviewMap by its origin path, because the
                // entries are keyed by the paths the screen was opened with.
                List<Photo> photos = (List<Photo>) value;
                if (mLoadingDialog != null && mLoadingDialog.isAdded()) {
                    mLoadingDialog.dismiss();
                }
                ArrayList<MediaEntity> mediaEntities = new ArrayList<>();
                long currTime = System.currentTimeMillis();
                for (int i = 0; i < photos.size(); i++) {
                    Photo photo = photos.get(i);
                    // Without an origin path the effect info cannot be found, so the photo is
                    // dropped from the saved list.
                    if (photo.mOriginPath == null) {
                        continue;
                    }
                    MediaEffectInfo info = mPreviewMap.get(photo.mOriginPath);
                    // Defaults used when the photo had no effect info or theme.
                    String themeKey = "theme_Origin";
                    boolean pic2video = false;
                    int roomScaleType = 0;
                    boolean combineVideo = false;
                    if (info != null && info.mThemeEntity != null) {
                        ThemeEntity themeEntity = info.mThemeEntity;
                        themeKey = themeEntity.getKey();
                        CameraConfigEntity cameraConfigEntity = themeEntity.getCameraConfigEntity();
                        pic2video = themeEntity.isPicture2VideoMode();
                        roomScaleType = cameraConfigEntity.getThumbnailScaleTypeInt();
                        combineVideo = cameraConfigEntity.isCombineVideo();
                    }
                    boolean videoType = photo.isVideoType();
                    String path = photo.path;
                    // For picture-to-video themes the stored video path is the thumbnail path when
                    // videos are combined, and null otherwise.
                    if (pic2video) {
                        path = combineVideo ? photo.mThumbPath : null;
                    }
                    MediaEntity mediaEntity = new MediaEntity(photo.path,
                            videoType ? 1 : 0, new Size(photo.width, photo.height),
                            new Size(photo.width, photo.height), 0, path);
                    if (!videoType) {
                        mediaEntity.setPicToVideoPath(photo.path);
                    }
                    mediaEntity.setThumbnailScaleType(roomScaleType);
                    mediaEntity.setCombineStatus(combineVideo ? 1 : 0);
                    mediaEntity.setThemeKey(themeKey);
                    // A video with no known duration is probed from the file; otherwise duration
                    // is scaled by 1000, so 12 becomes 12000.
                    if (photo.duration <= 0 && photo.isVideoType()) {
                        mediaEntity.setDuration((long) VideoUtils.getDuration(photo.path));
                    } else {
                        mediaEntity.setDuration(photo.duration * 1000L);
                    }
                    mediaEntity.setThemeType(themeKey);
                    mediaEntity.setWidth(photo.width);
                    mediaEntity.setHeight(photo.height);
                    // Adding the loop index keeps capture times distinct and in list order: with
                    // three photos they are t, t+1 and t+2 ms.
                    long captureTime = currTime + i;
                    mediaEntity.setCaptureTime(captureTime);
                    long originalTime = photo.time;
                    // Zero or negative times fall back to captureTime below. Times under 1e12 are
                    // read as seconds: 1,600,000,000 becomes 1,600,000,000,000 ms. Any result more
                    // than 86,400,000 ms (one day) past now is replaced by the current time.
                    if (originalTime <= 0) {
                        originalTime = 0L;
                    } else {
                        long currentTime;
                        if (originalTime < 1000000000000L) {
                            long millis = originalTime * 1000;
                            AppLogger.i(TAG, "检测到秒级时间戳: " + originalTime + "，转换为毫秒: " + millis, null);
                            currentTime = System.currentTimeMillis();
                            if (millis <= currentTime + 24 * 60 * 60 * 1000) {
                                originalTime = millis;
                            } else {
                                AppLogger.e(TAG, "转换后的时间戳异常，使用当前时间: " + millis, null);
                                originalTime = currentTime;
                            }
                        } else {
                            currentTime = System.currentTimeMillis();
                            if (originalTime > currentTime + 24 * 60 * 60 * 1000) {
                                AppLogger.e(TAG, "时间戳异常，使用当前时间: " + originalTime, null);
                                originalTime = currentTime;
                            }
                        }
                    }
                    if (originalTime <= 0) {
                        originalTime = captureTime;
                    }
                    mediaEntity.setOriginalCaptureTime(originalTime);
                    mediaEntity.setEditTime(captureTime);
                    mediaEntities.add(mediaEntity);
                }
                // Touches are blocked before saving starts; BuildMediaEntitiesTask does the work
                // on the schedulers that SchedulerTransformer applies, and the success and error
                // consumers handle the outcome.
                mFrozenUI = true;
                Single.create(new BuildMediaEntitiesTask(ImportEditActivity.this, mediaEntities))
                        .compose(SchedulerTransformer.TRANSFORMER)
                        .subscribe(new SaveSuccessConsumer(ImportEditActivity.this, mediaEntities),
                                new SaveErrorConsumer(ImportEditActivity.this));
            }
        });
        mViewModel.progressLiveData.observe(this, new Observer() {
            @Override
            public final void onChanged(Object value) {
                Float progress = (Float) value;
                // A null progress value is ignored, so the stored value and dialog keep the last
                // real progress.
                if (progress == null) {
                    return;
                }
                mProgressValue = progress;
                if (mLoadingDialog != null && mLoadingDialog.isAdded()) {
                    mLoadingDialog.updateProgress(progress);
                }
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The current item is removed from the photo list, the cover controller, the
                // preview map and the adapter's items, in the same index order, before item 0 is
                // selected.
                Photo removedPhoto = mAllPhotos.remove(mCurrentPosition);
                if (removedPhoto != null) {
                    deleteLayout.setVisibility(View.GONE);
                    maskView.setVisibility(View.GONE);
                    AppLogger.i(TAG, "mCurrSelectMediaPos = " + mCurrentPosition, null);
                    coverController.removeAt(mCurrentPosition);
                    mPreviewMap.remove(removedPhoto.path);
                    mCoverAdapter.items.remove(mCurrentPosition);
                    handleMediaChanged(DEFAULT_POSITION);
                    mCurrentPosition = 0;
                    // The adapter's selected position is mapped from item index 0, since adapter
                    // positions can differ from item indexes.
                    int selectPosition = mCoverAdapter.toAdapterPosition(DEFAULT_POSITION);
                    if (mCoverAdapter.selectedPosition != selectPosition) {
                        mCoverAdapter.selectedPosition = selectPosition;
                    }
                    mCoverAdapter.notifyDataSetChanged();
                }
                AppLogger.trackEvent("Edit_Page_delete_click");

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                deleteLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The cover controller gets its own snapshot of the paths; later deletions reach it
        // through removeAt rather than through this list.
        CopyOnWriteArrayList<String> dataList = new CopyOnWriteArrayList<>();
        for (Photo photo : mAllPhotos) {
            dataList.add(photo.path);
        }
        coverController = new EffectExecutor(dataList, this, mIsPictureMode);
        coverController.callback = new EffectExecutor.Callback() {
            @Override
            public final void onCoverReady(Bitmap bitmap, int position, int imageViewId) {
                // Cover bitmaps arrive on the executor's thread and are handed to the UI thread
                // before touching views.
                runOnUiThread(new BitmapResultRunnable(ImportEditActivity.this, position, bitmap, imageViewId));
            }
        };
        // The initial cover job is queued only when the controller holds a path list.
        if (coverController.mediaPaths != null) {
            coverController.getExecutor().execute(new EffectExecutorTask(coverController));
        }

    }

    /**
     * Only for video mode; creates the player for the current item and makes the preview its output.
     * Exact seeking gives precise frames while scrubbing.
     */
    public static void initPlayer(ImportEditActivity activity) {
        // The current item's type decides this, not mIsPictureMode, so a picture at the current
        // position leaves mPlayer null; every use of mPlayer in this class checks for null.
        Photo photo = activity.mAllPhotos.get(activity.mCurrentPosition);
        if (photo.isVideoType()) {
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(photo.path));
            ExoPlayer player = new ExoPlayer.Builder(activity.getApplicationContext()).build();
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
            activity.previewView.setPlayer(player);

            // The listeners report playback events back to this activity.
            player.addAnalyticsListener(new PlayerAnalyticsListener(activity));
            player.addListener(new PlayerEventListener(activity, player));
            player.setSeekParameters(SeekParameters.EXACT);
            activity.mPlayer = player;
        }
    }

    @Override
    public final void initView() {
        mCacheManager = SpUtils.getInstance("preview");
        Intent intent = getIntent();
        // Media list, caller id and optional target theme key come from the launching intent; an
        // empty list closes the screen at once.
        mAllPhotos = intent.getParcelableArrayListExtra("mediaList");
        mCallerIdText = intent.getStringExtra("caller_id");
        String key = intent.getStringExtra("key_target_filter");
        if (AppUtils.isListEmpty(mAllPhotos)) {
            finish();
            return;
        }
        // Every item starts with no effect until the theme lookup below fills it in.
        for (Photo photo : mAllPhotos) {
            mPreviewMap.put(photo.path, null);
        }
        mViewModel = getViewModel(ImportEditViewModel.class);

        ViewGroup contentView = findViewById(R.id.contentView);
        timeBar = findViewById(R.id.timeBar);
        currPositionText = findViewById(R.id.tvCurrPosition);
        durationText = findViewById(R.id.tvDuration);
        playStatusImage = findViewById(R.id.ivPlayStatus);
        originLayout = findViewById(R.id.layoutShowOrigin);
        showOriginImage = findViewById(R.id.ivShowOrigin);
        coverRecycler = findViewById(R.id.rvCoverList);
        ImageView resetImage = findViewById(R.id.ivReset);
        deleteLayout = findViewById(R.id.layoutDelete);
        maskView = findViewById(R.id.viewMask);
        zoomLayout = findViewById(R.id.zoomLayout);
        itemContainer = findViewById(R.id.itemContainer);
        loadingView = findViewById(R.id.loading_view);
        originImage = findViewById(R.id.ivOrigin);
        resetLayout = findViewById(R.id.layoutReset);
        resetLayout.setAlpha(0.5f);
        showOriginImage.setAlpha(0.3f);
        applyAllLayout = findViewById(R.id.layoutApplyAll);
        applyAllText = applyAllLayout.findViewById(R.id.tvAllyAll);
        applyAllIcon = applyAllLayout.findViewById(R.id.ivApplyAll);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        coverRecycler.setLayoutManager(layoutManager);
        mCoverAdapter = new ImportEditCoverAdapter(this, mAllPhotos);
        coverRecycler.setAdapter(mCoverAdapter);
        RecyclerView.ItemAnimator animator = coverRecycler.getItemAnimator();
        // Turning off change animations stops the cross-fade when a cover item is refreshed.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        int spaceInPx = DensityUtils.dp2px(this, 4.34f);
        int itemSizeInPx = DensityUtils.dp2px(this, 6.4f);
        // The decoration gets the same 6.4 dp value for both outer edges and 4.34 dp between
        // items.
        coverRecycler.addItemDecoration(new CoverItemDecoration(itemSizeInPx, spaceInPx, itemSizeInPx));

        maskEffectPanel = findViewById(R.id.mask4EffectPanel);

        previewView = findViewById(R.id.glView);
        // The first item decides the mode for the whole list.
        if (!mAllPhotos.get(0).isVideoType()) {
            mIsPictureMode = true;

            previewView.setVisibility(View.GONE);
            previewView.setPictureMode(true);
            previewView.init();
            previewView.setImageRenderResProvider(new ImageRenderResProvider(this));
            // The GL view stays hidden until after layout, then is shown with rendering turned off
            // while originImage shows the picture.
            originLayout.post(new Runnable() {
                @Override
                public void run() {
                    previewView.setVisibility(View.VISIBLE);
                    previewView.getPreviewRender().renderEnabled = false;
                }
            });
            originImage.setVisibility(View.VISIBLE);
            timeBar.setVisibility(View.GONE);
            playStatusImage.setVisibility(View.GONE);
            currPositionText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            // Picture mode selects item 0 here, while video mode loads its first item in
            // initPlayer after the theme lookup.
            handleMediaChanged(DEFAULT_POSITION);
        } else {
            mIsPictureMode = false;
            previewView.setPictureMode(false);
            previewView.init();
        }
        PreviewRenderer previewRender = previewView.getPreviewRender();
        // The canvas size and registry are cached for applyBorderToItem, which reads them on every
        // call.
        previewRenderer = previewRender.canvasSize;
        mFiltersAndStickers = previewRender.callbackRegistry;

        int num = DensityUtils.dp2px(this, 459.64f);
        // The three preview containers all get the screen height minus 459.64 dp.
        findViewById(R.id.glContainer).getLayoutParams().height = ScreenUtils2.getScreenHeight() - num;
        findViewById(R.id.zoomLayout).getLayoutParams().height = ScreenUtils2.getScreenHeight() - num;
        findViewById(R.id.layoutPreview).getLayoutParams().height = ScreenUtils2.getScreenHeight() - num;

        String currEffect = key;
        if (TextUtils.isEmpty(currEffect)) {
            // With no theme key in the intent, the last stored effect id is used, falling back to
            // theme_fnx.
            currEffect = mCacheManager.sharedPreferences.getString("key_effect_id", "theme_fnx");
        }
        Disposable disposable = Single.create(new ThemeLoader(currEffect))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        theme -> {
                            // The theme is used only if it supports the current mode and isKapiLog
                            // is false; then it becomes current and every item gets its own copy.
                            if (theme.supportMode(mIsPictureMode) && !theme.isKapiLog()) {
                                mCurrTheme = theme;
                                if (mCurrMediaEffectInfo == null) {
                                    mCurrMediaEffectInfo = new MediaEffectInfo();
                                }
                                mCurrMediaEffectInfo.mThemeEntity = theme;
                                for (Photo photo : mAllPhotos) {
                                    mPreviewMap.put(photo.path, mCurrMediaEffectInfo.copyTheme(null));
                                }
                            }
                            // The player and theme panel are created only after the lookup
                            // finishes, and on error as well, so the screen opens even without a
                            // theme.
                            initPlayer(ImportEditActivity.this);
                            openThemesDialog();
                        },
                        error -> {
                            initPlayer(ImportEditActivity.this);
                            openThemesDialog();
                        }
                );
        disposables.add(disposable);
    }

    public final void openThemesDialog() {
        // A new fragment replaces the filter area on each call, while the theme callback object is
        // created once and reused.
        mFragment = new ThemesResourceFragment();
        mFragment.closeEnable = false;
        mFragment.isPictureMode = mIsPictureMode;
        if (mFilterOnCheckListener == null) {
            mFilterOnCheckListener = new ThemesCallback(this);
        }
        mFragment.controller = mFilterOnCheckListener;
        mFragment.autoSelect = false;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.filterLayout, mFragment)
                .commitAllowingStateLoss();
        AppLogger.d(TAG, "openThemesDialog");
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // While frozen for saving, touches never reach any view.
        if (mFrozenUI) {
            AppLogger.d(TAG, "mFrozenUI  ");
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void goBuyVip(String reportSource) {
        try {
            // Opens the purchase route with request code 52; a navigation exception is only
            // printed, so the screen stays as it is.
            ARouter.getInstance().build("/preview/VIP_BUY").withString("key_from", reportSource)
                    .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in,
                            com.renvizo.base.R.anim.kapi_slide_left_out)
                    .navigation(this, 52);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleGoCameraUI() {
        super.handleGoCameraUI();
        // Leaving for the camera after a save has started cancels the running import.
        if (mIsFrozenAfterSave && mViewModel != null) {
            mViewModel.importExecutor.cancel();
        }
    }

    public final void resetOuterBorder() {
        // The stored bean is cleared along with the renderer's border, so onPause no longer has a
        // border to clear.
        mOutBorderBean = null;
        previewView.getPreviewRender().setBorder(null, mBorderHelper, mCurrTheme, true);
    }

    public final void handleMediaChanged(int position) {
        AppLogger.i(TAG, "handleMediaChanged position = " + position, null);
        mCurrentPosition = position;
        Photo photo = mAllPhotos.get(mCurrentPosition);
        // A zoom more than 0.001 away from 1 is reset: the task is queued on the render thread and
        // then hops back to the UI thread to change the zoom layout.
        if (Math.abs(zoomLayout.getZoom() - 1F) > 0.001f) {
            previewView.getPreviewRender().queueTask(new Runnable() {
                @Override
                public final void run() {
                    Runnable reset = new Runnable() {
                        @Override
                        public final void run() {
                            zoomLayout.realZoomTo(1F, false);
                        }
                    };
                    runOnUiThread(reset);
                }
            });
        }
        // The selected item's effect info becomes the current one; a null value points the preview
        // at PathUtils.getRootPath(), the same as reset does.
        mCurrMediaEffectInfo = mPreviewMap.get(photo.path);
        ThemeEntity themeEntity = null;
        BordBean bordBean = null;
        if (mCurrMediaEffectInfo != null) {
            themeEntity = mCurrMediaEffectInfo.mThemeEntity;
            bordBean = mCurrMediaEffectInfo.mBordBean;
            // Only video mode takes its ratio from the item, and only a positive one, so a 0 keeps
            // the previous ratio.
            if (!mIsPictureMode) {
                int ratio = mCurrMediaEffectInfo.mMediaRatio;
                if (ratio > 0) {
                    mCurrVideoRatio = ratio;
                }
            }
        } else {
            previewView.playUrl(PathUtils.getRootPath(), false);
        }
        mCurrTheme = themeEntity;
        if (mCurrTheme != null) {
            long timeStamp = mCurrTheme.getCustomTimeMarkMills();
            int timeMarkMode = mCurrTheme.getTimeMarkMode();
            // The theme's time mark mode and custom timestamp go to the border helper before any
            // border is drawn.
            mBorderHelper.setTimeMark(timeMarkMode, timeStamp);
        }
        boolean shouldRenderSync = true;
        if (mIsPictureMode) {
            // A picture without a theme while the plain image view is showing is loaded through
            // Glide, and no loading indicator is shown for it.
            if (mCurrTheme == null && originImage.getVisibility() == View.VISIBLE) {
                Glide.with(this).load(photo.path).into(originImage);
                shouldRenderSync = false;
            }
            previewView.getPreviewRender().refreshImage();
        } else {
            // Video mode points the renderer at the theme folder and swaps the player's item;
            // before initPlayer has run there is no player to update.
            if (mCurrTheme != null) {
                previewView.getPreviewRender().setThemePath(mCurrTheme.getInstallPath());
            }
            MediaItem mediaItem = MediaItem.fromUri(photo.path);
            // Until initPlayer has created mPlayer, it later starts with the current item instead.
            if (mPlayer != null) {
                mPlayer.setMediaItem(mediaItem);
                mPlayer.prepare();
                mPlayer.play();
            }
        }
        // The loading indicator appears only when the renderer still has a source pending.
        if (shouldRenderSync && previewView.getPreviewRender().imageTask.pendingSource != null) {
            showLoading();
        }
        if (mFragment != null && mFragment.isAdded()) {
            // The theme panel is synced to the item's theme and border, with null clearing its
            // selection.
            mFragment.selectTheme(mCurrTheme, bordBean);
        }
        // Apply-all is enabled only for items whose info carries the apply-all status.
        if (mCurrMediaEffectInfo != null && mCurrMediaEffectInfo.mApplyAllStatus) {
            markApplyAllEnabled();
        } else {
            applyAllIcon.setAlpha(0.5f);
            applyAllText.setAlpha(0.5f);
        }
        // Items without effect info have nothing to reset or compare, so both controls are dimmed.
        if (mCurrMediaEffectInfo == null) {
            resetLayout.setAlpha(0.5f);
            showOriginImage.setAlpha(0.3f);
        } else {
            resetLayout.setAlpha(1f);
            showOriginImage.setAlpha(1f);
        }
    }

    public final void markApplyAllEnabled() {
        // Besides lighting the button, this records the status on the current info so returning to
        // the item keeps it enabled.
        applyAllIcon.setAlpha(1f);
        applyAllText.setAlpha(1f);
        if (mCurrMediaEffectInfo != null) {
            mCurrMediaEffectInfo.mApplyAllStatus = true;
        }
        resetLayout.setAlpha(1f);
        showOriginImage.setAlpha(1f);
    }

    /**
     * Builds the parameters for a background render from the current theme and border state; the
     * helper's fitting config is passed as copy(), not as the helper's own object.
     */
    public final RenderParams createRenderParams() {
        PreviewRenderer rendererInst = previewView.getPreviewRender();
        RenderParams param = new RenderParams();
        rendererInst.outputSize.get();
        rendererInst.outputSize.get();
        param.theme = mCurrTheme;
        param.borderHelper = mBorderHelper;
        if (param.borderHelper.fittingConfig != null) {
            param.fittingConfig = param.borderHelper.fittingConfig.copy();
        }
        if (mCurrTheme != null) {
            // The thumbnail scale type comes from the theme's camera config and is left at its
            // default when there is no theme.
            param.thumbnailScaleType = mCurrTheme.getCameraConfigEntity().getThumbnailScaleTypeInt();
        }
        return param;
    }

    public final void handleApplyBorder(Map<String, FittingConfig> fittingConfigMap, boolean needRemoveView, Runnable callback, boolean isOptional) {
        AppLogger.d(TAG, "handleApplyBorder");
        // isOptional becomes the task's skipRender flag.
        ApplyBorderTask callbackTask = new ApplyBorderTask(this, fittingConfigMap, needRemoveView, isOptional, callback);
        // In video mode, an item with info and a theme but a media ratio of 0 is skipped with a
        // warning, and the callback is not run.
        if (!mIsPictureMode && (mCurrMediaEffectInfo != null && mCurrTheme != null && mCurrMediaEffectInfo.mMediaRatio == 0)) {
            AppLogger.w(TAG, "handleApplyBorder mMediaRatio == 0", null);
            return;
        }
        // runOnUiThread runs the task at once when already on the UI thread, and otherwise queues
        // it.
        runOnUiThread(callbackTask);
    }

    public static void applyFittingParams(ImportEditActivity activity, FilterEffect renderEffect, FittingConfig fitting) {
        // Each stored parameter writes its masked value to its bound uniform; an empty list leaves
        // the effect unchanged.
        List<DBEffectParamBean> list = fitting.getDbEffectParamBeans();
        if (AppUtils.isListEmpty(list)) {
            return;
        }
        for (DBEffectParamBean param : list) {
            int bindUniform = param.getBindUniform();
            renderEffect.setUniformValue(param.getUniformValueMask(), bindUniform);
        }
    }

    /** The picture the GL preview draws: the current media. */
    @Override
    public final String getEditSource() {
        return mAllPhotos.get(mCurrentPosition).path;
    }

    public final void updateBorder(String type, FittingConfig fittingConfig) {
        // The new fitting is registered and the container rebound before the outer border is
        // chosen, since the lookup below reads the helper's state.
        mBorderHelper.setFitting(type, fittingConfig);
        mBorderHelper.bindContainer(itemContainer);
        if (mBorderHelper.fittingConfig != null) {
            // 应用外边框
            String outBorderName = mBorderHelper.findOutBorderName(mCurrVideoRatio, 2);
            if (outBorderName != null) {
                AppLogger.i(TAG, "updateBorder outBorderName = " + outBorderName + ",mCurrVideoRatio = " + mCurrVideoRatio, null);
                // Only an out-border type loads and applies the outer border JSON, followed by a
                // re-render of the current item.
                if (!TextUtils.isEmpty(outBorderName) && type != null && type.equals(BorderHelper.OUT_BORDER_TYPE)) {
                    String jsonConfig = FileUtils.readFile(fittingConfig.getInstallPath() + File.separator + outBorderName, "utf-8");
                    OutBorderBean outBorderBean = mFittingGson.fromJson(jsonConfig, OutBorderBean.class);
                    AppLogger.i(TAG, "updateBorder outborder config = " + jsonConfig, null);
                    updateOutBorder(outBorderBean, false);
                    renderMediaEffect();
                }
            }
        } else {
            AppLogger.d(TAG, "updateBorder resetOuterBorder = ");
            // With no fitting config, the outer border is reset and re-rendered only once the
            // renderer is ready.
            if (!previewView.getPreviewRender().isReady()) {
            } else {
                resetOuterBorder();

                renderMediaEffect();
            }
        }
        mBorderHelper.updateRatio(mCurrVideoRatio);
    }

    public final void updateOutBorder(OutBorderBean bean, boolean onlyBorder) {
        // The bean's path is set to the helper's resource root before the renderer uses it.
        bean.mPath = mBorderHelper.resPath;  // 设置边框的根目录
        mOutBorderBean = bean;
        AppLogger.i(TAG, "updateOutBorder " + bean, null);
        previewView.getPreviewRender().setBorder(bean, mBorderHelper, mCurrTheme, true);
        // onlyBorder skips the immediate redraw.
        if (!onlyBorder) {
            previewView.requestRender();
        }
    }

    public final void renderItemBitmap() {
        PreviewRenderer previewRenderer = this.previewView.getPreviewRender();
        // Queues a RenderTask for the covers. When the border helper has a resource path, the
        // current info and its theme are needed for the effect path; if either is missing nothing
        // is queued.
        String cachePathKey = previewRenderer.getThemeKey(mCurrTheme);
        String themeInstallPath = null;
        if (!TextUtils.isEmpty(mBorderHelper.resPath)) {
            if (mCurrMediaEffectInfo == null) {
                return;
            }
            ThemeEntity theme = mCurrMediaEffectInfo.mThemeEntity;
            if (theme == null) {
                return;
            }
            themeInstallPath = theme.getEffectPath();
        }
        //  bitmap生成缓存
        EffectExecutor controller = this.coverController;
        RenderParams param = createRenderParams();
        ExecutorService ignored = controller.getExecutor();
        RenderTask task = new RenderTask(controller, cachePathKey, themeInstallPath, param);
        ignored.execute(task);
    }

    public final void renderMediaEffect() {
        PreviewRenderer renderer = previewView.getPreviewRender();
        // Same checks as renderItemBitmap, but queues an EffectTask for the current item's media
        // path only.
        String entityKey = renderer.getThemeKey(mCurrTheme);
        String themeInstallPath = null;
        if (!TextUtils.isEmpty(mBorderHelper.resPath)) {
            if (mCurrMediaEffectInfo == null) {
                return;
            }
            ThemeEntity themeEntity = mCurrMediaEffectInfo.mThemeEntity;
            if (themeEntity == null) {
                return;
            }
            themeInstallPath = themeEntity.getEffectPath();
        }
        EffectExecutor controller = coverController;
        Photo photo = mAllPhotos.get(mCurrentPosition);
        String mediaPath = photo.path;
        RenderParams param = createRenderParams();
        ExecutorService ignored = controller.getExecutor();
        EffectTask applyTask = new EffectTask(controller, mediaPath, entityKey, themeInstallPath, param);
        ignored.execute(applyTask);
    }

    public final void showLoading() {
        AppLogger.d(TAG, "showLoading");
        // The indicator starts here, and LoadingRunnable is queued on the render thread.
        loadingView.startLoading();
        previewView.getPreviewRender().queueTask(new LoadingRunnable(this, 0));
    }

    public static void applyBorderToItem(ImportEditActivity editActivity) {
        // Reads the container size, falling back to its layout params when it has not been
        // measured; a width still at or below 0, such as MATCH_PARENT's -1, logs and returns.
        AppLogger.i(TAG, "showVideoItem getWidth:" + editActivity.itemContainer.getWidth() + ",getHeight = " + editActivity.itemContainer.getHeight(), null);
        int width = editActivity.itemContainer.getWidth();
        int height = editActivity.itemContainer.getHeight();
        if (width <= 0) {
            // 获取宽高
            ViewGroup.LayoutParams layoutParams = editActivity.itemContainer.getLayoutParams();
            width = layoutParams.width;
            height = layoutParams.height;
        }
        if (width <= 0) {
            AppLogger.w(TAG, "showVideoItem width = " + width + ", height = " + height, null);
            return;
        }
        if (width != 0) {
            // Overlays are not updated while the renderer's output width is 0 or less.
            int outputWidth = editActivity.previewRenderer.width;
            if (outputWidth <= 0) {
                AppLogger.e(TAG, "changeItemBitmap outputWidth illegal", null);
                // 不合法， 不更新
            } else {
                editActivity.mViewWidth = width;

                Map<String, BaseBorder> infoMap = editActivity.mBorderHelper.borderLayout.borderMap;
                String jsonConfig = null;
                BaseBorder maxRateInfo = null; // 支持内边框的边框
                BaseBorder smallInfo = null; // 其它边框
                // Borders whose content has an inner blend shader set the shader path and
                // maxRateInfo, and the others set smallInfo; with several of either kind, the last
                // one seen wins.
                for (Map.Entry<String, BaseBorder> infoEntry : infoMap.entrySet()) {
                    BaseBorder info = infoEntry.getValue();
                    BaseBorderBean contentBean = info.getContentBean();
                    if (contentBean == null) {
                        continue;
                    }
                    String innerBlendFS = contentBean.getInnerBlendFS();
                    if (!TextUtils.isEmpty(contentBean.getInnerBlendFS())) {
                        String borderInstallPath = info.getFittingInstallPath();
                        jsonConfig = borderInstallPath + File.separator + innerBlendFS;
                        maxRateInfo = info;
                        continue;
                    }
                    smallInfo = info;
                }
                // One overlay is enough when no border has an inner blend shader or there is at
                // most one border.
                boolean canMerger = TextUtils.isEmpty(jsonConfig) || infoMap.size() <= 1;

                // Scale from view pixels to output pixels: output 1080 over view 360 gives 3.0.
                float ratio = (float) (outputWidth) / editActivity.mViewWidth;
                AppLogger.i(TAG, "changeItemBitmap getOutputWidth = " + outputWidth
                        + ", getWidth = " + width + ", canMerger= " + canMerger, null);
                CameraConfig2 smallBitmap = editActivity.itemBitmap;
                CameraConfig2 maxRateBitmap = editActivity.itemBitmap2;
                if (canMerger) {
                    // Merged, without a shader: itemBitmap2 is taken out; with a shader,
                    // itemBitmap is taken out and itemBitmap2 takes its place as the single
                    // overlay drawn from the whole container.
                    if (TextUtils.isEmpty(jsonConfig)) {  // 移除最大边框
                        editActivity.mFiltersAndStickers.remove(maxRateBitmap);
                        maxRateBitmap.setOverlayBitmap(null);
                    } else {
                        maxRateBitmap.sourcePath = jsonConfig;
                        smallBitmap.setOverlayBitmap(null);
                        editActivity.mFiltersAndStickers.remove(smallBitmap);
                        smallBitmap = maxRateBitmap;
                    }
                    if (!editActivity.mFiltersAndStickers.effects.contains(smallBitmap)) {
                        editActivity.mFiltersAndStickers.add(smallBitmap);
                    }
                    AppLogger.d(TAG, "changeItemBitmap getOutputWidth = " + outputWidth + ", getWidth = " + width + ",viewHeight = " + height + ", ratio = " + ratio);
                    StickerRenderer.renderSticker(smallBitmap, editActivity.itemContainer, width, height, ratio, editActivity.previewView, null);
                } else {
                    // Split: the shader border goes to itemBitmap2 from its own view and the other
                    // border to itemBitmap, each given its border's render level as zValue.
                    maxRateBitmap.sourcePath = jsonConfig;
                    StickerRenderer.renderSticker(maxRateBitmap, maxRateInfo.getView(), width, height, ratio, editActivity.previewView, maxRateInfo);
                    if (!editActivity.mFiltersAndStickers.effects.contains(maxRateBitmap)) {
                        editActivity.mFiltersAndStickers.add(maxRateBitmap);
                    }

                    FittingConfig fittingConfig = maxRateInfo.getFittingConfig();
                    if (fittingConfig != null) {
                        BorderEntity borderEntity = fittingConfig.getBorderEntity();
                        if (borderEntity != null) {
                            maxRateBitmap.setParam(borderEntity.getRenderLevel(), "zValue");
                        }
                    }
                    if ((smallInfo != null)) {
                        StickerRenderer.renderSticker(editActivity.itemBitmap, smallInfo.getView(), width, height, ratio, editActivity.previewView, smallInfo);
                        if (!editActivity.mFiltersAndStickers.effects.contains(smallBitmap)) {
                            editActivity.mFiltersAndStickers.add(smallBitmap);
                        }
                        FittingConfig fittingConfig1 = smallInfo.getFittingConfig();
                        if (fittingConfig1 != null) {
                            BorderEntity borderEntity = fittingConfig1.getBorderEntity();
                            if (borderEntity != null) {
                                editActivity.itemBitmap.setParam(borderEntity.getRenderLevel(), "zValue");
                            }
                        }
                    } else {
                        // With no border without a shader, itemBitmap is emptied and removed so
                        // only itemBitmap2 remains.
                        CameraConfig2 cameraConfig = editActivity.itemBitmap;
                        cameraConfig.setOverlayBitmap(null);
                        editActivity.mFiltersAndStickers.remove(cameraConfig);
                    }
                    // The registry changes made in this branch are committed.
                    editActivity.mFiltersAndStickers.commit();

                }
            }
        }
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
    public final void onPause() {
        super.onPause();
        // Playback, GL rendering and the position updates stop while the screen is hidden.
        if (mPlayer != null) {
            mPlayer.pause();
        }

        if (previewView != null) {
            previewView.onPause();
        }
        mPositionHandler.removeMessages(17);

        // The preview is hidden, and a set outer border is cleared from the renderer while
        // mOutBorderBean is kept.
        previewView.setVisibility(View.GONE);
        if (mOutBorderBean != null) {
            previewView.getPreviewRender().setBorder(null, mBorderHelper, mCurrTheme, true);
        }
        AppLogger.i(TAG, "onPause", null);
    }

    @Override
    public final void onResume() {
        super.onResume();

        previewView.onResume();
        // Later resumes restart the video from 0 and keep it paused if a save was started; the
        // rest is left to an idle handler.
        if (mIsFirstResume) {
            mIsFirstResume = false;
        } else {
            if (mPlayer != null) {
                mPlayer.seekTo(0L);
                mPlayer.setPlayWhenReady(!mIsFrozenAfterSave);
            }
            Looper.getMainLooper().getQueue().addIdleHandler(new IdleQueueHandler(this));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The view is detached from the player before the player is released.
        if (previewView != null) {
            previewView.setPlayer(null);
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPositionHandler.removeCallbacksAndMessages(null);
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        // The cover controller is marked released, its pool is shut down, and its worker is told
        // to quit through message 19.
        if (coverController != null) {
            coverController.released = true;
            ThreadPoolExecutor threadPool = coverController.threadPool;
            if (threadPool != null) {
                threadPool.shutdown();
            }
            EffectWorker renderWorker = coverController.worker;
            if (renderWorker != null) {
                renderWorker.quit = true;
                renderWorker.messageHandler.sendEmptyMessage(19);
            }
        }
        // Disposing stops a theme lookup still in flight from calling back into a destroyed
        // activity.
        disposables.dispose();
    }

    @Override
    public final void onBackPressed() {
        // Back asks for confirmation before discarding, and only finishes once the dialog's
        // confirm button is pressed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
        builder.title = getString(R.string.preview_tips_import_confirm_discard);
        builder.message = getString(R.string.preview_tips_import_confirm_discard_detail);
        builder.style = 1;
        builder.cancelText = getString(R.string.common_cancel);
        builder.confirmText = getString(R.string.common_permission_dialog_goto);
        builder.confirmListener = v -> finish();
        TipDialog tipDialog2 = builder.build(this);
        tipDialog2.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful purchase from request 52, the theme list refreshes its VIP state.
        if (resultCode == RESULT_OK && requestCode == 52 && mFragment != null && mFragment.isAdded() && mFragment.mFreeThemesAdapter != null) {
            mFragment.mFreeThemesAdapter.isVip = TokenRequest.isVip();
            mFragment.mFreeThemesAdapter.notifyDataSetChanged();
        }
    }
}
