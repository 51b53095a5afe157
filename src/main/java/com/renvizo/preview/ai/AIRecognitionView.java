/*
 * A floating overlay for the preview screen, built entirely in code as a FrameLayout. It holds a
 * "recognizing" strip with a close button, a result strip with a revert button, and a limit tip
 * that is created on first use. applyLayout places the overlay from the activity's orientation:
 * either centered at the top without rotation, or rotated by ±90° and pinned to the right or left
 * edge. hideAll is the single teardown path: it clears the cached size, removes posted tasks,
 * hides every strip, drops pending runnables, resets the manager and then asks the top menu to
 * refresh. shouldHideTopMenu lets that refresh read back whether any strip is showing.
 */
package com.renvizo.preview.ai;

import log.Logger2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fly.commons.LogHelpers;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.ActiveProbeRunnable;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.PreviewBottomController;
import com.renvizo.preview.PreviewModeChecker;
import com.renvizo.preview.PreviewRatioController;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.AutoHideTask;

import tasks.DismissTask;

/**
 * AI智能识别结果展示视图
 * 根据方向展示AI识别结果，支持识别中提示、结果展示和还原操作
 */
public class AIRecognitionView extends FrameLayout {
    /**
     * Created in initViews, which both constructors call, so this field and the other views built
     * there are never null after construction.
     */
    public LinearLayout recognizingLayout;
    public LinearLayout resultLayout;
    public TextView recognizingText;
    public ImageView recognizingIcon;
    public ImageView closeButton;
    public ImageView resultIcon;
    public TextView resultTitle;
    public TextView resultText;
    public ImageView revertButton;

    // 待执行的Runnable缓存字段
    public Runnable pendingTask;
    /**
     * Set by showLimitTip. Both this field and pendingTask are set to null by hideAll and
     * onDetachedFromWindow, and nothing in this class runs them.
     */
    public Runnable pendingFilter;
    
    /**
     * Only removed here, through cancelAutoHide. No code in this class posts it.
     */
    public AutoHideTask autoHideTask;
    /**
     * Posted for 5000 ms by showLimitTip. Any earlier instance is removed first, so at most one is
     * queued from here.
     */
    public DismissTask dismissTask;
    /**
     * Optional. When it is present, hideAll forces it back to IDLE and cancels recognition.
     */
    public AIRecognitionManager manager;
    
    /**
     * Stays null until the first showLimitTip call, so every reader checks it for null first.
     */
    public LinearLayout limitLayout;
    public TextView limitText;
    /**
     * Nothing in this class creates it. Every use checks for null and only hides it or reads its
     * visibility.
     */
    public LinearLayout sameFilterLayout; // 相同滤镜提示框
    public TextView placeholderText; // 占位文字
    public TextView placeholderTextAlt; // 占位文字

    /**
     * -1 matches none of the orientations 0, 1 or 2. So the first refreshForActivity on a visible
     * view always finds a change and calls applyLayout.
     */
    public int lastOrientation = -1;
    
    // 用于记住控件的原始宽高，避免旋转后测量问题
    public float viewWidth = -1f;
    /**
     * -1 marks "not measured". applyLayout uses the cached size only when both values are above 0.
     */
    public float viewHeight = -1f;
    /**
     * applyLayout takes its cached-size branch only when this is true and both sizes are positive.
     * hideAll sets it back to false.
     */
    public boolean rotated = false;
    
    public static final int DEFAULT_ORIENTATION = 0;

    // 获取当前显示内容的最大宽度（像素）
    private float getCurrentDisplayWidth() {
        // 动态获取当前显示的文本内容宽度
        if (recognizingLayout.getVisibility() == VISIBLE) {
            // The width comes from the text paint rather than from layout, so it is correct even
            // before a layout pass has run.
            String currentText = recognizingText.getText().toString();
            float textWidth = recognizingText.getPaint().measureText(currentText);
            // 加上内边距和图标宽度
            return textWidth + DensityUtils.dpToPx(getContext(),17);
        } else if (resultLayout.getVisibility() == VISIBLE) {
            // 动态测量结果框的实际宽度
            resultLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // UNSPECIFIED specs give the strip's natural width, not limited by the parent, at the
            // cost of a measure pass on each call.
            return resultLayout.getMeasuredWidth();
        } else if (limitLayout != null && limitLayout.getVisibility() == VISIBLE) {
            // 动态测量限制提示框的实际宽度
            limitLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return limitLayout.getMeasuredWidth();
        } else if (sameFilterLayout != null && sameFilterLayout.getVisibility() == VISIBLE) {
            // 动态测量相同滤镜提示框的实际宽度
            sameFilterLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return sameFilterLayout.getMeasuredWidth();
        }
        // 默认返回一个小尺寸
        return DensityUtils.dpToPx(getContext(),100);
    }

    /**
     * Both constructors end in initViews, so every child view exists however the view is inflated.
     */
    public AIRecognitionView(Context context) {
        super(context);
        initViews();
    }

    public AIRecognitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        // 识别中布局
        recognizingLayout = new LinearLayout(getContext());
        recognizingLayout.setOrientation(LinearLayout.HORIZONTAL);
        recognizingLayout.setGravity(Gravity.CENTER_VERTICAL);
        recognizingLayout.setBackgroundResource(R.drawable.preview_bg_lock);
        // One padding value of 8 dp on all four sides. The result strip and the limit tip repeat
        // it, so the three boxes line up.
        int padding = DensityUtils.dpToPx(getContext(),8);
        recognizingLayout.setPadding(padding, padding, padding, padding);
        
        // 识别中图标
        recognizingIcon = new ImageView(getContext());
        recognizingIcon.setImageResource(R.drawable.preview_ic_toast_ai_filter);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(getContext(),18), DensityUtils.dpToPx(getContext(),18));
        iconParams.rightMargin = DensityUtils.dpToPx(getContext(),6);
        recognizingLayout.addView(recognizingIcon, iconParams);
        
        // 识别中文字
        recognizingText = new TextView(getContext());
        recognizingText.setTextColor(getContext().getColor(android.R.color.white));
        recognizingText.setTextSize(12); // 12sp
        // This 8 dp left padding sits on top of the icon's 6 dp right margin, so the gap before
        // the text is 14 dp in total.
        recognizingText.setPadding(DensityUtils.dpToPx(getContext(),8), 0, 0, 0);
        
        // 计算"正在识别环境 100%"文本宽度，确保布局稳定
        String fullText = "正在识别环境 100%";
        // The measurement must come after setTextSize(12), because it uses this TextView's own
        // paint. Measured before that, the width would reflect the default text size.
        float maxTextWidth = recognizingText.getPaint().measureText(fullText);
        // A fixed width keeps the strip from resizing as the shown text changes length. ceil
        // rounds up, so the widest text is never clipped. For example, a 97.3 px measurement plus
        // a 4 dp value of 12 px gives ceil(109.3) = 110.
        int fixedWidth = (int) Math.ceil(maxTextWidth + DensityUtils.dpToPx(getContext(),4)); // 额外4dp
        
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                fixedWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        // START keeps shorter text anchored left inside the fixed-width slot instead of drifting
        // as it changes.
        recognizingText.setGravity(Gravity.START);
        recognizingLayout.addView(recognizingText, textParams);

        closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.preview_ic_close_grey);
        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getContext(),16), DensityUtils.dpToPx(getContext(),16));
        closeButtonParams.leftMargin = DensityUtils.dpToPx(getContext(),6);
        ClickUtils.expandTouchArea(DensityUtils.dpToPxGlobal(12), closeButton);
        // The cast requires the view to be created with a PreviewActivity context; any other
        // context makes it throw before the null check. The bottom controller is reset first and
        // hideAll runs last, so the manager reset and the top-menu refresh happen after the AI
        // mode is back to normal.
        closeButton.setOnClickListener(v -> {
            // 在隐藏AI识别视图之前，重置底部按钮的选中状态
            PreviewActivity activity = (PreviewActivity) getContext();
            if (activity != null) {
                PreviewBottomController bottomController = activity.bottomController;
                if (bottomController != null) {
                    // 更新缓存状态
                    bottomController.needResetAiState = true;
                    // needResetAiState and aiMode are set before onEnvironmentModeReset, so that
                    // method sees the normal mode when it restores the selection.
                    bottomController.aiMode = PreviewBottomController.ENVIRONMENT_MODE_NORMAL;
                    
                    // 调用恢复选中状态方法
                    bottomController.onEnvironmentModeReset();
                    
                    Logger2.info("AIRecognitionView", "用户点击关闭按钮，已重置AI按钮选中状态" + ", needResetAiState=" + bottomController.needResetAiState + ", aiMode=" + bottomController.aiMode, null);
                }
            }
            
            hideAll();
        });
        recognizingLayout.addView(closeButton, closeButtonParams);
        
        addView(recognizingLayout);
        
        // 结果展示布局 - 使用相同的背景shape
        resultLayout = new LinearLayout(getContext());
        resultLayout.setOrientation(LinearLayout.HORIZONTAL);
        resultLayout.setGravity(Gravity.CENTER_VERTICAL);
        resultLayout.setBackgroundResource(R.drawable.preview_bg_lock);
        resultLayout.setPadding(DensityUtils.dpToPx(getContext(),8), DensityUtils.dpToPx(getContext(),8), DensityUtils.dpToPx(getContext(),8), DensityUtils.dpToPx(getContext(),8));
        
        // 结果图标
        resultIcon = new ImageView(getContext());
        resultIcon.setImageResource(R.drawable.preview_ic_toast_ai_filter);
        LinearLayout.LayoutParams resultIconParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(getContext(),18), DensityUtils.dpToPx(getContext(),18));
        resultIconParams.rightMargin = DensityUtils.dpToPx(getContext(),8);
        resultLayout.addView(resultIcon, resultIconParams);
        
        // "试试"文本
        TextView titleText = new TextView(getContext());
        titleText.setText("试试");
        titleText.setTextColor(getContext().getColor(android.R.color.white));
        titleText.setTextSize(12);
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        resultLayout.addView(titleText, titleParams);
        
        // 动态标题
        resultTitle = new TextView(getContext());
        resultTitle.setTextColor(getContext().getColor(android.R.color.white));
        resultTitle.setTextSize(12);
        // A single line keeps the strip at one row, the same height as the recognizing strip.
        resultTitle.setMaxLines(1);
        resultTitle.setTypeface(resultTitle.getTypeface(), Typeface.BOLD);
        LinearLayout.LayoutParams resultTitleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        resultLayout.addView(resultTitle, resultTitleParams);
        
        // 中文逗号分隔符
        TextView commaText = new TextView(getContext());
        commaText.setText("，");
        commaText.setTextColor(getContext().getColor(android.R.color.white));
        commaText.setTextSize(12);
        commaText.setTypeface(commaText.getTypeface(), Typeface.BOLD);
        LinearLayout.LayoutParams commaParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        resultLayout.addView(commaText, commaParams);
        
        // 结果文本
        resultText = new TextView(getContext());
        resultText.setTextColor(getContext().getColor(android.R.color.white));
        resultText.setTextSize(12);
        resultText.setMaxLines(1);
        resultText.setTypeface(resultText.getTypeface(), Typeface.BOLD);
        LinearLayout.LayoutParams resultTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        resultTextParams.rightMargin = DensityUtils.dpToPx(getContext(),6);
        // Weight 1 gives resultText any leftover width in the row, which pushes the revert button
        // to the far end when the row is wider than its content.
        resultTextParams.weight = 1;
        resultLayout.addView(resultText, resultTextParams);
        
        // 还原按钮
        revertButton = new ImageView(getContext());
        revertButton.setImageResource(R.drawable.preview_ic_ai_filter_revert_new);
        LinearLayout.LayoutParams revertParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(getContext(),18), DensityUtils.dpToPx(getContext(),18));
        // Runs the same bottom-controller reset as the close button, then cancelCommonAIMode to
        // leave AI mode, and hideAll last. Like the close button, it needs a PreviewActivity
        // context for the cast.
        revertButton.setOnClickListener(v -> {
            PreviewActivity activity = (PreviewActivity) getContext();
            if (activity != null) {
                // 1) 恢复底部控制器AI状态与选中样式
                PreviewBottomController bottomController = activity.bottomController;
                if (bottomController != null) {
                    bottomController.needResetAiState = true;
                    bottomController.aiMode = PreviewBottomController.ENVIRONMENT_MODE_NORMAL;
                    bottomController.onEnvironmentModeReset();

                    Logger2.info("AIRecognitionView", "用户点击旋转按钮，已重置底部按钮 - aiMode=" + bottomController.aiMode + ", needResetAiState=" + bottomController.needResetAiState, null);
                }
                // 2) 恢复到非AI状态
                activity.cancelCommonAIMode();
            }
            hideAll();
        });
        resultLayout.addView(revertButton, revertParams);

        // FrameLayout draws later children on top. The result strip is therefore above the
        // recognizing strip, and a limit tip added later is above both.
        addView(resultLayout);
        
        // Only the result strip and the frame are hidden here. The recognizing strip stays VISIBLE
        // inside the hidden frame, so making the frame visible shows that strip unless something
        // else hides it.
        resultLayout.setVisibility(GONE);
        setVisibility(GONE);
    }
    
    /**
     * Without a manager, hideAll skips the state reset and cancellation.
     */
    public void setManager(AIRecognitionManager manager) {
        this.manager = manager;
    }
    
    /**
     * 显示AI使用限制提示
     * @param pendingFilter 待执行的滤镜（用于关闭后继续）
     */
    public final void showLimitTip(ActiveProbeRunnable pendingFilter) {
        Logger2.info("AIRecognitionView", "显示AI使用限制提示", null);
        // 隐藏其他视图
        recognizingLayout.setVisibility(GONE);
        resultLayout.setVisibility(GONE);
        if (sameFilterLayout != null) {
            sameFilterLayout.setVisibility(GONE);
        }
        
        // 创建限制提示框（如果还没有创建）
        if (limitLayout == null) {
            limitLayout = new LinearLayout(getContext());
            limitLayout.setOrientation(LinearLayout.HORIZONTAL);
            limitLayout.setGravity(Gravity.CENTER_VERTICAL);
            limitLayout.setBackgroundResource(R.drawable.preview_bg_lock);
            int padding = DensityUtils.dpToPx(getContext(),8);
            limitLayout.setPadding(padding, padding, padding, padding);
            
            // 图标 - 使用preview_ic_toast_ai_filter
            ImageView lockIcon = new ImageView(getContext());
            lockIcon.setImageResource(R.drawable.preview_ic_toast_ai_filter);
            LinearLayout.LayoutParams lockIconParams = new LinearLayout.LayoutParams(
                    DensityUtils.dpToPx(getContext(),18), DensityUtils.dpToPx(getContext(),18));
            lockIconParams.rightMargin = DensityUtils.dpToPx(getContext(),6);
            limitLayout.addView(lockIcon, lockIconParams);
            
            // 限制提示文字
            limitText = new TextView(getContext());
            limitText.setTextColor(getContext().getColor(android.R.color.white));
            limitText.setTextSize(12);
            limitText.setText("今日AI使用已达上限，明天再来试试吧");
            LinearLayout.LayoutParams limitTextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            limitTextParams.weight = 1;
            limitLayout.addView(limitText, limitTextParams);
            
            // Added hidden, and shown only after applyLayout has positioned the frame.
            limitLayout.setVisibility(GONE);
            addView(limitLayout);
        }
        
        // 更新布局以适配当前方向
        applyLayout();
        
        // 保存待执行的滤镜
        this.pendingFilter = pendingFilter;
        
        // 显示限制提示框
        limitLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);

        // 随 Activity 状态刷新
        refreshForActivity();
        
        // 设置5秒后自动关闭
        if (dismissTask != null) {
            // Removing the earlier task first means repeated calls restart the 5 s countdown
            // instead of queuing several dismissals.
            removeCallbacks(dismissTask);
            dismissTask = null;
        }
        dismissTask = new DismissTask(this);

        postDelayed(dismissTask, 5000);

        // 通知预览控件层视图已变化
        notifyPreviewChanged();
    }
    
    /**
     * 应用布局参数
     * - 横屏(0)：靠右垂直居中，旋转90度
     * - 横屏(1)：靠左垂直居中，旋转-90度
     * - 其他：顶部水平居中，不旋转
     */
    public final void applyLayout() {
        Context context = getContext();
        // With any other context the method returns without touching the layout params, rotation
        // or lastOrientation.
        if (!(context instanceof PreviewActivity)) return;
        
        PreviewActivity activity = (PreviewActivity) context;
        int orientation = activity.orientation;
        Context appContext = AppUtils.getAppContext();
        PreviewRatioController ratioController = activity.ratioController;

        // The 28 dp offset applies only when the rotated side layout will be used: orientation 0
        // or 1, not portrait-by-land ratio mode and not a no-rotate mode. Every other case uses 17
        // dp. For orientation 2 the offset is 17 dp, applied as a top translationY.
        int edgeOffset = (!ratioController.getPortraitByLandRatioMode()
                && !PreviewModeChecker.isNoRotateMode(PreviewActivity.currentMode)
                && (orientation == 0 || orientation == 1))
                ? DensityUtils.dpToPx(appContext, 28) : DensityUtils.dpToPx(appContext, 17);
        // New params are created on each call, and each branch sets its own gravity, so gravity
        // from an earlier layout never carries over.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Orientation 2 or either mode flag forces the top layout, even when the orientation is 0
        // or 1. Rotation and translationX are reset to undo any earlier side layout.
        if (orientation == 2 || ratioController.getPortraitByLandRatioMode()
                || PreviewModeChecker.isNoRotateMode(PreviewActivity.currentMode)) {
            setRotation(0);
            setTranslationX(0);
            setTranslationY(edgeOffset);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            setLayoutParams(params);
            lastOrientation = orientation;
            return;
        }

        if (orientation == 0) {
            // 1. 固定右侧垂直居中锚点
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            setLayoutParams(params);

            // The cached branch skips measuring and reuses the recorded size, so it relies on that
            // size still matching the current content.
            if (this.rotated && viewWidth > 0 && viewHeight > 0) {
                // 2. 基于已记录的尺寸旋转和位移
                setPivotX(viewWidth / 2f);
                setPivotY(viewHeight / 2f);
                // With the pivot at the center, a 90 degree rotation turns a W×H box into H×W
                // around the same center. Shifting by W/2 − H/2 puts the rotated edge against the
                // right side, and the extra −edgeOffset moves it inward by the margin. For
                // example, with W=300, H=40 and a 28px margin, tx = 150 − 28 − 20 = 102.
                float tx = viewWidth / 2f - edgeOffset - viewHeight / 2f;
                float ty = 0f;
                setTranslationX(tx);
                setTranslationY(ty);
                setRotation(90);
            } else {
                // 首次：先测量再旋转 + post 校准真实尺寸
                measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                viewWidth = getMeasuredWidth();
                viewHeight = getMeasuredHeight();

                setPivotX(viewWidth / 2f);
                setPivotY(viewHeight / 2f);
                setRotation(90);
                setTranslationY(0f);
                setTranslationX(viewWidth / 2f - edgeOffset - viewHeight / 2f);

                // The posted block runs after the next layout pass, rereads the real laid-out size
                // and reapplies the same pivot, rotation and shift. It uses the edgeOffset
                // captured from this call.
                post(() -> {
                    viewWidth = getWidth(); // 布局完成后再量
                    viewHeight = getHeight();
                    setPivotX(viewWidth / 2f);
                    setPivotY(viewHeight / 2f);
                    setRotation(90);
                    setTranslationY(0f);
                    setTranslationX(viewWidth / 2f - edgeOffset - viewHeight / 2f);
                });
            }
            lastOrientation = orientation;
            return;
        }

        // This mirrors the orientation 0 branch: START gravity, a -90° rotation and the same
        // measure-then-post sequence.
        if (orientation == 1) {
            // 1. 固定左侧垂直居中锚点
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
            setLayoutParams(params);

            if (this.rotated && viewWidth > 0 && viewHeight > 0) {
                // 2. 基于已记录的尺寸旋转和位移
                setTranslationY(0f);
                setPivotX(viewWidth / 2f);
                setPivotY(viewHeight / 2f);
                // This mirrors the right-side case: the same magnitude with the opposite sign
                // keeps the rotated box against the left edge, edgeOffset away from it. For
                // example, with W=300, H=40 and a 28px margin, tx = −150 + 28 + 20 = −102.
                float tx = -viewWidth / 2f + edgeOffset + viewHeight / 2f;
                setTranslationX(tx);
                setRotation(-90);
            } else {
                // 首次：先测量再旋转 + post 校准真实尺寸
                measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                viewWidth = getMeasuredWidth();
                viewHeight = getMeasuredHeight();

                setTranslationY(0f);
                setPivotX(viewWidth / 2f);        // 正中心旋转
                setPivotY(viewHeight / 2f);
                float tx = -viewWidth / 2f + edgeOffset + viewHeight / 2f;
                setTranslationX(tx);
                setRotation(-90);

                post(() -> {
                    viewWidth = getWidth(); // 布局完成后再量
                    viewHeight = getHeight();
                    setTranslationY(0f);
                    setPivotX(viewWidth / 2f);
                    setPivotY(viewHeight / 2f);
                    setTranslationX(-viewWidth / 2f + edgeOffset + viewHeight / 2f);
                    setRotation(-90);
                });
            }
            lastOrientation = orientation;
            return;
        }

        // For any other orientation only lastOrientation is updated, and the rotation and
        // translation from the previous layout stay as they were.
        lastOrientation = orientation;
    
    }

    /**
     * 方向变化时重新布局，Activity销毁时隐藏本视图
     */
    public final void refreshForActivity() {
        // A hidden view is left alone. A finishing or destroyed activity leads to hideAll, and a
        // visible view is laid out again only when the orientation differs from the last one
        // applied.
        if (getVisibility() == VISIBLE) {
            Context context = getContext();
            if (context instanceof PreviewActivity) {
                PreviewActivity activity = (PreviewActivity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    Logger2.warn("AIRecognitionView", "Activity已销毁，隐藏AI识别视图", null);
                    hideAll();
                    return;
                }
                // applyLayout also writes lastOrientation, so repeated calls with the same
                // orientation do nothing.
                if (lastOrientation != activity.orientation) {
                    lastOrientation = activity.orientation;
                    applyLayout();
                }
            }
        }
    }

    public final void hideAll() {
        // 清空记录的尺寸，下一次重新计算
        rotated = false;
        viewWidth = -1;
        viewHeight = -1;
        Logger2.info("AIRecognitionView", "隐藏AI识别视图", null);
        // 取消可能存在的自动隐藏任务
        cancelAutoHide();
        
        // 取消自动关闭任务
        if (dismissTask != null) {
            removeCallbacks(dismissTask);
            dismissTask = null;
        }
        
        // 隐藏所有子视图
        recognizingLayout.setVisibility(GONE);
        resultLayout.setVisibility(GONE);
        
        // 隐藏限制提示框
        if (limitLayout != null) {
            limitLayout.setVisibility(GONE);
            if (limitText != null) {
                // The default limit text is restored, so the next showLimitTip shows it even if
                // something changed the text while the tip was visible.
                limitText.setText("今日AI使用已达上限，明天再来试试吧");
            }
        }
        
        // 隐藏相同滤镜提示框
        if (sameFilterLayout != null) {
            sameFilterLayout.setVisibility(GONE);
        }
        
        // 隐藏整个视图
        setVisibility(GONE);
        
        // 清空待执行的任务和滤镜，防止内存泄漏
        pendingTask = null;
        pendingFilter = null;
        
        if (manager != null) {
            // The state is set to IDLE before cancelRecognition runs, and the manager's
            // pendingRunnable is cleared after it.
            manager.state = AIRecognitionManager.RecognitionState.IDLE;
            manager.cancelRecognition();
            // 清空Manager中的Runnable引用，防止内存泄漏
            manager.pendingRunnable = null;
        }
        
        // 通知预览控件层视图已变化
        notifyPreviewChanged();
    }
    
    /**
     * Safe to call repeatedly: the field is set to null after the task is removed, so a second
     * call finds nothing to remove.
     */
    public final void cancelAutoHide() {
        if (autoHideTask != null) {
            removeCallbacks(autoHideTask);
            autoHideTask = null;
        }
    }

    /**
     * 当前是否需要隐藏顶部按钮
     */
    public final boolean shouldHideTopMenu() {
        // The result is true only when the frame is visible and at least one strip is visible. A
        // visible frame whose strips are all GONE gives false.
        boolean viewVisible = getVisibility() == VISIBLE;
        boolean recognizing = recognizingLayout != null && recognizingLayout.getVisibility() == VISIBLE;
        boolean resultShowing = resultLayout != null && resultLayout.getVisibility() == VISIBLE;
        boolean limitShowing = limitLayout != null && limitLayout.getVisibility() == VISIBLE;
        boolean sameFilterShowing = sameFilterLayout != null && sameFilterLayout.getVisibility() == VISIBLE;
        
        LogHelpers.appendAndLogDebug(new StringBuilder("shouldHideTopMenu - viewVisible: ").append(viewVisible).append(", recognizing: ").append(recognizing)
                .append(", result: ").append(resultShowing).append(", limit: ").append(limitShowing).append(", sameFilter: "), sameFilterShowing,
                "AIRecognitionView", null);
        
        if (!viewVisible) {
            return false; // 未显示
        }
        
        // 任何结果相关UI可见时，都判定需要隐藏topMenu
        if (recognizing) {
            Logger2.info("AIRecognitionView", "shouldHideTopMenu = true (识别中)", null);
            return true;
        }
        if (resultShowing) {
            Logger2.info("AIRecognitionView", "shouldHideTopMenu = true (结果展示)", null);
            return true;
        }
        if (limitShowing) {
            Logger2.info("AIRecognitionView", "shouldHideTopMenu = true (限制提示)", null);
            return true;
        }
        if (sameFilterShowing) {
            Logger2.info("AIRecognitionView", "shouldHideTopMenu = true (相同滤镜)", null);
            return true;
        }
        
        Logger2.info("AIRecognitionView", "shouldHideTopMenu = false", null);
        return false;
    }

    /**
     * Does nothing when the context is not a PreviewActivity. Otherwise it has the top-button
     * controller rebuild its menu, which can read shouldHideTopMenu.
     */
    public final void notifyPreviewChanged() {
        Context context = getContext();
        if (context instanceof PreviewActivity) {
            ((PreviewActivity) context).topButtonController.updateTopMenu();
        }
    }

    // 视图脱离窗口时清理资源
    @Override
    public final void onDetachedFromWindow() {
        // Posted tasks and pending runnables are dropped here. Unlike hideAll, this leaves the
        // visibility, the manager state and the cached size as they are.
        super.onDetachedFromWindow();
        // 取消所有定时任务
        cancelAutoHide();
        if (dismissTask != null) {
            removeCallbacks(dismissTask);
            dismissTask = null;
        }
        // 清空可能引用页面的任务对象
        pendingTask = null;
        pendingFilter = null;
        Logger2.info("AIRecognitionView", "AIRecognitionView已从窗口分离，资源已清理", null);
    }
}
