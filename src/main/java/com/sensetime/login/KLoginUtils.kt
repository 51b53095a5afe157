/*
 * Static login helpers for Java and Kotlin callers. Token and profile getters read through
 * TokenRequest and its shared preferences, and missing values come back as empty strings. login
 * opens LoginActivity through the launcher that LoginManager keeps for the activity.
 * doPostResumeAction runs an action one second after a resume, and runOnCheckLogin joins the two
 * so the action runs after a successful login.
 */
package com.sensetime.login

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.renvizo.network.TokenRequest
import com.sensetime.login.oneclicklogin.views.LoginActivity
import loginmanager.LoginManager
import java.util.concurrent.atomic.AtomicBoolean

object KLoginUtils {

    @JvmStatic
    fun getAccessToken(): String {
        return TokenRequest.getPhoneToken()
    }

    @JvmStatic
    fun setAccessToken(token: String) {
        TokenRequest.updateAccessToken(token)
    }

    @JvmStatic
    fun getRefreshToken(): String {
        // A missing key returns the empty default.
        return TokenRequest.prefs.sharedPreferences.getString("refresh_token", "")!!
    }

    @JvmStatic
    fun setRefreshToken(token: String) {
        TokenRequest.updateRefreshToken(token)
    }

    @JvmStatic
    fun getUserId(): String {
        return TokenRequest.getUserId() ?: ""
    }

    @JvmStatic
    fun getUserNickName(): String {
        return TokenRequest.prefs.sharedPreferences.getString("user_nick_name", "") ?: ""
    }

    @JvmStatic
    fun getUserAvatar(): String {
         return TokenRequest.prefs.sharedPreferences.getString("user_avatar", "") ?: ""
    }


    @JvmStatic
    fun isLogin(): Boolean {
        return TokenRequest.isLoggedIn()
    }

    @JvmStatic
    fun login(context: Context): Boolean {
        // The smart cast picks the ComponentActivity overload; any other context returns false and
        // opens nothing.
        if (context is ComponentActivity) {
            return login(context)
        }
        return false
    }

    @JvmStatic
    fun isBackPress(): Boolean {
        return LoginManager.getInstance().backPressed
    }

    @JvmStatic
    fun postResumeAction(context: Context, action: Runnable) {
        // Contexts that are not a ComponentActivity are ignored and the action never runs.
        if (context is ComponentActivity) {
            doPostResumeAction(context, action)
        }
    }

    @JvmStatic
    fun postResumeAction(activity: ComponentActivity, action: Runnable) {
        doPostResumeAction(activity, action)
    }

    @JvmStatic
    fun postResumeAction(owner: LifecycleOwner, action: Runnable) {
        doPostResumeAction(owner, action)
    }

    @JvmStatic
    fun runOnCheckLogin(activity: ComponentActivity, action: Runnable) {
        // When not logged in, opens the login screen and checks again on a later resume, so the
        // action runs only if login succeeded by then.
        if (isLogin()) {
            action.run()
        } else {
            login(activity)
            postResumeAction(activity, Runnable {
                if (isLogin()) {
                    action.run()
                }
            })
        }
    }


    @JvmStatic
    fun login(activity: ComponentActivity): Boolean {
        val loginManager = LoginManager.getInstance()
        loginManager.registerLauncher(activity)
        // Clears the flag that isBackPress reports before a new login attempt.
        loginManager.backPressed = false
        // Looked up by activity; when no launcher is found nothing opens, yet the method still
        // returns true.
        val launcher = LoginManager.launchers[activity] as ActivityResultLauncher<Intent>?
        if (launcher != null) {
            // Open the login screen without a transition animation
            val options = ActivityOptionsCompat.makeCustomAnimation(activity, 0, 0)
            launcher.launch(Intent(activity, LoginActivity::class.java), options)
        }
        return true
    }

    @JvmStatic
    private fun doPostResumeAction(activity: LifecycleOwner, action: Runnable) {
        // The handler is created for this call only, so clearing its queue touches no other posted
        // work.
        val handler = Handler(Looper.getMainLooper())
        val actionRan = AtomicBoolean()
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                handler.postDelayed({
                    action.run()
                    // Marks the action done so a later onPause does not clear the queue.
                    actionRan.set(true)
                    // Removed after running so later resumes do not repeat the action.
                    owner.lifecycle.removeObserver(this)
                }, 1000)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                if (!actionRan.get()) {
                    // Cancels the pending delayed action; the next resume schedules it again.
                    handler.removeCallbacksAndMessages(null)
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }
        })
    }
}
