/*
 * Shows a bottom sheet where the user picks feedback tags and types text, then posts them as a
 * FeedbackSubmitRequest built from the fragment arguments. When the view is created, the tags come
 * from the feedback service for the entrance id. Two placeholder chips show while loading, and a
 * fixed four-tag list is used when the call fails. The submit styling follows tag selection, typed
 * text and the submit state. Closing without a successful submit first posts an empty record. The
 * flags isSubmitting, isClosedBySubmitSuccess and hasNotifiedDismiss decide when the fragment is
 * removed and make sure the dismiss listener hears at most once.
 */
package com.renvizo.preview.dialog.feedback

import applog.LogUtils
import applog.Logger2
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.ClickUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.network.RetrofitFactory
import com.renvizo.preview.R
import com.renvizo.preview.dialog.feedback.api.FeedbackAIService
import com.renvizo.preview.dialog.feedback.bean.FeedbackLabelsResponse
import com.renvizo.preview.dialog.feedback.bean.FeedbackSubmitRequest
import com.renvizo.preview.dialog.feedback.bean.FeedbackTag
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import debuglog.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Arguments carry every request field, so a recreated fragment can still build its request. The
 * listener fields below are plain properties and are not restored.
 */
class FeedbackBottomDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Bundle keys. Each factory writes only the keys whose values are non-null, and readers
         * treat an absent key as null.
         */
        private const val ARG_ENTRANCE_ID = "arg_entrance_id"
        private const val ARG_GAMEPLAY_ID = "arg_gameplay_id"
        private const val ARG_INPUT_IMAGE_URL = "arg_input_image_url"
        private const val ARG_OUTPUT_IMAGE_URL = "arg_output_image_url"
        private const val ARG_TASK_ID = "arg_task_id"
        /**
         * Read by setupTags as a Serializable ArrayList of FeedbackTag, and setupTags only runs
         * when ARG_ENTRANCE_ID is absent.
         */
        private const val ARG_TAGS = "arg_tags"

        private const val TAG = "FeedbackBottomDialog"
        
        /**
         * 创建FeedbackBottomDialog实例（使用 entranceId）
         * @param entranceId 反馈入口ID，用于从API获取标签列表
         */
        fun newInstanceWithEntranceId(entranceId: String): FeedbackBottomDialog {
            // A dialog made here carries no gameplay, image or task values, so its submit sends
            // gameplayId as an empty string and null image URLs and task id.
            val feedbackDialog = FeedbackBottomDialog()
            val args = Bundle()
            args.putString(ARG_ENTRANCE_ID, entranceId)
            feedbackDialog.arguments = args
            return feedbackDialog
        }

        fun newInstanceWithFullParams(
            entranceId: String,
            gameplayId: String?,
            inputImageUrl: String?,
            outputImageUrl: String?,
            taskId: String? = null
        ): FeedbackBottomDialog {
            val feedbackDialog = FeedbackBottomDialog()
            val args = Bundle()
            args.putString(ARG_ENTRANCE_ID, entranceId)
            // Null values are skipped rather than stored. For example, gameplayId = null leaves
            // the key out, and the submit methods then turn it into "".
            gameplayId?.let { args.putString(ARG_GAMEPLAY_ID, it) }
            inputImageUrl?.let { args.putString(ARG_INPUT_IMAGE_URL, it) }
            outputImageUrl?.let { args.putString(ARG_OUTPUT_IMAGE_URL, it) }
            taskId?.let { args.putString(ARG_TASK_ID, it) }
            feedbackDialog.arguments = args
            return feedbackDialog
        }
    }

    /**
     * These are set after construction, so a host must set them again if the system recreates the
     * fragment.
     */
    private var onFeedbackDismissListener: OnFeedbackDismissListener? = null
    private var onFeedbackSuccessListener: OnFeedbackSuccessListener? = null

    interface OnFeedbackDismissListener {
        /**
         * isSubmittedSuccess is true only when a record was accepted. feedbackId is the server id
         * only when the report comes from an exit-record callback. After a normal successful
         * submit the report arrives through the dialog dismiss listener with a null id.
         */
        fun onFeedbackDismiss(isSubmittedSuccess: Boolean, feedbackId: Long? = null)
    }

    interface OnFeedbackSuccessListener {
        fun onFeedbackSuccess(feedbackId: Long)
    }

    /**
     * Invoked with the selected tags and trimmed text just before the user submit is sent, whether
     * or not the request later succeeds.
     */
    private var onSubmitListener: ((List<FeedbackTag>, String) -> Unit)? = null
    private var feedbackTagAdapter: FeedbackTagAdapter? = null
    /**
     * True from the moment a request is built until its callback runs. It blocks a second submit
     * and makes the dismiss listener defer removal of the fragment.
     */
    private var isSubmitting: Boolean = false
    private var isLoadingTags: Boolean = false // 标签加载状态
    /**
     * Set only in success callbacks. Once true, the dismiss listener posts no exit record and
     * onDestroyView reports nothing.
     */
    private var isClosedBySubmitSuccess: Boolean = false // 是否因提交成功而关闭
    /**
     * Cleared in onDestroyView, which cancels pending tag and submit requests, and disposed in
     * onDestroy.
     */
    private val compositeDisposable = CompositeDisposable() // 管理Disposable，防止内存泄漏

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog builds the dialog, for the theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.preview_TransparentBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet container can only be looked up once the dialog is shown. Its default
        // background is cleared here so only the inflated layout's own background is seen.
        dialog.setOnShowListener {
            val toDialog = it as BottomSheetDialog
            val bottomSheet = toDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundResource(android.R.color.transparent)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.preview_dialog_feedback, container, false)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Button styling first runs with no adapter, so it starts in the text-required state until
        // tags arrive.
        setupViews(view)
        setupInputField(view)
        setupSubmitButton(view)
        
        // 检查是否需要从API加载标签
        val entranceId = arguments?.getString(ARG_ENTRANCE_ID)
        if (entranceId != null) {
            // 从API加载标签
            loadTagsFromApi(view, entranceId)
        } else {
            // 使用默认标签
            setupTags(view)
        }

        // Runs whenever the dialog itself is dismissed: by back press, a touch outside, the close
        // button or safeDismiss from a request callback.
        dialog?.setOnDismissListener { dialogInterface: android.content.DialogInterface ->
            if (!isClosedBySubmitSuccess && !isSubmitting) {
                Logger2.info(TAG, "Dialog 即将关闭，提交反馈", null)
                handleDismissWithFeedbackSync()
                // A record on its way is not cancelled with the view: its callback removes the
                // fragment once the server has answered.
                if (isSubmitting) return@setOnDismissListener
            } else {
                // Reached after a successful user submit, which reports true with no id, or while
                // a request is pending, which reports the current success flag.
                notifyDismissOnce(isClosedBySubmitSuccess)
            }
            // This listener replaces the fragment's own, so the fragment is told here and removed.
            onDismiss(dialogInterface)
        }
        // Reports the created view to the analytics SDK once setup is done.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Async counterpart of handleDismissWithFeedbackSync. With a request pending it reports and
     * dismisses at once. Otherwise it posts an empty record through submitDismissFeedbackToServer,
     * whose callbacks also check that the fragment is still shown.
     */
    private fun handleDismissWithFeedback(view: View) {
        if (isSubmitting) {
            notifyDismissOnce(isClosedBySubmitSuccess)
            safeDismiss()
            return
        }
        val tagResult = emptyList<FeedbackTag>()
        val feedbackText = ""
        submitDismissFeedbackToServer(tagResult, feedbackText, view)
    }
    
    /**
     * While a request is pending this only reports the current state, and that request's callback
     * removes the fragment. Otherwise it posts a record with no tags and no text.
     */
    private fun handleDismissWithFeedbackSync() {
        if (isSubmitting) {
            notifyDismissOnce(isClosedBySubmitSuccess)
            return
        }
        val tagResult = emptyList<FeedbackTag>()
        val feedbackText = ""
        submitDismissFeedbackToServerSync(tagResult, feedbackText)
    }
    
    /**
     * The isLoadingTags guard drops a second call until the first one answers. Both callbacks
     * reset it before touching the view.
     */
    private fun loadTagsFromApi(view: View, entranceId: String) {
        if (isLoadingTags) return
        isLoadingTags = true
        
        androidx.paging.AppHelpers.logInfo("开始从API加载反馈标签，entranceId: ", entranceId, TAG, null)
        
        // 显示占位标签
        val rvTags = view.findViewById<RecyclerView>(R.id.rv_tags)!!
        // The placeholders also install the FlexboxLayoutManager that setupTagsWithDataAnimated
        // reuses, so this must run before the request.
        showTagsPlaceholder(view)
        
        // A service proxy is created on each call from the shared Retrofit factory instance.
        val feedbackAIService = RetrofitFactory.Holder.INSTANCE.create(FeedbackAIService::class.java)
        val disposable = feedbackAIService.getFeedbackLabels(entranceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { httpResponse ->
                    isLoadingTags = false
                    // A success flag without data counts as a failure and shows the default tags.
                    if (httpResponse.isSuccess && httpResponse.data != null) {
                        val apiResponse = httpResponse.data as FeedbackLabelsResponse
                        // Each returned label becomes a FeedbackTag. An empty list goes to the
                        // animated setup, which hides the row instead of falling back to the
                        // defaults.
                        val tags = apiResponse.list.map { it.toFeedbackTag() }
                        androidx.paging.AppHelpers.logInfo("成功加载反馈标签，数量: ", tags.size, TAG, null)
                        setupTagsWithDataAnimated(view, tags)
                    } else {
                        LogUtils.warn("加载反馈标签失败: ", httpResponse.statusMessage, TAG, null)
                        // 使用默认标签作为后备
                        setupDefaultTagsAnimated(view)
                    }
                },
                { error ->
                    isLoadingTags = false
                    DebugLog.error("加载反馈标签异常: ", error.message, TAG, error)
                    // 使用默认标签作为后备
                    setupDefaultTagsAnimated(view)
                }
            )
        compositeDisposable.add(disposable)
    }
    
    /**
     * The fixed ids "1" to "4" are numeric, so they survive the toLong conversion in the submit
     * methods.
     */
    private fun setupDefaultTags(view: View) {
        val defaultTags = listOf(
            FeedbackTag("1", "效果不好"),
            FeedbackTag("2", "写真不像我"),
            FeedbackTag("3", "背景太假"),
            FeedbackTag("4", "点错了")
        )
        setupTagsWithData(view, defaultTags)
    }

    /**
     * The same four tags as setupDefaultTags, shown through the animated path so the placeholder
     * height and alpha are reset.
     */
    private fun setupDefaultTagsAnimated(view: View) {
        val defaultTags = listOf(
            FeedbackTag("1", "效果不好"),
            FeedbackTag("2", "写真不像我"),
            FeedbackTag("3", "背景太假"),
            FeedbackTag("4", "点错了")
        )
        setupTagsWithDataAnimated(view, defaultTags)
    }

    private fun setupInputField(view: View) {
        val feedbackEditText = view.findViewById<EditText>(R.id.et_feedback)!!
        val charCountView = view.findViewById<TextView>(R.id.tv_char_count)!!

        feedbackEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counts every character including spaces, so "hi " shows 3/400, while the button
                // state uses the trimmed text.
                val count = s?.length ?: 0
                charCountView.text = "$count/400"
                
                // 更新提交按钮状态
                updateSubmitButtonState(view)
            }
        })
    }

    private fun setupSubmitButton(view: View) {
        val submitButton = view.findViewById<TextView>(R.id.tv_submit)!!
        // The button always stays enabled, so this handler repeats the checks. With any tags shown
        // at least one must be selected, while with no tags even empty text is sent.
        submitButton.setOnClickListener {
            if (!isSubmitting) {
                // 获取选中的标签
                val selectedTags = feedbackTagAdapter?.let { adapter ->
                    adapter.tags.filter { it.isSelected }
                } ?: emptyList()
                
                // 获取反馈内容
                val feedbackText = view.findViewById<EditText>(R.id.et_feedback)!!.text.toString().trim()
                
                // 验证标签选择：如果显示了标签但用户未选择，提示用户（允许提交空内容）
                val needTags = feedbackTagAdapter?.tags?.isNotEmpty() == true
                // Example: three tags shown and none selected gives the toast and sends nothing.
                // With no adapter, needTags is false and the request goes out.
                if (needTags && selectedTags.isEmpty()) {
                    ToastUtils.show(
                        getString(R.string.preview_feedback_select_suggestion_first),
                        Toast.LENGTH_SHORT
                    )
                    // Tracked on this early return too, so each click is reported exactly once on
                    // every path.
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    return@setOnClickListener
                }
                
                // 通知外部监听器
                onSubmitListener?.invoke(selectedTags, feedbackText)
                
                // 提交到服务器
                submitFeedbackToServer(selectedTags, feedbackText, view)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Sets the initial styling before any tags or text exist.
        updateSubmitButtonState(view)
    }

    private fun setupTags(view: View) {
        // A missing key, a value of another type or an empty list all fall back to the four
        // default tags.
        val tags = arguments?.getSerializable(ARG_TAGS) as? ArrayList<FeedbackTag>
        if (tags.isNullOrEmpty()) {
            setupDefaultTags(view)
        } else {
            setupTagsWithData(view, tags)
        }
    }

    /**
     * Non-animated path used only by setupTags, and it installs its own layout manager. On an
     * empty list it hides the row but leaves any earlier adapter in place.
     */
    private fun setupTagsWithData(view: View, tags: List<FeedbackTag>) {
        val rvTags = view.findViewById<RecyclerView>(R.id.rv_tags)!!
        if (tags.isEmpty()) {
            rvTags.visibility = View.GONE
            return
        }
        
        rvTags.visibility = View.VISIBLE
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        
        rvTags.layoutManager = flexboxLayoutManager
        
        // The callback ignores its argument and restyles from the adapter state, so the button
        // follows each selection change.
        feedbackTagAdapter = FeedbackTagAdapter(tags.toMutableList()) { selectedTags ->
            updateSubmitButtonState(view)
        }
        rvTags.adapter = feedbackTagAdapter
    }

    /**
     * Replaces the placeholders after a tag load. It reuses the layout manager from
     * showTagsPlaceholder and fades the row from the placeholder alpha of 0.5 up to 1.
     */
    private fun setupTagsWithDataAnimated(view: View, tags: List<FeedbackTag>) {
        val rvTags = view.findViewById<RecyclerView>(R.id.rv_tags)!!
        if (tags.isEmpty()) {
            // The placeholders are dropped, so no tag selection is asked for and text enables
            // the submit button.
            feedbackTagAdapter = null
            updateSubmitButtonState(view)
            // 如果没有数据，执行隐藏动画
            rvTags.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction {
                    rvTags.visibility = View.GONE
                    // 重置高度为默认值
                    val layoutParams = rvTags.layoutParams
                    // The fixed placeholder height is released after the fade, so a later show
                    // sizes the row to its content.
                    layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                    rvTags.layoutParams = layoutParams
                }
            return
        }
        
        // 恢复自适应高度
        val layoutParams = rvTags.layoutParams
        // Drops the fixed placeholder height so the row grows or shrinks to fit the real chips.
        layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
        rvTags.layoutParams = layoutParams
        
        feedbackTagAdapter = FeedbackTagAdapter(tags.toMutableList()) { selectedTags ->
            updateSubmitButtonState(view)
        }
        rvTags.adapter = feedbackTagAdapter
        rvTags.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
    }

    private fun setupViews(view: View) {
        val closeButton = view.findViewById<View>(R.id.iv_close)!!
        ClickUtils.expandTouchArea(DensityUtils.dp2px(45f), closeButton)
        // Trace: this reports a non-success dismiss first. The dialog dismiss listener then sees
        // both flags false and still posts an empty exit record. That record's notify calls are
        // ignored by the once guard, while onFeedbackSuccess still fires with the new id.
        closeButton.setOnClickListener {
            notifyDismissOnce(false, null)
            safeDismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
    
    /**
     * The first call wins. Later calls, even with true and an id, are dropped, so the order of
     * calls across the close button, callbacks and onDestroyView decides what the host hears.
     */
    private fun notifyDismissOnce(isSubmittedSuccess: Boolean, feedbackId: Long? = null) {
        if (!hasNotifiedDismiss) {
            hasNotifiedDismiss = true
            onFeedbackDismissListener?.onFeedbackDismiss(isSubmittedSuccess, feedbackId)
        }
    }
    
    /**
     * Set once and never reset, so an instance reports at most one dismiss.
     */
    private var hasNotifiedDismiss: Boolean = false

    /**
     * Uses dismiss when the fragment is added and visible, the activity is alive and the state is
     * not saved. Any other state, or an exception, uses dismissAllowingStateLoss, which commits
     * even after state has been saved.
     */
    private fun safeDismiss() {
        try {
            
            // 检查Fragment是否还在正常状态
            if (isAdded && isVisible && activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                if (!parentFragmentManager.isStateSaved) {
                    dismiss()
                } else {
                    dismissAllowingStateLoss()
                }
            } else {
                // 如果Fragment状态不正常，直接使用dismissAllowingStateLoss
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            Logger2.error("jdoe safeDismiss e："+e)
            // 如果安全关闭失败，直接调用dismissAllowingStateLoss
            try {
                dismissAllowingStateLoss()
            } catch (e2: Exception) {
                Logger2.error(TAG, "Safe dismiss failed", e2)
            }
        }
    }

    /**
     * 设置反馈成功监听器
     */
    fun setOnFeedbackSuccessListener(listener: OnFeedbackSuccessListener) {
        this.onFeedbackSuccessListener = listener
    }
    
    /**
     * 设置外部提交监听器
     */
    fun setOnSubmitListener(listener: (List<FeedbackTag>, String) -> Unit) {
        this.onSubmitListener = listener
    }
    
    /**
     * 设置关闭弹窗监听器
     */
    fun setOnFeedbackDismissListener(listener: OnFeedbackDismissListener) {
        this.onFeedbackDismissListener = listener
    }

    /**
     * 提交反馈到服务器
     */
    private fun submitFeedbackToServer(selectedTags: List<FeedbackTag>, feedbackText: String, view: View) {
        // The user submit and the exit record share isSubmitting, so whichever starts first blocks
        // the other.
        if (isSubmitting) return
        
        val args = arguments ?: return
        // Without an entrance id nothing is sent and the button keeps its current style.
        val entranceId = args.getString(ARG_ENTRANCE_ID) ?: return
        val gameplayId = args.getString(ARG_GAMEPLAY_ID)
        val inputImageUrl = args.getString(ARG_INPUT_IMAGE_URL)
        val outputImageUrl = args.getString(ARG_OUTPUT_IMAGE_URL)
        
        // 确保参数不为空，使用默认值
        val finalGameplayId = gameplayId ?: ""
        // One non-numeric id empties the whole list. Ids "1" and "3" give [1, 3], but "1" and
        // "placeholder1" give [].
        val finalLabelIds = try {
            selectedTags.map { it.id.toLong() }
        } catch (e: Exception) {
            // 如果转换失败，使用空列表
            emptyList<Long>()
        }
        
        // 构建请求参数
        val request = FeedbackSubmitRequest(
            entranceId = entranceId,
            gameplayId = finalGameplayId,
            inputImageUrl = inputImageUrl,
            outputImageUrl = outputImageUrl,
            labels = finalLabelIds,
            suggest = feedbackText,
            taskId = args.getString(ARG_TASK_ID)
        )

        // The full request, image URLs included, is written to the log as JSON.
        LogUtils.warn("提交反馈 JSON: ", Gson().toJson(request), TAG, null)
        
        isSubmitting = true
        // Passing true shows the waiting style. The field alone does not change the styling.
        updateSubmitButtonState(view, true)
        
        val feedbackAIService = RetrofitFactory.Holder.INSTANCE.create(FeedbackAIService::class.java)
        val disposable = feedbackAIService.submitFeedback(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { httpResponse ->
                    if (!isVisible || !isAdded || isDetached || (activity?.isFinishing == true)) {
                        return@subscribe
                    }
                    isSubmitting = false
                    updateSubmitButtonState(view, false)
                    
                    if (httpResponse.isSuccess && httpResponse.data != null) {
                        val response = httpResponse.data!!
                        Logger2.info(TAG, "反馈提交成功，ID: ${response.id}", null)
                        ToastUtils.show(getString(R.string.preview_feedback_thanks), Toast.LENGTH_SHORT)
                        onFeedbackSuccessListener?.onFeedbackSuccess(response.id)
                        
                        // 提交成功后隐藏Dialog
                        isClosedBySubmitSuccess = true
                        safeDismiss()
                    } else {
                        Logger2.warn(TAG, "反馈提交失败: code=${httpResponse.statusCode}, msg=${httpResponse.statusMessage}", null)
                        // On failure the dialog stays open with the button restyled, so the user
                        // can submit again.
                        ToastUtils.show(getString(R.string.preview_feedback_thanks_error), Toast.LENGTH_SHORT)
                    }
                },
                { error ->
                    isSubmitting = false
                    updateSubmitButtonState(view, false)
                    
                    DebugLog.error("反馈提交异常: ", error.message, TAG, error)
                    ToastUtils.show(getString(R.string.preview_feedback_thanks_error), Toast.LENGTH_SHORT)
                }
            )
        compositeDisposable.add(disposable)
    }
    
    /**
     * 更新提交按钮状态
     */
    private fun updateSubmitButtonState(view: View, isSubmitting: Boolean = false) {
        val submitButton = view.findViewById<TextView>(R.id.tv_submit)!!
        
        // 判断条件：
        // 1. 有标签时必须选择标签
        // 2. 没有标签时必须输入内容
        // 3. 不在提交过程中
        
        val hasSelectedTags = feedbackTagAdapter?.hasSelectedTags() == true
        val editText = view.findViewById<EditText>(R.id.et_feedback)!!
        val feedbackText = editText.text.toString().trim()
        val hasFeedbackText = feedbackText.isNotEmpty()
        
        // Example: three tags with one selected gives the enabled style with black text. No
        // adapter and text "  " trims to empty, giving the dimmed style. While loading, the
        // placeholder chips count as tags, so a selection is required.
        val enabled = if (feedbackTagAdapter?.tags?.isNotEmpty() == true) {
            hasSelectedTags && !isSubmitting
        } else {
            hasFeedbackText && !isSubmitting
        }
        
        // 提交按钮始终可点击，通过背景和文字颜色指示状态
        submitButton.isEnabled = true
        
        if (isSubmitting) {
            submitButton.text = getString(R.string.preview_feedback_submit)
            submitButton.setBackgroundResource(R.drawable.preview_feedback_unabled)
            submitButton.setTextColor(Color.parseColor("#CCFFFFFF"))
        } else {
            submitButton.text = getString(R.string.preview_feedback_submit)
            if (enabled) {
                submitButton.setBackgroundResource(R.drawable.preview_feedback_enabled)
                submitButton.setTextColor(Color.BLACK)
            } else {
                submitButton.setBackgroundResource(R.drawable.preview_feedback_unabled)
                submitButton.setTextColor(Color.parseColor("#CCFFFFFF"))
            }
        }
    }

    /**
     * Fixes the row height from a dimension and shows two dimmed chips with non-numeric ids. The
     * later real-data setup therefore has to reset the height, alpha and adapter.
     */
    private fun showTagsPlaceholder(view: View) {
        val rvTags = view.findViewById<RecyclerView>(R.id.rv_tags)!!
        // 预设置高度，立即锁定布局尺寸（使用标准高度）
        val layoutParams = rvTags.layoutParams
        val targetHeight = resources.getDimensionPixelSize(R.dimen.preview_feedback_tags_placeholder_height)
        layoutParams.height = targetHeight
        rvTags.layoutParams = layoutParams
        // 构造占位标签数据
        val placeholders = listOf(
            FeedbackTag(id = "placeholder1", name = "加载中..."),
            FeedbackTag(id = "placeholder2", name = "请稍候")
        )
        rvTags.visibility = View.VISIBLE
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        rvTags.layoutManager = flexboxLayoutManager
        feedbackTagAdapter = FeedbackTagAdapter(placeholders.toMutableList()) {
            // 占位数据变化时不需要处理
        }
        rvTags.adapter = feedbackTagAdapter
        // 设置较低的透明度表示占位状态
        rvTags.alpha = 0.5f
    }


    /**
     * 主动退出时的反馈提交
     */
    private fun submitDismissFeedbackToServer(selectedTags: List<FeedbackTag>, feedbackText: String, view: View) {
        // Reached only from handleDismissWithFeedback. Unlike the Sync variant, it catches a
        // failed id conversion.
        if (isSubmitting) return
        
        val args = arguments ?: return
        val entranceId = args.getString(ARG_ENTRANCE_ID) ?: return
        val gameplayId = args.getString(ARG_GAMEPLAY_ID)
        val inputImageUrl = args.getString(ARG_INPUT_IMAGE_URL)
        val outputImageUrl = args.getString(ARG_OUTPUT_IMAGE_URL)
        
        // 构建请求参数
        val request = FeedbackSubmitRequest(
            entranceId = entranceId,
            gameplayId = gameplayId ?: "",
            inputImageUrl = inputImageUrl,
            outputImageUrl = outputImageUrl,
            labels = try {
                selectedTags.map { it.id.toLong() }
            } catch (e: Exception) {
                emptyList<Long>()
            },
            suggest = feedbackText,
            taskId = args.getString(ARG_TASK_ID)
        )

        Logger2.info(TAG, "提交主动退出反馈数据: $request", null)
        
        // Unlike the user submit, the button is not restyled here.
        isSubmitting = true
        
        val feedbackAIService = RetrofitFactory.Holder.INSTANCE.create(FeedbackAIService::class.java)
        val disposable = feedbackAIService.submitFeedback(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { httpResponse ->
                    // 检查Fragment是否还在正常状态
                    if (!isVisible || !isAdded || isDetached || (activity?.isFinishing == true)) {
                        return@subscribe
                    }
                    
                    isSubmitting = false
                    
                    if (httpResponse.isSuccess && httpResponse.data != null) {
                        val response = httpResponse.data!!
                        Logger2.info(TAG, "主动退出反馈提交成功，ID: ${response.id}", null)
                        onFeedbackSuccessListener?.onFeedbackSuccess(response.id)
                        
                        isClosedBySubmitSuccess = true
                        notifyDismissOnce(true, response.id)
                    } else {
                        LogUtils.warn("主动退出反馈提交失败: ", httpResponse.statusMessage, TAG, null)
                        notifyDismissOnce(false, null)
                    }
                    
                    // Removal runs after notify in both branches, so the host hears the outcome
                    // before the fragment goes.
                    safeDismiss()
                },
                { error ->
                    isSubmitting = false
                    DebugLog.error("主动退出反馈提交异常: ", error.message, TAG, error)
                    
                    // 提交失败时也要通知监听器，保持弹窗状态一致性
                    notifyDismissOnce(false, null)
                    
                    safeDismiss()
                }
            )
        compositeDisposable.add(disposable)
    }
    
    /**
     * Called from the dialog dismiss listener. Its callbacks do not check visibility, and they
     * finish the removal the listener left pending.
     */
    private fun submitDismissFeedbackToServerSync(selectedTags: List<FeedbackTag>, feedbackText: String) {
        val args = arguments ?: return
        val entranceId = args.getString(ARG_ENTRANCE_ID) ?: return
        val gameplayId = args.getString(ARG_GAMEPLAY_ID)
        val inputImageUrl = args.getString(ARG_INPUT_IMAGE_URL)
        val outputImageUrl = args.getString(ARG_OUTPUT_IMAGE_URL)
        
        // 构建请求参数
        val request = FeedbackSubmitRequest(
            entranceId = entranceId,
            gameplayId = gameplayId ?: "",
            inputImageUrl = inputImageUrl,
            outputImageUrl = outputImageUrl,
            labels = selectedTags.map { it.id.toLong() },
            suggest = feedbackText,
            taskId = args.getString(ARG_TASK_ID)
        )
        
        Logger2.info(TAG, "同步提交主动退出反馈数据: $request", null)
        
        isSubmitting = true
        
        val feedbackAIService = RetrofitFactory.Holder.INSTANCE.create(FeedbackAIService::class.java)
        val disposable = feedbackAIService.submitFeedback(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { httpResponse ->
                    Logger2.info(TAG, "同步提交反馈结果: ${httpResponse.isSuccess}", null)
                    if (httpResponse.isSuccess && httpResponse.data != null) {
                        onFeedbackSuccessListener?.onFeedbackSuccess(httpResponse.data!!.id)
                        // Set together with the notify, so the checks in onDestroyView skip their
                        // calls afterwards.
                        isClosedBySubmitSuccess = true
                        notifyDismissOnce(true, httpResponse.data!!.id)
                    } else {
                        notifyDismissOnce(false, null)
                    }
                    isSubmitting = false
                    // Removes the fragment that the dismiss listener left in place.
                    safeDismiss()
                },
                { error ->
                    DebugLog.error("同步提交反馈异常: ", error.message, TAG, error)
                    isSubmitting = false
                    notifyDismissOnce(false, null)
                    safeDismiss()
                }
            )
        compositeDisposable.add(disposable)
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forwards the hidden state to the analytics SDK. The overrides below do the same for the
        // visibility hint, pause and resume.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Covers removal paths that never reached a callback, such as a host removing the fragment
        // while a request is pending.
        if (!isClosedBySubmitSuccess) {
            notifyDismissOnce(false)
        }
        if (!compositeDisposable.isDisposed) {
            // clear cancels pending tag and submit requests but keeps the container usable.
            // onDestroy later disposes it for good.
            compositeDisposable.clear()
        }
        // Hides any keyboard the feedback field opened.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? android.view.inputmethod.InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
        if (!isClosedBySubmitSuccess) {
            // This goes through the notifyDismissOnce guard, so a listener already told is not
            // told again.
            notifyDismissOnce(false, null)
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // After dispose, any disposable added to this container is disposed at once.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }
}
