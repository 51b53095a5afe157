/*
 * RecyclerView that, at the start of every touch gesture, asks its parent not to intercept, so
 * that moves in either direction keep reaching this list.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalRecycleView extends RecyclerView {

    public HorizontalRecycleView(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int mTouchSlop = configuration.getScaledTouchSlop();
    }

    public HorizontalRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int mTouchSlop = configuration.getScaledTouchSlop();
    }

    public HorizontalRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent evt) {
        switch (evt.getAction()) {
            // 按下时禁止父view拦截
            case MotionEvent.ACTION_DOWN: {
                // The request is made on every down because a parent clears the flag when a new
                // gesture begins. Nothing here clears it again, so it holds until the gesture
                // ends.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        return super.dispatchTouchEvent(evt);
    }
}
