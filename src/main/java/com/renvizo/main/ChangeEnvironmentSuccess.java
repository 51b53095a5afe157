/*
 * Shows a short toast after the environment switch. It names the environment now in use (official
 * when the emitted value is true, else test) and asks the user to log in again.
 */
package com.renvizo.main;

import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

import io.reactivex.functions.Consumer;

/** The environment was switched: says which one is in use now. */
public final class ChangeEnvironmentSuccess implements Consumer<Boolean> {
    public final LaboratoryActivity activity;
    public final Object newValue;

    public ChangeEnvironmentSuccess(LaboratoryActivity activity, Object newValue) {
        this.activity = activity;
        this.newValue = newValue;
    }

    @Override
    public void accept(Boolean official) {
        ToastUtils.show(official ? "已切换到正式环境，请重新登录" : "已切换到测试环境，请重新登录", Toast.LENGTH_SHORT);
    }
}
