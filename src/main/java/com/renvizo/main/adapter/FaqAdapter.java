/*
 * Shows a flat FAQ list in a RecyclerView where each FaqBean's type picks the row layout: 1 gives
 * a title row, 2 a line row, and anything else a question row. Rows whose layout has a tvName view
 * get their text from the bean's title and a FaqItemClickListener built from this adapter and the
 * holder; rows without that view are left unbound and unclickable. The context, items and inflater
 * fields are public and neither constructor fills them, so they must be assigned before the list
 * is laid out.
 */
package com.renvizo.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.main.R;
import com.renvizo.main.bean.FaqBean;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<FaqBean> items;
    public LayoutInflater inflater;

    // Not meant to be used, always throws
    public FaqAdapter() {
        throw null;
    }

    public FaqAdapter(int ignored) {
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The question layout is the default, so for example type 0 and type 5 both end up here.
        int layoutId = R.layout.main_item_faq_item;
        switch (viewType) {
            case 1:
                layoutId = R.layout.main_item_faq_title;
                break;
            case 2:
                layoutId = R.layout.main_item_line;
                break;
        }
        View v = inflater.inflate(layoutId, parent, false);
        FaqItemViewHolder viewHolder = new FaqItemViewHolder(v);
        // textView is null when the inflated layout has no tvName view, and only rows with text
        // get a click listener.
        if(viewHolder.textView != null) {
            v.setOnClickListener(new FaqItemClickListener(this, viewHolder));
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FaqItemViewHolder faqItemViewHolder = (FaqItemViewHolder) holder;
        // This is the same null check as in creation, so rows without tvName skip binding
        // entirely.
        if(faqItemViewHolder.textView == null){
            return;
        }
        FaqBean bean = items.get(position);
        faqItemViewHolder.textView.setText(bean.getTitle());
    }

    @Override
    public final int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so no position is ever requested from it.
        return items == null ? 0 : items.size();
    }

    public static final class FaqItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public FaqItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvName);
        }
    }
}
