package com.renvizo.preview;

import com.renvizo.preview.widget.HorizonLevelView;
import com.renvizo.preview.widget.LevelCrossView;

/**
 * The haptic-request listener the level indicators are given: it only carries its host (a
 * HorizonLevelOwner or LevelCrossOwner), whose context the indicators vibrate with.
 */
public class ViewHost implements HorizonLevelView.HapticRequestListener, LevelCrossView.HapticRequestListener {
    public final Object host;

    public ViewHost(Object host) {
        this.host = host;
    }
}
