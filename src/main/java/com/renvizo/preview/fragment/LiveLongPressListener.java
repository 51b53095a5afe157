package com.renvizo.preview.fragment;

import android.view.View;

/** A long press on a live photo plays its motion. */
public final class LiveLongPressListener implements View.OnLongClickListener {
    private final NonMemberPreviewDialogFragment fragment;

    public LiveLongPressListener(NonMemberPreviewDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        fragment.setLivePlaying(true);
        return true;
    }
}
