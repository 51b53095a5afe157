/*
 * Tracks BlurLayout views through weak references and ties their frame rendering to a lifecycle
 * owner, which it observes from construction. It reaches BlurLayout's private Choreographer
 * callback by reflection. On pause it removes that callback, and on resume it re-posts it for
 * layouts that are attached and visible. On destroy it releases every layout and unregisters
 * itself. The add, pause and resume paths first prune references whose layouts have been
 * collected, so the list does not grow with dead entries.
 */
package com.renvizo.preview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Choreographer;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dreamgyf.android.ui.widget.blur.BlurLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import applogger.Logger2;
import cn.fly.commons.CommonsLog;

public class BlurLayoutManager implements DefaultLifecycleObserver {

    /**
     * Weak references let tracked layouts be collected while still listed; every reader must
     * null-check get().
     */
    public final ArrayList<WeakReference<BlurLayout>> layouts = new ArrayList<>();

    public BlurLayoutManager(@NonNull LifecycleOwner lifecycleOwner) {
        new WeakReference<>(lifecycleOwner);
        // Registering here is what drives onPause, onResume and onDestroy; onDestroy undoes it.
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * 释放单个 BlurLayout 资源
     */
    public static void releaseLayout(@NonNull BlurLayout layout) {
        // Any failure here, including a missing field from reflection, is logged as a warning
        // instead of thrown, so release never breaks the caller's loop.
        try {
            stopFrameCallback(layout);
            Activity activity = null;
            Context context = layout.getContext();
            if (context != null) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else if (context instanceof ContextWrapper) {
                    Context baseContext = ((ContextWrapper) context).getBaseContext();
                    if (baseContext instanceof Activity) {
                        activity = (Activity) baseContext;
                    }
                }
            }
            // 宿主 Activity 已结束时隐藏布局
            if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger2.w("BlurLayoutManager", "清理 BlurLayout 时出错: " + e.getMessage(), null);
        }
    }

    /**
     * 通过反射停止 BlurLayout 内部的 Choreographer 回调
     */
    public static void stopFrameCallback(@NonNull BlurLayout layout) throws Exception {
        Class<?> blurLayoutClass = BlurLayout.class;
        // This throws NoSuchFieldException if BlurLayout has no field by this exact name; callers
        // catch it.
        Field field = blurLayoutClass.getDeclaredField("mFrameCallback");
        field.setAccessible(true);
        Object frameCallback = field.get(layout);
        if (frameCallback != null) {
            // Choreographer.getInstance belongs to the calling thread, so this must run on the
            // thread whose Choreographer holds the callback, normally the main thread.
            Choreographer choreographer = Choreographer.getInstance();
            choreographer.removeFrameCallback((Choreographer.FrameCallback) frameCallback);
            Logger2.d("BlurLayoutManager", "已停止 BlurLayout 的 Choreographer 回调", null);
        }
    }

    /**
     * 清理已被 GC 回收的弱引用（避免集合无限增长）
     */
    public final void removeCollectedRefs() {
        int removedCount = 0;
        Iterator<WeakReference<BlurLayout>> it = layouts.iterator();
        while (it.hasNext()) {
            WeakReference<BlurLayout> ref = it.next();
            // An entry whose get() returns null has been collected and can never be used again, so
            // it is dropped.
            if (ref.get() == null) {
                it.remove();
                removedCount++;
            }
        }
        if (removedCount > 0) {
            CommonsLog.log("清理了 ", removedCount," 个已回收的 BlurLayout 引用", "BlurLayoutManager", null);
        }
    }

    /**
     * 添加需要管理的 BlurLayout
     */
    public final void addLayout(@NonNull BlurLayout layout) {
        // Pruning before the add keeps the list limited to live layouts plus those collected since
        // the last prune.
        removeCollectedRefs();
        // Duplicates are not checked, so adding the same layout twice tracks it twice until
        // removeLayout clears both.
        layouts.add(new WeakReference<>(layout));
        Logger2.d("BlurLayoutManager", "开始管理 BlurLayout，当前管理数量: " + layouts.size(), null);
    }

    /**
     * 移除指定 BlurLayout 的管理
     */
    public final void removeLayout(@NonNull BlurLayout layout) {
        Iterator<WeakReference<BlurLayout>> it = layouts.iterator();
        while (it.hasNext()) {
            WeakReference<BlurLayout> ref = it.next();
            BlurLayout l = ref.get();
            // Identity comparison is used, and every matching entry is removed, so duplicates are
            // all released. Dead entries met on the way are dropped too.
            if (l == null || l == layout) {
                it.remove();
                if (l == layout) {
                    releaseLayout(l);
                    Logger2.d("BlurLayoutManager", "停止管理指定的 BlurLayout", null);
                }
            }
        }
    }

    /**
     * 生命周期：销毁时清理所有 BlurLayout
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        Logger2.d("BlurLayoutManager", "生命周期结束，开始清理所有 BlurLayout", null);
        for (WeakReference<BlurLayout> ref : layouts) {
            BlurLayout layout = ref.get();
            if (layout != null) {
                releaseLayout(layout);
            }
        }
        // The list is cleared after release, so references whose layouts were already collected
        // are discarded without being released.
        layouts.clear();
        Logger2.d("BlurLayoutManager", "已清理所有 BlurLayout", null);

        owner.getLifecycle().removeObserver(this);
    }

    /**
     * 生命周期：暂停时停止模糊渲染
     */
    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Pause stops only the frame callback; it leaves visibility unchanged, unlike
        // releaseLayout.
        removeCollectedRefs();
        for (WeakReference<BlurLayout> ref : layouts) {
            BlurLayout layout = ref.get();
            if (layout != null) {
                try {
                    stopFrameCallback(layout);
                } catch (Exception e) {
                    Logger2.w("BlurLayoutManager", "暂停 BlurLayout 时出错: " + e.getMessage(), null);
                }
            }
        }
        Logger2.d("BlurLayoutManager", "已暂停所有 BlurLayout 的模糊效果", null);
    }

    /**
     * 生命周期：恢复时重新启动模糊渲染（仅可见且附着窗口的）
     */
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        removeCollectedRefs();
        for (WeakReference<BlurLayout> ref : layouts) {
            BlurLayout layout = ref.get();
            // Detached or hidden layouts are skipped, so they stay paused until a later resume
            // finds them attached and visible.
            if (layout != null && layout.isAttachedToWindow() && layout.getVisibility() == View.VISIBLE) {
                try {
                    Class<?> blurLayoutClass = BlurLayout.class;
                    Field field = blurLayoutClass.getDeclaredField("mFrameCallback");
                    field.setAccessible(true);
                    Object frameCallback = field.get(layout);
                    if (frameCallback != null) {
                        Choreographer choreographer = Choreographer.getInstance();
                        // The callback is posted once for the next frame; the restart depends on
                        // the callback itself continuing after that frame.
                        choreographer.postFrameCallback((Choreographer.FrameCallback) frameCallback);
                        Logger2.d("BlurLayoutManager", "已启动 BlurLayout 的 Choreographer 回调", null);
                    }
                } catch (Exception e) {
                    Logger2.w("BlurLayoutManager", "恢复 BlurLayout 时出错: " + e.getMessage(), null);
                }
            }
        }
        Logger2.d("BlurLayoutManager", "已恢复可见的 BlurLayout 的模糊效果", null);
    }
}
