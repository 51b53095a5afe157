/*
 * Constraint layout that steps aside for a touch gesture starting inside guideRect: on a down
 * inside the rectangle it returns false without dispatching, so neither it nor its children get
 * that gesture. setAnchorView reads the anchor's window position and size once, so the anchor must
 * already be laid out, and later moves of the anchor are not tracked. The rectangle reaches 20 dp
 * left, 50 dp right, 12 dp above and 80 dp below the anchor.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvizo.common.utils.DensityUtils;

public class XHalfGuideLayout extends ConstraintLayout {
    public View anchorView;
    public final RectF guideRect = new RectF();

    public XHalfGuideLayout(@NonNull Context context) {
        super(context);
    }

    public XHalfGuideLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public XHalfGuideLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            getLocationInWindow(location);
            // Adds this layout's window position to the view-local point so it can be compared
            // with guideRect.
            float x = ev.getX() + location[0];
            float y = ev.getY() + location[1];
            // guideRect and the touch point are both in window coordinates.
            if (guideRect.contains(x, y)) {
                // 返回 false，本布局不处理该事件
                return false;
            } else {
                // 分发给子 View 后消费事件
                super.dispatchTouchEvent(ev);
            }
        } else {
            super.dispatchTouchEvent(ev);
        }
        // Every event that is not a down inside guideRect is reported as consumed, even if no
        // child handled it.
        return true;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];

        guideRect.left = x - DensityUtils.dpToPx(getContext(), 20);
        guideRect.right = x + anchorView.getWidth() + DensityUtils.dpToPx(getContext(), 50);
        guideRect.top = y - DensityUtils.dpToPx(getContext(), 12);
        guideRect.bottom = y + anchorView.getHeight() + DensityUtils.dpToPx(getContext(), 80);
    }
}
