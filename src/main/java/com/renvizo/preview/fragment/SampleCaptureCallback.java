/*
 * Handles events from the filter sample sheet for a CameraFuncThemesFragment that it holds only
 * weakly, so the callback does not keep that fragment alive. A capture click loads the chosen
 * theme through themeLoader, then selects, highlights and scrolls to it in themeList and notifies
 * the selection listener. Hiding the sheet stamps that theme's lastEnterSampleTime in memory,
 * refreshes its adapter row and, 500 ms later, refreshes the red dot if the fragment is still
 * visible.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.SelectionListener;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.lang.ref.WeakReference;

import logging.AppLogger;

/**
 * 采样捕获回调，通过 WeakReference 持有 Fragment
 */
public final class SampleCaptureCallback implements FilterSampleFragment.CaptureListener {
    public final WeakReference<CameraFuncThemesFragment> fragmentRef;
    public final ThemeEntity theme;

    /**
     * onCaptureClick needs a non-null theme because it reads theme.key before any check; onHidden
     * handles a null theme.
     */
    public SampleCaptureCallback(ThemeEntity theme, WeakReference<CameraFuncThemesFragment> fragmentRef) {
        this.theme = theme;
        this.fragmentRef = fragmentRef;
    }

    @Override
    public void onCaptureClick() {
        cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("FilterSample onCaptureClick: theme = "), theme.key,
                "CameraFuncThemesFragment", null);
        CameraFuncThemesFragment fragment = fragmentRef.get();
        // The reference is read again on each callback, since the fragment may be collected or
        // detached while the sheet is open.
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            AppLogger.warn("CameraFuncThemesFragment", "FilterSample onCaptureClick: Fragment is null or detached", null);
            return;
        }
        // 加载并应用选中的主题
        if (fragment.themeLoader != null) {
            // Recorded before the load, so the fragment's current key already names the sampled
            // theme.
            fragment.currentThemeKey = theme.getKey();
            // 如果滤镜已下载且不需要更新，直接应用
            if (theme.isDownloaded() && !theme.needUpdate()) {
                AppLogger.debug("CameraFuncThemesFragment", "FilterSample onCaptureClick: Filter already downloaded, applying directly (including accessories)", null);
                // Both branches pass the same arguments except the second, which is needUpdate():
                // false here for a downloaded, up-to-date theme, and the theme's own value
                // otherwise.
                fragment.themeLoader.loadTheme(theme, false, 0, true, false, 1);
            } else {
                // 滤镜需要下载，启动下载
                AppLogger.debug("CameraFuncThemesFragment", "FilterSample onCaptureClick: Filter needs download, starting download (will apply accessories after download)", null);
                fragment.themeLoader.loadTheme(theme, theme.needUpdate(), 0, true, false, 1);
            }

            // 更新滤镜选择和高亮
            // 在 themeList 中查找主题位置
            int themePosition = -1;
            // Linear search by key; the first match wins, and themePosition stays -1 when no item
            // matches.
            for (int i = 0; i < fragment.themeList.size(); i++) {
                if (fragment.themeList.get(i).key.equals(theme.key)) {
                    themePosition = i;
                    break;
                }
            }

            if (themePosition >= 0) {
                androidx.paging.AppHelpers.logInfo("updateFilterSelection: Found theme at position ", themePosition,
                        "CameraFuncThemesFragment", null);
                // 更新适配器选择状态和高亮
                fragment.filterAdapter.setSelectedPosition(themePosition);
                // Selection and highlight both point at the same list index found above.
                fragment.filterAdapter.setHighlightedPosition(themePosition);
                // Brings the sampled theme's row into view.
                fragment.scrollToItem(themePosition);
                // 确保当前选择被跟踪
                SelectionListener currentListener = fragment.getSelectionListener();
                // When no listener is set, only the adapter and notifySampleSelected see the
                // change.
                if (currentListener != null) {
                    currentListener.onThemeSelected(theme.key);
                }
                fragment.notifySampleSelected(theme);
            } else {
                // 主题不在列表中
                AppLogger.warn("CameraFuncThemesFragment", "updateFilterSelection: Theme not found in list: " + theme.key, null);
            }
        }
    }

    @Override
    public void onShow() {
        AppLogger.debug("CameraFuncThemesFragment", "FilterSample onShow", null);
    }

    @Override
    public void onHidden() {
        AppLogger.debug("CameraFuncThemesFragment", "FilterSample onHidden", null);
        // Same check as onCaptureClick: a collected or detached fragment means nothing is updated
        // or scheduled.
        CameraFuncThemesFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            // Fragment已被detach或null，不执行操作
            return;
        }

        // 返回主界面时，更新内存中主题实体的 lastEnterSampleTime
        // 只更新内存中的 themeList 中的对应主题数据，不写入数据库
        String key = theme != null ? theme.getKey() : null;
        // A null theme or list skips the timestamp update, but the red-dot refresh is still
        // scheduled.
        if (key != null && fragment.themeList != null) {
            // 查找对应的主题并更新 lastEnterSampleTime（只更新内存数据）
            for (int i = 0; i < fragment.themeList.size(); i++) {
                ThemeEntity item = fragment.themeList.get(i);
                if (key.equals(item.getKey())) {
                    // 只更新内存中的时间戳，不写入数据库
                    item.setLastEnterSampleTime(System.currentTimeMillis());
                    AppLogger.debug("CameraFuncThemesFragment", "FilterSample onHidden: Updated memory data for theme: ".concat(key), null);
                    // 通知适配器更新该项
                    if (fragment.filterAdapter != null) {
                        // The list index i is converted to an adapter position before notifying,
                        // so the correct row is redrawn.
                        fragment.filterAdapter.notifyItemChanged(fragment.filterAdapter.toAdapterPosition(i));
                    }
                    break;
                }
            }
        }

        // 延迟刷新红点视图
        Runnable refreshRedDotDelayed = () -> {
            // 再次检查 Fragment 状态
            CameraFuncThemesFragment currentFragment = fragmentRef.get();
            // Checked again when the task runs, since after 500 ms the fragment may be gone,
            // detached or hidden.
            if (currentFragment != null && currentFragment.isAdded() && !currentFragment.isDetached() && currentFragment.isVisible() && currentFragment.getActivity() != null) {
                CameraFuncThemesFragment.refreshRedDot(currentFragment);
                AppLogger.debug("CameraFuncThemesFragment", "FilterSample onHidden: Red dot view updated after delay", null);
            } else {
                AppLogger.warn("CameraFuncThemesFragment", "FilterSample onHidden: Fragment not in valid state, skip red dot update", null);
            }
        };
        // Posted to the fragment's own handler and not cancelled here; the check inside the task
        // covers a fragment that has gone away.
        fragment.handler.postDelayed(refreshRedDotDelayed, 500); // 延迟500ms刷新
        AppLogger.debug("CameraFuncThemesFragment", "FilterSample onHidden: Scheduled red dot view update", null);
    }
}
