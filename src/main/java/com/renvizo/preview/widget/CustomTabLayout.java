/*
 * Can block all user interaction with the tab strip. While frozen, every touch event is reported
 * as handled without reaching the tabs, so taps and swipes neither switch tabs nor pass to parent
 * views.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout  extends TabLayout {

    /**
     * Only setFrozenUI changes this flag; a frozen strip stays frozen until it is cleared.
     */
    private boolean frozen;

    public CustomTabLayout(@NonNull Context context) {
        super(context);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (frozen) {
            // Returning true without calling super consumes the event, so parents also treat the
            // whole gesture as handled here.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 冻结 UI
     * @param frozen true: 冻结
     */
    public void setFrozenUI(boolean frozen) {
        this.frozen = frozen;
    }
}
