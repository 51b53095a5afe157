/*
 * Supplies one CommunityClipPreviewFragment per BaseImageInfo to a ViewPager2 and keeps weak
 * references to created fragments by position so callers can reach them. Setting dataList clears
 * that cache and rebinds. Item ids come from each filePath's hash, so containsItem and getItemId
 * agree when the list changes. Fragments are cached by position unless noCache is set. Entries
 * whose fragment was collected, detached or is being removed are pruned on request.
 */
package com.sensetime.community.adapter

import AppLogger.Logger2
import AppLogger.LogMessageBuilder
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.paging.AppHelpers
import androidx.viewpager2.adapter.FragmentStateAdapter
import android.view.View
import com.sensetime.community.bean.BaseImageInfo
import com.sensetime.community.fragment.CommunityClipPreviewFragment
import java.lang.ref.WeakReference

open class SlidePagerAdapter(
    fa: FragmentActivity,
    val radius: Int = 0,
    val layoutHeight: Int = 0,
    val minRatio: Float = -1f,
    private val listener: View.OnClickListener,
) : FragmentStateAdapter(fa) {
    var dataList: List<BaseImageInfo>? = null
        set(value) {
            // The cache is cleared before notifying, so old fragments at the same positions are
            // not reused for the new images.
            field = value
            fragmentMap.clear()
            notifyDataSetChanged()
        }
    /**
     * When true, createFragment neither reads nor fills fragmentMap.
     */
    var noCache = false

    val TAG = "SlidePagerAdapter"

    /**
     * Weak references let the fragment manager own fragment lifetime; a collected fragment leaves
     * a stale entry until cleanUpDestroyedFragments runs.
     */
    private val fragmentMap = LinkedHashMap<Int, WeakReference<CommunityClipPreviewFragment>>()

    private fun createFragmentItem(smallPic: BaseImageInfo, position: Int): CommunityClipPreviewFragment {
        return CommunityClipPreviewFragment.newInstance(
            imageItem = smallPic,
            onImageClickedListener = object : CommunityClipPreviewFragment.OnImageClickedListener {
                override fun onImageClicked(view: View) {
                    // Image taps from every page go to the single listener passed to the adapter.
                    listener.onClick(view)
                }
            }, radius = radius, height = layoutHeight, minRatio = minRatio,
            position = position
        )
    }

    fun cleanUpDestroyedFragments() {
        val iterator = fragmentMap.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val fragment = entry.value.get()
            if (fragment == null || fragment.isDetached || fragment.isRemoving) {
                iterator.remove()
                Logger2.info(TAG, "Clean released fragment: position=${entry.key}", null)
            }
        }
    }

    override fun containsItem(itemId: Long): Boolean {
        dataList!!.forEachIndexed { index, baseImageInfo ->
            if (itemId == baseImageInfo.filePath.hashCode().toLong()) {
                return true
            }
        }
        return false
    }

    override fun createFragment(position: Int): Fragment {
        val smallPic = dataList!![position]
        Logger2.info(
            TAG,
            LogMessageBuilder.build("createFragment: position=", position, ", url=", smallPic.filePath),
            null
        )
        if (noCache) {
            return createFragmentItem(smallPic, position)
        }
        // Returns the live cached fragment for this position if there is one; a collected entry
        // gives null and a new fragment replaces it.
        var fragmentItem = getFragment(position)
        if (fragmentItem != null) return fragmentItem

        fragmentItem = createFragmentItem(smallPic, position)
        fragmentMap[position] = WeakReference(fragmentItem)
        return fragmentItem
    }

    fun getActiveFragmentCount(): Int {
        // Prunes first, so the count covers only fragments that still exist and are neither
        // detached nor removing.
        cleanUpDestroyedFragments()
        return fragmentMap.size
    }

    fun getFragment(position: Int): CommunityClipPreviewFragment? {
        return fragmentMap[position]?.get()
    }

    override fun getItemCount(): Int {
        dataList ?: return 0
        return dataList!!.size
    }

    override fun getItemId(position: Int) = dataList!![position].filePath.hashCode().toLong()

    fun removeFragment(position: Int) {
        // Drops only the cache entry; the fragment itself is left to the fragment manager.
        fragmentMap.remove(position)
        AppHelpers.logInfo("Remove fragment: position=", position, TAG, null)
    }

    fun updateFragment(position: Int, fragment: CommunityClipPreviewFragment?) {
        // A null fragment is ignored and the existing entry at that position is kept.
        if (fragment != null) {
            fragmentMap[position] = WeakReference(fragment)
        }
    }

    fun clearAllFragments() {
        fragmentMap.clear()
        Logger2.info(TAG, "Remove all fragment", null)
    }
}
