/*
 * Holds the state of a VIP purchase screen and hands payment to the WeChat SDK. pay takes a
 * pre-generated order, reports through payStateLiveData whether a payment request was attempted,
 * copies the signed fields into a PayReq and sends it. When the SDK refuses the request, it checks
 * through the package manager whether a package is installed and shows one of two messages.
 * startCheckOrder queries an order's status on an IO thread and delivers the result to separate
 * consumers on the main thread. Network subscriptions and handler posts belong to the model and
 * are cancelled in onCleared.
 */
package com.renvizo.preview.viewmodel;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.OrderBean;
import com.renvizo.preview.bean.WXPreOrderBean;
import com.renvizo.preview.service.BuyVipService;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import applogger.LogUtils;
import applogger.Logger2;
import cn.fly.commons.CommonsLog;

public class BuyVipViewModel extends ViewModel {
    /**
     * Collects every order-check subscription so that onCleared can cancel them together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Gson gson = new Gson();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final MutableLiveData<List<SubscribeBean>> subscribeListLiveData = new MutableLiveData<>();
    public final MutableLiveData<SubscribeBean> subscribeLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> payStateLiveData = new MutableLiveData<>();
    public final BuyVipService buyVipService = NetworkHolder.ServiceFactory.create(BuyVipService.class);
    public final SpUtils spUtils = SPGlobal.getPackageSPUtils();
    public final IWXAPI wxApi = WXAPIFactory.createWXAPI(AppUtils.getApp(), "WECHAT_APP_ID_PLACEHOLDER", false);

    public long lastActionTime;
    public OrderBean preOrder;
    public int checkCount;
    public SubscribeBean selectedSubscribe;

    public BuyVipViewModel() {
    }
    /**
     * Static, with the model passed in, so callers such as the result consumers can start another
     * check. checkCount rises before each request, so it counts attempts rather than answers. The
     * request runs on the IO scheduler and its result arrives on the main thread.
     */
    public static void startCheckOrder(BuyVipViewModel viewModel, String orderGuid,  SubscribeBean subscribeBean) {
        viewModel.checkCount++;
        Disposable disposable = viewModel.buyVipService.checkOrder(orderGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CheckOrderSuccessConsumer(viewModel, orderGuid, subscribeBean),
                        new CheckOrderErrorConsumer());
        viewModel.disposables.add(disposable);
    }

    /**
     * A non-null price is required, because endsWith throws on null. The ".00" test comes first,
     * so "12.00" takes the first branch with 3 and never reaches the single-"0" branch. "12.50"
     * takes the second branch with 1, and "12.05" is returned unchanged.
     */
    public static String formatPrice(BuyVipViewModel buyVipViewModel, String price) {
        if (price.endsWith(".00")) {
            price = LogUtils.trimTail(price, 3, 0);
        } else if (price.endsWith("0")) {
            price = LogUtils.trimTail(price, 1, 0);
        }
        return price;
    }

    /**
     * The file sits in the app's private files directory and is named from the business id and the
     * current price, so two subscriptions with the same pair share one file.
     */
    public static File getConfigFile(SubscribeBean subscribeBean) {
        return new File(AppUtils.getApp().getFilesDir(), "config_path_" + subscribeBean.mBusinessId + "_" + subscribeBean.mCurrentPrice);
    }

    /**
     * 订单预生成结果
     */
    public final void pay(OrderBean orderBean) {
        // A missing order or pre-order leaves nothing to send, so the screen is told the payment
        // failed and no request is built.
        if (orderBean == null || orderBean.mPreOrderBean == null) {
            ToastUtils.show(AppUtils.getApp().getString(R.string.preview_buy_error), 0);
            payStateLiveData.setValue(false);
            return;
        }
        // Marked true as soon as a request is about to be sent, before the SDK has accepted it.
        // preOrder keeps the order so that later steps can refer to it.
        payStateLiveData.setValue(true);
        preOrder = orderBean;
        PayReq request = new PayReq();
        request.appId = "WECHAT_APP_ID_PLACEHOLDER";
        WXPreOrderBean preOrderBean = orderBean.mPreOrderBean;
        request.partnerId = preOrderBean.partnerId;
        request.prepayId= preOrderBean.prepayId;
        request.packageValue = preOrderBean.packageValue;
        request.nonceStr= preOrderBean.nonceStr;
        request.timeStamp= preOrderBean.timeStamp;
        request.sign= preOrderBean.sign;
        // A false return means the SDK did not dispatch the request. The code then tries to tell
        // an absent package apart from other failures.
        boolean ret = wxApi.sendReq(request);
        CommonsLog.w("sendReq ret = ", ret, "BuyVipViewModel");
        if (!ret) {
            PackageManager manager = AppUtils.getApp().getPackageManager();
            boolean hasInstalledWX = false;
            try {
                // getPackageInfo throws when the package is not installed. The exception is logged
                // and hasInstalledWX stays false, which selects the "no WeChat" message.
                PackageInfo info = manager.getPackageInfo("com.org", PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    hasInstalledWX = true;
                }
            } catch (Exception e) {
                Logger2.error("BuyVipViewModel", "handlePreOrderResult error", e);
            }
            if (!hasInstalledWX) {
                ToastUtils.show(AppUtils.getApp().getString(R.string.preview_buy_no_wx), 1);
            } else {
                ToastUtils.show(AppUtils.getApp().getString(R.string.preview_buy_error2), 1);
                Logger2.event("vip_user_pay_error");
            }
        }
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        // A null token removes every pending callback and message on the main-thread handler.
        // After dispose, the composite also disposes anything added to it later, so a check
        // started after clearing is cancelled at once.
        mainHandler.removeCallbacksAndMessages(null);
        disposables.dispose();
    }

}
