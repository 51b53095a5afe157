/*
 * Shows a horizontal list of theme entries that a ThemesViewModel loads from the database, tracks
 * each entry's download state, and hands finished downloads to a PlayerController. onCreate reads
 * the arguments, and onViewCreated binds the views and configures the adapter and view model. It
 * then registers both observers and starts the database load. themeEntities is the same list
 * object the adapter renders, and keyPositionMap maps keys to indexes in it, so it must be rebuilt
 * after every change to that list. Download updates find their row through that map.
 * onSelectEventListener is notified on selection changes, on empty results and on the first
 * non-empty load.
 */
package com.renvizo.preview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.ThemesListAdapter;
import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.BorderLoadHelper;
import com.renvizo.preview.viewmodel.ThemesViewModel;
import com.renvizo.preview.widget.CustomRecycleView;
import logging.Logger;
import controller.PlayerController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能说明：滤镜加载简约版
 */
public class SimpleThemesResourceFragment extends Fragment implements ThemesListAdapter.ThemeItemListener {
    private static final String TAG = "SimpleThemesResourceFragment";
    /**
     * Created in onViewCreated and null before it, which is why the public methods check it first.
     */
    public ThemesListAdapter adapter;
    public ThemesViewModel viewModel;
    public CustomRecycleView recyclerView;
    public CommonLoadingView loadingView;
    public TextView emptyHintView;
    public OnSelectEventListener onSelectEventListener;

    /**
     * Handed to adapter.themes by reference, so it is only cleared and refilled, never reassigned;
     * any change here is what the adapter draws after its next notify.
     */
    public final ArrayList<ThemeEntity> themeEntities = new ArrayList<>();
    /**
     * Key to index in themeEntities, valid only right after rebuildKeyPositionMap; entries with a
     * null key are left out, and a repeated key keeps its last index.
     */
    public final HashMap<String, Integer> keyPositionMap = new HashMap<String, Integer>();

    /**
     * If this is null when a download finishes, no theme is switched and an error is logged
     * instead.
     */
    public PlayerController themeContextProvider;

    public boolean isNewUser = true;
    public boolean isPictureMode = true;
    public static final int DEFAULT_INDEX = 0;

    public String selectedKey;
    public ThemeEntity pendingTheme;

    /**
     * Registered with observeForever, so it is bound to no lifecycle and must be removed in
     * onDestroyView, or it keeps touching the adapter after the view is gone.
     */
    public final Observer<ThemeDownloadBean> themeDownloadObserver = new Observer<ThemeDownloadBean>() {
        @Override
        public void onChanged(ThemeDownloadBean data) {
            handleThemeResUpdate(data);
        }
    };

    public interface OnSelectEventListener{
        void onSelectEvent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags keep their default of true.
        if (getArguments() != null) {
            isNewUser = getArguments().getBoolean("arg_new_user", true);
            isPictureMode = getArguments().getBoolean("arg_picture_mode", true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_fragment_simple_themes, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(viewModel != null){
            viewModel.downloadLiveData.removeObserver(themeDownloadObserver);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //控件绑定
        recyclerView = view.findViewById(R.id.preview_rv_themes);
        loadingView = view.findViewById(R.id.loadingView);
        emptyHintView = view.findViewById(R.id.tv_empty_hint);

        // Stays visible until the first list emission hides it; its visibility also marks whether
        // the first load has arrived.
        loadingView.startLoading();

        //设置RecyclerView布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //去除切换动效，避免Item闪动
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        //适配器
        adapter = new ThemesListAdapter(requireContext(), 0, false);
        adapter.gridMode = true;// 开启网格模式
        adapter.setOnItemClickListener(this);

        //设置分割线
        recyclerView.addItemDecoration(new SimpleThemesItemDecoration());

        adapter.themes = themeEntities;
        recyclerView.setAdapter(adapter);

        // Scoped to the fragment, not its view, so a recreated view gets the same view model; the
        // flags below are therefore reassigned on each view creation.
        viewModel = ViewModelProviders.of(this).get(ThemesViewModel.class);
        //设置是否需要启用边框适配功能
        boolean enableBorderFit = viewModel.enableBorderFit = isPictureMode;
        BorderLoadHelper borderLoadHelper = viewModel.borderLoadHelper;
        // With no helper, only the view model flag carries the picture-mode setting.
        if (borderLoadHelper != null) {
            borderLoadHelper.enableBorderFit = enableBorderFit;
        }

        // 设置是否启用热门资源功能
        viewModel.frequentUseEnabled = isNewUser;

        // 不使用设备列表
        viewModel.useDeviceList = false;

        // 监听滤镜的下载进度
        viewModel.downloadLiveData.observeForever(themeDownloadObserver);


        // 监听加载过程回调
        viewModel.themeListLiveData.observe(getViewLifecycleOwner(), data -> {
            // Cleared and refilled in place so the adapter keeps the same list reference.
            themeEntities.clear();
            if (data != null) {
                themeEntities.addAll(data);
            }
            if (themeEntities.isEmpty()) {
                // 数据为空，显示空白提示
                setEmptyState(true);
                adapter.notifyDataSetChanged();
                // Rebuilt here too, so an empty list leaves an empty map and later download
                // updates for old keys are dropped.
                rebuildKeyPositionMap();
                // 隐藏loadingView
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                // 数据不为空，隐藏空白提示
                setEmptyState(false);

                // 列表已整体替换，全量刷新
                adapter.notifyDataSetChanged();

                rebuildKeyPositionMap();//构建滤镜 Key -> Position 的映射,通过 key 可以快速查出 position,而不需要遍历 themeEntities

                // 隐藏loadingView并执行setOnSelectEventListener回调
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                    if (onSelectEventListener != null) {
                        onSelectEventListener.onSelectEvent();
                    }
                }
            }
        });

        // 加载主题列表数据
        viewModel.loadThemeListFromDb();
    }

    /**
     * 设置回调事件
     * @param onSelectEventListener 接口类
     */
    public void setOnSelectEventListener(OnSelectEventListener onSelectEventListener) {
        this.onSelectEventListener = onSelectEventListener;
    }

    @Override
    public void onItemClick(int position, int flag) {
        // 非法位置
        if (position < 0) {
            Logger.error(TAG, "position = " + position + " illegal", null);
            return;
        }

        // Out-of-range positions past the end are ignored without logging, unlike negative ones.
        if (position >= themeEntities.size()) {
            return;
        }

        ThemeEntity theme = themeEntities.get(position);
        // The adapter's stored state for this key decides the path: state 1 (downloading) skips
        // the VIP check, the red-dot update and a new load.
        int state = adapter.getItemState(theme.key).state;

        // ------------------ 下载中状态 ------------------
        if (state == 1) {
            adapter.setSelectedPosition(position);

            // 通知外部
            if (onSelectEventListener != null) {
                onSelectEventListener.onSelectEvent();
            }

            // 刷新该 item 的 UI 状态
            adapter.updateState(1, position, theme.key);
            return;
        }

        // ------------------ VIP 判断 ------------------
        // 会员滤镜非会员无法点击
        if (theme.needVip()) {
            if (!TokenRequest.isVip()) {
                Logger.info(TAG, "\u9700\u8981 VIP \u6743\u9650: " + theme.name);
                return;
            }
        }

        // ------------------ 处理小红点"新" 的已读状态 ------------------
        if (theme.isEnableRedDotForAllFilterPage()) {

            // The click time is kept on the entity, written to the database and broadcast on the
            // bus, so other pages holding this entity can refresh their red dots.
            theme.mLastClickTime = System.currentTimeMillis();

            // 更新数据库
            ResourceDataBase.DatabaseHolder.instance.getThemeDao().updateLastClickTime(theme.mLastClickTime, theme.key);
            // 发送事件，触发UI刷新
            LiveDataBus.Holder.INSTANCE.with("filter_red_dot_changed").postValue(theme);
            Logger.info(TAG, "markThemeApplied: \u8bb0\u5f55\u5bfc\u5165\u7f16\u8f91\u9875\u6ee4\u955c NEW \u5df2\u8bfb, key=" + theme.key);
        }

        // ------------------ 下载滤镜资源 ------------------
        adapter.setSelectedPosition(position);

        if (onSelectEventListener != null) {
            onSelectEventListener.onSelectEvent();
        }

        int flags = 0;
        boolean defaultTheme = false;
        boolean setAsDefault = false;
        // Not a default theme and no flags; the same false value is passed for two parameters.
        viewModel.loadThemeRes(theme, defaultTheme, flags, setAsDefault, setAsDefault, 2);
        Logger.info(TAG, "\u70b9\u51fb\u6ee4\u955c: " + theme.name);
    }

    @Override
    public void onFilterClick(int position) {
        Logger.info(TAG, "\u91cd\u590d\u70b9\u51fb\u6ee4\u955c: position=" + position);
    }

    @Override
    public void onItemLongClick(int position, int flag) {
        Logger.info(TAG, "\u957f\u6309\u6ee4\u955c: position=" + position);
    }

    /**
     * 根据 key 和 position 刷新单个 item 的下载状态
     */
    private void handleThemeResUpdate(ThemeDownloadBean data) {
        final String key = data.mKey;
        // Positions come from keyPositionMap, which is rebuilt whenever a list arrives.
        // Downloads for keys not in the current list are dropped.
        Integer pos = keyPositionMap.get(key);
        // Happens when the list was reloaded or emptied after the download started, since
        // positions only come from the current map.
        if (pos == null) {
            Logger.warn(TAG, "handleThemeResUpdate: key=" + key + " \u4e0d\u5728 mPosMap \u4e2d\uff0c\u5ffd\u7565", null);
            return;
        }

        int position = pos;

        // Only status 2 may switch the theme; statuses 0 and 1 just refresh the row, and other
        // values are ignored.
        switch (data.mDownloadStatus) {
            case 0:
                Logger.info(TAG, "\u6ee4\u955c\u672a\u4e0b\u8f7d: pos = " + position);
                adapter.updateState(0, position, key);
                break;

            case 1:
                Logger.info(TAG, "\u6ee4\u955c\u4e0b\u8f7d\u4e2d: pos = " + position);
                adapter.updateState(1, position, key);
                break;

            case 2:
                Logger.info(TAG, "\u6ee4\u955c\u4e0b\u8f7d\u5b8c\u6210: pos = " + position + ", key=" + key);

                ThemeEntity theme = null;
                if (position >= 0 && position < themeEntities.size()) {
                    theme = themeEntities.get(position);
                }

                // Equivalent to !isNewUser || hasUpdate || provider.shouldApplyTheme(). For
                // example, with isNewUser true, no update and a null provider it is false: the
                // theme is not switched, but the row still moves to state 2.
                boolean needUpdate = !(isNewUser && !data.hasUpdate())
                        || (themeContextProvider != null && themeContextProvider.shouldApplyTheme());
                Logger.info(
                        TAG,
                        "handleThemeResUpdate: needUpdate=" + needUpdate + ", mSwitchThemeEvent=" + (data.mSwitchThemeEvent != null) + ", mThemeContextProvider=" + (themeContextProvider != null));
                if (needUpdate && data.mSwitchThemeEvent != null) {  // 直接在event中设置downloadBean
                    // The event must carry the download bean before switchTheme receives it.
                    data.mSwitchThemeEvent.downloadBean = data;

                    if (themeContextProvider != null) {
                        // Failures are caught so the row's state update below still runs.
                        try {
                            themeContextProvider.switchTheme(data.mSwitchThemeEvent);
                        } catch (Exception e) {
                            Logger.error(TAG, "applyTheme \u5f02\u5e38\uff0c\u6ee4\u955c\u6570\u636e\u53ef\u80fd\u635f\u574f: key=" + key, e);
                        }
                    } else {
                        Logger.error(TAG, "handleThemeResUpdate: mThemeContextProvider \u4e3a null\uff0c\u65e0\u6cd5\u5e94\u7528\u6ee4\u955c\uff01", null);
                    }

                }

                // Runs whether or not the theme was switched, so the row always shows the finished
                // state.
                adapter.updateState(
                        2, position,
                        key);
                break;

            default:
                break;
        }
    }

    /**
     * 清空当前选中状态，恢复 adapter 为未选择状态
     */
    public void clearSelection() {
        if (adapter != null) {
            // Both highlight and selection are reset; the listener is told only when the adapter
            // exists.
            adapter.highlightedPosition = -1;
            adapter.setSelectedPosition(-1);
            if (onSelectEventListener != null) {
                onSelectEventListener.onSelectEvent();
            }
        }
    }

    /**
     * Shows the filter of key as selected (picked outside this list, by the import editor): a filter
     * the list lacks is inserted at its sorted place; with no entity to insert, nothing is selected.
     */
    public void updateSelectionByKey(String key, ThemeEntity filterEntity) {
        // Before onViewCreated this is a no-op.
        if (adapter == null) {
            return;
        }
        Integer position = keyPositionMap.get(key);
        // The new entity goes into the shared list without its own notify; setSelectedPosition
        // below does a full refresh that shows it.
        if (position == null && filterEntity != null) {
            position = findInsertPosition(filterEntity);
            themeEntities.add(position, filterEntity);
            rebuildKeyPositionMap();
        }
        // An unknown key with no entity to insert clears the selection instead of keeping a stale
        // one.
        if (position == null) {
            clearSelection();
            return;
        }
        setSelectedPosition(position);
        scrollToPosition(position, true);
        if (onSelectEventListener != null) {
            onSelectEventListener.onSelectEvent();
        }
    }

    /**
     * 根据 themeEntities 中的 mPosition，在列表中寻找新元素应该插入的 index，保证列表按 position 升序排列
     *
     * @param theme 待插入的滤镜
     * @return 新元素应插入的位置 index
     */
    public int findInsertPosition(ThemeEntity theme) {
        // Linear scan for the first entry with a strictly greater mPosition, so equal values land
        // after the existing ones. For example, with mPosition values 1,3,3,5, a new entry with 3
        // returns index 3; an empty list returns 0.
        for (int i = 0; i < themeEntities.size(); i++) {
            ThemeEntity current = themeEntities.get(i);
            if (current.mPosition > theme.mPosition) {
                return i;
            }
        }
        return themeEntities.size();
    }


    public void rebuildKeyPositionMap() {
        // Cleared first so keys of removed entries do not keep stale indexes.
        keyPositionMap.clear();
        for (int i = 0; i < themeEntities.size(); i++) {
            String key = themeEntities.get(i).key;
            if (key != null) {
                keyPositionMap.put(key, i);
            }
        }
    }


    public void setSelectedPosition(int pos){
        if(adapter == null) return;
        // Sets the field directly and redraws every row, unlike adapter.setSelectedPosition used
        // by the click handlers.
        adapter.selectedPosition = pos;
        adapter.notifyDataSetChanged();
    }

    public void scrollToPosition(int code, boolean smooth){
        if(recyclerView == null) return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if(!(lm instanceof LinearLayoutManager)) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) lm;

        // Posted so the measurement and the view lookup run after the pending layout pass,
        // including one caused by a just-inserted item.
        recyclerView.post(() -> {
            // 必须在 post 内部获取 RecyclerView 实际宽度
            int recyclerViewWidth = recyclerView.getWidth();
            // No retry is scheduled, so a scroll requested before the first layout is simply lost.
            if (recyclerViewWidth == 0) {
                // 宽度为 0 说明布局还没测量完毕，直接返回
                return;
            }

            // 查找目标 View
            View targetView = layoutManager.findViewByPosition(code);

            if (targetView != null) {
                // ItemView 已经在屏幕内，滚动使其居中
                int spaceDiff = targetView.getLeft() + targetView.getWidth() / 2 - recyclerViewWidth / 2;

                if (smooth) {
                    recyclerView.smoothScrollBy(spaceDiff, 0);
                } else {
                    recyclerView.scrollBy(spaceDiff, 0);
                }

            } else {
                // ItemView 不在屏幕内，只能进行大致的滚动
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // 只有当目标位置确实不在当前可视范围时，才执行滚动
                if (code < firstVisible || code > lastVisible) {
                    // A plain jump that only brings the item into view; it is not centred, and the
                    // smooth flag is ignored on this path.
                    recyclerView.scrollToPosition(code);
                }
            }
        });
    }

    /**
     * Toggles the hint and the list as opposites.
     */
    public void setEmptyState(boolean isEmpty) {
        if (emptyHintView != null) {
            emptyHintView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        // Each empty call notifies the listener, so repeated empty emissions notify it repeatedly.
        if (isEmpty) {
            // 空白状态时同样回调外部
            if (onSelectEventListener != null) {
                onSelectEventListener.onSelectEvent();
            }
        }
    }
}
