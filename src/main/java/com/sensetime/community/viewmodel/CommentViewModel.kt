/*
 * Backs a paged comment list: a Pager builds a CommentPagingSource for each load, and its pages
 * are merged with a CommentListUiState flow of local changes, such as child-reply expansion, so
 * the UI sees one list of CommentItem. The paging source reports back through three callbacks:
 * each response refreshes the total count and the reply-count entries, the first page asks for the
 * focused reply id, and each load result drives error reporting or the first-page focus handling.
 * User actions such as expand, collapse, like, commit and delete either update the UI state or
 * launch actions on the IO dispatcher. Fullscreen mode, the scroll-to-top event and per-reply
 * input drafts are kept as separate observable state.
 */
package com.sensetime.community.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import com.renvizo.common.utils.AppUtils
import com.sensetime.community.R
import com.sensetime.community.base.HttpConstants
import com.sensetime.community.base.toApiException
import com.sensetime.community.base.viewmodel.BaseViewModel
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem
import com.sensetime.community.bean.CommentListResp
import com.sensetime.community.bean.CommentListUiState
import com.sensetime.community.bean.CommentReplyDialogOption
import com.sensetime.community.bean.CommentScrollUiState
import com.sensetime.community.bean.getReplyIdOrNull
import com.sensetime.community.repository.CommentPagingSource
import com.sensetime.community.repository.CommentRepository
import com.sensetime.community.ui.common.dialog.ListOptionsDialog
import com.sensetime.login.KLoginUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CommentViewModel : BaseViewModel() {

    /**
     * Created on first access, and createCommentPagingSource hands this same instance to every
     * paging source.
     */
    internal val commentRepository: CommentRepository by lazy { provideCommentRepository() }
    /**
     * Written with postValue from the paging callbacks, so it can be set from a background thread;
     * a response without commentInfo posts 0.
     */
    internal val _totalCommentCount = MutableLiveData<Int>()
    val totalCommentCount: LiveData<Int> get() = _totalCommentCount

    var hasInitFullscreenUiState = false

    private val _isFullscreen = MutableLiveData(false)

    private val _scrollToTopEvent = MutableStateFlow<CommentScrollUiState?>(null)

    /**
     * In-memory reply drafts keyed by reply id, where a stored value may be null; the map is
     * emptied in onCleared.
     */
    private val replyInputContentCache = mutableMapOf<String, String?>()

    /**
     * Read only when a paging source is created, and null is sent as an empty string, so it must
     * be set before the list is first collected or refreshed.
     */
    var workId: String? = null
    var focusReplyId: String? = null // 首屏分页加载时使用的 reply Id
    var focusRootReplyId: String? = null // 同上，但是是root id

    /**
     * The option labels are resolved from the app context once, on first access.
     */
    val replyDialogOptions by lazy { buildReplyDialogOptions() }

    /**
     * Local overlay on top of the server pages; it is replaced with a fresh default each time a
     * new paging source is created.
     */
    internal val _commentListUiState = MutableStateFlow(CommentListUiState())
    val commentListUiState: StateFlow<CommentListUiState> get() = _commentListUiState

    private val commentPagingSource: () -> CommentPagingSource = { createCommentPagingSource() }
    /**
     * Loads PAGE_SIZE rows per page without placeholders; cachedIn keeps loaded pages in
     * viewModelScope, so the combine below and any new collectors share them instead of reloading.
     */
    private val rawCommentDetails = Pager(
        config = PagingConfig(
            pageSize = PAGE_SIZE,
            enablePlaceholders = false
        ),
        pagingSourceFactory = commentPagingSource
    ).flow.cachedIn(viewModelScope)

    // New comments go first, deleted ones drop out, expanded replies follow their comment and
    // like changes apply, each time the UI state changes.
    val commentDetails: Flow<PagingData<CommentItem>> = rawCommentDetails.combine(
        _commentListUiState,
        CommentDetailsTransform()
    )

    /**
     * Holds at most one pending scroll request, and null means none is pending.
     */
    val scrollToTopEvent: StateFlow<CommentScrollUiState?> get() = _scrollToTopEvent

    private fun provideCommentRepository() = CommentRepository()

    private fun createCommentPagingSource(): CommentPagingSource {
        // The Pager calls this factory for the first load and for every refresh, so resetting here
        // drops expansion and other overlay state, keeping it in step with the newly loaded list.
        _commentListUiState.update { CommentListUiState() }
        return CommentPagingSource(
            workId ?: "",
            INIT_PAGE_INDEX,
            PAGE_SIZE,
            commentRepository,
            { updateCommentListState(it) },
            { pageFocusReplyId(it) },
            { throwable, pageIndex ->
                handlePageResult(throwable, pageIndex)
            }
        )
    }

    /**
     * Only the first page request carries the focus id: page 1 returns focusReplyId and page 2
     * returns null.
     */
    private fun pageFocusReplyId(pageIndex: Int): String? {
        return if (pageIndex == INIT_PAGE_INDEX) {
            focusReplyId
        } else {
            null
        }
    }

    private fun updateCommentListState(resp: CommentListResp<CommentDetail>) {
        val totalCommentCount = resp.commentInfo?.totalCommentCount ?: 0
        _totalCommentCount.postValue(totalCommentCount)
        // Each detail with replies gets a CommentChildMore seeded with its reply count, and a
        // repeated replyId overwrites the earlier entry; details without replies get no entry, so
        // expandChildComment ignores them.
        resp.details?.forEach { detail ->
            if (detail.replyCount > 0) {
                // Each qualifying detail triggers its own update, copying the map again.
                _commentListUiState.update { state ->
                    val childMoreMap =
                        state.childMoreMap.toMutableMap().apply {
                            put(
                                detail.replyId,
                                CommentChildMore(
                                    detail.replyId,
                                    detail.replyCount
                                )
                            )
                        }
                    state.copy(childMoreMap = childMoreMap)
                }
            }
        }
    }

    private fun handlePageResult(throwable: Throwable?, pageIndex: Int) {
        throwable?.let {
            // Cancellations from abandoned loads are neither reported nor allowed to clear the
            // focus ids.
            if (it !is CancellationException) {
                val e = it.toApiException()
                // Reporting runs in the background and does not hold up the focus check below.
                viewModelScope.launch(Dispatchers.IO) {
                        ApiErrorReporter(this@CommentViewModel, e).invoke(this)
                    }
                // 服务端返回该错误码时不再定位到指定回复
                if (e.httpCode == HttpConstants.COMMENT_FOCUS_NOT_EXIST_CODE) {
                    // Clearing the root id too means a later successful first page no longer calls
                    // expandChildComment.
                    focusReplyId = null
                    focusRootReplyId = null
                }
            }
        } ?: kotlin.run {
            // Focus handling runs only after a first page that loaded without error.
            if (pageIndex == INIT_PAGE_INDEX) {
                val focusRootReplyId = this.focusRootReplyId
                // A root id takes precedence: its children are expanded and focusReplyId stays
                // set; only without a root id is the reply id consumed and a delayed scroll
                // started.
                if (focusRootReplyId != null) {
                    expandChildComment(focusRootReplyId)
                } else {
                    val focusReplyId = this.focusReplyId
                    if (focusReplyId != null) {
                        this.focusReplyId = null
                        viewModelScope.launch(Dispatchers.IO) {
                            ScrollToTopDelay(this@CommentViewModel, focusReplyId).invoke(this)
                        }
                    }
                }
            }
        }
    }

    private fun fetchChildComment(replyId: String, pageIndex: Int) {
        // The loading flag is set before the fetch is launched, so the UI can show progress at
        // once.
        _commentListUiState.update { state ->
            state.copy(
                childMoreMap = state.updateChildCommentMoreState(replyId) {
                    it.loading = true
                }
            )
        }
        viewModelScope.launch(Dispatchers.IO) {
            FetchChildCommentAction(this@CommentViewModel, replyId, pageIndex).run()
        }
    }

    private fun buildReplyDialogOptions(): Map<CommentReplyDialogOption, ListOptionsDialog.ListOption> {
        return mapOf(
            CommentReplyDialogOption.REPLY to ListOptionsDialog.ListOption(
                "REPLY",
                R.drawable.community_ic_comment_reply,
                AppUtils.getAppContext().resources.getString(R.string.community_text_comment_reply_dialog_options_reply)
            ),
            CommentReplyDialogOption.DELETE to ListOptionsDialog.ListOption(
                "DELETE",
                R.drawable.community_ic_comment_delete,
                AppUtils.getAppContext().resources.getString(R.string.community_text_comment_reply_dialog_options_delete)
            ),
            CommentReplyDialogOption.FEEDBACK to ListOptionsDialog.ListOption(
                "FEEDBACK",
                R.drawable.community_ic_comment_feedback,
                AppUtils.getAppContext().resources.getString(R.string.community_text_comment_reply_dialog_options_feedback)
            ),
        )
    }

    /**
     * Resetting takeItemCount to 0 makes the next expand start again from a single batch, and
     * since only childMoreMap changes, childMap keeps the children already fetched.
     */
    fun collapseChildComment(replyId: String) {
        _commentListUiState.update { state ->
            val childMoreMap = state.updateChildCommentMoreState(replyId) {
                it.run {
                    expanded = false
                    loading = false
                    takeItemCount = 0
                }
            }
            state.copy(childMoreMap = childMoreMap)
        }
    }

    fun commitComment(content: String?, replyItem: CommentItem?, fromLogin: Boolean = false, onSuccess: ((CommentDetail?) -> Unit)? = null, onFailed: ((throwable: Throwable) -> Unit)? = null) {
        // Shows a loading state that is not cancelled, then hands off on IO to the commitComment
        // overload that takes replyItem first.
        applyLoadingNotCancel()
        viewModelScope.launch(Dispatchers.IO) {
            commitComment(replyItem, content, fromLogin, onSuccess, onFailed)
        }
    }

    /**
     * 删除评论
     */
    fun delete(detail: CommentItem) {
        // Same pattern as commitComment: loading first, then the delete runs on IO.
        applyLoadingNotCancel()
        viewModelScope.launch(Dispatchers.IO) {
            deleteItem(detail)
        }
    }

    /**
     * 展开二级评论
     */
    fun expandChildComment(replyId: String) {
        // With no entry, the comment had no replies in any loaded page, and nothing happens.
        val childMore = _commentListUiState.value.childMoreMap[replyId] ?: return
        // The first expansion always fetches page one of the children.
        if (!childMore.hasInitPage) {
            fetchChildComment(replyId, INIT_PAGE_INDEX)
        } else {
            val childCommentList = _commentListUiState.value.childMap[replyId] ?: emptyList()
            // The visible count grows by one batch but never past replyCount: with replyCount 4
            // and a sum of 6, the count becomes 4, and if only 2 children are cached, 4 exceeds 2,
            // so the next page is fetched instead of expanding.
            var expandItemsCount = childMore.takeItemCount + CommentChildMore.PAGE_CHILDREN_SIZE
            expandItemsCount = expandItemsCount.coerceAtMost(childMore.replyCount)
            if (expandItemsCount > childCommentList.size) {
                if (expandItemsCount < childMore.replyCount || childCommentList.size != childMore.replyCount) {
                    // When getNextPage gives null, the method returns without changing any state.
                    childMore.getNextPage()?.let { nextPage ->
                        fetchChildComment(replyId, nextPage)
                    }
                    return
                }
            }
            // Enough children are cached, so the list is shown at the new count and the loading
            // flag is cleared.
            _commentListUiState.update { state ->
                state.copy(
                    childMoreMap = state.updateChildCommentMoreState(replyId) {
                        it.run {
                            expanded = true
                            loading = false
                            takeItemCount = expandItemsCount
                        }
                    }
                )
            }
        }
    }

    /**
     * A null item or a null reply id yields null rather than a lookup.
     */
    fun getReplyInputContentCache(commentItem: CommentItem?): String? {
        return commentItem.getReplyIdOrNull(true)?.let {
            replyInputContentCache[it]
        }
    }

    /**
     * Each call wraps the source in a new distinct-until-changed LiveData, so each caller observes
     * its own instance.
     */
    fun isFullscreen(): LiveData<Boolean> = _isFullscreen.distinctUntilChanged()

    fun like(detail: CommentItem, callback: (isLiked: Boolean, isReply: Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // The action runs on IO and reports the outcome through callback as the two flags.
            LikeCommentAction(detail, this@CommentViewModel, callback).run()
        }
    }

    override fun onCleared() {
        super.onCleared()
        replyInputContentCache.clear()
    }

    fun onScrolledToTopEvent() {
        // The collector calls this after handling an event, so one that starts collecting later
        // does not receive the same event again.
        _scrollToTopEvent.value = null
    }

    fun postScrolledToTopEvent(
        position: Int? = null, type: Int? = null, replyId: String? = null,
        highlightType: Int? = null, highlightReplyId: String? = null, shouldChildExpand: Boolean = false,
    ) {
        _scrollToTopEvent.value = CommentScrollUiState(position, type, replyId, highlightType, highlightReplyId, shouldChildExpand)
    }

    fun runInLogin(activity: FragmentActivity, lifecycleOwner: LifecycleOwner, from: String? = "unknow", callback: ((Any?) -> Unit)) {
        // When already logged in, the callback runs at once with null; otherwise login starts and
        // the callback is queued through postResumeAction for when the activity resumes.
        if (KLoginUtils.isLogin()) {
            callback(null)
        } else {
            KLoginUtils.login(activity)
            KLoginUtils.postResumeAction(activity) {
                run {
                    callback(null)
                }
            }
        }
    }

    fun setReplyInputContentCache(replyId: String, content: String?) {
        replyInputContentCache[replyId] = content
    }

    fun toggleFullscreen() {
        // postValue applies the flip later on the main thread, so .value still shows the old state
        // right after this call.
        _isFullscreen.postValue(!(_isFullscreen.value ?: false))
    }

    fun tryExitFullscreen(): Boolean {
        // Returns true only when a switch out of fullscreen was requested.
        return if (isFullscreen().value == true) {
            toggleFullscreen()
            true
        } else {
            false
        }
    }

    companion object {
        private const val PAGE_SIZE = 15
        /**
         * Page numbering starts at 1, and both the focus lookup and the focus handling compare
         * against this value.
         */
        private const val INIT_PAGE_INDEX = 1
    }
}
