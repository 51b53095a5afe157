/*
 * Supplies the load-more footer for a BaseQuickAdapter. getRootView inflates view_vme_load_footer.
 * The other overrides pick, from that same inflated layout through the holder, the child shown for
 * the loading, complete, end and failed states.
 */
package com.sensetime.community.widget

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.community.R

class VMELoadFooter: BaseLoadMoreView() {


    override fun getRootView(parent: ViewGroup): View {
        return parent.getItemView(R.layout.view_vme_load_footer)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.skv_load_footer_progressbar)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.tv_load_footer_load_complete)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.tv_load_footer_load_end)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.tv_load_footer_load_error)
    }


}
