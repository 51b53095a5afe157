/*
 * Shows a full-screen bottom sheet that hosts a FilterSampleFragment, passes its capture clicks on
 * to whatever sampleListener the caller sets, and can slide a permission guide banner down from
 * the top. onCreateView styles the window and adds the child fragment. onStart expands the sheet
 * over the system bars and saves the window animation once. onPause overwrites that animation and
 * onResume puts it back 400 ms later. showFreshGuide inflates the guide once, fills it from a
 * PermissionStatement and, once it has a height, posts showGuideRunnable to animate it in.
 * onDestroy cancels posted tasks and animators and drops the view references.
 */
package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.common.utils.BarUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.DeviceUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import logging.AppLogger;
import permission.PermissionStatement;

/**
 * 采样 - 全屏底部 Dialog，内容为 FilterSampleFragment
 */
public class FilterSampleDialogFragment extends BottomSheetDialogFragment {
    /**
     * Argument key under which newInstance stores the theme key.
     */
    private static final String ARG_THEME_KEY = "theme_key";
    /**
     * Argument key for the edit-page flag; onCreateView reuses the same key when it passes the
     * flag on to FilterSampleFragment.
     */
    private static final String ARG_FROM_EDIT_PAGE = "from_edit_page";
    /**
     * End value of the guide slide-in, which is the guide's resting translationY of 0.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Inflated in onCreateView and cleared in onDestroy; showFreshGuide adds the guide to it only
     * while it is a ViewGroup.
     */
    public View rootView;
    /**
     * Permission guide banner, inflated on the first showFreshGuide call that finds a ViewGroup
     * root and reused on later calls.
     */
    public View freshGuideView;
    /**
     * Runs showGuideRunnable; every schedule clears this handler's queue first, so at most one
     * show is pending at a time.
     */
    public final Handler guideHandler = new Handler();
    /**
     * Set by showFreshGuide; showGuideRunnable and the layout listener act only while it is true.
     */
    public boolean guideShowPending = false;
    /**
     * Child fragment created in onCreateView and cleared in onDestroy.
     */
    public FilterSampleFragment sampleFragment;
    /**
     * Caller-supplied listener: it gets onShow in onViewCreated, capture clicks through
     * sampleCallback, and onHidden once in onDestroy.
     */
    public FilterSampleFragment.CaptureListener sampleListener;
    /**
     * True until the first onStart that has a window, which then saves the window animation; later
     * starts keep that value because onPause overwrites the live one.
     */
    public boolean firstStart = true;
    // 添加 Handler 和 Animator 引用，用于管理延迟任务和动画
    public Handler resumeHandler = new Handler();
    /**
     * Looked up from the inflated layout; sampleContainer is the sampleLayout view that hosts the
     * child fragment.
     */
    public ViewGroup pickContainer;
    public ViewGroup sampleContainer;
    /**
     * Current guide slide-in; showGuideRunnable ends a running one before it builds a new one, and
     * onDestroy cancels it.
     */
    public ValueAnimator enterAnimator;
    /**
     * Installed on the dialog in onStart. Consuming the back key's ACTION_UP keeps the dialog's
     * own key handling from acting on it. ACTION_DOWN and all other keys return false and get the
     * default handling.
     */
    public final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // 拦截返回键
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                AppLogger.debug("FilterSampleDialogFragment", "key back", null);
                // Returning true marks the event as handled, so the sheet stays open on a back
                // press.
                return true;
            }
            return false;
        }
    };

    /**
     * Moves the view vertically to each animated value; nothing happens when the view is null.
     */
    public static final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final View view;

        public TranslationUpdateListener(View v) {
            this.view = v;
        }

        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            if (view != null) {
                // The int cast matches the Integer values that an ofInt animator produces; the
                // translation is in pixels.
                view.setTranslationY((int) animation.getAnimatedValue());
            }
        }
    }

    // 记录原始窗口动画，用于在 onResume 后恢复
    public int originalWindowAnim = -1;
    /**
     * Attached to the guide slide-in by showGuideRunnable; it acts only when the animation starts
     * and does nothing on end or cancel.
     */
    public static final class VisibilityEndListener extends AnimatorListenerAdapter {
        public final View view;

        public VisibilityEndListener(View v) {
            this.view = v;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (view != null) {
                // The guide is laid out INVISIBLE to get a height, then becomes visible as soon as
                // the slide-in starts.
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs 200 ms after showFreshGuide schedules it. The start value comes from the guide's
     * measured height, so a 120 px guide starts at translationY -120, just above its laid-out
     * place, and reaches 0 after 300 ms.
     */
    public final Runnable showGuideRunnable = () -> {
        if (!guideShowPending) {
            return;
        }
        // 通过平移动画显示引导视图
        if (enterAnimator != null && enterAnimator.isRunning()) {
            // end() jumps the running animation to its final value and fires its listeners before
            // the new one starts from the top.
            enterAnimator.end();
        }
        // Read when the runnable runs, after the layout pass that showFreshGuide waited for, so
        // the height is already measured.
        int contentHeight = freshGuideView.getHeight();
        // 设置初始位置为引导视图高度的负值，让引导视图"藏"在父容器上方
        enterAnimator = ValueAnimator.ofInt(-contentHeight, DEFAULT_VALUE);
        enterAnimator.setDuration(300);
        enterAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 只更新 translationY，不更新 height
        enterAnimator.addUpdateListener(new TranslationUpdateListener(freshGuideView));
        enterAnimator.addListener(new VisibilityEndListener(freshGuideView));
        enterAnimator.start();
    };

    // 采样回调，转发给 sampleListener
    public final FilterSampleFragment.CaptureListener sampleCallback = new FilterSampleFragment.CaptureListener() {
        @Override
        public void onCaptureClick() {
            // sampleListener is read at click time, so a listener set after onCreateView still
            // gets the click; when it is null the click is dropped.
            if (sampleListener != null) {
                sampleListener.onCaptureClick();
            }
        }
    };

    /**
     * Sets the fragment's arguments; a fragment built with the plain constructor has none, and
     * onCreateView then treats it as not opened from the edit page.
     */
    public static FilterSampleDialogFragment newInstance(String themeKey, boolean fromEditPage) {
        FilterSampleDialogFragment fragment = new FilterSampleDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_THEME_KEY, themeKey);
        args.putBoolean(ARG_FROM_EDIT_PAGE, fromEditPage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the guide as pending, builds it on first use, fills it from status and schedules the
     * slide-in. Before onCreateView or after onDestroy the root is not a ViewGroup and no guide
     * exists, so the call returns early, though guideShowPending stays true.
     */
    public void showFreshGuide(boolean closeBottomSheet, PermissionStatement status) {
        guideShowPending = true;
        // 懒加载引导视图
        if (freshGuideView == null && rootView instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) rootView;
            // Inflating with the parent but attachToRoot false gives the guide layout params of
            // the root's type, which decides whether the margin below can be set.
            View guide = getLayoutInflater().inflate(com.renvizo.base.R.layout.base_layout_fresh_guide_new, parent, false);
            ViewGroup.LayoutParams lp = guide.getLayoutParams();
            // 仅在使用 MarginLayoutParams 时设置 topMargin，避免类型转换崩溃
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // 10 dp converted to pixels for the current screen density.
                mlp.topMargin = DensityUtils.dp2px(getContext(), 10f);
            }
            guide.setVisibility(View.INVISIBLE); // 先用 INVISIBLE 占位，不影响布局
            freshGuideView = guide;
            // Added as the root's last child, so it draws above the sheet content.
            parent.addView(freshGuideView);
        }

        // Still null when the root was not a ViewGroup, so there is nothing to fill or show.
        if (freshGuideView == null) {
            return;
        }

        // These three ids must exist in base_layout_fresh_guide_new; the lookups are used without
        // null checks.
        TextView tvName = freshGuideView.findViewById(com.renvizo.base.R.id.tvName);
        TextView tvDesc = freshGuideView.findViewById(com.renvizo.base.R.id.tvDesc);
        View tvOpen = freshGuideView.findViewById(com.renvizo.base.R.id.tvOpen);
        // The title is the statement's title followed by the base_tips_use string.
        tvName.setText(status.title + getString(com.renvizo.base.R.string.base_tips_use));
        tvDesc.setText(status.description);
        // The open button is always hidden in this dialog.
        tvOpen.setVisibility(View.GONE);
        
        // 使用 guideShowPending 标记，等待布局稳定后再显示动画
        if (freshGuideView.getHeight() > 0) {
            // 布局已稳定，立即排期显示
            guideHandler.removeCallbacksAndMessages(null);
            // Clearing the queue first means repeated calls within 200 ms leave only one pending
            // show.
            guideHandler.postDelayed(showGuideRunnable, 200);
        } else {
            // 布局未稳定，等待 ViewTreeObserver 通知
            freshGuideView.setVisibility(View.INVISIBLE);
            // A guide that was just added has height 0 until the next layout pass, so the show
            // waits for that pass.
            freshGuideView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first callback, so it fires once; if the height is still 0
                    // then, the guide is not shown until showFreshGuide is called again.
                    freshGuideView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Rechecks pending because the flag is read on the later layout pass, not at
                    // the time of the call.
                    if (guideShowPending && freshGuideView.getHeight() > 0) {
                        guideHandler.removeCallbacksAndMessages(null);
                        guideHandler.postDelayed(showGuideRunnable, 200);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists here. requestFeature works only before content is added to the
        // window, which is why these settings come before the view is returned.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window dialogWindow = dialog.getWindow();
            // Darkens whatever lies behind the sheet to 75 percent dim.
            dialogWindow.setDimAmount(0.75f);
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            // Lets content lay out behind the status bar with stable inset values; onStart later
            // replaces these flags with its own immersive set.
            dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The window must draw the system bar backgrounds for the navigation bar colour below
            // to apply.
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Navigation bar takes the common_bg_ui colour.
            dialogWindow.setNavigationBarColor(getResources().getColor(com.renvizo.preview.R.color.common_bg_ui));
        }

        rootView = inflater.inflate(com.renvizo.preview.R.layout.preview_fragment_dialog_filter_sample, container, false);
        
        // 设置内容布局高度
        View bodyLayout = rootView.findViewById(com.renvizo.preview.R.id.contentLayout);
        ViewGroup.LayoutParams layoutParams = bodyLayout.getLayoutParams();
        // The body fills the screen below the status bar: a 2400 px screen with an 80 px status
        // bar gives a 2320 px body.
        layoutParams.height = ScreenUtils2.getScreenHeight() - BarUtils.getStatusBarHeight(rootView.getContext());
        bodyLayout.setLayoutParams(layoutParams);
        
        pickContainer = rootView.findViewById(com.renvizo.preview.R.id.pickLayout);
        sampleContainer = rootView.findViewById(com.renvizo.preview.R.id.sampleLayout);
        
        // A new child is created on every onCreateView, and replace swaps out whatever sat in
        // sampleLayout.
        sampleFragment = new FilterSampleFragment();
        // Missing arguments or a missing key count as false.
        boolean fromEditPage = getArguments() != null && getArguments().getBoolean(ARG_FROM_EDIT_PAGE, false);
        Bundle args1 = new Bundle();
        args1.putBoolean(ARG_FROM_EDIT_PAGE, fromEditPage);
        sampleFragment.setArguments(args1);
        // The child gets sampleCallback rather than sampleListener, so the caller can set or
        // change its listener without touching the child.
        sampleFragment.captureListener = sampleCallback;
        getChildFragmentManager().beginTransaction()
                .replace(com.renvizo.preview.R.id.sampleLayout, sampleFragment)
                .commitAllowingStateLoss();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // 清理 Dialog KeyListener，避免内存泄漏
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Drops the keyListener that onStart installed.
            dialog.setOnKeyListener(null);
        }
        
        // 清理采样 Fragment 引用和监听器
        if (sampleListener != null) {
            // The caller's listener hears onHidden here, then the field is cleared so it is not
            // called a second time.
            sampleListener.onHidden();
            sampleListener = null;
        }
        sampleFragment = null;
        
        // 清理所有 Handler 任务
        if (guideHandler != null) {
            // Cancels a pending guide show so it cannot run against the cleared views below.
            guideHandler.removeCallbacksAndMessages(null);
        }
        if (resumeHandler != null) {
            resumeHandler.removeCallbacksAndMessages(null);
            resumeHandler = null;
        }
        
        // 清理动画
        if (enterAnimator != null) {
            enterAnimator.cancel();
            enterAnimator = null;
        }
        if (exitAnimator != null) {
            exitAnimator.cancel();
            exitAnimator = null;
        }
        
        // 清理视图引用
        rootView = null;
        freshGuideView = null;
        sampleContainer = null;
        pickContainer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancelled and cleared in onDestroy together with the enter animator.
     */
    public ValueAnimator exitAnimator;
    /**
     * Posted 400 ms after each onResume to put back the window animation saved in onStart.
     */
    public final Runnable windowAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the restore when the fragment has been removed or is no longer visible by the
            // time this runs.
            if (isAdded() && isVisible()) {
                Dialog dialog = getDialog();
                if (dialog != null && dialog.getWindow() != null) {
                    Window window = dialog.getWindow();
                    window.setWindowAnimations(originalWindowAnim);
                }
            }
        }
    };

    @SensorsDataInstrumented
    @Override
    public void onPause() {
        super.onPause();
        // 清除窗口动画
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Overwrites the window animation with -1 while paused; windowAnimRunnable puts the
            // value saved in onStart back after the next resume.
            window.setWindowAnimations(-1);
        }
        // Analytics hook that reports the pause; the resume, view-created, hidden and visible-hint
        // overrides report likewise.
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        // 延迟恢复窗口动画
        resumeHandler.postDelayed(windowAnimRunnable, 400);
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 非平板时设置布局宽度并水平居中
        if (!DeviceUtils.isTablet()) {
            // 修改布局页面的参数
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            // Only FrameLayout and RelativeLayout params are handled; with any other parent type
            // the width is left as it is.
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                // Sets the width through the shared params object, so params carries the new width
                // into setLayoutParams.
                layoutParams.width = ScreenUtils2.getScreenWidth();
                params.gravity = Gravity.CENTER_HORIZONTAL;
                rootView.setLayoutParams(params);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                layoutParams.width = ScreenUtils2.getScreenWidth();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rootView.setLayoutParams(params);
            }
        }

        // 修改底部sheet弹出的高度和关闭的锚点高度
        int peekHeight = (int) (ScreenUtils2.getScreenHeight() - getResources().getDimension(com.renvizo.preview.R.dimen.common_pick_margin_top));
        // rootView's parent is the sheet container, and its BottomSheetBehavior is tuned only when
        // that parent is a FrameLayout.
        ViewParent parent = rootView.getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout bottomSheet = (FrameLayout) parent;
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // Expanded with skipCollapsed and a zero expanded offset, the sheet opens at the very
            // top. The peek height is the screen height minus common_pick_margin_top.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(peekHeight);
            behavior.setSkipCollapsed(true);
            // With fitToContents off, the expanded state uses expandedOffset rather than the
            // content height.
            behavior.setFitToContents(false);
            behavior.setExpandedOffset(0);

            bottomSheet.getLayoutParams();

            // 背景透明
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        }

        // 使dialog全屏
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set on every start, so back stays blocked after each restart; onDestroy removes it.
            dialog.setOnKeyListener(keyListener);
            Window window = dialog.getWindow();
            AppLogger.debug("FilterSampleDialogFragment", "onstart window:" + window, null);
            if (window != null) {
                // 让dialog内容延伸到状态栏下方
                WindowCompat.setDecorFitsSystemWindows(window, false);
                // 设置为全屏布局
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  // 沉浸式粘性模式
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏导航栏
                );

                // 只在第一次onstart时保存原始窗口动画
                if (firstStart) {
                    // Captured here before onPause has overwritten it, which is why only the first
                    // start records it.
                    originalWindowAnim = window.getAttributes().windowAnimations;
                    firstStart = false;
                }
            }

            // 处理 WindowInsets
            View container = dialog.findViewById(R.id.container);
            View coordinator = dialog.findViewById(R.id.coordinator);

            // The container consumes all insets, so none reach the sheet, and the content lays out
            // under the status and navigation bars.
            if (container != null) {
                // 禁用系统自动处理，手动处理 insets
                container.setFitsSystemWindows(false);
                // Returning CONSUMED stops the insets from being dispatched to the container's
                // children.
                ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> androidx.core.view.WindowInsetsCompat.CONSUMED);
            }
            if (coordinator != null) {
                // 禁用系统自动处理
                coordinator.setFitsSystemWindows(false);
            }

            // 请求应用 insets
            if (container != null) {
                // Asks for a new insets dispatch so the listener set above applies right away.
                container.requestApplyInsets();
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caller must set sampleListener before the view is created to receive onShow.
        if (sampleListener != null) {
            sampleListener.onShow();
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result, granted or not, hides the guide; it stays attached to the root.
        if (freshGuideView != null) {
            freshGuideView.setVisibility(View.GONE);
        }
    }
    /**
     * Only reports hidden changes to the tracker after the default handling.
     */
    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
