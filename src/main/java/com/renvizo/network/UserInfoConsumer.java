package com.renvizo.network;

import android.util.Log;

import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.UserInfoBean;

import io.reactivex.functions.Consumer;

/**
 * Result of a user-info refresh ({@link TokenRequest#updateUserInfo}, which stores it): tells the
 * pages that show VIP state through the "vip_info_update" channel.
 */
public final class UserInfoConsumer implements Consumer<HttpResponse<UserInfoBean>> {
    @Override
    public void accept(HttpResponse<UserInfoBean> response) {
        if (response != null && response.isSuccess()) {
            LiveDataBus.Holder.INSTANCE.with("vip_info_update").postValue(1);
        } else {
            Log.w("TokenRequest", "update user info failed: " + (response == null ? null : response.getStatusMessage()));
        }
    }
}
