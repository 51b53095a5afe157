// Stand-in for HighlightPro (com.hyy.highlightpro, JitPack only). Shows a guide over the
// fragment's window: the background dimmed in the given colour with a rounded hole around the
// highlighted view and the step's tips view beside it. Each setHighlightParameter adds a step; a
// tap shows the next one, and after the last the guide closes and the dismiss callback runs.
package com.hyy.highlightpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.hyy.highlightpro.parameter.HighlightParameter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class HighlightPro {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public HighlightPro with(Fragment fragment) {
            return new HighlightPro(fragment.requireActivity());
        }

        public HighlightPro with(Activity activity) {
            return new HighlightPro(activity);
        }
    }

    private final Activity activity;
    private final List<Function0<? extends HighlightParameter>> steps = new ArrayList<>();
    private int backgroundColor = 0x80000000;
    private Function1<? super Integer, Unit> onShowCallback;
    private Function0<?> onDismissCallback;
    private GuideView guideView;

    private HighlightPro(Activity activity) {
        this.activity = activity;
    }

    public HighlightPro setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public HighlightPro setHighlightParameter(Function0<? extends HighlightParameter> block) {
        steps.add(block);
        return this;
    }

    public HighlightPro setOnShowCallback(Function1<? super Integer, Unit> callback) {
        onShowCallback = callback;
        return this;
    }

    public HighlightPro setOnDismissCallback(Function0<?> callback) {
        onDismissCallback = callback;
        return this;
    }

    public void show() {
        if (guideView != null || steps.isEmpty()) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        guideView = new GuideView(activity);
        root.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        guideView.showStep(0);
    }

    public void dismiss() {
        if (guideView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) guideView.getParent();
        if (parent != null) {
            parent.removeView(guideView);
        }
        guideView = null;
        if (onDismissCallback != null) {
            onDismissCallback.invoke();
        }
    }

    private final class GuideView extends FrameLayout {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole = new RectF();
        private HighlightParameter current;
        private int index;

        GuideView(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setColor(Color.TRANSPARENT);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void showStep(int step) {
            index = step;
            removeAllViews();
            current = steps.get(step).invoke();
            View target = current.highlightView;
            if (target == null && current.highlightViewId != View.NO_ID) {
                target = activity.findViewById(current.highlightViewId);
            }
            hole.setEmpty();
            if (target != null) {
                int[] at = new int[2];
                int[] self = new int[2];
                target.getLocationInWindow(at);
                getLocationInWindow(self);
                float left = at[0] - self[0];
                float top = at[1] - self[1];
                hole.set(left, top, left + target.getWidth(), top + target.getHeight());
            }
            View tips = current.tipsView;
            if (tips != null) {
                if (tips.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tips.getParent()).removeView(tips);
                }
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = (int) hole.left + current.marginOffset.start;
                lp.topMargin = (int) hole.bottom + current.marginOffset.top;
                addView(tips, lp);
            }
            invalidate();
            if (onShowCallback != null) {
                onShowCallback.invoke(step);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(backgroundColor);
            if (!hole.isEmpty() && current != null) {
                // Only rx and ry shape the hole, and the shape's blurRadius is ignored, whereas
                // the library blurs the hole's edge by that radius.
                canvas.drawRoundRect(hole, current.highlightShape.rx, current.highlightShape.ry, clearPaint);
            }
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (index + 1 < steps.size()) {
                    showStep(index + 1);
                } else {
                    dismiss();
                }
            }
            return true;
        }
    }
}
