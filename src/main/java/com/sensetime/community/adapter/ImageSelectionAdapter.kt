/*
 * Lists picked images, plus an add entry, for a horizontal selection strip, and keeps track of one
 * selected position. Each entry's isAddButton decides whether it gets an image holder or an add
 * holder. Tapping an image moves the selection border and tells onImageClickListener; tapping the
 * add entry reports the position it was bound at. moveItem reorders an entry during a drag and
 * moves the selection index with it, while setSelection and updateData redraw every row.
 */
package com.sensetime.community.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sensetime.community.R
import com.sensetime.community.bean.BaseImageInfo
import com.sensetime.community.bean.ImageItem
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class ImageSelectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var imageList: MutableList<BaseImageInfo> = mutableListOf()
    /**
     * Index of the entry that draws its cover border; it starts at the first entry.
     */
    private var mSelectPosition = 0
    private var onImageClickListener: ((Int) -> Unit)? = null
    var onImageDragListener: ((Int,Int) -> Unit)? = null

    companion object {
        private const val TYPE_IMAGE = 0
        private const val TYPE_ADD = 1
    }

    override fun getItemCount(): Int = imageList.size

    override fun getItemViewType(position: Int): Int {
        // Every entry is cast to ImageItem here, and its isAddButton flag picks the layout.
        return if ((imageList[position] as ImageItem).isAddButton) TYPE_ADD else TYPE_IMAGE
    }

    /**
     * 拖动移动到指定位置
     * */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        // Only indices past the end are rejected; the list is changed in place before the move is
        // announced.
        if (fromPosition >= imageList.size || toPosition >= imageList.size) return
        val item = imageList.removeAt(fromPosition)
        imageList.add(toPosition, item)
        notifyItemMoved(fromPosition, toPosition)
        // The selected item keeps its selection by following its new position.
        mSelectPosition = when {
            mSelectPosition == fromPosition -> toPosition
            // Example: moving 1 to 3 shifts the entries at 2 and 3 back by one, so a selection at
            // 2 becomes 1; moving 3 to 1 makes a selection at 1 become 2.
            mSelectPosition in (fromPosition + 1)..toPosition -> mSelectPosition - 1
            mSelectPosition in toPosition until fromPosition -> mSelectPosition + 1
            else -> mSelectPosition
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (holder is ImageViewHolder) {
            // The add holder captures the position it was bound with; image holders read their
            // current position when tapped.
            holder.bind(imageList[position] as ImageItem, position)
        } else if (holder is AddViewHolder) {
            holder.bind(position)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_image_selection, parent, false)
                ImageViewHolder(view)
            }

            TYPE_ADD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_image_add, parent, false)
                AddViewHolder(view)
            }

            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelection(position: Int) {
        mSelectPosition = position
        // A full redraw lets the previous and the new selected rows both update their borders.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(images: List<BaseImageInfo>) {
        imageList.clear()
        // The same list object is kept and its contents are replaced.
        imageList.addAll(images)
        notifyDataSetChanged()
    }

    fun getSelection(): Int {
        return mSelectPosition
    }

    fun setOnImageClickListener(listener: (Int) -> Unit) {
        onImageClickListener = listener
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.iv_image)!!
        private val coverBorder:View = itemView.findViewById(R.id.cover_border)!!
        private val nameView:View = itemView.findViewById(R.id.iv_name)!!

        fun bind(imageItem: ImageItem, position: Int) {
            imageItem.uri?.let {
                Glide.with(itemView.context).load(it).centerCrop().into(imageView)
            }
            itemView.scaleX = 1f
            itemView.scaleY = 1f
            imageView.setBackgroundResource(R.drawable.community_bg_media_seletecd)
            // Only the first image shows nameView, so after a move it follows whichever image is
            // now at index 0.
            nameView.visibility = if (position == 0) View.VISIBLE else View.GONE
            coverBorder.visibility = if(mSelectPosition == position) View.VISIBLE else View.GONE
            itemView.setOnClickListener {
                // Read at tap time because moves can change this holder's index after binding;
                // NO_POSITION means the row is being removed or changed, and the tap is ignored.
                val currentPosition = adapterPosition
                if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                mSelectPosition = currentPosition
                notifyDataSetChanged()
                onImageClickListener?.invoke(currentPosition)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

    }

     inner class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val addIcon :ImageView = itemView.findViewById(R.id.iv_add)!!
        fun bind(position: Int) {
            itemView.setOnClickListener {
                // Uses the index captured at bind time, which is correct as long as the add entry
                // has not been moved since binding.
                onImageClickListener?.invoke(position)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }
}
