/*
 * Panel holding a horizontal list of transitions, a clear entry and close and confirm buttons,
 * reporting clicks to one OnEventListener. The selected flag means the clear entry is chosen:
 * clicking clear sets it and unselects the list row, while clicking a row or calling
 * setSelectPosition clears it, with updateClearIcon run after each change. setTransitionItems
 * refills the adapter's list in place and swaps between the list and an empty hint.
 * setButtonsEnabled dims the controls and, while disabled, lays a touch-absorbing mask over the
 * panel.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.preview.R;
import com.renvizo.preview.adapter.VideoTransitionAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoTransitionParamView extends FrameLayout {
    public static final int DEFAULT_POSITION = 0;
    public final RecyclerView transitionList;
    public final View closeButton;
    public final View confirmButton;
    public final View clearLayout;
    public final ImageView clearIcon;
    public VideoTransitionAdapter adapter;
    public OnEventListener eventListener;
    public View maskView;
    // 默认选中清除
    public boolean selected = true;

    public VideoTransitionParamView(@NonNull Context context) {
        this(context, null);
    }

    public VideoTransitionParamView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.preview_video_transition_param_view, this);

        // 阻止点击穿透（点击穿透 = 点击到 Fragment 页面上）
        setOnTouchListener((v, event) -> true);
        setOnClickListener(v -> {
            // 在 FrameLayout 容器内点击（非 点击子 View），消费掉点击事件，避免事件穿透至页面
        });

        closeButton = findViewById(R.id.iv_close);
        confirmButton = findViewById(R.id.iv_confirm);
        // Each click handler checks eventListener, so clicks before setOnEventListener are dropped
        // silently.
        closeButton.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onCancelClick();
            }
        });
        confirmButton.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onConfirmClick();
            }
        });

        clearLayout = findViewById(R.id.ll_clear);
        clearIcon = findViewById(R.id.iv_clear);
        clearLayout.setOnClickListener(v -> {
            // Acts only when clear is not already selected, so repeated taps on clear fire
            // onClearClick once.
            if (!selected) {
                // “清除”设置为选中状态
                selected = true;
                updateClearIcon();
                // 转场列表取消选中
                adapter.setSelectedPosition(-1);

                if (eventListener != null) {
                    eventListener.onClearClick();
                }
            }
        });

        transitionList = findViewById(R.id.rv_transition_list);
        transitionList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        transitionList.addItemDecoration(new ItemSpaceDecoration(this));
        adapter = new VideoTransitionAdapter(getContext());
        // The flag and icon are updated before the listener runs, so the listener already sees
        // clear deselected.
        adapter.setOnItemClickListener((item, position) -> {
            selected = false;
            updateClearIcon();

            if (eventListener != null) {
                eventListener.onItemClick(item, position);
            }
        });
        transitionList.setAdapter(adapter);

        // Matches the initial icon to the default selected = true.
        updateClearIcon();
    }

    public final void updateClearIcon() {
        if (selected) {
            clearIcon.setImageResource(R.drawable.preview_ic_import_edit_delete_selected);
        } else {
            clearIcon.setImageResource(R.drawable.preview_ic_import_edit_delete);
        }
    }

    public VideoTransitionAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return transitionList;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    public void setButtonsEnabled(boolean enabled) {
        View closeBtn = closeButton;
        if (closeBtn != null) {
            closeBtn.setEnabled(enabled);
            // Disabled controls drop to 30% opacity; enabling restores full opacity.
            float alpha = enabled ? 1.0f : 0.3f;
            closeBtn.setAlpha(alpha);
        }

        View confirmBtn = confirmButton;
        if (confirmBtn != null) {
            confirmBtn.setEnabled(enabled);
            float alpha = enabled ? 1.0f : 0.3f;
            confirmBtn.setAlpha(alpha);
        }

        View clearBtn = clearLayout;
        if (clearBtn != null) {
            clearBtn.setEnabled(enabled);
            float alpha = enabled ? 1.0f : 0.3f;
            clearLayout.setAlpha(alpha);
        }

        // The mask is built once, transparent, and consumes every touch; added last at full size,
        // it sits above the other children and blocks the list as well. The getParent check keeps
        // repeated disable calls from adding it twice.
        if (!enabled) {
            if (maskView == null) {
                maskView = new View(getContext());
                maskView.setBackgroundColor(0x00000000);
                maskView.setOnTouchListener((v, event) -> true);
            }
            if (maskView.getParent() == null) {
                addView(maskView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            // Enabling removes the mask but keeps the instance for the next disable.
            if (maskView != null && maskView.getParent() != null) {
                removeView(maskView);
            }
        }
    }

    public void setTransitionItems(List<VideoTransitionAdapter.TransitionItem> data) {
        if (adapter != null) {
            // The adapter's own list is cleared and refilled, so it keeps the same list object;
            // null data leaves it empty.
            ArrayList items = adapter.items;
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }

        // Empty data hides the list and clear entry; a later non-empty call makes them visible
        // again.
        if (data == null || data.isEmpty()) {
            // The hint view is looked up on each call and its text is set here rather than from
            // the layout.
            TextView emptyHint = findViewById(R.id.tv_empty_hint);
            if (emptyHint != null) {
                emptyHint.setText("\u6682\u65e0\u89c6\u9891\u8f6c\u573a");
                emptyHint.setVisibility(View.VISIBLE);
            }

            if (transitionList != null) {
                transitionList.setVisibility(GONE);
            }
            if (clearLayout != null) {
                clearLayout.setVisibility(GONE);
            }
        } else {
            TextView emptyHint = findViewById(R.id.tv_empty_hint);
            if (emptyHint != null) {
                emptyHint.setVisibility(View.GONE);
            }

            if (transitionList != null) {
                transitionList.setVisibility(VISIBLE);
            }
            if (clearLayout != null) {
                clearLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Marks clear as unselected and selects the row without calling eventListener, unlike a tap on
     * a row.
     */
    public void setSelectPosition(int position) {
        if (adapter != null) {
            selected = false;
            updateClearIcon();
            adapter.setSelectedPosition(position);
        }
    }


    public interface OnEventListener {
        void onCancelClick();

        void onConfirmClick();

        void onClearClick();

        void onItemClick(VideoTransitionAdapter.TransitionItem item, int position);
    }


}
