/*
 * Static helpers built around one application context. getContext fills the public appContext from
 * utilcode's Utils the first time it is null, and most context-based methods here go through it.
 * Other members read package info, manifest meta-data, the device configuration and the network
 * environment. The SMS count-down state is kept in SPGlobal preferences, under a key per phone
 * number. The many empty checks are aliases of four null-safe overloads.
 */
package com.renvizo.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.Utils;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.network.NetworkConfig;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/** The application context and small app-wide queries (channel, version, locale, screen kind). */
public final class AppUtils {
    /** Set by the Application in onCreate. */
    public static Context appContext;
    /** Whether the app writes its debug log. */
    public static boolean logEnabled;

    /**
     * Length of the SMS code count-down in seconds; getCountDownRemainTime measures elapsed time
     * against it.
     */
    private static final int CODE_COUNT_DOWN_SECONDS = 60;

    private AppUtils() {
    }

    public static Context appContext() {
        return getContext();
    }

    public static Context getContext() {
        // While appContext is still null, it is taken from utilcode's Utils, so callers get a
        // context even before the Application assigns one.
        if (appContext == null) {
            appContext = Utils.getApp().getApplicationContext();
        }
        return appContext;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context getApplicationContext() {
        return getContext();
    }

    public static Application getApp() {
        Context context = getContext();
        // Returns the cached context when it is the Application itself; when some other Context
        // was assigned, falls back to Utils.getApp().
        return context instanceof Application ? (Application) context : Utils.getApp();
    }

    public static Application getApplication() {
        return getApp();
    }

    /** The distribution channel from the manifest's UMENG_CHANNEL meta-data, or null. */
    public static String getChannel(Context context) {
        // Any exception during the lookup is swallowed and yields null, as does a missing
        // meta-data bundle or key. A non-string value is turned into text with String.valueOf.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                return channel == null ? null : String.valueOf(channel);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // This app's own package info, or null when the lookup throws; callers turn null into
            // 0 or an empty name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo(getContext());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getDimenPx(Context context, int dimenRes) {
        // getDimensionPixelSize rounds, where getDimensionPx below truncates: a 10.6 px dimension
        // gives 11 here and 10 there.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getDimensionPx(Context context, int dimenRes) {
        return (int) context.getResources().getDimension(dimenRes);
    }

    /** The trial length the subscription info from the server states, cached; 0 when none. */
    public static int getFreeTrialDays() {
        return SPGlobal.getNameSPUtils().preferences.getInt("key_free_days_cache", 0);
    }

    /**
     * Seconds left of the SMS code count-down for this number (60 right after the request time
     * was saved); 0 when none is running.
     */
    public static int getCountDownRemainTime(String phoneNum) {
        SpUtils sp = SPGlobal.getNameSPUtils();
        // The key ends with the phone number, so each number counts down on its own; 0 means no
        // request was saved.
        long requestTime = sp.preferences.getLong("key_code_request_time_" + phoneNum, 0L);
        if (requestTime <= 0L) {
            return 0;
        }
        // Whole seconds, truncated: a request 15.9 s ago counts as 15, leaving 45.
        long elapsed = (System.currentTimeMillis() - requestTime) / 1000L;
        // A negative elapsed time (clock set back) or a finished count-down removes the stored
        // time, so later calls return 0 from the first check.
        if (elapsed < 0L || elapsed >= CODE_COUNT_DOWN_SECONDS) {
            sp.remove("key_code_request_time_" + phoneNum);
            return 0;
        }
        return (int) (CODE_COUNT_DOWN_SECONDS - elapsed);
    }

    public static void saveCodeRequestTime(long time, String phoneNum) {
        // The time must be epoch milliseconds, because getCountDownRemainTime subtracts it from
        // System.currentTimeMillis.
        SPGlobal.getNameSPUtils().putLong("key_code_request_time_" + phoneNum, time);
    }

    private static Locale locale() {
        Configuration configuration = getContext().getResources().getConfiguration();
        // Takes the first locale of the configuration, using the JVM default when the list is
        // empty or yields null.
        Locale locale = configuration.getLocales().isEmpty() ? Locale.getDefault() : configuration.getLocales().get(0);
        return locale == null ? Locale.getDefault() : locale;
    }

    public static boolean isChineseLocale() {
        // Only the language code is compared, so every Chinese region or script variant counts.
        return "zh".equals(locale().getLanguage());
    }

    public static boolean isEnglishLocale() {
        return "en".equals(locale().getLanguage());
    }

    /** Chinese: the language the app's texts are written for first. */
    public static boolean isPrimaryLanguage() {
        return isChineseLocale();
    }

    public static boolean isSecondaryLanguage() {
        return isEnglishLocale();
    }

    /** The FAQ pages exist in Chinese only. */
    public static boolean isFaqEnabled() {
        return isChineseLocale();
    }

    public static boolean isTabletScreen() {
        // Smallest width ignores rotation, so a 600 dp device counts as a tablet in either
        // orientation.
        return getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** An unfolded foldable: a nearly square screen below tablet width. */
    public static boolean isFoldScreen() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Uses the raw pixel ratio regardless of orientation. For example, 1800 x 2200 gives 0.82
        // and passes, while 1080 x 2400 gives 0.45 and fails. max > 0 avoids a division by zero.
        int min = Math.min(dm.widthPixels, dm.heightPixels);
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        return max > 0 && (float) min / max >= 0.75f && !isTabletScreen();
    }

    public static boolean isOfficialEnvironment() {
        // Only the official environment constant gives true; any other value gives false.
        return NetworkConfig.environment == NetworkConfig.ENV_OFFICIAL;
    }

    public static boolean isProductionEnv() {
        return isOfficialEnvironment();
    }

    /**
     * Every overload treats null the same as empty; the alias methods below only forward to these
     * four.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmptyList(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isListEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isEmptyPath(CharSequence path) {
        return isEmpty(path);
    }

    public static boolean isEmptyString(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isEmptyText(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isStringEmpty(CharSequence text) {
        return isEmpty(text);
    }
}
