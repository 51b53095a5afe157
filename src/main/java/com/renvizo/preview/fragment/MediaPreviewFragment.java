/*
 * Pages through a list of pictures and videos with a ViewPager2 and drives one shared ExoPlayer
 * for whichever video page is on screen. Data enters through onDataReady, from the "single_media"
 * or "all_data" arguments or from callers. MediaPagerAdapter then builds a picture or video page
 * fragment per entry and records it by path in fragmentMap, so findCurrentFragment can reach the
 * current page. Page selection, player callbacks and the inline play, mute and scrub controls
 * route through findCurrentFragment, switchMedia and playItem, which hand the player's output to
 * the current page's PlayerView. While playback runs, a Handler loop on message 17 refreshes the
 * time bar every 16 ms; pausing, hiding and teardown stop it, and onDestroy releases the player.
 * Tap, zoom and long-press events from pages toggle the overlay in the "control" fragment or open
 * an action sheet, and the save action checks storage permission before saving the current item
 * through SaveMediaSource.
 */
package com.renvizo.preview.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.video.VideoSize;
import com.renvizo.base.activity.BaseActivity;
import com.renvizo.base.dialog.CommonLoadingWithBgDialog;
import com.renvizo.base.dialog.SaveMediaTipsDialog;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.camera.size.Size;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.DelayedCallbackRunnable;
import com.renvizo.preview.LargeImageActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.databinding.PreviewFragMediaPreviewBinding;
import com.renvizo.preview.db.entity.MediaEntity;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logger.AppLogger;
import logger.LogFormatter;
import logtools.ControlLog;
import permission.PermissionStatement;

/**
 * Most methods read binding, mediaList and player directly, so they expect to run between
 * onViewCreated and onDestroyView.
 */
public class MediaPreviewFragment extends BaseFragment {

    private static final String TAG = "MediaPreviewFragment";

    /**
     * Page index treated as having no entry position: when enterPosition equals it, the pager is
     * left on its first page and createFragment skips the entry-video autoplay.
     */
    public static final int DEFAULT_PAGE = 0;
    public PreviewFragMediaPreviewBinding binding;
    public MediaPagerAdapter adapter;
    /**
     * Posts general work such as the refreshCurrentClip retry and the entry-video start; like
     * progressHandler it is bound to the looper of the thread that constructs the fragment.
     */
    public final Handler handler;
    /**
     * Runs only the progress loop: message 17 calls syncProgress and re-sends itself 16 ms later,
     * until STATE_ENDED, onPause, onHiddenChanged or view teardown removes it.
     */
    public final Handler progressHandler;
    /**
     * The first list passed to onDataReady is kept by reference, and later refills are copied into
     * it with clear and addAll, so that list's owner sees the same contents; onDestroy clears it.
     */
    public List<MediaEntity> mediaList;
    public SpUtils spConfig;
    /**
     * Constant true, so updateControlBar never returns early on the full photo page.
     */
    public final boolean alwaysShowControl = true;
    /**
     * Values returned by MediaPagerAdapter.getItemViewType: PICTURE for entries whose isPicture is
     * true, VIDEO for every other entry.
     */
    @interface MediaType {
        int PICTURE = 1;

        int VIDEO = 2;
    }
    /**
     * Read from the "key_from" argument; 4 marks the full photo page (isFullPhotoPage) and 1 turns
     * on the import picker sync in onPageSelected.
     */
    public int keyFrom;
    /**
     * Read from "preview_position"; the pager jumps here once the adapter is set, and a video at
     * this index is started once from createFragment.
     */
    public int enterPosition;
    /**
     * Cleared the first time createFragment builds the entry video page, so the entry autoplay is
     * posted at most once even if the pager recreates that page.
     */
    public boolean enterVideoPending = true;
    /**
     * One player shared by every video page; built in onViewCreated and released and nulled in
     * onDestroy.
     */
    public SimpleExoPlayer player;
    /**
     * The page view that currently owns the player's output; switchMedia clears it when a picture
     * is shown, and STATE_READY attaches the player to whatever view is stored here.
     */
    public PlayerView playerView;
    public ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * Set by syncProgress to the player's position in milliseconds times 1000, the same scale as
     * durationMs.
     */
    public long playPosition;
    public long durationMs;
    /**
     * Told of every page selection with the pager position, before the import sync may remap that
     * position.
     */
    public PageSelectListener pageSelectListener;
    /**
     * Flipped by a tap in clipListener.onClose and set from the zoom level in onScale.
     */
    public boolean fullScreen;
    /**
     * Page fragments keyed by media path and held weakly, so the map does not keep a destroyed
     * page alive; createFragment fills it and findCurrentFragment reads it. Two entries with the
     * same path share one slot, and the page created later wins.
     */
    public final ArrayMap<String, WeakReference<ClipPreviewFragment>> fragmentMap = new ArrayMap<>();
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts true, so videos open at volume 0; the mute button toggles it, and live entries play
     * at full volume whatever it holds.
     */
    public boolean mute = true;
    public boolean pendingScroll = false;
    /**
     * Start of the current full photo page visit in wall-clock milliseconds; onHiddenChanged
     * reports the elapsed time when the page is hidden.
     */
    public long pageStartTime;
    /**
     * From the "disable_scale" argument; passed to every page and, when true, keeps clipListener
     * off picture pages.
     */
    public boolean disableScale;

    public final Player.Listener playerListener;
    public final AnalyticsListener analyticsListener;
    /**
     * When true, the STATE_READY callback turns playWhenReady off again, so media still loads but
     * does not start.
     */
    public boolean disablePlay = false;
    /** A finger is on the pager (PreviewTouchListener); its edge glow shows only then. */
    public boolean pagerTouching;
    /** Set by the picker's inline preview once its list holds a video. */
    public boolean hasVideo;

    /**
     * Does nothing when the activity is missing, finishing or destroyed, or is not a BaseActivity.
     */
    public final void showPermissionDenyDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AppLogger.debug(TAG, "showFilePermissionDenyDialog ", null);
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.showFilePermissionDenyDialog();
        }
    }


    /**
     * Positions whose onPageSelected ran before their page fragment existed; createFragment reads
     * the flag for its position, resets it to false and replays the selection through
     * PageFragmentRunnable.
     */
    public final HashMap pendingPageHandle = new HashMap<Integer, Boolean>();

    /**
     * Applies a page selection to the shared player. For a video, the page shows the entity,
     * playItem loads it into the player and the time bar resets to 0. For a picture, the stored
     * player view is detached and forgotten so the next video's view gets the player directly in
     * playItem, and then playback pauses.
     */
    public static void switchMedia(int position, MediaEntity entity, ClipPreviewFragment currFragment, MediaPreviewFragment outerFragment) {
        if (!entity.isPicture()) {
            currFragment.showMedia(entity);
            outerFragment.playItem(position, entity, currFragment);
            outerFragment.binding.timeBar.setPosition(0L);
        } else {
            if (outerFragment.playerView != null) {
                outerFragment.playerView.setPlayer(null);
                outerFragment.playerView = null;
            }
            outerFragment.player.pause();
            currFragment.showMedia(entity);
        }
    }

    public MediaPreviewFragment() {


        handler = new Handler();
        progressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    // Message 17 is the progress tick; each run re-posts itself, giving about 60
                    // refreshes a second until it is removed.
                    case 17: {
                        syncProgress(MediaPreviewFragment.this);
                        MediaPreviewFragment.this.progressHandler.sendEmptyMessageDelayed(17, 16L);
                    }
                    break;
                }
                return true;
            }
        });

        playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The current page is looked up once per state change and is null when its
                // fragment is not registered or was collected.
                ClipPreviewFragment currFragment = findCurrentFragment();
                switch (playbackState) {
                    case Player.STATE_IDLE: {
                        AppLogger.debug(TAG, "STATE_IDLE", null);
                    }
                    break;
                    case Player.STATE_READY: {
                        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("STATE_READY mDisablePlay = "), disablePlay,
                                TAG, null);
                        // disablePlay overrides any play() already issued by playItem or the play
                        // button.
                        if (disablePlay) {
                            player.setPlayWhenReady(false);
                        }
                        // Completes the handoff started in playItem: when an older view held the
                        // player, the new page's view only receives it here, once the media is
                        // ready.
                        if (playerView != null) {
                            playerView.setPlayer(player);
                        }
                        // getDuration() is in milliseconds; multiplying by 1000 and then dividing
                        // by 1000 makes totalSec equal to it again. For example, 12500 ms gives
                        // duration 12,500,000 and totalSec 12500, which go to the time bar and
                        // formatDuration, while durationMs keeps the larger figure.
                        long duration = player.getDuration() * 1000L;
                        AppLogger.info(TAG, "onPlaybackPrepared duration:" + duration);
                        long totalSec = duration / 1000L;
                        String durationTime = AppLogger.formatDuration(totalSec);
                        binding.timeBar.setDuration(totalSec);
                        binding.tvDuration.setText(durationTime);
                        durationMs = duration;
                        // Starts the 16 ms progress loop; it is sent on every entry into
                        // STATE_READY.
                        progressHandler.sendEmptyMessage(17);
                    }
                    break;
                    case Player.STATE_ENDED: {
                        // When the final position is beyond the reported duration, the displayed
                        // total is rewritten from that position, while the time bar keeps the
                        // duration set at STATE_READY.
                        if (player.getCurrentPosition() > player.getDuration()) {
                            long duration = player.getCurrentPosition() * 1000L;
                            AppLogger.info(TAG, "onPlaybackEnd fix duration:" + duration);
                            String durationTime = AppLogger.formatDuration(duration / 1000L);
                            binding.tvDuration.setText(durationTime);
                        }
                        // One last progress sync so the bar lands on the end before the loop is
                        // stopped below.
                        syncProgress(MediaPreviewFragment.this);
                        if (currFragment != null && currFragment.isAdded()) {
                            currFragment.onPreviewHide();
                        }
                        progressHandler.removeMessages(17);
                    }
                    break;
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                ClipPreviewFragment currFragment = findCurrentFragment();
                // Only video pages track play state; the inline play button icon is updated for
                // any page.
                if (currFragment instanceof VideoPreviewFragment && currFragment.isAdded()) {
                    ((VideoPreviewFragment) currFragment).setPlaybackState(isPlaying);
                }
                binding.ivPlay.setImageResource(isPlaying ? R.drawable.preview_ic_pause1 : R.drawable.preview_ic_play);
            }
        };

        analyticsListener = new AnalyticsListener() {
            @Override
            public void onRenderedFirstFrame(
                    EventTime eventTime, Object output, long renderTimeMs) {
                // After the default handling, the first rendered frame is reported to the current
                // page through onPreviewRelease.
                AnalyticsListener.super.onRenderedFirstFrame(eventTime, output, renderTimeMs);
                AppLogger.debug(TAG, "onRenderedFirstFrame ", null);
                ClipPreviewFragment currFragment = findCurrentFragment();
                if (currFragment != null && currFragment.isAdded()) {
                    currFragment.onPreviewRelease();
                }
            }

        };
    }

    /**
     * Receives tap, zoom and long-press events from picture pages and, through createFragment,
     * from every video page.
     */
    public final ClipPreviewFragment.ClipPreviewCallback clipListener = new ClipPreviewFragment.ClipPreviewCallback() {
        // Lowest zoom seen since the controls last changed state; starts at 0.8 and follows every
        // scale event that is not swallowed.
        float minScale = 0.8f;

        @Override
        public void onClose() {
            // Each tap flips full-screen. When the page cannot zoom, the control fragment's own
            // visibility follows the flag. updateControlVisibility then receives scaleAllowed as
            // its full-screen argument, which only picks the time bar margin on full photo video
            // pages.
            fullScreen = !fullScreen;
            MediaControlFragment controlFragment = getControlFragment();
            if (controlFragment != null) {
                ClipPreviewFragment currFragment = findCurrentFragment();
                if (currFragment != null) {
                    final boolean scaleAllowed = currFragment.isScaleAllowed();
                    if (scaleAllowed) {

                    } else {
                        controlFragment.setControlVisibility(fullScreen ? View.INVISIBLE : View.VISIBLE);
                    }
                    AppLogger.debug(TAG, "onContentClick mFullScreenStatus =", null);
                    updateControlVisibility(MediaPreviewFragment.this, !fullScreen, controlFragment, scaleAllowed);
                }
            }
        }

        @Override
        public void onScale(float scale) {
            // Scale steps that rise but stay at or below 1.02 are only recorded. Trace from
            // minScale 0.8: 0.95 is recorded and ignored; 1.1 sets fullScreen and hides the
            // controls; a later 0.9 is not above 1.1, so fullScreen turns false and the controls
            // return.
            if (minScale < scale && scale <= 1.02) {
                minScale = scale;
                return;
            }
            // Zoom between 1.02 and 1.05 counts as not full-screen, so the controls stay visible
            // until the zoom passes 1.05.
            fullScreen = scale > 1.05;
            MediaControlFragment controlFragment = getControlFragment();
            if (controlFragment != null) {
                controlFragment.setControlVisibility(fullScreen ? View.INVISIBLE : View.VISIBLE);
                updateControlVisibility(MediaPreviewFragment.this, !fullScreen, controlFragment, fullScreen);
                ClipPreviewFragment currFragment = findCurrentFragment();
            }
            minScale = scale;
        }


        @Override
        public void onMediaChanged(MediaEntity media) {
            // Opens the long-press action sheet for the given media. The entity goes in the
            // "media_entity" argument, and the sheet is added over the activity's content view
            // under the tag "long_press_action".
            AppLogger.debug(TAG, "onLongPress called for media: " + media.getPath(), null);
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                LongPressActionDialogFragment dialog = new LongPressActionDialogFragment();
                Bundle args = new Bundle();
                args.putParcelable("media_entity", media);
                dialog.setArguments(args);

                dialog.listener = new LongPressActionListener(
                        MediaPreviewFragment.this);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                // setCustomAnimations is called before add, so the animations are applied to
                // this add operation.
                transaction.setCustomAnimations(R.anim.preview_theme_bottom_in,
                                R.anim.preview_theme_bottom_out)
                        .add(android.R.id.content, dialog, "long_press_action");
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state; the added sheet can then be lost on restore.
                transaction.commitAllowingStateLoss();
            }

        }
    };

    /**
     * Shows or hides the controls for the current page and does nothing when the pager index is
     * outside mediaList. Otherwise the top and bottom bars and the edit, delete and share buttons
     * always follow visible, and the play, mute and time bar views follow it only for video
     * entries.
     */
    public static void updateControlVisibility(MediaPreviewFragment fragment, boolean visible, MediaControlFragment controlFragment, boolean fullScreen) {
        final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        final int currentItem = fragment.binding.viewPager.getCurrentItem();
        if (currentItem < 0 || currentItem >= fragment.mediaList.size()) {
            return;
        }
        ControlLog.debug("setControlUIShow vis ", visibility,
                "MediaControlFragment");
        controlFragment.binding.topBar.setVisibility(visibility);
        controlFragment.binding.bottomBar.setVisibility(visibility);
        // Showing hands the entrance rows to updateButtonsVisibility. Hiding picks which row to
        // hide: with no large-photo entrances, the community row when GraySwitch enables it or
        // else the default row, with the entrance row removed; otherwise the entrance row is
        // hidden and the other two are removed.
        if (visibility == View.VISIBLE) {
            controlFragment.updateButtonsVisibility();
        } else {
            if (MediaControlFragment.getLargePhotoEntrances().isEmpty()) {
                controlFragment.binding.entranceLayout.setVisibility(View.GONE);
                if (GraySwitch.getEnableCommunity()) {
                    controlFragment.binding.communityLayout.setVisibility(visibility);
                    controlFragment.binding.defaultEntranceLayout.setVisibility(View.GONE);
                } else {
                    controlFragment.binding.communityLayout.setVisibility(View.GONE);
                    controlFragment.binding.defaultEntranceLayout.setVisibility(visibility);
                }
            } else {
                controlFragment.binding.entranceLayout.setVisibility(visibility);
                controlFragment.binding.communityLayout.setVisibility(View.GONE);
                controlFragment.binding.defaultEntranceLayout.setVisibility(View.GONE);
            }
        }
        controlFragment.binding.btnEdit.setVisibility(visibility);
        controlFragment.binding.btnDelete.setVisibility(visibility);
        controlFragment.binding.btnShare.setVisibility(visibility);
        MediaEntity media = fragment.mediaList.get(currentItem);
        if (media.isVideo()) {
            // On the full photo page the time bar sits 108 dp above the bottom when the fullScreen
            // argument is true, and 165 dp otherwise.
            if (fragment.isFullPhotoPage()) {
                ViewGroup.LayoutParams layoutParams = fragment.binding.layoutTimeBar.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                    cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("mFullScreenStatus = "), fragment.fullScreen,
                            TAG, null);
                    if (fullScreen) {
                        params.bottomMargin = DensityUtils.dp2px(fragment.getContext(), 108.0F);
                    } else {
                        params.bottomMargin = DensityUtils.dp2px(fragment.getContext(), 165.0F);
                    }
                    fragment.binding.layoutTimeBar.setLayoutParams(params);
                }
            }
            fragment.binding.layoutTimeBar.setVisibility(visibility);
            fragment.binding.ivPlay.setVisibility(visibility);
            fragment.binding.ivMute.setVisibility(visibility);
        }
    }

    @Override
    public final int getContentView() {
        // Returns View.NO_ID; this fragment inflates its layout in initContentView.
        return View.NO_ID;
    }

    @Override
    public final View initContentView(ViewGroup container) {
        // Builds PreviewFragMediaPreviewBinding by hand: each required child is looked up in turn,
        // and id always holds the last id tried, so the exception below names the first missing
        // view.
        View view = getLayoutInflater().inflate(R.layout.preview_frag_media_preview, container, false);
        int id;
        id = R.id.ivMute;
        ImageView ivMute = ViewBindings.findChildViewById(view, id);
        if (ivMute != null) {
            id = R.id.ivPlay;
            ImageView ivPlay = ViewBindings.findChildViewById(view, id);
            if (ivPlay != null) {
                ConstraintLayout rootView = (ConstraintLayout) view;
                id = R.id.layoutTimeBar;
                ConstraintLayout layoutTimeBar = ViewBindings.findChildViewById(view, id);
                if (layoutTimeBar != null) {
                    id = R.id.timeBar;
                    DefaultTimeBar timeBar = ViewBindings.findChildViewById(view, id);
                    if (timeBar != null) {
                        id = R.id.tvDuration;
                        TextView tvDuration = ViewBindings.findChildViewById(view, id);
                        if (tvDuration != null) {
                            id = R.id.tvProgress;
                            TextView tvProgress = ViewBindings.findChildViewById(view, id);
                            if (tvProgress != null) {
                                id = R.id.video_container;
                                FrameLayout frameLayout = ViewBindings.findChildViewById(view, id);
                                if (frameLayout != null) {
                                    id = R.id.view_pager;
                                    ViewPager2 viewPager2 = ViewBindings.findChildViewById(view, id);
                                    if (viewPager2 != null) {
                                        binding = new PreviewFragMediaPreviewBinding(
                                                rootView, ivMute, ivPlay, layoutTimeBar, timeBar, tvDuration, tvProgress, viewPager2);
                                        return rootView;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void initView(View view, LayoutInflater inflater) {

    }

    /**
     * Looks up the fragment tagged "control" in the activity's fragment manager; null when the
     * activity is missing, finishing or destroyed, or when that tag holds another fragment type.
     */
    public final MediaControlFragment getControlFragment() {
        MediaControlFragment controlFragment = null;
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Fragment navigationFragment = activity.getSupportFragmentManager().findFragmentByTag("control");
            if (navigationFragment instanceof MediaControlFragment) {
                controlFragment = (MediaControlFragment) navigationFragment;
            }
        }
        return controlFragment;
    }

    /**
     * Re-shows the current page's media and the video controls. Returns null when the fragment is
     * detached, the index is invalid, or the page fragment is not alive. In that last case
     * it is retried after 200 ms.
     */
    public final ClipPreviewFragment refreshCurrentClip() {
        if (!isAdded()) {
            return null;
        }
        ClipPreviewFragment currFragment = findCurrentFragment();
        final int currentItem = binding.viewPager.getCurrentItem();
        if (currentItem >= 0 && mediaList.size() > currentItem) {
            final MediaEntity entity = mediaList.get(currentItem);
            final boolean show = entity.isVideo();
            AppLogger.print("layoutTimeBarlayoutTimeBarlayoutTimeBar");
            AppLogger.debug(TAG, "setProgressUiShow show = " + show, null);
            if (show) {
                binding.layoutTimeBar.setVisibility(View.VISIBLE);
                binding.ivPlay.setVisibility(View.VISIBLE);
                binding.ivMute.setVisibility(View.VISIBLE);
            } else {
                binding.layoutTimeBar.setVisibility(View.GONE);
                binding.ivPlay.setVisibility(View.GONE);
                binding.ivMute.setVisibility(View.GONE);
            }
            AppLogger.info(TAG, "checkCurrFragment currFragment == " + currFragment);
            // When no page fragment is registered for the current path, only the control views are
            // updated and null is returned without a retry.
            if (currFragment != null) {
                if (!currFragment.isAdded() || currFragment.isDetached()) {
                    AppLogger.error(TAG, "show on a non live fragment", null);
                    // The retry repeats every 200 ms until the page is attached, this fragment is
                    // detached, or onDestroyView drops the pending post.
                    handler.postDelayed(MediaPreviewFragment.this::refreshCurrentClip, 200L);
                    return null;
                }
                currFragment.showMedia(entity);


                FragmentActivity activity = getActivity();
                if (activity instanceof LargeImageActivity) {
                    LargeImageActivity largeImageUI = (LargeImageActivity) activity;
                    // Once the media is shown on a LargeImageActivity, its touchBlocked flag is
                    // cleared.
                    largeImageUI.touchBlocked = false;
                }
            }

            return currFragment;
        }

        return null;
    }

    /**
     * Needs binding. Returns null when the list is missing, the pager index is out of range, no
     * page is registered for that path, or the weak reference was cleared.
     */
    public final ClipPreviewFragment findCurrentFragment() {
        final int currentItem = binding.viewPager.getCurrentItem();
        ClipPreviewFragment fragment = null;
        if (mediaList == null || currentItem >= mediaList.size() || currentItem < 0) {
            return null;
        }
        String s = mediaList.get(currentItem).getPath();
        AppLogger.debug(TAG, "findCurrFragment path:" + s + ",currentItem:" + currentItem, null);
        final WeakReference<ClipPreviewFragment> ref = fragmentMap.get(s);
        if (ref != null) {
            fragment = ref.get();
        }
        return fragment;
    }

    public final int getCurrentItemIndex() {
        // Falls back to 0 once the view is gone.
        return binding == null ? 0 : binding.viewPager.getCurrentItem();
    }

    public final boolean isFullPhotoPage() {
        return keyFrom == 4;
    }

    /**
     * Replaces the previewed list. Before binding exists it only stores the data. The first call
     * with a view configures the pager, and later calls try to keep the same media on screen by
     * matching its path.
     */
    public final void onDataReady(List<MediaEntity> dataList) {
        String lastSelectPath = null;

        // The path on screen is taken before the list is overwritten, because afterwards the
        // current index points into the new data.
        if (binding != null) {
            final int currentItem = binding.viewPager.getCurrentItem();
            if (mediaList != null && currentItem >= 0 && currentItem < mediaList.size()) {
                lastSelectPath = mediaList.get(currentItem).getPath();
            }

            AppLogger.info(TAG, "onDataReady currentItem " + binding.viewPager.getCurrentItem() + ", lastSelectPath = " + lastSelectPath);
        }
        boolean wasEmpty = AppUtils.isEmpty(mediaList);
        // The first list is adopted by reference and later ones are copied into it, so the
        // adapter, which reads mediaList, sees the change without being replaced.
        if (mediaList == null) {
            mediaList = dataList;
        } else {
            mediaList.clear();
            mediaList.addAll(dataList);
        }

        if (binding == null) {
            return;
        }

        if (adapter == null) {
            adapter = new MediaPagerAdapter(this);
            binding.viewPager.setAdapter(adapter);
            binding.viewPager.setSaveEnabled(false);
            // 设置 ViewPager 的留白效果
            binding.viewPager.setClipToPadding(false);
            // Unclipped padding and children let neighbouring pages show at the edges, while the
            // 18 dp MarginPageTransformer keeps a gap between pages.
            binding.viewPager.setClipChildren(false);

            // 可选：设置缓存页数
            binding.viewPager.setOffscreenPageLimit(1);
            binding.viewPager.setPageTransformer(new MarginPageTransformer(
                    DensityUtils.dp2pxRounded(requireContext(), 18f)));

            // ViewPager2's first child is its internal RecyclerView; the touch listener and edge
            // effect factory are attached there because ViewPager2 does not expose them itself.
            RecyclerView rv = (RecyclerView) binding.viewPager.getChildAt(0);
            if (rv != null) {
                rv.setOnTouchListener(new PreviewTouchListener(MediaPreviewFragment.this, binding.viewPager));
                rv.setEdgeEffectFactory(new PreviewEdgeEffectFactory(MediaPreviewFragment.this, binding.viewPager));
            }

            // Jumps without animation; with enterPosition 0 the pager already shows page 0.
            if (enterPosition != DEFAULT_PAGE) {
                binding.viewPager.setCurrentItem(enterPosition, false);
            }
        } else {
            AppLogger.debug(TAG, "size = " + dataList.size() + "lastSelectPath = " + lastSelectPath, null);
            // Searches the new list for the media that was on screen; pos stays 0 when it is not
            // found.
            boolean match = false;
            int pos = 0;
            if (lastSelectPath != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    final MediaEntity media = dataList.get(i);
                    if (lastSelectPath.equals(media.getPath())) {
                        androidx.paging.AppHelpers.logInfo("lastSelectPath match = ", i, TAG, null);
                        pos = i;
                        match = true;
                        break;
                    }
                }


                // Worked cases: if the same media is still at the current index, suppressAutoPlay
                // is false and playback proceeds. If it is found elsewhere, say current 3 and pos
                // 5, the flag is true, so the programmatic move does not autoplay. If it is not
                // found and current is 2, the pager moves to 0 with autoplay suppressed. If it is
                // not found and current is 0, the adapter is rebuilt.
                int currentItem = binding.viewPager.getCurrentItem();
                // 加上这个suppressAutoPlay避免onPageSelect回调触发播放
                suppressAutoPlay = !match || currentItem != pos;
                final int targetItem = pos;
                if (!match && currentItem == pos) {
                    // 当前位置的媒体已被替换，重建 adapter 以重新创建 Fragment
                    AppLogger.debug(TAG, LogFormatter.build("onDataReady: overwrite at pos=", pos,
                            ", creating new adapter to force fragment recreation, dataSize=").append(dataList.size())
                            .toString(), null);
                    // 先释放旧 adapter 等资源
                    if (adapter != null) {
                        // adapter.outerFragment() is this fragment, so this clears fragmentMap and
                        // leaves no entry from the old adapter's pages for findCurrentFragment.
                        ArrayMap<String, WeakReference<ClipPreviewFragment>> clipFragmentMap = adapter.outerFragment().fragmentMap;
                        if (clipFragmentMap != null) {
                            clipFragmentMap.clear();
                        }
                    }

                    // A new adapter makes ViewPager2 create every page fragment again instead of
                    // reusing them by item id.
                    adapter = new MediaPagerAdapter(this);
                    binding.viewPager.setAdapter(adapter);
                    binding.viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (binding != null && targetItem > 0) {
                                binding.viewPager.setCurrentItem(targetItem, false);
                            }
                        }
                    });
                } else {
                    // Refreshing the same adapter lets FragmentStateAdapter keep pages whose path
                    // hash is still present (containsItem) and drop the rest; the jump is posted
                    // so it runs after that refresh.
                    adapter.notifyDataSetChanged();
                    binding.viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            binding.viewPager.setCurrentItem(targetItem, false);
                        }
                    });
                }
            } else {
                // With no previous path to follow, the pager keeps its index.
                adapter.notifyDataSetChanged();
            }
        }

        // When the first non-empty data arrives, the control bar is set to match the entry item's
        // type.
        if (wasEmpty && !AppUtils.isEmpty(mediaList) && enterPosition >= 0 && enterPosition < mediaList.size()) {
            updateControlBar(mediaList.get(enterPosition).isVideo());
        }

        if (binding != null) {
            // Posted to the pager's queue, so it runs after this call returns and after the jumps
            // posted above.
            binding.viewPager.post(new DelayedCallbackRunnable(this, 12));
        }
    }

    /**
     * Saves the current item to the album once storage access is granted. From API 33 it checks
     * the media read permissions, and below that read and write external storage. Without them it
     * shows the deny dialog when a rationale is due, or else shows the statement and requests them
     * with request code 19, then returns without saving.
     */
    public final void checkPermissionAndSave() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (Build.VERSION.SDK_INT >= 33) {
                if (!PermissionUtils.hasPermissions(activity, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_MEDIA_IMAGES")) {
                        showPermissionDenyDialog();
                    } else {
                        AppLogger.info(TAG, "requestPermission");
                        baseActivity.showPermissionStatement2(false,
                                new PermissionStatement(
                                        "android.permission.READ_EXTERNAL_STORAGE",
                                        getString(R.string.base_tips_storage_permission),
                                        getString(R.string.base_tips_storage_permission_desc),
                                        18
                                ));
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}, 19);
                    }
                    return;
                }
            } else if (!PermissionUtils.hasPermissions(activity, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
                    showPermissionDenyDialog();
                } else {

                    AppLogger.info(TAG, "requestPermission");
                    baseActivity.showPermissionStatement2(false,
                            new PermissionStatement(
                                    "android.permission.READ_EXTERNAL_STORAGE",
                                    getString(R.string.base_tips_storage_permission),
                                    getString(R.string.base_tips_storage_permission_desc),
                                    18
                            ));
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 19);
                }
                return;//申请权限，申请结果将会回调onRequestPermissionsResult(...)
            }
            if (!AppUtils.isEmpty(mediaList)) {
                final int currentItem = binding.viewPager.getCurrentItem();
                if (currentItem >= 0 && currentItem < mediaList.size()) {
                    final MediaEntity entity = mediaList.get(currentItem);
                    StorageUtils.getSaveDir().getPath();
                    new File(entity.getPath()).getName();
                    // Converts the size from bytes to MB. For example, 400 MB (419,430,400 bytes)
                    // exceeds 300, so a loading dialog is shown for the wait; a missing file reads
                    // as length 0.
                    float fileSizeMB = new File(entity.getPath()).length() / 1024.0F / 1024.0F;
                    final CommonLoadingWithBgDialog loadingDialog;
                    if (fileSizeMB > 300.0F) {
                        loadingDialog = new CommonLoadingWithBgDialog();
                        loadingDialog.setTips(getString(R.string.preview_media_save_loading_tips));
                        loadingDialog.show(baseActivity.getSupportFragmentManager(), "save");

                    } else {
                        loadingDialog = null;
                    }
                    // The save runs in SaveMediaSource and its status goes to showSaveTips; either
                    // outcome first dismisses the loading dialog if it is still added. A failure
                    // is only passed to SaveErrorHandler's log, with no tips dialog.
                    Single.create(new SaveMediaSource(entity))
                            .compose(SchedulerTransformer.IO_TO_MAIN)
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer status) throws Exception {
                                    if (status != null) {
                                        if (loadingDialog != null && loadingDialog.isAdded()) {
                                            loadingDialog.dismissAllowingStateLoss();
                                        }

                                        showSaveTips(status);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (loadingDialog != null && loadingDialog.isAdded()) {
                                        loadingDialog.dismissAllowingStateLoss();
                                    }
                                    new SaveErrorHandler().accept(throwable);
                                }
                            });

                }
            }
        }
    }

    /**
     * Status 0 means saved; any other value shows the failure dialog, with a reason chosen by free
     * space.
     */
    private void showSaveTips(int status) {
        AppLogger.info(TAG, "showSaveTips status = " + status);
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || !(activity instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        SaveMediaTipsDialog fragment = new SaveMediaTipsDialog();
        int flag;
        String message;
        if (status == 0) {
            message = getString(R.string.preview_media_save_success);
            flag = R.drawable.base_ic_done;
        } else {
            message = getString(R.string.preview_media_save_failed);
            flag = R.drawable.base_ic_save_failed;
            // Dividing getAvailableBytes twice by 1024 gives MB; for example, 1.5 GB free is 1536
            // MB, under 2048, so the space reason is shown.
            if (FileUtils.getAvailableBytes() / 1024 / 1024 < 2048) {
                // 可用空间小于2G显示空间不足提示
                fragment.reason = getString(R.string.preview_tips_space_insufficient);
            } else {
                fragment.reason = getString(R.string.preview_tips_setting_feed_back);
            }

        }

        fragment.setTips(message);
        fragment.setIconRes(flag);
        fragment.show(baseActivity.getSupportFragmentManager(), "saveTips");
    }

    /**
     * Loads entity into the shared player for a video page. playWhenReady is cleared first so the
     * old item stops, and picture pages get nothing beyond that. A missing player or page view
     * ends the call early.
     */
    public final void playItem(final int position, final MediaEntity entity,
                         final ClipPreviewFragment clipPreviewFragment) {
        AppLogger.info(TAG, LogFormatter.build("playItem position:", position, ",getName = ")
                .append(clipPreviewFragment.getClass().getName()).toString());
        if (player == null) {
            AppLogger.error(TAG, "playItem: mPlayer is null", null);
            return;
        }

        if (player.isPlaying()) {

        }
        player.setPlayWhenReady(false);

        if (clipPreviewFragment instanceof VideoPreviewFragment) {
            PlayerView newPlayerView = ((VideoPreviewFragment) clipPreviewFragment).playerView;
            if (newPlayerView == null) {
                AppLogger.error(TAG, "playerView == null", null);
                return;
            }
            long resumePosition = player.getCurrentPosition();
            // If another view holds the player, it is detached now and the new view is attached in
            // STATE_READY; if none does, the new view gets the player at once.
            if (playerView != null) {
                playerView.setPlayer(null);
            } else {
                newPlayerView.setPlayer(player);
            }

            playerView = newPlayerView;


            // The path is parsed as a URI; prepare starts loading, and the STATE_READY callback
            // then sets the duration and starts the progress loop.
            final MediaItem mediaItem = MediaItem.fromUri(entity.getPath());
            player.setMediaItem(mediaItem);
            player.prepare();
            // play is skipped once when onDataReady asked for it, leaving the item prepared but
            // paused.
            if (!suppressAutoPlay) {
                player.play();
            } else {
                // 消费掉标志，不影响下次（ratio-change等场景正常播放）
                suppressAutoPlay = false;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preferences are keyed by the package name.
        spConfig = SpUtils.getInstance(getContext().getPackageName());
        AppLogger.debug(TAG, "mFromLargeImageUI = " + getParentFragment(), null);

        Bundle bundle = getArguments();
        // A "single_media" argument fills the list before enterPosition and keyFrom are read
        // below, so that call still sees both as 0.
        if (getArguments() != null && getArguments().containsKey("single_media")) {
            MediaEntity singleMedia = getArguments().getParcelable("single_media");
            if (singleMedia != null) {

                List<MediaEntity> mediaArrayList = new ArrayList<>();
                mediaArrayList.add((singleMedia));
                onDataReady(mediaArrayList);
            }
        }

        if (bundle != null) {
            enterPosition = bundle.getInt("preview_position", 0);
            keyFrom = bundle.getInt("key_from", 0);
            disableScale = bundle.getBoolean("disable_scale", false);
        }
        AppLogger.debug(TAG, "mEnterPos = " + enterPosition + ",disableScale = " + disableScale, null);

        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.addListener(playerListener);
        player.addAnalyticsListener(analyticsListener);
        ScreenUtils2.getScreenWidth();
        ScreenUtils2.getScreenHeight();
        getResources().getDimension(R.dimen.preview_video_clip_padding_bottom);
        // Passes each new video frame width and height to the current page's onSizeChanged.
        player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
                ClipPreviewFragment currFragment = findCurrentFragment();
                if (currFragment != null) {
                    currFragment.onSizeChanged(videoSize.width, videoSize.height);

                }
            }
        });

        // Applies the initial mute state before the first page plays.
        if (mute) {
            player.setVolume(0f);
            binding.ivMute.setImageResource(R.drawable.preview_ic_mute);
        }
        binding.ivMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mute = !mute;
                if (mute) {
                    player.setVolume(0f);
                    binding.ivMute.setImageResource(R.drawable.preview_ic_mute);
                } else {
                    player.setVolume(1f);
                    binding.ivMute.setImageResource(R.drawable.preview_ic_voice);
                }
            }
        });


        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                androidx.paging.AppHelpers.logInfo("onPageScrollStateChanged state:", state, TAG, null);
            }

            @Override
            public void onPageSelected(int position) {
                androidx.paging.AppHelpers.logInfo("onPageSelected position:", position, TAG, null);
                // An empty list at selection time closes the whole activity.
                if (AppUtils.isEmpty(mediaList)) {
                    AppLogger.error(TAG, "dataList empty finish", null);
                    requireActivity().finish();
                    return;
                }
                final MediaEntity entity = mediaList.get(position);
                if (pageSelectListener != null) {
                    pageSelectListener.onItemSelected(position, entity);
                }
                // Live entries always play with sound. The first one seen shows a one-time tip,
                // and the "has_show_live_auto_play_tips" preference flag keeps it from showing
                // again.
                if (entity.isLive()) {
                    player.setVolume(1f);
                    if (spConfig != null) {
                        final boolean hasShowLiveAutoPlayTip = spConfig.getBoolean(
                                "has_show_live_auto_play_tips", false);
                        if (!hasShowLiveAutoPlayTip) {
                            spConfig.putBoolean("has_show_live_auto_play_tips", true);

                            String label = getString(R.string.preview_live_auto_play_tip);
                            ToastUtils.show(label, Toast.LENGTH_SHORT);
                            AppLogger.debug(TAG, "Showed live auto play tip", null);
                        }
                    }
                } else {
                    if (mute) {
                        // reset volume if you watch a live before.
                        player.setVolume(0f);
                    } else {
                        player.setVolume(1f);
                    }

                }

                AppLogger.debug(TAG, "onPageSelected getRotation:" + entity.getTakeMode(), null);
                ClipPreviewFragment currFragment = findCurrentFragment();
                // If the page fragment does not exist yet, the selection is parked in
                // pendingPageHandle and replayed by createFragment.
                if (currFragment == null) {
                    AppLogger.error(TAG, "onPageSelected fragment:" + (currFragment == null), null);
                    pendingPageHandle.put(position, true);
                } else {
                    switchMedia(position, entity, currFragment, MediaPreviewFragment.this);

                }
                updateControlBar(entity.isVideo());
                // For the import picker, the selected index is sent through LiveDataBus. When the
                // preview list and the picker's photo list differ in size, the index is remapped
                // to the first photo whose path is a suffix of the entity path; with no match, the
                // pager index is sent unchanged.
                if (keyFrom == 1) {
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment instanceof ImportPreviewFragment) {
                        ImportPreviewFragment importPreviewFragment = (ImportPreviewFragment) parentFragment;
                        List<MediaEntity> dataSource = mediaList;
                        Fragment gpParent = importPreviewFragment.getParentFragment();
                        if (gpParent instanceof MaterialPickFragment) {
                            List<Photo> photoList = ((MaterialPickFragment) gpParent).adapter.photos;
                            if (dataSource.size() != photoList.size()) {
                                for (int i = 0; i < photoList.size(); i++) {
                                    final Photo photo = photoList.get(i);
                                    if (entity.getPath().endsWith(photo.path)) {
                                        position = i;
                                        break;
                                    }
                                }
                            }
                        }
                        LiveDataBus liveDataBus = LiveDataBus.Holder.INSTANCE;
                        liveDataBus.with("scroll_to_preview_position_import")
                                .postValue(position);
                        // The item info event is posted only when that index also lies inside
                        // mediaList.
                        if (mediaList != null && position >= 0 && position < mediaList.size())
                            liveDataBus.with("get_item_position_info_import")
                                    .postValue(position);
                    }
                }
            }
        };
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback);


        binding.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();

                    } else {
                        // durationMs and playPosition both carry milliseconds times 1000, so this
                        // rewinds to 0 when within 40 ms of the end; for example, playPosition
                        // 9,980,000 against durationMs 10,000,000 differs by 20,000.
                        if (Math.abs(durationMs - playPosition) < 40000L) {
                            player.seekTo(0);
                        }
                        player.setPlayWhenReady(true);
                        // Restarts the progress loop that STATE_ENDED or onPause stopped.
                        progressHandler.sendEmptyMessage(17);

                    }
                }
            }
        });

        // An "all_data" list replaces the contents of any single_media list loaded above.
        Serializable list = bundle != null ? bundle.getSerializable("all_data") : null;
        if (list instanceof ArrayList<?>) {
            onDataReady((ArrayList<MediaEntity>) list);
        }

        // Scrub positions use the unit set by setDuration, which equals player milliseconds, so
        // they go straight to seekTo. Playback pauses at scrub start and resumes at scrub stop.
        binding.timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                player.pause();
                player.seekTo(position);
                binding.timeBar.setPosition(position);

            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                player.seekTo(position);
                AppLogger.debug(TAG, "onScrubMove", null);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                player.seekTo(position);
                binding.timeBar.setPosition(position);
                player.play();
            }
        });

        // Pages other than the full photo page place the time bar 152 dp from the bottom. The full
        // photo page lays the pager out right to left, so ViewPager2 orders its pages from the
        // right, and uses 165 dp, the same value updateControlVisibility uses outside full-screen.
        if (!isFullPhotoPage()) {
            ViewGroup.LayoutParams layoutParams = binding.layoutTimeBar.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                params.bottomMargin = DensityUtils.dp2px(getContext(), 152.0F);
                binding.layoutTimeBar.setLayoutParams(params);
            }
        } else {
            binding.viewPager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            ViewGroup.LayoutParams layoutParams = binding.layoutTimeBar.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                params.bottomMargin = DensityUtils.dp2px(getContext(), 165.0F);
                binding.layoutTimeBar.setLayoutParams(params);
            }

        }

        // If data is already present, a fresh adapter replaces whatever onDataReady set, and the
        // pager jumps to the entry page without animation.
        if (!AppUtils.isEmpty(mediaList)) {
            adapter = new MediaPagerAdapter(this);
            binding.viewPager.setAdapter(adapter);
            if (enterPosition != DEFAULT_PAGE) {
                binding.viewPager.setCurrentItem(enterPosition, false);
            }
        }

        // Starts the visit timer that onHiddenChanged reports.
        if (isFullPhotoPage()) {
            pageStartTime = System.currentTimeMillis();
            AppLogger.trackEvent("fullPhotoPage_Controller_beginTime");
        }
    }

    // 标志位：为 true 时 playItem 只准备播放器而不自动开始播放
    public boolean suppressAutoPlay = false;

    /**
     * Shows the inline play, mute and time bar views for video entries and removes them (GONE) for
     * picture entries.
     */
    public final void updateControlBar(boolean show) {
        AppLogger.debug(TAG, "updateControlbar showControl = " + show, null);
        if (isFullPhotoPage()) {
            if (alwaysShowControl) {

            } else {
                return;
            }
        }
        LogFormatter.debug("updateControlBarReal showControl = ", show, TAG, null);
        if (show) {
            binding.ivPlay.setVisibility(View.VISIBLE);
            binding.ivMute.setVisibility(View.VISIBLE);
            binding.layoutTimeBar.setVisibility(View.VISIBLE);

        } else {
            binding.ivPlay.setVisibility(View.GONE);
            binding.ivMute.setVisibility(View.GONE);
            binding.layoutTimeBar.setVisibility(View.GONE);

        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Teardown order: pending posts and the progress loop stop first, so no callback touches
        // the player after release; listeners are removed before release; then pages, pager and
        // list are dropped.
        handler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        disposables.dispose();
        if (player != null) {
            player.removeListener(playerListener);
            player.removeAnalyticsListener(analyticsListener);
            player.release();
            player = null;
        }
        if (adapter != null) {
            ArrayMap<String, WeakReference<ClipPreviewFragment>> clipFragmentMap = adapter.outerFragment().fragmentMap;
            if (clipFragmentMap != null) {
                clipFragmentMap.clear();
            }

            adapter = null;
        }
        if (binding != null && binding.viewPager != null) {
            if (pageChangeCallback != null) {
                binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
                pageChangeCallback = null;
            }
            binding.viewPager.setAdapter(null);
        }
        fragmentMap.clear();
        if (mediaList != null) {
            // mediaList is cleared in place, which also empties the list first passed to
            // onDataReady.
            mediaList.clear();
            mediaList = null;
        }
        playerView = null;
        binding = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so posted work that reads binding is dropped.
        handler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and stops the progress loop; onResume does not
        // restart either.
        if (player != null) {
            player.pause();
        }

        progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        androidx.paging.AppHelpers.logDebug("onHiddenChanged hidden = ", hidden, TAG);
        if (hidden) {
            if (player != null) {
                player.pause();
            }
            progressHandler.removeCallbacksAndMessages(null);
            // On the full photo page the time since pageStartTime is reported as
            // "kapi_page_duration"; showing the page again restarts the timer.
            if (isFullPhotoPage()) {
                AppLogger.trackEvent("fullPhotoPage_Controller_endTime");
                HashMap<String, Object> map = new HashMap<>();
                map.put("kapi_page_duration", System.currentTimeMillis() - pageStartTime);
                AppLogger.trackEventWithProperties("fullPhotoPage_Controller", map);
            }
        } else {
            if (isFullPhotoPage()) {
                pageStartTime = System.currentTimeMillis();
                AppLogger.trackEvent("fullPhotoPage_Controller_beginTime");
            }
        }
    }

    /**
     * Copies the player position to the progress text and time bar. For example, currentPosition
     * 2500 ms gives position 2,500,000, totalSec 2500 for the bar and formatDuration, and
     * playPosition 2,500,000. Requires player and binding to be set.
     */
    public static void syncProgress(MediaPreviewFragment fragment) {
        long position = fragment.player.getCurrentPosition() * 1000L;
        long totalSec = position / 1000L;
        String currentTime = AppLogger.formatDuration(totalSec);

        fragment.binding.tvProgress.setText(currentTime);
        fragment.binding.timeBar.setPosition(totalSec);
        fragment.playPosition = position;
    }

    /**
     * Builds one page fragment per mediaList entry. Item ids are path hash codes, and containsItem
     * checks the same hash, so FragmentStateAdapter can tell which saved pages still belong to the
     * list after notifyDataSetChanged.
     */
    public final class MediaPagerAdapter extends FragmentStateAdapter {

        public MediaPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            return outerFragment().mediaList == null ? 0 : outerFragment().mediaList.size();
        }

        /**
         * 判断指定 ID 对应的媒体是否仍在列表中
         */
        @Override
        public boolean containsItem(long itemId) {
            int position;
            List<MediaEntity> mediaList = outerFragment().mediaList;
            // A linear scan over the list; two paths with the same hash count as the same item.
            for (position = 0; position < mediaList.size(); position++) {
                if (itemId == mediaList.get(position).getPath().hashCode()) {
                    return true;
                }
            }
            return false;
        }

        final MediaPreviewFragment outerFragment() {
            return MediaPreviewFragment.this;
        }

        /**
         * 根据媒体类型创建图片或视频预览 Fragment
         */
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            final MediaEntity entity = mediaList.get(position);
            ClipPreviewFragment fragment;
            AppLogger.debug(TAG, "getItemViewType = " + getItemViewType(position) + ",position = " + position, null);
            if (getItemViewType(position) == MediaType.PICTURE) {
                fragment = PicturePreviewFragment.newInstance(entity, keyFrom, disableScale);
                // Picture pages get clipListener only when scaling is allowed; video pages below
                // always get it, since the second assignment does not depend on disableScale.
                if (!disableScale) {
                    fragment.callback = clipListener;
                }
            } else {
                final int position1 = position;
                final VideoPreviewFragment videoFragment = VideoPreviewFragment.newInstance(entity, keyFrom, disableScale);
                fragment = videoFragment;
                if (!disableScale) {
                    fragment.callback = clipListener;

                }
                fragment.callback = clipListener;
                // The entry video starts itself once. Posting lets the page fragment be added
                // first, and the run is skipped if the player has been released or this fragment
                // detached by then.
                if (enterPosition != 0 && position == enterPosition) {
                    if (enterVideoPending) {
                        enterVideoPending = false;
                        AppLogger.debug(TAG, "enter video", null);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (outerFragment().player == null || !outerFragment().isAdded()) {
                                    return;
                                }
                                videoFragment.showMedia(entity);
                                outerFragment().playItem(position1, entity, videoFragment);
                            }
                        });
                    }
                }
            }


            // A selection parked by onPageSelected, or this page being the current one, posts
            // PageFragmentRunnable for this page; the flag resets to false so it fires once, and
            // the post lets fragmentMap.put below run first.
            final Boolean hasWaitToHandle = (Boolean) pendingPageHandle.get(position);
            if ((hasWaitToHandle != null && hasWaitToHandle.booleanValue()) || position == binding.viewPager.getCurrentItem()) {
                pendingPageHandle.put(position, false);
                AppLogger.info(TAG, "waitTohandlePageChanged ");
                if (binding != null && binding.viewPager != null) {
                    binding.viewPager.post(new PageFragmentRunnable(MediaPreviewFragment.this, position, fragment));
                }
            }
            // Registered after creation so findCurrentFragment can reach it; a page recreated for
            // the same path replaces the old reference.
            fragmentMap.put(entity.getPath(), new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public int getItemViewType(int position) {
            @MediaType final int type;
            final MediaEntity entity = mediaList.get(position);
            // Every entity that is not a picture, including live entries, gets the video page
            // type.
            if (entity.isPicture()) {
                type = MediaType.PICTURE;
            } else {
                final Size size = entity.getSize();
                size.getWidth();
                size.getHeight();

                type = MediaType.VIDEO;
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            // Must use the same hash as containsItem; equal paths give equal ids.
            return mediaList.get(position).getPath().hashCode();
        }
    }

    public interface PageSelectListener {
        void onItemSelected(int position, MediaEntity entity);
    }

    /** Notes whether a finger is on the pager, for its edge glow. */
    public static final class PreviewTouchListener implements View.OnTouchListener {
        public final MediaPreviewFragment fragment;
        public final ViewPager2 pager;

        public PreviewTouchListener(MediaPreviewFragment fragment, ViewPager2 pager) {
            this.fragment = fragment;
            this.pager = pager;
        }

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            // Any action other than down or move, such as up, cancel or a second finger lifting,
            // clears pagerTouching. Returning false leaves the event to the RecyclerView, so
            // paging still works.
            int action = event.getActionMasked();
            fragment.pagerTouching = action == android.view.MotionEvent.ACTION_DOWN || action == android.view.MotionEvent.ACTION_MOVE;
            return false;
        }
    }

    /** The pager's overscroll glow shows only while a finger drags it past an end. */
    public static final class PreviewEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {
        public final MediaPreviewFragment fragment;
        public final ViewPager2 pager;

        public PreviewEdgeEffectFactory(MediaPreviewFragment fragment, ViewPager2 pager) {
            this.fragment = fragment;
            this.pager = pager;
        }

        @NonNull
        @Override
        protected android.widget.EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
            return new android.widget.EdgeEffect(view.getContext()) {
                @Override
                public void onPull(float deltaDistance, float displacement) {
                    // Pulls are drawn only while a finger is on the pager, so overscroll from
                    // programmatic scrolls shows no pull glow.
                    if (fragment.pagerTouching) {
                        super.onPull(deltaDistance, displacement);
                    }
                }
            };
        }
    }
}
