/*
 * Plain View whose one- and two-argument constructors forward to the three-argument one and whose
 * onDraw only calls the superclass, so it paints nothing beyond what View itself draws, such as
 * its background.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class SkinBgView extends View {
    public SkinBgView(Context context) {
        this(context, null);
    }

    public SkinBgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
