/*
 * Runs the screen where imported photos, videos and live photos are edited before they are saved:
 * one item at a time is shown in a GL preview, either as a still picture with a Glide-loaded back
 * image or driven by an ExoPlayer. Each item's edits live in effectInfoMap keyed by its Photo
 * path, and currentIndex, currentEffectInfo and currentTheme mirror the selected item;
 * handleMediaChanged reloads them when the selection changes, and applyMediaEffect writes an edit
 * back. Borders are laid out by one shared BorderHelper into view containers and turned into
 * sticker effects or bitmaps, while EditHistory keeps one undo/redo page per item index. AI edits
 * upload a source image and submit a task, and copywriting requests fill border captions. Saving
 * writes edit records first; submitImport then renders pending outer borders one by one and hands
 * everything to the view model, whose result becomes MediaEntity records.
 */
package com.renvizo.preview;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.RequestOptions;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.RequestBuilder;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import audio.AudioController;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.otaliastudios.zoom.ZoomLayout;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.live.parse.LivePhotoImportManager;
import com.renvizo.common.live.parse.LivePhotoParser;
import com.renvizo.common.utils.CollectionUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.core.CallbackRegistry;
import com.renvizo.core.CameraConfig2;
import com.renvizo.core.CanvasSize;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.adapter.ImportEditCoverAdapter;
import com.renvizo.preview.ai.bean.TaskResultResponse;
import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.ImportLoadingDialogFragmentV2;
import com.renvizo.preview.dialog.PhotoEditDialogFragment;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.PreviewCacheHelper;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.viewmodel.ImportEditViewModel;
import com.renvizo.preview.widget.CustomTimeBar;
import effect.EffectSession;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import render.PreviewRenderer;
import provider.ImageRenderResProvider;
import util.AppLogger;
import util.FileUtils;
import util.StringUtils;
import widget.CommonDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import android.widget.Toast;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.client.RetrofitClient;
import com.renvizo.preview.ai.service.AIFilterService;
import com.renvizo.preview.dialog.ImportPhotoEditDialogFragment;
import com.renvizo.preview.fragment.MaterialPickDialogFragment;
import com.renvizo.preview.utils.EditHistory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.Map;
import audio.AudioPlayer;
import effect.RenderParams;
import b6.LiveCoverUtils;
import io.reactivex.Observable;
import oss.OssUploader;
import com.renvizo.preview.colorwalk.ColorwalkCopywritingService;
import com.renvizo.preview.film.FilmCopywritingService;
import com.renvizo.preview.utils.CameraOverseaUtils;
import com.renvizo.preview.utils.ColorwalkHelper;
import com.renvizo.preview.utils.FilmBorderHelper;
import com.sensetime.community.bean.OssUploadResult;
import copywriting.CopywritingRequest;
import copywriting.TranslateRequest;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import com.renvizo.preview.adapter.AiPlayerAdapter;
import com.renvizo.preview.bean.BaseBorderBean;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.dialog.AiPlayerDialogFragment;
import com.renvizo.preview.utils.StickerRenderer;
import com.renvizo.preview.utils.border.BaseBorder;
import editor.EditState;
import effects.RenderTask;
import logging.Logger;
import java.util.concurrent.ThreadPoolExecutor;
import android.view.animation.AccelerateDecelerateInterpolator;
import androidx.lifecycle.Observer;
import com.renvizo.common.utils.CacheUtils;
import com.renvizo.common.utils.ScreenUtils;
import com.renvizo.preview.bean.CameraExifParams;
import com.renvizo.preview.bean.frame.PositionInfo;
import com.renvizo.preview.utils.RatioUtils;
import effect.EffectTask;
import util.StringHelper;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import android.net.Uri;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoSize;
import com.renvizo.preview.bean.SizeRatio;
import com.renvizo.preview.db.entity.BaseResEntity;
import applogger.LogMessageBuilder;
import applogger.LogUtils;
import applogger.Logger2;
import controllog.ControlLog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import com.renvizo.camera.size.Size;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DeviceIdUtils;
import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.core.VideoUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.EditEffectEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.repository.EditEffectRepository;
import com.renvizo.preview.utils.ExifUtils;
import com.renvizo.preview.utils.ImportEditUtils;
import clicks.SimpleClickListener;
import coverloader.EffectExecutor;
import coverloader.EffectExecutorTask;
import io.reactivex.Single;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.Log;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ViewBitmapUtils;
import com.renvizo.preview.widget.VideoTransitionParamView;
import dialog.TipDialog;
import listener.DismissClickListener;
import android.os.Bundle;
import androidx.exifinterface.media.ExifInterface;
import com.renvizo.preview.utils.border.FittingStandardProvider;
import effect.EffectWorker;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import state.EditPageState;


/**
 * Registered as an ARouter route; callers pass the media list and options as intent extras, which
 * initView reads (mediaList, caller_id, is_overwrite, key_target_filter, tab_position,
 * auto_select_light_leak).
 */
@Route(path = "/preview/ImPortEdit")
public class ImportEditActivityV2 extends BaseFullActivity implements ImageRenderResProvider.Source {

    /**
     * Receives the outer border container's laid-out size; runWhenOuterBorderContainerReady calls
     * it only when both width and height are positive, so an implementation never sees zero.
     */
    public interface DimensionListener {
        void onSizeReady(int width, int height);
    }

    public static final int ZERO_INDEX;
    public boolean isPaused;
    public ViewGroup rootContainer;
    public Animator fadeAnimator;
    /**
     * Index of the selected item in photos, and also the index into the EditHistory pages and
     * confirmedBorderIndices; getCurrentPhoto reads photos at this index without a bounds check,
     * so it must stay within the list.
     */
    public int currentIndex;
    /**
     * The renderer's callback registry, taken in initView; showVideoItem adds, attaches and
     * commits the border sticker holders on it.
     */
    public CallbackRegistry coreHolder;
    public ObjectAnimator pulseAnimator;
    public ImageView backImage;
    public ImageView leftNavIcon;
    public ImageView backButton;
    public ViewGroup bottomContainer;
    public ExifInfoProvider exifInfoProvider;
    public View seekbarLayout;
    public ViewGroup itemContainer;
    public String effectName;
    public View glContainer;
    public TextView applyAllText;
    public View filterEntry;
    public ZoomLayout zoomLayout;
    public View audioEntry;
    public View bottomBar;
    /**
     * Width of the item container recorded by showVideoItem; both the output width and the
     * container height are divided by it there to get sticker scale and container aspect.
     */
    public int outerBorderWidth;
    public View borderEntry;
    public ImageView volumeIcon;
    public int viewportHeight;
    public View coverEntry;
    @Nullable
    public Disposable loadDisposable;
    public CanvasSize canvasSize;
    public float downRawX;
    public int videoProgress;
    public float downRawY;
    public long downTimeMillis;
    /**
     * Height of the GL container as set in initView (screen height minus the bottom area);
     * handleVideoSizeChanged later overwrites it with the video's width, and computeTransY and the
     * press-to-show-original handler read it.
     */
    public int contentSize;
    /**
     * Load token: initView increments it before loading the placeholder, and loadImage,
     * fadeInIndicator and isPositionActive drop any result whose token differs, so an older load
     * cannot overwrite a newer one.
     */
    public int activePosition;
    public int chosenPosition;
    public View topBar;
    public CommonLoadingView loadingView;
    public boolean isLoadingOutBorder;
    public View maskView;
    /**
     * hideIndicator and fadeOutIndicator remove this runnable from uiHandler before changing the
     * indicator, so it cannot fire on a hidden indicator.
     */
    public final Runnable frameCallback = new ActivityTask(this, 0);
    public boolean isFittingApplied;
    public boolean isMuted;
    public EffectSession effectSession;
    public String resultPath;
    public TaskResultResponse aiTaskResult;
    public int aiTaskId;
    public String aiSource;
    public ImportLoadingDialogFragmentV2 loadingDialog;
    public String lastEffectType;
    public View.OnTouchListener effectListener;
    public String lastEffectValue;
    public ImportEditViewModel viewModel;
    public String lastPreviewPath;
    public float loadingProgress;
    public boolean isBusy;
    public String mediaType;
    public View aiGeneratingOverlay;
    public HashMap editInfoMap;
    public View aiGeneratingPanel;
    public HashMap fittingMap;
    public TextView aiProgressText;
    /**
     * Read only by computeTransY for the render target size; the rest of the class works through
     * glView.
     */
    public PreviewFilterGLSurfaceView mFilterGLSurfaceView;
    public boolean hasEdited;
    public ImageView aiCloseIcon;
    /**
     * Main player: built by initPlayerWithPath or initPlayerForCurrentPhoto, attached to glView,
     * and released and nulled by releaseVideoPlayer, so most callers check it for null.
     */
    public ExoPlayer exoPlayer;
    public boolean hidePlayControls;
    public boolean isLiveStatic;
    /**
     * When set, startAiEffect takes coverPath as the AI source instead of the effect info's edit
     * source.
     */
    public boolean hasPendingSync;
    public volatile boolean audioPanelDismissed;
    /**
     * Marks a live video play in progress; stopPlayingLiveVideo pauses and rewinds only while this
     * and isBorderEnabled are both true, and each mode switch clears it.
     */
    public boolean hasPendingEdit;
    public EffectExecutor effectExecutor;
    public boolean frozenUi;
    public String fallbackPath;
    public ThemeEntity currentTheme;
    public boolean isFirstDone;
    public OutBorderBean outBorder;
    public Boolean hasLiveAudio;
    public View contentView;
    public HashMap cacheMap;
    public CustomTimeBar timeBar;
    public ArrayList coverList;
    public TextView currentTimeText;
    public ImageView mOriginIcon;
    public PhotoEditDialogFragment photoEditDialog;
    public TextView durationLabel;
    public GestureDetector gestureDetector;
    public ImageView centerPlayIcon;
    public ImageView playButton;
    public View controlBar;
    public String coverPath;
    public View progressLayout;
    public ImageView selectedIcon;
    public String currentKey;
    public View bottomView;
    public ImageView applyAllIcon;
    public AudioController audioController;
    public View bubbleView;
    public ImageView controlButton;
    /**
     * Second player used while isAdjusting; getActivePlayer and the play button switch to it then,
     * and releaseSecondaryPlayer releases and nulls it.
     */
    public ExoPlayer secondaryPlayer;
    public boolean isCoverShown;
    public RecyclerView coverRecyclerView;
    public int timelineEnd;
    public ThemeEntity defaultTheme;
    public int borderIndex;
    public int bottomOffset;
    public ViewGroup previewContainer;
    public boolean isFromCamera;
    public boolean isBorderEnabled;
    public ViewGroup outerBorderContainer;
    public String filePath;
    public View overlayView;
    public ImportEditCoverAdapter coverAdapter;
    public ImageView indicatorView;
    public Observer<Object> controlsListener;
    public boolean autoPlay = true;
    /**
     * Effect info of the selected item; applyMediaEffect and handleMediaChanged keep it equal to
     * effectInfoMap's entry for the current path, so it is null whenever that entry is.
     */
    public MediaEffectInfo currentEffectInfo = new MediaEffectInfo();
    public ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Per-item edits keyed by Photo.path; a value may be null (the reset button stores null), and
     * apply-all rewrites only the keys already present.
     */
    public final HashMap<String, MediaEffectInfo> effectInfoMap = new HashMap<>();
    /**
     * Removed from loadingView and set to null by cancelDelayedHide; after that first cancel,
     * later calls find it null and do nothing.
     */
    public Runnable controller = new FrameCallbackHandler(this, 0);
    /**
     * Zoom level treated as unzoomed; panning and the tap-to-unzoom in dispatchTouchEvent apply
     * only above it by a small margin.
     */
    public final float baseZoom;
    public boolean isExporting;
    public final HashSet handledPaths;
    public boolean isSaving;
    public boolean isDragging;
    public boolean isFirstLoad;
    /**
     * True while the preview shows a still picture through the image render provider and the back
     * image, false while a player drives it; mode switches set it together with glView's own
     * picture mode.
     */
    public boolean pictureMode;
    /**
     * Default-looper handler for the delayed AI start; removeCallbacksAndMessages(null) in
     * startAiEffect, resetAiState and onDestroy drops everything queued on it at once.
     */
    public final Handler mainHandler;
    public final Handler uiHandler;
    public final BorderHelper borderHelper;
    public final HashMap livePathMap;
    public final Gson gson;
    public int bottomPadding;
    public final CameraConfig2 layoutSize;
    public final CameraConfig2 coverSize;
    public final View.OnTouchListener glTouchListener;
    public final PreviewCacheHelper previewCache;
    public final Handler progressHandler;
    public final CompositeDisposable disposables;
    public final Handler mainLooperHandler;
    public final CompositeDisposable aiDisposables;
    public int selectedPosition;
    public boolean isPictureBuffAble;
    public boolean hideTopBar;
    /**
     * Item indexes whose user already agreed to close the live border; confirmCloseLiveBorder
     * skips the dialog for them.
     */
    public final HashSet confirmedBorderIndices;
    public final RefreshRunnable refreshRunnable;
    public String lastPlayPath;
    public long lastClickTime;

    static {
        ZERO_INDEX = 0;
    }

    /**
     * Final fields get their instances here; several fields declared further down
     * (generatedCoverPaths, borderController, borderCache, cameraConfig, layoutHelper,
     * cacheHelper, compositeDisposable, mRefreshRunnable) are created here as well.
     */
    public ImportEditActivityV2() {
        baseZoom = 1.0F;
        mRefreshRunnable = new RefreshTask(this, 0);
        isExporting = false;
        handledPaths = new HashSet<>();
        isSaving = false;
        isDragging = false;
        isFirstLoad = false;
        pictureMode = false;
        mainHandler = new Handler();
        uiHandler = new Handler(Looper.getMainLooper());
        borderHelper = new BorderHelper();
        livePathMap = new HashMap<>();
        gson = new Gson();
        bottomPadding = 34;
        layoutSize = new CameraConfig2();
        coverSize = new CameraConfig2();
        // Only origin-live photos react. Events go to gestureDetector first; while isDragging is
        // set the whole gesture is consumed, and lifting or cancelling ends the drag and stops the
        // live video. Otherwise only ACTION_DOWN is claimed, which is what keeps the rest of the
        // gesture coming to this view so the detector can start a drag.
        glTouchListener = new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                AppLogger.d("ImportEditActivityV2", "mFilterGLSurfaceView onTouch");
                ImportEditActivityV2 activity = ImportEditActivityV2.this;
                if (!activity.getCurrentPhoto().isOriginLive()) {
                    AppLogger.d("ImportEditActivityV2", "mFilterGLSurfaceView onTouch return");
                    return false;
                }
                activity.gestureDetector.onTouchEvent(event);
                if (activity.isDragging) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        activity.isDragging = false;
                        activity.stopPlayingLiveVideo();
                    }
                    return true;
                }
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        };
        previewCache = new PreviewCacheHelper();
        // Each handled message 17 posts the next one 16 ms later, so the loop runs until
        // refreshPreview or onPause remove message 17 or onDestroy clears the handler; a second
        // sendEmptyMessage(17) while one is queued would run two loops side by side.
        progressHandler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(@NonNull Message message) {
                // Refresh the playback position roughly once per frame
                if (message.what == 17) {
                    ImportEditActivityV2 activity = ImportEditActivityV2.this;
                    ImportEditActivityV2.updateProgressText(activity);
                    activity.progressHandler.sendEmptyMessageDelayed(17, 16L);
                }
                return true;
            }
        });
        disposables = new CompositeDisposable();
        mainLooperHandler = new Handler(Looper.getMainLooper());
        aiDisposables = new CompositeDisposable();
        // -1 means no position is selected.
        selectedPosition = -1;
        isPictureBuffAble = false;
        hideTopBar = false;
        confirmedBorderIndices = new HashSet<>();
        refreshRunnable = new RefreshRunnable(this, 0);
        generatedCoverPaths = new HashSet<>();
        // borderController and borderHelper refer to the same BorderHelper, so changes made
        // through either name are seen by both.
        borderController = borderHelper;
        borderCache = new HashMap<>();
        cameraConfig = new CameraConfig2();
        layoutHelper = new CameraConfig2();
        cacheHelper = new EditHistory();
        compositeDisposable = new CompositeDisposable();
        lastPlayPath = "";
        lastClickTime = 0L;
    }

    /**
     * Picks the file that stands for the item's current look: the effect info's edit source if set
     * and existing, else the photo's origin path if that file exists, else photo.path, which is
     * not checked. For example, with info null and a missing origin file the result is photo.path.
     * photo must not be null.
     */
    public static String getEditSourcePath(Photo photo, MediaEffectInfo info) {
        String originPath = null;
        String editSourcePath;
        if (info != null) {
            editSourcePath = info.getEditSourcePath();
        } else {
            editSourcePath = null;
        }
        if (!TextUtils.isEmpty(editSourcePath) && FileUtils.exists(editSourcePath)) {
            return editSourcePath;
        }
        if (!TextUtils.isEmpty(photo.mOriginPath) && new File(photo.mOriginPath).exists()) {
            originPath = photo.mOriginPath;
        }
        if (originPath != null) {
            return originPath;
        }
        return photo.path;
    }

    /**
     * Returns the photo time in milliseconds, converting second-based values and
     * falling back to the current time when the value lies more than a day in the future.
     */
    public static long normalizeTimestamp(Photo photo) {
        if (photo == null) {
            return 0L;
        }
        long time = photo.time;
        AppLogger.d("ImportEditActivityV2", "border photoTime ====== >>>>" + time);
        if (time <= 0L) {
            return 0L;
        }
        // Values below 10^12 are taken as seconds, so 1_500_000_000 becomes 1_500_000_000_000 ms.
        // Either way a result more than 86_400_000 ms (one day) past the current time is replaced
        // by the current time, and zero or negative input gives 0.
        if (time < 1000000000000L) {
            long convertedTime = 1000L * time;
            AppLogger.w("ImportEditActivityV2",
                    StringUtils.concat("\u68c0\u6d4b\u5230\u79d2\u7ea7\u65f6\u95f4\u6233: ", time,
                    "\uff0c\u8f6c\u6362\u4e3a\u6beb\u79d2: ").append(convertedTime).toString(), null);
            long currentTimeMillis = System.currentTimeMillis();
            if (convertedTime > 86400000L + currentTimeMillis) {
                AppLogger.e("ImportEditActivityV2",
                        "\u8f6c\u6362\u540e\u7684\u65f6\u95f4\u6233\u5f02\u5e38\uff0c\u4f7f\u7528\u5f53\u524d\u65f6\u95f4: "
                        + convertedTime, null);
                return currentTimeMillis;
            }
            return convertedTime;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (time > 86400000L + currentTimeMillis) {
            AppLogger.e("ImportEditActivityV2",
                    "\u65f6\u95f4\u6233\u5f02\u5e38\uff0c\u4f7f\u7528\u5f53\u524d\u65f6\u95f4: " + time, null);
            return currentTimeMillis;
        }
        return time;
    }

    /**
     * Decides by extension only: 46 is the char code of '.', the text after the last one is
     * lower-cased and looked up in MimeTypeMap, and only a MIME type starting with video/ counts.
     * For example clip.MP4 gives mp4 and video/mp4, so true; photo.jpg gives image/jpeg, so false;
     * an empty path or one without a dot gives false.
     */
    public static boolean isVideoFile(String path) {
        boolean empty = TextUtils.isEmpty(path);
        boolean result = false;
        if (empty) {
            return false;
        }
        int lastIndexOf = path.lastIndexOf(46);
        if (lastIndexOf < 0) {
            return false;
        }
        String extension = path.substring(lastIndexOf + 1).toLowerCase();
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeTypeFromExtension != null && mimeTypeFromExtension.startsWith("video/") ? true : result;
    }

    /**
     * Puts the preview container back to scale 1 when either scale factor has become NaN or
     * infinite; finite scales, however large, are left alone.
     */
    public static void resetScaleIfInvalid(ImportEditActivityV2 activity) {
        View container = activity.previewContainer;
        if (container != null && (!Float.isFinite(container.getScaleX()) || !Float.isFinite(activity.previewContainer.getScaleY()))) {
            activity.previewContainer.setScaleX(1.0F);
            activity.previewContainer.setScaleY(1.0F);
        }
    }

    /**
     * Returns how far the preview must move vertically when scaled by endScale from its start
     * place (top 109.34 dp) to its end place (top 62.63 dp), measured centre to centre. The
     * available area is the screen height minus 59.45 dp and the navigation bar. A correction is
     * then subtracted from the centre shift, chosen by the branch below.
     */
    public static float computeTransY(ImportEditActivityV2 activity, float endScale, int navigationBarHeight) {
        activity.getClass();
        int availableHeight = ScreenUtils2.getScreenHeight() - DensityUtils.dpToPx(59.446156F) - navigationBarHeight;
        float startTop = DensityUtils.dpToPx(109.33846F);
        float startCenterY = activity.contentSize / 2.0F + startTop;
        float endTop = DensityUtils.dpToPx(62.630768F);
        float scaledSize = activity.contentSize * endScale;
        float endCenterY = scaledSize / 2.0F + endTop;
        int screenWidth = ScreenUtils2.getScreenWidth();
        float availableHeightF = availableHeight;
        PreviewRenderer previewRender = activity.mFilterGLSurfaceView.getPreviewRender();
        float renderRatio = previewRender.getRenderTarget().view.getWidth() * 1.0F / previewRender.getRenderTarget().view.getHeight();
        float[] previewSize = activity.calcPreviewSize(screenWidth, activity.contentSize);
        float[] finalPreviewSize = activity.calcPreviewSize(screenWidth, availableHeight);
        float transY;
        // The overflow branch runs only when the render target is at least as wide as the
        // available area and the content fitted into contentSize is not taller than it; then only
        // the part of the scaled content that would run below the navigation bar is subtracted.
        // Otherwise half of the unused band around the fitted content, times endScale, is
        // subtracted.
        if (!(renderRatio < screenWidth * 1.0F / availableHeightF) && !(previewSize[1] > availableHeightF)) {
            float bottom = DensityUtils.dpToPx(63.692307F) + scaledSize - (scaledSize - finalPreviewSize[1]) / 2.0F;
            float limit = ScreenUtils2.getScreenHeight() - navigationBarHeight;
            transY = bottom > limit ? bottom - limit : 0.0F;
        } else {
            transY = (activity.contentSize - previewSize[1]) / 2.0F * endScale;
            AppLogger.w("ImportEditActivityV2", "getTransY: newCenter = " + (endCenterY - startCenterY) + " endScale = " + endScale, null);
        }
        return endCenterY - startCenterY - transY;
    }

    /**
     * Runs when an out border is taken off a live photo. The entry stored under the origin path is
     * dropped; then an AI result saved as a still picture is only laid out again with
     * updateBorder, while any other item goes back to live (origin from its backup or its own
     * path, type live, the border processor's input set to the video path), its info is stored
     * again under photo.path and updateBorder runs after the loading view starts.
     */
    public static void handleLiveDeleteOutBorder(Photo photo, ImportEditActivityV2 activity, FittingConfig config, String outputPath) {
        activity.getClass();
        AppLogger.d("ImportEditActivityV2", "handleLiveDeleteOutBorder");
        HashMap effectInfoMap = activity.effectInfoMap;
        MediaEffectInfo info = (MediaEffectInfo) effectInfoMap.get(photo.path);
        effectInfoMap.remove(photo.mOriginPath);
        if (info != null) {
            String editSourcePath;
            if (info.hasAIEffect()) {
                editSourcePath = info.getEditSourcePath();
            } else {
                editSourcePath = null;
            }
            // An AI result saved as a still image is re-fitted directly instead of going back to live
            if (editSourcePath != null
                    && (editSourcePath.toLowerCase().endsWith(".jpg") || editSourcePath.toLowerCase().endsWith(".png"))) {
                AppLogger.w("ImportEditActivityV2", "handleLiveDeleteOutBorder ai path is : ".concat(editSourcePath),
                        null);
                activity.updateBorder(config.getTypeId(), config);
                return;
            }
            // Clearing the edit path and media type makes later source lookups fall back to the
            // live video itself.
            info.setCurrentEditPath(null);
            info.setCurrentMediaType(null);
        }
        photo.mOriginPath = !TextUtils.isEmpty(photo.mOriginPathBack) ? photo.mOriginPathBack : photo.path;
        AppLogger.i("ImportEditActivityV2", "handleLiveDeleteOutBorder: photo.mOriginPathBack=" + photo.mOriginPathBack,
                null);
        photo.type = "live";
        String path = photo.path;
        activity.borderHelper.processor.setInputPath(path);
        effectInfoMap.put(photo.path, info);
        activity.loadingView.bringToFront();
        activity.loadingView.startLoading();
        // Posting lets the loading view show before the border work runs on the same thread.
        activity.loadingView.post(() -> activity.updateBorder(config.getTypeId(), config));
    }

    /**
     * Top bar, bottom container, control bar and back button become INVISIBLE and keep their space
     * so the preview does not shift; the cover list and the four entry points become GONE.
     */
    public static void hideEditControls(ImportEditActivityV2 activity) {
        View view = activity.topBar;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        activity.bottomContainer.setVisibility(View.INVISIBLE);
        activity.controlBar.setVisibility(View.INVISIBLE);
        activity.backButton.setVisibility(View.INVISIBLE);
        activity.coverList2.setVisibility(View.GONE);
        activity.filterEntry.setVisibility(View.GONE);
        activity.borderEntry.setVisibility(View.GONE);
        activity.coverEntry.setVisibility(View.GONE);
        activity.audioEntry.setVisibility(View.GONE);
    }

    /**
     * Reports the analytics event with both keys always present; a null value is sent as an empty
     * string.
     */
    public static void reportEffectSelectFinish(String type, String value) {
        HashMap map = new HashMap<>(2);
        map.put("type", type);
        map.put("value", value == null ? "" : value);
        AppLogger.onEvent("editPage_effect_select_finish", map);
    }

    /**
     * Reverses hideEditControls with conditions: the top bar stays hidden when hideTopBar is set,
     * the control bar stays hidden while overlayView shows, the cover list, entries and bottom
     * container stay hidden in the short layout (shouldHideEditPanels), and hidePlayControls keeps
     * the time bar and play icons off.
     */
    public static void showEditControls(ImportEditActivityV2 activity) {
        View view = activity.topBar;
        if (view != null && !activity.hideTopBar) {
            view.setVisibility(View.VISIBLE);
        }
        View overlay = activity.overlayView;
        if (overlay == null || overlay.getVisibility() != View.VISIBLE) {
            activity.controlBar.setVisibility(View.VISIBLE);
        }
        if (activity.shouldHideEditPanels()) {
            activity.coverList2.setVisibility(View.GONE);
            activity.filterEntry.setVisibility(View.GONE);
            activity.borderEntry.setVisibility(View.GONE);
            activity.coverEntry.setVisibility(View.GONE);
            activity.audioEntry.setVisibility(View.GONE);
            activity.bottomContainer.setVisibility(View.INVISIBLE);
        } else {
            activity.coverList2.setVisibility(View.VISIBLE);
            activity.filterEntry.setVisibility(View.VISIBLE);
            activity.borderEntry.setVisibility(View.VISIBLE);
            activity.coverEntry.setVisibility(View.VISIBLE);
            activity.audioEntry.setVisibility(View.VISIBLE);
            activity.bottomContainer.setVisibility(View.VISIBLE);
        }
        if (activity.hidePlayControls) {
            activity.timeBar.setVisibility(View.GONE);
            activity.playButton.setVisibility(View.GONE);
            activity.centerPlayIcon.setVisibility(View.GONE);
            activity.progressLayout.setVisibility(View.GONE);
        }
    }

    public static void reportEffectSelectStart(String type, String value) {
        HashMap map = new HashMap<>(2);
        map.put("type", type);
        map.put("value", value == null ? "" : value);
        AppLogger.onEvent("editPage_effect_select_start", map);
    }

    /**
     * Static entry to runWhenOuterBorderContainerReady for callers that hold only the activity.
     */
    public static void runWhenContainerReady(ImportEditActivityV2 activity, DimensionListener callback) {
        activity.runWhenOuterBorderContainerReady(callback);
    }

    /**
     * Calls the listener with the outer border container size once it has been laid out.
     */
    private void runWhenOuterBorderContainerReady(DimensionListener listener) {
        View container = this.outerBorderContainer;
        if (container != null && listener != null) {
            // post runs after the pending layout pass, when the container normally has a size; if
            // it still measures zero then, the listener is not called and nothing retries.
            container.post(new Runnable() {
                @Override
                public final void run() {
                    ImportEditActivityV2 activity = ImportEditActivityV2.this;
                    int width = activity.outerBorderContainer.getWidth();
                    int height = activity.outerBorderContainer.getHeight();
                    if (width > 0 && height > 0) {
                        listener.onSizeReady(width, height);
                    }
                }
            });
        }
    }

    /**
     * Clamps to 0..100 before formatting, so -5 shows 0 and 130 shows 100; nothing happens while
     * aiProgressText has not been bound.
     */
    public static void updateAiProgress(ImportEditActivityV2 activity, int progress) {
        activity.getClass();
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        TextView progressText = activity.aiProgressText;
        if (progressText != null) {
            progressText.setText(activity.getString(R.string.preview_ai_generating_progress, Integer.valueOf(progress)));
        }
    }

    /**
     * Runs the action directly when closing the live border was already confirmed for the
     * current item, otherwise asks the user first.
     */
    public static void confirmCloseLiveBorder(ImportEditActivityV2 activity, Runnable onConfirm, Runnable onCancel) {
        // Once the activity is finishing or destroyed, neither runnable runs.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (activity.confirmedBorderIndices.contains(activity.currentIndex)) {
                onConfirm.run();
            } else {
                CommonDialog.Builder builder = new CommonDialog.Builder();
                builder.title = activity.getString(R.string.preview_live_border_close_title);
                builder.content = activity.getString(R.string.preview_live_border_close_detail);
                builder.buttonMode = 1;
                builder.negativeText = activity.getString(R.string.common_cancel);
                builder.negativeTextColor = -1;
                builder.negativeBackgroundColor = -1;
                builder.positiveText = activity.getString(R.string.common_permission_dialog_goto);
                builder.positiveTextColor = -1;
                // Cancelling runs onCancel and leaves the index unrecorded, so the question comes
                // again the next time.
                builder.negativeListener = new RunnableListener(onCancel, 0);
                // Confirming is remembered for the item, so it is not asked again.
                builder.positiveListener = v -> {
                    activity.confirmedBorderIndices.add(activity.currentIndex);
                    onConfirm.run();
                };
                builder.create(activity).show();
            }
        }
    }

    /**
     * Copies each stored parameter into the effect: the bean's value mask goes to the uniform slot
     * named by its bind index. A null or empty list leaves the effect unchanged.
     */
    public static void applyUniformParams(ImportEditActivityV2 activity, FilterEffect effect, FittingConfig config) {
        activity.getClass();
        List<DBEffectParamBean> list = config.getDbEffectParamBeans();
        if (!CollectionUtils.isEmpty(list)) {
            for (DBEffectParamBean bean : list) {
                int bindUniform = bean.getBindUniform();
                effect.setUniformValue(bean.getUniformValueMask(), bindUniform);
            }
        }
    }

    /**
     * Maps NaN and both infinities to 0; any finite value passes through unchanged.
     */
    public static float sanitizeFloat(float value) {
        return !Float.isFinite(value) ? 0.0F : value;
    }

    /**
     * Reads the position from getActivePlayer, so while adjusting it follows the secondary player;
     * with no player the text and bar keep their last values. The message-17 loop calls it every
     * 16 ms.
     */
    public static void updateProgressText(ImportEditActivityV2 activity) {
        Player player = activity.getActivePlayer();
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            String text = AppLogger.formatTime(currentPosition);
            activity.currentTimeText.setText(text);
            activity.timeBar.setPosition(currentPosition);
        }
    }

    private static final String TAG = "ImportEditActivityV2";
    /**
     * Lower and upper bounds used by clampScale.
     */
    private static final float MIN_SCALE = 0.05f;
    private static final float MAX_SCALE = 4f;
    public View rootView;
    public ViewGroup applyAllLayout;
    public ViewGroup mPreviewContainer;
    public View toolbarView;
    public View aiTopBar;
    public String mPlayKey;
    public PreviewFilterGLSurfaceView glView;
    public volatile boolean isCancelled;
    public ImportEditHelper editHelper;
    public boolean autoSelectLightLeak;
    public View mPreviewPanel;
    public View audioPanel;
    public AudioPlayer audioManager;
    public View mMaskView;
    public int mMediaType;
    public boolean forceSyncFlag;
    public String imagePath;
    public final HashSet<String> generatedCoverPaths;
    public boolean isAdjusting;
    public final BorderHelper borderController;
    public final HashMap<String, FilterEffect> borderCache;
    public final CameraConfig2 cameraConfig;
    public final EditHistory cacheHelper;
    public int pendingPosition;
    public final RefreshTask mRefreshRunnable;

    /**
     * 滤镜同步核心逻辑：
     * 将当前 currentEffectInfo 中的滤镜信息通知给 SimpleThemesResourceFragment。
     */
    public static void syncFilterToFragment(ImportEditActivityV2 activity) {
        // Only the import variant of the edit dialog has a filter panel to sync; for it the theme
        // and key are pushed first and then the whole effect info, so the panel follows the
        // selected item even when that item has no effect and both are null.
        if (!(activity.photoEditDialog instanceof ImportPhotoEditDialogFragment)) return;
        ImportPhotoEditDialogFragment fragment =
                (ImportPhotoEditDialogFragment) activity.photoEditDialog;
        MediaEffectInfo effectInfo = activity.currentEffectInfo;
        ThemeEntity filterTheme = (effectInfo != null) ? effectInfo.mThemeEntity : null;
        String filterKey = (filterTheme != null) ? filterTheme.getKey() : null;
        androidx.paging.AppHelpers.logDebug("[FilterSync] handleMediaChanged: 同步滤镜到 SimpleThemesResourceFragment, filterKey=", filterKey, TAG);
        fragment.updateFilterSelection(filterTheme, filterKey);
        fragment.applyEffectInfo(activity.currentEffectInfo);
    }

    /**
     * Gives a usable scale: NaN, infinity, zero or negative become 1, and anything else is held
     * between 0.05 and 4, so 10 becomes 4 and 0.01 becomes 0.05.
     */
    public static float clampScale(float v) {
        if (!Float.isFinite(v) || v <= 0f) return 1f;
        return Math.min(MAX_SCALE, Math.max(MIN_SCALE, v));
    }

    /**
     * 应用特效信息并刷新预览
     */
    public final void applyMediaEffect(MediaEffectInfo effectInfo, boolean isNeedResetPreviewMode) {
        // The new info replaces the current one and is stored under the current path before
        // anything is drawn, so every later step and the renderer's getEditSource already see it;
        // a null info is stored as null.
        Photo photo = getCurrentPhoto();

        // 记录旧的特效信息（用于判断是否需要重新 fitting）
        MediaEffectInfo oldEffectInfo = currentEffectInfo;

        // 保持宫格信息不变
        if (oldEffectInfo != null && effectInfo != null) effectInfo.setMediaRatio(oldEffectInfo.mMediaRatio);
        // Only the media ratio is carried over from the old info, because handleVideoSizeChanged
        // writes the measured ratio onto the info that was current then.
        currentEffectInfo = effectInfo;
        effectInfoMap.put(photo.path, effectInfo);

        ThemeEntity current = currentEffectInfo != null ? currentEffectInfo.mThemeEntity : null;
        // With no info, reloadInstallPath loads a default theme into the renderer through
        // ensureThemeEntity; the next line still sets currentTheme to null, so the field stays
        // empty while the renderer holds the default.
        if (currentEffectInfo == null) reloadInstallPath();
        currentTheme = current;

        // 同步时间水印模式到 BorderHelper
        if (currentEffectInfo != null && currentEffectInfo.mTimeMarkMills >= 0L) {
            // The info's own time mark, when set (>= 0), takes precedence over the theme's custom
            // one.
            borderController.setTimeMark(currentEffectInfo.mTimeMarkMode, currentEffectInfo.mTimeMarkMills);
        } else if (current != null) {
            long userTimeMills = current.getCustomTimeMarkMills();
            borderController.setTimeMark(currentTheme.getTimeMarkMode(), userTimeMills);
        }

        // Queued on the back image's message queue so it runs after this method has finished.
        if (isNeedResetPreviewMode) backImage.post(new RefreshTask(this, 3));

        // ---- 图片模式 ----
        if (pictureMode) {
            boolean isShrink = false;

            // With no theme and the back image already showing, the edit source is drawn straight
            // into it; isShrink then keeps the loading spinner from appearing.
            if (currentTheme == null) {
                if (backImage.getVisibility() == View.VISIBLE) {
                    Glide.with(this).load(getEditSourcePath(photo, currentEffectInfo)).into(backImage);
                    isShrink = true;
                }
            }

            if (currentTheme != null) {
                // A new-origin theme or the default key carries no filter resources, so the theme
                // path is loaded again.
                if (currentTheme.isNewOrigin() || "default".equals(currentTheme.key)) {
                    reloadInstallPath();
                }
            }
            // 触发主题资源刷新
            glView.getPreviewRender().refreshTheme();
            cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("mCurrThemeEntity = "), currentTheme == null, TAG, null);
            if (currentTheme != null) {
                Logger2.logDebug(TAG, "mCurrThemeEntity key = " + currentTheme.getKey(), null);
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
            // ensureThemeEntity just above guarantees currentTheme is non-null here; in video mode
            // a missing theme is replaced by a default one rather than left null.
            glView.getPreviewRender().setThemePath(currentTheme.getInstallPath());

            // 从带转场的特效切到不带转场的特效时，不触发 fitting
            boolean isLeavingTransition = oldEffectInfo != null
                    && oldEffectInfo.hasVideoTransitionInfoMap()
                    && currentEffectInfo != null
                    && !currentEffectInfo.hasVideoTransitionInfoMap();

            // A null fitting map becomes an empty one so the re-fit still runs and clears what the
            // previous effect laid out; the renderer is redrawn when fitting completes.
            if (!isLeavingTransition) {
                Map<String, FittingConfig> configs = currentEffectInfo != null ? currentEffectInfo.mFittingConfigMap : null;
                if (configs == null) configs = new HashMap<>();
                // 触发一次重新适配，保证 Native 的 crop matrix 与当前素材/模板参数同步
                applyFitting(configs, true, new Runnable() {
                    @Override
                    public void run() {
                        glView.requestRender();
                    }
                }, false);
            }
            // A resource load still queued in the renderer means the frame is not ready, so the
            // spinner is shown.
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
        Logger2.logInfo(TAG, "startAiEffect: type=" + type + ", selectedKey=" + selectedKey, null);
        if (TextUtils.isEmpty(selectedKey)) {
            Logger2.logInfo(TAG, "startAiEffect failed: selectedKey is empty", null);
            ToastUtils.show(getString(R.string.preview_ai_generate_failed), Toast.LENGTH_SHORT);
            return;
        }
        // Type and key stay on the activity for the later steps of the AI flow.
        aiTaskId = type;
        filePath = selectedKey;

        // 校验当前媒体
        if (currentIndex < 0 || currentIndex >= photos.size()) {
            Logger2.logInfo(TAG, "startAiEffect failed: mCurrSelectMediaPos=" + currentIndex
                    + ", mediaList.size=" + photos.size(), null);
            ToastUtils.show(getString(R.string.preview_ai_generate_failed), Toast.LENGTH_SHORT);
            return;
        }
        Photo photo = getCurrentPhoto();

        // AI 使用原图上传（不用合成图）
        // hasPendingSync 时取 coverPath，否则取 getEditSourcePath()，都无效时回退 getPlayablePath()
        String sourcePath = null;
        // Source choice, for example: with hasPendingSync and an existing still coverPath, that
        // cover is used; a live item whose chosen source is a video falls through to
        // getPlayablePath, which extracts the live cover.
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
                    && util.FileUtils.exists(sourcePath)) {
                // Live 的视频源不直接使用
                if (photo.isLiveType() && isVideoFile(sourcePath)) {
                    sourcePath = null;
                }
            } else {
                sourcePath = null;
            }
        }
        // getPlayablePath can still return a video path when cover extraction fails; the video
        // check further down handles that.
        if (TextUtils.isEmpty(sourcePath)) {
            sourcePath = getPlayablePath(photo);
        }

        Logger2.logInfo(TAG, "startAiEffect: sourcePath=" + sourcePath
                + ", photo.path=" + photo.path + ", isVideo=" + photo.isVideoType()
                + ", isLive=" + photo.isLiveType(), null);

        // Checked again because the fallback path from getPlayablePath is not verified to exist.
        if (TextUtils.isEmpty(sourcePath) || !util.FileUtils.exists(sourcePath)) {
            Logger2.logInfo(TAG, "startAiEffect failed: sourcePath empty or not exists", null);
            ToastUtils.show(getString(R.string.preview_ai_generate_failed), Toast.LENGTH_SHORT);
            return;
        }

        // 视频不支持 AI
        if (photo.isVideoType()) {
            Logger2.logInfo(TAG, "startAiEffect failed: video", null);
            ToastUtils.show(getString(R.string.preview_ai_generate_failed), Toast.LENGTH_SHORT);
            return;
        }
        // 源文件是视频时，改用封面（AI 只接受图片）
        if (isVideoFile(sourcePath)) {
            String aiCoverPath = LiveCoverUtils.getCoverPath(getApplicationContext(), photo.path);
            if (util.FileUtils.exists(aiCoverPath)) {
                Logger2.logInfo(TAG, "startAiEffect: sourcePath was video, using cached cover=" + aiCoverPath, null);
            } else if (LiveCoverUtils.extractCover(sourcePath, aiCoverPath)) {
                generatedCoverPaths.add(aiCoverPath);
                Logger2.logInfo(TAG, "startAiEffect: sourcePath was video, extracted cover=" + aiCoverPath, null);
            } else {
                Logger2.logInfo(TAG, "startAiEffect failed: sourcePath is video and cannot extract cover", null);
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
        // mPlayKey, when set, is the name reported for the style; otherwise the selected key is.
        String styleKey = mPlayKey != null ? mPlayKey : selectedKey;
        HashMap<String, String> aiParam = new HashMap<>(1);
        aiParam.put("play", styleKey);
        Logger2.trackEventWithProperties("aiPage_generate_click", aiParam);
        reportEffectSelectStart(tabType, styleKey);

        // 直接上传原图 OSS（AI 链路使用原始图，不用合成图）
        final String compositedImagePath = sourcePath;
        Logger2.logInfo(TAG, "startAiEffect: uploading original image directly, path=" + compositedImagePath, null);
        // The photo's own size, not the source file's, is handed to the task consumer.
        final int renderWidth = photo.width;
        final int renderHeight = photo.height;
        // The upload credential is requested for a model chosen by type: 1 asks for the repair
        // model, every other type for the gameplay model.
        String ossModel = (type == 1) ? "ai_repair" : "ai_gameplay";
        Logger2.logInfo(TAG, "startOssUpload: ossModel=" + ossModel + ", compositedImagePath="
                + compositedImagePath + ", type=" + type + ", selectedKey=" + selectedKey, null);
        AIFilterService service = RetrofitClient.instance.create(AIFilterService.class);
        OssUploader uploader = OssUploader.getInstance();
        // Credential request on an IO thread, upload started from the main thread by
        // OssUploadFunction, result and errors handled on the main thread; the subscription sits
        // in disposables so onDestroy cancels it.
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
        PreviewRenderer render = glView.getPreviewRender();

        RenderParams p = new RenderParams();
        render.outputSize.get();
        render.outputSize.get();
        p.theme = currentTheme;
        BorderHelper borderHelper = p.borderHelper = borderController;
        p.fittingCache = borderCache;
        p.effectInfoMap = new HashMap<>(effectInfoMap);

        FittingConfig borderCfg = borderHelper.fittingConfig;
        if (borderCfg != null) p.fittingConfig = borderCfg.copy();
        ThemeEntity themeEntity = currentTheme;
        // The thumbnail scale type comes from the theme's camera config and keeps its default
        // without a theme.
        if (themeEntity != null) p.thumbnailScaleType = themeEntity.getCameraConfigEntity().getThumbnailScaleTypeInt();
        return p;
    }

    /**
     * 在主线程执行任务
     */
    public final void postRefreshOnUi() {
        // runOnUiThread runs the task at once when already on the main thread, otherwise posts it.
        runOnUiThread(new UiTask(this, 7));
    }

    public final void cancelDelayedHide() {
        if (loadingView != null && controller != null) {
            loadingView.removeCallbacks(controller);
            controller = null;
        }
    }

    /**
     * 停止播放 Live 视频
     */
    public final void stopPlayingLiveVideo() {
        // Acts only while a live play runs with the live border on; the play flag is cleared first
        // and the player paused and put back at the start, so the next press plays from frame 0.
        if (isBorderEnabled && hasPendingEdit) {
            Logger2.logDebug(TAG, "stopPlayingLiveVideo", null);
            hasPendingEdit = false;
            if (exoPlayer != null) {
                exoPlayer.pause();
                exoPlayer.seekTo(0L);
            }
        }
    }

    /**
     * Repeated calls do nothing more: removing the callback again has no effect and the audio
     * player is nulled after release.
     */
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
        Logger2.logDebug(TAG, "switchLiveToPictureMode", null);

        // 1. 释放视频播放器
        releaseVideoPlayer();

        // 2. 设置状态
        pictureMode = true;
        // isBorderEnabled false turns off press-to-play; isLiveStatic true marks the live item as
        // a still, which submitImport reports as a photo result and the saved entity maps to media
        // type 0.
        isBorderEnabled = false;
        isLiveStatic = true;
        hasPendingEdit = false;

        // 3. 重建 GLSurfaceView
        recreateGlSurfaceView(true);
        // 设置渲染资源提供者，确保滤镜纹理可用
        glView.setImageRenderResProvider(new ImageRenderResProvider(this));
        // 使用主动拉模式，确保图片纹理渲染
        glView.getPreviewRender().pullMode = true;

        // 4. 使用 Glide 加载静态图显示在 backImage 上
        Photo photo = getCurrentPhoto();
        Glide.with(this).load(getEditSourcePath(photo, currentEffectInfo)).into(backImage);

        // 5. 显示图片视图，隐藏视频相关 UI
        backImage.setVisibility(View.VISIBLE);
        timeBar.setVisibility(View.GONE);
        controlButton.setVisibility(View.GONE);
        volumeIcon.setVisibility(View.GONE);
        audioPanel.setVisibility(View.GONE); // 隐藏音频面板
        // false here hides the live centre-play icon; the video controls stay off because
        // pictureMode is now true.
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
        androidx.paging.AppHelpers.logDebug("onThumbnailClick = isPictureShowType ", isPictureShowType, TAG);
        // Callers pass glView's picture mode; only a mismatch with the decided display changes
        // anything, and the return value tells them a switch happened so they can show the
        // spinner.
        if (isTargetPictureMode != isPictureShowType) {
            androidx.paging.AppHelpers.logDebug(">>>>>>>>> onThumbnailClick media type not match change previewMode  isPictureShowType = ", isPictureShowType, TAG);
            // 模式变化，需要切换
            if (isPictureShowType) {
                restoreToPictureMode();
            } else {
                // Reached for an image with a transition or for a non-image without an AI effect;
                // in the latter case it needs currentEffectInfo to be set, since the edit source
                // is read from it directly.
                String targetPath = currentEffectInfo.getEditSourcePath();
                Logger2.logInfo(TAG, "switchToVideoMode");
                isAdjusting = false;
                pictureMode = false;
                isBorderEnabled = false;
                isLiveStatic = false;
                recreateGlSurfaceView(false);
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
                // Items from the known callers use the bubble show-origin control raised above the
                // mask; all others use the panel.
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
        Logger2.logInfo(TAG, "switchToTransitionVideoMode");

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
        // The transition video plays without borders: fitting configs become an empty map and both
        // sets of border views are cleared before the surface changes mode.
        borderController.setFittingConfigs(fittingConfigMapRemove);
        itemContainer.removeAllViews();

        borderController.clearBorderViews();

        // 5. 重新创建 GLSurfaceView
        recreateGlSurfaceView(false);

        // 让 glSurfaceView 可见
        glView.setVisibility(View.VISIBLE);

        // 6. 设置模板安装路径
        ensureThemeEntity();

        glView.getPreviewRender().setThemePath(currentTheme.getInstallPath());

        // 7. 用转场视频路径初始化播放器
        initPlayerWithPath(lastEffectType);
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

        glView.setPictureMode(false);
    }

    /**
     * 确保 currentTheme 不为 null，且 installPath 非空。
     * 如果 currentTheme 或 installPath 为空，则创建一个默认主题实体。
     */
    public final void ensureThemeEntity() {
        if (currentTheme == null || TextUtils.isEmpty(currentTheme.getInstallPath())) {
            currentTheme = ThemeEntity.createDefaultTheme();
        }
    }

    /**
     * 打开素材选择弹窗
     */
    public final void openMaterialPicker() {
        // At most 12 items; the message names videos when the first item was a video
        // (forceSyncFlag) and pictures otherwise.
        if (photos.size() >= 12) {
            if (!forceSyncFlag) {
                ToastUtils.show(String.format(getString(R.string.preview_tips_max_select_pic), 12), Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(String.format(getString(R.string.preview_tips_max_select_video), 12), Toast.LENGTH_SHORT);
            }
            return;
        }
        ArrayList<String> selectList = new ArrayList<>();
        for (Photo photo : photos) {
            selectList.add(photo.path);
        }

        // Mode 0 is sent while the cover view is shown and 1 otherwise; the picker gets the
        // current paths so it can mark them as chosen.
        int selectMaterialMode = isCoverShown ? 0 : 1;
        MaterialPickDialogFragment.newInstance(selectList, selectMaterialMode).show(getSupportFragmentManager(), "tag");

        Logger2.trackEvent("Edit_Page_Add_click");
    }
    public View headerView;
    public int outerBorderHeight;
    public int selectedIndex;
    public EditController pendingAction;
    public TaskResultResponse taskResult;
    public int aiProgress;
    public boolean isPlayerReady;
    public ArrayList pendingTasks;
    public TextView durationText;
    public EditState editState;
    public ImageView saveButton;
    public ArrayList<Photo> photoList = new ArrayList<>();
    public boolean isApplyAll;
    public final CameraConfig2 layoutHelper;
    public int playPosition;
    public long startTime;

    public final void clearLastEffectType() {
        if (lastEffectType != null) {
            lastEffectType = null;
        }
    }

    /**
     * 启动渲染任务
     */
    public final void startRenderTask() {
        // 生成 key（使用 PreviewRender 的 buildEffectKey）
        String key = glView.getPreviewRender().getThemeKey(currentTheme);
        // border_type 直接使用 mThemeEntity 的 effect_path
        String borderType = null;
        // With a border type active, a theme entity is needed for its effect path; without one no
        // cover render is queued.
        if (!TextUtils.isEmpty(borderController.activeTypeId)) {
            if (currentEffectInfo == null || currentEffectInfo.mThemeEntity == null) {
                return;
            }
            borderType = currentEffectInfo.mThemeEntity.getEffectPath();
        }
        EffectExecutor effectProcessor = effectExecutor;
        // The executor's pool is cast to ThreadPoolExecutor, so it must be one.
        RenderParams renderParams = buildRenderParams();
        ((ThreadPoolExecutor) effectProcessor.getExecutor()).execute(new RenderTask(effectProcessor, key, borderType, renderParams));
    }

    /**
     * 刷新预览
     */
    public final void refreshPreview() {
        // Only leaves the adjusting state; outside it this returns at once. The GL view is made
        // transparent and comes back through the ready callback, so the switch shows no half-drawn
        // frame.
        if (!isAdjusting) {
            return;
        }
        isAdjusting = false;
        releaseAiTimer();
        releaseSecondaryPlayer();
        clearLastEffectType();
        progressHandler.removeMessages(17);
        glView.setAlpha(0f);
        Photo region = getCurrentPhoto();
        // Live items go back to the main player at frame 0, paused; others are redrawn as a static
        // picture with the edit source in the back image.
        if (region != null && region.isLiveType()) {
            glView.setPlayer(exoPlayer);
            if (exoPlayer != null) {
                exoPlayer.seekTo(0L);
                exoPlayer.pause();
                glView.requestRender();
            }
            glView.getPreviewRender().addReadyCallback(new EditController(this, 4));
        } else {
            pictureMode = true;
            recreateGlSurfaceView(true);
            glView.setImageRenderResProvider(new ImageRenderResProvider(this));
            glView.getPreviewRender().staticFrame = true;
            glView.setVisibility(View.VISIBLE);
            String path = getEditSourcePath(region, currentEffectInfo);
            Glide.with(this).load(path).into(backImage);
            backImage.setVisibility(View.VISIBLE);
            PreviewRenderer previewRender = glView.getPreviewRender();
            previewRender.prepareFrame();
            glView.requestRender();
            previewRender.addReadyCallback(new EditController(this, 4));
        }
        timeBar.setVisibility(View.GONE);
        controlButton.setVisibility(View.GONE);
        volumeIcon.setVisibility(View.GONE);
        if (centerPlayIcon != null) {
            // The centre play icon stays only for live items, which play on press.
            centerPlayIcon.setVisibility((region != null && region.isLiveType()) ? View.VISIBLE : View.GONE);
        }
        if (bubbleView != null) {
            bubbleView.setVisibility(View.GONE);
        }
        if (mOriginIcon != null) {
            mOriginIcon.setImageResource(R.drawable.preivew_ic_show_origin_import_edit_disable);
        }
        mPreviewPanel.setVisibility(View.VISIBLE);
        audioPanel.setTranslationZ(0.0f);
        lastEffectValue = null;
        lastEffectType = null;
        updateApplyAllState();
    }

    public final void updateBorder(String typeId, FittingConfig fittingConfig) {
        String key = typeId + "_" + (fittingConfig != null ? fittingConfig.getResKey() : "null");
        long time = System.currentTimeMillis();
        // Calls for the same type and resource key within 100 ms are dropped: calls at t and t+50
        // ms draw once, a call at t+150 ms draws again. A null config gives the key suffix null.
        if (key.equals(currentKey) && time - startTime < 100) {
            Logger.debug("ImportEditActivityV2", "updateBorder: skip duplicate call for " + key, null);
            return;
        }
        currentKey = key;
        startTime = time;
        cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("updateBorder: typeId=").append(typeId).append(", fittingConfig.resKey=")
                .append(fittingConfig != null ? fittingConfig.getResKey() : "null").append(", mItemContainer="),
                itemContainer != null ? "not null" : "null", "ImportEditActivityV2", null);
        // For a config with an out border the install path carries the photo path and current
        // time, so each call prepares a fresh border.
        String installPath = buildBorderPath(typeId, fittingConfig);
        borderController.prepareBorder(installPath, fittingConfig);
        borderController.bindContainer(itemContainer);
        BaseBorderBean frameBorderBean = borderController.borderBean;
        FittingConfig outFittingConfig = borderController.fittingConfig;
        cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("updateBorder: frameBorderBean=")
                .append(frameBorderBean != null ? "not null" : "null").append(", outFittingConfig="),
                outFittingConfig != null ? "not null" : "null", "ImportEditActivityV2", null);
        if (frameBorderBean != null) {
            if (outFittingConfig != null) {
                String outBorderName = borderController.findOutBorderName(borderIndex, 2);
                Logger.debug("ImportEditActivityV2", "updateBorder outBorderName = " + outBorderName + ",mCurrVideoRatio = " + borderIndex, null);
                // With an out-border file name, a config without a resource key but with an out
                // border means the outer border was removed, so it is cleared and covers
                // re-rendered once the renderer is ready; otherwise the JSON at the install path
                // is parsed with Gson and applied. fittingConfig must be non-null in these
                // branches.
                if (!TextUtils.isEmpty(outBorderName)) {
                    if (fittingConfig.getResKey() == null && fittingConfig.hasOutBorder()) {
                        if (glView.getPreviewRender().isReady()) {
                            clearBorder();
                            submitEffectTask();
                        }
                    } else {
                        String outBorderJson = com.renvizo.common.utils.FileUtils.readText(outFittingConfig.getInstallPath() + File.separator + outBorderName, "utf-8");
                        OutBorderBean outBorderBean = gson.fromJson(outBorderJson, OutBorderBean.class);
                        androidx.paging.AppHelpers.logDebug("updateBorder outBorder config = ", outBorderJson, "ImportEditActivityV2");
                        if (outBorderBean != null) {
                            applyOutBorder(outBorderBean, outFittingConfig, false);
                            submitEffectTask();
                        } else {
                            if (fittingConfig.getResKey() == null && fittingConfig.hasOutBorder()) {
                                Logger.info("ImportEditActivityV2", "updateBorder resetOuterBorder = ");
                                if (glView.getPreviewRender().isReady()) {
                                    clearBorder();
                                    submitEffectTask();
                                }
                            }
                            Logger.error("The our border data is error!");
                        }
                    }
                }
            } else {
                // frameBorderBean 存在但 outFittingConfig 为 null 时只记录日志，不阻止后续流程
                Logger.verbose("ImportEditActivityV2", "updateBorder: frameBorderBean exists but outFittingConfig is null, skip outBorder update", null);
            }
        } else {
            Logger.info("ImportEditActivityV2", "updateBorder resetOuterBorder = ");
            // Without a border bean the same removal rule applies; a config with a resource key
            // leaves the current drawing alone.
            if (fittingConfig.getResKey() == null && fittingConfig.hasOutBorder() && glView.getPreviewRender().isReady()) {
                clearBorder();
                submitEffectTask();
            }
        }
        // applyBorderRatio sizes the item container and picks the ratio index the border is laid
        // out for.
        int ratio = applyBorderRatio(frameBorderBean);
        borderController.updateRatio(ratio);

        // 强制触发 layout 更新，避免视图状态问题
        if (itemContainer != null) {
            // GONE is changed to INVISIBLE so the container and its parent still take part in
            // layout and get a size, which showVideoItem and bitmap capture need, without becoming
            // visible.
            itemContainer.post(() -> {
                // 确保容器及其父容器都是可见的
                if (itemContainer.getParent() instanceof View) {
                    View parent = (View) itemContainer.getParent();
                    if (parent.getVisibility() == View.GONE) {
                        parent.setVisibility(View.INVISIBLE);
                    }
                }
                if (itemContainer.getVisibility() == View.GONE) {
                    itemContainer.setVisibility(View.INVISIBLE);
                }
                // 强制请求 layout 和 invalidate，触发绘制
                itemContainer.requestLayout();
                itemContainer.invalidate();
            });
        }
    }

    /**
     * Cancels the AI flow: isCancelled is set and stays set until the next startAiEffect, and
     * every queued mainHandler step, including the delayed start, is dropped. The selection reset
     * runs only with updatePlayer; the gameplay list is reloaded whenever its fragment has a view.
     */
    public final void resetAiState(boolean updatePlayer) {
        isCancelled = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (aiGeneratingOverlay != null) aiGeneratingOverlay.setVisibility(View.GONE);
        if (aiGeneratingPanel != null) aiGeneratingPanel.setVisibility(View.GONE);
        // Reset adapter selection
        if (updatePlayer && photoEditDialog instanceof ImportPhotoEditDialogFragment) {
            ImportPhotoEditDialogFragment dialog = (ImportPhotoEditDialogFragment) photoEditDialog;
            Fragment fragment = dialog.getChildFragmentManager().findFragmentById(R.id.fl_sub_menu_content);
            if (fragment instanceof AiPlayerDialogFragment) {
                AiPlayerDialogFragment aiFragment = (AiPlayerDialogFragment) fragment;
                aiFragment.selectedIndex = -1;
                AiPlayerAdapter adapter = aiFragment.adapter;
                if (adapter != null) {
                    adapter.setSelectedPosition(-1);
                }
                aiFragment.updateClearIcon();
            }
        }
        // 刷新 AI 列表
        if (photoEditDialog instanceof ImportPhotoEditDialogFragment) {
            ImportPhotoEditDialogFragment dialog = (ImportPhotoEditDialogFragment) photoEditDialog;
            Fragment fragment = dialog.getChildFragmentManager().findFragmentById(R.id.fl_sub_menu_content);
            if (fragment instanceof AiPlayerDialogFragment) {
                View view = fragment.getView();
                if (view != null) {
                    ((AiPlayerDialogFragment) fragment).loadGameplayList(view);
                }
            }
        }
    }

    public final void showVideoItem() {
        // Layout params give the target size; when they hold no positive width (MATCH_PARENT is
        // -1) the current measured size is used instead.
        int width = itemContainer.getLayoutParams().width;
        int height = itemContainer.getLayoutParams().height;
        if (width <= 0) {
            width = itemContainer.getWidth();
            height = itemContainer.getHeight();
        }
        Logger.debug("ImportEditActivityV2", "showVideoItem getWidth:" + width + ",getHeight = "
                + height + ", viewWidth=" + itemContainer.getWidth() + ", viewHeight=" + itemContainer.getHeight(), null);
        if (width <= 0) {
            Logger.warn("ImportEditActivityV2", "showVideoItem width = " + width + ", height = " + height, null);
            return;
        }
        // 开始测量和布局
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        itemContainer.measure(widthSpec, heightSpec);
        itemContainer.layout(itemContainer.getLeft(), itemContainer.getTop(), itemContainer.getLeft() + width, itemContainer.getTop() + height);
        if (width == 0 || canvasSize == null) {
            return;
        }
        int outputWidth = canvasSize.width;
        int outputHeight = canvasSize.height;
        // For an out border the output width is narrowed when the nearest supported ratio is at
        // least 0.01 taller than the canvas: a 1080x1920 canvas (1.78) with a nearest ratio of 2.0
        // gives 1920 / 2.0 = 960.
        if (outputWidth > 0 && outputHeight > 0 && borderController.borderBean != null && borderController.borderBean.hasOutBorder()) {
            float targetRatio = (float) outputHeight / (float) outputWidth;
            float widthRatio = getAspectRatio(borderController.borderBean.findNearByRatio(targetRatio));
            if (widthRatio > 0.0f && Math.abs(targetRatio - widthRatio) >= 0.01 && widthRatio >= targetRatio) {
                // 内边框大于外框的比例，需要调整 getOutputWidth
                outputWidth = (int) ((float) outputHeight / widthRatio);
            }
        }

        if (outputWidth <= 0) {
            Logger.verbose("ImportEditActivityV2", "changeItemBitmap outputWidth illegal", null);
            return;
        }
        // Recorded before the border map is walked, since the ratios below divide by it.
        outerBorderWidth = width;

        // 更新 borderController 的 itemContainer
        borderController.bindContainer(itemContainer);

        Logger.verbose("ImportEditActivityV2", "changeItemBitmap: borderMap.size=" + borderController.borderLayout.borderMap.size() + ", mItemContainer.childCount=" + itemContainer.getChildCount() + " \u2014 will create VeStickerEffect from mItemContainer bitmap", null);
        boolean canMerger;
        String innerPath = null;
        BaseBorder innerItem = null;
        BaseBorder outerItem = null;
        Map<String, BaseBorder> borderMap = borderController.borderLayout.borderMap;
        // Borders with an inner blend shader are inner items and give innerPath from their install
        // path; any other border is the outer item. With several of one kind, the last one seen
        // wins.
        for (Map.Entry<String, BaseBorder> entry : borderMap.entrySet()) {
            BaseBorder item = entry.getValue();
            BaseBorderBean borderBean = item.getContentBean();
            if (borderBean == null) {
                continue;
            }
            String innerBlendFS = borderBean.getInnerBlendFS();
            if (!TextUtils.isEmpty(borderBean.getInnerBlendFS())) {
                innerItem = item;
                innerPath = item.getFittingInstallPath() + File.separator + innerBlendFS;
            } else {
                outerItem = item;
            }
        }
        // Everything is drawn as one sticker when there is no inner shader or at most one border;
        // otherwise inner and outer are drawn separately so the inner one can use its shader.
        canMerger = TextUtils.isEmpty(innerPath) || borderMap.size() <= 1;
        float ratio = (float) height / (float) outerBorderWidth;

        // 根据预览帧的宽高比修正贴纸比例
        PreviewRenderer pr = glView.getPreviewRender();
        // Sticker scale starts as output width over container width and is corrected by the
        // frame's aspect: with a 1080x1440 container (1.33) and a 1920x1080 frame (0.56) the frame
        // is wider, so the scale becomes 1080 / 1440 = 0.75; a taller frame keeps the width-based
        // scale. A renderer without frame size uses the container ratio, so no correction.
        float borderRatio = (float) outputWidth / (float) outerBorderWidth;
        if (pr != null) {
            float videoRatio;
            if (pr.frameWidth > 0) {
                videoRatio = (float) pr.frameHeight / pr.frameWidth;
            } else {
                videoRatio = ratio;
            }
            if (Math.abs(videoRatio - ratio) >= 0.01) {
                if (videoRatio > ratio) {
                    borderRatio = (float) outputWidth / (float) outerBorderWidth;
                } else {
                    borderRatio = pr.frameHeight / (float) height;
                }
            }
        }
        Logger.info("ImportEditActivityV2", "changeItemBitmap getOutputWidth = " + outputWidth + ", getWidth = " + width + ", canMerger= " + canMerger);

        // 诊断：检查 borderMap 和 mFitTypeMap 中是否有重复的路径，不影响业务逻辑
        for (Map.Entry<String, BaseBorder> entry : borderMap.entrySet()) {
            String typeId = entry.getKey();
            if (borderCache.containsKey(typeId)) {
                Logger.warn("ImportEditActivityV2", "changeItemBitmap: *** CONFIRMED DOUBLE RENDER *** typeId=" + typeId + " has VeFilterEffect in mFitTypeMap AND Border in borderMap! The watermark will appear TWICE: once as GL filter, once as sticker bitmap.", null);
            }
        }
        if (canMerger) {
            CameraConfig2 effect;
            // Without an inner shader the whole container goes into cameraConfig and the other
            // holder's overlay is emptied; with one, layoutHelper carries the shader path and
            // cameraConfig's overlay is emptied. The chosen holder is added to the registry only
            // once.
            if (TextUtils.isEmpty(innerPath)) {
                effect = cameraConfig;
                coreHolder.attachEffect(layoutHelper);
                layoutHelper.setOverlayBitmap(null);
            } else {
                effect = layoutHelper;
                effect.sourcePath = innerPath;
                cameraConfig.setOverlayBitmap(null);
                coreHolder.attachEffect(cameraConfig);
            }
            if (!coreHolder.effects.contains(effect)) {
                coreHolder.add(effect);
                Logger.verbose("ImportEditActivityV2", "changeItemBitmap: [PATH-2 VeStickerEffect] added to mVeEffectCollection", null);
            } else {
                Logger.info("ImportEditActivityV2", "changeItemBitmap has");
            }
            Logger.info("ImportEditActivityV2", "changeItemBitmap getOutputWidth = " + outputWidth + ", getWidth = " + width + ",viewHeight = " + height + ", ratio = " + borderRatio);
            StickerRenderer.renderSticker(
                effect, itemContainer, width, height, borderRatio, glView, null);
        } else {
            // 内边框单独渲染
            layoutHelper.sourcePath = innerPath;
            StickerRenderer.renderSticker(
                layoutHelper, innerItem.getView(), width, height, borderRatio, glView, innerItem);
            if (!coreHolder.effects.contains(layoutHelper)) {
                coreHolder.add(layoutHelper);
            }
            FittingConfig gifItemFittingConfig = innerItem.getFittingConfig();
            if (gifItemFittingConfig != null) {
                BorderEntity borderBean = gifItemFittingConfig.getBorderEntity();
                if (borderBean != null) {
                    cameraConfig.setParam(borderBean.getRenderLevel(), "zValue");
                }
            }
            if (outerItem != null) {
                StickerRenderer.renderSticker(
                    cameraConfig, outerItem.getView(), width, height, borderRatio, glView, outerItem);
                if (!coreHolder.effects.contains(cameraConfig)) {
                    coreHolder.add(cameraConfig);
                }
                FittingConfig outFitConfig = outerItem.getFittingConfig();
                if (outFitConfig != null) {
                    BorderEntity borderBean = outFitConfig.getBorderEntity();
                    if (borderBean != null) {
                        cameraConfig.setParam(borderBean.getRenderLevel(), "zValue");
                    }
                }
            } else {
                // 没有外边框时清空其贴纸
                cameraConfig.setOverlayBitmap(null);
                coreHolder.attachEffect(cameraConfig);
            }
            coreHolder.commit();
        }

    }

    /**
     * Stops the placeholder: the cover load is cancelled, the queued callback and animation
     * removed, and alpha reset to 1 so a later fade-in starts from full. Glide.clear is skipped
     * once finishing or destroyed because Glide refuses requests for a destroyed activity.
     */
    public final void hideIndicator() {
        cancelLoading();
        uiHandler.removeCallbacks(frameCallback);
        if (indicatorView == null) return;
        indicatorView.animate().cancel();
        indicatorView.setVisibility(View.GONE);
        indicatorView.setAlpha(1f);
        if (isFinishing() || isDestroyed()) return;
        Glide.with(this).clear(indicatorView);
    }
    public ImageView redoIcon;
    public ImageView originIcon;
    public Boolean isEditMode;
    public View bottomBar2;
    public View tipView;
    public EditSession editSession;

    public Player.Listener playbackListener;
    public boolean hasPendingRender;
    public int mPendingAiType = 0;


    public final void updateItemLayout()
    {
        // Fits the border's ratio box (height over width) inside the GL view: with a 1080x1920
        // view (1.78) and ratio 1.33, width stays 1080 and height becomes 1440; with ratio 2.0,
        // height stays 1920 and width becomes 960. A view not laid out yet (width 0) leaves the
        // params unchanged.
        int height = glView.getHeight();
        int width = glView.getWidth();

        if (width <= 0)
        {
            util.Logger.log("ImportEditActivityV2", "updateItemLayoutReal width = " + width, null);
            return;
        }

        float curRatio = (float) height / width;

        float ratio = RatioUtils.getRatio(borderIndex, 2, false);

        ViewGroup.LayoutParams layoutParams = itemContainer.getLayoutParams();
        if (curRatio > ratio)
        {
            layoutParams.width = width;
            layoutParams.height = (int) (width * ratio);
        } else
        {
            layoutParams.height = height;
            layoutParams.width = (int) (height / ratio);
        }

        itemContainer.requestLayout();
    }

    public final void cancelLoading()
    {
        if (loadDisposable != null && !loadDisposable.isDisposed())
        {
            loadDisposable.dispose();
        }
        loadDisposable = null;
    }

    /**
     * true is the live press-to-play look: centre play icon on, timeline, play, volume, time row
     * and back image off. false hides the centre icon and shows playback controls only in video
     * mode for a non-image item; it hides nothing else.
     */
    public final void updateControlsVisibility(boolean visible)
    {
        if (centerPlayIcon != null)
        {
            centerPlayIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (visible)
        {
            timeBar.setVisibility(View.GONE);
            controlButton.setVisibility(View.GONE);
            volumeIcon.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
        } else if (!this.pictureMode && !getCurrentPhoto().isImageType())
        {
            timeBar.setVisibility(View.VISIBLE);
            controlButton.setVisibility(View.VISIBLE);
            volumeIcon.setVisibility(View.VISIBLE);
        }

        // Only the first cover cell is redrawn, and only when its flag actually changes.
        if (coverAdapter != null)
        {
            boolean isVisible = !visible;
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
        // isFromCamera marks an import in progress: handleGoCameraUI then cancels it, and onResume
        // does not restart playback.
        isFromCamera = true;

        // Show the loading dialog whenever the import state changes
        if (controlsListener == null)
        {
            controlsListener = new Observer<Object>()
            {
                @Override
                public void onChanged(Object event)
                {
                    if (isFinishing() || isDestroyed())
                    {
                        return;
                    }
                    loadingDialog = new ImportLoadingDialogFragmentV2();
                    loadingDialog.progress = loadingProgress;
                    loadingDialog.show(getSupportFragmentManager(), "loading");
                    loadingDialog.destroyCallback = () -> loadingDialog = null;
                    loadingDialog.cancelCallback = () -> viewModel.importExecutor.cancel();
                }
            };
            viewModel.resultLiveData.observe(this, controlsListener);
        }

        final HashMap<String, HashMap<String, String>> photoInfoMap = new HashMap<>();
        // One analytics map per path: AI flags and names (display name, else selected key, else
        // unknown), the transition key, phototype from what the file was, resulttype from what
        // will be written, and the entry point.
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
            // For example, a live photo given a transition reports phototype live and resulttype
            // video; a live photo shown as a still reports resulttype photo.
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

        CompletionCallback callback = () ->
        {
            viewModel.startImport(photos, effectInfoMap, this, isLiveStatic, (Map) photoInfoMap);
            util.Logger.onEvent("importPage_finish_click");
        };

        // New-style outer borders with a resource key must be rendered to files before import, so
        // they are collected and drawn one after another; with none, or without the container, the
        // import starts at once.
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
                    // The UI task is queued first, then the chain starts; the callback finally
                    // runs on the main thread after the last config.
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
        // Stores the border as current with the helper's resource path, then takes one of two
        // routes. A non-default version is laid out as views: the canvas is the screen width with
        // the canvas aspect, and the container takes the content frame's share, e.g. screen 1080
        // and canvas 3000x4000 give 1080x1440, and a 0.9x0.8 frame gives 972x1152. A default
        // version is handed to the renderer. canvasSize.width must be non-zero.
        outBorder = borderBean;
        outBorder.mPath = borderController.resPath;
        if (borderBean.isNotDefaultVersion())
        {
            config.setIsNewBorder(true);
            int screenW = ScreenUtils.getScreenWidth();
            int screenH = screenW * canvasSize.height / canvasSize.width;
            int renderCanvasW = screenW;
            int renderCanvasH = screenH;
            int tempBorderIndex = borderIndex;
            outerBorderContainer.removeAllViews();
            // Give fitting config access to the camera EXIF info
            config.standardProvider = getFittingProvider();
            // A colour-walk border takes its card colours and texture from the photo, a film border its captions
            String photoPath = ExifInfoProvider.getOriginPath(this);
            ColorwalkHelper.applyToColorwalkConfig(photoPath, config);
            FilmBorderHelper.prepareFilmForEdit(config);
            // add border
            String path = buildBorderPath(config.getTypeId(), config);
            borderController.prepareBorder(path, config);
            PositionInfo contentFrame = borderBean.mContentFrame;
            int containerW = (int) (contentFrame.mWidth * renderCanvasW);
            int containerH = (int) (contentFrame.mHeight * renderCanvasH);
            borderController.bindContainer(outerBorderContainer, containerW, containerH);
            borderController.needsLayout = false;
            borderController.updateRatio(tempBorderIndex);
            // Redrawn only once the container has a size, so the GL frame picks up the laid-out
            // border.
            this.runWhenOuterBorderContainerReady((w, h) -> glView.requestRender());
            requestBorderCopywriting(config, photoPath);
        } else
        {
            glView.getPreviewRender().setBorder(borderBean, borderController, currentTheme, false);
            if (!applyBorderToView)
            {
                glView.requestRender();
            }

            // isNewBorder records the route taken; submitImport pre-renders only configs marked
            // new.
            config.setIsNewBorder(false);
        }

        PositionInfo outerContentFrame = borderBean.mContentFrame;
        if (outerContentFrame != null && outerContentFrame.mWidth > 0 && outerContentFrame.mHeight > 0)
        {
            PreviewRenderer renderer = glView.getPreviewRender();
            renderer.contentFrame.get();
            renderer.contentFrame.get();
        }
    }

    /**
     * A colour-walk border without its sign text, or a film border with the default captions, gets them written by
     * the server about the photo (uploaded first): colour-walk in the device's language, film in Chinese with the
     * English caption translated from it (in English only oversea). The border is laid again with them.
     */
    public final void requestBorderCopywriting(final FittingConfig config, String photoPath)
    {
        final boolean film = FilmBorderHelper.isFilm(config);
        // Leaves the border alone when there is no photo, when a film border's Chinese caption
        // already differs from the default, or when a non-film config is not colour-walk or
        // already has AI text.
        if (TextUtils.isEmpty(photoPath) || (film
                ? !FilmBorderHelper.DEFAULT_CHINESE_CAPTION.equals(FilmBorderHelper.getChineseCaptionText(config))
                : !ColorwalkHelper.isColorwalk(config) || ColorwalkHelper.getExistingAiCopywritingText(config) != null))
        {
            return;
        }
        final String language = !film ? Locale.getDefault().getLanguage() : CameraOverseaUtils.isOverseaVersion() ? "en" : "zh";
        // Credential request for the border's model on an IO thread, upload from the main thread,
        // copywriting call on IO, result on main; a failed upload becomes an error, and errors are
        // only logged. The subscription is kept in disposables.
        disposables.add(RetrofitClient.instance.create(AIFilterService.class).getOSSAuth(film ? "movie_frame" : "colorwork")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new OssUploadFunction(this, OssUploader.getInstance(), photoPath))
                .observeOn(Schedulers.io())
                .flatMap(upload -> {
                    if (!(upload instanceof OssUploadResult.Success)) {
                        return Observable.error(new IllegalStateException("upload failed"));
                    }
                    CopywritingRequest request = new CopywritingRequest(((OssUploadResult.Success) upload).getObjectKey(), language);
                    return film ? RetrofitClient.instance.create(FilmCopywritingService.class).requestCopywriting(request)
                            : RetrofitClient.instance.create(ColorwalkCopywritingService.class).requestCopywriting(request);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A response without data yields null text, passed on as is. Chinese film text
                    // becomes the Chinese caption and is sent for translation; oversea film text
                    // becomes the English caption.
                    String text = response.getData() == null ? null : response.getData().text;
                    if (!film) {
                        ColorwalkHelper.applyAiCopywritingText(config, text);
                    } else if ("zh".equals(language)) {
                        FilmBorderHelper.applyGeneratedCaptions(config, text, null, true);
                        translateFilmCaption(config, text);
                    } else {
                        FilmBorderHelper.applyGeneratedCaptions(config, null, text, true);
                    }
                    layBorderAgain(config);
                }, e -> Logger2.w(TAG, "requestBorderCopywriting failed: " + e, null)));
    }

    /** The film border's English caption, translated from its Chinese one. */
    private void translateFilmCaption(final FittingConfig config, String chineseText)
    {
        if (TextUtils.isEmpty(chineseText))
        {
            return;
        }
        // Empty Chinese text is not translated; the translated caption is written in and the
        // border laid again.
        disposables.add(RetrofitClient.instance.create(FilmCopywritingService.class)
                .translate(new TranslateRequest(chineseText, "en"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    FilmBorderHelper.applyTranslatedEnglishCaption(config,
                            response.getData() == null ? null : response.getData().text, true);
                    layBorderAgain(config);
                }, e -> Logger2.w(TAG, "translateFilmCaption failed: " + e, null)));
    }

    /** The border in use is laid out again (its texts changed) and drawn. */
    private void layBorderAgain(FittingConfig config)
    {
        // Identity check: text arriving for a config no longer in use is dropped, as is any
        // arriving after finish.
        if (borderController.fittingConfig == config && !isFinishing())
        {
            borderController.updateRatio(borderIndex);
            this.runWhenOuterBorderContainerReady((w, h) -> glView.requestRender());
        }
    }

    public final void fadeInIndicator(int index)
    {
        // Runs only for the current load token and while not busy, and only animates an indicator
        // already visible, over 220 ms to full opacity.
        if (this.isBusy || !isPositionActive(index))
        {
            return;
        }

        View indicator = indicatorView;

        if (indicator != null)
        {
            if (indicator.getVisibility() != View.VISIBLE) return;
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
        uiHandler.removeCallbacks(frameCallback);

        View indicator = indicatorView;

        // Fades a visible indicator to transparent over 220 ms and then runs the end action; the
        // pending frame callback is removed first.
        if (indicator != null && indicator.getVisibility() == View.VISIBLE)
        {
            indicator.animate().cancel();
            indicator.animate().alpha(0.0F).setDuration(220L).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(new ActivityAction(this, 1)).start();
        }
    }

    public final void updateShowOriginState()
    {
        Photo photo = getCurrentPhoto();
        // No effect gives a half-transparent reset control and a disabled show-origin icon; the
        // reset click checks that alpha and does nothing below 0.99.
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
        // The secondary player is used only while adjusting and only when it exists; otherwise the
        // main one, which may be null.
        return (!isAdjusting || this.secondaryPlayer == null) ? this.exoPlayer : this.secondaryPlayer;
    }

    public final void submitEffectTask()
    {
        // Queues one effect task for the current photo. With a border resource path, a theme
        // entity is needed for its effect path, otherwise nothing is queued. Parameters are a
        // snapshot from buildRenderParams.
        String themeKey = glView.getPreviewRender().getThemeKey(currentTheme);
        String outPath = null;
        if (!TextUtils.isEmpty(borderController.resPath))
        {
            if (currentEffectInfo == null || currentEffectInfo.mThemeEntity == null)
            {
                return;
            }
            outPath = currentEffectInfo.mThemeEntity.getEffectPath();
        }
        String photoPath = getCurrentPhoto().path;

        RenderParams renderParams = buildRenderParams();

        EffectExecutor executor = this.effectExecutor;

        ExecutorService executorService = executor.getExecutor();
        EffectTask task = new EffectTask(executor, photoPath, themeKey, outPath, renderParams);
        ((ThreadPoolExecutor) executorService).execute(task);
    }

    public final float[] calcPreviewSize(int videoWidth, int videoHeight)
    {
        // Fits the render output's aspect into the given box. With output 1080x1920 (0.5625) and
        // box 1080x1440 (0.75) the box is wider, so the result is 810x1440; a 1:1 output in a
        // 1080x1920 box gives 1080x1080. Non-positive box sizes give at least 1 per side, and a
        // missing renderer, unknown output or non-finite ratio returns the box.
        if (videoWidth <= 0 || videoHeight <= 0 || glView == null)
            return new float[]{Math.max(1, videoWidth), Math.max(1, videoHeight)};

        PreviewFilterGLSurfaceView renderer = glView;

        PreviewRenderer previewRender = renderer.getPreviewRender();
        if (previewRender == null)
            return new float[]{videoWidth, videoHeight};

        int viewW = previewRender.getRenderTarget().outputSize.getWidth();
        int viewH = previewRender.getRenderTarget().outputSize.getHeight();
        if (viewW <= 0 || viewH <= 0)
            return new float[]{videoWidth, videoHeight};

        float sizeRatio = viewW * 1.0F / viewH;
        float videoRatio = videoWidth * 1.0F / videoHeight;

        if (!Float.isFinite(sizeRatio) || !Float.isFinite(videoRatio))
            return new float[]{videoWidth, videoHeight};

        return (sizeRatio > videoRatio) ? new float[]{videoWidth, videoWidth / sizeRatio} : new float[]{videoHeight * sizeRatio, videoHeight};
    }

    public final void updateNavArrowAlpha()
    {
        // Undo is on when the item's undo stack holds more than one entry, since the bottom entry
        // is the starting state; redo is on when the redo stack is not empty. 255 is full opacity
        // and 51 about 20%.
        LinkedList records = cacheHelper.pages;
        int undoIndex = currentIndex;
        leftNavIcon.setImageAlpha(undoIndex >= 0 && undoIndex < records.size()
                && ((EditHistory.PageHistory) records.get(undoIndex)).undoStack.size() > 1 ? 255 : 51);
        int redoIndex = currentIndex;
        redoIcon.setImageAlpha(redoIndex >= 0 && redoIndex < records.size()
                && !CollectionUtils.isEmpty(((EditHistory.PageHistory) records.get(redoIndex)).redoStack) ? 255 : 51);
    }

    /**
     * Run once all pre-import border renders are done, or at once when there are none.
     */
    public interface CompletionCallback
    {
        void onComplete();
    }

    public final float getAspectRatio(int rawW)
    {
        // Height over width for layout: a non-default out border's content frame wins, e.g. 0.8
        // over 0.9 gives 0.89; otherwise the ratio for a positive index from RatioUtils; -1 when
        // neither applies, which callers treat as unknown by checking > 0.
        return outBorder != null && outBorder.isNotDefaultVersion() && outBorder.mContentFrame != null && outBorder.mContentFrame.mWidth > 0 ? outBorder.mContentFrame.mHeight / outBorder.mContentFrame.mWidth : rawW > 0 ? RatioUtils.getRatio(rawW, 2, false) : -1F;
    }

    public final void setSoundEnabled(boolean enable)
    {
        // Volume 1 or 0 goes to both players and the icon follows; soundEnabled itself is changed
        // only by the volume click.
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
        // Pan only when zoomed beyond 1.001, so an unzoomed preview cannot be dragged off centre.
        boolean canPan = zoomLayout.getZoom() > baseZoom + 0.001F;
        zoomLayout.setHorizontalPanEnabled(canPan);
        zoomLayout.setVerticalPanEnabled(canPan);
    }


    public final Photo getCurrentPhoto()
    {
        // Throws IndexOutOfBoundsException when currentIndex is outside photos.
        return photos.get(currentIndex);
    }

    /** The picture the GL preview draws: the current media's edit source. */
    @Override
    public final String getEditSource() {
        return getEditSourcePath(getCurrentPhoto(), currentEffectInfo);
    }

    public final void reloadInstallPath()
    {
        // Puts a default theme in place when none is usable and plays its install path in the GL
        // view.
        this.ensureThemeEntity();
        glView.playUrl(currentTheme.getInstallPath(), false);
    }

    public final String buildBorderPath(String typeId, FittingConfig config)
    {
        // An out border gets typeId, an underscore, the photo path and the current millis, so each
        // call yields a new path; without one the type id itself is the path.
        return config.hasOutBorder() ? StringHelper.builder(typeId, "_")
                .append(getCurrentPhoto().path)
                .append(System.currentTimeMillis()).toString() : typeId;
    }

    public ExifInfoProvider fittingProvider;

    public final ExifInfoProvider getFittingProvider()
    {
        // Created lazily with the camera EXIF parameters cached under the header-info key, when
        // present; onDestroy clears and drops it.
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
        // Non-live items: the origin file if it exists, else photo.path. Live items extract the
        // cover from the video on every call; success sets the thumbnail path and records the
        // cover, failure returns the video path.
        if (!photo.isLiveType())
        {
            return !TextUtils.isEmpty(photo.mOriginPath) && new File(photo.mOriginPath).exists()
                    ? photo.mOriginPath : photo.path;
        }
        String videoPath = !TextUtils.isEmpty(photo.mOriginPath) && new File(photo.mOriginPath).exists()
                ? photo.mOriginPath : photo.path;
        String coverPath = LiveCoverUtils.getCoverPath(this.getApplicationContext(), photo.path);
        if (LiveCoverUtils.extractCover(videoPath, coverPath))
        {
            photo.mThumbPath = coverPath;
            generatedCoverPaths.add(coverPath);
            return coverPath;
        }
        StringHelper.logConcat("getLiveCoverPath: extract failed, fallback to videoPath=", videoPath, "ImportEditActivityV2", null);
        return videoPath;
    }
    public HashMap builder;
    public int contentViewHeight;
    public boolean isBorderEnabledFlag;
    public boolean isFinished = false;

    public boolean viewModelEnableState;
    public boolean isImageMode;

    public HashMap stateMap;
    public HashMap extraStateMap;

    public final boolean isPanelVisible() {
        // True while the AI progress panel is showing.
        return aiGeneratingPanel != null && aiGeneratingPanel.getVisibility() == View.VISIBLE;
    }

    public final boolean isFromKnownSource() {
        // These three caller ids open the short layout: cover strip and add entry hidden, bottom
        // margin 0 and a 300.4 dp bottom area.
        return "PreviewFragmentActivity".equals(aiSource)
                || "MediaControlFragment".equals(aiSource)
                || "PhotoSelectionActivity".equals(aiSource);
    }

    // 计算预览内容在可用区域内的缩放比例
    public final float getScale(int bottomHeight) {
        int availableHeight = ScreenUtils2.getScreenHeight() - DensityUtils.dp2px(59.446156F) - bottomHeight;
        int screenWidth = ScreenUtils2.getScreenWidth();
        // Returns the zoom that makes the content fitted in the contentViewHeight box as large as
        // when fitted in the available height. Example: width 1080, available 1500,
        // contentViewHeight 1200, output aspect 0.75: target 1080x1440, current 900x1200, scales
        // 1.2 and 1.2, result 1.2. Any unusable size returns 1.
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
                PreviewRenderer previewRender = glView.getPreviewRender();
                float contentRatio = previewRender.getImageInfo().size.getWidth() * 1.0F
                        / previewRender.getImageInfo().size.getHeight();
                // contentRatio only guards against an image with no size; it does not enter the
                // result.
                if (contentRatio <= 0.0F) {
                    Logger2.i("ImportEditActivityV2", "getScale contentRatio : " + contentRatio + ", viewRatio = " + viewRatio, null);
                    return 1.0F;
                }
                Logger2.i("ImportEditActivityV2", "getScale contentRatio : " + contentRatio + ", viewRatio = " + viewRatio, null);
                if (!(viewContentWidth <= 0.0F) && !(viewContentHeight <= 0.0F)) {
                    float scaleX = targetWidth / viewContentWidth;
                    float scaleY = targetHeight / viewContentHeight;
                    if (Float.isFinite(scaleX) && Float.isFinite(scaleY)) {
                        return Math.min(scaleX, scaleY);
                    }
                }
            }
        }
        return 1.0F;
    }

    public final void applyFitting(Map<String, FittingConfig> map, boolean reapply, Runnable runnable, boolean immediate) {
        Logger2.d("ImportEditActivityV2", "handleApplyFitting: mapSize=" + (map != null ? map.size() : "null") + ", keys=" + (map != null ? map.keySet() : "null"));
        // Wraps the work in a task run on the main thread, inline if already there. In video mode,
        // with both an info and a theme, it is dropped while the info's media ratio is still 0;
        // handleVideoSizeChanged stores the ratio and calls this again.
        ImportEditActivityV2$ApplyFittingTask task = new ImportEditActivityV2$ApplyFittingTask(this, map, reapply, immediate, runnable);
        if (!isImageMode) {
            MediaEffectInfo info = currentEffectInfo;
            if (info != null && currentTheme != null && info.mMediaRatio == 0) {
                Logger2.w("ImportEditActivityV2", "handleApplyBorder mMediaRatio == 0", null);
                return;
            }
        }
        this.runOnUiThread(task);
    }

    public final void handleMediaChanged(int position) {
        Logger2.d("ImportEditActivityV2", "handleMediaChanged position = " + position);
        // Makes position the selected item and rebuilds the preview for it. Adjust mode is left
        // first so the secondary player and its surface are gone before the new item loads.
        releaseAiTimer();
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
        int previous = currentIndex;
        currentIndex = position;
        Photo photo = photos.get(position);
        // The photo time, normalised to milliseconds, is what time-mark borders print for this
        // item.
        getFittingProvider().setPhotoTime(normalizeTimestamp(photo));
        // Live press-to-play is on for live items only outside image mode; the live-static flag is
        // reset only outside image mode too.
        if (isImageMode) {
            isBorderEnabled = false;
        } else {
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
            glView.getPreviewRender().queueTask(new ZoomResetTask(this));
        }

        MediaEffectInfo info = (MediaEffectInfo) effectInfoMap.get(photo.path);
        currentEffectInfo = info;
        ThemeEntity theme = null;
        if (info != null) {
            theme = info.mThemeEntity;
            if (!isImageMode) {
                // A measured ratio stored on the info brings back the item's border layout ratio;
                // 0 keeps the previous one.
                int ratio = info.mMediaRatio;
                if (ratio > 0) {
                    borderIndex = ratio;
                }
            }
        } else {
            // No info: the default theme goes into the renderer, while currentTheme is set to null
            // on the next line.
            reloadInstallPath();
        }
        currentTheme = theme;

        BorderHelper helper = this.borderController;
        MediaEffectInfo curr = currentEffectInfo;
        long timeMark;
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
        // This class only ever sets isImageMode to true; once an image has switched it on, later
        // items also take this branch and the player is released only that first time.
        if (image) {
            if (!isImageMode) {
                isImageMode = true;
                releaseVideoPlayer();
                clearPreviewSurface();
                glView.setPictureMode(true);
                glView.setImageRenderResProvider(new ImageRenderResProvider(this));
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
            // An item with a video transition keeps its current drawing; otherwise the picture is
            // refreshed, and when no theme path exists the edit source is drawn into a visible
            // back image and the pending-image check is skipped.
            if (videoInfo == null || !videoInfo.hasVideoTransitionInfoMap()) {
                BaseResEntity theme1 = currentTheme;
                boolean render;
                if (theme1 == null || TextUtils.isEmpty(theme1.getInstallPath())) {
                    reloadInstallPath();
                    if (backImage.getVisibility() == View.VISIBLE) {
                        Glide.with(this).load(getEditSourcePath(photo, currentEffectInfo)).into(backImage);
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
            glView.getPreviewRender().setThemePath(currentTheme.getInstallPath());

            String path = getEditSourcePath(photo, currentEffectInfo);
            // An existing player is reused by swapping its media item; with live press-to-play it
            // waits paused at 0, otherwise it plays from 0.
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

        // Spinner only when the renderer still has an image source waiting.
        if (checkPendingImage && glView.getPreviewRender().imageTask.pendingSource != null) {
            showLoading();
        }

        // The edit dialog is resynced only on a real change of position; its tabs lock when the
        // item has a transition and the first item was not a video.
        if (previous != position && photoEditDialog instanceof ImportPhotoEditDialogFragment) {
            MediaEffectInfo effectInfo = currentEffectInfo;
            ThemeEntity dialogTheme = null;
            if (effectInfo != null) {
                dialogTheme = effectInfo.mThemeEntity;
            }
            if (dialogTheme != null) {
                filterKey = dialogTheme.getKey();
            }
            androidx.paging.AppHelpers.logDebug("[FilterSync] handleMediaChanged: 同步滤镜到 SimpleThemesResourceFragment, filterKey=", filterKey, "ImportEditActivityV2");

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
        // The border update runs on the main thread through UpdateBorderTask; config must be
        // non-null, since it is read for the log line.
        ImportEditActivityV2$UpdateBorderTask task = new ImportEditActivityV2$UpdateBorderTask(this, typeId, config);
        this.runOnUiThread(task);
    }

    public final void handleVideoSizeChanged(String videoPath, VideoSize size, boolean skipIfSame, boolean applyNow) {
        // RatioUtils fits the decoded size to a supported ratio, which becomes the render content
        // size, the render size on the GL thread and, with applyNow, the viewport at once; the
        // ratio index becomes borderIndex and is stored with the raw size on the item's info.
        if (size != null) {
            if (size.width > 0) {
                if (size.height > 0) {
                    ControlLog.log(LogMessageBuilder.begin("handleVideoSizeChanged path=", videoPath, ", size=").append(size.width).append("x"),
                            size.height, "ImportEditActivityV2");
                    SizeRatio sizeRatio = RatioUtils.fitRatio(size.width, size.height, RatioUtils.DEFAULT_TYPE);
                    PreviewRenderer renderer = glView.getPreviewRender();
                    renderer.setContentSize(sizeRatio.mWidth, sizeRatio.mHeight);
                    int renderWidth = sizeRatio.mWidth;
                    int renderHeight = sizeRatio.mHeight;
                    glView.queueEvent(new RenderSizeTask(renderer, renderWidth, renderHeight));
                    if (applyNow) {
                        renderer.updateViewport(renderWidth, renderHeight);
                    }
                    borderIndex = sizeRatio.mRatio;
                    runOnUiThread(new RefreshUiTask(this));
                    // contentSize and bottomOffset receive the raw width and height.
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
                    // Same path as last time with skipIfSame: sizes are updated but fitting is not
                    // re-applied. Otherwise the path is remembered and fitting re-applied, or with
                    // no info the re-fit task runs on the item container (applyNow) or the frame
                    // is only redrawn.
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
                                fittingConfigMap = new HashMap<>();
                            }
                            Runnable onComplete = new FittingReapplyTask(this, renderer, renderWidth, renderHeight, applyNow);
                            this.applyFitting(fittingConfigMap, true, onComplete, false);
                        } else if (applyNow) {
                            itemContainer.post(new FittingReapplyTask(this, renderer, renderWidth, renderHeight, true));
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

    public final void initPlayerForCurrentPhoto() {
        Photo photo = getCurrentPhoto();
        // Builds a paused player at 0 for a video or live item from its edit source and does
        // nothing for pictures. Unlike initPlayerWithPath it does not release an existing
        // exoPlayer first.
        if (photo.isVideoType() || photo.isLiveType()) {
            isMuted = true;
            String path = getEditSourcePath(photo, (MediaEffectInfo) effectInfoMap.get(photo.path));
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(path));
            ExoPlayer player = new ExoPlayer.Builder(getApplicationContext()).build();
            player.setMediaItem(mediaItem);
            player.setPlayWhenReady(false);
            player.prepare();
            player.seekTo(0L);
            setPlayIcon(false);
            glView.setPlayer(player);
            player.addAnalyticsListener(new PlayerAnalyticsListener(this));
            player.addListener(new ImportEditActivityV2$PlayerStateListener(player, this, path));
            player.setSeekParameters(SeekParameters.EXACT);
            exoPlayer = player;
            isExporting = false;
            setSoundEnabled(false);
        }
    }

    @Override
    public final void goBuyVip(String from) {
        try {
            // Opens the purchase screen with request code 52, the same code the save button uses;
            // navigation errors are printed and ignored.
            ARouter.getInstance().build("/preview/VIP_BUY").withString("key_from", from)
                    .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in,
                    com.renvizo.base.R.anim.kapi_slide_left_out).navigation(this, 52);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleGoCameraUI() {
        super.handleGoCameraUI();
        // While an import started by submitImport is running, leaving for the camera cancels it.
        if (isFromCamera) {
            ImportEditViewModel model = viewModel;
            if (model != null) {
                model.importExecutor.cancel();
            }
        }
    }

    public final void loadImage(int position, @Nullable String imagePath, boolean loadFirstFrame) {
        // Nothing is loaded when busy, when the token is stale, or without an indicator view; an
        // empty path only fades the indicator in.
        if (!this.isBusy && isPositionActive(position) && indicatorView != null) {
            if (TextUtils.isEmpty(imagePath)) {
                fadeInIndicator(position);
                return;
            }
            RequestBuilder<Drawable> loadConfig = Glide.with(this).load(imagePath);
            // For videos Glide decodes a frame at time 0 rather than the decoder's default frame.
            if (loadFirstFrame) {
                RequestOptions frameOption = RequestOptions.frameOf(0L);
                frameOption.set(VideoDecoder.FRAME_OPTION, 2);
                loadConfig = loadConfig.apply(frameOption);
            }

            File file = new File(imagePath);
            // The cache key includes the file's modification time, so a file rewritten at the same
            // path is loaded again rather than taken from cache; a missing file uses the current
            // time, giving a fresh key each call.
            long lastModified = file.exists() ? file.lastModified() : System.currentTimeMillis();
            loadConfig.signature(new ObjectKey(imagePath + "_" + lastModified)).fitCenter()
                    .listener(new LoadImageCallback(this, position)).into(indicatorView);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // While frozenUi is set, which happens once saving starts, every touch is swallowed.
        if (this.frozenUi) {
            Logger2.d("ImportEditActivityV2", "mFrozenUI  ");
            return true;
        }

        // 缩放时单击退出
        if (zoomLayout != null && zoomLayout.getZoom() > 1.001f) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();
                    downTimeMillis = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getRawX() - downRawX;
                    float dy = ev.getRawY() - downRawY;
                    long elapsed = System.currentTimeMillis() - downTimeMillis;
                    // A tap is movement under 30 px (900 is 30 squared) within 300 ms; it animates
                    // the zoom back to baseZoom. The event still goes to super, so the views below
                    // see it too.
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
                // The first format reported ends the loading spinner, and its frame rate goes to
                // the renderer as an int, so 29.97 becomes 29.
                Logger2.d("ImportEditActivityV2", "onVideoInputFormatChanged frameRate = " + format.frameRate);
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        loadingView.stopLoading();
                    }
                });
                glView.getPreviewRender().frameRate = (int) format.frameRate;
            }
        });

        // 设置播放器监听
        player.addListener(new ImportEditActivityV2$PlayerStateListener(player, this, videoPath));
        player.setSeekParameters(SeekParameters.EXACT);
        exoPlayer = player;
        isExporting = false;
        setSoundEnabled(false);
    }

    public static final int DEFAULT_STATE = 0;
    public CallbackRegistry callbackRegistry;
    public View mBottomBar;
    public EditActionRunnable pendingCallback;
    public String fromPage;
    public String selectedThemeKey;
    public View guideView;
    public TextView tipsText;
    public ImageView tipsIcon;
    public boolean released;
    public String taskId;
    public boolean hasAppliedEffect;
    public OutBorderBean outBorderBean;
    public boolean firstFrameShown;
    public RecyclerView coverList2;
    public int savedWidth;
    public ThemeEntity lastTheme;
    public int playbackState;
    public int savedHeight;
    public ImageView guideImage;
    public boolean firstLoad = true;
    public final EditActionRunnable defaultCallback = new EditActionRunnable(this, 0);
    public boolean isLiveMode;
    public HashMap taskCache;
    public int retryCount;
    public int currentMediaType;
    public boolean soundEnabled;

    /**
     * Wires every control; it also creates the cover executor at the end, so covers render only
     * after this has run.
     */
    @Override
    public final void initListener() {
        // ================= 1. 基础交互事件 =================
        // 点击预览区域：切换底部进度栏显示/隐藏
        glContainer.setOnClickListener(v -> {
            // Tapping the preview toggles the time row between VISIBLE and INVISIBLE, so it keeps
            // its space.
            seekbarLayout.setVisibility(seekbarLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        });

        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            if (ClickUtils.isFastDoubleClick()) return;
            onBackPressed();
            applog.AppLogger.trackEvent("Edit_Page_back");
        });

        // 播放/暂停控制
        controlButton.setOnClickListener(v -> {
            // In adjust mode the button drives the secondary player, otherwise the main one.
            // Pausing requests a render so the paused frame is drawn, and an ended video is
            // rewound before playing again.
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
                        glView.requestRender();
                    } else {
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
            soundEnabled = !soundEnabled;
            setSoundEnabled(soundEnabled);
        });

        // 按住预览区域时显示原图，松开后恢复效果
        effectListener = (v, event) -> {
            // Press shows the original and release brings the effect back. Cases in order: a
            // transition video is paused, the GL container widened to screen width and contentSize
            // tall, and the original drawn with Glide; a picture with an AI result swaps in the
            // original image; anything else switches the renderer. Release undoes the same case,
            // restoring the saved size when one was recorded. Every event returns true so the
            // release is always received.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!pictureMode) {
                        MediaEffectInfo item = currentEffectInfo;
                        if (item != null && item.getVideoTransitionKey() != null) {
                            if (exoPlayer != null) {
                                exoPlayer.setPlayWhenReady(false);//暂停播放
                            }
                            savedWidth = glContainer.getLayoutParams().width;
                            savedHeight = glContainer.getLayoutParams().height;
                            ViewGroup.LayoutParams layoutParams = glContainer.getLayoutParams();
                            layoutParams.width = ScreenUtils2.getScreenWidth();
                            layoutParams.height = contentSize;
                            glContainer.setLayoutParams(layoutParams);
                            glView.setVisibility(View.INVISIBLE);
                            Photo photo = getCurrentPhoto();
                            String path = photo.mOriginPath;
                            if (TextUtils.isEmpty(photo.mOriginPath)) path = photo.path;
                            Glide.with(this).load(path).into(backImage);
                            backImage.setVisibility(View.VISIBLE);
                            return true;
                        }
                    }
                    if (pictureMode) {
                        MediaEffectInfo item = currentEffectInfo;
                        if (item != null && item.hasAIEffect()) {
                            Photo photo = getCurrentPhoto();
                            String path = photo.mOriginPath;
                            if (TextUtils.isEmpty(photo.mOriginPath)) path = photo.path;
                            Glide.with(this).load(path).into(backImage);
                            backImage.setVisibility(View.VISIBLE);
                            glView.setVisibility(View.INVISIBLE);
                            return true;
                        }
                    }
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
        if (null != bubbleView) {
            bubbleView.setOnTouchListener(effectListener);
        }

        timeBar.addListener(new CustomTimeBar.ScrubListener() {
            @Override
            public void onScrubStart(CustomTimeBar bar, long position) {
                // Scrubbing pauses and seeks the main player only; moves by the user seek live,
                // and a cancelled scrub does not seek at the end.
                if (exoPlayer != null) {
                    exoPlayer.pause();
                }
            }

            @Override
            public void onScrubMove(CustomTimeBar bar, long position, boolean fromUser) {
                if (fromUser && exoPlayer != null) {
                    exoPlayer.seekTo(position);
                }
            }

            @Override
            public void onScrubStop(CustomTimeBar bar, long position, boolean canceled) {
                if (!canceled && exoPlayer != null) {
                    exoPlayer.seekTo(position);
                }
            }
        });
        // ================= 2. 封面列表与核心交互 (Cover & Core) =================
        // 封面切换点击
        coverAdapter.setOnItemClickListener(new ImportEditCoverAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 切换媒体
                handleMediaChanged(position);
                // handleMediaChanged runs first, so onThumbnailClick judges the newly selected
                // item against the GL view's current mode; the spinner starts only on a mode
                // switch and only if it is not already running.
                if (onThumbnailClick(photos.get(position), glView.pictureMode)) {
                    if (loadingView.animator == null || !loadingView.animator.isRunning()) {
                        showLoading();
                    }
                }
            }

            @Override
            public void onItemLongClick(View targetDeleteView) {
                // A single item cannot be deleted, so no bubble appears; otherwise the bubble is
                // centred horizontally on the pressed cover.
                if (photos.size() == 1) {
                    return;
                }
                // 长按显示删除气泡
                bottomBar.setVisibility(View.VISIBLE);
                mBottomBar.setVisibility(View.VISIBLE);

                int[] pos = new int[2];
                targetDeleteView.getLocationInWindow(pos);
                final int widthR = bottomBar.getWidth() / 2;
                int finalX = pos[0] + (targetDeleteView.getWidth() / 2);

                bottomBar.setTranslationX(finalX - widthR);
            }
        });
        coverAdapter.onOrderChanged = this::onCoverListChanged;

        // 应用全局 Apply All 按钮
        applyAllLayout.setOnClickListener(v -> {
            // Acts only while apply-all is enabled (alpha 1 versus 0.3 from updateApplyAllState).
            // Every other entry already in effectInfoMap gets a copy of the current effect built
            // over its old info, and the old info then copies its own non-effect fields into it;
            // items without an entry are not touched.
            if (!(applyAllText.getAlpha() < 0.98f) && currentIndex < photos.size()) {
                Photo currentPhoto = getCurrentPhoto();
                if (null != currentEffectInfo && (currentEffectInfo.hasAIEffect() || currentEffectInfo.hasVideoTransitionInfoMap())) {
                    ToastUtils.show(getString(R.string.common_apply_all_tips), Toast.LENGTH_SHORT, DensityUtils.dp2px(this, 96.0f), Gravity.TOP);
                } else {
                    ToastUtils.show(getString(R.string.preview_effect_applied), Toast.LENGTH_SHORT, DensityUtils.dp2px(this, 96.0f), Gravity.TOP);
                }
                Set entrySet = effectInfoMap.entrySet();
                applog.AppLogger.info("ImportEditActivityV2", "mPreviewMap size = " + effectInfoMap.size(), null);
                for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (currentPhoto.path.equals(entry.getKey())) {
                        continue;
                    }
                    MediaEffectInfo oldItem = (MediaEffectInfo) entry.getValue();

                    MediaEffectInfo item = currentEffectInfo.copyEffectWhenApplyAll(null, oldItem);
                    item.mApplyAllStatus = false;
                    if (null != oldItem) {
                        oldItem.copyToExcludeEffect(item);
                    }
                    effectInfoMap.put((String) entry.getKey(), item);
                    applog.AppLogger.info("ImportEditActivityV2", "handleApplyAll hasOutBorder" + item.hasOutBorder(null), null);
                }
                refreshAfterApplyAll();

                // Each other item gets a history entry of type 0, unless the source has only an
                // out border and the target has a transition; nothing is recorded when the current
                // item itself has a transition and only an out border.
                if (currentEffectInfo == null || !currentEffectInfo.hasVideoTransitionInfoMap() || !currentEffectInfo.onlyHasOutBorder()) {
                    MediaEffectInfo sourceInfo = currentEffectInfo;
                    int currentPos = currentIndex;
                    List<Photo> currentPhotoList = photos;
                    EditHistory currentHelper = cacheHelper;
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
            applog.AppLogger.trackEvent("Edit_Page_AllApply_click");
        });
        // ================= 3. 顶部/底部全局功能 =================
        // 提交/保存按钮
        findViewById(R.id.ivSave).setOnClickListener(v -> {
            if (ClickUtils.isFastDoubleClick()) return;
            HashMap map = new HashMap();
            map.put("deviceId", DeviceIdUtils.getDeviceId());
            map.put("isVip", TokenRequest.isVip() ? "true" : "false");
            applog.AppLogger.trackEventWithParams("KAPI_NotProUploadApply", map);
            // A theme needing membership sends a non-member to the purchase screen with request
            // 52, and nothing is saved.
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
                    if (TextUtils.isEmpty(editSourcePath) || !applog.LogUtils.fileExists(editSourcePath)) {
                        // 转场文件不在了，清除转场信息
                        item.clearVideoTransitionInfo();
                        item.setCurrentEditPath(null);
                        continue;
                    }
                    item.setCurrentEditPath(editSourcePath);
                    photo.type = "video";
                    if (photo.duration <= 0) {
                        photo.duration = (long) (VideoUtils.getDuration(editSourcePath) / 1000.0f);
                    }
                }
            }

            //-----timemark自定义时间值 透传下去
            for (Photo photo : photos) {
                // The theme is copied before the custom time mark is set, so a theme shared by
                // several items is not changed for the others.
                MediaEffectInfo effect = (MediaEffectInfo) effectInfoMap.get(photo.path);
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
                    String livePhotoFirstFramePath = LiveCoverUtils.getCoverPath(getApplicationContext(), photo.path);
                    if (photo.isLiveType() && !TextUtils.isEmpty(thumbPath) && thumbPath.equals(livePhotoFirstFramePath) && !coverList.contains(thumbPath)) {
                        coverList.add(thumbPath);
                    }
                    cacheMap.put(photo.path, photo.mOriginPath);
                }
            }

            if (effectInfoMap == null || effectInfoMap.isEmpty()) {
                submitImport();
                return;
            }

            List<EditEffectEntity> updateList = new ArrayList<>();
            List<EditEffectEntity> insertList = new ArrayList<>();
            List<Photo> insertPhotos = new ArrayList<>();
            List<Long> allDeleteEditIds = new ArrayList<>();

            try {
                // Only pictures with an info are stored as edit records: updated when overwriting
                // an existing record, inserted otherwise. Video and live items, and pictures
                // without an info, have any old record id queued for deletion and reset to 0.
                for (Photo photo : photos) {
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
                    if (isEditMode && photo.editId > 0) {
                        updateList.add(entity);
                    } else {
                        insertList.add(entity);
                        insertPhotos.add(photo);
                    }
                }

                if (updateList.isEmpty() && insertList.isEmpty() && allDeleteEditIds.isEmpty()) {
                    submitImport();
                } else {
                    // Pending work runs as a chain: update, then insert, then delete, then the
                    // callback; with nothing pending the import starts directly. Only Error is
                    // caught around it.
                    EditActionRunnable callback = new EditActionRunnable(this, 3);
                    androidx.camera.core.UiTaskRunnable deleteRunnable = new androidx.camera.core.UiTaskRunnable(this, 6, allDeleteEditIds, callback);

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
                applog.AppLogger.error("ImportEditActivityV2", error, null);
            }
        });
        // 重置按钮
        mPreviewContainer.setOnClickListener(v -> {
            // Reset stores null for the item, sets the default theme and a fresh info, redraws,
            // and records a type 0 history step; the 0.99 alpha check keeps it from running when
            // there is no effect.
            if (ClickUtils.isFastDoubleClick()) return;
            if (mPreviewContainer.getAlpha() < 0.99f) return;
            Photo photo = getCurrentPhoto();
            effectInfoMap.put(photo.path, null);
            currentTheme = ThemeEntity.createDefaultTheme();
            currentEffectInfo = new MediaEffectInfo();
            // 重置后刷新预览并记录历史
            glView.getPreviewRender().refreshEffect();
            glView.requestRender();
            applyEffect(0);
            updateApplyAllState();
            syncFilterToFragment(this);
        });

        // 监听数据加载结果
        viewModel.photosLiveData.observe(this, new Observer<List<Photo>>() {
            @Override
            public void onChanged(List<Photo> photos) {
                // Import result: the dialog closes and one MediaEntity is built per returned photo
                // that has an origin path; photos without one are skipped.
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                ArrayList<MediaEntity> mediaEntities = new ArrayList<>();
                long baseTime = System.currentTimeMillis();
                for (int i = 0; i < photos.size(); i++) {
                    final Photo photo = photos.get(i);
                    String mOriginPath = photo.mOriginPath;
                    if (mOriginPath == null) {
                        continue;
                    }
                    // Edits are looked up by origin path first, then by path.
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
                            thumbnailScaleType = camera.getThumbnailScaleTypeInt();
                            combineStatus = camera.isCombineVideo() ? 1 : 0;
                        }
                    }

                    boolean isVideo = photo.isVideoType();
                    boolean isLive = photo.isLiveType();

                    // 静态模式下的 Live 图按普通图片处理
                    int mediaType;
                    // Media type codes: 3 live, 1 video, 0 picture; a live item saved as a still
                    // counts as 0.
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

                    // Cover choice: picture-to-video themes use the thumbnail only when they
                    // combine video, else none; a live item kept live uses its existing thumbnail;
                    // anything else uses the file itself.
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
                        cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("Building Live MediaEntity: path=").append(originPath)
                                .append(",mFirstFramePath = "), photo.mFirstFramePath, "ImportEditActivityV2", null);
                        if (!TextUtils.isEmpty(photo.mFirstFramePath)) {
                            mediaEntity.setFirstFramePath(photo.mFirstFramePath);
                        }
                    }
                    mediaEntity.setThumbnailScaleType(thumbnailScaleType);
                    mediaEntity.setCombineStatus(combineStatus);
                    mediaEntity.setThemeKey(themeType);

                    // Entity durations are in milliseconds: an unknown duration of a video or live
                    // item is measured from the file, otherwise the stored seconds are multiplied
                    // by 1000.
                    if (photo.duration <= 0 && (photo.isVideoType() || photo.isLiveType())) {
                        mediaEntity.setDuration((long) VideoUtils.getDuration(originPath));
                    } else {
                        mediaEntity.setDuration(photo.duration * 1000L);
                    }
                    mediaEntity.setThemeType(themeType);
                    mediaEntity.setWidth(photo.width);
                    mediaEntity.setHeight(photo.height);
                    mediaEntity.setEditId(photo.editId);
                    // Origin path: a transition item keeps its path; an AI item gets its result
                    // copied to permanent storage under a new name with the old extension and EXIF
                    // from the original, falling back to the origin path when the copy fails; all
                    // others keep their origin path.
                    if (effectInfo != null && effectInfo.getVideoTransitionKey() != null) {
                        mediaEntity.setOriginPath(originPath);
                    } else if (effectInfo != null && effectInfo.hasAIEffect()) {
                        // AI 结果复制到持久目录，作为原图保存
                        String resultLocalPath = effectInfo.getAiLocalPath();
                        String permanentPath = null;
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
                                if (com.renvizo.common.utils.FileUtils.copyFile(sourceFile, destFile, false)) {
                                    applog.AppLogger.info("ImportEditActivityV2",
                                            applog.StringUtils.concat("saveEffectResultToPermanentStorage: ", resultLocalPath, " -> ")
                                                    .append(destFile.getAbsolutePath()).toString(), null);
                                    permanentPath = destFile.getAbsolutePath();
                                } else {
                                    applog.LogUtils.logConcat("saveEffectResultToPermanentStorage: copy failed, source=",
                                            resultLocalPath, "ImportEditActivityV2", null);
                                }
                            }
                        }
                        if (permanentPath != null && !TextUtils.isEmpty(photo.mOriginPath)) {
                            ExifUtils.copyExif(photo.mOriginPath, permanentPath);
                        }
                        mediaEntity.setOriginPath(permanentPath != null ? permanentPath : photo.mOriginPath);
                    } else {
                        mediaEntity.setOriginPath(photo.mOriginPath);
                    }
                    // Capture and edit times use base time plus index, so items keep their order
                    // and never share a time; a photo time of 0 is replaced the same way.
                    mediaEntity.setCaptureTime(baseTime + i);
                    long timeToUse = ImportEditActivityV2.normalizeTimestamp(photo);
                    if (timeToUse <= 0) {
                        timeToUse = baseTime + i;
                    }
                    mediaEntity.setOriginalCaptureTime(timeToUse);
                    mediaEntity.setEditTime(baseTime + i);

                    Map<String, String> aiPlayInfoMap;

                    // Play type: a non-null AI play map, even an empty one, decides alone (3 with
                    // its gameplay id when present); else an AI repair map (3 with its selected
                    // key); else a default or absent theme with a light-leak fitting gives type 2
                    // with a fixed id.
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
                // In overwrite mode an entity whose origin is missing or is one of the old paths
                // gets its original origin back; any original that ends up replaced is added to
                // coverList for deletion.
                if (isEditMode && cacheMap != null) {
                    Map<String, String> replacePathToOriginMap = new HashMap<>();
                    for (Photo photo : photos) {
                        String originalPath = (String) cacheMap.get(photo.mOriginPath);
                        if (originalPath != null) {
                            replacePathToOriginMap.put(photo.path, originalPath);
                        }
                    }
                    for (MediaEntity mediaEntity : mediaEntities) {
                        String currentOriginPath = mediaEntity.getOriginPath();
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
                            applog.AppLogger.info("ImportEditActivityV2", "overwrite: will delete replaced originPath=".concat(replacedPath), null);
                        }
                    }
                }
                // Touches are frozen while the entities are written on IO; the subscriber and
                // error handler take over on the main thread.
                frozenUi = true;
                Single.create(new BuildMediaEntitiesTask(ImportEditActivityV2.this, mediaEntities)).compose(SchedulerTransformer.ioMain)
                        .subscribe(new MediaEntitiesSubscriber(ImportEditActivityV2.this, mediaEntities), new MediaEntitiesErrorHandler(ImportEditActivityV2.this));
            }
        });

        // Progress is remembered even with no dialog open, so a dialog opened later starts at the
        // current value.
        viewModel.progressLiveData.observe(this, progress -> {
            if (progress != null) {
                loadingProgress = progress;
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.updateProgress(progress);
                }
            }
        });

        // 删除按钮
        bottomBar.setOnClickListener(v -> {
            // Delete removes the item and, at the same index, its history page, cover render and
            // adapter item, so index-based lists stay aligned; its edits are removed by path.
            // Selection then moves to the first item and the adapter is rebuilt.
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
                cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("mCurrSelectMediaPos = "), currentIndex,
                        "ImportEditActivityV2", null);
                effectExecutor.removeAt(currentIndex);

                effectInfoMap.remove(removed.path);

                coverAdapter.items.remove(currentIndex);

                handleMediaChanged(0);
                currentIndex = 0;

                // 重置封面列表 Adapter 状态
                int newEffectPosition = coverAdapter.toAdapterPosition(0);
                if (coverAdapter.selectedPosition != newEffectPosition) {
                    coverAdapter.selectedPosition = newEffectPosition;
                }
                coverAdapter.notifyDataSetChanged();
                if (null != coverList2) {
                    coverList2.invalidateItemDecorations();// 重新计算间距，避免 ItemDecoration 缓存了旧位置
                }

                boolean isPictureMode = glView.pictureMode;
                if (onThumbnailClick(getCurrentPhoto(), isPictureMode)) {
                    showLoading();
                }
            }
            applog.AppLogger.trackEvent("Edit_Page_delete_click");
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
            // Undo moves the top entry to redo and applies a copy of the new top, so later edits
            // do not alter the stored history; revertedType says which kind of change is undone.
            if (ClickUtils.isFastClick()) return;

            int position = currentIndex;
            LinkedList pages = cacheHelper.pages;
            boolean needLoading = true;
            EditHistory.EditHistoryEntry undoEntry;
            if (position >= 0 && position < pages.size()) {
                EditHistory.PageHistory pageHistory = (EditHistory.PageHistory) pages.get(position);
                Stack undoStack = pageHistory.undoStack;
                if (undoStack.size() > 1) {
                    applog.AppLogger.debug("EditHistoryManager", "undo size = " + undoStack.size());
                    EditHistory.EditHistoryEntry popped = (EditHistory.EditHistoryEntry) undoStack.pop();
                    pageHistory.redoStack.push(popped);
                    EditHistory.EditHistoryEntry top = (EditHistory.EditHistoryEntry) undoStack.peek();
                    MediaEffectInfo topInfo = top.info;
                    MediaEffectInfo copy = topInfo != null ? topInfo.copy() : null;
                    undoEntry = new EditHistory.EditHistoryEntry(top.type, copy);
                    undoEntry.revertedType = popped.type;
                } else {
                    applog.AppLogger.error("EditHistoryManager", "undo mUndoList null", null);
                    undoEntry = null;
                }
            } else {
                applog.AppLogger.error("EditHistoryManager",
                        applog.LogUtils.concat("undo pos illegal pos = ", position, ", size = ").append(pages.size()).toString(), null);
                undoEntry = null;
            }

            if (undoEntry != null) {
                applog.AppLogger.debug("ImportEditActivityV2", "handleUndo mOperationType = " + undoEntry.revertedType + ",mPictureMode = " + pictureMode + ",mIsLiveMode = " + isLiveMode + ",mIsLiveStaticMode = " + isLiveStatic);
                Photo photo = getCurrentPhoto();
                int operationType = undoEntry.revertedType;
                MediaEffectInfo item = undoEntry.info;

                // 根据撤销的操作类型，恢复到上一步状态
                if (operationType == 0) {
                    if (requiresStaticRender(photo, item)) {
                        restoreLiveMode(photo);
                        backImage.setVisibility(View.GONE);
                    } else if (photo.isOriginLive() && !glView.pictureMode && item != null && (item.hasAIEffect() || (item.hasOutBorder(photo) && !item.hasVideoTransitionInfoMap()))) {
                        restoreToPictureMode();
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
                        restoreToPictureMode();
                    } else {
                        String originType = photo.originType;
                        if (originType == null || !originType.contains("image")) {
                            if (currentEffectInfo != null && currentEffectInfo.hasVideoTransitionInfoMap()) {
                                needLoading = false;
                            } else {
                                restoreToPictureMode();
                            }
                        } else {
                            restoreToPictureMode();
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
            if (position >= 0 && position < pages.size()) {
                EditHistory.PageHistory pageHistory = (EditHistory.PageHistory) pages.get(position);
                Stack<EditHistory.EditHistoryEntry> redoStack = pageHistory.redoStack;
                // Redo moves the top redo entry back onto undo and applies a copy of it; type 0
                // may switch to picture or live first, type 2 only swaps the info, and type 1
                // replays a stored transition through transition video mode.
                if (!redoStack.isEmpty()) {
                    EditHistory.EditHistoryEntry popped = redoStack.pop();
                    ControlLog.logValue(new StringBuilder("redo mOperationType = "), popped.type, "EditHistoryManager");
                    pageHistory.undoStack.push(popped);
                    MediaEffectInfo poppedInfo = popped.info;
                    MediaEffectInfo copy = poppedInfo != null ? poppedInfo.copy() : null;
                    redoEntry = new EditHistory.EditHistoryEntry(popped.type, copy);
                } else {
                    applog.AppLogger.error("EditHistoryManager", "redoList null", null);
                    redoEntry = null;
                }
            } else {
                applog.AppLogger.error("EditHistoryManager",
                        applog.LogUtils.concat("back pos illegal pos = ", position, ", size = ").append(pages.size()).toString(), null);
                redoEntry = null;
            }

            if (redoEntry != null) {

                Photo photo = getCurrentPhoto();
                int operationType = redoEntry.type;
                applog.AppLogger.debug("ImportEditActivityV2", "handleRedo mOperationType = " + operationType + ",mPictureMode = " + pictureMode + ",GL pictureMode = " + glView.pictureMode + ",\nmIsLiveStaticMode = " + isLiveStatic + ",isOriginLive() = " + photo.isOriginLive());
                MediaEffectInfo item = redoEntry.info;

                // 根据重做的操作类型，应用该状态
                if (operationType == 0) {
                    boolean renderModeChanged;
                    currentEffectInfo = item;
                    if (requiresFullRender(photo, item)) {
                        switchLiveToPictureMode();
                        glView.setPictureMode(true);
                        renderModeChanged = true;
                    } else if (!requiresStaticRender(photo, item)) {
                        renderModeChanged = false;
                    } else {
                        restoreLiveMode(photo);
                        glView.setPictureMode(false);
                        renderModeChanged = true;
                    }
                    applyMediaEffect(item, true);
                    if (renderModeChanged) {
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
                    applog.AppLogger.info("ImportEditActivityV2", "getVideoTransitionKey = " + currentEffectInfo.getVideoTransitionKey(), null);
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
        // The executor gets a copy of the paths as they are now; later deletions reach it through
        // removeAt.
        effectExecutor = new EffectExecutor(paths, this, pictureMode);

        effectExecutor.callback = new EffectExecutor.Callback() {
            @Override
            public void onCoverReady(Bitmap bitmap, int index, int version) {
                CoverBitmapTask coverBitmapTask = new CoverBitmapTask(ImportEditActivityV2.this, index, bitmap, version);
                ImportEditActivityV2.this.runOnUiThread(coverBitmapTask);
            }
        };
        if (effectExecutor.mediaPaths != null) {
            ExecutorService service = effectExecutor.getExecutor();
            EffectExecutorTask task = new EffectExecutorTask(effectExecutor);
            ((ThreadPoolExecutor) service).execute(task);
        }
    }
    public View filterPanel;
    public View coverListBg;
    public View maskTrans2;
    public ImageView previewPlaceholder;
    public View maskTrans1;
    @Nullable
    public Disposable mCurrentImageDisposable;
//顶部bar
    public TaskResultResponse currentAiTaskResult;
    public int currentAiTaskId;
    public boolean isCurrentAiGenerated;
    public View effectPanelMask;
//当前时间
    public ImageView liveIcon;
    public View mBubbleView;
    public HashSet itemSet;
    public boolean isLoading;
    public boolean isApplying;
    public Handler handler;

    @Override
    public final void initView() {
        // Reads the extras, opens picked live photos as live, and finishes at once when there is
        // nothing to edit; then binds views, picks the long or short layout, shows the first
        // item's placeholder and starts loading saved edits.
        isCancelled = false;
        SpUtils.init("preview");
        Intent intent = getIntent();
        photos = intent.getParcelableArrayListExtra("mediaList");
        if (photos != null) {
            for (Photo photo : photos) {
                initMediaInfo(photo);
                // originType keeps the type as it stands after live detection, so later type
                // changes, such as a transition item becoming video, do not alter what is
                // reported.
                photo.originType = photo.type;
            }
        }
        aiSource = intent.getStringExtra("caller_id");
        autoSelectLightLeak = intent.getBooleanExtra("auto_select_light_leak", false);
        isEditMode = intent.getBooleanExtra("is_overwrite", false);
        String targetFilterId = intent.getStringExtra("key_target_filter");
        mPendingAiType = intent.getIntExtra("tab_position", -1);
        if (AppUtils.isEmpty(photos)) {
            finish();
            return;
        }
        viewModel = getViewModel(ImportEditViewModel.class);
        ViewGroup contentView = findViewById(R.id.contentView);
        timeBar = findViewById(R.id.timeBar);
        coverListBg = findViewById(R.id.view_cover_list_bg);


        //进度条
        timeBar.setBarHeight(DensityUtils.dp2px(this, 3.1846154F));
        timeBar.setBarHeightDragging(DensityUtils.dp2px(this, 6.3692307F));
        timeBar.setScrubberSize(DensityUtils.dp2px(this, 8.0F));
        timeBar.setScrubberSizeDragging(DensityUtils.dp2px(this, 16.984615F));
        timeBar.setPlayedColor(Color.WHITE);
        timeBar.setUnplayedColor(getResources().getColor(R.color.common_white_15));
        timeBar.setBufferedColor(Color.RED);

        //时间轴相关
        currentTimeText = findViewById(R.id.tvCurrPosition);
        durationLabel = findViewById(R.id.tvDuration);
        controlButton = findViewById(R.id.ivPlayStatus);
        View showOriginLayout = findViewById(R.id.layoutShowOrigin);
        ImageView showOriginIcon = findViewById(R.id.ivShowOrigin);
        coverList2 = findViewById(R.id.rvCoverList);
        ImageView ivReset = findViewById(R.id.ivReset);
        bottomBar = findViewById(R.id.layoutDelete);
        mBottomBar = findViewById(R.id.viewMask);
        mMaskView = findViewById(R.id.viewMask_no_touched);
        maskTrans2 = findViewById(R.id.mask_tans2);
        maskTrans1 = findViewById(R.id.mask_tans1);
        zoomLayout =  findViewById(R.id.zoomLayout);
        itemContainer = findViewById(R.id.itemContainer);
        loadingView =  findViewById(R.id.loading_view);
        backImage =  findViewById(R.id.ivOrigin);
        mPreviewContainer = findViewById(R.id.layoutReset);
        applyAllLayout =  findViewById(R.id.layoutApplyAll);
        applyAllText =  applyAllLayout.findViewById(R.id.tvAllyAll);
        applyAllIcon =  applyAllLayout.findViewById(R.id.ivApplyAll);
        filterPanel =  findViewById(R.id.ivImportAdd);


        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        coverList2.setLayoutManager(linearLayoutManager);
        coverAdapter = new ImportEditCoverAdapter(this, photos);
        coverList2.setAdapter(coverAdapter);

        // 禁用 item 变化动画
        androidx.recyclerview.widget.RecyclerView.ItemAnimator anim = coverList2.getItemAnimator();
        if (anim instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }

        // Cover spacing, side padding and a wider last padding, converted from dp to pixels.
        int spacingPx = DensityUtils.dp2px(this, 10.615385F);
        int paddingPx = DensityUtils.dp2px(this, 15.923077F);
        int lastPaddingPx = DensityUtils.dp2px(this, 42.46154F);


        coverList2.addItemDecoration(new CoverItemDecoration(lastPaddingPx, spacingPx, paddingPx));

        effectPanelMask = findViewById(R.id.mask4EffectPanel);

        glView = findViewById(R.id.glView);
        glView.init();
        // canvasSize and the callback registry are taken from the renderer right after init and
        // kept; the GL view stays GONE until an item is shown.
        canvasSize = glView.getPreviewRender().canvasSize;
        coreHolder = glView.getPreviewRender().callbackRegistry;
        glView.setVisibility(View.GONE);
        volumeIcon = findViewById(R.id.iv_volume);

        bottomView = findViewById(R.id.ll_time_bar);
        seekbarLayout = findViewById(R.id.layout_time_seekbar);
        audioPanel = findViewById(R.id.controlLayout);
        liveIcon = findViewById(R.id.ivLive);
        bottomContainer =  findViewById(R.id.zoomLayoutContainer);

        mBubbleView = findViewById(R.id.layoutShowOrigin_video_mode);
        mOriginIcon = findViewById(R.id.ivShowOrigin_video_mode);


        boolean isKnownSource = isFromKnownSource();
        Photo firstPhoto = photos.get(0);
        boolean isSingleVideo = firstPhoto.isVideoType();
        // Records whether the first item is a video; it picks the picker's limit message and keeps
        // transition tabs unlocked.
        forceSyncFlag = isSingleVideo;
        mediaType = firstPhoto.type;


            // Known callers with a video use the bubble control as the show-origin panel; all
            // others use the layout control.
            if (isKnownSource) {
                if (isSingleVideo) {
                    mBubbleView.setVisibility(View.VISIBLE);
                    showOriginLayout.setVisibility(View.GONE);
                    mPreviewPanel = mBubbleView;
                    originIcon = mOriginIcon;
                } else {
                    mBubbleView.setVisibility(View.GONE);
                    showOriginLayout.setVisibility(View.VISIBLE);
                    mPreviewPanel = showOriginLayout;
                    originIcon = showOriginIcon;
                }
            } else {
                mBubbleView.setVisibility(View.GONE);
                showOriginLayout.setVisibility(View.VISIBLE);
                mPreviewPanel = showOriginLayout;
                originIcon = showOriginIcon;
            }



        int unExpandedHeightPx;
        // Bottom area height: 300.4 dp in the short layout, 362 dp otherwise; the GL container
        // gets the rest of the screen height.
        if (isKnownSource) {
            unExpandedHeightPx = DensityUtils.dpToPx(300.41537F);
            coverList2.setVisibility(View.GONE);
            filterPanel.setVisibility(View.GONE);
            coverListBg.setVisibility(View.GONE);
            maskTrans2.setVisibility(View.GONE);
            maskTrans1.setVisibility(View.GONE);
            //看上去不显示，但是也占位
            applyAllLayout.setVisibility(View.INVISIBLE);
        } else {
            unExpandedHeightPx = DensityUtils.dpToPx(361.98462F);
            coverList2.setVisibility(View.VISIBLE);
            filterPanel.setVisibility(View.VISIBLE);
            maskTrans2.setVisibility(View.VISIBLE);
            maskTrans1.setVisibility(View.VISIBLE);
            coverListBg.setVisibility(View.VISIBLE);
            applyAllLayout.setVisibility(View.VISIBLE);
        }


        if (bottomContainer != null) {
            ViewGroup.LayoutParams layoutParams = bottomContainer.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.bottomMargin = isKnownSource ? 0 : getResources().getDimensionPixelSize(R.dimen.common_58dp);
                bottomContainer.setLayoutParams(marginLayoutParams);
            }
        }


        glContainer = findViewById(R.id.glContainer);
        previewPlaceholder = findViewById(R.id.iv_preview_placeholder);
        int width = ScreenUtils2.getScreenWidth();
        outerBorderContainer = findViewById(R.id.outerBorderContainer);
        int glHeight = ScreenUtils2.getScreenHeight() - unExpandedHeightPx;
        contentSize = glHeight;
        ViewGroup.LayoutParams layoutParams = glContainer.getLayoutParams();
        layoutParams.height = glHeight;
        layoutParams.width = width;
        glContainer.setLayoutParams(layoutParams);

        leftNavIcon = findViewById(R.id.ivUndo);
        redoIcon = findViewById(R.id.ivRedo);
        leftNavIcon.setImageAlpha(51); // 0.2 × 255
        redoIcon.setImageAlpha(51);

        bottomBar2 = findViewById(R.id.iv_top_view);
        // 依据资源ID查找AI预览顶部Bar
        aiTopBar = findViewById(R.id.ai_preview_top_bar);
        // 依据资源ID查找AI不喜欢按钮
        View aiDislikeButton = findViewById(R.id.ai_preview_dislike);
        // 依据资源ID查找AI再生成按钮
        View aiRegenerateButton = findViewById(R.id.ai_preview_regenerate);

        if (aiDislikeButton != null) {
            // 设置AI不喜欢按钮点击监听
            aiDislikeButton.setOnClickListener(new ActivityClickListener(this, 1));
        }
        if (aiRegenerateButton != null) {
            // 设置AI再生成按钮点击监听
            aiRegenerateButton.setOnClickListener(new com.google.android.material.datepicker.IndexedClickListener(this, 10));
        }

        filterPanel.setOnClickListener(v -> openMaterialPicker());

            // 绑定AI生成覆盖层
            aiGeneratingOverlay = findViewById(R.id.ai_generating_overlay);
            // 依据资源ID查找AI生成面板
            aiGeneratingPanel = findViewById(R.id.ai_generating_panel);
            if (aiGeneratingPanel != null) {
                // 绑定进度文本
                aiProgressText = aiGeneratingPanel.findViewById(R.id.tv_ai_generating_progress);
                // 绑定关闭按钮
                aiCloseIcon = aiGeneratingPanel.findViewById(R.id.iv_close);
                // 绑定闪光图标图片视图
                ImageView shandianImageView = aiGeneratingPanel.findViewById(R.id.iv_ai_generating_icon);
                if (shandianImageView != null) {
                    // 加载GIF
                    Glide.with(this).asGif().load(R.drawable.preview_dialog_ai_generating_ai).into(shandianImageView);
                }
                if (aiCloseIcon != null) {
                    // 设置关闭按钮点击监听
                    aiCloseIcon.setOnClickListener(new ActivityClickListener(this, 2));
                }
            }



        // The placeholder starts transparent under a new token: live items load their cover on IO,
        // videos use their own image, thumbnail, first-frame file or a decoded first frame in that
        // order, and pictures load directly.
        if (previewPlaceholder != null && !AppUtils.isEmpty(photos)) {
            activePosition++;
            int loadToken = activePosition;
            Photo previewPhoto = photos.get(0);
            previewPlaceholder.animate().cancel();
            previewPlaceholder.clearAnimation();
            previewPlaceholder.setVisibility(View.VISIBLE);
            previewPlaceholder.setAlpha(0f);
            Glide.with(this).clear(previewPlaceholder);

            if (previewPhoto.isLiveType()) {
                cancelLoading();
                // Load LivePhoto Static Cover
                mCurrentImageDisposable = Single.fromCallable(new LoadPhotoCallable(this, previewPhoto, 0))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new OnLoadSuccessConsumer(this, loadToken), new OnLoadErrorConsumer(this, loadToken, previewPhoto));
            } else if (previewPhoto.isVideoType()) {
                if (previewPhoto.isImageType()) {
                    loadImage(loadToken, previewPhoto.path, false);
                } else if (!TextUtils.isEmpty(previewPhoto.mThumbPath) && new File(previewPhoto.mThumbPath).exists()) {
                    loadImage(loadToken, previewPhoto.mThumbPath, false);
                } else if (!TextUtils.isEmpty(previewPhoto.mFirstFramePath) && new File(previewPhoto.mFirstFramePath).exists()) {
                    loadImage(loadToken, previewPhoto.mFirstFramePath, false);
                } else {
                    loadImage(loadToken, previewPhoto.path, true);
                }
            } else {
                loadImage(loadToken, previewPhoto.path, false);
            }
        }

        try {
            // Saved edits load asynchronously with the target filter and a flag for a requested AI
            // tab; a thrown exception ends the screen through handleLoadFailure.
            boolean hasTabPosition = mPendingAiType > 0 && true;
            EffectMapLoadedCallback loadedCallback = new EffectMapLoadedCallback(0, this, targetFilterId);
            EditEffectRepository.INSTANCE.getMediaEffectInfoMapByPhotos(
                    targetFilterId,
                    hasTabPosition,
                    photos,
                    new EffectMapResultWrapper(loadedCallback, 0)
            );
        } catch (Exception e) {
            logging.AppLogger.logError("ImportEditActivityV2", "loadMediaEffectInfoMapByMediaList failed", e);
            handleLoadFailure();
        }
    }

    /**
     * The edit sheet's transition panel picked a transition for the current media (null: cleared).
     * The transition goes on the media's video (a live photo's or a video's own), which is then
     * played in transition video mode and saved as the media's result; a picture has no video
     * here to carry it. The panel's buttons, off since the pick, come back on.
     */
    public final void applyVideoTransition(String transitionKey) {
        Photo photo = getCurrentPhoto();
        MediaEffectInfo info = currentEffectInfo;
        if (photo != null && info != null) {
            if (transitionKey == null) {
                if (info.hasVideoTransitionInfoMap()) {
                    info.clearVideoTransitionInfo();
                    info.setCurrentEditPath(null);
                    lastEffectValue = null;
                    lastEffectType = null;
                    if (photo.isLiveType()) {
                        restoreLiveMode(photo);
                    }
                }
            } else if (photo.isVideoType() || photo.isLiveType()) {
                lastEffectValue = transitionKey;
                lastEffectType = getEditSourcePath(photo, info);
                // lastEffectType holds the path that switchToTransitionVideoMode plays.
                info.setVideoTransitionInfo(lastEffectValue, lastEffectType);
                switchToTransitionVideoMode();
            } else {
                Logger2.logInfo(TAG, "applyVideoTransition: no video for " + photo.path, null);
            }
            if (photoEditDialog instanceof ImportPhotoEditDialogFragment) {
                ((ImportPhotoEditDialogFragment) photoEditDialog).updateTabLockState(!forceSyncFlag && info.getVideoTransitionKey() != null);
            }
        }
        enableDialogButtons();
    }

    public final void enableDialogButtons() {
        PhotoEditDialogFragment dialog = photoEditDialog;
        // Re-enables the transition panel's buttons when the dialog has one.
        if (dialog instanceof PhotoEditDialogFragment) {
            VideoTransitionParamView transitionParamView = dialog.videoTransitionParamView;
            if (transitionParamView != null) {
                transitionParamView.setButtonsEnabled(true);
            }
        }
    }


    public final void updateApplyAllState() {
        // Apply-all is enabled (alpha 1) only when the current info has an effect on this item,
        // and the flag is stored on the info; the undo arrow is set fully opaque and the reset
        // control refreshed.
        Photo currentPhoto = getCurrentPhoto();
        if (currentEffectInfo != null && currentEffectInfo.hasEffect(currentPhoto)) {
            applyAllIcon.setAlpha(1.0f);
            applyAllText.setAlpha(1.0f);
            currentEffectInfo.mApplyAllStatus = true;
        } else {
            applyAllIcon.setAlpha(0.3f);
            applyAllText.setAlpha(0.3f);
            if (currentEffectInfo != null) {
                currentEffectInfo.mApplyAllStatus = false;
            }
        }
        leftNavIcon.setImageAlpha(255);

        updateShowOriginState();
    }


    public final void applyConfigsRecursive(final int index, final List<MediaEffectInfo> list, final List<FittingConfig> configs, final CompletionCallback callback) {
        // Renders pending outer borders one at a time through the single outer container, which is
        // why it recurses instead of looping. Each step loads the item's configs, lays out the
        // border for the item's ratio, waits for a size, captures a bitmap and saves it on a new
        // thread; a null bitmap moves on to the next index. With two configs it handles 0, then 1,
        // then runs the callback on the main thread.
        if (index >= configs.size()) {
            // 递归结束，回到主线程执行完成回调
            runOnUiThread(callback::onComplete);
            return;
        }

        MediaEffectInfo effectInfo = list.get(index);
        FittingConfig config = configs.get(index);
        final FittingConfig fittingConfig = config;

        int paddingWidth = fittingConfig.getOutBorderWidth();
        int paddingHeight = fittingConfig.getOutBorderHeight();

        // 获取比例
        int mediaRatio = effectInfo.mMediaRatio > 0 ? effectInfo.mMediaRatio : borderIndex;

        // 清理容器，准备渲染当前项
        outerBorderContainer.removeAllViews();

        // 加载配置
        Map<String, FittingConfig> configMap = effectInfo.mFittingConfigMap;
        BorderHelper controller = borderController;
        controller.setFittingConfigs(configMap);
        String borderPath = buildBorderPath(fittingConfig.getTypeId(), fittingConfig);
        controller.prepareBorder(borderPath, fittingConfig);
        controller.bindContainer(outerBorderContainer, paddingWidth, paddingHeight);
        controller.needsRefresh = false;
        controller.updateRatio(mediaRatio);

        // 等待容器测量尺寸
        runWhenOuterBorderContainerReady(new DimensionListener() {
            @Override
            public final void onSizeReady(int w, int h) {
                ImportEditActivityV2 activity = ImportEditActivityV2.this;
                Bitmap fullBitmap = ViewBitmapUtils.createBitmap(activity.outerBorderContainer, w, h);
                if (fullBitmap == null) {
                    int next = index + 1;
                    List configList = configs;
                    CompletionCallback cb = callback;
                    activity.applyConfigsRecursive(next, list, configList, cb);
                    return;
                }
                BitmapSaveRunnable saveRunnable = new BitmapSaveRunnable(activity, index, fullBitmap, fittingConfig, list, configs, callback);
                new Thread(saveRunnable).start();
            }
        });

        outerBorderContainer.postDelayed(new ImportEditActivityV2$NoOpRunnable(), 200);
    }


    public final void recreateGlSurfaceView(boolean toPictureMode) {
        // Switches the existing view's mode; going to pictures clears lastPreviewPath so the next
        // video size report re-applies fitting.
        if (toPictureMode) {
            lastPreviewPath = null;
        }
        glView.setPictureMode(toPictureMode);
        logging.AppLogger.log("ImportEditActivityV2", "recreateGLSurfaceView");
    }

    public final void releaseVideoPlayer() {
        // The GL view lets go of the player before the player is released.
        glView.setPlayer(null);
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }
    public final void releaseSecondaryPlayer() {
        if (secondaryPlayer != null) {
            secondaryPlayer.release();
            secondaryPlayer = null;
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

    }


    @Override
    @SuppressLint("MissingSuperCall")
    public final void onBackPressed() {
        // Any page with more than one undo entry, or hasEdited, counts as edited. Import mode
        // always asks before leaving; overwrite mode asks only when edited and otherwise finishes.
        // The media word comes from the first item's type, or from the current mode when unknown.
        if (!isFinishing() && !isDestroyed()) {
            Iterator iterator = cacheHelper.pages.iterator();
            boolean hasUndo;
            while (true) {
                if (!iterator.hasNext()) {
                    hasUndo = false;
                    break;
                }
                if (((EditHistory.PageHistory) iterator.next()).undoStack.size() > 1) {
                    hasUndo = true;
                    break;
                }
            }
            boolean edited = hasUndo || hasEdited;
            Log.e("ImportEditActivityV2", "onBackPressed: mHasEdited=" + hasEdited + ", hasUndo=" + hasUndo + ", mIsoverwrite=" + isEditMode);
            String tips = null;
            String mediaTypeName;
            String initType = mediaType;
            if (initType == null) {
                logging.AppLogger.logError("ImportEditActivityV2", "getMediaTypeName error :initType is null ", null);
                if (isLiveStatic) {
                    mediaTypeName = getString(R.string.preview_live);
                } else {
                    mediaTypeName = getString(pictureMode ? R.string.preview_pic : R.string.preview_video);
                }
            } else {
                if (initType.contains("live")) {
                    mediaTypeName = getString(R.string.preview_live);
                } else {
                    mediaTypeName = initType.contains("image") ? getString(R.string.preview_pic) : getString(R.string.preview_video);
                }
            }
            if (edited) {
                if (isEditMode) {
                    tips = getString(R.string.preview_tips_import_confirm_discard_edit, mediaTypeName);
                } else {
                    tips = getString(R.string.preview_tips_import_confirm_discard_import, mediaTypeName);
                }
            } else if (!isEditMode) {
                tips = getString(R.string.preview_tips_import_confirm_discard_import, mediaTypeName);
            }
            if (tips == null) {
                finish();
            } else {
                TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
                builder.message = tips;
                builder.style = 1;
                builder.cancelText = getString(R.string.common_cancel);
                builder.confirmText = getString(R.string.common_permission_dialog_goto);
                builder.confirmTextColor = 0;
                builder.cancelListener = new DismissClickListener(4);
                builder.confirmListener = new ActivityClickListener(this, 0);
                builder.build(this).show();
            }
        }
    }
    public ImportBorderProvider borderProvider;
    public Handler mainHandler2;
    public CompositeDisposable compositeDisposable;
    @Nullable
    public Disposable taskDisposable;
    public TextView tipText;
    public String selectPath;
    public int pendingIndex;
    public HashMap resultCache;

    /**
     * Answers border text queries for the selected item. It holds the activity weakly, so it does
     * not keep it alive, and returns empty or default values once it is gone. Each camera value is
     * looked up in order: the item's info, the cached camera parameters when they describe this
     * very file, the file's EXIF, then a fixed default.
     */
    public static final class ExifInfoProvider extends FittingStandardProvider {
        public final WeakReference<ImportEditActivityV2> activityRef;
        public final CameraExifParams cameraParams;

        public ExifInfoProvider(ImportEditActivityV2 activity, CameraExifParams cameraParams) {
            this.activityRef = new WeakReference<>(activity);
            this.cameraParams = cameraParams;
        }

        @Nullable
        public static String getOriginPath(@Nullable ImportEditActivityV2 activity) {
            // Prefers the path stored for EXIF reading; without it ExifUtils picks from the photo
            // and the current edit path. Null for a missing activity or an out-of-range index.
            if (activity == null) return null;

            int originSelectIndex = activity.currentIndex;

            Photo photo = null;
            if (originSelectIndex >= 0 && originSelectIndex < activity.photos.size()) {
                photo = activity.photos.get(originSelectIndex);
            }
            if (photo == null) {
                return null;
            }

            String originPath = photo.getOriginPath4ReadExif();
            logging.AppLogger.info("ImportEditActivityV2", "originPath4ReadExif = " + originPath, null);
            if (!TextUtils.isEmpty(originPath)) {
                return originPath;
            }
            String currentEditPath = null;
            if (activity.currentEffectInfo != null) {
                currentEditPath = activity.currentEffectInfo.getCurrentEditPath();
            }
            return ExifUtils.getPhotoPath(photo, currentEditPath);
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
            // EXIF is cached per path: the same path returns the cached object and a new path
            // rereads; a failed read leaves the cache empty so the next call tries again.
            String originPath = getOriginPath(activityRef.get());
            if (TextUtils.isEmpty(originPath)) {
                cachedExifPath = null;
                cachedExif = null;
                return null;
            }
            if (originPath.equals(cachedExifPath) && cachedExif != null) {
                return cachedExif;
            }
            cachedExif = null;
            if (!TextUtils.isEmpty(originPath)) {
                try {
                    cachedExif = new ExifInterface(originPath);
                } catch (IOException e) {
                    logging.AppLogger.error("ImportEditActivityV2", "ImportEdit EXIF read failed: " + originPath, e);
                }
            }
            cachedExifPath = (cachedExif != null) ? originPath : null;
            return cachedExif;
        }

        public final boolean matchesCaptureParams(@Nullable ImportEditActivityV2 activity) {
            // True only with cached parameters whose capture path is the current file.
            if (activity == null || cameraParams == null) {
                return false;
            }
            String originPath = getOriginPath(activity);
            if (TextUtils.isEmpty(originPath)) {
                return false;
            }
            return ExifUtils.isSamePath(cameraParams.getCaptureImagePath(), originPath);
        }

        @Override
        public final String getFocalLength() {
            ImportEditActivityV2 activity = activityRef.get();
            if (activity != null && activity.currentEffectInfo != null) {
                String fromInfo = activity.currentEffectInfo.mShootFocalLength;
                if (!TextUtils.isEmpty(fromInfo)) {
                    return fromInfo;
                }
            }
            if (matchesCaptureParams(activity) && cameraParams != null) {
                String focalLength = cameraParams.getFocalLength();
                if (!TextUtils.isEmpty(focalLength)) return focalLength;
            }
            ExifInterface exifData = readExif();
            String exif = exifData == null ? null : ExifUtils.readFocalLengthFromExif(exifData);
            if (!TextUtils.isEmpty(exif)) return exif;
            // Defaults when nothing is known: focal length 24 here, ISO 100 and shutter 1/1000 in
            // the methods below.
            return "24";
        }

        @Override
        public final String getISO() {
            ImportEditActivityV2 activity = activityRef.get();
            if (activity != null && activity.currentEffectInfo != null) {
                String fromInfo = activity.currentEffectInfo.mShootIso;
                logging.AppLogger.info("ImportEditActivityV2", "getISO: fromInfo = " + fromInfo, null);
                if (!TextUtils.isEmpty(fromInfo)) {
                    return fromInfo;
                }
            }
            if (matchesCaptureParams(activity) && cameraParams != null) {
                String iso = cameraParams.getISO();
                if (!TextUtils.isEmpty(iso)) return iso;
            }
            ExifInterface exifData = readExif();
            String exif = exifData == null ? null : ExifUtils.readIsoFromExif(exifData);
            if (!TextUtils.isEmpty(exif)) return exif;
            return "100";
        }

        @Override
        public final String getShutter() {
            ImportEditActivityV2 activity = activityRef.get();
            if (activity != null && activity.currentEffectInfo != null) {
                String fromInfo = activity.currentEffectInfo.mShootShutter;
                logging.AppLogger.info("ImportEditActivityV2", "getShutter: fromInfo = " + fromInfo, null);
                if (!TextUtils.isEmpty(fromInfo)) {
                    return fromInfo;
                }
            }
            if (matchesCaptureParams(activity) && cameraParams != null) {
                String shutter = cameraParams.getShutter();
                if (!TextUtils.isEmpty(shutter)) return shutter;
            }
            ExifInterface exifData = readExif();
            String exif = exifData == null ? null : ExifUtils.readShutterFromExif(exifData);
            if (!TextUtils.isEmpty(exif)) return exif;
            return "1/1000";
        }
    }

    public final void restoreToPictureMode() {
        // Switches to a still picture: the player is released, the renderer shows effects again,
        // the edit source goes into the back image and video controls are hidden;
        // handleMediaChanged for the same index then reloads the item's state for picture mode.
        logging.AppLogger.debug("ImportEditActivityV2", "restoreToPictureMode");

        releaseVideoPlayer();
        resetPreviewState();
        pictureMode = true;
        recreateGlSurfaceView(true);
        this.glView.setImageRenderResProvider(new ImageRenderResProvider(this));
        glView.getPreviewRender().forceRender = true;

        Photo photo = getCurrentPhoto();
        MediaEffectInfo currentInfo = currentEffectInfo;

        Glide.with(this).load(getEditSourcePath(photo, currentInfo)).into(backImage);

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
        // Pushes the current index's state with the given type onto its history, then refreshes
        // the arrows.
        cacheHelper.push(currentIndex, currentEffectInfo, position);
        updateNavArrowAlpha();
    }

    public final void setLiveStaticMode(boolean isStatic) {
        // Only with live press-to-play on and a real change; going static stops and rewinds, going
        // live rewinds and forces a redraw.
        if (!isBorderEnabled || isLiveStatic == isStatic) {
            return;
        }
        isLiveStatic = isStatic;
        logging.LogUtils.logFlag("setLiveStaticMode: ", isStatic, "ImportEditActivityV2", null);

        if (isStatic) {
            stopPlayingLiveVideo();
            if (exoPlayer != null) {
                exoPlayer.pause();
                exoPlayer.seekTo(0);
            }
        } else {
            if (exoPlayer != null) {
                exoPlayer.seekTo(0);
            }
            if (glView != null) {
                glView.getPreviewRender().forceRender = true;
                glView.requestRender();
            }
        }
    }

    public final void restoreLiveMode(Photo photoItem) {
        // Turns the item back into a live photo: type live, origin restored from its backup or its
        // path, edit path and media type cleared. The player reloads the video, then
        // handleMediaChanged rebuilds the state; press-to-play is forced on afterwards because
        // handleMediaChanged turns it off in image mode.
        photoItem.type = "live";
        photoItem.mOriginPath = !TextUtils.isEmpty(photoItem.mOriginPathBack)
                ? photoItem.mOriginPathBack : photoItem.path;

        MediaEffectInfo currentInfo = (MediaEffectInfo) effectInfoMap.get(photoItem.path);
        if (currentInfo != null) {
            currentInfo.setCurrentMediaType(null);
            currentInfo.setCurrentEditPath(null);
        }

        logging.AppLogger.debug("ImportEditActivityV2", "restoreToLiveMode photo.path = " + photoItem.path);
        resetPreviewState();
        setLiveStaticMode(false);
        recreateGlSurfaceView(false);
        initPlayerWithPath(photoItem.path);

        glView.setImageRenderResProvider(new ImageRenderResProvider(this));

        glView.getPreviewRender().forceRender = true;
        backImage.setVisibility(View.VISIBLE);
        timeBar.setVisibility(View.GONE);
        controlButton.setVisibility(View.GONE);
        volumeIcon.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        handleMediaChanged(currentIndex);
        isBorderEnabled = true;
        isLiveStatic = false;
        updateControlsVisibility(true);
        glView.setPictureMode(false);
    }

    /**
     * A picked image that the album's probe found to be a live photo is opened as one: its video
     * and cover are taken out of the file, the video becomes the media's path and the picked file
     * stays the one whose EXIF is read.
     */
    public final void initMediaInfo(Photo photo) {
        if (!photo.isImageType() || !photo.isLivePhoto()) {
            return;
        }
        LivePhotoParser.ParseResult live = LivePhotoImportManager.parseSync(this, photo.path);
        if (live == null) {
            return;
        }
        photo.setOriginPath4ReadExif(photo.path);
        photo.type = "live";
        photo.path = live.getVideoFile().getPath();
        photo.mThumbPath = live.getCoverFile().getPath();
        photo.mFirstFramePath = photo.mThumbPath;
    }

    public final void addDefaultRecord(Photo photoItem) {
        // Gives an item a starting info. Overwriting an item with no record, or re-editing a video
        // or live item, starts from a fresh default theme; otherwise defaultTheme is used.
        // Re-edited videos and live items edit their own path, others their origin path when set.
        MediaEffectInfo newInfo = new MediaEffectInfo();

        boolean isOverwrite = Boolean.TRUE.equals(isEditMode)
                && photoItem.editId <= 0;
        if (isOverwrite) {
            newInfo.mThemeEntity = ThemeEntity.createDefaultTheme();
            logging.AppLogger.info("ImportEditActivityV2", "addDefaultRecord: legacy overwrite without editId, use DEFAULT theme", null);
        } else if (Boolean.TRUE.equals(isEditMode) &&
                (photoItem.isVideoType() || photoItem.isLiveType())) {
            newInfo.mThemeEntity = ThemeEntity.createDefaultTheme();
            logging.AppLogger.info("ImportEditActivityV2", "addDefaultRecord: video/live re-edit, use DEFAULT theme to avoid double filter", null);
        } else {
            newInfo.mThemeEntity = defaultTheme;
        }
        newInfo.mFittingConfigMap = new HashMap<>();
        if (Boolean.TRUE.equals(isEditMode)
                && (photoItem.isVideoType() || photoItem.isLiveType())) {
            newInfo.setCurrentEditPath(photoItem.path);
        } else if (!TextUtils.isEmpty(photoItem.mOriginPath)) {
            newInfo.setCurrentEditPath(photoItem.mOriginPath);
        }
        effectInfoMap.put(photoItem.path, newInfo);
    }

    /** The preview is taken back to its start: the effects show again and the next media is loaded anew. */
    public final void resetPreviewState() {
        lastPreviewPath = null;
        if (glView != null && glView.getPreviewRender() != null) {
            glView.getPreviewRender().showEffect();
        }
    }

    /** The video surface is let go: the renderer draws no stale frame of the last video. */
    public final void clearPreviewSurface() {
        glView.getPreviewRender().surfaceRef.set(null);
        glView.requestRender();
    }

    /** The saved edits could not be read: the editor has nothing to show. */
    public final void handleLoadFailure() {
        ToastUtils.show(getString(R.string.common_tips_no_media));
        finish();
    }

    /** Before the edits are saved, playback and the AI ticker stop. */
    public final void prepareForSubmit() {
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
        releaseAiTimer();
    }

    /** The edit panel shows the current media's effect. */
    public final void refreshEffectPanel() {
        syncFilterToFragment(this);
    }

    /** After apply-all every cover is drawn again with its new edits. */
    public final void refreshAfterApplyAll() {
        if (effectExecutor != null) {
            startRenderTask();
        }
    }

    /** The cover strip and entries stay hidden for media from a known source (the short layout). */
    public final boolean shouldHideEditPanels() {
        return isFromKnownSource();
    }

    /** The cover strip's list changed: the arrows follow it. */
    public final void onCoverListChanged() {
        updateNavArrowAlpha();
    }

    /** The screen goes away: the AI task and the cover load still running are cancelled. */
    public final void disposeTask() {
        aiDisposables.dispose();
        if (mCurrentImageDisposable != null) {
            mCurrentImageDisposable.dispose();
            mCurrentImageDisposable = null;
        }
        cancelLoading();
    }

    public final void showLoading() {
        // A pending delayed hide is cancelled first, so the spinner is not hidden right after it
        // starts; the follow-up runs on the render thread's queue.
        cancelDelayedHide();
        logging.AppLogger.debug("ImportEditActivityV2", "showLoading");
        loadingView.startLoading();
        glView.getPreviewRender().queueTask(new EditTaskRunnable(this, 3));
    }

    public final boolean requiresFullRender(Photo photoItem, MediaEffectInfo mediaInfo) {
        // For origin-live items: full render means currently in video mode with an info that needs
        // a still (AI, transition or out border), static render means currently in picture mode
        // with no such need; the two never hold together since they need opposite GL modes.
        return photoItem.isOriginLive() && !glView.pictureMode &&
                (mediaInfo != null && (mediaInfo.hasAIEffect() || mediaInfo.hasVideoTransitionInfoMap() || mediaInfo.hasOutBorder(photoItem)));
    }

    public final boolean requiresStaticRender(Photo photoItem, MediaEffectInfo mediaInfo) {
        return photoItem.isOriginLive() && glView.pictureMode &&
                (mediaInfo == null || (!mediaInfo.hasAIEffect() && !mediaInfo.hasVideoTransitionInfoMap() && !mediaInfo.hasOutBorder(photoItem)));

    }

    public final void clearBorder() {
        // Forgets both border records and tells the renderer to draw no border.
        if (borderController != null) borderController.borderBean = null;
        outBorder = null;
        glView.getPreviewRender().setBorder(null, borderController, currentTheme, false);
        PreviewRenderer previewRender = glView.getPreviewRender();
        previewRender.surfaceRef.get();
        previewRender.surfaceRef.get();
    }


    public final int applyBorderRatio(BaseBorderBean border) {
        // For an out border whose nearest ratio differs by at least 0.01 from the canvas, the item
        // container is fitted inside the GL view at that ratio and the nearest index returned;
        // e.g. canvas 1.78 and nearest 1.33 in a 1080x1920 view give 1080x1440. A close ratio
        // keeps the container and borderIndex; without an out border the container follows
        // borderIndex through updateItemLayout.
        int ratioIndex = borderIndex;
        if (border != null && border.hasOutBorder() && canvasSize != null) {
            float ratio = (float) canvasSize.height / canvasSize.width;
            int nearIndex = border.findNearByRatio(ratio);
            float targetRatio = getAspectRatio(nearIndex);
            if (targetRatio > 0 && Math.abs(ratio - targetRatio) >= 0.01) {
                if (nearIndex > 0) ratioIndex = nearIndex;
                int targetWidth = glView.getWidth();
                int targetHeight = glView.getHeight();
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
        // The page flag is set before super.onCreate; onPause clears it when the activity is
        // finishing.
        EditPageState.isShowing = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Only when isBusy: the first resume only clears isFirstReceive; later ones rewind the
        // player, play unless press-to-play or a started import, and add an idle handler for the
        // rest.
        if (!isBusy) return;

        logging.AppLogger.debug("ImportEditActivityV2", "resumeGlView");
        glView.onResume();

        if (isFirstReceive) {
            isFirstReceive = false;
        } else {
            if (exoPlayer != null) {
                exoPlayer.seekTo(0);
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
        // Stops the spinner and its delayed hide, pauses playback and the clock loop, and pauses
        // the GL view when busy.
        cancelDelayedHide();
        if (loadingView != null) loadingView.stopLoading();

        if (exoPlayer != null) exoPlayer.pause();

        if (isBusy && glView != null) {
            logging.AppLogger.debug("ImportEditActivityV2", "pauseGlView");
            glView.onPause();
        }

        if (this.isFinishing()) {
            EditPageState.isShowing = false;
        }
        progressHandler.removeMessages(17);
        logging.AppLogger.info("ImportEditActivityV2", "onPause", null);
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
        // Everything queued or running stops: players released, handlers cleared, the cover pool
        // shut down and its worker told to quit with message 19, and the EXIF provider detached
        // from the activity and from every fitting config so none of them keeps it. Disposables
        // are disposed last.
        cancelDelayedHide();
        super.onDestroy();
        logging.AppLogger.reportEvent("editPage_close");
        releaseAiTimer();
        resetPreviewState();
        releaseSecondaryPlayer();
        releaseVideoPlayer();

        progressHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        if (mainHandler2 != null) mainHandler2.removeCallbacksAndMessages(null);
        if (effectExecutor != null) {
            EffectExecutor mEffectExecutor = effectExecutor;
            mEffectExecutor.released = true;
            if (mEffectExecutor.threadPool != null) mEffectExecutor.threadPool.shutdown();
            EffectWorker worker = mEffectExecutor.worker;
            if (worker != null) {
                worker.quit = true;
                worker.messageHandler.sendEmptyMessage(19);
            }
        }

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

    public boolean adjustBackImage;
    /**
     * Lets onResume tell its first call apart from later returns to the page.
     */
    public boolean isFirstReceive = true;
}
