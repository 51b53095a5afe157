/*
 * Image view that draws with anti-aliasing and bitmap filtering forced on, through a draw filter
 * set on the canvas before the normal image draw.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AntiAliasImageView extends AppCompatImageView {
    public PaintFlagsDrawFilter drawFilter;

    public AntiAliasImageView(Context context) {
        super(context);
    }

    public AntiAliasImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AntiAliasImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Made on the first draw and reused on later ones.
        if (drawFilter == null) {
            // Clears no flags and adds the two, so scaled bitmaps are smoothed.
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);
    }
}
