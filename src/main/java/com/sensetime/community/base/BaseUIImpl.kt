/*
 * BaseUI bound to an activity. The resource-id toast looks up the string and passes it to the
 * String overload. When the activity is a FragmentActivity, the constructor attaches a
 * DefaultLifecycleObserver to its lifecycle, and each callback only calls the interface's default
 * implementation. The loading and String toast methods have empty bodies.
 */
package com.sensetime.community.base

import android.app.Activity
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class BaseUIImpl(
    private val activity: Activity
) : BaseUI {

    /**
     * Only FragmentActivity exposes a Lifecycle, so a plain Activity gets no observer.
     */
    init {
        if (activity is FragmentActivity) {
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    super.onCreate(owner)
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)

                }

                override fun onPause(owner: LifecycleOwner) {
                    super.onPause(owner)
                }

                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)

                }

                override fun onStart(owner: LifecycleOwner) {
                    super.onStart(owner)
                }

                override fun onStop(owner: LifecycleOwner) {
                    super.onStop(owner)
                }

            })
        }
    }

    private var lastShowLoading = 0L
    override fun showToast(message: String?) {}

    /**
     * getString throws if resId is not a valid string resource.
     */
    override fun showToast(resId: Int) {
        showToast(activity.getString(resId))
    }

    override fun dismissToast() {}

    override fun showLoading(
        hintMessage: String?,
        isCancelable: Boolean,
        onDismissListener: DialogInterface.OnDismissListener
    ) {
    }

    override fun dismissLoading(success: Boolean) {
    }

    override fun updateLoading(hintMessage: String?, showCloseIcon: Boolean) {
    }
}
