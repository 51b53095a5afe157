// Stand-in for HappyBubble's BubbleLayout (com.xujiaji.happybubble), which no served repository
// has. A FrameLayout that draws a rounded bubble with a triangular "look" (arrow) on its bottom
// edge at lookPosition; children sit inside the bubble.
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final int lookWidth;
    private final int lookLength;
    private final float radius;
    private int lookPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        lookWidth = (int) (13 * density);
        lookLength = (int) (7 * density);
        radius = 8 * density;
        // Only the bottom-edge arrow and a fixed white fill exist in this stub; HappyBubble's
        // BubbleLayout also lets the arrow sit on any side and the bubble colour be set.
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + lookLength);
    }

    public int getLookWidth() {
        return lookWidth;
    }

    public int getLookPosition() {
        return lookPosition;
    }

    public void setLookPosition(int lookPosition) {
        this.lookPosition = lookPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight() - lookLength;
        rect.set(0, 0, w, h);
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        float start = Math.max(0, Math.min(lookPosition, w - lookWidth));
        path.moveTo(start, h);
        path.lineTo(start + lookWidth / 2f, h + lookLength);
        path.lineTo(start + lookWidth, h);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
