/*
 * Handles the push SDK's reply to removing "vip" and "vip_forever" in DomeApplication.tagVip, and
 * only logs the success flag.
 */
package com.renvizo.library_domestic_common;

import androidx.paging.AppHelpers;

import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;

public final class DeleteVipTagsCallback implements UPushTagCallback {
    public DeleteVipTagsCallback() {
    }

    @Override
    public final void onMessage(boolean isSuccess, Object message) {
        // The cast throws ClassCastException if message is not an ITagManager.Result.
        ITagManager.Result result = (ITagManager.Result) message;
        AppHelpers.logDebug("delete tag2 isSuccess =", isSuccess, "DomeApplication");
    }
}
