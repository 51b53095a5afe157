package com.renvizo.main;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/** Passes a dismiss on to a listener the dialog does not keep alive. */
public final class WeakDismissListener implements DialogInterface.OnDismissListener {
    public final WeakReference<DialogInterface.OnDismissListener> listener;

    public WeakDismissListener(WeakReference<DialogInterface.OnDismissListener> listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DialogInterface.OnDismissListener l = listener.get();
        if (l != null) {
            l.onDismiss(dialog);
        }
    }
}
