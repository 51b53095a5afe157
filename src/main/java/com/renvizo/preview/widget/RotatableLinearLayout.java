/*
 * Rotates everything the layout draws by contentRotation degrees about its centre, and at exactly
 * 90 or -90 degrees measures itself with width and height swapped so its box fits the turned
 * content. A landscape cap given in dp limits the width spec before the swap, which bounds the
 * final measured width. Changing either setting requests a new layout pass.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RotatableLinearLayout extends LinearLayout {

    /**
     * Angles other than ±90 rotate the drawing but leave measurement unchanged.
     */
    public float contentRotation = 0f;
    // 横向时的最大高度(dp)，控制测量宽度,防止横向时候，底部顶部高度过高
    public int landscapeMaxHeight = -1;

    public RotatableLinearLayout(Context context) {
        super(context);
    }

    public RotatableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContentRotation(float rotation) {
        if (contentRotation != rotation) {
            contentRotation = rotation;
            requestLayout();
            invalidate();
        }
    }

    public float getContentRotation() {
        return contentRotation;
    }

    public void setLandscapeMaxHeight(int maxHeight) {
        landscapeMaxHeight = maxHeight;
        // The cap only affects measurement at ±90 degrees, so other angles skip the relayout.
        if (Math.abs(contentRotation) == 90f) {
            requestLayout();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Math.abs(contentRotation) == 90f) {
            int cfgMaxH = landscapeMaxHeight;
            if (cfgMaxH > 0) {
                // Converts dp to pixels with rounding: 200 dp at density 2.75 is 550.5, giving
                // 550; the smaller of that and the offered width is used, keeping the spec mode.
                int density = (int) (cfgMaxH * getResources().getDisplayMetrics().density + 0.5f);
                int mode = View.MeasureSpec.getMode(widthMeasureSpec);
                int size = View.MeasureSpec.getSize(widthMeasureSpec);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(size, density), mode);
            }
            // Children get the original height spec as their width limit and the capped width spec
            // as their height limit; swapping the results back makes the final width come from the
            // capped spec.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // Children are drawn on a canvas turned about the view centre, and save/restore keeps the
        // rotation from leaking into later drawing.
        if (contentRotation != 0f) {
            canvas.save();
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            canvas.rotate(contentRotation, centerX, centerY);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // LinearLayout's own drawing gets the same turn; the background is drawn by View.draw
        // before onDraw, so it is not rotated.
        if (contentRotation != 0f) {
            canvas.save();
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            canvas.rotate(contentRotation, centerX, centerY);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
