// Stand-in for AndroidPicker's WheelView (com.github.gzuliyujiang.wheelview, JitPack only), with
// the members the app calls: a vertical wheel that holds its items, draws the visible ones around
// the current one (currentPosition; cyclic wraps them round), scrolls with a drag and settles on
// the nearest item; getItemText(index) gives the item's text.
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's wheel, this one draws its items flat with a fixed dimming of the unselected
 * ones, and on release it settles at once on the nearest item with no fling or snap animation.
 */
public class WheelView extends View {
    public int currentPosition;
    public boolean cyclic;

    protected final List<Object> data = new ArrayList<>();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int visibleItemCount = 5;
    private float textSize;
    private float selectedTextSize;
    private int textAlign;
    private int itemSpace;
    private int scrollOffset;
    private float lastY;
    private u0.a_2 listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        textSize = 15 * density;
        selectedTextSize = 15 * density;
        itemSpace = (int) (20 * density);
        textPaint.setColor(Color.WHITE);
    }

    public void setData(List<?> items, int defaultPosition) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        currentPosition = data.isEmpty() ? 0 : Math.max(0, Math.min(defaultPosition, data.size() - 1));
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getItemCount() {
        return data.size();
    }

    public Object getItem(int index) {
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public Object getCurrentItem() {
        return getItem(currentPosition);
    }

    public void setDefaultPosition(int position) {
        setData(new ArrayList<>(data), position);
    }

    /** The text shown for item index. */
    public String getItemText(int index) {
        Object item = getItem(index);
        return item == null ? "" : item.toString();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
    }

    /**
     * Ignores the style, whereas the library reads the wheel's attributes from the given style
     * resource.
     */
    public void setStyle(int style) {
    }

    public void setTextSize(float size) {
        textSize = size;
        invalidate();
    }

    public void setSelectedTextSize(float size) {
        selectedTextSize = size;
        invalidate();
    }

    /** 0 centre, 1 left, 2 right. */
    public void setTextAlign(int align) {
        textAlign = align;
        invalidate();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
    }

    /**
     * Ignored here, so the items stay flat; the library draws them curved, as on a drum.
     */
    public void setCurvedEnabled(boolean enabled) {
    }

    /**
     * Ignored here; the library fades the items more the further they are from the centre.
     */
    public void setAtmosphericEnabled(boolean enabled) {
    }

    /**
     * Ignored here; the library draws divider lines above and below the selected item.
     */
    public void setIndicatorEnabled(boolean enabled) {
    }

    /**
     * Ignored here; the library fills a band behind the selected item.
     */
    public void setCurtainEnabled(boolean enabled) {
    }

    public void setOnWheelChangedListener(u0.a_2 listener) {
        this.listener = listener;
    }

    private int itemHeight() {
        return (int) Math.max(textSize, selectedTextSize) + itemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (selectedTextSize * 3) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = data.size();
        if (count == 0) {
            return;
        }
        int h = itemHeight();
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        int half = visibleItemCount / 2 + 1;
        int pivot = currentPosition - scrollOffset / h;
        for (int i = pivot - half; i <= pivot + half; i++) {
            int index = i;
            if (cyclic) {
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            float offset = (i - currentPosition) * h + scrollOffset;
            boolean selected = Math.abs(offset) < h / 2f;
            textPaint.setTextSize(selected ? selectedTextSize : textSize);
            textPaint.setAlpha(selected ? 255 : 120);
            float x;
            if (textAlign == 1) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                x = getPaddingLeft();
            } else if (textAlign == 2) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                x = getWidth() - getPaddingRight();
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                x = getWidth() / 2f;
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(getItemText(index), x, centerY + offset - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.d(this, 1);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += (int) (event.getY() - lastY);
                lastY = event.getY();
                if (listener != null) {
                    listener.onWheelScrolled(this, scrollOffset);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = currentPosition - Math.round(scrollOffset / (float) itemHeight());
                int count = data.size();
                target = cyclic ? ((target % count) + count) % count : Math.max(0, Math.min(target, count - 1));
                scrollOffset = 0;
                currentPosition = target;
                invalidate();
                if (listener != null) {
                    listener.onWheelScrolled(this, 0);
                    listener.d(this, 0);
                    listener.a(this);
                    listener.onWheelSelected(this, currentPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
