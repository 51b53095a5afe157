package com.renvizo.preview.fragment;

import com.renvizo.preview.widget.TakePictureBtn;
import com.renvizo.preview.widget.TransformLayout;

/** Turning the compose switch shows the turn on the shutter and, once confirmed, picks the next sub-filter of a compose theme. */
public final class ComposeRotateListener implements TransformLayout.RotateListener {
    public final DVSkinFragment fragment;

    public ComposeRotateListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRotationProgress(float ratio) {
        TakePictureBtn btn = fragment.takePictureBtn;
        if (btn != null) {
            btn.switchProgress = Math.min(1f, Math.abs(ratio));
            btn.invalidate();
        }
    }

    @Override
    public void confirmSwitch() {
        TakePictureBtn btn = fragment.takePictureBtn;
        if (btn != null) {
            int count = Math.max(1, btn.switchList.size());
            btn.setSubFilterIndex((btn.subFilterIndex + 1) % count);
            btn.switchProgress = 0f;
            btn.invalidate();
        }
    }
}
