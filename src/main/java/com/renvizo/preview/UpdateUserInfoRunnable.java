/*
 * Refreshes the signed-in user's profile in the background, but only when TokenRequest holds a
 * non-empty token; the request is subscribed on the RxJava IO scheduler and its result goes to
 * UserInfoConsumer.
 */
package com.renvizo.preview;

import android.text.TextUtils;

import com.renvizo.network.TokenRequest;
import com.renvizo.network.UserInfoConsumer;

import io.reactivex.schedulers.Schedulers;

import support.LogUtils;

public final class UpdateUserInfoRunnable implements Runnable {
    @Override
    public final void run() {
        if (!TextUtils.isEmpty(TokenRequest.getToken())) {
            LogUtils.info("TokenRequest", "update user info");
            TokenRequest.updateUserInfo().subscribeOn(Schedulers.io()).subscribe(new UserInfoConsumer());
        }
    }
}
