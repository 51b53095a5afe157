/*
 * Shows a bottom dialog where the user types invite text, and keeps the input area above the soft
 * keyboard by growing a spacer view. Keyboard height comes from two places, the root view's window
 * insets and the KeyboardHeightProvider observer callback, and both feed
 * updateKeyboardPlaceholder. If the keyboard closes while both the dialog and the activity have
 * focus, the dialog reports its text and dismisses itself. If it closes because the screen went to
 * the background, the dialog records that and retries showing the keyboard at fixed delays after
 * resume. A send flag lets onClickOk run once until the caller clears it, and the callbacks are
 * bound with chained bind calls before the dialog is shown.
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
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import com.renvizo.common.applyPressedAlpha
import com.renvizo.common.utils.ClickThrottleUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.R
import com.renvizo.preview.databinding.PreviewDialogAiPoseInviteInputV2Binding
import com.sensetime.community.base.dialog.BaseBottomDialogFragment
import com.sensetime.community.ui.common.KeyboardHeightProvider
import com.sensetime.community.utils.Logger
import com.sensetime.community.utils.ToolUtils
import java.util.concurrent.atomic.AtomicReference

class AIPoseInviteInputDialogV2 : BaseBottomDialogFragment(), AIPoseInviteInputDialogApi,
    KeyboardHeightProvider.KeyboardHeightObserver {

    override val layoutId = R.layout.preview_dialog_ai_pose_invite_input_v2

    /**
     * Set on pause, or when the keyboard hides without a dismiss; while true, a hidden keyboard
     * never dismisses the dialog. It is cleared only when a nonzero keyboard height arrives.
     */
    private var hasBeenBackgrounded = false
    /**
     * Marks that the keyboard was open when the screen left the foreground; onResume and every
     * delayed show attempt check it.
     */
    private var shouldRestoreKeyboardOnResume = false
    private var onShownCallback: (() -> Unit)? = null
    /**
     * onStart runs each time the dialog comes back to the foreground, so this flag limits
     * onShownCallback to one call per instance.
     */
    private var onShownReported = false
    
    private lateinit var mKeyboardHeightProvider: KeyboardHeightProvider
    private lateinit var mViewDataBinding: PreviewDialogAiPoseInviteInputV2Binding

    /**
     * While true, cancelling reports no text, a hidden keyboard causes no dismiss, and the
     * keyboard is not restored.
     */
    private var processBtnSendClickedFlag: Boolean = false

    private var onKeyboardHide: ((content: String?) -> Unit)? = null
    private var onClickOk: ((AIPoseInviteInputDialogApi, String) -> Unit)? = null
    /**
     * Bottom IME inset from the last insets dispatch, or 0 when the IME is reported not visible.
     */
    private var lastInsetsKeyboardHeight: Int = 0
    /**
     * Height from the provider's previous callback; a change from above 0 to 0 is how a keyboard
     * close is detected.
     */
    private var lastKeyboardHeight: Int = 0

    /**
     * Posted from onBindView so it runs after the view is attached; it fills the content and hint
     * from the arguments and then focuses the field. It exits early if the fragment has no
     * activity.
     */
    private val applyInitialFocusRunnable = Runnable {
        val currentActivity = activity ?: return@Runnable
        if (::mKeyboardHeightProvider.isInitialized) {
            mKeyboardHeightProvider.onRefreshKeyboardHeightOffsetIfBottomDialog(mViewDataBinding.root)
        }

        mViewDataBinding.inviteInputView.setInputContent(requireArguments().getString(ARG_CONTENT))
        mViewDataBinding.inviteInputView.setInputTextHint(requireArguments().getString(ARG_HINT))
        mViewDataBinding.inviteInputView.focus(currentActivity)
    }

    /**
     * One shared instance is posted for every retry, so a single removeCallbacks cancels all
     * pending attempts.
     */
    private val keyboardShowAttemptRunnable = Runnable {
        attemptKeyboardShow()
    }

    private fun attemptKeyboardShow() {
        // Each delayed attempt checks the state again, because the dialog may have paused, sent or
        // been destroyed since it was scheduled.
        if (!canRestoreKeyboard()) return

        val window = dialog?.window ?: return
        val editText = mViewDataBinding.inviteInputView.editText
        mKeyboardHeightProvider.onRefreshKeyboardHeightOffsetIfBottomDialog(mViewDataBinding.root)

        mViewDataBinding.inviteInputView.resetEditFocus()

        val systemService = context?.getSystemService(Context.INPUT_METHOD_SERVICE)
        val imm = systemService as? InputMethodManager
        // Restarting input, showSoftInput and the insets controller are three separate requests
        // for the IME; any one of them may be enough.
        imm?.restartInput(editText)
        imm?.showSoftInput(editText, 0)
        WindowCompat.getInsetsController(window, editText)
            ?.show(WindowInsetsCompat.Type.ime())
    }

    private fun canRestoreKeyboard(): Boolean {
        return shouldRestoreKeyboardOnResume &&
            isAdded &&
            !isProcessBtnSendClicked() &&
            ::mViewDataBinding.isInitialized &&
            ::mKeyboardHeightProvider.isInitialized &&
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    /**
     * Sets the spacer to 0 so the dialog content drops back down while the keyboard is gone.
     */
    private fun collapseKeyboardPlaceholder() {
        if (!::mViewDataBinding.isInitialized) return
        mViewDataBinding.viewPlace.updateLayoutParams {
            height = 0
        }
    }

    /**
     * ALWAYS_VISIBLE asks for the keyboard when the window gains focus, and ADJUST_NOTHING stops
     * the window from resizing, so the spacer view alone lifts the content.
     */
    private fun configureSoftInputMode(window: Window) {
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
    }

    /**
     * Returns how far the visible frame stops short of the decor's bottom edge. For example, a
     * decor at y 0 with height 2400 and a visible bottom of 1600 gives 800, and a negative result
     * is clamped to 0.
     */
    private fun getActivityBottomOcclusionHeight(): Int {
        val activity = activity ?: return 0
        val decorView = activity.window.decorView
        val visibleFrame = Rect()
        decorView.getWindowVisibleDisplayFrame(visibleFrame)

        val decorLocation = IntArray(2)
        decorView.getLocationOnScreen(decorLocation)
        val decorBottom = decorLocation[1] + decorView.height
        return (decorBottom - visibleFrame.bottom).coerceAtLeast(0)
    }

    /**
     * Any one of the provider height, the inset height or a laid-out spacer height counts as the
     * keyboard being open.
     */
    private fun isKeyboardPlaceholderExpanded(): Boolean {
        return lastKeyboardHeight > 0 ||
            lastInsetsKeyboardHeight > 0 ||
            (::mViewDataBinding.isInitialized && mViewDataBinding.viewPlace.height > 0)
    }

    /**
     * Keeps the dialog open and collapses the spacer, so the keyboard can be restored on resume.
     */
    private fun keepDialogForKeyboardRestore() {
        hasBeenBackgrounded = true
        shouldRestoreKeyboardOnResume = true
        collapseKeyboardPlaceholder()
    }

    private fun setupWindowInsetsKeyboardListener() {
        // The listener returns the insets unchanged, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mViewDataBinding.root) { _, insets ->
            val provider = if (::mKeyboardHeightProvider.isInitialized) mKeyboardHeightProvider else null
            val isVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val insetsBottom = if (isVisible) imeBottom else 0

            lastInsetsKeyboardHeight = insetsBottom

            // Only a positive IME inset resizes the spacer here; a zero inset only records the
            // height and does not shrink it.
            if (insetsBottom > 0) {
                Logger.d(
                    "$TAG.onApplyWindowInsets, " +
                        "imeBottom=$imeBottom, providerHeight=$lastKeyboardHeight, " +
                        "keyboardHeightOffsetIfBottomDialog=${provider?.getKeyboardHeightOffsetIfBottomDialog() ?: 0}"
                )
                updateKeyboardPlaceholder(lastInsetsKeyboardHeight)
            }

            insets
        }
        // Asks for an inset dispatch right away so the listener gets current values without
        // waiting for a change.
        ViewCompat.requestApplyInsets(mViewDataBinding.root)
    }

    /**
     * Requiring focus on both windows tells a keyboard the user closed apart from one that hid
     * because another window took focus.
     */
    private fun shouldDismissWhenKeyboardHidden(): Boolean {
        return !hasBeenBackgrounded &&
            isAdded &&
            !isProcessBtnSendClicked() &&
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            activity?.window?.decorView?.hasWindowFocus() == true &&
            dialog?.window?.decorView?.hasWindowFocus() == true
    }

    /**
     * Uses the largest of the three heights. For example, a keyboard of 960, an inset of 900 and
     * an occlusion of 0 give a spacer of 960.
     */
    private fun updateKeyboardPlaceholder(keyboardHeight: Int) {
        val activityBottomOcclusionHeight = getActivityBottomOcclusionHeight()
        mViewDataBinding.viewPlace.updateLayoutParams {
            height = maxOf(keyboardHeight, lastInsetsKeyboardHeight, activityBottomOcclusionHeight)
        }
    }

    /**
     * If the activity has no content view, the provider stays uninitialized, and the isInitialized
     * checks elsewhere skip it.
     */
    override fun onBindView(view: View) {
        setupWindowInsetsKeyboardListener()
        requireActivity().window.decorView.findViewById<View>(android.R.id.content)?.let {
            mKeyboardHeightProvider = KeyboardHeightProvider(it).also { provider ->
                provider.setKeyboardHeightObserver(this)
                provider.setNavigationBarHeight(ToolUtils.getNavigationBarHeight(view.context))
            }
        }

        mViewDataBinding.btnUnlock.applyPressedAlpha()
        mViewDataBinding.btnUnlock.setOnClickListener {
            // Ignore repeated taps within 400 ms
            if (ClickThrottleUtils.isFastClick(mViewDataBinding.btnUnlock.id, 400L)) return@setOnClickListener
            // A blank entry shows a toast and leaves the send flag unset, so the user can try
            // again.
            val content = mViewDataBinding.inviteInputView.inputContent?.toString().orEmpty()
            if (content.isBlank()) {
                ToastUtils.showLongToast(getString(R.string.preview_ai_pose_invite_input_empty_hint))
                return@setOnClickListener
            }
            if (isProcessBtnSendClicked()) return@setOnClickListener
            // The flag is set before the callback runs, so a later tap is ignored until the caller
            // clears it.
            setProcessBtnSendClicked(true)
            onClickOk?.invoke(this, content)
        }

        mViewDataBinding.inviteInputView.post(applyInitialFocusRunnable)
    }

    /**
     * Pending retries and the insets listener are removed before super, and the provider is
     * destroyed afterwards.
     */
    override fun onDestroy() {
        if (::mViewDataBinding.isInitialized) {
            mViewDataBinding.root.removeCallbacks(keyboardShowAttemptRunnable)
            ViewCompat.setOnApplyWindowInsetsListener(mViewDataBinding.root, null)
        }
        super.onDestroy()
        if (::mKeyboardHeightProvider.isInitialized) {
            mKeyboardHeightProvider.destroy()
        }
    }

    /**
     * Removes the focus runnable if the view goes away before it has run.
     */
    override fun onDestroyView() {
        if (::mViewDataBinding.isInitialized) {
            mViewDataBinding.inviteInputView.removeCallbacks(applyInitialFocusRunnable)
        }
        super.onDestroyView()
    }

    /**
     * Passes the current text to onKeyboardHide, unless a send is already being processed.
     */
    private fun processCancel() {
        if (!isProcessBtnSendClicked()) {
            if (::mViewDataBinding.isInitialized) {
                onKeyboardHide?.invoke(mViewDataBinding.inviteInputView.inputContent?.toString())
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        processCancel()
        super.onCancel(dialog)
    }

    override fun isProcessBtnSendClicked(): Boolean = processBtnSendClickedFlag

    /**
     * Also passes the value to the input view when the binding exists; before that, only the field
     * changes.
     */
    override fun setProcessBtnSendClicked(value: Boolean) {
        processBtnSendClickedFlag = value
        if (::mViewDataBinding.isInitialized) {
            mViewDataBinding.inviteInputView.setProcessingBtnSendClicked(value)
        }
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        Logger.d(
            "$TAG.onKeyboardHeightChanged, height=$height, " +
                "lastKeyboardHeight=$lastKeyboardHeight, " +
                "keyboardHeightOffsetIfBottomDialog=${mKeyboardHeightProvider.getKeyboardHeightOffsetIfBottomDialog()}"
        )
        // Acts only on a change from shown to hidden, so repeated zero heights are ignored.
        if (height == 0) {
            if (lastKeyboardHeight > 0 && isAdded && !isProcessBtnSendClicked()) {
                if (shouldDismissWhenKeyboardHidden()) {
                    processCancel()
                    dismissAllowingStateLoss()
                } else {
                    keepDialogForKeyboardRestore()
                }
            }
        } else {
            // The keyboard is visible again, so the restore state and any pending show attempts
            // are no longer needed.
            shouldRestoreKeyboardOnResume = false
            hasBeenBackgrounded = false
            mViewDataBinding.root.removeCallbacks(keyboardShowAttemptRunnable)
            // The cache lives in the companion object, so every instance in the process shares it.
            keyboardHeightCache.set(height)
            mKeyboardHeightProvider.onRefreshKeyboardHeightOffsetIfBottomDialog(mViewDataBinding.root)
            // The bottom-dialog offset is added to the raw height. For example, an offset of 60
            // and a height of 900 give a spacer of 960.
            val keyboardPlaceholderHeight =
                mKeyboardHeightProvider.getKeyboardHeightOffsetIfBottomDialog() + height
            updateKeyboardPlaceholder(keyboardPlaceholderHeight)
        }
        lastKeyboardHeight = height
    }

    override fun clearInputContent() {
        if (::mViewDataBinding.isInitialized) {
            mViewDataBinding.inviteInputView.setInputContent("")
        }
    }

    override val dimAmount: Float get() = 0.7f

    /**
     * Window parameters are set before inflating, which requires the dialog to exist by the time
     * onCreateView runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.let {
            initWindowParams(it)
            configureSoftInputMode(it)
        }

        val view = PreviewDialogAiPoseInviteInputV2Binding.inflate(
            inflater,
            container,
            false
        )

        mViewDataBinding = view
        mViewDataBinding.lifecycleOwner = this
        return mViewDataBinding.root
    }

    /**
     * Each bind method returns this so calls can be chained; the callbacks should be bound before
     * the dialog is shown.
     */
    fun bindOkClick(onClickOk: ((dialog: AIPoseInviteInputDialogApi, content: String) -> Unit)): AIPoseInviteInputDialogV2 {
        this.onClickOk = onClickOk
        return this
    }

    fun bindOnShown(onShown: (() -> Unit)): AIPoseInviteInputDialogV2 {
        onShownCallback = onShown
        return this
    }

    fun bindOnKeyboardHide(onKeyboardHide: ((content: String?) -> Unit)): AIPoseInviteInputDialogV2 {
        this.onKeyboardHide = onKeyboardHide
        return this
    }

    /**
     * A pause always counts as backgrounding, but a restore is requested only if the keyboard
     * looked open and no send is pending.
     */
    override fun onPause() {
        hasBeenBackgrounded = true
        if (isKeyboardPlaceholderExpanded() && isAdded && !isProcessBtnSendClicked()) {
            shouldRestoreKeyboardOnResume = true
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (shouldRestoreKeyboardOnResume && isAdded && !isProcessBtnSendClicked()) {
            scheduleKeyboardShowAttempts()
        }
    }

    /**
     * The soft input mode is set again on every start, on top of the setting made in onCreateView.
     */
    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            configureSoftInputMode(it)
        }

        if (!onShownReported) {
            onShownReported = true
            onShownCallback?.invoke()
        }
    }

    /**
     * Clears earlier attempts and then posts at 100, 350 and 800 ms. Once the keyboard appears,
     * onKeyboardHeightChanged clears the restore flag, so the later attempts do nothing.
     */
    private fun scheduleKeyboardShowAttempts() {
        if (!::mViewDataBinding.isInitialized) return

        mViewDataBinding.root.removeCallbacks(keyboardShowAttemptRunnable)
        KEYBOARD_SHOW_RETRY_DELAYS_MS.forEach { delay ->
            mViewDataBinding.root.postDelayed(keyboardShowAttemptRunnable, delay)
        }
    }

    companion object {
        private val TAG = "AIPoseInviteInputDialogV2"

        private const val ARG_CONTENT = "extra_a"
        private const val ARG_HINT = "extra_b"

        private val KEYBOARD_SHOW_RETRY_DELAYS_MS = longArrayOf(100, 350, 800)

        /**
         * Holds null until some instance reports a nonzero keyboard height.
         */
        private val keyboardHeightCache = AtomicReference<Int>()

        /**
         * Content and hint may be null; they are stored in the arguments and applied by
         * applyInitialFocusRunnable.
         */
        @JvmStatic
        fun newInstance(content: String?, hint: String?): AIPoseInviteInputDialogV2 {
            return AIPoseInviteInputDialogV2().apply {
                arguments = bundleOf(
                    ARG_CONTENT to content,
                    ARG_HINT to hint
                )
            }
        }
    }

}
