/*
 * Banner pager that, once a finger has moved past the system touch slop, lets its parent intercept
 * only vertical-leaning moves. It records the raw screen position on down and clears it on up or
 * cancel. On each move it compares the distances from that start point. It never intercepts its
 * children's events itself.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zhpan.bannerview.BannerViewPager;

public class MakaBannerViewPager<T> extends BannerViewPager<T> {

    public float downRawX;

    public float downRawY;

    /**
     * Slop in pixels, read once from the view configuration in each constructor.
     */
    public final float touchSlop;

    public MakaBannerViewPager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public MakaBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public MakaBannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Raw screen coordinates keep the measured distance independent of where this view
            // sits on screen.
            float currX = Math.abs(ev.getRawX() - downRawX);
            float currY = Math.abs(ev.getRawY() - downRawY);
            // For example, with a slop of 8, dx 20 and dy 5 block the parent, dx 5 and dy 20 allow
            // it, and dx 5 and dy 5 leave the flag as it was.
            if (currX > touchSlop || currY > touchSlop) {
                if (currX > currY) {
                    // 水平滑动
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // -1 marks that no gesture is in progress until the next down.
            downRawX = -1;
            downRawY = -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 不拦截子View的触摸事件
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }


    public void setTouchListener(TouchListener listener) {
    }

    public interface TouchListener {
    }
}
