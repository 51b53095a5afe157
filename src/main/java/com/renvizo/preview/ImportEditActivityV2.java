package com.renvizo.preview;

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
import render.PreviewRender;
import util.AppLogger;
import util.FileUtils;
import util.StringUtils;
import widget.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@Route(path = "/preview/ImPortEdit")
public class ImportEditActivityV2 extends BaseFullActivity {

    public interface DimensionListener {
        void onSizeReady(int width, int height);
    }

    public static final int ZERO_INDEX;
    public boolean isPaused;
    public ViewGroup rootContainer;
    public Animator fadeAnimator;
    public int currentIndex;
    public CallbackRegistry coreHolder;
    public ObjectAnimator pulseAnimator;
    public ImageView backImage;
    public ImageView leftNavIcon;
    public View backButton;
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
    public int contentSize;
    public int activePosition;
    public int chosenPosition;
    public View topBar;
    public CommonLoadingView loadingView;
    public boolean isLoadingOutBorder;
    public View maskView;
    public FrameCallbackHandler frameCallback;
    public boolean isFittingApplied;
    public boolean isMuted;
    public EffectSession effectSession;
    public String resultPath;
    public TaskResultResponse aiTaskResult;
    public int aiTaskId;
    public String aiSource;
    public ImportLoadingDialogFragmentV2 loadingDialog;
    public String lastEffectType;
    public EffectListener effectListener;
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
    public PreviewFilterGLSurfaceView mFilterGLSurfaceView;
    public boolean hasEdited;
    public ImageView aiCloseIcon;
    public ExoPlayer exoPlayer;
    public boolean hidePlayControls;
    public boolean isLiveStatic;
    public boolean hasPendingSync;
    public volatile boolean audioPanelDismissed;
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
    public ControlsListener controlsListener;
    public boolean autoPlay = true;
    public MediaEffectInfo currentEffectInfo = new MediaEffectInfo();
    public ArrayList<Photo> photos = new ArrayList<>();
    public final HashMap effectInfoMap = new HashMap<>();
    public final FrameCallbackHandler controller = new FrameCallbackHandler(this, 0);
    public final float baseZoom;
    public boolean isExporting;
    public final HashSet handledPaths;
    public boolean isSaving;
    public boolean isDragging;
    public boolean isFirstLoad;
    public boolean pictureMode;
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
    public final HashSet confirmedBorderIndices;
    public final RefreshRunnable refreshRunnable;
    public String lastPlayPath;
    public long lastClickTime;

    static {
        ZERO_INDEX = 0;
    }

    public ImportEditActivityV2() {
        baseZoom = 1.0F;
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
                    // Ending a drag stops the live video playback that the drag started.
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
        selectedPosition = -1;
        isPictureBuffAble = false;
        hideTopBar = false;
        confirmedBorderIndices = new HashSet<>();
        refreshRunnable = new RefreshRunnable(this, 0);
        lastPlayPath = "";
        lastClickTime = 0L;
    }

    /**
     * Picks the first usable source: an existing edit source path from the effect info, then an
     * existing original path, then the photo path itself, which is returned without checking that
     * the file exists.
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
        // A null photo yields 0, the same as a missing time.
        if (photo == null) {
            return 0L;
        }
        long time = photo.time;
        AppLogger.d("ImportEditActivityV2", "border photoTime ====== >>>>" + time);
        // Zero or negative times return 0 instead of being converted or compared to the clock.
        if (time <= 0L) {
            return 0L;
        }
        // Values below 10^12 are taken as seconds and scaled to milliseconds; for example
        // 1700000000 becomes 1700000000000, while a value already in milliseconds is at least
        // 10^12 and skips this branch.
        if (time < 1000000000000L) {
            long convertedTime = 1000L * time;
            AppLogger.w("ImportEditActivityV2",
                    StringUtils.concat("\u68c0\u6d4b\u5230\u79d2\u7ea7\u65f6\u95f4\u6233: ", time,
                    "\uff0c\u8f6c\u6362\u4e3a\u6beb\u79d2: ").append(convertedTime).toString(), null);
            long currentTimeMillis = System.currentTimeMillis();
            // A converted value more than one day (86,400,000 ms) past the current clock is
            // replaced by the current time rather than returned.
            if (convertedTime > 86400000L + currentTimeMillis) {
                AppLogger.e("ImportEditActivityV2",
                        "\u8f6c\u6362\u540e\u7684\u65f6\u95f4\u6233\u5f02\u5e38\uff0c\u4f7f\u7528\u5f53\u524d\u65f6\u95f4: "
                        + convertedTime, null);
                return currentTimeMillis;
            }
            return convertedTime;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The same one-day tolerance applies to values that were already in milliseconds.
        if (time > 86400000L + currentTimeMillis) {
            AppLogger.e("ImportEditActivityV2",
                    "\u65f6\u95f4\u6233\u5f02\u5e38\uff0c\u4f7f\u7528\u5f53\u524d\u65f6\u95f4: " + time, null);
            return currentTimeMillis;
        }
        return time;
    }

    public static boolean isVideoFile(String path) {
        boolean empty = TextUtils.isEmpty(path);
        boolean result = false;
        if (empty) {
            return false;
        }
        // 46 is the character code of '.', so the extension is everything after the last dot; a
        // path with no dot is never treated as video.
        int lastIndexOf = path.lastIndexOf(46);
        if (lastIndexOf < 0) {
            return false;
        }
        String extension = path.substring(lastIndexOf + 1).toLowerCase();
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Only extensions that the platform MIME map resolves to a "video/" type count; unknown
        // extensions give null and return false.
        return mimeTypeFromExtension != null && mimeTypeFromExtension.startsWith("video/") ? true : result;
    }

    public static void resetScaleIfInvalid(ImportEditActivityV2 activity) {
        View container = activity.previewContainer;
        // A non-finite scale on either axis resets both axes to 1, so a NaN or infinite scale left
        // by a zoom animation cannot stick to the preview container.
        if (container != null && (!Float.isFinite(container.getScaleX()) || !Float.isFinite(activity.previewContainer.getScaleY()))) {
            activity.previewContainer.setScaleX(1.0F);
            activity.previewContainer.setScaleY(1.0F);
        }
    }

    /**
     * Returns the vertical offset that moves the scaled content from its starting top position to
     * its ending top position, minus a correction so the preview stays inside the space above the
     * navigation bar.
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
        PreviewRender previewRender = activity.mFilterGLSurfaceView.getPreviewRender();
        // Width over height of the render target view; this divides by the view height, so it
        // expects the surface to have been laid out.
        float renderRatio = previewRender.getRenderTarget().view.getWidth() * 1.0F / previewRender.getRenderTarget().view.getHeight();
        float[] previewSize = activity.calcPreviewSize(screenWidth, activity.contentSize);
        float[] finalPreviewSize = activity.calcPreviewSize(screenWidth, availableHeight);
        float transY;
        // When the render is at least as wide, relative to its height, as the available area and
        // the preview fits that height, the offset is only trimmed by how far the scaled bottom
        // edge would pass the screen bottom above the navigation bar.
        if (!(renderRatio < screenWidth * 1.0F / availableHeightF) && !(previewSize[1] > availableHeightF)) {
            float bottom = DensityUtils.dpToPx(63.692307F) + scaledSize - (scaledSize - finalPreviewSize[1]) / 2.0F;
            float limit = ScreenUtils2.getScreenHeight() - navigationBarHeight;
            transY = bottom > limit ? bottom - limit : 0.0F;
        } else {
            // Otherwise the correction is half the unused vertical space in the content square,
            // scaled by the end scale.
            transY = (activity.contentSize - previewSize[1]) / 2.0F * endScale;
            AppLogger.w("ImportEditActivityV2", "getTransY: newCenter = " + (endCenterY - startCenterY) + " endScale = " + endScale, null);
        }
        return endCenterY - startCenterY - transY;
    }

    /**
     * Turns the photo back into a live item after its outer border is removed, then refits the
     * border on the loading view's next frame.
     */
    public static void handleLiveDeleteOutBorder(Photo photo, ImportEditActivityV2 activity, FittingConfig config, String outputPath) {
        activity.getClass();
        AppLogger.d("ImportEditActivityV2", "handleLiveDeleteOutBorder");
        HashMap effectInfoMap = activity.effectInfoMap;
        MediaEffectInfo info = (MediaEffectInfo) effectInfoMap.get(photo.path);
        // Effect info is keyed by path; the entry under the old original path is dropped and the
        // info is stored again under photo.path further down.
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
                activity.applyOutBorderFitting(outputPath, config);
                return;
            }
            // Clearing the current edit path and media type makes later lookups fall back to the
            // live source instead of the bordered output.
            info.setCurrentEditPath(null);
            info.setCurrentMediaType(null);
        }
        // Restores the original path saved before the border was applied, or uses the photo path
        // when none was saved.
        photo.mOriginPath = !TextUtils.isEmpty(photo.mOriginPathBack) ? photo.mOriginPathBack : photo.path;
        AppLogger.i("ImportEditActivityV2", "handleLiveDeleteOutBorder: photo.mOriginPathBack=" + photo.mOriginPathBack,
                null);
        photo.type = "live";
        String path = photo.path;
        activity.borderHelper.processor.setInputPath(path);
        effectInfoMap.put(photo.path, info);
        // The loading view is brought to the front and shown before the refit is posted, so it
        // covers the preview while the work runs.
        activity.loadingView.bringToFront();
        activity.loadingView.show();
        activity.loadingView.post(new androidx.camera.core.processing.k_2(activity, 7, outputPath, config));
    }

    public static void hideEditControls(ImportEditActivityV2 activity) {
        View view = activity.topBar;
        if (view != null) {
            view.setVisibility(4);
        }
        activity.bottomContainer.setVisibility(4);
        activity.controlBar.setVisibility(4);
        activity.backButton.setVisibility(4);
        activity.coverRecyclerView.setVisibility(8);
        activity.filterEntry.setVisibility(8);
        activity.borderEntry.setVisibility(8);
        activity.coverEntry.setVisibility(8);
        activity.audioEntry.setVisibility(8);
    }

    public static void reportEffectSelectFinish(String type, String value) {
        HashMap map = new HashMap<>(2);
        map.put("type", type);
        map.put("value", value == null ? "" : value);
        AppLogger.onEvent("editPage_effect_select_finish", map);
    }

    public static void showEditControls(ImportEditActivityV2 activity) {
        View view = activity.topBar;
        // The top bar stays hidden while hideTopBar is set, even when the other controls are shown
        // again.
        if (view != null && !activity.hideTopBar) {
            view.setVisibility(0);
        }
        View overlay = activity.overlayView;
        // The control bar is only restored when no overlay is visible.
        if (overlay == null || overlay.getVisibility() != 0) {
            activity.controlBar.setVisibility(0);
        }
        if (activity.shouldHideEditPanels()) {
            activity.coverRecyclerView.setVisibility(8);
            activity.filterEntry.setVisibility(8);
            activity.borderEntry.setVisibility(8);
            activity.coverEntry.setVisibility(8);
            activity.audioEntry.setVisibility(8);
            activity.bottomContainer.setVisibility(4);
        } else {
            activity.coverRecyclerView.setVisibility(0);
            activity.filterEntry.setVisibility(0);
            activity.borderEntry.setVisibility(0);
            activity.coverEntry.setVisibility(0);
            activity.audioEntry.setVisibility(0);
            activity.bottomContainer.setVisibility(0);
        }
        // Play controls stay hidden for items flagged to hide them, even after the rest of the
        // controls are shown.
        if (activity.hidePlayControls) {
            activity.timeBar.setVisibility(8);
            activity.playButton.setVisibility(8);
            activity.centerPlayIcon.setVisibility(8);
            activity.progressLayout.setVisibility(8);
        }
    }

    public static void reportEffectSelectStart(String type, String value) {
        HashMap map = new HashMap<>(2);
        map.put("type", type);
        map.put("value", value == null ? "" : value);
        AppLogger.onEvent("editPage_effect_select_start", map);
    }

    public static void runWhenContainerReady(ImportEditActivityV2 activity, BorderLayoutTask.SizeCallback callback) {
        activity.runWhenOuterBorderContainerReady(callback);
    }

    /**
     * Calls the listener with the outer border container size once it has been laid out.
     */
    private void runWhenOuterBorderContainerReady(DimensionListener listener) {
        // Posting defers the size read until after layout; the listener is skipped when either
        // side is still zero, so it may never be called.
        View container = this.outerBorderContainer;
        if (container != null && listener != null) {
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

    public static void updateAiProgress(ImportEditActivityV2 activity, int progress) {
        activity.getClass();
        // The progress is clamped to 0..100 before it is formatted; for example -5 shows 0 and 130
        // shows 100.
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
        // Does nothing once the activity is finishing or destroyed, so no dialog is attached to a
        // dead window.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // The confirmation is remembered per item index, so each item asks at most once after
            // being confirmed.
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
                builder.negativeListener = new RunnableListener(onCancel, 0);
                builder.positiveListener = new com.chad.library.adapter.base.h_2(activity, onConfirm, 2);
                builder.create(activity).show();
            }
        }
    }

    public static void applyUniformParams(ImportEditActivityV2 activity, FilterEffect effect, FittingConfig config) {
        activity.getClass();
        List<DBEffectParamBean> list = config.getEffectParams();
        // An empty or null parameter list leaves the effect's uniforms untouched.
        if (!CollectionUtils.isEmpty(list)) {
            for (DBEffectParamBean bean : list) {
                int bindUniform = bean.getBindUniform();
                effect.setUniform(bean.getUniformValueMask(), bindUniform);
            }
        }
    }

    /**
     * NaN and infinities are replaced with 0; finite values pass through unchanged.
     */
    public static float sanitizeFloat(float value) {
        return !Float.isFinite(value) ? 0.0F : value;
    }

    public static void updateProgressText(ImportEditActivityV2 activity) {
        // Nothing is updated when there is no active player.
        Player player = activity.getActivePlayer();
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            String text = AppLogger.formatTime(currentPosition);
            activity.currentTimeText.setText(text);
            activity.timeBar.setPosition(currentPosition);
        }
    }
}
