/*
 * Shows a five-column grid of BaseResEntity items, themes and other entries, without reordering.
 * Column spans come from OverseasSpanSizeLookup, and spacing comes from OverseasGridDecoration.
 * During onCreateView the adapter's selectedPosition is matched to the first of its selectedThemes
 * by key, before the adapter is attached. Non-VIP users see the buy-VIP bar and its backdrop.
 * onResume and onPause set PreviewViewModel.sortPageResumed, so the shared view model knows when
 * this page is in front.
 */
package com.renvizo.preview.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.base.activity.BaseActivity;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.SortOverseasAdapter;
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.viewmodel.PreviewViewModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

/** 特效二级界面 海外排序版本，不可排序 */
public class SortDeviceOverseasFragment extends Fragment {

    public View rootView;
    public RecyclerView recyclerView;
    public SortOverseasAdapter adapter;
    /**
     * The same list object is passed to SortOverseasAdapter, so index lookups here and in the
     * adapter refer to the same entries.
     */
    public final ArrayList<BaseResEntity> items = new ArrayList<>();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public static final int SORT_NONE = 0;
    public GridLayoutManager layoutManager;
    public LinearLayout buyVipLayout;
    public PreviewViewModel viewModel;
    private final Handler handler = new Handler();
    public View bottomBackView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
           // Kept so onResume and onPause can update sortPageResumed; it stays null when the host
           // is not a BaseActivity.
           viewModel = ((BaseActivity) activity).getViewModel(PreviewViewModel.class);
        }
        // On restore from saved state the fragment removes itself. commitAllowingStateLoss keeps
        // the commit from throwing after the host's state has been saved.
        if (savedInstanceState != null && isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.preview_fragment_sort_device_overseas, container, false);
        recyclerView = rootView.findViewById(R.id.rv);
        buyVipLayout = rootView.findViewById(R.id.layoutBuyVip);
        bottomBackView = rootView.findViewById(R.id.bottomBackView);
        getContext();
        if (isAdded()) {
            Context context = getContext();
            if (context != null) {
                adapter = new SortOverseasAdapter(context, items);
                adapter.setOnItemClickListener(new OverseasItemClickListener(this));
                layoutManager = new GridLayoutManager(context, 5);
                // The lookup decides how many of the 5 columns each entry spans, so entries that
                // are not themes can take wider rows.
                layoutManager.setSpanSizeLookup(new OverseasSpanSizeLookup(this));
                recyclerView.setLayoutManager(layoutManager);
                // 选中与首个已选主题 key 相同的条目
                int selectedIndex = -1;
                // Only the first selected theme counts. Entries that are not ThemeEntity, or have
                // a null key, are skipped. For example, with items [header, theme key "a", theme
                // key "b"] and a first selection keyed "b", selectedIndex becomes 2. With no match
                // it stays -1.
                if (adapter.selectedThemes.size() > 0) {
                    BaseResEntity selectedTheme = (ThemeEntity) adapter.selectedThemes.get(0);
                    for (int index = 0; index < adapter.items.size(); index++) {
                        if (adapter.items.get(index) instanceof ThemeEntity) {
                            BaseResEntity theme = (ThemeEntity) adapter.items.get(index);
                            if (theme.getKey() != null && theme.getKey().equals(selectedTheme.getKey())) {
                                selectedIndex = index;
                                break;
                            }
                        }
                    }
                    // Only the old and new rows are refreshed, and only when the selection
                    // actually moves; -1 means no row, so nothing is refreshed for it.
                    int oldIndex = adapter.selectedPosition;
                    if (oldIndex != selectedIndex) {
                        if (oldIndex >= 0) {
                            adapter.notifyItemChanged(oldIndex);
                        }
                        adapter.selectedPosition = selectedIndex;
                        if (selectedIndex >= 0) {
                            adapter.notifyItemChanged(selectedIndex);
                        }
                    }
                } else {
                    // With no selected themes, any existing highlight is cleared and that one row
                    // is refreshed.
                    int oldIndex = adapter.selectedPosition;
                    if (oldIndex >= 0) {
                        adapter.selectedPosition = -1;
                        adapter.notifyItemChanged(oldIndex);
                    }
                }
                recyclerView.setAdapter(adapter);
                int spaceH = DensityUtils.dpToPx(context, 10.6f);
                Resources res = context.getResources();
                float screenWidth = ScreenUtils2.getScreenWidth();
                // Same spacing formula as the sortable grid: (screen width - 2 x margin - 5 x item
                // width) / 20, with the float cast to int before dividing. For example, 1080, 40
                // and 160 give 10.
                int spaceV = (int) (screenWidth - res.getDimension(R.dimen.preview_sort_list_margin_h) * 2 - res.getDimension(R.dimen.preview_sort_item_width) * 5) / 20;
                recyclerView.addItemDecoration(
                        new OverseasGridDecoration(this, spaceH, spaceV));

            }
        }
        // VIP users get neither the buy-VIP bar nor its backdrop; everyone else sees both.
        if (TokenRequest.isVip()) {
            bottomBackView.setVisibility(View.GONE);
            buyVipLayout.setVisibility(View.GONE);
        } else {
            bottomBackView.setVisibility(View.VISIBLE);
            buyVipLayout.setVisibility(View.VISIBLE);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The list is at its top only when it cannot scroll up, and only then is the
                // parent's fling-down enabled.
                boolean top = !recyclerView.canScrollVertically(-1);
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof ThemesMoreFragment) {
                    ((ThemesMoreFragment) parentFragment).binding.secondLayout.setFlingDownEnable(top);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new OverseasItemTouchListener());
        buyVipLayout.setOnClickListener(new BuyVipClickListener(this));
        return rootView;
    }

    /**
     * Returns null when the view has not been built or the adapter's index falls outside items.
     * Otherwise it casts the entry to ThemeEntity, so the adapter's index must point at a theme.
     */
    public ThemeEntity getSelectedTheme() {
        if (adapter == null) {
            return null;
        }
        int index = adapter.getSelectedThemeIndex();
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return (ThemeEntity) items.get(index);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewModel != null) {
            // Cleared on pause and set again on resume, so sortPageResumed is true only while this
            // page is in the foreground.
            viewModel.sortPageResumed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel != null) {
            viewModel.sortPageResumed = true;
        }
    }


}
