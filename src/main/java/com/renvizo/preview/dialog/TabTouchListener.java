package com.renvizo.preview.dialog;

import android.view.MotionEvent;
import android.view.View;

/** A touch on a tab of the photo edit sheet: the tab change that follows is the user's, so it is reported. */
public final class TabTouchListener implements View.OnTouchListener {
    public final PhotoEditDialogFragment fragment;
    public final int position;

    public TabTouchListener(PhotoEditDialogFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.tabClickReportable = true;
        }
        return false;
    }
}
