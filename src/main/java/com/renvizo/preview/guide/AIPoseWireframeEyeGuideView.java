/*
 * Builds a fixed-size guide bubble from an inflated layout. Its title and content text are painted
 * with a diagonal multicolour gradient, and its confirm button is wired to the given listener
 * through a CloseClickListener. The width is computed once in the constructor as the larger of a
 * minimum width and the wider text plus horizontal padding, the height comes from a dimension, and
 * onMeasure forces both exactly. Callers can read the width through getGuideWidthPx before any
 * layout pass.
 */
package com.renvizo.preview.guide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import callbacks.PointsLongClickListener;
import callbacks.CloseClickListener;

import com.renvizo.preview.R;

import guidesupport.GradientLayoutListener;

public final class AIPoseWireframeEyeGuideView extends FrameLayout {

    /**
     * Stop offsets for gradientColors, paired by index; both arrays must keep the same length
     * (five here), or LinearGradient throws IllegalArgumentException.
     */
    private static final float[] gradientPositions = {0f, 0.13f, 0.38f, 0.73f, 0.88f};
    private static final int[] gradientColors = {
            0xFFFFE4D1, 0xFFFFE063, 0xFFFFFB2D, 0xFF9BFC63, 0xFF60FFC3
    };
    private final int widthPx;
    private final int heightPx;

    public AIPoseWireframeEyeGuideView(
            @NonNull final Context context,
            @NonNull final PointsLongClickListener onConfirm) {
        super(context);
        Resources res = getResources();
        heightPx = res.getDimensionPixelSize(R.dimen.common_125dp);
        // Lets children draw beyond this view's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);

        LayoutInflater.from(context).inflate(R.layout.preview_guide_ai_pose_eye, this, true);
        TextView tvAIPoseEyeGuideTitle = findViewById(R.id.tvAIPoseEyeGuideTitle);
        TextView tvAIPoseEyeGuideContent = findViewById(R.id.tvAIPoseEyeGuideContent);
        int guideMinWidthPx = res.getDimensionPixelSize(R.dimen.common_195dp);
        int guideContentHorizontalPaddingPx = res.getDimensionPixelSize(R.dimen.common_43dp);
        // Measures the single-line width of both texts with their own paints, adds padding and
        // rounds up. For example, a 300.2px title, a 250px content and 86px padding give
        // ceil(386.2) = 387, and a 390px minimum then makes widthPx 390.
        int guideContentTextWidthPx = (int) Math.ceil(
                Math.max(
                        Layout.getDesiredWidth(
                                tvAIPoseEyeGuideTitle.getText(),
                                tvAIPoseEyeGuideTitle.getPaint()),
                        Layout.getDesiredWidth(
                                tvAIPoseEyeGuideContent.getText(),
                                tvAIPoseEyeGuideContent.getPaint())
                ) + guideContentHorizontalPaddingPx
        );
        widthPx = Math.max(guideMinWidthPx, guideContentTextWidthPx);

        // Right after inflation the text views usually have no size yet, and the gradient is sized
        // from width and height. It is applied now only if the view already has a non-zero size;
        // otherwise a GradientLayoutListener is added to the view's layout changes.
        if (tvAIPoseEyeGuideTitle.getWidth() > 0 && tvAIPoseEyeGuideTitle.getHeight() > 0) {
            applyGradient(tvAIPoseEyeGuideTitle);
        } else {
            tvAIPoseEyeGuideTitle.addOnLayoutChangeListener(
                    new GradientLayoutListener(tvAIPoseEyeGuideTitle));
        }
        if (tvAIPoseEyeGuideContent.getWidth() > 0 && tvAIPoseEyeGuideContent.getHeight() > 0) {
            applyGradient(tvAIPoseEyeGuideContent);
        } else {
            tvAIPoseEyeGuideContent.addOnLayoutChangeListener(
                    new GradientLayoutListener(tvAIPoseEyeGuideContent));
        }
        findViewById(R.id.tvAIPoseEyeGuideConfirm).setOnClickListener(
                new CloseClickListener(onConfirm, 16));
    }

    /**
     * Valid straight after construction, since the width does not depend on a measure pass.
     */
    public int getGuideWidthPx() {
        return widthPx;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored: children are measured against the exact computed size,
        // and the view always reports widthPx by heightPx.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY)
        );
        setMeasuredDimension(widthPx, heightPx);
    }

    /**
     * Runs the gradient from the top-right corner (width, 0) to the bottom-left corner (0, height)
     * of the text view, and CLAMP extends the end colours past both ends. The shader goes on the
     * view's own paint, and invalidate redraws the text with it.
     */
    public static void applyGradient(@NonNull TextView view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Shader shader = new LinearGradient(width, 0f, 0f, height,
                gradientColors,
                gradientPositions,
                Shader.TileMode.CLAMP
        );
        view.getPaint().setShader(shader);
        view.invalidate();
    }
}
