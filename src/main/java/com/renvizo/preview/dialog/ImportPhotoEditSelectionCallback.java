package com.renvizo.preview.dialog;

import logging.Logger2;

/**
 * The import editor's answer to the AI effect panel (AiPlayerDialogFragment): a confirmed effect
 * closes the sub-menu and brings the tabs back.
 */
public final class ImportPhotoEditSelectionCallback implements AiPlayerDialogFragment.SelectionCallback {
    public final ImportPhotoEditDialogFragment fragment;

    public ImportPhotoEditSelectionCallback(ImportPhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onSelected(int selectedType) {
        Logger2.w("ImportPhotoEditDialogFragment", "AI effect dialog confirm: type=" + selectedType, null);
        if (fragment.eventListener != null) {
            fragment.eventListener.onPanelClosed();
        }
        fragment.onAiEffectConfirmed();
    }
}
