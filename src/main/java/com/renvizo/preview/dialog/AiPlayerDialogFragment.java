/*
 * Builds the AI effect picker panel: a horizontal list, a remaining-uses line, and clear, confirm
 * and cancel controls, with texts chosen by type (1 for AI retouching, anything else for AI
 * effects). initView wires the views and the adapter, then calls loadGameplayList, whose results
 * go to GameplayListConsumer or GameplayErrorConsumer along with this fragment and the root view.
 * selectedIndex points into playerItems, and updateClearIcon shows whether it is set. Confirm and
 * cancel report through callback, and onDestroyView disposes the request and drops the adapter,
 * the data and the callback.
 */
package com.renvizo.preview.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.main.provider.GameplayErrorConsumer;
import com.renvizo.network.NetworkHolder;
import com.renvizo.preview.GameplayListConsumer;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.AiPlayerAdapter;
import com.renvizo.preview.bean.AiPlayerItem;
import com.renvizo.preview.darkroom.servcie.DarkRoomService;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AiPlayerDialogFragment extends BaseFragment{

    /**
     * Read from arg_type in onCreate. The value 1 selects the retouching texts and category id;
     * every other value selects the default ones.
     */
    public int type = 0;
    public static final int DEFAULT_VALUE = 0;
    public AiPlayerAdapter adapter;
    public String selectedKey; // 保存选中的key
    public int selectedIndex = -1; // 选中的索引，-1表示未选中
    public ImageView clearIcon; // 清空图标
    public int remainingCount = 10; // 剩余次数，默认为10
    public Disposable requestDisposable;
    public ArrayList<AiPlayerItem> playerItems; // 保存玩法列表数据

    /**
     * Declares no methods. callback must hold an ImportPhotoEditSelectionCallback, because both
     * button handlers cast it to that type.
     */
    public interface SelectionCallback {
    }

    public SelectionCallback callback;



    @Override
    public void initView(View mHomeView, LayoutInflater inflater) {
        TextView tvTitle = mHomeView.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(type == 1 ? "AI修图" : "AI玩法");
        }
        // ai玩法弹窗父布局
        mHomeView.setOnClickListener(new listeners.ClickListener12(8));
        // "添加"按钮点击事件
        View ivConfirm = mHomeView.findViewById(R.id.iv_confirm);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Fast repeat taps are ignored, but the click is still passed to the analytics
                // tracker in every case.
                if (!ClickUtils.isFastClick()) {
                    if (callback != null) {
                        // The bounds check covers a null list, an unset index (-1) and an index
                        // past the end. Both branches call onSelected with type alone.
                        if (playerItems != null && selectedIndex >= 0 && selectedIndex < playerItems.size()) {
                            // 读取选中玩法的key（结果未使用）
                            playerItems.get(selectedIndex).getKey();
                            ((ImportPhotoEditSelectionCallback) callback).onSelected(type);
                        } else {
                            // 没有有效选中项
                            ((ImportPhotoEditSelectionCallback) callback).onSelected(type);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // "取消"按钮点击事件
        View ivCancel = mHomeView.findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    if (callback != null) {
                        ImportPhotoEditSelectionCallback importCallback = (ImportPhotoEditSelectionCallback) callback;
                        // Cancel works on the fragment held by the callback: it clears isLoading,
                        // notifies eventListener if one is present, then calls
                        // onAiEffectConfirmed.
                        ImportPhotoEditDialogFragment fragment = importCallback.fragment;

                        // 重置AI功能状态
                        fragment.isLoading = false;
                        if(fragment.eventListener!= null){
                            fragment.eventListener.onAnimationStart();
                        }
                        fragment.onAiEffectConfirmed();

                    }

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 初始化清空功能
        clearIcon = mHomeView.findViewById(R.id.iv_clear);
        View llClear = mHomeView.findViewById(R.id.ll_clear);

        // 初始化清空图标状态（默认为未选中状态）
        updateClearIcon();
        // 设置清空按钮点击事件
        llClear.setOnClickListener(new FeedbackFlatMapper(this));


        //初始化RecyclerView+adapter
        RecyclerView recyclerView = mHomeView.findViewById(R.id.rv_ai_player_list);
        View gradientMask = mHomeView.findViewById(R.id.view_gradient_mask);
        Context context = getContext();


        // 设置 LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);


        // 设置数据
        ArrayList<AiPlayerItem> mData = new ArrayList<>();

        // The adapter starts with an empty list and NO_POSITION selected, so no item is
        // highlighted before data arrives.
        adapter = new AiPlayerAdapter(0);

        // 初始化为未选中
        adapter.selectedPosition = RecyclerView.NO_POSITION;
        adapter.items = mData;

        // 设置点击事件监听器
        adapter.setOnItemClickListener(new ResetOssCallback(this));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // 监听RecyclerView滚动事件，处理渐变遮罩
        recyclerView.addOnScrollListener(new UploadResultConsumer(gradientMask));

        // 初始化剩余次数显示
        updateRemainingCount(mHomeView);

        // 加载玩法列表数据
        loadGameplayList(mHomeView);
    }

    /**
     * 更新剩余次数显示
     */
    public void updateRemainingCount(View rootView) {
        // The text is the prefix, then remainingCount, then 次. For example, type 0 with the
        // default count of 10 gives AI生成剩余次数：10次. Nothing happens if the view has no count label.
        TextView tvRemainingCount = rootView.findViewById(R.id.tv_remaining_count);
        if (tvRemainingCount != null) {
            String prefix = type == 1 ? "AI修图剩余次数：" : "AI生成剩余次数：";
            tvRemainingCount.setText(AppLogger.LogMessageBuilder.of(prefix).append(remainingCount).append("次").toString());
        }
    }

    /**
     * 加载玩法列表数据
     */
    public void loadGameplayList(View rootView) {
        // 根据弹窗类型设置分类ID
        String classId = (type == 1) ? "43832354271133697" : "42242678561177601"; // type=1 为AI修图

        // The request runs on the io scheduler and its result is delivered on the main thread. The
        // Disposable is kept so that onDestroyView can cancel a request still in flight.
        requestDisposable = NetworkHolder.Holder.INSTANCE
                .create(DarkRoomService.class)
                .getGameplayList(classId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new GameplayListConsumer(this, rootView, 1),
                        new GameplayErrorConsumer(this, rootView, 3)
                );
    }

    /**
     * 显示空状态页面
     */
    public void showEmptyState(View rootView) {
        // 显示空页面提示文案
        TextView tvEmptyHint = rootView.findViewById(R.id.tv_empty_hint);
        // Each view is looked up and null-checked separately, and the clear and remaining-count
        // rows are hidden along with the list.
        if (tvEmptyHint != null) {
            String typeText = (type == 1) ? "AI修图" : "AI玩法";
            tvEmptyHint.setText("暂无" + typeText);
            tvEmptyHint.setVisibility(View.VISIBLE);
        }

        // 隐藏RecyclerView和底部按钮
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_ai_player_list);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        View llClear = rootView.findViewById(R.id.ll_clear);
        if (llClear != null) {
            llClear.setVisibility(View.GONE);
        }

        View llRemainingCount = rootView.findViewById(R.id.ll_remaining_count);
        if (llRemainingCount != null) {
            llRemainingCount.setVisibility(View.GONE);
        }
    }

    /**
     * 更新清空图标状态
     */
    public void updateClearIcon() {
        if (clearIcon == null)
            return;
        // Any non-negative index counts as selected; it is not checked against the list size here.
        if (selectedIndex >= 0) {
            // 选中状态
            clearIcon.setImageResource(R.drawable.preview_import_edit_ai_clear_icon_s);
        } else {
            // 未选中状态
            clearIcon.setImageResource(R.drawable.preview_import_edit_ai_clear_icon);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.preview_layout_ai_player;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, type stays 0 and selectedKey stays null.
            type = getArguments().getInt("arg_type", DEFAULT_VALUE);
            selectedKey = getArguments().getString("arg_selected_key");
        }
        // A non-null savedInstanceState means the system is restoring this fragment, and restoring
        // does not bring back fields such as callback. The fragment removes itself right away,
        // with state loss allowed.
        if (savedInstanceState != null) {
            // 系统销毁重建时关闭自身
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        AppLogger.Logger2.debug("AiPlayerDialogFragment", "onCreate");
    }

    @Override
    public void onDestroyView() {
        // Disposing the request stops a late response from reaching the consumers once the views
        // are gone. The adapter's listener and list are cleared before the adapter itself is
        // dropped.
        super.onDestroyView();
        // 清理网络请求
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            requestDisposable = null;
        }

        // 清理Adapter
        if (adapter != null) {
            adapter.itemClickListener = null;
            adapter.items = null;
            adapter = null;
        }

        // 清理数据
        if (playerItems != null) {
            playerItems = null;
        }

        // 清理引用
        clearIcon = null;
        callback = null;
    }
}
