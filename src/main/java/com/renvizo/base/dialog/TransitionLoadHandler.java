package com.renvizo.base.dialog;

import io.reactivex.functions.Consumer;

/**
 * The app's Rx consumers merged into one class, picked by index (9: a code login that did not
 * reach the server, LoginByPhoneActivity). Other parts add their cases to the switch.
 */
public final class TransitionLoadHandler implements Consumer<Object> {
    public final Object target;
    public final int index;

    public TransitionLoadHandler(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void accept(Object value) {
        switch (index) {
            case 9: {
                com.sensetime.login.oneclicklogin.views.LoginByPhoneActivity activity =
                        (com.sensetime.login.oneclicklogin.views.LoginByPhoneActivity) target;
                activity.loggingIn = false;
                activity.dismissLoadingDialog();
                logging.Logger2.log("LoginByPhoneActivity", "requestLogin error: " + value, null);
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    com.renvizo.common.utils.ToastUtils.show(
                            activity.getString(com.renvizo.base.R.string.preview_tips_login_failed));
                }
                break;
            }
            default:
                throw new IllegalStateException("no consumer " + index);
        }
    }
}
