/*
 * Static bitmap helpers that each take a source bitmap and either return a new one or write it to
 * disk. flipHorizontal and saveBitmap recycle their input when asked, so callers must not touch it
 * afterwards. processLogoBitmap can return its input unchanged. Two blurs exist: a RenderScript
 * intrinsic and a pure-Java three-pass box blur over an int pixel array.
 */
package com.renvizo.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bitmap rotate/flip/save, logo trimming and blurs. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        return ImageUtils.rotate(bitmap, degrees);
    }

    /** The bitmap mirrored left to right; the source is recycled when asked. */
    public static Bitmap flipHorizontal(Bitmap bitmap, boolean recycleSource) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors around the origin; createBitmap with a matrix shifts the
        // transformed bounds back to start at zero.
        matrix.postScale(-1f, 1f);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself, so recycling is skipped in that case to keep
        // the result alive.
        if (recycleSource && out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }

    /** Whether the bitmap is missing, recycled or has no pixels. */
    public static boolean isBlank(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0;
    }

    /** Writes the bitmap to the file; recycles it afterwards when asked. True when written. */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        if (isBlank(bitmap) || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the directory is still missing, opening the
            // stream throws FileNotFoundException, an IOException, and the method returns false.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100; the PNG format ignores this value.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            // In finally, so with recycle set the bitmap is recycled whether or not the write
            // succeeded.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // PNG only for a .png extension, in any letter case; JPEG for every other path. The bitmap
        // is never recycled here.
        return saveBitmap(bitmap, new File(path), path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, false);
    }

    public static boolean compressToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, boolean recycle) {
        return saveBitmap(bitmap, new File(path), format, recycle);
    }

    /** A logo for display: cropped to its non-transparent pixels. */
    public static Bitmap processLogoBitmap(Bitmap bitmap) {
        if (isBlank(bitmap)) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Reads every pixel at once; a 1000 x 1000 bitmap needs a 4 MB int array.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Bounds start inverted so the first visible pixel sets all four. right stays -1 when
        // every pixel is fully transparent.
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Any alpha above 0 counts as content, even a nearly invisible pixel.
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // The source is returned as is when it is fully transparent or its content already touches
        // all four edges. Callers cannot rely on getting a new bitmap.
        if (right < 0 || (left == 0 && top == 0 && right == w - 1 && bottom == h - 1)) {
            return bitmap;
        }
        // For example, visible pixels spanning x 10..89 and y 5..44 give an 80 x 40 crop starting
        // at (10, 5).
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    public static Bitmap convert(Bitmap bitmap) {
        return processLogoBitmap(bitmap);
    }

    /** Gaussian blur with RenderScript; radius in 1..25. */
    @SuppressWarnings("deprecation")
    public static Bitmap renderScriptBlur(Context context, Bitmap bitmap, float radius) {
        // Works on a mutable ARGB_8888 copy, so the input is left untouched and other configs are
        // accepted.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, out);
            Allocation result = Allocation.createTyped(rs, in.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // ScriptIntrinsicBlur rejects radii outside (0, 25], so the value is clamped to 1..25.
            blur.setRadius(Math.max(1f, Math.min(25f, radius)));
            blur.setInput(in);
            blur.forEach(result);
            result.copyTo(out);
            return out;
        } finally {
            // The RenderScript context is destroyed even when the blur throws.
            rs.destroy();
        }
    }

    /** A box blur of the given radius run three times (close to Gaussian), on a copy. */
    public static Bitmap stackBlur(Bitmap bitmap, int radius) {
        // Cost is about 6 * w * h * (2r+1) pixel reads, so large radii on big bitmaps are slow.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass blurs rows from pix into tmp, then columns from tmp back into pix, so the
        // final result ends up in pix.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with up to r neighbours on each side, along rows or columns. The window
     * is clipped at the edges: with r=2, an edge pixel averages 3 samples and a middle one 5.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int outer = horizontal ? h : w;
        int inner = horizontal ? w : h;
        for (int o = 0; o < outer; o++) {
            for (int i = 0; i < inner; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(inner - 1, i + r); k++) {
                    int c = horizontal ? src[o * w + k] : src[k * w + o];
                    // The unsigned shift keeps alpha in 0..255. Each channel is summed on its own
                    // and averaged by integer division, which truncates.
                    a += c >>> 24;
                    rr += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // n is at least 1 because the window always contains i itself, so the division is
                // safe.
                int v = ((a / n) << 24) | ((rr / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    dst[o * w + i] = v;
                } else {
                    dst[i * w + o] = v;
                }
            }
        }
    }
}
