/*
 * Passes one player's events for one type id on to the edit activity. A change in playing state
 * switches the play icon and starts or stops the progress handler's messages. Each playback state
 * is stored on the activity; the ready state posts a UI update and the ended state asks the GL
 * view to render. Video size changes are passed on together with the type id.
 */
package com.renvizo.preview;

import applogger.Logger2;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

public final class ImportEditActivityV2$PlayerStateListener implements Player.Listener {

    public final ImportEditActivityV2 activity;
    public final ExoPlayer player;
    public final String typeId;

    public ImportEditActivityV2$PlayerStateListener(ExoPlayer player, ImportEditActivityV2 activity, String typeId) {
        this.activity = activity;
        this.player = player;
        this.typeId = typeId;
    }

    @Override // com.google.android.exoplayer2.Player.Listener
    public final void onIsPlayingChanged(boolean isPlaying) {
        androidx.paging.AppHelpers.logDebug("onIsPlayingChanged isPlaying = ", isPlaying, "ImportEditActivityV2");
        ImportEditActivityV2 activity = this.activity;
        int i = ImportEditActivityV2.ZERO_INDEX;
        activity.setPlayIcon(isPlaying);
        if (isPlaying) {
            // Playing sends one message; pausing removes any that are still queued, so they are
            // not handled after playback stops.
            activity.progressHandler.sendEmptyMessage(17);
        } else {
            activity.progressHandler.removeMessages(17);
        }
    }

    @Override // com.google.android.exoplayer2.Player.Listener
    public final void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
        // Stores the raw player state integer, not a playback position.
        this.activity.videoProgress = playbackState;
        // In ExoPlayer, 3 is Player.STATE_READY and 4 is Player.STATE_ENDED; other states are only
        // stored.
        if (playbackState == 3) {
            // The update runs through runOnUiThread with this listener and its player.
            this.activity.runOnUiThread(new androidx.camera.camera2.interop.UiUpdateRunnable(this, this.player, 15));
        } else if (playbackState == 4) {
            // On end, a render is requested so the GL view redraws.
            this.activity.glView.requestRender();
        }
    }

    @Override // com.google.android.exoplayer2.Player.Listener
    public final void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
        Logger2.warn("ImportEditActivityV2", "onPlayerError " + error, null);
    }

    @Override // com.google.android.exoplayer2.Player.Listener
    public final void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
        ImportEditActivityV2 activity = this.activity;
        int i = ImportEditActivityV2.ZERO_INDEX;
        // The listener's type id tells the activity which item the new size belongs to.
        activity.handleVideoSizeChanged(this.typeId, videoSize, true, false);
    }
}
