/*
 * Shows border entries as rows with a cover, name, download progress, VIP badge and a parameter
 * entry that appears only on the selected row. Selection is kept in selectedPosition as an adapter
 * index. A row tap is checked in the holder's listener for network and VIP status, reported to
 * clickDataListener, and then the old and new rows are rebound. With the film skin, row 0 starts
 * selected and pendingPosition marks that initial selection; the first tap clears it, together
 * with every callback queued on handler. Taps on the parameter views act only when their row is
 * the selected one.
 */
package com.renvizo.preview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import a4.Logger2;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.CircleProgressView;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.BuyVipActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.widget.TouchFeedbackHelper;
import v4.ItemClickCallback;

import java.util.List;

public class FitListItemAdapter extends RecyclerView.Adapter {

    public final LayoutInflater inflater;
    public final Context context;
    public List<BorderEntity> borders;
    /**
     * With the film skin on, row 0 starts selected; otherwise -1 means no selection. The skin is
     * read once, when the adapter is built.
     */
    public int selectedPosition = SkinUtils.isFilmSkinEnabled() ? 0 : -1;
    /**
     * Stays non -1 while the initial selection is pending; the first row tap resets it to -1 and
     * empties handler.
     */
    public int pendingPosition = SkinUtils.isFilmSkinEnabled() ? 0 : -1;
    public ItemClickCallback<BorderEntity> clickDataListener;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the adapter must be
     * built on a thread that has one, normally the main thread.
     */
    public final Handler handler = new Handler();
    /**
     * "style_time" gives view types 1 and 11; any other value, null included, gives 2 and 21.
     */
    public String styleType;

    /**
     * VIP status is sampled once here and decides the badge; the row click handler checks
     * TokenRequest.isVip() again on each tap.
     */
    public boolean loggedIn;

    public FitListItemAdapter(Context context) {
        new ArrayMap<>();
        // This inflater comes from the constructor's context and is reused for every row, while
        // the Glide loads use the row view's context.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loggedIn = TokenRequest.isVip();
        this.context = context;
        SpUtils.init(context.getPackageName());
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before borders is assigned.
        return borders == null ? 0 : borders.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: in style_time a no-fit entry gives 11 and a normal one gives 1; otherwise they
        // give 21 and 2. onCreateViewHolder ignores the type and builds the same holder for all of
        // them.
        BorderEntity borderEntity = borders.get(position);
        if ("style_time".equals(styleType)) {
            if (borderEntity.isNoFit()) {
                return 11;
            } else {
                return 1;
            }
        }
        if (borderEntity.isNoFit()) {
            return 21;
        } else {
            return 2;
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FitItemViewHolder itemViewHolder = ((FitItemViewHolder) holder);
        BorderEntity themeEntity = borders.get(position);
        itemViewHolder.nameView.setText(themeEntity.name);

        getItemViewType(position);
        // Both branches set the name state and the cover foreground, because holders are recycled
        // between selected and unselected rows.
        if (position == selectedPosition) {
            itemViewHolder.nameView.setSelected(true);
            itemViewHolder.coverFgView.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.nameView.setSelected(false);
            itemViewHolder.coverFgView.setVisibility(View.GONE);
        }

        int placeholder = R.drawable.preview_ic_placeholder_square;
        // No-fit entries show a fixed local drawable instead of loading iconUrl.
        if (themeEntity.isNoFit()) {
            itemViewHolder.coverView.setImageResource(R.drawable.preview_ic_fitting_none);
        } else {
            com.bumptech.glide.Glide.with(itemViewHolder.nameView.getContext()).load(themeEntity.iconUrl).placeholder(placeholder).into(itemViewHolder.coverView);
        }

        // 下载中：显示进度并降低封面透明度
        if (themeEntity.getDownloadStatus() == 1) {
            itemViewHolder.progressLayout.setVisibility(View.VISIBLE);
            float progress = themeEntity.mDownloadProgress;
            itemViewHolder.progressView.setProgress(progress);
            // Alpha 76 of 255 is about 30% opacity; other rows get back the full 255 because the
            // view may come from a row that was downloading.
            itemViewHolder.coverView.setImageAlpha(76);
        } else {
            itemViewHolder.progressLayout.setVisibility(View.INVISIBLE);
            itemViewHolder.coverView.setImageAlpha(255);
        }

        // The badge shows for VIP-only entries only if the user was not VIP when the adapter was
        // built.
        if (themeEntity.needVip() && !this.loggedIn) {
            itemViewHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.vipIcon.setVisibility(View.GONE);
        }

        // The parameter entry shows only on the selected row whose entity has parameters, the same
        // state the parameter click listener checks before it acts.
        if (position == selectedPosition && themeEntity.hasParam()) {
            Logger2.log("FitListItemAdapter", "has param  enter ", null);
            itemViewHolder.paramLayout.setVisibility(View.VISIBLE);
            itemViewHolder.paramShowView.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.paramLayout.setVisibility(View.GONE);
            itemViewHolder.paramShowView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends on the film skin at creation time, not on viewType.
        int layoutId = R.layout.preview_fitting_list_square1;
        if (SkinUtils.isFilmSkinEnabled()) {
            layoutId = R.layout.preview_fitting_list_square1_film;
        }
        View view = inflater.inflate(layoutId, parent, false);
        FitItemViewHolder itemViewHolder = new FitItemViewHolder(view);
        // The cover is clipped to this outline because clipping is turned on in the holder
        // constructor.
        itemViewHolder.coverView.setOutlineProvider(new FeedbackFlatMapper(this));
        return itemViewHolder;
    }

    public void setClickDataListener(ItemClickCallback<BorderEntity> clickDataListener) {
        this.clickDataListener = clickDataListener;
    }

    public class FitItemViewHolder extends RecyclerView.ViewHolder {
        public final ViewGroup progressLayout;
        public final CircleProgressView progressView;
        public final ImageView coverView;
        public final ImageView vipIcon;
        public final TextView nameView;
        public final View coverFgView;
        public final View paramShowView;
        public final View paramLayout;

        public FitItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            ViewGroup layoutFunc = itemView.findViewById(R.id.layoutFunc);
            coverView = itemView.findViewById(R.id.ivCover);
            coverFgView = itemView.findViewById(R.id.ivCoverFg);
            progressLayout = itemView.findViewById(R.id.preview_item_layout_progress);
            progressView = itemView.findViewById(R.id.theme_progress_view);
            ImageView tagIcon = itemView.findViewById(R.id.ivTag);
            vipIcon = itemView.findViewById(R.id.ivVip);
            paramLayout = itemView.findViewById(R.id.layoutHasParams);
            paramShowView = itemView.findViewById(R.id.view4ShowParam);

            coverView.setClipToOutline(true);
            // Grows the touch area of the parameter entry by 10 dp so the small target is easier
            // to hit.
            ClickUtils.expandTouchArea(DensityUtils.dpToPxDefault(10.0F), paramLayout);

            // 仅在当前选中项显示参数入口时响应
            View.OnClickListener clickListener = v -> {
                // NO_POSITION (-1) means the holder is no longer bound, so the tap is dropped.
                int bindingAdapterPosition = getBindingAdapterPosition();
                if (bindingAdapterPosition < 0) {
                    return;
                }
                FitListItemAdapter adapter = getAdapter();
                if (adapter.selectedPosition != bindingAdapterPosition) {
                    return;
                }
                // Skips taps on a recycled view whose parameter entry is hidden.
                if (paramLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                TouchFeedbackHelper.performFeedback(v);
                BorderEntity themeEntity = adapter.borders.get(bindingAdapterPosition);
                adapter.clickDataListener.onItemParamClick(themeEntity);
            };
            paramLayout.setOnClickListener(clickListener);
            paramShowView.setOnClickListener(clickListener);

            itemView.setOnClickListener(v -> {
                int bindingAdapterPosition = getBindingAdapterPosition();
                if (bindingAdapterPosition < 0) {
                    return;
                }
                TouchFeedbackHelper.performFeedback(v);
                FitListItemAdapter adapter = getAdapter();
                BorderEntity borderEntity = adapter.borders.get(bindingAdapterPosition);
                // 无网络且未下载完成时提示
                if (!NetworkUtils.isNetworkConnected() && borderEntity.mDownloadStatus != 2) {
                    ToastUtils.show(R.string.preview_no_net, Toast.LENGTH_SHORT);
                    return;
                }
                // VIP status is checked live here. A non-VIP tap on a VIP-only entry opens the
                // purchase screen with request code 52, if the context is an Activity, and never
                // changes the selection.
                if (borderEntity.needVip() && !TokenRequest.isVip()) {
                    Context context = itemView.getContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        Intent intent = new Intent(activity, BuyVipActivity.class);
                        intent.putExtra("key_from", "filter_high");
                        activity.startActivityForResult(intent, 52);
                    }
                    return;
                }
                // The listener hears only taps that change the selection; tapping the selected row
                // again still rebinds it below.
                if (adapter.clickDataListener != null && adapter.selectedPosition != bindingAdapterPosition) {
                    adapter.clickDataListener.onItemClick(bindingAdapterPosition, borderEntity);
                }
                // Rebinding the old row clears its highlight and parameter entry.
                if (adapter.selectedPosition != -1) {
                    adapter.notifyItemChanged(adapter.selectedPosition);
                }
                if (adapter.pendingPosition != -1) {
                    adapter.pendingPosition = -1;
                    // removeCallbacksAndMessages(null) removes every pending callback and message
                    // on this handler, so the deferred initial selection is cancelled once the
                    // user picks a row.
                    adapter.handler.removeCallbacksAndMessages(null);
                }

                // The notify comes before selectedPosition is updated, but RecyclerView rebinds
                // during a later layout pass, so the row is bound with the new selection.
                adapter.notifyItemChanged(bindingAdapterPosition);
                adapter.selectedPosition = bindingAdapterPosition;
            });
        }

        final FitListItemAdapter getAdapter() {
            return FitListItemAdapter.this;
        }
    }
}
