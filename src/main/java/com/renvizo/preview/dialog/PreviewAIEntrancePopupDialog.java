/*
 * Shows a full-screen, transparent popup whose content panel slides up from the bottom while
 * fading in, and slides back down while fading out before the dialog is dismissed. onCreateDialog
 * and onStart shape the window. onViewCreated binds the views, applies the beta-tag, lock and
 * pose-enabled flags and starts the entry animation. Every tap on the mask or on either item runs
 * the exit animation. The view fields and animatorSet live only between onViewCreated and
 * onDestroyView, and the destroyed flag set in onDestroy stops posted or finishing animations from
 * touching the fragment after that.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renvizo.preview.R;

import analytics.Analytics;

public class PreviewAIEntrancePopupDialog extends DialogFragment {

    public interface OnEntranceClickListener {
    }

    public View popupContainer;
    public View backgroundMask;
    public View tvBetaTag;
    public View tvPoseLabel;
    public View ivPoseIcon;
    public View ivPoseLock;

    /**
     * Holds whichever show or hide animation was started last; onDestroyView cancels it.
     */
    public AnimatorSet animatorSet;
    /**
     * These flags are read once in onViewCreated, so they must be set before the view is created;
     * poseEnabled can be applied again later through updateItemAlpha.
     */
    public boolean showBetaTag = true;
    public boolean poseEnabled = true;
    public boolean poseLocked = false;
    /**
     * True from the start of a show or hide animation until that animation ends or is cancelled;
     * onDestroyView also resets it.
     */
    public boolean animating = false;
    /**
     * Set in onDestroy and checked by both animation paths, so late callbacks neither animate nor
     * dismiss.
     */
    public boolean destroyed = false;
    public OnEntranceClickListener entranceClickListener;

    public void setOnEntranceClickListener(OnEntranceClickListener listener) {
        this.entranceClickListener = listener;
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_dialog_ai_entrance, container, false);
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to run before the dialog's content is installed, which is why it
            // is called here rather than in onStart.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Color 0 is fully transparent, so only the layout's own mask and panel are visible;
            // the window fills the screen and is anchored to the bottom.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Both events are logged on every start, so they are logged again when the dialog starts
        // after being stopped.
        Analytics.onEvent("AIPopup_show");
        Analytics.onEvent("aiChoicePopup_exposed");
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Size, background and dim are applied again once the dialog has started. The immersive
        // flags then hide the status and navigation bars and let content lay out beneath them.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the transparent status and navigation
        // bar colors below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        popupContainer = view.findViewById(R.id.popupContainer);
        backgroundMask = view.findViewById(R.id.backgroundMask);
        View itemFilter = view.findViewById(R.id.itemFilter);
        View itemPose = view.findViewById(R.id.itemPose);
        tvBetaTag = view.findViewById(R.id.tvBetaTag);
        tvPoseLabel = view.findViewById(R.id.tvPoseLabel);
        ivPoseIcon = view.findViewById(R.id.ivPoseIcon);
        ivPoseLock = view.findViewById(R.id.ivPoseLock);
        // The beta tag and lock icon are null-checked, while the mask and both items must be
        // present because their click listeners are set without a check.
        if (tvBetaTag != null) {
            tvBetaTag.setVisibility(showBetaTag ? View.VISIBLE : View.GONE);
        }
        if (ivPoseLock != null) {
            ivPoseLock.setVisibility(poseLocked ? View.VISIBLE : View.GONE);
        }
        updateItemAlpha();
        // Tapping the mask or either item runs the exit animation with no callback, so every tap
        // ends in a dismissal.
        backgroundMask.setOnClickListener(v1 -> hideWithAnimation(null));
        itemFilter.setOnClickListener(v1 -> hideWithAnimation(null));
        itemPose.setOnClickListener(v1 -> hideWithAnimation(null));
        showWithAnimation();
    }

    @Override
    public final void onDestroyView() {
        // The running animation is cancelled before the view references are dropped, so it stops
        // writing to popupContainer once the view is gone.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animating = false;
        popupContainer = null;
        backgroundMask = null;
        tvBetaTag = null;
        tvPoseLabel = null;
        ivPoseIcon = null;
        ivPoseLock = null;
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // destroyed stays true for the rest of this instance's life; dropping the listener
        // releases the reference to the host.
        destroyed = true;
        entranceClickListener = null;
    }

    /**
     * Dims the pose item when poseEnabled is false, setting the label to 0.5 alpha and the icon to
     * 0.3; when it is true both return to 1. Views that were not found are skipped.
     */
    public final void updateItemAlpha() {
        if (tvPoseLabel != null) {
            tvPoseLabel.setAlpha(poseEnabled ? 1f : 0.5f);
        }
        if (ivPoseIcon != null) {
            ivPoseIcon.setAlpha(poseEnabled ? 1f : 0.3f);
        }
    }

    /**
     * Sets alpha to 0 at once so the panel never flashes at full opacity, then waits for the next
     * frame via post. By then the panel has been laid out, so getContainerHeight returns its real
     * height rather than 0. The check is repeated inside the runnable because the view or the
     * fragment may be gone by that time.
     */
    private void showWithAnimation() {
        if (popupContainer == null || destroyed) {
            return;
        }
        animating = true;
        popupContainer.setAlpha(0f);
        popupContainer.setTranslationY(0f);
        popupContainer.post(() -> {
            if (popupContainer == null || destroyed) {
                animating = false;
                return;
            }
            // Over 200 ms the panel fades from 0 to 1 while moving up to its resting place. A 600
            // px panel with a 24 px bottom margin starts 624 px lower.
            animatorSet = new AnimatorSet();
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(popupContainer, "alpha", 0f, 1f);
            ObjectAnimator transAnim = ObjectAnimator.ofFloat(popupContainer, "translationY", getContainerHeight(), 0f);
            animatorSet.playTogether(alphaAnim, transAnim);
            animatorSet.setDuration(200);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }
            });
            animatorSet.start();
        });
    }

    /**
     * Exit counterpart of showWithAnimation: over 150 ms it fades to 0 while moving down by the
     * panel's height plus its bottom margin. If the panel is gone or the fragment is destroyed, it
     * skips the animation, dismisses at once and still runs callback. Otherwise callback runs only
     * after safeDismiss, and only while the fragment is still added and not destroyed.
     */
    public final void hideWithAnimation(@Nullable Runnable callback) {
        if (popupContainer == null || destroyed) {
            safeDismiss();
            if (callback != null) {
                callback.run();
            }
            return;
        }
        animating = true;
        float endTranslationY = getContainerHeight();
        animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(popupContainer, "alpha", 1f, 0f);
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(popupContainer, "translationY", 0f, endTranslationY);
        animatorSet.playTogether(alphaAnim, transAnim);
        animatorSet.setDuration(150);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (destroyed || !isAdded()) {
                    return;
                }
                safeDismiss();
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                if (destroyed || !isAdded()) {
                    return;
                }
                safeDismiss();
                if (callback != null) {
                    callback.run();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Uses dismissAllowingStateLoss whenever a plain dismiss could fail: the fragment is detached,
     * its activity is missing, finishing or destroyed, or the fragment manager has already saved
     * state, in which case dismiss would throw IllegalStateException. Any other exception falls
     * back to dismissAllowingStateLoss once, and a second failure is swallowed.
     */
    public final void safeDismiss() {
        try {
            if (!isAdded() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                dismissAllowingStateLoss();
            } else if (getParentFragmentManager().isStateSaved()) {
                dismissAllowingStateLoss();
            } else {
                dismiss();
            }
        } catch (Exception e) {
            try {
                dismissAllowingStateLoss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the distance that moves the panel fully below its resting position: its measured
     * height plus its bottom margin when the layout params carry margins. It returns 0 before
     * layout or after the view has been released.
     */
    private float getContainerHeight() {
        if (popupContainer == null) {
            return 0f;
        }
        float height = popupContainer.getHeight();
        ViewGroup.LayoutParams params = popupContainer.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            height += ((ViewGroup.MarginLayoutParams) params).bottomMargin;
        }
        return height;
    }
}
