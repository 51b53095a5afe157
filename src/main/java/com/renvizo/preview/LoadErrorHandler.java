package com.renvizo.preview;

import com.renvizo.preview.dialog.ImportPhotoEditDialogFragment;

import io.reactivex.functions.Consumer;

import logging.Logger2;

/**
 * Error consumers of the preview module's list loads, picked by index (1: the import editor's
 * transition list, which then shows its empty hint).
 */
public final class LoadErrorHandler implements Consumer<Throwable> {
    public final Object target;
    public final int index;

    public LoadErrorHandler(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void accept(Throwable error) {
        switch (index) {
            case 1: {
                ImportPhotoEditDialogFragment fragment = (ImportPhotoEditDialogFragment) target;
                Logger2.w("ImportPhotoEditDialogFragment", "requestTransitionList error: " + error, null);
                if (fragment.videoTransitionParamView != null) {
                    fragment.videoTransitionParamView.setTransitionItems(null);
                }
                break;
            }
            default:
                throw new IllegalStateException("no consumer " + index);
        }
    }
}
