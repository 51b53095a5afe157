/*
 * Shows a three-column grid of media items from albums loaded by ClipOperateViewModel, with an
 * album filter menu, a select mode for deleting, sharing, saving to the system gallery or
 * publishing pictures, and a bubble asking for media access. initView builds the adapter, the
 * spacing decoration and the click and bus listeners, observes albumsLiveData, and then asks the
 * view model to load. Every later reload (preview returning OK, a delete, an AlbumRefreshEvent)
 * comes back through that same observer, which rebuilds list and mediaList. The selection itself
 * lives in the adapter; updateSelectCount, updateMenuMask and cancelSelection keep the toolbar,
 * the bottom action bar and callback in step with it. Nested static classes hold the listeners and
 * the RxJava and LiveData pieces of the save and publish flows.
 */
package com.renvizo.preview.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.base.activity.BaseActivity;
import com.renvizo.base.dialog.CommonLoadingWithBgDialog;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.global.EntranceManager;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.CustomGuideHelper;
import com.renvizo.preview.LargeImageActivity;
import com.renvizo.preview.PreviewFragmentActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.ClipOverViewAdapter;
import com.renvizo.preview.adapter.TabMenuAdapter;
import com.renvizo.preview.bean.AlbumBean;
import com.renvizo.preview.commercial.FragmentHost;
import com.renvizo.preview.commercial.MembershipBannerController;
import com.renvizo.preview.databinding.PreviewFragmentAppAlbumBinding;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.utils.AlbumGuideHelper;
import com.renvizo.preview.utils.FallbackEntranceData;
import com.renvizo.preview.utils.PublishLauncher;
import com.renvizo.preview.viewholder.ClipOverViewHolder;
import com.renvizo.preview.viewmodel.ClipOperateViewModel;
import com.sensetime.login.KLoginUtils;

import dialog.TipDialog;
import event.AlbumRefreshEvent;
import io.reactivex.Single;
import logger.AppLogger;
import permission.PermissionStatement;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * initView treats an AddMediaAppAlbumFragment instance as the add page: it preselects the paths
 * passed in by the activity and hides the add tile.
 */
public class AppAlumFragment extends BaseFragment {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Assigned in initContentView; every view access in this class goes through it.
     */
    public PreviewFragmentAppAlbumBinding binding;
    /**
     * Obtained in initView; each loadClassifyData call ends in a new delivery to albumsLiveData,
     * which the observer in initView handles.
     */
    public ClipOperateViewModel viewModel;

    /**
     * 是否全选
     */
    public boolean isAll;

    public EditChooseOutClickListener mEditClickListener;

    /**
     * 当前相册
     */
    public AlbumBean curAlbum;
    public SpUtils mNameSpUtils;
    public SpUtils mPackageSpUtils;
    public AlbumGuideHelper mGuideHelper;
    public GridLayoutManager mLayoutManager;
    /**
     * Holds the selection (selectedEntities keyed by path, selectedCount, selectOrder) and the
     * selectMode flag. adjustPosition turns a mediaList index into the position used for
     * RecyclerView calls.
     */
    public ClipOverViewAdapter mAdapter;

    /**
     * 相册列表数据
     */
    public final ArrayList<AlbumBean> list = new ArrayList<>();

    /**
     * Items of the album on screen; passed to the adapter's constructor, and every refill here is
     * followed by a notify call on the adapter.
     */
    public final ArrayList<MediaEntity> mediaList = new ArrayList<>();

    public TabMenuAdapter tabMenuAdapter;

    /**
     * True until the album observer has run once; the first delivery shows the first album, later
     * ones look up the shown album by theme key.
     */
    public boolean firstLoad = true;

    /**
     * Optional host listener for the empty state and the add button; every call is guarded by a
     * null check.
     */
    public Callback callback;
    /**
     * Set while saveSelected's save runs and cleared by SaveLoadingObserver; while set, further
     * save taps are ignored.
     */
    public boolean saving;
    /**
     * Set by startSelectMode and cleared by cancelSelection; when set, publish leaves select mode
     * before launching.
     */
    public boolean pendingPublish;

    public int fromPosition;
    /**
     * Holds the selected count from the previous updateMenuMask call, so the action bar animates
     * only when the count moves between zero and nonzero.
     */
    public int lastScrollState;
    /**
     * From the "select_take_mode" argument, -1 when absent; passed to every loadClassifyData call.
     */
    public int selectTakeMode = -1;
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Top gap for every grid cell, 8dp converted to px in initView and read by the item
     * decoration.
     */
    public int itemOffsetTop;
    /**
     * Stays -1 only without an arguments bundle; with a bundle but no "from" key, getInt gives 0.
     */
    public int fromSource = -1;
    /**
     * Start of the current visible period, reset in initView and when the fragment is shown again;
     * onHiddenChanged logs the elapsed milliseconds.
     */
    public long pageEnterTime;

    public String activityId = "";
    /**
     * While true, onResume and onPause leave EventBus registration and the sticky-event check
     * alone.
     */
    public boolean isPaused = false;

    /**
     * cancelSelection sets it false so that the next album delivery skips updateButtonState once;
     * the observer then sets it back to true.
     */
    public boolean skipSelectUpdate = true;
    /** The membership banner over the album list (its album-list placement). */
    public MembershipBannerController memberBanner;

    @Override
    public final int getContentView() {
        // -1 stands for no layout id; initContentView inflates the layout itself.
        return -1;
    }

    @Override
    public final View initContentView(ViewGroup parent) {
        // attachToRoot is false: parent only supplies layout params and the view is returned
        // unattached.
        View content = getLayoutInflater().inflate(R.layout.preview_fragment_app_album, parent, false);
        binding = PreviewFragmentAppAlbumBinding.bind(content);
        return content;
    }

    @Override
    public final void initData() {
        super.initData();
        // Without arguments, selectTakeMode and fromSource keep -1 and activityId keeps "".
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectTakeMode = bundle.getInt("select_take_mode", -1);
            // No default given here, so a missing "from" key yields 0, not -1.
            fromSource = bundle.getInt("from");
            activityId = bundle.getString("activity_id", "");
        }
    }

    /**
     * Sets up in this order: preferences and guide helper, view model, grid, adapter and its
     * listener, description span, spacing decoration, album observer, click and bus listeners, the
     * permission bubble, optional manage mode, and last the first loadClassifyData.
     */
    @Override
    public void initView(View v, LayoutInflater inflater) {
        mNameSpUtils = SPGlobal.getNameSPUtils();
        mPackageSpUtils = SPGlobal.getPackageSPUtils();
        Context context = getContext();
        mGuideHelper = new AlbumGuideHelper(getActivity(), mPackageSpUtils);
        viewModel = getViewModel(ClipOperateViewModel.class);
        // Span count 3, matched by position % 3 in the decoration and 3 * columnWidth in the
        // spacing math below.
        mLayoutManager = new GridLayoutManager(context, 3);
        binding.recyclerView.setLayoutManager(mLayoutManager);

        binding.ivDeleteLeft.setVisibility(View.VISIBLE);
        binding.viewlineLeft.setVisibility(View.VISIBLE);
        binding.ivShare.setVisibility(View.VISIBLE);
        // INVISIBLE keeps ivDelete's space in the layout while ivDeleteLeft is the visible delete
        // button; both get the same DeleteClickListener later.
        binding.ivDelete.setVisibility(View.INVISIBLE);

        // 界面初始化时根据灰度开关初始化社区按钮显示
        if (GraySwitch.getEnableCommunity()) {
            binding.tvPublish.setVisibility(View.VISIBLE);
            binding.ivSave.setVisibility(View.GONE);
        } else {
            // 当开关未打开时，分享社区功能时默认禁用UI态
            binding.tvPublish.setVisibility(View.GONE);
            binding.ivSave.setVisibility(View.VISIBLE);
        }

        mAdapter = new ClipOverViewAdapter(context, mediaList);

        // 如果是添加页面，并且传入了列表，则设置选中的文件列表
        boolean isAddPage = this instanceof AddMediaAppAlbumFragment;
        if (isAddPage) {
            Activity activity = getActivity();
            if (activity != null) {
                // Only an ArrayList is accepted, cast unchecked to a list of path strings; any
                // other extra leaves the adapter with no preselection.
                Serializable listExtra = activity.getIntent().getSerializableExtra("original_select_list");
                if (listExtra instanceof ArrayList) {
                    ArrayList<String> enterList = (ArrayList<String>) listExtra;
                    AppLogger.logInfo("AppAlumFragment", "enterList = " + enterList, null);
                    mAdapter.setSelectedPaths(enterList);
                }
            }
        }

        // Every grid event from the adapter comes through this listener: taps open the preview,
        // selection changes update the count text, action bar and publish alpha, long press enters
        // select mode, and the add tile drives the guide and the import.
        mAdapter.actionListener = new ClipOverViewAdapter.ClipActionListener() {
            @Override
            public void onItemClick(int position, View view) {
                openPreview(position);
            }

            @Override
            public void onSelectCountChanged(int num) {
                // Count text first, then the action bar slide, which reads lastScrollState from
                // the previous call.
                updateSelectCount(num);
                updateMenuMask(num);

                LinkedHashMap<String, MediaEntity> selectedEntities = mAdapter.selectedEntities;
                // 检查所有已选择项是否包含非图片文件
                boolean hasSelectNonPicture = false;
                for (Map.Entry<String, MediaEntity> item : selectedEntities.entrySet()) {
                    MediaEntity entity = item.getValue();
                    // A null entry is not counted as a non-picture.
                    boolean pictureOrVideo = entity != null && !entity.isPicture();
                    if (pictureOrVideo) {
                        hasSelectNonPicture = true;
                        break;
                    }
                }

                String TAG = "AppAlumFragment";
                AppLogger.logInfo(TAG, "onSelectNumChanged hasSelectNonPicture = " + hasSelectNonPicture + ",num = " + num, null);

                // 页面态: 所有选中项均为图片 && 选中数量<=16，社区入口启用态可用；否则社区入口禁用态
                if (!hasSelectNonPicture && num <= 16) {
                    // Alpha only dims the button; publish repeats the same checks and shows a
                    // toast, so 17 selected pictures give alpha 0.5 here and the max-size toast on
                    // tap.
                    binding.tvPublish.setAlpha(1f);
                } else {
                    binding.tvPublish.setAlpha(0.5f);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // Acts only outside select mode; startSelectMode returns early with a toast when
                // mediaList is empty.
                if (!mAdapter.selectMode) {
                    startSelectMode();
                    // 选中长按的那一项
                    ClipOverViewAdapter adapter = mAdapter;
                    if (position >= 0) {
                        List<MediaEntity> dataList = adapter.entities;
                        if (position < dataList.size()) {
                            MediaEntity entity = dataList.get(position);
                            // Does by hand what a selection tap does: store the entity under its
                            // path, raise selectedCount, record that count as its order, redraw
                            // the cell with payload 1 and report the count. An already selected
                            // path is skipped so the count is not raised twice.
                            if (adapter.selectedEntities.get(entity.getPath()) == null) {
                                adapter.selectedEntities.put(entity.getPath(), entity);
                                adapter.selectedCount++;
                                adapter.selectOrder.put(entity.getPath(), adapter.selectedCount);
                                // position is a mediaList index; adjustPosition gives the adapter
                                // position to redraw.
                                adapter.notifyItemChanged(adapter.adjustPosition(position), 1);
                                ClipOverViewAdapter.ClipActionListener actionListener = adapter.actionListener;
                                if (actionListener != null) {
                                    // Goes back through this same listener, so
                                    // onSelectCountChanged runs; a first long press reports 1 and
                                    // the action bar slides in.
                                    actionListener.onSelectCountChanged(adapter.selectedCount);
                                }
                            }
                        }
                    }
                }
            }

            // Shows the first-time guide over the add tile only when the entrance list has at
            // least two entries, the guide flag still reads true, and mediaList is empty.
            @Override
            public void onAddItemShown(View addItemView) {
                // 检查EntranceManager是否已拉取到数据
                List list = EntranceManager.getEntranceList("albums");

                // 检查网络条件，弱网或网络断开时使用本地兜底数据
                FallbackEntranceData fallbackData = FallbackEntranceData.INSTANCE;

                // In fallback mode the local list replaces whatever EntranceManager holds.
                if (fallbackData.shouldUseFallbackData()) {
                    AppLogger.logInfo("AppAlumFragment", "Poor network condition, using fallback data for guide check", null);
                    // 弱网或网络断开时，使用兜底数据
                    list = fallbackData.getFallbackEntranceList();
                }

                // 如果EntranceList为空，拉取数据完成才显示新手引导；为空不显示新手引导
                if (list.isEmpty()) {
                    AppLogger.logInfo("AppAlumFragment", "EntranceList is empty, skip guide.", null);
                    // Fetch only outside fallback mode; this call returns without a guide, and a
                    // later onAddItemShown can find the fetched list.
                    if (!fallbackData.shouldUseFallbackData()) {
                        // 只有在非兜底数据模式下，才调用fetch拉取数据
                        EntranceManager.fetch("albums");
                    }
                    return;
                } else if (list.size() == 1) {
                    // 如果EntranceList只有1个item，不显示新手引导
                    AppLogger.logInfo("AppAlumFragment", "EntranceList size <= 1, skip guide. Size: " + list.size(), null);
                    return;
                } else {
                    AppLogger.logInfo("AppAlumFragment", "EntranceList size > 1, show guide. Size: " + list.size(), null);
                }

                // Default true, so the guide stays eligible until the key is stored as false.
                if (mPackageSpUtils.preferences.getBoolean("first_time_album_guide", true)) {
                    if (AppUtils.isEmpty(mediaList) && addItemView != null) {
                        if (binding != null && getActivity() != null && mGuideHelper != null) {
                            Context ctx = getContext();
                            // Context is taken now so the delayed task does not look it up after a
                            // possible detach.
                            if (ctx == null) return;

                            // 300ms delay; mGuideHelper is checked again inside because onDestroy
                            // sets it to null in the meantime.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (mGuideHelper != null) {
                                    mGuideHelper.showOrNot(ctx, addItemView);
                                }
                            }, 300L);
                        }
                    }
                }
            }

            @Override
            public void onAddClick() {
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                // Without media permission the tap only requests it; the import opens on a later
                // tap once access is granted.
                if (!hasMediaPermission(activity)) {
                    requestMediaPermission(activity);
                    return;
                }
                AppLogger.logEvent("import_Page_entrance_click");
                AppLogger.logEvent("albumPage_import_click");
                // The AI entrance list ("albums") offers the picker among the other entries; it logs
                // albumPage_import_select for the entry chosen.
                com.renvizo.preview.AIFunctionEntranceActivity.start(activity);
            }
        };

        // 当是添加页面(isAddPage)时，不显示添加按钮
        mAdapter.showAddItem = !isAddPage;

        binding.recyclerView.setAdapter(mAdapter);

        // The scroll indicator is bound with a 105dp offset, converted to px.
        binding.scrollIndicator.bindRecyclerView(DensityUtils.dpToPx(getContext(), 105.0F), binding.recyclerView);
        itemOffsetTop = DensityUtils.dip2px(context, 8.0F);
        SpannableStringBuilder str = new SpannableStringBuilder();
        String autoSave = getResources().getString(R.string.common_open_eop_auto_save_desc);
        String cantFind = getResources().getString(R.string.common_open_cant_find2);
        str.append(autoSave);
        // indexOf returns -1 when cantFind is not inside autoSave; setSpan then throws on the
        // negative start and the catch shows autoSave as plain text.
        try {
            int start = autoSave.indexOf(cantFind);
            int end = start + (cantFind.length());
            // Tapping the spanned words calls showAutoSaveTip.
            str.setSpan(new PrivacyLinkSpan(this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.tvDesc.setText(str);
            // A ClickableSpan gets taps only with LinkMovementMethod on the TextView.
            binding.tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Throwable throwable) {
            AppLogger.logError("AppAlumFragment", "setSpan error", throwable);
            binding.tvDesc.setText(autoSave);
        }
        // 列间平均间隔
        Resources resources = getResources();
        int padding = (int) resources.getDimension(R.dimen.common_ui_padding_horizontal2);
        int screenWidth = ScreenUtils2.getScreenWidth();
        float columnWidth = resources.getDimension(R.dimen.preview_item_clip_size2);
        // Space left after side padding and three columns, split into six parts; the cast applies
        // to the difference, then integer division. Example: screen 1080, padding 48, column 300
        // gives 1080 - 96 - 900 = 84, and 84 / 6 = 14.
        int extraSpacePerColumn = (int) (screenWidth - 2 * padding - 3 * columnWidth) / 6;
        binding.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                //获取View的position
                int position = parent.getChildAdapterPosition(view);
                // -1 (no adapter position, for instance a view being removed) gets no offsets.
                if (position < 0) {
                    return;
                }
                super.getItemOffsets(outRect, view, parent, state);
                // Column index 0, 1 or 2; with 14px per part the left offsets are 0, 14 and 28.
                int i = position % 3;

                outRect.left = i * extraSpacePerColumn;
                outRect.top = itemOffsetTop;
            }
        });

        // Runs on the main thread for the first load and for every reload. The first delivery
        // appends all albums and shows the first album's items; later ones replace list and keep
        // showing the album that getThemeKey names.
        viewModel.albumsLiveData.observe(this, albums -> {
            if (firstLoad) {
                list.addAll(albums);

                mediaList.clear();
                // Shows albums.get(0) whatever curAlbum names.
                mediaList.addAll(albums.get(0).mDataList);
                // refreshSelection comes before notifyDataSetChanged, here and in the refill
                // below.
                mAdapter.refreshSelection();

                mAdapter.notifyDataSetChanged();
            } else {
                list.clear();
                list.addAll(albums);

                // "-1" picks the album with mOrder -1, any other key picks the album whose theme
                // key matches, null picks the first album. If nothing matches, subList stays empty
                // and the grid is cleared.
                String selectedThemeKey = getThemeKey();
                List<MediaEntity> subList = new ArrayList<>();

                if ("-1".equals(selectedThemeKey)) {
                    for (AlbumBean bean : list) {
                        if (bean.mOrder == -1) {
                            subList = bean.mDataList;
                            AppLogger.logDebug("AppAlumFragment", "set sublist");
                            break;
                        }
                    }
                } else if (selectedThemeKey != null) {
                    for (AlbumBean bean : list) {
                        if (selectedThemeKey.equals(bean.mThemeEntity.key)) {
                            subList = bean.mDataList;
                            AppLogger.logDebug("AppAlumFragment", "set sublist2");
                            break;
                        }
                    }
                } else {
                    if (albums.size() > 0) {
                        subList = albums.get(0).mDataList;
                    }
                }
                if (AppUtils.isEmpty(subList)) {
                    // The adapter's own entities are cleared as well as mediaList, so the grid
                    // empties.
                    mAdapter.entities.clear();
                    mAdapter.notifyDataSetChanged();
                    mediaList.clear();
                } else {
                    mediaList.clear();
                    mediaList.addAll(subList);
                    mAdapter.refreshSelection();
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Empty state: no items and either no curAlbum or one whose mOrder is -2; the host is
            // told the album is empty.
            if (AppUtils.isEmpty(mediaList) && (curAlbum == null || curAlbum.mOrder == -2)) {
                binding.ivLife.setVisibility(View.VISIBLE);
                binding.tvLife.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onMediaCountInAlbumChanged(true);
                }
            } else {
                binding.ivLife.setVisibility(View.GONE);
                binding.tvLife.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = binding.layoutMenu.getLayoutParams();
                // Twelve or more albums cap the filter menu at 361dp (converted to px); fewer let
                // it wrap its content.
                if (list.size() >= 12) {
                    params.height = DensityUtils.dpToPx(getContext(), 361.0F);
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                if (callback != null) {
                    // Reports empty only when there are no items and at most one album.
                    boolean show = AppUtils.isEmpty(mediaList) && list.size() <= 1;
                    callback.onMediaCountInAlbumChanged(show);
                }
                binding.layoutMenu.setLayoutParams(params);
            }

            firstLoad = false;

            // Skipped once after cancelSelection, which has already called updateButtonState
            // itself.
            if (skipSelectUpdate) {
                updateButtonState();
            }
            skipSelectUpdate = true;
        });


        // Button wiring by what each listener does: ivSave saves to the gallery
        // (CommunityClickListener), ivShare shares (MoreClickListener), tvGoOpen asks for media
        // access (ShareClickListener), ivClosePermission hides the bubble for a week
        // (SaveClickListener).
        binding.ivBack.setOnClickListener(new CancelClickListener(this));
        binding.tvSelectAll.setOnClickListener(new SelectAllClickListener(this));
        FilterClickListener filterClickListener = new FilterClickListener(this);
        binding.ivMore.setOnClickListener(filterClickListener);
        binding.tvAlbum.setOnClickListener(filterClickListener);
        binding.tvManager.setOnClickListener(new ManagerClickListener(this));
        binding.ivCancel.setOnClickListener(new CloseClickListener(this));
        binding.tvPublish.setOnClickListener(new NextClickListener(this));
        DeleteClickListener listener = new DeleteClickListener(this);
        binding.ivDelete.setOnClickListener(listener);
        binding.ivDeleteLeft.setOnClickListener(listener);
        binding.ivShare.setOnClickListener(new MoreClickListener(this));
        binding.ivSave.setOnClickListener(new CommunityClickListener(this));
        binding.tvGoOpen.setOnClickListener(new ShareClickListener(this));
        binding.ivClosePermission.setOnClickListener(new SaveClickListener(this));
        LiveDataBus liveDataBus = LiveDataBus.Holder.INSTANCE;
        // Both channels are observed with this fragment as lifecycle owner; their values are
        // mediaList indexes sent from the viewer.
        liveDataBus.getChannel("scroll_to_preview_position").observe(this, new ScrollToPositionObserver(this));
        liveDataBus.getChannel("get_item_position_info").observe(this, new ItemPositionObserver(this));

        // -1 when the bubble was never closed.
        long timestamp = mPackageSpUtils.preferences.getLong("last_close_bubble_time1", -1L);

        // 如果上次关闭的时间距离当前时间大于 7 天，则允许再次显示气泡
        if (System.currentTimeMillis() - timestamp > 7 * 24 * 60 * 60 * 1000L
                && (!hasMediaPermission(getActivity())
                || !SPGlobal.getNameSPUtils().preferences.getBoolean("key_auto_save_media", true))) {
            // Shown when more than seven days (604,800,000 ms) have passed since the last close
            // and either media access is missing or auto save is off; the -1 default always passes
            // the age test.
            binding.layoutNoMediaPermission.setVisibility(View.VISIBLE);
        }

        Activity activity = getActivity();
        if (activity != null && activity.getIntent().getBooleanExtra("enter_manage_mode", false)) {
            // Unlike startSelectMode, enterSelectMode does not check for an empty list or set
            // pendingPublish.
            enterSelectMode();
        }

        // Loads last, after the observer and all listeners are in place.
        viewModel.loadClassifyData(selectTakeMode);

        AppLogger.logEvent("clipoperate_enter");
        pageEnterTime = System.currentTimeMillis();
    }

    /**
     * Slides layoutDelete by translationY from fromY to toY over 160ms. The view is made visible
     * at the start and INVISIBLE at the end only when toY is nonzero, so sliding to 0 shows the
     * bar and sliding to its height hides it.
     */
    public final void animateTabMenu(int fromY, int toY) {
        ValueAnimator animator = ValueAnimator.ofInt(fromY, toY);
        animator.setInterpolator(new FastOutLinearInInterpolator());
        animator.setDuration(160L);
        animator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            binding.layoutDelete.setTranslationY(value);
        });
        binding.layoutDelete.setVisibility(View.VISIBLE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (toY != 0) {
                    binding.layoutDelete.setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.start();
    }

    /**
     * Outside isPaused, a waiting sticky AlbumRefreshEvent is removed so it is handled once, the
     * fragment registers for live events, and a reload runs only if a sticky event was found. The
     * isRegistered check avoids registering twice, which EventBus rejects.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isPaused) {
            // 处理粘性EventBus事件
            AlbumRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(AlbumRefreshEvent.class);
            if (stickyEvent != null) {
                EventBus.getDefault().removeStickyEvent(stickyEvent);
                AppLogger.logInfo("AppAlumFragment",
                        "onResume 消费 sticky AlbumRefreshEvent，来源: " + stickyEvent.source, null);
            }

            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            if (stickyEvent != null) {
                viewModel.loadClassifyData(selectTakeMode);
            }
        }
        memberBanner.onResume();
    }

    /**
     * Opens the full-screen viewer at a mediaList index with the current theme key. When the cell
     * is on screen, its screen rect goes along for the opening animation; request code 18 makes
     * onActivityResult reload the albums.
     */
    public void openPreview(int position) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        Intent intent = new Intent(activity, PreviewFragmentActivity.class);
        intent.putExtra("preview_position", position);
        intent.putExtra("key_from", 2);
        intent.putExtra("key_theme_id", getThemeKey());
        RecyclerView recyclerView = binding.recyclerView;
        RecyclerView.ViewHolder itemView = recyclerView
                .findViewHolderForAdapterPosition(mAdapter.adjustPosition(position));
        // An off-screen cell has no holder, so the from* extras are left out.
        if (itemView instanceof ClipOverViewHolder) {
            ClipOverViewHolder holder = (ClipOverViewHolder) itemView;
            View contentView = holder.contentView;
            int[] location = new int[2];
            contentView.getLocationOnScreen(location);

            int x = location[0];
            int y = location[1];
            int width = contentView.getWidth();
            int height = contentView.getHeight();
            intent.putExtra("fromX", x);
            intent.putExtra("fromY", y);
            intent.putExtra("fromWidth", width);
            intent.putExtra("fromHeight", height);
        }
        startActivityForResult(intent, 18);
        AppLogger.logEvent("albumPage_photo_click");
    }

    /**
     * Hides the mask and menu and turns the arrow back to 0 degrees, undoing FilterClickListener's
     * 180.
     */
    public static void closeFilterList(AppAlumFragment fragment) {
        fragment.binding.menuMask.setVisibility(View.GONE);
        fragment.binding.layoutMenu.setVisibility(View.GONE);
        fragment.binding.ivMore.animate().rotation(0f).setDuration(240L).start();
        HashMap<String, Object> params = new HashMap<>();
        params.put("state", "off");
        AppLogger.logEventWithParams("albumPage_filterList_click", params);
    }

    /**
     * API 33 and up checks image and video read access; older versions check read and write
     * storage.
     */
    public static boolean hasMediaPermission(FragmentActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PermissionUtils.checkPermissions(activity, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        }
        return PermissionUtils.checkPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A theme key wins; an album with mOrder -1 and no key gives "-1"; anything else, including no
     * curAlbum, gives null. The album observer and openPreview both use this value.
     */
    public final String getThemeKey() {
        if (curAlbum != null && curAlbum.mThemeEntity != null) {
            if (curAlbum.mThemeEntity.getKey() != null) {
                return curAlbum.mThemeEntity.getKey();
            } else if (curAlbum.mOrder == -1) {
                return "-1";
            }
        }
        return null;
    }

    /**
     * Publishes only when the selection is non-empty, contains only pictures and has at most 16
     * items; each failed check returns with select mode left as it was.
     */
    public final void publish() {
        LinkedHashMap<String, MediaEntity> selectedEntities = mAdapter.selectedEntities;
        if (selectedEntities == null || selectedEntities.isEmpty()) {//没选
            return;
        }
        // 检查所有待发资源，如果有视频，则吐司提示不能发布
        for (Map.Entry<String, MediaEntity> item : selectedEntities.entrySet()) {
            MediaEntity entity = item.getValue();
            if (entity != null && !entity.isPicture()) {
                ToastUtils.show(getResources().getString(R.string.commons_publish_video_tips), Toast.LENGTH_SHORT);
                return;
            }
        }
        // Copied out of the adapter's map before cancelSelection below clears the selection, so
        // the items survive it.
        ArrayList<MediaEntity> itemList = new ArrayList<>(selectedEntities.values());
        // Example: 17 selected pictures show the max-size message filled with 16 and stop here.
        if (itemList.size() > 16) {
            ToastUtils.showMessage(String.format(getString(R.string.commons_publish_max_size), 16));
            return;
        }
        if (pendingPublish) {
            cancelSelection();
        }
        int photoNum = itemList.size();
        HashMap<String, Object> params = new HashMap<>();
        params.put("photo_num", photoNum);
        AppLogger.logEventWithParams("albumPage_publish_click", params);
        AppLogger.logInfo("AppAlumFragment", "上报发布点击埋点: photo_num=" + photoNum, null);
        // Not logged in: login starts, and PublishResumeAction carries on with the same items once
        // login ends.
        if (!KLoginUtils.isLogin()) {
            KLoginUtils.login(requireContext());
            KLoginUtils.postResumeAction(requireActivity(), new PublishResumeAction(this, itemList));
        } else {
            PublishLauncher launcher = new PublishLauncher();
            launcher.setImages(itemList);
            // The result observer is bound to the activity's lifecycle, not the fragment's.
            launcher.result.observe(requireActivity(), new PublishResultObserver(this, launcher));
        }
    }

    /**
     * Hides the filter mask, swaps the toolbar to select-all and cancel, switches the adapter into
     * select mode and shows the count text. Returns after closing the mask when the adapter is not
     * built yet.
     */
    public final void enterSelectMode() {
        if (binding.menuMask.getVisibility() == View.VISIBLE) {
            binding.menuMask.setVisibility(View.GONE);
        }
        if (mAdapter == null) return;
        binding.tvSelectAll.setText(getString(R.string.preview_all_selected));
        binding.tvManager.setVisibility(View.GONE);
        binding.tvSelectAll.setVisibility(View.VISIBLE);
        binding.ivBack.setVisibility(View.GONE);
        binding.ivMore.setVisibility(View.GONE);
        binding.ivCancel.setVisibility(View.VISIBLE);
        mAdapter.selectMode = true;
        mAdapter.refreshItems();
        binding.tvSelectNum.setVisibility(View.VISIBLE);
        if (callback != null) {
            // 管理模式，个人中心加号不展示
            callback.setAddPicVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the auto-save explanation dialog; confirm requests the same permission set that
     * hasMediaPermission checks.
     */
    public final void showAutoSaveTip() {
        TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
        builder.title = getString(R.string.preview_tip_auto_save_title);
        builder.message = getString(R.string.preview_tip_auto_save_content);
        builder.style = 3;
        builder.cancelText = getString(R.string.common_cancel);
        builder.confirmText = getString(R.string.preview_tip_open);
        builder.confirmTextColor = getResources().getColor(R.color.common_theme_color);
        //取消点击回调
        builder.cancelListener = data -> {

        };
        //确认点击回调
        builder.confirmListener = data -> {
            // Requested through the activity with code 18, so the result goes to the activity
            // rather than this fragment's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(getActivity(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? new String[]{
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO
                            }
                            : new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 18);
        };
        builder.create(getContext()).show();
    }

    /**
     * 申请文件权限
     */
    public final void requestMediaPermission(FragmentActivity activity) {
        String TAG = "AppAlumFragment";
        AppLogger.logDebug(TAG, "requestMediaPermission");
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
            final String READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";
            boolean isAndroid13Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
            if (isAndroid13Plus) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, READ_MEDIA_IMAGES)) {
                    baseActivity.showFilePermissionDenyDialog();
                } else {
                    // The fragment's own requestPermissions sends the result to
                    // onRequestPermissionsResult below, which handles code 19.
                    requestPermissions(new String[]{
                            READ_MEDIA_IMAGES,
                            READ_MEDIA_VIDEO,
                    }, 19);
                    baseActivity.showPermissionStatement2(false, new PermissionStatement(
                            "android.permission.READ_EXTERNAL_STORAGE",
                            getString(R.string.base_tips_storage_permission),
                            getString(R.string.base_tips_storage_permission_desc),
                            18));
                }
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    baseActivity.showFilePermissionDenyDialog();
                } else {
                    requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 19);
                    baseActivity.showPermissionStatement2(false, new PermissionStatement(
                            getString(R.string.base_tips_storage_permission),
                            getString(R.string.base_tips_storage_permission_desc)));
                }
            }
        }
    }

    /**
     * Dims the manage button when there are no items and sets the filter arrow's visibility.
     */
    public void updateButtonState() {
        if (!AppUtils.isEmpty(mediaList)) {
            binding.tvManager.setAlpha(1f);
        } else {
            binding.tvManager.setAlpha(0.5f);
        }
        // Hide the filter arrow only when the list is empty and no specific album is chosen
        if (curAlbum != null && !curAlbum.isAllAlbum() || !AppUtils.isEmpty(mediaList)) {
            binding.ivMore.setVisibility(View.VISIBLE);
        } else {
            binding.ivMore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves select mode: toolbar back to normal, selection cleared, action bar slid out via
     * updateMenuMask(0), cells refreshed, buttons updated, host told about the empty state.
     */
    public final void cancelSelection() {
        pendingPublish = false;
        binding.tvSelectAll.setVisibility(View.GONE);
        binding.ivBack.setVisibility(View.VISIBLE);
        binding.tvManager.setVisibility(View.VISIBLE);
        binding.ivCancel.setVisibility(View.INVISIBLE);
        binding.ivMore.setVisibility(View.VISIBLE);
        mAdapter.selectMode = false;
        mAdapter.clearSelection();
        binding.tvSelectNum.setVisibility(View.INVISIBLE);

        // Makes the next album delivery skip updateButtonState, since it runs below.
        skipSelectUpdate = false;
        updateMenuMask(0);
        mAdapter.refreshItems();
        updateButtonState();
        if (callback != null) {
            boolean isEmptyAlbumList = false;
            if (AppUtils.isEmpty(mediaList)) {
                // Counts as empty when no items and curAlbum is null, has mOrder -2, or there are
                // at most two albums.
                isEmptyAlbumList = curAlbum == null || curAlbum.mOrder == -2 || (list != null && list.size() <= 2);
            }
            callback.onMediaCountInAlbumChanged(isEmptyAlbumList);
        }
        AppLogger.logEvent("shoot_pickerPage_cancel_click");
    }

    /**
     * Slides the bar in when the count goes from 0 to above 0 and out when it goes back to 0.
     * Example: 0 to 1 slides in, 3 to 5 does nothing, 1 to 0 slides out.
     */
    public void updateMenuMask(int selectedCount) {
        if (lastScrollState == 0 && selectedCount > 0) {
            animateTabMenu(binding.layoutDelete.getHeight(), 0);
        } else if (lastScrollState > 0 && selectedCount == 0) {
            animateTabMenu(0, binding.layoutDelete.getHeight());
        }
        lastScrollState = selectedCount;
    }

    /**
     * Sets the count text and the select-all label. Example with 5 items: 0 shows the manage text,
     * 3 the numbered text, 5 the all-selected text and sets isAll. With no items and 0 selected,
     * the text is the manage text and isAll still becomes true, since 0 equals the size.
     */
    public void updateSelectCount(int num) {
        if (num == 0) {
            binding.tvSelectNum.setText(getResources().getString(R.string.preview_manager));
        } else if (mediaList != null && num == mediaList.size()) {
            binding.tvSelectNum.setText(getString(R.string.common_tips_all_selected));
        } else {
            binding.tvSelectNum.setText(String.format(getString(R.string.preview_take_select_nums), num));
        }
        if (mediaList != null && num == mediaList.size()) {
            isAll = true;
            binding.tvSelectAll.setText(getString(R.string.preview_all_selected_un));
        } else {
            isAll = false;
            binding.tvSelectAll.setText(getString(R.string.preview_all_selected));
        }
    }

    /**
     * Long-press entry to select mode; marks pendingPublish, which publish and cancelSelection
     * read.
     */
    public final void startSelectMode() {
        if (AppUtils.isEmpty(mediaList)) {
            ToastUtils.show(getString(R.string.common_tips_no_media), Toast.LENGTH_SHORT);
            return;
        }
        pendingPublish = true;
        enterSelectMode();
        AppLogger.logEvent("shoot_pickerPage_select_click");
    }

    /**
     * Implemented by the host to hear about the empty state and to hide its add button in select
     * mode.
     */
    public interface Callback {
        void onMediaCountInAlbumChanged(boolean isEmpty);

        void setAddPicVisibility(int visibility);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 18) {
                viewModel.loadClassifyData(selectTakeMode);
                Activity activity = getActivity();
                if (activity instanceof LargeImageActivity) {
                    ((LargeImageActivity) activity).loadMediaResources();
                }
            }
        }
        AppLogger.logInfo("AppAlumFragment", "onActivityResult requestCode " + requestCode, null);
    }

    /**
     * 处理相册刷新EventBus事件
     *
     * @param event 相册刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumRefreshEvent(AlbumRefreshEvent event) {
        AppLogger.logInfo("AppAlumFragment",
                "AppAlumFragment收到相册刷新EventBus事件，来源: " + event.source, null);

        viewModel.loadClassifyData(selectTakeMode);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (memberBanner != null) {
            memberBanner.destroy();
        }

        // 清理引导帮助器资源
        AlbumGuideHelper guideHelper = mGuideHelper;
        if (guideHelper != null) {
            CustomGuideHelper customGuideHelper = guideHelper.customGuideHelper;
            if (customGuideHelper != null) {
                customGuideHelper.dismissGuide(true);
                guideHelper.customGuideHelper = null;
            }
            mGuideHelper = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            AppLogger.logEvent("clipoperate_leave");

            HashMap<String, Object> map = new HashMap<>();
            long pageDuration = System.currentTimeMillis() - pageEnterTime;
            map.put("kapi_page_duration", pageDuration);
            AppLogger.logEventWithParams("ClipOperateActivity", map);
        } else {
            AppLogger.logEvent("clipoperate_enter");
            pageEnterTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!isPaused && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        memberBanner.reset();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        memberBanner = new MembershipBannerController(new FragmentHost(this),
                MembershipBannerController.Placement.PHOTO_LIST, view.findViewById(R.id.layoutMemberBanner));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 处理添加媒体权限申请结果
        if (requestCode == 19) {
            // 检查权限是否被授予
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLogger.logInfo("AppAlumFragment", "Media permission granted, proceeding with add click", null);
                // 隐藏气泡
                binding.layoutNoMediaPermission.setVisibility(View.GONE);
                // 保存自动保存媒体权限状态
                SPGlobal.getNameSPUtils().put("key_auto_save_media", true);
            } else {
                AppLogger.logInfo("AppAlumFragment", "Media permission denied", null);
                // 显示权限被拒绝的提示
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.showFilePermissionDenyDialog();
                }
            }
        }
    }

    /**
     * 保存选中的媒体
     */
    public static void saveSelected(AppAlumFragment fragment) {
        AppLogger.logEvent("shoot_pickerPage_save_click");
        FragmentActivity activity = fragment.getActivity();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.checkPermissions(activity, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)) {
                AppLogger.logDebug("AppAlumFragment", "requestPermission");
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                }, 17);
                return;
            }
        } else {
            if (!PermissionUtils.checkPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppLogger.logDebug("AppAlumFragment", "requestPermission");
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 18);
                return;
            }
        }

        // While a save is running, a tap does nothing.
        if (!fragment.saving) {
            LinkedHashMap<String, MediaEntity> map = fragment.mAdapter.selectedEntities;
            if (map != null && !map.isEmpty()) {
                fragment.saving = true;
                long fileSize = 0;
                CommonLoadingWithBgDialog loadingDialog;
                // More than six items always get the loading dialog; six or fewer get it only when
                // their files add up to over 600MB.
                if (map.size() > 6) {
                    loadingDialog = new CommonLoadingWithBgDialog();
                    loadingDialog.setTips(fragment.getString(R.string.preview_media_save_loading_tips));
                    loadingDialog.show(fragment.getChildFragmentManager(), "save");
                } else {
                    for (Map.Entry<String, MediaEntity> item : map.entrySet()) {
                        MediaEntity entity = item.getValue();
                        File file = new File(entity.getPath());
                        long length = file.length();
                        fileSize = fileSize + length;
                    }
                    // Bytes to MB; example: three files of 250MB each give 750, above 600, so the
                    // dialog shows.
                    float fileSizeMB = fileSize / 1024f / 1024f;
                    // 选择的资源超过600M时，展示黑窗 Loading
                    if (fileSizeMB > 600) {
                        loadingDialog = new CommonLoadingWithBgDialog();
                        loadingDialog.setTips(fragment.getString(R.string.preview_media_save_loading_tips));
                        loadingDialog.show(fragment.getChildFragmentManager(), "save");
                    } else {
                        loadingDialog = null;
                    }
                }
                // The Rx callbacks set this LiveData, and the observer reacts only while the
                // fragment is at least started.
                MutableLiveData<Integer> resultLiveData = new MutableLiveData<>();
                resultLiveData.observe(fragment, new SaveLoadingObserver(fragment, loadingDialog));
                // SaveSingleSource copies the selection, so cancelSelection clearing it later does
                // not change what is saved.
                Single.create(new SaveSingleSource(map)).compose(SchedulerTransformer.INSTANCE)
                        .subscribe(new SaveSuccessConsumer(fragment, resultLiveData),
                                new SaveErrorConsumer(fragment, resultLiveData));
            } else {
                String string = fragment.getResources().getString(R.string.preview_least_select_to_save);
                ToastUtils.show(string, Toast.LENGTH_SHORT);
            }
        }
    }

    /** The album's hook for a screen that opens the editor from a chosen item. */
    public interface EditChooseOutClickListener {
    }

    /** "Can't find photos?" in the auto-save bubble: explains the auto-save switch. */
    public static final class PrivacyLinkSpan extends android.text.style.ClickableSpan {
        /**
         * Holds the fragment for the click and the colour lookup.
         */
        public final AppAlumFragment fragment;

        public PrivacyLinkSpan(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(@NonNull View widget) {
            fragment.showAutoSaveTip();
        }

        @Override
        public void updateDrawState(@NonNull android.text.TextPaint ds) {
            // super is not called, so only the theme colour is applied and no underline is set.
            ds.setColor(fragment.getResources().getColor(R.color.common_theme_color));
        }
    }

    /** Back (outside select mode): leaves the album screen. */
    public static final class CancelClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public CancelClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Select mode hides this button, so it acts only in normal mode.
            fragment.finishActivitySafely();
        }
    }

    /** Selects every item, or none when all are selected. */
    public static final class SelectAllClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public SelectAllClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Toggles by isAll; the count and action bar are then updated here with mediaList's
            // size or 0.
            boolean select = !fragment.isAll;
            fragment.mAdapter.selectAll(select);
            int count = select ? fragment.mediaList.size() : 0;
            fragment.updateSelectCount(count);
            fragment.updateMenuMask(count);
            AppLogger.logEvent("shoot_pickerPage_selectAll_click");
        }
    }

    /** Opens the album filter list, or closes it when it is open. */
    public static final class FilterClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public FilterClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // A second tap while the menu is visible closes it.
            if (fragment.binding.layoutMenu.getVisibility() == View.VISIBLE) {
                closeFilterList(fragment);
                return;
            }
            fragment.binding.menuMask.setVisibility(View.VISIBLE);
            fragment.binding.layoutMenu.setVisibility(View.VISIBLE);
            fragment.binding.ivMore.animate().rotation(180f).setDuration(240L).start();
            HashMap<String, Object> params = new HashMap<>();
            params.put("state", "on");
            AppLogger.logEventWithParams("albumPage_filterList_click", params);
        }
    }

    /** "Manage": enters select mode. */
    public static final class ManagerClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public ManagerClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Same empty check as startSelectMode, but pendingPublish is left unchanged.
            if (AppUtils.isEmpty(fragment.mediaList)) {
                ToastUtils.show(fragment.getString(R.string.common_tips_no_media), Toast.LENGTH_SHORT);
                return;
            }
            fragment.enterSelectMode();
        }
    }

    /** Leaves select mode. */
    public static final class CloseClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public CloseClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.cancelSelection();
        }
    }

    /** Publishes the selected pictures to the community. */
    public static final class NextClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public NextClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.publish();
        }
    }

    /** Asks, then moves the selected items to the recently-deleted bin. */
    public static final class DeleteClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public DeleteClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            final LinkedHashMap<String, MediaEntity> selected = fragment.mAdapter.selectedEntities;
            if (selected.isEmpty()) {
                ToastUtils.show(fragment.getString(R.string.preview_least_select), Toast.LENGTH_SHORT);
                return;
            }
            // Copied now, so the items confirmed in the dialog are the ones that were selected
            // when it opened.
            final ArrayList<MediaEntity> items = new ArrayList<>(selected.values());
            TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
            builder.title = String.format(fragment.getString(R.string.preview_delete_clips), String.valueOf(items.size()));
            builder.message = fragment.getString(R.string.preview_delete_content_tips);
            builder.cancelText = fragment.getString(R.string.common_cancel);
            builder.confirmText = fragment.getString(R.string.common_delete);
            // moveToRecycle runs for each item inside the Single scheduled by
            // SchedulerTransformer. On success, if the fragment is still added, select mode ends
            // and the albums reload; an error is only logged and the selection stays.
            builder.confirmListener = data -> Single.fromCallable(() -> {
                        for (MediaEntity entity : items) {
                            com.renvizo.preview.utils.MediaSaver.moveToRecycle(entity);
                        }
                        return items.size();
                    })
                    .compose(SchedulerTransformer.INSTANCE)
                    .subscribe(count -> {
                        if (fragment.isAdded()) {
                            fragment.cancelSelection();
                            fragment.viewModel.loadClassifyData(fragment.selectTakeMode);
                        }
                    }, error -> AppLogger.logError("AppAlumFragment", "delete error", (Throwable) error));
            builder.create(fragment.getContext()).show();
            AppLogger.logEvent("shoot_pickerPage_delete_click");
        }
    }

    /** Shares the selected items through the share sheet. */
    public static final class MoreClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public MoreClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = fragment.getActivity();
            LinkedHashMap<String, MediaEntity> selected = fragment.mAdapter.selectedEntities;
            // No host or no selection: nothing is shared.
            if (activity == null || selected.isEmpty()) {
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            for (MediaEntity entity : selected.values()) {
                paths.add(entity.getPath());
            }
            // Paths keep the selection order, since the map is a LinkedHashMap.
            com.renvizo.preview.share.ShareDialogFragment.Companion.newInstanceForMultiple(paths, activity)
                    .show(activity.getSupportFragmentManager(), "share");
        }
    }

    /** Saves the selected items to the system gallery. */
    public static final class CommunityClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public CommunityClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Goes through the same permission and saving checks as any save.
            saveSelected(fragment);
        }
    }

    /** "Open" in the no-permission bubble: asks for media access, or turns auto save on. */
    public static final class ShareClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public ShareClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = fragment.getActivity();
            // Without access the tap only requests it; code 19 then hides the bubble when granted.
            if (!hasMediaPermission(activity)) {
                fragment.requestMediaPermission(activity);
                return;
            }
            SPGlobal.getNameSPUtils().put("key_auto_save_media", true);
            fragment.binding.layoutNoMediaPermission.setVisibility(View.GONE);
        }
    }

    /** Closes the no-permission bubble for a week. */
    public static final class SaveClickListener implements View.OnClickListener {
        public final AppAlumFragment fragment;

        public SaveClickListener(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.binding.layoutNoMediaPermission.setVisibility(View.GONE);
            // The stored time feeds the seven-day check in initView.
            fragment.mPackageSpUtils.putLong("last_close_bubble_time1", System.currentTimeMillis());
        }
    }

    /** The viewer paged to another item: the grid scrolls it into view. */
    public static final class ScrollToPositionObserver implements androidx.lifecycle.Observer<Object> {
        public final AppAlumFragment fragment;

        public ScrollToPositionObserver(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged(Object value) {
            if (value instanceof Integer && fragment.binding != null && fragment.mAdapter != null) {
                // value is a mediaList index, converted before scrolling.
                fragment.binding.recyclerView.scrollToPosition(fragment.mAdapter.adjustPosition((Integer) value));
            }
        }
    }

    /** The viewer asks where an item sits on screen, for its closing animation. */
    public static final class ItemPositionObserver implements androidx.lifecycle.Observer<Object> {
        public final AppAlumFragment fragment;

        public ItemPositionObserver(AppAlumFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged(Object value) {
            // Non-integer values, or a call before binding or adapter exist, get no reply.
            if (!(value instanceof Integer) || fragment.binding == null || fragment.mAdapter == null) {
                return;
            }
            RecyclerView.ViewHolder holder = fragment.binding.recyclerView
                    .findViewHolderForAdapterPosition(fragment.mAdapter.adjustPosition((Integer) value));
            if (!(holder instanceof ClipOverViewHolder)) {
                return;
            }
            View view = ((ClipOverViewHolder) holder).contentView;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            HashMap<String, Integer> map = new HashMap<>();
            map.put("x", location[0]);
            map.put("y", location[1]);
            map.put("width", view.getWidth());
            map.put("height", view.getHeight());
            // The reply goes out on the response channel; an off-screen cell gets no reply at all.
            LiveDataBus.Holder.INSTANCE.getChannel("item_position_info_response").postValue(map);
        }
    }

    /** After login, the publish that waited for it goes on with the same items. */
    public static final class PublishResumeAction implements Runnable {
        public final AppAlumFragment fragment;
        public final ArrayList<MediaEntity> items;

        public PublishResumeAction(AppAlumFragment fragment, ArrayList<MediaEntity> items) {
            this.fragment = fragment;
            this.items = items;
        }

        @Override
        public void run() {
            // Login can end after the fragment is gone; then nothing is launched.
            if (!fragment.isAdded()) {
                return;
            }
            PublishLauncher launcher = new PublishLauncher();
            launcher.setImages(items);
            launcher.result.observe(fragment.requireActivity(), new PublishResultObserver(fragment, launcher));
        }
    }

    /** Copies the selected items to the system gallery; emits 0 when all were saved. */
    public static final class SaveSingleSource implements io.reactivex.SingleOnSubscribe<Integer> {
        public final LinkedHashMap<String, MediaEntity> map;

        public SaveSingleSource(LinkedHashMap<String, MediaEntity> map) {
            // A copy, so later changes to the adapter's map do not reach the running save.
            this.map = new LinkedHashMap<>(map);
        }

        @Override
        public void subscribe(io.reactivex.SingleEmitter<Integer> emitter) {
            // Keeps the last nonzero result, so 0 means every save returned 0. Example: results 0,
            // 3, 0 emit 3; an empty map would emit 0.
            int status = 0;
            for (MediaEntity entity : map.values()) {
                int result = com.renvizo.preview.utils.MediaSaver.saveToAlbum(entity);
                if (result != 0) {
                    status = result;
                }
            }
            emitter.onSuccess(status);
        }
    }

    /**
     * Passes the emitted status on to the LiveData that SaveLoadingObserver watches.
     */
    public static final class SaveSuccessConsumer implements io.reactivex.functions.Consumer<Integer> {
        public final AppAlumFragment fragment;
        public final MutableLiveData<Integer> result;

        public SaveSuccessConsumer(AppAlumFragment fragment, MutableLiveData<Integer> result) {
            this.fragment = fragment;
            this.result = result;
        }

        @Override
        public void accept(Integer status) {
            // setValue needs the main thread, which this consumer is expected to run on after
            // SchedulerTransformer.
            result.setValue(status);
        }
    }

    /**
     * Turns any error into status -1, which SaveLoadingObserver treats as a failure.
     */
    public static final class SaveErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
        public final AppAlumFragment fragment;
        public final MutableLiveData<Integer> result;

        public SaveErrorConsumer(AppAlumFragment fragment, MutableLiveData<Integer> result) {
            this.fragment = fragment;
            this.result = result;
        }

        @Override
        public void accept(Throwable throwable) {
            AppLogger.logError("AppAlumFragment", "save media error", throwable);
            result.setValue(-1);
        }
    }

    /** The save ended: the loading dialog goes, the result is told, select mode ends. */
    public static final class SaveLoadingObserver implements androidx.lifecycle.Observer<Integer> {
        public final AppAlumFragment fragment;
        public final CommonLoadingWithBgDialog dialog;

        public SaveLoadingObserver(AppAlumFragment fragment, CommonLoadingWithBgDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onChanged(Integer status) {
            // Cleared first so a new save can start; status 0 gives the success toast, anything
            // else, null included, gives the failure toast, and select mode ends in both cases.
            fragment.saving = false;
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            ToastUtils.show(fragment.getString(status != null && status == 0
                    ? R.string.preview_media_save_success : R.string.preview_media_save_failed), Toast.LENGTH_SHORT);
            fragment.cancelSelection();
        }
    }
}
