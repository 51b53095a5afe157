/*
 * Shows favorite filters as a reorderable list whose previews wobble while editing. A single
 * infinite ValueAnimator rotates every holder in animHolders; onBindViewHolder adds holders while
 * isShaking is true and onViewRecycled removes them. setData starts the shake when it brings
 * items, and stopShake, cleanup or removing the last item stop it. moveItem and removeItem edit
 * dataList in place with matching notifications, and remove taps report only a position to
 * onRemoveClick.
 */
package com.renvizo.preview.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renvizo.preview.R
import com.renvizo.preview.db.entity.ThemeEntity

/**
 * 收藏夹滤镜排序列表适配器
 */
class FavoriteFilterSortAdapter(
    private val onRemoveClick: (Int) -> Unit
) : RecyclerView.Adapter<FavoriteFilterSortAdapter.SortViewHolder>() {

    private val dataList = mutableListOf<ThemeEntity>()
    private var isShaking = false
    private var shakeAnimator: ValueAnimator? = null
    /**
     * Holders bound while shaking; the update listener rotates exactly these, so any holder
     * outside the set stays still.
     */
    private val animHolders = HashSet<SortViewHolder>()

    fun cleanup() {
        stopShake()
        // The cancel listener clears the set only if an animator was running, so it is emptied
        // here too.
        animHolders.clear()
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Returns the backing list itself, so the caller sees every move and removal made through this
     * adapter.
     */
    fun getDataList(): MutableList<ThemeEntity> = dataList

    fun moveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= dataList.size || toPosition >= dataList.size) return
        val item = dataList.removeAt(fromPosition)
        // Removing then inserting matches notifyItemMoved: from A, B, C, D, moving 0 to 2 gives B,
        // C, A, D.
        dataList.add(toPosition, item)
        notifyItemMoved(fromPosition, toPosition)
    }

    fun removeItem(position: Int): ThemeEntity? {
        if (position < 0 || position >= dataList.size) return null
        val removed = dataList.removeAt(position)
        notifyItemRemoved(position)
        // Items after the removed one shift up and are rebound; with 5 items, removing position 1
        // rebinds positions 1 to 3.
        notifyItemRangeChanged(position, dataList.size - position)
        if (dataList.isEmpty()) {
            stopShake()
        }
        return removed
    }

    fun setData(list: List<ThemeEntity>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
        // 数据设置后自动开启抖动
        if (list.isNotEmpty()) {
            startShake()
        }
    }

    fun startShake() {
        isShaking = true

        shakeAnimator?.let {
            if (it.isRunning) {
                // end() skips the cancel listener, so current holders stay in animHolders and the
                // new animator keeps rotating them.
                it.end()
            }
        }

        val animator = ValueAnimator.ofFloat(-1f, 1f, -1f).apply {
            duration = 400
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                // The value runs from -1 to 1 and back every 400 ms, so each preview swings
                // between -3 and 3 degrees.
                animHolders.forEach { it.ivPreview.rotation = value * 3f }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    animHolders.forEach { it.ivPreview.rotation = 0f }
                    animHolders.clear()
                }
            })
            repeatCount = ValueAnimator.INFINITE
            start()
        }

        shakeAnimator = animator
    }

    fun stopShake() {
        isShaking = false

        shakeAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        shakeAnimator = null
    }

    override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
        holder.bind(dataList[position])

        // 抖动状态同步到新 holder
        if (isShaking) {
            animHolders.add(holder)
        } else {
            holder.ivPreview.rotation = 0f
        }

        holder.ivRemove.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            // bindingAdapterPosition is -1 (NO_POSITION) once the holder no longer maps to an
            // item, and such taps are dropped.
            if (pos >= 0) {
                onRemoveClick(pos)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.preview_item_favorite_filter_sort, parent, false)
        return SortViewHolder(view)
    }

    override fun onViewRecycled(holder: SortViewHolder) {
        super.onViewRecycled(holder)
        animHolders.remove(holder)
        // The animator no longer drives a recycled view, so its rotation is zeroed before the view
        // is reused.
        holder.ivPreview.rotation = 0f
    }

    class SortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivRemove: ImageView = itemView.findViewById(R.id.ivRemove)!!
        val ivPreview: ImageView = itemView.findViewById(R.id.ivFilterPreview)!!
        private val tvName: TextView = itemView.findViewById(R.id.tvFilterName)!!

        fun bind(entity: ThemeEntity) {
            tvName.text = entity.name
            val context = ivPreview.context
            Glide.with(context)
                .load(entity.iconUrl)
                .placeholder(R.drawable.preview_bg_item_filter)
                .error(R.drawable.preview_bg_item_filter)
                .into(ivPreview)
        }
    }
}
