/*
 * A RecyclerView adapter that reports zero items, so no row is ever bound. onCreateViewHolder
 * inflates the popup item layout, and the view holder only looks up the icon and title views and
 * logs whether each was found. The click listener interface declares no methods and its setter
 * stores nothing.
 */
package com.renvizo.preview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import cn.fly.commons.LogHelpers;

import com.renvizo.preview.R;

import common.CommonUtils;

public class AIPopupAdapter extends RecyclerView.Adapter<AIPopupAdapter.AIPopupViewHolder> {

    // This constructor always throws; the adapter is not meant to be created this way.
    public AIPopupAdapter() {
        throw null;
    }

    @Override
    public int getItemCount() {
        // Logs the fixed count of 0 that is returned below, so the log matches what RecyclerView
        // receives.
        AppHelpers.logInfo("getItemCount: ", 0, "AIPopupAdapter", null);
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull AIPopupAdapter.AIPopupViewHolder holder, int position) {
        AppHelpers.logInfo("onBindViewHolder called for position: ", position, "AIPopupAdapter", null);
        // The warning is written on every call, whatever the position, and nothing is bound to the
        // holder.
        CommonUtils.logWarn("AIPopupAdapter", "Invalid position or null items", null);
    }

    @NonNull
    @Override
    public AIPopupAdapter.AIPopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CommonUtils.logDebug("AIPopupAdapter", "onCreateViewHolder called", null);
        // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
        // parent is passed only so the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.preview_item_ai_popup, parent, false);
        CommonUtils.logDebug("AIPopupAdapter", "View inflated: " + itemView, null);
        return new AIPopupAdapter.AIPopupViewHolder(itemView);
    }

    public interface OnItemClickListener {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
    }

    public static final class AIPopupViewHolder extends RecyclerView.ViewHolder {

        public AIPopupViewHolder(@NonNull View itemView) {
            super(itemView);
            // 检查视图是否找到
            ImageView ivIcon = itemView.findViewById(R.id.ivIcon);
            TextView tvTitle = itemView.findViewById(R.id.tvTitle);
            // The icon result is appended to the message prefix, and the title result is handed to
            // the helper as a separate boolean argument.
            LogHelpers.appendAndLogDebug(new StringBuilder("ViewHolder created - ivIcon: ").append(ivIcon != null).append(", tvTitle: "),
                    tvTitle != null, "AIPopupAdapter", null);
        }
    }
}
