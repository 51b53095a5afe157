/*
 * Shows a swipeable full-screen gallery of the images passed in the intent, opening at a given
 * index, with a shared-element transition on entry and exit. initView postpones the enter
 * transition, and initViewPager reads the list and index, builds the adapter with a height cap,
 * and starts the transition on the pager's first draw. Each page change updates the "n/total"
 * title, moves the transition name onto the visible page's image and posts the position on
 * EventBus. Closing repeats that binding and post before finishAfterTransition.
 */
package com.sensetime.community.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.paging.AppHelpers
import androidx.viewpager2.widget.ViewPager2

import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.ScreenUtils2
import com.sensetime.community.R
import com.sensetime.community.adapter.SlidePagerAdapter
import com.sensetime.community.bean.BaseImageInfo
import com.sensetime.community.bean.EventData
import com.sensetime.community.event.ActionConstants
import com.sensetime.community.utils.SharedAnimationUtils

import org.greenrobot.eventbus.EventBus
import logging.AppLogger

import java.util.ArrayList

class FullImageActivity : BaseFullActivity(), CommunityClipPreviewFragment.OnImageClickedListener {

    companion object {
        private const val TAG = "FullImageActivity"

        const val INTENT_KEY_DATA = "data"

        const val INTENT_KEY_WORK_ID = "work_id"

        const val INTENT_KEY_INDEX = "index"
    }

    /**
     * Pager height for a 9:16 box at full screen width; for example, 1080 px wide gives 1920 px.
     */
    private val viewHeight = (ScreenUtils2.screenWidth() / 9.0f * 16).toInt()

    private lateinit var mViewPager: ViewPager2

    private lateinit var mAdapter: SlidePagerAdapter

    private var mData: ArrayList<BaseImageInfo>? = null

    private var mIndex: Int = 0

    private var workId: String = ""

    private lateinit var mTitleView: TextView

    private lateinit var mOnPageChangeCallback: ViewPager2.OnPageChangeCallback

    override fun getLayoutId() = R.layout.community_activity_full_image

    override fun initData() {
        workId = intent.getStringExtra(INTENT_KEY_WORK_ID) ?: ""
    }

    override fun initView() {
        mViewPager = findViewById(R.id.vp_product)!!
        mTitleView = findViewById(R.id.tv_title)!!
        // The enter transition waits until a page exists to carry the transition name; the
        // pre-draw listener in initViewPager starts it.
        postponeEnterTransition()
        initViewPager()
    }

    override fun initListener() {
        findViewById<View>(R.id.iv_close)!!.setOnClickListener {
            reportCloseEvent()
            backWithAnimation()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initViewPager() {
        val intent = intent
        //解析intent数据
        mData = intent.getParcelableArrayListExtra(INTENT_KEY_DATA)
        mIndex = intent.getIntExtra(INTENT_KEY_INDEX, 0)

        mOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                mTitleView.text = "${position + 1}/${mData!!.size}"
                bindCurrentTransitionName(position)
                EventBus.getDefault().post(EventData(ActionConstants.UPDATE_WORK_DETAIL_SELECTION, position))
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Reports a swipe once, when the pager begins settling, rather than on every
                // scroll frame.
                if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                    reportSwipeEvent()
                }
            }
        }

        // The lambda lets a page close the gallery with the same exit path as the close button.
        mAdapter = SlidePagerAdapter(this, 0, getMaxHeight()) {
            backWithAnimation()
        }
        mAdapter.dataList = mData
        // mData!! throws here and in onPageSelected if the intent carried no list.
        mTitleView.text = "${mIndex + 1}/${mData!!.size}"
        mViewPager.adapter = mAdapter
        mViewPager.layoutParams = mViewPager.layoutParams.apply {
            height = viewHeight
            width = ScreenUtils2.screenWidth()
        }
        // Jumps without animation, so the tapped image is already showing when the transition
        // runs.
        mViewPager.setCurrentItem(mIndex, false)
        mViewPager.registerOnPageChangeCallback(mOnPageChangeCallback)
        // Posted because the page fragment for mIndex does not exist straight after the adapter is
        // set; until then getFragment yields null and the binding does nothing.
        mViewPager.post {
            bindCurrentTransitionName(mIndex)
        }
        mViewPager.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed first, so the transition starts only on the first draw and not on
                    // every frame.
                    mViewPager.viewTreeObserver.removeOnPreDrawListener(this)
                    // Start the postponed shared element transition once the pager is about to draw.
                    mViewPager.postDelayed({ startPostponedEnterTransition() }, 100L)
                    return true
                }
            },
        )
    }

    /**
     * Names the shown page's image view after its file path so the shared element matches that
     * image. It skips quietly when the fragment, its image view, or the list entry (out-of-range
     * position, via getOrNull) is missing.
     */
    private fun bindCurrentTransitionName(position: Int) {
        val fragment = mAdapter.getFragment(position)
        val imageView = fragment?.getImageView()
        val imageInfo = mData?.getOrNull(position)
        if (imageView != null && imageInfo != null) {
            imageView.transitionName = SharedAnimationUtils.makeImageTransitionName(imageInfo.filePath)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (SharedAnimationUtils.isFixTransitionAnimation(outState)) {
            AppLogger.log(TAG, "fix transition save", null)
        }
    }

    override fun onStop() {
        SharedAnimationUtils.fixTransitionAnimationOnStop(this)
        super.onStop()
    }

    /** A page restored by the pager has no listener of its own and reports its tap here. */
    override fun onImageClicked(view: View) {
        backWithAnimation()
    }

    private fun backWithAnimation() {
        // Binds and posts the current position before finishing, so the caller can match its
        // shared element to the same image; the 100 ms delay gives it time to react.
        bindCurrentTransitionName(mViewPager.currentItem)
        EventBus.getDefault().post(EventData(ActionConstants.UPDATE_WORK_DETAIL_SELECTION, mViewPager.currentItem))
        mViewPager.postDelayed({
            finishAfterTransition()
        }, 100)
    }

    /**
     * Height of the tallest image scaled to screen width, capped at screen height minus 103.32 dp.
     * Example: at 1080 px width, a 1000x2000 image scales to 2160; on a 2400 px screen at 3x
     * density the cap is about 2090, so about 2090 is returned. A null or empty list gives 0.
     */
    private fun getMaxHeight(): Int {
        val width = ScreenUtils2.screenWidth()
        var maxHeight = 0
        mData?.forEach {
            val itemHeight = (1.0f * width / it.imgWidth * it.imgHeight).toInt()
            if (maxHeight < itemHeight) {
                maxHeight = itemHeight
            }
        }

        val realMaxHeight = ScreenUtils2.screenHeight() - DensityUtils.dpToPx(103.32f)
        return when {
            maxHeight > realMaxHeight -> realMaxHeight
            else -> maxHeight
        }
    }

    private fun reportCloseEvent() {
        AppHelpers.reportEvent("postid", workId, "postPage_picDetail_close")
    }

    private fun reportSwipeEvent() {
        AppHelpers.reportEvent("postid", workId, "postPage_pic_swipe")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the callback and drops the adapter's fragments, so neither outlives the
        // activity.
        mViewPager.unregisterOnPageChangeCallback(mOnPageChangeCallback)
        mAdapter.clearAllFragments()
    }
}
