// Stand-in for BannerViewPager's BaseViewHolder (com.zhpan.bannerview, not served): the holder of
// one banner page, looking its views up by id.
package com.zhpan.bannerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public <V extends View> V findViewById(int id) {
        return itemView.findViewById(id);
    }
}
