/*
 * Watches per-frame continuous-autofocus results after arm() and decides whether focus is stuck
 * hunting (a trigger decision) or has settled or left a supported state (a skip decision). Each
 * evaluate() call folds one frame into two trackers. The sweep tracker records lens positions
 * during passive scanning and counts direction reversals. The stability tracker times how long AF
 * stays passive-focused at a near-constant lens position. Any decision other than WAIT or NONE
 * disarms the policy, and the helpers are unsynchronized and run under evaluate's lock.
 */
package com.renvizo.camera.engine;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SessionFocusRecoveryPolicy {

    /**
     * Outcome of one evaluate() call; isTrigger() is true only for TRIGGER_SCAN_TIMEOUT and
     * TRIGGER_SUSTAINED_SCAN.
     */
    public enum Decision {
        NONE(false),
        WAIT(false),
        TRIGGER_SCAN_TIMEOUT(true),
        TRIGGER_SUSTAINED_SCAN(true),
        SKIP_CAF_CONVERGED(false),
        SKIP_EXPLICIT_REGION(false),
        SKIP_UNSUPPORTED_STATE(false),
        SKIP_TIMEOUT(false);

        private final boolean mTrigger;

        Decision(boolean trigger) {
            mTrigger = trigger;
        }

        public final boolean isTrigger() {
            return mTrigger;
        }
    }

    /**
     * Hard cap measured from the first evaluated frame after arm(); once it is reached,
     * decideTrigger returns SKIP_TIMEOUT before any other test.
     */
    private static final long CAF_MAX_HUNT_DURATION_MS = 30_000L;
    /**
     * Settle time required after a narrow sweep; after a wide sweep the longer post-hunt time
     * applies instead, and both also need CAF_MIN_STABLE_FRAMES frames.
     */
    private static final long CAF_SUSTAINED_STABLE_MS = 200L;
    private static final long CAF_POST_HUNT_STABLE_MS = 1_200L;
    private static final int CAF_MIN_STABLE_FRAMES = 3;
    private static final float CAF_MAX_STABLE_POSITION_DELTA = 0.03f;

    private static final float TARGET_POSITION_RATIO = 0.06f;

    private static final long CAF_SWEEP_GAP_RESET_MS = 750L;

    private static final long CAF_SWEEP_TIMEOUT_MS = 5_000L;

    private static final int CAF_SWEEP_MIN_FRAMES = 15;

    private static final int CAF_SWEEP_MIN_UNIQUE_SAMPLES = 8;

    private static final int CAF_SWEEP_MIN_REVERSALS = 3;

    private static final float CAF_SWEEP_MIN_RANGE = 0.75f;

    private static final float CAF_SWEEP_MIN_REVERSE_TRAVEL = 1.2f;

    /**
     * These bound the move that fixes the first sweep direction: 12% of the range seen so far,
     * clamped to 0.25..0.8. A range of 5 gives 0.6, and a range of 1 gives 0.25.
     */
    private static final float CAF_SWEEP_MIN_MOVE = 0.25f;

    private static final float CAF_SWEEP_MAX_MOVE = 0.8f;

    private static final float CAF_SWEEP_MOVE_RATIO = 0.12f;

    private static final float CAF_SWEEP_REVERSAL_SLACK = 0.75f;

    public boolean mArmed;
    public long mHuntStartMs = -1L;
    public long mLastTimestampMs = -1L;
    /**
     * Upper bound for accepted lens positions. It is null when arm() got null, NaN, infinity or a
     * value not above zero; then no sample counts, so neither a trigger nor SKIP_CAF_CONVERGED can
     * come out.
     */
    @Nullable
    public Float mTargetDistance;

    /**
     * Sweep tracker: the start and frame count of the current scanning stretch, the recorded
     * positions, a direction of +1 or -1 (0 until known), the reversal count and the summed
     * reverse travel.
     */
    public long mSearchStartMs = -1L;
    public int mSearchFrames;
    @Nullable
    public Float mFirstPosition;
    public float mPreviousPosition;
    public float mMinPosition = Float.POSITIVE_INFINITY;
    public float mMaxPosition = Float.NEGATIVE_INFINITY;
    public int mFiniteSamples;
    public int mDirection;
    public int mReversals;
    public float mReverseTravel;

    /**
     * Stability tracker: when the current settled passive-focused stretch began, its frame count,
     * and the lens position it is measured against.
     */
    public long mStableStartMs = -1L;
    public int mStableFrames;
    @Nullable
    public Float mStableLensPosition;

    /**
     * Resets the hunt clock and both trackers so each arm() starts a fresh decision; the hunt
     * start is taken from the next evaluated frame, not from the call time.
     */
    public final synchronized void arm(@Nullable Float targetDistance) {
        mArmed = true;
        mHuntStartMs = -1L;
        mLastTimestampMs = -1L;
        mTargetDistance = isValidFloat(targetDistance) && targetDistance > 0f
                ? targetDistance
                : null;
        resetStable();
        resetSweep();
    }

    public final synchronized void reset() {
        mArmed = false;
        mHuntStartMs = -1L;
        mLastTimestampMs = -1L;
        mTargetDistance = null;
        resetStable();
        resetSweep();
    }

    public static boolean hasWeightedRectangle(@Nullable MeteringRectangle[] rectangles) {
        if (rectangles == null) {
            return false;
        }
        for (MeteringRectangle r : rectangles) {
            if (r != null && r.getMeteringWeight() > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAfFocusedState(@Nullable Integer afState, @Nullable Integer aeState) {
        return afState != null && afState == 4
                && aeState != null && (aeState == 1 || aeState == 6);
    }

    @NonNull
    public final synchronized String describe() {
        // A duration is -1 when its start is unset or lies after the last frame. deactivate()
        // leaves the trackers as they are, so this still reports the counters behind the final
        // decision.
        long searchMs = mSearchStartMs >= 0L && mLastTimestampMs >= mSearchStartMs
                ? mLastTimestampMs - mSearchStartMs
                : -1L;
        long stableMs = mStableStartMs >= 0L && mLastTimestampMs >= mStableStartMs
                ? mLastTimestampMs - mStableStartMs
                : -1L;
        float range = mFiniteSamples > 0 ? mMaxPosition - mMinPosition : 0f;
        return "searchMs=" + searchMs
                + ", searchFrames=" + mSearchFrames
                + ", finiteSamples=" + mFiniteSamples
                + ", focusRange=" + range
                + ", reversals=" + mReversals
                + ", reverseTravel=" + mReverseTravel
                + ", stableMs=" + stableMs
                + ", stableFrames=" + mStableFrames
                + ", postHuntStableThresholdMs=" + (isWideSweep()
                ? CAF_POST_HUNT_STABLE_MS
                : CAF_SUSTAINED_STABLE_MS);
    }

    @NonNull
    public final synchronized Decision evaluate(
            long timestampMs,
            @Nullable Integer afMode,
            @Nullable Integer afState,
            @Nullable Integer lensState,
            @Nullable Float lensFocusDistance,
            boolean hasWeightedAeOrAfRegion) {
        if (!mArmed) {
            return Decision.NONE;
        }
        if (mHuntStartMs < 0L) {
            mHuntStartMs = timestampMs;
        }
        // A gap or a backwards jump in timestamps starts the tracking over
        if (mLastTimestampMs >= 0L
                && (timestampMs < mLastTimestampMs
                || timestampMs - mLastTimestampMs > CAF_SWEEP_GAP_RESET_MS)) {

            resetStable();
            resetSweep();
        }
        mLastTimestampMs = timestampMs;

        // Any AF mode other than continuous-picture, a weighted AE/AF region, or an active scan
        // disarms the policy at once with a skip decision.
        if (afMode == null || afMode != CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
            deactivate(Decision.SKIP_UNSUPPORTED_STATE);
            return Decision.SKIP_UNSUPPORTED_STATE;
        }
        if (hasWeightedAeOrAfRegion) {
            deactivate(Decision.SKIP_EXPLICIT_REGION);
            return Decision.SKIP_EXPLICIT_REGION;
        }

        // Passive scan and passive unfocused both count as hunting; only these frames feed the
        // sweep tracker and can lead to a trigger.
        boolean scanning = afState != null
                && (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN
                || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED);
        boolean lensMoving = lensState != null
                && lensState == CaptureResult.LENS_STATE_MOVING;

        if (afState != null
                && afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) {
            deactivate(Decision.SKIP_UNSUPPORTED_STATE);
            return Decision.SKIP_UNSUPPORTED_STATE;
        }

        if (scanning) {
            if (mSearchStartMs < 0L) {
                mSearchStartMs = timestampMs;
            }
            mSearchFrames++;
            recordSample(lensFocusDistance, mTargetDistance);
            resetStable();
            return decideTrigger(timestampMs, true);
        }

        if (lensMoving) {
            resetStable();
            return decideTrigger(timestampMs, false);
        }

        // Only positions at or below the target plus its tolerance reach the focused checks;
        // farther or invalid positions fall through to the plain wait at the end.
        if (afState != null && isNearTarget(lensFocusDistance, mTargetDistance)) {
            if (afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                resetStable();
                return decideTrigger(timestampMs, false);
            }

            // Worked case after a narrow sweep: frames at 0, 100 and 200 ms with the lens staying
            // within 0.03 give 3 frames over 200 ms, so the result is SKIP_CAF_CONVERGED. After a
            // wide sweep, the same stretch must reach 1200 ms.
            if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                    && Camera2FocusStabilityHelper.isLensSettled(lensState)) {
                if (mStableStartMs < 0L) {
                    mStableStartMs = timestampMs;
                    mStableLensPosition = lensFocusDistance;
                } else if (mStableLensPosition != null
                        && Math.abs(lensFocusDistance - mStableLensPosition)
                        > CAF_MAX_STABLE_POSITION_DELTA) {
                    mStableStartMs = timestampMs;
                    mStableFrames = 0;
                    mStableLensPosition = lensFocusDistance;
                }
                mStableFrames++;

                long stableThresholdMs = isWideSweep()
                        ? CAF_POST_HUNT_STABLE_MS
                        : CAF_SUSTAINED_STABLE_MS;
                long stableMs = timestampMs - mStableStartMs;
                boolean stableEnough = stableMs >= stableThresholdMs
                        && mStableFrames >= CAF_MIN_STABLE_FRAMES;
                if (stableEnough) {
                    deactivate(Decision.SKIP_CAF_CONVERGED);
                    return Decision.SKIP_CAF_CONVERGED;
                }
                return decideTrigger(timestampMs, false);
            }

            // Near the target in any other AF state, including passive focused while the lens is
            // not settled, the policy gives up with a skip.
            deactivate(Decision.SKIP_UNSUPPORTED_STATE);
            return Decision.SKIP_UNSUPPORTED_STATE;
        }

        resetStable();
        return decideTrigger(timestampMs, false);
    }

    /**
     * Clears the armed flag and the target but leaves both trackers as they are, so evaluate()
     * returns NONE until the next arm().
     */
    public final void deactivate(@NonNull Decision decision) {
        mArmed = false;
        mTargetDistance = null;
    }

    /**
     * Counts a position only if isNearTarget accepts it. The first one fixes the start point, and
     * a direction is set once the lens has moved at least the minimum move. After that, forward
     * steps advance the previous position, and a backward step of at least max(0.75, minimum move)
     * counts as a reversal.
     */
    public final void recordSample(@Nullable Float lensPosition, @Nullable Float target) {
        if (!isNearTarget(lensPosition, target)) {
            return;
        }
        mFiniteSamples++;
        mMinPosition = Math.min(mMinPosition, lensPosition);
        mMaxPosition = Math.max(mMaxPosition, lensPosition);
        if (mFirstPosition == null) {
            mFirstPosition = lensPosition;
            mPreviousPosition = lensPosition;
            return;
        }

        float focusRange = mMaxPosition - mMinPosition;
        float minimumMove = Math.max(
                CAF_SWEEP_MIN_MOVE,
                Math.min(CAF_SWEEP_MAX_MOVE, focusRange * CAF_SWEEP_MOVE_RATIO));
        if (mDirection == 0) {
            float start = lensPosition - mFirstPosition;
            if (Math.abs(start) >= minimumMove) {
                mDirection = start > 0f ? 1 : -1;
                mPreviousPosition = lensPosition;
            }
            return;
        }

        if (mDirection > 0 && lensPosition > mPreviousPosition) {
            mPreviousPosition = lensPosition;
            return;
        }
        if (mDirection < 0 && lensPosition < mPreviousPosition) {
            mPreviousPosition = lensPosition;
            return;
        }

        // Example: heading up with a previous position of 3.0, a sample of 2.0 gives a reverse of
        // 1.0, which clears 0.75 whenever the minimum move is not larger. Reversals then rise by
        // one, travel by 1.0, and the direction flips. A smaller back-step keeps the previous
        // position at the peak, so later drops are measured from it.
        float reverse = mDirection > 0
                ? mPreviousPosition - lensPosition
                : lensPosition - mPreviousPosition;
        if (reverse >= Math.max(CAF_SWEEP_REVERSAL_SLACK, minimumMove)) {
            mReversals++;
            mReverseTravel += reverse;
            mDirection = -mDirection;
            mPreviousPosition = lensPosition;
        }
    }

    public final void resetSweep() {
        mSearchStartMs = -1L;
        mSearchFrames = 0;
        mFirstPosition = null;
        mPreviousPosition = 0f;
        mMinPosition = Float.POSITIVE_INFINITY;
        mMaxPosition = Float.NEGATIVE_INFINITY;
        mFiniteSamples = 0;
        mDirection = 0;
        mReversals = 0;
        mReverseTravel = 0f;
    }

    /**
     * Wide means at least 8 recorded samples spread over at least 0.75. With no samples the range
     * is negative infinity, so the test fails.
     */
    public final boolean isWideSweep() {
        float focusRange = mMaxPosition - mMinPosition;
        return mFiniteSamples >= CAF_SWEEP_MIN_UNIQUE_SAMPLES
                && focusRange >= CAF_SWEEP_MIN_RANGE;
    }

    public final void resetStable() {
        mStableStartMs = -1L;
        mStableFrames = 0;
        mStableLensPosition = null;
    }

    /**
     * Order matters here. The 30-second cap is checked first. A scan lasting at least 5000 ms and
     * 15 frames then yields TRIGGER_SCAN_TIMEOUT if it also had 3 reversals and 1.2 of reverse
     * travel, or TRIGGER_SUSTAINED_SCAN if it was only wide; anything else waits.
     */
    public final Decision decideTrigger(long timestampMs, boolean sweeping) {
        if (timestampMs - mHuntStartMs >= CAF_MAX_HUNT_DURATION_MS) {
            deactivate(Decision.SKIP_TIMEOUT);
            return Decision.SKIP_TIMEOUT;
        }
        long searchMs = mSearchStartMs >= 0L
                ? timestampMs - mSearchStartMs
                : -1L;
        boolean timedSweep = sweeping
                && searchMs >= CAF_SWEEP_TIMEOUT_MS
                && mSearchFrames >= CAF_SWEEP_MIN_FRAMES;
        if (timedSweep) {
            boolean multiReversalScan = mFiniteSamples >= CAF_SWEEP_MIN_UNIQUE_SAMPLES
                    && mReversals >= CAF_SWEEP_MIN_REVERSALS
                    && mMaxPosition - mMinPosition >= CAF_SWEEP_MIN_RANGE
                    && mReverseTravel >= CAF_SWEEP_MIN_REVERSE_TRAVEL;
            if (multiReversalScan) {
                deactivate(Decision.TRIGGER_SCAN_TIMEOUT);
                return Decision.TRIGGER_SCAN_TIMEOUT;
            }
            if (isWideSweep()) {

                deactivate(Decision.TRIGGER_SUSTAINED_SCAN);
                return Decision.TRIGGER_SUSTAINED_SCAN;
            }
        }
        return Decision.WAIT;
    }

    public static boolean isValidFloat(@Nullable Float value) {
        return value != null && !value.isNaN() && !value.isInfinite();
    }

    /**
     * Checks only an upper bound. A target of 10 allows positions up to 10.6; a target of 0.5 uses
     * the 0.05 floor and allows up to 0.55. Any valid position from 0 upward that stays under the
     * bound passes.
     */
    public static boolean isNearTarget(@Nullable Float position, @Nullable Float target) {
        if (!isValidFloat(position) || position < 0f) {
            return false;
        }
        if (!isValidFloat(target) || target <= 0f) {
            return false;
        }
        float range = Math.max(0.05f, target * TARGET_POSITION_RATIO);
        return position <= target + range;
    }
}
