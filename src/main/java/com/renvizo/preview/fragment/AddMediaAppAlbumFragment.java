/*
 * Sets up the inherited album screen as a media picker tied to the community publish screen, with
 * at most 16 items and any paths passed as original_select_list already selected. The selection
 * stays in step with the publish side through EventBus: events from there toggle, reorder or close
 * this picker. openPreview launches AddPreviewFragmentActivity and hands over the full list and a
 * copy of the selection through DataHolder. A delete bar slides up while something is selected and
 * down when nothing is. Going back returns to a live PublishActivity when one is on the activity
 * stack; otherwise the picker finishes, first opening the community main screen when no activity
 * id is set.
 */
package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.common.utils.DataHolder;
import com.renvizo.preview.AddPreviewFragmentActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.viewholder.ClipOverViewHolder;
import com.sensetime.community.bean.EventData;
import com.sensetime.community.utils.ActivityTraceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddMediaAppAlbumFragment extends AppAlumFragment {

    public static final int INITIAL_MODE = 0;
    /**
     * Paths that were selected before this screen opened, replaced by the list from the
     * exchange-position event; null when no argument was given.
     */
    public ArrayList<String> originalSelectList;
    /**
     * Set when a delete-bar slide starts; animateTranslationY checks it against the bar's current
     * offset to skip a slide that would not begin where the bar is.
     */
    public boolean isAnimating;

    @Override
    public final void finishActivitySafely() {
        // With no activity id, the community main screen is opened with the slide-down transition
        // before this screen finishes.
        if (TextUtils.isEmpty(activityId)) {
            ARouter.getInstance().build("/community/main")
                    .withTransition(com.renvizo.base.R.anim.kapi_slide_down_up, com.renvizo.base.R.anim.kapi_slide_up_down)
                    .navigation(requireActivity());
        }
        super.finishActivitySafely();
    }

    @Override
    public final void initView(View root, LayoutInflater inflater) {
        super.initView(root, inflater);

        // 获取原始选中列表
        Bundle args = getArguments();
        if (args != null) {
            originalSelectList = (ArrayList<String>) args.getSerializable("original_select_list");
        }

        enterSelectMode();
        binding.ivCancel.setVisibility(View.INVISIBLE);
        binding.tvManager.setVisibility(View.INVISIBLE);
        binding.layoutNoMediaPermission.setVisibility(View.INVISIBLE);

        // 返回按钮
        binding.ivBack.setVisibility(View.VISIBLE);
        // Back prefers an existing PublishActivity: the first one in ActivityTraceStack that is
        // neither finishing nor destroyed causes the publish route to open, and this screen does
        // not finish.
        binding.ivBack.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // 检查是否存在 PublishActivity
                List<Activity> activities = ActivityTraceStack.INSTANCE.toList();
                for (Activity act : activities) {
                    if (act.getClass().getName().equals("com.sensetime.community.PublishActivity")) {
                        if (!act.isFinishing() && !act.isDestroyed()) {
                            // 跳转到 PublishActivity
                            ARouter.getInstance().build("/community/publish")
                                    .withTransition(com.renvizo.base.R.anim.kapi_slide_down_up, com.renvizo.base.R.anim.kapi_slide_up_down)
                                    .navigation(requireActivity());
                            return;
                        }
                    }
                }
                finishActivitySafely();
            }
        });

        updateSelectCount(0);

        mAdapter.selectLocked = true;

        // The limit of 16 is also hard-coded in the updateSelectCount text and in the
        // key_clip_max_num extra, so all three must change together.
        mAdapter.maxSelectCount = 16;
        if (null != originalSelectList){
            mAdapter.setSelectedPaths(originalSelectList);
        }

        binding.tvSelectAll.setOnClickListener(v -> mAdapter.selectAll(true));
    }

    @Override
    public final void updateSelectCount(int count) {
        // The format receives the count and a ratio string; for example, 3 selected passes 3 and
        // "3/16".
        binding.tvSelectNum.setText(String.format(getString(R.string.commons_publish_select), count, count + "/16"));
    }

    @Override
    public final void updateMenuMask(int count) {
        // The bar's height is its hidden offset: with a 120 px bar, a nonzero count slides it from
        // 120 to 0 into view, and zero slides it from 0 to 120 out of view.
        if (count > 0) {
            animateTranslationY(binding.layoutDelete.getHeight(), 0);
        } else {
            animateTranslationY(0, binding.layoutDelete.getHeight());
        }
    }

    @Override
    public final void updateButtonState() {
        binding.tvManager.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void openPreview(int position) {
        // 获取已选中的数据
        Collection<MediaEntity> selectData = mAdapter.selectedEntities.values();
        // 创建一个新的列表并将数据复制进去
        List<MediaEntity> copyList = new ArrayList<>(selectData);
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(activity, AddPreviewFragmentActivity.class);
        int previewPosition = position;
        intent.putExtra("preview_position", previewPosition);
        intent.putExtra("remain_select_num", mAdapter.selectedEntities.size());
        intent.putExtra("key_clip_max_num", 16);
        MediaEntity selectedItem = mAdapter.entities.get(position);
        intent.putExtra("enter_item_path", selectedItem.getPath4Preview());
        // Both lists are handed over through DataHolder under all_data and select_data rather than
        // as Intent extras.
        DataHolder.INSTANCE.put("all_data", mediaList);
        DataHolder.INSTANCE.put("select_data", copyList);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("key_theme_id", getThemeKey());
        if (null != originalSelectList){
            intent.putExtra("original_select_list", originalSelectList);
        }
        // position indexes mAdapter.entities, so it is mapped through adjustPosition before the
        // adapter-position lookup.
        RecyclerView.ViewHolder viewHolder = binding.recyclerView.findViewHolderForAdapterPosition(mAdapter.adjustPosition(previewPosition));
        // Start bounds for the preview transition are sent only when the item's holder is on
        // screen as a ClipOverViewHolder; otherwise fromX, fromY, fromWidth and fromHeight are
        // left out.
        if (viewHolder instanceof ClipOverViewHolder) {
            View itemView = ((ClipOverViewHolder) viewHolder).thumbnailView;
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int width = itemView.getWidth();
            int height = itemView.getHeight();
            intent.putExtra("fromX", x);
            intent.putExtra("fromY", y);
            intent.putExtra("fromWidth", width);
            intent.putExtra("fromHeight", height);
        }
        startActivity(intent);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isPaused = true;
        // Registers for EventData posts, which onEvent receives on the main thread; unregistration
        // happens in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventData eventData) {
        // Each path lookup takes the first entity whose getPath equals the payload text, and a
        // null payload becomes the string "null". Delete passes true to toggleSelect and
        // change-selected passes false.
        if ("event_publish_delete_item".equals(eventData.getCode())) {
            AppLogger.log("AddMediaAppAlbumFragment", "onEvent EVENT_PUBLISH_DELETE_ITEM: " + eventData.getData(), null);
            String path = String.valueOf(eventData.getData());
            List<MediaEntity> entities = mAdapter.entities;
            if (entities != null) {
                for (int i = 0; i < entities.size(); i++) {
                    if (path.equals(entities.get(i).getPath())) {
                        mAdapter.toggleSelect(i, true);
                        return;
                    }
                }
            }
        } else if ("event_publish_change_selected".equals(eventData.getCode())) {
            AppLogger.log("AddMediaAppAlbumFragment", "onEvent EVENT_PUBLISH_CHANGE_SELECTED : " + eventData.getData(), null);
            String path = String.valueOf(eventData.getData());
            List<MediaEntity> entities = mAdapter.entities;
            if (entities != null) {
                for (int i = 0; i < entities.size(); i++) {
                    if (path.equals(entities.get(i).getPath())) {
                        mAdapter.toggleSelect(i, false);
                        return;
                    }
                }
            }
        } else if ("event_publish_exchange_position".equals(eventData.getCode())) {
            AppLogger.log("AddMediaAppAlbumFragment", "onEvent EVENT_PUBLISH_EXCHANGE_POSITION : " + eventData.getData(), null);
            Object data = eventData.getData();
            // The payload list becomes the selected paths, then the whole list is rebound.
            if (data instanceof  ArrayList) {
                originalSelectList = (ArrayList<String>) data;
                mAdapter.setSelectedPaths(originalSelectList);
                mAdapter.notifyDataSetChanged();
            }
        } else if ("event_publish_finish".equals(eventData.getCode())) {
            // Finish runs this class's finishActivitySafely, which may open the main screen first;
            // back calls the parent version directly and skips that step.
            finishActivitySafely();
        } else if ("event_publish_back".equals(eventData.getCode())){
            super.finishActivitySafely();
        }
    }

    public final void animateTranslationY(int startValue, int endValue) {
        // 正在动画中且当前位移不等于起始值时, 不执行新的动画
        if (isAnimating && binding.layoutDelete.getTranslationY() != startValue) {
            return;
        }

        // Example with a 120 px bar while isAnimating is set: after a completed show the offset is
        // 0, so a hide starting at 0 runs; after a completed hide the offset is 120, so another
        // hide starting at 0 is skipped.
        isAnimating = true;
        ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
        animator.setInterpolator(new FastOutLinearInInterpolator());
        animator.setDuration(160);
        animator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            binding.layoutDelete.setTranslationY(value);
        });

        // Made visible before the slide starts so the bar can be seen moving in from its hidden
        // position.
        binding.layoutDelete.setVisibility(View.VISIBLE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a slide that ends at a nonzero offset, the hidden position, makes the bar
                // invisible; a slide to 0 leaves it shown.
                if (endValue != 0) {
                    binding.layoutDelete.setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.start();
    }
}
