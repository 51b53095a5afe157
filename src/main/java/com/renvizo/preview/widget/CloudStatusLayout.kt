/*
 * Positions icon, label, upgrade and cancel children at phase-dependent vertical slots inside a
 * fixed-height cloud area, and behaves as a plain LinearLayout while no phase is set. Callers
 * register the views with setCloudViews and drive state with showCloudPhase. onMeasure fixes the
 * height to cloudTouchHeight, and onLayout centers each visible child horizontally at the top that
 * slotTop computes. generatingCancelFraction is shared between the animator and slotTop, and
 * blends the GENERATING layout between having no cancel slot and showing one.
 */
package com.renvizo.preview.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import com.renvizo.preview.R
import kotlin.math.max
import kotlin.math.roundToInt

class CloudStatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var iconView: View? = null
    private var labelView: View? = null
    private var upgradeView: View? = null
    private var cancelView: View? = null
    /**
     * Null means no cloud phase is shown; onMeasure, onLayout and hasCloudPhase all branch on it.
     */
    private var cloudPhase: Phase? = null
    private var generatingHasCancel = false
    /**
     * Ranges from 0 to 1; slotTop scales the cancel slot's height by it, so values in between give
     * the animated GENERATING layout.
     */
    private var generatingCancelFraction = 0f
    private var slotAnimator: ValueAnimator? = null

    enum class Phase {
        UPLOADING,
        QUEUED,
        GENERATING
    }

    init {
        // Children are placed at computed slot offsets that may reach past this layout's bounds or
        // padding, so neither clips them.
        clipChildren = false
        clipToPadding = false
    }

    private fun dimension(resourceId: Int): Float = resources.getDimension(resourceId)

    fun setCloudViews(icon: View, label: View, upgrade: View, cancel: View) {
        iconView = icon
        labelView = label
        upgradeView = upgrade
        cancelView = cancel
        requestLayout()
    }

    fun cloudTouchHeight(): Int {
        // Used both as the measured height and as the AT_MOST limit for every child's height.
        return resources.getDimensionPixelSize(R.dimen.common_157dp) + resources.getDimensionPixelSize(R.dimen.common_32dp)
    }

    fun hasCloudPhase(): Boolean = cloudPhase != null

    fun finishSlotAnimation() {
        slotAnimator?.cancel()
        slotAnimator = null
        generatingCancelFraction = if (generatingHasCancel) 1f else 0f
        requestLayout()
    }

    fun showCloudPhase(
        phase: Phase,
        hasGeneratingCancel: Boolean,
        animateSlotChange: Boolean = false
    ) {
        // Repeating the same phase and cancel flag does nothing, so a running animation is not
        // restarted.
        if (cloudPhase == phase && generatingHasCancel == hasGeneratingCancel) return
        // True only when the previous phase was GENERATING; with the new-phase check below, the
        // slot animates only for a cancel change that stays within GENERATING.
        val slotChanged = cloudPhase == Phase.GENERATING
        // Read before the running animator is cancelled, so a new animation starts from the
        // on-screen value, e.g. 0.4, rather than jumping.
        val currentCancelFraction = generatingCancelFraction
        slotAnimator?.cancel()
        slotAnimator = null
        cloudPhase = phase
        generatingHasCancel = hasGeneratingCancel
        val targetCancelFraction = if (generatingHasCancel) 1f else 0f
        // Before API 26 there is no areAnimatorsEnabled, so a global animator duration scale of
        // zero counts as disabled and a missing setting counts as enabled.
        val animationsEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ValueAnimator.areAnimatorsEnabled()
        } else {
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f
            ) > 0f
        }
        if (animateSlotChange && slotChanged && phase == Phase.GENERATING &&
            isAttachedToWindow && animationsEnabled
        ) {
            if (currentCancelFraction != targetCancelFraction) {
                slotAnimator = ValueAnimator.ofFloat(currentCancelFraction, targetCancelFraction).apply {
                    duration = 460
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener { animator ->
                        generatingCancelFraction = animator.animatedValue as Float
                        requestLayout()
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // cancel() also delivers onAnimationEnd; the identity check keeps an
                            // ended animator from clearing a newer one stored since.
                            if (slotAnimator === animation as? ValueAnimator) slotAnimator = null
                        }
                    })
                    start()
                }
            }
        } else {
            generatingCancelFraction = targetCancelFraction
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (cloudPhase == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val margin = resources.getDimensionPixelSize(R.dimen.common_8dp)
        val cloudHeight = cloudTouchHeight()
        val childHeightSpec = MeasureSpec.makeMeasureSpec(cloudHeight, MeasureSpec.AT_MOST)
        var maxChildWidth = 0
        var childState = 0
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == GONE) continue
            // margin * 2 is passed as used width, so each child gets the available width minus a
            // margin on each side.
            measureChildWithMargins(
                child,
                widthMeasureSpec,
                margin * 2,
                childHeightSpec,
                0
            )
            maxChildWidth = max(maxChildWidth, child.measuredWidth)
            childState = combineMeasuredStates(childState, child.measuredState)
        }
        // E.g. widest child 120 px, margin 16 px, padding 0: desired width 152, which is then
        // reconciled with the parent's spec.
        val desiredWidth = max(
            suggestedMinimumWidth,
            maxChildWidth + margin * 2 + paddingLeft + paddingRight
        )
        setMeasuredDimension(
            resolveSizeAndState(desiredWidth, widthMeasureSpec, childState),
            cloudHeight
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val phase = cloudPhase
        if (phase == null) {
            super.onLayout(changed, left, top, right, bottom)
            return
        }
        val horizontalLeft = paddingLeft
        val horizontalRight = width - paddingRight
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == GONE) continue
            // Centers within the padded width: width 300, padding 10 each, child 100 gives left 10
            // + (280 - 100) / 2 = 100; margins are not added here.
            val childLeft = horizontalLeft + (horizontalRight - horizontalLeft - child.measuredWidth) / 2
            val childRight = childLeft + child.measuredWidth
            val childTop = slotTop(child, phase).roundToInt()
            child.layout(
                childLeft,
                childTop,
                childRight,
                childTop + child.measuredHeight
            )
        }
    }

    // Vertical position of a child inside the cloud area for the given phase.
    fun slotTop(view: View, phase: Phase): Float {
        // Half of common_32dp is added to every slot below as a shared downward offset.
        val slotOffset = resources.getDimension(R.dimen.common_32dp) / 2
        val circle = resources.getDimension(R.dimen.common_36dp)
        val marginTop = resources.getDimension(R.dimen.common_12dp)
        val label = resources.getDimension(R.dimen.common_20dp)
        val cancelGap = label
        val cancel = circle
        // With circle 40, marginTop 10, label 20 and a cloud area of 200: fraction 0 gives height
        // 70, generatingTop 65 and labelTop 115; fraction 1 adds cancelGap + cancel = 60, giving
        // height 130, generatingTop 35 and labelTop 85, so the group recenters as the cancel slot
        // grows.
        val generatingHeight = circle + marginTop + label + (cancelGap + cancel) * generatingCancelFraction
        val generatingTop = ((dimension(R.dimen.common_157dp) - generatingHeight) / 2).toFloat()
        val labelTop = generatingTop + circle + marginTop
        val upgradeTop = circle + marginTop + label + cancelGap
        return slotOffset + when (view) {
            iconView -> when (phase) {
                Phase.UPLOADING -> (dimension(R.dimen.common_157dp) - circle) / 2f
                Phase.QUEUED -> 0f
                Phase.GENERATING -> generatingTop
            }
            labelView -> if (phase == Phase.QUEUED) circle + marginTop else labelTop
            upgradeView -> upgradeTop
            // In QUEUED the cancel view sits below the upgrade slot, centered in a row of height
            // common_17dp; otherwise it follows the label by one cancelGap.
            cancelView -> if (phase == Phase.QUEUED) {
                upgradeTop + dimension(R.dimen.common_32dp) + cancelGap +
                    (dimension(R.dimen.common_17dp) - cancel) / 2f
            } else {
                labelTop + label + cancelGap
            }
            else -> (dimension(R.dimen.common_157dp) - view.measuredHeight) / 2f
        }
    }
}
