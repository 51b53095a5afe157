/*
 * Edit text that can also draw its content as a teleprompter: scrollType 1 leaves drawing to the
 * EditText, 2 draws wrapped lines that move up with a highlight, and 3 draws the whole text as one
 * line sliding in from the right. onMeasure wraps the text into the lines list by summed character
 * widths, and mode 2 drawing reads that list, so it reflects the last measure pass. Mode 2 outside
 * a scroll container and mode 3 call invalidate from onDraw, so they redraw every frame, advancing
 * scrollOffset by speed or scrollStep. setSpeedType, setScrollType and setScrollStep reset or set
 * scrollOffset and redraw.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;

import java.util.ArrayList;
import java.util.List;

public class WordScrollView extends AppCompatEditText {

    public float lineSpace = 0f;//行间距
    public float speed = 0.1f;//滑动速度

    /**
     * Filled by onMeasure; getTextList returns this same list object, not a copy.
     */
    public final ArrayList lines = new ArrayList<String>();//每行的字符串内容
    /**
     * Scratch buffer shared across measure passes and emptied at the end of each one.
     */
    public final StringBuilder lineBuffer = new StringBuilder();//每行字符串
    public int scrollType = 1;//1：逐字提词，2：逐行滚动，3：平滑滚动
    public float scrollStep = 2.0f;//滑动步长
    /**
     * Pixels scrolled: vertical in mode 2, horizontal in mode 3.
     */
    public float scrollOffset = 0;//当前滚动偏移

    public boolean inScrollView;//是否在滚动组件内滚动
    public int currentHighlightRow;//当前高亮显示的文字行数
    public boolean scroll = false;//是否处于滚动状态

    /**
     * Holds the object returned by getPaint, so colour changes made through it apply to that
     * paint.
     */
    public final TextPaint paint;
    public final Rect textBounds;

    public WordScrollView(Context context) {
        this(context, null);
    }

    public WordScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = getPaint();
        paint.setColor(getResources().getColor(R.color.preview_white_70));
        paint.setTextSize(getTextSize());
        textBounds = new Rect();
    }


    @Override
    public final void onDraw(Canvas canvas) {
        String text = getText().toString();
        // Empty text is always drawn by the EditText, whatever scrollType is.
        if (TextUtils.isEmpty(text)) {
            super.onDraw(canvas);
            return;
        }
        switch (scrollType) {
            case 1:
                // 逐字提词交由父类绘制
                super.onDraw(canvas);
                break;
            case 2:
                float lineH = (getPaint().getFontMetricsInt().bottom - getPaint().getFontMetricsInt().top);//单行字的高度
                if (!inScrollView) {
                    for (int i = 0; i < lines.size(); i++) {
                        float y = lineH * (i + 1) - scrollOffset;
                        if (i > 0) {
                            y += i * lineSpace;
                        }
                        // Line i starts at i * (lineH + lineSpace); until the offset reaches that
                        // point the line is dim, afterwards it is drawn in preview_white and the
                        // following line is drawn again in that colour at its own position.
                        if (scrollOffset < (i * (lineH + lineSpace))) {
                            paint.setColor(getResources().getColor(R.color.preview_white_70));
                            canvas.drawText(lines.get(i) + "", 0, y, paint);
                        } else {
                            paint.setColor(getResources().getColor(R.color.preview_white));
                            canvas.drawText(lines.get(i) + "", 0, y, paint);
                            if (lines.size() >= 2 && i != lines.size() - 1) {
                                canvas.drawText(lines.get(i + 1) + "", 0, y + lineH * 1.0f + lineSpace, paint);
                            }
                        }
                    }
                    scrollOffset += speed;
                    // Wraps to the top once the offset covers all lines: 3 lines with lineH 40 and
                    // lineSpace 10 reset at 3*40 + 2*10 = 140.
                    if (scrollOffset >= lines.size() * lineH + (lines.size() - 1) * lineSpace) {
                        scrollOffset = 0;
                    }
                    invalidate();
                } else {//在流式滚动组件内
                    for (int i = 0; i < lines.size(); i++) {
                        // Inside a scroll container, lines keep fixed positions with the baseline
                        // at the line's bottom minus descent; scrollOffset only picks colours, and
                        // no invalidate runs here, so redraws come from the setters.
                        float y = (lineH * (i + 1)) - getPaint().getFontMetricsInt().descent;
                        if (i > 0) {
                            y += i * lineSpace;
                        }
                        if (scrollOffset < (i * (lineH + lineSpace))) {//光标前文字
                            paint.setColor(getResources().getColor(R.color.preview_white_70));
                            canvas.drawText(lines.get(i) + "", 0, y, paint);
                        } else {//光标后文字
                            if (scroll) {
                                paint.setColor(getResources().getColor(R.color.preview_white));
                                canvas.drawText(lines.get(i) + "", 0, y, paint);
                                if (lines.size() >= 2 && i != lines.size() - 1) {
                                    canvas.drawText(lines.get(i + 1) + "", 0, y + lineH * 1.0f + lineSpace, paint);
                                    // Records the last reached line that has a successor, so it
                                    // never points at the final line.
                                    currentHighlightRow = i;
                                }
                            } else {
                                paint.setColor(getResources().getColor(R.color.preview_white_70));
                                canvas.drawText(lines.get(i) + "", 0, y, paint);
                            }
                        }
                    }
                }
                break;
            case 3://平滑滚动
                int textLength = text.length();
                paint.getTextBounds(text, 0, textLength, textBounds);
                int textWidth = textBounds.width();//测量文本宽度
                int textHeight = textBounds.height();//测量文本高度
                int viewWidth = getWidth();
                // Drawn at x = viewWidth - scrollOffset, so each frame moves the text left by
                // scrollStep; the baseline is the text bounds height.
                canvas.drawText(text, viewWidth - scrollOffset, textHeight, paint);
                scrollOffset += scrollStep;
                // Resets once the text has fully left on the left side: width 1080 and text width
                // 600 reset at offset 1680.
                if (scrollOffset >= viewWidth + textWidth) {//滑动完毕后，重新从右边滑入进来
                    scrollOffset = 0;
                }
                invalidate();
                break;
        }
    }


    public int getTextHeight() {
        return (getPaint().getFontMetricsInt().bottom - getPaint().getFontMetricsInt().top);
    }

    public void setNeedHighlight(boolean needHighlight) {
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
        invalidate();
    }


    public List<String> getTextList() {
        return lines;
    }

    public void setInScrollView(boolean inScrollView) {
        this.inScrollView = inScrollView;
    }

    public int getCurrentHighlightRowCount() {
        return currentHighlightRow;
    }


    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        invalidate();
    }

    /**
     * Despite its name, this sets scrollOffset directly, not scrollStep.
     */
    public void setScrollStep(float scrollOffset) {
        this.scrollOffset = scrollOffset;
        invalidate();
    }

    public void setRecording(boolean inRecordMode) {
    }

    public void setScrollType(int scrollType) {
        this.scrollType = scrollType;
        this.scrollOffset = 0;
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        paint.setColor(color);
    }

    /**
     * Accepts 0 to 4; other values keep the previous speeds, but the offset is still reset. Types
     * 3 and 4 share scrollStep 8 and differ only in speed.
     */
    public void setSpeedType(int speedType) {
        scrollOffset = 0;
        switch (speedType) {
            case 0:
                speed = 0.4f;
                scrollStep = 2;
                break;
            case 1:
                speed = 0.6f;
                scrollStep = 4;
                break;
            case 2:
                speed = 0.8f;
                scrollStep = 6;
                break;
            case 3:
                speed = 1.0f;
                scrollStep = 8;
                break;
            case 4:
                speed = 1.2f;
                scrollStep = 8;
                break;
        }
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        String text = getText().toString();
        if (!TextUtils.isEmpty(text)) {
            lines.clear();
            float l = 0;
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            String[] texts = text.split("\n");
            Logger2.log("WordScrollView", "text length = " + text.length());
            for (int i = 0; i < text.length(); i++) {
                // Greedy wrap: characters are appended while their summed width l stays within the
                // width. When a step finds l over the width, the buffer minus its last character
                // becomes a line, that character starts the next one and i is stepped back.
                // Example: width 100, characters 30 px each: after "abcd" l is 120, so "abc" is
                // emitted, "d" carries over with l 30, and wrapping continues at "e".
                if (l <= width) {
                    if (text.charAt(i) != '\n') {
                        lineBuffer.append(text.charAt(i));
                        float size = paint.measureText(text.substring(i, i + 1));//（i,i+1]
                        l += size;
                        // The last character is handled here because no later iteration would
                        // flush the buffer; if it overflows, the rest of the buffer and that
                        // character become separate lines.
                        if (i == text.length() - 1) {
                            if (l <= width) {
                                String lineText = lineBuffer.toString();
                                lines.add(lineText);
                            } else {
                                if (lineBuffer.toString().length() == 1) {
                                    lines.add(text.substring(text.length() - 1));
                                } else {
                                    lines.add(lineBuffer.toString().substring(0, lineBuffer.toString().length() - 1));
                                    lines.add(text.substring(text.length() - 1));
                                }
                            }
                        }
                    } else {//'\n'
                        // A newline ends the current line, so consecutive newlines produce empty
                        // lines.
                        String lineText = lineBuffer.toString();
                        lines.add(lineText);
                        lineBuffer.delete(0, lineBuffer.length());
                        l = 0;
                    }
                } else {
                    //超出边界
                    if (lineBuffer.toString().length() == 1) {
                        String lineText = lineBuffer.toString();
                        lines.add(lineText);
                        lineBuffer.delete(0, lineBuffer.length());
                        i--;
                        l = 0;
                    } else {
                        String lineText = lineBuffer.toString().substring(0, lineBuffer.toString().length() - 1);
                        lines.add(lineText);
                        lineBuffer.delete(0, lineBuffer.length() - 1);
                        i = i - 1;
                        l = paint.measureText(text.substring(i, i + 1));//最后一个字母
                    }
                }
            }
            lineBuffer.delete(0, lineBuffer.length());
        }
        // Mode 2 sizes the height from the line count: inside a scroll container it is the base
        // dimension plus h per line after the first, minus the padding dimension; otherwise it is
        // max(h * lines, 70 dp), so 5 lines of 40 px need 200 px.
        if (scrollType == 2) {
            int h = (getPaint().getFontMetricsInt().bottom - getPaint().getFontMetricsInt().top);//单行字的高度
            if (inScrollView) {
                int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                int measuredHeight = h * (lines.size() - 1);
                setMeasuredDimension(measuredWidth, AppUtils.getDimensionPx(getContext(), R.dimen.preview_word_scrolleview_height) + measuredHeight - AppUtils.getDimensionPx(getContext(), R.dimen.preview_word_scrolleview_padding));
            } else {
                int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                int measuredHeight = Math.max(h * lines.size(), DensityUtils.dpToPx(getContext(), 70));
                setMeasuredDimension(measuredWidth, measuredHeight);
            }
        } else {
            // Other modes measure again through the EditText, replacing the first result; the
            // lines list is still rebuilt above.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


}
