/*
 * Full-screen guide screen, registered on its router path, that puts GuideFragment into payLayout.
 * The back key is swallowed. Every finger-down posts an empty value on the hide_guide_bubble
 * channel, which fragments observe to hide their bubble hint.
 */
package com.sensetime.oversea

import android.view.MotionEvent

import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.utils.LiveDataBus
import com.sensetime.library.oversea.R
import com.sensetime.oversea.fragment.GuideFragment

@Route(path = "/oversea/Guide")
class GuideActivity: BaseFullActivity() {
    override fun getLayoutId() = R.layout.oversea_activity_guide

    /**
     * The body is empty and never calls super, so the back key never closes this screen.
     */
    override fun onBackPressed() {
    }

    override fun initView() {
        supportFragmentManager.beginTransaction().replace(R.id.payLayout, GuideFragment(), "payGuide")
            .commitAllowingStateLoss()
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                // This is posted before the event is dispatched, so the bubble hides on the first
                // touch even if a child view consumes it.
                LiveDataBus.Holder.instance.getChannel("hide_guide_bubble")
                    .setValue("")
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
