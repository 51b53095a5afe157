/*
 * Paywall entry contract resolved as a router provider. Two default methods adapt an entry context
 * to the abstract entry points: showPaywall drops the context and uses the default paywall, while
 * showPaywallForContext passes on only the context's entry string. Implementations supply the
 * remaining variants for plain activities, the settings screen, fragments with a request code,
 * argument bundles and the filter screen's callback.
 */
package com.renvizo.base.platform.paywall;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.renvizo.main.PaywallListener;
import com.renvizo.main.SettingActivity;

import paywall.PaywallCallback;

/**
 * 通用服务：付费弹窗（Paywall）入口。
 */
public interface IPaywallPopupService extends IProvider {

    /**
     * 忽略 context，按默认入口弹出 Paywall。
     */
    default void showPaywall(Activity activity,
                             PaywallEntryContext context,
                             PaywallListener listener) {
        // PaywallListener is passed where a PaywallCallback is expected, so it must be assignable
        // to that type.
        showDefaultPaywall(activity, listener);
    }

    default void showPaywallForContext(Activity activity,
                                       PaywallEntryContext context,
                                       PaywallCallback callback) {
        // Reads context.entry directly, so a null context throws NullPointerException before any
        // paywall is shown.
        showPaywallForEntry(activity, context.entry, callback);
    }

    /** 默认 paywall 入口。 */
    void showDefaultPaywall(Activity activity,
                            PaywallCallback callback);

    /** 按 entry 弹出 paywall。 */
    void showPaywallForEntry(Activity activity,
                             String entry,
                             PaywallCallback callback);

    /** 从 SettingActivity 触发弹窗。 */
    void showPaywallInSettings(SettingActivity activity,
                               PaywallListener listener);

    /** 从 Fragment 按 entry 与 requestCode 弹出 paywall。 */
    void showPaywallInFragment(Fragment fragment,
                               String entry,
                               int requestCode,
                               PaywallCallback callback);

    /** 按 entry、requestCode 与参数弹出 paywall。 */
    void showPaywallWithArgs(Activity activity,
                             String entry,
                             int requestCode,
                             Bundle args);

    /** 带 AllFiltersActivity 回调的 paywall 入口。 */
    void showPaywallFromFilters(Activity hostActivity,
                                String entry,
                                int requestCode,
                                PaywallCallback callback);
}
