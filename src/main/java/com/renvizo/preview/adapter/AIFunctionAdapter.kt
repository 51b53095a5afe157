/*
 * Feeds a RecyclerView of entrance items, each row showing a name, an optional subtitle, an icon
 * and an optional badge. setData replaces the whole list, ordered by weight, and triggers a full
 * rebind. onBindViewHolder hands each item to ViewHolder.bind, which decides where its icon comes
 * from. A tap maps the holder's current position back into dataList and passes that item to
 * onItemClick.
 */
package com.renvizo.preview.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.AppHelpers
import androidx.recyclerview.widget.RecyclerView
import cn.fly.commons.LogHelpers
import com.bumptech.glide.Glide
import com.renvizo.common.global.EntranceItem
import com.renvizo.preview.R
import logging.LogText
import logging.LogWriter

class AIFunctionAdapter(
    private val context: Context,
    private val onItemClick: (EntranceItem) -> Unit
) : RecyclerView.Adapter<AIFunctionAdapter.ViewHolder>() {

    /**
     * Holds the items in display order and changes only through setData, so holder positions index
     * straight into it.
     */
    private val dataList = mutableListOf<EntranceItem>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<EntranceItem>) {
        dataList.clear()
        // The sort is descending and stable: weights 1, 5, 3 are shown as 5, 3, 1, and items with
        // equal weight keep their incoming order.
        dataList.addAll(list.sortedByDescending { it.weight })
        notifyDataSetChanged()
        AppHelpers.logInfo("setData size: ", dataList.size, TAG, null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.preview_item_ai_function, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount(): Int = dataList.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)!!
        private val imgBadge: ImageView = itemView.findViewById(R.id.img_badge)!!
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)!!
        private val tvDescription: TextView = itemView.findViewById(R.id.tv_description)!!

        init {
            itemView.setOnClickListener {
                // The position is read at click time, not captured in bind, so it stays correct
                // after the list changes; a click while it is NO_POSITION is ignored.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(dataList[position])
                }
            }
        }

        fun bind(item: EntranceItem) {
            tvName.text = item.name

            // subtitle 显示副标题文案
            if (!TextUtils.isEmpty(item.subtitle)) {
                tvDescription.text = item.subtitle
                tvDescription.visibility = View.VISIBLE
            } else {
                tvDescription.visibility = View.GONE
            }

            // An empty icon clears ivIcon, so a recycled holder does not keep the image from
            // its previous item.
            if (!TextUtils.isEmpty(item.icon)) {
                // 判断是 URL 还是 Drawable 资源名
                if (item.icon.contains("://") || item.icon.startsWith("http")) {
                    // 是 URL，使用 Glide 加载
                    Glide.with(context).load(item.icon).into(ivIcon)
                    AppHelpers.logInfo("Loading icon from URL: ", item.icon, TAG, null)
                } else {
                    // 是 Drawable 资源名，动态获取资源 ID
                    val resId = context.resources.getIdentifier(
                        item.icon, "drawable", context.packageName
                    )
                    // getIdentifier returns 0 when no drawable has that name, for example a
                    // misspelled one, and the row then shows the default entrance icon.
                    if (resId != 0) {
                        ivIcon.setImageResource(resId)
                        LogWriter.log(TAG, "Loading icon from drawable name: ${item.icon}, resId: $resId", null)
                    } else {
                        // 如果找不到资源，使用默认图标
                        ivIcon.setImageResource(R.drawable.preview_ic_ai_entrance)
                        LogText.logJoined("Drawable resource not found: ", item.icon, TAG, null)
                    }
                }
            } else {
                // Clearing the Glide request first stops a load started for a previous item from
                // landing in this reused view.
                Glide.with(context).clear(ivIcon)
                ivIcon.setImageDrawable(null)
            }

            // badge 角标，如果 badge 为空字符，则不显示
            if (!TextUtils.isEmpty(item.badge)) {
                imgBadge.visibility = View.VISIBLE
                Glide.with(context).load(item.badge).into(imgBadge)
            } else {
                imgBadge.visibility = View.GONE
            }

            LogHelpers.appendAndLogInfo(
                LogText.join("bind item: ", item.name, ", weight: ", item.weight, ", badge: "),
                item.badge,
                TAG,
                null
            )
        }
    }

    companion object {
        private const val TAG = "AIFunctionAdapter"
    }
}
