package com.renvizo.main.aiinvite;

import android.webkit.ValueCallback;

/** Gets the page's answer to window.aiInviteBack(): unless the page took the back press, the page closes. */
public final class BackResultCallback implements ValueCallback<String> {
    public final AIInviteActivity activity;

    public BackResultCallback(AIInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        if (!"true".equals(value) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
