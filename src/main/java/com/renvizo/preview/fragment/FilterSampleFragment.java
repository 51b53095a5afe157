/*
 * Shows the sample page for one filter theme inside a dialog parent. At view setup it reads a
 * theme key from the parent fragment's arguments, queries the database on an IO thread, maps the
 * row through SampleThemeMapper and hands the result to SampleThemeConsumer on the main thread. A
 * one-row RecyclerView then binds the header, tags, VIP badge and a ViewPager2 with one media list
 * fragment per PageInfo; compose themes also get one tab per sub theme. updateButtons chooses
 * which action buttons show and what they do, based on arguments, VIP state and theme kind. The
 * adapter, listeners and onDestroy all share theme, inspirationBean, pageInfoList and
 * pagerAdapter.
 */
package com.renvizo.preview.fragment;

import android.Manifest.permission;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.renvizo.base.activity.BaseActivity;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.BuyVipActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.InspirationBean;
import com.renvizo.preview.databinding.PreviewFragmentFilterSampleBinding;
import com.renvizo.preview.databinding.PreviewItemSampleBinding;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;

import resourcedao.FittingCustomParamsDao;
import permission.PermissionStatement;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import util.CommonsLog;
import util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most state is public so the mapper, consumer, pager callbacks and the parent dialog can read and
 * set it directly.
 */
public class FilterSampleFragment extends BaseFragment {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Read by updateButtons, the item adapter, both click listeners and reportEvent. Every one of
     * these checks it for null, and onDestroy clears it.
     */
    public ThemeEntity theme;
    public InspirationBean inspirationBean;
    /**
     * Called by captureClickListener only after the parent dialog has been asked to dismiss.
     */
    public CaptureListener captureListener;

    public PreviewFragmentFilterSampleBinding binding;
    /**
     * Holds the theme query subscription so onDestroy can cancel it if the lookup is still
     * pending.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public MediaPagerAdapter pagerAdapter;
    /**
     * Each entry backs one pager page, and its theme key's hashCode is the page's item id. Only
     * the first entry decides whether the pager is built at all and which media list fragment
     * counts as current.
     */
    public final ArrayList<PageInfo> pageInfoList = new ArrayList<>();
    public RecyclerView.OnScrollListener pageScrollListener;

    /**
     * Set when the VIP purchase screen opens, so that onResume re-runs updateButtons once after
     * the user comes back, in case VIP status changed.
     */
    public boolean needRefreshOnResume;

    /**
     * Used only as the inflation parent for the kapi log tag view, so its layout params can be
     * generated; the tag is not attached to this view.
     */
    public static View contentViewOf(FilterSampleFragment fragment) {
        return fragment.mContentView;
    }

    /**
     * Used as the inflation parent for plain tag views in the same way; they are added to the
     * item's tag layout instead.
     */
    public static View rootViewOf(FilterSampleFragment fragment) {
        return fragment.mContentView;
    }

    @Override
    public final int getContentView() {
        return -1;
    }

    @Override
    public final View initContentView(ViewGroup parent) {
        // Inflated with attachToRoot false so the caller decides where the root is attached; the
        // binding is then rebuilt from that root.
        View binderView = PreviewFragmentFilterSampleBinding.inflate(
                getLayoutInflater(), parent, false).getRoot();
        binding = PreviewFragmentFilterSampleBinding.bind(binderView);
        return binding.getRoot();
    }

    @Override
    public final void initView(View mContentView, LayoutInflater inflater) {
        // The theme key comes from the parent fragment's arguments, not this fragment's. With no
        // parent, no bundle or an empty key, no query runs and theme stays as it was.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            Bundle bundle = parentFragment.getArguments();
            if (bundle != null) {
                // 从数据库查询最新数据
                String themeKey = bundle.getString("theme_key");
                if (!TextUtils.isEmpty(themeKey)) {
                    com.renvizo.preview.db.Migration1To2 migration = ResourceDataBase.migration1To2;
                    FittingCustomParamsDao dao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao();
                    // The query and mapping run on the IO scheduler, and the consumer runs on the
                    // main thread, so it can touch views.
                    Disposable disposable = dao
                            // 数据库查询
                            .queryByKey(themeKey)
                            .map(new SampleThemeMapper(this, dao))
                            // IO
                            .subscribeOn(Schedulers.io())
                            // UI
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SampleThemeConsumer(this));
                    // Tracked here so onDestroy can dispose it before the binding is nulled.
                    disposables.add(disposable);
                    // Paired with filterSample_endTime in onDestroy.
                    reportEvent("filterSample_beginTime");
                }
            }
        }
        // Auto-plays the first video of the current media list once it becomes fully visible while
        // scrolling, but only when the theme has at most one page.
        pageScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With several pages the listener does nothing, so auto-play applies only to
                // single-page themes.
                if (pageInfoList.size() > 1) {
                    return;
                }
                if (pagerAdapter == null) {
                    return;
                }
                FilterSampleMediaListFragment currentMediaListFragment = getCurrentMediaListFragment();
                if (currentMediaListFragment == null) {
                    return;
                }
                if (currentMediaListFragment.holderList.isEmpty()) {
                    return;
                }
                if (currentMediaListFragment.hasAutoPlayed) {
                    return;
                }
                // The first video of the media list.
                FilterSampleMediaListFragment.PlayerHolder mediaHolder = currentMediaListFragment.holderList.get(0);
                if (FilterSampleMediaListFragment.isFullyVisible(mediaHolder.playerView)) {
                    // The flag is set before playback starts, so later scroll events find it set
                    // and return early.
                    currentMediaListFragment.hasAutoPlayed = true;
                    mediaHolder.player.setPlayWhenReady(true);
                }
            }
        };
        binding.rv.addOnScrollListener(pageScrollListener);

        // Dismisses the parent only when it is a FilterSampleDialogFragment; clicks ClickUtils
        // reports as fast are ignored.
        binding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof FilterSampleDialogFragment) {
                    ((FilterSampleDialogFragment) parentFragment).dismissAllowingStateLoss();
                }
            }
        });
        Logger2.setViewSpacing(DensityUtils.dp2px(getContext(), 17.0F), binding.rv);
    }

    /**
     * The theme name is sent under "value" when theme is set; otherwise the event goes out with an
     * empty map.
     */
    public final void reportEvent(String event) {
        HashMap<String, String> map = new HashMap<>();
        if (theme != null) {
            map.put("value", theme.getName());
        }
        Logger2.reportEvent(event, map);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        CommonsLog.log("onHiddenChanged hidden = ", hidden, "FilterSampleFragment", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before updateButtons runs, so each trip to the VIP screen causes
        // exactly one refresh.
        if (needRefreshOnResume) {
            needRefreshOnResume = false;
            updateButtons();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposed first, so a still-running query cannot deliver to the consumer after the fields
        // below are cleared.
        disposables.dispose();
        if (pagerAdapter != null) {
            if (pagerAdapter.mediaFragmentRefs != null) {
                // Clearing the weak-reference map makes getCurrentMediaListFragment return null if
                // it is called after destruction.
                pagerAdapter.mediaFragmentRefs.clear();
            }
            pagerAdapter = null;
        }
        captureListener = null;
        theme = null;
        inspirationBean = null;
        pageInfoList.clear();

        if (binding != null) {
            if (binding.rv != null) {
                // The adapter's inflater is released, and the adapter and scroll listener are
                // detached, before the binding is dropped.
                RecyclerView.Adapter adapter = binding.rv.getAdapter();
                if (adapter instanceof SampleAdapter) {
                    ((SampleAdapter) adapter).inflater = null;
                }
                binding.rv.setAdapter(null);
                if (pageScrollListener != null) {
                    binding.rv.removeOnScrollListener(pageScrollListener);
                    pageScrollListener = null;
                }
            }
        }

        binding = null;
        // Runs after theme is set to null above, so this event's map holds no theme name.
        reportEvent("filterSample_endTime");
    }

    /**
     * 更新三个按钮的显示和监听事件
     */
    public final void updateButtons() {
        // Needs a non-null binding, so it may only run between initContentView and onDestroy. It
        // does nothing until the theme is known.
        if (theme == null) {
            return;
        }
        // Reads this fragment's own arguments, unlike initView, which reads the parent's. Coming
        // from the edit page overrides VIP and theme kind: only tvCapture shows, with fixed text
        // and the capture action.
        if (getArguments() != null && getArguments().getBoolean("from_edit_page", false)) {
            binding.tvImport.setVisibility(View.GONE);
            binding.layoutCapture.setVisibility(View.GONE);
            binding.tvCapture.setVisibility(View.VISIBLE);
            binding.tvCapture.setText("\u7acb\u5373\u4f7f\u7528");
            binding.tvCapture.setBackgroundResource(R.drawable.preview_ic_unlock_vip_long);
            binding.tvCapture.setOnClickListener(captureClickListener);
        } else if (theme.needVip() && !TokenRequest.isVip()) {
            binding.tvImport.setText(getString(R.string.commons_capture_soon));
            binding.tvImport.setOnClickListener(captureClickListener);
            binding.tvCapture.setVisibility(View.VISIBLE);
            binding.tvCapture.setText(getResources().getString(R.string.preview_vip_unlock));
            binding.tvCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    Activity activity = getActivity();
                    // Purchase opens only while the activity exists and is not finishing; request
                    // code 52 identifies this launch in the result callback.
                    if (activity != null && !activity.isFinishing() && !activity.isFinishing()) {
                        needRefreshOnResume = true;
                        Intent intent = new Intent(activity, BuyVipActivity.class);
                        intent.putExtra("key_from", "effect_inspiration");
                        startActivityForResult(intent, 52);
                    }
                }
            });
            binding.layoutCapture.setVisibility(View.GONE);
            // Try-filter themes keep tvImport visible so the user can still capture; other locked
            // themes hide it.
            if (theme.isTryFilter()) {
                binding.tvImport.setVisibility(View.VISIBLE);
                binding.layoutCapture.setBackgroundResource(R.drawable.preview_bg_capture_soon1);
            } else {
                binding.tvImport.setVisibility(View.GONE);
                binding.layoutCapture.setBackgroundResource(R.drawable.preview_ic_unlock_vip_long);
            }
        } else {
            // Unlocked path: import and capture are both wired, and tvImport is relabelled as
            // modify picture.
            binding.tvImport.setVisibility(View.VISIBLE);
            binding.tvImport.setOnClickListener(importClickListener);
            binding.tvCapture.setOnClickListener(captureClickListener);
            binding.layoutCapture.setOnClickListener(captureClickListener);
            binding.tvImport.setText(getString(R.string.commons_modify_picture));
            // Compose themes show only the capture button. A single theme also shows import, since
            // tvImport was made visible just above.
            if (theme.isComposeTheme()) {
                binding.tvCapture.setVisibility(View.VISIBLE);
                binding.tvImport.setVisibility(View.GONE);
                binding.layoutCapture.setVisibility(View.GONE);
                binding.tvCapture.setBackgroundResource(R.drawable.preview_ic_unlock_vip_long);
            } else { // 单主题
                binding.tvCapture.setVisibility(View.VISIBLE);
                binding.layoutCapture.setVisibility(View.GONE);
            }
        }

        // Applied after whichever branch ran, so a kapi log theme always hides import, even on the
        // unlocked path.
        if (theme.isKapiLog()) {
            binding.tvImport.setVisibility(View.GONE);
            binding.tvCapture.setBackgroundResource(R.drawable.preview_ic_unlock_vip_long);
        }
    }

    /**
     * Always reports one item. The whole page is a single row, so header, tags and pager scroll
     * together in the outer list.
     */
    public final class SampleAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * Taken when the adapter is created; onDestroy sets it to null.
         */
        public LayoutInflater inflater = getLayoutInflater();

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            PreviewItemSampleBinding viewBinder = PreviewItemSampleBinding.inflate(inflater, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(viewBinder.getRoot());
            viewHolder.binding = viewBinder;
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final ItemViewHolder viewHolder = holder;
            // Binds nothing until both theme and inspirationBean are set, so the adapter must be
            // notified after they are assigned.
            if (theme == null || inspirationBean == null) {
                return;
            }
            PreviewItemSampleBinding currentBind = viewHolder.binding;
            Glide.with(FilterSampleFragment.this)
                    .load(theme.getIconUrl())
                    .into(currentBind.ivIcon);
            currentBind.tvName.setText(theme.getName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                currentBind.tvName.setTypeface(getResources().getFont(R.font.goldman_bold));
            }

            if (!TextUtils.isEmpty(theme.getHeadPictureUrl())) {
                Glide.with(FilterSampleFragment.this)
                        .load(theme.getHeadPictureUrl())
                        .into(currentBind.ivHeader);
            }

            // The red dot shows only when the film skin is off and a dot URL exists. The visit
            // time is still stored, and the theme written back, on every bind while the feature is
            // enabled.
            if (theme.isEnableRedDotForSamplePage()) {
                if (!SkinUtils.isFilmSkinEnabled() && !TextUtils.isEmpty(theme.getRedDotUrl())) {
                    currentBind.ivRedDot.setVisibility(View.VISIBLE);
                    Glide.with(FilterSampleFragment.this)
                            .load(theme.getRedDotUrl())
                            .into(currentBind.ivRedDot);
                }

                theme.setLastEnterSampleTime(System.currentTimeMillis());
                com.renvizo.preview.db.Migration1To2 migration = ResourceDataBase.migration1To2;
                ResourceDataBase.DatabaseHolder.instance
                        .getFittingCustomParamsDao()
                        .update(theme);
            }

            List<String> tagsList = null;
            String tags = inspirationBean.getTags();
            if (!TextUtils.isEmpty(tags)) {
                // Tags are split on "/" and fall back to "," when that yields fewer than two
                // parts. For example, "a/b" gives [a, b], "a, b" gives [a, b] after trimming, and
                // "solo" gives [solo]. Empty tags leave the list null.
                String[] tagsArray = tags.split("/");
                if (tagsArray.length < 2) {
                    tagsArray = tags.split(",");
                }
                tagsList = new ArrayList<>();
                for (String tagItem : tagsArray) {
                    tagsList.add(tagItem.trim());
                }
            }
            Logger2.info("FilterSampleFragment", "bindView tagsList = " + tagsList + "," + inspirationBean.getTags());
            // 构建tags flexLayout
            LayoutInflater tagLayoutInflater = getLayoutInflater();
            // Cleared first so that rebinding the row does not add the same tags twice; the kapi
            // log tag, if any, always comes before the text tags.
            currentBind.tagLayout.removeAllViews();
            boolean isKapiLog = theme.isKapiLog();
            if (isKapiLog) {
                View kapiLogLayout = tagLayoutInflater.inflate(R.layout.preview_item_sample_tag_kapi_log,
                        (ViewGroup) contentViewOf(FilterSampleFragment.this), false);
                kapiLogLayout.setOnClickListener(new KapiLogTagClickListener(FilterSampleFragment.this));
                currentBind.tagLayout.addView(kapiLogLayout);
            }

            if (tagsList != null) {
                for (String tag : tagsList) {
                    View tagLayout = tagLayoutInflater.inflate(R.layout.preview_item_sample_tag,
                            (ViewGroup) rootViewOf(FilterSampleFragment.this), false);
                    TextView tvTag = tagLayout.findViewById(R.id.tvTag);
                    tvTag.setText(tag);
                    currentBind.tagLayout.addView(tagLayout);
                }
            }

            // The badge is only ever made visible here; it relies on the layout's default for
            // themes that do not need VIP.
            if (theme.needVip()) {
                currentBind.ivVip.setVisibility(View.VISIBLE);
            }

            // TAB + 媒体资源
            if (generateMediaPageInfoList()) {
                // Pager state saving is off and one offscreen page is kept on each side.
                currentBind.viewPager.setSaveEnabled(false);
                currentBind.viewPager.setOffscreenPageLimit(1);
                // ViewPager2's first child is its internal RecyclerView; disabling its nested
                // scrolling keeps the pager from taking part in the outer list's nested scrolling.
                View childView = currentBind.viewPager.getChildAt(0);
                if (childView instanceof RecyclerView) {
                    ((RecyclerView) childView).setNestedScrollingEnabled(false);
                    Logger2.debug("FilterSampleFragment", "setNestedScrollingEnabled ", null);
                }

                if (theme.isComposeTheme()) {
                    currentBind.layoutTab.setVisibility(View.VISIBLE);
                    TabLayout tabLayout = currentBind.filterTab;
                    List<ThemeEntity> themeList = theme.getSubThemeList();
                    if (themeList != null) {
                        LayoutInflater layoutInflater = getLayoutInflater();
                        // Old tab listeners and tabs are removed first, so a rebind builds exactly
                        // one tab per sub theme and one selection listener.
                        tabLayout.clearOnTabSelectedListeners();
                        tabLayout.removeAllTabs();
                        for (ThemeEntity entity : themeList) {
                            Logger2.debug("FilterSampleFragment",
                                    "themeEntity key = " + entity.getKey(), null);
                            View itemLayout = layoutInflater.inflate(R.layout.preview_item_sample_tab, tabLayout, false);
                            ImageView ivIcon = itemLayout.findViewById(R.id.ivIcon);
                            TextView tvName = itemLayout.findViewById(R.id.tvName);
                            Glide.with(FilterSampleFragment.this)
                                    .load(entity.getIconUrl())
                                    .into(ivIcon);
                            tvName.setText(entity.getName());
                            TabLayout.Tab tab = tabLayout.newTab();
                            tab.setCustomView(itemLayout);
                            tabLayout.addTab(tab);
                        }
                        tabLayout.addOnTabSelectedListener(new SampleTabSelectedListener(currentBind));
                    }
                } else {
                    currentBind.layoutTab.setVisibility(View.GONE);
                }

                List<ThemeEntity> themeList = theme.getSubThemeList();
                // A compose theme without sub themes stops here, so the pager gets no adapter.
                if (theme.isComposeTheme() && themeList == null) {
                    return;
                }
                // The adapter and page change callback are created once per fragment; later binds
                // reuse them, so the callback is never registered twice.
                if (pagerAdapter == null) {
                    pagerAdapter = new MediaPagerAdapter(FilterSampleFragment.this);
                    currentBind.viewPager.setAdapter(pagerAdapter);
                    currentBind.viewPager.registerOnPageChangeCallback(
                            new SamplePageChangeCallback(FilterSampleFragment.this, currentBind));
                }
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * 检查首个页面是否有可展示的媒体
     */
    private boolean generateMediaPageInfoList() {
        if (AppUtils.isEmpty(pageInfoList)) {
            Logger2.warn("FilterSampleFragment", "mPageInfoList empty", null);
            return false;
        }
        InspirationBean inspirationBean1 = pageInfoList.get(0).inspiration;
        if (inspirationBean1 == null) {
            return false;
        }
        if (AppUtils.isEmpty(inspirationBean1.getMediaList())) {
            Logger2.warn("FilterSampleFragment", "mediaList empty", null);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Item ids are theme key hashCodes, so FragmentStateAdapter can tell, through containsItem,
     * whether a kept fragment still matches a page after pageInfoList changes.
     */
    public final class MediaPagerAdapter extends FragmentStateAdapter {
        /**
         * Keyed by theme key. Weak references let the lookup find a live page fragment without
         * keeping it alive after the pager drops it.
         */
        public final ArrayMap<String, WeakReference<FilterSampleMediaListFragment>> mediaFragmentRefs = new ArrayMap<>();

        public MediaPagerAdapter(FilterSampleFragment fragment) {
            super(fragment);
        }

        @Override
        public boolean containsItem(long itemId) {
            if (pageInfoList == null) {
                return false;
            }
            for (int i = 0; i < pageInfoList.size(); i++) {
                if (itemId == pageInfoList.get(i).theme.getKey().hashCode()) {
                    return true;
                }
            }
            return false;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Log.e("FilterSampleFragment", "createFragment: position = " + position);
            PageInfo pageInfo = pageInfoList.get(position);
            // darkTheme follows the parent theme's compose flag, so every page of one theme gets
            // the same value.
            boolean isComposeTheme = theme.isComposeTheme();

            FilterSampleMediaListFragment fragment = new FilterSampleMediaListFragment();
            fragment.sampleState = pageInfo;
            fragment.darkTheme = isComposeTheme;

            String del = pageInfo.theme.getKey();
            // A recreated page replaces the earlier reference stored under the same key.
            mediaFragmentRefs.put(del, new WeakReference<>(fragment));

            return fragment;
        }

        @Override
        public int getItemCount() {
            return pageInfoList == null ? 0 : pageInfoList.size();
        }

        @Override
        public long getItemId(int position) {
            PageInfo pageInfo = pageInfoList.get(position);
            return pageInfo.theme.getKey().hashCode();
        }
    }

    /**
     * Always looks up the first page's key rather than the pager's current position. It returns
     * null when the list is empty, the adapter is gone, the key is null, or that fragment was
     * never created or has been collected.
     */
    public final FilterSampleMediaListFragment getCurrentMediaListFragment() {
        if (AppUtils.isEmpty(pageInfoList)) {
            return null;
        }
        MediaPagerAdapter currentAdapter = pagerAdapter;
        if (currentAdapter == null) {
            return null;
        }
        FilterSampleMediaListFragment currentFragment = null;
        String key = pageInfoList.get(0).theme.key;
        if (key != null && currentAdapter.mediaFragmentRefs != null) {
            WeakReference<FilterSampleMediaListFragment> ref =
                    currentAdapter.mediaFragmentRefs.get(key);
            if (ref != null) {
                currentFragment = ref.get();
            }
        }
        return currentFragment;
    }

    /**
     * Only onCaptureClick is called in this class; the other two callbacks default to doing
     * nothing.
     */
    public interface CaptureListener {
        void onCaptureClick();

        default void onShow() {
        }

        default void onHidden() {
        }
    }

    /**
     * Pairs a page's theme, which supplies the item id and map key, with the inspiration whose
     * media list that page shows.
     */
    public static final class PageInfo {
        public InspirationBean inspiration;
        public ThemeEntity theme;
    }

    /**
     * Asks the parent dialog to dismiss before notifying the listener. It then posts the theme on
     * the bus so observers receive it on the main thread, and reports the click even when theme is
     * null.
     */
    public final View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof FilterSampleDialogFragment) {
                FilterSampleDialogFragment dialogFragment = (FilterSampleDialogFragment) parentFragment;
                dialogFragment.dismissAllowingStateLoss();
            }
            if (captureListener != null) {
                captureListener.onCaptureClick();
            }
            if (theme != null) {
                cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("mCaptureClickListener: "
                        + "Sending FILTER_SAMPLE_CAPTURE_CLICK event, theme = "),
                        theme.key, "FilterSampleFragment", null);
                LiveDataBus.Holder.INSTANCE.with("filter_sample_capture_click")
                        .postValue(theme);
            }
            reportEvent("filterSample_shoot_click");
        }
    };

    /**
     * Pauses the current page's media, checks storage permission, then slides in the picker inside
     * the parent dialog. The click event is reported once on each path that gets past the
     * fast-click and null-theme checks.
     */
    public final View.OnClickListener importClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            if (theme == null) {
                return;
            }
            FilterSampleMediaListFragment currentFragment = getCurrentMediaListFragment();
            if (currentFragment != null) {
                currentFragment.pauseAll();
            }
            Fragment fragment = getParentFragment();
            if (fragment instanceof FilterSampleDialogFragment) {
                FilterSampleDialogFragment parentFragment = (FilterSampleDialogFragment) fragment;
                String themeKey = theme.getKey();
                FragmentActivity fragmentActivity = parentFragment.getActivity();
                // Permission checks run only when the host is a BaseActivity; any other host goes
                // straight to opening the picker.
                if (fragmentActivity instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) fragmentActivity;
                    // On API 33 and above, the media image and video permissions are required;
                    // older versions use read and write external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!PermissionUtils.hasPermissions(fragmentActivity,
                                permission.READ_MEDIA_IMAGES,
                                permission.READ_MEDIA_VIDEO)) {
                            Logger2.info("FilterSampleDialogFragment", "requestPermission");
                            // If a rationale should be shown, meaning the user has refused before,
                            // the deny dialog appears instead of a new request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity,
                                    permission.READ_MEDIA_IMAGES)) {
                                activity.showFilePermissionDenyDialog();
                                reportEvent("filterSample_import_click");
                                return;
                            }
                            String[] permissionArr = new String[]{
                                    permission.READ_MEDIA_IMAGES,
                                    permission.READ_MEDIA_VIDEO
                            };
                            // Request code 19 is used for the request and 18 for the guide. The
                            // click ends here, and the picker does not open in the same tap.
                            parentFragment.requestPermissions(permissionArr, 19);
                            parentFragment.showFreshGuide(false, new PermissionStatement(
                                    permission.READ_EXTERNAL_STORAGE,
                                    parentFragment.getString(R.string.base_tips_storage_permission),
                                    parentFragment.getString(R.string.base_tips_storage_permission_desc),
                                    18));
                            reportEvent("filterSample_import_click");
                            return;
                        }
                    } else {
                        if (!PermissionUtils.hasPermissions(fragmentActivity,
                                permission.READ_EXTERNAL_STORAGE,
                                permission.WRITE_EXTERNAL_STORAGE)) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity,
                                    permission.READ_EXTERNAL_STORAGE)) {
                                activity.showFilePermissionDenyDialog();
                                reportEvent("filterSample_import_click");
                                return;
                            }
                            String[] permissionArr = new String[]{
                                    permission.READ_EXTERNAL_STORAGE,
                                    permission.WRITE_EXTERNAL_STORAGE
                            };
                            parentFragment.requestPermissions(permissionArr, 19);
                            parentFragment.showFreshGuide(false, new PermissionStatement(
                                    permission.READ_EXTERNAL_STORAGE,
                                    parentFragment.getString(R.string.base_tips_storage_permission),
                                    parentFragment.getString(R.string.base_tips_storage_permission_desc),
                                    18));
                            reportEvent("filterSample_import_click");
                            return;
                        }
                    }
                }
                // The picker is built on each click, but it is used only when no exit animation is
                // running and the route returned a Fragment.
                ValueAnimator animator = parentFragment.exitAnimator;
                // A new picker is not opened while the slide animation is still running. The
                // picker is the import part's route "/edit/PICK" (as on the camera screen).
                Object picker = ARouter.getInstance().build("/edit/PICK").navigation();
                if ((animator == null || !animator.isRunning()) && picker instanceof Fragment) {
                    Fragment fragment1 = (Fragment) picker;
                    Bundle bundle = new Bundle();
                    // Source 1, the theme key as the target filter, and tab position -1 are passed
                    // to the picker.
                    bundle.putInt("key_source", 1);
                    bundle.putString("key_target_filter", themeKey);
                    bundle.putInt("tab_position", -1);
                    fragment1.setArguments(bundle);
                    // Replaces whatever is in pickLayout under the "import_tag" tag; allowing
                    // state loss lets this commit go through even after state has been saved.
                    parentFragment.getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.pickLayout, fragment1, "import_tag")
                            .commitAllowingStateLoss();

                    // Animates from the screen height down to 0 over 300 ms. The update listener
                    // is also given the start height, and the animator is stored on the parent so
                    // the next click can see it running.
                    int start = ScreenUtils2.getScreenHeight();
                    parentFragment.exitAnimator = ValueAnimator.ofInt(start, 0);
                    parentFragment.exitAnimator.setDuration(300);
                    parentFragment.exitAnimator.addUpdateListener(
                            new ImportAnimatorUpdateListener(parentFragment, start));
                    parentFragment.exitAnimator.addListener(new ImportAnimatorListener(parentFragment));
                    parentFragment.exitAnimator.start();
                    // Watches the picker's lifecycle in the parent's child fragment manager; false
                    // limits this to that manager's direct children.
                    parentFragment.getChildFragmentManager().registerFragmentLifecycleCallbacks(
                            new ImportPickListener(parentFragment, fragment1), false);
                    // Nested scrolling on the sample list is turned off while the picker is in
                    // place.
                    if (parentFragment.sampleFragment != null) {
                        if (parentFragment.sampleFragment.binding != null) {
                            parentFragment.sampleFragment.binding.rv.setNestedScrollingEnabled(false);
                        }
                    }
                }
            }
            reportEvent("filterSample_import_click");
        }
    };

    /**
     * binding is set in onCreateViewHolder right after construction, so it is null only inside the
     * constructor.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public PreviewItemSampleBinding binding;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
