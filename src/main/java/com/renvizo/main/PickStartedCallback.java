package com.renvizo.main;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import tasks.TimeoutRunnable;
import wendu.dsbridge.OnReturnValue;

/**
 * The page acknowledged that a photo is coming: the prepared photo is sent at once instead of
 * after the fallback delay.
 */
public final class PickStartedCallback implements OnReturnValue<Object> {
    public final CompositionEyeH5WebViewActivity host;
    public final WeakReference<TimeoutRunnable> timeout;
    public final AtomicBoolean acknowledged;

    public PickStartedCallback(CompositionEyeH5WebViewActivity host, WeakReference<TimeoutRunnable> timeout,
                               AtomicBoolean acknowledged) {
        this.host = host;
        this.timeout = timeout;
        this.acknowledged = acknowledged;
    }

    @Override
    public void onValue(Object retValue) {
        acknowledged.set(true);
        TimeoutRunnable fallback = timeout.get();
        if (fallback != null) {
            host.mainHandler.removeCallbacks(fallback);
            fallback.run();
        }
    }
}
