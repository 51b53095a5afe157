/*
 * Service reachable by the route path that opens the login screen on request. It works on the UI
 * thread and checks twice, before and after a one-second delay, that the app is in the foreground
 * and that LoginByPhoneActivity is not on top. Only then does it call KLoginUtils.login with
 * whatever activity is on top at that moment.
 */
package com.sensetime.login

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.renvizo.base.arouter.ServiceProvider
import com.renvizo.common.provider.ILoginProvider
import com.sensetime.login.oneclicklogin.views.LoginByPhoneActivity

@Route(path = "/login/loginProvider")
class LoginProvider : ServiceProvider(), ILoginProvider {

    override fun login() {
        ThreadUtils.runOnUiThread(Runnable {
            if (!AppUtils.isAppForeground()) {
                return@Runnable
            }
            val topActivity = ActivityUtils.getTopActivity() ?: return@Runnable
            if (topActivity is LoginByPhoneActivity) {
                return@Runnable
            }
            // Check again after the delay before opening the login screen
            ThreadUtils.runOnUiThreadDelayed(Runnable {
                if (!AppUtils.isAppForeground()) {
                    return@Runnable
                }
                val currentActivity = ActivityUtils.getTopActivity() ?: return@Runnable
                if (currentActivity is LoginByPhoneActivity) {
                    return@Runnable
                }
                // The top activity has type Activity, so this resolves to login(Context), which
                // does nothing unless the activity is a ComponentActivity.
                KLoginUtils.login(currentActivity)
            }, 1000L)
        })
    }
}
