package com.renvizo.preview.fragment;

import com.renvizo.preview.share.ShareDialogFragment;

/** "Download" in the share sheet of the large-image viewer: saves the current item. */
public final class DownloadCallback implements ShareDialogFragment.DownloadCallback {
    private final MediaControlFragment fragment;

    public DownloadCallback(MediaControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadAllSelected() {
        MediaPreviewFragment previewFragment = fragment.getPreviewFragment();
        if (previewFragment != null) {
            previewFragment.checkPermissionAndSave();
        }
    }
}
