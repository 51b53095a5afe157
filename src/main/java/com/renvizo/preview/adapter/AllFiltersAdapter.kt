/*
 * Shows filter themes in a grid for a RecyclerView, grouped under section headers, with an
 * optional blank footer at the end. Lists come in through submitListAutoFooter, which removes any
 * footer, submits the list and, after the commit, posts refreshFooter so the footer height is
 * measured from children already on screen. Download progress and selection are held in adapter
 * state, not in the list items, so changes to them are pushed as partial rebinds with
 * PAYLOAD_DOWNLOAD_STATUS or PAYLOAD_SELECTION instead of list diffs. Download updates are queued
 * and flushed together on the main thread after a short delay. Each filter cell ignores clicks
 * while that filter is downloading, and on the edit page it shows a toast for filters that don't
 * support the current mode.
 */
package com.renvizo.preview.adapter

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renvizo.preview.R
import com.renvizo.preview.databinding.PreviewItemFilterBinding
import com.renvizo.preview.db.entity.ThemeEntity
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil

/**
 * fromEditPage and isPictureMode together decide the "unsupported" mask: a filter is checked
 * against the mode only when fromEditPage is true. The two callbacks are nulled by cleanup, after
 * which clicks run no callback.
 */
class AllFiltersAdapter(
    private val context: Context,
    private val fromEditPage: Boolean = false,
    private val isPictureMode: Boolean = true,
    private var onFilterClick: ((filter: ThemeEntity, position: Int) -> Unit)?,
    private var onFilterSampleClick: ((filter: ThemeEntity, position: Int) -> Unit)?
) : ListAdapter<AllFilterListItem, RecyclerView.ViewHolder>(ItemDiffCallback()) {

    companion object {
        /**
         * Delay in milliseconds before queued download updates are flushed. Each new update
         * cancels and reposts the flush, so updates arriving less than 16 ms apart produce a
         * single flush.
         */
        private const val UPDATE_DEBOUNCE_DELAY = 16L
        
        /**
         * Payload keys read by the three-argument onBindViewHolder; any other payload there causes
         * a full bind.
         */
        const val PAYLOAD_DOWNLOAD_STATUS = "download_status"
        const val PAYLOAD_SELECTION = "selection"
        
        /**
         * Returned by getItemViewType and switched on in onCreateViewHolder, where any value other
         * than header or footer creates a filter holder.
         */
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_FILTER = 1
        const val VIEW_TYPE_FOOTER = 2
    }

    /**
     * Maps filter key to progress for filters being downloaded. The presence of a key alone dims
     * the preview and blocks clicks. The concurrent map lets updateDownloadStatus write and
     * binding read without a shared lock.
     */
    private val downloadingFilters = ConcurrentHashMap<String, Int>()
    /**
     * Keys waiting for a refresh. Because this is a set, several updates for one key within the
     * delay refresh that item only once.
     */
    private val updateQueue = mutableSetOf<String>()
    /**
     * Tied to the main looper, so the flush and its notifyItemChanged calls run on the UI thread
     * whichever thread posted them.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    // 合并队列中的下载状态更新，统一刷新对应条目
    private val updateRunnable = Runnable {
        try {
            // The snapshot is taken and the queue cleared under the lock, so keys added while
            // notifications run go into the next batch rather than into this loop.
            val keys = synchronized(updateQueue) {
                val snapshot = updateQueue.toList()
                updateQueue.clear()
                snapshot
            }
            
            keys.forEach { 
                // Linear search per key. A key no longer in the current list gives -1 and is
                // skipped: with queue {"a","b"} and only "a" listed, one notification is sent.
                val index = currentList.indexOfFirst { item -> (item is AllFilterListItem.Filter) && (item.entity.key == it) }
                if (index >= 0) {
                    try {
                        notifyItemChanged(index, PAYLOAD_DOWNLOAD_STATUS)
                    } catch (e: Exception) {
                        Log.w("AllFiltersAdapter", "Failed to update download status at position $index", e)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("AllFiltersAdapter", "Error in batch update", e)
        }
    }

    /**
     * Replaced as a whole by setSelectedFilters and read by updateSelection during binding.
     */
    private var selectedFilterKeys: Set<String> = emptySet()

    /**
     * Changed by setMinSelectionReached, which rebinds only the currently selected filter cells
     * when the value flips.
     */
    private var isMinSelectionReached: Boolean = false

    /**
     * Set only while the adapter is attached. refreshFooter measures through it and does nothing
     * while it is null.
     */
    private var attachedRecyclerView: RecyclerView? = null
    /**
     * Starts false, so calculateFooterHeight returns 0 and no footer is added until
     * setFooterEnabled(true).
     */
    private var footerEnabled: Boolean = false

    private fun isSupportCurrentMode(filter: ThemeEntity): Boolean {
        return filter.supportMode(isPictureMode)
    }

    /**
     * Walks the ContextWrapper chain down to an Activity. It returns null when it reaches a
     * context that is not a wrapper, or a wrapper whose baseContext is itself, which would
     * otherwise loop forever.
     */
    private fun Context.findActivity(): Activity? {
        var current = this
        while (current !is Activity) {
            if (current !is ContextWrapper) return null
            val base = current.baseContext
            if (base === current) return null
            current = base
        }
        return current
    }

    /**
     * Cancels a pending flush, drops queued and downloading state, and releases the callbacks and
     * the RecyclerView. Later rebinds show no progress, and refreshFooter stops. Errors are
     * logged, not thrown.
     */
    fun cleanup() {
        try {
            handler.removeCallbacks(updateRunnable)
            updateQueue.clear()
            downloadingFilters.clear()
            onFilterClick = null
            onFilterSampleClick = null
            attachedRecyclerView = null
        } catch (e: Exception) {
            Log.e("AllFiltersAdapter", "Error during cleanup", e)
        }
    }

    /**
     * Matches on entity.id, not on key as the other lookups do. Returns -1 when no filter item has
     * that id.
     */
    fun findFilterPositionById(filterId: String): Int {
        return currentList.indexOfFirst { it is AllFilterListItem.Filter && it.entity.id == filterId }
    }

    /**
     * Returns null for out-of-range positions and for header or footer rows, so any adapter
     * position may be passed.
     */
    fun getFilterEntityAtPosition(position: Int): ThemeEntity? {
        val item = currentList.getOrNull(position)
        if (item is AllFilterListItem.Filter) {
            return item.entity
        }
        return null
    }

    /**
     * Headers are matched by tag name and filters by key. Any two footers count as the same item,
     * so a new footer height shows up as a content change of one row.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<AllFilterListItem>() {
        override fun areItemsTheSame(oldItem: AllFilterListItem, newItem: AllFilterListItem): Boolean {
            return when {
                oldItem is AllFilterListItem.Header && newItem is AllFilterListItem.Header -> oldItem.tagName == newItem.tagName
                oldItem is AllFilterListItem.Filter && newItem is AllFilterListItem.Filter -> oldItem.entity.key == newItem.entity.key
                oldItem is AllFilterListItem.Footer && newItem is AllFilterListItem.Footer -> true
                else -> false
            }
        }

        /**
         * Filters are compared only on these fields, so changes to other entity fields don't
         * rebind a cell through the diff. Footers differ only by height.
         */
        override fun areContentsTheSame(oldItem: AllFilterListItem, newItem: AllFilterListItem): Boolean {
            return when {
                oldItem is AllFilterListItem.Header && newItem is AllFilterListItem.Header -> oldItem.tagName == newItem.tagName
                oldItem is AllFilterListItem.Filter && newItem is AllFilterListItem.Filter -> 
                    oldItem.entity.key == newItem.entity.key &&
                    oldItem.entity.name == newItem.entity.name &&
                    oldItem.entity.iconUrl == newItem.entity.getIconUrl() &&
                    oldItem.entity.mDownloadStatus == newItem.entity.mDownloadStatus &&
                    oldItem.entity.needVip() == newItem.entity.needVip()
                oldItem is AllFilterListItem.Footer && newItem is AllFilterListItem.Footer -> oldItem.height == newItem.height
                else -> false
            }
        }
    }

    /**
     * The when has no else because it covers all three subtypes.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = currentList[position]) {
            is AllFilterListItem.Header -> VIEW_TYPE_HEADER
            is AllFilterListItem.Filter -> VIEW_TYPE_FILTER
            is AllFilterListItem.Footer -> VIEW_TYPE_FOOTER
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! throws while the holder is being built if the inflated layout lacks
         * tvSectionTitle.
         */
        private val tvTitle: TextView = itemView.findViewById(R.id.tvSectionTitle)!!

        fun bind(item: AllFilterListItem.Header) {
            tvTitle.text = item.tagName
        }
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(footerHeight: Int) {
            // Existing layout params are reused when present, so their other settings stay. The
            // height is set on every bind because recycled footer views may have held a different
            // height.
            val lp = itemView.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight)
            lp.height = footerHeight
            itemView.layoutParams = lp
        }
    }
    
    /**
     * Declared inner so it reads adapter state (downloadingFilters, selectedFilterKeys,
     * fromEditPage) and the click callbacks directly.
     */
    inner class FilterViewHolder(private val binding: PreviewItemFilterBinding) : RecyclerView.ViewHolder(binding.root) {

        private fun canStartGlideLoad(view: View): Boolean {
            // Loading is allowed when no Activity is found in the chain. Otherwise it is allowed
            // only while that activity is neither finishing nor destroyed, because Glide rejects
            // requests bound to a destroyed activity.
            val activity = view.context.findActivity() ?: return true
            return !activity.isFinishing && !activity.isDestroyed
        }

        private fun clearImageSafely(imageView: ImageView, fallbackResId: Int? = null) {
            try {
                // Clears through the application context's request manager, which isn't tied to
                // the activity. An IllegalArgumentException is ignored, and the fallback image is
                // set either way.
                Glide.with(imageView.context.applicationContext).clear(imageView)
            } catch (e: IllegalArgumentException) {
            }
            if (fallbackResId != null) {
                imageView.setImageResource(fallbackResId)
            } else {
                imageView.setImageDrawable(null)
            }
        }

        /**
         * The preview falls back to the background drawable both when loading isn't allowed and
         * when Glide throws, so a recycled cell doesn't keep an earlier filter's image.
         */
        private fun loadFilterPreviewSafely(filter: ThemeEntity) {
            val imageView = binding.ivFilterPreview
            if (!canStartGlideLoad(imageView)) {
                clearImageSafely(imageView, R.drawable.preview_bg_item_filter)
                return
            }

            try {
                Glide.with(imageView)
                    .load(filter.getIconUrl())
                    .placeholder(R.drawable.preview_bg_item_filter)
                    .error(R.drawable.preview_bg_item_filter)
                    .into(imageView)
            } catch (e: IllegalArgumentException) {
                Log.w("AllFiltersAdapter", "Skip preview load after host activity was destroyed", e)
                clearImageSafely(imageView, R.drawable.preview_bg_item_filter)
            }
        }

        private fun loadTagLabelSafely(tagUrl: String) {
            val imageView = binding.ivTagLabel
            if (!canStartGlideLoad(imageView)) {
                clearImageSafely(imageView)
                return
            }

            try {
                Glide.with(imageView)
                    .load(tagUrl)
                    .override(Int.MIN_VALUE, Int.MIN_VALUE)
                    .into(imageView)
            } catch (e: IllegalArgumentException) {
                Log.w("AllFiltersAdapter", "Skip tag load after host activity was destroyed", e)
                clearImageSafely(imageView)
            }
        }

        /**
         * A full bind sets text, images and badges, then the download overlay, selection and
         * listeners. Payload binds repeat only the download or selection step.
         */
        fun bind(filter: ThemeEntity) {
            binding.tvFilterName.text = filter.name
            loadFilterPreviewSafely(filter)
            
            val showVip = filter.needVip()
            binding.ivVip.visibility = if (showVip) View.VISIBLE else View.GONE
            
            // The mask applies only on the edit page. A masked filter also hides the sample arrow:
            // with fromEditPage true, an unsupported mode and hasInspiration true, the arrow is
            // GONE.
            val showMask = fromEditPage && !isSupportCurrentMode(filter)
            val showSample = filter.hasInspiration() && !showMask
            binding.imgFilterArrow.visibility = if (showSample) View.VISIBLE else View.GONE
            binding.ivNewTagLabel.visibility = if (filter.isEnableRedDotForAllFilterPage()) View.VISIBLE else View.GONE
            
            // shouldShowTag takes priority over shouldShowTagLow. If the chosen URL is null or
            // empty, the label stays visible but shows no image. The drawable is cleared whenever
            // it is hidden, so a recycled cell drops an old tag.
            if (filter.shouldShowTag() || filter.shouldShowTagLow()) {
                binding.ivTagLabel.visibility = View.VISIBLE
                val tagUrl = if (filter.shouldShowTag()) filter.getTagUrl() else filter.getTagUrlLow()
                if (!tagUrl.isNullOrEmpty()) {
                    loadTagLabelSafely(tagUrl)
                } else {
                    binding.ivTagLabel.setImageDrawable(null)
                }
            } else {
                binding.ivTagLabel.visibility = View.GONE
                binding.ivTagLabel.setImageDrawable(null)
            }
            
            binding.ivKapiLogLabel.visibility = if (filter.isKapiLog()) View.VISIBLE else View.GONE
            
            updateDownloadStatus(filter)
            updateSelection(filter)
            setupClickListeners(filter)
        }

        fun updateDownloadStatus(filter: ThemeEntity) {
            // A null key becomes "", the same mapping used by every lookup in this holder.
            val filterKey = filter.key.orEmpty()
            val isDownloading = downloadingFilters.containsKey(filterKey)
            if (isDownloading) {
                // The ?: 0 covers a key removed from the map between containsKey and the read.
                val progress = downloadingFilters[filterKey] ?: 0
                // While downloading, the preview drops to 40% opacity and progress is shown out of
                // 100: progress 35 fills 35 of 100. The value is passed through without clamping.
                binding.ivFilterPreview.alpha = 0.4f
                binding.loadingView.apply {
                    visibility = View.VISIBLE
                    setMax(100)
                    setProgress(progress.toFloat())
                }
            } else {
                binding.ivFilterPreview.alpha = 1.0f
                binding.loadingView.visibility = View.GONE
            }
        }

        /**
         * Selection comes from the adapter's key set, not from the entity. Both the check view and
         * the name get the selected state. The red-dot label is set again here, so a selection
         * payload also refreshes it.
         */
        fun updateSelection(filter: ThemeEntity) {
            val isSelected = selectedFilterKeys.contains(filter.key.orEmpty())

            if (isSelected && isMinSelectionReached) {
            }

            if (fromEditPage && !isSupportCurrentMode(filter)) {
            }

            binding.ivSelected.isSelected = isSelected
            binding.tvFilterName.isSelected = isSelected
            binding.ivNewTagLabel.visibility = if (filter.isEnableRedDotForAllFilterPage()) View.VISIBLE else View.GONE
        }

        /**
         * Each listener captures this bind's filter and showMask. The position is read at click
         * time through bindingAdapterPosition, which is RecyclerView.NO_POSITION if the item was
         * removed before the click.
         */
        private fun setupClickListeners(filter: ThemeEntity) {
            val filterKey = filter.key.orEmpty()
            val showMask = fromEditPage && !isSupportCurrentMode(filter)

            // The preview, the check icon and the whole cell behave the same way: a toast for a
            // masked filter, nothing while downloading, otherwise onFilterClick.
            binding.ivFilterPreview.setOnClickListener {
                if (showMask) {
                    Toast.makeText(context, context.getString(R.string.preview_filter_not_support_edit, filter.name.orEmpty()), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (!downloadingFilters.containsKey(filterKey)) {
                    handleTagClick(filter)
                    onFilterClick?.invoke(filter, bindingAdapterPosition)
                }
            }

            binding.ivSelected.setOnClickListener {
                if (showMask) {
                    Toast.makeText(context, context.getString(R.string.preview_filter_not_support_edit, filter.name.orEmpty()), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (!downloadingFilters.containsKey(filterKey)) {
                    handleTagClick(filter)
                    onFilterClick?.invoke(filter, bindingAdapterPosition)
                }
            }

            // The sample area drops masked clicks without a toast. A filter with an inspiration
            // sends onFilterSampleClick instead of onFilterClick.
            binding.viewSampleClickArea.setOnClickListener {
                if (showMask) {
                    return@setOnClickListener
                }
                if (!downloadingFilters.containsKey(filterKey)) {
                    if (filter.hasInspiration()) {
                        onFilterSampleClick?.invoke(filter, bindingAdapterPosition)
                    } else {
                        handleTagClick(filter)
                        onFilterClick?.invoke(filter, bindingAdapterPosition)
                    }
                }
            }
            
            // Removes any listener left from an earlier bind, so these two views run no click code
            // of their own.
            binding.tvFilterName.setOnClickListener(null)
            binding.imgFilterArrow.setOnClickListener(null)

            binding.root.setOnClickListener {
                if (showMask) {
                    Toast.makeText(context, context.getString(R.string.preview_filter_not_support_edit, filter.name.orEmpty()), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (!downloadingFilters.containsKey(filterKey)) {
                    handleTagClick(filter)
                    onFilterClick?.invoke(filter, bindingAdapterPosition)
                }
            }
        }

        private fun handleTagClick(filter: ThemeEntity) {
        }
    }

    /**
     * The footer is a plain View built in code with height 0. Its real height comes from
     * FooterViewHolder.bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.preview_item_filter_section_header, parent, false)
            )
            VIEW_TYPE_FOOTER -> FooterViewHolder(
                View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0) }
            )
            else -> FilterViewHolder(
                PreviewItemFilterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }

    /**
     * 描述: 计算 Footer 需要的高度，使最后一个分组能够滚动到 RecyclerView 顶端
     * 
     * 计算原理：
     * 1. 获取 RecyclerView 可用高度（高度 - 内边距）
     * 2. 计算最后一个 Header 之后的 Filter 项总数
     * 3. 使用 GridLayoutManager 的 spanCount（默认 3）计算行数
     * 4. 从可见子项中取行高和 Header 高度（含上下外边距）
     * 5. Footer 高度 = 可用高度 - (行数 * 行高 + Header 高度)，不小于 0
     * 
     * @return Footer 的高度（像素）
     */
    private fun calculateFooterHeight(rv: RecyclerView, items: List<AllFilterListItem>): Int {
        if (!footerEnabled) return 0

        val paddingTop = rv.paddingTop
        val paddingBottom = rv.paddingBottom
        val availableHeight = rv.height - paddingTop - paddingBottom
        if (availableHeight <= 0) {
            return 0
        }

        val lastHeaderIndex = items.indexOfLast { it is AllFilterListItem.Header }
        if (lastHeaderIndex < 0) {
            return 0
        }

        // Only filters after the last header are counted, because the footer has to leave room for
        // exactly that last group.
        val filterCountAfterHeader = items.subList(lastHeaderIndex + 1, items.size)
            .count { it is AllFilterListItem.Filter }

        // The span count falls back to 3 when the layout manager isn't a GridLayoutManager.
        val spanCount = (rv.layoutManager as? GridLayoutManager)?.spanCount ?: 3
        // Worked example: 7 filters with a span of 3 give ceil(7 / 3) = 3 rows.
        val rows = ceil(filterCountAfterHeader.toDouble() / spanCount).toInt()

        var rowHeight = 0
        var headerHeight = 0
        // Heights are taken from attached children only: the first filter and the first header
        // found, each with its vertical margins. If no header is on screen, headerHeight stays 0.
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i) ?: continue
            val pos = rv.getChildAdapterPosition(child)
            if (pos < 0) continue
            // Positions are looked up in currentList, which may still hold the old footer. The
            // footer is always last, so header and filter positions match those in items.
            val item = currentList.getOrNull(pos) ?: continue
            if (rowHeight == 0 && item is AllFilterListItem.Filter) {
                rowHeight = child.height + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                    ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
            }
            if (headerHeight == 0 && item is AllFilterListItem.Header) {
                headerHeight = child.height + ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                    ((child.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
            }
            if (rowHeight > 0 && headerHeight > 0) break
        }
        // With no filter child laid out there is no row height to use, so no footer is added.
        if (rowHeight == 0) return 0
        val usedHeight = rows * rowHeight + headerHeight

        // Worked example: 1800 available, 3 rows of 300 and a 120 header use 1020, so the footer
        // is 780. If the content is taller than the space, the result is 0.
        return (availableHeight - usedHeight).coerceAtLeast(0)
    }
    
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is AllFilterListItem.Header -> (holder as HeaderViewHolder).bind(item)
            is AllFilterListItem.Filter -> (holder as FilterViewHolder).bind(item.entity)
            is AllFilterListItem.Footer -> (holder as FooterViewHolder).bind(item.height)
        }
    }
    
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attachedRecyclerView = null
    }

    /**
     * Rebuilds the list without any footer and adds one only when the measured height is positive.
     * submitList here posts no further refresh, so refreshing does not repeat itself.
     */
    fun refreshFooter() {
        val rv = attachedRecyclerView ?: return
        val list = currentList.filter { it !is AllFilterListItem.Footer }
        if (list.isEmpty()) return
        val h = calculateFooterHeight(rv, list)
        val newList = if (h > 0) {
            list + AllFilterListItem.Footer(h)
        } else {
            list
        }
        submitList(newList)
    }

    fun setFooterEnabled(enabled: Boolean) {
        // Does nothing when the value is unchanged. Otherwise it refreshes at once, which removes
        // the footer when disabling.
        if (footerEnabled == enabled) return
        footerEnabled = enabled
        // 在启用/禁用时刷新一次 footer
        refreshFooter()
    }

    /**
     * Footers passed in are removed. After the commit, the caller's callback runs first, and the
     * footer refresh is posted to the RecyclerView to run later on the main thread. Without an
     * attached RecyclerView no footer is added.
     */
    fun submitListAutoFooter(items: List<AllFilterListItem>, commitCallback: Runnable? = null) {
        val list = items.filter { it !is AllFilterListItem.Footer }
        submitList(list) {
            commitCallback?.run()
            attachedRecyclerView?.post { refreshFooter() }
        }
    }

    /**
     * Status 1 stores the progress, and statuses 0 and 2 remove the key. Any other status leaves
     * the map as it is but still queues a refresh.
     */
    fun updateDownloadStatus(filterKey: String, downloadStatus: Int, progress: Int) {
        try {
            when (downloadStatus) {
                0 -> downloadingFilters.remove(filterKey)
                1 -> downloadingFilters[filterKey] = progress
                2 -> downloadingFilters.remove(filterKey)
            }
            synchronized(updateQueue) {
                updateQueue.add(filterKey)
                // Removing and reposting restarts the delay on every call, so the flush runs only
                // once updates stop for 16 ms.
                handler.removeCallbacks(updateRunnable)
                handler.postDelayed(updateRunnable, UPDATE_DEBOUNCE_DELAY)
            }
        } catch (e: Exception) {
            Log.e("AllFiltersAdapter", "Error updating download status for $filterKey", e)
        }
    }
    
    fun setMinSelectionReached(reached: Boolean) {
        if (isMinSelectionReached == reached) return
        isMinSelectionReached = reached
        // Only selected filter cells are rebound, each with the selection payload.
        currentList.forEachIndexed { i, item ->
            if (item is AllFilterListItem.Filter && selectedFilterKeys.contains(item.entity.key)) {
                try {
                    notifyItemChanged(i, PAYLOAD_SELECTION)
                } catch (e: Exception) {
                    Log.w("AllFiltersAdapter", "Failed to update min selection at position $i", e)
                }
            }
        }
    }

    /**
     * Compares the old and new key sets so that only changed cells are rebound: old {a,b} and new
     * {b,c} notify a and c.
     */
    fun setSelectedFilters(filterKeys: Set<String>) {
        val oldSelection = selectedFilterKeys
        selectedFilterKeys = filterKeys
        currentList.forEachIndexed { i, item ->
            if (item is AllFilterListItem.Filter) {
                val wasSelected = oldSelection.contains(item.entity.key)
                val isSelected = selectedFilterKeys.contains(item.entity.key)
                if (wasSelected != isSelected) {
                    try {
                        notifyItemChanged(i, PAYLOAD_SELECTION)
                    } catch (e: Exception) {
                        Log.w("AllFiltersAdapter", "Failed to update selection at position $i", e)
                    }
                }
            }
        }
    }

    /**
     * Payloads are handled only for filter holders. A header or footer with payloads gets a full
     * bind. If the row is not a Filter item, the method returns without binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isNotEmpty() && holder is FilterViewHolder) {
            val item = getItem(position)
            val filter = (item as? AllFilterListItem.Filter)?.entity ?: return
            // Every payload is applied. A merged change carrying both download and selection
            // payloads refreshes both; any unknown payload falls back to a full bind.
            payloads.forEach { payload ->
                when (payload) {
                    PAYLOAD_DOWNLOAD_STATUS -> holder.updateDownloadStatus(filter)
                    PAYLOAD_SELECTION -> holder.updateSelection(filter)
                    else -> holder.bind(filter)
                }
            }
        } else {
            // Empty payloads lead to a full bind through the two-argument overload.
            onBindViewHolder(holder, position)
        }
    }
}
