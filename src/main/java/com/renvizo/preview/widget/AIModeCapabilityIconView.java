/*
 * Shows a capability icon either as a dimmed plain drawable or, while animation is enabled,
 * wrapped in GradientRingDrawable, which paints a rotating gradient clipped to the icon's shape.
 * The enabled flag and the attach and visibility callbacks all go through updateAnimation, which
 * decides whether the single infinite ValueAnimator runs. Each frame writes an angle into the ring
 * drawable's public rotation field and invalidates it, and draw turns that angle into the sweep
 * shader's local matrix. The ring builds its shaders only once it receives bounds, so it draws
 * nothing until it is laid out.
 */
package com.renvizo.preview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

// 功能说明：AI 模式能力图标视图，负责图标默认态显示与渐变圈旋转动画。
public class AIModeCapabilityIconView extends AppCompatImageView {
    /**
     * Resolved again by both display modes, so every mode switch produces a new, mutated drawable
     * from this resource.
     */
    public final int iconRes;
    /**
     * Guards against redundant toggles; it also gates ring creation in onAttachedToWindow.
     */
    public boolean animationEnabled;
    @Nullable
    public ValueAnimator rotateAnimator;
    @Nullable
    public GradientRingDrawable ringDrawable;

    // 功能说明：创建 AI 模式能力图标视图，并默认展示轻量图标态。
    public AIModeCapabilityIconView(Context context, int iconRes) {
        super(context);
        this.iconRes = iconRes;
        setScaleType(ScaleType.FIT_CENTER);
        showPlainIcon();
    }

    // 功能说明：停止旋转动画并将渐变圈角度复位。
    public final void stopAnimation() {
        // Cancelling and nulling is what lets updateAnimation build a fresh animator on the next
        // start.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (ringDrawable != null) {
            ringDrawable.rotation = 0f;
            ringDrawable.invalidateSelf();
        }
    }

    // 功能说明：根据动画开关、窗口挂载和可见性状态同步旋转动画的播放开关。
    public final void updateAnimation() {
        // The animator runs only if all four conditions hold, so a hidden ancestor, a hidden
        // window or detachment each stop it.
        boolean shouldAnimate = animationEnabled && getWindowToken() != null && isShown() && getWindowVisibility() == VISIBLE;
        if (!shouldAnimate) {
            stopAnimation();
            return;
        }
        // Repeated calls while already animating are no-ops, so visibility callbacks never restart
        // the rotation from its start angle.
        if (rotateAnimator == null) {
            ValueAnimator animator = ValueAnimator.ofFloat(-360f, 0f);
            animator.setDuration(2000L);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // The listener reads the ringDrawable field on every frame rather than capturing one
            // instance, so a ring swapped in by applyRingDrawable keeps spinning. One cycle takes
            // 2000 ms over 360 degrees, which is 180 degrees per second.
            animator.addUpdateListener(animation -> {
                if (ringDrawable != null) {
                    ringDrawable.rotation = (float) animation.getAnimatedValue();
                    ringDrawable.invalidateSelf();
                }
            });
            rotateAnimator = animator;
            rotateAnimator.start();
        }
    }

    // 功能说明：视图挂到窗口后，若已启用动画则挂载渐变圈并刷新动画。
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animationEnabled) {
            applyRingDrawable();
            updateAnimation();
        }
    }

    // 功能说明：视图脱离窗口前先停止动画并释放动画对象。
    @Override
    public final void onDetachedFromWindow() {
        // Stopping before the superclass detaches keeps the listener from invalidating a drawable
        // on a detached view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    // 功能说明：视图自身可见性变化时同步刷新动画播放状态。
    @Override
    public final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    // 功能说明：当前窗口可见性变化时同步刷新动画播放状态。
    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateAnimation();
    }

    // 功能说明：设置是否启用渐变旋转动画。
    public void setAnimationEnabled(boolean enabled) {
        // Skipping equal values avoids rebuilding the ring drawable and resetting alpha on every
        // call.
        if (animationEnabled == enabled) {
            return;
        }
        animationEnabled = enabled;
        if (animationEnabled) {
            applyRingDrawable();
            updateAnimation();
        } else {
            stopAnimation();
            showPlainIcon();
        }
    }

    // 功能说明：用渐变圈包装图标并完全不透明显示；图标资源缺失时回退到默认态。
    public final void applyRingDrawable() {
        Drawable baseDrawable = ContextCompat.getDrawable(getContext(), iconRes);
        if (baseDrawable == null) {
            showPlainIcon();
            return;
        }
        // setImageDrawable gives the new drawable its bounds, which triggers onBoundsChange to
        // create the shaders that draw needs.
        ringDrawable = new GradientRingDrawable(baseDrawable.mutate());
        setImageDrawable(ringDrawable);
        setAlpha(1f);
    }

    // 功能说明：为当前图标展示更轻量的默认态，不挂动画和额外高亮包装层。
    public final void showPlainIcon() {
        Drawable baseDrawable = ContextCompat.getDrawable(getContext(), iconRes);
        setImageDrawable(baseDrawable == null ? null : baseDrawable.mutate());
        // The plain state uses 60% opacity, while the ring state restores full opacity in
        // applyRingDrawable.
        setAlpha(0.6f);
    }

    // 功能说明：自绘一层圆形彩色渐变圈，并以图标形状作为遮罩裁剪后显示在原位置。
    public static final class GradientRingDrawable extends Drawable {
        public static final float[] SWEEP_STOPS = new float[]{
                0.0f,
                0.22115383f,
                0.4759615f,
                0.7451923f,
                1.0f
        };
        public static final int[] SWEEP_COLORS = new int[]{
                0xFFFFFFFF,
                0xFF60FFEF,
                0xFFFFD323,
                0xFFFFAE23,
                0xFFFFFFFF
        };
        public static final int[] RADIAL_COLORS = new int[]{
                0xFFFFFFFF,
                0x00FFFFFF,
                0x00FFFFFF
        };
        public static final float[] RADIAL_STOPS = new float[]{0f, 0.5f, 1f};
        /**
         * Math.round(229.5) gives 230, so the sweep circle is drawn at about 90% opacity.
         */
        public static final int SHADER_ALPHA = Math.round(255f * 0.90f);

        public final Drawable wrapped;
        public final Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Matrix rotationMatrix = new Matrix();
        @Nullable
        public SweepGradient sweepShader;
        @Nullable
        public RadialGradient radialShader;
        /**
         * Written by the view's animator in degrees, from -360 to 0, and reset to 0 by
         * stopAnimation.
         */
        public float rotation;

        // 功能说明：创建当前图标的圆方向渐变圈绘制器，并配置图标遮罩所需的绘制对象。
        public GradientRingDrawable(@NonNull Drawable wrapped) {
            this.wrapped = wrapped;
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }

        @Override
        public final void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            // Shaders exist only after onBoundsChange, so an unlaid drawable skips drawing.
            if (bounds.isEmpty() || sweepShader == null || radialShader == null) {
                return;
            }
            // The outer layer isolates the gradient so the DST_IN mask below affects only these
            // pixels and not the view's background.
            int layerCount = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            // The 90 degree offset shifts the sweep's start, so an animator value of -360 ends up
            // as a -270 degree matrix rotation.
            rotationMatrix.setRotate(rotation + 90f, cx, cy);
            sweepShader.setLocalMatrix(rotationMatrix);

            shaderPaint.setShader(sweepShader);
            shaderPaint.setAlpha(SHADER_ALPHA);
            canvas.drawCircle(cx, cy, radius, shaderPaint);
            // The radial overlay uses the same 230 alpha because it is drawn before the alpha is
            // set back to 255.
            shaderPaint.setShader(radialShader);
            canvas.drawCircle(cx, cy, radius, shaderPaint);
            shaderPaint.setShader(null);
            shaderPaint.setAlpha(255);

            // When this layer is restored through maskPaint's DST_IN mode, the gradient survives
            // only where the icon has alpha, giving the icon's shape.
            int maskLayerCount = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, maskPaint);
            wrapped.draw(canvas);
            canvas.restoreToCount(maskLayerCount);
            canvas.restoreToCount(layerCount);
        }

        @Override
        public final void onBoundsChange(@NonNull Rect bounds) {
            super.onBoundsChange(bounds);
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            // The radial radius uses the larger side while draw uses the smaller. For 100x60
            // bounds, circles have radius 30 but the gradient fades out by 25, half of 50.
            float radius = Math.max(bounds.width(), bounds.height()) / 2f;
            sweepShader = new SweepGradient(cx, cy, SWEEP_COLORS, SWEEP_STOPS);
            radialShader = new RadialGradient(
                    cx,
                    cy,
                    radius,
                    RADIAL_COLORS,
                    RADIAL_STOPS,
                    Shader.TileMode.CLAMP
            );
            // The wrapped icon must share these bounds so the mask lines up with the gradient
            // circles.
            wrapped.setBounds(bounds);
        }

        @Override
        public final void setAlpha(int alpha) {
            shaderPaint.setAlpha(alpha);
            // Forwarded so the icon mask also takes the alpha.
            wrapped.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public final void setColorFilter(@Nullable ColorFilter colorFilter) {
            wrapped.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public final int getOpacity() {
            // Translucent because everything outside the icon mask stays transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public final int getIntrinsicWidth() {
            return wrapped.getIntrinsicWidth();
        }

        @Override
        public final int getIntrinsicHeight() {
            return wrapped.getIntrinsicHeight();
        }
    }
}
