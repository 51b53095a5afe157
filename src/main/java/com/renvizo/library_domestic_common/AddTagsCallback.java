/*
 * Handles the push SDK's reply to DomeApplication.addTags, and only logs the success flag under
 * the DomeApplication tag.
 */
package com.renvizo.library_domestic_common;

import androidx.paging.AppHelpers;

import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;

public final class AddTagsCallback implements UPushTagCallback {
    public AddTagsCallback() {
    }

    @Override
    public final void onMessage(boolean isSuccess, Object msg) {
        // The cast throws ClassCastException if msg is not an ITagManager.Result.
        ITagManager.Result info = (ITagManager.Result) msg;
        AppHelpers.logDebug("addTags tag isSuccess =", isSuccess, "DomeApplication");
    }
}
