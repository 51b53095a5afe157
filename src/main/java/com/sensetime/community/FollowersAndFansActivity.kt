/*
 * Shows a two-page pager for one user: the follow list on page 0 and the fans list on page 1. Both
 * fragments get the target user id from the intent. Tabs first show the plain names. They show
 * counts only after updateTabTextCount or a follow event changes a count. On another user's page,
 * follow events adjust that user's fans count. Otherwise they adjust the follow count.
 */
package com.sensetime.community

import android.os.Bundle
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.applyPressedAlpha
import com.sensetime.community.base.BaseFragmentStateAdapter
import com.sensetime.community.event.FollowEvent
import com.sensetime.community.fragment.PersonFansFragment
import com.sensetime.community.fragment.PersonFollowMainFragment
import com.sensetime.community.utils.CommunityFormatUtils
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.login.KLoginUtils
import logging.Logger2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 关注与粉丝
 *
 */
class FollowersAndFansActivity : BaseFullActivity() {
	private lateinit var viewPager: ViewPager2
	private var tab: TabLayout? = null
	private var targetUserId: String? = null
	/**
	 * Follow count for tab 0. It starts at 0 and appears in the tab text only after an update.
	 */
	private var followersCount = 0
	private var fansCount = 0
	/**
	 * Kept in a field so onDestroy can unregister the same instance that initView registered.
	 */
	private var onPageChangeCallback: ViewPager2.OnPageChangeCallback? = null

	override fun getLayoutId() = R.layout.community_activity_followers_and_fans_list
	override fun initListener() {
		with(findViewById<ImageView>(R.id.main_btn_back)!!) {
			applyPressedAlpha()
			setOnClickListener { onBackPressed() }
		}
	}

	override fun initData() {
	}

	override fun initView() {
		targetUserId = intent.getStringExtra(KEY_TARGET_USER_ID)
		viewPager = findViewById(R.id.vp)!!
		// With only two pages, a limit of 2 keeps both fragments alive once they are created.
		viewPager.offscreenPageLimit = 2
		viewPager.adapter =
				BaseFragmentStateAdapter(
						this, listOf(
						PersonFollowMainFragment().apply { this@apply.targetUserId = this@FollowersAndFansActivity.targetUserId },
						PersonFansFragment().apply { this@apply.targetUserId = this@FollowersAndFansActivity.targetUserId },
				)
				)
		onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
			override fun onPageSelected(position: Int) {
				super.onPageSelected(position)
				// Runs a network check on every page selection, including the jump to page 1
				// below.
				NetworkChecker.checkConnected()
			}
		}
		viewPager.registerOnPageChangeCallback(onPageChangeCallback!!)
		val tabNames = listOf(
				getString(com.sensetime.community.R.string.community_person_followers),
				getString(com.sensetime.community.R.string.community_person_fans)
		)
		val tabLayout = findViewById<TabLayout>(R.id.tab_layout)!!
		// The mediator sets the first titles from tabNames, so a page index must be 0 or 1.
		TabLayoutMediator(tabLayout, viewPager) { tab, pos -> setTabTitle(tabNames, tab, pos) }.attach()
		// The update methods reach the tabs through this field and do nothing until it is set
		// here.
		tab = tabLayout
		val intExtra = intent.getIntExtra(KEY_SELECTED_INDEX, 0)
		// Only the value 1 opens the fans page. Values 0, negatives and 2 or more stay on page 0.
		if (intExtra > 0 && intExtra == 1) {
			viewPager.setCurrentItem(1, false)
		}
	}

	private fun setTabTitle(names : List<String>,tab : TabLayout.Tab,index : Int){
		tab.text = names[index]
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		NetworkChecker.checkConnected(TAG)
	}

	override fun onDestroy() {
		onPageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
		super.onDestroy()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onFollowEvent(event: FollowEvent) {
		Logger2.log(TAG, "onFollowEvent: $event", null)
		// An empty or missing target id, or the logged-in user's own id, counts as the user's own
		// page.
		if (!targetUserId.isNullOrEmpty() && targetUserId != KLoginUtils.getUserId()) {
			// On another user's page, only events aimed at that user change its fans count. For
			// example, 5 becomes 6 on a follow.
			if (event.toUserId.isNotEmpty() && event.toUserId == targetUserId) {
				if (event.follow) {
					fansCount += 1
					updateFansTabText()
				} else {
					// An unfollow at 0 leaves both the count and the text unchanged.
					if (fansCount > 0) {
						fansCount -= 1
						updateFansTabText()
					}
				}
			}
		} else {
			// 在自己主页下，关注或取关后被动刷新计数
			if (event.fromUserId.isNotEmpty() && event.fromUserId == KLoginUtils.getUserId()) {
				if (event.follow) {
					onFollowedSuccess()
				} else {
					onUnFollowedSuccess()
				}
			}
		}
	}

	private fun updateFansTabText() {
		tab?.let { tab ->
			tab.getTabAt(1)?.let {
				// A zero or negative count shows a literal 0. A positive count is passed through
				// formatCount.
				if (fansCount > 0) {
					it.text = "${getString(R.string.community_person_fans)} ${CommunityFormatUtils.formatCount(fansCount)}"
				} else {
					it.text = "${getString(R.string.community_person_fans)} 0"
				}
			}
		}

	}

	private fun updateFollowTabText() {
		tab?.let { tab ->
			tab.getTabAt(0)?.let {
				if (followersCount > 0) {
					it.text = "${getString(R.string.community_person_followers)} ${CommunityFormatUtils.formatCount(followersCount)}"
				} else {
					it.text = "${getString(R.string.community_person_followers)} 0"
				}
			}
		}
	}

	/**
	 * 关注成功
	 */
	fun onFollowedSuccess() {
		// No upper bound is checked. Each call adds one and rewrites tab 0.
		followersCount += 1
		updateFollowTabText()
	}

	/**
	 * 取消关注成功
	 */
	fun onUnFollowedSuccess() {
		if (followersCount > 0) {
			followersCount -= 1
			updateFollowTabText()
		}
	}

	/**
	 * A null argument leaves that count and its tab as they are. For example,
	 * updateTabTextCount(fansCount = 12) rewrites only tab 1.
	 */
	fun updateTabTextCount(followersCount: Int? = null, fansCount: Int? = null) {
		followersCount?.let {
			this.followersCount = it
			updateFollowTabText()
		}
		fansCount?.let {
			this.fansCount = it
			updateFansTabText()
		}
	}

	companion object {
		private const val TAG = "FollowersAndFansActivity"
		const val KEY_TARGET_USER_ID = "KEY_TARGET_USER_ID"

		/**
		 * The value for this key is read once in initView.
		 */
		const val KEY_SELECTED_INDEX = "KEY_SELECTED_INDEX"
	}
}
