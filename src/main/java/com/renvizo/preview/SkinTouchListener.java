package com.renvizo.preview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.renvizo.preview.fragment.DVSkinFragment;

/**
 * The skin's touch listeners, picked by index. 3: the shutter button; its release ends a
 * long-press recording (the camera screen's video controller takes the event).
 */
public final class SkinTouchListener implements View.OnTouchListener {
    public final DVSkinFragment fragment;
    public final int index;

    public SkinTouchListener(DVSkinFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (index == 3 && fragment.previewActivity != null) {
            return fragment.previewActivity.mShootController.onTakeButtonTouchEvent(event);
        }
        return false;
    }
}
