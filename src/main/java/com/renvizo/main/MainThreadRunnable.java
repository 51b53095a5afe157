/*
 * Carries work posted to the main thread by the composition-eye page, chosen by index. With index
 * 1, arg is a Runnable that runs only while the host is not destroyed. Otherwise arg is the page's
 * completion handler. Under the lock on the host's picker session, a session is claimed only from
 * IDLE, given a new id and marked PICKER_OPEN; if it is not IDLE, the handler gets a busy failure.
 * The host then drops its old picker binding, registers a PickerListener for that id and launches
 * the photo picker for one photo, passing the registry key as the caller id.
 */
package com.renvizo.main;

import android.content.Intent;

import com.renvizo.preview.PhotoSelectionActivity;
import com.renvizo.preview.PickerRegistry;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * Work of the composition-eye page on the main thread: 0 opens the photo picker for
 * pickAndUpload (one session at a time), 1 runs a posted task unless the page is gone.
 */
public final class MainThreadRunnable implements Runnable {
    /**
     * Static, so ids keep rising across hosts; it is only incremented inside the session lock, and
     * the first session gets 1.
     */
    private static long lastSessionId;

    public final CompositionEyeH5WebViewActivity host;
    public final Object arg;
    public final int index;

    public MainThreadRunnable(CompositionEyeH5WebViewActivity host, Object arg, int index) {
        this.host = host;
        this.arg = arg;
        this.index = index;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (index == 1) {
            if (!host.destroyed && arg != null) {
                ((Runnable) arg).run();
            }
            return;
        }
        // Every index other than 1 reaches this path, so arg must be a CompletionHandler here.
        CompletionHandler<JSONObject> handler = (CompletionHandler<JSONObject>) arg;
        long sessionId;
        synchronized (host.pickerSession) {
            if (host.pickerSession.state != CompositionEyePickerSession.State.IDLE) {
                host.replyWith(handler, CompositionEyeH5WebViewActivity.failResult("busy"));
                return;
            }
            sessionId = ++lastSessionId;
            host.pickerSession.state = CompositionEyePickerSession.State.PICKER_OPEN;
            host.pickerSession.sessionId = sessionId;
        }
        // Runs after the lock is released; the id captured above ties the listener and any cancel
        // to this session.
        host.clearPickerBinding();
        host.pickerCallback = handler;
        PickerListener listener = new PickerListener(host, sessionId);
        host.pickerListener = listener;
        host.pickerKey = PickerRegistry.INSTANCE.register(listener);
        Intent intent = new Intent(host, PhotoSelectionActivity.class)
                .putExtra("extra_title", host.getString(R.string.main_composition_eye_pick_title))
                .putExtra("extra_filter_mode", 2)
                .putExtra("extra_max_select_count", 1)
                .putExtra("extra_from_value", host.source)
                .putExtra("extra_caller_id", PickerRegistry.CALLER_PREFIX + host.pickerKey);
        try {
            host.pickerLauncher.launch(intent);
        } catch (RuntimeException e) {
            // If the picker activity cannot start, the session just opened is cancelled with the
            // open_failed reason.
            host.cancelPicker(R.string.main_composition_eye_pick_failed, "open_failed", sessionId);
        }
    }
}
