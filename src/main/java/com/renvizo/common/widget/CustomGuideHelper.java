/*
 * Shows a one-time guide overlay over an activity: a dimmed full-screen layer with a clear hole
 * around a target view, and a tip view placed near the hole. canShowGuide(key) must be called
 * first, since it records the key that showGuide later marks as shown. It also checks that flag,
 * the activity's state and whether a guide is already showing. showGuide builds a GuideOverlayView
 * from a GuideConfig, adds it to the activity's content view, wires its callbacks and fades it in.
 * The overlay recomputes the hole and the tip position on every layout. dismissGuide removes the
 * overlay; resetGuide also releases it and clears the helper's state.
 */
package com.renvizo.common.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import cn.fly.commons.LogHelpers;

import com.renvizo.common.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import logging.AppLogger;
import suppliers.DefaultSupplier;

/**
 * CustomGuideHelper 指引帮助类
 * 便于在 activity 中显示一个自定义习惯蒙层气泡
 */
public class CustomGuideHelper {

    // 配置类
    public static final class GuideConfig {
        /**
         * Inflated only when customView is null; titleRes and descRes are then looked up in the
         * inflated view.
         */
        public @LayoutRes
        int layoutRes;
        public @IdRes
        int titleRes;
        /**
         * Integer.MIN_VALUE marks that there is no description view; any other value is looked up
         * in the inflated layout.
         */
        public @IdRes
        int descRes = Integer.MIN_VALUE;
        /**
         * Used as both the x and y corner radius of the hole, in pixels; 0 gives a square hole.
         */
        public float cornerRadius;
        /**
         * 组件中心++X偏移
         */
        public int offsetX;
        /**
         * 高亮区域顶部+Y偏移
         */
        public int offsetY;
        public View targetView;
        public int overlayColor = Color.parseColor("#CC000000");
        /**
         * Only a value above 0 schedules the timed action in showGuide; the default of -1
         * schedules nothing.
         */
        public long delayMillis = -1;
        public View customView;
        /**
         * Pixels added on every side of the target's bounds to form the hole.
         */
        public int padding = 20;
        /**
         * Assigned as is to the overlay's List<Rect>, so it must hold Rect objects in the
         * overlay's own coordinates. They are tested against touch points truncated to int.
         */
        public ArrayList extraRects;
        /**
         * When true, a touch outside the hole and outside every extra rect is left unconsumed, so
         * it can reach the views below.
         */
        public boolean passThroughTouches = false;
        public Runnable onTapAction;
        public Runnable onLongPressAction;
        public Runnable onInsideRectAction;
        public Runnable onShowAction;
        public Runnable onHideAction;

        public boolean dismissAnimated = true;
        public boolean dismissOnBackPress = true;
        public boolean dismissOnTapInside = true;
        public boolean fadeIn = true;
        public boolean roundRect = true;
        public boolean clampToBounds = true;
        public boolean animateIn = false;
        public Runnable onBeforeDismissAction;
    }

    // 底层自定义蒙层View，负责绘制高亮区域和外部自定义布局
    public static class GuideOverlayView extends FrameLayout {
        // 绘制遮罩背景的画笔
        public final Paint backgroundPaint;

        // 用于清除高亮区域的画笔（产生透明效果）
        public final Paint clearPaint;

        // 高亮矩形区域，控制镂空区域的位置和大小
        public RectF highlightRect; // 高亮矩形

        // 添加的自定义视图，用于显示引导信息或提示文字
        public View customView; // 自定义View
        /**
         * May be null. Then no layout listener is registered and onLayout returns early, so
         * highlightRect stays null and onDraw paints nothing.
         */
        public final View targetView;

        // 目标高亮区域周围的内边距
        public final int highlightPadding;
        // 镂空区域圆角半径
        public final float cornerRadius;
        // X轴偏移
        public final int offsetX;
        // Y轴偏移量
        public final int offsetY;
        // 是否绘制圆角镂空
        public final boolean roundRect;
        // 是否贴合边界
        public final boolean clampToBounds;
        // 是否动画
        public final boolean animateIn;
        /**
         * Refreshed from the target on every layout pass of the overlay.
         */
        public int targetWidth;
        public int targetHeight;
        /**
         * Allocated on the first layout and reused on each later layout, like rootLocation.
         */
        public int[] targetLocation;

        // 根视图的屏幕位置
        public int[] rootLocation;

        // 高亮区域外的触摸是否透传
        public boolean passThroughTouches = false;

        /**
         * 气泡消失后回调
         */
        public Runnable onDismissedAction;
        public Runnable onTapAction;
        public Runnable onLongPressAction;
        public Runnable onOutsideTapAction;
        public Runnable onInsideRectAction;
        public Runnable onBeforeDismissAction;
        /**
         * Bound to the main looper. The long-press timer and showGuide's delayed action are posted
         * here, and release removes everything queued on it.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        // 长按检测相关变量----------start---
        // 长按操作的Runnable任务，延迟系统长按时长触发
        public GuideTimerRunnable longPressRunnable;
        // 当前是否处于按下状态
        public boolean pressed = false;

        /**
         * Registered on the target's ViewTreeObserver in the constructor. It is set to null after
         * removal, so a later release or detach skips the removal.
         */
        public LayoutChangeListener layoutChangeListener;
        public List<Rect> extraRects;
        public static final int NO_VALUE = 0;

        /**
         * 构造函数
         *
         * @param activity     所在的Activity
         * @param targetView   需要高亮显示的目标视图
         * @param customView   预创建的自定义视图，优先级高于layoutRes
         * @param layoutRes    自定义视图的布局文件资源ID
         * @param titleRes     标题TextView的资源ID（位于自定义布局中）
         * @param descRes      描述文本的资源ID（位于自定义布局中）
         * @param cornerRadius 镂空区域圆角半径（单位：像素）
         * @param offsetY      自定义View垂直偏移量（单位：像素）
         * @param overlayColor 蒙层背景颜色（通常为半透明颜色）
         * @param padding      高亮区域内边距（扩大或缩小镂空区域）
         */
        public GuideOverlayView(Activity activity, View targetView, View customView,
                                @LayoutRes int layoutRes, @IdRes int titleRes, @IdRes int descRes,
                                float cornerRadius,
                                int offsetX,
                                int offsetY,
                                int overlayColor, int padding, boolean roundRect, boolean clampToBounds, boolean animateIn) {
            super(activity);
            this.targetView = targetView;
            this.cornerRadius = cornerRadius;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.customView = customView;
            this.roundRect = roundRect;
            this.clampToBounds = clampToBounds;
            this.animateIn = animateIn;
            this.highlightPadding = padding;
            // 使用软件绘制层
            setLayerType(LAYER_TYPE_SOFTWARE, null);

            // 初始化背景绘制画笔
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 设置背景颜色（通常为半透明黑色等）
            backgroundPaint.setColor(overlayColor);
            // 设置填充样式
            backgroundPaint.setStyle(Paint.Style.FILL);

            // 初始化高亮区域清除画笔
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 设置合并模式为CLEAR，产生透明镂空效果
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // A supplied view takes precedence, and layoutRes, titleRes and descRes are then
            // ignored.
            if (this.customView != null) {
                addView(this.customView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // 使用布局文件创建自定义视图
                this.customView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
                // Inflating with this as parent but not attaching lets the root's XML layout
                // params apply when it is added here.
                addView(this.customView);

                // 标题文本
                TextView titleTv = this.customView.findViewById(titleRes);
                if (titleTv != null) {
                    // Posted to the text view's own queue, so it runs only after that view is
                    // attached.
                    titleTv.post(new GuideActionRunnable(this, titleTv, 0));
                }
                // Integer.MIN_VALUE is the GuideConfig default meaning no description view.
                if (descRes != Integer.MIN_VALUE) {
                    // 描述文本
                    TextView descTv = this.customView.findViewById(descRes);
                    if (descTv != null) {
                        descTv.post(new GuideActionRunnable(this, descTv, 0));
                    }
                }
            }

            // A FrameLayout skips onDraw by default; clearing this flag lets onDraw paint the dim
            // layer and the hole.
            setWillNotDraw(false);

            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            layoutChangeListener = new LayoutChangeListener(this);
            if (this.targetView != null) {
                ViewTreeObserver vto = this.targetView.getViewTreeObserver();
                // Registered on the target rather than the overlay, so layout changes on the
                // target's side reach the listener.
                vto.addOnGlobalLayoutListener(layoutChangeListener);
            }
        }


        /**
         * Removes a pending long-press timer and clears the field. ACTION_UP treats a null field
         * as no timer pending and then does not run the tap. That covers a tap already run at
         * ACTION_DOWN when no long-press action was set.
         */
        public final void cancelLongPress() {
            // 只有当存在长按任务时才执行取消操作
            if (longPressRunnable != null) {
                // 从Handler消息队列中移除长按任务（避免任务执行）
                handler.removeCallbacks(longPressRunnable);

                // 清空长按任务引用（帮助垃圾回收）
                longPressRunnable = null;
            }
        }

        /**
         * Undoes everything the overlay holds. It removes the layout listener, cancels the long
         * press, drops every callback so none keeps the helper or config alive, clears the extra
         * rects and empties the handler queue. It can be called more than once, because each step
         * checks for null or is a no-op when empty.
         */
        public final void release() {
            if (null != targetView && null != layoutChangeListener) {
                ViewTreeObserver vto = targetView.getViewTreeObserver();
                // A ViewTreeObserver that is no longer alive throws if used, so the removal is
                // skipped in that case.
                if (vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(layoutChangeListener);
                }
            }
            layoutChangeListener = null;
            cancelLongPress();
            pressed = false;
            onTapAction = null;
            onLongPressAction = null;
            onInsideRectAction = null;
            onOutsideTapAction = null;
            onDismissedAction = null;
            onBeforeDismissAction = null;
            if (extraRects != null) {
                extraRects.clear();
                extraRects = null;
            }
            clearAnimation();
            // Passing null removes every callback and message posted through this handler.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public final void onDetachedFromWindow() {
            // Only the layout listener and the long press are dropped here. The callbacks and any
            // other task queued on the handler stay until release.
            super.onDetachedFromWindow();
            if (null != targetView && null != layoutChangeListener) {
                ViewTreeObserver vto = targetView.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(layoutChangeListener);
                }
            }
            layoutChangeListener = null;

            cancelLongPress();
            pressed = false;
        }

        @Override
        public final void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            // Until the first layout with a target there is no hole to cut, so no dim layer is
            // drawn either.
            if (null == highlightRect) {
                return;
            }
            // 保存画布状态，准备进行特殊的绘制操作
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);

            // 绘制整个蒙层背景
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

            // The dim layer and the hole are drawn into the offscreen layer from saveLayer. The
            // CLEAR paint therefore erases only the dim colour, and restoring composites the
            // result over the screen. When roundRect is false, no hole is cut and the whole view
            // is dimmed.
            if (this.roundRect) {
                // 在指定区域绘制清除效果（产生透明镂空）
                canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, clearPaint);
            }
            // 恢复画布状态
            canvas.restoreToCount(sc);
        }

        @Override
        public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Both views are needed to place the hole and the tip, so without either the previous
            // layout result is kept.
            if (targetView == null || customView == null) {
                return;
            }
            if (targetLocation == null) {
                targetLocation = new int[2];
            }
            // 计算目标视图在屏幕上的绝对位置
            targetView.getLocationOnScreen(targetLocation);
            targetWidth = targetView.getWidth();// 获取目标视图的宽度
            targetHeight = targetView.getHeight();// 获取目标视图的高度

            // 计算目标视图相对于根视图的相对位置
            if (rootLocation == null) {
                rootLocation = new int[2];
            }
            // Subtracting the root view's screen position turns the target's screen position into
            // root-relative coordinates. For example, a target at screen (100, 400) with the root
            // at (0, 80) gives (100, 320).
            getRootView().getLocationOnScreen(rootLocation);

            // Despite the names, these hold the target's top-left corner, not its centre.
            float highlightCenterX = targetLocation[0] - rootLocation[0];
            float highlightCenterY = targetLocation[1] - rootLocation[1];
            float padding = (float) this.highlightPadding;

            // With the corner at (100, 320), a 200 by 50 target and padding 20, the hole is left
            // 80, top 300, right 320, bottom 390.
            float holeLeft = highlightCenterX - padding;
            float holeTop = highlightCenterY - padding;
            float holeRight = highlightCenterX + targetView.getWidth() + padding;
            float holeBottom = highlightCenterY + targetView.getHeight() + padding;
            if (highlightRect == null) {
                highlightRect = new RectF(holeLeft, holeTop, holeRight, holeBottom);
            } else {
                highlightRect.set(holeLeft, holeTop, holeRight, holeBottom);
            }

            // 重新布局自定义TipView的位置，每次布局变化都会重新计算位置
            if (customView != null && highlightRect != null) {
                // 测量自定义视图的大小（使用至多模式）
                int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
                // AT_MOST lets the tip wrap its content, up to the overlay's own size.
                int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
                customView.measure(widthSpec, heightSpec);
                // 以高亮区域中心X和顶部为基准定位
                int customViewLeft = (int) (highlightRect.centerX() + offsetX);// 水平中心 +X偏移量
                // A negative offsetY places the tip above the hole's top edge.
                int customViewTop = (int) (highlightRect.top + offsetY);// 高亮区域顶部 + 偏移量
                // 限制在View边界内
                if (clampToBounds) {
                    int maxX = getWidth() - customView.getMeasuredWidth();
                    int maxY = getHeight() - customView.getMeasuredHeight();
                    // Clamps the tip inside the overlay. With a width of 1080 and a tip 400 wide,
                    // maxX is 680, so a left of 900 becomes 680. A tip wider than the overlay
                    // gives a negative maxX, and max(0, ...) pins it to 0.
                    customViewLeft = Math.max(0, Math.min(customViewLeft, maxX));
                    customViewTop = Math.max(0, Math.min(customViewTop, maxY));
                }
                // 布局自定义视图
                customView.layout(customViewLeft, customViewTop,
                        customViewLeft + customView.getMeasuredWidth(),
                        customViewTop + customView.getMeasuredHeight());
            }
        }

        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();
            // A press inside the hole is consumed. With a long-press action set, a timer of the
            // system long-press timeout is started; without one, the tap action runs at once on
            // touch-down.
            if (action == MotionEvent.ACTION_DOWN) {
                if (highlightRect != null && highlightRect.contains(x, y)) {
                    AppLogger.info("CustomGuideHelper", "Touch down in highlight area", null);
                    pressed = true;
                    // 点击事件
                    if (onLongPressAction != null) {
                        cancelLongPress();
                        longPressRunnable = new GuideTimerRunnable(this, 0);
                        handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    }
                     else {
                        if (onTapAction != null) {
                            onTapAction.run();
                        }
                    }
                    return true;
                } else {
                    pressed = false;
                    AppLogger.info("CustomGuideHelper", "Touch outside highlight area", null);
                    if (onOutsideTapAction != null) {
                        onOutsideTapAction.run();
                    }
                    if (extraRects != null) {
                        for (Rect areaRect : extraRects) {
                            if (areaRect.contains((int) x, (int) y)) {
                                if (onInsideRectAction != null) {
                                    onInsideRectAction.run();
                                }
                                AppLogger.info("CustomGuideHelper", "Touch inside the right rect area", null);
                                // The first extra rect holding the point runs the inside-rect
                                // action and leaves the event unconsumed, so it can go on to views
                                // below the overlay.
                                return false;
                            }
                        }
                    }
                    //关闭当前事件的分发防止穿透
                    return !passThroughTouches;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (pressed) {
                    // Here a non-null timer means the long press has not fired yet, so lifting
                    // before the timeout cancels it and runs the tap instead.
                    boolean triggeredLongPress = longPressRunnable == null;
                    cancelLongPress();
                    if (!triggeredLongPress && onTapAction != null) {
                        onTapAction.run();
                    }
                    pressed = false;
                    return true;
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // On cancel the timer is dropped and the press is forgotten, so a following
                // ACTION_UP runs nothing.
                cancelLongPress();
                pressed = false;
            }
            // Other actions, and an ACTION_UP with no press in the hole, go to FrameLayout's
            // default handling.
            return super.onTouchEvent(event);
        }
    }

    public final Activity activity;
    public final SpUtils prefs;
    /**
     * Set true by showGuide and false only by resetGuide; dismissGuide checks it but does not
     * reset it itself.
     */
    public boolean showing = false;
    public GuideOverlayView overlay;

    /**
     * When spUtils is null, the SpUtils comes from a DefaultSupplier instead. requireNonNull
     * throws a NullPointerException labelled supplier.get() if the supplier yields null.
     */
    public CustomGuideHelper(@NonNull Activity activity, SpUtils spUtils) {
        this.activity = activity;
        Supplier supplier = new DefaultSupplier(0);
        SpUtils prefs = spUtils;
        if (prefs == null) {
            Object created = supplier.get();
            Objects.requireNonNull(created, "supplier.get()");
            prefs = (SpUtils) created;
        }
        this.prefs = prefs;
    }

    /**
     * Written by canShowGuide even when it returns false, read by showGuide to store the shown
     * flag, and cleared by resetGuide.
     */
    public String pendingKey;

    /**
     * The checks run in order: the stored flag (default false), then whether the activity is
     * usable, then whether a guide is already on screen. Any failing check logs and returns false,
     * and only a key whose flag is still false passes.
     */
    public final boolean canShowGuide(@NonNull String key) {
        pendingKey = key;
        boolean shown = prefs.preferences.getBoolean(key, false);
        if (shown) {
            AppLogger.info("CustomGuideHelper", "Guide already shown for key: " + key, null);
            return false;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            AppLogger.warn("CustomGuideHelper", "Activity is not available, skip guide", null);
            return false;
        }
        if (showing) {
            AppLogger.warn("CustomGuideHelper", "Guide is already showing", null);
            return false;
        }
        return true;
    }

    /**
     * 关闭气泡
     *
     * @param animate 是否需要动画
     */
    public final void dismissGuide(boolean animate) {
        // Does nothing unless an overlay exists and the helper reports it as showing.
        if (overlay != null && showing) {
            GuideOverlayView view = overlay;
            // Without animation, the steps run in this order: the before-dismiss action, removal
            // from the parent, then the dismissed action. The overlay field and showing are left
            // set.
            if (!animate) {
                Runnable beforeDismiss = view.onBeforeDismissAction;
                if (beforeDismiss != null) {
                    beforeDismiss.run();
                }
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                Runnable afterDismiss = view.onDismissedAction;
                if (afterDismiss != null) {
                    afterDismiss.run();
                }

            } else {
                Runnable beforeDismiss = view.onBeforeDismissAction;
                if (beforeDismiss != null) {
                    beforeDismiss.run();
                }
                // The before-dismiss action has already run before this 200 ms fade starts; what
                // follows the fade is left to the DismissAnimatorListener built with the view.
                view.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(new DismissAnimatorListener(view))
                        .start();
            }
        }
    }


    /**
     * 移除气泡并重置状态
     */
    public void resetGuide() {
        // Removes a showing overlay the same way the non-animated dismiss does, running the
        // before-dismiss action, removing the view and then running the dismissed action.
        if (overlay != null && showing) {
            GuideOverlayView view = overlay;
            Runnable beforeDismiss = view.onBeforeDismissAction;
            if (beforeDismiss != null) {
                beforeDismiss.run();
            }
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            Runnable afterDismiss = view.onDismissedAction;
            if (afterDismiss != null) {
                afterDismiss.run();
            }
        }
        // Runs whether or not the overlay is showing, so an overlay left behind by dismissGuide is
        // also released here, and a later canShowGuide no longer sees a guide showing.
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
        showing = false;
        pendingKey = null;
    }

    /**
     * 展示气泡
     *
     * @param config 参数配置类
     */
    public final void showGuide(@NonNull GuideConfig config) {
        // The overlay is added to the activity's content frame, so it covers only the content
        // area.
        ViewGroup parent = activity.findViewById(android.R.id.content);
        GuideOverlayView newOverlay = new GuideOverlayView(
                this.activity,
                config.targetView,
                config.customView,
                config.layoutRes,
                config.titleRes,
                config.descRes,
                config.cornerRadius,
                config.offsetX,
                config.offsetY,
                config.overlayColor,
                config.padding,
                config.roundRect,
                config.clampToBounds,
                config.animateIn
        );
        // These two values are copied before the view is added; the callbacks below are set after
        // addView, and all are set before the overlay can lay out or receive a touch.
        newOverlay.passThroughTouches = config.passThroughTouches;
        newOverlay.onBeforeDismissAction = config.onBeforeDismissAction;
        parent.addView(newOverlay);
        overlay = newOverlay;
        overlay.extraRects = config.extraRects;
        // Each overlay callback is a wrapper built from this helper or the config rather than one
        // of the config's own Runnables.
        overlay.onDismissedAction = new GuideCallback(this, config, 0);
        overlay.onTapAction = new GuideActionRunnable(this, config, 1);
        overlay.onLongPressAction =
                new androidx.camera.camera2.interop.GuideLongPressRunnable(this, config, 25);
        overlay.onOutsideTapAction = new GuideCallback(this, config, 1);
        overlay.onInsideRectAction = new androidx.activity.GuideInsideRectRunnable(config, 16);
        // Set before onShowAction runs, so a canShowGuide call made from inside that action
        // already returns false.
        showing = true;
        if (config.onShowAction != null) {
            config.onShowAction.run();
        }
        // The shown flag is stored under the key canShowGuide recorded, before any dismissal, so
        // canShowGuide rejects that key once the flag reads true.
        prefs.putBoolean(pendingKey, true);
        // Starts fully transparent and fades to opaque over 300 ms.
        if (config.fadeIn) {
            GuideOverlayView view = overlay;
            view.setAlpha(0f);
            view.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
        long delay = config.delayMillis;
        // After the delay a timed action runs on this helper, posted through the overlay's handler
        // so that reset (the overlay's release) removes it.
        if (delay > 0L) {
            overlay.handler.postDelayed(new GuideTimerRunnable(this, 1), delay);
        }
        LogHelpers.appendAndLogInfo(new StringBuilder("Guide shown for key: "), pendingKey, "CustomGuideHelper", null);

    }
}
