/*
 * Hosts a ViewPager2 of community pages linked to a TabLayout, where the view model's fixed tags
 * come first and activity labels follow. initView reads the start position and push flag from the
 * arguments, builds the original pages, and observes the tab list. When tabs arrive,
 * updateViewPager adds their pages, moves to the chosen start page, and decides whether to show a
 * dot by comparing tab ids with those saved in preferences. changePage, refreshData and
 * restoreData do nothing unless the fragment is added.
 */
package com.sensetime.community.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.GsonUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.reflect.TypeToken
import com.renvizo.base.R as BaseR
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.SpUtils
import com.renvizo.network.bean.TabBean
import com.sensetime.community.R
import com.sensetime.community.base.BaseFragmentStateAdapter
import com.sensetime.community.base.fragment.BaseDBFragment
import com.sensetime.community.databinding.CommunityFragmentMainBinding
import com.sensetime.community.event.ActionConstants
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.community.viewmodel.CommunityMainViewModel
import com.sensetime.community.widget.CommunityImageTextTab
import com.sensetime.login.KLoginUtils
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus

class CommunityMainFragment : BaseDBFragment<CommunityFragmentMainBinding>() {

    private val mViewModel by viewModels<CommunityMainViewModel>()

    /**
     * Stays null only when the arguments are missing; position 1 is then used as the fallback.
     */
    private var subPos: Int? = null
    private var isFromPush = false

    companion object {
        const val SUB_POS = "sub_pos"
        const val IS_FROM_PUSH = "is_from_push"

        const val TAG = "CommunityMainFragment"

        @JvmStatic
        fun newInstance(subPos: Int, isFromPush: Boolean): Fragment {
            return CommunityMainFragment().apply {
                arguments = Bundle().apply {
                    putInt(SUB_POS, subPos)
                    putBoolean(IS_FROM_PUSH, isFromPush)
                }
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.community_fragment_main
    }

    override fun initView() {
        subPos = arguments?.getInt(SUB_POS, 1)
        isFromPush = arguments?.getBoolean(IS_FROM_PUSH, false) == true
        initViewPager()
        // The view model's tab list drives page insertion and the dot decision.
        mViewModel.tabListLiveData.observe(this, this::updateViewPager)
        // Activity labels are only requested when connected; otherwise only the original pages
        // exist.
        if (NetworkChecker.checkConnected()) {
            mViewModel.getActivityLabelData()
        }
        mViewModel.observeStateAction(this)
    }

    override fun initListener() {
        mViewDataBinding.uploadImage.setOnClickListener {
            showAppAlbum()
            // Hides the dot 200 ms after each click on the upload button.
            mViewDataBinding.dotView.postDelayed({
                mViewDataBinding.dotView.visibility = View.GONE
            }, 200)
        }
    }

    private lateinit var mOnPageChangedCallback: ViewPager2.OnPageChangeCallback
    private fun initViewPager() {
        // initOrigPageData must fill the fragment and tag lists before initIndicatorPager builds
        // the adapter from them. With a null list, findFirstPage accepts a push position below 2
        // and otherwise returns 1.
        mViewModel.initOrigPageData(requireContext())
        initIndicatorPager()
        changePage(findFirstPage(null))
    }

    private fun showAppAlbum() {
        activity?.let {
            KLoginUtils.runOnCheckLogin(it) {
                // 打开添加图片、视频界面
                ARouter.getInstance().build("/preview/addMedia")
                    .withTransition(
                        BaseR.anim.kapi_slide_down_up,
                        BaseR.anim.kapi_slide_up_down
                    )
                    .withInt("target_tab", 2)
                    .withBoolean("enter_manage_mode", true)
                    .withBoolean("hide_tab", true)
                    .navigation(it)
            }
        }
    }

    private fun updateViewPager(tabList: List<TabBean>?) {
        mViewModel.addTabPageData()
        tabList?.let {
            // Label pages come after the two leading pages. For example, three labels notify a
            // range of 4 items starting at position 2.
            mViewDataBinding.productViewPager.adapter?.notifyItemRangeChanged(2, it.size + 1)
            val pageSubPos = findFirstPage(it)
            changePage(pageSubPos)
        }
        // 判断UI是否进行显示
        if (needShowDot(tabList)) {
            mViewDataBinding.dotView.visibility = View.VISIBLE
            mViewDataBinding.dotView.mColor = resources.getColor(R.color.community_publish_activity_dot_color)
        } else {
            mViewDataBinding.dotView.visibility = View.GONE
        }
    }

    /**
     * Returns the page of the first tab whose isCommunityHome is 1, offset by 2. For example, a
     * match at index 1 gives page 3. It returns 1 when there is no match or the list is null.
     */
    private fun findFirstPagerNormal(tabList: List<TabBean>?): Int {
        // 找到社区首页标签对应的子页面位置
        val index = tabList?.let {
            for (i in it.indices) {
                if (it[i].isCommunityHome == 1) {
                    return@let i + 2
                }
            }
            1
        } ?: 1
        // 默认子页面位置 1
        return index
    }

    private fun findFirstPage(tabList: List<TabBean>?): Int {
        subPos?.let {
            // A push position is accepted only while it lies within the tab count plus two. With 3
            // tabs, positions up to 4 pass; otherwise the community-home rule applies.
            if (isFromPush && it < (tabList?.size ?: 0) + 2) {
                return it
            }
        }
        return findFirstPagerNormal(tabList)
    }

    fun changePage(subPos: Int) {
        // Once the fragment is detached, the binding is not touched.
        if (isAdded) {
            mViewDataBinding.productViewPager.setCurrentItem(subPos, false)
        }
    }

    private fun initIndicatorPager() {
        val fragmentPageAdapter =
            BaseFragmentStateAdapter(this, mViewModel.mFragmentList)
        mViewDataBinding.productViewPager.adapter = fragmentPageAdapter
        TabLayoutMediator(
            mViewDataBinding.tabLayout, mViewDataBinding.productViewPager
        ) { tab, i ->
            if (i < mViewModel.mTagList.size) {
                tab.text = mViewModel.mTagList[i]
            } else if (mViewModel.mLabelList.isNotEmpty()) {
                val activityTabLabelBean =
                    mViewModel.mLabelList[i - mViewModel.mTagList.size]
                if (activityTabLabelBean.haveIcon()) {
                    val icon = CommunityImageTextTab(requireContext())
                    icon.setIcon(activityTabLabelBean.tabImg.imgUrl)
                    tab.customView = icon
                } else {
                    tab.text = activityTabLabelBean.labelName
                }
            }
        }.attach()
        // Sets the initial page before the tab list is known; initViewPager corrects it afterwards
        // through changePage.
        mViewDataBinding.productViewPager.setCurrentItem(subPos ?: 1, false)
        mOnPageChangedCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every page selection posts REFRESH_DATA on the default EventBus. The
                // connectivity result here is not used.
                EventBus.getDefault().post(ActionConstants.REFRESH_DATA)
                NetworkChecker.checkConnected()
            }
        }
        mViewDataBinding.productViewPager.registerOnPageChangeCallback(
            mOnPageChangedCallback
        )
        mViewDataBinding.tabLayout.setOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Only tabs past the first two get their custom view's selected state toggled.
                // Only icon labels have a custom view.
                if (tab != null && tab.position > 1) {
                    val customView = tab.customView
                    customView?.isSelected = false
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null && tab.position > 1) {
                    val customView = tab.customView
                    customView?.isSelected = true
                }
            }
        })
    }

    /**
     * The current ids are saved before the comparison, so a given change shows the dot once. It
     * returns true when no record exists, or when any id was removed or added. For example, saved
     * ["1","2"] against current ["2","3"] returns true. An empty or null list returns false and
     * keeps the old record.
     */
    fun needShowDot(tabList: List<TabBean>?): Boolean {
        if (!tabList.isNullOrEmpty()) {
            val cache = SpUtils.cache
            val nameSPUtils = SPGlobal.nameSPUtils
            val array = nameSPUtils.getString("activity_tab_record")
            val cacheList = ArrayList<String>()
            tabList.forEach() {
                cacheList.add(it.tabID.toString())
            }
            nameSPUtils.putString("activity_tab_record", GsonUtils.getGson().toJson(cacheList))
            if (array.isNullOrEmpty()) return true
            else {
                val type: Type = object : TypeToken<List<String?>?>() {}.type
                val oldCacheList: List<String> = GsonUtils.getGson().fromJson(array, type)
                for (record in oldCacheList) {
                    if (!cacheList.contains(record)) {
                        return true
                    }
                }
                // Catches ids present now but absent from the saved record.
                if (!oldCacheList.containsAll(cacheList)) return true
            }
        } else {
            return false
        }
        return false
    }

    fun refreshData() {
        if (isAdded) {
            // Jumps to page 1 and asks the view model to refresh that same index.
            mViewDataBinding.productViewPager.setCurrentItem(1, false)
            mViewModel.refresh(1)
        }
    }

    fun restoreData() {
        if (isAdded) {
            // Hands the currently shown page index to the view model.
            mViewModel.restoreData(mViewDataBinding.productViewPager.currentItem)
        }
    }

}
