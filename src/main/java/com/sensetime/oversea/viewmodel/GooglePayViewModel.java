/*
 * Loads the purchase page's plans from the app server and then asks the store for each plan's
 * product. loadSubscribeList requests the plans, SubscribeMapper turns a failed or empty answer
 * into an error, and SubscribeConsumer publishes the plans and calls queryProducts. queryProducts
 * hands one product query per plan to the shared billing helper and posts each first match to
 * productLivedata. Every subscription goes into disposables, so onCleared cancels whatever is
 * still running.
 */
package com.sensetime.oversea.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.ProductDetails;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.bean.SubscribeListBean;
import com.renvizo.network.ApiServiceFactory;
import com.renvizo.network.ErrorConsumer;
import com.renvizo.network.bean.VipFilterBean;
import com.sensetime.oversea.service.BuyVipService;
import com.sensetime.oversea.utils.GoogleBillingHelper;
import com.sensetime.oversea.utils.GoogleBillingHelper$ProductDetailsQuery;

import org.json.JSONObject;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/** The oversea purchase page's data: the server's plans, and the store's product of each plan. */
public class GooglePayViewModel extends ViewModel {
    public final BuyVipService api = ApiServiceFactory.Holder.INSTANCE.create(BuyVipService.class);
    /**
     * Holds every request and store query this model starts; cleared only in onCleared.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final MutableLiveData<SubscribeListBean> subscribeListLiveData = new MutableLiveData<>();
    /**
     * Receives one value per plan whose store query found a product, so each new value replaces
     * the one before.
     */
    public final MutableLiveData<ProductDetails> productLivedata = new MutableLiveData<>();
    public final MutableLiveData<List<VipFilterBean>> vipFilters = new MutableLiveData<>();
    public final MutableLiveData<PlaceHolderInfo> placeHolderInfo = new MutableLiveData<>();

    /** The banner the page shows above the plans. */
    public static final class PlaceHolderInfo {
        public JSONObject data;
    }

    /** Loads the plans, then asks the store for each plan's product. */
    public final void loadSubscribeList() {
        // The request runs on an io thread, but observeOn comes before map, so both the mapper and
        // the consumer run on the main thread, where setValue is allowed.
        disposables.add(api.requestSubscribeJson()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new SubscribeMapper())
                .subscribe(new SubscribeConsumer(this), new ErrorConsumer()));
    }

    /**
     * A null list does nothing, and plans without a product id are skipped.
     */
    public final void queryProducts(List<SubscribeBean> plans) {
        if (plans == null) {
            return;
        }
        GoogleBillingHelper helper = GoogleBillingHelper.SingletonHolder.INSTANCE;
        for (SubscribeBean plan : plans) {
            if (plan.mProductId == null) {
                continue;
            }
            // The subscription is added to disposables when the helper runs the task; once
            // onCleared has run, CompositeDisposable disposes it as soon as it is added.
            helper.runWithBillingClient(() -> disposables.add(
                    Observable.create(new GoogleBillingHelper$ProductDetailsQuery(helper, plan))
                            .subscribe(details -> {
                                if (!details.isEmpty()) {
                                    // postValue is used because no scheduler is set on this query,
                                    // so it may emit off the main thread.
                                    productLivedata.postValue(details.get(0));
                                }
                            }, new ErrorConsumer())), false);
        }
    }

    @Override
    protected void onCleared() {
        // After this, the composite disposes anything added to it later.
        disposables.dispose();
    }
}
