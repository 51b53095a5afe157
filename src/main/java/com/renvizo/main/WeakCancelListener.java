package com.renvizo.main;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/** Passes a cancel on to a listener the dialog does not keep alive. */
public final class WeakCancelListener implements DialogInterface.OnCancelListener {
    public final WeakReference<DialogInterface.OnCancelListener> listener;

    public WeakCancelListener(WeakReference<DialogInterface.OnCancelListener> listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DialogInterface.OnCancelListener l = listener.get();
        if (l != null) {
            l.onCancel(dialog);
        }
    }
}
