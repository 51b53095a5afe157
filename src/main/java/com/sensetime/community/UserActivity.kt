/*
 * Opens another user's profile. It reads a UserRelationship from the "userInfo" extra and shows it
 * in MineFragment inside fl_content. It checks network connectivity on creation. If the extra is
 * missing, the activity finishes at once and nothing is added.
 */
package com.sensetime.community

import android.os.Bundle
import com.renvizo.base.activity.BaseFullActivity
import com.sensetime.community.bean.UserRelationship
import com.sensetime.community.fragment.MineFragment
import com.sensetime.community.utils.NetworkChecker

class UserActivity : BaseFullActivity() {
    override fun getLayoutId(): Int {
        return R.layout.community_activity_user
    }

    override fun initListener() {

    }

    override fun initData() {
        val parcelableExtra =
            intent.getParcelableExtra<UserRelationship>(INTENT_KEY_USER_INFO)
        if (parcelableExtra == null) {
            // The early return stops the transaction below from running with no user data.
            finish()
            return
        }
        // The fragment is added synchronously, so it is in place when this method returns. The
        // state-loss variant does not throw if state was already saved.
        supportFragmentManager.beginTransaction()
            .add(
                R.id.fl_content,
                MineFragment.newInstance(parcelableExtra!!)
            )
            .commitNowAllowingStateLoss()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NetworkChecker.checkConnected(TAG)
    }

    companion object {
        const val TAG = "UserActivity"
        const val INTENT_KEY_USER_INFO = "userInfo"
    }

    override fun initView() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
