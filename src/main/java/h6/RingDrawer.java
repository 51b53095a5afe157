package h6;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;

import androidx.annotation.NonNull;

/**
 * The AI pose view's generating ring: three alpha layers (a wide glow, a soft halo and the sharp
 * line) of a rounded frame, built once off the main thread by load(), each drawn stretched over the
 * bounds through the turning sweep gradient on paint.
 */
public final class RingDrawer {
    public static final int[] COLORS = {0xFF7A5CFF, 0xFF39C6FF, 0xFFFFE26C, 0xFFFFFFFF, 0xFF7A5CFF};
    public static final float[] POSITIONS = {0f, 0.3f, 0.55f, 0.7f, 1f};
    private static final int SIZE = 256;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Matrix matrix = new Matrix();
    private final float density;
    public volatile Layers layers;
    public SweepGradient sweepGradient;
    public float gradientCenterX;
    public float gradientCenterY;

    public RingDrawer(@NonNull Resources resources) {
        density = resources.getDisplayMetrics().density;
    }

    public static final class Layers {
        public final Bitmap first;
        public final Bitmap second;
        public final Bitmap third;

        public Layers(Bitmap first, Bitmap second, Bitmap third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /** Builds the three layers; slow, called on the IO executor. */
    public void load() {
        layers = new Layers(frame(12f, 10f), frame(6f, 4f), frame(2f, 0f));
    }

    private Bitmap frame(float stroke, float blur) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ALPHA_8);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(stroke);
        if (blur > 0f) {
            p.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
        float inset = stroke / 2f + blur;
        new Canvas(bitmap).drawRoundRect(new RectF(inset, inset, SIZE - inset, SIZE - inset), 16f * density, 16f * density, p);
        return bitmap;
    }

    /** Draws LAYER (one of LAYERS) stretched over BOUNDS with paint (its gradient and alpha). */
    public void drawLayer(@NonNull Canvas canvas, @NonNull RectF bounds, @NonNull Layers layers, Bitmap layer) {
        if (layer == null || layer.isRecycled()) {
            return;
        }
        canvas.drawBitmap(layer, null, bounds, paint);
    }
}
