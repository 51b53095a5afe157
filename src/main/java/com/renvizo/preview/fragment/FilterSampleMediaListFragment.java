/*
 * Builds a list of sample images and videos for one inspiration entry and manages the video
 * players it creates. initView walks the entry's media URLs, sending each .mp4 path to loadVideo
 * and everything else to addImageSample; both add a row to binding.mediaLayout. Each video gets a
 * PlayerHolder with its own ExoPlayer, kept both by URL in holders and in creation order in
 * holderList, and all players stream through one static on-disk cache. applyMute and pauseAll act
 * on every holder, and onDestroy stops progress polling, releases the players and empties the
 * collections.
 */
package com.renvizo.preview.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.InspirationBean;
import com.renvizo.preview.databinding.PreviewSampleMediaListBinding;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger2;

public class FilterSampleMediaListFragment extends BaseFragment {
    private static final String TAG = "FilterSampleMediaListFragment";
    /**
     * Shared by all instances and created by the first loadVideo call that finds it null;
     * ExoPlayer allows only one SimpleCache per directory, so it is kept static rather than
     * rebuilt per fragment.
     */
    public static SimpleCache mediaCache;
    public PreviewSampleMediaListBinding binding;
    public int pageIndex;
    public boolean darkTheme;
    /**
     * Starts true, so players begin silent; applyMute copies it onto each holder's volume and
     * icon.
     */
    public boolean muted = true;
    public boolean resumed;
    public FilterSampleFragment.PageInfo sampleState;
    /** Set once the first video started by itself after scrolling into view. */
    public boolean hasAutoPlayed;
    /**
     * URLs of images already added, so addImageSample skips repeats; videos are deduplicated
     * through holders instead.
     */
    public final HashSet<String>loadedUrls = new HashSet<>();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts every loadVideo call that passes the context and duplicate checks, including the ones
     * rejected by the cap.
     */
    public int videoCount = 0;
    /**
     * Holds the same holders as holderList, keyed by media URL; the map answers whether a URL is
     * already loaded, while the list keeps insertion order for applyMute.
     */
    public final HashMap<String, FilterSampleMediaListFragment.PlayerHolder> holders = new HashMap<>();
    public final ArrayList<FilterSampleMediaListFragment.PlayerHolder> holderList = new ArrayList<>();

    /**
     * Groups the player and views of one video row so mute, pause, progress polling and teardown
     * can reach them together.
     */
    public final class PlayerHolder {
        /**
         * Stays -1 until set elsewhere; the progress loop ignores ticks while it is not positive,
         * which also avoids dividing by zero.
         */
        public long durationMs = -1;
        public ProgressBar progressBar;
        public SimpleExoPlayer player;
        public ImageView voiceIcon;
        public PlayerView playerView;

        // Updates the progress bar every 34 ms while a duration is known
        public final Handler progressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 16) {
                    if(durationMs <= 0) {
                        return true;
                    }
                    if (player != null) {
                        long current = player.getCurrentPosition();
                        // Multiplies in long before dividing and casting; for example 1500 ms of
                        // 6000 ms gives 100*1500/6000 = 25 percent.
                        int progress = (int) (100 * current / durationMs);
                        progressBar.setProgress(progress);
                        // Reschedules itself only while a player exists; once onDestroy nulls the
                        // player and clears messages, the loop ends.
                        progressHandler.sendEmptyMessageDelayed(16, 34);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public final int getContentView() {
        // Returns -1 in place of a layout id; the view is supplied by initContentView through view
        // binding.
        return -1;
    }

    @Override
    public final View initContentView(ViewGroup container) {
        binding = PreviewSampleMediaListBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public final void initView(View contentView, LayoutInflater inflater) {
        // Without page state or an inspiration entry, the description and media rows stay empty.
        if(sampleState == null) {
            return;
        }
        InspirationBean inspiration = sampleState.inspiration;
        if(inspiration == null) {
            return;
        }
        binding.tvDesc.setText(inspiration.getDesc());
        // Dark theme uses a flat color background for the description and, further down, skips
        // loading videos.
        if(darkTheme) {
            binding.tvDesc.setBackgroundColor(getResources().getColor(R.color.preview_sample_media_bg));
        } else {
            binding.tvDesc.setBackgroundResource(R.drawable.preview_bg_sample_text);
        }

         List<String> mediaList = inspiration.getMediaList();

        Iterator<String> iterator = mediaList.iterator();
        Logger2.i(TAG, "mediaList size  = " + mediaList.size(), null);
        boolean isFirst = true;
        while (iterator.hasNext()) {
            String mediaUrl = iterator.next();
            try {
                if (false) {
                    throw (UnsupportedEncodingException) null;
                }
                String decodedUrlWithQueryParams = mediaUrl;
                String encodedPath = new URL(decodedUrlWithQueryParams).getPath();
                int lastSlashIndex = encodedPath.lastIndexOf('/');
                String linkFileName = encodedPath;
                if (lastSlashIndex != -1) {
                    linkFileName = encodedPath.substring(lastSlashIndex + 1);  // +1 去掉斜杠的后文件名
                }
                Logger2.i(TAG, "linkFileName = " + linkFileName, null);
                // The match is case-sensitive, so only a lowercase .mp4 suffix counts as video;
                // any other name, including one with no extension, becomes an image row.
                boolean isVideo = linkFileName.endsWith(".mp4");
                if (isVideo) {
                    if (!darkTheme) {
                        loadVideo(mediaUrl, isFirst);
                    }
                    // isFirst clears after the first video URL even when dark theme skipped
                    // loading it, so only the first listed video can be flagged.
                    isFirst = false;
                } else {
                    addImageSample(mediaUrl);
                }
            } catch (UnsupportedEncodingException e) {
                Logger2.e(TAG, "UnsupportedEncodingException", null);
            } catch (MalformedURLException e) {
                Logger2.e(TAG, "MalformedURLException", null);
            }
        }

    }

    public final void addImageSample(String mediaUrl) {
        if (loadedUrls.contains(mediaUrl)) {
            return;
        }
        // Inflated with attachToRoot false so layout params come from mediaLayout, then added
        // explicitly, so rows appear in list order.
        ViewGroup sampleImageView = (ViewGroup) getLayoutInflater().inflate(R.layout.preview_layout_sample_image, binding.mediaLayout,false);
        binding.mediaLayout.addView(sampleImageView);
        loadedUrls.add(mediaUrl);
        ImageView imageView = sampleImageView.findViewById(R.id.iv);
        View viewLoadBg = sampleImageView.findViewById(R.id.viewLoadBg);
        // getDimension returns pixels; the width goes to the request listener together with the
        // placeholder and image view.
        int maxWidth = (int) getResources().getDimension(R.dimen.preview_filter_sample_media_width);
        com.bumptech.glide.Glide.with(this)
                .load(mediaUrl)
                .listener(new ImageRequestListener(this, viewLoadBg, imageView, maxWidth))
                .into(imageView);
    }

    /**
     * Creates one video row with its own player and starts playback at once; returns early if the
     * fragment has no context, the URL already has a holder, or three videos already exist.
     */
    public final void loadVideo(String mediaUrl, boolean isFirst) {
        Logger2.d(TAG, "loadVideo url = " + mediaUrl);

        Context context = getContext();
        if(context == null) {
            return;
        }
       
        PlayerHolder holder = holders.get(mediaUrl);
        if(holder != null) {
            return;
        }
        videoCount++;
        // Because the count rises before the check, the first three calls pass with counts 1 to 3
        // and every later call is rejected.
        if(videoCount > 3) {
            return;
        }
        // Inflated against mContentView for layout params, but added to mediaLayout further down.
        ViewGroup videoSampleView = (ViewGroup) getLayoutInflater().inflate(R.layout.preview_layout_sample_video, (ViewGroup) mContentView, false);
        PlayerView playerView = videoSampleView.findViewById(R.id.frontPlayView);
        ImageView ivVoice = videoSampleView.findViewById(R.id.ivVoice);
        ImageView ivPlay = videoSampleView.findViewById(R.id.ivPlay);
        View viewLoadBg = videoSampleView.findViewById(R.id.viewLoadBg);
        holder = new PlayerHolder();
        // Registered in both collections before applyMute runs, so the new player and icon pick up
        // the current mute state.
        holders.put(mediaUrl, holder);
        holderList.add(holder);
        
        holder.voiceIcon = ivVoice;
        holder.playerView = playerView;
        holder.progressBar = videoSampleView.findViewById(R.id.progress);
        SimpleExoPlayer videoPlayer = new SimpleExoPlayer.Builder(context).build();
        holder.player = videoPlayer;
        // Runs over every holder, not just this one, setting all volumes and voice icons from the
        // current muted value.
        applyMute(muted);
        ivVoice.setOnClickListener(new VoiceClickListener(this, mediaUrl, ivVoice));
        playerView.setUseController(false);
        binding.mediaLayout.addView(videoSampleView);

        if (muted) {
            videoPlayer.setVolume(0f);
        }
        int maxWidth = (int) getResources().getDimension(R.dimen.preview_filter_sample_media_width);
        // One listener serves both the play icon and taps on the video surface.
        View.OnClickListener videoClick = new PlayClickListener(this, videoPlayer, holder);
        ivPlay.setOnClickListener(videoClick);
        playerView.setOnClickListener(videoClick);

        videoPlayer.addListener(new VideoPlayerListener(this, viewLoadBg, playerView, videoPlayer, maxWidth, isFirst, holder, ivPlay));

        playerView.setPlayer(videoPlayer);

        Uri videoUri = Uri.parse(mediaUrl);
        // 100 * 1024 * 1024 = 104,857,600 bytes; the evictor only takes effect when this call
        // creates the cache, and later calls discard theirs.
        long maxCacheSize = 100 * 1024 * 1024; // 100 MB
        LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
        if(mediaCache == null) {
            File cacheDirectory = new File(StorageUtils.getCacheDirectory(), "kapi_insp");
            mediaCache = new SimpleCache(cacheDirectory, cacheEvictor, new ExoDatabaseProvider(getContext()));
        }
        // Cross-protocol redirects let an http URL that redirects to https, or the reverse, still
        // load.
        DefaultHttpDataSource.Factory httpfactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(requireContext(), httpfactory);
        // Reads go through mediaCache first and fall back to the network factory, so a video
        // already fetched can be replayed from disk.
        CacheDataSource.Factory factory = new CacheDataSource.Factory()
                .setCache(mediaCache)
                .setUpstreamDataSourceFactory(dataSourceFactory);

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory)
                .createMediaSource(MediaItem.fromUri(videoUri));
        videoPlayer.setMediaSource(mediaSource);
        videoPlayer.prepare();
        // Calling play right after prepare sets playWhenReady, so playback starts as soon as
        // enough data is buffered.
        videoPlayer.play();
    }

    /**
     * A view partly clipped by scrolling or a parent fails the check: a 400x300 view with 100 px
     * scrolled off has a 400x200 visible rect, so it returns false.
     */
    public static boolean isFullyVisible(PlayerView playerView) {
        if (playerView == null || !playerView.isShown()) return false;
        Rect bounds = new Rect();
        boolean onScreen = playerView.getGlobalVisibleRect(bounds);
        boolean fullWidth = bounds.width() == playerView.getWidth();
        boolean fullHeight = bounds.height() == playerView.getHeight();
        return onScreen && fullWidth && fullHeight;
    }

    /**
     * Pauses but keeps players prepared, so they can resume from the same position; called from
     * onPause.
     */
    public final void pauseAll() {
        for (Map.Entry<String, FilterSampleMediaListFragment.PlayerHolder> entry : holders.entrySet()) {
            FilterSampleMediaListFragment.PlayerHolder holder = entry.getValue();
            if (holder != null && holder.player != null) {
                holder.player.pause();
            }
        }
    }

    /**
     * Needs every holder in holderList to have its player and voice icon set, which loadVideo does
     * before calling it; after onDestroy the list is empty.
     */
    public final void applyMute(boolean mute) {
        for (FilterSampleMediaListFragment.PlayerHolder holder : holderList) {
            if (mute) {
                holder.player.setVolume(0f);
                holder.voiceIcon.setImageResource(R.drawable.preview_ic_mute_sample);
            } else {
                holder.player.setVolume(1f);
                holder.voiceIcon.setImageResource(R.drawable.preview_ic_voice_sample);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        pauseAll();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pending progress messages are removed before the player is released and nulled, so no
        // queued tick reads a released player.
        for (Map.Entry<String, PlayerHolder> entry : holders.entrySet()) {
            PlayerHolder holder = entry.getValue();
            if(holder != null) {
                if(holder.progressHandler != null) {
                    holder.progressHandler.removeCallbacksAndMessages(null);
                }
                if (holder.player != null) {
                    holder.player.stop();
                    holder.player.release();
                    holder.player = null;
                }
                holder.playerView = null;
                holder.voiceIcon = null;
                holder.progressBar = null;
            }
        }
        holders.clear();
        holderList.clear();
        // mainHandler is nulled afterwards, so any later use of it in this instance must check for
        // null.
        if(mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        loadedUrls.clear();
    }

}
