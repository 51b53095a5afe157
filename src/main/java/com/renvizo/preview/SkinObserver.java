package com.renvizo.preview;

import android.view.View;

import androidx.lifecycle.Observer;

import com.renvizo.preview.fragment.DVSkinFragment;

/**
 * The skin's observers, picked by index. 1: the New Year activity info arrived, so the theme
 * button's red dot shows while the activity runs.
 */
public final class SkinObserver implements Observer<Object> {
    public final DVSkinFragment fragment;
    public final int index;

    public SkinObserver(DVSkinFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onChanged(Object value) {
        if (index == 1) {
            if (fragment.redDotView2 != null) {
                fragment.redDotView2.setVisibility(value != null ? View.VISIBLE : View.GONE);
            }
        }
    }
}
