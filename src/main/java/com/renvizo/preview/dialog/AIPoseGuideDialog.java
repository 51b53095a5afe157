/*
 * Shows an AI pose guide as a full-screen, edge-to-edge bottom sheet with rounded corners.
 * onViewCreated reads an image URL from the arguments and either hides the guide image or starts a
 * rotating spinner and a Glide load into it. onDestroyView cancels the spinner and drops both view
 * references. onStart runs onStartAction once per instance, then reconfigures the window, the
 * sheet container and its behavior on every start.
 */
package com.renvizo.preview.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;


import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.common.utils.BarUtils;
import com.renvizo.common.utils.ScreenUtils;
import com.renvizo.common.widget.CircleProgressView;
import com.renvizo.preview.R;

public class AIPoseGuideDialog extends BottomSheetDialogFragment {

    /**
     * Bundle key for the image URL. A missing or empty value hides the guide image.
     */
    private static final String ARG_IMAGE_URL = "arg_image_url";

    @Nullable
    public ResultListener listener;
    @Nullable
    public ImageView guideImage;
    @Nullable
    public CircleProgressView progressView;
    /**
     * Non-null only while the spinner runs; stopSpinnerAnimation cancels it and resets it to null.
     */
    @Nullable
    public ObjectAnimator spinnerAnimator;
    /**
     * Set on the first onStart, so onStartAction runs once even though onStart repeats each time
     * the dialog comes back to the foreground.
     */
    public boolean startActionRun = false;
    @Nullable
    public Runnable onStartAction;

    public interface ResultListener {
        void onResult();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_dialog_ai_pose_guide, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels the endless rotation first; otherwise the infinite animator would keep running
        // after the view is destroyed.
        stopSpinnerAnimation();
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            progressView = null;
        }
        if (guideImage != null) {
            // Passes guideImage to the Glide chain scoped to this fragment, the same chain that
            // started the load in onViewCreated, before the field is cleared.
            com.bumptech.glide.Glide.with(this).clear(guideImage);
            guideImage = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!startActionRun) {
            startActionRun = true;
            if (onStartAction != null) {
                onStartAction.run();
            }
        }
        // 获得dialog
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // 设置窗口尺寸为全屏
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
                // 设置透明背景
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // 允许绘制系统栏背景
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置状态栏和导航栏透明
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
                // 设置系统UI可见性，确保全屏显示
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                // WindowCompat.setDecorFitsSystemWindows 向系统声明不适配insets，也就是将状态栏区域覆盖
                WindowCompat.setDecorFitsSystemWindows(window, false);
            }
            // 通过 id 查找 BottomSheet 容器
            View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // 清空 BottomSheet 外层默认背景
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                // 设置 BottomSheet 布局参数为全屏
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    bottomSheet.setLayoutParams(layoutParams);
                }
                // Peek height equals the screen height, so the collapsed state already shows the
                // whole sheet. Because the sheet is hideable and collapse is not skipped, a
                // downward drag goes from collapsed to hidden, which dismisses the dialog.
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                // 设置自适应内容高度
                behavior.setFitToContents(true);
                // 设置折叠高度
                behavior.setPeekHeight(ScreenUtils.getScreenHeight());
                // 初始为折叠状态
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // 不跳过折叠状态
                behavior.setSkipCollapsed(false);
                // 允许下滑关闭
                behavior.setHideable(true);
                // 允许拖拽
                behavior.setDraggable(true);
            }
            // Both views are looked up by Material's bottom-sheet ids. Either may be absent, so
            // each is null-checked before fitsSystemWindows is turned off.
            View rootContainer = dialog.findViewById(com.google.android.material.R.id.container);
            View coordinator = dialog.findViewById(com.google.android.material.R.id.coordinator);
            // 关闭 fitsSystemWindows，自行处理 insets
            if (rootContainer != null) {
                rootContainer.setFitsSystemWindows(false);
                ViewCompat.setOnApplyWindowInsetsListener(rootContainer,
                        new com.google.android.gms.internal.mlkit_vision_segmentation_bundled.InsetsAndLogHelpers(24));
                // Requests a new inset pass so the listener just installed runs now, rather than
                // on the next inset change.
                rootContainer.requestApplyInsets();
            }
            if (coordinator instanceof CoordinatorLayout) {
                coordinator.setFitsSystemWindows(false);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 预留状态栏的空间，占位在状态栏下方，高度等于状态栏高度
        View topInsetView = view.findViewById(R.id.topInset);
        ViewGroup.LayoutParams layoutParams = topInsetView.getLayoutParams();
        // The window configured in onStart draws under the status bar, so this spacer of
        // status-bar height keeps the content below it.
        layoutParams.height = BarUtils.getStatusBarHeight(requireContext());
        topInsetView.setLayoutParams(layoutParams);
        // 圆角
        View sheetContainer = view.findViewById(R.id.sheetContainer);
        int radiusPx = sheetContainer.getResources().getDimensionPixelSize(R.dimen.common_24dp);
        sheetContainer.setOutlineProvider(new RoundOutlineProvider(radiusPx, 0));
        // The outline clips the children only once clipToOutline is on; its radius comes from
        // common_24dp.
        sheetContainer.setClipToOutline(true);

        guideImage = view.findViewById(R.id.ivGuideImage);
        progressView = view.findViewById(R.id.progressAIPoseGuideLoading);
        if (guideImage != null) {
            // Starts empty so that a missing arguments bundle takes the hidden-image branch.
            // getString may also return null, which TextUtils.isEmpty treats like an empty value.
            String imageUrl = "";
            Bundle args = getArguments();
            if (args != null) {
                imageUrl = args.getString(ARG_IMAGE_URL);
            }
            if (TextUtils.isEmpty(imageUrl)) {
                guideImage.setImageDrawable(null);
                guideImage.setVisibility(View.GONE);
            } else {
                guideImage.setVisibility(View.VISIBLE);
                if (progressView != null) {
                    // Cancels any earlier animator first, so spinnerAnimator always refers to the
                    // one on screen.
                    stopSpinnerAnimation();
                    progressView.setVisibility(View.VISIBLE);
                    // Progress stays fixed at 25 while the whole view rotates from 0 to 360
                    // degrees every 900 ms at constant speed. The rotation restarts forever until
                    // stopSpinnerAnimation cancels it.
                    progressView.setProgress(25f);
                    spinnerAnimator = ObjectAnimator.ofFloat(progressView, View.ROTATION, 0f, 360f);
                    spinnerAnimator.setDuration(900L);
                    spinnerAnimator.setInterpolator(new LinearInterpolator());
                    spinnerAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    spinnerAnimator.setRepeatMode(ValueAnimator.RESTART);
                    spinnerAnimator.start();
                }
                // Loads imageUrl through the Glide chain scoped to this fragment. The size
                // arguments are the screen width and Integer.MIN_VALUE, the cache setting is
                // DiskCacheStrategy.AUTOMATIC, and a GuideImageLoadListener bound to this dialog is
                // attached before guideImage is targeted.
                com.bumptech.glide.Glide.with(this)
                        .load(imageUrl)
                        .override(ScreenUtils.getScreenWidth(), Integer.MIN_VALUE)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .dontAnimate()
                        .listener(new GuideImageLoadListener(this))
                        .into(guideImage);
            }
        }
        // 关闭按钮点击
        view.findViewById(R.id.ivClose).setOnClickListener(new DismissClickListener(this, 0));
        // 解锁按钮点击
        view.findViewById(R.id.tvUnlock).setOnClickListener(new ClickActionListener(this, 0));
    }

    public void stopSpinnerAnimation() {
        // Does nothing when no spinner runs, so onViewCreated and onDestroyView can both call it
        // unconditionally.
        if (spinnerAnimator != null) {
            spinnerAnimator.cancel();
            spinnerAnimator = null;
        }
    }
}
