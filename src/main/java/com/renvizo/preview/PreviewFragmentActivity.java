/*
 * Shows a full-screen, swipeable preview of media entities (pictures, videos and live photos), one
 * page each, and lends a single shared ExoPlayer to whichever video page is current. The
 * "key_from" extra picks the data path: 1 picks from the album with select controls; 2 reads the
 * media database, optionally by theme; other values read all items and offer restore and permanent
 * delete. Page turns run through PageChangeCallback into forceUpdateUI, which finds the page's
 * fragment by path in fragmentRefs and then updates the indicator, theme info, selection and
 * playback. Delete, restore, save, share and publish all act on the pager's current item. finish
 * reports the selection or a deletion back to the caller.
 */
package com.renvizo.preview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.video.VideoSize;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.base.dialog.CommonLoadingWithBgDialog;
import com.renvizo.camera.size.Size;
import com.renvizo.common.global.EntranceItem;
import com.renvizo.common.global.EntranceManager;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.IoMainTransformer;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.CustomGuideHelper;
import com.renvizo.common.widget.GuideManager;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.fragment.ClipPreviewFragment;
import com.renvizo.preview.fragment.LongPressActionDialogFragment;
import com.renvizo.preview.fragment.PicturePreviewFragment;
import com.renvizo.preview.fragment.VideoPreviewFragment;
import com.renvizo.preview.share.ShareDialogFragment;
import com.renvizo.preview.utils.ImportEditUtils;
import com.renvizo.preview.utils.LargePhotoFallbackData;
import com.renvizo.preview.utils.PublishLauncher;
import com.renvizo.preview.viewmodel.PreviewMaterialViewModel;
import com.renvizo.preview.viewmodel.SaveErrorConsumer;
import com.renvizo.preview.viewmodel.SaveMediaOnSubscribe;
import com.renvizo.preview.viewmodel.SaveSuccessConsumer;
import com.renvizo.preview.widget.drag.QDragRelativeLayout;
import com.sensetime.login.KLoginUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import albumloader.AlbumLoader;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import dialog.TipDialog;
import events.PreviewRefreshEvent;
import albumloader.AlbumItemsResult;
import listener.DismissClickListener;
import logs.LogAppender;
import permission.PermissionStatement;
import toolkit.LogHelper;
import toolkit.Logger2;
import toolkit.StringHelper;

public class PreviewFragmentActivity extends BaseFullActivity {
    public static final int ZERO_CONST = 0;
    private static final String TAG = "PreviewFragmentActivity";
    public SpUtils prefs;
    public ImageView backButton;
    public View maskLayout;
    public TextView tipsView;
    public ImageView deleteButton;
    public DefaultTimeBar timeBar;
    public TextView currentTimeView;
    public TextView durationView;
    public ImageView themeIcon;
    public TextView pageIndicator;
    public ViewGroup videoContainer;
    public ViewGroup timeBarLayout;
    public ImageView selectButton;
    public TextView themeNameView;
    public ImageView saveButton;
    public ImageView importEditButton;
    public ImageView playButton;
    public ImageView shareButton;
    public TextView publishButton;
    public ViewPager2 viewPager;
    public QDragRelativeLayout dragLayout;
    public View deleteLayout;
    public ImageView muteButton;
    public int fromX;
    public int fromY;
    public int fromWidth;
    public int fromHeight;
    /**
     * Entry mode read from the "key_from" extra. 1 is album picking, 2 is database browsing, and
     * any other value (3 among them) is the all-items viewer; result codes, event names, bottom
     * buttons and the long-press sheet all branch on it.
     */
    public int source;
    public PreviewMaterialViewModel viewModel;
    /**
     * Backs the pager adapter. Loads replace it whole and removeCurrent removes from it, so every
     * index read elsewhere is first checked against its current size.
     */
    public ArrayList<MediaEntity> mediaList;
    /**
     * Only assigned in pick mode (source 1), from the "select_data" extra. The select button and
     * initData read it without a null check, and finish returns it when selectionChanged is set.
     */
    public ArrayList<String> selectedPaths;
    /**
     * Paths already imported by the caller. In import mode these pages cannot be toggled, and
     * forceUpdateUI shows them as selected with a dimmed icon.
     */
    public final HashSet<String> importSelectSet = new HashSet<>();
    /**
     * Lets only the first initPager raise the volume for a live-photo entry item.
     */
    public boolean firstEnter = true;
    /**
     * Used for delete follow-ups and for forceUpdateUI retries. onDestroy clears it, and so does
     * onPause when the activity is finishing, so queued work never runs on a dead activity.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 用于延时回调的专用Handler
     */
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * A value of -1 turns off the selection cap check in the select button handler. The cap itself
     * compares against maxClipNum.
     */
    public int remainSelectNum = -1;
    public int maxClipNum = -1;
    public String albumPosition = "";
    /**
     * -1 means nothing is selected, 0 means pictures and 1 means videos. The select handler
     * recomputes it when the selection becomes empty or non-empty, and passes it to loadPickData.
     */
    public int pickMode = -1;
    public int enterPosition;
    /**
     * Theme key to theme entity, filled asynchronously in initData. updateMediaInfo does nothing
     * with themes until this map holds at least one entry.
     */
    public final HashMap<String, ThemeEntity> themeEntities = new HashMap<>();
    public PreviewPagerAdapter adapter;

    /**
     * Starts true, so initData mutes the player and shows the mute icon before any media loads.
     * Non-live videos in forceUpdateUI follow this flag.
     */
    public boolean muted = true;
    public MediaEntity currentEntity;
    /**
     * Both currentPosition and durationMs hold the player's millisecond values multiplied by 1000,
     * so they share one unit and the play button can compare them directly.
     */
    public long currentPosition;
    public long durationMs;

    /**
     * One-shot flag. It lets createFragment schedule initial playback only for the entry video
     * page, and handleDelete clears it so later re-created pages do not auto-play.
     */
    public boolean pendingEnterScroll = true;
    /**
     * Keyed by media path, so getCurrentFragment can find the page fragment for the current index.
     * References are weak so fragments the adapter drops can be collected; a missing or cleared
     * entry yields null.
     */
    public final ArrayMap<String, WeakReference<ClipPreviewFragment>> fragmentRefs = new ArrayMap<>();
    /**
     * Message 17 drives a progress loop that updates the time label and bar and then reposts
     * itself every 16 ms. It stops when message 17 is removed: on playback end, in onPause, on a
     * picture page, and in onDestroy.
     */
    public final Handler progressHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 17) {
                //刷新进度
                long position = player.getCurrentPosition() * 1000;
                long timeS = position / 1000;
                String s = Logger2.formatTime(timeS);
                currentTimeView.setText(s);
                timeBar.setPosition(timeS);
                currentPosition = position;
                progressHandler.sendEmptyMessageDelayed(17, 16);
            }
            return true;
        }
    });
    public String newImagePath;
    public ArrayList<String> savedImagePaths;
    public SimpleExoPlayer player;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * When the first video frame renders, the current page releases its own preview and hides its
     * cover, so the shared player's surface shows.
     */
    public final AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onRenderedFirstFrame(
                EventTime eventTime, Object output, long renderTimeMs) {
            AnalyticsListener.super.onRenderedFirstFrame(eventTime, output, renderTimeMs);
            Logger2.debug(TAG, "onRenderedFirstFrame ", null);
            ClipPreviewFragment currentFragment = getCurrentFragment();
            if (currentFragment != null && currentFragment.isAdded()) {
                currentFragment.onPreviewRelease();
                currentFragment.hideCover();
            }
        }
    };
    public PlayerView playerView;

    /**
     * Keeps the play/pause icon, the video page's playback state, the time bar and the progress
     * loop in step with the shared player.
     */
    public final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Fragment currFragment = getCurrentFragment();
            if (currFragment instanceof VideoPreviewFragment && currFragment.isAdded()) {
                VideoPreviewFragment fragment = (VideoPreviewFragment) currFragment;
                fragment.setPlaybackState(isPlaying);
            }
            if (isPlaying) {
                playButton.setImageResource(R.drawable.preview_ic_pause1);
            } else {
                playButton.setImageResource(R.drawable.preview_ic_play);
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            ClipPreviewFragment currFragment = getCurrentFragment();
            switch (playbackState) {
                case Player.STATE_ENDED:
                    //播放结束
                    long position = player.getCurrentPosition() * 1000;
                    long timeS = position / 1000;
                    String s = Logger2.formatTime(timeS);
                    currentTimeView.setText(s);
                    timeBar.setPosition(timeS);
                    currentPosition = position;
                    if (currFragment != null && currFragment.isAdded()) {
                        currFragment.onPreviewHide();
                    }
                    progressHandler.removeMessages(17);
                    // When playback of a live item reaches its end, this records the
                    // "has_show_live_tips" preference once. This branch only sets the flag.
                    if (!prefs.preferences.getBoolean("has_show_live_tips", false)) {
                        int currentItem = viewPager.getCurrentItem();
                        if (currentItem >= 0 && currentItem < mediaList.size() && mediaList.get(currentItem).isLive()) {
                            prefs.putBoolean("has_show_live_tips", true);
                        }
                    }
                    break;
                case Player.STATE_IDLE:
                    Logger2.debug(TAG, "STATE_IDLE", null);
                    break;
                case Player.STATE_READY:
                    // Re-attaches the stored player view on every ready state. playItem detaches
                    // the previous view without binding the new one, so a switched page only gets
                    // the player here.
                    tipsView.setVisibility(View.GONE);
                    if (playerView != null) {
                        playerView.setPlayer(player);
                    }
                    // Same scaling as the progress loop, so the time bar's duration is in
                    // milliseconds and matches the scrub positions passed to seekTo. For example,
                    // an 8000 ms clip gives durationMs 8,000,000.
                    long duration = player.getDuration() * 1000;
                    Logger2.info(TAG, "onPlaybackPrepared duration:" + duration);
                    timeBar.setDuration(duration / 1000);
                    String s1 = Logger2.formatTime(duration / 1000);
                    durationView.setText(s1);
                    durationMs = duration;
                    progressHandler.sendEmptyMessage(17);
                    break;
            }
        }
    };


    @Override
    public final void initData() {
        // Builds the shared player before anything else because the listeners, the mute state and
        // playItem all use it. muteButton and the other views must already be assigned by
        // initView, since they are read below without checks.
        player = new SimpleExoPlayer.Builder(this).build();
        shareGuideHelper = new GuideManager(this);

        player.addListener(playerListener);
        player.addAnalyticsListener(analyticsListener);

        ScreenUtils2.prepare();
        ScreenUtils2.refresh();

        getResources().getDimension(R.dimen.preview_video_clip_padding_bottom);
        // Forwards each new video size to the current page so it can lay out the video at that
        // width and height.
        player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
                ClipPreviewFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onSizeChanged(videoSize.width, videoSize.height);
                }
            }
        });

        if (muted) {
            player.setVolume(0);
            muteButton.setImageResource(R.drawable.preview_ic_mute);
        }

        // Reads the launch extras: the entry mode, whether to show the share guide, and a newly
        // saved image path used to pick the first page.
        Intent intent = getIntent();
        source = intent.getIntExtra("key_from", 0);
        shouldShowShareGuide = intent.getBooleanExtra("show_share_guide", false);
        newImagePath = intent.getStringExtra("new_image_path");
        savedImagePaths = intent.getStringArrayListExtra("saved_image_paths");

        StringBuilder builder = new StringBuilder("initData - shouldShowShareGuide: ").append(shouldShowShareGuide)
                .append(", newImagePath: ").append(newImagePath).append(", savedImagePaths: ");
        cn.fly.commons.LogHelpers.appendAndLogDebug(builder, savedImagePaths != null ? savedImagePaths.size() : 0, TAG, null);

        viewModel = getViewModel(PreviewMaterialViewModel.class);
        LogAppender.appendAndLog(new StringBuilder("initData mSource = "), source, TAG);
        // Pick mode builds its list synchronously from the view model and the album loader. The
        // other modes load from the database asynchronously and call initPager when the data
        // arrives.
        if (source == 1) {
            remainSelectNum = intent.getIntExtra("remain_select_num", -1);
            maxClipNum = intent.getIntExtra("key_clip_max_num", -1);
            albumPosition = intent.getStringExtra("album_position");

            pickMode = intent.getIntExtra("pick_mode", -1);
            String itemPath = intent.getStringExtra("enter_item_path");

            fromImport = intent.getBooleanExtra("from_import_add", false);
            // The album loader instance depends on fromImport. Without a loaded result or with no
            // items, the activity closes at once.
            AlbumLoader loader = AlbumLoader.getInstance(fromImport);
            AlbumItemsResult albumResult = loader.result;

            if (albumResult == null || AppUtils.isEmpty((List) albumResult.items)) {
                Logger2.warn(TAG, "albumItems empty", null);
                finish();
                return;
            }

            selectedPaths = (ArrayList<String>) intent.getSerializableExtra("select_data");
            // A null list from the view model closes the activity. On success,
            // viewModel.pickPosition below holds the entry index in that list.
            mediaList = viewModel.loadPickData(pickMode, fromImport, albumPosition, itemPath);
            if (mediaList == null) {
                finish();
                return;
            }

            if (fromImport) {
                ArrayList<String> importList = (ArrayList<String>) intent.getSerializableExtra("import_media_list");
                if (importList != null) {
                    importSelectSet.addAll(importList);
                }
                Logger2.debug(TAG, "mImportSelectSet = " + importSelectSet, null);
            }
            enterPosition = viewModel.pickPosition;
            cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("initData mEnterPos:"), enterPosition, TAG, null);
            pageIndicator.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);

            // enterPosition must be a valid index of mediaList here. The entry item's selected
            // state decides the first select icon.
            MediaEntity enterItem = mediaList.get(enterPosition);
            boolean enterSelected = selectedPaths.contains(enterItem.getPath());
            setSelectedState(enterSelected);

            saveButton.setVisibility(View.GONE);

            initPager();
        } else {
            selectButton.setVisibility(View.INVISIBLE);
            enterPosition = intent.getIntExtra("preview_position", 0);
            deleteButton.setVisibility(View.INVISIBLE);
            IoMainTransformer transformer = SchedulerTransformer.ioToMain;
            // Source 2 reads all media, or only one theme's media when "key_theme_id" is
            // non-empty.
            if (source == 2) {
                String themeId = getIntent().getExtras().getString("key_theme_id", "");
                Single<List<MediaEntity>> dataSingle;
                if (TextUtils.isEmpty(themeId)) {
                    dataSingle = ResourceDataBase.DatabaseHolder.instance.getMediaDao().getAll();
                } else {
                    dataSingle = ResourceDataBase.DatabaseHolder.instance.getMediaDao().getByThemeId(themeId);
                }

                // ThemeNameMapper copies the DAO result into a new ArrayList. The cast inside
                // accept relies on that copy being an ArrayList.
                dataSingle.map(new ThemeNameMapper())
                        .compose(transformer)
                        .subscribe(new Consumer<List<MediaEntity>>() {
                            @Override
                            public void accept(List<MediaEntity> mediaEntities) throws Exception {
                                ArrayList<MediaEntity> list = (ArrayList<MediaEntity>) mediaEntities;
                                mediaList = list;
                                deleteButton.setVisibility(View.VISIBLE);

                                // 如果有新图片路径，尝试定位到该图片
                                if (!TextUtils.isEmpty(newImagePath)) {
                                    cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("\u68c0\u6d4b\u5230\u65b0\u56fe\u7247\u8def\u5f84\uff0c\u5c1d\u8bd5\u5b9a\u4f4d: "),
                                            newImagePath, TAG, null);
                                    String targetPath = newImagePath;
                                    int foundPosition = -1;
                                    if (mediaList != null && !TextUtils.isEmpty(targetPath)) {
                                        Logger2.debug(TAG, StringHelper.buildMessage("\u67e5\u627e\u56fe\u7247\u8def\u5f84: ", targetPath,
                                                ", \u5217\u8868\u5927\u5c0f: ").append(mediaList.size()).toString(), null);
                                        // 精确匹配路径
                                        for (int i = 0; i < mediaList.size(); i++) {
                                            MediaEntity entity = mediaList.get(i);
                                            if (targetPath.equals(entity.getPath())) {
                                                Logger2.debug(TAG, LogHelper.startMessage("\u627e\u5230\u56fe\u7247\uff08\u7cbe\u786e\u5339\u914d\uff09\uff0c\u4f4d\u7f6e: ",
                                                        i, ", \u8def\u5f84: ").append(entity.getPath()).toString(), null);
                                                foundPosition = i;
                                                break;
                                            }
                                        }
                                        // 按文件名匹配
                                        if (foundPosition < 0) {
                                            String name = new File(targetPath).getName();
                                            androidx.paging.AppHelpers.logInfo("\u5c1d\u8bd5\u6587\u4ef6\u540d\u5339\u914d: ", name, TAG, null);
                                            for (int i = 0; i < mediaList.size(); i++) {
                                                MediaEntity entity = mediaList.get(i);
                                                String entityName = new File(entity.getPath()).getName();
                                                if (name.equals(entityName)) {
                                                    Logger2.debug(TAG, StringHelper.formatMessage("\u627e\u5230\u56fe\u7247\uff08\u6587\u4ef6\u540d\u5339\u914d\uff09\uff0c\u4f4d\u7f6e: ",
                                                            i, ", \u6587\u4ef6\u540d: ", entityName), null);
                                                    foundPosition = i;
                                                    break;
                                                }
                                            }
                                        }
                                        // 按拍摄时间取最新的一张
                                        if (foundPosition < 0) {
                                            Logger2.debug(TAG, "\u5c1d\u8bd5\u6309\u65f6\u95f4\u6233\u67e5\u627e\u6700\u65b0\u56fe\u7247", null);
                                            // Starting from 0 means only entries with a positive
                                            // capture time can win. If every entry has a capture
                                            // time of 0 or less, latestPosition stays -1 and the
                                            // entry falls back to position 0.
                                            long latestTime = 0L;
                                            int latestPosition = -1;
                                            for (int i = 0; i < mediaList.size(); i++) {
                                                MediaEntity entity = mediaList.get(i);
                                                if (entity.getCaptureTime() > latestTime) {
                                                    latestTime = entity.getCaptureTime();
                                                    latestPosition = i;
                                                }
                                            }
                                            if (latestPosition >= 0) {
                                                Logger2.debug(TAG, "\u627e\u5230\u6700\u65b0\u56fe\u7247\uff0c\u4f4d\u7f6e: " + latestPosition
                                                        + ", \u65f6\u95f4\u6233: " + latestTime, null);
                                                foundPosition = latestPosition;
                                            } else {
                                                LogHelper.logJoined("\u672a\u627e\u5230\u6307\u5b9a\u56fe\u7247: ", targetPath, TAG, null);
                                            }
                                        }
                                    }
                                    if (foundPosition >= 0) {
                                        enterPosition = foundPosition;
                                        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("\u627e\u5230\u65b0\u56fe\u7247\u4f4d\u7f6e: "),
                                                enterPosition, TAG, null);
                                    } else {
                                        enterPosition = 0;
                                        Logger2.debug(TAG, "\u672a\u627e\u5230\u65b0\u56fe\u7247\uff0c\u5b9a\u4f4d\u5230\u7b2c\u4e00\u5f20", null);
                                    }
                                } else if (shouldShowShareGuide) {
                                    // 如果需要显示引导，先定位到第一张
                                    enterPosition = 0;
                                    Logger2.debug(TAG, "\u9700\u8981\u663e\u793a\u5206\u4eab\u5f15\u5bfc\uff0c\u5b9a\u4f4d\u5230\u7b2c\u4e00\u5f20", null);
                                }

                                // initPager already jumps to a non-zero enterPosition. The post
                                // below repeats that jump on a later main-loop pass, once the
                                // pager has attached its adapter, and is skipped if the activity
                                // is finishing.
                                initPager();
                                // 滚动到指定位置
                                if (enterPosition > 0) {
                                    postIfAlive(PreviewFragmentActivity.this, () -> viewPager.setCurrentItem(enterPosition, false));
                                }

                                // 如果需要显示引导，延时显示
                                if (shouldShowShareGuide) {
                                    postDelayedIfAlive(new DelayedCallbackRunnable(this, 2), 800);
                                }
                            }
                        });
                // Bottom buttons and share are shown right away, before the asynchronous list
                // arrives.
                updateBottomButtons(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            } else {
                // The all-items branch hides sharing and offers permanent delete and restore. Both
                // go through a confirm dialog first.
                shareButton.setVisibility(View.GONE);
                ResourceDataBase.DatabaseHolder.instance.getMediaDao().getAllItems().compose(transformer)
                        .subscribe(new Consumer<List<MediaEntity>>() {
                            @Override
                            public void accept(List<MediaEntity> mediaEntities) throws Exception {
                                mediaList = (ArrayList<MediaEntity>) mediaEntities;
                                initPager();
                            }
                        });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fast-click guard only stops the dialog; the tracking event below is
                        // sent on every click.
                        if (!ClickUtils.isFastClick()) {
                            TipDialog.ConfirmDialogBuilder confirmBuilder = new TipDialog.ConfirmDialogBuilder();
                            confirmBuilder.title = getString(R.string.preview_delete2);
                            confirmBuilder.message = getString(R.string.preview_confirm_delete2);
                            confirmBuilder.cancelText = getString(R.string.common_cancel);
                            confirmBuilder.confirmText = getString(R.string.common_delete);
                            confirmBuilder.cancelListener = new DismissClickListener(6);
                            // Action 1 in removeCurrent deletes the database row and its file.
                            confirmBuilder.confirmListener = new DeleteActionListener(PreviewFragmentActivity.this, 1);
                            confirmBuilder.build(PreviewFragmentActivity.this).show();
                        }
                        Logger2.track("settingPage_recent_delete_preview_delete");
                    }
                });
                // On API 26 the portrait lock is skipped and only logged. All other versions fix
                // this branch to portrait.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    Logger2.error(TAG, "Android 8.0 not allow request orientation: " + this, null);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                saveButton.setVisibility(View.VISIBLE);
                saveButton.setImageResource(R.drawable.preview_ic_restore_media);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipDialog.ConfirmDialogBuilder confirmBuilder = new TipDialog.ConfirmDialogBuilder();
                        confirmBuilder.title = getString(R.string.preview_restore);
                        confirmBuilder.message = getString(R.string.preview_restore_detail);
                        confirmBuilder.cancelText = getString(R.string.common_cancel);
                        confirmBuilder.confirmText = getString(R.string.common_permission_dialog_goto);
                        confirmBuilder.cancelListener = new DismissClickListener(7);
                        // Action 2 in removeCurrent restores the item through the DAO and takes it
                        // off this pager.
                        confirmBuilder.confirmListener = new PreviewActionListener(PreviewFragmentActivity.this, 1);
                        confirmBuilder.build(PreviewFragmentActivity.this).show();
                        Logger2.track("settingPage_recent_delete_preview_retore");
                    }
                });
                deleteButton.setVisibility(View.VISIBLE);
            }
        }

        // Loads all themes on an IO thread into themeEntities. If a page is already showing, its
        // theme info is redrawn, because updateMediaInfo skipped themes while the map was empty.
        Disposable disposable = ResourceDataBase.DatabaseHolder.instance.getThemeDao().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ThemeEntity>>() {
                    @Override
                    public void accept(List<ThemeEntity> themes) throws Exception {
                        if (themes != null) {
                            for (ThemeEntity theme : themes) {
                                themeEntities.put(theme.getKey(), theme);
                            }
                            if (currentEntity != null) {
                                updateMediaInfo(currentEntity);
                            }
                        }
                    }
                });

        // Disposed in onDestroy, so a late theme result cannot touch the views of a destroyed
        // activity.
        disposables.add(disposable);
        // Receives the rectangle the drag-close animation should shrink into, sent in reply to
        // "get_item_position_info" from notifyItemPosition. The update is applied only when all
        // four values are Numbers; anything else is ignored, and a parse failure is logged.
        LiveDataBus.Holder.INSTANCE.with("item_position_info_response").observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Map data = (Map) o;
                if (data != null && dragLayout != null) {
                    try {
                        Object xObj = data.get("x");
                        Object yObj = data.get("y");
                        Object widthObj = data.get("width");
                        Object heightObj = data.get("height");

                        if (xObj instanceof Number && yObj instanceof Number &&
                                widthObj instanceof Number && heightObj instanceof Number) {
                            int closeX = ((Number) xObj).intValue();
                            int closeY = ((Number) yObj).intValue();
                            int closeWidth = ((Number) widthObj).intValue();
                            int closeHeight = ((Number) heightObj).intValue();

                            Logger2.debug(TAG, "updateDragClosePosition: x=" + closeX + ", y=" + closeY +
                                    ", width=" + closeWidth + ", height=" + closeHeight, null);

                            QDragRelativeLayout layout = dragLayout;
                            layout.closeToX = closeX;
                            layout.closeToY = closeY;
                            layout.closeToWidth = closeWidth;
                            layout.closeToHeight = closeHeight;
                        }
                    } catch (Exception e) {
                        LogHelper.logError(e, new StringBuilder("Error parsing position info: "), TAG, null);
                    }
                }
            }
        });
    }

    @Override
    public final void initView() {
        // Assigns every view; initData, initListener and onCreate read these fields without null
        // checks.
        prefs = SpUtils.getInstance(getPackageName());
        backButton = findViewById(R.id.iv_back);
        deleteButton = findViewById(R.id.iv_delete);
        timeBar = findViewById(R.id.preview_video_progress);
        currentTimeView = findViewById(R.id.preview_video_time1);
        durationView = findViewById(R.id.preview_video_time2);
        saveButton = findViewById(R.id.ivSave);
        importEditButton = findViewById(R.id.ivImportEdit);
        maskLayout = findViewById(R.id.layoutMask);
        tipsView = findViewById(R.id.tvTips);
        themeIcon = findViewById(R.id.ivTheme);
        themeNameView = findViewById(R.id.tvThemeName);
        timeBarLayout = findViewById(R.id.layoutTimeBar);
        muteButton = findViewById(R.id.ivMute);
        viewPager = findViewById(R.id.view_pager);
        // The pager does not save or restore its own state. This matches onCreate, which finishes
        // any activity recreated from saved state.
        viewPager.setSaveEnabled(false);
        pageIndicator = findViewById(R.id.tv_page);
        videoContainer = findViewById(R.id.video_container);
        ConstraintLayout contentLayout = findViewById(R.id.content_layout);
        selectButton = findViewById(R.id.iv_select);
        playButton = findViewById(R.id.ivPlay);
        shareButton = findViewById(R.id.ivShare);
        publishButton = findViewById(R.id.tvPublish);
        dragLayout = findViewById(R.id.drag_layout);
        deleteLayout = findViewById(R.id.deleteLayout);

        // The on-screen rectangle of the thumbnail that opened the preview. It is used for the
        // opening animation only when both width and height are positive.
        fromX = getIntent().getIntExtra("fromX", 0);
        fromY = getIntent().getIntExtra("fromY", 0);
        fromWidth = getIntent().getIntExtra("fromWidth", 0);
        fromHeight = getIntent().getIntExtra("fromHeight", 0);

        // Toggles the shared player between volume 0 and 1 and swaps the icon. The muted flag also
        // sets the volume for later non-live videos in forceUpdateUI.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                if (muted) {
                    player.setVolume(0.0f);
                    muteButton.setImageResource(R.drawable.preview_ic_mute);
                } else {
                    player.setVolume(1.0f);
                    muteButton.setImageResource(R.drawable.preview_ic_voice);
                }
            }
        });

        if (dragLayout != null) {
            dragLayout.setOnDragCloseListener(new DragCloseListener(this));

            if (fromWidth > 0 && fromHeight > 0) {
                Logger2.log("jdoe PreviewFragmentActivity fromX:" + fromX + " fromY:" + fromY);
                dragLayout.setupFromImageView(fromX, fromY, fromWidth, fromHeight,
                        videoContainer, true);
            }
        }
    }

    public final void initPager() {
        // An empty or null list closes the activity, because every later step indexes into
        // mediaList.
        if (AppUtils.isEmpty(mediaList)) {
            Logger2.warn(TAG, "initData mDataList null", null);
            finish();
            return;
        }

        // A fresh adapter and page callback are installed on each call. The callback routes every
        // page selection into forceUpdateUI.
        adapter = new PreviewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new PageChangeCallback(this));

        final MediaEntity mediaEntity = mediaList.get(enterPosition);
        Logger2.debug(TAG, "updateUI: path=" + mediaEntity.getPath() + ", isVideo=" + mediaEntity.isVideo() + ", takeMode=" + mediaEntity.getTakeMode(), null);

        if (mediaEntity.isLive() && firstEnter) {
            player.setVolume(1f);
        }
        firstEnter = false;
        int currPos = enterPosition;
        // A non-zero entry is reached by jumping there, which lets the page callback refresh the
        // UI. For position 0 no jump happens, so only the indicator is set here.
        if (currPos != 0) {
            viewPager.setCurrentItem(currPos, false);
        } else {
            updatePageIndicator(0);
        }

        // 内部RecyclerView的触摸与边缘效果交给专用的监听处理
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        if (recyclerView != null) {
            ViewPager2 vp2 = viewPager;
            final boolean[] touchIntercepted = {false};
            vp2.setOnTouchListener(new PagerTouchListener(touchIntercepted, vp2));
            recyclerView.setEdgeEffectFactory(new PagerEdgeEffectFactory(vp2, touchIntercepted));
        }
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        // Keeps one neighbouring page on each side alive, so adjacent fragments exist and are
        // registered in fragmentRefs before they are swiped in.
        viewPager.setOffscreenPageLimit(1);
        // Adds an 18 dp gap between pages while swiping.
        viewPager.setPageTransformer(new MarginPageTransformer(DensityUtils.dp2px(this, 18.0F)));
        updateMediaInfo(mediaEntity);

        setVideoControlsVisible(mediaEntity.isVideo());
        playButton.setVisibility(mediaEntity.isVideo() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_preview_fragment;
    }

    @Override
    public final void initListener() {
        backButton.setOnClickListener(new PreviewActionListener(this, 0));
        deleteButton.setOnClickListener(new DeleteActionListener(this, 0));

        importEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor for the current item as a one-photo list. The item's theme key
                // is the target filter ("" when there is none), and overwrite is on. Request 8195
                // comes back to onActivityResult.
                if (ClickUtils.isFastClick()) return;
                final int currentIndex = viewPager.getCurrentItem();
                final MediaEntity mediaEntity = mediaList.get(currentIndex);

                ArrayList photos = new ArrayList<>();
                photos.add(ImportEditUtils.INSTANCE.mediaEntity2Photo(mediaEntity));

                String filter = "";
                if (mediaEntity.getThemeKey() != null) {
                    filter = mediaEntity.getThemeKey();
                }
                Intent intent = new Intent(PreviewFragmentActivity.this, ImportEditActivityV2.class);
                intent.putParcelableArrayListExtra("mediaList", photos);
                intent.putExtra("caller_id", TAG);
                intent.putExtra("key_target_filter", filter);
                intent.putExtra("is_overwrite", true);
                startActivityForResult(intent, 8195);

                // 埋点：编辑按钮点击
                String phototype = mediaEntity.isVideo() ? "video" : mediaEntity.isLive() ? "live" : "photo";
                Map<String, Object> editEvent = new HashMap<>(1);
                editEvent.put("phototype", phototype);
                Logger2.trackEvent("photoPreviewPage_edit_click", editEvent);
            }
        });

        // Scrub positions are in milliseconds, matching the duration set on ready. Starting a
        // scrub pauses playback, and every move seeks the player so the frame follows the finger.
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                player.pause();
                player.seekTo(position);
                PreviewFragmentActivity.this.timeBar.setPosition(position);
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                player.seekTo(position);
                PreviewFragmentActivity.this.timeBar.setPosition(position);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                player.seekTo(position);
                PreviewFragmentActivity.this.timeBar.setPosition(position);
            }
        });
        // Consumes long presses on the page counter so they do nothing.
        pageIndicator.setOnLongClickListener(new PreviewFragmentActivity.NoOpLongClickListener());
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int currentItem = viewPager.getCurrentItem();
                MediaEntity entity = mediaList.get(currentItem);
                String path = entity.getPath();
                // In import mode, a page whose path was already imported cannot be toggled.
                if (fromImport && !AppUtils.isEmpty(importSelectSet) && importSelectSet.contains(path)) {
                    //已经被导入的逻辑
                    return;
                }

                boolean oldEmpty = selectedPaths.isEmpty();

                boolean nextSelected = false;
                if (!selectedPaths.contains(path)) {
                    // Adding beyond the cap is refused with a toast, worded for pictures when
                    // pickMode is 0 and for videos otherwise. For example, with maxClipNum 9 and 9
                    // paths selected, the tap only shows the toast.
                    if (remainSelectNum != -1 && selectedPaths.size() >= maxClipNum) {
                        if (pickMode == 0) {
                            ToastUtils.show(String.format(v.getContext().getString(R.string.preview_tips_max_select_pic),
                                    maxClipNum), Toast.LENGTH_SHORT);
                        } else {
                            ToastUtils.show(String.format(v.getContext().getString(R.string.preview_tips_max_select_video),
                                    maxClipNum), Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                    selectedPaths.add(path);
                    nextSelected = true;
                } else {
                    selectedPaths.remove(path);
                }

                // Only a change between empty and non-empty selection changes the pick mode. The
                // first pick sets 0 for a picture or 1 for a video, and the last unpick sets -1.
                // The list is then reloaded for that mode and the pager moves back to the tapped
                // path.
                if (oldEmpty != selectedPaths.isEmpty()) {
                    if (selectedPaths.isEmpty()) {
                        pickMode = -1;
                    } else {
                        if (entity.isVideo()) {
                            pickMode = 1;
                        } else {
                            pickMode = 0;
                        }
                    }

                    if (entity.isVideo()) {
                        // Makes the next playItem seek the video to 0 without starting it, since
                        // the list reload re-shows this page.
                        restartPlayback = true;
                    }
                    mediaList = viewModel.loadPickData(pickMode, fromImport, albumPosition, path);

                    for (int i = 0; i < mediaList.size(); i++) {
                        MediaEntity mediaEntity = mediaList.get(i);
                        String newPath = mediaEntity.getPath();
                        // Matches when the tapped path ends with the reloaded entry's path. The
                        // publish button is dimmed to 0.5 for anything that is not a picture.
                        if (path.endsWith(newPath)) {
                            viewPager.setCurrentItem(i, false);
                            if (!mediaEntity.isPicture()) {
                                publishButton.setAlpha(0.5f);
                            } else {
                                publishButton.setAlpha(1f);
                            }
                            break;
                        }
                    }

                    adapter.notifyDataSetChanged();
                }

                // Makes finish return RESULT_OK with the selection, even if the final selection
                // equals the initial one.
                selectionChanged = true;
                setSelectedState(nextSelected);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within 300 ms are ignored, so one tap starts only one save.
                if (!ClickUtils.isFastClickWithin(300L)) {
                    savePicture(PreviewFragmentActivity.this);
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (!player.isPlaying()) {
                        // Both values are milliseconds times 1000, so 40000 is 40 ms of playback.
                        // For example, a duration of 5000 ms and a position of 4970 ms differ by
                        // 30,000, so playback restarts from 0.
                        if (Math.abs(durationMs - currentPosition) < 40000L) {
                            player.seekTo(0);
                        }
                        player.setPlayWhenReady(true);
                        // Restarts the progress loop, which onPause or the end state stopped.
                        progressHandler.sendEmptyMessage(17);
                    } else {
                        player.pause();
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取当前选中的媒体项
                int currentPosition = viewPager.getCurrentItem();

                // Sharing needs a valid current index and an existing file. Otherwise a toast is
                // shown and no sheet opens.
                if (currentPosition >= 0 && currentPosition < mediaList.size()) {
                    MediaEntity mediaEntity = mediaList.get(currentPosition);
                    String imagePath = mediaEntity.getPath();

                    // 点击分享按钮埋点上报
                    Map<String, Object> shareParams = new HashMap<>();
                    shareParams.put("photo_num", 1);
                    Logger2.trackEvent("albumPage_share_click", shareParams);
                    Logger2.debug(TAG, "\u4e0a\u62a5\u5206\u4eab\u70b9\u51fb\u57cb\u70b9: photo_num=1", null);

                    if (!new File(imagePath).exists()) {
                        ToastUtils.show("\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u65e0\u6cd5\u5206\u4eab", Toast.LENGTH_SHORT);
                        return;
                    }

                    // 使用工厂方法创建 ShareDialogFragment
                    ShareDialogFragment shareDialogFragment = ShareDialogFragment.Companion.newInstanceForSingle(
                            imagePath,
                            mediaEntity.getTakeMode(),
                            PreviewFragmentActivity.this
                    );

                    // Share results are tracked, the sheet's download saves the current item, and
                    // its community entry publishes it.
                    shareDialogFragment.setShareResultCallback(new ShareResultHandler(PreviewFragmentActivity.this, mediaEntity));
                    shareDialogFragment.setDownloadCallback(new ShareDownloadHandler(PreviewFragmentActivity.this));
                    shareDialogFragment.setCommunityPublishCallback(new CommunityPublishHandler(PreviewFragmentActivity.this));

                    // 显示分享面板
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.preview_theme_bottom_in, R.anim.preview_theme_bottom_out)
                            .add(android.R.id.content, shareDialogFragment, "share_tag")
                            .commitAllowingStateLoss();
                } else {
                    ToastUtils.show("\u8bf7\u9009\u62e9\u8981\u5206\u4eab\u7684\u5185\u5bb9", Toast.LENGTH_SHORT);
                }
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishCurrent(PreviewFragmentActivity.this);
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the editor (request 8195) that carries a non-empty new
        // path triggers a reload and relocation.
        if (requestCode == 8195 && resultCode == RESULT_OK && data != null) {
            String newImagePath = data.getStringExtra("new_image_path");
            if (!TextUtils.isEmpty(newImagePath)) {
                Logger2.info(TAG, "\u7f16\u8f91\u4fdd\u5b58\u5b8c\u6210\uff0c\u5237\u65b0\u6570\u636e\u5217\u8868\uff0cnewPath=" + newImagePath);
                refreshImageList(newImagePath);
            }
        }
    }

    /**
     * Reloads the list from the same source as initData, 100 ms later and only if the activity is
     * still alive. It then replaces mediaList with a copy, notifies the adapter and moves to the
     * new image. Source 1 reloads every media item here, not pick data.
     */
    public final void refreshImageList(String newImagePath) {
        if (TextUtils.isEmpty(newImagePath) || mediaList == null || viewPager == null) {
            Logger2.error(TAG, "\u5237\u65b0\u53c2\u6570\u65e0\u6548\uff0c\u8df3\u8fc7\u5237\u65b0", null);
            return;
        }

        try {
            Logger2.debug(TAG, "\u5f00\u59cb\u5237\u65b0\u56fe\u7247\u5217\u8868\uff0c\u65b0\u56fe\u7247\u8def\u5f84: " + newImagePath, null);

            postDelayedIfAlive(() -> {
                Consumer<Object> onLoaded = items -> {
                    mediaList = new ArrayList<>((List<MediaEntity>) items);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    locateNewImage(newImagePath);
                };
                Consumer<Object> onError = error -> Logger2.error(TAG, "refresh failed", (Throwable) error);
                String themeId = getIntent().getStringExtra("key_theme_id");
                // Only source 2 with a non-empty theme id is filtered by theme; sources 1 and 2
                // otherwise read getAll.
                if (source != 1 && source != 2) {
                    ResourceDataBase.DatabaseHolder.instance.getMediaDao().getAllItems()
                            .compose(SchedulerTransformer.ioToMain)
                            .subscribe(onLoaded, onError);
                } else {
                    (source == 2 && !TextUtils.isEmpty(themeId)
                            ? ResourceDataBase.DatabaseHolder.instance.getMediaDao().getByThemeId(themeId)
                            : ResourceDataBase.DatabaseHolder.instance.getMediaDao().getAll())
                            .compose(SchedulerTransformer.ioToMain)
                            .subscribe(onLoaded, onError);
                }
            }, 100);

        } catch (Exception e) {
            LogHelper.logFailure(e, new StringBuilder("\u5237\u65b0\u5f53\u524d\u56fe\u7247\u5931\u8d25: "), TAG, e);
        }
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.info(TAG, "portrait density = " + getResources().getDisplayMetrics().density);
        Logger2.warn("onConfigurationChanged", "density = " + getResources().getDisplayMetrics().density, null);
        // Passes the configuration change on to the page currently shown, if its fragment is
        // registered.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In landscape, the page counter moves beside the back button and the time bar gets a
        // landscape bottom margin. These views are read right after super.onCreate, so that call
        // must already have assigned them.
        int orientation = AppUtils.getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Resources resources = getResources();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) pageIndicator.getLayoutParams();
            marginLayoutParams.topMargin = (int) resources.getDimension(R.dimen.preview_video_back_landscape_margin_top);
            pageIndicator.setLayoutParams(marginLayoutParams);

            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) pageIndicator.getLayoutParams();
            // -1 is ConstraintLayout's unset value. It removes the counter's centring constraints
            // so only the start-to-end link to the back button applies.
            constraintLayoutParams.startToEnd = R.id.iv_back;
            constraintLayoutParams.endToEnd = -1;
            constraintLayoutParams.startToStart = -1;
            pageIndicator.setLayoutParams(constraintLayoutParams);

            ViewGroup.MarginLayoutParams timeBarLayoutParams = (ViewGroup.MarginLayoutParams) timeBar.getLayoutParams();
            timeBarLayoutParams.bottomMargin = (int) resources.getDimension(R.dimen.preview_video_timebar_landscape_margin_bottom);
            timeBar.setLayoutParams(timeBarLayoutParams);
        }
        // A recreated instance closes itself: the pager does not save its state, and the list
        // comes from intent extras and asynchronous loads.
        if (savedInstanceState != null) {
            finish();
        }

        // 生成当前Activity的唯一ID
        activityId = "PreviewActivity_" + System.currentTimeMillis() + "_" + hashCode();
    }

    @Override
    public final void onDestroy() {
        Logger2.info(TAG, "onDestroy");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("EventBus\u5df2\u6ce8\u9500\uff0cActivityId: "), activityId, TAG, null);
        }
        super.onDestroy();
        if (player != null) {
            player.removeListener(playerListener);
            player.removeAnalyticsListener(analyticsListener);
            player.release();
        }

        // 清理分享引导相关资源
        if (shareGuideHelper != null) {
            CustomGuideHelper currentGuide = shareGuideHelper.currentGuide;
            if (currentGuide != null) {
                currentGuide.dismissGuide(true);
                shareGuideHelper.currentGuide = null;
            }
            shareGuideHelper = null;
        }

        disposables.dispose();
        progressHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Set by handleDelete so that, outside pick mode, finish reports RESULT_OK once anything was
     * removed or restored.
     */
    public boolean resultOk;
    public boolean fromImport;
    /**
     * While true, dispatchTouchEvent swallows every touch. handleDelete sets it, and
     * refreshCurrentFragment clears it unless the activity is finishing.
     */
    public boolean touchBlocked;

    @Override
    public final void onPause() {
        Logger2.info(TAG, "onPause");
        // The fragment is looked up before pausing so it can be told to show its preview once the
        // player stops. A finishing activity also drops its queued tasks.
        ClipPreviewFragment currentFragment = getCurrentFragment();
        player.pause();
        if (isFinishing()) {
            mainHandler.removeCallbacksAndMessages(null);
            delayHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
        if (currentFragment != null) {
            currentFragment.onPreviewShow();
        }
        progressHandler.removeMessages(17);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 19 is the request code used by savePicture. A denial of the first permission shows the
        // deny dialog, and in every case the statement view is hidden.
        if (requestCode == 19) {
            mShowStatement = false;
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showFilePermissionDenyDialog();
            }
            View statementView = this.mCameraStatementView;
            if (statementView != null) {
                statementView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registers for refresh events on each resume if not already registered. onDestroy
        // unregisters.
        resumeTime = System.currentTimeMillis();

        // 注册事件监听
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("EventBus\u5df2\u6ce8\u518c\uff0cActivityId: "), activityId, TAG, null);
        }
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger2.info(TAG, "portrait density = " + getResources().getDisplayMetrics().density);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallows all touches while a delete is being settled, so the user cannot swipe before
        // the 600 ms follow-up runs.
        if (touchBlocked) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void finish() {
        // Pick mode returns "select_data" with RESULT_OK only after a selection change, and
        // RESULT_CANCELED otherwise. Other modes return RESULT_OK only after a delete or restore.
        Intent data = new Intent();
        if (source == 1) {
            if (selectionChanged) {
                data.putExtra("select_data", selectedPaths);
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED, data);
            }
        } else {
            setResult(resultOk ? RESULT_OK : RESULT_CANCELED, data);
        }
        super.finish();
    }

    public long resumeTime = 0L;

    @Override
    public final String getUIName() {
        return "import_Page_preview";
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
    public final String getEnterEventName() {
        // Pick mode reports import-page events; every other source reports album-preview events.
        if (source == 1) {
            return "import_Page_preview_beginTime";
        } else {
            return "albumPreview_beginTime";
        }
    }

    @Override
    public final String getLeaveEventName() {
        if (source == 1) {
            return "import_Page_preview_endTime";
        } else {
            return "albumPreview_endTime";
        }
    }

    /**
     * Whether the current page is zoomed. The fragment callbacks below set it, and it hides the
     * surrounding controls while true.
     */
    public boolean zoomed;


    /**
     * Callbacks from the page fragments. onMediaChanged opens the long-press sheet, onClose flips
     * the zoom state, and onScale hides or shows the controls by scale factor.
     */
    public final ClipPreviewFragment.ClipPreviewCallback clipListener = new ClipPreviewFragment.ClipPreviewCallback() {

        // Starts at 0.8, below the 1.02 band, so the first small growth in scale is only recorded.
        private float lastScale = 0.8f;

        @Override
        public void onMediaChanged(MediaEntity entity) {
            Logger2.debug(TAG, "onLongPress called for media: " + entity.getPath(), null);
            // The long-press sheet is not offered when source is 3 or when the activity is going
            // away. The sheet's actions run through LongPressActionListener.
            if (!isFinishing() && !isDestroyed() && source != 3) {
                LongPressActionDialogFragment dialogFragment = new LongPressActionDialogFragment();
                Bundle args = new Bundle();
                args.putParcelable("media_entity", entity);
                dialogFragment.setArguments(args);
                dialogFragment.listener = new LongPressActionListener(PreviewFragmentActivity.this);

                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.preview_theme_bottom_in, R.anim.preview_theme_bottom_out)
                        .add(android.R.id.content, dialogFragment, "long_press_action")
                        .commitAllowingStateLoss();
            }
        }

        @Override
        public void onClose() {
            zoomed = !zoomed;
            setControlsVisible(!zoomed);
        }


        @Override
        public void onScale(float scaleFactor) {
            // Growth up to 1.02 is only recorded, so a small pinch does not touch the controls.
            // For example: after 0.8, a factor of 1.01 just records; then 1.03 is outside the band
            // and below 1.05, so the controls are shown; 1.2 hides them.
            if (lastScale < scaleFactor && scaleFactor <= 1.02) {
                lastScale = scaleFactor;
                return;
            }
            if (scaleFactor > 1.05F) {
                zoomed = true;
                setControlsVisible(false);
            } else {
                zoomed = false;
                setControlsVisible(true);
            }

            getCurrentFragment();
            lastScale = scaleFactor;
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewPageRefreshEvent(PreviewRefreshEvent event) {
        cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("\u63a5\u6536\u5230\u5237\u65b0\u4e8b\u4ef6\uff0c\u5f53\u524dActivityId: ")
                .append(activityId).append(", \u4e8b\u4ef6ActivityId: "), event.activityId, TAG, null);

        // 只处理当前Activity的事件
        if (!activityId.equals(event.activityId)) {
            Logger2.debug(TAG, "\u5ffd\u7565\u5176\u4ed6Activity\u7684\u5237\u65b0\u4e8b\u4ef6", null);
            return;
        }
        // The theme badge is hidden until the reloaded page's info redraws it.
        themeIcon.setVisibility(View.GONE);
        themeNameView.setVisibility(View.GONE);

        StringBuilder builder = new StringBuilder("\u6536\u5230\u9884\u89c8\u9875\u9762\u5237\u65b0\u4e8b\u4ef6\uff0c\u56fe\u7247\u8def\u5f84: ");
        String path = event.path;
        cn.fly.commons.LogHelpers.appendAndLogInfo(builder, path, TAG, null);
        refreshImageList(path);
    }

    public final void setControlsVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the layout from shifting while zoomed. When source is
        // 3, the share button is left as it is.
        int controlVisibility = visible ? View.VISIBLE : View.INVISIBLE;
        backButton.setVisibility(controlVisibility);
        pageIndicator.setVisibility(controlVisibility);
        deleteLayout.setVisibility(controlVisibility);
        updateBottomButtons(controlVisibility);
        if (source != 3) {
            shareButton.setVisibility(controlVisibility);
        }

        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= 0 && currentItem < mediaList.size()) {
            MediaEntity entity = mediaList.get(currentItem);
            // Video controls are only changed on video pages, so zooming a picture never shows
            // them.
            if (entity.isVideo()) {
                timeBarLayout.setVisibility(controlVisibility);
                playButton.setVisibility(controlVisibility);
                muteButton.setVisibility(controlVisibility);
            }
        }
    }

    public final void setSelectedState(boolean selected) {
        selectButton.setImageResource(selected ? R.drawable.preview_ic_pick2 : R.drawable.preview_ic_not_picker);
    }

    @SuppressLint("SetTextI18n")
    public final void updatePageIndicator(int position) {
        if (mediaList != null) {
            // The counter is 1-based; for example, position 2 in a list of 10 shows "3/10".
            pageIndicator.setText((position + 1) + "/" + mediaList.size());
        }
    }

    /**
     * 统一管理视频控制UI的显隐
     */
    public final void setVideoControlsVisible(boolean visible) {
        // Time bar, mute and play follow the page type. INVISIBLE keeps their space reserved.
        int videoControlVisibility = visible ? View.VISIBLE : View.INVISIBLE;
        timeBarLayout.setVisibility(videoControlVisibility);
        muteButton.setVisibility(videoControlVisibility);
        playButton.setVisibility(videoControlVisibility);
    }

    /**
     * 显示实况照片自动播放提示（Toast）
     */
    public final void showLiveAutoPlayTip() {
        // Shows the live-photo auto-play toast once per install, tracked by the
        // "has_show_live_auto_play_tips" preference.
        if (prefs == null) return;
        if (!prefs.preferences.getBoolean("has_show_live_auto_play_tips", false)) {
            prefs.putBoolean("has_show_live_auto_play_tips", true);
            ToastUtils.show(getString(R.string.preview_live_auto_play_tip), Toast.LENGTH_SHORT);
            Logger2.debug(TAG, "Showed live auto play tip", null);
        }
    }

    /**
     * Chooses among the edit, save and publish buttons from the "largePhoto" entrance list, using
     * fallback data when that list is empty or the fallback says so. Several entrances, or one
     * whose pageType is not 1, show edit (save when source is 3) and hide publish. Zero entrances,
     * or one with pageType 1, fall through to the community switch below.
     */
    public final void updateBottomButtons(int controlVisibility) {
        // 获取大图页的入口列表
        List<EntranceItem> entrances = EntranceManager.getEntranceList("largePhoto");

        // 检测是否需要使用兜底数据
        if (entrances.isEmpty() || LargePhotoFallbackData.INSTANCE.shouldUseFallbackData()) {
            Logger2.debug(TAG, "Using fallback entrance data for large photo page", null);
            entrances = LargePhotoFallbackData.INSTANCE.getFallbackEntranceList();
        }

        if (!entrances.isEmpty()) {
            // 如果只有一个入口且 pageType=1，使用特殊按钮逻辑
            if (entrances.size() == 1) {
                EntranceItem entrance = entrances.get(0);
                if (entrance.getPageType() == 1) {
                    Logger2.debug(TAG, "Single entrance with pageType=1 detected, entrance: " + entrance.getName(), null);
                } else {
                    if (source != 3) {
                        saveButton.setVisibility(View.GONE);
                        importEditButton.setVisibility(controlVisibility);
                    } else {
                        saveButton.setVisibility(controlVisibility);
                    }
                    publishButton.setVisibility(View.GONE);
                    Logger2.debug(TAG, "Normal case, showing AI button", null);
                    return;
                }
            } else {
                if (source != 3) {
                    saveButton.setVisibility(View.GONE);
                    importEditButton.setVisibility(controlVisibility);
                } else {
                    saveButton.setVisibility(controlVisibility);
                }
                publishButton.setVisibility(View.GONE);
                Logger2.debug(TAG, "Normal case, showing AI button", null);
                return;
            }
        } else {
            Logger2.debug(TAG, "No entrance available, showing special button", null);
        }

        // 特殊情况（0条入口或1条入口且pageType=1）
        if (GraySwitch.getEnableCommunity()) {
            saveButton.setVisibility(View.GONE);
            importEditButton.setVisibility(View.GONE);
            publishButton.setVisibility(controlVisibility);
            Logger2.debug(TAG, "Community enabled, showing publish button", null);
        } else {
            saveButton.setVisibility(controlVisibility);
            importEditButton.setVisibility(View.GONE);
            publishButton.setVisibility(View.GONE);
            Logger2.debug(TAG, "Community disabled, showing save button", null);
        }
    }

    /**
     * Consumes the long press so nothing else reacts to it.
     */
    private static class NoOpLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    /**
     * Builds one fragment per media entity from the live mediaList. Item ids are path hash codes,
     * and containsItem rescans the list, so after notifyDataSetChanged the fragments of removed
     * entries are dropped.
     */
    public final class PreviewPagerAdapter extends FragmentStateAdapter {

        public PreviewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemViewType(int position) {
            final MediaEntity mediaEntity = mediaList.get(position);
            if (mediaEntity.isPicture()) {
                return 1;
            } else {
                Size size = mediaEntity.getSize();
                int width = size.getWidth(), height = size.getHeight();

                return 2;
            }
        }

        @Override
        public long getItemId(int position) {
            return mediaList.get(position).getPath().hashCode();
        }

        @Override
        public boolean containsItem(long itemId) {
            for (int i = 0; i < mediaList.size(); i++) {
                if (itemId == mediaList.get(i).getPath().hashCode()) {
                    return true;
                }
            }
            return false;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            MediaEntity mediaEntity = mediaList.get(position);
            ClipPreviewFragment fragment;
            if (getItemViewType(position) == 1) {
                fragment = PicturePreviewFragment.newInstance(mediaEntity, 5, false);
                fragment.callback = clipListener;
            } else {
                VideoPreviewFragment videoFragment = VideoPreviewFragment.newInstance(mediaEntity, 5, false);
                videoFragment.callback = clipListener;
                if (enterPosition != 0 && position == enterPosition && pendingEnterScroll) {
                    pendingEnterScroll = false;
                    delayHandler.post(new InitialPlayRunnable(this, videoFragment, mediaEntity, position));
                }
                fragment = videoFragment;
            }

            String filter = mediaEntity.getPath();
            fragmentRefs.put(filter, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Reports 0 before the first list arrives, so the adapter can be set before data
            // loads.
            return mediaList == null ? 0 : mediaList.size();
        }
    }

    /**
     * Saves the current item to storage after checking permissions for the API level: media read
     * permissions on 33 and later, external read and write before that. If a rationale should be
     * shown, the deny dialog appears. Otherwise the statement is shown and request 19 is made, and
     * the save waits for the user to tap again.
     */
    public static void savePicture(PreviewFragmentActivity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.checkPermissions(activity, Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                    activity.showFilePermissionDenyDialog();
                } else {
                    // 先说明原因，再申请权限
                    String rePermissionNeed = Manifest.permission.READ_EXTERNAL_STORAGE;
                    Logger2.info(TAG, "requestPermission");
                    activity.showPermissionStatement2(false, new PermissionStatement(rePermissionNeed, activity.getString(R.string.base_tips_storage_permission), activity.getString(R.string.base_tips_storage_permission_desc), 18));
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, 19);
                }
                return;
            }

        } else if (!PermissionUtils.checkPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                activity.showFilePermissionDenyDialog();
            } else {
                Logger2.info(TAG, "requestPermission");
                activity.showPermissionStatement2(false, new PermissionStatement(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getString(R.string.base_tips_storage_permission), activity.getString(R.string.base_tips_storage_permission_desc), 18));
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 19);
            }
            return;
        }

        if (!AppUtils.isEmpty(activity.mediaList)) {
            int currentItem = activity.viewPager.getCurrentItem();
            // Does nothing if the pager's index no longer fits the list.
            if (currentItem < 0 || currentItem >= activity.mediaList.size()) return;

            MediaEntity entity = activity.mediaList.get(currentItem);
            String path = StorageUtils.getStorageDir().getPath() + File.separator + new File(entity.getPath()).getName();
            // Bytes divided by 1024 twice gives megabytes. For example, a 419,430,400-byte file is
            // 400.0 MB, which is over 300, so a loading dialog covers the save.
            float fileSize = new File(entity.getPath()).length() / 1024.0F / 1024.0F;
            CommonLoadingWithBgDialog dialog = null;
            if (fileSize > 300.0F) {
                CommonLoadingWithBgDialog loadingWithBgDialog = new CommonLoadingWithBgDialog();
                loadingWithBgDialog.setTips(activity.getString(R.string.preview_media_save_loading_tips));
                loadingWithBgDialog.show(activity.getSupportFragmentManager(), "save");
                dialog = loadingWithBgDialog;
            }

            // The save runs on an IO thread. Its outcome feeds this LiveData, which
            // SaveResultObserver watches through the activity's lifecycle to close the dialog and
            // toast the result.
            MutableLiveData saveResult = new MutableLiveData<>();
            Single.create(new SaveMediaOnSubscribe(entity))
                    .compose(SchedulerTransformer.ioToMain)
                    .subscribe(new SaveSuccessConsumer(saveResult), new SaveErrorConsumer());
            saveResult.observe(activity, new SaveResultObserver(activity, dialog));
            Logger2.track("shoot_pickerPage_save_click");
        }
    }

    public final void handleDelete(int index) {
        // Marks the result as OK and stops later entry playback. An empty list after removal
        // closes the viewer.
        pendingEnterScroll = false;
        resultOk = true;
        if (AppUtils.isEmpty(mediaList)) {
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
            return;
        }
        // Touch stays blocked for 600 ms while the pager settles. Then the current page is
        // re-shown and, if it holds a video, played from the start.
        touchBlocked = true;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipPreviewFragment fragment = refreshCurrentFragment();
                // If the removed index now holds the next item, that item is played. Otherwise the
                // last item was removed and its predecessor is used. For example, deleting index 2
                // of three items leaves size 2, so index 1 is played.
                if (mediaList.size() > index) {
                    MediaEntity mediaEntity = mediaList.get(index);
                    Logger2.debug(TAG, "handleDelete getRotation:" + mediaEntity.getRotation(), null);
                    if (!mediaEntity.isPicture() && fragment != null) {
                        Logger2.debug(TAG, "handleDelete playItem:", null);
                        playItem(index, mediaEntity, fragment);
                        timeBar.setPosition(0);
                    }
                } else {
                    if (index > 0 && mediaList.size() > index - 1) {
                        MediaEntity mediaEntity = mediaList.get(index - 1);
                        Logger2.debug(TAG, "handleDelete getRotation1:" + mediaEntity.getRotation(), null);
                        if (!mediaEntity.isPicture() && fragment != null) {
                            Logger2.debug(TAG, "handleDelete playItem:", null);
                            playItem(index - 1, mediaEntity, fragment);
                            timeBar.setPosition(0);
                        }
                    }
                }
            }
        }, 600);
    }

    public final ClipPreviewFragment refreshCurrentFragment() {
        // 检查Activity状态，防止在Activity销毁后执行
        if (isFinishing()) {
            return null;
        }

        ClipPreviewFragment currFragment = getCurrentFragment();
        touchBlocked = false;
        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= 0 && mediaList.size() > currentItem) {
            MediaEntity mediaEntity = mediaList.get(currentItem);
            updatePageIndicator(currentItem);
            setVideoControlsVisible(mediaEntity.isVideo());

            Logger2.info(TAG, "checkCurrFragment currFragment == " + currFragment);

            if (currFragment != null) {
                // A registered but unattached fragment is retried 200 ms later through
                // DelayedShowRunnable, and null is returned so callers skip playback.
                if (!currFragment.isAdded() || currFragment.isDetached()) {
                    // Fragment尚未添加时延迟重试
                    Logger2.warn(TAG, "show on a non live fragment", null);
                    mainHandler.postDelayed(new DelayedShowRunnable(this, 1), 200);
                    return null;
                }
                currFragment.showMedia(mediaEntity);
            }
            return currFragment;
        }

        return null;
    }

    /**
     * Returns null when the index is outside the list, when the path was never registered, or when
     * the weak reference has been cleared.
     */
    public final ClipPreviewFragment getCurrentFragment() {
        ClipPreviewFragment currFragment = null;
        int currentItem = viewPager.getCurrentItem();
        if (mediaList != null && currentItem < mediaList.size() && currentItem >= 0) {
            // fragmentRefs 以媒体路径作为 key
            String filter = mediaList.get(currentItem).getPath();
            Logger2.debug(TAG, "findCurrFragment path:" + filter + ",currentItem:" + currentItem, null);

            WeakReference<ClipPreviewFragment> weakRef = fragmentRefs.get(filter);
            if (weakRef == null) return null;
            currFragment = weakRef.get();
        }
        return currFragment;
    }

    public boolean selectionChanged;
    public String activityId;

    /**
     * 播放指定位置的媒体项
     *
     * @param position 目标位置
     * @param item     媒体项
     * @param target   目标Fragment
     */
    public final void playItem(int position, MediaEntity item, ClipPreviewFragment target) {
        LogAppender.logValue("playItem position:", position, TAG);
        player.setPlayWhenReady(false);
        if (target instanceof VideoPreviewFragment) {
            VideoPreviewFragment previewFragment = (VideoPreviewFragment) target;
            PlayerView view = previewFragment.playerView;
            if (view == null) {
                Logger2.warn(TAG, "playerView == null", null);
                return;
            }
            if (playerView != null) {
                playerView.setPlayer(null);
            } else {
                view.setPlayer(player);
            }

            playerView = view;
            MediaItem mediaItem = MediaItem.fromUri(item.getPath());
            player.setMediaItem(mediaItem);
            player.prepare();
            // A pending restart (set by the select button) seeks to 0 and leaves the video paused,
            // and is used once. Otherwise playback starts as soon as it is prepared.
            if (!restartPlayback) {
                player.play();
            } else {
                player.seekTo(0);
                restartPlayback = false;
            }
        }
    }

    public boolean restartPlayback;

    /**
     * Prefers the entity last shown by updateMediaInfo or forceUpdateUI, and falls back to the
     * pager's index. A live photo yields its first-frame path when non-empty, otherwise its own
     * path; null when nothing is available.
     */
    public final String getCurrentPath() {
        MediaEntity currentMedia = null;

        // 优先使用currentEntity（当前页面实际显示的内容）
        if (currentEntity != null) {
            currentMedia = currentEntity;
        }
        // 如果currentEntity为null，则回退到从viewPager获取当前项
        else if (viewPager != null && mediaList != null && !mediaList.isEmpty()) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < mediaList.size()) {
                currentMedia = mediaList.get(currentItem);
            }
        }

        if (currentMedia != null) {
            if (currentMedia.isLive()) {
                // Live图返回封面路径，如果没有封面则返回原始路径
                String coverPath = currentMedia.getFirstFramePath();
                if (!TextUtils.isEmpty(coverPath)) {
                    androidx.paging.AppHelpers.logInfo("Live photo detected, using cover path: ", coverPath, TAG, null);
                    return coverPath;
                } else {
                    Logger2.error(TAG, "Live photo without cover, using original path: " + currentMedia.getPath(), null);
                    return currentMedia.getPath();
                }
            } else {
                return currentMedia.getPath();
            }
        }
        return null;
    }

    /**
     * 强制更新指定位置的UI显示
     */
    public final void forceUpdateUI(int position) {
        if (position < 0 || position >= mediaList.size()) {
            Logger2.error(TAG, "\u4f4d\u7f6e\u65e0\u6548\uff0c\u65e0\u6cd5\u66f4\u65b0UI: " + position, null);
            return;
        }

        androidx.paging.AppHelpers.logInfo("\u5f3a\u5236\u66f4\u65b0UI\uff0c\u4f4d\u7f6e: ", position, TAG, null);

        // 更新当前媒体实体
        MediaEntity mediaEntity = mediaList.get(position);
        currentEntity = mediaEntity;
        updatePageIndicator(position);
        ClipPreviewFragment currFragment = getCurrentFragment();
        // The page's fragment may not be created yet, so the whole update is retried every 100 ms
        // until its reference appears.
        if (currFragment == null) {
            Logger2.error(TAG, "Fragment\u4e3a\u7a7a\uff0c\u5ef6\u8fdf\u91cd\u8bd5\u66f4\u65b0UI", null);
            mainHandler.postDelayed(() -> forceUpdateUI(position), 100);
            return;
        }

        // 更新主题信息和其他UI元素
        updateMediaInfo(mediaEntity);

        // 更新播放按钮状态
        if (mediaEntity.isVideo()) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }

        // 处理视频播放
        if (!mediaEntity.isPicture()) {
            currFragment.showMedia(mediaEntity);
            playItem(position, mediaEntity, currFragment);
            if (mediaEntity.isLive()) {
                // Live图片：播放时使用原始音频
                player.setVolume(1.0f);
                showLiveAutoPlayTip();
            } else {
                // 普通视频：使用用户设置的静音状态
                if (muted) {
                    player.setVolume(0.0f);
                } else {
                    player.setVolume(1.0f);
                }
            }
            timeBar.setPosition(0);
        } else {
            // 图片：解绑播放器
            player.pause();
            progressHandler.removeMessages(17);
            if (playerView != null) {
                playerView.setPlayer(null);
                playerView = null;
            }
            currFragment.showMedia(mediaEntity);
        }

        // 更新视频控件状态
        setVideoControlsVisible(mediaEntity.isVideo());

        // 更新选择状态
        if (selectedPaths != null) {
            // In import mode, an already imported path shows as selected with alpha 0xBC out of
            // 0xFF, which marks it as not toggleable.
            if (fromImport) {
                boolean contains = importSelectSet.contains(mediaEntity.getPath());
                Logger2.debug(TAG, "contains = " + contains + ",mImportSelectSet" + importSelectSet, null);
                if (contains) {
                    selectButton.setImageAlpha(0xBC);
                } else {
                    selectButton.setImageAlpha(0xFF);
                }

                boolean selected = selectedPaths.contains(mediaEntity.getPath());
                setSelectedState(selected || contains);
            } else {
                boolean selected = selectedPaths.contains(mediaEntity.getPath());
                setSelectedState(selected);
            }
        }

        // 更新相册页面的位置信息
        LiveDataBus.Holder.INSTANCE.with("scroll_to_preview_position").postValue(position);

        notifyItemPosition(position);

        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("UI\u66f4\u65b0\u5b8c\u6210\uff0c\u4f4d\u7f6e: "), position, TAG, null);
    }

    /**
     * 是否需要显示分享引导
     */
    public boolean shouldShowShareGuide = false;

    /**
     * 定位到新保存的图片
     * @param newImagePath 新保存的图片路径
     */
    public final void locateNewImage(String newImagePath) {
        if (mediaList == null || viewPager == null) {
            Logger2.error(TAG, "\u5b9a\u4f4d\u53c2\u6570\u65e0\u6548\uff0c\u65e0\u6cd5\u5b9a\u4f4d\u5230\u65b0\u56fe\u7247", null);
            return;
        }

        Logger2.debug(TAG, StringHelper.buildMessage("\u5f00\u59cb\u5b9a\u4f4d\u65b0\u56fe\u7247: ", newImagePath,
                ", \u5f53\u524d\u5217\u8868\u5927\u5c0f: ").append(mediaList.size()).toString(), null);

        // 在mediaList中查找新保存的图片
        for (int i = 0; i < mediaList.size(); i++) {
            MediaEntity mediaEntity = mediaList.get(i);
            if (newImagePath.equals(mediaEntity.getPath())) {
                androidx.paging.AppHelpers.logInfo("\u627e\u5230\u65b0\u4fdd\u5b58\u7684\u56fe\u7247\uff08\u7cbe\u786e\u5339\u914d\uff09\uff0c\u4f4d\u7f6e: ",
                        i, TAG, null);
                final int targetPosition = i;
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        int currentItem = viewPager.getCurrentItem();
                        viewPager.setCurrentItem(targetPosition, false);
                        Logger2.debug(TAG, "\u6210\u529f\u5b9a\u4f4d\u5230\u65b0\u4fdd\u5b58\u7684\u56fe\u7247\uff0c\u4f4d\u7f6e: " + targetPosition, null);

                        // 如果位置相同，手动触发UI更新
                        if (currentItem == targetPosition) {
                            forceUpdateUI(targetPosition);
                        }

                        // 定位完成后检查是否需要显示引导
                        showShareGuide(PreviewFragmentActivity.this);
                    }
                });
                return;
            }
        }

        // 如果精确匹配失败，尝试通过文件名匹配
        String fileName = new File(newImagePath).getName();
        for (int i = 0; i < mediaList.size(); i++) {
            MediaEntity mediaEntity = mediaList.get(i);
            String entityFileName = new File(mediaEntity.getPath()).getName();
            if (fileName.equals(entityFileName)) {
                androidx.paging.AppHelpers.logInfo("\u627e\u5230\u65b0\u4fdd\u5b58\u7684\u56fe\u7247\uff08\u6587\u4ef6\u540d\u5339\u914d\uff09\uff0c\u4f4d\u7f6e: ",
                        i, TAG, null);
                final int targetPosition = i;
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        int currentItem = viewPager.getCurrentItem();
                        viewPager.setCurrentItem(targetPosition, false);
                        Logger2.debug(TAG, "\u6210\u529f\u5b9a\u4f4d\u5230\u65b0\u4fdd\u5b58\u7684\u56fe\u7247\uff08\u6587\u4ef6\u540d\u5339\u914d\uff09\uff0c\u4f4d\u7f6e: " + targetPosition, null);

                        // 如果位置相同，手动触发UI更新
                        if (currentItem == targetPosition) {
                            forceUpdateUI(targetPosition);
                        }

                        // 定位完成后检查是否需要显示引导
                        showShareGuide(PreviewFragmentActivity.this);
                    }
                });
                return;
            }
        }

        // 如果都没找到，定位到第一张图片
        LogHelper.logJoined("\u672a\u627e\u5230\u65b0\u4fdd\u5b58\u7684\u56fe\u7247: ", newImagePath, TAG, null);
        // With an empty list there is nothing to show, and no guide is scheduled.
        if (mediaList.size() > 0) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    int currentItem = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(0, false);
                    Logger2.debug(TAG, "\u5b9a\u4f4d\u5230\u6700\u65b0\u56fe\u7247\uff08\u7b2c\u4e00\u5f20\uff09", null);

                    // 如果位置相同，手动触发UI更新
                    if (currentItem == 0) {
                        forceUpdateUI(0);
                    }

                    // 定位完成后检查是否需要显示引导
                    showShareGuide(PreviewFragmentActivity.this);
                }
            });
        }
    }

    /**
     * Built in initData. onDestroy dismisses any guide it is showing and drops it, and
     * showShareGuide skips the guide once it is null.
     */
    public GuideManager shareGuideHelper;

    /**
     * 安全的UI post方法，确保Activity未销毁
     * @param activity 目标Activity
     * @param task 要执行的任务
     */
    public static void postIfAlive(PreviewFragmentActivity activity, Runnable task) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            Logger2.error(TAG, "Activity\u5df2\u9500\u6bc1\uff0c\u8df3\u8fc7\u4efb\u52a1\u6267\u884c", null);
            return;
        }
        activity.delayHandler.post(new SafePostRunnable(activity, task, 0));
    }

    /**
     * 安全的UI postDelayed方法，确保Activity未销毁
     * @param runnable 要执行的任务
     * @param delayMillis 延迟时间
     */
    public final void postDelayedIfAlive(Runnable runnable, long delayMillis) {
        // Same double check as postIfAlive, with a delay. Index 1 labels the log line.
        if (isFinishing() || isDestroyed()) {
            Logger2.error(TAG, "Activity\u5df2\u9500\u6bc1\uff0c\u8df3\u8fc7\u5ef6\u8fdf\u4efb\u52a1\u6267\u884c", null);
            return;
        }
        delayHandler.postDelayed(new SafePostRunnable(this, runnable, 1), delayMillis);
    }

    /**
     * 请求指定位置条目的位置信息
     */
    public final void notifyItemPosition(int position) {
        // Only asked when a drag layout exists and the position is valid. The reply arrives on
        // "item_position_info_response", handled in initData.
        if (dragLayout != null && mediaList != null && position >= 0 && position < mediaList.size()) {
            LiveDataBus.Holder.INSTANCE.with("get_item_position_info").postValue(position);
        }
    }

    /**
     * 更新当前媒体的主题与时间信息
     */
    public final void updateMediaInfo(MediaEntity entity) {
        Logger2.debug(TAG, "onItemChanged mediaEntity = " + entity, null);
        // Records the entity before the theme check, so the theme load in initData can redraw this
        // page's info later.
        if (isFinishing() || isDestroyed()) return;

        currentEntity = entity;
        if (themeEntities.isEmpty()) {
            return;
        }
        String key = entity.getThemeKey();
        BaseResEntity res = null;
        if (key != null) {
            res = themeEntities.get(key);
        }

        // Unknown or missing theme keys hide the badge; a known key loads the theme icon with
        // Glide and shows its name.
        if (res == null) {
            themeIcon.setVisibility(View.GONE);
            themeNameView.setVisibility(View.GONE);
        } else {
            themeIcon.setVisibility(View.VISIBLE);
            themeNameView.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this).load(res.getIconUrl()).into(themeIcon);
            themeNameView.setText(res.getName());
        }

        // Publish is dimmed to 0.5 for anything that is not a picture; publishCurrent only shows a
        // toast for those.
        publishButton.setAlpha(entity.isPicture() ? 1.0f : 0.5f);
        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= 0 && currentItem < mediaList.size()) {
            if (mediaList.get(currentItem).isVideo()) {
                importEditButton.setAlpha(1.0f);
            } else {
                importEditButton.setAlpha(1.0f);
            }
        }

        // 记录媒体时间字段
        long captureTime = entity.getCaptureTime();
        long originalCaptureTime = entity.getOriginalCaptureTime();
        long editTime = entity.getEditTime();

        // 格式化时间戳以便阅读
        String captureTimeStr = captureTime > 0 ? Logger2.formatTimestamp(captureTime) : "\u672a\u8bbe\u7f6e";
        String originalCaptureTimeStr = originalCaptureTime > 0 ? Logger2.formatTimestamp(originalCaptureTime) : "\u672a\u8bbe\u7f6e";
        String editTimeStr = editTime > 0 ? Logger2.formatTimestamp(editTime) : "\u672a\u8bbe\u7f6e";

        Logger2.debug(TAG, "========== \u5a92\u4f53\u65f6\u95f4\u4fe1\u606f ==========", null);
        Logger2.debug(TAG, "\u8def\u5f84: " + entity.getPath(), null);
        Logger2.debug(TAG, "captureTime\uff08\u4fdd\u5b58\u65f6\u95f4\uff09: " + captureTimeStr + " (" + captureTime + ")", null);
        Logger2.debug(TAG, "originalCaptureTime\uff08\u539f\u7247\u65f6\u95f4\uff09: " + originalCaptureTimeStr + " (" + originalCaptureTime + ")", null);
        cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("editTime\uff08\u7f16\u8f91\u65f6\u95f4\uff09: ").append(editTimeStr)
                .append(" (").append(editTime), ")", TAG, null);
        Logger2.debug(TAG, "================================", null);
    }

    /**
     * Schedules the share guide 500 ms later on the share button, but only if it is visible and
     * the guide helper still exists. On every path past the first check the flag is then cleared.
     */
    public static void showShareGuide(PreviewFragmentActivity context) {
        if (!context.shouldShowShareGuide) {
            return;
        }

        Logger2.debug(TAG, "\u51c6\u5907\u663e\u793a\u5206\u4eab\u5f15\u5bfc", null);

        // 确保分享按钮存在且可见
        if (context.shareButton != null && context.shareButton.getVisibility() == View.VISIBLE) {
            // 确保分享引导助手已初始化
            if (context.shareGuideHelper == null) {
                Logger2.error(TAG, "\u5206\u4eab\u5f15\u5bfc\u52a9\u624b\u672a\u521d\u59cb\u5316\uff0c\u8df3\u8fc7\u5206\u4eab\u5f15\u5bfc", null);
            } else {
                context.shareButton.postDelayed(new DelayedCallbackRunnable(context, 1), 500);
            }
        } else {
            Logger2.debug(TAG, "\u5206\u4eab\u6309\u94ae\u4e0d\u53ef\u89c1\uff0c\u8df3\u8fc7\u5206\u4eab\u5f15\u5bfc", null);
        }

        // 重置标志位，防止重复显示
        context.shouldShowShareGuide = false;
    }

    /**
     * Copies the DAO list into a new ArrayList without changing its entries.
     */
    private static final class ThemeNameMapper implements Function<List<MediaEntity>, List<MediaEntity>> {
        @Override
        public List<MediaEntity> apply(List<MediaEntity> mediaEntities) throws Exception {
            return new ArrayList<>(mediaEntities);
        }
    }

    /**
     * Publishing is for pictures only; other types get a toast. A logged-out user is sent to
     * login, and publishing resumes afterwards at the index captured now.
     */
    public static void publishCurrent(PreviewFragmentActivity context) {
        if (!AppUtils.isEmpty(context.mediaList)) {
            int currentItem = context.viewPager.getCurrentItem();
            if (currentItem < 0 || currentItem >= context.mediaList.size()) return;

            final MediaEntity mediaEntity = context.mediaList.get(currentItem);
            if (mediaEntity.isPicture()) {
                Map<String, Object> publishParams = new HashMap<>();
                publishParams.put("photo_num", 1);
                // filterSource records whether the item's filter came from an AI recommendation or
                // a manual choice.
                publishParams.put("filterSource", mediaEntity.checkAiRecommendFilter() ? "aiRecommend" : "manualSelect");
                Logger2.trackEvent("albumPage_publish_click", publishParams);
                Logger2.debug(TAG, "\u4e0a\u62a5\u53d1\u5e03\u70b9\u51fb\u57cb\u70b9: photo_num=1, filterSource=" + (mediaEntity.checkAiRecommendFilter() ? "aiRecommend" : "manualSelect"), null);

                if (!KLoginUtils.isLogin()) {
                    KLoginUtils.login(context);
                    KLoginUtils.postResumeAction(context, new LoginResumeAction(context, currentItem));
                } else {
                    context.publishToCommunity(currentItem);
                }
            } else {
                ToastUtils.show(context.getResources().getString(R.string.commons_publish_video_tips), Toast.LENGTH_SHORT);
            }
        }
    }

    public final void publishToCommunity(int currentItem) {
        // 发布到社区
        MediaEntity mediaEntity = mediaList.get(currentItem);

        // This local one-item list shadows the field; only the chosen entity is handed to the
        // launcher.
        ArrayList<MediaEntity> mediaList = new ArrayList<>(1);
        mediaList.add(mediaEntity);

        PublishLauncher launcher = new PublishLauncher();
        launcher.setImages(mediaList);
        // When the launcher delivers its photo list, the community publish page opens with it and
        // the launcher's pending images are cleared, ready for the next publish.
        launcher.result.observe(PreviewFragmentActivity.this, new Observer() {
            @Override
            public void onChanged(Object result) {
                ArrayList photoList = (ArrayList) result;
                ARouter.getInstance().build("/community/publish")
                        .withTransition(com.renvizo.base.R.anim.kapi_slide_down_up,
                                com.renvizo.base.R.anim.kapi_slide_up_down)
                        .withParcelableArrayList("imageData", photoList)
                        .navigation(PreviewFragmentActivity.this);
                launcher.pendingImages.clear();
            }
        });
    }


    /** Runs a posted task only while the activity is alive (0: postIfAlive, 1: postDelayedIfAlive). */
    public static final class SafePostRunnable implements Runnable {
        public final PreviewFragmentActivity activity;
        public final Runnable task;
        public final int index;

        public SafePostRunnable(PreviewFragmentActivity activity, Runnable task, int index) {
            this.activity = activity;
            this.task = task;
            this.index = index;
        }

        @Override
        public void run() {
            // The activity can finish between posting and running, so its state is checked again
            // at run time.
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger2.error(TAG, "skip task " + index + ": activity finishing", null);
                return;
            }
            task.run();
        }
    }

    /** A page turn updates the page's media info, indicator and playback. */
    public static final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
        /**
         * Held weakly so the pager's callback list does not keep a finished activity reachable.
         */
        public final WeakReference<PreviewFragmentActivity> activityRef;

        public PageChangeCallback(PreviewFragmentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPageSelected(int position) {
            PreviewFragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.forceUpdateUI(position);
            }
        }
    }

    /** Marks whether a finger is on the pager; it never consumes the touch. */
    public static final class PagerTouchListener implements View.OnTouchListener {
        public final boolean[] touchIntercepted;
        public final ViewPager2 pager;

        public PagerTouchListener(boolean[] touchIntercepted, ViewPager2 pager) {
            this.touchIntercepted = touchIntercepted;
            this.pager = pager;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            // True on down and move, false on up, cancel and any other action. For example, after
            // a lift the flag is false until the next touch.
            touchIntercepted[0] = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            return false;
        }
    }

    /** The pager's overscroll glow shows only while a finger drags it past an end. */
    public static final class PagerEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {
        public final ViewPager2 pager;
        public final boolean[] touchIntercepted;

        public PagerEdgeEffectFactory(ViewPager2 pager, boolean[] touchIntercepted) {
            this.pager = pager;
            this.touchIntercepted = touchIntercepted;
        }

        @NonNull
        @Override
        protected android.widget.EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
            return new android.widget.EdgeEffect(view.getContext()) {
                @Override
                public void onPull(float deltaDistance, float displacement) {
                    // Pulls are passed on only while the finger flag is set; pulls arriving
                    // without it produce no glow.
                    if (touchIntercepted[0]) {
                        super.onPull(deltaDistance, displacement);
                    }
                }
            };
        }
    }

    /** Dragging the media down closes the viewer, unless the picture is zoomed. */
    public static final class DragCloseListener implements dragclose.DragCloseListener {
        public final WeakReference<PreviewFragmentActivity> activityRef;

        public DragCloseListener(PreviewFragmentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isScaleAllowed() {
            PreviewFragmentActivity activity = activityRef.get();
            ClipPreviewFragment fragment = activity == null ? null : activity.getCurrentFragment();
            return fragment != null && fragment.isScaleAllowed();
        }

        @Override
        public void onCloseAnimationEnd() {
            PreviewFragmentActivity activity = activityRef.get();
            if (activity != null) {
                // Closes with no window animation, because the drag layout has already animated
                // the close.
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /** 0: back; 1: the recently-deleted viewer's restore confirm (the item goes back to the album). */
    public static final class PreviewActionListener implements View.OnClickListener {
        public final PreviewFragmentActivity activity;
        public final int index;

        public PreviewActionListener(PreviewFragmentActivity activity, int index) {
            this.activity = activity;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Index 0 behaves like the back key; any other index restores the current item.
            if (index == 0) {
                activity.onBackPressed();
            } else {
                removeCurrent(activity, 2);
            }
        }
    }

    /** 0: the album viewer's delete (the item moves to the recently-deleted bin); 1: the bin viewer's delete for good. */
    public static final class DeleteActionListener implements View.OnClickListener {
        public final PreviewFragmentActivity activity;
        public final int index;

        public DeleteActionListener(PreviewFragmentActivity activity, int index) {
            this.activity = activity;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The index is passed straight through as the removeCurrent action.
            removeCurrent(activity, index);
        }
    }

    /** Takes the current item off the pager after 0: moving it to the bin, 1: deleting it and its file, 2: restoring it. */
    public static void removeCurrent(PreviewFragmentActivity activity, int action) {
        if (AppUtils.isEmpty(activity.mediaList)) {
            return;
        }
        final int index = activity.viewPager.getCurrentItem();
        if (index < 0 || index >= activity.mediaList.size()) {
            return;
        }
        final MediaEntity entity = activity.mediaList.get(index);
        Disposable disposable = Single.fromCallable(() -> {
                    resourcedao.FitDao dao = ResourceDataBase.DatabaseHolder.instance.getFitDao();
                    if (action == 0) {
                        dao.moveToRecycle(entity.getId(), System.currentTimeMillis());
                    } else if (action == 1) {
                        dao.delete(entity);
                        if (entity.getPath() != null) {
                            // Action 1 also deletes the media file, when the entity has a path.
                            new File(entity.getPath()).delete();
                        }
                    } else {
                        dao.restore(entity.getId());
                    }
                    return index;
                })
                .compose(SchedulerTransformer.ioToMain)
                .subscribe(position -> {
                    activity.mediaList.remove(entity);
                    activity.fragmentRefs.remove(entity.getPath());
                    if (activity.adapter != null) {
                        activity.adapter.notifyDataSetChanged();
                    }
                    activity.handleDelete((Integer) position);
                }, error -> Logger2.error(TAG, "remove media failed", (Throwable) error));
    }

    /** Retries showing the current page once its fragment is attached. */
    public static final class DelayedShowRunnable implements Runnable {
        public final PreviewFragmentActivity activity;
        public final int index;

        public DelayedShowRunnable(PreviewFragmentActivity activity, int index) {
            this.activity = activity;
            this.index = index;
        }

        /**
         * Re-runs refreshCurrentFragment, which schedules itself again while the fragment stays
         * unattached.
         */
        @Override
        public void run() {
            activity.refreshCurrentFragment();
        }
    }

    /** Plays the entry video once its page exists. */
    public final class InitialPlayRunnable implements Runnable {
        public final PreviewPagerAdapter adapter;
        public final VideoPreviewFragment fragment;
        public final MediaEntity entity;
        public final int position;

        public InitialPlayRunnable(PreviewPagerAdapter adapter, VideoPreviewFragment fragment, MediaEntity entity, int position) {
            this.adapter = adapter;
            this.fragment = fragment;
            this.entity = entity;
            this.position = position;
        }

        @Override
        public void run() {
            // Plays the entry video unless the activity is finishing or destroyed by the time the
            // post runs.
            if (!isFinishing() && !isDestroyed()) {
                playItem(position, entity, fragment);
            }
        }
    }

    /** Ends a save: closes the loading dialog and tells the result (0 saved). */
    public static final class SaveResultObserver implements Observer<Integer> {
        public final PreviewFragmentActivity activity;
        public final CommonLoadingWithBgDialog dialog;

        public SaveResultObserver(PreviewFragmentActivity activity, CommonLoadingWithBgDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onChanged(Integer status) {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            // Status 0 means saved. Any other value, null included, shows the failure message.
            ToastUtils.show(activity.getString(status != null && status == 0
                    ? R.string.preview_media_save_success : R.string.preview_media_save_failed), Toast.LENGTH_SHORT);
        }
    }

    /** The share sheet's result is tracked per channel. */
    public static final class ShareResultHandler implements ShareDialogFragment.ShareResultCallback {
        public final PreviewFragmentActivity activity;
        public final MediaEntity entity;

        public ShareResultHandler(PreviewFragmentActivity activity, MediaEntity entity) {
            this.activity = activity;
            this.entity = entity;
        }

        @Override
        public void onShareResult(@NonNull String channel, boolean success) {
            // Reports the channel, whether sharing succeeded and the item's take mode.
            Map<String, Object> params = new HashMap<>();
            params.put("channel", channel);
            params.put("success", success);
            params.put("takeMode", entity.getTakeMode());
            Logger2.trackEvent("albumPage_share_result", params);
        }
    }

    /** The share sheet's download saves the current item to the gallery. */
    public static final class ShareDownloadHandler implements ShareDialogFragment.DownloadCallback {
        public final PreviewFragmentActivity activity;

        public ShareDownloadHandler(PreviewFragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDownloadAllSelected() {
            // Runs the same permission-checked save as the save button, on the current pager item.
            savePicture(activity);
        }
    }

    /** The share sheet's community entry publishes the current item. */
    public static final class CommunityPublishHandler implements ShareDialogFragment.CommunityPublishCallback {
        public final PreviewFragmentActivity activity;

        public CommunityPublishHandler(PreviewFragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCommunityPublish() {
            // Goes through the same picture check and login step as the publish button.
            publishCurrent(activity);
        }
    }

    /** The long-press sheet: publish or save the pressed item. */
    public static final class LongPressActionListener implements LongPressActionDialogFragment.ActionListener {
        public final PreviewFragmentActivity activity;

        public LongPressActionListener(PreviewFragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPublish(MediaEntity mediaEntity) {
            // Both sheet actions work on the pager's current item through publishCurrent and
            // savePicture; the entity argument is not read.
            publishCurrent(activity);
        }

        @Override
        public void onDownload(MediaEntity mediaEntity) {
            savePicture(activity);
        }

        @Override
        public void onCancel() {
        }
    }


    /** After login, publishing resumes at the item index captured before it. */
    public static final class LoginResumeAction implements Runnable {
        public final PreviewFragmentActivity activity;
        public final int currentItem;

        public LoginResumeAction(PreviewFragmentActivity activity, int currentItem) {
            this.activity = activity;
            this.currentItem = currentItem;
        }

        @Override
        public void run() {
            // Publishes only if login succeeded, the activity is not finishing and the captured
            // index still fits the list.
            if (KLoginUtils.isLogin() && !activity.isFinishing() && currentItem < activity.mediaList.size()) {
                activity.publishToCommunity(currentItem);
            }
        }
    }

}
