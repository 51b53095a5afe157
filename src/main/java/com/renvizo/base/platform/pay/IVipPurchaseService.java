/*
 * VIP purchase contract: get() looks up the implementation through the router path, and callers
 * then launch purchase screens from an activity or embed one in a fragment's container view.
 */
package com.renvizo.base.platform.pay;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 通用服务：VIP 购买。
 */
public interface IVipPurchaseService extends IProvider {

    /**
     * 按路由路径 /pay/vip-purchase 取得实现实例。
     *
     * @return 实现实例；出错时返回 null，调用方需自行判空。
     */
    static IVipPurchaseService get() {
        // Any exception is printed and turned into null, including a ClassCastException when the
        // route resolves to another type; a null from navigation also passes through as null.
        try {
            return (IVipPurchaseService) ARouter.getInstance().build("/pay/vip-purchase").navigation();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    void launchPurchase(Activity activity, String purchaseTrigger);

    void launchPurchaseAt(Activity activity, int requestCode, String purchaseTrigger);

    void launchPurchaseWithArgs(Activity activity,
                                String purchaseTrigger,
                                int versionCode,
                                Bundle bundle);

    void showInFragment(int containerViewId,
                        Fragment hostFragment,
                        String initialTab);
}
