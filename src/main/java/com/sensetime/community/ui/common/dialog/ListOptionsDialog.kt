/*
 * Shows a bottom sheet listing tappable options, each with an icon, a title and a title colour.
 * The factory puts the option array into the fragment arguments, and onBindView reads it back,
 * fills the inner adapter and then calls the show callback. A tap on a row passes that row's
 * option to the callback set through bindOkClick and then dismisses the dialog. Both callbacks are
 * plain fields, not arguments, so they are lost if the fragment is recreated, and the show
 * callback only fires if it is bound before onBindView runs.
 */
package com.sensetime.community.ui.common.dialog

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.sensetime.community.R
import com.sensetime.community.base.dialog.BaseBottomDialogFragment
import kotlinx.parcelize.Parcelize

class ListOptionsDialog : BaseBottomDialogFragment() {

    /**
     * Parcelable so that an array of options can be stored in a Bundle; the default title colour
     * is white at about 80% opacity.
     */
    @Parcelize
    data class ListOption(
        val id: String,
        @DrawableRes val iconResId: Int,
        val title: String,
        @ColorInt val titleColor: Int = Color.parseColor("#CCFFFFFF")
    ) : Parcelable

    inner class ListOptionAdapter(
        private val onItemClicked: ((v: View,p: ListOption, pos: Int) -> Unit)? = null
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val list = mutableListOf<ListOption>()

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A position outside the list leaves the row bound to whatever it showed before.
            val item = list.getOrNull(position) ?: return
            (holder as OptionItemHolder).bindData(item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return OptionItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.community_item_dialog_list_option, parent,false)
            )
        }

        fun updateList(dataSet: List<ListOption>) {
            list.clear()
            list.addAll(dataSet)
            notifyDataSetChanged()
        }

        /**
         * Ids are the positions, which is enough because the list is only ever replaced as a whole
         * through notifyDataSetChanged.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class OptionItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val iconView: ImageView = itemView.findViewById(R.id.icon)!!
            val titleView: TextView = itemView.findViewById(R.id.titleView)!!
            val rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)!!

            fun bindData(data: ListOption) {
                // The listener is replaced on each bind because holders are reused, and
                // layoutPosition is read at click time rather than captured here.
                itemView.setOnClickListener {
                    onItemClicked?.invoke(it, data,layoutPosition)
                }
                iconView.setImageResource(data.iconResId)
                titleView.text = data.title
                titleView.setTextColor(data.titleColor)

                // Every row except the last gets a 10dp bottom gap. With 3 options, positions 0
                // and 1 get the gap and position 2 gets 0. The else branch must reset the margin,
                // because a recycled holder may still carry the gap from an earlier row.
                if (layoutPosition != itemCount - 1) {
                    rootContainer.setBottomMargin(
                        rootContainer.resources.getDimensionPixelSize(R.dimen.common_10dp)
                    )
                } else {
                    rootContainer.setBottomMargin(0)
                }
            }

            /**
             * Does nothing if the view's params do not support margins; assigning the params back
             * makes the view apply the change.
             */
            private fun View.setBottomMargin(margin: Int) {
                (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                    bottomMargin = margin
                    layoutParams = this
                }
            }
        }

    }

    override fun onBindView(view: View) {
        hideNavigationBar()
        // API 33+ offers a typed getter; older versions need a runtime array type check
        val options: Array<ListOption>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelableArray("extra_a", ListOption::class.java)
        } else {
            // Elements are checked one by one, so items of another Parcelable type are skipped;
            // a null or non-array value becomes an empty list.
            requireArguments().getParcelableArray("extra_a")
                ?.filterIsInstance<ListOption>()?.toTypedArray()
        }
        val rv = view.findViewById<RecyclerView>(R.id.recyclerView)!!
        val adapter = ListOptionAdapter(::onItemClicked)
        adapter.setHasStableIds(true)
        // A missing array gives an empty list instead of a failure.
        adapter.updateList(options?.toList() ?: emptyList())
        rv.setItemAnimator(null)
        rv.setAdapter(adapter)
        // Runs after the adapter is attached, so the list content is already set when the callback
        // fires.
        onShow?.invoke()
    }

    /**
     * With no callback bound, a tap only dismisses the dialog.
     */
    private fun onItemClicked(v: View, option: ListOption, pos: Int) {
        onClickOk?.invoke(option)
        dismiss()
    }

    private var onClickOk:((ListOption)->Unit)? = null
    fun bindOkClick(onClickOk: (ListOption)->Unit) {
        this.onClickOk = onClickOk
    }

    private var onShow:(()->Unit)? = null
    fun bindOnShow(onShow: ()->Unit) {
        this.onShow = onShow
    }

    override val isUseImmersionBar: Boolean
        get() {
            return false
        }

    override val layoutId = R.layout.community_dialog_list_options

    companion object {

        /**
         * Only the options go into the arguments; callbacks must be bound on the returned
         * instance.
         */
        fun newInstance(
            options: Array<ListOption>,
        ): ListOptionsDialog {
            val args = Bundle().apply {
                putParcelableArray("extra_a", options)
            }
            return ListOptionsDialog().apply {
                arguments = args
            }
        }
    }
}
