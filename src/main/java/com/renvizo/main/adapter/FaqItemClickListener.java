/*
 * Opens the answer page of a tapped FAQ question in WebViewActivity, passing the question's title
 * and link as "web_title" and "web_url".
 */
package com.renvizo.main.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.renvizo.main.WebViewActivity;
import com.renvizo.main.bean.FaqBean;

/** A question of the FAQ list: its answer page opens. */
public final class FaqItemClickListener implements View.OnClickListener {
    public final FaqAdapter adapter;
    public final FaqAdapter.FaqItemViewHolder holder;

    public FaqItemClickListener(FaqAdapter adapter, FaqAdapter.FaqItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is negative (NO_POSITION) while the holder is unbound or being removed, and
        // the list may have shrunk or been replaced since binding, so both bounds are checked
        // before get.
        int position = holder.getBindingAdapterPosition();
        if (position < 0 || adapter.items == null || position >= adapter.items.size()) {
            return;
        }
        FaqBean bean = adapter.items.get(position);
        // Only items of type 0 that have a non-empty link react to a tap; any other item does
        // nothing.
        if (bean.getType() != 0 || TextUtils.isEmpty(bean.getLinkUrl())) {
            return;
        }
        Intent intent = new Intent(adapter.context, WebViewActivity.class);
        intent.putExtra("web_title", bean.getTitle());
        intent.putExtra("web_url", bean.getLinkUrl());
        adapter.context.startActivity(intent);
    }
}
