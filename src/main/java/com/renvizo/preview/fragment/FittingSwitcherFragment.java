/*
 * Holds download tasks, handlers and animators and tears them down when the fragment is destroyed.
 * initView removes the fragment from its parent fragment manager as soon as it is called.
 * onDestroy cancels each non-null FittingTask, clears pending messages on both main-looper
 * handlers and cancels any animator that is still running.
 */
package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.preview.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import download.FittingTask;

public class FittingSwitcherFragment extends BaseFragment {
    private final ArrayList<Object> itemList = new ArrayList<>();
    /**
     * Keyed by string and wrapped with Collections.synchronizedMap, so single put, get and remove
     * calls are synchronized across threads.
     */
    public final Map<String, FittingTask> tasks = Collections.synchronizedMap(new HashMap<>());

    @Override
    public final int getContentView() {
        return R.layout.preview_fragment_switcher_fitting;
    }

    @Override
    public final void initView(View contentView, LayoutInflater inflater) {
        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state, where a plain commit would throw.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public final void initListener() {
        throw new NullPointerException();
    }

    private final Handler handler = new Handler();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler secondaryHandler = new Handler(Looper.getMainLooper());
    /**
     * onDestroy cancels only the animators that report isRunning; finished ones are left as they
     * are.
     */
    public final ArrayList<ValueAnimator> animators = new ArrayList<>();
    private final SimpleDateFormat finishDateFormat = new SimpleDateFormat("yyyy / MM / dd");

    @Override
    public final void onDestroy() {
        super.onDestroy();
        for (Map.Entry<String, FittingTask> entry : tasks.entrySet()) {
            FittingTask task = entry.getValue();
            if (task != null) {
                task.cancel();
            }
        }
        Handler mainHandler = this.mainHandler;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        for (ValueAnimator animator : animators) {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        Handler secondaryHandler = this.secondaryHandler;
        if (secondaryHandler != null) {
            secondaryHandler.removeCallbacksAndMessages(null);
        }
    }
}
