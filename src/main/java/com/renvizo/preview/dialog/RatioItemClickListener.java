package com.renvizo.preview.dialog;

import android.view.View;

import com.renvizo.preview.bean.RatioItemInfo;

/**
 * A ratio cell of the ratio sheet: it becomes the selected ratio (tick and highlight move to it),
 * the sheet's listener gets the item, and the sheet closes.
 */
public class RatioItemClickListener implements View.OnClickListener {
    public final RatioSelectDialog dialog;
    public final int index;

    public RatioItemClickListener(RatioSelectDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (index < 0 || index >= dialog.allRatioItems.size()) {
            return;
        }
        RatioItemInfo item = (RatioItemInfo) dialog.allRatioItems.get(index);
        dialog.selectedRatio = item.mVideoRatio;
        for (Object o : dialog.ratioViewHolders) {
            RatioSelectDialog.RatioViewHolder holder = (RatioSelectDialog.RatioViewHolder) o;
            boolean selected = holder.itemView == v;
            holder.ratioText.setSelected(selected);
            holder.selectIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        if (dialog.itemClickListener != null) {
            dialog.itemClickListener.onItemClick(index, item);
        }
        dialog.dismissAllowingStateLoss();
    }
}
