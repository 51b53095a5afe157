package com.renvizo.preview.fragment;

import android.view.View;

/** The pause button of the film skin ends the recording and keeps what was recorded. */
public final class PauseRecordClickListener implements View.OnClickListener {
    public final DVSkinFragment fragment;

    public PauseRecordClickListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.previewActivity != null && fragment.previewActivity.mIsRecording) {
            fragment.previewActivity.stopRecording();
        }
    }
}
