package com.renvizo.preview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import click.AddClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.renvizo.base.dialog.TimeWaterSetDialogFragmentNew;
import com.renvizo.base.dialog.TransitionLoadHandler;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DataHolder;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.widget.CircleProgressView;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.common.widget.recyclerview.itemdecoration.FittingDefaultItemDecoration;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.VideoTransitionAdapter;
import com.renvizo.preview.bean.BordBean;
import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.ResourceEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.fragment.BorderEditFrameLayout;
import com.renvizo.preview.utils.BorderParamsCache;
import com.renvizo.preview.utils.MediaSaver;
import com.renvizo.preview.utils.SaveCustomParamsRunnable;
import com.renvizo.preview.utils.ThreadUtils;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.utils.border.FittingCustomParams;
import com.renvizo.preview.viewmodel.ThemesViewModel;
import com.renvizo.preview.widget.AdjustEffectParamView;
import com.renvizo.preview.widget.AppleLogParamView;
import com.renvizo.preview.widget.EdrReexpParamView;
import com.renvizo.preview.widget.VideoTransitionParamView;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import controller.PlayerController;
import download.DownloadManager;
import download.DownloadTaskBuilder;
import download.FittingTask;
import image.ScaleTransformation;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kapi.LogModes;
import state.AppState;
import util.AppLogger;
import util.BuilderUtil;
import util.TextUtil;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base panel: the overridable hooks further down (shouldHideFitType, isKeyEnabled,
 * getFitTypeTitle, createCustomFragment and the empty on... methods) return false or null, or do
 * nothing, here. Custom pages, titles and extra tabs therefore exist only when an overriding
 * subclass supplies them.
 */
public class PhotoEditDialogFragment extends BottomSheetDialogFragment {

    /**
     * Start value of selectedTab and pendingTab, so the first tab is shown until the theme update
     * or a pending index picks another.
     */
    public static final int DEFAULT_INDEX = 0;

    private static final String TAG = "PhotoEditDialog";

    /**
     * editMode value compared against in the theme observer, in onItemClick's log-tab checks and
     * in the option adapter's choice of icon scaling.
     */
    protected static final int MODE_CAPTURE = 0;

    /**
     * Rebuilds every tab and page from a theme download result. It is registered with
     * observeForever, so it is not tied to a lifecycle and must check by itself whether the view
     * still exists.
     */
    public final Observer<ThemeDownloadBean> themeObserver = new Observer<ThemeDownloadBean>() {
        @Override
        public void onChanged(ThemeDownloadBean downloadBean) {
            // onDestroyView sets isDestroyed and clears fittingController, so any result that
            // arrives after the view is gone stops here and touches no views.
            if (isDestroyed || fittingController == null) {
                return;
            }

            // While the video-transition panel is visible, the update is dropped without
            // rebuilding tabs, so the loading view is also left running in that case.
            if (videoTransitionParamView != null && videoTransitionParamView.getVisibility() == View.VISIBLE) {
                return;
            }

            // The loading view started in onViewCreated is stopped only here, once a usable update
            // has arrived.
            loadingView.stopLoading();

            BordBean bordBean = null;
            // Fit types and logo resources come from the bean. With a null bean or bordBean, both
            // lists are cleared, and only tabs that onTabItemsUpdated adds can appear.
            if (downloadBean != null && downloadBean.mBordBean != null) {
                bordBean = downloadBean.mBordBean;
                mFitTypeList = bordBean.mFitTypeEntityList;
                loggoEntityList = bordBean.loggoEntityList;
            } else {
                AppLogger.warn(TAG, "handleThemeResUpdate: downloadBean or bordBean is null, continue with local tabs only", null);
                mFitTypeList = null;
                loggoEntityList = null;
            }

            List<BorderEntity> resourceEntityList = bordBean != null ? bordBean.mResourceEntityList : null;

            if (mFitTypeList == null || mFitTypeList.isEmpty()) {
                AppLogger.warn(TAG, "handleThemeResUpdate: fitTypeEntityList is empty, continue with local tabs only", null);
            }

            // A missing resource list becomes empty, so the grouping loop below runs zero times
            // and every fit type gets an empty page.
            if (resourceEntityList == null) {
                resourceEntityList = new ArrayList<>();
            }

            // Import mode is simply the opposite of normal mode. It decides below whether
            // capture-only items are filtered out.
            boolean isImport = !isNormalMode;

            // Buckets the resources by each item's type id. Items without a type id are never
            // placed in any bucket.
            Map<String, List<BorderEntity>> groupedByKey = new HashMap<>();
            for (BorderEntity item : resourceEntityList) {
                String typeId = item.getTypeId();
                if (typeId == null) {
                    continue;
                }

                String key = item.getKey();
                // Keys containing "_-1" mark deletions, so those items are skipped and never reach
                // a page.
                if (key != null && key.contains("_-1")) {
                    AppLogger.info(TAG, "This is a delete item, we need remove it!");
                    continue;
                }

                // In normal mode every remaining item is kept. In import mode, items whose key
                // MediaSaver reports as capture-only are left out of their bucket.
                if (!isImport || !MediaSaver.isCaptureOnly(key)) {
                    List<BorderEntity> group = groupedByKey.get(typeId);
                    if (group == null) {
                        group = new ArrayList<>();
                        groupedByKey.put(typeId, group);
                    }
                    group.add(item);
                }
            }

            // A new list object is created on every update. Its identityHashCode forms the high
            // half of each pager item id, so after notifyDataSetChanged all old pages stop
            // matching and are recreated.
            fitTypeTabs = new ArrayList<>();
            // The hook can add leading tabs first. initialCount records where the fit types from
            // the bean begin.
            onTabItemsUpdated(fitTypeTabs);
            int initialCount = fitTypeTabs.size();
            if (mFitTypeList != null && !mFitTypeList.isEmpty()) {
                fitTypeTabs.addAll(mFitTypeList);
            }

            // Outside capture mode, without an extra tab, and when exactly three fit types were
            // appended, the first appended one is dropped. Example: a hook adds 1 tab and 3 fit
            // types follow, so the size is 4 = 1 + 3 and index 1 is removed, leaving 3 tabs.
            if (editMode != MODE_CAPTURE && !fittingController.hasExtraTab() && fitTypeTabs.size() == initialCount + 3) {
                fitTypeTabs.remove(initialCount);
            }

            // The log tab is added only when the controller supports kapi and AppState.showKapiLog
            // is set. Its id, name and key are all "kapiLog", which matches the itemsByType entry
            // filled further down.
            if (isKapiEnabled() && AppState.showKapiLog) {
                FitTypeEntity kapiType = new FitTypeEntity();
                kapiType.setId("kapiLog");
                kapiType.setName("kapiLog");
                kapiType.setKey("kapiLog");
                fitTypeTabs.add(kapiType);
            }

            // Old page contents are discarded, because every fit type's list is rebuilt from the
            // new grouping.
            itemsByType.clear();

            if (mFitTypeList != null) {
                for (int i = 0; i < mFitTypeList.size(); i++) {
                    FitTypeEntity item = mFitTypeList.get(i);
                    String fitTypeId = item.getId();

                    String fitTypeKey = item.getKey();

                    List<BorderEntity> mergedList = new ArrayList<>();

                    // Items are grouped by the type key first, then by the type id
                    List<BorderEntity> groupItems = null;
                    if (fitTypeKey != null && !fitTypeKey.isEmpty()) {
                        groupItems = groupedByKey.get(fitTypeKey);
                    }
                    if (groupItems == null) {
                        groupItems = groupedByKey.get(fitTypeId);
                    }

                    if (groupItems != null) {
                        mergedList.addAll(groupItems);
                    }

                    // Each fit type id gets its own copy, even when empty. FitTypePagerAdapter
                    // later reads the list back by that same id, so a fit type whose items were
                    // grouped under its key still shows them.
                    itemsByType.put(fitTypeId, new ArrayList<>(mergedList));
                }
            }

            // Hook called with the finished tab list, including any kapi tab, before the list is
            // checked for emptiness.
            onFitTypesUpdated(fitTypeTabs);

            // With no tabs at all there is nothing to show, so the dialog closes without state
            // checks and the listener's onDismiss is called.
            if (fitTypeTabs.isEmpty()) {
                AppLogger.warn(TAG, "handleThemeResUpdate: mFitTypeList is empty after addTypeBefore/addTypeEnd, dismiss", null);
                dismissAllowingStateLoss();
                if (eventListener != null) {
                    eventListener.onDismiss();
                }
            } else {
                if (isKapiEnabled()) {
                    // Four fixed entries for the log tab. Their order is relied on by onItemClick
                    // and onItemEditClick: position 0 and 1 set the two log modes, 2 opens the
                    // log-curve panel, and any later position opens the EDR panel.
                    List<BorderEntity> kapiLogItems = new ArrayList<>();
                    BorderEntity modeOne = new BorderEntity();
                    modeOne.setName("模式1)");
                    kapiLogItems.add(modeOne);
                    BorderEntity modeTwo = new BorderEntity();
                    modeTwo.setName("模式2");
                    kapiLogItems.add(modeTwo);
                    BorderEntity logCurve = new BorderEntity();
                    logCurve.setName("编辑Log曲线");
                    kapiLogItems.add(logCurve);
                    BorderEntity edrPanel = new BorderEntity();
                    edrPanel.setName("高光增益");
                    kapiLogItems.add(edrPanel);
                    itemsByType.put("kapiLog", kapiLogItems);
                }
                // The start tab is the first one whose id is an in-use fitting key. A
                // pendingItemIndex inside the tab range overrides it. Example: keys contain the id
                // of tab 2, pendingItemIndex is -1, so the tab is 2; with pendingItemIndex 0 it
                // becomes 0.
                selectedTab = findSelectedTabIndex();
                if (PhotoEditDialogFragment.this.pendingItemIndex >= 0
                        && PhotoEditDialogFragment.this.fitTypeTabs != null
                        && PhotoEditDialogFragment.this.pendingItemIndex < PhotoEditDialogFragment.this.fitTypeTabs.size()) {
                    selectedTab = PhotoEditDialogFragment.this.pendingItemIndex;
                }

                // Tabs are wired only when both widgets still exist and at least one tab is
                // present.
                if (tabLayout != null && viewPager != null && PhotoEditDialogFragment.this.fitTypeTabs != null && !PhotoEditDialogFragment.this.fitTypeTabs.isEmpty()) {
                    if (pagerAdapter != null) {
                        // Makes ViewPager2 ask again for the count and ids, which have changed
                        // along with the list object.
                        pagerAdapter.notifyDataSetChanged();
                    }

                    if (tabLayoutMediator != null) {
                        // The previous mediator is detached before a new one is attached to the
                        // same TabLayout and ViewPager2, so only one of them fills the tabs.
                        tabLayoutMediator.detach();
                    }
                    // Titles come from the getFitTypeTitle hook and fall back to the entity name
                    // when the hook returns null, as it does in this class.
                    tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
                        FitTypeEntity fitType = (FitTypeEntity) fitTypeTabs.get(position);
                        String title = getFitTypeTitle(fitType);
                        tab.setText(title != null ? title : fitType.getName());
                    });
                    tabLayoutMediator.attach();

                    if (tabLayout != null && PhotoEditDialogFragment.this.fitTypeTabs != null) {
                        // The TabLayout's first child holds one view per tab. Each gets a
                        // TabTouchListener carrying its index, and any child past the tab count is
                        // skipped.
                        ViewGroup mTabStrip = (ViewGroup) tabLayout.getChildAt(0);
                        if (mTabStrip != null) {
                            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                                if (i < PhotoEditDialogFragment.this.fitTypeTabs.size()) {
                                    mTabStrip.getChildAt(i).setOnTouchListener(new TabTouchListener(PhotoEditDialogFragment.this, i));
                                }
                            }
                        }
                    }
                    // Runs after attach, because attach creates the TabViews it walks over.
                    disableTabViewAnimation();

                    // Posted so that it runs after the layout pass that attaching the mediator
                    // causes.
                    tabLayout.post(new TabSyncRunnable(PhotoEditDialogFragment.this, 1));

                    if (fitTabSelectedListener != null) {
                        // The old listener is removed before a new one is added, so repeated theme
                        // updates do not stack several selection listeners.
                        tabLayout.removeOnTabSelectedListener(fitTabSelectedListener);
                    }
                    fitTabSelectedListener = new FitTabSelectedListener(PhotoEditDialogFragment.this);
                    tabLayout.addOnTabSelectedListener(fitTabSelectedListener);

                    // Keeps every page alive, so getFragmentAt and applyEffectInfo can reach a tab
                    // that is not on screen.
                    viewPager.setOffscreenPageLimit(fitTypeTabs.size());

                    // A selection past the end, for example from keys that match no current tab,
                    // is reset to the first tab.
                    if (selectedTab >= fitTypeTabs.size()) {
                        selectedTab = 0;
                    }

                    // Cleared before the programmatic page change, so reportTabClick sends nothing
                    // for this switch.
                    tabClickReportable = false;
                    if (selectedTab >= 0 && selectedTab < fitTypeTabs.size()) {
                        // The jump happens without animation, and then the delete button's padding
                        // is updated to match the chosen tab.
                        viewPager.setCurrentItem(selectedTab, false);
                        updateDeletePadding();
                    }

                    // Posted so that it runs after the page change above has been laid out.
                    viewPager.post(new RestartDelayRunnable(PhotoEditDialogFragment.this, 0));

                    onTabPrepared();
                }

                // Posted whenever the tab list is not empty, even when the widget branch above was
                // skipped.
                viewPager.post(new PageSyncRunnable(PhotoEditDialogFragment.this));
            }
        }
    };

    /**
     * Parameter panel for effects that have adjustable values. onItemEditClick fills it and opens
     * it, and it is closed through animateHideGroup.
     */
    public AdjustEffectParamView adjustParamView;
    public List<FitTypeEntity> mFitTypeList;
    public FitTypeEntity currentFitType;
    public TimeWaterSetDialogFragmentNew timeWaterFragment;
    /**
     * Fittings currently applied, read from the controller in onViewCreated. keys and
     * usedEntityIds are derived from it.
     */
    public Map<String, FittingConfig> fittingConfigMap;
    /**
     * Keys of fittingConfigMap entries whose config has a non-empty resource key. It stays null
     * when the map is empty, and findSelectedTabIndex then picks tab 0.
     */
    public HashSet<String> keys;
    public PhotoEditEventListener eventListener;
    public CommonLoadingView loadingView;
    /**
     * Compact panel height taken from a 180dp dimension. Each panel is opened from this height and
     * shrinks back to it on close.
     */
    public int minDialogHeight;
    /**
     * Outer view whose height and background alpha the panel animations change.
     */
    public View containerParent;
    /**
     * The running background-alpha animation, if any. It is cancelled before a new one starts and
     * when the view is destroyed.
     */
    public ValueAnimator backgroundAnimator;
    /**
     * Delayed runnable posted when a panel opens. animateBackgroundAlpha and onDestroyView remove
     * it so it cannot fire later.
     */
    public RestartDelayRunnable pendingRunnable;
    public AppleLogParamView appleLogParamView;
    public EdrReexpParamView edrParamView;
    public VideoTransitionParamView videoTransitionParamView;
    public View deleteView;
    public ImageView deleteIcon;
    public MediaEffectInfo mediaEffectInfo;
    public OnItemClickListener itemClickListener;
    public View backgroundMask;
    public View dialogContainer;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public TabLayoutMediator tabLayoutMediator;
    private FitTabSelectedListener fitTabSelectedListener;
    public ViewGroup subMenuContainer;
    public ViewGroup borderEditContainer;
    public BorderEditFrameLayout borderEditLayout;
    public FitTypePagerAdapter pagerAdapter;
    public PlayerController fittingController;
    public ThemesViewModel themesViewModel;
    /**
     * Index into fitTypeTabs of the visible tab. Readers check its range or catch the failure.
     */
    public int selectedTab = PhotoEditDialogFragment.DEFAULT_INDEX;
    /**
     * Tab that selectPendingTab moves to once the transition panel has closed.
     */
    public int pendingTab = PhotoEditDialogFragment.DEFAULT_INDEX;
    /**
     * Tab the next theme update should open instead of the computed one. -1 means none.
     */
    public int pendingItemIndex = -1;
    /**
     * Set while a panel animation runs. dismissWithAnimation sees it and closes at once instead of
     * starting another slide.
     */
    public boolean isAnimating = false;
    public boolean isDestroyed = false;
    /**
     * True only while applyEffectInfo restores selections. selectByKey then skips its delayed
     * auto-click.
     */
    public boolean isUpdatingSelection = false;
    public boolean isTabReady = false;
    /**
     * Gate for reportTabClick. It is false during programmatic tab changes.
     */
    public boolean tabClickReportable = false;
    /**
     * Always -1. It only appears in log lines.
     */
    public final int originalDialogHeight = -1;
    /**
     * Tabs in pager order. The list object is replaced on each theme update, and the pager item
     * ids depend on its identity.
     */
    public ArrayList<FitTypeEntity> fitTypeTabs = new ArrayList<>();
    public List<ResourceEntity> loggoEntityList = new ArrayList<>();
    /**
     * Items shown on each page, keyed by fit type id.
     */
    public final HashMap<String, List<BorderEntity>> itemsByType = new HashMap<>();
    /**
     * Download tasks keyed by theme key. A later download under the same theme key replaces the
     * stored task.
     */
    public final HashMap<String, FittingTask> downloadTasks = new HashMap<>();
    /**
     * Ids of the border entities behind applied fittings. Pages preselect the first of their items
     * whose id is in this set.
     */
    public final HashSet<String> usedEntityIds = new HashSet<>();
    /**
     * Mode compared with MODE_CAPTURE, 0, 1 and 3 across the class. With 3 a Live photo is warned
     * before a transition is applied.
     */
    public int editMode = MODE_CAPTURE;
    /**
     * Set once the Live warning has been confirmed, so later transitions apply without asking
     * again.
     */
    public boolean liveCloseShown = false;
    /**
     * Normal versus import mode. It decides capture-only filtering and whether border changes go
     * to the controller or to the event listener.
     */
    public boolean isNormalMode = true;
    public final LogParamsData logParamsData = new LogParamsData();
    /** The host's watermark preview; the time-watermark panel shows its choice on it. */
    public watermark.WaterMarkPreview waterMarkPreview;

    /** The log-curve values the Apple-log panel last set; each update goes on to the camera. */
    public final class LogParamsData {
        /**
         * Last value passed to update. It is kept even when no controller is set.
         */
        public applelog.LogParams value;

        public void update(applelog.LogParams logParams) {
            value = logParams;
            if (fittingController != null) {
                fittingController.setLogParams(logParams);
            }
        }
    }

    /**
     * Sends the edit tap for the current tab and accessory name. Any failure, for example
     * selectedTab outside the tab list, is only logged.
     */
    public static void reportAccessoryEdit(PhotoEditDialogFragment fragment, String accessory) {
        try {
            HashMap<String, String> map = new HashMap<>(1);
            map.put("type", ((FitTypeEntity) fragment.fitTypeTabs.get(fragment.selectedTab)).getName());
            map.put("accessory", accessory);
            AppLogger.track("accessoryPage_accessory_edit", map);
        } catch (Exception e) {
            AppLogger.printError("reportAccessoryClick error:" + e.getMessage());
        }
    }

    /**
     * Tracks a tab click under two event names with the same tab name. It does nothing while
     * tabClickReportable is false, and a bad position is logged instead of thrown.
     */
    public static void reportTabClick(PhotoEditDialogFragment fragment, int position) {
        if (fragment.tabClickReportable) {
            try {
                String name = ((FitTypeEntity) fragment.fitTypeTabs.get(position)).getName();
                HashMap<String, String> map = new HashMap<>(1);
                map.put("type", name);
                AppLogger.track("accessoryPage_tab_click", map);
                HashMap<String, String> editMap = new HashMap<>(1);
                editMap.put("type", name);
                AppLogger.track("editPage_tab_click", editMap);
            } catch (Exception e) {
                AppLogger.printWarning("reportTabClick error:" + e.getMessage());
            }
        }
    }

    /**
     * Prepares the EDR panel while it is invisible: the container is shrunk to minDialogHeight and
     * the panel is filled with the controller's current values. The panel appears through
     * EdrParamShowRunnable 100 ms later. fittingController must be non-null here.
     */
    public static void showEdrParamView(PhotoEditDialogFragment fragment) {
        fragment.edrParamView.setAlpha(0.0F);
        ViewGroup.LayoutParams layoutParams = fragment.containerParent.getLayoutParams();
        layoutParams.height = fragment.minDialogHeight;
        Log.e(TAG, "showFittingParamFragment: +mOriginalDialogHeight = " + fragment.originalDialogHeight);
        fragment.containerParent.setLayoutParams(layoutParams);
        fragment.edrParamView.setEdrParams(fragment.fittingController.getEdrParams());
        fragment.edrParamView.postDelayed(new EdrParamShowRunnable(fragment), 100L);
    }

    /**
     * Same sequence as showEdrParamView, but for the log-curve panel, which is filled from the
     * controller's current log parameters before LogParamShowRunnable runs 100 ms later.
     */
    public static void showLogParamView(PhotoEditDialogFragment fragment) {
        fragment.appleLogParamView.setAlpha(0.0F);
        ViewGroup.LayoutParams layoutParams = fragment.containerParent.getLayoutParams();
        layoutParams.height = fragment.minDialogHeight;
        Log.e(TAG, "showFittingParamFragment: +mOriginalDialogHeight = " + fragment.originalDialogHeight);
        fragment.containerParent.setLayoutParams(layoutParams);
        fragment.appleLogParamView.setLogParams(fragment.fittingController.getLogParams());
        fragment.appleLogParamView.postDelayed(new LogParamShowRunnable(fragment), 100L);
    }

    /**
     * Returning true makes FitTypePagerAdapter ask createCustomFragment for the page instead of
     * building an item list.
     */
    public boolean shouldHideFitType(FitTypeEntity item) {
        return false;
    }

    /**
     * True only for a non-null item whose key isKeyEnabled accepts. With the base isKeyEnabled it
     * is always false.
     */
    public boolean isFitTypeEnabled(FitTypeEntity item) {
        return item != null && isKeyEnabled(item.getKey());
    }

    public boolean isKeyEnabled(String key) {
        return false;
    }

    public void onTabPrepared() {
    }

    public void onTransitionChanged(String transitionId) {
    }

    public void onSubMenuOpen() {
    }

    /** Delete was tapped on the tab of {@code item}: the tab's own delete step. */
    public void onFitTypeSelected(FitTypeEntity item) {
    }

    /** The user picked the tab of {@code key} and it is not locked. */
    public void onFitKeySelected(String key) {
    }

    /** The delete button took the current tab's fitting off. */
    public void onEditCleared() {
    }

    /**
     * When editMode is 3 and the Live warning has not been shown, a Live photo first gets a
     * confirm dialog and the transition is not applied here. In every other case (a non-Live
     * photo too) the transition is applied and the panel buttons are disabled until the listener
     * reacts.
     */
    public final void onTransitionItemClick(VideoTransitionAdapter.TransitionItem transitionItem) {
        if (editMode == 3 && !liveCloseShown && fittingController.isLivePhoto()) {
            String name = transitionItem.name;
            String transitionName = name == null ? "" : name;
            // Shows a confirm dialog. Cancel uses SimulateDaysClear with mode 1 and does not apply
            // the transition.
            dialog.TipDialog.ConfirmDialogBuilder builder = new dialog.TipDialog.ConfirmDialogBuilder();
            builder.title = "Live关闭提示";
            builder.message = TextUtil.concat("照片添加", transitionName, "视频转场后，会关闭Live");
            builder.cancelText = "取消";
            builder.confirmText = "确定";
            builder.cancelListener = new SimulateDaysClear(this, 1);
            // Confirm: the Live warning has been shown, so the transition is applied now.
            builder.confirmListener = v -> {
                liveCloseShown = true;
                // The second call sees liveCloseShown set and therefore takes the else branch
                // below.
                onTransitionItemClick(transitionItem);
            };
            builder.build(requireContext()).show();
        } else {
            String transitionId = transitionItem.id;
            VideoTransitionParamView paramView = videoTransitionParamView;
            if (paramView != null) {
                // The panel's buttons are disabled before the listener is told, and they stay off
                // until something re-enables them.
                paramView.setButtonsEnabled(false);
            }
            PhotoEditEventListener listener = eventListener;
            if (listener != null) {
                listener.onTransitionChanged(transitionId);
            }
        }
    }

    /**
     * Tracks the end of an effect choice with the current tab's name, or an empty name when no tab
     * is current. Tracking errors are only logged.
     */
    public final void reportEffectSelectFinish(String value) {
        try {
            FitTypeEntity fitType = currentFitType;
            String typeName = fitType != null ? fitType.getName() : "";
            HashMap<String, String> map = new HashMap<>(2);
            map.put("type", typeName);
            map.put("value", value);
            AppLogger.track("editPage_effect_select_finish", map);
        } catch (Exception e) {
            AppLogger.printWarning("reportEffectSelectFinish error:" + e.getMessage());
        }
    }

    /**
     * Start counterpart of reportEffectSelectFinish: same map, different event name.
     */
    public final void reportEffectSelectStart(String value) {
        try {
            FitTypeEntity fitType = currentFitType;
            String typeName = fitType != null ? fitType.getName() : "";
            HashMap<String, String> map = new HashMap<>(2);
            map.put("type", typeName);
            map.put("value", value);
            AppLogger.track("editPage_effect_select_start", map);
        } catch (Exception e) {
            AppLogger.printWarning("reportEffectSelectStart error:" + e.getMessage());
        }
    }

    /**
     * Indices of 4 and above are reset to 0, and the result is then checked against the tab count.
     * Example: pendingTab 5 becomes 0 and selects the first tab; pendingTab 2 with only 2 tabs
     * selects nothing.
     */
    public final void selectPendingTab() {
        if (pendingTab >= 4) {
            pendingTab = 0;
        }
        int tab = pendingTab;
        if (tabLayout != null && tab >= 0 && tab < fitTypeTabs.size()) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(tab);
            if (tabAt != null) {
                // The tab is selected without moving the indicator. setScrollPosition then updates
                // the selected text and the indicator to the tab, and the pager jumps without
                // animation.
                tabLayout.selectTab(tabAt, false);
                tabLayout.setScrollPosition(tab, 0.0F, true, true);
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(tab, false);
            }
        }
    }

    /**
     * Closes the dialog by the normal dismiss only when it is attached, visible, its activity is
     * alive, and the manager has not saved state. Every other case uses dismissAllowingStateLoss.
     * Each path calls eventListener.onDismiss after closing, when a listener is set.
     */
    public final void dismissSafely() {
        try {
            if (isAdded() && isVisible() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                if (getParentFragmentManager().isStateSaved()) {
                    dismissAllowingStateLoss();
                    if (eventListener != null) {
                        eventListener.onDismiss();
                    }
                } else {
                    dismiss();
                    if (eventListener != null) {
                        eventListener.onDismiss();
                    }
                }
            } else {
                dismissAllowingStateLoss();
                if (eventListener != null) {
                    eventListener.onDismiss();
                }
            }
        } catch (Exception e) {
            // If a check or dismiss throws, a state-loss dismiss and the onDismiss callback are
            // tried once more. A second failure is only logged.
            try {
                dismissAllowingStateLoss();
                if (eventListener != null) {
                    eventListener.onDismiss();
                }
            } catch (Exception ex) {
                AppLogger.error(TAG, "关闭弹窗失败", ex);
            }
        }
    }

    /**
     * When true, updateDeletePadding gives the delete button a 4dp top padding for that tab.
     */
    public boolean shouldPadDeleteView(FitTypeEntity item) {
        return false;
    }

    public boolean isKeyLocked(String key) {
        return false;
    }

    public boolean shouldSkipFragment(Fragment fragment) {
        return false;
    }

    public boolean isKeyHidden(String key) {
        return false;
    }

    /**
     * Cross-fades from the transition panel back to the tab area over 300 ms. Nothing happens when
     * the panel or dialogContainer is missing.
     */
    public final void hideTransitionParamView() {
        if (videoTransitionParamView != null) {
            View container = this.dialogContainer;
            if (container != null) {
                container.setVisibility(View.VISIBLE);
                this.dialogContainer.setAlpha(0.0F);
                ObjectAnimator transitionAlpha = ObjectAnimator.ofFloat(videoTransitionParamView, View.ALPHA, 1.0F, 0.0F);
                ObjectAnimator containerAlpha = ObjectAnimator.ofFloat(this.dialogContainer, View.ALPHA, 0.0F, 1.0F);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(transitionAlpha, containerAlpha);
                animatorSet.setDuration(300);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (videoTransitionParamView != null) {
                            videoTransitionParamView.setVisibility(View.GONE);
                            VideoTransitionParamView paramView = videoTransitionParamView;
                            paramView.selected = true;
                            paramView.updateClearIcon();
                            VideoTransitionAdapter transitionAdapter = paramView.adapter;
                            if (transitionAdapter != null) {
                                int oldPosition = transitionAdapter.selectedPosition;
                                transitionAdapter.selectedPosition = -1;
                                if (oldPosition >= 0 && oldPosition < transitionAdapter.items.size()) {
                                    transitionAdapter.notifyItemChanged(oldPosition);
                                }
                            }
                        }
                        selectPendingTab();
                    }
                });
                animatorSet.start();
            }
        }
    }

    /**
     * BorderFittingSource runs on the io scheduler, and BorderApplyConsumer receives its result on
     * the main thread together with the callback and fromClick.
     */
    public final void applyBorderFitting(BorderEntity borderEntity, ThemeEntity themeEntity, boolean fromClick,
                                         FittingDownloadCallback callback) {
        Single.create(new BorderFittingSource(borderEntity, themeEntity)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BorderApplyConsumer(borderEntity, themeEntity, callback, this, fromClick));
    }

    /**
     * The padding depends on the tab at selectedTab. An index outside the list is treated as no
     * tab, which the base hook maps to 0 padding.
     */
    public final void updateDeletePadding() {
        if (deleteView == null) {
            return;
        }
        FitTypeEntity fitType;
        if (fitTypeTabs != null && selectedTab >= 0 && selectedTab < fitTypeTabs.size()) {
            fitType = (FitTypeEntity) fitTypeTabs.get(selectedTab);
        } else {
            fitType = null;
        }
        int paddingTop;
        if (shouldPadDeleteView(fitType)) {
            paddingTop = deleteView.getResources().getDimensionPixelOffset(R.dimen.common_4dp);
        } else {
            paddingTop = 0;
        }
        // Leaves the view alone when its top padding already has the wanted value, and keeps the
        // other three sides as they are.
        if (deleteView.getPaddingTop() == paddingTop) {
            return;
        }
        deleteView.setPadding(deleteView.getPaddingLeft(), paddingTop, deleteView.getPaddingRight(), deleteView.getPaddingBottom());
    }

    /**
     * Posts TabSyncRunnable in mode 0 so it runs after the current frame. Without a pager nothing
     * is posted.
     */
    public final void scheduleLayoutRefresh() {
        if (viewPager == null) return;
        viewPager.post(new TabSyncRunnable(PhotoEditDialogFragment.this, 0));
    }

    /**
     * Stores the info first, so it is kept even when the fragment is not attached and the rest is
     * skipped.
     */
    public final void applyEffectInfo(MediaEffectInfo mediaEffectInfo) {
        this.mediaEffectInfo = mediaEffectInfo;
        if (!isAdded() || isDetached()) {
            AppLogger.warn(TAG, "updateFittingSelection: skip, isAdded=" + isAdded() + ", isDetached=" + isDetached(), null);
            return;
        }

        int tabCount = fitTypeTabs == null ? 0 : fitTypeTabs.size();
        cn.fly.commons.LogHelpers.appendAndLogInfo(BuilderUtil.of("updateFittingSelection: tabCount=", tabCount, ", fittingConfigMap="),
                mediaEffectInfo != null && mediaEffectInfo.mFittingConfigMap != null
                        ? "size=" + mediaEffectInfo.mFittingConfigMap.size() + ", keys=" + mediaEffectInfo.mFittingConfigMap.keySet() : "null",
                TAG, null);

        // Every attached list page first loses its selection and is redrawn. Pages not present in
        // the manager are passed over.
        for (int i = 0; i < tabCount; i++) {
            Fragment fragment = getFragmentAt(i);
            if (fragment instanceof EditItemListFragment) {
                EditItemListFragment listFragment = (EditItemListFragment) fragment;
                if (listFragment.isAdded() && !listFragment.isDetached()) {
                    listFragment.adapter.setSelectedPosition(-1);
                    listFragment.adapter.notifyDataSetChanged();
                    listFragment.scrollToItem(-1, false);
                }
            }
        }

        // With no info, no map or an empty map, only the cleared selections remain and a layout
        // refresh is queued.
        if (mediaEffectInfo == null || mediaEffectInfo.mFittingConfigMap == null) {
            scheduleLayoutRefresh();
            return;
        }

        Set<Map.Entry<String, FittingConfig>> entrySet = mediaEffectInfo.mFittingConfigMap.entrySet();
        if (entrySet.isEmpty()) {
            scheduleLayoutRefresh();
            return;
        }

        // The flag suppresses selectByKey's delayed auto-click while selections are restored. The
        // finally block clears it even if a lookup throws.
        isUpdatingSelection = true;
        try {
            for (Map.Entry<String, FittingConfig> entry : entrySet) {
                FittingConfig config = entry.getValue();
                if (config == null) continue;

                // In import mode, a config whose resource key is capture-only selects nothing.
                if (!isNormalMode && MediaSaver.isCaptureOnly(config.getResKey())) {
                    continue;
                }

                String key = entry.getKey();
                FitTypeEntity virtualTab = new FitTypeEntity();
                virtualTab.setKey(key);
                int tabPositionByKey = -1;
                // The map key is compared with tab ids. Example: entry "tabA" with resKey "k1" and
                // tabs [x, tabA] gives position 1, so page 1 selects its item whose key is "k1".
                if (fitTypeTabs != null && key != null) {
                    for (int i = 0; i < fitTypeTabs.size(); i++) {
                        FitTypeEntity tab = (FitTypeEntity) fitTypeTabs.get(i);
                        if (key.equals(tab.getId())) {
                            tabPositionByKey = i;
                            break;
                        }
                    }
                }

                AppLogger.debug(TAG, "updateFittingSelection: key=" + key + ", resKey=" + config.getResKey() + ", tabPositionByKey=" + tabPositionByKey, null);

                if (tabPositionByKey >= 0) {
                    Fragment fragment = getFragmentAt(tabPositionByKey);
                    AppLogger.debug(TAG, "updateFittingSelection: fragment at pos " + tabPositionByKey + " = " + (fragment != null ? fragment.getClass().getSimpleName() : "null"), null);
                    if (fragment instanceof EditItemListFragment) {
                        ((EditItemListFragment) fragment).selectByKey(config.getResKey());
                    }
                }
            }
        } finally {
            isUpdatingSelection = false;
        }
        scheduleLayoutRefresh();
    }

    /**
     * Changes the selected row on the page the pager currently shows, or on page 0 when there is
     * no pager.
     */
    public final void setCurrentSelection(int selectedIndex) {
        if (!isAdded() || isDetached()) return;
        EditItemListFragment fragment = getEditFragment(viewPager != null ? viewPager.getCurrentItem() : 0);
        if (fragment != null && fragment.adapter != null) {
            fragment.adapter.setSelectedPosition(selectedIndex);
        }
    }

    /**
     * Redraws one row of the current page with the "update_progress" payload, so only its progress
     * views change.
     */
    public final void notifyItemProgress(int position) {
        if (!isAdded() || isDetached()) return;
        EditItemListFragment fragment = getEditFragment(viewPager != null ? viewPager.getCurrentItem() : 0);
        if (fragment != null) {
            if (fragment.isScrolling) {
                // Deferred until the running smooth scroll has finished
                fragment.pendingScroll = new ProgressPendingRunnable(fragment, position);
                return;
            }
            if (fragment.adapter != null) {
                fragment.adapter.notifyItemChanged(position, "update_progress");
            }
        }
    }

    public void onPageFragmentSelected(Fragment fragment) {
    }

    /**
     * Slides containerParent down by its height over 300 ms and dismisses at the end. If the view
     * has no height yet, 400dp is used instead.
     */
    public final void dismissWithAnimation() {
        if (!isAnimating && !isDestroyed && dialogContainer != null) {
            isAnimating = true;

            View dialogView = containerParent;
            int height = dialogView.getHeight();
            int finalHeight = height == 0 ? DensityUtils.dp2px(400.0F) : height;

            ObjectAnimator slideOut = ObjectAnimator.ofFloat(containerParent, View.TRANSLATION_Y, 0f, finalHeight);
            slideOut.setDuration(300);
            slideOut.setInterpolator(new AccelerateDecelerateInterpolator());
            slideOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After onDestroyView the end callback does nothing, so a destroyed fragment
                    // is not dismissed a second time from here.
                    if (!isDestroyed) {
                        isAnimating = false;
                        dismissSafely();
                    }
                }
            });
            slideOut.start();
            return;
        }
        // When an animation is already running, the view is destroyed, or there is no
        // dialogContainer, the dialog closes immediately without sliding.
        dismissSafely();
    }

    /**
     * Hook called with the new, empty tab list before fit types are appended. Tabs added here come
     * before every fit type.
     */
    public void onTabItemsUpdated(final ArrayList mFitType) {
    }

    public void onFitTypesUpdated(List<FitTypeEntity> mFitType) {
    }

    /**
     * Fades containerParent's background alpha up to 255 over 120 ms. A pending runnable and any
     * running alpha animation are stopped first, so only one fade acts at a time.
     */
    public final void animateBackgroundAlpha() {
        if (containerParent == null || isDestroyed) {
            return;
        }

        if (pendingRunnable != null) {
            containerParent.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }

        if (backgroundAnimator != null) {
            backgroundAnimator.cancel();
            backgroundAnimator = null;
        }

        android.graphics.drawable.Drawable background = containerParent.getBackground();
        // When the view has no background, the default bottom-bar drawable is set. In either case
        // the drawable is mutated first, so the alpha change does not reach other views sharing
        // the same drawable state.
        if (background == null && getContext() != null) {
            background = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.preview_bg_camera_bottom_bar_group_v2);
            if (background != null) {
                background = background.mutate();
                containerParent.setBackground(background);
            }
        } else if (background != null) {
            background = background.mutate();
            containerParent.setBackground(background);
        }

        if (background == null) {
            return;
        }

        final android.graphics.drawable.Drawable finalBackground = background;

        // Starts from the current alpha. Example: alpha 0 animates 0 to 255, while alpha 255 runs
        // a 255 to 255 animation with no visible change.
        int startAlpha = finalBackground.getAlpha();
        backgroundAnimator = ValueAnimator.ofInt(startAlpha, 255);
        backgroundAnimator.setDuration(120);
        backgroundAnimator.setInterpolator(new AccelerateInterpolator());
        backgroundAnimator.addUpdateListener(new BackgroundAlphaUpdater(finalBackground, 0));
        backgroundAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                backgroundAnimator = null;
            }
        });
        backgroundAnimator.start();
    }

    /**
     * Fades the tab area back in while the given group slides down by its own height and fades
     * out, all over 300 ms. completeCallBack must be non-null: it runs at once when there is
     * nothing to animate.
     */
    public final void animateHideGroup(ViewGroup hiddenSubGroupLayoutView, Runnable completeCallBack) {
        if (hiddenSubGroupLayoutView == null || containerParent == null || isDestroyed) {
            completeCallBack.run();
            return;
        }

        // The background is restored to full alpha alongside the hide animation.
        animateBackgroundAlpha();

        isAnimating = true;

        float hiddenSubGroupHeight = hiddenSubGroupLayoutView.getHeight();

        hiddenSubGroupLayoutView.clearAnimation();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(dialogContainer, View.ALPHA, 0f, 1f);
        ObjectAnimator contentTranslateAnimator = ObjectAnimator.ofFloat(hiddenSubGroupLayoutView, View.TRANSLATION_Y, 0f, hiddenSubGroupHeight);
        ObjectAnimator contentAlphaAnimator = ObjectAnimator.ofFloat(hiddenSubGroupLayoutView, View.ALPHA, 1f, 0f);

        alphaAnimator.setDuration(300);
        contentTranslateAnimator.setDuration(300);
        contentAlphaAnimator.setDuration(300);

        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        contentTranslateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        contentAlphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, contentTranslateAnimator, contentAlphaAnimator);

        View dialogView = this.containerParent;

        ViewGroup.LayoutParams dialogParams = dialogView.getLayoutParams();
        int rootViewHeight = dialogView.getHeight();

        // The container shrinks back to minDialogHeight only when it is currently taller. Example:
        // 900 px animates to 540 px, while a 540 px container keeps its height.
        if (dialogParams != null && rootViewHeight > minDialogHeight) {
            ValueAnimator contentAnimator = ValueAnimator.ofInt(rootViewHeight, minDialogHeight);
            contentAnimator.setDuration(300);
            contentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            contentAnimator.addUpdateListener(new BottomContainerUpdater(dialogParams, dialogView));
            contentAnimator.start();
        }

        // HideGroupListener gets the callback and runs it when the set finishes.
        animatorSet.addListener(new HideGroupListener(PhotoEditDialogFragment.this, completeCallBack));
        animatorSet.start();
    }

    /**
     * Opens a sub menu: the tab area fades out while the menu slides up and fades in over 300 ms.
     * Nothing happens without a menu or container, or after destroy.
     */
    public final void animateShowSubMenu(int subMenuViewHeight, ViewGroup subMenuView) {
        if (subMenuView == null || containerParent == null) {
            return;
        }

        if (isDestroyed) {
            return;
        }

        if (containerParent != null && !isDestroyed) {
            // Any background fade in progress is stopped, and RestartDelayRunnable with mode 2 is
            // posted 50 ms later. animateBackgroundAlpha removes it if a close starts first.
            if (backgroundAnimator != null) {
                backgroundAnimator.cancel();
                backgroundAnimator = null;
            }

            pendingRunnable = new RestartDelayRunnable(PhotoEditDialogFragment.this, 2);
            containerParent.postDelayed(pendingRunnable, 50);
        }

        isAnimating = true;

        // The sub menu takes at least the requested height
        float groupHeight = subMenuView.getHeight();
        float requestedHeight = subMenuViewHeight;
        int subMenuHeight = (int) (groupHeight < requestedHeight ? requestedHeight : groupHeight);

        float subMenuStartY = subMenuHeight;

        // When the compact height is positive and smaller, the menu starts that much lower than
        // its own height. Example: menu 800 px and minDialogHeight 540 px give a start offset of
        // 260 px; with minDialogHeight 900 px the start is 800 px.
        if (minDialogHeight > 0 && minDialogHeight < subMenuHeight) {
            float diff = minDialogHeight;
            subMenuStartY = subMenuHeight - diff;
        }

        subMenuView.setTranslationY(subMenuStartY);
        subMenuView.setAlpha(0f);
        subMenuView.clearAnimation();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(dialogContainer, View.ALPHA, 1f, 0f);

        ObjectAnimator contentTranslateAnimator = ObjectAnimator.ofFloat(subMenuView, View.TRANSLATION_Y, subMenuStartY, 0f);
        ObjectAnimator contentAlphaAnimator = ObjectAnimator.ofFloat(subMenuView, View.ALPHA, 0f, 1f);

        alphaAnimator.setDuration(300);
        contentTranslateAnimator.setDuration(300);
        contentAlphaAnimator.setDuration(300);

        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        contentTranslateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        contentAlphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, contentTranslateAnimator, contentAlphaAnimator);
        animatorSet.setDuration(300);

        animatorSet.addListener(new ShowSubMenuListener(PhotoEditDialogFragment.this, subMenuView));

        View dialogView = containerParent;

        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        int rootViewHeight = this.minDialogHeight;
        Log.e(TAG, "animateShowSubMenu: rootViewHeight = " + rootViewHeight + ", subMenuViewHeight = " + subMenuHeight);
        // The container grows from minDialogHeight to the menu height only when the menu is
        // taller. Otherwise its height is left unchanged.
        if (this.minDialogHeight < subMenuHeight) {
            ValueAnimator contentAnimator = ValueAnimator.ofInt(rootViewHeight, subMenuHeight);
            contentAnimator.setDuration(300);
            contentAnimator.addUpdateListener(new SubMenuHeightUpdater(layoutParams, dialogView));
            contentAnimator.start();
            animatorSet.start();
        } else {
            animatorSet.start();
        }
    }

    public boolean isCustomFragment(Fragment fragment) {
        return false;
    }

    /**
     * Despite the name, this only clears each tab's tooltip text on API 26 and later. It must run
     * after the mediator has created the tabs.
     */
    public final void disableTabViewAnimation() {
        if (tabLayout == null) return;

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TabLayout.TabView tabView = tab.view;
                if (tabView != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    tabView.setTooltipText(null);
                }
            }
        }
    }

    /**
     * A fragment rebuilt from saved state is dismissed at once and never gets its full-screen
     * style.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppLogger.info(TAG, "onCreate savedInstanceState non null return");
            dismissAllowingStateLoss();
            return;
        }
        setStyle(STYLE_NORMAL, R.style.preview_Dialog_FullScreen);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        if (dialog instanceof BottomSheetDialog) {
            ((BottomSheetDialog) dialog).setOnShowListener(new BottomSheetDialogShowListener(dialog));
        }

        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // The ViewModel is scoped to this fragment. onViewCreated uses it to load the theme and to
        // observe downloads.
        themesViewModel = ViewModelProviders.of(this).get(ThemesViewModel.class);
        return inflater.inflate(R.layout.preview_dialog_photo_edit, container, false);
    }

    /**
     * Marks the fragment destroyed before releasing anything, so posted runnables, animation
     * listeners and themeObserver see the flag and stop. The pending runnable and the background
     * animation are stopped, the mediator is detached, and view and listener references are
     * cleared.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        isDestroyed = true;
        isAnimating = false;

        if (containerParent != null && pendingRunnable != null) {
            containerParent.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }

        if (backgroundAnimator != null) {
            backgroundAnimator.cancel();
            backgroundAnimator = null;
        }

        if (tabLayoutMediator != null) {
            tabLayoutMediator.detach();
            tabLayoutMediator = null;
        }

        backgroundMask = null;
        dialogContainer = null;

        tabLayout = null;
        viewPager = null;
        pagerAdapter = null;

        subMenuContainer = null;
        borderEditContainer = null;

        // The border editor is cleaned up before its reference is dropped.
        if (borderEditLayout != null) {
            borderEditLayout.cleanup();
            borderEditLayout = null;
        }

        timeWaterFragment = null;
        videoTransitionParamView = null;

        eventListener = null;
        itemClickListener = null;

        fittingController = null;
    }

    /**
     * Wires every view and panel, starts the theme load, and reads the applied fittings.
     * fittingController must already be set, because it is used below without a null check.
     */
    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.TRANSPARENT);

        backgroundMask = view.findViewById(R.id.backgroundMask);
        if (backgroundMask != null) {
            backgroundMask.setBackgroundColor(Color.TRANSPARENT);
        }
        dialogContainer = view.findViewById(R.id.dialogContainer);

        tabLayout = view.findViewById(R.id.tabContainer);
        viewPager = view.findViewById(R.id.viewPagerContent);

        adjustParamView = view.findViewById(R.id.adjust_param_view);
        if (adjustParamView != null) {
            adjustParamView.setClickable(true);
            // Makes the parameter panel clickable with its own handler, so taps on it do not reach
            // the views below.
            adjustParamView.setOnClickListener(new handlers.ClickActionHandler(12));
        }
        appleLogParamView = view.findViewById(R.id.kapi_log_param_view);
        edrParamView = view.findViewById(R.id.kapi_edr_param_view);
        videoTransitionParamView = view.findViewById(R.id.video_transition_param_view);
        if (videoTransitionParamView != null) {
            videoTransitionParamView.setOnEventListener(new VideoTransitionEventListener(PhotoEditDialogFragment.this));
        }

        subMenuContainer = view.findViewById(R.id.fl_sub_menu_content);
        borderEditContainer = view.findViewById(R.id.fl_border_edit_content);
        containerParent = view.findViewById(R.id.dialogContainer_parent);
        deleteView = view.findViewById(R.id.ll_delete);
        deleteIcon = view.findViewById(R.id.iv_delete);
        Resources res = view.getResources();
        // Compact height used as the start and end point of every panel animation.
        minDialogHeight = (int) res.getDimension(R.dimen.common_180dp);
        containerParent.post(new DialogLayoutRunnable(PhotoEditDialogFragment.this));

        edrParamView.setOnParamChangeListener(new EdrParamChangeListener(PhotoEditDialogFragment.this));

        appleLogParamView.setOnParamChangeListener(new LogParamDialog(PhotoEditDialogFragment.this));

        loadingView = view.findViewById(R.id.iv_loading);
        // Spins until themeObserver receives a result.
        loadingView.startLoading();

        // The background-mask click handler is not installed for the import subclass.
        if (!(PhotoEditDialogFragment.this instanceof ImportPhotoEditDialogFragment)) {
            backgroundMask.setOnClickListener(new AddClickListener(PhotoEditDialogFragment.this, 22));
        }

        if (viewPager != null) {
            pagerAdapter = new FitTypePagerAdapter(PhotoEditDialogFragment.this);
            viewPager.setAdapter(pagerAdapter);
            // The page limit of 1 holds until the theme update raises it to the tab count. Swiping
            // is off, so pages change only through tabs and code, and no page transformer is
            // applied.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setUserInputEnabled(false);
            viewPager.setPageTransformer(null);

            try {
                // Reaches ViewPager2's inner RecyclerView through reflection to remove its item
                // animator. If the field cannot be read, the error is logged and the default
                // animator stays.
                Field field = ViewPager2.class.getDeclaredField("mRecyclerView");
                field.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) field.get(viewPager);
                if (recyclerView != null) {
                    recyclerView.setItemAnimator(null);
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "Failed to disable ViewPager2 animation", e);
            }
        }

        // The delete button uses SimulateDaysClear with mode 0; the transition cancel button uses
        // mode 1.
        deleteView.setOnClickListener(new SimulateDaysClear(PhotoEditDialogFragment.this, 0));

        if (viewPager != null) {
            // Page changes are followed through PageChangeListener for the whole life of the
            // pager.
            viewPager.registerOnPageChangeCallback(new PageChangeListener(PhotoEditDialogFragment.this));
        }

        // The theme is read from DataHolder under "them_entity". With no entry, no load starts and
        // the loading view keeps spinning.
        ThemeEntity themeEntity = (ThemeEntity) DataHolder.INSTANCE.get("them_entity");
        if (themeEntity != null) {
            boolean needVip = themeEntity.needVip();
            themesViewModel.loadThemeRes(themeEntity, true, needVip ? 1 : 0, false, true, 2);
        }

        this.fittingConfigMap = fittingController.getFittingConfigMap();

        if (fittingConfigMap != null && !fittingConfigMap.isEmpty()) {
            Set<Map.Entry<String, FittingConfig>> entries = fittingConfigMap.entrySet();
            if (!entries.isEmpty()) {
                // Only entries whose config has a non-empty resource key count as applied.
                // Example: {"a": resKey "x", "b": resKey ""} gives keys {"a"}.
                keys = new HashSet<>();
                for (Map.Entry<String, FittingConfig> entry : entries) {
                    FittingConfig mValue = entry.getValue();
                    if (mValue != null) {
                        if (!TextUtils.isEmpty(mValue.getResKey())) {
                            keys.add(entry.getKey());
                        }
                    }
                }
            }

            // Collects the ids of the border entities behind those keys. They preselect the
            // matching items when pages are created.
            for (String key : keys) {
                FittingConfig config = fittingConfigMap.get(key);
                if (config != null) {
                    BaseResEntity entity = config.getBorderEntity();
                    if (entity != null) {
                        usedEntityIds.add(entity.getId());
                    }
                }
            }
        }

        new GestureDetector(getContext(), new SwipeGestureListener(PhotoEditDialogFragment.this));

        // Registered for the ViewModel's download results. The observer's own flags keep it inert
        // once the view is destroyed.
        themesViewModel.downloadLiveData.observeForever(themeObserver);

        adjustParamView.setOnEventListener(new AdjustEffectParamEventListener(PhotoEditDialogFragment.this));
        setOnItemClickListener(new PhotoEditDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(BorderEntity entity, int position) {
                if (isKapiEnabled()) {
                    // The log tab sits at position 2 in mode 1 and at position 3 in mode 0. On it,
                    // positions 0 and 1 pick a log mode, 2 opens the log-curve panel, and anything
                    // later opens the EDR panel.
                    if (editMode == 1 && selectedTab == 2 || editMode == 0 && selectedTab == 3) {
                        if (position == 0) {
                            fittingController.setLogMode(LogModes.modeOne());
                            return;
                        }
                        if (position == 1) {
                            fittingController.setLogMode(LogModes.modeTwo());
                            return;
                        }
                        if (position == 2) {
                            showLogParamView(PhotoEditDialogFragment.this);
                            return;
                        }
                        showEdrParamView(PhotoEditDialogFragment.this);
                        return;
                    }
                }
                // Before a new item takes effect, a visible parameter panel or a non-empty sub
                // menu is closed.
                if (adjustParamView != null && adjustParamView.getVisibility() == View.VISIBLE) {
                    animateHideGroup(adjustParamView, new HideSubMenuRunnable(PhotoEditDialogFragment.this));
                    if (fittingController != null) {
                        fittingController.onParamPanelHidden();
                    }
                }
                if (subMenuContainer != null && subMenuContainer.getChildCount() > 0) {
                    hideSubMenu();
                }
                String name = entity.getName();
                // Tracks the click with the tab name and item name. A selectedTab outside the list
                // is logged, not thrown.
                try {
                    HashMap<String, String> map = new HashMap<>(1);
                    map.put("type", ((FitTypeEntity) fitTypeTabs.get(selectedTab)).getName());
                    map.put("accessory", name);
                    AppLogger.track("accessoryPage_accessory_click", map);
                } catch (Exception e) {
                    AppLogger.printError("reportAccessoryClick error:" + e.getMessage());
                }
                reportEffectSelectStart(entity.getName());
                StringBuilder builder = new StringBuilder("onItemClick: item=").append(entity.getName())
                        .append(", position=").append(position).append(", mCurrentTab=").append(selectedTab)
                        .append(", fitTypeName=");
                FitTypeEntity fitTypeForName = currentFitType;
                StringBuilder keyBuilder = builder.append(fitTypeForName != null ? fitTypeForName.getName() : "null")
                        .append(", fitTypeKey=");
                FitTypeEntity fitTypeForKey = currentFitType;
                cn.fly.commons.LogHelpers.appendAndLogInfo(keyBuilder, fitTypeForKey != null ? fitTypeForKey.getKey() : "null", TAG, null);
                PhotoEditEventListener listener = eventListener;
                // The tab name decides which listener callback runs. The border, effect and logo
                // name checks each also track the finish event. A tab whose name matches none of
                // the checks gets no callback.
                if (listener != null && currentFitType != null) {
                    String fitTypeName = currentFitType.getName();
                    currentFitType.getKey();
                    if (fitTypeName != null && (fitTypeName.contains("边框") || fitTypeName.equals("相框"))) {
                        eventListener.onBorderTabClick();
                        reportEffectSelectFinish(entity.getName());
                    } else if (fitTypeName != null && (fitTypeName.contains("特效") || fitTypeName.equals("效果"))) {
                        eventListener.onEffectTabClick();
                        reportEffectSelectFinish(entity.getName());
                    } else if (fitTypeName != null && (fitTypeName.contains("水印") || fitTypeName.contains("Logo")
                            || fitTypeName.contains("logo"))) {
                        eventListener.onLogoTabClick();
                        reportEffectSelectFinish(entity.getName());
                    } else {
                        AppLogger.debug(TAG, "onItemClick: not a standard fit type, fitTypeName=" + fitTypeName + ", skip callback", null);
                    }
                } else {
                    if (listener == null) {
                        AppLogger.warn(TAG, "onItemClick: mOnEventListener is null", null);
                    }
                    if (currentFitType == null) {
                        AppLogger.warn(TAG, "onItemClick: mCurrFitTypeEntity is null", null);
                    }
                }
                // Queued after every click, including clicks that reached no listener.
                scheduleLayoutRefresh();
            }

            @Override
            public void onItemEditClick(BorderEntity entity, int position) {
                String name = entity.getName();
                reportAccessoryEdit(PhotoEditDialogFragment.this, name);
                if (currentFitType == null) {
                    return;
                }
                if (isKapiEnabled()) {
                    if (editMode == 1 && selectedTab == 2 || editMode == 0 && selectedTab == 3) {
                        if (position == 0) {
                            fittingController.setLogMode(LogModes.modeOne());
                            return;
                        }
                        if (position == 1) {
                            fittingController.setLogMode(LogModes.modeTwo());
                            return;
                        }
                        if (position == 2) {
                            showLogParamView(PhotoEditDialogFragment.this);
                            return;
                        }
                        showEdrParamView(PhotoEditDialogFragment.this);
                        return;
                    }
                }
                boolean hasParam = entity.hasParam();
                int index = 0;
                // Fills the parameter panel from the item and the current tab, then shows it 100
                // ms after the container has shrunk to minDialogHeight.
                if (hasParam) {
                    FitTypeEntity fitType = currentFitType;
                    if (eventListener != null) {
                        eventListener.onParamPanelOpen();
                    }
                    adjustParamView.setAlpha(0.0F);
                    AdjustEffectParamView paramView = adjustParamView;
                    paramView.paramPath = entity.getParamPath();
                    paramView.configJson = entity.getConfigJson();
                    paramView.effectName = entity.getName();
                    paramView.fitTypeName = fitType != null ? fitType.getName() : "";
                    paramView.fitTypeId = fitType.getId();
                    paramView.fitTypeKey = fitType.getKey();
                    paramView.themeEntity = fittingController.getCurrentTheme();
                    paramView.controller = fittingController;
                    paramView.titleView.setText(String.format(paramView.getContext().getString(R.string.commons_modify_param),
                            paramView.effectName));
                    PlayerController controller = paramView.controller;
                    ArrayList paramHolders;
                    // Same effect as last time and nothing changed: only rebind the existing param views
                    if (controller != null && !controller.isParamChanged() && paramView.paramConfigs != null
                            && TextUtils.equals(paramView.lastEffectName, paramView.effectName)
                            && paramView.paramBean != null && !(paramHolders = paramView.paramHolders).isEmpty()) {
                        paramView.pendingValues.clear();
                        paramView.pendingKeys.clear();
                        List<DBEffectParamBean> dbEffectParamBeanList = paramView.paramBean.getDBEffectParamBeanList();
                        for (; index < paramView.paramConfigs.size(); index++) {
                            paramView.bindParamItem(dbEffectParamBeanList, index, paramView.paramConfigs.get(index),
                                    (AdjustEffectParamView.ParamHolder) paramHolders.get(index));
                        }
                        AppLogger.debug("AdjustEffectParamFragment", "updateView return", null);
                    } else {
                        // Otherwise parameters are loaded on the io thread and shown on the main
                        // thread. The disposable is stored in the panel's set, and the effect name
                        // is recorded for the next comparison.
                        paramView.lastEffectName = paramView.effectName;
                        paramView.effectParams = paramView.controller.getEffectParams(paramView.fitTypeId);
                        Disposable disposable = Single.create(paramView::loadParams)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(paramView::showParams, paramView::onLoadFailed);
                        paramView.disposables.add(disposable);
                    }
                    ViewGroup.LayoutParams layoutParams = containerParent.getLayoutParams();
                    layoutParams.height = minDialogHeight;
                    Log.e(TAG, "showFittingParamFragment: +mOriginalDialogHeight = " + originalDialogHeight);
                    containerParent.setLayoutParams(layoutParams);
                    adjustParamView.postDelayed(new AdjustParamShowRunnable(PhotoEditDialogFragment.this, entity), 100L);
                    AppLogger.trackEvent("shoot_effect_fitting_param_click");
                } else {
                    // An item without parameters acts only through its edit config: "date" opens
                    // the time-watermark sub menu, and "border" applies the border and continues
                    // in BorderEditFittingListener.
                    FittingConfig.DependsConfig dependsConfig = entity.getDependsConfig();
                    if (dependsConfig != null) {
                        FittingConfig.DependsEditConfig editConfig = dependsConfig.editConfig;
                        if (editConfig != null) {
                            if ("date".equals(editConfig.editorType)) {
                                ThemeEntity theme = fittingController.getCurrentTheme();
                                if (theme != null) {
                                    MediaEffectInfo info = mediaEffectInfo;
                                    int timeMarkMode;
                                    long timeMarkMills;
                                    // The media info's time and mode win when its time is 0 or
                                    // more. A negative time falls back to the theme's custom time
                                    // and mode.
                                    if (info != null && (timeMarkMills = info.mTimeMarkMills) >= 0L) {
                                        timeMarkMode = info.mTimeMarkMode;
                                    } else {
                                        timeMarkMills = theme.getCustomTimeMarkMills();
                                        timeMarkMode = theme.getTimeMarkMode();
                                    }
                                    TimeWaterSetDialogFragmentNew timeFragment = new TimeWaterSetDialogFragmentNew();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("key_custom_time_mills", timeMarkMills);
                                    bundle.putInt("key_time_mode", timeMarkMode);
                                    timeFragment.setArguments(bundle);
                                    timeWaterFragment = timeFragment;
                                    timeFragment.fitTypeName = ((FitTypeEntity) fitTypeTabs.get(selectedTab)).getName();
                                    timeWaterFragment.fitName = entity.getName();
                                    timeWaterFragment.onTimeSetListener = new TimeMarkSetListener(PhotoEditDialogFragment.this, theme,
                                            timeMarkMode, timeMarkMills, entity);
                                    // The time panel replaces whatever the sub-menu container
                                    // held. It is committed allowing state loss and starts
                                    // invisible until TimeSetShowRunnable runs.
                                    getChildFragmentManager().beginTransaction()
                                            .replace(R.id.fl_sub_menu_content, timeWaterFragment).show(timeWaterFragment)
                                            .commitAllowingStateLoss();
                                    subMenuContainer.setAlpha(0.0F);
                                    ViewGroup.LayoutParams layoutParams = containerParent.getLayoutParams();
                                    layoutParams.height = minDialogHeight;
                                    containerParent.setLayoutParams(layoutParams);
                                    Log.e("tell", "showTimeSetDialog: enterMode = " + timeMarkMode);
                                    // Requested panel height is 244dp in mode 1 and 310dp in every
                                    // other mode. The controller is told the height
                                    // TimeWaterSetDialogFragmentNew reports for the same mode.
                                    int panelHeight = DensityUtils.dp2px(timeMarkMode == 1 ? 244.0F : 310.0F);
                                    subMenuContainer.post(new TimeSetShowRunnable(PhotoEditDialogFragment.this, panelHeight));
                                    if (fittingController != null) {
                                        fittingController.onSubMenuShown(TimeWaterSetDialogFragmentNew.getPanelHeight(requireContext(),
                                                timeMarkMode));
                                    }
                                }
                            } else if ("border".equals(dependsConfig.editConfig.editorType)) {
                                applyBorderFitting(entity, fittingController.getCurrentTheme(), false,
                                        new BorderEditFittingListener(PhotoEditDialogFragment.this, entity));
                            }
                        }
                    }
                }
            }
        });
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void onFitTypeClick(FitTypeEntity item) {
    }

    /**
     * Opens the border editor for one fitting. A copy of the current custom params is kept so that
     * cancel can restore them. The layout is built, inserted, and animated up like a sub menu.
     * Nothing is shown when the controller has no current theme.
     */
    public final void showBorderEdit(String fitKey, String fitName, FittingConfig fittingConfigVal) {
        FittingCustomParams oriParams = fittingConfigVal.getFittingCustomParams();
        FittingCustomParams savedParams = oriParams != null ? oriParams.copy() : null;

        DataHolder.INSTANCE.put("border", fittingConfigVal);

        BaseResEntity scenePreviewResource = fittingController.getCurrentTheme();
        if (scenePreviewResource == null) {
            return;
        }

        borderEditLayout = new BorderEditFrameLayout(getContext(), isNormalMode);
        borderEditLayout.setDeviceId(scenePreviewResource.getId());
        borderEditLayout.setFitTypeName(((FitTypeEntity) fitTypeTabs.get(selectedTab)).getName());
        borderEditLayout.setFitName(fitName);

        borderEditLayout.setOnEventListener(new BorderEditFrameLayout.OnEventListener() {
            @Override
            public void onConfigChanged(FittingCustomParams params) {
                fittingConfigVal.setFittingCustomParams(params);
                if (fittingController != null) {
                    if (isNormalMode) {
                        fittingController.updateFitting(fitKey, fittingConfigVal);
                    } else {
                        eventListener.onConfigChanged2(fitKey, fittingConfigVal);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (savedParams != null) {
                    fittingConfigVal.setFittingCustomParams(savedParams);
                    if (fittingController != null) {
                        fittingController.updateFitting(fitKey, fittingConfigVal);
                    }
                }
                hideBorderEdit();
            }

            @Override
            public void onConfigConfirm(FittingCustomParams params) {
                fittingConfigVal.setFittingCustomParams(params);
                if (fittingController != null) {
                    if (isNormalMode) {
                        String resKey = fittingConfigVal.getResKey();
                        if (!TextUtils.isEmpty(resKey) && params != null) {
                            BorderParamsCache.getInstance();
                            ThreadUtils.runOnWorker(new SaveCustomParamsRunnable(params, resKey));
                        }
                        fittingController.updateFitting(fitKey, fittingConfigVal);
                    } else {
                        eventListener.onConfigConfirmed(fitKey, fittingConfigVal);
                    }
                }
                hideBorderEdit();
            }
        });

        borderEditLayout.loadData();

        borderEditContainer.setVisibility(View.VISIBLE);
        borderEditContainer.removeAllViews();
        borderEditContainer.addView(borderEditLayout);

        if (borderEditContainer == null || dialogContainer == null) {
            return;
        }
        if (isDestroyed || fittingController == null || borderEditLayout == null) {
            return;
        }

        if (containerParent != null && !isDestroyed) {
            if (backgroundAnimator != null) {
                backgroundAnimator.cancel();
                backgroundAnimator = null;
            }

            pendingRunnable = new RestartDelayRunnable(PhotoEditDialogFragment.this, 2);
            containerParent.postDelayed(pendingRunnable, 50);
        }

        View toolLayout = borderEditContainer.findViewById(R.id.outline_edit_param_view);
        View containerLayout = borderEditContainer.findViewById(R.id.ll_border_container_layout);
        if (toolLayout == null || containerLayout == null) {
            return;
        }

        isAnimating = true;

        // The editor's computed content height is used, or 248dp when it reports 0 or less.
        int calculatedHeight = borderEditLayout != null ? borderEditLayout.getComputedOutlineContentHeightPx() : 0;
        if (calculatedHeight <= 0) {
            calculatedHeight = DensityUtils.dp2px(248.0F);
        }

        AppLogger.info(TAG, "animateShowBorderEdit: 根据 customParams 计算高度 = " + calculatedHeight + " px");

        final int toolLayoutHeight = calculatedHeight;

        float toolLayoutStartY = toolLayoutHeight;

        // Same offset rule as animateShowSubMenu. Example: 700 px content with minDialogHeight 540
        // px starts 160 px down.
        if (minDialogHeight > 0 && minDialogHeight < toolLayoutHeight) {
            int diff = minDialogHeight;
            toolLayoutStartY = toolLayoutHeight - diff;
        }

        toolLayout.setTranslationY(toolLayoutStartY);
        toolLayout.setAlpha(0f);

        // In import mode the border container stays invisible, and below its fade animation is
        // never started.
        if (!isNormalMode) {
            containerLayout.setVisibility(View.INVISIBLE);
        } else {
            containerLayout.setVisibility(View.VISIBLE);
        }
        containerLayout.setAlpha(0f);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(dialogContainer, View.ALPHA, 1f, 0f);

        ObjectAnimator toolLayoutTranslateAnimator = ObjectAnimator.ofFloat(toolLayout, View.TRANSLATION_Y, toolLayoutStartY, 0f);
        ObjectAnimator toolLayoutAlphaAnimator = ObjectAnimator.ofFloat(toolLayout, View.ALPHA, 0f, 1f);
        ObjectAnimator containerAlphaAnimator = ObjectAnimator.ofFloat(containerLayout, View.ALPHA, 0f, 1f);

        alphaAnimator.setDuration(300);
        toolLayoutTranslateAnimator.setDuration(300);
        toolLayoutAlphaAnimator.setDuration(300);
        containerAlphaAnimator.setDuration(300);

        alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        toolLayoutTranslateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        toolLayoutAlphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        containerAlphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        View dialogView = containerParent;

        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        int originalHeight = this.minDialogHeight;

        // The container grows from the compact height to the content height when the content is
        // taller. Otherwise BorderEditHeightZeroUpdater runs a 0 to content-height animation.
        if (originalHeight < toolLayoutHeight) {
            ValueAnimator contentAnimator = ValueAnimator.ofInt(originalHeight, toolLayoutHeight);
            contentAnimator.setDuration(300);
            contentAnimator.addUpdateListener(new BottomContainerUpdater(layoutParams, dialogView));
            contentAnimator.start();
        } else {
            ValueAnimator contentAnimator = ValueAnimator.ofInt(0, toolLayoutHeight);
            contentAnimator.setDuration(300);
            contentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            contentAnimator.addUpdateListener(new BorderEditHeightZeroUpdater(PhotoEditDialogFragment.this, toolLayoutHeight));
            contentAnimator.start();
        }

        // The same end listener is attached to two animators, so it can fire twice in normal mode
        // and once in import mode.
        toolLayoutTranslateAnimator.addListener(new BorderEditShowEndListener(PhotoEditDialogFragment.this));

        containerAlphaAnimator.addListener(new BorderEditShowEndListener(PhotoEditDialogFragment.this));

        alphaAnimator.start();
        toolLayoutTranslateAnimator.start();
        toolLayoutAlphaAnimator.start();

        if (isNormalMode) {
            containerAlphaAnimator.start();
        }

        if (borderEditLayout != null) {
            borderEditLayout.onStartAnimation();
        }

        fittingController.onBorderEditShown(toolLayoutHeight);
    }

    /**
     * Returns the first tab whose id is among the applied fitting keys. It returns 0 when there
     * are no keys or no tab matches.
     */
    public int findSelectedTabIndex() {
        if (keys == null) {
            return 0;
        }

        for (int i = 0; i < fitTypeTabs.size(); i++) {
            FitTypeEntity tab = (FitTypeEntity) fitTypeTabs.get(i);
            String tabId = tab.getId();

            if (keys.contains(tabId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Looks the page up by the "f" plus item id tag under which FragmentStateAdapter stores it. If
     * that is not an attached list page, the first attached list page in the child manager is
     * returned, which may belong to another position.
     */
    public final EditItemListFragment getEditFragment(int position) {
        if (pagerAdapter == null || position < 0 || !isAdded() || getChildFragmentManager() == null) {
            return null;
        }
        try {
            long itemId = pagerAdapter.getItemId(position);
            String tag = "f" + itemId;
            Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);

            if (fragment instanceof EditItemListFragment && fragment.isAdded() && !fragment.isDetached()) {
                return (EditItemListFragment) fragment;
            }
            if (getChildFragmentManager().getFragments() != null) {
                for (Fragment f : getChildFragmentManager().getFragments()) {
                    if (f instanceof EditItemListFragment && f.isAdded() && !f.isDetached()) {
                        return (EditItemListFragment) f;
                    }
                }
            }
        } catch (IllegalStateException e) {
            AppLogger.error(TAG, "getCurrentFragment IllegalStateException: Fragment no longer exists", e);
        } catch (Exception e) {
            AppLogger.error(TAG, "getCurrentFragment error", e);
        }
        return null;
    }

    /**
     * Tab title hook. A null return makes the mediator use the entity name.
     */
    @Nullable
    public String getFitTypeTitle(FitTypeEntity item) {
        return null;
    }

    /**
     * Returns the attached page at index, or null when the index is out of range, the fragment or
     * page is not attached, or the page was never created.
     */
    public final Fragment getFragmentAt(int index) {
        if (pagerAdapter == null || index < 0 || index >= pagerAdapter.getItemCount()) {
            return null;
        }
        if (!isAdded()) {
            return null;
        }
        long itemId = pagerAdapter.getItemId(index);
        Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + itemId);
        if (fragment == null || !fragment.isAdded() || fragment.isDetached()) {
            return null;
        }
        return fragment;
    }

    public Fragment createCustomFragment(FitTypeEntity item) {
        return null;
    }

    /**
     * Handles a tap on a list item. An item that needs updating is marked as downloading, its row
     * is redrawn with progress, and a download task is built and stored under the theme key.
     * Otherwise the fitting is applied, a "border_theme_changed" event carries the theme, and the
     * row becomes selected.
     */
    public final void handleFitClick(BorderEntity borderEntity, int position, FitTypeEntity mCurrFitTypeEntity) {
        if (fittingController == null) return;

        ThemeEntity entity = fittingController.getCurrentTheme();
        if (entity == null) return;

        AppLogger.debug(TAG, "handleFitClick resourceEntity = " + borderEntity + ", key = " + entity.getKey(), null);

        // Called on the theme for every handled tap, before the choice between downloading and
        // applying.
        entity.changeParam();

        if (borderEntity.needUpdate()) {
            if (fittingController == null) {
                return;
            }
            String tagKey = entity.getKey();
            // Status 1 is what EditOptionAdapter treats as downloading: it shows the progress ring
            // and hides the edit icon.
            borderEntity.setDownloadStatus(1);
            notifyItemProgress(position);
            AppLogger.info(TAG, "downloadFitting themeKey = " + tagKey + ", bindThemeKey = " + tagKey);

            Object downloadManager = DownloadManager.INSTANCE;
            DownloadTaskBuilder taskBuilder = new DownloadTaskBuilder();
            taskBuilder.url = borderEntity.getRemoteUrl();
            taskBuilder.type = "fit";
            taskBuilder.key = borderEntity.getKey();
            taskBuilder.callback = new FittingCallbackHandler(PhotoEditDialogFragment.this, borderEntity, position, tagKey, mCurrFitTypeEntity, entity);
            FittingTask task = taskBuilder.build();

            downloadTasks.put(tagKey, task);
        } else {
            // Applied with fromClick true and a callback that does nothing when the fitting is
            // ready.
            applyBorderFitting(borderEntity, entity, true, new NoopFittingListener());

            LiveDataBus.InstanceHolder.instance
                    .getChannel("border_theme_changed")
                    .setValue(entity);
            AppLogger.debug(TAG, "handleFitClick: Sent BORDER_THEME_CHANGED event after updateSelect", null);

            setCurrentSelection(position);
        }
    }

    /**
     * Reverses showBorderEdit: the tab area fades in while the editor parts slide down and fade.
     * cleanupRunnable then removes the editor and hides its container. When a required view is
     * missing, cleanup runs at once without animation.
     */
    public final void hideBorderEdit() {
        if (borderEditLayout == null || borderEditContainer == null) {
            return;
        }

        animateBackgroundAlpha();

        Runnable cleanupRunnable = new Runnable() {
            @Override
            public void run() {
                // Skipped after destroy, so a late end callback leaves the already released views
                // alone.
                if (borderEditLayout != null && !isDestroyed) {
                    try {
                        borderEditContainer.removeView(borderEditLayout);
                        borderEditLayout = null;
                        if (borderEditContainer != null) {
                            borderEditContainer.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        AppLogger.error(TAG, "hideBorderEditFragment error", e);
                    }
                }
            }
        };

        if (borderEditContainer == null || dialogContainer == null || isDestroyed) {
            cleanupRunnable.run();
            return;
        }

        View borderButtonView = borderEditContainer.findViewById(R.id.outline_edit_param_view);

        View borderGroup = borderEditContainer.findViewById(R.id.ll_border_container_layout);
        if (borderButtonView == null || borderGroup == null) {
            cleanupRunnable.run();
            return;
        }

        isAnimating = true;

        int calculatedHeight = borderEditLayout != null ? borderEditLayout.getComputedOutlineContentHeightPx() : 0;
        if (calculatedHeight <= 0) {
            calculatedHeight = DensityUtils.dp2px(248.0F);
        }

        final int toolLayoutHeight = calculatedHeight;

        // The border group moves down from wherever it currently sits, by the same content height
        // as the buttons.
        float groupStartY = borderGroup.getTranslationY();

        ObjectAnimator animator = ObjectAnimator.ofFloat(dialogContainer, View.ALPHA, 0f, 1f);
        ObjectAnimator buttonTranslateAnimator = ObjectAnimator.ofFloat(borderButtonView, View.TRANSLATION_Y, 0f, toolLayoutHeight);
        ObjectAnimator groupTranslateAnimator = ObjectAnimator.ofFloat(borderGroup, View.TRANSLATION_Y, groupStartY, groupStartY + toolLayoutHeight);
        ObjectAnimator buttonAlphaAnimator = ObjectAnimator.ofFloat(borderButtonView, View.ALPHA, 1f, 0f);
        ObjectAnimator groupAlphaAnimator = ObjectAnimator.ofFloat(borderGroup, View.ALPHA, 1f, 0f);

        animator.setDuration(300);
        buttonTranslateAnimator.setDuration(300);
        buttonAlphaAnimator.setDuration(300);
        groupAlphaAnimator.setDuration(300);
        groupTranslateAnimator.setDuration(300);

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        buttonTranslateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        buttonAlphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        groupAlphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        groupTranslateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        View dialogView = containerParent;
        ViewGroup.LayoutParams layoutParamsOther = dialogView.getLayoutParams();
        int height = dialogView.getHeight();
        // A container taller than the compact height shrinks back to it. Otherwise
        // BorderEditHeightZeroUpdater animates from the content height to 0.
        if (layoutParamsOther != null && height > minDialogHeight) {
            ValueAnimator animatorA = ValueAnimator.ofInt(height, minDialogHeight);
            animatorA.setDuration(300);
            animatorA.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorA.addUpdateListener(new BottomContainerUpdater(layoutParamsOther, dialogView));
            animatorA.start();
        } else {
            ValueAnimator animatorA = ValueAnimator.ofInt(toolLayoutHeight, 0);
            animatorA.setDuration(300);
            animatorA.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorA.addUpdateListener(new BorderEditHeightZeroUpdater(PhotoEditDialogFragment.this, toolLayoutHeight));
            animatorA.start();
        }

        // Cleanup is tied to the end of the button slide, which runs in both modes.
        buttonTranslateAnimator.addListener(new BorderEditHideEndListener(PhotoEditDialogFragment.this, toolLayoutHeight, cleanupRunnable));

        animator.start();
        buttonTranslateAnimator.start();
        buttonAlphaAnimator.start();
        // The group fades only in normal mode, matching showBorderEdit, where the group is hidden
        // in import mode.
        if (isNormalMode) {
            groupAlphaAnimator.start();
        }
        groupTranslateAnimator.start();

        fittingController.onBorderEditHidden();
    }

    /**
     * Closes one panel per call, checked in this order: a sub-menu fragment, then the parameter
     * panel, then the border editor.
     */
    public final void hideSubMenu() {
        if (subMenuContainer != null && subMenuContainer.getChildCount() > 0) {
            final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fl_sub_menu_content);
            if (fragment != null) {
                animateHideGroup(subMenuContainer, new Runnable() {
                    @Override
                    public void run() {
                        // The sub-menu fragment is removed only after the hide animation, and only
                        // while the view still exists.
                        if (subMenuContainer != null && !isDestroyed) {
                            try {
                                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                            } catch (Exception e) {
                                AppLogger.error(TAG, "hideSubMenu error", e);
                            }
                        }
                    }
                });
            }
        } else if (adjustParamView != null && adjustParamView.getVisibility() == View.VISIBLE) {
            animateHideGroup(adjustParamView, new HideSubMenuRunnable(PhotoEditDialogFragment.this));
            if (fittingController != null) {
                fittingController.onParamPanelHidden();
            }
        } else if (borderEditLayout != null && borderEditContainer != null && borderEditContainer.getVisibility() == View.VISIBLE) {
            hideBorderEdit();
        }
    }

    /**
     * False without a controller, so callers need no null check of their own.
     */
    public final boolean isKapiEnabled() {
        if (fittingController == null) return false;
        return fittingController.isKapiSupported();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public final void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    /**
     * Must be set for tab-click routing and dismiss notifications. onDestroyView clears it.
     */
    public void setOnEventListener(PhotoEditDialogFragment.PhotoEditEventListener listener) {
        this.eventListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Host callbacks. The four abstract methods must be implemented; every other one defaults to
     * doing nothing.
     */
    public interface PhotoEditEventListener {
        default void onEditStart() {
        }

        default void onParamChanged(int effectType, String effectName, String value) {
        }

        default void onEditEnd() {
        }

        default void onEditCancel() {
        }

        default void onPanelOpened() {
        }

        default void onProgressChanged(int progress) {
        }

        default void onTransitionChanged(String transitionId) {
        }

        default void onFitTypeSelectedEvent(FitTypeEntity mCurrFitTypeEntity) {
        }

        default void onPanelClosed() {
        }

        default void onPanelReady() {
        }

        default void onShowFinish() {
        }

        default void onConfigChanged2(String key, FittingConfig fittingConfig) {
        }

        default void onAnimationStart() {
        }

        default void onEditCleared() {
        }

        default void onParamPanelOpen() {
        }

        default void onConfigConfirmed(String key, FittingConfig fittingConfig) {
        }

        void onEffectTabClick();

        void onLogoTabClick();

        void onDismiss();

        void onBorderTabClick();
    }

    /**
     * Item taps from list pages. Both methods default to doing nothing.
     */
    public interface OnItemClickListener {
        default void onItemClick(BorderEntity entity, int position) {
        }

        default void onItemEditClick(BorderEntity entity, int position) {
        }
    }

    /**
     * One tab's horizontal list of items with a hint line and an empty-state text. It centers the
     * selection, defers progress updates during smooth scrolls, and passes taps to handleFitClick
     * and the click listener.
     */
    public static class EditItemListFragment extends Fragment {
        public static final int DEFAULT_POSITION = 0;
        private static final String ARG_ITEMS = "arg_items";
        private static final String ARG_CURRENT_TAB = "arg_current_tab";
        private static final String ARG_ITEMS_SELECT = "arg_items_select";
        private static final String ARG_NEED_SHOW_EDIT_BORDER_PREVIEW = "arg_need_show_edit_border_preview";
        public RecyclerView recyclerView;
        public EditOptionAdapter adapter;
        public OnItemClickListener clickListener;
        public PhotoEditDialogFragment editFragment;
        public Runnable pendingScroll;
        public TextView hintView;
        public boolean showPreview = true;
        public boolean isScrolling = false;
        public int currentTab = DEFAULT_POSITION;
        public int selectedIndex = -1;

        /**
         * The items, selection, tab index and preview flag go into the arguments as a copied list.
         * The listener is kept as a plain field, and editFragment is assigned by the caller.
         */
        public static EditItemListFragment newInstance(List<BorderEntity> items, int selectItem, OnItemClickListener listener, int tab, boolean showPreview) {
            EditItemListFragment fragment = new EditItemListFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_ITEMS, new ArrayList<>(items));
            args.putInt(ARG_CURRENT_TAB, tab);
            args.putInt(ARG_ITEMS_SELECT, selectItem);
            args.putBoolean(ARG_NEED_SHOW_EDIT_BORDER_PREVIEW, showPreview);
            fragment.setArguments(args);
            fragment.clickListener = listener;
            return fragment;
        }

        /**
         * Scrolls so the item sits centered. Positions outside the adapter are ignored. A list
         * without width retries after layout, and an item not yet laid out is first jumped to and
         * then centered by CenterScrollRunnable.
         */
        public final void scrollToItem(int position, boolean useSmooth) {
            if (recyclerView == null || adapter == null || position < 0 || position >= adapter.getItemCount()) {
                return;
            }

            if (useSmooth) {
                // isScrolling stays set until the smooth scroll's 300 ms timer runs. Every early
                // return clears it again.
                isScrolling = true;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) {
                if (useSmooth) {
                    isScrolling = false;
                }
                return;
            }

            int recyclerViewWidth = recyclerView.getWidth();
            if (recyclerViewWidth <= 0) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToItem(position, useSmooth);
                    }
                });
                return;
            }

            View targetView = layoutManager.findViewByPosition(position);
            if (targetView == null || targetView.getWidth() <= 0) {
                layoutManager.scrollToPositionWithOffset(position, 0);
                recyclerView.post(new CenterScrollRunnable(this, layoutManager, position, useSmooth));
                return;
            }

            // Scroll so that the item ends up centered in the list
            int recyclerViewCenterX = recyclerViewWidth / 2;
            // Example: list width 1000, item left 700 and width 200 put the item center at 800 and
            // the list center at 500, so the list scrolls 300 px.
            int itemCenterX = targetView.getLeft() + targetView.getWidth() / 2;
            int targetScroll = itemCenterX - recyclerViewCenterX;

            if (Math.abs(targetScroll) > 0) {
                if (useSmooth) {
                    recyclerView.smoothScrollBy(targetScroll, 0);

                    // After 300 ms the scrolling flag is cleared and the one deferred runnable, if
                    // any, runs once.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScrolling = false;
                            if (pendingScroll != null) {
                                pendingScroll.run();
                                pendingScroll = null;
                            }
                        }
                    }, 300);
                } else {
                    recyclerView.scrollBy(targetScroll, 0);
                }
            } else {
                if (useSmooth) {
                    isScrolling = false;
                }
            }
        }

        /**
         * The hint shows the edit config's tip when previews are on and a tip exists. Otherwise it
         * is cleared.
         */
        public final void updateHint(BorderEntity item) {
            if (!showPreview) {
                hintView.setText("");
                return;
            }
            FittingConfig.DependsConfig dependsConfig = item.getDependsConfig();
            if (dependsConfig != null && dependsConfig.editConfig != null && !TextUtils.isEmpty(dependsConfig.editConfig.tip)) {
                hintView.setText(dependsConfig.editConfig.tip);
            } else {
                hintView.setText("");
            }
        }

        /**
         * Moves the selection and then redraws the whole list. It does nothing when the fragment
         * is not attached.
         */
        public final void setSelectedItem(int position) {
            if (!isAdded() || isDetached()) {
                return;
            }
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }

        /**
         * An empty key clears the selection, and the scroll call with -1 then returns at once.
         * Otherwise the first item with that key is selected and centered, and later matches are
         * ignored.
         */
        public final void selectByKey(String key) {
            if (TextUtils.isEmpty(key)) {
                setSelectedItem(-1);
                scrollToItem(-1, false);
                return;
            }
            if (!isAdded() || isDetached() || adapter.items == null || adapter.items.isEmpty()) {
                return;
            }
            for (int i = 0; i < adapter.items.size(); i++) {
                if (key.equals(((BorderEntity) adapter.items.get(i)).getKey())) {
                    setSelectedItem(i);
                    scrollToItem(i, false);

                    // Only "effect_light_leakage" goes further, and only outside applyEffectInfo's
                    // batch. 250 ms later its row is clicked as if tapped, which runs the normal
                    // item-selection path.
                    if ((editFragment != null && editFragment.isUpdatingSelection) || !key.equals("effect_light_leakage")) {
                        return;
                    }

                    if (recyclerView != null) {
                        int finalI = i;
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    RecyclerView rv = recyclerView;
                                    if (rv != null) {
                                        RecyclerView.ViewHolder viewHolder = rv.findViewHolderForAdapterPosition(finalI);
                                        if (viewHolder != null) {
                                            View itemView = viewHolder.itemView;
                                            if (itemView != null) {
                                                itemView.performClick();
                                            }
                                        }
                                    }
                                }
                            }
                        }, 250L);
                    }
                    return;
                }
            }
        }

        @Nullable
        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Builds the list from the arguments. Missing arguments leave an empty list, selection
            // -1, tab 0 and previews on.
            View view = inflater.inflate(R.layout.preview_fragment_edit_item_list, container, false);
            recyclerView = view.findViewById(R.id.recyclerView);
            hintView = view.findViewById(R.id.tvHint);
            TextView emptyHint = view.findViewById(R.id.tv_empty_hint);

            recyclerView.addItemDecoration(new FittingDefaultItemDecoration());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

            List<BorderEntity> items = new ArrayList<>();
            if (getArguments() != null) {
                List<BorderEntity> serializableItems = (List<BorderEntity>) getArguments().getSerializable(ARG_ITEMS);
                selectedIndex = getArguments().getInt(ARG_ITEMS_SELECT, -1);
                if (serializableItems != null) {
                    items = serializableItems;
                }
                currentTab = getArguments().getInt(ARG_CURRENT_TAB, DEFAULT_POSITION);
                showPreview = getArguments().getBoolean(ARG_NEED_SHOW_EDIT_BORDER_PREVIEW, true);
            }

            // An empty page hides the list and shows the empty text followed by the tab name. When
            // the tab index is out of range, the name is left empty.
            if (items.isEmpty()) {
                recyclerView.setVisibility(View.INVISIBLE);
                if (emptyHint != null) {
                    emptyHint.setVisibility(View.VISIBLE);
                    String tabName = "";
                    PhotoEditDialogFragment fragment = editFragment;
                    if (!(fragment == null || fragment.fitTypeTabs == null || currentTab < 0 || currentTab >= editFragment.fitTypeTabs.size())) {
                        FitTypeEntity fitType = (FitTypeEntity) editFragment.fitTypeTabs.get(currentTab);
                        tabName = fitType.getName();
                    }
                    emptyHint.setText(getString(R.string.preview_empty) + tabName);
                }
            } else {
                if (emptyHint != null) {
                    emptyHint.setVisibility(View.GONE);
                }
                // With a valid preselected index, the hint shows that item's tip at once.
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    BorderEntity firstItem = items.get(selectedIndex);
                    updateHint(firstItem);
                }
            }

            PhotoEditDialogFragment fragment = editFragment;
            int mode = MODE_CAPTURE;
            if (fragment != null) {
                mode = fragment.editMode;
            }
            int finalSelectedIndex = selectedIndex;
            int finalMode = mode;

            EditOptionAdapter.OptionItemListener optionItemListener = new EditOptionAdapter.OptionItemListener() {
                @Override
                public void onItemSelected(BorderEntity item, int position) {
                    adapter.setSelectedPosition(position);

                    if (editFragment != null) {
                        int role = 0;
                        if (editFragment.viewPager != null) {
                            role = editFragment.viewPager.getCurrentItem();
                        }
                        FitTypeEntity mCurrFitTypeEntity = null;
                        if (role >= 0 && role < editFragment.fitTypeTabs.size()) {
                            mCurrFitTypeEntity = (FitTypeEntity) editFragment.fitTypeTabs.get(role);
                        }
                        if (mCurrFitTypeEntity != null) {
                            editFragment.handleFitClick(item, position, mCurrFitTypeEntity);
                        }
                    }

                    updateHint(item);

                    if (clickListener != null) {
                        clickListener.onItemClick(item, position);
                    }
                }

                @Override
                public void onItemEdit(BorderEntity item, int position) {
                    if (clickListener != null) {
                        clickListener.onItemEditClick(item, position);
                    }
                }
            };

            // The adapter's kapi flag comes from the owning dialog, which must be set before the
            // view is created.
            boolean capture = fragment.isKapiEnabled();
            EditOptionAdapter optionAdapter = new EditOptionAdapter();
            optionAdapter.selectedPosition = -1;
            optionAdapter.currentTab = 0;
            optionAdapter.editMode = 0;
            optionAdapter.spacing = AppUtils.getAppContext().getResources().getDimensionPixelOffset(R.dimen.common_10dp);
            optionAdapter.items = new ArrayList<>(items);
            optionAdapter.listener = optionItemListener;
            optionAdapter.selectedPosition = finalSelectedIndex;
            optionAdapter.editMode = finalMode;
            optionAdapter.kapiEnabled = capture;
            adapter = optionAdapter;
            recyclerView.setAdapter(optionAdapter);
            adapter.currentTab = currentTab;
            // One-shot: the listener removes itself on the first layout and posts the scroll to
            // the selection, so widths are known when it runs.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToItem(adapter.selectedPosition, false);
                        }
                    });
                }
            });

            return view;
        }

        @Override
        @SensorsDataInstrumented
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
        }

        @Override
        @SensorsDataInstrumented
        public final void onPause() {
            super.onPause();
            FragmentTrackHelper.trackFragmentPause(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onResume() {
            super.onResume();
            FragmentTrackHelper.trackFragmentResume(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
        }

        @Override
        @SensorsDataInstrumented
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
        }
    }

    /**
     * Makes one page per tab, either a custom fragment or an EditItemListFragment. Its item ids
     * tie each page to the current fitTypeTabs object.
     */
    public final class FitTypePagerAdapter extends FragmentStateAdapter {
        public int selectedIndex = -1;

        public FitTypePagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        @NonNull
        public final Fragment createFragment(int position) {
            PhotoEditDialogFragment dialog = PhotoEditDialogFragment.this;
            // A position outside the tabs gets an empty page that still knows its position.
            if (position < 0 || position >= dialog.fitTypeTabs.size()) {
                EditItemListFragment fragment = EditItemListFragment.newInstance(
                        new ArrayList<>(),
                        selectedIndex,
                        dialog.itemClickListener,
                        position,
                        dialog.isNormalMode
                );
                fragment.editFragment = dialog;
                return fragment;
            }

            FitTypeEntity item = (FitTypeEntity) dialog.fitTypeTabs.get(position);
            // A hidden fit type must be served by createCustomFragment; a null result throws
            // InvalidParameterException.
            if (dialog.shouldHideFitType(item)) {
                Fragment customFragment = dialog.createCustomFragment(item);
                if (customFragment == null) {
                    throw new InvalidParameterException("You need add fragment by type");
                } else {
                    return customFragment;
                }
            }

            String fitTypeId = item.getId();
            List<BorderEntity> items = itemsByType.get(fitTypeId);
            if (items == null) {
                items = new ArrayList<>();
            }

            // The preselected index is the first item whose id is in usedEntityIds, or -1 when
            // none matches.
            selectedIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                BaseResEntity entity = items.get(i);
                if (usedEntityIds.contains(entity.getId())) {
                    selectedIndex = i;
                    break;
                }
            }

            EditItemListFragment fragment = EditItemListFragment.newInstance(items, selectedIndex, dialog.itemClickListener, position, dialog.isNormalMode);
            fragment.editFragment = dialog;
            return fragment;
        }

        @Override
        public final int getItemCount() {
            return fitTypeTabs != null ? fitTypeTabs.size() : 0;
        }

        /**
         * High 32 bits hold the list identity and low 32 bits the position. Example: identity hash
         * 0x1234 and position 2 give 0x0000123400000002. A new list object therefore yields new
         * ids for every page.
         */
        @Override
        public long getItemId(int position) {
            return ((long) System.identityHashCode(fitTypeTabs) << 32) | position;
        }

        /**
         * Recovers the position from the low 32 bits and accepts the id only if its high half
         * matches the current list and the position is in range, so ids from an older list are
         * reported as gone.
         */
        @Override
        public boolean containsItem(long itemId) {
            int position = (int) itemId;
            return (int) (itemId >>> 32) == System.identityHashCode(fitTypeTabs) && position >= 0 && position < getItemCount();
        }
    }

    public interface FittingDownloadCallback {
        void onFittingDownloaded(FittingConfig fittingConfig);
    }

    /**
     * Draws the option rows: name, icon, selection mark, edit, replace and refresh icons, red-dot
     * tag and download progress. A row tap is handled through OptionClickListener.
     */
    public static final class EditOptionAdapter extends RecyclerView.Adapter {

        public boolean kapiEnabled;
        public ArrayList items;
        public OptionItemListener listener;
        public int selectedPosition;
        public int currentTab;
        public int editMode;
        public int spacing;

        public final void onBindViewHolder(@NonNull OptionViewHolder holder, int position, @NonNull List<Object> payloads) {
            ArrayList items = this.items;
            // An "update_progress" payload only updates the progress views from the item's status
            // and progress, so the rest of the row is not rebound.
            if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof String
                    && "update_progress".equals(payloads.get(0))) {
                BaseResEntity entity = (BorderEntity) items.get(position);
                if (entity.getDownloadStatus() == 1) {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    float progress = entity.mDownloadProgress;
                    holder.progressView.setProgress(progress);
                    holder.editIcon.setVisibility(View.GONE);
                } else {
                    holder.progressLayout.setVisibility(View.INVISIBLE);
                }
                return;
            }

            int spacing = this.spacing;

            // The first row gets double left padding and the last double right padding. Example:
            // spacing 10 gives (20,0,10,0) for the first row, (10,0,10,0) in the middle and
            // (0,0,20,0) for the last; a single row takes the first-row padding.
            if (position == 0) {
                holder.iconContainer.setPadding(spacing * 2, 0, spacing, 0);
            } else if (position == getItemCount() - 1) {
                holder.iconContainer.setPadding(0, 0, spacing * 2, 0);
            } else {
                holder.iconContainer.setPadding(spacing, 0, spacing, 0);
            }

            BorderEntity item = (BorderEntity) items.get(position);
            boolean isSelected = (position == this.selectedPosition);

            TextView nameView = holder.nameView;
            if (nameView != null) {
                nameView.setText(item.getName());
            }

            ImageView iconView = holder.iconView;
            if (iconView != null) {
                Glide.with(AppUtils.getAppContext()).load(item.iconUrl).into(iconView);
                // A selected row's icon is dimmed to 0.3 alpha.
                iconView.setAlpha(isSelected ? 0.3f : 1.0f);
            }

            if (holder.selectedIndicator != null) {
                holder.selectedIndicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }

            FittingConfig.DependsConfig dependsConfig = item.getDependsConfig();

            holder.coverLayout.setVisibility(View.GONE);

            FittingConfig.DependsEditConfig editConfig;
            if (dependsConfig != null && (editConfig = dependsConfig.editConfig) != null) {
                // Light-leakage items show the replace icon while selected. Other editable items
                // (isEditor 1) show the edit icon while selected and not downloading.
                if (editConfig.isLightLeakage()) {
                    holder.replaceIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                    holder.refreshIcon.setVisibility(View.GONE);
                    holder.editIcon.setVisibility(View.GONE);
                } else {
                    holder.replaceIcon.setVisibility(View.GONE);

                    if (dependsConfig.editConfig.isEditor == 1) {
                        holder.refreshIcon.setVisibility(View.GONE);

                        if (item.mDownloadStatus != 1) {
                            holder.editIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                        } else {
                            holder.editIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.refreshIcon.setVisibility(View.GONE);
                        holder.editIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.replaceIcon.setVisibility(View.GONE);
                holder.refreshIcon.setVisibility(View.GONE);
                // Reached only when there is no edit config, so the edit icon stays hidden in each
                // of these branches.
                if (this.currentTab == 0) {
                    holder.editIcon.setVisibility(View.GONE);
                } else if (dependsConfig == null) {
                    holder.editIcon.setVisibility(View.GONE);
                } else if (dependsConfig.editConfig == null) {
                    holder.editIcon.setVisibility(View.GONE);
                } else {
                    if (item.mDownloadStatus != 1) {
                        holder.editIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                    } else {
                        holder.editIcon.setVisibility(View.GONE);
                    }
                }
            }

            if (holder.redDotView != null) {
                // The red-dot state is written back to the item on every bind, so it always
                // matches what is on screen.
                boolean showTip = item.isEnableRedDot3();
                if (showTip) {
                    item.setShowingRedDot(true);
                    holder.redDotView.setImageResource(R.drawable.preview_ic_filter_edit_item_new_tag);
                    holder.redDotView.setVisibility(View.VISIBLE);
                } else {
                    item.setShowingRedDot(false);
                    holder.redDotView.setVisibility(View.GONE);
                }
            }

            OptionClickListener optionClickListener = new OptionClickListener(holder, item);
            holder.itemRoot.setOnClickListener(optionClickListener);

            // Glide keeps only the latest request for an ImageView, so this load decides the icon.
            // It is center-cropped on tab 0 in edit mode 0 and fit-centered with
            // ScaleTransformation everywhere else.
            if (this.currentTab == 0 && this.editMode == 0) {
                ((RequestBuilder) ((RequestBuilder) Glide.with(AppUtils.getAppContext()).load(item.iconUrl).centerCrop())
                        .placeholder(R.drawable.preview_ic_fitting_item_proload)).into(iconView);
            } else {
                ((RequestBuilder) ((RequestBuilder) Glide.with(AppUtils.getAppContext()).load(item.iconUrl)
                        .downsample(DownsampleStrategy.FIT_CENTER).transform(new ScaleTransformation()))
                        .placeholder(R.drawable.preview_ic_fitting_item_proload)).into(iconView);
            }

            // A full bind also restores the progress ring from the item's status. Status 1 shows
            // the ring.
            if (item.getDownloadStatus() == 1) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                float progress = item.mDownloadProgress;
                holder.progressView.setProgress(progress);
            } else {
                holder.progressLayout.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Redraws the old row, unless it was -1, and the new row.
         */
        public final void setSelectedPosition(int position) {
            int old = selectedPosition;
            selectedPosition = position;
            if (old != -1) {
                notifyItemChanged(old);
            }
            notifyItemChanged(position);
        }

        @Override
        public final int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // A full bind passes null payloads, which the typed overload treats as no payload.
            onBindViewHolder((OptionViewHolder) holder, position, null);
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_item_edit_option, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List list) {
            onBindViewHolder((OptionViewHolder) holder, position, (List<Object>) list);
        }

        public interface OptionItemListener {
            void onItemSelected(BorderEntity item, int position);

            void onItemEdit(BorderEntity item, int position);
        }

        /**
         * Caches the row's views once per holder. Rows are assumed to come from
         * preview_item_edit_option, which onCreateViewHolder inflates.
         */
        public final class OptionViewHolder extends RecyclerView.ViewHolder {
            public final View itemRoot;
            public final ImageView iconView;
            public final TextView nameView;
            public final View selectedIndicator;
            public final ImageView redDotView;
            public final ViewGroup progressLayout;
            public final CircleProgressView progressView;
            public final View editIcon;
            public final View refreshIcon;
            public final View replaceIcon;
            public final View iconContainer;
            public final View nameIconLayout;
            public final View coverLayout;

            public OptionViewHolder(@NonNull View root) {
                super(root);
                this.itemRoot = root;
                this.iconView = root.findViewById(R.id.ivIcon);
                this.nameView = root.findViewById(R.id.tvName);
                this.selectedIndicator = root.findViewById(R.id.selectedIndicator);
                this.redDotView = root.findViewById(R.id.ivRedDot);
                this.progressLayout = root.findViewById(R.id.preview_item_layout_progress);
                this.progressView = root.findViewById(R.id.theme_progress_view);
                ImageView ivCover = root.findViewById(R.id.ivCover);
                this.editIcon = root.findViewById(R.id.iv_edit_icon);
                this.refreshIcon = root.findViewById(R.id.iv_refresh);
                this.replaceIcon = root.findViewById(R.id.iv_edit_replace);
                this.iconContainer = root.findViewById(R.id.iconContainer);
                this.nameIconLayout = root.findViewById(R.id.ll_name_icon);
                this.coverLayout = root.findViewById(R.id.cover_layout);
            }
        }
    }
}
