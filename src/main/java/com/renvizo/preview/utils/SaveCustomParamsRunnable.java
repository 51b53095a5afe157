package com.renvizo.preview.utils;

import com.renvizo.preview.utils.border.FittingCustomParams;

/** Stores the custom params confirmed in the border editor (run on a worker thread). */
public final class SaveCustomParamsRunnable implements Runnable {
    public final FittingCustomParams params;
    public final String resKey;

    public SaveCustomParamsRunnable(FittingCustomParams params, String resKey) {
        this.params = params;
        this.resKey = resKey;
    }

    @Override
    public void run() {
        BorderParamsCache.getInstance().save(resKey, params);
    }
}
