package p6

import androidx.activity.ComponentActivity
import com.sensetime.login.KLoginUtils

/** Starts the app's login screen and reports, once the caller resumes, whether login succeeded. */
object LoginHelper {

    @JvmStatic
    fun showOnceLogin(activity: ComponentActivity, callback: LoginCallback) {
        KLoginUtils.login(activity)
        KLoginUtils.postResumeAction(activity, Runnable {
            if (KLoginUtils.isLogin()) {
                callback.onOnceLoginSuccess()
            } else {
                callback.onOnceLoginFailed()
            }
        })
    }
}
