package com.renvizo.base.dialog;

import android.view.View;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Watches a push dialog's video: when it can't be played, the dialog shows its image place
 * instead.
 */
public final class PlayerEventListener implements Player.Listener {
    private final BasePushDialogFragment dialog;

    public PlayerEventListener(BasePushDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (dialog.playerView != null) {
            dialog.playerView.setVisibility(View.GONE);
        }
        if (dialog.resImage != null) {
            dialog.resImage.setVisibility(View.VISIBLE);
        }
    }
}
