/*
 * A date wheel picker with a bordered layout. After inflation it widens the year wheel's item
 * spacing, moves that wheel and the whole time_layout to the left, lifts the three labels by one
 * dp and fills their text from string resources. The wheel step and the label step sit in separate
 * try blocks, so a failure in one does not stop the other. setWheelViewStyle applies text sizes
 * and bold typefaces to a wheel by reflection, falling back to a two-argument size setter when a
 * method is not found.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.github.gzuliyujiang.wheelview.widget.NumberWheelView;
import com.renvizo.common.R;
import com.renvizo.common.utils.DensityUtils;

import java.lang.reflect.Method;

import logging.AppLogger;

public class CustomDateWheelLayoutBorder extends DateWheelLayout {

    public CustomDateWheelLayoutBorder(Context context) {
        super(context);
    }

    public CustomDateWheelLayoutBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.common_picker_date_border;
    }
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        try {
            // 调整年份数字轮的间距与偏移
            NumberWheelView yearWheel = getYearWheelView();
            yearWheel.setItemSpace(300); // 设置item间距
                NumberWheelView monthWheel = getMonthWheelView();
                NumberWheelView dayWheel = getDayWheelView();
                // 将年份数字轮向左移动一点
                yearWheel.setTranslationX(-DensityUtils.dp(10f));

        } catch (Exception e) {
            AppLogger.error("CustomDateWheelLayout", "setupWheelViewStyle error", e);
        }
        // 将整个 time_layout 向左偏移一点
        View timeLayout = findViewById(R.id.time_layout);
        timeLayout.setTranslationX(-DensityUtils.dp(40f));
        try {
            TextView yearLabel = findViewById(R.id.wheel_picker_date_year_label);
            TextView monthLabel = findViewById(R.id.wheel_picker_date_month_label);
            TextView dayLabel = findViewById(R.id.wheel_picker_date_day_label);
            // 统一向上微调文字，尽量和数字对齐（负值向上）
            int labelTopOffset = -DensityUtils.dp(1f);
            if (yearLabel != null) {
                yearLabel.setTranslationY(labelTopOffset);
                // The label text comes from string resources rather than literals, so it follows
                // the app's locale.
                yearLabel.setText(getResources().getString(R.string.common_date_year));
            }
            if (monthLabel != null) {
                monthLabel.setTranslationY(labelTopOffset);
                monthLabel.setText(getResources().getString(R.string.common_date_month));
            }
            if (dayLabel != null) {
                dayLabel.setTranslationY(labelTopOffset);
                dayLabel.setText(getResources().getString(R.string.common_date_day));
            }
        } catch (Exception e) {
            AppLogger.error("CustomDateWheelLayout", "setupLabels error", e);
        }
    }

    /**
     * A null wheel returns at once. getMethod finds only public methods, inherited ones included,
     * on the wheel's runtime class. If any lookup throws NoSuchMethodException, the remaining
     * calls are skipped and the calls that already ran stay applied. The fallback then tries
     * setItemTextSize(float, float). Any other reflective failure, such as an exception thrown by
     * an invoked setter, is only logged.
     */
    private void setWheelViewStyle(NumberWheelView wheelView) {
        if (wheelView == null) return;

        try {
            // 方法1：尝试使用反射调用方法
            Class<?> wheelViewClass = wheelView.getClass();
            Method setSelectedTextSizeMethod = wheelViewClass.getMethod("setSelectedTextSize", float.class);
            // 选中项字号更大一点
             setSelectedTextSizeMethod.invoke(wheelView, DensityUtils.sp(getContext(), 14.861538f));
             Method setItemTextSizeMethod = wheelViewClass.getMethod("setTextSize", float.class);
             setItemTextSizeMethod.invoke(wheelView, DensityUtils.sp(getContext(), 12.7384615f));
            // 设置字体加粗
            Method setTypefaceMethod = wheelViewClass.getMethod("setTypeface", Typeface.class);
            setTypefaceMethod.invoke(wheelView, Typeface.DEFAULT_BOLD);
            // 设置选中项字体加粗
            Method setSelectedTypefaceMethod = wheelViewClass.getMethod("setSelectedTypeface", Typeface.class);
            setSelectedTypefaceMethod.invoke(wheelView, Typeface.DEFAULT_BOLD);
            Method setItemTextScaleMethod = wheelViewClass.getMethod("setTextSizeScale", float.class);
            if (setItemTextScaleMethod != null) {
                setItemTextScaleMethod.invoke(wheelView, 3.1846154f);
            }

        } catch (NoSuchMethodException e) {
            AppLogger.info("CustomDateWheelLayout", "Method not found, trying alternative approach", null);
            
            // 方法2：尝试使用不同的方法名
            try {
                Class<?> wheelViewClass = wheelView.getClass();
                // Passes the selected size first and the normal size second, the same pair the
                // first attempt used.
                Method setItemTextSizeMethod = wheelViewClass.getMethod("setItemTextSize", float.class, float.class);
                setItemTextSizeMethod.invoke(wheelView, DensityUtils.sp(getContext(), 14.861538f), DensityUtils.sp(getContext(), 12.7384615f));
            } catch (Exception ex) {
                AppLogger.error("CustomDateWheelLayout", "setWheelViewStyle error", ex);
            }
        } catch (Exception e) {
            AppLogger.error("CustomDateWheelLayout", "setWheelViewStyle error", e);
        }
    }
}
