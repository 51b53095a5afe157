/*
 * Reads every guide size from dimension resources once, in the constructor, and keeps them
 * together with two white paints, two paths and two buffers in public final fields. Callers fill
 * and redraw these same objects rather than allocating new ones.
 */
package com.renvizo.preview.ai.composition;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.preview.R;

/**
 * Paints, paths, sizes and the reusable geometry buffer of the dotted composition guide (cross,
 * thirds grid, centre lines, diagonals) the overlay draws at the end of its light effect.
 */
public final class SubjectRenderer {
    @NonNull
    public final GuideGeometry.Buffer geometry = new GuideGeometry.Buffer();
    /**
     * Marked nullable, but the constructor always sets it.
     */
    @Nullable
    public final GuideGeometry.Metrics metrics;
    @NonNull
    public final Path linePath = new Path();
    @NonNull
    public final Path dotPath = new Path();
    public final float dashLength;
    public final float gapLength;
    /**
     * Holds 1024 dashes of four floats (x0, y0, x1, y1). OverlayMath.buildDashes writes only as
     * many as fit.
     */
    @NonNull
    public final float[] dashBuffer = new float[4096];
    @NonNull
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SubjectRenderer(@NonNull Context context) {
        Resources res = context.getResources();
        GuideGeometry.Metrics m = new GuideGeometry.Metrics();
        m.pointRadius = res.getDimension(R.dimen.common_3dp);
        m.pointGap = res.getDimension(R.dimen.common_10dp);
        m.crossSize = res.getDimension(R.dimen.common_70dp);
        m.thirdsInset = res.getDimension(R.dimen.common_20dp);
        m.horizontalInset = res.getDimension(R.dimen.common_40dp);
        m.verticalInset = res.getDimension(R.dimen.common_40dp);
        m.verticalInsetTall = res.getDimension(R.dimen.common_70dp);
        m.verticalInsetLandscape = res.getDimension(R.dimen.common_20dp);
        metrics = m;
        // Dash and gap are equal, so half of each line is drawn. Round caps on the 1.5 dp stroke
        // add about 0.75 dp at each end of every dash, which shortens the visible gaps.
        dashLength = res.getDimension(R.dimen.common_4dp);
        gapLength = res.getDimension(R.dimen.common_4dp);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(res.getDimension(R.dimen.common_1_5dp));
        linePaint.setColor(0xFFFFFFFF);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFFFFFFFF);
    }
}
