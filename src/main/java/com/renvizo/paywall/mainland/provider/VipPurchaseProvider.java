package com.renvizo.paywall.mainland.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.arouter.ServiceProvider;
import com.renvizo.base.platform.pay.IVipPurchaseService;
import com.renvizo.paywall.common.ui.CommonPaywallActivity;
import com.renvizo.paywall.mainland.MainlandAiProPaywallActivity;

/**
 * The VIP purchase service callers get from the router (/pay/vip-purchase): it opens the
 * mainland paywall screen (the AI-Pro page while the server's "ai_pro" switch is on, else the
 * common page), the purchase trigger going along as the screen's source.
 */
@Route(path = "/pay/vip-purchase")
public class VipPurchaseProvider extends ServiceProvider implements IVipPurchaseService {
    public static final String KEY_VERSION_CODE = "key_version_code";

    public static Intent paywallIntent(Activity activity, String purchaseTrigger) {
        return new Intent(activity, MainlandAiProPaywallActivity.class)
                .putExtra(CommonPaywallActivity.KEY_SOURCE, purchaseTrigger);
    }

    @Override
    public void launchPurchase(Activity activity, String purchaseTrigger) {
        activity.startActivity(paywallIntent(activity, purchaseTrigger));
    }

    @Override
    public void launchPurchaseAt(Activity activity, int requestCode, String purchaseTrigger) {
        activity.startActivityForResult(paywallIntent(activity, purchaseTrigger), requestCode);
    }

    /** The bundle's entries (the entry context among them) go along as the screen's extras. */
    @Override
    public void launchPurchaseWithArgs(Activity activity, String purchaseTrigger, int versionCode, Bundle bundle) {
        Intent intent = paywallIntent(activity, purchaseTrigger).putExtra(KEY_VERSION_CODE, versionCode);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the paywall from the fragment; its caller (the membership banner) passes its
     * purchase request code here, under which the fragment gets the result.
     */
    @Override
    public void showInFragment(int containerViewId, Fragment hostFragment, String initialTab) {
        if (hostFragment.getActivity() == null) {
            return;
        }
        hostFragment.startActivityForResult(paywallIntent(hostFragment.getActivity(), initialTab), containerViewId);
    }
}
