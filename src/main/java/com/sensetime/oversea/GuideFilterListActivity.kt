/*
 * Full-screen screen on its router path that shows GuidePictureListFragment in filterLayout, with
 * the back key ignored because the override never calls super.
 */
package com.sensetime.oversea

import com.alibaba.android.arouter.facade.annotation.Route
import com.renvizo.base.activity.BaseFullActivity
import com.sensetime.library.oversea.R
import com.sensetime.oversea.fragment.GuidePictureListFragment

@Route(path = "/oversea/guideFilterList")
class GuideFilterListActivity: BaseFullActivity() {
    override fun getLayoutId() = R.layout.oversea_activity_filterlist_guide

    override fun onBackPressed() {
    }

    override fun initView() {
        // commitAllowingStateLoss lets the replace run even after state has been saved.
        supportFragmentManager.beginTransaction().replace(R.id.filterLayout, GuidePictureListFragment())
            .commitAllowingStateLoss()
    }

    override fun initData() {
    }

    override fun initListener() {
    }
}
