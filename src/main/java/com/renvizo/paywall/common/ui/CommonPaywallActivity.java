/*
 * Runs a purchase flow in an activity. initView reads the intent extras and attaches the paywall
 * fragment once; initListener creates the view model and wires the pay-result bus; initData
 * requests the plans. onSubscribeInfo caches the plans as parallel SubscribeBean and SubscribePlan
 * lists and pushes them to the fragment. A purchase resolves a product id to a plan and requests
 * an order through the view model, and the paying flag gates pay results until the view model
 * reports success or failure.
 */
package com.renvizo.paywall.common.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.bean.SubscribeListBean;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.paywall.common.R;
import com.renvizo.paywall.common.service.PaywallConfigService;
import com.renvizo.preview.viewmodel.BuyVipViewModel;
import com.renvizo.preview.viewmodel.OrderConsumer;
import com.renvizo.preview.viewmodel.OrderErrorConsumer;
import com.renvizo.preview.viewmodel.OrderQueryRunnable;
import com.sensetime.login.KLoginUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import paywall.PaywallHost;
import paywallplan.SubscribePlan;
import wxpay.WxPayResult;

/**
 * The common (domestic) paywall screen: hosts the paywall page in its container, loads the plans
 * from the server's subscribe info (/social/v2/subscribe/info) and buys a plan as the VIP page
 * does: an order (/order/subscribe) handed to WeChat Pay, whose result comes back on the bus
 * ("wx_pay_event"); only an order the server reports paid ends the purchase successfully.
 * Subclasses pick the page and the plans shown.
 */
public class CommonPaywallActivity extends BaseFullActivity implements PaywallHost {
    private static final String TAG = "CommonPaywallActivity";
    /**
     * Also forwarded to the fragment as its argument under the same key.
     */
    public static final String KEY_HOME_PAGE_ENTER = "key_home_page_enter";
    /** What opened the paywall (the purchase trigger). */
    public static final String KEY_SOURCE = "key_source";
    /**
     * A non-empty scene id makes this a scene entry, which also turns on stay tracking.
     */
    public static final String KEY_SCENE_ID = "key_scene_id";
    public static final String KEY_CHECKPOINT_ID = "key_checkpoint_id";
    public static final String FRAGMENT_TAG = "commonPaywall";

    public boolean homePageEnter;
    /**
     * Set when an order request starts; cleared on a failed pay result, a false or null pay state,
     * or a completed purchase. Pay results that arrive while it is false are ignored.
     */
    public boolean paying;
    /**
     * Wall-clock milliseconds taken in initView and reported by getEnterTime.
     */
    public long enterTime;
    /**
     * A new random id for each activity instance, reported by getSessionId.
     */
    public final String sessionId = java.util.UUID.randomUUID().toString();
    public String source;
    public String sceneId;
    public String checkpointId;
    public BuyVipViewModel viewModel;
    public SubscribeListBean subscribeInfo;
    /**
     * Kept index-aligned with cachedPlans, one plan per bean; both lists are cleared and refilled
     * on every plans reply.
     */
    public final ArrayList<SubscribeBean> subscribeBeans = new ArrayList<>();
    public final ArrayList<SubscribePlan> cachedPlans = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.paywall_activity_common;
    }

    @Override
    public void initView() {
        enterTime = System.currentTimeMillis();
        homePageEnter = getIntent().getBooleanExtra(KEY_HOME_PAGE_ENTER, false);
        source = getIntent().getStringExtra(KEY_SOURCE);
        sceneId = getIntent().getStringExtra(KEY_SCENE_ID);
        checkpointId = getIntent().getStringExtra(KEY_CHECKPOINT_ID);
        setTransparentStatusBar();
        // Only when no fragment exists under the tag, so a fragment the manager restores after
        // recreation is kept rather than replaced.
        if (getCurrentFragment() == null) {
            // commitNowAllowingStateLoss attaches the fragment at once, so getCurrentFragment
            // finds it later; allowing state loss keeps a commit made after state is saved from
            // throwing.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.webViewContent, createPaywallFragment(homePageEnter), FRAGMENT_TAG)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public void initListener() {
        // Scoped to this activity; initData and every purchase use it, so this must run before
        // them.
        viewModel = new ViewModelProvider(this).get(BuyVipViewModel.class);
        // Tied to this activity's lifecycle; every value posted on the channel is cast to
        // WxPayResult.
        LiveDataBus.Holder.INSTANCE.getChannel("wx_pay_event").observe(this, value -> onWxPayResult((WxPayResult) value));
        // false: the pay request could not go out, or the order query gave up unpaid.
        viewModel.payStateLiveData.observe(this, started -> {
            // A null value also clears paying; only true leaves it set.
            if (!Boolean.TRUE.equals(started)) {
                paying = false;
            }
        });
        // Any value, even null, counts as a finished purchase: the result is OK and the screen
        // closes.
        viewModel.subscribeLiveData.observe(this, bean -> {
            paying = false;
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void initData() {
        // The request runs on the io scheduler, delivers on the main thread, and is tracked in the
        // view model's disposables.
        viewModel.disposables.add(NetworkHolder.ServiceFactory.create(PaywallConfigService.class).requestSubscribeInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onSubscribeInfo(response == null ? null : response.getData()),
                        error -> {
                            LogUtils.error(TAG, "request subscribe info failed", error);
                            // A failed request is handled like an empty reply, so the page still
                            // receives an empty plan list.
                            onSubscribeInfo(null);
                        }));
    }

    /** Plans arrived (null: none could be had): the page shows them. */
    public final void onSubscribeInfo(SubscribeListBean bean) {
        subscribeInfo = bean;
        // Both lists are cleared first, so a null or empty reply leaves no stale plans for
        // getSubscribeBean or pay.
        subscribeBeans.clear();
        cachedPlans.clear();
        if (bean != null) {
            // refreshFragment runs before the list is read, which lets a subclass change the page
            // before plans are built.
            refreshFragment(bean);
            List<SubscribeBean> list = getSubscribeList(bean);
            // A null plan list leaves both caches empty.
            if (list != null) {
                for (SubscribeBean sku : list) {
                    subscribeBeans.add(sku);
                    cachedPlans.add(SubscribePlan.from(sku));
                }
            }
        }
        CommonPaywallFragment fragment = getCurrentFragment();
        // Plans are pushed only when the fragment has a view; otherwise they stay cached and
        // onSubscribeInfoLoaded is not called.
        if (fragment != null && fragment.getView() != null) {
            // A copy is handed over, so the fragment cannot change cachedPlans.
            fragment.setPlans(new ArrayList<>(cachedPlans));
            onSubscribeInfoLoaded(fragment, bean);
        }
    }

    public final void onWxPayResult(WxPayResult result) {
        // Results outside a purchase started here, or without a response, are dropped.
        if (!paying || result == null || result.resp == null) {
            return;
        }
        int code = result.resp.errCode;
        // Success alone does not finish the purchase: an order and a selected plan must also
        // exist. Success without them falls through and is handled like an unsupported result.
        if (code == BaseResp.ErrCode.ERR_OK && viewModel.preOrder != null && viewModel.selectedSubscribe != null) {
            // The server decides: its order query is polled until paid or given up.
            viewModel.checkCount = 0;
            viewModel.lastActionTime = SystemClock.elapsedRealtime();
            viewModel.mainHandler.postDelayed(new OrderQueryRunnable(viewModel, viewModel.preOrder.mOrderNum), 200L);
            return;
        }
        paying = false;
        // Cancel and deny get their own messages; every other code, such as a generic error, shows
        // the unsupported text.
        int tips = code == BaseResp.ErrCode.ERR_USER_CANCEL ? com.sensetime.pay.R.string.errcode_cancel
                : code == BaseResp.ErrCode.ERR_AUTH_DENIED ? com.sensetime.pay.R.string.errcode_deny
                : com.sensetime.pay.R.string.errcode_unsupported;
        ToastUtils.show(getString(tips), Toast.LENGTH_SHORT);
    }

    /** Called once the plans are on the page. */
    public void onSubscribeInfoLoaded(CommonPaywallFragment fragment, SubscribeListBean bean) {
    }

    public CommonPaywallFragment createPaywallFragment(boolean isHomePageEnter) {
        CommonPaywallFragment fragment = new CommonPaywallFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_HOME_PAGE_ENTER, isHomePageEnter);
        fragment.setArguments(args);
        return fragment;
    }

    public CommonPaywallFragment getCurrentFragment() {
        // Returns null both when nothing is under the tag and when a fragment of another type is.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        return fragment instanceof CommonPaywallFragment ? (CommonPaywallFragment) fragment : null;
    }

    /** The plans the page lists. */
    public List<SubscribeBean> getSubscribeList(SubscribeListBean bean) {
        // Expects a non-null bean; onSubscribeInfo calls it only after its null check.
        return bean.getSkus();
    }

    /** The benefit rows of the page; the common page has none of its own. */
    public List<SubscribeBean> getSubscribeBenefits(SubscribeListBean bean) {
        return new ArrayList<>();
    }

    /** The page to show for these plans; the common page stays. */
    public void refreshFragment(SubscribeListBean bean) {
    }

    @Override
    public SubscribeBean getSubscribeBean(String productId) {
        // Returns the first bean with an equal product id; null entries are skipped, and a null id
        // matches a bean whose id is also null.
        for (SubscribeBean bean : subscribeBeans) {
            if (bean != null && TextUtils.equals(bean.mProductId, productId)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Buys the plan with this product id: an order for it, handed to WeChat Pay. Logged-out users
     * sign in first.
     */
    public void selectSubscribe(String productId, boolean hasNsq, boolean isSelectRelaxPack) {
        SubscribeBean bean = getSubscribeBean(productId);
        // An unknown product and a negative business id get the same error toast, and nothing is
        // bought.
        if (bean == null || bean.mBusinessId < 0L) {
            ToastUtils.show(getString(com.renvizo.preview.R.string.preview_pre_buy_error), Toast.LENGTH_SHORT);
            return;
        }
        // The login check comes after the plan check, so an unknown plan errs even for a
        // logged-out user. After login nothing is bought, and the user must pick the plan again.
        if (!KLoginUtils.isLogin()) {
            KLoginUtils.login(this);
            return;
        }
        // paying is set before the order request, so a pay result arriving later is accepted.
        paying = true;
        viewModel.selectedSubscribe = bean;
        HashMap<String, Long> params = new HashMap<>();
        // orderPayType and orderBuss go out as 0 alongside the plan's business id; OrderConsumer
        // and OrderErrorConsumer carry on with the reply.
        params.put("orderPayType", 0L);
        params.put("orderBuss", 0L);
        params.put("bussId", bean.mBusinessId);
        viewModel.disposables.add(viewModel.buyVipService.requestOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrderConsumer(viewModel, bean, bean.mBusinessId), new OrderErrorConsumer(viewModel)));
    }

    @Override
    public boolean isSceneEntry() {
        return !TextUtils.isEmpty(sceneId);
    }

    @Override
    public boolean isPaying() {
        return paying;
    }

    @Override
    public boolean shouldTrackStay() {
        // Stay tracking is on only for scene entries.
        return isSceneEntry();
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    @Override
    public String getCheckpointId() {
        return checkpointId;
    }

    @Override
    public long getEnterTime() {
        return enterTime;
    }

    @Override
    public void closePaywall() {
        finish();
    }

    @Override
    public void pay(String planId, boolean restorePurchase) {
        // planId is matched against the business id as text, e.g. plan "1024" matches mBusinessId
        // 1024; the purchase then looks the plan up again by product id.
        for (SubscribeBean bean : subscribeBeans) {
            if (bean != null && TextUtils.equals(String.valueOf(bean.mBusinessId), planId)) {
                selectSubscribe(bean.mProductId, false, false);
                return;
            }
        }
        // An unmatched id is only logged; paying stays unchanged.
        LogUtils.error(TAG, "no plan " + planId, null);
    }

    @Override
    public boolean isUnavailable() {
        // The host counts as unavailable once the activity is finishing or destroyed.
        return isFinishing() || isDestroyed();
    }

    @Override
    public void purchase(String productId, boolean freeTrial) {
        // Every purchase entry point ends in selectSubscribe with both extra flags false.
        selectSubscribe(productId, false, false);
    }

    @Override
    public void startPurchase(String productId, boolean freeTrial, boolean fromPlansSheet) {
        selectSubscribe(productId, false, false);
    }

    @Override
    public List<SubscribePlan> getCachedPlans() {
        // A copy, so callers cannot change the cached list.
        return new ArrayList<>(cachedPlans);
    }

    @Override
    public String getOrderId() {
        // Null until an order exists or while the view model is missing.
        return viewModel == null || viewModel.preOrder == null ? null : viewModel.preOrder.mOrderNum;
    }

    @Override
    public String getTrackSource() {
        return source;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }
}
