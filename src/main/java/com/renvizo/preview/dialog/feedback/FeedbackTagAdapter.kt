/*
 * Binds a list of FeedbackTag items to TextViews and treats each tag's own isSelected flag as the
 * selection state. A click flips that flag, mirrors it onto the view and reports every selected
 * tag to the constructor callback. The count and presence queries read the same flags, so they
 * always agree with what was last reported.
 */
package com.renvizo.preview.dialog.feedback

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvizo.preview.R
import com.renvizo.preview.dialog.feedback.bean.FeedbackTag

class FeedbackTagAdapter(
    val tags: List<FeedbackTag>,
    private val onTagSelectionChanged: (List<FeedbackTag>) -> Unit
) : RecyclerView.Adapter<FeedbackTagAdapter.TagViewHolder>() {
    
    class TagViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val textView = LayoutInflater.from(parent.context).inflate(
            R.layout.preview_item_feedback_tag, parent, false
        ) as TextView
        return TagViewHolder(textView)
    }
    
    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        holder.textView.text = tag.name
        holder.textView.isSelected = tag.isSelected
        
        // The listener captures this position's tag, so a recycled holder gets a fresh listener on
        // every bind.
        holder.textView.setOnClickListener {
            // 切换选中状态并刷新 UI
            tag.isSelected = !tag.isSelected
            holder.textView.isSelected = tag.isSelected
            // For example, with tags A, B and C where B is selected, tapping C reports [B, C] in
            // list order.
            onTagSelectionChanged(getSelectedTags())
        }
    }
    
    override fun getItemCount(): Int = tags.size
    
    private fun getSelectedTags(): List<FeedbackTag> {
        return tags.filter { it.isSelected }
    }
    
    fun getSelectedTagsCount(): Int {
        return tags.count { it.isSelected }
    }
    
    fun hasSelectedTags(): Boolean {
        return tags.any { it.isSelected }
    }
}
