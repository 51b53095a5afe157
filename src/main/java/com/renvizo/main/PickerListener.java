/*
 * Forwards a photo chosen in the picker to the composition-eye host, tagged with the session id it
 * was registered for, so the host can tell which picker session the choice belongs to.
 */
package com.renvizo.main;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.PickerRegistry;

/** The composition-eye page's listener in the picker registry, for one picker session. */
public final class PickerListener implements PickerRegistry.Listener {
    public final CompositionEyeH5WebViewActivity host;
    public final long sessionId;

    public PickerListener(CompositionEyeH5WebViewActivity host, long sessionId) {
        this.host = host;
        this.sessionId = sessionId;
    }

    @Override
    public boolean onPicked(Photo photo, boolean original, Runnable confirmedDismissal) {
        // The boolean result is the host's answer to the registry; confirmedDismissal is passed
        // through unchanged.
        return CompositionEyeH5WebViewActivity.startPickerSelection(host, sessionId, photo, original, confirmedDismissal);
    }
}
