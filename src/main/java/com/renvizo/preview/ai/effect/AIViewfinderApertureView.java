/*
 * Full-size overlay that keeps redrawing the aperture drawing while running is true. Each onDraw
 * draws over the whole view using the current uptime and then schedules the next animation frame.
 * Because of this, the loop lasts only while the view is attached and shown. The attach and
 * visibility callbacks restart the loop whenever it could have stopped, and hide clears running
 * and removes the view from layout.
 */
package com.renvizo.preview.ai.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import g6.PointsLongClickListener;

public final class AIViewfinderApertureView extends View {
	public final RectF bounds = new RectF();
	public final PointsLongClickListener apertureDrawer;
	/**
	 * Set directly by callers; nothing in this class sets it to true. Setting it alone does not
	 * start drawing until an invalidate or a visibility change happens.
	 */
	public boolean running;

	public AIViewfinderApertureView(Context context) {
		this(context, null);
	}

	public AIViewfinderApertureView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AIViewfinderApertureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		apertureDrawer = new PointsLongClickListener(getResources());
		// A View with no background skips onDraw by default, so drawing has to be enabled
		// explicitly.
		setWillNotDraw(false);
		setClickable(false);
		setFocusable(false);
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public final void onVisibilityAggregated(boolean isVisible) {
		super.onVisibilityAggregated(isVisible);
		if (isVisible && running) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	public final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE && running) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		bounds.set(0f, 0f, getWidth(), getHeight());
		long timeOfDraw = SystemClock.uptimeMillis();
		apertureDrawer.draw(
			canvas,
			bounds,
			bounds,
			255,
			1.0f,
			timeOfDraw
		);
		if (running && isAttachedToWindow() && isShown()) {
			postInvalidateOnAnimation();
		}
	}

	public final void hide() {
		running = false;
		setVisibility(GONE);
	}
}
