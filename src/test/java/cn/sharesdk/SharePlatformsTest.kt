/*
 * Robolectric tests of ShareSDK platforms looked up by name. Each test attaches a Recorder that
 * turns listener callbacks into strings such as "complete:9" and asserts the exact sequence.
 * Installing a package in the shadow PackageManager moves a platform from a "no client" error to
 * launching that app, and the started intent is then inspected. The TikTok test drives
 * TikTokHandlerActivity with result codes and checks that the answer reaches the platform set on
 * TikTokHelper.
 */
package cn.sharesdk

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tiktok.TikTokHelper
import cn.sharesdk.tiktok.tiktokapi.TikTokHandlerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** ShareSDK loads the Littleredbook and Threads platforms by name, and TikTok's answer comes back through its handler. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharePlatformsTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Records each callback as kind:action, with the throwable's message added for errors, so
     * assertions compare whole ordered sequences.
     */
    private class Recorder : PlatformActionListener {
        val events = mutableListOf<String>()
        override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) { events += "complete:$action" }
        override fun onError(platform: Platform?, action: Int, throwable: Throwable?) { events += "error:$action:${throwable?.message}" }
        override fun onCancel(platform: Platform?, action: Int) { events += "cancel:$action" }
    }

    private fun install(pkg: String) = shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    /**
     * Writes a fresh three-byte file under filesDir on each call, so every share has a real file
     * to hand through the file provider.
     */
    private fun image(): String = File(context.filesDir, "share.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path

    private fun params(type: Int, images: Array<String>? = null) = Platform.ShareParams().apply {
        shareType = type
        imageArray = images
        text = "hello"
    }

    // Both platforms hand files over through ShareSDKFileProvider in one test: FileProvider caches
    // its roots per process, and Robolectric gives each test another files dir.
    @Test
    fun littleredbookAndThreadsSendImagesToTheirInstalledApps() {
        val xhs = ShareSDK.getPlatform("Littleredbook")!!
        val recorder = Recorder()
        xhs.setPlatformActionListener(recorder)
        xhs.share(params(Platform.SHARE_IMAGE, arrayOf(image())))
        // Before the target package is installed, the share ends in a single onError with the
        // message spelled out here, and nothing else is recorded.
        assertEquals(listOf("error:9:no client error"), recorder.events)

        install("com.xingin.xhs")
        // The same recorder is reused, so it is cleared before each share to keep each sequence on
        // its own.
        recorder.events.clear()
        xhs.share(params(Platform.SHARE_IMAGE, arrayOf(image())))
        assertEquals(listOf("complete:9"), recorder.events)
        // nextStartedActivity removes the intent it returns, so the later read for the second
        // platform sees only that platform's launch.
        val sent = shadowOf(context).nextStartedActivity
        assertEquals("com.xingin.xhs.routers.RouterPageActivity", sent.component!!.className)
        val stream = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.renvizo.action.cn.sharesdk.ShareSDKFileProvider", stream.authority)

        install("com.instagram.barcelona")
        val threads = ShareSDK.getPlatform("Threads")!!
        threads.setPlatformActionListener(recorder)
        // Dev info is set before sharing; with BypassApproval "true" the share goes straight to
        // the installed app, unlike the "false" case in the next test.
        ShareSDK.setPlatformDevInfo("Threads", hashMapOf<String, Any>("ClientId" to "id", "BypassApproval" to "true"))
        recorder.events.clear()
        threads.share(params(Platform.SHARE_IMAGE, arrayOf(image())))
        assertEquals(listOf("complete:9"), recorder.events)
        val toThreads = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, toThreads.action)
        assertEquals("com.instagram.barcelona", toThreads.`package`)
        // One image path goes in, so the multi-send stream list must hold exactly one Uri.
        assertEquals(1, toThreads.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun threadsWithoutBypassNeedsASignInThatIsNotAvailable() {
        install("com.instagram.barcelona")
        val threads = ShareSDK.getPlatform("Threads")!!
        val recorder = Recorder()
        threads.setPlatformActionListener(recorder)
        // With BypassApproval "false" the share needs a sign-in this environment does not offer.
        // That is reported as one error with action 1 and no launch.
        ShareSDK.setPlatformDevInfo("Threads", hashMapOf<String, Any>("ClientId" to "id", "BypassApproval" to "false"))
        threads.share(params(Platform.SHARE_TEXT))
        assertEquals(listOf("error:1:Threads sign-in is not available"), recorder.events)
    }

    @Test
    fun tiktokAnswerReachesTheSharingPlatform() {
        val platform = ShareSDK.getPlatform("Littleredbook")!!
        val recorder = Recorder()
        platform.setPlatformActionListener(recorder)
        TikTokHelper.getInstance().setPlatform(platform)
        // Code 0 is expected to come back as complete and -2 as cancel, in that order. Each
        // handler activity is already finishing right after create.
        for (code in listOf(0, -2)) {
            val intent = Intent(context, TikTokHandlerActivity::class.java).putExtra("_bytedance_params_error_code", code)
            val activity = Robolectric.buildActivity(TikTokHandlerActivity::class.java, intent).create().get()
            assertTrue(activity.isFinishing)
        }
        assertEquals(listOf("complete:9", "cancel:9"), recorder.events)
        // An unknown platform name gives null rather than throwing.
        assertNull(ShareSDK.getPlatform("NoSuchPlatform"))
    }
}
