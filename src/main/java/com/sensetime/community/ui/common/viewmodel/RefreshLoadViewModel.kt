/*
 * Base ViewModel for paged lists that tracks the next page number and publishes refreshed pages,
 * appended pages and load-more status through LiveData. Subclasses implement the five-argument
 * loadData to fetch one page. refreshData and loadMore call the four-argument loadData, which
 * records the page, then on success updates the load-more flags, advances mCurPage and hands the
 * records to the matching result method. A refresh must run first so that mCurPage points past
 * page 1 before loadMore is called.
 */
package com.sensetime.community.ui.common.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import logger.AppLogger
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.base.viewmodel.BaseViewModel

/**
 * 刷新加载更多 ViewModel
 */
abstract class RefreshLoadViewModel<T> : BaseViewModel() {

    /**
     * 当前页码
     */
    var mCurPage: Int = 1
        private set

    /**
     * 页面长度
     */
    open val mPageSize: Int = 16

    /**
     * RecyclerView 刷新数据集合
     */
    val refreshedDataList = MutableLiveData<List<T>>()

    /**
     * RecyclerView 加载更多数据集合
     */
    val moreDataList = MutableLiveData<List<T>>()


    /**
     * RecyclerView 加载更多标识
     */
    val loadMoreEnd = MutableLiveData<Boolean>()

    /**
     * RecyclerView 加载更多完成
     */
    val loadMoreComplete = MutableLiveData<Boolean>()

    /**
     * 设置当前页码
     */
    fun setCurPage(curPage: Int) {
        mCurPage = curPage
    }

    /**
     * 刷新 RecyclerView 数据集合
     */
    fun refreshData(lifecycleOwner: LifecycleOwner) {
        mCurPage = 1
        loadData(lifecycleOwner, 1) {
            onRefreshResult(it)
        }
    }

    /**
     * 数据加载 RecyclerView 加载更多数据集合
     */
    fun loadMore(lifecycleOwner: LifecycleOwner) {
        if (loadMoreEnd.value == true) {
            AppLogger.w(TAG, "already load more done: $this", null)
            // 延迟 16ms 标记加载更多完成
            Handler(Looper.getMainLooper()).postDelayed({
                completeLoadMore()
            }, 16)
            return
        }
        loadData(lifecycleOwner, mCurPage) {
            // The trailing lambda binds to the four-argument overload, because the abstract one
            // also requires onFailed.
            onLoadMoreResult(it)
        }
    }

    /**
     * 刷新结果
     */
    private fun onRefreshResult(it: BaseListDataBean<T>) {
        refreshedDataList.value = it.records
    }

    /**
     * 加载更多结果
     */
    private fun onLoadMoreResult(it: BaseListDataBean<T>) {
        moreDataList.value = it.records
    }

    /**
     * 完成加载更多
     */
    private fun completeLoadMore() {
        // postValue is used because this may run outside the flow that set the values directly;
        // all four updates are applied asynchronously on the main thread, and the empty list marks
        // an empty appended page.
        loadMoreComplete.postValue(true)
        loadMoreEnd.postValue(true)
        applySuccess()
        moreDataList.postValue(ArrayList())
    }

    /**
     * 业务代码 加载数据
     */
    abstract fun loadData(
        lifecycleOwner: LifecycleOwner,
        curPage: Int,
        pageSize: Int = mPageSize,
        onSuccess: (bean: BaseListDataBean<T>) -> Unit,
        onFailed: (error: String) -> Unit
    )

    /**
     * 加载数据
     */
    fun loadData(
        lifecycleOwner: LifecycleOwner,
        curPage: Int,
        pageSize: Int = mPageSize,
        onSuccess: ((bean: BaseListDataBean<T>) -> Unit)
    ) {
        mCurPage = curPage
        // Wraps the caller's callback so that paging state is updated before onSuccess sees the
        // records.
        loadData(
            lifecycleOwner,
            curPage,
            pageSize,
            { onLoadDataSuccess(onSuccess, it) },
            { onLoadDataError(it) }
        )
    }

    override fun onCleared() {
        super.onCleared()
    }
    
    /**
     * 加载成功
     */
    private fun onLoadDataSuccess(
        onSuccess: (bean: BaseListDataBean<T>) -> Unit,
        it: BaseListDataBean<T>
    ) {
        // Only pages after the first count as load-more. For example, refreshing loads page 1,
        // leaves loadMoreComplete untouched and sets mCurPage to 2, and the next loadMore requests
        // page 2 and then sets it to 3.
        if (mCurPage > 1) {
            loadMoreComplete.value = true
        }
        loadMoreEnd.value = !it.hasMore
        mCurPage++
        applySuccess()
        onSuccess.invoke(it)
    }

    /**
     * 加载失败
     */
    private fun onLoadDataError(it: String) {
        // mCurPage is not advanced, so the next loadMore retries the same page.
        applyError(it)
        if (mCurPage > 1) {
            loadMoreComplete.value = false
        }
    }
    
    /**
     * 移除指定 Item
     */
    fun removeItem(item: T) {
        // Works on a copy so the LiveData receives a new list instance. Only the first element
        // equal to item is removed, and nothing happens while no refresh has published a list.
        refreshedDataList.value?.let { list ->
            val newList = ArrayList<T>()
            newList.addAll(list)
            newList.remove(item)
            refreshedDataList.value = newList
        }
    }

    companion object {
        private const val TAG = "RefreshLoadViewModel"
    }

}
