package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.share.ShareDialogFragment;

import applog.AppLogger;

/** The share sheet's result for one item of the large-image viewer: logged with its path. */
public final class ShareResultCallback implements ShareDialogFragment.ShareResultCallback {
    private final MediaControlFragment fragment;
    private final MediaEntity entity;

    public ShareResultCallback(MediaControlFragment fragment, MediaEntity entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    @Override
    public void onShareResult(String channel, boolean success) {
        AppLogger.log("MediaControlFragment", "share " + entity.getPath() + " to " + channel + ": " + success, null);
    }
}
