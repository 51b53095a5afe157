/*
 * Mainland paywall activity that uses the mainland fragment when the AI Pro feature flag is on and
 * otherwise falls back to the common paywall behaviour. When subscription info arrives,
 * onSubscribeInfoLoaded starts material prefetching, either at once on Wi-Fi or through a
 * default-network callback whose state lives in static AiProMaterialPreloader fields. It then
 * fills the fragment's video and image maps and refreshes its views. The plan and benefit lists
 * put PRO entries before AI_PRO entries, both through PlanFilter, when the bean has an AI_PRO
 * tier. refreshFragment compares that tier with the current fragment type and replaces the
 * fragment only when they differ.
 */
package com.renvizo.paywall.mainland;

import mainlandpaywall.PlanRules;
import paywallhost.PlanFilter;
import paywallview.AiProMaterialPreloader;
import z5.WifiWaitCallback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvizo.base.platform.paywall.PaywallEntryContext;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.bean.SubscribeListBean;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.AiProFeature;
import com.renvizo.paywall.common.ui.CommonPaywallActivity;
import com.renvizo.paywall.common.ui.CommonPaywallFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 大陆 AI Pro 付费 Activity。
 * 通过 {@link AiProFeature#isEnabled()} 门控：flag OFF 时委托 {@link CommonPaywallActivity}；
 * flag ON 时使用 {@link MainlandAiProPaywallFragment}，并交由 {@link AiProMaterialPreloader}
 * 预下载素材（已连 Wi-Fi 立即下载，否则等待 Wi-Fi）。双档套餐列表由 {@link PlanFilter} 组装。
 */
public final class MainlandAiProPaywallActivity extends CommonPaywallActivity {

    // 订阅信息加载后：启动素材预下载，并把素材字段配置到大陆 Fragment。
    @Override
    public final void onSubscribeInfoLoaded(CommonPaywallFragment fragment, SubscribeListBean bean) {
        // Prefetching runs only for the mainland fragment with a non-null bean; the common
        // fragment gets neither prefetching nor material setup.
        if (fragment instanceof MainlandAiProPaywallFragment) {
            if (bean != null) {
                Context appContext = getApplicationContext();
                if (!NetworkUtils.isWifiConnected()) {
                    // 未连 Wi-Fi：不消耗蜂窝流量。一次性注册默认网络 callback，等待 Wi-Fi 后再预下载。
                    ConnectivityManager cm = (ConnectivityManager) appContext
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        boolean alreadyWaiting;
                        // The class lock guards the four static preloader fields. pendingBean and
                        // appContext are overwritten on every call, so while a callback is already
                        // waiting, the newest bean is the one prefetched later and no second
                        // callback is registered.
                        synchronized (AiProMaterialPreloader.class) {
                            AiProMaterialPreloader.appContext = appContext;
                            AiProMaterialPreloader.pendingBean = bean;
                            alreadyWaiting = AiProMaterialPreloader.wifiCallback != null;
                            if (!alreadyWaiting) {
                                WifiWaitCallback callback = new WifiWaitCallback();
                                AiProMaterialPreloader.connectivityManager = cm;
                                AiProMaterialPreloader.wifiCallback = callback;
                                try {
                                    cm.registerDefaultNetworkCallback(callback);
                                } catch (RuntimeException e) {
                                    // After a failed registration all four fields are reset, so
                                    // the next call finds no waiting callback and tries to
                                    // register again.
                                    AiProMaterialPreloader.appContext = null;
                                    AiProMaterialPreloader.pendingBean = null;
                                    AiProMaterialPreloader.connectivityManager = null;
                                    AiProMaterialPreloader.wifiCallback = null;
                                    LogUtils.warn("AiProMaterialPreloader",
                                            "Wi-Fi wait registration failed: "
                                                    + e.getClass().getSimpleName(), null);
                                }
                            }
                        }
                        // 注册后若已连 Wi-Fi，立即预下载。
                        if (!alreadyWaiting && NetworkUtils.isWifiConnected()) {
                            // This runs when Wi-Fi connected between the first check and the
                            // registration, so the prefetch starts directly; calls that found a
                            // callback already waiting never reach it.
                            AiProMaterialPreloader.onWifiConnected();
                        }
                    }
                } else {
                    // 已连 Wi-Fi：清理残留 Wi-Fi-wait 状态，立即预下载。
                    AiProMaterialPreloader.cancelPreload();
                    AiProMaterialPreloader.preload(appContext, bean);
                }
            }
        }
        if (!(fragment instanceof MainlandAiProPaywallFragment)) {
            return;
        }
        // From here the bean's four material fields are resolved to locally cached values and
        // written into the fragment's maps, keyed by tier.
        MainlandAiProPaywallFragment m = (MainlandAiProPaywallFragment) fragment;
        m.fallbackEnabled = true;
        // 取本地已缓存的素材，无缓存时为空串。
        m.videoUrls.put(PaywallEntryContext.Tier.PRO, AiProMaterialPreloader.resolveMaterial(bean.getProVideoMaterial()));
        m.videoUrls.put(PaywallEntryContext.Tier.AI_PRO, AiProMaterialPreloader.resolveMaterial(bean.getAiProVideoMaterial()));
        m.imageUrls.put(PaywallEntryContext.Tier.PRO, AiProMaterialPreloader.resolveMaterial(bean.getProBenefitsMaterial()));
        m.imageUrls.put(PaywallEntryContext.Tier.AI_PRO, AiProMaterialPreloader.resolveMaterial(bean.getAiProBenefitsMaterial()));

        // The log records only whether each resolved material is non-empty, never the value
        // itself.
        LogUtils.info("AiProMedia", "materials proVideo=" + !TextUtils.isEmpty(m.videoUrls.get(PaywallEntryContext.Tier.PRO)) + " aiVideo=" + !TextUtils.isEmpty(m.videoUrls.get(PaywallEntryContext.Tier.AI_PRO)) + " proBenefits=" + !TextUtils.isEmpty(m.imageUrls.get(PaywallEntryContext.Tier.PRO)) + " aiBenefits=" + !TextUtils.isEmpty(m.imageUrls.get(PaywallEntryContext.Tier.AI_PRO)));

        // Both view updates run after all four map entries are written.
        m.loadBenefitsImage();
        m.updateHeroVideo();
    }

    // flag ON 返回大陆付费 Fragment，tier 与入口参数取自 Intent extras。
    @Override
    public final CommonPaywallFragment createPaywallFragment(boolean isHomePageEnter) {
        if (!AiProFeature.isEnabled()) {
            return super.createPaywallFragment(isHomePageEnter);
        }
        // 已是大陆 Fragment 时直接复用，不再重读 Intent。
        CommonPaywallFragment existing = getCurrentFragment();
        // Reusing the current fragment keeps its original arguments, so a different
        // isHomePageEnter passed now is not applied.
        if (existing instanceof MainlandAiProPaywallFragment) {
            return existing;
        }
        Bundle contextParams = getIntent() == null ? null : getIntent().getExtras();
        // The tier falls back to PRO when there are no extras or when fromBundle rejects them.
        PaywallEntryContext.Tier tier = PaywallEntryContext.Tier.PRO;
        if (contextParams != null) {
            try {
                tier = PaywallEntryContext.fromBundle(contextParams).tier;
            } catch (IllegalArgumentException ignored) {
                // 坏值 → 使用默认 tier(PRO)
            }
        }
        MainlandAiProPaywallFragment f = new MainlandAiProPaywallFragment();
        Bundle args = new Bundle();
        // The tier is stored by its enum name; for example, AI_PRO becomes the string "AI_PRO".
        args.putString("tier", tier.name());
        args.putBoolean("key_home_page_enter", isHomePageEnter);
        f.setArguments(args);
        // The entry parameters are parsed again and written into the same arguments bundle that
        // already holds the tier and the home-page flag.
        if (contextParams != null) {
            try {
                // 把入口参数透传给 fragment
                PaywallEntryContext.fromBundle(contextParams).writeTo(f.getArguments());
            } catch (IllegalArgumentException ignored) {
                // 坏值 → 不透传
            }
        }
        return f;
    }

    // 有 AI_PRO 时合并 PRO + AI_PRO 两档列表，否则只用 PRO 列表。
    @Override
    public final List<SubscribeBean> getSubscribeList(SubscribeListBean bean) {
        // The merged list holds all PRO plans followed by all AI_PRO plans, each passed through
        // PlanFilter.addTier with its own tier. Without AI_PRO, the bean's PRO list is returned
        // unchanged.
        if (bean.hasAiPro()) {
            List<SubscribeBean> proList = bean.getProSubscribeList();
            List<SubscribeBean> aiProList = bean.getAiProSubscribeList();
            ArrayList<SubscribeBean> result = new ArrayList<>();
            PlanFilter.addTier(result, proList, PaywallEntryContext.Tier.PRO);
            PlanFilter.addTier(result, aiProList, PaywallEntryContext.Tier.AI_PRO);
            return result;
        }
        return bean.getProSubscribeList();
    }

    @Override
    public final List<SubscribeBean> getSubscribeBenefits(SubscribeListBean bean) {
        // prepareBenefits runs only when an AI_PRO tier exists. It runs before the two benefit
        // lists are read and merged in the same PRO-then-AI_PRO order as the plan list.
        if (bean.hasAiPro()) {
            bean.prepareBenefits();
        }
        if (bean.hasAiPro()) {
            List<SubscribeBean> proList = bean.getProBenefitList();
            List<SubscribeBean> aiProList = bean.getAiProBenefitList();
            ArrayList<SubscribeBean> result = new ArrayList<>();
            PlanFilter.addTier(result, proList, PaywallEntryContext.Tier.PRO);
            PlanFilter.addTier(result, aiProList, PaywallEntryContext.Tier.AI_PRO);
            return result;
        }
        return bean.getProBenefitList();
    }

    /**
     * 有 AI_PRO 档时应显示 MainlandAiProPaywallFragment，否则显示 common fragment；
     * 与当前 fragment 不一致时重新创建并替换。
     */
    @Override
    public final void refreshFragment(SubscribeListBean bean) {
        // Example: a bean with AI_PRO while the common fragment is shown gives true against false,
        // so the fragment is rebuilt; when the two values match, nothing is replaced.
        boolean wantProMainland = bean.hasAiPro();
        boolean isProMainland = getCurrentFragment() instanceof MainlandAiProPaywallFragment;
        if (wantProMainland != isProMainland) {
            setTransparentStatusBar();
            // The replacement commits synchronously and is allowed after state saving, so the new
            // fragment is in place when this method returns. It uses the "commonPaywall" tag in
            // the webViewContent container.
            getSupportFragmentManager().beginTransaction().replace(com.renvizo.paywall.common.R.id.webViewContent, createPaywallFragment(homePageEnter), "commonPaywall").commitNowAllowingStateLoss();
        }
    }

    // flag ON 时只返回可展示的商品
    @Override
    public final SubscribeBean getSubscribeBean(String productId) {
        SubscribeBean bean = super.getSubscribeBean(productId);
        // With the flag off, every bean from the parent passes through. With it on, a bean that
        // PlanRules rejects is reported as null, the same as an unknown product.
        if (!AiProFeature.isEnabled() || PlanRules.isDisplayable(bean)) {
            return bean;
        }
        return null;
    }

    // flag ON 时 hasNsq 固定为 false
    @Override
    public final void selectSubscribe(String productId, boolean hasNsq, boolean isSelectRelaxPack) {
        super.selectSubscribe(productId, AiProFeature.isEnabled() ? false : hasNsq, isSelectRelaxPack);
    }

    // flag ON 时取消窗口全屏，去掉 SYSTEM_UI_FLAG_FULLSCREEN 并让内容延伸到状态栏下。
    @Override
    public final void setTransparentStatusBar() {
        super.setTransparentStatusBar();
        if (!AiProFeature.isEnabled()) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = window.getDecorView();
        // Bit example: every current flag is kept except SYSTEM_UI_FLAG_FULLSCREEN, which is
        // cleared, and SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN is added. Other system UI settings made
        // earlier therefore survive.
        decorView.setSystemUiVisibility((decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN) | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
