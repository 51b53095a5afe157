/*
 * Watches every touch that reaches this layout for a fast vertical fling and reports it to a
 * UIListener as down or up. dispatchTouchEvent feeds the GestureDetector before children see the
 * event. When the detector reports a handled fling, children get an ACTION_CANCEL copy and the
 * original event is consumed. Detection is skipped while the flag is off or no listener is set,
 * and the flag gates up and down flings alike.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;

public class MoreCustomConstraintLayout extends ConstraintLayout {

    public boolean flingDownEnabled = true;
    public final GestureDetector gestureDetector =
            new GestureDetector(AppUtils.getApp(), new GestureDetector.SimpleOnGestureListener() {
        // This initializer runs after the view's super constructor has set the context. 78 dp is
        // 234 px at density 3.
        public final int threshold = DensityUtils.dp2px(getContext(), 78f);
        @Override
        public final boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {

            if (e1 == null) return false;

            if (e2.getPointerCount() != 1) {
                Logger2.d("MoreCustomConstraintLayout", "mulity finger return");
                return false;
            }

            Logger2.d("MoreCustomConstraintLayout", "onFling..." + velocityY + ", diff = " + (e2.getY() - e1.getY()));
            // A fling counts only if the finger moved farther than the threshold and faster than
            // 3000 px per second in the same direction; velocityY is negative going up.
            if (e2.getY() - e1.getY() > threshold && velocityY > 3000) {
                Logger2.d("MoreCustomConstraintLayout", "onFling down");
                if (uiListener != null) uiListener.onFlingDown();
                return true;
            } else if (e2.getY() - e1.getY() < -threshold && velocityY < -3000) {
                Logger2.d("MoreCustomConstraintLayout", "onFling up");
                if (uiListener != null) uiListener.onFlingUp();
                return true;
            }

            return false;
        }
    });

    public MoreCustomConstraintLayout(@NonNull Context context) {
        super(context);
    }

    public MoreCustomConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {

        if (flingDownEnabled && uiListener != null && gestureDetector.onTouchEvent(ev)) {
            // Children receive a cancel copy so that a press started under the finger is dropped
            // rather than completing as a click. recycle releases the copy.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    public interface UIListener {
        void onFlingDown();

        void onFlingUp();
    }

    public void setFlingDownEnable(boolean enable) {
        flingDownEnabled = enable;
    }

    public UIListener uiListener;

    public void setUIListener(UIListener uiListener) {
        this.uiListener = uiListener;
    }
}
