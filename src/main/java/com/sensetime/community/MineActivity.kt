/*
 * Hosts MineFragment in the fl_content container with a default UserRelationship, and checks
 * network connectivity on creation. The fragment is added only when the container is empty.
 */
package com.sensetime.community

import android.os.Bundle
import android.view.View
import com.renvizo.base.activity.BaseFullActivity
import com.sensetime.community.bean.UserRelationship
import com.sensetime.community.fragment.MineFragment
import com.sensetime.community.utils.NetworkChecker

class MineActivity: BaseFullActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.community_activity_mine
    }

    override fun initListener() {

    }

    override fun initData() {
    }

    override fun initView() {
        // After recreation the fragment manager restores the earlier fragment, so this check stops
        // a second copy from being added.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) == null) {
            // commitNow adds the fragment at once, and the state-loss variant does not throw if
            // state was already saved.
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_content, MineFragment.newInstance(UserRelationship()))
                    .commitNowAllowingStateLoss()
        }
    }

    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NetworkChecker.checkConnected()
    }
}
