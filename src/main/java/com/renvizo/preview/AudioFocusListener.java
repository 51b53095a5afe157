/*
 * Takes audio focus change callbacks and ignores every change.
 */
package com.renvizo.preview;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {
    }
}
