/*
 * Bottom-sheet picker for filter themes. It loads themes through ThemesViewModel, fills a free
 * list and a VIP list that share their backing lists with two ThemesListAdapter instances, and
 * listens to download progress pushed on downloadLiveData. A tap asks the view model to load a
 * theme's resources. When the selected row's download finishes, the observer applies the theme
 * through ThemeController, fills the fit-type pager and sample icon, and moves the highlight
 * animation from the old row to the new one. The key-position maps, currBord and applyFilterType
 * are state shared by updateThemeList, the observer and the click handlers. controller must be set
 * before the view is created.
 */
package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bralalio.widget.ViewPager2;
import com.renvizo.base.dialog.GuidePushDialog;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.DeviceIdUtils;
import com.renvizo.common.utils.DeviceUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.PreferenceUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.StoreUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.common.widget.recyclerview.itemdecoration.SpaceItemDecoration;
import com.renvizo.main.provider.ThemeKeyErrorConsumer;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.AllFiltersActivity;
import com.renvizo.preview.BuyVipActivity;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.ThemeKeyConsumer;
import com.renvizo.preview.adapter.AlphaInUpdateListener;
import com.renvizo.preview.adapter.AlphaOutEndListener;
import com.renvizo.preview.adapter.AlphaOutUpdateListener;
import com.renvizo.preview.adapter.FitListItemAdapter;
import com.renvizo.preview.adapter.FitTypeListAdapter;
import com.renvizo.preview.adapter.ScaleDownEndListener;
import com.renvizo.preview.adapter.ScaleDownUpdateListener;
import com.renvizo.preview.adapter.ScaleUpUpdateListener;
import com.renvizo.preview.adapter.ThemesListAdapter;
import com.renvizo.preview.bean.BordBean;
import com.renvizo.preview.bean.IdsBean;
import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.utils.BorderLoadHelper;
import com.renvizo.preview.viewmodel.ThemesViewModel;
import com.renvizo.preview.widget.CustomConstraintLayout;
import com.renvizo.preview.widget.CustomRecycleView;
import com.renvizo.preview.widget.CustomRelativeLayout;
import com.renvizo.preview.widget.TouchFeedbackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xujiaji.happybubble.BubbleLayout;

import com.bumptech.glide.Glide;

import anim.CubicBezierInterpolator;
import consumers.ApiErrorHandler;
import consumers.ThemeSelectConsumer;
import controller.ThemeController;
import resourcedao.ThemeDao;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import v4.ItemClickCallback;
import logging.AppLogger;
import task.LoadTask;
import tracing.LogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThemesResourceFragment extends BottomSheetDialogFragment implements ThemesListAdapter.ThemeItemListener {
    /**
     * Assigned 0 in the static initializer below; onItemClick only reads it into a local.
     */
    public static final int DEFAULT_INDEX;

    private static final String TAG = "ThemesResourceFragment";
    /**
     * Tag of the child AdjustEffectParamFragment; showFitting, showParamFragment and
     * removeParamFragment find the panel by this tag before removing it.
     */
    private static final String FITTING_PARAM_TAG = "fitting_param_tag";

    /**
     * Obtained in onCreateView, so it is null before then; onDestroy checks it before removing the
     * download observer.
     */
    public ThemesViewModel viewModel;
    /**
     * Run right after refreshList when request 274 returns RESULT_OK; the sample button clears it
     * before opening the sample dialog.
     */
    public Runnable afterRefreshAction;
    public boolean reservedState;
    /**
     * A theme-apply action held back by onItemClick for rate-to-unlock themes that have
     * inspiration; onActivityResult runs it once for request 275 with RESULT_OK, then clears it.
     */
    public Runnable pendingFilterAction;
    public boolean isLoaded = true;
    public View rootView;
    public View layoutType;
    public ViewGroup sortContainer;
    public View layoutFittingTitle;
    public View layoutContent;
    /**
     * Set in onCreateView; the download observer reads the theme_fitting_click_time long from its
     * prefs, with -1 when absent.
     */
    public SpUtils nameSpUtils;
    /**
     * True until setCurrBorderPage first runs. While true, the observer also rebinds fit-type item
     * 1, and a finished download without an update is re-applied only in import mode.
     */
    public boolean isFirst = true;
    public TextView goWaterTv;
    public ImageView goWaterIcon;
    public TextView fittingText;
    public ViewGroup layoutFreeTitle;
    public ViewGroup layoutVipTitle;
    public ConstraintLayout constVipBanner;
    public TextView tvUnlockProMode;
    public TextView tvUnlockDesc;
    public CustomRecycleView vipThemesRecycler;
    /**
     * Formats the watermark date in goWaterTv; in the shown code it is used only from the fit-type
     * click handler on the main thread.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Border data of the theme last applied by the download observer or passed to selectTheme;
     * null means the current theme has no fitting data, which turns fit-type clicks into
     * report-only.
     */
    public BordBean currBord;
    public ImageView ivFittingBack;
    public ImageView bannerImage;
    /**
     * Theme key to row index in freeThemes, rebuilt by updateThemeList; a download event whose key
     * is missing here is dropped by the observer.
     */
    public final HashMap<String, Integer> freeKeyPositions = new HashMap<>();
    /**
     * Key to row index for VIP events, looked up by the download observer; updateThemeList clears
     * it together with the free map.
     */
    public final HashMap<String, Integer> vipKeyPositions = new HashMap<>();
    /**
     * Carries ApplyThemeRunnable posts from the download observer; onDetach removes everything
     * still queued on it.
     */
    public final Handler uiHandler = new Handler(); // UI主线程Handler
    public RecyclerView fitListRecycler;
    /**
     * Holds the database subscriptions from loadThemes and onViewCreated; onDestroy disposes them
     * so their consumers stop running against this fragment.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public FitListItemAdapter fitListAdapter;
    /**
     * Cleared in onPause, so nothing posted to it outlives a pause.
     */
    public final Handler pauseHandler = new Handler();
    public CustomRecycleView themesRecycler;
    public GuidePushDialog guidePushDialog;
    public ViewPager2 borderPager;
    public SpUtils packageSpUtils;
    /**
     * Set once the free list reports a touch through setRunOnTouch.
     */
    public boolean userTouched;
    public boolean reservedHint;
    public FitTypeListAdapter fitTypeAdapter;
    /**
     * Memo for getCurrentTheme; cleared in onDestroyView so a rebuilt view asks the controller
     * again.
     */
    public ThemeEntity cacheTheme;
    public FitTypeEntity currFitTypeEntity;
    /**
     * Hides themeTipsBubble when a message with what 0x10 arrives; every message is reported as
     * handled, and onDestroy clears the queue.
     */
    public final Handler bubbleHideHandler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0x10) {
                if (themeTipsBubble.getVisibility() == View.VISIBLE) {
                    themeTipsBubble.setVisibility(View.GONE);
                }
            }
            return true;
        }
    });
    public View layoutFittingDetail;
    public boolean mIsNewUser;
    public CommonLoadingView loadingView;
    public Bundle savedState;
    public BubbleLayout themeTipsBubble;
    /**
     * Wrapped in a synchronized map; onDestroy cancels every non-null task it holds.
     */
    public final Map<String, LoadTask> loadTasks = Collections.synchronizedMap(new HashMap<>());
    public BubbleLayout themeTopBubble;
    public CustomRelativeLayout maskLayout;
    public BubbleLayout themeTopBubbleTips;
    public View viewUp;
    public TextView themeTipsText;
    public View viewLine;
    /**
     * Copied into the view model and its border helper in onCreateView; updateThemeList keeps
     * shoot type 1 when true and shoot type 2 when false.
     */
    public boolean isPictureMode = true;
    public View fittingBottomView;
    /**
     * Which list holds the current selection: 0 for free, 1 for VIP. It chooses the adapter and
     * list for the sample button, the VIP banner report, updateIconAt and the scroll target in
     * updateThemeList.
     */
    public int applyFilterType = 0;
    public CustomConstraintLayout contentLayout;
    public ThemesListAdapter mFreeThemesAdapter;
    public boolean reservedMode;
    public ThemesListAdapter mVipThemesAdapter;
    public String reservedKey;
    /**
     * Handed to mFreeThemesAdapter by reference in onViewCreated, so updateThemeList clears and
     * refills it in place rather than replacing it.
     */
    public final ArrayList<ThemeEntity> freeThemes = new ArrayList<>();
    public long startTime;
    public final ArrayList<ThemeEntity> allThemes = new ArrayList<>();
    /**
     * Guards the fade-out of themeTopBubbleTips so a second hide call during the 200 ms fade does
     * not start another animation.
     */
    public boolean isFreeBubbleHiding;
    /**
     * Backing list of mVipThemesAdapter, shared by reference like freeThemes; updateThemeList
     * clears it and then hides the VIP list when it is empty.
     */
    public final ArrayList<ThemeEntity> vipThemes = new ArrayList<>();
    /**
     * Guards the fade-out of themeTopBubble in hideBubbles, reset by that animation's end
     * listener.
     */
    public boolean isVipBubbleHiding;
    public View layoutSample;
    /**
     * Main-looper handler whose callbacks are all removed in onDestroy.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImageView ivSample;
    public View layoutAll;
    /**
     * VIP state taken in onPause; onResume refreshes the lists when the current state differs from
     * it.
     */
    public boolean mIsVipOnPause;
    /**
     * Read without a null check in onViewCreated, getCurrentTheme and the download observer, so it
     * must be assigned before the view is created; isFilterPage treats null as the import page.
     */
    public ThemeController controller;

    /** False: the sheet never closes itself (dismissSafely does nothing). */
    public boolean closeEnable = true;

    /** Passed to updateThemeList when stored themes arrive; false keeps the host's selection. */
    public boolean autoSelect = true;
    /**
     * Registered with observeForever in onViewCreated, so it is not bound to a lifecycle;
     * onDestroy removes it from downloadLiveData.
     */
    public final Observer<ThemeDownloadBean> downloadObserver = new Observer<ThemeDownloadBean>() {
        @Override
        public final void onChanged(ThemeDownloadBean downloadBean) {
            // savedState is non-null only for a recreated instance, which onCreate dismisses at
            // once, so its events are ignored.
            if (savedState != null) {
                AppLogger.w(TAG, "handleThemeResUpdate mSaveState non null return", null);
                return;
            }
            ThemesListAdapter adapter;
            RecyclerView recycler;
            Integer position;
            // Choose adapter, list view and position map by the list the event belongs to.
            if (downloadBean.isFreeAdapter()) {
                adapter = mFreeThemesAdapter;
                recycler = themesRecycler;
                position = freeKeyPositions.get(downloadBean.mKey);
            } else {
                adapter = mVipThemesAdapter;
                recycler = vipThemesRecycler;
                position = vipKeyPositions.get(downloadBean.mKey);
            }
            // The key is not a row of the current list, for example after updateThemeList rebuilt
            // it, so there is no row to refresh.
            if (position == null) {
                return;
            }
            // 0: failed, 1: downloading, 2: finished
            int downloadStatus = downloadBean.mDownloadStatus;
            // Failure keeps the reported progress, marks the row failed, rebinds it and picks the
            // toast text from network connectivity.
            if (downloadStatus == 0) {
                ThemesListAdapter.ThemeDownloadState state = adapter.getItemState(downloadBean.mKey);
                state.progress = downloadBean.mProgress;
                state.state = 0;
                adapter.notifyItemChanged(position.intValue());
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showToast(AppUtils.getAppContext().getString(R.string.commons_tips_not_net_download_failed), Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToast(AppUtils.getAppContext().getString(R.string.preview_request_error), Toast.LENGTH_SHORT);
                }
            } else if (downloadStatus == 1) {
                AppLogger.d(TAG, "isFreeAdapter " + downloadBean.isFreeAdapter(), null);
                ThemesListAdapter.ThemeDownloadState state = adapter.getItemState(downloadBean.mKey);
                state.progress = downloadBean.mProgress;
                state.state = 1;
                adapter.notifyItemChanged(position.intValue());
            } else if (downloadStatus == 2) {
                AppLogger.i(TAG, "downloadBean.getSelectPosition = " + mFreeThemesAdapter.selectedPosition + ", pos = " + position
                        + ", mFirst = " + isFirst + ",hasUpdate = " + downloadBean.hasUpdate());
                Map<String, BorderEntity> redDotMapForTypeList = downloadBean.mRedDotMapForTypeList;
                HashMap redDots = fitTypeAdapter.positionMap;
                if (redDotMapForTypeList != null && !redDotMapForTypeList.isEmpty()) {
                    redDots.clear();
                    redDots.putAll(redDotMapForTypeList);
                } else {
                    redDots.clear();
                }
                // Only the selected row is applied; a finished download of any other row is just
                // marked done in the else branch below.
                if (adapter.selectedPosition == position.intValue()) {
                    BordBean borderInfo = downloadBean.mBordBean;
                    // Prime the fit-type adapter with this theme's selected type ids and type list
                    // before any rebinding below.
                    if (borderInfo != null) {
                        fitTypeAdapter.setSelectedIds(borderInfo.mThemeEntity.calculateSelectTypeSetId());
                        fitTypeAdapter.items = borderInfo.mFitTypeEntityList;
                    }
                    if (controller.getMediaType() != null) {
                        if (borderInfo != null) {
                            ThemeEntity themeEntity = borderInfo.mThemeEntity;
                            List<String> shootList = themeEntity.getShootList();
                            // A shoot list of one or two entries means the theme supports only its
                            // first entry. If that differs from the controller's media type, the
                            // toast names the media, the row is set to state 2 and the apply stops
                            // here; currBord and the controller stay unchanged.
                            if (shootList != null && !shootList.isEmpty() && shootList.size() < 3) {
                                String shootType = shootList.get(0);
                                String mediaType = controller.getMediaType();
                                if (mediaType != null && !mediaType.equals(shootType)) {
                                    String mediaName = "picture".equals(mediaType)
                                            ? getString(R.string.preview_pic)
                                            : getString(R.string.preview_video);
                                    ToastUtils.showToast(String.format(getString(R.string.preview_tips_themes_not_support), mediaName), Toast.LENGTH_SHORT);
                                    adapter.updateState(2, position, themeEntity.key);
                                    return;
                                }
                            }
                        } else {
                            // No border data: clear fit types and selected ids so the previous
                            // theme's entries are not shown.
                            fitTypeAdapter.items = null;
                            fitTypeAdapter.setSelectedIds(null);
                        }
                    }

                    // When the pager is on item 1, rebind items 0 and 2 around it; item 1 itself
                    // is rebound only while isFirst holds.
                    if (borderPager.getCurrentItem() == 1) {
                        fitTypeAdapter.notifyItemChanged(0);
                        fitTypeAdapter.notifyItemChanged(2);
                        if (isFirst) {
                            fitTypeAdapter.notifyItemChanged(1);
                        }
                    }

                    currBord = borderInfo;
                    boolean needApplyTheme;
                    // A first delivery of the current theme without an update (the sheet's own
                    // selection) re-applies only in import mode; a picked theme, later deliveries
                    // and updated themes always apply.
                    if (isFirst && !downloadBean.hasUpdate() && getCurrentTheme() != null && downloadBean.mKey.equals(getCurrentTheme().getKey())) {
                        needApplyTheme = controller != null && controller.isImportMode();
                    } else {
                        needApplyTheme = true;
                    }
                    if (needApplyTheme) {
                        SwitchThemeEvent selectTheme = downloadBean.mSwitchThemeEvent;
                        if (selectTheme != null) {
                            selectTheme.downloadBean = downloadBean;
                            // pendingSwitchTheme is raised by onItemClick for red-dot themes on
                            // the filter page; that single apply goes through a uiHandler post and
                            // the flag is cleared, so the next apply reaches the controller
                            // directly.
                            if (pendingSwitchTheme) {
                                pendingSwitchTheme = false;
                                uiHandler.post(new ApplyThemeRunnable(ThemesResourceFragment.this, downloadBean));
                            } else {
                                controller.applySelectTheme(selectTheme);
                            }
                        }
                    }
                    List<FitTypeEntity> fitTypeEntityList;
                    if (borderInfo != null) {
                        fitTypeEntityList = borderInfo.mFitTypeEntityList;
                        ThemeEntity themeEntity = borderInfo.mThemeEntity;
                        fitTypeAdapter.theme = themeEntity;
                        if (!mIsNewUser) {
                            long fitTime = nameSpUtils.preferences.getLong("theme_fitting_click_time", -1L);
                            Map<String, BorderEntity> redDotMap = downloadBean.mRedDotMapForTypeList;
                            if (redDotMap != null && !redDotMap.isEmpty()) {
                                for (Map.Entry<String, BorderEntity> item : redDotMap.entrySet()) {
                                    BorderEntity border = item.getValue();
                                    if (border.isEnableRedDot2() && fitTime < border.mRedDotOnlineTime) {
                                        break;
                                    }
                                }
                            }
                        }
                        String themeKey = themeEntity.getKey();
                        AppUtils.isEmpty(fitTypeEntityList);
                        // Mark the row visible in the adapter's per-key state.
                        adapter.getItemState(themeKey).visible = true;
                        if (needApplyTheme) {
                            // Import page with the film skin: the controller gets an empty effect
                            // map, the theme's fit mask returns to its default list and selected
                            // type ids are cleared, so every fit effect starts from default.
                            if (!isFilterPage() && SkinUtils.isFilmSkinEnabled()) {
                                controller.updateFitEffects(true, new HashMap<>());
                                themeEntity.setSelectFitListMask(themeEntity.getDefaultFitList());
                                FitTypeListAdapter typeAdapter = fitTypeAdapter;
                                if (typeAdapter != null) {
                                    typeAdapter.setSelectedIds(null);
                                    fitTypeAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Otherwise the theme's stored fit selection is loaded on an io
                                // thread and FitListLoadConsumer receives it on the main thread.
                                List<IdsBean> selectFitListMask = themeEntity.getSelectFitListMask();
                                AppLogger.d(TAG, "setBorder getSelectFitList = " + selectFitListMask, null);
                                disposables.add(Single.create(new FitListLoadSubscriber(selectFitListMask, themeEntity))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new FitListLoadConsumer(ThemesResourceFragment.this)));
                            }
                        }
                        // Import page with a picture-to-video theme: a tip bubble over the row
                        // explains the limitation, with text chosen by theme key.
                        if (!isFilterPage() && themeEntity.isPicture2VideoMode()) {
                            String tips;
                            switch (themeEntity.key) {
                                case "theme_P_Reel":
                                    tips = getString(R.string.preview_tips_preel_import_apply);
                                    break;
                                case "theme_Reel":
                                    tips = getString(R.string.preview_tips_reel_import_apply);
                                    break;
                                default:
                                    tips = getString(R.string.preview_tips_import_preview_not_supported);
                                    break;
                            }
                            BubbleLayout bubble = themeTipsBubble;
                            RecyclerView.ViewHolder viewHolder = recycler.findViewHolderForAdapterPosition(position);
                            if (viewHolder instanceof ThemesListAdapter.ThemesViewHolder) {
                                themeTipsText.setText(tips);
                                // INVISIBLE keeps the bubble in layout so its size is known when
                                // ThemeTipsPreDrawListener runs before the next draw.
                                bubble.setVisibility(View.INVISIBLE);
                                View itemView = viewHolder.itemView;
                                bubble.getViewTreeObserver()
                                        .addOnPreDrawListener(new ThemeTipsPreDrawListener(ThemesResourceFragment.this, bubble, itemView));
                            }
                        }
                        AppLogger.i(TAG, "fitTypeEntityList = " + fitTypeEntityList);
                    } else {
                        fitTypeEntityList = null;
                    }
                    // Refresh the sample button and icon for this row.
                    updateIconAt(position, downloadBean.mBindAdapterType);
                    int currPos = position;
                    RecyclerView themesList = recycler;
                    // State 2 is set before the rebinds below so they draw the finished row.
                    adapter.getItemState(downloadBean.mKey).state = 2;

                    // Rebind the previously highlighted row so it draws without the highlight,
                    // then move the highlight here; -1 means no earlier highlight.
                    int highlightedPosition = adapter.highlightedPosition;
                    if (highlightedPosition >= 0) {
                        adapter.notifyItemChanged(highlightedPosition);
                    }
                    adapter.highlightedPosition = currPos;

                    // 通知当前项变化
                    adapter.notifyItemChanged(currPos);

                    // 获取 ViewHolder 并执行动画
                    RecyclerView.ViewHolder currentHolder = themesList.findViewHolderForAdapterPosition(currPos);
                    if (currentHolder instanceof ThemesListAdapter.ThemesViewHolder) {
                        View bgView = ((ThemesListAdapter.ThemesViewHolder) currentHolder).bgView;
                        // New row: background grows from 0.9 to full scale and fades in, both over
                        // 160 ms.
                        ValueAnimator scaleInAnimator = ValueAnimator.ofFloat(0.9f, 1f);
                        scaleInAnimator.setDuration(160);
                        scaleInAnimator.setInterpolator(new CubicBezierInterpolator(0.28f, 0.6f, 0.27f));
                        scaleInAnimator.addUpdateListener(new ScaleUpUpdateListener(bgView));
                        scaleInAnimator.start();

                        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
                        alphaAnimator.setDuration(160);
                        alphaAnimator.setInterpolator(new CubicBezierInterpolator(0.33f, 0, 0.67f));
                        alphaAnimator.addUpdateListener(new AlphaInUpdateListener(bgView));
                        alphaAnimator.start();
                    }

                    // 对上一个位置执行缩放与透明动画
                    if (highlightedPosition >= 0) {
                        RecyclerView.ViewHolder highlightedHolder = themesList.findViewHolderForAdapterPosition(highlightedPosition);
                        if (highlightedHolder instanceof ThemesListAdapter.ThemesViewHolder) {
                            View bgView = ((ThemesListAdapter.ThemesViewHolder) highlightedHolder).bgView;
                            // Old row: background shrinks from full scale to 0.9 over 160 ms while
                            // its alpha listener runs alongside.
                            ValueAnimator scaleOutAnimator = ValueAnimator.ofFloat(1f, 0.9f);
                            scaleOutAnimator.setDuration(160);
                            scaleOutAnimator.setInterpolator(new CubicBezierInterpolator(0.36f, 0.12f, 1f));
                            scaleOutAnimator.addUpdateListener(new ScaleDownUpdateListener(bgView));
                            scaleOutAnimator.addListener(new ScaleDownEndListener(bgView));
                            scaleOutAnimator.start();

                            ValueAnimator alphaInAnimator = ValueAnimator.ofFloat(0f, 1f);
                            alphaInAnimator.setDuration(160);
                            alphaInAnimator.setInterpolator(new CubicBezierInterpolator(0.33f, 0, 0.67f));
                            alphaInAnimator.addUpdateListener(new AlphaOutUpdateListener(bgView));
                            alphaInAnimator.addListener(new AlphaOutEndListener(bgView));
                            alphaInAnimator.start();
                        }
                    }
                    // If the fit item detail is open, go back to the type pager so it shows the
                    // new theme's types.
                    if (layoutFittingDetail.getVisibility() == View.VISIBLE) {
                        showFitting();
                    }
                    if (borderPager.getCurrentItem() == 1) {
                        fitTypeAdapter.notifyItemChanged(0);
                        fitTypeAdapter.notifyItemChanged(2);
                        if (isFirst) {
                            fitTypeAdapter.notifyItemChanged(1);
                        }
                    }

                    // Posted to the pager so the fit-type selection runs after the adapter changes
                    // above have been handled.
                    borderPager.post(new PostFitSelectRunnable(ThemesResourceFragment.this, adapter, fitTypeEntityList));
                } else {
                    ThemesListAdapter.ThemeDownloadState state = adapter.getItemState(downloadBean.mKey);
                    state.progress = downloadBean.mProgress;
                    state.state = 2;
                    adapter.notifyItemChanged(position.intValue());
                }

                // dismissSafely does nothing in import mode, so this closes the sheet only on the
                // filter page.
                if (downloadBean.mDismissAfterApply) {
                    dismissSafely();
                }
            }
            LogHelper.appendAndLog(new StringBuilder("getDownloadBeanLiveData pos = ").append(position).append(" mProgress = "),
                    downloadBean.mProgress, TAG);
        }
    };
    public boolean pendingSwitchTheme = false;

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Rebuilds the lists from list and picks the selected row. On the import page it removes
     * compose themes and themes whose shoot type is neither supported-all nor the current mode,
     * changing list in place. The selected key is selectKey when non-empty, otherwise the current
     * theme's key; with autoSelect and no match, the first free theme is chosen. It may ask the
     * view model to load the selection's resources, and with autoSelect false it also moves the
     * pager to item 1 and can schedule the pin-to-top tip.
     */
    public static void updateThemeList(ThemesResourceFragment fragment, List<ThemeEntity> list, boolean autoSelect, String selectKey) {
        // Read before anything changes; it also decides whether the controller's selection is
        // replaced, which happens only for a built-in current theme.
        BaseResEntity currentTheme = fragment.getCurrentTheme();
        // A null or empty list leaves every list and map as it was.
        if (AppUtils.isEmpty(list)) {
            return;
        }
        if (!fragment.isFilterPage()) {
            Iterator<ThemeEntity> iterator = list.iterator();
            // Example: picture mode gives shootType 1, so a theme supporting only type 2 is
            // removed unless supportAllType is true.
            int shootType = fragment.isPictureMode ? 1 : 2;
            while (iterator.hasNext()) {
                ThemeEntity theme = iterator.next();
                if (theme.isComposeTheme()) {
                    iterator.remove();
                    continue;
                }
                if (theme.supportAllType() || theme.getSupportShootType() == shootType) {
                    continue;
                }
                iterator.remove();
            }
        }
        // Cleared in place because both adapters hold these exact list objects.
        ArrayList<ThemeEntity> freeThemes = fragment.freeThemes;
        freeThemes.clear();
        ArrayList<ThemeEntity> vipThemes = fragment.vipThemes;
        vipThemes.clear();
        ArrayList<ThemeEntity> allThemes = fragment.allThemes;
        allThemes.clear();
        fragment.vipKeyPositions.clear();
        HashMap<String, Integer> keyPositions = fragment.freeKeyPositions;
        keyPositions.clear();
        allThemes.addAll(list);
        BaseResEntity theme = fragment.getCurrentTheme();
        String key = TextUtils.isEmpty(selectKey) ? (theme != null ? theme.key : null) : selectKey;
        freeThemes.addAll(list);
        int selectPos = -1;
        ThemeEntity selectedTheme = null;
        // One pass records each key's index and marks the matching row; with duplicate keys the
        // last match wins for selectPos and selectedTheme.
        for (int i = 0; i < list.size(); i++) {
            ThemeEntity item = list.get(i);
            if (item.key.equals(key)) {
                fragment.mFreeThemesAdapter.setSelectedPosition(i);
                if (currentTheme != null && currentTheme.isBuiltIn()) {
                    fragment.controller.setSelectedTheme(item);
                }
                // Only the filter page refreshes the sample icon here.
                if (fragment.isFilterPage()) {
                    fragment.loadThemeIcon(item);
                }
                selectPos = i;
                selectedTheme = item;
            }
            keyPositions.put(item.key, i);
        }
        // Without autoSelect resources are always loaded; with it they load only when a fallback
        // is chosen below or selectKey was given.
        boolean needLoadThemeRes = !autoSelect;
        // No match while auto-selecting: fall back to the first free theme, else the first VIP
        // theme, and point applyFilterType at that list.
        if (autoSelect && selectedTheme == null) {
            if (!AppUtils.isEmpty(freeThemes)) {
                selectedTheme = freeThemes.get(0);
                fragment.applyFilterType = 0;
                fragment.mFreeThemesAdapter.setSelectedPosition(0);
                needLoadThemeRes = true;
                selectPos = 0;
            } else if (!AppUtils.isEmpty(vipThemes)) {
                selectedTheme = vipThemes.get(0);
                fragment.applyFilterType = 1;
                fragment.mVipThemesAdapter.setSelectedPosition(0);
                needLoadThemeRes = true;
                selectPos = 0;
            }
        }
        if (selectedTheme != null) {
            AppLogger.d(TAG, "needLoadThemeRes = " + needLoadThemeRes + ",selectKey = " + selectKey, null);
            if (needLoadThemeRes || !TextUtils.isEmpty(selectKey)) {
                // The fourth argument is true only when auto-selecting an explicitly requested key
                // whose theme is already downloaded.
                fragment.viewModel.loadThemeRes(selectedTheme, currentTheme != null && currentTheme.isBuiltIn(), fragment.applyFilterType,
                        autoSelect && !TextUtils.isEmpty(selectKey) && selectedTheme.isDownloaded(), false, 3);
            }
            fragment.fitTypeAdapter.theme = selectedTheme;
        }
        if (!autoSelect) {
            fragment.borderPager.setCurrentItem(1, false);
        }
        AppLogger.i(TAG, "resourceItems size = " + list.size() + ",selectPos = " + selectPos + ",mCurrApplyFilterType = "
                + fragment.applyFilterType);
        if (AppUtils.isEmpty(vipThemes)) {
            fragment.vipThemesRecycler.setVisibility(View.GONE);
            fragment.layoutVipTitle.setVisibility(View.GONE);
        } else {
            fragment.vipThemesRecycler.setVisibility(View.VISIBLE);
        }
        fragment.mFreeThemesAdapter.notifyDataSetChanged();
        fragment.mVipThemesAdapter.notifyDataSetChanged();
        // The free list and its title are hidden when no theme survives filtering.
        if (AppUtils.isEmpty(freeThemes)) {
            fragment.themesRecycler.setVisibility(View.GONE);
            fragment.layoutFreeTitle.setVisibility(View.GONE);
        } else {
            fragment.themesRecycler.setVisibility(View.VISIBLE);
        }
        // Scroll the list holding the selection so the selected row sits 176.6 dp from the start
        // edge.
        if (selectPos >= 0) {
            RecyclerView.LayoutManager layoutManager = (fragment.applyFilterType == 0 ? fragment.themesRecycler : fragment.vipThemesRecycler)
                    .getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(selectPos,
                        DensityUtils.dp2px(fragment.getContext(), 176.6F));
            }
        }
        if (!autoSelect) {
            List<ThemeEntity> themes = fragment.mFreeThemesAdapter.themes;
            // The pin-to-top tip is scheduled 300 ms later on the filter page, as long as the
            // kapi_show_make_top preference is false.
            if (!fragment.getPackageSpUtils().preferences.getBoolean("kapi_show_make_top", false) && fragment.isFilterPage()) {
                fragment.themesRecycler.postDelayed(new ShowMakeTopRunnable(fragment, themes), 300L);
            }
        }
    }

    /**
     * Handles a tap on either list. It clears the other list's selection, then runs filterAction,
     * which starts the theme's resource load and tracks the click. Rate-to-unlock themes on the
     * filter page are gated on the kapi_rate6 preference: with inspiration the action waits in
     * pendingFilterAction; without it the store opens once, the preference is set and nothing is
     * applied. Trial themes for non-VIP users skip the gate.
     */
    @Override
    public final void onItemClick(int pos, int adapterType) {
        // Negative positions are logged and ignored.
        if (pos < 0) {
            AppLogger.w(TAG, "position = " + pos + " illegal", null);
            return;
        }
        AppLogger.w(TAG, "jdoe onThemeClick = " + pos, null);

        if (themeTipsBubble.getVisibility() == View.VISIBLE) {
            themeTipsBubble.setVisibility(View.GONE);
        }
        hideBubbles();

        List<ThemeEntity> currList;
        ThemesListAdapter adapter;

        // Selecting in one list clears selection and highlight in the other, so at most one row
        // across both lists is selected.
        if (adapterType == 0) {
            currList = freeThemes;
            adapter = mFreeThemesAdapter;
            ThemesListAdapter vipAdapter = mVipThemesAdapter;
            vipAdapter.selectedPosition = -1;
            vipAdapter.highlightedPosition = -1;
            vipAdapter.notifyDataSetChanged();
        } else {
            currList = vipThemes;
            adapter = mVipThemesAdapter;
            ThemesListAdapter freeAdapter = mFreeThemesAdapter;
            freeAdapter.selectedPosition = -1;
            freeAdapter.highlightedPosition = -1;
            freeAdapter.notifyDataSetChanged();
        }

        applyFilterType = adapterType;
        // pos must be inside currList; no bounds check is done here.
        ThemeEntity selectedEntity = currList.get(pos);
        Runnable filterAction = new Runnable() {
            @Override
            public final void run() {
                String key = selectedEntity.key;
                int state = adapter.getItemState(key).state;
                // Already downloading: re-select the row and refresh its state without starting a
                // second load.
                if (state == 1) {
                    adapter.setSelectedPosition(pos);
                    adapter.updateState(1, pos, selectedEntity.key);
                    return;
                }
                // Defers the next theme apply in the download observer to a uiHandler post.
                if (selectedEntity.isEnableRedDot2() && !mIsNewUser && isFilterPage()) {
                    pendingSwitchTheme = true;
                }
                // A non-VIP user tapping a VIP theme that needs an update gets a tip in
                // PreviewActivity; the load below still starts.
                if (adapterType == 1 && !TokenRequest.isVip()) {
                    if (selectedEntity.needUpdate()) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof PreviewActivity) {
                            ((PreviewActivity) activity).showTips(getString(R.string.preview_tips_click_vip_filter), true);
                        }
                    } else {
                        int defaultIndex = DEFAULT_INDEX;
                    }
                }
                // Rebind the tapped row before setting the selection and asking the view model to
                // load its resources.
                adapter.notifyItemChanged(pos);
                adapter.setSelectedPosition(pos);
                viewModel.loadThemeRes(selectedEntity, false, adapterType, false, false, 3);

                HashMap<String, Object> params = new HashMap<>();
                params.put("kaipai_effectStyleName", selectedEntity.name);
                params.put("kaipai_effectStyleID", selectedEntity.key);
                AppLogger.trackEventWithProps("shoot_effectPage_effectStyle_click", params);
            }
        };

        // Trial themes for non-VIP users run at once.
        if (selectedEntity.isTryFilter() && !TokenRequest.isVip()) {
            filterAction.run();
        } else {
            if (selectedEntity.needRate2Unlock() && isFilterPage()) {
                if (selectedEntity.hasInspiration()) {
                    if (!PreferenceUtils.getBoolean("kapi_rate6")) {
                        // Run later by onActivityResult when request 275 returns RESULT_OK.
                        pendingFilterAction = filterAction;
                        return;
                    }
                } else {
                    if (!PreferenceUtils.getBoolean("kapi_rate6")) {
                        // The store opens only once: after the preference is set, the next tap
                        // applies the theme.
                        StoreUtils.openStore(getContext(), null);
                        PreferenceUtils.putBoolean("kapi_rate6");
                        return;
                    }
                }
            }
            filterAction.run();
        }
    }

    @Override
    public final void onFilterClick(int position) {
        dismissSafely();
    }

    /**
     * Shows the pin-to-top bubble over a long-pressed row; row 0 is never offered. The bubble's
     * PinSortClickListener receives the theme, list, adapter, position and list view it acts on,
     * and the long press is tracked with the theme's name.
     */
    @Override
    public final void onItemLongClick(int position, int adapterType) {
        if (position == 0) {
            return;
        }
        // Fade out the tips bubble first unless it is already fading.
        if (themeTopBubbleTips.getVisibility() == View.VISIBLE && !isFreeBubbleHiding) {
            hideThemeTipsBubble();
        }
        CustomRecycleView recycler;
        ThemesListAdapter adapter;
        ArrayList<ThemeEntity> dataList;
        if (adapterType == 0) {
            recycler = themesRecycler;
            adapter = mFreeThemesAdapter;
            dataList = freeThemes;
        } else {
            recycler = vipThemesRecycler;
            dataList = vipThemes;
            adapter = mVipThemesAdapter;
        }
        ThemeEntity theme;
        // A position past the end of the list gives a null theme.
        if (position < dataList.size()) {
            theme = dataList.get(position);
        } else {
            theme = null;
        }
        themeTopBubble.setOnClickListener(new PinSortClickListener(this, theme, dataList, adapter, position, adapterType, recycler));
        RecyclerView.ViewHolder viewHolder = recycler.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof ThemesListAdapter.ThemesViewHolder) {
            View anchorView = ((ThemesListAdapter.ThemesViewHolder) viewHolder).itemView;
            // First show: INVISIBLE so the bubble is measured, then PositionPreDrawListener places
            // it; an already visible bubble is moved straight away.
            if (themeTopBubble.getVisibility() != View.VISIBLE) {
                themeTopBubble.setVisibility(View.INVISIBLE);
                themeTopBubble.getViewTreeObserver().addOnPreDrawListener(new PositionPreDrawListener(this, anchorView));
            } else {
                positionBubble(anchorView, themeTopBubble);
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("value", theme.getName());
        AppLogger.trackEventWithProps("filterPage_filter_longPress", params);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    /**
     * Looks sampleKey up in the view model's cached list and opens the sample dialog if that theme
     * has inspiration; the loop stops at the first matching key either way, and a null cache does
     * nothing.
     */
    public final void showFilterSample(String sampleKey) {
        List<ThemeEntity> themeList = viewModel.cachedThemeList;
        if (themeList != null) {
            for (ThemeEntity theme : themeList) {
                AppLogger.d(TAG, "entit222 key = " + theme.getKey(), null);
                if (sampleKey.equals(theme.getKey())) {
                    if (theme.hasInspiration()) {
                        FilterSampleDialogFragment sampleFragment = FilterSampleDialogFragment.newInstance(theme.getKey(), false);
                        sampleFragment.sampleListener = new FilterSampleListener(this, theme);
                        sampleFragment.show(getChildFragmentManager(), "filter_sample");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Fetched lazily on first use and reused.
     */
    public final SpUtils getPackageSpUtils() {
        if (packageSpUtils == null) {
            packageSpUtils = SPGlobal.getPackageSPUtils();
        }
        return packageSpUtils;
    }

    /**
     * Returns the cached theme unless it is a kapi-log theme; otherwise asks the controller again
     * and caches the answer, so the controller must be set when the cache misses.
     */
    public final ThemeEntity getCurrentTheme() {
        if (cacheTheme != null && !cacheTheme.isKapiLog()) {
            return cacheTheme;
        }
        cacheTheme = controller.getSelectedTheme();
        return cacheTheme;
    }

    /**
     * Opens the purchase screen with mark as key_from under request 52; onActivityResult refreshes
     * the lists when it returns OK and the user is VIP. No activity means nothing is started.
     */
    public final void goBuyVip(String mark) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AppLogger.i(TAG, "goBuyUI");
        Intent intent = new Intent(activity, BuyVipActivity.class);
        intent.putExtra("key_from", mark);
        startActivityForResult(intent, 52);
    }

    /**
     * Returns the fitting panel from item detail to the type pager: shows the title, hides detail
     * and watermark views, rebinds pager item 1 with the current theme's selected ids and removes
     * any open parameter panel. getCurrentTheme must not return null here.
     */
    public final void showFitting() {
        layoutFittingTitle.setVisibility(View.VISIBLE);
        fittingText.setText(getContext().getString(R.string.preview_fitting));
        layoutFittingDetail.setVisibility(View.GONE);
        borderPager.setVisibility(View.VISIBLE);
        goWaterTv.setVisibility(View.GONE);
        goWaterIcon.setVisibility(View.GONE);
        fitListAdapter.handler.removeCallbacksAndMessages(null);
        Set<String> selectIds = getCurrentTheme().calculateSelectTypeSetId();
        fitTypeAdapter.setSelectedIds(selectIds);
        fitTypeAdapter.notifyItemChanged(1);

        Fragment fragment = getChildFragmentManager().findFragmentByTag(FITTING_PARAM_TAG);
        if (null != fragment && fragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Request 276: an OK result reloads themes with the returned select_key, and a cancel reloads
     * without one. The click is tracked even with no activity.
     */
    public final void openAllFilters() {
        if (getActivity() != null) {
            AllFiltersActivity.Companion.start(ThemesResourceFragment.this, null, 276);
        }
        AppLogger.trackEvent("shootPage_allFilters_click");
    }

    /**
     * Dismisses only on the filter page; in import mode or with no controller the sheet stays
     * open. Allowing state loss lets it run after state has been saved.
     */
    public final void dismissSafely() {
        if (closeEnable && controller != null && !controller.isImportMode()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Fades themeTopBubbleTips out over 200 ms, then hides it and restores full alpha for the next
     * show.
     */
    public final void hideThemeTipsBubble() {
        isFreeBubbleHiding = true; // 标记为隐藏中
        themeTopBubbleTips.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        themeTopBubbleTips.setVisibility(View.GONE);
                        themeTopBubbleTips.setAlpha(1f); // 恢复透明度以便下次使用
                        isFreeBubbleHiding = false; // 重置标志
                    }
                })
                .start();
    }

    /**
     * Any non-import mode is the filter page; with no controller it counts as the import page.
     */
    public final boolean isFilterPage() {
        return controller != null && !controller.isImportMode();
    }

    /**
     * Reads all themes from the database on an io thread and hands them to ThemeSelectConsumer
     * with selectKey; errors go to ApiErrorHandler with code 4, and the subscription ends with the
     * fragment through disposables.
     */
    public final void loadThemes(String selectKey) {
        if (freeThemes != null && mFreeThemesAdapter != null) {
            ThemeDao themeDao = ResourceDataBase.DatabaseHolder.instance.getThemeDao();
            Disposable disposable = themeDao.getAllThemes()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ThemeSelectConsumer(this, selectKey, themeDao), new ApiErrorHandler(4));
            disposables.add(disposable);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.i(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 52) {
                // The local VIP flag may lag behind a purchase, so user info is fetched first and
                // the lists refresh only on a successful response.
                if (TokenRequest.isVip()) {
                    refreshList();
                } else {
                    TokenRequest.getUserInfo()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    new Consumer<HttpResponse>() {
                                        @Override
                                        public void accept(HttpResponse response) throws Exception {
                                            if (response.isSuccess()) {
                                                refreshList();
                                            }
                                        }
                                    });
                }
            } else if (requestCode == 276) {
                // A select_key returned by the all-filters screen becomes the selection after
                // reload.
                loadThemes(data != null ? data.getStringExtra("select_key") : null);
            } else if (requestCode == 274) {
                refreshList();
                Runnable runnable = afterRefreshAction;
                if (runnable != null) {
                    runnable.run();
                }
            } else if (requestCode == 275) {
                Runnable action = pendingFilterAction;
                if (action != null) {
                    action.run();
                    // Cleared after running so it fires only once.
                    pendingFilterAction = null;
                }
            }
        } else if (requestCode == 52) {
            // Purchase cancelled while the sort fragment is open and the user is still not VIP:
            // the sort result is tracked.
            if (getChildFragmentManager().findFragmentByTag("sort_tag") instanceof SortDeviceFragment
                    && !TokenRequest.isVip()) {
                HashMap<String, Object> params = new HashMap<>();
                androidx.paging.AppHelpers.putTwo(0, params, "user_type", 0, "sort_result");
                AppLogger.trackEventWithProps("shoot_effect_AllEffects_sort", params);
            }
        } else if (requestCode == 276) {
            // A cancel from the all-filters screen reloads themes without a key.
            loadThemes(null);
            AppLogger.i(TAG, "AllFiltersActivity RESULT_CANCELED，刷新数据以更新红点标签状态");
        }
    }

    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (controller == null && activity instanceof com.renvizo.preview.PreviewActivity) {
            controller = ((com.renvizo.preview.PreviewActivity) activity).mThemeController;
        }
    }

    /**
     * savedState is stored before anything else because the download observer checks it. A
     * recreated instance dismisses itself at once and skips the style setup.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        this.savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppLogger.i(TAG, "onCreate savedInstanceState non null return");
            dismissAllowingStateLoss();
            return;
        }
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.preview_Dialog_FullScreen);
    }

    /**
     * Pushes picture mode, the new-user flag and the filter-page flag into the view model before
     * inflating; on the filter page it also starts the duration timer reported in onDestroy.
     */
    @Override
    @Nullable
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        nameSpUtils = SPGlobal.getNameSPUtils();
        ThemesViewModel model = ViewModelProviders.of(this).get(ThemesViewModel.class);
        viewModel = model;
        boolean pictureMode = model.isPictureMode = isPictureMode;
        BorderLoadHelper borderLoadHelper = model.borderLoadHelper;
        if (borderLoadHelper != null) {
            borderLoadHelper.pictureMode = pictureMode;
        }
        model.isNewUser = mIsNewUser;
        boolean filterPage = isFilterPage();
        viewModel.isFilterPage = filterPage;
        View view = rootView = inflater.inflate(R.layout.preview_fragment_themes_resouce, container, false);
        if (filterPage) {
            AppLogger.trackEvent("filterPage_Controller_beginTime");
            startTime = System.currentTimeMillis();
        } else {
            // The import page hides viewGr.
            view.findViewById(R.id.viewGr).setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Stops async work: disposes subscriptions, clears mainHandler, cancels load tasks, reports
     * the filter-page duration, then removes the forever-registered download observer, which no
     * lifecycle would remove.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppLogger.i(TAG, "onDestroy");
        disposables.dispose();
        mainHandler.removeCallbacksAndMessages(null);
        for (Map.Entry<String, LoadTask> entry : loadTasks.entrySet()) {
            LoadTask loadTask = entry.getValue();
            if (loadTask != null) {
                loadTask.cancel();
            }
        }
        if (isFilterPage()) {
            AppLogger.trackEvent("filterPage_Controller_endTime");
            HashMap<String, Object> params = new HashMap<>();
            // Milliseconds since onCreateView on the filter page.
            params.put("kapi_page_duration", System.currentTimeMillis() - startTime);
            AppLogger.trackEventWithProps("filterPage_Controller", params);
        }
        ThemesViewModel model = viewModel;
        if (model != null) {
            model.downloadLiveData.removeObserver(downloadObserver);
        }
        bubbleHideHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Forces getCurrentTheme to ask the controller again for the next view.
        cacheTheme = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Drops queued ApplyThemeRunnable posts so none runs on a detached fragment.
        uiHandler.removeCallbacksAndMessages(null);
        AppLogger.i(TAG, "onDetach");
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        // The controller hears about every dismissal of the sheet.
        super.onDismiss(dialog);
        AppLogger.trackEvent("shoot_effectPage_cancelBackground_click");
        if (controller != null) {
            controller.onDismissed();
        }
    }

    @Override
    @SensorsDataInstrumented
    public final void onPause() {
        super.onPause();
        pauseHandler.removeCallbacksAndMessages(null);
        // Remembers VIP state for the comparison in onResume.
        mIsVipOnPause = TokenRequest.isVip();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        boolean isVip = TokenRequest.isVip();
        // VIP state changed while paused: rebind both lists with the new flag.
        if (isVip != mIsVipOnPause) {
            refreshList();
        }
        AppLogger.d(TAG, "onResume vip = " + isVip + ",mVipOnPause = " + mIsVipOnPause, null);
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public final void onStart() {
        rootView.getParent();
        // On phones the root is stretched to screen width and centered before super.onStart shows
        // the dialog; tablets keep the inflated width.
        if (!DeviceUtils.isTablet()) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
                params.width = ScreenUtils2.getScreenWidth();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                rootView.setLayoutParams(layoutParams);
            } else if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) params;
                params.width = ScreenUtils2.getScreenWidth();
                layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rootView.setLayoutParams(layoutParams2);
            }
        }
        super.onStart();
    }

    /**
     * Binds views, builds the free and VIP theme adapters and the fit-type pager, wires click,
     * scroll and touch handlers, then observes the view model and loads the theme list. controller
     * must already be set. If the selected theme is missing or a kapi-log theme, the filter page
     * first looks up theme_fnx in the database and hands it to ThemeKeyConsumer; the import page
     * loads the list without a default.
     */
    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        maskLayout = view.findViewById(R.id.layoutMask);
        ivFittingBack = view.findViewById(R.id.ivFittingBack);
        bannerImage = view.findViewById(R.id.img_banner_top);
        goWaterTv = view.findViewById(R.id.tvCurrWaterDate);
        goWaterIcon = view.findViewById(R.id.ivGoWater);
        fittingText = view.findViewById(R.id.tvFitting);
        ivSample = view.findViewById(R.id.ivSample);
        TextView tvSample = view.findViewById(R.id.tvSample);
        layoutSample = view.findViewById(R.id.layoutSample);
        // Import mode: the mask ignores taps; filter page: a tap closes the sheet.
        if (controller.isImportMode()) {
            maskLayout.setClickable(false);
        } else {
            maskLayout.setOnClickListener(v -> dismissSafely());
        }

        viewUp = view.findViewById(R.id.viewUp);
        viewLine = view.findViewById(R.id.viewLine);
        fittingBottomView = view.findViewById(R.id.viewFittingBottom);
        TextView tvVipTitle = view.findViewById(R.id.tvVipTitle);
        layoutVipTitle = view.findViewById(R.id.layoutVipTitle);
        TextView tvFreeTitle = view.findViewById(R.id.tvFreeTitle);
        layoutFreeTitle = view.findViewById(R.id.layoutFreeTitle);
        vipThemesRecycler = view.findViewById(R.id.preview_rv_themes_vip);
        constVipBanner = view.findViewById(R.id.const_vip_banner);
        ConstraintLayout constVipBannerContent = view.findViewById(R.id.const_vip_banner_content);
        tvUnlockProMode = view.findViewById(R.id.tv_unlock_pro_mode);
        tvUnlockDesc = view.findViewById(R.id.tv_unlock_desc);
        contentLayout = view.findViewById(R.id.layoutContent);
        boolean filterPage = isFilterPage();
        // Only the filter page gets the drag UI listener; the import page turns dragging off and
        // shows the divider instead of the up handle.
        if (filterPage) {
            contentLayout.setUIListener(new CustomConstraintLayout.UiListener() {
                @Override
                public void onDragStart() {
                }

                @Override
                public void onDrag(int dragUpY) {
                }

                @Override
                public void onDragEnd(int dragUpEndY, float flingVelocityY) {
                }

                @Override
                public void close() {
                    dismissSafely();
                }
            });
        } else {
            contentLayout.setEnableDrag(false);
            viewLine.setVisibility(View.VISIBLE);
            viewUp.setVisibility(View.GONE);
        }

        themesRecycler = view.findViewById(R.id.preview_rv_themes);
        // State saving is off for the list and the pager, so their positions are never restored
        // from saved state.
        themesRecycler.setSaveEnabled(false);
        borderPager = view.findViewById(R.id.vpBorder);
        borderPager.setSaveEnabled(false);
        loadingView = view.findViewById(R.id.loadingView);

        layoutContent = view.findViewById(R.id.layout_content);
        sortContainer = rootView.findViewById(R.id.sort_container);
        layoutFittingTitle = rootView.findViewById(R.id.layoutFittingTitle);
        layoutType = rootView.findViewById(R.id.layoutType);
        themeTipsBubble = rootView.findViewById(R.id.themeTipsBubble);
        themeTopBubble = rootView.findViewById(R.id.themeTopBubble);
        themeTopBubbleTips = rootView.findViewById(R.id.themeTopBubbleTips);
        themeTipsText = rootView.findViewById(R.id.tvThemeTips);
        layoutFittingDetail = rootView.findViewById(R.id.layoutFittingDetail);
        fitListRecycler = rootView.findViewById(R.id.rvFitList);
        layoutAll = rootView.findViewById(R.id.layoutAll);
        Context requireContext = getContext();
        fitListAdapter = new FitListItemAdapter(requireContext);
        fitListRecycler.setLayoutManager(new LinearLayoutManager(requireContext, LinearLayoutManager.HORIZONTAL, false));
        fitListRecycler.setAdapter(fitListAdapter);
        // 12.34 dp of right spacing between fit items.
        int space = DensityUtils.dpToPx(requireContext, 12.34f);
        fitListRecycler.addItemDecoration(new RightSpaceDecoration(space));
        RecyclerView.ItemAnimator itemAnimator = fitListRecycler.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) { // 防止 Notify 引起的闪烁
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        layoutSample.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Fast repeat taps are still tracked but do nothing else.
                        if (ClickUtils.isFastClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        TouchFeedbackHelper.playFeedback(v);
                        ThemesListAdapter adapter;
                        List<ThemeEntity> list;
                        if (applyFilterType == 0) {
                            adapter = mFreeThemesAdapter;
                            list = freeThemes;
                        } else {
                            adapter = mVipThemesAdapter;
                            list = vipThemes;
                        }
                        // Only a selection that is inside the current list opens the sample
                        // dialog; themes without inspiration do nothing.
                        int selectedPosition = adapter.selectedPosition;
                        if (selectedPosition >= 0 && selectedPosition < list.size()) {
                            ThemeEntity theme = list.get(selectedPosition);
                            if (!theme.hasInspiration()) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            // Clears any action queued for a 274 result before the dialog opens.
                            afterRefreshAction = null;
                            FilterSampleDialogFragment sampleFragment = FilterSampleDialogFragment.newInstance(theme.getKey(), false);
                            sampleFragment.sampleListener = new FilterSampleListener(ThemesResourceFragment.this, theme);
                            sampleFragment.show(getChildFragmentManager(), "filter_sample");
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("value", theme.getName());
                            AppLogger.trackEventWithProps("shootPage_sampleBtn_click", params);
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }
        );
        // The pager gets the type adapter before the lists are set up; both lists turn off change
        // animations so rebinds do not flicker.
        FitTypeListAdapter typeAdapter = fitTypeAdapter = new FitTypeListAdapter(requireContext);
        borderPager.setAdapter(typeAdapter);
        loadingView.startLoading();
        themesRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerView.ItemAnimator themesItemAnimator = themesRecycler.getItemAnimator();
        if (themesItemAnimator instanceof SimpleItemAnimator) { // 防止 Notify 引起的闪烁
            ((SimpleItemAnimator) themesItemAnimator).setSupportsChangeAnimations(false);
        }
        themesRecycler.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.common_12dp)));
        mFreeThemesAdapter = new ThemesListAdapter(requireContext(), 0, filterPage);
        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("onViewCreated mNewUser = "), mIsNewUser, TAG, null);
        mFreeThemesAdapter.setOnItemClickListener(ThemesResourceFragment.this);
        vipThemesRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerView.ItemAnimator itemAnimator3 = vipThemesRecycler.getItemAnimator();
        if (itemAnimator3 instanceof SimpleItemAnimator) { // 防止 Notify 引起的闪烁
            ((SimpleItemAnimator) itemAnimator3).setSupportsChangeAnimations(false);
        }
        ThemesListAdapter freeAdapter = mFreeThemesAdapter;
        // Shares freeThemes by reference, so updateThemeList's in-place changes reach this
        // adapter.
        freeAdapter.themes = freeThemes;
        themesRecycler.setAdapter(freeAdapter);
        // Any scroll fades out the top bubbles, since they are positioned against a row that has
        // moved.
        themesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                hideBubbles();
            }
        });
        vipThemesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                hideBubbles();
            }
        });
        vipThemesRecycler.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.common_12dp)));
        mVipThemesAdapter = new ThemesListAdapter(requireContext(), 1, filterPage);
        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("onViewCreated mNewUser = "), mIsNewUser, TAG, null);
        mVipThemesAdapter.setOnItemClickListener(ThemesResourceFragment.this);
        ThemesListAdapter vipAdapter = mVipThemesAdapter;
        // Shares vipThemes by reference, as with the free list.
        vipAdapter.themes = vipThemes;

        vipThemesRecycler.setAdapter(vipAdapter);

        // The pager changes item only from code through setCurrentItem.
        borderPager.setUserInputEnabled(false);

        RecyclerView.ItemAnimator itemAnimator4 = borderPager.getRecyclerView().getItemAnimator();
        if (itemAnimator4 instanceof SimpleItemAnimator) { // 防止 Notify 引起的闪烁
            ((SimpleItemAnimator) itemAnimator4).setSupportsChangeAnimations(false);
        }
        // The sort container is 701 dp tall, capped at the screen height.
        sortContainer.getLayoutParams().height = Math.min(ScreenUtils2.getScreenHeight(),
                DensityUtils.dpToPx(getContext(), 701.0F));

        // Opening a fit type switches from the type pager to that type's item list: watermark
        // types show the date, items come from currBord.mFitMap for the type id, and the item
        // matching the theme's stored fit mask is preselected. With currBord null only the click
        // report runs.
        fitTypeAdapter.setClickDataListener(new ItemClickCallback<FitTypeEntity>() {
            @Override
            public final void onItemClick(int position, FitTypeEntity entity) {
                String selectId = null;
                AppLogger.d(TAG, "onItemClicked FitType name = " + entity.getName(), null);
                currFitTypeEntity = entity;

                if (currBord != null) {
                    fittingText.setText(entity.getName());
                    ThemeEntity theme = getCurrentTheme();

                    if (entity.isWaterMark()) {
                        AppLogger.d(TAG, "updateFitUIList isWaterMark = ", null);
                        goWaterTv.setVisibility(View.VISIBLE);
                        goWaterIcon.setVisibility(View.VISIBLE);
                        if (theme != null) {
                            // Time mark mode 1 shows today's date; any other mode shows the
                            // theme's custom time.
                            if (theme.getTimeMarkMode() == 1) {
                                goWaterTv.setText(dateFormat.format(new Date()));
                            } else {
                                goWaterTv.setText(dateFormat.format(Long.valueOf(theme.getCustomTimeMarkMills())));
                            }
                        }
                    }

                    // Detail opens only when a current theme exists; the type pager is hidden
                    // either way.
                    layoutFittingDetail.setVisibility(theme == null ? View.GONE : View.VISIBLE);
                    borderPager.setVisibility(View.GONE);

                    fitListAdapter.styleType = entity.getKey();
                    fitListAdapter.setClickDataListener(new FitItemClickListener(ThemesResourceFragment.this, entity));
                    if (theme == null) {
                        AppLogger.w(TAG, "updateFitUIList themeEntity == null", null);
                    } else {
                        BordBean borderInfo = currBord;
                        AppLogger.d(TAG, "borderInfo = " + borderInfo, null);
                        if (borderInfo != null) {
                            Map fitMap = borderInfo.mFitMap;
                            AppLogger.d(TAG, "fitMap = " + fitMap, null);
                            if (fitMap != null) {
                                List borderEntities = (List) fitMap.get(entity.getId());
                                fitListAdapter.borders = borderEntities;

                                // The selected item id is the first mask entry whose type id
                                // matches this type.
                                List<IdsBean> idsBeanList = theme.getSelectFitListMask();
                                if (idsBeanList != null) {
                                    for (IdsBean item : idsBeanList) {
                                        if (entity.getId().equals(item.getTypeId())) {
                                            selectId = item.getResId();
                                            AppLogger.d(TAG, "select key = " + item.getResKey(), null);
                                            break;
                                        }
                                    }
                                }
                                // A list starting with an isNull entry uses it as the default
                                // selection.
                                boolean isFirstIsNone = borderEntities != null && !borderEntities.isEmpty()
                                        && ((BorderEntity) borderEntities.get(0)).isNull();

                                boolean found = false;
                                if (selectId != null && borderEntities != null) {
                                    for (int i = 0; i < borderEntities.size(); i++) {
                                        if (selectId.equals(((BorderEntity) borderEntities.get(i)).getId())) {
                                            fitListAdapter.selectedPosition = i;
                                            // Items 0 to 2 are not scrolled to; later ones are
                                            // brought into view.
                                            if (i >= 3) {
                                                fitListRecycler.scrollToPosition(i);
                                            }
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                                // Example: stored id not in the list and first item isNull gives
                                // position 0; otherwise -1, meaning no selection.
                                if (!found) {
                                    fitListAdapter.selectedPosition = isFirstIsNone ? 0 : -1;
                                }
                            } else {
                                fitListAdapter.borders = null;
                            }
                        } else {
                            FitListItemAdapter listAdapter = fitListAdapter;
                            listAdapter.selectedPosition = -1;
                            listAdapter.borders = null;
                            AppLogger.w(TAG, "updateFitUIList borderInfo == null", null);
                        }

                        // The VIP flag is refreshed on every open before the rebind.
                        fitListAdapter.loggedIn = TokenRequest.isVip();
                        fitListAdapter.notifyDataSetChanged();
                    }
                }

                reportFitEffectClick(entity, true);
            }
        });
        // Resets the current theme's parameters, and on the import page also the border theme,
        // which then becomes the adapter's theme. It dims the reset and save controls on the
        // visible pager item, then persists the reset on an io thread and lets ResetParamConsumer
        // handle it on the main thread.
        fitTypeAdapter.setOnResetClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppLogger.i(TAG, "handlerResetTheme");
                ThemeEntity currTheme = getCurrentTheme();
                if (currTheme != null) {
                    currTheme.resetParam();
                    if (!isFilterPage()) {
                        BordBean bord = currBord;
                        if (bord != null) {
                            ThemeEntity theme = bord.mThemeEntity;
                            if (theme != null) {
                                theme.resetParam();
                            }
                            AppLogger.d(TAG, "handlerResetTheme111 ", null);
                            fitTypeAdapter.theme = theme;
                        }
                    }

                    ThemeEntity adapterTheme = fitTypeAdapter.theme;
                    if (adapterTheme != null) {
                        adapterTheme.resetParam();
                    }

                    int currentItem = borderPager.getCurrentItem();
                    if (currentItem >= 0) {
                        RecyclerView.ViewHolder holder = borderPager.getRecyclerView().findViewHolderForAdapterPosition(currentItem);
                        if (holder instanceof FitTypeListAdapter.FitTypeViewHolder) {
                            FitTypeListAdapter.FitTypeViewHolder currentVh = (FitTypeListAdapter.FitTypeViewHolder) holder;
                            // Image alpha 127 of 255 and view alpha 0.5 both draw the controls at
                            // about half opacity.
                            currentVh.resetView.setImageAlpha(127);
                            currentVh.saveView.setAlpha(0.5f);
                        }
                    }

                    disposables.add(Single.create(new ResetParamSubscriber(currTheme))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResetParamConsumer(ThemesResourceFragment.this, currTheme)));
                }
                TouchFeedbackHelper.playFeedback(v);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ivFittingBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Back from detail returns to the type pager and reports the type as
                        // closed.
                        if (layoutFittingDetail.getVisibility() == View.VISIBLE) {
                            showFitting();
                        }
                        if (currFitTypeEntity != null) {
                            reportFitEffectClick(currFitTypeEntity, false);
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        themesRecycler.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Any scroll that is not idle hides the theme tip bubble.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            if (themeTipsBubble.getVisibility() == View.VISIBLE) {
                                themeTipsBubble.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        goWaterTv.setOnClickListener(new TimeWaterClickListener(this));
        layoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                TouchFeedbackHelper.playFeedback(v);
                openAllFilters();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        constVipBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The banner opens the purchase screen and tracks the tap with device id, VIP flag
                // and the selected effect name.
                goBuyVip("filter_low");

                HashMap<String, Object> params = new HashMap<>();
                params.put("deviceId", DeviceIdUtils.getDeviceId());
                params.put("isVip", TokenRequest.isVip() ? "true" : "false");
                String effectName = "";
                // The name comes from whichever list holds the selection; it is left out when
                // empty.
                if (mFreeThemesAdapter != null && applyFilterType == 0) {
                    int position = mFreeThemesAdapter.selectedPosition;
                    if (position >= 0 && position < freeThemes.size()) {
                        ThemeEntity theme = freeThemes.get(position);
                        if (theme != null) {
                            effectName = theme.getName();
                        }
                    }
                } else if (mVipThemesAdapter != null && applyFilterType == 1) {
                    int position = mVipThemesAdapter.selectedPosition;
                    if (position >= 0 && position < vipThemes.size()) {
                        ThemeEntity theme = vipThemes.get(position);
                        if (theme != null) {
                            effectName = theme.getName();
                        }
                    }
                }

                if (!TextUtils.isEmpty(effectName)) {
                    params.put("effectName", effectName);
                }
                AppLogger.trackEventWithProps("KAPI_NotProFilterUnlock", params);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The import page hides the top area, fixes the content at 273 dp, adds a 24 dp top margin
        // to the list and uses a flat dark background.
        if (!isFilterPage()) {
            rootView.findViewById(R.id.layout_top).setVisibility(View.GONE);
            layoutContent.getLayoutParams().height = DensityUtils.dpToPx(getContext(), 273.0F);
            ViewGroup.LayoutParams lp = themesRecycler.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = DensityUtils.dpToPx(getContext(), 24.0F);
            }
            contentLayout.setBackgroundColor(Color.parseColor("#1A1A1A"));
        } else {
            //filter页圆角
            contentLayout.setClipToOutline(true);
            contentLayout.setOutlineProvider(new ViewOutlineProvider() {
                // Radius is converted to pixels once, when the provider is created.
                private final int radius = DensityUtils.dpToPx(getContext(), 24.0F);

                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        }

        maskLayout.setRunOnTouch(new MaskTouchRunnable(this));
        themesRecycler.setRunOnTouch(() -> {
            userTouched = true;
        });
        vipThemesRecycler.setRunOnTouch(new VipListTouchRunnable());
        // Start with titles, VIP list and banner hidden; updateThemeList later shows the lists
        // that have items.
        resetListVisibility();

        // Registered without a lifecycle owner, unlike the observers below; onDestroy removes it.
        viewModel.downloadLiveData.observeForever(downloadObserver);
        // 监听主题列表数据
        viewModel.themeListLiveData.observe(this, new ThemeListObserver(this));
        LiveDataBus.InstanceHolder.INSTANCE.getChannel("event_subscription_info_preloaded").observe(this, new SubscriptionPreloadedObserver(this));

        // A usable selected theme loads the list directly.
        ThemeEntity theme = controller.getSelectedTheme();
        if (theme != null && !theme.isKapiLog()) {
            viewModel.loadThemeList();
        } else if (isFilterPage()) {
            Runnable runnable = () -> {
                if (isAdded()) {
                    viewModel.loadThemeList();
                }
            };
            Disposable disposable = ResourceDataBase.DatabaseHolder.instance.getThemeDao()
                    .getThemeByKey("theme_fnx")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ThemeKeyConsumer(this, runnable, 3),
                            new ThemeKeyErrorConsumer(this, runnable, 6));
            disposables.add(disposable);
        } else {
            AppLogger.d(TAG, "导入页面，当前没有选中滤镜或是kapilog，不自动选择默认滤镜", null);
            viewModel.loadThemeList();
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Pushes the current VIP flag to both adapters and resets list visibility; it does not notify
     * the adapters, so rows show the flag when they next bind.
     */
    public final void refreshList() {
        AppLogger.i(TAG, "refreshList");
        boolean isVip = TokenRequest.isVip();
        mFreeThemesAdapter.isVip = isVip;
        mVipThemesAdapter.isVip = isVip;
        resetListVisibility();
    }

    /**
     * The event name depends on the page; state is on when opened and off when leaving the detail.
     */
    public final void reportFitEffectClick(FitTypeEntity entity, boolean isOpen) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("effect_type", entity.getName());
        params.put("state", isOpen ? "on" : "off");
        if (isFilterPage()) {
            AppLogger.trackEventWithProps("filterPage_effect_click", params);
        } else {
            AppLogger.trackEventWithProps("importPage_effect_click", params);
        }
    }

    /**
     * Selects a free-list theme without a download event. Null clears selection and hides the
     * fitting UI. Otherwise it shows the type pager, highlights and scrolls to the theme's row,
     * and loads fit types from bord. A key missing from freeKeyPositions stops after showFitting,
     * and a media type the theme does not support shows a toast and returns before the pager
     * refresh.
     */
    public final void selectTheme(ThemeEntity theme, BordBean bord) {
        currBord = bord;
        if (theme == null) {
            ThemesListAdapter freeAdapter = mFreeThemesAdapter;
            freeAdapter.selectedPosition = -1;
            freeAdapter.highlightedPosition = -1;
            freeAdapter.notifyDataSetChanged();
            // 隐藏上一层
            layoutFittingTitle.setVisibility(View.GONE);
            // 隐藏下一层
            layoutFittingDetail.setVisibility(View.GONE);
            borderPager.setVisibility(View.GONE);
            return;
        }

        showFitting();
        Integer position = freeKeyPositions.get(theme.getKey());
        if (position == null) {
            return;
        }
        mFreeThemesAdapter.highlightedPosition = position;
        mFreeThemesAdapter.setSelectedPosition(position);
        themesRecycler.scrollToPosition(position);
        updateIconAt(position, 0);

        if (bord != null) {
            setCurrBorderPage(position);
            Set<String> selectIds = bord.mThemeEntity.calculateSelectTypeSetId();
            fitTypeAdapter.setSelectedIds(selectIds);
            fitTypeAdapter.items = bord.mFitTypeEntityList;
            ThemeEntity themeEntity = bord.mThemeEntity;
            List<String> shootList = themeEntity.getShootList();
            AppLogger.d(TAG, "selectTheme set " + selectIds + ", shootList =" + shootList, null);
            if (shootList != null && !shootList.isEmpty() && shootList.size() < 3) {
                String shootType = shootList.get(0);
                String mediaType = controller.getMediaType();
                if (mediaType != null && !mediaType.equals(shootType)) {
                    String mediaName;
                    if ("picture".equals(mediaType)) {
                        mediaName = getString(R.string.preview_pic);
                    } else {
                        mediaName = getString(R.string.preview_video);
                    }
                    mediaName = String.format(getString(R.string.preview_tips_themes_not_support), mediaName);
                    ToastUtils.showToast(mediaName, Toast.LENGTH_SHORT);
                    mFreeThemesAdapter.updateState(2, position, themeEntity.key);
                    AppLogger.i(TAG, "selectTheme return ");
                    return;
                }
            }

            fitTypeAdapter.theme = themeEntity;
        } else {
            FitTypeListAdapter typeAdapter = fitTypeAdapter;
            typeAdapter.items = null;
            typeAdapter.setSelectedIds(null);
        }

        if (borderPager.getCurrentItem() == 1) {
            fitTypeAdapter.notifyItemChanged(0);
            fitTypeAdapter.notifyItemChanged(2);
            if (isFirst) {
                fitTypeAdapter.notifyItemChanged(1);
            }
        }
    }

    /**
     * Moves the fit-type pager to item 1 and stores position as selectedPos. The first call always
     * jumps and clears isFirst. Later calls rebind item 1 and jump only when position differs and
     * the pager is not at its last item (moving up) or not at item 0 (moving down). Example:
     * selectedPos 2, position 5, pager at 1 of 3 items: 1 < 2, so it rebinds and stays at 1. An
     * equal position changes nothing.
     */
    public final void setCurrBorderPage(int position) {
        updateIconAt(position, applyFilterType);

        int currItem = fitTypeAdapter.selectedPos;
        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("setCurrBorderPage pos =").append(position).append(", getCurrUIPos = ")
                .append(currItem).append(", mFirst = "), isFirst, TAG);
        if (isFirst) {
            borderPager.setCurrentItem(1, false);
            fitTypeAdapter.selectedPos = position;
            isFirst = false;
            return;
        }

        if (position > currItem) {
            if (borderPager.getCurrentItem() < fitTypeAdapter.getItemCount() - 1) {
                borderPager.getCurrentItem();
                fitTypeAdapter.notifyItemChanged(1);
                borderPager.setCurrentItem(1, false);
            } else {
                AppLogger.w(TAG, "setCurrBorderPage pos1 = " + position + ", getCurrUIPos = " + currItem, null);
            }
        } else if (position < currItem) {
            if (borderPager.getCurrentItem() >= 1) {
                borderPager.getCurrentItem();
                fitTypeAdapter.notifyItemChanged(1);
                borderPager.setCurrentItem(1, false);
            } else {
                AppLogger.w(TAG, "setCurrBorderPage pos2 = " + position + ", getCurrUIPos = " + currItem, null);
            }
        }

        fitTypeAdapter.selectedPos = position;
    }

    /**
     * Toggles the parameter panel: if one is already added it is removed and no new one opens.
     * Otherwise a new AdjustEffectParamFragment gets the border's path, key, type id, config and
     * name as arguments, plus the current theme and controller as fields, replacing whatever is in
     * the container.
     */
    public final void showParamFragment(BorderEntity border, FitTypeEntity fitTypeEntity) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FITTING_PARAM_TAG);
        if (null != fragment && fragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
            return;
        }
        AdjustEffectParamFragment adjustFragment = new AdjustEffectParamFragment();
        Bundle bundle = new Bundle();
        bundle.putString("kapi_param_path", border.getParamPath());
        bundle.putString("borderKey", border.getKey());
        bundle.putString("typeId", fitTypeEntity.getId());
        bundle.putString("config_json", border.getConfigJson());
        bundle.putString("type_name", border.getName());
        adjustFragment.setArguments(bundle);
        // The import page lifts the panel 64 dp.
        if (!isFilterPage()) {
            rootView.findViewById(R.id.layoutFittingParamSetting)
                    .setTranslationY(DensityUtils.dpToPx(getContext(), -64.0F));
        }
        adjustFragment.mTheme = getCurrentTheme();
        adjustFragment.mThemeContextProvider = controller;
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutFittingParamSetting, adjustFragment, FITTING_PARAM_TAG)
                .commitAllowingStateLoss();
    }

    //填充icon
    public final void loadThemeIcon(ThemeEntity selectTheme) {
        // The sample button appears only for themes with inspiration; Glide loads the icon under
        // this fragment's lifecycle.
        if (!selectTheme.hasInspiration()) {
            layoutSample.setVisibility(View.GONE);
        } else {
            layoutSample.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(selectTheme.getIconUrl())
                    .into(ivSample);
        }
    }

    /**
     * Removes the parameter panel if it is added; does nothing otherwise.
     */
    public final void removeParamFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FITTING_PARAM_TAG);
        if (null != fragment && fragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Fades both top bubbles out over 200 ms; each guard flag skips a bubble already fading.
     */
    public final void hideBubbles() {
        if (themeTopBubble.getVisibility() == View.VISIBLE && !isVipBubbleHiding) {
            isVipBubbleHiding = true; // 标记为隐藏中
            themeTopBubble.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            themeTopBubble.setVisibility(View.GONE);
                            themeTopBubble.setAlpha(1f); // 恢复透明度以便下次使用
                            isVipBubbleHiding = false; // 重置标志
                        }
                    })
                    .start();
        }

        if (themeTopBubbleTips.getVisibility() == View.VISIBLE && !isFreeBubbleHiding) {
            hideThemeTipsBubble();
        }
    }

    /**
     * Chooses the list by adapter type; out-of-range positions are ignored.
     */
    public final void updateIconAt(int position, int adapterType) {
        List<ThemeEntity> list;
        if (adapterType == 0) {
            list = freeThemes;
        } else {
            list = vipThemes;
        }
        if (position >= 0 && position < list.size()) {
            loadThemeIcon(list.get(position));
        }
    }

    /**
     * Centers the bubble over anchor, clamps it 20 dp from both screen edges, points its arrow at
     * the anchor's center, and sets its bottom on the anchor's top relative to rootView. Example:
     * anchor left 300, width 100, bubble width 200, margin 40 px: left = max(350 - 100, 40) = 250,
     * and the arrow sits at 350 - 250 minus half the look width.
     */
    public final void positionBubble(View anchor, BubbleLayout anchorView) {
        int margin = DensityUtils.dp2px(getContext(), 20.0F); // 左右边距20px
        int left = anchor.getLeft();
        int bubbleLeft = Math.max(anchor.getWidth() / 2 + left - anchorView.getWidth() / 2, margin);
        int rightLimit = ScreenUtils2.getScreenWidth() - margin - anchorView.getWidth();
        // Clamp on the right: the bubble's right edge stays a margin away from the screen edge.
        if (bubbleLeft >= rightLimit) {
            bubbleLeft = rightLimit;
        }
        anchorView.setLookPosition(anchor.getWidth() / 2 + left - bubbleLeft - anchorView.getLookWidth() / 2);
        anchorView.invalidate();
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        int rootTop = location[1];
        anchor.getLocationOnScreen(location);
        anchorView.setTranslationX(bubbleLeft);
        anchorView.setTranslationY(location[1] - rootTop - anchorView.getHeight());
    }

    /**
     * Base state for both lists: titles, VIP list and banner hidden, bottom fitting spacer shown.
     */
    public final void resetListVisibility() {
        layoutFreeTitle.setVisibility(View.GONE);
        layoutVipTitle.setVisibility(View.GONE);
        vipThemesRecycler.setVisibility(View.GONE);
        constVipBanner.setVisibility(View.GONE);
        fittingBottomView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (controller == null && context instanceof PreviewActivity) {
            controller = ((PreviewActivity) context).mThemeController;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        // Forwards the hidden change to the analytics auto-track helper.
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwards the visibility hint to the analytics auto-track helper.
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
