/*
 * A view that starts hidden and whose drawing is plain View drawing; its logic lies in clipping
 * itself to an outline. setRoundCornerInfo stores a rounded-corner flag, a display height and a
 * translation ratio. It then installs RoundCornerOutlineProvider when corners are wanted and the
 * height is positive, and RectOutlineProvider otherwise. onSizeChanged repeats the same choice
 * from the stored fields, so the outline is rebuilt for the new size. Each provider is given this
 * view.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FreezeFrameOverlay extends View {

    public boolean needRoundCorner = false;
    public int displayHeight = 0;
    public float translationRatio = 0f;

    public FreezeFrameOverlay(Context context) {
        super(context);
        initView();
    }

    public FreezeFrameOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FreezeFrameOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setFilterBitmap(true);
        
        Matrix imageMatrix = new Matrix();

        // Starts GONE; something else must make it visible.
        setVisibility(GONE);

        // Turns on clipping, so whichever outline provider is installed actually cuts the drawn
        // content.
        setClipToOutline(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 设置圆角和裁剪信息
     */
    public void setRoundCornerInfo(boolean needRoundCorner, int displayHeight, float translationRatio) {
        this.needRoundCorner = needRoundCorner;
        this.displayHeight = displayHeight;
        this.translationRatio = translationRatio;
        Logger2.d("FreezeFrameOverlay","setRoundCornerInfo: needRoundCorner=" + needRoundCorner + 
                ", displayHeight=" + displayHeight + ", translationRatio=" + translationRatio,null);
        if (this.needRoundCorner && this.displayHeight > 0) {
            // 圆角裁剪
            this.setOutlineProvider(new RoundCornerOutlineProvider(this));
        } else {
            // 不需要圆角，使用普通矩形裁剪
            this.setOutlineProvider(new RectOutlineProvider(this));
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger2.d("FreezeFrameOverlay","onSizeChanged: " + w + "x" + h,null);
        // View 尺寸变化后，重新设置 Outline 以确保裁剪正确
        if (needRoundCorner && displayHeight > 0) {
            this.setOutlineProvider(new RoundCornerOutlineProvider(this));
        } else {
            this.setOutlineProvider(new RectOutlineProvider(this));
        }
    }

}
