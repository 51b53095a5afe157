package com.sensetime.community

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.AppUtils
import com.renvizo.network.NetworkConfig
import com.renvizo.network.NetworkHolder
import com.renvizo.network.TokenRequest
import com.renvizo.testsupport.Backend
import com.renvizo.testsupport.Finger
import com.sensetime.community.fragment.CommunityProductFragment
import com.sensetime.community.ui.comment.CommentListFragment
import com.sensetime.community.utils.PublishManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import router.RouterCore
import routing.RouteRegistry
import java.time.Duration

/** Set-up shared by the community tests: a clean account, a phone login, waiting on the main looper. */
object CommunityTestSupport {

    fun reset(): Context {
        val context: Context = ApplicationProvider.getApplicationContext()
        AppUtils.appContext = context
        SPGlobal.nameSPUtils.sharedPreferences.edit().clear().commit()
        TokenRequest.logout()
        NetworkConfig.environment = NetworkConfig.ENV_OFFICIAL
        NetworkConfig.needRefresh = true
        // An earlier test's publish leaves PublishManager set up for its stand-in's OSS endpoint, and its result.
        PublishManager.instance.clear(true)
        PublishManager::class.java.getDeclaredField("stateLiveData").apply { isAccessible = true }
            .set(PublishManager.instance, androidx.lifecycle.MutableLiveData<com.sensetime.community.bean.UploadResult>())
        return context
    }

    /** Runs the main looper until [condition] holds, for up to 10 s. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) {
                throw AssertionError("condition not reached in time")
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun post(path: String, json: String): JsonObject {
        val request = Request.Builder()
            .url(NetworkConfig.getBaseUrl() + path.substring(1))
            .post(json.toRequestBody("application/json".toMediaType()))
            .build()
        NetworkHolder.okHttpClient.newCall(request).execute().use { response ->
            val reply = JsonParser.parseString(response.body!!.string()).asJsonObject
            check(reply.get("code").asInt == 200) { "stand-in refused $path: $reply" }
            return if (reply.get("data").isJsonObject) reply.getAsJsonObject("data") else JsonObject()
        }
    }

    /** Logs in by SMS code as the login page does, and returns the user id the server gave. */
    fun login(backend: Backend, phone: String): String {
        post("/login/code", "{\"phone\":\"$phone\"}")
        val bean = post("/login/phone", "{\"phone\":\"$phone\",\"captcha\":\"${backend.smsCode(phone)}\"}")
        TokenRequest.updateRefreshToken(bean.get("refreshToken").asString)
        TokenRequest.updateAccessToken(bean.get("token").asString)
        val userId = backend.state().userByPhone(phone).userId
        TokenRequest.prefs.sharedPreferences.edit().putString(TokenRequest.KEY_USER_ID, userId).commit()
        return userId
    }

    /** The logged-in user follows [userId], as a tap on a Follow button does. */
    fun follow(userId: String) {
        post("/social/relation/receive", "{\"toUserID\":\"$userId\",\"enable\":true}")
    }

    /** The detail page of [workId], once it shows the work. */
    fun openDetail(workId: String): ProductDetailActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ProductDetailActivity::class.java)
            .putExtra(ProductDetailActivity.INTENT_KEY_WORK_ID, workId)
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.tv_author_name)!!.text.isNotEmpty() }
        return detail
    }

    /** The comment list of a detail page (the page keeps it in a private field). */
    fun comments(detail: ProductDetailActivity): CommentListFragment =
        ProductDetailActivity::class.java.getDeclaredField("commentListFragment")
            .apply { isAccessible = true }.get(detail) as CommentListFragment

    /** The fragments of [activity], those inside its fragments' pagers included. */
    fun fragments(activity: FragmentActivity): List<Fragment> = fragments(activity.supportFragmentManager)

    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { if (it.isAdded) listOf(it) + fragments(it.childFragmentManager) else listOf(it) }

    /** The page of type [F] that [activity] shows now (a pager keeps only its current page resumed). */
    inline fun <reified F : Fragment> shown(activity: FragmentActivity): F? =
        fragments(activity).filterIsInstance<F>().firstOrNull { it.isResumed && it.view?.isShown == true }

    /** Taps tab [index] of [tabs] through the window. */
    fun tapTab(tabs: TabLayout, index: Int) {
        Finger.tap(tabs.getTabAt(index)!!.view)
    }

    /**
     * Opens the community home (route /community/main) as a new user first sees it: 3 s after it
     * opens it shows its camera guide, which leaves by itself 3 s later and takes the taps while it
     * shows (CommunityHomeActivity.showCamaraGuide); this returns once the guide has gone.
     */
    fun openHome(intent: Intent? = null): CommunityHomeActivity {
        RouteRegistry.init(ApplicationProvider.getApplicationContext(), RouterCore.executor)
        val home = Robolectric.buildActivity(CommunityHomeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        return home
    }

    /** The intent of the [type] page that [from] started (the home's guide may have started the camera before it). */
    fun <A : Activity> started(from: Activity, type: Class<A>): Intent {
        var intent: Intent? = null
        waitFor {
            intent = shadowOf(from).nextStartedActivity
            intent?.component?.className == type.name
        }
        return intent!!
    }

    /** On the community home, taps the "For you" tab and waits for its feed to list works. */
    fun openFeed(home: CommunityHomeActivity): CommunityProductFragment {
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)!!
        waitFor { tabs.tabCount >= 2 }
        tapTab(tabs, 1)
        var feed: CommunityProductFragment? = null
        waitFor {
            feed = shown<CommunityProductFragment>(home)
            feed?.mAdapter?.data?.isNotEmpty() == true
        }
        return feed!!
    }

    /** Scrolls [list] to [position] and returns that row once it is laid out. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Presses [view] through its window as long as a long press takes, like [Finger.tap] does for a tap. */
    fun longPress(view: View) {
        val root = view.rootView
        check(view.isShown && view.width > 0 && view.height > 0) { "$view can't be pressed" }
        val at = IntArray(2)
        view.getLocationInWindow(at)
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        check(x >= 0 && y >= 0 && x < root.width && y < root.height) { "$view lies off the screen" }
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
