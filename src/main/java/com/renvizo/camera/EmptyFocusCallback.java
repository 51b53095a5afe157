/*
 * Ignores focus results; focusAtCenter passes it when nothing needs handling.
 */
package com.renvizo.camera;

import callbacks.FocusCallback;

public final class EmptyFocusCallback implements FocusCallback {
    @Override
    public final void onFocusResult(boolean success) {
    }
}
