/*
 * Routes the long-press sheet's choices back to the preview fragment: publish goes through the
 * control fragment's own publish path, save through the preview fragment's permission check, and
 * cancel does nothing.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.MediaEntity;

/** The long-press sheet of the large-image viewer: publish or save the current item. */
public final class LongPressActionListener implements LongPressActionDialogFragment.ActionListener {
    private final MediaPreviewFragment fragment;

    public LongPressActionListener(MediaPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPublish(MediaEntity mediaEntity) {
        // The entity passed in is not used; the control fragment publishes the item it already
        // tracks, and without a control fragment nothing is published.
        MediaControlFragment control = fragment.getControlFragment();
        if (control != null) {
            control.onPublishClick();
        }
    }

    @Override
    public void onDownload(MediaEntity mediaEntity) {
        fragment.checkPermissionAndSave();
    }

    @Override
    public void onCancel() {
    }
}
