/*
 * Drives the bottom controls of the large-image page: a horizontal icon strip over the shared
 * mediaList, Recent/Album tabs, and the share, publish, edit, save, delete and import buttons,
 * kept in step with the MediaPreviewFragment tagged "preview" in the activity. Throughout, the
 * icon adapter's selectedPosition means media index plus 4. Strip scrolling goes through
 * ScrollListener and handleListMoved, which show a cover image while dragging and move the preview
 * pager when the drag settles. New data arrives through updateMediaList and through
 * PreviewRefreshEvent posts carrying this instance's fragmentTag. A first-visit multi-step
 * highlight guide is posted on mainHandler and torn down on pause, hide, view destruction and
 * destroy.
 */
package com.renvizo.preview.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.BasePlayer;
import com.hyy.highlightpro.HighlightPro;
import com.hyy.highlightpro.parameter.HighlightParameter;
import com.hyy.highlightpro.parameter.MarginOffset;
import com.hyy.highlightpro.shape.RectShape;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.global.EntranceItem;
import com.renvizo.common.global.EntranceManager;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FollowersRefreshAdapter;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.CustomGuideHelper;
import com.renvizo.common.widget.GuideHelper;
import com.renvizo.preview.ImportEditActivityV2;
import com.renvizo.preview.ImportPickCallback;
import com.renvizo.preview.KeyboardShowRunnable;
import com.renvizo.preview.LargeImageActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.MediaIconAdapter;
import com.renvizo.preview.databinding.PreviewFragLargeImageBinding;
import com.renvizo.preview.databinding.PreviewFragMediaPreviewBinding;
import com.renvizo.preview.databinding.PreviewFragmentAppAlbumBinding;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.likecomment.LikeCommentDialogFragment;
import com.renvizo.preview.share.ShareDialogFragment;
import com.renvizo.preview.utils.ImportEditUtils;
import com.renvizo.preview.utils.LargePhotoFallbackData;
import com.renvizo.preview.utils.PublishLauncher;
import com.sensetime.login.KLoginUtils;

import applog.AppLogger;
import applog.LogFormat;
import listeners.ClickListener12;
import events.PreviewRefreshEvent;
import io.reactivex.disposables.CompositeDisposable;
import v4.OnItemClickListener;
import dialog.TipDialog;
import tracelog.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 大图页面控制Fragment，负责底部图标列表、Tab切换以及分享、发布、编辑、保存、删除等操作，
 * 并与MediaPreviewFragment同步当前位置
 */
public class MediaControlFragment extends BaseFragment {

    /**
     * Set in initContentView; many methods dereference it without a null check, so they assume the
     * view exists.
     */
    public PreviewFragLargeImageBinding binding;
    public static final int DEFAULT_POSITION = 0;
    /**
     * Horizontal, reverse-laid-out manager whose smooth scrolls center the target item;
     * handleListMoved reads its completely visible range.
     */
    public CenterLayoutManager layoutManager;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True from the moment the user starts dragging the icon strip until it goes idle;
     * ScrollListener sets and clears it, and HideCoverRunnable leaves the cover up while it is
     * true.
     */
    public boolean touchingList;
    /**
     * Time in ms of the last accepted handleListMoved run, the base of its 200 ms debounce.
     */
    public long lastMoveTime;
    public TabSwitchListener tabListener;
    /**
     * Main-thread handler for the guide, refresh and scroll-to-latest posts; onDestroy clears all
     * of its pending callbacks and messages.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Media-list index, not adapter position, that the strip is centered on; handleListMoved
     * writes it and ScrollListener clamps it before selecting adapter position currentPos + 4.
     */
    public int currentPos;
    /**
     * Half the screen width in px, the point handleListMoved measures item centers against.
     */
    public int screenCenterX;
    /**
     * 1 is the Recent tab and 2 the Album tab; the album child fragment is shown only for 2.
     */
    public int currentTab = 1;
    public MediaIconAdapter iconAdapter;
    /**
     * When true, opening the Album tab reloads an existing album fragment; clicking the Recent tab
     * resets it to false.
     */
    public boolean needAlbumRefresh;
    /**
     * Theme details keyed by a media entity's theme key, read by updateTheme.
     */
    public final HashMap<String, ThemeEntity> themeDatabase = new HashMap<>();
    /**
     * Last empty state reported by the album callback; updateBottomBar keeps the tab bar hidden
     * while it is true.
     */
    public boolean noData;
    /**
     * Per-instance id built in onCreate; refresh events whose fragmentTag differs are ignored.
     */
    public String fragmentTag;
    public LikeCommentDialogFragment likeCommentDialog;
    /**
     * Assigned in onViewCreated; until then showGuideIfNeeded returns without doing anything.
     */
    public SpUtils packageSpUtils;
    public GuideHelper guideHelper;

    /**
     * Highlight guide built by guideRunnable, or null when none is built or it was dismissed.
     */
    public HighlightPro guideHighlight;
    /**
     * Set by the guide's show callback; dismissGuide dismisses guideHighlight only once this is
     * true.
     */
    public boolean guideShowing = false;
    /**
     * Backing list of the icon strip: the adapter's items field points at this same list, so it is
     * changed in place rather than replaced.
     */
    public final ArrayList<MediaEntity> mediaList = new ArrayList<>();

    /**
     * 获取大图页面可用的入口数据，真实数据为空或需要兜底时使用兜底数据
     */
    public static List<EntranceItem> getLargePhotoEntrances() {
        List<EntranceItem> entranceList = EntranceManager.getEntranceList("largePhoto");

        // The fallback list replaces the real one when the real one is empty or the fallback flag
        // is set; callers such as updateButtonsVisibility then branch on whether the result is
        // empty.
        if (entranceList.isEmpty() || LargePhotoFallbackData.INSTANCE.shouldUseFallbackData()) {
            AppLogger.info("MediaControlFragment", "Using fallback entrance data for large photo page", null);
            return LargePhotoFallbackData.INSTANCE.getFallbackEntranceList();
        }

        return entranceList;
    }

    public interface TabSwitchListener {
        void onTabChanged(int tabType);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded so a second onCreate on the same instance does not register twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Wall-clock time plus identity hash gives each instance its own id, so events meant for
        // another instance of this fragment can be told apart.
        fragmentTag = "MediaControlFragment_" +
                          System.currentTimeMillis() + "_" + this.hashCode();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposing ends any subscriptions in the bag, and removeCallbacksAndMessages(null) drops
        // every pending post (guide, refresh, scroll-to-latest) so none runs against a destroyed
        // fragment.
        disposables.dispose();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        GuideHelper helper = guideHelper;
        if (helper != null) {
            // The helper's inner guide is dismissed and detached before the helper itself is
            // dropped.
            CustomGuideHelper customGuideHelper = helper.customGuideHelper;
            if (customGuideHelper != null) {
                customGuideHelper.dismissGuide(true);
                helper.customGuideHelper = null;
            }
            guideHelper = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public final void onDestroyView() {
        // Dismissed before the view goes away, because the guide highlights views held in binding.
        dismissGuide();
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        dismissGuide();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dismissGuide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewPageRefreshEvent(PreviewRefreshEvent event) {
        // Refresh events are broadcast to every registered instance; only the one carrying this
        // instance's fragmentTag is handled.
        if (!fragmentTag.equals(event.fragmentTag)) {
            cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("忽略其他Fragment的刷新事件，当前ID: ")
                    .append(fragmentTag).append(", 事件ID: "), event.fragmentTag, "MediaControlFragment", null);
            return;
        }

        StringBuilder builder = new StringBuilder("MediaControlFragment收到预览页面刷新事件，图片路径: ");
        String newImagePath = event.path;
        cn.fly.commons.LogHelpers.appendAndLogInfo(builder, newImagePath, "MediaControlFragment", null);
        try {
            AppLogger.info("MediaControlFragment", "开始刷新数据，当前Tab类型: " + currentTab +
                                                     ", 新图片: " + newImagePath, null);

            // 如果当前在相册tab，刷新相册数据
            if (currentTab == 2) {
                // The album child may be absent when the Album tab was never opened; then only a
                // warning is logged and Recent is still refreshed.
                Fragment albumFragment = getChildFragmentManager().findFragmentByTag("album_tag");
                if (albumFragment instanceof AppAlumFragment) {
                    AppAlumFragment appAlumFragment = (AppAlumFragment) albumFragment;
                    appAlumFragment.viewModel.loadClassifyData(appAlumFragment.selectTakeMode);
                    AppLogger.info("MediaControlFragment", "已刷新相册数据，新图片: " +
                                                             newImagePath, null);
                } else {
                    AppLogger.warn("MediaControlFragment", "AppAlumFragment not found, cannot refresh album data", null);
                }
            }

            // 刷新Recent数据
            refreshRecent(newImagePath);
        } catch (Exception e) {
            LogFormat.logError(e, new StringBuilder("刷新相册数据失败: "), "MediaControlFragment", e);
        }
    }

    @NonNull
    @Override
    public final View initContentView(@NonNull ViewGroup viewGroup) {
        View rootView = getLayoutInflater().inflate(R.layout.preview_frag_large_image,
                viewGroup, false);
        binding = PreviewFragLargeImageBinding.bind(rootView);
        return rootView;
    }

    @Override
    public final void initView(@NonNull View view, @NonNull LayoutInflater layoutInflater) {
        // Publish starts hidden, then updateButtonsVisibility picks which single one of edit,
        // publish or save is visible from the entrance data.
        binding.tvPublish.setVisibility(View.GONE);
        updateButtonsVisibility();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Created only when attached to an activity; showShareGuide checks it for null.
            guideHelper = new GuideHelper(activity);
        }

        binding.ivShare.setVisibility(View.VISIBLE);
    }

    public final boolean isPageActive() {
        Activity activity = getActivity();
        boolean active = false;
        // Every lifecycle and visibility check must pass and the root view must be shown on
        // screen; for example a resumed fragment hidden with FragmentTransaction.hide is not
        // active.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && isAdded() && isResumed()
                && isVisible() && !isHidden()) {
            PreviewFragLargeImageBinding currentBinding = binding;
            if (currentBinding != null && currentBinding.getRoot().isShown()) {
                active = true;
            }
        }
        return active;
    }

    public final void dismissGuide() {
        // Cancels a guide still waiting in its 300 ms delay, then tears down one already on
        // screen.
        mainHandler.removeCallbacks(guideRunnable);

        if (guideHighlight != null && guideShowing) {
            guideHighlight.dismiss();
            guideHighlight = null;
            guideShowing = false;
        }
    }

    /**
     * Runs on the main thread after showGuideIfNeeded's delay and re-checks isPageActive, since
     * the page may have been paused or hidden in between.
     */
    public final Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPageActive()) {
                return;
            }

            try {
                HighlightParameter stepOneParam = buildStepOneGuide();
                guideHighlight = HighlightPro.Companion.with(MediaControlFragment.this)
                                     .setBackgroundColor(0x80000000);

                // Step one, the tab highlight, is always added; later steps are added only when
                // their target button is visible.
                guideHighlight.setHighlightParameter(new FollowersRefreshAdapter(stepOneParam, 2));

                if (binding.ivImportEdit.getVisibility() == View.VISIBLE ||
                    binding.tvPublish.getVisibility() == View.VISIBLE) {
                    HighlightParameter stepTwoParam = buildStepTwoGuide();
                    if (stepTwoParam != null) {
                        guideHighlight.setHighlightParameter(new FollowersRefreshAdapter(stepTwoParam, 2));
                    }
                }

                // The share step also needs the community switch on.
                if (GraySwitch.getEnableCommunity() &&
                        binding.ivShare.getVisibility() == View.VISIBLE) {
                    HighlightParameter shareParam = buildShareGuide();
                    guideHighlight.setHighlightParameter(new FollowersRefreshAdapter(shareParam, 2));
                }

                // guideShowing becomes true only when the library reports the guide as shown,
                // which is what dismissGuide checks.
                guideHighlight.setOnShowCallback(
                        index -> {
                            guideShowing = true;
                            return kotlin.Unit.INSTANCE;
                        });
                guideHighlight.setOnDismissCallback(
                        new FollowersRefreshAdapter(MediaControlFragment.this, 3));

                guideHighlight.show();
            } catch (Exception e) {
                LogFormat.logErrorMessage(e, new StringBuilder("Error showing multi-step guide: "),
                        "MediaControlFragment", null);
                // Any failure clears the first-time flag, so showGuideIfNeeded will not try the
                // guide again.
                packageSpUtils.putBoolean("first_time_preview_guide", false);
            }
        }
    };

    public final HighlightParameter buildStepOneGuide() {
        // Inflated without a parent and measured with UNSPECIFIED specs so its natural size is
        // known before it is laid out.
        View tipsView = getLayoutInflater().inflate(R.layout.preview_guide_step_one, null);
        tipsView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int height = tipsView.getMeasuredHeight();

        // Offsets the tips half the highlight's width to the right and up by tab height plus their
        // own height, less 3 dp; e.g. tab 150 px, tips 200 px and 3 dp = 9 px give a y offset of
        // -341 px.
        return new HighlightParameter.Builder()
                   .setHighlightViewId(R.id.layoutTabHighlight)
                   .setTipsView(tipsView)
                   .setHighlightShape(new RectShape(66f,66f,0f))
                   .setMarginOffset(new MarginOffset(binding.layoutTabHighlight.getWidth() / 2,
                           -(binding.layoutTab.getHeight() + height)
                           + DensityUtils.dp2px(getContext(), 3.0F)
                               , 0, 0))
                   .build();
    }

    public final HighlightParameter buildShareGuide() {
        View tipsView = getLayoutInflater().inflate(R.layout.preview_guide_step_share, null);
        tipsView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int arrowWidth = tipsView.getMeasuredWidth();
        // Shifts the tips left by their width minus 26 dp and down 6 dp; e.g. width 600 px with 26
        // dp = 78 px gives x = -522 px.
        return new HighlightParameter.Builder()
                   .setHighlightView(binding.ivShare)
                   .setTipsView(tipsView)
                   .setHighlightShape(new RectShape(60f,60f,0f))
                   .setMarginOffset(new MarginOffset(-(arrowWidth - DensityUtils.dp2px(getContext(), 26.0F)), DensityUtils.dp2px(getContext(), 6.0F), 0, 0))
                   .build();
    }

    public final HighlightParameter buildStepTwoGuide() {
        View tipsView;
        View highlightView;

        // The edit button takes priority over publish when both are visible; null is returned when
        // neither is, and guideRunnable then skips step two.
        if (binding.ivImportEdit.getVisibility() == View.VISIBLE) {
            tipsView =
                getLayoutInflater().inflate(R.layout.preview_guide_step_ai_function, null);
            highlightView = binding.ivImportEdit;
        } else if (binding.tvPublish.getVisibility() == View.VISIBLE) {
            tipsView = getLayoutInflater().inflate(R.layout.preview_guide_step_publish, null);
            highlightView = binding.tvPublish;
        } else {
            AppLogger.warn("MediaControlFragment", "Neither AI nor Publish button is visible for step two guide", null);
            return null;
        }
        // 测量视图以获取其尺寸
        tipsView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int height = tipsView.getMeasuredHeight();
        int arrowWidth = tipsView.getMeasuredWidth();

        // Places the tips left by their width minus 50 dp and above the button by 50 dp plus their
        // height; e.g. width 500 px, height 200 px and 50 dp = 150 px give (-350, -350).
        return new HighlightParameter.Builder()
                   .setHighlightView(highlightView)
                   .setTipsView(tipsView)
                   .setHighlightShape(new RectShape(60f,60f,0f))
                   .setMarginOffset(new MarginOffset(-(arrowWidth - DensityUtils.dp2px(getContext(), 50.0F)), -(DensityUtils.dp2px(getContext(), 50.0F) + height), 0, 0))
                   .build();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here, so showGuideIfNeeded and guideRunnable's failure path depend on onViewCreated
        // having run first.
        this.packageSpUtils = SPGlobal.getPackageSPUtils();
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v.getId())) {
                    return;
                }
                finishActivitySafely();
            }
        });

        // Without an activity the method stops here, so no adapter, layout manager, tab or button
        // listeners except back are set up.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = activity.getIntent();
        // Optional launch extras: hide_tab hides the tab bar, filter_name and filter_icon prefill
        // the filter label and icon.
        boolean isHide = intent.getBooleanExtra("hide_tab", false);
        if (isHide) {
            binding.layoutTab.setVisibility(View.GONE);
        }

        String filterName = intent.getStringExtra("filter_name");
        if (!TextUtils.isEmpty(filterName)) {
            binding.tvFilterName.setText(filterName);
        }

        String filterIcon = intent.getStringExtra("filter_icon");
        if (!TextUtils.isEmpty(filterIcon)) {
            Glide.with(this).load(filterIcon).into(binding.ivFilterIcon);
        }

        binding.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adapter position minus 4 is the media index; a selection outside the list shows
                // a prompt instead.
                int pos = iconAdapter.selectedPosition;
                if (pos - 4 >= 0 &&
                    pos - 4 < mediaList.size()) {
                    MediaEntity entity = mediaList.get(pos - 4);
                    String path = entity.getPath();
                    FragmentActivity currentActivity = getActivity();
                    if (currentActivity != null) {

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("photo_num", 1);
                        // The click is tracked before the file check, so it is counted even when
                        // sharing stops at a missing file.
                        AppLogger.trackEvent("albumPage_share_click", map);

                        AppLogger.info("MediaControlFragment",
                            "上报分享点击埋点: photo_num=1", null);

                        File shareFile = new File(path);
                        if (!shareFile.exists()) {
                            ToastUtils.show("文件不存在，无法分享", Toast.LENGTH_SHORT);
                            return;
                        }

                        ShareDialogFragment shareFragment =
                            ShareDialogFragment.Companion.newInstanceForSingle(path, entity.getTakeMode(), currentActivity);
                        shareFragment.setShareResultCallback(new ShareResultCallback(MediaControlFragment.this, entity));
                        shareFragment.setDownloadCallback(new DownloadCallback(MediaControlFragment.this));
                        shareFragment.setCommunityPublishCallback(new CommunityPublishCallback(MediaControlFragment.this));

                        // The dialog replaces whatever is in the activity's content container
                        // under "share_tag"; commitAllowingStateLoss lets it go through even after
                        // state has been saved.
                        currentActivity.getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.preview_theme_bottom_in,
                                    R.anim.preview_theme_bottom_out)
                                .replace(android.R.id.content, shareFragment, "share_tag")
                                .commitAllowingStateLoss();
                    }
                } else {
                    ToastUtils.show("请选择要分享的内容", Toast.LENGTH_SHORT);
                }
            }
        });

        binding.tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublishClick();
            }
        });

        binding.ivImportEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                int pos = iconAdapter.selectedPosition;
                if (pos - 4 >= 0 &&
                    pos - 4 < mediaList.size()) {
                    MediaEntity entity = mediaList.get(pos - 4);
                    // Only the selected item is sent, converted to the editor's photo type.
                    ArrayList photos = new ArrayList<>();
                    photos.add(ImportEditUtils.INSTANCE.mediaEntity2Photo(entity));
                    String filterName = "";
                    // A null theme key is sent as an empty filter name.
                    if (entity.getThemeKey() != null) {
                        filterName = entity.getThemeKey();
                    }
                    Intent toEditIntent = new Intent(getActivity(), ImportEditActivityV2.class);
                    toEditIntent.putParcelableArrayListExtra("mediaList", photos);
                    toEditIntent.putExtra("caller_id", "MediaControlFragment");
                    toEditIntent.putExtra("is_overwrite", true);
                    toEditIntent.putExtra("key_target_filter", filterName);
                    // Started from the activity, so request code 8195 returns to the activity's
                    // onActivityResult rather than this fragment's.
                    activity.startActivityForResult(toEditIntent, 8195);

                    String type;
                    // Video is checked before live, so an entity that reports both is tracked as
                    // video.
                    if (entity.isVideo()) {
                        type = "video";
                    } else if (entity.isLive()) {
                        type = "live";
                    } else {
                        type = "photo";
                    }

                    HashMap<String, Object> eventParams = new HashMap<>(1);
                    eventParams.put("phototype", type);
                    AppLogger.trackEvent("fullPhotoPage_edit_click", eventParams);
                }
            }
        });

        Context context = getContext();
        MediaIconAdapter adapter = new MediaIconAdapter();
        // Adapter position 4 corresponds to media index 0, the first item.
        adapter.selectedPosition = 4;
        // Shares mediaList itself, so updateMediaList's in-place changes are what the adapter
        // shows.
        adapter.items = mediaList;
        adapter.context = context;
        adapter.inflater = LayoutInflater.from(context);
        iconAdapter = adapter;
        // Only a LargeImageActivity host gets the pick dialog, with its preview player paused if
        // it is playing; the click is tracked either way.
        adapter.addClickListener = new Runnable() {
            @Override
            public void run() {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                FragmentActivity activity = getActivity();
                if (activity instanceof LargeImageActivity) {
                    LargeImageActivity largeImageActivity = (LargeImageActivity) activity;
                    MaterialPickDialogFragment pickDialog = new MaterialPickDialogFragment();
                    pickDialog.show(largeImageActivity.getSupportFragmentManager(), "pickDialog");
                    pickDialog.listener = new ImportPickCallback(largeImageActivity);
                    MediaPreviewFragment previewFragment = largeImageActivity.previewFragment;
                    if (previewFragment != null) {
                        BasePlayer player = previewFragment.player;
                        if (player != null && player.isPlaying()) {
                            previewFragment.player.pause();
                        }
                    }
                }
                AppLogger.trackClick("fullPhotoPage_import_click");
            }
        };

        // reverseLayout true lays the items out from the end of the strip.
        layoutManager = new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                true);
        binding.rvIconList.setLayoutManager(layoutManager);
        binding.rvIconList.setAdapter(iconAdapter);
        binding.rvIconList.setItemAnimator(null);
        // position is used as a media index: the pager receives it directly while the strip
        // scrolls to adapter position position + 4, centered by CenterLayoutManager.
        iconAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                androidx.paging.AppHelpers.logInfo("onItemClicked position = ", position, "MediaControlFragment", null);
                MediaPreviewFragment previewFragment = getPreviewFragment();
                if (previewFragment != null) {
                    PreviewFragMediaPreviewBinding previewBinding = previewFragment.binding;
                    if (previewBinding != null) {
                        previewBinding.viewPager.setCurrentItem(position, false);
                    }
                }
                binding.rvIconList.smoothScrollToPosition(position + 4);
                updateShareAlpha();
            }
        });

        RecyclerView.ItemDecoration itemDecoration =
            new SpacingItemDecoration((int) getResources().getDimension(R.dimen.common_10dp));
        binding.rvIconList.addItemDecoration(itemDecoration);

        binding.ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }

                // Saving, including its permission check, is delegated to the preview fragment;
                // without one only the click is tracked.
                MediaPreviewFragment previewFragment = getPreviewFragment();
                if (previewFragment != null) {
                    previewFragment.checkPermissionAndSave();
                }
                AppLogger.trackClick("fullPhotoPage_download_click");
            }
        });

        binding.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }

                MediaPreviewFragment previewFragment = getPreviewFragment();
                if (previewFragment != null) {
                    // The dialog's texts come from the preview fragment's resources and its
                    // confirm action is bound to that fragment.
                    TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
                    builder.title = previewFragment.getString(R.string.preview_tips_confirm_delete);
                    builder.message = previewFragment.getString(R.string.preview_delete_content_tips);
                    builder.cancelText = previewFragment.getString(R.string.common_cancel);
                    builder.confirmText = previewFragment.getString(R.string.common_delete);
                    builder.confirmListener = new com.google.android.material.datepicker.IndexedClickListener(previewFragment, 23);
                    builder.cancelListener = new ClickListener12(11);
                    builder.build(previewFragment.getContext()).show();
                }
                AppLogger.trackClick("fullPhotoPage_delete_click");
            }
        });

        // Captured once here; handleListMoved compares the strip's item centers against it.
        screenCenterX = ScreenUtils2.getScreenWidth() / 2;
        binding.rvIconList.addOnScrollListener(new ScrollListener(this));
        binding.tvRecentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-clicking the current tab does nothing, so the listener, fragment transaction
                // and tracking run only on a real change.
                if (currentTab == 1) {
                    return;
                }

                currentTab = 1;
                if (tabListener != null) {
                    tabListener.onTabChanged(1);
                }
                needAlbumRefresh = false;

                updateTabStyle();
                Fragment fragment = getChildFragmentManager().findFragmentByTag("album_tag");
                AppLogger.info("MediaControlFragment", "hide fragment = " + fragment, null);
                if (fragment != null) {
                    // The album fragment is hidden, not removed, so switching back can show it
                    // again without rebuilding it.
                    getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
                MediaPreviewFragment previewFragment = getPreviewFragment();
                if (previewFragment != null) {
                    // Clears the preview's disablePlay flag on return to Recent.
                    previewFragment.disablePlay = false;
                }
                AppLogger.trackClick("albumSwitch_recent_click");
            }
        });

        binding.tvAlbumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 2) {
                    return;
                }

                currentTab = 2;
                if (tabListener != null) {
                    tabListener.onTabChanged(2);
                }
                updateTabStyle();

                Fragment fragment = getChildFragmentManager().findFragmentByTag("album_tag");
                // The album fragment is created on first use; later it is only shown and, if
                // needAlbumRefresh is set, reloaded.
                if (fragment == null){
                    showAppAlbum();
                } else {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.show(fragment).commitAllowingStateLoss();

                    if (fragment instanceof AppAlumFragment) {
                        AppAlumFragment appAlumFragment = (AppAlumFragment) fragment;
                        if (needAlbumRefresh) {
                            appAlumFragment.viewModel.loadClassifyData(appAlumFragment.selectTakeMode);
                        }
                    }
                }
                AppLogger.trackClick("albumSwitch_alubm_click");
            }
        });

        // Applies the style for the starting tab; currentTab is 1 unless set before the view was
        // created, and a value of 2 shows the album at once.
        updateTabStyle();
        if (currentTab == 2) {
            showAppAlbum();
        }
    }

    public final void showAppAlbum() {
        // Creates a new fragment each time, replacing any existing one under "album_tag" in
        // layoutAppAlum.
        AppAlumFragment appAlumFragment = new AppAlumFragment();
        appAlumFragment.callback = new AppAlumFragment.Callback() {
            @Override
            public void setAddPicVisibility(int visibility) {
            }

            @Override
            public void onMediaCountInAlbumChanged(boolean isNoData) {
                LogFormat.logFlag("onNoDataChanged isNoData = ",
                    isNoData, "MediaControlFragment", null);
                Fragment fragment = MediaControlFragment.this.getChildFragmentManager().findFragmentByTag("album_tag");
                if (fragment instanceof AppAlumFragment) {
                    PreviewFragmentAppAlbumBinding albumBinding = ((AppAlumFragment) fragment).binding;
                    // The tab bar follows the album's empty state only when the album binding is
                    // absent or its content area is visible; INVISIBLE keeps its space in the
                    // layout.
                    if (albumBinding == null ||
                        albumBinding.layoutContent.getVisibility() == View.VISIBLE) {
                        binding.layoutTab.setVisibility(isNoData ? View.INVISIBLE : View.VISIBLE);
                    }
                }
                // Stored whether or not the tab bar was changed, for updateBottomBar.
                noData = isNoData;
            }
        };
        getChildFragmentManager().beginTransaction().replace(R.id.layoutAppAlum, appAlumFragment,
                "album_tag")
            .commitAllowingStateLoss();
    }

    /**
     * Smooth scroller that centers the target item in the list instead of just bringing it into
     * view.
     */
    public static final class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference) {
            // Returns the distance from the view's center to the box's center; e.g. box 0–1080 and
            // view 100–200 give 540 − 150 = 390 px.
            int center = boxStart + (boxEnd - boxStart) / 2;
            return center - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // 100 ms per inch; at 480 dpi that is about 0.21 ms per pixel.
            return 100f / displayMetrics.densityDpi;
        }

        @Override
        public int calculateTimeForScrolling(int dx) {
            // Caps each scroll segment at 400 ms, so long jumps still finish quickly.
            return Math.min(400,
                super.calculateTimeForScrolling(dx));
        }
    }

    /**
     * Treats list.get(0) as the newest item, so the list is expected in newest-first order; an
     * empty or null list is ignored.
     */
    public final void scrollToLatest(List<MediaEntity> list) {
        if (AppUtils.isEmpty(list)) {
            return;
        }

        try {
            MediaEntity latestEntity = list.get(0);
            int latestPosition = 0;

            AppLogger.info("MediaControlFragment",
                "定位到最新图片: " + latestPosition + ", 路径: " + latestEntity.getPath() +
                ", 时间: " + latestEntity.getCaptureTime(), null);

            MediaPreviewFragment previewFragment = getPreviewFragment();
            if (previewFragment != null) {
                PreviewFragMediaPreviewBinding previewBinding = previewFragment.binding;
                if (previewBinding != null) {
                    previewBinding.viewPager.setCurrentItem(latestPosition, false);
                }
                AppLogger.info("MediaControlFragment",
                    "已切换MediaPreviewFragment到最新图片页面: " + latestPosition, null);
            }

            // The strip itself is moved 50 ms later by ScrollToLatestRunnable.
            mainHandler.postDelayed(new ScrollToLatestRunnable(this), 50L);
        } catch (Exception e) {
            LogFormat.logError(e, new StringBuilder("定位到最新图片失败: "), "MediaControlFragment", e);
        }
    }

    /**
     * Remembers the path of the selected item, swaps in the new data and reselects that path, so
     * the selection follows the item rather than its index.
     */
    public final void updateMediaList(List<MediaEntity> list) {
        int currentPos = iconAdapter.selectedPosition;
        int pos = currentPos - 4;

        String currentPath = null;
        if (mediaList != null && pos >= 0 && pos < mediaList.size()) {
            currentPath = mediaList.get(pos).getPath();
        }

        // When list is already mediaList, clearing first would empty both, so the copy happens
        // only for a different list object.
        if (mediaList != list) {
            mediaList.clear();
            mediaList.addAll(list);
        }
        MediaIconAdapter adapter = iconAdapter;
        if (adapter == null) {
            return;
        }

        // adapter.items is mediaList, so this searches the new data.
        List<MediaEntity> newList = adapter.items;
        if (newList != null && currentPath != null) {
            // An unmatched path falls back to index 0; e.g. adapter position 6 (index 2, path p)
            // with p now at index 5 becomes 9, while a removed p gives 4. With no valid prior
            // selection, selectedPosition is left as it was.
            int newPos = 0;
            for (int i = 0; i < newList.size(); i++) {
                if (currentPath.equals(newList.get(i).getPath())) {
                    newPos = i;
                    break;
                }
            }
            pos = newPos + 4;
            adapter.selectedPosition = pos;
        }

        iconAdapter.notifyDataSetChanged();
        updateShareAlpha();
    }

    public final void onImportFinish(boolean isSwitch) {
        // isSwitch moves to the Album tab; unlike the tab click, tabListener is not notified.
        if (isSwitch) {
            currentTab = 2;
        }
        binding.layoutTab.setVisibility(View.VISIBLE);
        updateTabStyle();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("album_tag");
        AppLogger.debug("MediaControlFragment", "onImportFinish fragment = " + fragment + ", switchToAlbumTab = " + isSwitch);
        // With no album fragment one is built only when switching; an existing one is shown if
        // switching and not visible, and reloaded in either case.
        if (fragment == null) {
            if (isSwitch) {
                showAppAlbum();
            }
        } else if (fragment instanceof AppAlumFragment) {
            AppAlumFragment appAlumFragment = (AppAlumFragment) fragment;
            AppLogger.debug("MediaControlFragment","onImportFinish isVisible = " + appAlumFragment.isVisible());
            if (isSwitch && !appAlumFragment.isVisible()) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.show(fragment).commitAllowingStateLoss();
            }
            appAlumFragment.viewModel.loadClassifyData(appAlumFragment.selectTakeMode);

        }
    }

    /**
     * 刷新Recent数据
     */
    public final void refreshRecent(String path) {
        try {
            AppLogger.info("MediaControlFragment", "开始刷新Recent数据，新图片: " + path, null);
            // The refresh runs 10 ms later on the main handler; the try only covers posting it,
            // not the work of the runnable.
            mainHandler.postDelayed(new KeyboardShowRunnable(this, path, 7), 10L);
        } catch (Exception e) {
            LogFormat.logError(e, new StringBuilder("刷新Recent数据异常: "), "MediaControlFragment", e);
        }
    }

    /** The activity's notification permission request (code 4097) was granted. */
    public final void onNotifyPermissionGranted() {
        AppLogger.info("MediaControlFragment", "notify permission granted", null);
    }

    /** The activity's notification permission request (code 4097) was denied. */
    public final void onNotifyPermissionDenied() {
        AppLogger.info("MediaControlFragment", "notify permission denied", null);
    }

    /**
     * 首次进入且条件满足时，延迟显示多步引导
     */
    public final void showGuideIfNeeded() {
        SpUtils spUtils = packageSpUtils;
        if (spUtils == null) {
            return;
        }
        // Needs the first-time flag (true when never stored), a visible tab bar, the Recent tab
        // and an active page.
        if (spUtils.preferences.getBoolean("first_time_preview_guide", true)
                && binding.layoutTab.getVisibility() == View.VISIBLE && currentTab == 1 && isPageActive()
                && binding != null) {
            // Removing first keeps at most one guide post pending when this is called repeatedly.
            mainHandler.removeCallbacks(guideRunnable);
            if (isPageActive()) {
                mainHandler.postDelayed(guideRunnable, 300L);
            }
        }
    }

    /**
     * 显示分享引导
     */
    public final void showShareGuide() {
        // Each precondition below logs and returns; when all pass, the guide is posted on the
        // share button 200 ms later.
        if (binding.ivShare.getVisibility() != View.VISIBLE) {
            AppLogger.info("MediaControlFragment", "分享按钮不可见，跳过分享引导", null);
            return;
        }

        if (guideHelper == null) {
            AppLogger.info("MediaControlFragment", "分享引导助手不可用，跳过分享引导", null);
            return;
        }

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || !isVisible()) {
            AppLogger.info("MediaControlFragment", "Activity状态不可用，跳过分享引导", null);
            return;
        }

        try {
            AppLogger.info("MediaControlFragment", "准备在数据刷新后显示分享引导", null);
            binding.ivShare.postDelayed(new androidx.camera.camera2.interop.UiUpdateRunnable(this, activity, 22), 200L);
        } catch (Exception e) {
            LogFormat.logError(e, new StringBuilder("显示数据刷新后分享引导失败: "), "MediaControlFragment", e);
        }
    }

    /**
     * Only the icon strip changes visibility; a missing binding is ignored.
     */
    public final void setControlVisibility(int visibility) {
        if (binding == null) {
            return;
        }

        DebugLog.logInt("setControlUIShow vis ", visibility, "MediaControlFragment");
        binding.rvIconList.setVisibility(visibility);
    }

    public final void updateBottomBar(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        if (binding == null) {
            return;
        }

        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("updateBottomBar show ").append(isShow).append(",mNoData = "),
                noData, "MediaControlFragment", null);

        // 如果显示且没有数据，则保持 tab 不可见
        if (isShow) {
            if (!noData) {
                binding.layoutTab.setVisibility(visibility);
            }
        } else {
            binding.layoutTab.setVisibility(visibility);
        }

        // 在更新bottombar时，更新按钮显示状态
        if (isShow) {
            updateButtonsVisibility();
        } else {
            // 完全隐藏时，都不显示
            if (getLargePhotoEntrances().isEmpty()) {
                binding.ivImportEdit.setVisibility(View.GONE);
                if (GraySwitch.getEnableCommunity()) {
                    binding.tvPublish.setVisibility(visibility);
                    binding.ivSave.setVisibility(View.GONE);
                } else {
                    binding.tvPublish.setVisibility(View.GONE);
                    binding.ivSave.setVisibility(visibility);
                }
            } else {
                binding.ivImportEdit.setVisibility(visibility);
                binding.tvPublish.setVisibility(View.GONE);
                binding.ivSave.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据入口数据更新按钮显示状态
     */
    public final void updateButtonsVisibility() {
        // Exactly one of edit, publish and save ends up visible: edit when entrances exist,
        // otherwise publish if the community switch is on, else save.
        if (getLargePhotoEntrances().isEmpty()) {
            binding.ivImportEdit.setVisibility(View.GONE);
            if (GraySwitch.getEnableCommunity()) {
                binding.tvPublish.setVisibility(View.VISIBLE);
                binding.ivSave.setVisibility(View.GONE);
            } else {
                binding.tvPublish.setVisibility(View.GONE);
                binding.ivSave.setVisibility(View.VISIBLE);
            }
        } else {
            binding.ivImportEdit.setVisibility(View.VISIBLE);
            binding.tvPublish.setVisibility(View.GONE);
            binding.ivSave.setVisibility(View.GONE);
        }
    }

    public final void updateTheme(MediaEntity entity) {
        // A null theme key or unknown theme clears the label and icons; a known theme without an
        // icon URL keeps whatever icon was shown before.
        ThemeEntity info = themeDatabase.get(entity.getThemeKey());
        if (info != null) {
            binding.tvFilterName.setText(info.getName());
            binding.ivKapiLogIcon.setVisibility(info.isKapiLog() ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(info.iconUrl)) {
                Glide.with(this).load(info.getIconUrl()).into(binding.ivFilterIcon);
            }

        } else {
            binding.tvFilterName.setText("");
            binding.ivFilterIcon.setImageDrawable(null);
            binding.ivKapiLogIcon.setVisibility(View.GONE);
        }
    }

    public final void updateTabStyle() {
        // Selecting Album also makes layoutAppAlum clickable; on Recent it is not.
        if (currentTab == 2) {
            binding.tvAlbumTab.setBackgroundResource(R.drawable.preview_bg_album_tab_seleted);
            binding.tvAlbumTab.setTextColor(getResources().getColor(R.color.preview_tab_selected_color));
            binding.tvRecentTab.setBackground(null);
            binding.tvRecentTab.setTextColor(getResources().getColor(R.color.preview_tab_unselected_color));
            binding.layoutAppAlum.setClickable(true);
        } else {
            binding.tvRecentTab.setBackgroundResource(R.drawable.preview_bg_album_tab_seleted);
            binding.tvRecentTab.setTextColor(getResources().getColor(R.color.preview_tab_selected_color));
            binding.tvAlbumTab.setBackground(null);
            binding.tvAlbumTab.setTextColor(getResources().getColor(R.color.preview_tab_unselected_color));
            binding.layoutAppAlum.setClickable(false);
        }
    }

    /**
     * Dims the publish button to half opacity when the selected item is a video; an out-of-range
     * selection leaves its alpha unchanged.
     */
    public final void updateShareAlpha() {
        int pos = iconAdapter.selectedPosition - 4;
        if (pos >= 0 && pos < mediaList.size()) {
            MediaEntity entity = mediaList.get(pos);
            if(entity.isVideo()){
                binding.tvPublish.setAlpha(0.5f);
            } else {
                binding.tvPublish.setAlpha(1f);
            }
        }
    }

    public final void onPublishClick() {
        int currentPos = iconAdapter.selectedPosition - 4;
        if (currentPos < 0 || currentPos >= mediaList.size()) {
            return;
        }

        MediaEntity entity = mediaList.get(currentPos);
        // Anything isPicture rejects gets a toast and is not published.
        if (!entity.isPicture()) {
            ToastUtils.show(
                getResources().getString(R.string.commons_publish_video_tips),
                0);
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("photo_num", 1);
        // filterSource is aiRecommend or manualSelect depending on checkAiRecommendFilter.
        map.put("filterSource", entity.checkAiRecommendFilter() ? "aiRecommend" : "manualSelect");
        AppLogger.trackEvent("albumPage_publish_click", map);

        AppLogger.info("MediaControlFragment",
            "上报发布点击埋点: photo_num=1, filterSource="
                .concat(entity.checkAiRecommendFilter() ? "aiRecommend" : "manualSelect"), null);

        if (!KLoginUtils.isLogin()) {
            // 未登录，跳转登录并保存发布动作，登录成功后自动触发
            KLoginUtils.INSTANCE.login(requireContext());
            // The index captured now is published after login through LoginResumeAction, using
            // whatever mediaList holds at that index then.
            KLoginUtils.INSTANCE.postResumeAction(requireActivity(), new LoginResumeAction(this, currentPos));
            return;
        }

        publishEntity(currentPos);
    }

    /**
     * No range check here: callers pass an index already checked against mediaList.
     */
    public final void publishEntity(int currentPos) {
        MediaEntity entity = mediaList.get(currentPos);

        ArrayList<MediaEntity> publishList = new ArrayList<>(1);
        publishList.add(entity);

        PublishLauncher launcher = new PublishLauncher();
        launcher.setImages(publishList);

        // The result is observed with the activity as lifecycle owner, so observation ends when
        // the activity is destroyed.
        launcher.result.observe(requireActivity(), new PublishResultObserver(this, launcher));
    }

    /**
     * Static so ScrollListener can call it with the fragment; returns true only when the centered
     * media index changed, which ScrollListener turns into haptic feedback.
     */
    public static boolean handleListMoved(MediaControlFragment fragment, boolean force) {
        long now = System.currentTimeMillis();
        boolean isUpdated = true;

        // 防抖：200ms内的非强制更新直接返回
        if (now - fragment.lastMoveTime < 200L && !force) {
            AppLogger.debug("MediaControlFragment", "handleListMoved has update return");
            isUpdated = false;
            return isUpdated;
        }

        // Updated before the list checks, so even a run that finds no data restarts the debounce
        // window.
        fragment.lastMoveTime = now;

        int first = fragment.layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = fragment.layoutManager.findLastCompletelyVisibleItemPosition();
        // Only the three items around the middle of the fully visible range are examined; e.g.
        // first 3 and last 9 give center 6 and checks of 5 to 7.
        int center = (first + last) / 2;

        int start = Math.max(first, center - 1);
        int end = Math.min(last, center + 1);

        // Items 1000 px or more from the screen center are never picked; if none qualifies
        // nearestPos stays 0, which clamps to media index 0.
        int minDistance = 1000;
        int nearestPos = 0;
        final int[] location = new int[2];

        for (int i = start; i <= end; i++) {
            RecyclerView.ViewHolder holder = fragment.binding.rvIconList.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                holder.itemView.getLocationInWindow(location);
                // The horizontal center of the item is compared with the screen center.
                int viewCenter = location[0] + holder.itemView.getWidth() / 2;
                int distance = Math.abs(viewCenter - fragment.screenCenterX);
                if (distance < minDistance) {
                    minDistance = distance;
                    nearestPos = i;
                }
            }
        }

        // 图标适配器中的位置比媒体列表下标多4
        int targetPos = nearestPos - 4;

        ArrayList<MediaEntity> mediaList = fragment.mediaList;
        if (mediaList == null || mediaList.isEmpty()) {
            return false;
        }

        // Clamped into the list, so the 4 leading adapter positions map to index 0 and any past
        // the end to the last item.
        if (targetPos < 0) {
            targetPos = 0;
        } else if (targetPos >= mediaList.size()) {
            targetPos = mediaList.size() - 1;
        }

        if (targetPos != fragment.currentPos) {
            cn.fly.commons.LogHelpers.appendAndLogDebug(LogFormat.buildMessage("targetPos = ", targetPos, ", changed = "),
                    nearestPos != fragment.currentPos, "MediaControlFragment", null);
            // On a change the cover shows the target's preview image over the pager; a non-forced
            // move also hides the pager until ScrollListener shows it at idle.
            fragment.binding.ivCover.setVisibility(View.VISIBLE);
            MediaEntity entity = mediaList.get(targetPos);
            String path = entity.getPath4Preview();
            if (!TextUtils.isEmpty(path)) {
                Glide.with(fragment).load(path).into(fragment.binding.ivCover);
            }
            if (!force) {
                MediaPreviewFragment previewFragment = fragment.getPreviewFragment();
                if (previewFragment != null) {
                    if (previewFragment.binding != null) {
                        previewFragment.binding.viewPager.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            isUpdated = false;
        }

        // Written on every non-debounced run, with the clamped value.
        fragment.currentPos = targetPos;
        return isUpdated;
    }

    public final MediaPreviewFragment getPreviewFragment() {
        FragmentActivity activity = getActivity();
        // Returns null while the activity is finishing or destroyed, and when "preview" is missing
        // or another type; the callers here check for null.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }

        Fragment preview = activity.getSupportFragmentManager().findFragmentByTag("preview");
        if (preview instanceof MediaPreviewFragment) {
            return (MediaPreviewFragment) preview;
        }
        return null;
    }

    @Override
    public final int getContentView() {
        return -1;
    }

    public class CenterLayoutManager extends LinearLayoutManager {

        public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * Smooth scrolls on the strip, from item clicks and ScrollToSelectedRunnable, go through
         * CenterSmoothScroller so the target ends centered.
         */
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int posPosition) {
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(
                    recyclerView.getContext());
            smoothScroller.setTargetPosition(posPosition);
            startSmoothScroll(smoothScroller);
        }
    }

}
