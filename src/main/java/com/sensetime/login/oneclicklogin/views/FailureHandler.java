/*
 * Handles the server's answer to a code login on the login activity, and shares the activity's
 * loggingIn flag with the delayed runnable that shows the loading dialog. A refusal clears the
 * flag, closes the dialog, shows a toast and empties the code input. Success stores both tokens,
 * then starts a profile request held in the activity's disposables. That request ends in
 * finishLoggedIn whether it succeeds or fails, so a failed profile fetch still completes the
 * login.
 */
package com.sensetime.login.oneclicklogin.views;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.DataHolder;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.LoginBean;
import com.renvizo.network.bean.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import service.UserLoginService;

/**
 * The answer to a code login. A refused code (wrong or expired) is shown and the code boxes are
 * cleared for another try; an accepted one stores the tokens, fetches the user's profile into
 * TokenRequest and DataHolder ("userInfo") and returns RESULT_OK with "isNewUser" to the login
 * screen.
 */
public final class FailureHandler implements Consumer<HttpResponse<LoginBean>> {
    public final LoginByPhoneActivity activity;

    public FailureHandler(LoginByPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(HttpResponse<LoginBean> response) {
        // An answer that arrives for a closing activity is dropped without touching loggingIn or
        // the dialog.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        LoginBean login = response == null ? null : response.getData();
        // Counted as refused: no response, a failed status, no data, or an empty access token.
        if (response == null || !response.isSuccess() || login == null || TextUtils.isEmpty(login.mToken)) {
            activity.loggingIn = false;
            activity.dismissLoadingDialog();
            String message = response == null ? null : response.getStatusMessage();
            ToastUtils.show(TextUtils.isEmpty(message)
                    ? activity.getString(com.renvizo.base.R.string.preview_tips_login_failed) : message);
            activity.codeInputView.setText("");
            return;
        }
        TokenRequest.updateRefreshToken(login.refreshToken);
        TokenRequest.updateAccessToken(login.mToken);
        final boolean isNewUser = login.isNewUser;
        activity.disposables.add(NetworkHolder.Holder.INSTANCE.create(UserLoginService.class)
                .requestUerInfo("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userResponse -> {
                    // The profile is saved only when this answer succeeds with data; otherwise the
                    // login still finishes with nothing stored.
                    UserInfo userInfo = userResponse.isSuccess() ? userResponse.getData() : null;
                    if (userInfo != null) {
                        TokenRequest.prefs.putString("user_id", userInfo.userId);
                        TokenRequest.prefs.putString("user_nick_name", userInfo.nickName);
                        TokenRequest.prefs.putString("user_avatar", userInfo.avatarUrl);
                        TokenRequest.prefs.apply();
                        SPGlobal.getNameSPUtils().putBoolean("is_new_login_community", true);
                        DataHolder.INSTANCE.put("userInfo", userInfo);
                    }
                    finishLoggedIn(isNewUser);
                }, error -> finishLoggedIn(isNewUser)));
    }

    private void finishLoggedIn(boolean isNewUser) {
        // The flag and the dialog are reset before the closing check, so they are cleared even
        // when the activity is already going.
        activity.loggingIn = false;
        activity.dismissLoadingDialog();
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("isNewUser", isNewUser));
        activity.finish();
    }
}
