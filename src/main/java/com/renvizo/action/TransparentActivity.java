/*
 * Forwards to PreviewActivity once AppGlobals reports ready, passing on key_push_msg when it is
 * not empty, and then finishes. Until then, gotoPreview retries itself every 50 ms through a
 * Handler on the creating thread. onDestroy removes any pending retry.
 */
package com.renvizo.action;

import AppLogger.Logger2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvizo.common.utils.StatusBarUtils;
import com.renvizo.preview.PreviewActivity;

import state.AppState;

import router.AppGlobals;

public class TransparentActivity extends Activity {

    public static final int DEFAULT_CODE = 0;

    private static final String TAG = "TransparentActivity";

    public final Handler handler = new Handler();

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        AppState.getInstance().restartState = 2;
        super.onCreate(savedInstanceState);
        StatusBarUtils.setupStatusBar(this);
        Logger2.info(TAG, "onCreate");
        gotoPreview();
    }

    @Override
    protected void onDestroy() {
        // Dropping queued retries stops gotoPreview from starting PreviewActivity after this
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void gotoPreview() {
        Logger2.debug(TAG, "gotoPreview start", null);
        if (!AppGlobals.Holder.INSTANCE.ready) {
            // 未就绪时稍后重试
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> gotoPreview(), 50);
            return;
        }
        Intent intent = new Intent(this, PreviewActivity.class);
        String pushMsg = getIntent().getStringExtra("key_push_msg");
        if (!TextUtils.isEmpty(pushMsg)) {
            intent.putExtra("key_push_msg", pushMsg);
        }
        startActivity(intent);
        finish();
    }
}
