/*
 * View that acts as its own LifecycleOwner by returning a LifecycleRegistry from getLifecycle.
 * Each constructor passes the view to an attach-state listener from viewlifecycle.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * 具备生命周期的自定义View 视情况扩展使用
 */
public class LifecycleView extends View implements LifecycleOwner {
    /**
     * Created with this view as its owner and returned as-is by getLifecycle, so observers
     * register on this registry.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public LifecycleView(Context context) {
        super(context);
        addOnAttachStateChangeListener(new viewlifecycle.AttachLifecycleListener(this));
    }

    public LifecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnAttachStateChangeListener(new viewlifecycle.AttachLifecycleListener(this));
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
