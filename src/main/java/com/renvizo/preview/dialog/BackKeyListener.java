/*
 * Dialog key listener that consumes every Back key event, both down and up, so Back never reaches
 * the dialog; other keys pass through.
 */
package com.renvizo.preview.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 屏蔽Dialog返回键消失
 */
public final class BackKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
