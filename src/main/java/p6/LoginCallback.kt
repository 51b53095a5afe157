package p6

import android.content.Context
import android.view.View

/** Result of the one-tap login started by [LoginHelper.showOnceLogin]. */
interface LoginCallback {
    fun OnOtherLoginClicked(context: Context, view: View)

    fun onOnceLoginSuccess()

    fun onOnceLoginFailed()
}
