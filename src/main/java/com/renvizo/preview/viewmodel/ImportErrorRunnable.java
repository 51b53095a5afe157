/*
 * Logs an import failure with its code, message and cause, then shows the message as a short
 * toast.
 */
package com.renvizo.preview.viewmodel;

import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

import logging.AppLogger;

/**
 * Shows an import error on the main thread.
 */
public final class ImportErrorRunnable implements Runnable {

    private final String msg;
    private final int code;
    private final Throwable throwable;

    public ImportErrorRunnable(String msg, int code, Throwable throwable) {
        this.msg = msg;
        this.code = code;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        AppLogger.error("ImportEditViewModel", "import error code = " + code + " msg = " + msg, throwable);
        // A null message is only logged, so no empty toast appears; the throwable goes to the
        // logger as given.
        if (msg != null) {
            ToastUtils.show(msg, Toast.LENGTH_SHORT);
        }
    }
}
