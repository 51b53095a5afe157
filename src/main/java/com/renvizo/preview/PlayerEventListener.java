package com.renvizo.preview;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import logger.AppLogger;

/**
 * The old import editor's video player: once ready, the duration shows on the label and the time
 * bar; while it plays the position loop (message 17) runs and the button shows pause.
 */
public final class PlayerEventListener implements Player.Listener {
    public final ImportEditActivity activity;
    public final ExoPlayer player;

    public PlayerEventListener(ImportEditActivity activity, ExoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY) {
            long duration = player.getDuration();
            activity.durationText.setText(AppLogger.formatTime(duration));
            activity.timeBar.setDuration(duration);
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        activity.playStatusImage.setImageResource(isPlaying ? R.drawable.preview_ic_pause : R.drawable.preview_ic_import_play);
        activity.mPositionHandler.removeMessages(17);
        if (isPlaying) {
            activity.mPositionHandler.sendEmptyMessage(17);
        }
    }
}
