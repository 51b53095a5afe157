package com.renvizo.preview.utils;

import android.app.Dialog;

import java.lang.ref.WeakReference;

/**
 * The full-screen dialog showing now (the subscribe-import dialog registers itself while started),
 * held weakly, for a toast that has to appear above it; null when none is registered.
 */
public final class ToastDialogHolder {
    public static volatile WeakReference<Dialog> dialogRef;

    private ToastDialogHolder() {
    }
}
