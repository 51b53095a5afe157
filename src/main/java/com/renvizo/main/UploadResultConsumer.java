/*
 * Replaces the FAQ list's rows with the given rows and tells the adapter to redraw.
 */
package com.renvizo.main;

import com.renvizo.main.bean.FaqBean;

import java.util.List;

import io.reactivex.functions.Consumer;

/** Shows the FAQ rows on the FAQ page. */
public final class UploadResultConsumer implements Consumer<List<FaqBean>> {
    public final FAQActivity activity;

    public UploadResultConsumer(FAQActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(List<FaqBean> rows) {
        // Cleared first so that a reload shows only the new rows; the whole data set is redrawn,
        // since no item ranges are passed.
        activity.faqItems.clear();
        activity.faqItems.addAll(rows);
        activity.adapter.notifyDataSetChanged();
    }
}
