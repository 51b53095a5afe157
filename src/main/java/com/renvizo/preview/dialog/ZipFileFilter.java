package com.renvizo.preview.dialog;

import android.view.View;

/** A tap on the AI bottom popup's background mask collapses the popup. */
public final class ZipFileFilter implements View.OnClickListener {
    private final AIBottomPopupDialogFragment fragment;

    public ZipFileFilter(AIBottomPopupDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AIBottomPopupDialogFragment.dismissWithAnimation(fragment);
    }
}
