/*
 * Hosts the purchase web page in a DWebView and bridges it to the hosting H5GoogleBillingActivity.
 * setupWebView loads the URL from the fragment arguments and registers JsBridge under the pageName
 * namespace. When the page calls the init handler, native code pushes banner data, pay data and
 * the ad-visibility flag through sendDataToH5. The other page events trigger restore, policy
 * pages, back, purchase, analytics and close-button toggling. The bannerSent and paySent flags
 * make each of those two payloads go out at most once per fragment instance, and onDestroy tears
 * the WebView down.
 */
package com.sensetime.oversea.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.preview.utils.UiThreadUtils;
import com.sensetime.oversea.H5GoogleBillingActivity;
import com.sensetime.oversea.utils.GoogleBillingHelper;

import collections.CollectionUtils;
import logging.Logger;
import analytics.Analytics;
import util.ClickFilter;
import util.KeyValueStore;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class GooglePayFragment extends BaseFragment {
    /**
     * Becomes true on the first banner push and never resets, so repeated init calls from the page
     * don't resend the banner.
     */
    public boolean bannerSent;
    public static final int DEFAULT_INT = 0;
    /**
     * Namespace used both for the registered JS object and for the handler name native code calls;
     * it becomes "HomePagePayment" for home-page entry.
     */
    public String pageName = "Payment";
    /**
     * Read from the arguments; when true, banner data is never sent and the namespace changes.
     */
    public boolean homePageEnter;
    public DWebView webView;
    /**
     * Set to true whenever the page performs its init handshake.
     */
    public boolean initialized;
    /**
     * Same one-shot guard as bannerSent, but for pay data; unlike the banner, pay data is sent on
     * home-page entry too.
     */
    public boolean paySent;

    @Override
    public final int getLayoutId() {
        return com.sensetime.library.oversea.R.layout.oversea_fragment_pay_web;
    }

    @Override
    public final void initView(View view, LayoutInflater inflater) {
        // The DWebView is looked up in the fragment's inflated root view.
        webView = (DWebView) mContentView.findViewById(com.renvizo.main.R.id.webview);
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new ErrorLoggingWebViewClient());
        Bundle args = getArguments();
        if (null != args) {
            // The "" default plus the isEmpty check means a missing or empty URL leaves the
            // WebView without a page.
            String value = args.getString("key_url", "");
            if (!TextUtils.isEmpty(value)) {
                webView.loadUrl(value);
            }
            homePageEnter = args.getBoolean("key_home_page_enter", false);
        }
        Logger.info("GooglePayFragment", "mHomePageEnter = " + homePageEnter, null);
        // pageName must be settled before addJavascriptObject below, because the namespace is
        // fixed at registration and sendDataToH5 builds handler names from it.
        if (homePageEnter) {
            pageName = "HomePagePayment";
        }
        webView.setLongClickable(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptObject(new JsBridge(), pageName);
        // ConsumeLongClickListener returns true, so the WebView's default long-press handling is
        // swallowed.
        webView.setOnLongClickListener(new ConsumeLongClickListener());
    }

    /**
     * Synchronized together with the flag so concurrent callers can't both send; the home-page
     * return happens before the flag is set, so bannerSent stays false there.
     */
    public final synchronized void sendBannerData(JSONObject data) {
        if (homePageEnter) {
            return;
        }

        if (bannerSent) {
            Logger.debug("hasSendBannerData return", "GooglePayFragment");
            return;
        }
        Logger.debug("nativeToH5_sendDataHandle sendBannerData ", "GooglePayFragment");
        bannerSent = true;
        sendDataToH5(data);
    }

    /**
     * With pageName "Payment" this calls "Payment.nativeToH5_sendDataHandle" on the page, and
     * SuccessLogCallback logs the reply. It must run while webView is set, because onDestroy nulls
     * it.
     */
    public final void sendDataToH5(JSONObject jsonObject) {
        webView.callHandler(pageName + ".nativeToH5_sendDataHandle", new Object[]{jsonObject}, new SuccessLogCallback());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            // The current content is replaced by a blank page and the history is cleared. The view
            // is detached from its parent before destroy(), and nulling the field makes a second
            // teardown skip this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
                Logger.debug("remove mWebView", "GooglePayFragment");
            }
            webView.destroy();
            webView = null;
        }
    }

    public final synchronized void sendPayData(JSONObject data) {
        if (paySent) {
            Logger.debug("mHasSendBannerData return", "GooglePayFragment");
            return;
        }
        Logger.debug("nativeToH5_sendDataHandle sendPayData = " + data, "GooglePayFragment");
        paySent = true;
        sendDataToH5(data);
    }

    /**
     * Methods the page invokes by name over DSBridge; none of them use the callback. Handlers that
     * touch UI post to the UI thread and recheck the activity there, since it may be finishing by
     * then.
     */
    public final class JsBridge {
        @JavascriptInterface
        public void h5ToNative_initHandle(Object obj, CompletionHandler<String> callback) {
            Logger.debug("h5ToNative_initHandle async", "GooglePayFragment");
            initialized = true;
            FragmentActivity activity = getActivity();
            if (activity instanceof H5GoogleBillingActivity) {
                H5GoogleBillingActivity hActivity = (H5GoogleBillingActivity) activity;
                // For example, startupEnter true tracks "paymentPage_Popup_exposure", false tracks
                // "paymentPage_H5_exposure".
                Analytics.onEvent(hActivity.startupEnter ? "paymentPage_Popup_exposure" : "paymentPage_H5_exposure");
                JSONObject bannerJson = hActivity.bannerJson;
                // The logged boolean is true when the banner is missing.
                Logger.debug("bannerJson = " + (bannerJson == null), "GooglePayFragment");
                if (bannerJson != null) {
                    sendBannerData(bannerJson);
                }
                JSONObject payDataJson = hActivity.payDataJson;
                if (payDataJson != null) {
                    sendPayData(payDataJson);
                }

                // Resulting message: {"type":"advertising","data":{"isAdVisible":1}}; a missing
                // preference counts as visible.
                JSONObject adMessage = new JSONObject();
                try {
                    JSONObject data = new JSONObject();
                    // reading the field makes sure KeyValueStore is initialized before the preference lookup
                    ConcurrentHashMap cache = KeyValueStore.cache;
                    boolean isAdVisible = KeyValueStore.getInstance("preview").sharedPreferences.getBoolean("key_ad_visible_cache", true);
                    // 1 = ads visible, 2 = ads hidden
                    int value = isAdVisible ? 1 : 2;
                    data.put("isAdVisible", value);
                    adMessage.put("data", data);
                    adMessage.put("type", "advertising");
                    Logger.info("GooglePayFragment", "sendADSwitch: isAdVisible=" + isAdVisible + ", value=" + value, null);
                    sendDataToH5(adMessage);
                } catch (JSONException ignore) {
                    // Only the put calls can throw; the error is logged and no ad message is sent.
                    Logger.error("GooglePayFragment", "sendADSwitch error", ignore);
                }
            }
        }

        @JavascriptInterface
        public void h5ToNative_haveReferralCodeHandle(Object obj, CompletionHandler<String> callback) {
            Logger.info("GooglePayFragment",
                    "h5ToNative_haveReferralCodeHandle async msg " + obj + ", class = " + obj.getClass().getName(), null);
        }

        @JavascriptInterface
        public void h5ToNative_restoreHandle(Object obj, CompletionHandler<String> callback) {
            Logger.info("GooglePayFragment", "h5ToNative_restoreHandle async", null);
            // getActivity() is read inside the runnable so the state check reflects the moment it
            // actually runs.
            UiThreadUtils.runOnUiThread(() -> {
                FragmentActivity activity = getActivity();
                if (activity instanceof H5GoogleBillingActivity) {
                    H5GoogleBillingActivity hActivity = (H5GoogleBillingActivity) activity;
                    if (!hActivity.isFinishing() && !hActivity.isDestroyed()) {
                        hActivity.restoreVip();
                    }
                }
            });
        }

        @JavascriptInterface
        public void h5ToNative_policyPrivacyHandle(Object obj, CompletionHandler<String> callback) {
            Logger.info("GooglePayFragment", "h5ToNative_policyPrivacyHandle async", null);
            UiThreadUtils.runOnUiThread(() -> {
                FragmentActivity activity = getActivity();
                if (activity instanceof H5GoogleBillingActivity) {
                    H5GoogleBillingActivity hActivity = (H5GoogleBillingActivity) activity;
                    if (!hActivity.isFinishing() && !hActivity.isDestroyed()) {
                        hActivity.openPrivacyPolicy();
                    }
                }
            });
        }

        @JavascriptInterface
        public void h5ToNative_termsUseHandle(Object obj, CompletionHandler<String> callback) {
            Logger.info("GooglePayFragment", "h5ToNative_termsUseHandle async", null);
            UiThreadUtils.runOnUiThread(() -> {
                FragmentActivity activity = getActivity();
                if (activity instanceof H5GoogleBillingActivity) {
                    H5GoogleBillingActivity hActivity = (H5GoogleBillingActivity) activity;
                    if (!hActivity.isFinishing() && !hActivity.isDestroyed()) {
                        hActivity.openUserAgreement();
                    }
                }
            });
        }

        @JavascriptInterface
        public void h5ToNative_backHandle(Object obj, CompletionHandler<String> callback) {
            Logger.info("GooglePayFragment", "h5ToNative_backHandle async", null);
            // Repeated back requests within the ClickFilter interval are dropped before finishPage
            // is posted.
            if (ClickFilter.isFastClick()) return;
            UiThreadUtils.runOnUiThread(() -> finishActivitySafely());
        }

        @JavascriptInterface
        public void h5ToNative_paymentHandle(Object obj, CompletionHandler<String> callback) {
            Logger.info("GooglePayFragment", "h5ToNative_paymentHandle async ", null);
            if (obj instanceof JSONObject) {
                JSONObject info = (JSONObject) obj;
                // optString yields "" when the key is absent, which the isEmpty check below
                // rejects.
                String id = info.optString("id");
                boolean isFree = info.optBoolean("isFreeSelected");
                Logger.info("GooglePayFragment", "h5ToNative_paymentHandle info = " + info, null);
                UiThreadUtils.runOnUiThread(() -> {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof H5GoogleBillingActivity) {
                        H5GoogleBillingActivity hActivity = (H5GoogleBillingActivity) activity;
                        if (hActivity.isFinishing() || hActivity.isDestroyed()) return;

                        if (TextUtils.isEmpty(id)) return;

                        ArrayList<SubscribeBean> beans = hActivity.subscribeBeans;
                        if (CollectionUtils.isEmpty(beans)) return;

                        SubscribeBean targetBean = null;
                        for (SubscribeBean bean : beans) {
                            if (id.equalsIgnoreCase(bean.mProductId)) {
                                targetBean = bean;
                                break;
                            }
                        }
                        if (targetBean == null) return;
                        // A paid selection calls resetPayProductId. A free selection on a bean
                        // with mHasTry makes the pay id equal the base product id, and a free
                        // selection without a trial leaves the bean unchanged.
                        if (!isFree) {
                            targetBean.resetPayProductId();
                        } else {
                            if (targetBean.mHasTry) {
                                targetBean.mPayProductId = targetBean.mProductId;
                            }
                        }

                        // This check comes after the bean was adjusted, so that change persists
                        // even when the toast aborts the purchase.
                        if (!NetworkUtils.isConnected()) {
                            ToastUtils.show(hActivity.getString(com.renvizo.common.R.string.common_no_net), 1);
                            return;
                        }

                        Logger.debug("pay start", "GoogleBillingActivity");
                        // The shared helper gets the pay id, falling back to mProductId when
                        // mPayProductId is null (e.g. null pay id with product "x" gives "x").
                        GoogleBillingHelper helper = GoogleBillingHelper.SingletonHolder.INSTANCE;
                        helper.subscribeId = targetBean.mPayProductId == null ? targetBean.mProductId
                                : targetBean.mPayProductId;
                        helper.subscribeBean = targetBean;
                        // The effectively final copy lets the lambda capture the bean, because
                        // targetBean is reassigned in the loop.
                        SubscribeBean purchaseBean = targetBean;
                        helper.runWithBillingClient(() -> helper.launchBillingFlow(purchaseBean), true);
                        // Subscribe tracking is skipped for startup entry; the "subcribe_id" key
                        // uses the same fallback as helper.productId.
                        if (!hActivity.startupEnter) {
                            hActivity.trackSubscribeResult("start");
                            HashMap<String, String> payMap = new HashMap<>();
                            payMap.put("subcribe_id", targetBean.mPayProductId == null ? targetBean.mProductId
                                    : targetBean.mPayProductId);
                            payMap.put("name", targetBean.mName);
                            Analytics.onEvent("buy_page_subscribe_click", payMap);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void formH5ToNative_subscribe(Object obj, CompletionHandler<String> callback) {
            Logger.info("GooglePayFragment", "formh5ToNative_subscribe async ", null);
            if (obj instanceof JSONObject) {
                JSONObject info = (JSONObject) obj;
                String id = info.optString("id");
                String type = info.optString("type");

                if ("buy_page_Popup_allplan_click".equals(type)) {
                    Analytics.onEvent("buy_page_Popup_allplan_click");
                } else if ("buy_page_Popup_allplan_subscribe_click".equals(type)) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof H5GoogleBillingActivity) {
                        H5GoogleBillingActivity hActivity = (H5GoogleBillingActivity) activity;
                        SubscribeBean bean = hActivity.findSubscribeBean(id);
                        if (null != bean) {
                            HashMap<String, String> upgradeMap = new HashMap<>();
                            upgradeMap.put("subcribe_id", bean.mProductId);
                            upgradeMap.put("name", bean.mName);
                            Analytics.onEvent("buy_page_Popup_allplan_subscribe_click", upgradeMap);
                        }
                    }
                } else if ("buy_page_Popup_subscribe_click".equals(type)) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof H5GoogleBillingActivity) {
                        H5GoogleBillingActivity hActivity = (H5GoogleBillingActivity) activity;
                        SubscribeBean bean = hActivity.findSubscribeBean(id);
                        if (null != bean) {
                            HashMap<String, String> upgradeMap = new HashMap<>();
                            upgradeMap.put("subcribe_id", bean.mProductId);
                            upgradeMap.put("name", bean.mName);
                            Analytics.onEvent("buy_page_Popup_subscribe_click", upgradeMap);
                        }
                    }
                }
                Logger.info("GooglePayFragment", "formh5ToNative_subscribe id = " + id + ",type = " + type, null);
            }
        }

        @JavascriptInterface
        public void h5ToNative_toggleAllListHandle(Object obj, CompletionHandler<String> callback) {
            Logger.info("GooglePayFragment", "h5ToNative_toggleAllListHandle async", null);
            // Rapid toggles within the ClickFilter interval are ignored.
            if (ClickFilter.isFastClick()) return;

            if (obj instanceof JSONObject) {
                JSONObject info = (JSONObject) obj;
                // A missing "isShow" reads as false, which shows the close button.
                boolean show = info.optBoolean("isShow");
                Logger.info("GooglePayFragment", "show = " + show, null);
                UiThreadUtils.runOnUiThread(() -> {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof H5GoogleBillingActivity) {
                        H5GoogleBillingActivity hActivity = (H5GoogleBillingActivity) activity;
                        if (!hActivity.isFinishing() && !hActivity.isDestroyed()) {
                            // The close button is shown while the list is hidden and gone while it
                            // is shown; nothing changes when closeButtonVisible is already true.
                            boolean vis = !show;
                            if (!hActivity.closeButtonVisible) {
                                hActivity.closeButton.setVisibility(vis ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                });
            }
        }
    }
}
