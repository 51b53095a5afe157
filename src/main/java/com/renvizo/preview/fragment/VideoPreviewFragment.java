/*
 * Builds and drives one video page of the preview. newInstance packs the media, its source and a
 * scale flag into the arguments. initView, after the base setup, finds the player, the cover and
 * the play badge, then loads the cover from the media's path. showMedia swaps in new media and
 * shows the cover again, and onPreviewHide restores the cover when the page leaves.
 */
package com.renvizo.preview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.MediaEntity;

/**
 * Preview page for one video or live photo: a cover frame shown until the activity's shared player
 * renders its first frame into {@link #playerView}.
 */
public class VideoPreviewFragment extends ClipPreviewFragment {

    public PlayerView playerView;
    public ImageView coverView;
    public ImageView playStateView;

    /**
     * The arguments use plain string keys, so any code that reads them must use the same strings.
     */
    public static VideoPreviewFragment newInstance(MediaEntity mediaEntity, int from, boolean disableScale) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_picture", mediaEntity);
        bundle.putInt("key_from", from);
        bundle.putBoolean("disable_scale", disableScale);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContentView() {
        return R.layout.preview_fragment_video_preview;
    }

    @Override
    public void initView(View view, LayoutInflater inflater) {
        // Runs before the lookups below, which search mContentView.
        super.initView(view, inflater);
        playerView = mContentView.findViewById(R.id.preview_video_player);
        coverView = mContentView.findViewById(R.id.preview_video_cover);
        playStateView = mContentView.findViewById(R.id.preview_video_play_state);
        // With no media yet, the cover stays empty until showMedia supplies one.
        if (mediaEntity != null) {
            loadCover(mediaEntity.getPath());
        }
    }

    @Override
    public void showMedia(MediaEntity mediaEntity) {
        Activity activity = getActivity();
        // A finishing or destroyed activity, or null media, leaves the page untouched, so no cover
        // load starts for a screen that is going away.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || mediaEntity == null) {
            return;
        }
        this.mediaEntity = mediaEntity;
        // The cover is shown before the new load, so the new media stays covered until its first
        // frame renders.
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
        loadCover(mediaEntity.getPath());
    }

    /** The cover goes once the first video frame is on screen. */
    @Override
    public void hideCover() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }

    /** The play badge shows while the video is paused. */
    public void setPlaybackState(boolean isPlaying) {
        if (playStateView != null) {
            playStateView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPreviewHide() {
        // Putting the cover back means a page that returns shows the still image first.
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    private void loadCover(String path) {
        // A null view (initView not run yet) or an empty path skips the load and keeps whatever
        // the cover already shows.
        if (coverView != null && !TextUtils.isEmpty(path)) {
            Glide.with(this).load(path).into(coverView);
        }
    }
}
