/*
 * Runs the purchase page. It decides from the VIP state whether the user still needs to buy, then
 * either embeds a web pay fragment fed with product and banner JSON, or shows a membership panel
 * with the expiry date, policy links and restore. initView must run before initData, because
 * initData uses the viewModel and needsPurchase that initView sets. Both methods write page state
 * into the shared GoogleBillingHelper singleton and register purchaseListener on its listener
 * list; onPause removes that listener when the page finishes. Purchase and restore results both
 * end in onPurchaseHandled, which records the VIP kind and then leaves the page.
 */
package com.sensetime.oversea;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.CommonLoadingDialog;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.VipFilterBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.sensetime.library.oversea.R;
import com.sensetime.oversea.fragment.GooglePayFragment;
import com.sensetime.oversea.utils.GoogleBillingHelper;
import com.sensetime.oversea.utils.PriceFormatter;
import com.sensetime.oversea.utils.RestorePurchaseTask;
import com.sensetime.oversea.viewmodel.GooglePayViewModel;
import com.sensetime.oversea.viewmodel.SubscribeConsumer;
import com.sensetime.oversea.viewmodel.SubscribeMapper;

import log.Logger;
import analytics.Analytics;
import router.RouterFacade;
import com.renvizo.network.ErrorConsumer;
import core.CollectionUtils;
import core.UrlConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.ClickFilter;
import util.DensityUtils;
import util.KeyValueStore;
import util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/oversea/Pay")
public class H5GoogleBillingActivity extends BaseFullActivity {

    private static final String TAG = "GoogleBillingActivity";

    /**
     * SKU list delivered by subscribeListLiveData. Prices are filled in per product by
     * productLivedata, the list is sent to the web page as JSON, and findSubscribeBean searches
     * it.
     */
    public final ArrayList<SubscribeBean> subscribeBeans = new ArrayList<>();

    /**
     * Entry source from the "key_from" extra; sent as "enter" in analytics and copied to the
     * billing helper as entryPoint.
     */
    public String fromSource;
    /**
     * Effect key, taken from the "web_key" extra in import mode or from the "preview" store
     * otherwise. It is used for the database name lookup and for analytics.
     */
    public String camKey;
    /**
     * Filled asynchronously from the theme database lookup in initView; stays null when camKey is
     * empty or the lookup has not returned.
     */
    public String camName;

    public GooglePayViewModel viewModel;
    public CommonLoadingDialog loadingDialog;

    public List<VipFilterBean> vipFilters;

    /**
     * Built only when the third product details update arrives; holds {"type":"pays","data":[...]}
     * for the web page.
     */
    public JSONObject payDataJson;

    public long pageStartTime;

    /**
     * True only when the user is neither a permanent VIP nor a VIP. It selects the web pay branch
     * in initView and gates the list load in initData.
     */
    public boolean needsPurchase = false;

    /**
     * Holds the theme database subscription; disposed in onDestroy.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True when "key_from" equals "launchPay". A close or a successful purchase then opens the
     * preview route instead of calling finish.
     */
    public boolean launchedFromPay;
    /**
     * Set by onPurchaseHandled so that finish reports RESULT_OK to the caller.
     */
    public boolean resultOk;
    /**
     * From the "key_startup_enter" extra; picks the home-page asset, enables the delayed close
     * button and changes the exit animation.
     */
    public boolean startupEnter;

    /**
     * Latest {"type":"banner","data":...} object built from placeholder info; kept even when the
     * fragment is not ready to receive it.
     */
    public JSONObject bannerJson;

    @Override
    public final int getLayoutId() {
        return R.layout.oversea_activity_pay_web;
    }

    public final void setupStatusBar() {
    }

    /**
     * Logs the time spent on the page as now minus pageStartTime; for example, opened at 10000 ms
     * and closed at 25000 ms gives 15000. Clearing animHandler stops the pending close-button fade
     * from touching views after destroy.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        disposables.dispose();

        // 支付页面停留时长
        HashMap<String, Object> map = new HashMap<>();
        map.put("page_duration", System.currentTimeMillis() - pageStartTime);
        Analytics.onEvent("buy_page_close", map);
        animHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleanup happens only when the activity is finishing, not on an ordinary pause.
        // Unregistering keeps the singleton helper from calling back into a page that is going
        // away.
        if (isFinishing()) {
            dismissLoading();
            pauseHandler.removeCallbacksAndMessages(null);
            GoogleBillingHelper.SingletonHolder.INSTANCE.flowListeners.remove(purchaseListener);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void initData() {
        // Resets the helper's expireTime to the moment this page loads its data.
        GoogleBillingHelper.SingletonHolder.INSTANCE.expireTime = System.currentTimeMillis();

        //订阅信息
        viewModel.subscribeListLiveData.observe(this, subscribeListBean -> {
            if (subscribeListBean == null) {
                Logger.d("The subscribeData is null!");
            } else {
                // Replaces the cached SKUs with the delivered ones; they carry no store prices
                // until productLivedata fills them in.
                List<SubscribeBean> subscribeList = subscribeListBean.getSkus();
                if (subscribeBeans != subscribeList) {
                    subscribeBeans.clear();
                }
                subscribeBeans.addAll(subscribeList);
            }
        });

        GoogleBillingHelper.PurchaseFlowListener listener = purchaseListener;
        CopyOnWriteArrayList<GoogleBillingHelper.PurchaseFlowListener> listeners =
                GoogleBillingHelper.SingletonHolder.INSTANCE.flowListeners;
        // The contains check stops a second initData call from registering the same listener
        // twice. The copy-on-write list lets the helper iterate it while pages add or remove
        // themselves.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // VIP users see the membership panel, so no product list is loaded.
        if (!needsPurchase) {
            return;
        }

        // When offline, the user gets a toast, the privacy layout is hidden and loadSubscribeList
        // is not called.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showWithDuration(getString(com.renvizo.common.R.string.common_no_net), Toast.LENGTH_SHORT);
            privacyLayout.setVisibility(View.GONE);
        } else {
            viewModel.loadSubscribeList();
        }
    }

    @Override
    public final void initListener() {
    }

    @Override
    public final void initView() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            this.fromSource = args.getString("key_from");

            // In import mode the key comes from the intent; otherwise it is the effect id last
            // stored under "key_effect_id".
            boolean importMode = args.getBoolean("key_import_mode");
            if (importMode) {
                this.camKey = args.getString("web_key");
            } else {
                this.camKey = KeyValueStore.getInstance("preview").getString("key_effect_id");
            }

            this.startupEnter = args.getBoolean("key_startup_enter", false);
            // Calling equals on the literal is null-safe, and the "" default covers a missing
            // extra.
            this.launchedFromPay = "launchPay".equals(args.getString("key_from", ""));
        }

        this.pageStartTime = System.currentTimeMillis();

        // A weak reference lets the helper reach this page without keeping it alive after destroy.
        GoogleBillingHelper.SingletonHolder.INSTANCE.activityRef = new WeakReference<>(this);

        // A permanent VIP never needs to purchase; otherwise a purchase is needed unless isVip
        // reports true.
        if (TokenRequest.isPermanentVip()) {
            needsPurchase = false;
        } else {
            needsPurchase = !TokenRequest.isVip();
        }

        viewModel = getViewModel(GooglePayViewModel.class);

        privacyLayout = findViewById(R.id.layoutPrivacy);
        closeButton = findViewById(R.id.ivClose);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Shortens the privacy layout's bottom margin to 12dp on screens whose height/width ratio
        // is below 2. For example, 1080x1920 gives 1.78 and is changed, while 1080x2400 gives 2.22
        // and is left alone. The width check avoids dividing by zero.
        if (dm.widthPixels > 0 && ((float) dm.heightPixels / dm.widthPixels < 2)) {
            ViewGroup.LayoutParams lp = privacyLayout.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).bottomMargin = DensityUtils.dp2px(this, 12.0F);
            }
        }

        vipContentView = findViewById(R.id.contentVip);

        if (needsPurchase) {
            // Entry from startup loads the home-page payment asset; any other entry loads the
            // regular payment page.
            String url = startupEnter ? "file:///android_asset/pay/home-page-payment/index.html" : "file:///android_asset/pay/payment/index.html";

            vipContentView.setVisibility(View.GONE);
            GooglePayFragment payFragment = new GooglePayFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key_url", url);
            bundle.putBoolean("key_home_page_enter", startupEnter);
            payFragment.setArguments(bundle);
            // commitAllowingStateLoss does not throw if the activity state is already saved, but
            // the transaction may then be lost on restore. The "payFrag" tag is how the observers
            // below find the fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.webViewContent, payFragment, "payFrag")
                    .commitAllowingStateLoss();

            viewModel.vipFilters.observe(this, vipFilters -> this.vipFilters = vipFilters);
            // Sends the banner only when the fragment exists, has not sent one yet and is
            // initialized; when it is not initialized, the call only logs. Locking on the fragment
            // keeps the flag checks and the send together.
            viewModel.placeHolderInfo.observe(this, bannerData -> {
                if (bannerData == null || bannerData.data == null) {
                    return;
                }
                bannerJson = new JSONObject();
                try {
                    bannerJson.put("type", "banner");
                    bannerJson.put("data", bannerData.data);
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("payFrag");
                    if (fragment instanceof GooglePayFragment) {
                        GooglePayFragment f = (GooglePayFragment) fragment;
                        JSONObject json = bannerJson;
                        synchronized (f) {
                            if (!f.bannerSent) {
                                if (!f.initialized) {
                                    Logger.w("mWebViewReady false return", "GooglePayFragment");
                                } else {
                                    f.sendBannerData(json);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "getVipFilterJson error", e);
                }
            });

            // The counter lives in this observer instance, so it counts product updates across
            // this page's lifetime.
            viewModel.productLivedata.observe(this, new Observer<ProductDetails>() {
                private int receivedCount = 0;

                @Override
                public void onChanged(ProductDetails productDetails) {
                    receivedCount++;
                    // Copies store prices into the first bean whose id matches; an id with no bean
                    // is only counted.
                    String productId = productDetails.getProductId();
                    for (int i = 0; i < subscribeBeans.size(); i++) {
                        SubscribeBean bean = subscribeBeans.get(i);
                        if (productId.equals(bean.mProductId)) {
                            PriceFormatter.fillPrice(productDetails, bean);
                            break;
                        }
                    }

                    // The payload is built exactly on the third update and never again. For
                    // example, with products A, B and C arriving one by one, it is built after C,
                    // containing every bean in list order.
                    if (receivedCount == 3) {
                        payDataJson = new JSONObject();
                        try {
                            payDataJson.put("type", "pays");
                            JSONArray arr = new JSONArray();
                            for (SubscribeBean it : subscribeBeans) {
                                arr.put(subscribeToJson(it));
                            }
                            payDataJson.put("data", arr);

                            Fragment fragment = getSupportFragmentManager().findFragmentByTag("payFrag");
                            if (fragment instanceof GooglePayFragment) {
                                GooglePayFragment f = (GooglePayFragment) fragment;
                                JSONObject json = payDataJson;
                                // Same send guard as the banner: not already sent, and the
                                // fragment initialized.
                                synchronized (f) {
                                    if (!f.paySent) {
                                        if (!f.initialized) {
                                            Logger.w("trySendPayData mWebViewReady false return", "GooglePayFragment");
                                        } else {
                                            f.sendPayData(json);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Logger.e(TAG, "getProductLivedata error", e);
                        }
                    }
                }
            });

            GooglePayViewModel model = viewModel;
            // Requests the subscription JSON on the IO thread, then maps and consumes it on the
            // main thread. The subscription is tracked by the view model's own disposables, not
            // this activity's.
            Disposable disposable = model.api.requestSubscribeJson()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new SubscribeMapper())
                    .subscribe(new SubscribeConsumer(model), new ErrorConsumer());
            model.disposables.add(disposable);
        } else {
            vipContentView.setVisibility(View.VISIBLE);

            // 内容
            {
                // 到期时间
                TextView tvExpireTime = findViewById(R.id.tvExpireTime);
                // Permanent VIPs see "Unlimited". Otherwise the stored millisecond expiry is
                // formatted, and a value of 0 or a missing value leaves the layout's default text.
                if (TokenRequest.isPermanentVip()) {
                    tvExpireTime.setText("Unlimited");
                } else {
                    long vipExpireTime = TokenRequest.tokenStore.preferences.getLong("key_expire_time", 0L);
                    Logger.i(TAG, "vipExpireTime = " + vipExpireTime, null);
                    if (vipExpireTime > 0) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy - MM - dd");
                        String format = dateFormat.format(new Date(vipExpireTime));
                        tvExpireTime.setText(format);
                    }
                }

                CharSequence text = tvExpireTime.getText();
                if (text != null && text.length() > 0) {
                    // The gradient spans textSize times the character count. For example, a 40px
                    // size and 10 characters give a 400px run, and CLAMP keeps the end color past
                    // it. Empty text gets no shader.
                    LinearGradient linearGradient_1 = new LinearGradient(0, 0,
                            tvExpireTime.getPaint().getTextSize() * text.length(), 0,
                            Color.parseColor("#FAF0BE"), Color.parseColor("#B38B67"),
                            Shader.TileMode.CLAMP);
                    tvExpireTime.getPaint().setShader(linearGradient_1);
                }

                // 隐私
                findViewById(R.id.tvPrivacy).setOnClickListener(v -> {
                    // The fast-click filter is keyed by view id, so a quick repeat tap on the same
                    // link is dropped.
                    if (ClickFilter.isFastClickOn(v.getId())) {
                        return;
                    }
                    openPrivacyPolicy();
                });

                // 用户协议
                findViewById(R.id.tvUserAgreement).setOnClickListener(v -> {
                    if (ClickFilter.isFastClickOn(v.getId())) {
                        return;
                    }
                    openUserAgreement();
                });

                // RestoreVip
                findViewById(R.id.tvRestoreVip).setOnClickListener(v -> restoreVip());

                // 关闭
                findViewById(R.id.btn_back).setOnClickListener(v -> {
                    if (ClickFilter.isFastClick()) {
                        return;
                    }
                    finish();
                });
            }
        }

        if (needsPurchase) {
            if (startupEnter) {
                // Fade in the close button after a delay
                animHandler.postDelayed(() -> {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setImageAlpha(1);
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 255);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                            closeButton.setImageAlpha((int) animation.getAnimatedValue());
                        }
                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            closeButtonVisible = false;
                        }
                    });
                    valueAnimator.setDuration(240);
                    valueAnimator.start();
                }, 3000);

                closeButton.setOnClickListener(v -> {
                    if (ClickFilter.isFastClick()) {
                        return;
                    }
                    // When opened from launch, closing moves on to the preview route instead of
                    // returning to a previous screen.
                    if (launchedFromPay) {
                        RouterFacade.getInstance().build("/preview/Preview")
                                .withTransition(0, 0)
                                .navigation(H5GoogleBillingActivity.this);
                    } else {
                        finish();
                    }
                });
            }
        }

        // Copied into the singleton so billing code running later sees this page's key and entry
        // source.
        GoogleBillingHelper.SingletonHolder.INSTANCE.camKey = camKey;
        GoogleBillingHelper.SingletonHolder.INSTANCE.entryPoint = fromSource;

        if (!TextUtils.isEmpty(camKey)) {
            // The lookup result is delivered on the IO thread (there is no observeOn), so camName
            // is written and the enter event is sent from a background thread.
            Disposable subscribe = ResourceDataBase.DatabaseHolder.instance
                    .getThemeDao().getThemeByKey(camKey)
                    .subscribeOn(Schedulers.io())
                    .subscribe(themeEntity -> {
                        camName = themeEntity.name;
                        GoogleBillingHelper.SingletonHolder.INSTANCE.camName = camName;
                        trackBuyPageEnter(themeEntity.name);
                    });
            disposables.add(subscribe);
        } else {
            // With no key there is nothing to look up, so the enter event is sent at once without
            // a cam_name.
            trackBuyPageEnter("");
        }
    }

    public final Handler animHandler = new Handler();
    public boolean closeButtonVisible = true;
    public View privacyLayout;
    public View vipContentView;
    public ImageView closeButton;
    public final Handler loadingHandler = new Handler();
    public final Handler pauseHandler = new Handler();
    /**
     * Receives billing events from the singleton helper while registered between initData and a
     * finishing onPause.
     */
    public final GoogleBillingHelper.PurchaseFlowListener purchaseListener = new GoogleBillingHelper.PurchaseFlowListener() {

        @Override
        public void onFailure() {
            Logger.i(TAG, "onNoGoogleService", null);
            DialogFragment dialog = loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
                loadingDialog = null;
            }
        }

        @Override
        public void onPurchaseResult(Purchase purchase, BillingResult billingResult) {
            if (billingResult != null && billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Logger.e(TAG, "handlePurchase getResponseCode = " + billingResult.getResponseCode(), null);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Logger.e(TAG, "handlePurchase UNSPECIFIED_STATE", null);
                    trackSubscribeResult("pending");
                    ToastUtils.show(getString(com.renvizo.common.R.string.common_purchase_pending));
                } else {
                    ToastUtils.show(getString(com.renvizo.common.R.string.common_purchase_failed));
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Logger.e(TAG, "handlePurchase UNSPECIFIED_STATE", null);
                trackSubscribeResult("unspecified_state");
                ToastUtils.show(getString(com.renvizo.common.R.string.common_purchase_failed));
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Logger.e(TAG, "handlePurchase PURCHASED", null);
                trackSubscribeResult("pending");
                ToastUtils.show(getString(com.renvizo.common.R.string.common_purchase_pending));
            } else {
                Logger.i(TAG, "handlePurchase getPurchaseState = " + purchase.getPurchaseState(), null);

                if (billingResult != null) {
                    ToastUtils.show(getString(com.renvizo.common.R.string.common_purchase_success));
                }
                onPurchaseHandled(purchase);
            }
        }
    };

    /**
     * Field mapping for the web page: "price" carries mGooglePrice and "discount" carries
     * mGoogleOriginPrice. It throws JSONException only as org.json's put may.
     */
    public static JSONObject subscribeToJson(SubscribeBean it) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", it.mProductId);
        object.put("name", it.mName);
        object.put("remarkIcon", it.mTagUrl);
        object.put("priceDesc", it.mBottomDesc);
        object.put("price", it.mGooglePrice);
        object.put("discount", it.mGoogleOriginPrice);
        object.put("subscribeTime", it.mSubscribeTime);
        object.put("freeDays", it.mFreeDays);
        return object;
    }

    /**
     * Returns the first bean whose id equals productId, or null when the list is empty or nothing
     * matches. Each bean id must be non-null, because equals is called on it.
     */
    public final SubscribeBean findSubscribeBean(String productId) {
        if (CollectionUtils.isEmpty(subscribeBeans)) {
            return null;
        }
        for (SubscribeBean bean : subscribeBeans) {
            if (bean.mProductId.equals(productId)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Opens the in-app web view route with the privacy policy title and URL, sliding in from the
     * right.
     */
    public final void openPrivacyPolicy() {
        RouterFacade.getInstance().build("/main/webView")
                .withString("web_title", getString(com.renvizo.base.R.string.preview_privacy_policy))
                .withString("web_url", UrlConstants.PRIVACY_POLICY_URL)
                .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out)
                .navigation(this);
    }

    /**
     * Same route and transition as the privacy policy, but with the user agreement title and URL.
     */
    public final void openUserAgreement() {
        RouterFacade.getInstance().build("/main/webView")
                .withString("web_title", getString(com.renvizo.base.R.string.preview_user_agreement))
                .withString("web_url", UrlConstants.USER_AGREEMENT_URL)
                .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out)
                .navigation(this);
    }

    /**
     * Only the first product id is read. A permanent product marks permanent VIP, and an id
     * starting with "subs_" marks subscription VIP and asks the helper for subscription info using
     * the purchase token. Other ids mark nothing, but resultOk is still set and the page still
     * leaves.
     */
    public final void onPurchaseHandled(Purchase purchase) {
        if (!CollectionUtils.isEmpty(purchase.getProducts())) {
            String productId = purchase.getProducts().get(0);
            if (SubscribeBean.isPermanentProduct(productId)) {
                TokenRequest.markPermanentVip();
            } else if (productId != null && productId.startsWith("subs_")) {
                TokenRequest.markSubscribeVip();
                GoogleBillingHelper.SingletonHolder.INSTANCE.requestSubscribeInfo(productId, purchase.getPurchaseToken());
            }
        }
        resultOk = true;
        if (launchedFromPay) {
            RouterFacade.getInstance().build("/preview/Preview")
                    .withTransition(0, 0)
                    .navigation(H5GoogleBillingActivity.this);
        } else {
            finish();
        }
    }

    /**
     * Records page entry with "unKnown" when fromSource is empty and adds cam_name only when
     * known. VIP users are counted under a separate event name.
     */
    public final void trackBuyPageEnter(String camName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("enter", TextUtils.isEmpty(fromSource) ? "unKnown" : fromSource);
        map.put("cam_key", camKey);
        if (!TextUtils.isEmpty(camName)) {
            map.put("cam_name", camName);
        }
        if (TokenRequest.isVip()) {
            Analytics.onEvent("buy_page_enter_vip", map);
        } else {
            Analytics.onEvent("buy_page_enter", map);
        }
    }

    /**
     * Adds cam_key and cam_name only when they are non-empty, so early results may lack the name
     * if the database lookup is still running.
     */
    public final void trackSubscribeResult(String status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        if (!TextUtils.isEmpty(camKey)) {
            map.put("cam_key", camKey);
        }
        if (!TextUtils.isEmpty(camName)) {
            map.put("cam_name", camName);
        }
        Analytics.onEvent("buy_page_subscribe_result", map);
    }

    /**
     * An existing VIP just gets a toast. Offline users get a no-network toast without a dialog.
     * Otherwise a loading dialog is shown and a RestorePurchaseTask runs through the helper,
     * reporting to a RestoreCallback that holds this page weakly.
     */
    public final void restoreVip() {
        if (TokenRequest.isVip()) {
            ToastUtils.showWithDuration(getString(com.renvizo.main.R.string.common_vip_already), Toast.LENGTH_LONG);
            return;
        }

        if (!NetworkUtils.isConnected()) {
            ToastUtils.showWithDuration(getString(com.renvizo.common.R.string.common_no_net), Toast.LENGTH_LONG);
        } else {
            loadingDialog = new CommonLoadingDialog();
            loadingDialog.setTips("");
            loadingDialog.show(getSupportFragmentManager(), "loading");

            GoogleBillingHelper googleBillingHelper = GoogleBillingHelper.SingletonHolder.INSTANCE;
            RestoreCallback callback = new RestoreCallback();
            callback.activityRef = new WeakReference<>(this);
            googleBillingHelper.runWithBillingClient(new RestorePurchaseTask(googleBillingHelper, callback), false);
        }
    }

    public final void dismissLoading() {
        // Clears pending loadingHandler callbacks before dismissing. The dialog is dismissed only
        // if it is still attached, so repeated calls do nothing.
        loadingHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public final void finish() {
        Logger.i(TAG, "finish mResultOk = " + resultOk, null);
        // The result must be set before super.finish for the caller to receive RESULT_OK.
        if (resultOk) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
        // A startup entry exits with the slide-down animation instead of the default one.
        if (startupEnter) {
            overridePendingTransition(0, com.renvizo.base.R.anim.kapi_slide_up_down);
        }
    }

    /**
     * Static, with a weak reference, so a slow restore query does not keep the activity alive.
     * Each callback returns early if the page is gone, finishing or destroyed, so no UI is touched
     * after it closes.
     */
    public static final class RestoreCallback implements GoogleBillingHelper.QueryCallback {

        public WeakReference<H5GoogleBillingActivity> activityRef;

        @Override
        public final void onFailure() {
            H5GoogleBillingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            activity.dismissLoading();
            ToastUtils.show(activity.getString(com.renvizo.common.R.string.common_restore_vip_failed));
        }

        @Override
        public final void onSuccess(GoogleBillingHelper.PurchaseInfo purchaseInfo) {
            H5GoogleBillingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            activity.dismissLoading();
            // A null info or a null purchase both mean nothing was found to restore. Otherwise the
            // purchase is handled first, which finishes or navigates, and the success toast
            // follows.
            if (purchaseInfo == null) {
                ToastUtils.show(activity.getString(com.renvizo.common.R.string.common_restore_vip_no_subs));
            } else {
                Purchase purchase = purchaseInfo.purchase;
                if (purchase == null) {
                    ToastUtils.show(activity.getString(com.renvizo.common.R.string.common_restore_vip_no_subs));
                } else {
                    activity.onPurchaseHandled(purchase);
                    ToastUtils.show(activity.getString(com.renvizo.common.R.string.common_restore_vip_success));
                }
            }
        }
    }
}
