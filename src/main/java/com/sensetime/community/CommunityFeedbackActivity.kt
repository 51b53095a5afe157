/*
 * Collects a feedback text and a phone number, then submits them with the work, comment and user
 * IDs read from the launching intent. initView binds the views, initData marks both labels with a
 * red star and caps the feedback at 140 characters, and initListener wires the back and commit
 * buttons. Commit checks both fields, locks the form, and hands FeedbackParams to the view model,
 * whose success or error callback unlocks it. A NetworkChecker registration under the key
 * "feedBack" lasts from onCreate to onDestroy.
 */
package com.sensetime.community

import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.applyPressedAlpha
import com.renvizo.common.utils.ToastUtils
import com.sensetime.community.bean.FeedbackParams
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.community.viewmodel.CommunityFeedbackViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import logging.Logger
import logsupport.LogHelper

class CommunityFeedbackActivity : BaseFullActivity() {

    companion object {
        private const val TAG = "CommunityFeedbackActivity"
        /**
         * Used both as the number formatted into the hint and as the LengthFilter limit, so the
         * two always agree; input past 140 characters is cut off as it is typed or pasted.
         */
        private const val MAX_FEEDBACK_CONTENT_LENGTH = 140
        /**
         * Extra keys that a caller puts into the launching Intent; each ID below is null when its
         * extra is absent.
         */
        const val KEY_WORK_ID = "KEY_WORK_ID"
        const val KEY_COMMENT_ID = "KEY_COMMENT_ID"
        const val KEY_FEEDBACK_USER_ID = "KEY_FEEDBACK_USER_ID"
    }

    /**
     * Read lazily on first access, such as when commit builds FeedbackParams, so the intent is not
     * touched until the value is needed.
     */
    val workID: String? by lazy { intent.getStringExtra(KEY_WORK_ID) }
    val commentID: String? by lazy { intent.getStringExtra(KEY_COMMENT_ID) }
    val feedbackUserID: String? by lazy { intent.getStringExtra(KEY_FEEDBACK_USER_ID) }
    val viewModel: CommunityFeedbackViewModel by viewModels()
    /**
     * View fields stay null until initView assigns them; every use goes through a safe call, so a
     * step on a missing view does nothing.
     */
    var tv1: TextView? = null
    var mainEditFeedback: EditText? = null
    var tv2: TextView? = null
    var mainEditPhone: EditText? = null
    var mainFeedbackCommit: TextView? = null
    var mainBtnBack: ImageView? = null

    /**
     * Appends " *" and colours only the last character red. For a label "Phone" the text becomes
     * "Phone *", length 7, and the span covers index 6 to 7, the star alone.
     */
    private fun appendRedStarText(textView: TextView) {
        val text = textView.text.toString() + " *"
        val spannableString = SpannableString(text)
        spannableString.setSpan(
            ForegroundColorSpan(Color.RED),
            spannableString.length - 1,
            spannableString.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        textView.text = spannableString
    }

    override fun getLayoutId(): Int {
        return R.layout.community_activity_feedback
    }

    override fun initData() {
        tv1?.let { appendRedStarText(it) }
        tv2?.let { appendRedStarText(it) }
        // String.format fills the hint's placeholder with 140, so the limit the user reads matches
        // the filter set on the next line.
        val strFormat = getString(R.string.community_feedback_question_hint1)
        mainEditFeedback?.hint = String.format(strFormat, MAX_FEEDBACK_CONTENT_LENGTH)
        mainEditFeedback?.filters = arrayOf(InputFilter.LengthFilter(MAX_FEEDBACK_CONTENT_LENGTH))
    }

    override fun initListener() {
        mainBtnBack?.setOnClickListener { onBackClick(it) }
        mainFeedbackCommit?.applyPressedAlpha()
        mainFeedbackCommit?.setOnClickListener { onCommitClick(it) }
    }

    override fun initView() {
        tv1 = findViewById(R.id.tv1)
        mainEditFeedback = findViewById(R.id.main_edit_feedback)
        tv2 = findViewById(R.id.tv2)
        mainEditPhone = findViewById(R.id.main_edit_phone)
        mainFeedbackCommit = findViewById(R.id.main_feedback_commit)
        mainBtnBack = findViewById(R.id.main_btn_back)
    }

    @SensorsDataInstrumented
    private fun onBackClick(view: View) {
        onBackPressed()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onCommitClick(view: View) {
        // Content is checked first, then phone; the first empty field shows its own hint toast and
        // stops the commit. Every exit path reports the click to the analytics helper before
        // returning.
        val feedbackContent: String? = mainEditFeedback?.text?.toString()
        if (feedbackContent?.isEmpty() == true) {
            ToastUtils.showToast(getString(R.string.community_feedback_question_hint), Toast.LENGTH_SHORT)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }

        val feedbackPhone: String? = mainEditPhone?.text?.toString()
        if (feedbackPhone?.isEmpty() == true) {
            ToastUtils.showToast(getString(R.string.community_feedback_phone_hint), Toast.LENGTH_SHORT)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        // The feedback field and commit button stay disabled until one of the two callbacks runs,
        // and both re-enable them before showing a toast.
        mainEditFeedback?.isEnabled = false
        mainFeedbackCommit?.isEnabled = false
        // Text is read again from the views here; the work, comment and user IDs may each be null.
        val feedbackParams = FeedbackParams(
            mainEditFeedback?.text.toString(),
            mainEditPhone?.text.toString(),
            workID,
            commentID,
            feedbackUserID
        )
        // The first lambda receives a Boolean outcome and the second an error message; both paths
        // re-enable the form.
        viewModel.postFeedback(feedbackParams,
            { onFeedbackResult(it) },
            { onFeedbackFailed(it) })
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * A true result shows the success toast and closes the screen; false leaves the form open and
     * enabled so the user can edit and commit again.
     */
    private fun onFeedbackResult(success: Boolean) {
        mainEditFeedback?.isEnabled = true
        mainFeedbackCommit?.isEnabled = true
        if (success) {
            Logger.info(TAG, "feedback success", null)
            ToastUtils.showToastRes(R.string.community_commit_success, Toast.LENGTH_SHORT)
            finish()
        } else {
            Logger.warn(TAG, "feedback failed", null)
            ToastUtils.showToastRes(R.string.community_commit_failed, Toast.LENGTH_SHORT)
        }
    }

    /**
     * The message is joined to a prefix for the log only, while the user sees the same generic
     * failure toast as a false result.
     */
    private fun onFeedbackFailed(message: String) {
        mainEditFeedback?.isEnabled = true
        mainFeedbackCommit?.isEnabled = true
        LogHelper.logJoined("feedback failed: ", message, TAG, null)
        ToastUtils.showToastRes(R.string.community_commit_failed, Toast.LENGTH_SHORT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key "feedBack" must match the one removed in onDestroy.
        NetworkChecker.registerRequestContext("feedBack", this)
        NetworkChecker.checkConnected()
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkChecker.unregisterRequestContext("feedBack")
    }
}
