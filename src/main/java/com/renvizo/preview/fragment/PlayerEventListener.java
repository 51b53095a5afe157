package com.renvizo.preview.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;
import com.renvizo.preview.R;

/**
 * The inspiration page's video: once its size is known the container (1x1 while loading) takes
 * it, fitted into the media box; once ready the mask goes and the mute button shows; when it ends
 * the slideshow moves on.
 */
public final class PlayerEventListener implements Player.Listener {
    /** InspirationBottomFragment's MSG_SWITCH_MEDIA. */
    private static final int MSG_SWITCH_MEDIA = 16;
    public final InspirationBottomFragment fragment;

    public PlayerEventListener(InspirationBottomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (fragment.binding == null || videoSize.width <= 0) {
            return;
        }
        int maxWidth = (int) fragment.getResources().getDimension(R.dimen.preview_insp_media_width);
        int maxHeight = (int) fragment.getResources().getDimension(R.dimen.preview_insp_media_height);
        float ratio = videoSize.height / (float) videoSize.width;
        ViewGroup.LayoutParams params = fragment.binding.videoContainer.getLayoutParams();
        if ((float) maxHeight / maxWidth < ratio) {
            params.height = maxHeight;
            params.width = (int) (maxHeight / ratio);
        } else {
            params.width = maxWidth;
            params.height = (int) (maxWidth * ratio);
        }
        fragment.binding.videoContainer.setLayoutParams(params);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (fragment.binding == null) {
            return;
        }
        if (state == Player.STATE_READY) {
            fragment.binding.playerMask.setVisibility(View.GONE);
            fragment.binding.ivMute.setVisibility(View.VISIBLE);
        } else if (state == Player.STATE_ENDED && fragment.mediaList.size() > 1) {
            fragment.slideHandler.sendEmptyMessage(MSG_SWITCH_MEDIA);
        }
    }
}
