/*
 * Shares an image file into another installed app through an ACTION_SEND intent that carries a
 * FileProvider content URI, and reports the outcome through a callback. shareImage checks that the
 * file exists, maps the caller's channel name to a ShareTarget and checks that the target package
 * is installed. It then moves to the main thread, where launchNativeShare builds the intent and
 * starts it. An explicit component is tried first, then a package-only intent. Every exit reports
 * through Callback.onResult.
 */
package com.renvizo.preview.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.renvizo.common.utils.AppInstallUtils
import com.renvizo.common.utils.LogUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.R
import com.tencent.mm.opensdk.channel.LogUtilsHelpers
import java.io.File
import kotlin.jvm.JvmStatic

object CompositionEyeShareHelper {
    private const val TAG = "CompositionEyeShareHelper"
    private const val CHANNEL_WECHAT = "wechat"
    private const val CHANNEL_MOMENTS = "moments"
    private const val CHANNEL_XHS = "xhs"

    private const val PACKAGE_WECHAT = "com.tencent.mm"
    private const val PACKAGE_XHS = "com.xingin.xhs"
    private const val WECHAT_FRIEND_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI"
    private const val WECHAT_MOMENTS_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI"

    @JvmStatic
    fun shareImage(activity: Activity, imageFile: File, channel: String, callback: Callback) {
        shareImage(activity, imageFile, channel, null, null, callback)
    }

    @JvmStatic
    fun shareImage(
        activity: Activity,
        imageFile: File,
        channel: String,
        title: String?,
        text: String?,
        callback: Callback
    ) {
        // Early failures call the callback at once on the calling thread. A launch result arrives
        // later, on the main thread.
        if (!imageFile.exists()) {
            callback.onResult(false, "failed", "image_not_found")
            return
        }

        // Aliases collapse onto three names: "WX" becomes "wechat". An unknown value such as "qq"
        // passes through unchanged and lands in the else branch.
        val target = when (normalizeChannel(channel)) {
            CHANNEL_WECHAT -> ShareTarget(
                PACKAGE_WECHAT,
                ComponentName(PACKAGE_WECHAT, WECHAT_FRIEND_ACTIVITY),
                CHANNEL_WECHAT
            )
            CHANNEL_MOMENTS -> ShareTarget(
                PACKAGE_WECHAT,
                ComponentName(PACKAGE_WECHAT, WECHAT_MOMENTS_ACTIVITY),
                CHANNEL_MOMENTS
            )
            // This target has no component, so only the package is set and launchNativeShare skips
            // its fallback.
            CHANNEL_XHS -> ShareTarget(PACKAGE_XHS, null, CHANNEL_XHS)
            else -> {
                callback.onResult(false, "failed", "unsupported_channel")
                return
            }
        }

        if (!AppInstallUtils.isAppInstalled(activity, target.packageName)) {
            showShortToast(activity.getString(R.string.preview_share_client_invalid))
            callback.onResult(false, "failed", "client_not_installed")
            return
        }

        // If the activity is finishing or destroyed when this block would run, the block is
        // dropped and the callback is never called.
        runOnMain(activity) {
            val launchResult = launchNativeShare(activity, imageFile, target, title, text)
            callback.onResult(launchResult.success, launchResult.result, launchResult.error)
        }
    }

    /**
     * On success, result is "dispatched" and error is null. Otherwise result is "failed" with an
     * error code such as image_not_found, unsupported_channel, client_not_installed, uri_failed or
     * activity_not_found.
     */
    fun interface Callback {
        fun onResult(success: Boolean, result: String, error: String?)
    }

    /**
     * resultChannel appears only in log messages.
     */
    data class ShareTarget(
        val packageName: String,
        val componentName: ComponentName?,
        val resultChannel: String
    )

    // Runs the action on the main thread, skipping it once the activity is finishing or destroyed.
    private fun runOnMain(activity: Activity, function: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                function()
            }
            return
        }
        Handler(Looper.getMainLooper()).post {
            if (!activity.isFinishing && !activity.isDestroyed) {
                function()
            }
        }
    }

    private fun launchNativeShare(
        activity: Activity,
        imageFile: File,
        target: ShareTarget,
        title: String?,
        text: String?
    ): LaunchResult {
        val uri = try {
            // The authority is the app's package name plus ".provider". Any exception here, such
            // as a file outside the provider's paths, is reported as uri_failed.
            FileProvider.getUriForFile(
                activity.applicationContext,
                "${activity.packageName}.provider",
                imageFile
            )
        } catch (e: Throwable) {
            LogUtils.error(TAG, "get share uri failed", e)
            return LaunchResult(false, "failed", "uri_failed")
        }
        val mimeType = detectMimeType(imageFile)

        val componentIntent = buildShareIntent(activity, uri, mimeType, title, text).apply {
            // A component, when present, takes precedence. Otherwise the intent is limited to the
            // target package.
            target.componentName?.let { component = it } ?: setPackage(target.packageName)
        }
        if (startShareIntent(activity, componentIntent, target.packageName)) {
            LogUtils.info(TAG, "native share dispatched: ${target.resultChannel}", null)
            return LaunchResult(true, "dispatched", null)
        }

        // The explicit component could not be started, retry with the package only.
        if (target.componentName != null) {
            // A fresh intent is built so that the component from the failed attempt does not carry
            // over.
            val packageIntent = buildShareIntent(activity, uri, mimeType, title, text).apply {
                setPackage(target.packageName)
            }
            if (startShareIntent(activity, packageIntent, target.packageName)) {
                LogUtils.info(TAG, "native share dispatched with package fallback: ${target.resultChannel}", null)
                return LaunchResult(true, "dispatched", null)
            }
        }

        return LaunchResult(false, "failed", "activity_not_found")
    }

    /**
     * Returns false instead of throwing, so that launchNativeShare can go on to its fallback. The
     * grant runs inside the same try as startActivity, so a failed grant also gives false.
     */
    private fun startShareIntent(activity: Activity, intent: Intent, targetPackage: String): Boolean {
        return try {
            grantShareUriPermissions(activity, intent, targetPackage)
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            LogUtilsHelpers.logError("native share activity not found: ", e.message, TAG, null)
            false
        } catch (e: Throwable) {
            LogUtils.error(TAG, "native share failed", e)
            false
        }
    }

    private fun buildShareIntent(
        activity: Activity,
        uri: Uri,
        mimeType: String,
        title: String?,
        text: String?
    ): Intent {
        return Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // The URI also goes into ClipData, so the read-grant flag covers it there as well as
            // in EXTRA_STREAM.
            clipData = ClipData.newUri(activity.contentResolver, "composition_eye_share", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // A blank title or text is left out rather than sent as an empty extra.
            if (!title.isNullOrBlank()) {
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TITLE, title)
            }
            if (!text.isNullOrBlank()) {
                putExtra(Intent.EXTRA_TEXT, text)
            }
        }
    }

    private fun grantShareUriPermissions(activity: Activity, intent: Intent, targetPackage: String) {
        // Grants read access to the target package directly, on top of the intent flag. If there
        // is no stream extra, nothing is granted.
        val streamUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        streamUri?.let {
            activity.grantUriPermission(targetPackage, it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    private fun detectMimeType(file: File): String {
        // Matching is case-insensitive and knows only png and webp. For example, "a.PNG" gives
        // image/png, while "a.heic" or a file with no extension gives image/jpeg.
        return when (file.extension.lowercase()) {
            "png" -> "image/png"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }
    }

    private fun normalizeChannel(channel: String?): String {
        // Null becomes an empty string, which shareImage rejects as unsupported.
        return when (channel?.lowercase()) {
            "xhs", "xiaohongshu", "redbook" -> CHANNEL_XHS
            "wechat", "wx", "wechat_friend", "friend", "weixin" -> CHANNEL_WECHAT
            "moments", "wx_timeline", "timeline", "wechat_moments" -> CHANNEL_MOMENTS
            else -> channel ?: ""
        }
    }

    private fun showShortToast(message: String) {
        ToastUtils.showShortToast(message)
    }

    /**
     * The outcome of one launch attempt, passed unchanged to Callback.onResult.
     */
    data class LaunchResult(
        val success: Boolean,
        val result: String,
        val error: String?
    )
}
