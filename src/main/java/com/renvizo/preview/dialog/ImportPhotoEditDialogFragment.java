/*
 * Extends the photo edit dialog for imported photos with a Theme (filter) tab and, in edit modes 0
 * and 3, three placeholder tabs for AI play, AI retouch and video transitions. The base dialog
 * calls the overridden hooks to build the tab list, create each page fragment, decide which tabs
 * are hidden, locked or given a tooltip, and react to clicks. Choosing an AI tab embeds an
 * AiPlayerDialogFragment in a sub-menu. The video-transition tab loads a transition list in the
 * background and cross-fades its parameter panel in. isEditLocked, set through updateTabLockState,
 * decides which tabs are dimmed and which the pager must leave while locked.
 */
package com.renvizo.preview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvizo.base.dialog.TransitionLoadHandler;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.preview.LoadErrorHandler;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.ThemesListAdapter;
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.fragment.SimpleThemesResourceFragment;
import com.renvizo.preview.service.ThemeService;
import com.renvizo.preview.utils.border.FittingConfig;
import com.sensetime.login.KLoginUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

/**
 * 导入后的图片编辑弹框
 */
public class ImportPhotoEditDialogFragment extends PhotoEditDialogFragment {
    /**
     * Handle of the pending transition-list request; it is replaced on each video-transition click
     * and disposed in onDestroy.
     */
    public Disposable transitionDisposable;
    public static final int DEFAULT_POSITION = 0;
    /**
     * Cached theme key that becomes the theme page's selection when that page is created. The
     * Theme tab's delete clears it together with selectedTheme.
     */
    public String selectedThemeKey;
    public ThemeEntity selectedTheme;
    /**
     * When true, the AI, video-transition and border/frame tabs are reported unavailable; it is
     * written by updateTabLockState.
     */
    public boolean isEditLocked = false;
    public boolean isLoading = false;
    /**
     * Gates the light-leakage tab lookup: while false, findSelectedTabIndex returns 0 and
     * onTabPrepared does nothing.
     */
    public boolean isFittingEnabled = false;

    /**
     * Returns the index of the first tab that shouldHideFitType does not hide and whose item list
     * holds an entity with a light-leakage edit config, else DEFAULT_POSITION. Example: with tabs
     * [Theme, Border, Light] where only Light's list has such an entity, the result is 2. Theme is
     * skipped as hidden and Border has no match. Hidden tabs still count toward the index, so it
     * addresses fitTypeTabs directly.
     */
    @Override
    public final int findSelectedTabIndex() {
        if (!isFittingEnabled || fitTypeTabs == null) {
            return DEFAULT_POSITION;
        }
        for (int i = 0; i < fitTypeTabs.size(); ++i) {
            FitTypeEntity fitTypeEntity = fitTypeTabs.get(i);
            if (shouldHideFitType(fitTypeEntity)) {
                continue;
            }
            String fitTypeId = fitTypeEntity.getId();
            List<BorderEntity> entities = itemsByType.get(fitTypeId);
            if (entities == null) {
                continue;
            }
            for (BorderEntity entity : entities) {
                FittingConfig.DependsConfig config = entity.getDependsConfig();
                if (config != null && config.editConfig != null && config.editConfig.isLightLeakage()) {
                    return i;
                }
            }
        }
        return DEFAULT_POSITION;
    }

    /**
     * Marks the first light-leakage entity of the chosen tab as used and moves the pager there.
     * The range check also covers an empty fitTypeTabs, where the default index 0 is out of range
     * and nothing is recorded.
     */
    @Override
    public final void onTabPrepared() {
        if (!isFittingEnabled) {
            return;
        }
        int index = findSelectedTabIndex();
        BaseResEntity target = null;
        if (index >= 0 && index < fitTypeTabs.size()) {
            String fitTypeId = fitTypeTabs.get(index).getId();
            List<BorderEntity> entities = itemsByType.get(fitTypeId);
            if (entities != null) {
                // 查找依赖编辑配置的条目
                for (BorderEntity entity : entities) {
                    FittingConfig.DependsConfig config = entity.getDependsConfig();
                    if (config != null && config.editConfig != null && config.editConfig.isLightLeakage()) {
                        target = entity;
                        break;
                    }
                }
            }
        }
        if (target != null) {
            usedEntityIds.add(target.getId());
        }
        // Posted so the page change runs after the pager is laid out. The index is computed again
        // at that moment and applied without smooth scrolling.
        viewPager.post(() -> viewPager.setCurrentItem(findSelectedTabIndex(), false));
    }

    /**
     * Only the Theme tab gets a real page; every other key, including the three AI and transition
     * keys, gets an empty placeholder Fragment.
     */
    @Override
    public final Fragment createCustomFragment(FitTypeEntity item) {
        String key = item.getKey();
        if ("Theme".equals(key)) {
            // Edit mode 0 is passed to the theme page as picture mode.
            boolean isPictureMode = editMode == 0;
            SimpleThemesResourceFragment fragment = new SimpleThemesResourceFragment();
            Bundle args = new Bundle();
            args.putBoolean("arg_new_user", true);
            args.putBoolean("arg_picture_mode", isPictureMode);
            fragment.setArguments(args);

            // 设置theme context provider
            if (fittingController != null) {
                fragment.themeContextProvider = fittingController;
            }

            // Modes 1 and 3 always open with "default" selected and ignore any cached theme.
            int mode = editMode;
            if (mode == 3 || mode == 1) {
                // 该模式下不选中常用滤镜
                fragment.selectedKey = "default";
            } else {
                // 有缓存则恢复常用滤镜选中
                String themeKey = selectedThemeKey;
                ThemeEntity theme = selectedTheme;
                // The key falls back from selectedThemeKey to selectedTheme's key, then to the
                // controller's current theme. Example: with no cached key or theme and a
                // controller theme keyed "warm", the page opens with "warm" selected and that
                // entity pending. A resolved key that is null, empty or "default" selects
                // "default". When the key comes from selectedThemeKey, the pending theme is
                // selectedTheme as it stands.
                if (themeKey == null && theme != null) {
                    themeKey = theme.getKey();
                }
                if (themeKey == null && fittingController != null) {
                    theme = fittingController.getCurrentTheme();
                    themeKey = theme != null ? theme.getKey() : null;
                }
                if (themeKey != null && !themeKey.isEmpty() && !"default".equals(themeKey)) {
                    fragment.selectedKey = themeKey;
                    fragment.pendingTheme = theme;
                } else {
                    fragment.selectedKey = "default";
                }
            }

            // Every selection on the theme page schedules a layout refresh of this dialog.
            fragment.setOnSelectEventListener(() -> scheduleLayoutRefresh());
            return fragment;
        } else if ("AI_player".equals(key)) {
            // AI玩法使用占位 Fragment
            return new Fragment();
        } else if ("AI_change_pic".equals(key)) {
            // AI修图使用占位 Fragment
            return new Fragment();
        } else if ("Video_trans".equals(key)) {
            // 视频转场使用占位 Fragment
            return new Fragment();
        }
        return new Fragment();
    }

    /**
     * Reverses showAiPlayerDialog. It shows the tab row and pager again, hides the sub-menu,
     * clears isTabReady, reselects the pending tab through the base class and tells the controller
     * the sub-menu is gone.
     */
    public final void onAiEffectConfirmed() {
        if (tabLayout != null) tabLayout.setVisibility(View.VISIBLE);
        if (viewPager != null) viewPager.setVisibility(View.VISIBLE);
        hideSubMenu();
        isTabReady = false;
        selectPendingTab();
        if (fittingController != null) {
            fittingController.onSubMenuHidden();
        }
    }

    @Override
    public final boolean shouldPadDeleteView(FitTypeEntity item) {
        if (item == null) {
            return false;
        }
        String key = item.getKey();
        // AI_player、AI_change_pic、Video_trans 不需要顶部 padding
        if ("AI_player".equals(key) || "AI_change_pic".equals(key) || "Video_trans".equals(key)) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean shouldHideFitType(FitTypeEntity item) {
        String key = item.getKey();
        // 占位tab：Theme, AI_player, AI_change_pic, Video_trans
        return "Theme".equals(key) || "AI_player".equals(key) || "AI_change_pic".equals(key) || "Video_trans".equals(key);
    }

    /**
     * Delete on the Theme tab clears the cached theme and switches to the default theme. That
     * removes any theme already applied. Failures are only logged, so delete never throws.
     */
    @Override
    public final void onFitTypeSelected(FitTypeEntity item) {
        // 滤镜被选中，记录状态，应用默认滤镜
        if ("Theme".equals(item.getKey())) {
            try {
                // The cache is cleared first so that a recreated theme page does not restore the
                // removed theme.
                selectedThemeKey = null;
                selectedTheme = null;
                // 创建一个简单的事件对象来触发删除
                SwitchThemeEvent themeEvent = new SwitchThemeEvent(null, "default", null, null);
                // The event carries the default theme entity together with the "default" key.
                themeEvent.themeEntity = ThemeEntity.createDefaultTheme();
                fittingController.switchTheme(themeEvent);
            } catch (Exception e) {
                Logger2.w("ImportPhotoEditDialogFragment", "doDelete error :" + e.getMessage(), null);
            }
        }
    }

    /**
     * Appends the AI play, AI retouch and video transition tabs, in that order, to the given list,
     * and only in edit modes 0 and 3. Other modes leave the list unchanged; the list is modified
     * in place.
     */
    @Override
    public final void onFitTypesUpdated(List<FitTypeEntity> typeEntities) {
        if (editMode == 0 || editMode == 3) {
            FitTypeEntity aiPlayType = new FitTypeEntity();
            aiPlayType.setKey("AI_player");
            aiPlayType.setName("AI玩法");
            typeEntities.add(aiPlayType);

            FitTypeEntity aiRetouchType = new FitTypeEntity();
            aiRetouchType.setKey("AI_change_pic");
            aiRetouchType.setName("AI修图");
            typeEntities.add(aiRetouchType);

            FitTypeEntity videoTransitionType = new FitTypeEntity();
            videoTransitionType.setKey("Video_trans");
            videoTransitionType.setName("视频转场");
            typeEntities.add(videoTransitionType);
        }
    }

    /**
     * Always appends the Theme tab after whatever items the list already holds.
     */
    @Override
    public final void onTabItemsUpdated(ArrayList items) {
        FitTypeEntity themeTab = new FitTypeEntity();
        themeTab.setKey("Theme");
        themeTab.setName("滤镜");
        items.add(themeTab);
    }

    /**
     * Returns the tooltip for a tab that is unavailable while locked, or null when unlocked and
     * for any other tab. The name check runs before the key checks, so a border or frame tab gets
     * the border message whatever its key. updateTabLockState keeps any tab with a non-null title
     * clickable.
     */
    @Override
    public final String getFitTypeTitle(FitTypeEntity item) {
        if (!isEditLocked || item == null) {
            return null;
        }
        String key = item.getKey();
        String name = item.getName();

        // 预判断边框/相框类型，与 isFitTypeEnabled 保持一致：禁用的都显示提示
        if ((name != null && (name.contains("边框") || "相框".equals(name)))) {
            return getString(R.string.preview_tips_video_no_border);
        }

        // AI_player，AI_change_pic，Video_trans 禁用 tab 统一显示提示
        if ("AI_player".equals(key)) {
            return getString(R.string.preview_tips_video_no_ai_player);
        }
        if ("AI_change_pic".equals(key)) {
            return getString(R.string.preview_tips_video_no_ai_repair);
        }
        if ("Video_trans".equals(key)) {
            return getString(R.string.preview_tips_video_no_transition);
        }
        return null;
    }

    /**
     * True only for a theme page whose adapter already has a selection (position 0 or more). A
     * page with no adapter yet, or with position -1, is not skipped.
     */
    @Override
    public final boolean shouldSkipFragment(Fragment fragment) {
        if (fragment instanceof SimpleThemesResourceFragment) {
            ThemesListAdapter adapter =
                ((SimpleThemesResourceFragment) fragment).adapter;
            return adapter != null && adapter.selectedPosition >= 0;
        }
        return false;
    }

    /**
     * True for a theme page whose data list is still null or empty, that is, while it loads.
     */
    @Override
    public final boolean isCustomFragment(Fragment fragment) {
        if (fragment instanceof SimpleThemesResourceFragment) {
            SimpleThemesResourceFragment themesFragment =
                (SimpleThemesResourceFragment) fragment;
            ArrayList<?> data = themesFragment.themeEntities;
            // 数据加载阶段：data 为 null 或空列表，阻止选中逻辑执行
            return data == null || data.isEmpty();
        }
        return false;
    }

    /**
     * Blocks the AI play and AI retouch keys until the user is logged in. If the host is a
     * ComponentActivity, it starts login and queues onFitKeySelected for resume, so the chosen
     * panel opens after login. Otherwise the key is blocked with no prompt. Other keys are never
     * locked here.
     */
    @Override
    public final boolean isKeyLocked(String key) {
        if ("AI_player".equals(key) || "AI_change_pic".equals(key)) {
            if (!KLoginUtils.isLogin()) {
                if (getActivity() instanceof ComponentActivity) {
                    FragmentActivity activity = getActivity();
                    KLoginUtils.login(activity);
                    KLoginUtils.postResumeAction(activity, () -> onFitKeySelected(key));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only the two AI keys report as hidden.
     */
    @Override
    public final boolean isKeyHidden(String key) {
        return "AI_player".equals(key) || "AI_change_pic".equals(key);
    }

    /**
     * Clears the theme page's highlighted item by setting position -1, but only while the page is
     * attached and its adapter exists.
     */
    @Override
    public final void onPageFragmentSelected(Fragment fragment) {
        if (fragment instanceof SimpleThemesResourceFragment) {
            SimpleThemesResourceFragment themesFragment = (SimpleThemesResourceFragment) fragment;
            if (themesFragment.adapter != null && themesFragment.isAdded() &&
                !themesFragment.isDetached()) {
                themesFragment.setSelectedPosition(-1);
            }
        }
    }

    /**
     * Only the video-transition tab reacts here: it reloads the transition list and cross-fades in
     * the parameter panel.
     */
    @Override
    public final void onFitTypeClick(FitTypeEntity item) {
        if (item == null) return;
        if ("Video_trans".equals(item.getKey())) {
            if (videoTransitionParamView != null) {
                // A request still in flight is disposed so that only the latest result reaches the
                // panel.
                if (transitionDisposable != null && !transitionDisposable.isDisposed()) {
                    transitionDisposable.dispose();
                }
                // The request runs on the IO scheduler, is unwrapped to its data and is delivered
                // on the main thread to a handler that fills the panel. Errors go to
                // LoadErrorHandler.
                transitionDisposable = NetworkHolder.INSTANCE
                        .create(ThemeService.class)
                        .requestTransitionList()
                        .subscribeOn(Schedulers.io())
                        .map(response -> response.getData())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new TransitionLoadHandler(videoTransitionParamView, 2),
                                new LoadErrorHandler(this, 1));
            }
            // The panel is shown at once, without waiting for the list to load.
            showVideoTransitionParamView();
        }
    }

    /**
     * Disposes the transition request so that its handlers do not run against a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        if (transitionDisposable != null && !transitionDisposable.isDisposed()) {
            transitionDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Cross-fades from dialogContainer to the transition panel over 300 ms; it returns early when
     * either view is null.
     */
    private void showVideoTransitionParamView() {
        if (videoTransitionParamView == null || dialogContainer == null) {
            return;
        }
        // 设置初始状态
        videoTransitionParamView.setAlpha(0f);
        // The panel becomes visible at alpha 0 so it can fade in from fully transparent.
        videoTransitionParamView.setVisibility(View.VISIBLE);

        // dialogContainer隐藏，videoTransitionParamView显示切换
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(dialogContainer, "alpha", 1f, 0f);
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(videoTransitionParamView, "alpha", 0f, 1f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(hideAnim, showAnim);
        animSet.setDuration(300);
        // When the fade ends, the container is set to GONE and its alpha reset to 1, so it is not
        // left transparent when shown again.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后设置最终状态
                dialogContainer.setVisibility(View.GONE);
                dialogContainer.setAlpha(1f); // 重置alpha
            }
        });
        animSet.start();

        // The listener is told when the animation starts, not when the fade ends.
        if (eventListener != null) {
            eventListener.onPanelOpened();
        }
    }

    @Override
    public final void onEditCleared() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onFitKeySelected(String key) {
        if ("AI_player".equals(key)) {
            showAiPlayerDialog(0);
        } else if ("AI_change_pic".equals(key)) {
            showAiPlayerDialog(1);
        }
    }

    /**
     * Type 0 opens AI play and type 1 opens AI retouch, matching the mapping in onFitKeySelected.
     */
    public final void showAiPlayerDialog(int type) {
        AiPlayerDialogFragment dialog = new AiPlayerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("arg_type", type);
        dialog.setArguments(args);
        // The callback holds a reference to this dialog.
        dialog.callback = new ImportPhotoEditSelectionCallback(this);

        // 告知外部编辑面板进入子菜单
        if (eventListener != null) {
            eventListener.onEditEnd();
        }

        // 隐藏 TabLayout 和 ViewPager2（避免跟底部弹出重合）
        if (tabLayout != null) tabLayout.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps their space in the layout.
        if (viewPager != null) viewPager.setVisibility(View.INVISIBLE);

        // 嵌入 Fragment
        getChildFragmentManager().beginTransaction()
            .replace(R.id.fl_sub_menu_content, dialog)
            .show(dialog)
            .commitAllowingStateLoss();

        // 先将 subMenuContainer 设为透明避免闪现
        subMenuContainer.setAlpha(0f);
        // 确保弹框高度为最小值
        ViewGroup.LayoutParams containerLP = containerParent.getLayoutParams();
        // The parent's own params are reused and set again so that the new height takes effect.
        containerLP.height = minDialogHeight;
        containerParent.setLayoutParams(containerLP);
         // 固定子菜单高度
        int subMenuHeight = DensityUtils.dp2px(214.0F);
        // After 100 ms the sub-menu animates to 214 dp (converted to pixels), and the controller
        // receives the same height, so both work from one value. The commitAllowingStateLoss above
        // lets the embed go through even after state has been saved.
        subMenuContainer.postDelayed(() -> {
            animateShowSubMenu(subMenuHeight, subMenuContainer);
            // 同时通知控制器调整比例
            if (fittingController != null) {
                fittingController.onSubMenuShown(subMenuHeight);
            }
        }, 100);
    }

    /**
     * 返回 true 表示该 FitType 在锁定状态下不可用
     */
    @Override
    public final boolean isFitTypeEnabled(FitTypeEntity entity) {
        // Unlocked or null gives false, so nothing is marked unavailable. Example: when locked, a
        // tab named "相框" returns true through the name check, the same rule getFitTypeTitle uses
        // to pick its message.
        if (!isEditLocked || entity == null) {
            return false;
        }
        String key = entity.getKey();
        String name = entity.getName();

        // AI_player，AI_change_pic，Video_trans 三个 FitType 锁定时不可用
        if ("AI_player".equals(key) || "AI_change_pic".equals(key) || "Video_trans".equals(key)) {
            return true;
        }

        // 边框/相框：锁定时不可用
        return name != null && (name.contains("边框") || "相框".equals(name));
    }

    @Override
    public final boolean isKeyEnabled(String key) {
        if (!isEditLocked) {
            return false;
        }
        // 锁定时对 AI_player，AI_change_pic，Video_trans 三个 Key 返回 true
        return "AI_player".equals(key) || "AI_change_pic".equals(key) || "Video_trans".equals(key);
    }

    /**
     * Syncs the theme page's highlight with a theme applied elsewhere. It finds the Theme tab by
     * key rather than position, then selects by key, or clears the selection when the key is null,
     * empty or "default". If the tab or its page is missing, it only logs.
     */
    public final void updateFilterSelection(ThemeEntity themeEntity, String key) {
        // 找到Theme tab的position
        int themeTabIndex = -1;
        if (fitTypeTabs != null) {
            for (int i = 0; i < fitTypeTabs.size(); ++i) {
                FitTypeEntity entity = fitTypeTabs.get(i);
                if ("Theme".equals(entity.getKey())) {
                    themeTabIndex = i;
                    break;
                }
            }
        }

        if (themeTabIndex < 0) {
            Logger2.w("ImportPhotoEditDialogFragment", "[FilterSync] updateFilterSelection: Theme tab not found", null);
            return;
        }

        // 通过getFragmentAt获取Fragment实例并同步选中态
        Fragment fragment = getFragmentAt(themeTabIndex);
        if (fragment instanceof SimpleThemesResourceFragment) {
            if (key != null && !key.isEmpty() && !"default".equals(key)) {
                ((SimpleThemesResourceFragment) fragment).updateSelectionByKey(key, themeEntity);
            } else {
                ((SimpleThemesResourceFragment) fragment).clearSelection();
            }
        } else {
            Logger2.w("ImportPhotoEditDialogFragment", "[FilterSync] updateFilterSelection: SimpleThemesResourceFragment not found at pos=" + themeTabIndex, null);
        }
    }

    /**
     * 更新锁定状态
     */
    public final void updateTabLockState(boolean locked) {
        // The flag is stored first because isFitTypeEnabled and getFitTypeTitle read it in the
        // passes below.
        isEditLocked = locked;
        // 刷新 tab 状态
        if (tabLayout != null && fitTypeTabs != null) {
            // The first child of tabLayout is used as the strip with one view per tab. The loop
            // stops at the shorter of the strip and the tab list.
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            if (tabStrip != null) {
                for (int i = 0; i < tabStrip.getChildCount() && i < fitTypeTabs.size(); i++) {
                    View tabView = tabStrip.getChildAt(i);
                    if (tabView != null) {
                        FitTypeEntity fitTypeEntity = fitTypeTabs.get(i);
                        boolean enabled = isFitTypeEnabled(fitTypeEntity);
                        // Unavailable tabs are dimmed to 0.3 but stay clickable when they have a
                        // tooltip. Example: when locked, "AI_player" gets alpha 0.3 and stays
                        // enabled, so a tap can show its message.
                        tabView.setAlpha(enabled ? 0.3f : 1.0f);
                        // 如果有提示文本，即使锁定也保持可点击
                        String tooltip = getFitTypeTitle(fitTypeEntity);
                        tabView.setEnabled(!enabled || tooltip != null);
                    }
                }
            }
        }
        // 处理滤镜tab
        if (fitTypeTabs != null && fitTypeTabs.size() > 3) {
            boolean themeEnabled = isEditLocked;
            if (tabLayout != null && fitTypeTabs != null) {
                ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                if (tabStrip != null) {
                    for (int i = 0; i < tabStrip.getChildCount() && i < fitTypeTabs.size(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        if (tabView != null && i == 1) {
                            FitTypeEntity fitTypeEntity = fitTypeTabs.get(i);
                            tabView.setAlpha(themeEnabled ? 0.3f : 1.0f);
                            // 如果有提示文本，即使锁定也保持可点击
                            String tooltip = getFitTypeTitle(fitTypeEntity);
                            tabView.setEnabled(!themeEnabled || tooltip != null);
                            break;
                        }
                    }
                }
            }
            // If locked and the current page is unavailable, the pager jumps to position 0 and the
            // delete padding is recomputed. This check also runs only with more than three tabs.
            if (locked) {
                // 锁定时，如果当前tab不可用，切换到主编辑菜单
                if (viewPager != null) {
                    int currentPosition = viewPager.getCurrentItem();
                    if (currentPosition >= 0 && currentPosition < fitTypeTabs.size()) {
                        FitTypeEntity currentItem = fitTypeTabs.get(currentPosition);
                        if (isFitTypeEnabled(currentItem)) {
                            // 切换到主编辑菜单（位置0）
                            selectedTab = DEFAULT_POSITION;
                            viewPager.setCurrentItem(DEFAULT_POSITION, false);
                            updateDeletePadding();
                        }
                    }
                }
            }
        }
    }
}
