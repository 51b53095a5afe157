/*
 * Overlays a rule-of-thirds grid on the view: onDraw paints only when gridMode is DRAW_3X3 and
 * leaves the view empty in every other mode. Each grid line is built from strips one or two pixels
 * wide, painted with three fixed paints: a light core with a dark edge on each side and a faint
 * shadow beyond each edge. The mode and colour setters store their value and call postInvalidate,
 * which queues a redraw and may be called off the UI thread. gridColor and gridDrawable follow the
 * colour setter, but onDraw paints only with the three fixed paints. The number of lines in each
 * direction comes from the mode's position in the Grid enum.
 */
package com.renvizo.camera.overlay;

import AppLogger.Logger2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.camera.controls.Grid;
import com.renvizo.common.utils.DensityUtils;

public class GridLinesLayout extends View {
    public static final int DEFAULT_GRID_COLOR = Color.argb(125, 255, 255, 255);
    public static final int DARK_GREY_COLOR = Color.parseColor("#646464");
    public final Paint lightLinePaint;
    public final Paint darkLinePaint;
    public final Paint shadowPaint;
    @NonNull
    public Grid gridMode = Grid.OFF;
    public int gridColor = DEFAULT_GRID_COLOR;
    public final ColorDrawable gridDrawable = new ColorDrawable(gridColor);

    public GridLinesLayout(@NonNull Context context) {
        this(context, null);
    }

    public GridLinesLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ColorDrawable lineColor = new ColorDrawable(gridColor);
        ColorDrawable lightLineColor = new ColorDrawable(DARK_GREY_COLOR);
        ColorDrawable darkLineColor = new ColorDrawable(DARK_GREY_COLOR);
        float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F,
                context.getResources().getDisplayMetrics());
        DensityUtils.setScale(0.1f);

        int lightColor = Color.parseColor("#66ffffff");
        int darkColor = Color.parseColor("#1a1a1a1a");
        int shadowColor = Color.parseColor("#08000000");

        lightLinePaint = new Paint();
        lightLinePaint.setColor(lightColor);
        lightLinePaint.setAntiAlias(true);

        darkLinePaint = new Paint();
        darkLinePaint.setColor(darkColor);
        darkLinePaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setColor(shadowColor);
        shadowPaint.setAntiAlias(true);
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (gridMode != Grid.DRAW_3X3) {
            return;
        }
        int count = getLineCount();
        for (int i = 0; i < count; i++) {
            // Multiplies before the integer division: for a width of 1080, i = 0, 1, 2 gives x =
            // 360, 720, 1080, and the last one sits on the right edge.
            int x = getWidth() * (i + 1) / 3;
            // The strips together cover x - 2 to x + 4: light from x to x + 2, dark one pixel on
            // either side, and shadow one pixel beyond each dark strip. The horizontal line below
            // repeats this pattern on the y axis.
            canvas.drawRect(x, 0, x + 2, getHeight(), lightLinePaint);
            canvas.drawRect(x - 1, 0, x, getHeight(), darkLinePaint);
            canvas.drawRect(x + 2, 0, x + 3, getHeight(), darkLinePaint);
            canvas.drawRect(x - 2, 0, x - 1, getHeight(), shadowPaint);
            canvas.drawRect(x + 3, 0, x + 4, getHeight(), shadowPaint);
            Logger2.log("Grid", "horizontalDraw2 getWidth = " + getWidth(), null);

            int mHeight = getHeight() * (i + 1) / 3;
            canvas.drawRect(0, mHeight, getWidth(), mHeight + 2, lightLinePaint);
            canvas.drawRect(0, mHeight - 1, getWidth(), mHeight, darkLinePaint);
            canvas.drawRect(0, mHeight + 2, getWidth(), mHeight + 3, darkLinePaint);
            canvas.drawRect(0, mHeight - 2, getWidth(), mHeight - 1, shadowPaint);
            canvas.drawRect(0, mHeight + 3, getWidth(), mHeight + 4, shadowPaint);
        }
    }

    // Number of lines per direction, by grid mode ordinal
    private int getLineCount() {
        // Depends on the declaration order of Grid: ordinals 1, 3 and 4 give 2, ordinal 2 gives 3,
        // ordinal 5 gives 1 and any other gives 0, so reordering or inserting constants changes
        // the counts.
        switch (gridMode.ordinal()) {
            case 1:
            case 3:
            case 4:
                return 2;
            case 2:
                return 3;
            case 5:
                return 1;
        }
        return 0;
    }

    /*****************
     * Public access *
     *****************/

    public void setGridMode(@NonNull Grid gridMode) {
        setGridMode(gridMode, -1);
    }

    /**
     * Updates both the stored int and gridDrawable, then schedules a redraw.
     */
    public void setGridColor(@ColorInt int color) {
        gridColor = color;
        gridDrawable.setColor(gridColor);
        postInvalidate();
    }

    @NonNull
    public Grid getGridMode() {
        return gridMode;
    }

    public void setGridOrientation(boolean upright) {
    }

    public void setGridMode(@NonNull Grid gridMode, int num) {
        this.gridMode = gridMode;
        postInvalidate();
    }

    public int getGridColor() {
        return gridColor;
    }
}
