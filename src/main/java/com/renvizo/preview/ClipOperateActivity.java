/*
 * Shows the clips of each album in a two-column grid and lets the user preview, select, delete or
 * save them, import more, and switch albums by tab or by a three-column filter menu. Album data
 * arrives from ClipOperateViewModel.albumsLiveData, which rebuilds the tabs and refills clipItems
 * before the adapter is notified. Select mode is entered from managerText and left through
 * cancelButton, which the import, save and delete flows also click to reset the screen.
 * isAnimating blocks both mode buttons while the delete bar slides, and isSaving blocks a second
 * save until its LiveData result arrives. LiveDataBus channels let the preview screen ask for
 * scrolling, item bounds or a reload.
 */
package com.renvizo.preview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.base.dialog.CommonLoadingWithBgDialog;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.BubbleTipHelper;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.adapter.ClipOverViewAdapter;
import com.renvizo.preview.adapter.TabMenuAdapter;
import com.renvizo.preview.bean.AlbumBean;
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.fragment.MaterialPickDialogFragment;
import com.renvizo.preview.viewmodel.ClipOperateViewModel;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xujiaji.happybubble.BubbleLayout;

import anim.CubicBezierInterpolator;
import anim.SimpleAnimatorListener;
import applogger.LogMessageBuilder;
import applogger.Logger2;
import dialog.TipDialog;
import dialogaction.DismissAction;
import dialogconfirm.ConfirmAction;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClipOperateActivity extends BaseFullActivity {
    public static final int DEFAULT_VALUE = 0;
    public TabMenuAdapter menuAdapter;
    public ImageView menuButton;
    public AlbumBean selectedAlbum;
    public BubbleTipHelper rippleBubble;
    public SpUtils prefs;
    public SpUtils globalPrefs;
    public TextView lifeText;
    public ImageView lifeIcon;
    public View importLayout;
    public ScrollToPositionRunnable pendingScrollRunnable;
    public BubbleTipHelper tipBubble;
    public ValueAnimator hideAnimator;
    public boolean isSaving;
    public RecyclerView recyclerView;
    public RecyclerView tabMenuRecycler;
    public ImageView guideButton;
    public boolean maskShown;
    public TextView managerText;
    public TextView selectAllText;
    public ImageView cancelButton;
    public ImageView backButton;
    public boolean allSelected;
    public TextView selectNumText;
    public ImageView saveButton;
    public ImageView deleteButton;
    public View menuMask;
    public ViewGroup deleteLayout;
    public ClipOverViewAdapter clipAdapter;
    /**
     * True from the start of a delete-bar slide until DeleteLayoutAnimatorListener sees it end;
     * while set, managerText and cancelButton clicks only record the tap.
     */
    public boolean isAnimating;
    /**
     * Bottom gap in pixels under every grid item, 8.4dp converted once in initView and read by the
     * grid's item decoration.
     */
    public int itemBottomOffset;
    public ClipOperateViewModel viewModel;
    public View viewMask;
    public TextView albumText;
    public TabLayout typeTab;
    public ViewGroup menuLayout;
    /**
     * Items of the album being shown. The list is handed to the ClipOverViewAdapter constructor,
     * and the activity refills it before each adapter notify call, so the two must change
     * together.
     */
    public final ArrayList clipItems = new ArrayList();
    /**
     * Runs the delayed ShowTipsRunnable; onDestroy clears it so no tip appears after the screen is
     * gone.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Albums in tab order; a tab's position is also its index here, which onTabSelected and the
     * filter menu rely on.
     */
    public final ArrayList albums = new ArrayList();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public boolean firstLoad = true;
    /**
     * Runs the debounced ScrollToPositionRunnable posts; a newer scroll request removes the
     * pending one first.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Position of the last scroll done for the preview screen; -1 means none yet, so any first
     * request goes through.
     */
    public int lastScrollPosition = -1;

    /**
     * When storage is short only a toast appears; otherwise the picker dialog opens and
     * cancelButton is clicked so select mode ends. That click does nothing while the delete bar is
     * still sliding.
     */
    public static void onImportClick(ClipOperateActivity clipOperateActivity) {
        if (FileUtils.isStorageInsufficient()) {
            ToastUtils.show(clipOperateActivity.getString(R.string.preview_tips_space_insufficient), Toast.LENGTH_SHORT);
        } else {
            new MaterialPickDialogFragment().show(clipOperateActivity.getSupportFragmentManager(), "pickDialog");
            Logger2.trackEvent("import_Page_entrance_click");
            clipOperateActivity.cancelButton.performClick();
        }
    }

    /**
     * Closes the filter menu opened by menuButton; called by the mask, the close icon and a menu
     * item tap, each reporting the "off" state.
     */
    public static void hideMenu(ClipOperateActivity clipOperateActivity) {
        clipOperateActivity.menuMask.setVisibility(View.GONE);
        clipOperateActivity.menuLayout.setVisibility(View.GONE);
        HashMap map = new HashMap();
        map.put("state", "off");
        Logger2.trackEventWithProperties("albumPage_filterList_click", map);
    }

    /**
     * Slides the delete bar by translationY from fromY to toY in 160 ms. Entering select mode
     * passes (height, 0) to bring it in; leaving passes (0, height), and the end listener then
     * hides it because toY is not zero.
     */
    public static void animateDeleteLayout(ClipOperateActivity clipOperateActivity, int fromY, int toY) {
        ValueAnimator animator = ValueAnimator.ofInt(fromY, toY);
        animator.setInterpolator(new FastOutLinearInInterpolator());
        animator.setDuration(160L);
        animator.addUpdateListener(new DeleteLayoutUpdateListener(clipOperateActivity));
        animator.addListener(new DeleteLayoutAnimatorListener(clipOperateActivity, toY));
        animator.start();
        // Set after start so the mode buttons ignore taps until the end listener clears it.
        clipOperateActivity.isAnimating = true;
    }

    public static void showImportRipple(ClipOperateActivity clipOperateActivity) {
        // The preference is stored before anything else, so the ripple is shown at most once per
        // install even if item 0 has no view holder to anchor the bubble to.
        if (!clipOperateActivity.prefs.sharedPreferences.getBoolean("has_show_import_ripple2", false)) {
            clipOperateActivity.prefs.putBoolean("has_show_import_ripple2", true);
            ClipOverViewAdapter clipOverViewAdapter = clipOperateActivity.clipAdapter;
            // The adapter plays the ripple when item 0 is rebound, so notifying that single
            // position is enough to start it.
            clipOverViewAdapter.pendingRipple = true;
            clipOverViewAdapter.notifyItemChanged(0);
            clipOperateActivity.clipAdapter.rippleEndCallback = new ImportRippleListener(clipOperateActivity);
            if (clipOperateActivity.rippleBubble == null) {
                clipOperateActivity.rippleBubble = new BubbleTipHelper(clipOperateActivity.getWindow());
            }
            // The bubble needs a laid-out view to point at; if item 0 is off screen or not bound
            // yet, only the ripple runs and no bubble is shown.
            RecyclerView.ViewHolder viewHolder = clipOperateActivity.recyclerView.findViewHolderForAdapterPosition(0);
            if (viewHolder != null) {
                String tips = clipOperateActivity.getString(R.string.preview_tips_import_local_media);
                View rippleView = viewHolder.itemView.findViewById(R.id.rippleView);
                if (rippleView != null) {
                    clipOperateActivity.rippleBubble.show(clipOperateActivity, rippleView, tips, ViewGroup.LayoutParams.WRAP_CONTENT,
                            new ImportRippleBubbleListener(clipOperateActivity, tips),
                            DensityUtils.dp2px(clipOperateActivity, 12.6f));
                }
            }
        }
    }

    /**
     * Acts as a toggle: a visible bubble is hidden, otherwise it is shown pointing at view.
     * runnable is passed on to the bubble's click handler, so ShowTipsRunnable can chain the
     * import ripple after the user taps the tip; a plain guide tap passes null.
     */
    public static void toggleTipBubble(ClipOperateActivity clipOperateActivity, View view,
            ShowTipsRunnable.ShowRippleRunnable runnable) {
        if (clipOperateActivity.tipBubble == null) {
            clipOperateActivity.tipBubble = new BubbleTipHelper(clipOperateActivity.getWindow());
        }
        View bubbleContent = clipOperateActivity.tipBubble.contentView;
        if (bubbleContent != null && bubbleContent.getVisibility() == View.VISIBLE) {
            clipOperateActivity.hideBubbleTip();
        } else {
            // The message depends on whether auto save is on, and the same flag tells the click
            // handler whether to offer turning it on.
            boolean autoSave = clipOperateActivity.globalPrefs.sharedPreferences.getBoolean("key_auto_save_media", false);
            String string = autoSave ? clipOperateActivity.getString(R.string.preview_tips_no_backup) : clipOperateActivity.getString(R.string.preview_tips_no_backup2);
            clipOperateActivity.tipBubble.show(clipOperateActivity, view, string, DensityUtils.dp2px(clipOperateActivity, 371.53f), new ChangeEnvironmentSuccess(clipOperateActivity, string, autoSave, runnable), DensityUtils.dp2px(clipOperateActivity, 21.23f));
        }
    }

    /**
     * Rebuilds every tab from albums. The finishing or destroyed check comes first because
     * Glide.with on a destroyed activity throws.
     */
    public static void refreshAlbumTabs(ClipOperateActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.typeTab.removeAllTabs();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        ArrayList albums = activity.albums;
        // A single album hides the tab row, matching cancelButton, which only shows the tabs again
        // when there is more than one album.
        if (albums != null && albums.size() == 1) {
            activity.typeTab.setVisibility(View.GONE);
        } else {
            activity.typeTab.setVisibility(View.VISIBLE);
        }
        // Seven or more albums show the menu button and reserve 36dp of right padding so the last
        // tab is not hidden under it; fewer albums drop that padding.
        if (albums.size() < 7) {
            activity.menuButton.setVisibility(View.GONE);
            activity.typeTab.setPadding(activity.typeTab.getPaddingLeft(), activity.typeTab.getPaddingTop(), 0, activity.typeTab.getPaddingBottom());
        } else {
            activity.typeTab.setPadding(activity.typeTab.getPaddingLeft(), activity.typeTab.getPaddingTop(), DensityUtils.dp2px(activity, 36.0f), activity.typeTab.getPaddingBottom());
            activity.menuButton.setVisibility(View.VISIBLE);
        }
        int entryNumber = 0;
        Iterator it = albums.iterator();
        while (it.hasNext()) {
            entryNumber++;
            AlbumBean albumBean = (AlbumBean) it.next();
            // Null albums and albums without a theme entity get no tab, and entryNumber still
            // counts them.
            if (albumBean == null) {
                continue;
            }
            BaseResEntity baseResEntity = albumBean.mThemeEntity;
            if (baseResEntity == null) {
                continue;
            }
            View tabView = layoutInflater.inflate(R.layout.preview_layout_album_type_item, activity.typeTab, false);
            ImageView imageView = (ImageView) tabView.findViewById(R.id.ivType);
            ((TextView) tabView.findViewById(R.id.tvType)).setText(baseResEntity.getName());
            // A theme without an icon URL falls back to the bundled icon resource held by the
            // album.
            if (TextUtils.isEmpty(baseResEntity.getIconUrl())) {
                imageView.setImageResource(albumBean.mIConResID);
            } else {
                com.bumptech.glide.Glide.with(activity).load(baseResEntity.getIconUrl()).into(imageView);
            }
            TabLayout.Tab tab = activity.typeTab.newTab();
            tab.setCustomView(tabView);
            // Albums whose order is -2 show only their name, without an icon.
            if (albumBean.mOrder == -2) {
                imageView.setVisibility(View.GONE);
            }
            if (entryNumber != activity.typeTab.getSelectedTabPosition()) {
                tab.view.findViewById(R.id.layout4Bg).setBackgroundResource(R.drawable.preview_bg_tab_unselectecd);
            } else {
                tab.view.findViewById(R.id.layout4Bg).setBackgroundResource(R.drawable.preview_bg_tab_selectecd);
            }
            activity.typeTab.addTab(tab);
        }
    }

    @Override
    public final void finish() {
        // Every exit path (back press, back button, camera hand-off) goes through here, so the
        // caller always receives RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public final void handleGoCameraUI() {
        finish();
    }

    @Override
    public final void initListener() {
        this.managerText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Nothing to manage: the dimmed manager text still takes taps but leaves the
                // screen unchanged.
                if (AppUtils.isEmpty(ClipOperateActivity.this.clipItems)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (ClipOperateActivity.this.isAnimating) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (ClipOperateActivity.this.maskShown) {
                    ClipOperateActivity.this.viewMask.setVisibility(View.GONE);
                    ClipOperateActivity.this.maskShown = false;
                }
                if (ClipOperateActivity.this.clipAdapter == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // A visible backup tip is closed by clicking guideButton, which routes through
                // toggleTipBubble and hides it before the toolbar changes.
                BubbleTipHelper bubbleTipHelper = ClipOperateActivity.this.tipBubble;
                if (bubbleTipHelper != null) {
                    View bubbleContent = bubbleTipHelper.contentView;
                    if (bubbleContent != null && bubbleContent.getVisibility() == View.VISIBLE) {
                        ClipOperateActivity.this.guideButton.performClick();
                    }
                }
                // INVISIBLE rather than GONE keeps the tab row's space, so the grid does not jump
                // while in select mode.
                ClipOperateActivity.this.typeTab.setVisibility(View.INVISIBLE);
                ClipOperateActivity.this.importLayout.setVisibility(View.GONE);
                ClipOperateActivity.this.selectAllText.setText(ClipOperateActivity.this.getString(R.string.preview_all_selected));
                ClipOperateActivity.this.managerText.setVisibility(View.GONE);
                ClipOperateActivity.this.selectAllText.setVisibility(View.VISIBLE);
                ClipOperateActivity.this.guideButton.setVisibility(View.GONE);
                ClipOperateActivity.this.backButton.setVisibility(View.GONE);
                ClipOperateActivity.this.cancelButton.setVisibility(View.VISIBLE);
                ClipOperateActivity.this.albumText.setVisibility(View.INVISIBLE);
                ClipOperateActivity.this.clipAdapter.selectMode = true;
                // Payload 1 asks the adapter for a partial rebind of every item, so cells switch
                // to selection style without a full redraw.
                ClipOperateActivity.this.clipAdapter.notifyItemRangeChanged(0, ClipOperateActivity.this.clipItems.size(), 1);
                // The bar must be visible before sliding in; animateDeleteLayout starts it at its
                // own height below and moves it to 0.
                ClipOperateActivity.this.deleteLayout.setVisibility(View.VISIBLE);
                ClipOperateActivity clipOperateActivity = ClipOperateActivity.this;
                ClipOperateActivity.animateDeleteLayout(clipOperateActivity, clipOperateActivity.deleteLayout.getHeight(), 0);
                ClipOperateActivity.this.selectNumText.setVisibility(View.VISIBLE);
                Logger2.trackEvent("shoot_pickerPage_select_click");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (ClipOperateActivity.this.isAnimating) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Restores the toolbar, tabs and import entry and clears the adapter's selection.
                // updateSelectionCount(0) resets the counter text and the select-all label
                // together.
                if (ClipOperateActivity.this.albums != null && ClipOperateActivity.this.albums.size() > 1) {
                    ClipOperateActivity.this.typeTab.setVisibility(View.VISIBLE);
                }
                ClipOperateActivity.this.importLayout.setVisibility(View.VISIBLE);
                ClipOperateActivity.this.selectAllText.setVisibility(View.GONE);
                ClipOperateActivity.this.albumText.setVisibility(View.VISIBLE);
                ClipOperateActivity.this.backButton.setVisibility(View.VISIBLE);
                ClipOperateActivity.this.guideButton.setVisibility(View.VISIBLE);
                ClipOperateActivity.this.managerText.setVisibility(View.VISIBLE);
                ClipOperateActivity.this.cancelButton.setVisibility(View.INVISIBLE);
                ClipOperateActivity.this.clipAdapter.selectMode = false;
                ClipOperateActivity.this.clipAdapter.clearSelection();
                ClipOperateActivity.this.selectNumText.setVisibility(View.INVISIBLE);
                ClipOperateActivity.this.updateSelectionCount(0);
                ClipOperateActivity.this.clipAdapter.notifyItemRangeChanged(0, ClipOperateActivity.this.clipItems.size(), 1);
                ClipOperateActivity clipOperateActivity = ClipOperateActivity.this;
                // Sliding out ends with the bar set INVISIBLE by DeleteLayoutAnimatorListener.
                ClipOperateActivity.animateDeleteLayout(clipOperateActivity, 0, clipOperateActivity.deleteLayout.getHeight());
                Logger2.trackEvent("shoot_pickerPage_cancel_click");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ClipOperateActivity.this.finish();
                Logger2.trackEvent("shoot_pickerPage_back_click");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Taps within 300 ms of the last one are ignored, so one confirm dialog opens per
                // burst of taps.
                if (ClickUtils.isFastClick(300L)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // The adapter's selection map is handed straight to the confirm listener, which
                // runs the delete only if the user confirms.
                final LinkedHashMap linkedHashMap = ClipOperateActivity.this.clipAdapter.selectedEntities;
                final int size = linkedHashMap.size();
                if (size == 0) {
                    ToastUtils.show(ClipOperateActivity.this.getResources().getString(R.string.preview_least_select), Toast.LENGTH_SHORT);
                } else {
                    TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
                    // The title shows the count, e.g. three selected clips put "3" (as formatted
                    // by LogMessageBuilder.formatCount) into the delete title string.
                    builder.title = String.format(ClipOperateActivity.this.getString(R.string.preview_delete_clips), LogMessageBuilder.formatCount(size, ""));
                    builder.message = ClipOperateActivity.this.getString(R.string.preview_delete_content_tips);
                    builder.cancelText = ClipOperateActivity.this.getString(R.string.common_cancel);
                    builder.confirmText = ClipOperateActivity.this.getString(R.string.common_delete);
                    builder.cancelListener = new DismissAction(3);
                    builder.confirmListener = new com.chad.library.adapter.base.AlbumDeleteConfirmListener(ClipOperateActivity.this, linkedHashMap, 2);
                    builder.build(ClipOperateActivity.this).show();
                }
                Logger2.trackEvent("shoot_pickerPage_delete_click");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.importLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Repeated taps on the same view id are dropped so the picker dialog is not
                // stacked.
                if (ClickUtils.isRepeatedClick(view.getId())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                ClipOperateActivity.onImportClick(ClipOperateActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Sets the counter and select-all text before any selection exists.
        updateSelectionCount(0);
        this.selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Flips the select-all state and passes the resulting count on;
                // updateSelectionCount then derives allSelected again, so with an empty grid a
                // select-all ends with allSelected false and the label unchanged.
                ClipOperateActivity.this.allSelected = !ClipOperateActivity.this.allSelected;
                ClipOperateActivity.this.clipAdapter.selectAll(ClipOperateActivity.this.allSelected);
                ClipOperateActivity.this.updateSelectionCount(ClipOperateActivity.this.allSelected ? ClipOperateActivity.this.clipItems.size() : 0);
                Logger2.trackEvent("shoot_pickerPage_selectAll_click");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                CommonLoadingWithBgDialog commonLoadingWithBgDialog;
                Logger2.trackEvent("shoot_pickerPage_save_click");
                // On Android 13 and later the media read permissions are requested, before that
                // the external storage pair. Without them the tap only requests and returns, so
                // the save starts on a later tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!PermissionUtils.hasPermissions(ClipOperateActivity.this, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")) {
                        Logger2.logInfo("ClipOperateActivity", "requestPermission");
                        ActivityCompat.requestPermissions(ClipOperateActivity.this, new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}, 17);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                } else if (!PermissionUtils.hasPermissions(ClipOperateActivity.this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Logger2.logInfo("ClipOperateActivity", "requestPermission");
                    ActivityCompat.requestPermissions(ClipOperateActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 18);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // isSaving blocks a second save until SaveResultObserver clears it.
                if (!ClipOperateActivity.this.isSaving) {
                    final LinkedHashMap linkedHashMap = ClipOperateActivity.this.clipAdapter.selectedEntities;
                    if (linkedHashMap == null || linkedHashMap.isEmpty()) {
                        ToastUtils.show(ClipOperateActivity.this.getResources().getString(R.string.preview_least_select_to_save), Toast.LENGTH_SHORT);
                    } else {
                        ClipOperateActivity.this.isSaving = true;
                        // The loading dialog is shown for more than six items or more than 600 MB in total
                        final boolean[] showLoading = {linkedHashMap.size() > 6};
                        if (!showLoading[0]) {
                            // Sizes are summed as bytes and converted to megabytes: six clips
                            // totalling 734,003,200 bytes give 700 MB, above 600, so the loading
                            // dialog is shown.
                            long totalSize = 0;
                            Iterator it = linkedHashMap.entrySet().iterator();
                            while (it.hasNext()) {
                                MediaEntity mediaEntity = (MediaEntity) ((Map.Entry) it.next()).getValue();
                                totalSize += new File(mediaEntity.getPath()).length();
                            }
                            showLoading[0] = (((float) totalSize) / 1024.0f) / 1024.0f > 600.0f;
                        }
                        if (showLoading[0]) {
                            CommonLoadingWithBgDialog commonLoadingWithBgDialog2 = new CommonLoadingWithBgDialog();
                            commonLoadingWithBgDialog2.setTips(ClipOperateActivity.this.getString(R.string.preview_media_save_loading_tips));
                            commonLoadingWithBgDialog2.show(ClipOperateActivity.this.getSupportFragmentManager(), "save");
                            commonLoadingWithBgDialog = commonLoadingWithBgDialog2;
                        } else {
                            commonLoadingWithBgDialog = null;
                        }
                        // The result goes through LiveData observed with this activity as owner,
                        // so the observer runs only while the activity is at least started and is
                        // removed when it is destroyed.
                        final MutableLiveData mutableLiveData = new MutableLiveData();
                        mutableLiveData.observe(ClipOperateActivity.this, new SaveResultObserver(ClipOperateActivity.this, commonLoadingWithBgDialog));
                        // The selected entries are saved in a Single built from SaveSingleSource;
                        // success passes its status to the LiveData and an error passes -1, both
                        // ending in SaveResultObserver.
                        Single.create(new com.renvizo.preview.fragment.AppAlumFragment.SaveSingleSource(linkedHashMap)).compose(SchedulerTransformer.ioMain)
                                .subscribe(new SaveSuccessConsumer(ClipOperateActivity.this, mutableLiveData),
                                        new SaveErrorConsumer(ClipOperateActivity.this, mutableLiveData));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        LiveDataBus liveDataBus = LiveDataBus.InstanceHolder.instance;
        liveDataBus.getChannel("update_clip_ui").observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                // Any post on this channel reloads all albums; the albums observer then keeps the
                // album chosen before.
                ClipOperateActivity.this.viewModel.loadClassifyData(-1);
            }
        });
        liveDataBus.getChannel("scroll_to_preview_position").observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                Integer num = (Integer) obj;
                // Requests for the position already scrolled to are skipped, and a newer request
                // cancels the pending one, so a quick run of page changes scrolls once, 100 ms
                // after the last.
                if (num == null || ClipOperateActivity.this.recyclerView == null || ClipOperateActivity.this.clipAdapter == null || ClipOperateActivity.this.lastScrollPosition == num.intValue()) {
                    return;
                }
                if (ClipOperateActivity.this.pendingScrollRunnable != null) {
                    ClipOperateActivity.this.handler.removeCallbacks(ClipOperateActivity.this.pendingScrollRunnable);
                }
                ClipOperateActivity.this.pendingScrollRunnable = new ScrollToPositionRunnable(ClipOperateActivity.this, num.intValue());
                ClipOperateActivity.this.handler.postDelayed(ClipOperateActivity.this.pendingScrollRunnable, 100L);
            }
        });
        liveDataBus.getChannel("get_item_position_info").observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                Integer num = (Integer) obj;
                if (num == null || ClipOperateActivity.this.recyclerView == null || ClipOperateActivity.this.clipAdapter == null) {
                    return;
                }
                // Only a bound, laid-out cell can answer; for an off-screen position nothing is
                // posted on the response channel.
                RecyclerView.ViewHolder viewHolder = ClipOperateActivity.this.recyclerView.findViewHolderForAdapterPosition(num.intValue());
                View iconView = viewHolder != null ? viewHolder.itemView.findViewById(R.id.iv_icon) : null;
                if (iconView != null) {
                    int[] location = new int[2];
                    iconView.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    int width = iconView.getWidth();
                    int height = iconView.getHeight();
                    HashMap map = new HashMap();
                    // Screen coordinates and size of the cell's icon go back under the keys x, y,
                    // width and height passed to putTwo, for the preview screen to animate from.
                    androidx.paging.AppHelpers.putTwo(x, map, "x", y, "y");
                    androidx.paging.AppHelpers.putTwo(width, map, "width", height, "height");
                    LiveDataBus.InstanceHolder.instance.getChannel("item_position_info_response").postValue(map);
                }
            }
        });
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                List<AlbumBean> list;
                ClipOperateActivity activity = ClipOperateActivity.this;
                // The menu adapter, grid and decoration are built on the first open only; later
                // opens just refresh the adapter from the album list.
                if (activity.menuAdapter == null) {
                    activity.menuAdapter = new TabMenuAdapter(activity, activity.albums);
                    activity.menuAdapter.setOnItemClickListener(new TabMenuItemClickListener(activity));
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
                    activity.tabMenuRecycler.setLayoutManager(gridLayoutManager);
                    int top = DensityUtils.dp2px(activity, 6.4f);
                    int bottom = DensityUtils.dp2px(activity, 12.8f);
                    int left = DensityUtils.dp2px(activity, 25.23f);
                    int itemSize = (int) activity.getResources().getDimension(R.dimen.preview_tab_item_size);
                    // Each of the three grid cells is a third of the screen, so spare is the free
                    // width per cell: a 1080 px screen with 300 px items gives (1080 - 900) / 3 =
                    // 60.
                    int spare = (ScreenUtils2.getScreenWidth() - itemSize * 3) / 3;
                    activity.tabMenuRecycler.addItemDecoration(new TabMenuItemDecoration(top, left, itemSize, bottom, spare));
                    activity.tabMenuRecycler.setAdapter(activity.menuAdapter);
                    activity.menuLayout.findViewById(R.id.ivMenuClose).setOnClickListener(new MenuCloseClickListener(activity));
                    // The first scroll to the selected album waits 300 ms so the new grid has laid
                    // out.
                    activity.tabMenuRecycler.postDelayed(new TabMenuScrollRunnable(activity), 300L);
                } else {
                    activity.menuAdapter.notifyDataSetChanged();
                }
                // Marks the current tab in the menu; with no tab selected this is -1, which
                // TabMenuScrollRunnable clamps to 0.
                activity.menuAdapter.selectedPosition = activity.typeTab.getSelectedTabPosition();
                activity.menuMask.setVisibility(View.VISIBLE);
                int albumCount = 0;
                if ((list = activity.menuAdapter.albums) != null) {
                    albumCount = list.size();
                }
                activity.menuLayout.setVisibility(View.VISIBLE);
                Logger2.logDebug("ClipOperateActivity", "mAlbumBeanList size = " + albumCount, null);
                // Twenty-one or more albums (seven full rows of three) get a fixed 360.34dp height
                // so the grid scrolls; fewer wrap their content.
                if (albumCount >= 21) {
                    activity.tabMenuRecycler.getLayoutParams().height = DensityUtils.dp2px(activity, 360.34f);
                } else {
                    activity.tabMenuRecycler.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                activity.tabMenuRecycler.requestLayout();
                HashMap map = new HashMap();
                map.put("state", "on");
                Logger2.trackEventWithProperties("albumPage_filterList_click", map);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public final void initView() {
        this.prefs = SpUtils.getInstance(getPackageName());
        this.globalPrefs = SPGlobal.getNameSPUtils();
        this.viewModel = getViewModel(ClipOperateViewModel.class);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.tabMenuRecycler = (RecyclerView) findViewById(R.id.rvTabMenu);
        this.guideButton = (ImageView) findViewById(R.id.ivGuide);
        this.viewMask = findViewById(R.id.viewMask);
        this.albumText = (TextView) findViewById(R.id.tvAlbum);
        this.typeTab = (TabLayout) findViewById(R.id.typeTab);
        this.menuLayout = (ViewGroup) findViewById(R.id.layoutMenu);
        this.menuButton = (ImageView) findViewById(R.id.ivMenu);
        this.menuMask = findViewById(R.id.menuMask);
        this.lifeText = (TextView) findViewById(R.id.tvLife);
        this.lifeIcon = (ImageView) findViewById(R.id.ivLife);
        this.importLayout = findViewById(R.id.layoutImport);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        this.saveButton = (ImageView) findViewById(R.id.tvSave);
        this.managerText = (TextView) findViewById(R.id.tvManager);
        this.selectAllText = (TextView) findViewById(R.id.tvSelectAll);
        this.cancelButton = (ImageView) findViewById(R.id.ivCancel);
        this.selectNumText = (TextView) findViewById(R.id.tvSelectNum);
        this.deleteButton = (ImageView) findViewById(R.id.tvDelete);
        this.deleteLayout = (ViewGroup) findViewById(R.id.layout_delete);
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        // The adapter's callbacks route the add cell to import, a cell tap to the preview screen
        // and selection changes to the counter.
        ClipOverViewAdapter clipOverViewAdapter = new ClipOverViewAdapter(this, this.clipItems);
        this.clipAdapter = clipOverViewAdapter;
        clipOverViewAdapter.actionListener = new ClipOverViewAdapter.ClipActionListener() {
            @Override
            public void onAddClick() {
                ClipOperateActivity.onImportClick(ClipOperateActivity.this);
            }

            @Override
            public void onItemClick(int position, View view) {
                // The preview opens at the tapped position with the current theme key; request
                // code 18 is what onActivityResult checks before reloading.
                Intent intent = new Intent(ClipOperateActivity.this, PreviewFragmentActivity.class);
                intent.putExtra("preview_position", position);
                intent.putExtra("key_from", 2);
                intent.putExtra("key_theme_id", ClipOperateActivity.this.getThemeKey());
                View iconView = null;
                RecyclerView recyclerView = (RecyclerView) ClipOperateActivity.this.findViewById(R.id.recyclerView);
                RecyclerView.ViewHolder viewHolder = recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(position) : null;
                if (viewHolder != null) {
                    iconView = viewHolder.itemView.findViewById(R.id.iv_icon);
                }
                // Start bounds for the opening animation are added only when the tapped cell is
                // bound on screen.
                if (iconView != null) {
                    int[] location = new int[2];
                    iconView.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    int width = iconView.getWidth();
                    int height = iconView.getHeight();
                    intent.putExtra("fromX", x);
                    intent.putExtra("fromY", y);
                    intent.putExtra("fromWidth", width);
                    intent.putExtra("fromHeight", height);
                }
                ClipOperateActivity.this.startActivityForResult(intent, 18);
                Logger2.trackEvent("albumPage_photo_click");
            }

            @Override
            public void onItemLongClick(int position) {
            }

            @Override
            public void onSelectCountChanged(int selectedCount) {
                ClipOperateActivity.this.updateSelectionCount(selectedCount);
            }
        };
        this.recyclerView.setAdapter(this.clipAdapter);
        this.itemBottomOffset = DensityUtils.dp2px(this, 8.4f);
        // Grid cells are half the screen wide, so spareWidth is the free width per cell: 1080 px
        // with 500 px items gives (1080 - 1000) / 2 = 40. Odd positions are shifted left by that
        // much against a 21.23dp base, even positions get 12.8dp.
        final int spareWidth = (ScreenUtils2.getScreenWidth() - (((int) getResources().getDimension(R.dimen.preview_item_clip_size2)) * 2)) / 2;
        final int oddLeft = DensityUtils.dp2px(this, 21.23f) - spareWidth;
        final int evenLeft = DensityUtils.dp2px(this, 12.8f);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
                int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
                // Views being removed have no adapter position and get no offsets.
                if (childAdapterPosition < 0) {
                    return;
                }
                super.getItemOffsets(rect, view, recyclerView, state);
                if (childAdapterPosition % 2 == 0) {
                    rect.left = evenLeft;
                } else {
                    rect.left = oddLeft;
                }
                rect.bottom = ClipOperateActivity.this.itemBottomOffset;
            }
        });
        this.viewModel.albumsLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                List list = (List) obj;
                // On the first load the list is appended and the first album shown. Adding the
                // tabs selects the first one, and the tab listener only records that first
                // selection, so the items are filled here.
                if (ClipOperateActivity.this.firstLoad) {
                    ClipOperateActivity.this.albums.addAll(list);
                    ClipOperateActivity.refreshAlbumTabs(ClipOperateActivity.this);
                    ClipOperateActivity.this.clipItems.clear();
                    ClipOperateActivity.this.clipItems.addAll(((AlbumBean) list.get(0)).mDataList);
                    ClipOperateActivity.this.clipAdapter.notifyDataSetChanged();
                } else {
                    ClipOperateActivity.this.albums.clear();
                    ClipOperateActivity.this.albums.addAll(list);
                    ClipOperateActivity.refreshAlbumTabs(ClipOperateActivity.this);
                    // Later loads keep the album chosen before: key "-1" picks the album with
                    // order -1, another key the album whose theme key matches, and a null key the
                    // first album. With no match the list stays empty and the grid is cleared.
                    String themeKey = ClipOperateActivity.this.getThemeKey();
                    List<MediaEntity> arrayList = new ArrayList<>();
                    if ("-1".equals(themeKey)) {
                        Iterator it = ClipOperateActivity.this.albums.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                AlbumBean albumBean = (AlbumBean) it.next();
                                if (albumBean.mOrder == -1) {
                                    arrayList = albumBean.mDataList;
                                    Logger2.logInfo("ClipOperateActivity", "set sublist");
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    } else if (themeKey != null) {
                        Iterator it2 = ClipOperateActivity.this.albums.iterator();
                        while (true) {
                            if (it2.hasNext()) {
                                AlbumBean albumBean2 = (AlbumBean) it2.next();
                                if (themeKey.equals(albumBean2.mThemeEntity.key)) {
                                    arrayList = albumBean2.mDataList;
                                    Logger2.logInfo("ClipOperateActivity", "set sublist2");
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    } else if (list.size() > 0) {
                        arrayList = ((AlbumBean) list.get(0)).mDataList;
                    }
                    if (AppUtils.isEmpty(arrayList)) {
                        ClipOperateActivity.this.clipAdapter.entities.clear();
                        ClipOperateActivity.this.clipAdapter.notifyDataSetChanged();
                        ClipOperateActivity.this.clipItems.clear();
                    } else {
                        ClipOperateActivity.this.clipItems.clear();
                        ClipOperateActivity.this.clipItems.addAll(arrayList);
                        ClipOperateActivity.this.clipAdapter.notifyDataSetChanged();
                    }
                }
                // An empty grid shows the empty-state icon and text and dims the manager text to
                // 30 % alpha.
                if (AppUtils.isEmpty(ClipOperateActivity.this.clipItems)) {
                    ClipOperateActivity.this.lifeIcon.setVisibility(View.VISIBLE);
                    ClipOperateActivity.this.lifeText.setVisibility(View.VISIBLE);
                    ClipOperateActivity.this.managerText.setAlpha(0.3f);
                } else {
                    ClipOperateActivity.this.lifeIcon.setVisibility(View.GONE);
                    ClipOperateActivity.this.lifeText.setVisibility(View.GONE);
                    ClipOperateActivity.this.managerText.setAlpha(1.0f);
                }
                ClipOperateActivity.this.firstLoad = false;
            }
        });
        this.typeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // The first selection comes from the tabs being added during the first load and only
            // records the tab selection; later ones swap the grid to the chosen album.
            public boolean firstSelection = true;

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            @SensorsDataInstrumented
            public final void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                androidx.paging.AppHelpers.logInfo("onTabSelected position = ", position, "ClipOperateActivity", null);
                tab.view.findViewById(R.id.layout4Bg).setBackgroundResource(R.drawable.preview_bg_tab_selectecd);
                ((TextView) tab.view.findViewById(R.id.tvType)).setTextColor(Color.BLACK);
                if (this.firstSelection) {
                    this.firstSelection = false;
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                } else {
                    ClipOperateActivity.this.clipItems.clear();
                    // Tab position indexes albums directly, which holds because refreshAlbumTabs
                    // adds tabs in album order.
                    AlbumBean albumBean = (AlbumBean) ClipOperateActivity.this.albums.get(position);
                    ClipOperateActivity.this.clipItems.addAll(albumBean.mDataList);
                    ClipOperateActivity.this.clipAdapter.notifyDataSetChanged();
                    // Remembered so getThemeKey can restore this album after a reload.
                    ClipOperateActivity.this.selectedAlbum = albumBean;
                    Logger2.trackEvent("albumPage_filter_click");
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                }
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
                tab.view.findViewById(R.id.layout4Bg).setBackgroundResource(R.drawable.preview_bg_tab_unselectecd);
                ((TextView) tab.view.findViewById(R.id.tvType)).setTextColor(ClipOperateActivity.this.getResources().getColor(R.color.common_white_50));
            }
        });
        this.guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (ClickUtils.isRepeatedClick(view.getId())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                ClipOperateActivity.toggleTipBubble(ClipOperateActivity.this, view, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Tips wait 400 ms so the grid and guide button are laid out before a bubble is anchored
        // to them.
        this.mainHandler.postDelayed(new ShowTipsRunnable(), 400L);
        this.menuMask.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ClipOperateActivity.hideMenu(ClipOperateActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Loads every album; the result arrives through albumsLiveData.
        this.viewModel.loadClassifyData(-1);
        long lastRequestTime = this.prefs.sharedPreferences.getLong("request_notify_time", -1L);
        long now = System.currentTimeMillis();
        // Ask for the notification permission at most once every eight hours
        if (now - lastRequestTime >= 28800000) {
            // Only on Android 13 and later, only when not granted, and only when the system would
            // not show a rationale; the flag is stored before the request in case it throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS")) {
                try {
                    this.prefs.putBoolean("has_requested_post_notifications", true);
                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4097);
                } catch (Exception e) {
                    Logger2.logError("ClipOperateActivity", "requestPermissions error", e);
                }
            }
            // The time is stored even when no request was made, so the check above runs again only
            // after the interval.
            this.prefs.putLong("request_notify_time", now);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the preview screen's request code with an OK result and data, so albums
        // and counts reflect anything changed there.
        if (resultCode == RESULT_OK && requestCode == 18 && data != null) {
            this.viewModel.loadClassifyData(-1);
        }
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Logger2.logDebug("ClipOperateActivity", "onConfigurationChanged newConfig:" + getResources().getDisplayMetrics().density, null);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getIntent();
        handleNewIntent();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops pending tip and scroll runnables so they cannot touch views after destruction.
        this.mainHandler.removeCallbacksAndMessages(null);
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        this.disposables.dispose();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant for code 19, auto save is turned on in the global preferences and applied;
        // the statement view is hidden and the tip bubble closed either way.
        if (requestCode == 19) {
            View view = this.mCameraStatementView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.globalPrefs.putBoolean("key_auto_save_media", true);
                this.globalPrefs.apply();
            }
            hideBubbleTip();
        }
    }

    /**
     * Returns the selected album's theme key, or "-1" for a keyless album with order -1, else
     * null. A null result makes a reload show the first album.
     */
    public final String getThemeKey() {
        AlbumBean albumBean = this.selectedAlbum;
        if (albumBean != null) {
            BaseResEntity baseResEntity = albumBean.mThemeEntity;
            if (baseResEntity != null) {
                if (baseResEntity.getKey() != null) {
                    return baseResEntity.getKey();
                }
                if (this.selectedAlbum.mOrder == -1) {
                    return "-1";
                }
            }
        }
        return null;
    }

    public final void handleNewIntent() {
        Logger2.logDebug("ClipOperateActivity", "handleNewIntent", null);
        if (!AppUtils.isEmpty((java.util.Collection) null)) {
            this.clipItems.size();
            throw null;
        }
    }

    /**
     * Any hide still running is cancelled so two animators never write the same views. The current
     * tab offset is captured once, and the tab row, menu button and grid move from it back to 0
     * while the bubble shrinks.
     */
    public final void hideBubbleTip() {
        ValueAnimator valueAnimator = this.hideAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.hideAnimator.cancel();
        }
        this.hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.hideAnimator.setDuration(320L);
        this.hideAnimator.setInterpolator(new CubicBezierInterpolator(0.4f, 0.31f, 0.25f));
        final float translationY = this.typeTab.getTranslationY();
        final BubbleLayout bubbleLayout = this.tipBubble.bubbleLayout;
        this.hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                float progress = (Float) animator.getAnimatedValue();
                float offset = translationY * progress;
                ClipOperateActivity.this.typeTab.setTranslationY(offset);
                ClipOperateActivity.this.menuButton.setTranslationY(offset);
                ClipOperateActivity.this.recyclerView.setTranslationY(offset);
                // Scale runs from 1 down to 0.8: progress 0.5 gives 0.5 * 0.2 + 0.8 = 0.9.
                float scale = (progress * 0.2f) + 0.8f;
                bubbleLayout.setScaleX(scale);
                bubbleLayout.setScaleY(scale);
            }
        });
        // The bubble is hidden only at the end, so the shrink and fade stay visible.
        this.hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                View view = ClipOperateActivity.this.tipBubble.contentView;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        this.hideAnimator.start();
        // Fades the bubble on its own curve, in step with the 320 ms move.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        alphaAnimator.setDuration(320L);
        alphaAnimator.setInterpolator(new CubicBezierInterpolator(0.33f, 0.0f, 0.67f));
        alphaAnimator.addUpdateListener(new BubbleAlphaUpdateListener(bubbleLayout, alphaAnimator));
        alphaAnimator.start();
    }

    /**
     * Zero shows the plain manager label, otherwise the count. Select all is reached only when
     * count is positive and equals the item count, e.g. 5 of 5, and the select-all label switches
     * to its unselect text.
     */
    public final void updateSelectionCount(int count) {
        if (count == 0) {
            this.selectNumText.setText(getResources().getString(R.string.preview_manager));
        } else {
            this.selectNumText.setText(String.format(getString(R.string.preview_take_select_nums), Integer.valueOf(count)));
        }
        ArrayList arrayList = this.clipItems;
        if (arrayList != null && count > 0 && count == arrayList.size()) {
            this.allSelected = true;
            this.selectAllText.setText(getString(R.string.preview_all_selected_un));
        } else {
            this.allSelected = false;
            this.selectAllText.setText(getString(R.string.preview_all_selected));
        }
    }

    /**
     * Shown after the backup tip is tapped while auto save is off, offering to turn it on.
     */
    public final void showAutoSaveDialog() {
        TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
        builder.title = getString(R.string.preview_tip_auto_save_title);
        builder.message = getString(R.string.preview_tip_auto_save_content);
        builder.style = 3;
        builder.cancelText = getString(R.string.common_cancel);
        builder.confirmText = getString(R.string.preview_tip_open);
        builder.confirmTextColor = getResources().getColor(R.color.common_theme_color);
        builder.cancelListener = new com.google.android.material.datepicker.IndexedClickListener(this, 9);
        builder.confirmListener = new ConfirmAction(this, 10);
        builder.build(this).show();
    }

    @Override
    public final boolean enableDurationReport() {
        return true;
    }

    @Override
    public final String getEnterEventName() {
        return "clipoperate_enter";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_clip_operate;
    }

    @Override
    public final String getLeaveEventName() {
        return "clipoperate_leave";
    }

    @Override
    public final String getUIName() {
        return "ClipOperateActivity";
    }

    @Override
    public final void initData() {
    }

    @Override
    public final boolean supportQuickCapture() {
        return true;
    }

    /**
     * Fades the tip bubble by copying the alpha animator's value to its alpha on each frame.
     */
    public static final class BubbleAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final ViewGroup bubbleView;
        public final ValueAnimator alphaAnimator;

        public BubbleAlphaUpdateListener(BubbleLayout layout, ValueAnimator animator) {
            this.bubbleView = layout;
            this.alphaAnimator = animator;
        }

        @Override
        public final void onAnimationUpdate(@NonNull ValueAnimator animator) {
            float floatValue = (Float) this.alphaAnimator.getAnimatedValue();
            this.bubbleView.setAlpha(floatValue);
        }
    }

    // Shows the backup tip bubble at most once a week, otherwise the import ripple
    public final class ShowTipsRunnable implements Runnable {

        /**
         * Default -1 makes the first run count as more than a week ago, so a fresh install shows
         * the backup tip before the ripple.
         */
        @Override
        public final void run() {
            ClipOperateActivity activity = ClipOperateActivity.this;
            if (activity.isFinishing()) {
                return;
            }
            long lastCloseTime = activity.prefs.sharedPreferences.getLong("last_close_bubble_time", -1L);
            if (System.currentTimeMillis() - lastCloseTime > 604800000L) {
                ClipOperateActivity.toggleTipBubble(activity, activity.guideButton, new ShowRippleRunnable());
            } else {
                ClipOperateActivity.showImportRipple(activity);
            }
        }

        public final class ShowRippleRunnable implements Runnable {

            @Override
            public final void run() {
                ClipOperateActivity.showImportRipple(ClipOperateActivity.this);
            }
        }
    }

    /** Scrolls the grid to the item the viewer paged to. */
    public static final class ScrollToPositionRunnable implements Runnable {
        public final ClipOperateActivity activity;
        public final int position;

        public ScrollToPositionRunnable(ClipOperateActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void run() {
            // Recorded before scrolling so an identical follow-up request is skipped by the
            // channel observer.
            activity.lastScrollPosition = position;
            activity.recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Moves the delete bar by the animator's current integer value on each frame.
     */
    public static final class DeleteLayoutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final ClipOperateActivity activity;

        public DeleteLayoutUpdateListener(ClipOperateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            activity.deleteLayout.setTranslationY((Integer) animation.getAnimatedValue());
        }
    }

    /** The delete bar stopped: the buttons work again, and a bar that slid away is hidden. */
    public static final class DeleteLayoutAnimatorListener implements SimpleAnimatorListener {
        public final ClipOperateActivity activity;
        public final int toY;

        public DeleteLayoutAnimatorListener(ClipOperateActivity activity, int toY) {
            this.activity = activity;
            this.toY = toY;
        }

        @Override
        public void onAnimationEnd(@NonNull Animator animation) {
            activity.isAnimating = false;
            // Only a slide toward a nonzero offset, the exit, hides the bar.
            if (toY != 0) {
                activity.deleteLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** The import ripple ended: its bubble goes too. */
    public static final class ImportRippleListener implements Runnable {
        public final ClipOperateActivity activity;

        public ImportRippleListener(ClipOperateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Guards against the ripple finishing before any bubble was created.
            if (activity.rippleBubble != null) {
                activity.rippleBubble.dismiss();
            }
        }
    }

    /** A tap on the import bubble opens the import picker. */
    public static final class ImportRippleBubbleListener implements View.OnClickListener {
        public final ClipOperateActivity activity;
        public final String tips;

        public ImportRippleBubbleListener(ClipOperateActivity activity, String tips) {
            this.activity = activity;
            this.tips = tips;
        }

        @Override
        public void onClick(View v) {
            // The bubble is closed before the picker opens so it does not stay over the dialog.
            activity.rippleBubble.dismiss();
            onImportClick(activity);
        }
    }

    /**
     * A tap on the backup tip: offers to turn auto save on when it is off, hides the tip for a week,
     * then runs what follows it (the import ripple).
     */
    public static final class ChangeEnvironmentSuccess implements View.OnClickListener {
        public final ClipOperateActivity activity;
        public final String tips;
        public final boolean autoSave;
        public final Runnable next;

        public ChangeEnvironmentSuccess(ClipOperateActivity activity, String tips, boolean autoSave, Runnable next) {
            this.activity = activity;
            this.tips = tips;
            this.autoSave = autoSave;
            this.next = next;
        }

        @Override
        public void onClick(View v) {
            // The close time is stored so ShowTipsRunnable waits a week before showing the tip
            // again.
            activity.hideBubbleTip();
            activity.prefs.putLong("last_close_bubble_time", System.currentTimeMillis());
            if (!autoSave) {
                activity.showAutoSaveDialog();
            }
            if (next != null) {
                next.run();
            }
        }
    }

    /** An album of the filter menu: its tab is selected and the menu closes. */
    public static final class TabMenuItemClickListener implements v4.OnItemClickListener {
        public final ClipOperateActivity activity;

        public TabMenuItemClickListener(ClipOperateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(int position, View view) {
            // Selecting the tab runs the tab listener, which loads that album into the grid.
            TabLayout.Tab tab = activity.typeTab.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
            hideMenu(activity);
        }
    }

    /** Spacing of the filter menu's three-column grid. */
    public static final class TabMenuItemDecoration extends RecyclerView.ItemDecoration {
        public final int top;
        public final int left;
        public final int itemSize;
        public final int bottom;
        public final int spare;

        public TabMenuItemDecoration(int top, int left, int itemSize, int bottom, int spare) {
            this.top = top;
            this.left = left;
            this.itemSize = itemSize;
            this.bottom = bottom;
            this.spare = spare;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position < 0) {
                return;
            }
            // The first column gets the full left gap, the others lose spare: with left 76 px and
            // spare 60 px they get 16 px.
            outRect.left = position % 3 == 0 ? left : left - spare;
            // Only the first row, positions 0 to 2, gets a top gap; every row gets the bottom gap.
            outRect.top = position < 3 ? top : 0;
            outRect.bottom = bottom;
        }
    }

    /**
     * Close icon of the filter menu; it hides the menu the same way the mask tap does.
     */
    public static final class MenuCloseClickListener implements View.OnClickListener {
        public final ClipOperateActivity activity;

        public MenuCloseClickListener(ClipOperateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            hideMenu(activity);
        }
    }

    /** Brings the selected album of the filter menu into view. */
    public static final class TabMenuScrollRunnable implements Runnable {
        public final ClipOperateActivity activity;

        public TabMenuScrollRunnable(ClipOperateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Skipped when the screen is finishing or the menu adapter does not exist.
            if (!activity.isFinishing() && activity.menuAdapter != null) {
                activity.tabMenuRecycler.scrollToPosition(Math.max(0, activity.menuAdapter.selectedPosition));
            }
        }
    }

    /** The gallery save ended: the loading dialog goes, the result is told, select mode ends. */
    public static final class SaveResultObserver implements Observer<Integer> {
        public final ClipOperateActivity activity;
        public final CommonLoadingWithBgDialog dialog;

        public SaveResultObserver(ClipOperateActivity activity, CommonLoadingWithBgDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onChanged(Integer status) {
            // Cleared first so the next save tap is accepted again whatever the outcome.
            activity.isSaving = false;
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            // Status 0 is success; any other value, including null and the -1 from
            // SaveErrorConsumer, shows the failure toast.
            ToastUtils.show(activity.getString(status != null && status == 0
                    ? R.string.preview_media_save_success : R.string.preview_media_save_failed), Toast.LENGTH_SHORT);
            activity.cancelButton.performClick();
        }
    }

    /**
     * Passes the save status to the LiveData with setValue, LiveData's main-thread setter.
     */
    public static final class SaveSuccessConsumer implements io.reactivex.functions.Consumer<Integer> {
        public final ClipOperateActivity activity;
        public final MutableLiveData<Integer> result;

        public SaveSuccessConsumer(ClipOperateActivity activity, MutableLiveData<Integer> result) {
            this.activity = activity;
            this.result = result;
        }

        @Override
        public void accept(Integer status) {
            result.setValue(status);
        }
    }

    /**
     * A failed save is logged and reported as -1, which SaveResultObserver treats as failure.
     */
    public static final class SaveErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
        public final ClipOperateActivity activity;
        public final MutableLiveData<Integer> result;

        public SaveErrorConsumer(ClipOperateActivity activity, MutableLiveData<Integer> result) {
            this.activity = activity;
            this.result = result;
        }

        @Override
        public void accept(Throwable throwable) {
            Logger2.logError("ClipOperateActivity", "save media error", throwable);
            result.setValue(-1);
        }
    }
}
