package com.renvizo.preview.ai.composition;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;

/**
 * The soft dark shadow drawn under the white corner brackets of the selection targets, so they
 * stay readable on bright scenes. One tile per pair of arm lengths (one step a dp between the
 * shortest and the longest arm), each a corner at the origin with one arm along +x and one along
 * +y; a tile's bitmap is drawn the first time it is used.
 */
public final class DotTexture {
    /** Tiles by [arm along x][arm along y]. */
    @NonNull
    public final Tile[][] tiles;
    private final float minArm;
    private final float step;
    private final float cornerRadius;
    private final float strokeWidth;
    private final float padding;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public DotTexture(float minArm, float maxArm, float cornerRadius, float strokeWidth, float unit) {
        this.minArm = minArm;
        this.step = Math.max(1f, unit);
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.padding = strokeWidth + 2f * step;
        int count = Math.max(1, (int) Math.ceil(Math.max(0f, maxArm - minArm) / step) + 1);
        tiles = new Tile[count][count];
        for (int x = 0; x < count; x++) {
            for (int y = 0; y < count; y++) {
                tiles[x][y] = new Tile(minArm + x * step, minArm + y * step);
            }
        }
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        shadowPaint.setStrokeWidth(strokeWidth + step);
        shadowPaint.setColor(0x40000000);
        shadowPaint.setMaskFilter(new BlurMaskFilter(step * 1.5f, BlurMaskFilter.Blur.NORMAL));
    }

    /** The index of the tile whose arm is nearest to ARM. */
    public int tileIndex(float arm) {
        if (Float.isNaN(arm)) {
            return 0;
        }
        int index = Math.round((arm - minArm) / step);
        return Math.max(0, Math.min(tiles.length - 1, index));
    }

    /** Draws TILE with its corner at (X, Y), turned by DEGREES. */
    public void drawTile(@NonNull Canvas canvas, @NonNull Tile tile, float x, float y, float degrees) {
        Bitmap bitmap = tile.bitmap();
        if (bitmap == null) {
            return;
        }
        int save = canvas.save();
        canvas.translate(x, y);
        canvas.rotate(degrees);
        canvas.drawBitmap(bitmap, -padding, -padding, bitmapPaint);
        canvas.restoreToCount(save);
    }

    public final class Tile {
        public final float armX;
        public final float armY;
        private Bitmap bitmap;

        Tile(float armX, float armY) {
            this.armX = armX;
            this.armY = armY;
        }

        Bitmap bitmap() {
            if (bitmap == null) {
                int width = (int) Math.ceil(armX + 2 * padding);
                int height = (int) Math.ceil(armY + 2 * padding);
                if (width <= 0 || height <= 0) {
                    return null;
                }
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                float radius = Math.min(cornerRadius, Math.min(armX, armY));
                Path path = new Path();
                path.moveTo(padding, padding + armY);
                path.lineTo(padding, padding + radius);
                path.quadTo(padding, padding, padding + radius, padding);
                path.lineTo(padding + armX, padding);
                new Canvas(bitmap).drawPath(path, shadowPaint);
            }
            return bitmap;
        }
    }
}
