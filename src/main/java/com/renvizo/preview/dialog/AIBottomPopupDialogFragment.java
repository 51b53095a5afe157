/*
 * Shows a full-screen dialog whose blurred content card grows in from the screen's top-left corner
 * and shrinks back toward it when swiped away. onCreateDialog and onStart make the window
 * undimmed, transparent, immersive and full-size, so the BlurLayout can draw what lies behind it.
 * onViewCreated binds the views, attaches listeners and posts ShowAnimationRunner, which starts
 * the entry animation once the card has been laid out. The animating flag is true while an
 * animation is being set up or running, and GestureListener ignores gestures while it is set;
 * destroyed, set in onDestroy, stops later animations from starting. dismissWithAnimation plays
 * the exit animation or falls back to dismissSafely, and onDestroyView cancels any animation and
 * detaches every listener and view reference.
 */
package com.renvizo.preview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dreamgyf.android.ui.widget.blur.BlurLayout;
import com.renvizo.preview.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

/**
 * 带模糊背景的底部弹窗，支持缩放弹出/收起动画和下滑关闭
 */
public class AIBottomPopupDialogFragment extends DialogFragment {

    // 动画相关
    public AnimatorSet animatorSet;
    /**
     * Set true when the entry or exit animation is prepared, and cleared when the entry animation
     * ends or is cancelled, or in onDestroyView. While it is true, dismissWithAnimation closes the
     * dialog without animating and both gesture callbacks return false.
     */
    public boolean animating = false;

    // 视图引用
    public BlurLayout blurContainer;
    public View backgroundMask;
    public RecyclerView recyclerViewItems;

    // 添加标志防止重复操作
    public boolean destroyed = false;

    // 保存BlurLayout管理器引用以便清理
    public BlurLayoutManager blurLayoutManager;

    // 收起动画：卡片缩小、淡出并移向屏幕左上角
    public static void dismissWithAnimation(AIBottomPopupDialogFragment fragment) {
        // The exit animation runs only if the card exists, no animation is in progress and the
        // fragment is not destroyed. A call made while the entry animation is still running
        // therefore closes the dialog at once, with no animation.
        if (fragment.blurContainer != null && !fragment.animating && !fragment.destroyed) {
            fragment.animating = true;

            // 获取contentCard的当前位置信息
            int[] location = new int[2];
            // The target is the card's screen centre: its top-left screen position plus half its
            // unscaled size. For example, a 1000×600 card at (40, 1200) gives (540, 1500), and
            // translating by the negatives of these values moves that centre to about (0, 0).
            fragment.blurContainer.getLocationOnScreen(location);

            // contentCard中心点在屏幕上的坐标
            float targetX = location[0] + fragment.blurContainer.getWidth() / 2f;
            float targetY = location[1] + fragment.blurContainer.getHeight() / 2f;

            fragment.animatorSet = new AnimatorSet();

            // contentCard缩放动画（微妙的收缩效果）
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(fragment.blurContainer, "scaleX", 1f, 0.1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(fragment.blurContainer, "scaleY", 1f, 0.1f);

            // contentCard透明度动画（快速淡出）
            ObjectAnimator alpha = ObjectAnimator.ofFloat(fragment.blurContainer, "alpha", 1f, 0f);

            // 位移动画 - 从当前位置向屏幕左上角移动
            ObjectAnimator translateX = ObjectAnimator.ofFloat(fragment.blurContainer, "translationX", 0f, 0f - targetX);
            ObjectAnimator translateY = ObjectAnimator.ofFloat(fragment.blurContainer, "translationY", 0f, 0f - targetY);

            // All five animators share one 150 ms duration and one interpolator, so the card
            // shrinks to 10% scale, fades out and slides toward the corner at the same time.
            fragment.animatorSet.playTogether(scaleX, scaleY, alpha, translateX, translateY);

            fragment.animatorSet.setDuration(150);
            fragment.animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

            // On the animated path this method does not dismiss the dialog itself; what happens
            // when the set ends is left to this listener, which is given the fragment.
            fragment.animatorSet.addListener(new FeedbackSender(fragment));

            fragment.animatorSet.start();
        } else {
            fragment.dismissSafely();
        }
    }

    /**
     * Closes the dialog without throwing. A plain dismiss is used only when the fragment is added
     * and visible, its activity is neither finishing nor destroyed, and the parent manager has not
     * saved state. Every other case, and any exception from those checks or from dismiss, falls
     * back to dismissAllowingStateLoss, and an exception from that call is swallowed.
     */
    public final void dismissSafely() {
        try {
            if (isAdded() && isVisible() && getActivity() != null &&
                    !getActivity().isFinishing() &&
                    !getActivity().isDestroyed()) {

                // 检查是否可以安全地dismiss
                if (!getParentFragmentManager().isStateSaved()) {
                    dismiss();
                } else {
                    // Committing a dismiss transaction after state is saved throws, so the
                    // state-loss variant is used here.
                    dismissAllowingStateLoss();
                }
            } else {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            // 后备方案
            try {
                dismissAllowingStateLoss();
            } catch (Exception ex) {
                // 最后的保障，什么都不做，避免崩溃
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requestFeature has to come before any content is set on the dialog, so the no-title
        // feature is requested here, right after the dialog is built.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Dimming is cleared here and again in onStart, so the window adds no dark layer
            // behind the card.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // 全屏大小，内容贴底
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_dialog_ai_bottom_popup, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so that a runner still queued on the card, and the entry
        // animation listener, skip their work. Nothing here resets it, so this instance never
        // starts another animation.
        destroyed = true;

        // 清理手势检测器
        gestureDetector = null;
    }

    @Override
    public void onDestroyView() {
        // 取消动画
        if (animatorSet != null) {
            // Cancelling a running set notifies its listeners first, and the entry listener may
            // null this field itself; the field is cleared here in either case.
            animatorSet.cancel();
            animatorSet = null;
        }

        // 重置状态
        animating = false;

        // 清理 BlurLayout 管理器
        if (blurLayoutManager != null && blurContainer instanceof BlurLayout) {
            try {
                blurLayoutManager.removeLayout(blurContainer);
                AppLogger.Logger2.info("AIBottomPopupDialog", "已清理 BlurLayoutManager", null);
            } catch (Exception e) {
                AppLogger.Logger2.error("AIBottomPopupDialog", "清理 BlurLayoutManager 时出错: " + e.getMessage(), null);
            } finally {
                blurLayoutManager = null;
            }
        }

        // 清理RecyclerView及其监听器
        if (recyclerViewItems != null) {
            // The touch listener set in onViewCreated was built with this fragment, so it is
            // removed along with the adapter, layout manager and scroll listeners before the
            // reference is dropped.
            recyclerViewItems.setAdapter(null);
            recyclerViewItems.setLayoutManager(null);
            recyclerViewItems.clearOnScrollListeners(); // 清除所有滚动监听器
            recyclerViewItems.setOnTouchListener(null);
            recyclerViewItems = null;
        }

        // 清理触摸监听器
        if (blurContainer != null) {
            blurContainer.setOnTouchListener(null);
            blurContainer = null;
        }

        if (backgroundMask != null) {
            backgroundMask.setOnClickListener(null);
            backgroundMask.setOnTouchListener(null);
            backgroundMask = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Only the size of this attributes object is changed; it is written back at the
                // end, after the flag and colour changes.
                WindowManager.LayoutParams attributes = window.getAttributes();

                // 确保对话框背景透明，让BlurLayout能够正确处理模糊
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // 确保不设置遮罩，让BlurLayout能够捕获背景内容
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                // 设置沉浸式全屏
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );

                // 设置状态栏和导航栏透明
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Transparent bar colours take effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                // is set, which is why that flag is added first.
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);

                // 重新设置布局参数以确保全屏
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);

            }
        }

        // 打印锚点位置信息用于调试
        AppLogger.Logger2.info("AIBottomPopupDialog", "Anchor position: (0.0, 0.0)", null);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化视图引用
        blurContainer = view.findViewById(R.id.blurContainer);
        backgroundMask = view.findViewById(R.id.backgroundMask);
        recyclerViewItems = view.findViewById(R.id.recyclerViewItems);

        // 为 BlurLayout 设置生命周期管理器
        if (blurContainer instanceof BlurLayout) {
            // The manager is tied to the view lifecycle owner rather than to the fragment, and
            // onDestroyView removes the same container from it.
            blurLayoutManager = new BlurLayoutManager(getViewLifecycleOwner());
            blurLayoutManager.addLayout(blurContainer);
            AppLogger.Logger2.info("AIBottomPopupDialog", "已设置 BlurLayout 生命周期管理器", null);
        }

        // 1. 背景遮罩点击处理
        backgroundMask.setOnClickListener(new ZipFileFilter(this));

        // 2. 初始化手势检测器
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));

        // 3. 遮罩层触摸处理
        backgroundMask.setOnTouchListener(new OssInitCallback(this));

        // 4. 内容卡片触摸处理
        blurContainer.setOnTouchListener(new FailureHandler(this));

        // 5. RecyclerView触摸处理
        recyclerViewItems.setOnTouchListener(new ErrorConsumer(this));

        // 7. 设置圆角效果
        if (blurContainer != null) {
            // Clipping to the outline makes the card and its content follow the rounded outline
            // from RoundedOutlineProvider, whose radius is the common_16dp dimension in whole
            // pixels.
            blurContainer.setClipToOutline(true);
            float radius = getResources().getDimensionPixelSize(R.dimen.common_16dp);
            blurContainer.setOutlineProvider(new RoundedOutlineProvider(radius));
        }

        // 8. 安全的弹出动画
        if (blurContainer != null && !destroyed) {
            // animating is set before the runner is posted, so gestures are ignored from the first
            // frame until the entry animation finishes.
            animating = true;

            // 设置初始状态
            blurContainer.setScaleX(0.1f);
            blurContainer.setScaleY(0.1f);
            // Scale 0.1 and alpha 0 match the runner's start values, so the card does not appear
            // at full size for a frame before the animation begins.
            blurContainer.setAlpha(0f);

            // Posting delays the start until the card has been laid out, because the runner needs
            // the card's real screen position and size.
            blurContainer.post(new ShowAnimationRunner(this));
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Plays the entry animation. It holds the fragment weakly and returns early if the fragment is
     * gone, destroyed or has no card, so a runnable left queued on the view does nothing.
     */
    public static final class ShowAnimationRunner implements Runnable {

        public final WeakReference<AIBottomPopupDialogFragment> fragmentRef;
        public final float startScale;

        public ShowAnimationRunner(AIBottomPopupDialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.startScale = 0.1f;
        }

        @Override
        public void run() {
            final AIBottomPopupDialogFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.blurContainer == null || fragment.destroyed) {
                return;
            }

            // 获取contentCard的当前位置信息（中心点）
            int[] location = new int[2];
            fragment.blurContainer.getLocationOnScreen(location);
            // The position read here is the scaled card's top-left, so half the scaled size is
            // added to reach the centre. For example, a 1000×600 card laid out at (40, 1200) and
            // scaled to 0.1 about its centre reports (490, 1470); adding 50 and 30 gives (540,
            // 1500), so the offsets become (-540, -1500).
            float contentCardCenterX = location[0] + fragment.blurContainer.getWidth() * fragment.blurContainer.getScaleX() / 2f;
            float contentCardCenterY = location[1] + fragment.blurContainer.getHeight() * fragment.blurContainer.getScaleY() / 2f;

            // 设置起始位置偏移（从屏幕左上角开始）
            float screenCenterX = 0f; // 屏幕左上角的X坐标
            float screenCenterY = 0f; // 屏幕左上角的Y坐标
            float offsetX = screenCenterX - contentCardCenterX; // 负值，位于左侧
            float offsetY = screenCenterY - contentCardCenterY; // 负值，位于上方

            // The translation is applied at once, so before the first frame the card already sits
            // at the corner, matching the animators' start values.
            fragment.blurContainer.setTranslationX(offsetX);
            fragment.blurContainer.setTranslationY(offsetY);

            fragment.animatorSet = new AnimatorSet();

            // contentCard动画 - 使用原始的中心缩放（微妙的弹性效果）
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(fragment.blurContainer, "scaleX", this.startScale, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(fragment.blurContainer, "scaleY", this.startScale, 1f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(fragment.blurContainer, "alpha", 0f, 1f);
            ObjectAnimator translationX = ObjectAnimator.ofFloat(fragment.blurContainer, "translationX", offsetX, 0f);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(fragment.blurContainer, "translationY", offsetY, 0f);

            // 同时播放所有动画
            fragment.animatorSet.playTogether(scaleX, scaleY, alpha, translationX, translationY);
            // Over 200 ms, the overshoot tension of 0.2 carries scale and position slightly past
            // their end values before they settle.
            fragment.animatorSet.setDuration(200);
            fragment.animatorSet.setInterpolator(new OvershootInterpolator(0.2f));

            // On both end and cancel, the listener clears animating and the set, but only while
            // the fragment is not destroyed.
            fragment.animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 动画结束后恢复事件处理
                    if (!fragment.destroyed) {
                        fragment.animating = false;
                        fragment.animatorSet = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (!fragment.destroyed) {
                        fragment.animating = false;
                        fragment.animatorSet = null;
                    }
                }
            });

            fragment.animatorSet.start();
        }
    }

    /**
     * Created in onViewCreated with a GestureListener on this fragment, and set to null in
     * onDestroy.
     */
    public GestureDetector gestureDetector;

    /**
     * Turns downward gestures into dismissWithAnimation: either a quick fling or a slow drag, each
     * measured from the first touch and required to be mostly vertical. Both callbacks refuse
     * while an animation runs or when the starting event is missing.
     */
    public static final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public final WeakReference<AIBottomPopupDialogFragment> fragmentRef;

        public GestureListener(AIBottomPopupDialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            AIBottomPopupDialogFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.animating || e1 == null) {
                return false;
            }

            // Flings made with more than one pointer are ignored.
            if (e2.getPointerCount() != 1) {
                return false;
            }

            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            float absDiffX = Math.abs(diffX);

            AppLogger.Logger2.info("AIBottomPopupDialog", "onFling - diffY: " + diffY + ", velocityY: " + velocityY + ", diffX: " + absDiffX, null);

            if (fragment.getResources() != null) {
                float density = fragment.getResources().getDisplayMetrics().density;
                // A fling needs more than 30 dp of downward travel, a velocity above 800 px/s, and
                // vertical travel greater than 1.2 times the horizontal travel. For example, at
                // density 3 a fling of 120 px down and 60 px across at 1500 px/s passes, since 120
                // > 90 and 120 > 72.
                int minSwipeYDistance = (int) (30 * density);
                int minVelocityY = 800;

                if (diffY > minSwipeYDistance && velocityY > minVelocityY && diffY > absDiffX * 1.2f) {
                    // 下滑操作 - 执行动画关闭
                    AppLogger.Logger2.info("AIBottomPopupDialog", "Swipe down detected - dismissing", null);
                    dismissWithAnimation(fragment);
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            AIBottomPopupDialogFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.animating || e1 == null) {
                return false;
            }

            float diffY = e2.getY() - e1.getY();
            float absDiffX = Math.abs(e2.getX() - e1.getX());

            if (fragment.getResources() != null) {
                float density = fragment.getResources().getDisplayMetrics().density;
                // A drag is judged on total travel since the first touch. At density 2 it needs
                // more than 160 px down and more than 1.5 times the sideways travel: 200 down with
                // 100 across passes (200 > 150), while 200 down with 140 across does not (200 <
                // 210). Once the exit animation starts, animating makes later scroll events in the
                // same drag return false.
                int dragThreshold = (int) (80 * density); // 慢速拖拽的阈值

                if (diffY > dragThreshold && diffY > absDiffX * 1.5f) {
                    // 慢速下滑拖拽 - 执行动画关闭
                    AppLogger.Logger2.info("AIBottomPopupDialog", "Slow drag down detected - dismissing", null);
                    dismissWithAnimation(fragment);
                    return true;
                }
            }

            return false;
        }
    }
}
