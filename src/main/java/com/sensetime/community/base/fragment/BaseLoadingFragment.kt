/*
 * Adds an optional loading view on top of the fragment's root and toggles it through the
 * showCustomLoading and dismissCustomLoading hooks. Showing records a timestamp. Dismissing uses
 * that timestamp so the indicator stays up for at least 500 ms, then hides it and reveals the
 * content view if the network is connected.
 */
package com.sensetime.community.base.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.renvizo.common.utils.NetworkUtils
import com.sensetime.community.R
import com.sensetime.community.base.BaseUI

/**
 * 带加载中的fragment
 */
abstract class BaseLoadingFragment : BaseLifecycleFragment() {
    open val mNeedLoadingView: Boolean = true
    private var mLoadingView: View? = null
    private var mBaseLifecycleOwner: BaseUI? = null
    override fun initView(view: View?, inflater: LayoutInflater?) {

        // The root must be a non-null ViewGroup, or this cast throws.
        onAddOtherView((view as ViewGroup))
    }

    /**
     * 添加其他View （加载中view）
     *
     * @param rootView
     */
    fun onAddOtherView(rootView: ViewGroup) {
        if (mNeedLoadingView) {
            mLoadingView = onCreateLoadingView()
            mLoadingView?.let { rootView.addView(it) }
        }
    }

    open fun onCreateLoadingView(): View? {
        // A detached fragment has no context, so no loading view is added.
        if (context == null) return null
        return View.inflate(context, R.layout.view_loading, null)
    }


    private var lastShowLoading = 0L
    override fun showCustomLoading() {
        super.showCustomLoading()
        if (mNeedLoadingView) {
            lastShowLoading = System.currentTimeMillis();
            // 自身加载网络请求控件展示
            mLoadingView?.isVisible = true
        }
    }

    private fun dismissLoading() {
        mLoadingView?.isVisible = false
        // Without a connection the content view keeps its current visibility.
        if (NetworkUtils.isNetworkConnected()) {
            mContentView.isVisible = true
        }

    }

    override fun dismissCustomLoading(success: Boolean) {
        super.dismissCustomLoading(success)
        if (mNeedLoadingView) {
            val nowTime = System.currentTimeMillis()
            val offset = nowTime - lastShowLoading
            // Example: shown at 1000 ms and dismissed at 1200 ms gives an offset of 200, so hiding
            // is posted 300 ms later, for 500 ms in total.
            if (offset > 500L) {
                dismissLoading()
            } else {
                // 加载中至少展示 500ms
                mLoadingView?.postDelayed(
                    { dismissLoading() },
                    500L - offset
                )
            }
        }
    }
}
