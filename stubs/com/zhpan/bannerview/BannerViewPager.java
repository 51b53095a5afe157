// Stand-in for BannerViewPager (com.zhpan.bannerview, not served), with the members the domestic
// callers use: bannerManager (getBannerOptions() its options), adapter (page adapter), c/indicatorView
// (custom indicator flag and view), onPageClickListener, lifecycle, startLoop()/stopLoop() (the
// auto-play loop). Pages are the adapter's layout inflated for each item of the data list.
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.zhpan.indicator.base.IIndicator;
import com.zhpan.indicator.option.IndicatorOptions;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T> extends RelativeLayout implements DefaultLifecycleObserver {

    /** Page click listener. */
    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    /** Banner settings (interval in ms; minified: b can loop, c auto play, j page style, m stop loop on touch). */
    public static class BannerOptions {
        public int interval = 3000;
        public boolean b;
        public boolean c;
        public int j;
        public boolean m;
        public final IndicatorOptions indicatorOptions = new IndicatorOptions();
    }

    public static class BannerManager {
        private final BannerOptions options = new BannerOptions();

        public BannerOptions getBannerOptions() {
            return options;
        }
    }

    public final BannerManager bannerManager = new BannerManager();
    public BaseBannerAdapter<T> adapter;
    public boolean c;
    public IIndicator indicatorView;
    public OnPageClickListener onPageClickListener;
    public Lifecycle lifecycle;

    private final List<T> data = new ArrayList<>();
    private final FrameLayout pageHolder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current;
    private boolean looping;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (!looping || data.size() < 2) {
                return;
            }
            int next = current + 1;
            if (next >= data.size()) {
                if (!bannerManager.getBannerOptions().b) {
                    return;
                }
                next = 0;
            }
            showPage(next);
            handler.postDelayed(this, bannerManager.getBannerOptions().interval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pageHolder = new FrameLayout(context);
        addView(pageHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the pages and shows the first one. */
    public void create(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        if (indicatorView != null) {
            indicatorView.setIndicatorOptions(bannerManager.getBannerOptions().indicatorOptions);
            indicatorView.setPageSize(data.size());
        }
        showPage(0);
        if (bannerManager.getBannerOptions().c) {
            startLoop();
        }
    }

    /**
     * Only the current page exists in this stub, rebuilt on each change with no swipe or slide
     * animation; the library's BannerViewPager holds its pages in a ViewPager2 that the user can
     * drag.
     */
    private void showPage(int position) {
        pageHolder.removeAllViews();
        current = position;
        if (adapter == null || position >= data.size()) {
            return;
        }
        View page = LayoutInflater.from(getContext()).inflate(adapter.getLayoutId(), pageHolder, false);
        adapter.bindData(new BaseViewHolder(page), data.get(position));
        final int clicked = position;
        page.setOnClickListener(v -> {
            if (onPageClickListener != null) {
                onPageClickListener.onPageClick(v, clicked);
            }
        });
        pageHolder.addView(page);
        if (indicatorView != null) {
            indicatorView.onPageSelected(position);
        }
    }

    /** Starts the auto-play loop. */
    public void startLoop() {
        if (looping) {
            return;
        }
        looping = true;
        handler.postDelayed(loop, bannerManager.getBannerOptions().interval);
    }

    /** Stops the auto-play loop. */
    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(loop);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (bannerManager.getBannerOptions().c) {
            startLoop();
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        stopLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
