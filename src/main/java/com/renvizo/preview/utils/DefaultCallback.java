/*
 * Each run adds one to the start count kept in the global named preferences.
 */
package com.renvizo.preview.utils;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.PreviewApplication;

/**
 * Counts the starts of the app's main process.
 */
public final class DefaultCallback implements Runnable {

    @Override
    public void run() {
        SpUtils sp = SPGlobal.getNameSPUtils();
        // A missing count reads as 0, so the first run stores 1. The read and the write are
        // separate calls.
        sp.putInt(PreviewApplication.PROCESS_START_COUNT,
                sp.sharedPreferences.getInt(PreviewApplication.PROCESS_START_COUNT, 0) + 1);
    }
}
