/*
 * Drives one sample video's player in the media list. The first ready state hides the loading
 * background, stores the duration in the holder and starts the holder's progress messages; any
 * player other than the first is paused at that point. An ended video seeks back to the start, the
 * play icon follows isPlaying, and each reported video size resizes the view.
 */
package com.renvizo.preview.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * A sample video's player: once ready its placeholder goes and its progress runs; the view takes
 * the full width at the video's aspect; the play icon shows while it is paused. Only the first
 * video keeps playing by itself.
 */
public final class VideoPlayerListener implements Player.Listener {
    public final FilterSampleMediaListFragment fragment;
    public final View loadBg;
    public final PlayerView playerView;
    public final SimpleExoPlayer player;
    public final int maxWidth;
    public final boolean isFirst;
    public final FilterSampleMediaListFragment.PlayerHolder holder;
    public final ImageView playIcon;

    public VideoPlayerListener(FilterSampleMediaListFragment fragment, View loadBg, PlayerView playerView, SimpleExoPlayer player,
                               int maxWidth, boolean isFirst, FilterSampleMediaListFragment.PlayerHolder holder, ImageView playIcon) {
        this.fragment = fragment;
        this.loadBg = loadBg;
        this.playerView = playerView;
        this.player = player;
        this.maxWidth = maxWidth;
        this.isFirst = isFirst;
        this.holder = holder;
        this.playIcon = playIcon;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // A durationMs of 0 or less marks the first ready state. Once the duration is stored,
        // later ready states after seeks or buffering skip this block, so the loader hiding and
        // message 16 are not repeated.
        if (state == Player.STATE_READY && holder.durationMs <= 0) {
            loadBg.setVisibility(View.GONE);
            holder.durationMs = player.getDuration();
            holder.progressHandler.sendEmptyMessage(16);
            if (!isFirst) {
                player.pause();
            }
        } else if (state == Player.STATE_ENDED) {
            // Seeking back keeps playWhenReady, so a video that ended while playing starts over,
            // while a paused one stays paused at the start.
            player.seekTo(0);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        playIcon.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (videoSize.width > 0) {
            ViewGroup.LayoutParams params = playerView.getLayoutParams();
            params.width = maxWidth;
            // The height keeps the video's aspect using integer math, for example 1000 * 1080 /
            // 1920 = 562 for a 1920x1080 video at a maxWidth of 1000. A zero width is skipped
            // above, so this never divides by zero.
            params.height = maxWidth * videoSize.height / videoSize.width;
            playerView.setLayoutParams(params);
        }
    }
}
