/*
 * Draws one dashed line through the middle of the view: horizontal when orientation is 0 and
 * vertical for any other value. Colour, stroke width, dash length, gap and orientation come from
 * XML attributes. Their defaults are gray, 1dp, 5dp, 3dp and horizontal. The path is rebuilt on
 * every onDraw from the current size, so it follows layout changes.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;

public class DashedLineView extends View {

    public final Paint linePaint;   // 画虚线的画笔
    public final Path  linePath;    // 虚线路径
    /**
     * Any non-zero value, not just 1, gives a vertical line.
     */
    public int orientation = 0;     // 0 横向，其他 纵向

    public DashedLineView(Context context) {
        this(context, null);
    }


    public DashedLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 使用软件图层绘制虚线
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePath  = new Path();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DashedLineView);

        int color = ta.getColor(R.styleable.DashedLineView_dl_color, Color.GRAY);
        // getDimension returns pixels, and the dp2px defaults are pixels too, so both paths give a
        // pixel stroke width.
        float strokeWidth = ta.getDimension(R.styleable.DashedLineView_dl_strokeWidth, DensityUtils.dp2px(getContext(),1));
        float dashLen = ta.getDimension(R.styleable.DashedLineView_dl_dashLength, DensityUtils.dp2px(getContext(),5));
        float dashGap = ta.getDimension(R.styleable.DashedLineView_dl_dashGap, DensityUtils.dp2px(getContext(),3));
        orientation = ta.getInt(R.styleable.DashedLineView_dl_orientation, 0);

        // The TypedArray is recycled only after every attribute has been read, because it must not
        // be used afterwards.
        ta.recycle();

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(strokeWidth);
        // The intervals mean dash on, then gap off, with phase 0, so the line starts with a full
        // dash. The defaults repeat every 8dp.
        linePaint.setPathEffect(new DashPathEffect(new float[]{dashLen, dashGap}, 0));
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Without the reset, each draw would add another segment to the path kept from earlier
        // draws.
        linePath.reset();

        if (orientation == 0) {
            // 横向，在垂直居中处画线
            float centerY = getHeight() / 2f;
            linePath.moveTo(0, centerY);
            linePath.lineTo(getWidth(), centerY);
        } else {
            // 纵向，在水平居中处画线
            float centerX = getWidth() / 2f;
            linePath.moveTo(centerX, 0);
            linePath.lineTo(centerX, getHeight());
        }

        // The stroke is centred on the line, so half its width falls on each side of the view's
        // centre.
        canvas.drawPath(linePath, linePaint);
    }

}
