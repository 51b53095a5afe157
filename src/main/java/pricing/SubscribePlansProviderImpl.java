package pricing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.arouter.ServiceProvider;
import com.renvizo.base.platform.pay.IVipPurchaseService;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.bean.SubscribeListBean;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.provider.ISubscribePlansProvider;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.TokenRequest;
import com.renvizo.paywall.common.R;
import com.renvizo.paywall.common.service.PaywallConfigService;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import paywallplan.SubscribePlan;

/**
 * The subscribe-plans service callers get from the router (/subscribe/subscribePlans): the price
 * texts of a plan of the server's subscribe info (/social/v2/subscribe/info) for the price lines of
 * the paywall entries, and the plans page itself (the VIP purchase service's paywall).
 */
@Route(path = "/subscribe/subscribePlans")
public class SubscribePlansProviderImpl extends ServiceProvider implements ISubscribePlansProvider {
    private static final String TAG = "SubscribePlansProvider";

    /** Waits for the VIP state to change while the plans page opened with a success callback is up. */
    public Observer<Object> purchaseObserver;

    /** Price texts of the plan of this period, without the trial text. */
    @Override
    public void requestDisplayPriceInfo(Activity activity, String period, DisplayPriceCallback callback) {
        requestPriceInfo(activity, period, false, callback);
    }

    /** Price texts of the plan of this period, with its trial while the server says it is unused. */
    public void requestTrialDisplayPriceInfo(Activity activity, String period, DisplayPriceCallback callback) {
        requestPriceInfo(activity, period, true, callback);
    }

    public void requestPriceInfo(Activity activity, String period, boolean withTrial, DisplayPriceCallback callback) {
        final Context context = activity.getApplicationContext();
        NetworkHolder.ServiceFactory.create(PaywallConfigService.class).requestSubscribeInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    SubscribeListBean bean = response == null ? null : response.getData();
                    cacheTrialOffer(bean == null ? null : bean.getSkus());
                    SubscribeBean plan = findPlan(bean == null ? null : bean.getSkus(), period);
                    if (plan == null) {
                        callback.onError(new IllegalStateException("no plan for period " + period));
                        return;
                    }
                    callback.onPriceInfoLoaded(toResult(context, plan, withTrial));
                }, callback::onError);
    }

    /**
     * Caches the free trial the non-member pages offer (the days of the first plan whose trial the
     * server says is unused, 0 when none) and the weekly plan's prices, then tells them it came.
     */
    public static void cacheTrialOffer(List<SubscribeBean> plans) {
        int freeDays = 0;
        if (plans != null) {
            for (SubscribeBean plan : plans) {
                if (plan != null && plan.mHasTry && plan.mFreeDays > 0) {
                    freeDays = plan.mFreeDays;
                    break;
                }
            }
        }
        SubscribeBean week = findPlan(plans, "weekly");
        SpUtils sp = SPGlobal.getNameSPUtils();
        sp.putInt("key_free_days_cache", freeDays);
        sp.putString("key_week_price_cache", week == null ? "" : week.mCurrentPrice);
        sp.putString("key_week_original_price_cache", week == null || SubscribePlan.from(week).strikePrice == null ? "" : week.mOriginPrice);
        LiveDataBus.Holder.INSTANCE.with("event_subscription_info_preloaded").setValue(true);
    }

    /**
     * The plan of this period ("weekly", "monthly", "quarterly", "yearly", "lifetime"); without a
     * period the paywall's first plan, the one it opens with.
     */
    public static SubscribeBean findPlan(List<SubscribeBean> plans, String period) {
        if (plans == null) {
            return null;
        }
        for (SubscribeBean plan : plans) {
            if (plan != null && (TextUtils.isEmpty(period) || period.equals(periodName(SubscribePlan.from(plan))))) {
                return plan;
            }
        }
        return null;
    }

    public static String periodName(SubscribePlan plan) {
        switch (plan.periodType) {
            case SubscribePlan.TYPE_WEEKLY:
                return "weekly";
            case SubscribePlan.TYPE_QUARTERLY:
                return "quarterly";
            case SubscribePlan.TYPE_YEARLY:
                return "yearly";
            case SubscribePlan.TYPE_LIFETIME:
                return "lifetime";
            default:
                return "monthly";
        }
    }

    public static DisplayPriceResult toResult(Context context, SubscribeBean bean, boolean withTrial) {
        SubscribePlan plan = SubscribePlan.from(bean);
        String suffix = plan.isOneTime() ? "" : "/" + PriceFormatter.getUnitString(context, plan.periodUnit);
        String trialText = withTrial && bean.mHasTry && bean.mFreeDays > 0
                ? context.getString(R.string.paywall_try_free_for_days, bean.mFreeDays) : null;
        return new DisplayPriceResult(bean.mCurrentPrice, plan.strikePrice, "", suffix, trialText,
                periodName(plan), false, bean.mName);
    }

    @Override
    public void dismissSubscribePlansDialog() {
        if (purchaseObserver != null) {
            LiveDataBus.Holder.INSTANCE.with("vip_info_update").removeObserver(purchaseObserver);
            purchaseObserver = null;
        }
    }

    @Override
    public void requestAndShowSubscribePlansDialog(Activity activity) {
        IVipPurchaseService service = IVipPurchaseService.get();
        if (service == null) {
            LogUtils.error(TAG, "no VIP purchase service", null);
            return;
        }
        service.launchPurchase(activity, "subscribe_plans");
    }

    /** The callback runs once a user-info refresh finds the user VIP (a purchase went through). */
    @Override
    public void requestAndShowSubscribePlansDialog(Activity activity, Runnable onPurchaseSuccess) {
        dismissSubscribePlansDialog();
        purchaseObserver = value -> {
            if (value != null && TokenRequest.isVip()) {
                dismissSubscribePlansDialog();
                onPurchaseSuccess.run();
            }
        };
        LiveDataBus.Holder.INSTANCE.with("vip_info_update").observeForever(purchaseObserver);
        requestAndShowSubscribePlansDialog(activity);
    }
}
