package observer;

import com.google.gson.JsonObject;
import com.renvizo.network.bean.HttpResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import logging.AppLogger;

/** Ends a token refresh started at SDK start-up (TokenService stores the new token): logs how it went. */
public final class RefreshTokenObserver implements Observer<HttpResponse<JsonObject>> {
    private static final String TAG = "TokenRequest";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(HttpResponse<JsonObject> response) {
        AppLogger.info(TAG, "refreshToken end, success = " + response.isSuccess());
    }

    @Override
    public void onError(Throwable e) {
        AppLogger.error(TAG, "refreshToken error", e);
    }

    @Override
    public void onComplete() {
    }
}
