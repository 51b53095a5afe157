/*
 * Serves filter-recommendation counts through a lazily created singleton. When a refresh isn't
 * forced and the cache holds a value, that value is returned at once. Otherwise the count is
 * fetched from AIFilterService on an IO thread, delivered on the main thread and passed through a
 * CountMapper built with this manager and the session generation read at call time.
 * checkAccountSession throws when a session is no longer current. errorCode and errorMessage read
 * a FilterRecommendException's own status and message first, and fall back to
 * ApiProPointsManager's generic extraction for any other throwable.
 */
package com.renvizo.preview.ai.service;

import com.renvizo.network.ApiServiceFactory;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.apipro.ApiProPointsManager;
import com.renvizo.preview.collage.CountMapper;

import aicache.FilterRecommendCache;
import aimodel.AutoButtonClickListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class AIFilterRecommendManager {
    /**
     * Volatile so that the double-checked read in getInstance never sees a reference to a partly
     * constructed manager.
     */
    public static volatile AIFilterRecommendManager instance;
    public final AIFilterService filterService = ApiServiceFactory.Holder.INSTANCE.create(AIFilterService.class);
    public final FilterRecommendCache recommendCache = FilterRecommendCache.getInstance();

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each building a
     * manager.
     */
    public static AIFilterRecommendManager getInstance() {
        if (instance == null) {
            synchronized (AIFilterRecommendManager.class) {
                if (instance == null) {
                    instance = new AIFilterRecommendManager();
                }
            }
        }
        return instance;
    }

    /**
     * Throws IllegalStateException instead of returning a flag, so it can be called inside a
     * reactive chain to turn a stale session into an error.
     */
    public static void checkAccountSession(TokenRequest.TokenSession session) {
        if (!TokenRequest.isCurrent(session)) {
            throw new IllegalStateException("AI filter account session changed");
        }
    }

    public final Observable<AutoButtonClickListener> getRecommendCount(boolean forceRefresh) {
        AutoButtonClickListener cached;
        // Read before the cache check and before the request is subscribed, so the mapper gets the
        // generation that was current when the call was made, not when the response arrives.
        String sessionGeneration = TokenRequest.getSessionGeneration();
        // A cached hit is emitted synchronously on the caller's thread; only the network path
        // switches to IO and back to the main thread.
        if (!forceRefresh && (cached = this.recommendCache.getCached()) != null) {
            return Observable.just(cached);
        }
        return this.filterService.getFilterRecommendCount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new CountMapper(this, sessionGeneration, 2));
    }

    /**
     * A FilterRecommendException keeps the status it was built with; every other throwable goes to
     * ApiProPointsManager for its code.
     */
    public static int errorCode(Throwable t) {
        return t instanceof FilterRecommendException ? FilterRecommendException.getStatusCode((FilterRecommendException) t) : ApiProPointsManager.getErrorCode(t);
    }

    public static String errorMessage(Throwable t) {
        return t instanceof FilterRecommendException ? t.getMessage() : ApiProPointsManager.getErrorMessage(t);
    }

    /**
     * Unchecked exception that carries a numeric status next to its message, so errorCode and
     * errorMessage can report it without network-error parsing.
     */
    public static final class FilterRecommendException extends RuntimeException {
        private final int statusCode;

        public FilterRecommendException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }

        /**
         * Static accessor, used by errorCode after its instanceof check.
         */
        public static int getStatusCode(FilterRecommendException exception) {
            return exception.statusCode;
        }
    }
}
