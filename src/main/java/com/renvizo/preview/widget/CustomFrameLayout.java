/*
 * Claims every touch stream that reaches it: dispatchTouchEvent always returns true, so all later
 * events of the gesture keep coming here even if no child handles them. On ACTION_DOWN it also
 * stops itself and its ancestors from intercepting.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomFrameLayout extends FrameLayout {

    public CustomFrameLayout(@NonNull Context context) {
        super(context);
    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        if (ev.getAction()==MotionEvent.ACTION_DOWN) {
            // This is called after super because ViewGroup clears the disallow flag while
            // dispatching ACTION_DOWN; setting it earlier would be lost.
            requestDisallowInterceptTouchEvent(true);
        }

        return true;
    }
}
