/*
 * Shows a subscription purchase page, or a VIP status page when the user already has VIP, and runs
 * purchases and restores through the shared GoogleBillingManager singleton. initViews sets
 * needsSubscribe, builds the list, banners and VIP status view, stores the effect and source on
 * the manager, and requests the device list. setupListeners relies on the views, adapter and view
 * model that initViews creates: it wires clicks, observes the view model's subscription list and
 * per-product details, registers purchaseListener with the manager and requests subscription info.
 * A completed purchase or restore goes through onPurchaseCompleted, which sets VIP flags, marks
 * resultOk and finishes, so finish reports RESULT_OK.
 */
package com.sensetime.oversea;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.r_2;
import com.bumptech.glide.manager.g_2;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.CommonLoadingDialog;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.bean.SubscribeListBean;
import com.renvizo.common.widget.MakaBannerViewPager;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.VipFilterBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.service.ThemeService;
import com.sensetime.library.oversea.R;
import com.sensetime.oversea.adapter.VipAdapter;
import com.sensetime.oversea.adapter.VipIconAdapter;
import com.sensetime.oversea.adapter.VipInfoAdapter;
import com.sensetime.oversea.viewmodel.GooglePayViewModel;
import com.sensetime.oversea.viewmodel.SubscribeInfoConsumer;
import com.zhpan.bannerview.BannerViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import analytics.EventTracker;
import billing.GoogleBillingManager;
import billing.PriceUtils;
import billing.RestorePurchaseTask;
import config.WebUrls;
import listener.OnItemClickListener;
import net.RetrofitClient;
import rights.VipRightsItem;
import rx.ErrorConsumer;
import utils.ClickUtils;
import utils.DensityUtils;
import utils.NetworkUtils;
import utils.ToastUtils;

public class GoogleBillingActivity extends BaseFullActivity {
    public static final int DEFAULT_CODE = 0;

    /**
     * The same list object is handed to VipAdapter in initViews, so it is filled in place and the
     * adapter is notified, never replaced.
     */
    public final ArrayList<SubscribeBean> subscribeBeans = new ArrayList<>();
    /**
     * Holds subscriptions owned by the activity (device list, theme lookup) and is disposed in
     * onDestroy; the subscription-info request goes into the view model's own container instead.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public List<VipFilterBean> vipFilters;
    public boolean iconBannerTouched;

    public RecyclerView recyclerView;
    public VipAdapter vipAdapter;
    public GooglePayViewModel viewModel;

    public CommonLoadingDialog loadingDialog;

    public View privacyLayout;
    public ViewGroup vipRightsLayout;
    public MakaBannerViewPager<VipFilterBean> iconBanner;
    public BannerViewPager<VipFilterBean> topBanner;
    public TextView restoreVipView;

    public long pageStartTime;
    public String effectId, effectName;
    public String fromSource;

    public boolean resultOk;
    /**
     * Its pending callbacks are cleared in dismissLoading; pendingHandler below is cleared
     * separately when the activity is finishing.
     */
    public final Handler handler = new Handler();


    /**
     * 是否需要进入购买页
     */
    public boolean needsSubscribe = false;
    public final Handler pendingHandler = new Handler();
    /**
     * Registered with the manager in setupListeners (once, guarded by contains) and removed in
     * onPause when finishing, so results arriving after the page closes do not reach it.
     */
    public final GoogleBillingManager.PurchaseListener purchaseListener = new GoogleBillingManager.PurchaseListener() {
        @Override
        public final void onPurchaseResult(Purchase purchase, BillingResult billingResult) {
            // Failure path, taken when a result is present and its a field is nonzero. A purchase
            // in state 2 (pending in the Play Billing library) is still tracked and shown as
            // pending; any other state shows the failed toast.
            if (billingResult != null && billingResult.a != 0) {
                r_2.h("GoogleBillingActivity", "handlePurchase getResponseCode = " + billingResult.a, null);
                if (purchase.getPurchaseState() == 2) {
                    r_2.h("GoogleBillingActivity", "handlePurchase UNSPECIFIED_STATE", null);
                    trackSubscribeStatus("pending");
                    ToastUtils.show(getString(com.renvizo.common.R.string.common_purchase_pending));
                } else {
                    ToastUtils.show(getString(com.renvizo.common.R.string.common_purchase_failed));
                }
            } else if (purchase.getPurchaseState() == 0) {
                r_2.h("GoogleBillingActivity", "handlePurchase UNSPECIFIED_STATE", null);
                trackSubscribeStatus("unspecified_state");
                ToastUtils.show(getString(com.renvizo.common.R.string.common_purchase_failed));
            } else if (purchase.getPurchaseState() == 2) {
                r_2.h("GoogleBillingActivity", "handlePurchase PURCHASED", null);
                trackSubscribeStatus("pending");
                ToastUtils.show(getString(com.renvizo.common.R.string.common_purchase_pending));
            } else {
                r_2.e("GoogleBillingActivity", "handlePurchase getPurchaseState = " + purchase.getPurchaseState(), null);
                if (billingResult != null) {
                    ToastUtils.show(getString(com.renvizo.common.R.string.common_purchase_success));
                }
                onPurchaseCompleted(purchase);
            }
        }

        @Override
        public final void onNoGoogleService() {
            //未安装谷歌服务
            r_2.e("GoogleBillingActivity", "onNoGoogleService", null);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    };

    @Override
    public final void finish() {
        r_2.l("finish mResultOk = " + resultOk, "GoogleBillingActivity");
        if (resultOk) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.oversea_activity_pay;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void setupListeners() {
        GoogleBillingManager manager = GoogleBillingManager.Holder.INSTANCE;
        manager.enterTime = System.currentTimeMillis();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                finish();
            }
        });
        // Checks run in order: users who are already VIP are told so and stopped, then the network
        // is checked. Only then is a loading dialog shown and a restore queued.
        restoreVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TokenRequest.isVip()) {
                    ToastUtils.showWithDuration(getString(com.renvizo.main.R.string.common_vip_already), Toast.LENGTH_LONG);
                    return;
                }
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showWithDuration(getString(com.renvizo.common.R.string.common_no_net), Toast.LENGTH_LONG);
                    return;
                }

                // Kept in the field so dismissLoading, onNoGoogleService or the restore callback
                // can close this same dialog.
                loadingDialog = new CommonLoadingDialog();
                loadingDialog.setMessage("");
                loadingDialog.show(getSupportFragmentManager(), "loading");

                GoogleBillingManager manager = GoogleBillingManager.Holder.INSTANCE;
                // The callback holds the activity only weakly, so a restore that finishes late
                // does not keep a destroyed activity alive.
                WeakReference<GoogleBillingActivity> weakReference = new WeakReference<>(GoogleBillingActivity.this);
                OnRestorePurchaseCallback callback = new OnRestorePurchaseCallback();
                callback.activityRef = weakReference;
                manager.executeWhenConnected(new RestorePurchaseTask(manager, callback), false);
            }
        });
        viewModel.subscribeData.observe(this, new Observer<SubscribeListBean>() {
            @Override
            public void onChanged(SubscribeListBean data) {
                // A null value only logs; the rights list and the product list are left as they
                // were.
                if (data == null) {
                    r_2.g("The subscribeData is null!");
                    return;
                }
                String text = data.getPaymentInstructions();
                // Rights rows are built only on the purchase page; on the VIP status page
                // vipRightsLayout is not populated or shown.
                if (needsSubscribe) {
                    ArrayList<VipRightsItem> rights;
                    if (text != null) {
                        // Each non-empty line becomes one row. One leading "##" is dropped, then
                        // the line is split on "##": the last piece is the first constructor
                        // argument and the first piece the second. Example: "##Unlock##all"
                        // becomes "Unlock##all", then ["Unlock","all"], so
                        // VipRightsItem("all","Unlock"). A line with no "##" gives ("", line).
                        String[] brkStrs = text.split("\n");
                        rights = new ArrayList<>(brkStrs.length);
                        for (String s : brkStrs) {
                            if (!s.isEmpty()) {
                                if (s.startsWith("##"))
                                    s = s.replaceFirst("##", "");
                                String[] splits = s.split("##");
                                int len = splits.length;
                                if (len > 1) {
                                    rights.add(new VipRightsItem(splits[len - 1], splits[0]));
                                } else {
                                    rights.add(new VipRightsItem("", splits[0]));
                                }
                            }
                        }
                    } else {
                        // With no instructions from the server, two built-in rows from string
                        // resources are used.
                        rights = new ArrayList<>(2);
                        rights.add(new VipRightsItem(getString(com.renvizo.common.R.string.pay_ui_unlock_all), getString(com.renvizo.common.R.string.pay_ui_unlock_all_vintage_cameras)));
                        rights.add(new VipRightsItem(getString(com.renvizo.common.R.string.pay_ui_personalize), getString(com.renvizo.common.R.string.pay_ui_personalize_cameras_display)));
                    }
                    LayoutInflater inflater = getLayoutInflater();
                    int i = 0;
                    for (VipRightsItem r : rights) {
                        // Inflated with vipRightsLayout as the parent but not attached, so the
                        // margin layout params exist and can be set before addView below.
                        View vipItem = inflater.inflate(com.renvizo.common.R.layout.common_item_vip_rights, vipRightsLayout, false);
                        TextView rightsItemView = vipItem.findViewById(com.renvizo.common.R.id.tvRights);
                        String originText = r.getOriginText();
                        String keyText = r.getLightText();
                        rightsItemView.setText(originText);
                        ViewGroup.LayoutParams layoutParams = vipItem.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DensityUtils.dp2px(GoogleBillingActivity.this, i == 0 ? 8.5f : 4.25f);
                        }
                        // The text is keyText followed by originText, and the click span covers
                        // only the keyText prefix, from index 0 to keyText.length(). An empty
                        // keyText gives a zero-length span.
                        SpannableStringBuilder spannable = new SpannableStringBuilder();
                        spannable.append(keyText)
                                .append(originText);
                        int btIdx = 0, btLen = keyText.length();
                        VipRightsClickSpan span = new VipRightsClickSpan(GoogleBillingActivity.this);
                        spannable.setSpan(span, btIdx, btLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        rightsItemView.setText(spannable);
                        // LinkMovementMethod is needed for the click span to receive taps.
                        rightsItemView.setMovementMethod(LinkMovementMethod.getInstance());
                        vipRightsLayout.addView(vipItem);
                        i++;
                    }
                    vipRightsLayout.setVisibility(View.VISIBLE);
                }
                List<SubscribeBean> list = data.getSkus();
                // Clearing is skipped when the delivered list is this very object.
                if (subscribeBeans != list) {
                    subscribeBeans.clear();
                }
                subscribeBeans.addAll(list);
                g_2.Y(subscribeBeans);
                // A full refresh is used because the whole list may have changed; price fields are
                // filled in later, item by item, by the product-details observer.
                vipAdapter.notifyDataSetChanged();
            }
        });
        viewModel.productDetailsData.observe(this, new Observer<ProductDetails>() {
            @Override
            public void onChanged(ProductDetails item) {
                // item.c is used as the key in the adapter's productDetailsMap and matched against
                // each bean's mProductId. The loop stops at the first match, so only one row is
                // updated per delivery.
                String productId = item.c;
                vipAdapter.productDetailsMap.put(productId, item);
                List<SubscribeBean> adapterList = vipAdapter.subscribeList;
                if (adapterList != null) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        SubscribeBean bean = adapterList.get(i);
                        if (productId.equals(bean.mProductId)) {
                            List<ProductDetails.SubscriptionOfferDetails> offers = item.i;
                            // Defaults used when no offer data is found: the price shows "--" and,
                            // since currencySymbol stays null, mGoogleOriginPrice is left
                            // unchanged.
                            String price = "--";
                            long priceMicros = -1L;
                            String currencySymbol = null;
                            if (!g_2.Y(offers)) {
                                // Only the first offer and its first pricing phase are read.
                                List<ProductDetails.PricingPhase> phases = offers.get(0).b.a;
                                if (!g_2.Y(phases)) {
                                    ProductDetails.PricingPhase phase = phases.get(0);
                                    priceMicros = phase.b;
                                    String currencyCode = phase.c;
                                    String billingPeriod = phase.d;
                                    r_2.d("priceAmountMicros = " + priceMicros + ", getPriceCurrencyCode= " + currencyCode
                                            + ",getBillingPeriod " + billingPeriod);
                                    //按订阅周期换算每日价格
                                    int days = 1;
                                    // Period codes follow ISO 8601 durations and map to
                                    // approximate day counts; any other code keeps days at 1, so
                                    // the daily figure equals the full phase price.
                                    switch (billingPeriod) {
                                        case "P1M":
                                            days = 30;
                                            break;
                                        case "P1W":
                                            days = 7;
                                            break;
                                        case "P1Y":
                                            days = 365;
                                            break;
                                        case "P3M":
                                            days = 90;
                                            break;
                                        case "P6M":
                                            days = 180;
                                            break;
                                        default:
                                            break;
                                    }
                                    price = phase.a;
                                    currencySymbol = PriceUtils.getCurrencySymbol(price, currencyCode);
                                    // The daily figure is priceMicros divided by days. Example:
                                    // P1M with priceMicros 9,990,000 passes 333,000 to
                                    // formatPrice, and "/Day" is appended.
                                    bean.mBottomDesc = PriceUtils.formatPrice(currencySymbol, (float) priceMicros / days) + "/Day";
                                }
                            } else if (item.getOneTimePurchaseOfferDetails() != null) {
                                ProductDetails.OneTimePurchaseOfferDetails offerDetails = item.getOneTimePurchaseOfferDetails();
                                price = offerDetails.a;
                                String currencyCode = offerDetails.c;
                                currencySymbol = PriceUtils.getCurrencySymbol(price, currencyCode);
                                r_2.d("priceAmountMicros = -1, getPriceCurrencyCode= " + currencyCode);
                                priceMicros = offerDetails.b;
                            }
                            if (currencySymbol != null) {
                                float discount = bean.mDiscount;
                                // The original price is the current price divided by the bean's
                                // discount, and a discount of 0 counts as 1 so the division is
                                // defined. Example: 5,000,000 micros with discount 0.5 gives
                                // 10,000,000; with discount 0 it stays 5,000,000.
                                bean.mGoogleOriginPrice = PriceUtils.formatPrice(currencySymbol, priceMicros / (discount == 0.0f ? 1.0f : discount));
                            }
                            bean.mGooglePrice = price;
                            // Only the matched row is rebound; change animations were turned off
                            // in initViews, so the update does not flicker.
                            vipAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                SubscribeBean selectSubscribe = vipAdapter.getSelectedItem();
                if (selectSubscribe != null) {
                    String mProductId = selectSubscribe.mProductId;
                    if (item.c.equals(mProductId)) {
                    }
                }
            }
        });
        vipAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Guards against a click position outside the current list.
                if (position >= subscribeBeans.size()) {
                    return;
                }
                SubscribeBean subsBean = subscribeBeans.get(position);
                // mGooglePrice is set only by the product-details observer, so rows tapped before
                // their details arrive do nothing.
                if (!TextUtils.isEmpty(subsBean.mGooglePrice)) {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showWithDuration(getString(com.renvizo.common.R.string.common_no_net), Toast.LENGTH_LONG);
                    } else {
                        r_2.l("pay start", "GoogleBillingActivity");
                        // The purchase uses the adapter's selected item, not the bean at the
                        // clicked position. Its id and bean are stored on the manager before the
                        // task is queued, so manager-side handling of the result can read them.
                        SubscribeBean bean = vipAdapter.getSelectedItem();
                        GoogleBillingManager manager = GoogleBillingManager.Holder.INSTANCE;
                        manager.productId = bean.mProductId;
                        manager.subscribeBean = bean;
                        // The second argument is true here and false for the restore task.
                        manager.executeWhenConnected(new androidx.camera.camera2.interop.NewYearPageRunnable(19, manager, bean), true);

                        trackSubscribeStatus("start");
                        //订阅按钮点击事件
                        HashMap<String, Object> params = new HashMap<>();
                        // The event key is spelled "subcribe_id", the same as in
                        // trackSubscribeStatus, so both events share one key.
                        params.put("subcribe_id", bean.mProductId);

                        EventTracker.onEvent("buy_page_subscribe_click", params);
                    }
                }
            }
        });
        findViewById(R.id.tvPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps on the same view id are ignored, so two web pages are not opened.
                if (ClickUtils.isRepeatClick(v.getId())) {
                    return;
                }
                ARouter.getInstance()
                        .build("/main/webView")
                        .withString("web_title", getString(com.renvizo.base.R.string.preview_privacy_policy))
                        .withString("web_url", WebUrls.privacyPolicyUrl)
                        .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out)
                        .navigation(GoogleBillingActivity.this);
            }
        });
        findViewById(R.id.tvUserAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isRepeatClick(v.getId())) {
                    return;
                }
                ARouter.getInstance()
                        .build("/main/webView")
                        .withString("web_title", getString(com.renvizo.base.R.string.preview_user_agreement))
                        .withString("web_url", WebUrls.userAgreementUrl)
                        .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out)
                        .navigation(GoogleBillingActivity.this);
            }
        });
        // The contains check stops a second registration if setupListeners runs again; one
        // registration means one toast and one completion per purchase.
        if (!manager.purchaseListeners.contains(purchaseListener)) {
            manager.purchaseListeners.add(purchaseListener);
        }
        // Subscription info is fetched only on the purchase page. When offline, the privacy layout
        // is hidden and the method returns; the listener above is already registered, so a
        // purchase result can still arrive.
        if (needsSubscribe) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showWithDuration(getString(com.renvizo.common.R.string.common_no_net), Toast.LENGTH_SHORT);
                privacyLayout.setVisibility(View.GONE);
                return;
            }
            Disposable disposable = viewModel.payService.requestSubscribeInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscribeInfoConsumer(viewModel), new ErrorConsumer());
            // Added to the view model's disposables, not the activity's, so this request is not
            // disposed in this class's onDestroy.
            viewModel.disposables.add(disposable);
        }
    }

    @Override
    public final void initViews() {
        pageStartTime = System.currentTimeMillis();
        GoogleBillingManager manager = GoogleBillingManager.Holder.INSTANCE;
        // A weak reference lets the shared manager reach this page without keeping it alive after
        // it is destroyed.
        manager.activityRef = new WeakReference<>(GoogleBillingActivity.this);

        // Lifetime VIP users and subscription VIP users both get the status page; only users
        // without VIP get the purchase page.
        if (TokenRequest.isLifetimeVip()) {
            needsSubscribe = false;
        } else {
            needsSubscribe = !TokenRequest.isVip();
        }

        viewModel = getViewModel(GooglePayViewModel.class);

        restoreVipView = findViewById(R.id.tvRestoreVip);
        vipRightsLayout = findViewById(R.id.layoutVipRights);
        topBanner = findViewById(R.id.banner_view);
        iconBanner = findViewById(R.id.bannerIcon);
        recyclerView = findViewById(R.id.rvMenuList);
        ImageView ivAgree = findViewById(R.id.ivAgree);
        privacyLayout = findViewById(R.id.layoutPrivacy);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screens with a height-to-width ratio under 2.0 get a 12dp bottom margin on the privacy
        // layout. Example: 1920/1080 is about 1.78, so the margin applies; 2400/1080 is about
        // 2.22, so it does not. The widthPixels check avoids division by zero.
        if (metrics.widthPixels > 0 && ((float) metrics.heightPixels / metrics.widthPixels) < 2.0f) {
            ViewGroup.LayoutParams layoutParams = privacyLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = DensityUtils.dp2px(GoogleBillingActivity.this, 12.0f);
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        vipAdapter = new VipAdapter(subscribeBeans, this);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);//去除动画效果
        }
        recyclerView.setAdapter(vipAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public final int bottomOffset;

            {
                bottomOffset = DensityUtils.dp2px(GoogleBillingActivity.this, 8.6f);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = bottomOffset;
            }
        });

        // Status page: hides the purchase scroll view and shows the VIP layout with an expiry
        // label.
        if (!needsSubscribe) {//直接进入时，就是vip页面
            findViewById(R.id.sv).setVisibility(View.GONE);
            findViewById(R.id.layoutVip).setVisibility(View.VISIBLE);
            TextView tvExpireTime = findViewById(R.id.tvExpireTime);
            if (TokenRequest.isLifetimeVip()) {
                tvExpireTime.setText("Unlimited");
            } else {
                SharedPreferences sharedPreferences = TokenRequest.userPrefs.preferences;
                // The expiry time defaults to 0 and the label is set only when the value is
                // positive, so a missing value leaves the layout's own text.
                long vipExpireTime = sharedPreferences.getLong("key_expire_time", 0);
                r_2.e("GoogleBillingActivity", "vipExpireTime = " + vipExpireTime, null);
                if (vipExpireTime > 0) {
                    SimpleDateFormat ft = new SimpleDateFormat("yyyy - MM - dd");
                    String expireTime = ft.format(new Date(vipExpireTime));
                    tvExpireTime.setText(expireTime);
                }
            }
            CharSequence vipExpireText = tvExpireTime.getText();
            if (vipExpireText != null && vipExpireText.length() > 0) {
                // The gradient width is estimated as text size times character count, which
                // roughly spans the label. The shader is set only when there is text, so the width
                // is never zero.
                Shader textShader = new LinearGradient(0, 0,
                        tvExpireTime.getPaint().getTextSize() * vipExpireText.length(), 0,
                        Color.parseColor("#FAF0BE"), Color.parseColor("#B38B67"),
                        Shader.TileMode.CLAMP);
                tvExpireTime.getPaint().setShader(textShader);
            }
        } else {
            findViewById(R.id.sv).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutVip).setVisibility(View.GONE);
        }

        //top banner
        VipInfoAdapter infoAdapter = new VipInfoAdapter();
        topBanner.i = infoAdapter;
        getResources();
        topBanner.g.a().j = 8;
        topBanner.f(true);//循环
        topBanner.e(true);//自动
        topBanner.g.a().m = true;
        topBanner.g.a().a = 3000;
        topBanner.j = new TopBannerDefaultListener();

        //icon banner
        VipIconAdapter iconAdapter = new VipIconAdapter();
        iconBanner.i = iconAdapter;
        iconAdapter.setOnItemClickListener(new IconItemClickListener(this));
        iconBanner.j = new IconBannerListener(this);
        iconBanner.g.a().j = 8;
        iconBanner.f(false);//循环
        iconBanner.e(false);//自动
        iconBanner.setTouchListener(new IconTouchListener(this));
        // Replaces the TopBannerDefaultListener set above, so only this listener stays on
        // topBanner.
        topBanner.j = new TopBannerListener(this);

        // The device list is requested only on the purchase page, and its subscription is kept in
        // the activity's disposables.
        if (needsSubscribe) {
            disposables.add(RetrofitClient.Holder.INSTANCE
                    .create(ThemeService.class)
                    .requestDeviceList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DeviceListConsumer(this), new DeviceListErrorConsumer())
            );
        }
        g_2.Y(subscribeBeans);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromSource = extras.getString("key_from");
            boolean fromImport = extras.getBoolean("key_import_mode");
            // In import mode the effect id comes from the "web_key" extra; otherwise it is read
            // from the "preview" preferences under "key_effect_id". Without extras, effectId and
            // fromSource stay null.
            if (fromImport) {
                effectId = extras.getString("web_key");
            } else {
                SharedPreferences sharedPreferences = r_2.i().getSharedPreferences("preview", Context.MODE_PRIVATE);
                sharedPreferences.edit().apply();
                effectId = sharedPreferences.getString("key_effect_id", null);
            }
        }
        // The effect id and source are stored on the shared manager so purchase handling outside
        // this class can read them.
        String finalEffectId = manager.effectId = effectId;
        manager.fromSource = fromSource;
        if (!TextUtils.isEmpty(finalEffectId)) {
            // The theme name is looked up off the main thread. No observeOn is applied, so accept,
            // the manager update and trackPageEnter run on the io scheduler. The page-enter event
            // is sent only after the lookup emits.
            disposables.add(ResourceDataBase.Holder.INSTANCE.themeDao()
                    .queryByKey(finalEffectId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<ThemeEntity>() {
                        @Override
                        public void accept(ThemeEntity entity) throws Exception {
                            effectName = entity.name;
                            GoogleBillingManager.Holder.INSTANCE.effectName = effectName;
                            trackPageEnter(effectName);
                        }
                    }));
        } else {
            // With no effect id, the page-enter event is sent at once with no name.
            trackPageEnter("");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposing here cancels the device-list and theme lookups if they are still running.
        disposables.dispose();

        HashMap<String, Object> params = new HashMap<>();
        // The duration is measured from the pageStartTime stamped in initViews.
        long duration = System.currentTimeMillis() - pageStartTime;
        params.put("page_duration", duration);
        EventTracker.onEvent("buy_page_close", params);

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleanup tied to leaving the page runs only when finishing, so an ordinary pause keeps
        // the dialog and the listener registered.
        if (isFinishing()) {
            dismissLoading();
            pendingHandler.removeCallbacksAndMessages(null);
            GoogleBillingManager manager = GoogleBillingManager.Holder.INSTANCE;
            manager.purchaseListeners.remove(purchaseListener);
        }
        if (topBanner != null) {
            topBanner.j();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (topBanner != null) {
            topBanner.i();
        }
    }


    public final void dismissLoading() {
        // Pending callbacks on handler are dropped first. The dialog is dismissed only while its
        // fragment is added; otherwise the field is left as it is.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public final void onPurchaseCompleted(Purchase purchase) {
        //处理购买成功流程
        if (!g_2.Y(purchase.a())) {
            String skuId = purchase.a().get(0);
            if (skuId != null) {
                if (skuId.startsWith("forever_")) {
                    TokenRequest.setLifetimeVip();
                } else if (skuId.startsWith("subs_")) {
                    TokenRequest.setSubscriptionVip();
                    //上报
                    GoogleBillingManager.Holder.INSTANCE.reportSubscription(skuId, purchase.c());
                }
            }
        }
        // Setting resultOk before finish makes the overridden finish call setResult(RESULT_OK).
        resultOk = true;
        finish();
    }

    public final void trackPageEnter(String effectName) {
        //进入购买页面
        HashMap<String, Object> params = new HashMap<>();
        // A missing source is sent as "unKnown". The VIP check picks between two event names, so
        // VIP users entering the status page are counted apart from other users.
        params.put("enter", TextUtils.isEmpty(fromSource) ? "unKnown" : fromSource);
        params.put("cam_key", effectId);
        if (!TextUtils.isEmpty(effectName)) {
            params.put("cam_name", effectName);
        }
        if (TokenRequest.isVip()) {
            EventTracker.onEvent("buy_page_enter_vip", params);
        } else {
            EventTracker.onEvent("buy_page_enter", params);
        }
    }

    public final void trackSubscribeStatus(String status) {
        // The effect key, effect name and selected product id are added only when present, so
        // early events may carry only the status.
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", status);
        if (!TextUtils.isEmpty(effectId)) {
            params.put("cam_key", effectId);
        }
        if (!TextUtils.isEmpty(effectName)) {
            params.put("cam_name", effectName);
        }
        SubscribeBean bean = vipAdapter.getSelectedItem();
        if (bean != null) {
            params.put("subcribe_id", bean.mProductId);
        }
        EventTracker.onEvent("buy_page_subscribe_result", params);
    }

    /**
     * Static, so it holds no implicit reference to the activity; the weak reference set by the
     * restore button is its only link.
     */
    public static final class OnRestorePurchaseCallback implements GoogleBillingManager.RestoreCallback {
        public WeakReference<GoogleBillingActivity> activityRef;

        @Override
        public final void onRestoreResult(GoogleBillingManager.RestoreResult responseResult) {
            // The callback does nothing if the activity has been collected, is finishing or is
            // destroyed, so no dialog or toast is touched on a dead page.
            GoogleBillingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            activity.dismissLoading();
            // A null result and a result with no purchase both show the same no-subscription
            // toast; only a found purchase completes the page, after which the restore success
            // toast is shown.
            if (responseResult == null) {
                //结果异常等
                ToastUtils.show(activity.getString(com.renvizo.common.R.string.common_restore_vip_no_subs));
            } else {
                Purchase findPurchase = responseResult.purchase;
                if (findPurchase == null) {
                    //未找到订阅信息
                    ToastUtils.show(activity.getString(com.renvizo.common.R.string.common_restore_vip_no_subs));
                } else {//成功回复
                    activity.onPurchaseCompleted(findPurchase);
                    ToastUtils.show(activity.getString(com.renvizo.common.R.string.common_restore_vip_success));
                }
            }

        }
    }
}
