/*
 * Shows deleted media entries in a three-column grid and lets the user pick entries to remove for
 * good or restore, each behind a confirmation dialog. initView binds the views, initData loads
 * every entry from the database through an Rx Single and then either attaches a RecycleViewAdapter
 * or shows the empty state, and initListener wires the toolbar, the delete and restore buttons and
 * three LiveDataBus channels. The select-all toggle feeds updateSelectionText and
 * updateDeletePanel, which slides the delete panel through animateDeletePanel; the shared
 * animating flag makes several click handlers return early while it is set. Delayed work goes
 * through three handlers that onDestroy empties, and finish always reports RESULT_OK.
 */
package com.renvizo.preview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.adapter.RecycleViewAdapter;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.widget.ScrollIndicatorView;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import listener.DismissClickListener;
import logging.ErrorLogger;
import logging.LogMessageBuilder;
import logging.Logger2;
import dialog.TipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/edit/RECYCLE")  //删除页
public class RecycleActivity extends BaseFullActivity {
    public static final int INITIAL_STATE = 0;
    private static final String TAG = "ClipOperateActivity";
    public RecyclerView recyclerView;
    public TextView clipNumText;
    public ImageView restoreIcon;
    public ImageView deleteIcon;
    public TextView manageText;
    public TextView selectAllText;
    public TextView selectNumText;
    public ViewGroup deleteLayout;
    public ImageView backIcon;
    public TextView cancelIcon;
    public TextView noDataText;
    /**
     * Selected count last passed to updateDeletePanel. Zero means the delete panel is out of view
     * and any positive value means it is shown, so exitManageMode animates it away only when this
     * is above zero.
     */
    public int panelOffset = INITIAL_STATE;
    /**
     * Set when a reload in onActivityResult finds entries; onPause only logs it.
     */
    public boolean dataChanged;
    /**
     * Turned on by animateDeletePanel; the manage, cancel and select-all handlers return without
     * acting while it is true.
     */
    public boolean animating;
    /**
     * True when every entry is selected. The select-all toggle flips it, and updateSelectionText
     * recomputes it from the count it receives.
     */
    public boolean allSelected;
    public RecycleViewAdapter adapter;

    /**
     * Null until the first database load emits; updateSelectionText, showEmptyState and the
     * position request handler test for that.
     */
    public ArrayList<MediaEntity> mediaList;

    /**
     * Carries the debounced scroll task; onDestroy empties all three handlers so no queued task
     * runs after the activity is gone.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler touchHandler = new Handler(Looper.getMainLooper());
    public final Handler postHandler = new Handler();
    public ScrollIndicatorView scrollIndicator;
    public PendingScrollTask pendingScroll;

    @Override
    public int getLayoutId() {
        return R.layout.preview_activity_recyle;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        // Three columns, matching the three item widths subtracted in the spacing calculation in
        // initData.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        clipNumText = findViewById(R.id.tvClipNum);
        restoreIcon = findViewById(R.id.tvRestore);
        manageText = findViewById(R.id.tvManager);
        selectAllText = findViewById(R.id.tvSelectAll);
        selectNumText = findViewById(R.id.tvSelectNum);
        deleteIcon = findViewById(R.id.tvDelete);
        deleteLayout = findViewById(R.id.layout_delete);
        backIcon = findViewById(R.id.iv_back);
        cancelIcon = findViewById(R.id.ivCancel);
        noDataText = findViewById(R.id.tvNoData);
        scrollIndicator = findViewById(R.id.scrollIndicator);

        // Any callbacks queued on touchHandler are dropped on press, release or cancel. Returning
        // false leaves the event unconsumed, so the text view's normal touch handling still runs.
        clipNumText.setOnTouchListener((v, event) -> {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchHandler.removeCallbacksAndMessages(null);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchHandler.removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
            return false;
        });

    }

    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        getIntent();

        // The emitter reads every stored entry into a fresh ArrayList and logs how long the read
        // took. Threading comes from SchedulerTransformer.transformer, and the result is handled
        // in the subscribe callback.
        Single
                .create((SingleOnSubscribe<ArrayList<MediaEntity>>) emitter -> {
                    long start = System.currentTimeMillis();
                    mediaList = new ArrayList<>(ResourceDataBase.DatabaseHolder.instance.getFitDao().loadAllList());
                    Logger2.debug(TAG, "initData loadAllList cost = " + (System.currentTimeMillis() - start) + " ms");
                    emitter.onSuccess(mediaList);
                })
                .compose(SchedulerTransformer.transformer)
                .subscribe(mediaEntityList -> {
                    mediaList = (ArrayList<MediaEntity>) mediaEntityList;

                    // An empty result leaves adapter null, which the manage and cancel handlers
                    // check before doing anything.
                    if (AppUtils.isEmptyList(mediaList)) {
                        showEmptyState();
                    } else {
                        adapter = new RecycleViewAdapter(this, mediaList);
                        adapter.selectionListener = new RecycleAdapterListener(this);
                        recyclerView.setAdapter(adapter);

                        // 绑定滚动位置指示器
                        scrollIndicator.bindRecyclerView(DensityUtils.dpToPx(this, 105.0F), recyclerView);

                        // InitialScrollTask runs 60 ms later on postHandler, after the adapter has
                        // been set in this same callback; onDestroy drops it if the activity goes
                        // first.
                        postHandler.postDelayed(new InitialScrollTask(this), 60L);

                        int spacing = DensityUtils.dpToPxInt(this, 8.0F);
                        Resources resources = getResources();
                        final int dimension = (int) getResources().getDimension(R.dimen.common_ui_padding_horizontal2);
                        // Splits the width left after the side padding and three items into six
                        // parts, one on each side of each column. For example, 1080 px minus 2 ×
                        // 40 padding minus 3 × 300 items leaves 100, and 100 / 6 gives 16 after
                        // integer division.
                        int columnWidth = (int) (ScreenUtils2.getScreenWidth() - dimension * 2 - resources.getDimension(R.dimen.preview_item_clip_size2) * 3.0F) / 6;
                        recyclerView.addItemDecoration(new SpacingItemDecoration(this, columnWidth, spacing));
                    }
                });
    }

    @Override
    public void initListener() {
        manageText.setOnClickListener(v -> {
            // Entering manage mode is refused while the panel animates or before the list has
            // loaded.
            if (animating) return;
            if (adapter == null) return;
            if (AppUtils.isEmptyList(mediaList)) {
                ToastUtils.show(R.string.common_tips_no_media, Toast.LENGTH_SHORT);
                return;
            }

            cancelIcon.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.GONE);
            manageText.setVisibility(View.INVISIBLE);
            selectAllText.setVisibility(View.VISIBLE);

            // Only the adapter switches into selection mode here; the delete panel stays hidden
            // until updateDeletePanel sees a selected count above zero.
            adapter.isSelectionMode = true;
            adapter.refreshSelection();
            selectNumText.setVisibility(View.VISIBLE);
            Logger2.trackEvent("settingPage_recent_delete_select");
        });

        cancelIcon.setOnClickListener(v -> {
            if (animating) return;
            if (adapter == null) return;
            exitManageMode();
        });

        selectAllText.setOnClickListener(v -> {
            cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("mTvSelectAll mIsAnimRunning = "), animating, TAG, null);
            if (animating) return;
            manageText.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.INVISIBLE);

            adapter.isSelectionMode = false;
            adapter.clearSelection();
            selectNumText.setVisibility(View.INVISIBLE);
            clipNumText.setVisibility(View.VISIBLE);
            updateSelectionText(0);
            adapter.refreshSelection();
        });

        backIcon.setOnClickListener(v -> finish());

        deleteIcon.setOnClickListener(v -> {
            int selectedCount = 0;
            // The selected count also fills the dialog title. Confirming hands off to
            // RecycleBinTask with false, while the restore button uses true.
            for (MediaEntity entity : mediaList) {
                if (entity.isSelected()) selectedCount++;
            }
            if(selectedCount == 0) return;
            TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
            builder.title = String.format(getString(R.string.preview_delete_clips), LogMessageBuilder.formatNumber(selectedCount, ""));
            builder.message = getString(R.string.preview_delete_clips_content);
            builder.cancelText = getString(R.string.common_cancel);
            builder.confirmText = getString(R.string.preview_confirm_delete_force);
            builder.cancelListener = new DismissClickListener(7);
            builder.confirmListener = new RecycleBinTask(this, false);
            builder.create(this).show();
            Logger2.trackEvent("settingPage_recent_delete_select_delete");
        });

        // 初始化文本显示
        updateSelectionText(0);

        // Debounces scroll requests. Each new position cancels the task still waiting and
        // schedules its own after 100 ms, so if positions 5 and then 9 arrive within 100 ms, only
        // 9 is scrolled to.
        LiveDataBus.Holder.instance.getChannel("scroll_to_preview_position").observe(this, value -> {
            Integer position = (Integer) value;
            if (position != null && recyclerView != null && adapter != null) {
                int targetPosition = position;

                if (pendingScroll != null) {
                    mainHandler.removeCallbacks(pendingScroll);
                }
                pendingScroll = new PendingScrollTask(this, targetPosition);
                mainHandler.postDelayed(pendingScroll, 100L);
            }
        });

        // Accepts either a bare Integer position or a Map with "position" and "mediaPath" entries.
        // When a path is given and found in mediaList, that entry's index wins over the supplied
        // position.
        LiveDataBus.Holder.instance.getChannel("get_item_position_info").observe(this, request -> {
            if (request != null && recyclerView != null && adapter != null) {
                try {
                    int position = -1;
                    String mediaPath = null;

                    // 处理Map类型的请求
                    if (request instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> requestMap = (Map<String, Object>) request;
                        Integer posObj = (Integer) requestMap.get("position");
                        mediaPath = (String) requestMap.get("mediaPath");

                        if (posObj != null) {
                            position = posObj;
                        }
                    }
                    // 处理Integer类型的请求
                    else if (request instanceof Integer) {
                        position = (Integer) request;
                    }

                    // 如果提供了mediaPath，优先使用它来查找位置
                    if (mediaPath != null) {
                        // 从原始mediaList中查找
                        int foundPosition = -1;
                        if (mediaList != null) {
                            for (int i = 0; i < mediaList.size(); i++) {
                                MediaEntity entity = mediaList.get(i);
                                if (entity != null && mediaPath.equals(entity.getPath())) {
                                    foundPosition = i;
                                    break;
                                }
                            }
                        }
                        // A path that matches no entry leaves the position taken from the map in
                        // place.
                        if (foundPosition >= 0) {
                            position = foundPosition;
                        }
                    }

                    // Out-of-range positions send no reply, including the -1 that remains when the
                    // request supplied neither a position nor a found path.
                    if (position >= 0 && position < mediaList.size()) {
                        // 先查找position+1的ViewHolder，找不到时再查找position
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position + 1);
                        if (viewHolder == null) {
                            viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                        }

                        View itemView = null;
                        if (viewHolder != null) {
                            itemView = viewHolder.itemView.findViewById(R.id.iv_icon);
                        }

                        // A reply goes out only when an attached holder with an iv_icon view is
                        // found; otherwise the requester hears nothing.
                        if (itemView != null) {
                            // 获取位置信息
                            int[] location = new int[2];
                            itemView.getLocationOnScreen(location);
                            int x = location[0];
                            int y = location[1];
                            int width = itemView.getWidth();
                            int height = itemView.getHeight();

                            // 发送位置信息回去
                            Map<String, Integer> response = new HashMap<>();
                            response.put("x", x);
                            response.put("y", y);
                            response.put("width", width);
                            response.put("height", height);

                            // The reply carries the icon's on-screen origin and size in pixels.
                            // postValue hands it to observers of the response channel on the main
                            // thread, not during this observer.
                            LiveDataBus.Holder.instance.getChannel("item_position_info_response").postValue(response);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a ClassCastException from a map value of another
                    // type, is logged and the request is dropped.
                    ErrorLogger.logError(e, new StringBuilder("Error handling position request: "), TAG, null);
                }
            }
        });

        selectAllText.setOnClickListener(v -> {

            // Marks or clears every adapter entity, then brings the adapter's order map in line
            // with that.
            allSelected = !allSelected;
            boolean selectAll = allSelected;
            List<MediaEntity> dataList = adapter.entities;
            for (MediaEntity entity : dataList) {
                entity.setSelected(selectAll);
            }
            // Numbering continues from the adapter's current count. With 5 entries and two already
            // numbered 1 and 2, the other three receive 3, 4 and 5, and entries with an empty path
            // receive none.
            int order = adapter.selectedCount;
            LinkedHashMap<String, Integer> selectedOrderMap = adapter.selectedPositions;
            if (selectAll) {
                adapter.selectedCount = dataList.size();
                // 为尚未编号的条目依次分配选中序号
                for (MediaEntity entity : dataList) {
                    if (AppUtils.isEmptyText(entity.getPath()) || selectedOrderMap.get(entity.getPath()) != null) {
                        continue;
                    }
                    order++;
                    selectedOrderMap.put(entity.getPath(), order);
                }
            } else {
                adapter.selectedCount = 0;
                selectedOrderMap.clear();
            }
            adapter.notifyItemRangeChanged(0, adapter.entities.size() + 1, Integer.valueOf(2));
            // Both calls use mediaList.size() as the full count. updateSelectionText therefore
            // sets allSelected back to the toggled value, and the panel slides in on select-all
            // and out on clear.
            updateSelectionText(allSelected ? mediaList.size() : 0);

            if (mediaList != null) {
                updateDeletePanel(this, allSelected ? mediaList.size() : 0);
            }
            Logger2.trackEvent("settingPage_recent_delete_select_all");
        });

        restoreIcon.setOnClickListener(view -> {
            int selectedCount = 0;
            // Counts selected entries the same way as delete; with none selected no restore dialog
            // opens.
            for (int i = mediaList.size() - 1; i >= 0; i--) {
                if (mediaList.get(i).isSelected()) {
                    selectedCount++;
                }
            }
            if(selectedCount != 0) {
                TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
                builder.title = getString(R.string.preview_restore);
                builder.message = getString(R.string.preview_restore_detail);
                builder.cancelText = getString(R.string.common_cancel);
                builder.confirmText = getString(R.string.common_permission_dialog_goto);
                builder.cancelListener = new DismissClickListener(8);
                builder.confirmListener = new RecycleBinTask(this, true);
                builder.create(this).show();
                Logger2.trackEvent("settingPage_recent_delete_select_restore");
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("onPause mDataChanged = "), dataChanged, TAG, null);
        // Sends an empty string on every pause, whether or not dataChanged is set.
        LiveDataBus.Holder.instance.getChannel("media_entity_changed").setValue("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending initial-scroll, debounced-scroll and touch callbacks so none of them runs
        // against destroyed views.
        touchHandler.removeCallbacksAndMessages(null);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        postHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("onConfigurationChanged newConfig:"), newConfig.orientation, TAG, null);
    }

    /**
     * Shows the no-data text in place of the grid and hides the manage button.
     */
    public void showEmptyState() {
        noDataText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        manageText.setVisibility(View.GONE);

        if (mediaList != null) {
            Logger2.info(TAG, "mDataList size = " + mediaList.size(), null);
        }

        // Leaves manage mode only when the visible cancel button shows it is active and the list
        // really is empty.
        if (cancelIcon.getVisibility() == View.VISIBLE && AppUtils.isEmptyList(mediaList)) {
            exitManageMode();
        }
    }

    /**
     * Restores the normal toolbar, clears the adapter's selection and puts allSelected and the
     * select-all label back to their starting state.
     */
    public void exitManageMode() {
        cancelIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        // The manage button returns only when there are entries left to manage.
        if (!AppUtils.isEmptyList(mediaList)) {
            manageText.setVisibility(View.VISIBLE);
        }
        selectAllText.setVisibility(View.GONE);
        adapter.isSelectionMode = false;
        adapter.clearSelection();
        adapter.refreshSelection();

        // Slides the panel away only if it was shown; panelOffset is then zeroed so the next
        // selection brings it back.
        if (panelOffset > 0) {
            animateDeletePanel(0, deleteLayout.getHeight());
        }
        panelOffset = 0;
        allSelected = false;
        clipNumText.setVisibility(View.VISIBLE);
        selectNumText.setVisibility(View.GONE);
        selectAllText.setText(getString(R.string.preview_all_selected));
    }

    /**
     * Animates an int from start to end over 160 ms and feeds each frame to
     * MenuHeightUpdateListener, with MenuAnimatorListener receiving the end value. Callers pass
     * (height, 0) to bring the panel in and (0, height) to take it out.
     */
    public void animateDeletePanel(int start, int end) {
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setInterpolator(new FastOutLinearInInterpolator());
        valueAnimator.setDuration(160L);
        valueAnimator.addUpdateListener(new MenuHeightUpdateListener(this));
        // The panel is made visible before the animation starts, so the first frame has a view to
        // move.
        deleteLayout.setVisibility(View.VISIBLE);
        valueAnimator.addListener(new MenuAnimatorListener(this, end));
        valueAnimator.start();
        // Sets the flag that makes the manage, cancel and select-all handlers return early.
        animating = true;
    }

    @Override
    public void finish() {
        // Every exit path reports RESULT_OK, including the back icon and the system back button.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Sends the back press through finish so it reports the same result.
        finish();
    }

    /**
     * Sets the counter text and the select-all label from count. With 10 entries, 0 shows the pick
     * prompt and the "all" label, 4 shows the formatted number 4, and 10 shows the all-selected
     * text and switches the label to unselect. An empty list with count 0 also counts as all
     * selected.
     */
    public void updateSelectionText(int count) {
        if (count == 0) {
            selectNumText.setText(getString(R.string.preview_pick_clips));
        } else {
            if (mediaList != null && mediaList.size() == count) {
                selectNumText.setText(getString(R.string.common_tips_all_selected));
            } else {
                selectNumText.setText(String.format(getString(R.string.preview_take_select_nums), count));
            }
        }

        // Update select all text
        if (mediaList != null && count == mediaList.size()) {
            allSelected = true;
            selectAllText.setText(getString(R.string.preview_all_selected_un));
        } else {
            allSelected = false;
            selectAllText.setText(getString(R.string.preview_all_selected));
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for a RESULT_OK reply to request code 18 that carries an Intent; the
        // Intent's contents are not read.
        if (resultCode == RESULT_OK && requestCode == 18) {

            if (data == null) {
                return;
            }

            //异步查询数据
            ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAllList().compose(SchedulerTransformer.transformer).subscribe(result -> {
                List<MediaEntity> fitPosDetailEntities = (List<MediaEntity>) result;

                // When nothing remains, the adapter's own list is emptied and redrawn before the
                // empty state is shown.
                if (AppUtils.isEmptyList(fitPosDetailEntities)) {
                    adapter.entities.clear();
                    adapter.notifyDataSetChanged();
                    showEmptyState();
                } else {
                    dataChanged = true;
                    // Replaces the contents of mediaList in place rather than assigning a new list
                    // to the field.
                    mediaList.clear();
                    mediaList.addAll(fitPosDetailEntities);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Shows the panel when the count leaves zero and hides it when it returns to zero, then stores
     * the count. For example, going from 0 to 1 slides it in, 1 to 3 changes only panelOffset, and
     * 3 to 0 slides it out.
     */
    public static void updateDeletePanel(RecycleActivity activity, int selectedCount) {
        int offset = activity.panelOffset;
        if (offset == 0 && selectedCount > 0) {
            activity.animateDeletePanel(activity.deleteLayout.getHeight(), 0);
        } else if (offset > 0 && selectedCount == 0) {
            activity.animateDeletePanel(0, activity.deleteLayout.getHeight());
        }
        activity.panelOffset = selectedCount;
    }
}
