/*
 * Shows a bottom sheet of entrance items over a blurred backdrop and routes a tapped item to the
 * screen that its page type selects. On setup the background is blurred, the list is loaded, and
 * the list container slides up once layout has run. If fallback data is advised, loading takes the
 * fallback list at once. Otherwise it reads the entrance manager, triggers a fetch when the list
 * is empty, and checks again 200 ms later through a runnable that holds the activity weakly. Each
 * path ends in updateDataAndLayout, which sets the adapter data and picks bottom-aligned or
 * full-height sizing from how many items fit.
 */
package com.renvizo.preview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.global.EntranceItem
import com.renvizo.common.global.EntranceManager
import com.renvizo.common.utils.ScreenUtils2
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.adapter.AIFunctionAdapter
import com.renvizo.preview.darkroom.DarkRoomActivity
import com.renvizo.preview.fragment.MaterialPickDialogFragment
import com.renvizo.preview.utils.BitmapCache
import com.renvizo.preview.utils.BitmapTools
import com.renvizo.preview.utils.FallbackEntranceData
import logging.Logger2
import java.lang.ref.WeakReference

class AIFunctionEntranceActivity : BaseFullActivity() {

    companion object {
        private const val TAG = "AIFunctionEntranceActivity"
        /**
         * Location key passed to EntranceManager both when reading the list and when requesting a
         * fetch, so both refer to the same set.
         */
        private const val DISPLAY_LOCATION = "albums"
        private const val REQUEST_FILE_CODE = 0x11

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AIFunctionEntranceActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var rvFunctions: RecyclerView
    private lateinit var rvContainer: FrameLayout
    private lateinit var pbLoading: ProgressBar
    private lateinit var constContainer: ConstraintLayout
    private lateinit var adapter: AIFunctionAdapter
    /**
     * Kept so onDestroy can remove the delayed check if the activity goes away within the 200 ms
     * delay.
     */
    private var loadingRunnable: Runnable? = null
    private var hasMediaPermission = false

    override fun getLayoutId(): Int {
        return R.layout.preview_activity_ai_function_entrance
    }

    override fun disableTransitionAnim(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Plays the show animation as this activity enters, with no exit animation for the screen
        // beneath.
        overridePendingTransition(R.anim.preview_anim_show, 0)
    }

    override fun initView() {
        rvFunctions = findViewById(R.id.rv_functions)!!
        rvContainer = findViewById(R.id.rv_container)!!
        pbLoading = findViewById(R.id.pb_loading)!!
        constContainer = findViewById(R.id.const_container)!!
        val layoutManager = LinearLayoutManager(this)
        rvFunctions.layoutManager = layoutManager
        // Clicks from the adapter come back here as the tapped EntranceItem.
        adapter = AIFunctionAdapter(this) { clickItem: EntranceItem -> handleItemClick(clickItem) }
        rvFunctions.adapter = adapter
    }

    override fun initListener() {
        // Tapping the container outside the list's own clickable views finishes the activity.
        constContainer.setOnClickListener { finish() }
    }

    override fun initData() {
        setBgBlur()
        loadFunctionList()
        // Posted so the slide-up starts after the first layout pass, once the container has been
        // measured.
        constContainer.post {
            val animation = AnimationUtils.loadAnimation(this, R.anim.preview_anim_slide_up)
            rvContainer.startAnimation(animation)
        }
    }

    /**
     * Height left for the list: screen height minus the top margin, common_64dp and twice
     * common_16dp. For example, a 2400 px screen with a 300 px margin, where those two resolve to
     * 192 px and 48 px, leaves 2400 - 300 - 192 - 96 = 1812 px.
     */
    private fun getContainerHeight(): Int {
        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        return (screenHeight - resources.getDimensionPixelSize(R.dimen.preview_ai_function_top_margin)
                - resources.getDimensionPixelSize(R.dimen.common_64dp)
                - resources.getDimensionPixelSize(R.dimen.common_16dp) * 2)
    }

    private fun handleItemClick(item: EntranceItem) {
        // Ignores clicks that arrive while the activity is closing.
        if (isFinishing || isDestroyed) {
            return
        }
        // Fallback items that need the network are blocked while fallback data is advised. Every
        // network status shows the same no-network toast, and the click is dropped without
        // navigating.
        if (FallbackEntranceData.isFallbackEntrance(item) && FallbackEntranceData.isNetworkRequiredEntrance(item)) {
            if (FallbackEntranceData.shouldUseFallbackData()) {
                when (FallbackEntranceData.checkNetworkStatus()) {
                    FallbackEntranceData.NetworkStatus.NO_NETWORK -> {
                        ToastUtils.show(getString(R.string.commons_tips_not_net_failed), Toast.LENGTH_SHORT)
                    }

                    FallbackEntranceData.NetworkStatus.WEAK_NETWORK -> {
                        ToastUtils.show(getString(R.string.commons_tips_not_net_failed), Toast.LENGTH_SHORT)
                    }

                    else -> {
                        ToastUtils.show(getString(R.string.commons_tips_not_net_failed), Toast.LENGTH_SHORT)
                    }
                }
                return
            }
        }
        // Page type 1 opens a material picker dialog over this screen, 2 opens the dark room with
        // photo selection, and 3 opens photo selection with the item's H5 address. Any other value
        // only asks the user to update.
        when (item.pageType) {
            1 -> {
                Logger2.trackEvent(
                    "albumPage_import_select", hashMapOf("value" to item.name)
                )
                val dialogFragment = MaterialPickDialogFragment()
                // This screen stays open behind the dialog and closes only when the dialog reports
                // that it is hidden.
                dialogFragment.listener = object : MaterialPickDialogFragment.PickStateListener {
                    override fun onShow() {}
                    override fun onHidden() {
                        finish()
                    }
                }
                dialogFragment.show(supportFragmentManager, "pickDialog")
            }

            2 -> {
                Logger2.trackEvent(
                    "albumPage_import_select", hashMapOf("value" to item.name)
                )
                DarkRoomActivity.startWithPhotoSelection(this, item.id, null)
                // Finishes right after starting the next screen, so going back skips this sheet.
                finish()
            }

            3 -> {
                Logger2.trackEvent(
                    "albumPage_import_select", hashMapOf("value" to item.name)
                )
                Logger2.logInfo(
                    TAG,
                    "handleItemClick: ${item.name}, pageType: ${item.pageType}, h5Url: ${item.h5Url}",
                    null
                )
                PhotoSelectionActivity.launch(
                    this, item.shouldShowTips(), 1001,
                    item.h5Url, item.name, "", null
                )
                finish()
            }

            else -> {
                // An unknown page type shows a different update prompt when the item is an H5 page
                // with a non-empty URL.
                if (item.isH5Page && !TextUtils.isEmpty(item.h5Url)) {
                    ToastUtils.show(getString(R.string.preview_update_to_newest_h5), Toast.LENGTH_SHORT)
                } else {
                    ToastUtils.show(getString(R.string.preview_update_to_newest), Toast.LENGTH_SHORT)
                }
            }
        }
    }

    private fun loadFunctionList() {
        Logger2.logInfo(TAG, "loadFunctionList", null)
        val shouldUseFallback = FallbackEntranceData.shouldUseFallbackData()
        Logger2.logInfo(
            TAG, "Should use fallback data: $shouldUseFallback", null
        )
        // When fallback data is advised, the fallback list is shown at once and the spinner
        // hidden; no fetch or delayed check is scheduled.
        if (shouldUseFallback) {
            Logger2.logInfo(
                TAG, "Poor network condition, using fallback data", null
            )
            val fallbackEntranceList: List<EntranceItem> =
                FallbackEntranceData.getFallbackEntranceList()
            updateDataAndLayout(fallbackEntranceList)
            pbLoading.visibility = View.GONE
            return
        }
        val entranceList = EntranceManager.getEntranceList(DISPLAY_LOCATION)
        // The spinner appears only when nothing is cached yet, but a non-empty cached list still
        // goes through the delayed check below.
        if (entranceList.isEmpty()) {
            pbLoading.visibility = View.VISIBLE
            EntranceManager.fetch(DISPLAY_LOCATION)
        }
        // The check runs once, 200 ms from now. If the fetch has not filled the list by then, the
        // runnable shows the fallback list and does not retry.
        loadingRunnable = SafeLoadingRunnable(this)
        rvFunctions.postDelayed(loadingRunnable, 200)
    }

    /**
     * Uses the cached bitmap, blurred with the arguments 20, 0.2f and false, as the backdrop.
     * Without one, a screen-sized rectangle of a dark opaque colour is produced instead.
     */
    private fun setBgBlur() {
        val blurBitmap: Bitmap?
        val cachedBitmap = BitmapCache.getBitmap()
        if (cachedBitmap != null) {
            blurBitmap = BitmapTools.blurBitmap(cachedBitmap, 20, 0.2f, false)
            val drawable = BitmapDrawable(resources, blurBitmap)
            constContainer.setBackground(drawable)
        } else {
            blurBitmap = BitmapTools.blurRect(
                ScreenUtils2.width(), ScreenUtils2.height(),
                1.0f, Color.parseColor("#ff141414"), 0.5f
            )
            val drawable = BitmapDrawable(resources, blurBitmap)
            constContainer.setBackground(drawable)
        }
    }

    private fun updateDataAndLayout(list: List<EntranceItem>) {
        // Skipped once the activity is finishing, since the delayed runnable may call this late.
        if (isFinishing || isDestroyed) return
        val itemHeight = resources.getDimensionPixelSize(R.dimen.preview_ai_function_item_height)
        val containerHeight = getContainerHeight()
        // Integer division rounds down to whole items. A 1812 px container with 200 px items fits
        // 9, so 9 items wrap at the bottom, while 10 switch to full height with the list starting
        // at the top.
        val maxVisibleItems = containerHeight / itemHeight
        Logger2.logInfo(
            TAG,
            "updateDataAndLayout: size=" + list.size + ", maxVisible=" + maxVisibleItems + ", containerHeight=" + containerHeight,
            null
        )
        adapter.setData(list)
        // The cast assumes the list's parent is a FrameLayout. Reassigning the params at the end
        // makes the view lay out again with the new height and gravity.
        val layoutParams = rvFunctions.layoutParams as FrameLayout.LayoutParams
        if (list.size <= maxVisibleItems) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.BOTTOM
            Logger2.logInfo(
                TAG, "Using bottom alignment for ${list.size} items", null
            )
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.TOP
            Logger2.logInfo(
                TAG,
                "Using full height scrolling for ${list.size} items",
                null
            )
        }
        rvFunctions.layoutParams = layoutParams
    }


    // Holds the activity weakly so the delayed post does not keep it alive.
    class SafeLoadingRunnable(activity: AIFunctionEntranceActivity) : Runnable {
        private val activityRef: WeakReference<AIFunctionEntranceActivity> = WeakReference(activity)

        override fun run() {
            // Does nothing when the activity has been collected or is finishing or destroyed,
            // since its views would no longer be valid.
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                val entranceList = EntranceManager.getEntranceList(DISPLAY_LOCATION)
                // An empty list at this point counts as a failed fetch, and the fallback list is
                // shown instead.
                val success = !entranceList.isEmpty()
                if (success) {
                    Logger2.logInfo(
                        TAG,
                        "load success, size: ${entranceList.size}",
                        null
                    )
                    activity.updateDataAndLayout(entranceList)
                } else {
                    Logger2.logWarn(
                        TAG,
                        "load failed, using fallback data",
                        null
                    )
                    val fallbackList = FallbackEntranceData.getFallbackEntranceList()
                    activity.updateDataAndLayout(fallbackList)
                }
                // The spinner is hidden on both outcomes.
                activity.pbLoading.visibility = View.GONE
            }
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the hide animation replaces the default exit transition, and
        // the shared bitmap cache is cleared once this screen closes.
        overridePendingTransition(0, R.anim.preview_anim_hide)
        BitmapCache.clearCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending delayed check so it cannot run after destruction, and clears the confirm
        // callback reference held on PhotoSelectionActivity.
        loadingRunnable?.let { rvFunctions.removeCallbacks(it) }
        loadingRunnable = null
        ToastUtils.cancel()
        PhotoSelectionActivity.confirmCallbackRef = null
    }

}
