/*
 * Draws a vertical exposure indicator: a sun icon whose vertical position follows the exposure
 * field and, unless lockFaded is set, a thin line down the view's centre above and below the icon,
 * with a 2 dp gap on each side. Callers set exposure or lockFaded and then ask for a redraw.
 * onDraw reads those fields, creates the icon bounds and the drawable on first use, and converts
 * dp to pixels through a density value it looks up once.
 */
package com.renvizo.camera.markers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.renvizo.camera.R;
import com.renvizo.common.utils.DensityUtils;

public class ExposureChangeWidget extends View {
    public final Context context;
    public final Paint paint;

    public Drawable sunDrawable;
    public boolean lockFaded;
    /** Whether an exposure drag is in progress; the camera view clears it when it sets a value. */
    public boolean active;
    public float exposure = 0f;
    public Rect sunBounds;

    public int sunSize;
    /**
     * Zero means the density has not been read yet; dpToPx fills it from the display metrics on
     * its first call.
     */
    public float density = 0.0F;

    public ExposureChangeWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.common_theme_color_light));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(context, 1));
    }

    private BitmapFactory.Options getOptions() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.outWidth = dpToPx(context, 17);
        opt.outHeight = dpToPx(context, 17);
        return opt;
    }

    public final int dpToPx(Context context, float dp) {
        if (density == 0.0F) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // Rounds to the nearest pixel: at density 1.5, 17 dp gives 25.5 + 0.5 = 26 px.
        return (int) (dp * density + 0.5F);
    }

    public Drawable getSunDrawable() {
        if (sunDrawable == null) {
            sunDrawable = getResources().getDrawable(R.drawable.camera_dr_sun);
        }
        return sunDrawable;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bounds are built once; after that only top and bottom change per frame, so the icon
        // width stays sunSize.
        if (sunBounds == null) {
            sunSize = DensityUtils.dpToPx(getContext(), 25.5f);
            sunBounds = new Rect();
            sunBounds.left = 0;
            sunBounds.right = sunSize;
        }

        // Vertical offset of the sun icon in dp
        float offset = exposure * 46;
        // Maps exposure 1 to 0 dp, 0 to 46 dp and -1 to |-46 - 46| = 92 dp, so a higher exposure
        // draws the sun nearer the top.
        offset = Math.abs(offset - 46);
        int top = dpToPx(context, offset);
        sunBounds.top = top;
        sunBounds.bottom = sunSize + top;

        Drawable sunDrawable = getSunDrawable();
        sunDrawable.setBounds(sunBounds);
        sunDrawable.draw(canvas);

        if (!lockFaded) {
            int margin = dpToPx(context, 2);
            canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, top - margin,
                    paint);
            canvas.drawLine(getWidth() / 2, top + sunSize + margin, getWidth() / 2, getHeight(),
                    paint);
        }
    }

    public void setLock(boolean lock) {
        invalidate();
    }

    /**
     * Only stores the flag; the lines appear or disappear at the next draw.
     */
    public void setLockFaded(boolean lockFaded) {
        this.lockFaded = lockFaded;
    }
}
