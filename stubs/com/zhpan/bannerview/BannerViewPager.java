// Stand-in for BannerViewPager (com.zhpan.bannerview, not served), with the minified members the
// domestic callers use: h (the manager, h.a() its options), j (page adapter), c/e (custom
// indicator flag and view), k (page click listener), o (lifecycle), e()/f() (start/stop the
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

    /** Page click listener (minified form: a(view, position)). */
    public interface OnPageClickListener {
        void a(View clickedView, int position);
    }

    /** Banner settings (minified: a interval ms, b can loop, c auto play, j page style, m stop loop on touch, n indicator). */
    public static class BannerOptions {
        public int a = 3000;
        public boolean b;
        public boolean c;
        public int j;
        public boolean m;
        public final IndicatorOptions n = new IndicatorOptions();
    }

    public static class BannerManager {
        private final BannerOptions options = new BannerOptions();

        public BannerOptions a() {
            return options;
        }
    }

    public final BannerManager h = new BannerManager();
    public BaseBannerAdapter<T> j;
    public boolean c;
    public IIndicator e;
    public OnPageClickListener k;
    public Lifecycle o;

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
                if (!h.a().b) {
                    return;
                }
                next = 0;
            }
            showPage(next);
            handler.postDelayed(this, h.a().a);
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
        if (e != null) {
            e.setIndicatorOptions(h.a().n);
            e.setPageSize(data.size());
        }
        showPage(0);
        if (h.a().c) {
            e();
        }
    }

    private void showPage(int position) {
        pageHolder.removeAllViews();
        current = position;
        if (j == null || position >= data.size()) {
            return;
        }
        View page = LayoutInflater.from(getContext()).inflate(j.b(), pageHolder, false);
        j.a(new BaseViewHolder(page), data.get(position));
        final int clicked = position;
        page.setOnClickListener(v -> {
            if (k != null) {
                k.a(v, clicked);
            }
        });
        pageHolder.addView(page);
        if (e != null) {
            e.onPageSelected(position);
        }
    }

    /** Starts the auto-play loop. */
    public void e() {
        if (looping) {
            return;
        }
        looping = true;
        handler.postDelayed(loop, h.a().a);
    }

    /** Stops the auto-play loop. */
    public void f() {
        looping = false;
        handler.removeCallbacks(loop);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (h.a().c) {
            e();
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        f();
    }

    @Override
    protected void onDetachedFromWindow() {
        f();
        super.onDetachedFromWindow();
    }
}
