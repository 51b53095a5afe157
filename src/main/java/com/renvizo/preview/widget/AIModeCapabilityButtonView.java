/*
 * A FrameLayout that shows a 48dp capability button with a 24dp icon, a 12dp corner badge and,
 * optionally, a 15x6dp beta tag. The badges are siblings of the button container, so they are
 * placed separately rather than rotated with it. The button is inset so that both badges can
 * overhang its corners. Each badge is placed by rotating a fixed portrait offset around the button
 * centre by contentRotation, then clamping the result into the padded bounds. setContentRotation
 * either snaps the container or animates it, fading the badges out during the spin and back in at
 * its end. animationGeneration lets a stale end callback see that a newer call has replaced it.
 */
package com.renvizo.preview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.preview.R;
import com.renvizo.preview.StopAffordanceFadeOutListener;
import animation.BetaTagFadeOutListener;

public class AIModeCapabilityButtonView extends FrameLayout {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Duration in ms of the container rotation; the 220ms badge fade-out is shorter, so it
     * finishes before the 250ms spin does.
     */
    private static final long ANIM_DURATION = 250L;

    private static final long STATE_FADE_DURATION = 220L;

    /**
     * The only view that setContentRotation rotates directly; the badges are positioned by margins
     * and by their own rotation.
     */
    public final FrameLayout buttonContainer;

    /**
     * Shows the stop image when stopAffordanceVisible is set, or the points badge image when only
     * a points listener is set; otherwise GONE.
     */
    public final ImageView stopAffordanceView;

    /**
     * Null exactly when hasBetaTag is false, so every use must tolerate null.
     */
    @Nullable
    public final ImageView betaTagView;

    public final AIModeCapabilityIconView iconView;

    public final boolean hasBetaTag;

    /**
     * Bumped by resetAnimations and again when a rotation starts; the rotation end callback
     * compares its captured value against this one.
     */
    public int animationGeneration;

    /**
     * True from the start of an animated rotation until its end callback runs; while true, both
     * update methods keep the badges INVISIBLE at alpha 0.
     */
    public boolean animating;

    /**
     * Target angle in degrees; it is set before the spin finishes, so badge positions are always
     * computed for the final angle.
     */
    public float contentRotation;

    public boolean stopAffordanceVisible;

    public boolean betaTagVisible;

    @Nullable
    public OnClickListener pointsClickListener;

    /**
     * Builds the button and badges once; which badges exist is fixed here by hasBetaTag.
     */
    public AIModeCapabilityButtonView(@NonNull Context context, int iconResId, boolean hasBetaTag) {
        super(context);
        // Clipping is off so the rotating container and the badges near the edges can draw past
        // the padding or bounds.
        setClipChildren(false);
        setClipToPadding(false);
        // Must be assigned before the insets below are computed, because the left inset depends on
        // hasBetaTag.
        this.hasBetaTag = hasBetaTag;

        buttonContainer = new FrameLayout(context);
        buttonContainer.setBackgroundResource(R.drawable.preview_bg_ai_mode_capability);

        iconView = new AIModeCapabilityIconView(context, iconResId);
        buttonContainer.addView(iconView, new FrameLayout.LayoutParams(
                getDimensionPixelSizeRes(R.dimen.common_24dp),
                getDimensionPixelSizeRes(R.dimen.common_24dp),
                Gravity.CENTER
        ));

        FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(
                getDimensionPixelSizeRes(R.dimen.common_48dp),
                getDimensionPixelSizeRes(R.dimen.common_48dp),
                Gravity.START | Gravity.BOTTOM
        );
        // The left and bottom margins leave room for the badges to overhang the button; the top
        // and right room comes from the outer size used in the badge math.
        buttonLp.leftMargin = getCapabilityButtonLeftInset();
        buttonLp.bottomMargin = getCapabilityButtonBottomInset();
        addView(buttonContainer, buttonLp);

        stopAffordanceView = new ImageView(context);
        stopAffordanceView.setImageResource(R.drawable.preview_ic_ai_mode_capability_stop);
        stopAffordanceView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(stopAffordanceView, new FrameLayout.LayoutParams(
                getStopAffordanceSize(),
                getStopAffordanceSize(),
                Gravity.LEFT | Gravity.TOP
        ));
        // Runs after addView so the view already holds FrameLayout params for the cast inside;
        // with no listener and no stop state, it ends as GONE.
        updateStopAffordance(false);

        if (hasBetaTag) {
            betaTagView = new ImageView(context);
            betaTagView.setImageResource(R.drawable.preview_ic_ai_mode_beta_tag);
            betaTagView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(betaTagView, new FrameLayout.LayoutParams(
                    getBetaTagWidth(),
                    getBetaTagHeight(),
                    Gravity.LEFT | Gravity.TOP
            ));
            // betaTagVisible starts false, so this only places the tag and leaves it GONE.
            updateBetaTagView(false);
        } else {
            betaTagView = null;
        }
    }

    /**
     * Normalises both angles into [0, 360) and treats them as equal within 0.1 degree, including
     * across the wrap; for example, -90 becomes 270 and matches 270, and 359.95 matches 0 because
     * |359.95 - 360| < 0.1.
     */
    public static boolean isSameAngle(float first, float second) {
        float firstMod = first % 360f;
        if (firstMod < 0f) {
            firstMod += 360f;
        }
        float secondMod = second % 360f;
        if (secondMod < 0f) {
            secondMod += 360f;
        }
        float diff = Math.abs(firstMod - secondMod);
        return diff < 0.1f || Math.abs(diff - 360f) < 0.1f;
    }

    /**
     * Grows rect around its centre until each side is at least minSize; a negative minSize counts
     * as 0 and sides already large enough are left alone. thickenHeight is the width shortfall,
     * split left and right, and thickenWidth is the height shortfall, split top and bottom. For
     * example, width 12 with minSize 48 moves left by 18 and right by 18, and a shortfall of 37
     * splits 18 and 19.
     */
    public static void inflateRectToMinSize(@NonNull Rect rect, int minSize) {
        minSize = Math.max(0, minSize);
        int thickenHeight = Math.max(0, minSize - rect.width());
        int thickenWidth = Math.max(0, minSize - rect.height());
        int startInset = thickenHeight / 2;
        int endInset = thickenHeight - startInset;
        int topInset = thickenWidth / 2;
        int bottomInset = thickenWidth - topInset;
        rect.left -= startInset;
        rect.right += endInset;
        rect.top -= topInset;
        rect.bottom += bottomInset;
    }

    /**
     * Only the container's animation is cancelled here; badge fades are cancelled inside the
     * update methods. Bumping the generation first means any end callback that is already pending
     * returns early. Removing the listener before cancel means the cancel cannot run the end
     * callback at all.
     */
    public final void resetAnimations() {
        clearStopAffordance();
        animationGeneration++;
        buttonContainer.animate().setListener(null);
        buttonContainer.animate().cancel();
    }

    /**
     * True for 90, 270, -90 and -270, since each normalises to 90 or 270.
     */
    public final boolean isRotatedNinety() {
        return isSameAngle(contentRotation, 90f) || isSameAngle(contentRotation, -90f);
    }

    private int getBetaTagRightOverflow() {
        return getDimensionPixelSizeRes(R.dimen.common_6dp);
    }

    private int getStopAffordanceOverflow() {
        return getDimensionPixelSizeRes(R.dimen.common_4dp);
    }

    private int getBetaTagTopOverflow() {
        return getDimensionPixelSizeRes(R.dimen.common_3dp);
    }

    private int getBetaTagWidth() {
        return getDimensionPixelSizeRes(R.dimen.common_15dp);
    }

    private int getBetaTagHeight() {
        return getDimensionPixelSizeRes(R.dimen.common_6dp);
    }

    private int getCapabilityButtonLeftInset() {
        // With a beta tag this is max(6dp, 4dp) = 6dp, which matches the right overflow and keeps
        // the button centred; without a tag it is 4dp.
        return Math.max(getBetaTagLeftOverflow(), getStopAffordanceOverflow());
    }

    private int getCapabilityButtonTopInset() {
        // With a tag this is max(3dp, 4dp) = 4dp, so the top room is 4dp in both cases.
        return Math.max(hasBetaTag ? getBetaTagTopOverflow() : 0, getStopAffordanceOverflow());
    }

    private int getCapabilityButtonRightOverflow() {
        return Math.max(hasBetaTag ? getBetaTagRightOverflow() : 0, getStopAffordanceOverflow());
    }

    private int getCapabilityButtonBottomInset() {
        return getStopAffordanceOverflow();
    }

    private int getCapabilityButtonSize() {
        return getDimensionPixelSizeRes(R.dimen.common_48dp);
    }

    /**
     * The badge math treats the view as this outer width by outer height, with the button at
     * (leftInset, topInset). With a tag, taking 1dp as 1px, the outer size is 6+48+6 = 60 wide and
     * 4+48+4 = 56 high.
     */
    private float getStopAffordanceOuterWidth() {
        return getCapabilityButtonLeftInset()
                + getCapabilityButtonSize()
                + getCapabilityButtonRightOverflow();
    }

    private float getStopAffordanceOuterHeight() {
        return getCapabilityButtonTopInset()
                + getCapabilityButtonSize()
                + getCapabilityButtonBottomInset();
    }

    /**
     * Identical to the stop affordance bounds, so both badges are clamped into the same box.
     */
    private float getBetaTagOuterWidth() {
        return getCapabilityButtonLeftInset()
                + getCapabilityButtonSize()
                + getCapabilityButtonRightOverflow();
    }

    private float getBetaTagOuterHeight() {
        return getCapabilityButtonTopInset()
                + getCapabilityButtonSize()
                + getCapabilityButtonBottomInset();
    }

    private int getStopAffordanceSize() {
        return getDimensionPixelSizeRes(R.dimen.common_12dp);
    }

    /**
     * Puts the stop badge at the button's top-right corner, overhanging by 4dp: 24 - 6 + 4 = 22
     * right, and 22 up from the centre via the negated Y.
     */
    private float getPortraitStopAffordanceOffsetX() {
        return getCapabilityButtonSize() / 2F - getStopAffordanceSize() / 2F
                + getStopAffordanceOverflow();
    }

    private float getPortraitStopAffordanceOffsetY() {
        return -getPortraitStopAffordanceOffsetX();
    }

    private float getPortraitBetaTagOffsetX() {
        // Places the tag centre 6 + (48-15)/2 = 22.5 right of the button centre and, from the Y
        // offset below, 3 + (48-6)/2 = 24 above it.
        return getBetaTagRightOverflow()
                + (getCapabilityButtonSize() - getBetaTagWidth()) / 2F;
    }

    private float getPortraitBetaTagOffsetY() {
        return -getBetaTagTopOverflow() - (getCapabilityButtonSize() - getBetaTagHeight()) / 2F;
    }

    private float getCapabilityButtonCenterX() {
        return getCapabilityButtonLeftInset() + getCapabilityButtonSize() / 2F;
    }

    private float getCapabilityButtonCenterY() {
        return getCapabilityButtonTopInset() + getCapabilityButtonSize() / 2F;
    }

    /**
     * Applies a standard 2D rotation to the portrait offset. With y pointing down, a positive
     * angle turns the offset clockwise, matching View.setRotation. At 90 degrees the tag offset
     * (22.5, -24) becomes (24, 22.5).
     */
    private float getRotatedBetaTagCenterX() {
        double angle = Math.toRadians(contentRotation);
        float offsetX = getPortraitBetaTagOffsetX();
        float offsetY = getPortraitBetaTagOffsetY();
        float rotatedX = (float) (offsetX * Math.cos(angle) - offsetY * Math.sin(angle));
        return getCapabilityButtonCenterX() + rotatedX;
    }

    private float getRotatedBetaTagCenterY() {
        double angle = Math.toRadians(contentRotation);
        float offsetX = getPortraitBetaTagOffsetX();
        float offsetY = getPortraitBetaTagOffsetY();
        float rotatedY = (float) (offsetX * Math.sin(angle) + offsetY * Math.cos(angle));
        return getCapabilityButtonCenterY() + rotatedY;
    }

    /**
     * Clamps the centre so the tag's on-screen extent stays inside the outer box, using its
     * swapped extent when rotated 90. At 0 degrees with a tag, the centre X is 30 + 22.5 = 52.5
     * and the maximum is 60 - 7.5 = 52.5, so it sits exactly at the edge. If the tag is wider than
     * the box, clamping is skipped.
     */
    private float getVisibleBetaTagCenterX() {
        float badgeWidth = getRotatedBetaTagVisualWidth();
        float halfWidth = badgeWidth / 2F;
        float rotatedCenterX = getRotatedBetaTagCenterX();
        float minCenterX = halfWidth;
        float maxCenterX = getBetaTagOuterWidth() - halfWidth;
        if (minCenterX > maxCenterX) {
            return rotatedCenterX;
        }
        return Math.max(minCenterX, Math.min(maxCenterX, rotatedCenterX));
    }

    private float getVisibleBetaTagCenterY() {
        float badgeHeight = getRotatedBetaTagVisualHeight();
        float halfHeight = badgeHeight / 2F;
        float rotatedCenterY = getRotatedBetaTagCenterY();
        float minCenterY = halfHeight;
        float maxCenterY = getBetaTagOuterHeight() - halfHeight;
        if (minCenterY > maxCenterY) {
            return rotatedCenterY;
        }
        return Math.max(minCenterY, Math.min(maxCenterY, rotatedCenterY));
    }

    /**
     * At 0 degrees the stop centre is (30+22, 28-22) = (52, 6) with a tag. At 90 degrees the
     * offset (22, -22) becomes (22, 22), moving it to the bottom-right at (52, 50).
     */
    private float getRotatedStopAffordanceCenterX() {
        double angle = Math.toRadians(contentRotation);
        float offsetX = getPortraitStopAffordanceOffsetX();
        float offsetY = getPortraitStopAffordanceOffsetY();
        float rotatedX = (float) (offsetX * Math.cos(angle) - offsetY * Math.sin(angle));
        return getCapabilityButtonCenterX() + rotatedX;
    }

    private float getRotatedStopAffordanceCenterY() {
        double angle = Math.toRadians(contentRotation);
        float offsetX = getPortraitStopAffordanceOffsetX();
        float offsetY = getPortraitStopAffordanceOffsetY();
        float rotatedY = (float) (offsetX * Math.sin(angle) + offsetY * Math.cos(angle));
        return getCapabilityButtonCenterY() + rotatedY;
    }

    /**
     * Only 90 and 270 swap width and height; other angles keep the unrotated size, so clamping at
     * diagonal angles is approximate.
     */
    private float getRotatedBetaTagVisualWidth() {
        return isRotatedNinety() ? getBetaTagHeight() : getBetaTagWidth();
    }

    private float getRotatedBetaTagVisualHeight() {
        return isRotatedNinety() ? getBetaTagWidth() : getBetaTagHeight();
    }

    /**
     * Turns the clamped centre into a left margin by subtracting the half-size; at 0 degrees with
     * a tag this gives 52 - 6 = 46.
     */
    private int getStopAffordanceLeftMargin() {
        float stopAffordanceWidth = getStopAffordanceSize();
        float centerX = stopAffordanceWidth / 2F;
        float rotatedCenterX = getRotatedStopAffordanceCenterX();
        float minCenterX = centerX;
        float maxCenterX = getStopAffordanceOuterWidth() - centerX;
        if (minCenterX > maxCenterX) {
            return Math.round(rotatedCenterX - centerX);
        }
        return Math.round(Math.max(minCenterX, Math.min(maxCenterX, rotatedCenterX)) - centerX);
    }

    /**
     * At 0 degrees with a tag, the centre Y of 6 equals the minimum of 6, so the top margin is 0.
     */
    private int getStopAffordanceTopMargin() {
        float stopAffordanceHeight = getStopAffordanceSize();
        float centerY = stopAffordanceHeight / 2F;
        float rotatedCenterY = getRotatedStopAffordanceCenterY();
        float minCenterY = centerY;
        float maxCenterY = getStopAffordanceOuterHeight() - centerY;
        if (minCenterY > maxCenterY) {
            return Math.round(rotatedCenterY - centerY);
        }
        return Math.round(Math.max(minCenterY, Math.min(maxCenterY, rotatedCenterY)) - centerY);
    }

    private int getBetaTagLeftOverflow() {
        if (hasBetaTag) {
            return getBetaTagRightOverflow();
        } else {
            return 0;
        }
    }

    /**
     * Adds a 3dp push, only when rotated 90, applied later as a translation rather than a margin.
     */
    private int getBetaTagVisualSpacingOffset() {
        if (isRotatedNinety()) {
            return getBetaTagTopOverflow();
        } else {
            return 0;
        }
    }

    /**
     * At 90 degrees this gives tx = 3 and ty ≈ 0, shifting the tag 3dp further right; at 270 it
     * shifts 3dp left.
     */
    private float getBetaTagVisualSpacingTranslationX() {
        int visualSpacingOffset = getBetaTagVisualSpacingOffset();
        if (visualSpacingOffset == 0) {
            return 0F;
        }
        return (float) (visualSpacingOffset * Math.sin(Math.toRadians(contentRotation)));
    }

    private float getBetaTagVisualSpacingTranslationY() {
        int visualSpacingOffset = getBetaTagVisualSpacingOffset();
        if (visualSpacingOffset == 0) {
            return 0F;
        }
        return (float) (-visualSpacingOffset * Math.cos(Math.toRadians(contentRotation)));
    }

    /**
     * The unrotated width is used because the tag rotates around its own centre, so only the
     * centre has to land on the computed point. At 90 degrees, a centre of 54 gives round(46.5) =
     * 47.
     */
    private int getBetaTagLeftMargin() {
        return Math.round(getVisibleBetaTagCenterX() - getBetaTagWidth() / 2F);
    }

    private int getBetaTagTopMargin() {
        return Math.round(getVisibleBetaTagCenterY() - getBetaTagHeight() / 2F);
    }

    /**
     * Checked at click time, so a listener set earlier still does nothing during a rotation, while
     * the stop state is shown, or when the view is hidden or disabled.
     */
    public final boolean isPointsClickable() {
        return pointsClickListener != null
                && !stopAffordanceVisible
                && !animating
                && isShown()
                && isEnabled();
    }

    public final int getDimensionPixelSizeRes(@DimenRes int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    /**
     * Recomputes the badge's place, image, click wiring and visibility from the current state; it
     * is safe to call repeatedly.
     */
    public final void updateStopAffordance(boolean animated) {
        ImageView targetView = stopAffordanceView;
        // The listener is detached before cancel so that the cancelled fade-out does not run its
        // end handling.
        targetView.animate().setListener(null);
        targetView.animate().cancel();
        LayoutParams lp = (LayoutParams) targetView.getLayoutParams();
        int leftMargin = getStopAffordanceLeftMargin();
        int topMargin = getStopAffordanceTopMargin();
        // Layout params are reset only when they differ, which avoids a needless layout pass on
        // every update.
        if (lp.gravity != (Gravity.LEFT | Gravity.TOP)
                || lp.leftMargin != leftMargin
                || lp.topMargin != topMargin) {
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.leftMargin = leftMargin;
            lp.topMargin = topMargin;
            targetView.setLayoutParams(lp);
        }
        // A centre pivot makes the rotation keep the badge centred on the computed point.
        targetView.setPivotX(getStopAffordanceSize() / 2F);
        targetView.setPivotY(getStopAffordanceSize() / 2F);
        targetView.setRotation(contentRotation);
        // The badge is tappable only as the points badge; the stop state always shows the stop
        // image and takes no clicks.
        boolean clickable = pointsClickListener != null && !stopAffordanceVisible;
        targetView.setImageResource(clickable
                ? R.drawable.preview_ai_pro_pose_points_badge
                : R.drawable.preview_ic_ai_mode_capability_stop);
        targetView.setOnClickListener(clickable ? v -> {
            if (isPointsClickable()) {
                // The listener receives this whole button rather than the badge, the same as the
                // long-click path.
                pointsClickListener.onClick(this);
            }
        } : null);
        targetView.setClickable(clickable);
        targetView.setFocusable(clickable);
        targetView.setImportantForAccessibility(clickable
                ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        targetView.setContentDescription(clickable
                ? getContext().getString(R.string.preview_ai_pro_points_details)
                : null);
        // Hidden when neither state applies; alpha is reset to 1 so that a later immediate show
        // only needs a visibility change.
        if (!stopAffordanceVisible && !clickable) {
            targetView.setAlpha(1F);
            targetView.setVisibility(GONE);
            return;
        }
        // The rotation end callback later calls this again with animated true to fade the badge
        // in.
        if (animating) {
            targetView.setAlpha(0F);
            targetView.setVisibility(INVISIBLE);
            return;
        }
        if (!animated) {
            targetView.setAlpha(1F);
            targetView.setVisibility(VISIBLE);
            return;
        }
        // 角度切换完成后，focus icon 淡入。
        targetView.setAlpha(0F);
        targetView.setVisibility(VISIBLE);
        targetView.animate()
                .alpha(1F)
                .setStartDelay(0L)
                .setDuration(STATE_FADE_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withLayer()
                .setListener(null)
                .start();
    }

    /**
     * Follows the same sequence as updateStopAffordance, but visibility is driven only by
     * betaTagVisible, and the 90-degree spacing is added as a translation.
     */
    public final void updateBetaTagView(boolean animated) {
        ImageView targetView = betaTagView;
        if (targetView == null) {
            return;
        }
        if (targetView != null) {
            targetView.animate().setListener(null);
            targetView.animate().cancel();
        }
        LayoutParams lp = (LayoutParams) targetView.getLayoutParams();
        int leftMargin = getBetaTagLeftMargin();
        int topMargin = getBetaTagTopMargin();
        if (lp.gravity != (Gravity.LEFT | Gravity.TOP)
                || lp.leftMargin != leftMargin
                || lp.topMargin != topMargin) {
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.leftMargin = leftMargin;
            lp.topMargin = topMargin;
            targetView.setLayoutParams(lp);
        }
        targetView.setPivotX(getBetaTagWidth() / 2F);
        targetView.setPivotY(getBetaTagHeight() / 2F);
        targetView.setRotation(contentRotation);
        // Translation is applied on top of the margin-based centre, so it moves the tag without
        // affecting the clamping.
        targetView.setTranslationX(getBetaTagVisualSpacingTranslationX());
        targetView.setTranslationY(getBetaTagVisualSpacingTranslationY());
        if (!betaTagVisible) {
            targetView.setAlpha(1F);
            targetView.setVisibility(GONE);
            return;
        }
        if (animating) {
            targetView.setAlpha(0F);
            targetView.setVisibility(INVISIBLE);
            return;
        }
        if (!animated) {
            targetView.setAlpha(1F);
            targetView.setVisibility(VISIBLE);
            return;
        }
        // 角度切换完成后，beta tag 淡入。
        targetView.setAlpha(0F);
        targetView.setVisibility(VISIBLE);
        targetView.animate()
                .alpha(1F)
                .setStartDelay(0L)
                .setDuration(STATE_FADE_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withLayer()
                .setListener(null)
                .start();
    }

    /**
     * Called when the badge must drop any pending state: on reset, when the view is hidden or
     * disabled, when the stop state turns on, and when the points listener is removed.
     */
    public final void clearStopAffordance() {
        if (stopAffordanceView != null) {
            ViewAnimationHelper.clear(stopAffordanceView);
        }
    }

    /**
     * 将 stopAffordanceView 在屏幕坐标系中的命中区域写入 outRect，
     * 并按 minimumHitSize 扩展。
     *
     * @return true 表示可命中，false 表示不可命中（此时 outRect 被清空）。
     */
    public final boolean getStopAffordanceHitRect(@NonNull Rect outRect, int minimumHitSize) {
        // Only the stop state counts, so the points badge mode returns false; the root must also
        // be clickable. A zero size, such as when the badge is GONE or not yet laid out, also
        // returns false.
        boolean available = stopAffordanceVisible && isShown() && isEnabled() && isClickable();
        if (!available || stopAffordanceView.getWidth() <= 0 || stopAffordanceView.getHeight() <= 0) {
            outRect.setEmpty();
            return false;
        }
        int[] loc = new int[2];
        stopAffordanceView.getLocationOnScreen(loc);
        outRect.set(loc[0], loc[1],
                loc[0] + stopAffordanceView.getWidth(),
                loc[1] + stopAffordanceView.getHeight());
        // Screen coordinates are inflated around the centre; for example, a 12px badge with a
        // minimum of 48 becomes a 48x48 area.
        inflateRectToMinSize(outRect, minimumHitSize);
        return true;
    }

    public void setIconAnimationEnabled(boolean enabled) {
        iconView.setAnimationEnabled(enabled);
    }

    public void setBetaTagVisible(boolean visible) {
        // 没有 Beta 标签视图时始终视为不可见。
        visible = visible && betaTagView != null;
        // The early return avoids cancelling a fade that is running when the value has not
        // changed.
        if (this.betaTagVisible == visible) {
            return;
        }
        this.betaTagVisible = visible;
        updateBetaTagView(false);
    }

    /**
     * The same listener is also wired as a long-click on the whole view, gated by
     * isPointsClickable.
     */
    public void setPointsClickListener(@Nullable OnClickListener listener) {
        if (pointsClickListener == listener) {
            return;
        }
        pointsClickListener = listener;
        if (listener == null) {
            clearStopAffordance();
        }
        setOnLongClickListener(listener == null ? null : v -> {
            if (!isPointsClickable()) {
                return false;
            }
            pointsClickListener.onClick(v);
            return true;
        });
        // The view is long-clickable only while a listener is set.
        setLongClickable(listener != null);
        updateStopAffordance(false);
    }

    /**
     * An unchanged value returns early; any change re-runs the badge update without animation.
     */
    public void setStopAffordanceVisible(boolean visible) {
        if (this.stopAffordanceVisible == visible) {
            return;
        }
        this.stopAffordanceVisible = visible;
        if (visible) {
            clearStopAffordance();
        }
        updateStopAffordance(false);
    }

    @Override
    public final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            clearStopAffordance();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            clearStopAffordance();
        }
    }

    /**
     * 设置按钮内容的旋转角度；animate 为 true 且角度变化时以动画旋转，
     * 同时淡出 beta tag 与 focus icon，旋转结束后再淡入。
     */
    public void setContentRotation(float rotation, boolean animate) {
        // currentRotation is the container's actual rotation, which may be partway through an
        // earlier spin.
        View targetView = buttonContainer;
        float currentRotation = targetView.getRotation();
        if (!animate) {
            contentRotation = rotation;
            // The reset bumps the generation, so a spin still in flight cannot later override this
            // snap. animating is cleared before the updates so that the badges show immediately.
            resetAnimations();
            animating = false;
            targetView.setRotation(rotation);
            updateBetaTagView(false);
            updateStopAffordance(false);
            return;
        }

        // Compares against the actual rotation. For example, current 270 and target -90 snap with
        // no spin, and the stored value becomes -90.
        if (isSameAngle(currentRotation, rotation)) {
            contentRotation = rotation;
            resetAnimations();
            animating = false;
            targetView.setRotation(rotation);
            updateBetaTagView(false);
            updateStopAffordance(false);
            return;
        }

        // The reset bumps the generation once and the next line bumps it again, so the captured
        // value matches only until another reset happens.
        resetAnimations();
        contentRotation = rotation;
        int generation = ++animationGeneration;
        animating = true;

        // 按钮容器旋转时，beta tag 和 focus icon 也需要基于同一目标角度同步淡入淡出。
        ImageView badgeTarget = betaTagView;
        // The tag fades out only if it is currently meant to be shown; its listener receives this
        // generation.
        if (badgeTarget != null && betaTagVisible) {
            if (badgeTarget != null) {
                badgeTarget.animate().setListener(null);
                badgeTarget.animate().cancel();
            }
            badgeTarget.setAlpha(1F);
            badgeTarget.setVisibility(VISIBLE);
            badgeTarget.animate()
                    .alpha(0F)
                    .setStartDelay(0L)
                    .setDuration(STATE_FADE_DURATION)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withLayer()
                    .setListener(new BetaTagFadeOutListener(generation, 2, this))
                    .start();
        }

        // Covers both the stop image and the points badge, since either may be on screen.
        if (stopAffordanceVisible || pointsClickListener != null) {
            ImageView affordanceTarget = stopAffordanceView;
            affordanceTarget.animate().setListener(null);
            affordanceTarget.animate().cancel();
            affordanceTarget.setAlpha(1F);
            affordanceTarget.setVisibility(VISIBLE);
            affordanceTarget.animate()
                    .alpha(0F)
                    .setStartDelay(0L)
                    .setDuration(STATE_FADE_DURATION)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withLayer()
                    .setListener(new StopAffordanceFadeOutListener(this, generation, 1))
                    .start();
        }

        // ViewPropertyAnimator moves the rotation value linearly, so a change from 0 to 270 spins
        // 270 degrees rather than taking the shorter way.
        targetView.animate()
                .rotation(rotation)
                .setDuration(ANIM_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A newer rotation or reset has taken over, so this callback leaves state
                        // to that call.
                        if (generation != animationGeneration) {
                            return;
                        }
                        buttonContainer.animate().setListener(null);
                        // animating must be false before the updates, otherwise they would keep
                        // the badges INVISIBLE instead of fading them in.
                        animating = false;
                        updateBetaTagView(true);
                        updateStopAffordance(true);
                    }
                })
                .start();
    }
}
