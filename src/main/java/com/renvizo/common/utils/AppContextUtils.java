/*
 * Gives the application context through AppUtils.getContext, which fills it lazily on first use.
 */
package com.renvizo.common.utils;

import android.content.Context;

/** The application context. */
public final class AppContextUtils {
    private AppContextUtils() {
    }

    public static Context getAppContext() {
        return AppUtils.getContext();
    }
}
