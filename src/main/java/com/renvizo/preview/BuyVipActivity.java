/*
 * Runs the VIP purchase screen. It shows a banner of VIP rights loaded from remote config, a
 * horizontal list of plans, and a pay button that works only once the agreement is ticked and the
 * user is logged in. Pressing pay either reuses an order cached on disk within the last 30 seconds
 * or requests a new one through BuyVipViewModel. WeChat Pay results arrive on the "wx_pay_event"
 * LiveDataBus channel and start order polling. The view model reports back through three LiveData
 * streams: the plan list, a confirmed subscription (which marks the user VIP, notifies
 * PayListeners and closes the page) and a pay state that ends the attempt. The resultOk flag
 * decides whether finish() hands RESULT_OK to the caller.
 */
package com.renvizo.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.CommonLoadingDialog;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.bean.VipInfoBean;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.UserInfoBean;
import com.renvizo.network.service.ConfigService;
import com.renvizo.preview.adapter.VipAdapter;
import com.renvizo.preview.adapter.VipInfoAdapter;
import com.renvizo.preview.bean.OrderBean;
import com.renvizo.preview.viewmodel.BuyVipViewModel;
import com.renvizo.preview.viewmodel.OrderConsumer;
import com.renvizo.preview.viewmodel.OrderErrorConsumer;
import com.renvizo.preview.viewmodel.OrderQueryRunnable;
import com.renvizo.preview.viewmodel.SubscribeInfoConsumer;
import com.renvizo.preview.viewmodel.SubscribeInfoErrorConsumer;
import com.sensetime.login.KLoginUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.indicator.base.IIndicator;

import config.WebUrls;
import applog.AppLogger;
import callback.ListenerRegistry;
import callback.PayListener;
import wxpay.WxPayResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Route(path = "/preview/VIP_BUY")
public class BuyVipActivity extends BaseFullActivity {
    /**
     * Index of the plan whose price is shown whenever a new plan list arrives.
     */
    public static final int DEFAULT_POSITION = 0;
    /**
     * The same instance is handed to vipAdapter.items, so clearing and refilling this list changes
     * what the adapter shows.
     */
    public final ArrayList<SubscribeBean> subscribeList = new ArrayList<>();
    public VipAdapter vipAdapter;
    public BannerViewPager<VipInfoBean> bannerView;
    public List<VipInfoBean> vipInfos;
    public TextView payButton;
    public TextView payAgreementText;
    public RecyclerView menuList;
    public ImageView agreeCheck;
    public BuyVipViewModel viewModel;
    /**
     * Toggled by the agreement checkbox; while false, pay only shakes the agreement row.
     */
    public boolean agreeChecked;
    public View agreementLayout;
    public View privacyLayout;
    /**
     * Set on WeChat success, on a confirmed subscription and when a login check starts; finish()
     * then returns RESULT_OK.
     */
    public boolean resultOk;
    public CommonLoadingDialog loadingDialog;
    /**
     * Blocks a second order while one is in flight; it is set when pay passes all checks and
     * cleared only by a payStateLiveData update.
     */
    public boolean purchasing;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Carries only the delayed loading-dialog task, which pay-state updates and onPause cancel
     * with removeCallbacksAndMessages(null).
     */
    public final Handler handler = new Handler();
    /**
     * Taken from the "key_from" extra; "unKnown" is logged when it is absent or empty, and
     * "setting" changes how checkVipAfterLogin reacts.
     */
    public String fromSource;

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_buy_vip;
    }

    @Override
    public final void initView() {
        viewModel = getViewModel(BuyVipViewModel.class);
        payAgreementText = findViewById(R.id.tvPayAgreement);
        bannerView = findViewById(R.id.banner_view);
        payButton = findViewById(R.id.tvPay);
        menuList = findViewById(R.id.rvMenuList);
        agreeCheck = findViewById(R.id.ivAgree);
        agreementLayout = findViewById(R.id.layoutAgreement);
        privacyLayout = findViewById(R.id.layoutPrivacy);
        SpannableStringBuilder payAgreementBuilder = new SpannableStringBuilder();
        final String fullAgree = getString(R.string.preview_pay_agreement);
        final String agree2 = getString(R.string.preview_pay_agreement2);
        payAgreementBuilder.append(fullAgree);

        // Assumes agree2 occurs inside fullAgree; indexOf would return -1 otherwise and setSpan
        // would reject the range.
        final int offset = fullAgree.indexOf(agree2);
        payAgreementBuilder.setSpan(new AgreementSpan(this), offset, offset + agree2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        payAgreementText.setText(payAgreementBuilder);
        // LinkMovementMethod lets taps reach the clickable span; without it the text ignores
        // clicks.
        payAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        menuList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        vipAdapter = new VipAdapter();
        vipAdapter.items = subscribeList;
        vipAdapter.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vipAdapter.unselectedColor = Color.parseColor("#808080");
        menuList.setAdapter(vipAdapter);
        menuList.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Computed once per decoration, so every plan item gets the same 14.8 dp gap on its
            // right.
            private final int rightMargin  = DensityUtils.dp2px(BuyVipActivity.this, 14.8f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right = rightMargin;
            }
        });
        Lifecycle lifecycle = getLifecycle();
        // The banner is registered as a lifecycle observer and is also given the lifecycle
        // directly.
        lifecycle.addObserver(bannerView);
        bannerView.lifecycle = lifecycle;
        VipInfoAdapter vipInfoAdapter = new VipInfoAdapter();
        vipInfoAdapter.offset = 0;
        bannerView.adapter = vipInfoAdapter;
        Resources resources = getResources();
        bannerView.bannerManager.getBannerOptions().j = 8;
        bannerView.bannerManager.getBannerOptions().indicatorOptions.setSlideMode(4);
        // indicator style
        bannerView.bannerManager.getBannerOptions().indicatorOptions.setIndicatorStyle(2);
        bannerView.bannerManager.getBannerOptions().indicatorOptions.setSliderHeight(DensityUtils.dp2px(this, 4.2f));
        bannerView.bannerManager.getBannerOptions().indicatorOptions.setSliderGap(DensityUtils.dp2px(this, 4.2f));
        // The two widths, 4.2 dp then 12.8 dp, are the normal and checked slider widths.
        bannerView.bannerManager.getBannerOptions().indicatorOptions.setSliderWidth(DensityUtils.dp2px(this, 4.2f), DensityUtils.dp2px(this, 12.8f));
        // indicator slider color
        bannerView.bannerManager.getBannerOptions().indicatorOptions.setSliderColor(Color.parseColor("#90ffffff"), resources.getColor(R.color.common_white));
        // indicator
        IIndicator indicator = (IIndicator) findViewById(R.id.indicator_view);
        // The indicator is attached only when the found view implements IIndicator; a null lookup
        // also fails instanceof, so it is skipped.
        if (indicator instanceof View) {
            bannerView.c = true;
            bannerView.indicatorView = indicator;
        }
        bannerView.bannerManager.getBannerOptions().b = true;
        bannerView.bannerManager.getBannerOptions().c = false;
        if (bannerView.bannerManager.getBannerOptions().c) {
            bannerView.bannerManager.getBannerOptions().b = true;
        }
        bannerView.onPageClickListener = new BannerClickListener();
        // VIP rights config
        Disposable disposable = NetworkHolder.Holder.INSTANCE.getService(ConfigService.class)
                .requestConfig("Android_Vip_Rights", "Android_Vip_Rights")
                .map(new VipRightsConfigMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VipRightsConsumer(this), new VipRightsErrorConsumer());
        disposables.add(disposable);
        // subscribeList is still empty here, so the pay button and agreement row start invisible
        // until plans arrive.
        updatePayVisibility();
        Bundle arguments = getIntent().getExtras();
        if (null != arguments) {
            fromSource = arguments.getString("key_from");
        }
        HashMap<String, Object> enterProp = new HashMap<>();
        enterProp.put("source", TextUtils.isEmpty(fromSource) ? "unKnown" : fromSource);
        // For example, an intent without "key_from" logs buy_page_enter with source "unKnown".
        AppLogger.trackEvent("buy_page_enter", enterProp);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListener() {
        LiveDataBus.Holder.INSTANCE.getChannel("wx_pay_event").observe(this, value -> {
            // The cast assumes every value on this channel is a WxPayResult.
            WxPayResult payEvent = (WxPayResult) value;
            int code = payEvent.resp.errCode;
            String tips = "";
            switch (code) {
                case BaseResp.ErrCode.ERR_OK:
                    BuyVipViewModel vm = viewModel;
                    // Polling starts only when both a pending order and a selected plan exist; it
                    // resets the check counter and timestamp, then queries the order status after
                    // 200 ms.
                    if (vm.preOrder != null && vm.selectedSubscribe != null) {
                        vm.checkCount = 0;
                        vm.lastActionTime = SystemClock.elapsedRealtime();
                        String orderNum = vm.preOrder.mOrderNum;
                        vm.mainHandler.postDelayed(new OrderQueryRunnable(vm, orderNum), 200L);
                    } else {
                        AppLogger.logError("BuyVipViewModel", "mOrderBean == null", null);
                        ToastUtils.show(AppUtils.getApp().getString(R.string.preview_buy_unexpected_error), Toast.LENGTH_SHORT);
                    }
                    // Set even when the order was missing, so closing still reports RESULT_OK.
                    resultOk = true;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    tips = getString(com.sensetime.pay.R.string.errcode_cancel);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    tips = getString(com.sensetime.pay.R.string.errcode_deny);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    tips = getString(com.sensetime.pay.R.string.errcode_unsupported);
                    break;
            }
            // ERR_OK and any code not listed leave tips empty, so no toast is shown.
            if (!TextUtils.isEmpty(tips)) {
                ToastUtils.show(tips, Toast.LENGTH_SHORT);
            }
        });
        agreeCheck.setOnClickListener(v -> {
            agreeChecked = !agreeChecked;
            if (agreeChecked) {
                agreeCheck.setImageResource(com.renvizo.common.R.drawable.common_user_checked);
            } else {
                agreeCheck.setImageResource(com.renvizo.common.R.drawable.common_user_unchecked);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            finish();
        });
        // The checks run in a fixed order: repeat click, network, agreement, login, purchase in
        // flight. The purchasing flag and loading-dialog task are set only after all of them pass.
        payButton.setOnClickListener(v -> {
            if (ClickUtils.isRepeatClick(v.getId())) {
                return;
            }
            if (!NetworkUtils.isNetworkConnected()) {
                return;
            }
            if (!agreeChecked) {
                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.preview_no_agree);
                agreementLayout.startAnimation(shakeAnim);
                return;
            }
            if (!KLoginUtils.isLogin()) {
                KLoginUtils.login(this);
                // Once the login screen returns and this page resumes, checkVipAfterLogin closes
                // it if the user already has VIP.
                KLoginUtils.postResumeAction(this, () -> checkVipAfterLogin());
                return;
            }
            if (purchasing) {
                return;
            }
            // Any earlier dialog task is cancelled first, so the loading dialog appears only if
            // the purchase takes longer than 800 ms.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new LoadingDialogRunnable(this), 800L);
            purchasing = true;
            final SubscribeBean bean;
            List<SubscribeBean> items = vipAdapter.items;
            // An empty list or an out-of-range selection counts as no plan; for example,
            // selectedPosition 3 with three plans gives null.
            if (AppUtils.isListEmpty(items) || vipAdapter.selectedPosition >= items.size()) {
                bean = null;
            } else {
                bean = items.get(vipAdapter.selectedPosition);
            }
            if (bean == null) {
                ToastUtils.show(getString(R.string.preview_pre_buy_error), Toast.LENGTH_SHORT);
                handler.removeCallbacksAndMessages(null);
                return;
            }
            BuyVipViewModel vm = viewModel;
            long businessId = bean.mBusinessId;
            // One boxed zero serves as both orderPayType and orderBuss in the order request.
            Long zero = 0L;
            if (businessId < 0L) {
                AppLogger.logError("BuyVipViewModel", "invalied id", null);
                return;
            }
            // Stored in the view model, where the WeChat success handler checks it before polling.
            vm.selectedSubscribe = bean;
            // reuse a cached order that was signed within the last 30 seconds
            OrderBean cachedOrder = null;
            File cacheFile = BuyVipViewModel.getConfigFile(bean);
            // A cache file of 16 bytes or less counts as empty and forces a new order request.
            if (cacheFile.exists() && cacheFile.length() > 16L) {
                // The key joins business id and price; for example, id 5 at price 19.9 gives
                // "sign_update_time_5_19.9".
                String timeKey = "sign_update_time_" + bean.mBusinessId + "_" + bean.mCurrentPrice;
                long updateTime = vm.spUtils.sharedPreferences.getLong(timeKey, 0L);
                // The stored time is compared against elapsedRealtime; for example, stored 100000
                // and now 125000 differ by 25000 ms, under 30000, so the cache is reused.
                if (Math.abs(SystemClock.elapsedRealtime() - updateTime) < 30000L) {
                    String json = FileUtils.readString(cacheFile, "utf-8");
                    try {
                        // A parse failure is logged and leaves cachedOrder null, which falls
                        // through to a new order request.
                        cachedOrder = vm.gson.fromJson(json, OrderBean.class);
                    } catch (Exception e) {
                        AppLogger.logError("BuyVipViewModel", "parse config failed", null);
                    }
                }
            }
            if (cachedOrder != null) {
                AppLogger.logInfo("BuyVipViewModel", "use cache config");
                vm.pay(cachedOrder);
            } else {
                HashMap<String, Long> params = new HashMap<>();
                params.put("orderPayType", zero);
                params.put("orderBuss", zero);
                params.put("bussId", businessId);
                // OrderConsumer receives the selected plan and its id; the disposable is tracked
                // by the view model, not by this activity.
                Disposable disposable = vm.buyVipService.requestOrder(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new OrderConsumer(vm, bean, businessId), new OrderErrorConsumer(vm));
                vm.disposables.add(disposable);
            }
        });
        viewModel.subscribeListLiveData.observe(this, list -> {
            // Clearing first means a new list replaces the old plans rather than being appended to
            // them.
            if (subscribeList != list) {
                subscribeList.clear();
            }
            subscribeList.addAll(list);
            updatePayVisibility();
            // Assumes the delivered list is not empty, since get(DEFAULT_POSITION) would throw
            // otherwise.
            showPayPrice(list.get(DEFAULT_POSITION).mCurrentPrice);
            vipAdapter.notifyDataSetChanged();
        });
        viewModel.subscribeLiveData.observe(this, subscribeBean -> {
            // A confirmed subscription marks the user VIP locally, closes the page with RESULT_OK,
            // notifies pay listeners, shows a toast and logs the purchase.
            resultOk = true;
            try {
                // A storage failure is logged and does not stop the rest of this callback.
                TokenRequest.vipLevel = 1;
                TokenRequest.initStorage();
                TokenRequest.storage.putString("key_vip2", "1");
            } catch (Exception e) {
                AppLogger.logError("TokenRequest", "setVipLevel ", e);
            }
            // Called before the notifications below; finish() only requests closing, so the rest
            // of this callback still runs.
            finish();
            int productPrice = 0;
            try {
                String price = subscribeBean.mCurrentPrice;
                // The price string is rounded to whole units, so "19.9" becomes 20; a non-numeric
                // price leaves 0.
                productPrice = (int) Math.round(Double.parseDouble(price));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            ListenerRegistry listenerRegistry = ListenerRegistry.Holder.INSTANCE;
            final String productName = subscribeBean.mName;
            // Every PayListener registered in ListenerRegistry gets the plan name, product id and
            // rounded price.
            for (PayListener listener : (ArrayList<PayListener>) listenerRegistry.listeners) {
                listener.onPaySuccess(productName, subscribeBean.mProductId, productPrice);
            }
            ToastUtils.show(AppUtils.getApp().getString(R.string.errcode_success), Toast.LENGTH_SHORT);
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("price", subscribeBean.mCurrentPrice);
            prop.put("price_str", "price_" + subscribeBean.mCurrentPrice);
            prop.put("business_id", subscribeBean.mBusinessId);
            prop.put("source", TextUtils.isEmpty(fromSource) ? "unKnown" : fromSource);
            AppLogger.trackEvent("vip_pay_vip", prop);
        });
        viewModel.payStateLiveData.observe(this, result -> {
            // Any pay-state update ends the attempt: it clears purchasing, cancels a pending
            // dialog task and dismisses a dialog that is showing.
            purchasing = false;
            handler.removeCallbacksAndMessages(null);
            if (loadingDialog != null) {
                // A dialog that is not added keeps its reference, since only an added dialog is
                // dismissed and nulled.
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        vipAdapter.setOnItemClickListener((position, v) -> {
            // A tap only updates the price label; which plan pay uses comes from the adapter's
            // selectedPosition.
            if (position >= subscribeList.size()) {
                return;
            }
            showPayPrice(subscribeList.get(position).mCurrentPrice);
        });
        findViewById(R.id.tvPrivacy).setOnClickListener(v -> {
            if (ClickUtils.isRepeatClick(v.getId())) {
                return;
            }
            // Opens the shared web view route with the privacy policy title and URL, sliding in
            // from the right.
            ARouter.getInstance().build("/main/webView")
                    .withString("web_title", getString(com.renvizo.base.R.string.preview_privacy_policy))
                    .withString("web_url", WebUrls.privacyPolicyUrl)
                    .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out)
                    .navigation(this);
        });
        findViewById(R.id.tvUserAgreement).setOnClickListener(v -> {
            if (ClickUtils.isRepeatClick(v.getId())) {
                return;
            }
            // Same web view route as the privacy link, loaded with the user agreement title and
            // URL.
            ARouter.getInstance().build("/main/webView")
                    .withString("web_title", getString(com.renvizo.base.R.string.preview_user_agreement))
                    .withString("web_url", WebUrls.userAgreementUrl)
                    .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out)
                    .navigation(BuyVipActivity.this);
        });
        // When offline, shows a toast, hides the purchase controls and skips the plan request.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(getString(R.string.preview_no_net), Toast.LENGTH_SHORT);
            agreementLayout.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            privacyLayout.setVisibility(View.GONE);
            return;
        }
        BuyVipViewModel vm = viewModel;
        // Requests the plan list off the main thread; the view model's disposables track it.
        Disposable disposable = vm.buyVipService.requestSubscribeInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscribeInfoConsumer(vm), new SubscribeInfoErrorConsumer());
        vm.disposables.add(disposable);
    }

    public final void checkVipAfterLogin() {
        // resultOk is set before the request, so any later finish() reports RESULT_OK. The page
        // closes when the user is VIP and did not come from "setting", or is a forever VIP; an
        // unsuccessful response or an error, which goes to UserInfoErrorConsumer, leaves it open.
        resultOk = true;
        Disposable disposable = TokenRequest.getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfoBeanHttpResponse -> {
                if (userInfoBeanHttpResponse.isSuccess()) {
                    UserInfoBean userInfo = userInfoBeanHttpResponse.getData();
                    if (userInfo.isVip() && !"setting".equals(fromSource)) {
                        AppLogger.logInfo("BuyVipActivity", "login success, vip and not setting source");
                        finish();
                    } else if (userInfo.isForeverVip()) {
                        AppLogger.logInfo("BuyVipActivity", "login success, forever vip");
                        finish();
                    }
                }
            }, new UserInfoErrorConsumer());
        disposables.add(disposable);
    }

    public final void updatePayVisibility() {
        // INVISIBLE hides the controls but keeps their layout space.
        if (AppUtils.isListEmpty(subscribeList)) {
            payButton.setVisibility(View.INVISIBLE);
            agreementLayout.setVisibility(View.INVISIBLE);
        } else {
            payButton.setVisibility(View.VISIBLE);
            agreementLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showPayPrice(String price) {
        // For example, "19.9" becomes "￥19.9", which is put into the pay-unlock string.
        String payPrice = "￥";
        payPrice = payPrice + price;
        payButton.setText(String.format(getString(R.string.preview_pay_unlock_us), payPrice));
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 with RESULT_OK runs the same VIP check as the post-login resume action.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            checkVipAfterLogin();
        }
    }

    @Override
    public final void finish() {
        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("finish mResultOk = "), resultOk, "BuyVipActivity");
        // Without success the result is left unset, so the caller gets Android's default
        // RESULT_CANCELED.
        if (resultOk) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels only the requests this activity added; requests made through the view model are
        // held in its own disposables.
        disposables.dispose();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleanup runs only when the page is finishing; a plain pause keeps the pending task and
        // the dialog.
        if (isFinishing()) {
            handler.removeCallbacksAndMessages(null);
            if (loadingDialog != null) {
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }
    }
}
