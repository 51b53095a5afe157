/*
 * Shows a looping loading indicator of zero to three dots. A main-looper Handler steps dotCount
 * and invalidates, and onDraw paints that many dots left to right near the bottom. The loop
 * re-posts itself after each message it handles with code 17, so it runs once such a message is
 * posted. Detaching from the window drops pending messages, which stops it.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;

public class DotLoadingView extends View {

    public final Paint dotPaint = new Paint();
    /**
     * dotCount stays in the range 0 to 3 and is the number of dots drawn. It starts at 0, so
     * nothing shows before the first tick.
     */
    public int dotCount;

    public int dotRadius;
    public int dotSpacing;

    public DotLoadingView(Context context) {
        super(context);
        init();
    }

    public DotLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        dotPaint.setColor(Color.WHITE); // 圆点颜色
        dotPaint.setAntiAlias(true); // 抗锯齿
        dotRadius = DensityUtils.dp2px(getContext(),2); // 圆点半径
        dotSpacing = DensityUtils.dp2px(getContext(),6); // 圆点间距
    }

    public final Handler animationHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Other message codes are consumed without effect, because the callback returns true
            // for them too.
            if (msg.what == 17) {
                if(dotCount == 3){
                    dotCount = 0;
                } else {
                    dotCount ++;
                }
                invalidate(); // 触发重绘
                // One full cycle takes 1800 ms: 0→1→2→3 waits 400 ms at each of three steps, then
                // 600 ms after dropping back to 0.
                animationHandler.sendEmptyMessageDelayed(17, dotCount == 0 ? 600 : 400); // 归零时停 600ms，否则 400ms
            }
            return true;
        }
    });

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A null token removes every pending message, which ends the self-posting loop.
        animationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each dot's centre sits one diameter above the bottom edge, so its lowest point is one
        // radius above it.
        int y = getHeight() - (dotRadius * 2);

        for (int i = 0; i < dotCount; i++) {
            // Dots are spaced by diameter plus spacing. With 2dp radius and 6dp spacing, the
            // centres fall at 2, 12 and 22 dp.
            float x = i * (dotRadius * 2 + dotSpacing) + dotRadius;
            canvas.drawCircle(x, y, dotRadius, dotPaint);
        }
    }
}
