/*
 * Caches display price info per cache key and merges concurrent requests for one key into a single
 * upstream request whose result goes to every registered callback. requestPriceInfoSecond serves a
 * cached price at once and skips the upstream call if that price was stored less than 60 seconds
 * ago. Otherwise it registers a Waiter under the key, and only the first waiter gets a new token,
 * a 15-second timeout task and the provider call. pendingCallbacks, requestIds and timeoutTasks
 * change together under the class lock, so a completion whose token no longer matches is dropped
 * as stale. The SKU lists are plain volatile fields that callers set and that are only logged
 * here.
 */
package com.renvizo.preview.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.provider.ISubscribePlansProvider;
import com.renvizo.common.utils.ARouterUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.preview.PriceTimeoutTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pricing.DisplayPriceCallback;
import pricing.DisplayPriceResult;
import pricing.SubscribePlansProviderImpl;

/**
 * 订阅数据管理器
 * - 价格信息：按 cacheKey 缓存，同一 cacheKey 的并发请求合并为一次
 * - SKU列表：由外部设置
 */
public class SubscriptionDataManager {
    private static final String TAG = "SubscriptionDataManager";

    /**
     * callback的等待态。
     * - hadCache：发起请求时是否已经命中缓存；true 表示调用方已拿到缓存结果，失败时不再回调 onError。
     * - cancelled：调用方调用 cancel() 后置 true，完成路径遇到这种 waiter 会跳过。
     */
    public static final class Waiter {
        /**
         * Volatile because cancel() writes it under the CancelHandle lock, while the completion
         * paths read it without that lock.
         */
        public volatile boolean cancelled;
        public final PriceCallback callback;
        public final boolean hadCache;

        public Waiter(PriceCallback callback, boolean hadCache) {
            this.callback = callback;
            this.hadCache = hadCache;
        }
    }

    /**
     * 按 cacheKey 等待中的 callback 列表；同一 cacheKey 已有请求在途时，新的 callback 追加到列表中。
     */
    public static final HashMap<String, List<Waiter>> pendingCallbacks = new HashMap<>();
    /**
     * Timeout tasks are posted to this main-looper handler so that removePendingCallbacks can take
     * them back out with removeCallbacks.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one timeout Runnable per key with a request in flight; the entry is removed
     * from this map and from mainHandler's queue together.
     */
    public static final HashMap<String, Runnable> timeoutTasks = new HashMap<>();

    /**
     * 每个 cacheKey 当前在途请求的 token；回调时 token 不一致则视为过期结果，不再分发给 callback。
     */
    public static final HashMap<String, Long> requestIds = new HashMap<>();
    /**
     * Pre-incremented under the class lock each time a new upstream request starts, and the new
     * value becomes that request's token in requestIds.
     */
    public static long requestSeq;

    public static final class PriceInfo {
        public final String price;
        public final String originPrice;
        public final String introPrice;
        public final String lifetimeSuffix;
        public final String trialText;
        public final String period;
        public final boolean isIntroductoryPrice;
        /** The plan's name, or null when the price came without one. */
        @Nullable
        public final String displayName;

        public PriceInfo(
                @Nullable String price,
                @Nullable String originPrice,
                @Nullable String introPrice,
                @Nullable String lifetimeSuffix,
                @Nullable String trialText,
                @Nullable String fallbackPeriod,
                boolean isIntroductoryPrice
        ) {
            this(price, originPrice, introPrice, lifetimeSuffix, trialText, fallbackPeriod, isIntroductoryPrice, null);
        }

        /**
         * Null price strings become empty, but trialText may stay null. When lifetimeSuffix is
         * null it is derived from fallbackPeriod: a period containing "month" gives "/month",
         * "year" or "annual" gives "/year", and anything else or null gives "/week". For example,
         * "Annual" lowercases to "annual" and yields "/year". Locale.US keeps the lowercasing
         * independent of the device locale.
         */
        public PriceInfo(
                @Nullable String price,
                @Nullable String originPrice,
                @Nullable String introPrice,
                @Nullable String lifetimeSuffix,
                @Nullable String trialText,
                @Nullable String fallbackPeriod,
                boolean isIntroductoryPrice,
                @Nullable String displayName
        ) {
            this.price = price != null ? price : "";
            this.originPrice = originPrice != null ? originPrice : "";
            this.introPrice = introPrice != null ? introPrice : "";
            String lifetimeFromPeriod = "/week";
            if (fallbackPeriod != null) {
                String period = fallbackPeriod.toLowerCase(Locale.US);
                if (period.contains("month")) {
                    lifetimeFromPeriod = "/month";
                } else if (period.contains("year") || period.contains("annual")) {
                    lifetimeFromPeriod = "/year";
                }
            }
            this.lifetimeSuffix = lifetimeSuffix != null ? lifetimeSuffix : lifetimeFromPeriod;
            this.trialText = trialText;
            // Keeps the raw, unnormalized period, or empty, so that withFallbackPeriod can test it
            // for emptiness.
            this.period = fallbackPeriod != null ? fallbackPeriod : "";
            this.isIntroductoryPrice = isIntroductoryPrice;
            this.displayName = displayName;
        }

        /**
         * 周期为空时用 requestKey 补上周期，其余字段不变。
         */
        public static PriceInfo withFallbackPeriod(PriceInfo info, String requestKey) {
            // A non-empty period is never replaced, and an empty requestKey adds nothing. The
            // existing lifetimeSuffix is passed through, and because the constructor never leaves
            // it null, it is not re-derived from requestKey.
            if (TextUtils.isEmpty(info.period) && !TextUtils.isEmpty(requestKey)) {
                return new PriceInfo(info.price, info.originPrice, info.introPrice, info.lifetimeSuffix, info.trialText, requestKey, info.isIntroductoryPrice, info.displayName);
            }
            return info;
        }
    }

    /**
     * From the completion path, onLoaded only receives info with a non-empty price, and onError
     * receives null when upstream answered with an empty price.
     */
    public interface PriceCallback {
        void onLoaded(@NonNull PriceInfo priceInfo);

        void onError(@Nullable Throwable throwable);
    }

    /**
     * Volatile so readers on other threads see the latest reference from setTryPhotoSkus; the list
     * itself is stored as given, not copied.
     */
    @Nullable
    public static volatile List<SubscribeBean> tryPhotoSkus;

    /**
     * Same publication rule as tryPhotoSkus, written by setSkus.
     */
    @Nullable
    public static volatile List<SubscribeBean> skus;

    public static volatile boolean preloaded;

    /**
     * Guarded by the class lock, and only info with a non-empty price is ever put here.
     */
    public static final HashMap<String, PriceInfo> priceInfoCache = new HashMap<>();

    /**
     * Time of the last successful store per key; requestPriceInfoSecond treats a cached entry
     * younger than 60 seconds as fresh.
     */
    public static final HashMap<String, Long> priceFetchTimes = new HashMap<>();

    /** Token of the request whose price is stored per key, so an older request never overwrites it. */
    public static final HashMap<String, Long> priceTokens = new HashMap<>();

    /**
     * The time is recorded before the request starts, so a failed prefetch also blocks another
     * prefetch for 60 seconds.
     */
    public static final HashMap<String, Long> lastPrefetchTimes = new HashMap<>();

    /**
     * This key sends the request to LogUtils.requestPaywallControlledPriceInfo instead of the
     * subscribe-plans provider, and its result is cached without withFallbackPeriod.
     */
    private static final String PAYWALL_CONTROLLED_CACHE_KEY = "__paywall_controlled__";

    public static final NoOpCancelable NO_OP_CANCELABLE;

    static {
        // Registered once during class initialization with observeForever, so no lifecycle ever
        // removes this observer.
        LiveDataBus.SingletonHolder.INSTANCE.with("event_subscription_info_preloaded").observeForever(new SubscriptionPreloadedObserver());
        NO_OP_CANCELABLE = new NoOpCancelable();
    }

    /**
     * A null or empty list is a no-op, which matters because takeCallbacksIfCurrent returns null
     * for stale completions.
     */
    public static void notifyErrors(Throwable throwable, List<Waiter> waiters) {
        if (waiters != null && !waiters.isEmpty()) {
            for (Waiter waiter : waiters) {
                // 已有缓存的调用方不回调失败
                if (waiter != null && !waiter.cancelled && !waiter.hadCache) {
                    waiter.callback.onError(throwable);
                }
            }
        }
    }

    @Nullable
    public static PriceInfo getCachedPriceInfo(String cacheKey) {
        // Treats an entry with an empty price the same as a missing one, so callers see null for
        // both.
        synchronized (SubscriptionDataManager.class) {
            PriceInfo info = priceInfoCache.get(cacheKey);
            if (info == null || TextUtils.isEmpty(info.price)) {
                info = null;
            }
            return info;
        }
    }

    /**
     * Never consults priceInfoCache. lifetimeSuffix stays empty rather than "/week", because only
     * a null suffix triggers the period-derived default.
     */
    public static PriceInfo getPriceInfo() {
        LogUtils.warn("SkuTrace",
                "SubscriptionDataManager.getPriceInfo skip google price cache for mainland channel", null);
        return new PriceInfo("", "", "", "", null, null, false);
    }

    /**
     * The cache key a plan's price is kept under: its period ("monthly", "yearly"…), or, with no
     * period, the plan the paywall opens with.
     */
    @NonNull
    public static String getProductId(@Nullable String periodKey) {
        return TextUtils.isEmpty(periodKey) ? PAYWALL_CONTROLLED_CACHE_KEY : periodKey;
    }

    public static void prefetchPaywallControlledPriceInfo(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            synchronized (SubscriptionDataManager.class) {
                // The in-flight check and the throttle timestamp are tested and set under one
                // lock, so only one of two concurrent callers can pass.
                if (pendingCallbacks.containsKey(PAYWALL_CONTROLLED_CACHE_KEY)) {
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                Long lastPrefetchTime = lastPrefetchTimes.get(PAYWALL_CONTROLLED_CACHE_KEY);
                // 60 秒内不重复预取
                if (lastPrefetchTime != null && currentTimeMillis - lastPrefetchTime < 60000L) {
                    return;
                }
                lastPrefetchTimes.put(PAYWALL_CONTROLLED_CACHE_KEY, currentTimeMillis);
            }
            // The empty onLoaded is there because the prefetch exists only to fill priceInfoCache.
            // A null fallbackPeriod means the stored period is whatever upstream returned.
            requestPriceInfoSecond(activity, null, PAYWALL_CONTROLLED_CACHE_KEY, new PriceCallback() {
                @Override
                public void onLoaded(@NonNull PriceInfo priceInfo) {
                }

                @Override
                public void onError(@Nullable Throwable throwable) {
                    LogUtils.warn(TAG, "prefetch paywall controlled price info failed: "
                            + (throwable != null ? throwable.getMessage() : "unknown"), null);
                }
            });
            return;
        }
        LogUtils.warn(TAG, "prefetch paywall controlled price info skip, invalid activity", null);
    }

    @NonNull
    public static String normalizePeriod(@Nullable String period) {
        if (period == null) {
            return "weekly";
        }
        String p = period.toLowerCase(Locale.US);
        if (p.contains("month")) {
            return "monthly";
        }
        if (p.contains("year") || p.contains("annual")) {
            return "yearly";
        }
        return "weekly";
    }

    public interface Cancelable {
        void cancel();
    }

    /**
     * Returned when a fresh cached price was served, so no request exists to cancel.
     */
    public static final class NoOpCancelable implements Cancelable {
        @Override
        public void cancel() {
        }
    }

    /**
     * 单次请求的登记结果：waiter、请求 token，以及是否需要真正发起请求。
     */
    public static final class RequestTicket {
        public final Waiter waiter;
        public final long requestToken;
        /**
         * True only for the first waiter on a key; only that caller goes on to start the upstream
         * request.
         */
        public final boolean created;

        public RequestTicket(Waiter waiter, long requestToken, boolean created) {
            this.waiter = waiter;
            this.requestToken = requestToken;
            this.created = created;
        }
    }

    public static final class CancelHandle implements Cancelable {
        /**
         * Not volatile; it is read and written only inside the synchronized cancel().
         */
        public boolean cancelled;
        public final String cacheKey;
        public final Waiter waiter;

        public CancelHandle(String cacheKey, Waiter waiter) {
            this.cacheKey = cacheKey;
            this.waiter = waiter;
        }

        @Override
        public final synchronized void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            waiter.cancelled = true;
            synchronized (SubscriptionDataManager.class) {
                List<Waiter> list = pendingCallbacks.get(cacheKey);
                if (list != null) {
                    list.remove(waiter);
                    if (list.isEmpty()) {
                        removePendingCallbacks(cacheKey);
                    }
                }
            }
        }
    }

    @Nullable
    public static synchronized List<Waiter> takeCallbacksIfCurrent(long requestToken, String cacheKey) {
        Long currentToken = requestIds.get(cacheKey);
        if (currentToken != null && currentToken.longValue() == requestToken) {
            return removePendingCallbacks(cacheKey);
        }
        LogUtils.warn(TAG, "ignore stale price info callback, cacheKey = ".concat(cacheKey), null);
        return null;
    }

    @Nullable
    public static synchronized List<Waiter> removePendingCallbacks(@NonNull String cacheKey) {
        Runnable timeoutTask = timeoutTasks.remove(cacheKey);
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
        }
        requestIds.remove(cacheKey);
        return pendingCallbacks.remove(cacheKey);
    }

    /**
     * A cached price is delivered synchronously on the caller's thread before any registration. If
     * that price is not fresh, the caller is also registered with hadCache true, so it may get a
     * second onLoaded but never an onError.
     */
    public static Cancelable requestPriceInfoSecond(final Activity activity, final String fallbackPeriod, final String cacheKey, final PriceCallback callback) {

        PriceInfo cachedPriceInfo = getCachedPriceInfo(cacheKey);
        if (cachedPriceInfo != null) {
            // The fallback only fills an empty cached period; a cached period is kept.
            callback.onLoaded(fallbackPeriod == null ? cachedPriceInfo : PriceInfo.withFallbackPeriod(cachedPriceInfo, fallbackPeriod));
            boolean fresh;
            synchronized (SubscriptionDataManager.class) {
                Long fetchTime = priceFetchTimes.get(cacheKey);
                // 缓存 60 秒内视为新鲜，不再发起请求
                fresh = fetchTime != null && System.currentTimeMillis() - fetchTime.longValue() < 60000L;
            }
            if (fresh) {
                return NO_OP_CANCELABLE;
            }
        }

        boolean hadCacheKey = cachedPriceInfo != null;

        RequestTicket prepared;
        synchronized (SubscriptionDataManager.class) {
            Waiter waiter = new Waiter(callback, hadCacheKey);
            List<Waiter> waiters = pendingCallbacks.get(cacheKey);
            if (waiters != null) {
                // 已有请求在途，只追加 callback
                waiters.add(waiter);
                Long currentToken = requestIds.get(cacheKey);
                // A joiner reuses the current token, or 0 when none is recorded, and does not
                // create a timeout task.
                prepared = new RequestTicket(waiter, currentToken != null ? currentToken.longValue() : 0L, false);
            } else {
                ArrayList<Waiter> newWaiters = new ArrayList<>();
                newWaiters.add(waiter);
                long requestToken = ++requestSeq;
                pendingCallbacks.put(cacheKey, newWaiters);
                requestIds.put(cacheKey, requestToken);
                // Posted 15000 ms later with this key and token; removePendingCallbacks cancels it
                // when the request completes or every waiter has cancelled.
                Runnable r = new PriceTimeoutTask(cacheKey, requestToken, 1);
                timeoutTasks.put(cacheKey, r);
                mainHandler.postDelayed(r, 15000L);
                prepared = new RequestTicket(waiter, requestToken, true);
            }
        }

        CancelHandle cancelHandle = new CancelHandle(cacheKey, prepared.waiter);
        if (!prepared.created) {
            return cancelHandle;
        }
        final long ticketId = prepared.requestToken;

        DisplayPriceCallback listener = new DisplayPriceCallback() {
            @Override
            public void onPriceInfoLoaded(DisplayPriceResult priceInfo) {
                String rawPeriod = priceInfo.period;
                // The upstream period wins when non-empty. For example, an empty upstream period
                // with fallback "monthly" and a null upstream suffix gives period "monthly" and
                // lifetimeSuffix "/month".
                String resolvedPeriod = !TextUtils.isEmpty(rawPeriod) ? rawPeriod : fallbackPeriod;
                PriceInfo info = new PriceInfo(priceInfo.price, priceInfo.originPrice, priceInfo.introPrice, priceInfo.lifetimeSuffix, priceInfo.trialText, resolvedPeriod, priceInfo.isIntroductoryPrice, priceInfo.displayName);
                String key = cacheKey;

                synchronized (SubscriptionDataManager.class) {
                    Long storedToken = priceTokens.get(key);
                    if ((storedToken == null || storedToken.longValue() < ticketId) && !TextUtils.isEmpty(info.price)) {
                        // Non-paywall entries with an empty period take the cache key itself as
                        // their period.
                        PriceInfo storedPriceInfo = PAYWALL_CONTROLLED_CACHE_KEY.equals(key) ? info : PriceInfo.withFallbackPeriod(info, key);
                        priceInfoCache.put(key, storedPriceInfo);
                        priceFetchTimes.put(key, System.currentTimeMillis());
                        priceTokens.put(key, ticketId);
                    }
                }

                String callbackCacheKey = cacheKey;
                // Waiters receive info rather than storedPriceInfo, so their period may be empty
                // even though the cached copy uses the key as its period.
                List<Waiter> callbackList = takeCallbacksIfCurrent(ticketId, callbackCacheKey);
                if (callbackList != null && !callbackList.isEmpty()) {
                    // An empty price fails only the waiters that had no cached result; those that
                    // did have one already received it.
                    if (TextUtils.isEmpty(info.price)) {
                        notifyErrors(null, callbackList);
                        return;
                    }
                    for (Waiter r : callbackList) {
                        if (r == null || r.cancelled) {
                            continue;
                        }
                        r.callback.onLoaded(info);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.warn(TAG, "request display price info failed: " + e.getMessage(), null);
                String errorCacheKey = cacheKey;
                // takeCallbacksIfCurrent may return null for a stale token, and notifyErrors
                // accepts that.
                notifyErrors(e, takeCallbacksIfCurrent(ticketId, errorCacheKey));
            }
        };
        if (PAYWALL_CONTROLLED_CACHE_KEY.equals(cacheKey)) {
            // No activity check here; prefetchPaywallControlledPriceInfo checks the activity
            // before calling.
            LogUtils.requestPaywallControlledPriceInfo(activity, fallbackPeriod, listener);
            return cancelHandle;
        }

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.warn("SubscribePlansManager", "Activity is invalid, cannot request trial display price info", null);
            // Runs synchronously while this call owns the current token, so every waiter
            // registered so far, including the caller's own, is failed before the handle is
            // returned.
            listener.onError(new IllegalStateException("activity is invalid"));
            return cancelHandle;
        }
        ISubscribePlansProvider provider = ARouterUtils.getServiceProvider(ISubscribePlansProvider.class, "/subscribe/subscribePlans");
        if (provider instanceof SubscribePlansProviderImpl) {
            ((SubscribePlansProviderImpl) provider).requestTrialDisplayPriceInfo(activity, fallbackPeriod, listener);
            return cancelHandle;
        }
        if (provider != null) {
            provider.requestDisplayPriceInfo(activity, fallbackPeriod, listener);
            return cancelHandle;
        }
        LogUtils.error("SubscribePlansManager", "Provider is null when requesting trial display price info! path: /subscribe/subscribePlans", null);
        listener.onError(new IllegalStateException("subscribe plans provider is missing"));
        return cancelHandle;
    }

    /**
     * requestPriceInfoSecond for a caller that only takes prices: the listener gets the cached
     * price at once and the fetched one when it comes; a failed fetch leaves it with what it had.
     */
    public static Cancelable observe(Activity activity, @Nullable String fallbackPeriod, String cacheKey,
            final androidx.core.util.Consumer<PriceInfo> listener) {
        return requestPriceInfoSecond(activity, fallbackPeriod, cacheKey, new PriceCallback() {
            @Override
            public void onLoaded(@NonNull PriceInfo priceInfo) {
                listener.accept(priceInfo);
            }

            @Override
            public void onError(@Nullable Throwable throwable) {
            }
        });
    }

    public static void setSkus(@Nullable List<SubscribeBean> skuList) {
        // The field is assigned before logging, so readers see the new list even if logging
        // throws.
        skus = skuList;
        StringBuilder builder = new StringBuilder("SubscriptionDataManager.setSkus: count=");
        int i = 0;
        LogUtils.info("SkuTrace", builder.append(skuList != null ? skuList.size() : 0).toString(), null);
        if (skuList != null) {
            // 最多打印前 5 个
            for (; i < Math.min(skuList.size(), 5); i++) {
                SubscribeBean sku = skuList.get(i);
                LogUtils.info("SkuTrace",
                        new StringBuilder("  skus[").append(i).append("]: productId=").append(sku.mProductId)
                                .append(", name=").append(sku.mName).append(", nameSub=").append(sku.mNameSub)
                                .append(", price=").append(sku.mGooglePrice).append(", originPrice=")
                                .append(sku.mGoogleOriginPrice).toString(), null);
            }
        }
    }

    public static void setTryPhotoSkus(@Nullable List<SubscribeBean> skuList) {
        tryPhotoSkus = skuList;
        StringBuilder builder = new StringBuilder("SubscriptionDataManager.setTryPhotoSkus: count=");
        int i = 0;
        LogUtils.info("SkuTrace", builder.append(skuList != null ? skuList.size() : 0).toString(), null);
        if (skuList != null) {
            // Unlike setSkus, every entry is logged, with no cap.
            for (; i < skuList.size(); i++) {
                SubscribeBean sku = skuList.get(i);
                LogUtils.info("SkuTrace",
                        new StringBuilder("  tryPhotoSkus[").append(i).append("]: productId=").append(sku.mProductId)
                                .append(", name=").append(sku.mName).append(", nameSub=").append(sku.mNameSub)
                                .append(", price=").append(sku.mGooglePrice).append(", originPrice=")
                                .append(sku.mGoogleOriginPrice).toString(), null);
            }
        }
    }

}
