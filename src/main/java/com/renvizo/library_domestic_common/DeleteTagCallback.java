/*
 * Handles the push SDK's reply to DomeApplication.deleteTags, and only logs whether the removal
 * succeeded.
 */
package com.renvizo.library_domestic_common;

import androidx.paging.AppHelpers;

import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;

public final class DeleteTagCallback implements UPushTagCallback {
    public DeleteTagCallback() {
    }

    @Override
    public final void onMessage(boolean isSuccess, Object message) {
        // The cast throws ClassCastException if message is not an ITagManager.Result.
        ITagManager.Result result = (ITagManager.Result) message;
        AppHelpers.logDebug("delete tag isSuccess =", isSuccess, "DomeApplication");
    }
}
