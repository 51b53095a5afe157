/*
 * A bottom-sheet dialog fragment that holds a text input with a send button, keeps the soft
 * keyboard open, and sizes a placeholder view under the input to match the keyboard so the input
 * sits above it. Keyboard height comes from two sources, the KeyboardHeightProvider observer
 * callback and a WindowInsets listener on the root, and updateKeyboardPlaceholder takes the
 * largest of these and the activity's visible-frame occlusion. When the keyboard hides while both
 * windows are focused and resumed, the dialog reports the current text through onKeyboardHide and
 * dismisses. If it hides because the app went to the background, the dialog stays, collapses the
 * placeholder and retries showing the keyboard at fixed delays after resume. A send click sets a
 * flag that suppresses both the hide callback and the restore logic; callbacks are attached
 * through the bind methods, which return the dialog for chaining.
 */
package com.renvizo.preview.dialog.input

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import com.renvizo.preview.R
import com.renvizo.preview.databinding.PreviewDialogAiPoseInviteInputBinding
import com.sensetime.community.base.dialog.BaseBottomDialogFragment
import com.sensetime.community.ui.common.KeyboardHeightProvider
import com.sensetime.community.utils.Logger
import com.sensetime.community.utils.ToolUtils
import java.util.concurrent.atomic.AtomicReference

class AIPoseInviteInputDialog :
    BaseBottomDialogFragment(),
    AIPoseInviteInputDialogApi,
    KeyboardHeightProvider.KeyboardHeightObserver {

    companion object {
        private val TAG = "AIPoseInviteInputDialog"
        /**
         * All three delays are posted at once from the same moment, so attempts run about 100, 350
         * and 800 ms after resume; once a nonzero keyboard height arrives, onKeyboardHeightChanged
         * removes the remaining posts.
         */
        private val KEYBOARD_SHOW_RETRY_DELAYS_MS = longArrayOf(
            100L,
            350L,
            800L
        )
        /**
         * This lives in the companion, so it is shared by every instance and holds the latest
         * nonzero provider height from any of them.
         */
        private val keyboardHeightCache = AtomicReference<Int>()

        @JvmStatic
        fun newInstance(
            content: String?,
            hint: String?
        ): AIPoseInviteInputDialog {
            return AIPoseInviteInputDialog().apply {
                // Null content or hint is stored as is, so getString later returns null for it.
                arguments = generateParams(
                    content,
                    hint
                )
            }
        }

        private fun generateParams(
            extraData: String?,
            extraHint: String?
        ): Bundle {
            return bundleOf(
                Key.ExtraData to extraData,
                Key.ExtraHint to extraHint
            )
        }
    }

    override val layoutId: Int =
        R.layout.preview_dialog_ai_pose_invite_input

    private var onShownCallback: (() -> Unit)? = null
    /**
     * Makes onShownCallback fire only on the first onStart of this instance, not again when the
     * dialog restarts after the app returns from the background.
     */
    private var onShownReported: Boolean = false
    private var onClickOk: ((dialog: AIPoseInviteInputDialog, inputContent: String) -> Unit)? = null
    private var onKeyboardHide: ((inputContent: String?) -> Unit)? = null

    /**
     * 保存键盘高度数值、根据键盘高度变化进行双重判定的关键变量
     */
    private var lastKeyboardHeight = 0
    /**
     * Bottom IME inset from the last WindowInsets dispatch, forced to 0 when the IME is not
     * visible.
     */
    private var lastInsetsKeyboardHeight = 0

    /**
     * 从后台切回时用于判断是否需要恢复键盘
     */
    private var shouldRestoreKeyboardOnResume = false
    /**
     * While true, a keyboard hide never dismisses the dialog. It is set on pause and when a hide
     * is kept for restore, and cleared when a nonzero height arrives.
     */
    private var hasBeenBackgrounded = false

    private lateinit var mKeyboardHeightProvider: KeyboardHeightProvider

    /**
     * Once true, a keyboard hide neither fires onKeyboardHide nor dismisses, and no keyboard
     * restore is attempted.
     */
    private var isProcessBtnSendClicked: Boolean = false
    private lateinit var mViewDataBinding:
            PreviewDialogAiPoseInviteInputBinding

    // 填充初始输入内容与提示，并让输入框获取焦点
    private val applyInitialFocusRunnable = Runnable {
        // Posted from onBindView so it runs after the view is attached; it does nothing if the
        // fragment has lost its activity.
        val activity = activity ?: return@Runnable
        val root = mViewDataBinding.root
        mKeyboardHeightProvider.onRefreshKeyboardHeightOffsetIfBottomDialog(root)
        mViewDataBinding.inviteInputView.inputContent = requireArguments().getString(Key.ExtraData)
        mViewDataBinding.inviteInputView.setInputTextHint(requireArguments().getString(Key.ExtraHint))
        mViewDataBinding.inviteInputView.focus(activity)
    }
    private val keyboardShowAttemptRunnable = Runnable {
        attemptKeyboardShow()
    }

    override fun onDestroyView() {
        if (this::mViewDataBinding.isInitialized) {
            // Drops a still-pending initial focus post so it cannot run against a destroyed view.
            mViewDataBinding.inviteInputView.removeCallbacks(applyInitialFocusRunnable)
        }
        super.onDestroyView()
    }

    override fun onBindView(view: View) {
        setupWindowInsetsKeyboardListener()

        // 初始化键盘高度观察者模式：KeyboardHeightProvider
        val activityContentRoot: View? = requireActivity().window.decorView.findViewById(android.R.id.content)
        if (activityContentRoot != null) {
            // The provider watches the activity content root and reports to this fragment through
            // onKeyboardHeightChanged.
            mKeyboardHeightProvider = KeyboardHeightProvider(
                activityContentRoot,
            )
            mKeyboardHeightProvider.setKeyboardHeightObserver(this)
            mKeyboardHeightProvider.setNavigationBarHeight(ToolUtils.getNavigationBarHeight(view.context))
        }

        mViewDataBinding.inviteInputView.onBtnSendClicked = { inputContent: String ->
            // 设置“发送”已经被点击标记
            setProcessBtnSendClicked(true)
            onClickOk?.invoke(this@AIPoseInviteInputDialog, inputContent)
        }

        mViewDataBinding.inviteInputView.post(applyInitialFocusRunnable)
    }

    override fun onStart() {
        super.onStart()
        // Reapplied on every start, including after the app returns from the background.
        dialog?.window?.let { window ->
            configureSoftInputMode(window)
        }
        if (!onShownReported) {
            onShownReported = true
            onShownCallback?.invoke()
        }
    }

    override fun setProcessBtnSendClicked(clicked: Boolean) {
        isProcessBtnSendClicked = clicked

        if (this::mViewDataBinding.isInitialized) {
            // Before the view is bound, only the flag is stored.
            mViewDataBinding.inviteInputView.processingBtnSendClicked = clicked
        }
    }

    override fun isProcessBtnSendClicked(): Boolean {
        return isProcessBtnSendClicked
    }

    override fun clearInputContent() {
        // Does nothing until the view has been created.
        if (!this::mViewDataBinding.isInitialized) return

        mViewDataBinding.inviteInputView.inputContent = ""
    }

    fun bindOkClick(onClickOk: (dialog: AIPoseInviteInputDialog, inputContent: String) -> Unit): AIPoseInviteInputDialog {
        this.onClickOk = onClickOk
        return this
    }

    fun bindOnKeyboardHide(onKeyboardHide: (inputContent: String?) -> Unit): AIPoseInviteInputDialog {
        this.onKeyboardHide = onKeyboardHide
        return this
    }

    fun bindOnShown(onShown: () -> Unit): AIPoseInviteInputDialog {
        onShownCallback = onShown
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The window is configured before the binding is inflated.
        dialog?.window?.let { window ->
            initWindowParams(window)
            configureSoftInputMode(window)
        }
        mViewDataBinding = PreviewDialogAiPoseInviteInputBinding.inflate(
            inflater,
            container,
            false
        )
        mViewDataBinding.lifecycleOwner = this
        return mViewDataBinding.root
    }

    /**
     * Back press or outside touch reports the current text through onKeyboardHide unless send was
     * clicked.
     */
    override fun onCancel(dialog: DialogInterface) {
        processCancel()
        super.onCancel(dialog)
    }

    override fun onDestroy() {
        if (this::mViewDataBinding.isInitialized) {
            // Cancels pending keyboard retries and detaches the insets listener; the provider is
            // destroyed after super.
            mViewDataBinding.root.removeCallbacks(keyboardShowAttemptRunnable)
            ViewCompat.setOnApplyWindowInsetsListener(mViewDataBinding.root, null)
        }
        super.onDestroy()
        if (this::mKeyboardHeightProvider.isInitialized) {
            mKeyboardHeightProvider.destroy()
        }
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        Logger.d("$TAG.onKeyboardHeightChanged, height=$height, " +
                "lastKeyboardHeight=$lastKeyboardHeight, " +
                "keyboardHeightOffsetIfBottomDialog=${mKeyboardHeightProvider.getKeyboardHeightOffsetIfBottomDialog()}")
        // Only a change from a visible keyboard to height 0 counts, so repeated zeros are ignored.
        // Example: heights 800 then 0 while resumed with both windows focused dismiss; if another
        // window took focus, the dialog is kept for restore instead.
        if (height == 0) {
            if (lastKeyboardHeight > 0 && isAdded && !isProcessBtnSendClicked) {
                if (shouldDismissWhenKeyboardHidden()) {
                    // 触发键盘收起事件回调
                    processCancel()

                    dismissAllowingStateLoss()
                } else {
                    keepDialogForKeyboardRestore()
                }
            }
        } else {
            shouldRestoreKeyboardOnResume = false
            hasBeenBackgrounded = false
            mViewDataBinding.root.removeCallbacks(keyboardShowAttemptRunnable)

            // 存储键盘高度
            keyboardHeightCache.set(height)

            // 方法回调中强制更新一次键盘占位视图区域高度，兼容此BottomSheet弹窗特殊布局特征
            mKeyboardHeightProvider.onRefreshKeyboardHeightOffsetIfBottomDialog(mViewDataBinding.root)
            // Example: an offset of 40 and height 800 ask for 840, unless the insets or the
            // occlusion value is larger.
            updateKeyboardPlaceholder(mKeyboardHeightProvider.getKeyboardHeightOffsetIfBottomDialog() + height)
        }
        // Updated after the branch so the zero case still sees the previous height.
        lastKeyboardHeight = height
    }

    override fun onPause() {
        // Set on every pause so a keyboard hide that arrives while backgrounding cannot dismiss
        // the dialog.
        hasBeenBackgrounded = true

        // Restore is requested only if the keyboard seemed to be up when pausing.
        if (isKeyboardPlaceholderExpanded() && isAdded && !isProcessBtnSendClicked) {
            shouldRestoreKeyboardOnResume = true
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        if (shouldRestoreKeyboardOnResume && isAdded && !isProcessBtnSendClicked) {
            scheduleKeyboardShowAttempts()
        }
    }

    private fun setupWindowInsetsKeyboardListener() {
        // Only a nonzero IME height resizes the placeholder; a hidden IME just sets
        // lastInsetsKeyboardHeight to 0 and leaves collapsing to the provider path. The insets are
        // returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(mViewDataBinding.root) { _, insets ->
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            lastInsetsKeyboardHeight = if (imeVisible) imeHeight else 0

            if (lastInsetsKeyboardHeight > 0) {
                Logger.d(
                    "$TAG.onApplyWindowInsets, " +
                        "imeBottom=$imeHeight, " +
                        "providerHeight=$lastKeyboardHeight, " +
                        "keyboardHeightOffsetIfBottomDialog=" +
                        "${if (this::mKeyboardHeightProvider.isInitialized) mKeyboardHeightProvider.getKeyboardHeightOffsetIfBottomDialog() else 0}"
                )
                updateKeyboardPlaceholder(lastInsetsKeyboardHeight)
            }

            insets
        }
        // Requests a dispatch so the listener gets current insets without waiting for a change.
        ViewCompat.requestApplyInsets(mViewDataBinding.root)
    }

    /**
     * 直接跟随键盘更新占位区高度，
     * 以 WindowInsets 作为辅助高度来源，
     * Activity 可见区差值兜底，避免布局中的 viewPlace 高度与键盘实际高度不一致
     */
    private fun updateKeyboardPlaceholder(keyboardHeight: Int) {
        val activityBottomOcclusionHeight = getActivityBottomOcclusionHeight()
        // Example: 840 passed in, insets 800 and occlusion 820 give 840. From the insets listener
        // the argument equals lastInsetsKeyboardHeight, so only insets and occlusion compete.
        val resolvedHeight = maxOf(
            keyboardHeight,
            lastInsetsKeyboardHeight,
            activityBottomOcclusionHeight
        )
        val params = mViewDataBinding.viewPlace.layoutParams
        params.height = resolvedHeight
        mViewDataBinding.viewPlace.layoutParams = params
    }

    private fun getActivityBottomOcclusionHeight(): Int {
        val activity = activity ?: return 0
        val decorView = activity.window.decorView
        val visibleRect = Rect()
        decorView.getWindowVisibleDisplayFrame(visibleRect)

        val locationArray = IntArray(2)
        decorView.getLocationOnScreen(locationArray)
        val locationOnScreenY = locationArray[1]
        val visibleHeight = visibleRect.bottom

        // Screen top of the decor plus its height, minus the visible frame bottom, floored at 0.
        // Example: y 0, height 2400, visible bottom 1600 gives 800.
        return (locationOnScreenY + decorView.height - visibleHeight)
            .coerceAtLeast(0)
    }

    private fun collapseKeyboardPlaceholder() {
        if (!this::mViewDataBinding.isInitialized) {
            return
        }

        val params = mViewDataBinding.viewPlace.layoutParams
        // Only the view height is reset; lastKeyboardHeight and lastInsetsKeyboardHeight keep
        // their values.
        params.height = 0
        mViewDataBinding.viewPlace.layoutParams = params
    }

    private fun configureSoftInputMode(window: Window) {
        // ALWAYS_VISIBLE requests the keyboard when the window gains focus, and ADJUST_NOTHING
        // stops the window from resizing or panning, so the placeholder alone lifts the input.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
    }

    private fun isKeyboardPlaceholderExpanded(): Boolean {
        // Either source's last reported height counts, and otherwise the placeholder's laid-out
        // height.
        if (lastKeyboardHeight > 0 || lastInsetsKeyboardHeight > 0) {
            return true
        }

        return this::mViewDataBinding.isInitialized && mViewDataBinding.viewPlace.height > 0
    }

    private fun keepDialogForKeyboardRestore() {
        // Further hides will not dismiss, and the next resume will retry showing the keyboard.
        hasBeenBackgrounded = true
        shouldRestoreKeyboardOnResume = true
        collapseKeyboardPlaceholder()
    }

    private fun shouldDismissWhenKeyboardHidden(): Boolean {
        if (hasBeenBackgrounded || !isAdded || isProcessBtnSendClicked) {
            return false
        }
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return false
        }

        // Both windows must hold focus. A keyboard hidden because another window took focus is not
        // a user closing it.
        val activityHasFocus = activity?.window?.decorView?.hasWindowFocus() == true
        val dialogHasFocus = dialog?.window?.decorView?.hasWindowFocus() == true
        return activityHasFocus && dialogHasFocus
    }

    private fun scheduleKeyboardShowAttempts() {
        if (!this::mViewDataBinding.isInitialized) {
            return
        }

        // Clears earlier posts so repeated resumes do not stack extra attempts.
        mViewDataBinding.root.removeCallbacks(keyboardShowAttemptRunnable)
        KEYBOARD_SHOW_RETRY_DELAYS_MS.forEach { delayMs ->
            mViewDataBinding.root.postDelayed(keyboardShowAttemptRunnable, delayMs)
        }
    }

    private fun canRestoreKeyboard(): Boolean {
        // Checked again inside each delayed attempt, since state can change between posting and
        // running.
        return shouldRestoreKeyboardOnResume &&
            isAdded &&
            !isProcessBtnSendClicked &&
            this::mViewDataBinding.isInitialized &&
            this::mKeyboardHeightProvider.isInitialized &&
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    private fun attemptKeyboardShow() {
        if (!canRestoreKeyboard()) {
            return
        }

        val dialog = dialog ?: return
        val dialogWindow = dialog.window ?: return
        val editText = mViewDataBinding.inviteInputView.editText

        mKeyboardHeightProvider.onRefreshKeyboardHeightOffsetIfBottomDialog(mViewDataBinding.root)
        // Focus is reset and input restarted before the show request; the keyboard is requested
        // through both InputMethodManager and the window insets controller.
        mViewDataBinding.inviteInputView.resetEditFocus()

        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.restartInput(editText)
        imm?.showSoftInput(editText, 0)
        WindowCompat.getInsetsController(dialogWindow, editText)?.show(WindowInsetsCompat.Type.ime())
    }

    private fun processCancel() {
        // 如果并不是点击了“发送”，而是直接关闭键盘时走此区域
        if (!isProcessBtnSendClicked) {
            // Reached from onCancel and from the keyboard-hide dismissal path; it reads the text
            // straight from the bound view.
            onKeyboardHide?.invoke(mViewDataBinding.inviteInputView.inputContent?.toString())
        }
    }

    /**
     * Argument keys for the initial content and hint.
     */
    private object Key {
        const val ExtraData: String = "extra_a"
        const val ExtraHint: String = "extra_b"
    }
}
