package com.renvizo.preview.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.renvizo.base.dialog.H5PushDialogFragment;
import com.renvizo.network.bean.PopupConfigBean;

/**
 * Shows a full-screen popup once its media is ready: PATH is the downloaded file ("" = play it
 * from its URL), then records the show; a helper dismissed meanwhile ends the task unshown.
 */
public final class H5ResourceCallback {
    private final PopConfigGuideHelper helper;
    private final H5PushDialogFragment fragment;
    private final PopConfigGuideHelper.TaskHolder holder;
    private final FragmentManager fm;
    private final PopupConfigBean info;
    private final PopupConfigBean.PushItem item;

    public H5ResourceCallback(PopConfigGuideHelper helper, H5PushDialogFragment fragment,
                              PopConfigGuideHelper.TaskHolder holder, FragmentManager fm,
                              PopupConfigBean info, PopupConfigBean.PushItem item) {
        this.helper = helper;
        this.fragment = fragment;
        this.holder = holder;
        this.fm = fm;
        this.info = info;
        this.item = item;
    }

    public void onResult(String path) {
        if (helper.isDestroyed || fm.isStateSaved() || fm.isDestroyed()) {
            PopConfigGuideHelper.finishConfigTask(holder, false, info.getId());
            return;
        }
        if (!TextUtils.isEmpty(path)) {
            fragment.content.setResourceUrl(path);
        }
        fragment.show(fm, "H5PushDialog");
        helper.markShown(info, holder);
    }
}
