package com.renvizo.preview.dialog;

import com.renvizo.preview.adapter.VideoTransitionAdapter;
import com.renvizo.preview.widget.VideoTransitionParamView;

/**
 * The video-transition panel of the photo edit sheet: cancel and confirm close it, clear removes
 * the transition, an item applies its transition.
 */
public final class VideoTransitionEventListener implements VideoTransitionParamView.OnEventListener {
    public final PhotoEditDialogFragment fragment;

    public VideoTransitionEventListener(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancelClick() {
        fragment.hideTransitionParamView();
    }

    @Override
    public void onConfirmClick() {
        fragment.hideTransitionParamView();
    }

    @Override
    public void onClearClick() {
        if (fragment.eventListener != null) {
            fragment.eventListener.onTransitionChanged(null);
        }
    }

    @Override
    public void onItemClick(VideoTransitionAdapter.TransitionItem item, int position) {
        fragment.onTransitionItemClick(item);
    }
}
