/*
 * Hosts a WebViewBlackBarFragment in root_view as a full-screen activity routed at
 * /main/webViewBlackActionBar. It forwards the URL and title from the intent, plus three boolean
 * flags for hiding the action bar, hiding it on scroll, and hiding the back view.
 */
package com.renvizo.main;

import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.base.widget.WebViewBlackBarFragment;

@Route(path = "/main/webViewBlackActionBar")
public class WebViewActivityBlackActionBar extends BaseFullActivity {

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_web_back_action_bar;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initView() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("web_url");
        String title = intent.getStringExtra("web_title");
        // Each of the three flags defaults to false when its extra is absent, so an intent
        // carrying only web_url and web_title shows every bar.
        boolean hideActionBar = intent.getBooleanExtra("web_hide_action_bar", false);
        boolean hideActionBarWhenScroll = intent.getBooleanExtra("web_hide_action_bar_when_scroll", false);
        boolean hideBackView = intent.getBooleanExtra("web_hide_back_view", false);
        // replace swaps out whatever fragment root_view already holds. commitAllowingStateLoss
        // lets the commit go through even after state has been saved, but then the transaction may
        // be missing when the activity is restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_view, WebViewBlackBarFragment.create(
                        url,
                        title,
                        hideActionBar,
                        hideActionBarWhenScroll,
                        hideBackView)
                ).commitAllowingStateLoss();
    }

    @Override
    public final void initListener() {

    }
}
