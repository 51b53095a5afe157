/*
 * Bottom panel for the import and edit screen that adds a filter tab ("Theme") and a transition
 * tab ("Video_trans") to PreviewEffectBottomFragment and gates effect tabs by two flags:
 * cloudVideoMode, which is set whenever either cloud video or AI post-edit is active, and
 * aiPostEditMode. The base class calls the overridden hooks to build tabs, decide locks and tips,
 * and route border clicks. onBorderSelected hands eligible collage borders to effectListener with
 * a BorderSelectCallback, and all other borders go straight to selectBorderItem.
 * autoApplyPendingFitting replays untouched default fittings from currentEffect once each, and
 * updateFilterSelection pushes a theme chosen elsewhere into the filter list.
 */
package com.renvizo.preview.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import anim.AnimatorEndListener;

import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.ApiServiceFactory;
import com.renvizo.network.apipro.ResponseDataMapper;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.ThemesListAdapter;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.collage.CloudTaskManager;
import com.renvizo.preview.collage.CollageErrorMessages;
import com.renvizo.preview.collage.CollageTask;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.PhotoEditDialogFragment.EditItemListFragment;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.fragment.SimpleThemesResourceFragment;
import com.renvizo.preview.service.ThemeService;
import com.renvizo.preview.utils.ColorwalkHelper;
import com.renvizo.preview.utils.border.FittingConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ImportEditEffectBottomFragment extends PreviewEffectBottomFragment {

    /**
     * Preferred filter key used when the Theme tab fragment is created; deleteThemeTab clears it
     * together with pendingTheme.
     */
    public String pendingThemeKey;
    /**
     * Preferred filter entity; createTabFragment uses its key only when pendingThemeKey is null.
     */
    public ThemeEntity pendingTheme;
    /**
     * Subscription for the transition list request; showTransitionTab disposes a still-running one
     * before it starts another.
     */
    public Disposable transitionDisposable;
    /**
     * True whenever either cloud video or AI post-edit is active; it locks border, colorwalk and
     * transition tabs and makes getUnsupportedTip return messages.
     */
    public boolean cloudVideoMode = false;
    public boolean aiPostEditMode = false;
    /**
     * When true, getFirstEditableIndex prefers the first tab holding a border with an enabled
     * depends-edit config, and autoApplyPendingFitting queues that border in autoApplyKeys.
     */
    public boolean dependsEditPending = false;

    /**
     * Holds "typeId:resKey" pairs already auto-applied so that each default fitting fires at most
     * once; the shown code never clears it.
     */
    public final HashSet<String> autoAppliedKeys = new HashSet<>();

    public final void setCloudMode(boolean cloudVideoMode, boolean aiPostEditMode) {
        // AI post-edit implies cloud mode, so (false, true) yields cloudVideoMode true and
        // aiPostEditMode true, while (true, false) yields true and false.
        this.cloudVideoMode = cloudVideoMode || aiPostEditMode;
        this.aiPostEditMode = aiPostEditMode;

        if (this.cloudVideoMode) {
            // State is reset before keys are selected again, so selections made outside cloud mode
            // do not carry over.
            resetState();
            selectKey("fitting_owner_out_border");
            // The loop walks a copy of the entries, so it never iterates the live itemMap while
            // selectKey runs.
            for (Map.Entry<String, TabEntry> e : new ArrayList<>(itemMap.entrySet())) {
                TabEntry entry = e.getValue();
                // Skips entries that are null or that no longer match the live map, which happens
                // when an entry was replaced or removed after the copy was taken.
                if (entry == null || itemMap.get(e.getKey()) != entry) continue;
                if (!isTabVisible(getTabEntry(entry.position))) {
                    selectKey(e.getKey());
                }
            }
        }

        // Also runs on an unchanged page, so the pager's current tab is scrolled into view
        // whenever it is hidden.
        if (this.cloudVideoMode && viewPager != null) {
            int current = viewPager.getCurrentItem();
            if (!isTabVisible(current)) {
                scrollToTab(current);
            }
        }

        // Redraws the tabs last, so lock icons reflect the new flags and the selections above.
        refreshTabs();
    }

    /**
     * Keeps the current AI post-edit flag; because setCloudMode ORs the two flags, passing false
     * still leaves cloud mode on while aiPostEditMode is true.
     */
    public final void updateCloudState(boolean running) {
        setCloudMode(running, aiPostEditMode);
    }

    @Override
    public final void addThemeTab(ArrayList data) {
        // The filter tab is appended in every mode, using the fixed key "Theme" that isSpecialTab
        // and createTabFragment check for.
        FitTypeEntity filter = new FitTypeEntity();
        filter.setKey("Theme");
        filter.setName(getString(R.string.preview_edit_tab_filter));
        data.add(filter);
    }

    @Override
    public final void addTransitionTab(ArrayList data) {
        // The transition tab is added only in modes 0 and 3; in any other mode the list is
        // returned unchanged.
        if (mode != 0 && mode != 3) return;
        FitTypeEntity trans = new FitTypeEntity();
        trans.setKey("Video_trans");
        trans.setName(getString(R.string.common_video_trans));
        data.add(trans);
    }

    @Override
    public final boolean isSpecialTab(FitTypeEntity entity) {
        // Special tabs are the two built in this class rather than from border groups;
        // getFirstEditableIndex skips them.
        String key = entity.getKey();
        return "Theme".equals(key) || "Video_trans".equals(key);
    }

    @Override
    public final boolean isTabEnabled(FitTypeEntity entity) {
        return entity != null;
    }

    @Override
    public final boolean isTabLocked(FitTypeEntity entity) {
        // Checks run in order: AI post-edit tabs lock exactly when cloudVideoMode is on, then the
        // fixed locked keys apply, and outside cloud mode nothing else locks. Example: a
        // "colorwalk" tab with cloudVideoMode false passes isLockedKey as false and returns false.
        if (entity == null) return false;
        if (entity.isAiPostEdit()) return cloudVideoMode;
        String key = entity.getKey();
        String name = entity.getName();
        if (isLockedKey(key)) return true;
        if (!cloudVideoMode) return false;
        return isBorderEffect(key, name);
    }

    @Override
    public final boolean isLockedKey(String key) {
        // colorwalk is the only key locked by name; outside cloud mode every other key is
        // unlocked. In cloud mode "accessory_border" and "Video_trans" are also locked.
        if ("colorwalk".equals(key)) return cloudVideoMode;
        if (!cloudVideoMode) return false;
        if (isBorderEffect(key, null)) return true;
        if ("Video_trans".equals(key)) return true;
        return false;
    }

    @Override
    public final String getUnsupportedTip(FitTypeEntity entity) {
        // Returns null outside cloud mode, so no tip is shown there. AI post-edit is tested first,
        // so an AI tab whose name also matches a border gets the cloud-video message.
        if (!cloudVideoMode || entity == null) return null;
        if (entity.isAiPostEdit()) {
            return getString(R.string.preview_cloud_video_unsupported, getTabName(entity));
        }
        String key = entity.getKey();
        String name = entity.getName();
        if ("colorwalk".equals(key)) {
            return getString(R.string.preview_tips_video_no_collage);
        }
        if (isBorderEffect(key, name)) {
            return getString(R.string.preview_tips_video_no_border);
        }
        if ("Video_trans".equals(key)) {
            return getString(R.string.preview_tips_video_no_transition);
        }
        return null;
    }

    @Override
    public final boolean isAiPostEditLocked(@Nullable FitTypeEntity entity) {
        // Unlike isTabLocked, AI post-edit tabs lock on aiPostEditMode alone. With cloud video on
        // and AI off, an AI tab is locked by isTabLocked but not by this method.
        if (entity == null) return false;
        if (entity.isAiPostEdit()) {
            return aiPostEditMode;
        }
        return cloudVideoMode && isBorderEffect(entity.getKey(), entity.getName());
    }

    // A tab counts as a border tab by its key or by a name containing "border" / equal to "frame"
    public static boolean isBorderEffect(@Nullable String key, @Nullable String name) {
        // The key must match exactly, while the name is matched as a substring or as an exact
        // value; a null name leaves only the key test.
        return "accessory_border".equals(key)
                || (name != null && (name.contains("\u8fb9\u6846") || "\u76f8\u6846".equals(name)));
    }

    @Override
    public final void showTransitionTab(FitTypeEntity entity) {
        // Only the "Video_trans" tab opens the transition view; every other entity returns at
        // once.
        if (entity == null || !"Video_trans".equals(entity.getKey())) return;

        // A still-running earlier request is disposed, so two list responses cannot both arrive.
        if (transitionView != null && transitionDisposable != null && !transitionDisposable.isDisposed()) {
            transitionDisposable.dispose();
        }

        if (transitionView != null) {
            // The list is fetched on the io scheduler and mapped by ResponseDataMapper(4); results
            // and errors are handled on the main thread by TransitionListConsumer and
            // TransitionErrorHandler.
            transitionDisposable = ApiServiceFactory.Holder.INSTANCE.create(ThemeService.class).requestTransitionList()
                    .subscribeOn(Schedulers.io())
                    .map(new ResponseDataMapper(4))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new TransitionListConsumer(this, 1),
                            new TransitionErrorHandler(this, 3)
                    );
        }
        // The request above may already be running when this returns; without listView there is no
        // crossfade and no listener call.
        if (transitionView == null || listView == null) return;

        // Alpha is set to zero before the view becomes visible, so it does not flash at full
        // opacity before the fade begins.
        transitionView.setAlpha(0f);
        transitionView.setVisibility(View.VISIBLE);

        ObjectAnimator fadeOutList = ObjectAnimator.ofFloat(listView, "alpha", 1f, 0f);
        ObjectAnimator fadeInTransition = ObjectAnimator.ofFloat(transitionView, "alpha", 0f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(fadeOutList, fadeInTransition);
        // Both fades run together over 300 ms; AnimatorEndListener with code 3 handles the end of
        // the animation.
        set.setDuration(300);
        set.addListener(new AnimatorEndListener(this, 3));
        set.start();

        if (effectListener != null) {
            // The listener is told right after the animation starts, not when it ends.
            effectListener.onTransitionShown();
        }
    }

    @Override
    public void onDestroyView() {
        if (transitionDisposable != null && !transitionDisposable.isDisposed()) {
            transitionDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public final void deleteThemeTab(FitTypeEntity entity) {
        // Only the filter tab is handled; deleting it means switching back to the default theme.
        if ("Theme".equals(entity.getKey())) {
            try {
                // Pending values are cleared first so that a recreated Theme fragment does not
                // select the removed filter again.
                pendingThemeKey = null;
                pendingTheme = null;

                SwitchThemeEvent event = new SwitchThemeEvent(null, "default", null, null);
                event.themeEntity = ThemeEntity.createDefaultTheme();
                themeHost.switchTheme(event);
            } catch (Exception e) {
                // Any failure while building or posting the event is logged and not rethrown.
                LogUtils.e("ImportEditEffectBottomFragment", "doDelete error :" + e, null);
            }
        }
    }

    @Override
    public final void onEffectInfoUpdated(MediaEffectInfo info) {
        if (info == null) {
            return;
        }
        // The key can come from a cloud task via the getResourceKey override; an empty key ends
        // the update.
        String key = getResourceKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Fragment fragment = getFragment(findKeyIndex(key));
        if (fragment instanceof EditItemListFragment) {
            // A collage is selected by key in its list; any other effect is shown by clearing the
            // list and selecting the key in it.
            if (info.mCollageInfo != null) {
                ((EditItemListFragment) fragment).selectByKey(key);
                return;
            }
            EditItemListFragment listFragment = (EditItemListFragment) fragment;
            listFragment.setSelectedItem(-1);
            listFragment.selectByKey(key);
        }
    }

    @Override
    public final Fragment createTabFragment(FitTypeEntity entity) {
        String key = entity.getKey();

        if ("Theme".equals(key)) {
            // Mode 0 is passed to the themes fragment as picture mode.
            boolean isPicture = this.mode == 0;
            SimpleThemesResourceFragment fragment = new SimpleThemesResourceFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("arg_new_user", true);
            bundle.putBoolean("arg_picture_mode", isPicture);
            fragment.setArguments(bundle);

            if (themeHost != null) {
                fragment.themeContextProvider = themeHost;
            }

            // Selection priority is pendingThemeKey, then pendingTheme's key, then the host's
            // current theme, which is skipped in modes 1 and 3. Example: a null key with a
            // pendingTheme keyed "x" sets selectedKey to "x" and pendingTheme to
            // pendingTheme.
            String finalSelectedKey = pendingThemeKey;
            ThemeEntity finalSelectedTheme = pendingTheme;

            if (finalSelectedKey == null && finalSelectedTheme != null) {
                finalSelectedKey = finalSelectedTheme.getKey();
            }

            if (finalSelectedKey == null && themeHost != null
                    && this.mode != 3 && this.mode != 1) {
                ThemeEntity currentTheme = themeHost.getCurrentTheme();
                if (currentTheme != null) {
                    finalSelectedKey = currentTheme.getKey();
                    finalSelectedTheme = currentTheme;
                }
            }

            // A null, empty or "default" result falls back to "default" with no pendingTheme.
            if (finalSelectedKey != null && !finalSelectedKey.isEmpty()
                    && !"default".equals(finalSelectedKey)) {
                fragment.selectedKey = finalSelectedKey;
                fragment.pendingTheme = finalSelectedTheme;
            } else {
                fragment.selectedKey = "default";
            }

            // Clicks and select events both refresh tab state and mark the effect as modified.
            fragment.onSelectEventListener = () -> {
                updateTabState();
                setEffectModified(true);
            };

            fragment.setOnSelectEventListener(() -> {
                updateTabState();
                setEffectModified(true);
            });

            return fragment;
        } else if ("Video_trans".equals(key)) {
            // The transition tab gets an empty page because its content is the separate
            // transitionView shown by showTransitionTab.
            return new Fragment();
        }

        return new Fragment();
    }

    @Override
    public final void onBorderSelected(BorderEntity entity, int position, FitTypeEntity type, boolean dashPlaySpecial) {
        // Collage borders are handed to the listener first, which calls back to continue the selection
        if (CollageErrorMessages.isCollageBorder(entity) && !cloudVideoMode
                && FittingKeys.contains(entity.getKey()) && !isTabLocked(type) && effectListener != null) {
            // The view, pager position and tab id at click time are passed to BorderSelectCallback
            // together with the original arguments.
            View snapshotView = getView();
            int previousPosition = viewPager == null ? -1 : viewPager.getCurrentItem();
            // A null tab type gives a null previous tab key.
            String previousTabKey = type == null ? null : type.getId();
            effectListener.onCollageBorderClick(entity, new BorderSelectCallback(
                    this, snapshotView, previousPosition, previousTabKey,
                    entity, position, type, dashPlaySpecial
            ));
            return;
        }
        
        // Every other border resets state before the selection, including collage borders in cloud
        // mode, which selectBorderItem then rejects.
        resetState();
        
        selectBorderItem(entity, position, type, dashPlaySpecial);
    }

    @Override
    public final boolean applyBorderConfig(@NonNull BorderEntity entity,
                                           @NonNull FittingConfig fittingConfig,
                                           @NonNull Runnable markApplied) {
        // Returning false leaves non-collage borders to the caller's normal path.
        if (!CollageErrorMessages.isCollageBorder(entity)) {
            return false;
        }
        // The border is marked applied before the listener gets the config; returning true tells
        // the caller the border was consumed.
        markApplied.run();
        if (effectListener != null) {
            effectListener.onApplyCollageBorder(entity, fittingConfig);
        }
        return true;
    }

    @Override
    public final boolean isCurrentCollageTab(@NonNull FitTypeEntity tabEntity) {
        MediaEffectInfo current = currentEffect;
        // With no collage in the current effect the lookup key is null.
        String currentType = (current != null && current.mCollageInfo != null)
                ? current.mCollageInfo.resourceKey
                : null;
        int index = findKeyIndex(currentType);
        // Tabs are matched by id, and the listener is told only about a reselect of the active
        // collage tab.
        boolean isCurrent = index >= 0 && TextUtils.equals(tabs.get(index).getId(), tabEntity.getId());
        if (isCurrent && effectListener != null) {
            effectListener.onCollageReselect();
        }
        return isCurrent;
    }

    @Override
    public final boolean handleCollageBorder(@NonNull BorderEntity border) {
        // This uses isCollage, not isCollageBorder; only matches are consumed and reported through
        // onCollageClick.
        if (!CollageErrorMessages.isCollage(border)) return false;
        if (effectListener != null) effectListener.onCollageClick();
        return true;
    }

    @Override
    public final void refreshThemeFragment(Fragment fragment) {
        if (fragment instanceof SimpleThemesResourceFragment) {
            SimpleThemesResourceFragment themesFragment = (SimpleThemesResourceFragment) fragment;
            // Scrolls only once the adapter exists and the fragment is attached; scrollToPosition(-1) is
            // called with no target position.
            if (themesFragment.adapter != null && themesFragment.isAdded() && !themesFragment.isDetached()) {
                themesFragment.scrollToPosition(-1, false);
            }
        }
    }

    @Override
    public final boolean hasThemeSelection(Fragment fragment) {
        if (fragment instanceof SimpleThemesResourceFragment) {
            SimpleThemesResourceFragment themesFragment = (SimpleThemesResourceFragment) fragment;
            // Returns true when the themes list is null or empty, and false for any other fragment
            // type.
            return themesFragment.themeEntities == null || themesFragment.themeEntities.isEmpty();
        }
        return false;
    }

    @Override
    public final boolean hasThemeSelectionInList(Fragment fragment) {
        if (fragment instanceof SimpleThemesResourceFragment) {
            ThemesListAdapter adapter = ((SimpleThemesResourceFragment) fragment).adapter;
            // A missing adapter counts as position -1, so it reports false.
            return (adapter == null ? -1 : adapter.selectedPosition) >= 0;
        }
        return false;
    }

    @Override
    public final void autoApplyPendingFitting() {
        refreshTabs();

        // When the selected key is a collage border, the pager only scrolls to its tab; the scroll
        // is posted so it runs after the current main-thread work, including refreshTabs.
        int selectedBorderPosition = findSelectedBorderIndex();
        if (selectedBorderPosition >= 0) {
            viewPager.post(() -> scrollToTab(selectedBorderPosition));
        } else if (themeHost != null && themeHost.getCurrentTheme() != null && currentEffect != null
                && currentEffect.mFittingConfigMap != null
                && !currentEffect.mFittingConfigMap.isEmpty()) {
            for (Map.Entry<String, FittingConfig> entry : currentEffect.mFittingConfigMap.entrySet()) {
                String typeId = entry.getKey();
                FittingConfig config = entry.getValue();
                // Only colorwalk configs that have both a type id and a resource key are
                // considered.
                if (TextUtils.isEmpty(typeId) || config == null
                        || TextUtils.isEmpty(config.getResKey())
                        || !ColorwalkHelper.isColorwalk(config)) {
                    continue;
                }
                // A config applies when it is default-apply or untouched by the user. Example:
                // default-apply false, modified false and removed true means it is skipped.
                if (config.isDefaultApply()
                        || (!config.isUserModified() && !config.isUserRemoved())) {
                    // Colorwalk configs resolve their tab through findTabIndex("colorwalk"), whose
                    // fallback finds the selected tab or the first tab with a colorwalk or collage
                    // border.
                    final int typeIndex = ColorwalkHelper.isColorwalk(config)
                            ? findTabIndex("colorwalk")
                            : findTypeIndex(typeId);
                    if (typeIndex < 0 || typeIndex >= tabs.size()) {
                        continue;
                    }
                    FitTypeEntity typeEntity = tabs.get(typeIndex);
                    BorderPosition borderPosition = findBorderByKey(typeEntity, config.getResKey());
                    if (borderPosition == null) {
                        continue;
                    }
                    // Example: typeId "t1" and resKey "r2" give "t1:r2". HashSet.add returns false
                    // on a later pass, so the same pair is never applied twice.
                    String targetKey = typeId + ":" + config.getResKey();
                    if (!autoAppliedKeys.add(targetKey)) {
                        continue;
                    }
                    Fragment fragment = getFragment(typeIndex);
                    if (fragment instanceof EditItemListFragment) {
                        ((EditItemListFragment) fragment).scrollToItem(borderPosition.index, false);
                    }
                    LogUtils.i("ImportEditEffectBottomFragment", "autoApplyPendingDefaultFitting: typeId=" + typeId
                            + ", resKey=" + config.getResKey()
                            + ", downloaded=" + borderPosition.border.isDownloaded()
                            + ", needUpdate=" + borderPosition.border.needUpdate());
                    // dashPlaySpecial is passed as true, and the break means at most one fitting
                    // is applied per call.
                    onBorderSelected(borderPosition.border, borderPosition.index, typeEntity, true);
                    break;
                }
            }
        }
        if (dependsEditPending) {
            // The search uses the tab chosen by getFirstEditableIndex, so its first border with an
            // enabled depends-edit config is queued by id in autoApplyKeys.
            int index = getFirstEditableIndex();
            BorderEntity pending = null;
            if (index >= 0 && index < tabs.size()) {
                List<BorderEntity> borders = borderMap.get(tabs.get(index).getId());
                if (borders != null) {
                    for (BorderEntity border : borders) {
                        FittingConfig.DependsConfig dependsConfig = border.getDependsConfig();
                        if (dependsConfig == null) {
                            continue;
                        }
                        FittingConfig.DependsEditConfig editConfig = dependsConfig.editConfig;
                        if (editConfig != null && editConfig.isEnabled()) {
                            pending = border;
                            break;
                        }
                    }
                }
            }
            if (pending != null) {
                autoApplyKeys.add(pending.getId());
            }
            // updateTabState is posted, so it runs after the current main-thread work.
            viewPager.post(this::updateTabState);
        }
    }

    @Override
    public final void showTabContent() {
        // Each view is null-checked, so this works before the views exist and after they are gone.
        View bar = this.tabBar;
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
        View pager = viewPager;
        if (pager != null) {
            pager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getFirstEditableIndex() {
        // Without a pending depends-edit, or with no tabs, the base choice is used.
        if (!dependsEditPending || tabs == null) {
            return super.getFirstEditableIndex();
        }
        // Non-special tabs are scanned in order, and the index of the first tab with an enabled
        // depends-edit border is returned. Example: with tabs [Theme, A, B], where only B has one,
        // the result is 2.
        for (int i = 0; i < tabs.size(); i++) {
            FitTypeEntity tabEntity = tabs.get(i);
            if (isSpecialTab(tabEntity)) {
                continue;
            }
            String groupId = tabEntity.getId();
            List<BorderEntity> borders = borderMap.get(groupId);
            if (borders == null) {
                continue;
            }
            for (BorderEntity border : borders) {
                FittingConfig.DependsConfig dependsConfig = border.getDependsConfig();
                if (dependsConfig == null) {
                    continue;
                }
                FittingConfig.DependsEditConfig editConfig = dependsConfig.editConfig;
                if (editConfig != null && editConfig.isEnabled()) {
                    return i;
                }
            }
        }
        return super.getFirstEditableIndex();
    }

    @Override
    public final int findTabIndex(String entranceKey) {
        // Any positive base result wins; only "colorwalk" gets the fallback search below.
        int index = super.findTabIndex(entranceKey);
        if (index >= 0 || !"colorwalk".equals(entranceKey)) {
            return index;
        }

        // The fallback first tries the tab of selectedKey, or the resource key when no key is
        // selected, and then the first tab with a colorwalk or collage border; otherwise it
        // returns -1.
        String currentType = TextUtils.isEmpty(selectedKey) ? getResourceKey() : selectedKey;
        int selectedTypeIndex = findKeyIndex(currentType);
        if (selectedTypeIndex >= 0) {
            return selectedTypeIndex;
        }

        if (tabs == null) {
            return -1;
        }

        for (int i = 0; i < tabs.size(); i++) {
            FitTypeEntity tabEntity = tabs.get(i);
            List<BorderEntity> borders = borderMap.get(tabEntity.getId());
            if (borders == null) {
                continue;
            }
            for (BorderEntity border : borders) {
                if (ColorwalkHelper.isColorwalk(border) || CollageErrorMessages.isCollage(border)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Nullable
    @Override
    public final String getResourceKey() {
        String key = super.getResourceKey();
        // Used only when the base key is empty and the effect has a cloud operation id; getContext
        // is checked first because requireContext throws when the fragment is detached.
        if (TextUtils.isEmpty(key) && currentEffect != null
                && !TextUtils.isEmpty(currentEffect.mCloudOperationId) && getContext() != null) {
            CollageTask task = CloudTaskManager.getInstance(requireContext())
                    .getTask(currentEffect.mCloudOperationId);
            // An abandoned task, a missing task or a task without info yields null, so an empty
            // base key becomes null.
            if (task != null && !task.abandoned && task.info != null) {
                return task.info.resourceKey;
            }
            key = null;
        }
        return key;
    }

    public final void selectBorderItem(BorderEntity entity, int index, FitTypeEntity type, boolean needRemove) {
        // Collage borders are always rejected in cloud mode, with a toast and a restored
        // selection.
        if (CollageErrorMessages.isCollageBorder(entity) && cloudVideoMode) {
            ToastUtils.showShortToast(getString(R.string.preview_cloud_video_unsupported, entity.getName()));
            restoreSelection(currentEffect);
            return;
        }

        // Non-collage borders, and collage borders with a non-blank remote URL, take the normal
        // path through the base class after the guards below.
        if (!CollageErrorMessages.isCollageBorder(entity)
                || (entity.getRemoteUrl() != null && !entity.getRemoteUrl().trim().isEmpty())) {
            // In cloud mode colorwalk borders and special-type tabs are refused with the colorwalk
            // tip.
            if (cloudVideoMode && (ColorwalkHelper.isColorwalk(entity) || PreviewEffectBottomFragment.isSpecialEntity(type))) {
                ToastUtils.showShortToast(R.string.preview_tips_video_no_colorwalk);
                restoreSelection(currentEffect);
                return;
            }
            if (isTabLocked(type)) {
                // Locked tabs show their tip only when one exists, but the selection is always
                // restored.
                String unsupportedTip = getUnsupportedTip(type);
                if (unsupportedTip != null) {
                    ToastUtils.showShortToast(unsupportedTip);
                }
                restoreSelection(currentEffect);
                return;
            }
            // A no-fit border on a special type asks the listener to reselect instead of calling
            // the base selection.
            if (entity != null && entity.isNoFit() && PreviewEffectBottomFragment.isSpecialEntity(type)
                    && effectListener != null) {
                effectListener.onCollageReselect();
                return;
            }
            super.onBorderSelected(entity, index, type, needRemove);
            return;
        }

        if (cloudVideoMode) {
            ToastUtils.showShortToast(getString(R.string.preview_cloud_video_unsupported, entity.getName()));
            restoreSelection(currentEffect);
            return;
        }

        // Collage border without a remote resource: build the fitting config locally
        if (FittingKeys.contains(entity.getKey())) {
            selectKey("fitting_owner_out_border");
            FittingConfig fittingConfig = new FittingConfig();
            fittingConfig.setBorderEntity(entity);
            fittingConfig.setDependsConfig(entity.getDependsConfig());
            fittingConfig.setResKey(entity.getKey());
            fittingConfig.setTypeId(entity.getTypeId());
            fittingConfig.setFitTypeEntity(type);

            // The listener gets the selected border first and then the config built from it.
            if (effectListener != null) {
                effectListener.onCollageBorderSelected(entity);
                effectListener.onApplyCollageBorder(entity, fittingConfig);
            }
        }
    }

    public final int findSelectedBorderIndex() {
        // Returns the tab index only when selectedKey names a collage border within its own tab,
        // and -1 otherwise.
        int index = findKeyIndex(selectedKey);
        if (index < 0 || TextUtils.isEmpty(selectedKey)) {
            return -1;
        }
        BorderPosition borderPosition = findBorderByKey(tabs.get(index), selectedKey);
        return borderPosition != null && CollageErrorMessages.isCollage(borderPosition.border) ? index : -1;
    }

    public final BorderPosition findBorderByKey(FitTypeEntity group, String borderKey) {
        // Returns null for a null group, an empty key or a group with no border list; otherwise it
        // does a linear search and returns the first match.
        if (group == null || TextUtils.isEmpty(borderKey)) {
            return null;
        }
        List<BorderEntity> borders = borderMap.get(group.getId());
        if (borders == null || borders.isEmpty()) {
            return null;
        }
        for (int i = 0; i < borders.size(); i++) {
            BorderEntity border = borders.get(i);
            if (border != null && borderKey.equals(border.getKey())) {
                return new BorderPosition(border, i);
            }
        }
        return null;
    }

    /** Updates the selected state of the filter tab. May be called in every mode. */
    public final void updateFilterSelection(ThemeEntity filterEntity, String key) {
        // Both failure cases are logged and leave the selection untouched.
        int index = findTabIndex("Theme");
        if (index < 0) {
            LogUtils.e("ImportEditEffectBottomFragment", "[FilterSync] updateFilterSelection: Theme tab not found", null);
            return;
        }
        Fragment fragment = getFragment(index);
        if (!(fragment instanceof SimpleThemesResourceFragment)) {
            LogUtils.e("ImportEditEffectBottomFragment",
                    "[FilterSync] updateFilterSelection: SimpleThemesResourceFragment not found at pos=" + index, null);
            return;
        }
        SimpleThemesResourceFragment themesFragment = (SimpleThemesResourceFragment) fragment;
        // An empty or "default" key clears the selection even before the adapter exists.
        if (key == null || key.isEmpty() || "default".equals(key)) {
            themesFragment.clearSelection();
            return;
        }
        if (themesFragment.adapter == null) {
            return;
        }
        ArrayList<ThemeEntity> themes = themesFragment.themeEntities;
        if (themes == null) {
            return;
        }
        if (key.isEmpty() || "default".equals(key)) {
            themesFragment.clearSelection();
            return;
        }
        // Fast path through keyPositionMap. alreadySelected starts true and becomes false only
        // when the adapter points elsewhere; then the position is set, the listener is notified
        // and the filter is scrolled into view.
        Integer position = (Integer) themesFragment.keyPositionMap.get(key);
        boolean alreadySelected = true;
        if (position != null && position.intValue() >= 0 && position.intValue() < themes.size()) {
            if (themesFragment.adapter.selectedPosition != position.intValue()) {
                alreadySelected = false;
            }
            if (!alreadySelected) {
                themesFragment.adapter.setSelectedPosition(position);
                SimpleThemesResourceFragment.OnSelectEventListener listener = themesFragment.onSelectEventListener;
                if (listener != null) {
                    listener.onSelectEvent();
                }
                themesFragment.scrollToPosition(position, false);
            }
            LogUtils.i("SimpleThemesResourceFragment",
                    "[FilterSync] updateSelectionByKey: \u5728\u5e38\u7528\u5217\u8868\u4e2d\u627e\u5230\u6ee4\u955c key="
                            + key + ", pos=" + position + ", alreadySelected=" + alreadySelected);
            return;
        }
        // When the map misses, the list is scanned by key, but only when an entity was supplied.
        if (filterEntity != null) {
            for (int i = 0; i < themes.size(); i++) {
                if (key.equals(themes.get(i).key)) {
                    ThemesListAdapter adapter = themesFragment.adapter;
                    if (adapter.selectedPosition != i) {
                        alreadySelected = false;
                    }
                    if (!alreadySelected) {
                        adapter.setSelectedPosition(i);
                        SimpleThemesResourceFragment.OnSelectEventListener listener = themesFragment.onSelectEventListener;
                        if (listener != null) {
                            listener.onSelectEvent();
                        }
                        themesFragment.scrollToPosition(i, false);
                    }
                    LogUtils.i("SimpleThemesResourceFragment",
                            "[FilterSync] updateSelectionByKey: \u5217\u8868\u4e2d\u5df2\u5b58\u5728 key="
                                    + key + ", pos=" + i + ", alreadySelected=" + alreadySelected);
                    return;
                }
            }
            // Not in the list yet: insert it at its sorted position and select it
            int insertPos = themesFragment.findInsertPosition(filterEntity);
            // Insertion shifts later entries, so the key map is rebuilt. Example: inserting at 2
            // in a list of 5 moves entries 2 to 4 to positions 3 to 5.
            themes.add(insertPos, filterEntity);
            themesFragment.rebuildKeyPositionMap();
            themesFragment.adapter.themes = themes;
            themesFragment.adapter.setSelectedPosition(insertPos);
            themesFragment.adapter.notifyDataSetChanged();
            themesFragment.scrollToPosition(insertPos, false);
            SimpleThemesResourceFragment.OnSelectEventListener listener = themesFragment.onSelectEventListener;
            if (listener != null) {
                listener.onSelectEvent();
            }
            themesFragment.scrollToPosition(insertPos, false);
            LogUtils.i("SimpleThemesResourceFragment",
                    "[FilterSync] updateSelectionByKey: \u6ee4\u955c\u4e0d\u5728\u5e38\u7528\u5217\u8868\uff0c\u6309\u6392\u5e8f\u63d2\u5165 key="
                            + key + ", mPosition=" + filterEntity.mPosition + ", insertPos=" + insertPos);
            return;
        }
        // The key was not found and no entity was given to insert, so the selection is cleared.
        themesFragment.clearSelection();
        LogUtils.e("SimpleThemesResourceFragment", "[FilterSync] updateSelectionByKey: key=" + key
                + " \u4e0d\u5728\u5e38\u7528\u5217\u8868\u4e14\u65e0\u5b9e\u4f53\uff0c\u6e05\u9664\u9009\u4e2d", null);
    }

    /**
     * Pairs a border with its index within its group's list; findBorderByKey returns it, and the
     * index drives scrolling and selection.
     */
    public static final class BorderPosition {
        public final BorderEntity border;
        public final int index;

        public BorderPosition(BorderEntity border, int index) {
            this.border = border;
            this.index = index;
        }
    }

}
