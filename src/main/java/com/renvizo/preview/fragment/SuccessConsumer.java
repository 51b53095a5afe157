/*
 * Shows the media loaded for the non-member preview dialog and records it as currentMediaEntity,
 * the item SaveToDbCallable later copies to the app album. A picture goes to the image view
 * through Glide. Anything else gets a new looping ExoPlayer shown over the first frame. In both
 * cases the media size and the VIP banner are refreshed at the end.
 */
package com.renvizo.preview.fragment;

import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.renvizo.preview.db.entity.MediaEntity;

import java.io.File;

import io.reactivex.functions.Consumer;

/**
 * The non-member preview's media is loaded (case 0): a photo shows in the image view, a video or
 * live photo plays muted in the player over its first frame (a live photo on long press).
 */
public final class SuccessConsumer implements Consumer<MediaEntity> {
    private final NonMemberPreviewDialogFragment fragment;
    private final int kind;

    public SuccessConsumer(NonMemberPreviewDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(MediaEntity entity) {
        // Only kind 0 is handled. A result that arrives after the dialog is detached is dropped,
        // so no view or player is set up for it.
        if (kind != 0 || !fragment.isAdded() || fragment.getContext() == null) {
            return;
        }
        fragment.currentMediaEntity = entity;
        if (entity.isPicture()) {
            fragment.mediaContent.setVisibility(View.VISIBLE);
            Glide.with(fragment).load(new File(entity.getPath())).into(fragment.mediaContent);
        } else {
            fragment.mediaContent.setVisibility(View.GONE);
            fragment.playerView.setVisibility(View.VISIBLE);
            fragment.showFirstFrame();
            // A new player is built on each call and stored in fragment.player, replacing whatever
            // that field held.
            ExoPlayer player = new ExoPlayer.Builder(fragment.requireContext()).build();
            fragment.player = player;
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(entity.getPath()))));
            fragment.playerView.setPlayer(player);
            player.prepare();
            // Live photos are prepared but not started. Plain videos start as soon as they are
            // ready and get the mute button updated instead of the live layout.
            player.setPlayWhenReady(!entity.isLive());
            if (entity.isLive()) {
                fragment.liveLayout.setVisibility(View.VISIBLE);
                fragment.setupLiveLongPressListeners();
            } else {
                fragment.updateMuteButton();
            }
        }
        fragment.updateMediaSize();
        fragment.refreshVipBannerVisibility();
    }
}
