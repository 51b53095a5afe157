// Stand-in for AndroidPicker's wheel layouts (com.github.gzuliyujiang.wheelpicker, JitPack only):
// a row of NumberWheelViews, each followed by a label. A subclass may name its own layout in
// getLayoutId(); the wheels and labels are then looked up in it by the id names
// wheel_picker_<kind>_<part>_wheel and wheel_picker_<kind>_<part>_label (e.g.
// wheel_picker_date_year_wheel, wheel_picker_time_hour_label). Missing ones are built here.
// onInit(context, attrs) runs once the views stand.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelview.widget.NumberWheelView;

/**
 * Builds a horizontal row of one wheel and one label per part, looks each up by id name in the
 * layout inflated from getLayoutId, and creates any it does not find. It then calls onInit. The
 * setters pass each style setting to every wheel. A subclass's kind() and parts() run inside this
 * constructor, before that subclass's own fields are assigned.
 */
abstract class BaseWheelLayout extends LinearLayout {
    protected boolean resetWhenLinkage = true;
    protected NumberWheelView[] wheels;
    protected TextView[] labels;

    BaseWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int layout = getLayoutId();
        if (layout != 0) {
            inflate(context, layout, this);
        }
        String[] parts = parts();
        wheels = new NumberWheelView[parts.length];
        labels = new TextView[parts.length];
        for (int n = 0; n < parts.length; n++) {
            wheels[n] = find("wheel_picker_" + kind() + "_" + parts[n] + "_wheel");
            labels[n] = find("wheel_picker_" + kind() + "_" + parts[n] + "_label");
            if (wheels[n] == null) {
                wheels[n] = new NumberWheelView(context);
                addView(wheels[n], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            if (labels[n] == null) {
                labels[n] = new TextView(context);
                labels[n].setTextColor(Color.WHITE);
                addView(labels[n], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        onInit(context, attrs);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : (V) findViewById(id);
    }

    abstract String kind();

    abstract String[] parts();

    /** The layout to inflate, or 0 for the built-in row. */
    public int getLayoutId() {
        return 0;
    }

    /** Called once the wheels stand. */
    public void onInit(Context context, AttributeSet attrs) {
    }

    public void setResetWhenLinkage(boolean reset) {
        resetWhenLinkage = reset;
    }

    public void setVisibleItemCount(int count) {
        for (NumberWheelView wheel : wheels) {
            wheel.setVisibleItemCount(count);
        }
    }

    public void setTextAlign(int align) {
        for (NumberWheelView wheel : wheels) {
            wheel.setTextAlign(align);
        }
    }

    public void setTextSize(float size) {
        for (NumberWheelView wheel : wheels) {
            wheel.setTextSize(size);
        }
    }

    public void setSelectedTextSize(float size) {
        for (NumberWheelView wheel : wheels) {
            wheel.setSelectedTextSize(size);
        }
    }

    public void setCurvedEnabled(boolean enabled) {
        for (NumberWheelView wheel : wheels) {
            wheel.setCurvedEnabled(enabled);
        }
    }

    public void setAtmosphericEnabled(boolean enabled) {
        for (NumberWheelView wheel : wheels) {
            wheel.setAtmosphericEnabled(enabled);
        }
    }

    public void setIndicatorEnabled(boolean enabled) {
        for (NumberWheelView wheel : wheels) {
            wheel.setIndicatorEnabled(enabled);
        }
    }

    public void setCurtainEnabled(boolean enabled) {
        for (NumberWheelView wheel : wheels) {
            wheel.setCurtainEnabled(enabled);
        }
    }
}
