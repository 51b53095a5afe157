/*
 * Shows the device gallery as a three-column grid with one tab per album, and lets the user pick
 * up to maxSelectNum items of a single media type. The picks go to the open edit activity, to the
 * feedback bus, or to a newly started ImportEditActivityV2. initView reads the parent fragment's
 * arguments, builds the grid and the horizontal strip of picked items, then asks for media
 * permission and calls loadData once it is held; AlbumLoadCallback fills albums and tabs on the
 * main thread. Tapping a cell opens an ImportPreviewFragment over the grid, which talks back
 * through LiveDataBus channels for scrolling and for a cell's on-screen bounds, answered by
 * handlePositionRequest. The picked list is one object shared by the grid adapter, the strip
 * adapter and selectedPhotos, and onCountChanged animates the bottom panel between its two
 * heights.
 */
package com.renvizo.preview.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.tabs.TabLayout;
import com.renvizo.base.activity.BaseActivity;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.RTextView;
import com.renvizo.preview.EditActionRunnable;
import com.renvizo.preview.ImportEditActivity;
import com.renvizo.preview.ImportEditActivityV2;
import com.renvizo.preview.PhotoSelectionActivity;
import com.renvizo.preview.PreviewFragmentActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.ImportEditCoverAdapter;
import com.renvizo.preview.adapter.MaterialPickAdapter;
import com.renvizo.preview.adapter.MaterialSelectAdapter;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.commercial.FragmentHost;
import com.renvizo.preview.commercial.MembershipBannerController;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.ImportPhotoEditDialogFragment;
import com.renvizo.preview.dialog.PhotoEditDialogFragment;
import com.renvizo.preview.utils.EditHistory;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.viewmodel.MaterialPickViewModel;
import com.renvizo.preview.widget.ScrollIndicatorView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import albumloader.AlbumEntry;
import albumloader.AlbumLoadTask;
import albumloader.AlbumLoader;
import albumloader.ImportModeState;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import logging.AppLogger;
import logging.LogUtils;
import permission.PermissionStatement;
import coverloader.EffectExecutor;
import coverloader.EffectExecutorTask;
import tracelog.ControlLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The fields are public and read directly by the static helpers, the nested listener classes,
 * PositionObserver and PositionRunnable, so renaming or retyping one touches all of them.
 */
public class MaterialPickFragment extends BaseFragment {

    /**
     * Set in initView; any value on its photosLiveData finishes the host activity with that list
     * as the result.
     */
    public MaterialPickViewModel viewModel;
    public RecyclerView previewList;
    /**
     * Grid adapter whose selectedPhotos, selectedMediaType, selectedMap and orderMap hold the
     * selection state that this fragment reads and, in onActivityResult, rebuilds.
     */
    public MaterialPickAdapter adapter;
    /**
     * Main-thread handler that AlbumLoadCallback posts onto; onDestroy and the photosLiveData
     * observer both clear every pending message on it.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Replaced by key_max_select_num when that argument is not -1, and copied to adapter.maxSelect
     * at the end of onViewCreated, so a later change here does not reach the adapter.
     */
    public int maxSelectNum = 12; // 最大选择数量
    /**
     * Three spans, the column count that GridSpacingDecoration's position % 3 and the row step of
     * 3 in handlePositionRequest both rely on.
     */
    public GridLayoutManager gridLayoutManager;
    public ImageView closeButton;
    public View backButton;
    public TabLayout tabLayout;

    public ViewGroup selectPanel;
    public TextView selectTips;
    public RTextView confirmButton;
    public RecyclerView selectListView;
    public LinearLayoutManager selectLayoutManager;
    public MaterialSelectAdapter selectAdapter;
    /**
     * The same list object as adapter.selectedPhotos and the strip adapter's photos;
     * onActivityResult clears and refills it in place so all three keep seeing one list.
     */
    public ArrayList selectedPhotos;
    /**
     * Count last reported by onCountChanged or rebuilt in onActivityResult; onCountChanged
     * compares the new count with it to decide whether the panel expands or shrinks.
     */
    public int selectCount;
    public ScrollIndicatorView scrollIndicator;
    /**
     * True when the parent's arguments set from_import_add; then already imported paths count
     * toward the limit and confirm appends the picks to the open edit activity.
     */
    public boolean fromImportAdd;
    /**
     * Paths from import_media_list, read only in import-add mode; they are also copied into
     * importedPaths and passed on to the preview.
     */
    public ArrayList<String> importMediaList;
    public boolean fromFeedBack;
    public String targetFilter;
    /**
     * Stays -1 unless tab_position is passed, and is forwarded unchanged to ImportEditActivityV2.
     */
    public int tabPosition = -1;
    public String callerId;
    /**
     * From key_source, 0 by default. Value 1 swaps the close icon, skips the extra top margin on
     * SDK 35, and can set the caller id on confirm.
     */
    public int source;
    /**
     * Albums from the last load, cleared and refilled by AlbumLoadCallback; currentAlbumIndex
     * picks the one whose photos the grid shows.
     */
    public List<AlbumEntry> albums = new CopyOnWriteArrayList<>();
    /**
     * Paths already imported; the adapter gets this set by reference as its selectedSet, and its
     * size is added to the counter's numerator.
     */
    public final HashSet importedPaths = new HashSet();
    /**
     * Grid position of the last opened cell; onActivityResult centres its 200-item search window
     * on it.
     */
    public int lastClickedPosition;
    /**
     * True from showPermissionStatement until onRequestPermissionsResult; HideStatementTask shows
     * the statement only while it is true.
     */
    public boolean permissionPending;
    /**
     * Inflated from its ViewStub on first use and kept, since a ViewStub can be inflated only
     * once.
     */
    public View statementView;
    /**
     * Index into albums; set by the tab listener and reset to 0 after a load that leaves it out of
     * range.
     */
    public int currentAlbumIndex;
    /**
     * Set when the deny dialog is shown; onResume then rechecks the permission and loads albums
     * once it is granted.
     */
    public boolean waitingPermissionResult;
    public ValueAnimator panelAnimator;
    /**
     * Used as the panel height to subtract when the select panel is not visible.
     */
    public static final int EMPTY_POSITION = 0;
    /**
     * Index of the first album that has no tab yet. addAlbumTabs starts there and
     * AlbumLoadCallback then moves it to albums.size(), so a reload only adds tabs for albums
     * beyond the earlier count.
     */
    public int tabStartIndex;
    /**
     * Set by PositionObserver to a PositionRunnable for the latest request; PositionRunnable
     * clears it after running.
     */
    public PositionRunnable pendingPositionTask;
    /** Run when the inline preview's drag is cancelled and the grid's bars are back; null when nothing waits. */
    public Runnable restoreTask;
    /**
     * Cleared on its own before each HideStatementTask post, which leaves the album work queued on
     * mainHandler alone.
     */
    public final Handler statementHandler = new Handler();
    /** The membership banner over the grid (its import-picker placement). */
    public MembershipBannerController memberBanner;

    public MaterialPickFragment() {
        new Handler();
    }

    /**
     * Answers the preview's request for a grid cell's bounds. value is either an Integer position
     * or a Map with position and mediaPath, and a matching mediaPath overrides the position. If
     * the cell is bound and lies fully between the grid's top and its bottom less a visible select
     * panel, its bounds go out on item_position_info_response_import; otherwise the grid scrolls
     * and ScrollAfterLayoutTask reports afterwards. An unbound cell is retried after 50 ms, and
     * retryCount 3 stops the chain, so one request runs at most three times.
     */
    public static void handlePositionRequest(MaterialPickFragment fragment, final Object value, final int retryCount) {
        // Gives up on the third retry, on a null value, with no grid yet, or when
        // currentAlbumIndex lies outside albums.
        if (retryCount >= 3 || value == null || fragment.previewList == null
                || fragment.currentAlbumIndex >= fragment.albums.size() || fragment.currentAlbumIndex < 0) {
            return;
        }

        AlbumEntry albumEntry = fragment.albums.get(fragment.currentAlbumIndex);
        ArrayList<Photo> photoList = albumEntry.photos;

        if (AppUtils.isEmpty(photoList)) {
            return;
        }

        try {
            int position = -1;
            String mediaPath = null;

            // In the map form a missing position leaves -1, which only a matching mediaPath can
            // replace.
            if (value instanceof Map) {
                Map map = (Map) value;
                Integer pos = (Integer) map.get("position");
                mediaPath = (String) map.get("mediaPath");

                if (pos != null) {
                    position = pos;
                }
            } else if (value instanceof Integer) {
                position = (Integer) value;
            } else {
                return;
            }

            // The first photo whose path equals mediaPath wins and null entries are skipped; with
            // no match, the map's position stands.
            if (mediaPath != null) {
                if (photoList != null) {
                    for (int i = 0; i < photoList.size(); i++) {
                        Photo item = photoList.get(i);
                        if (item == null) {
                            continue;
                        }
                        if (mediaPath.equals(item.path)) {
                            position = i;
                            break;
                        }
                    }
                }
            }

            // A position outside the album's photos falls through and posts nothing.
            if (position >= 0 && position < photoList.size()) {
                RecyclerView.ViewHolder viewHolder = fragment.previewList.findViewHolderForAdapterPosition(position);

                // No holder means the cell is not laid out; PositionRetryTask is posted through
                // closeButton 50 ms later and calls back with retryCount + 1.
                if (viewHolder == null) {
                    AppLogger.warn("MaterialPickFragment", "viewHolder null targetPosition = " + position, null);
                    fragment.closeButton.postDelayed(new PositionRetryTask(fragment, value, retryCount), 50L);
                    return;
                }

                View itemView = viewHolder.itemView;

                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                final int x = location[0];
                final int y = location[1];

                final int width = itemView.getWidth();
                final int height = itemView.getHeight();

                int[] recyclerLocation = new int[2];
                fragment.previewList.getLocationOnScreen(recyclerLocation);

                int[] contentLocation = new int[2];
                fragment.mContentView.getLocationOnScreen(contentLocation);

                int recyclerTop = recyclerLocation[1];
                // A visible select panel's height is taken off the grid's bottom edge, so a cell
                // reaching into that band counts as not fully visible.
                int panelHeight = fragment.selectPanel.getVisibility() == View.VISIBLE ? fragment.selectPanel.getHeight() : EMPTY_POSITION;
                int recyclerBottom = recyclerTop + fragment.previewList.getHeight() - panelHeight;
                final int itemTop = y;
                final int itemBottom = y + height;

                if (itemTop >= recyclerTop && itemBottom <= recyclerBottom) {
                    HashMap<String, Integer> positionInfo = new HashMap<>();
                    positionInfo.put("x", x);
                    // Only y is made relative to mContentView's top; x stays a screen coordinate.
                    positionInfo.put("y", y - contentLocation[1]);
                    positionInfo.put("width", width);
                    positionInfo.put("height", height);

                    final int finalPosition = position;
                    AppLogger.info("MaterialPickFragment", "Direct position info - x: " + x + ", y: " + y +
                            ", targetPosition: " + finalPosition + ", itemVisible: true", null);

                    LiveDataBus.Holder.INSTANCE.getChannel("item_position_info_response_import").postValue(positionInfo);
                } else {
                    final int finalPosition = position;
                    AppLogger.info("MaterialPickFragment", "Item not fully visible, scrolling first. " +
                            "itemTop: " + itemTop + ", itemBottom: " + itemBottom +
                            ", recyclerTop: " + recyclerTop + ", recyclerBottom: " + recyclerBottom +
                            ",targetPosition = " + finalPosition, null);

                    // A cell cut off at the bottom scrolls to the item one row (three cells)
                    // further on, bringing the row below it into view as well: position 10 of 30
                    // scrolls to 13. When position is not below size - 3, as with 28 of 30, the
                    // grid scrolls to the cell itself, and a cell cut off at the top does the
                    // same.
                    if (itemBottom > recyclerBottom && finalPosition < fragment.adapter.photos.size() - 3) {
                        int targetResult = finalPosition + 3;
                        fragment.previewList.scrollToPosition(targetResult);
                    } else {
                        fragment.previewList.scrollToPosition(finalPosition);
                    }

                    final int finalPosition2 = finalPosition;
                    // ScrollAfterLayoutTask looks the holder up again after the scroll and posts
                    // nothing if it is still missing.
                    fragment.previewList.post(new ScrollAfterLayoutTask(fragment, finalPosition2));
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e, new StringBuilder("Error handling position request: "), "MaterialPickFragment", null);
        }
    }

    @Override
    public final int getContentView() {
        return R.layout.preview_fragment_material_pick;
    }

    /**
     * Only logs the new orientation.
     */
    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("onConfigurationChanged newConfig:"),
                newConfig.orientation, "MaterialPickFragment", null);
    }

    /**
     * Reads its arguments from the parent fragment, not from this fragment; with no parent or no
     * arguments the defaults stay and the import mode is set to -1. It builds the grid and the
     * picked strip, then either loads albums or starts the permission flow.
     */
    @Override
    public void initView(View contentView, LayoutInflater inflater) {
        Fragment parentFragment;

        parentFragment = getParentFragment();
        AppLogger.info("MaterialPickFragment", "parentFragment = " + parentFragment, null);
        Bundle args = null;

        if (parentFragment != null) {
            args = parentFragment.getArguments();
            if (args != null) {
                // In import-add mode the passed paths seed importedPaths, which later becomes the
                // adapter's selectedSet and adds to the counter.
                fromImportAdd = args.getBoolean("from_import_add", false);
                if (fromImportAdd) {
                    importMediaList = (ArrayList<String>) args.getSerializable("import_media_list");
                    {
                        if (importMediaList != null) {
                            importedPaths.addAll(importMediaList);
                        }
                    }
                }
                source = args.getInt("key_source", 0);
                targetFilter = args.getString("key_target_filter", "");
                tabPosition = args.getInt("tab_position", -1);
                callerId = args.getString("caller_id", null);
                fromFeedBack = args.getBoolean("key_from_feed_back", false);
                // -1 is the not-set marker; any other value, 0 included, replaces the default of
                // 12.
                int maxN = args.getInt("key_max_select_num", -1);
                if (maxN != -1) {
                    maxSelectNum = maxN;
                }
            }
        }

        // The 92 dp top margin is set only when the app targets SDK 35 or newer, runs on 35 or
        // newer, and source is not 1.
        if (AppUtils.getApp().getApplicationInfo().targetSdkVersion >= 35 && source != 1 && Build.VERSION.SDK_INT >= 35) {
            final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DensityUtils.dp2px(getContext(), 92.0F);
            }
        }
        viewModel = getViewModel(MaterialPickViewModel.class);
        previewList = contentView.findViewById(R.id.rv_list);

        closeButton = contentView.findViewById(R.id.ivClose);
        backButton = contentView.findViewById(R.id.ivBack);
        tabLayout = (TabLayout) findViewById(R.id.typeTab);
        selectPanel = (ViewGroup) findViewById(R.id.layoutSelectPanel);
        selectTips = (TextView) findViewById(R.id.tvSelectTips);
        confirmButton = (RTextView) findViewById(R.id.tvConfirms);
        selectListView = (RecyclerView) findViewById(R.id.rvSelectList);
        scrollIndicator = (ScrollIndicatorView) findViewById(R.id.scrollIndicator);

        // Three columns; GridSpacingDecoration and handlePositionRequest both assume this count.
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        previewList.setLayoutManager(gridLayoutManager);

        RecyclerView.ItemAnimator itemAnimator = previewList.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
            // 禁用 ChangePayload 动画
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        // Created before updateSelectCountText, which reads adapter.selectedMediaType.
        adapter = new MaterialPickAdapter(getContext(), this, fromFeedBack);
        updateSelectCountText();

        if (args != null) {
            // IMPORT_MODE defaults to 0 in import-add or feedback mode and to -1 otherwise; the
            // same value goes to the adapter and to the static ImportModeState.
            int selectedType = args.getInt("IMPORT_MODE", fromImportAdd || fromFeedBack ? 0 : -1);
            adapter.selectedMediaType = selectedType;
            ImportModeState.setMode(selectedType);
        } else {
            ImportModeState.setMode(-1);
        }

        tabLayout.addOnTabSelectedListener(new AlbumTabSelectedListener(this));

        if (fromFeedBack) {
            TextView toolbarTitle = (TextView) findViewById(R.id.tvCurrAlbum);
            toolbarTitle.setText(getString(com.renvizo.common.R.string.common_select_picture));
        }

        // gap is the spacing below each row. gap0 is the screen width left over by three cells,
        // split six ways, and is used as the left-offset step: a 1080 px screen with 330 px cells
        // leaves 90 px, so gap0 is 15 and the columns move 0, 15 and 30 px.
        int gap = DensityUtils.dp2px(getContext(), 3.18f);
        Resources resources = getResources();
        int gap0 = (int) (ScreenUtils2.getScreenWidth() - resources.getDimension(R.dimen.preview_item_pic_size) * 3.0F) / 6;
        previewList.addItemDecoration(new GridSpacingDecoration(gap0, gap));

        // The adapter gets the count of already imported paths and the set itself, so those paths
        // are known to it before any new pick.
        if (fromImportAdd) {
            adapter.reservedCount = importedPaths == null ? 0 : importedPaths.size();
            adapter.useSelectedSet = true;
            adapter.selectedSet = importedPaths;
        }
        previewList.setAdapter(adapter);
        // The indicator is bound to the grid with an offset of 12 dp plus the expanded panel
        // height.
        scrollIndicator.bindRecyclerView(DensityUtils.dp2px(getContext(), 12) + (int) getResources().getDimension(R.dimen.preview_select_panel_height2), previewList);

        selectLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        selectListView.setLayoutManager(selectLayoutManager);

        RecyclerView.ItemAnimator selectItemAnimator = selectListView.getItemAnimator();
        if (selectItemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) selectItemAnimator;
            // 禁用 ChangePayload 动画
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        // The strip adapter is handed the grid adapter's own list, so a toggle in the grid shows
        // up in the strip after the notifyDataSetChanged in onCountChanged.
        selectedPhotos = adapter.selectedPhotos;
        Context selectContext = getContext();
        MaterialSelectAdapter newSelectAdapter = new MaterialSelectAdapter(0);
        newSelectAdapter.context = selectContext;
        newSelectAdapter.inflater = LayoutInflater.from(selectContext);
        newSelectAdapter.photos = selectedPhotos;
        selectAdapter = newSelectAdapter;
        // Tapping an item in the strip unpicks it: an open ImportPreviewFragment first drops that
        // path from its posMap and refreshes its state, then the grid adapter toggles the photo
        // off.
        selectAdapter.setOnItemClickListener((position, view1) -> {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("IMPORT_TAG");
            if (fragment instanceof ImportPreviewFragment) {
                ImportPreviewFragment previewFragment = (ImportPreviewFragment) fragment;
                AppLogger.info("MaterialPickFragment", LogUtils.buildMessage("position = ", position, ", size = ").append(selectedPhotos.get(position)).toString(), null);
                Photo photo = (Photo) selectedPhotos.get(position);
                previewFragment.posMap.remove(photo.path);
                previewFragment.updatePosMap();
                previewFragment.updateSelectState(photo.path);
            }
            adapter.toggleSelect((Photo) selectedPhotos.get(position), false);
        });
        selectListView.setAdapter(selectAdapter);
        // Every strip item, the last included, gets 12.6 dp of space on its right.
        selectListView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private final int spacing = DensityUtils.dp2px(getContext(), 12.6f);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = spacing;
            }
        });

        int screenOrientation = AppUtils.getApp().getResources().getConfiguration().orientation;
        // On SDK 33 and newer the media image and video permissions are checked, below that
        // external storage read and write. If a rationale is due, the deny dialog is shown instead
        // of a request; otherwise the request goes out with code 19 and the statement banner
        // explains it. If the permissions are already held, loading starts at once.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!PermissionUtils.hasPermissions(getActivity(), Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)) {
                AppLogger.debug("MaterialPickFragment", "requestPermission");
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_MEDIA_IMAGES)) {
                    showPermissionDenyDialog();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, 19);
                    String string = getString(R.string.base_tips_storage_permission);
                    String string2 = getString(R.string.base_tips_storage_permission_desc);
                    showPermissionStatement(new PermissionStatement(Manifest.permission.READ_EXTERNAL_STORAGE, string, string2, 18));
                }
            } else {
                loadData();
            }
        } else if (!PermissionUtils.hasPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showPermissionDenyDialog();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 19);
                String string = getString(R.string.base_tips_storage_permission);
                String string2 = getString(R.string.base_tips_storage_permission_desc);
                showPermissionStatement(new PermissionStatement(string, string2));
            }
        } else {
            loadData();
        }


        viewModel.progressLiveData.observe(getViewLifecycleOwner(), progress -> {
            if (progress != null) {
            }
        });

        // With source 1 the close button shows a back icon.
        if (source == 1) {
            closeButton.setImageResource(R.drawable.common_ic_back_m);
        }
        ControlLog.log(new StringBuilder("mSource = "), source, "MaterialPickFragment");
    }

    /**
     * Takes the loader chosen by fromImportAdd, marks it loading, clears its earlier results and
     * runs AlbumLoadTask on an io thread; AlbumLoadCallback then carries the result to the main
     * thread.
     */
    public final void loadData() {
        AppLogger.debug("MaterialPickFragment", "loadData start");
        AlbumLoader loader = AlbumLoader.getInstance(fromImportAdd);
        Context context = getContext();
        AlbumLoadCallback albumLoadCallback = new AlbumLoadCallback(this, loader);

        // The task gets the application context, so the background load holds no reference to the
        // activity.
        Context appContext = context.getApplicationContext();
        // onDestroy sets loading back to false on the same instance, since getInstance is called
        // with the same flag.
        loader.loading = true;
        loader.result = null;
        loader.imageResult = null;
        loader.videoResult = null;
        Single.create(new AlbumLoadTask(loader, appContext, albumLoadCallback)).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Fills the statement banner with the permission's title and description and schedules a check
     * 200 ms later that shows it only if the request is still pending. If the banner has no height
     * yet, StatementLayoutListener waits for its first measured layout and schedules the same
     * check.
     */
    public final void showPermissionStatement(PermissionStatement permissionStatement) {
        permissionPending = true;

        if (statementView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.layout_preview_statement);
            View inflated = viewStub.inflate();
            // INVISIBLE rather than GONE keeps the banner in layout so it gets measured, which
            // StatementLayoutListener waits for.
            inflated.setVisibility(View.INVISIBLE);
            statementView = inflated;
        }

        TextView titleView = statementView.findViewById(R.id.tvName);
        TextView descView = statementView.findViewById(R.id.tvDesc);
        View textClick = statementView.findViewById(R.id.tvOpen);

        titleView.setText(permissionStatement.title + getString(R.string.base_tips_use));
        descView.setText(permissionStatement.description);
        // The open action on the banner is hidden for this statement.
        textClick.setVisibility(View.GONE);

        if (statementView.getHeight() > 0) {
            // Any earlier scheduled check is cancelled so only the latest decides whether the
            // banner shows.
            statementHandler.removeCallbacksAndMessages(null);
            statementHandler.postDelayed(new HideStatementTask(this), 200L);
        } else {
            statementView.setVisibility(View.INVISIBLE);
            statementView.getViewTreeObserver().addOnGlobalLayoutListener(new StatementLayoutListener(this));
        }
    }

    /**
     * Acts only on a live activity: it sets waitingPermissionResult so onResume rechecks, then
     * shows the dialog when the host is a BaseActivity; any other host only gets the flag set.
     */
    public final void showPermissionDenyDialog() {
        Activity topActivity = getActivity();
        if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
            waitingPermissionResult = true;
            AppLogger.info("MaterialPickFragment", "showFilePermissionDenyDialog ", null);
            if (topActivity instanceof BaseActivity) {
                ((BaseActivity) topActivity).showFilePermissionDenyDialog();
            }
        }
    }

    /**
     * In import-add mode the numerator adds the imported paths: 2 picked with 3 imported and a
     * limit of 12 gives 5/12. With nothing picked the clip text is used, otherwise the picture
     * text for type 0 and the video text for any other type, each filled with the limit and that
     * count.
     */
    public final void updateSelectCountText() {
        String countText = (fromImportAdd ? (importedPaths == null ? selectCount : selectCount + importedPaths.size()) : selectCount) + "/" + maxSelectNum;
        if (selectCount == 0) {
            selectTips.setText(String.format(getString(R.string.preview_max_select_clip_num), maxSelectNum, countText));
        } else if (adapter.selectedMediaType == 0) {
            selectTips.setText(String.format(getString(R.string.preview_max_select_picture_num), maxSelectNum, countText));
        } else {
            selectTips.setText(String.format(getString(R.string.preview_max_select_video_num), maxSelectNum, countText));
        }
    }

    /**
     * Result 16 with RESULT_OK carries select_data, a list of picked paths. The adapter's
     * selection is rebuilt to match it, the panel is resized if the selection went from empty to
     * non-empty or back, and the strip is refreshed.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> photoList = (ArrayList<String>) data.getSerializableExtra("select_data");
            boolean lastSelectNull = AppUtils.isEmpty(adapter.selectedPhotos);
            selectCount = photoList == null ? 0 : photoList.size();

            // Rebuild the adapter's selection from the returned paths, searching near the last clicked position first
            MaterialPickAdapter pickAdapter = adapter;
            HashMap selectInfoMap = pickAdapter.selectedMap;
            selectInfoMap.clear();
            pickAdapter.selectedCount = photoList.size();
            pickAdapter.selectionOrder = photoList.size();
            ArrayList<Photo> selectedList = pickAdapter.selectedPhotos;
            selectedList.clear();
            HashMap selectIndexMap = pickAdapter.orderMap;
            selectIndexMap.clear();
            // Paths are looked up in a window of up to 200 grid items starting 100 before the last
            // clicked cell: lastClickedPosition 350 searches 250 to 449 first. Every photo scanned
            // is kept in pathMap, so a later path that was already passed over costs no new scan.
            int startPos = Math.max(0, lastClickedPosition - 100);
            LinkedHashMap<String, Photo> pathMap = new LinkedHashMap<>();
            for (int i = 0; i < photoList.size(); i++) {
                String path = photoList.get(i);
                if (pathMap.get(path) == null) {
                    // The forward scan runs from startPos to the window's end and stops at the
                    // match; past the end, a backward scan runs from startPos - 1 down to 0. Items
                    // after the window are never searched, so a path found neither way is left out
                    // of the selection.
                    int end = Math.min(startPos + 200, pickAdapter.photos.size());
                    int pos = startPos;
                    while (true) {
                        if (pos >= end) {
                            AppLogger.warn("MaterialPickAdapter", "path not find = " + path, null);
                            for (int back = startPos - 1; back >= 0; back--) {
                                Photo photo = pickAdapter.photos.get(back);
                                pathMap.put(photo.path, photo);
                                if (path.equals(photo.path)) {
                                    break;
                                }
                            }
                            break;
                        }
                        Photo photo = pickAdapter.photos.get(pos);
                        pathMap.put(photo.path, photo);
                        if (path.equals(photo.path)) {
                            break;
                        }
                        pos++;
                    }
                }
            }
            AppLogger.debug("MaterialPickAdapter",
                    "updateSelectIndex map.size:" + pathMap.size() + ", startPos = " + startPos + ",mPhotoList.size = "
                    + pickAdapter.photos.size());
            // The selection is rebuilt in the returned order, and order indexes count only paths
            // that were found, so a missing path shifts the ones after it down by one.
            int index = 0;
            for (int i = 0; i < photoList.size(); i++) {
                Photo photo = pathMap.get(photoList.get(i));
                if (photo != null) {
                    selectedList.add(photo);
                    MaterialPickAdapter.SelectedItem selectInfo = new MaterialPickAdapter.SelectedItem();
                    String path = selectInfo.path = photo.path;
                    selectInfo.order = index;
                    selectIndexMap.put(path, index);
                    index++;
                    selectInfoMap.put(photo.path, selectInfo);
                }
            }
            // The counts are overwritten with the found total, replacing the list size set above
            // before the search.
            selectCount = index;
            pickAdapter.selectedCount = index;
            pickAdapter.selectionOrder = index;
            // Every grid cell is rebound with payload 1 so it shows its new pick state.
            pickAdapter.notifyItemRangeChanged(0, pickAdapter.photos.size(), Integer.valueOf(1));

            ArrayList<Photo> nowSelected = adapter.selectedPhotos;
            boolean nowSelectNull = AppUtils.isEmpty(nowSelected);
            // The media type follows the first pick: -1 with none, 1 for a video, 0 otherwise.
            adapter.selectedMediaType = (AppUtils.isEmpty(nowSelected) ? -1 : nowSelected.get(0).isVideoType() ? 1 : 0);
            updateSelectCountText();
            // Only a switch between empty and non-empty resizes the panel, and it happens at once
            // here rather than through onCountChanged's animation.
            if (nowSelectNull != lastSelectNull) {
                int newPanelHeight;
                int newTextTop;

                if (nowSelectNull) {
                    newPanelHeight = (int) getResources().getDimension(R.dimen.preview_select_panel_height1);
                    newTextTop = (int) getResources().getDimension(R.dimen.preview_pic_tips_mtop1);
                } else {
                    newPanelHeight = (int) getResources().getDimension(R.dimen.preview_select_panel_height2);
                    newTextTop = (int) getResources().getDimension(R.dimen.preview_pic_tips_mtop2);
                }

                ViewGroup.LayoutParams params = selectPanel.getLayoutParams();
                params.height = newPanelHeight;
                selectPanel.requestLayout();

                ViewGroup.LayoutParams textParams = selectTips.getLayoutParams();
                if (textParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) textParams).topMargin = newTextTop;
                    selectTips.requestLayout();
                }
            }
            // The strip shares the rebuilt list, so a full refresh shows it.
            selectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tears down the banner, drops queued album results from mainHandler and marks the shared
     * loader as no longer loading.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (memberBanner != null) {
            memberBanner.destroy();
        }
        mainHandler.removeCallbacksAndMessages(null);
        AlbumLoader.getInstance(fromImportAdd).loading = false;
    }

    /**
     * After the deny dialog, a permission granted while the fragment was away is seen here and
     * starts the load. Outside import-add, the static import mode is reset to -1 on every resume.
     * memberBanner must already exist from onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (waitingPermissionResult) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                boolean hasPermission;
                if (Build.VERSION.SDK_INT >= 33) {
                    hasPermission = PermissionUtils.hasPermissions(activity, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
                } else {
                    hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }

                if (hasPermission) {
                    waitingPermissionResult = false;
                    loadData();
                }
            }
        }
        if (!fromImportAdd) {
            ImportModeState.setMode(-1);
        }
        memberBanner.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        memberBanner.reset();
    }

    /**
     * Request 19 ends the pending state, loads albums when the first result is granted, shows the
     * deny dialog otherwise or when there are no results, and hides the statement banner either
     * way.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 19) {
            permissionPending = false;
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDenyDialog();
            } else {
                loadData();
            }
            View statementView = this.statementView;
            if (statementView != null) {
                statementView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs the adapter, viewModel and buttons from initView to be set already. It creates the
     * membership banner and wires the adapter listener, the result observer, the three buttons and
     * the LiveDataBus channels shared with ImportPreviewFragment.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        memberBanner = new MembershipBannerController(new FragmentHost(this),
                MembershipBannerController.Placement.PHOTO_IMPORT, view.findViewById(R.id.layoutMemberBanner));

        // onCountChanged compares the new count with selectCount before overwriting it: a change
        // from 0 to more expands the panel and a change back to 0 shrinks it, both over 240 ms
        // with the same easing.
        adapter.listener = new MaterialPickAdapter.OnSelectListener() {
            @Override
            public void onItemClick(int position) {
                handleItemClick(MaterialPickFragment.this, position);
            }

            @Override
            public void onCountChanged(int count) {
                Resources resources = getResources();
                if (count > 0 && selectCount == 0) {
                    AppLogger.info("MaterialPickFragment", "expandSelectPanel", null);
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                    animator.setInterpolator(new FastOutLinearInInterpolator());
                    animator.setDuration(240);
                    int panelHeight1 = (int) getResources().getDimension(R.dimen.preview_select_panel_height1);
                    int panelHeight2 = (int) getResources().getDimension(R.dimen.preview_select_panel_height2);
                    int tipsMargin1 = (int) getResources().getDimension(R.dimen.preview_pic_tips_mtop1);
                    int tipsMargin2 = (int) getResources().getDimension(R.dimen.preview_pic_tips_mtop2);
                    animator.addUpdateListener(new ExpandPanelListener(MaterialPickFragment.this, panelHeight1, panelHeight2, tipsMargin1, tipsMargin2));
                    animator.start();
                } else if (count == 0 && selectCount > 0) {
                    AppLogger.info("MaterialPickFragment", "shrinkSelectPanel", null);
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                    animator.setInterpolator(new FastOutLinearInInterpolator());
                    animator.setDuration(240);
                    int panelHeight2 = (int) getResources().getDimension(R.dimen.preview_select_panel_height2);
                    int panelHeight1 = (int) getResources().getDimension(R.dimen.preview_select_panel_height1);
                    int tipsMargin2 = (int) getResources().getDimension(R.dimen.preview_pic_tips_mtop2);
                    int tipsMargin1 = (int) getResources().getDimension(R.dimen.preview_pic_tips_mtop1);
                    animator.addUpdateListener(new ShrinkPanelListener(MaterialPickFragment.this, panelHeight2, panelHeight1, tipsMargin2, tipsMargin1));
                    animator.start();
                }
                // Updated only after the comparison above, which needs the old value.
                MaterialPickFragment.this.selectCount = count;
                selectAdapter.notifyDataSetChanged();
                updateSelectCountText();

                // 自动滚动到最后一项
                if (count > 6 && selectLayoutManager != null) {
                    int firstVisible = selectLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastPosition = count - 1;

                    // 如果最后一项不在可见范围内，则滚动到最后一项
                    if (firstVisible < lastPosition) {
                        selectListView.smoothScrollToPosition(lastPosition);
                    }
                }
            }
        };

        // 观察图片列表变化
        viewModel.photosLiveData.observe(getViewLifecycleOwner(), result -> {
            // Any result ends the pick: queued album work is cancelled and the host activity
            // finishes with RESULT_OK and the list under key_pick_bean.
            List list = (List) result;
            mainHandler.removeCallbacksAndMessages(null);
            Activity activity = getActivity();
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("key_pick_bean", new ArrayList<>(list));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            AppLogger.trackEvent("import_Page_finish");
        });

        // Dismisses the parent pick dialog unless that dialog sits inside a
        // FilterSampleDialogFragment, and in both cases tells the dialog's listener that it was
        // hidden.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AppLogger.trackEvent("import_Page_back");
                Fragment fragment = MaterialPickFragment.this.getParentFragment();
                if (fragment instanceof MaterialPickDialogFragment) {
                    MaterialPickDialogFragment dialogFragment = (MaterialPickDialogFragment) fragment;
                    if (!(dialogFragment.getParentFragment() instanceof FilterSampleDialogFragment)) {
                        dialogFragment.dismissAllowingStateLoss();
                    }
                    MaterialPickDialogFragment.PickStateListener listener = dialogFragment.listener;
                    if (listener != null) {
                        listener.onHidden();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Each early return still calls trackViewOnClick, as the normal path does.
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (!isAdded()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Back removes the inline preview found under IMPORT_TAG and shows the grid, the
                // tabs and the close button again.
                Fragment fragment = getChildFragmentManager().findFragmentByTag("IMPORT_TAG");
                if (fragment instanceof ImportPreviewFragment) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }

                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                previewList.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        LiveDataBus liveDataBus = LiveDataBus.Holder.INSTANCE;
        // A fling-down in the preview acts the same as pressing back.
        liveDataBus.getChannel("import_fling_down").observe(getViewLifecycleOwner(), isFling -> {
            backButton.performClick();
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Ignores rapid repeats and does nothing with an empty selection.
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                ArrayList<Photo> selectPhotos = adapter.selectedPhotos;
                if (AppUtils.isEmpty(selectPhotos)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                // There are three outcomes: import-add appends the picks to the open edit
                // activity, feedback mode posts them on key_select_media, and otherwise
                // ImportEditActivityV2 is started with them. The parent dialog is then closed as
                // on close, and the confirm event is tracked.
                if (fromImportAdd) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ImportEditActivity) {
                        ImportEditActivity editActivity = (ImportEditActivity) activity;
                        if (selectPhotos != null) {
                            AppLogger.info("ImportEditActivity", "onActivityResult size = " + selectPhotos.size(), null);
                            ArrayList<String> paths = new ArrayList<>();
                            for (Photo photo : selectPhotos) {
                                // Each pick is added to the activity's photos and gets a copy of
                                // the current effect in the preview map, or a null entry when no
                                // effect is set.
                                editActivity.mAllPhotos.add(photo);
                                paths.add(photo.path);
                                MediaEffectInfo effectInfo = editActivity.mCurrMediaEffectInfo;
                                HashMap effectMap = editActivity.mPreviewMap;
                                if (effectInfo == null) {
                                    effectMap.put(photo.path, null);
                                    continue;
                                }
                                effectMap.put(photo.path, effectInfo.copyTheme(null));
                            }
                            editActivity.mCoverAdapter.refreshData();
                            EffectExecutor preloader = editActivity.coverController;
                            // Effects for the new paths are prepared on the executor only when it
                            // already holds media paths.
                            if (preloader.mediaPaths != null) {
                                ExecutorService service = preloader.getExecutor();
                                EffectExecutorTask preloadTask = new EffectExecutorTask(preloader, paths);
                                ((ThreadPoolExecutor) service).execute(preloadTask);
                            }
                            // The last added item becomes current: the cover list scrolls to it
                            // and the selected cover moves there, refreshing the new position and
                            // the old one, the old only while it is still in range.
                            int lastIndex = editActivity.mCurrentPosition = editActivity.mAllPhotos.size() - 1;
                            editActivity.coverRecycler.scrollToPosition(editActivity.mCoverAdapter.toAdapterPosition(lastIndex));
                            ImportEditCoverAdapter coverAdapter = editActivity.mCoverAdapter;
                            int newPosition = coverAdapter.toAdapterPosition(editActivity.mCurrentPosition);
                            int oldPosition = coverAdapter.selectedPosition;
                            if (oldPosition != newPosition) {
                                coverAdapter.selectedPosition = newPosition;
                                coverAdapter.notifyItemChanged(newPosition);
                            }
                            if (oldPosition < coverAdapter.items.size()) {
                                coverAdapter.notifyItemChanged(oldPosition);
                            }
                            editActivity.handleMediaChanged(editActivity.mCurrentPosition);
                        }
                    } else if (activity instanceof ImportEditActivityV2) {
                        ImportEditActivityV2 activityV2 = (ImportEditActivityV2) activity;
                        if (selectPhotos != null) {
                            AppLogger.info("ImportEditActivityV2", "onActivityResult size = " + selectPhotos.size(), null);
                            ArrayList<String> paths = new ArrayList<>();
                            for (Photo photo : selectPhotos) {
                                // Each pick is appended, set up by initMediaInfo, given a default
                                // record, and given a history page whose undo stack starts with a
                                // copy of its stored effect, or null when there is none.
                                activityV2.photos.add(photo);
                                // A picked live photo is opened as one before originType records its type.
                                activityV2.initMediaInfo(photo);
                                photo.originType = photo.type;
                                paths.add(photo.path);
                                activityV2.addDefaultRecord(photo);
                                MediaEffectInfo info = (MediaEffectInfo) activityV2.effectInfoMap.get(photo.path);
                                MediaEffectInfo infoCopy = info == null ? null : info.copy();
                                EditHistory editHistory = activityV2.cacheHelper;
                                EditHistory.EditHistoryEntry step = new EditHistory.EditHistoryEntry(0, infoCopy);
                                EditHistory.PageHistory record = new EditHistory.PageHistory();
                                record.undoStack.push(step);
                                editHistory.pages.add(record);
                            }
                            activityV2.coverAdapter.refreshData();
                            EffectExecutor preloader = activityV2.effectExecutor;
                            if (preloader.mediaPaths != null) {
                                ExecutorService service = preloader.getExecutor();
                                EffectExecutorTask preloadTask = new EffectExecutorTask(preloader, paths);
                                ((ThreadPoolExecutor) service).execute(preloadTask);
                            }
                            // As in the other edit activity, the last added item becomes current
                            // and the selected cover moves to it, with both positions refreshed.
                            int lastIndex = activityV2.currentIndex = activityV2.photos.size() - 1;
                            ImportEditCoverAdapter coverAdapter = activityV2.coverAdapter;
                            int newPosition = coverAdapter.toAdapterPosition(lastIndex);
                            int oldPosition = coverAdapter.selectedPosition;
                            if (oldPosition != newPosition) {
                                coverAdapter.selectedPosition = newPosition;
                                coverAdapter.notifyItemChanged(newPosition);
                            }
                            if (oldPosition < coverAdapter.items.size()) {
                                coverAdapter.notifyItemChanged(oldPosition);
                            }
                            activityV2.coverList2.post(new EditActionRunnable(activityV2, 2));
                            RecyclerView coverList = activityV2.coverList2;
                            if (coverList != null) {
                                coverList.invalidateItemDecorations();
                            }
                            activityV2.handleMediaChanged(activityV2.currentIndex);
                            boolean enabled = activityV2.glView.pictureMode;
                            activityV2.onThumbnailClick(activityV2.getCurrentPhoto(), enabled);
                            // When the import edit dialog is open, it is synced to the new current
                            // item's filter, effect values and tab lock; without fitting configs
                            // it returns to its first tab.
                            PhotoEditDialogFragment editDialog = activityV2.photoEditDialog;
                            if (editDialog instanceof ImportPhotoEditDialogFragment) {
                                ImportPhotoEditDialogFragment importDialog = (ImportPhotoEditDialogFragment) editDialog;
                                MediaEffectInfo currentEffect = activityV2.currentEffectInfo;
                                ThemeEntity themeEntity;
                                if (currentEffect != null) {
                                    themeEntity = currentEffect.mThemeEntity;
                                } else {
                                    themeEntity = null;
                                }
                                importDialog.updateFilterSelection(themeEntity, themeEntity != null ? themeEntity.getKey() : null);
                                activityV2.photoEditDialog.applyEffectInfo(activityV2.currentEffectInfo);
                                MediaEffectInfo effect = activityV2.currentEffectInfo;
                                boolean hasTransition = effect != null && effect.getVideoTransitionKey() != null;
                                // The tabs are locked only when the current effect has a video
                                // transition and forceSyncFlag is off.
                                importDialog.updateTabLockState(!activityV2.forceSyncFlag && hasTransition);
                                MediaEffectInfo effect2 = activityV2.currentEffectInfo;
                                Map<String, FittingConfig> fittingConfigMap;
                                if (effect2 == null || (fittingConfigMap = effect2.mFittingConfigMap) == null
                                        || fittingConfigMap.isEmpty()) {
                                    PhotoEditDialogFragment dialog = activityV2.photoEditDialog;
                                    dialog.selectedTab = 0;
                                    dialog.viewPager.setCurrentItem(0, false);
                                    dialog.updateDeletePadding();
                                }
                            }
                        }
                    }
                } else if (fromFeedBack) {
                    // setValue, not postValue, so observers on the main thread get the list during
                    // this click.
                    LiveDataBus.Holder.INSTANCE.getChannel("key_select_media").setValue(selectPhotos);
                } else {
                    ComponentActivity componentActivity = getActivity();
                    if (componentActivity == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), ImportEditActivityV2.class);
                    intent.putParcelableArrayListExtra("mediaList", selectPhotos);

                    // The caller id comes from CustomMaterialPickFragment's callerId2 first, then
                    // callerId. With neither and source 1, a host that is not a
                    // PreviewFragmentActivity gets community_filter_detail; with none at all, no
                    // caller_id extra is sent.
                    String TAG;
                    if (MaterialPickFragment.this instanceof PhotoSelectionActivity.CustomMaterialPickFragment) {
                        TAG = ((PhotoSelectionActivity.CustomMaterialPickFragment) MaterialPickFragment.this).callerId2;
                    } else {
                        TAG = null;
                    }

                    if (TAG == null) {
                        TAG = callerId;
                    }
                    if (TAG == null && source == 1) {
                        Activity activity = getActivity();
                        if (activity != null && !(activity instanceof PreviewFragmentActivity)) {
                            TAG = "community_filter_detail";
                        }
                    }
                    if (TAG != null) {
                        intent.putExtra("caller_id", TAG);
                    }
                    intent.putExtra("key_target_filter", targetFilter == null ? "" : targetFilter);
                    intent.putExtra("tab_position", tabPosition);
                    // Started from the activity, so the result for request 8195 goes to the
                    // activity, not to this fragment.
                    componentActivity.startActivityForResult(intent, 8195);
                }
                Fragment fragment = MaterialPickFragment.this.getParentFragment();
                if (fragment instanceof MaterialPickDialogFragment) {
                    MaterialPickDialogFragment dialogFragment = (MaterialPickDialogFragment) fragment;
                    if (!(dialogFragment.getParentFragment() instanceof FilterSampleDialogFragment)) {
                        dialogFragment.dismissAllowingStateLoss();
                    }
                    MaterialPickDialogFragment.PickStateListener listener = dialogFragment.listener;
                    if (listener != null) {
                        listener.onHidden();
                    }
                }

                // phototype is video if any pick is a video; otherwise it is live if any pick is a
                // live photo, else photo. photonum is the number of picks.
                Map<String, Object> properties = new HashMap<>(2);
                ArrayList<Photo> selectPhotos2 = adapter.selectedPhotos;
                int length = selectPhotos2 != null ? selectPhotos2.size() : 0;
                String str = "photo";

                if (selectPhotos2 != null) {
                    for (Photo media : selectPhotos2) {
                        if (media.isVideoType()) {
                            str = "video";
                            break;
                        }
                        if (media.isLivePhoto()) {
                            str = "live";
                        }
                    }
                }
                properties.put("phototype", str);
                properties.put("photonum", length);
                AppLogger.trackEventWithProps("import_Page_confirm_click", properties);


                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Scrolls the grid only when the position lies outside the visible range, is not negative
        // and is below the adapter's item count; a scroll failure is logged and ignored.
        liveDataBus.getChannel("scroll_to_preview_position_import").observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object value) {
                Integer position = (Integer) value;
                if (position != null && previewList != null) {
                    int targetPosition = position;
                    androidx.paging.AppHelpers.logInfo("debounceScrollToPosition position = ", targetPosition, "MaterialPickFragment", null);
                    int first = gridLayoutManager.findFirstVisibleItemPosition();
                    int last = gridLayoutManager.findLastVisibleItemPosition();

                    if ((targetPosition < first || targetPosition > last) && targetPosition >= 0) {
                        try {
                            if (targetPosition < adapter.getItemCount()) {
                                gridLayoutManager.scrollToPosition(targetPosition);
                                AppLogger.info("MaterialPickFragment", "Scrolled to position: " + targetPosition, null);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(e, new StringBuilder("Error scrolling to position: "), "MaterialPickFragment", null);
                        }
                    }
                }
            }
        });

        // Requests for a cell's bounds go through PositionObserver to handlePositionRequest.
        liveDataBus.getChannel("get_item_position_info_import").observe(getViewLifecycleOwner(), new PositionObserver(this));

        // Copied here, after initView has settled maxSelectNum from the arguments.
        adapter.maxSelect = maxSelectNum;
        getResources();
    }

    /**
     * A tap on a cell of the current album opens an ImportPreviewFragment in layoutPreview and
     * hides the grid, tabs and close button. The preview gets the album name, the pick mode, the
     * clicked path, the limit, the slots left, the picked paths and the cell's bounds. A tap is
     * refused with a toast when its type differs from the picked type: mode -1 takes either, 0
     * only pictures, 1 only videos.
     */
    public static void handleItemClick(final MaterialPickFragment fragment, int position) {
        AlbumEntry albumEntry = fragment.albums.get(fragment.currentAlbumIndex);
        ArrayList<Photo> itemList = albumEntry.photos;
        Photo item = itemList.get(position);
        int selectedMediaType = fragment.adapter.selectedMediaType;
        boolean isVideoType = item.isVideoType();
        if (selectedMediaType == -1 || (isVideoType ? 1 : 0) == selectedMediaType) {
            String albumPosition = albumEntry.albumName;
            // An album without a name cannot be opened and shows an error toast instead.
            if (TextUtils.isEmpty(albumPosition)) {
                ToastUtils.show(fragment.getString(R.string.preview_tips_app_take_picture_error), Toast.LENGTH_LONG);
            } else {
                fragment.closeButton.setVisibility(View.GONE);
                fragment.backButton.setVisibility(View.VISIBLE);
                fragment.previewList.setVisibility(View.GONE);
                fragment.tabLayout.setVisibility(View.GONE);

                String clickPath = item.path;
                int maxClipNum = fragment.maxSelectNum;
                // remainSelectNum ignores imported paths: a limit of 12 with 4 picked leaves 8.
                int remainSelectNum = maxClipNum - fragment.adapter.selectedPhotos.size();
                ArrayList<String> serializable = new ArrayList<>();
                for (Photo selected : fragment.adapter.selectedPhotos) {
                    serializable.add(selected.path);
                }
                ArrayList<String> importMediaList = fragment.importMediaList;
                boolean fromImportAdd = fragment.fromImportAdd;
                boolean fromFeedBack = fragment.fromFeedBack;

                ImportPreviewFragment importPreviewFragment = new ImportPreviewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("album_position", albumPosition);
                bundle.putInt("pick_mode", selectedMediaType);
                bundle.putString("enter_item_path", clickPath);
                bundle.putInt("key_clip_max_num", maxClipNum);
                bundle.putInt("remain_select_num", remainSelectNum);
                bundle.putSerializable("select_data", serializable);
                bundle.putSerializable("import_media_list", importMediaList);
                bundle.putBoolean("from_import_add", fromImportAdd);
                bundle.putBoolean("key_from_feed_back", fromFeedBack);

                importPreviewFragment.setArguments(bundle);

                // Bounds are set only when the cell has a holder; otherwise the preview's fields
                // keep their initial values.
                RecyclerView.ViewHolder viewHolder = fragment.previewList.findViewHolderForAdapterPosition(position);

                if (viewHolder != null) {
                    View itemView = viewHolder.itemView;

                    int[] location = new int[2];
                    itemView.getLocationOnScreen(location);

                    int[] contentLocation = new int[2];
                    fragment.mContentView.getLocationOnScreen(contentLocation);

                    importPreviewFragment.imageX = location[0];
                    // y is made relative to mContentView, as in handlePositionRequest.
                    importPreviewFragment.imageY = location[1] - contentLocation[1];
                    importPreviewFragment.imageWidth = itemView.getWidth();
                    importPreviewFragment.imageHeight = itemView.getHeight();
                }

                importPreviewFragment.pickCallback = new PickFragmentHolder(fragment);

                // The IMPORT_TAG tag is how the back button and the strip's click listener find
                // this preview later.
                fragment.getChildFragmentManager().beginTransaction().replace(R.id.layoutPreview, importPreviewFragment, "IMPORT_TAG").commitAllowingStateLoss();
                fragment.scrollIndicator.setVisibility(View.GONE);

                // Remembered so that onActivityResult can centre its path search window here.
                fragment.lastClickedPosition = position;
            }
        } else if (selectedMediaType == 0) {
            ToastUtils.show(AppUtils.getApp().getString(R.string.preview_tips_select1), Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(AppUtils.getApp().getString(R.string.preview_tips_select2), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Adds one custom tab per album from tabStartIndex on, labelled with the album name; earlier
     * tabs are kept. Adding the first tab to an empty TabLayout selects it, which calls
     * AlbumTabSelectedListener.
     */
    public static void addAlbumTabs(MaterialPickFragment fragment) {
        LayoutInflater layoutInflater = fragment.getLayoutInflater();
        for (int i = fragment.tabStartIndex; i < fragment.albums.size(); i++) {
            AlbumEntry albumEntry = fragment.albums.get(i);
            View tabView = layoutInflater.inflate(R.layout.preview_layout_media_type_item, fragment.tabLayout, false);
            TabLayout.Tab newTab = fragment.tabLayout.newTab();
            TextView textView = (TextView) tabView.findViewById(R.id.tvType);
            newTab.setCustomView(tabView);
            textView.setText(albumEntry.albumName);
            fragment.tabLayout.addTab(newTab);
        }
    }

    /** Retries a position request that found no bound cell yet. */
    public static final class PositionRetryTask implements Runnable {
        public final MaterialPickFragment fragment;
        public final Object value;
        public final int retryCount;

        public PositionRetryTask(MaterialPickFragment fragment, Object value, int retryCount) {
            this.fragment = fragment;
            this.value = value;
            this.retryCount = retryCount;
        }

        @Override
        public void run() {
            // The count only grows here, so handlePositionRequest's limit of 3 ends the chain.
            handlePositionRequest(fragment, value, retryCount + 1);
        }
    }

    /** After the grid scrolled a cell into view, reports that cell's bounds to the preview. */
    public static final class ScrollAfterLayoutTask implements Runnable {
        public final MaterialPickFragment fragment;
        public final int position;

        public ScrollAfterLayoutTask(MaterialPickFragment fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }

        @Override
        public void run() {
            RecyclerView.ViewHolder holder = fragment.previewList.findViewHolderForAdapterPosition(position);
            // Gives up quietly if the cell is still unbound or the root view is gone; unlike a
            // direct request, this one is not retried.
            if (holder == null || fragment.mContentView == null) {
                return;
            }
            int[] location = new int[2];
            holder.itemView.getLocationOnScreen(location);
            int[] contentLocation = new int[2];
            fragment.mContentView.getLocationOnScreen(contentLocation);
            HashMap<String, Integer> positionInfo = new HashMap<>();
            positionInfo.put("x", location[0]);
            positionInfo.put("y", location[1] - contentLocation[1]);
            positionInfo.put("width", holder.itemView.getWidth());
            positionInfo.put("height", holder.itemView.getHeight());
            LiveDataBus.Holder.INSTANCE.getChannel("item_position_info_response_import").postValue(positionInfo);
        }
    }

    /** A tab of the album strip picks the album the grid shows. */
    public static final class AlbumTabSelectedListener implements TabLayout.OnTabSelectedListener {
        public final MaterialPickFragment fragment;

        public AlbumTabSelectedListener(MaterialPickFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int index = tab.getPosition();
            if (index < 0 || index >= fragment.albums.size()) {
                return;
            }
            fragment.currentAlbumIndex = index;
            // The grid switches to the chosen album's photos and returns to the top.
            fragment.adapter.setPhotos(fragment.albums.get(index).photos);
            fragment.adapter.notifyDataSetChanged();
            fragment.previewList.scrollToPosition(0);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    /** The gallery was read (off the main thread): the grid shows its albums, the album of all first. */
    public static final class AlbumLoadCallback implements AlbumLoader.Callback {
        public final MaterialPickFragment fragment;
        public final AlbumLoader loader;

        public AlbumLoadCallback(MaterialPickFragment fragment, AlbumLoader loader) {
            this.fragment = fragment;
            this.loader = loader;
        }

        @Override
        public void onAlbumLoaded(AlbumLoader loader) {
            // The work is posted to mainHandler so the views are touched on the main thread;
            // onDestroy's clearing of that handler drops a late result, and a fragment that is no
            // longer added ignores one.
            fragment.mainHandler.post(() -> {
                albumloader.AlbumItemsResult result = loader.result;
                if (result == null || !fragment.isAdded()) {
                    return;
                }
                fragment.albums.clear();
                fragment.albums.addAll(result.albums);
                addAlbumTabs(fragment);
                // Tabs are added before tabStartIndex moves, so each album index gets a tab only
                // once across reloads.
                fragment.tabStartIndex = fragment.albums.size();
                if (fragment.currentAlbumIndex >= fragment.albums.size()) {
                    fragment.currentAlbumIndex = 0;
                }
                // An empty result shows an empty list instead of indexing into albums.
                fragment.adapter.setPhotos(fragment.albums.isEmpty() ? new ArrayList()
                        : fragment.albums.get(fragment.currentAlbumIndex).photos);
                fragment.adapter.notifyDataSetChanged();
            });
        }
    }

    /** Shows the storage statement while the system prompt still waits, else hides it. */
    public static final class HideStatementTask implements Runnable {
        public final MaterialPickFragment fragment;

        public HideStatementTask(MaterialPickFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.statementView != null) {
                fragment.statementView.setVisibility(fragment.permissionPending ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Once the statement banner is measured, it is shown the way HideStatementTask does. */
    public static final class StatementLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
        public final MaterialPickFragment fragment;

        public StatementLayoutListener(MaterialPickFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onGlobalLayout() {
            View view = fragment.statementView;
            // Layouts before the banner has a height are ignored; the listener removes itself
            // after the first measured one.
            if (view == null || view.getHeight() <= 0) {
                return;
            }
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            fragment.statementHandler.removeCallbacksAndMessages(null);
            fragment.statementHandler.postDelayed(new HideStatementTask(fragment), 200L);
        }
    }

    /** Animates the select panel's height and the tips' top margin from the first pair to the second. */
    public static class ExpandPanelListener implements ValueAnimator.AnimatorUpdateListener {
        public final MaterialPickFragment fragment;
        public final int fromHeight;
        public final int toHeight;
        public final int fromMargin;
        public final int toMargin;

        public ExpandPanelListener(MaterialPickFragment fragment, int fromHeight, int toHeight, int fromMargin, int toMargin) {
            this.fragment = fragment;
            this.fromHeight = fromHeight;
            this.toHeight = toHeight;
            this.fromMargin = fromMargin;
            this.toMargin = toMargin;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams panelParams = fragment.selectPanel.getLayoutParams();
            // Linear between the two values by the eased fraction: from 120 to 200 at 0.5 gives
            // 160, and the cast truncates.
            panelParams.height = (int) (fromHeight + (toHeight - fromHeight) * fraction);
            // setLayoutParams requests a new layout, so each animation frame takes effect.
            fragment.selectPanel.setLayoutParams(panelParams);
            ViewGroup.LayoutParams tipsParams = fragment.selectTips.getLayoutParams();
            if (tipsParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) tipsParams).topMargin = (int) (fromMargin + (toMargin - fromMargin) * fraction);
                fragment.selectTips.setLayoutParams(tipsParams);
            }
        }
    }

    /** The same animation back: the callers pass the pairs the other way round. */
    public static final class ShrinkPanelListener extends ExpandPanelListener {
        public ShrinkPanelListener(MaterialPickFragment fragment, int fromHeight, int toHeight, int fromMargin, int toMargin) {
            super(fragment, fromHeight, toHeight, fromMargin, toMargin);
        }
    }
}
