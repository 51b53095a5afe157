/*
 * Shows logos from a list shared with its owner in a horizontal strip with 16 dp gaps, and marks
 * the selected one. A click rewrites the selection flags in that list, redraws only rows whose
 * flag changed and then hands the item to the callback. updateData replaces the list's contents in
 * place, so the owner sees the new entries too.
 */
package com.renvizo.preview.widget

import util.Logger2

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.renvizo.preview.R

/**
 * Logo选择适配器
 */
class OutlineLogoListAdapter(
    private val logoList: MutableList<OutlineLogoItem>,
    private val onLogoClick: (OutlineLogoItem) -> Unit
) : RecyclerView.Adapter<OutlineLogoListAdapter.OutlineLogoViewHolder>() {

    /**
     * 16 dp in pixels, rounded to nearest and computed on the first onCreateViewHolder; at density
     * 2.75 it is 44.
     */
    private var spacePx: Int = 0

    class OutlineLogoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * !! throws if the item layout lacks either id.
         */
        val ivLogo: ImageView = itemView.findViewById(R.id.iv_outline_logo)!!
        val ivSelected: ImageView = itemView.findViewById(R.id.iv_outline_logo_selected)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OutlineLogoViewHolder {
        // 首次创建时计算 16dp 的像素值
        if (spacePx == 0) {
            spacePx = (16 * parent.context.resources.displayMetrics.density + 0.5f).toInt()
        }

        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.preview_item_outline_logo, parent, false)

        // 初始时左边距为 0，右边距为间距的一半
        val layoutParams = itemView.layoutParams as? RecyclerView.LayoutParams
        layoutParams?.let {
            it.leftMargin = 0
            // Placeholder margins; onBindViewHolder sets the final ones from the position.
            it.rightMargin = spacePx / 2
            itemView.layoutParams = it
        }

        return OutlineLogoViewHolder(itemView)
    }

    override fun getItemCount(): Int = logoList.size

    override fun onBindViewHolder(holder: OutlineLogoViewHolder, position: Int) {
        if (position >= logoList.size) {
            Logger2.log("OutlineLogoListAdapter", "Position $position out of bounds!", null)
            return
        }

        val item = logoList[position]

        // 使用 Glide 加载图片
        if (item.icon.isNotEmpty()) {
            try {
                Glide.with(holder.itemView.context)
                    .load(item.icon)
                    .centerCrop()
                    .into(holder.ivLogo)
            } catch (e: Exception) {
                Log.e("OutlineLogoListAdapter", "Load image failed: ${item.icon}", e)
            }
        } else {
            // An empty icon clears any Glide request and image, so a recycled row does not keep an
            // earlier logo.
            Glide.with(holder.itemView.context).clear(holder.ivLogo)
            holder.ivLogo.setImageDrawable(null)
        }

        // 设置选中状态
        holder.ivSelected.visibility = if (item.isSelected) View.VISIBLE else View.GONE

        // 设置 RecyclerView item 的左右间距 16dp（使用 LayoutParams 的 margin）
        val layoutParams = holder.itemView.layoutParams as? RecyclerView.LayoutParams
        layoutParams?.let {
            when {
                // Half of spacePx goes on each inner side and none at the ends, so neighbors sit
                // spacePx apart (22 + 22 = 44 px at density 2.75). A single item takes the first
                // branch.
                position == 0 -> {
                    // 第一个 item：左边距为 0dp（距离左边框），右边距为 8dp
                    it.leftMargin = 0
                    it.rightMargin = spacePx / 2
                }
                position == itemCount - 1 -> {
                    // 最后一个 item：左边距为 8dp，右边距为 0dp（距离右边框）
                    it.leftMargin = spacePx / 2
                    it.rightMargin = 0
                }
                else -> {
                    // 中间的 item：左右各 8dp 边距，确保 item 之间是 16dp 间距
                    it.leftMargin = spacePx / 2
                    it.rightMargin = spacePx / 2
                }
            }
            holder.itemView.layoutParams = it
        }

        // The callback gets the item as it was at bind time; its isSelected may be outdated once
        // updateSelection has replaced the entries with copies.
        holder.itemView.setOnClickListener {
            // 更新选中状态
            updateSelection(item.id)
            // 调用回调
            onLogoClick(item)
        }
    }

    /**
     * 更新选中状态
     */
    private fun updateSelection(selectedId: String) {
        // Every entry is replaced by a copy whose flag is set only for a matching id, and only
        // rows whose flag changed are notified; duplicate ids would all become selected.
        logoList.forEachIndexed { index, logo ->
            val wasSelected = logo.isSelected
            logoList[index] = logo.copy(isSelected = logo.id == selectedId)
            if (wasSelected != logoList[index].isSelected) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * 更新数据
     */
    fun updateData(newList: List<OutlineLogoItem>) {
        // The list object stays the same, so the owner's reference sees the new items; the whole
        // strip is redrawn.
        logoList.clear()
        logoList.addAll(newList)
        notifyDataSetChanged()
    }
}
