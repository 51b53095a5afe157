/*
 * Fills the head of a work's detail page from a WorkDetail and keeps its image pager, dots and
 * full screen view in step. updateView sets every field, building the pager adapter on the first
 * call and only replacing its data afterwards, while the pager's page callback moves the selected
 * dot. openFullImage hands the images, the id from setWorkId and the current page to the full
 * image page, whose selection events come back through onEvent once registerEventBus has been
 * called. destroy unregisters, detaches the adapter and drops the binding, after which updateView
 * returns at once.
 */
package com.sensetime.community.ui

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.sensetime.community.FilterDetailActivity
import com.sensetime.community.R
import com.sensetime.community.adapter.SlidePagerAdapter
import com.sensetime.community.bean.BaseImageInfo
import com.sensetime.community.bean.EventData
import com.sensetime.community.bean.WorkDetail
import com.sensetime.community.databinding.CommunityViewProductDetailMainBinding
import com.sensetime.community.event.ActionConstants
import com.sensetime.community.fragment.FullImageActivity
import com.sensetime.community.utils.CommunityFormatUtils
import com.sensetime.community.widget.DotView
import com.sensetime.community.widget.WorkDetailActivityLabelBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Head of the work detail list: the work's images in a pager with a dot per image, the filter it
 * was made with, its title, text, activity label and publish date. A tap on an image opens it full
 * screen; a tap on the filter opens the filter's detail page.
 */
class ProductDetailMainView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated into this FrameLayout, so the findViewById lookups below find its views; it must
     * stay declared above them, as property initialisers run in order. It is nullable so destroy
     * can let go of it.
     */
    private var binding: CommunityViewProductDetailMainBinding? =
        CommunityViewProductDetailMainBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each lookup ends in !!, so a layout without one of these ids fails as soon as the view is
     * constructed.
     */
    private val dotList: RecyclerView = findViewById(R.id.dot_list)!!
    private val filterLayout: View = findViewById(R.id.ll_filter_layout)!!
    private val filterIcon: ImageView = findViewById(R.id.iv_filter_icon)!!
    private val filterName: TextView = findViewById(R.id.tv_filter_name)!!
    private val productName: TextView = findViewById(R.id.tv_product_name)!!
    private val productDetail: TextView = findViewById(R.id.tv_product_detail)!!
    private val activityBar: WorkDetailActivityLabelBar = findViewById(R.id.activity_bar)!!

    private val dotAdapter = DotAdapter()
    private var pagerAdapter: SlidePagerAdapter? = null
    /**
     * Stays empty until setWorkId is called, and openFullImage passes it as it is.
     */
    private var workId: String = ""
    private var workDetail: WorkDetail? = null

    init {
        dotList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        dotList.adapter = dotAdapter
        // Also fires when onEvent moves the pager, so the dots follow the full image page too.
        binding?.vpContent?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                dotAdapter.selected = position
            }
        })
    }

    fun setWorkId(workId: String) {
        this.workId = workId
    }

    fun getBinding(): CommunityViewProductDetailMainBinding? = binding

    fun updateView(value: WorkDetail) {
        val binding = binding ?: return
        workDetail = value
        val images: List<BaseImageInfo> = value.imgList ?: emptyList()
        // SlidePagerAdapter needs a FragmentActivity; in any other context the pager gets no
        // adapter, while the dots below are still set.
        val activity = context as? FragmentActivity
        if (activity != null) {
            // Built on the first call and kept, so later calls only replace the adapter's list.
            val adapter = pagerAdapter ?: SlidePagerAdapter(activity, listener = { openFullImage() }).also {
                pagerAdapter = it
                binding.vpContent.adapter = it
            }
            adapter.dataList = images
        }
        dotAdapter.count = images.size
        // Dots show only for two or more images: three images give three visible dots, while one
        // or none hide the row.
        dotList.visibility = if (images.size > 1) View.VISIBLE else View.GONE

        val resource = value.deviceResourceInfo
        // The filter row needs a non-empty name; the icon is loaded only when its URL is non-empty
        // too.
        if (resource != null && !resource.resourceName.isNullOrEmpty()) {
            filterLayout.visibility = View.VISIBLE
            filterName.text = resource.resourceName
            if (!resource.resourceIcon.isNullOrEmpty()) {
                Glide.with(filterIcon).load(resource.resourceIcon).into(filterIcon)
            }
            // Each call replaces the listener, so a tap opens the filter of the latest WorkDetail,
            // with that work's type.
            filterLayout.setOnClickListener {
                context.startActivity(Intent(context, FilterDetailActivity::class.java).apply {
                    putExtra(FilterDetailActivity.KEY_DEVICE_RESOURCE_ID, resource.resourceID)
                    putExtra(FilterDetailActivity.KEY_DEVICE_TYPE, value.workType)
                })
            }
        } else {
            filterLayout.visibility = View.GONE
        }

        productName.text = value.title
        productName.visibility = if (value.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        productDetail.text = value.contentTxt
        productDetail.visibility = if (value.contentTxt.isNullOrEmpty()) View.GONE else View.VISIBLE
        activityBar.setData(value.activityDataInfo)
        // A missing publish time leaves the date blank.
        binding.tvDate.text = value.publishTime?.let { CommunityFormatUtils.formatTime(context, it) } ?: ""
    }

    fun openFullImage() {
        // Nothing opens before updateView has given a detail with an image list.
        val images = workDetail?.imgList ?: return
        // Falls back to the first image once destroy has dropped the binding.
        val index = binding?.vpContent?.currentItem ?: 0
        context.startActivity(Intent(context, FullImageActivity::class.java).apply {
            // Copied into an ArrayList, which the parcelable list extra requires.
            putParcelableArrayListExtra(FullImageActivity.INTENT_KEY_DATA, ArrayList<BaseImageInfo>(images))
            putExtra(FullImageActivity.INTENT_KEY_WORK_ID, workId)
            putExtra(FullImageActivity.INTENT_KEY_INDEX, index)
        })
    }

    /** The full image page reports the image it shows, so the pager follows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventData) {
        if (event.code == ActionConstants.UPDATE_WORK_DETAIL_SELECTION) {
            // Data that is not an Int is ignored, and the jump is not animated.
            val position = event.data as? Int ?: return
            binding?.vpContent?.setCurrentItem(position, false)
        }
    }

    /** Starts following the image the full image page shows; destroy() stops it. */
    fun registerEventBus() {
        // Guarded so a second call does not register the view twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /** Drops the pager pages that are gone, so the adapter no longer holds them. */
    fun cleanupFragments() {
        pagerAdapter?.cleanUpDestroyedFragments()
    }

    fun destroy() {
        // Once unregistered, no selection events arrive; with the binding gone, updateView returns
        // at once and openFullImage opens at the first image.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        binding?.vpContent?.adapter = null
        pagerAdapter = null
        binding = null
    }

    /**
     * One dot per image; each setter redraws every dot, since a new selection changes two of them.
     */
    private class DotAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var count = 0
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        var selected = 0
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // 6 dp in pixels: at density 3 each dot is 18 px with 9 px margins on each side,
            // leaving 18 px between dots.
            val size = (parent.resources.displayMetrics.density * 6).toInt()
            val dot = DotView(parent.context)
            dot.layoutParams = RecyclerView.LayoutParams(size, size).apply {
                marginStart = size / 2
                marginEnd = size / 2
            }
            return object : RecyclerView.ViewHolder(dot) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.alpha = if (position == selected) 1f else 0.4f
        }

        override fun getItemCount(): Int = count
    }
}
