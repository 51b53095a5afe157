/*
 * Binds the fragment's already-inflated root view to its generated data binding and ties the
 * binding to the view lifecycle before the subclass's parameterless initView runs. The binding
 * exists only until onDestroyView: mViewDataBinding throws outside that window, while
 * mViewDataBindingOrNull returns null.
 */
package com.sensetime.community.base.fragment

import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * 带dataBinding的fragment基类
 *
 * @param T 布局对应的 ViewDataBinding 类型
 */
abstract class BaseDBFragment<T : ViewDataBinding> : BaseLifecycleFragment() {

    /**
     * 完成布局View View binding
     *
     * @param view
     * @param inflater
     */
    override fun initView(view: View?, inflater: LayoutInflater?) {
        _viewDataBinding = if (view != null) DataBindingUtil.bind<T>(view) else null
        // A null view leaves the binding null, so this line throws.
        mViewDataBinding.lifecycleOwner = viewLifecycleOwner
        initView()
    }

    /**
     * 完成布局View
     */
    abstract fun initView()

    private var _viewDataBinding: T? = null
    val mViewDataBinding: T
        get() = _viewDataBinding!!
    val mViewDataBindingOrNull: T?
        get() = _viewDataBinding

    /**
     * Unbinding before super lets the binding drop its view references while the view still
     * exists.
     */
    override fun onDestroyView() {
        mViewDataBinding.unbind()
        super.onDestroyView()
    }
}
