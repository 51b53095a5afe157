package com.renvizo.preview.dialog;

import android.animation.Animator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.widget.VideoTransitionParamView;

import controller.PlayerController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base of the effect bottom panels: a bottom sheet with a tab strip (tabBar) over a pager of border
 * lists (listView holds both), and a transition view shown in place of the list. setTabData builds
 * the tabs: the subclass's leading tabs (addThemeTab), the enabled border types, its trailing tabs
 * (addTransitionTab); special tabs get the subclass's page (createTabFragment), the others a border
 * list whose clicks go to onBorderSelected. It also holds the panel's running animation, which
 * AnimatorEndClearListener clears when it ends.
 */
public class PreviewEffectBottomFragment extends BottomSheetDialogFragment {

    /** Where a tab stands in the strip; itemMap holds one per tab key. */
    public static final class TabEntry {
        public final int position;
        public final FitTypeEntity type;

        public TabEntry(int position, FitTypeEntity type) {
            this.position = position;
            this.type = type;
        }
    }

    /** What the panel reports to its host. */
    public interface EffectListener {
        void onBorderApplied(BorderEntity entity, FittingConfig fittingConfig);

        void onTransitionShown();

        /** A collage border was clicked; the listener runs onConfirmed to go on with the selection. */
        void onCollageBorderClick(BorderEntity entity, Runnable onConfirmed);

        void onCollageBorderSelected(BorderEntity entity);

        void onApplyCollageBorder(BorderEntity entity, FittingConfig fittingConfig);

        void onCollageReselect();

        void onCollageClick();
    }

    public Animator currentAnimator;
    /** 0 picture, 1 and 3 the other edit modes (as PhotoEditDialogFragment.editMode). */
    public int mode;
    public ArrayList<FitTypeEntity> tabs = new ArrayList<>();
    /** Borders of each tab, by the tab's id. */
    public final HashMap<String, List<BorderEntity>> borderMap = new HashMap<>();
    public final LinkedHashMap<String, TabEntry> itemMap = new LinkedHashMap<>();
    /** Ids of borders to apply once their page shows. */
    public final HashSet<String> autoApplyKeys = new HashSet<>();
    public TabLayout tabBar;
    public ViewPager2 viewPager;
    public View listView;
    public VideoTransitionParamView transitionView;
    public EffectListener effectListener;
    public PlayerController themeHost;
    public MediaEffectInfo currentEffect;
    /** Key of the border selected in the panel. */
    public String selectedKey;
    public boolean effectModified;
    public FragmentStateAdapter pagerAdapter;
    public TabLayoutMediator tabMediator;
    public List<FitTypeEntity> typeData;
    public List<BorderEntity> borderData;
    /** Pager item ids of the current tabs; each setTabData gives its tabs new ids. */
    private final ArrayList<Long> tabItemIds = new ArrayList<>();
    private long nextTabItemId;

    /** The colour-walk tab: a no-fit border there asks for a reselect, and cloud video refuses it. */
    public static boolean isSpecialEntity(@Nullable FitTypeEntity type) {
        return type != null && "colorwalk".equals(type.getKey());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        tabBar = new TabLayout(requireContext());
        tabBar.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = new ViewPager2(requireContext());
        list.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = list;
        transitionView = new VideoTransitionParamView(requireContext());
        transitionView.setVisibility(View.GONE);
        root.addView(list);
        root.addView(transitionView);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagerAdapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                FitTypeEntity type = tabs.get(position);
                if (isSpecialTab(type)) {
                    return createTabFragment(type);
                }
                List<BorderEntity> borders = borderMap.get(type.getId());
                PhotoEditDialogFragment.OnItemClickListener listener = new PhotoEditDialogFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(BorderEntity entity, int index) {
                        onBorderSelected(entity, index, type, false);
                    }
                };
                return PhotoEditDialogFragment.EditItemListFragment.newInstance(
                        borders == null ? new ArrayList<>() : borders, -1, listener, position, true);
            }

            @Override
            public int getItemCount() {
                return tabs.size();
            }

            @Override
            public long getItemId(int position) {
                return tabItemIds.get(position);
            }

            @Override
            public boolean containsItem(long itemId) {
                return tabItemIds.contains(itemId);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabMediator = new TabLayoutMediator(tabBar, viewPager, (tab, position) -> tab.setText(getTabName(tabs.get(position))));
        tabMediator.attach();
        if (typeData != null) {
            setTabData(typeData, borderData);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tabMediator != null) {
            tabMediator.detach();
        }
        tabMediator = null;
        pagerAdapter = null;
        tabBar = null;
        viewPager = null;
        listView = null;
        transitionView = null;
    }

    /** Builds the tabs from the border types and their borders (grouped by type id). */
    public void setTabData(List<FitTypeEntity> types, List<BorderEntity> borders) {
        typeData = types;
        borderData = borders;
        ArrayList<FitTypeEntity> built = new ArrayList<>();
        addThemeTab(built);
        if (types != null) {
            for (FitTypeEntity type : types) {
                if (isTabEnabled(type)) {
                    built.add(type);
                }
            }
        }
        addTransitionTab(built);
        borderMap.clear();
        if (borders != null) {
            for (BorderEntity border : borders) {
                String typeId = border.getTypeId();
                if (typeId == null) {
                    continue;
                }
                List<BorderEntity> group = borderMap.get(typeId);
                if (group == null) {
                    group = new ArrayList<>();
                    borderMap.put(typeId, group);
                }
                group.add(border);
            }
        }
        tabs = built;
        itemMap.clear();
        tabItemIds.clear();
        for (int i = 0; i < tabs.size(); i++) {
            FitTypeEntity type = tabs.get(i);
            String key = type.getKey() != null ? type.getKey() : type.getId();
            itemMap.put(key, new TabEntry(i, type));
            tabItemIds.add(nextTabItemId++);
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            int first = getFirstEditableIndex();
            if (first >= 0 && first < tabs.size()) {
                viewPager.setCurrentItem(first, false);
            }
            showTabContent();
            autoApplyPendingFitting();
        }
    }

    public void addThemeTab(ArrayList data) {
    }

    public void addTransitionTab(ArrayList data) {
    }

    /** Tabs built by the subclass rather than from border groups. */
    public boolean isSpecialTab(FitTypeEntity entity) {
        return false;
    }

    public boolean isTabEnabled(FitTypeEntity entity) {
        return true;
    }

    public boolean isTabLocked(FitTypeEntity entity) {
        return false;
    }

    public boolean isLockedKey(String key) {
        return false;
    }

    /** The tip a locked tab shows; null is none. */
    public String getUnsupportedTip(FitTypeEntity entity) {
        return null;
    }

    public boolean isAiPostEditLocked(@Nullable FitTypeEntity entity) {
        return false;
    }

    public void showTransitionTab(FitTypeEntity entity) {
    }

    /** Delete on a tab: the subclass undoes what the tab applied. */
    public void deleteThemeTab(FitTypeEntity entity) {
    }

    public void onEffectInfoUpdated(MediaEffectInfo info) {
    }

    public Fragment createTabFragment(FitTypeEntity entity) {
        return new Fragment();
    }

    /** True when the subclass applied the border itself. */
    public boolean applyBorderConfig(@NonNull BorderEntity entity, @NonNull FittingConfig fittingConfig, @NonNull Runnable markApplied) {
        return false;
    }

    public boolean isCurrentCollageTab(@NonNull FitTypeEntity tabEntity) {
        return false;
    }

    /** True when the subclass handled a click on the border. */
    public boolean handleCollageBorder(@NonNull BorderEntity border) {
        return false;
    }

    public void refreshThemeFragment(Fragment fragment) {
    }

    public boolean hasThemeSelection(Fragment fragment) {
        return false;
    }

    public boolean hasThemeSelectionInList(Fragment fragment) {
        return false;
    }

    /** Runs once the tabs are built. */
    public void autoApplyPendingFitting() {
        refreshTabs();
    }

    public void showTabContent() {
    }

    /** The first tab built from a border group. */
    public int getFirstEditableIndex() {
        for (int i = 0; i < tabs.size(); i++) {
            if (!isSpecialTab(tabs.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /** Index of the tab with this key, or -1. */
    public int findTabIndex(String entranceKey) {
        for (int i = 0; i < tabs.size(); i++) {
            if (TextUtils.equals(tabs.get(i).getKey(), entranceKey)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the tab with this type id, or -1. */
    public int findTypeIndex(String typeId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (TextUtils.equals(tabs.get(i).getId(), typeId)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the tab holding the border with this key, or -1. */
    public int findKeyIndex(String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        for (int i = 0; i < tabs.size(); i++) {
            List<BorderEntity> borders = borderMap.get(tabs.get(i).getId());
            if (borders == null) {
                continue;
            }
            for (BorderEntity border : borders) {
                if (key.equals(border.getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The border key the current effect applies: its collage, else its first fitting. */
    @Nullable
    public String getResourceKey() {
        if (currentEffect == null) {
            return null;
        }
        if (currentEffect.mCollageInfo != null) {
            return currentEffect.mCollageInfo.resourceKey;
        }
        if (currentEffect.mFittingConfigMap != null) {
            for (FittingConfig config : currentEffect.mFittingConfigMap.values()) {
                if (config != null && !TextUtils.isEmpty(config.getResKey())) {
                    return config.getResKey();
                }
            }
        }
        return null;
    }

    public String getTabName(FitTypeEntity entity) {
        return TextUtils.isEmpty(entity.getName()) ? entity.getKey() : entity.getName();
    }

    /** The page shown for a tab, once the pager made it. */
    public Fragment getFragment(int index) {
        if (pagerAdapter == null || index < 0 || index >= pagerAdapter.getItemCount() || !isAdded()) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag("f" + pagerAdapter.getItemId(index));
    }

    /** The strip index of the tab at this position, or -1. */
    public int getTabEntry(int position) {
        return position >= 0 && position < tabs.size() ? position : -1;
    }

    /** Whether the tab's view lies wholly inside the strip's scrolled window. */
    public boolean isTabVisible(int index) {
        if (tabBar == null || index < 0 || tabBar.getChildCount() == 0) {
            return false;
        }
        ViewGroup strip = (ViewGroup) tabBar.getChildAt(0);
        View tabView = strip.getChildAt(index);
        if (tabView == null) {
            return false;
        }
        int left = tabBar.getScrollX();
        return tabView.getLeft() >= left && tabView.getRight() <= left + tabBar.getWidth();
    }

    public void scrollToTab(int index) {
        if (viewPager != null && index >= 0 && index < tabs.size()) {
            viewPager.setCurrentItem(index, false);
        }
        if (tabBar != null && index >= 0 && index < tabBar.getTabCount()) {
            tabBar.setScrollPosition(index, 0f, false);
        }
    }

    /** Redraws each tab's title and lock state. */
    public void refreshTabs() {
        if (tabBar == null) {
            return;
        }
        for (int i = 0; i < tabBar.getTabCount() && i < tabs.size(); i++) {
            TabLayout.Tab tab = tabBar.getTabAt(i);
            if (tab != null) {
                tab.setText(getTabName(tabs.get(i)));
            }
        }
        updateTabState();
    }

    /** Dims locked tabs. */
    public void updateTabState() {
        if (tabBar == null) {
            return;
        }
        for (int i = 0; i < tabBar.getTabCount() && i < tabs.size(); i++) {
            TabLayout.Tab tab = tabBar.getTabAt(i);
            if (tab != null) {
                tab.view.setAlpha(isTabLocked(tabs.get(i)) ? 0.4f : 1f);
            }
        }
    }

    public void setEffectModified(boolean modified) {
        effectModified = modified;
    }

    public void resetState() {
        selectedKey = null;
    }

    public void selectKey(String key) {
        selectedKey = key;
    }

    /** Puts the lists back on what the effect applies, after a refused selection. */
    public void restoreSelection(MediaEffectInfo info) {
        selectedKey = null;
        onEffectInfoUpdated(info);
        updateTabState();
    }

    /** Applies a border picked in a list: the subclass may take it, else it goes to the effect and the host. */
    public void onBorderSelected(BorderEntity entity, int position, FitTypeEntity type, boolean dashPlaySpecial) {
        if (entity == null || handleCollageBorder(entity)) {
            return;
        }
        selectedKey = entity.getKey();
        FittingConfig fittingConfig = new FittingConfig();
        fittingConfig.setBorderEntity(entity);
        fittingConfig.setDependsConfig(entity.getDependsConfig());
        fittingConfig.setResKey(entity.getKey());
        fittingConfig.setTypeId(entity.getTypeId());
        fittingConfig.setFitTypeEntity(type);
        if (!applyBorderConfig(entity, fittingConfig, () -> autoApplyKeys.remove(entity.getId()))) {
            if (currentEffect != null && entity.getTypeId() != null) {
                if (currentEffect.mFittingConfigMap == null) {
                    currentEffect.mFittingConfigMap = new HashMap<>();
                }
                currentEffect.mFittingConfigMap.put(entity.getTypeId(), fittingConfig);
            }
            if (effectListener != null) {
                effectListener.onBorderApplied(entity, fittingConfig);
            }
        }
        setEffectModified(true);
        updateTabState();
    }
}
