/*
 * Web view that decides on each finger move whether its parent container may take over the touch.
 * On a down event it records the start point and, if a TouchCallback was set through
 * setOnTouchEvent, asks whether that point lies in a sideways-scrolling part of the page, storing
 * the answer in horizontal. On each move it compares the distances travelled from the start point
 * and sets the parent's disallow-intercept flag to match. Every event is then passed on to
 * DWebView's own handling.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import wendu.dsbridge.DWebView;

/**
 * 自定义webview，H5有横向滑动时，禁止外层父容器拦截横向滑动
 */
public class CustomWebView extends DWebView {

    public float downX;
    public float downY;
    public TouchCallback touchCallback;
    /**
     * Set on each down when a callback exists; without a callback it keeps whatever setHorizontal
     * last gave it.
     */
    public boolean horizontal;

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public interface TouchCallback{
        /** Whether the touch at (x, y) lies in an area of the page that scrolls sideways. */
        boolean isInHorizontalScrollArea(int x, int y);
    }

    public CustomWebView(@NonNull Context context) {
        super(context);
    }

    public CustomWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            //记录手指按下时的位置
            downX = event.getX();
            downY = event.getY();
            if (touchCallback != null) {
                horizontal = touchCallback.isInHorizontalScrollArea(
                        (int) event.getX(), (int) event.getY());
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            float moveX = event.getX();
            float moveY = event.getY();

            //水平方向移动大
            float x = Math.abs(downX - moveX);
            float y = Math.abs(downY - moveY);
            boolean horizontalFlag = x > y;

            // For example, down at (100,100) and move to (130,110) gives x=30 and y=10, so the
            // move is horizontal and the parent is blocked only if horizontal is true; when x
            // equals y, neither of the first two branches matches and the parent may intercept.
            if (x < y) {
                //垂直滑动
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (horizontalFlag && horizontal) {
                //水平滑动；且WebView容器在水平可滚动范围内；
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                //其他情况,允许父View拦截
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // The start point is moved to the release position until the next down sets it again.
            downX = event.getX();
            downY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void setOnTouchEvent(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void setMarginTop(int marginTop){
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only FrameLayout parameters get the top margin; with any other kind of layout parameters
        // the call has no effect.
        if(params instanceof FrameLayout.LayoutParams){
            ((FrameLayout.LayoutParams) params).topMargin = marginTop;
            setLayoutParams(params);
        }
    }
}
