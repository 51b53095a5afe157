/*
 * Shows an inspiration preview for a scrollable list of themes: a circular theme list at the
 * bottom, a stacked media area that cycles through a theme's images and mp4 videos, and buttons to
 * try or unlock the centred theme. initContentView binds the views, and initView builds the list,
 * the player and the click listeners, then shows the entry theme. showTheme is where a theme gets
 * applied: it resets the media list, the two stacked image slots, the video container and the
 * buttons. loadMedia queues the first switch once an image has loaded, slideHandler swaps the top
 * item every 2 seconds, and loadMedia runs the slide-in animation that the handler recorded in the
 * pending fields. The player is created in initView and must exist before playVideo runs; onPause
 * and onResume stop and restart the cycling and the video.
 */
package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.gson.Gson;
import com.taltetia.CenterSnapHelper;
import com.taltetia.CircleScaleLayoutManager2;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.PreferenceUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.common.utils.StoreUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.BuyVipActivity;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.InspThemeAdapter;
import com.renvizo.preview.bean.InspirationBean;
import com.renvizo.preview.databinding.PreviewFragmentBottomInspBinding;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.widget.AntiAliasImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads "enter_pos" from its parent fragment's arguments. When the parent is a ThemesMoreFragment,
 * that parent's confirmSelection handles the try button for themes that are not downloaded yet.
 */
public class InspirationBottomFragment extends BaseFragment {

    /**
     * The only message code slideHandler acts on. Every place that queues it removes pending
     * copies first, so at most one switch is ever queued.
     */
    private static final int MSG_SWITCH_MEDIA = 16;
    /**
     * Shared by every instance of this fragment in the process and created on the first playVideo
     * call. It is static so that only one SimpleCache opens the cache folder, since ExoPlayer's
     * SimpleCache rejects a second instance on the same directory.
     */
    public static SimpleCache videoCache;
    public PreviewFragmentBottomInspBinding binding;
    /**
     * Makes the first onResume skip restarting the cycle, because initView has just set up the
     * entry theme's media.
     */
    public boolean firstResume = true;
    public List<ThemeEntity> themes = new ArrayList<>();
    /**
     * Replaced as a whole by showTheme for each theme. Readers index it modulo its size, so it
     * must not be empty when slideHandler runs, which the handler checks first.
     */
    public List<String> mediaList = new ArrayList<>();
    /**
     * Counts switches without wrapping; the shown item is mediaIndex % size. With 3 items and
     * mediaIndex 4, item 1 is on screen. showTheme resets it to 0.
     */
    public int mediaIndex;
    /**
     * Index (0 or 1) into mediaSlots of the slot whose image is currently on top.
     */
    public int activeSlotIndex = 0;
    public RoundedCorners roundedTransform;
    /**
     * Cleared in showTheme when a theme's first item is a video and playback starts at once.
     */
    public boolean awaitingFirstVideo = true;
    public SimpleExoPlayer player;
    public ThemeEntity currentTheme;
    /**
     * Theme index to scroll to and show first. It is read from the parent's arguments only when
     * isEnterSelected is set.
     */
    public int enterPosition;
    public InspThemeAdapter themeAdapter;
    public ValueAnimator introAnimator;
    public boolean isEnterSelected;
    /**
     * Set in onPause when the player was playing, and consumed by the next onResume so that only
     * an interrupted video resumes.
     */
    public boolean wasPlayingVideo;
    /**
     * Starts muted, so the player is created at volume 0. The mute icon toggles it.
     */
    public boolean muted = true;
    /**
     * 20 dp, the Y offset an incoming image starts from in the slide animation.
     */
    public int translationOffset;
    public int gradientStartColor;
    public int gradientEndColor;
    /**
     * Chooses the right button's action: true opens the VIP purchase screen, false opens the store
     * for a rating unlock.
     */
    public boolean needsVipUnlock;
    /**
     * Set when the store is opened for a rating. The next onResume turns it into the unlocked
     * "try" state and a toast.
     */
    public boolean unlockPending;
    public int cornerRadius;
    public CircleScaleLayoutManager2 layoutManager;

    /**
     * Exactly two slots, ivCover1 then ivCover2, added in initView. The carousel alternates
     * between them so the outgoing image stays visible under the incoming one during the
     * animation.
     */
    public final ArrayList<MediaSlot> mediaSlots = new ArrayList<>();
    public final Handler mainHandler = new Handler();
    /**
     * Drives the media carousel. Each MSG_SWITCH_MEDIA pushes the current item to the back layer,
     * puts the next item on top, and, for images, queues the next switch. The handler is bound to
     * the looper of the thread that constructs the fragment.
     */
    public final Handler slideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_SWITCH_MEDIA) {
                // 安全检查: 如果没有媒体或Activity不可用，则直接返回
                if (AppUtils.isEmpty(mediaList) || getActivity() == null || !isAdded()) {
                    return true;
                }

                View fadeOutView = null;
                View slideOutView;
                boolean showingVideo = false;

                // 1. 确定当前显示的视图 (slideOutView) 以及另一个图片槽 (fadeOutView)
                if (isVideoUrl(mediaList.get(mediaIndex % mediaList.size()))) {
                    // 当前显示的是视频
                    showingVideo = true;
                    // The outgoing video drops to Z 2 at 10% alpha, the same state showTheme gives
                    // a second-place item, so the incoming item at Z 3 covers it.
                    binding.videoContainer.setTranslationZ(2f);
                    slideOutView = binding.videoContainer;
                    slideOutView.setAlpha(0.1f);
                } else {
                    // 当前显示的是图片
                    MediaSlot activeSlot = mediaSlots.get(activeSlotIndex);
                    // The current item is an image, so the view on top is the active slot's image.
                    slideOutView = activeSlot.image;

                    // 另一个图片槽
                    MediaSlot otherSlot = mediaSlots.get(activeSlotIndex == 0 ? 1 : 0);
                    // The other slot is remembered so the video branch can hide it when no image
                    // will replace it.
                    fadeOutView = otherSlot.image;

                    // The outgoing image is lowered under the incoming one, but its alpha is left
                    // to the slide animation.
                    slideOutView.setTranslationZ(2f);
                }

                // 2. 准备下一个视图
                mediaIndex++;
                // Alternates the tilt: a view tilted +5 degrees yields -5 for the next item, and
                // one at 0 or -5 yields +5. showTheme tilts the first item +5, so with [a.jpg,
                // b.jpg] the first switch brings b in at -5.
                int rotation = slideOutView.getRotation() > 0 ? -5 : 5; // 预先计算旋转方向
                // Uses the index after the increment. With 3 items and mediaIndex going from 2 to
                // 3, the next URL is item 0, so the carousel loops.
                String nextMediaUrl = mediaList.get(mediaIndex % mediaList.size());

                // 3. 根据下一个媒体类型执行切换
                if (isVideoUrl(nextMediaUrl)) {
                    // 切换到视频
                    playVideo(nextMediaUrl);

                    // 显示视频视图
                    binding.videoContainer.setVisibility(View.VISIBLE);
                    binding.videoContainer.setTranslationZ(3f); // 设为最顶层
                    binding.videoContainer.setAlpha(1f); // 确保初始透明度为1

                    // 记录待处理的变换状态
                    pendingVideoRotation = rotation;
                    // This branch only stores the outgoing view and rotation in the pending video
                    // fields. Unlike the image branch, it queues no next switch.
                    pendingVideoView = slideOutView; // 记录上一个视图

                    // 隐藏另一个图片槽
                    if (fadeOutView != null) {
                        // With a video on top, only the outgoing image stays visible underneath;
                        // the other slot is hidden.
                        fadeOutView.setVisibility(View.GONE);
                    }

                } else {
                    // 切换到图片
                    int nextSlotIndex = (activeSlotIndex == 0) ? 1 : 0;
                    // Flips between the slots (0 becomes 1, 1 becomes 0), so the incoming image
                    // always goes into the slot that is not on top.
                    activeSlotIndex = nextSlotIndex;
                    MediaSlot nextSlot = mediaSlots.get(nextSlotIndex);
                    ImageView nextImageView = nextSlot.image;

                    // 显示并准备新图片视图
                    nextImageView.setVisibility(View.VISIBLE);
                    nextImageView.setTranslationZ(3f); // 设为最顶层
                    // Restores full opacity, since showTheme may have left this slot at 10% as the
                    // second item.
                    nextImageView.setImageAlpha(255); // 完全不透明

                    // 记录待处理的变换状态
                    pendingImageSlot = nextSlot;
                    pendingImageRotation = rotation;
                    // loadMedia reads these three fields when the new image finishes loading. The
                    // slide animation therefore starts only after decoding, not at the switch
                    // itself.
                    pendingImageView = slideOutView; // 记录上一个视图（无论是视频还是图片）

                    // 加载新图片，图片加载成功后触发动画
                    loadMedia(nextImageView, nextMediaUrl, true);

                    // showingVideo describes the outgoing item. An outgoing image means the video
                    // container can go; an outgoing video means the slot other than the new active
                    // one is hidden.
                    if (!showingVideo) {
                        // 如果上一个是图片，隐藏视频
                        binding.videoContainer.setVisibility(View.GONE);
                    } else {
                        // 如果上一个是视频，隐藏另一个图片槽
                        mediaSlots.get(activeSlotIndex == 0 ? 1 : 0).image.setVisibility(View.GONE);
                    }

                    // 因为是图片，安排下一次轮播
                    slideHandler.removeMessages(MSG_SWITCH_MEDIA);
                    // The image branch queues the next switch right away (2 s), independent of
                    // when the image finishes loading. removeMessages keeps only one switch
                    // queued.
                    slideHandler.sendEmptyMessageDelayed(MSG_SWITCH_MEDIA, 2000);
                }
            }
            return true;
        }
    });

    /**
     * Tilt the incoming image gets when loadMedia animates it in.
     */
    public int pendingImageRotation;
    /**
     * Tilt recorded for an incoming video; it is not read elsewhere in this class.
     */
    public int pendingVideoRotation;
    /**
     * Slot receiving the incoming image. Its animator is cancelled and replaced by the next
     * transition into that slot.
     */
    public MediaSlot pendingImageSlot;
    /**
     * Outgoing view recorded when a video comes in; showTheme clears it.
     */
    public View pendingVideoView;
    /**
     * Outgoing view for the image slide animation. A non-null value is what makes loadMedia
     * animate, and showTheme clears it so a theme's first loads do not animate.
     */
    public View pendingImageView;

    /**
     * Treats only a case-sensitive ".mp4" suffix as video; null and every other extension count as
     * images, so "clip.MP4" is loaded through Glide.
     */
    public static boolean isVideoUrl(String path) {
        return path != null && path.endsWith(".mp4");
    }

    /**
     * Pivot comes from the layout params, not the measured size, so it follows sizes assigned in
     * code. A view whose params are 1×1 gets pivot (0, 0) under integer division.
     */
    public static void setCenterPivot(@NonNull View view) {
        view.setPivotX(view.getLayoutParams().width / 2);
        view.setPivotY(view.getLayoutParams().height / 2);
    }

    /**
     * 播放指定的视频
     *
     * @param mediaUrl 视频的URL
     */
    public final void playVideo(String mediaUrl) {
        // Cache, data-source chain and player source are built here, but the player itself is
        // created in initView, so this must not run before initView.
        AppLogger.Logger2.debug("InspirationBottomFragment", "playVideo mediaUrl " + mediaUrl);
        Uri baseUri = Uri.parse(mediaUrl);
        // 100 × 1024 × 1024 = 104,857,600 bytes. The evictor is only used when the shared cache is
        // first created; later calls build one that goes unused.
        final long maxCacheSize = 100L * 1024L * 1024L; // 100MB
        LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
        if (videoCache == null) {
            File videoDir = new File(StorageUtils.getCacheRoot(), "kapi_insp");
            videoCache = new SimpleCache(videoDir, cacheEvictor, new ExoDatabaseProvider(getContext()));
        }
        ViewGroup.LayoutParams videoLayoutParams = binding.videoContainer.getLayoutParams();
        // Shrinks the container to 1×1 px and hides the mute icon each time a video starts.
        videoLayoutParams.width = 1;
        videoLayoutParams.height = 1;
        binding.videoContainer.setLayoutParams(videoLayoutParams);
        binding.ivMute.setVisibility(View.GONE);
        binding.playerView1.setVisibility(View.VISIBLE);
        // Reattaches the player, because showTheme detaches it from the view when a theme has no
        // video.
        binding.playerView1.setPlayer(player);
        binding.playerMask.setVisibility(View.VISIBLE);

        // 允许跨协议重定向
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);

        // DefaultDataSourceFactory handles local and asset URIs itself and passes network URIs to
        // the HTTP factory above.
        DefaultDataSourceFactory baseDataSourceFactory = new DefaultDataSourceFactory(requireContext(), httpDataSourceFactory);

        // Reads go through the shared cache first. On a miss they fetch from upstream and write
        // into the cache, so a replayed video can come from disk.
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory().setCache(videoCache)
                .setUpstreamDataSourceFactory(baseDataSourceFactory);

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(MediaItem.fromUri(baseUri));

        // Replaces any earlier source, so only one video plays at a time.
        player.setMediaSource(mediaSource);
        player.prepare();
        // Plays once, without looping.
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.play();
    }

    /**
     * Binds each required child view by ID in a fixed order and builds the binding only when all
     * of them exist.
     */
    @Override
    public final View initContentView(ViewGroup container) {
        View rootView = getLayoutInflater().inflate(R.layout.preview_fragment_bottom_insp, container, false);
        int i = R.id.ivCover1;
        AntiAliasImageView ivCover1 = (AntiAliasImageView) ViewBindings.findChildViewById(rootView, i);
        if (ivCover1 != null) {
            i = R.id.ivCover2;
            AntiAliasImageView ivCover2 = (AntiAliasImageView) ViewBindings.findChildViewById(rootView, i);
            if (ivCover2 != null) {
                i = R.id.ivMemberVip;
                ImageView ivMemberVip = (ImageView) ViewBindings.findChildViewById(rootView, i);
                if (ivMemberVip != null) {
                    i = R.id.ivMute;
                    ImageView ivMute = (ImageView) ViewBindings.findChildViewById(rootView, i);
                    if (ivMute != null) {
                        i = R.id.ivRightIcon;
                        ImageView ivRightIcon = (ImageView) ViewBindings.findChildViewById(rootView, i);
                        if (ivRightIcon != null) {
                            i = R.id.ivTryIcon;
                            ImageView ivTryIcon = (ImageView) ViewBindings.findChildViewById(rootView, i);
                            if (ivTryIcon != null) {
                                i = R.id.layoutBottomLeft;
                                FrameLayout layoutBottomLeft = (FrameLayout) ViewBindings.findChildViewById(rootView, i);
                                if (layoutBottomLeft != null) {
                                    i = R.id.layoutBottomRight;
                                    FrameLayout layoutBottomRight = (FrameLayout) ViewBindings.findChildViewById(rootView, i);
                                    if (layoutBottomRight != null) {
                                        i = R.id.ll_filter;
                                        LinearLayout llFilter = (LinearLayout) ViewBindings.findChildViewById(rootView, i);
                                        if (llFilter != null) {
                                            i = R.id.mediaLayout;
                                            FrameLayout mediaLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, i);
                                            if (mediaLayout != null) {
                                                i = R.id.playerMask;
                                                View playerMask = ViewBindings.findChildViewById(rootView, i);
                                                if (playerMask != null) {
                                                    i = R.id.playerView1;
                                                    PlayerView playerView1 = (PlayerView) ViewBindings.findChildViewById(rootView, i);
                                                    if (playerView1 != null) {
                                                        i = R.id.rvThemeList;
                                                        RecyclerView rvThemeList = (RecyclerView) ViewBindings.findChildViewById(rootView, i);
                                                        if (rvThemeList != null) {
                                                            i = R.id.tvFilterDesc;
                                                            TextView tvFilterDesc = (TextView) ViewBindings.findChildViewById(rootView, i);
                                                            if (tvFilterDesc != null) {
                                                                i = R.id.tvFilterName;
                                                                TextView tvFilterName = (TextView) ViewBindings.findChildViewById(rootView, i);
                                                                if (tvFilterName != null) {
                                                                    i = R.id.tvRight;
                                                                    TextView tvRight = (TextView) ViewBindings.findChildViewById(rootView, i);
                                                                    if (tvRight != null) {
                                                                        i = R.id.tvTry;
                                                                        TextView tvTry = (TextView) ViewBindings.findChildViewById(rootView, i);
                                                                        if (tvTry != null) {
                                                                            i = R.id.videoContainer;
                                                                            FrameLayout videoContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, i);
                                                                            if (videoContainer != null) {
                                                                                i = R.id.viewArc;
                                                                                View viewArc = ViewBindings.findChildViewById(rootView, i);
                                                                                if (viewArc != null) {
                                                                                    i = R.id.viewSpace;
                                                                                    View viewSpace = ViewBindings.findChildViewById(rootView, i);
                                                                                    if (viewSpace != null) {
                                                                                        binding = new PreviewFragmentBottomInspBinding((ConstraintLayout) rootView, ivCover1, ivCover2, ivMemberVip, ivMute, ivRightIcon, ivTryIcon, layoutBottomLeft, layoutBottomRight, mediaLayout, playerMask, playerView1, rvThemeList, tvFilterDesc, tvFilterName, tvRight, tvTry, videoContainer, viewArc, viewSpace);
                                                                                        return rootView;
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // i still holds the ID of the first lookup that returned null, so the exception names that
        // view's resource.
        String resourceName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void initView(View root, LayoutInflater inflater) {
        // dp values are converted to pixels once here and reused by the animations and Glide
        // transforms.
        translationOffset = DensityUtils.dp2px(getContext(), 20f);

        cornerRadius = DensityUtils.dp2px(getContext(), 17);
        roundedTransform = new RoundedCorners(cornerRadius);

        // Each block below checks that the list is not mid-layout or mid-scroll, assigns the value
        // only if it differs, and then clears views or requests a new layout so the change takes
        // effect.
        layoutManager = new CircleScaleLayoutManager2(getContext());
        int screenWidth = ScreenUtils2.getScreenWidth();
        layoutManager.assertNotInLayoutOrScroll(null);
        if (layoutManager.x != screenWidth) {
            layoutManager.x = screenWidth;
            layoutManager.removeAllViews();
        }
        layoutManager.assertNotInLayoutOrScroll(null);
        if (layoutManager.y != 13) {
            layoutManager.y = 13;
            layoutManager.removeAllViews();
        }
        layoutManager.assertNotInLayoutOrScroll(null);
        if (layoutManager.A != 1.5f) {
            layoutManager.A = 1.5f;
            layoutManager.requestLayout();
        }

        // enterPosition comes from the parent's "enter_pos" argument only when isEnterSelected; a
        // negative value becomes 0. An index that is too large is caught later by the
        // themes.size() check.
        Fragment parent = getParentFragment();
        if (parent != null) {
            if (isEnterSelected) {
                Bundle arguments = parent.getArguments();
                if (arguments != null) {
                    enterPosition = arguments.getInt("enter_pos", 0);
                    if (enterPosition < 0) {
                        enterPosition = 0;
                    }
                }
            }
        }

        // 居中吸附
        CenterSnapHelper helper = new CenterSnapHelper();
        // The adapter gets the same themes list object, so the scroll listener's index lines up
        // with the adapter's items.
        themeAdapter = new InspThemeAdapter(this, themes);

        RecyclerView themeListView = binding.rvThemeList;
        themeListView.setAdapter(themeAdapter);
        themeListView.setLayoutManager(layoutManager);
        // A click only scrolls the item to the centre; the displayed theme changes only through
        // the idle scroll listener below.
        themeAdapter.setOnItemClickListener(new ThemeItemClickListener(themeListView));
        getResources().getDimension(R.dimen.preview_insp_media_width);
        // Colours for the theme title's horizontal gradient.
        gradientStartColor = Color.parseColor("#FAF0BE");  // 亮金
        gradientEndColor = Color.parseColor("#B38B67");    // 古铜

        // When scrolling settles, the centred theme is looked up and shown. Indexes below 0 or
        // beyond themes are ignored, so an empty list shows nothing.
        themeListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int curThemePos = layoutManager.d();
                    if (curThemePos < 0) {
                        return;
                    }
                    if (themes.size() <= curThemePos) {
                        return;
                    }
                    ThemeEntity theme = themes.get(curThemePos);
                    // Cancels every queued media switch from the old theme before showTheme resets
                    // mediaIndex and the slots.
                    slideHandler.removeCallbacksAndMessages(null);
                    showTheme(theme);
                }
            }
        });

        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("mIsEnterSelected = "), isEnterSelected, "InspirationBottomFragment", null);
        // Snap helper keeps one theme centred after a fling, so the idle listener always gets a
        // single position.
        helper.attachToRecyclerView(themeListView);
        layoutManager.scrollToPosition(enterPosition);

        // ivCover1 is slot 0 and ivCover2 is slot 1; showTheme and the carousel rely on this
        // order.
        mediaSlots.add(new MediaSlot(binding.ivCover1));
        mediaSlots.add(new MediaSlot(binding.ivCover2));

        AppLogger.Logger2.setRoundCorner(cornerRadius, binding.playerView1);

        // Try button, debounced. A downloaded theme is played in PreviewActivity after its player
        // manager is released. An undownloaded one is passed to a ThemesMoreFragment parent.
        binding.layoutBottomLeft.setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity != null && currentTheme != null) {
                AppLogger.Logger2.log("InspirationBottomFragment", "setOnClickListener isDownloaded = " + currentTheme.isDownloaded(), null);

                if (currentTheme.isDownloaded()) {
                    if (activity instanceof PreviewActivity) {
                        PreviewActivity previewActivity = (PreviewActivity) activity;
                        String key = currentTheme.key;
                        previewActivity.getPlayerManager().release();
                        previewActivity.playTheme(key);
                    }
                } else {
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment instanceof ThemesMoreFragment) {
                        ThemesMoreFragment moreFragment = (ThemesMoreFragment) parentFragment;
                        moreFragment.confirmSelection();
                    }
                }
            }
            // The try-click event is tracked even when there is no activity or theme, but not for
            // debounced clicks.
            AppLogger.Logger2.trackEvent("filterPage_try_click", null);
        });

        // Unlock button. The action follows needsVipUnlock, which showTheme sets for the current
        // theme.
        binding.layoutBottomRight.setOnClickListener(view -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            if (needsVipUnlock) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The purchase screen learns whether a trial was offered by whether the try
                    // button is visible.
                    String key = binding.layoutBottomLeft.getVisibility() ==
                            View.VISIBLE ? "KAPI_NotProTryUnlock" : "KAPI_NotProNoTryUnlock";
                    Intent intent = new Intent(activity, BuyVipActivity.class);
                    intent.putExtra("key_from", key);
                    // Launched with request code 52; any result is handled outside this method.
                    startActivityForResult(intent, 52);
                }
            } else {
                // The flag is set as soon as the store opens, before any rating. On return,
                // onResume shows the theme as unlocked and later showTheme calls no longer ask for
                // a rating.
                unlockPending = true;
                StoreUtils.openStore(getContext(), null);
                PreferenceUtils.setFlag("kapi_rate6");
            }
        });

        // Toggles between volume 0 and full volume and swaps the icon. It does nothing until the
        // player exists.
        binding.ivMute.setOnClickListener(v -> {
            if (player != null) {
                muted = !muted;
                if (muted) {
                    player.setVolume(0.0f);
                    binding.ivMute.setImageResource(R.drawable.preview_ic_mute1);
                } else {
                    player.setVolume(1.0f);
                    binding.ivMute.setImageResource(R.drawable.preview_ic_voice1);
                }
            }
        });

        // The player is built before the entry theme is shown below, because showTheme may call
        // playVideo at once.
        player = new SimpleExoPlayer.Builder(getContext()).build();
        if (muted) {
            player.setVolume(0f);
        }
        binding.playerView1.setPlayer(player);

        player.addListener(new PlayerEventListener(this));
        Typeface mTypeface = null;
        // Fonts from resources need API 26. Below that the typeface stays null and TextView falls
        // back to its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mTypeface = binding.tvFilterName.getContext().getResources().getFont(R.font.cormorant_infant_bold);
        }

        binding.tvFilterName.setTypeface(mTypeface);

        // mediaList is filled by this call, which the intro animation below depends on.
        if (themes != null) {
            if (enterPosition < themes.size()) {
                ThemeEntity theme = themes.get(enterPosition);
                showTheme(theme);
            }
        }

        if (isEnterSelected) {
            // 50 dp offset handed to the intro animation.
            int translationOffsetHolder = DensityUtils.dp2px(getContext(), 50f);
            if (!AppUtils.isEmpty(mediaList)) {
                introAnimator = ValueAnimator.ofFloat(0f, 1f);
                introAnimator.setDuration(560);
                introAnimator.setStartDelay(300);
                introAnimator.setInterpolator(new LinearOutSlowInInterpolator());
                // The media area is hidden until the intro animation reveals it. The animation
                // runs 560 ms after a 300 ms delay and only when the entry theme has media.
                binding.mediaLayout.setVisibility(View.GONE);

                // 根据第一个媒体是否为视频决定动画参数
                String firstMedia = mediaList.get(0);
                final boolean adjusting = isVideoUrl(firstMedia);
                // The animation parameters depend on the first item: a video gets 25 and 1f, an
                // image gets 255 and 0.1f.
                final int startAlpha = adjusting ? 25 : 255;
                final float endAlpha = adjusting ? 1f : 0.1f;

                introAnimator.addUpdateListener(new IntroAnimationUpdater(this, startAlpha, endAlpha, translationOffsetHolder));
                introAnimator.addListener(new IntroAnimationListener(this));

                introAnimator.start();
            }
        }
    }

    /**
     * Applies a theme: it parses the media list, lays out the first two items, and sets up the
     * buttons. It needs binding and the player from initView.
     */
    public final void showTheme(ThemeEntity themeData) {
        currentTheme = themeData;
        // Without this, the first image load of the new theme would run a slide animation tied to
        // a view from the old theme.
        pendingImageView = null;
        pendingVideoView = null;
        String title = themeData.getName();
        binding.tvFilterName.setText(title);
        boolean needVip = themeData.needVip();

        binding.ivMemberVip.setVisibility(View.GONE);
        Shader textShader = new LinearGradient(0, 0, binding.tvFilterName.getPaint()
                .getTextSize() * title.length(), 0, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);

        String desc = "";
        String h5Content = themeData.getH5Content();
        List<String> tempMediaList = new ArrayList<>();

        if (h5Content != null) {
            // The theme's H5 content is JSON holding the description and the media URLs. With no
            // content the description is empty and the media list is empty.
            InspirationBean inspirationBean = new Gson().fromJson(h5Content, InspirationBean.class);
            desc = inspirationBean.getDesc();
            tempMediaList = inspirationBean.getMediaList();
        }

        mediaList = tempMediaList;
        AppLogger.Logger2.log("InspirationBottomFragment", "mediaList size = " + mediaList.size() + ",mediaList = " + mediaList, null);

        // The old theme's video is paused, not stopped; playVideo later replaces its source.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }

        // With no media, both slots are cleared and the video is hidden. The cycle is not queued,
        // since loadMedia is never called.
        if (AppUtils.isEmpty(mediaList)) {
            // 没有媒体资源时，清除所有槽位的图片并隐藏视频
            for (MediaSlot slot : mediaSlots) {
                slot.image.setImageDrawable(null);
            }
            binding.videoContainer.setVisibility(View.GONE);
        } else {
            // 记录图片槽位的使用顺序
            int imageSlotIndex = 0;
            // 标记是否已经处理了一个视频
            boolean videoHandled = false;

            // 只处理前两个媒体资源
            int mediaCountToProcess = Math.min(2, mediaList.size());
            // Only items 0 and 1 are laid out. Later items appear through the carousel, which
            // starts counting from 0 again.
            mediaIndex = 0; // 重置主索引

            // Images fill the slots in order and only the first video is used. For [v.mp4, a.jpg],
            // the video plays on top at +5° and a.jpg goes into slot 0 at 10% alpha and -5°. For
            // [a.jpg, b.mp4], the video sits behind at 10% alpha and is not played yet.
            for (int i = 0; i < mediaCountToProcess; i++) {
                String mediaUrl = mediaList.get(i);

                if (!isVideoUrl(mediaUrl)) {
                    // --- 处理图片 ---

                    // 1. 动态获取对应的 MediaSlot 的 ImageView
                    ImageView currentImageView = mediaSlots.get(imageSlotIndex).image;

                    // 2. 根据它在列表中的位置 i (而不是槽位索引) 来定义 Z 轴和透明度
                    float translationZ;
                    float alpha;
                    int rotationDegree;

                    // Position in the list, not the slot, decides layering: item 0 is on top,
                    // opaque and tilted +5°; item 1 is behind at 10% alpha and tilted -5°.
                    if (i == 0) {
                        rotationDegree = 5;
                        // 第一个图片：正常显示，在最上层
                        alpha = 1f;
                        translationZ = 3f;
                    } else {
                        rotationDegree = -5;
                        // 第二个图片：透明度为10%，在次上层
                        alpha = 0.1f;
                        translationZ = 2f;
                    }

                    // 3. 将计算出的属性应用到视图上
                    currentImageView.setImageAlpha((int) (alpha * 255));
                    // Visibility and rotation are set before loading so the stack looks right
                    // while Glide works. The pivot uses the current layout params, which loadMedia
                    // resizes later.
                    currentImageView.setVisibility(View.VISIBLE);
                    currentImageView.setTranslationZ(translationZ);

                    setCenterPivot(currentImageView);

                    currentImageView.setRotation(rotationDegree);

                    // 移动到下一个图片槽位
                    imageSlotIndex++;

                    // startSlide false marks this as a theme's initial load; loadMedia then may
                    // queue the first switch.
                    loadMedia(currentImageView, mediaUrl, false);
                } else if (!videoHandled) {
                    // --- 处理视频 (只处理第一个遇到的视频) ---

                    float translationZ;
                    float alpha;
                    int rotationDegree;

                    // 根据视频的位置 i 来决定显示在最上层还是次上层
                    if (i == 0) {
                        rotationDegree = 5;
                        // 视频在第一位：立即播放，在最上层
                        awaitingFirstVideo = false;
                        // Only a video in first place starts playing here; a video in second place
                        // waits for the carousel.
                        playVideo(mediaUrl);
                        alpha = 1.0f;
                        translationZ = 3f;
                    } else {
                        rotationDegree = -5;
                        // 视频在第二位：透明度为10%，在次上层
                        alpha = 0.1f;
                        translationZ = 2f;
                    }

                    // The same layering as images: on top at full alpha, or behind at 10%.
                    binding.videoContainer.setAlpha(alpha);
                    binding.videoContainer.setTranslationZ(translationZ);

                    // When playVideo just ran, the container is 1×1, so this pivot is (0, 0).
                    setCenterPivot(binding.videoContainer);

                    binding.videoContainer.setRotation(rotationDegree);

                    // 标记视频已处理，防止重复添加
                    videoHandled = true;
                }
            }

            // --- 统一处理播放器和最终布局 ---

            if (!videoHandled) {
                // 在处理完所有媒体后，如果没有找到任何视频
                if (player != null) {
                    player.pause();
                }
                // Detaching the view from the player makes a video-free theme show nothing from
                // the previous video. playVideo reattaches it.
                binding.playerView1.setPlayer(null);
                binding.videoContainer.setVisibility(View.GONE);
            } else {
                binding.videoContainer.setVisibility(View.VISIBLE);
            }

            // The carousel treats slot 0 as on top, which matches where the first image went.
            activeSlotIndex = 0;

            if (imageSlotIndex == 0) {
                // 如果列表中没有任何图片
                binding.ivCover1.setVisibility(View.GONE);
                // No image among the first two items (for example two videos), so both covers are
                // hidden.
                binding.ivCover2.setVisibility(View.GONE);
            } else if (imageSlotIndex == 1) {
                // 只有一个图片，隐藏第二个
                mediaSlots.get(imageSlotIndex).image.setVisibility(View.GONE);
            } else {
                // 使用了两个图片槽，确保它们都可见
                binding.ivCover1.setVisibility(View.VISIBLE);
                // Two images occupy both slots and both must show, one over the other.
                binding.ivCover2.setVisibility(View.VISIBLE);
            }
        }

        // 设置描述文本
        binding.tvFilterDesc.setText(desc);

        // 处理VIP和解锁状态
        if (needVip) {
            // A VIP theme for a VIP user just offers "try".
            if (TokenRequest.isVip()) {
                // 用户是VIP，显示“试用”按钮
                showTryButton();
            } else {
                // Unlock layout for non-VIP users. The try button stays only when the theme allows
                // a trial, and the right button then leads to the purchase screen.
                showUnlockButton();
                // 用户非VIP，显示“解锁VIP”按钮
                binding.tvRight.setText(getResources().getString(R.string.preview_vip_unlock));
                binding.ivRightIcon.setImageResource(R.drawable.preview_ic_vip_unlock);

                // 处理可试用的高级滤镜
                if (!themeData.isTryFilter()) {
                    binding.layoutBottomLeft.setVisibility(View.GONE);
                    binding.viewSpace.setVisibility(View.GONE);
                }
                needsVipUnlock = true;
                // Repeats the yellow background already set by showUnlockButton.
                binding.layoutBottomRight.setBackgroundResource(R.drawable.preview_bg_insp_bottom_yellow); // 黄色背景
            }
        } else {
            // 不需要VIP
            if (themeData.needRate2Unlock() && !PreferenceUtils.getFlag("kapi_rate6")) {
                // 需要评分且未评分
                needsVipUnlock = false;
                // A rating unlock: needsVipUnlock is cleared so the right button opens the store,
                // and the try button is hidden until the rating flag is set.
                showUnlockButton();
                binding.layoutBottomLeft.setVisibility(View.GONE);
                binding.viewSpace.setVisibility(View.GONE);
                binding.tvRight.setText(getResources().getString(R.string.preview_rate_unlock)); // “评分解锁”
                binding.ivRightIcon.setImageResource(R.drawable.preview_ic_good_rate);
                binding.layoutBottomRight.setBackgroundResource(R.drawable.preview_bg_insp_bottom_yellow);
            } else {
                // 已评分或无需评分，显示“试用”按钮
                showTryButton();
            }
        }
    }

    /**
     * Loads an image cropped and with rounded corners, resizes the view to fit the image's aspect
     * into the media box, then runs a pending slide animation or queues the first switch.
     */
    public final void loadMedia(ImageView ivCover1, String mediaUrl, boolean startSlide) {
        // Load cropped and rounded image
        Glide.with(this).load(mediaUrl).transform(new CenterCrop(), roundedTransform).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target,
                    boolean isFirstResource) {
                // Returning false lets Glide handle the failure itself. No animation or switch is
                // queued, but the carousel's own 2 s schedule keeps going.
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target,
                    @NonNull DataSource dataSource, boolean isFirstResource) {
                AppLogger.Logger2.log("InspirationBottomFragment", "getIntrinsicWidth = " + resource.getIntrinsicWidth() + "," +
                        resource.getIntrinsicHeight(), null);
                // Maximum box for the media, in pixels.
                int maxWidth = (int) getResources().getDimension(R.dimen.preview_insp_media_width);
                int maxHeight = (int) getResources().getDimension(R.dimen.preview_insp_media_height);

                int targetWidth;
                int targetHeight;
                // The image's aspect is fitted inside the box. If the box were 300×400 (ratio
                // 1.33), a 1000×2000 image (ratio 2.0) gets height 400 and width 200. A 1600×900
                // image (ratio 0.5625) gets width 300 and height 168.
                float ratio = resource.getIntrinsicHeight() / (float) resource.getIntrinsicWidth();
                if ((float) maxHeight / maxWidth < ratio) {
                    targetHeight = maxHeight;
                    targetWidth = (int) (maxHeight / ratio);
                } else {
                    targetWidth = maxWidth;
                    targetHeight = (int) (maxWidth * ratio);
                }

                // The params are changed in place and applied by requestLayout; setCenterPivot
                // reads these new sizes.
                ViewGroup.LayoutParams layoutParams = ivCover1.getLayoutParams();
                layoutParams.height = targetHeight;
                layoutParams.width = targetWidth;
                ivCover1.requestLayout();

                // A non-null pendingImageView means this load came from a carousel switch rather
                // than from showTheme.
                if (pendingImageView != null) {
                    MediaSlot pendingImageSlot1 = pendingImageSlot;
                    int pendingImageRotation1 = pendingImageRotation;
                    View pendingImageView1 = pendingImageView;

                    // --- 开始清理旧动画 ---

                    // 1. 如果目标槽位已经有一个动画在运行，先取消它
                    if (pendingImageSlot1.animator != null && pendingImageSlot1.animator.isRunning()) {
                        // A running animation in the same slot is cancelled first so two animators
                        // never drive one view.
                        pendingImageSlot1.animator.cancel();
                    }

                    // --- 开始设置新动画 ---

                    ImageView viewToFadeIn = pendingImageSlot1.image;

                    // 2. 定义一个统一的淡入淡出动画，它将同时播放
                    setCenterPivot(viewToFadeIn);
                    // One 600 ms animator drives both views: the incoming one starts tilted and
                    // shifted down by translationOffset, and the update listener moves it
                    // alongside the outgoing view.
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

                    // 3. 将它存回可复用的槽位中
                    pendingImageSlot1.animator = animator;
                    // The animator is stored in the slot so the next transition into that slot can
                    // cancel it.
                    animator.setDuration(600); // 动画时长
                    viewToFadeIn.setRotation(pendingImageRotation1);

                    viewToFadeIn.setTranslationY(translationOffset);

                    animator.setInterpolator(new LinearOutSlowInInterpolator());

                    // 4. 添加更新监听并启动动画
                    animator.addUpdateListener(new SlotAnimationUpdater(InspirationBottomFragment.this, viewToFadeIn, pendingImageView1));

                    // The pending fields are not cleared here; the next switch overwrites them and
                    // showTheme nulls them.
                    animator.start();
                }

                // Only a theme's initial load (startSlide false) with more than one item and an
                // image first queues the first switch, 2 s later. Both initial loads pass this
                // check, but removing the message first keeps just one queued.
                if (!isDetached() && !startSlide && mediaList.size() > 1 && !isVideoUrl(mediaList.get(0))) {
                    slideHandler.removeMessages(MSG_SWITCH_MEDIA); // 先移除消息
                    slideHandler.sendEmptyMessageDelayed(MSG_SWITCH_MEDIA, 2000);
                }
                // Returning false lets Glide put the drawable into the view as usual.
                return false;
            }
        }).into(ivCover1);
    }

    /**
     * Two-button layout: a grey try button on the left and a yellow unlock button on the right,
     * with the spacer shown. Callers adjust the text and the left button afterwards.
     */
    public final void showUnlockButton() {
        binding.layoutBottomLeft.setVisibility(View.VISIBLE);
        binding.layoutBottomLeft.setBackgroundResource(R.drawable.preview_bg_insp_bottom_grey);
        binding.tvTry.setTextColor(getResources().getColor(R.color.common_white_80));
        binding.viewSpace.setVisibility(View.VISIBLE);
        binding.layoutBottomRight.setVisibility(View.VISIBLE);
        binding.ivTryIcon.setVisibility(View.GONE);
        binding.layoutBottomRight.setBackgroundResource(R.drawable.preview_bg_insp_bottom_yellow);
    }

    /**
     * Single-button layout: only the black "have a try" button is shown, while the unlock button
     * and the spacer are hidden.
     */
    public final void showTryButton() {
        binding.layoutBottomLeft.setVisibility(View.VISIBLE);
        binding.tvTry.setTextColor(Color.BLACK);
        binding.viewSpace.setVisibility(View.GONE);
        binding.layoutBottomRight.setVisibility(View.GONE);
        binding.layoutBottomLeft.setBackgroundResource(R.drawable.preview_btn_theme_in);
        binding.tvTry.setText(getString(R.string.common_have_a_try));
        binding.ivTryIcon.setVisibility(View.GONE);
    }

    /**
     * -1 is not a layout resource ID; this fragment's layout is inflated in initContentView.
     */
    @Override
    public final int getContentView() {
        return -1;
    }

    /**
     * The player is released here. The static cache stays open for later instances.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLogger.Logger2.log("InspirationBottomFragment", "onDetach", null);
    }

    /**
     * Remembers an interrupted video, jumps any running intro animation to its end values, and
     * cancels every queued switch, so nothing changes while the fragment is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLogger.Logger2.log("InspirationBottomFragment", "onPause", null);
        if (player != null && player.isPlaying()) {
            this.wasPlayingVideo = true;
            player.pause();
        }
        if (introAnimator != null && introAnimator.isRunning()) {
            introAnimator.end();
        }
        slideHandler.removeCallbacksAndMessages(null);
    }

    /**
     * After the first resume, the video resumes if it was interrupted; otherwise the image cycle
     * is requeued for 2 s later. A pending rating unlock is then shown as unlocked.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else if (wasPlayingVideo) {
            // setPlayWhenReady(true) continues from where onPause paused the video.
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            wasPlayingVideo = false;
        } else {
            // removeMessages keeps a single queued switch even if one was somehow still pending.
            slideHandler.removeMessages(MSG_SWITCH_MEDIA);
            slideHandler.sendEmptyMessageDelayed(MSG_SWITCH_MEDIA, 2000);
        }
        if (unlockPending) {
            unlockPending = false;
            showTryButton();
            ToastUtils.show(getString(R.string.preview_tips_unlocked));
        }
    }

    /**
     * Pairs a cover image with the animator last used to slide it in, so a new transition into the
     * same slot can cancel it first.
     */
    public static final class MediaSlot {
        public final ImageView image;
        /**
         * Null until the first animated switch into this slot.
         */
        public ValueAnimator animator;

        public MediaSlot(AntiAliasImageView view) {
            this.image = view;
        }
    }

    // 主题项点击事件监听器
    public static final class ThemeItemClickListener implements v4.OnItemClickListener {
        /**
         * The list the tapped item belongs to, needed to scroll that item to the centre.
         */
        public final RecyclerView recyclerView;

        public ThemeItemClickListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void onItemClick(int position, View view) {
            // Only scrolls; once the list goes idle, the scroll listener in initView shows the
            // theme.
            com.taltetia.CarouselScrollHelper.scrollToCenter(recyclerView, view);
        }
    }
}
