/*
 * Decides, once per gesture, whether a PhotoView keeps a touch stream or lets its parent intercept
 * it, by comparing finger travel against the system touch slop. A second finger or a mainly
 * vertical drag claims the gesture. A mainly horizontal drag leaves it to the parent only at scale
 * 3 or more. touchMode holds the decision until UP or CANCEL resets it.
 */
package com.renvizo.preview.widget;

import AppLogger.LogUtils;
import AppLogger.Logger2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.PhotoView;

public class PagePhotoView extends PhotoView {

    public float downX;
    public float downY;
    /**
     * -1 means undecided, 1 horizontal, and 2 that this view keeps the gesture.
     */
    public int touchMode = -1;
    public final float touchSlop;
    public PagePhotoView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public PagePhotoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        Logger2.i("PagePhotoView", "pointerCount = " + ev.getPointerCount() + ",getActionMasked:" + ev.getActionMasked(), null);
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so that the offsets measured in MOVE don't
                // depend on this view's position.
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = Math.abs(ev.getRawX() - downX);
                float offsetY = Math.abs(ev.getRawY() - downY);
                // The check runs only while undecided, so the first move past the slop fixes the
                // mode. With a 24 px slop, a move of 30 px across and 10 px down counts as
                // horizontal.
                if (touchMode == -1 && (offsetX > touchSlop || offsetY > touchSlop)) {
                    if (offsetX < offsetY) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        touchMode = 2;
                    } else {
                        Logger2.i("PagePhotoView", "requestDisallowInterceptTouchEvent ACTION_MOVE getScale: " + getScale(), null);
                        if (getScale() >= 3) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        touchMode = 1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = -1.0f;
                downY = -1.0f;
                touchMode = -1;
                break;
            default:
                break;
        }
        boolean ret = super.dispatchTouchEvent(ev);
        if (touchMode == 2) {
            // Once this view holds the gesture it reports the event as consumed even if PhotoView
            // did not, so the stream keeps coming here.
            ret = true;
        }
        LogUtils.logBoolean("ret = ", ret, "PagePhotoView", null);
        return ret;
    }
}
