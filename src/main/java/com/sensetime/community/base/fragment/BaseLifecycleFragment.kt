/*
 * Makes the fragment its own lifecycle owner for the BaseUI contract. It supplies a BaseUI,
 * reusing the host activity's when that activity is a BaseUILifecycleOwner and otherwise lazily
 * creating one BaseUIImpl per fragment. The custom-loading hooks do nothing here, so subclasses
 * override them.
 */
package com.sensetime.community.base.fragment

import androidx.lifecycle.LifecycleOwner
import com.renvizo.base.fragment.BaseFragment
import com.sensetime.community.base.BaseUI
import com.sensetime.community.base.BaseUIImpl
import com.sensetime.community.base.BaseUILifecycleOwner

abstract class BaseLifecycleFragment : BaseFragment(), BaseUILifecycleOwner {

    override val owner: LifecycleOwner
        get() = this


    private var mBaseLifecycleOwner: BaseUI? = null

    override val baseUI: BaseUI
        get() {
            // requireActivity throws when the fragment is detached, so read baseUI only while
            // attached.
            if (requireActivity() is BaseUILifecycleOwner) {
                return (requireActivity() as BaseUILifecycleOwner).baseUI;
            } else {
                if (mBaseLifecycleOwner == null) {
                    mBaseLifecycleOwner = BaseUIImpl(requireActivity())
                }
                return mBaseLifecycleOwner!!
            }
        }

    override fun showCustomLoading() {}

    override fun dismissCustomLoading(success: Boolean) {}
}
