/*
 * Container for a floating capture widget whose expanded or collapsed look follows a shared
 * expanded flag on the FailureHandler singleton. After inflation it finds its child views and
 * restores its saved side and Y position from preferences. It then hands itself to the touch view
 * as the view to drag. Pressing the touch view refreshes the views and removes pending handler
 * messages 17 and 18, which the debug logs call the sleep and collapse messages. Press, click and
 * drag-end are then forwarded to an optional external listener. Tapping a collapse icon sets
 * expanded and queues message 18 for five seconds later.
 */
package com.renvizo.base.widget;

import a4.Logger2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.base.R;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SpUtils;

import r3.FloatWindowListener;

import s3.FailureHandler;

public class QuickCaptureLayout extends FrameLayout {

    public ImageView expandView;
    public ImageView expandSleepView;
    public QuickCaptureTouchView touchView;

    public ImageView leftCollapseView;
    public ImageView rightCollapseView;

    /**
     * Optional outside listener; it may be null and every forward checks it first.
     */
    public FloatWindowListener floatWindowListener;

    public QuickCaptureLayout(@NonNull Context context) {
        this(context, null);
    }

    public QuickCaptureLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        expandView = findViewById(R.id.ivExpand);
        expandSleepView = findViewById(R.id.ivExpandSleep);
        touchView = findViewById(R.id.view4ExpandClick);
        leftCollapseView = findViewById(R.id.ivLeftCollapse);
        rightCollapseView = findViewById(R.id.ivRightCollapse);

        // Grows the hit area of both small collapse icons by 18dp so they are easier to tap.
        int enlargePixel = DensityUtils.dp2px(getContext(), 18F);
        ClickUtils.expandTouchArea(enlargePixel, leftCollapseView);
        ClickUtils.expandTouchArea(enlargePixel, rightCollapseView);
        // Both icons route through scheduleCollapse, which switches to the expanded look and
        // queues message 18.
        leftCollapseView.setOnClickListener(v -> {
            scheduleCollapse(this);
        });
        rightCollapseView.setOnClickListener(v -> {
            scheduleCollapse(this);
        });
        touchView.setFloatWindowListener(new FloatWindowListener() {
            @Override
            public void onPress() {
                // Refreshes the views first, then removes any queued 17 and 18 so nothing fires
                // while the widget is held.
                updateViewState();
                FailureHandler failureHandler = FailureHandler.Holder.instance;
                Logger2.debug("FloatWindowHelper", "clearSleepMsg", null);
                Handler handler = failureHandler.handler;
                handler.removeMessages(17);
                Logger2.debug("FloatWindowHelper", "clearCollapseMsg", null);
                handler.removeMessages(18);
                if (floatWindowListener != null) {
                    floatWindowListener.onPress();
                }
            }

            @Override
            public void onClick() {
                if (floatWindowListener != null) {
                    floatWindowListener.onClick();
                }
            }

            @Override
            public void onDragEnd() {
                if (floatWindowListener != null) {
                    floatWindowListener.onDragEnd();
                }
            }
        });

        FailureHandler failureHandler = FailureHandler.Holder.instance;
        Context context = getContext();
        SpUtils spUtils = failureHandler.spUtils;
        // -1 is the sentinel for no saved position; the touch view writes this key on every
        // release.
        int y = spUtils.preferences.getInt("float_window_y", -1);
        if (y == -1) {
            // -1 表示没有保存过位置, 使用默认的位置
            setTranslationY(ScreenUtils2.getScreenHeight() - DensityUtils.dp2px(context, 20F) - context.getResources().getDimension(R.dimen.base_floatwindow_expand_height));
        } else {
            // align_mode 0 means snapped left and 1 means snapped right, as the touch view saves
            // on release.
            if (spUtils.preferences.getInt("align_mode", 0) == 0) {
                // 向左对齐
                if (failureHandler.expanded) {
                    // 当前是展开状态
                    setTranslationX(-touchView.getOffsetXLeft());
                } else {
                    setTranslationX(0);
                }
            } else {
                // 向右对齐
                setTranslationX(ScreenUtils2.getScreenWidth() - context.getResources().getDimension(R.dimen.base_floatwindow_expand_width) + touchView.offsetXRight);
            }
            setTranslationY(y);
        }

        // 还原完成位置后再设置Y移动的控件
        touchView.setView4Move(this, y);
    }

    public void setFloatWindowListener(FloatWindowListener floatWindowListener) {
        this.floatWindowListener = floatWindowListener;
    }

    /**
     * 更新View状态
     */
    public final void updateViewState() {
        // Reads the shared expanded flag and the saved side from preferences each time, so it
        // reflects changes made by the touch view or scheduleCollapse.
        FailureHandler failureHandler = FailureHandler.Holder.instance;
        if (failureHandler.expanded) {
            // 从收起状态展开
            expandView.setVisibility(View.VISIBLE);
            leftCollapseView.setVisibility(GONE);
            rightCollapseView.setVisibility(GONE);
            touchView.setVisibility(View.VISIBLE);
            // The sleep image is hidden by zero alpha here, not by visibility.
            expandSleepView.setAlpha(0F);
            expandView.setAlpha(1F);
        } else {
            // 从展开状态收起
            expandView.setVisibility(GONE);
            expandSleepView.setVisibility(GONE);
            touchView.setVisibility(GONE);
            // When collapsed, only the collapse icon on the saved side shows, at image alpha 104
            // of 255.
            if (failureHandler.spUtils.preferences.getInt("align_mode", 0) == 0) {
                leftCollapseView.setVisibility(VISIBLE);
                leftCollapseView.setImageAlpha(104);
                rightCollapseView.setVisibility(GONE);
            } else {
                leftCollapseView.setVisibility(GONE);
                rightCollapseView.setImageAlpha(104);
                rightCollapseView.setVisibility(VISIBLE);
            }
        }

        // align left
        if (failureHandler.expanded) {
            if (failureHandler.spUtils.preferences.getInt("align_mode", 0) == 0) {
                if (touchView != null) {
                    setTranslationX(-touchView.getOffsetXLeft());
                }
            }
        } else {
            if (failureHandler.spUtils.preferences.getInt("align_mode", 0) == 0) {
                setTranslationX(0);
            }
        }
    }

    /**
     * Sets expanded to true, then replaces any pending message 18 with one due in 5000 ms, so at
     * most one is queued. It refreshes the views last so they read the new flag.
     */
    public static void scheduleCollapse(QuickCaptureLayout captureLayout) {
        FailureHandler failureHandler = FailureHandler.Holder.instance;
        failureHandler.expanded = true;
        Logger2.debug("FloatWindowHelper", "sendCollapseMsg", null);
        Handler handler = failureHandler.handler;
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, 5000L);
        captureLayout.updateViewState();
    }

}
