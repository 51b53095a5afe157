package com.renvizo.main;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * The picker closed: if no photo was chosen in it (the session is still open) the page hears that
 * the pick was cancelled.
 */
public final class PickerResultCallback implements ActivityResultCallback<ActivityResult> {
    public final CompositionEyeH5WebViewActivity host;

    public PickerResultCallback(CompositionEyeH5WebViewActivity host) {
        this.host = host;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        long sessionId;
        synchronized (host.pickerSession) {
            if (host.pickerSession.state != CompositionEyePickerSession.State.PICKER_OPEN) {
                return;
            }
            sessionId = host.pickerSession.sessionId;
        }
        host.cancelPicker(R.string.main_composition_eye_pick_cancelled, "cancelled", sessionId);
    }
}
