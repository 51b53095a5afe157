/*
 * Shows a paged list of comments for one work and handles the actions taken on it: liking,
 * replying, option menus, expanding and collapsing child replies, opening an author's profile, and
 * sending or deleting comments. newInstance stores the work id and the optional focus ids as
 * arguments. onBindView copies them into CommentViewModel, wraps CommentAdapter with a load-state
 * header that holds two header views set from outside, and starts collectors for paging data, load
 * state and scroll requests. Actions that need an account check the login or token first and
 * otherwise go through the view model's runInLogin, refreshing the list afterwards. Analytics
 * events are sent only once workId is known.
 */
package com.sensetime.community.ui.comment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import analytics.Logger2
import com.alibaba.android.arouter.launcher.ARouter
import com.renvizo.common.utils.ScreenUtils2
import com.renvizo.common.utils.ToastUtils
import com.renvizo.network.TokenRequest
import com.sensetime.community.R
import com.sensetime.community.UserActivity
import com.sensetime.community.base.ApiException
import com.sensetime.community.base.HttpConstants
import com.sensetime.community.base.fragment.BaseLifecycleFragment
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentItem
import com.sensetime.community.bean.CommentReplyDialogOption
import com.sensetime.community.bean.UserRelationship
import com.sensetime.community.bean.getLikeStateOrNull
import com.sensetime.community.bean.getReplyHintOrNull
import com.sensetime.community.bean.getReplyIdOrNull
import com.sensetime.community.bean.getUserIdOrNull
import com.sensetime.community.databinding.CommunityFragmentCommentListBinding
import com.sensetime.community.ui.ProductDetailMainView
import com.sensetime.community.ui.comment.adapter.CommentAdapter
import com.sensetime.community.ui.comment.adapter.CommentHeaderLoadStateAdapter
import com.sensetime.community.ui.common.dialog.DoubleCheckDialog
import com.sensetime.community.ui.common.dialog.ListOptionsDialog
import com.sensetime.community.ui.common.dialog.ListOptionsDialog.ListOption
import com.sensetime.community.utils.Logger
import com.sensetime.community.viewmodel.CommentViewModel
import com.sensetime.login.KLoginUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The header views must be handed in through setMainHeader and setCommentListHeader before the
 * view is bound. The load-state header adapter reads them only once, when it is first used.
 */
class CommentListFragment : BaseLifecycleFragment() {

    internal val commentViewModel: CommentViewModel by viewModels()
    /**
     * Each row callback is a method reference to this fragment, so clicks from the adapter end up
     * in the on* handlers below.
     */
    internal val commentAdapter: CommentAdapter by lazy {
        CommentAdapter(
            onItemUserClicked = ::onItemUserClicked,
            onItemReplyClicked = ::onItemReplyClicked,
            onItemLikeClicked = ::onItemLikeClicked,
            onItemOptionClicked = ::onItemOptionClicked,
            onChildMoreExpand = ::onChildMoreExpand,
            onChildMoreCollapse = ::onChildMoreCollapse,
        )
    }
    /**
     * Stays empty until onBindView reads it from the arguments. Every report* method that checks
     * it sends nothing while it is empty.
     */
    private var workId: String = ""
    /**
     * Lazy, so the headers are captured on first access in onBindView. A header set after that
     * point is never added, and a null header is skipped.
     */
    private val commentHeaderAdapter: CommentHeaderLoadStateAdapter by lazy {
        val adapter = CommentHeaderLoadStateAdapter()
        mainHeader?.let { adapter.headers.add(it) }
        commentListHeader?.let { adapter.headers.add(it) }
        adapter
    }
    internal lateinit var mViewDataBinding: CommunityFragmentCommentListBinding
    private var mainHeader: ProductDetailMainView? = null
    private var commentListHeader: CommentListHeaderView? = null
    /**
     * Updated by the scroll listener in onBindView. The refresh collector reads it to decide
     * whether to pin the list back to the top.
     */
    private var isAtTop = false
    /**
     * Receives the total comment count each time the view model's count changes, with null counted
     * as 0.
     */
    private var onCommentDataChanged: ((Int) -> Unit)? = null
    private var eventHistoryY = 0f
    /**
     * Kept so that onDestroyView can remove the same listener instance from the adapter.
     */
    private var pagesUpdatedListener: (() -> Unit)? = null

    override fun getContentView(): Int {
        return -1
    }

    override fun initView(view: View?, inflater: LayoutInflater?) {

    }

    override fun showCustomLoading() {

    }

    override fun dismissCustomLoading(success: Boolean) {

    }

    internal fun showErrorView(errorMsg: String? = null, retryBtnText: String? = null, retryAction: (() -> Unit)? = null) {
    }

    fun getCommentListHeader() = commentListHeader

    fun setCommentListHeader(header: CommentListHeaderView?) {
        commentListHeader = header
    }

    fun setOnCommentDataChanged(onCommentDataChanged: (Int) -> Unit) {
        this.onCommentDataChanged = onCommentDataChanged
    }

    /**
     * Returns true only when it has started a login, telling the caller to stop. It returns false
     * when the user is already logged in, and also when there is no context, so the caller goes on
     * in both cases.
     */
    private fun doCheckLogin(content: String? = null, replyItem: CommentItem? = null, replyHint: String? = null): Boolean {
        if (KLoginUtils.isLogin()) {
            return false
        }
        val currentContext = context
        if (currentContext != null) {
            KLoginUtils.login(currentContext)
            // After the login screen returns, this reopens the input dialog with the same text,
            // reply target and hint, but only if the login succeeded.
            KLoginUtils.postResumeAction(currentContext) {
                if (KLoginUtils.isLogin()) {
                    showInputDialog(content, replyItem, replyHint, true)
                }
            }
            return true
        } else {
            return false
        }
    }

    fun hideEmptyView() {
        commentListHeader?.hideEmptyView()
    }

    fun showEmptyView() {
        commentListHeader?.showEmptyView()
    }

    /**
     * Rows other than CommentChildMore are ignored. Collapsing is keyed by the item's replyId, and
     * the position is not used.
     */
    internal fun onChildMoreCollapse(item: CommentItem?, position: Int) {
        if (item !is CommentChildMore) {
            return
        }
        commentViewModel.collapseChildComment(item.replyId)
    }

    internal fun onChildMoreExpand(item: CommentItem?, position: Int) {
        if (item !is CommentChildMore) {
            return
        }
        commentViewModel.expandChildComment(item.replyId)
    }

    /**
     * Dispatches on the option id. Ids other than REPLY, FEEDBACK and DELETE do nothing.
     */
    private fun onDialogItemClicked(item: ListOption, needDoubleCheck: Boolean, detail: CommentItem?) {
        Logger.d("onDialogItemClicked, item=$item, detail=$detail")
        when (item.id) {
            "REPLY" -> {
                reportCommentReplyEvent(detail)
                val cacheContent = commentViewModel.getReplyInputContentCache(detail)
                // Reopens the dialog with any text cached for this reply target, so an abandoned
                // draft comes back.
                showInputDialog(cacheContent, detail, detail.getReplyHintOrNull(requireContext()))
            }

            "FEEDBACK" -> {
                reportCommentFeedbackEvent(detail)
                ARouter.getInstance().build("/main/feedback").navigation(context)
            }

            "DELETE" -> {
                reportCommentDeleteEvent(detail)
                // The only call in this file, from showReplyOptionsDialog, passes true for DELETE,
                // so the confirmation dialog is shown there.
                if (needDoubleCheck) {
                    showDeleteDoubleCheckDialog(detail)
                } else {
                    if (TokenRequest.hasToken()) {
                        commentViewModel.delete(detail!!)
                    } else {
                        // Without a token the delete is not sent. The login callback only scrolls
                        // to the top and refreshes the list.
                        commentViewModel.runInLogin(requireActivity(), viewLifecycleOwner, "playpage_commentpage_delete") {
                            commentViewModel.postScrolledToTopEvent()
                            commentAdapter.refresh()
                        }
                    }
                }
            }
        }
    }

    /**
     * The like event is reported before the like call, so its state reflects the item before the
     * toggle.
     */
    internal fun onItemLikeClicked(view: View, item: CommentItem?, position: Int, callback: (toLike: Boolean, likeOrCancelLike: Boolean) -> Unit) {
        Logger.d("onItemLikeClicked, item[$position]=$item")
        reportCommentLikeEvent(item)
        if (KLoginUtils.isLogin()) {
            commentViewModel.like(item!!, callback)
        } else {
            // The login callback runs whether or not the login succeeded. On success it likes the
            // item. Otherwise it reports (true, false) to the callback, scrolls to the top and
            // refreshes.
            commentViewModel.runInLogin(requireActivity(), viewLifecycleOwner, "playpage_commentpage_like") {
                if (KLoginUtils.isLogin()) {
                    commentViewModel.like(item!!, callback)
                } else {
                    callback(true, false)
                    commentViewModel.postScrolledToTopEvent()
                    commentAdapter.refresh()
                }
            }
        }
    }

    internal fun onItemOptionClicked(view: View, item: CommentItem?, position: Int, options: List<CommentReplyDialogOption>) {
        Logger.d("onItemOptionClicked, item[$position]=$item, options=$options")
        // Each requested option is turned into its dialog entry through replyDialogOptions, and
        // options with no entry are dropped. The order stays that of the list passed in.
        val sortedOptions = options.mapNotNull { commentViewModel.replyDialogOptions[it] }
        showReplyOptionsDialog(item, sortedOptions)
    }

    /**
     * Works like the REPLY option, including restoring the cached draft, but sends no reply-click
     * event.
     */
    internal fun onItemReplyClicked(view: View, item: CommentItem?, position: Int) {
        val cacheContent = commentViewModel.getReplyInputContentCache(item)
        showInputDialog(cacheContent, item, item.getReplyHintOrNull(requireContext()))
    }

    /**
     * Opens UserActivity with a UserRelationship whose userId is empty when the item has no user
     * id.
     */
    internal fun onItemUserClicked(view: View, item: CommentItem?) {
        reportCommentAuthorClickEvent(item)
        val context = view.context
        val intent = Intent(context, UserActivity::class.java)
        val userInfo = UserRelationship()
        userInfo.userId = item.getUserIdOrNull().orEmpty()
        intent.putExtra("userInfo", userInfo)
        context.startActivity(intent)
    }

    /**
     * Having a token means the comment is sent now with no refresh. Otherwise it is sent after
     * login with refreshAfterLogin set to true, so the list reloads.
     */
    private fun processSendCommit(dialog: CommentInputDialog, content: String?, replyItem: CommentItem?, fromReplyDialog: Boolean) {
        reportCommentPublishEvent(replyItem)
        if (TokenRequest.hasToken()) {
            commitSendComment(dialog, content, replyItem, fromReplyDialog, false)
        } else {
            commentViewModel.runInLogin(requireActivity(), viewLifecycleOwner, "playpage_commentpage_publish") {
                // The callback also runs after a cancelled or failed login; only a logged-in user sends.
                if (KLoginUtils.isLogin()) {
                    commitSendComment(dialog, content, replyItem, fromReplyDialog, true)
                }
            }
        }
    }

    /**
     * The dialog is held weakly, so the pending request's callbacks do not keep it alive. Each
     * callback checks whether it is still there.
     */
    private fun commitSendComment(dialog: CommentInputDialog, content: String?, replyItem: CommentItem?, fromReplyDialog: Boolean, refreshAfterLogin: Boolean) {
        val dialogWeakReference = WeakReference(dialog)
        commentViewModel.commitComment(content, replyItem, refreshAfterLogin, { detail ->
            reportCommentFinishEvent(detail)
            val inputDialog = dialogWeakReference.get()
            if (inputDialog != null) {
                inputDialog.isProcessBtnSendClicked = false
                inputDialog.dismissAllowingStateLoss()
            }
            // A successful reply clears the draft cached for its target, so the next reply dialog
            // opens empty.
            if (replyItem != null) {
                val replyId = replyItem.getReplyIdOrNull(true)
                if (replyId != null) {
                    commentViewModel.setReplyInputContentCache(replyId, null)
                }
            }
            // The success toast and optional refresh run 500 ms later on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                processSendCommitSuccess(refreshAfterLogin)
            }, 500L)
        }, { error ->
            Handler(Looper.getMainLooper()).post {
                processSendCommitFailed(error, dialogWeakReference, content, replyItem, fromReplyDialog)
            }
        })
    }

    /**
     * An error with the COMMENT_EXAMINE_NOT_PASS code shows a toast and re-enables the send
     * button. The dialog stays open with its text. Any other error closes the dialog and, when
     * fromDialog is true, opens a new one with the same text and hint.
     */
    private fun processSendCommitFailed(e: Throwable, dialogWeakReference: WeakReference<CommentInputDialog>, content: String?, replyItem: CommentItem?, fromDialog: Boolean) {
        if (e is ApiException && e.httpCodeName == HttpConstants.COMMENT_EXAMINE_NOT_PASS) {
            ToastUtils.show(R.string.community_text_comment_examine_not_pass, Toast.LENGTH_SHORT)
            dialogWeakReference.get()?.isProcessBtnSendClicked = false
            return
        }
        val inputDialog = dialogWeakReference.get()
        if (inputDialog != null) {
            inputDialog.isProcessBtnSendClicked = false
            inputDialog.dismissAllowingStateLoss()
        }
        if (fromDialog) {
            showInputDialog(content, replyItem, replyItem.getReplyHintOrNull(requireContext()))
        }
    }

    /**
     * Only a send that needed a login scrolls to the top and refreshes the list. A plain send only
     * shows the toast.
     */
    private fun processSendCommitSuccess(refreshAfterLogin: Boolean) {
        ToastUtils.show(R.string.community_text_comment_send_success, Toast.LENGTH_SHORT)
        if (refreshAfterLogin) {
            commentViewModel.postScrolledToTopEvent()
            commentAdapter.refresh()
        }
    }

    /**
     * comment_on is "reply" when a reply target is given and "post" otherwise.
     */
    private fun reportCommentStartEvent(replyItem: CommentItem? = null) {
        if (workId.isEmpty()) {
            return
        }
        Logger2.track("comment_start", mapOf(
            "postid" to workId,
            "comment_on" to if (replyItem != null) "reply" else "post",
        ))
    }

    /**
     * Uses the workId passed in, which is the view model's nullable copy, not this fragment's
     * field.
     */
    fun reportEditTextBoxClickEvent(workId: String?) {
        if (workId == null) {
            return
        }
        androidx.paging.AppHelpers.reportEvent("postid", workId, "comment_box_click")
    }

    private fun reportEmptyAreaClickEvent() {
        val workId = commentViewModel.workId ?: return
        androidx.paging.AppHelpers.reportEvent("postid", workId, "comment_emptyArea_click")
    }

    /**
     * This and the next report methods skip the event when the item has no reply id or workId is
     * empty.
     */
    private fun reportCommentReplyEvent(detail: CommentItem?) {
        val commentId = detail.getReplyIdOrNull(true) ?: return
        if (workId.isEmpty()) {
            return
        }
        Logger2.track("comment_reply_click", mapOf(
            "postid" to workId,
            "comment_id" to commentId,
        ))
    }

    private fun reportCommentFeedbackEvent(detail: CommentItem?) {
        val commentId = detail.getReplyIdOrNull(true) ?: return
        if (workId.isEmpty()) {
            return
        }
        Logger2.track("comment_report_click", mapOf(
            "postid" to workId,
            "comment_id" to commentId,
        ))
    }

    private fun reportCommentDeleteEvent(detail: CommentItem?) {
        val commentId = detail.getReplyIdOrNull(true) ?: return
        if (workId.isEmpty()) {
            return
        }
        Logger2.track("comment_delete_click", mapOf(
            "postid" to workId,
            "comment_id" to commentId,
        ))
    }

    private fun reportCommentDeleteConfirmEvent(detail: CommentItem?) {
        val commentId = detail.getReplyIdOrNull(true) ?: return
        if (workId.isEmpty()) {
            return
        }
        Logger2.track("comment_delete_confirm", mapOf(
            "postid" to workId,
            "comment_id" to commentId,
        ))
    }

    private fun reportCommentDeleteCloseEvent(detail: CommentItem?) {
        val commentId = detail.getReplyIdOrNull(true) ?: return
        if (workId.isEmpty()) {
            return
        }
        Logger2.track("comment_delete_close", mapOf(
            "postid" to workId,
            "comment_id" to commentId,
        ))
    }

    /**
     * Also skipped when the item has no user id or its user id is empty.
     */
    private fun reportCommentAuthorClickEvent(replyItem: CommentItem?) {
        val userId = replyItem.getUserIdOrNull() ?: return
        val replyId = replyItem.getReplyIdOrNull(true) ?: return
        if (workId.isEmpty() || userId.isEmpty()) {
            return
        }
        Logger2.track("comment_author_click", mapOf(
            "postid" to workId,
            "comment_id" to replyId,
            "userid" to userId,
        ))
    }

    private fun reportCommentLikeEvent(replyItem: CommentItem?) {
        val replyId = replyItem.getReplyIdOrNull(true) ?: return
        val liked = replyItem.getLikeStateOrNull() ?: return
        if (workId.isEmpty()) {
            return
        }
        // The state is the action about to be taken: an item that is currently liked reports
        // "unlike".
        Logger2.track("comment_content_like", mapOf(
            "postid" to workId,
            "comment_id" to replyId,
            "state" to if (liked) "unlike" else "like",
        ))
    }

    /**
     * Reported on every send attempt, before the token check, so a send that then needs a login
     * still counts.
     */
    private fun reportCommentPublishEvent(replyItem: CommentItem?) {
        if (workId.isEmpty()) {
            return
        }
        Logger2.track("comment_publish", mapOf(
            "postid" to workId,
            "comment_on" to if (replyItem != null) "reply" else "post",
        ))
    }

    private fun reportCommentFinishEvent(detail: CommentItem?) {
        val commentId = detail.getReplyIdOrNull(true) ?: return
        if (workId.isEmpty()) {
            return
        }
        Logger2.track("comment_finish", mapOf(
            "postid" to workId,
            "comment_id" to commentId,
        ))
    }

    /**
     * OK reports the confirmation and deletes, or goes through runInLogin when there is no token.
     * Cancel only reports the close.
     */
    private fun showDeleteDoubleCheckDialog(detail: CommentItem?) {
        val dialog = DoubleCheckDialog.newInstance(
            title = getString(R.string.community_dialog_title_comment_delete_double_check_delete),
            ok = getString(R.string.community_dialog_btn_ok_comment_delete_double_check_delete),
            cancel = getString(R.string.community_dialog_btn_cancel_comment_delete_double_check_delete)
        )
        dialog.bindOkListener {
            reportCommentDeleteConfirmEvent(detail)
            if (TokenRequest.hasToken()) {
                commentViewModel.delete(detail!!)
            } else {
                // The dialog's own activity and view lifecycle are used here, because this runs
                // from the dialog's OK button.
                commentViewModel.runInLogin(dialog.requireActivity(), dialog.viewLifecycleOwner, "playpage_commentpage_delete") {
                    commentViewModel.postScrolledToTopEvent()
                    commentAdapter.refresh()
                }
            }
        }
        dialog.bindCancelListener {
            reportCommentDeleteCloseEvent(detail)
        }
        dialog.show(this)
    }

    /**
     * With checkLogin true, a logged-out user is sent to login first and the dialog reopens
     * afterwards. The start event is sent only when the dialog is actually shown.
     */
    fun showInputDialog(content: String? = null, replyItem: CommentItem? = null, hint: String? = null, checkLogin: Boolean = true) {
        if (checkLogin && doCheckLogin(content, replyItem, hint)) {
            return
        }
        reportCommentStartEvent(replyItem)
        val inputDialog = CommentInputDialog.newInstance(content, hint).bindOkClick { dialog, contentNew ->
            processSendCommit(dialog, contentNew, replyItem, true)
        }.bindOnKeyboardHide { text ->
            if (replyItem != null) {
                val replyId = replyItem.getReplyIdOrNull(true)
                if (replyId != null) {
                    commentViewModel.setReplyInputContentCache(replyId, text)
                }
            }
        }
        val supportFragmentManager = requireActivity().supportFragmentManager
        // Uses the activity's fragment manager with state loss allowed, so the dialog can be shown
        // from callbacks that run after a login screen.
        inputDialog.showAllowingStateLoss(supportFragmentManager, "CommentInputDialog")
    }

    /**
     * Every option chosen here goes back to onDialogItemClicked with this dialog's comment item.
     */
    private fun showReplyOptionsDialog(detail: CommentItem?, options: List<ListOption>) {
        val dialog = ListOptionsDialog.newInstance(options.toTypedArray())
        dialog.bindOkClick { option ->
            // deleting from the options dialog always asks for confirmation first
            onDialogItemClicked(option, option.id == "DELETE", detail)
        }
        dialog.show(this)
    }

    /**
     * Returns true only when it starts a scroll. It needs both headers set and compares the
     * comment-list header's on-screen top with the list's top.
     */
    fun checkScrollToCommentListContent(): Boolean {
        mainHeader ?: return false
        val headerView = commentListHeader ?: return false
        val location = IntArray(2)
        headerView.getLocationOnScreen(location)
        val y = location[1]
        val screenHeight = ScreenUtils2.getScreenHeight()
        // The two tests together mean no scroll happens when the header's top is within the upper
        // 70% of the screen. For example, with a screen height of 2000, any y up to 1400 returns
        // false.
        if (y <= screenHeight && y <= screenHeight * 0.7) {
            return false
        }
        val listLocation = IntArray(2)
        mViewDataBinding.recyclerView.getLocationOnScreen(listLocation)
        val listTop = listLocation[1]
        // There is nothing to scroll when the list's on-screen top already reaches the header's
        // on-screen y; otherwise it scrolls by the difference (e.g. y = 1500, listTop = 200
        // scrolls by 1300).
        if (listTop >= y) {
            return false
        }
        mViewDataBinding.recyclerView.smoothScrollBy(0, y - listTop)
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    fun onBindView(view: View) {
        // These keys match the ones written by newInstance. A missing work id becomes empty, which
        // turns off the analytics events.
        workId = requireArguments().getString("extra_a").orEmpty()
        val focusId = requireArguments().getString("extra_b")
        val parentId = requireArguments().getString("extra_c")
        // The focus ids must reach the view model before commentDetails is collected below.
        commentViewModel.workId = workId
        commentViewModel.focusReplyId = focusId
        commentViewModel.focusRootReplyId = parentId
        // Accessing the lazy header adapter here fixes which header views appear above the list.
        mViewDataBinding.recyclerView.adapter = commentAdapter.withLoadStateHeader(header = commentHeaderAdapter)
        val pagesListener: () -> Unit = {
            if (commentAdapter.itemCount == 0) {
                showEmptyView()
            } else {
                hideEmptyView()
            }
        }
        pagesUpdatedListener = pagesListener
        commentAdapter.addOnPagesUpdatedListener(pagesListener)
        commentViewModel.observeStateAction(this)

        // Pushes the count to the comment-list header and to the outside listener, with null
        // counted as 0.
        commentViewModel.totalCommentCount.observe(viewLifecycleOwner) { count ->
            val total = count ?: 0
            commentListHeader?.updateCommentCount(total)
            onCommentDataChanged?.invoke(total)
        }
        val commentData = commentViewModel.commentDetails
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest drops the previous PagingData once a new one arrives, and the
                // collection stops whenever the view falls below STARTED.
                commentData.collectLatest {
                    commentAdapter.submitData(it)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                commentAdapter.loadStateFlow.collectLatest { loadStates ->
                    if (loadStates.refresh is LoadState.Error) {
                        showErrorView()
                    }
                }
            }
        }
        // Scroll requests from the view model (a new comment, a focused reply) move the list once
        // the refreshed page is in.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ScrollToTopCollector(this@CommentListFragment).collect()
            }
        }
        // This collector is not gated by STARTED and runs until the view is destroyed. It pins the
        // list to the top after a refresh only if the user was already at the top.
        viewLifecycleOwner.lifecycleScope.launch {
            commentAdapter.loadStateFlow.collectLatest { loadStates ->
                if (loadStates.refresh is LoadState.NotLoading && isAtTop) {
                    mViewDataBinding.recyclerView.scrollToPosition(0)
                }
            }
        }
        // isAtTop is true once the list cannot scroll further up.
        mViewDataBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isAtTop = !recyclerView.canScrollVertically(-1)
            }
        })
        // Both header clicks open a new top-level comment dialog with no reply target. Each
        // reports its own event first.
        commentListHeader?.onClickCommentTextEditor = View.OnClickListener {
            reportEditTextBoxClickEvent(commentViewModel.workId)
            showInputDialog()
        }
        commentListHeader?.onClickCommentEmptyArea = View.OnClickListener {
            reportEmptyAreaClickEvent()
            showInputDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewDataBinding = CommunityFragmentCommentListBinding.inflate(inflater, container, false)
        // The binding follows the fragment's lifecycle, not the view lifecycle.
        mViewDataBinding.lifecycleOwner = this
        return mViewDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBindView(view)
    }

    /**
     * The adapter outlives the view because it is lazy on the fragment. The pages listener is
     * removed here so a later onBindView does not stack a second one.
     */
    override fun onDestroyView() {
        if (::mViewDataBinding.isInitialized) {
            mViewDataBinding.unbind()
        }
        pagesUpdatedListener?.let { commentAdapter.removeOnPagesUpdatedListener(it) }
        pagesUpdatedListener = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only when the main header is still attached somewhere are all header views detached from
        // their parents and the list cleared. The main-header reference is dropped in either case.
        if (mainHeader?.parent != null) {
            commentHeaderAdapter.headers.forEach {
                (it.parent as? ViewGroup)?.removeView(it)
            }
            commentHeaderAdapter.headers.clear()
        }
        mainHeader = null
    }

    fun getMainHeader() = mainHeader

    fun setMainHeader(header: ProductDetailMainView?) {
        mainHeader = header
    }

    companion object {
        /**
         * Builds the arguments read in onBindView. Null focus ids are stored as null and come back
         * as null.
         */
        fun newInstance(workId: String, focusReplyId: String? = null, focusRootReplyId: String? = null): CommentListFragment {
            val args = bundleOf(
                "extra_a" to workId,
                "extra_b" to focusReplyId,
                "extra_c" to focusRootReplyId
            )
            val fragment = CommentListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
