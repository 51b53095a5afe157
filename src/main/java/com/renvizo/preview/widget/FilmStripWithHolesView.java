/*
 * Draws a film-strip look: a background drawable stretched over the view, then a translucent black
 * layer from which a row of small rounded holes is punched near the top edge. The holes are drawn
 * with a DST_OUT paint inside an offscreen layer, so they remove only the dark overlay and let the
 * background drawable show through. Hole size, gap and corner radius are fixed in dp at
 * construction. Hole positions are recomputed from the current width on every draw.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renvizo.common.utils.DisplayUtils;
import com.renvizo.preview.R;

public class FilmStripWithHolesView extends View {

    /**
     * May be null; onDraw then skips the background and draws only the overlay and holes.
     */
    public final Drawable maskDrawable;
    public final Paint overlayPaint;
    public final Paint clearPaint;
    public final int holeWidth;
    public final int holeHeight;
    public final int holeGap;
    public final float holeRadius;

    public FilmStripWithHolesView(@NonNull Context context) {
        this(context,null);
    }

    public FilmStripWithHolesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FilmStripWithHolesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 初始化 drawable
        maskDrawable = ContextCompat.getDrawable(context, R.drawable.preview_bg_mask_tab_slider);

        // 初始化画笔
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(0x4D000000); // 半透明黑
        overlayPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(0xFFFFFFFF);
        clearPaint.setStyle(Paint.Style.FILL);
        // DST_OUT lowers the destination's alpha by the source's alpha, so this opaque white paint
        // fully erases whatever lies under each hole shape.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // 尺寸
        holeWidth = DisplayUtils.dpToPx(context,5);
        holeHeight = DisplayUtils.dpToPx(context,5);
        holeGap = DisplayUtils.dpToPx(context,12);
        holeRadius = DisplayUtils.dpToPx(context,1);
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        if (width <= 0 || height <= 0) {
            return;
        }

        // Holes sit 4dp below the top, and holeYOffset is their vertical centre. For example, with
        // 4dp = 8px and holeHeight = 10px, the centre is 13px and each hole spans 8px to 18px.
        int paddingTop = DisplayUtils.dpToPx(getContext(),4);
        int holeYOffset = paddingTop + holeHeight / 2;
        // The loop runs from two hole pitches before x = 0 to two pitches past the width, so
        // partial holes always fill both edges. For example, with a pitch of 34px and a width of
        // 300px, x runs from -68 up to 368.
        int startTempX = 0 - (holeWidth + holeGap) * 2;
        int endTempX = width + (holeWidth + holeGap) * 2;

        // 绘制背景 mask
        if (maskDrawable != null) {
            maskDrawable.setBounds(0, 0, width, height);
            maskDrawable.draw(canvas);
        }

        // The offscreen layer confines the DST_OUT erasing to the overlay. Without it, the holes
        // would also cut through the mask drawable and whatever the parent drew beneath.
        int layerId = canvas.saveLayer(0, 0, width, height, null);

        // 全层覆盖半透明层
        canvas.drawRect(0, 0, width, height, overlayPaint);

        // 循环绘制孔洞
        for (float x = startTempX; x <= endTempX; x += holeWidth + holeGap) {
            float centerY = holeYOffset;
            RectF holeRect = new RectF(x, centerY - holeHeight / 2f, x + holeWidth, centerY + holeHeight / 2f);
            canvas.drawRoundRect(holeRect, holeRadius, holeRadius, clearPaint);
        }

        // Compositing the layer back puts the perforated overlay on top of the mask drawable.
        canvas.restoreToCount(layerId);
    }
}
