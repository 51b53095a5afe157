package com.renvizo.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens the app's page in an app store, or a given download page. */
public final class StoreUtils {
    private StoreUtils() {
    }

    /** Opens {@code url} when given, else the market page of this app; false when nothing handles it. */
    public static boolean openStore(Context context, String url) {
        Uri uri = !TextUtils.isEmpty(url) ? Uri.parse(url) : Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean openAppStore(Context context, String url) {
        return openStore(context, url);
    }

    public static boolean openAppMarket(Context context, String url) {
        return openStore(context, url);
    }
}
