/*
 * Handles the push SDK's reply to adding the "vip" tag in DomeApplication.tagVip, and only logs
 * whether it succeeded.
 */
package com.renvizo.library_domestic_common;

import androidx.paging.AppHelpers;

import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;

public final class AddVipTagCallback implements UPushTagCallback {
    public AddVipTagCallback() {
    }

    @Override
    public final void onMessage(boolean isSuccess, Object message) {
        // The cast throws ClassCastException if message is not an ITagManager.Result.
        ITagManager.Result result = (ITagManager.Result) message;
        AppHelpers.logDebug("add tag2 isSuccess =", isSuccess, "DomeApplication");
    }
}
