/*
 * Builds a scrolling inspiration page from an InspirationBean taken from the host activity's
 * intent: the description and tags go into text views, then each media URL becomes an image or
 * video item appended to one vertical layout. onViewCreated sorts URLs by whether the last path
 * segment ends in ".mp4", and it keeps at most one video. That video plays through a single
 * ExoPlayer fed by a process-wide disk cache. The player is muted by default and loops, and the
 * fragment's pause, resume and destroy callbacks drive it.
 */
package com.renvizo.preview.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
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
import com.google.android.exoplayer2.video.VideoSize;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.InspirationBean;

import applog.AppLogger;
import controllog.ControlLog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class InspirationFragment extends Fragment {
    private static final String TAG = "InspirationFragment";
    private InspirationBean bean;
    private TextView tagsView;
    private TextView descView;
    private LinearLayout contentLayout;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ImageView voiceIcon;

    /**
     * Vertical offset in pixels applied to every item added after it is set; it stays 0 unless the
     * first item is a video.
     */
    private int translationY;
    private boolean isMuted = true;

    private boolean isNetworkConnected;
    /**
     * Static so that every instance of this fragment shares one video cache; it is built lazily on
     * the first video.
     */
    private static SimpleCache cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The bean arrives as a Serializable extra on the activity's intent, not through fragment
        // arguments.
        bean = (InspirationBean) activity.getIntent().getSerializableExtra("key_inspiration_bean");

        tagsView = view.findViewById(R.id.tvTags);
        descView = view.findViewById(R.id.tvDesc);
        contentLayout = view.findViewById(R.id.contentLineLayout);
        TextView nameView = view.findViewById(R.id.tvName);
        descView.setText(bean.getDesc());
        tagsView.setText(bean.getTags());

        isNetworkConnected = NetworkUtils.isNetworkConnected();
        // Position of the next item actually added. Malformed URLs do not advance it, so a bad
        // first URL lets the next valid one count as first.
        int index = 0;
        List<String> mediaList = bean.getMediaList();
        if (AppUtils.isEmpty(mediaList)) {
            return;
        }
        boolean hasVideo = false;
        // An explicit iterator is used so that extra videos can be removed from the bean's own
        // list while walking it.
        Iterator<String> iterator = mediaList.iterator();
        while (iterator.hasNext()) {
            String str = iterator.next();
            try {
                URL url = new URL(str);
                String fileName = url.getPath();
                int splitIndex = fileName.lastIndexOf('/');
                if (splitIndex != -1) {
                    fileName = fileName.substring(splitIndex + 1);
                }
                AppLogger.info(TAG, "linkFileName = " + fileName, null);
                boolean isVideo = fileName != null && fileName.endsWith(".mp4");
                if (isVideo) {
                    // A second or later ".mp4" is dropped from the list and gets no view, because
                    // the fragment drives a single player.
                    if (hasVideo) {
                        AppLogger.warn(TAG, "support only one video");
                        iterator.remove();
                        continue;
                    }
                    hasVideo = true;
                    // A leading video shifts itself and every later item up by 25dp. The offset is
                    // set before addVideoItem so the video receives it too.
                    if (index == 0) {
                        translationY = -DensityUtils.dp2px(getContext(), 25);
                    }
                }

                if (isVideo) {
                    addVideoItem(index, str);
                } else {
                    addImageItem(str);
                }
                index++;
            } catch (MalformedURLException e) {
                AppLogger.error(TAG, "MalformedURLException", null);
            }
        }
    }

    /**
     * Inflates a video item, wires the mute toggle and loading indicator, then replaces any
     * existing player with a new one that streams the URL through the shared cache and loops it.
     * index is the item's position on the page and only affects the mute icon's top margin.
     */
    private void addVideoItem(int index, String str) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ViewGroup layoutItem = (ViewGroup) getLayoutInflater().inflate(R.layout.preview_layout_inps_video,
                contentLayout, false);
        playerView = layoutItem.findViewById(R.id.frontPlayView);
        voiceIcon = layoutItem.findViewById(R.id.ivVoice);
        View loadBgView = layoutItem.findViewById(R.id.viewLoadBg);
        // The icon reflects the current mute state, which can be toggled and outlive one item.
        if (isMuted) {
            voiceIcon.setImageResource(R.drawable.preview_ic_off);
        } else {
            voiceIcon.setImageResource(R.drawable.preview_ic_on);
        }
        // When the video is not first, the mute icon gets an 8dp top margin instead of the
        // layout's own.
        if (index != 0) {
            ViewGroup.LayoutParams layoutParams = voiceIcon.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DensityUtils.dp2px(context, 8);
            }
        }

        layoutItem.setTranslationY(translationY);
        voiceIcon.setOnClickListener(view -> {
            // Toggling updates both the icon and the live player volume: 0 when muted, 1
            // otherwise.
            isMuted = !isMuted;
            if (isMuted) {
                voiceIcon.setImageResource(R.drawable.preview_ic_off);
            } else {
                voiceIcon.setImageResource(R.drawable.preview_ic_on);
            }
            if (player != null) {
                player.setVolume(isMuted ? 0 : 1f);
            }
        });

        CommonLoadingView loadingView = layoutItem.findViewById(R.id.loadingView);
        // Without a connection the spinner is hidden rather than left spinning, since nothing will
        // load.
        if (isNetworkConnected) {
            loadingView.startLoading();
        } else {
            loadingView.setVisibility(View.GONE);
        }
        playerView.setUseController(false);
        contentLayout.addView(layoutItem);

        // Only one player is kept, so an earlier one is stopped and released before being
        // replaced.
        if (player != null) {
            player.stop();
            player.release();
        }
        player = new SimpleExoPlayer.Builder(context).build();
        // A new player starts muted if the toggle is in the muted state.
        if (isMuted) {
            player.setVolume(0);
        }
        player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                loadingView.stopLoading();
            }

            @Override
            public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
                loadBgView.setVisibility(View.GONE);

                // 播放器宽高比与视频不一致时，按屏幕宽度重新计算播放器高度
                boolean needResize = true;
                // A width of 0 means the view is not laid out yet, so the ratio test is skipped
                // and a resize always happens.
                int playerViewWidth = playerView.getWidth();
                if (playerViewWidth > 0) {
                    float playerViewRatio = (float) playerView.getHeight() / playerViewWidth;
                    float videoRatio = (float) videoSize.height / videoSize.width;
                    // Ratios within 0.01 count as matching. A view 1080x607 (0.562) and a
                    // 1920x1080 video (0.5625) differ by about 0.0005, so no resize happens.
                    if (Math.abs(playerViewRatio - videoRatio) < 0.01) {
                        needResize = false;
                    }
                }
                androidx.paging.AppHelpers.logDebug("needResizeVideo = ", needResize, TAG);
                if (!needResize) {
                    return;
                }

                // Playback is paused and rewound so the video restarts from frame 0 at the new
                // size.
                player.pause();
                ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
                // Integer math keeps the video's aspect ratio at full screen width. For a 1080px
                // screen and a 1920x1080 video, this gives 1080*1080/1920 = 607.
                layoutParams.height = ScreenUtils2.getScreenWidth() * videoSize.height / videoSize.width;
                playerView.requestLayout();
                player.seekTo(0);
                // Resuming is posted to the main thread so it runs after the layout request. It is
                // skipped if the fragment has been detached by then.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (InspirationFragment.this.isAdded()) {
                            player.setPlayWhenReady(true);
                        }
                    }
                });

                ControlLog.log(new StringBuilder("onVideoSizeChanged = ").append(videoSize.width).append("x"),
                        videoSize.height, TAG);
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                // On a playback error only the spinner is stopped; the load background stays
                // visible.
                Player.Listener.super.onPlayerError(error);
                loadingView.stopLoading();
            }
        });
        playerView.setPlayer(player);
        Uri videoUri = Uri.parse(str);
        // The cache is created once per process: an LRU evictor capped at 100 MiB in a "kapi_insp"
        // folder under the app cache dir, indexed by an ExoDatabaseProvider.
        if (cache == null) {
            File videoCacheDir = new File(StorageUtils.getCacheDir(), "kapi_insp");
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024);
            ExoDatabaseProvider databaseProvider = new ExoDatabaseProvider(getContext());
            cache = new SimpleCache(videoCacheDir, evictor, databaseProvider);
        }
        // Reads flow cache first, then the default data source, which falls back to HTTP. HTTP may
        // follow redirects that switch between http and https.
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(requireContext(), factory);
        CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(dataSourceFactory);
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource
                .Factory(cacheFactory)
                .createMediaSource(MediaItem.fromUri(videoUri));

        player.setMediaSource(videoSource);
        player.prepare();
        // REPEAT_MODE_ALL loops the single video indefinitely.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.play();
    }

    /**
     * Adds an image item and has Glide load the URL into it. ImageLoadListener receives the
     * spinner, load background and image view for load callbacks.
     */
    private void addImageItem(String str) {
        ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(R.layout.preview_layout_inps_image,
                contentLayout, false);
        contentLayout.addView(contentView);
        // The same offset as other items keeps images aligned under a leading video.
        contentView.setTranslationY(translationY);
        ImageView imageView = contentView.findViewById(R.id.iv);
        View loadBgView = contentView.findViewById(R.id.viewLoadBg);
        CommonLoadingView loadingView = contentView.findViewById(R.id.loadingView);
        if (isNetworkConnected) {
            loadingView.startLoading();
        } else {
            loadingView.setVisibility(View.GONE);
        }
        com.bumptech.glide.Glide.with(this).load(str)
                .listener(new ImageLoadListener(loadingView, loadBgView, imageView))
                .into(imageView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_fragment_insp, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released here but the field is not cleared, so onResume must not run
        // afterwards for this instance.
        if (player != null) {
            player.stop();
            player.release();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setPlayWhenReady resumes playback without re-preparing; a fragment without a video has
        // no player and skips this.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

}
