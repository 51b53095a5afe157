package com.renvizo.preview.fragment;

import android.view.MotionEvent;
import android.view.View;

/** Keeps the sheet from taking a parameter bar's drag; the bar handles the touch itself. */
public final class SeekBarTouchListener implements View.OnTouchListener {
    public final AdjustEffectParamFragment fragment;

    public SeekBarTouchListener(AdjustEffectParamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP
                && event.getActionMasked() != MotionEvent.ACTION_CANCEL);
        return false;
    }
}
