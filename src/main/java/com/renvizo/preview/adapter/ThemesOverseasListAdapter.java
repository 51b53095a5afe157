/*
 * Inflates a theme list item and wraps it in a holder that looks up the item's child views and
 * sends clicks on the whole item through PlanClickWrapper to the adapter's listener. The listener
 * is copied into each holder when the holder is created, so setOnItemClickListener must be called
 * before the RecyclerView creates holders; holders that already exist keep the listener they were
 * given.
 */
package com.renvizo.preview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.widget.CircleProgressView;
import com.renvizo.preview.R;

public class ThemesOverseasListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read only in onCreateViewHolder, so assigning it later does not reach holders that were
     * already created.
     */
    public OnItemClickListener itemClickListener;


    /**
     * Every position reports the same type, so onCreateViewHolder ignores viewType and builds one
     * layout.
     */
    @Override
    public final int getItemViewType(int position) {
        return 1;
    }

    @Override
    public final int getItemCount() {
        throw null;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_item_theme_overseas, parent, false);
        ThemesViewHolder viewHolder = new ThemesViewHolder(view);
        // The listener is captured at this point; a null listener is passed on as it is.
        viewHolder.setItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        throw null;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    /**
     * Affects only holders created after this call.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public class ThemesViewHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE_THEME = 0;

        public final View layoutName;
        public final View progressLayout;
        public final View bgView;

        /**
         * Of the child views looked up here, only layoutName, progressLayout and bgView are kept
         * as fields.
         */
        public ThemesViewHolder(@NonNull View itemView) {
            super(itemView);

            TextView preview_item_theme_name = itemView.findViewById(R.id.preview_item_theme_name);
            layoutName = itemView.findViewById(R.id.layoutName);
            ImageView preview_item_iv_theme = itemView.findViewById(R.id.preview_item_iv_theme);
            progressLayout = itemView.findViewById(R.id.preview_item_layout_progress);
            CircleProgressView down_progress_view = itemView.findViewById(R.id.theme_progress_view);
            ImageView ivRedDot = itemView.findViewById(R.id.ivRedDot);
            ImageView ivVip = itemView.findViewById(R.id.ivVip);
            ImageView  ivTagLabel= itemView.findViewById(R.id.ivTagLabel);
            bgView= itemView.findViewById(R.id.view4bg);

        }

        public void setItemClickListener(OnItemClickListener listener) {
            // Each click goes through a new wrapper that holds this holder, the listener and the
            // constant 1.
            itemView.setOnClickListener(new PlanClickWrapper(this, listener,1));
        }
    }
}
