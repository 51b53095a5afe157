package com.renvizo.common.utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/** Intents for ARouter paths, and the app context. */
public final class Nav {
    private Nav() {
    }

    public static Context getAppContext() {
        return AppUtils.getContext();
    }

    /** An explicit intent for the activity registered under the path. */
    public static Intent getActivityIntent(Context context, String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        LogisticsCenter.completion(postcard);
        return new Intent(context, postcard.getDestination());
    }
}
