package com.sensetime.community.ui.common.fragment

import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.community.R
import com.sensetime.community.base.fragment.BaseLifecycleFragment
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel

/**
 * 列表Fragment基类: finds the list in the inflated view, gives it the adapter from createAdapter
 * and an empty view with emptyViewText, shows the pages the view model loads, and asks for the
 * next page when the list reaches its end.
 */
abstract class BaseListFragment<T> : BaseLifecycleFragment() {

    abstract val viewModel: RefreshLoadViewModel<T>

    lateinit var mRvList: RecyclerView

    /** Built on first use, so it can be read before the view exists. */
    val mAdapter: BaseQuickAdapter<T, BaseViewHolder> by lazy { createAdapter() }

    /** Text of the default empty view. */
    open val emptyViewText: CharSequence
        get() = ""

    abstract fun createAdapter(): BaseQuickAdapter<T, BaseViewHolder>

    override fun getContentView(): Int = R.layout.base_fragment_list

    open fun getRecyclerView(rootView: View): RecyclerView = rootView.findViewById(R.id.rv_list)!!

    open fun initRecyclerView(recyclerView: RecyclerView) {}

    /** Whether initAdapter gives the list the default empty view. */
    open fun canCreateEmptyView(): Boolean = true

    /** Sets up the adapter before the list takes it; the empty view stays hidden until showEmptyView. */
    open fun initAdapter() {
        if (canCreateEmptyView()) {
            mAdapter.setEmptyView(createEmptyView())
        }
        mAdapter.isUseEmpty = false
    }

    open fun createEmptyView(): View {
        val textView = TextView(requireContext())
        textView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        textView.gravity = Gravity.CENTER
        textView.setTextColor(0x99FFFFFF.toInt())
        textView.text = emptyViewText
        return textView
    }

    fun showEmptyView() {
        if (!mAdapter.isUseEmpty) {
            mAdapter.isUseEmpty = true
            mAdapter.notifyDataSetChanged()
        }
    }

    fun hideEmptyView() {
        if (mAdapter.isUseEmpty) {
            mAdapter.isUseEmpty = false
            mAdapter.notifyDataSetChanged()
        }
    }

    /** Scroll state of the list when the page was last left. */
    private var savedListState: Parcelable? = null

    override fun onPause() {
        super.onPause()
        if (::mRvList.isInitialized) {
            savedListState = mRvList.layoutManager?.onSaveInstanceState()
        }
    }

    /** Puts the list back where it was when the page was last left. */
    fun restoreListPosition() {
        val state = savedListState ?: return
        if (::mRvList.isInitialized) {
            mRvList.layoutManager?.onRestoreInstanceState(state)
        }
    }

    override fun initView(view: View, inflater: LayoutInflater) {
        super.initView(view, inflater)
        mRvList = getRecyclerView(view)
        initRecyclerView(mRvList)
        // Before the list takes the adapter: setHasStableIds is refused once it has observers.
        initAdapter()
        mRvList.adapter = mAdapter
        if (mAdapter is LoadMoreModule) {
            mAdapter.loadMoreModule.setOnLoadMoreListener { viewModel.loadMore(this) }
        }
        viewModel.refreshedDataList.observe(this) { list ->
            mAdapter.setList(list)
            if (list.isNullOrEmpty()) showEmptyView() else hideEmptyView()
        }
        viewModel.moreDataList.observe(this) { list ->
            if (!list.isNullOrEmpty()) {
                mAdapter.addData(list)
            }
        }
        viewModel.loadMoreComplete.observe(this) { success ->
            if (mAdapter is LoadMoreModule) {
                if (success) mAdapter.loadMoreModule.loadMoreComplete() else mAdapter.loadMoreModule.loadMoreFail()
            }
        }
        viewModel.loadMoreEnd.observe(this) { end ->
            if (end && mAdapter is LoadMoreModule) {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }
}
