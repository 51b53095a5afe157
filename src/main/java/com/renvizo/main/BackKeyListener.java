package com.renvizo.main;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Notes that the points sheet was closed with the back key (the dialog then cancels itself). */
public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final AiProPointsHistoryDialogFragment fragment;

    public BackKeyListener(AiProPointsHistoryDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            fragment.closeReason = "system_back";
        }
        return false;
    }
}
