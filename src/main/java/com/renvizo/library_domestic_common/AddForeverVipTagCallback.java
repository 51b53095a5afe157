/*
 * Handles the push SDK's reply to adding the "vip_forever" tag in DomeApplication.tagVip, and only
 * logs whether it succeeded.
 */
package com.renvizo.library_domestic_common;

import androidx.paging.AppHelpers;

import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;

public final class AddForeverVipTagCallback implements UPushTagCallback {
    public AddForeverVipTagCallback() {
    }

    @Override
    public final void onMessage(boolean isSuccess, Object message) {
        // The cast throws ClassCastException if message is not an ITagManager.Result.
        ITagManager.Result result = (ITagManager.Result) message;
        AppHelpers.logDebug("add tag isSuccess =", isSuccess, "DomeApplication");
    }
}
