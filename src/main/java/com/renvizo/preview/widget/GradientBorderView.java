/*
 * Draws a glowing rainbow border in three passes. First come four blurred glow strokes, each lit
 * on part of a sweep gradient. Next are four blurred strokes of the main five-colour gradient at
 * rising opacity. Last is a translucent gradient ring, made by filling the outer rounded rect in
 * an offscreen layer and erasing the inner one with DST_OUT. Every draw rotates the gradients
 * about the centre by glowRotation and borderRotation. onSizeChanged must run before the ring can
 * appear: it sizes outerRect and innerRect, sets the corner radius unless the film skin is on, and
 * installs the rounded outline used for clipping. cancelAnimators stops any running animators on
 * detach.
 */
package com.renvizo.preview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.Nullable;

import com.renvizo.common.utils.SkinUtils;

// 渐变边框 + 外部光晕

public class GradientBorderView extends View {

    public static final int TRANSPARENT_COLOR;

    static {
        TRANSPARENT_COLOR = 0;
    }

    // 渐变色配置（FFE4D1 FFE063 FFFB2D 9BFC63 60FFC3）
    public final int[] borderColors = {
            Color.parseColor("#FFE4D1"),  // 渐变起始色
            Color.parseColor("#FFE063"),
            Color.parseColor("#FFFB2D"),
            Color.parseColor("#9BFC63"),
            Color.parseColor("#60FFC3")   // 渐变结束色
    };
    // 光晕层配置
    public final GlowLayer[] glowLayers = new GlowLayer[] {
            // 外圈大范围光晕
            new GlowLayer(new int[]{
                    Color.parseColor("#FFE4D1"),
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    Color.parseColor("#FFE4D1")

            }, 20f, 4f),
            // 中间扩散层
            new GlowLayer(new int[]{
                    0x00000000,
                    Color.parseColor("#FFE063"),
                    0x00000000,
                    0x00000000,
                    0x00000000
            }, 7f, 2f),
            // 中间扩散层
            new GlowLayer(new int[]{
                    0x00000000,
                    0x00000000,
                    0x00000000,
                    Color.parseColor("#FFFB2D"),
                    0x00000000
            }, 8f, 4f),
            // 靠近主边框的内侧光晕
            new GlowLayer(new int[]{
                    0x00000000,
                    0x00000000,
                    Color.parseColor("#9BFC63"),
                    0x00000000,
                    0x00000000
            }, 15f, 2f)
    };

    /**
     * Its shader and alpha are reset on every draw.
     */
    public Paint fillPaint; // 实色填充画笔（主填充）
    public Paint clearPaint; // 镂空画笔

    // 边框参数
    public Path borderPath;
    /**
     * outerRect covers the whole view and innerRect is inset by borderWidth. The ring drawn in
     * onDraw is the area between them; both stay empty until onSizeChanged or setBorderWidth runs
     * after layout.
     */
    public RectF outerRect;
    public RectF innerRect;
    public float borderWidth;
    /**
     * In pixels. It stays 0 until onSizeChanged or setCornerRadius sets it.
     */
    public float cornerRadius;

    public Paint borderPaint; // 主边框画笔
    public Paint glowPaint; // 外部高斯光晕画笔

    // 动画控制
    public ValueAnimator borderAnimator;
    public ValueAnimator glowAnimator;
    public float borderRotation = 0; // 主边框渐变旋转角度
    public float glowRotation = 0; // 光晕渐变旋转角度
    public Matrix gradientMatrix; // 渐变旋转矩阵（复用）

    // 外部高斯光晕配置类
    public static final class GlowLayer {
        public final int[] colors;
        public final float blurRadius; // dp
        public final float strokeMultiplier; // 相对主边框宽度的倍数

        public GlowLayer(int[] colors, float blurRadius, float strokeMultiplier) {
            this.colors = colors;
            this.blurRadius = blurRadius;
            this.strokeMultiplier = strokeMultiplier;
        }
    }

    public GradientBorderView(Context context) {
        super(context);
        initPaints(context);
    }

    public GradientBorderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public GradientBorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context) {

        // 初始化边框参数
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics());

        // 初始化填充画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.STROKE);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setStyle(Paint.Style.FILL); // 填充模式（镂空核心）
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); // DST_OUT 模式：擦除绘制区域

        // 初始化路径和矩形（复用）
        borderPath = new Path();
        outerRect = new RectF();
        innerRect = new RectF();
        gradientMatrix = new Matrix(); // 复用矩阵
        // Software rendering is required because BlurMaskFilter has no effect on
        // hardware-accelerated canvases.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClipToOutline(true);
    }

    /**
     * Stops only animators that exist and are running, so it is harmless before any animator is
     * created.
     */
    public final void cancelAnimators() {
        if (borderAnimator != null && borderAnimator.isRunning()) {
            borderAnimator.cancel();
        }
        if (glowAnimator != null && glowAnimator.isRunning()) {
            glowAnimator.cancel();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimators();
    }

    public void setCornerClipEnabled(boolean enable) {
        setClipToOutline(enable);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) return;

        // 中心点（Shader旋转中心）
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        /* ---------- 0. 先绘制外部光晕层 ---------- */
        for (GlowLayer layer : glowLayers) {
            // 每层重新创建Shader，避免渐变叠加累积
            Shader glowShader = new SweepGradient(centerX, centerY, layer.colors, null);
            gradientMatrix.reset();
            // The rotation pivots on the centre. For example, glowRotation 90 turns the pattern a
            // quarter turn clockwise on screen.
            gradientMatrix.postRotate(glowRotation, centerX, centerY);
            glowShader.setLocalMatrix(gradientMatrix);

            glowPaint.setShader(glowShader);
            // For example, with borderWidth 8px and the first layer's multiplier 4, the stroke is
            // 32px wide.
            glowPaint.setStrokeWidth(borderWidth * layer.strokeMultiplier);

            // 每层重新设置模糊
            float blurPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    layer.blurRadius,
                    getContext().getResources().getDisplayMetrics()
            );
            glowPaint.setMaskFilter(new BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL));

            // 绘制当前层
            RectF glowRect = new RectF(
                    borderWidth / 2f,
                    borderWidth / 2f,
                    getWidth() - borderWidth / 2f,
                    getHeight() - borderWidth / 2f
            );
            canvas.drawRoundRect(glowRect, cornerRadius, cornerRadius, glowPaint);

            // 重置当前层的MaskFilter
            glowPaint.setMaskFilter(null);
        }

        /* ---------- 1. 绘制多层渐变边框 ---------- */
        // 创建渐变Shader（每帧更新旋转）
        Shader borderShader = new SweepGradient(centerX, centerY, borderColors, null);
        gradientMatrix.reset();
        gradientMatrix.postRotate(borderRotation, centerX, centerY);
        borderShader.setLocalMatrix(gradientMatrix);
        borderPaint.setShader(borderShader);

        // 多层模糊边框
        float[] blurRadii = {8f, 5f, 3f, 1.5f};
        int[] alphas = {120, 180, 200, 240}; // 每层不同透明度

        RectF borderRect = new RectF(
                borderWidth / 2f,
                borderWidth / 2f,
                getWidth() - borderWidth / 2f,
                getHeight() - borderWidth / 2f
        );

        for (int i = 0; i < blurRadii.length; i++) {
            float blurPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    blurRadii[i],
                    getContext().getResources().getDisplayMetrics()
            );
            borderPaint.setMaskFilter(new BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL));
            borderPaint.setAlpha(alphas[i]);
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }

        // 重置边框画笔
        borderPaint.setMaskFilter(null);
        borderPaint.setAlpha(255);

        // 2. 实色填充层
        Shader fillShader = new SweepGradient(centerX, centerY, borderColors, null);
        gradientMatrix.reset();
        gradientMatrix.postRotate(borderRotation, centerX, centerY);
        fillShader.setLocalMatrix(gradientMatrix);
        fillPaint.setShader(fillShader); // 关联实色渐变
        // Alpha 180 of 255 makes the ring about 70% opaque.
        fillPaint.setAlpha(180);

        /* ---------- 3. 先绘制填充层，再用镂空层掏出中心 ---------- */
        canvas.saveLayer(outerRect, null);

        // 步骤1：在临时层绘制整个填充矩形
        borderPath.reset();
        borderPath.addRoundRect(outerRect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(borderPath, fillPaint);

        // 步骤2：用镂空层在临时层中抠出中心区域（innerRect区域透明）
        borderPath.reset();
        borderPath.addRoundRect(
                innerRect,
                Math.max(0, cornerRadius - borderWidth),
                Math.max(0, cornerRadius - borderWidth),
                Path.Direction.CW
        );
        canvas.drawPath(borderPath, clearPaint); // 用透明画笔覆盖中心（删除像素）

        // 恢复图层
        canvas.restore();

        // 重置fillPaint alpha
        fillPaint.setAlpha(255);
    }


    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 更新矩形区域（复用对象避免重新创建）
        outerRect.set(0, 0, w, h);
        innerRect.set(
                borderWidth,
                borderWidth,
                w - borderWidth,
                h - borderWidth
        );

        // With the film skin on, the radius is left as setCornerRadius set it, or 0.
        if(!SkinUtils.isFilmSkinEnabled()) {
            // 圆角半径 = 最短边的 4%
            this.cornerRadius =Math.min(w, h) * 0.04f;
        }

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public final void getOutline(View view, Outline outline) {
                // 使用 RoundRect 裁剪，保持圆角
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
    }

    // 对外接口
    public void setBorderWidth(float dp) {
        // Converts dp to px and updates the stroke width, which the glow layers also multiply. The
        // rects are recomputed only once the view has a size; otherwise onSizeChanged fills them
        // later.
        borderWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getContext().getResources().getDisplayMetrics()
        );
        borderPaint.setStrokeWidth(borderWidth);
        // 重新计算内容区域
        if (getWidth() > 0 && getHeight() > 0) {
            outerRect.set(0, 0, getWidth(), getHeight());
            innerRect.set(
                    borderWidth,
                    borderWidth,
                    getWidth() - borderWidth,
                    getHeight() - borderWidth
            );
        }
        invalidate();
    }

    public void setCornerRadius(float dp) {
        // In dp. When the film skin is off, the next onSizeChanged overwrites this value with 4%
        // of the shorter side.
        cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getContext().getResources().getDisplayMetrics()
        );
        invalidateOutline();
        invalidate();
    }
}
