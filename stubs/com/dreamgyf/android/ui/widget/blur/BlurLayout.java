// Stand-in for BlurLayout (com.dreamgyf.android.ui.widget.blur), which no served repository has.
// Lays out its children like a FrameLayout and redraws itself once a frame while attached, with a
// translucent backdrop instead of a blurred one. BlurLayoutManager stops and restarts the frame
// callback through the field mFrameCallback.
package com.dreamgyf.android.ui.widget.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {

    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            invalidate();
            if (isAttachedToWindow()) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    public BlurLayout(Context context) {
        this(context, null);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Choreographer.getInstance().postFrameCallback(mFrameCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        Choreographer.getInstance().removeFrameCallback(mFrameCallback);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(0x99, 0x20, 0x20, 0x20));
        super.onDraw(canvas);
    }
}
