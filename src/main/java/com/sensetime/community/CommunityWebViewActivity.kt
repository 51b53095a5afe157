/*
 * Hosts CommunityH5WebView as a full-screen page reachable through the ARouter path
 * "/community/webView". initView reads the URL, title and three display flags from intent extras
 * and puts the fragment into root_view. onCreate adds a connectivity check after the base setup,
 * and the remaining hooks are empty.
 */
package com.sensetime.community

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.sensetime.community.fragment.CommunityH5WebView
import com.sensetime.community.utils.NetworkChecker

/**
 * description   : 专门用来打开h5页面
 */
@Route(path = "/community/webView")
class CommunityWebViewActivity : BaseFullActivity() {

    override fun getLayoutId(): Int {
        return R.layout.community_activity_web_back_action_bar
    }

    override fun initView() {
        // Absent string extras are passed on as null, and absent flags as false.
        val intent = intent
        val url = intent.getStringExtra("web_url")
        val title = intent.getStringExtra("web_title")
        val isHideActionBar = intent.getBooleanExtra("web_hide_action_bar", false)
        val isHideActionBarWhenScroll = intent.getBooleanExtra("web_hide_action_bar_when_scroll", false)
        val isHideBackBtn = intent.getBooleanExtra("web_hide_back_view", false)
        // replace swaps out any fragment already in root_view, and commitAllowingStateLoss lets
        // the commit go ahead even after the activity state has been saved.
        supportFragmentManager.beginTransaction().replace(
            R.id.root_view,
            CommunityH5WebView.create(
                url,
                title,
                isHideActionBar,
                isHideActionBarWhenScroll,
                isHideBackBtn
            )
        ).commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NetworkChecker.checkConnected()
    }

    override fun initData() {}
    override fun initListener() {}
    override fun onDestroy() {
        super.onDestroy()
    }
}
