package com.renvizo.main;

import com.renvizo.network.bean.HttpResponse;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import wendu.dsbridge.CompletionHandler;

/**
 * The server checked the token (the page had hit a 401): the page gets the user info again, or an
 * empty object when the check failed.
 */
public final class UserAuthSuccessConsumer implements Consumer<HttpResponse<?>> {
    public final NewYearH5WebViewActivity activity;
    public final CompletionHandler<JSONObject> callback;

    public UserAuthSuccessConsumer(NewYearH5WebViewActivity activity, CompletionHandler<JSONObject> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void accept(HttpResponse<?> response) throws Exception {
        callback.complete(response.isSuccess()
                ? NewYearH5WebViewActivity.buildUserInfo(activity) : new JSONObject());
    }
}
