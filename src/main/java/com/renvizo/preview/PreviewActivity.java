/*
 * Keeps the camera screen's shared state in public fields that its controllers, callbacks and skin
 * read and write directly. onCreate builds the camera controller, initView creates the listeners,
 * picture filter, controllers and fragments, and initData loads the album rows and queues the
 * start-up dialogs. A shot runs through takePicture, shoot and the camera display, and the
 * filtered photo returns through onPictureFiltered into the list, Room and the gallery. Every
 * change to the effects edits the one mEffectGroup and hands it to the camera display again.
 */
package com.renvizo.preview;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.renvizo.base.activity.BaseActivity;
import com.renvizo.camera.CameraView;
import com.renvizo.common.utils.CommonUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.widget.CustomGuideHelper;
import com.renvizo.core.Effect;
import com.renvizo.core.EffectGroup;
import com.renvizo.core.FilterEffect;
import com.renvizo.network.TokenRequest;
import com.renvizo.push.bean.PushMsgBodyEvent;
import com.renvizo.preview.bean.CameraConfig;
import com.renvizo.preview.bean.RatioItemInfo;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.guide.AIFilterGuideTask;
import com.renvizo.preview.dialog.guide.CommunityGuideTask;
import com.renvizo.preview.dialog.guide.DialogTaskConfig;
import com.renvizo.preview.dialog.guide.FeatureUpdateDialogTask;
import com.renvizo.preview.dialog.guide.NewUserLaunchPaywallTask;
import com.renvizo.preview.dialog.guide.OverseaOldUserUpgradeGuideTask;
import com.renvizo.preview.dialog.guide.PushDialogTask;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.fragment.BaseSkinFragment;
import com.renvizo.preview.fragment.DVSkinFragment;
import com.renvizo.preview.fragment.NonMemberPreviewDialogFragment;
import com.renvizo.preview.utils.ColorwalkHelper;
import com.renvizo.preview.utils.FilmBorderHelper;
import com.renvizo.preview.utils.MediaSaver;
import com.renvizo.preview.utils.PictureFilter;
import com.renvizo.preview.utils.RatioUtils;
import com.renvizo.preview.utils.SequentialDialogManager;
import com.renvizo.preview.utils.SequentialDialogSessionGate;
import com.renvizo.preview.utils.SubscriptionDataManager;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.viewmodel.PreviewViewModel;
import com.renvizo.preview.widget.CameraSettingView;
import com.renvizo.preview.widget.CameraValueAdjustLayout;
import com.renvizo.preview.widget.ZoomWheelView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import adjust.AdjustValue;
import camerainfo.CameraInfo;
import cameraparam.ShutterSpeedParam;
import controller.ThemeController;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.Subscribe;
import router.SchemeRouter;
import support.LogUtils;

/**
 * The camera screen: the live camera view with the skin's controls over it, the filter sheet and
 * the album, community, settings and import entries. It creates the camera view's listeners, the
 * skin, the controllers and the picture filter, and joins them through its fields.
 */
@Route(path = "/preview/Preview")
public class PreviewActivity extends BaseActivity {
    private static final String TAG = "PreviewActivity";

    /** The chosen ratio, as a digit pair (34 is 3:4, 916 is 9:16, 11 is 1:1). */
    public static int sCurrVideoRatio = 34;
    /** The AI recognition mode the bottom bar is in (0 none). */
    public static int currentMode;

    // ---- camera and capture
    public CameraView mCameraView;
    public CameraInfo mCameraInfo;
    public com.renvizo.camera.engine.CameraEngine mCameraController;
    public PictureFilter mPictureFilter;
    public PreviewCaptureCallback mCaptureCallback;
    public final EffectController mEffectController = new EffectController();
    public final EffectGroup mEffectGroup = new EffectGroup();
    public final PreprocessEffect mEffect = new PreprocessEffect();
    /** The beauty effect (its params by beauty item key) and the preview's effects it joins while beauty is on. */
    public final BeautyFilter beautyFilter = new BeautyFilter();
    public final FilterGroup filterGroup = new FilterGroup();
    public final BottomPanel bottomPanel = new BottomPanel();
    public Effect mBorderEffect;
    public Effect mSnapshotEffect;
    public final String[] mPermissions = {Manifest.permission.CAMERA};
    public String mPictureDir;
    public String mVideoDir;
    public String mAlbumDir;
    public int mCaptureFlag;
    public int mDefaultCaptureFlag;
    public int mPictureMinSize;
    /**
     * The number of pictures allowed to wait for filtering; it is only read elsewhere.
     */
    public int mMaxPendingPictures = 3;
    /**
     * Pictures waiting for the filter, oldest first. onPictureFiltered removes the head entry for
     * each finished photo, whatever that entry holds.
     */
    public final List<Object> mPendingPictures = new ArrayList<>();
    public final AtomicInteger mThumbnailCount = new AtomicInteger();
    public double mLatitude;
    public double mLongitude;
    public String mLocationName;
    public String mWatermark;
    public final HashMap<String, FittingConfig> mFittingConfigs = new HashMap<>();
    public final FrameConfig mFrameConfig = new FrameConfig();
    public final CameraConfig mCameraConfig = new CameraConfig();
    /**
     * The last display ratio handed to the camera view. It starts at 0, so the first call to
     * applyRatio always reaches the camera view.
     */
    private float appliedDisplayRatio;
    public AdjustValue mExposureAdjust = new AdjustValue();
    public AdjustValue mIsoAdjust = new AdjustValue();
    public AdjustValue mShutterAdjust = new AdjustValue();
    public ShutterSpeedParam shutterSpeedParam;
    /**
     * Shows one decimal followed by a literal x: 2 becomes "2.0x". Ties use DecimalFormat's
     * default HALF_EVEN rounding, so 1.25 becomes "1.2x".
     */
    public final DecimalFormat mZoomFormatter = new DecimalFormat("0.0'x'");

    // ---- state
    public ThemeEntity mThemeEntity = ThemeEntity.createDefaultTheme();
    public List<MediaEntity> mMediaList = new ArrayList<>();
    public int mTakeMode;
    public int orientation = 2;
    public boolean mReverseLandscape;
    public boolean mIsBackCamera = true;
    public boolean mIsMultiLens;
    public boolean mSwitchingCamera;
    public boolean mFlashOn;
    public boolean mFlashSupported = true;
    public boolean mIsRecording;
    public boolean mIsTakingVideo;
    public boolean mIsLiveRecording;
    public boolean mRecordStarted;
    public boolean mStopRecordPending;
    public boolean mAutoRestartRecording;
    public boolean mTakingPicture;
    public boolean mIsCountingDown;
    public boolean mIsPaused;
    public boolean isProcessing;
    public boolean isCompiling;
    public boolean mOneKeyBeautyIsOpen;
    public boolean mPendingZoomApply;
    public boolean gridEnabled;
    public boolean beautyOpen;
    public boolean beautyChanged;
    public boolean isNewUserPriorityActive;
    public boolean isRecommendPush;
    /** Set by the start-up queue's push step when it starts (see {@link #setFromDashboard}). */
    private boolean isFromDashboard;
    /** Re-created from saved state (a configuration change): the intent's push, theme and link were acted on already. */
    private boolean restored;
    /** The push step this screen queued; it shows the push the user clicked while it runs. */
    public PushDialogTask pushDialogTask;
    public long mVideoStartTime;
    public float mMinZoom = 1.0f;
    public float mMaxZoom = 10.0f;
    public float mSmallWindowScale = 1.0f;
    public int tryCountKey;
    public int selectDefaultIndex;
    public int selectedTypeSetId = -1;
    public RatioItemInfo mSelectedRatioInfo;
    public SpUtils preferences;
    public PreviewViewModel previewViewModel;
    public AudioManager mAudioManager;
    /**
     * Ignores every focus change. It is kept as a field so restoreUiAfterRecording can abandon
     * audio focus with this same listener object.
     */
    public final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = focusChange -> { };
    public View.OnLayoutChangeListener mGlobalLayoutListener;
    /**
     * Reset at the start of each startStartupDialogs run and passed to the dialog executor
     * together with the queued tasks.
     */
    public final SequentialDialogSessionGate startupDialogGate = new SequentialDialogSessionGate();

    // ---- handlers
    public final Handler mUiHandler = new Handler(Looper.getMainLooper());
    public final Handler mTipHandler = new Handler(Looper.getMainLooper());
    public final Handler mLogoHandler = new Handler(Looper.getMainLooper());
    /**
     * Messages go to handleMessage, which reports every message as handled.
     */
    public final Handler mMsgHandler = new Handler(Looper.getMainLooper(), this::handleMessage);

    // ---- views
    public FrameLayout mContainer;
    public FrameLayout videoContainer;
    public FrameLayout mExtraContainer;
    public View mOverlayView;
    public ImageView mBorderView;
    public View mStatementView;
    public View mScreenFlashView;
    public ViewGroup mTopLayout;
    public View mSettingIcon;
    public CameraSettingView mCameraSettingView;
    public View mRatioIcon;
    public View mFlashLayout;
    public ImageView mFlashIcon;
    public View mTimerIcon;
    public View mGridIcon;
    public ImageView mIvGoImport;
    public ImageView mIvSwitchCamera2;
    public ImageView mIvSwitchCameraFilm;
    public ImageView mIvStopRecord;
    public ImageView mIvPauseRecord;
    public ImageView mIvRecordIcon;
    public View mRecordTimeLayout;
    public TextView mTvRecordTime;
    public TextView mTvZoom;
    public View hdPhotoView;
    public ZoomWheelView mZoomWheelView;
    public com.renvizo.preview.ai.composition.AICompositionOverlayView compositionOverlay;
    public com.renvizo.preview.ai.pose.AIPoseAnalysisEffectView poseAnalysisView;
    public LevelController levelController;
    public final TouchFeedbackSwitch mTouchView = new TouchFeedbackSwitch();
    public final RecordIndicator mRecordIndicator = new RecordIndicator();
    public ProcessingDialog mProcessingDialog;

    // ---- fragments and controllers
    public BaseSkinFragment mSkinFragment;
    public ThumbnailFragment thumbnailFragment;
    public Fragment beautyFragment;
    public PreviewPanelController mPanelController;
    public PreviewRatioController ratioController;
    public PreviewVideoController mShootController;
    public PreviewCameraController cameraController;
    public ThemeController mThemeController;
    public OutBorderController mOutBorderController;
    public PreviewBottomController bottomController;
    public SkinLayoutHelper skinLayoutHelper;
    public GuideManager guideManager;
    public final MenuState mMenuController = new MenuState();
    public final FuncThemesHelper funcThemesHelper = new FuncThemesHelper();
    public final PreviewState previewState = new PreviewState(this);
    public final UpgradeGuideState upgradeGuideState = new UpgradeGuideState();
    public final PaywallTracker paywallTracker = new PaywallTracker();
    public final GuideController guideController = new GuideController();
    public final TopButtonController topButtonController = new TopButtonController();
    public final PlayerManager playerManager = new PlayerManager();
    public final PreviewRenderer previewRenderer = new PreviewRenderer();
    public final SurfaceManager surfaceManager = new SurfaceManager();

    @Override
    public int getLayoutId() {
        return R.layout.preview_activity_preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The camera controller is built and its beforeCreate has run before the base class's
        // onCreate starts.
        cameraController = new PreviewCameraController(this);
        cameraController.beforeCreate();
        // Checked before super.onCreate. Any saved state means the screen is being re-created, and
        // initData then skips the intent's push, theme and deep link, which were already acted on.
        restored = savedInstanceState != null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContainer = findViewById(R.id.previewRoot);
        mCameraView = findViewById(R.id.cameraView);
        videoContainer = findViewById(R.id.videoContainer);
        mExtraContainer = findViewById(R.id.extraContainer);
        mOverlayView = findViewById(R.id.overlayView);
        mBorderView = findViewById(R.id.borderView);
        mStatementView = findViewById(R.id.statementView);
        mScreenFlashView = findViewById(R.id.screenFlashView);
        mTopLayout = findViewById(R.id.topLayout);
        mSettingIcon = findViewById(R.id.ivSetting);
        mCameraSettingView = findViewById(R.id.cameraSettingView);
        mRatioIcon = findViewById(R.id.ivRatio);
        mFlashLayout = findViewById(R.id.flashLayout);
        mFlashIcon = findViewById(R.id.ivFlash);
        mTimerIcon = findViewById(R.id.ivTimer);
        mGridIcon = findViewById(R.id.ivGrid);
        mIvGoImport = findViewById(R.id.ivGoImport);
        mIvSwitchCamera2 = findViewById(R.id.ivSwitchCamera2);
        mIvSwitchCameraFilm = findViewById(R.id.ivSwitchCameraFilm);
        mIvStopRecord = findViewById(R.id.ivStopRecord);
        mIvPauseRecord = findViewById(R.id.ivPauseRecord);
        mIvRecordIcon = findViewById(R.id.ivRecordIcon);
        mRecordTimeLayout = findViewById(R.id.recordTimeLayout);
        mTvRecordTime = findViewById(R.id.tvRecordTime);
        mTvZoom = findViewById(R.id.tvZoom);
        hdPhotoView = findViewById(R.id.hdPhotoView);
        mZoomWheelView = findViewById(R.id.zoomWheelView);
        // Only onRotateChanged acts. Every zoom change, whether it comes from the user or not,
        // goes to the camera view.
        mZoomWheelView.setOnZoomChangeListener(new ZoomWheelView.OnWheelRotateChangeListener() {
            @Override public void onRotateStart() { }
            @Override public void onRotateMoving() { }
            @Override public void onRotateEnd() { }
            @Override public void onRotateChanged(float zoom, boolean fromUser) {
                mCameraView.setZoom(zoom, null, false);
            }
        });
        mZoomWheelView.setOnSwipeDownToDismissListener(() -> hideZoomLayoutWithAnim());
        mProcessingDialog = new ProcessingDialog(findViewById(R.id.processingView));
        // The level follows the sensor only between onResume and onPause, which call its start and
        // stop.
        levelController = new LevelController(this, findViewById(R.id.horizonLevelView), findViewById(R.id.levelCrossView));
        // Each AI view is inserted at the skin container's current index, which moves the skin up
        // one place. If the skin is child 5, the composition view takes 5 and the skin moves to 6;
        // the pose view then takes 6 and the skin moves to 7. So the pose view draws above the
        // composition view, and both draw below the skin.
        mContainer.addView(compositionOverlay = new com.renvizo.preview.ai.composition.AICompositionOverlayView(this), mContainer.indexOfChild(findViewById(R.id.skinContainer)));
        mContainer.addView(poseAnalysisView = new com.renvizo.preview.ai.pose.AIPoseAnalysisEffectView(this), mContainer.indexOfChild(findViewById(R.id.skinContainer)));

        // The "preview" store keeps the flash, beauty, ratio-per-take-mode and effect-id keys used
        // below.
        preferences = SpUtils.getInstance("preview");
        previewViewModel = new ViewModelProvider(this).get(PreviewViewModel.class);
        File base = getFilesDir();
        // Each directory path ends with a separator, so a file name can be appended directly, as
        // in mAlbumDir + handleInfo.name.
        mPictureDir = new File(base, "picture").getPath() + File.separator;
        mVideoDir = new File(base, "video").getPath() + File.separator;
        mAlbumDir = new File(base, "album").getPath() + File.separator;
        // mkdirs returns false when a directory already exists; the result is not checked.
        new File(mPictureDir).mkdirs();
        new File(mVideoDir).mkdirs();
        new File(mAlbumDir).mkdirs();
        // Take mode is read from the global store, where applyTakeMode writes it on every change.
        mTakeMode = SPGlobal.getNameSPUtils().getInt("takeMode", 0);
        mFlashOn = preferences.getBoolean("key_flash_on", false);
        beautyOpen = preferences.getBoolean("key_beauty_open", false);
        beautyChanged = preferences.getBoolean("key_beauty_changed", false);

        // The capture callback receives the camera display's events. The record monitor watches
        // file sizes in the video directory and reports to the memory warning callback.
        mCaptureCallback = new PreviewCaptureCallback(this);
        mCameraView.getCameraDisplay().cameraListener = mCaptureCallback;
        CameraChangedListener cameraChangedListener = new CameraChangedListener(this);
        mCameraView.setCameraChangedListener(cameraChangedListener);
        mCameraView.setFileSizeChangeListener(new recorder.RecordMonitor(new MemoryWarningCallback(this), new File(mVideoDir)));
        // Finished photos come back through PictureFilterCallback; onDestroy releases the filter.
        mPictureFilter = new PictureFilter(this, new PictureFilterCallback(this));
        // The preprocess effect is added to the group first, and applyTheme adds it back after
        // clearing the group.
        mEffectGroup.addEffect(mEffect);
        mPanelController = new PreviewPanelController(this);
        ratioController = new PreviewRatioController(this);
        mShootController = new PreviewVideoController(this);
        mOutBorderController = new OutBorderController(this);
        mThemeController = new ThemeController(this);
        bottomController = new PreviewBottomController(this);
        skinLayoutHelper = new SkinLayoutHelper(this);
        guideManager = new GuideManager();

        mSkinFragment = new DVSkinFragment();
        thumbnailFragment = new ThumbnailFragment();
        // commitNow attaches both fragments before initView returns, so applyRatio and every later
        // step find the skin already added.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.skinContainer, mSkinFragment)
                .replace(R.id.thumbnailContainer, thumbnailFragment)
                .commitNow();
        // sCurrVideoRatio is static, so a screen created again in the same process starts with the
        // last ratio chosen.
        applyRatio(sCurrVideoRatio);
    }

    @Override
    public void initListener() {
        mSettingIcon.setOnClickListener(v -> toggleCameraSetting());
        mIvGoImport.setOnClickListener(v -> openImport());
        mIvSwitchCamera2.setOnClickListener(v -> switchCamera(false));
        mIvStopRecord.setOnClickListener(v -> stopRecording());
        mFlashLayout.setOnClickListener(v -> switchFlash(!mFlashOn));
        mRatioIcon.setOnClickListener(v -> mPanelController.switchRatio());
        mTimerIcon.setOnClickListener(v -> new com.renvizo.main.dialog.CountDownDialogFragment().show(getSupportFragmentManager(), "countdown"));
        // The grid state lives only in this field and is not saved, so a new screen starts without
        // a grid.
        mGridIcon.setOnClickListener(v -> {
            gridEnabled = !gridEnabled;
            mCameraView.setGridLinesMode(gridEnabled ? com.renvizo.camera.controls.Grid.DRAW_3X3 : com.renvizo.camera.controls.Grid.OFF);
        });
    }

    @Override
    public void initData() {
        // A push handed on by TransparentActivity is stored as a clicked push, for the push step.
        String pushMsg = getIntent().getStringExtra("key_push_msg");
        // The push is stored with the time it arrived, in the same place a clicked push is kept,
        // so the push step handles it later.
        if (!restored && !TextUtils.isEmpty(pushMsg)) {
            SpUtils pushSp = SpUtils.getInstance("push_msg_sp");
            pushSp.putString("key_push_msg", pushMsg);
            pushSp.putLong("key_push_msg_time", System.currentTimeMillis());
        }
        // Runs on every start, including a re-creation. Only the three intent actions are limited
        // to a fresh start.
        loadMediaList();
        startStartupDialogs();
        previewViewModel.checkOperationTag(this);
        previewViewModel.checkH5Activity();
        SubscriptionDataManager.prefetchPaywallControlledPriceInfo(this);
        // The filter action plays the theme whose key arrives in KEY_DEVICE_RESOURCE_KEY.
        if (!restored && "ACTION_CHANGE_FILTER".equals(getIntent().getAction())) {
            playTheme(getIntent().getStringExtra("KEY_DEVICE_RESOURCE_KEY"));
        }
        // A link opened before consent (SplashActivity hands it on) is routed as BridgeActivity does.
        Uri deepLink = getIntent().getParcelableExtra("deep_link_data");
        if (!restored && deepLink != null) {
            SchemeRouter.route(deepLink, getIntent().getStringExtra("msg_id"), this, true);
        }
    }

    public boolean isFromDashboard() {
        return isFromDashboard;
    }

    /** The push step starts: it checks the stored push (a notification clicked while the app was closed). */
    public void setFromDashboard(boolean fromDashboard) {
        isFromDashboard = fromDashboard;
        // Only a push step that has started (fromDashboard true) and a task that was queued lead
        // to the stored push being checked. The null body tells the task to look at the stored
        // push.
        if (fromDashboard && pushDialogTask != null) {
            pushDialogTask.enterCheckPushMsg(this, null);
        }
    }

    /** A notification clicked while the push step runs is handed to it. */
    @Subscribe
    public void onPushMsgBodyEvent(PushMsgBodyEvent event) {
        // An event is passed on only while the queue's current task for this screen is the push
        // step; at any other time it is dropped here.
        if (pushDialogTask != null && SequentialDialogManager.Companion.getInstance().getCurrentTask(this) == pushDialogTask) {
            pushDialogTask.enterCheckPushMsg(this, event.getBody());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The level is started even without camera permission. The camera display resumes only
        // with permission; otherwise the permission prompt is shown.
        mIsPaused = false;
        levelController.start();
        if (PermissionUtils.hasPermissions(this, mPermissions)) {
            mCameraView.getCameraDisplay().onResume();
        } else {
            requestCameraPermissions();
        }
    }

    @Override
    public void onPause() {
        // A running recording is stopped before the camera display pauses. The skin also hears
        // that the preview stopped.
        super.onPause();
        mIsPaused = true;
        levelController.stop();
        if (mIsRecording) {
            stopRecording();
        }
        if (mSkinFragment != null && mSkinFragment.isAdded()) {
            mSkinFragment.onPreviewStop();
        }
        mCameraView.getCameraDisplay().onPause();
    }

    @Override
    public void onDestroy() {
        // Queued dialogs and handler work are cleared before the filter and camera display are
        // released, so no posted task runs against them afterwards.
        SequentialDialogManager.Companion.getInstance().cleanupForContext(this);
        mUiHandler.removeCallbacksAndMessages(null);
        mTipHandler.removeCallbacksAndMessages(null);
        mLogoHandler.removeCallbacksAndMessages(null);
        mMsgHandler.removeCallbacksAndMessages(null);
        mPictureFilter.release();
        mCameraView.getCameraDisplay().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is ignored. The camera display resumes only if permission is now
        // granted and the screen is not paused; otherwise onResume takes care of it later.
        if (PermissionUtils.hasPermissions(this, mPermissions) && !mIsPaused) {
            mCameraView.getCameraDisplay().onResume();
        }
    }

    /** The start-up dialogs, one after another, each as its condition holds. */
    public void startStartupDialogs() {
        // The start-up queue is the configured tasks followed by five fixed ones, in that order.
        // If the list holds more than one PushDialogTask, the last one found is kept in
        // pushDialogTask.
        startupDialogGate.reset();
        SequentialDialogManager manager = SequentialDialogManager.Companion.getInstance();
        List<SequentialDialogManager.DialogTask> tasks = new ArrayList<>(DialogTaskConfig.INSTANCE.getPreviewActivityTasks());
        tasks.addAll(Arrays.asList(new NewUserLaunchPaywallTask(), new OverseaOldUserUpgradeGuideTask(),
                new FeatureUpdateDialogTask(), new AIFilterGuideTask(), new CommunityGuideTask()));
        for (SequentialDialogManager.DialogTask task : tasks) {
            if (task instanceof PushDialogTask) {
                pushDialogTask = (PushDialogTask) task;
            }
        }
        // clearTasks drops any earlier queue, so running this again starts the sequence over
        // instead of adding to it.
        manager.clearTasks().addTasks(tasks);
        manager.startExecution(new SequentialDialogManager.ExecutorConfig(this, this, null, null, true, startupDialogGate));
    }

    private void loadMediaList() {
        // The query runs on the io scheduler. On success mMediaList is replaced by a copy of the
        // result; on error only a log line is written and the old list stays.
        Single.fromCallable(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    mMediaList = new ArrayList<>(list);
                    onMediaListUpdated(this);
                }, e -> LogUtils.error(TAG, "load media list", e));
    }

    private boolean handleMessage(Message message) {
        // Message 262 clears mRecordStarted. The method returns true for every message, so none is
        // passed on.
        if (message.what == 262) {
            mRecordStarted = false;
        }
        return true;
    }

    // ---------------------------------------------------------------- capture

    public void takePicture() {
        // A shot is ignored while the camera is not ready, or while a picture, a recording or a
        // count-down is already under way.
        if (!mCameraView.getCameraDisplay().isCameraReady() || mTakingPicture || mIsRecording || mIsCountingDown) {
            return;
        }
        // The count-down picked with the timer icon (key_capture_count, -1 off) runs before the shot.
        int countdown = SPGlobal.getNameSPUtils().getInt("key_capture_count", -1);
        if (countdown > 0) {
            mSkinFragment.startCountdownAnimation(countdown, this::shoot, SPGlobal.getNameSPUtils().getBoolean("key_shutter_sound", false));
            return;
        }
        shoot();
    }

    private void shoot() {
        // Video mode records; a live photo is a short recording too.
        if (mTakeMode == 1 || isLiveMode()) {
            startRecording();
            return;
        }
        mTouchView.perform(mSkinFragment.takePictureBtn);
        mTakingPicture = true;
        // The front camera has no flash, so the white screen view stands in for it.
        if (!mIsBackCamera && mFlashOn) {
            mScreenFlashView.setVisibility(View.VISIBLE);
        }
        // The capture flag is copied to the display before each shot, so a change made between
        // shots takes effect on the next one.
        mCameraView.getCameraDisplay().captureFlag = mCaptureFlag;
        // Before the capture: a colour-walk border gets the pre-capture sign text, film captions are fixed for the shot
        Map.Entry<String, FittingConfig> outBorderEntry = getOutBorderEntry();
        if (outBorderEntry != null) {
            ColorwalkHelper.applyPreCaptureDefaultSignText(this, outBorderEntry.getValue());
        }
        FilmBorderHelper.prepareFilmMapForCapture(mFittingConfigs);
        mCameraView.getCameraDisplay().takePicture();
    }

    public void startRecording() {
        // Returns without doing anything while already recording or while the camera is not ready.
        // The flags are set before capture starts, so a second tap in the meantime is ignored.
        if (mIsRecording || !mCameraView.getCameraDisplay().isCameraReady()) {
            return;
        }
        mIsRecording = true;
        mIsTakingVideo = true;
        mSkinFragment.setRecordingState(true);
        // The file name has one-second resolution and is built from the local clock.
        File file = new File(mVideoDir, "KAPI_" + android.text.format.DateFormat.format("yy-MM-dd_HHmmss", System.currentTimeMillis()) + ".mp4");
        mCameraView.startVideoCapture(file, 0);
        // Only a live photo shows the skin's record progress.
        if (isLiveMode()) {
            mSkinFragment.startRecordProgress();
        }
    }

    public void stopRecording() {
        // The flags are cleared before stopVideo. The UI is put back later by
        // restoreUiAfterRecording, not here.
        if (!mIsRecording) {
            return;
        }
        mIsRecording = false;
        mIsTakingVideo = false;
        mCameraView.stopVideo();
    }

    /**
     * Sets the flags again for recordings started elsewhere. restoreUiAfterRecording relies on
     * mIvCaptureButton having been set here.
     */
    public void onRecordStart() {
        mIsRecording = true;
        mIsTakingVideo = true;
        // The skin's shutter (its view exists by now) is the capture button the stop control stands in for while recording.
        mPanelController.mIvCaptureButton = mSkinFragment.takePictureBtn;
    }

    /**
     * Clears the recording flags, lets the video and ratio controllers leave recording mode, hides
     * the record controls, shows the entries again, and gives up audio focus. It then turns
     * shutter feedback back on and returns the skin to its normal UI.
     */
    public void restoreUiAfterRecording() {
        mIsRecording = false;
        mIsTakingVideo = false;
        mShootController.switchOnVideoRecordingEndUiState();
        ratioController.switchOnVideoRecordingEndUiState();
        mRecordTimeLayout.setVisibility(View.GONE);
        mIvStopRecord.setVisibility(View.GONE);
        mIvPauseRecord.setVisibility(View.GONE);
        mIvGoImport.setVisibility(View.VISIBLE);
        mIvSwitchCamera2.setVisibility(View.VISIBLE);
        mPanelController.mIvCaptureButton.setVisibility(View.VISIBLE);
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
        mTouchView.setEnableTouchFeedBack(true);
        if (mSkinFragment != null && mSkinFragment.isAdded()) {
            mSkinFragment.setRecordingState(false);
            mSkinFragment.showNormalUi();
        }
    }

    public void restoreScreenBrightness() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands screen brightness back to the system setting.
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(attributes);
    }

    /** A new shot or video joins the app album (Room) on a worker thread. */
    public void onMediaAdded(MediaEntity mediaEntity) {
        // The theme key is stamped before the save. The save runs on the io scheduler; on success
        // the thumbnail refreshes without animation, and a failure is reported as save_media.
        mediaEntity.setThemeKey(mThemeEntity.getKey());
        Single.fromCallable(() -> MediaSaver.saveToAppAlbum(mediaEntity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> onMediaListUpdated(this), e -> reportError(this, "save_media", e));
    }

    /** Copies a shot or video to the system gallery. */
    public void saveToAlbum(String path, boolean isVideo, String albumPath, long durationMs) {
        LogUtils.info(TAG, "saveToAlbum " + path + " -> " + albumPath + ", duration " + durationMs);
        // Only the path and the video flag reach FileUtils; albumPath and durationMs are just
        // logged. Without observeOn, the result is logged on the io thread.
        Single.fromCallable(() -> FileUtils.saveToAlbum(null, new File(path), isVideo))
                .subscribeOn(Schedulers.io())
                .subscribe(ok -> LogUtils.info(TAG, "saved to gallery " + ok), e -> reportError(this, "save_album", e));
    }

    /**
     * A shot taken with a VIP filter by a non-VIP user is held back from the album: the non-member
     * preview shows it and saves it once the user has become VIP.
     */
    public boolean showNonMemberPreview(String path, String thumbnailPath) {
        // Nothing is held back for a VIP user or a theme that does not need VIP; the caller then
        // stores the shot as usual.
        if (TokenRequest.isVip() || !mThemeEntity.needVip()) {
            return false;
        }
        Bundle args = new Bundle();
        args.putString("media_path", path);
        args.putInt("media_type", mTakeMode);
        args.putString("themeKey", mThemeEntity.getKey());
        // A compose theme also passes the key of its current sub-filter.
        if (mThemeEntity.isComposeTheme()) {
            args.putString("subFilterKey", mThemeEntity.getCurrSubFilter().getKey());
        }
        args.putString("thumbnail_path", thumbnailPath);
        args.putString("themeName", mThemeEntity.getName());
        args.putInt("video_ratio", sCurrVideoRatio);
        NonMemberPreviewDialogFragment dialog = new NonMemberPreviewDialogFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "non_member_preview");
        return true;
    }

    /** A photo the picture filter has finished: listed, stored and shown as the thumbnail. */
    public void onPictureFiltered(PictureFilter.HandleInfo handleInfo, ThumbnailTask.Result result) {
        // One pending entry is removed for each finished photo, and an empty list is skipped. The
        // processing overlay closes before the VIP check.
        if (!mPendingPictures.isEmpty()) {
            mPendingPictures.remove(0);
        }
        mProcessingDialog.dismiss();
        // A held-back shot gets no album row and no gallery copy; only the shutter is enabled
        // again.
        if (showNonMemberPreview(handleInfo.path, result.path)) {
            if (mSkinFragment.takePictureBtn != null) {
                mSkinFragment.takePictureBtn.setEnabled(true);
            }
            return;
        }
        // The same size is passed for both size arguments of the row.
        com.renvizo.camera.size.Size size = new com.renvizo.camera.size.Size(result.width, result.height);
        MediaEntity mediaEntity = new MediaEntity(handleInfo.path, mTakeMode, size, size, 0, result.path);
        // One timestamp serves as capture, original capture and edit time, so all three are equal
        // on a new shot.
        long now = System.currentTimeMillis();
        mediaEntity.setCaptureTime(now);
        mediaEntity.setOriginalCaptureTime(now);
        mediaEntity.setEditTime(now);
        mediaEntity.setFilterSource(mEffectController.getFilterSource());
        // The row joins the in-memory list, then Room, then the animated thumbnail, and then the
        // gallery copy, which is named in the album directory after the filtered file.
        mMediaList.add(mediaEntity);
        onMediaAdded(mediaEntity);
        thumbnailFragment.setMediaList(mMediaList, true);
        saveToAlbum(handleInfo.path, false, mAlbumDir + handleInfo.name, 0L);
        if (mSkinFragment.takePictureBtn != null) {
            mSkinFragment.takePictureBtn.setEnabled(true);
        }
    }

    /**
     * These static helpers take the activity as an argument and only read and update its fields.
     */
    public static void onMediaListUpdated(PreviewActivity activity) {
        activity.thumbnailFragment.setMediaList(activity.mMediaList, false);
    }

    public static void onFocusStateChanged(PreviewActivity activity) {
        BaseSkinFragment skin = activity.mSkinFragment;
        if (skin != null && skin.isAdded()) {
            skin.updateFocusView();
        }
    }

    /**
     * Each capture event carries the type, the current ratio, the camera side, and the theme and
     * filter-source properties.
     */
    public static void reportCapture(PreviewActivity activity, String type) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("type", type);
        props.put("ratio", sCurrVideoRatio);
        props.put("camera", activity.mIsBackCamera ? "back" : "front");
        activity.putThemeProps(props);
        activity.putFilterProps(props);
        LogUtils.trackEventWithProps("shoot_capture", props);
    }

    public static void reportError(PreviewActivity activity, String step, Throwable throwable) {
        // The error is logged with its step name and also sent as a shoot_error event with the
        // throwable's text.
        LogUtils.error(TAG, "error at " + step, throwable);
        HashMap<String, Object> props = new HashMap<>();
        props.put("step", step);
        props.put("error", String.valueOf(throwable));
        LogUtils.trackEventWithProps("shoot_error", props);
    }

    /** The effect that asks the render engine for a preprocess pass (e.g. "figure_segment"). */
    public static Effect createPreprocessEffect(PreviewActivity activity, String preprocess) {
        // The new effect takes the current preprocess effect's mask, so a preprocess pass built
        // later keeps the same mask bits.
        PreprocessEffect effect = new PreprocessEffect();
        effect.setParam(PreprocessEffect.PARAM_PREPROCESS, preprocess);
        effect.prepareMask = activity.mEffect.prepareMask;
        return effect;
    }

    public String getEffectType() {
        // "filter" whenever the group holds a filter effect, and "none" otherwise.
        return mEffectGroup.getFilterEffect() != null ? "filter" : "none";
    }

    public void putThemeProps(HashMap map) {
        map.put("theme_key", mThemeEntity.getKey());
        map.put("theme_name", mThemeEntity.getName());
    }

    public void putFilterProps(HashMap map) {
        map.put("filter_source", mEffectController.getFilterSource());
    }

    public Map.Entry<String, FittingConfig> getOutBorderEntry() {
        // Returns the first entry with an out border in HashMap iteration order, or null when no
        // fitting has one.
        for (Map.Entry<String, FittingConfig> entry : mFittingConfigs.entrySet()) {
            if (entry.getValue() != null && entry.getValue().hasOutBorder()) {
                return entry;
            }
        }
        return null;
    }

    /** The camera info of the open camera: its ranges from the engine's capability (one object, it keeps lastFacing). */
    public CameraInfo cameraInfoOf(com.renvizo.camera.engine.CameraEngine engine) {
        // Reuses mCameraInfo when it is set, and otherwise builds a new object without storing it.
        // The ranges are overwritten from the engine's capability, and only when an engine is
        // given.
        CameraInfo info = mCameraInfo != null ? mCameraInfo : new CameraInfo();
        if (engine != null) {
            info.minExposure = engine.capability.minExposureIndex;
            info.maxExposure = engine.capability.maxExposureIndex;
            info.minIso = engine.capability.minIso;
            info.maxIso = engine.capability.maxIso;
            info.minShutter = engine.capability.minExposureTimeNs;
            info.maxShutter = engine.capability.maxExposureTimeNs;
        }
        return info;
    }

    public CameraConfig getCameraConfig() {
        return mCameraConfig;
    }

    public boolean isLiveMode() {
        return mTakeMode == 3;
    }

    /** The settings icon shows the setting panel (its "more" row opens the settings page) or hides it. */
    public void toggleCameraSetting() {
        // A second tap on the settings icon just hides the panel.
        if (mCameraSettingView.getVisibility() == View.VISIBLE) {
            mCameraSettingView.setVisibility(View.GONE);
            return;
        }
        // The panel shows the manual ISO and shutter (as the adjust panel shows them) while auto exposure is off.
        mCameraSettingView.setAEDisabled(!mCameraConfig.isISOAuto());
        CameraValueAdjustLayout valueLayout = findViewById(R.id.cameraValueAdjustLayout);
        if (valueLayout != null) {
            mCameraSettingView.setISOValue(valueLayout.getISOShowText());
            mCameraSettingView.setShutterSpValue(valueLayout.getShutterSpShowText());
        }
        mCameraSettingView.setVisibility(View.VISIBLE);
    }

    public boolean isSmallWindowMode() {
        return mSkinFragment != null && mSkinFragment.smallWindowOn;
    }

    public boolean isFrontCamera() {
        return !mIsBackCamera;
    }

    public int getOrientation() {
        return orientation;
    }

    // ---------------------------------------------------------------- camera

    public void switchCamera(boolean keepRatio) {
        // Ignored while recording or while a switch is still under way. mSwitchingCamera stays set
        // until onCameraReady clears it.
        if (mIsRecording || mSwitchingCamera) {
            return;
        }
        mSwitchingCamera = true;
        if (mSkinFragment != null) {
            // The skin records when the switch started and that it is not finished yet.
            mSkinFragment.mSwitchStartTime = android.os.SystemClock.elapsedRealtime();
            mSkinFragment.mSwitchDone = false;
        }
        mCameraView.switchCamera();
        // Without keepRatio, the ratio controller adjusts the ratio after the switch.
        if (!keepRatio) {
            ratioController.afterClickSwitchCamera();
        }
    }

    public void switchLens(int lens) {
        mCameraView.getCameraDisplay().openLens(lens);
    }

    /**
     * The flash setting is saved. Video mode (1) uses "torch" for continuous light, other modes
     * use "on", and off is always "off".
     */
    public void switchFlash(boolean on) {
        mFlashOn = on;
        preferences.putBoolean("key_flash_on", on);
        mCameraView.setFlashMode(on ? (mTakeMode == 1 ? "torch" : "on") : "off");
        mPanelController.updateFlashState(on);
    }

    public void onCameraReady() {
        // Ends the camera switch and tells an added skin that the switch is done and the preview
        // has started.
        mSwitchingCamera = false;
        if (mSkinFragment != null && mSkinFragment.isAdded()) {
            mSkinFragment.mSwitchDone = true;
            mSkinFragment.onPreviewStart();
        }
    }

    public void onCameraSwitched() {
        // A camera counts as multi-lens when its settings support either a tele or a wide lens.
        mIsMultiLens = mCameraView.getCameraDisplay().settings.supportTele
                || mCameraView.getCameraDisplay().settings.supportWide;
    }

    public void notifyCameraChanged(boolean isBack) {
        mIsBackCamera = isBack;
        mPanelController.updateFlashState(mFlashOn);
    }

    public void refreshCameraUi() {
        mIvSwitchCamera2.setSelected(!mIsBackCamera);
    }

    public void applyCameraSettings(com.renvizo.camera.engine.CameraEngine engine) {
        // Uses the same flash mapping as switchFlash, applied to the engine directly with the flag
        // passed as true.
        engine.setFlashMode(mFlashOn ? (mTakeMode == 1 ? "torch" : "on") : "off", true);
    }

    public void applyColorTemperature(float value) {
        // The cast truncates the value, so 5500.7 becomes 5500.
        mCameraView.getCameraDisplay().cameraEngine.setWhiteBalance((int) value);
    }

    public void applyTone(float value) {
        getCameraConfig().setToneValue(value);
    }

    public void hideZoomLayoutWithAnim() {
        if (mZoomWheelView != null) {
            // Fades the wheel to alpha 0 over 200 ms and then hides it. setZoomBarVisible sets
            // alpha back to 1, because the hide leaves the wheel transparent.
            mZoomWheelView.animate().alpha(0f).setDuration(200).withEndAction(() -> mZoomWheelView.setVisibility(View.GONE)).start();
        }
    }

    public void setZoomBarVisible(boolean visible) {
        if (mZoomWheelView != null) {
            mZoomWheelView.setAlpha(1f);
            mZoomWheelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ---------------------------------------------------------------- ratio and take mode

    /** The camera's picture takes the ratio (the skin lays the preview out for it). */
    public void applyRatio(int ratio) {
        // The camera view gets the new ratio only when it differs from the one last applied, so
        // applying the same ratio again does nothing.
        float displayRatio = ratioToFloat(ratio);
        if (displayRatio != appliedDisplayRatio) {
            appliedDisplayRatio = displayRatio;
            mCameraView.setDisplayRatio(displayRatio);
        }
    }

    /** Height over width of a ratio shown upright. */
    public float ratioToFloat(int ratio) {
        // The reciprocal of RatioUtils.widthOverHeight: a width-over-height of 0.75 gives 1.333.
        return 1f / RatioUtils.widthOverHeight(ratio);
    }

    public float getPreviewRatio(int ratio) {
        return ratioToFloat(ratio);
    }

    public int getRatioType(int ratio) {
        return ratio;
    }

    public int getRatioForTakeMode(int takeMode) {
        // Each take mode keeps its own ratio under "key_ratio_mode_" plus the mode. The default is
        // 916 for video mode and 34 for every other mode.
        return preferences.getInt("key_ratio_mode_" + takeMode, takeMode == 1 ? 916 : 34);
    }

    /** A ratio picked in the ratio list (-1 when picked by code). */
    public void onRatioClick(int position, @Nullable RatioItemInfo item, boolean isUserSwitchMode) {
        if (item == null) {
            return;
        }
        mSelectedRatioInfo = item;
        // On the front camera with portrait-by-land mode, the item's front-landscape ratio is
        // used. The saved value is always the item's mVideoRatio, and it is saved only for user
        // switches.
        int ratio = !mIsBackCamera && ratioController.getPortraitByLandRatioMode() ? item.mVideoRatioFrontLand : item.mVideoRatio;
        if (isUserSwitchMode) {
            preferences.putInt("key_ratio_mode_" + mTakeMode, item.mVideoRatio);
        }
        // The static ratio is set before applyRatio, so the skin and later shots read the same
        // value.
        sCurrVideoRatio = ratio;
        applyRatio(ratio);
        if (mSkinFragment != null && mSkinFragment.isAdded()) {
            mSkinFragment.onVideoSizeChanged(ratioToFloat(ratio), ratio);
        }
    }

    public void selectRatio(int position, RatioItemInfo item, boolean isUserSwitchMode) {
        onRatioClick(position, item, isUserSwitchMode);
    }

    public void showRatioTip(String tip, boolean dual) {
        showTips(tip, dual);
    }

    /** A tip over the preview for 3 s (dual: with the VIP mark). */
    public void showTips(String tip, boolean dual) {
        if (mSkinFragment != null && mSkinFragment.isAdded()) {
            mSkinFragment.showTip(tip, dual);
        }
    }

    public void setTakeMode(int takeMode, boolean isUserSwitchMode) {
        applyTakeMode(takeMode, isUserSwitchMode);
    }

    /** Photo (0), video (1), long-press video (2) or live photo (3). */
    public void applyTakeMode(int takeMode, boolean isUserSwitchMode) {
        // Video mode sets the display's capture mode to 2 and every other mode to 0. The flash
        // mode is changed only when the flash is on, then the ratio controller may change the
        // ratio.
        mTakeMode = takeMode;
        SPGlobal.getNameSPUtils().putInt("takeMode", takeMode);
        mCameraView.getCameraDisplay().settings.setCaptureMode(takeMode == 1 ? 2 : 0);
        if (mFlashOn) {
            mCameraView.setFlashMode(takeMode == 1 ? "torch" : "on");
        }
        ratioController.autoChangeRatioOnTakeModeChanged(isUserSwitchMode);
    }

    public void setPreviewMaxHeight(int height) {
        ViewGroup.LayoutParams params = mCameraView.getLayoutParams();
        // The camera view's height can only shrink here. MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // are negative, so they never exceed a positive height and stay as they are.
        if (params.height > height) {
            params.height = height;
            mCameraView.setLayoutParams(params);
        }
    }

    public void updateRatioLayout() {
        if (mSkinFragment != null && mSkinFragment.isAdded()) {
            mSkinFragment.onVideoSizeChanged(ratioToFloat(sCurrVideoRatio), sCurrVideoRatio);
        }
    }

    public void onPreviewLayoutUpdated() {
        mOverlayView.setVisibility(View.VISIBLE);
    }

    public void updateBorderLayout(View view, int left, int top, com.renvizo.preview.utils.border.BorderHelper borderHelper) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only margin layout params are moved; any other kind of params leaves the view unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = left;
            ((ViewGroup.MarginLayoutParams) params).topMargin = top;
            view.setLayoutParams(params);
        }
    }

    // ---------------------------------------------------------------- themes

    /** Applies a chosen filter theme to the preview and to later shots. */
    public void applyTheme(SwitchThemeEvent event) {
        // An event without a theme changes nothing.
        ThemeEntity theme = event.themeEntity;
        if (theme == null) {
            return;
        }
        mThemeEntity = theme;
        BaseSkinFragment.applyThemeEntity(mSkinFragment, theme);
        // The group is rebuilt in a fixed order: preprocess, theme filter, beauty (when on) and
        // border effect. That keeps the beauty and border effects across theme changes.
        mEffectGroup.clear();
        mEffectGroup.addEffect(mEffect);
        // The install URL from the event takes precedence over the theme's render path. The theme
        // with key "default" adds no filter, and any other filter starts at full intensity (1.0).
        String path = !TextUtils.isEmpty(event.themeInstallUrl) ? event.themeInstallUrl : theme.getRenderPath();
        if (!TextUtils.isEmpty(path) && !"default".equals(theme.getKey())) {
            FilterEffect filter = new FilterEffect();
            filter.setResPath(path);
            filter.setParam(1.0f, FilterEffect.PARAM_INTENSITY);
            mEffectGroup.addEffect(filter);
        }
        if (beautyOpen) {
            mEffectGroup.addEffect(beautyFilter);
        }
        if (mBorderEffect != null) {
            mEffectGroup.addEffect(mBorderEffect);
        }
        // A theme applied here is recorded as a manual choice; this source later goes into the
        // album rows and capture events.
        mEffectController.filterSource = MediaEntity.FILTER_SOURCE_MANUAL_SELECT;
        mCameraView.getCameraDisplay().setEffectGroup(mEffectGroup);
        // The theme key is saved as the effect id.
        preferences.putString("key_effect_id", theme.getKey());
    }

    /** Plays a theme picked on the inspiration sheet. */
    public void playTheme(String key) {
        // The lookup runs on the io scheduler. A null theme makes RxJava 2 signal an error, so it
        // ends in the log and not in applyTheme.
        Single.fromCallable(() -> ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().getThemeByKey(key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(theme -> {
                    SwitchThemeEvent event = new SwitchThemeEvent();
                    event.key = key;
                    event.themeEntity = theme;
                    applyTheme(event);
                }, e -> LogUtils.error(TAG, "playTheme " + key, e));
    }

    /**
     * Fitting counts as on whenever at least one fitting config is present, whatever the config
     * holds.
     */
    public boolean isFittingOn() {
        return !mFittingConfigs.isEmpty();
    }

    public boolean isFittingDialogShowing() {
        // The fittings dialog counts as showing whenever a fragment tagged "fittings" is in the
        // manager.
        return getSupportFragmentManager().findFragmentByTag("fittings") != null;
    }

    public void showFittingsDialog(ThemeEntity themeEntity) {
        mThemeController.showThemePanel();
    }

    public boolean isCameraScaleHidden() {
        return funcThemesHelper.isCameraFuncThemesShowing();
    }

    public void cancelCommonAIMode() {
        // Resets the static AI mode to 0, then the bottom controller resets its environment mode.
        currentMode = 0;
        bottomController.onEnvironmentModeReset();
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    // ---------------------------------------------------------------- permissions and entries

    public void requestCameraPermissions() {
        // onResume calls this each time permission is missing, so the tag check keeps the prompt
        // from being stacked.
        if (getSupportFragmentManager().findFragmentByTag("auth_prompt") == null) {
            new com.renvizo.preview.dialog.AuthPromptDialog().show(getSupportFragmentManager(), "auth_prompt");
        }
    }

    public void requestAudioPermission() {
        // The flag that audio was asked for once is written before the request, and the request
        // uses code 2.
        SpUtils.getInstance(getPackageName()).putBoolean("key_request_audio_once", true);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
    }

    public void requestMicPermission() {
        requestAudioPermission();
    }

    /** The import entry: the picker sheet of the album. */
    public void openImport() {
        // The route's navigation is shown as a sheet only when it returns a DialogFragment; any
        // other result is dropped.
        Object picker = ARouter.getInstance().build("/edit/PICK").navigation(this);
        if (picker instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) picker).show(getSupportFragmentManager(), "import");
        }
    }

    /** The album entry: the big-image page of the app album, opening from the thumbnail's place on screen. */
    public void openAlbum() {
        // The thumbnail's position and size on screen go to the big-image page. requireView throws
        // if the thumbnail fragment has no view yet.
        View thumbnail = thumbnailFragment.requireView();
        int[] location = new int[2];
        thumbnail.getLocationOnScreen(location);
        ARouter.getInstance().build("/preview/largeImage").withInt("fromX", location[0]).withInt("fromY", location[1])
                .withInt("fromWidth", thumbnail.getWidth()).withInt("fromHeight", thumbnail.getHeight()).navigation(this);
    }

    public void doStatementAnim() {
        mStatementView.setVisibility(View.VISIBLE);
        // The statement view starts one view height above its place and slides down over 300 ms.
        // Before layout its height is 0, so it simply appears.
        mStatementView.setTranslationY(-mStatementView.getHeight());
        mStatementView.animate().translationY(0).setDuration(300).start();
    }

    public void playLogoAnim(long duration) {
        // Fades the camera view to full opacity over the given duration.
        mCameraView.animate().alpha(1f).setDuration(duration).start();
    }

    // ---------------------------------------------------------------- beauty

    /** One beauty item changed on the panel (value 0..1, key the item's key). */
    public void setBeautyValue(float value, String key) {
        // The intensity is set under the item's key. The contains check adds the beauty effect
        // only once, and the group is handed to the display again.
        beautyFilter.setIntensity(value, key);
        if (!filterGroup.filters.contains(beautyFilter)) {
            filterGroup.addFilter(beautyFilter);
        }
        mCameraView.getCameraDisplay().setEffectGroup(mEffectGroup);
    }

    /** One-key beauty: the preset's values (smooth or normal) on the beauty effect. */
    public void applyAutoBeauty(boolean smooth) {
        // Sets the beauty manager's smooth flag, then applies each preset value under its key as
        // text, adding beauty to the effects if needed.
        com.renvizo.preview.utils.BeautyDataManager manager = com.renvizo.preview.utils.BeautyDataManager.BeautyDataManagerHolder.INSTANCE;
        manager.smoothEnabled = smooth;
        for (com.renvizo.preview.bean.BeautyBean bean : manager.getAutoBeautyMap().values()) {
            beautyFilter.setIntensity(bean.value, String.valueOf(bean.key));
        }
        if (!filterGroup.filters.contains(beautyFilter)) {
            filterGroup.addFilter(beautyFilter);
        }
        mCameraView.getCameraDisplay().setEffectGroup(mEffectGroup);
    }

    /** Beauty on (the effect joins the preview) or off (it leaves). */
    public void updateBeautyState(boolean open) {
        // The setting is saved. Opening adds the effect unless it is already there, closing
        // removes it, and applyTheme adds it again only while beautyOpen is set.
        beautyOpen = open;
        preferences.putBoolean("key_beauty_open", open);
        if (open) {
            if (!filterGroup.filters.contains(beautyFilter)) {
                filterGroup.addFilter(beautyFilter);
            }
        } else {
            mEffectGroup.removeEffect(beautyFilter);
        }
        mCameraView.getCameraDisplay().setEffectGroup(mEffectGroup);
    }

    // ---------------------------------------------------------------- small parts

    /** The beauty effect: one intensity per beauty item key. */
    public static final class BeautyFilter extends Effect {
        /**
         * Each beauty key becomes an effect parameter, and the value is stored under that key.
         */
        public void setIntensity(float value, String key) {
            setParam(value, key);
        }

        @Override
        public Effect createEffect() {
            return new BeautyFilter();
        }
    }

    /** The preview's effects as the beauty panel sees them. */
    public final class FilterGroup {
        /**
         * Holds the list object mEffectGroup.effects had when the activity was built; its contains
         * checks read that list.
         */
        public final List<Effect> filters = mEffectGroup.effects;

        public void addFilter(Effect effect) {
            mEffectGroup.addEffect(effect);
        }
    }

    /** The bottom panel (beauty) under the preview: its height and the beauty button's changed mark. */
    public final class BottomPanel {
        public int panelHeight;
        public boolean beautyChanged;

        /**
         * The height is stored even when the beauty fragment has no view yet; the view is resized
         * only when it exists.
         */
        public void setPanelHeight(int height) {
            panelHeight = height;
            View view = beautyFragment != null ? beautyFragment.getView() : null;
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.setLayoutParams(params);
            }
        }

        public void setBeautyChanged(boolean changed) {
            // The beauty button's selected state shows the changed mark; this is skipped while the
            // skin or its view is absent.
            beautyChanged = changed;
            if (mSkinFragment != null && mSkinFragment.isAdded()) {
                View beauty = mSkinFragment.getView() != null ? mSkinFragment.getView().findViewById(R.id.beautyButton) : null;
                if (beauty != null) {
                    beauty.setSelected(changed);
                }
            }
        }
    }


    /** The preprocess the render engine runs before the filter; bit 2 of the mask keeps the border. */
    public static final class PreprocessEffect extends Effect {
        public static final String PARAM_PREPROCESS = "preprocess";
        /**
         * Copied by copyTo, and by createPreprocessEffect from the screen's own preprocess effect.
         */
        public int prepareMask;

        @Override
        public Effect createEffect() {
            return new PreprocessEffect();
        }

        @Override
        public void copyTo(Effect target) {
            // The base class copies the parameters, and the mask is then carried only to another
            // PreprocessEffect.
            super.copyTo(target);
            if (target instanceof PreprocessEffect) {
                ((PreprocessEffect) target).prepareMask = prepareMask;
            }
        }
    }

    /** How many outer borders (frames) were put in use since the last clear: a shot draws the camera border only then. */
    public static final class FrameConfig {
        public int frameCount;
    }

    /** Whether the shutter gives haptic feedback (off while recording). */
    public static final class TouchFeedbackSwitch {
        public boolean enabled = true;

        public void setEnableTouchFeedBack(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Fires only while enabled and with a view. restoreUiAfterRecording turns it back on.
         */
        void perform(View view) {
            if (enabled && view != null) {
                com.renvizo.preview.widget.TouchFeedback.perform(view);
            }
        }
    }

    /** The red recording dot's blink, restarted at each recording. */
    public final class RecordIndicator {
        public void reset() {
            // Stops the dot's running animation and makes it fully opaque again.
            if (mIvRecordIcon != null) {
                mIvRecordIcon.clearAnimation();
                mIvRecordIcon.setAlpha(1f);
            }
        }
    }

    /** The "processing" overlay shown while a full-size photo is filtered. */
    public static final class ProcessingDialog {
        final View view;

        ProcessingDialog(View view) {
            this.view = view;
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }

        public void dismiss() {
            view.setVisibility(View.GONE);
        }
    }

    /** The top menu (settings, ratio, flash, timer, grid) while recording hides it. */
    public final class MenuState {
        public boolean isTopMenuVisible() {
            // The top menu counts as visible only when the top layout exists and is VISIBLE.
            return mTopLayout != null && mTopLayout.getVisibility() == View.VISIBLE;
        }

        public void onRecordStarted() {
            mShootController.preSwitchOnVideoRecordingStartUiState();
        }
    }

    /** The camera-function theme sheet (AI filter entry). */
    public final class FuncThemesHelper {
        public CameraFuncController funcController;

        public boolean isCameraFuncThemesShowing() {
            return funcController != null && funcController.showing;
        }

        public void onClickAIFilter() {
            mThemeController.showThemePanel();
        }
    }

    /** Whether the oversea upgrade guide waits for another dialog to close. */
    public static final class UpgradeGuideState {
        public boolean blockedByDialog;
    }

    /** Reports how the new-user launch paywall ended, once. */
    public static final class PaywallTracker {
        /**
         * Only the first result after construction or release() is sent; later results are ignored
         * until release() clears it.
         */
        private String result;

        public void trackResult(String result) {
            if (this.result == null) {
                this.result = result;
                HashMap<String, Object> props = new HashMap<>();
                props.put("result", result);
                LogUtils.trackEventWithProps("launch_paywall_result", props);
            }
        }

        public void release() {
            result = null;
        }
    }

    public final class GuideController {
        public void onGuideShown() {
            // Notes in the preview store that the AI filter guide has been shown.
            preferences.putBoolean("key_ai_filter_guide_shown", true);
        }
    }

    public final class TopButtonController {
        public void updateTopMenu() {
            // Passes the top-menu update on to the panel controller.
            mPanelController.updateTopMenu();
        }
    }

    /** The preview's render: the border's blend effect joins or leaves the camera's effects. */
    public final class PreviewRenderer {
        public void setBlendEffect(@Nullable Effect effect) {
            // The old border effect is removed before the new one is added, so the group holds at
            // most one; a null effect only removes. The group then goes to the display again.
            if (mBorderEffect != null) {
                mEffectGroup.removeEffect(mBorderEffect);
            }
            mBorderEffect = effect;
            if (effect != null) {
                mEffectGroup.addEffect(effect);
            }
            mCameraView.getCameraDisplay().setEffectGroup(mEffectGroup);
        }
    }

    /** Which render the preview surface shows (the direct one, or the border's blended one). */
    public static final class SurfaceManager {
        public PreviewRenderer bound;

        public void bind(PreviewRenderer renderer) {
            // Only stores the renderer; binding changes nothing in the display.
            bound = renderer;
        }
    }

    /** The video player a sheet over the camera plays its samples with; released before a theme plays. */
    public static final class PlayerManager {
        public com.google.android.exoplayer2.SimpleExoPlayer player;

        public void release() {
            // Sets the player to null after release, so a second call does nothing.
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    /** The album entry: the newest shot's thumbnail; a tap opens the app album. */
    public static final class ThumbnailFragment extends Fragment {
        private ImageView imageView;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The thumbnail is built in code with a fixed id; a tap opens the app album through
            // the host activity.
            imageView = new ImageView(inflater.getContext());
            imageView.setId(R.id.ivThumbnail);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(R.drawable.screen_thumbnail_bg);
            imageView.setOnClickListener(v -> ((PreviewActivity) requireActivity()).openAlbum());
            return imageView;
        }

        public void setMediaList(List<MediaEntity> list, boolean animate) {
            // Does nothing before the view exists or for an empty list. The newest row is the last
            // one, and a video's first frame is shown when it has one.
            if (imageView == null || list == null || list.isEmpty()) {
                return;
            }
            MediaEntity last = list.get(list.size() - 1);
            String path = !TextUtils.isEmpty(last.getFirstFramePath()) ? last.getFirstFramePath() : last.getPath();
            Glide.with(imageView).load(path).into(imageView);
            if (animate) {
                // A new shot pops the thumbnail from 60% to full size over 200 ms.
                imageView.setScaleX(0.6f);
                imageView.setScaleY(0.6f);
                imageView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
            }
        }

        public void updateLastTime(List<MediaEntity> list) {
            setMediaList(list, false);
        }

        public void cancelAnim() {
            // Stops the pop animation and sets the scale back to 1, so the thumbnail is not left
            // shrunk.
            if (imageView != null) {
                imageView.animate().cancel();
                imageView.setScaleX(1f);
                imageView.setScaleY(1f);
            }
        }

        public void setVisibility(int visibility) {
            if (imageView != null) {
                imageView.setVisibility(visibility);
            }
        }

        public void onGuideSkipped() {
            // Only writes a log line.
            LogUtils.info(TAG, "community guide skipped");
        }
    }
}
