package com.renvizo.preview;

import androidx.activity.OnBackPressedCallback;

/** Back on the large-image screen: closes it through its finish() (which reports RESULT_OK). */
public final class BackPressCallback extends OnBackPressedCallback {
    private final LargeImageActivity activity;

    public BackPressCallback(LargeImageActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.finish();
    }
}
