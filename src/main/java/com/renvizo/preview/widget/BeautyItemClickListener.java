/*
 * Forwards a tap on one beauty item to BeautyAdjustLayout.toggleItem, together with the item's
 * holder and data.
 */
package com.renvizo.preview.widget;

import android.view.View;

import com.renvizo.preview.bean.BeautyParamBean;

/** A tap on one beauty item selects it (showing its slider) or deselects it. */
public class BeautyItemClickListener implements View.OnClickListener {
    /**
     * The fields are final and set once, when the listener is created for an item.
     */
    public final BeautyAdjustLayout layout;
    public final BeautyAdjustLayout.BeautyItemHolder holder;
    public final BeautyParamBean bean;
    public final int position;

    public BeautyItemClickListener(BeautyAdjustLayout layout, BeautyAdjustLayout.BeautyItemHolder holder,
                                   BeautyParamBean bean, int position) {
        this.layout = layout;
        this.holder = holder;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is not used; the stored holder and bean identify the item.
        BeautyAdjustLayout.toggleItem(layout, holder, bean);
    }
}
